package CyvoTec;

import CyvoTec.utils.PlotDataTable;

import JalveZo.DOOCSParameter;

import editor.jddd;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import xmlparser.DOOCSParser;

/**
 * The channels of a plot, one entry a channel address (parameters adr0, adr1, ... with their
 * lineStyleN, lineMarkN and interpretationN). Addresses are completed from the plot's full
 * address; "file:PATH" and "daq:NAME" addresses are taken as they are. It also holds the
 * transforms from data to pixel coordinates the plot computed for its channels.
 */
public class DOOCSAdrList {

    /**
     * Entry i of list belongs to adrs entry i. Every add, remove and clone changes both, so an
     * index means the same channel in each. adrs keeps the address as given; the channels hold the
     * completed one.
     */
    public List<DOOCSChannelList> list = new ArrayList<DOOCSChannelList>();
    /** the full address of the plot, the base of the channel addresses */
    public String doocsAddress;
    /** number of channels with data, counted by the last update */
    public int nChannels = 0;
    /** running count of channels during an update */
    public int countChannels = 0;
    /** data (log10 on log axes) to the pixels channels draw in (the offscreen image in persistence mode) */
    public AffineTransform transformer = new AffineTransform();
    /** data (log10 on log axes) to plot pixels, for finding points under the mouse */
    public AffineTransform transformerFind = new AffineTransform();

    private final CyvoTec_2 plot;
    /** the addresses as given, one per entry of list */
    private final List<String> adrs = new ArrayList<String>();

    public DOOCSAdrList(CyvoTec_2 p) {
        plot = p;
    }

    /** A new list for plot dst with a copy of every channel of plot src, for plot type t. */
    static DOOCSAdrList clone(CyvoTec_2 dst, CyvoTec_2 src, CyvoTec_2.PlotType t) {
        DOOCSAdrList l = new DOOCSAdrList(dst);
        l.doocsAddress = src.doocsAdrList.doocsAddress;
        for (int i = 0; i < src.doocsAdrList.list.size(); i++) {
            DOOCSChannelList li = new DOOCSChannelList();
            for (DOOCSChannel ch : src.doocsAdrList.list.get(i).channels) {
                li.channels.add(DOOCSChannel.clone(dst, src, ch, t));
            }
            l.list.add(li);
            // Kept parallel to list, so adrN of the copy gives the address as given, not the
            // completed one.
            l.adrs.add(src.doocsAdrList.adrs.get(i));
        }
        return l;
    }

    /** All channels, in the order of the list. */
    List<DOOCSChannel> channels() {
        List<DOOCSChannel> all = new ArrayList<DOOCSChannel>();
        for (DOOCSChannelList li : list) {
            all.addAll(li.channels);
        }
        return all;
    }

    /** The address a channel reads: adr completed from the plot's address. */
    String fullAdr(String adr) {
        // A null address, and file and DAQ addresses, are not merged with the plot's address.
        if (adr == null || adr.startsWith("file:") || adr.startsWith("daq:")) {
            return adr;
        }
        return DOOCSParser.merge(adr, doocsAddress);
    }

    /** Adds a channel for an address (and optional second address) as it is. */
    public void addFullAdr(String adr, String adr2) {
        DOOCSChannelList li = new DOOCSChannelList();
        li.channels.add(new DOOCSChannel(plot, adr, adr2 == null || adr2.isEmpty() ? null : adr2));
        list.add(li);
        adrs.add(adr);
    }

    /** Sets a parameter (Style, Marks, visible, interpretation, readEgu) of the last channel added. */
    public void setChannelParameter(String parameter, String value) {
        if (!list.isEmpty()) {
            for (DOOCSChannel ch : list.get(list.size() - 1).channels) {
                ch.setChannelParameter(parameter, value);
            }
        }
    }

    /**
     * Creates the channels' containers for their full addresses (stopped ones anew, so they read
     * as on the first start) and starts them; the reference channel of an XY plot (refAdr) comes
     * first, as the others look it up.
     */
    public void init() {
        List<DOOCSChannel> refs = plot.doocsRefChannels.channels;
        // The reference channel is created only while none exists, so a second init does not add
        // another.
        if (plot.plotType == CyvoTec_2.PlotType.PLOTXY && refs.isEmpty() && plot.doocsRefAdr.length() > 0) {
            DOOCSChannel ref = new DOOCSChannel(plot, fullAdr(plot.doocsRefAdr), null);
            ref.isRefChannel = true;
            refs.add(ref);
        }
        // Reference channels go first in this list, so they are created and started before the
        // channels that look them up.
        List<DOOCSChannel> all = new ArrayList<DOOCSChannel>(refs);
        for (int i = 0; i < list.size(); i++) {
            for (DOOCSChannel ch : list.get(i).channels) {
                ch.doocsAdr = fullAdr(adrs.get(i));
                all.add(ch);
            }
        }
        for (DOOCSChannel ch : all) {
            // setDoocsAdr may keep the old container. A stopped channel that still has it gets a
            // new one here.
            DOOCSDataContainer old = ch.dataContainer;
            ch.setDoocsAdr(ch.doocsAdr, ch.doocsSecondAdr);
            if (ch.stopState && ch.dataContainer == old) {
                ch.createContainer(ch.doocsAdr, ch.doocsSecondAdr);
            }
            ch.startMonitoring();
        }
        setLegend();
    }

    /** Stops every channel. */
    void cancel() {
        for (DOOCSChannel ch : channels()) {
            ch.cancel();
        }
        for (DOOCSChannel ch : plot.doocsRefChannels.channels) {
            ch.cancel();
        }
    }

    /**
     * Lets every channel take its new data (reference channels last, so the others are counted
     * 0, 1, ...).
     *
     * @return whether any channel has new data
     */
    public boolean update() {
        boolean flag = false;
        // ch.update() raises countChannels for each channel with data. It is read before the
        // reference channels update, so they are not counted.
        countChannels = 0;
        for (DOOCSChannel ch : channels()) {
            flag |= ch.update();
        }
        nChannels = countChannels;
        for (DOOCSChannel ch : plot.doocsRefChannels.channels) {
            flag |= ch.update();
        }
        return flag;
    }

    /** Gives the legend and the selection the channels. */
    public void setLegend() {
        List<DOOCSChannel> l = new ArrayList<DOOCSChannel>();
        for (DOOCSChannel ch : channels()) {
            ch.setLegend(l);
        }
        // nChannels is never less than the number of legend entries, even before the first update.
        nChannels = Math.max(nChannels, l.size());
        plot.cyvoTecLegend.setLegend(list);
        plot.cyvoTecSelection.setLegend(l);
        plot.scheduleRepaint();
    }

    /** Fills the table of the settings dialog, a row per channel with data. */
    public void setDataTable(PlotDataTable table) {
        for (DOOCSChannel ch : channels()) {
            if (ch.dataContainer != null) {
                ch.setDataTable(table);
            }
        }
    }

    /** Hands every channel the selection whose math function it shows. */
    public void createMathFct(CyvoTecMath fct, CyvoTecSelection sel) {
        for (DOOCSChannel ch : channels()) {
            ch.createMathFct(fct, sel);
        }
    }

    /**
     * Fits the X axis to the channels' data.
     *
     * @return whether the range shown changed
     */
    public boolean autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        xaxis.autoMin = Double.MAX_VALUE;
        xaxis.autoMax = -Double.MAX_VALUE;
        for (DOOCSChannel ch : channels()) {
            ch.autoScaleX(xaxis, yaxis);
        }
        return xaxis.autoscale();
    }

    /** As autoScaleX for the Y axis. */
    boolean autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        yaxis.autoMin = Double.MAX_VALUE;
        yaxis.autoMax = -Double.MAX_VALUE;
        for (DOOCSChannel ch : channels()) {
            ch.autoScaleY(xaxis, yaxis);
        }
        return yaxis.autoscale();
    }

    //--- parameters ---------------------------------------------------------------------------

    private static final String[] CHANNEL_PARAMETERS = {"lineStyle", "lineMark", "interpretation"};

    /** adr0 ... and one more empty address for a new channel; the channel parameters. */
    public DOOCSParameter[] getDOOCSParameterList() {
        int n = list.size();
        // Layout: adr0 to adrN (N+1 entries, the last one empty for a new channel), then three
        // entries per channel. With 2 channels that is 3 + 6 = 9 entries, and lineStyle1 sits at 3
        // + 3 + 0 = 6.
        DOOCSParameter[] parameters = new DOOCSParameter[n + 1 + 3 * n];
        for (int i = 0; i <= n; i++) {
            parameters[i] = new DOOCSParameter("adr" + i, jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL);
        }
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < 3; k++) {
                parameters[n + 1 + 3 * i + k] = new DOOCSParameter(CHANNEL_PARAMETERS[k] + i,
                        jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL);
            }
        }
        return parameters;
    }

    /** @return the number following name in parameter ("adr12" gives 12), -1 if there is none */
    private static int index(String parameter, String name) {
        // The name alone, or a suffix that is not a number, gives -1.
        if (!parameter.startsWith(name) || parameter.length() == name.length()) {
            return -1;
        }
        try {
            return Integer.parseInt(parameter.substring(name.length()));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * adrN sets the address of channel N (a new one past the end, an empty one removes it);
     * lineStyleN, lineMarkN, interpretationN set the channel's drawing; readEgu all channels'.
     */
    public void setDOOCSParameter(String parameter, String value) {
        int i = index(parameter, "adr");
        if (i >= 0) {
            // Any index past the end adds at the end. adr5 with 2 channels becomes channel 2.
            if (i >= list.size()) {
                if (value != null && value.trim().length() > 0) {
                    addFullAdr(value.trim(), null);
                }
            } else if (value == null || value.trim().length() == 0) {
                // Removing shifts the later channels and their parameter numbers down by one.
                for (DOOCSChannel ch : list.remove(i).channels) {
                    ch.remove();
                }
                adrs.remove(i);
            } else {
                adrs.set(i, value.trim());
                for (DOOCSChannel ch : list.get(i).channels) {
                    // In run mode the channel reads the completed address at once. Otherwise only
                    // the address as given is stored; init completes it.
                    if (plot.doocsRunMode) {
                        ch.setDoocsAdr(fullAdr(value.trim()), null);
                        ch.startMonitoring();
                    } else {
                        ch.doocsAdr = value.trim();
                    }
                }
            }
            return;
        }
        if (parameter.equals("readEgu")) {
            for (DOOCSChannel ch : channels()) {
                ch.setChannelParameter("readEgu", value);
            }
            return;
        }
        // setters[k] is the channel's name for CHANNEL_PARAMETERS[k].
        String[] setters = {"Style", "Marks", "interpretation"};
        for (int k = 0; k < 3; k++) {
            i = index(parameter, CHANNEL_PARAMETERS[k]);
            if (i >= 0 && i < list.size()) {
                for (DOOCSChannel ch : list.get(i).channels) {
                    ch.setChannelParameter(setters[k], value);
                }
            }
        }
    }

    public Object getDOOCSParameter(String parameter) {
        int i = index(parameter, "adr");
        if (i >= 0) {
            // The index just past the last channel gives "", matching the empty adrN offered for a
            // new channel. Any index beyond that gives null.
            return i < adrs.size() ? adrs.get(i) : (i == adrs.size() ? "" : null);
        }
        for (int k = 0; k < 3; k++) {
            i = index(parameter, CHANNEL_PARAMETERS[k]);
            if (i >= 0 && i < list.size() && !list.get(i).channels.isEmpty()) {
                // The first channel of the entry answers for all its channels.
                DOOCSChannel ch = list.get(i).channels.get(0);
                return k == 0 ? ch.getLineStyle() : k == 1 ? ch.getLineMark() : ch.getInterpretation();
            }
        }
        return null;
    }
}
