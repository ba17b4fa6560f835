package CyvoTec.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor choosing a component by the runtime class name of the cell's model value:
 * checkbox, shared model combo boxes, color button or text field.
 */
public class PlotDataTableCellEditor extends AbstractCellEditor
        implements TableCellEditor {

    JComponent textEditor = new JTextField(),
               checkbox   = new JCheckBox(),
               comboboxChoice;

    String type;

    PlotDataTableModel model;

    Color currentColor;

    JButton button;

    JColorChooser colorChooser;

    JDialog dialog;

    protected static final String EDIT = "edit";

    public PlotDataTableCellEditor() {
        super();
        ((JCheckBox) checkbox).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A checkbox click commits at once, so the table stores the new value without a
                // further focus change.
                fireEditingStopped();
            }
        });

        // Set up the editor (from the table's point of view),
        // which is a button.
        // This button brings up the color chooser dialog,
        // which is the editor from the user's point of view.
        button = new JButton();
        button.setActionCommand(EDIT);

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The same listener serves the cell button (command EDIT) and the chooser dialog's
                // OK button, which arrives with a different command.
                if (EDIT.equals(e.getActionCommand())) {

                    // The user has clicked the cell, so
                    // bring up the dialog.
                    button.setBackground(currentColor);
                    colorChooser.setColor(currentColor);
                    // The dialog is modal, so this call returns only after it closes; by then OK
                    // has already updated currentColor.
                    dialog.setVisible(true);

                    // Make the renderer reappear.
                    fireEditingStopped();
                } else {    // User pressed dialog's "OK" button.
                    // Only OK reaches here; cancelling leaves currentColor at the value from the
                    // cell.
                    currentColor = colorChooser.getColor();
                }
            }
        };

        button.addActionListener(listener);
        button.setBorderPainted(false);

        // Set up the dialog that the button brings up.
        colorChooser = new JColorChooser();
        // Cancel has no handler, so cancelling keeps the color the cell started with.
        dialog       = JColorChooser.createDialog(button, "Pick a Color", true,    //modal
                colorChooser, listener, // OK button handler
                null /* no CANCEL button handler*/ );
        type = null;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {    // Configure the component with the specified value

        // Columns above 5 of the model get no editor component.
        int modelCol = table.convertColumnIndexToModel(col);
        if (modelCol > 5) {
            return null;
        }

        model = (PlotDataTableModel) table.getModel();

        // The decision uses the class of the model value, not the value argument; the type string
        // is kept because getCellEditorValue relies on the same test.
        type = model.getValueAt(row, modelCol).getClass().toString();

        if (type.endsWith("Boolean")) {
            if (value.toString().equalsIgnoreCase("true")) {
                ((JCheckBox) checkbox).setSelected(true);
            } else {
                ((JCheckBox) checkbox).setSelected(false);
            }

            return checkbox;
        } else if (type.endsWith("LineStyle")) {
            this.model = (PlotDataTableModel) table.getModel();

            return this.model.styleComboBox;
        } else if (type.endsWith("Marks")) {
            this.model = (PlotDataTableModel) table.getModel();

            return this.model.markComboBox;
        } else if (type.endsWith("Interpretation")) {
            this.model = (PlotDataTableModel) table.getModel();

            return this.model.interpComboBox;
        } else if (type.endsWith("String") || type.endsWith("BasicStroke")) {

            // no editor for these types
        } else if (type.endsWith("Boolean")) {
            return checkbox;
        } else if (type.endsWith("Color")) {
            currentColor = (Color) value;

            return button;
        } else if (type.endsWith("Float")) {
            ((JTextField) textEditor).setText(value.toString());

            return textEditor;
        }

        return null;
    }

    /**
     * Returns the value of whichever editor was last handed out; type must have been set by
     * getTableCellEditorComponent first.
     */
    public Object getCellEditorValue() {
        if (type.endsWith("Boolean")) {
            return ((JCheckBox) checkbox).isSelected();
        } else if (type.endsWith("LineStyle")) {
            JLabel comp = (JLabel) this.model.styleComboBox.getSelectedItem();

            return comp;
        } else if (type.endsWith("Marks")) {
            return this.model.markComboBox.getSelectedItem();
        } else if (type.endsWith("Interpretation")) {
            return this.model.interpComboBox.getSelectedItem();
        } else if (type.endsWith("Color")) {
            return currentColor;
        } else {
            return ((JTextField) textEditor).getText();
        }
    }
}
