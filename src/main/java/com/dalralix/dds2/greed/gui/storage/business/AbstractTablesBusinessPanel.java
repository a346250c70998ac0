/*
 * Manages one lazily built table and an optional toolbar of buttons above it; subclasses supply
 * the table, the buttons and the rule for enabling them. The subclass must call init once its own
 * fields are set. init adds the toolbar when requested, wraps the table in a scroll pane and sets
 * the first button state. Settled selection changes, and double clicks on a row, are reported to
 * the navigation listener together with this panel's business component. The explorer model is
 * kept here for the subclasses' button actions.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.dds2.greed.gui.storage.RemoteFilesExplorerModel;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTable;
import com.dalralix.dds2.greed.gui.storage.utils.ComponentFactory;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A table of the explorer with its row of buttons above it, as TreeBusinessPanel is for the tree:
 * the table's selection and double clicks go to the navigation listener under the panel's
 * business component, and each selection change sets which buttons are enabled.
 */
public abstract class AbstractTablesBusinessPanel<TABLE extends AbstractRemoteStorageTable<?, ?>> extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final NavigationListener navigationListener;
    private final BusinessComponent businessComponent;
    private final boolean showHeaderButtons;
    private CommonPanel buttonsPanel;
    private TABLE table;
    /**
     * Set through setRemoteFilesExplorerModel and read by the subclasses' button listeners; null
     * until then.
     */
    protected RemoteFilesExplorerModel<?, ?, ?> remoteFilesExplorerModel;

    protected AbstractTablesBusinessPanel(NavigationListener navigationListener, BusinessComponent businessComponent, boolean showHeaderButtons) {
        this.navigationListener = navigationListener;
        this.businessComponent = businessComponent;
        this.showHeaderButtons = showHeaderButtons;
    }

    /**
     * Lays the panel out; called by the subclass's constructor once its fields are set.
     */
    protected void init() {
        setLayout(new BorderLayout());
        if (showHeaderButtons) {
            add(getButtonsPanel(), BorderLayout.NORTH);
        }
        add(ComponentFactory.createScroll(getTable()), BorderLayout.CENTER);
        // createButton makes every button disabled, so this call sets the buttons for the table's
        // starting selection.
        updateButtons();
    }

    protected abstract TABLE createTable();

    protected abstract AbstractCommonButton[] getButtons();

    /**
     * Enables the buttons for the table's current selection.
     */
    protected abstract void updateButtons();

    /**
     * The table is built on the first call, and the listeners are attached only then, so the table
     * gets each listener once.
     */
    public TABLE getTable() {
        if (table == null) {
            table = createTable();
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Skips the intermediate events of a drag or extended selection and reacts
                    // only once the selection settles. The buttons are updated before the
                    // navigation listener is told.
                    if (!e.getValueIsAdjusting()) {
                        updateButtons();
                        navigationListener.selectionChanged(businessComponent);
                    }
                }
            });
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // rowAtPoint gives -1 for a point below the last row, so a double click on
                    // empty space is ignored.
                    if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) > -1) {
                        navigationListener.doubleClicked(businessComponent);
                    }
                }
            });
        }
        return table;
    }

    private JComponent getButtonsPanel() {
        if (buttonsPanel == null) {
            buttonsPanel = new CommonPanel(new FlowLayout(FlowLayout.LEFT));
            buttonsPanel.setLafPropertyBackground("CommonPanel.toolbar");
            // getButtons is called only here, on first build, so the toolbar keeps the button
            // instances from that call.
            for (AbstractCommonButton button : getButtons()) {
                buttonsPanel.add(button);
            }
        }
        return buttonsPanel;
    }

    protected AbstractCommonButton createButton(String textKey, String iconPath, ActionListener listener) {
        AbstractCommonButton button = ComponentFactory.createSmallButton(textKey, iconPath, listener);
        // Starts disabled, and stays so until updateButtons enables it for a suitable selection.
        button.setEnabled(false);
        return button;
    }

    public void setRemoteFilesExplorerModel(RemoteFilesExplorerModel<?, ?, ?> remoteFilesExplorerModel) {
        this.remoteFilesExplorerModel = remoteFilesExplorerModel;
    }
}
