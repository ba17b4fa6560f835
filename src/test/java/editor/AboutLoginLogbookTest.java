/*
 * Exercises the About box, the SVN login prompt and printing a view to the logbook through the
 * real dialogs, answering the modal ones from Swing timers. Before any test, user.home and
 * logbook.dir are pointed into a per-class temporary folder, so stored login settings and logbook
 * files land there. whenShown has to be armed before the call that opens a dialog, because that
 * call blocks on the event thread until the dialog is answered. The timer then fills in the dialog
 * and presses its button, while each and press search the component tree for labels and buttons.
 */
package editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import editor.about.About;
import editor.dialogs.AuthenticationEditor;
import editor.dialogs.PrintLogbookDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ttf.doocs.clnt.EqCall;

/**
 * The separate-thread timeout fails a test whose dialog is never answered, instead of letting it
 * hang.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AboutLoginLogbookTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void home() {
        System.setProperty("user.home", dir.toString());
        System.setProperty("logbook.dir", dir.resolve("logbook").toString());
    }

    /** the components of the kind in the container, at any depth */
    private static <T> void each(Container c, Class<T> kind, Consumer<T> action) {
        // Depth first: a matching child is handed to the action before its own descendants are
        // searched.
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child)) {
                action.accept(kind.cast(child));
            }
            if (child instanceof Container) {
                each((Container) child, kind, action);
            }
        }
    }

    /** Acts on the first shown window of the kind (a modal dialog), on the event thread. */
    private static <T extends Window> void whenShown(Class<T> kind, Consumer<T> action) {
        // The timer is created without a listener so that the lambda below can refer to it and
        // stop it.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // Checking isRunning makes the action run only once, even if several matching
                // windows show within the same tick.
                if (kind.isInstance(w) && w.isShowing() && timer.isRunning()) {
                    timer.stop();
                    action.accept(kind.cast(w));
                }
            }
        });
        timer.start();
    }

    private static void press(Container c, String text) {
        // Every button at any depth whose text equals the given text is clicked; if none matches,
        // nothing happens.
        each(c, AbstractButton.class, b -> {
            if (text.equals(b.getText())) {
                b.doClick();
            }
        });
    }

    /** The About box fills in the version lines. */
    @Test
    void aboutShowsTheVersions() throws Exception {
        // The About box is built on the event thread, and its label texts are joined into one
        // string of HTML table cells; indexOf > 0 requires each piece to appear after the start.
        SwingUtilities.invokeAndWait(() -> {
            StringBuilder text = new StringBuilder();
            each(new About(new JFrame(), false), JLabel.class, l -> text.append(l.getText()));
            assertTrue(text.indexOf("jddd Version:</td><td>" + jddd.versionString + "</td>") > 0, text.toString());
            assertTrue(text.indexOf("jdoocs Version:</td><td>" + EqCall.versionStringWithBuildId() + "</td>") > 0);
            assertTrue(text.indexOf("Date:</td><td>" + jddd.versionDate + "</td>") > 0);
            assertTrue(text.indexOf("Java:</td><td>" + System.getProperty("java.version") + "</td>") > 0);
            assertTrue(text.indexOf("Authors") > 0);
        });
    }

    /** The SVN login is asked for once and kept; File > Print to logbook files an entry. */
    @Test
    void svnLoginAndLogbookEntry() throws Exception {
        File f = dir.resolve("log.xml").toFile();
        Files.writeString(f.toPath(), "<DOOCSLayeredPane name=\"machine\" bounds=\"0,0,120,80\"/>");
        // Armed before svnLogin, which blocks until the dialog is answered.
        whenShown(AuthenticationEditor.class, d -> {
            d.setSVNName("anna");
            d.setSVNPassword("secret");
            d.jButtonOK.doClick();
        });
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(jddd.svnLogin(null));
            // The second call must succeed without a prompt: the timer has already stopped, so a
            // new dialog would stay open until the timeout.
            assertTrue(jddd.svnLogin(null));
        });
        // The name and password entered in the dialog are kept in StartParameters.
        assertEquals("anna", StartParameters.getInstance().getSvnName());
        assertEquals("secret", StartParameters.getInstance().getSvnPassword());

        whenShown(PrintLogbookDialog.class, d -> {
            d.setPrintLocation("hall");
            d.setText("beam tuned");
            press(d, "OK");
        });
        SwingUtilities.invokeAndWait(() -> {
            jddd frame = new jddd();
            // The layout's root pane is named machine and is 120 wide, which yields the title and
            // the image width checked below.
            frame.openFile(f.getPath(), null);
            frame.printToLogbook(frame.getEditorPanel());
        });
        // Exactly two files are expected: a text file with the title, location and text, and an
        // image whose width of 120 comes from the bounds 0,0,120,80.
        File[] entries = dir.resolve("logbook").toFile().listFiles();
        assertEquals(2, entries.length);
        for (File e : entries) {
            if (e.getName().endsWith(".txt")) {
                String text = Files.readString(e.toPath());
                assertTrue(text.startsWith("Title: machine\nLocation: hall\n") && text.contains("beam tuned"), text);
            } else {
                BufferedImage image = ImageIO.read(e);
                assertEquals(120, image.getWidth());
            }
        }
        // The location entered in the dialog is remembered as the last printer.
        assertEquals("hall", StartParameters.getInstance().getLastPrinter());

        // a dialog of its own waits for the answer too
        whenShown(PrintLogbookDialog.class, d -> press(d, "Cancel"));
        // showDialog on a directly created dialog blocks as well, and returns CANCEL_OPTION once
        // Cancel is pressed.
        SwingUtilities.invokeAndWait(() ->
            assertEquals(PrintLogbookDialog.CANCEL_OPTION, new PrintLogbookDialog(null).showDialog(null)));
    }
}
