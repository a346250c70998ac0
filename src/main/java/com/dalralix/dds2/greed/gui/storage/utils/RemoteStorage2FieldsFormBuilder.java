package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.ui.l10n.components.JLocalizableLabelWithColon;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * <pre>
 *  FIRST FIELD     ||  LAST FIELD
 *  FIRST FIELD     ||  LAST FIELD
 *  ...             ||  ...
 * </pre>
 *
 * @see RemoteStorage3FieldsFormBuilder
 */
public class RemoteStorage2FieldsFormBuilder {
    
    /**
     * Constraints are public and mutable, so callers may adjust them. Changes apply to every
     * component added afterwards.
     */
    public GridBagConstraints lastRowConstraints = null;
    public GridBagConstraints firstRowConstraints = null;
    
    public final Container parent; 
    
    
    /**
     * Uses a 5 pixel inset on every side.
     */
    public RemoteStorage2FieldsFormBuilder(final Container parent) {
        this(parent, new Insets(5,5,5,5));
    }
    
    /**
     * The parent must already use a GridBagLayout. The add methods cast its layout and would fail
     * otherwise.
     */
    public RemoteStorage2FieldsFormBuilder(final Container parent, final Insets insets) {
        this.parent = parent;
        
        firstRowConstraints = new GridBagConstraints();
        
        
        // The last column spans the rest of the row (REMAINDER), so the next add begins a new grid
        // row. Its small weightx lets it take the spare width.
        lastRowConstraints = new GridBagConstraints();
        lastRowConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastRowConstraints.anchor = GridBagConstraints.PAGE_START;
        lastRowConstraints.weightx = 0.1;
        lastRowConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastRowConstraints.insets = insets;
        
        
        // The first column copies the last column's settings but keeps its natural width (weightx
        // 0) and occupies one cell.
        firstRowConstraints = (GridBagConstraints) lastRowConstraints.clone();
        firstRowConstraints.weightx = 0.0;
        firstRowConstraints.gridwidth = 1;
        
        
        // Both columns start on row 0. startNewRow advances them together so they stay aligned.
        lastRowConstraints.gridy = 0;
        firstRowConstraints.gridy = 0;
    }
    
    
    /* ***************************************** *\
     * * METHODS - Public Methods                * *
    \* ***************************************** */
    
    /**
     * Places components into the right panel. <br/>
     * See picture at {@link RemoteStorage2FieldsFormBuilder} javaDoc to know exactly where components are added.
     * 
     * @param component is added to right panel of the grid bag layout
     */
    public void addLastField(final Component component) {
        // The parent's layout is cast on every call. It must still be a GridBagLayout when fields
        // are added.
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(component, lastRowConstraints);
        parent.add(component);
    }
    
    /**
     * Places components into the left panel. <br/>
     * See picture at {@link RemoteStorage2FieldsFormBuilder} javaDoc to know exactly where components are added.
     * 
     * @param component is added to left panel of the grid bag layout 
     */
    public void addFirstField(final Component component) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(component, firstRowConstraints);
        parent.add(component);
    }
    
    /**
     * Jumps to a next row.
     */
    public void startNewRow() {
        // Both counters must move together, or first and last fields end up on different rows.
        lastRowConstraints.gridy++;
        firstRowConstraints.gridy++;
    }
    
    
    /* ***************************************** *\
     * * METHODS - Convenience Methods           * *
    \* ***************************************** */

    public void addFirstLocalizableLabel(final String key) {
        addFirstField(new JLocalizableLabel(key));
    }
    public void addFirstLocalizableLabel(final String key, final String toolTipKey) {
        addFirstField(new JLocalizableLabel(key, toolTipKey));
    }
    
    public void addFirstLocalizableLabelWithColon(final String key) {
        addFirstField(new JLocalizableLabelWithColon(key));
    }
    
    public void addFirstLocalizableLabelWithColon(final String key, final String toolTipKey) {
        addFirstField(new JLocalizableLabelWithColon(key, toolTipKey));
    }
}
//end RemoteStorage2FieldsFormBuilder
