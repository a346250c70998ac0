/*
 * Stand-in for the platform toolkit's date chooser: a panel that shows its editor (a spinner date
 * editor unless one is given) with the date in the pattern given.
 */
package com.dalralix.ui.components.calendar;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;

public class JDateChooser extends JPanel {
    private final IDateEditor dateEditor;

    public JDateChooser(Date date, String dateFormatString, IDateEditor dateEditor) {
        super(new BorderLayout());
        this.dateEditor = dateEditor == null ? new JSpinnerDateEditor() : dateEditor;
        this.dateEditor.setDateFormatString(dateFormatString);
        this.dateEditor.setDate(date);
        add(this.dateEditor.getUiComponent(), BorderLayout.CENTER);
    }

    public void setDateFormatString(String dateFormatString) {
        dateEditor.setDateFormatString(dateFormatString);
    }

    public Date getDate() {
        return dateEditor.getDate();
    }

    public IDateEditor getDateEditor() {
        return dateEditor;
    }
}
