package dalriTia.appadmin;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * Die Queue ist Unabhängig von der konkreten Technologie. Sie verwaltet die Msg erst intern und sendet diese dann auch.
 * Eine {@link _ExporterTo_Queue} (Emitter) schiebt neue Msg in die Queue.
 * 
 *  Diese Queue nimmt {@link _Msg} entgegen und verschickt diese. Das senden übernimmt ein
 *  eigener Thread.
 *
 *  <p>Die <code>_Queue</code> sendet<ul>
 *  <li>Alle eintreffenden {@link _Msg} an den {@link _IMsgSender} aus der {@link _IMsgSenderFactory}.
 *  </ul>
 */
class _Queue { 

  private final BlockingQueue<_Msg> queue;
    
  /**
   * Erzeugt eine neue Queue
   * @param capacity interne Größe der Queue (für Thread synchronization)
   * @param msgSenderFactory ein MsgSenderFactory (darf nicht null sein)
   * @throws IllegalArgumentException
   * @throws NullPointerException wenn die MsgSenderFactory null ist
   */
  _Queue(int capacity, final _IMsgSenderFactory msgSenderFactory) throws IllegalArgumentException, NullPointerException {
    super();
    if (msgSenderFactory==null) throw new NullPointerException("The "+_IMsgSenderFactory.class.getSimpleName()+" must not be null.");
    // The capacity is handed to LinkedBlockingQueue, which throws IllegalArgumentException for
    // values below one.
    this.queue = new LinkedBlockingQueue<_Msg>(capacity);
    
    Runnable runnable = new Runnable() {
      
      @Override
      public void run() {
        // The sender is created inside the send thread, so every send happens on that one thread.
        _IMsgSender msgSender = msgSenderFactory.create();
        // This loop runs until the thread is interrupted; any other Throwable from take or send is
        // only logged, and a single bad message does not stop the thread.
        while (true) {
          try {
            _Msg msg = getQueue().take();
            msgSender.send(msg);
          } catch (InterruptedException ix) {
            return;
          } catch (Throwable px) {
            final String msg = "AppInfo._Queue.XTOR SendThread.run(). Problem sinking the queue or sending the msg.";
            _Logging.log(Level.WARNING, msg, px);
          }
        }
      }
    };
    
    // The send thread starts in the constructor, so messages can be consumed as soon as the queue
    // exists.
    Thread sendThread = new Thread(runnable, "AppAdminQueue SendThread");
    sendThread.setDaemon(true);
    sendThread.start();
  }
  
  /**
   * Diese Methode versucht eine neue Message in die Queue zu schieben und meldet ok oder nicht im rückgabe Parameter.
   * @param msg - die neue Msg die in die Queue geschoben werden soll
   * @return <code>true</code> if sloting the msg works else <code>false</code>
   */
  final boolean offer(_Msg msg){
    if (AppAdminContext.getInstance().logEveryMessage()) {
      _Logging.log(Level.FINE, _Queue.class.getSimpleName()+".offer("+msg+").", null);          
    }
    // A null message is refused with false. Otherwise the message is added without blocking, and
    // false means the queue is full.
    return (msg==null ? false : this.getQueue().offer(msg));
  }
  
  private final BlockingQueue<_Msg> getQueue() {
    return this.queue;
  }
}
