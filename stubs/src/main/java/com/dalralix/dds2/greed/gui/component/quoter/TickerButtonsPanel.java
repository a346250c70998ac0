/*
 * Stand-in for the desktop's tick buttons: SELL at the bid and BUY at the ask of the
 * last tick, coloured by the colour mode.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TickerButtonsPanel extends JPanel {

    public enum TickerButtonsPanelState {
        NORMAL, AMOUNT_VALUE_IS_NULL
    }

    public static class TickButton extends JButton {
        private final String side;
        private Object amountHolder;

        TickButton(String side) {
            super(side);
            this.side = side;
            setFont(getFont().deriveFont(Font.BOLD, 15f));
            setPreferredSize(new Dimension(130, 56));
            setOpaque(true);
        }

        public void setAmountHolder(Object amountHolder) {
            this.amountHolder = amountHolder;
        }

        public Object getAmountHolder() {
            return amountHolder;
        }

        void showPrice(double price, int scale) {
            setText("<html><center>" + side + "<br>" + String.format("%." + scale + "f", price) + "</center></html>");
        }
    }

    private final TickButton bidButton = new TickButton("SELL");
    private final TickButton askButton = new TickButton("BUY");
    private Instrument instrument;
    private TickerButtonsPanelState guiState = TickerButtonsPanelState.NORMAL;

    public TickerButtonsPanel() {
        super(new GridLayout(1, 2, 6, 0));
        add(bidButton);
        add(askButton);
    }

    public TickButton getBidButton() {
        return bidButton;
    }

    public TickButton getAskButton() {
        return askButton;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void onTick(Instrument instrument, ITick tick) {
        if (instrument.equals(this.instrument)) {
            int scale = instrument.getPipScale() + 1;
            bidButton.showPrice(tick.getBid(), scale);
            askButton.showPrice(tick.getAsk(), scale);
        }
    }

    public void setGuiState(TickerButtonsPanelState guiState) {
        this.guiState = guiState;
        setToolTipText(guiState == TickerButtonsPanelState.AMOUNT_VALUE_IS_NULL ? "Enter an amount" : null);
    }

    public TickerButtonsPanelState getGuiState() {
        return guiState;
    }

    public void setButtonsMode(TickButtonColorMode bidMode, TickButtonColorMode askMode) {
        bidButton.setBackground(bidMode.getBidColor());
        askButton.setBackground(askMode.getAskColor());
        bidButton.setForeground(Color.BLACK);
        askButton.setForeground(Color.BLACK);
    }
}
