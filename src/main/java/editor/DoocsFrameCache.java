package editor;

import JalveZo.DOOCSLayeredPane;

import java.util.HashMap;
import java.util.Map;

/**
 * The panes of the windows open now (history and plot windows), by a key such as "Hist:" plus
 * the address, so that a second request for the same window brings the open one to the front.
 */
public class DoocsFrameCache {
    private static DoocsFrameCache instance = null;
    /**
     * One pane per key; putting a key again replaces the pane held.
     */
    private final Map<String, DOOCSLayeredPane> panes = new HashMap<String, DOOCSLayeredPane>();

    private DoocsFrameCache() {
    }

    /**
     * Created on first use; all access is synchronized.
     */
    public static synchronized DoocsFrameCache getInstance() {
        if (instance == null)
            instance = new DoocsFrameCache();
        return instance;
    }

    public synchronized DOOCSLayeredPane getDOOCSLayeredPane(String key) {
        return panes.get(key);
    }

    public synchronized void addDOOCSLayeredPane(String key, DOOCSLayeredPane pane) {
        panes.put(key, pane);
    }

    public synchronized void removeDOOCSLayeredPane(String key) {
        // Has to be called when the window closes, or a later request finds the closed pane.
        panes.remove(key);
    }
}
