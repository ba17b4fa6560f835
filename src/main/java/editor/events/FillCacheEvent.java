package editor.events;

/**
 * This interface must be implemented by a class so objects of this class can fill the EditorCache.
 */
public interface FillCacheEvent {
    /**
     * Takes no arguments; the implementor decides what to put into the EditorCache.
     */
    void fillCache();
}
