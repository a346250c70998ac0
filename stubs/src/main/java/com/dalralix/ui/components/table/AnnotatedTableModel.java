/*
 * Stand-in for the platform toolkit's table model over a column enum: one column per enum
 * constant, described by its ColumnDescriptor, each cell's value from the enum's ValueGetter
 * method. Rows are added at the top, so adding a list reversed shows it in its own order.
 */
package com.dalralix.ui.components.table;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class AnnotatedTableModel<ColumnBean extends Enum<ColumnBean>, Info> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final ColumnBean[] columns;
    private final ColumnDescriptor[] descriptors;
    private final Method valueGetter;
    private final List<Info> rows = new ArrayList<>();

    public AnnotatedTableModel(Class<ColumnBean> columnBeanClass, Class<Info> infoClass, TableModificationListener modificationListener) {
        columns = columnBeanClass.getEnumConstants();
        descriptors = new ColumnDescriptor[columns.length];
        try {
            for (int i = 0; i < columns.length; i++) {
                descriptors[i] = columnBeanClass.getField(columns[i].name()).getAnnotation(ColumnDescriptor.class);
            }
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
        Method getter = null;
        for (Method method : columnBeanClass.getMethods()) {
            if (method.isAnnotationPresent(ColumnDescriptor.ValueGetter.class) && Modifier.isStatic(method.getModifiers())) {
                getter = method;
            }
        }
        if (getter == null) {
            throw new IllegalArgumentException("No value getter in " + columnBeanClass);
        }
        valueGetter = getter;
    }

    public ColumnDescriptor getColumnDescriptor(int columnIndex) {
        return descriptors[columnIndex];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return descriptors[columnIndex].title();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return descriptors[columnIndex].contentClass();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            return valueGetter.invoke(null, columns[columnIndex], rows.get(rowIndex));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Info get(int rowIndex) {
        return rows.get(rowIndex);
    }

    public int indexOf(Info item) {
        return rows.indexOf(item);
    }

    public void add(Info item) {
        rows.add(0, item);
        fireTableRowsInserted(0, 0);
    }

    public void addAll(Info[] items) {
        for (Info item : items) {
            rows.add(0, item);
        }
        fireTableDataChanged();
    }

    public void addAll(List<Info> items) {
        for (Info item : items) {
            rows.add(0, item);
        }
        fireTableDataChanged();
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }
}
