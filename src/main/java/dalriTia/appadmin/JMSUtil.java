package dalriTia.appadmin;

import javax.jms.JMSException;
import javax.jms.MessageListener;

@Deprecated
public class JMSUtil {

/**
 * Scraps a JMS Queue by reading it and sending every message to the specified MessageListener.
 * To control the running reader a (Runnable) handler is delivered. Use the method run to stop it.
 * @param queueName
 * @param msgListener
 * @param filter
 *      message selector handed to the queue reader.
 */
    public static Runnable scrapQueueToMsgListener(final String queueName, final MessageListener msgListener, final String filter)
            throws JMSException {
        // The reader is created before returning, so it receives messages right away; a
        // JMSException reaches the caller.
        final _MsgReaderJMSQueue reader = new _MsgReaderJMSQueue(queueName, msgListener, filter);
        // run() does not start anything; it only closes the reader.
        return new Runnable() {
            @Override
            public void run() {
                reader.close();
            }

        };
    }

/**
 * Only for testing/dev. purpose.
 * Fires an exception to the specified queue.
 * @param queueName
 * @param sException
 */
    public static void fireATestMessage(String queueName, String sException) {
        final boolean isTestNotification = true;
        // Marked as a test message, so the blacklist check is skipped.
        final _ExceptionNotification exceptionNotification = new _ExceptionNotification(queueName, isTestNotification);
        exceptionNotification.fireNewException(sException);
    }

}
