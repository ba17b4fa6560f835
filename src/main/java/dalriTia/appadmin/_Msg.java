/*
 * Holds one message as a map from key to typed entry, with at most one entry per key. The varargs
 * constructor fills seven general entries (test flag false, sequence number, time, run id, host
 * address, host name, computer user) and then adds the caller's entries, which replace a general
 * entry only when both have the same class type. The set-based constructor, used for received JMS
 * messages, adds just the system entry and the given entries. Typed getters return null on a
 * missing key or a type mismatch.
 */
package dalriTia.appadmin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

final class _Msg implements Iterable<_Entry<?>> {

    private static final int N_GENERAL_ENTRIES = 7;

    /**
     * JMS message selector that matches only messages whose isTest property is the string "true";
     * senders write every value as a string, so a Boolean true flag matches it.
     */
    static final String _TEST_MSG_FILTER = "isTest = '" + Boolean.TRUE + "'";

    static final _Msg _createTestMessage(String name) {
        return new _Msg(_TestEntry.TE_TRUE, new _NameEntry(name));
    }

    /**
     * should be used from within this package only
     *
     * @param extraEntries
     */
    public _Msg(_Entry<?>... extraEntries) {
        // Sized for the general entries plus the extras; for example, two extras give 9.
        final int initialCapacity = N_GENERAL_ENTRIES + extraEntries.length;
        this.entries = new HashMap<>(initialCapacity);

        put(_TestEntry.TE_FALSE);
        put(_NrGeneratorEntry.create());
        put(_TimeEntry.create());
        put(_RunIDEntry.RUNID_ENTRY);
        final _HostInfo hostInfo = _HostInfo.getInstance();
        put(hostInfo.hostAddressEntry);
        put(hostInfo.hostNameEntry);
        put(hostInfo.computerUserEntry);
        // Runs after the defaults, so a caller entry under the same key, such as TE_TRUE from
        // _createTestMessage, can replace one.
        put_ReplaceOnlyIfTypeOK(getEntries(), extraEntries);
    }

    /**
     * used by {@link _JMSMessageWrapper}
     *
     * @param sysEnty
     * @param entrySet
     */
    _Msg(_ExternalSystemEntry sysEnty, Set<_Entry<?>> entrySet) {
        final int initialCapacity = entrySet.size() + 1;
        this.entries = new HashMap<>(initialCapacity);

        // Added first, so a property under the same key would replace it.
        put(sysEnty);
        for (_Entry<?> entry : entrySet) {
            put(entry);
        }
    }

    @Override
    public final Iterator<_Entry<?>> iterator() {
        return getEntries().values().iterator();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final Map<String, _Entry<?>> entries = getEntries();

        sb.append(_Msg.class.getSimpleName()).append("(");
        toStringBuilder(sb, entries);
        sb.append(")");

        return sb.toString();
    }

    /**
     * The empty prototype array carries the wanted type at run time, which generics alone cannot.
     * For example, getString passes new String[0], so a Long entry under that key gives null. A
     * missing key throws on entry.getClassType(), and the catch turns that into null too.
     */
    public <E> E get(final String key, final E[] prototypeType) {
        try {
            final _Entry<E> entry = (_Entry<E>) getEntries().get(key);
            if (!prototypeType.getClass().getComponentType().equals(entry.getClassType())) {
                return null;
            } else {
                return entry.getValue();
            }
        } catch (Throwable th) {
            return null;
        }
    }

    public String getString(final String key) {
        return get(key, new String[0]);
    }

    public Long getLong(final String key) {
        return get(key, new Long[0]);
    }

    public final Long getTimeMS() {
        return get("Time", new Long[0]);
    }

    public final Long getNr() {
        return get(_NrGeneratorEntry._KEY, new Long[0]);
    }

    public final String getRunId() {
        return getString("RunId");
    }

    public final String getHostAddress() {
        return getString("hostAddress");
    }

    public final String getHostName() {
        return getString("hostName");
    }

    public final String getComputerUser() {
        return getString("computerUser");
    }

    /**
     * False when the flag is absent or not Boolean-typed.
     */
    public final boolean isTestMsg() {
        final Boolean retVal = get("isTest", new Boolean[0]);
        return retVal != null ? retVal : false;
    }

    /**
     * Writes straight into the map, skipping the type check the constructor applies.
     */
    public void setTestMsg(boolean isTestMsg) {
        getEntries().put("isTest", _TestEntry.get(isTestMsg));
    }

    @Deprecated
    void setTimeMs(long newTimeMS) {
        getEntries().put("Time", new _TimeEntry(Long.valueOf(newTimeMS)));
    }

    public boolean contains(final _Entry<?> entry) {
        return getEntries().containsValue(entry);
    }

    /**
     * Tries the map's equals-based lookup first, then compares each entry with
     * _Entry.equalByValue.
     */
    public boolean containsByValue(final _Entry<?> entry) {
        if (contains(entry)) {
            return true;
        }
        for (_Entry<?> e : getEntries().values()) {
            if (_Entry.equalByValue(entry, e)) {
                return true;
            }
        }
        return false;
    }

    private final Map<String, _Entry<?>> getEntries() {
        return entries;
    }

    private final Map<String, _Entry<?>> entries;

    private void put(final _Entry<?> entry) {
        if (entry != null) {
            getEntries().put(entry.getKey(), entry);
        }
    }

    private void put_ReplaceOnlyIfTypeOK(final Map<String, _Entry<?>> entries, final _Entry<?>... extraEntries) {
        for (_Entry<?> entry : extraEntries) {
            if (entry != null && entry.getKey() != null) {
                put_ReplaceOnlyIfTypeOK(entries, entry);
            }
        }
    }

    private _Entry<?> put_ReplaceOnlyIfTypeOK(Map<String, _Entry<?>> entries, _Entry<?> newEntry) {
        final String key = newEntry.getKey();
        // A key already present with a different class type keeps the old entry, logs a warning
        // and returns it; otherwise the new entry is stored and the previous one, or null, is
        // returned.
        if (entries.containsKey(key) && !entries.get(key).getClassType().equals(newEntry.getClassType())) {
            final _Entry<?> oldEntry;
            oldEntry = entries.get(key);
            _Logging.log(Level.WARNING, complainMsg(key, oldEntry.getClassType(), newEntry), null);
            return oldEntry;
        } else {
            return entries.put(key, newEntry);
        }
    }

    private String complainMsg(String key, Class<?> oldClassType, _Entry<?> newEntry) {
        return AppAdmin.class.getSimpleName() + ".put_ReplaceOnlyIfTypeOK(key = " + key + ", classType = "
            + (oldClassType == null ? "null" : oldClassType.getSimpleName())
            + ", ...) encountered incompatible new entry: '" + newEntry
            + "' keep the original entry to enforce type safety";
    }

    /**
     * Produces, for example, "a, b" for two entries: each entry is followed by the separator, and
     * the trailing one is cut when the map is non-empty, so an empty map adds nothing.
     */
    private void toStringBuilder(StringBuilder sb, final Map<String, _Entry<?>> entries) {
        String entrySep = ", ";
        for (final _Entry<?> entry : entries.values()) {
            sb.append(entry).append(entrySep);
        }
        if (entries.size() > 0) {
            // cut off the last entrySep
            sb.setLength(sb.length() - entrySep.length());
        }
    }
}
