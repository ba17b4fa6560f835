/*
 * Shows the DOOCS address space as a lazily loaded Swing tree whose levels below the root are
 * facility, device, location and property. Each expansion fires treeExpanded, which drops the
 * node's children, builds a wildcard address from the node's path with getAddress, queries the
 * names below it through getSubElements and inserts them with appendChildren. The depth passed
 * along decides whether the new nodes may have children. fillDefault builds the full tree, while
 * fillFacility, fillDevice, fillLocation and fillProperty list one level's names flat under the
 * root as leaves and hide icons. Selections are read back as addresses by getDoocsAddr and
 * getDoocsAddresses, and set by setDoocsAddr, select and the right-click sort menu.
 */
package editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * Registers itself as its own expansion and mouse listener, so loading children and the popup menu
 * are driven from inside the view.
 */
public class DoocsTreeView extends javax.swing.JTree implements TreeExpansionListener, MouseListener {

    private DefaultTreeModel tmTreeModel;
    private DefaultMutableTreeNode tnRoot;
    private JPopupMenu pupTreeMenu;
    private JMenuItem sortMenuItem;
    /**
     * One-shot sort request set by the popup menu; getSubElements clears it after every query,
     * whatever the outcome.
     */
    private boolean m_bSingleSort;
    /**
     * Persistent counterpart of m_bSingleSort: while true, every query result is sorted.
     */
    private boolean doocsSorted = false; //should the doocs addresses be sorted  by Alphabet (default = no)
    /**
     * Regular expression that a child's whole name must match (String.matches) to be inserted;
     * null lets every name through.
     */
    public String regexFilter = null;
    /**
     * Numeric text whose rounded value is ANDed with each listed element's SYS_MASK property; null
     * skips the extra per-element lookup.
     */
    public String sysMaskFilter = null;

    /** Creates a new instance of DoocsTreeView */
    public DoocsTreeView() {
        // The root's user object is a plain string rather than a NameContainer, so the renderer's
        // depth switch falls to its default for it.
        tnRoot = new DefaultMutableTreeNode("DeviceTree");
        // asksAllowsChildren is true, so a node shows an expand handle whenever its allowsChildren
        // flag is set, even before any children exist; this is what lets an expansion trigger the
        // lazy query.
        tmTreeModel = new DefaultTreeModel(tnRoot, true);

        this.setCellRenderer(new DoocsCellRenderer());

        this.setModel(tmTreeModel);
        this.addTreeExpansionListener(this);

        m_bSingleSort = false;

        addMouseListener(this);

        //init popumenu for mouseclick reaction
        pupTreeMenu = new JPopupMenu();
        sortMenuItem = new JMenuItem("Sort subelements alphabetically");
        sortMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                sortMenuItemActionPerformed();
            }
        });
        pupTreeMenu.add(sortMenuItem);
    }

    /**
     * Forwards the color to the renderer, which applies it as the non-selected cell background;
     * the cast assumes the renderer installed in the constructor is still in place.
     */
    public void setBackground(Color bg) {

        super.setBackground(bg);

        if (this.getCellRenderer() != null) {
            ((DoocsCellRenderer) this.getCellRenderer()).bgcolor = bg;
        }
    }

    /**
     * Pairs with removeML to switch the right-click menu handling on and off.
     */
    public void addML() {
        addMouseListener(this);
    }

    public void removeML() {
        removeMouseListener(this);
    }

    public void setSorted(boolean sort) {
        doocsSorted = sort;
    }

    /**
     * Going through the model's reload makes the view drop the rows it has cached for the removed
     * children.
     */
    public void clearTree() {
        tnRoot.removeAllChildren();
        tmTreeModel.reload();
    }

    /**
     * Icons are shown only in this full-tree mode, and mouseClicked also checks this flag, so the
     * sort popup works only here.
     */
    public void fillDefault() {
        ((DoocsCellRenderer) this.getCellRenderer()).showIcon = true;
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                appendChildren((MutableTreeNode) tnRoot, "*///", 0);
                expandPath(new TreePath((TreeNode) tnRoot));
            }
        });
    }

    public void fillFacility(EqAdr fa) {
        ((DoocsCellRenderer) this.getCellRenderer()).showIcon = false;

        String fac = fa.facility();

        // Depth 4 marks every inserted facility as a leaf, so the flat list cannot be expanded.
        appendChildren((MutableTreeNode) tnRoot, "*///", 4);

        // select runs deferred on the event thread, so it sees the nodes inserted just above.
        select(fac);
    }

    public void fillDevice(EqAdr fa) {
        ((DoocsCellRenderer) this.getCellRenderer()).showIcon = false;

        // A facility shorter than two characters is treated as unset and leaves the tree
        // untouched.
        if (fa.facility().length() < 2) {
            return;
        }

        String dev = fa.device();
        // Changes the caller's EqAdr: the device becomes a wildcard so the query lists all devices
        // of the facility.
        fa.set_device("*");

        appendChildren((MutableTreeNode) tnRoot, fa.toString(), 4);

        if (tnRoot.getChildCount() == 0) {
            return;
        }

        // With a wildcard device, the first listed device is selected instead; the empty-result
        // return above guarantees one exists.
        if (dev.equalsIgnoreCase("*")) {

            dev = tnRoot.getFirstChild().toString();
        }

        select(dev);
    }

    public void fillLocation(EqAdr fa) {
        ((DoocsCellRenderer) this.getCellRenderer()).showIcon = false;

        if (fa.facility().length() < 2 ||
            fa.device().length() < 2) {
            return;
        }

        String loc = fa.location();
        fa.set_location("*");
        // The property is cleared so that the query address ends at the location wildcard.
        fa.set_property("");

        appendChildren((MutableTreeNode) tnRoot, fa.toString(), 4);

        if (tnRoot.getChildCount() == 0) {
            return;
        }

        if (loc.equalsIgnoreCase("*")) {
            loc = tnRoot.getFirstChild().toString();
        }

        select(loc);
    }

    public void fillProperty(EqAdr fa) {

        ((DoocsCellRenderer) this.getCellRenderer()).showIcon = false;

        if (fa.facility().length() < 2 ||
            fa.device().length() < 2 ||
            fa.location().length() < 2) {
            return;
        }

        String prop = fa.property();
        fa.set_property("*");

        appendChildren((MutableTreeNode) tnRoot, fa.toString(), 4);

        if (tnRoot.getChildCount() == 0) {
            return;
        }

        if (prop.equalsIgnoreCase("*")) {
            // Property nodes may show a description after the name, so only the text before the
            // first blank is taken.
            prop = tnRoot.getFirstChild().toString().split(" ")[0];
        }

        select(prop);
    }

    /**
     * selects and scrolls to the first top-level node with the given name
     */
    public void select(String nodeName) {

        if (nodeName == null) {
            return;
        }

        // Deferred so that nodes inserted earlier in the same event are present. It searches only
        // the root's direct children, compares the first blank-separated token case-insensitively,
        // and selects and scrolls to the first match; no match changes nothing.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                TreePath path = new TreePath((TreeNode) tnRoot);

                TreeNode node = (TreeNode) path.getLastPathComponent();

                Enumeration e = node.children();

                while (e.hasMoreElements()) {
                    TreeNode n = (TreeNode) e.nextElement();

                    // property nodes carry a description after the name
                    if (n.toString().split(" ")[0].equalsIgnoreCase(nodeName)) {
                        path = path.pathByAddingChild(n);
                        setSelectionPath(path);
                        scrollPathToVisible(path);
                        return;
                    }
                }
            }
        });
    }

    /**
     * expands the tree along the given address and selects its last element
     */
    public void setDoocsAddr(String doocsAddress) {

        // The previous selection is collapsed before anything else, even when the new address is
        // then rejected.
        if (getSelectionPath() != null) {
            collapsePath(getSelectionPath());
        }

        // Rejects null, addresses of at most three characters (for example "A/B") and ones
        // starting with a slash.
        if (doocsAddress == null || doocsAddress.length() <= 3 ||
            doocsAddress.startsWith("/")) {
            return;
        }

        String tmpAddress;
        TreePath path = new TreePath((TreeNode) tnRoot);
        TreeNode node = (TreeNode) path.getLastPathComponent();

        // Consumes one segment per slash. For "FAC/DEV/LOC/PROP" the loop walks FAC, DEV and LOC,
        // and leaves "PROP" in doocsAddress for the final match below.
        while (doocsAddress.contains("/")) {
            tmpAddress = doocsAddress.substring(0, doocsAddress.indexOf('/'));
            doocsAddress = doocsAddress.substring(doocsAddress.indexOf('/') + 1);

            if (node.getChildCount() >= 0) {
                Enumeration e = node.children();

                while (e.hasMoreElements()) {
                    TreeNode n = (TreeNode) e.nextElement();

                    // Segments match a child's full text, ignoring case; a segment with no
                    // matching child leaves path and node where they were.
                    if (n.toString().equalsIgnoreCase(tmpAddress)) {
                        path = path.pathByAddingChild(n);
                        node = (TreeNode) path.getLastPathComponent();

                        // DefaultMutableTreeNode.isLeaf counts children, so this is true for a
                        // node that was never loaded; its children are fetched here, with its path
                        // length as depth, so the next segment can be found.
                        if (node.isLeaf()) {
                            setSelectionPath(path);
                            Object[] aoObjects = getSelectionPath().getPath();
                            appendChildren((MutableTreeNode) getLastSelectedPathComponent(), this.getAddress(aoObjects), aoObjects.length);
                        }

                        // Expanding fires treeExpanded, which reloads this node's children once
                        // more from the server.
                        expandPath(path);
                    }
                }
            }
        }

        // The last segment matches children whose text starts with it followed by a blank, that
        // is, names displayed with a trailing description; each match extends the path and becomes
        // the selection.
        Enumeration e = node.children();

        while (e.hasMoreElements()) {
            TreeNode n = (TreeNode) e.nextElement();

            if (n.toString().startsWith(doocsAddress + " ")) {
                path = path.pathByAddingChild(n);
                setSelectionPath(path);
            }
        }

        // Final copy for the anonymous Runnable; the scroll is deferred until the inserted nodes
        // are laid out.
        final TreePath fpath = path;

        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                scrollPathToVisible(fpath);
            }
        });
    }

    /**
     * returns the currently selected Doocsaddress
     */
    public String getDoocsAddr() {
        if (getSelectionPath() == null) {
            return null;
        }

        return this.getAddress(getSelectionPath().getPath());
    }

    /**
     * return the currently selected doocs addresses as a seperated string
     */
    public String getDoocsAddresses(String sSeperator) {

        // With nothing selected the result is the empty string, not null.
        StringBuilder sAddresses = new StringBuilder("");
        TreePath[] atpTreePaths = getSelectionPaths();

        if (atpTreePaths == null) {
            return sAddresses.toString();
        }

        for (int nCount = 0; nCount < atpTreePaths.length; nCount++) {

            // The separator is added only between entries, never after the last one.
            if (nCount == atpTreePaths.length - 1) {
                sAddresses.append(expandAddresses(atpTreePaths[nCount].getPath(), sSeperator));
            } else {
                sAddresses.append(expandAddresses(atpTreePaths[nCount].getPath(), sSeperator)).append(sSeperator);
            }
        }

        return sAddresses.toString();
    }

    /**
     * return the currently selected doocs addresses as a /-seperated string
     */
    public String getDoocsAddresses() {
        return getDoocsAddresses("/");
    }

    /**
     * a selected device is expanded into one address per location
     */
    protected String expandAddresses(Object[] aoObjects, String sSeperator) {

        // Only device rows (path root, facility, device, length 3) are expanded; every other row
        // yields its single address.
        if (aoObjects.length != 3) {
            return getAddress(aoObjects);
        }
        StringBuilder sAddrList = new StringBuilder("");

        String sAddress = getAddress(aoObjects);
        String[] asAddrParts = sAddress.split("/");
        Vector<NameContainer> vAddresses = getSubElements(sAddress);

        if (asAddrParts.length > 1) {
            String sPrefix = asAddrParts[0] + "/" + asAddrParts[1] + "/";

            for (int nCount = 0; nCount < vAddresses.size(); nCount++) {
                sAddrList.append(sPrefix).append(vAddresses.get(nCount).getName()).append("/*");

                if (nCount != vAddresses.size() - 1) {
                    sAddrList.append(sSeperator);
                }
            }
        }


        return sAddrList.toString();
    }

    /**
     * queries the names below the given address, optionally filtered by SYS_MASK
     */
    protected Vector<NameContainer> getSubElements(String sAddress) {
        EqAdr eaAddress = new EqAdr(sAddress);
        EqCall ecCall = new EqCall();
        // A names query on an address whose last given part is a wildcard lists the elements at
        // that level.
        EqData edInData = ecCall.names(eaAddress);

        Vector<NameContainer> vAdresses = new Vector<>();

        // On a failed query the message is printed and an empty list is returned; the sort flag is
        // still reset below.
        if (edInData.error() != 0) {
            System.out.println("Error ( " + edInData.get_string() + " )");
        } else {
            // A separate address reused for every entry: property fixed to SYS_MASK, location
            // replaced by each listed name in turn.
            EqAdr ea = new EqAdr(sAddress);
            ea.set_property("SYS_MASK");
            EqData sysdata = new EqData();
            EqData ed = new EqData();

            for (int nCount = 0; nCount < edInData.array_length(); nCount++) {

                if (sysMaskFilter != null) {
                    ea.set_location(edInData.get_string_arg(nCount));
                    // Reset before each read so a previous entry's result or error cannot carry
                    // over.
                    sysdata.init();

                    int sysMask = 0;

                    ecCall.get(ea, ed, sysdata);
                    // A failed SYS_MASK read keeps the entry. For filter "4": a mask of 6 gives 6
                    // & 4 = 4 and the entry is kept, while a mask of 3 gives 0 and it is skipped.
                    if (sysdata.error() == 0) {
                        sysMask = sysdata.get_int();
                        long sMaskFilter = Math.round(Double.parseDouble(sysMaskFilter));
                        if ((sysMask & sMaskFilter) == 0) {
                            continue;
                        }
                    }
                    sysdata.free();
                    ed.free();
                }

                // The displayed name is cleaned and trimmed; the type comes from the entry's
                // i1_data and chooses the renderer's property icon.
                vAdresses.add(new NameContainer(translateName(edInData.get_string_arg(nCount)).trim(),
                        edInData.get_ustr(nCount).i1_data));
            }
        }

        //sort children
        if (m_bSingleSort || doocsSorted) {

            // Case-insensitive, unlike NameContainer.compareTo, so "abc" and "ABC" sort as equal.
            Collections.sort(vAdresses, new Comparator<NameContainer>() {

                public int compare(NameContainer s1, NameContainer s2) {

                    return s1.getName().compareToIgnoreCase(s2.getName());
                }
            });
        }

        // Cleared on every call, so a sort-menu request affects only the next query.
        m_bSingleSort = false;

        edInData.free();
        return vAdresses;
    }

    /**
     * replaces control characters by blanks and collapses whitespace
     */
    protected String translateName(String name) {
        // Uses the platform default charset in both directions. Java bytes are signed, so bytes
        // above 127 are negative and also become blanks. For example "A\tB  C" becomes "A B C".
        byte[] abString = name.getBytes();

        for (int i = 0; i < abString.length; i++) {
            if (abString[i] < 32) {
                abString[i] = 32;
            }
        }

        String returnStr = new String(abString);

        return returnStr.replaceAll("\\s+", " ");
    }

    /**
     * Synchronized on the view. New nodes are appended after any existing children through the
     * model, so the tree is notified. A depth of 4 forbids children, so when treeExpanded passes a
     * location's path length of 4, its properties become leaves.
     */
    protected synchronized void appendChildren(MutableTreeNode tnParent, String sAddress, int nDepth) {

        Vector<NameContainer> vAdresses = getSubElements(sAddress);

        for (int nCount = 0; nCount < vAdresses.size(); nCount++) {
            //need to filter DOOCS property names in the tree OR set regexFilter=null

            if (regexFilter == null || vAdresses.get(nCount).toString().matches(regexFilter)) {

                // The node keeps the NameContainer itself, so the renderer can read its type and
                // the tree displays its name.
                DefaultMutableTreeNode tnTemp = new DefaultMutableTreeNode(vAdresses.get(nCount));

                tnTemp.setAllowsChildren(nDepth != 4);
                tmTreeModel.insertNodeInto(tnTemp, tnParent, tnParent.getChildCount());
            }
        }
    }

    /**
     * builds a facility/device/location/property address from a tree path, missing parts become "*"
     */
    protected String getAddress(Object[] aoObjects) {
        StringBuilder sAddress = new StringBuilder("");

        // Index 0 is the root and never part of the address.
        for (int nCount = 1; nCount < 5; nCount++) {
            if (nCount == aoObjects.length) {
                sAddress.append("*");
            } else if (nCount < aoObjects.length) {
                if (nCount < 4) {
                    sAddress.append(aoObjects[nCount].toString());
                } else {
                    sAddress.append(aoObjects[nCount].toString().split(" ")[0]);
                }
            }

            if (nCount < 4) {
                sAddress.append("/");
            }
        }

        return sAddress.toString();
    }

    /**
     * reloads the children of the expanded node
     */
    public void treeExpanded(TreeExpansionEvent e) {
        // The expanded node is made the selection because the following lines reach it through
        // getLastSelectedPathComponent.
        setSelectionPath(e.getPath());

        int nCount = tmTreeModel.getChildCount((MutableTreeNode) getLastSelectedPathComponent());

        if (nCount > 0) {
            // Removes from the highest index down so the remaining indices stay valid; going
            // through the model keeps the view in step.
            for (; nCount > 0; nCount--) {
                tmTreeModel.removeNodeFromParent((MutableTreeNode) tmTreeModel.getChild((MutableTreeNode) getLastSelectedPathComponent(), nCount - 1));
            }
        }

        Object[] aoObjects = getSelectionPath().getPath();
        // The node's path length is the depth, so facilities (length 2) and devices (3) get
        // expandable children and locations (4) get leaf properties.
        appendChildren((MutableTreeNode) getLastSelectedPathComponent(), this.getAddress(aoObjects), aoObjects.length);
    }

    /**
     * Collapsing keeps the loaded children; they are replaced on the next expansion.
     */
    public void treeCollapsed(TreeExpansionEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    /**
     * takes proper selection after right click
     */
    public void mouseClicked(MouseEvent e) {
        // In AWT mouse events isMetaDown is true for the right button. Over empty space
        // getPathForLocation returns null, which clears the selection, so the sort item then does
        // nothing.
        if (e.isMetaDown() && ((DoocsCellRenderer) this.getCellRenderer()).showIcon) {

            setSelectionPath(getPathForLocation(e.getX(), e.getY()));
            pupTreeMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * shows icons by tree level and, for properties, by data type
     */
    protected static class DoocsCellRenderer extends DefaultTreeCellRenderer {

        /**
         * One closed and one open icon per structural level, a generic property icon, and one icon
         * per recognised property type code.
         */
        private ImageIcon iiFacilityIcon;
        private ImageIcon iiFacilityIconOpen;
        private ImageIcon iiDeviceIcon;
        private ImageIcon iiDeviceIconOpen;
        private ImageIcon iiLocationIcon;
        private ImageIcon iiLocationIconOpen;
        private ImageIcon iiPropertyIcon;
        private ImageIcon iiStringIcon;
        private ImageIcon iiIntIcon;
        private ImageIcon iiFloatIcon;
        private ImageIcon iiBoolIcon;
        private ImageIcon iiFISIcon;
        private ImageIcon iiIFFFIcon;
        private ImageIcon iiIIIIIcon;
        private ImageIcon iiTDSIcon;
        private ImageIcon iiTTIIIcon;
        private ImageIcon iiUSTRIcon;
        private ImageIcon iiXYIcon;
        private ImageIcon iiXYTIcon;
        private ImageIcon iiYTIcon;
        private ImageIcon iiSPECTRUMIcon;
        private ImageIcon iiA_USTRIcon;
        private ImageIcon iiA_FISIcon;
        private ImageIcon iiA_IntIcon;
        private ImageIcon iiA_FloatIcon;
        private ImageIcon iiA_TDSIcon;
        private ImageIcon iiA_TDSiIcon;
        private ImageIcon iiA_ByteIcon;
        private ImageIcon iiA_XYIcon;
        /**
         * False in the flat single-level lists: no icon is drawn and the right-click menu is
         * ignored.
         */
        public boolean showIcon = true;
        /**
         * Starts as the renderer's own background until DoocsTreeView.setBackground replaces it.
         */
        public Color bgcolor = getBackground();

        public DoocsCellRenderer() {

            // getResource resolves these relative paths against the renderer class's package; a
            // missing file yields null, and the ImageIcon constructor then fails, aborting
            // construction of the view.
            iiFacilityIcon = new ImageIcon(getClass().getResource("icons/doocstree/facility.png"));
            iiFacilityIconOpen = new ImageIcon(getClass().getResource("icons/doocstree/facility_open.png"));
            iiDeviceIcon = new ImageIcon(getClass().getResource("icons/doocstree/device.png"));
            iiDeviceIconOpen = new ImageIcon(getClass().getResource("icons/doocstree/device_open.png"));
            iiLocationIcon = new ImageIcon(getClass().getResource("icons/doocstree/location.png"));
            iiLocationIconOpen = new ImageIcon(getClass().getResource("icons/doocstree/location_open.png"));
            iiPropertyIcon = new ImageIcon(getClass().getResource("icons/doocstree/property_light.png"));
            iiStringIcon = new ImageIcon(getClass().getResource("icons/doocstree/string.png"));
            iiIntIcon = new ImageIcon(getClass().getResource("icons/doocstree/integer.png"));
            iiFloatIcon = new ImageIcon(getClass().getResource("icons/doocstree/float.png"));
            iiBoolIcon = new ImageIcon(getClass().getResource("icons/doocstree/bool.png"));
            iiFISIcon = new ImageIcon(getClass().getResource("icons/doocstree/fis.png"));
            iiIFFFIcon = new ImageIcon(getClass().getResource("icons/doocstree/ifff.png"));
            iiIIIIIcon = new ImageIcon(getClass().getResource("icons/doocstree/iiii.png"));
            iiTDSIcon = new ImageIcon(getClass().getResource("icons/doocstree/tds.png"));
            iiTTIIIcon = new ImageIcon(getClass().getResource("icons/doocstree/ttii.png"));
            iiUSTRIcon = new ImageIcon(getClass().getResource("icons/doocstree/ustr.png"));
            iiXYIcon = new ImageIcon(getClass().getResource("icons/doocstree/xy.png"));
            iiXYTIcon = new ImageIcon(getClass().getResource("icons/doocstree/xyt.png"));
            iiSPECTRUMIcon = new ImageIcon(getClass().getResource("icons/doocstree/spectrum.png"));
            iiYTIcon = new ImageIcon(getClass().getResource("icons/doocstree/yt.png"));
            iiA_USTRIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_ustr.png"));
            iiA_FISIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_fis.png"));
            iiA_IntIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_integer.png"));
            iiA_FloatIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_float.png"));
            iiA_ByteIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_byte.png"));
            iiA_TDSIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_tds.png"));
            iiA_TDSiIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_tdsi.png"));
            iiA_XYIcon = new ImageIcon(getClass().getResource("icons/doocstree/a_xy.png"));
        }

        @Override
        public java.awt.Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {

            ImageIcon tempIcon = null;

            // super sets the text, colors and a default icon first; the code below only overrides
            // the icon.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);


            // Queued on every render call, so a new background color shows only on a later paint.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setBackgroundNonSelectionColor(bgcolor);
                }
            });



            // Also means the depth switch never runs in the flat modes, where names sit directly
            // below the root.
            if (!showIcon) {
                setIcon(null);
                return this;
            }

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            // The user object path length equals the depth: root 1, facility 2, device 3, location
            // 4, property 5. The root falls to the default case and keeps the icon set by super.
            switch (node.getUserObjectPath().length) {
                case 2:

                    tempIcon = (expanded) ? iiFacilityIconOpen : iiFacilityIcon;

                    break;

                case 3:

                    tempIcon = (expanded) ? iiDeviceIconOpen : iiDeviceIcon;

                    break;

                case 4:

                    tempIcon = (expanded) ? iiLocationIconOpen : iiLocationIcon;

                    break;

                case 5:

                    // The cast relies on depth-5 nodes holding a NameContainer, which
                    // appendChildren guarantees. Type codes without a case, including 0, get the
                    // generic property icon.
                    switch (((NameContainer) node.getUserObject()).getType()) {
                        case 1:

                            tempIcon = iiIntIcon;

                            break;

                        case 2:

                            tempIcon = iiFloatIcon;

                            break;

                        case 3:

                            tempIcon = iiStringIcon;

                            break;

                        case 4:

                            tempIcon = iiBoolIcon;

                            break;

                        case 5:

                            tempIcon = iiStringIcon;

                            break;

                        case 10:

                            tempIcon = iiYTIcon;

                            break;

                        case 11:

                            tempIcon = iiXYTIcon;

                            break;

                        case 12:

                            tempIcon = iiTDSIcon;

                            break;

                        case 13:

                            tempIcon = iiXYIcon;

                            break;

                        case 14:

                            tempIcon = iiIIIIIcon;

                            break;

                        case 15:

                            tempIcon = iiIFFFIcon;

                            break;

                        case 16:

                            tempIcon = iiUSTRIcon;

                            break;

                        case 17:

                            tempIcon = iiFISIcon;

                            break;

                        case 18:

                            tempIcon = iiTTIIIcon;

                            break;

                        case 19:

                            tempIcon = iiSPECTRUMIcon;

                            break;

                        case 100:

                            tempIcon = iiA_FloatIcon;
                            break;

                        case 101:

                            tempIcon = iiA_TDSIcon;
                            break;

                        case 102:

                            tempIcon = iiA_XYIcon;
                            break;

                        case 103:

                            tempIcon = iiA_USTRIcon;
                            break;

                        case 104:

                            tempIcon = iiA_FISIcon;
                            break;

                        case 105:

                            tempIcon = iiA_IntIcon;
                            break;

                        case 106:

                            tempIcon = iiA_ByteIcon;
                            break;

                        case 107:

                            tempIcon = iiA_TDSiIcon;
                            break;

                        default:

                            tempIcon = iiPropertyIcon;
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Only a null tempIcon (root, or depths past 5) leaves super's icon in place.
            if (tempIcon != null) {
                setIcon(tempIcon);
            }

            return this;

        }
    }

    /**
     * name of a tree element together with its data type
     */
    protected static class NameContainer implements Comparable<NameContainer> {

        protected String m_name;
        /**
         * Type code read by the renderer; the single-argument constructor sets 0, which gets the
         * generic icon.
         */
        protected int m_type;

        NameContainer(String name, int type) {

            m_name = name;
            m_type = type;
        }

        NameContainer(String name) {

            m_name = name;
            m_type = 0;
        }

        /**
         * Case-sensitive ordering, unlike the case-insensitive comparator that getSubElements uses
         * for sorting.
         */
        public int compareTo(NameContainer other) {

            return m_name.compareTo(other.getName());

        }

        @Override
        public String toString() {
            // This text is what the tree shows and what regexFilter, select and setDoocsAddr
            // compare against.
            return m_name;
        }

        public int getType() {
            return m_type;
        }

        public String getName() {
            return m_name;
        }
    }

    /**
     * reloads the children of the selected node sorted alphabetically
     */
    protected void sortMenuItemActionPerformed() {

        // Does nothing when no row is selected.
        if (getSelectionPath() != null) {

            TreeExpansionEvent eTreeExp = new TreeExpansionEvent(this, getSelectionPath());

            // Consumed by the next getSubElements call, which the reload below triggers.
            m_bSingleSort = true;

            // A collapsed row is expanded later, and the expansion calls treeExpanded. An already
            // expanded row would fire no expansion event, so it is reloaded directly.
            if (!isExpanded(getSelectionPath())) {

                javax.swing.SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        expandPath(getSelectionPath());
                    }
                });
            } else {
                treeExpanded(eTreeExp);
            }
        }
    }
}
