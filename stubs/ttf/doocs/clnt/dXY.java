// Stand-in for the control system's Java client class dXY: one x/y pair of an A_XY array.
package ttf.doocs.clnt;

public class dXY {

    public float x_data;
    public float y_data;
}
