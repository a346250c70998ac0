/*
 * Stand-in for the platform toolkit's formatter of dates in a text field, on Swing's own.
 */
package com.dalralix.ui.components.textfield;

import java.text.DateFormat;

import javax.swing.text.DateFormatter;

public class CommonDateFormatter extends DateFormatter {

    public CommonDateFormatter(DateFormat format) {
        super(format);
    }
}
