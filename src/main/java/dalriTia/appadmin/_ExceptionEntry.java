package dalriTia.appadmin;

/**
 * Internal AppAdmin.Exception class wrapper for a _Msg.
 */
final class _ExceptionEntry extends _StringEntry {

    static final String _KEY = "Exception";

    /**
     * The exception text is kept as the value under the key "Exception".
     */
    _ExceptionEntry(String sException) {
        super(_KEY, sException);
    }

}
