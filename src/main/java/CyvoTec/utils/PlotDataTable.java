package CyvoTec.utils;

import CyvoTec.DOOCSChannel;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The table of a plot's channels in the settings dialog: a row a channel (PlotDataTableModel),
 * drawn and edited by PlotDataTableCellRenderer and PlotDataTableCellEditor.
 */
public class PlotDataTable extends JTable {

    private final PlotDataTableCellEditor editor = new PlotDataTableCellEditor();
    private final PlotDataTableCellRenderer renderer = new PlotDataTableCellRenderer();

    public PlotDataTable() {
        // The model is given the table it belongs to.
        setModel(new PlotDataTableModel(this));
        setRowHeight(22);
    }

    /** Shows the channel in row idx. */
    public void setRow(int idx, DOOCSChannel chan) {
        ((PlotDataTableModel) getModel()).setRow(idx, chan);
        ((PlotDataTableModel) getModel()).fireTableDataChanged();
    }

    /**
     * One editor and one renderer serve every cell, so they have to tell columns apart themselves.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        return editor;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return renderer;
    }
}
