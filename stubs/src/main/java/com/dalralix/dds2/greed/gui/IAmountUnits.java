/*
 * Stand-in for the desktop's units of order amounts.
 */
package com.dalralix.dds2.greed.gui;

public interface IAmountUnits {

    String getName();
}
