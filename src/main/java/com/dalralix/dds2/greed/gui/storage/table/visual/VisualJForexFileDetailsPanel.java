/*
 * Shows the details of one VJFFile: the constructor hands the file to the base panel and then
 * builds the layout, and copyOnUI later fills the labels from that file. Left and right form
 * columns are filled through a form builder, and the main panel stacks them above the description
 * panel. The file's content type chooses both the big icon and the type caption. Labels are
 * created lazily by their getters, so the layout code and copyOnUI share the same instances
 * whichever runs first.
 */
package com.dalralix.dds2.greed.gui.storage.table.visual;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.dds2.greed.gui.storage.panel.AbstractRemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorage2FieldsFormBuilder;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class VisualJForexFileDetailsPanel extends AbstractRemoteFileDetailsPanel<VJFFile> {

    private static final long serialVersionUID = 1L;

    /** {@link JLabel} for file name */
    private JLabel lblFileName;

    /** {@link JLabel} to show last modified date */
    private JLabel lblLastModified;

    /** {@link JLabel} to show access type of the file */
    private JLabel lblPermissionsCount;

    /** contains info about is remote file a Required Full Access */
    private JLabel lblRFA;

    /** initialize this panel */
    public VisualJForexFileDetailsPanel(VJFFile remoteFile) {
        super(remoteFile);
        // Called after super(remoteFile), so the file is already stored when the panel is laid
        // out.
        init();
    }

    @Override
    public void init() {
        // Base initialization runs first; the left and right columns are then added into the
        // panels returned by getLeftDetailsPanel and getRightDetailsPanel.
        super.init();
        initLeftPanel();
        initRightPanel();
    }

    /** initialize left panel */
    private void initLeftPanel() {
        RemoteStorage2FieldsFormBuilder detailsFormBuilder = new RemoteStorage2FieldsFormBuilder(getLeftDetailsPanel(), DETAILES_PANEL_INSETS);
        // Each row is a localized caption with a colon followed by its value label; startNewRow
        // separates the name row from the modified row.
        detailsFormBuilder.addFirstLocalizableLabelWithColon("label.file.name");
        detailsFormBuilder.addLastField(getLblFileName());
        detailsFormBuilder.startNewRow();
        detailsFormBuilder.addFirstLocalizableLabelWithColon("column.modified");
        detailsFormBuilder.addLastField(getLblLastModified());
    }

    /** initialize right panel */
    private void initRightPanel() {
        RemoteStorage2FieldsFormBuilder detailsFormBuilder = new RemoteStorage2FieldsFormBuilder(getRightDetailsPanel(), DETAILES_PANEL_INSETS);
        // The right column holds the access type and the required-full-access flag, in the same
        // caption-then-value row pattern.
        detailsFormBuilder.addFirstLocalizableLabelWithColon("label.permissions");
        detailsFormBuilder.addLastField(getLblPermissionsCount());
        detailsFormBuilder.startNewRow();
        detailsFormBuilder.addFirstLocalizableLabelWithColon("label.rfa");
        detailsFormBuilder.addLastField(getLblRFA());
    }

    /** getter for {@link #lblLastModified} field */
    private JLabel getLblLastModified() {
        // Created on first call so the form builder and copyOnUI both get the same label.
        if (lblLastModified == null) {
            lblLastModified = new CommonLabel();
        }
        return lblLastModified;
    }

    @Override
    protected JComponent getMainDetailesPanel() {
        // Built once: a one-row, two-column grid of the left and right detail panels sits at the
        // top of a sub-panel, with the description panel in the centre beneath it, and the whole
        // is placed NORTH so it keeps its preferred height.
        if (mainDetailesPanel == null) {
            mainDetailesPanel = new TransparentPanel(new BorderLayout());
            JComponent detailesPanel = new TransparentPanel(new GridLayout(1, 2));
            detailesPanel.add(getLeftDetailsPanel());
            detailesPanel.add(getRightDetailsPanel());

            JComponent subPanel = new TransparentPanel(new BorderLayout());
            subPanel.add(detailesPanel, BorderLayout.NORTH);
            subPanel.add(getDescriptionPanel(), BorderLayout.CENTER);

            mainDetailesPanel.add(subPanel, BorderLayout.NORTH);
        }
        return mainDetailesPanel;
    }

    @Override
    protected JLabel createRemoteFileTypeDescriptionLabel() {
        RemoteFileContentType type = remoteFile.getContentType();

        // The first matching content-type check wins, in this fixed order; for example a type
        // reporting both isTemplate and isWorkspaceTemplate gets the template key.
        String key;
        if (type.isIndicatorBinary()) {
            key = "label.remote.file.content.type.indicator.binary";
        } else if (type.isIndicatorSource()) {
            key = "label.remote.file.content.type.indicator.source";
        } else if (type.isStrategyBinary()) {
            key = "label.remote.file.content.type.strategy.binary";
        } else if (type.isStrategySource()) {
            key = "label.remote.file.content.type.strategy.source";
        } else if (type.isTemplate()) {
            key = "label.remote.file.content.type.template";
        } else if (type.isWorkspace()) {
            key = "label.remote.file.content.type.workspace";
        } else if (type.isWorkspaceTemplate()) {
            key = "label.remote.file.content.type.workspace.template";
        } else {
            // A null key marks a content type with no known caption, so the label falls back to
            // the type's own comment text below.
            key = null;
        }

        if (key != null) {
            return new JLocalizableLabel(key);
        }

        return new CommonLabel(remoteFile.getContentType().getComment());
    }

    @Override
    protected Icon getRemoteFileIcon() {
        RemoteFileContentType contentType = remoteFile.getContentType();
        return JStoreIconUtils.getBigFileIcon(contentType);
    }

    @Override
    public void copyOnUI() {
        // Values are copied into the lazily created labels before the base class does its own
        // copy; access type and the full-access flag go through String.valueOf, so a true flag
        // reads as "true".
        getLblLastModified().setText(DateUtils.formatToSeconds(remoteFile.getLastModified()));
        getLblFileName().setText(remoteFile.getName());
        getLblPermissionsCount().setText(String.valueOf(remoteFile.getAccessType()));
        getLblRFA().setText(String.valueOf(remoteFile.isRequiredFullAcces()));
        super.copyOnUI();
    }

    /** @see com.dalralix.dds2.greed.gui.storage.panel.AbstractRemoteFileDetailsPanel#getTitle() */
    @Override
    protected String getTitle() {
        return remoteFile.getTitle();
    }

    /** getter for {@link #lblFileName} field */
    private JLabel getLblFileName() {
        if (lblFileName == null) {
            lblFileName = new CommonLabel();
        }
        return lblFileName;
    }

    /** getter for {@link #lblPermissionsCount} field */
    private JLabel getLblPermissionsCount() {
        if (lblPermissionsCount == null) {
            lblPermissionsCount = new CommonLabel();
        }
        return lblPermissionsCount;
    }

    /** getter for {@link #lblRFA} field */
    private JLabel getLblRFA() {
        if (lblRFA == null) {
            lblRFA = new CommonLabel();
        }
        return lblRFA;
    }

    @Override
    protected String getDescription() {
        return remoteFile.getDescription();
    }

}
