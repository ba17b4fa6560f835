/*
 * Base for Long-valued entries; Long.class is the type _Msg.get checks.
 */
package dalriTia.appadmin;

abstract class _LongEntry extends _Entry<Long> {
    _LongEntry(final String key, final Long value) {
        super(key, value, Long.class);
    }
}
