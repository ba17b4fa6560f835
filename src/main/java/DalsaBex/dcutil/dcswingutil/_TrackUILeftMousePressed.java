/*
 * Singleton that tracks whether the left mouse button is down, using the last press or release
 * seen by a global AWT mouse listener registered when the class loads.
 */
package DalsaBex.dcutil.dcswingutil;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class _TrackUILeftMousePressed extends _ATrackUIInputPressed<MouseEvent> {

	private final static _TrackUILeftMousePressed tracker = new _TrackUILeftMousePressed();
	
	public final static _TrackUILeftMousePressed getInstance() {
		return tracker;
	}
	
	private _TrackUILeftMousePressed() {
		super(AWTEvent.MOUSE_EVENT_MASK,
				MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
	}

	// //////////////////////////////////////////////////////////////

	@Override
	protected MouseEvent _toIEOrNull(AWTEvent awtEvent) {
		return awtEvent instanceof MouseEvent ? _toMEOrNull((MouseEvent)awtEvent) : null;
	}

	/**
	 * @return the event if it concerns the left mouse button, null otherwise
	 */
	private MouseEvent _toMEOrNull(final MouseEvent mouseEvent) {
		// Events of other buttons map to null and are filtered out, so they never overwrite the
		// left button's recorded state.
		return SwingUtilities.isLeftMouseButton(mouseEvent) ? mouseEvent : null;
	}

}
