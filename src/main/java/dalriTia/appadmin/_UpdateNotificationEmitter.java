package dalriTia.appadmin;

class _UpdateNotificationEmitter extends _ExporterTo_Queue{

  public _UpdateNotificationEmitter(_Queue queue) {
    super(queue);
  }

  /**
   * Fires a update of the given screen/panel/... with the given name
   * 
   * @param name of the thing to update
   * @param type the type of the update.
   */
  final void fireNewUpdate(AppAdmin.IUpdateNotification.EUpdateType type, String name)  {
    // Builds the message and passes it to the queue exporter. The caller does not wait for the
    // actual send.
    super.fire(createMsg(type, name));
  }
  
  private _Msg createMsg(AppAdmin.IUpdateNotification.EUpdateType type, String name){
    // Each message carries the system marker that the receiver's FILTER selects on, plus the name
    // and the type.
    return new _Msg(_SystemEntry.UPDATE_NOTIFICATION, new _NameEntry(name), new _UpdateTypeEntry(type));
  }
}
