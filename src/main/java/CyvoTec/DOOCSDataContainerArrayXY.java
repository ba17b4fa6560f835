/*
 * Holds the latest DOOCS array reading for one plot channel as parallel X, Y and status arrays,
 * and draws, auto-scales, hit-tests and exports it. dataCallback copies a received EqData into
 * these arrays under the plot's SyncLock. It decodes spectrum, x/y-pair or x/y/z/status data
 * depending on the data type, then sets the new-data flags. drawData, findClosestDataPoint and the
 * auto-scale methods read the same arrays through getDataLength, getXData and getYData and map
 * values to pixels with an affine transform. On log axes each value is taken as log10, with
 * non-positive values pinned to -20. In persistence mode the old trace is painted white on the
 * offscreen image before the update, and the new trace in the channel colour after it.
 */
package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dXY;
import ttf.doocs.clnt.dXYZS;

public class DOOCSDataContainerArrayXY extends DOOCSDataContainerSpect {

    /**
     * X coordinate of each sample, parallel to dataArray: index i of dataArrayX, dataArray and
     * dataArraySts describes one point. dataCallback reallocates all three together.
     */
    float dataArrayX[] = new float[defaultLength];
    /**
     * Per-point status, filled only for x/y/z/status data; drawData turns it into a segment colour
     * when hasStatus is set.
     */
    int dataArraySts[] = new int[defaultLength];
    /**
     * True only after x/y/z/status tuples were read; spectrum reads leave it unchanged and
     * x/y-pair reads clear it.
     */
    private boolean hasStatus = false;
    /**
     * Data container of the first reference channel, looked up once by init for non-reference
     * channels; print(String) does nothing while it is null.
     */
    private DOOCSDataContainer refContainer;

    public DOOCSDataContainerArrayXY(DOOCSChannel ch) {
        super(ch);
    }

    /**
     * Data refresh callback
     *
     * @param dataOut received data
     * @param userData Param1 (integer) for data filling selection
     */
    @Override
    public void dataCallback(EqData dataOut, Object userData) {
        long nowMilli = System.currentTimeMillis();
        // Decided before the update: the callback schedules a repaint only if more than 100 ms
        // have passed since paintComponent last drew data.
        boolean flagRedraw = (nowMilli - 100) > lastRedraw;

        int code = 0; //nonzero when spectrum data was read
        //<editor-fold defaultstate="collapsed" desc="Persistence code">
        if (channel.isVisible) {
            // First persistence pass: redraw the current, still unchanged trace in white on the
            // offscreen image so it is erased before new data overwrites the arrays.
            if (channel.plot.getPersistanceMode()) {
                if (channel.plot.getOffscreenGraphics() != null) {
                    drawData(channel.plot.getOffscreenGraphics(), channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, Color.WHITE);
                }
            }
        }
        //</editor-fold>

        synchronized (channel.plot.SyncLock) {

            //<editor-fold defaultstate="collapsed" desc="Data copy code">
            try {
                // On a nonzero error the arrays keep their old contents, but hasData is cleared so
                // drawing and auto-scaling ignore them.
                int err = dataOut.error();
                if (err != 0) {
                    errorMsg = dataOut.get_string();
                    hasData = false;
                    // connection-type errors: reset the address and the data object
                    switch (err) {
                        case 73:
                        case 45:
                        case 2:
                        case 38:
                            // For the listed codes the address is set again and the data object is
                            // reinitialised so the next request starts fresh.
                            setRequestRange = false;
                            ea.adr(channel.doocsAdr);
                            data.init();
                    }
                } else {
                    //is array
                    int len = dataOut.array_length();
                    if (len > maxLength) {
                        // Caps the number of points copied, and therefore the buffer size, at
                        // maxLength.
                        len = maxLength; //limit display buffer size
                    }
                    // Buffers only grow, never shrink, and old contents are dropped on growth.
                    // Example: the previous length is 500 and 800 points arrive, so all three
                    // arrays become length 800.
                    if (dataLength[1] < len) {
                        dataArray = new float[len];
                        dataArrayX = new float[len];
                        dataArraySts = new int[len];
                    }
                    hasData = true;
                    errorMsg = "";
                    try {
                        switch (dataOut.type()) {
                            case 19: // spectrum
                                resolutionResult = resolutionReq;

                                // A global spectrum range is defined, so only the sample indices
                                // inside the selection are copied, packed from position 0.
                                if (channel.plot.useGlobalTimeRange && channel.plot.cyvoTecSelection.isGlobalSpectRangeDefined()) {
                                    comment = dataOut.get_spec_comm();
                                    dataLength[1] = dataOut.array_length();
                                    xInc = dataOut.get_increment();
                                    // Sentinel meaning "start not yet set"; it is replaced by the
                                    // X of the first sample kept.
                                    xStart = -1.111111e6f;

                                    int cnt = 0;
                                    for (int i = 0; i < dataLength[1]; i++) {
                                        float f1 = dataOut.get_float(i);
                                        // cnt < len stops writes past the capped buffer even when
                                        // more samples fall inside the range.
                                        if (cnt < len && channel.plot.cyvoTecSelection.isInSpectRange(i, i)) {
                                            dataArray[cnt] = f1;
                                            if (xStart == -1.111111e6f) {
                                                xStart = (dataOut.get_start() + i) * xInc;
                                            }
                                            // X values are rebuilt from the first kept sample at
                                            // even steps, so gaps in the selection close up.
                                            // Example: start 0, increment 0.5, kept indices 10 and
                                            // 20 give X values 5.0 and 5.5.
                                            dataArrayX[cnt] = (xStart + (cnt * xInc));
                                            cnt++;
                                        }
                                    }
                                    // From here on, the number of points kept is the valid length.
                                    dataLength[1] = cnt;
                                    code = 1;
                                } else {
                                    // Without a global range, get_spectrum fills the comment,
                                    // lengths, start/increment pair, status, time and Y values in
                                    // one call; its return value is checked below.
                                    code = dataOut.get_spectrum(dataComment, dataLength, dataInc, dataStatus, dataTime, dataArray);
                                    xStart = dataInc[0];
                                    xInc = dataInc[1];
                                    for (int i = 0; i < dataLength[1]; i++) {
                                        dataArrayX[i] = xStart + (i * xInc);
                                    }

                                    if (dataLength[0] > 0) {
                                        // dataLength[0] is the comment length; the text is cut to
                                        // one character less than that and trimmed.
                                        comment = (new String(dataComment)).substring(0, dataLength[0] - 1).trim();
                                        bufferNumber = dataStatus[0];
                                    } else {
                                        comment = "";
                                    }
                                }

                                sampleIncrement = xInc; //check sign
                                // A zero or negative increment is replaced by 1 so later sample
                                // arithmetic never uses a non-positive step.
                                if (sampleIncrement <= 0) {
                                    sampleIncrement = 1;
                                };
                                sampleStart = xStart * sampleIncrement / sampleIncrement;

                                // userData 1 marks the request whose result is the channel's
                                // native sampling; only then are start, step and length recorded
                                // and X auto-scaling triggered.
                                if ((Integer) userData == 1) {
                                    nativeIncrement = sampleIncrement;
                                    nativeLength = len;
                                    nativeStart = xStart;
                                    if (channel.plot.cyvoTecAxisX.getAutoScale()) {
                                        channel.plot.autoScaleX();
                                    }
                                }

                                // get_spectrum returns 0 when it read no spectrum; in the
                                // range-filter path code is set to 1 instead.
                                if (code == 0) {
                                    hasData = false;
                                }
                                break;
                            case 102: // x/y pairs
                                resolutionResult = 1;
                                // For pairs and tuples every point carries its own X, so the
                                // length is the capped array length and the resolution is 1.
                                dataLength[1] = len;
                                if (dataLength[1] > 0) {
                                    for (int i = 0; i < dataLength[1]; i++) {
                                        dXY xy = (dXY) dataOut.get_xy(i);
                                        dataArrayX[i] = xy.x_data;
                                        dataArray[i] = xy.y_data;
                                    }
                                    hasData = true;
                                    hasStatus = false;
                                }
                                break;
                            case 108: // x/y/z/status tuples
                                resolutionResult = 1;
                                dataLength[1] = len;
                                if (dataLength[1] > 0) {
                                    for (int i = 0; i < dataLength[1]; i++) {
                                        dXYZS xyz = (dXYZS) dataOut.get_xyzs(i);
                                        dataArrayX[i] = xyz.x;
                                        dataArray[i] = xyz.y;
                                        dataArraySts[i] = xyz.status;
                                    }
                                    hasData = true;
                                    hasStatus = true;
                                }
                                break;
                            default:
                                // Other types copy nothing: the arrays and length stay as they
                                // were, while hasData remains true from above.
                                resolutionResult = 1;
                        }
                    } catch (Exception e) {
                        // Any failure while decoding, including a userData that is not an Integer,
                        // marks the data invalid and keeps the exception text for display.
                        hasData = false;
                        errorMsg = "Can't read: " + e.getMessage();
                    }
                }

            } catch (Exception e) {
                errorMsg = "Read ERROR!" + e.toString();
                hasData = false;
            }
//</editor-fold>

        } //END of synchronized (channel.plot.SyncLock)

        // Both flags follow the outcome of this callback; updateCounter counts every callback,
        // failed ones included.
        hasNewData = hasData;
        hasNewDataOnce = hasData;
        this.updateCounter++;

        //<editor-fold defaultstate="collapsed" desc="Persistence code">
        if (channel.isVisible) {
            // Second persistence pass: draw the freshly copied data in the channel colour over the
            // erased trace.
            if (channel.plot.getPersistanceMode()) {
                if (channel.plot.getOffscreenGraphics() != null) {
                    drawData(channel.plot.getOffscreenGraphics(), channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, channel.lineColor);
                }
            }
        }
        //</editor-fold>

        if (flagRedraw) {
            channel.plot.scheduleRepaint();
        }
    }

    /**
     * Reset the data container and look up the reference channel
     */
    @Override
    protected void init() {
        // Resets the message and address; in run mode it also binds the reference container once
        // and reads the engineering units.
        errorMsg = "no data";
        descriptionMsg = facDev2Desc(channel.doocsAdr);
        ea.adr(channel.doocsAdr);
        // Outside run mode only the address is set; the reference lookup and unit read are
        // skipped.
        if (!channel.plot.doocsRunMode) {
            return;
        } else {
            if (ea.isValidFullAdr()) {
                // Reference channels never bind to themselves, and a container found earlier is
                // kept. If the reference list is empty the lookup throws and refContainer stays
                // null.
                if ((channel.isRefChannel == false) && (refContainer == null)) {
                    try {
                        refContainer = channel.plot.doocsRefChannels.channels.get(0).dataContainer;
                    } catch (Exception e) {
                        refContainer = null;
                    }
                }

                readEGU();
            }
        }
    }

    /**
     * Only widens xaxis.autoMin/autoMax with this channel's X values, so the caller must reset
     * them before combining channels. On a log axis, non-positive X values are skipped.
     */
    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        if (getDataLength() > 0) {
            for (int i = 0; i < getDataLength(); i++) {
                float f = dataArrayX[i];
                if (xaxis.isLog && (f <= 0)) {
                    continue;
                }
                if (f > xaxis.autoMax) {
                    xaxis.autoMax = f;
                }
                if (f < xaxis.autoMin) {
                    xaxis.autoMin = f;
                }
            }
        }
    }

    /**
     * Same widening for Y, but only when the last read succeeded and the data object reports no
     * error.
     */
    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {

        double xMin = xaxis.actMin;
        double xMax = xaxis.actMax;
        if (hasData && data.error() == 0 && getDataLength() > 0) {
            for (int i = 0; i < getDataLength(); i++) {
                float f = dataArray[i];
                if (yaxis.isLog && (f <= 0)) {
                    continue;
                }
                if (f > yaxis.autoMax) {
                    yaxis.autoMax = f;
                }
                if (f < yaxis.autoMin) {
                    yaxis.autoMin = f;
                }
            }
        }
    }

    @Override
    public double getXData(int idx) {
        // An index above the current length yields 0.
        if (idx > getDataLength()) {
            return 0;
        }
        return dataArrayX[idx];
    }

    @Override
    public int getStatusData(int idx) {
        if (idx > getDataLength()) {
            return 0;
        }
        return dataArraySts[idx];
    }

    /**
     * Offers candidate pixel positions to dp in the transform's coordinates, with axis limits and
     * values converted to log10 on log axes.
     */
    @Override
    public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        double xmin = xaxis.actMin;
        double xmax = xaxis.actMax;
        double ymin = yaxis.actMin;
        double ymax = yaxis.actMax;

        // Uses the plot's separate find transform rather than the drawing transform tr.
        AffineTransform tr = channel.plot.doocsAdrList.transformerFind;

        if (hasValidData()) {
            //convert to lin
            if (xaxis.isLog) {
                xmin = Math.log10(xmin);
                xmax = Math.log10(xmax);
            }
            if (yaxis.isLog) {
                ymin = Math.log10(ymin);
                ymax = Math.log10(ymax);
            }

            int len = getDataLength();
            // A single value is treated as a horizontal line: two candidates are offered at the
            // left and right edges of the X axis, both at that value's Y.
            if (len <= 1) {
                float f = (float) getYData(0);
                double x = xaxis.actMin;
                if (xaxis.isLog) {
                    if (x <= 0) {
                        x = -20;
                    } else {
                        x = Math.log10(x);
                    }
                };
                xmax = xaxis.actMax;
                if (xaxis.isLog) {
                    if (xmax <= 0) {
                        xmax = -20;
                    } else {
                        xmax = Math.log10(xmax);
                    }
                };
                double y = f;
                if (yaxis.isLog) {
                    if (y <= 0) {
                        y = -20;
                    } else {
                        y = Math.log10(y);
                    }
                };
                pt_s.setLocation(x, y);
                tr.transform(pt_s, pt);
                int x1 = (int) pt.getX();
                int y1 = (int) pt.getY();

                pt_s.setLocation(xmax, y);
                tr.transform(pt_s, pt);
                int x2 = (int) pt.getX();

                dp.find(x1, y1, x, y, getLocationAdr(0), getStatusMsg(0), channel, "");
                dp.find(x2, y1, x, y, getLocationAdr(0), getStatusMsg(0), channel, "");

            } else if (len > 1) {
                for (int i = 0; i < getDataLength(); i++) {
                    double y = getYData(i);
                    double x = getXData(i);
                    if (xaxis.isLog) {
                        if (x <= 0) {
                            x = -20;
                        } else {
                            x = Math.log10(x);
                        }
                    };
                    if (yaxis.isLog) {
                        if (y <= 0) {
                            y = -20;
                        } else {
                            y = Math.log10(y);
                        }
                    };
                    pt_s.setLocation(x, y);
                    tr.transform(pt_s, pt);
                    int x2 = (int) pt.getX();
                    int y2 = (int) pt.getY();

                    // With several points, only those inside the visible axis window, compared in
                    // the converted scale, are offered.
                    if (x >= xmin && x <= xmax && y >= ymin && y <= ymax) {
                        dp.find(x2, y2, x, y, getLocationAdr(i), getStatusMsg(i), channel, "");
                    }
                }
            }
        }
    }

    @Override
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        Graphics2D offScreenGraphics;
        //<editor-fold defaultstate="collapsed" desc="Persistance code">
        if (channel.plot.getPersistanceMode()) {
            offScreenGraphics = channel.plot.getOffscreenGraphics();
            if (offScreenGraphics != null) {
                g = offScreenGraphics;
            }
        }
        //</editor-fold>
        tr.setTransform(channel.plot.doocsAdrList.transformer);
        drawData(g, xaxis, yaxis, channel.lineColor);
        if (hasData) {
            // lastRedraw is updated only when data was drawn, which dataCallback uses to limit
            // repaints.
            lastRedraw = System.currentTimeMillis();
        }
    }

    /**
     * convert given data to coordinates used by Java2D framework and draw them
     *
     * @param g graphics to draw on
     * @param xaxis x axis
     * @param yaxis y axis
     * @param col line color
     */
    @Override
    protected void drawData(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, Color col) {
        // Draws consecutive points as segments via drawDataPoint under the same lock the callback
        // writes with, so arrays and length cannot change mid-draw.
        synchronized (channel.plot.SyncLock) {
            int x2 = 0;
            int y2 = 0;
            int x0 = 0;
            Point2D po = new Point2D.Double();

            Graphics2D g2d = (Graphics2D) g;

            //<editor-fold defaultstate="collapsed" desc="Draw spectrum code">
            g2d.setColor(col);
            g2d.setStroke(channel.strokeSize);

            Rectangle clip = g.getClipBounds();
            if (hasData && data.error() == 0) {
                // A non-empty spectrum comment replaces the channel description.
                if ((dataLength[0] > 0) && comment != null && comment.length() > 0) {
                    descriptionMsg = comment;
                }
                if (getDataLength() > 0) {
                    double x = getXData(0);
                    double y = getYData(0);
                    // Baseline: Y of 0 on a linear axis, or log10 of the axis minimum on a log
                    // axis. Its pixel row y0 is passed to every drawDataPoint call.
                    if (yaxis.isLog) {
                        y = Math.log10(yaxis.actMin);
                    } else {
                        y = 0;
                    }
                    po.setLocation(x, y);
                    tr.transform(po, pt);
                    int y0 = (int) pt.getY();
                    y = getYData(0);

                    if (xaxis.isLog) {
                        if (x <= 0) {
                            x = -20;
                        } else {
                            x = Math.log10(x);
                        }
                    }
                    if (yaxis.isLog) {
                        if (y <= 0) {
                            y = -20;
                        } else {
                            y = Math.log10(y);
                        }
                    }
                    pt_s = new Point2D.Double();
                    pt_s.setLocation(x, y);
                    tr.transform(pt_s, pt);
                    int x1 = (int) pt.getX();
                    int y1 = (int) pt.getY();
                    for (int i = 1; i < getDataLength(); i++) {
                        y = getYData(i);
                        x = getXData(i);

                        if (xaxis.isLog) {
                            if (x <= 0) {
                                x = -20;
                            } else {
                                x = Math.log10(x);
                            }
                        }
                        if (yaxis.isLog) {
                            if (y <= 0) {
                                y = -20;
                            } else {
                                y = Math.log10(y);
                            }
                        }
                        pt_s.setLocation(x, y);
                        tr.transform(pt_s, pt);
                        x2 = (int) pt.getX();
                        y2 = (int) pt.getY();
                        // A segment is skipped only when both ends lie left of the clip or both
                        // lie right of it; with no clip everything is drawn.
                        if (clip == null || ((x1 >= clip.x || x2 >= clip.x) && (x1 <= clip.x + clip.width || x2 <= clip.x + clip.width))) {
                            if (hasStatus) {
                                // Each segment is coloured by the status of its starting point.
                                g2d.setColor(channel.getErrorColor(getStatusData(i - 1)));
                            }
                            drawDataPoint(g2d, x1, y1, x2, y2, y0, false, false, false);
                        }
                        // Remembers the pixel width of the last step for the closing segment.
                        x0 = x2 - x1;
                        x1 = x2;
                        y1 = y2;
                    }
                    // With several points, the last point gets one more segment of the same width
                    // to its right. Example: the last two points at x 96 and 100 give a final
                    // segment from 100 to 104.
                    drawDataPoint(g2d, x1, y1, x2 + x0, y2, y0, false, false, false);
                }
                //</editor-fold>
                channel.plot.scheduleRepaint();
            }
        } //END of synchronized (channel.plot.SyncLock)
    }

    /**
     * Write the data to the given stream
     *
     * @param stream target stream
     */
    @Override
    public void print(PrintStream stream) {
        // Delegates the whole export to the data object, tagged with the channel address.
        data.saveToStream(stream, channel.doocsAdr);
    }

    /**
     * Write the data to the given file
     *
     * @param fileName target file name
     */
    @Override
    public void print(String fileName) {
        PrintStream ps;
        if (refContainer == null) {
            return;
        }
        // A non-empty name writes to that file, and the stream is closed in finally even when
        // writing fails.
        if (fileName != null && fileName.length() >= 1) {
            ps = null;
            try {
                ps = new PrintStream(fileName);
                print(ps);
            } catch (Exception ex) {
                // Failures are logged at SEVERE under the EqData class logger, not rethrown.
                Logger.getLogger(EqData.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        } else {
            // With no usable file name, a header goes to standard output and saveToFile gets that
            // same name, followed by the math result if it is longer than two characters.
            System.out.println("###Data of " + channel.doocsAdr + "; Description=" + getStatusMsg(0));
            data.saveToFile(fileName, channel.doocsAdr);
            if (mathResult != null && mathResult.length() > 2) {
                System.out.println("###Math result = " + mathResult);
            }
        }
    }
}
