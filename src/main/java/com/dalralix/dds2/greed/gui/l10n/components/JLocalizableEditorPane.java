package com.dalralix.dds2.greed.gui.l10n.components;

import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * EditorPane, field content of which is localized and automatically
 * refreshed on locale change. Locale-dependent contend may contain
 * arguments to be substituted into string message.
 */
public class JLocalizableEditorPane extends JEditorPane implements ILocalizable {
    private static final long serialVersionUID = 1L;
    String textKey;
    Object[] params;
    Object[] paramKeys;
    Color backgroundColor;

    /**
     * Create editor pane with key-based content.
     *
     * @param key                   key that will be used to extract content
     *                              for current locale.
     * @param backgroundColor       background color of the body.
     */
    public JLocalizableEditorPane(String key, Color backgroundColor) {
        // The HTML content type is required because build casts the document to HTMLDocument to
        // add a style rule.
        super(new HTMLEditorKit().getContentType(), "");
        this.textKey = key;
        this.backgroundColor = backgroundColor;
        build();
        setText(key);
        LocalizationManager.addLocalizable(this);
    }

    /**
     * Create editor pane with key-based content.
     *
     * @param key                   key that will be used to extract content
     *                              for current locale.
     * @param params                array of arguments to substitute into
     *                              message. Each chosen message will be matched with
     *                              this array by {@link java.text.MessageFormat}
     *                              by convention - argument n goes into
     *                              message at place of {n}
     */
    public JLocalizableEditorPane(String key, Object... params) {
        super(new HTMLEditorKit().getContentType(), "");
        this.textKey = key;
        this.params = params;
        build();
        setText(key);
        LocalizationManager.addLocalizable(this);
    }

    /**
     * Creates editor
     */
    public JLocalizableEditorPane() {
        super(new HTMLEditorKit().getContentType(), "");
        build();
        LocalizationManager.addLocalizable(this);
    }

    /**
     * Styles the body with the look-and-feel label font. If a background color was given, it is
     * applied to the body as well.
     */
    private void build() {
        Font font = UIManager.getFont( "Label.font" );
        StringBuffer rule = new StringBuffer( "body" );
    rule.append( " { " );
        rule.append( " font-family: " ).append( font.getFamily() ).append( "; " );
        rule.append( " font-size: " ).append( font.getSize() ).append( "; " );
        if (backgroundColor != null) {
            String rgb = Integer.toHexString( backgroundColor.getRGB() );
            // getRGB puts alpha in the top byte, and dropping the first two hex digits leaves
            // RRGGBB. For opaque red, "ffff0000" becomes "ff0000".
            rgb = rgb.substring( 2, rgb.length() );
            rule.append( " background-color: " ).append( rgb ).append( "; " );
        }
    rule.append( " } " );
        ((HTMLDocument)getDocument()).getStyleSheet().addRule( rule.toString() );

        setEditable(false);
        // Read-only, and non-opaque so the container's background shows behind the pane.
        setOpaque(false);
    }

    @Override
    public void setText(String key) {
        textKey = key;
        // paramKeys take precedence over params; with neither set, the plain text for the key is
        // used.
        if (paramKeys != null) {
            super.setText(LocalizationManager.getTextWithArgumentKeys(textKey, paramKeys));
        } else if (params != null) {
            super.setText(LocalizationManager.getTextWithArguments(textKey, params));
        } else {
            super.setText(LocalizationManager.getText(textKey));
        }
    }

    @Override
    public void localize() {
        // A pane created without a key keeps its content when the locale changes.
        if (textKey != null) {
            setText(textKey);
        }
    }
}
