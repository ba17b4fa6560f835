/*
 * Base for peer elements that send property changes and lookups through a shared data exchange
 * instead of acting on them directly. Until setDataExchange installs a real exchange, the default
 * one only prints each call to standard output and answers every read with null. Both
 * fireDCPropertyChange and getDCPropertyValue read the volatile field on each call, so they always
 * use the most recently installed exchange.
 */
package DalsaBex.dcpeers;

import java.awt.Component;

public abstract class ADCPeerElement implements DCPeerElement {

	/**
	 * The default exchange lets elements call fire and get methods before any handler is attached
	 * without failing.
	 */
	private static final IDC_Data_Exchange NULL_DATA_EXCHANGE = new IDC_Data_Exchange() {

		@Override
		public void setDOOCSParameter(String parameter, String value, Component dc) {
			System.out.println(
							"Null "+IDC_Data_Exchange.class.getSimpleName()+".setDOOCSParameter(\""+parameter+"\", \t"+value+") was called.");
		}

		@Override
		public Object getDOOCSParameter(String parameter, Component dc, Object... args) {
			System.out.println(
							"Null "+IDC_Data_Exchange.class.getSimpleName()+".getDOOCSParameter(\""+parameter+"\") = null was called.");
			return null;
		}
	};

	/**
	 * just for propagating through data exchange - will be set by
	 * DCGenericsHandler
	 */
	private volatile IDC_Data_Exchange dataExchange = NULL_DATA_EXCHANGE;

	public void fireDCPropertyChange(String parameter, String value, Component dc) {
		getDataExchange().setDOOCSParameter(parameter, value, dc);
	}

	protected Object getDCPropertyValue(String parameter, Component dc, Object... args) {
		return getDataExchange().getDOOCSParameter(parameter, dc, args);
	}

	@Override
	@Deprecated
	public void canNowUseDataExchange() {
	}

	/**
	 * @return the dataExchange
	 */
	private IDC_Data_Exchange getDataExchange() {
		return dataExchange;
	}

	@Override
	@Deprecated
	public void setDataExchange(IDC_Data_Exchange dataExchange) {
		this.dataExchange = dataExchange;
		// Calling toString on the argument makes a null exchange throw NullPointerException, after
		// the field has already been assigned.
		dataExchange.toString();
	}
	
	@Deprecated
	public final IDC_Data_Exchange privateHookToDataExchange() {
		return getDataExchange();
	}

	/**
	 * propagates an error message through the data exchange
	 * 
	 * @param errMsg
	 */
	public void fireNewErrorMessage(String errMsg) {
		// No component is passed, so receivers that dereference the component must not handle
		// P_ERR_MSG.
		fireDCPropertyChange(P_ERR_MSG, errMsg, null);
	}

}
