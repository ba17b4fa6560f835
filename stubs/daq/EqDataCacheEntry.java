// Stand-in for the DAQ archive client's EqDataCacheEntry (package daq): the data of one channel
// in an event record.
package daq;

import ttf.doocs.clnt.EqData;

public class EqDataCacheEntry {

    /** The data with its DAQ data type and device type (both 0 here). */
    public static class Data {
        public EqData data;
        public int dtype;
        public int devtype;
    }

    public Data data = new Data();

    EqDataCacheEntry(EqData d) {
        data.data = d;
    }
}
