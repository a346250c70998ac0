/*
 * Stand-in for the colour modes of the tick buttons: each colours the buttons from its
 * own pair of colours.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import java.awt.Color;

public enum TickButtonColorMode {
    MODE_1(new Color(0xE0E0E0), new Color(0xE0E0E0)),
    MODE_2(new Color(0xF4CCCC), new Color(0xCCE5F4)),
    MODE_3(new Color(0xFFE5CC), new Color(0xCCF4D8)),
    MODE_4(new Color(0xE06666), new Color(0x6FA8DC)),
    MODE_5(new Color(0xCC0000), new Color(0x3D85C6)),
    MODE_6(new Color(0xD9534F), new Color(0x5CB85C));

    private final Color bidColor;
    private final Color askColor;

    TickButtonColorMode(Color bidColor, Color askColor) {
        this.bidColor = bidColor;
        this.askColor = askColor;
    }

    public Color getBidColor() {
        return bidColor;
    }

    public Color getAskColor() {
        return askColor;
    }
}
