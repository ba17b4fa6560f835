/*
 * Polls a list of control-system channels on a daemon thread while in run mode and paints their
 * curves over an X and a Y axis in a Swing component. setRunMode starts the thread; its first
 * pass, with eq still null, only connects the channels, and later passes fetch new data, autoscale
 * both axes and request a rescale when anything changed. paintComponent lays out the data area,
 * sets the address list's two transforms from the axis ranges, calls rescale on each channel once
 * per request, then draws the channels, math results, selection, cross and legend. The rescale and
 * scheduleRepaint flags are the state that the thread, mouse handlers, parameter setters and
 * painting share. Parameters are set and read by name, and each name this class accepts also
 * schedules a rescale.
 */
package CyvoTec;

import CyvoTec.utils.EventNumberDialog;
import CyvoTec.utils.FileLoadStore;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;

import editor.ColorIcon;
import editor.jddd;
import editor.undo.SetProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import layoutmanager.ScaleConstraints;
import layoutmanager.ScaleLayout;

import ttf.doocs.clnt.EqCall;

/**
 * A plot of control-system data: the curves of its channels (DOOCSAdrList) over an X and a Y
 * axis, with a legend, a selection with math results, data tips and a popup menu. In run mode a
 * thread (run) lets the channels take their new data every doocsUpdateTime seconds, autoscales
 * and repaints. The subclasses set what is plotted (PlotType).
 */
public class CyvoTec_2 extends JComponent implements DOOCSComponent, Runnable {

    /**
     * The constructor copies the type into both plotType and plotDataType; in this class only
     * PLOTHIST and PLOTSPECTRUM change which popup entries are offered.
     */
    public enum PlotType {
        PLOTSPECTRUM, PLOTDFT, PLOTHIST, PLOTLOCATION, PLOTXY, PLOTXY2, PLOTDFTREF, PLOTHISTOGRAMREF
    }

    /**
     * Both axes are created in the constructor and bound to this plot; layoutPlot rewrites their
     * pixel positions on every paint.
     */
    public CyvoTecAxis cyvoTecAxisX;
    public CyvoTecAxis cyvoTecAxisY;
    /**
     * Gives the channels that are painted, polled and autoscaled; layoutPlot sets its transformer
     * and transformerFind before any channel draws.
     */
    public DOOCSAdrList doocsAdrList;
    /** the reference channel of an XY plot (refAdr), whose values give X */
    public DOOCSChannelList doocsRefChannels = new DOOCSChannelList();
    public CyvoTecLegend cyvoTecLegend;
    /**
     * Stays hidden until a left drag; while hidden, selectionXMin and the other range methods fall
     * back to the axis ranges.
     */
    public CyvoTecSelection cyvoTecSelection;
    public PlotType plotType;
    /** the kind of data the plot shows; XY plots take it from their channels */
    public PlotType plotDataType;
    /** colour index of the next channel */
    public int colorIndex = 0;
    /**
     * Fills the data area on each paint and clears the persistence image when the plot rescales.
     */
    public Color clearColor = new Color(255, 255, 255);
    public Color titleColor = new Color(0, 0, 0);
    public Color bgColorDefault = new Color(220, 220, 220);
    /** held while data are replaced or drawn */
    public final Object SyncLock = new Object();
    /**
     * Mouse actions are ignored while this is false, and the run loop only polls channels while it
     * is true.
     */
    public boolean doocsRunMode = false;
    public boolean isLogicPlot = false;
    public boolean locationInM = false;
    public boolean showDataTip = false;
    public boolean showTitle = true;
    public boolean useGlobalTimeRange = false;
    public boolean autoScaleXYtimeRange = false;
    /** makes results of other plots' data (reference plots) be calculated anew */
    public boolean recalcFlag = true;
    /**
     * While true, the run loop skips data updates and autoscaling and getToolTipText gives no data
     * tip.
     */
    public boolean isDragging = false;
    /** a reference plot updates its results while this is set */
    public boolean destinationPlotUpdate = true;
    /** ends the run loop */
    public boolean stop = true;
    /** a repaint is due */
    public boolean scheduleRepaint = false;
    /** seconds between updates */
    public float doocsUpdateTime = 1.0f;
    /** the data area in plot pixels */
    public int dataAreaX0;
    public int dataAreaX1;
    public int dataAreaY0;
    public int dataAreaY1;
    /** sent with the requests of location plots */
    public int sysMask = 0;
    public int debug = 0;
    public int defaultWidth = 420;
    public int defaultHeight = 300;
    public String doocsRefAdr = "";
    /**
     * Null means the channels are not connected; setRunMode and setFullDoocsAddress reset it so
     * that the next pass of the run loop calls init again.
     */
    public EqCall eq = null;
    public JPopupMenu popupChannel;
    public JPopupMenu activePopup;
    /**
     * The point marked by a Ctrl-click, drawn as a red cross of 8-pixel arms at its data
     * coordinates.
     */
    public DOOCSFindDataPoint crossDP = new DOOCSFindDataPoint();
    /**
     * Hidden when run mode ends and disposed by dispose.
     */
    public JDialog evtPanel;

    private String titleText = "";
    private String doocsAddress = "";
    private String fullDoocsAddress;
    private String doocsToolTipText = "";
    private String doocsLayer = "NONE";
    private String doubleClickPanel = "";
    private boolean doocsScale = true;
    private boolean overridePanel = false;
    private boolean border = false;
    private boolean overwriteMode = false;
    private boolean showCandleStick = false;
    /**
     * Set by scheduleRescale, by a change of the data area size and by a new offscreen image;
     * paintComponent clears it before calling rescale on each channel, and while it is set
     * prepareOffscreen wipes the persistence image.
     */
    private boolean rescale = true;
    private Rectangle initialBounds;
    /**
     * Covers the data area only, one pixel wider and taller than its span, and is replaced
     * whenever that size changes.
     */
    private BufferedImage offscreen;
    private Graphics2D offscreenGraphics;
    /**
     * The X axis duration follows the difference of from and to, but only while to lies after
     * from.
     */
    private double timeRangeFrom = 0;
    private double timeRangeTo = 0;
    /**
     * Set on a left press and cleared on release, so a drag that did not start with a left press
     * never opens a selection.
     */
    private Point dragStart;
    /** where the popup was opened, on the screen */
    private Point popupPoint = new Point();
    /** the entry of the popup last clicked (a sub menu opens so off the screen) */
    private Component clickedMenu;
    /** the thread whose run loop is the current one */
    protected volatile Thread runThread;

    /**
     * Every part is created here, so none of the fields it sets is ever null afterwards.
     */
    public CyvoTec_2(PlotType type) {
        plotType = type;
        plotDataType = type;
        setFont(new Font("Arial", Font.PLAIN, 12));
        setBackground(bgColorDefault);
        // The address list is built first because the legend and the selection take it.
        doocsAdrList = new DOOCSAdrList(this);
        cyvoTecAxisX = new CyvoTecXAxis(this);
        cyvoTecAxisY = new CyvoTecYAxis(this);
        cyvoTecLegend = new CyvoTecLegend(doocsAdrList, this);
        cyvoTecSelection = new CyvoTecSelection(doocsAdrList, this);
        // Hidden at start, so zoom and the selection range methods use the axis ranges until the
        // user drags.
        cyvoTecSelection.setVisible(false);
        evtPanel = new EventNumberDialog(this);
        // getPreferredSize returns the current size, so this also makes 420 by 300 the preferred
        // size until bounds are set.
        setSize(defaultWidth, defaultHeight);
        // One adapter serves both listener kinds; mouseClicked is not used, and a click is
        // recognised in mouseAction as a release that followed no drag.
        MouseInputAdapter mouse = new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                mouseAction(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                mouseAction(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                mouseAction(e);
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    //--- title, legend, modes ----------------------------------------------------------------

    public String getTitle() {
        return titleText;
    }

    public void setTitle(String title) {
        // A null title is stored as empty text, because layoutPlot and paintComponent call
        // titleText.length().
        titleText = title == null ? "" : title;
        scheduleRepaint();
    }

    public boolean getShowLegend() {
        // The legend component's visibility is the setting; when it is hidden, paintComponent has
        // each channel paint its own legend line instead.
        return cyvoTecLegend.isVisible();
    }

    public void setShowLegend(boolean show) {
        cyvoTecLegend.setVisible(show);
        scheduleRepaint();
    }

    /** Draws the history as candle sticks (the spread of the values in each pixel column). */
    public void setShowCandleStick() {
        setShowCandleStick(true);
    }

    public void setShowCandleStick(boolean show) {
        showCandleStick = show;
        scheduleRepaint();
    }

    public boolean getShowCandleStick() {
        return showCandleStick;
    }

    /** In persistence (overwrite) mode the channels draw into an offscreen image kept between paints. */
    public boolean getPersistanceMode() {
        return overwriteMode;
    }

    /** @return the graphics of the offscreen image, null before the first paint in persistence mode */
    public Graphics2D getOffscreenGraphics() {
        return offscreenGraphics;
    }

    public void scheduleRepaint() {
        // Besides the repaint request, the flag makes the run loop call repaint again on its next
        // pass until paintComponent clears it.
        scheduleRepaint = true;
        repaint();
    }

    /** The axes or the data changed: the next paint lays out anew and lets the channels rescale. */
    public void scheduleRescale() {
        // Only a paint acts on this flag, so several calls between two paints make the channels
        // rescale once.
        rescale = true;
        scheduleRepaint();
    }

    public void scheduleUpdate() {
        // The same as scheduleRescale: a new layout, a channel rescale and a repaint.
        scheduleRescale();
    }

    /** @return whether the X range changed */
    public boolean autoScaleX() {
        // Both axes are passed, so the address list can consult the Y axis when it scales X and
        // the X axis when it scales Y.
        return doocsAdrList.autoScaleX(cyvoTecAxisX, cyvoTecAxisY);
    }

    /** @return whether the Y range changed */
    public boolean autoScaleY() {
        return doocsAdrList.autoScaleY(cyvoTecAxisX, cyvoTecAxisY);
    }

    //--- selection and ranges ----------------------------------------------------------------

    /** The selection's range while it is shown, else the axis range. */
    public double selectionXMin() {
        // With the selection hidden the full axis range comes back, so zooming to a selection that
        // isn't shown keeps the range and only turns autoscaling off.
        return cyvoTecSelection.isVisible() ? cyvoTecSelection.getXMin() : cyvoTecAxisX.actMin;
    }

    public double selectionXMax() {
        return cyvoTecSelection.isVisible() ? cyvoTecSelection.getXMax() : cyvoTecAxisX.actMax;
    }

    public double selectionYMin() {
        return cyvoTecSelection.isVisible() ? cyvoTecSelection.getYMin() : cyvoTecAxisY.actMin;
    }

    public double selectionYMax() {
        return cyvoTecSelection.isVisible() ? cyvoTecSelection.getYMax() : cyvoTecAxisY.actMax;
    }

    /** Start of the time range (s since 1970) an XY plot shows. */
    public double getTimeRangeFrom() {
        return timeRangeFrom;
    }

    public void setTimeRangeFrom(double d) {
        // With to still 0, as on a fresh plot, setting from first leaves the duration alone; a
        // later setTimeRangeTo(1600) after from 1000 gives a duration of 600 s.
        timeRangeFrom = d;
        if (timeRangeTo > d) {
            cyvoTecAxisX.setDurationInternal(timeRangeTo - d);
        }
    }

    public double getTimeRangeTo() {
        return timeRangeTo;
    }

    public void setTimeRangeTo(double d) {
        timeRangeTo = d;
        if (d > timeRangeFrom) {
            cyvoTecAxisX.setDurationInternal(d - timeRangeFrom);
        }
    }

    public double getSpectRangeFrom() {
        // Spectrum ranges are kept by the selection, not by the plot.
        return cyvoTecSelection.getSpectRangeMin();
    }

    public double getSpectRangeTo() {
        return cyvoTecSelection.getSpectRangeMax();
    }

    public void setSpectRange(double from, double to) {
        cyvoTecSelection.setSpectRange(from, to);
    }

    //--- run mode ------------------------------------------------------------------------------

    /**
     * The update loop: on the first pass in run mode the channels are connected, then every
     * doocsUpdateTime seconds they take their new data and the axes are autoscaled.
     */
    @Override
    public void run() {
        // The loop ends when stop is set or when a newer thread has replaced runThread, so after a
        // quick off-on switch the old loop exits at its next check instead of polling alongside
        // the new one.
        while (!stop && Thread.currentThread() == runThread) {
            if (doocsRunMode) {
                // The connecting pass fetches no data; the first update and autoscale come one
                // update period later.
                if (eq == null) {
                    eq = new EqCall();
                    doocsAdrList.init();
                } else if (!isDragging) {
                    // The |= makes both autoscale calls run even after the data or X already
                    // reported a change, and one rescale covers them all.
                    boolean flag = doocsAdrList.update();
                    if (cyvoTecAxisX.getAutoScale()) {
                        flag |= autoScaleX();
                    }
                    if (cyvoTecAxisY.getAutoScale()) {
                        flag |= autoScaleY();
                    }
                    if (flag) {
                        scheduleRescale();
                    }
                }
                // A repaint asked for but not yet painted is requested again on every pass.
                if (scheduleRepaint) {
                    repaint();
                }
                // The layered pane's tool tip is refreshed on each pass so that it shows the
                // channels' current errors.
                if (getParent() instanceof DOOCSLayeredPane && ((DOOCSLayeredPane) getParent()).showToolTip) {
                    ((DOOCSLayeredPane) getParent()).switchToolTipText(this, true);   // the errors as they are now
                }
            }
            try {
                // A non-positive update time falls back to 1000 ms; 0.5 s gives 500 ms, and 0.0015
                // s is cut down to 1 ms by the cast. An interrupt is printed and the loop goes on.
                Thread.sleep(doocsUpdateTime <= 0 ? 1000 : (long) (doocsUpdateTime * 1000.0f));
            } catch (InterruptedException e) {
                System.out.println(e);
            }
        }
    }

    @Override
    public void setRunMode(boolean bRun) {
        // Asking for the mode already set does nothing, so each switch to run mode starts exactly
        // one thread.
        if (bRun == doocsRunMode) {
            return;
        }
        doocsRunMode = bRun;
        if (bRun) {
            // stop is cleared and runThread assigned before start, so the new thread's first loop
            // check passes; eq is reset so that its first pass connects the channels.
            stop = false;
            eq = null;
            Thread t = new Thread(this, "CyvoTec " + getName());
            t.setDaemon(true);
            runThread = t;
            t.start();
        } else {
            // The loop sees stop at its next check, at the latest one update period later; the
            // channels are cancelled and the event dialog hidden right away.
            stop = true;
            doocsAdrList.cancel();
            evtPanel.setVisible(false);
        }
        scheduleRescale();
    }

    @Override
    public boolean isRunMode() {
        return doocsRunMode;
    }

    @Override
    public void reconnect() {
        // Switching off and on again starts a fresh thread whose first pass reconnects the
        // channels; a plot that is not running stays as it is.
        if (doocsRunMode) {
            setRunMode(false);
            setRunMode(true);
        }
    }

    @Override
    public void dispose() {
        // The run loop is stopped before the dialog it may show is disposed.
        setRunMode(false);
        evtPanel.dispose();
    }

    //--- popup menu ----------------------------------------------------------------------------

    private JMenuItem item(String text, ActionListener l) {
        JMenuItem mi = new JMenuItem(text);
        mi.addActionListener(l);
        return mi;
    }

    /**
     * Builds the popup menu: a menu a channel (visibility, its history, spectrum and DFT windows,
     * save data), the math function of the selection, zoom and the selection itself, the DAQ time
     * range and event, reference plots, the axis dialog and the settings dialog.
     */
    protected void createMenuChannel() {
        // Built anew on each popup trigger, so entries, check marks and the channel list always
        // match the state at the moment of the click.
        popupChannel = new JPopupMenu();
        for (final DOOCSChannel ch : doocsAdrList.channels()) {
            JMenu m = new JMenu(ch.doocsAdr);
            m.setIcon(new ColorIcon(ch.lineColor));
            final JCheckBoxMenuItem vis = new JCheckBoxMenuItem("Visible", ch.isVisible);
            // A visibility change affects scaling and drawing, so it asks for a rescale and not
            // just a repaint.
            vis.addActionListener(e -> {
                ch.isVisible = vis.isSelected();
                scheduleRescale();
            });
            m.add(vis);
            final String adr = ch.doocsAdr;
            // The address prefix picks the extra windows: daq: addresses get DAQ views, file:
            // addresses none, channels with isTD spectrum and DFT, all others history views.
            if (adr.startsWith("daq:")) {
                m.add(item("DAQ Spectrum", e -> CyvoTecWindow.showDaq(adr, this)));
                m.add(item("DAQ History", e -> CyvoTecWindow.showDaqHist(adr, this)));
            } else if (adr.startsWith("file:")) {
                // no windows for files
            } else if (ch.isTD()) {
                m.add(item("Spectrum", e -> CyvoTecWindow.showSpectum(adr, this)));
                m.add(item("DFT", e -> CyvoTecWindow.showDFT(adr, this)));
            } else {
                m.add(item("History", e -> CyvoTecWindow.showHist(adr, this)));
                m.add(item("Status Register History", e -> CyvoTecWindow.showStatusRegisterHist(adr, this)));
            }
            m.add(item("Save Data", e -> FileLoadStore.getInstance().saveDataToFile(ch.dataContainer, this)));
            popupChannel.add(m);
        }
        // Offered on history plots with at least two channels, since an XY plot needs a channel
        // for X and another for Y.
        if (plotType == PlotType.PLOTHIST && doocsAdrList.list.size() > 1) {
            popupChannel.add(item("XY Plot", e -> CyvoTecWindow.showXYfromHist(doocsAdrList, this)));
        }
        popupChannel.addSeparator();
        JMenu math = new JMenu("Math");
        // One check item per MathType, checked for the current one; the items are not grouped, and
        // since the menu is rebuilt each time, only the current function shows as checked.
        for (final CyvoTecSelection.MathType mt : CyvoTecSelection.MathType.values()) {
            JCheckBoxMenuItem mi = new JCheckBoxMenuItem(CyvoTecSelection.getMathFctString(mt),
                    cyvoTecSelection.getMathFct() == mt);
            mi.addActionListener(e -> cyvoTecSelection.setMathFct(mt));
            math.add(mi);
        }
        popupChannel.add(math);
        popupChannel.add(item("Zoom to Selection", e -> zoom(true)));
        popupChannel.add(item("Zoom Out", e -> zoom(false)));
        // Hiding the selection makes the range methods return the axis ranges again, so recalcFlag
        // asks for results from other plots' data to be recalculated.
        popupChannel.add(item("Remove Selection", e -> {
            cyvoTecSelection.setVisible(false);
            recalcFlag = true;
            scheduleRepaint();
        }));
        if (plotType == PlotType.PLOTHIST) {
            // Does nothing unless a selection is shown, because the time range is taken from it.
            popupChannel.add(item("Set DAQ Time Range", e -> {
                if (cyvoTecSelection.isVisible()) {
                    cyvoTecSelection.setGlobalTimeRange();
                }
            }));
        }
        // The break keeps the menu to one Event Number entry, however many DAQ channels there are.
        for (DOOCSChannel ch : doocsAdrList.channels()) {
            if (ch.doocsAdr.startsWith("daq:")) {
                popupChannel.add(item("Event Number...", e -> evtPanel.setVisible(true)));
                break;
            }
        }
        popupChannel.addSeparator();
        if (plotType == PlotType.PLOTSPECTRUM) {
            // The reference plot is given this plot and is opened in its own window by
            // openReference.
            popupChannel.add(item("Reference DFT", e -> openReference(new CyvoTecRefDFT(this), "Reference DFT of ")));
        }
        if (plotType == PlotType.PLOTSPECTRUM || plotType == PlotType.PLOTHIST) {
            popupChannel.add(item("Reference Histogram",
                    e -> openReference(new CyvoTecRefHistgram(this), "Reference Histogram of ")));
        }
        popupChannel.add(item("Axes...", e -> new CyvoTecAxisMenu(DOOCSParameter.getParentFrame(this), false, this,
                getTitle(), popupPoint.x, popupPoint.y).setVisible(true)));
        popupChannel.add(item("Settings...", e -> new CyvoTecContextMenu(this, "Settings of " + getName()).setVisible(true)));
        // Records the top-level entry last clicked; getVisiblePopup uses it to find the open sub
        // menu when the plot is not on the screen. Items inside sub menus get no listener.
        MouseInputAdapter click = new MouseInputAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clickedMenu = e.getComponent();
            }
        };
        for (Component c : popupChannel.getComponents()) {
            c.addMouseListener(click);
        }
    }

    /** Opens a reference plot (working on this plot's channels) in a window of its own, in run mode. */
    private void openReference(CyvoTec_2 ref, String title) {
        // The pane takes the reference plot's own size through a ScaleLayout, and its run mode is
        // switched on before the frame is shown and off again when the window, disposed on close,
        // is closed.
        final DOOCSLayeredPane pane = new DOOCSLayeredPane();
        Dimension d = ref.getSize();
        pane.setLayout(new ScaleLayout(d));
        pane.setPreferredSize(d);
        pane.add(ref, new ScaleConstraints(0, 0, d.width, d.height));
        JFrame frame = new JFrame(title + getName());
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setContentPane(pane);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                pane.setRunMode(false);
            }
        });
        frame.pack();
        frame.setLocationRelativeTo(this);
        pane.setRunMode(true);
        frame.setVisible(true);
    }

    /**
     * Zooms to the selection (autoscaling off), or back to the default range (autoscaling on
     * again).
     */
    void zoom(boolean in) {
        // Autoscaling is switched off first so the run loop does not replace the zoomed range on
        // its next pass.
        if (in) {
            cyvoTecAxisX.setAutoScale(false);
            cyvoTecAxisY.setAutoScale(false);
            cyvoTecAxisX.setActMinMax(selectionXMin(), selectionXMax());
            cyvoTecAxisY.setActMinMax(selectionYMin(), selectionYMax());
            // The selection is hidden only after its range was read, because while hidden the
            // range methods return the axis ranges.
            cyvoTecSelection.setVisible(false);
        } else {
            // Zooming out rounds the default range and then autoscales right away, so any range
            // the channels found replaces the defaults without waiting for the run loop.
            cyvoTecAxisX.setAutoScale(true);
            cyvoTecAxisY.setAutoScale(true);
            cyvoTecAxisX.roundUp(cyvoTecAxisX.defaultMin, cyvoTecAxisX.defaultMax);
            cyvoTecAxisY.roundUp(cyvoTecAxisY.defaultMin, cyvoTecAxisY.defaultMax);
            autoScaleX();
            autoScaleY();
        }
        scheduleRescale();
    }

    /**
     * @return the popup (or its open sub menu) shown now, or null; a plot not on the screen
     *         (rendered by runtime.jddd_HTML5) counts its last popup as shown until activePopup is
     *         cleared, and the sub menu last clicked in it as open
     */
    public JPopupMenu getVisiblePopup() {
        // On screen a popup that was closed counts as none; off screen its visibility cannot be
        // seen, so the last popup counts as open.
        if (activePopup == null || (isShowing() && !activePopup.isVisible())) {
            return null;
        }
        for (Component c : activePopup.getComponents()) {
            // The && binds first: a sub menu counts if its popup is visible, or, off screen only,
            // if it is the entry last clicked.
            if (c instanceof JMenu && (((JMenu) c).isPopupMenuVisible() || !isShowing() && c == clickedMenu)) {
                return ((JMenu) c).getPopupMenu();
            }
        }
        return activePopup;
    }

    //--- mouse ----------------------------------------------------------------------------------

    /** The data point nearest to a pixel, over all visible channels. */
    public DOOCSFindDataPoint findDataPoint(int x, int y) {
        // The same dp goes to each channel in turn, so it carries the result of the search across
        // all of them.
        DOOCSFindDataPoint dp = new DOOCSFindDataPoint(x, y);
        for (DOOCSChannel ch : doocsAdrList.channels()) {
            ch.findClosestDataPoint(dp, cyvoTecAxisX, cyvoTecAxisY);
        }
        return dp;
    }

    /**
     * Run mode only. Right button: the popup. Left drag: the selection. Left click: a legend row
     * switches its channel on or off; with Ctrl the nearest point becomes the cross (or the cross
     * goes); with data tips shown, a tip is pinned to the nearest point (a click on a tip removes
     * it).
     */
    private void mouseAction(MouseEvent e) {
        if (!doocsRunMode) {
            return;
        }
        // The trigger is tested on press and on release, as platforms differ in which of the two
        // events is the popup trigger. Off screen the point stays in component coordinates and the
        // popup is only recorded in activePopup, not shown.
        if (e.isPopupTrigger()) {
            popupPoint = isShowing() ? e.getLocationOnScreen() : e.getPoint();
            createMenuChannel();
            activePopup = popupChannel;
            if (isShowing()) {
                popupChannel.show(this, e.getX(), e.getY());
            }
            return;
        }
        // Drag events pass whatever button they report, but they only select after a left press
        // has set dragStart; presses and releases of other buttons go no further.
        if (e.getButton() != MouseEvent.BUTTON1 && e.getID() != MouseEvent.MOUSE_DRAGGED) {
            return;
        }
        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                dragStart = e.getPoint();
                break;
            case MouseEvent.MOUSE_DRAGGED:
                // Movement of up to 3 pixels still counts as a click: from (10,10) to (12,12) the
                // distance is 2.83, so the release calls click.
                if (dragStart != null && dragStart.distance(e.getPoint()) > 3) {
                    isDragging = true;
                    cyvoTecSelection.setVisible(true);
                    cyvoTecSelection.setRange(dragStart.x, dragStart.y, e.getX(), e.getY(), true);
                    scheduleRepaint();
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                // The release that ends a drag lets the run loop update again, and asks for
                // recalculated results and a rescale for the new selection.
                if (isDragging) {
                    isDragging = false;
                    recalcFlag = true;
                    scheduleRescale();
                } else {
                    click(e);
                }
                dragStart = null;
                break;
            default:
                break;
        }
    }

    private void click(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        Rectangle lb = cyvoTecLegend.getBounds();
        List<DOOCSChannel> chans = doocsAdrList.channels();
        // Legend rows toggle only with two or more channels; the row follows from the height
        // share, for example 3 channels in a 36-pixel legend and a click 20 pixels down give row
        // 20 * 3 / 36 = 1, the second channel. Math.max guards against a zero height and Math.min
        // against a row past the end.
        if (cyvoTecLegend.isVisible() && lb.contains(x, y) && chans.size() > 1) {
            int row = (y - lb.y) * chans.size() / Math.max(1, lb.height);
            DOOCSChannel ch = chans.get(Math.min(row, chans.size() - 1));
            ch.isVisible = !ch.isVisible;
            scheduleRescale();
            return;
        }
        // A click on a pinned data tip only removes that tip; no point is searched for.
        for (DOOCSChannel ch : chans) {
            int i = ch.infoTip.isOnIndex(x, y);
            if (i >= 0) {
                ch.infoTip.remove(i);
                scheduleRepaint();
                return;
            }
        }
        // Only a point closer than 20 counts. With Ctrl a click sets the cross if none is shown,
        // and otherwise removes it, so Ctrl-clicks toggle the cross.
        DOOCSFindDataPoint dp = findDataPoint(x, y);
        if (e.isControlDown()) {
            if (dp.channel != null && dp.distance < 20 && !crossDP.isCrossVisible()) {
                crossDP.setCross(dp, this);
            } else {
                crossDP.hideCross();
            }
        } else if (showDataTip && dp.channel != null && dp.distance < 20) {
            // X goes through the axis's numberToString, so a time axis shows a time and a location
            // axis a location name; Y shows five significant digits.
            dp.channel.infoTip.add(dp.dataX, dp.dataY, String.format(java.util.Locale.ENGLISH, "X=%s Y=%.5g",
                    cyvoTecAxisX.numberToString(DOOCSFindDataPoint.value(dp.dataX, cyvoTecAxisX)),
                    DOOCSFindDataPoint.value(dp.dataY, cyvoTecAxisY)));
        }
        scheduleRepaint();
    }

    /** The values of the data point under the mouse, else the component's tool tip. */
    @Override
    public String getToolTipText(MouseEvent e) {
        // Outside run mode or during a drag the component's own tool tip is returned.
        if (doocsRunMode && !isDragging) {
            DOOCSFindDataPoint dp = findDataPoint(e.getX(), e.getY());
            if (dp.channel != null && dp.distance < 20) {
                return dp.channel.getToolTipText(dp.dataX, dp.dataY, dp.channel.doocsAdr,
                        dp.extra == null ? "" : dp.extra, Color.BLACK);
            }
        }
        return super.getToolTipText(e);
    }

    //--- painting --------------------------------------------------------------------------------

    /** Lays out the data area and the axes for the plot's size and computes the transforms. */
    private void layoutPlot(Graphics2D g) {
        // The margins follow the fonts: with a 15-pixel title line, top is 15 + 7 + 4 = 26; with a
        // height of 300, 15-pixel X labels and ticks of 5, bottom is 300 - 30 - 5 - 2 = 263.
        FontMetrics fx = g.getFontMetrics(cyvoTecAxisX.getFont());
        FontMetrics ft = g.getFontMetrics(getFont());
        int top = (showTitle && titleText.length() > 0 ? ft.getHeight() : 0) + ft.getHeight() / 2 + 4;
        int bottom = getHeight() - (cyvoTecAxisX.showText ? 2 * fx.getHeight() : 0) - cyvoTecAxisX.tickLength - 2;
        // When the height changed, the Y axis gets its new span and ticks first, because its tick
        // count depends on that span and the widest label then sets the left margin.
        if (bottom - top != dataAreaY1 - dataAreaY0) {
            // the Y ticks follow the height, and their labels make the room left of the axis
            cyvoTecAxisY.p0Y = top;
            cyvoTecAxisY.p1Y = bottom;
            cyvoTecAxisY.calcTicks();
        }
        int left = cyvoTecAxisY.getLabelWidth(g.getFontMetrics(cyvoTecAxisY.getFont())) + cyvoTecAxisX.spaceLeft + 2;
        // On the right, half the width of the last X label is kept free, but never less than 10
        // pixels.
        int right = getWidth() - Math.max(10, fx.stringWidth(cyvoTecAxisX.numberToString(cyvoTecAxisX.actMax)) / 2 + 2);
        // A plot too small for a data area still gets one of 10 by 10 pixels, so the scales below
        // never divide by zero or a negative span.
        if (right - left < 10 || bottom - top < 10) {
            right = left + 10;
            bottom = top + 10;
        }
        // Compared with the old data area before it is overwritten; a new size makes both axes
        // retick and the channels rescale.
        boolean resized = right - left != dataAreaX1 - dataAreaX0 || bottom - top != dataAreaY1 - dataAreaY0;
        dataAreaX0 = left;
        dataAreaX1 = right;
        dataAreaY0 = top;
        dataAreaY1 = bottom;
        CyvoTecAxis ax = cyvoTecAxisX;
        CyvoTecAxis ay = cyvoTecAxisY;
        ax.p0X = ay.p0X = left;
        // p2XY is where grid lines end: on the right edge for the Y axis and on the top edge for
        // the X axis.
        ax.p1X = ay.p1X = ay.p2XY = right;
        ax.p0Y = ay.p0Y = ax.p2XY = top;
        ax.p1Y = ay.p1Y = bottom;
        if (resized) {
            ax.calcTicks();
            ay.calcTicks();
            rescale = true;
        }
        // Log axes are laid out in decades, so the transforms map log10 of the values.
        double x0 = ax.isLog ? Math.log10(ax.actMin) : ax.actMin;
        double x1 = ax.isLog ? Math.log10(ax.actMax) : ax.actMax;
        double y0 = ay.isLog ? Math.log10(ay.actMin) : ay.actMin;
        double y1 = ay.isLog ? Math.log10(ay.actMax) : ay.actMax;
        // Pixels per unit of data: 0..1000 over 400 pixels gives sx = 0.4, so the value 250 lands
        // at left + 100.
        double sx = (right - left) / (x1 - x0);
        double sy = (bottom - top) / (y1 - y0);
        // Data to component pixels with Y turned over: y0 maps to bottom and y1 to top.
        doocsAdrList.transformerFind.setTransform(sx, 0, 0, -sy, left - x0 * sx, bottom + y0 * sy);
        if (getPersistanceMode()) {
            // The same mapping moved by (-left, -top), because the offscreen image starts at the
            // corner of the data area.
            doocsAdrList.transformer.setTransform(sx, 0, 0, -sy, -x0 * sx, bottom - top + y0 * sy);
        } else {
            doocsAdrList.transformer.setTransform(doocsAdrList.transformerFind);
        }
    }

    /** The image the channels draw into in persistence mode, cleared when the plot rescales. */
    private void prepareOffscreen() {
        // One extra pixel each way, so lines drawn on the right and bottom edges still land in the
        // image; the clip of the data area below uses the same extra pixel.
        int w = dataAreaX1 - dataAreaX0 + 1;
        int h = dataAreaY1 - dataAreaY0 + 1;
        // A new image starts unfilled, so it forces a rescale, which also clears it to clearColor.
        if (offscreen == null || offscreen.getWidth() != w || offscreen.getHeight() != h) {
            offscreen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            offscreenGraphics = offscreen.createGraphics();
            offscreenGraphics.setClip(0, 0, w, h);
            rescale = true;
        }
        if (rescale) {
            offscreenGraphics.setColor(clearColor);
            offscreenGraphics.fillRect(0, 0, w, h);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The flag is cleared at the start, so a request made while this paint runs leaves it set
        // and the run loop asks again.
        scheduleRepaint = false;
        // A copy of the graphics takes all font, colour and clip changes and is disposed at the
        // end, leaving the caller's graphics untouched.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        // The layout must come first: the axes, the transforms and the data area used below all
        // come from it.
        layoutPlot(g2d);
        int w = dataAreaX1 - dataAreaX0;
        int h = dataAreaY1 - dataAreaY0;
        g2d.setColor(clearColor);
        g2d.fillRect(dataAreaX0, dataAreaY0, w, h);
        FontMetrics fm = g2d.getFontMetrics();
        if (showTitle && titleText.length() > 0) {
            g2d.setColor(titleColor);
            g2d.drawString(titleText, (getWidth() - fm.stringWidth(titleText)) / 2, fm.getAscent() + 2);
        }
        List<DOOCSChannel> chans = doocsAdrList.channels();
        // units of the channels above the Y axis
        g2d.setFont(cyvoTecAxisY.getFont().deriveFont(Font.PLAIN));
        int x = 2;
        for (DOOCSChannel ch : chans) {
            g2d.setColor(ch.lineColor);
            int ew = ch.paintEGU(g2d, x, dataAreaY0 - 4, 0, 0);
            x += ew > 0 ? ew + 6 : 0;
        }
        // The axes are painted straight into this graphics rather than as child components.
        cyvoTecAxisX.paintComponent(g2d);
        cyvoTecAxisY.paintComponent(g2d);
        Graphics2D gd = (Graphics2D) g2d.create();
        // Channel drawing is clipped to the data area plus one pixel, the same size as the
        // offscreen image.
        gd.clipRect(dataAreaX0, dataAreaY0, w + 1, h + 1);
        if (getPersistanceMode()) {
            prepareOffscreen();
        }
        // The flag is cleared before the channels rescale, so a request made during their rescale
        // causes another one on the next paint.
        if (rescale) {
            rescale = false;
            for (DOOCSChannel ch : chans) {
                ch.rescale();
            }
        }
        for (DOOCSChannel ch : chans) {
            if (getPersistanceMode() && ch.isInitialized && ch.isVisible && ch.dataContainer != null) {
                // containers drawing on the graphics given (DAQ, location, reference) draw into the image
                ch.dataContainer.paintComponent(offscreenGraphics, cyvoTecAxisX, cyvoTecAxisY);
            } else {
                ch.paintComponent(gd, cyvoTecAxisX, cyvoTecAxisY);
            }
        }
        if (getPersistanceMode()) {
            // the channels drew into the image; their data tips go on top of it
            gd.drawImage(offscreen, dataAreaX0, dataAreaY0, null);
            for (DOOCSChannel ch : chans) {
                if (showDataTip && ch.isVisible) {
                    gd.setColor(ch.lineColor);
                    ch.infoTip.paintComponent(gd);
                }
            }
        }
        // Each channel draws its math function first; CyvoTecMath.calc then fills in the results
        // of the functions drawing leaves to it.
        for (DOOCSChannel ch : chans) {
            ch.paintMathFct(gd, cyvoTecAxisX, cyvoTecAxisY);
            CyvoTecMath.calc(ch, cyvoTecSelection);
        }
        if (cyvoTecSelection.isVisible()) {
            cyvoTecSelection.paintComponent(gd);
        }
        if (crossDP.isCrossVisible()) {
            // The cross is placed through transformerFind with the same log mapping as the layout,
            // so it stays on its data point after zoom or rescale.
            Point2D p = doocsAdrList.transformerFind.transform(new Point2D.Double(
                    cyvoTecAxisX.isLog ? Math.log10(crossDP.getDataX()) : crossDP.getDataX(),
                    cyvoTecAxisY.isLog ? Math.log10(crossDP.getDataY()) : crossDP.getDataY()), null);
            gd.setColor(Color.RED);
            gd.setStroke(new BasicStroke(1));
            gd.drawLine((int) p.getX() - 8, (int) p.getY(), (int) p.getX() + 8, (int) p.getY());
            gd.drawLine((int) p.getX(), (int) p.getY() - 8, (int) p.getX(), (int) p.getY() + 8);
        }
        gd.dispose();
        if (cyvoTecLegend.isVisible()) {
            // The legend is moved 4 pixels inside the corner of the data area on every paint,
            // since that area moves with size and label widths.
            cyvoTecLegend.setLocation(dataAreaX0 + 4, dataAreaY0 + 4);
            cyvoTecLegend.paintComponent(g2d);
        } else {
            // Without the legend component, each channel paints its own line, 12 pixels apart.
            g2d.setFont(cyvoTecLegend.getFont());
            int y = dataAreaY0 + 14;
            for (DOOCSChannel ch : chans) {
                g2d.setColor(ch.lineColor);
                ch.paintLegend(g2d, dataAreaX0 + 4, y, w, h);
                y += 12;
            }
        }
        if (border) {
            g2d.setColor(Color.BLACK);
            g2d.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        g2d.dispose();
    }

    //--- DOOCSComponent ---------------------------------------------------------------------------

    @Override
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change) {
        // Flips and rotations change nothing on a plot, so the given changes come back as they
        // are.
        return change;
    }

    @Override
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change) {
        return change;
    }

    @Override
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change) {
        return change;
    }

    @Override
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change) {
        return change;
    }

    @Override
    public void setInitialBounds(Rectangle bounds) {
        initialBounds = bounds;
    }

    @Override
    public Rectangle getInitialBounds() {
        return initialBounds;
    }

    @Override
    public void setDoocsLayer(String layer) {
        doocsLayer = layer;
    }

    @Override
    public String getDoocsLayer() {
        return doocsLayer;
    }

    @Override
    public void setDoocsScale(boolean scale) {
        doocsScale = scale;
    }

    @Override
    public boolean getDoocsScale() {
        return doocsScale;
    }

    /**
     * Dropped text is ignored; getDnDText hands out the full address instead.
     */
    @Override
    public void setDnDText(String text) {
    }

    @Override
    public String getDnDText() {
        return fullDoocsAddress;
    }

    /** The plot's full address is the base of its channel addresses; in run mode they connect to it anew. */
    @Override
    public void setFullDoocsAddress(String address) {
        fullDoocsAddress = address;
        doocsAdrList.doocsAddress = address;
        if (doocsRunMode) {
            doocsAdrList.cancel();
            eq = null;   // the run loop connects the channels again
        }
    }

    @Override
    public String getFullDoocsAddress() {
        return fullDoocsAddress;
    }

    @Override
    public void setDoocsToolTipText(String ttt) {
        doocsToolTipText = ttt;
    }

    @Override
    public String getDoocsToolTipText() {
        return doocsToolTipText;
    }

    @Override
    public void addDOOCSMouseListener(MouseInputListener ml) {
        addMouseListener(ml);
        addMouseMotionListener(ml);
    }

    /** The errors of the channels (with their addresses), null while none has one. */
    @Override
    public String getErrorMessage() {
        // A channel's own error comes before its container's status, and all errors are joined
        // with "; ".
        String text = null;
        for (DOOCSChannel ch : doocsAdrList.channels()) {
            DOOCSDataContainer c = ch.dataContainer;
            String e = ch.chanErrorMsg != null && !ch.chanErrorMsg.isEmpty() ? ch.chanErrorMsg
                    : c != null && c.errorMsg != null && !c.errorMsg.isEmpty() ? c.getStatusMsg(0) : null;
            text = e == null ? text : text == null ? e : text + "; " + e;
        }
        return text;
    }

    @Override
    public Dimension getPreferredSize() {
        // The preferred size is always the current size, so layouts keep the plot as large as it
        // is.
        return getSize();
    }

    //--- parameters --------------------------------------------------------------------------------

    private static DOOCSParameter par(String name, jddd.ParameterTypes type, jddd.Levels level) {
        return new DOOCSParameter(name, type, level);
    }

    /** The plot's own parameters; the subclasses add those of the address list and the axes. */
    @Override
    public DOOCSParameter[] getDOOCSParameterList() {
        // The 24 names here are those of the panel file; runMode is handled by the setter and
        // getter but is not in this list, so getDOOCSXmlStructure writes it only if a subclass's
        // list names it.
        jddd.Levels n = jddd.Levels.NORMAL;
        jddd.Levels x = jddd.Levels.EXPERT;
        jddd.ParameterTypes b = jddd.ParameterTypes.BOOLEAN;
        jddd.ParameterTypes c = jddd.ParameterTypes.COLOR;
        jddd.ParameterTypes f = jddd.ParameterTypes.FONT;
        return new DOOCSParameter[] {
            par("name", jddd.ParameterTypes.STRING, n), par("adr", jddd.ParameterTypes.DOOCSADDRESS, n),
            par("refAdr", jddd.ParameterTypes.DOOCSADDRESS, n), par("titleText", jddd.ParameterTypes.STRING, n),
            par("titleColor", c, n), par("titleFont", f, x), par("legendFont", f, x), par("bgColor", c, n),
            par("scaleColor", c, x), par("clearColor", c, x), par("showTitle", b, n), par("showLegend", b, n),
            par("showDataTip", b, x), par("doubleClickPanel", jddd.ParameterTypes.STRING, x),
            par("overridePanel", b, x), par("updateTime", jddd.ParameterTypes.FLOAT, n),
            par("sysMask", jddd.ParameterTypes.INTEGER, x), par("border", b, x), par("overwriteMode", b, x),
            par("locationInM", b, x), par("toolTipText", jddd.ParameterTypes.STRING, x),
            par("layer", jddd.ParameterTypes.LAYER, x), par("scale", b, jddd.Levels.SCALE),
            par("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE)};
    }

    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter) {
        // Matched by prefix, so any name starting with lineStyle, lineMark or interpretation gets
        // that enum's constant names as its allowed values.
        Enum<?>[] values = parameter.startsWith("lineStyle") ? DOOCSChannel.LineStyle.values()
                : parameter.startsWith("lineMark") ? DOOCSChannel.Marks.values()
                : parameter.startsWith("interpretation") ? DOOCSChannel.Interpretation.values() : null;
        if (values == null) {
            return null;
        }
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = values[i].name();
        }
        return names;
    }

    /**
     * Text that is not a float keeps the old value.
     */
    private static float toFloat(String value, float old) {
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException ex) {
            return old;
        }
    }

    /** Takes the plot's own parameters; the others are left to the address list and the axes. */
    @Override
    public void setDOOCSParameter(String parameter, String value) {
        switch (parameter) {
            case "name":
                setName(value);
                break;
            case "adr":
                doocsAddress = value;
                break;
            case "refAdr":
                // A missing reference address is stored as empty text, which getDOOCSParameter
                // reports as null.
                doocsRefAdr = value == null ? "" : value.trim();
                break;
            case "titleText":
                setTitle(value);
                break;
            case "titleColor":
                titleColor = DOOCSParameter.convertToColor(value);
                break;
            case "titleFont":
                setFont(DOOCSParameter.convertToFont(value));
                break;
            case "legendFont":
                cyvoTecLegend.setFont(DOOCSParameter.convertToFont(value));
                break;
            case "bgColor":
                setBackground(DOOCSParameter.convertToColor(value));
                break;
            case "scaleColor":
                // One colour is used for both axes; the getter reports the X axis's.
                cyvoTecAxisX.scaleColor = cyvoTecAxisY.scaleColor = DOOCSParameter.convertToColor(value);
                break;
            case "clearColor":
                clearColor = DOOCSParameter.convertToColor(value);
                break;
            case "showTitle":
                showTitle = Boolean.parseBoolean(value);
                break;
            case "showLegend":
                setShowLegend(Boolean.parseBoolean(value));
                break;
            case "showDataTip":
                showDataTip = Boolean.parseBoolean(value);
                break;
            case "doubleClickPanel":
                doubleClickPanel = value;
                break;
            case "overridePanel":
                overridePanel = Boolean.parseBoolean(value);
                break;
            case "updateTime":
                doocsUpdateTime = toFloat(value, doocsUpdateTime);
                break;
            case "sysMask":
                // Read as a float and cut down, so "3.7" gives 3 and unreadable text keeps the old
                // mask.
                sysMask = (int) toFloat(value, sysMask);
                break;
            case "border":
                border = Boolean.parseBoolean(value);
                break;
            case "overwriteMode":
                overwriteMode = Boolean.parseBoolean(value);
                break;
            case "locationInM":
                locationInM = Boolean.parseBoolean(value);
                break;
            case "toolTipText":
                setDoocsToolTipText(value);
                break;
            case "layer":
                setDoocsLayer(value);
                break;
            case "scale":
                setDoocsScale(Boolean.parseBoolean(value));
                break;
            case "bounds":
                setBounds(DOOCSParameter.convertToBounds(value));
                break;
            case "runMode":
                setRunMode(Boolean.parseBoolean(value));
                break;
            default:
                // Names this class does not know are left without a rescale, for the address list
                // and the axes to handle.
                return;
        }
        scheduleRescale();
    }

    @Override
    public Object getDOOCSParameter(String parameter) {
        switch (parameter) {
            case "name":
                return getName();
            case "adr":
                return doocsAddress;
            case "refAdr":
                // Empty values come back as null, so getDOOCSXmlStructure leaves them out.
                return doocsRefAdr.isEmpty() ? null : doocsRefAdr;
            case "titleText":
                return titleText;
            case "titleColor":
                return DOOCSParameter.getDoocsColor(titleColor);
            case "titleFont":
                return DOOCSParameter.getDoocsFont(getFont());
            case "legendFont":
                return DOOCSParameter.getDoocsFont(cyvoTecLegend.getFont());
            case "bgColor":
                return DOOCSParameter.getDoocsColor(getBackground());
            case "scaleColor":
                return DOOCSParameter.getDoocsColor(cyvoTecAxisX.scaleColor);
            case "clearColor":
                return DOOCSParameter.getDoocsColor(clearColor);
            case "showTitle":
                return showTitle;
            case "showLegend":
                return getShowLegend();
            case "showDataTip":
                return showDataTip;
            case "doubleClickPanel":
                return doubleClickPanel;
            case "overridePanel":
                return overridePanel;
            case "updateTime":
                return doocsUpdateTime;
            case "sysMask":
                return sysMask;
            case "border":
                return border;
            case "overwriteMode":
                return overwriteMode;
            case "locationInM":
                return locationInM;
            case "toolTipText":
                return doocsToolTipText == null || doocsToolTipText.isEmpty() ? null : doocsToolTipText;
            case "layer":
                return doocsLayer;
            case "scale":
                return doocsScale;
            case "bounds":
                return DOOCSParameter.getDoocsBounds(getBounds());
            case "runMode":
                return doocsRunMode;
            default:
                return null;
        }
    }

    /**
     * The plot as a panel element of the given name: name and bounds as attributes, then every
     * parameter with a value.
     */
    protected StringBuffer getDOOCSXmlStructure(String element) {
        // Name and bounds are written as attributes and skipped in the loop, giving for example
        // one opening tag with name and bounds, then elements such as titleText, then the closing
        // tag.
        StringBuffer xml = new StringBuffer("<" + element + " ");
        xml.append("name=\"").append(DOOCSParameter.correct(getName())).append("\" ");
        xml.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(getBounds())).append("\">\n");
        for (DOOCSParameter p : getDOOCSParameterList()) {
            Object value = getDOOCSParameter(p.parameter);
            // Null values and values whose text is empty are left out, so only set parameters are
            // written.
            if (!p.parameter.equals("name") && !p.parameter.equals("bounds") && value != null
                    && value.toString().length() > 0) {
                xml.append("<").append(p.parameter).append(">").append(DOOCSParameter.correct(value.toString()))
                        .append("</").append(p.parameter).append(">");
            }
        }
        return xml.append("</").append(element).append(">\n");
    }

    @Override
    public StringBuffer getDOOCSXmlStructure() {
        // The element is named after the class; the subclasses pass their names explicitly.
        return getDOOCSXmlStructure(getClass().getSimpleName());
    }
}
