// Stand-in for the DAQ archive client's EventUtil (package daq): the sub channels of DAQ data.
// The stand-in's data have one channel.
package daq;

import ttf.doocs.clnt.EqData;

public class EventUtil {

    public int get_channel_number(int dtype, EqData data) {
        return 1;
    }

    public String get_chan_name(int dtype, int idx) {
        return "Ch" + idx;
    }
}
