/*
 * Opens a panel holding one value field in run mode and clicks that field. It then checks that a
 * history window is registered in the frame cache under "Hist:" plus the address. The window's
 * history container must hold the point read from the data file, and its first channel must carry
 * the clicked address. Next it opens a second plot window for the same address with showSpectum
 * and disposes the history frame. Finally it waits until the cache no longer returns the history
 * window.
 */
package CyvoTec;

import static CyvoTec.PlotTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;
import JalveZo.DOOCSValue;

import editor.DoocsFrameCache;

import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A click on a live value opens the history window with the property's history. */
class HistoryWindowTest {

    @Test
    void clickOnValueOpensHistory(@TempDir Path dir) throws Exception {
        String adr = "TEST.FAC/DEVICE1/LOC1/FLOAT1";
        DOOCSLayeredPane pane = PlotTestSupport.openInRunMode(dir, "<DOOCSLayeredPane name=\"v\" bounds=\"0,0,200,50\">"
                + "<DOOCSValue name=\"val\" bounds=\"0,0,120,22\"><adr>" + adr + "</adr></DOOCSValue></DOOCSLayeredPane>");
        DOOCSValue value = (DOOCSValue) PlotTestSupport.named(pane, "val");
        // The click is dispatched on the event thread as a single button-1 click at (5,5), which
        // lies inside the field's 120x22 bounds.
        SwingUtilities.invokeAndWait(() -> value.dispatchEvent(new MouseEvent(value, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        // The window opens asynchronously, so the test waits for the cache entry before it reads
        // the first component as the history plot.
        await(() -> DoocsFrameCache.getInstance().getDOOCSLayeredPane("Hist:" + adr) != null);
        CyvoTecHist plot = (CyvoTecHist) DoocsFrameCache.getInstance().getDOOCSLayeredPane("Hist:" + adr).getComponent(0);
        DOOCSDataContainerHist hist = (DOOCSDataContainerHist) PlotTestSupport.container(plot, 0);
        // the first point of the history is the value of the data file, read from FLOAT1.HIST
        await(() -> hist.dataBlock.size() > 1 && hist.getDataLength() > 0);
        assertEquals(3.25, hist.dataBlock.get(1).data.get_float(0), 1e-6);
        assertEquals(3.25, hist.getYData(0), 1e-6);
        assertEquals(adr, plot.doocsAdrList.channels().get(0).doocsAdr);
        // closed after another plot window opened, the history window is forgotten
        CyvoTecWindow.showSpectum(adr, value);
        // Waiting for the "TD:" entry makes sure the second window is really open before the
        // history frame is disposed.
        await(() -> DoocsFrameCache.getInstance().getDOOCSLayeredPane("TD:" + adr) != null);
        SwingUtilities.invokeAndWait(() -> DOOCSParameter.getParentFrame(plot).dispose());
        await(() -> DoocsFrameCache.getInstance().getDOOCSLayeredPane("Hist:" + adr) == null);
    }
}
