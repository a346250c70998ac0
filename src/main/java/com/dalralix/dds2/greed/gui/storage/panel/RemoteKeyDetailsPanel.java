/*
 * Shows one remote storage key as a permission entry. The left column holds a key icon, a fixed
 * "label.permission" caption and the key's name as title. The detail columns show type, platform
 * and execution place on the left, status with its change date and comment in the centre, and
 * created and modified dates on the right. A filler row on the right gives that column a third
 * row. As in the other detail panels, the superclass build calls the copyOnUI override first, and
 * the column init methods then add the filled labels.
 */
package com.dalralix.dds2.greed.gui.storage.panel;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreUIUtils;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorage2FieldsFormBuilder;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

public class RemoteKeyDetailsPanel extends AbstractRemoteFileDetailsPanel<RemoteStorageKey> {

    private static final long serialVersionUID = 1L;

    private JLabel lblCreated;
    private JLabel lblLastModified;
    private JLabel lblType;
    private JLabel lblPlatform;
    private JLabel lblExecutionPlace;
    private JLabel lblStatus;
    private JLabel lblStatusChangeDate;
    private JLabel lblStatusChangeComment;

    /**
     * The base constructor builds nothing, so the panel is laid out and filled here.
     */
    public RemoteKeyDetailsPanel(RemoteStorageKey remoteKey) {
        super(remoteKey);
        init();
    }

    @Override
    public void init() {
        // Must come first: it builds the column panels and fills the labels these init methods
        // place.
        super.init();
        
        initLeftPanel();
        initCenterPanel();
        initRightPanel();
    }

    private void initRightPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getRightDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("column.created");
        builder.addLastField(getLblCreated());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.modified");
        builder.addLastField(getLblLastModified());
        
        builder.startNewRow();
        // A strut as tall as the label font size in points stands in for a third row, matching the
        // three-row columns beside it.
        builder.addLastField(Box.createVerticalStrut(getLblLastModified().getFont().getSize()));
    	
    }

    private void initCenterPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getCenterDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.status");
        builder.addLastField(getLblStatus());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("label.status.changed");
        builder.addLastField(getLblStatusChangeDate());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("label.comment");
        builder.addLastField(getLblStatusChangeComment());
    }

    private void initLeftPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getLeftDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.type");
        builder.addLastField(getLblType());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("label.platform");
        builder.addLastField(getLblPlatform());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("label.execution");
        builder.addLastField(getLblExecutionPlace());    
    }
    
    @Override
    protected JLabel createRemoteFileTypeDescriptionLabel() {
        return new JLocalizableLabel("label.permission");
    }
    
    @Override
    protected Icon getRemoteFileIcon() {
        return  JStoreIconUtils.getBigKeyIcon();
    }

    /**
     * Created, modified, execution place, platform and type go to the formatters without a null
     * check. Status, status comment and status change date are optional: when any is null its
     * label shows an empty string.
     */
    @Override
    public void copyOnUI() {
        getLblCreated().setText(DateUtils.formatToSeconds(remoteFile.getCreated()));
        getLblLastModified().setText(DateUtils.formatToSeconds(remoteFile.getLastModified()));

        // JStoreUIUtils turns each raw value into its display title.
        getLblExecutionPlace().setText(JStoreUIUtils.getExecutionPlaceTitle(remoteFile.getExecutionPlace()));
        getLblPlatform().setText(JStoreUIUtils.getExecutionPlatformTitle(remoteFile.getExecutionPlatform()));
        getLblType().setText(JStoreUIUtils.getTypeTitle(remoteFile.getType()));
        
        getLblStatus().setText(remoteFile.getStatus() == null ? "" : JStoreUIUtils.getStatusTitle(remoteFile.getStatus()));
        getLblStatusChangeComment().setText(remoteFile.getStatusComment() == null ? "" : remoteFile.getStatusComment());
        getLblStatusChangeDate().setText(remoteFile.getStatusChangeDate() == null ? "" :DateUtils.formatToSeconds(remoteFile.getStatusChangeDate()));
        
        // Called last so the base sets the description and queues the scroll reset after these
        // labels.
        super.copyOnUI();
    }
    @Override
    protected String getTitle() {
        return remoteFile.getName();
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

    @Override
    protected String getDescription() {
        return remoteFile.getDescription();
    }
    
    private JLabel getLblType() {
        if (lblType == null) {
            lblType = new CommonLabel();
        }
        return lblType;
    }
    
    private JLabel getLblPlatform() {
        if (lblPlatform == null) {
            lblPlatform = new CommonLabel();
        }
        return lblPlatform;
    }
    
    private JLabel getLblExecutionPlace() {
        if (lblExecutionPlace == null) {
            lblExecutionPlace = new CommonLabel();
        }
        return lblExecutionPlace;
    }
    
    private JLabel getLblStatus() {
        if (lblStatus == null) {
            lblStatus = new CommonLabel();
        }
        return lblStatus;
    }
    
    private JLabel getLblStatusChangeDate() {
        if (lblStatusChangeDate == null) {
            lblStatusChangeDate = new CommonLabel();
        }
        return lblStatusChangeDate;
    }
    
    private JLabel getLblStatusChangeComment() {
        if (lblStatusChangeComment == null) {
            lblStatusChangeComment = new CommonLabel();
        }
        return lblStatusChangeComment;
    }
}
