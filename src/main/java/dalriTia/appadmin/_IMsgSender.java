/*
 * Outgoing channel that takes one _Msg per send call.
 */
package dalriTia.appadmin;

interface _IMsgSender {

    void send(_Msg msg);

}
