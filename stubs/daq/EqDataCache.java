// Stand-in for the DAQ archive client's EqDataCache (package daq): only its time scale.
package daq;

public class EqDataCache {

    /** time_stamp.timelow counts microseconds */
    public static final double DAQ_DATA_TIME_LOW_SCALE = 1000000.0;
}
