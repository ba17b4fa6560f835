/*
 * Opens one panel with four plot types that take missing address parts from the panel's adr, and
 * checks each against the data. The spectrum plot holds a server channel, a file channel and an
 * unknown property. The others are a DFT, a location plot, and an XY plot whose X comes from a
 * reference channel. The spectrum file is rewritten to check reloading, and run mode is toggled to
 * check that the file is read again by a new container and by one update thread. The second test
 * covers a daq: channel that waits for a time range, choosing by event number, the DAQ History
 * window, and the reference DFT and histogram opened from a spectrum's popup.
 */
package CyvoTec;

import static CyvoTec.PlotTestSupport.await;
import static CyvoTec.PlotTestSupport.container;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JalveZo.DOOCSLayeredPane;

import editor.DoocsFrameCache;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plots of a panel show the stand-in's data and a file spectrum, which reloads. */
class PlotPanelTest {

    @Test
    void plotsShowStandInAndFileData(@TempDir Path dir) throws Exception {
        Path spect = dir.resolve("spect.txt");
        // The file has start 0, increment 0.5 and three points with y values 1, 3 and 2.
        Files.writeString(spect, "# start: 0 increment: 0.5\n0 1\n0.5 3\n1 2\n");
        // Addresses such as ///SPECT are completed from the panel's adr, while ALL addresses are
        // written out in full.
        DOOCSLayeredPane pane = PlotTestSupport.openInRunMode(dir, "<DOOCSLayeredPane name=\"plots\" bounds=\"0,0,900,700\">"
                + "<adr>TEST.FAC/DEVICE1/LOC1/</adr>"
                + "<CyvoTecSpectrum name=\"spect\" bounds=\"0,0,440,340\"><adr0>///SPECT</adr0><adr1>file:" + spect
                + "</adr1><adr2>///NOPE</adr2></CyvoTecSpectrum>"
                + "<CyvoTecDFT name=\"dft\" bounds=\"450,0,440,340\"><adr0>///WAVE</adr0></CyvoTecDFT>"
                + "<CyvoTecLocation name=\"loc\" bounds=\"0,350,440,340\"><adr0>TEST.FAC/DEVICE1/ALL/FLOAT1</adr0>"
                + "<refAdr>TEST.FAC/DEVICE1/ALL/LOCATIONS</refAdr></CyvoTecLocation>"
                + "<CyvoTecXY name=\"xy\" bounds=\"450,350,440,340\"><refAdr>///WAVE</refAdr><adr0>///SPECT</adr0></CyvoTecXY>"
                + "</DOOCSLayeredPane>");
        CyvoTec_2 plot = (CyvoTec_2) PlotTestSupport.named(pane, "spect");
        DOOCSDataContainer spectrum = container(plot, 0);
        await(() -> spectrum.getDataLength() == 64);
        // At sample 20 the server spectrum has y 10.5 and x 10.
        assertEquals(10.5, spectrum.getYData(20), 1e-6);
        assertEquals(10, spectrum.getXData(20), 1e-6);

        DOOCSDataContainer file = container(plot, 1);
        await(() -> file.getDataLength() == 3);
        assertEquals(3, file.getYData(1), 1e-6);
        Files.writeString(spect, "# start: 0 increment: 0.5\n0 1\n0.5 7\n1 2\n");
        // Moving the modification time 10 s ahead makes the rewrite clearly later than the first
        // write, so the reload is expected to pick up the middle y of 7.
        spect.toFile().setLastModified(System.currentTimeMillis() + 10000);
        await(() -> file.getYData(1) == 7);

        DOOCSChannel unknown = plot.doocsAdrList.channels().get(2);
        // The unknown property is reported both in the channel's legend and in the plot's tooltip.
        await(() -> unknown.getLegendString().contains("unknown property NOPE"));
        await(() -> String.valueOf(plot.getToolTipText()).contains("unknown property NOPE"));   // the panel's error display

        // one period of a sine: the DFT's magnitude is 1/2 in bin 1
        DOOCSDataContainer dft = container((CyvoTec_2) PlotTestSupport.named(pane, "dft"), 0);
        DOOCSDataContainerDFT transform = (DOOCSDataContainerDFT) dft;
        // The test waits until the transform has 32 bins, its magnitude array exists, and bin 1 is
        // within 1e-3 of 0.5.
        await(() -> dft.getDataLength() == 32 && transform.magnitude != null && Math.abs(dft.getYData(1) - 0.5) < 1e-3);

        DOOCSDataContainer loc = container((CyvoTec_2) PlotTestSupport.named(pane, "loc"), 0);
        // The location plot has one point per location. Its x values are names, so point 1 is
        // labelled LOC2 with y -1.5.
        await(() -> loc.getDataLength() == 2);
        assertEquals(-1.5, loc.getYData(1), 1e-6);
        assertEquals("LOC2", loc.getXString(1));

        // Y: SPECT, X: the reference WAVE at the same x
        DOOCSDataContainer xy = container((CyvoTec_2) PlotTestSupport.named(pane, "xy"), 0);
        // X comes from the reference channel and may arrive after Y, so the test also waits until
        // x(3) is no longer 0.
        await(() -> xy.getDataLength() == 64 && xy.getXData(3) != 0);
        assertEquals(0.5556, xy.getXData(3), 1e-4);
        // Auto scale of the spectrum plot's Y axis must reach at least the 10.5 seen at sample 20.
        assertTrue(plot.cyvoTecAxisY.actMax >= 10.5);

        // edit mode, then run mode again: the file is read as on the first start
        SwingUtilities.invokeAndWait(() -> {
            pane.setRunMode(false);
            pane.setRunMode(true);
        });
        DOOCSChannel again = plot.doocsAdrList.channels().get(1);
        // After the restart the channel must have a new container, not the old one, with 3 points
        // and no error.
        await(() -> again.dataContainer != file && again.dataContainer.getDataLength() == 3 && again.dataContainer.errorMsg.isEmpty());
        Thread.sleep(1500);                                  // by one update thread
        // A second thread with this name would mean the first run's updater still runs next to the
        // new one.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CyvoTec spect")).count());
    }

    /** daq: channels by time and event number, and the reference plots of a spectrum plot. */
    @Test
    void daqChannelAndReferencePlots(@TempDir Path dir) throws Exception {
        DOOCSLayeredPane pane = PlotTestSupport.openInRunMode(dir, "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,900,350\">"
                + "<CyvoTecSpectrum name=\"daq\" bounds=\"0,0,440,340\"><adr0>daq:TEST.FAC/DEVICE1/LOC1/SPECT</adr0><overwriteMode>true</overwriteMode></CyvoTecSpectrum>"
                + "<CyvoTecSpectrum name=\"s\" bounds=\"450,0,440,340\"><adr0>TEST.FAC/DEVICE1/LOC1/SPECT</adr0></CyvoTecSpectrum>"
                + "</DOOCSLayeredPane>");
        CyvoTec_2 daqPlot = (CyvoTec_2) PlotTestSupport.named(pane, "daq");
        DOOCSDataContainer daq = container(daqPlot, 0);
        // A daq: channel reads nothing until a time range is set, and reports this as its error.
        await(() -> daq.errorMsg.equals("No time range selected"));
        long now = System.currentTimeMillis() / 1000;
        daqPlot.cyvoTecSelection.setGlobalTimeRange(now - 60, now);      // as a history plot sets it
        // the middle event, read once the range is known (the read ends with no channel error)
        await(() -> daq.getDataLength() == 64 && "".equals(daq.channel.chanErrorMsg));
        assertEquals(10.5, daq.getYData(20), 1e-6);
        // The plot is painted into an image of its own size so that pixels in its data area can be
        // counted.
        BufferedImage img = new BufferedImage(daqPlot.getWidth(), daqPlot.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> daqPlot.paint(img.getGraphics()));
        int curve = 0;                                                    // in the lower half, below the legend
        for (int y = (daqPlot.dataAreaY0 + daqPlot.dataAreaY1) / 2; y < daqPlot.dataAreaY1; y++) {
            for (int x = daqPlot.dataAreaX0; x < daqPlot.dataAreaX1; x++) {
                curve += img.getRGB(x, y) == daq.channel.lineColor.getRGB() ? 1 : 0;
            }
        }
        // More than 50 pixels in the line colour means the curve was drawn.
        assertTrue(curve > 50, "curve pixels: " + curve);
        int event = daqPlot.cyvoTecSelection.getEventFirst() + 2;
        daqPlot.cyvoTecSelection.setEventActual(event);                    // by event number
        await(() -> CyvoTecSelection.getGlobalActualEvent() == event);
        // The expected time now - 58 is the range start now - 60 plus the 2 events stepped past
        // the first.
        assertEquals(now - 58, (long) daqPlot.cyvoTecSelection.getGlobalTimeActual());

        // the DAQ History window, opened with an event chosen, then a new range from its popup
        String adr = "daq:TEST.FAC/DEVICE1/LOC1/FLOAT1";
        // The history window is registered in the frame cache under "DAQ Hist:" plus the address,
        // and starts with one event.
        CyvoTecWindow.showDaqHist(adr, daqPlot);
        await(() -> DoocsFrameCache.getInstance().getDOOCSLayeredPane("DAQ Hist:" + adr) != null);
        CyvoTec_2 hist = (CyvoTec_2) DoocsFrameCache.getInstance().getDOOCSLayeredPane("DAQ Hist:" + adr).getComponent(0);
        DOOCSDataContainer events = container(hist, 0);
        await(() -> events.getDataLength() == 1);
        // The selection spans now - 200 to now - 100 in time, with ±1e9 on the other bound, so no
        // value falls outside it.
        SwingUtilities.invokeAndWait(() -> hist.cyvoTecSelection.setRange(now - 200, -1e9, now - 100, 1e9));
        hist.cyvoTecSelection.setVisible(true);
        PlotTestSupport.popup(hist, "Set DAQ Time Range");
        // After the new range is applied, the single event lies at now - 150, the middle of the
        // selected time span.
        await(() -> events.getDataLength() == 1 && (long) events.getXData(0) == now - 150);

        CyvoTec_2 plot = (CyvoTec_2) PlotTestSupport.named(pane, "s");
        await(() -> container(plot, 0).getDataLength() == 64);
        PlotTestSupport.popup(plot, "Reference DFT");
        DOOCSDataContainer dft = container(PlotTestSupport.shown(CyvoTecRefDFT.class), 0);
        await(() -> dft.hasValidData());
        // The reference DFT starts at x 0.
        assertEquals(0, dft.getXData(0), 0);
        PlotTestSupport.popup(plot, "Reference Histogram");
        DOOCSDataContainer histogram = container(PlotTestSupport.shown(CyvoTecRefHistgram.class), 0);
        await(() -> histogram.hasValidData());
        double counts = 0;
        for (int i = 0; i < histogram.getDataLength(); i++) {
            counts += histogram.getYData(i);
        }
        assertEquals(64, counts, 0);                                      // every sample counted once
    }
}
