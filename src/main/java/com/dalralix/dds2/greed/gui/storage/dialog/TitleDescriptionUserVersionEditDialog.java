/*
 * Adds a version field above the name and description fields. After the base OK handling succeeds,
 * the version's trimmed text is stored on a NameDescriptionUserVersion.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

import com.dalralix.dds2.greed.gui.storage.utils.JStoreValidation;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.swing.utils.FormBuilder;

import java.awt.Window;

import javax.swing.JTextField;

public class TitleDescriptionUserVersionEditDialog extends TitleDescriptionEditDialog { 
    
	private static final long serialVersionUID = 1L;
	private JTextField txtUserVersion;

    public TitleDescriptionUserVersionEditDialog(Window owner, NameDescriptionUserVersion initialItem, String title) {
		super(owner, initialItem, title);
	}
    
    /**
     * Runs from the base constructor. The version row is added and a new row started before
     * super.initialize appends the title and description rows, so the version appears first.
     */
    @Override
	protected void initialize() {
        if (initialItem != null) {
            // The cast holds because the only constructor accepts a NameDescriptionUserVersion.
            getTxtUserVersion().setText(((NameDescriptionUserVersion)initialItem).getUserVersion());
        }
        final FormBuilder builder = getBuilder();
        builder.addFirstLocalizableLabel("column.version");
        builder.addMiddleField(getTxtUserVersion());
        
        builder.startNewRow();
        super.initialize();
	}

	private JTextField getTxtUserVersion() {
        if(txtUserVersion == null) {
        	txtUserVersion = new CommonTextField();
        	txtUserVersion.addKeyListener(getKeyListener());
        }
        return txtUserVersion;
    }
	
	protected NameDescriptionUserVersion createNameDescription() {
		return new NameDescriptionUserVersion();
	}
	
	@Override
	protected boolean onOk() {
		// When the base onOk returns true, it has already validated the name and description,
		// filled selectedItem and disposed the dialog; only then is the version validated and set
		// on the item made by createNameDescription.
		boolean result = super.onOk();
		if (result) {
			try {
				JStoreValidation.validateField200(LocalizationManager.getText("column.version"), getTxtUserVersion().getText());
				((NameDescriptionUserVersion)selectedItem).setUserVersion(getTxtUserVersion().getText().trim());
				return true;
			} catch (Throwable t) {
				CommonOptionPane.showErrorMessage(this, t.getLocalizedMessage());
			}
		}
		return false;
	}
	
	@Override
	public NameDescriptionUserVersion getSelectedItem() {
		return (NameDescriptionUserVersion) selectedItem;
	}
}
