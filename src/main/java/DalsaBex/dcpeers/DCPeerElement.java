package DalsaBex.dcpeers;

import JalveZo.DOOCSParameter;

import java.awt.Component;
import java.util.List;

/**
 * element of a DCPeer holding a group of DOOCS parameters and the methods to
 * get and set them
 */
public interface DCPeerElement {

	/*
	 * Common DOOCS Parameter Names
	 */
	public static final String P_MIN = "min";
	/**
	 * Keys for getDOOCSParameter and setDOOCSParameter. The implementations shown compare them
	 * ignoring case, so names differing only in case are the same key.
	 */
	public static final String P_VAL = "value";
	public static final String P_MAX = "max";
	public static final String P_PRECICION = "precision";
	public static final String PS_VALUE_EQUALS = "#hasEqualValue";
	/**
	 * P_ERR_MSG is used within decendents
	 * 
	 * @see ADCPeerElement#fireNewErrorMessage(String)
	 */
	public static final String P_ERR_MSG = "errMsg";
	public static final String P_DEADTIME_S = "deadTime";
	public static final String P_DEADTIMEUNTILMS = "deadtimeUntilMS";
	/**
	 * DCPeer_Basic.isInputField counts this key as on only when some element returns Boolean true
	 * for it.
	 */
	public static final String P_INPUTFIELD = "inputField";
	public static final String P_STARTVALUE = "startValue";

	/**
	 * add all Params you want out here
	 * 
	 * @param paramLst
	 * @param cmp
	 */
	void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp);

	/**
	 * @param parameter
	 *            param we're interested in
	 * @return the values allowed by this param, or null
	 */
	String[] getDOOCSPropertyAllowedValues(String parameter);

	/**
	 * set the dataExchange unit over which we transfer the parameters
	 * 
	 * @param dataExchange
	 */
	@Deprecated
	void setDataExchange(IDC_Data_Exchange dataExchange);

	/**
	 * After the connection to the DataExchange is finished we're ready to
	 * start.
	 */
	@Deprecated
	void canNowUseDataExchange();
	
	/**
	 * get keyed parameter value
	 * @param parameter
	 * @param cmp
	 * @param args
	 * @return value or null
	 */
	Object getDOOCSParameter(String parameter, Component cmp, Object... args);

	/**
	 * set keyed parameter value
	 * @param parameter
	 * @param value
	 * @param cmp
	 */
	void setDOOCSParameter(String parameter, String value, Component cmp);
}
