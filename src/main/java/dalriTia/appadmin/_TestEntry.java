/*
 * Boolean entry under key isTest; get hands out one of two shared instances, so no new entries are
 * allocated.
 */
package dalriTia.appadmin;

final class _TestEntry extends _Entry<Boolean>{
  
  static final _TestEntry TE_TRUE = new _TestEntry(true);
  static final _TestEntry TE_FALSE = new _TestEntry(false);

  static final String _KEY = "isTest";
  
  public static _TestEntry get(boolean isTestMsg){
    return isTestMsg ? TE_TRUE : TE_FALSE;
  }

  private _TestEntry(Boolean value) {
    super(_KEY, value, Boolean.class);
  }
  
}
