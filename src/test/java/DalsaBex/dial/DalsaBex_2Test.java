/*
 * Runs a DalsaBex_2 dial on SHORT1 in run mode inside a real frame. It checks reading, writing by
 * click and by keys, the hold during the dead time, the popup's value dialog, refusal above max
 * with the error fill, and the input-field mode. read and write call EqCall on the address
 * directly, so the test sees what the dial sent and can change the value behind the dial's back.
 * The first value is saved and written back in finally. UI steps run on the event thread through
 * onEdt, and waits poll every 50 ms for up to 5 seconds.
 */
package DalsaBex.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import JalveZo.DOOCSLayeredPane;

import DalsaBex.dcutil.dcformattednumberutil.DCFormattedNumber.Operation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

import xmlparser.DOOCSParser;

/** The tick dial reads the stand-in's value and writes digit by digit. */
class DalsaBex_2Test {
    static {
        // Runs once, before any EqCall in this class, and only when no data file was given from
        // outside.
        if (System.getProperty("doocs.data") == null) System.setProperty("doocs.data", "stubs/doocs-sample.data");
    }
    private static final String ADR = "TEST.FAC/DEVICE1/LOC1/SHORT1";

    private static int read() {
        EqData out = new EqData();
        new EqCall().get(new EqAdr(ADR), new EqData(), out);
        return out.get_int();
    }

    private static void write(int v) {
        EqData in = new EqData();
        in.set_type(EqData.DATA_SHORT);
        in.set(v);
        new EqCall().set(new EqAdr(ADR), in, new EqData());
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        // The Callable's checked exceptions are wrapped, since invokeAndWait takes a Runnable. The
        // result is handed out through the array.
        SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception ex) { throw new RuntimeException(ex); } });
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    private static void waitFor(BooleanSupplier cond) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end, "timed out");
    }

    private static BufferedImage paint(DalsaBex_2 dial) throws Exception {
        return onEdt(() -> {
            BufferedImage img = new BufferedImage(dial.getWidth(), dial.getHeight(), BufferedImage.TYPE_INT_RGB);
            dial.paint(img.getGraphics());
            return img;
        });
    }

    /**
     * When text is given, the candidate is cast to AbstractButton, so JTextField lookups must pass
     * null.
     */
    private static <T extends Component> T find(Container c, Class<T> cls, String text) {
        for (Component child : c.getComponents()) {
            if (cls.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return cls.cast(child);
            T t = child instanceof Container ? find((Container) child, cls, text) : null;
            if (t != null) return t;
        }
        return null;
    }

    private static <T extends Component> T findInWindows(Class<T> cls, String text) {
        for (Window w : Window.getWindows()) {
            T t = w.isShowing() ? find(w, cls, text) : null;
            if (t != null) return t;
        }
        return null;
    }

    @Test
    void readsWritesHoldsDeadTimeRefusesAndTakesEnteredValue() throws Exception {
        int original = read();
        // Writing 7 first gives the dial a known start value, whatever the address held before.
        write(7);
        // With a range of -20..20 and precision 0 the dial shows "+ 7", and deadTime is 1.
        String xml = "<DOOCSLayeredPane name=\"p\" bounds=\"0,0,300,100\"><DalsaBex_2 name=\"d\" bounds=\"10,10,150,60\">"
                + "<adr>" + ADR + "</adr><min>-20</min><max>20</max><precision>0</precision><deadTime>1</deadTime>"
                + "</DalsaBex_2></DOOCSLayeredPane>";
        DOOCSLayeredPane pane = new DOOCSLayeredPane();
        DOOCSParser.parseStringBuffer(pane, xml.getBytes(StandardCharsets.UTF_8));
        DalsaBex_2 dial = (DalsaBex_2) pane.getComponent(0);
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame();
            f.getContentPane().setLayout(null);
            // The frame has no layout manager, so the pane needs explicit bounds. Run mode starts
            // only once the frame is visible.
            pane.setBounds(0, 0, 300, 100);
            f.getContentPane().add(pane);
            f.setSize(350, 150);
            f.setVisible(true);
            pane.setRunMode(true);
            return f;
        });
        try {
            waitFor(() -> "7".equals(dial.getDOOCSParameter("value")));

            // a click on the increment band over the units digit ("+ 7": sign, tens, units)
            paint(dial);
            Rectangle r = dial.getTDLayout().getRectangle(new _RDOperation(Operation.Inc, 2, true));
            onEdt(() -> { dial.dispatchEvent(new MouseEvent(dial, MouseEvent.MOUSE_CLICKED, 0, 0, (int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1)); return null; });
            // The click on the units increment band turns 7 into 8.
            assertEquals(8, read());
            // the click put the keyboard on that digit
            onEdt(() -> { dial.dispatchEvent(new KeyEvent(dial, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED)); return null; });
            assertEquals(9, read());

            // someone else writes during the dead time: the dial keeps its value, then shows the new one
            write(3);
            Thread.sleep(300);
            // 300 ms after the outside write of 3, the dial still shows its own 9, and it shows 3
            // only once the dead time is over.
            assertEquals("9", dial.getDOOCSParameter("value"));
            waitFor(() -> "3".equals(dial.getDOOCSParameter("value")));

            // "Enter value ..." from the popup menu sends the value written before someone else's again
            onEdt(() -> { dial.dispatchEvent(new MouseEvent(dial, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)); return null; });
            AbstractButton item = onEdt(() -> findInWindows(AbstractButton.class, "Enter value ..."));
            // invokeLater lets the test go on to find the text field while the dialog opened by
            // the click is showing.
            SwingUtilities.invokeLater(item::doClick);
            waitFor(() -> { try { return onEdt(() -> findInWindows(JTextField.class, null)) != null; } catch (Exception ex) { return false; } });
            onEdt(() -> { findInWindows(JTextField.class, null).setText("9"); findInWindows(AbstractButton.class, "OK").doClick(); return null; });
            waitFor(() -> read() == 9);
            assertEquals("9", dial.getDOOCSParameter("value"));

            // tens up: 19; again would be 29 > max and is refused
            for (int key : new int[] {KeyEvent.VK_LEFT, KeyEvent.VK_UP, KeyEvent.VK_UP})
                onEdt(() -> { dial.dispatchEvent(new KeyEvent(dial, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)); return null; });
            // LEFT moves to tens, and UP turns 9 into 19. The second UP would give 29, which is
            // over 20, so the value stays 19.
            assertEquals(19, read());
            assertEquals("19", dial.getDOOCSParameter("value"));

            // a value beyond max is not sent; the dial marks it with the error fill over the increment row
            onEdt(() -> { dial.setDOOCSParameter("value", "50"); return null; });
            assertEquals(19, read());
            // 50 is over the max of 20, so nothing is written and the error message starts with
            // HighValue.
            assertTrue(dial.getErrorMessage().startsWith("HighValue"));
            Rectangle inc = dial.getTDLayout().getRectangle(_TickDial_Layout._ERec.Inc);
            // The pixel just inside the increment row's corner is red while the error lasts.
            assertEquals(Color.RED.getRGB(), paint(dial).getRGB(inc.x + 1, inc.y + 1));
            waitFor(() -> "19".equals(dial.getDOOCSParameter("value")));

            // as an input field the dial shows its start value, whatever the server writes, and follows it again after
            onEdt(() -> { dial.setDOOCSParameter("startValue", "2"); dial.setDOOCSParameter("inputField", "true"); return null; });
            assertEquals("2", dial.getDOOCSParameter("value"));
            write(11);
            Thread.sleep(1500);
            // The outside write of 11 stays hidden while the dial is an input field.
            assertEquals("2", dial.getDOOCSParameter("value"));
            onEdt(() -> { dial.setDOOCSParameter("inputField", "false"); return null; });
            waitFor(() -> "11".equals(dial.getDOOCSParameter("value")));

        } finally {
            // Run mode is stopped before the frame is disposed, and the address gets its first
            // value back even when an assertion failed.
            onEdt(() -> { pane.setRunMode(false); frame.dispose(); return null; });
            write(original);
        }
    }
}
