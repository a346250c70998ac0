/*
 * Shows one remote file header. The left column holds an icon chosen by content type, the header's
 * title and a localized content-type caption. The three detail columns hold name and dates on the
 * left, the last version's number, date and size in the centre, and permission and version counts
 * on the right. During init the superclass build calls the copyOnUI override, which creates the
 * value labels lazily and sets their text. The initLeftPanel, initCenterPanel and initRightPanel
 * calls that follow then place those same labels in the columns.
 */
package com.dalralix.dds2.greed.gui.storage.panel;

import com.dalralix.api.util.DateUtils;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreIconUtils;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorage2FieldsFormBuilder;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;

public class RemoteFileDetailsPanel extends AbstractRemoteFileDetailsPanel<RemoteFileHeader> {

    private static final long serialVersionUID = 1L;

    /**
     * Each value label is created by its getter on first use and written only by copyOnUI.
     */
    private JLabel lblFileName;
    private JLabel lblCreated;
    private JLabel lblLastModified;
    private JLabel lblPermissionsCount;
    private JLabel lblVersionsCount;
    private JLabel lblLastVersion;
    private JLabel lblLastVersionCreateDate;
    private JLabel lblLastVersionFileSize;

    /**
     * The base constructor builds nothing, so the panel is laid out and filled here.
     */
    public RemoteFileDetailsPanel(RemoteFileHeader remoteFile) {
        super(remoteFile);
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

    private void initCenterPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getCenterDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.last.version");
        builder.addLastField(getLblLastVersion());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("label.version.created");
        builder.addLastField(getLblLastVersionCreateDate());
      
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.size");
        builder.addLastField(getLblLastVersionFileSize());
    }

    private void initRightPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getRightDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.permissions");
        builder.addLastField(getLblPermissionsCount());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.versions");
        builder.addLastField(getLblVersionsCount());
        
        builder.startNewRow();
        // A third row holding only a strut as tall as the label font size in points (12 for a
        // 12-point font), so this two-row column gets roughly the same height as the three-row
        // columns.
        builder.addLastField(Box.createVerticalStrut(getLblVersionsCount().getFont().getSize()));    
    }

    private void initLeftPanel() {
        RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(getLeftDetailsPanel(), DETAILES_PANEL_INSETS);
        builder.addFirstLocalizableLabelWithColon("label.file.name");
        builder.addLastField(getLblFileName());
        
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.created");
        builder.addLastField(getLblCreated());
    
        builder.startNewRow();
        builder.addFirstLocalizableLabelWithColon("column.modified");
        builder.addLastField(getLblLastModified());    
    }

    private JLabel getLblVersionsCount() {
        if (lblVersionsCount == null) {
            lblVersionsCount = new CommonLabel();
        }
        return lblVersionsCount;
    }
    
    private JLabel getLblLastModified() {
       if (lblLastModified == null) {
           lblLastModified = new CommonLabel();
       }
       return lblLastModified;
    }
    
    /**
     * Tests the content-type flags in a fixed order and takes the key of the first match. A type
     * flagged both as indicator binary and as a template gets the indicator key. When no flag
     * matches, the type's own comment text is shown unlocalized.
     */
    @Override
    protected JLabel createRemoteFileTypeDescriptionLabel() {
        String key = null;
        // The content type is dereferenced without a null check.
        RemoteFileContentType type = remoteFile.getContentType();
        if (type.isIndicatorBinary()) {
            key = "label.remote.file.content.type.indicator.binary";
        } else if (type.isIndicatorSource()) {
            key = "label.remote.file.content.type.indicator.source";
        } else if (type.isStrategyBinary()) {
            key = "label.remote.file.content.type.strategy.binary";
        } else if (type.isStrategySource()) {
            key = "label.remote.file.content.type.strategy.source";
        }else if (type.isTemplate()) {
            key = "label.remote.file.content.type.template";
        } else if (type.isWorkspace()) {
            key = "label.remote.file.content.type.workspace";
        } else if (type.isWorkspaceTemplate()) {
            key = "label.remote.file.content.type.workspace.template";
        }
        
        if (key != null) {
            return new JLocalizableLabel(key);
        } else {
            return new CommonLabel(remoteFile.getContentType().getComment());
        }
    }

    @Override
    protected Icon getRemoteFileIcon() {
        RemoteFileContentType contentType = remoteFile.getContentType();
        return  JStoreIconUtils.getBigFileIcon(contentType);
    }

    /**
     * Reads every value from remoteFile on each call, so a later call refreshes the labels from
     * the object's current state. getLastVersion is dereferenced several times and must not be
     * null.
     */
    @Override
    public void copyOnUI() {
        getLblCreated().setText(DateUtils.formatToSeconds(remoteFile.getCreated()));
        getLblLastModified().setText(DateUtils.formatToSeconds(remoteFile.getLastModified()));
        getLblFileName().setText(remoteFile.getName());
        getLblPermissionsCount().setText(String.valueOf(remoteFile.getKeysCount()));
        getLblVersionsCount().setText(String.valueOf(remoteFile.getVersionsCount()));
        getLblLastVersion().setText(remoteFile.getLastVersion().getUserVersion());
        getLblLastVersionCreateDate().setText(DateUtils.formatToSeconds(remoteFile.getLastVersion().getCreated()));
        // Human-readable caption followed by the raw byte count; a 2048-byte version shows the
        // caption, then " (2048 B)".
        getLblLastVersionFileSize().setText(RemoteStorageUtils.getFileSizeCaption(remoteFile.getLastVersion().getSize()) +" ("+remoteFile.getLastVersion().getSize()+" B)");
        
        // Called last so the base sets the description and queues the scroll reset after these
        // labels.
        super.copyOnUI();
    }
    
    @Override
    protected String getTitle() {
        return remoteFile.getTitle();
    }

    private JLabel getLblFileName() {
        if (lblFileName == null) {
            lblFileName = new CommonLabel();
        }
        return lblFileName;
    }
    
    private JLabel getLblCreated() {
        if (lblCreated == null) {
            lblCreated = new CommonLabel();
        }
        return lblCreated;
    }
    
    private JLabel getLblPermissionsCount() {
        if (lblPermissionsCount == null) {
            lblPermissionsCount = new CommonLabel();
        }
        return lblPermissionsCount;
    }
    
    private JLabel getLblLastVersion() {
        if (lblLastVersion == null) {
            lblLastVersion = new CommonLabel();
        }
        return lblLastVersion;
    }

    @Override
    protected String getDescription() {
        return remoteFile.getDescription();
    }
    
    private JLabel getLblLastVersionCreateDate() {
        if (lblLastVersionCreateDate == null) {
            lblLastVersionCreateDate = new CommonLabel();
        }
        return lblLastVersionCreateDate;
    }
    
    private JLabel getLblLastVersionFileSize() {
        if (lblLastVersionFileSize == null) {
            lblLastVersionFileSize = new CommonLabel();
        }
        return lblLastVersionFileSize;
    }

    
}
