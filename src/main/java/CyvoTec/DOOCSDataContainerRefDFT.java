/*
 * Computes the magnitude and phase spectrum of another container's data and plots magnitude
 * against frequency. update() reads the reference's samples, narrowed to the plot's active
 * selection, and can apply a Hanning window. An exact power-of-two length goes through the radix-2
 * FFT. Without the window, longer inputs above 2048 samples are cut to a power of two first, and
 * all other cases use a direct DFT over 0 to highF. The results go into magnitude, angleOut, lowF,
 * delta and resultLength, which autoScaleX, autoScaleY, paintComponent and print then read.
 * Recalculation runs under the plot's SyncLock and waits until the reference's updateCounter
 * advances or recalcFlag is set.
 */
package CyvoTec;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintStream;

import ttf.doocs.clnt.time_t;

public class DOOCSDataContainerRefDFT extends DOOCSDataContainer {
    /**
     * Full reference array from the last update; the analysed part starts at the selection's start
     * index.
     */
    public float[] srcData;
    private int resultLength = 0;
    private DOOCSDataContainer refContainer;
    /**
     * Per-bin phase in degrees and magnitude scaled by 1/length, reallocated on each recalculation
     * with the selected length.
     */
    double[] angleOut,magnitude;
    /**
     * lowF is set to 0, highF is half the reciprocal of the reference's sample increment, and
     * delta is the bin spacing.
     */
    double lowF,highF,delta;
    /**
     * Sample index that transform() treats as the time origin; update() sets it to 0.
     */
    int zero;
    /**
     * Reference updateCounter at the last computation; no recalculation until the counter moves
     * past it.
     */
    private int lastUpdCount=0;
     
    /**
     * Constructor for the spectrum data container
     * 
     * @param ch       channel this object belongs to
     * @param ref      data container the spectrum is calculated from
     */
    public DOOCSDataContainerRefDFT(DOOCSChannel ch, DOOCSDataContainer ref) {
        super(ch);
        refContainer = ref;
        pt = new Point();
        resultLength=0;
        // Marks the reference as having new data as soon as the spectrum container exists.
        if (refContainer != null)
            refContainer.hasNewData = true;
    }
    
    @Override 
    public int getDataLength() {
       return resultLength;
    }        
    
    @Override 
    public double getDataInc() {
        return 1.0;
    }
 
    @Override 
    public double getYData(int idx) {
            return magnitude[idx];
    }        
    
    @Override 
    public double getXData(int idx) {
            return lowF+delta*idx;
    }        
 

    @Override 
    public boolean hasValidData() {
        return (resultLength>0);
    }
    
    /**
     * Fft transform.
     *
     * @param data float[]
     * @param dataLen int
     * @param  offset int
     * @param angleOut double[]
     * @param magnitude double[]
     * 
     */
    public void FFTtransform(float[] data, int dataLen, int offset, double[] angleOut, double[] magnitude) {
    
        double pi = Math.PI;
        double[] realOut = new double[dataLen];
        double[] imagOut = new double[dataLen];
      
        //first we must "copy" the data into real and imagOut
        
        for (int cnt =0; cnt < dataLen; cnt++) {
            // Samples are read from offset on, so data must hold at least offset plus dataLen
            // values; the imaginary part starts at zero.
            realOut[cnt] = (double)data[cnt+offset];
        }
        // call the complexToComplex method
        this.complexToComplex(1, dataLen, realOut, imagOut);
    
        for (int cnt =0; cnt < dataLen; cnt++) {
            // Normalised by the length, so a constant 1.0 over 8 samples gives 1.0 in bin 0 and 0
            // in the others.
            magnitude[cnt] = Math.sqrt((realOut[cnt]*realOut[cnt]) + (imagOut[cnt]*imagOut[cnt]))/dataLen ;
            if (((imagOut[cnt] == 0) && (realOut[cnt]==0))){
                angleOut[cnt] = 0;
            } else {
                // atan covers only -90 to 90 degrees; the branches below move results with a
                // negative real part into the left half-plane, e.g. real -1, imag 1 gives -45,
                // then 135. A zero real part with a nonzero imag gives ±90.
                angleOut[cnt] = (Math.atan(imagOut[cnt]/realOut[cnt])*180/pi);
            }
            if (realOut[cnt] < 0 && imagOut[cnt] == 0) {
                angleOut[cnt] = 180;
            } else if (realOut[cnt] < 0 && imagOut[cnt] == -0) {
                angleOut[cnt] = -180;
            } else if (realOut[cnt] < 0 && imagOut[cnt] > 0) {
                angleOut[cnt] = angleOut[cnt] + 180;
            } else if (realOut[cnt] < 0 && imagOut[cnt] < 0) {
                angleOut[cnt] = angleOut[cnt]+ (-180);
            }
        }
    }
    



    /**
     * In-place radix-2 transform: len must be a power of two and both arrays at least len long,
     * and the inputs are overwritten by the result. sign sets the sign of the twiddle angle.
     */
    public static void complexToComplex(int sign, int len, double[] real, double[] imag) {
        double deltaAngle;
        double alpha, beta;
        int m, j, i;
        double tempReal, tempImag;
        int n = len;
        m = 0;
        j = 0;
        double aux1 = 1.0;
        // bit-reversal reordering
        for (i=0; i< n; i++) {
            // j holds the bit-reversed counterpart of i, and the loop below advances it from the
            // top bit down; for n=8, index 1 (001) pairs with 4 (100). Each pair is swapped once,
            // when j is not below i.
            if (j>=i) {
                tempReal = real[j]*aux1;
                tempImag = imag[j]*aux1;
                real[j] = real[i]*aux1;
                imag[j] = imag[i]*aux1;
                real[i] = tempReal;
                imag[i] = tempImag;
            }
            m = n/2;
            while ((m>=1) && (j>=m)) {
                j=j-m;
                m=m/2;
            }
            j=j+m;
        }
        int mmax = 1 ;
        int istep = 2*mmax;
        // Butterfly stages: mmax doubles 1, 2, 4, … below n, joining halves of size mmax with
        // twiddle angle m·sign·π/mmax; n=8 takes three stages.
        while (mmax < n) {
            deltaAngle = sign*Math.PI/mmax;
            for (m=0; m< mmax; m++) {
                alpha = m*deltaAngle ;
                beta = Math.cos(alpha);
                alpha = Math.sin(alpha);
                for (i =m; i<n; i=i+istep) {
                    j =i+mmax;
                    tempReal = beta*real[j]-alpha*imag[j];
                    tempImag = beta*imag[j]+alpha*real[j];
                    real[j] = real[i]-tempReal;
                    imag[j] = imag[i]-tempImag;
                    real[i]=real[i]+tempReal;
                    imag[i]= imag[i]+tempImag;
                }
            }
            mmax =istep;
            mmax =istep;
            istep = 2* istep;
        }
    }
    /**
     * discrete Fourier transform.
     *
     * @param data float[]
     * @param dataLen int
     * 
     * @param offset 
     * @param angleOut
     * @param magnitude
     * @param zero
     * @param lowF
     * @param highF
     * 
     */
    public void transform(float[] data, int dataLen, int offset, double[] angleOut, double[] magnitude, int zero, double lowF, double highF) {
        // Direct DFT at dataLen frequencies spaced (highF-lowF)/dataLen from lowF, half the FFT
        // bin spacing; the work grows with the square of dataLen.
        double real,imag,ang, freq, delF;
        double pi = Math.PI;
        delF = (highF - lowF) / dataLen;
        for (int i = 0; i < dataLen; i++) {
            // Multiplying by the sample increment turns the frequency into cycles per sample,
            // matching the index j in the sums: with inc 0.001 and highF 500, frequencies run up
            // towards 0.5 cycles per sample.
            freq = (lowF + (i * delF)) * refContainer.getDataInc();
            real = 0;
            imag = 0;
            ang = 0;
            for (int j = 0; j < dataLen; j++) {
                real = real + (data[j+offset] * Math.cos(2 * pi * freq * (j - zero)));
                imag = imag + (data[j+offset] * Math.sin(2 * pi * freq * (j - zero)));
            }
            magnitude[i] = Math.sqrt((real * real) + (imag * imag)) / dataLen;
            if (((imag == 0) && (real == 0))) {
                ang = 0;
            } else {
                ang = (Math.atan(imag / real) * 180 / pi);
            }
            if (real < 0 && imag == 0) {
                ang = 180;
            } else if (real < 0 && imag == -0) {
                ang = -180;
            } else if (real < 0 && imag > 0) {
                ang = ang + 180;
            } else if (real < 0 && imag < 0) {
                ang = ang + (-180);
            }
            angleOut[i] = ang;
        }
        return;
    }

    
    /**
     * updates this data container.
     *
     * @return true, if successful
     */
    public boolean update() {
        boolean flag = false;
        double inc = 1.0;
        int dataStart= 0;
        int iStart = 0;
        // With no reference there is nothing to transform, so the container reports no data.
        if (refContainer == null) {
            hasData = false;
            return false;
        }
       
        synchronized (refContainer.channel.plot.SyncLock) {
            try {
                srcData = refContainer.getSelectedData();
                int len = refContainer.getDataLength();
                inc = refContainer.getDataInc();
                
                if (refContainer.channel.plot.cyvoTecSelection.isActive())
                {
                    // An active selection is converted from x values to sample indices: offset 0,
                    // increment 0.5 and selection 2 to 12 give iStart 4, iStop 24, len 20.
                    iStart = (int)((refContainer.channel.plot.cyvoTecSelection.getXMin()-refContainer.getDataOffset())/inc);
                    if (iStart<0) iStart = 0;
                    int iStop = (int)((refContainer.channel.plot.cyvoTecSelection.getXMax()-refContainer.getDataOffset())/inc);
                    if (iStop<0) iStop = 0;
                    if (iStop > len) iStop = len;
                    len = iStop-iStart;
                }
                
                // No data, fewer than 10 points, or an unchanged updateCounter without recalcFlag
                // returns false and keeps the previous spectrum.
                if ((srcData == null)||(len < 10)
                    ||((refContainer.updateCounter<=lastUpdCount)&&(!channel.plot.recalcFlag)))
                    return false;
                lastUpdCount = refContainer.updateCounter;
                refContainer.hasNewData = false;
                angleOut  = new double[len];
                magnitude = new double[len];
                descriptionMsg = "Spectrum of "+refContainer.descriptionMsg;
                lowF = 0;
                    // highF is the Nyquist frequency of the increment, e.g. 0.5/0.001 = 500; a
                    // zero increment uses a fixed value instead.
                    if (inc != 0 )
                        highF =  0.5/inc;
                    else 
                        highF = 488.0;
                 
                // FFT bin spacing 2·highF/len, i.e. 1/(len·inc): len 1024 and inc 0.001 give about
                // 0.977. The DFT branches halve it to match transform()'s spacing.
                delta = 2.0*(highF - lowF)/len;
                zero=0;
                        
                double f = (Math.log(len))/(Math.log(2.0));
                                
                // p is len rounded to the nearest power of two, so p == len only for exact powers:
                // len 3000 gives log2 about 11.55 and p 4096.
                double p = Math.pow(2.0,Math.rint(f));

                if ((channel.plot instanceof CyvoTecRefDFT) 
                        &&((CyvoTecRefDFT)channel.plot).checkBoxHanningWindow.isSelected() ) {
                    // Hanning window
                    float[] dataFilt = new float[len+dataStart];
                    // The taper 0.5-0.5·cos(2πi/(len-1)) is 0 at both ends and 1 in the middle;
                    // the windowed copy starts at index 0 while srcData is read from iStart.
                    for (int i =0; i<len; i++) {
                        double arg = 2*Math.PI*i/(len-1);
                        float scale = (float)(0.5-0.5*Math.cos(arg));
                        dataFilt[i+dataStart] = srcData[i+iStart]*scale;
                    }
                    if (p == len) {
                        FFTtransform(dataFilt, len, dataStart, angleOut, magnitude);
                    } else {
                        transform(dataFilt, len, dataStart, angleOut, magnitude, zero, lowF, highF);
                        delta /= 2.0;
                    }
                } else {
                    if (p == len) {
                        FFTtransform(srcData, len, iStart, angleOut, magnitude);
                    } else if (len>2048) {
                        // reduce len to closest lower power of 2
                        if (p>len)
                            len = (int)p/2;
                        else
                            len = (int)p;               
                        // Trailing samples are dropped: len 3000 (p 4096) and len 2500 (p 2048)
                        // both become 2048, and delta is recomputed for the shorter length.
                        delta = 2.0*(highF - lowF)/len;
                        FFTtransform(srcData, len, iStart, angleOut, magnitude);
                    } else {
                        transform(srcData, len, iStart, angleOut, magnitude, zero, lowF, highF);
                        delta /= 2.0;
                    }
                }
                // resultLength takes the possibly shortened len, so only that many bins are scaled
                // and drawn, though the arrays keep the original size.
                resultLength = len;
                flag = true;
                errorMsg = "";
                hasData = true;
              } catch (Exception e) {
                // Any exception clears the result, so hasValidData reports false.
                resultLength = 0;
                errorMsg = String.format("Read ERROR! "+e.toString());
                hasData = false;
            }
        }
        return flag;
    }
    
   
    
    /**
     * autoScale X axis
     * 
     * @param xaxis CyvoTecAxis
     * @param yaxis CyvoTecAxis
     * 
     */
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        
        // Widens the x range to include lowF to highF; it is never narrowed here.
        if (xaxis.autoMin > lowF) xaxis.autoMin = lowF;
        if (xaxis.autoMax < highF) xaxis.autoMax = highF;
  }
    
    
    /**
     * autoscale Y axis
     *
     * @param xaxis CyvoTecAxis
     * @param yaxis CyvoTecAxis
     * 
     */
    public void autoScaleY (CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
 
        // auto scaling for this channel
        double xMin = xaxis.actMin;
        double xMax = xaxis.actMax;
        // Bin frequencies are rebuilt by stepping x by delta, matching getXData.
        double x = lowF;
        if ((resultLength > 0)) {
           for (int i=0; i< resultLength; i++) {
                if ((x >= xMin) && (x <= xMax)
                        && !(yaxis.isLog && ((float)magnitude[i]<=0))) {

                    if ((float)magnitude[i] > yaxis.autoMax) {
                        yaxis.autoMax = (float)magnitude[i];
                    }
                    if ((float)magnitude[i] < yaxis.autoMin) {
                        yaxis.autoMin = (float)magnitude[i];
                    }
                }
                x += delta;
            }
       }
    }                     
                         
    /**
     * paint this channel.
     *
     * @param g Graphics
     * @param xaxis CyvoTecAxis
     * @param yaxis CyvoTecAxis
     * 
     */
     void  paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
                         
        Point2D po = new Point2D.Double();
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(channel.lineColor);
        g2d.setStroke(channel.strokeSize);
        Rectangle clip = g2d.getClipBounds();
 
        AffineTransform tr = channel.plot.doocsAdrList.transformer;
        if (refContainer == null) return;
 
        double x = lowF;
        double y;
        int len = resultLength;
        
        // Fewer than 10 bins are not drawn, the same minimum that update() requires.
        if (len < 10) {
            return;
        }
        
        y = magnitude[0];
        if (xaxis.isLog)
            if (x <=0.0) x= -20; else x = Math.log10(x);
        if (yaxis.isLog)
            if (y <=0.0) y= -20; else y = Math.log10(y);
        
        po.setLocation(x, y);
        tr.transform(po, pt);
        
        int  x1 = ((int) pt.getX());
        int  y1 =((int) pt.getY());

        for (int i =1; i<len; i++) {
            y = magnitude[i];
            x = delta*i + lowF;
            // Drawing stops at highF; with the FFT spacing 2·highF/len this leaves out the upper
            // half of the bins, which mirror the lower half for real input.
            if (x > highF) return;
            if (xaxis.isLog)
                if (x <=0.0) x= -20; else x = Math.log10(x);
            if (yaxis.isLog)
                if (y <=0.0) y= -20; else y = Math.log10(y);
            
            po.setLocation(x, y);
            tr.transform(po, pt);
            
            int x2 = ((int) pt.getX());
            int y2 =((int) pt.getY());

            // Only segments that cross the clip rectangle are drawn; x1 and y1 advance regardless.
            if(clip.intersectsLine(x1, y1, x2, y2))  {
                g2d.drawLine(x1,y1,x2,y2);
             }
             x1 = x2; y1 = y2;
        }
    }
    
     /**
      * Print the spectrum data
      * 
      * @param stream Print Stream
      * 
      */
     public void print(PrintStream stream) {
         
        float[] fp = new float[this.getDataLength()];
        for (int i=0; i<this.getDataLength(); i++) 
            fp[i] = (float)magnitude[i];
        // The record carries the label, a timestamp from the reference data's time divided by
        // 1000, lowF as start, delta as step and the magnitudes, and is written under the
        // channel's address.
        data.set("DFT [MHz]",
                new time_t((int)(refContainer.data.get_time()/1000)),
                (float)this.lowF,
                (float)this.delta,
                0,
                fp,
                this.getDataLength());
        data.saveToStream(stream,channel.doocsAdr);
        
     }
     
 }
