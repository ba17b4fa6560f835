/*
 * Stores an update type under key UpdateType as its enum constant name.
 */
package dalriTia.appadmin;

final class _UpdateTypeEntry extends _StringEntry{

  static final String _KEY = "UpdateType";

  _UpdateTypeEntry(AppAdmin.IUpdateNotification.EUpdateType type){
    super(_KEY, type.name());
  }
}
