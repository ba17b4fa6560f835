/*
 * Paints a rectangle, or whatever outline shape returns, inside the component's bounds, styled by
 * five parameters that setOwnParameter sets by case-insensitive name and getOwnParameter reads
 * back. The control has no address: getFullDoocsAddress returns null, connect does nothing, and
 * the parameter list drops adr, so it never reads or writes data. Paint order is fixed: the fill
 * comes first and the outline second, so the line covers the fill's edge.
 */
package JalveZo;

import editor.jddd;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * A rectangle filling the component's bounds: filled in fillColor, outlined in lineColor with a
 * line strokeSize wide; either can be transparent. It has no address.
 */
public class DOOCSRect extends JComponent implements DOOCSControl
{
    private final Values values = new Values();
    private Color doocsLineColor = Color.BLACK;
    private boolean doocsLineTransparent = false;
    private int doocsStrokeSize = 1;
    private Color doocsFillColor = Color.WHITE;
    private boolean doocsFillTransparent = false;

    public DOOCSRect()
    {
        setPreferredSize(new java.awt.Dimension(50, 50));
        setSize(new java.awt.Dimension(50, 50));
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public Values values()
    {
        return values;
    }

    /**
     * @return the outline within the given box
     */
    protected Shape shape(double x, double y, double w, double h)
    {
        // Subclasses can return another outline for the same box; paintComponent fills and strokes
        // whatever comes back.
        return new Rectangle2D.Double(x, y, w, h);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        // the line is drawn inside the bounds
        double o = doocsStrokeSize / 2.0;
        // Inset by half the stroke so the line stays inside the component. For example, a stroke
        // of 4 and a width of 50 give o = 2 and w = 50 - 1 - 4 = 45. The line then covers x from 0
        // to 49, the last pixel column.
        Shape s = shape(o, o, getWidth() - 1 - 2 * o, getHeight() - 1 - 2 * o);
        if (!doocsFillTransparent)
        {
            g2d.setColor(doocsFillColor);
            g2d.fill(s);
        }
        if (!doocsLineTransparent)
        {
            g2d.setStroke(new BasicStroke(doocsStrokeSize));
            g2d.setColor(doocsLineColor);
            g2d.draw(s);
        }
    }

    @Override
    public void connect()
    {
    }

    @Override
    public String getFullDoocsAddress()
    {
        return null;
    }

    /**
     * The shared parameters without adr.
     */
    @Override
    public DOOCSParameter[] getDOOCSParameterList()
    {
        List<DOOCSParameter> list = new ArrayList<DOOCSParameter>(Arrays.asList(DOOCSControl.super.getDOOCSParameterList()));
        // The list is copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw on removeIf.
        list.removeIf(p -> p.parameter.equals("adr"));
        return list.toArray(new DOOCSParameter[0]);
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("lineColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("lineTransparent", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("strokeSize", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("fillColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("fillTransparent", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL)
        };
        return parameters;
    }

    @Override
    public boolean setOwnParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("lineColor"))
        {
            doocsLineColor = DOOCSParameter.convertToColor(value);
        } else if (parameter.equalsIgnoreCase("lineTransparent"))
        {
            doocsLineTransparent = Boolean.parseBoolean(value);
        } else if (parameter.equalsIgnoreCase("strokeSize"))
        {
            // An empty or null value falls back to 1. A fractional value is rounded, so "2.6"
            // gives 3.
            doocsStrokeSize = value != null && value.length() > 0 ? Math.round(Float.parseFloat(value)) : 1;
        } else if (parameter.equalsIgnoreCase("fillColor"))
        {
            doocsFillColor = DOOCSParameter.convertToColor(value);
        } else if (parameter.equalsIgnoreCase("fillTransparent"))
        {
            doocsFillTransparent = Boolean.parseBoolean(value);
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("lineColor")) return DOOCSParameter.getDoocsColor(doocsLineColor);
        if (parameter.equalsIgnoreCase("lineTransparent")) return doocsLineTransparent;
        if (parameter.equalsIgnoreCase("strokeSize")) return doocsStrokeSize;
        if (parameter.equalsIgnoreCase("fillColor")) return DOOCSParameter.getDoocsColor(doocsFillColor);
        if (parameter.equalsIgnoreCase("fillTransparent")) return doocsFillTransparent;
        // Unknown names return null, just as setOwnParameter answers false for them.
        return null;
    }
}
