// Stand-in for the DAQ archive client's time_stamp (package daq): a time as whole seconds
// (timeup) and microseconds (timelow), see EqDataCache.DAQ_DATA_TIME_LOW_SCALE.
package daq;

public class time_stamp {

    public int timeup;
    public int timelow;

    /** Seconds since 1970 and milliseconds. */
    public void set_time(int sec, int msec) {
        timeup = sec;
        timelow = msec * 1000;
    }

    double seconds() {
        return timeup + timelow / EqDataCache.DAQ_DATA_TIME_LOW_SCALE;
    }
}
