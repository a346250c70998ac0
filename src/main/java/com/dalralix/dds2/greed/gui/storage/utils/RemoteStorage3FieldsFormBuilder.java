package com.dalralix.dds2.greed.gui.storage.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * <pre>
 *  FIRST FIELD     ||  MIDDLE FIELD  ||  LAST FIELD
 *  FIRST FIELD     ||  MIDDLE FIELD  ||  LAST FIELD
 *  ...             ||  ...           ||  ...
 * </pre>
 *
 * @see RemoteStorage2FieldsFormBuilder
 */
public class RemoteStorage3FieldsFormBuilder extends RemoteStorage2FieldsFormBuilder {
    
    /**
     * The middle column copies the last column's settings but uses RELATIVE width, so it stays
     * next to last in its row.
     */
    public GridBagConstraints middleRowConstraints = null;
    
    
    public RemoteStorage3FieldsFormBuilder(final Container parent) {
        this(parent, new Insets(5,5,5,5));
    }
    
    public RemoteStorage3FieldsFormBuilder(final Container parent, final Insets insets) {
        super(parent, insets);
        
        
        // This clones after super has built lastRowConstraints. It inherits the fill, anchor,
        // insets and weightx of 0.1.
        middleRowConstraints = (GridBagConstraints) lastRowConstraints.clone();
        middleRowConstraints.gridwidth = GridBagConstraints.RELATIVE;
        
        middleRowConstraints.gridy = 0;
    }
    

    /* ***************************************** *\
     * * METHODS - Public Methods                * *
    \* ***************************************** */
    
    /**
     * Places components into the middle panel. <br/>
     * See picture at {@link RemoteStorage3FieldsFormBuilder} javaDoc to know exactly where components are added.
     * 
     * @param component is added to middle panel of the grid bag layout 
     */
    public void addMiddleField(final Component component) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(component, middleRowConstraints);
        parent.add(component);
    }
    
    /**
     * Jumps to a next row.
     */
    @Override
    public void startNewRow() {
        super.startNewRow();
        // The middle row counter advances together with the two inherited counters so all three
        // columns stay on the same row.
        middleRowConstraints.gridy++;
    }
    
}
//end RemoteStorage3FieldsFormBuilder
