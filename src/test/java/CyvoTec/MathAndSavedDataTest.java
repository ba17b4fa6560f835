/*
 * Checks the math results that a spectrum container computes over the shown range. The DFT and
 * actual-value modes are driven through a full paint of the plot. It also checks the text format
 * of a saved spectrum and of a saved history. Spectra are built in memory by the spectrum helper,
 * so the math tests need no panel. The save test writes a file, reads it back through a file:
 * channel, and prints a history block read from the data file.
 */
package CyvoTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

/** The math results of a selection and the format of saved data. */
class MathAndSavedDataTest {

    /**
     * Builds a spectrum with the given start, increment and samples, where the length is
     * values.length. The EqData is passed through dataCallback and then assigned to data directly,
     * so the container holds exactly this object.
     */
    private static DOOCSDataContainerSpect spectrum(CyvoTec_2 plot, float start, float inc, float... values) {
        DOOCSDataContainerSpect c = new DOOCSDataContainerSpect(new DOOCSChannel(plot, "TEST.FAC/DEVICE1/LOC1/SPECT", null));
        EqData d = new EqData();
        d.set("saved", new time_t(1700000000), start, inc, 0, values, values.length);
        c.dataCallback(d, 1);
        c.data = d;
        return c;
    }

    @Test
    void mathResultsOverTheSelection() {
        CyvoTecSpectrum plot = new CyvoTecSpectrum();
        // The samples are 1, 3, 5 and 100, placed at x = 0, 1, 2 and 3 because start is 0 and inc
        // is 1.
        DOOCSDataContainerSpect c = spectrum(plot, 0, 1, 1, 3, 5, 100);
        plot.cyvoTecAxisX.setActMinMax(0, 2.5);       // no selection shown: the range shown, without x = 3
        plot.cyvoTecAxisY.setActMinMax(0, 200);
        java.awt.Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        CyvoTecSelection.MathType[] types = {CyvoTecSelection.MathType.MEAN, CyvoTecSelection.MathType.RMS,
            CyvoTecSelection.MathType.MINMAX, CyvoTecSelection.MathType.FITLINE, CyvoTecSelection.MathType.GAUSS};
        // The expected strings are worked from 1, 3 and 5. The mean is 3. SD is sqrt((4+0+4)/2) =
        // 2. RMS is sqrt(35/3) = 3.416. dA/A is (5-1)/3 = 1.333. The fitted line through (0,1),
        // (1,3) and (2,5) has slope 2 and intercept 1.
        String[] results = {"Mean=3.000, SD=2.000", "RMS=3.416", "min=1.000 ,max=5.000, dA/A=1.333",
            "y = 2.000 * x + 1.000", "Mean=3.000, SD=2.000, RMS=3.416, N=3"};
        for (int i = 0; i < types.length; i++) {
            plot.cyvoTecSelection.mathType = types[i];
            // The graphics come from a throwaway 10x10 image, because only mathResult is checked.
            c.paintMathFct(g, null, plot.cyvoTecSelection, plot.cyvoTecAxisX, plot.cyvoTecAxisY);
            assertEquals(results[i], c.mathResult);
        }
        plot.cyvoTecAxisY.setIsLog(true);             // the RMS, not its logarithm, also on a log axis
        c.paintMathFct(g, null, plot.cyvoTecSelection, plot.cyvoTecAxisX, plot.cyvoTecAxisY);
        assertEquals(results[4], c.mathResult);
    }

    @Test
    void dftAndActualValueOfASpectrum() {
        CyvoTecSpectrum plot = new CyvoTecSpectrum();
        // Builds a sine of amplitude 2 at 5 per unit of x. With x step 0.01, the 100 samples span
        // exactly 5 periods, which gives f=5.000 and A=2.000.
        float[] sine = new float[100];
        for (int i = 0; i < sine.length; i++) {
            sine[i] = (float) (2 * Math.sin(2 * Math.PI * 5 * i * 0.01));
        }
        DOOCSDataContainerSpect c = spectrum(plot, 0, 0.01f, sine);
        // Paint reaches the container only through the plot's address list, so the channel is
        // listed there and linked back to c.
        DOOCSChannelList li = new DOOCSChannelList();
        li.channels.add(c.channel);
        c.channel.dataContainer = c;
        plot.doocsAdrList.list.add(li);
        plot.cyvoTecAxisX.setActMinMax(0, 1);
        plot.cyvoTecAxisY.setActMinMax(-3, 3);
        java.awt.Graphics g = new BufferedImage(420, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
        plot.cyvoTecSelection.setMathFct(CyvoTecSelection.MathType.DFT);
        plot.paint(g);
        assertEquals("DFT f=5.000 A=2.000", c.mathResult);
        plot.cyvoTecSelection.setMathFct(CyvoTecSelection.MathType.ACTUAL);
        plot.paint(g);
        // This is the sample at i = 99, which is 2*sin(9.9*pi) = -2*sin(0.1*pi), or about -0.618.
        assertEquals("Actual=-0.6180", c.mathResult);          // the last sample shown
    }

    @Test
    void savedDataReadsBack(@TempDir Path dir) throws Exception {
        CyvoTecSpectrum plot = new CyvoTecSpectrum();
        DOOCSDataContainerSpect c = spectrum(plot, 10, 0.5f, 4, 5, 6);
        c.mathResult = "Mean=5";
        Path file = dir.resolve("spect.txt");
        // The saved text has a comment line, then a start/increment line, then one "x y" line per
        // sample (x = 10 + 0.5*i), then the math result.
        c.print(file.toString());
        String text = Files.readString(file);
        assertTrue(text.contains("# comment: saved\n# start: 10.0 increment: 0.5\n10.0 4.0\n10.5 5.0\n11.0 6.0\n#Math result = Mean=5"), text);
        // a file: channel reads it as it was
        DOOCSChannel ch = new DOOCSChannel(plot, "file:" + file, null);
        DOOCSDataContainerSpectFile back = new DOOCSDataContainerSpectFile(ch, file.toFile());
        back.update();
        assertEquals(3, back.getDataLength());
        // Index 2 has x = 10 + 2*0.5 = 11.
        assertEquals(11, back.getXData(2), 0);
        assertEquals(6, back.getYData(2), 0);
        assertEquals("saved", back.descriptionMsg);

        // a history: a header line, then "time value" a point
        CyvoTecHist hist = new CyvoTecHist();
        DOOCSDataContainerHist h = new DOOCSDataContainerHist(new DOOCSChannel(hist, "TEST.FAC/DEVICE1/LOC1/FLOAT1", null));
        // Reads the first block of the address's history with a time span from 0 to
        // Integer.MAX_VALUE.
        h.readHistBlock(0, Integer.MAX_VALUE, 0, DOOCSDataContainerHist.firstData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        h.print(new PrintStream(out, true));
        String[] lines = out.toString().split("\n");
        assertTrue(lines[0].startsWith("# TEST.FAC/DEVICE1/LOC1/FLOAT1"));
        // The value is the second space-separated field of the first data line.
        assertEquals(3.25, Double.parseDouble(lines[1].split(" ")[1]), 1e-6);
    }
}
