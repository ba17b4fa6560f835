package editor;

import JalveZo.DOOCSLayeredPane;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows opened in this session, in the order they were opened: each with its pane, its
 * key, the file (or name) it shows and the base address it was opened with.
 */
public class DoocsFramesSession {
    private static DoocsFramesSession instance = null;

    /** One open window. */
    public static class Entry {
        /**
         * Fixed when the window is added.
         */
        public final DOOCSLayeredPane pane;
        public final String key;
        public final String file;
        public final String address;

        Entry(DOOCSLayeredPane pane, String key, String file, String address) {
            this.pane = pane;
            this.key = key;
            this.file = file;
            this.address = address;
        }
    }

    /**
     * In opening order; the same window may be added more than once.
     */
    private final List<Entry> entries = new ArrayList<Entry>();

    private DoocsFramesSession() {
    }

    public static synchronized DoocsFramesSession getInstance() {
        if (instance == null)
            instance = new DoocsFramesSession();
        return instance;
    }

    public synchronized void addDOOCSLayeredPane(DOOCSLayeredPane pane, String key, String file, String address) {
        entries.add(new Entry(pane, key, file, address));
    }

    public synchronized void removeDOOCSLayeredPane(String key, String file, String address) {
        // Removes every entry equal in key, file and address; stored entries must not hold a null
        // key, file or address, since equals is called on them.
        entries.removeIf(e -> e.key.equals(key) && e.file.equals(file) && e.address.equals(address));
    }
}
