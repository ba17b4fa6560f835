package xmlparser;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSLine;
import JalveZo.DOOCSParameter;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;
import JalveZo.ShowException;

import editor.StartParameters;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import layoutmanager.ScaleConstraints;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ttf.doocs.clnt.EqAdr;

/**
 * Reads a panel file. The root element is the panel itself (a DOOCSLayeredPane). An element with
 * a name or bounds attribute is a component, named by its class (DOOCSValue, DOOCSLine, ...); any
 * other element is a parameter of the component around it, set through setDOOCSParameter.
 */
public class DOOCSParser {
    /** packages holding the component classes */
    public static final String[] PACKAGES = { "JalveZo.", "CyvoTec.", "DalsaBex.dial.", "DalsaBex.nangle." };
    /** element names that are not the simple name of their class */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();
    static {
        // Element name mapped to the full class name, checked before the package search.
        ALIASES.put("DOOCS_nAngle", "DalsaBex.nangle.DOOCSnAngle");
    }

    /**
     * Plugin classes are looked up only while this is true.
     */
    private static boolean pluginLoaded = false;

    /**
     * Records whether the plugin file with further component classes was loaded.
     */
    public static void setPluginLoaded(boolean loaded, String path) {
        pluginLoaded = loaded;
    }

    /**
     * @return the component class an element name stands for, or null
     */
    public static Class<?> componentClass(String elementName) {
        // Search order: alias, then the built-in packages in order, then the plugin. On a name
        // clash, the first class found wins.
        String alias = ALIASES.get(elementName);
        if (alias != null) {
            return load(alias, DOOCSParser.class.getClassLoader());
        }
        for (String pkg : PACKAGES) {
            Class<?> cls = load(pkg + elementName, DOOCSParser.class.getClassLoader());
            if (cls != null) {
                return cls;
            }
        }
        if (pluginLoaded) {
            // The plugin loader is tried with the bare name first, then with each package prefix.
            ClassLoader cl = StartParameters.getInstance().getClassLoader();
            Class<?> cls = load(elementName, cl);
            for (int i = 0; cls == null && i < PACKAGES.length; i++) {
                cls = load(PACKAGES[i] + elementName, cl);
            }
            return cls;
        }
        return null;
    }

    private static Class<?> load(String name, ClassLoader cl) {
        try {
            // Not initialised just for the lookup. A class that isn't a DOOCSComponent counts as
            // not found.
            Class<?> cls = Class.forName(name, false, cl);
            return DOOCSComponent.class.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {
            return null;
        }
    }

    /**
     * Fills the pane from the content of a panel file: the root element's parameters go to the
     * pane, its components into it. Afterwards every component has its full address.
     */
    public static void parseStringBuffer(DOOCSLayeredPane pane, byte[] buf) {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External entities, external DTDs and XInclude are not followed, so only the bytes
            // given are read.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(buf));
        } catch (Exception ex) {
            // A file that can't be parsed leaves the pane unchanged.
            new ShowException(pane, "DOOCSParser", "The panel file can't be read: " + ex.getMessage());
            return;
        }
        Element root = doc.getDocumentElement();
        // The root's name and bounds are set before its contents are read.
        setAttributes(root, pane);
        parseNode(root, pane);
        // Taken after all contents are read, as the size that ScaleLayout scales from.
        pane.setInitialBounds(pane.getBounds());
        // A pane without a full address uses its own address as the base for its components.
        if (pane.getFullDoocsAddress() == null) {
            pane.setFullDoocsAddress(pane.getDoocsAddress());
        }
        // Runs last, once the component tree exists.
        inherit(pane);
    }

    /**
     * Applies an element's parameters to its component and creates the components it holds.
     */
    public static void parseNode(Node node, DOOCSComponent comp) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) n;
            // A name or bounds attribute marks a component. Any other element is a parameter whose
            // value is its text.
            if (e.hasAttribute("name") || e.hasAttribute("bounds")) {
                createComponent(e, comp);
            } else {
                setParameter(comp, e.getNodeName(), e.getTextContent());
            }
        }
    }

    private static void setParameter(DOOCSComponent comp, String parameter, String value) {
        try {
            if (comp instanceof DOOCSLine && parameter.equalsIgnoreCase("points")) {
                // a line's points in a file go with its bounds there: stored as they are
                ((DOOCSLine) comp).recalc = true;
            }
            comp.setDOOCSParameter(parameter, value);
        } catch (RuntimeException ex) {
            // A failing parameter is logged and skipped, and the rest of the file is still read.
            System.err.println("DOOCSParser: " + ((Component) comp).getName() + ": " + parameter + "=" + value + ": " + ex);
        }
    }

    private static void setAttributes(Element e, DOOCSComponent comp) {
        // The name is set first, so a failing bounds value is logged with it.
        if (e.hasAttribute("name")) {
            ((Component) comp).setName(e.getAttribute("name"));
        }
        if (e.hasAttribute("bounds")) {
            setParameter(comp, "bounds", e.getAttribute("bounds"));
        }
    }

    private static void createComponent(Element e, DOOCSComponent parent) {
        Class<?> cls = componentClass(e.getNodeName());
        // An unknown element is skipped together with everything inside it.
        if (cls == null) {
            System.err.println("DOOCSParser: unknown component " + e.getNodeName() + " (" + e.getAttribute("name") + ")");
            return;
        }
        DOOCSComponent comp;
        try {
            // Needs a no-argument constructor. On failure the element and its contents are
            // skipped.
            comp = (DOOCSComponent) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            System.err.println("DOOCSParser: can't create " + e.getNodeName() + ": " + ex);
            return;
        }
        Component c = (Component) comp;
        // Only exactly DOOCSLayeredPane, not its subclasses.
        if (cls == DOOCSLayeredPane.class) {
            // a group shows its components and lets what lies behind it show through
            ((DOOCSLayeredPane) comp).setOpaque(false);
        }
        // Set before adding, so the ScaleConstraints carry the bounds from the file.
        setAttributes(e, comp);
        Rectangle bounds = c.getBounds();
        if (parent instanceof DOOCSTabbedPane && comp instanceof DOOCSTab) {
            DOOCSTabbedPane tpane = (DOOCSTabbedPane) parent;
            // Tabs are appended in file order.
            tpane.add((DOOCSTab) comp, tpane.getTabCount(), c.getName(), null, false);
        } else {
            ((Container) parent).add(c, new ScaleConstraints(bounds.x, bounds.y, bounds.width, bounds.height));
        }
        if (comp instanceof DOOCSTab && !isEditMode(parent)) {
            // the page's components are read when the page is first shown (DOOCSTab.fillTab)
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Only parameter elements. Elements with a name or bounds are components and wait
                // for the page.
                if (n.getNodeType() == Node.ELEMENT_NODE && !((Element) n).hasAttribute("name") && !((Element) n).hasAttribute("bounds")) {
                    setParameter(comp, n.getNodeName(), n.getTextContent());
                }
            }
            ((DOOCSTab) comp).setDoocsNode(e);
        } else {
            // In edit mode, and for every other component, the contents are read now.
            parseNode(e, comp);
        }
        if (comp instanceof DOOCSLine) {
            // a stroke or arrow read after the bounds refits them: the file's bounds and points stay
            setAttributes(e, comp);
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equalsIgnoreCase("points")) {
                    setParameter(comp, "points", n.getTextContent());
                }
            }
        }
        // Recorded after all parameters, as the bounds that ScaleLayout scales from.
        comp.setInitialBounds(c.getBounds());
    }

    /**
     * @return whether the panel holding the component is being edited
     */
    private static boolean isEditMode(DOOCSComponent comp) {
        DOOCSLayeredPane panel = DOOCSParameter.getLastLayeredPane(comp);
        // When no pane is found for it, a pane is checked itself.
        if (panel == null && comp instanceof DOOCSLayeredPane) {
            panel = (DOOCSLayeredPane) comp;
        }
        return panel != null && panel.isEditMode();
    }

    /**
     * Passes the full address down: each component's own address ("adr") is merged into the full
     * address of the component around it, so that the parts it leaves empty come from there
     * ("///VALUE" in "FAC/DEV/LOC/" gives "FAC/DEV/LOC/VALUE").
     */
    public static void inherit(DOOCSComponent comp) {
        // Only containers have children to pass the address to.
        if (!(comp instanceof Container)) {
            return;
        }
        String base = comp.getFullDoocsAddress();
        for (Component c : ((Container) comp).getComponents()) {
            if (!(c instanceof DOOCSComponent)) {
                continue;
            }
            DOOCSComponent child = (DOOCSComponent) c;
            Object own = child.getDOOCSParameter("adr");
            // The child's result becomes the base for its own children in the recursive call.
            child.setFullDoocsAddress(merge(own == null ? null : own.toString(), base));
            inherit(child);
        }
    }

    /**
     * @return the address completed from the base address
     */
    public static String merge(String address, String base) {
        // An empty own address takes the base unchanged. An empty base keeps the own address as it
        // is.
        if (address == null || address.length() == 0) {
            return base;
        }
        if (base == null || base.length() == 0) {
            return address;
        }
        EqAdr adr = new EqAdr(base);
        adr.merge(address);
        return adr.toString();
    }
}
