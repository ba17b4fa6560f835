package dalriTia.jdddStatistic;

/**
 * Where the statistics live: the database (system properties jddd.statistic.url, .user,
 * .password; without a password _DBHandler uses its default) and the names of its two tables
 * (schema: jddd-statistic.sql beside this class).
 */
class JDDDStatisticConfig {

  static final String JDBC_DRIVER = "org.mariadb.jdbc.Driver";
  static final String JDBC_CONNECT_URL = System.getProperty("jddd.statistic.url", "jdbc:mariadb://localhost:3306/jddd?sslMode=disable");
  static final String JDBC_CONNECT_USER = System.getProperty("jddd.statistic.user", "jddd");
  /**
   * null when the property is not set.
   */
  static final String JDBC_CONNECT_PWD = System.getProperty("jddd.statistic.password");

  /** a row per file of the SVN repository */
  static final String svnStatisticsTableName = "SVN_STATISTIC";
  /** a row per panel run: NAME, STARTED, STOPPED (ms) */
  static final String panelTableName = "PANELS";

  static final EMSSpan defaultTimespan = EMSSpan.YEAR;

  /** a span of time, back from now */
  enum EMSSpan {
    /**
     * 366 days: 366 × 24 × 3600 × 1000 = 31,622,400,000 ms, beyond int range, hence the long first
     * factor.
     */
    YEAR(366L * 24 * 3600 * 1000);

    private final long spanMS;

    EMSSpan(long spanMS) {
      this.spanMS = spanMS;
    }

    /** @return the start of the span that ends now, in ms */
    long calcSinceSpanMS() {
      // The span reaches back from the moment of the call, e.g. YEAR gives now minus 366 days.
      return System.currentTimeMillis() - spanMS;
    }
  }
}
