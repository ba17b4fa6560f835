package CyvoTec;

import java.util.Locale;

/**
 * A math function on the data of a channel inside its selection. What is calculated is chosen by
 * the selection's MathType; DOOCSDataContainer.paintMathFct calculates and draws it, calc the
 * ones it has no formula for.
 */
public class CyvoTecMath {

    /**
     * Sets the channel's result of DFT, the strongest frequency (per x unit, the mean left out) of
     * the samples in the selection with its amplitude, and of Actual Value outside history and XY
     * plots (whose channels hold no single value), the last sample in the selection.
     */
    static void calc(DOOCSChannel ch, CyvoTecSelection sel) {
        DOOCSDataContainer c = ch.dataContainer;
        CyvoTec_2.PlotType t = ch.plot.plotType;
        // History and XY channels hold no single value, so Actual Value is not calculated for
        // them.
        boolean actual = sel.mathType == CyvoTecSelection.MathType.ACTUAL && t != CyvoTec_2.PlotType.PLOTHIST
                && t != CyvoTec_2.PlotType.PLOTXY && t != CyvoTec_2.PlotType.PLOTXY2;
        if (c == null || !ch.isVisible || !sel.isActive() || !c.hasValidData()
                || !(actual || sel.mathType == CyvoTecSelection.MathType.DFT)) {
            return;
        }
        int n = 0;
        double[] y = new double[c.getDataLength()];
        double x0 = 0;
        double x1 = 0;
        double sum = 0;
        for (int i = 0; i < y.length; i++) {
            if (sel.isIn(c.getXData(i), c.getYData(i))) {
                // x0 is the first sample inside the selection and x1 is the last.
                x0 = n == 0 ? c.getXData(i) : x0;
                x1 = c.getXData(i);
                y[n] = c.getYData(i);
                sum += y[n++];
            }
        }
        // Fewer than two samples give no DFT, and the result is cleared.
        if (actual || n < 2) {
            c.mathResult = actual && n > 0 ? String.format(Locale.ENGLISH, "Actual=%.4g", y[n - 1]) : "";
            return;
        }
        // as the DFT plot: more than 2048 samples are cut to a power of two for the FFT
        int len = n > 2048 ? Integer.highestOneBit(n) : n;
        boolean fft = Integer.bitCount(len) == 1;
        double[] re = new double[len];
        double[] im = new double[len];
        for (int i = 0; i < len; i++) {
            // The mean of all n samples is removed. Bin 0 is therefore near zero, and the search
            // below starts at bin 1.
            y[i] -= sum / n;
            re[i] = y[i];
        }
        if (fft) {
            DOOCSDataContainerDFT.complexToComplex(1, len, re, im);
        } else {
            for (int f = 0; f <= len / 2; f++) {
                re[f] = 0;
                for (int i = 0; i < len; i++) {
                    re[f] += y[i] * Math.cos(2 * Math.PI * f * i / len);
                    im[f] += y[i] * Math.sin(2 * Math.PI * f * i / len);
                }
            }
        }
        int k = 1;
        for (int f = 2; f <= len / 2; f++) {
            k = Math.hypot(re[f], im[f]) > Math.hypot(re[k], im[k]) ? f : k;
        }
        // Bin k of len samples spaced (x1 - x0) / (n - 1) apart. Example: n = len = 100 over 99 x
        // units with k = 5 gives f = 0.05. 2|X| / len is the amplitude of that sine.
        c.mathResult = String.format(Locale.ENGLISH, "DFT f=%.4g A=%.4g", k * (n - 1) / (len * (x1 - x0)),
                2 * Math.hypot(re[k], im[k]) / len);
    }
}
