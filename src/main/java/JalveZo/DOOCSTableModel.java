/*
 * Table model whose cells are all editable or all read-only together, switched by one flag that
 * starts true.
 */
package JalveZo;

import javax.swing.table.DefaultTableModel;

public class DOOCSTableModel extends DefaultTableModel
{
    private boolean editable = true;
    
    @Override
    public boolean isCellEditable(int row, int column)
    {  
      return editable;  
    }
    
    public void setEditable(boolean e)
    {
        editable = e;
    }
  
}
