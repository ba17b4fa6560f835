/*
 * Plots one channel's spectrogram values (Y) against the values of the first reference channel
 * (X), pairing samples that share a time t computed as offset + inc * i from the reference
 * container. init looks up the reference container and reads units, and readEGU puts a unit text
 * on the plot's X axis. Autoscaling, point search, drawing and printing all walk the reference
 * samples, usually skip times outside this channel's window and the selection's spectrogram range,
 * and look up both values by time with getYofT. On log axes values are mapped to log10, with
 * non-positive values set to -20, before the shared affine transform turns them into pixels.
 * Methods that read the reference container check it for null first.
 */
package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import ttf.doocs.clnt.EqData;

/**
 * DataContainer class for Spectrogram Y versus X plot mode
 * the X values are taken from the reference channel container
 *
 */
public class DOOCSDataContainerSpectXY extends DOOCSDataContainerSpect {

    /**
     * Set by init to the first reference channel's container; it stays null for a reference
     * channel itself or when the lookup fails, and then no X data is available.
     */
    private DOOCSDataContainer refContainer; // Points to the reference channel

    /**
     * refContainer is not set here; it is resolved later in init.
     */
    public DOOCSDataContainerSpectXY(DOOCSChannel ch) {
        super(ch);
    }

    /**
     * Data callback called when new data arrives
     * @param dataOut Data arrived from DOOCS server
     * @param userData user data passed to the callback
     */
    @Override
    public void dataCallback(EqData dataOut, Object userData) {
        // Delegates unchanged; pairing with the reference X values happens at scale, draw and
        // print time, not on arrival.
        super.dataCallback(dataOut, userData);
    }

    /**
     * Init function
     */
    @Override
    protected void init() {
        errorMsg = "no data";
        descriptionMsg = facDev2Desc(channel.doocsAdr);
        ea.adr(channel.doocsAdr);
        // Outside run mode only the address is set; no reference lookup or unit read takes place.
        if (!(channel.plot.doocsRunMode)) {
            return;
        }
        if (ea.isValidFullAdr()) {
            // Only a non-reference channel needs an X source, and the lookup runs only while
            // refContainer is still null, so repeated init calls keep the first result.
            if (!(channel.isRefChannel) && (refContainer == null)) {
                // Any exception, such as get(0) on an empty reference list or a null link on the
                // way, is caught and leaves refContainer null instead of aborting init.
                try {
                    refContainer = channel.plot.doocsRefChannels.channels.get(0).dataContainer;
                } catch (Exception e) {
                    refContainer = null;
                }
            }
            readEGU();
        }
    }

    /**
     * Update scaling and equipment unit from DOOCS server
     */
    @Override
    public void readEGU() {
        // Loads this channel's scaling and unit first; the value of getEguText() is then copied to
        // the plot's X axis label.
        super.readEGU();
        channel.plot.cyvoTecAxisX.eguText = getEguText(); // For Y/X mode X axis = 1st reference channel
    }

    /**
     * Update autoscale of the X axis
     * @param xaxis reference X axis 
     * @param yaxis Y axis
     */
    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        if (refContainer == null) {
            return;
        }
        // Only a reference container that holds data without an error code contributes to the X
        // range.
        if (refContainer.hasData && (refContainer.data.error() == 0)) {
            if (refContainer.getDataLength() > 0) {
                for (int i = 0; i < refContainer.getDataLength(); i++) {
                    // Time of reference sample i; for example offset 2.0, inc 0.5 and i = 4 give t
                    // = 4.0, and the same t is passed twice to isInSpectRange as a one-point
                    // interval.
                    double t = refContainer.getDataOffset() + (refContainer.getDataInc() * i);
                    if (channel.plot.cyvoTecSelection.isInSpectRange(t, t)) {
                        double x = refContainer.getYofT(t);
                        // On a log X axis, non-positive values are skipped because they have no
                        // logarithm; comparisons use float, so autoMin and autoMax receive
                        // float-rounded values and are only ever widened.
                        if (((xaxis.isLog == true) && ((float) x <= 0.0)) == false) {
                            if (((float) x > xaxis.autoMax)) {
                                xaxis.autoMax = (float) x;
                            }
                            if (((float) x < xaxis.autoMin)) {
                                xaxis.autoMin = (float) x;
                            }
                        }
                    } // spect range
                }
            }
        }
    }

    /**
     * Update autoscale of the Y axis
     * @param xaxis reference X axis 
     * @param yaxis Y axis
     */
    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // A reference channel draws nothing, so it adds nothing to the Y range.
        if (channel.isRefChannel) {
            return;
        }
        // Only points whose raw X value lies inside the X axis' current actMin..actMax influence
        // the Y range, so Y fits the part of the curve that is visible.
        double xMin = xaxis.actMin;
        double xMax = xaxis.actMax;
        if ((hasData && (data.error() == 0)) && (refContainer != null)) {
            if (refContainer.getDataLength() > 0) {
                // This channel's time window; for example offset 10, inc 0.1 and length 50 give
                // t1Y = 15.0.
                double t0Y = getDataOffset();
                double t1Y = t0Y + (getDataInc() * getDataLength());

                for (int i = 0; i < refContainer.getDataLength(); i++) {
                    double t = refContainer.getDataOffset() + (refContainer.getDataInc() * i);
                    if (channel.plot.cyvoTecSelection.isInSpectRange(t, t)) {
                        // Earlier reference times are skipped, and the loop ends at the first time
                        // beyond t1Y, since times grow with i for a positive increment.
                        if (t < t0Y) {
                            continue;
                        }
                        if (t > t1Y) {
                            break;
                        }
                        double y = getYofT(t);
                        double x = refContainer.getYofT(t);

                        if ((x < xMin) || (x > xMax)) {
                            continue;
                        }
                        if (((yaxis.isLog == true) && (y <= 0.0))) {
                            continue;
                        }

                        if (y > yaxis.autoMax) {
                            yaxis.autoMax = y;
                        }
                        if (((float) y < yaxis.autoMin)) {
                            yaxis.autoMin = y;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the x-axis data value for index
     *
     * @param idx data index
     * @return data value
     */
    @Override
    public double getXData(int idx) {
        // The index refers to the reference container; with no reference, every X value is 0.0.
        if (refContainer == null) {
            return 0.0;
        }
        if (idx > refContainer.getDataLength()) {
            return 0.0;
        }
        // Returns the reference's Y data at the same index, not a time-aligned value.
        return refContainer.getYData(idx);
    }

    /**
     * Find closest data point within the visible axis ranges
     *
     * @param dp DOOCSFindDataPoint result
     * @param xaxis X axis
     * @param yaxis Y axis
     */
    @Override
    public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // Visible ranges; they are converted to log10 below for log axes so they compare with the
        // log-mapped point coordinates.
        double xmin = xaxis.actMin;
        double xmax = xaxis.actMax;
        double ymin = yaxis.actMin;
        double ymax = yaxis.actMax;
        int x1, y1;
        // Maps plot coordinates (log10 on log axes) to pixel positions.
        AffineTransform tr = channel.plot.doocsAdrList.transformerFind;
        if (hasValidData() == false) {
            return;
        }

        if (xaxis.isLog == true) {
            xmin = Math.log10(xmin);
            xmax = Math.log10(xmax);
        }
        if (yaxis.isLog == true) {
            ymin = Math.log10(ymin);
            ymax = Math.log10(ymax);
        }
        int len = getDataLength();
        // With at most one sample, the single Y value is offered as two candidates, at the left
        // and right ends of the X axis, so the horizontal line can be found from either end.
        if (len <= 1) {
            float f = (float) getYData(0);
            double x = xaxis.actMin;
            if (xaxis.isLog == true) {
                if (x <= 0) {
                    // Non-positive values have no log10 and are mapped to -20 instead; the same
                    // rule is used throughout this class.
                    x = -20;
                } else {
                    x = Math.log10(x);
                }
            }
            xmax = xaxis.actMax;
            if (xaxis.isLog == true) {
                if (xmax <= 0) {
                    xmax = -20;
                } else {
                    xmax = Math.log10(xmax);
                }
            }
            double y = (double) (f);
            if (yaxis.isLog == true) {
                if (y <= 0) {
                    y = -20;
                } else {
                    y = Math.log10(y);
                }
            }

            pt_s.setLocation(x, y);
            tr.transform(pt_s, pt);
            x1 = (int) pt.getX();
            y1 = (int) pt.getY();

            pt_s.setLocation(xmax, y);
            tr.transform(pt_s, pt);
            int x2 = (int) pt.getX();

            dp.find(x1, y1, x, y, getLocationAdr(0), getStatusMsg(0), channel, "");
            dp.find(x2, y1, x, y, getLocationAdr(0), getStatusMsg(0), channel, "");
        } else if ((len > 1) && (refContainer != null)) {
            double t0Y = getDataOffset();
            double t1Y = t0Y + (getDataInc() * getDataLength());

            for (int i = 0; i < refContainer.getDataLength(); i++) {
                double t = refContainer.getDataOffset() + (refContainer.getDataInc() * i);
                if (channel.plot.cyvoTecSelection.isInSpectRange(t, t)) {

                    if (t < t0Y) {
                        continue;
                    }
                    if (t > t1Y) {
                        break;
                    }
                    double y = getYofT(t);
                    double x = refContainer.getYofT(t);

                    if (xaxis.isLog == true) {
                        if (x <= 0) {
                            x = -20;
                        } else {
                            x = Math.log10(x);
                        }
                    }
                    if (yaxis.isLog == true) {
                        if (y <= 0) {
                            y = -20;
                        } else {
                            y = Math.log10(y);
                        }
                    }

                    pt_s.setLocation(x, y);
                    tr.transform(pt_s, pt);
                    int x2 = (int) pt.getX();
                    int y2 = (int) pt.getY();

                    if ((x >= xmin) && (x <= xmax) && (y >= ymin) && (y <= ymax)) {
                        dp.find(x2, y2, x, y, getLocationAdr(i), getStatusMsg(i), channel, "");
                    }
                }
            }
        }
    }

    /**
     * Returns text descriptions for a measurement result, for specific formatting (e.g. in a tooltip window...) 
     * @param dataX measurement result x value (log10 value for a logarithmic x axis)
     * @param dataY measurement result y value (log10 value for a logarithmic y axis)
     * @param adrString adress part of the tooltip string
     * @param yExtra extra information of the tooltip string 
     * @param fg forground component color 
     * @return the description text
     */
    @Override
    public String getToolTipText(double dataX, double dataY, String adrString, String yExtra, Color fg) {
        double y, x;
        String xEgu = "";
        // On log axes dataX and dataY arrive as log10 values, as produced by findClosestDataPoint,
        // so 10 to that power restores the real value; for example dataY = 2 gives 100.
        if (channel.plot.cyvoTecAxisY.isLog == true) {
            y = Math.pow(10, dataY);
        } else {
            y = dataY;
        }
        if (channel.plot.cyvoTecAxisX.isLog == true) {
            x = Math.pow(10, dataX);
        } else {
            x = dataX;
        }
        // The X unit comes from the reference channel and stays empty when there is none.
        if (refContainer != null) {
            xEgu = refContainer.eguText;
        }
        // Masking with 0xFFFFFF drops the alpha byte so that %06X gives a CSS hex color; for
        // example opaque red 0xFFFF0000 becomes FF0000.
        String tfg = String.format("style='color:#%06X;'", fg.getRGB() & 0xFFFFFF);
        String tcol = String.format("<span style='color:#%06X;'>&#9679;&nbsp;</span>", channel.lineColor.getRGB() & 0xFFFFFF);
        // While the crosshair is visible, differences from its data point are shown instead of
        // absolute values; Locale.ENGLISH keeps a dot as the decimal separator in %g.
        if (channel.plot.crossDP.isCrossVisible()) {
            return String.format(Locale.ENGLISH, "<html><div %s>%s &Delta;X=%g %s &nbsp;<br/>%s &Delta;Y=%g %s &nbsp;<br/> %s : %s &nbsp;</div></html>",
                    tfg, tcol, x - channel.plot.crossDP.getDataX(), xEgu, tcol, y - channel.plot.crossDP.getDataY(), eguText, yExtra, adrString);
        } else {
            return String.format(Locale.ENGLISH, "<html><div %s>%s X=%g %s &nbsp;<br/>%s Y=%g %s &nbsp;<br/> %s : %s &nbsp;</div></html>",
                    tfg, tcol, x, xEgu, tcol, y, eguText, yExtra, adrString);
        }
    }

    /**
     * Draw data function
     * @param g Graphics to draw in
     * @param xaxis x Axis data range
     * @param yaxis y Axis data range
     */
    @Override
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        Graphics2D offScreenGraphics;
        // In persistence mode drawing goes into the plot's offscreen buffer; if none is available,
        // the given Graphics is used.
        if (channel.plot.getPersistanceMode()) {
            offScreenGraphics = channel.plot.getOffscreenGraphics();
            if (offScreenGraphics != null) {
                g = offScreenGraphics; // write into offscreen buffer
            }
        }

        // Copies the plot's current transform into tr, because drawData maps every point with tr.
        tr.setTransform(channel.plot.doocsAdrList.transformer);
        drawData(g, xaxis, yaxis, channel.lineColor);
        // lastRedraw is updated only when data exists.
        if (hasData) {
            lastRedraw = System.currentTimeMillis();
        }
    }

    /**
     * Draw data implementation
     */
    @Override
    protected void drawData(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, Color col) {
        // The whole draw runs while holding the plot's SyncLock.
        synchronized (channel.plot.SyncLock) {
            if (channel.isRefChannel) {
                return; // has no data -> no graph
            }

            int x1 = 0, y1 = 0, i;
            int x2 = 0, y2 = 0, y0;
            double t0Y, t1Y;
            int dt = 0;
            Point2D po = new Point2D.Double();
            Graphics2D g2d = (Graphics2D) g;
            double x, y;
            g2d.setColor(col);
            g2d.setStroke(channel.strokeSize);

            // The clip can be null; in that case every segment is drawn.
            Rectangle clip = g.getClipBounds(); // clip!

            if (hasData && (data.error() == 0) && (refContainer != null)) {
                if (dataLength[0] > 0 && comment != null && comment.length() > 0) {
                    descriptionMsg = comment;
                }
                // drawing range (spectrogram range for time)
                t0Y = getDataOffset();
                t1Y = t0Y + (getDataInc() * getDataLength());
                // The first point is taken at the reference's first time, before any window or
                // spectrogram-range check.
                double t = refContainer.getDataOffset();

                if (refContainer.getDataLength() > 0) {
                    x = refContainer.getYofT(t);
                    // The baseline y0 is the pixel row of Y = 0, or of the axis minimum on a log
                    // axis; drawDataPoint receives it with every segment.
                    y = 0.0;
                    if (yaxis.isLog == true) {
                        y = Math.log10(yaxis.actMin);
                    } else {
                        y = 0.0;
                    }

                    po.setLocation(x, y); // project to baseline
                    tr.transform(po, pt);
                    y0 = (int) pt.getY(); // Y - axis works inverted ...!!
                    if (xaxis.isLog == true) {
                        if (x <= 0) {
                            x = -20;
                        } else {
                            x = Math.log10(x);
                        }
                    }

                    y = getYofT(t);
                    if (yaxis.isLog == true) {
                        if (y <= 0) {
                            y = -20;
                        } else {
                            y = Math.log10(y);
                        }
                    }
                    pt_s = new Point2D.Double();
                    pt_s.setLocation(x, y); // xy auf reelen wert umrechnen
                    tr.transform(pt_s, pt);
                    x1 = (int) pt.getX();
                    y1 = (int) pt.getY(); // erster punkt ok

                    // Each accepted sample ends a segment that starts at the previous accepted
                    // point; samples skipped by the spectrogram range leave x1 and y1 unchanged,
                    // so the line bridges over them.
                    for (i = 1; i < refContainer.getDataLength(); i++) {

                        t = refContainer.getDataOffset() + (refContainer.getDataInc() * i);
                        if (t < t0Y) {
                            continue;
                        }
                        if (t > t1Y) {
                            break;
                        }
                        if (channel.plot.cyvoTecSelection.isInSpectRange(t, t)) {

                            y = getYofT(t);
                            x = refContainer.getYofT(t);
                            if (xaxis.isLog == true) {
                                if (x <= 0) {
                                    x = -20;
                                } else {
                                    x = Math.log10(x);
                                }
                            }
                            if (yaxis.isLog == true) {
                                if (y <= 0) {
                                    y = -20;
                                } else {
                                    y = Math.log10(y);
                                }
                            }

                            pt_s.setLocation(x, y); // xy auf reelen wert umrechnen
                            tr.transform(pt_s, pt);
                            x2 = (int) pt.getX();
                            y2 = (int) pt.getY(); // zweiter punkt ok

                            // A segment is drawn only if it reaches horizontally into the clip: at
                            // least one end at or right of the left edge, and at least one end at
                            // or left of the right edge.
                            if (clip == null
                                    || ((x1 >= clip.x) || (x2 >= clip.x))
                                    && ((x1 <= clip.x + clip.width) || (x2 <= clip.x + clip.width))) {
                                drawDataPoint(g2d, x1, y1, x2, y2, y0, false, false, false);
                            }
                            // dt keeps the last horizontal step in pixels, for use in the final
                            // segment.
                            dt = x2 - x1;
                            x1 = x2;
                            y1 = y2;
                        }
                    }
                    // One more segment runs from the last point, stretched by the last step; for
                    // example, last points at x = 100 and 108 give a final segment from 108 to
                    // 116.
                    drawDataPoint(g2d, x1, y1, x2 + dt, y2, y0, false, false, false);

                }
            }
        }
    }

    /**
     * Write data into a PrintStream for printing or file storing
     * @param stream target stream
     */
    @Override
    public void print(PrintStream stream) {
        if (stream == null) {
            return;
        }
        if (refContainer == null) {
            return;
        }
        EqData xyData;

        // Builds a temporary XY EqData of type 102 with one (x, y) pair per reference sample,
        // paired by time; unlike drawing, no window or selection filter is applied.
        xyData = new EqData();
        xyData.set_type(102);
        for (int i = 0; i < refContainer.getDataLength(); i++) {

            double t = refContainer.getDataOffset() + (refContainer.getDataInc() * i);
            float x = (float) refContainer.getYofT(t);
            float y = (float) getYofT(t);
            xyData.set(x, y, i);
        }
        // The header names the reference address first, matching X versus Y.
        xyData.saveToStream(stream, refContainer.channel.doocsAdr + " versus " + channel.doocsAdr);
        // Releases the temporary container after writing.
        xyData.free();
        return;
    }

    /**
     * Write data into a file or STDOUT for printing or file storing
     * @param fileName Name of the file to write, if null or length < 1 the data is written to STDOUT
     */
    @Override
    public void print(String fileName) {
        if (refContainer == null) {
            return;
        }
        // Without a file name, the raw Y data, the raw reference data, an optional math result and
        // the time-paired points are written to standard output.
        if (fileName == null || fileName.length() < 1) {
            System.out.println("###Data of " + channel.doocsAdr + "; Description=" + getStatusMsg(0));

            for (int i = 0; i < getDataLength(); i++) {
                double y = getYData(i);
                System.out.println(i + " " + y);
            }
            if (refContainer != null) {
                System.out.println("###Ref Data of " + refContainer.channel.doocsAdr + "; Description=" + refContainer.getStatusMsg(0));
                for (int i = 0; i < refContainer.getDataLength(); i++) {
                    double x = refContainer.getYData(i);
                    System.out.println(i + " " + x);
                }
                System.out.println("###X/Y Data of " + refContainer.channel.doocsAdr + " versus " + channel.doocsAdr + "; Description=" + getStatusMsg(0));
            }
            // The math result is printed only when it is longer than two characters.
            if (mathResult != null && mathResult.length() > 2) {
                System.out.println("###Math result = " + mathResult);
            }

            // drawing range (spectrogram range for time)
            double t0Y = getDataOffset();
            double t1Y = t0Y + (getDataInc() * getDataLength());
            // Uses the same time window as drawData, but without the spectrogram-range check.
            for (int i = 0; i < refContainer.getDataLength(); i++) {
                double t = refContainer.getDataOffset() + (refContainer.getDataInc() * i);
                if (t < t0Y) {
                    continue;
                }
                if (t > t1Y) {
                    break;
                }
                float x = (float) refContainer.getYofT(t);
                float y = (float) getYofT(t);
                System.out.println("t=" + t + " X=" + x + " Y=" + y);
            }
        } else {
            // With a file name, the method opens the file and delegates to print(PrintStream);
            // exceptions are logged, and the stream is closed in finally whether or not writing
            // succeeded.
            PrintStream ps = null;
            try {
                ps = new PrintStream(fileName);
                print(ps);
            } catch (Exception ex) {
                Logger.getLogger(EqData.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
            return;
        }

    }

}
