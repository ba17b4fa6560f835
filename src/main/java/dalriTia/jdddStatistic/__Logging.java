package dalriTia.jdddStatistic;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the statistic's problems through java.util.logging, named after the source's class.
 */
class __Logging {

  static void log(Level lvl, String msg, Object source, String methodName, Object... extra) {
    // Without a source the entry goes under this class's name.
    String name = source == null ? __Logging.class.getName() : source.getClass().getName();
    // Extras are appended as a list, e.g. "msg [a, b]".
    Logger.getLogger(name).logp(lvl, name, methodName, extra.length == 0 ? msg : msg + " " + Arrays.toString(extra));
  }
}
