/*
 * Exercises the containers that feed the plots: each test builds a DOOCSChannel on a new plot and
 * passes its container an EqData through dataCallback. It then reads samples back and checks
 * autoscaling against that plot's axes. The spectrum test also sets the container on the channel
 * and shows it in a PlotDataTable row. The history test drives check and readHistBlock by time,
 * then merges in a newer latest value.
 */
package CyvoTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CyvoTec.utils.PlotDataTable;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

/** How the containers take, hold and scale their data. */
class DataContainerTest {

    @Test
    void spectrumSamplesByXAndScaling() {
        DOOCSChannel ch = new DOOCSChannel(new CyvoTecSpectrum(), "TEST.FAC/DEVICE1/LOC1/SPECT", null);
        DOOCSDataContainerSpect c = new DOOCSDataContainerSpect(ch);
        EqData d = new EqData();
        // Start 10 and step 0.5 put the four samples at x = 10, 10.5, 11 and 11.5, so sample 3
        // lies at 11.5.
        d.set("c", new time_t(1), 10f, 0.5f, 0, new float[] {1, -2, 3, 4}, 4);
        c.dataCallback(d, 1);
        assertEquals(4, c.getDataLength());
        assertEquals(11.5, c.getXData(3), 0);
        // 10.6 is 1.2 steps past the start, closest to sample 1, whose value is -2.
        assertEquals(-2, c.getYofT(10.6), 0);  // nearest sample
        assertEquals(4, c.getYofT(100), 0);    // past the end: the last one
        CyvoTecAxis x = ch.plot.cyvoTecAxisX;
        CyvoTecAxis y = ch.plot.cyvoTecAxisY;
        // Only x = 10.5 and 11 fall inside this range, so the scaling sees -2 and 3 and never the
        // 1 and 4 at the ends.
        x.setActMinMax(10.2, 11.2);            // samples 1 and 2 shown
        // The extremes start inverted so that the first sample the container offers becomes both
        // min and max.
        y.autoMin = Double.MAX_VALUE;
        y.autoMax = -Double.MAX_VALUE;
        c.autoScaleY(x, y);
        assertEquals(-2, y.autoMin, 0);
        assertEquals(3, y.autoMax, 0);
        y.setIsLog(true);                      // not below 0 on a log axis
        y.autoMin = Double.MAX_VALUE;
        // Only autoMin is reset here; with -2 left out, 3 is the lowest shown value.
        c.autoScaleY(x, y);
        assertEquals(3, y.autoMin, 0);

        ch.init(null, "Bar", 3, "Standard");  // a line style without a mark
        assertEquals(DOOCSChannel.LineStyle.Bar, ch.lineStyle);
        assertEquals(3, ch.getStrokeSize());

        // the channel table shows unit and math result, not the error, in columns 6 and 7
        ch.dataContainer = c;
        c.eguText = "[mA]";
        c.mathResult = "Mean=2";
        PlotDataTable table = new PlotDataTable();
        table.setRow(0, ch);
        assertEquals("[mA]", table.getModel().getValueAt(0, 6));
        assertEquals("Mean=2", table.getModel().getValueAt(0, 7));
        // a column dragged to another place keeps its look and its editor
        String colour = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getText();
        table.moveColumn(3, 2);
        assertEquals(colour, ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)).getText());
        assertTrue(table.getCellEditor(0, 2).getTableCellEditorComponent(table, table.getValueAt(0, 2), false, 0, 2) instanceof JButton);
    }

    @Test
    void xyChannelsOfASpectrumWithoutReference() {
        CyvoTecXY plot = new CyvoTecXY();
        EqData d = new EqData();
        d.set("c", new time_t(1), 10f, 0.5f, 0, new float[] {1, 2, 3, 4}, 4);
        DOOCSDataContainerArrayXY xy = new DOOCSDataContainerArrayXY(new DOOCSChannel(plot, "TEST.FAC/DEVICE1/LOC1/SPECT", null));
        xy.dataCallback(d, 1);
        assertEquals(11.5, xy.getXData(3), 0);
        DOOCSDataContainerSpectXY y = new DOOCSDataContainerSpectXY(new DOOCSChannel(plot, "TEST.FAC/DEVICE1/LOC1/SPECT", null));
        y.dataCallback(d, 1);
        // No value is checked: the test passes as long as autoScaleY returns without throwing.
        y.autoScaleY(plot.cyvoTecAxisX, plot.cyvoTecAxisY);  // no reference channel: nothing to scale by
    }

    @Test
    void historyBlocksMergeInTimeOrder() {
        CyvoTecHist plot = new CyvoTecHist();
        plot.doocsRunMode = true;
        DOOCSChannel ch = new DOOCSChannel(plot, "TEST.FAC/DEVICE1/LOC1/FLOAT1", null);
        DOOCSDataContainerHist c = new DOOCSDataContainerHist(ch);
        long now = System.currentTimeMillis() / 1000;
        // A ten-minute range ending now; the first check reads it, so the oldest data read is now
        // - 600.
        plot.cyvoTecAxisX.setActMinMax(now - 600, now);
        c.check(now);                                          // first block
        assertEquals(2, c.dataBlock.size());
        assertEquals((int) now - 600, c.oldestDataRead);
        // Doubling the range asks for older history; the block count stays 2 and
        // oldestDataAvailable marks now - 600 as the earliest there is.
        plot.cyvoTecAxisX.setActMinMax(now - 1200, now);
        c.check(now);                                          // older: none there
        assertEquals(2, c.dataBlock.size());
        assertEquals((int) now - 600, c.oldestDataAvailable);
        c.check(now + 20);                                     // newest block read anew
        // This span overlaps what the blocks already hold, from now - 600 up to past now.
        c.readHistBlock((int) now - 600, (int) now + 100, 1, DOOCSDataContainerHist.freshData);
        assertEquals(3, c.dataBlock.size());
        assertEquals(1, c.getDataLength());                    // the same point in two blocks
        assertEquals(3.25, c.getYData(0), 1e-6);
        c.data.set(4.5f);                                      // a newer latest value
        c.data.set_timestamp(new time_t((int) now + 5), new time_t(0), 0);
        // The timestamp now + 5 is later than the merged history point, so after fillDataPoints it
        // adds a second point at the end.
        c.dataCallback(c.data, 1);
        c.fillDataPoints();
        assertEquals(2, c.getDataLength());
        assertEquals(now + 5, c.getXData(1), 0);
        // Inverted start again, so 4.5, the highest value held, becomes autoMax.
        plot.cyvoTecAxisY.autoMin = Double.MAX_VALUE;
        plot.cyvoTecAxisY.autoMax = -Double.MAX_VALUE;
        c.autoScaleY(plot.cyvoTecAxisX, plot.cyvoTecAxisY);
        assertEquals(4.5, plot.cyvoTecAxisY.autoMax, 1e-6);
    }

    @Test
    void directDftPeaksAtTheSineFrequency() {
        DOOCSDataContainerDFT c = new DOOCSDataContainerDFT(new DOOCSChannel(new CyvoTecDFT(), "TEST.FAC/DEVICE1/LOC1/WAVE", null));
        float[] sine = new float[100];                         // not a power of two: the direct sum
        for (int i = 0; i < sine.length; i++) {
            // Five cycles per second at 0.01 s per sample over 100 samples give bins 1 Hz apart,
            // so the peak falls exactly on bin 5.
            sine[i] = (float) Math.sin(2 * Math.PI * 5 * i * 0.01);
        }
        EqData d = new EqData();
        d.set("5 cycles", new time_t(1), 0, 0.01f, 0, sine, sine.length);
        c.dataCallback(d, 1);
        int peak = 1;
        // The search starts at bin 1, so any constant offset in bin 0 can't win; 50 is half of the
        // 100 samples.
        for (int i = 1; i < 50; i++) {
            peak = c.getYData(i) > c.getYData(peak) ? i : peak;
        }
        assertEquals(5, c.getXData(peak), 1e-6);
        sine = new float[3000];                                // longer than 2048: the FFT of its first 2048
        for (int i = 0; i < sine.length; i++) {
            // With 2048 samples at 0.001 s the bins lie 1 / 2.048 ≈ 0.49 Hz apart, so 50 Hz falls
            // between bins and the check allows 0.5.
            sine[i] = (float) Math.sin(2 * Math.PI * 50 * i * 0.001);
        }
        d.set("50 Hz", new time_t(1), 0, 0.001f, 0, sine, sine.length);
        c.dataCallback(d, 1);
        peak = 1;
        for (int i = 1; i < 1000; i++) {
            peak = c.getYData(i) > c.getYData(peak) ? i : peak;
        }
        assertEquals(50, c.getXData(peak), 0.5);
    }

    @Test
    void locationFileWithoutNamesShowsItsNumbers(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("values.txt");
        // Three lines holding only a number each; rows 0 and 1 take them in file order, 2.5 and
        // 7.5.
        Files.writeString(file, "2.5\n7.5\n5\n");
        DOOCSDataContainerLocationFile c = new DOOCSDataContainerLocationFile(
                new DOOCSChannel(new CyvoTecLocation(), "file:" + file, null), file.toFile());
        c.update();
        assertEquals(2.5, c.getYData(0), 0);
        assertEquals(7.5, c.getYData(1), 0);
    }
}
