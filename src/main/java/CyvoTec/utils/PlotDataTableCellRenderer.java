/*
 * Renders plot table cells by the runtime class name of the cell value. Colors are shown as an
 * "r,g,b" label with a swatch, booleans as a checkbox, and stroke values as their line width.
 * Style, mark and interpretation enums are handed to the table's `PlotDataTableModel`, which
 * supplies its shared icon label for that cell. One label and one checkbox are reused for every
 * cell.
 */
package CyvoTec.utils;

import editor.ColorIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class PlotDataTableCellRenderer implements TableCellRenderer {

    /**
     * Shared by all label-type cells, so each render call must reset its font, icon and tooltip
     * before setting new text.
     */
    JLabel label = new JLabel();

    JCheckBox checkbox;

    public PlotDataTableCellRenderer() {
        super();
        label.setIconTextGap(4);
        checkbox = new JCheckBox();
    }

    /**
     * Looks for the named icon as a `.gif` and then as a `.png` under the choice icon folder; if
     * neither exists, the label has no icon. The text gets a leading space.
     */
    public JLabel createIconLabel(String name) {
        JLabel iLabel     = new JLabel();
        ImageIcon icon    = null;
        URL       imageUrl = getClass().getResource("/editor/icons/choiceIcons/" + name + ".gif");

        if (imageUrl != null) {
            icon = new ImageIcon(imageUrl);
        } else {
            imageUrl = getClass().getResource("/editor/icons/choiceIcons/" + name + ".png");
            if (imageUrl != null) {
                icon = new ImageIcon(imageUrl);
            }
        }
        iLabel.setIcon(icon);
        iLabel.setText(" " + name);
        iLabel.setHorizontalAlignment(SwingConstants.LEFT);

        return iLabel;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {

        // A null cell value yields no component.
        if (value == null) {
            return null;
        }

        String type = value.getClass().toString();

        label.setFont(new Font("arial", Font.PLAIN, 12));
        label.setIcon(null);
        label.setToolTipText(value.toString());

        // A pure red value gives the text "255,0,0" next to a red `ColorIcon`.
        if (type.endsWith("Color")) {
            Color col = (Color) value;

            label.setText(Integer.toString(col.getRed()) + "," + Integer.toString(col.getGreen()) + "," +
                          Integer.toString(col.getBlue()));
            label.setIcon(new ColorIcon((Color) value));
            label.setToolTipText("RGB value: " + col.toString());
        } else if (type.endsWith("String")) {
            label.setText(" " + value.toString());
        } else if (type.endsWith("BasicStroke")) {
            label.setText(Float.toString(((BasicStroke) value).getLineWidth()));
            return label;
        } else if (type.endsWith("Boolean")) {
            if (value.toString().equalsIgnoreCase("true")) {
                checkbox.setSelected(true);
            } else {
                checkbox.setSelected(false);
            }

            checkbox.setToolTipText(value.toString());

            return checkbox;
        } else if (type.endsWith("LineStyle") || type.endsWith("Marks") || type.endsWith("Interpretation")) {
            PlotDataTableModel pltm = (PlotDataTableModel) table.getModel();

            return (Component) pltm.getComponentAt(row, table.convertColumnIndexToModel(column));
        } else {
            // This branch also covers column 4: the model reports the stroke width there as a
            // `Float`, not a `BasicStroke`.
            label.setText(" " + value.toString());
        }

        return label;
    }
}
