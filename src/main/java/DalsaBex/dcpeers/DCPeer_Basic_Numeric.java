/*
 * Adds an "Enter value ..." item to the peer's popup menu. When chosen, it reads the current
 * value, max and min through getDOOCSParameter and shows an input dialog prefilled with the value.
 * It asks again, with an error message on top, until the text is a finite number inside the limits
 * or the user cancels. An accepted text is written back as the "value" parameter. Each constructor
 * hands its arguments to the superclass first and then registers the item, because the popup
 * manager comes from the superclass.
 */
package DalsaBex.dcpeers;

import DalsaBex.dcpeers.dcpedatacons.DCPE_DataCon;
import DalsaBex.dcutil.DCAlgUtil;
import DalsaBex.dcutil.dcswingutil.ComponentPopupManager;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class DCPeer_Basic_Numeric extends DCPeer_Basic {

	public DCPeer_Basic_Numeric(DCPE_Basic peBasic, DCPE_DataCon peDataCon, DCPeerElementExtra... extraPEs)
			throws IllegalArgumentException {
		super(peBasic, peDataCon, extraPEs);

		registerAndCreateInputMItem();
	}

	public DCPeer_Basic_Numeric(DCPE_Basic peBasic, DCPeerElementExtra... extraPEs)
			throws IllegalArgumentException {
		super(peBasic, extraPEs);

		registerAndCreateInputMItem();
	}

	public DCPeer_Basic_Numeric(DCPE_DataCon peDataCon, DCPeerElementExtra... extraPEs)
			throws IllegalArgumentException {
		super(peDataCon, extraPEs);

		registerAndCreateInputMItem();
	}

	public DCPeer_Basic_Numeric(DCPeerElementExtra... extraPEs)
			throws IllegalArgumentException {
		super(extraPEs);

		registerAndCreateInputMItem();
	}

	/**
	 * Builds the menu item and adds it to the peer's popup manager. Each constructor calls this
	 * exactly once.
	 */
	private void registerAndCreateInputMItem(){
		final JMenuItem inputMItem = createInputMItem();

		ComponentPopupManager manager = getComponentPopupManager();
		manager.addMenuComponents(inputMItem);
	}
	

	private JMenuItem createInputMItem(){
		final JMenuItem newMItem = new JMenuItem("Enter value ...", KeyEvent.VK_E);
		ActionListener aLst = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				getAndSetUserInput();
			}
		};
		newMItem.addActionListener(aLst);
		return newMItem;
	}

	/**
	 * The limits are read once, before the loop. On the first pass the prefix is empty, so the
	 * dialog shows no error text.
	 */
	private void getAndSetUserInput(){
		Object oVal = getDOOCSParameter("value", getDCPeerAsComponent());
		Object oMax = getDOOCSParameter("max", getDCPeerAsComponent());
		Object oMin = getDOOCSParameter("min", getDCPeerAsComponent());
		
		String sUserInput;
		String preFix = "";
		do{
			sUserInput = getUserInput(preFix, oVal, oMax, oMin);
			// A null means the user cancelled or no display is available. Nothing is written in
			// that case.
			if(sUserInput == null){
				return;
			}
			// An empty prefix means the input passed every check and ends the loop.
			preFix = calcErrorPrefix(sUserInput, oMin, oMax);
		}while( ! preFix.isEmpty() );
		
		setDOOCSParameter("value", sUserInput, null);
	}
	
	/**
	 * Returns the empty string for acceptable input, otherwise a message explaining the first
	 * failed check. Checks run in order: NaN, infinite, below min, above max. A limit is only
	 * applied when DCAlgUtil.isNormalFiniteDouble accepts it. Example with min "0" and max "10":
	 * "12" passes the first three checks, but 10 < 12, so the maximum message is returned.
	 */
	static String calcErrorPrefix(String sUserInput, Object oMin, Object oMax){
		
		Double dMin = DCAlgUtil.toDouble(oMin);
		Double dMax = DCAlgUtil.toDouble(oMax);
		Double dUserInput = DCAlgUtil.toDouble(sUserInput);

		if(dUserInput.isNaN()){
			return "Please input a valid number or press cancel.\n"
					+ " \"" + sUserInput + "\" is not a valid number.";
		}

		if(dUserInput.isInfinite()){
			return "Please input a finite number or press cancel.\n"
					+ " \"" + sUserInput + "\" is not a finite number.";
		}
		
		if(DCAlgUtil.isNormalFiniteDouble(dMin) && dUserInput < dMin){
			return "Please input a larger number or press cancel.\n"
					+ " \"" + sUserInput + "\" is smaller than the minimum " + oMin + ".";
		}
		
		if(DCAlgUtil.isNormalFiniteDouble(dMax) && dMax < dUserInput){
			return "Please input a smaller number or press cancel.\n"
					+ " \"" + sUserInput + "\" is larger than the maximum " + oMax + ".";
		}
		
		return "";
	}
	
	/**
	 * A newline separates the error prefix from the range hint only when there is a prefix. In a
	 * headless environment this returns null, which the caller treats as a cancel.
	 */
	private String getUserInput(String preFix, Object val, Object max, Object min){
		final String infix = (preFix != null && ! preFix.isEmpty()) ? "\n" : "";
		final String suffix = "Enter a value in the range [" + min + ", " + max + "].";
		String sUserInput;
		if(! GraphicsEnvironment.isHeadless()){
			sUserInput = JOptionPane.showInputDialog(getDCPeerAsComponent(), 
					 preFix + infix + suffix, val);
		}else{
			sUserInput = null;
		}
		return sUserInput;
	}
}
