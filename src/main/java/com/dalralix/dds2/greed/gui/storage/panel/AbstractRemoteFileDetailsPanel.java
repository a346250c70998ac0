/*
 * Builds a scrollable, read-only details view for one remote storage item of type T. init puts a
 * scroll pane in the centre. Its content has a fixed-width left column with the icon, title and
 * type caption. Beside it sit a one-row grid of three empty GridBag panels and, below that, a
 * wrapped description area. Subclasses supply the icon, title, caption and description through the
 * abstract hooks, fill the three panels, and push values by overriding copyOnUI. Each
 * sub-component is built on its first getter call and cached, so a subclass gets the same panel
 * whenever it asks.
 */
package com.dalralix.dds2.greed.gui.storage.panel;

import com.dalralix.dds2.greed.gui.storage.utils.JPanelForScrollPane;
import com.dalralix.dds2.greed.gui.storage.utils.RemoteStorage2FieldsFormBuilder;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.components.textarea.CommonTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class AbstractRemoteFileDetailsPanel<T> extends CommonPanel {

    private static final long serialVersionUID = 1L;
    /**
     * The item being shown, set once by the constructor; subclass hooks and copyOnUI read it while
     * init runs.
     */
    protected final T remoteFile;
    
    /**
     * Null until getMainIconPanel builds it; the same lazy rule holds for every component field
     * below.
     */
    protected JComponent mainIconPanel;
    protected JComponent mainDetailesPanel;
    private JComponent leftDetailsPanel;
    private JComponent centerDetailsPanel;
    private JComponent rightDetailsPanel;
    private JComponent descriptionPanel;
    
    private CommonTextArea txtDescription;
    
    /**
     * copyOnUI reads this field directly rather than through its getter, so it must already exist,
     * as init ensures.
     */
    private JScrollPane mainScrollPanel;
    
    /**
     * Shared with subclass form builders: 5 px top, left and right, no bottom gap.
     */
    protected final Insets DETAILES_PANEL_INSETS = new Insets(5, 5, 0, 5);

    
    /**
     * Builds no UI, so subclasses call init after super returns; by then remoteFile is set for the
     * hooks init invokes.
     */
    public AbstractRemoteFileDetailsPanel(T remoteFile) {
        this.remoteFile = remoteFile;
    }
    
    /**
     * getMainScrollPanel pulls in every lazy getter and abstract hook; copyOnUI then dispatches to
     * the subclass override, which fills the values.
     */
    public void init() {
        setLayout(new BorderLayout());
        setLafPropertyBackground("CommonPanel.toolbar");
        
        add(getMainScrollPanel(), BorderLayout.CENTER);
        copyOnUI();
    }

    protected abstract JLabel createRemoteFileTypeDescriptionLabel();
    protected abstract String getTitle();
    protected abstract String getDescription();
    protected abstract Icon getRemoteFileIcon();
    
    /**
     * Subclass overrides set their own labels and then call this, so the description and scroll
     * reset always come last.
     */
    public void copyOnUI() {
       getTxtDescription().setText(getDescription());
       
       // The reset is queued with invokeLater, so it runs after the events already pending,
       // including any handling of the new text; the view then opens scrolled to the top.
       SwingUtilities.invokeLater(new Runnable() {
        
        @Override
        public void run() {
            mainScrollPanel.getVerticalScrollBar().setValue(0);
        }
       });
    }
    
    public T getRemoteFile() {
        return remoteFile;
    }
    
    /**
     * The icon, title and caption stack top to bottom in a sub-panel pinned NORTH, so extra height
     * stays below them.
     */
    protected JComponent getMainIconPanel() {
        if (mainIconPanel == null) {
            mainIconPanel = new TransparentPanel(new BorderLayout());
            JLabel lblIcon = new JLabel(getRemoteFileIcon());
            lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
            
            JLabel lblDescription = createRemoteFileTypeDescriptionLabel();
            Font f = lblDescription.getFont();
            lblDescription.setHorizontalAlignment(SwingConstants.CENTER);
            // Same font name and style, one point smaller: a 12-point default becomes 11.
            lblDescription.setFont(UICoreServiceProvider.getAppearanceThemeManager().getCachedFont(f.getName(), f.getStyle(), f.getSize()-1));
            
            JLabel lblTitle = new CommonLabel(getTitle());
            lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
            
            JComponent subPanel = new TransparentPanel(new BorderLayout());
            subPanel.add(lblIcon, BorderLayout.NORTH); 
            subPanel.add(lblTitle, BorderLayout.CENTER);
            subPanel.add(lblDescription, BorderLayout.SOUTH);
            mainIconPanel.add(subPanel, BorderLayout.NORTH);
            
            int insets = 10;
            // insets / 2 gives a 5 px top gap and 10 px on the left and right.
            mainIconPanel.setBorder(BorderFactory.createEmptyBorder(insets / 2, insets, 0, insets));
            // In the WEST slot BorderLayout honours the preferred width, so this column stays 180
            // px wide.
            mainIconPanel.setPreferredSize(new Dimension(180, 70));
        }
        return mainIconPanel;
    }

    protected JComponent getMainDetailesPanel() {
        if (mainDetailesPanel == null) {
            mainDetailesPanel = new TransparentPanel(new BorderLayout());
            
            // GridLayout(1, 3) gives three equal columns in left, centre, right order; a column a
            // subclass leaves empty still takes its third of the width.
            JComponent detailesPanel = new TransparentPanel(new GridLayout(1, 3));
            detailesPanel.add(getLeftDetailsPanel());
            detailesPanel.add(getCenterDetailsPanel());
            detailesPanel.add(getRightDetailsPanel());
            
            JComponent subPanel = new TransparentPanel(new BorderLayout());
            subPanel.add(detailesPanel  , BorderLayout.NORTH);
            subPanel.add(getDescriptionPanel(), BorderLayout.CENTER);
            
            // Added NORTH so the rows keep their natural height instead of stretching to fill the
            // view.
            mainDetailesPanel.add(subPanel  , BorderLayout.NORTH);
        }
        return mainDetailesPanel;
    }
    
    /**
     * Read-only, wraps at word boundaries, has no border and uses the panel's toolbar background,
     * so it reads as plain text.
     */
    protected JTextArea getTxtDescription() {
        if (txtDescription == null) {
            
            txtDescription = new CommonTextArea();
            txtDescription.setLafPropertyBackground("CommonPanel.toolbar");
            txtDescription.setEditable(false);
            txtDescription.setWrapStyleWord(true);
            txtDescription.setLineWrap(true);
            txtDescription.setBorder(BorderFactory.createEmptyBorder());
        }
        return txtDescription;
    }
    
    /**
     * One "label.description" row whose field is the shared text area.
     */
    protected JComponent getDescriptionPanel() {
        if (descriptionPanel == null) {
            descriptionPanel = new TransparentPanel(new GridBagLayout());
            
            RemoteStorage2FieldsFormBuilder builder = new RemoteStorage2FieldsFormBuilder(descriptionPanel, DETAILES_PANEL_INSETS);
            
            builder.addFirstLocalizableLabelWithColon("label.description");
            builder.addLastField(getTxtDescription());
        }
        
        return descriptionPanel;
    }
    
    /**
     * Left empty here; subclasses add rows to it with a RemoteStorage2FieldsFormBuilder.
     */
    protected JComponent getLeftDetailsPanel() {
        if (leftDetailsPanel == null) {
            leftDetailsPanel = new TransparentPanel(new GridBagLayout());
        }
        return leftDetailsPanel;
    }
    
    protected JComponent getRightDetailsPanel() {
        if (rightDetailsPanel == null) {
            rightDetailsPanel = new TransparentPanel(new GridBagLayout());
        }
        return rightDetailsPanel;
    }
    
    protected JScrollPane getMainScrollPanel() {
        if (mainScrollPanel == null) {
            JComponent subPanel = new JPanelForScrollPane(new BorderLayout());
            subPanel.setOpaque(false);
            // With no horizontal scrollbar the content must fit the width, which the wrapping
            // description allows; vertical scrolling appears only when needed.
            mainScrollPanel = new CommonScrollPane(subPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            mainScrollPanel.setOpaque(false);
            // The pane and its viewport are both transparent, so the panel's toolbar background
            // shows through.
            mainScrollPanel.getViewport().setOpaque(false);
            // Each arrow or wheel step scrolls 10 px.
            mainScrollPanel.getVerticalScrollBar().setUnitIncrement(10);
            mainScrollPanel.setBorder(BorderFactory.createEmptyBorder());
            
            JComponent detailesSubPanel = new TransparentPanel(new BorderLayout());
            // A 5 px strut drops the detail columns slightly below the top of the icon column.
            detailesSubPanel.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
            detailesSubPanel.add(getMainDetailesPanel(), BorderLayout.CENTER);
            
            subPanel.add(getMainIconPanel(), BorderLayout.WEST);
            subPanel.add(detailesSubPanel, BorderLayout.CENTER);
        }
        return mainScrollPanel;
    }
    
    /**
     * The middle grid column, filled by subclasses.
     */
    protected JComponent getCenterDetailsPanel() {
        if (centerDetailsPanel == null) {
            centerDetailsPanel = new TransparentPanel(new GridBagLayout());
        }
        return centerDetailsPanel;
    }

}
