/*
 * Stand-in for the platform toolkit's listener of table edits; the built tables edit no cells, so
 * it has no calls.
 */
package com.dalralix.ui.components.table;

public interface TableModificationListener {
}
