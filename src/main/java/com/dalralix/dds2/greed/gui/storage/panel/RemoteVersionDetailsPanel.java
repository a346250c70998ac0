/*
 * Shows the details of one remote version in two labelled columns: file name, version and size on
 * the left, and created and modified times in the center. The constructor passes the version to
 * the superclass and then calls init, which lays out both columns using labels created on first
 * use. copyOnUI later fills those same labels from the version and then hands over to the
 * superclass. The overrides below supply the base panel's title, description, type label and icon.
 */
package com.dalralix.dds2.greed.gui.storage.panel;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorage2FieldsFormBuilder;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

public class RemoteVersionDetailsPanel extends AbstractRemoteFileDetailsPanel<RemoteVersion> {

    private static final long serialVersionUID = 1L;
    private JLabel lblFileName;
    private JLabel lblUserVersion;
    private JLabel lblSize;
    private JLabel lblCreated;
    private JLabel lblLastModified;

    public RemoteVersionDetailsPanel(RemoteVersion remoteVersion) {
        super(remoteVersion);
        // The layout is built only after the superclass constructor has returned.
        init();
    }

    @Override
    public void init() {
        // Base initialisation runs before the two columns are filled with rows.
        super.init();
        initLeftPanel();
        initCenterPanel();
    }

    private void initCenterPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getCenterDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("column.created");
        builder.addLastField(getLblCreated());

        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.modified");
        builder.addLastField(getLblLastModified());

        builder.startNewRow();
        // The last row is an empty vertical strut as tall as the label font size, so a size of 12
        // gives a 12-pixel strut. This gives the center column a third row to match the three rows
        // of the left column.
        builder.addLastField(Box.createVerticalStrut(getLblLastModified().getFont().getSize()));

    }

    private void initLeftPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getLeftDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.file.name");
        builder.addLastField(getLblFileName());

        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.version");
        builder.addLastField(getLblUserVersion());

        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.size");
        builder.addLastField(getLblSize());
    }

    /**
     * Each label getter creates its label on the first call, so the layout code and copyOnUI work
     * on the same instance whichever runs first.
     */
    private JLabel getLblUserVersion() {
        if (lblUserVersion == null) {
            lblUserVersion = new CommonLabel();
        }
        return lblUserVersion;
    }

    private JLabel getLblSize() {
        if (lblSize == null) {
            lblSize = new CommonLabel();
        }
        return lblSize;
    }

    @Override
    protected JLabel createRemoteFileTypeDescriptionLabel() {
        return new JLocalizableLabel("column.version");
    }

    @Override
    protected Icon getRemoteFileIcon() {
        return JStoreIconUtils.getBigVersionIcon();
    }

    @Override
    public void copyOnUI() {
        // Both timestamps are formatted to a precision of seconds.
        getLblCreated().setText(DateUtils.formatToSeconds(remoteFile.getCreated()));
        getLblLastModified().setText(DateUtils.formatToSeconds(remoteFile.getLastModified()));
        // The name comes from the version's parent file, because the version itself is shown by
        // its user version string.
        getLblFileName().setText(remoteFile.getParent().getName());
        // The size appears twice: first as a readable caption, then as the exact byte count in
        // parentheses, for example "<caption> (2048 B)".
        getLblSize().setText(RemoteStorageUtils.getFileSizeCaption(remoteFile.getSize()) + " (" + remoteFile.getSize() + " B)");
        getLblUserVersion().setText(remoteFile.getUserVersion());
        // The superclass update runs after this panel's own labels have been set.
        super.copyOnUI();
    }

    @Override
    protected String getTitle() {
        // The title is the same user version string that the version label shows.
        return remoteFile.getUserVersion();
    }

    private JLabel getLblCreated() {
        if (lblCreated == null) {
            lblCreated = new CommonLabel();
        }
        return lblCreated;
    }

    private JLabel getLblLastModified() {
        if (lblLastModified == null) {
            lblLastModified = new CommonLabel();
        }
        return lblLastModified;
    }

    private JLabel getLblFileName() {
        if (lblFileName == null) {
            lblFileName = new CommonLabel();
        }
        return lblFileName;
    }

    @Override
    protected String getDescription() {
        return remoteFile.getDescription();
    }
}
