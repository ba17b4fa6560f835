package dalriTia.jdddStatistic;

public class JDDDStatistic {
  
  /**
   * This is a separate instance from _JDDDStatistic.getInstance(), so it opens its own database
   * handler.
   */
  private static final _JDDDStatistic implementation = new _JDDDStatistic();
  
  /**
   * Gibt es ein Problem mit dieser statistic.
   * @return <code>true</code> wenn ja, sonst <code>false</code>.
   */
  public final boolean hasProblem() {
    return getImplementation().hasProblem();
  }
  
  /**
   * Liefert eine {@link PanelStatistic} für das gegebene panel. Im Fehler liefert das eine default implmentation<ul>
   * <li>{@link PanelStatistic#lastKnownUsageMS} == {@link PanelStatistic#NODATA}
   * <li>{@link PanelStatistic#howOftenRunInYear} == {@link PanelStatistic#NODATA}
   * <li>{@link PanelStatistic#avgRunTimeMS} == {@link PanelStatistic#NODATA}
   * <li>{@link PanelStatistic#stddevRunTimeMS} == {@link PanelStatistic#NODATA}
   * </ul>
   */
  public static PanelStatistic createPanelStatistic(String panelName){
    // Returns a NODATA statistic instead of throwing when no database handler can be created.
    return getImplementation().createPanelStatistic(panelName);
  }

  private static _JDDDStatistic getImplementation(){
    return implementation;
  }

  private JDDDStatistic() throws IllegalStateException {
    // Throws on construction, so only the static members are usable. hasProblem is an instance
    // method and cannot be reached.
    throw new IllegalStateException("pure static class");
  }

}
