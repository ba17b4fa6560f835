/*
 * Opens and reuses floating frames that show one DOOCS address as a spectrum, histogram,
 * status-register histogram, DFT or XY plot. Each static show method sets the shared static prefix
 * strType, looks up strType plus the address in DoocsFrameCache, and either raises the existing
 * frame or schedules a new CyvoTecWindow on the event thread. The constructor calls
 * initComponents, which reads strType and, for XY plots, the static adrList to build and configure
 * the plot inside the layered pane. The constructor then positions, titles and registers the frame
 * under the same key, and closing the frame unregisters that key and empties the pane.
 */
package CyvoTec;

import JalveZo.DOOCSComponent;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;

import CyvoTec.CyvoTec_2.PlotType;

import editor.DoocsFrameCache;
import editor.DoocsFramesSession;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import layoutmanager.ScaleConstraints;
import layoutmanager.ScaleLayout;

public class CyvoTecWindow extends JFrame {
    
    JScrollPane scrollPane;
    /**
     * Layered pane that holds the single plot and serves as the frame's content pane; it is also
     * the object stored in the frame cache and session under the frame key.
     */
    public DOOCSLayeredPane EditorPanel = new DOOCSLayeredPane();

    /**
     * Prefix such as "TD:" or "Hist:" set by the last static entry point called; the cache key and
     * the title both start with it, and the constructor reads it when it runs on the event thread,
     * not when the show method was called.
     */
    private static String strType = "";
    /**
     * Address list handed over by showXYfromHist and read only by the PLOTXY branch of
     * initComponents; it stays set after use.
     */
    private static DOOCSAdrList adrList = null;
    
    /**
     * vcomp must be non-null and a DOOCSComponent, since isShowing is called on it and it is cast
     * for the parent pane lookup; doocsAdr together with strType forms the frame key.
     */
    public CyvoTecWindow(final Component vcomp, PlotType plotType, boolean isLogicPlot, final String doocsAdr) {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        initComponents(EditorPanel, plotType, isLogicPlot, vcomp, doocsAdr);
        // A visible source component anchors the frame near its centre: setLocationRelativeTo
        // centres on it and the frame is then moved by half its current size; otherwise the
        // component's own location is used.
        if (vcomp.isShowing()) {
            setLocationRelativeTo(vcomp);
            int newx = getX()+getWidth()/2;
            int newy = getY()+getHeight()/2;
            setLocation(newx, newy);
        } else {
            Point pos = vcomp.getLocation();
            setLocation(pos.x, pos.y);
        }
        // Copies the XML file path of the pane holding vcomp, when there is one, so the new pane
        // uses the same directory.
        DOOCSLayeredPane lpane = DOOCSParameter.getLastLayeredPane((DOOCSComponent)vcomp);
        if (lpane != null) {
           String dirPath = lpane.getDoocsXmlFilePath();
           if (dirPath != null) {
               EditorPanel.setDoocsXmlFilePath(dirPath);
           }
        }
        setTitle(strType+doocsAdr);
        // Status-register histograms replace the prefixed title.
        if (isLogicPlot) {
           setTitle("ShowStatusRegisterHist "+doocsAdr);
        }
        setContentPane(EditorPanel);
        // Run mode is switched on here and switched off again in windowClosed.
        EditorPanel.setRunMode(true);
        pack();
        // Fixed here so the close handler removes the key the frame was registered under, even if
        // a later show call changes strType.
        final String frameKey = strType+doocsAdr;
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                // Stops the pane before it is unregistered and disposed.
                EditorPanel.setRunMode(false);
                // The key is the one built when the frame opened, so this removes the same entry
                // that is added below.
                DoocsFrameCache.getInstance().removeDOOCSLayeredPane(frameKey);
                DoocsFramesSession.getInstance().removeDOOCSLayeredPane(frameKey,frameKey,"");
                DOOCSParameter.disposeFrame(EditorPanel);
                // Clearing the pane's children is deferred to a later event-thread turn, after the
                // close event has been handled.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                       EditorPanel.removeAll();
                    }
                });
            }
        });
        // Registration lets the show methods find this frame and raise it instead of opening a
        // second one for the same key.
        DoocsFrameCache.getInstance().addDOOCSLayeredPane(frameKey, EditorPanel);
        DoocsFramesSession.getInstance().addDOOCSLayeredPane(EditorPanel,frameKey,frameKey,"");
    }
    
    /**
     * Fills pane with one plot chosen by plotType and sizes it; vcomp may be null, as from
     * getHistPlot, and matters only for PLOTXY. Reassigning doocsAdr below changes only the local
     * copy, so the caller's frame key gets no "daq:" part.
     */
    private static void initComponents(DOOCSLayeredPane pane, PlotType plotType, boolean isLogicPlot, final Component vcomp, String doocsAdr) {

        CyvoTec_2 plot = null;
        // Default size of 420 by 300 pixels, grown by half for logic plots.
        int defWidth = 420;
        int defHeight = 300;
        switch (plotType) {
            case PLOTSPECTRUM:
                plot = new CyvoTecSpectrum();
                plot.setDOOCSParameter("doubleClickPanel", "TD_properties.xml");
                plot.setDOOCSParameter("overwriteMode", "true");
                plot.setDOOCSParameter("adr0", doocsAdr);
                plot.setFullDoocsAddress(doocsAdr);
                plot.setDOOCSParameter("yAutoScale", "true");
                break;
            case PLOTXY:
                // An XY plot is built only when the shared adrList has entries; each entry must
                // hold at least one channel, because channels.get(0) is read.
                if (adrList != null && adrList.list != null && adrList.list.size() > 0) {
                    plot = new CyvoTecXY();
                    plot.setDOOCSParameter("doubleClickPanel", "DOOCSValueDialog");
                    int i = 0;
                    for (DOOCSChannelList li : adrList.list) {
                        // The first entry's first channel becomes the reference address; every
                        // later entry is added as a separate trace drawn as crosses without lines.
                        if (i == 0) {
                            plot.setDOOCSParameter("refAdr",adrList.list.get(0).channels.get(0).doocsAdr);
                        }
                        else {
                            plot.doocsAdrList.addFullAdr(li.channels.get(0).doocsAdr, "");
                            plot.doocsAdrList.setChannelParameter("Style", "NoLine");
                            plot.doocsAdrList.setChannelParameter("Marks", "Cross");
                        }
                        i++;
                    }
                }
                // When opened from another plot, the new plot copies its X range as time range and
                // applies its Y range and log flag to both of its own axes, adding grids for log
                // scales.
                if (vcomp != null &&  vcomp instanceof CyvoTec_2) {
                    CyvoTec_2 refPlot = (CyvoTec_2)vcomp;
                    double f = refPlot.cyvoTecAxisX.getMin();
                    plot.setTimeRangeFrom(f);
                    f = refPlot.cyvoTecAxisX.getMax();
                    plot.setTimeRangeTo(f);
                    
                    f = refPlot.cyvoTecAxisY.getMin();
                    double f1 = refPlot.cyvoTecAxisY.getMax();
                    plot.cyvoTecAxisX.setActMinMax(f, f1);
                    plot.cyvoTecAxisY.setActMinMax(f, f1);
                    boolean flag = refPlot.cyvoTecAxisY.getIsLog();
                    plot.cyvoTecAxisX.setIsLog(flag);
                    plot.cyvoTecAxisY.setIsLog(flag);
                    if (flag) {
                        plot.setDOOCSParameter("xHasGrid", "true");
                        plot.setDOOCSParameter("yHasGrid", "true");
                    }

                }
                // Server and auto scaling are turned off for XY plots so the copied ranges are
                // kept.
                plot.setDOOCSParameter("xScaleFromServer", "false");
                plot.setDOOCSParameter("yScaleFromServer", "false");
                plot.setDOOCSParameter("xAutoScale", "false");
                plot.setDOOCSParameter("yAutoScale", "false");
               break;
            case PLOTDFT:
                plot = new CyvoTecDFT();
                plot.setDOOCSParameter("doubleClickPanel", "TD_properties.xml");
                plot.setDOOCSParameter("overwriteMode", "true");  
                plot.setDOOCSParameter("xAutoScale", "true");  
                // The DFT plot uses a logarithmic Y axis with both axes auto-scaled.
                plot.setDOOCSParameter("yIsLog", "true");  
                plot.setDOOCSParameter("adr0", doocsAdr);
                plot.setFullDoocsAddress(doocsAdr);
                plot.setDOOCSParameter("yAutoScale", "true");
                break;
            // PLOTHIST and any other plot type fall through to a histogram plot.
            default:
                plot = new CyvoTecHist();
                plot.setDOOCSParameter("doubleClickPanel", "DOOCSValueDialog");
                ((CyvoTecHist)plot).setIsLogicPlot(isLogicPlot);
                plot.setDOOCSParameter("adr", doocsAdr);
                plot.setDOOCSParameter("adr0", doocsAdr);
                plot.setFullDoocsAddress(doocsAdr);
                plot.setDOOCSParameter("yAutoScale", "true");  
                if (isLogicPlot) {
                    plot.setDOOCSParameter("yTextFont", "courier,1,10");
                }
                break;
        }            
        // Example: 420 by 300 becomes 630 by 450.
        if (isLogicPlot) {
            defWidth = defWidth*3/2;
            defHeight = defHeight*3/2;
        }
        pane.setPreferredSize(new Dimension(defWidth, defHeight));
        pane.setMinimumSize(new Dimension(160, 100));
        // ScaleLayout gets the same reference size the plot is added with, so the plot fills the
        // pane at that size.
        pane.setLayout(new ScaleLayout(new Dimension(defWidth, defHeight)));
        
        pane.add(plot, new ScaleConstraints(3, 0, defWidth, defHeight));
        pane.setBackground(plot.bgColorDefault);
        // For DAQ frames the pane address gets a second lowercase prefix; with strType "DAQ:" and
        // address "X/Y" the pane address becomes "DAQ:daq:X/Y".
        if (strType.startsWith("DAQ:")) {
            doocsAdr = "daq:"+doocsAdr;
        }
        pane.setDoocsAddress(strType+doocsAdr);
        // Logic plots get Y limits from 0 to 32 and an initial visible range from 0 to 16.
        if (isLogicPlot) {
            plot.setDOOCSParameter("yLimitMax","32");
            plot.setDOOCSParameter("yLimitMin","0");
            plot.setDOOCSParameter("yMax","16");
            plot.setDOOCSParameter("yMin","0");
        }
        // Only XY plots show a legend; all others show candle sticks instead.
        if (plotType == PlotType.PLOTXY) {
            plot.setDOOCSParameter("showLegend","true");
        }
        else {
            plot.setDOOCSParameter("showLegend","false");
            plot.setShowCandleStick(true);
        }
    }
    
    /**
     * Each show method follows one pattern: set strType, look for a cached pane under strType plus
     * the address, raise its frame if found, else create the frame on the event thread. This one
     * opens a DAQ spectrum.
     */
    static public void showDaq(final String adr, final Component vcomp) {
        strType="DAQ:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adr);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
           EventQueue.invokeLater(new Runnable() {
               @Override
               public void run() {
                   new CyvoTecWindow(vcomp, PlotType.PLOTSPECTRUM, false, adr).setVisible(true);
               }
           });
        } 
    }
    
    /**
     * Opens or raises a DAQ histogram; its key prefix differs from showHist, so both can be open
     * for one address.
     */
    static public void showDaqHist(final String adr, final Component vcomp) {
        strType="DAQ Hist:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adr);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
           EventQueue.invokeLater(new Runnable() {
               @Override
               public void run() {
                   new CyvoTecWindow(vcomp, PlotType.PLOTHIST, false, adr).setVisible(true);
               }
           });
        } 
    }
    
    /**
     * Opens or raises a histogram under the "Hist:" prefix.
     */
    static public void showHist(final String adr, final Component vcomp) {
        strType="Hist:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adr);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new CyvoTecWindow(vcomp, PlotType.PLOTHIST, false, adr).setVisible(true);
                }
            });
        } 
    }
    
    /**
     * Builds a histogram into a caller-supplied pane without a frame, so nothing is added to the
     * cache or session. The pane is sized to its preferred size here because no pack call lays it
     * out.
     */
    static public DOOCSLayeredPane getHistPlot(DOOCSLayeredPane histPane, final String adr) {
        strType="Hist:";
        initComponents(histPane, PlotType.PLOTHIST, false, null, adr);
        histPane.setSize(histPane.getPreferredSize().width, histPane.getPreferredSize().height);
        histPane.setRunMode(true);
        
        return histPane;
    } 
    
    /**
     * Stores adrl in the static adrList before the frame is built, so initComponents can read it
     * later on the event thread; the frame key uses adrl.doocsAddress.
     */
    static public void showXYfromHist(final DOOCSAdrList adrl, final Component vcomp) {
        adrList = adrl;
        strType="XY:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adrl.doocsAddress);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
           EventQueue.invokeLater(new Runnable() {
               @Override
               public void run() {
                   new CyvoTecWindow(vcomp, PlotType.PLOTXY, false, adrl.doocsAddress).setVisible(true);
               }
           });
        } 
    }  
    
    /**
     * Opens or raises a spectrum plot under the "TD:" prefix.
     */
    static public void showSpectum(final String adr, final Component vcomp) {
        strType="TD:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adr);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new CyvoTecWindow(vcomp, PlotType.PLOTSPECTRUM, false, adr).setVisible(true);
                }
            });
        }
    }
    
    /**
     * Opens or raises a DFT plot under the "DFT:" prefix.
     */
    static public void showDFT(final String adr, final Component vcomp) {
        strType="DFT:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adr);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new CyvoTecWindow(vcomp, PlotType.PLOTDFT, false, adr).setVisible(true);
                }
            });
        }
    }
    
    /**
     * Opens or raises a histogram in logic mode, which enlarges the window and sets its own title.
     */
    static public void showStatusRegisterHist(final String adr, final Component vcomp) {
        strType="Logic Hist:";
        DOOCSLayeredPane panel = DoocsFrameCache.getInstance().getDOOCSLayeredPane(strType+adr);
        if (panel != null) {
            JFrame frameComp = DOOCSParameter.getParentFrame(panel);
            frameComp.toFront();
            frameComp.requestFocus();
        }
        else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    new CyvoTecWindow(vcomp, PlotType.PLOTHIST, true, adr).setVisible(true);
                }
            });
        }
    }
}
