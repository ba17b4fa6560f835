/*
 * Defines one shared "ExternalSystem" entry with the value FromJmsMessage; the private constructor
 * allows no other instance.
 */
package dalriTia.appadmin;

final class _ExternalSystemEntry extends _StringEntry {

    static final _ExternalSystemEntry FROM_JMS_MSG = new _ExternalSystemEntry("FromJmsMessage");

    static final String _KEY = "ExternalSystem";

    private _ExternalSystemEntry(String systemName) {
        super(_KEY, systemName);
    }

}
