package CyvoTec;

import static CyvoTec.PlotTestSupport.await;
import static CyvoTec.PlotTestSupport.container;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JalveZo.DOOCSLayeredPane;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 12: plots of a panel show the stand-in's data and a file spectrum, which reloads. */
class PlotPanelTest {

    @Test
    void plotsShowStandInAndFileData(@TempDir Path dir) throws Exception {
        Path spect = dir.resolve("spect.txt");
        Files.writeString(spect, "# start: 0 increment: 0.5\n0 1\n0.5 3\n1 2\n");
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
        assertEquals(10.5, spectrum.getYData(20), 1e-6);
        assertEquals(10, spectrum.getXData(20), 1e-6);

        DOOCSDataContainer file = container(plot, 1);
        await(() -> file.getDataLength() == 3);
        assertEquals(3, file.getYData(1), 1e-6);
        Files.writeString(spect, "# start: 0 increment: 0.5\n0 1\n0.5 7\n1 2\n");
        spect.toFile().setLastModified(System.currentTimeMillis() + 10000);
        await(() -> file.getYData(1) == 7);

        DOOCSChannel unknown = plot.doocsAdrList.channels().get(2);
        await(() -> unknown.getLegendString().contains("unknown property NOPE"));

        // one period of a sine: the DFT's magnitude is 1/2 in bin 1
        DOOCSDataContainer dft = container((CyvoTec_2) PlotTestSupport.named(pane, "dft"), 0);
        await(() -> dft.getDataLength() == 32);
        assertEquals(0.5, dft.getYData(1), 1e-3);

        DOOCSDataContainer loc = container((CyvoTec_2) PlotTestSupport.named(pane, "loc"), 0);
        await(() -> loc.getDataLength() == 2);
        assertEquals(-1.5, loc.getYData(1), 1e-6);
        assertEquals("LOC2", loc.getXString(1));

        // Y: SPECT, X: the reference WAVE at the same x
        DOOCSDataContainer xy = container((CyvoTec_2) PlotTestSupport.named(pane, "xy"), 0);
        await(() -> xy.getDataLength() == 64 && xy.getXData(3) != 0);
        assertEquals(0.5556, xy.getXData(3), 1e-4);
        assertTrue(plot.cyvoTecAxisY.actMax >= 10.5);
    }
}
