package dalriTia.appadmin;

/**
 * Internal listener interface.
 */
interface _IMsgListener<M> {

    /**
     * Implementations get the message type from the type parameter.
     */
    void onMessage(M message);

}
