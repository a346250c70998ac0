/*
 * Draws each cell through one shared JTextField so that the part of the text matching the
 * quick-filter pattern can be highlighted. The parent renderer's component is used only for its
 * foreground and background colours, which are copied onto the text field. The text comes from
 * getRenderedText, which subclasses can override. The pattern is set by
 * AbstractRemoteStorageTable.setQuickFilter.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.ui.components.table.AbstractTableCellRenderer;
import com.dalralix.ui.components.textfield.CommonTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteStorageTableCellRenderer extends AbstractTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteStorageTableCellRenderer.class);

    /**
     * A fixed light colour that marks the matched text.
     */
    protected DefaultHighlighter.DefaultHighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(198, 198, 250));

    private String pattern;

    private JTextField textField = createTextField();

    /**
     * This relies on field order: textField is declared above, so it already exists when its font
     * is read. Subclasses restore this font on each render.
     */
    protected Font initialTextFieldFont = textField.getFont();

    private JTextField createTextField() {
        JTextField txtRendererComponent = new CommonTextField();
        txtRendererComponent.setBorder(BorderFactory.createEmptyBorder());
        DefaultHighlighter highlighter = new DefaultHighlighter();
        txtRendererComponent.setHighlighter(highlighter);
        // This border replaces the empty one set earlier and adds 3 pixels of padding on the left
        // and right.
        txtRendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
        txtRendererComponent.setCaretPosition(0);
        return txtRendererComponent;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The parent is called only for the colours it chooses for the selection and focus state;
        // its component is not returned.
        Component superComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        JTextField comp = textField;
        String text = getRenderedText(value);
        comp.setText(text);

        // Highlights from the previously drawn cell are removed, because the same field draws
        // every cell.
        comp.getHighlighter().removeAllHighlights();
        try {
            // A null or empty text or pattern leaves the cell unhighlighted.
            if (text == null || getPattern() == null || text.isEmpty() || getPattern().isEmpty()) {
                //nothing to do
            } else if (text.toLowerCase().contains(getPattern().toLowerCase())) {
                // Matching ignores case and marks only the first occurrence. For example,
                // "MyStrategy" with the pattern "strat" gives start 2 and end 7, which highlights
                // "Strat".
                int start = text.toLowerCase().indexOf(getPattern().toLowerCase());
                int end = start + getPattern().length();
                comp.getHighlighter().addHighlight(start, end, highlightPainter);
            }
        } catch (BadLocationException e) {
            // A bad highlight range is logged, and the cell is still drawn without the highlight.
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        comp.setForeground(superComponent.getForeground());
        comp.setBackground(superComponent.getBackground());
        return comp;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }


    public String getRenderedText(Object value) {
        String text = "";
        // String.valueOf turns a null value into "null", so the default text is never null. The
        // null check in the render method matters only for overrides.
        text = String.valueOf(value);
        return text;
    }

}
