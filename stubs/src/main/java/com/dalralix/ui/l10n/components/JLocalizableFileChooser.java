/*
 * Stand-in for the platform toolkit's file chooser: plain JFileChooser open and save dialogs.
 * Saving over an existing file asks first.
 */
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class JLocalizableFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    public JLocalizableFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    /**
     * @return the chosen file, or null when the dialog is cancelled
     */
    public static File openFile(Component parent, String path, FileFilter filter) {
        JLocalizableFileChooser chooser = new JLocalizableFileChooser(path);
        chooser.setFileFilter(filter);
        return chooser.showOpenDialog(parent) == APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * @return the file to write, or null when the dialog is cancelled or replacing is refused
     */
    public static File saveFileWithReplacementConfirmation(Component parent, String path, File suggested, FileFilter filter) {
        JLocalizableFileChooser chooser = new JLocalizableFileChooser(path);
        chooser.setFileFilter(filter);
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), suggested.getName()));
        if (chooser.showSaveDialog(parent) != APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (file.exists() && CommonOptionPane.showConfirmationMessage(parent,
                LocalizationManager.getTextWithArguments("file.exists.replace", file.getName())) != 0) {
            return null;
        }
        return file;
    }
}
