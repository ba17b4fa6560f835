// Stand-in for the DAQ archive client's DAQgetOptions (package daq): what DAQeqData.get_monitor
// is asked for: a channel, and an event by number (access flag 1024) or by time (flag 512).
package daq;

public class DAQgetOptions {

    public static final int BY_TIME = 512;
    public static final int BY_EVENT = 1024;

    /** an access mode ORed with BY_TIME or BY_EVENT */
    public int access;
    int evnum;
    time_stamp time = new time_stamp();
    String channel;

    public void set_evnum(int evnum) {
        this.evnum = evnum;
    }

    public void set_time(time_stamp time) {
        this.time = time;
    }

    public void set_channel(String channel) {
        this.channel = channel;
    }
}
