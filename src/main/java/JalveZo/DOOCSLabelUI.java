/*
 * Paints a label sideways: the icon and text are laid out as for an upright label whose width and
 * height are swapped, then drawn through a rotated graphics transform. The three rectangles are
 * reused by every paint call.
 */
package JalveZo;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI drawing the text turned by 90 (upwards) or 270 degrees (downwards).
 */
public class DOOCSLabelUI extends BasicLabelUI {
    /**
     * 90 turns the text upwards; any other value takes the 270-degree branch in paint.
     */
    private final int angle;
    private final Rectangle paintIconR = new Rectangle();
    private final Rectangle paintTextR = new Rectangle();
    private final Rectangle paintViewR = new Rectangle();

    public DOOCSLabelUI(int angle) {
        this.angle = angle;
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // A label preferring 80 x 16 asks for 16 x 80.
        Dimension dim = super.getPreferredSize(c);
        return new Dimension(dim.height, dim.width);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel) c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if (icon == null && text == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets();
        // the view is laid out in the turned coordinates, so width and height change places
        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.width = c.getHeight() - (insets.top + insets.bottom);
        paintViewR.height = c.getWidth() - (insets.left + insets.right);
        // Cleared because layoutCL fills these in place and the fields keep the last call's
        // values.
        paintIconR.setBounds(0, 0, 0, 0);
        paintTextR.setBounds(0, 0, 0, 0);
        String clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);

        Graphics2D g2 = (Graphics2D) g;
        AffineTransform tr = g2.getTransform();
        if (angle == 90) {
            // With translate(-height, 0), turned point (u, v) lands at (v, height - u), so on a
            // label 100 high u = 0 is the bottom edge.
            g2.rotate(-Math.PI / 2);
            g2.translate(-c.getHeight(), 0);
        } else {
            // With translate(0, -width), turned point (u, v) lands at (width - v, u), so the text
            // reads downwards.
            g2.rotate(Math.PI / 2);
            g2.translate(0, -c.getWidth());
        }
        if (icon != null) {
            icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
        }
        if (text != null) {
            int textX = paintTextR.x;
            // layoutCL gives the top of the text box, but the text is drawn at its baseline.
            int textY = paintTextR.y + fm.getAscent();
            if (label.isEnabled()) {
                paintEnabledText(label, g, clippedText, textX, textY);
            } else {
                paintDisabledText(label, g, clippedText, textX, textY);
            }
        }
        // Restores the transform so later painting with g is not turned.
        g2.setTransform(tr);
    }
}
