/*
 * Stand-in for the desktop's label of the amount field, naming its lot units.
 */
package com.dalralix.dds2.greed.gui.component.widget.market;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;

import javax.swing.JLabel;

public class AmountLabel extends JLabel {

    public AmountLabel() {
        super("Amount");
    }

    public void changeLot(Instrument instrument, IAmountUnits units) {
        setText("Amount (" + units.getName() + ")");
    }
}
