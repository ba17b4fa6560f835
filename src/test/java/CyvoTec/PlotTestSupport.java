package CyvoTec;

import static org.junit.jupiter.api.Assertions.fail;

import JalveZo.DOOCSLayeredPane;

import editor.jddd;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/** Opens a panel in the editor in run mode (stand-in data: the pom's doocs.data) and waits for results. */
final class PlotTestSupport {

    private PlotTestSupport() {
    }

    static DOOCSLayeredPane openInRunMode(Path dir, String panelXml) throws Exception {
        Path file = dir.resolve("panel.xml");
        Files.writeString(file, panelXml);
        DOOCSLayeredPane[] pane = new DOOCSLayeredPane[1];
        SwingUtilities.invokeAndWait(() -> {
            jddd frame = new jddd();
            pane[0] = frame.openFile(file.toString(), null);
            frame.setRunMode(true);
        });
        return pane[0];
    }

    static Component named(DOOCSLayeredPane pane, String name) {
        for (Component c : pane.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        throw new AssertionError("no component " + name);
    }

    /** The container of channel i of a plot, once it exists. */
    static DOOCSDataContainer container(CyvoTec_2 plot, int i) {
        await(() -> plot.doocsAdrList.channels().size() > i && plot.doocsAdrList.channels().get(i).dataContainer != null);
        return plot.doocsAdrList.channels().get(i).dataContainer;
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                fail(e);
            }
        }
    }
}
