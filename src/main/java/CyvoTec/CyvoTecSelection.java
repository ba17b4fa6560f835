/*
 * Models a rectangular selection drawn over a CyvoTec_2 plot and turns it into time, spectrum and
 * event ranges that other code can query. A drag given in pixels goes to setRange(int...), which
 * converts it to data values using the plot's axis extents, on linear or logarithmic axes.
 * setRange(double...) then copies the x span into a time range on history plots or into a spectrum
 * range on spectrum plots. Static fields hold global time, spectrum and event state that every
 * selection shares; an instance that writes the global time or spectrum range flags itself as
 * their owner, and setRange and setTimeRange(double,double) push later changes there only for that
 * owner. paintComponent draws the clipped rectangle and records its full pixel extent for the *Abs
 * getters.
 */
package CyvoTec;

import CyvoTec.utils.EventNumberDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class CyvoTecSelection extends JComponent {

  /**
   * Chosen by setMathFct; getMathFctString gives the label for each value, and NULL reads as
   * "Off".
   */
  public static enum MathType {NULL,RMS,MINMAX,MEAN,FITLINE,DFT,GAUSS,ACTUAL};
  /**
   * Marked transient so it is left out when the component is serialized; setMathFct uses it to
   * rebuild the math function.
   */
  private transient DOOCSAdrList list;
  protected CyvoTec_2 plot;
  
  public MathType mathType = MathType.NULL;

  public static enum SelectionType {NULL,TIMERANGE,SPECTRANGE,POINT};
  public SelectionType type=SelectionType.NULL;
  
    private boolean isActiveFlag;

    /**
     * Classifies each axis in setRange(int...): MINLIMIT or MAXLIMIT when only the lower or only
     * the upper edge reaches the axis end, and MINMAXLIMIT when both do. For MINMAXLIMIT,
     * getXMin/getYMin and the matching max getters return the axis limits, not the stored bounds.
     */
    public static enum SelectionAxisType {BOTHIN,MINLIMIT,MAXLIMIT,MINMAXLIMIT};
    public SelectionAxisType xType;
    public SelectionAxisType yType;
    
    /**
     * Selection bounds in data units, as passed to setRange(double...); they are the source for
     * setTimeRange() and setSpectRange().
     */
    private double xMin = 0.0;  
    private double xMax = 0.0;
    private double yMin = 0.0;
    private double yMax = 0.0;
   
    /**
     * Pixel bounds named by data direction: iyMin holds the larger (lower on screen) pixel y and
     * iyMax the smaller one.
     */
    private int ixMin;  
    private int ixMax;
    private int iyMin;
    private int iyMax;
    
    /**
     * This selection's own time window; timeActual is moved to the window midpoint whenever
     * setTimeRange() leaves it outside.
     */
    public double timeRangeMin = 0.0;
    public double timeRangeMax = 0.0;
    public boolean timeRangeDefined=false;
    public double timeActual=0.0;

    public double spectRangeMin = 0.0;
    public double spectRangeMax = 0.0;
    public boolean spectRangeDefined=false;

    /**
     * Shared by every instance. An instance that writes these through setGlobalTimeRange sets its
     * own thisDefinesGlobalTime, which later range updates and paintComponent check.
     */
    public static double globalTimeRangeMin = 0.0;
    public static double globalTimeRangeMax = 0.0;
    public static boolean globalTimeRangeDefined=false;
    private boolean thisDefinesGlobalTime = false;
    private boolean thisDefinesGlobalSpect = false;
    
    public static double globalTimeActual =0.0;
    
    public static double globalSpectRangeMin = 0.0;
    public static double globalSpectRangeMax = 0.0;
    public static boolean globalSpectRangeDefined=false;

    /**
     * Shared event state; eventDefined is set by a nonzero setEventActual and cleared whenever a
     * time range actually changes.
     */
    public static int eventActual = 0;
    public static int eventFirst = 0;
    public static int eventLast = 0;
    public static boolean eventDefined =false;

    /**
     * Reset to zero each time the global time range is set; callers only increment them through
     * the static inc methods.
     */
    public static int globalDaqChannelCount =0 ;
    public static int globalDaqChannelsReceived =0 ;
        
    public static int globalActualEvent =0;
    /**
     * Milliseconds counterpart of globalTimeActual (seconds); setGlobalActualTime and
     * setGlobalTimeActual keep the two in step.
     */
    public static long globalActualTime =0;

    public JDialog eventDialog=null;
    
    public Color  selectionColor;
    /**
     * Four dash patterns that differ only in phase, cycled by paintComponent so the outline's
     * dashes shift on each repaint.
     */
    public Stroke[] stroke;
    private int strokeIdx;
    
    
    /**
     * Scratch points: calcPoint overwrites pt_s, and paintComponent stores each calcPoint result
     * in pt.
     */
    private Point2D pt_s,pt;
    

  //---------------------------------------------------------------------------
  public CyvoTecSelection(DOOCSAdrList adrList,CyvoTec_2 cyvoTec) 
  {
    
    list = adrList;
    plot = cyvoTec;
    pt = new Point2D.Double();
    
    // 10 pixels drawn, 10 skipped; the phases 0, 5, 10 and 15 move the pattern a quarter period at
    // a time.
    float [] dashValues = {10.0f,10.0f};
    stroke = new BasicStroke[4];
    stroke[0]=new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0.0f,dashValues,0.0f);
    stroke[1]=new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0.0f,dashValues,5.0f);
    stroke[2]=new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0.0f,dashValues,10.0f);
    stroke[3]=new BasicStroke(1.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0.0f,dashValues,15.0f);
    strokeIdx=0;
    
    isActiveFlag=true;
  }
  
  //---------------------------------------------------------------------------
  public void setLegend(List<DOOCSChannel> listCh) {
  }

  //---------------------------------------------------------------------------
  public void setType(SelectionType sel) {
    type=sel;
  }
  
  //---------------------------------------------------------------------------
  public void setRange(double xmin,double ymin,double xmax,double ymax) 
  {
    xMin = xmin;
    xMax = xmax;
    yMin = ymin;
    yMax = ymax;    
    
    // On history plots the local time range follows the selection only once it has been defined,
    // e.g. by an earlier setTimeRange call; a fresh selection just stores its bounds.
    if (plot.plotType==CyvoTec_2.PlotType.PLOTHIST && timeRangeDefined) {
        setTimeRange();
        if (thisDefinesGlobalTime) {
            setGlobalTimeRange();
        }
        
    }
    
    // Spectrum plots also follow when this instance owns the global spectrum range, even if its
    // local range is unset.
    if (plot.plotType==CyvoTec_2.PlotType.PLOTSPECTRUM && (spectRangeDefined || thisDefinesGlobalSpect)) {
        setSpectRange();
        if (thisDefinesGlobalSpect) {
            setGlobalSpectRange();
        }
    }
   
  }
  //---------------------------------------------------------------------------
  public void setGlobalRange(double xmin,double ymin,double xmax,double ymax) 
  {
    xMin = xmin;
    xMax = xmax;
    yMin = ymin;
    yMax = ymax;    
    
    if (globalTimeRangeDefined) {
        setGlobalTimeRange();
    }
    if (globalSpectRangeDefined) {
        setGlobalSpectRange();
    }
  }
  //---------------------------------------------------------------------------
  public void setRange(int ix1,int iy1,int ix2,int iy2,boolean doType) 
  {
    int x0,x1,y0,y1;
    double x,y,x2,y2;
    // Pixel width of the x axis. A width of zero makes the double divisions below produce infinite
    // or NaN values.
    int dscale = plot.cyvoTecAxisX.p1X - plot.cyvoTecAxisX.p0X;
    
    int mx1 = Math.min(ix1,ix2);
    int mx2 = Math.max(ix1,ix2);
    // Screen y grows downward, so my1 (the larger pixel) is the bottom edge and maps to the lower
    // data value.
    int my1 = Math.max(iy1,iy2);
    int my2 = Math.min(iy1,iy2);
    
    ixMin=mx1;
    iyMin=my1;
    ixMax=mx2;
    iyMax=my2;
    
    x0 = plot.cyvoTecAxisX.p0X;
    x1 = plot.cyvoTecAxisX.p1X;
    y0 = plot.cyvoTecAxisY.p0Y;
    y1 = plot.cyvoTecAxisY.p1Y;
    
    if (plot.cyvoTecAxisX.isLog) {
        // Interpolates in log10 space and takes 10^x back. Example: p0X=50, p1X=450, actMin=1,
        // actMax=1000, mx1=150 gives 0.25*3+0 = 0.75, so x ≈ 5.62.
        x= (double)(mx1-x0)/(double)dscale*(Math.log10(plot.cyvoTecAxisX.actMax)-Math.log10(plot.cyvoTecAxisX.actMin))+Math.log10(plot.cyvoTecAxisX.actMin);
        x = Math.pow(10.0, x);
        x2= (double)(mx2-x0)/(double)dscale*(Math.log10(plot.cyvoTecAxisX.actMax)-Math.log10(plot.cyvoTecAxisX.actMin))+Math.log10(plot.cyvoTecAxisX.actMin);
        x2 = Math.pow(10.0, x2);
    }
    else {
        // Linear case, example: p0X=50, dscale=400, actMin=0, actMax=100, mx1=150 gives
        // 100/400*100 = 25.
        x=(double)(mx1-x0)/(double)dscale*(plot.cyvoTecAxisX.actMax-plot.cyvoTecAxisX.actMin) + plot.cyvoTecAxisX.actMin;
        x2=(double)(mx2-x0)/(double)dscale*(plot.cyvoTecAxisX.actMax-plot.cyvoTecAxisX.actMin) + plot.cyvoTecAxisX.actMin;
    }
    dscale = y1 - y0;
    
    if (plot.cyvoTecAxisY.isLog) {
        // Measured from y1, so pixel p1Y maps to actMin and p0Y to actMax. Example on a linear
        // axis: p0Y=20, p1Y=220, range 0..10, my1=170 gives 50/200*10 = 2.5.
        y = (double)(y1 - my1)/(double)dscale * (Math.log10(plot.cyvoTecAxisY.actMax)-Math.log10(plot.cyvoTecAxisY.actMin)) + Math.log10(plot.cyvoTecAxisY.actMin);
        y = Math.pow(10.0, y);
        y2 = (double)(y1 - my2)/(double)dscale * (Math.log10(plot.cyvoTecAxisY.actMax)-Math.log10(plot.cyvoTecAxisY.actMin)) + Math.log10(plot.cyvoTecAxisY.actMin);
        y2 = Math.pow(10.0,y2);
    }
    else {
        y = (double)(y1 - my1)/(double)dscale * (plot.cyvoTecAxisY.actMax-plot.cyvoTecAxisY.actMin) + plot.cyvoTecAxisY.actMin;
        y2 = (double)(y1 - my2)/(double)dscale * (plot.cyvoTecAxisY.actMax-plot.cyvoTecAxisY.actMin) + plot.cyvoTecAxisY.actMin;
    }
    // Edges at or beyond the axis pixels are treated as open-ended. Only a top edge at or above
    // p0Y counts as reaching the y maximum, hence MAXLIMIT there.
    if (doType) {
        if (mx1<=x0) {
          if (mx2>=x1) xType=SelectionAxisType.MINMAXLIMIT;
          else xType=SelectionAxisType.MINLIMIT;
        }
        else {
          if (mx2>=x1) xType=SelectionAxisType.MAXLIMIT;
          else xType=SelectionAxisType.BOTHIN;
        }
        if (my2<=y0) {
          if (my1>=y1) yType=SelectionAxisType.MINMAXLIMIT;
          else yType=SelectionAxisType.MAXLIMIT;
        }
        else {
          if (my1>=y1) yType=SelectionAxisType.MINLIMIT;
          else yType=SelectionAxisType.BOTHIN;
        }
    }
    // Arguments go in data order (xmin, ymin, xmax, ymax): y comes from the bottom pixel and so is
    // the smaller value.
    setRange(x,y,x2,y2);
      
    return;
  }
  //---------------------------------------------------------------------------
  public boolean isIn(double x,double y)
  {
    // Bounds come from the plot's selection accessors, not from this object's stored fields; both
    // ends are inclusive.
    double minX = plot.selectionXMin();
    double maxX = plot.selectionXMax();
    double minY = plot.selectionYMin();
    double maxY = plot.selectionYMax();
    boolean flag = false;

    flag = (y>=minY && y<=maxY);
    flag = flag && (x>=minX && x<=maxX);

    return flag;
  }
  
  //---------------------------------------------------------------------------
  public void update()
 {
     // The cast requires any dialog stored here to be an EventNumberDialog; hidden or absent
     // dialogs are skipped.
     if (eventDialog!=null && eventDialog.isVisible()) {
         ((EventNumberDialog)(eventDialog)).updateData();
     }
 }
  //---------------------------------------------------------------------------
 public static String timeToString(double sec)
 {
    // Seconds to milliseconds, truncated toward zero: 1.2345 s becomes 1234 ms.
    return timeToString((long)(sec*1000));
 }
 //---------------------------------------------------------------------------
  public static String timeToString(long milli) {
    Date date;
    String dateformat = "dd-MMM-yyyy";
    String timeformat = " HH:mm:ss.SSS";

    date = new Date(milli);

    // Formatters are created per call, so nothing is shared between threads. They use the default
    // time zone and locale, and since the time pattern starts with a space, date and time end up
    // two spaces apart.
    SimpleDateFormat dateFormatter = new SimpleDateFormat(dateformat);
    SimpleDateFormat timeFormatter = new SimpleDateFormat(timeformat);
    return ""+dateFormatter.format(date)+" "+timeFormatter.format(date);
  }

  //--- Setters/Getters  --------------------------------------------------------
  public double getTimeRangeMin() {
    return timeRangeMin;
  }
  public double getTimeRangeMax() {
    return timeRangeMax;
  }
  public double getTimeActual() {
    return timeActual;
  }
  public double getGlobalTimeRangeMin() {
    return globalTimeRangeMin;
  }
  public double getGlobalTimeRangeMax() {
    return globalTimeRangeMax;
  }
  public double getGlobalSpectRangeMin() {
    return globalSpectRangeMin;
  }
  public double getGlobalSpectRangeMax() {
    return globalSpectRangeMax;
  }
  public double getGlobalTimeActual() {
    return globalTimeActual;
  }
  public int getEventActual() {

    // Returns 0 while no event is defined, whereas getEventActualString formats the stored number
    // regardless.
    if (eventDefined) return eventActual;

    return 0;
  }
  public int getEventFirst() {
    return eventFirst;
  }
  public int getEventLast() {
    return eventLast;
  }
  
  public double getSpectRangeMin() {
    return spectRangeMin;
  }
  public double getSpectRangeMax() {
    return spectRangeMax;
  }
  public boolean isSpectRangeDefined()
  {
    return spectRangeDefined;
  }
  public boolean isTimeRangeDefined()
  {
    return timeRangeDefined;
  }
  public boolean isGlobalTimeRangeDefined()
  {
    return globalTimeRangeDefined;
  }
  public boolean isGlobalSpectRangeDefined() 
  {
      return globalSpectRangeDefined;
  }
  public boolean isEventDefined()
  {
    return eventDefined;
  }
  public String getTimeRangeMinString() {
    return timeToString(timeRangeMin);
  }
  public String getTimeRangeMaxString() {
    return timeToString(timeRangeMax);
  }
  public String getTimeActualString() {
    return timeToString(timeActual);
  }
  public String getGlobalTimeRangeMinString() {
    return timeToString(globalTimeRangeMin);
  }
  public String getGlobalTimeRangeMaxString() {
    return timeToString(globalTimeRangeMax);
  }
  public String getGlobalTimeActualString() {
    return timeToString(globalTimeActual);
  }
  public String getEventActualString() {
    return String.format("%d",eventActual);
  }
  public String getEventFirstString() {
    return String.format("%d",eventFirst);
  }
  public String getEventLastString() {
    return String.format("%d",eventLast);
  }
  public void setTimeRange()
  {
    timeRangeDefined=true;
    timeRangeMin=xMin;
    timeRangeMax=xMax;
    // Keeps the actual time inside the window: with range 10..20 and timeActual 25, it becomes 15.
    if (!(timeActual>=xMin && timeActual<=xMax)) {
        timeActual = (xMin+xMax)/2;
    }
    // A time range spans the full y axis, so getYMin and getYMax now return the axis limits.
    yType=SelectionAxisType.MINMAXLIMIT;
    update();
    plot.scheduleRepaint();
  }
  
  public void setGlobalTimeRange()
  {
    timeRangeDefined=true;
    globalTimeRangeDefined = true;
    thisDefinesGlobalTime = true;
    
    // Only a real change of the window invalidates the chosen event; rewriting the same bounds
    // keeps it.
    if (globalTimeRangeMin!=xMin || globalTimeRangeMax!=xMax) {
        eventDefined=false;
    }
    
    globalTimeRangeMin=xMin;
    globalTimeRangeMax=xMax;
    
    if (!(globalTimeActual>=xMin && globalTimeActual<=xMax)) {
        globalTimeActual = (xMin+xMax)/2;
        // The cast binds before the multiplication, so a midpoint of 15.7 s gives 15000 ms, not
        // 15700.
        globalActualTime=(long)globalTimeActual*1000;
    }
    
    yType=SelectionAxisType.MINMAXLIMIT;
    // Channel counts restart with every new global window.
    globalDaqChannelCount =0 ;
    globalDaqChannelsReceived =0 ;
    
    update();
    plot.scheduleRepaint();
  }
  //---------------------------------------------------------------------------
  public static int getGlobalDaqChannelCount() {
      return globalDaqChannelCount;
  }
  public static void incGlobalDaqChannelCount() {
    globalDaqChannelCount++;
  }
  //---------------------------------------------------------------------------
  public static int getGlobalDaqChannelsReceived() {
      return globalDaqChannelsReceived;
  }
  public static void incGlobalDaqChannelsReceived() {
      globalDaqChannelsReceived++;
  }
  //---------------------------------------------------------------------------
  public void setTimeRange(double startT,double stopT) 
  {
    timeRangeDefined=true;
    // Unlike setTimeRange(), this overload neither refreshes the dialog nor schedules a repaint,
    // and leaves timeActual as it is.
    if (timeRangeMin!=startT || timeRangeMax!=stopT) {
        eventDefined=false;
    }
    timeRangeMin=startT;
    timeRangeMax=stopT;
    // Only the owning instance forwards explicit times to the global window.
    if (thisDefinesGlobalTime) setGlobalTimeRange(startT,stopT);
    yType=SelectionAxisType.MINMAXLIMIT;
  }
  
  public void setGlobalTimeRange(double startT,double stopT)
  {
    timeRangeDefined=true;
    globalTimeRangeDefined = true;
    thisDefinesGlobalTime = true;
    
    if (globalTimeRangeMin!=startT || globalTimeRangeMax!=stopT) {
        eventDefined=false;
    }
    globalTimeRangeMin=startT;
    globalTimeRangeMax=stopT;
    yType=SelectionAxisType.MINMAXLIMIT;
    // Also sets xType to BOTHIN, so getXMin and getXMax return the stored bounds instead of the
    // axis limits. timeRangeMin and timeRangeMax are not touched here.
    xType=SelectionAxisType.BOTHIN;
    globalDaqChannelCount = 0 ;
    globalDaqChannelsReceived =0 ;
  }
  
  public void setSpectRange()
  {
    spectRangeDefined= true;
    spectRangeMin=xMin;
    spectRangeMax=xMax;
    update();
    plot.scheduleRepaint();
  }
  public void resetSpectRange()
  {
      // Clears only the flag; the old bounds stay and apply again once the flag is set.
      spectRangeDefined = false;
  }
  public void resetGlobalSpectRange()
  {
      globalSpectRangeDefined = false;
  }
  public void setSpectRange(double startT,double stopT) 
  {
    spectRangeDefined=true;
    spectRangeMin=startT;
    spectRangeMax=stopT;
    // Schedules a repaint but does not call update(), so an open event dialog is not refreshed.
    plot.scheduleRepaint();
  }
  
  public void setGlobalSpectRange()
  {
    globalSpectRangeDefined= true;
    thisDefinesGlobalSpect = true;
    
    globalSpectRangeMin=xMin;
    globalSpectRangeMax=xMax;
    update();
    plot.scheduleRepaint();
  }   
  
  public void setTimeActual(double t)
  {
    timeActual=t;
    update();
    plot.scheduleRepaint();
  }
  public void setGlobalTimeActual(double t) 
  {
    globalTimeActual=t;
    // Here the product is taken before the cast, so 15.7 s gives 15700 ms. This method calls
    // plot.repaint() directly instead of scheduleRepaint.
    globalActualTime=(long)(t*1000);

    update();
    plot.repaint();
  }
  public void setEventActual(int evt) 
  {
    eventActual=evt;
    // Event 0 never marks an event as defined, and it does not clear an existing definition.
    if (evt!=0) eventDefined = true;
    update();
    plot.scheduleRepaint();
  }
  public void setEventFirst(int evt)
  {
    eventFirst=evt;
  }
  public void setEventLast(int evt)
  {
    eventLast=evt;
  }
  //---------------------------------------------------------------------------
  public boolean isInSpectRange(double min,double max) {
    // A local range takes precedence over the global one. Containment is required: with a range of
    // 10..20, the span 12..25 is rejected. With neither range defined, everything passes.
    if (spectRangeDefined) {
      if (min>=spectRangeMin && max<=spectRangeMax) return true;
      else return false;
    }
    if (globalSpectRangeDefined) {
        if (min>=globalSpectRangeMin && max<=globalSpectRangeMax) return true;
        else return false;
    }
    return true;
  }
  //---------------------------------------------------------------------------
  public boolean isInTimeRange(double min,double max) {
      if (timeRangeDefined) {
          // Accepts any overlap, including touching ends: with a window of 10..20, the span 15..25
          // passes, while 21..25 and 2..9 are rejected.
          if (max<timeRangeMin || (max>timeRangeMax && min>timeRangeMax)) return false;
      }
      return true;
  }
  //---------------------------------------------------------------------------
  public boolean isInGlobalTimeRange(double min,double max) {
      if (globalTimeRangeDefined) {
          if (max<globalTimeRangeMin || (max>globalTimeRangeMax && min>globalTimeRangeMax)) return false;
      }
      return true;
  }
  
  //---------------------------------------------------------------------------  
 public double getXMin() 
 {
      if (xType==SelectionAxisType.MINMAXLIMIT)
        return plot.cyvoTecAxisX.actMin;
      else
         return xMin;
 }
 //---------------------------------------------------------------------------
 public double getXMax() 
 {
      // Falls back to the axis maximum when xType is still null or MINMAXLIMIT.
      if (xType!=null && xType!=SelectionAxisType.MINMAXLIMIT)
         return xMax;
      else
         return plot.cyvoTecAxisX.actMax;

  }
  //-----------------------------------------------------------------------
  public double getYMin() 
  {
      if (yType==SelectionAxisType.MINMAXLIMIT)
         return plot.cyvoTecAxisY.actMin;
      else
         return yMin;
  }
  //-----------------------------------------------------------------------
  public double getYMax() 
  {
    if (yType==SelectionAxisType.MINMAXLIMIT)
        return plot.cyvoTecAxisY.actMax;
    else
        return yMax;
  }
  //-----------------------------------------------------------------------
  public int getXMinAbs() 
  {
    // Pixel values from the last setRange(int...) or paintComponent, whichever ran most recently.
    return ixMin;
  }
  //-----------------------------------------------------------------------
  public int getXMaxAbs() 
  {    
    return ixMax;
  }
  //-----------------------------------------------------------------------
  public int getYMinAbs() 
  {
    return iyMin;
  }
  //-----------------------------------------------------------------------
  public int getYMaxAbs() 
  {
    return iyMax;
  }
  //-----------------------------------------------------------------------

  //-----------------------------------------------------------------------
  public boolean isActive() {
          return isActiveFlag;
  }
  //-----------------------------------------------------------------------
  public void setActive(boolean isActiveFlag) {
          this.isActiveFlag = isActiveFlag;
          // Deactivating hides the component and, if this instance owns the global time range,
          // makes that range undefined; thisDefinesGlobalTime itself stays set. Passing true only
          // stores the flag and does not show the component again.
          if (!isActiveFlag) {
              this.setVisible(isActiveFlag);
              if (thisDefinesGlobalTime) {
                  globalTimeRangeDefined = false;
              }
          }
  }
  //-----------------------------------------------------------------------
  public static int getGlobalActualEvent() {
    return globalActualEvent;
  }
  //-----------------------------------------------------------------------
  public static void setGlobalActualEvent(int globalActualEvent) {
    CyvoTecSelection.globalActualEvent = globalActualEvent;
  }
  //-----------------------------------------------------------------------
  public static long getGlobalActualTime() {
    return globalActualTime;
  }
  //-----------------------------------------------------------------------
  public static void setGlobalActualTime(long globalActualTime) {
    CyvoTecSelection.globalActualTime = globalActualTime;
    // Keeps the seconds value in step: 15700 ms becomes 15.7 s. No dialog refresh or repaint
    // follows.
    globalTimeActual = globalActualTime/1000.0;
  }
  //-----------------------------------------------------------------------
  public void setMathFct(MathType mt)
  {
    mathType = mt;
    // Passes this selection so the address list can build the function for its range.
    list.createMathFct(null, this);
  }
  //-----------------------------------------------------------------------
  public MathType getMathFct()
  {
      return mathType;
  }
  //-----------------------------------------------------------------------
  public static String getMathFctString(final MathType mt)
  {
      switch (mt) {
        case ACTUAL:
            return "Actual Value";
        case DFT:
            return "DFT";
        case FITLINE:
            return "Fit Line";
        case GAUSS:
            return "Gauss";
        case MEAN:
            return "Mean";
        case MINMAX:
            return "MinMax";
        case RMS:
            return "RMS";
        case NULL:
        default:
            return "Off";
      }
  }
  public String getMathFctString()
  {
      return getMathFctString(mathType);
  }
 
  //-----------------------------------------------------------------------
  public Point2D calcPoint(CyvoTec_2 plot,AffineTransform tr,double x,double y)
  {
        Point2D p = new Point2D.Double(); 
        
        // On log axes, non-positive values are replaced by -20 in log space, since log10 is
        // undefined there.
        if (plot.cyvoTecAxisX.isLog) {
            if (x<=0) x = -20.0f;
            else x = Math.log10(x);
        }
        if (plot.cyvoTecAxisY.isLog) {
            if (y<=0) y = -20.0f;
            else y = Math.log10(y);
        }
        pt_s = new Point2D.Double();
        pt_s.setLocation(x, y);
        // tr maps axis values, already in log space where needed, to pixel coordinates.
        tr.transform(pt_s, p);   
        
        return p;
 
  }

  //---------------------------------------------------------------------------
  @Override public void paintComponent(Graphics g) {
    int xleft=0;
    int xright=0;
    int ytop=0;
    int ybottem=0;
    Graphics2D g2d = (Graphics2D)g;
    
    AffineTransform tr;
    int x1,x2,y1,y2;
    double x,y,xFull,xMaxFull,yFull,yMaxFull;
    double xmax,ymax;
    int flag;
    
    // A selection covering both full axes is not drawn at all.
    if (xType==SelectionAxisType.MINMAXLIMIT && yType==SelectionAxisType.MINMAXLIMIT) return;
    // In persistence mode, pixels are offset by the axis origin; otherwise they are used as the
    // transform returns them.
    if (plot.getPersistanceMode()) {
      xleft     = plot.cyvoTecAxisX.p0X;
      xright    = plot.cyvoTecAxisX.p1X;
      ytop      = plot.cyvoTecAxisY.p0Y;
      ybottem   = plot.cyvoTecAxisY.p1Y;
    }
    else {
      xleft   = 0;
      xright  = 0;
      ytop    = 0;
      ybottem = 0;
    }


    tr = plot.doocsAdrList.transformer;
    x=xFull=plot.selectionXMin();
    xmax=xMaxFull=plot.selectionXMax();
    y=yFull=plot.selectionYMin();
    ymax=yMaxFull=plot.selectionYMax();

    // Nothing is drawn when the selection lies entirely outside the visible axis ranges; otherwise
    // it is clamped to them below.
    if (y>plot.cyvoTecAxisY.actMax) return;
    if (ymax<plot.cyvoTecAxisY.actMin) return;
    if (x>plot.cyvoTecAxisX.actMax) return;
    if (xmax<plot.cyvoTecAxisX.actMin) return;

    if (x<plot.cyvoTecAxisX.actMin) x=plot.cyvoTecAxisX.actMin;
    if (xmax>plot.cyvoTecAxisX.actMax) xmax=plot.cyvoTecAxisX.actMax;
    if (y<plot.cyvoTecAxisY.actMin) y=plot.cyvoTecAxisY.actMin;
    if (ymax>plot.cyvoTecAxisY.actMax) ymax=plot.cyvoTecAxisY.actMax;
    
    pt = calcPoint(plot, tr, x, y);
    x1 = (int)pt.getX()+xleft;
    y1 = (int)pt.getY()+ytop;
    if (y1<0) y1=0;
    if (x1<0) x1=0;

    pt = calcPoint(plot, tr, xmax, ymax);
    x2 = (int)pt.getX()+xleft;
    y2 = (int)pt.getY()+ytop;   
    if (y2<0) y2=0;
    if (x2<0) x2=0;

    // A reversed or collapsed x span after transforming is not drawn.
    if (x1>x2) return;

    // Created lazily as a translucent green (alpha 60 of 255), so the plot stays visible beneath
    // the fill.
    if (selectionColor==null) selectionColor = new Color(100,250,100,60);

    g2d.setColor(selectionColor);
    // skip drawing when the transformed coordinates are unreasonably large
    if (Math.abs(x2-x1)>100000 || Math.abs(y2-y1)>100000) return;
    // y2 is the pixel of ymax and serves as the rectangle's top edge.
    g2d.fillRect(x1,y2,Math.abs(x2-x1),Math.abs(y2-y1));
    
    flag = 0;
    if (thisDefinesGlobalTime) flag =1;
    // Checked after the ownership test, so when both apply, the spectrum marker "t" wins over "T".
    // globalSpectRangeDefined is static, so any selection shows it once the global spectrum range
    // is set.
    if (globalSpectRangeDefined) flag =2;
    if (flag>0)
        g2d.setColor(Color.MAGENTA);
    else
        g2d.setColor(Color.CYAN);
    // Advances the dash phase on each paint, cycling through 0, 5, 10 and 15.
    strokeIdx = strokeIdx%4;
    g2d.setStroke(stroke[strokeIdx]);
    strokeIdx++;
    g2d.drawRect(x1,y2,Math.abs(x2-x1),Math.abs(y2-y1));
    if (flag==1) g2d.drawString("T",Math.abs(x2+x1)/2,y1);
    if (flag==2) g2d.drawString("t",Math.abs(x2+x1)/2,y1);
    // The actual-time marker is drawn only when its pixel falls within the clipped rectangle.
    if (flag==1) {
        pt = calcPoint(plot, tr, globalTimeActual, y);
        int xt=(int)pt.getX();
        if (xt>=x1 && xt<=x2) g2d.drawLine(xt,y1,xt,y2);
    }
    

    // Recomputed from the unclamped bounds, so the stored pixel extent covers the whole selection
    // even where it runs past the visible area.
    pt = calcPoint(plot, tr, xFull, yFull);
    x1 = (int)pt.getX();
    y1 = (int)pt.getY();
    pt = calcPoint(plot, tr, xMaxFull, yMaxFull);
    x2 = (int)pt.getX();
    y2 = (int)pt.getY();
    ixMin = x1+xleft;
    ixMax = x2+xleft;
    iyMax = Math.min(y1,y2)+ytop;
    iyMin = Math.max(y1,y2)+ytop;
  }


}
