package DalsaBex.dcpeers.dcpedatacons;

import DalsaBex.dcpeers.DCPeerElement;

/**
 * Connection element with run mode, status, reconnect and update period in seconds.
 */
public interface DCPE_DataCon extends DCPeerElement {

	void setFullDoocsAddress(String fullAddress);
	String getFullDoocsAddress();
	
	void setRunMode(boolean isRun);
	boolean isRunMode();

	boolean isDeadTime();
	String getErrorMessage();
	
	void reconnect();
	
	void setUpdateTime(float timeInSec);
	float getUpdateTime();
	
	
}
