/*
 * Sends an exception text as a _Msg to one named JMS queue, and marks the message as a test
 * message when constructed with that flag. A non-test message whose computer user is blacklisted
 * is printed to standard output instead of being sent.
 */
package dalriTia.appadmin;

/** 
 * Exception fire logic.
 */
class _ExceptionNotification implements AppAdmin.IExceptionNotification {

    private final String queueName;
    private final boolean isTestNotification;

    public _ExceptionNotification(final String queueName) {
        this(queueName, false);
    }

    public _ExceptionNotification(final String queueName, final boolean isTestNotification) {
        this.queueName = queueName;
        this.isTestNotification = isTestNotification;
    }

    @Override
    public void fireNewException(String sException) {
        final _Msg msg = createExcMsg(sException);
        // Test messages skip the blacklist check, so JMSUtil.fireATestMessage still reaches the
        // queue for a blacklisted user.
        if (!msg.isTestMsg() && isBlackListed(msg.getComputerUser())) {
            final String methodName = getClass().getSimpleName() + "." + "fireNewException(" + sException + ")";
            System.out.println(methodName + "   " + "===   " + "EXCEPTION WON'T BE SENT TO JMS SERVER "
                    + "USER IS BLACKLISTED"
                    + "   ===");
        } else {
            // A new queue sender is built for each exception, and no sender is kept between calls.
            createSender().send(msg);
        }
    }

    private _MsgSenderJMSQueue createSender() {
        return new _MsgSenderJMSQueue(queueName);
    }

    private _Msg createExcMsg(String sException) {
        final _Msg msg = new _Msg(new _ExceptionEntry(sException));
        msg.setTestMsg(isTestNotification);
        return msg;
    }

    private boolean isBlackListed(String computerUser) {
        return AppAdminContext.isJMSExceptionBlackListed(computerUser);
    }

}
