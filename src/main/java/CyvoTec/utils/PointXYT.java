/*
 * A mutable point that holds double x and y, a long t and a removal flag. The no-argument
 * constructor zeroes all numbers and clears the flag.
 */
package CyvoTec.utils;

public class PointXYT {


    //~--- fields -------------------------------------------------------------

    public double x;

    public double y;

    public long t;

    public boolean toBeRemoved;

    //~--- constructors -------------------------------------------------------

    public PointXYT() {
        super();
        this.toBeRemoved = false;
        this.t           = 0;
        this.x           = 0.0;
        this.y           = 0.0;
    }

    /**
     * All four fields are taken as given, including an initial removal flag.
     */
    public PointXYT(double x, double y, long t, boolean toBeRemoved) {
        this.toBeRemoved = toBeRemoved;
        this.t           = t;
        this.x           = x;
        this.y           = y;
    }

    //~--- get methods --------------------------------------------------------

    public boolean isToBeRemoved() {
        return toBeRemoved;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public long getT() {
        return t;
    }

    //~--- set methods --------------------------------------------------------

    public void setToBeRemoved(boolean toBeRemoved) {
        this.toBeRemoved = toBeRemoved;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setT(long t) {
        this.t = t;
    }

    /**
     * Sets all three values at once and always clears the removal flag, so reusing a point this
     * way undoes an earlier `setToBeRemoved(true)`. The single-field setters leave the flag as it
     * was.
     */
    public void setXYT(double x, double y, long t) {
        this.x           = x;
        this.y           = y;
        this.t           = t;
        this.toBeRemoved = false;
    }
}
