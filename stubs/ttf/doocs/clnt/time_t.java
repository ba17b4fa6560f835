// Stand-in for the control system's Java client class time_t: a time in seconds (or, as the
// second half of a time stamp, in microseconds) passed to and from EqData.
package ttf.doocs.clnt;

public class time_t {

    public int value;

    public time_t() {
    }

    public time_t(int value) {
        this.value = value;
    }
}
