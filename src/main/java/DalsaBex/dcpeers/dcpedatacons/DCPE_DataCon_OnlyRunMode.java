/*
 * A DCPE_DataCon with no DOOCS connection of its own: the address, update-time, reconnect and
 * parameter-listing methods do nothing or return fixed values. It keeps only run mode, an error
 * message, an index and a dead-time window, and offers them through the getDOOCSParameter and
 * setDOOCSParameter string interface. Dead time works like this: setAndHandleDeadtimeUntil only
 * ever moves the deadline later, and the first time a deadline lies in the future it sets the flag
 * and starts a thread that clears it once the deadline has passed. All state is volatile because
 * that thread reads and writes it too.
 */
package DalsaBex.dcpeers.dcpedatacons;

import JalveZo.DOOCSParameter;

import DalsaBex.dcpeers.ADCPeerElement;
import DalsaBex.dcutil.DCDeadTimeManager;

import java.awt.Component;
import java.util.List;

public class DCPE_DataCon_OnlyRunMode extends ADCPeerElement implements
		DCPE_DataCon {

	@Override
	public void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp) {
	}

	@Override
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		return null;
	}

	public final static String P_INDEX = "index";

	/**
	 * Names are matched ignoring case. The index is returned as a String, and any other name
	 * yields null.
	 */
	@Override
	public Object getDOOCSParameter(String parameter, Component dc,
			Object... ofArray) {
		if ("errMsg".equalsIgnoreCase(parameter)) {
			return getErrorMessage();
		}
		if (P_INDEX.equalsIgnoreCase(parameter)) {
			return "" + getDoocsIndex();
		}
		return null;
	}

	/**
	 * The "deadtimeUntilMS" value is an absolute System.currentTimeMillis deadline, not a
	 * duration. A non-numeric value throws NumberFormatException, and unknown names are ignored.
	 */
	@Override
	public void setDOOCSParameter(String parameter, String value, Component dc) {
		if ("errMsg".equalsIgnoreCase(parameter)) {
			setErrorMessage(value);
		} else if ("deadtimeUntilMS".equalsIgnoreCase(parameter)) {
			setAndHandleDeadtimeUntil(Long.parseLong(value));
		}
	}

	private volatile String errorMessage = null;
	private volatile boolean runMode = false;
	private volatile boolean isDeadTime = false;
	/**
	 * Starting at 0 means the first deadline in the future is always accepted by
	 * setAndHandleDeadtimeUntil.
	 */
	private volatile long deadtimeUntilMS = 0L;

	@Override
	public void setFullDoocsAddress(String patchedFullAddress) {
	}

	@Override
	public String getFullDoocsAddress() {
		return null;
	}

	@Override
	public void setUpdateTime(float updateTime) {

	}

	@Override
	public float getUpdateTime() {
		// A fixed value, because setUpdateTime stores nothing.
		return -999;
	}

	@Override
	public void reconnect() {
	}

	@Override
	public final boolean isDeadTime() {
		return isDeadTime;
	}

	public void setDeadTime(boolean isDeadTime) {
		this.isDeadTime = isDeadTime;
	}

	@Override
	public void setRunMode(boolean bRun) {
		this.runMode = bRun;
	}

	@Override
	public boolean isRunMode() {
		return this.runMode;
	}

	public boolean isDesignMode() {
		return !isRunMode();
	}

	@Override
	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	private volatile int doocsIndex = 0;

	public int getDoocsIndex() {
		return doocsIndex;
	}

	public void setDoocsIndex(int index) {
		this.doocsIndex = index;
	}

	/**
	 * Only runMode takes part, matching equals; 1231 and 1237 are the constants Boolean.hashCode
	 * uses.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (runMode ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DCPE_DataCon_OnlyRunMode other = (DCPE_DataCon_OnlyRunMode) obj;
		if (runMode != other.runMode)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DCPE_DataCon_OnlyRunMode [runMode=" + runMode + "]";
	}

	/**
	 * The deadline is now plus the configured dead time; for example, a "deadTime" property of
	 * "0.5" gives now + 500 ms.
	 */
	protected final void suppressReadingForADeadtime() {
		setAndHandleDeadtimeUntil(System.currentTimeMillis()
				+ retrieveDeadTimeMS());
	}

	/**
	 * Converts seconds to milliseconds, dropping any fraction, and falls back to the manager
	 * default when the property is missing or unparseable.
	 */
	private long retrieveDeadTimeMS() {
		Float dtS = retrieveDeadTimeS();
		return dtS == null ? DCDeadTimeManager.DEFAULT_DEADTIME_MS : (long) (dtS * 1000f);
	}

	/**
	 * Accepts a Float as is or any value whose text parses as a float; an empty text or a parse
	 * failure gives null.
	 */
	private Float retrieveDeadTimeS() {
		Object oDeadTimeS = getDCPropertyValue("deadTime", null);
		if (oDeadTimeS instanceof Float)
			return (Float) oDeadTimeS;
		if (oDeadTimeS != null && oDeadTimeS.toString().length() > 0) {
			try {
				return Float.parseFloat(oDeadTimeS.toString());
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Earlier or equal deadlines are ignored, so a shorter request cannot cut a running dead time
	 * short; with the deadline at 5000, a request for 4000 changes nothing.
	 */
	private void setAndHandleDeadtimeUntil(long deadtimeUntilMS) {
		if (deadtimeUntilMS <= this.deadtimeUntilMS)
			return;
		this.deadtimeUntilMS = deadtimeUntilMS;
		handleDeadtimeUntil();
	}

	/**
	 * If the flag is already set, the running thread picks up the extended deadline after its
	 * current sleep, so no second thread is started.
	 */
	private void handleDeadtimeUntil() {
		if (isWaitTimeLeft()) {
			if (isDeadTime())
				return;
			setDeadTime(true);
			resetIsDeadtimeInExtraThreadAtAppropriateTime();
		} else {
			setDeadTime(false);
		}
	}

	/**
	 * The thread sleeps for the remaining time and then checks again, because the deadline may
	 * have been extended meanwhile. An exception such as an interrupt restarts the loop, and the
	 * flag is cleared only once no time is left.
	 */
	private void resetIsDeadtimeInExtraThreadAtAppropriateTime() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						while (isWaitTimeLeft()) {
							setDeadTime(true);
							Thread.sleep(calcWaittimeMS());
						}
						break;
					} catch (Exception e) {
						continue;
					}
				}
				setDeadTime(false);
			}
		}).start();
	}

	/**
	 * Becomes zero or negative once the deadline has passed, which isWaitTimeLeft treats as no
	 * wait.
	 */
	private long calcWaittimeMS() {
		return deadtimeUntilMS - System.currentTimeMillis();
	}

	private boolean isWaitTimeLeft() {
		return 0L < calcWaittimeMS();
	}

}
