/*
 * Persists chart themes in the Java Preferences tree and reads them back. Each theme becomes a
 * child node named after the theme, with colors, fonts and strokes written under sub-nodes
 * obtained from MainPreferenceNodes. save writes under the global themes node and flushes, while
 * saveTheme writes under a "Themes" child of a caller-given node and leaves flushing to the
 * caller. loadThemes walks the children of either root, rebuilding a ChartTheme for each and
 * dropping any that fail. Colors are stored as eight-digit ARGB hex, fonts as name and size, and
 * strokes as width and serialized dash array.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.chart.IChartTheme.ColoredElement;
import com.dalralix.api.chart.IChartTheme.StrokeElement;
import com.dalralix.api.chart.IChartTheme.TextElement;
import com.dalralix.charts.persistence.ChartTheme;
import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for persisting theme data.
 */
class ThemePreferences {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThemePreferences.class);

    void removeAllThemes() {
        try {
            // Deleting the whole themes node also discards the "Selected" key that
            // restoreSelectedTheme reads; a backing-store failure is only logged.
            MainPreferenceNodes.getThemesNode().removeNode();
        } catch (BackingStoreException ex) {
            LOGGER.warn("Unable to remove themes node : " + ex.getMessage(), ex);
        }
    }

    void save(IChartTheme theme) {
        Preferences themesNode = MainPreferenceNodes.getThemesNode();
        Preferences themeNode = createThemeNode(theme, themesNode);
        // Only this path flushes; saveTheme writes the same layout without flushing.
        PreferenceUtils.flush(themeNode);
    }

    void saveTheme(IChartTheme theme, Preferences parentNode) {
        // The child name "Themes" must match the one loadThemes reads when it is given a non-null
        // parent.
        Preferences themesRootNode = parentNode.node("Themes");
        createThemeNode(theme, themesRootNode);
    }

    private Preferences createThemeNode(IChartTheme theme, Preferences themesRootNode) {
        Preferences themeNode = themesRootNode.node(theme.getName());
        // store colors
        Preferences colorsNode = MainPreferenceNodes.getThemeColorsNode(themeNode);
        for (ColoredElement chartElement : ColoredElement.values()) {
            Color color = theme.getColor(chartElement);
            // A null color for any element other than DEFAULT is simply not written, so loading
            // leaves that element untouched.
            if (color == null) {
                if (chartElement == ColoredElement.DEFAULT) {
                    try {
                        // Without a DEFAULT color the theme is not stored: its node is removed and
                        // nothing further is written. A removal failure is ignored.
                        themeNode.removeNode();
                    } catch (BackingStoreException ignore) {}
                    return themeNode;
                }
            } else {
                // getRGB carries alpha in the top byte, and toHexString drops leading zeros. For
                // example, fully transparent blue 0x000000FF gives "ff". With length 2, the loop
                // runs for i = 1 to 5 and appends five zeros after the initial one, producing
                // "000000ff", so every stored value is eight digits.
                String hexCode = Integer.toHexString(color.getRGB());
                if (hexCode.length() < 8) {
                    StringBuilder fullHexCode = new StringBuilder("0");
                    for (int i = 1; i < 8 - hexCode.length(); i++) {
                        fullHexCode.append("0");
                    }
                    hexCode = fullHexCode.append(hexCode).toString();
                }
                colorsNode.put(chartElement.name(), hexCode);
            }
        }
        // store fonts
        Preferences fontsNode = MainPreferenceNodes.getThemeFontsNode(themeNode);
        for (TextElement textElement : TextElement.values()) {
            Preferences fontNode = fontsNode.node(textElement.name());
            // The cast requires the theme to be a ChartTheme. Only the STANDARD zoom font is
            // saved, and its size is stored as an integer point size.
            Font font = ((ChartTheme) theme).getFont(textElement, IAppearanceThemeManager.ZoomMode.STANDARD);
            fontNode.put("FontName", font.getFontName());
            fontNode.putInt("FontSize", font.getSize());
        }
        // store strokes
        Preferences strokesNode = MainPreferenceNodes.getThemeStrokesNode(themeNode);
        for (StrokeElement strokeElement : StrokeElement.values()) {
            Preferences strokeNode = strokesNode.node(strokeElement.name());
            strokeNode.putFloat("StrokeWidth", theme.getStroke(strokeElement).getLineWidth());
            // The dash array goes through object2Bytes because Preferences stores no float arrays;
            // loadTheme reverses this with bytesToObject.
            strokeNode.putByteArray("StrokeDash", PreferenceUtils.object2Bytes(theme.getStroke(strokeElement).getDashArray()));
        }
        return themeNode;
    }

    static String restoreSelectedTheme() {
        // Returns null when no selection has been stored.
        return MainPreferenceNodes.getThemesNode().get("Selected", null);
    }

    /**
     * Load theme names and return List of IChartTheme objects.
     * 
     * @param parentNode parent preferences node
     * @return List of themes
     */
    List<IChartTheme> loadThemes(Preferences parentNode) {
        List<IChartTheme> themes = new ArrayList<IChartTheme>();
        // A null parent selects the global themes node, the same root that save writes to.
        Preferences themesNode = (parentNode == null) ? MainPreferenceNodes.getThemesNode() : parentNode.node("Themes");
        try {
            // Themes whose loading fails come back null and are skipped. An exception while
            // listing children ends the loop, and the themes collected so far are still returned.
            for (String themeName : themesNode.childrenNames()) {
                IChartTheme theme = loadTheme(themeName, themesNode);
                if (theme != null) {
                    themes.add(theme);
                }
            }
        } catch (Exception ex) {
            LOGGER.warn("Unable to load themes : " + ex.getClass().getName() + " " + ex.getMessage(), ex);
        }
        return themes;
    }

    /**
     * Create theme with given name and load properties from appropriate preferences
     * node.
     * 
     * @param themeName - name of the theme
     * @return newly created theme or null if unable to load
     */
    private IChartTheme loadTheme(String themeName, Preferences themesRootNode) {
        try {
            ChartTheme theme = new ChartTheme(themeName);
            Preferences themeNode = themesRootNode.node(themeName);

            // restore colors
            Preferences colorsNode = MainPreferenceNodes.getThemeColorsNode(themeNode);
            for (String chartElement : colorsNode.keys()) {
                String colorStr = colorsNode.get(chartElement, "000000");
                Color color;
                // Values longer than six digits are ARGB. Long.parseLong is needed because values
                // such as "80ff0000" exceed int range; the cast keeps the low 32 bits, giving
                // 0x80FF0000, a half-transparent red. Six-digit values decode as opaque RGB.
                if (colorStr.length() > 6) {
                    // value includes alpha
                    color = new Color((int) Long.parseLong(colorStr, 16), true);
                } else {
                    color = Color.decode("0x" + colorStr);
                }
                try {
                    // A stored key that names no ColoredElement is skipped, so the other colors
                    // still load.
                    theme.setColor(ColoredElement.valueOf(chartElement), color);
                } catch (IllegalArgumentException ex) {
                    // unknown element name - ignore it
                }
            }

            // restore fonts
            Preferences fontsNode = MainPreferenceNodes.getThemeFontsNode(themeNode);
            // Child nodes show the name/size layout written by createThemeNode. Without them, the
            // fonts node is read in the older layout, where each key holds a serialized Font.
            if (fontsNode.childrenNames().length > 0) {
                // new node format
                for (TextElement textElement : TextElement.values()) {
                    try {
                        Preferences fontNode = fontsNode.node(textElement.name());
                        String fontName = fontNode.get("FontName", null);
                        int fontSize = fontNode.getInt("FontSize", 0);
                        // A missing name or a non-positive size leaves that element's font unset
                        // instead of failing the theme.
                        if (fontName != null && fontSize > 0) {
                            theme.setFont(
                                textElement,
                                UICoreServiceProvider.getAppearanceThemeManager().getCachedFont(
                                    fontName,
                                    Font.PLAIN,
                                    fontSize),
                                IAppearanceThemeManager.ZoomMode.STANDARD);
                        }
                    } catch (Exception ex) {
                        LOGGER.warn("Unable to load font for " + textElement + "@" + themeName + " : " + ex.getMessage(), ex);
                    }
                }
            } else {
                // old node format
                for (String textElement : fontsNode.keys()) {
                    try {
                        // An unknown element name or an unreadable byte array logs a warning and
                        // skips only this font.
                        theme.setFont(TextElement.valueOf(textElement),
                                (Font) PreferenceUtils.bytesToObject(fontsNode.getByteArray(textElement, null)));
                    } catch (Exception ex) {
                        LOGGER.warn("Unable to load font for " + textElement + "@" + themeName + " : " + ex.getMessage(), ex);
                    }
                }
            }

            // restore strokes
            Preferences strokesNode = MainPreferenceNodes.getThemeStrokesNode(themeNode);
            for (StrokeElement strokeElement : StrokeElement.values()) {
                try {
                    Preferences strokeNode = strokesNode.node(strokeElement.name());
                    // Missing width or dash values fall back to BASIC_STROKE. End cap, line join,
                    // miter limit and dash phase are never saved, so they always come from
                    // BASIC_STROKE.
                    float strokeWidth = strokeNode.getFloat("StrokeWidth", StrokeElement.BASIC_STROKE.getLineWidth());
                    float[] dash = (float[]) PreferenceUtils.bytesToObject(strokeNode.getByteArray("StrokeDash",
                            PreferenceUtils.object2Bytes(StrokeElement.BASIC_STROKE.getDashArray())));
                    theme.setStroke(strokeElement, new BasicStroke(strokeWidth, StrokeElement.BASIC_STROKE.getEndCap(),
                            StrokeElement.BASIC_STROKE.getLineJoin(), StrokeElement.BASIC_STROKE.getMiterLimit(),
                            dash, StrokeElement.BASIC_STROKE.getDashPhase()));
                } catch (Exception ex) {
                    LOGGER.warn("Unable to load stroke for " + strokeElement + "@" + themeName + " : " + ex.getMessage(), ex);
                }
            }
            return theme;
        } catch (Exception ex) {
            // Any failure not caught per element discards the whole theme, and null is returned.
            LOGGER.warn("Unable to load theme [" + themeName + "] : " + ex.getMessage(), ex);
        }
        return null;
    }


}
