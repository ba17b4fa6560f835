// Stand-in for the control system's Java client interface EqCallback: receives the data of a
// monitor started with EqCall.get_monitor, on the monitor thread.
package ttf.doocs.clnt;

public interface EqCallback {

    void dataCallback(EqData data, Object userData);
}
