// Stand-in for the control system's Java client class dIFFF: an int and three floats (the IFFF
// data type).
package ttf.doocs.clnt;

public class dIFFF {

    public int i1_data;
    public float f1_data;
    public float f2_data;
    public float f3_data;
}
