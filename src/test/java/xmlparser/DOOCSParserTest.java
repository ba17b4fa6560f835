/*
 * Tests that the XML reader builds a layered pane's components from text, skipping what it cannot
 * read, and that a built panel writes text which reads back the same. Each case goes through
 * parse, which sets the pane's edit mode before reading UTF-8 bytes. The second test reads one
 * text twice: in edit mode, where tab pages are filled at once, and outside it, where a page holds
 * its node until fillTab.
 */
package xmlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSLine;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class DOOCSParserTest {

    /**
     * Edit mode must be set before parsing, because the second test shows it decides whether tab
     * pages are read at once or later.
     */
    private static DOOCSLayeredPane parse(String xml, boolean edit) {
        DOOCSLayeredPane pane = new DOOCSLayeredPane();
        pane.setEditMode(edit);
        DOOCSParser.parseStringBuffer(pane, xml.getBytes(StandardCharsets.UTF_8));
        return pane;
    }

    @Test
    void brokenFilesAndPartsAreSkipped() {
        // A document cut off mid-element yields no components at all, not a partial panel.
        assertEquals(0, parse("<DOOCSLayeredPane name=\"p\" bounds=\"0,0,10,10\"><DOOCSLine", true).getComponentCount());
        // The unknown element is dropped and the line is kept although its arrowSize "big" is
        // unreadable; its strokeSize 2 still applies.
        DOOCSLayeredPane pane = parse("<DOOCSLayeredPane name=\"p\" bounds=\"0,0,300,200\">"
                + "<NoSuchComponent name=\"x\" bounds=\"0,0,5,5\"/>"
                + "<DOOCSLine name=\"l\" bounds=\"10,10,50,20\"><arrowSize>big</arrowSize><strokeSize>2</strokeSize></DOOCSLine>"
                + "</DOOCSLayeredPane>", true);
        assertEquals(1, pane.getComponentCount());
        DOOCSLine line = (DOOCSLine) pane.getComponent(0);
        assertEquals("l", line.getName());
        assertEquals(2, line.getDoocsStrokeSize());
        assertEquals(line.getBounds(), line.getInitialBounds());
    }

    @Test
    void addressesAreInheritedAndSavedPanelsLoadBack() {
        String xml = "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,300,200\"><adr>FAC/DEV/LOC/</adr>"
                + "<DOOCSLayeredPane name=\"g\" bounds=\"5,5,100,100\"><adr>//LOC2/</adr>"
                + "<DOOCSLine name=\"l\" bounds=\"1,1,20,20\"/></DOOCSLayeredPane>"
                + "<DOOCSTabbedPane name=\"t\" bounds=\"0,110,200,80\">"
                + "<DOOCSTab name=\"a\" bounds=\"0,0,195,50\"><title>$LOC</title><DOOCSLine name=\"m\" bounds=\"2,2,9,9\"/></DOOCSTab>"
                + "<DOOCSTab name=\"b\" bounds=\"0,0,195,50\"><adr>//LOC3/</adr><title>${LOC}</title></DOOCSTab>"
                + "</DOOCSTabbedPane>"
                + "<DOOCSLine name=\"s\" bounds=\"50,50,200,100\"><points>10,10,150,80</points><strokeSize>3</strokeSize></DOOCSLine>"
                + "<DOOCSLine name=\"r\" bounds=\"60,60,100,50\"><strokeSize>2</strokeSize><points>5,40,90,5</points><showArrow1>true</showArrow1></DOOCSLine>"
                + "</DOOCSLayeredPane>";
        DOOCSLayeredPane pane = parse(xml, true);
        DOOCSLayeredPane group = (DOOCSLayeredPane) pane.getComponent(0);
        // Worked example: FAC/DEV/LOC/ merged with //LOC2/ keeps the empty facility and device
        // from the parent and takes LOC2.
        assertEquals("FAC/DEV/LOC2/", group.getFullDoocsAddress());
        DOOCSTabbedPane tabs = (DOOCSTabbedPane) pane.getComponent(1);
        assertTrue(!group.isOpaque() && tabs.getComponentAt(0).isOpaque(), "a group lets what lies behind it show, a page paints its background");
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, ((DOOCSTab) tabs.getComponentAt(1)).getIndex());

        String saved = pane.getDOOCSXmlStructure().toString();
        // Line r lists strokeSize before points, yet both saved lines put points right after
        // bounds.
        assertTrue(saved.contains("bounds=\"50,50,200,100\"><points>10,10,150,80</points>"), saved);
        assertTrue(saved.contains("bounds=\"60,60,100,50\"><points>5,40,90,5</points>"), saved);
        DOOCSLayeredPane again = parse(saved, true);
        assertEquals(saved, again.getDOOCSXmlStructure().toString());

        // outside edit mode a page is read when it is shown, and its title takes its address
        DOOCSLayeredPane run = parse(xml, false);
        DOOCSTabbedPane runTabs = (DOOCSTabbedPane) run.getComponent(1);
        DOOCSTab first = (DOOCSTab) runTabs.getComponentAt(0);
        assertEquals(0, first.getComponentCount());
        assertTrue(first.getDoocsNode() != null);
        // Page b's ${LOC} resolves to LOC3 from its own //LOC3/, not the outer LOC.
        assertEquals("LOC3", runTabs.getTitleAt(1));
        first.fillTab();
        // Waiting on an empty task lets work fillTab queued on the Swing event thread finish
        // before the counts are checked.
        try {
            javax.swing.SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        assertEquals(1, first.getComponentCount());
        // Once filled, the page no longer keeps its node.
        assertNull(first.getDoocsNode());
    }
}
