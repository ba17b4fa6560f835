/*
 * A table cell renderer that is itself a `JLabel`. It shows the icon currently selected in a
 * `StyleComboBox`, `MarksComboBox` or `InterpretationComboBox` cell value, casting that selection
 * to `ImageIcon`, and returns the same label for every cell.
 */
package CyvoTec.utils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PlotTableCellRenderer extends JLabel implements TableCellRenderer {

    public PlotTableCellRenderer() {
        super();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        // The three checks are independent, so a value of another type leaves the label's icon
        // unchanged.
        if (value instanceof StyleComboBox) {

            ImageIcon ii = (ImageIcon) ((StyleComboBox) value).getSelectedItem();

            this.setIcon(ii);
        }

        if (value instanceof MarksComboBox) {

            ImageIcon ii = (ImageIcon) ((MarksComboBox) value).getSelectedItem();

            this.setIcon(ii);
        }

        if (value instanceof InterpretationComboBox) {

            ImageIcon ii = (ImageIcon) ((InterpretationComboBox) value).getSelectedItem();

            this.setIcon(ii);
        }

        return this;
    }
}
