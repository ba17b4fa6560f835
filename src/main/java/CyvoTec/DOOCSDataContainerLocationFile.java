/*
 * Reads a float array from a file and plots it against the sample index. It rereads the file only
 * when the file's modification time passes the second of the previous read. The x labels can come
 * from location strings. These are loaded either from a file named after a "file:" prefix in the
 * plot's reference address or by a DOOCS read of that address, which can also fetch engineering
 * units. The constructor makes a first read from the channel's DOOCS address, and update() then
 * replaces that data from the file. Auto-scaling, tooltips, status text and painting all work from
 * the shared data, dataLength and dataLocStrings fields.
 */
package CyvoTec;

import JalveZo.ShowException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

public class DOOCSDataContainerLocationFile extends DOOCSDataContainer {
    /**
     * Built from the plot's reference address when it has no "file:" prefix, and used only in the
     * constructor to fetch the location strings.
     */
    protected EqAdr     refAdr;
    protected EqData    dataLocStrings;
    /**
     * Set only when the location strings loaded without error; getXString then labels positions
     * with them instead of data strings or plain indices.
     */
    protected boolean   hasLocStrings = false;
   
    protected File      file;
    /**
     * Wall-clock second of the last file read, not the file's own timestamp; the initial 0 makes
     * the first update() read the file whatever its time.
     */
    protected long      lastModified;
    /**
     * Point count from the last file read, raised to 1 when the array length is 0; it stays 0
     * until a file read succeeds, which getXString checks.
     */
    int                 dataLength;
    protected Color     bgColor;
    
    /**
     * Constructor for location data container
     * 
     * @param ch       channel this object belongs to
     * @param f        file the data is read from
     */
    public DOOCSDataContainerLocationFile(DOOCSChannel ch, File f)
    {
        super(ch);
        file        = f;
        lastModified= 0;
        
        channel     = ch;
        color       = new Color (0,0,0);
        bgColor     = new Color (128,128,128,60);
        pt          = new Point();
        ea          = new EqAdr(ch.doocsAdr);
        dataLocStrings = new EqData();
        eq       = new EqCall();
        
        descriptionMsg = facDev2Desc(channel.doocsAdr);
        // A reference address of six characters or fewer counts as none; the same length test
        // picks type code 100 or 103 for the main data here and in update().
        if (ch.plot.doocsRefAdr.length()>6) {
            if (ch.plot.doocsRefAdr.startsWith("file:")) {
                try {   
                    dataLocStrings.init();
                    dataLocStrings.set_type(103);
                    // Drops the five-character "file:" prefix to leave the path of the
                    // location-string file.
                    dataLocStrings.set_from_file(ch.plot.doocsRefAdr.substring(5));
                    errorMsg = "";
                    hasLocStrings = true;
                } catch (Exception e) {
                    errorMsg = String.format("Read ERROR : %s",e.getMessage());
                }
            
            } else {
                refAdr = new EqAdr(ch.plot.doocsRefAdr);
                // indexOf starts at position 1, so a leading "/" is skipped: "/A/B/C" gives
                // "/B/C".
                descriptionMsg = ch.plot.doocsRefAdr.substring(ch.plot.doocsRefAdr.indexOf("/",1));
                
                try {   
                    dataLocStrings.init();
                    int sysMask = channel.plot.sysMask;
                    // A mask of 0 leaves the shared ed as it is; any other value is set on it
                    // before the DOOCS call.
                    if (sysMask != 0) ed.set(sysMask);
                    eq.get(refAdr, ed, dataLocStrings);
                    if (dataLocStrings.error()==0) {
                        hasLocStrings = true;
                        // we try to read the egu
                        if (ch.doocsReadEGU) {
                            EqAdr eaa = new EqAdr(ch.doocsAdr);
                            // The EGU address is the channel address with its location set to the
                            // first location string, then merged with "///.EGU".
                            eaa.set_location(dataLocStrings.get_string_arg(0));
                            eaa.merge("///.EGU");
                            try {
                                data.init();
                                data.set_type(16);
                                eq.get(eaa, ed, data);
                                if (data.error()==0) {
                                    // A successful read is trimmed and bracketed, e.g. " mm "
                                    // becomes "[mm]"; on a DOOCS error the error string is shown
                                    // in its place.
                                    eguText = "["+data.get_string_arg().trim()+"]"; 
                                } else 
                                    eguText = data.get_string();
                            } catch (Exception e) {
                                errorMsg = "EGU read error";
                            }
                        }
                    } else {
                        hasLocStrings = false;
                    }
                } catch (Exception e) {
                    hasLocStrings = false;
                }
            }
        }
        
        try {   
           
            data.init();
            int sysMask = channel.plot.sysMask;
            if (sysMask != 0) ed.set(sysMask);
            if (channel.plot.doocsRefAdr.length()>6) {
                data.set_type(100);
            } else {
                data.set_type(103);
            }    
                
            // This first read uses the channel's DOOCS address, not the file.
            eq.get(ea, ed, data);
            int i = data.error();
            // An error-free read with array length 0 switches the channel to plain line style.
            // hasData is set even if data.error() is nonzero, and hasValidData and paintComponent
            // test that error separately.
            if (i==0&&data.array_length()==0)
                channel.lineStyle = DOOCSChannel.LineStyle.Line;
            errorMsg = "";
            hasData = true;
        } catch (Exception e) {
            errorMsg = "read data error";
            hasData = false;
         }
        return;
    }
    

    void cancel()
    {
        super.cancel();
        // Releases the location strings along with the inherited resources and zeroes lastRedraw.
        dataLocStrings.free();
        lastRedraw = 0;
    }
    
    /**
     * updates this data container.
     * 
     * @return true, if successful
     */
    @SuppressWarnings("resource")
    public boolean update() {
         BufferedReader inputStream = null;
         String line = null;
         int i =0;
         
         try {
             // Both sides are whole seconds, and lastModified holds the time of reading, so the
             // file is reread only once its timestamp passes the second of the previous read.
             if (file.lastModified()/1000 > lastModified) {
                 if (channel.plot.doocsRefAdr.length()>6) {
                     data.set_type(100);
                 } else {
                     data.set_type(103);
                 }  
                 data.set_from_file(file.getAbsolutePath());
                 
                 if (data.error() == 0) {
                     dataLength = data.array_length();
                     // A length of 0 counts as one point, which autoScaleY and paintComponent then
                     // read with the scalar get_float().
                     if (dataLength == 0) dataLength = 1;
                     errorMsg="";
                 } else {
                     // On a read error the DOOCS error text becomes the status message; hasData is
                     // still set, and hasValidData reports false through data.error().
                     errorMsg = data.get_string_arg();
                 }
                 hasData = true;
                 lastModified = System.currentTimeMillis()/1000;
             }
         } catch (Exception e) {
             // An exception skips the timestamp update, so the next call tries the file again.
             errorMsg = String.format("File Read ERROR! Line=%d : %s",i, line);
         } finally {
             try {
                 if (inputStream != null)
                     inputStream.close();
             } catch (IOException e)
             {
                 new ShowException(null, "IOException", e); 
             }
         }
         // Rewritten on every call, including calls where the file was unchanged.
         hasNewData = hasData;
         return hasData;
     }

    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        int i=1;
 
        // The x range spans indices 0 to the point count; autoMax only grows, so a channel with
        // more points keeps its range, while autoMin is reset to 0.
        if (hasData) i = dataLength;
        
        if (i > xaxis.autoMax) xaxis.autoMax = i;
        xaxis.autoMin = 0;
    }

    
    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        
        // auto scaling for this channel
        double xMin = xaxis.actMin;
        double xMax = xaxis.actMax;
  
        if ((hasData)&&(data.error() == 0) && (dataLength > 0)) {
            float y;
            // Only indices inside the visible x range feed the y limits; on a log axis
            // non-positive values are skipped because they have no logarithm.
            for (int i=0; i< dataLength; i++) {
                double x = i;
                if (x < xMin) continue;
                if (x > xMax) continue;
                
                if (dataLength==1)
                    y = data.get_float();
                else
                    y = data.get_float(i);
                if (yaxis.isLog && (y <=0)) continue;
                
                if (y > yaxis.autoMax) yaxis.autoMax = y;
                if (y < yaxis.autoMin) yaxis.autoMin = y;
            }
        }
    }

    @Override 
    public float[] getSelectedData() {
        return data.get_float_array();
       
    }

    @Override 
    public int getDataLength() {
       return dataLength;
    }        
    
    @Override 
    public double getDataInc() {
        return 1.0;
    }
 
    @Override 
    public double getYData(int idx) {
            return (double)data.get_float(idx);
    }        
    
    @Override 
    public double getXData(int idx) {
            return (double)idx;
    }        
 
    @Override 
    public String getXString(int idx) {
        // In range, labels come from location strings first, then from string data of type code
        // 103, else the index. Out of range, the index is shown only before any data exists: with
        // dataLength 5, idx 7 yields "".
        if ((idx >= 0)&&(idx < dataLength)) {
            if (hasLocStrings)
                return dataLocStrings.get_string_arg(idx);
            else  if (data.type() == 103)
                return data.get_string_arg(idx);
            else
                return String.format("%d",idx);
        } else {
            if (dataLength == 0)
                return String.format("%d",idx);
            else
                return "";
        }
    }
    
    @Override 
    public String getStatusMsg(int idx) {

        // A pending error message takes precedence over the position label.
        if (errorMsg.length() > 0)
            return errorMsg;
        return getXString(idx);
    }      
    
    @Override 
    public String getToolTipText(double dataX, double dataY, String adrString, String yExtra, Color fg) {
        double y;
        // On a log y axis the plotted coordinate is log10 of the value, so it is raised back:
        // dataY 2 gives 100.
        if (channel.plot.cyvoTecAxisY.isLog)
            y = Math.pow(10,dataY);
        else
            y = dataY;
        // Masking drops the alpha byte to leave six hex digits, e.g. opaque red 0xFFFF0000 gives
        // "FF0000".
        String tfg = String.format("style='color:#%06X;'",fg.getRGB()&0x00FFFFFF);
        String tcol = String.format("<span style='color:#%06X;'>&#9679;&nbsp;</span>",channel.lineColor.getRGB()&0x00FFFFFF);
        // Locale.ENGLISH keeps a dot as the decimal separator in the %g value whatever the default
        // locale is.
        return String.format(Locale.ENGLISH,
                    "<html><div %s>%s X=%s &nbsp;<br/>%s Y=%g %s &nbsp;<br/> %s : %s &nbsp;</div></html>",
                    tfg,tcol,adrString,tcol,y,eguText,yExtra,descriptionMsg);
    }

    @Override 
    public boolean hasValidData() {
                
        return (hasData && (data.error() == 0));
    }

        
    /**
     * paint this channel.
     *
     * @param g Graphics
     * @param xaxis CyvoTecAxis
     * @param yaxis CyvoTecAxis
     * 
     */
    void  paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
                  
        int x2 =0; 
        int y2 =0;
        double xmin = xaxis.actMin;
        double xmax = xaxis.actMax;

        // Visible indices come from rounding the axis range and limiting it to the data: actMin
        // -0.4, actMax 9.6 and dataLength 8 give idMin 0, idMax 10, iDelta 8.
        int idMin = (int)Math.round(xmin);
        if (idMin < 0) idMin = 0;
        int idMax = (int)Math.round(xmax);
        int iDelta = idMax-idMin;
        
        if (iDelta+idMin>dataLength)
             iDelta = dataLength-idMin;
       
        Point2D po = new Point2D.Double();
        Graphics2D g2d = (Graphics2D)g;
        Rectangle clip = g.getClipBounds();
        AffineTransform tr = channel.plot.doocsAdrList.transformer;
   
        g2d.setColor(channel.lineColor);
        g2d.setStroke(channel.strokeSize);

       
        if ((hasData)&&(data.error() == 0) && (dataLength > 0)) {
            double x = idMin;
            double y;
            
            // y0 is the screen y of the baseline (value 0, or the axis minimum on a log axis) and
            // is passed to drawDataPoint with each segment.
            if (yaxis.isLog)
                y = Math.log10(yaxis.actMin);
            else
                y = 0.0;
           
            po.setLocation(x, y);
            tr.transform(po, pt);
            int y0 = (int) pt.getY();

                             
            // On a log axis, non-positive values are mapped to -20 instead of taking log10 of
            // them.
            if (xaxis.isLog )
                if (x <=0.0) x= -20; else x = Math.log10(x);
            
            if (dataLength==0) {
                y = data.get_float();
            } else {
                // The start index is clamped to the last element, so an idMin past the data still
                // reads a valid value.
                y = (double)data.get_float(Math.min(idMin, dataLength-1));  
            }         

            if (yaxis.isLog )
                if (y <=0.0) y= -20; else y = Math.log10(y);
            pt_s = new Point2D.Double();
            pt_s.setLocation(x, y);
            tr.transform(pt_s, pt);
            
            int x1 = (int) pt.getX(); 
            int y1 = (int) pt.getY();
            // A single value is drawn as a flat segment from its index to the right end of the x
            // axis.
            if (dataLength==1) { // single point
                 x = xaxis.actMax;
                if (xaxis.isLog )
                    if (x <=0.0) x= -20; else x = Math.log10(x);
                po.setLocation(x, y);
                tr.transform(po, pt);
                y2 = (int) pt.getY();
                x2 = (int) pt.getX(); 
                drawDataPoint(g2d, x1, y1, x2, y2, y0,false,false,false);
            } else {
                for (int i=idMin; i< idMin+iDelta; i++) {
                    x = i;
                   
                    if (xaxis.isLog )
                        if (x <=0.0) x= -20; else x = Math.log10(x);
                    if (dataLength==0)
                        y = (double)data.get_float(); 
                    else
                        y = (double)data.get_float(i);
                    
                    if (yaxis.isLog)
                        if (y <=0.0) y= -20; else y = Math.log10(y);
                    
                    pt_s.setLocation(x, y);
                    tr.transform(pt_s, pt);
            
                    x2 = (int) pt.getX(); 
                    y2 = (int) pt.getY();
                                       
                    // only print points that are within the graph
                    if ( !((x1 < clip.x) && (x2 < clip.x))
                        && !((x1 > clip.x + clip.width) && (x2 > clip.x + clip.width))) {
                        drawDataPoint(g2d, x1, y1, x2, y2, y0,false,false,false);
                    }
                    x1 = x2; y1 = y2;
                 }
                 // After the loop x1,y1 equal x2,y2, so this call draws at the last point alone.
                 drawDataPoint(g2d, x1, y1, x2, y2, y0,false,false,false);
            }
        }
    }    

}
