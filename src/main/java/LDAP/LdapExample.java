/*
 * startServer builds an in-memory directory on the loopback address and fills it from the LDIF
 * resource beside this class. main then connects LdapClass and derives the base URL from the
 * context's provider URL, so host and port are those of the actual connection. From there it
 * lists, searches, adds, modifies and deletes, and prints each result. The added entry is an
 * EnsTreeNode whose comment showComment reads back after the add and after the modify. The client
 * disconnects and the server shuts down at the end.
 */
package LDAP;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Example of the name-service client: starts an in-memory directory server on this machine with
 * the entries of LDAP/ens-sample.ldif, then lists, searches, adds, modifies and deletes entries
 * through LdapClass. Start it with -Dldap.host=localhost -Dldap.port=10389, which point
 * LdapClass's default connection at that server.
 */
public class LdapExample {

    /** Directory server holding ens-sample.ldif under o=EnsTest, on the loopback address. */
    static InMemoryDirectoryServer startServer(int port) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=EnsTest");
        config.setSchema(null);   // object class dev and its attributes need no schema
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), port, null));
        // A one-element array lets the interceptor reach the server, which can only be built after
        // the interceptor is in the config.
        final InMemoryDirectoryServer[] server = new InMemoryDirectoryServer[1];
        // hasSubordinates, computed by directory servers and asked for by LdapClass.list
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSearchEntry(InMemoryInterceptedSearchEntry result) {
                // Search results pass unchanged unless the request names hasSubordinates, matched
                // without regard to case.
                if (!result.getRequest().getAttributeList().stream().anyMatch("hasSubordinates"::equalsIgnoreCase))
                    return;
                // Works on a copy and replaces the result entry with it, leaving the stored entry
                // without the attribute.
                Entry e = result.getSearchEntry().duplicate();
                try {
                    // countEntriesBelow counts the entry itself, so a leaf gives 1 and FALSE,
                    // while an entry with two children gives 3 and TRUE.
                    e.setAttribute("hasSubordinates", server[0].countEntriesBelow(e.getDN()) > 1 ? "TRUE" : "FALSE");
                } catch (LDAPException ex) {
                    // If counting fails, the entry is returned without hasSubordinates.
                    return;
                }
                result.setSearchEntry(e);
            }
        });
        server[0] = new InMemoryDirectoryServer(config);
        // The true argument clears the directory before the LDIF entries are added.
        server[0].importFromLDIF(true, new LDIFReader(LdapExample.class.getResourceAsStream("ens-sample.ldif")));
        server[0].startListening();
        return server[0];
    }

    public static void main(String[] args) throws Exception {
        // Reads the port from the ldap.port system property, or uses 389 when it is not set.
        InMemoryDirectoryServer server = startServer(Integer.getInteger("ldap.port", 389));
        LdapClass ldap = new LdapClass();
        DirContext ctx = ldap.connect();   // the default host and port
        LdapUrl base = new LdapUrl(ctx.getEnvironment().get(Context.PROVIDER_URL) + "/o=EnsTest");
        System.out.println("connected to " + base.getUrlString());

        LdapUrl facility = new LdapUrl(base.getHost(), base.getPort(), "facility=TEST.FAC, o=EnsTest");
        EnsTreeNode root = new EnsTreeNode("TEST.FAC", facility);
        // Fills root with the facility's child entries, which the loop below then prints.
        ldap.list(root, facility);
        System.out.println("devices of TEST.FAC:");
        for (int i = 0; i < root.getChildCount(); i++) {
            EnsTreeNode dev = (EnsTreeNode) root.getChildAt(i);
            System.out.println("  " + dev + "  " + dev.getURL().getDN()
                    + (dev.getChildCount() > 0 ? "  (has locations)" : ""));
        }

        String[] attribs = {"location", "host", "protocol"};
        for (Object row : ldap.search(base, "(protocol=*)", attribs, true, false))
            System.out.println("search (protocol=*): " + row);

        EnsTreeNode node = new EnsTreeNode("LOC2", base);
        node.setFacil("TEST.FAC");
        node.setDev("DEVICE1");
        node.setLoc("LOC2");
        node.setHost("localhost");
        node.setComment("added by the example");
        System.out.println("add " + node.getDN() + ": " + ldap.addEntry(node, base));
        showComment(ldap, base, node);
        node.setComment("modified by the example");
        System.out.println("modify comment: " + ldap.modEntry(node, base));
        showComment(ldap, base, node);
        System.out.println("delete: " + ldap.delEntry(node.getDN(), base));
        System.out.println("after delete: " + ldap.search(base, "(location=LOC2)", attribs, true, false));

        // Searches under a base that is not in the directory. The NamingException is caught
        // whether search or hasMore raises it.
        try {
            ldap.search(base, "facility=MISSING, o=EnsTest", "(objectclass=*)", attribs, LdapClass.SUB).hasMore();
        } catch (NamingException e) {
            System.out.println("search on missing base failed: " + e.getMessage());
        }
        ldap.disconnect();
        server.shutDown(true);
    }

    /**
     * Builds the URL of the entry itself and prints its comment attribute.
     */
    private static void showComment(LdapClass ldap, LdapUrl base, EnsTreeNode node) {
        LdapUrl url = new LdapUrl(base.getHost(), base.getPort(), node.getDN());
        System.out.println("  " + ldap.search(url, "(objectclass=dev)", new String[] {"comment"}, true, false));
    }
}
