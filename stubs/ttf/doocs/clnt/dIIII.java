// Stand-in for the control system's Java client class dIIII: four ints (the IIII data type; also
// used as request data, e.g. an image region or a history time range).
package ttf.doocs.clnt;

public class dIIII {

    public int i1_data;
    public int i2_data;
    public int i3_data;
    public int i4_data;

    public dIIII(int i1, int i2, int i3, int i4) {
        i1_data = i1;
        i2_data = i2;
        i3_data = i3;
        i4_data = i4;
    }
}
