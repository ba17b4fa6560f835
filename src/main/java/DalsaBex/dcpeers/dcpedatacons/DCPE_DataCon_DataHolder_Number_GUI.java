/*
 * Adds a non-modal "Debug IO Form" dialog that holds a max/val/min table to the numeric holder.
 * The expert boolean parameter ShowDebugIOForm reports the dialog's visibility and toggles it.
 * Every setDOOCSParameter call, including ShowDebugIOForm itself, is also forwarded to the table.
 * The data-exchange hooks are passed on to the table as well.
 */
package DalsaBex.dcpeers.dcpedatacons;

import JalveZo.DOOCSParameter;

import DalsaBex.dcpeers.IDC_Data_Exchange;

import editor.jddd;

import java.awt.Component;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DCPE_DataCon_DataHolder_Number_GUI extends ADCPE_DataCon_DataHolder_Number {
	
	private static final String P_SHOW_DEBUG_IO_FORM = "ShowDebugIOForm";

	/**
	 * Field initializers run in textual order, so the table must be declared before the dialog.
	 * Otherwise createDebugIOForm would find it null.
	 */
	private final DCPE_DataCon_Helper_MaxValMinIOJTable debugTbl = 
			new DCPE_DataCon_Helper_MaxValMinIOJTable(_getDataExchange());

	private final JDialog debugIOForm = createDebugIOForm();

	public DCPE_DataCon_Helper_MaxValMinIOJTable getDebugTbl() {
		return debugTbl;
	}

	JDialog getDebugIOForm() {
		return debugIOForm;
	}
	
	private boolean isShowDebugIOForm() {
		return getDebugIOForm().isVisible();
	}

	private void showDebugIOForm(boolean doShow) {
		getDebugIOForm().setVisible(doShow);
	}
	
	@Override
	public void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp) {
		paramLst.add(new DOOCSParameter(P_SHOW_DEBUG_IO_FORM, jddd.ParameterTypes.BOOLEAN, jddd.Levels.EXPERT));
		super.addDoocsParameter(paramLst, cmp);
	}

	@Override
	public Object getDOOCSParameter(String parameter, Component dc, Object... obtainedByToolTipText) {
		if(P_SHOW_DEBUG_IO_FORM.equalsIgnoreCase(parameter)){
			// Returns a Boolean, unlike the string values the superclass returns.
			return isShowDebugIOForm();
		}else{
			return super.getDOOCSParameter(parameter, dc);
		}
	}
	
	@Override
	public void setDOOCSParameter(String parameter, String value, Component dc) {
		if(P_SHOW_DEBUG_IO_FORM.equalsIgnoreCase(parameter)){
			showDebugIOForm(Boolean.parseBoolean(value));
		}else{
			super.setDOOCSParameter(parameter, value, dc);
		}
		
		// Forwarded after local handling, so the table sees every parameter, including those
		// handled above.
		getDebugTbl().setDOOCSParameter(parameter, value, dc);
	}

	private JDialog createDebugIOForm() {
		// The dialog has no owner frame. HIDE_ON_CLOSE keeps it for reuse, and after a close
		// ShowDebugIOForm reads false.
		final JDialog dialog = new JDialog((JFrame)null, "Debug IO Form", false);
		dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		
		JPanel panel = new JPanel();
		dialog.add(panel);

		panel.add(getDebugTbl());

		dialog.pack();
		return dialog;
	}
	
	
	/**
	 * Runs during field initialization, before any constructor body.
	 */
	private IDC_Data_Exchange _getDataExchange(){
		return privateHookToDataExchange();
	}

	@Deprecated
	@Override
	public void canNowUseDataExchange() {
		super.canNowUseDataExchange();
		getDebugTbl().canNowUseDataExchange();
	}

	@Deprecated
	@Override
	public void setDataExchange(IDC_Data_Exchange dataExchange) {
		super.setDataExchange(dataExchange);
		getDebugTbl().setDataExchange(dataExchange);
	}
	
}
