/*
 * Listens on a JMS queue. The constructor opens and starts a connection to the broker URL from
 * AppAdminContext, creates a receiver restricted by the given selector, and attaches the listener,
 * which JMS then calls asynchronously for each matching message. A static counter shared by all
 * instances tracks how many readers are open and appears in FINE log lines. close releases the
 * receiver and then the connection.
 */
package dalriTia.appadmin;

import com.sun.messaging.QueueConnectionFactory;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

class _MsgReaderJMSQueue {

    private static final AtomicInteger refCountOpenConnections = new AtomicInteger(0);
    private final String queueName;
    private final QueueConnection connection;
    private final QueueReceiver receiver;

    _MsgReaderJMSQueue(String queueName, MessageListener msgListener, String filter) throws JMSException {
        this.queueName = queueName;

        // The connection field must be set before createReceiver, which reads it through
        // getConnection.
        this.connection = createConnection();
        this.receiver = createReceiver(queueName, filter);

        getReceiver().setMessageListener(msgListener);

        _Logging.log(Level.FINE,
            calcMsg(refCountOpenConnections.incrementAndGet(), "Created"), null);
    }

    void close() {
        // The receiver is closed before its connection; the counter is decremented only when both
        // closes succeed, and any failure is swallowed.
        try {
            getReceiver().close();
            getConnection().close();
            _Logging.log(Level.FINE,
                calcMsg(refCountOpenConnections.decrementAndGet(), "Closed "), null);
        } catch (Throwable e) {
        }
    }

    /**
     * For example, cnt 2 and "Created" on queue q give "_MsgReaderJMSQueue: Created (2) JMS
     * Subscriber on queue 'q'."; "Closed " is padded to the same length.
     */
    private String calcMsg(int cnt, String what) {
        return "_MsgReaderJMSQueue: " + what + " (" + cnt + ") JMS Subscriber on queue '" + queueName + "'.";
    }

    private final QueueConnection getConnection() {
        return connection;
    }

    private final QueueReceiver getReceiver() {
        return receiver;
    }

    private QueueConnection createConnection() {
        final AppAdminContext instance = AppAdminContext.getInstance();
        try {
            final QueueConnectionFactory tcf = new QueueConnectionFactory();
            tcf.setProperty(instance.getJMSMQ_URL_KEY(), instance.getJMSMQ_URL());
            final QueueConnection queueConnection = tcf.createQueueConnection();

            // The hook only stops delivery at JVM exit; it does not close the connection.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        queueConnection.stop();
                    } catch (Throwable e) {
                    }
                }
            }));

            final ExceptionListener exceptionListener = new ExceptionListener() {
                @Override
                public void onException(JMSException ex) {
                    _Logging.log(Level.FINE, "Unexpected JMS Problem", ex);
                }
            };
            queueConnection.setExceptionListener(exceptionListener);

            // Started before the listener is attached, so delivery can begin as soon as
            // setMessageListener runs.
            queueConnection.start();
            return queueConnection;
        } catch (Throwable th) {
            final String msg = "Can not create a topicConnection. Original Message: " + th.getMessage();
            _Logging.log(Level.SEVERE, msg, null);
            return null;
        }
    }

    private QueueReceiver createReceiver(String queueName, String filter) throws JMSException {
        final QueueSession session;
        final Queue queue;
        final QueueReceiver receiver;
        // Non-transacted session; AUTO_ACKNOWLEDGE acknowledges each message once the listener
        // returns from it.
        session = getConnection().createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
        queue = session.createQueue(queueName);
        receiver = session.createReceiver(queue, filter);
        return receiver;
    }

}
