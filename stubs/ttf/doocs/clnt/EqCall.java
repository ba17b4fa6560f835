// Stand-in for the control system's Java client class EqCall: reads, writes, lists names and
// runs monitors. It talks to an in-process store (EqStore) filled from the data file named by the
// system property doocs.data, not to a network.
package ttf.doocs.clnt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class EqCall {

    /** All monitors run one after the other on this daemon thread. */
    private static final ScheduledExecutorService MONITOR_THREAD =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "EqCall monitor");
                t.setDaemon(true);
                return t;
            });
    private static final Map<Integer, Monitor> MONITORS = new ConcurrentHashMap<Integer, Monitor>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, String> OPTIONS = new ConcurrentHashMap<Integer, String>();

    public EqCall() {
    }

    public static String versionStringWithBuildId() {
        return "ttf.doocs.clnt stand-in 1.0 (in-process store, data file -D" + EqStore.DATA_FILE_PROPERTY + ")";
    }

    /** Reads the address into out; returns out.error(). The request data is used for images and .HIST. */
    public int get(EqAdr adr, EqData request, EqData out) {
        EqStore.get().read(adr, request, out);
        return out.error();
    }

    /** Writes data to the address; out is emptied or carries the error; returns out.error(). */
    public int set(EqAdr adr, EqData data, EqData out) {
        EqStore.get().write(adr, data, out);
        return out.error();
    }

    /** One level of names below the address as A_USTR (see EqStore.names). */
    public EqData names(EqAdr adr) {
        return EqStore.get().names(adr);
    }

    /** 1: protocol name (DOOCS, TINE, EPICS, TANGO); 2: an info text; others: set_option's text or null. */
    public String get_option(EqAdr adr, int option) {
        if (option == 1) {
            return adr == null ? "DOOCS" : adr.protocol().toUpperCase();
        }
        if (option == 2) {
            return EqStore.get().info(adr);
        }
        return OPTIONS.get(option);
    }

    /** Remembers the option's value as text; it has no effect on the stand-in. */
    public void set_option(EqAdr adr, int option, EqData value) {
        OPTIONS.put(option, value == null ? "" : value.get_string());
    }

    /**
     * Starts a monitor: the callback gets out, filled by a read of the address, on the monitor
     * thread. The first read is at once; then mode 3 reads every 'time' seconds (at least 0.1),
     * any other mode (1) reads when the value was set (checked every 0.1 s). Returns the id (> 0).
     */
    public int get_monitor(EqAdr adr, EqData request, EqData out, int mode, float time,
            EqCallback callback, Object userData) {
        EqData req = new EqData();
        if (request != null) {
            req.copyFrom(request);
        }
        Monitor m = new Monitor(adr == null ? null : new EqAdr(adr.toString()), req, out, mode == 3,
                callback, userData);
        long period = mode == 3 ? Math.max(100, (long) (time * 1000)) : 100;
        int id = NEXT_ID.getAndIncrement();
        MONITORS.put(id, m);
        m.future = MONITOR_THREAD.scheduleWithFixedDelay(m, 0, period, TimeUnit.MILLISECONDS);
        return id;
    }

    /** Stops the monitor with this id; unknown ids are ignored. */
    public void clear_monitor(int id) {
        Monitor m = MONITORS.remove(id);
        if (m != null) {
            m.stop();
        }
    }

    private static final class Monitor implements Runnable {
        final EqAdr adr;
        final EqData request;
        final EqData out;
        final boolean periodic;
        final EqCallback callback;
        final Object userData;
        volatile ScheduledFuture<?> future;
        volatile boolean stopped;
        int lastVersion = Integer.MIN_VALUE;

        Monitor(EqAdr adr, EqData request, EqData out, boolean periodic, EqCallback callback, Object userData) {
            this.adr = adr;
            this.request = request;
            this.out = out;
            this.periodic = periodic;
            this.callback = callback;
            this.userData = userData;
        }

        void stop() {
            stopped = true;
            if (future != null) {
                future.cancel(false);
            }
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            if (!periodic) {
                int version = EqStore.get().version(adr);
                if (version == lastVersion) {
                    return;
                }
                lastVersion = version;
            }
            try {
                EqStore.get().read(adr, request, out);
                if (callback != null) {
                    callback.dataCallback(out, userData);
                }
            } catch (Exception e) {
                // an exception would end the scheduling of this monitor
                e.printStackTrace();
            }
        }
    }
}
