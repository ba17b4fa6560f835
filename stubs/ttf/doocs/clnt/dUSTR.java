// Stand-in for the control system's Java client class dUSTR: one "universal string" element
// (an int, two floats and a time in seconds), e.g. of the .EGU property or of names().
package ttf.doocs.clnt;

public class dUSTR {

    public int i1_data;
    public float f1_data;
    public float f2_data;
    public int tm;
}
