package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

/**
 * Spectrum data of a channel (a spectrum or any one-column array from the control system): the
 * samples with their x axis start (xStart) and increment (xInc). Base of the DFT, file and XY
 * containers.
 */
public class DOOCSDataContainerSpect extends DOOCSDataContainer {

    /**
     * Spectra longer than this are cut to this many samples.
     */
    protected int maxLength = 1048576;
    protected int defaultLength = 2048;
    protected float[] dataArray = new float[defaultLength];
    protected byte[] dataComment = new byte[80];
    /** [0] length of the comment, [1] number of samples */
    protected int[] dataLength = new int[2];
    /** [0] x start, [1] x increment */
    protected float[] dataInc = new float[2];
    protected int[] dataStatus = new int[1];
    protected time_t[] dataTime = new time_t[1];
    protected float xStart = 0;
    protected float xInc = 1;
    protected String comment = "";
    protected int bufferNumber = 0;
    protected boolean setRequestRange = false;
    protected int resolutionReq = 1;
    protected int resolutionResult = 1;
    protected float sampleIncrement = 1;
    protected float sampleStart = 0;
    protected float nativeIncrement = 1;
    protected float nativeStart = 0;
    protected int nativeLength = 0;
    protected boolean hasNewDataOnce = false;
    protected Color bgColor = new Color(128, 128, 128, 60);

    public DOOCSDataContainerSpect(DOOCSChannel ch) {
        super(ch);
        dataTime[0] = new time_t();
    }

    @Override
    protected void init() {
        errorMsg = "no data";
        descriptionMsg = facDev2Desc(channel.doocsAdr);
        ea.adr(channel.doocsAdr);
        if (channel.plot.doocsRunMode && ea.isValidAdr()) {
            readEGU();
        }
    }

    /** Reads the unit, description and scaling of the Y axis (PROPERTY.EGU, .DESC). */
    public void readEGU() {
        readEGU(adrEgu);
    }

    /** Takes a new spectrum from the monitor (persistence mode: erases the old curve first). */
    @Override
    public void dataCallback(EqData dataOut, Object userData) {
        // A repaint is scheduled only when the last redraw was more than 100 ms ago.
        boolean flagRedraw = System.currentTimeMillis() - 100 > lastRedraw;
        boolean persist = channel.isVisible && channel.plot.getPersistanceMode() && channel.plot.getOffscreenGraphics() != null;
        if (persist && hasData) {
            // Persistence mode: the old curve is drawn again in the clear color to erase it,
            // before the data is replaced.
            drawData(channel.plot.getOffscreenGraphics(), channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, channel.plot.clearColor);
        }
        synchronized (channel.plot.SyncLock) {
            if (dataOut.error() != 0) {
                errorMsg = dataOut.get_string();
                hasData = false;
            } else {
                int len = Math.min(dataOut.array_length(), maxLength);
                // The buffer only grows, never shrinks.
                if (dataArray.length < len) {
                    dataArray = new float[len];
                }
                int code = dataOut.get_spectrum(dataComment, dataLength, dataInc, dataStatus, dataTime, dataArray);
                xStart = dataInc[0];
                xInc = dataInc[1];
                // The last byte of the comment length is left out.
                comment = dataLength[0] > 0 ? new String(dataComment, 0, dataLength[0] - 1).trim() : "";
                // get_spectrum's return code decides whether there is data.
                hasData = code > 0;
                errorMsg = hasData ? "" : "no spectrum data";
            }
        }
        updateCounter++;
        hasNewData = hasData;
        hasNewDataOnce = hasData;
        if (persist) {
            drawData(channel.plot.getOffscreenGraphics(), channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, channel.lineColor);
        }
        if (flagRedraw) {
            channel.plot.scheduleRepaint();
        }
    }

    @Override
    public boolean hasValidData() {
        return hasData && data.error() == 0;
    }

    @Override
    public float[] getSelectedData() {
        return hasValidData() ? dataArray : null;
    }

    @Override
    public int getDataLength() {
        return hasData ? dataLength[1] : 0;
    }

    @Override
    public double getDataInc() {
        return xInc;
    }

    @Override
    public double getDataOffset() {
        return xStart;
    }

    @Override
    public double getYData(int idx) {
        // idx must be below getDataLength(). It is not checked here.
        return dataArray[idx];
    }

    @Override
    public double getXData(int idx) {
        return xStart + (double) xInc * idx;
    }

    /** The sample at x (time), the nearest one; the ends outside the spectrum. */
    @Override
    public double getYofT(double t) {
        int n = getDataLength();
        if (n == 0) {
            return 0;
        }
        // The nearest sample. With xStart 10, xInc 0.5 and t = 11.2: 1.2 / 0.5 = 2.4, giving index
        // 2. The result is then clamped to 0 .. n-1.
        int i = (int) Math.round((t - getDataOffset()) / getDataInc());
        return getYData(Math.max(0, Math.min(n - 1, i)));
    }

    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        int n = getDataLength();
        if (n > 0 && hasValidData()) {
            double a = getXData(0);
            double b = getXData(n - 1);
            xaxis.autoMin = Math.min(xaxis.autoMin, Math.min(a, b));
            xaxis.autoMax = Math.max(xaxis.autoMax, Math.max(a, b));
        }
    }

    /** Widens the Y range by the samples inside the X range shown (on a log axis the positive ones). */
    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        if (!hasValidData()) {
            return;
        }
        for (int i = 0; i < getDataLength(); i++) {
            double x = getXData(i);
            double y = getYData(i);
            if (x >= xaxis.actMin && x <= xaxis.actMax && !(yaxis.isLog && y <= 0)) {
                yaxis.autoMin = Math.min(yaxis.autoMin, y);
                yaxis.autoMax = Math.max(yaxis.autoMax, y);
            }
        }
    }

    /** A value in the coordinates of the transform: log10 on a log axis, -20 for values below 0. */
    static double scaled(double v, CyvoTecAxis axis) {
        if (!axis.isLog) {
            return v;
        }
        // Values of 0 or below map to -20, that is to say 1e-20, so the log stays finite.
        return v <= 0 ? -20 : Math.log10(v);
    }

    /** Draws the samples from left to right in the channel's line style. */
    @Override
    protected void drawData(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, Color col) {
        synchronized (channel.plot.SyncLock) {
            int n = getDataLength();
            if (!hasValidData() || n == 0) {
                return;
            }
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(col);
            g2d.setStroke(channel.strokeSize);
            Rectangle clip = g.getClipBounds();
            // Only the y of this point is used: the baseline at 0 on a linear axis, at the axis
            // minimum on a log axis.
            Point2D po = new Point2D.Double(getXData(0), yaxis.isLog ? Math.log10(yaxis.actMin) : 0);
            tr.transform(po, po);
            int y0 = (int) po.getY();
            int x1 = 0;
            int y1 = 0;
            int dx = 0;
            for (int i = 0; i < n; i++) {
                po.setLocation(scaled(getXData(i), xaxis), scaled(getYData(i), yaxis));
                tr.transform(po, po);
                int x2 = (int) po.getX();
                int y2 = (int) po.getY();
                if (i > 0) {
                    // Segments with both ends left of, or both right of, the clip are not drawn.
                    // x1 and y1 still move on.
                    boolean outside = clip != null && ((x1 < clip.x && x2 < clip.x)
                            || (x1 > clip.x + clip.width && x2 > clip.x + clip.width));
                    if (!outside) {
                        drawDataPoint(g2d, x1, y1, x2, y2, y0, false, false, false);
                    }
                    // The width of the last step, used for the final sample.
                    dx = x2 - x1;
                }
                x1 = x2;
                y1 = y2;
            }
            // the last sample: its bar or mark, one step wide
            drawDataPoint(g2d, x1, y1, x1 + dx, y1, y0, false, false, false);
        }
    }
}
