/*
 * Joins _IMsgListener of JMS Message with MessageListener, so a single onMessage serves both.
 */
package dalriTia.appadmin;

import javax.jms.Message;
import javax.jms.MessageListener;

interface _IJMSMsgListener extends _IMsgListener<Message>, MessageListener {
    // marker
}
