/*
 * Creates message senders; the factory from AppAdminContext lazily returns one cached sender.
 */
package dalriTia.appadmin;

interface _IMsgSenderFactory {

    _IMsgSender create();

}
