/*
 * Stand-in for the platform's source editor: a plain text area (no syntax colouring, no compile
 * button) over the source that EditorFileHandler reads, with its status bar below.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.impl;

import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.EditorRegistry;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class EditorImpl extends JPanel implements Editor {
    private final EditorFileHandler fileHandler = new EditorFileHandler();
    private final JTextArea textArea = new JTextArea();
    private final EditorStatusBar statusBar;

    public EditorImpl(EditorRegistry registry, EditorStatusBar statusBar, ActionListener buttonListener,
            ServiceSourceType serviceSourceType, String syntaxStyle) {
        super(new BorderLayout());
        this.statusBar = statusBar;
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        textArea.addCaretListener(e -> showPosition());
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);
    }

    @Override
    public void open(File file) {
        setText(fileHandler.readFromFile(file));
    }

    @Override
    public void open(byte[] fileData) {
        setText(new String(fileData, StandardCharsets.UTF_8).replaceAll("\r\n?", "\n"));
    }

    @Override
    public void focus() {
        textArea.requestFocusInWindow();
    }

    public String getText() {
        return textArea.getText();
    }

    private void setText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    private void showPosition() {
        try {
            int line = textArea.getLineOfOffset(textArea.getCaretPosition());
            statusBar.setText(" " + (line + 1) + " : " + (textArea.getCaretPosition() - textArea.getLineStartOffset(line) + 1));
        } catch (BadLocationException e) {
            statusBar.setText("");
        }
    }
}
