package dalriTia.jdddStatistic;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;

/**
 * Reads a panel's statistic from the panel table (a row per run: NAME, STARTED, STOPPED in ms).
 */
class _TBHandler_Panel {

  private final _DBHandler dbHandler;

  _TBHandler_Panel(_DBHandler dbHandler) {
    this.dbHandler = dbHandler;
  }

  /**
   * Last start ever, and since minRangeMS: the number of runs, mean and standard deviation of
   * their run time. A value the table does not have is NODATA; a database error gives the empty
   * statistic.
   */
  PanelStatistic createPanelStatistic(String panelName, long minRangeMS) {
    String tbl = JDDDStatisticConfig.panelTableName;
    // The last start comes from a subquery over all runs; count, mean and deviation only cover
    // runs started at or after minRangeMS. The column order is the order of PanelStatistic's
    // arguments.
    String sql = "SELECT (SELECT MAX(STARTED) FROM " + tbl + " WHERE NAME = ?), COUNT(*),"
        + " AVG(STOPPED - STARTED), STDDEV(STOPPED - STARTED)"
        + " FROM " + tbl + " WHERE NAME = ? AND STARTED >= ?";
    try (PreparedStatement ps = dbHandler.getOrCreateAndSetConnection().prepareStatement(sql)) {
      // The name is bound twice, once for each WHERE.
      ps.setString(1, panelName);
      ps.setString(2, panelName);
      ps.setLong(3, minRangeMS);
      try (ResultSet rs = ps.executeQuery()) {
        // An aggregate query always returns one row, even with no matching runs.
        rs.next();
        return new PanelStatistic(panelName, minRangeMS, value(rs, 1), value(rs, 2), value(rs, 3), value(rs, 4));
      }
    } catch (Exception ex) {
      __Logging.log(Level.WARNING, "Problem reading the statistic: " + ex, this, "createPanelStatistic", panelName);
      return new PanelStatistic(panelName, minRangeMS);
    }
  }

  private static long value(ResultSet rs, int column) throws Exception {
    // getDouble gives 0 for SQL NULL, so wasNull decides; no runs give count 0 and NODATA for the
    // rest. A mean of 1500.5 ms becomes 1501.
    long value = Math.round(rs.getDouble(column));
    return rs.wasNull() ? PanelStatistic.NODATA : value;
  }
}
