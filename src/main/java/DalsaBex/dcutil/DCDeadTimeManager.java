package DalsaBex.dcutil;

// @formatter:off
/**
 *  * use:
 *      * 			//runnable:
 *      * 				if(myDeadTimeManager.isStillDeadTime())	{ //if still in deadtime do nothing
 *      * 				} else { //end of deadtime
 *      * 					... //do stuff for deadtime end and return
 *      * 				}
 *      * 			...
 *      * 			//somewhere else in c'tor or when setting a new value etc.:
 *      * 			... //setting a new value comes here
 *      * 			myDeadTimeManager.startDeadTime(); //start new deadTime
 * @formatter:on
 */
public class DCDeadTimeManager {

	public static final long DEFAULT_DEADTIME_MS = 4000L;
	
	/**
	 * Volatile so the timer thread and the thread setting values see each other's writes without
	 * locking.
	 */
	private volatile long deadTimeInMS = DEFAULT_DEADTIME_MS;
	/**
	 * An end of 0 means the dead time has already expired for any current clock reading.
	 */
	private volatile long deadTimeEnd = 0L;

	//writers:
	/** starts dead time and returns systemTime when it ends */
	public final long startDeadTime() {
		return startDeadTime(System.currentTimeMillis());
	}
	/*package*/ final long startDeadTime(long fromMS) {
		// Uses the current duration, so later changes to it do not affect a dead time that has
		// already started.
		return setDeadTimeEnd(fromMS + getDeadTimeInMS());
	}

	/*package*/ final long getDeadTimeEnd() {
		return deadTimeEnd;
	}
	/*package*/ final long setDeadTimeEnd(long deadTimeEnd) {
		this.deadTimeEnd = deadTimeEnd;
		return getDeadTimeEnd();
	}
	
	//readers:
	/** @return true if you should do nothing and false when at end of deadTime (start again with {@link #startDeadTime() }) */
	public final boolean isStillDeadTime() {
		return isStillDeadTime(System.currentTimeMillis());
	}

	/*package*/ final boolean isStillDeadTime(long nowMS) {
		// Inclusive, so the exact end millisecond still counts as dead time.
		return nowMS <= getDeadTimeEnd();
	}

	/** does not change already started deadtimes (of course you ca use {@link #startDeadTime()} for that, too). */
	public final void setDeadTimeToInMS(long deadTimeInMS) {
		this.deadTimeInMS = deadTimeInMS;
	}
	
	public final long getDeadTimeInMS() {
		return this.deadTimeInMS;
	}
	public long getDeadTimeUntilMS() {
		return this.deadTimeEnd;
	}
	
	public void setDeadTimeToInS(float newDeadTimeS) {
		final float newDeadTimeMS = newDeadTimeS * 1000f;
		// The 1000 ms margin keeps the float comparison away from the long limits, where float
		// cannot represent values exactly; values beyond it are clamped.
		if(newDeadTimeMS<Long.MIN_VALUE+1000) //clamp to the long range
			setDeadTimeToInMS(Long.MIN_VALUE);
		else if(newDeadTimeMS>Long.MAX_VALUE-1000) //clamp to the long range
			setDeadTimeToInMS(Long.MAX_VALUE);
		else 
			setDeadTimeToInMS((long)newDeadTimeMS);
	}
	public float getDeadTimeInS() {
		return getDeadTimeInMS() / 1000f;
	}
	@Override
	public String toString() {
		return "DeadTimeManager [deadTimeInMS = " + this.deadTimeInMS + ", deadTimeEnd = " + this.deadTimeEnd + ", isStillDeadTime() = " + isStillDeadTime()
				+ ", currentTimeMillis = " + System.currentTimeMillis() + "]";
	}
	
}
