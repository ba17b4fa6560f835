/*
 * Publishes _Msg objects to a JMS topic over one long-lived connection, session and publisher
 * created by connect. send copies the message into a fresh JMS message. If publishing throws a
 * JMSException, send logs it, reconnects once and retries; a second failure is logged and the
 * message dropped. The static fillJMSMsgWithMsg is also used by the queue sender.
 */
package dalriTia.appadmin;

import com.sun.messaging.TopicConnectionFactory;

import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

class _MsgSenderJMS implements _IMsgSender {

	private final String topicName;
    /**
     * Volatile, so a send in another thread sees the objects that reconnect puts in place.
     */
    private volatile TopicConnection connection;
    private volatile TopicSession session;
    private volatile TopicPublisher publisher;

    static Message fillJMSMsgWithMsg(Message jmsMessage, _Msg msg) throws JMSException {
        for (_Entry<?> entry : msg) {
            // Each value becomes a string property through concatenation, so a null value is
            // written as "null" and a Boolean as "true" or "false".
            jmsMessage.setStringProperty(entry.getKey(), "" + entry.getValue());
        }
        return jmsMessage;
    }

    public _MsgSenderJMS(String topicName) throws JMSException {
        this.topicName = topicName ;
    	connect(topicName);
    }

    @Override
    public void send(final _Msg msg) {
        try {
            publisher.publish(fillJMSMsgWithMsg(session.createMessage(), msg));
        } catch (JMSException ex) {
            _Logging.log(Level.WARNING, "Can not sent Msg. try a reconnect", ex);
            try {
                reconnect();
                // Reads session and publisher again, which now refer to the new connection's
                // objects.
                publisher.publish(fillJMSMsgWithMsg(session.createMessage(), msg));
            } catch (JMSException exInner) {
                _Logging.log(Level.WARNING, "Can not sent Msg.", exInner);
            }
        }

    }

    public void stop() {
        try {
            connection.stop();
        } catch (Throwable e) {
        }
    }

    Message createAMessageForTesting() throws JMSException {
        return session.createMessage();
    }

    private void connect(String topicName) throws JMSException {
        this.connection = createConnection();
        this.session = connection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
        this.publisher = session.createPublisher(session.createTopic(topicName));
        _Logging.log(Level.FINE, "Created JMS Publisher on topic '" + topicName + "'.", null);
    }

    private void reconnect() throws JMSException {
    	// The old connection is stopped and closed, which also closes its session and publisher,
    	// before a new one is made.
    	stop();
    	try {
    	    connection.close();
    	} catch (Throwable e) {
    	}
    	// Reuses the stored topic name; a failure here reaches send's inner catch and is logged
    	// there.
    	connect(topicName) ;
    }

    private TopicConnection createConnection() throws JMSException {
        TopicConnectionFactory tcf = new TopicConnectionFactory();
        AppAdminContext instance = AppAdminContext.getInstance();
        tcf.setProperty(instance.getJMSMQ_URL_KEY(), instance.getJMSMQ_URL());
        TopicConnection topicConnection = tcf.createTopicConnection();
        topicConnection.start();
        // Every connection made, including on reconnect, registers its own hook. At exit the hook
        // fires the application-stopped statistic and stops whatever connection the field holds at
        // that moment.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                AppAdmin.Statistic.fireApplicationStopped();
                stop();
            }
        }));
		return topicConnection;
	}
}
