// Part of the stand-in for the DAQ archive client (package daq): one event of the archive, its
// number, time and an entry per channel.
package daq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EqDataCacheRecord {

    public int event_number;
    public List<EqDataCacheEntry> entry = new ArrayList<EqDataCacheEntry>();
    private final time_stamp time;

    EqDataCacheRecord(int event, time_stamp time) {
        event_number = event;
        this.time = time;
    }

    public int size() {
        return entry.size();
    }

    public time_stamp get_time() {
        return time;
    }

    public String get_time_string() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS").format(new Date((long) (time.seconds() * 1000)));
    }
}
