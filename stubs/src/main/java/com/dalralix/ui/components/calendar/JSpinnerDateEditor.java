/*
 * Stand-in for the platform toolkit's date editor on a spinner: a Swing date spinner whose text
 * field shows the date in the chooser's pattern.
 */
package com.dalralix.ui.components.calendar;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class JSpinnerDateEditor implements IDateEditor {
    private final JSpinner spinner = new JSpinner(new SpinnerDateModel());

    /**
     * The spinner's text field.
     */
    public JFormattedTextField getEditor() {
        return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    }

    @Override
    public JComponent getUiComponent() {
        return spinner;
    }

    @Override
    public Date getDate() {
        return (Date) spinner.getValue();
    }

    @Override
    public void setDate(Date date) {
        spinner.setValue(date == null ? new Date() : date);
    }

    @Override
    public void setDateFormatString(String pattern) {
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
    }
}
