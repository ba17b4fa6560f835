/*
 * Logging contract in which the caller picks the generic return type E.
 */
package dalriTia.appadmin;

import java.util.logging.Level;

interface _ILogger {
    <E> E log(Level level, String msg, Throwable th);
}
