/*
 * Table model with one row per `DOOCSChannel`, held in a `Vector`; each column reads or writes one
 * field of that channel. The first `setRow` call also builds three shared combo boxes, each
 * holding one icon `JLabel` per enum constant in ordinal order. `getComponentAt` swaps style and
 * mark enums for those labels, and the table's renderer and editor display them. When a combo
 * selection changes, cell editing stops, and `setValueAt` turns the chosen label's text back into
 * an enum constant. The label arrays stay null until the first `setRow` call, so `getComponentAt`
 * and `getOptionList` depend on that call happening first.
 */
package CyvoTec.utils;

import CyvoTec.DOOCSChannel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per channel; columns 6 and 7 show the channel's unit and math result.
 */
public class PlotDataTableModel extends AbstractTableModel {

    /**
     * The array positions are the column numbers used by the `switch` statements below, and the
     * array length sets the column count to 8.
     */
    public String[] columnNames = {
        "Name", "Show", "Style", "Color", "Stroke", "Mark",
        "EGU",
        "Math Result"
    };

    /**
     * Row i of the table is element i of this vector.
     */
    protected Vector<DOOCSChannel> m_Components;

    protected JLabel[] styleLabels = null;

    public JComboBox<JLabel> styleComboBox;

    public int[] selectedStyle;

    protected JLabel[] markLabels = null;

    public JComboBox<JLabel> markComboBox;

    public int[] selectedMark;

    protected JLabel[] interpLabels = null;

    public JComboBox<JLabel> interpComboBox;

    public int[] selectedInterpretation;

    private PlotDataTable table;

    public PlotDataTableModel(PlotDataTable tab) {
        m_Components = new Vector<DOOCSChannel>();
        table        = tab;
    }

    /**
     * `idx` must not exceed the current row count, because `Vector.add` throws for an index past
     * the end. For example, with 3 rows, idx 3 appends a fourth row and idx 1 replaces row 1.
     */
    public void setRow(int idx, DOOCSChannel chan) {
        int l = m_Components.size();

        if (idx + 1 > l) {
            m_Components.add(idx, chan);
        } else {
            m_Components.setElementAt(chan, idx);
        }

        // Runs only once. Labels are created from `LineStyle.values()`, so `styleLabels[k]`
        // belongs to the constant with ordinal k; `getComponentAt` relies on that.
        if (styleLabels == null) {

            DOOCSChannel.LineStyle lineStyle = m_Components.get(0).lineStyle;
            DOOCSChannel.LineStyle[] lines   = DOOCSChannel.LineStyle.values();

            int n = lines.length;
            this.styleLabels   = new JLabel[n];
            this.selectedStyle = new int[n];

            for (int i = 0; i < n; i++) {
                this.styleLabels[i] = this.createIconLabel(lines[i].toString());
            }

            this.styleComboBox = new JComboBox<>(styleLabels);
            // The shared label for each index is returned instead of a freshly configured one.
            // Index -1, used for the closed box's own display, falls back to the first label.
            this.styleComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    if (index >= 0) {
                        return styleLabels[index];
                    } else {
                        return styleLabels[0];
                    }
                }
            });
            // Ending the edit when a choice is made makes the table call `setValueAt` with the
            // selected label right away.
            this.styleComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    table.getCellEditor().stopCellEditing();
                }
            });
        }

        // Built the same way as the style labels, so `markLabels[k]` matches the `Marks` constant
        // with ordinal k.
        if (markLabels == null) {

            DOOCSChannel.Marks marks = m_Components.get(0).marks;
            DOOCSChannel.Marks[] marks1 = DOOCSChannel.Marks.values();

            int n = marks1.length;

            this.markLabels = new JLabel[n];

            for (int i = 0; i < n; i++) {
                this.markLabels[i] = this.createIconLabel(marks1[i].toString());
            }

            this.markComboBox = new JComboBox<>(markLabels);
            this.markComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    if (index >= 0) {
                        return markLabels[index];
                    } else {
                        return markLabels[0];
                    }
                }
            });
            this.markComboBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    table.getCellEditor().stopCellEditing();
                }
            });
        }

        // Built like the other two, with one label per `Interpretation` constant.
        if (interpLabels == null) {

            DOOCSChannel.Interpretation interpretation = m_Components.get(0).interpretation;
            DOOCSChannel.Interpretation[] interp = DOOCSChannel.Interpretation.values();

            int n = interp.length;

            this.interpLabels = new JLabel[n];

            for (int i = 0; i < n; i++) {
                this.interpLabels[i] = this.createIconLabel(interp[i].toString());
            }

            this.interpComboBox = new JComboBox<>(interpLabels);
            this.interpComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                        boolean cellHasFocus) {
                    if (index >= 0) {
                        return interpLabels[index];
                    } else {
                        return interpLabels[0];
                    }
                }
            });
            this.interpComboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    table.getCellEditor().stopCellEditing();
                }
            });
        }
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public int getRowCount() {
        return this.m_Components.size();
    }

    /**
     * Only column 0, the channel name, is read-only; every other column reports itself editable.
     */
    public boolean isCellEditable(int row, int col) {
        if (col == 0) {    // Disable editing of channel name
            return false;
        }

        return true;
    }

    public String getColumnName(int col) {
        return this.columnNames[col];
    }

    public boolean isVisible(int row) {
        if (row < this.m_Components.size()) {
            return this.m_Components.get(row).isVisible;
        }

        return false;
    }

    public DOOCSChannel getChannel(int row) {
        if (row < this.m_Components.size()) {
            return this.m_Components.get(row);
        }

        return null;
    }

    /**
     * Returns null for a row beyond the last one or a column above 7. Column 4 yields the stroke's
     * width as a float rather than the stroke itself.
     */
    public Object getValueAt(int row, int col) {
        if (row < this.m_Components.size()) {
            switch (col) {
                case 0 :
                    return this.m_Components.get(row).doocsAdr;
                case 1 :
                    return this.m_Components.get(row).isVisible;
                case 2 :
                    return this.m_Components.get(row).lineStyle;
                case 3 :
                    return this.m_Components.get(row).lineColor;
                case 4 :
                    return this.m_Components.get(row).strokeSize.getLineWidth();
                case 5 :
                    return this.m_Components.get(row).marks;
                case 6 :
                    return egu(this.m_Components.get(row));
                case 7 :
                    return mathResult(this.m_Components.get(row));
            }
        }

        return null;
    }

    /**
     * Same as `getValueAt`, except that columns 2 and 5 return the shared icon label chosen by the
     * enum's ordinal.
     */
    public Object getComponentAt(int row, int col) {
        if (row < this.m_Components.size()) {
            int i;

            switch (col) {
                case 0 :
                    return this.m_Components.get(row).doocsAdr;
                case 1 :
                    return this.m_Components.get(row).isVisible;
                case 2 :
                    i = this.m_Components.get(row).lineStyle.ordinal();

                    return this.styleLabels[i];
                case 3 :
                    return this.m_Components.get(row).lineColor;
                case 4 :
                    return this.m_Components.get(row).strokeSize.getLineWidth();
                case 5 :
                    i = this.m_Components.get(row).marks.ordinal();

                    return this.markLabels[i];
                case 6 :
                    return egu(this.m_Components.get(row));
                case 7 :
                    return mathResult(this.m_Components.get(row));
            }
        }

        return null;
    }

    /**
     * A null value is ignored. Any column above 5 falls through the `switch` with nothing stored.
     */
    public void setValueAt(Object value, int row, int col) {
        if (value != null) {
            String valTxt;

            switch (col) {
                case 0 :    // Disable editing of channel name
                    break;
                case 1 :
                    valTxt = value.toString();

                    if (valTxt.equalsIgnoreCase("true")) {
                        this.m_Components.get(row).isVisible = true;
                    } else {
                        this.m_Components.get(row).isVisible = false;
                    }

                    break;
                case 2 :
                    // The label text comes from `createIconLabel`, which uses the enum's
                    // `toString()`. `valueOf` resolves constant names, so the text must match a
                    // constant's name exactly, with no padding.
                    valTxt = ((JLabel) value).getText();

                    DOOCSChannel         chan = this.m_Components.get(row);
                    DOOCSChannel.LineStyle style;
                    style = this.m_Components.get(row).lineStyle;
                    chan.lineStyle = DOOCSChannel.LineStyle.valueOf(valTxt);

                    break;
                case 3 :
                    this.m_Components.get(row).lineColor = (Color) value;

                    break;
                case 4 :
                    valTxt = value.toString();
                    // The text is parsed into a new `BasicStroke` of that width; text that is not
                    // a number makes `Float.parseFloat` throw.
                    this.m_Components.get(row).strokeSize = new BasicStroke(Float.parseFloat(valTxt));

                    break;
                case 5 :
                    valTxt = ((JLabel) value).getText();

                    DOOCSChannel    ch2   = this.m_Components.get(row);
                    DOOCSChannel.Marks marks;
                    marks = this.m_Components.get(row).marks;
                    ch2.marks = DOOCSChannel.Marks.valueOf(valTxt);

                    break;
            }

            // Listeners are told that column 1 of the row changed, whichever column was actually
            // set.
            this.fireTableCellUpdated(row, 1);
        }
    }

    /**
     * Shows an empty cell when the channel has no data container yet.
     */
    private static String egu(DOOCSChannel chan) {
        return chan.dataContainer == null ? "" : chan.dataContainer.getEguText();
    }

    /**
     * Gives an empty string if either the container or its math result is null.
     */
    private static String mathResult(DOOCSChannel chan) {
        return chan.dataContainer == null || chan.dataContainer.mathResult == null ? "" : chan.dataContainer.mathResult;
    }

    /**
     * Tries a `.gif` first and then a `.png`, leaving the icon null when neither exists. The text
     * is the bare name, which `setValueAt` later passes to `valueOf`.
     */
    public JLabel createIconLabel(String name) {

        JLabel iLabel  = new JLabel();
        ImageIcon icon = null;

        URL imageUrl = getClass().getResource("/editor/icons/choiceIcons/" + name + ".gif");

        if (imageUrl != null) {
            icon = new ImageIcon(imageUrl);
        } else {
            imageUrl = getClass().getResource("/editor/icons/choiceIcons/" + name + ".png");
            if(imageUrl != null)
                icon = new ImageIcon(imageUrl);
        }

        iLabel.setIcon(icon);
        iLabel.setText(name);
        return iLabel;
    }

    /**
     * Columns 2 and 5 get the shared label arrays, which are null before the first `setRow` call.
     * Any other column gets a one-element array of text.
     */
    public Object[] getOptionList(int col) {
        if (col == 2) {
            return (Object[]) styleLabels;
        } else if (col == 5) {
            return (Object[]) markLabels;
        }

        return new String[]{"ERROR!"};
    }
}
