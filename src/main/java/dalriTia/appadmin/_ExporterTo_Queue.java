/*
 * Hands each message to a shared _Queue, which the constructor checks for null; any Exception
 * raised while offering is logged at WARNING and swallowed.
 */
package dalriTia.appadmin;

import java.util.logging.Level;

class _ExporterTo_Queue {

    private final _Queue queue;

    public _ExporterTo_Queue(_Queue queue) {
        __Utils.checkForNull(queue, "_Queue");
        this.queue = queue;
    }

    final void fire(_Msg msg) {
        try {
            getQueue().offer(msg);
        } catch (Exception ex) {
            _Logging.log(Level.WARNING, "Can not export the Message: " + msg, ex);
        }
    }

    private _Queue getQueue() {
        return queue;
    }

}
