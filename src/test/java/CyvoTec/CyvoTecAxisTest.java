package CyvoTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** Axis scaling, log axes and the number/date texts of the axis fields. */
class CyvoTecAxisTest {

    @Test
    void scalingRoundsToTicksAndKeepsLimits() {
        CyvoTecAxis y = new CyvoTecSpectrum().cyvoTecAxisY;
        // 0.3 to 9.7 rounds out to 0 to 10, with 5 major ticks.
        y.roundUp(0.3, 9.7);
        assertEquals(0, y.actMin);
        assertEquals(10, y.actMax);
        assertEquals(5, y.nMajorTicks);
        // Neither an empty range nor a NaN bound changes the axis, so the max is still 10.
        y.setActMinMax(5, 5);                  // no width: refused
        y.setActMinMax(Double.NaN, 3);
        assertEquals(10, y.actMax);
        y.setLimitMin(-2);
        y.setActMinMax(-7, 4);                 // held inside the limits
        assertEquals(-2, y.actMin);
        // After the limit the range was -2 to 4, width 6. A min of 20 moves it to 20 to 26.
        y.setMin(20);                          // past the max: the width moves along
        assertEquals(26, y.actMax);
        y.setMax(23);                          // above the min: the min stays
        assertEquals(20, y.actMin);
        y.setMin(21);                          // below the max: the max stays
        assertEquals(23, y.actMax);
        y.autoMin = 1;
        // Equal ends are widened by 10% each side: 1 gives 0.9 to 1.1.
        y.autoMax = 1;                         // a single value is widened
        y.autoscale();
        assertEquals(0.9, y.actMin, 1e-9);
        assertEquals(1.1, y.actMax, 1e-9);
    }

    /** The room left of a narrow plot's Y axis fits its widest tick label from the first paint on. */
    @Test
    void yLabelsOfANarrowPlotFit() {
        CyvoTecSpectrum plot = new CyvoTecSpectrum();
        plot.setSize(280, 220);
        plot.cyvoTecAxisY.setActMinMax(0, 25);
        java.awt.Graphics2D g = new java.awt.image.BufferedImage(280, 220, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        plot.paintComponent(g);
        // 18.75 is shown with one decimal.
        assertEquals("18.8", plot.cyvoTecAxisY.tickLabel(3, 18.75));
        int label = g.getFontMetrics(plot.cyvoTecAxisY.getFont()).stringWidth("18.8");
        // The left edge of the data area must leave room for the label, the tick and a 3 pixel
        // gap.
        assertTrue(plot.dataAreaX0 - plot.cyvoTecAxisY.tickLength - 3 >= label, "left " + plot.dataAreaX0);
    }

    @Test
    void logAxisUsesDecades() {
        CyvoTecAxis y = new CyvoTecSpectrum().cyvoTecAxisY;
        y.setIsLog(true);
        // 0.5 to 300 rounds out to whole decades, 0.1 to 1000: four decades, four major ticks.
        y.roundUp(0.5, 300);
        assertEquals(0.1, y.actMin, 1e-12);
        assertEquals(1000, y.actMax, 1e-9);
        assertEquals(4, y.nMajorTicks);
        y.setActMinMax(-5, 100);               // no log of values below 0: three decades below the max
        assertEquals(0.1, y.actMin, 1e-12);
        y.setActMinMax(0.5, 50);               // whole decades: the ticks are decades
        assertEquals(0.1, y.actMin, 1e-12);
        assertEquals(100, y.actMax, 1e-9);
        assertEquals(3, y.nMajorTicks);
        // A log axis writes numbers in exponent form with two decimals.
        assertEquals("1.00e+10", y.numberToString(1e10));
    }

    @Test
    void textsAreReadBackOrRefused() {
        CyvoTecAxis x = new CyvoTecSpectrum().cyvoTecAxisX;
        assertEquals(7.5, x.convertDateOrNumber("7.5", 3), 0);
        // Unreadable text gives back the fallback value.
        assertEquals(3, x.convertDateOrNumber("abc", 3), 0);
        double third = 1 / 3.0;
        // The delta is 0, so numberToString must keep enough digits to read 1/3 back exactly.
        assertEquals(third, x.convertDateOrNumber(x.numberToString(third), third), 0);

        CyvoTecAxis t = new CyvoTecHist().cyvoTecAxisX;   // a time axis
        double sec = 1700000000.0;
        assertEquals(sec, CyvoTecAxis.convertDate(CyvoTecAxis.dateToString(sec), 0), 0);
        // The text is read in local time. Adding the zone offset compares it with the UTC second
        // count, to within 1 s.
        assertEquals(sec, t.convertDateOrNumber("14.11.2023 22:13:20", 0) + offset(sec), 1);
        assertEquals(5, t.convertDateOrNumber("not a date", 5), 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 30);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // A time alone is read as that time today.
        assertEquals(today.getTimeInMillis() / 1000.0, CyvoTecAxis.convertDate("12:30", 0), 0);
        // A plain number is still read as a number on a time axis.
        assertEquals(2, t.convertDateOrNumber("2", 0), 0);
    }

    /** The difference of local time to UTC at sec, as the test date is written in UTC. */
    private static double offset(double sec) {
        // getOffset includes daylight saving at that instant.
        return java.util.TimeZone.getDefault().getOffset((long) (sec * 1000)) / 1000.0;
    }
}
