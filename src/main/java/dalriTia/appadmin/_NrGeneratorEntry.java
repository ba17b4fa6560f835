/*
 * Long entry under the key "Nr". create takes the next value of one shared atomic counter, so
 * messages built by _Msg are numbered 1, 2, 3 and so on across threads.
 */
package dalriTia.appadmin;

import java.util.concurrent.atomic.AtomicLong;

final class _NrGeneratorEntry extends _LongEntry {
    private static final AtomicLong refCount = new AtomicLong(0);
    static final String _KEY = "Nr";

    static _NrGeneratorEntry create() {
        return new _NrGeneratorEntry(refCount.incrementAndGet());
    }

    @Deprecated
    _NrGeneratorEntry(Long nextNr) {
        super(_KEY, nextNr);
    }
}
