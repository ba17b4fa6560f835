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
        if (channel.plot.sysMask != 0) {
            ed.set(channel.plot.sysMask);
        }
        String ref = channel.plot.doocsAdrList.fullAdr(channel.plot.doocsRefAdr);
        if (channel.plot.doocsRunMode && ref != null && EqAdr.isValidAdr(ref)) {
            eq.get(new EqAdr(ref), ed, dataLocStrings);
            hasLocStrings = dataLocStrings.error() == 0;
        }
    }

    /** The name of location idx, else the index. */
    @Override
    public String getXString(int idx) {
        if (hasLocStrings && idx >= 0 && idx < dataLocStrings.length()) {
            return dataLocStrings.get_string_arg(idx);
        }
        return String.format("%d", idx);
    }
}
