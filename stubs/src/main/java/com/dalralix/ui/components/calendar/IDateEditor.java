/*
 * Stand-in for the platform toolkit's editor of a date chooser: the component that shows and
 * takes the date in a pattern.
 */
package com.dalralix.ui.components.calendar;

import java.util.Date;

import javax.swing.JComponent;

public interface IDateEditor {

    JComponent getUiComponent();

    Date getDate();

    void setDate(Date date);

    void setDateFormatString(String pattern);
}
