package DalsaBex.dcutil.dcswingutil;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;

/**
 * Remembers the last pressed or released event seen by a global AWT event
 * listener.
 */
abstract class _ATrackUIInputPressed<IE extends InputEvent> implements ITrackUIInputPressed<IE> {

	private class MyAWTEventListener implements AWTEventListener {

		@Override
		public void eventDispatched(final AWTEvent evt) {
			handleCandidateEvent(_toIEOrNull(evt));
		}
	}

	// //////////////////////////////////////////////////////////
	
	private final long evtIDPressed, evtIDReleased;
	
	/**
	 * Written on the event thread and read from any thread without synchronization.
	 */
	private IE lastEvent = null;
 
	// //////////////////////////////////////////////////////////////
	
	_ATrackUIInputPressed(
			final long eventFilter, final long evtIDPressed,  final long evtIDReleased) {
		this.evtIDPressed = evtIDPressed;
		this.evtIDReleased = evtIDReleased;
		
		// The listener is registered from the constructor and never removed, so it lives as long
		// as the Toolkit.
		Toolkit.getDefaultToolkit().addAWTEventListener(new MyAWTEventListener(), eventFilter);
	}

	// //////////////////////////////////////////////////////////////

	@Override
	public IE getLastFilteredEvent() {
		return lastEvent;
	}

	final void _setLastFilteredEvent(IE event) {
		this.lastEvent = event;
	}

	@Override
	public boolean isPressed() {
		return isPressed(getLastFilteredEvent());
	}

	/**
	 *
	 * @param evt a possibly null event
	 * @return true iff evt has the pressed event id
	 */
	private boolean isPressed(IE evt) {
		// The event ID is an int and is widened for comparison with the long constants.
		return evt != null && evt.getID() == this.evtIDPressed;
	}

	// //////////////////////////////////////////////////////////////
	
	/**
	 * @return the event as IE if it is relevant, null otherwise
	 */
	protected abstract IE _toIEOrNull(AWTEvent awtEvent);
	
	private void handleCandidateEvent(final IE candidateEvent) {
		// Events other than press and release, such as clicks or typed keys, leave the last state
		// untouched.
		if (obeysFilter(candidateEvent)) {
			_setLastFilteredEvent(candidateEvent);
		}
	}

	/**
	 * 
	 * @param evt a possibly null event
	 * 
	 * @return true iff evt is not null and it is pressed or released.
	 */
	private boolean obeysFilter(final IE evt) {
		return evt != null &&
				(evt.getID() == this.evtIDPressed || evt.getID() == this.evtIDReleased);
	}

}
