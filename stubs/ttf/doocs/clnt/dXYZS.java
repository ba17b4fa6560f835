// Stand-in for the control system's Java client class dXYZS: one x/y/z/status element of an
// A_XYZS array.
package ttf.doocs.clnt;

public class dXYZS {

    public float x;
    public float y;
    public float z;
    public int status;
}
