/*
 * Stand-in for the desktop's order amount field, in millions: an amount must be above
 * zero and at most the maximum of 100 millions.
 */
package com.dalralix.dds2.greed.gui.component.widget.market;

import com.dalralix.api.Instrument;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class AmountSpinnerComboBox extends JSpinner {
    private static final BigDecimal MAX_AMOUNT = BigDecimal.valueOf(100);

    public AmountSpinnerComboBox() {
        super(new SpinnerNumberModel(0.001, 0.0, 1000.0, 0.001));
        setEditor(new JSpinner.NumberEditor(this, "0.000###"));
        setPreferredSize(new Dimension(110, 26));
    }

    public void changeSelectedInstrument(Instrument instrument) {
    }

    public void setValue(BigDecimal value) {
        super.setValue(value.doubleValue());
    }

    public boolean validateEditor() {
        try {
            commitEdit();
        } catch (java.text.ParseException e) {
            return false;
        }
        return ((Number) getValue()).doubleValue() > 0;
    }

    public BigDecimal getAmountValueInMillions(Instrument instrument) {
        return BigDecimal.valueOf(((Number) getValue()).doubleValue());
    }

    /**
     * Calls the listener when the amount is at most the maximum, else tells the user.
     */
    public void validateMaxAmount(ActionListener listener) {
        if (getAmountValueInMillions(null).compareTo(MAX_AMOUNT) > 0) {
            JOptionPane.showMessageDialog(this, "The amount is above the maximum of " + MAX_AMOUNT + " millions");
            return;
        }
        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "amount"));
    }
}
