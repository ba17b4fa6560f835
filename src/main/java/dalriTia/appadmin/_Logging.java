package dalriTia.appadmin;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * Forwards every log call to all registered loggers; a console logger is registered at class load.
 */
class _Logging {
    private static final AtomicLong refCount = new AtomicLong(0);
    /**
     * Copy-on-write list so loggers can be iterated while another thread adds one.
     */
    private static final List<_ILogger> logger = new CopyOnWriteArrayList<>();

    static {
        logger.add(new ConsoleLogger());
    }

    /**
     * is guaranteed not to raise any exceptions
     *
     * @param <E> as a helper for generic methods - don't care about it
     * @return always null
     */
    static public final <E> E log(final Level lvl, final String msg, final Throwable thr) {
        try {
            // Counts every call, including those a logger drops.
            refCount.incrementAndGet();
            for (_ILogger iLogger : logger) {
                iLogger.log(lvl, msg, thr);
            }
        } catch (Throwable thr_) { // ignore
            Level.WARNING.intValue();
        }

        return null;
    }

    static final long _getCount() {
        return refCount.get();
    }

    /**
     * simple logging to the console for out / severe messages.
     */
    private static class ConsoleLogger implements _ILogger {
        private final AtomicLong refCount = new AtomicLong(0);

        public ConsoleLogger() {
        }

        @Override
        public <E> E log(final Level lvl, String msg, final Throwable thr) {
            // Each console logger counts its own calls, so printing stops for good after the
            // configured maximum; a maximum of zero or less prints nothing.
            final long cnt = refCount.incrementAndGet();
            // only the first messages up to the configured maximum are printed
            if (cnt > 0 && cnt <= AppAdminContext.getInstance().getMaxConsoleLoggings()) {
                return (E) doLog(lvl, msg, thr);
            } else {
                return null; // ignore silently
            }
        }

        private Object doLog(final Level lvl, String msg, final Throwable thr) {
            // WARNING and above go to System.err, everything else and a null level to System.out.
            final boolean isSevere = lvl != null && lvl.intValue() >= Level.WARNING.intValue();
            final PrintStream printStream = isSevere ? System.err : System.out;
            printStream.println("AppAdmin._Logging " + lvl + " Msg: " + msg);
            if (thr != null) {
                thr.printStackTrace(printStream);
            }
            return null;
        }
    }

}
