package DalsaBex.dcutil.dcswingutil;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * This class manages the update times of DOOCSComponent. The callback is run
 * on the EDT at most once per update interval.
 */
public class DCSwingUpdateThrottle {

	/** 1000 ms */
	public static final long MIN_VISUAL_UPDATE_INTERVAL_MS = 1000;

	final Runnable callbackMethod;
	
	/**
	 * Every caller gets this value, so callbacks stay at least one interval apart, 1000 ms by
	 * default.
	 */
	volatile long updateIntervalMs = MIN_VISUAL_UPDATE_INTERVAL_MS;

	volatile long minSystemTime = 0;

	volatile boolean anUpdaterIsWaiting = false;
	
	public DCSwingUpdateThrottle(final Runnable callbackMethod) throws NullPointerException {
		this.callbackMethod = callbackMethod;
		
		if(callbackMethod == null)
			throw new NullPointerException();
	}

	public final void triggerUpdate() {

		final long waitMS;
		synchronized (this) {
			// At most one pending update exists at a time. Triggers that arrive while it waits are
			// merged into that one callback.
			if (anUpdaterIsWaiting) {
				// Notice: We do not look at the current system time. There may
				// be a too large minSystemTime, but this method call is not
				// responsible for this.
				return;
			}
			
			/* !anUpdaterIsWaiting */

			anUpdaterIsWaiting = true;
			// For example, if minSystemTime is 500 ms ahead, a new thread sleeps 500 ms before it
			// calls back.
			waitMS = minSystemTime - System.currentTimeMillis();
		}
		if (waitMS <= 0) {
			// This path runs synchronously, without holding the monitor, while the callback runs on
			// the EDT.
			updateAndCallback(waitMS); // wait lines not necessary
		} else { // waitMS > 0
			updateAndCallback_InExtraThread(waitMS);
		}
	}
	
	/**
	 * Sleeps for {@code waitMS} if positive, then resets the throttle state
	 * and runs the callback.
	 */
	private void updateAndCallback(final long waitMS) {
		if (waitMS > 0) {
			try {
				Thread.sleep(waitMS);
			} catch (InterruptedException ignore) {
			}
		}

		// Reset happens before the callback, so a trigger raised during the callback schedules a
		// further update.
		update();
		callBack();
	}
	
	/**
	 * Runs {@link #updateAndCallback(long)} in a new thread.
	 */
	void updateAndCallback_InExtraThread(final long waitMS) {
		final Runnable delayedAction = new Runnable() {
			
			@Override
			public void run() {
				updateAndCallback(waitMS);
			}
		};
		new Thread(delayedAction).start();
	}

	/**
	 * Clears anUpdaterIsWaiting and sets minSystemTime one update interval
	 * ahead.
	 */
	private synchronized void update() {
		anUpdaterIsWaiting = false;
		minSystemTime = System.currentTimeMillis() + updateIntervalMs;
	}

	/**
	 * Executes the callback on the EDT.
	 */
	private void callBack() {
		if (SwingUtilities.isEventDispatchThread()) {
			callbackMethod.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(callbackMethod);
			} catch (InvocationTargetException cause) {
				cause.printStackTrace();
			} catch (InterruptedException wantsNotBeInterrupted) {
				// An interrupt repeats the whole invokeAndWait, so the callback may run twice if
				// it had already started.
				callBack();
			}
		}
	}

}
