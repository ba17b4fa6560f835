package JalveZo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;

/**
 * The properties of the location in its address with their values, read in run mode every
 * updateTime seconds. A value is edited in a DOOCSTextField on that property, which writes what
 * is typed there on Enter.
 */
public class DOOCSPropertiesTable extends JScrollPane implements DOOCSControl
{
    /**
     * Each table keeps its own parameters and connection state.
     */
    private final Values values = new Values();
    /**
     * The table is rebuilt by connect(), so it starts with no rows.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Property", "Value" }, 0)
    {
        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Only the value column edits; the property names are the keys that propertyAddress()
            // reads back.
            return column == 1;
        }
    };
    public JTable propertiesTable = new JTable(model);
    private final DOOCSTextField editorField = new DOOCSTextField();
    /**
     * The value column's editor: its DOOCSTextField reads and writes the property of the row.
     */
    public DefaultCellEditor myCellEditor = new DefaultCellEditor(editorField)
    {
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // the field starts with the row's value (the web runtime passes none)
            Component c = super.getTableCellEditorComponent(table, table.getValueAt(row, column), isSelected, row, column);
            // The shared editor field is re-aimed at the row being edited each time editing
            // starts, so one field serves every row.
            editorField.setFullDoocsAddress(propertyAddress(row));
            editorField.setRunMode(isRunMode());
            return c;
        }
    };
    private final List<Integer> monitorIds = new ArrayList<Integer>();

    public DOOCSPropertiesTable()
    {
        setViewportView(propertiesTable);
        propertiesTable.getColumnModel().getColumn(1).setCellEditor(myCellEditor);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public Values values()
    {
        return values;
    }

    private String propertyAddress(int row)
    {
        EqAdr adr = new EqAdr(getFullDoocsAddress());
        adr.set_property(model.getValueAt(row, 0).toString());
        return adr.toString();
    }

    /**
     * Lists the properties of the location and starts a monitor on each; the row is the monitor's
     * user data.
     */
    @Override
    public void connect()
    {
        // Old monitors are cleared before the rows go, so they stop feeding indexes into the new
        // list.
        disconnect();
        model.setRowCount(0);
        if (!isRunMode() || getFullDoocsAddress() == null)
        {
            return;
        }
        EqAdr location = new EqAdr(getFullDoocsAddress());
        // Property cleared so the address names the location whose properties are listed.
        location.set_property("");
        EqData names = values.eq.names(location);
        if (!received(names))
        {
            return;
        }
        for (int i = 0; i < names.length(); i++)
        {
            // Only the first space-separated word of each entry is taken as the property name.
            model.addRow(new Object[] { names.get_string(i).split(" ")[0], "" });
        }
        for (int i = 0; i < model.getRowCount(); i++)
        {
            // The row index is the user data, so dataCallback knows which row to fill.
            monitorIds.add(values.eq.get_monitor(new EqAdr(propertyAddress(i)), new EqData(), new EqData(), 3, values.doocsUpdateTime, this, i));
        }
    }

    @Override
    public void disconnect()
    {
        for (int id : monitorIds)
        {
            values.eq.clear_monitor(id);
        }
        monitorIds.clear();
        editorField.disconnect();
    }

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        final String text = data.get_string();
        final int row = (Integer) userData;
        SwingUtilities.invokeLater(() -> {
            // A callback queued before a reconnect may name a row that no longer exists.
            if (row < model.getRowCount())
            {
                model.setValueAt(text, row, 1);
            }
        });
    }
}
