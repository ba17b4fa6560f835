/*
 * Drives the editor's main window through its public actions and checks the panel tree that
 * results: mouse insert and drag, saving and reparsing, popup menu commands, includes and icons,
 * alignment, z-order, grouping, and undo and redo. One window is built for the whole class in
 * start, after user.home is pointed at a temporary directory holding only the SVN settings, so
 * every test shares that window and its StartParameters. Each test opens its own file, which
 * becomes the window's current editor panel. Most tests run their whole body on the Swing event
 * thread through edt.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSLine;
import JalveZo.DOOCSTriangle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xmlparser.DOOCSParser;

class EditorPanelTest {
    @TempDir
    static Path dir;
    private static jddd frame;

    /**
     * A 400x300 pane with triangles a and b and a line c; several tests add components to it by
     * replacing its closing tag.
     */
    private static final String PANEL = "<?xml version=\"1.0\"?><DOOCSLayeredPane name=\"p\" bounds=\"0,0,400,300\">"
            + "<DOOCSTriangle name=\"a\" bounds=\"10,10,40,40\"/>"
            + "<DOOCSTriangle name=\"b\" bounds=\"100,50,20,30\"/>"
            + "<DOOCSLine name=\"c\" bounds=\"200,100,61,61\"><points>0,0,60,60</points></DOOCSLine>"
            + "</DOOCSLayeredPane>";

    @BeforeAll
    static void start() throws Exception {
        // This is set before the window exists, so the window finds its settings file in the
        // temporary directory. That file holds only the repository keys, which
        // missingSettingsKeepTheDefaults relies on.
        System.setProperty("user.home", dir.toString());
        Files.writeString(dir.resolve(".jddd"), "svnRepository=http\\://localhost\\:8089/svn/jddd\nsvnName=jddd\n");
        // The window is built on the event thread, as Swing requires.
        SwingUtilities.invokeAndWait(() -> frame = new jddd());
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * invokeAndWait takes a Runnable, which can't throw checked exceptions, so a failure is caught
     * inside and rethrown on the test thread. An assertion error is not an Exception; it reaches
     * the test wrapped by invokeAndWait instead.
     */
    private static void edt(Step step) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    private static EditorPanel open(String name, String xml) throws Exception {
        File f = dir.resolve(name).toFile();
        Files.writeString(f.toPath(), xml);
        // Opening makes this file the window's current editor panel, which is what gets returned.
        frame.openFile(f.getPath(), null);
        return frame.getEditorPanel();
    }

    private static Component comp(EditorPanel ep, String name) {
        return EditorPanel.findComponent(ep.getPanel(), name);
    }

    private static void mouse(Component c, int id, int x, int y, int modifiers) {
        // Each event has a click count of 1 and reports BUTTON1; the modifiers decide whether the
        // button counts as held during a drag.
        c.dispatchEvent(new MouseEvent(c, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** the XML of each component on the pane (with what it holds), in no order */
    private static List<String> xml(Container pane) {
        List<String> all = new ArrayList<String>();
        for (Component c : pane.getComponents()) {
            // Every child must be a DOOCSComponent, or the cast fails.
            all.add(((DOOCSComponent) c).getDOOCSXmlStructure().toString());
        }
        // Sorting makes the lists of two panes equal whatever their z-order.
        Collections.sort(all);
        return all;
    }

    private static void click(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            // Only leaf items are clicked, so a submenu with the same text is searched into rather
            // than opened.
            if (e instanceof JMenuItem && ((JMenuItem) e).getText().equals(text) && e.getSubElements().length == 0) {
                ((JMenuItem) e).doClick();
                return;
            }
            // Recurses into every element to reach the items of nested menus.
            click(e, text);
        }
    }

    /** Insert, select and move with the mouse, save, and read the file back. */
    @Test
    void insertMoveSaveAndReopen() throws Exception {
        edt(() -> {
            EditorPanel ep = open("job1.xml", PANEL);
            Component b = comp(ep, "b");
            // Pressing and releasing on an empty spot sets where the next insert lands.
            mouse(ep.getPanel(), MouseEvent.MOUSE_PRESSED, 300, 250, 0);
            mouse(ep.getPanel(), MouseEvent.MOUSE_RELEASED, 300, 250, 0);
            frame.insert(DOOCSTriangle.class);
            mouse(b, MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_DOWN_MASK);
            mouse(b, MouseEvent.MOUSE_DRAGGED, 38, 24, InputEvent.BUTTON1_DOWN_MASK);
            // b started at 100,50, and the drag of 33,19 from the press point gives 133,69, which
            // the grid turns into 130,70.
            mouse(b, MouseEvent.MOUSE_RELEASED, 38, 24, 0);
            assertSame(b, ep.selectionComponent);
            assertTrue(frame.save(ep));

            DOOCSLayeredPane back = new DOOCSLayeredPane();
            DOOCSParser.parseStringBuffer(back, Files.readAllBytes(dir.resolve("job1.xml")));
            // the move snaps to the 10,10 grid; the new triangle sits where the panel was pressed
            assertEquals(new Rectangle(130, 70, 20, 30), EditorPanel.findComponent(back, "b").getBounds());
            assertEquals(new Rectangle(300, 250, 50, 50), EditorPanel.findComponent(back, "DOOCSTriangle").getBounds());
            // The three parsed components plus the inserted triangle.
            assertEquals(4, back.getComponentCount());
            // Saving puts the saved file at the head of the recent files.
            assertEquals(dir.resolve("job1.xml").toFile().getAbsolutePath(), StartParameters.getInstance().getFiles().get(0));
        });
    }

    /** Settings holding only the SVN keys leave the window size and dividers at their defaults. */
    @Test
    void missingSettingsKeepTheDefaults() {
        StartParameters sp = StartParameters.getInstance();
        // The expected width, height and three divider positions are the built-in defaults,
        // because the settings file written in start has no such keys.
        assertEquals(Arrays.asList(1070, 750, 200, 600, 350),
                Arrays.asList(frame.getWidth(), frame.getHeight(), sp.getDividerHor1(), sp.getDividerHor2(), sp.getDividerVer1()));
    }

    /** The recent files keep each file once, the one used last first. */
    @Test
    void recentFilesDropEveryCopy() {
        StartParameters sp = StartParameters.getInstance();
        sp.getFiles().clear();
        // X.xml differs from x.xml only in case, yet adding x.xml drops it as well as the old
        // x.xml and puts x.xml first.
        sp.getFiles().addAll(Arrays.asList("x.xml", "X.xml", "y.xml"));
        sp.addFile("x.xml");
        assertEquals(Arrays.asList("x.xml", "y.xml"), sp.getFiles());
    }

    /** The context menu; cut in one panel and paste into another; an empty popup is harmless. */
    @Test
    void popupCutPasteIntoOtherPanel() throws Exception {
        edt(() -> {
            EditorPanel one = open("one.xml", PANEL);
            EditorPanel two = open("two.xml", "<DOOCSLayeredPane name=\"q\" bounds=\"0,0,300,200\"/>");
            List<String> before = xml(two.getPanel());
            // On the second panel, which holds no components, paste, delete and align left all
            // change nothing.
            click(new EditorPanelPopup(two, 0, false), "Paste");
            click(new EditorPanelPopup(two, 0, false), "Delete");
            click(new EditorPanelPopup(two, 0, false), "Left");
            assertEquals(before, xml(two.getPanel()));

            one.setSelection(new Component[] { comp(one, "a"), comp(one, "b") });
            // Cutting a and b leaves only c in the first panel.
            click(new EditorPanelPopup(one, 2, false), "Cut");
            assertEquals(1, one.getPanel().getComponentCount());
            assertNull(comp(one, "a"));
            mouse(two.getPanel(), MouseEvent.MOUSE_PRESSED, 50, 60, 0);
            mouse(two.getPanel(), MouseEvent.MOUSE_RELEASED, 50, 60, 0);
            click(new EditorPanelPopup(two, 0, false), "Paste");
            // The pasted pair lands with a at the pressed point 50,60, and b keeps its offset of
            // 90,40 from a: 10,10 and 100,50 become 50,60 and 140,100.
            assertEquals(new Rectangle(50, 60, 40, 40), comp(two, "a").getBounds());
            assertEquals(new Rectangle(140, 100, 20, 30), comp(two, "b").getBounds());

            click(new EditorPanelPopup(two, 2, false), "TimerGroup");
            Component group = two.selectionComponent;
            // The group spans from a's corner 50,60 to b's far corner 160,130, so it is 110 by 70.
            // b's bounds become relative to the group: 140-50 and 100-60.
            assertEquals(new Rectangle(50, 60, 110, 70), group.getBounds());
            assertEquals(new Rectangle(90, 40, 20, 30), comp(two, "b").getBounds());
            click(new EditorPanelPopup(two, 1, true), "Ungroup");
            assertEquals(2, two.getPanel().getComponentCount());
            assertEquals(new Rectangle(140, 100, 20, 30), comp(two, "b").getBounds());
            // undo(true) steps back and undo(false) steps forward. Undoing the ungroup brings back
            // the same group object as the selection, and redoing it selects a and b again.
            frame.undo(true);
            assertSame(group, two.selectionComponent);
            frame.undo(false);
            assertEquals(Arrays.asList(comp(two, "a"), comp(two, "b")), Arrays.asList(two.getSelection()));
        });
    }

    /** Includes and icons are read again and get back their own size. */
    @Test
    void includesAndIconsUpdateAndOriginalSize() throws Exception {
        BufferedImage image = new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", dir.resolve("i.png").toFile());
        Files.writeString(dir.resolve("inc.xml"), "<DOOCSLayeredPane name=\"inc\" bounds=\"0,0,80,30\"><adr>//LOC1/</adr>"
                + "<DOOCSLine name=\"l\" bounds=\"1,1,20,20\"/></DOOCSLayeredPane>");
        edt(() -> {
            EditorPanel ep = open("inc-user.xml", "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,400,300\"><adr>TEST.FAC/DEVICE1//</adr>"
                    + "<DOOCSIncludeComponent name=\"i\" bounds=\"10,10,40,40\"><includeFile>inc.xml</includeFile></DOOCSIncludeComponent>"
                    + "<DOOCSIcon name=\"icon\" bounds=\"100,10,50,50\"><iconFile>i.png</iconFile></DOOCSIcon>"
                    + "<DOOCSDynamicIncludes name=\"d\" bounds=\"200,10,100,100\"><includeFile>inc.xml</includeFile><adr>//*/</adr></DOOCSDynamicIncludes>"
                    + "</DOOCSLayeredPane>");
            Component inc = comp(ep, "i");
            // The pane's address TEST.FAC/DEVICE1// and the included pane's //LOC1/ combine, with
            // the included one filling in the location.
            assertEquals("TEST.FAC/DEVICE1/LOC1/", ((DOOCSComponent) ((Container) inc).getComponent(0)).getFullDoocsAddress());
            ep.setSelection(new Component[] { inc });
            click(new EditorPanelPopup(ep, 1, false), "Restore Original Size");
            // The original size comes from the included file's bounds, 80 by 30, and the location
            // 10,10 stays.
            assertEquals(new Rectangle(10, 10, 80, 30), inc.getBounds());
            ep.setSelection(new Component[] { comp(ep, "icon") });
            click(new EditorPanelPopup(ep, 1, false), "Restore Original Size");
            // An icon's original size is its image's size, 12 by 7.
            assertEquals(new Rectangle(100, 10, 12, 7), comp(ep, "icon").getBounds());
            // one copy a location, with that location in its address
            Container d = (Container) comp(ep, "d");
            assertEquals(Arrays.asList("LOC1", "LOC2", "ALL"), Arrays.asList(d.getComponent(0).getName(), d.getComponent(1).getName(), d.getComponent(2).getName()));
            assertEquals("TEST.FAC/DEVICE1/LOC2/", ((DOOCSComponent) d.getComponent(1)).getFullDoocsAddress());
            // The copies stack down the full width of d, each as tall as the included pane, so the
            // second one starts at y 30.
            assertEquals(new Rectangle(0, 30, 100, 30), d.getComponent(1).getBounds());

            Files.writeString(dir.resolve("inc.xml"), "<DOOCSLayeredPane name=\"inc\" bounds=\"0,0,60,60\"/>");
            ep.setSelection(new Component[] { inc });
            click(new EditorPanelPopup(ep, 1, false), "Update IncludeComponents");
            // After inc.xml is rewritten as an empty pane, the update leaves the include holding a
            // pane with no children.
            assertEquals(0, ((Container) ((Container) inc).getComponent(0)).getComponentCount());
            frame.undo(true);
            // Undoing the update gives back the bounds set by Restore Original Size.
            assertEquals(new Rectangle(10, 10, 80, 30), inc.getBounds());
            assertTrue(frame.save(ep));
            // what the includes show is not saved
            String saved = Files.readString(dir.resolve("inc-user.xml"));
            assertTrue(saved.contains("<DOOCSDynamicIncludes name=\"d\" bounds=\"200,10,100,100\"><includeFile>inc.xml</includeFile><adr>//*/</adr></DOOCSDynamicIncludes>"));
            assertTrue(!saved.contains("LOC2") && !saved.contains("DOOCSLine"));
        });
    }

    @Test
    void alignAndDistributeGeometry() throws Exception {
        edt(() -> {
            EditorPanel ep = open("align.xml", "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,400,400\">"
                    + "<DOOCSTriangle name=\"a\" bounds=\"10,10,40,40\"/><DOOCSTriangle name=\"b\" bounds=\"100,50,20,30\"/>"
                    + "<DOOCSTriangle name=\"t\" bounds=\"200,100,60,60\"/>"
                    + "<DOOCSLine name=\"v\" bounds=\"300,10,1,61\"><points>0,0,0,60</points></DOOCSLine></DOOCSLayeredPane>");
            Component a = comp(ep, "a"), b = comp(ep, "b"), t = comp(ep, "t");
            ep.setSelection(new Component[] { a, b, t });
            ep.doAlignRight();
            // The right edges are 50, 120 and 260, and each component is moved so that its right
            // edge sits at 260.
            assertEquals(Arrays.asList(220, 240, 200), Arrays.asList(a.getX(), b.getX(), t.getX()));
            // the middle between the outer edges, 10 and 160
            ep.doAlignCenterH();
            // The middle is 85, so each top is 85 minus half its height: 85-20, 85-15 and 85-30.
            assertEquals(Arrays.asList(65, 70, 55), Arrays.asList(a.getY(), b.getY(), t.getY()));
            ep.doAlignCenterV();
            // Horizontally the outer edges are now 200 and 260, with the middle at 230, giving x
            // values of 230-20, 230-10 and 230-30.
            assertEquals(Arrays.asList(210, 220, 200), Arrays.asList(a.getX(), b.getX(), t.getX()));
            a.setLocation(a.getX(), 0);
            b.setLocation(b.getX(), 100);
            t.setLocation(t.getX(), 300);
            // gaps of 115 between a (height 40), b (30) and t (60) from 0 to 360
            ep.doAlignDistributeH();
            // The heights add up to 130 within a span of 360, which leaves 230 for two gaps; so b
            // starts at 40+115.
            assertEquals(Arrays.asList(0, 155, 300), Arrays.asList(a.getY(), b.getY(), t.getY()));
            ep.setSelection(new Component[] { a, b });
            ep.doAlignDistributeV();
            ep.doAlignBottom();
            // Distributing only two components leaves them where they were. Aligning bottoms at
            // b's 155+30 = 185 puts a's top at 145, and neither x changes.
            assertEquals(Arrays.asList(210, 220, 145), Arrays.asList(a.getX(), b.getX(), a.getY()));
            // a line pointing down points right once turned left, and down again once turned right
            DOOCSLine v = (DOOCSLine) comp(ep, "v");
            ep.setSelection(new Component[] { v });
            ep.doRotateLeft();
            assertEquals("0,0,60,0", v.getDoocsPoints().toString());
            ep.doRotateRight();
            assertEquals("0,0,0,60", v.getDoocsPoints().toString());
        });
    }

    /** Every step undone gives the panel before it, every step redone the panel after it. */
    @Test
    void undoAndRedoRestoreTheTree() throws Exception {
        edt(() -> {
            EditorPanel ep = open("undo.xml", PANEL);
            DOOCSLayeredPane p = ep.getPanel();
            Component a = comp(ep, "a"), c = comp(ep, "c");
            // The edits after the second act on whatever selection the edit before them left
            // behind.
            List<Step> edits = Arrays.asList(
                    () -> frame.insert(DOOCSLine.class),
                    () -> {
                        ep.setSelection(new Component[] { a, c });
                        ep.doAlignBottom();
                    },
                    () -> ep.doGroup(false, false),
                    ep::doUngroup,
                    ep::doRotateLeft,
                    ep::doDuplicate,
                    ep::doCut,
                    ep::doPaste,
                    () -> {
                        ep.setSelection(new Component[] { c });
                        ep.doFlipVertical();
                    },
                    ep::doDelete);
            // states.get(i) is the sorted XML after i edits, and index 0 is the panel as it was
            // opened.
            List<List<String>> states = new ArrayList<List<String>>();
            states.add(xml(p));
            for (Step s : edits) {
                s.run();
                states.add(xml(p));
            }
            // Undo walks from the last state back to the first, then redo walks forward again, so
            // each step must be exactly reversible in both directions.
            for (int i = states.size() - 2; i >= 0; i--) {
                frame.undo(true);
                assertEquals(states.get(i), xml(p), "undo to state " + i);
            }
            for (int i = 1; i < states.size(); i++) {
                frame.undo(false);
                assertEquals(states.get(i), xml(p), "redo to state " + i);
            }
        });
    }

    /** Z-order moves of neighbours, undone and redone, give back each order exactly. */
    @Test
    void zOrderMovesUndoExactly() throws Exception {
        edt(() -> {
            EditorPanel ep = open("z.xml", PANEL.replace("</DOOCSLayeredPane>",
                    "<DOOCSTriangle name=\"d\" bounds=\"1,1,5,5\"/><DOOCSTriangle name=\"e\" bounds=\"2,2,5,5\"/>"
                    + "<DOOCSTabbedPane name=\"tp\" bounds=\"0,200,200,90\"><DOOCSTab name=\"t1\" bounds=\"0,0,195,60\"/>"
                    + "<DOOCSTab name=\"t2\" bounds=\"0,0,195,60\"/></DOOCSTabbedPane></DOOCSLayeredPane>"));
            DOOCSLayeredPane p = ep.getPanel();
            List<List<Component>> orders = new ArrayList<List<Component>>();
            // These are lists of the same Component objects, so the later asserts check identity
            // and order, not just names.
            orders.add(Arrays.asList(p.getComponents()));
            // In the order a b c d e tp, the components b, c and e are selected; index 0 is the
            // front.
            ep.setSelection(new Component[] { comp(ep, "b"), comp(ep, "c"), comp(ep, "e") });
            List<Step> moves = Arrays.asList(ep::doMoveForward, ep::doMoveBackward, ep::doMoveToBack, () -> ep.doMoveToFront(true));
            for (Step m : moves) {
                m.run();
                orders.add(Arrays.asList(p.getComponents()));
            }
            // Forward moves each selected component one place toward index 0, past an unselected
            // neighbour: b and c pass a, and e passes d. Backward returns to the start, to back
            // puts the selection at the end in its own order, and to front puts it at the start.
            assertEquals("b c a e d tp", names(orders.get(1)));
            assertEquals("a b c d e tp", names(orders.get(2)));
            assertEquals("a d tp b c e", names(orders.get(3)));
            assertEquals("b c e a d tp", names(orders.get(4)));
            // Four undos and then four redos must reproduce every recorded order.
            for (int i = 3; i >= 0; i--) {
                frame.undo(true);
                assertEquals(orders.get(i), Arrays.asList(p.getComponents()));
            }
            for (int i = 1; i <= 4; i++) {
                frame.undo(false);
                assertEquals(orders.get(i), Arrays.asList(p.getComponents()));
            }

            // a tab page moves among the pages of its tabbed pane
            JTabbedPane tp = (JTabbedPane) comp(ep, "tp");
            ep.setSelection(new Component[] { comp(ep, "t2") });
            ep.doMoveToFront(true);
            // Tab pages are reordered inside the tabbed pane, where index 0 is the first tab.
            assertEquals("t2 t1", names(Arrays.asList(tp.getComponentAt(0), tp.getComponentAt(1))));
            frame.undo(true);
            assertEquals("t1 t2", names(Arrays.asList(tp.getComponentAt(0), tp.getComponentAt(1))));
            frame.undo(false);
            assertEquals("t2", tp.getComponentAt(0).getName());
        });
    }

    /** A group takes its components' place in the z-order, and so do they on ungrouping; undo puts each back in its place. */
    @Test
    void groupKeepsTheOrderAndUndoRestoresIt() throws Exception {
        edt(() -> {
            EditorPanel ep = open("group.xml", PANEL.replace("</DOOCSLayeredPane>", "<DOOCSTriangle name=\"d\" bounds=\"1,1,5,5\"/></DOOCSLayeredPane>"));
            DOOCSLayeredPane p = ep.getPanel();
            ep.setSelection(new Component[] { comp(ep, "d"), comp(ep, "b") });
            ep.doGroup(true, false);
            // The group takes the place of b, the frontmost selected component, at index 1.
            assertEquals("a LogicGroup c", names(Arrays.asList(p.getComponents())));
            assertTrue(!p.getComponent(1).isOpaque(), "what lies behind the group shows through");
            ep.doUngroup();
            // Ungrouping puts the members where the group was, in the group's order of b then d.
            assertEquals("a b d c", names(Arrays.asList(p.getComponents())));
            frame.undo(true);
            assertEquals("a LogicGroup c", names(Arrays.asList(p.getComponents())));
            frame.undo(false);
            assertEquals("a b d c", names(Arrays.asList(p.getComponents())));
            // Two undos remove the ungroup and then the group, which puts d back behind c.
            frame.undo(true);
            frame.undo(true);
            assertEquals("a b c d", names(Arrays.asList(p.getComponents())));
        });
    }

    /**
     * Joins component names with single spaces so that orders can be compared as short strings.
     */
    private static String names(List<Component> comps) {
        StringBuilder sb = new StringBuilder();
        for (Component c : comps) {
            sb.append(sb.length() > 0 ? " " : "").append(c.getName());
        }
        return sb.toString();
    }
}
