/*
 * Provides only two "Event" string entries, started and stopped, because the private constructor
 * allows no other instances.
 */
package dalriTia.appadmin;

/**
 * Internal AppAdmin.Event class.
 */
final class _EventEntry extends _StringEntry {

    static final _EventEntry STARTED = new _EventEntry("started");
    static final _EventEntry STOPPED = new _EventEntry("stopped");

    static final String _KEY = "Event";

    private _EventEntry(String name) {
        super(_KEY, name);
    }

}
