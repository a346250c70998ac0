/*
 * Lists four docking areas, each carrying a fixed title string that getTitle returns.
 */
package com.dalralix.dds2.greed.gui.docking;

public enum ContainerType {
    
    TOP("TopContainer"),
    BOTTOM("BottomContainer"),
    LEFT("LeftContainer"),
    MARKET_OVERVIEW("MarketOverview");
    
    private String title;
    
    private ContainerType(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }

}
