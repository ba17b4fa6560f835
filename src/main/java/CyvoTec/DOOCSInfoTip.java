package CyvoTec;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The data tips of one channel: points the user pinned with a click while the plot shows data
 * tips. Each is drawn as a circle on the point with a box holding its text; a click on the box
 * removes it again. Points are kept in data coordinates, so they follow zoom and rescale.
 */
public class DOOCSInfoTip {

    private final CyvoTec_2 plot;
    /**
     * The three lists run in parallel: index i of each belongs to the same tip. add, remove and
     * cancel always change all three together.
     */
    private final List<Point2D> points = new ArrayList<Point2D>();
    private final List<String> texts = new ArrayList<String>();
    private final List<java.awt.Rectangle> boxes = new ArrayList<java.awt.Rectangle>();

    public DOOCSInfoTip(CyvoTec_2 p) {
        plot = p;
    }

    /** Pins a tip at data coordinates (log10 values on log axes, as DOOCSFindDataPoint has them). */
    public synchronized void add(double x, double y, String text) {
        points.add(new Point2D.Double(x, y));
        texts.add(text);
        // The box stays empty until the first paint sets its bounds, so isOnIndex finds no tip
        // that has not been drawn yet.
        boxes.add(new java.awt.Rectangle());
    }

    /**
     * idx must lie in 0..size-1; otherwise the list throws IndexOutOfBoundsException.
     */
    public synchronized void remove(int idx) {
        points.remove(idx);
        texts.remove(idx);
        boxes.remove(idx);
    }

    /** @return the index of the tip whose box holds the pixel, -1 for none */
    public synchronized int isOnIndex(int x, int y) {
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized String getText(int idx) {
        return idx >= 0 && idx < texts.size() ? texts.get(idx) : null;
    }

    /** @return the pixel position of the tip's point */
    public synchronized Point getPosition(int idx) {
        if (idx < 0 || idx >= points.size()) {
            return null;
        }
        // The point is transformed on each call, so the pixel follows the current zoom and scale.
        // The result is truncated to whole pixels.
        Point2D p = plot.doocsAdrList.transformerFind.transform(points.get(idx), null);
        return new Point((int) p.getX(), (int) p.getY());
    }

    public synchronized void cancel() {
        points.clear();
        texts.clear();
        boxes.clear();
    }

    /** Draws the tips in the colour set on g. */
    public synchronized void paintComponent(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        Color col = g.getColor();
        for (int i = 0; i < points.size(); i++) {
            Point p = getPosition(i);
            g.setColor(col);
            g.drawOval(p.x - 4, p.y - 4, 8, 8);
            String t = texts.get(i);
            java.awt.Rectangle r = boxes.get(i);
            // The box starts 6 px right of the point, with its bottom 4 px above it. For example,
            // point (100,50) with a text height of 12 gives a box at (106,32) that is 14 high.
            r.setBounds(p.x + 6, p.y - fm.getHeight() - 6, fm.stringWidth(t) + 6, fm.getHeight() + 2);
            g.setColor(new Color(255, 255, 220));
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(col);
            g.drawRect(r.x, r.y, r.width, r.height);
            // A line runs from the point to the box's lower left corner.
            g.drawLine(p.x, p.y, r.x, r.y + r.height);
            g.setColor(Color.BLACK);
            g.drawString(t, r.x + 3, r.y + fm.getAscent() + 1);
        }
        // Restores the colour, so the caller's g ends with the colour it came with.
        g.setColor(col);
    }
}
