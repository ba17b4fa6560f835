/*
 * Turns a panel name into a PanelStatistic by querying the database through a shared _DBHandler,
 * and falls back to an all-NODATA statistic when no handler can be created. hasProblem reports
 * whether the handler is currently missing.
 */
package dalriTia.jdddStatistic;

import java.util.logging.Level;

class _JDDDStatistic {

  private static final _JDDDStatistic instance = new _JDDDStatistic();

  static _JDDDStatistic getInstance(){
    return instance;
  }
  
  /**
   * Set while the singleton is built; on failure it stays null and getDBHandler retries on each
   * later call.
   */
  private volatile _DBHandler handler = createAndSetDBHandler();
  
  /**
   * Gibt es ein Problem mit dieser statistic.
   * @return <code>false</code> wenn nein, sonst <code>true</code>.
   */
  public final boolean hasProblem() {
    return (handler==null);
  }

  public PanelStatistic createPanelStatistic(String panelName) {
    return createPanelStatistic(panelName, new PanelStatistic(panelName), this.getDBHandler());
  }
  
  private _DBHandler getDBHandler(){
    _DBHandler handler = this.handler;
    return (handler!=null ? handler : createAndSetDBHandler());
  }
  
  private _DBHandler createAndSetDBHandler(){
    try {
      this.handler = new _DBHandler();
    } catch (Exception ex) {
      __Logging.log(Level.SEVERE, "Problem with db connection: "+ex.getMessage(), this, "createAndSetHandler");
    }
    return this.handler;
  }
  
  private PanelStatistic createPanelStatistic(String panelName, PanelStatistic emptyPanelStatistic, _DBHandler dbHandler){
    if (dbHandler==null) return emptyPanelStatistic;
    try {
      return new _TBHandler_Panel(dbHandler).createPanelStatistic(panelName, emptyPanelStatistic.minRangeMS);
    } finally {
        // Only the connection is closed; the handler is kept, and its next
        // getOrCreateAndSetConnection opens a new one.
        dbHandler.close();
    }
  }
  
}
