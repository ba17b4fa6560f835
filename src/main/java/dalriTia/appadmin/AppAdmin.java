package dalriTia.appadmin;

/**
 * Use this class to fire notifications. 
 * AppAdmin.UpdateNotification is for updates (viz: 'added', 'changed', 'deleted') that happen on the panel.
 * AppAdmin.ExceptionNotification is for failures.
 * These fired notifications will be transmitted to a central system (user transparent) with the help of JMS.<br>
 * <br>
 * Notes: <br>
 *     <li>Be as informative as possible to identify the problem.</li>
 * @see AppAdmin.UpdateNotification
 * @see AppAdmin.ExceptionNotification
 * @see AppAdminContext
 */
public final class AppAdmin {

    /**
     * Interface for notifying updates of data on the panel. 
     * Fired data are objects of UpdateData, delivered to callbacks registered with AppAdmin.UpdateNotification.register. 
     * @see AppAdmin.UpdateNotification
     */
    public static interface IUpdateNotification {

/**
 * Fire new data to the central system. 
 * @param updateType
 * @param name
 */
        void fireNewUpdate(EUpdateType updateType, String name);

        /**
         * Callbacks added here are invoked with each UpdateData received, not with the data this
         * instance fires.
         */
        void register(IUpdateCallBack cb);

        void deregister(IUpdateCallBack cb);

        /**
         * Takes Object so any reference can be tested; a non-callback simply reports false.
         */
        boolean isRegistered(Object cb);

/**
 * Kinds of update.
 */
        public enum EUpdateType {
            /**
             * Constant names are matched exactly by EUpdateType.valueOf when messages are read
             * back, so renaming them turns incoming updates into Unknown.
             */
            Add,
            Change,
            Delete,
            /**
             * Fallback when an incoming message has no UpdateType, an empty one, or a name
             * matching no constant.
             */
            Unknown
        }

/**
 * Wrapper object for data to transmit.
 */
        public static class UpdateData {

/**
 * Enumeration type for the data to transmit.
 */
            public final EUpdateType type;

/**
 * Name of the data to transmit.
 */
            public final String name;

/**
 * Constructor, initialize type and name of data together.
 * @param updateType
 * @param dataName
 */
            public UpdateData(EUpdateType updateType, String dataName) {
                type = updateType;
                name = dataName;
            }

            @Override
            public String toString() {
                // Throws NullPointerException when type is null, although hashCode and equals
                // accept a null type.
                return "(" + type.name() + ", " + name + ")";
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                // Uses the same two fields as equals, so equal instances always hash alike; a null
                // field adds 0.
                result = prime * result + (name == null ? 0 : name.hashCode());
                result = prime * result + (type == null ? 0 : type.hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null) {
                    return false;
                }
                // Exact class comparison, so a subclass instance never equals an UpdateData.
                if (getClass() != obj.getClass()) {
                    return false;
                }
                UpdateData other = (UpdateData) obj;
                if (name == null) {
                    if (other.name != null) {
                        return false;
                    }
                } else if (!name.equals(other.name)) {
                    return false;
                }
                // Reference comparison is sufficient because enum constants are singletons.
                if (type != other.type) {
                    return false;
                }
                return true;
            }

        }
    }

    /**
     * Interface for notifying exceptions to the central system.
     */
    public static interface IExceptionNotification {

        /**
         * Fire the occurred Exception.
         * @param sException
         */
        public void fireNewException(String sException);
    }

    /**
     * Lifecycle events are keyed by an application id and a process id.
     */
    public static interface ILifeCycleStatistic {

        public void fireStarted(String appId, Long pid);

        public void fireStopped(String appId, Long pid);
    }

    public static final class Statistic {
        private static final String APP_PSEUDONAME = "###APP###";
        private static final long APP_PSEUDOTAG = -123;
        /**
         * These fields read the outer queue, which AppAdmin's static block has assigned before
         * Statistic can be loaded, so the queue is always set here.
         */
        private static final ILifeCycleStatistic applicationStatistic = new _LifeCycleStatistic(queue, _LifeCycleStatisticTypeEntry.APPLICATION);
        private static final ILifeCycleStatistic panelStatistic = new _LifeCycleStatistic(queue, _LifeCycleStatisticTypeEntry.PANEL);
        private static final ILifeCycleStatistic mainPanelStatistic = new _LifeCycleStatistic(queue, _LifeCycleStatisticTypeEntry.MAINPANEL);

        static {
            // Runs once, when Statistic is first touched, and needs the three statistic fields
            // above to be initialized already; keep it after their declarations.
            fireApplicationStarted();
        }

        public static final ILifeCycleStatistic getApplicationStatistic() {
            return Statistic.applicationStatistic;
        }

        public static final ILifeCycleStatistic getPanelStatistic() {
            return Statistic.panelStatistic;
        }

        public static final ILifeCycleStatistic getMainPanelStatistic() {
            return Statistic.mainPanelStatistic;
        }

        static void fireApplicationStarted() {
            // The application-wide record uses a fixed pseudo name and tag instead of a real id
            // and pid.
            getApplicationStatistic().fireStarted(Statistic.APP_PSEUDONAME, Statistic.APP_PSEUDOTAG);
        }

        static void fireApplicationStopped() {
            getApplicationStatistic().fireStopped(Statistic.APP_PSEUDONAME, Statistic.APP_PSEUDOTAG);
        }

    }

    /**
     * Redeclares onMessage with the concrete UpdateData type so callers do not see a generic
     * signature.
     */
    public static interface IUpdateCallBack extends _IMsgListener<IUpdateNotification.UpdateData> {
        void onMessage(IUpdateNotification.UpdateData data);
    }

    static final _Queue queue;
    public static final IUpdateNotification UpdateNotification;
    public static final IExceptionNotification ExceptionNotification;

    static {
        // Set first, so any thread polling appAdminIsInitialized sees true from here on, and
        // setOffline is refused from then on.
        AppAdminContext.setAppAdminIsInitialized();
        // The queue must exist before the update notifier and Statistic, which both take it.
        queue = createQueue();
        final _UpdateNotification _updateNotification = new _UpdateNotification(queue);
        // Subscribing here means received updates reach registered callbacks without further
        // setup.
        _updateNotification.connectToJMSTopic();
        UpdateNotification = _updateNotification;
        // Every exception is sent twice: to the standard queue and to the test queue.
        ExceptionNotification = new IExceptionNotification() {
            private final IExceptionNotification std = new _ExceptionNotification(AppAdminContext.APP_INFO_EXCQUEUE_NAME);
            private final IExceptionNotification tst = new _ExceptionNotification(AppAdminContext.APP_INFO_TEST_EXCQUEUE_NAME);

            @Override
            public void fireNewException(String sException) {
                std.fireNewException(sException);
                tst.fireNewException(sException);
            }

        };
    }

    private static _Queue createQueue() {
        final AppAdminContext context = AppAdminContext.getInstance();
        // Capacity and sender factory are read once here, so changing them on the context
        // afterwards does not affect this queue.
        return new _Queue(context.getQueueCapacity(), context.getMsgSenderFactory());
    }

}
