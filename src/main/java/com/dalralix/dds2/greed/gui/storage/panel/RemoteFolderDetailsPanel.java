/*
 * Shows one remote folder. The left column holds the folder icon, the folder name as title and a
 * caption marking it as a user or system folder. The detail columns show created and modified
 * dates on the left and subfolder and file counts in the centre. The right grid column stays empty
 * but still takes a third of the width. As in the other detail panels, the superclass build runs
 * the copyOnUI override before the column init methods add the already-filled labels.
 */
package com.dalralix.dds2.greed.gui.storage.panel;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorage2FieldsFormBuilder;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import javax.swing.Icon;
import javax.swing.JLabel;

public class RemoteFolderDetailsPanel extends AbstractRemoteFileDetailsPanel<RemoteFolder> {

    private static final long serialVersionUID = 1L;
    
    private JLabel lblCreated;
    private JLabel lblModified;
    private JLabel lblSubfolder;
    private JLabel lblProjects;

    public RemoteFolderDetailsPanel(RemoteFolder remoteFile) {
        super(remoteFile);
        // The base constructor builds nothing, so the panel is laid out and filled here.
        init();
    }
    
    @Override
    public void init() {
        // Only the left and centre panels are filled here.
        super.init();
        
        initLeftPanel();
        initCenterPanel();
    }

    protected void initCenterPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getCenterDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.folders");
        builder.addLastField(getLblSubfolder());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("label.files");
        builder.addLastField(getLblProjects());
    }

    protected void initLeftPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getLeftDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("column.created");
        builder.addLastField(getLblCreated());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.modified");
        builder.addLastField(getLblModified());
    }

    /**
     * A folder counts as a user folder only when its parent exists and has a non-null id above
     * zero. A null parent, a null id, or an id of 0 or less all give the system-folder caption.
     */
    @Override
    protected JLabel createRemoteFileTypeDescriptionLabel() {
        String key = null;
        if (getRemoteFile().getParent() != null && getRemoteFile().getParent().getId() != null && getRemoteFile().getParent().getId() > 0) {
            key = "label.user.folder";
        } else {
            key = "label.system.folder";
        }
        return new JLocalizableLabel(key);
    }
    
    @Override
    protected Icon getRemoteFileIcon() {
        return  JStoreIconUtils.getBigFolderIcon();
    }

    protected JLabel getLblCreated() {
        if (lblCreated == null) {
            lblCreated = new CommonLabel();
        }
        return lblCreated;
    }
    
    protected JLabel getLblModified() {
        if (lblModified == null) {
            lblModified = new CommonLabel();
        }
        return lblModified;
    }
    
    protected JLabel getLblSubfolder() {
        if (lblSubfolder == null) {
            lblSubfolder = new CommonLabel();
        }
        return lblSubfolder;
    }
    
    /**
     * Holds the folder's subfile count, shown under "label.files".
     */
    protected JLabel getLblProjects() {
        if (lblProjects == null) {
            lblProjects = new CommonLabel();
        }
        return lblProjects;
    }
    
    /**
     * Dates are formatted to seconds and counts shown as plain decimal text. The values come from
     * the folder on every call, then the base sets the description.
     */
    @Override
    public void copyOnUI() {
        getLblCreated().setText(DateUtils.formatToSeconds(remoteFile.getCreated()));
        getLblModified().setText(DateUtils.formatToSeconds(remoteFile.getLastModified()));
        getLblProjects().setText(String.valueOf(remoteFile.getSubfilesCount()));
        getLblSubfolder().setText(String.valueOf(remoteFile.getSubfoldersCount()));
        super.copyOnUI();
    }
    @Override
    protected String getTitle() {
        return remoteFile.getName();
    }

    @Override
    protected String getDescription() {
        return remoteFile.getDescription();
    }
    
}
