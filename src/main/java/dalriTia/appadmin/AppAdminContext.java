package dalriTia.appadmin;

import java.util.UUID;
import java.util.logging.Level;

import javax.jms.MessageListener;

/**
 * Process-wide settings for AppAdmin; most of them only take effect if set before AppAdmin is
 * first used.
 */
public final class AppAdminContext {

    /**
     * Sender that drops every message (used when offline or without JMS connection).
     */
    final class _MstSenderDummy implements _IMsgSender {

        /**
         * Deliberately empty; messages are dropped without error.
         */
        @Override
        public void send(_Msg msg) {
            // prevent the JMS messaging
        }
    }

    private static final long DEFAULT_MAX_CONSOLE_LOGGINGS = 100L;
    static final int DEFAULT_QUEUE_CAPACITY = 500;

    /**
     * Broker address list; the system property "appadmin.mqServer" points it at another broker.
     */
    private static String APP_INFO_MQ_SERVER = System.getProperty("appadmin.mqServer", "mq://mq-server.example:7676/jms");
    private static final String APP_INFO_MQ_SERVERK = "imqAddressList";
    private static final String APP_INFO_TEST_TOPIC_NAME = "AppInfoTestQueue";
    private static final String APP_INFO_TOPIC_NAME = "AppInfoQueue";

    //internal wire up
    static final String APP_INFO_TEST_EXCQUEUE_NAME = "AppInfoExcTestQueue";
    static final String APP_INFO_EXCQUEUE_NAME = "AppInfoExcQueue";

    // singleton
    private static final AppAdminContext instance = new AppAdminContext();
    /**
     * Volatile so that a waiting thread sees the flag set by the AppAdmin static initializer.
     */
    private static volatile boolean appAdminIsInitialized = false;

    public static final AppAdminContext getInstance() {
        return instance;
    }

    /**
     * Wait with default DOOCS startup:<br>
     * <code><pre>
        while (!AppAdminContext.appAdminIsInitialized()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // nothing to do
            }
        }
     * </pre></code>
     * @return <code>true</code>, at anytime after the first use of the AppAdmin class, otherwise <code>false</code>
     */
    public static boolean appAdminIsInitialized() {
        return appAdminIsInitialized;
    }

    static void setAppAdminIsInitialized() {
        AppAdminContext.appAdminIsInitialized = true;
    }

    /**
     * Default: <code>false</code> inside the facility network, <code>true</code>, otherwise. 
     * Can only set before AppAdmin class usage.
     * @see #setOffline(boolean)
     */
    private static volatile boolean isOffline = !_HostInfo.getInstance().isDesyIPAddress();
    private static final String[] JMS_EXCEPTION_BLACKLIST = {"jdoe", "msmith"};

    /**
     * Set the offline usage,<br>
     * to prevent the exporting via JMS,<br>
     * but no effect in case the AppAdmin class is already in use!
     * @param isOffline
     */
    public static void setOffline(boolean isOffline) {
        // A call that changes nothing returns before the initialized check, so it logs no warning
        // even after AppAdmin is in use.
        if (isOffline == AppAdminContext.isOffline()) {
            return;
        }
        // Once AppAdmin is initialized the sender may already exist, so changing the mode is
        // refused with a warning only and no exception is thrown.
        if (appAdminIsInitialized()) {
            final String msg = "Can only setOffline before using AppAdmin class";
            _Logging.log(Level.WARNING, msg, new IllegalStateException(msg));
            return;
        }
        AppAdminContext.isOffline = isOffline;
        if (AppAdminContext.isOffline()) {
            _Logging.log(Level.INFO, "With respect to JMS: offline.", null);
        }
    }

    /**
     * Default: <code>false</code> inside the facility network, <code>true</code>, otherwise. 
     * @see #setOffline(boolean)
     * @return
     */
    public static boolean isOffline() {
        return isOffline;
    }

    private final UUID runId;
    private volatile long maxConsoleLoggings = DEFAULT_MAX_CONSOLE_LOGGINGS;
    private volatile int queueCapacity = DEFAULT_QUEUE_CAPACITY;
    private volatile _IMsgSender msgSender;

    /**
     * Read-only UUID, always different for every run of the application.
     * @return
     * @see java.util.UUID#randomUUID()
     */
    public final UUID getRunId() {
        return runId;
    }

    /**
     * Max. number of log messages in the console
     * @return
     */
    public final long getMaxConsoleLoggings() {
        return maxConsoleLoggings;
    }

    /**
     * Sets the max. console logging count (> 0)
     * @param maxConsoleLoggings
     */
    public final void setMaxConsoleLoggings(int maxConsoleLoggings) {
        // Zero and negative values are ignored and the previous value stays.
        if (maxConsoleLoggings > 0L) {
            this.maxConsoleLoggings = maxConsoleLoggings;
        }
    }

    /**
     * In the sense of "maximal number of Queue entries".
     * Default: {@link #DEFAULT_QUEUE_CAPACITY}.
     * @return
     */
    public final int getQueueCapacity() {
        return queueCapacity;
    }

    /**
     * Specifies the queue capacity.
     * @param capacity (only of size > 0, otherwise ignored).
     */
    public final void setQueueCapacity(int capacity) {
        if (capacity > 0) {
            this.queueCapacity = capacity;
        }
    }

    /**
     *  @return a factory for message senders from the sending queue to the central system.
     */
    public final _IMsgSenderFactory getMsgSenderFactory() {
        // Each factory call returns a new factory object, but all of them hand out the one shared
        // sender of this context.
        return new _IMsgSenderFactory() {

            @Override
            public _IMsgSender create() {
                // Locking on the context makes the lazy creation happen once, even if create is
                // called from several threads.
                synchronized (AppAdminContext.this) {
                    if (msgSender == null) {
                        // Goes through setMsgSender; createDefaultMsgSender never returns null, so
                        // msgSender is set after this line.
                        setMsgSender(createDefaultMsgSender());
                    }
                    return msgSender;
                }
            }
        };
    }

    /**
     *  In case of a {@link _IMsgSender} with value <code>null</code>, it is ignored.
     */
    public final void setMsgSender(_IMsgSender msgSender) {
        if (msgSender != null) {
            this.msgSender = msgSender;
        }
    }

    private volatile boolean logEveryMessage = false;

    /**
     * Default: <code>false</code>
     * @see #setLogEveryMessage(boolean)
     * @return <code>true</code> log always every JMS message sent (in the console), <code>false</code> only exceptions will be logged.
     */
    public final boolean logEveryMessage() {
        return logEveryMessage;
    }

    /**
     * Should be <code>false</code> (default value) for the productive system to avoid overall logging!
     * @param logEveryMessage
     */
    public final void setLogEveryMessage(boolean logEveryMessage) {
        this.logEveryMessage = logEveryMessage;
    }

    private volatile String jmsTopicName = APP_INFO_TOPIC_NAME;
    private volatile String jmsExcQueueName = APP_INFO_EXCQUEUE_NAME;

    public final String getJMSTopicName() {
        return jmsTopicName;
    }

    /**
     * Fixed value; only the regular topic name can be changed.
     */
    public final String getJMSTestTopicName() {
        return APP_INFO_TEST_TOPIC_NAME;
    }

    /**
     * Read by the default sender when it is created, so changing it afterwards leaves an existing
     * sender on the old topic.
     */
    public final void setJMSTopicName(String jmsTopicName) {
        if (jmsTopicName != null) {
            this.jmsTopicName = jmsTopicName;
        }
    }

    public final String getJMSExcQueueName() {
        return jmsExcQueueName;
    }

    public final String getJMSExcTestQueueName() {
        return APP_INFO_TEST_EXCQUEUE_NAME;
    }

    public final void setJMSExcQueueName(String jmsExcQueueName) {
        if (jmsExcQueueName != null) {
            this.jmsExcQueueName = jmsExcQueueName;
        }
    }

    public final String getJMSMQ_URL() {
        return APP_INFO_MQ_SERVER;
    }

    /**
     * Key of the MQ_URL contains 'imqAddressList'.
     * @return
     */
    public final String getJMSMQ_URL_KEY() {
        return APP_INFO_MQ_SERVERK;
    }

    /**
     * The comparison ignores case; a null user matches no entry and gives false.
     */
    public static boolean isJMSExceptionBlackListed(String computerUser) {
        for (String string : JMS_EXCEPTION_BLACKLIST) {
            if (string.equalsIgnoreCase(computerUser)) {
                return true;
            }
        }
        return false;
    }

    // constructors
    private AppAdminContext(UUID runId, int statisticQueueCapacity) {
        // A null id is replaced by a random UUID, so getRunId never returns null; the capacity
        // argument is not used.
        this.runId = runId == null ? (UUID.randomUUID()) : (runId);
    }

    private AppAdminContext() {
        this(null, -1);
    }

    final _MsgReaderJMSTopic createDefaultReaderJMSTopic(MessageListener msgListener, String filter) {
        // Null here is the normal result when offline, so callers must handle null.
        if (isOffline()) {
            return null; // this is the desired case if offline
        }

        try {
            return new _MsgReaderJMSTopic(getJMSTopicName(), msgListener, filter);
        } catch (Throwable th) {
            final String msg = "Can not create a JMS Connection. Messages can not be read" + ". Original message: " + th.getMessage();
            _Logging.log(Level.SEVERE, msg, th);
            return null;
        }
    }

    private final _IMsgSender createDefaultMsgSender() {
        if (isOffline()) {
            return new _MstSenderDummy(); // this is the desired case if offline
        }

        try {
            // Sends to the regular topic, never to the test topic.
            return new _MsgSenderJMS(getJMSTopicName()); // NOT TEST!
        } catch (Throwable th) {
            final String msg = "Can not create a JMS Connection. Messages will be ignored" + ". Original message: " + th.getMessage();
            // The cause is logged only as text; the dummy sender keeps the application running
            // without JMS.
            _Logging.log(Level.SEVERE, msg, null);
            return new _MstSenderDummy();
        }
    }

}
