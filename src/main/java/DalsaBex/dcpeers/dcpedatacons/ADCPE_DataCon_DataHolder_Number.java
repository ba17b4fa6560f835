/*
 * Abstract data-connection element for a numeric channel. It holds an address, an update period in
 * seconds and a limitsFromServer flag. These are exposed as the named parameters "adr",
 * "updateTime" and "limitsFromServer", and "index" can also be set by name; any other name is
 * passed to the superclass. The update period and the flag are returned as strings. The fireNew
 * methods publish min, value and max as string property changes. Equality and hashing add the
 * address and the index to the superclass's result.
 */
package DalsaBex.dcpeers.dcpedatacons;

import JalveZo.DOOCSParameter;

import editor.jddd;

import java.awt.Component;
import java.util.List;

public abstract class ADCPE_DataCon_DataHolder_Number extends DCPE_DataCon_OnlyRunMode {

	public static final String P_ADDRESS = "adr";
	public static final String P_UPDATETIME = "updateTime";
	public static final String P_LIMITSFROMSERVER = "limitsFromServer";

	public static final float DEFAULT_UPDATETIME = 1F;
	
	/**
	 * These fields are volatile, so a write made on one thread is visible when another thread
	 * reads it.
	 */
	private volatile String address = null;
	private volatile String fullAddress = null;
	private volatile float updateTime = DEFAULT_UPDATETIME;

	private volatile boolean limitsFromServer = false;

	@Override
	public void setUpdateTime(float timeInSec) {
		updateTime = timeInSec;
	}
	
	@Override
	public float getUpdateTime() {
		return updateTime;
	}
	
	@Override
	public void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp) {
		paramLst.add(new DOOCSParameter(P_ADDRESS, jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter("index", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_UPDATETIME, jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL));
		paramLst.add(new DOOCSParameter(P_LIMITSFROMSERVER, jddd.ParameterTypes.BOOLEAN, jddd.Levels.EXPERT));
	}
	
	@Override
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		return null;
	}
	
	/**
	 * "index" is not handled here, so reads of it fall through to the superclass. The superclass
	 * receives only the name and the component.
	 */
	@Override
	public Object getDOOCSParameter(String parameter, Component dc,
			Object... obtainedByToolTipText) {
		if(P_ADDRESS.equalsIgnoreCase(parameter)){
			return getAddress();
		}else if(P_UPDATETIME.equalsIgnoreCase(parameter)){
			return "" + getUpdateTime();
		}else if(P_LIMITSFROMSERVER.equalsIgnoreCase(parameter)){
			return "" + isLimitsFromServer();
		}else {
			return super.getDOOCSParameter(parameter, dc);
		}
	}
	
	/**
	 * Parsing the index or update time throws NumberFormatException on malformed text. For the
	 * flag, any text other than "true" (ignoring case) gives false. Example: "updateTime" with
	 * "0.5" stores 0.5f.
	 */
	@Override
	public void setDOOCSParameter(String parameter, String value, Component dc) {
		if(P_ADDRESS.equalsIgnoreCase(parameter)){
			setAddress(value);
		}else if("index".equalsIgnoreCase(parameter)){
			setDoocsIndex(Integer.parseInt(value));
		}else if(P_UPDATETIME.equalsIgnoreCase(parameter)){
			setUpdateTime(Float.parseFloat(value));
		}else if(P_LIMITSFROMSERVER.equalsIgnoreCase(parameter)){
			setLimitsFromServer(Boolean.parseBoolean(value));
		}else{
			super.setDOOCSParameter(parameter, value, dc);
		}
	}
	
	@Override
	public void setFullDoocsAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	@Override
	public String getFullDoocsAddress() {
		return fullAddress;
	}
	/**
	 * Mixes the same address and index that equals compares, so equal objects get equal hashes. A
	 * null address contributes 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + getDoocsIndex(); 
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match is required, so a subclass instance never equals its parent.
		if (getClass() != obj.getClass())
			return false;
		ADCPE_DataCon_DataHolder_Number other = (ADCPE_DataCon_DataHolder_Number) obj;
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.equals(other.address)) {
			return false;
		}
		if(getDoocsIndex() != other.getDoocsIndex()){
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [address=" + getAddress() + ", isRunMode()=" + isRunMode() + "]";
	}

	/**
	 * Each value is sent as its decimal string, for example 2.5 becomes "2.5", with a null
	 * component.
	 */
	public void fireNewMin(double min){
		fireDCPropertyChange("min", "" + min, null);
	}
	
	public void fireNewVal(double val){
		fireDCPropertyChange("value", "" + val, null);
	}
	
	public void fireNewMax(double max){
		fireDCPropertyChange("max", "" + max, null);
	}
	
	
	
	boolean isLimitsFromServer() {
		return limitsFromServer;
	}
	void setLimitsFromServer(boolean limitsFromServer) {
		this.limitsFromServer = limitsFromServer;
	}
	void setAddress(String address) {
		this.address = address;
	}
	String getAddress() {
		return address;
	}
}
