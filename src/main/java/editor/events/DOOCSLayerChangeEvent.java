package editor.events;

/**
 * This interface must be implemented by a class intending to listen to changes of the currently selected DOOCSLayeredPane layer in the associated DOOCSEditor.
 */
public interface DOOCSLayerChangeEvent {
    /**
     * The layer index arrives as a String, so callers pass its text form rather than an int.
     */
    void DOOCSLayerChanged(String newLayerIndex);
}
