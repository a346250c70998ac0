/*
 * Lays out right-aligned OK and Cancel buttons and forwards their clicks to listeners supplied at
 * construction. Every click goes through onOk or onCancel, so a subclass can override those
 * methods to intercept it. The buttons are created lazily by their getters, which init calls once
 * from the constructor.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class OkCancelPanel extends TransparentPanel {
	
	private static final long serialVersionUID = 1L;
	
	private final ActionListener alOk;
	private final ActionListener alCancel;
	private JButton btnOk;
	private JButton btnCancel;

	/**
	 * Both listeners must be non-null, because a click with a null listener throws
	 * NullPointerException in onOk or onCancel.
	 */
	public OkCancelPanel(ActionListener alOk, ActionListener alCancel) {
		super();
		this.alOk = alOk;
		this.alCancel = alCancel;
		init(); 
	}
	
	protected void init() {
        setLayout(new FlowLayout(FlowLayout.RIGHT));
        add(getBtnOk());
        add(getBtnCancel());
	}

	public JButton getBtnOk() {
		// Lazy creation keeps a single button instance, so repeated getter calls never attach a
		// second listener.
		if (btnOk == null) {
            btnOk = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
            btnOk.addActionListener(new ActionListener() {
            	@Override
            	public void actionPerformed(ActionEvent e) {
            		onOk(e);
				}
			});
        }
		return btnOk;
	}
	
	public JButton getBtnCancel() {
		if (btnCancel == null) {
            btnCancel = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
            btnCancel.addActionListener(new ActionListener() {
            	@Override
            	public void actionPerformed(ActionEvent e) {
            		onCancel(e);
				}
			});
        }
		return btnCancel;
	}
	
	public void onCancel(ActionEvent e) {
		alCancel.actionPerformed(e);
	}
	
	
	public void onOk(ActionEvent e) {
		alOk.actionPerformed(e);
	}
}
