/*
 * Shows one column title in a left-aligned label placed on the west side of this panel, with font
 * size and margins scaled by the current zoom ratio and colors read from UIManager.
 * updateHeaderWithNewTitle creates the label once, reuses it on later calls, and applies
 * alignment, margin, colors, text and font before adding it. applyNewTheme refreshes only the
 * colors, and applyZoomMode refreshes only the font and margins, so the label stays in step when
 * the theme or zoom changes.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * <p>Panel showing a column title.</p>
 *
 */
class ColumnHeader extends CommonPanel {

    private static final String DEFAULT_FONT_NAME = "Serif";
    private static final int DEFAULT_FONT_STYLE = Font.PLAIN;
    private static final int DEFAULT_FONT_SIZE = 18;
    private static final int DEFAULT_MARGIN_FROM_TOP = 5;
    private static final int DEFAULT_MARGIN_FROM_LEFT = 30;
    private static final int DEFAULT_MARGIN_FROM_BOTTOM = 5;
    private static final int DEFAULT_MARGIN_FROM_RIGHT = 0;
    private CommonLabel titleLabel;

    /**
     * Each call resets the layout and reapplies every setting, so it can be called again with a
     * new title without building a new label.
     */
    void updateHeaderWithNewTitle(String updatedTitle) {
        setLayout(new BorderLayout());
        if (titleLabel == null) {
            titleLabel = new CommonLabel();
        }

        setHorizontalLabelSettings();
        setMargin();
        setColors();
        titleLabel.setText(updatedTitle);
        decorateText();
        add(titleLabel, BorderLayout.WEST);
    }

    private void setHorizontalLabelSettings() {
        // Opaque so that the background color set in setColors is actually painted behind the
        // text.
        titleLabel.setOpaque(true);
        titleLabel.setHorizontalAlignment(SwingConstants.LEFT);
    }

    private void setMargin() {
        final IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
        final float zoomRatio = themeManager.getCurrentZoomMode().getRatio();

        // Casting truncates toward zero: at a zoom ratio of 1.5, top and bottom become 7, left
        // becomes 45 and right stays 0.
        int top = (int)(DEFAULT_MARGIN_FROM_TOP * zoomRatio);
        int left = (int)(DEFAULT_MARGIN_FROM_LEFT * zoomRatio);
        int bottom = (int)(DEFAULT_MARGIN_FROM_BOTTOM * zoomRatio);
        int right = (int)(DEFAULT_MARGIN_FROM_RIGHT * zoomRatio);

        titleLabel.setBorder(new EmptyBorder(top, left, bottom, right));
    }

    private void setColors() {
        titleLabel.setBackground(UIManager.getColor("CommonPanel.background"));
        titleLabel.setForeground(UIManager.getColor("CommonLabel.defaultForeground"));
    }

    CommonPanel getPanel() {
        return this;
    }

    private void decorateText() {
        final IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
        final float zoomRatio = themeManager.getCurrentZoomMode().getRatio();
        // Same truncation as the margins: a ratio of 1.25 gives (int)(18 * 1.25) = 22.
        final int fontSize = (int) (DEFAULT_FONT_SIZE * zoomRatio);
        titleLabel.setFont(new Font(DEFAULT_FONT_NAME, DEFAULT_FONT_STYLE, fontSize));
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        // Colors are re-read after the superclass handles the theme, so they pick up the new
        // theme's UIManager values.
        setColors();
    }

    @Override
    public void applyZoomMode() {
        // Font and margins are recomputed from the new ratio before the superclass applies the
        // zoom mode.
        decorateText();
        setMargin();
        super.applyZoomMode();
    }
}
