// Stand-in for the DAQ archive client's EventUtil (package daq): the sub channels of DAQ data.
package daq;

import ttf.doocs.clnt.EqData;

public class EventUtil {

    /** The number of channels the data hold: those with elements (the stand-in's data: channel 0). */
    public int get_channel_number(int dtype, EqData data) {
        int n = 0;
        while (data.array_length(n) > 0) {
            n++;
        }
        return n;
    }

    public String get_chan_name(int dtype, int idx) {
        return "Ch" + idx;
    }
}
