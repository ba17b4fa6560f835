/*
 * Drops null and test messages by returning null, which _ATransform treats as nothing to forward;
 * other messages pass unchanged.
 */
package dalriTia.appadmin;

/* 
 * Blocker of test messages.
 */
class _BlockTestMsg 
    extends _ATransform<_Msg, _Msg> implements _IInternalMsgListener {

    public _BlockTestMsg(_IMsgListener<_Msg> to) {
        super(to);
    }

    @Override
    _Msg transform(final _Msg fromMsg) {
        return (fromMsg == null || fromMsg.isTestMsg()) ? null : fromMsg;
    }

}
