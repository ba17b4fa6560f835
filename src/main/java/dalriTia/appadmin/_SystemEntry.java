package dalriTia.appadmin;

final class _SystemEntry extends _StringEntry{

  /**
   * Marks messages of the life cycle statistic.
   */
  static final _SystemEntry LIFECYCLE_STATISTIC = new _SystemEntry("LifeCycleStatistic");
  
  /**
   * Inidcate that a user wants to update the screen (JPanel, JFrame).
   */
  static final _SystemEntry UPDATE_NOTIFICATION = new _SystemEntry("UpdateNotification");
  
  /**
   * All system entries share this key and differ only by their value, which is what filters select
   * on.
   */
  static final String _KEY = "AppAdminSystem";
  
  private _SystemEntry(String systemName){
    super(_KEY, systemName);
  }
}
