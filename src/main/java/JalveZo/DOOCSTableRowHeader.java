/*
 * Paints row labels for a JTable in a 50-pixel-wide viewport beside it, using one reused JLabel
 * that is drawn once per visible row with SwingUtilities.paintComponent instead of keeping one
 * component per row. Labels come from semicolon-separated text and fall back to row numbers. Every
 * adjustment of either scroll bar of the given scroll pane triggers a repaint. Each paint lines
 * the labels up with the table's visible rectangle, using the height of row 0 for every row.
 */
package JalveZo;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DOOCSTableRowHeader extends JViewport implements AdjustmentListener
{
    private final JTable table;
    private final Cell cell;
    /**
     * A single empty entry means no labels, so paintComponent numbers the rows.
     */
    private String[] headerText = {""};
    
    public DOOCSTableRowHeader(JTable table, JScrollPane parent)
    {
        this.table = table;
        cell = new Cell();
        setPreferredSize(new Dimension(50, 0));
        // Both scroll bars are watched, so any scroll leads to a repaint that lines the labels up
        // with the table again.
        parent.getVerticalScrollBar().addAdjustmentListener(this);
        parent.getHorizontalScrollBar().addAdjustmentListener(this);
    }
    
    @Override
    public void adjustmentValueChanged(AdjustmentEvent e) 
    {
        repaint();
    }
    
    public void setText(String text)
    {
        if (text == null) return;
        
        // "A;B;C" gives three labels. String.split drops trailing empty entries, so "A;;" gives
        // only "A". A null argument keeps the previous labels.
        headerText = text.split(";");
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        Rectangle rec = getViewRect();
        Rectangle rec_prop = table.getVisibleRect();
        
        //paint the elements relatively to the view_rect       
        //its current position on the table
        int y = 0;
        //number of rows
        int rows = table.getRowCount();
        
        // With an empty table, the label count decides how many cells are painted.
        if (rows == 0) rows = headerText.length;
        
        //index of the painted label
        int index = 0;
        
        //index of the first visible row and its pixel offset
        int index_dif = rec_prop.y/table.getRowHeight(0);
        // Together with the line above, this gives the first visible row and how far it is
        // scrolled past. For example, row height 20 and visible y 45 give row 2, offset 5.
        int index_div = rec_prop.y % table.getRowHeight(0);
        
        if (rows == 0)
        {
            return;
        }
        else
        {
            int max = rec.y + rec.height; 
            int width = getWidth();
            
            int height = table.getRowHeight(0);
            
        
            while (y < max && index < rows)
            {
                // The row number is used when the label list has no entry for this row or its
                // first entry is empty. For example, labels ["A","B"] with the first visible row 1
                // give "B" and then the number 2.
                if (headerText.length < index+index_dif+1 || headerText[0].isEmpty() || index + index_dif > headerText.length -1)
                {
                    cell.set(index + index_dif);
                } 
                else
                {
                    cell.set(headerText[index+index_dif]);
                }
                
                //compensate first label appearance
                if (index == 0)
                    SwingUtilities.paintComponent(g, cell, this, 0, y-rec.y, width, height-index_div);
                else
                    SwingUtilities.paintComponent(g, cell, this, 0, y-rec.y - index_div, width, height);
                
                // The first cell is drawn shorter by the offset and the later ones shifted up by
                // it, so with offset 5 and height 20 the first cell is 15 tall and the second
                // starts at 15.
                y += height;
 
                index++;
            }
        }
    }    
    
    private static class Dummy extends JComponent 
    {
        @Override
        public void paint(Graphics g) {}
        
        @Override
        public void update(Graphics g) {}
    }
    
    /**
     * The one label reused for every row; each set call copies the header's current colors and
     * font and the look-and-feel's table header border, so changes to the header appear on the
     * next paint.
     */
    private class Cell extends JLabel 
    {
        
        public void set(int row)
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setForeground(DOOCSTableRowHeader.this.getForeground());
            setBackground(DOOCSTableRowHeader.this.getBackground());
            setFont(DOOCSTableRowHeader.this.getFont());
            setText(String.valueOf(row));
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }
        
        public void set(String text)
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setForeground(DOOCSTableRowHeader.this.getForeground());
            setBackground(DOOCSTableRowHeader.this.getBackground());
            setFont(DOOCSTableRowHeader.this.getFont());
            setText(text);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        }
    }
}
