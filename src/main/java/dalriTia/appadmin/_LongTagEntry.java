/*
 * Long entry under the key "LongTag", carrying the caller's tag in lifecycle messages.
 */
package dalriTia.appadmin;

final class _LongTagEntry extends _LongEntry {
    static final String _KEY = "LongTag";

    _LongTagEntry(Long value) {
        super(_KEY, value);
    }
}
