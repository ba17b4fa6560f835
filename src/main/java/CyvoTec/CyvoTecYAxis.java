package CyvoTec;

import CyvoTec.utils.ReadBitNames;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * The Y scale of a plot: ticks and labels left of the data area (p0X), from p1Y (actMin) up to
 * p0Y (actMax), grid lines across to p2XY. A logic plot labels each bit row with its name.
 */
public class CyvoTecYAxis extends CyvoTecAxis {

    public CyvoTecYAxis(CyvoTec_2 parentPlot) {
        super(AxisType.YAxis);
        this.plot = parentPlot;
    }

    private String[] bitNames() {
        if (plot != null && plot.isLogicPlot && plot instanceof CyvoTecHist) {
            return ((CyvoTecHist) plot).bitNames;
        }
        return null;
    }

    /** The number, or on a logic plot the name of the bit in the row above the tick ("# b" without a name). */
    @Override
    String tickLabel(int i, double d) {
        String[] bits = bitNames();
        if (bits == null) {
            return numberToString(d);
        }
        int b = (int) Math.round(d);
        // The top tick has no row above it, so it has no label. Bits beyond bitNames take the
        // predefined names.
        return i == nMajorTicks || b < 0 || b > 31 ? "" : b < bits.length ? bits[b] : ReadBitNames.preDefBits[b];
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setFont(getFont());
        g2d.setColor(scaleColor);
        Stroke saveStroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke(strokeSize));
        FontMetrics fm = g2d.getFontMetrics();
        int asc = fm.getAscent() / 2;
        // The spacing is kept as a float and each tick is rounded on its own, so rounding does not
        // build up along the axis.
        float dely = (float) (p1Y - p0Y) / nMajorTicks;
        String[] bits = bitNames();
        double d = actMin / 10.;
        int lastLabel = Integer.MAX_VALUE;
        for (int i = 0; i <= nMajorTicks; i++) {
            int iy = (int) (p1Y - dely * i + 0.5f);
            d = isLog ? d * 10. : actMin + delMajor * i;
            if (hasGrid) {
                g2d.drawLine(p0X - tickLength, iy, p2XY, iy);
            } else {
                g2d.drawLine(p0X - tickLength, iy, p0X, iy);
            }
            String tmp = tickLabel(i, d);
            if (bits != null) {
                // A bit name is placed half a row higher, in the middle of its row.
                iy -= (int) (dely / 2);
            }
            // Labels are drawn from the bottom up. A label that would come within 2 px of the
            // previous one is skipped.
            if (showText && iy + asc < lastLabel - 2) {
                g2d.drawString(tmp, p0X - tickLength - 3 - fm.stringWidth(tmp), iy + asc);
                lastLabel = iy - asc;
            }
            if (i == nMajorTicks) {
                break;
            }
            // minor ticks: log10(j) of a decade, or equal steps
            for (int j = isLog ? 2 : 1; j < (isLog ? 10 : nMinorTicks); j++) {
                double f = isLog ? Math.log10(j) : (double) j / nMinorTicks;
                int iy2 = (int) (p1Y - dely * (i + f) + 0.5f);
                g2d.drawLine(p0X - tickLength / 2, iy2, p0X, iy2);
            }
        }
        g2d.drawLine(p0X, p0Y, p0X, p1Y);
        g2d.drawLine(p2XY, p0Y, p2XY, p1Y);
        g2d.setStroke(saveStroke);
    }
}
