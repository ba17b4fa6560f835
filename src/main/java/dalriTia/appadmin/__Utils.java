/*
 * Throws NullPointerException naming the argument when the given object is null.
 */
package dalriTia.appadmin;

class __Utils {

  static void checkForNull(Object obj, String what) {
    if (null==obj)throw new NullPointerException("The "+what+" might not be null.");
  }

}
