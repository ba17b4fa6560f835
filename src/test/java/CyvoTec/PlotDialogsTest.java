/*
 * Drives the dialogs of a spectrum plot in run mode the way a user would. The Axes dialog sets a
 * log Y range and refuses a non-number. The Settings dialog takes a title, a Y limit and a mask
 * through key releases. Save Data writes a file through a chooser. The channel table edits the
 * colour, line style, marks and visibility of a channel. A second test builds an XY plot without a
 * panel and checks how OK in its axis dialog treats the time range and a bad X start. Dialogs are
 * found with shown, which polls the showing windows, and menu entries are chosen through popup.
 */
package CyvoTec;

import static CyvoTec.PlotTestSupport.await;
import static CyvoTec.PlotTestSupport.find;
import static CyvoTec.PlotTestSupport.popup;
import static CyvoTec.PlotTestSupport.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CyvoTec.utils.PlotDataTableModel;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqData;

/** The axis and settings dialogs, the channel table and Save Data of a running plot. */
class PlotDialogsTest {

    /**
     * Fields are matched by component name, not by their label, so these names must match the
     * names the dialogs set.
     */
    private static JTextField field(Container c, String name) {
        return find(c, JTextField.class, f -> name.equals(f.getName()));
    }

    /**
     * Returns null when no button has this exact text.
     */
    private static JButton button(Container c, String text) {
        return find(c, JButton.class, b -> text.equals(b.getText()));
    }

    /** Types a text into a field as the user does: the dialog reacts on the key release. */
    private static void type(JTextField f, String text) {
        f.setText(text);
        f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a'));
    }

    @Test
    void dialogsTableAndSaveData(@TempDir Path dir) throws Exception {
        CyvoTec_2 plot = (CyvoTec_2) PlotTestSupport.named(PlotTestSupport.openInRunMode(dir,
                "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,460,360\"><CyvoTecSpectrum name=\"s\" bounds=\"0,0,440,340\">"
                + "<adr0>TEST.FAC/DEVICE1/LOC1/SPECT</adr0></CyvoTecSpectrum></DOOCSLayeredPane>"), "s");
        DOOCSDataContainer data = PlotTestSupport.container(plot, 0);
        // The test waits for all 64 samples before opening any dialog.
        await(() -> data.getDataLength() == 64);

        popup(plot, "Axes...");
        CyvoTecAxisMenu axes = shown(CyvoTecAxisMenu.class);
        // All edits and the OK click run in one event-thread task, so the asserts below see the
        // dialog's result.
        SwingUtilities.invokeAndWait(() -> {
            field(axes, "yMin").setText("2");
            field(axes, "yMax").setText("300");
            find(field(axes, "yMax").getParent(), JCheckBox.class, b -> b.getText().equals("Log")).setSelected(true);
            button(axes, "OK").doClick();
        });
        assertTrue(plot.cyvoTecAxisY.isLog);          // log axes show whole decades
        // The requested range 2..300 widens to the decades around it: 2 goes down to 10^0 = 1, and
        // 300 goes up to 10^3 = 1000.
        assertEquals(1, plot.cyvoTecAxisY.actMin, 1e-9);
        assertEquals(1000, plot.cyvoTecAxisY.actMax, 1e-9);
        // Entering limits by hand leaves the Y axis without auto scale.
        assertFalse(plot.cyvoTecAxisY.getAutoScale());
        popup(plot, "Axes...");
        CyvoTecAxisMenu again = shown(CyvoTecAxisMenu.class);
        SwingUtilities.invokeAndWait(() -> {
            field(again, "yMax").setText("abc");      // no number: refused
            button(again, "OK").doClick();
        });
        // The refused input keeps the 1000 from the first OK.
        assertEquals(1000, plot.cyvoTecAxisY.actMax, 1e-9);

        popup(plot, "Settings...");
        CyvoTecContextMenu settings = shown(CyvoTecContextMenu.class);
        SwingUtilities.invokeAndWait(() -> {
            type(field(settings, "titleText"), "My plot");
            type(field(settings, "yLimitMax"), "8");
            type(field(settings, "sysMask"), "5");
        });
        assertEquals("My plot", plot.getTitle());
        assertEquals(8, plot.cyvoTecAxisY.limitMax, 0);
        assertEquals(5, plot.sysMask);

        // Save Data asks for a file and writes the spectrum, which reads back as it was
        Path saved = dir.resolve("saved.txt");
        // invokeLater is used so the test thread can go on and find the chooser while the click
        // that opened it is still running.
        SwingUtilities.invokeLater(() -> button(settings, "Save Data").doClick());
        JFileChooser chooser = shown(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(saved.toFile());
            chooser.approveSelection();
        });
        // The file may be written after approveSelection returns, so the test waits for a file
        // that exists and is not empty.
        await(() -> Files.exists(saved) && saved.toFile().length() > 0);
        EqData back = new EqData();
        // The type is set before reading so the file is parsed as a spectrum.
        back.set_type(EqData.DATA_SPECTRUM);
        back.set_from_file(saved.toString());
        assertEquals(64, back.array_length());
        // Sample 20 holds the same 10.5 the plot read from the server, and the saved increment is
        // 0.5.
        assertEquals(10.5, back.get_float(20), 1e-6);
        assertEquals(0.5, back.get_increment(), 0);

        // The table columns used here are 1 for visibility, 2 for line style given as a label
        // text, 3 for colour and 5 for marks. All edits are made on the event thread.
        PlotDataTableModel table = (PlotDataTableModel) settings.table.getModel();
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt(Color.RED, 0, 3);
            table.setValueAt(new JLabel("BarFilled"), 0, 2);
            table.setValueAt(new JLabel("Cross"), 0, 5);
            table.setValueAt(false, 0, 1);
        });
        DOOCSChannel ch = plot.doocsAdrList.channels().get(0);
        assertEquals(Color.RED, ch.lineColor);
        assertEquals(DOOCSChannel.LineStyle.BarFilled, ch.lineStyle);
        assertEquals(DOOCSChannel.Marks.Cross, ch.marks);
        assertFalse(ch.isVisible);
    }

    @Test
    void xyAxisDialogKeepsItsTimeRange() throws Exception {
        CyvoTecXY xy = new CyvoTecXY();
        xy.setDOOCSParameter("xAutoScale", "false");
        // X auto scale is off through the parameter, and the type is a history plot, so the dialog
        // deals with the auto time range.
        xy.plotDataType = CyvoTec_2.PlotType.PLOTHIST;
        // OK without edits keeps the auto time range on
        SwingUtilities.invokeAndWait(() -> button(new CyvoTecAxisMenu(null, false, xy, "XY", 0, 0), "OK").doClick());
        assertTrue(xy.autoScaleXYtimeRange);
        xy.plotDataType = CyvoTec_2.PlotType.PLOTSPECTRUM;
        xy.setSpectRange(1, 5);
        SwingUtilities.invokeAndWait(() -> {
            CyvoTecAxisMenu axes = new CyvoTecAxisMenu(null, false, xy, "XY", 0, 0);
            // no number in the X and time start fields: the dialog closes, the range stays
            find(axes, JTextField.class, f -> {
                if ("xMin".equals(f.getName())) {
                    f.setText("abc");
                }
                return false;
            });
            button(axes, "OK").doClick();
            // The dialog closes even with bad input.
            assertFalse(axes.isDisplayable());
        });
        // The spectrum range start set to 1 above is left as it was.
        assertEquals(1, xy.getSpectRangeFrom(), 0);
    }
}
