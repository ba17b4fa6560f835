/*
 * Turns a received JMS message into a _Msg. The constructor reads the property names, fetches each
 * value as a string, and builds a _Msg tagged with _ExternalSystemEntry.FROM_JMS_MSG, keeping the
 * source message for later access. createOrNull is the failure-tolerant entry point: if listing
 * the properties throws, it logs a warning and returns null. A single property that cannot be read
 * is logged and left out.
 */
package dalriTia.appadmin;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * wraps an JMSMessage to an {@link _Msg}
 *
 */
class _JMSMessageWrapper {
	private final Message jmsMsg;
	private final _Msg msg;

	/**
	 * Plain string entry for every property other than the test flag.
	 */
	private final class _WrapperEntry extends _StringEntry {
		_WrapperEntry(String key, String value) {
			super(key, value);
		}
	}

	static public _JMSMessageWrapper createOrNull(Message jmsMsg) {
		_JMSMessageWrapper retVal;
		try {
			retVal = new _JMSMessageWrapper(jmsMsg);
		} catch (JMSException ex) {
			final String msg = "Can not decode the incoming message " + jmsMsg;
			_Logging.log(Level.WARNING, msg, ex);
			retVal = null;
		}
		return retVal;
	}

	_JMSMessageWrapper(Message jmsMsg) throws JMSException {
		this.jmsMsg = jmsMsg;
		final Set<String> propertyNameSet = extractPropertyNames();
		final Set<_Entry<?>> entrySet = extractEntries(propertyNameSet);

		this.msg = new _Msg(_ExternalSystemEntry.FROM_JMS_MSG, entrySet);
	}

	Message getJmsMsg() {
		return jmsMsg;
	}

	_Msg getMsg() {
		return msg;
	}

	Set<String> extractPropertyNames() throws JMSException {
		final LinkedList<String> lst = new LinkedList<>();

		final Enumeration<String> propertyNames = getPropertyNames(getJmsMsg());
		while (propertyNames.hasMoreElements()) {
			lst.add(propertyNames.nextElement());
		}

		// Copying into a HashSet drops any name the enumeration yields twice.
		return new HashSet<>(lst);
	}

	private Enumeration<String> getPropertyNames(Message jmsMsg) throws JMSException {
		return jmsMsg.getPropertyNames();
	}

	Set<_Entry<?>> extractEntries(final Set<String> propertyNameSet) {
		// convert each name and value to an entry
		final LinkedList<_Entry<?>> lst = new LinkedList<>();
		for (String propertyName : propertyNameSet) {
			addEntry(lst, propertyName);
		}
		return new HashSet<>(lst);
	}

	private void addEntry(final LinkedList<_Entry<?>> lst, String key) {
		// JMS converts primitive-typed properties to their string form here. A null result, from
		// an absent property or a read failure, means no entry is added.
		final String value = getStringProperty(key);
		if (value != null) {
			// "isTest" is sent as the String "true"/"false"; rebuilt as the Boolean entry that _Msg.isTestMsg reads
			lst.add(_TestEntry._KEY.equals(key) ? _TestEntry.get(Boolean.parseBoolean(value)) : new _WrapperEntry(key, value));
		}
	}

	private String getStringProperty(String propertyName) {
		try {
			return getJmsMsg().getStringProperty(propertyName);
		} catch (JMSException ex) {
			final String msg = "Problem extracting value for: " + propertyName;
			_Logging.log(Level.WARNING, msg, ex);
			return null;
		}
	}

}
