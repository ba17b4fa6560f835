/*
 * Renders DOOCSTable cells centered, in default colors or, when the table's fill-with-colormap
 * flag is on, in a colormap color found by scaling the cell's number between the table's minimum
 * and maximum. If that flag is on but there is no colormap or no value, rows are striped in blocks
 * instead. DefaultTableCellRenderer keeps a color passed to setForeground or setBackground as its
 * unselected color, so a color set for one cell carries into later cells unless it is set again.
 */
package JalveZo;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 * 
 * Class to render different cells of the table differently.
 */
public class DOOCSTableCellRenderer extends DefaultTableCellRenderer
{
    private final DOOCSTable dtable;
    /**
     * Read once from the table at construction, so later changes to the table's background are not
     * seen.
     */
    private final Color defaultbg;
    /**
     * Public and never assigned here, so it stays null unless a caller sets it.
     */
    public Color defaultfg;
    
    public DOOCSTableCellRenderer(DOOCSTable tab)
    {
        dtable = tab;
        defaultbg = dtable.getBackground();
        setHorizontalAlignment(SwingConstants.CENTER);        
    }
    
    @Override
    public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {   
        //get the cell
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        //do styling    
        //no filling with specified colors
        if (!dtable.getDoocsFillWithColorMap())
        {
            c.setForeground(defaultfg);
            c.setBackground(defaultbg);
        }
        else //fillWithColormap is enabled, therefor range and colormap are important
        {
            if (dtable.myColorMap != null && value != null)
            {
                // The highest valid index into the colormap's table, e.g. 255 when max_colors is
                // 256.
                int max = dtable.myColorMap.max_colors -1;
                int setValue = 0;
                try
                {
                    // A non-numeric value throws NumberFormatException here; the empty catch then
                    // leaves whatever colors the cell already had.
                    float fvalue = new Float(value.toString());
                    // Linear scaling, e.g. minimum 0, maximum 100, max 255, value 50 gives
                    // round(127.5) = 128. If maximum equals minimum the float division gives
                    // infinity or NaN, which Math.round turns into Integer.MAX_VALUE, MIN_VALUE or
                    // 0, and the clamps below pull into range.
                    setValue = Math.round((fvalue - dtable.getDoocsMinimum())*max/(dtable.getDoocsMaximum() - dtable.getDoocsMinimum()));

                    if (setValue > max)
                        setValue = max;

                    if (setValue < 0) setValue = 0;

                    Color fillColor = dtable.myColorMap.table[setValue];

                    // Picks readable text by average brightness: (200,200,200) averages 200, so
                    // black; (0,0,255) averages 85, so white.
                    if ((fillColor.getRed()+fillColor.getGreen()+fillColor.getBlue())/3 > 128)
                        c.setForeground(Color.BLACK);
                    else
                        c.setForeground(Color.WHITE);

                    c.setBackground(fillColor);

                    // Hiding works by drawing the text in the fill color.
                    if (dtable.getDoocsHideValues())
                    {
                        c.setForeground(c.getBackground());
                    }
                }
                catch (NumberFormatException e)
                {

                }
            }
            else
            {
                c.setForeground(defaultfg);
                //fill the tables with alternate bgcolors (colorstripes)
                int rowsPerSameColor = dtable.getColorStripes();
                if (rowsPerSameColor > 0)
                {
                    // Rows alternate in blocks of rowsPerSameColor by the parity of the block
                    // number: with 3, rows 0 to 2 are gray, 3 to 5 white, 6 to 8 gray.
                    if ((row % rowsPerSameColor <= rowsPerSameColor) &&
                        ((row / rowsPerSameColor) % 2 == 0))
                    {
                        c.setBackground(Color.LIGHT_GRAY);
                    }
                    else
                    {
                        c.setBackground(Color.WHITE);
                    }
                }
            }
        

        }
    
        return c;
    }
   
}
