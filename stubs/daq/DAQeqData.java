// Stand-in for the DAQ archive client's DAQeqData (package daq): the events of some channels in
// a time range, asked for by event number or by time. The DAQ archive is an outside server of
// the control system; this stand-in answers from the control-system stand-in (ttf.doocs.clnt):
// a channel is a property address, there is an event every second of the range (its number
// counts the seconds since EVENT_ZERO), and an event holds the property's value at that second:
// numbers from their history (.HIST) in the property's type, spectra and arrays as they are now
// as DAQ_TS_SPECTRUM (x: the sample index).
package daq;

import java.util.Arrays;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dIIII;
import ttf.doocs.clnt.time_t;

public class DAQeqData {

    /** event numbers count the seconds since this time (s since 1970) */
    public static final int EVENT_ZERO = 1500000000;

    private final String[] channels;
    private final int startT;
    private final int stopT;
    /** 0 ready, 1 not started, 3 error (get_reply); status() tells 2 (receiving) once before 0 */
    private int status = 1;
    private boolean received;
    private String reply = "";

    /** Channels and time range (s); the other arguments choose the archive, not used here. */
    public DAQeqData(String[] channels, int startT, int stopT, int mode, String server, String path, String exp) {
        this.channels = channels;
        this.startT = startT;
        this.stopT = stopT;
    }

    public DAQeqData(String[] channels, int startT, int stopT, String exp, String path, String expName) {
        this(channels, startT, stopT, 0, exp, path, expName);
    }

    /** Starts the request; an unknown channel or an empty range gives status 3. @return true: failed */
    public boolean start_receiver() {
        EqData out = new EqData();
        new EqCall().get(new EqAdr(channels[0]), new EqData(), out);
        if (stopT <= startT) {
            status = 3;
            reply = "DAQ: no time range";
        } else if (out.error() != 0) {
            status = 3;
            reply = "DAQ: " + out.get_string();
        } else {
            status = 0;
        }
        return status != 0;
    }

    public void stop_receiver() {
        status = 1;
    }

    /** As the archive's receiver, the started cache is seen receiving its events before it is ready. */
    public int status() {
        if (status == 0 && !received) {
            received = true;
            return 2;
        }
        return status;
    }

    public String get_reply() {
        return reply;
    }

    public String connect_status_string() {
        return "DAQ stand-in " + Arrays.toString(channels) + " " + startT + ".." + stopT;
    }

    /** ev[0]: the first (idx 0) or last (1) event of the range. @return true when not ready */
    public boolean get_monitor(int[] ev, int idx) {
        if (status != 0) {
            return true;
        }
        ev[0] = (idx == 0 ? startT : stopT) - EVENT_ZERO;
        return false;
    }

    /** The event asked for, with an entry per channel; status 0x400 when it is not in the range. */
    public DAQeqResult get_monitor(DAQgetOptions opt) {
        DAQeqResult r = new DAQeqResult();
        double t = (opt.access & DAQgetOptions.BY_EVENT) != 0 ? opt.evnum + (double) EVENT_ZERO : opt.time.seconds();
        int sec = (int) Math.floor(t);
        if (status != 0 || sec < startT || sec > stopT) {
            r.status = 0x400;
            return r;
        }
        time_stamp ts = new time_stamp();
        ts.set_time(sec, 0);
        r.rec = new EqDataCacheRecord(sec - EVENT_ZERO, ts);
        for (String ch : channels) {
            r.rec.entry.add(new EqDataCacheEntry(eventData(ch, sec)));
        }
        r.status = 1 | 4;
        return r;
    }

    /** The value of a property at a second, as the DAQ stores it. */
    static EqData eventData(String channel, int sec) {
        EqCall eq = new EqCall();
        EqData now = new EqData();
        eq.get(new EqAdr(channel), new EqData(), now);
        if (now.error() != 0) {
            return now;
        }
        EqData d = new EqData();
        StringBuilder text = new StringBuilder();
        if (now.array_length() > 0) {
            for (float f : now.get_float_array()) {
                text.append(f).append(' ');
            }
            d.set_type(EqData.DATA_DAQ_TS_SPECTRUM);
        } else {
            EqData request = new EqData();
            request.set(new dIIII(0, sec, 0, 0));
            EqData hist = new EqData();
            eq.get(new EqAdr(channel + ".HIST"), request, hist);
            if (hist.error() != 0) {
                return now;   // no number
            }
            int n = hist.array_length();
            text.append(n > 0 ? hist.get_double(n - 1) : now.get_double());
            d.set_type(now.type());
        }
        d.set_from_string(text.toString());
        d.set_timestamp(new time_t(sec), new time_t(0), 0);
        return d;
    }
}
