/*
 * Drives jddd_HTML5 as a gateway would. A panel file is loaded with a base address; then click,
 * mouseMove and the text and chooser calls take pixel positions and a target of panel, popup or
 * anker, and return a reply string, or null, as for clicks on nothing. Replies are matched by
 * their leading command and fields, and device values are read and written through EqCall. Every
 * test is limited to 60 seconds, and waitFor polls for values that arrive asynchronously.
 */
package runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CyvoTec.CyvoTecSelection;
import CyvoTec.CyvoTec_2;

import JalveZo.DOOCSComboBox;
import JalveZo.DOOCSComponent;
import JalveZo.DOOCSPropertiesTable;
import JalveZo.DOOCSTable;
import JalveZo.DOOCSTextField;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

@Timeout(60)
class jddd_HTML5Test {
    /**
     * Every panel gets this as its address, so relative addresses such as ///FLOAT1 resolve to
     * properties under it.
     */
    private static final String BASE = "TEST.FAC/DEVICE1/LOC1/";

    @TempDir
    static Path dir;

    /** a panel of the components, loaded as the gateway loads it, with its first image made */
    private static jddd_HTML5 open(String components) throws Exception {
        Path file = Files.createTempFile(dir, "panel", ".xml");
        Files.writeString(file, "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,400,300\">" + components + "</DOOCSLayeredPane>");
        // The first image is made right away, and its width of 400 matches the pane's bounds.
        jddd_HTML5 web = new jddd_HTML5(new String[] { "-file", file.toString(), "-address", BASE });
        assertEquals(400, web.createImage().getWidth());
        return web;
    }

    private static Component find(jddd_HTML5 web, String name) {
        // Only the panel's direct children are searched, and a missing name fails the test.
        for (Component c : web.panel.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        throw new AssertionError(name);
    }

    private static String read(String property) {
        EqData out = new EqData();
        // A direct read whose result is turned into a string, so a number comes back as text, such
        // as 2.
        new EqCall().get(new EqAdr(BASE + property), new EqData(), out);
        return out.get_string();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls for up to 5 seconds. Each round flushes pending event-thread work with an empty
        // invokeAndWait before sleeping for 50 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(50);
        }
    }

    /** where a row of a popup's list lies in the popup */
    private static Point row(JPopupMenu popup, int index) {
        JList<?> list = ((ComboPopup) popup).getList();
        Rectangle cell = list.getCellBounds(index, index);
        // A point 2 pixels inside the row's top-left corner, converted to the popup's coordinates.
        return SwingUtilities.convertPoint(list, cell.x + 2, cell.y + 2, popup);
    }

    @Test
    void gatewayJob() throws Exception {
        jddd_HTML5 web = open("<DOOCSValue name=\"v\" bounds=\"10,10,100,20\"><adr>///FLOAT1</adr></DOOCSValue>"
                + "<DOOCSButton name=\"n\" bounds=\"10,40,100,20\"><function>New Window</function><xmlFile>detail_${LOC}.xml</xmlFile><newAdr>//LOC2/</newAdr></DOOCSButton>"
                + "<DOOCSButton name=\"d\" bounds=\"120,40,100,20\"><adr>///INT1</adr><function>Data to Device</function><data>0</data></DOOCSButton>"
                + "<DOOCSTextField name=\"t\" bounds=\"10,70,100,20\"><adr>///NAME</adr></DOOCSTextField>"
                + "<DOOCSCheckBox name=\"c\" bounds=\"120,70,100,20\"><adr>///BOOL1</adr></DOOCSCheckBox>"
                + "<DOOCSPropertiesTable name=\"pt\" bounds=\"10,100,300,150\"/>"
                + "<DOOCSPropertiesTable name=\"few\" bounds=\"320,100,75,150\"><adr>//LOC2/</adr></DOOCSPropertiesTable>");
        waitFor(() -> ((javax.swing.JLabel) find(web, "v")).getText().contains("3.25"));
        // The New Window reply carries the file name, with ${LOC} filled in from the base address,
        // and the new address, with //LOC2/ merged into the base.
        assertEquals("Button New Window;detail_LOC1.xml;TEST.FAC/DEVICE1/LOC2/", web.click(20, 45, "panel"));

        waitFor(() -> ((JTextField) find(web, "t")).getText().length() > 0);
        // A click on a text field returns its text and then its bounds 10,70,100,20.
        assertEquals("TextField;Hello from the stand-in;10;70;100;20", web.click(20, 75, "panel"));
        web.textfieldChanged("typed");
        assertEquals("typed", read("NAME"));
        // a value read while the gateway's text waits to be sent doesn't replace it
        DOOCSTextField text = (DOOCSTextField) find(web, "t");
        text.setText("sent");
        EqData value = new EqData();
        value.set_from_string("typed");
        // The value arrives while sent is pending. Once the callback's event work is flushed, the
        // action still writes sent.
        text.dataCallback(value, null);
        SwingUtilities.invokeAndWait(() -> { });
        text.actionPerformed(null);
        assertEquals("sent", read("NAME"));

        JCheckBox box = (JCheckBox) find(web, "c");
        waitFor(box::isSelected);
        // Clicking the ticked box gives no reply but writes 0.
        assertNull(web.click(130, 75, "panel"));
        assertEquals("0", read("BOOL1"));

        // a click on a properties-table value opens the field of the row drawn there
        JTable table = ((DOOCSPropertiesTable) find(web, "pt")).propertiesTable;
        waitFor(() -> table.getRowCount() > 2 && !table.getValueAt(1, 1).toString().isEmpty());
        Rectangle cell = SwingUtilities.convertRectangle(table, table.getCellRect(1, 1, true), web.panel);
        // Row 1's value cell is converted to panel coordinates. The reply carries that row's
        // value, and the opened field's address is the base plus the row's property name.
        assertTrue(web.click(cell.x + 5, cell.y + 5, "panel").startsWith("TextField;" + table.getValueAt(1, 1) + ";"));
        Object field = ((DOOCSPropertiesTable) find(web, "pt")).myCellEditor.getComponent();
        assertEquals(BASE + table.getValueAt(1, 0), ((DOOCSComponent) field).getFullDoocsAddress());
        // a click below a table's last row opens nothing
        JTable few = ((DOOCSPropertiesTable) find(web, "few")).propertiesTable;
        waitFor(() -> few.getRowCount() > 0);
        // The few table covers x 320 to 395 and y 100 to 250, so 330,245 is inside its bounds.
        assertNull(web.click(330, 245, "panel"));

        // Over the Data to Device button at 120,40 the cursor becomes lightning. A move that
        // doesn't change the cursor returns null, and an empty spot gives back the default cursor.
        assertEquals("cursor lightning", web.mouseMove(130, 45, "anker"));
        assertNull(web.mouseMove(140, 46, "anker"));
        assertEquals("cursor default", web.mouseMove(300, 250, "anker"));
        assertNull(web.click(300, 250, "panel"));
    }

    @Test
    void popupClicksReachTheComponents() throws Exception {
        jddd_HTML5 web = open("<DOOCSComboBox name=\"e\" bounds=\"10,10,100,20\"><adr>///ERROR</adr><items>OK;Warning;Error</items></DOOCSComboBox>"
                + "<DOOCSLocationChooser name=\"l\" bounds=\"10,40,100,20\"/>"
                + "<DOOCSTextField name=\"t\" bounds=\"10,70,100,20\"><adr>///FLOAT1</adr></DOOCSTextField>"
                + "<DOOCSTable name=\"a\" bounds=\"10,100,200,100\"><adr>///COUNTS</adr><fillWithColorMap>true</fillWithColorMap></DOOCSTable>"
                + "<CyvoTecSpectrum name=\"s\" bounds=\"220,10,170,200\"><adr0>///FLOAT1</adr0></CyvoTecSpectrum>");
        DOOCSComboBox combo = (DOOCSComboBox) find(web, "e");
        // After the command comes one encoded field, then the position 10,30, just below the box,
        // which sits at y 10 and is 20 high.
        assertTrue(web.click(20, 15, "panel").matches("ComboBox open menu;[A-Za-z0-9+/=]+;10;30"));
        Point p = row(combo.getPopupMenu(), 2);
        assertTrue(web.mouseMove(p.x, p.y, "popup").startsWith("ComboBox update menu;"));
        // Moving within the same row changes nothing and returns null; the click chooses row 2,
        // Error, which is written as 2.
        assertNull(web.mouseMove(p.x, p.y + 1, "popup"));
        assertNull(web.click(p.x, p.y, "popup"));
        assertEquals("2", read("ERROR"));

        // The chooser's popup position 10,60 lies just below its bounds 10,40,100,20, which follow
        // it in the reply.
        assertTrue(web.click(20, 45, "panel").endsWith(";10;60;10;40;100;20"));
        // Typing loc makes the chooser show LOC1.
        assertTrue(web.chooserTextfieldKeypressed("loc").endsWith(";10;40;100;20;LOC1;3;4"));
        JComponent chooser = (JComponent) ((JComponent) find(web, "l")).getComponent(0);
        // Up at the first location and Down at the last stay on the end entry
        assertTrue(web.chooserTextfieldKeyupdown(1).endsWith(";LOC1;0;4"));
        // A step of -count goes past the end of the list, so the reply shows the last location
        // over its full length.
        int count = ((javax.swing.JComboBox<?>) chooser).getItemCount();
        String lastLocation = (String) ((javax.swing.JComboBox<?>) chooser).getItemAt(count - 1);
        assertTrue(web.chooserTextfieldKeyupdown(-count).endsWith(";" + lastLocation + ";0;" + lastLocation.length()));
        p = row((JPopupMenu) ((javax.swing.JComboBox<?>) chooser).getUI().getAccessibleChild(chooser, 0), 1);
        web.mouseMove(p.x, p.y, "popup");
        web.click(p.x, p.y, "popup");
        // Choosing row 1, LOC2, in the chooser's popup moves the text field's address to that
        // location.
        assertEquals("TEST.FAC/DEVICE1/LOC2/FLOAT1", ((DOOCSComponent) find(web, "t")).getFullDoocsAddress());
        CyvoTec_2 plot = (CyvoTec_2) find(web, "s");
        // The plot follows the new location too, but asynchronously, so it is polled.
        waitFor(() -> plot.doocsAdrList.list.get(0).channels.get(0).doocsAdr.equals("TEST.FAC/DEVICE1/LOC2/FLOAT1"));

        // a plot's sub menu: its image, and a click in it runs the item
        assertTrue(web.click(300, 100, "panel").startsWith("Plot open popup;"));
        JMenu math = (JMenu) java.util.Arrays.stream(plot.getVisiblePopup().getComponents())
                .filter(c -> c instanceof JMenu && ((JMenu) c).getText().equals("Math")).findFirst().get();
        assertTrue(web.click(math.getX() + 5, math.getY() + 5, "popup").startsWith("Plot open sub popup;"));
        assertTrue(plot.getVisiblePopup() == math.getPopupMenu());
        // Item 3 of the Math menu is the one whose click sets MEAN.
        Component mean = math.getPopupMenu().getComponent(3);
        assertNull(web.click(mean.getX() + 5, mean.getY() + 5, "popup"));
        assertEquals(CyvoTecSelection.MathType.MEAN, plot.cyvoTecSelection.getMathFct());

        // a menu: hovering an item arms it, also the last one while none is armed
        assertTrue(web.click(120, 140, "panel").startsWith("Plot open popup;"));
        JPopupMenu menu = ((DOOCSTable) find(web, "a")).getVisiblePopup();
        Component last = menu.getComponent(menu.getComponentCount() - 1);
        // The first hover arms the last item and replies with a menu update. One more pixel within
        // that item changes nothing, and hovering at 5,5 arms the first item instead.
        assertTrue(web.mouseMove(last.getX() + 5, last.getY() + 3, "popup").startsWith("ComboBox update menu;"));
        assertNull(web.mouseMove(last.getX() + 6, last.getY() + 3, "popup"));
        assertTrue(web.mouseMove(5, 5, "popup").startsWith("ComboBox update menu;"));
        assertTrue(((JMenuItem) menu.getComponent(0)).isArmed() && !((JMenuItem) last).isArmed());
    }

    @Test
    void clicksReachTheCaseShownInNestedSwitches() throws Exception {
        // Each button names its xmlFile after itself, so the reply shows which case's button lies
        // under a point.
        String button = "<DOOCSButton name=\"%1$s\" bounds=\"10,10,80,20\"><xmlFile>%1$s.xml</xmlFile></DOOCSButton>";
        String cases = "bounds=\"0,0,200,100\"";
        jddd_HTML5 web = open("<DOOCSSwitch name=\"s\" bounds=\"0,0,200,100\"><adr>///INT1</adr>"
                + "<DOOCSSwitchCase name=\"is41\" " + cases + "><value>41</value>" + String.format(button, "a") + "</DOOCSSwitchCase>"
                + "<DOOCSIfCase name=\"over40\" " + cases + "><condition>$adr &gt; 40</condition>"
                + "<DOOCSSwitch name=\"inner\" " + cases + "><adr>///SHORT1</adr>"
                + "<DOOCSSwitchCase name=\"is-7\" " + cases + "><value>-7.0</value>" + String.format(button, "b") + "</DOOCSSwitchCase>"
                + "<DOOCSSwitchCase name=\"other\" " + cases + "><value>default</value>" + String.format(button, "c") + "</DOOCSSwitchCase>"
                + "</DOOCSSwitch></DOOCSIfCase></DOOCSSwitch>");
        // b.xml means the outer switch shows over40 and the inner one shows is-7; waiting allows
        // for the values to arrive.
        waitFor(() -> String.valueOf(web.click(20, 15, "panel")).startsWith("Button New Window;b.xml;"));
        // No case has a button at 150,80, since every button sits at 10,10,80,20.
        assertNull(web.click(150, 80, "panel"));

        EqData zero = new EqData();
        zero.set(0);
        // With SHORT1 at 0 the is-7 case no longer matches, so the default case, whose button
        // opens c.xml, is shown.
        new EqCall().set(new EqAdr(BASE + "SHORT1"), zero, new EqData());
        waitFor(() -> String.valueOf(web.click(20, 15, "panel")).startsWith("Button New Window;c.xml;"));
    }
}
