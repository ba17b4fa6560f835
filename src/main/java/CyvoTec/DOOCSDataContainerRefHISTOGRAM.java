/*
 * Builds a 100-bin histogram of the Y values of a reference container and draws it as bars, with
 * an optional Gaussian curve fitted to the counted values. update() takes the bin range from the
 * plot's current X axis (linear or in decades on a log axis), rebins the selected reference points
 * whenever the reference reports new data or the plot asks for a recalculation, and computes mean,
 * SD and RMS. The fields it fills (counts, minX, deltaX, resMean, resSigma, area) are then read by
 * the getters, by autoScaleY, by paintComponent and by print, so those give meaningful results
 * only after a successful update().
 */
package CyvoTec;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.Locale;

import ttf.doocs.clnt.time_t;

//! holds a histogram of the data of a reference container
public class DOOCSDataContainerRefHISTOGRAM extends DOOCSDataContainer {
    public float[] srcData; // reference data
    /**
     * Stays 0 until update() has binned data at least once, is then set to bins, and drops back to
     * 0 on any exception; hasValidData, autoScaleY and paintComponent all use it as their gate.
     */
    private int resultLength = 0; // transformed data
    private DOOCSDataContainer refContainer; // the referenced data
    /**
     * One count per bin; it is allocated once in the constructor, so bins must not change
     * afterwards or indexing would run past the array.
     */
    double[] counts; // the counts to display
    int bins; // histogram bins
    /**
     * Bin width in axis units on a linear X axis, or in decades of log10 on a log X axis.
     */
    double deltaX; // delta x data
    double area; // total area of gauss
    /**
     * Copy of the X axis minimum taken at the last update(), raised to 1e-21 on a log axis when it
     * is not positive.
     */
    double minX; // x axis min
    double resSigma; // SD of the counted data
    double resMean; // mean of the counted data

    public DOOCSDataContainerRefHISTOGRAM(DOOCSChannel ch, DOOCSDataContainer ref) {
        super(ch);
        refContainer = ref; // real channel
        pt = new Point();
        bins = 100; // 100 of bins
        resultLength = 0; // transformed data
        counts = new double[bins];
        // Forcing the reference's new-data flag makes the first update() bin the data even if the
        // reference has not been refreshed since.
        if(refContainer!=null)
        refContainer.hasNewData = true;
    }

    @Override
    public int getDataLength() {
        return bins;
    }

    @Override
    public double getDataInc() {
        return deltaX;
    }

    @Override
    public double getYData(int idx) {
        return counts[idx];
    }

    @Override
    public double getXData(int idx) {
        // Gives the nominal value of bin idx; for example, on a log axis with minX=1 and
        // deltaX=0.1, idx=10 yields 10^(0+1.0)=10.
        if (channel.plot.cyvoTecAxisX.isLog) {
            return Math.pow(10,Math.log10(minX) + deltaX * idx);
        } else {
            return minX + deltaX * idx;
        }
    }

    @Override
    public boolean hasValidData() {
        return (resultLength > 0);
    }

    @Override
    public String getEguText() {
        return "[counts]";
    }

    @Override
    public boolean update() {
        long count = 0;
        double res = 0, sxx = 0;
        // The range is read from the axis on every call, but the counts are recomputed only when
        // the reference has new data or recalcFlag is set.
        minX = channel.plot.cyvoTecAxisX.actMin;
        double xMax = channel.plot.cyvoTecAxisX.actMax;
        boolean isLog = channel.plot.cyvoTecAxisX.isLog;
        if(isLog) {
            if (xMax <= 0.0) xMax=1.e-20;
            if (minX <= 0.0) minX=1.e-21;
            // Example: a log axis from 1 to 1000 spans 3 decades, so deltaX = 3/99 ≈ 0.0303
            // decades per bin.
            deltaX = (Math.log10(xMax) - Math.log10(minX))/(bins - 1);
            if(deltaX==0) deltaX = 0.1;
        }
        else {
            // Example: a linear axis from 0 to 99 gives deltaX = 99/99 = 1; a reversed or
            // zero-width range falls back to 1.
            deltaX = (xMax - minX) / (bins - 1);
            if (deltaX <= 0.0) deltaX = 1;
        }
        if(refContainer == null) {
            hasData=false;
            return false;
        }
        try {
            int len = refContainer.getDataLength();
            // Fewer than two reference points leaves the previous histogram and flags untouched.
            if (len >= 2 && (refContainer.hasNewData || channel.plot.recalcFlag)) {
                // Clearing the reference flag here keeps the same data from being rebinned on
                // every call.
                refContainer.hasNewData = false;
                descriptionMsg = "Histogram of "+refContainer.descriptionMsg;
                int i,j;
                double x,y;
                for (i = 0; i < bins; i++) {
                    counts[i] = 0;
                }
                for (i = 0; i < len ; i++) {
                    x = refContainer.getXData(i);
                    y = refContainer.getYData(i);
                    // Only points inside the plot's selection count, and the reference's Y value
                    // becomes the histogram's X value.
                    if (refContainer.channel.plot.cyvoTecSelection.isIn(x,y)) {
                        // Values outside the axis range pile into the first or last bin but are
                        // left out of the mean, SD and N.
                        if (y < minX) {
                            counts[0] += 1;
                        } else if (y > xMax) {
                            counts[bins - 1] += 1;
                        } else{
                            if(isLog) {
                                double t = y;
                                if (t <= 0.0) t = 1.e-21;
                                // In decades: with minX=1 and deltaX≈0.0303, y=10 gives
                                // (1-0)/0.0303 = 33.
                                j = Math.round((float) ((Math.log10(t) - Math.log10(minX)) / deltaX));

                            }
                            else {
                                // Rounds to the nearest bin: with minX=0 and deltaX=1, y=2.4 lands
                                // in bin 2 and y=2.6 in bin 3.
                                j = Math.round((float) ((y - minX) / deltaX));
                            }
                            // Rounding of an in-range value at the top edge can produce j equal to
                            // bins, which is clamped to the last bin.
                            if ((j < bins) )
                                counts[j] += 1;
                            else
                                counts[bins-1] += 1;
                            res += y;
                            sxx += y*y;
                            count++;
                        }
                    }
                }
                if (count > 1) {
                    double rms = Math.sqrt(sxx / count);
                    // Sample variance from running sums; for values 1, 2, 3 it gives
                    // (3·14−36)/(2·3) = 1, so SD=1, mean=2 and RMS=sqrt(14/3)≈2.16.
                    double s = (count * sxx - res * res) / ((count - 1) * count);
                    resSigma = Math.sqrt(s);
                    resMean = res / count;
                    // Scales the unit-area Gaussian so that its height reads as counts per bin: N
                    // values spread over bins of width deltaX.
                    area = deltaX * count;
                    mathResult = String.format(Locale.ENGLISH, "Mean=%.4g, SD=%.4g, RMS=%.4g, N=%d", resMean, resSigma, rms, count);
                } else {
                    mathResult = "";
                }
                resultLength = bins;
                errorMsg = "";
                hasNewData = true;
                hasData = true;
            }

        } catch (Exception e) {
            resultLength = 0;
            hasData=false;
            errorMsg = String.format("Read ERROR!");
        }
        // When there was no new data, the previous hasData value is returned unchanged.
        return hasData;
    }

    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // Starts from the axis's current auto range and only ever widens it to cover the selected
        // reference Y values, since those become this plot's X values.
        double xMin = xaxis.autoMin;
        double xMax = xaxis.autoMax;
        if(refContainer == null) return;
        int len = refContainer.getDataLength();
        if (len >= 2) {
            double x,y;
            for (int i = 0; i < len ; i++) {
                x = refContainer.getXData(i);
                y = refContainer.getYData(i);
                if (refContainer.channel.plot.cyvoTecSelection.isIn(x,y)) {
                    if (y < xMin)
                        xMin = y;
                    if (y > xMax)
                        xMax = y;
                }
            }
            if (xaxis.autoMin > xMin)
                xaxis.autoMin = xMin;
            if (xaxis.autoMax < xMax)
                xaxis.autoMax = xMax;
        }
    }

    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // Only bins whose position lies inside the visible X range contribute to the Y auto range.
        double xMin = xaxis.actMin;
        double xMax = xaxis.actMax;
        if (resultLength > 0) {
            double x;
            for (int i = 0; i < resultLength ; i++) {
                if (xaxis.isLog) {
                    x = Math.pow(10,Math.log10(minX) + deltaX * i);
                } else {
                    x = minX + deltaX * i;
                }
                if (x < xMin || x > xMax) continue;
                // Empty bins are skipped on a log Y axis because zero has no logarithm.
                if ((yaxis.isLog) && ((float) counts[i] <= 0.0)) continue;
                if ((float) counts[i] > yaxis.autoMax) {
                    yaxis.autoMax = (float) counts[i];
                }
                if ((float) counts[i] < yaxis.autoMin) {
                    yaxis.autoMin = (float) counts[i];
                }
            }
        }
    }

    @Override
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        int iyg0=0;
        Point2D po = new Point2D.Double();
        Graphics2D g2d = (Graphics2D) g;
        if(refContainer == null) return;
        g2d.setColor(channel.lineColor);
        g2d.setStroke(channel.strokeSize);
        BasicStroke thin = new BasicStroke();
        AffineTransform tr = channel.plot.doocsAdrList.transformer;
        int len = resultLength;
        int x0, y0, x1, y1;
        if (len >= 1) {
            // Half the pixel width of one bar: the data area width divided by the bin count,
            // halved, then rounded.
            int wHalf = Math.round((channel.plot.dataAreaX1-channel.plot.dataAreaX0)/len/2+0.5f);
            double x,y;
            y = 0.0;
            // The first bar starts from the baseline at (minX, 0); on log axes non-positive values
            // are pinned to −20 decades before the transform.
            x = minX;
            if (xaxis.isLog)
                if (x <= 0.0) {
                    x = -20.;
                } else {
                    x = Math.log10(x);
                }
            if (yaxis.isLog)
                if (y <= 0.0) {
                    y = -20.;
                } else {
                    y = Math.log10(y);
                }
            po.setLocation(x, y);
            tr.transform(po, pt);
            x0 = (int) pt.getX();
            y0 = iyg0 = (int) pt.getY();
            for (int i = 0; i < len; i++) {
                y = counts[i];
                // Each bar is placed at the centre of its bin, half a bin width past the nominal
                // value that getXData returns.
                if (xaxis.isLog)
                    if (minX <= 0.0){
                        minX = -20.;
                    } else {
                        x = Math.log10(minX) + deltaX * i + deltaX/2.0;
                    }
                else
                    x = minX + deltaX * i + deltaX/2.0;
                if(yaxis.isLog)
                    if (y <= 0.0) {
                        y = -20.;
                    } else {
                        y = Math.log10(y);
                    }
                po.setLocation(x, y);
                tr.transform(po, pt);
                x1 = (int) pt.getX();
                y1 = (int) pt.getY();
                drawDataPoint(g2d, x1, y1, x0-wHalf, y0, y0, false, false, false);
                // The Gaussian overlay is drawn only when the legend is shown and the SD is
                // non-zero, since rS divides z and the height.
                if(channel.plot.getShowLegend() && resSigma != 0.0) {
                    double rS = resSigma;
                    double rM = resMean;
                    // On a log X axis, mean and SD are converted to decades to match x. The SD
                    // is scaled by the slope of log10 at the mean.
                    if (xaxis.isLog) {
                        if(rS > 0.0 && rM > 0.0)
                            rS = rS / (rM * Math.log(10.0));
                        else rS = -20.0;
                        if(rM > 0.0)
                            rM = Math.log10(rM);
                        else rM = -20.0;
                    }
                    // gauss curve with the mean and SD of the counted data
                    double z = (x - rM)/rS;
                    // 0.3989 is about 1/sqrt(2π), the normal density peak factor; with N=1000,
                    // deltaX=1 and SD=10 the peak is about 39.9 counts.
                    double yg = 0.3989/rS*Math.exp(-0.5*z*z)*area;
                    if(yaxis.isLog)
                        if (yg <= 0.0) {
                            yg = -20.;
                        } else {
                            yg = Math.log10(yg);
                        }
                    po.setLocation(x, yg);
                    tr.transform(po, pt);
                    x1 = (int) pt.getX();
                    int iyg = (int) pt.getY();
                    g2d.setStroke(thin);
                    // Joins the previous curve point to this bin's point with a thin stroke, then
                    // the channel stroke is restored for the next bar.
                    g2d.drawLine(x0,iyg0,x1,iyg);
                    iyg0 = iyg;
                    g2d.setStroke(channel.strokeSize);
                }
                // The next bar and curve segment start from this bin's screen X.
                x0 = x1;
            }
        }
    }

    @Override
    public void print(PrintStream stream) {
        // Writes the current counts as a float spectrum that starts at minX and steps by deltaX;
        // it relies on refContainer being set.
        float[] fp = new float[getDataLength()];
        for (int i=0; i<getDataLength(); i++) {
            fp[i] = (float) counts[i];
        }
        // The reference time, in milliseconds, is turned into whole seconds for the time stamp.
        data.set("Histogram", new time_t((int)(refContainer.data.get_time()/1000)), (float) minX, (float) deltaX, 0, fp, getDataLength());
        data.saveToStream(stream, channel.doocsAdr);
    }
}
