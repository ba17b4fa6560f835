// Stand-in for the control system's Java client class dIMH: the header of an IMAGE. bpp is the
// number of bytes a pixel (1 grey, 2 grey 16 bit high byte first, 3 RGB), ebitpp the effective
// bits a pixel, image_format 0 = raw pixels, length the number of image bytes.
package ttf.doocs.clnt;

public class dIMH {

    public int width;
    public int height;
    public int aoi_width;
    public int aoi_height;
    public int x_start;
    public int y_start;
    public int bpp;
    public int ebitpp;
    public int image_format;
    public int length;
}
