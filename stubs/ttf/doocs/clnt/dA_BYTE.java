// Stand-in for the control system's Java client class dA_BYTE: a byte array with its layout
// (A_BYTE camera frames). option: 0 = RGB (3 bytes a pixel, x_dim counts bytes), 2 = 8 bit grey,
// 4 = 16 bit grey (high byte first); x_offset carries the frame number, y_offset the time in s.
package ttf.doocs.clnt;

public class dA_BYTE {

    public byte[] d_byte_array;
    public int option;
    public int x_dim;
    public int y_dim;
    public int x_offset;
    public int y_offset;
}
