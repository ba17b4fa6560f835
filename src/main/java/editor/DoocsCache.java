package editor;

import java.util.HashMap;
import java.util.Map;

import jsvnbrowser.JSVNFileInfo;

/**
 * Panel and icon files read so far, by the name they were asked for, so that a file used by many
 * components is read once. Cleared before a panel is loaded anew.
 */
public class DoocsCache {
    private static DoocsCache instance = null;
    /**
     * Keyed by the name asked for, so the same file under two names is read twice.
     */
    private final Map<String, JSVNFileInfo> files = new HashMap<String, JSVNFileInfo>();

    private DoocsCache() {
    }

    /**
     * Created on first use; all methods are synchronized, for callers on several threads.
     */
    public static synchronized DoocsCache getInstance() {
        if (instance == null)
            instance = new DoocsCache();
        return instance;
    }

    public synchronized JSVNFileInfo get(String key) {
        return files.get(key);
    }

    public synchronized void put(String key, JSVNFileInfo info) {
        // A later put under the same name replaces the entry.
        files.put(key, info);
    }

    public synchronized void clear() {
        files.clear();
    }
}
