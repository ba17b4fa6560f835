// Stand-in for the DAQ archive client's DAQeqResult (package daq): the answer of
// DAQeqData.get_monitor: status bits (1 found, 4 the event lies in the time range, 0x400 not
// found) and the event record.
package daq;

public class DAQeqResult {

    public int status;
    public EqDataCacheRecord rec;
}
