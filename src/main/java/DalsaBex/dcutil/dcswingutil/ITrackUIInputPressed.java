package DalsaBex.dcutil.dcswingutil;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Tracks whether an input (left mouse button, key) is currently pressed.
 */
public interface ITrackUIInputPressed<IE extends InputEvent> {

	/**
	 * The instances are created when the interface is first initialised, and each registers a
	 * global AWT listener at that moment.
	 */
	ITrackUIInputPressed<MouseEvent> TrackUILeftMousePressed = _TrackUILeftMousePressed .getInstance();
	
	ITrackUIInputPressed<KeyEvent> TrackUIKeyPressed = _TrackUIKeyPressed.getInstance();
	
	IE getLastFilteredEvent();
	
	/**
	 * This is derived from the last pressed or released event only.
	 */
	boolean isPressed();

}
