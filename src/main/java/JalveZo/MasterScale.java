package JalveZo;

import CyvoTec.CyvoTec_2;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

/**
 * Keeps the time axes of a panel's plots together: a new X range set on one plot is given to the
 * other plots of the same kind in its panel.
 */
public class MasterScale {

    /**
     * Only static methods; no instances.
     */
    private MasterScale() {
    }

    /**
     * Gives the X range of the plot to the other plots of its type in its panel, once the range
     * being set now is in place (on the event thread, after the caller's event).
     */
    public static void scaleAll(final CyvoTec_2 plot) {
        // Deferred so that the range the caller is setting now has reached the plot's axis before
        // it is copied.
        SwingUtilities.invokeLater(() -> {
            DOOCSLayeredPane panel = DOOCSParameter.getLastLayeredPane(plot);
            if (panel != null) {
                scale(panel, plot);
            }
        });
    }

    private static void scale(Container c, CyvoTec_2 plot) {
        for (Component comp : c.getComponents()) {
            // Only plots of the same plotType follow, never the plot itself; other containers are
            // searched, but a matching plot's own children are not.
            if (comp instanceof CyvoTec_2 && comp != plot && ((CyvoTec_2) comp).plotType == plot.plotType) {
                CyvoTec_2 other = (CyvoTec_2) comp;
                other.cyvoTecAxisX.setAutoScale(plot.cyvoTecAxisX.getAutoScale());
                other.cyvoTecAxisX.setActMinMax(plot.cyvoTecAxisX.getMin(), plot.cyvoTecAxisX.getMax());
                other.scheduleRescale();
            } else if (comp instanceof Container) {
                scale((Container) comp, plot);
            }
        }
    }
}
