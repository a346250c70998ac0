/*
 * Shows a modal, non-resizable dialog that displays the hash of a RemoteStorageKey in a read-only
 * text field and can copy it to the system clipboard. The constructor builds the layout through
 * init, then shows the dialog, blocking until it is disposed. Copying, the Cancel button and
 * Escape in the text field all end in cancel, which disposes the dialog; nothing is handed back to
 * the caller.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.textfield.CommonTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class ViewKeyHashDialog extends CommonDialog {

	private static final long serialVersionUID = 1L;

    /**
     * Must be non-null: its name is read for the title before this field is assigned, and its hash
     * is read both for display and on copy.
     */
    private final RemoteStorageKey key;
    private JTextField txtKeyHash;
    private JButton btnCancel;
	private JButton btnCopyToClickBoard;
    
    public ViewKeyHashDialog(final Window parent, final RemoteStorageKey key) {
        super(parent, "jstore.key.hash", new Object[] { key.getName() });
        this.key = key;
        
        init();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setModal(true);
        setLocationRelativeTo(parent);
        pack();
        setResizable(false);
        setVisible(true);
    }
    
    private void init() {
        JComponent mainPanel = (JComponent) getContentPane();
        mainPanel.setLayout(new BorderLayout());
        
        final JComponent buttonsPanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(getBtnCopyToClickBoard());
        buttonsPanel.add(getBtnCancel());

        final JComponent detailesPanel = new TransparentPanel(new FlowLayout(FlowLayout.CENTER));
        detailesPanel.add(getTxtKeyHash());
        
        mainPanel.add(detailesPanel, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
        // The whole text is selected so that a keyboard copy takes the full hash without selecting
        // it first.
        getTxtKeyHash().setText(key.getHash());
        getTxtKeyHash().requestFocus();
        getTxtKeyHash().selectAll();
    }

    private JTextField getTxtKeyHash() {
        if (txtKeyHash == null) {
            txtKeyHash = new CommonTextField();
            // Read-only, but the text stays selectable and copyable.
            txtKeyHash.setEditable(false);
            txtKeyHash.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Escape closes the dialog only while this text field has keyboard focus.
                    if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
                        cancel();
                    }
                }
            });
        }
        return txtKeyHash;
    }
    
    private JButton getBtnCancel() {
        if (btnCancel == null) {
            btnCancel = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
            btnCancel.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            });
        }
        return btnCancel;
    }
    
    private void cancel() {
        dispose();
    }

	private JButton getBtnCopyToClickBoard() {
		if (btnCopyToClickBoard == null) {
			btnCopyToClickBoard = new CommonButton("button.copy.to.click.board", CommonButton.ButtonType.BLUE);
			btnCopyToClickBoard.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					final Toolkit toolkit = Toolkit.getDefaultToolkit();
					final Clipboard clipboard = toolkit.getSystemClipboard();
					// The hash is read from the key again rather than from the text field; the
					// null owner means no callback arrives when other content replaces it.
					final StringSelection strSel = new StringSelection(key.getHash());
					clipboard.setContents(strSel, null);
					cancel();
				}
			});
		}
		return btnCopyToClickBoard;
	}
    
}
