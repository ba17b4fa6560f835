// Stand-in for the startup factory of the client library of the second control-system protocol
// (TINE): it hands out the one initializer, which records how the client is to run. The
// protocol's addresses are served by the control-system stand-in in stubs/ttf/doocs/clnt.
package de.desy.tine.startup;

public class TInitializerFactory {

    private static final TInitializerFactory INSTANCE = new TInitializerFactory();

    private final TInitializer initializer = new TInitializer();

    public static TInitializerFactory getInstance() {
        return INSTANCE;
    }

    public TInitializer getInitializer() {
        return initializer;
    }

    /** The client's start settings. */
    public static class TInitializer {

        private volatile boolean richClient = true;

        /** Whether the client runs with a user interface (false for a server-side client). */
        public void setRichClient(boolean richClient) {
            this.richClient = richClient;
        }
    }
}
