/*
 * Builds the context menu of a DOOCSTable, with items that prompt for float precision, update
 * time, maximum and minimum, a colormap submenu, and check items for colormap fill, auto range and
 * hiding values. Each action writes directly to the DOOCSTable passed in, then either repaints its
 * propertiesTable or calls reconnect on the DOOCSTable. Check marks and enabled states are read
 * only once, at construction, so the menu shows the table as it was when the menu was built. The
 * colormap, range and hide items are disabled unless colormap filling was on at that point.
 */
package JalveZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 *
 * 
 * Popup for the table with various functions to set the table
 */
public class DOOCSTablePopup extends JPopupMenu
{
    public DOOCSTablePopup(final DOOCSTable dtable)
    {
        // The inner JTable acts as the parent of every dialog and as the target of every repaint.
        final JTable table = dtable.propertiesTable;
        
        JMenuItem  fPrecision = new JMenuItem("Set FloatPrecision");
        fPrecision.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The dialog is posted with invokeLater, so it opens only after the current menu
                // action has been handled.
                Runnable getFloatPr = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String cur_pr = String.valueOf(dtable.getDOOCSParameter("floatPrecision"));
                        // The dialog starts empty and returns null when cancelled, which the next
                        // line treats as no change.
                        String result = (String)JOptionPane.showInputDialog(table.getParent(),"Current float precision: "+cur_pr+", set new: ", "Float Precision",JOptionPane.WARNING_MESSAGE,null,null,"");

                        if (result == null) return;

                        //check if it is correct
                        //cycle through all 
                        boolean isdig = true;
                        // Only the characters 0 to 9 pass, so entries like "-1" or "2.5" are
                        // ignored without any message.
                        for (int i = 0; i < result.length();i++)
                        {
                            if (!(Character.isDigit(result.charAt(i))))
                            {
                                isdig = false;
                                break;
                            }
                        }

                        //it -is- correct
                        if (isdig)
                        {
                            // Reached for any all-digit entry, including an empty one, because the
                            // loop never runs on an empty string and so never clears isdig;
                            // reconnect is called after the value is stored.
                            dtable.setDOOCSParameter("floatPrecision", result);
                            dtable.reconnect();
                        }
                    }
                };
                SwingUtilities.invokeLater(getFloatPr);
            }   
        });
        
        add(fPrecision);
        
        JMenuItem  upTime = new JMenuItem("Set UpdateTime");
        upTime.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Runnable setUpdateTm = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String currentUpdateTime = String.valueOf(dtable.getDOOCSParameter("updateTime"));
                        String result = (String)JOptionPane.showInputDialog(table.getParent(),"Current update time: "+currentUpdateTime+", set new: ", "Update Time", JOptionPane.WARNING_MESSAGE,null,null,"");

                        if (result == null) return;

                        //check if it is correct
                        //cycle through all 
                        boolean isdig = true;
                        // The same digit rule as for precision, but an empty entry is rejected
                        // separately below.
                        for (int i = 0; i < result.length();i++)
                        {
                            if (!(Character.isDigit(result.charAt(i))))
                            {
                                isdig = false;
                                break;
                            }
                        }

                        //it -is- correct
                        if (isdig && !result.isEmpty())
                        {
                            // An entry such as "500" becomes 500.0f; reconnect is called after the
                            // time is set.
                            dtable.setDoocsUpdateTime(Float.parseFloat(result));
                            dtable.reconnect();
                        }
                    }
                };
                SwingUtilities.invokeLater(setUpdateTm);
            }
        });
        
        add(upTime);
                       
        final JCheckBoxMenuItem fwcmap = new JCheckBoxMenuItem("Fill with colormap"); 
        fwcmap.setSelected(dtable.getDoocsFillWithColorMap());
        fwcmap.addActionListener(new ActionListener()
        {
           @Override
           public void actionPerformed(ActionEvent evt)
           {
               // Turning the fill off also clears hide-values, so filling again later starts with
               // the values visible.
               if (!fwcmap.isSelected())
               {
                    dtable.setDoocsHideValues(false);
               }
               
               dtable.setDoocsFillWithColorMap(fwcmap.isSelected());
           }
        });
        
        add(fwcmap);
        
            
        final JMenu clrmap = new JMenu("Set Colormap");
        // One submenu item is made per allowed colormap name; each listener keeps its own name in
        // the final copy text.
        String[] items = dtable.getDOOCSPropertyAllowedValues("colormap");
        
        for (int i = 0; i < items.length; i++)
        {
            JMenuItem item3 = new JMenuItem(items[i]);
            final String text = items[i];

            item3.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    // The repaint lets the renderer redraw every cell with the new map.
                    dtable.setDoocsColorMap(text);
                    table.repaint();
                }
            });
            
            clrmap.add(item3);
        }
        
        add(clrmap);
            
        JMenuItem setMax = new JMenuItem("Set Maximum");
        setMax.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Runnable getTableMax = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            String currentMaximum = String.valueOf(dtable.getDoocsMaximum());
                            String result = (String)JOptionPane.showInputDialog(table.getParent(),"Current Maximum: "+currentMaximum+", set new: ", "Table Maximum Value", JOptionPane.WARNING_MESSAGE,null,null,"");

                            if (result == null) return;

                            //check if it is correct
                            //cycle through all 
                            for (int i = 0; i < result.length();i++)
                            {
                                // Digits and '.' are accepted, so "1.5" passes but "-3" or "1e3"
                                // returns silently. Text such as "1..2", or an empty entry, passes
                                // this loop but makes Float.parseFloat throw, and the catch below
                                // swallows that.
                                if (!(Character.isDigit(result.charAt(i))) && !Character.valueOf(result.charAt(i)).equals('.'))
                                {
                                    return;
                                }
                            }
                                 // A manually set bound turns auto range off before the value is
                                 // stored; only a repaint follows here, not a reconnect.
                                 dtable.setDoocsAutoRange(false);
                                 dtable.setDoocsMaximum(Float.parseFloat(result));
                                 table.repaint();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                };
                SwingUtilities.invokeLater(getTableMax);
            }
        });
        
        add(setMax);
        
        JMenuItem setMin = new JMenuItem("Set Minimum");
        
        setMin.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Runnable getTableMin = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            String currentMinimum = String.valueOf(dtable.getDoocsMinimum());
                            String result = (String)JOptionPane.showInputDialog(table.getParent(),"Current Minimum: "+currentMinimum+", set new: ", "Table Minimum Value", JOptionPane.WARNING_MESSAGE,null,null,"");

                            if (result == null) return;

                            //check if it is correct
                            //cycle through all 
                            for (int i = 0; i < result.length();i++)
                            {
                                if (!(Character.isDigit(result.charAt(i))) && !Character.valueOf(result.charAt(i)).equals('.'))
                                {
                                    return;
                                }
                            }
                   
                                 // The same order as for the maximum; because '-' is rejected, a
                                 // negative minimum cannot be entered from this menu.
                                 dtable.setDoocsAutoRange(false);
                                 dtable.setDoocsMinimum(Float.parseFloat(result));
                                 table.repaint();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                };
            SwingUtilities.invokeLater(getTableMin);
            }
        });
        
        add(setMin);

        final JCheckBoxMenuItem autorange = new JCheckBoxMenuItem("Set AutoRange");
        
        // The check mark is set only from the table's state at build time.
        if (dtable.getDoocsAutoRange())
        {
            autorange.setSelected(true);
        }

        autorange.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Unlike the manual bounds, toggling auto range calls reconnect.
                dtable.setDoocsAutoRange(autorange.isSelected());
                dtable.reconnect();
            }
        });
            
        add(autorange);
    
        final JCheckBoxMenuItem hidevals = new JCheckBoxMenuItem("Hide Values");
        hidevals.setSelected(dtable.getDoocsHideValues());
        hidevals.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                Runnable hideValues = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dtable.setDoocsHideValues(hidevals.isSelected());
                        // dims[1] of the table's mda gives the number of columns to resize, and
                        // each index must exist in the column model. When values are hidden, each
                        // column becomes as wide as a row is high, giving square cells. When
                        // values are shown, the initial width is split evenly, e.g. 400 pixels
                        // over 8 columns gives 50 each.
                        for (int i=0; i < dtable.mda.dims[1];i++)
                        {
                            TableColumn tbcol = table.getColumnModel().getColumn(i);
                            if (hidevals.isSelected())
                                tbcol.setPreferredWidth(table.getRowHeight());
                            else tbcol.setPreferredWidth(dtable.getInitialBounds().width / table.getColumnCount());
                        }
                        table.repaint();
                    }
                };
                SwingUtilities.invokeLater(hideValues);
            }
        });

        add(hidevals);
                    
        //enables/disables
        if (!dtable.getDoocsFillWithColorMap())
        {
            clrmap.setEnabled (false);
            setMax.setEnabled (false);
            setMin.setEnabled (false);
            autorange.setEnabled (false);
            hidevals.setEnabled (false);
        }

    }    
}
