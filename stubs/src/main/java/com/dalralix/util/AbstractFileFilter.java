/*
 * Stand-in for the platform's file filter base: one filter that both file choosers and
 * java.io listings take.
 */
package com.dalralix.util;

import java.io.FileFilter;

public abstract class AbstractFileFilter extends javax.swing.filechooser.FileFilter implements FileFilter {
}
