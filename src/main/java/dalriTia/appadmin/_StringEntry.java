package dalriTia.appadmin;

abstract class _StringEntry extends _Entry<String>{


  /**
   * The address of the host (PC) on which the app runs.
   */
  public static final String KEY_HOSTADDRESS = "hostAddress";
  
  /**
   * The name of the host (PC) on which the app runs.
   */
  public static final String KEY_HOSTNAME = "hostName";

  /**
   * The name of the user which runs the app.
   * This is minimal (the domain part might be hidden)
   */
  public static final String KEY_COMPUTERUSER = "computerUser";


  _StringEntry(String name, String value) {
    super(name, value, String.class);
  }

  /**
   * Builds a selector clause of the form key = 'value'. For example, key Time with value x gives
   * "Time = 'x'". The value is inserted unescaped.
   */
  public String getJMSFilter(){
    return super.getKey()+" = '"+super.getValue()+"'";
  }
}
