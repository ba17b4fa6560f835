package DalsaBex.dcpeers;

import DalsaBex.dcpeers.dcpedatacons.DCPE_DataCon;
import DalsaBex.dcpeers.dcpedatacons.DCPE_DataCon_OnlyRunMode;
import DalsaBex.dcutil.dcswingutil.ComponentPopupManager;
import DalsaBex.dcutil.dcswingutil.DCToolTipManager;

import editor.undo.SetProperty;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Basic DCPeer made of a {@link DCPE_Basic}, a {@link DCPE_DataCon} and
 * optional extra elements.
 */
public class DCPeer_Basic extends DCGenericsHandler {

	/**
	 * The order is fixed: basic first, data connection second, extras after. Basic therefore
	 * answers first for shared names. peBasic and peDataCon are not checked for null here.
	 */
	private static DCPeerElement[] toArray(DCPE_Basic peBasic, DCPE_DataCon peDataCon, DCPeerElementExtra[] extraPEs)
					throws IllegalArgumentException {
		final int nOris = 2;
		// A null extraPEs array, passed explicitly, throws NullPointerException here.
		DCPeerElement[] outPEs = new DCPeerElement[nOris + extraPEs.length];
		outPEs[0] = peBasic;
		outPEs[1] = peDataCon;

		for (int i = 0; i < extraPEs.length; i++) {
			DCPeerElement pe = extraPEs[i];
			// The index in the error message refers to extraPEs, not outPEs; extraPEs[0] goes to
			// outPEs[2].
			outPEs[i + nOris] = pe;
			if (pe == null) throwIAException(i, "null DCPeerElement");
			// Extras may not be DCPE_Basic or DCPE_DataCon, or subclasses of them, so the handler
			// holds exactly one of each.
			if (pe instanceof DCPE_Basic) throwIAException(i, "illegal type " + DCPE_Basic.class.getSimpleName());
			if (pe instanceof DCPE_DataCon)
				throwIAException(i, "illegal type " + DCPE_DataCon.class.getSimpleName());
		}

		return outPEs;
	}

	/**
	 * @param i
	 * @param msgSuffix
	 * @throws IllegalArgumentException
	 */
	private static void throwIAException(int i, String msgSuffix) throws IllegalArgumentException {
		throw new IllegalArgumentException(DCPE_Basic.class.getSimpleName() + ".toArray(...) found in extraPEs[" + i
						+ "] " + msgSuffix);
	}

    private final DCToolTipManager toolTipManager = new DCToolTipManager();
    private final ComponentPopupManager popupManager = new ComponentPopupManager();
    private final DCPE_Basic peBasic;
	private final DCPE_DataCon peDataCon;

	/**
	 * @param peBasic
	 * @param peDataCon
	 * @param extraPEs
	 * @throws IllegalArgumentException
	 */
	public DCPeer_Basic(DCPE_Basic peBasic, DCPE_DataCon peDataCon, DCPeerElementExtra... extraPEs)
					throws IllegalArgumentException {
		// The check runs statically before super, because the superclass constructor already wires
		// the exchange into every element.
		super(toArray(peBasic, peDataCon, extraPEs));
		// These fields and the two managers are set only after super returns. A callback into this
		// handler during that wiring would see them as null.
		this.peDataCon = peDataCon;
		this.peBasic = peBasic;
	}

	/**
	 * @param peBasic
	 * @param extraPEs
	 * @throws IllegalArgumentException
	 */
	public DCPeer_Basic(DCPE_Basic peBasic, DCPeerElementExtra... extraPEs) throws IllegalArgumentException {
		this(peBasic, new DCPE_DataCon_OnlyRunMode(), extraPEs);
	}

	/**
	 * @param peDataCon
	 * @param extraPEs
	 * @throws IllegalArgumentException
	 */
	public DCPeer_Basic(DCPE_DataCon peDataCon, DCPeerElementExtra... extraPEs) throws IllegalArgumentException {
		this(new DCPE_Basic(), peDataCon, extraPEs);
	}

	/**
	 * @param pes
	 * @throws IllegalArgumentException
	 */
	public DCPeer_Basic(DCPeerElementExtra... pes) throws IllegalArgumentException {
		this(new DCPE_Basic(), new DCPE_DataCon_OnlyRunMode(), pes);
	}

	public DCPE_DataCon getPeDataCon() {
		return this.peDataCon;
	}

	/**
	 * @return basic PE
	 */
	public DCPE_Basic getPEBasic() {
		return this.peBasic;
	}

	//
	// basic
	//

	/**
	 * sets the dnd text
	 * 
	 * @param txt
	 */
	public void setDnDText(String txt) {
		getPEBasic().setDnDText(txt);
	}

	public String getDnDText() {
		return getPEBasic().getDnDText();
	}

	//
	// Tool Tip Text
	//
	public String getDoocsToolTipText() {
		return getPEBasic().getDoocsToolTipText();
	}

	public void setDoocsToolTipText(String ttt) {
		// The tool tip manager is updated before the stored text.
		getDCToolTipManager().putToolTipFromPropertiesWindow(ttt);
		getPEBasic().setDoocsToolTipText(ttt);
	}

	//
	// initial Bounds
	//
	public void setInitialBounds(Rectangle bounds) {
		getPEBasic().setInitialBounds(bounds);
	}

	public Rectangle getInitialBounds() {
		return getPEBasic().getInitialBounds();
	}

	//
	// Layer
	//
	public void setDoocsLayer(String layer) {
		getPEBasic().setDoocsLayer(layer);
	}

	public String getDoocsLayer() {
		return getPEBasic().getDoocsLayer();
	}

	//
	// Scale
	//
	public void setDoocsScale(boolean scale) {
		getPEBasic().setDoocsScale(scale);
	}

	public boolean getDoocsScale() {
		return getPEBasic().getDoocsScale();
	}

	//
	// doocs Address
	//

	public void setFullDoocsAddress(String address) {
		// When the input field flag is on, the manager gets "(((Input Field)))" instead of the
		// address.
		updateDCTTMWithAddress(getDCToolTipManager(), address);
		getPeDataCon().setFullDoocsAddress(address);
	}


	public String getFullDoocsAddress() {
		return getPeDataCon().getFullDoocsAddress();
	}

	//
	// RunMode
	//
	public void setRunMode(boolean bRun) {
		getPeDataCon().setRunMode(bRun);
		// The peer is passed as is and is null until setDCPeer has been called.
		getComponentPopupManager().updateRunModeOn(bRun, getDCPeer());
	}

	public boolean isRunMode() {
		return getPeDataCon().isRunMode();
	}

	/**
	 * @return the error message of the data connection
	 */
	public String getErrorMessage() {
		return getPeDataCon().getErrorMessage();
	}

	//
	// Reconnect
	//
	public void reconnect() {
		getPeDataCon().reconnect();
	}

	
	/**
	 * @param change
	 * @return the given change untouched
	 */
	public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
		return change;
	}
	
	/**
	 * @param change
	 * @return the given change untouched
	 */
	public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
		return change;
	}
	
	
	/**
	 * @param change
	 * @return the given change untouched
	 */
	public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
		return change;
	}
	
	/**
	 * @param change
	 * @return the given change untouched
	 */
	public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
		return change;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDOOCSParameter(String parameter, String value, Component cmp) {
		// The tool tip manager is updated before the elements and the peer see the change.
		updateDCTTMWith(getDCToolTipManager(), parameter, value);
		super.setDOOCSParameter(parameter, value, cmp);
	}

	/**
	 * @param ttm
	 * @param parameter
	 * @param value
	 */
	private void updateDCTTMWith(DCToolTipManager ttm, String parameter, String value) {
		// When the input field flag is turned off, the address is read back under "adr". If no
		// element answers, ""+null gives the text "null".
		if (DCPeerElement.P_ERR_MSG.equalsIgnoreCase(parameter))
			ttm.putIOErrorMsg(value);
		else if ("adr".equalsIgnoreCase(parameter))
			updateDCTTMWithAddress(ttm, value);
		else if (DCPE_Basic.P_TTT.equalsIgnoreCase(parameter))
			ttm.putToolTipFromPropertiesWindow(value);
		else if (DCPeerElement.P_INPUTFIELD.equalsIgnoreCase(parameter))
            ttm.putFullDoocsAddress(Boolean.parseBoolean(value) ? "(((Input Field)))" : ""+getDOOCSParameter("adr", null));
	}

	/**
	 * @param ttm
	 * @param value
     * @return the result of putting the address ( or the input field text ) into the TTM
	 */
	private String updateDCTTMWithAddress(DCToolTipManager ttm, String value) {
		return ttm.putFullDoocsAddress(isInputField() ? "(((Input Field)))" : value);
	}

	protected boolean isInputField() {
		// Asked with a null component, so whichever element answers inputField must not need cmp.
		// A String "true" or a null result counts as off.
		Object value = getDOOCSParameter(DCPeerElement.P_INPUTFIELD, null);

		return value instanceof Boolean && ((Boolean) value);
	}


    public final DCToolTipManager getDCToolTipManager() {
        return this.toolTipManager;
    }

    public final ComponentPopupManager getComponentPopupManager() {
        return this.popupManager;
    }
}
