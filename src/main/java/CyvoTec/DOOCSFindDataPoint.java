package CyvoTec;

/**
 * The data point closest to a pixel position (the mouse): the containers offer their points to
 * find() with pixel and data coordinates (log10 values on log axes); the nearest one is kept.
 * A kept point can be shown as a cross, to which tool tips then give differences.
 */
public class DOOCSFindDataPoint {

    public int mouseX;
    public int mouseY;
    /** pixel distance of the point found, MAX_VALUE when none */
    public double distance = Double.MAX_VALUE;
    public int pixelX;
    public int pixelY;
    public double dataX;
    public double dataY;
    public String extra;
    public DOOCSChannel channel;
    private boolean crossVisible = false;

    public DOOCSFindDataPoint() {
    }

    public DOOCSFindDataPoint(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /**
     * Offers one point; it is kept only when it is strictly closer to the mouse than the point
     * kept so far. Of equally distant points, the one offered first stays.
     */
    public void find(int x1, int y1, double x, double y, String locAdr, String sts, DOOCSChannel ch, String extraText) {
        // For example, with the mouse at (10,10) and the point at (13,14), the distance is 5.
        double d = Math.hypot(x1 - mouseX, y1 - mouseY);
        if (d < distance) {
            distance = d;
            pixelX = x1;
            pixelY = y1;
            dataX = x;
            dataY = y;
            channel = ch;
            extra = extraText;
        }
    }

    /** The value of a coordinate found: log10 values of log axes are raised again. */
    static double value(double d, CyvoTecAxis axis) {
        return axis.isLog ? Math.pow(10, d) : d;
    }

    /** Makes the point found the cross: its values (not log10) are kept. */
    public void setCross(DOOCSFindDataPoint dp, CyvoTec_2 plot) {
        pixelX = dp.pixelX;
        pixelY = dp.pixelY;
        // The found point holds log10 values on log axes, and these are raised here so the cross
        // keeps plain values: on a log axis, 2 becomes 100.
        dataX = value(dp.dataX, plot.cyvoTecAxisX);
        dataY = value(dp.dataY, plot.cyvoTecAxisY);
        channel = dp.channel;
        crossVisible = true;
    }

    public void hideCross() {
        crossVisible = false;
    }

    public boolean isCrossVisible() {
        return crossVisible;
    }

    public double getDataX() {
        return dataX;
    }

    public double getDataY() {
        return dataY;
    }
}
