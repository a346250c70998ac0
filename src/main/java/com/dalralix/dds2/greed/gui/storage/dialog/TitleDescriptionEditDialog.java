/*
 * Shows a modal dialog for entering a name and a description, optionally prefilled from an
 * existing item, and exposes the result through getSelectedItem after the dialog closes. The
 * constructor calls initialize, which fills the details panel through a FormBuilder. It then wraps
 * that panel with an OkCancelPanel and shows the dialog, blocking until it is disposed. OK, Enter
 * or Ctrl+Enter run onOk, which validates the input, builds the item through createNameDescription
 * and disposes the dialog; Cancel or Escape clear the result. Subclasses extend the form by
 * overriding initialize, getFirstTextFieldCaptionKey and createNameDescription.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

import com.dalralix.dds2.greed.gui.storage.utils.JStoreValidation;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.components.textarea.CommonTextArea;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.swing.utils.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TitleDescriptionEditDialog extends CommonDialog { 
    
	private static final long serialVersionUID = 1L;
	private JTextField txtName;
    private JTextArea txtDescription;
    private JComponent detailsPanel;
    private JComponent mainPanel;
    private OkCancelPanel okCancelPanel;
	/**
	 * Null until onOk succeeds and reset to null on cancel; closing the window by other means
	 * leaves it unchanged.
	 */
	protected NameDescription selectedItem;
	/**
	 * May be null, in which case the fields start empty.
	 */
	protected NameDescription initialItem;
	private KeyListener keyListener;
    private FormBuilder builder;
    
    public TitleDescriptionEditDialog(Window owner, String title) {
    	this(owner, null, title);
    }

    public TitleDescriptionEditDialog(Window owner, NameDescription initialItem, String title) {
		super(owner, title);
		this.initialItem = initialItem;
        setModal(true);
        initialize();
        setContentPane(getMainPanel());
        pack();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final Dimension size = getSize();
        // Widens the packed size by 250 pixels and keeps its height; for example, a packed 300x180
        // dialog becomes 550x180.
        setSize(new Dimension(size.width + 250, size.height)); 
        setLocationRelativeTo(owner);
        setVisible(true);
	}
    
	protected void initialize() {
        if (initialItem != null) {
            getTxtName().setText(initialItem.getName());
            getTxtDescription().setText(initialItem.getDescription());
        }
        // Rows are appended after whatever the builder already holds, so a subclass that adds rows
        // before calling this method places them above the name row.
        FormBuilder builder = getBuilder();
        builder.addFirstLocalizableLabel(getFirstTextFieldCaptionKey());
        builder.addMiddleField(getTxtName());
        builder.startNewRow();
        builder.addFirstLocalizableLabel("label.description");
        JScrollPane scrollPane = new CommonScrollPane(getTxtDescription(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A fixed 100x75 preferred and minimum size keeps the scroll pane from growing with its
        // text or shrinking below that size.
        Dimension size = new Dimension(100, 75);
        scrollPane.setPreferredSize(size); 
        scrollPane.setMinimumSize(size); 
        builder.addMiddleField(scrollPane);
	}
    
	protected String getFirstTextFieldCaptionKey() {
		return "column.title";
	}

	protected JTextField getTxtName() {
        if (txtName == null) {
            txtName = new CommonTextField();
            txtName.addKeyListener(getKeyListener());
        }
        return txtName;
    }

    protected JTextArea getTxtDescription() {
        if (txtDescription == null) {
            txtDescription = new CommonTextArea();
            txtDescription.addKeyListener(getKeyListener());
        }
        return txtDescription;
    }

    private JComponent getDetailsPanel() {
        if (detailsPanel == null) {
            detailsPanel = new TransparentPanel(new GridBagLayout());
        }
        return detailsPanel;
    }

    private JComponent getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new TransparentPanel(new BorderLayout());
            mainPanel.add(getDetailsPanel(), BorderLayout.CENTER);
            mainPanel.add(getOkCancelPanel(), BorderLayout.SOUTH);
        }
        return mainPanel;
    }

	protected boolean onOk() {
		// Any failure, from validation or from building the item, is caught and shown as an error
		// message; the dialog then stays open and false is returned.
		try {
			validateInput();
    		selectedItem = createNameDescription();
            // The stored values are trimmed, although validation ran on the untrimmed text.
            selectedItem.setName(getTxtName().getText().trim());
            selectedItem.setDescription(getTxtDescription().getText().trim());
            dispose();
            return true;
		} catch (Throwable t) {
			CommonOptionPane.showErrorMessage(this, t.getLocalizedMessage());
		}
		return false;
	}
	
	protected void validateInput() {
		final String name = getTxtName().getText(); 
		// A null or whitespace-only name fails first; for example, "   " throws with the localized
		// absent-name message before any JStoreValidation check runs.
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException(LocalizationManager.getText("error.msg.name.is.absent"));
		}
		JStoreValidation.validateField200(LocalizationManager.getText(getFirstTextFieldCaptionKey()), name);
		// The description may be empty, because only the JStoreValidation check is applied to it.
		final String description = getTxtDescription().getText();
		JStoreValidation.validateField2Thousand(LocalizationManager.getText("label.description"), description);
	}
	
	/**
	 * Factory hook: a subclass returns its own subtype, and onOk fills in the shared name and
	 * description on it.
	 */
	protected NameDescription createNameDescription() {
		return new NameDescription();
	}

	protected void onCancel() {
		selectedItem = null;
        dispose();
	}
	
	public NameDescription getSelectedItem() {
		return selectedItem;
	}
	
	private OkCancelPanel getOkCancelPanel() {
		if (okCancelPanel == null) {
			// These listeners ignore the event and call the dialog's onOk and onCancel, so
			// subclass overrides also apply to button clicks.
			okCancelPanel = new OkCancelPanel(new ActionListener() {
	        	@Override
	        	public void actionPerformed(ActionEvent e) {
	        		onOk();
				}
			}, new ActionListener() {
	        	@Override
	        	public void actionPerformed(ActionEvent e) {
	        		onCancel();
				}
			});
		}
		return okCancelPanel;
	}

	/**
	 * One listener instance is shared by every text component. In the description area a plain
	 * Enter is left alone and only Ctrl+Enter submits, while in single-line fields Enter submits.
	 * Escape cancels in any of them.
	 */
	protected KeyListener getKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyAdapter() {
	            public void keyPressed(KeyEvent e) {
	                if (e.getComponent() instanceof JTextArea) {
	                    if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_ENTER) {
	                        onOk();
	                    }
	                } else {
	                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	                        onOk();
	                    }
	                }
	                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
	                    onCancel();
	                }
	            }
	        };
		}
		return keyListener;
	}

	protected FormBuilder getBuilder() {
		if (builder == null) {
			// Bound to the details panel on first use, so the first call, from initialize, also
			// creates that panel.
			builder = new FormBuilder(getDetailsPanel());
		}
		return builder;
	}
    
}
