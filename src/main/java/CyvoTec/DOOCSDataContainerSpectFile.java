/*
 * Loads spectrum data for a channel from a file and rereads it whenever the file's modification
 * time is newer than the last read. Before a reread in persistence mode, the old curve is painted
 * over in white on the offscreen image, and after it the new curve is painted in the channel
 * colour. X values are rebuilt from the file's start and increment, and Y values come straight
 * from the loaded array.
 */
package CyvoTec;

import JalveZo.ShowException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Formatter;

import ttf.doocs.clnt.EqData;

//! holds spectrometer data for a channel from a file
public class DOOCSDataContainerSpectFile extends DOOCSDataContainerSpect {
    protected File file;  // source file
    /**
     * Holds whole seconds since the epoch and is compared with the file's modification time, also
     * in seconds.
     */
    protected long lastModified; // time of the last read of this file
    protected Formatter formatter;
    protected BasicStroke lineWidth;
    public DOOCSDataContainerSpectFile(DOOCSChannel ch, File f) {
        super(ch);
        file = f;
        lastModified=0;
        formatter = new Formatter();
        descriptionMsg = file.getName();
        lineWidth = new BasicStroke(1.0f);
        // Each file container has its own data object, which every update() refills from the file.
        data = new EqData();
    }

    @Override
    public float[] getSelectedData() {
        if(data.error() == 0) // DOOCS DATA OK
            return data.get_float_array();
        else
            return null; // no data
    }

    @Override
    public int getDataLength() {
        return data.array_length();
    }

    @Override
    public double getDataInc() {
        return xInc;
    }

    @Override
    public double getYData(int idx) {
        return data.get_float(idx);
    }

    @Override
    public double getXData(int idx) {
        // Example: with start 100 and increment 0.5, idx 4 maps to 102.
        return  (double) idx*xInc+xStart;
    }

    @Override
    public boolean hasValidData() {
        return( (data.error() == 0) && (data.array_length() > 0)); // data from DOOCS is O.K.
    }

    @Override
    public boolean update() {
        BufferedReader inputStream = null;

        try {
            // A file is reread only when its modification second is later than the second recorded
            // at the last read.
            if (file.lastModified()/1000 > lastModified) {
                Color col = channel.lineColor;
                Graphics2D offScreenGraphics = channel.plot.getOffscreenGraphics();
                // Redrawing the old curve in white erases it from the persistent offscreen image
                // before the data changes.
                if (channel.isVisible && channel.plot.getPersistanceMode() && offScreenGraphics != null) {
                    Graphics2D g2d = offScreenGraphics;
                    drawData(g2d, channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, Color.WHITE);
                }
                data.set_type(19); // data type used for reading the file
                data.set_from_file(file.getAbsolutePath()); // put into channel
                if (data.error() == 0) {
                    xStart = data.get_start();
                    xInc = data.get_increment();
                    errorMsg = "";
                } else {
                    // On a failed load, start and increment keep their previous values and only
                    // the message is updated.
                    errorMsg = data.get_string_arg();
                }
                String cmt = data.get_spec_comm();
                if(cmt != null && cmt.length() > 1)
                    descriptionMsg = cmt.trim();
                hasNewData = true;
                // hasData is set even after a load error; whether the data can be used is judged
                // by hasValidData.
                hasData = true;
                // Stores the time of this read, not the file's own time stamp, as the reference
                // for the next check.
                lastModified=System.currentTimeMillis()/1000;
                if (channel.isVisible && offScreenGraphics != null) {
                    Graphics2D g2d = offScreenGraphics;
                    drawData(g2d, channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, col);
                }
            } else {
                hasNewData = false;
            }
        } catch (Exception e) {
            errorMsg = String.format("File Read ERROR! : %s",file.getAbsolutePath());
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                new ShowException(null,"IOException",e);
            }
        }
        // Reports true only on calls that actually reread the file.
        return hasNewData;
    }
}
