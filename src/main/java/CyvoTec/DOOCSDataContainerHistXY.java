package CyvoTec;

import CyvoTec.utils.PointXYT;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

public class DOOCSDataContainerHistXY extends DOOCSDataContainerHist {

    private double tMinSelection, tMaxSelection, tMinSelectionOld, tMaxSelectionOld;

    private DOOCSChannelList refContainers;
    private int nBlocks; // number of blocks with data 
    private int nInActualBuffer; // length of the buffer
    private int maxListSize; // length of dataList

    public DOOCSDataContainerHistXY(final DOOCSChannel ch) {
        super(ch);
        refContainers = ch.plot.doocsRefChannels;
        nBlocks = 0;
        nInActualBuffer = 0;
        maxListSize = 2048;
        dataPoints = new ArrayList<PointXYT>(maxListSize);
    }

    @Override
    public boolean update() {
        boolean modFlag = false;

        long tSec = 0;

        if (channel == null) {
            errorMsg = "Internal ERROR! No channel defined";
            return false;
        }

        if (refContainers != null) {
            if (refContainers.channels.get(0) == null) {
                refContainer = null;
            } else {
                if (refContainers.channels.get(0).dataContainer instanceof DOOCSDataContainerHist) {
                    refContainer = (DOOCSDataContainerHist) refContainers.channels.get(0).dataContainer;
                } else {
                    refContainer = null;
                }
            }
        }

        // get the selected X range (this is actually the X range per expansion mode)
        double t1 = tMinSelection;
        double t2 = tMaxSelection;
        if (channel.plot.useGlobalTimeRange && channel.plot.cyvoTecSelection.isGlobalTimeRangeDefined()) {
            tMinSelection = channel.plot.cyvoTecSelection.getGlobalTimeRangeMin();
            tMaxSelection = channel.plot.cyvoTecSelection.getGlobalTimeRangeMax();
        } else {
            tMinSelection = ((CyvoTecXY) channel.plot).getTimeRangeFrom();
            tMaxSelection = ((CyvoTecXY) channel.plot).getTimeRangeTo();
        }
        tSec = System.currentTimeMillis() / 1000;

        // Clearing happens only when the selection start or end moves back by more than 5 s. For
        // example, a previous tMin of 1000 and a new one of 990 gives 10 > 5, so the list is
        // cleared. Moving forward gives a negative difference, so the existing points are kept.
        if (((t1 - tMinSelection) > 5) || ((t2 - tMaxSelection) > 5)) {
            // data selection moved back by more than 5 seconds, the old data is no longer needed
            clear();
            nBlocks = 1;
            nInActualBuffer = 0;
        } else if (channel.plot.autoScaleXYtimeRange) { // in an auto scale mode do not wait for mouse movements
            double d = channel.plot.cyvoTecAxisX.getDuration(); // time range in seconds
            if (!channel.plot.cyvoTecAxisX.getAutoScaleXmax()) {
                tMinSelection = tSec - d;
            }
            tMaxSelection = tSec;
            ((CyvoTecXY) channel.plot).setTimeRangeFrom(tMinSelection);
            ((CyvoTecXY) channel.plot).setTimeRangeTo(tMaxSelection);

            // Mark points that are no longer in the time range
            markIfNotInTrange(tMinSelection);
        }

        // Check if some data is available for curve calculation 
        if (firstRead) {
            check(tSec);
            firstRead = false;
        } else {
            if (!channel.isRefChannel && (refContainer != null)) {
                // take the total size or data buffers for reference and for actual plot
                int lb;
                // Lock order here is dataBlock first, then refContainer.dataBlock. fillDataPoints
                // and getLocalYofX take them in the same order.
                synchronized (dataBlock) {
                    // This estimates the point capacity as 2000 per history block, not counting
                    // block 0, plus 2. For example, 3 blocks give (3-1)*2000+2 = 4002.
                    lb = (dataBlock.size() - 1) * 2000 + 2; // correction 2 per block for using auto scale     
                    // set flag only if the number of available buffers was changed
                    if (nBlocks != dataBlock.size() + refContainer.dataBlock.size()) {
                        nBlocks = dataBlock.size() + refContainer.dataBlock.size();

                        // set modFlag only if two (or more) buffers of data are already available (filled arrays of changed length)  
                        if (dataBlock.size() >= 2 && refContainer.dataBlock.size() >= 2) {
                            modFlag = true;
                        }
                    }

                    // set modFlag only if two (or more) buffers of data are already available (filled arrays of changed length)  
                    if (dataBlock.size() > 1 && refContainer.dataBlock.size() > 1) {
                        int ll = 0;
                        //check the size of actual buffer
                        synchronized (refContainer.dataBlock) {
                            // The sizes of block 1 in both containers are summed. A growing
                            // current history block then triggers a refill even when the block
                            // count is unchanged.
                            ll = dataBlock.get(1).data.array_length() + refContainer.dataBlock.get(1).data.array_length();
                            if (ll != nInActualBuffer) {
                                modFlag = true;
                                nInActualBuffer = ll;
                            }
                        }
                    }
                } // end synchronized

                if (modFlag) { // update of datapoints only if required
                    //update if the size of buffers has been changed     
                    if (channel.plot.autoScaleXYtimeRange) {
                        // Auto scale mode keeps adding points over time, so one extra block of
                        // headroom is reserved. For example, 4002 becomes 6002.
                        lb = lb + 2000;
                    }

                    // The list only ever grows. A new list drops all current points, and
                    // fillDataPoints right below repopulates it.
                    if (maxListSize < lb) {
                        maxListSize = lb;
                        dataPoints = new ArrayList<PointXYT>(maxListSize);
                    }
                    fillDataPoints(); // fill arrays and scale
                    channel.plot.scheduleRepaint();
                } // end modFlag 
            } // end of refContainer filling -----------------

            // From here on the return value comes only from hasNewData. The block-count checks
            // above only decide whether to refill and repaint.
            modFlag = hasNewData;

            // do not reset hasNewData here
            if (pendingCall) {
                // While a call is pending, update waits up to 10 s after callTimer. For example,
                // with callTimer 100, tSec 110 still waits and tSec 111 drops the monitor. A
                // callTimer of 0 always waits.
                if (callTimer == 0 || (callTimer + 10 >= tSec)) {
                    // wait
                    return false;
                }
                // Call doesn't reply within 10 seconds
                eq.clear_monitor(adrHistId);
                callTimer = 0;
                pendingCall = false;
            } else {
                check(tSec);
            }
        }

        tMinSelectionOld = tMinSelection;
        tMaxSelectionOld = tMaxSelection;
        
        return modFlag;

    }

    @Override
    public void clear() {
        // Invalidate also DOOCS data buffers here when data range changes
        super.clear();
        synchronized (this) {
            if (dataPoints != null) {
                dataPoints.clear();
            }
        }
    }

    /**
     * If a new history read should be requested check the displayed time range.
     * It uses oldestDataRead to flag that there is still old data to read
     */
    @Override
    protected void check(long tSec) {
        // Only one history request is outstanding at a time. A new one is issued after the reply
        // or after the 10 s timeout in update.
        if (pendingCall) {
            return;
        }

        // A duration of zero or less means no time range is shown, so no history is requested.
        if (channel.plot.cyvoTecAxisX.getDuration() <= 0) {
            return;
        }

        synchronized (dataBlock) {
            if (isTine) {
                // if draw min value has changed in time mode
                if (tMinSelection != actMinOld) {
                    actMinOld = tMinSelection;
                    actMaxOld = tMaxSelection;
                    // Request refresh all data
                    readHistBlock((int) tMinSelection, (int) tMaxSelection, 1, refreshData);
                } else if (channel.plot.cyvoTecAxisX.actMax != actMaxOld) {
                    actMinOld = tMinSelection;
                    actMaxOld = tMaxSelection;
                    // Request refresh all data
                    readHistBlock((int) tMinSelection, (int) tMaxSelection, 1, refreshData);
                }

            } else {
                // A single block means only block 0 with the latest value exists, so this is the
                // first history read.
                if (dataBlock.size() == 1) {
                    readHistBlock((int) tMinSelection, (int) tMaxSelection, 0, firstData);
                } else if (dataBlock.size() > 0) {
                    // Shift data if tMin is before oldestDataRead 
                    if (tMinSelection < oldestDataRead && oldestDataRead > oldestDataAvailable) {
                        readHistBlock((int) tMinSelection, oldestDataRead, lastBlock, oldData);
                        return;
                    }

                    // If the plot range reaches beyond the block, get new data:
                    // append a block if the current one is nearly full, otherwise refresh it
                    DOOCSHistBlock block = dataBlock.get(1);
                    // New data is fetched only if the selection ends after the block end and that
                    // end is more than 10 s in the past. This stops requests from repeating every
                    // cycle.
                    if (tMaxSelection > block.tTo && (block.tTo + 10 < tSec)) {
                        // With doocsUpdateTime 1 the limit is 1990 entries. A fuller block gets a
                        // new block appended from its end, and otherwise the block is re-read from
                        // its start.
                        if (block.data.array_length() > 2000.0F - channel.plot.doocsUpdateTime * 10.0F) {
                            // The requested end lies 100 s past the current time, so the reply
                            // covers all data up to now.
                            readHistBlock(block.tTo, (int) tSec + 100, 1, freshData); // append block
                        } else {
                            readHistBlock(block.tFrom, (int) tSec + 100, 1, refreshData);
                        }
                    }
                }
            }
        }

    }

    /**
     * Points are only flagged here. paintComponentHist removes flagged points while drawing them
     * in colorOldCross.
     */
    protected void markIfNotInTrange(double tMin) {
        // mark the points with t<tmin as to be removed. Removal is done in repaint()
        synchronized (this) {
            for (int i = 0; i < dataPoints.size(); i++) {
                // Point times are milliseconds and tMin is in seconds, hence the division.
                if (dataPoints.get(i).t / 1000 < tMin) {
                    dataPoints.get(i).setToBeRemoved(true);
                }
            }
        }
    }

    /**
     * Filling dataPoints from the enabled dataBlock.blockArray
     */
    @Override
    protected void fillDataPoints() {
        double tmpY, tmpYref, xd;
        xd = 0;
        tmpY = 0;
        tmpYref = 0;
        int idx = 0;

        // The whole fill runs under the dataBlock lock. Each list add additionally takes this
        // object's lock, which paint and print also use.
        synchronized (dataBlock) {
            int blocks = dataBlock.size();
            for (int block = 0; block < blocks; block++) {
                EqData dat = dataBlock.get(block).data;
                if (!dataBlock.get(block).hasData) {
                    break;
                }
                // 2D types carry the X value in column 0 and the Y value in column 1
                if (dat.type() == 1008 || dat.type() == 1014
                    || dat.type() == 102 || dat.type() == 108) {
                    for (int i = 0; i < dat.length(); i++) {
                        long t1;
                        // Block 0 holds only the latest value, read without an index. Every loop
                        // pass writes that same value into point 0.
                        if (block == 0) {
                            // Take only the last value of the history or only the first one of time block
                            t1 = dat.get_time();
                            xd = t1 / 1000.0;
                            tmpY = dat.get_float_2D(0, 1);
                            tmpYref = dat.get_float_2D(0, 0);
                        } else {
                            t1 = dat.get_time(i);
                            xd = t1 / 1000.0;
                            tmpY = dat.get_float_2D(i, 1);
                            tmpYref = dat.get_float_2D(i, 0);
                        }

                        if (xd >= tMinSelection && xd <= tMaxSelection) {
                            if (block == 0) {
                                // add or set the first point
                                if (dataPoints.isEmpty()) {
                                    PointXYT po = new PointXYT(tmpYref, tmpY, t1,false);
                                    synchronized(this) {
                                        dataPoints.add(po);
                                    }
                                } else {
                                    dataPoints.get(0).setXYT(tmpYref, tmpY, t1);
                                }
                            } else {
                                // but in the newer history only show in XY display mode
                                if (channel.plot.cyvoTecAxisX.getDuration() > 0) {
                                    // idx starts at 0, so history points fill indices 1 and up and
                                    // index 0 stays reserved for the block-0 value. Existing
                                    // points are reused and only the surplus is appended. Points
                                    // past the last idx from an earlier fill stay in the list.
                                    idx++; // start with the second point add all later points 
                                    if (idx < dataPoints.size()) {
                                        dataPoints.get(idx).setXYT(tmpYref, tmpY, t1);
                                    } else {
                                        PointXYT po = new PointXYT();
                                        po.setXYT(tmpYref, tmpY, t1);
                                        synchronized(this) {
                                            dataPoints.add(po);
                                        }
                                    }
                                }
                            }
                        }
                    } // end for (int i=0;...

                } else { // simple types - not spectrums
                    // Simple types take their X value from the reference channel. Without one
                    // nothing is filled, and the final markIfNotInTrange is skipped too.
                    if (refContainer == null) {
                        return;
                    }

                    // take a reference value at the time where we have an actual value from the hist buffer
                    for (int i = 0; i < dat.length(); i++) {
                        long t1;
                        if (block == 0) {
                            // The same applies when the reference has no latest value yet.
                            if (!refContainer.dataBlock.get(0).hasData) {
                                return;
                            }
                            // Take only the last value of the history or only the first one of time block
                            t1 = dat.get_time();
                            xd = t1 / 1000.0;
                            tmpY = dat.get_float();
                            synchronized (refContainer.dataBlock) {
                                EqData refDat = refContainer.dataBlock.get(0).data;
                                tmpYref = refDat.get_float();
                            }
                        } else {
                            t1 = dat.get_time(i);
                            xd = t1 / 1000.0;
                            if (xd >= tMinSelection && xd <= tMaxSelection) {
                                tmpY = dat.get_float(i);
                                // The X value comes from the reference sample at this point's
                                // time.
                                tmpYref = getLocalYofX(xd); //never use the slow getYofX
                            }
                        }
                        // first data could be before tMinSelection, so skip this special care 
                        if (xd >= tMinSelection && xd <= tMaxSelection) {
                            // skip the point if there is no ref data
                            if (tmpYref != 1e-21) {
                                if (block == 0) {
                                    // add or set the first point
                                    if (dataPoints.isEmpty()) {
                                        PointXYT po = new PointXYT(tmpYref, tmpY, t1,false);
                                        synchronized(this) {
                                            dataPoints.add(po);
                                        }
                                    } else {   
                                        dataPoints.get(0).setXYT(tmpYref, tmpY, t1);
                                    }

                                } else {
                                    // but in the newer history only show in XY display mode
                                    if (channel.plot.cyvoTecAxisX.getDuration() > 0) {
                                        idx++; // start with the second point add all later points 
                                        if (idx < dataPoints.size()) {
                                            dataPoints.get(idx).setXYT(tmpYref, tmpY, t1);
                                        } else {
                                            PointXYT po = new PointXYT();
                                            po.setXYT(tmpYref, tmpY, t1);
                                            synchronized(this) {
                                                dataPoints.add(po);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } // end for (int i=0;...
                }
            } // end dataBlock loop

        } // end sync(dataBlock)
        
        // overwrite the flags for other dataPoints
        markIfNotInTrange(tMinSelection);    
    }

    // find the Y value in a given X point of data (local for reference data)
    public double getLocalYofX(double x) {
        // 1e-21 is returned to mean that no reference value exists for x.
        double tmpY = 1e-21;
        double tmpY2 = 0;
        int l = 0; // length of the reference buffer
        int block = 0; // for getting the ref data corresponding to the requested X
        double x1 = 0; // left
        double x2 = 0; // right
        double xFirst = 0;

        if (refContainer == null) {
            return 1e-21;
        }

        synchronized (refContainer.dataBlock) {
            int blocks = refContainer.dataBlock.size();
            // With history blocks present, the code searches for the block whose time span
            // contains x. Block 0 only supplies the latest value used as a fallback.
            if (blocks > 1) {
                EqData dat = refContainer.dataBlock.get(block).data;
                double xd = dat.get_time() / 1000.0;
                xFirst = xd;
                double t1 = xd;
                // values of the first block are used if no appropriate block is available
                x1 = xd;
                if (!refContainer.dataBlock.get(block).hasData) {
                    // no data available
                    tmpY = 1e-21;
                    tmpY2 = 1e-21;
                } else {
                    tmpY = dat.get_float();
                    tmpY2 = tmpY;
                }
                // Blocks after the first block without data are ignored.
                for (int j = 1; j < blocks; j++) {
                    if (!refContainer.dataBlock.get(j).hasData) {
                        break; // stop at the first block without data
                    }
                    dat = refContainer.dataBlock.get(j).data;
                    l = dat.array_length() - 1;

                    // The data already should be sorted t1<t2, but that could not be the case if an error occur
                    t1 = dat.get_time(0) / 1000.0; // take the oldest time
                    // x1 and tmpY2 track the earliest time seen and its value, and x2 the latest
                    // time.
                    if (t1 <= x1) {
                        x1 = t1;
                        tmpY2 = dat.get_float(0);
                    }
                    double t2 = dat.get_time(l) / 1000.0; // take the actual time
                    if (t2 > x2) {
                        x2 = t2;
                    }
                    if (x >= t1 && x <= t2) {
                        // time is inside the range of this block
                        block = j;
                    }
                }
                // No appropriate block found
                if (block == 0) {
                    // If no block contains x, the result depends on where x falls. After all data
                    // it is the latest value, and before all data it is the oldest value. In a gap
                    // between blocks it is the no-value marker.
                    if (x > x2) {
                        return tmpY;
                    } else if (x < x1) {
                        return tmpY2;
                    } else {
                        return 1e-21; // gap between the blocks
                    }
                }
            }

            if (refContainer.dataBlock.get(block).hasData) {
                EqData dat = refContainer.dataBlock.get(block).data;
                l = dat.array_length() - 1; // index of the last value
                // An array length of 0 gives l = -1, which marks a single scalar value.
                if (l == -1) { //reference could also be a single float value
                    double xd = (dat.get_time()) / 1000.0;
                    tmpY = dat.get_float();
                    return tmpY;
                } else {
                    // Samples are walked from newest to oldest. xFirst holds the time of the
                    // next-newer sample, or the block-0 time at the start, so the match brackets x
                    // between two neighbouring samples.
                    for (int i = 0; i <= l; i++) {
                        // take the newest time first and go back
                        double xd = (dat.get_time(l - i)) / 1000.0;
                        tmpY2 = dat.get_float(l - i);
                        
                        if (xFirst != 0 && (x <= xFirst && x >= xd)) {
                            // we find the right point, return the value
                            if (x == xFirst) {
                                return tmpY;
                            } else {
                                return tmpY2;
                            }
                        } else {
                            // save as we may return also the second last value
                            tmpY = tmpY2;
                            xFirst = xd;
                        }
                    }//end for(int 
                }
            } else {
                return tmpY;
            }// end doocsData.hasData 

        }//end sync
        return tmpY;
    }

    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        synchronized (this) {
            for (int i = 0; i < dataPoints.size(); i++) {
                double x = dataPoints.get(i).getX();
                if (x > xaxis.autoMax) {
                    xaxis.autoMax = x;
                }

                if (x < xaxis.autoMin) {
                    xaxis.autoMin = x;
                }
            }
        }
    }

    @Override
    public void autoScaleY(final CyvoTecAxis xaxis, final CyvoTecAxis yaxis) {
        synchronized (this) {
            for (int i = 0; i < dataPoints.size(); i++) {
                double y = dataPoints.get(i).getY();
                
                // Ignore values 0 in log mode but use them for normal mode
                if (y <= 0 && yaxis.isLog) {
                    continue;
                }
                if (y > yaxis.autoMax) {
                    yaxis.autoMax = y;
                }

                if (y < yaxis.autoMin) {
                    yaxis.autoMin = y;
                }
            }
        }
    }

    /**
     * Find the Y value for a given X point of data
     */
    @Override
    public double getYofX(double x) {

        double tmpY = 0;
        double tmpY2 = 0;
        double xFirst = 0;

        if (refContainer == null) {
            return 0;
        }

        int block = 0;
        synchronized (refContainer.dataBlock) {
            int blocks = refContainer.dataBlock.size();
            // Unlike getLocalYofX, this scans every reference sample forward from the oldest. Its
            // cost grows with the total history length.
            for (; block < blocks; block++) {

                EqData dat = refContainer.dataBlock.get(block).data;

                for (int i = 0; i < dat.length(); i++) {
                    double xd=0;
                    if (block == 0) {
                        // Take only the last value of the history or only the first one of time block
                        xd = dat.get_time() / 1000.0;
                        tmpY = dat.get_float();
                    } else {
                        xd = dat.get_time(i) / 1000.0;
                        tmpY2 = dat.get_float(i);
                        // When x falls between two consecutive samples, the earlier sample's value
                        // is returned unless x equals the later time. Returning 0 means there is
                        // no reference.
                        if (xFirst != 0 && (x >= xFirst && x <= xd)) {
                            if (channel.plot.debug == 1) {
                                System.out.format("Tin=%9.9g,T=%9.9g, Ypre=%.4g,Y=%.4g", x, xd, tmpY, tmpY2);
                            }
                            // An exact match on the later time returns that sample's own value.
                            if (x == xd) {
                                return tmpY2;
                            } else {
                                return tmpY;
                            }
                        }
                        tmpY = tmpY2;
                        xFirst = xd;
                    }
                }
            }
        }

        return tmpY;
    }

    /**
     * Get X value of dataPoints[index]
     */
    @Override
    public double getXData(int idx) {
        synchronized (this) {
            if (idx < dataPoints.size()) {
                return dataPoints.get(idx).getX();
            }
            return 0;
        }
    }

    /**
     * Get Y value of dataPoints[index]
     */
    @Override
    public double getYData(int idx) {
        synchronized (this) {
            if (idx < dataPoints.size()) {
                return dataPoints.get(idx).getY();
            }
            return 0;
        }
    }

    /**
     * Recalculate scaled data points according to new plot size (in pixels)
     */
    @Override
    public void rescale() {
        // A pending size change forces a full update with lastRefresh reset before redrawing.
        if (recalcFlag) {
            lastNpixel = channel.plot.cyvoTecAxisX.getPixelLength();
            lastRefresh = 0;
            update();
            recalcFlag = false;
        }

        for (int i = 1; i < dataBlock.size(); i++) {
            // Block 0 is left out here, and only history blocks get their draw flag set.
            dataBlock.get(i).drawIt = true; // here the redraw flag change is different (used individual per spectrum)
        }
        histDrawnUpTo = 0; // always redraw history on rescale 

        tMinSelectionOld = tMinSelection;
        tMaxSelectionOld = tMaxSelection;

        fullRedrawFlag = true;
    }

    @Override
    public String getToolTipText(final double dataX, final double dataY, final String adrString, final String yExtra, final Color fg) {

        String xEgu = "";
        double x, y;
        if (channel.plot.cyvoTecAxisX.isLog) {
            // On a log axis the incoming coordinate is log10, so it is converted back to the data
            // value.
            x = Math.pow(10, dataX);
        } else {
            x = dataX;
        }

        if (channel.plot.cyvoTecAxisY.isLog) {
            y = Math.pow(10, dataY);
        } else {
            y = dataY;
        }

        if (refContainer != null) {
            xEgu = refContainer.eguText;
        }

        // The mask drops the alpha byte so that exactly six hex digits are printed.
        final String tfg = String.format("style='color:#%06X;'", fg.getRGB() & 0x00ffffff);
        final String tcol = String.format("<span style='color:#%06X;'>&#9679;&nbsp;</span>", channel.lineColor.getRGB() & 0x00ffffff);

        return String.format(Locale.ENGLISH, "<html><div %s>%s X=%g %s &nbsp;<br/>%s Y=%g %s &nbsp;<br/>%s &nbsp;</div></html>",
                tfg, tcol, x, xEgu, tcol, y, eguText, yExtra, adrString);
    }

    @Override
    public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {

        double xmin = xaxis.actMin;
        double xmax = xaxis.actMax;
        double ymin = yaxis.actMin;
        double ymax = yaxis.actMax;
        double x, y;
        long t;
        String strT;

        AffineTransform tr = channel.plot.doocsAdrList.transformerFind;

        if (hasData) {
            if (xaxis.isLog) {
                xmin = Math.log10(xmin);
                xmax = Math.log10(xmax);
            }
            if (yaxis.isLog) {
                ymin = Math.log10(ymin);
                ymax = Math.log10(ymax);
            }
            synchronized (this) {
                for (int i = 0; i < dataPoints.size(); i++) {
                    x = dataPoints.get(i).getX();
                    y = dataPoints.get(i).getY();
                    t = dataPoints.get(i).getT();
                    if (xaxis.isLog) {
                        // A logarithm of zero or less is replaced by -20 so the transform stays
                        // finite.
                        x = (x <= 0) ? -20. : Math.log10(x);
                    }
                    if (yaxis.isLog) {
                        y = (y <= 0) ? -20. : Math.log10(y);
                    }
                    pt_s.setLocation(x, y);
                    tr.transform(pt_s, pt);
                    int x2 = (int) pt.getX();
                    int y2 = (int) pt.getY();

                    // Using values of filtered data points (outside the screen)
                    if (x >= xmin && x <= xmax && y >= ymin && y <= ymax) {
                        strT = CyvoTecSelection.timeToString(t);
                        dp.find(x2, y2, x, y, getLocationAdr(0), getStatusMsg(i), channel, strT);
                    }
                }
            }
        }
    }

    @Override
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {

        boolean flag = fullRedrawFlag;

        // make persistance of the curve
        Graphics offScreenGraphics;
        // In persistence mode the curve is drawn into the offscreen image, so earlier curves stay
        // visible.
        if (channel.plot.getPersistanceMode() && (offScreenGraphics = channel.plot.getOffscreenGraphics()) != null) {
            g = offScreenGraphics;
        }

        tr.setTransform(channel.plot.doocsAdrList.transformer);

        paintComponentHist(g, xaxis, yaxis, true, channel.lineColor);

        fullRedrawFlag = false;
        if (hasData) {
            lastRedraw = System.currentTimeMillis();
        }
    }

    /**
     * Draws the data points; points marked for removal are drawn in the old color and removed
     */
    @Override
    void paintComponentHist(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, boolean doAll, Color col) {
        // The reference channel only supplies X values and is never drawn itself.
        if (channel.isRefChannel) { // do not paint refChannel itself
            return; //avoid any repaint
        }

        int xPrev = 0;
        int yPrev = 0;

        double xi = 1000.;
        double xx = 0;
        Point2D po = new Point2D.Double();

        Graphics2D g2d = (Graphics2D) g;

        g2d.setColor(col);
        g2d.setStroke(channel.strokeSize);

        Rectangle clip = g2d.getClipBounds();

        singleUpdate = false;

        double x = xaxis.actMin;
        double y = yaxis.actMin;
        if (yaxis.isLog) {
            y = Math.log10(y);
        }   
        po.setLocation(x, y);
        tr.transform(po, pt);
        int y0 = (int) pt.getY();

        synchronized (this) {
            // With doAll false only the first point is drawn.
            for (int i = 0; i < dataPoints.size() && (i <= 0 || doAll); i++) {
                x = dataPoints.get(i).getX();
                y = dataPoints.get(i).getY();
                if (xaxis.isLog) {
                    x = (x <= 0) ? -20. : Math.log10(x);
                }
                if (yaxis.isLog) {
                    y = (y <= 0) ? -20. : Math.log10(y);
                }
                pt_s.setLocation(x, y); // for logarithmic scaling
                tr.transform(pt_s, pt);
                int x1 = (int) pt.getX();
                int y1 = (int) pt.getY();
                int d2 = 3; // half of a size of the drawn square/cross
                // only if it is inside the clipping draw the new point
                if (clip == null || (x1 >= clip.x && x1 <= clip.x + clip.width)) {
                    actValueX = x1 - d2;

                    actValueX = 0;

                    // colored removal of not visible point
                    if (i > 0 && dataPoints.get(i).isToBeRemoved()) {
                        g2d.setColor(colorOldCross);
                        drawDataPoint(g2d, x1, y1, xPrev, yPrev, y0, i==0, false, true);
                        dataPoints.remove(i);
                        i--;
                        g2d.setColor(col);
                    } else {
                        drawDataPoint(g2d, x1, y1, xPrev, yPrev, y0, i==0, false, true);
                    }
                } else {
                    actValueX = 0;
                } // end of limits checking (if into visible range)	
                // The previous pixel position is kept even for clipped points, so the next segment
                // starts at the correct place.
                xPrev = x1;
                yPrev = y1;
            } // end of loop
        } // end of synchro
    }

    @Override
    public void print(PrintStream stream) {
        if (stream == null) {
            return;
        }

        synchronized (syncObj) {

            // The EqData is freed after printing and is used only for the header.
            EqData xyData = new EqData(); // used only to build the header line
            xyData.set_type(102);
            // The millisecond time is split into whole seconds and the remaining milliseconds for
            // the header timestamp.
            time_t ts = new time_t((int) (dataBlock.get(0).data.get_time() / 1000));
            time_t tu = new time_t((int) (dataBlock.get(0).data.get_time() % 1000));
            xyData.set_timestamp(ts, tu, dataBlock.get(0).data.error());

            String timeStr = xyData.getHeaderString(channel.doocsAdr);
            stream.println(timeStr);

            synchronized (this) {
                for (int i = 0; i < dataPoints.size(); i++) {
                    double x = dataPoints.get(i).getX();
                    double y = dataPoints.get(i).getY();
                    long t = dataPoints.get(i).getT();
                    stream.println(x + " " + y + " " + CyvoTecSelection.timeToString(t)+" Remove="+dataPoints.get(i).isToBeRemoved());
                }
            }

            xyData.free();
        }
    }

    @Override
    public void print(String fileName) {
        // if the file name is not valid then print to the console
        if (fileName == null || fileName.length() < 1) {
            System.out.println("Data of " + channel.doocsAdr + "; Description=" + getStatusMsg(0));
            if (mathResult != null && mathResult.length() > 2) {
                System.out.println("Math result = " + mathResult);
            }
            for (int j = 0; j < dataBlock.size(); j++) {
                if (hasData && dataBlock.get(j).data.error() == 0) {
                    EqData dat = dataBlock.get(j).data;
                    for (int i = 0; i < dat.array_length(); i++) {
                        // get_time is a long, so the division truncates to whole seconds before
                        // the range test.
                        double x = dat.get_time(i) / 1000;
                        if (x >= tMinSelection && x <= tMaxSelection) {
                            System.out.println(dat.get_string(i));
                        }
                    }
                }
            }
            if (refContainer != null) {
                System.out.println("Ref Data of " + refContainer.adrActual + "; Description=" + refContainer.getStatusMsg(0));

                synchronized (refContainer.dataBlock) {
                    for (int j = 0; j < refContainer.dataBlock.size(); j++) {
                        if (refContainer.hasData && refContainer.dataBlock.get(j).data.error() == 0) {
                            EqData dat = refContainer.dataBlock.get(j).data;
                            for (int i = 0; i < dat.array_length(); i++) {
                                double x = dat.get_time(i) / 1000;
                                if (x >= tMinSelection && x <= tMaxSelection) {
                                    System.out.println(dat.get_string(i));
                                } // end of if into range
                            } //end for array_length
                        } //end of has data
                    }//end for adress
                } //end synchronized
            } // end of ref container

            synchronized (this) {
                for (int i = 0; i < dataPoints.size(); i++) {
                    double x = dataPoints.get(i).getX();
                    double y = dataPoints.get(i).getY();
                    System.out.println("X=" + x + " Y=" + y);
                }
            }

        } else // print to file
        {
            PrintStream ps = null;
            try {
                // PrintStream with a file name creates or truncates the file. Failures are logged,
                // and the stream is closed in every case.
                ps = new PrintStream(fileName);
                print(ps);
            } catch (Exception ex) {
                Logger.getLogger(EqData.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
    } // End of print
} //END OF DOOCSDataContainerHistXY class
