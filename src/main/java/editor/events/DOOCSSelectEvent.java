package editor.events;

import JalveZo.DOOCSComponent;

/**
 * This interface must be implemented by a class intending to select the components an undo or
 * redo has changed.
 */
public interface DOOCSSelectEvent {
    /**
     * An empty array clears the selection.
     */
    void DOOCSObjectSelected(DOOCSComponent[] components);
}
