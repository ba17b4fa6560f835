/*
 * Creates entries under key Time holding epoch milliseconds; the no-argument form stamps the
 * current time.
 */
package dalriTia.appadmin;

final class _TimeEntry extends _LongEntry{

  static final String _KEY = "Time";
    
  static _TimeEntry create(){
    return new _TimeEntry();
  }
 
  _TimeEntry(Long timeMS) {
    super(_KEY, timeMS);
  }
  
  _TimeEntry(){
    super(_KEY, System.currentTimeMillis());
  }
  

}
