package dalriTia.jdddStatistic;

/**
 * Example: prints the usage statistic of each panel named on the command line.
 */
public class JDDDStatisticExample {

  /**
   * No names print nothing; each name gets its own statistic.
   */
  public static void main(String... panelNames) {
    for (String panelName : panelNames) {
      PanelStatistic statistic = JDDDStatistic.createPanelStatistic(panelName);
      System.out.println(statistic + " hasData=" + statistic.hasData());
    }
  }
}
