/*
 * A Swing tree node for one directory record. It holds the four hierarchy levels (facility,
 * device, location, property), the record's other attributes, and the LdapUrl the node was listed
 * under. getDN and getTreePath both start from the base DN of that URL, or from "o=EnsTest" when
 * the URL's DN is null, and walk the levels in order. getDN prepends levels to build a
 * distinguished name, while getTreePath builds a path of plain strings with the root DN first.
 * Both need a non-null URL, which only the two-argument constructor or setUrl provides.
 */
package LDAP;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class EnsTreeNode extends DefaultMutableTreeNode {

    /**
     * The four hierarchy levels; getDN and getTreePath treat null and "" alike as an absent level,
     * and "" is the starting value.
     */
    public String facility = "";
    public String device = "";
    public String location = "";
    public String property = "";
    public String server = "";
    public String server_mask = "";
    public String host = "";
    public String lib_prog = "";
    public String protocol = "";
    public String channel = "";
    public String rectype = "";
    public String comment = "";
    public boolean show = true;
    public boolean has_children = false;
    public boolean updated = false;

    /**
     * Left null by the one-argument and no-argument constructors; rootDN dereferences it, so set
     * it before calling getDN or getTreePath.
     */
    private LdapUrl URL;

    public String getFacil() {
        return facility;
    }

    public void setFacil(String s) {
        facility = s;
    }

    public String getDev() {
        return device;
    }

    public void setDev(String s) {
        device = s;
    }

    public String getLoc() {
        return location;
    }

    public void setLoc(String s) {
        location = s;
    }

    public String getProp() {
        return property;
    }

    public void setProp(String s) {
        property = s;
    }

    public String getServ() {
        return server;
    }

    public void setServ(String s) {
        server = s;
    }

    public String getServMask() {
        return server_mask;
    }

    public void setServMask(String s) {
        server_mask = s;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String s) {
        host = s;
    }

    public String getProt() {
        return protocol;
    }

    public void setProt(String s) {
        protocol = s;
    }

    public String getLibprog() {
        return lib_prog;
    }

    public void setLibprog(String s) {
        lib_prog = s;
    }

    public String getChan() {
        return channel;
    }

    public void setChan(String s) {
        channel = s;
    }

    public String getRectype() {
        return rectype;
    }

    public void setRectype(String s) {
        rectype = s;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean s) {
        show = s;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String s) {
        comment = s;
    }

    /**
     * Prints a notice and returns null for a node without a parent; a parent that is not an
     * EnsTreeNode makes the cast throw ClassCastException.
     */
    public EnsTreeNode getParentNode() {
        if ((EnsTreeNode) getParent() == null) System.out.println("node parent is null");

        return (EnsTreeNode) getParent();
    }

    /**
     * The base DN of the URL, or the default root DN when the URL has none.
     */
    private String rootDN() {
        return URL.getDN() != null ? URL.getDN() : "o=EnsTest";
    }

    /**
     * Levels are prepended in order and the first empty one ends the walk, so deeper levels are
     * then ignored. Example: facility "F", device "D", location "" and property "P" under base
     * "o=EnsTest" give "device=D, facility=F, o=EnsTest".
     */
    public String getDN() {
        String dn = rootDN();

        if (facility != null && !facility.equals(""))
            dn = "facility=" + facility + ", " + dn;
        else
            return dn;

        if (device != null && !device.equals(""))
            dn = "device=" + device + ", " + dn;
        else
            return dn;

        if (location != null && !location.equals(""))
            dn = "location=" + location + ", " + dn;
        else
            return dn;

        // Reached only when facility, device and location are all non-empty.
        if (property != null && !property.equals(""))
            dn = "property=" + property + ", " + dn;


        return dn;
    }

    /**
     * The array length is the depth of the deepest non-empty level plus one slot for the root DN.
     * For example, location set gives 4 slots: root, facility, device, location. Null is returned
     * when a shallower level is empty beneath a set deeper one, such as property set with device
     * empty.
     */
    public TreePath getTreePath() {
        Object[] o;
        if (property != null && !property.equals("")) {
            o = new Object[5];
        } else
            if (location != null && !location.equals("")) {
                o = new Object[4];
            } else
                if (device != null && !device.equals("")) {
                    o = new Object[3];
                } else
                    if (facility != null && !facility.equals("")) {
                        o = new Object[2];
                    } else {
                        Object[] o2 = {rootDN()};
                        return (new TreePath(o2));
                    }

        //fill from the deepest level up, the DN in url comes first
        int max = o.length - 1;

        if (property != null && !property.equals("")) {
            o[max--] = property;
            if (location != null && !location.equals(""))
                o[max--] = location;
            else return null;
            if (device != null && !device.equals(""))
                o[max--] = device;
            else return null;
            if (facility != null && !facility.equals(""))
                o[max--] = facility;
            else return null;

        } else if (location != null && !location.equals("")) {
            o[max--] = location;
            if (device != null && !device.equals(""))
                o[max--] = device;
            else return null;
            if (facility != null && !facility.equals(""))
                o[max--] = facility;
            else return null;

        } else if (device != null && !device.equals("")) {
            o[max--] = device;
            if (facility != null && !facility.equals(""))
                o[max--] = facility;
            else return null;

        } else if (facility != null && !facility.equals(""))
            o[max--] = facility;
        else return null;

        // Index 0 always receives the root DN; by this point max is 0 in every branch that did not
        // return null.
        o[max] = rootDN();

        TreePath tp = new TreePath(o);
        System.out.println("node path is :" + tp.toString());
        return tp;
    }

    public LdapUrl getURL() {
        return URL;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean hasChildren() {
        return has_children;
    }

    public void setUrl(LdapUrl url){
        URL = url;
    }

    /**
     * Allows children and leaves URL null.
     */
    public EnsTreeNode(String name) {
        super(name, true);
        URL = null;
    }

    public EnsTreeNode(String name, LdapUrl url) {
        super(name, true); //we allow children
        URL = url;
    }

    /**
     * Uses DefaultMutableTreeNode's no-argument constructor, which gives a null user object and
     * allows children.
     */
    public EnsTreeNode() {
        URL = null;
    }
}
