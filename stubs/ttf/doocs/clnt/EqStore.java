// Part of the stand-in for the control system's Java client (package ttf.doocs.clnt): the
// in-process "control system" behind EqCall. A singleton holding the properties read from the
// data file named by the system property doocs.data (format: see README.md and load()).
package ttf.doocs.clnt;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class EqStore {

    static final String DATA_FILE_PROPERTY = "doocs.data";

    // error codes (EqData.error()) and the start of their messages (EqData.get_string())
    static final int ERR_ILLEGAL_ADDRESS = 10;   // "illegal address ..."
    static final int ERR_UNKNOWN_DEVICE = 11;    // "device not found ...", names(): "no names ..."
    static final int ERR_UNKNOWN_PROPERTY = 12;  // "unknown property ..."
    static final int ERR_WRONG_DATA = 13;        // "wrong data ...", "no history ...", file errors
    static final int ERR_NO_PERMISSION = 14;     // "no permission" (writing .HIST or an image)

    private static final int MAX_HISTORY = 10000;

    /** One property: its address parts, current value, history and change counter. */
    private static final class Prop {
        String protocol;
        String[] parts;          // facility, device, location, property as in the data file
        EqData value;
        final List<double[]> history = new ArrayList<double[]>();   // {time ms, value}
        int version;
        int frames;              // images: number of reads, delivered as the frame number
    }

    private static EqStore instance;

    private final Map<String, Prop> props = new LinkedHashMap<String, Prop>();
    private String source = "no data file, set -D" + DATA_FILE_PROPERTY + "=FILE";

    static synchronized EqStore get() {
        if (instance == null) {
            instance = new EqStore();
            String file = System.getProperty(DATA_FILE_PROPERTY);
            if (file == null) {
                System.err.println("ttf.doocs.clnt stand-in: " + instance.source);
            } else {
                instance.load(new File(file));
            }
        }
        return instance;
    }

    private static String key(String protocol, String fac, String dev, String loc, String prop) {
        return (protocol + ":" + fac + "/" + dev + "/" + loc + "/" + prop).toUpperCase(Locale.ROOT);
    }

    private static String key(EqAdr a) {
        return key(a.protocol(), a.facility(), a.device(), a.location(), a.property());
    }

    private static boolean hasHistory(int type) {
        return type == EqData.DATA_INT || type == EqData.DATA_FLOAT || type == EqData.DATA_BOOL
                || type == EqData.DATA_DOUBLE || type == EqData.DATA_SHORT;
    }

    /**
     * Reads "ADDRESS TYPE VALUE..." lines; blank lines and lines starting with '#' are skipped.
     * TYPE is a type name such as int or a_float (EqData.typeCode), VALUE is parsed by
     * EqData.set_from_string; image paths are relative to the data file.
     */
    private void load(File file) {
        source = "data file " + file;
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("ttf.doocs.clnt stand-in: cannot read " + file + ": " + e);
            return;
        }
        long now = System.currentTimeMillis();
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+", 3);
            EqAdr adr = new EqAdr(f[0]);
            int type = f.length > 1 ? EqData.typeCode(f[1]) : -1;
            String text = f.length > 2 ? f[2] : "";
            String problem = null;
            if (!adr.isValidAdr() || adr.property().contains("*")) {
                problem = "illegal address";
            } else if (type <= 0) {
                problem = "unknown type";
            } else {
                if ((type == EqData.DATA_IMAGE || type == EqData.DATA_A_BYTE) && !new File(text).isAbsolute()) {
                    text = new File(file.getAbsoluteFile().getParentFile(), text).getPath();
                }
                Prop p = new Prop();
                p.protocol = adr.protocol();
                p.parts = new String[] {adr.facility(), adr.device(), adr.location(), adr.property()};
                p.value = new EqData();
                p.value.set_type(type);
                p.value.set_from_string(text);
                p.value.timeMs = now;
                if (type == EqData.DATA_SPECTRUM) {
                    p.value.comment = adr.property();
                }
                if (p.value.error() != 0) {
                    problem = p.value.get_string();
                } else {
                    if (hasHistory(type)) {
                        p.history.add(new double[] {now, p.value.get_double()});
                    }
                    props.put(key(adr), p);
                }
            }
            if (problem != null) {
                System.err.println(file + ":" + (n + 1) + ": " + problem + ": " + line);
            }
        }
    }

    private Prop find(EqAdr a) {
        return props.get(key(a));
    }

    /** The property behind PROPERTY.HIST when no property of that name itself exists. */
    private Prop histBase(EqAdr a) {
        String prop = a.property();
        if (find(a) != null || !prop.toUpperCase(Locale.ROOT).endsWith(".HIST")) {
            return null;
        }
        return props.get(key(a.protocol(), a.facility(), a.device(), a.location(),
                prop.substring(0, prop.length() - 5)));
    }

    private void unknown(EqAdr a, EqData out) {
        if (a == null || !a.isValidAdr() || a.property().contains("*")) {
            out.setError(ERR_ILLEGAL_ADDRESS, "illegal address " + a);
            return;
        }
        String location = key(a.protocol(), a.facility(), a.device(), a.location(), "");
        for (String k : props.keySet()) {
            if (k.startsWith(location)) {
                out.setError(ERR_UNKNOWN_PROPERTY, "unknown property " + a.property());
                return;
            }
        }
        out.setError(ERR_UNKNOWN_DEVICE, "device not found " + a.facility() + "/" + a.device() + "/"
                + a.location() + (props.isEmpty() ? " (" + source + ")" : ""));
    }

    /** A change counter for monitors in mode 1; -1 for an unknown address. */
    synchronized int version(EqAdr a) {
        if (a == null) {
            return -1;
        }
        Prop p = find(a);
        if (p == null) {
            p = histBase(a);
        }
        return p == null ? -1 : p.version;
    }

    /**
     * Reads a property into out. IMAGE: a request holding IIII (0, y << 16 | x, w, h) with w, h > 0
     * cuts out that region. PROPERTY.HIST: the history as A_TDS; a request holding IIII (from, to,
     * ...) in s since 1970 limits it (0 = open end).
     */
    synchronized void read(EqAdr a, EqData request, EqData out) {
        if (a == null || !a.isValidAdr()) {
            unknown(a, out);
            return;
        }
        Prop p = find(a);
        if (p != null) {
            out.copyFrom(p.value);
            if (out.type == EqData.DATA_IMAGE || out.type == EqData.DATA_A_BYTE) {
                p.frames++;
                out.timeMs = System.currentTimeMillis();
                out.status = p.frames;
                if (out.layout != null) {
                    out.layout.x_offset = p.frames;
                    out.layout.y_offset = (int) (out.timeMs / 1000);
                }
                if (request != null && request.type() == EqData.DATA_IIII && request.get_int(2) > 0
                        && request.get_int(3) > 0) {
                    int corner = request.get_int(1);
                    out.crop(corner & 0xffff, corner >>> 16, request.get_int(2), request.get_int(3));
                }
            }
            return;
        }
        Prop base = histBase(a);
        if (base == null) {
            unknown(a, out);
        } else if (!hasHistory(base.value.type())) {
            out.setError(ERR_WRONG_DATA, "no history for " + EqData.typeName(base.value.type()).toUpperCase());
        } else {
            long from = 0;
            long to = Long.MAX_VALUE;
            if (request != null && request.type() == EqData.DATA_IIII) {
                from = request.get_int(0) * 1000L;
                to = request.get_int(1) > 0 ? request.get_int(1) * 1000L + 999 : to;
            }
            List<double[]> selected = new ArrayList<double[]>();
            for (double[] h : base.history) {
                if (h[0] >= from && h[0] <= to) {
                    selected.add(h);
                }
            }
            out.allocate_array(EqData.DATA_A_TDS, selected.size(), 0);
            for (int i = 0; i < selected.size(); i++) {
                out.t[i] = (long) selected.get(i)[0];
                out.v[2 * i] = selected.get(i)[1];
            }
            out.timeMs = System.currentTimeMillis();
        }
    }

    /**
     * Writes the data to the property, converted to the property's type (same type: copied; else
     * through its text form). Numeric scalars append to the history. out is emptied, or carries
     * the error.
     */
    synchronized void write(EqAdr a, EqData data, EqData out) {
        Prop p = a == null || !a.isValidAdr() ? null : find(a);
        if (p == null) {
            if (a != null && histBase(a) != null) {
                out.setError(ERR_NO_PERMISSION, "no permission");
            } else {
                unknown(a, out);
            }
            return;
        }
        int type = p.value.type();
        if (type == EqData.DATA_IMAGE || type == EqData.DATA_A_BYTE) {
            out.setError(ERR_NO_PERMISSION, "no permission");
            return;
        }
        EqData nv = new EqData();
        if (data == null || data.error() != 0 || (data.type() == EqData.DATA_NULL && data.length() == 0)) {
            nv.setError(ERR_WRONG_DATA, "wrong data: nothing to set");
        } else if (data.type() == type) {
            nv.copyFrom(data);
        } else {
            String text = data.get_string();
            if (type == EqData.DATA_SPECTRUM) {
                text = p.value.get_start() + " " + p.value.get_increment() + " " + text;
            }
            nv.set_type(type);
            nv.set_from_string(text);
            nv.comment = p.value.comment;
        }
        if (nv.error() != 0) {
            out.setError(ERR_WRONG_DATA, nv.get_string());
            return;
        }
        long now = System.currentTimeMillis();
        nv.timeMs = now;
        p.value = nv;
        p.version++;
        if (hasHistory(type)) {
            p.history.add(new double[] {now, nv.get_double()});
            if (p.history.size() > MAX_HISTORY) {
                p.history.remove(0);
            }
        }
        out.init();
        out.timeMs = now;
    }

    /**
     * Lists one level of names as A_USTR: the level is the first part holding '*' (a pattern, '*'
     * matching any text), else the first empty part; the parts before it must match. Element text:
     * the name; for properties "NAME DESCRIPTION" (description: the text of NAME.DESC, else the
     * type name) with i1 = the type code. .EGU and .DESC properties are not listed.
     */
    synchronized EqData names(EqAdr a) {
        EqData out = new EqData();
        if (a == null) {
            out.setError(ERR_ILLEGAL_ADDRESS, "illegal address null");
            return out;
        }
        String[] want = {a.facility(), a.device(), a.location(), a.property()};
        int level = 3;
        for (int i = 3; i >= 0; i--) {
            if (want[i].isEmpty()) {
                level = i;
            }
        }
        for (int i = 3; i >= 0; i--) {
            if (want[i].contains("*")) {
                level = i;
            }
        }
        String pattern = "(?i)" + ("\\Q" + want[level] + "\\E").replace("*", "\\E.*\\Q");
        Map<String, Prop> found = new LinkedHashMap<String, Prop>();
        for (Prop p : props.values()) {
            boolean match = p.protocol.equals(a.protocol()) && !p.parts[level].isEmpty()
                    && (want[level].isEmpty() || p.parts[level].matches(pattern));
            for (int i = 0; i < level && match; i++) {
                match = p.parts[i].equalsIgnoreCase(want[i]);
            }
            String upper = p.parts[level].toUpperCase(Locale.ROOT);
            if (match && !(level == 3 && (upper.endsWith(".EGU") || upper.endsWith(".DESC")))
                    && !found.containsKey(upper)) {
                found.put(upper, p);
            }
        }
        if (found.isEmpty()) {
            out.setError(ERR_UNKNOWN_DEVICE, "no names for " + a
                    + (props.isEmpty() ? " (" + source + ")" : ""));
            return out;
        }
        out.allocate_array(EqData.DATA_A_USTR, found.size(), 0);
        int r = 0;
        for (Prop p : found.values()) {
            String name = p.parts[level];
            if (level == 3) {
                Prop desc = props.get(key(p.protocol, p.parts[0], p.parts[1], p.parts[2], name + ".DESC"));
                String text = desc == null ? "" : desc.value.get_string_arg().trim();
                name = name + " " + (text.isEmpty() ? EqData.typeName(p.value.type()).toUpperCase() : text);
                out.v[4 * r] = p.value.type();
            }
            out.s[r++] = name;
        }
        out.timeMs = System.currentTimeMillis();
        return out;
    }

    /** Option 2 of EqCall.get_option: a line about the stand-in and the address. */
    synchronized String info(EqAdr a) {
        Prop p = a == null ? null : find(a);
        String what = p == null ? "unknown address" : EqData.typeName(p.value.type()).toUpperCase();
        return (a == null ? "DOOCS" : a.protocol().toUpperCase()) + " stand-in (in-process, " + source
                + "): " + a + " " + what;
    }
}
