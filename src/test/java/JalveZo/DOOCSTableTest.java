/*
 * Drives DOOCSTable and DOOCSSlider through Swing. One test opens an example panel in the main
 * editor window in run mode, checks the table's values and colour, clicks the slider track, reads
 * the written value back over the DOOCS client and sets the step size through a dialog. The other
 * fills a standalone table and checks colour-map ranges, text colours, stripes and the popup's
 * input dialogs. Swing work runs on the event thread through invokeAndWait, while the polling
 * helpers wait for asynchronous updates and for modal dialogs to open and close.
 */
package JalveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import editor.jddd;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

class DOOCSTableTest {

    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Polls up to 100 times with 50 ms pauses, about five seconds. The empty invokeAndWait first
     * lets queued events run, so the condition sees the effect of earlier dispatches.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100; i++) {
            edt(() -> { });
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Depth-first search. With a null text the first component of the type matches; otherwise its
     * name, or a button's label, must equal the text.
     */
    private static <T> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(child.getName())
                    || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the text into the modal dialog shown now and presses its OK button. */
    private static void answer(String text) throws Exception {
        // The one-element array lets the lambda hand the dialog out; if several are showing, the
        // last one in the window list is kept.
        JDialog[] dialog = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        });
        edt(() -> {
            find(dialog[0], JTextField.class, null).setText(text);
            find(dialog[0], AbstractButton.class, "OK").doClick();
        });
        // Waiting for the close means a following call finds the next dialog and not this one.
        waitFor(() -> !dialog[0].isShowing());
    }

    private static void clickTable(DOOCSTable table, String item) throws Exception {
        edt(() -> {
            // A synthetic right click at (5,5) with the popup-trigger flag set opens the table's
            // popup, and the item is pressed by its label in the same event-thread task.
            table.propertiesTable.dispatchEvent(new MouseEvent(table.propertiesTable, MouseEvent.MOUSE_CLICKED,
                    0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            find(table.getVisiblePopup(), AbstractButton.class, item).doClick();
        });
    }

    private static Color cellBackground(JTable t, int row, int col) {
        // Runs the renderer as painting would, so the colour reflects the current value, range and
        // map without drawing the table.
        return t.prepareRenderer(t.getCellRenderer(row, col), row, col).getBackground();
    }

    @Test
    void panelShowsTableAndSliderSetsValue() throws Exception {
        jddd[] frame = new jddd[1];
        edt(() -> {
            frame[0] = new jddd();
            frame[0].setVisible(true);
            frame[0].openFile("examples/table-slider.xml", null);
            frame[0].setRunMode(true);
        });
        DOOCSLayeredPane pane = frame[0].getEditorPanel().getPanel();
        DOOCSTable table = find(pane, DOOCSTable.class, "heatmap");
        JTable t = table.propertiesTable;
        // Rows arrive only after run mode starts reading data, so the test waits instead of
        // reading at once.
        waitFor(() -> t.getRowCount() == 4);
        assertEquals(4, t.getColumnCount());
        assertEquals("5.00", t.getValueAt(3, 1));
        // auto range: the largest value gets the last colour of the map
        assertEquals(table.myColorMap.table[255], cellBackground(t, 3, 1));

        JSlider slider = find(find(pane, DOOCSSlider.class, "slider"), JSlider.class, null);
        // The slider's starting position is also set asynchronously.
        waitFor(() -> slider.getValue() == 325);
        // a click in the track right of the thumb steps by 0.5 and writes the value
        edt(() -> {
            // Press and release near the right end of the track, at half its height; the resulting
            // 3.75 is then read straight from the address the slider writes.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                slider.dispatchEvent(new MouseEvent(slider, id, 0, MouseEvent.BUTTON1_DOWN_MASK,
                        slider.getWidth() - 5, slider.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        EqData out = new EqData();
        new EqCall().get(new EqAdr("TEST.FAC/DEVICE1/LOC1/FLOAT1"), new EqData(), out);
        assertEquals(3.75f, out.get_float());
        // a right click opens the step size dialog
        SwingUtilities.invokeLater(() -> slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0,
                MouseEvent.BUTTON3_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON3)));
        // The right click is posted with invokeLater because it opens a modal dialog, which would
        // block an invokeAndWait; answer then fills the dialog from the test thread.
        answer("2");
        assertEquals(2.0, find(pane, DOOCSSlider.class, "slider").getDOOCSParameter("stepSize"));
        edt(() -> frame[0].dispose());
    }

    @Test
    void colourMapRangeAndPopupInputs() throws Exception {
        DOOCSTable table = new DOOCSTable();
        JTable t = table.propertiesTable;
        table.setInitialBounds(table.getBounds());
        table.setDoocsFillWithColorMap(true);
        // Six values in two rows of three: 2, 4, 6 and 8, 10, 3. With auto range the minimum
        // becomes 2 and the maximum 10.
        edt(() -> table.showValues(2, 3, new float[] {2, 4, 6, 8, 10, 3}));
        assertEquals(2.0f, table.getDoocsMinimum());
        assertEquals(10.0f, table.getDoocsMaximum());
        Color[] map = table.myColorMap.table;
        // Auto range maps the smallest value to entry 0 and the largest to entry 255 of the colour
        // map.
        assertEquals(map[0], cellBackground(t, 0, 0));
        assertEquals(map[128], cellBackground(t, 0, 2)); // 6 is half way
        assertEquals(map[255], cellBackground(t, 1, 1));
        // outside a fixed range the colours stop at the ends; the text shows on dark and bright
        table.setDoocsAutoRange(false);
        // With the range fixed at 3 to 7, the 2 in cell (0,0) lies below it and the 10 in cell
        // (1,1) above it, and both land on the map's end entries.
        table.setDoocsMinimum(3);
        table.setDoocsMaximum(7);
        assertEquals(map[0], cellBackground(t, 0, 0));
        assertEquals(map[255], cellBackground(t, 1, 1));
        Component dark = t.prepareRenderer(t.getCellRenderer(0, 0), 0, 0);
        // White text on the first, dark entry; under the Gray map the top entry gets black text.
        assertEquals(Color.WHITE, dark.getForeground());
        table.setDoocsColorMap("Gray");
        assertEquals(Color.BLACK, t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1).getForeground());
        table.setDoocsHideValues(true);
        Component hidden = t.prepareRenderer(t.getCellRenderer(1, 0), 1, 0);
        // Hidden values are drawn in the cell's own background colour, so they do not show.
        assertEquals(hidden.getBackground(), hidden.getForeground());
        // an unknown colour map gives stripes, no fill gives the table's background
        table.setDoocsColorStripes(1);
        table.setDoocsColorMap("none");
        // One stripe per row: row 0 is light gray, row 1 white.
        assertEquals(Color.LIGHT_GRAY, cellBackground(t, 0, 0));
        assertEquals(Color.WHITE, cellBackground(t, 1, 0));
        table.setDoocsFillWithColorMap(false);
        assertEquals(Color.WHITE, cellBackground(t, 0, 0));

        // the popup's input dialogs refuse what is not a number
        table.setDoocsFillWithColorMap(true);
        table.setDoocsAutoRange(true);
        table.setRunMode(true);
        // Each text gets its own popup click and dialog. After the three, the maximum is 4.5, and
        // setting it by hand has turned auto range off.
        for (String text : new String[] {"abc", "-1", "4.5"}) {
            clickTable(table, "Set Maximum");
            answer(text);
        }
        assertEquals(4.5f, table.getDoocsMaximum());
        assertFalse(table.getDoocsAutoRange());
        // x2 is not a number; the value that stays is the last one entered, 3.
        for (String text : new String[] {"1.5", "x2", "3"}) {
            clickTable(table, "Set UpdateTime");
            answer(text);
        }
        assertEquals(3.0f, table.getDoocsUpdateTime());
        clickTable(table, "Set FloatPrecision");
        // "one" is not a number, so the precision keeps its earlier value of 2.
        answer("one");
        assertEquals(2, table.getDoocsFloatPrecision());
        table.setRunMode(false);
    }
}
