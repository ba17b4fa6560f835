/*
 * Drives LdapClass against an in-memory directory server through listing devices, searching,
 * adding, modifying and deleting entries, and then through a manager bind and a lost server. Each
 * test starts its own server and shuts it down in a finally block, so a failed assertion leaves no
 * listener behind. Calls that can open a modal failure dialog run while the closeDialogs timer
 * disposes such dialogs, so that they return, and the timer is stopped afterwards.
 */
package LDAP;

import static org.junit.jupiter.api.Assertions.*;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.OperationType;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Browse, search, add, modify and delete name-service entries on an in-memory server. */
class LdapClassTest {

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)   // a failure dialog would block
    void browseSearchAddModifyDelete() throws Exception {
        // The port is read back from the running server rather than assumed, so every URL below
        // points wherever it actually listens.
        InMemoryDirectoryServer server = LdapExample.startServer(0);
        try {
            int port = server.getListenPort();
            LdapClass ldap = new LdapClass();
            LdapUrl base = new LdapUrl("ldap://localhost:" + port + "/o=EnsTest");

            // devices of the facility; only those with entries below get the placeholder child
            LdapUrl fac = new LdapUrl("localhost", port, "facility=TEST.FAC, o=EnsTest");
            // The root stands for the facility; listing it adds one child node per device found
            // below the facility's DN.
            EnsTreeNode root = new EnsTreeNode("TEST.FAC", fac);
            assertTrue(ldap.list(root, fac));
            assertEquals(3, root.getChildCount());
            StringBuilder tree = new StringBuilder();
            for (int i = 0; i < root.getChildCount(); i++) {
                EnsTreeNode dev = (EnsTreeNode) root.getChildAt(i);
                tree.append(dev).append(':').append(dev.getChildCount()).append(' ');
                // Each device URL must carry the full DN, built from the device name plus the
                // facility's DN.
                assertEquals("device=" + dev + ", facility=TEST.FAC, o=EnsTest", dev.getURL().getDN());
            }
            // The order of the children and their counts are fixed here: CAMERA and DEVICE1 each
            // get one placeholder, and EMPTY gets none.
            assertEquals("CAMERA:1 DEVICE1:1 EMPTY:0", tree.toString().trim());

            // a listed name with a slash keeps its attribute type, so the entry can be deleted
            server.add("dn: location=LOC/2, device=EMPTY, facility=TEST.FAC, o=EnsTest", "objectClass: dev", "location: LOC/2");
            // Index 2 is EMPTY, following the order checked above.
            EnsTreeNode empty = (EnsTreeNode) root.getChildAt(2);
            assertTrue(ldap.list(empty, empty.getURL()));
            Timer closer = closeDialogs();
            ldap.delEntry(((EnsTreeNode) empty.getChildAt(0)).getURL().getDN(), fac);
            closer.stop();
            // Deletion is proven by a search over the whole base that finds no rows, not by the
            // return of delEntry.
            assertTrue(ldap.search(base, "(location=LOC/2)", new String[] {"location"}, true, false).isEmpty());

            // a properties file without settings leaves the defaults
            File props = File.createTempFile("ldap", ".properties");
            // The file holds only a comment line and a blank line.
            Files.writeString(props.toPath(), "# no settings\n\n");
            LdapClass fromFile = new LdapClass();
            fromFile.loadPropFile(props);
            // A connection built from the file-loaded settings must still reach the same server.
            assertNotNull(fromFile.connect(fac));

            String[] attribs = {"location", "protocol", "comment"};
            // The Vector form returns one row per entry; columns 1 to 3 follow the order of
            // attribs, so the row for RPC reads [LOC1, RPC, first location].
            Vector rows = ldap.search(base, "(protocol=RPC)", attribs, true, false);
            assertEquals(1, rows.size());
            assertEquals("[LOC1, RPC, first location]", ((Vector) rows.get(0)).subList(1, 4).toString());

            // add, modify the comment, delete
            EnsTreeNode node = new EnsTreeNode("LOC2", base);
            node.setFacil("TEST.FAC");
            node.setDev("DEVICE1");
            node.setLoc("LOC2");
            node.setComment("added");
            assertTrue(ldap.addEntry(node, base));
            // Column 3 holds comment, the third name in attribs.
            assertEquals("added", ((Vector) ldap.search(base, "(location=LOC2)", attribs, true, false).get(0)).get(3));
            node.setComment("changed");
            assertTrue(ldap.modEntry(node, base));
            assertEquals("changed", ((Vector) ldap.search(base, "(location=LOC2)", attribs, true, false).get(0)).get(3));
            assertTrue(ldap.delEntry(node.getDN(), base));
            assertTrue(ldap.search(base, "(location=LOC2)", attribs, true, false).isEmpty());

            // a missing base fails with the server's message; the Vector form gives no rows
            NameNotFoundException e = assertThrows(NameNotFoundException.class, () ->
                ldap.search(base, "facility=MISSING, o=EnsTest", "(objectclass=*)", attribs, LdapClass.SUB).hasMore());
            // Result code 32 is the directory protocol's noSuchObject.
            assertTrue(e.getMessage().contains("error code 32"), e.getMessage());
            // The Vector form aimed at the same missing DN gives an empty result instead of
            // throwing.
            assertTrue(ldap.search(new LdapUrl("localhost", port, "facility=MISSING, o=EnsTest"),
                    "(objectclass=*)", attribs, true, false).isEmpty());
            ldap.disconnect();
        } finally {
            // The true argument closes open client connections as well.
            server.shutDown(true);
        }
    }

    /** A password given binds as the manager, after an anonymous connection too; a lost server fails a search. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void managerBindAndLostServer() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=EnsTest");
        // A null schema switches off schema checking, so the entries need no defined object
        // classes.
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // Only adds require authentication, so the anonymous connect passes, but addEntry succeeds
        // only if a manager bind was made.
        config.setAuthenticationRequiredOperationTypes(EnumSet.of(OperationType.ADD));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // The root entry is added before listening starts, so the first client already finds it.
        server.add("dn: o=EnsTest", "objectClass: top", "o: EnsTest");
        server.startListening();
        LdapUrl base = new LdapUrl("localhost", server.getListenPort(), "o=EnsTest");
        LdapClass ldap = new LdapClass();
        // The closer runs for the whole test because connect, add and the search after shutdown
        // can each end in a dialog.
        Timer closer = closeDialogs();
        try {
            assertNotNull(ldap.connect(base));
            ldap.setUserPassword("secret");
            // Dropping the anonymous connection makes the add open a new one, which must bind as
            // the manager for the server to accept it.
            ldap.disconnect();
            EnsTreeNode node = new EnsTreeNode("TEST.FAC", base);
            node.setFacil("TEST.FAC");
            assertTrue(ldap.addEntry(node, base));

            // Once the server is gone, the search must fail with a NamingException.
            server.shutDown(true);
            ldap.disconnect();
            assertThrows(NamingException.class, () -> ldap.search(base, "o=EnsTest", "(objectclass=*)", null, LdapClass.SUB));
        } finally {
            closer.stop();
            server.shutDown(true);
        }
    }

    /** closes the failure dialogs that LdapClass shows, so that the call returns */
    private static Timer closeDialogs() {
        // Every 100 ms on the event thread, every showing JDialog is disposed, whichever code
        // opened it.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
        timer.start();
        return timer;
    }
}
