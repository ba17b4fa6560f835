/*
 * Opens the example panel through the main editor window in run mode and polls for live values, an
 * error for an unknown property, tab titles and a camera image. The image shows first in grey and
 * then in a colour map, and a value written through the value dialog appears in its component. A
 * second test feeds the camera RGB frames directly, one of them shorter than its header says. A
 * third opens the panel with a base address that replaces the location part. Components are found
 * by name with a recursive search, and painting runs on the event thread into offscreen images.
 */
package JalveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import editor.jddd;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqData;

/**
 * Jobs 1 (start), 5, 6, 8, 9: a panel file opened by the main window and switched to run mode.
 */
class RunModeTest {

    /**
     * Depth-first; the first component with the name wins, and unnamed containers are searched
     * too.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Up to 100 tries at 100 ms, about ten seconds. The final assertion makes a timeout fail the
     * test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** how many pixels of the camera show the grey of the sample image, scaled by 2, there */
    private static int greyPixels(DOOCSCameraImage camera, Raster sample) throws Exception {
        BufferedImage shown = new BufferedImage(camera.getWidth(), camera.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> camera.paint(shown.getGraphics()));
        int n = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                // Each sample pixel covers a 2×2 block of the camera, so x/2 and y/2 pick it; a
                // pixel counts only if its RGB equals that sample's grey.
                int v = sample.getSample(x / 2, y / 2, 0);
                n += shown.getRGB(x, y) == new Color(v, v, v).getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    private static DOOCSLayeredPane open(String base) throws Exception {
        DOOCSLayeredPane[] panel = new DOOCSLayeredPane[1];
        SwingUtilities.invokeAndWait(() -> {
            jddd frame = new jddd();
            // The base is null for the panel's own addresses; a partial address such as //LOC2/
            // replaces only the location, as the last test checks.
            panel[0] = frame.openFile("examples/panel.xml", base);
            frame.setRunMode(true);
        });
        return panel[0];
    }

    @Test
    void panelShowsLiveValuesErrorsTabsAndImage() throws Exception {
        DOOCSLayeredPane panel = open(null);
        DOOCSValue counter = (DOOCSValue) find(panel, "counter");
        waitFor(() -> counter.getText().equals("42"));
        waitFor(() -> ((DOOCSValue) find(panel, "current")).getText().equals("3.25 mA"));
        DOOCSValue unknown = (DOOCSValue) find(panel, "unknown");
        // The error message and the red background arrive asynchronously, so each is polled on its
        // own.
        waitFor(() -> unknown.getErrorMessage() != null);
        assertTrue(unknown.getErrorMessage().startsWith("unknown property"));
        waitFor(() -> Color.RED.equals(unknown.getBackground()));

        DOOCSTabbedPane pages = (DOOCSTabbedPane) find(panel, "pages");
        assertEquals("Location LOC1", pages.getTitleAt(0));
        assertEquals("Location LOC2", pages.getTitleAt(1));
        waitFor(() -> ((DOOCSValue) find(panel, "p2value")).getText().equals("-1.50"));
        DOOCSCameraImage camera = (DOOCSCameraImage) find(panel, "camera");
        assertNull(camera.getErrorMessage());
        // a frame shows the sample image in grey; the right-click menu's colour map colours it
        Raster sample = ImageIO.read(new File("stubs/doocs-sample-camera.png")).getRaster();
        // Every one of the camera's 128 × 96 pixels must match the sample scaled by 2.
        waitFor(() -> greyPixels(camera, sample) == 128 * 96);
        // made before the window shows: the first MouseEvent, made while X11 events arrive, can deadlock
        MouseEvent press = new MouseEvent(camera, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(camera).setVisible(true);
            camera.dispatchEvent(press);
            for (Component item : ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponents()) {
                if (item instanceof JMenu && ((JMenu) item).getText().equals("Colormaps")) {
                    ((JMenu) item).getItem(0).doClick();
                }
            }
        });
        // After the first colour map is picked, no pixel keeps the sample's grey.
        waitFor(() -> greyPixels(camera, sample) == 0);

        // a value set through the value dialog shows up
        DOOCSValueDialog dialog = new DOOCSValueDialog(counter.getFullDoocsAddress());
        // setValue returns true once the value is written and false for text that is not a number.
        assertTrue(dialog.setValue("77"));
        waitFor(() -> counter.getText().equals("77"));
        assertTrue(!dialog.setValue("not a number"));
    }

    /** An RGB frame with grey off shows its colours. */
    @Test
    void rgbFrameShowsItsColours(@TempDir Path dir) throws Exception {
        int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff };
        // An 8×2 image with stripes two pixels wide in red, green, blue and white, so x/2 gives
        // each column's colour.
        BufferedImage stripes = new BufferedImage(8, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            stripes.setRGB(x, 0, colours[x / 2]);
            stripes.setRGB(x, 1, colours[x / 2]);
        }
        File png = dir.resolve("rgb.png").toFile();
        ImageIO.write(stripes, "png", png);
        EqData frame = new EqData();
        frame.set_type(EqData.DATA_IMAGE);
        frame.set_from_string(png.getPath());
        DOOCSCameraImage camera = new DOOCSCameraImage();
        camera.setDOOCSParameter("grey", "false");
        camera.setRunMode(true);
        camera.setSize(8, 2);
        // With grey off and the camera at the image's own 8×2 size, each painted pixel should
        // carry the frame's colour unchanged, so checking one row is enough.
        camera.dataCallback(frame, null);
        BufferedImage shown = new BufferedImage(8, 2, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> camera.paint(shown.getGraphics()));
        for (int x = 0; x < 8; x++) {
            // The mask drops the alpha byte before comparing.
            assertEquals(colours[x / 2], shown.getRGB(x, 1) & 0xffffff, "x " + x);
        }
        // a frame shorter than its header says fails alone: stopping still returns
        EqData cut = new EqData() {
            @Override
            public byte[] get_image_bytes() {
                return java.util.Arrays.copyOf(super.get_image_bytes(), 10);
            }
        };
        cut.set_type(EqData.DATA_IMAGE);
        cut.set_from_string(png.getPath());
        // The callback throws on the short frame.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> camera.dataCallback(cut, null));
        // Stopping must still end within five seconds afterwards; assertTimeoutPreemptively runs
        // it on another thread and aborts it if it hangs.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> camera.setRunMode(false));
    }

    @Test
    void baseAddressTakesItsParts() throws Exception {
        // Only the location is given; facility, device and property stay those of the panel's
        // address, giving TEST.FAC/DEVICE1/LOC2/FLOAT1.
        DOOCSLayeredPane panel = open("//LOC2/");
        DOOCSValue current = (DOOCSValue) find(panel, "current");
        assertEquals("TEST.FAC/DEVICE1/LOC2/FLOAT1", current.getFullDoocsAddress());
        waitFor(() -> current.getText().startsWith("-1.50"));
    }
}
