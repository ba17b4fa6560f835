/*
 * Sends each _Msg to a named JMS queue over a connection, session and sender opened for that one
 * message and closed right after, so nothing stays open between sends. Sending is skipped when
 * AppAdminContext reports offline mode. Any exception is logged as SEVERE and the message dropped.
 * A static counter shared by all instances tracks open connections for FINE log lines.
 */
package dalriTia.appadmin;

import com.sun.messaging.QueueConnectionFactory;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

class _MsgSenderJMSQueue implements _IMsgSender {

	private static final AtomicInteger refCountOpenConnections = new AtomicInteger(0);
	private final String queueName;

	_MsgSenderJMSQueue(String queueName) {
		this.queueName = queueName;
	}

	public final String getQueueName() {
		return queueName;
	}

	@Override
	public void send(final _Msg msg) {
		if (AppAdminContext.isOffline()) {
			return;
		}

		final String ms;
		try {
			// Connection failures arrive as a JMSException from createConnection and end in the
			// catch below.
			QueueConnection connection = createConnection();

			QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			QueueSender sender = session.createSender(session.createQueue(getQueueName()));

			_Logging.log(Level.FINE,
					calcMsg(refCountOpenConnections.incrementAndGet(), "Created"), null);

			try {
				sender.send(_MsgSenderJMS.fillJMSMsgWithMsg(session.createMessage(), msg));
			} finally {
				// These closes run even if sending throws, the connection's also if an earlier
				// close throws.
				try {
					sender.close();
					session.close();
				} finally {
					try {
						connection.close();
					} finally {
						// This is in the innermost finally, so every increment above is matched by
						// a decrement.
						_Logging.log(Level.FINE,
								calcMsg(refCountOpenConnections.decrementAndGet(), "Closed "), null);
					}
				}
			}

		} catch (Exception ex) {
			ms = _MsgSenderJMSQueue.class.getSimpleName() //
					+ " can not sent to '" + getQueueName() + "' ignore request.";
			_Logging.log(Level.SEVERE, ms, ex);
		}

	}

	private String calcMsg(int cnt, String what) {
		return _MsgSenderJMSQueue.class.getSimpleName()
				+ ": " + what + " (" + cnt + ") JMS connection, session, sender on queue '" + getQueueName() + "'.";
	}

	private QueueConnection createConnection() throws JMSException {
		final QueueConnectionFactory qcf = new QueueConnectionFactory();
		final AppAdminContext instance = AppAdminContext.getInstance();

		try {
			qcf.setProperty(instance.getJMSMQ_URL_KEY(), instance.getJMSMQ_URL());
			QueueConnection queueConnection = qcf.createQueueConnection();
			queueConnection.start();

			return queueConnection;
		} catch (Throwable th) {
			final String msg = "Can not create a topicConnection. Original Message: " + th.getMessage();
			_Logging.log(Level.SEVERE, msg, null);

			// Wraps any failure, already logged here, in a JMSException so that send's catch
			// handles it.
			throw new JMSException("Can not create JMSConnection: " + th);
		}
	}
}
