/*
 * Builds a sortable, single-selection table from an annotated model. The model's per-column
 * descriptors set each column's width, maximum width, resizability and sortability. Each
 * constructor stores its event flags before calling init. init configures the header, installs a
 * row sorter over the model and applies the descriptors. Unless header events are to be consumed,
 * it also attaches a header click listener that forwards clicks to the clicked column's own header
 * renderer.
 */
package com.dalralix.dds2.greed.gui.table;

import com.dalralix.ui.components.table.AnnotatedTableModel;
import com.dalralix.ui.components.table.ColumnDescriptor;
import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.components.table.CommonTableHeaderWithTopBorder;
import com.dalralix.ui.components.table.CommonTableRowSorter;
import com.dalralix.ui.components.table.renderers.TableHeaderSortCellRenderer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class Table<ColumnBean extends Enum<ColumnBean>, Info> extends CommonTable {
    /**
     * When true, init attaches no click listener to the header.
     */
    private boolean consumeHeaderEvent = false;
    private boolean cunsumeRendererEvent = false;

    public Table(AnnotatedTableModel<ColumnBean, Info> model) {
        super(model);
        init();
    }

    public Table(AnnotatedTableModel<ColumnBean, Info> model, boolean consumeHeaderEvent, boolean cunsumeRendererEvent) {
        super(model);
        this.consumeHeaderEvent = consumeHeaderEvent;
        this.cunsumeRendererEvent = cunsumeRendererEvent;
        // init runs only after the flags are assigned, because it reads consumeHeaderEvent to
        // decide whether to add the header listener.
        init();
    }


    public Table(AnnotatedTableModel<ColumnBean, Info> model, TableColumnModel cm) {
        super(model, cm);
        super.setAutoCreateColumnsFromModel(true);
        init();
    }

    public Table(AnnotatedTableModel<ColumnBean, Info> model, TableColumnModel cm, boolean consumeHeaderEvent, boolean cunsumeRendererEvent) {
        super(model, cm);
        super.setAutoCreateColumnsFromModel(true);
        this.consumeHeaderEvent = consumeHeaderEvent;
        this.cunsumeRendererEvent = cunsumeRendererEvent;
        init();
    }

    private void init() {
        // The cast holds because every constructor passes an AnnotatedTableModel to super.
        AnnotatedTableModel<ColumnBean, Info> model = (AnnotatedTableModel<ColumnBean, Info>) getModel();

        tableHeader.setReorderingAllowed(false);
        tableHeader.setDefaultRenderer(new TableHeaderSortCellRenderer(false, true, false, true));
        // Dragging a column border resizes only the neighbouring column, keeping the total width
        // fixed.
        setAutoResizeMode(AUTO_RESIZE_NEXT_COLUMN);

        CommonTableRowSorter<AnnotatedTableModel<ColumnBean, ?>> sorter = new CommonTableRowSorter<AnnotatedTableModel<ColumnBean, ?>>(model);
        setRowSorter(sorter);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The index i is used as a model column index: it looks up the descriptor and the sorter's
        // column, and is converted to a view index to find the TableColumn.
        for (int i = 0; i < getColumnCount(); i++) {
            ColumnDescriptor descriptor = model.getColumnDescriptor(i);

            final TableColumn column = getColumnModel().getColumn(convertColumnIndexToView(i));
            final int width = descriptor.width();

            // For a width of 80, the minimum, preferred and current widths all become 80, so the
            // column cannot shrink below it. A width of 0 or less leaves the Swing defaults.
            if (width > 0) {
                column.setMinWidth(width);
                column.setPreferredWidth(width);
                column.setWidth(width);
                column.sizeWidthToFit();
            }

            final int maxWidth = descriptor.maxWidth();

            // A maxWidth of 0 or less leaves the column's maximum unchanged.
            if (maxWidth > 0) {
                column.setMaxWidth(maxWidth);

            }
            column.setResizable(descriptor.resizable());
            sorter.setSortable(i, descriptor.sortable());
        }

        if (!consumeHeaderEvent) {
            getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    forwardEventToHeader(e);
                }
            });
        }
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new CommonTableHeaderWithTopBorder(getColumnModel());
    }

    /**
     * Returns false at this level; being protected, a subclass can override it.
     */
    protected boolean showPopup(Point p, int row, int col) {
        return false;
    }

    /**
     * Acts only when the clicked column has its own header renderer; the default renderer set in
     * init is not returned by getHeaderRenderer. The renderer's component is fetched for row -1
     * with no value, and the event is converted into that component's coordinates before being
     * dispatched to it.
     */
    private void forwardEventToHeader(MouseEvent e) {
        int column = columnAtPoint(e.getPoint());

        // Skips clicks that land outside every column, where columnAtPoint returns -1.
        if (column >= 0 && column < getColumnCount()) {
            TableColumn col = getColumnModel().getColumn(column);

            if (col != null && col.getHeaderRenderer() != null) {
                Component renderer = col.getHeaderRenderer().getTableCellRendererComponent(this, null, false, false, -1, column);

                MouseEvent event = SwingUtilities.convertMouseEvent(this, e, renderer);
                renderer.dispatchEvent(event);
            }
        }
    }


}
