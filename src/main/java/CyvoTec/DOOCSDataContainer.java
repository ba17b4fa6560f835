/*
 * Keeps the latest scalar reading of one DOOCS channel and draws it on a plot as a full-width
 * horizontal line, or as a full-height vertical line for the Q interpretation; subclasses build on
 * it by overriding the data accessors. startMonitoring calls init, which resets the address and
 * reads units and description through readEGU, then registers this object as the monitor callback.
 * dataCallback then runs on the library thread: it stores the value or the error, redraws directly
 * in persistence mode, and schedules a repaint only when more than 100 ms have passed since the
 * last paint that had data. paintComponent copies the plot transform into tr before drawData runs,
 * while findClosestDataPoint, paintMathFct and the autoScale methods read the same value through
 * getDataLength, getXData and getYData. cancel and remove tear the monitor down.
 */
package CyvoTec;

import CyvoTec.utils.ReadBitNames;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Locale;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dUSTR;

//
// DOOCS data container (scalar data) and base class for other data containers
//

public class DOOCSDataContainer implements EqCallback {
    
    /**
     * Nearly every method dereferences this for the address, plot, colours and interpretation; the
     * no-argument constructor leaves it null, so it must be assigned before any of those methods
     * run.
     */
    public DOOCSChannel channel;    // related channel from doocs adr list

    // EqData references
    protected EqAdr ea;     // equipment address used for data read
    /**
     * Scratch address reused by readEGU, which points it at the .EGU property, then the .DESC
     * property, and finally back to .EGU.
     */
    protected EqAdr adrEgu; // adress used for reading the engineering units
    /**
     * Request data passed to get_monitor in startMonitoring and freed in remove.
     */
    protected EqData ed;

    // variable references
    protected int eaId=0;   // id of data callback for given adress
    /**
     * Scratch source point shared by findClosestDataPoint and drawData; its contents are
     * overwritten on every transform.
     */
    protected Point2D pt_s; // point references for world to screen transformation
    /**
     * A java.awt.Point, so each transform into it rounds the result to whole pixel coordinates
     * before the int casts read it back.
     */
    protected Point2D pt;   // point references for world to screen transformation
    /**
     * Used for the one-off EGU/DESC reads and for registering and clearing the monitor identified
     * by eaId.
     */
    public EqCall eq;  // eq call
    

    // public data fields
    public EqData data;      // data from equipment address
    /**
     * Receives the replies of the synchronous EGU and DESC reads in readEGU.
     */
    public EqData otherData; // data field for reading other data from server
    /**
     * Written by dataCallback only on an error-free reply, so after an error it still holds the
     * previous value.
     */
    protected double dataValue; // data value for Scalar DOOCS address
    
    // public strings
    public String eguText=""; // egu text field
    /**
     * Empty means no error; when non-empty, getStatusMsg returns it in place of the description.
     * init sets it to "no data" until the first good callback clears it.
     */
    public String errorMsg=""; // status info message
    /**
     * Starts as the shortened address from facDev2Desc and is replaced by the server's DESC text
     * when that read returns something non-empty.
     */
    public String descriptionMsg=""; // status info description
    /**
     * Result text written by paintMathFct; print appends it to the dump only when it is longer
     * than two characters.
     */
    public String mathResult;
    /**
     * Colour used by drawResult for text output.
     */
    protected Color color;
    

    // boolean flags
    protected boolean firstRead;
    /**
     * True only after an error-free callback; cancel and any error reset it.
     */
    public boolean hasData=false;
    /**
     * Copied from hasData at the end of every callback.
     */
    public boolean hasNewData=false; // set for new data
    
    /**
     * Starts at 0 and is returned as is by getDataType.
     */
    public int chDataType;  // data type of the channel
    /**
     * Holds a copy of the plot's world-to-screen transform, refreshed by paintComponent; drawData
     * and paintMathFct map values to pixels with it.
     */
    protected AffineTransform tr; // transformer used for drawing
    /**
     * Counts every callback, including those carrying errors or raising exceptions.
     */
    protected int updateCounter=0; // data update counter
    /**
     * Set by paintComponent and cleared by cancel; dataCallback compares it with the clock to
     * limit repaint requests.
     */
    protected long lastRedraw=0; // last time (milli seconds) of redraw call
    
    //******************************************* DOOCSDataContainer
    public DOOCSDataContainer() {
        // firstRead keeps its default false here, so a container built this way never applies
        // server-side axis scaling in readEGU.
        eq= new EqCall();
        ea= new EqAdr();
        adrEgu= new EqAdr();
        ed= new EqData();
        data= new EqData();
        otherData= new EqData();
        pt= new Point();
        pt_s= new Point2D.Double();
        color= new Color(0,0,0);
        chDataType=0;
        tr= new AffineTransform();
    }
    //******************************************* DOOCSDataContainer
    public DOOCSDataContainer(DOOCSChannel ch) {
        channel= ch;
        eq= new EqCall();
        // The equipment address is parsed from the channel's address string.
        ea=  new EqAdr(ch.doocsAdr);
        adrEgu= new EqAdr();
        ed= new EqData();
        data= new EqData();
        otherData= new EqData();
        pt= new Point();
        pt_s= new Point2D.Double();
        color= new Color(0,0,0);
        // Lets the first qualifying EGU reply in readEGU set the axis scaling once.
        firstRead= true;
        chDataType=0;
        tr= new AffineTransform();
    }
    //******************************************* dataCallback
    // update callback from DOOCS (read in DOOCS lib thread)
    @Override
    public void dataCallback(EqData dataOut, Object userData) {
        // The redraw decision uses the time before any work is done; for example, with
        // lastRedraw=1000 and now=1150, 1050 > 1000, so a repaint is scheduled.
        long nowMilli=System.currentTimeMillis();
        boolean flagRedraw = (nowMilli-100) > lastRedraw;

        // Persistence mode plotting within read thread:
        // erase the old value with the clear color, then draw the new one
        try {
            // In persistence mode the previous line is painted over with the clear colour before
            // the value changes, so the line from the old value is erased from the offscreen
            // image.
            if( channel.isVisible && channel.plot.getPersistanceMode() && channel.plot.getOffscreenGraphics()!=null ) { // persistence mode
                drawData(channel.plot.getOffscreenGraphics(),channel.plot.cyvoTecAxisX,channel.plot.cyvoTecAxisY, channel.plot.clearColor);
            }
            // On a nonzero error code the reply's string becomes the error message, and dataValue
            // keeps its previous value.
            int i=dataOut.error();
            if(i!=0) {
                errorMsg=dataOut.get_string();
                hasData=false;
            } else {
                dataValue=dataOut.get_double();
                hasData=true;
                errorMsg="";
            }
            
            // The new value is then drawn in the channel colour, so each callback leaves only the
            // current line on the persistent image.
            if( channel.isVisible && channel.plot.getPersistanceMode() && channel.plot.getOffscreenGraphics()!=null ) { // persistence mode
                drawData(channel.plot.getOffscreenGraphics(),channel.plot.cyvoTecAxisX,channel.plot.cyvoTecAxisY, channel.lineColor);
            }
        } catch (Exception e) {
            // Any exception, whether from the drawing or from reading the reply, is reported as a
            // read error and marks the data as invalid.
            errorMsg="Read ERROR!" + e.toString();
            hasData=false;
        }
        updateCounter++;
        // Mirrors hasData, so an error callback also clears the new-data flag.
        hasNewData=hasData;
        
        // When the last painted update is less than 100 ms old, no repaint is requested; the next
        // callback after that interval triggers it.
        if( flagRedraw ) { // flag for repaint
            channel.plot.scheduleRepaint();
        }
    }

    //******************************************* getStatusMsg
    // get channel info string
    public String getStatusMsg(int idx) {
        // A pending error takes priority and is shown together with the address; idx is not used
        // by this scalar version.
        if ((errorMsg != null) && (errorMsg.length()>0))
            return errorMsg + " in " + channel.doocsAdr;
        
        String subChan;
        // Appends a marker for the sub-channel interpretation, for example " (Phase)", and nothing
        // for any other interpretation.
        switch (channel.interpretation) {
            case Q:
                subChan = " (Q)";
                break;
            case Phase:
                subChan = " (Phase)";
                break;
            case Chan1:
                subChan = " (Ch1)";
                break;
            case Chan2:
                subChan = " (Ch2)";
                break;
            case Chan3:
                subChan = " (Ch3)";
                break;
            default:
                subChan = "";
                break;
        }

        return descriptionMsg+subChan;
    }

     //******************************************* getLegendMsg
    public String getLegendMsg() {
        // Legend text is the status message followed by the unit text, for example "desc (Ch1)
        // [mm]".
        return getStatusMsg(0)+" "+eguText;
    }

     //******************************************* getLocationAdr
    public String getLocationAdr(int idx) {
        // Location plots label by the X string, which is empty for scalar data.
        if(channel.plot.plotType==CyvoTec_2.PlotType.PLOTLOCATION) {
            return getXString(idx);
        } else {
            // Otherwise a fresh EqAdr is parsed from the channel address and its location part is
            // returned; this local shadows the field ea.
            EqAdr ea=new EqAdr(channel.doocsAdr);
            return ea.location();
        }
    }

    
    /**
     * The next three methods are empty hooks in this class.
     */
    public void setResolution(int res){ }
    public void rescale() { }
    public void recalc() { }

    // convert .../FAC2/TTF2.SR.RING/QBPABA.E1801/FREQ to TTF2.SR.RING/QBPABA.E1801/FREQ
    public String facDev2Desc(String adr) {
        String tmp;
        int i,j;
        // Keeps only the text after the second-to-last slash; for "a/b/c/d", i=5 and j=3, giving
        // "c/d". A string without a slash is returned unchanged.
        i=adr.lastIndexOf("/");  // find last separator
        if( i < 0 ) {
            tmp=adr;        
        } else {
            // A slash only at index 0 sets j to 0, so "/x" becomes "x"; with a single slash
            // further in, such as "a/b", j is -1 and the whole string is kept.
            if(i>0) {
                j=adr.lastIndexOf("/",i-1);  // find last separator
            } else {
                j=0;
            }
            if (j>=0) {
                tmp=adr.substring(j+1);
            } else {
                tmp=adr;
            }
        }
        return tmp;
    }

    //******************************************* read egu sting
    public void readEGU(EqAdr adrEgu) {
        String adrStrEgu;
        String adrStrActual;
        String adrStrDesc;
        // The parameter shadows the field. If the given address already names an .EGU property,
        // the base address is its text without the last four characters, for example "X/Y.EGU"
        // becomes "X/Y", and the description address is built from that base.
        if(adrEgu!=null && adrEgu.property().endsWith(".EGU")) {
            adrStrEgu=adrEgu.show_adr();
            adrStrActual=adrStrEgu.substring(0,adrStrEgu.length()-4);
            adrStrDesc=adrStrActual+".DESC";
        } else {
            // A history property is stripped of ".HIST" (five characters), so "A/B.HIST" reads its
            // units from "A/B.EGU" and its description from "A/B.DESC".
            if(channel.doocsAdr.endsWith(".HIST")) {
                adrStrActual=channel.doocsAdr.substring(0,channel.doocsAdr.length()-5);
                adrStrEgu=adrStrActual+".EGU";
                adrStrDesc=adrStrActual+".DESC";
            } else {
                adrStrActual=channel.doocsAdr;
                adrStrEgu=channel.doocsAdr+".EGU";
                adrStrDesc=channel.doocsAdr+".DESC";
            }
            // Writes the derived EGU address into the passed object so the reads below use it.
            adrEgu.adr(adrStrEgu);
        }
        // The description defaults to the shortened base address and is replaced only if the
        // server DESC read returns text.
        descriptionMsg=facDev2Desc(adrStrActual);
        // All server reads below happen only when the channel requests units; otherwise only the
        // default description is set.
        if(channel.doocsReadEGU) {
            try {
                // otherData is reset and given a default type before each synchronous read.
                otherData.init();
                otherData.set_type(16);  // set 'other' data to default
                EqData ed= new EqData();
                String txt;
                // A blocking read whose reply lands in otherData; the error code is checked before
                // the text is used.
                eq.get(adrEgu, ed, otherData);
                if (otherData.error() == 0) {
                    // Non-empty unit text is wrapped in brackets, so "mm" becomes "[mm]"; blank
                    // text clears the unit.
                    txt=otherData.get_string_arg().trim();
                    if (txt.length()>0) {
                        eguText = "[" + txt + "]";
                    }
                    else
                        eguText ="";
                    // read scaling values for the axes
                    if ( (otherData.type() == 103) && (firstRead)) {
                        // Scaling from the server is applied only on the first read of a type-103
                        // reply; firstRead is cleared only inside this branch.
                        dUSTR ustr=otherData.get_ustr(0);
                        // Non-reference channels set the Y axis, and only when that axis takes its
                        // scale from the server. An i1 value of 1 selects a log axis, 2 marks a
                        // logic plot, and either one turns the grid on.
                        if( !channel.isRefChannel && channel.plot.cyvoTecAxisY.isScaleFromServer && (ustr!=null) ) {
                            int i=ustr.i1_data;
                            if(i==1) {
                                channel.plot.cyvoTecAxisY.setIsLog(true);
                            } else {
                                channel.plot.cyvoTecAxisY.setIsLog(false);                            
                            }
                            if(i==2) { // logic/bitfield scale
                                channel.plot.isLogicPlot=true;
                            }
                            if(i==1 || i==2) {
                                channel.plot.cyvoTecAxisY.setHasGrid(true);
                            }
                            double f1=ustr.f1_data;
                            double f2=ustr.f2_data;
                            // When f1 and f2 are both zero the axis autoscales; otherwise they
                            // become a fixed range, so f1=0 and f2=10 fixes the axis to 0…10.
                            if ( (f1==0) && (f2==0) ) {
                                channel.plot.cyvoTecAxisY.setAutoScale(true);
                            } else {
                                channel.plot.cyvoTecAxisY.setAutoScale(false);
                                channel.plot.cyvoTecAxisY.setActMinMax(f1, f2);
                            }
                        }
                        // A reference channel applies the same rules to the X axis, except that
                        // the logic-plot flag is not set.
                        if( channel.isRefChannel && channel.plot.cyvoTecAxisX.isScaleFromServer && (ustr!=null) ) {
                            int i=ustr.i1_data;
                            if(i==1) {
                                channel.plot.cyvoTecAxisX.setIsLog(true);
                            } else {
                                channel.plot.cyvoTecAxisX.setIsLog(false);                            
                            }
                            if(i==1 || i==2) {
                                channel.plot.cyvoTecAxisX.setHasGrid(true);
                            }
                            double f1=ustr.f1_data;
                            double f2=ustr.f2_data;
                            if ( (f1==0) && (f2==0) ) {
                                channel.plot.cyvoTecAxisX.setAutoScale(true);
                            } else {
                                channel.plot.cyvoTecAxisX.setAutoScale(false);
                                channel.plot.cyvoTecAxisX.setActMinMax(f1, f2);
                            }
                        }
                        firstRead=false;
                    }
                }
                else
                    eguText ="";
                    
                // handle different Y axis for logic/bit array plots (not for reference channel)
                if((channel.plot.plotType == CyvoTec_2.PlotType.PLOTHIST) && channel.plot.isLogicPlot && !channel.isRefChannel) {
                   // A logic history plot has a linear Y axis whose range is the bit count; the
                   // plot is cast to CyvoTecHist, so a PLOTHIST plot must be of that class.
                   channel.plot.cyvoTecAxisY.setIsLog(false);
                   ((CyvoTecHist)channel.plot).bitNames=ReadBitNames.readBitNames(adrStrActual,channel.plot);
                   // The tick label width is the length of the longest bit name, with a minimum of
                   // 3; names "ON" and "READY" give 5.
                   int cnt=((CyvoTecHist)channel.plot).bitNames.length;
                   // find length of longest tick string
                   int n,nChars=3;
                   for(int i=0; i< cnt; i++) {
                       n=((CyvoTecHist)channel.plot).bitNames[i].length();
                       nChars=(n>nChars)?n:nChars;
                   }
                   channel.plot.cyvoTecAxisY.tickStringLength=nChars;
                   // Y runs from 0 to the number of bit names, both as the current range and as
                   // the default.
                   channel.plot.cyvoTecAxisY.setActMinMax(0,cnt);
                   channel.plot.cyvoTecAxisY.setDefaultMin(0);
                   channel.plot.cyvoTecAxisY.setDefaultMax(cnt);
                }
                
                // The same address object is reused for the description read, which is skipped for
                // epics-protocol addresses.
                adrEgu.adr(adrStrDesc);
                if(!adrEgu.protocol().startsWith("epics")) {
                    eq.get(adrEgu, ed, otherData);
                    if (otherData.error() == 0) {
                        txt=otherData.get_string_arg().trim();
                        if (txt.length()>0) {
                            // Only non-empty server text replaces the default description.
                            descriptionMsg=txt;
                        }
                    }
                }
                // This frees the local ed created above, which shadows the field of the same name.
                ed.free();  // clean up EqData object
                // Restores the EGU address so the passed object ends up naming the unit property
                // again.
                adrEgu.adr(adrStrEgu);
            }
            catch(Exception e) {
                // A failure in any of these reads only sets the error message; eguText and
                // descriptionMsg keep the values they had reached.
                errorMsg="EGU read error";
            }
        }
    }
    
    //******************************************* getEguText
    // return engineering unit text for movable cursor display
    public String getEguText() {
        return eguText;
    }

    //******************************************* getXEguText
    // return engineering unit text for X axis movable cursor display
    public String getXEguText() {
        // Scalar data has no X unit, so the cursor display receives an empty string.
        return "";
    }
    //******************************************* getXDesc
    // return description text for X axis movable cursor display
    public String getXDescText() {
        return "";
    }
    //*********************************************** getToolTip
    // returns the tool tip text (HTML) for a location in the chart
    public String getToolTipText(double dataX, double dataY, String adrString, String yExtra, Color fg) {
        // Log axes deliver log10 values, so they are raised back to linear before display; dataY=2
        // on a log Y axis is shown as 100.
        double y, x;

        if (channel.plot.cyvoTecAxisY.isLog)
            y = Math.pow(10,dataY);
        else
            y = dataY;

        if (channel.plot.cyvoTecAxisX.isLog)
            x = Math.pow(10,dataX);
        else
            x = dataX;

        String xEgu = channel.plot.cyvoTecAxisX.eguText;
        // The colour swatch uses the channel line colour with the alpha byte masked off, so opaque
        // red 0xFFFF0000 formats as "FF0000".
        String tcol =String.format("<span style='color:#%06X;'>&#9632;&nbsp;</span>",channel.lineColor.getRGB()&0xFFFFFF);
        String tfg  =String.format("style='color:#%06X;'",fg.getRGB()&0xFFFFFF);

        // With the cross cursor visible, the tooltip shows the differences from the cross position
        // instead of absolute values. Locale.ENGLISH keeps '.' as the decimal separator.
        if (channel.plot.crossDP.isCrossVisible()) {
          return String.format(Locale.ENGLISH,"<html><div %s>%s &Delta;X=%g %s &nbsp;<br/>%s &Delta;Y=%g %s &nbsp;<br/> %s : %s &nbsp;</div></html>",
                tfg, tcol, (x - channel.plot.crossDP.getDataX()), xEgu, tcol, (y - channel.plot.crossDP.getDataY()), eguText, yExtra, adrString);
        } else {
          return String.format(Locale.ENGLISH,"<html><div %s>%s X=%g %s &nbsp;<br/>%s Y=%g %s &nbsp;<br/> %s : %s &nbsp;</div></html>",
                tfg, tcol, x, xEgu, tcol, y, eguText, yExtra, adrString);
        }
    }
    
    //******************************************* getSelectedData
    public float[] getSelectedData() {
        // A single value has no selection array.
        return null;    
    }

    //******************************************* getDataLength
    public int getDataLength() {
        // A length of 1 sends findClosestDataPoint down its two-endpoint branch and makes the math
        // loop visit one point.
        return 1;
    }
        
    //******************************************* getDataInc
    public double getDataInc() {
        return 0.0;
    }
        
    //******************************************* getOffset
    public double getDataOffset() {
        return 0.0;
    }
            
    //******************************************* getYData
    // return i-th Y data point
    public double getYData(int idx) {
        // The index is ignored; every point is the current scalar value.
        return dataValue;
    }

    // *************************** getYofX
    public double getYofX(double x) {
        return dataValue;
    }

    public double getYofT(double x) {
        return dataValue;
    }
    
    //******************************************* getXData
    // return i-th X data point
    public double getXData(int idx) {
        // X is a constant 1.0 for every index.
        return 1.0;
    }
    
    //******************************************* getXString
    // X data string value
    public String getXString(int idx) {
        return "";
    }

    //******************************************* getStatusData
    // status data (color) of data type
    public int getStatusData(int idx) {
        return 0;
    }
    
    //******************************************* hasValidData
    // return data error status
    public boolean hasValidData() {
         // Validity follows the error code of data, the object filled by the monitor, not the
         // hasData flag.
         return data.error()==0?true:false;
    }
    public int getDataType() {
        return chDataType;
    }
    
    //******************************************* getStatistics
    // returns channel statitics info as string
    public String getStatistics() {
        return "";
    }

    public void printDebugInfo() {
        
    }
        
    //******************************************* print
    public void print(String fileName) {
        // A null or empty file name sends the dump to standard output.
        if((fileName == null)||(fileName.length()<1)) {
            print(System.out);
        } else {
            PrintStream ps=null;
            try {
                // The file is created or truncated; if it cannot be opened, the error is printed
                // and nothing is written.
                ps= new PrintStream(fileName);
                print(ps);
                ps.flush();
            }
            catch (FileNotFoundException ex) {
                System.out.println("Error in creation of data file: " + ex);
            }
            finally {
                // The stream is closed in every case once it was opened.
                if(ps!=null) ps.close();
            }
        }
    }

    //******************************************* print(PrintStream stream)
    // print method to streams -> data dump
    public void print(PrintStream stream) {
        // Dumps under the plot's lock so the data is not read while other code holding the same
        // lock works on it.
        synchronized(channel.plot.SyncLock) {
            data.saveToStream(stream, channel.doocsAdr);
            if(mathResult!=null && mathResult.length()>2) {
                stream.println("#Math result = "+mathResult);
            }
        }
    }

    //******************************************* findClosestDataPoint
    public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        double x,x_2;
        double y,y_2;
        String tmp;
        int x1,y1,x2,y2,len;
        float f;
        // The axis bounds are copied so they can be moved into log space without changing the
        // axes.
        double xmin = xaxis.actMin;
        double xmax = xaxis.actMax;
        double ymin = yaxis.actMin;
        double ymax = yaxis.actMax;
        // Hit testing uses the plot's separate find transform, not the paint transform tr.
        AffineTransform tr=channel.plot.doocsAdrList.transformerFind;

        if (hasValidData()) {
            // Bounds are converted to log10 so they compare directly with the transformed points
            // below.
            if(xaxis.isLog) {
                xmin=Math.log10(xmin);
                xmax=Math.log10(xmax);
            }
            if(yaxis.isLog) {
                ymin=Math.log10(ymin);
                ymax=Math.log10(ymax);
            }
            len=getDataLength();
            // A scalar contributes the two ends of its drawn line as candidates: for Q, a vertical
            // line at x=value spanning the Y range; otherwise a horizontal line at y=value
            // spanning the X range.
            if(len<=1) {
                f=(float)dataValue;
                switch (channel.interpretation) { // if Q use Y range
                    case Q: 
                         x=f;
                         x_2=f;
                         y=yaxis.actMin;
                         y_2=yaxis.actMax;
                         break;
                    default:
                        x=xaxis.actMin;
                        x_2=xaxis.actMax;
                        y=f;
                        y_2=f;
                        break;
                }
                // Non-positive values cannot take a logarithm, so they are pinned to -20, that is
                // 1e-20 on the axis.
                if(xaxis.isLog) {
                    if (x <= 0)
                        x = -20;
                    else
                        x=Math.log10(x);
                    if (x_2 <= 0)
                        x_2 = -20;
                    else
                        x_2=Math.log10(x_2);
                }
                if(yaxis.isLog) {
                    if (y <= 0)
                        y = -20;
                    else
                        y=Math.log10(y);
                    if (y_2 <= 0)
                        y_2 = -20;
                    else
                        y_2=Math.log10(y_2);
                }
                // Each end is mapped to screen pixels; dp.find receives both the pixel position
                // and the untransformed coordinates.
                pt_s.setLocation(x, y);
                tr.transform(pt_s, pt);
                x1=(int)pt.getX();
                y1=(int)pt.getY();
                pt_s.setLocation(x_2, y_2);
                tr.transform(pt_s, pt);
                x2=(int)pt.getX();
                y2=(int)pt.getY();
                dp.find(x1, y1, x, y, getLocationAdr(0), getStatusMsg(0), channel,""); // unscaled
                dp.find(x2, y2, x_2, y_2, getLocationAdr(0), getStatusMsg(0), channel,""); // unscaled
            } else {
                // For arrays, every point is transformed, and only those inside the current axis
                // range, compared in log space where needed, are offered to dp.find with the
                // statistics text.
                if(len>1) { // array data
                    for(int i=0; i<len; i++) {
                        x=getXData(i);
                        if(xaxis.isLog) {
                            if (x <= 0)
                                x = -20;
                            else
                                x=Math.log10(x);
                        }
                        // Y is cast to float, so candidates carry single precision.
                        y=(float)getYData(i);
                        if(yaxis.isLog) {
                            if (y <= 0)
                                y = -20;
                            else
                                y=Math.log10(y);
                        }                 
                        pt_s.setLocation(x, y);
                        tr.transform(pt_s, pt);
                        x1=(int)pt.getX();
                        y1=(int)pt.getY();
                        tmp=getStatistics();
                        if((x>=xmin)&&(x<=xmax)&&(y>=ymin)&&(y<=ymax)) {
                            dp.find(x1, y1, x, y, getLocationAdr(i), getStatusMsg(i), channel,tmp); // unscaled x,y
                        }
                    }
                }            
            }
        }
    }
    
    //******************************************* autoScaleX
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // Only the Q interpretation widens the X autoscale range; with autoMin=5 and a value of 3,
        // autoMin becomes 3.
        if(data.error()==0) {
            switch (channel.interpretation) { // if Q use Y range
                case Q:
                    if (dataValue < xaxis.autoMin) xaxis.autoMin = dataValue;
                    if (dataValue > xaxis.autoMax) xaxis.autoMax = dataValue;
                    break;
            }
        }
    }

    //******************************************* autoScaleY
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // Every interpretation except Q widens the Y autoscale range with the current value.
        if(data.error()==0) {
            switch (channel.interpretation) { // if Q use Y range
                case Q:
                    break;
                default:
                    if (dataValue < yaxis.autoMin) yaxis.autoMin = dataValue;
                    if (dataValue > yaxis.autoMax) yaxis.autoMax = dataValue;
                    break;
            }
        }
    }

    //******************************************* update
    public boolean update() {
        // The scalar container reports no pending update.
        return false;
    }
    
    // ***************************************** LineStyle drawing methods 
    public void drawLine(Graphics2D g2d, int x1, int y1, int x2, int y2) {
        g2d.drawLine(x1, y1, x2, y2);
    }
    
    // ***************************************** drawDataPoint
    public void drawDataPoint(Graphics2D g2d, int x1, int y1, int x2, int y2, int y0, boolean noLineDraw, boolean noMark, boolean forceMark) {
        // w starts as the stroke width; wMin keeps that width for the minimum bar size and for the
        // marker size after the line style changes w.
        int i,yu,yd,m,w,wMax,wMin; 
        w=(int)channel.strokeSize.getLineWidth();
        wMin=w;
        switch (channel.lineStyle) {
            // Fills the area between the baseline y0 and the segment. Nothing is drawn only when
            // x1==x2 and y1==y0; otherwise a zero-width or zero-height shape is widened by one
            // pixel so it stays visible.
            case LineFilled: if(!noLineDraw) {
                if((x1!=x2) || (y0!=y1)) { // don't draw zero length line
                    if(x1==x2) x2=x2+1; // draw something
                    if(y0==y1 && y0==y2) { y1=y1+1; y2=y2+1;} // draw something
                    int []x={x1,x1,x2,x2};
                    int []y={y0,y1,y2,y0};
                    g2d.fillPolygon(x,y,4);
                }    
                }
                break;
            case Bar:
                // A stroke-width bar centred on x1 from the baseline to y1; when they coincide, yu
                // is moved up one so the bar is two pixels tall.
                yu=(y1<y0)?y1:y0;
                yd=(y1>y0)?y1:y0;
                if( (yu-yd)==0 ) yu--;
                g2d.fillRect(x1-w/2, yu, w, Math.abs(yd-yu)+1);
                break;
            case BarFilled:
                // The bar spans the distance to the next point; x1=10 and x2=14 give w=5 and a
                // rectangle starting at x=8.
                w=Math.abs(x2-x1)+1;
                yu=(y1<y0)?y1:y0;
                yd=(y1>y0)?y1:y0;
                g2d.fillRect(x1-w/2, yu, w, Math.abs(yd-yu)+1);
                break;
            case VarBar:
                // i is the data area width. For reference histograms, the width is the area
                // divided by the data length, with 100 used when the length is 0.
                i=channel.plot.dataAreaX1-channel.plot.dataAreaX0;
                if(channel.plot.plotType == CyvoTec_2.PlotType.PLOTHISTOGRAMREF)  {
                    m=getDataLength(); // calc width fixed to data length
                    if(m==0) m=100;
                    w=i/m;
                } else {
                    // Integer division happens first: an area of 500 and a length of 50 give
                    // 10*10/9 = 11 as the maximum width.
                    wMax=i/getDataLength()*10/9;
                    m=channel.plot.doocsAdrList.nChannels; // update after each new channel
                    i=m-channel.channelIndex;   // calc max width as function of channel number
                    w=Math.abs(x2-x1);          // default max width
                    if(channel.plot.locationInM) { // for location plot use fixed width
                        w=wMax/2;
                    } else {
                        if(w>wMax) w=wMax;
                    }
                    // Width shrinks with channel index so overlaid channels stay visible: with 2
                    // channels and w=11, index 0 gives round(2*11*0.8/2)=9 and index 1 gives
                    // round(4.4)=4.
                    w=Math.round(i*w*0.8f/m);
                }
                // A bar is never narrower than the stroke width.
                if(w<wMin) w=wMin;
                yu=(y1<y0)?y1:y0;
                yd=(y1>y0)?y1:y0;
                g2d.fillRect(x1-w/2, yu, w, Math.abs(yd-yu)+1);
                break;
            case Line:
            case CandleStickFull:            
            // Line and both candlestick styles draw a plain segment here, unless line drawing is
            // suppressed.
            case CandleStickAvr: if(!noLineDraw) {
                    g2d.drawLine(x1, y1, x2, y2);
                }
                break;
        }
        w=wMin;
        // Marker size comes from the stroke width and is at least one pixel.
        if(w<1) { w=1; }
        if(noMark) return;
        switch (channel.marks) {
            // With no marker style, a square dot is drawn only when the caller forces it.
            case None: if(forceMark) { i=w/2; g2d.fillRect(x1-i, y1-i, w, w); }
                break;
            // Dots appear only when the channel draws no line.
            case Dot:   if(channel.lineStyle == DOOCSChannel.LineStyle.NoLine) { i=w/2; g2d.fillRect(x1-i, y1-i, w, w); }
                break;
            case Cross: g2d.drawLine(x1-w, y1, x1+w, y1);
                g2d.drawLine(x1, y1-w, x1, y1+w);
                break;
            // The small cross has fixed one-pixel arms whatever the stroke width.
            case CrossSmall: g2d.drawLine(x1-1, y1, x1+1, y1);
                g2d.drawLine(x1, y1-1, x1, y1+1);
                break;
            case Square: g2d.drawRect(x1-w, y1-w, 2*w, 2*w);
                break;
            case Cross45: g2d.drawLine(x1-w, y1-w, x1+w, y1+w);
                g2d.drawLine(x1-w, y1+w, x1+w, y1-w);
                break;
            case Circle: g2d.drawOval(x1-w, y1-w, 2*w, 2*w);
                break;
            case Triangle: {
                    int xPoints[] = {x1-w, x1, x1+w};
                    int yPoints[] = {y1+w, y1-w, y1+w};
                    g2d.drawPolygon(xPoints, yPoints, 3);
                }
                break;
            case Diamond: {
                    int xPts[] = {x1-w, x1, x1+w, x1};
                    int yPts[] = {y1, y1+w, y1, y1-w};
                    g2d.drawPolygon(xPts, yPts, 4);
                }
                break;
        }
    }

    
//******************************************* cancel ACTOR
    /**
    * clears the DOOCS monitor and resets the data flags
    */
    void cancel() {
        // Clears the monitor registered under eaId. Resetting lastRedraw makes the first callback
        // after a restart request a repaint immediately.
        eq.clear_monitor(eaId);
        lastRedraw=0;
        hasData=false;
    }
//******************************************* remove ACTOR
    /**
    * clears the DOOCS monitor, sets the references to null
    * and frees the data objects
    */
    void remove() {
        // After this, eq and ea are null and the data objects are freed, so init, startMonitoring
        // and the other methods that use them must not be called on this container again.
        cancel();
        eq = null;
        ea = null;
        adrEgu=null;
        ed.free();
        data.free();
        otherData.free();
    }
// ******************************************* startMonitoring ACTOR
    /**
    * registers data monitor call
    */
    void startMonitoring() {
        // init runs first so the address, units and description are set before the monitor starts.
        init();
        // A monitor is registered only for a complete valid address.
        if(ea.isValidFullAdr()) {
            data.init();
            // In offline mode no monitor is registered.
            if(channel.plot.doocsRunMode) { // avoid monitoring in offline mode, but show last data received
                ed.init();                                
                // Any earlier monitor under the same id is cleared first, so restarting does not
                // leave two callbacks feeding this container.
                eq.clear_monitor(eaId); // clear previous monitor for same channel
                // This object is the callback, and the plot's update time is passed as the
                // interval; the returned id is kept for later clear_monitor calls.
                eaId = eq.get_monitor(ea, ed, data, 3, channel.plot.doocsUpdateTime, this, 1);
            }
        }
    }
// *************************************************** init
    /**
    * init() is called by startMonitoring(), initializes the address
    * and reads the engineering units
    */
    protected void init() {
        errorMsg = "no data";
        descriptionMsg=facDev2Desc(channel.doocsAdr);
        ea.adr(channel.doocsAdr); // set default address
        // In offline mode the units and description are not re-read.
        if(!channel.plot.doocsRunMode) return; // don't overwrite old data in offline mode
        // Units are read only for a valid address, using the field adrEgu.
        if(ea.isValidAdr()) {
            readEGU(adrEgu);
        }
    }
    
// *************************************************** drawResult
    private void drawResult(Graphics2D g2d, String tmp, int x, int y) {
        // Draws the text at the given position in the container's own colour.
        g2d.setColor(color);
        g2d.drawString(tmp, x, y);
    }

// *************************************************** paintMathFct
    public void paintMathFct(Graphics g, CyvoTecMath fct, CyvoTecSelection sel, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        double x,x_2,y,y_2,res,resMin,resMax,xMi,xMa,s,sx,sy,sxx,sxy,c,m;
        double xOff;
        long count;
        int xIoff,yIoff;
        // resMin and resMax start at ±1e10, so any value inside that range replaces them on the
        // first point.
        res=0; resMin=1e10; resMax=-1.0e10; s=0.0; sx=0.0;sy=0.0;sxx=0.0; sxy=0.0; c=0.0; m=0.0; count=0; y=0.0; y_2=0.0;
        xMi=0; xMa=0;
        xOff=0.0;
        xIoff=0; yIoff=0;
        int x1,y1,x2,y2;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(channel.lineColor);
        g2d.setStroke(DOOCSChannel.strokeMath);
        
        // History plots shift X by the selection start, so sums and the fit use a 0…n scale
        // instead of large absolute X values.
        if(channel.plot.plotType==CyvoTec_2.PlotType.PLOTHIST) {
            xOff=channel.plot.selectionXMin(); // use scale 0...n  for history plots
        }
        // In persistence mode the offscreen image needs the data area origin added to every pixel
        // position, and the X shift is disabled.
        if(channel.plot.getPersistanceMode()) { // adjust math items to translated and scaled data
            xIoff=channel.plot.dataAreaX0;
            yIoff=channel.plot.dataAreaY0;
            xOff=0.0;
        }
        if(!hasValidData()) return;
        // Calc math
        if(channel.plot.cyvoTecSelection.isActive()) {
        // Only points inside the selection feed the sums; count is how many there were.
        for(int i=0; i< getDataLength(); i++ ) {
            x=getXData(i);
            y=getYData(i);
            if(sel.isIn(x, y)) { // check fo selection
                x-=xOff; // use scale 0...n  for history plots
                switch (sel.mathType) {
                    // RMS sums squares, MINMAX tracks extremes with their X positions plus a sum
                    // for the mean, MEAN and GAUSS sum values and squares, and FITLINE collects
                    // the sums of x, y, x² and xy.
                    case RMS:
                        res+=y*y;
                        break;
                    case MINMAX:
                        if(y>resMax) { 
                            resMax=y;
                            xMa=x;
                        } 
                        if(y<resMin) { 
                            resMin=y;
                            xMi=x;
                        } 
                        res+=y;
                        break;
                    case MEAN:
                        res+=y;
                        sxx+=y*y;
                        break;
                    case FITLINE:
                        sx+=x;
                        sy+=y;
                        sxx+=x*x;
                        sxy+=x*y;
                        break;
                    case GAUSS:
                        res+=y;
                        sxx+=y*y;
                        break;
                }
                count++;
            }
        }

        // The drawn line runs from the selection start to its end, each clipped to the axis range
        // and shifted like the data.
        if(count>0) { // finalize math calculation
            x=channel.plot.selectionXMin(); 
            if(x<xaxis.actMin) x=xaxis.actMin;
            x-=xOff; // use scale 0...n  for history plots
            x_2=channel.plot.selectionXMax();
            if(x_2>xaxis.actMax) x_2=xaxis.actMax;
            x_2-=xOff; // use scale 0...n  for history plots
            switch (sel.mathType) { // data for line drawing
                // For values 3 and 4, sqrt(25/2) ≈ 3.54.
                case RMS: res=y=y_2=Math.sqrt(res/count); break;
                // The maximum and minimum become the line ends, and res becomes the mean used for
                // dA/A.
                case MINMAX: y=resMax; y_2=resMin; res/=count; break;
                // Sample SD from the sums: values 2 and 4 give (2*20-36)/(2*1)=2, so SD is 1.414
                // and the mean is 3. With one point the divisor is zero, so SD comes out NaN.
                case MEAN: s=(count*sxx -res*res)/(count*(count-1)); s=Math.sqrt(s); res=y=y_2=res/count; break;
                // A second pass computes the slope from X values centred on their mean: for points
                // (0,1) and (2,5), meanX=1, meanY=3, D=2 and the sum is -1+5=4, so m=2 and c=1.
                case FITLINE: 
                    s=count;
                    double meanX=sx/s;
                    double meanY=sy/s;

                    double D=0.0;
                    double sumdXYi=0.0;
                    for(int i=0; i< getDataLength(); i++ ) {
                        double xi=getXData(i);
                        double yi=getYData(i);
                        
                        if(sel.isIn(xi, yi)) { 
                            xi-=xOff; // use scale 0...n  for history plots
                            D    += ((xi-meanX)*(xi-meanX)); 
                            sumdXYi += (xi-meanX)*(yi);
                        }
                    }
                    // If every selected point has the same X, D is 0 and the slope is set to 1e30.
                    if(D>0) {
                        m=sumdXYi/D;
                    } else {
                        m=1e30;
                    }
                    c=meanY-m*meanX;
                    y=x*m+c;
                    y_2=x_2*m+c;
                    break;
                // Same SD formula as MEAN; the RMS is stored into sxx and the mean into res for
                // the text below.
                case GAUSS: s=(count*sxx -res*res)/(count*(count-1));
                    s=Math.sqrt(s);
                    y=sxx=Math.sqrt(sxx/count);
                    res/=count;
                    y_2=res;
                    break;
                case ACTUAL:
                    break;
            }
            // The X shift is added back before mapping, because the transform works in plot
            // coordinates.
            x+=xOff; // use scale 0...n  for history plots
            if(xaxis.isLog) {
                if (x <= 0) {
                    x = -20;
                } else {
                    x=Math.log10(x);
                }
            }
            if(yaxis.isLog) {
                if (y <= 0) {
                    y = -20;
                } else {
                    y=Math.log10(y);
                }
            }
            // A local point is used as source, but the result still goes into the shared field pt.
            Point2D po= new Point2D.Double();
            po.setLocation(x, y);
            tr.transform(po, pt);
            // xIoff and yIoff are nonzero only in persistence mode.
            x1=(int)pt.getX()+xIoff;
            y1=(int)pt.getY()+yIoff;
            x_2+=xOff;
            if(xaxis.isLog) {
                if (x_2 <= 0) {
                    x_2 = -20;
                } else {
                    x_2=Math.log10(x_2);
                }
            }
            if(yaxis.isLog) {
                if (y_2 <= 0) {
                    y_2 = -20;
                } else {
                    y_2=Math.log10(y_2);
                }
            }
            po.setLocation(x_2, y_2);
            tr.transform(po, pt);
            x2=(int)pt.getX()+xIoff;
            y2=(int)pt.getY()+yIoff;
            switch (sel.mathType) {
                case RMS:
                    // RMS is drawn as a horizontal line at the first end's height.
                    g2d.drawLine(x1, y1, x2, y1);
                    mathResult=String.format(Locale.ENGLISH,"RMS=%.4g",res);
                    break; 
                case MINMAX:
                    // The rectangle spans horizontally between the X positions of the minimum and
                    // the maximum, and vertically from the maximum to the minimum.
                    xMi+=xOff; // use scale 0...n  for history plots
                    xMa+=xOff;
                    if(xaxis.isLog) {
                        xMi=(xMi<=0)?-20:Math.log10(xMi);
                        xMa=(xMa<=0)?-20:Math.log10(xMa);
                    }
                    po.setLocation(xMi, y_2);
                    tr.transform(po, pt);
                    x1=(int)pt.getX()+xIoff;
                    po.setLocation(xMa, y_2);
                    tr.transform(po, pt);
                    x2=(int)pt.getX()+xIoff;
                    // The rectangle starts at whichever of the two X positions lies further left.
                    if(xMa>xMi) {
                        g2d.drawRect(x1, y1, Math.abs(x2-x1), Math.abs(y2-y1));
                    } else {
                        g2d.drawRect(x2, y1, Math.abs(x1-x2), Math.abs(y2-y1));
                    }
                    // Later drawing by the caller will use the axis foreground colour.
                    g2d.setColor(xaxis.getForeground());
                    // dA/A is the spread divided by the mean; min 9, max 11 and mean 10 give 0.2.
                    mathResult=String.format(Locale.ENGLISH,"min=%.4g ,max=%.4g, dA/A=%.4g",resMin,resMax,(resMax-resMin)/res);
                    break; 
                case MEAN:
                    if(x1+x2>5000) {
                        tr.getTranslateX();
                        tr.getScaleX();
                        int cc=1;
                    }
                    // The mean is drawn as a horizontal line across the selection.
                    g2d.drawLine(x1, y1, x2, y1);
                    mathResult=String.format(Locale.ENGLISH,"Mean=%.4g, SD=%.4g", res, s);
                    break; 
                case FITLINE:
                    // A fit needs at least two points. When exactly one axis is logarithmic, the
                    // fitted line is curved on screen, so it is drawn as 49 short segments
                    // starting from the first endpoint.
                    if(count>=2) {
                        int i=((yaxis.isLog)?1:0)+((xaxis.isLog)?1:0);
                        if( i==1 ) { // plot fit in Log mode
                            double xi=channel.plot.selectionXMin();
                            double dx=(channel.plot.selectionXMax()-xi)/50.0; // 50 steps over full range
                            for( int j=1; j< 50; j++ ) {
                                x=xi+dx*j-xOff;
                                y=x*m+c;
                                x+=xOff;
                                if(xaxis.isLog) {
                                    if (x <= 0) {
                                        x = -20;
                                    } else {
                                        x=Math.log10(x);
                                    }
                                }
                                if(yaxis.isLog) {
                                    if (y <= 0) {
                                        y = -20;
                                    } else {
                                        y=Math.log10(y);
                                    }
                                }
                                po.setLocation(x, y);
                                tr.transform(po, pt);
                                x2=(int)pt.getX()+xIoff;
                                y2=(int)pt.getY()+yIoff;
                                // A segment is drawn only when both its pixel X values are
                                // positive.
                                if((x2>0) && (x1>0)) {
                                    g2d.drawLine(x1, y1, x2, y2); // draw line
                                }
                                x1=x2;
                                y1=y2;
                            }
                        } else { // plot in lin-lin mode
                            // With both axes linear or both logarithmic, one segment joins the two
                            // computed endpoints.
                            g2d.drawLine(x1, y1, x2, y2); // draw line
                        }
                        mathResult=String.format(Locale.ENGLISH,"y = %.4g * x + %.4g", m, c);
                    }
                    break;
                case GAUSS:
                    // Gauss results are only written as text; nothing is drawn.
                    mathResult=String.format(Locale.ENGLISH,"Mean=%.4g, SD=%.4g, RMS=%.4g, N=%d", res, s, sxx , count);
                    break; 
                case ACTUAL:
                    // XY plots report the first X/Y pair; other plots report the scalar value.
                    if( (channel.plot.plotType==CyvoTec_2.PlotType.PLOTXY) || (channel.plot.plotType==CyvoTec_2.PlotType.PLOTXY2) ) {
                        mathResult=String.format(Locale.ENGLISH,"Actual X=%.4g Y=%.4g",getXData(0),getYData(0));
                    } else {
                        mathResult=String.format(Locale.ENGLISH,"Actual=%.4g",dataValue);
                    }
                    break; 
            }
        } else { // (count > 0)
            // When no point lies in the selection, the result text is cleared.
            mathResult="";
        }
        }
    }
    

// *************************************************** drawData
    protected synchronized void drawData(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, Color col) {
        // Synchronized on this container, so drawing from the callback thread and from painting
        // never run at the same time on the shared scratch points.
        int x1,y1,x2,y2;
        double x,x_2,y,y_2;
        Graphics2D g2d = (Graphics2D) g;
        
        float f;
        g2d.setColor(col);
        g2d.setStroke(channel.strokeSize);
        // Nothing is drawn while the monitored data carries an error.
        if( data.error() == 0) {
            f=(float)dataValue;
            // Same geometry as the hit test: a vertical line at the value for Q, otherwise a
            // horizontal line at the value across the X range.
            switch (channel.interpretation) { // if Q use Y range
                case Q: 
                     x=f;
                     x_2=f;
                     y=yaxis.actMin;
                     y_2=yaxis.actMax;
                     break;
                default:
                    x=xaxis.actMin;
                    x_2=xaxis.actMax;
                    y=f;
                    y_2=f;
                    break;
            }
            if(xaxis.isLog) {
                if (x <= 0)
                    x = -20;
                else
                    x=Math.log10(x);
                if (x_2 <= 0)
                    x_2 = -20;
                else
                    x_2=Math.log10(x_2);
            }
            if(yaxis.isLog) {
                if (y <= 0)
                    y = -20;
                else
                    y=Math.log10(y);
                if (y_2 <= 0)
                    y_2 = -20;
                else
                    y_2=Math.log10(y_2);
            }
            pt_s.setLocation(x, y);
            tr.transform(pt_s, pt);
            x1=(int)pt.getX();
            y1=(int)pt.getY();
            pt_s.setLocation(x_2, y_2);
            tr.transform(pt_s, pt);
            x2=(int)pt.getX();
            y2=(int)pt.getY();
            g2d.drawLine(x1, y1, x2, y2); // draw line
        }
    }

//******************************************* paintComponent
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        Graphics2D offScreenGraphics;

        // In persistence mode, drawing goes to the plot's offscreen image when one exists.
        if(channel.plot.getPersistanceMode() ) { // persistence mode
            if( (offScreenGraphics=channel.plot.getOffscreenGraphics())!=null ) {
                g=offScreenGraphics;
            }
        }
        // The transform is copied here, so drawData calls from the callback thread use whatever
        // transform the last paint stored.
        tr.setTransform(channel.plot.doocsAdrList.transformer); // use the plot transform
        drawData(g,xaxis,yaxis, channel.lineColor);

        // The redraw time advances only when data is present, so while there is no data every
        // callback keeps requesting repaints.
        if(hasData) {
            lastRedraw=System.currentTimeMillis(); // set redraw time to current
        }
    }
}
