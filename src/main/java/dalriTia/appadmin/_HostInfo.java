/*
 * Collects the local host address, host name and user name once, during class initialization, into
 * a single shared instance, and wraps each value in a _StringEntry. Each lookup that fails is
 * logged at WARNING and replaced by a placeholder such as ?HostName?, so construction does not
 * stop on a lookup error. Both network membership checks delegate to DOOCSParameter.isAtDesy().
 */
package dalriTia.appadmin;

import JalveZo.DOOCSParameter;

import java.net.InetAddress;
import java.util.logging.Level;

class _HostInfo {

    public final String hostAddress;
    public final String hostName;
    public final String computerUser;
    /**
     * The entries use lower-case keys such as hostAddress, which differ from the HOSTNAME and
     * HOSTADDRESS labels that appear only in warning texts.
     */
    public final _StringEntry hostAddressEntry;
    public final _StringEntry hostNameEntry;
    public final _StringEntry computerUserEntry;

    private final static String HOSTNAME = "HostName";
    private final static String HOSTADDRESS = "HostAddress";
    /**
     * This system property key also serves as the label of its own placeholder, which gives
     * ?user.name?.
     */
    private final static String USER = "user.name";

    private _HostInfo(final String address, final String name, final String user) {
        this.hostAddress = address;
        this.hostName = name;
        this.computerUser = user;
        this.hostAddressEntry = new __StringEntry("hostAddress", this.hostAddress);
        this.hostNameEntry = new __StringEntry("hostName", this.hostName);
        this.computerUserEntry = new __StringEntry("computerUser", this.computerUser);
    }

    @Override
    public int hashCode() {
        // The hash covers only computerUser and hostAddress; equals also compares hostName, so
        // equal objects still share a hash.
        final int p = 31;
        int r = 1;
        r = p * r + ((computerUser == null) ? 0 : computerUser.hashCode());
        r = p * r + ((hostAddress == null) ? 0 : hostAddress.hashCode());
        return r;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final _HostInfo other = (_HostInfo) obj;
        if (computerUser == null) {
            if (other.computerUser != null) {
                return false;
            }
        } else if (!computerUser.equals(other.computerUser)) {
            return false;
        }
        if (hostAddress == null) {
            if (other.hostAddress != null) {
                return false;
            }
        } else if (!hostAddress.equals(other.hostAddress)) {
            return false;
        }
        if (hostName == null) {
            if (other.hostName != null) {
                return false;
            }
        } else if (!hostName.equals(other.hostName)) {
            return false;
        }
        return true;
    }

    /**
     * DOOCS dependency; the address argument is not evaluated.
     * @return <code>true</code> if running inside the facility network, otherwise <code>false</code>.
     */
    public boolean isDesyIPAddress(String ipAddress) {
        return DOOCSParameter.isAtDesy();
    }

    /**
     * DOOCS dependency.
     * @return <code>true</code> if running inside the facility network, otherwise <code>false</code>.
     */
    public boolean isDesyIPAddress() {
        return DOOCSParameter.isAtDesy();
    }

    // creations
    private static final _HostInfo inst = create();

    /**
     * Returns the instance built during static initialization, and the host facts are not read
     * again afterwards.
     */
    public static _HostInfo getInstance() {
        return inst;
    }

    private static _HostInfo create() {
        return new _HostInfo(calcHostAddress(), calcHostName(), calcUserName());
    }

    private static String calcHostAddress() {
        try {
            // InetAddress.getLocalHost is called separately here and in calcHostName, so the
            // address and the name come from independent lookups.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            return warnAndReturnDefault(ex, HOSTADDRESS);
        }
    }

    private static String calcHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            return warnAndReturnDefault(ex, HOSTNAME);
        }
    }

    private static String calcUserName() {
        try {
            // The property default covers an absent user.name, while the catch handles exceptions
            // thrown while reading it, such as a SecurityException.
            return System.getProperty(USER, unknownWhat(USER));
        } catch (Exception ex) {
            return warnAndReturnDefault(ex, USER);
        }
    }

    /**
     * Logs the cause and returns the placeholder; for example, HostAddress yields ?HostAddress?.
     */
    private static String warnAndReturnDefault(Exception ex, String what) {
        _Logging.log(Level.WARNING, "Can not determine " + what + ".", ex);
        return unknownWhat(what);
    }

    private static String unknownWhat(String what) {
        return "?" + what + "?";
    }

    /**
     * Concrete subclass that builds entries with any key; as an inner class, each instance holds
     * its enclosing _HostInfo.
     */
    private final class __StringEntry extends _StringEntry {
        __StringEntry(String key, String value) {
            super(key, value);
        }
    }

}
