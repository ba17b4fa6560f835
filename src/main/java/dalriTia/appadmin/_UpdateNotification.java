/*
 * Connects update notifications in both directions: fireNewUpdate turns a type and name into a
 * message pushed onto the shared _Queue, while messages read from the default JMS reader topic
 * pass through a chain of wrappers into a multicaster that calls the registered callbacks.
 * Registering, deregistering and lookup of callbacks all delegate to that multicaster.
 */
package dalriTia.appadmin;

class _UpdateNotification implements AppAdmin.IUpdateNotification{

  /**
   * Evaluates to AppAdminSystem = 'UpdateNotification', so the topic reader selects update
   * messages by that entry.
   */
  public static final String FILTER = _SystemEntry.UPDATE_NOTIFICATION.getJMSFilter();
  private final _UpdateNotificationEmitter emitter;
  private final _IUpdateCallBackEDTMulticaster receiver;
  private final _IInternalMsgListener internalMsgListener;

  _UpdateNotification(_Queue queue){
    this.emitter = new _UpdateNotificationEmitter(queue);
    this.receiver = new _IUpdateCallBackEDTMulticaster();
    // The receiver must exist before this call, because building the internal listener fetches the
    // multicast receiver from it.
    this.internalMsgListener = createInternalMsgListener();
  }
  
  @Override
  public final void fireNewUpdate(AppAdmin.IUpdateNotification.EUpdateType type, String name) {
    this.getEmitter().fireNewUpdate(type, name);
  }

  @Override
  public final void register(AppAdmin.IUpdateCallBack cb) {
    this.getReceiver().register(cb);
  }

  @Override
  public final void deregister(AppAdmin.IUpdateCallBack cb) {
    this.getReceiver().unregister(cb);
  }
  
  @Override
  public boolean isRegistered(Object cb) {
    return this.getReceiver().isRegistered(cb);
  }


  final _IJMSMsgListener createJMSMsgListener() {
    return new _JMS2InternalMsg(this.getInternalMsgListener());
  }
  
  final _IInternalMsgListener getInternalMsgListener(){
    return this.internalMsgListener;
  }
  
  final void connectToJMSTopic() {
    this.getContext().createDefaultReaderJMSTopic(createJMSMsgListener(), FILTER);
  }
  
  private final _UpdateNotificationEmitter getEmitter() {
    return emitter;
  }
  
  private final _IUpdateCallBackEDTMulticaster getReceiver() {
    return receiver;
  }
  
  private AppAdmin.IUpdateCallBack getMulticastReceiver(){
    return this.getReceiver().getMulticastReceiver();
  }
  
  private _IInternalMsgListener createInternalMsgListener() {
    return new _BlockTestMsg(new _InternalMsg2UpdateName(this.getMulticastReceiver()));
  }
  
  private AppAdminContext getContext(){
    return AppAdminContext.getInstance();
  }
}
