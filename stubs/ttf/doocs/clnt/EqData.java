// Stand-in for the control system's Java client class EqData: the typed data of one read, write
// or monitor update (type code, values, time stamp, status, or an error code and message).
package ttf.doocs.clnt;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class EqData {

    // Type codes. The numbers are the ones the callers compare with; the names are this
    // stand-in's own. Types marked (*) are never produced by the stand-in's store.
    public static final int DATA_NULL = 0;
    public static final int DATA_INT = 1;
    public static final int DATA_FLOAT = 2;
    public static final int DATA_STRING = 3;
    public static final int DATA_BOOL = 4;
    public static final int DATA_STRING16 = 5;
    public static final int DATA_DOUBLE = 6;
    public static final int DATA_TEXT = 7;
    public static final int DATA_SHORT = 8;
    public static final int DATA_TDS = 12;           // time, value, status (*)
    public static final int DATA_IIII = 14;
    public static final int DATA_IFFF = 15;
    public static final int DATA_USTR = 16;
    public static final int DATA_TTII = 18;          // time type (*)
    public static final int DATA_SPECTRUM = 19;
    public static final int DATA_IMAGE = 22;
    public static final int DATA_A_FLOAT = 100;
    public static final int DATA_A_TDS = 101;        // answer of PROPERTY.HIST
    public static final int DATA_A_XY = 102;
    public static final int DATA_A_USTR = 103;       // also the answer of EqCall.names
    public static final int DATA_A_INT = 105;
    public static final int DATA_A_BYTE = 106;
    public static final int DATA_A_XYZS = 108;
    public static final int DATA_A_DOUBLE = 110;
    public static final int DATA_A_BOOL = 111;
    public static final int DATA_A_SHORT = 113;
    public static final int DATA_A_LONG = 114;
    public static final int DATA_MIXED = 204;        // number readable as int, float or text (*)
    public static final int DATA_DAQ_XY_FLOAT = 1008; // 2D, x in column 0, y in column 1 (*)
    public static final int DATA_DAQ_TS_SPECTRUM = 1013; // (*)
    public static final int DATA_DAQ_XY_INT = 1014;   // 2D, x in column 0, y in column 1 (*)
    public static final int DATA_DAQ_TS_GSPECTRUM = 1015; // (*)

    private static final int[] CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 16, 18, 19, 22, 100,
        101, 102, 103, 105, 106, 108, 110, 111, 113, 114, 204, 1008, 1013, 1014, 1015};
    private static final String[] NAMES = {"null", "int", "float", "string", "bool", "string16",
        "double", "text", "short", "tds", "iiii", "ifff", "ustr", "ttii", "spectrum", "image",
        "a_float", "a_tds", "a_xy", "a_ustr", "a_int", "a_byte", "a_xyzs", "a_double", "a_bool",
        "a_short", "a_long", "mixed", "daq_xy_float", "daq_ts_spectrum", "daq_xy_int",
        "daq_ts_gspectrum"};

    private static final Pattern AXIS =
            Pattern.compile("start:\\s*([-+0-9.eE]+)\\s+increment:\\s*([-+0-9.eE]+)");

    // The state, package-private so that the store fills it directly. Element r of an n-element
    // datum has the numbers v[r*cols] .. v[r*cols+cols-1], the text s[r] (string types, USTR) and
    // the time t[r] in ms (TDS types).
    int type;
    int error;
    String errorText = "";
    int rows;
    int cols;
    double[] v = new double[0];
    String[] s = new String[0];
    long[] t;
    String comment = "";
    float start;
    float increment = 1;
    long timeMs;
    int status;
    byte[] bytes;     // IMAGE pixels or A_BYTE bytes
    dIMH header;      // IMAGE header
    dA_BYTE layout;   // A_BYTE layout (its d_byte_array is not used, see bytes)

    public EqData() {
    }

    // ------------------------------------------------------------------ type helpers

    static String typeName(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                return NAMES[i];
            }
        }
        return "type" + code;
    }

    /** The type code for a name such as "a_float" (case ignored), -1 if unknown. */
    static int typeCode(String name) {
        for (int i = 0; i < CODES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return CODES[i];
            }
        }
        return -1;
    }

    private static int colsOf(int type) {
        switch (type) {
            case DATA_NULL: case DATA_STRING: case DATA_STRING16: case DATA_TEXT:
            case DATA_IMAGE: case DATA_A_BYTE:
                return 0;
            case DATA_A_XY: case DATA_TDS: case DATA_A_TDS: case DATA_DAQ_XY_FLOAT: case DATA_DAQ_XY_INT:
                return 2;
            case DATA_IIII: case DATA_IFFF: case DATA_USTR: case DATA_A_USTR: case DATA_TTII:
            case DATA_A_XYZS:
                return 4;
            default:
                return 1;
        }
    }

    private static boolean isArrayType(int type) {
        return type == DATA_SPECTRUM || type >= 100;
    }

    private boolean isString() {
        return type == DATA_STRING || type == DATA_STRING16 || type == DATA_TEXT;
    }

    private boolean isUstr() {
        return type == DATA_USTR || type == DATA_A_USTR;
    }

    /** Types whose get_int(i)/get_float(i) address field i of the first element (A_USTR past its elements). */
    private boolean isFieldIndexed() {
        return isUstr() || type == DATA_IIII || type == DATA_IFFF || type == DATA_TTII;
    }

    /** The column holding "the value" of an element. */
    private int valueCol() {
        return type == DATA_A_XY || type == DATA_A_XYZS || isUstr() ? 1 : 0;
    }

    private boolean isIntColumn(int col) {
        switch (type) {
            case DATA_INT: case DATA_BOOL: case DATA_SHORT: case DATA_A_INT: case DATA_A_BOOL:
            case DATA_A_SHORT: case DATA_A_LONG: case DATA_IIII: case DATA_TTII: case DATA_MIXED:
            case DATA_DAQ_XY_INT:
                return true;
            case DATA_IFFF:
                return col == 0;
            case DATA_USTR: case DATA_A_USTR:
                return col == 0 || col == 3;
            case DATA_A_XYZS: case DATA_TDS: case DATA_A_TDS:
                return col == cols - 1;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ state

    private void clear() {
        type = DATA_NULL;
        error = 0;
        errorText = "";
        rows = 0;
        cols = 0;
        v = new double[0];
        s = new String[0];
        t = null;
        comment = "";
        start = 0;
        increment = 1;
        timeMs = 0;
        status = 0;
        bytes = null;
        header = null;
        layout = null;
    }

    public void init() {
        clear();
    }

    public void free() {
        clear();
    }

    /** Empties the data and makes it an error answer. */
    void setError(int code, String message) {
        clear();
        error = code;
        errorText = message;
        timeMs = System.currentTimeMillis();
    }

    void copyFrom(EqData o) {
        type = o.type;
        error = o.error;
        errorText = o.errorText;
        rows = o.rows;
        cols = o.cols;
        v = o.v.clone();
        s = o.s.clone();
        t = o.t == null ? null : o.t.clone();
        comment = o.comment;
        start = o.start;
        increment = o.increment;
        timeMs = o.timeMs;
        status = o.status;
        bytes = o.bytes == null ? null : o.bytes.clone();
        header = o.header == null ? null : copy(o.header);
        if (o.layout == null) {
            layout = null;
        } else {
            layout = new dA_BYTE();
            layout.option = o.layout.option;
            layout.x_dim = o.layout.x_dim;
            layout.y_dim = o.layout.y_dim;
            layout.x_offset = o.layout.x_offset;
            layout.y_offset = o.layout.y_offset;
        }
    }

    private static dIMH copy(dIMH h) {
        dIMH c = new dIMH();
        c.width = h.width;
        c.height = h.height;
        c.aoi_width = h.aoi_width;
        c.aoi_height = h.aoi_height;
        c.x_start = h.x_start;
        c.y_start = h.y_start;
        c.bpp = h.bpp;
        c.ebitpp = h.ebitpp;
        c.image_format = h.image_format;
        c.length = h.length;
        return c;
    }

    public int type() {
        return type;
    }

    /** Sets the type and empties the data (e.g. before set_from_file or as a read request). */
    public void set_type(int type) {
        clear();
        this.type = type;
        cols = colsOf(type);
    }

    public int error() {
        return error;
    }

    /** Number of elements: 1 for a scalar, n for an array, 0 without data. */
    public int length() {
        return rows;
    }

    /** Number of array elements; 0 for scalar types. */
    public int array_length() {
        return isArrayType(type) ? rows : 0;
    }

    /** Number of elements of channel ch; the stand-in's data has channel 0 only. */
    public int array_length(int ch) {
        return ch == 0 ? array_length() : 0;
    }

    /** Numbers per element of 2D data: 2 for A_XY, 4 for A_XYZS, else 1. */
    public int get_numberOfCols() {
        return type == DATA_A_XY || type == DATA_DAQ_XY_FLOAT || type == DATA_DAQ_XY_INT ? 2
                : type == DATA_A_XYZS ? 4 : 1;
    }

    public int string_length(int i) {
        return get_string_arg(i).length();
    }

    // ------------------------------------------------------------------ numeric readers

    /**
     * The number behind get_int(i), get_float(i) ...: for A_USTR the number of element i (its
     * first one); field i of the first element for USTR (i1, f1, f2, tm), IIII, IFFF and for
     * A_USTR past its elements (a one-element .EGU's f1 f2); token i of the text for string types;
     * else the value of element i (y for xy data). 0 when out of range or on error.
     */
    private double num(int i) {
        if (error != 0 || rows == 0 || i < 0) {
            return 0;
        }
        if (isString()) {
            String[] tokens = s[0].trim().split("\\s+");
            Double d = i < tokens.length ? parseNumber(tokens[i]) : null;
            return d == null ? 0 : d;
        }
        if (type == DATA_A_USTR && i < rows) {
            return v[i * cols];
        }
        if (isFieldIndexed()) {
            return i < cols ? v[i] : 0;
        }
        return i < rows && cols > 0 ? v[i * cols + valueCol()] : 0;
    }

    public int get_int() {
        return get_int(0);
    }

    public int get_int(int i) {
        return (int) num(i);
    }

    public long get_long(int i) {
        return (long) num(i);
    }

    public float get_float() {
        return get_float(0);
    }

    public float get_float(int i) {
        return (float) num(i);
    }

    public double get_double() {
        return get_double(0);
    }

    public double get_double(int i) {
        return num(i);
    }

    public float get_float_2D(int row, int col) {
        if (error != 0 || row < 0 || row >= rows || col < 0 || col >= cols) {
            return 0;
        }
        return (float) v[row * cols + col];
    }

    /** The value of every element (y for xy data, f1 for USTR). */
    public float[] get_float_array() {
        float[] a = new float[cols == 0 || error != 0 ? 0 : rows];
        for (int r = 0; r < a.length; r++) {
            a[r] = (float) v[r * cols + valueCol()];
        }
        return a;
    }

    public float get_start() {
        return start;
    }

    public float get_increment() {
        return increment;
    }

    // ------------------------------------------------------------------ text readers

    private String format(double x, int col) {
        if (isIntColumn(col)) {
            return Long.toString((long) x);
        }
        return type == DATA_DOUBLE || type == DATA_A_DOUBLE ? Double.toString(x) : Float.toString((float) x);
    }

    /** Element r as text: its numbers (TDS types: time first), USTR text last. */
    private String elementText(int r) {
        StringBuilder b = new StringBuilder();
        if (t != null) {
            b.append(timeString(t[r])).append(' ');
        }
        for (int c = 0; c < cols; c++) {
            b.append(c > 0 ? " " : "").append(format(v[r * cols + c], c));
        }
        if (isUstr()) {
            b.append(' ').append(s[r]);
        }
        return b.toString();
    }

    /** The whole datum as text (the error message on error). */
    public String get_string() {
        if (error != 0) {
            return errorText;
        }
        if (rows == 0) {
            if (type == DATA_IMAGE && header != null) {
                return "image " + header.width + "x" + header.height + " bpp " + header.bpp;
            }
            return type == DATA_A_BYTE && bytes != null ? "byte array " + bytes.length : "";
        }
        if (isString()) {
            return s[0];
        }
        StringBuilder b = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            b.append(r > 0 ? (isUstr() ? ";" : " ") : "").append(elementText(r));
        }
        return b.toString();
    }

    /** Element i as text; field i for IIII/IFFF; the text of element i for USTR types. */
    public String get_string(int i) {
        if (error != 0) {
            return errorText;
        }
        if (i < 0 || (i >= rows && !isFieldIndexed())) {
            return "";
        }
        if (isString()) {
            return i == 0 ? s[0] : "";
        }
        if (isUstr()) {
            return i < rows ? s[i] : "";
        }
        if (isFieldIndexed()) {
            return i < cols ? format(v[i], i) : "";
        }
        return elementText(i);
    }

    /** The text argument: USTR text, spectrum comment, string value, else get_string(). */
    public String get_string_arg() {
        if (error != 0) {
            return errorText;
        }
        if (isUstr()) {
            return rows > 0 ? s[0] : "";
        }
        return type == DATA_SPECTRUM ? comment : get_string();
    }

    public String get_string_arg(int i) {
        if (error != 0) {
            return errorText;
        }
        if (isUstr()) {
            return i >= 0 && i < rows ? s[i] : "";
        }
        return get_string(i);
    }

    public String get_spec_comm() {
        return comment;
    }

    // ------------------------------------------------------------------ time

    private static String timeString(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Time stamp in ms since 1970. */
    public long get_time() {
        return timeMs;
    }

    /** Time of element i in ms (history data), else the time stamp. */
    public long get_time(int i) {
        return t != null && i >= 0 && i < t.length ? t[i] : timeMs;
    }

    public String get_time_string() {
        return timeString(timeMs);
    }

    public String get_time_string(int i) {
        return timeString(get_time(i));
    }

    /** Seconds, microseconds and status of the time stamp; 1 on success, 0 without data. */
    public int get_timestamp(time_t[] sec, time_t[] usec, int[] stat) {
        if (error != 0 || type == DATA_NULL) {
            return 0;
        }
        sec[0] = new time_t((int) (timeMs / 1000));
        usec[0] = new time_t((int) (timeMs % 1000) * 1000);
        stat[0] = status;
        return 1;
    }

    public void set_timestamp(time_t sec, time_t usec, int status) {
        timeMs = sec.value * 1000L + usec.value / 1000;
        this.status = status;
    }

    // ------------------------------------------------------------------ structured readers

    public dUSTR get_ustr(int i) {
        if (!isUstr() || error != 0 || i < 0 || i >= rows) {
            return null;
        }
        dUSTR u = new dUSTR();
        u.i1_data = (int) v[i * 4];
        u.f1_data = (float) v[i * 4 + 1];
        u.f2_data = (float) v[i * 4 + 2];
        u.tm = (int) v[i * 4 + 3];
        return u;
    }

    public dXY get_xy(int i) {
        if ((type != DATA_A_XY && type != DATA_A_XYZS) || error != 0 || i < 0 || i >= rows) {
            return null;
        }
        dXY xy = new dXY();
        xy.x_data = (float) v[i * cols];
        xy.y_data = (float) v[i * cols + 1];
        return xy;
    }

    public dXYZS get_xyzs(int i) {
        if (type != DATA_A_XYZS || error != 0 || i < 0 || i >= rows) {
            return null;
        }
        dXYZS x = new dXYZS();
        x.x = (float) v[i * 4];
        x.y = (float) v[i * 4 + 1];
        x.z = (float) v[i * 4 + 2];
        x.status = (int) v[i * 4 + 3];
        return x;
    }

    /** Fields 0..3 as ints (see get_int(i)). */
    public dIIII get_iiii() {
        return new dIIII(get_int(0), get_int(1), get_int(2), get_int(3));
    }

    public dIFFF get_ifff() {
        dIFFF f = new dIFFF();
        f.i1_data = get_int(0);
        f.f1_data = get_float(1);
        f.f2_data = get_float(2);
        f.f3_data = get_float(3);
        return f;
    }

    /** A_BYTE data, or an IMAGE in A_BYTE form; null for other types. */
    public dA_BYTE get_byte() {
        if (error != 0 || bytes == null) {
            return null;
        }
        dA_BYTE b = new dA_BYTE();
        b.d_byte_array = bytes;
        if (layout != null) {
            b.option = layout.option;
            b.x_dim = layout.x_dim;
            b.y_dim = layout.y_dim;
            b.x_offset = layout.x_offset;
            b.y_offset = layout.y_offset;
        } else if (header != null) {
            int w = header.aoi_width > 0 ? header.aoi_width : header.width;
            b.option = header.bpp == 3 ? 0 : header.bpp == 2 ? 4 : 2;
            b.x_dim = header.bpp == 3 ? 3 * w : w;
            b.y_dim = header.aoi_height > 0 ? header.aoi_height : header.height;
            b.x_offset = status;
            b.y_offset = (int) (timeMs / 1000);
        }
        return b;
    }

    public dIMH get_image_header() {
        return type == DATA_IMAGE && header != null && error == 0 ? copy(header) : null;
    }

    public byte[] get_image_bytes() {
        return error == 0 ? bytes : null;
    }

    // ------------------------------------------------------------------ spectrum readers

    /**
     * Copies a spectrum (or any one-column array): comment bytes with a closing 0 (length[0] =
     * comment bytes + 1), samples (length[1] = number copied), inc = {start, increment}, status and
     * time stamp (s). Returns the number of samples copied, 0 on error or without samples.
     */
    public int get_spectrum(byte[] comm, int[] length, float[] inc, int[] stat, time_t[] time, float[] array) {
        if (error != 0 || rows == 0 || cols != 1) {
            return 0;
        }
        byte[] c = comment.getBytes(StandardCharsets.UTF_8);
        Arrays.fill(comm, (byte) 0);
        int n = Math.max(0, Math.min(c.length, comm.length - 1));
        System.arraycopy(c, 0, comm, 0, n);
        length[0] = comm.length > 0 ? n + 1 : 0;
        int m = Math.min(rows, array.length);
        for (int i = 0; i < m; i++) {
            array[i] = (float) v[i];
        }
        length[1] = m;
        inc[0] = start;
        inc[1] = increment;
        stat[0] = status;
        time[0] = new time_t((int) (timeMs / 1000));
        return m;
    }

    public int get_ts_spectrum(byte[] comm, int[] length, float[] inc, int[] stat, time_t[] time,
            float[] array, int ch) {
        return ch == 0 ? get_spectrum(comm, length, inc, stat, time, array) : 0;
    }

    /** As get_ts_spectrum; group, mask, statistics and timing are zeroed (no groups here). */
    public int get_ts_gspectrum(byte[] comm, int[] length, float[] inc, int[] group, float[] groupInc,
            int[] stat, time_t[] time, int[] mask, float[] statistics, int[] timing, float[] array, int ch) {
        Arrays.fill(group, 0);
        Arrays.fill(groupInc, 0);
        Arrays.fill(mask, 0);
        Arrays.fill(statistics, 0);
        Arrays.fill(timing, 0);
        return get_ts_spectrum(comm, length, inc, stat, time, array, ch);
    }

    // ------------------------------------------------------------------ writers

    /** Allocates n zeroed elements of the type; the last argument is not used. */
    public void allocate_array(int type, int n, int unused) {
        set_type(type);
        rows = Math.max(0, n);
        v = new double[rows * cols];
        s = new String[rows];
        Arrays.fill(s, "");
        if (type == DATA_TDS || type == DATA_A_TDS) {
            t = new long[rows];
        }
    }

    /** Sets element 0 of allocated one-column data, else makes this a scalar of the given type. */
    private void setNumber(double x, int scalarType) {
        if (rows > 0 && cols == 1 && error == 0) {
            v[0] = isIntColumn(0) ? Math.round(x) : x;
        } else {
            allocate_array(scalarType, 1, 0);
            v[0] = x;
        }
    }

    public void set(int value) {
        setNumber(value, DATA_INT);
    }

    public void set(float value) {
        setNumber(value, DATA_FLOAT);
    }

    public void set_bool(int value) {
        setNumber(value != 0 ? 1 : 0, DATA_BOOL);
    }

    /** Sets pair i of A_XY data, growing it as needed. */
    public void set(float x, float y, int i) {
        if (type != DATA_A_XY || error != 0) {
            allocate_array(DATA_A_XY, 0, 0);
        }
        if (i >= rows) {
            v = Arrays.copyOf(v, (i + 1) * 2);
            s = new String[i + 1];
            Arrays.fill(s, "");
            rows = i + 1;
        }
        v[i * 2] = x;
        v[i * 2 + 1] = y;
    }

    /** Makes this a spectrum of the first n values. */
    public void set(String comm, time_t time, float start, float inc, int status, float[] values, int n) {
        int m = Math.max(0, Math.min(n, values.length));
        allocate_array(DATA_SPECTRUM, m, 0);
        for (int i = 0; i < m; i++) {
            v[i] = values[i];
        }
        comment = comm == null ? "" : comm;
        timeMs = time == null ? 0 : time.value * 1000L;
        this.start = start;
        this.increment = inc;
        this.status = status;
    }

    public void set(dIIII d) {
        allocate_array(DATA_IIII, 1, 0);
        v[0] = d.i1_data;
        v[1] = d.i2_data;
        v[2] = d.i3_data;
        v[3] = d.i4_data;
    }

    public void set(dIFFF d) {
        allocate_array(DATA_IFFF, 1, 0);
        v[0] = d.i1_data;
        v[1] = d.f1_data;
        v[2] = d.f2_data;
        v[3] = d.f3_data;
    }

    /** A number: decimal, 0x hex, true or false; null if it is none. */
    static Double parseNumber(String token) {
        String tok = token.trim();
        try {
            if (tok.equalsIgnoreCase("true") || tok.equalsIgnoreCase("false")) {
                return tok.equalsIgnoreCase("true") ? 1.0 : 0.0;
            }
            if (tok.matches("[-+]?0[xX][0-9a-fA-F]+")) {
                boolean neg = tok.startsWith("-");
                double d = Long.parseLong(tok.replaceFirst("^[-+]?0[xX]", ""), 16);
                return neg ? -d : d;
            }
            return Double.valueOf(tok);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses text in the data file's value format for the current type (type 0 becomes STRING):
     * strings take the text as it is; numbers are separated by blanks or commas; SPECTRUM is
     * "start increment values..."; A_XY pairs x y, A_XYZS quadruples x y z status; IIII/IFFF four
     * numbers; USTR "[i1 [f1 [f2 [tm]]]] text" (A_USTR: such elements separated by ';'); IMAGE and
     * A_BYTE a path to an image file. A bad text leaves an error (code 13).
     */
    public void set_from_string(String text) {
        String str = text == null ? "" : text;
        set_type(type == DATA_NULL ? DATA_STRING : type);
        if (isString()) {
            rows = 1;
            s = new String[] {str};
        } else if (type == DATA_IMAGE || type == DATA_A_BYTE) {
            loadImage(new File(str.trim()));
        } else if (isUstr()) {
            String[] elements = type == DATA_USTR ? new String[] {str} : str.split(";");
            for (String element : elements) {
                addUstr(element);
            }
        } else {
            List<Double> numbers = new ArrayList<Double>();
            for (String tok : str.trim().split("[\\s,]+")) {
                Double d = tok.isEmpty() ? null : parseNumber(tok);
                if (d == null && !tok.isEmpty()) {
                    setError(EqStore.ERR_WRONG_DATA, "wrong data: '" + str + "' for " + typeName(type));
                    return;
                }
                if (d != null) {
                    numbers.add(d);
                }
            }
            setNumbers(numbers, str);
        }
    }

    private void setNumbers(List<Double> numbers, String str) {
        int tp = type;
        boolean noAxis = tp == DATA_SPECTRUM && numbers.size() < 2;
        if (tp == DATA_SPECTRUM && !noAxis) {
            start = numbers.remove(0).floatValue();
            increment = numbers.remove(0).floatValue();
        }
        boolean scalar = !isArrayType(tp);
        if (cols == 0 || tp == DATA_TDS || tp == DATA_A_TDS || noAxis
                || numbers.size() % cols != 0 || (scalar && numbers.size() != cols)) {
            setError(EqStore.ERR_WRONG_DATA, "wrong data: '" + str + "' for " + typeName(tp));
            return;
        }
        rows = numbers.size() / cols;
        v = new double[numbers.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = isIntColumn(i % cols) ? Math.round(numbers.get(i)) : numbers.get(i);
        }
        s = new String[rows];
        Arrays.fill(s, "");
    }

    /** Appends a USTR element "[i1 [f1 [f2 [tm]]]] text". */
    private void addUstr(String element) {
        double[] f = new double[4];
        String rest = element.trim();
        for (int k = 0; k < 4 && !rest.isEmpty(); k++) {
            String[] split = rest.split("\\s+", 2);
            Double d = parseNumber(split[0]);
            if (d == null) {
                break;
            }
            f[k] = d;
            rest = split.length > 1 ? split[1].trim() : "";
        }
        v = Arrays.copyOf(v, (rows + 1) * 4);
        System.arraycopy(new double[] {f[0], f[1], f[2], Math.round(f[3])}, 0, v, rows * 4, 4);
        s = Arrays.copyOf(s, rows + 1);
        s[rows] = rest;
        rows++;
    }

    /**
     * Reads the current type's data from a text file as saveToStream writes it: lines starting
     * with '#' are comments ("# comment: ..." and "# start: a increment: b" set a spectrum's
     * comment and x axis). Numbers: one-column types take the last number of each line (so
     * "value" and "x value" lines both work); A_XY/A_XYZS the first 2/4 numbers. USTR types read
     * one element a line, string types the whole text, IMAGE/A_BYTE an image file. Type 0 reads
     * A_FLOAT. Errors leave error code 13 and the message.
     */
    public void set_from_file(String fileName) {
        int tp = type == DATA_NULL ? DATA_A_FLOAT : type;
        if (tp == DATA_IMAGE || tp == DATA_A_BYTE) {
            set_type(tp);
            loadImage(new File(fileName));
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            set_type(tp);
            setError(EqStore.ERR_WRONG_DATA, "cannot read file " + fileName + ": " + e);
            return;
        }
        String comm = "";
        Float st = null;
        Float inc = null;
        List<String> data = new ArrayList<String>();
        for (String line : lines) {
            String l = line.trim();
            if (l.startsWith("#")) {
                String h = l.substring(1).trim();
                if (h.startsWith("comment:")) {
                    comm = h.substring(8).trim();
                } else {
                    Matcher m = AXIS.matcher(h);
                    if (m.matches()) {
                        st = Float.valueOf(m.group(1));
                        inc = Float.valueOf(m.group(2));
                    }
                }
            } else if (!l.isEmpty()) {
                data.add(l);
            }
        }
        set_type(tp);
        if (isString()) {
            rows = 1;
            s = new String[] {String.join("\n", data)};
            return;
        }
        if (isUstr()) {
            for (String l : data) {
                addUstr(l);
            }
            return;
        }
        List<Double> numbers = new ArrayList<Double>();
        List<Double> xs = new ArrayList<Double>();
        for (String l : data) {
            List<Double> line = new ArrayList<Double>();
            for (String tok : l.split("[\\s,]+")) {
                Double d = parseNumber(tok);
                if (d != null) {
                    line.add(d);
                }
            }
            if (line.isEmpty()) {
                continue;
            }
            if (cols == 1) {
                numbers.add(line.get(line.size() - 1));
                xs.add(line.size() > 1 ? line.get(0) : null);
            } else if (line.size() >= cols) {
                numbers.addAll(line.subList(0, cols));
            }
        }
        if (tp == DATA_SPECTRUM) {
            // the x axis: from the header, else from the x column, else 0, 1, 2 ...
            if (st == null && xs.size() > 1 && xs.get(0) != null && xs.get(1) != null) {
                st = xs.get(0).floatValue();
                inc = (float) (xs.get(1) - xs.get(0));
            }
            numbers.add(0, inc == null ? 1.0 : inc);
            numbers.add(0, st == null ? 0.0 : st);
        }
        setNumbers(numbers, fileName);
        if (error == 0) {
            comment = comm;
        } else {
            errorText = "no " + typeName(tp) + " data in file " + fileName;
        }
    }

    /**
     * Loads an image file (PNG ...) as IMAGE (header + raw pixels, image_format 0) or A_BYTE:
     * grey images give 1 byte a pixel (2, high byte first, for more than 8 bits), others RGB.
     */
    private void loadImage(File file) {
        int tp = type;
        BufferedImage img;
        try {
            img = ImageIO.read(file);
        } catch (IOException | RuntimeException e) {
            img = null;
        }
        if (img == null) {
            setError(EqStore.ERR_WRONG_DATA, "cannot read image " + file);
            return;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        ColorModel cm = img.getColorModel();
        Raster raster = img.getRaster();
        int bpp;
        int bits;
        byte[] b;
        if (cm.getNumColorComponents() == 1 && !(cm instanceof IndexColorModel)) {
            bits = cm.getComponentSize(0);
            bpp = bits > 8 ? 2 : 1;
            b = new byte[w * h * bpp];
            int max = (1 << bits) - 1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sample = raster.getSample(x, y, 0);
                    int p = y * w + x;
                    if (bpp == 2) {
                        b[2 * p] = (byte) (sample >> 8);
                        b[2 * p + 1] = (byte) sample;
                    } else {
                        b[p] = (byte) (bits == 8 ? sample : sample * 255 / max);
                    }
                }
            }
        } else {
            bits = 24;
            bpp = 3;
            b = new byte[w * h * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int rgb = img.getRGB(x, y);
                    int p = 3 * (y * w + x);
                    b[p] = (byte) (rgb >> 16);
                    b[p + 1] = (byte) (rgb >> 8);
                    b[p + 2] = (byte) rgb;
                }
            }
        }
        set_type(tp);
        bytes = b;
        if (tp == DATA_IMAGE) {
            header = new dIMH();
            header.width = w;
            header.height = h;
            header.aoi_width = w;
            header.aoi_height = h;
            header.bpp = bpp;
            header.ebitpp = bpp == 2 ? bits : bpp * 8;
            header.image_format = 0;
            header.length = b.length;
        } else {
            layout = new dA_BYTE();
            layout.option = bpp == 3 ? 0 : bpp == 2 ? 4 : 2;
            layout.x_dim = bpp == 3 ? 3 * w : w;
            layout.y_dim = h;
        }
    }

    /** Cuts an IMAGE down to the region (x, y, w, h), clipped to the image. */
    void crop(int x, int y, int w, int h) {
        if (header == null || bytes == null) {
            return;
        }
        int fullW = header.aoi_width;
        int fullH = header.aoi_height;
        x = Math.max(0, Math.min(x, fullW - 1));
        y = Math.max(0, Math.min(y, fullH - 1));
        w = Math.max(1, Math.min(w, fullW - x));
        h = Math.max(1, Math.min(h, fullH - y));
        int bpp = header.bpp;
        byte[] c = new byte[w * h * bpp];
        for (int row = 0; row < h; row++) {
            System.arraycopy(bytes, ((y + row) * fullW + x) * bpp, c, row * w * bpp, w * bpp);
        }
        bytes = c;
        header.aoi_width = w;
        header.aoi_height = h;
        header.x_start = x;
        header.y_start = y;
        header.length = c.length;
    }

    // ------------------------------------------------------------------ output

    /** One '#' comment line: address, type, time stamp, status and length. */
    public String getHeaderString(String address) {
        return "# " + address + "  type: " + typeName(type).toUpperCase() + " (" + type + ")  time: "
                + get_time_string() + "  status: " + status + "  length: " + rows;
    }

    /**
     * Writes the header line and the data, one element a line (arrays "index value", spectra
     * "x value" after "# comment:" and "# start: a increment: b" lines), readable by
     * set_from_file.
     */
    public void saveToStream(PrintStream out, String address) {
        out.println(getHeaderString(address));
        if (error != 0) {
            out.println("# error " + error + ": " + errorText);
            return;
        }
        if (type == DATA_SPECTRUM) {
            out.println("# comment: " + comment);
            out.println("# start: " + start + " increment: " + increment);
        }
        if (rows == 0) {
            out.println("# " + get_string());
        } else if (isString()) {
            out.println(s[0]);
        } else if (!isArrayType(type)) {
            out.println(get_string());
        } else {
            for (int r = 0; r < rows; r++) {
                if (type == DATA_SPECTRUM) {
                    out.println((start + r * increment) + " " + format(v[r], 0));
                } else if (cols == 1) {
                    out.println(r + " " + format(v[r], 0));
                } else {
                    out.println(elementText(r));
                }
            }
        }
    }

    /** As saveToStream into the file; to standard output when the name is null or empty. */
    public void saveToFile(String fileName, String address) {
        if (fileName == null || fileName.isEmpty()) {
            saveToStream(System.out, address);
            return;
        }
        try (PrintStream ps = new PrintStream(fileName, "UTF-8")) {
            saveToStream(ps, address);
        } catch (IOException e) {
            System.err.println("EqData.saveToFile: " + e);
        }
    }
}
