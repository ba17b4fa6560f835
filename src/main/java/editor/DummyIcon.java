package editor;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An empty icon of the given size, so that menu items without a picture line up with those that
 * have one.
 */
public class DummyIcon implements Icon {
    private final int size;

    /**
     * Square: width and height are both size.
     */
    public DummyIcon(int size) {
        this.size = size;
    }

    /**
     * Paints nothing; only its size takes room.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        return size;
    }

    @Override
    public int getIconHeight() {
        return size;
    }
}
