/*
 * Holds final statistics for one panel: minRangeMS, last usage, yearly run count and the mean and
 * standard deviation of run time, with NODATA (-1) marking an unknown measure. The package-private
 * constructors derive minRangeMS from a timespan and default every measure to NODATA, and hasData
 * reports whether all four measures are known.
 */
package dalriTia.jdddStatistic;

import java.util.Date;

public class PanelStatistic {

  /**
   * Entry is null in DB.
   */
  static final long NODATA = -1;  
  public final String panelName;  
  public final long minRangeMS;
  /**
   * Set by the field initializer whichever constructor runs, so it is never passed in.
   */
  public final long creationTimeMS = System.currentTimeMillis();
  public final long lastKnownUsageMS;
  public final long howOftenRunInYear;
  public final long avgRunTimeMS;
  public final long stddevRunTimeMS;

  
  public PanelStatistic(String panelName, long minRangeMS, long lastKnownUsageMS, long howOftenRunInYear, long avgRunTimeMS, long stddevRunTimeMS) {
    this.panelName = panelName;
    this.minRangeMS = minRangeMS;
    this.lastKnownUsageMS = lastKnownUsageMS;
    this.howOftenRunInYear = howOftenRunInYear;
    this.avgRunTimeMS = avgRunTimeMS;
    this.stddevRunTimeMS = stddevRunTimeMS;
  }
  
  PanelStatistic(String panelName, JDDDStatisticConfig.EMSSpan eSpan, long lastKnownUsageMS, long howOftenRunInYear, long avgRunTimeMS, long stddevRunTimeMS) {
    this(panelName, eSpan.calcSinceSpanMS(), lastKnownUsageMS, howOftenRunInYear, avgRunTimeMS, stddevRunTimeMS);
  }
  
  /**
   * Yields a statistic with no data: all four measures are NODATA, so hasData returns false.
   */
  PanelStatistic(String panelName, long minRangeMS) {
    this(panelName, minRangeMS, NODATA, NODATA, NODATA, NODATA);
  }
    
  PanelStatistic(String panelName) {
    this(panelName, JDDDStatisticConfig.defaultTimespan.calcSinceSpanMS());
  }

  /**
   * minRangeMS is not checked; a single NODATA measure is enough to make this false.
   */
  public final boolean hasData() {
    return NODATA!=lastKnownUsageMS 
        && NODATA!=howOftenRunInYear
        && NODATA!=avgRunTimeMS
        && NODATA!=stddevRunTimeMS;
  }

  @Override
  public String toString() {
    return "PanelStatistic [panelName=" + this.panelName 
        + ", minRangeMS=" +  this.minRangeMS + " = " + new Date(this.minRangeMS)
        + ", howOftenRunInYear=" + this.howOftenRunInYear 
        + ", avgRunTimeMS=" + this.avgRunTimeMS + ", stddevRunTimeMS=" + this.stddevRunTimeMS 
        + ", lastKnownUsageMS=" + this.lastKnownUsageMS + " = " + new Date(this.lastKnownUsageMS)
        + ", creationTimeMS=" + this.creationTimeMS + " = " + new Date(this.creationTimeMS)+ "]";
  }
  
  
  
}
