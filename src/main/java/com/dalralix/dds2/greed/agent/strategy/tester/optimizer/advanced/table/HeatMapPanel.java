/*
 * Renders a grid of heat map cells as a Swing table inside a scroll pane, with the y values as a
 * row header and the x values as column titles. The constructor builds three table models, sizes
 * columns and rows for the current zoom ratio, applies theme fonts and colors, then colors every
 * cell by its profit relative to the largest absolute profit/loss in any cell's results. Cell
 * models are indexed [x][y]: the grid takes its row count from the y labels and its column names
 * from the x labels. Theme changes rerun the settings and recolor the cells, and zoom changes
 * resize and rerun the settings.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.components.table.CommonTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

class HeatMapPanel extends CommonPanel {

    /**
     * Where they are used, the minimum height and the column widths are scaled by the zoom ratio,
     * while the maximum height and the 16-pixel row threshold are compared unscaled.
     */
    private static final int ELEMENTS_TABLE_MIN_HEIGHT = 200;
    private static final int ELEMENTS_TABLE_MAX_HEIGHT = 9000;
    private static final int ELEMENTS_TABLE_MIN_WIDTH = 250;
    private static final int TABLE_COLUMN_MIN_WIDTH = 25;
    private static final int DEFAULT_ROW_MIN_HEIGHT = 16;

    private JTable elementsTable;
    private final CommonTable yCoordinate;
    private final CommonTable xCoordinate;

    /**
     * Minimum total grid height in pixels, 200 times the zoom ratio, so 250 at ratio 1.25;
     * adjustTableSize sets it before adjustRowHeight reads it.
     */
    private int totalRowHeightMin;

    /**
     * The same [x][y] array that the grid model reads, so the colors stored on these cells are the
     * ones the renderer paints.
     */
    private final transient HeatMapCellModel[][] cellModels;

    HeatMapPanel(
            HeatMapCellModel[][] cellModels,
            List<Object> xCoordinateValues,
            List<Object> yCoordinateValues
    ) {
        this.cellModels = cellModels;

        // Both label tables are created before buildElementsTable, which links their models into
        // the grid model.
        yCoordinate = new CommonTable(new RowHeaderTableDataModel(yCoordinateValues));
        xCoordinate = new CommonTable(new FooterTableDataModel(xCoordinateValues));

        this.elementsTable = buildElementsTable(cellModels);

        // Sizing must come before setHeatMapPanelSettings, because the row header copies the
        // grid's final row height there.
        adjustTableSize(elementsTable);

        setHeatMapPanelSettings();

        // Colors are stored on the cell models before the first paint.
        setAllCellColors();

        CommonScrollPane centerScrollPane = buildScrollPane(this.elementsTable, yCoordinate);
        add(centerScrollPane, BorderLayout.CENTER);

        revalidate();
        repaint();
    }

    /**
     * Shrinks the row header's preferred viewport width to zero and puts a fixed 30-pixel empty
     * border on the left.
     */
    public void disableRowHeader() {
        yCoordinate.getPreferredScrollableViewportSize().width = 0;
        remove(yCoordinate);
        setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
        revalidate();
        repaint();
    }

    private JTable buildElementsTable(HeatMapCellModel[][] heatMapCellModels) {
        setLayout(new GridLayout());

        ElementsTableModel elementsModel = new ElementsTableModel(heatMapCellModels);
        // The x and y models are linked before the JTable is built, because JTable creates its
        // columns from the model in its constructor and reads each header title through
        // getColumnName, which needs the x model.
        elementsModel.setxCoordinateTableModel(xCoordinate);
        elementsModel.setyCoordinateTableModel(yCoordinate);
        elementsTable = new JTable(elementsModel);
        // ElementsTableModel gives ColorTableCell as the class of every column, so this renderer
        // draws every cell even though the cell values are HeatMapCellModel objects.
        elementsTable.setDefaultRenderer(ColorTableCell.class, new ColorTableCellRenderer());
        return elementsTable;
    }

    private void adjustTableSize(JTable elementsTable) {
        float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        totalRowHeightMin = (int) (ELEMENTS_TABLE_MIN_HEIGHT * zoomRatio);

        adjustColumnWidth(elementsTable);
        adjustRowHeight(elementsTable);
    }

    /**
     * Each column is as wide as its widest rendered cell or the header's minimum width, with a
     * floor of 25 pixels; narrow grids share 250 pixels evenly instead.
     */
    private void adjustColumnWidth(JTable elementsTable) {
        float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();

        TableColumnModel columnModel = elementsTable.getColumnModel();

        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            int maxWidth = 0;
            for (int j = 0; j < elementsTable.getRowCount(); j++) {
                // Cells are rendered unselected to measure them, so the 5-pixel margins from
                // ColorTableCellRenderer count toward the width.
                TableCellRenderer renderer = elementsTable.getCellRenderer(j, i);
                Object value = elementsTable.getValueAt(j, i);
                Component component = renderer.getTableCellRendererComponent(elementsTable, value, false, false, j, i);
                JTableHeader tableHeader = elementsTable.getTableHeader();
                int width = component.getPreferredSize().width;
                int componentMaxWidth = Math.max(width, tableHeader.getColumnModel().getColumn(i).getMinWidth());
                maxWidth = Math.max(componentMaxWidth, maxWidth);

                // The floor is applied inside the row loop, so a column with no rows keeps a width
                // of 0 here.
                maxWidth = maxWidth > TABLE_COLUMN_MIN_WIDTH ? maxWidth : TABLE_COLUMN_MIN_WIDTH;
            }
            TableColumn column = columnModel.getColumn(i);

            // The test multiplies this column's own width by the column count. With 4 columns
            // whose widest cell is 40: 4×40=160<250, so each width is 250/4=62 (integer division
            // before zoom) times zoom. With 10 columns of 40, 400≥250, so the width is
            // (40+3)×zoom=43 at zoom 1.
            if (columnModel.getColumnCount() * maxWidth < ELEMENTS_TABLE_MIN_WIDTH) {
                column.setPreferredWidth((int) ((ELEMENTS_TABLE_MIN_WIDTH
                    / columnModel.getColumnCount()) * zoomRatio));
            } else {
                // Three pixels of slack are added before zooming, and the max width pins the
                // column to that size; it is set first, as the preferred width is held to it.
                int width = (int) ((maxWidth + 3) * zoomRatio);
                column.setMaxWidth(width);
                column.setPreferredWidth(width);
            }
        }
    }

    /**
     * The row height is read once, so all three tests use the starting height, and a later
     * setRowHeight replaces an earlier one.
     */
    private void adjustRowHeight(JTable elementsTable) {
        int rowCount = elementsTable.getRowCount();
        int rowHeight = elementsTable.getRowHeight();

        // Rows already taller than 16 pixels are stretched to fill the minimum height, but only
        // while each row's share of it is also above 16.
        if (rowHeight > DEFAULT_ROW_MIN_HEIGHT && (totalRowHeightMin / rowCount) > DEFAULT_ROW_MIN_HEIGHT) {
            elementsTable.setRowHeight((totalRowHeightMin / rowCount) + 1);
        }

        // Short grids are stretched, for example 5 rows of 16 give 80<200, so each row becomes
        // 200/5+1=41.
        if (rowHeight * rowCount < totalRowHeightMin) {
            elementsTable.setRowHeight((totalRowHeightMin / rowCount) + 1);
        }

        // Tall grids are capped, for example 1000 rows of 16 give 16000>9000, so each row becomes
        // 9000/1000=9.
        if (rowHeight * rowCount > ELEMENTS_TABLE_MAX_HEIGHT) {
            elementsTable.setRowHeight(ELEMENTS_TABLE_MAX_HEIGHT / rowCount);
        }
    }

    /**
     * Order matters: the header takes the y table's colors, and the y table copies the grid's row
     * height, so adjustTableSize must run before this.
     */
    private void setHeatMapPanelSettings() {
        setElementsTableSettings();
        setTableHeaderSettings();
        setYCoordinateSettings();
    }

    private void setElementsTableSettings() {
        elementsTable.setLayout(new GridLayout());
        elementsTable.setAutoCreateColumnsFromModel(true);
        elementsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        elementsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        elementsTable.setColumnSelectionAllowed(true);
        elementsTable.setRowSelectionAllowed(true);
        elementsTable.setOpaque(true);
        elementsTable.setVisible(true);
        elementsTable.setSelectionForeground(null);
        elementsTable.setFont(createFontByZoomRatio());
        elementsTable.setForeground(UIManager.getColor("CommonTable.foreground"));
        elementsTable.setGridColor(UIManager.getColor("CommonTable.gridColor"));
    }

    private Font createFontByZoomRatio() {
        Font font = UIManager.getFont("CommonLabel.font");
        float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        // For example, a 12-point label font at zoom ratio 1.5 becomes 18 points, keeping the text
        // in step with the zoomed row heights and column widths.
        float size = font.getSize() * zoomRatio;
        return font.deriveFont(font.getStyle(), size);
    }

    private void setYCoordinateSettings() {
        yCoordinate.getPreferredScrollableViewportSize().width = yCoordinate.getPreferredSize().width;
        yCoordinate.setColumnSelectionAllowed(false);
        yCoordinate.setRowSelectionAllowed(false);
        // Copying the grid's row height keeps each y label level with its row of cells.
        yCoordinate.setRowHeight(elementsTable.getRowHeight());
        yCoordinate.setFont(createFontByZoomRatio());
    }

    private void setTableHeaderSettings() {
        JTableHeader tableHeader = elementsTable.getTableHeader();
        tableHeader.setAutoscrolls(true);
        tableHeader.setReorderingAllowed(false);
        tableHeader.setResizingAllowed(false);
        // The column titles take the row header's colors so the x and y labels look the same.
        tableHeader.setBackground(yCoordinate.getBackground());
        tableHeader.setForeground(yCoordinate.getForeground());
        tableHeader.setOpaque(false);
        tableHeader.setFont(createFontByZoomRatio());
    }

    private CommonScrollPane buildScrollPane(JTable elementsTable, CommonTable yCoordinate) {
        // Placed in a scroll pane, the grid's own header becomes the column header showing the x
        // titles, and the y table as row header scrolls vertically with the grid.
        CommonScrollPane centerScrollPane = new CommonScrollPane(elementsTable);
        centerScrollPane.setRowHeaderView(yCoordinate);

        setScrollPaneSettings(centerScrollPane);

        return centerScrollPane;
    }

    private void setScrollPaneSettings(CommonScrollPane centerScrollPane) {
        centerScrollPane.setWheelScrollingEnabled(true);
        centerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The maximum size is fixed to the preferred size at this moment, after the table has been
        // sized.
        centerScrollPane.setMaximumSize(centerScrollPane.getPreferredSize());
        centerScrollPane.setOpaque(false);
    }

    private void setAllCellColors() {
        // The maximum is 0 when no cell has results or every profit/loss is zero, and setCellColor
        // then picks the empty-model color instead of dividing by it.
        double maxAbsoluteValue = calculateMaxAbsoluteValue();
        setAllCellColors(cellModels, maxAbsoluteValue);
    }

    private double calculateMaxAbsoluteValue() {
        double maxAbsoluteValue = 0.0;
        for (HeatMapCellModel[] cellModelArr : cellModels) {
            for (HeatMapCellModel cell : cellModelArr) {
                for (AdvancedOptimizationResult result : cell.getResults()) {
                    double absoluteProfitLossValue = Math.abs(result.profitLoss);
                    maxAbsoluteValue = Math.max(maxAbsoluteValue, absoluteProfitLossValue);
                }
            }
        }
        return maxAbsoluteValue;
    }

    private void setAllCellColors(HeatMapCellModel[][] heatMapCellModels, double maxAbsoluteValue) {
        for (HeatMapCellModel[] heatMapCellModel : heatMapCellModels) {
            for (HeatMapCellModel aHeatMapCellModel : heatMapCellModel) {
                setCellColor(aHeatMapCellModel, maxAbsoluteValue);
            }
        }
    }

    private void setCellColor(HeatMapCellModel heatMapCellModel, double maxAbsoluteValue) {
        // Skipped cells are tested first, so they keep the theme color even when other cells have
        // data.
        if (heatMapCellModel.isSkipped()) {
            heatMapCellModel.setColor(UIManager.getColor("CommonTabbedPane.tabOuterBorder2"));
        } else if (maxAbsoluteValue == 0.0) {
            heatMapCellModel.setColor(HeatMapColorInterpolator.getColorForEmptyModel());
        } else {
            Color strategyModelColor = generateModelColorByProfitability(heatMapCellModel, maxAbsoluteValue);
            heatMapCellModel.setColor(strategyModelColor);
        }
    }

    // Interpolates from the panel background towards green or red by the cell's share of the max profit
    private Color generateModelColorByProfitability(HeatMapCellModel heatMapCellModel, double maxProfitValue) {
        // For example, with a maximum of 200 and a cell maximum profit of −50, the cell gets the
        // red hover color at ratio 0.25. A profit of exactly 0 takes red, but at ratio 0.
        double absoluteMaxProfit = Math.abs(heatMapCellModel.getMaxProfit());
        Color color;
        if (heatMapCellModel.getMaxProfit() > 0.0) {
            color = UIManager.getColor("CommonButton.greenHoverBG");
        } else {
            color = UIManager.getColor("CommonButton.redHoverBG");
        }
        double ratio = absoluteMaxProfit / maxProfitValue;
        return HeatMapColorInterpolator.fromColors(UIManager.getColor("CommonPanel.background"), color, ratio);
    }

    JTable getElementsTable() {
        return elementsTable;
    }

    /**
     * Cell colors are read from UIManager when computed and then stored in the cell models, so a
     * theme change must recompute them. The settings also rerun to pick up the new fonts and
     * colors, before the superclass is updated.
     */
    @Override
    public void applyNewTheme() {
        setHeatMapPanelSettings();
        setAllCellColors();
        super.applyNewTheme();
    }

    /**
     * The table is resized first so the row header copies the new row height. Colors do not depend
     * on zoom, so they are not recomputed.
     */
    @Override
    public void applyZoomMode() {
        adjustTableSize(elementsTable);
        setHeatMapPanelSettings();
        super.applyZoomMode();
    }

    /**
     * Adapts the [x][y] cell array to a table with x as columns and y as rows.
     */
    class ElementsTableModel extends AbstractTableModel {

        private final transient Object[][] elements;

        private transient TableModel xCoordinateTableModel;

        private transient TableModel yCoordinateTableModel;

        ElementsTableModel(HeatMapCellModel[][] heatMapCellModels) {
            // The array is stored as given, not copied, so the colors set by the panel show here.
            this.elements = heatMapCellModels;
        }

        void setxCoordinateTableModel(CommonTable xCoordinateTable) {
            this.xCoordinateTableModel = xCoordinateTable != null
                                         ? xCoordinateTable.getModel()
                                         : null;
        }

        void setyCoordinateTableModel(CommonTable yCoordinateTable) {
            this.yCoordinateTableModel = yCoordinateTable != null
                                         ? yCoordinateTable.getModel()
                                         : null;
        }

        @Override
        public int getRowCount() {
            // Without a y model there is one row; otherwise every inner array needs at least as
            // many entries as there are y labels.
            return yCoordinateTableModel != null
                   ? yCoordinateTableModel.getRowCount()
                   : 1;
        }

        @Override
        public int getColumnCount() {
            return elements.length;
        }

        @Override
        public String getColumnName(int column) {
            // Needs the x model, which buildElementsTable sets before the JTable asks for titles.
            return xCoordinateTableModel.getColumnName(column);
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The array is transposed relative to the table: the first index is the x column and
            // the second is the y row.
            return elements[columnIndex][rowIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return ColorTableCell.class;
        }
    }

    /**
     * One column of y labels with a blank title, used as the scroll pane's row header.
     */
    class RowHeaderTableDataModel extends AbstractTableModel {

        private final transient List<Object> values;

        RowHeaderTableDataModel(List<Object> values) {
            this.values = values;
        }

        @Override
        public int getRowCount() {
            return values != null
                   ? values.size()
                   : 1;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return values.get(rowIndex);
        }

        @Override
        public String getColumnName(int column) {
            return "";
        }
    }

    /**
     * Has no rows; it supplies only the column count and the column titles, which are the x
     * values' toString.
     */
    class FooterTableDataModel extends AbstractTableModel {

        private final transient List<Object> values;

        FooterTableDataModel(List<Object> values) {
            this.values = values;
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public int getColumnCount() {
            return values.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return values.get(columnIndex);
        }

        @Override
        public String getColumnName(int column) {
            return values.get(column).toString();
        }
    }

    /**
     * Holds one color; its class is the key under which the renderer is registered.
     */
    class ColorTableCell {

        private final Color color;

        ColorTableCell(Color color) {
            this.color = color;
        }

    }

    class ColorTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            HeatMapCellModel heatMapCellModel = (HeatMapCellModel) value;
            ColorTableCell tableCell = new ColorTableCell(heatMapCellModel.getColor());
            // The cell's maximum profit is passed as the value, so it becomes the label text. The
            // superclass sets the selection and focus states before the background is replaced.
            JLabel cellLabel = (JLabel) super.getTableCellRendererComponent(table, heatMapCellModel.getMaxProfit(), isSelected,
                hasFocus, row, column);

            Border marginBorder = new EmptyBorder(5, 5, 5, 5);
            cellLabel.setBorder(marginBorder);
            cellLabel.setBackground(tableCell.color);
            // A selected cell shows the menu selection color instead of its heat color.
            if (isSelected) {
                Color color = UIManager.getColor("CommonMenu.selectionBackground");
                cellLabel.setBackground(color);
            }
            return cellLabel;
        }
    }

}
