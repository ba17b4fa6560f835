/*
 * Checks the editor's property sheet and its value dialogs. It covers editing a component's
 * parameter through the sheet and undoing it, building a DOOCS address from ticked parts, finding
 * a property in the tree by its name, and the input checks of the bounds, points and grid-size
 * editors. user.home is moved to a temporary directory, so settings under user.home are looked for
 * there.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import JalveZo.DOOCSComponent;

import editor.dialogs.BoundsEditor;
import editor.dialogs.DoocsAddrEditor;
import editor.dialogs.GridSizeEditor;
import editor.dialogs.PointsEditor;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqAdr;

class PropertySheetTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void home() {
        System.setProperty("user.home", dir.toString());
    }

    private static String selected(JTree tree) {
        // Returns null when nothing is selected, and otherwise the text of the selected node.
        return tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent().toString();
    }

    /** A row of the sheet changes the selected value's parameter; undo takes it back. */
    @Test
    void sheetEditsTheSelectedComponent() throws Exception {
        File f = dir.resolve("sheet.xml").toFile();
        Files.writeString(f.toPath(), "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,300,200\"><adr>TEST.FAC/DEVICE1/LOC1/</adr>"
                + "<DOOCSValue name=\"v\" bounds=\"10,10,100,20\"><adr>///FLOAT1</adr></DOOCSValue></DOOCSLayeredPane>");
        SwingUtilities.invokeAndWait(() -> {
            jddd frame = new jddd();
            frame.openFile(f.getPath(), null);
            EditorPanel ep = frame.getEditorPanel();
            ep.setSelection(new Component[] { EditorPanel.findComponent(ep.getPanel(), "v") });
            DOOCSComponent v = frame.propertySheet.shown();
            // At the sheet's starting level there is no bounds row. Choosing SCALE in the level
            // box, the sheet's first component, adds that row as a button showing the bounds.
            assertNull(EditorPanel.findComponent(frame.propertySheet, "bounds"));
            ((JComboBox<?>) frame.propertySheet.getComponent(0)).setSelectedItem(jddd.Levels.SCALE);
            assertEquals("10,10,100,20", ((javax.swing.JButton) EditorPanel.findComponent(frame.propertySheet, "bounds")).getText());

            ((JComboBox<?>) EditorPanel.findComponent(frame.propertySheet, "representation")).setSelectedItem("Hex");
            assertEquals("Hex", v.getDOOCSParameter("representation"));
            // This second change gives the undo history two steps, so two undos are needed to
            // bring representation back to its earlier value.
            frame.propertySheet.set(v, "bgColor", "255,0,0");
            frame.undo(true);
            frame.undo(true);
            assertEquals("String", v.getDOOCSParameter("representation"));
            // The sheet's own combo box follows the undo as well.
            assertEquals("String", ((JComboBox<?>) EditorPanel.findComponent(frame.propertySheet, "representation")).getSelectedItem());
        });
    }

    /** The address chooser gives the parts of the chosen address whose boxes are ticked. */
    @Test
    void addressDialogGivesTheTickedParts() throws Exception {
        DoocsAddrEditor[] editor = new DoocsAddrEditor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = DoocsAddrEditor.getInstance());
        SwingUtilities.invokeAndWait(() -> {
            DoocsAddrEditor d = editor[0];
            d.setAddr("TEST.FAC/DEVICE1/LOC1/FLOAT1");
            // The four flags tick facility, device, location and property in that order; the
            // unticked device is left empty between its slashes.
            d.setCheckBoxSelection(true, false, true, true);
            assertEquals("TEST.FAC//LOC1/FLOAT1", d.getAddr());
            d.setCheckBoxSelection(false, false, false, true);
            assertEquals("///FLOAT1", d.getAddr());
            d.setAddr("TEST.FAC/DEVICE2/LOC1/");
            d.setCheckBoxSelection(true, true, true, true);
            // For an address with no property, a ticked property part gives *.
            assertEquals("TEST.FAC/DEVICE2/LOC1/*", d.getAddr());
        });
        // a property is found by its name, though its node also holds the description
        DoocsTreeView tree = new DoocsTreeView();
        SwingUtilities.invokeAndWait(() -> tree.fillProperty(new EqAdr("TEST.FAC/DEVICE1/LOC1/FLOAT1")));
        // The check runs in a second invokeAndWait, after the event that ran fillProperty has
        // finished.
        SwingUtilities.invokeAndWait(() -> assertEquals("FLOAT1 Beam current", selected(tree)));
    }

    @Test
    void boundsPointsAndGridAreValidated() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            BoundsEditor bounds = BoundsEditor.getInstance();
            bounds.setText("10,20,300,40");
            // Valid text comes back as typed, while malformed or negative values make getText
            // return null.
            assertEquals("10,20,300,40", bounds.getText());
            bounds.setText("10,20,abc,40");
            assertNull(bounds.getText());
            bounds.setText("-5,0,1,1");
            assertNull(bounds.getText());
            PointsEditor points = PointsEditor.getInstance();
            points.setText("0,0,9999,9999");
            // Coordinates up to 9999 pass, and 10000 is rejected.
            assertEquals("0,0,9999,9999", points.getText());
            points.setText("0,0,10000,1");
            assertNull(points.getText());
            GridSizeEditor grid = GridSizeEditor.getInstance();
            grid.setText("10,2.5");
            // Grid sizes accept decimals but not letters.
            assertEquals("10,2.5", grid.getText());
            grid.setText("x,5");
            assertNull(grid.getText());
        });
    }
}
