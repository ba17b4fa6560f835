// Stand-in for the control system's Java client class EqAdr: an address
// [PROTOCOL:]FACILITY/DEVICE/LOCATION/PROPERTY (protocol doocs, tine, epics or tango, doocs when
// none is given; "epics:NAME" without slashes is an EPICS record name held as the property).
package ttf.doocs.clnt;

import java.util.Locale;

public class EqAdr {

    private static final String[] PROTOCOLS = {"doocs", "tine", "epics", "tango"};

    private String protocol = "";   // as written before the ':', "" when none was given
    private String facility = "";
    private String device = "";
    private String location = "";
    private String property = "";
    private boolean unknownProtocol;

    public EqAdr() {
    }

    public EqAdr(String adr) {
        adr(adr);
    }

    /** Parses the address, replacing all parts. */
    public void adr(String adr) {
        protocol = "";
        facility = "";
        device = "";
        location = "";
        property = "";
        unknownProtocol = false;
        String rest = adr == null ? "" : adr.trim();
        int colon = rest.indexOf(':');
        int slash = rest.indexOf('/');
        if (colon > 0 && (slash < 0 || colon < slash) && rest.substring(0, colon).matches("[A-Za-z]+")) {
            protocol = rest.substring(0, colon);
            rest = rest.substring(colon + 1);
            unknownProtocol = !isKnown(protocol);
        }
        if (protocol().equals("epics") && rest.indexOf('/') < 0) {
            property = rest;
            return;
        }
        String[] parts = rest.split("/", 4);
        facility = parts[0];
        device = parts.length > 1 ? parts[1] : "";
        location = parts.length > 2 ? parts[2] : "";
        property = parts.length > 3 ? parts[3] : "";
    }

    private static boolean isKnown(String p) {
        for (String known : PROTOCOLS) {
            if (known.equalsIgnoreCase(p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidAdr(String adr) {
        return adr != null && new EqAdr(adr).isValidAdr();
    }

    /** Known protocol, facility and property given (wildcards allowed), no blanks, no "${". */
    public boolean isValidAdr() {
        if (unknownProtocol) {
            return false;
        }
        String all = facility + "/" + device + "/" + location + "/" + property;
        if (all.contains("${") || all.matches(".*\\s.*")) {
            return false;
        }
        return property.length() > 0 && (facility.length() > 0 || isEpicsName());
    }

    /** Valid, all four parts non-empty and no wildcard. */
    public boolean isValidFullAdr() {
        return isValidAdr() && facility.length() > 0 && device.length() > 0 && location.length() > 0
                && !(facility + device + location + property).contains("*");
    }

    private boolean isEpicsName() {
        return protocol().equals("epics") && facility.isEmpty() && device.isEmpty() && location.isEmpty();
    }

    public String facility() {
        return facility;
    }

    public String device() {
        return device;
    }

    public String location() {
        return location;
    }

    public String property() {
        return property;
    }

    /** The protocol in lower case; "doocs" when the address has no prefix. */
    public String protocol() {
        return protocol.isEmpty() ? "doocs" : protocol.toLowerCase(Locale.ROOT);
    }

    public void set_device(String device) {
        this.device = device == null ? "" : device;
    }

    public void set_location(String location) {
        this.location = location == null ? "" : location;
    }

    public void set_property(String property) {
        this.property = property == null ? "" : property;
    }

    /**
     * Takes the non-empty parts (and the protocol) of the given address; a part starting with "."
     * is appended instead, so merge("///.EGU") turns A/B/C/P into A/B/C/P.EGU.
     */
    public void merge(String adr) {
        EqAdr other = new EqAdr(adr);
        if (!other.protocol.isEmpty()) {
            protocol = other.protocol;
            unknownProtocol = other.unknownProtocol;
        }
        facility = mergePart(facility, other.facility);
        device = mergePart(device, other.device);
        location = mergePart(location, other.location);
        property = mergePart(property, other.property);
    }

    private static String mergePart(String mine, String theirs) {
        if (theirs.isEmpty()) {
            return mine;
        }
        return theirs.startsWith(".") ? mine + theirs : theirs;
    }

    public String show_adr() {
        return toString();
    }

    @Override
    public String toString() {
        String prefix = protocol.isEmpty() ? "" : protocol + ":";
        if (isEpicsName()) {
            return prefix + property;
        }
        return prefix + facility + "/" + device + "/" + location + "/" + property;
    }
}
