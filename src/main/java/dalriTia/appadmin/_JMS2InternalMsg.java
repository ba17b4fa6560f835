/*
 * Turns a JMS Message into an internal _Msg through _JMSMessageWrapper.createOrNull and passes it
 * downstream through _ATransform. As a MessageListener it can be handed to JMS directly. A null
 * message or a null wrapper yields null, which _ATransform does not forward.
 */
package dalriTia.appadmin;

import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * JMS Message to internal _Msg transformer.
 */
class _JMS2InternalMsg 
    extends _ATransform<Message, _Msg> implements MessageListener, _IJMSMsgListener {

    public _JMS2InternalMsg(_IMsgListener<_Msg> to) {
        super(to);
    }

    @Override
    _Msg transform(final Message fromJMSMsg) {
        return fromJMSMsg != null
                ? transform(createWrapper(fromJMSMsg))
                : null;
    }

    private _JMSMessageWrapper createWrapper(final Message fromJMSMsg) {
        return _JMSMessageWrapper.createOrNull(fromJMSMsg);
    }

    private _Msg transform(final _JMSMessageWrapper wrapper) {
        return (wrapper != null) ? (wrapper.getMsg()) : (null);
    }

}
