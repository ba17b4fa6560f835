package JalveZo;

import java.awt.Rectangle;

/**
 * The two end points of a line, relative to the line component's corner.
 */
public class DOOCSLinePoints {
    /** a new line runs from corner to corner of the new line component (50 x 50) */
    public int x1, y1, x2 = 50, y2 = 50;

    /**
     * The rectangle holds x1, y1, x2, y2 in place of x, y, width, height.
     */
    public void setNewPoints(Rectangle points) {
        // x2 and y2 travel as width and height. For example, a rectangle (10, 40, 0, 5) is a line
        // from 10,40 to 0,5.
        setNewPoints(points.x, points.y, points.width, points.height);
    }

    public void setNewPoints(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public String toString() {
        // This is the same "a,b,c,d" form as getDoocsBounds, so convertToBounds reads it back.
        return x1 + "," + y1 + "," + x2 + "," + y2;
    }
}
