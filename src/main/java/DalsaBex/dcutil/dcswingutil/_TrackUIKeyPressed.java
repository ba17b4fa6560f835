/*
 * Singleton that tracks whether a key is down, using the last KEY_PRESSED or KEY_RELEASED of any
 * key seen by a global AWT listener registered at class load.
 */
package DalsaBex.dcutil.dcswingutil;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

class _TrackUIKeyPressed extends _ATrackUIInputPressed<KeyEvent> {

	private final static _TrackUIKeyPressed tracker = new _TrackUIKeyPressed();
	
	public final static _TrackUIKeyPressed getInstance() {
		return tracker;
	}
	
	private _TrackUIKeyPressed() {
		super(AWTEvent.KEY_EVENT_MASK,
				KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED);
	}

	@Override
	protected KeyEvent _toIEOrNull(AWTEvent awtEvent) {
		return awtEvent instanceof KeyEvent ? (KeyEvent)awtEvent : null;
	}
}
