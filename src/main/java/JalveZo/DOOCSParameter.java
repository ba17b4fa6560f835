package JalveZo;

import editor.DoocsCache;
import editor.StartParameters;
import editor.URIValidator;
import editor.jddd;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jsvnbrowser.JSVNFileInfo;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

import xmlparser.DOOCSParser;

/**
 * One entry of a component's parameter list (name, type, level and help text), and the
 * conversions between parameter texts and their values that all components share.
 */
public class DOOCSParameter
{
    /** the facility network's domain: hosts inside it have names under it */
    private static final String FACILITY_DOMAIN = ".example";

    /**
     * The name as written in the XML; setDOOCSParameter matches it ignoring case.
     */
    public String parameter;
    public jddd.ParameterTypes type;
    public jddd.Levels level;
    public String help = null;

    public DOOCSParameter(String parameter, jddd.ParameterTypes type, jddd.Levels level)
    {
        this.parameter = parameter;
        this.type = type;
        this.level = level;
    }

    public DOOCSParameter(String parameter, jddd.ParameterTypes type, jddd.Levels level, String help)
    {
        this(parameter, type, level);
        this.help = help;
    }

    /**
     * Escapes a text for an XML attribute or element; null gives "".
     */
    public static String correct(String text)
    {
        if (text == null)
        {
            return "";
        }
        // The ampersand is replaced first; otherwise the entities made afterwards would be escaped
        // again, turning "<" into "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** a new component of each class, whose parameter values getXmlStructure leaves out */
    private static final Map<Class<?>, DOOCSComponent> DEFAULTS = new HashMap<Class<?>, DOOCSComponent>();

    /**
     * Writes a component's element: name and bounds as attributes, every other listed parameter
     * as a child element, unless it is null, has the value of a new component of its class, or
     * is empty where a new component has none.
     */
    public static StringBuffer getXmlStructure(DOOCSComponent comp)
    {
        return getXmlStructure(comp, null);
    }

    /**
     * Writes a container's element like getXmlStructure(comp), then, on a line of their own, the
     * elements of the components it holds.
     */
    public static StringBuffer getXmlStructure(DOOCSComponent comp, Component[] children)
    {
        DOOCSComponent defaults;
        // The shared map is locked, and the new instance is built inside the lock, so each class
        // gets exactly one default.
        synchronized (DEFAULTS)
        {
            defaults = DEFAULTS.get(comp.getClass());
            if (defaults == null)
            {
                try
                {
                    // Every class written here needs a no-argument constructor that this call can
                    // reach; without one, the first write throws IllegalStateException.
                    defaults = (DOOCSComponent) comp.getClass().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException ex)
                {
                    throw new IllegalStateException(ex);
                }
                DEFAULTS.put(comp.getClass(), defaults);
            }
        }
        String element = comp.getClass().getSimpleName();
        StringBuffer xmlStructure = new StringBuffer("<" + element + " ");
        // A component without a name is written as name="", since correct turns null into "".
        xmlStructure.append("name=\"").append(correct(((Component) comp).getName())).append("\" ");
        xmlStructure.append("bounds=\"").append(getDoocsBounds(((Component) comp).getBounds())).append("\">");
        for (DOOCSParameter param : comp.getDOOCSParameterList())
        {
            String name = param.parameter;
            Object value = comp.getDOOCSParameter(name);
            Object defaultValue = defaults.getDOOCSParameter(name);
            // The third check drops an empty text where a new component has null; for example, a
            // toolTipText of "" is left out.
            if (name.equals("name") || name.equals("bounds") || value == null
                    || value.toString().equals(String.valueOf(defaultValue))
                    || (defaultValue == null && value.toString().length() == 0))
            {
                continue;
            }
            xmlStructure.append("<").append(name).append(">").append(correct(value.toString()))
                    .append("</").append(name).append(">");
        }
        if (children != null)
        {
            // Each child's element ends with its own newline, so every component sits on a line of
            // its own.
            xmlStructure.append("\n");
            for (Component c : children)
            {
                // Children that are not DOOCSComponents are not written.
                if (c instanceof DOOCSComponent)
                {
                    xmlStructure.append(((DOOCSComponent) c).getDOOCSXmlStructure());
                }
            }
        }
        return xmlStructure.append("</").append(element).append(">\n");
    }

    private static int[] toInts(String value, int count)
    {
        int[] result = new int[count];
        StringTokenizer st = new StringTokenizer(value, ",");
        for (int i = 0; i < count; i++)
        {
            // Each field is rounded, so "10.6" gives 11. Too few fields throw
            // NoSuchElementException, extra fields are ignored, and a field that is not a number
            // throws NumberFormatException.
            result[i] = Math.round(Float.parseFloat(st.nextToken().trim()));
        }
        return result;
    }

    /**
     * "x,y,width,height"; a line's points "x1,y1,x2,y2" are carried the same way.
     */
    public static String getDoocsBounds(Rectangle bounds)
    {
        // For example, Rectangle(10, 20, 100, 50) becomes "10,20,100,50".
        return bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height;
    }

    public static Rectangle convertToBounds(String value)
    {
        int[] v = toInts(value, 4);
        return new Rectangle(v[0], v[1], v[2], v[3]);
    }

    public static String getDoocsSize(Dimension size)
    {
        return size.width + "," + size.height;
    }

    public static Dimension convertToSize(String value)
    {
        int[] v = toInts(value, 2);
        return new Dimension(v[0], v[1]);
    }

    /**
     * "r,g,b"; no colour (null) is "".
     */
    public static String getDoocsColor(Color color)
    {
        if (color == null)
        {
            return "";
        }
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    public static Color convertToColor(String value)
    {
        // A blank text gives null, the reverse of getDoocsColor(null).
        if (value == null || value.trim().length() == 0)
        {
            return null;
        }
        int[] v = toInts(value, 3);
        // Each part must lie in 0 to 255; otherwise Color throws IllegalArgumentException.
        return new Color(v[0], v[1], v[2]);
    }

    /**
     * "name,style,size", e.g. "Arial,1,12" for Arial bold 12.
     */
    public static String getDoocsFont(Font font)
    {
        // The style is the Font constant: 0 plain, 1 bold, 2 italic, 3 bold italic.
        return font.getName() + "," + font.getStyle() + "," + font.getSize();
    }

    public static Font convertToFont(String value)
    {
        String[] v = value.split(",");
        // Fewer than three fields throw ArrayIndexOutOfBoundsException.
        return new Font(v[0].trim(), Integer.parseInt(v[1].trim()), Integer.parseInt(v[2].trim()));
    }

    public static String getAlignX(int align)
    {
        switch (align)
        {
            case SwingConstants.CENTER:
                return "CENTER";
            case SwingConstants.RIGHT:
                return "RIGHT";
            case SwingConstants.LEADING:
                return "LEADING";
            case SwingConstants.TRAILING:
                return "TRAILING";
            default:
                // Every other value, LEFT among them, is written as LEFT.
                return "LEFT";
        }
    }

    public static String getAlignY(int align)
    {
        switch (align)
        {
            case SwingConstants.TOP:
                return "TOP";
            case SwingConstants.CENTER:
                return "CENTER";
            default:
                return "BOTTOM";
        }
    }

    public static int convertToAlignX(String value)
    {
        if (value.equalsIgnoreCase("CENTER"))
        {
            return SwingConstants.CENTER;
        }
        if (value.equalsIgnoreCase("RIGHT"))
        {
            return SwingConstants.RIGHT;
        }
        if (value.equalsIgnoreCase("LEADING"))
        {
            return SwingConstants.LEADING;
        }
        if (value.equalsIgnoreCase("TRAILING"))
        {
            return SwingConstants.TRAILING;
        }
        // The value must not be null. Any text not matched, in any case, reads as LEFT.
        return SwingConstants.LEFT;
    }

    public static int convertToAlignY(String value)
    {
        if (value.equalsIgnoreCase("TOP"))
        {
            return SwingConstants.TOP;
        }
        if (value.equalsIgnoreCase("CENTER"))
        {
            return SwingConstants.CENTER;
        }
        return SwingConstants.BOTTOM;
    }

    private static DOOCSLayeredPane parentLayeredPane(Component comp)
    {
        // The search starts at the parent, so a pane passed in is never its own result.
        for (Container c = comp.getParent(); c != null; c = c.getParent())
        {
            if (c instanceof DOOCSLayeredPane)
            {
                return (DOOCSLayeredPane) c;
            }
        }
        return null;
    }

    /**
     * @return the nearest DOOCSLayeredPane holding the component, or null
     */
    public static DOOCSLayeredPane getParentLayeredPane(DOOCSComponent comp)
    {
        return parentLayeredPane((Component) comp);
    }

    /**
     * @return the outermost DOOCSLayeredPane holding the component (the panel), or null
     */
    public static DOOCSLayeredPane getLastLayeredPane(DOOCSComponent comp)
    {
        DOOCSLayeredPane last = null;
        // The walk goes outwards to the last pane found, which is the outermost one.
        for (DOOCSLayeredPane lp = parentLayeredPane((Component) comp); lp != null; lp = parentLayeredPane(lp))
        {
            last = lp;
        }
        return last;
    }

    /**
     * @return the layered pane the component lies on, the one that orders it among its siblings
     */
    public static DOOCSLayeredPane getBgLayeredPane(Component comp)
    {
        if (comp.getParent() instanceof DOOCSLayeredPane)
        {
            return (DOOCSLayeredPane) comp.getParent();
        }
        return parentLayeredPane(comp);
    }

    /**
     * @return the full address of the pane around the component, the base of relative addresses
     */
    public static String getBgAddress(Component comp)
    {
        // The search starts at the parent, so a pane gets the address of the pane around it, not
        // its own.
        DOOCSLayeredPane lp = parentLayeredPane(comp);
        return lp == null ? null : lp.getFullDoocsAddress();
    }

    public static JFrame getParentFrame(Component comp)
    {
        java.awt.Window w = SwingUtilities.getWindowAncestor(comp);
        // The result is null when the component is not shown in a JFrame.
        return (w instanceof JFrame) ? (JFrame) w : null;
    }

    /**
     * Frees what the components of a closed frame hold.
     */
    public static void disposeFrame(Container pane)
    {
        // A component is disposed before the components it holds.
        for (Component c : pane.getComponents())
        {
            if (c instanceof DOOCSComponent)
            {
                ((DOOCSComponent) c).dispose();
            }
            if (c instanceof Container)
            {
                disposeFrame((Container) c);
            }
        }
    }

    /**
     * @return the names of the component and the components around it, outermost first, e.g.
     *         "panel/group/value"
     */
    public static String getFullName(Component comp)
    {
        // A component without a name appears as "null".
        StringBuilder name = new StringBuilder(String.valueOf(comp.getName()));
        // The walk stops at the first container that is not a DOOCSComponent, so the frame's own
        // containers are left out.
        for (Container c = comp.getParent(); c instanceof DOOCSComponent; c = c.getParent())
        {
            name.insert(0, c.getName() + "/");
        }
        return name.toString();
    }

    /**
     * Replaces the parts of the address in a text: ${FAC}, ${DEV}, ${LOC} and ${PROP} (also
     * written $FAC, $DEV, $LOC, $PROP) give the facility, device, location and property.
     */
    public static String replaceDollar(String address, String text, DOOCSComponent comp)
    {
        if (text == null || address == null || !text.contains("$"))
        {
            return text;
        }
        // The limit -1 keeps empty trailing parts; parts beyond the address give "". For example,
        // with "A/B/C/D", "${LOC}_$DEV" becomes "C_B".
        String[] parts = address.split("/", -1);
        String[] names = { "FAC", "DEV", "LOC", "PROP" };
        for (int i = 0; i < names.length; i++)
        {
            String part = i < parts.length ? parts[i] : "";
            // quoteReplacement keeps any $ or \ in an address part literal.
            text = text.replaceAll("(?i)\\$\\{" + names[i] + "\\}", Matcher.quoteReplacement(part));
            // The lookahead keeps $LOCATION from being read as $LOC followed by "ATION". Matching
            // ignores case.
            text = text.replaceAll("(?i)\\$" + names[i] + "(?![A-Za-z0-9_])", Matcher.quoteReplacement(part));
        }
        return text;
    }

    private static final Pattern ADDRESS_IN_OP = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * Evaluates a component's data operation, JavaScript such as "$adr*2+${FAC/DEV/LOC/PROP}":
     * $adr stands for the value, ${address} for the value read from that address (parts left
     * empty are taken from the base address). Without an operation the value is returned as it
     * is; a failure gives a text starting with "JavaScriptException".
     */
    public static String evaluateDataOp(String value, String bgAddress, String dataOp, DOOCSComponent comp)
    {
        if (dataOp == null || dataOp.trim().length() == 0)
        {
            return value;
        }
        // $adr is replaced before the ${...} reads, as a number or a quoted string.
        String script = dataOp.replace("$adr", literal(value));
        Matcher m = ADDRESS_IN_OP.matcher(script);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            // Each ${...} is one remote read, done again every time the operation is evaluated.
            EqAdr adr = new EqAdr(DOOCSParser.merge(m.group(1), bgAddress));
            EqData in = new EqData();
            EqData out = new EqData();
            new EqCall().get(adr, in, out);
            // The first failed read ends the evaluation with its error text.
            if (out.error() != 0)
            {
                return "JavaScriptException: " + m.group(1) + ": " + out.get_string();
            }
            // quoteReplacement is needed because appendReplacement treats $ and \ specially.
            m.appendReplacement(sb, Matcher.quoteReplacement(literal(out.get_string())));
        }
        m.appendTail(sb);
        // Context.enter binds the context to this thread, so every enter must be paired with exit
        // in finally.
        Context cx = Context.enter();
        try
        {
            // This gives the standard JavaScript objects, without the objects that reach Java
            // packages.
            Scriptable scope = cx.initSafeStandardObjects();
            Object result = cx.evaluateString(scope, sb.toString(), "dataOp", 1, null);
            if (result instanceof Number)
            {
                double d = ((Number) result).doubleValue();
                // Whole numbers lose their ".0", so 4.0 gives "4". The 1e15 limit keeps the long
                // cast exact, and NaN fails the first test.
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                {
                    return Long.toString((long) d);
                }
            }
            // This is JavaScript's own text for the result; for example, 2.5 gives "2.5".
            return Context.toString(result);
        } catch (Exception ex)
        {
            return "JavaScriptException: " + ex.getMessage();
        } finally
        {
            Context.exit();
        }
    }

    /**
     * A number stays a number in the script, any other text becomes a string literal.
     */
    private static String literal(String value)
    {
        if (value == null)
        {
            return "null";
        }
        try
        {
            // Anything Double accepts, such as "1e3" or "NaN", is inserted bare and trimmed.
            Double.parseDouble(value.trim());
            return value.trim();
        } catch (NumberFormatException ex)
        {
            // The backslash is escaped before the quote, so the quote's new backslash is not
            // doubled.
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }

    /**
     * Finds a panel or icon file and reads it: a URL, an absolute path, or a name relative to the
     * panel file of the component (or to the working directory without one).
     *
     * @return the file's path, name and content, or null when it is not found
     */
    public static JSVNFileInfo getDoocsFilePath(String file, DOOCSComponent comp)
    {
        if (file == null || file.length() == 0)
        {
            return null;
        }
        String path = file;
        // A URL or an absolute path is used as given.
        if (!URIValidator.isValidURI(file) && !new File(file).isAbsolute())
        {
            String dir = null;
            // The search starts at the component itself and takes the nearest pane that has a file
            // path. Without one, dir stays null and the name resolves against the working
            // directory.
            for (Component c = (Component) comp; c != null && dir == null; c = c.getParent())
            {
                if (c instanceof DOOCSLayeredPane && ((DOOCSLayeredPane) c).getDoocsXmlFilePath() != null)
                {
                    dir = new File(((DOOCSLayeredPane) c).getDoocsXmlFilePath()).getAbsoluteFile().getParent();
                }
            }
            path = new File(dir, file).getAbsolutePath();
        }
        // The cache is keyed by the resolved path, so a file found there is returned without being
        // read again.
        JSVNFileInfo info = DoocsCache.getInstance().get(path);
        if (info != null)
        {
            return info;
        }
        // "/svn/dir/name" is read from the repository's dir/name and keeps its name
        String svn = path.startsWith("/svn/") ? StartParameters.getInstance().getSvnRepository() : null;
        try
        {
            info = new JSVNFileInfo();
            if (URIValidator.isValidURI(path) || svn != null)
            {
                // Dropping "/svn" keeps the leading slash; for example, "/svn/a/b.xml" becomes the
                // repository URL followed by "/a/b.xml".
                URL url = new URL(svn != null ? svn + path.substring(4) : path);
                try (InputStream in = url.openStream())
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    info.buf = out.toByteArray();
                }
                info.filepath = path;
                info.filename = path.substring(path.lastIndexOf('/') + 1);
            } else
            {
                File f = new File(path);
                if (!f.isFile())
                {
                    // A missing file or a directory gives null, and nothing is cached.
                    return null;
                }
                info.buf = Files.readAllBytes(f.toPath());
                info.filepath = f.getAbsolutePath();
                info.filename = f.getName();
            }
        } catch (IOException ex)
        {
            // A failed read is not cached, so the next call tries again.
            return null;
        }
        DoocsCache.getInstance().put(path, info);
        return info;
    }

    /**
     * @return whether this host is inside the facility network
     */
    public static boolean isAtDesy()
    {
        try
        {
            // The canonical host name, in lower case, must end with the domain. If the name can't
            // be found, the host counts as outside.
            return InetAddress.getLocalHost().getCanonicalHostName().toLowerCase().endsWith(FACILITY_DOMAIN);
        } catch (IOException ex)
        {
            return false;
        }
    }
}
