/*
 * Marker that narrows _IMsgListener to internal _Msg messages, as _BlockTestMsg uses it.
 */
package dalriTia.appadmin;

interface _IInternalMsgListener extends _IMsgListener<_Msg> {
    // marker
}
