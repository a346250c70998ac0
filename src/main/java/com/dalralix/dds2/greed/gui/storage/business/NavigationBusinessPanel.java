/*
 * Builds the header strip of the remote storage explorer: a breadcrumb bar in the centre and, on
 * the right, a refresh/loading slot, a key field with its attach button, a filter field and an
 * advanced-view checkbox. Each child component is created lazily by its getter on first call, and
 * init() reaches them through those getters. Filter text, the advanced-view toggle, refresh clicks
 * and breadcrumb moves go to the NavigationListener. A submitted key goes to the
 * RemoteFilesExplorerModel, which must be set through setRemoteFilesExplorerModel before the
 * attach button fires. When rootNode.isVisualJForexRootNode() is true, the key field, attach
 * button and checkbox are hidden.
 */
package com.dalralix.dds2.greed.gui.storage.business;

import com.dalralix.charts.data.datacache.remotestorage.data.CommunityUser;
import com.dalralix.dds2.greed.gui.storage.RemoteFilesExplorerModel;
import com.dalralix.dds2.greed.gui.storage.breadscrumb.RemoteFolderBreadscrumbModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileRootTreeNode;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ComponentFactory;
import com.dalralix.dds2.greed.gui.storage.utils.IconBorder;
import com.dalralix.ui.components.breadscrumb.BreadcrumbBar;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.components.JLocalizableButton;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.ui.laf.ResizableIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NavigationBusinessPanel extends CommonPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getModel from rootNode; it is the model the breadcrumb bar is built on.
     */
    private RemoteFolderBreadscrumbModel model;

    private CommonTextField txtKey;

    private CommonTextField txtSearch;

    private JLocalizableButton btnSubmitKey;

    private JLocalizableCheckBox checkAdvancedView;

    /**
     * Holds two cards under loadingCardLayout: the refresh button under RESET and the spinner
     * label under LOADING, switched by showReset and showLoading.
     */
    private JComponent loadingPanel;

    private CardLayout loadingCardLayout;

    private static final String RESET = "reset";

    private static final String LOADING = "loading";

    private AbstractCommonButton btnReset;

    private JLabel lblLoadingPorgress;

    private BreadcrumbBar<RemoteFileTreeNode> breadcrumbBar;

    private final RemoteFileRootTreeNode rootNode;

    private final NavigationListener navigationListener;

    private RemoteFilesExplorerModel remoteFilesExplorerModel;

    /**
     * With EXTENDED_KEY_LENGTH, these are the only trimmed key lengths that enable the attach
     * button; any other length, empty included, leaves it disabled.
     */
    private final static int KEY_LENGTH = 32;

    private final static int EXTENDED_KEY_LENGTH = 64;

    public NavigationBusinessPanel(RemoteFileRootTreeNode rootNode, NavigationListener navigationListener) {
        super();
        this.navigationListener = navigationListener;
        this.rootNode = rootNode;
        // Both final fields are assigned before init(), because init() reads rootNode directly and
        // the listeners it installs call navigationListener.
        init();
    }

    private void init() {

        LayoutManager layout = new BorderLayout();
        setLayout(layout);

        setOpaque(false);

        // Right-aligned flow with 5 px horizontal and 2 px vertical gaps; the controls appear left
        // to right in the order they are added below.
        JComponent rightPanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 5, 2));
        rightPanel.add(getLoadingPanel());
        rightPanel.add(getTxtKey());
        rightPanel.add(getBtnSubmitKey());
        rightPanel.add(getTxtSearch());
        rightPanel.add(getCheckAdvancedView());

        JComponent navigationPanel = new TransparentPanel(new BorderLayout());
        navigationPanel.add(Box.createVerticalStrut(3), BorderLayout.NORTH);
        navigationPanel.add(getBreadcrumbBar(), BorderLayout.CENTER);
        navigationPanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

        add(navigationPanel, BorderLayout.CENTER);
        add(rightPanel, BorderLayout.EAST);
        // The controls are added first and hidden afterwards, so they stay in the panel but
        // FlowLayout gives them no space while invisible.
        if (rootNode.isVisualJForexRootNode()) {
            loadVJFlayout();
        }

    }

    private void loadVJFlayout() {
        getCheckAdvancedView().setVisible(false);
        getBtnSubmitKey().setVisible(false);
        getTxtKey().setVisible(false);
    }

    public JTextField getTxtKey() {
        if (txtKey == null) {
            txtKey = new CommonTextField();

            Dimension dim = new Dimension(230, 22);
            txtKey.setAllSizes(new Dimension(dim));

            // Enter goes through the button's doClick rather than calling submitKey directly, so
            // the enabled state set by updateSubmitButton also gates keyboard submission.
            txtKey.addKeyListener(new KeyAdapter() {

                @Override
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        getBtnSubmitKey().doClick();
                    }
                }
            });

            // All three document events recompute the button state, so typing, deleting and
            // pasting each re-check the key length.
            txtKey.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateSubmitButton();
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateSubmitButton();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateSubmitButton();
                }
            });

            // The field's existing border stays on the outside and the key icon border is nested
            // inside it.
            Border border = new CompoundBorder(txtKey.getBorder(), new IconBorder(new ResizableIcon(
                    "jstore/key.png")));
            txtKey.setBorder(border);

        }
        return txtKey;
    }

    private void updateSubmitButton() {
        // Example: a 32-character key pasted with a trailing space trims to 32 and enables the
        // button; 31 or 33 characters disable it.
        int keyLength = getTxtKey().getText().trim().length();
        getBtnSubmitKey().setEnabled(keyLength == KEY_LENGTH || keyLength == EXTENDED_KEY_LENGTH);
    }

    private JLocalizableButton getBtnSubmitKey() {
        if (btnSubmitKey == null) {
            btnSubmitKey = new CommonButton("button.attach");
            btnSubmitKey.setToolTipKey("button.attach");
            // Starts disabled because the key field starts empty, and the document listener only
            // runs once the text changes.
            btnSubmitKey.setEnabled(false);

            btnSubmitKey.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    submitKey();
                }
            });
        }
        return btnSubmitKey;
    }

    private void submitKey() {
        String key = getTxtKey().getText();
        // Trimmed so the model receives exactly the text whose length updateSubmitButton checked.
        key = (key == null) ? key : key.trim();
        remoteFilesExplorerModel.submitKey(key);
    }

    private JLocalizableCheckBox getCheckAdvancedView() {
        if (checkAdvancedView == null) {
            checkAdvancedView = new JLocalizableCheckBox("button.advanced");
            checkAdvancedView.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the selection after the click has toggled it, so the listener receives
                    // the new state.
                    navigationListener.setAdvancedViewVisible(checkAdvancedView.isSelected());
                }
            });

        }
        return checkAdvancedView;
    }

    private JLocalizableButton getBtnReset() {
        if (btnReset == null) {
            // This button is only placed as the RESET card of the loading panel.
            btnReset = ComponentFactory.createSmallButton("button.refresh",
                    "jstore/refresh.png",
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            navigationListener.refresh();
                        }
                    });
        }
        return btnReset;
    }

    public JTextField getTxtSearch() {
        if (txtSearch == null) {
            txtSearch = new CommonTextField();
            Dimension dim = new Dimension(150, 22);
            txtSearch.setAllSizes(dim);

            txtSearch.addKeyListener(new KeyAdapter() {

                // keyReleased runs after the typed character is already in the document, so the
                // filter gets the current text; any released key, arrows included, re-applies the
                // filter.
                @Override
                public void keyReleased(KeyEvent e) {
                    navigationListener.applyFilter(txtSearch.getText());
                }

            });

            Border border = new CompoundBorder(txtSearch.getBorder(), new IconBorder(new ResizableIcon(
                    "filter.png")));
            txtSearch.setBorder(border);
        }
        return txtSearch;
    }

    private RemoteFolderBreadscrumbModel getModel() {
        if (model == null) {
            model = new RemoteFolderBreadscrumbModel(rootNode);
        }
        return model;
    }

    private BreadcrumbBar<RemoteFileTreeNode> getBreadcrumbBar() {
        if (breadcrumbBar == null) {
            // Built on the lazily created breadcrumb model rooted at rootNode.
            breadcrumbBar = new BreadcrumbBar<RemoteFileTreeNode>(getModel());

            breadcrumbBar.addPropertyChangeListener("breadscrumbbar.location", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The event carries no node, only the NAVIGATOR source; the new location is
                    // read through getSelectedNode.
                    navigationListener.selectionChanged(BusinessComponent.NAVIGATOR);
                }
            });
            // Only the height matters in practice: the bar sits in a BorderLayout centre, which
            // stretches it to the remaining width.
            breadcrumbBar.setPreferredSize(new Dimension(100, 21));

        }
        return breadcrumbBar;
    }

    public RemoteFileTreeNode getSelectedNode() {
        return getBreadcrumbBar().getShownLocation();
    }

    public void show(RemoteFileTreeNode selectedNode) {
        getBreadcrumbBar().setShownLocation(selectedNode);
    }

    private JLabel getLblLoadingPorgress() {
        if (lblLoadingPorgress == null) {
            lblLoadingPorgress = new JLabel(UIManager.getIcon("CustomIcons.loading"));

        }
        return lblLoadingPorgress;
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        // The spinner icon is read from UIManager again because a theme change can replace the
        // value under that key.
        getLblLoadingPorgress().setIcon(UIManager.getIcon("CustomIcons.loading"));
    }

    private JComponent getLoadingPanel() {
        if (loadingPanel == null) {
            // loadingPanel is assigned before showReset runs, because showReset calls
            // getLoadingPanel again; with the field still null, that call would start building a
            // second panel.
            loadingPanel = new TransparentPanel(getLoadingCardLayout());
            loadingPanel.add(RESET, getBtnReset());
            loadingPanel.add(LOADING, getLblLoadingPorgress());
            showReset();
        }
        return loadingPanel;
    }

    private CardLayout getLoadingCardLayout() {
        if (loadingCardLayout == null) {
            loadingCardLayout = new CardLayout(0, 0);
        }
        return loadingCardLayout;
    }

    public void showReset() {
        getLoadingCardLayout().show(getLoadingPanel(), RESET);
        // Repainted explicitly so the switched card shows without waiting for another layout pass.
        getLoadingPanel().repaint();
    }

    public void showLoading() {
        getLoadingCardLayout().show(getLoadingPanel(), LOADING);
        getLoadingPanel().repaint();
    }

    public RemoteFilesExplorerModel getRemoteFilesExplorerModel() {
        return remoteFilesExplorerModel;
    }

    public void setRemoteFilesExplorerModel(RemoteFilesExplorerModel remoteFilesExplorerModel) {
        this.remoteFilesExplorerModel = remoteFilesExplorerModel;
    }

    public void showCommunityUserInfo(CommunityUser communityUser) {
        // A null user or a null name leaves the root caption unchanged.
        if (communityUser != null && communityUser.getName() != null) {
            getBreadcrumbBar().getBtnRootCaption().setText(communityUser.getName());
        }

    }

}
