package editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A small square of one colour with a dark frame, e.g. beside a colour value in a table.
 */
public class ColorIcon extends DummyIcon {
    private final Color color;

    public ColorIcon(Color color) {
        // Always 12 × 12 pixels.
        super(12);
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
        g.setColor(Color.DARK_GRAY);
        // drawRect covers width + 1 pixels, so the frame is drawn one pixel smaller to stay inside
        // the square.
        g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
    }
}
