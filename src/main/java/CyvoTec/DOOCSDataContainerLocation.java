package CyvoTec;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;

/**
 * A value for each location of a device (an array from the control system, plotted over its
 * index). The names of the locations come from the plot's reference address (refAdr, an A_USTR
 * such as FAC/DEV/ALL/LOCATIONS); the plot's sysMask goes with the requests.
 */
public class DOOCSDataContainerLocation extends DOOCSDataContainerSpect {

    protected EqData dataLocStrings = new EqData();
    protected boolean hasLocStrings = false;

    public DOOCSDataContainerLocation(DOOCSChannel ch) {
        super(ch);
    }

    @Override
    protected void init() {
        super.init();
        // A sysMask of 0 sends no mask.
        if (channel.plot.sysMask != 0) {
            ed.set(channel.plot.sysMask);
        }
        String ref = channel.plot.doocsAdrList.fullAdr(channel.plot.doocsRefAdr);
        if (channel.plot.doocsRunMode && ref != null && EqAdr.isValidAdr(ref)) {
            // The location names are read once per init, and only in run mode.
            eq.get(new EqAdr(ref), ed, dataLocStrings);
            hasLocStrings = dataLocStrings.error() == 0;
        }
    }

    /** The name of location idx, else the index; "" outside the data. */
    @Override
    public String getXString(int idx) {
        if (idx < 0 || idx >= getDataLength()) {
            return "";
        }
        // A location without a name shows its index.
        return hasLocStrings && idx < dataLocStrings.length() ? dataLocStrings.get_string_arg(idx) : String.format("%d", idx);
    }

    /** X runs from 0 to the number of locations. */
    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // X always starts at 0.
        xaxis.autoMin = 0;
        xaxis.autoMax = Math.max(xaxis.autoMax, getDataLength());
    }
}
