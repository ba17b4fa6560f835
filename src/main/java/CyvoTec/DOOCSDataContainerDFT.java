package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.PrintStream;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.time_t;

/**
 * Data container showing the Fourier transform (magnitude) of a spectrum channel.
 */
public class DOOCSDataContainerDFT extends DOOCSDataContainerSpect {

  private int resultLength = 0;   // length of the result
  double angleOut[];
  double magnitude[];

  double lowF;
  double highF;
  double delta;

  int zero;

  public DOOCSDataContainerDFT(DOOCSChannel ch) {
    super(ch);
    pt = new Point();
    resultLength = 0;
  }

  private int lastUpdCount = 0;

  /**
   * Process DOOCS data
   *
   * @param dataOut EqData
   * @param userData Object
   */ 
  public void dataCallback(EqData dataOut, Object userData) {
    int len;
    float f;
    int dataStart = 0;
    int iStart = 0;
    boolean flagRedraw;
    long nowMilli;

    nowMilli = System.currentTimeMillis();
    // Redraw is throttled: a repaint is scheduled only when the last one was more than 100 ms ago.
    flagRedraw = (nowMilli - 100 > this.lastRedraw);

    try {
      // draw last full buffer to persistance image
      if (hasData && channel.isVisible && channel.plot.getPersistanceMode() && (channel.plot.getOffscreenGraphics() != null)) {
        // Redraws the previous trace in the clear colour to erase it from the persistence image,
        // so this must run before the arrays are replaced below.
        tr.setTransform(channel.plot.doocsAdrList.transformer);
        drawData(channel.plot.getOffscreenGraphics(), channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY,channel.plot.clearColor);
      }

      // read data
      int i = dataOut.error();
      if (i != 0) { // read error
        errorMsg = dataOut.get_string();
        hasData = false;
        // Only these error codes reset the address and reinitialise the data; other errors keep
        // the request state.
        if (i == 73 || i == 45 || i == 2 || i == 38) {
          setRequestRange = false;
          ea.adr(channel.doocsAdr);
          data.init();
        }
      } else {  // no error

        len = dataOut.array_length();
        // Length is capped at maxLength; the array is reallocated only when the previous length is
        // smaller than this one.
        if (len > maxLength) len = maxLength;
        if (dataLength[1] < len) {
          dataArray = new float[len];
        }
        hasData = true;
        errorMsg = "";

        int code;

        try {
          // Only type 19 keeps the requested resolution; every other type uses 1.
          if (dataOut.type() == 19) {
            resolutionResult = resolutionReq;
          } else {
            resolutionResult = 1;
          }

          if (channel.plot.useGlobalTimeRange && channel.plot.cyvoTecSelection.isGlobalSpectRangeDefined()) {

            comment = dataOut.get_spec_comm();
            dataLength[1] = dataOut.array_length();

            xInc = dataOut.get_increment();
            // Sentinel meaning that no sample has been selected yet.
            xStart = -1111111f;

            int cnt = 0;
            // iterate through all elements of original spectra
            for (int j = 0; j < dataLength[1]; j++) {

              // get data from Doocs
              f = dataOut.get_float(j);

              // Only put values selected in time range to data array
              if (cnt < len && channel.plot.cyvoTecSelection.isInSpectRange(j, j)) {
                dataArray[cnt] = f;
                // xStart comes from the first selected sample, e.g. start 100, j 5, inc 0.5 gives
                // 52.5.
                if (xStart == -1111111f) {
                  xStart = (dataOut.get_start() + j) * xInc;
                }
                cnt++;
              }
            }
            dataLength[1] = cnt; // readjust the real dataLength after time range selection
            code = 1;
          } else {
            code = dataOut.get_spectrum(dataComment, dataLength, dataInc, dataStatus, dataTime, dataArray);

            xStart = dataInc[0];
            xInc = dataInc[1];
            if (dataLength[0] > 0) {
              // The last character counted in dataLength[0] is dropped before trimming.
              comment = (new String(dataComment)).substring(0, dataLength[0] - 1).trim();
              bufferNumber = dataStatus[0];
            } else {
              comment = "";
            }
          }

          sampleIncrement = xInc;
          // A non-positive increment is replaced by 1.
          if (sampleIncrement <= 0) sampleIncrement = 1;
          sampleStart = xStart * sampleIncrement / sampleIncrement;
          
          // store native x axis
          if ((Integer)userData == 1) {
            nativeIncrement = sampleIncrement;
            nativeLength = len;
            nativeStart = xStart;
          }

          // no spectrum returned
          if (code == 0) {
            hasData = false;
          }
        } catch (Exception e) {
          hasData = false;
          errorMsg = "Can't read: " + e.getMessage();
        }
      }
    } catch (Exception e) {
      errorMsg = "Read ERROR!" + e.toString();
      hasData = false;
    }
    if (hasData) {
      try {
        len = this.getDataLength();
        double delf = this.getDataInc();

        // With fewer than 10 samples no transform runs and the previous results stay in place.
        if (!(dataArray == null || len < 10)) {
          hasNewData = false;

          angleOut = new double[len];
          magnitude = new double[len];
          lowF = 0d;
          // Nyquist frequency, e.g. delf 0.001 gives highF 500; a zero increment falls back to
          // 488.
          if( delf!=0d) highF  = 0.5d / delf;
          else highF  = 488d;
          // Bin spacing over the full sample rate, e.g. highF 500 and len 1000 give 1; halved
          // below where the slow transform only covers 0 to highF.
          delta = (2d*(highF - lowF)) / len;
          zero = 0;

          // q is the power of two nearest to len, e.g. 1000 gives 1024 and 1500 gives 2048; len is
          // a power of two only when q equals it.
          double hf = (Math.log(len)) / Math.log(2d);
          double q = Math.pow(2d, Math.rint(hf));

          // use Hanning window function if enabled
          if (channel.plot instanceof CyvoTecDFT && ((CyvoTecDFT)channel.plot).checkBoxHanningWindow.isSelected()) {
            float dataFilt[] = new float[len + dataStart];
            double omega;
            float  hanning;
            int i;

            for (i=0;i<len;i++) {
              // Hanning weight is 0 at both ends and 1 in the middle; len is at least 10, so len -
              // 1 is never zero.
              omega = 2d * Math.PI * i / (len - 1);
              hanning = (float)(0.5f - 0.5f * Math.cos (omega));
              dataFilt [i + dataStart] = dataArray[i + iStart] * hanning;
            }
            // With the window on, a non-power-of-two length always takes the slow transform,
            // however long it is.
            if (q == len) {
              FFTtransform(dataFilt, len, dataStart, angleOut, magnitude);
            } else {
              transform(dataFilt, len, dataStart, angleOut, magnitude, zero,lowF,highF);
              delta /= 2d;
            }
          } else  if (q == len) { // length is a power of two: use Fast Fourier Transform
            FFTtransform(dataArray, len, iStart, angleOut, magnitude);
          } else {
            // Cut to the largest power of two not above len, e.g. 3000 gives q 4096 and then 2048;
            // only the first len samples are transformed.
            if (len > 2048) { // too long for the slow transform: cut to a power of two and use FFT
              if (q > len) {
                len = (int)q/2;
              } else {
                len = (int)q;
              }
              delta = (2d*(highF - lowF)) / len;

              FFTtransform(dataArray, len, iStart, angleOut, magnitude);
            } else {
              // Use slow transform function
              transform(dataArray, len, iStart, angleOut, magnitude, zero,lowF,highF);
              delta /= 2d;
            }
          }
          resultLength = len;
          errorMsg = "";
          hasData=true;
        }
      } catch (Exception e) {
        resultLength = 0;
        errorMsg = String.format("Read ERROR! "+ e.toString());
        hasData = false;
      }
    }

    hasNewDataOnce = hasData;

    // draw new buffer to pixmap
    if (channel.isVisible && channel.plot.getPersistanceMode() && (channel.plot.getOffscreenGraphics() != null)) {
      tr.setTransform(channel.plot.doocsAdrList.transformer);
      drawData(channel.plot.getOffscreenGraphics(), channel.plot.cyvoTecAxisX, channel.plot.cyvoTecAxisY, channel.lineColor);
    }

    // draw decision
    if (flagRedraw) {
      channel.plot.scheduleRepaint();
    }

  }

  public double getYData(int idx){
    return magnitude[idx];
  }


  /**
   * Frequency of bin idx, spaced delta apart from lowF.
   */
  public double getXData(int idx){
    return lowF + delta*idx;
  }

  /**
   * Fast Fourier Transform
   * interface for complexToComplex
   * @param data float[]
   * @param dataLen int
   * @param offset int
   * @param a_out double[]
   * @param m_out double[]
   */
  public void FFTtransform(float[] data, int dataLen, int offset, double[] a_out, double[] m_out) {
    // Needs dataLen to be a power of two. Magnitudes are scaled by 1/dataLen, and angles are in
    // degrees.
    double Pi = Math.PI;
    int i, cnt;
    double[] d_real = new double[dataLen];
    double[] d_img = new double[dataLen];

    for (i = 0; i < dataLen; i++) {
      d_real[i] = data[i + offset];
    }
    this.complexToComplex(1, dataLen, d_real, d_img);

    for (cnt = 0; cnt < dataLen; cnt++) {
      // compute the magnitude of the vector
      m_out[cnt] = (Math.sqrt(d_real[cnt] * d_real[cnt] +
                              d_img[cnt] * d_img[cnt])) / dataLen;

      // compute the arctan of the polar coordinates with
      // special cases for vectors that lie on axis lines
      if (d_img[cnt] == 0 && d_real[cnt] == 0) {
        a_out[cnt] = 0;
      } else {
        // atan only gives -90 to 90 degrees; the checks below move vectors with a negative real
        // part into the left half.
        a_out[cnt] = (Math.atan(d_img[cnt] / d_real[cnt])) * 180 / Pi;
      }

      if (d_real[cnt] < 0 && d_img[cnt] == 0) {
        a_out[cnt] = 180;
      } else if (d_real[cnt] < 0 && d_img[cnt] == -0) {
        a_out[cnt] = -180;
      } else if (d_real[cnt] < 0 && d_img[cnt] > 0) {
        a_out[cnt] += 180;
      } else if (d_real[cnt] < 0 && d_img[cnt] < 0) {
        a_out[cnt] += -180;
      }
    }
  }

  /**
   * In-place radix-2 Fast Fourier Transform
   *
   * Input:
   * sign = 1     ->  forward transform    time -> frequency
   * sign = -1    ->  backward transform   frequency -> time (only forward is used)
   * n            ->  number of sample points
   * real, imag   ->  the input resp. output data
   *
   * Output:
   * real, imag   ->  the input resp. output data
   */
  public static void complexToComplex(int  sign, int  n, double[] real, double[] imag) {
    int i, j, k, l;

    // reverse bit sequence
    double norm = 1;
    double temp1, temp2;                                              // for transpose

    // Bit-reversal reordering: j runs as the bit-reversed counter of i, and the j >= i test swaps
    // each pair only once.
    for (i = 0, j = 0; i < n; i++) {
      if (j >= i) {                                                   // transpose
        temp1 = norm * real[j];
        temp2 = norm * imag[j];
        real[j] = norm * real[i];
        imag[j] = norm * imag[i];
        real[i] = temp1;
        imag[i] = temp2;
      }
      // Clears the leading set bits of j from the top, then sets the next one, which is adding 1
      // to a reversed binary number.
      for (l = n / 2; l >= 1 && j >= l; j -= l, l /= 2);
      j += l;
    }

    double realPart, imagPart, angleIncrem, angleArc;                 // a * exp(i*phi)

    int groupSize = 1;                                                // sum over complex numbers in each group
    int skipSize = 2 * groupSize;                                     // size of each group

    // Butterfly stages for group sizes 1, 2, 4 up to n/2. The twiddle angle is
    // sign*pi*i/groupSize, and no normalisation is applied.
    while (groupSize < n) {                                           //For groups of 1,2,4,...,N/2
      angleIncrem = sign *Math.PI / groupSize;
      for (i = 0; i < groupSize; i++) {                               //for each group
        angleArc = i * angleIncrem;                                   // Angle for add kernel
        realPart = Math.cos(angleArc);
        imagPart = Math.sin(angleArc);
        for (j = i; j < n; j += skipSize) {                           //for adjacent pairs
          k = j + groupSize;
          temp1 = realPart * real[k] - imagPart * imag[k];            // rotated partner, real part
          temp2 = realPart * imag[k] + imagPart * real[k];            // rotated partner, imaginary part
          real[k] = real[j] - temp1;                                  // real'' = real - temp1
          imag[k] = imag[j] - temp2;                                  // imag'' = imag - temp2
          real[j] += temp1;                                           // real  += temp1
          imag[j] += temp2;                                           // imag  += temp2
        }
      }
      groupSize = skipSize;
      groupSize = skipSize;
      skipSize = 2 * groupSize;
    }
  }



  /**
   * Slow one-dimensional Discrete Fourier Transform
   *
   * The function returns the magnitude and angle data as two sides
   * of the Cartesian quadrants.  The first is the atan of the complex
   * vector in the first quadrant.  Then we correct the angle for placement
   * in quadrants 2-4 to re-create the vector.   This is stored in a_out.
   * The magnitude is directly sent to m_out.
   *
   * @param data = input buffer to the function
   * @param dataLen = length of input number of points to transform
   * @param offset = index of the first point in data
   * @param a_out = output array for angles in degrees
   * @param m_out = output array for magnitudes
   * @param offlen = sample index taken as time zero
   * @param fstart = lowest frequency
   * @param fend = highest frequency
   */
  public void transform(float[] data, int dataLen, int offset, double[] a_out, double[] m_out, int offlen, double fstart, double fend) {
    double realPart, imagPart, angleArc;
    double Pi = Math.PI;
    int i, j;
    // Direct O(n^2) sum evaluated at dataLen frequencies from fstart up to, but not including,
    // fend.
    double hstep = (fend - fstart) / dataLen;
    double freq;

    for (i = 0; i < dataLen; i++) {
      freq = (fstart + i * hstep) * getDataInc();
      realPart = 0;
      imagPart = 0;
      // real part =sum of cosine of each data point times the input cosine series
      // imag part = sum of sine.
      angleArc = 0;
      for (j = 0; j < dataLen; j++) {
        // offlen shifts the phase reference; with 0 the first sample is time zero.
        realPart += data[j + offset] * Math.cos(2 * Pi * freq * (j - offlen));
        imagPart += data[j + offset] * Math.sin(2 * Pi * freq * (j - offlen));
      }
      // compute the magnitude of the vector
      m_out[i] = (Math.sqrt(realPart * realPart + imagPart * imagPart)) / dataLen;

      // compute the arctan of the polar coordinates with
      // special cases for vectors that lie on axis lines
      if (imagPart == 0 && realPart == 0)
        angleArc = 0;
      else
        angleArc = (Math.atan(imagPart / realPart)) * 180 / Pi;

      if (realPart < 0 && imagPart == 0) {
        angleArc = 180;
      } else if (realPart < 0 && imagPart == -0) {
        angleArc = -180;
      } else if (realPart < 0 && imagPart > 0) {
        angleArc += 180;
      } else if (realPart < 0 && imagPart < 0) {
        angleArc += -180;
      }
      a_out[i] = angleArc;
    }
  }

  /**
   * readEGU
   */
  public void readEGU() {
    // Read scaling EGU and limits to the DOOCS channel
    if (channel.doocsReadEGU) {
      // The Y axis log setting is saved and restored around super.readEGU, so reading units never
      // changes it.
      boolean logFlag = channel.plot.cyvoTecAxisY.getIsLog();
      EqAdr eaa = new EqAdr(channel.doocsAdr + ".EGU");
      super.readEGU(eaa);
      channel.plot.cyvoTecAxisY.setIsLog(logFlag);
      descriptionMsg = "DFT of " + descriptionMsg;
      channel.plot.cyvoTecAxisX.eguText = "[MHz]";
    }
  }

  /**
   * autoScaleX
   *
   * @param xaxis CyvoTecAxis
   * @param yaxis CyvoTecAxis
   */
  public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
    // Only widens the auto range to cover lowF to highF; it never narrows it.
    if (xaxis.autoMin > lowF) {
      xaxis.autoMin = lowF;
    }
    if (xaxis.autoMax < highF) {
      xaxis.autoMax = highF;
    }
  }


  /**
   * autoScaleY
   *
   * @param xaxis CyvoTecAxis
   * @param yaxis CyvoTecAxis
   */
  public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
    int i;
    double x;
    double xMin = xaxis.actMin;
    double xMax = xaxis.actMax;
    x = lowF;

    if (getDataLength() > 0) {
      for (i = 0; i < getDataLength(); i++) {
        // Only bins whose frequency lies in the visible X range count, and on a log axis
        // non-positive magnitudes are skipped.
        if (!(x < xMin || x > xMax)) {
          if (!yaxis.isLog || (float) magnitude[i] > 0) {
            if ((float) magnitude[i] > yaxis.autoMax)
              yaxis.autoMax = (float) magnitude[i];
            if ((float) magnitude[i] < yaxis.autoMin)
              yaxis.autoMin = (float) magnitude[i];
          }
        }
        // Same value as lowF + delta*i, built up step by step.
        x += delta;
      }
    }
  }

  /**
   * Draw data
      *
      * @param g Graphics
      * @param xaxis CyvoTecAxis
      * @param yaxis CyvoTecAxis
      * @param lineColor Color
   */
  protected void drawData(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, Color lineColor) {

    // Holds the plot lock for the whole drawing pass.
    synchronized (channel.plot.SyncLock) {
      int tMax = 0;
      int x1 = 0, y3 = 10000, x2, y1, y2, i;
      int len;
      double x, y;
      boolean intCol = false;
      Point2D po = new Point2D.Double();
      Graphics2D g2d = (Graphics2D) g;
      g2d.setColor(lineColor);
      g2d.setStroke(channel.strokeSize);
      
      len = getDataLength();
      if (magnitude == null) return;

      if (len >= 10) {

        y = magnitude[0];
        x = lowF;

        if (xaxis.isLog) {
          // Non-positive values cannot be logged and are drawn at -20 instead.
          if (x <= 0) x = -20;
          else x = Math.log10(x);
        }
        if (yaxis.isLog) {
          if (y <= 0) y = -20;
          else y = Math.log10(y);
        }

        po.setLocation(x, y);
        tr.transform(po, pt);
        x1 = (int)pt.getX();
        y1 = (int)pt.getY();

        for (i = 1; i < len; i++) {
          y = magnitude[i];
          x = delta*i + lowF;
          // Bins above highF are not drawn.
          if (x > highF) break;

          if (xaxis.isLog) {
            if (x <= 0) x = -20;
            else x = Math.log10(x);
          }
          if (yaxis.isLog) {
            if (y <= 0) y = -20;
            else y = Math.log10(y);
          }

          po.setLocation(x, y);
          tr.transform(po, pt);
          x2 = (int)pt.getX();
          y2 = (int)pt.getY();
          // Points that fall in the same pixel column are merged into one vertical line from their
          // minimum to their maximum y, instead of drawing many short segments.
          if (x1==x2) {
            // same pixel column: collect the vertical extent
            intCol =true;
            if (y2 < y3) {
              y3 = y2;
            }
            if (y2 > tMax) {
              tMax = y2;
            }
          } else {
            if (intCol) {
              intCol = false;
              g2d.drawLine(x1, y3, x1, tMax);
              // The next column's extent starts from the last point drawn.
              tMax = y3 = y1;
              if (y2 > tMax) {
                tMax = y2;
              }
              if (y2 < y3) {
                y3 = y2;
              }
            } else {
              g2d.drawLine(x1, y1, x2, y2);
            }
          }
          x1 = x2;
          y1 = y2;
        }
      }

      if (intCol) {
        g2d.drawLine(x1 - 1, y3, x1 - 1, tMax);
      }
    }
  }

  /**
   * Prints the DFT chart
   *
   * @param stream print stream
   */
  public void print(PrintStream stream) {

    // Written under the same plot lock as drawData.
    synchronized (channel.plot.SyncLock) {
      String comm = "DFT";


      float[] fp = new float[getDataLength()];
      for (int i = 0; i < getDataLength(); i++) {
        fp[i] = (float) magnitude[i];
      }

      // Saved as a spectrum that starts at lowF with step delta.
      data.set(comm + " [MHz]", new time_t((int)(data.get_time() / 1000)),
              (float) lowF, (float) delta, 0, fp, getDataLength());

      data.saveToStream(stream, channel.doocsAdr);
    }
  }

}
