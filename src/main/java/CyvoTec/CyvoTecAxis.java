package CyvoTec;

import JalveZo.DOOCSParameter;

import editor.jddd;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * One axis of a plot: the range shown (actMin..actMax), its defaults and limits, log and grid
 * settings, the tick layout and the conversions between numbers, times and their texts. The plot
 * lays the axis out (p0X, p1X, p0Y, p1Y, p2XY in plot pixels) and paints it.
 * Times are seconds since 1970; the X axis of a history plot is a time axis.
 */
public class CyvoTecAxis extends JComponent {

    public enum AxisType {XAxis, YAxis}

    public AxisType axisType;
    public CyvoTec_2 plot;
    public Font font;

    // range shown, the range found by autoscaling, defaults and limits
    public double actMin = 0.0;
    public double actMax = 1000.0;
    public double autoMin;
    public double autoMax;
    public double defaultMin = 0.0;
    public double defaultMax = 1000.0;
    public double limitMin = -1000000.0;
    public double limitMax = 1.0E10;
    protected double duration = 1000.0;

    public boolean isLog = false;
    public boolean hasGrid = false;
    public boolean isScaleFromServer = true;
    protected boolean autoScale = true;
    protected boolean autoScaleXmax = false;
    public boolean showText = true;
    public boolean spaceForText = true;
    public String eguText = "";

    // ticks: nMajorTicks intervals of delMajor from actMin to actMax
    public int nMajorTicks = 5;
    public int nMinorTicks = 5;
    public double delMajor = 200.0;
    public int tickLength = 5;
    public int tickStringLength = 0;
    public int strokeSize = 1;
    public int resolution = -1;
    public int spaceLeft = 0;
    public Color scaleColor = new Color(51, 51, 51);

    // layout in plot pixels: data area from p0X to p1X and from p0Y (top) to p1Y (bottom);
    // p2XY is the far side of the data area, where the grid lines end
    public int p0X;
    public int p1X;
    public int p0Y;
    public int p1Y;
    public int p2XY;

    public CyvoTecAxis(AxisType type) {
        axisType = type;
        setFont(new Font("Arial", Font.BOLD, 12));
        setForeground(new Color(50, 0, 150));
    }

    /** The scale is drawn by the X and Y axis classes. */
    @Override
    public void paintComponent(java.awt.Graphics g) {
    }

    private String prefix() {
        return axisType == AxisType.XAxis ? "x" : "y";
    }

    /** The X axis of a history plot shows times (seconds since 1970). */
    protected boolean isTimeAxis() {
        return axisType == AxisType.XAxis && plot != null && plot.plotType == CyvoTec_2.PlotType.PLOTHIST;
    }

    //--- range -------------------------------------------------------------------------------

    public double getMin() {
        return actMin;
    }

    public double getMax() {
        return actMax;
    }

    /** A new minimum at or past the maximum moves the maximum along, keeping the width. */
    public void setMin(double d) {
        // Example: with 0..1000 shown, setMin(1500) shows 1500..2500, while setMin(200) shows
        // 200..1000.
        setActMinMax(d, d < actMax ? actMax : d + (actMax - actMin));
    }

    public void setMax(double d) {
        // Example: with 0..1000 shown, setMax(-200) shows -1200..-200, while setMax(600) shows
        // 0..600.
        setActMinMax(d > actMin ? actMin : d - (actMax - actMin), d);
    }

    /**
     * Shows the range min..max as it is, held inside the limits. A range without width (or not a
     * number) is refused. A log axis shows whole decades (its ticks are decades) and moves a
     * non-positive minimum to three decades below the max.
     */
    public void setActMinMax(double min, double max) {
        // Written as a negation so that a NaN at either end is refused too, since every comparison
        // with NaN is false.
        if (!(max > min)) {
            return;
        }
        // Clamping to the limits can close the range, so the width is checked again below.
        min = Math.max(min, limitMin);
        max = Math.min(max, limitMax);
        if (isLog) {
            // A log axis cannot show zero or less: a non-positive max becomes 1, and a
            // non-positive min becomes three decades below the max.
            max = max > 0 ? max : 1.0;
            min = min > 0 ? min : max / 1000.0;
            // The 1e-9 keeps an exact decade whose log10 comes out a hair too high from being
            // pushed a decade up. Example: 3..250 gives lmax 3 and a min of 10^0, so the axis
            // shows 1..1000.
            double lmax = Math.ceil(Math.log10(max) - 1e-9);
            // The min is held at least one decade below the max, so a log axis always shows one
            // decade or more.
            min = Math.pow(10, Math.min(Math.floor(Math.log10(min) + 1e-9), lmax - 1));
            max = Math.pow(10, lmax);
        }
        if (!(max > min)) {
            return;
        }
        actMin = min;
        actMax = max;
        // Only a time axis takes its width as the plot's duration.
        if (isTimeAxis()) {
            duration = max - min;
        }
        calcTicks();
    }

    /**
     * Shows the range min..max widened to round tick values: decades on a log axis, steps of 1, 2
     * or 5 times a power of ten otherwise. Time axes take the range as it is.
     */
    public void roundUp(double min, double max) {
        if (isTimeAxis()) {
            setActMinMax(min, max);
            return;
        }
        if (max < min) {
            double d = min;
            min = max;
            max = d;
        }
        if (isLog) {
            // On a log axis, equal ends are widened to a decade above.
            setActMinMax(min, max == min ? max * 10 : max);
            return;
        }
        if (max == min) {
            // Equal ends are widened by 10 % of the value, or by 1 at zero. Example: 50..50
            // becomes 45..55.
            double w = min == 0 ? 1.0 : Math.abs(min) * 0.1;
            min -= w;
            max += w;
        }
        // Example: 3..97 on a 200 px Y axis gives maxTicks 5, a step of niceStep(18.8) = 20, and a
        // range of 0..100. The 1e-9 terms keep an end that already lies on a step from moving a
        // step outward.
        double step = niceStep((max - min) / maxTicks());
        double rmin = Math.floor(min / step + 1e-9) * step;
        double rmax = Math.ceil(max / step - 1e-9) * step;
        setActMinMax(rmin, rmax);
    }

    /** The smallest of 1, 2, 5 times a power of ten that is at least d. */
    static double niceStep(double d) {
        // d is positive at the callers shown, since their ranges have width and maxTicks is at
        // least 2. Example: niceStep(18.8) gives p = 10, rejects 10 and returns 20. The (1 - 1e-9)
        // lets a d just above 20 from rounding still give 20.
        double p = Math.pow(10, Math.floor(Math.log10(d)));
        for (double m : new double[] {1, 2, 5, 10}) {
            if (m * p >= d * (1 - 1e-9)) {
                return m * p;
            }
        }
        return 10 * p;
    }

    /** How many labelled intervals fit the axis: one per 80 pixels on X, 40 on Y. */
    private int maxTicks() {
        int px = getPixelLength();
        // Before the first layout the pixel length is 0, so 5 intervals are assumed.
        if (px <= 0) {
            return 5;
        }
        // Example: a 340 px X axis gets 4 intervals. The result always lies between 2 and 10.
        return Math.max(2, Math.min(10, px / (axisType == AxisType.XAxis ? 80 : 40)));
    }

    /**
     * Divides the range into major intervals: decades on a log axis, one a bit on the Y axis of a
     * logic plot, else round steps where the range starts and ends on one, else as many equal
     * intervals as fit.
     */
    void calcTicks() {
        if (isLog) {
            // A log axis has one interval per decade. delMajor 0 tells the painters to step by a
            // factor of 10 instead.
            nMajorTicks = Math.max(1, (int) Math.round(Math.log10(actMax / actMin)));
            delMajor = 0;
            return;
        }
        int n = maxTicks();
        // On a logic plot every bit row gets its own interval.
        double step = axisType == AxisType.YAxis && plot != null && plot.isLogicPlot ? 1 : niceStep((actMax - actMin) / n);
        double k = (actMax - actMin) / step;
        // Round steps are used only where the range is a whole number of steps and starts on one.
        // Otherwise the range is cut into n equal intervals whose labels need not be round. Time
        // axes always keep n.
        if (!isTimeAxis() && Math.abs(k - Math.round(k)) < 1e-6 && Math.abs(actMin / step - Math.round(actMin / step)) < 1e-6) {
            n = (int) Math.round(k);
        }
        // At most 32 intervals and at least 1.
        nMajorTicks = Math.max(1, Math.min(n, 32));
        delMajor = (actMax - actMin) / nMajorTicks;
        nMinorTicks = 5;
    }

    /** The width the Y labels need left of the axis line, in pixels: the widest tick label. */
    public int getLabelWidth(java.awt.FontMetrics fm) {
        int w = fm.charWidth('W') * tickStringLength;
        // d starts a decade below actMin, so the first d * 10 on a log axis is actMin itself.
        double d = actMin / 10.;
        for (int i = 0; i <= nMajorTicks; i++) {
            d = isLog ? d * 10. : actMin + delMajor * i;
            w = Math.max(w, fm.stringWidth(tickLabel(i, d)));
        }
        // Without text, only the tick and 2 px of space are left.
        return showText ? w + tickLength + 6 : tickLength + 2;
    }

    /** The label of major tick i, of value d. */
    String tickLabel(int i, double d) {
        return numberToString(d);
    }

    /**
     * Applies the range autoMin..autoMax the channels found (nothing when none was found).
     *
     * @return whether the range shown changed
     */
    public boolean autoscale() {
        // An autoMax below autoMin, or a NaN, means nothing was found. The range then stays as it
        // is.
        if (!(autoMax >= autoMin)) {
            return false;
        }
        double min = actMin;
        double max = actMax;
        roundUp(autoMin, autoMax);
        return min != actMin || max != actMax;
    }

    public int getPixelLength() {
        return axisType == AxisType.XAxis ? p1X - p0X : p1Y - p0Y;
    }

    //--- settings ---------------------------------------------------------------------------

    public boolean getAutoScale() {
        return autoScale;
    }

    public void setAutoScale(boolean flag) {
        autoScale = flag;
    }

    public boolean getAutoScaleXmax() {
        return autoScaleXmax;
    }

    public boolean getIsLog() {
        return isLog;
    }

    public void setIsLog(boolean flag) {
        isLog = flag;
        // The range is applied again so that log rounding takes effect. calcTicks runs as well,
        // because setActMinMax returns early when it refuses the range.
        setActMinMax(actMin, actMax);
        calcTicks();
    }

    public boolean getHasGrid() {
        return hasGrid;
    }

    public void setHasGrid(boolean flag) {
        hasGrid = flag;
    }

    /** The time range of the plot in seconds. */
    public double getDuration() {
        return duration;
    }

    public void setDurationInternal(double d) {
        duration = d;
    }

    public void setEguText(String text) {
        eguText = text;
    }

    public void setDefaultMin(double d) {
        defaultMin = d;
    }

    public void setDefaultMax(double d) {
        defaultMax = d;
    }

    public void setLimitMin(double d) {
        limitMin = d;
    }

    //--- texts -------------------------------------------------------------------------------

    /**
     * A tick value as text: a time on a time axis, the name of a location (index d) on the X axis
     * of a location plot, else the number with at most six digits ("1.5", "200", "1.00e+07").
     */
    public String numberToString(double d) {
        // On a location plot, the first channel with data names the locations. A non-integral
        // position gets no label.
        if (axisType == AxisType.XAxis && plot != null && plot.plotType == CyvoTec_2.PlotType.PLOTLOCATION) {
            for (DOOCSChannel ch : plot.doocsAdrList.channels()) {
                if (ch.dataContainer != null && ch.dataContainer.getDataLength() > 0) {
                    return d == Math.rint(d) ? ch.dataContainer.getXString((int) d) : "";
                }
            }
        }
        if (isTimeAxis()) {
            // A time range longer than a day (86400 s) shows the date as well.
            String format = duration > 86400 ? "dd.MM.yy HH:mm" : "HH:mm:ss";
            // The seconds become milliseconds, with the fraction cut. SimpleDateFormat uses the
            // default time zone and locale here.
            return new SimpleDateFormat(format).format(new Date((long) (d * 1000)));
        }
        // A tick that sits within a billionth of the tick distance of zero prints as "0". This
        // covers the residue that actMin + delMajor * i can leave at zero.
        if (d == 0 || (!isLog && Math.abs(d) < Math.abs(delMajor) * 1e-9)) {
            return "0";
        }
        double a = Math.abs(d);
        if (a >= 1e6 || a < 1e-4) {
            // Three significant digits: 12345678 prints as "1.23e+07".
            return String.format(Locale.ENGLISH, "%.3g", d);
        }
        // new BigDecimal(d) holds the exact binary value, and it is rounded here to 6 significant
        // digits.
        BigDecimal b = new BigDecimal(d).round(new MathContext(6));
        if (!isLog && delMajor > 0) {
            // as many decimals as the tick distance needs: 7.8 and 9.8 for ticks 2 apart
            b = b.setScale(Math.max(0, 1 - (int) Math.floor(Math.log10(delMajor))), java.math.RoundingMode.HALF_UP);
        }
        return b.stripTrailingZeros().toPlainString();
    }

    /**
     * Reads a number or, on a time axis, a date typed for this axis. The text that shows
     * oldValue gives oldValue itself; a text that is neither gives oldValue too (it is refused).
     */
    public double convertDateOrNumber(String text, double oldValue) {
        String t = text == null ? "" : text.trim();
        // A text that shows oldValue returns oldValue unrounded, so writing back a displayed label
        // does not move the value to its rounded form.
        if (t.equals(numberToString(oldValue))) {
            return oldValue;
        }
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException ex) {
            return isTimeAxis() ? convertDate(t, oldValue) : oldValue;
        }
    }

    /**
     * The first form that parses wins. DateFormat.parse does not need the whole text, so a form
     * must come before any form that reads a shorter start of the same text.
     */
    private static final String[] DATE_FORMATS = {"dd.MM.yyyy HH:mm:ss", "dd.MM.yy HH:mm:ss", "dd.MM.yy HH:mm",
        "dd-MMM-yyyy HH:mm:ss", "HH:mm:ss", "HH:mm"};

    /**
     * Reads a date "dd.MM.yyyy HH:mm:ss" (also "dd.MM.yy HH:mm[:ss]", "dd-MMM-yyyy HH:mm:ss";
     * "HH:mm[:ss]" is today) as seconds since 1970; a text that is no date gives oldValue.
     */
    public static double convertDate(String text, double oldValue) {
        String t = text == null ? "" : text.trim();
        for (String f : DATE_FORMATS) {
            // Locale.ENGLISH makes MMM read English month names.
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.ENGLISH);
            // With leniency off, a day 32 or a month 13 is refused instead of rolled over.
            sdf.setLenient(false);
            try {
                Date d = sdf.parse(t);
                // A time-only form parses as a time on 1 Jan 1970, so its hour, minute and second
                // are moved onto today instead.
                if (!f.startsWith("HH")) {
                    return d.getTime() / 1000.0;
                }
                Calendar day = Calendar.getInstance();
                Calendar time = Calendar.getInstance();
                time.setTime(d);
                for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND}) {
                    day.set(field, time.get(field));
                }
                day.set(Calendar.MILLISECOND, 0);
                return day.getTimeInMillis() / 1000.0;
            } catch (ParseException ex) {
                // try the next form
            }
        }
        return oldValue;
    }

    /** Seconds since 1970 as "dd.MM.yyyy HH:mm:ss". */
    public static String dateToString(double sec) {
        // The text is in the default time zone and locale.
        return new SimpleDateFormat(DATE_FORMATS[0]).format(new Date((long) (sec * 1000)));
    }

    /** The time now as "dd.MM.yyyy HH:mm:ss.SSS", for log lines. */
    public static String actualTimeAsString() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS").format(new Date());
    }

    //--- parameters ---------------------------------------------------------------------------

    public DOOCSParameter[] getDOOCSParameterList() {
        String p = prefix();
        jddd.ParameterTypes d = jddd.ParameterTypes.DOUBLE;
        jddd.ParameterTypes b = jddd.ParameterTypes.BOOLEAN;
        jddd.ParameterTypes i = jddd.ParameterTypes.INTEGER;
        String[] names = {"Min", "Max", "DefaultMin", "DefaultMax", "LimitMin", "LimitMax", "AutoScale", "IsLog",
            "HasGrid", "ScaleFromServer", "ShowText", "StrokeSize", "TickLength", "TextFont", "TextColor"};
        jddd.ParameterTypes[] types = {d, d, d, d, d, d, b, b, b, b, b, i, i, jddd.ParameterTypes.FONT,
            jddd.ParameterTypes.COLOR};
        // The X axis has three more parameters, which are placed at the end.
        int n = names.length + (axisType == AxisType.XAxis ? 3 : 0);
        DOOCSParameter[] parameters = new DOOCSParameter[n];
        for (int k = 0; k < names.length; k++) {
            parameters[k] = new DOOCSParameter(p + names[k], types[k],
                    k < 6 || k == 7 ? jddd.Levels.NORMAL : jddd.Levels.EXPERT);
        }
        if (axisType == AxisType.XAxis) {
            parameters[n - 3] = new DOOCSParameter("xAutoScaleXmax", b, jddd.Levels.EXPERT);
            parameters[n - 2] = new DOOCSParameter("xResolution", i, jddd.Levels.EXPERT);
            parameters[n - 1] = new DOOCSParameter("xSpaceLeft", i, jddd.Levels.EXPERT);
        }
        return parameters;
    }

    /**
     * Takes the parameters of this axis ("xMin" ... for X, "yMin" ... for Y); others are left to
     * the other parts of the plot. A number that can't be read leaves the value as it is.
     */
    public void setDOOCSParameter(String parameter, String value) {
        String p = prefix();
        if (!parameter.startsWith(p) || value == null) {
            return;
        }
        // Drops the "x" or "y": "xAutoScaleXmax" becomes "AutoScaleXmax".
        String name = parameter.substring(1);
        switch (name) {
            case "Min":
                setMin(convertDateOrNumber(value, actMin));
                break;
            case "Max":
                setMax(convertDateOrNumber(value, actMax));
                break;
            case "DefaultMin":
                defaultMin = convertDateOrNumber(value, defaultMin);
                break;
            case "DefaultMax":
                defaultMax = convertDateOrNumber(value, defaultMax);
                break;
            case "LimitMin":
                limitMin = convertDateOrNumber(value, limitMin);
                break;
            case "LimitMax":
                limitMax = convertDateOrNumber(value, limitMax);
                break;
            case "AutoScale":
                setAutoScale(Boolean.parseBoolean(value));
                break;
            case "AutoScaleXmax":
                autoScaleXmax = Boolean.parseBoolean(value);
                break;
            case "IsLog":
                setIsLog(Boolean.parseBoolean(value));
                break;
            case "HasGrid":
                setHasGrid(Boolean.parseBoolean(value));
                break;
            case "ScaleFromServer":
                isScaleFromServer = Boolean.parseBoolean(value);
                break;
            case "ShowText":
                showText = Boolean.parseBoolean(value);
                break;
            case "StrokeSize":
                // The number is cut to an int, so "3.7" gives 3.
                strokeSize = (int) convertDateOrNumber(value, strokeSize);
                break;
            case "TickLength":
                tickLength = (int) convertDateOrNumber(value, tickLength);
                break;
            case "Resolution":
                resolution = (int) convertDateOrNumber(value, resolution);
                break;
            case "SpaceLeft":
                spaceLeft = (int) convertDateOrNumber(value, spaceLeft);
                break;
            case "TextFont":
                setFont(DOOCSParameter.convertToFont(value));
                break;
            case "TextColor":
                setForeground(DOOCSParameter.convertToColor(value));
                break;
            default:
                break;
        }
        // Every name with this axis's prefix, known or not, reaches this point.
        if (plot != null) {
            plot.scheduleRescale();
        }
    }

    public Object getDOOCSParameter(String parameter) {
        String p = prefix();
        if (!parameter.startsWith(p)) {
            return null;
        }
        switch (parameter.substring(1)) {
            case "Min":
                return actMin;
            case "Max":
                return actMax;
            case "DefaultMin":
                return defaultMin;
            case "DefaultMax":
                return defaultMax;
            case "LimitMin":
                return limitMin;
            case "LimitMax":
                return limitMax;
            case "AutoScale":
                return autoScale;
            case "AutoScaleXmax":
                // Only the X axis reports these. The Y axis gives null, so they do not appear in
                // the panel XML.
                return p.equals("x") ? autoScaleXmax : null;
            case "IsLog":
                return isLog;
            case "HasGrid":
                return hasGrid;
            case "ScaleFromServer":
                return isScaleFromServer;
            case "ShowText":
                return showText;
            case "StrokeSize":
                return strokeSize;
            case "TickLength":
                return tickLength;
            case "Resolution":
                return p.equals("x") ? resolution : null;
            case "SpaceLeft":
                return p.equals("x") ? spaceLeft : null;
            case "TextFont":
                return DOOCSParameter.getDoocsFont(getFont());
            case "TextColor":
                return DOOCSParameter.getDoocsColor(getForeground());
            default:
                return null;
        }
    }
}
