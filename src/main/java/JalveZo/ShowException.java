/*
 * Reports an error in two places: it always prints the title and message (with the stack trace,
 * for an exception) to standard error, then shows an error dialog unless the environment is
 * headless. On the event thread the dialog is modal and the constructor returns only once it is
 * closed. From any other thread the dialog is queued and the constructor returns at once.
 */
package JalveZo;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows an error to the user in a dialog; without a display it is printed only.
 */
public class ShowException {

    public ShowException(Component parent, String title, String message) {
        System.err.println(title + ": " + message);
        show(parent, title, message);
    }

    public ShowException(Component parent, String title, Exception ex) {
        System.err.println(title + ": " + ex);
        ex.printStackTrace();
        show(parent, title, ex.toString());
    }

    private static void show(final Component parent, final String title, final String message) {
        // Without a display only the printed text remains.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
