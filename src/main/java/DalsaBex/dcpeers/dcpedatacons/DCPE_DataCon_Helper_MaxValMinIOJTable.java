/*
 * Shows a JTable of maximum, value, minimum and error message for one data holder, so a user can
 * edit inputs while seeing the current values. It is built disabled with fixed placeholder rows.
 * canNowUseDataExchange first copies the data exchange's values into both the Current and Input
 * columns, then adds a model listener that sends every edited Input cell back as a DOOCS
 * parameter, and only then enables the table. Updates coming in through setDOOCSParameter change
 * only the Current column, so they never trigger that listener and never overwrite what the user
 * typed.
 */
package DalsaBex.dcpeers.dcpedatacons;

import DalsaBex.dcpeers.IDC_Data_Drain;
import DalsaBex.dcpeers.IDC_Data_Exchange;
import DalsaBex.dcpeers.IDC_Data_Source;
import DalsaBex.dcutil.DCAlgUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The class implements a JtTable to preset/adjust the values:
 *   max
 *   min
 *   value
 * When editing values the user can see at the same time what is the current mode/value.
 */

public class DCPE_DataCon_Helper_MaxValMinIOJTable extends JTable implements IDC_Data_Drain {
    
    // *** Innerclass *****************************************************************************************
    enum _EColumn {
        /**
         * Columns in model order: label, current value, and input; only Input is editable, and its
         * Double class makes JTable edit it as a number.
         */
        __(false, String.class), Current(false, Object.class), Input(true, Double.class);
        private final boolean editable;
        private final Class<?> columnClass;
        _EColumn(boolean editable, Class<?> columnClass) {
            this.editable = editable;
            this.columnClass = columnClass;
        }
        Class<?> getColumnClass() {
            return columnClass;
        }
        /**
         * Compares against a model column index, not a view index.
         */
        final boolean isEColumn(int iCol) {
            return ordinal()==iCol;
        }
        // --------------------------
        boolean isEditable() {
            return editable;
        }
        // --------------------------
        static int size() {
            return values().length;
        }
        static _EColumn getFromIndex(int columnIndex) {
            // An index outside the three columns throws ArrayIndexOutOfBoundsException.
            return values()[columnIndex];
        }               
    }
    // *** Innerclass *****************************************************************************************
    public enum _ERow {
        // on reording them one must do changes in createRowData
        Maximum("max"), Value("value"), Minimum("min"), ErrorMsg("errMsg");
        /**
         * Parameter name used both to read the row's value from the data source and to write the
         * edited input back.
         */
        final String doocsParm;
        // --------------------------
        _ERow(String doocsParm) {
            this.doocsParm = doocsParm;
        }
        final boolean isERow(int iRow) {
            return ordinal()==iRow;
        }
        void updateFromDataSourceToModel(IDC_Data_Source dataSource, TableModel model) {
            Object oDCVal = dataSource.getDOOCSParameter(doocsParm, null);
            // A Double is kept as it is, null becomes -9876.54321, and anything else goes through
            // convertDouble, which keeps text for the ErrorMsg row.
            Object dcVal = (oDCVal instanceof Double) ? oDCVal : (oDCVal==null) ? -9876.54321 : convertDouble(""+oDCVal);
            // The same value fills both Current and Input, so the input starts as the current
            // value.
            model.setValueAt(dcVal, ordinal(), _EColumn.Current.ordinal());
            model.setValueAt(dcVal, ordinal(), _EColumn.Input  .ordinal()); 
        }
        // --------------------------
        static int size() {
            return values().length;
        }
        static _ERow getFromIndex(int columnIndex) {
            return values()[columnIndex];
        }
        // --------------------------
        static final Object[][] createRowData() {
            // Rows must follow the enum order, because ordinal() is used as the row index
            // everywhere; each row also carries a fourth Boolean entry beyond the three columns.
            return new Object[][]{
                { Maximum, -999.0, 0.0, new Boolean(false) },
                { Value  , -999.0, 0.0, new Boolean(false) },
                { Minimum, -999.0, 0.0, new Boolean(false) },
                { ErrorMsg,-123.0, 0.0, new Boolean(false) }
            };
        }      
        public static _ERow getFromDoocsParameter(String parameter) {
            // Case-sensitive linear search; an unknown name gives null, which setDOOCSParameter
            // then ignores.
            for(_ERow eRow: values()) {
                if (eRow.doocsParm.equals(parameter)) {
                    return eRow;
                }
            } 
            return null;
        }
        // --------------------------
        public Object convertDouble(String value) {
            return equals(ErrorMsg) ? value : DCAlgUtil.toDouble(value);
        }
    }
    // The instance content *******************************************************************************
    private volatile IDC_Data_Exchange dataExchange;

    //===============================================================================================
    DCPE_DataCon_Helper_MaxValMinIOJTable(IDC_Data_Exchange dataExchange) {
      // The _EColumn constants serve as the column identifiers.
      super(_ERow.createRowData(), _EColumn.values());
      this.dataExchange = dataExchange;
      // Stays disabled until canNowUseDataExchange has filled the rows and attached the listener.
      setEnabled(false);
    }  
    
    //-----------------------------------------------------------------------------------------------
    // implemented methods of the Super class: JTable
    @Override
    public boolean isCellEditable(int row, int column) {
        // The view index is converted to a model index first, so moving columns in the view keeps
        // the right column editable.
        return _EColumn.getFromIndex(convertColumnIndexToModel(column)).isEditable();
    }
    // --------------------------
    @Override
    public Class<?> getColumnClass(int column) {
        return _EColumn.getFromIndex(convertColumnIndexToModel(column)).getColumnClass();
    }
    // --------------------------
    public Object getCurrent(_ERow eRow) {
        // Reads through JTable.getValueAt, which takes view indices.
        return super.getValueAt(eRow.ordinal(), _EColumn.Current.ordinal());
    }
	//-----------------------------------------------------------------------------------------------
    // implemented methods of the Interface: IDC_Data_Drain
	@Override
    public void setDOOCSParameter(String parameter, String value, Component dc) {
        _ERow eRow = _ERow.getFromDoocsParameter(parameter);
        if (eRow!=null) {
            // Writes only the Current column; the listener reacts only to Input, so this update is
            // not sent back to the data exchange.
            getModel().setValueAt(eRow.convertDouble(value), eRow.ordinal(), _EColumn.Current.ordinal());
        }
	}
    //-----------------------------------------------------------------------------------------------
   // Handling of Exceptions in the Rendering
    @Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		try {
			// If rendering fails, the error is printed and the cell is drawn again with the plain
			// Object renderer instead of letting the exception escape painting.
			return super.prepareRenderer(renderer, row, column);
		} catch (Exception e) {
			System.err.println(getClass().getSimpleName()+".prepareRenderer(...): "+getModel().getValueAt(row, 0) 
					+ ": value = \""+getModel().getValueAt(row, column)+"\" ("+row+", "+column+") with error: "+e.getMessage());
			return super.prepareRenderer(getDefaultRenderer(Object.class), row, column);
		}
	}
    // JTablehandling additional //######################################################
    private IDC_Data_Exchange getDataExchange() {
        return dataExchange;
    }
    @Deprecated
    void setDataExchange(IDC_Data_Exchange dataExchange) {
        // Calling toString makes a null argument throw NullPointerException before the field is
        // replaced.
        dataExchange.toString();
        this.dataExchange = dataExchange;
    }
    //-----------------------------------------------------------------------------------------------
    // JTable handling additional
    void canNowUseDataExchange() {
        // set data only after data exchange is available and before any listener is set
        updateRowDataFromDataSource(getDataExchange());
        // Added only after the rows are filled; otherwise every initial Input value would be sent
        // straight back to the data exchange.
        getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent evt) {
                int iCol = evt.getColumn(); // already a model index, so reordered columns do not affect it
                int iRow = convertRowIndexToModel(evt.getFirstRow());
                // Only Input edits are forwarded, as text: entering 12.5 in the Maximum row calls
                // setDOOCSParameter("max", "12.5", null).
                if (_EColumn.Input.isEColumn(iCol)) {
                    getDataExchange().setDOOCSParameter( _ERow.getFromIndex(iRow).doocsParm, ""+getModel().getValueAt(iRow, iCol), null);
                }
            }
        });
        // Enabled only now, once the values and the listener are in place.
        setEnabled(true);
    }
    private void updateRowDataFromDataSource(IDC_Data_Source dataSource) {
        for(_ERow eRow: _ERow.values()) {
            eRow.updateFromDataSourceToModel(dataSource, getModel());
        }        
    }        
    void printDebugData() {
        // Row and column counts come from the view, while the values are read from the model.
        int numRows = getRowCount();
        int numCols = getColumnCount();
        System.out.println("Value of data: ");
        for (int i=0; i < numRows; i++) {
            System.out.print("    row " + i + ":");
            for (int j=0; j < numCols; j++) {
                System.out.print("  " + getModel().getValueAt(i, j));
            }
            System.out.println();
        }
        System.out.println("--------------------------");
    }
}
