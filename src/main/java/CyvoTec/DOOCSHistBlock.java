package CyvoTec;

import ttf.doocs.clnt.EqData;

/**
 * One block of a channel's history as read from the property's .HIST: the data (times in ms and
 * values) of the time range tFrom..tTo (s since 1970). Block 0 of a container holds the latest
 * value instead.
 */
public class DOOCSHistBlock {

    public EqData data;
    public boolean hasData = false;
    public boolean drawIt = true;
    /**
     * tFrom and tTo are in seconds since 1970, while the times in data are in ms.
     */
    public int tFrom;
    public int tTo;

    public DOOCSHistBlock(EqData data) {
        this.data = data;
    }
}
