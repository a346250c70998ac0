/*
 * Edits a copy of a key rather than the key itself. The constructor fills the fields from the
 * given key; OK validates them and builds a new key, and Cancel only closes the window. Only the
 * name, description, type, platform and place come from the fields; every other property is copied
 * unchanged from the initial key. The caller reads the result with getKey after the window closes.
 * It is set only when OK passes its checks, so Cancel or closing the window some other way leaves
 * it null. A failed check shows an error message and keeps the panel open.
 */
package com.dalralix.dds2.greed.gui.storage.dialog;

import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlace;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyExecutionPlatform;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKeyType;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreUIUtils;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreValidation;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.components.textarea.CommonTextArea;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.swing.utils.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The fields of a key: name, description, type, platform and place of execution, with OK and
 * Cancel; OK checks the name and description as TitleDescriptionEditDialog does and closes the
 * window the panel is in.
 */
public class KeyEditPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Must be non-null, since the constructor reads it at once. onOk copies the properties the
     * panel does not edit from it.
     */
    private final RemoteStorageKey initialKey;
    private final JTextField txtName = new CommonTextField();
    private final JTextArea txtDescription = new CommonTextArea();
    private final JComboBox<RemoteStorageKeyType> cmbType = new JComboBox<>(RemoteStorageKeyType.values());
    private final JComboBox<RemoteStorageKeyExecutionPlatform> cmbPlatform = new JComboBox<>(RemoteStorageKeyExecutionPlatform.values());
    private final JComboBox<RemoteStorageKeyExecutionPlace> cmbPlace = new JComboBox<>(RemoteStorageKeyExecutionPlace.values());
    /**
     * Stays null until OK succeeds.
     */
    private RemoteStorageKey key;

    public KeyEditPanel(RemoteStorageKey initialKey) {
        super(new BorderLayout());
        this.initialKey = initialKey;
        txtName.setText(initialKey.getName());
        txtDescription.setText(initialKey.getDescription());
        // select ignores null values. A key with no type therefore keeps the combo's starting
        // selection, which is the first enum constant, because a combo built from an array selects
        // its first item.
        select(cmbType, initialKey.getType());
        select(cmbPlatform, initialKey.getExecutionPlatform());
        select(cmbPlace, initialKey.getExecutionPlace());
        // Each combo shows a title from JStoreUIUtils for its values instead of their plain string
        // form.
        cmbType.setRenderer(new TitleRenderer());
        cmbPlatform.setRenderer(new TitleRenderer());
        cmbPlace.setRenderer(new TitleRenderer());

        TransparentPanel fields = new TransparentPanel(new GridBagLayout());
        FormBuilder builder = new FormBuilder(fields);
        builder.addFirstLocalizableLabel("column.name");
        builder.addMiddleField(txtName);
        builder.startNewRow();
        builder.addFirstLocalizableLabel("label.description");
        JScrollPane scrollPane = new CommonScrollPane(txtDescription);
        scrollPane.setPreferredSize(new Dimension(300, 75));
        builder.addMiddleField(scrollPane);
        builder.startNewRow();
        builder.addFirstLocalizableLabel("label.key.type");
        builder.addMiddleField(cmbType);
        builder.startNewRow();
        builder.addFirstLocalizableLabel("label.key.platform");
        builder.addMiddleField(cmbPlatform);
        builder.startNewRow();
        builder.addFirstLocalizableLabel("label.key.place");
        builder.addMiddleField(cmbPlace);
        add(fields, BorderLayout.CENTER);
        // OK runs onOk, which closes the window only when validation passes; Cancel closes without
        // setting the key.
        add(new OkCancelPanel(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        }, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        }), BorderLayout.SOUTH);
    }

    private static <T> void select(JComboBox<T> combo, T value) {
        if (value != null) {
            combo.setSelectedItem(value);
        }
    }

    private void onOk() {
        try {
            String name = txtName.getText();
            // A null, empty or whitespace-only name is rejected before the JStoreValidation
            // checks. For example, "   " fails here with the absent-name message.
            if (name == null || name.trim().isEmpty()) {
                throw new IllegalArgumentException(LocalizationManager.getText("error.msg.name.is.absent"));
            }
            // The name is checked as typed, surrounding spaces included, but stored trimmed below.
            JStoreValidation.validateField200(LocalizationManager.getText("column.name"), name);
            JStoreValidation.validateField2Thousand(LocalizationManager.getText("label.description"), txtDescription.getText());
            // A fresh key is built instead of changing initialKey, so the caller's key object is
            // left untouched even after a successful OK.
            RemoteStorageKey result = new RemoteStorageKey();
            result.setName(name.trim());
            result.setDescription(txtDescription.getText().trim());
            result.setType((RemoteStorageKeyType) cmbType.getSelectedItem());
            result.setExecutionPlatform((RemoteStorageKeyExecutionPlatform) cmbPlatform.getSelectedItem());
            result.setExecutionPlace((RemoteStorageKeyExecutionPlace) cmbPlace.getSelectedItem());
            // These properties have no field in this panel, so they pass through from the initial
            // key.
            result.setDistributionType(initialKey.getDistributionType());
            result.setPrice(initialKey.getPrice());
            result.setCurrency(initialKey.getCurrency());
            result.setFrom(initialKey.getFrom());
            result.setTo(initialKey.getTo());
            result.setSessionCount(initialKey.getSessionCount());
            // Assigned only after every check has passed, just before closing, so getKey returns
            // either a complete key or null.
            key = result;
            close();
        } catch (IllegalArgumentException e) {
            // The validation steps signal failures as IllegalArgumentException with localized
            // text. Catching it here shows that text and leaves the panel open so the user can
            // correct the input.
            CommonOptionPane.showErrorMessage(this, e.getLocalizedMessage());
        }
    }

    private void close() {
        // When the panel is in no window, getWindowAncestor returns null and nothing is closed.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    /**
     * @return the key as entered, or null when the panel was cancelled
     */
    public RemoteStorageKey getKey() {
        return key;
    }

    private static class TitleRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Swaps each key enum value for its title before the default rendering. Any other
            // value, null included, is rendered as given.
            Object title = value;
            if (value instanceof RemoteStorageKeyType) {
                title = JStoreUIUtils.getTypeTitle((RemoteStorageKeyType) value);
            } else if (value instanceof RemoteStorageKeyExecutionPlatform) {
                title = JStoreUIUtils.getExecutionPlatformTitle((RemoteStorageKeyExecutionPlatform) value);
            } else if (value instanceof RemoteStorageKeyExecutionPlace) {
                title = JStoreUIUtils.getExecutionPlaceTitle((RemoteStorageKeyExecutionPlace) value);
            }
            return super.getListCellRendererComponent(list, title, index, isSelected, cellHasFocus);
        }
    }
}
