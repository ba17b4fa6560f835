/*
 * Subscribes a listener to a JMS topic with a message selector. The constructor opens and starts a
 * connection to the broker URL from AppAdminContext, creates a non-durable subscriber on it and
 * attaches the listener. If the connection cannot be made, a SEVERE line is logged, no subscriber
 * is created, and the constructor still completes. stop pauses delivery without closing the
 * connection.
 */
package dalriTia.appadmin;

import com.sun.messaging.TopicConnectionFactory;

import java.util.logging.Level;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

class _MsgReaderJMSTopic {
    private final TopicConnection connection;

    public _MsgReaderJMSTopic(String topicName, MessageListener msgListener, String filter) throws JMSException {
        this.connection = createConnection();

        TopicSubscriber ts = createSubscriber(topicName, filter);
        // A null subscriber means the connection failed, so no listener is attached.
        if (ts != null)
            ts.setMessageListener(msgListener);
        _Logging.log(Level.FINE, "Created JMS Subscriber on topic '" + topicName + "'.", null);
    }

    public void stop() {
        try {
            // The null check covers a connection that failed to open; failures while stopping are
            // ignored.
            if (getConnection() != null)
                getConnection().stop();
        } catch (Throwable e) {
        }
    }

    private TopicConnection getConnection() {
        return connection;
    }

    private TopicConnection createConnection() {
        final AppAdminContext instance = AppAdminContext.getInstance();
        try {
            final TopicConnectionFactory tcf = new TopicConnectionFactory();
            tcf.setProperty(instance.getJMSMQ_URL_KEY(), instance.getJMSMQ_URL());
            final TopicConnection topicConnection = tcf.createTopicConnection();

            // Stops this connection when the JVM exits; errors are ignored.
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        topicConnection.stop();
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
            topicConnection.setExceptionListener(exceptionListener);
            topicConnection.start();
            return topicConnection;
        } catch (Throwable th) {
            final String msg = "Can not create a topicConnection. Original Message: " + th.getMessage();
            _Logging.log(Level.SEVERE, msg, null);
            return null;
        }
    }

    private TopicSubscriber createSubscriber(String topicName, String filter) throws JMSException {
        if (getConnection() == null)
            return null;
        TopicSubscriber ts;
        final TopicSession session = getConnection().createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
        final Topic topic = session.createTopic(topicName);
        // With noLocal set to true, messages published over this same connection are not delivered
        // to this subscriber; being non-durable, it gets only messages published while it exists.
        ts = session.createSubscriber(topic, filter, true);
        return ts;
    }

}
