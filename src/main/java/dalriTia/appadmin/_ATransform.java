package dalriTia.appadmin;

/**
 * Msg transformer internal concept.
 * @param <FM> from Msg type
 * @param <TM> to Msg type
 */
abstract class _ATransform<FM, TM> implements _IMsgListener<FM> {

    private final _IMsgListener<TM> to;

    @Override
    public final void onMessage(FM fromMsg) {
        // A null result means the message is dropped and the next listener is not called.
        final TM toMessage = transform(fromMsg);
        if (toMessage != null) {
            getTo().onMessage(toMessage);
        }
    }

    abstract TM transform(final FM fromJMSMessage);

    public _ATransform(_IMsgListener<TM> to) {
        // Rejects a null target here so that onMessage never fails on it later.
        __Utils.checkForNull(to, "to");
        this.to = to;
    }

    private final _IMsgListener<TM> getTo() {
        return to;
    }

}
