/*
 * Draws a horizontal plot axis with major ticks, minor ticks, optional grid lines and number
 * labels, on a linear or log scale, using the pixel bounds and range fields inherited from
 * CyvoTecAxis. Labels are placed left to right and skipped where they would overlap the previous
 * label or the label of the last tick.
 */
package CyvoTec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class CyvoTecXAxis extends CyvoTecAxis {
    
    public CyvoTecXAxis() {
        super(AxisType.XAxis);
    }
    
    /**
     * Binds the axis to its plot, which paintComponent reads for width and plot type.
     */
    public CyvoTecXAxis(CyvoTec_2 parentPlot) {
        super(AxisType.XAxis);
        this.plot = parentPlot;
    }
    
    @Override
    public void paintComponent(Graphics g){ 
        float delx2;
        float x, x2,delx;
        double d;
        
        Graphics2D g2d = (Graphics2D)g;
        int markTick=0;
        
        // Starts one decade below actMin so the first log step multiplies it back; with actMin
        // 0.01 the labels read 0.01, 0.1, 1.
        d = actMin/10.;
        x = 0.0f;
               
        Color saveColor = g2d.getColor();    
        g2d.setFont(getFont());
        
        Stroke myStroke = new BasicStroke(strokeSize);
        float[] dash = {1.0f,3.0f};
        Stroke myStrokeDash = new BasicStroke(strokeSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,1.0f, dash, 0.0f);
        g2d.setStroke(myStroke);
        
        float space = (p1X-p0X);
        
        // Example: p0X 50, p1X 450, 4 major and 5 minor ticks give 100 pixels per major and 20 per
        // minor tick.
        delx=space/nMajorTicks;
        delx2 = delx/nMinorTicks;
        
        g2d.setColor(scaleColor);
                     
        // From here space holds the right edge of the last label drawn plus a 10 pixel gap.
        space = 0;
        
        int ch = g2d.getFontMetrics().getHeight();
        int chAscent = g2d.getFontMetrics().getAscent();
        
        String tmp2;
        
        
        tmp2 = numberToString(actMax);
        int cw2=g2d.getFontMetrics().stringWidth(tmp2);
        
        // Right limit for ordinary labels, keeping room for the maximum label centred on the last
        // tick.
        int spaceR = p1X-cw2/2+10;
        
        for (int i = 0; i < nMajorTicks; i++) {
            x=p0X+delx*i;
            int ix=(int)(x+0.5);
            if (isLog) {
                d *= 10.;
            } else {
                d = actMin+delMajor*i;
            }
            
            if (d==0.0) {
              g2d.setStroke(myStrokeDash);
              g2d.drawLine(ix, p1Y, ix, p2XY);
              g2d.setStroke(myStroke);
            }
            String tmp = numberToString(d);
            int cw=g2d.getFontMetrics().stringWidth(tmp);
            int pos = ix-cw/2; 
            if (pos < 2) {
                pos = 2;
            }
            // A label is drawn only if it starts past the previous one and ends before spaceR;
            // labelled ticks are drawn 4 pixels longer.
            if (showText && spaceForText && pos > space && ix+cw < spaceR) {
                space = pos+cw+10;
                g2d.drawString(tmp, pos, p1Y+ch+tickLength);
                markTick = 4;
            }
            else {
                markTick = 0;
            }
            
            if (hasGrid) {
               g2d.drawLine(ix, p1Y+tickLength+markTick, ix, p2XY);
            }
            else {
                g2d.drawLine(ix, p1Y, ix, p1Y+tickLength+markTick);
            }

            // Drawn again after the tick or grid line so the dashed zero line stays on top.
            if (d==0.0) {
              g2d.setStroke(myStrokeDash);
              g2d.drawLine(ix, p1Y, ix, p2XY);
              g2d.setStroke(myStroke);
            }
            
            // Before the last label, the left limit is lowered by half a major step.
            if (i+1==nMajorTicks) {
                space-=delx/2.0f;
            }
          
            int j;
            if (isLog) {
               int istep = 1;    
               // With positive spacing this condition holds, so j steps by 2, giving minor ticks
               // at 1, 3, 5, 7 and 9 within each decade; with delx 100, j 3 lands about 48 pixels
               // right of the major tick.
               if (delx2 > -15) {
                 istep = 2;
               }
               for (j=1;j<10; j=j+istep) {
                 int ix2;
                 ix2=(int)(Math.log10((double)j)*delx+x+0.5);
                 g2d.drawLine(ix2, p1Y, ix2, p1Y+tickLength/2);
               }
            }
            else {
               for (j=1;j<nMinorTicks; j++) {
                  x2=x+delx2*j;
                  int ix2 = (int)(x2+0.5);
                  g2d.drawLine(ix2, p1Y, ix2, p1Y+tickLength/2);
               }
            }
        }

      // last tick
        x=p0X+delx*nMajorTicks;
        // The last tick sits at p0X plus all major steps, which is p1X apart from rounding.
        int ix=(int)(x+0.5);
        g2d.drawLine(ix, p1Y, ix, p1Y+tickLength);
        
        if (showText && spaceForText) {
            int pos = ix-cw2/2;
            if (pos > space && pos+cw2 <= plot.getWidth()) {
               g2d.drawString(tmp2, pos, p1Y+ch+tickLength);
               }

            // The unit text is right-aligned 10 pixels from the plot's right edge, one line below
            // the labels, and is skipped for both XY plot types.
            if ((plot.plotType != CyvoTec_2.PlotType.PLOTXY) && (plot.plotType != CyvoTec_2.PlotType.PLOTXY2)) {
                if (eguText != null && eguText.length() > 0) {
                    int l = g2d.getFontMetrics().stringWidth(eguText);
                    pos = plot.getWidth()-10-l;
                    g2d.drawString(eguText, pos, p1Y+ch+chAscent+tickLength);
                }
            }
        }
        // Baseline and far-edge lines are drawn in the color in effect before scaleColor.
        g2d.setColor(saveColor);
        g2d.drawLine(p0X, p1Y, ix, p1Y);
        g2d.drawLine(p0X, p2XY, ix, p2XY);
    }
}
