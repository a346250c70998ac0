/*
 * Stand-in for the desktop's instrument selector.
 */
package com.dalralix.dds2.greed.gui.component.widget.market;

import com.dalralix.api.Instrument;

import java.util.Set;

import javax.swing.JComboBox;

public class CurrencyPairComboBox extends JComboBox<Instrument> {

    public Instrument getSelectedInstrument() {
        return (Instrument) getSelectedItem();
    }

    /**
     * An instrument not listed yet is added.
     */
    public void setSelectedInstrument(Instrument instrument) {
        if (((javax.swing.DefaultComboBoxModel<Instrument>) getModel()).getIndexOf(instrument) < 0) {
            addItem(instrument);
        }
        setSelectedItem(instrument);
    }

    /**
     * Lists the instruments, keeping the selected one.
     */
    public void setInstruments(Set<Instrument> instruments) {
        Instrument selected = getSelectedInstrument();
        removeAllItems();
        instruments.forEach(this::addItem);
        if (selected != null) {
            if (!instruments.contains(selected)) {
                addItem(selected);
            }
            setSelectedItem(selected);
        }
    }
}
