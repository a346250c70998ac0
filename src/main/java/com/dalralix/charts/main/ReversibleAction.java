/*
 * Pairs a description with two boolean suppliers. doAction runs the direct one and undoAction runs
 * the reverse one, and each returns the supplier's result unchanged.
 */
package com.dalralix.charts.main;

import java.util.function.BooleanSupplier;

public class ReversibleAction {

    private final String description;
    private final BooleanSupplier directAction;
    private final BooleanSupplier reverseAction;

    /**
     * @param description
     *            description of the action
     * @param directAction
     *            executed by doAction()
     * @param reverseAction
     *            executed by undoAction()
     */
    public ReversibleAction(String description, BooleanSupplier directAction, BooleanSupplier reverseAction) {
        this.description = description;
        this.directAction = directAction;
        this.reverseAction = reverseAction;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The supplier runs on every call. Nothing records that the action was done, so calling this
     * twice runs it twice.
     */
    public boolean doAction() {
        return directAction.getAsBoolean();
    }

    public boolean undoAction() {
        return reverseAction.getAsBoolean();
    }
}
