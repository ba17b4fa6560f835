/*
 * Draws a straight line, optionally dashed, round-capped and tipped with arrowheads, inside a
 * Swing component whose bounds are kept just large enough to hold it, and exposes its settings to
 * an editor through string parameter names and as an XML element. The two endpoints live in one
 * DOOCSLinePoints object in component-local coordinates. adjustBounds turns requested endpoints
 * into a padded bounding box and re-expresses them relative to that box. A resize from outside
 * goes through the setBounds override into recalcPoints, which refits the endpoints into the new
 * box. The public adjust and recalc flags pass state between these methods so neither path calls
 * back into the other, and the flip and rotate methods rewrite the points directly and record the
 * change as SetProperty undo entries.
 */
package JalveZo;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

public class DOOCSLine extends JComponent implements DOOCSComponent
{
    /**
     * Black by default; the XML writer leaves lineColor out when its string form is 0,0,0.
     */
    private Color doocsLineColor = Color.BLACK;
    /**
     * Stroke width handed to BasicStroke; half of it is also the perpendicular padding
     * adjustBounds adds around the line while no arrow is shown.
     */
    private int doocsStrokeSize = 1;
    /**
     * Length of the arrowhead sides in paintComponent; once either arrow is shown, half of it
     * replaces half the stroke width as the bounds padding.
     */
    private int doocsArrowSize = 15;
    private boolean doocsCapRound = false;
    /**
     * Arrow 1 sits on the first endpoint (x1, y1), arrow 2 on the second (x2, y2).
     */
    private boolean doocsShowArrow1 = false;
    private boolean doocsShowArrow2 = false;
    private boolean doocsDashedLine = false;
    /**
     * Dash pattern of 8 units drawn and 4 skipped, used only while doocsDashedLine is set.
     */
    private final float dashArray[] =
    {
        8.0f, 4.0f
    };
    /**
     * Final and shared: getDoocsPoints returns this same object, and the flip and rotate methods
     * write its fields in place.
     */
    private final DOOCSLinePoints doocsPoints = new DOOCSLinePoints();
    private String doocsToolTipText = null;
    /**
     * The XML writer omits scale while it is true and layer while it is NONE, so these initial
     * values are what a reader gets when the elements are missing.
     */
    private boolean doocsScale = true;
    private String doocsLayer = "NONE";
    /**
     * Only stored and reported; neither the geometry nor the painting here reads it.
     */
    private boolean doocsRunMode = false;

    /**
     * Set by adjustBounds just before it calls setBounds, so the override knows the new size came
     * from the line itself and must not refit the points; setBounds clears it again.
     */
    public boolean adjust = false;
    /**
     * Set by setBounds before it calls recalcPoints, so the setDoocsPoints call at the end of
     * recalcPoints stores the points as given instead of recomputing the bounds; setDoocsPoints
     * clears it.
     */
    public boolean recalc = false;
    /**
     * Only stored and returned by the accessors below.
     */
    private Rectangle m_initialBounds;
    private int m_initialStrokeSize = 1;

    /**
     * The first sizing starts from width and height 0, so the setBounds override never refits
     * points on it.
     */
    public DOOCSLine()
    {
        // component properties;
        setPreferredSize(new Dimension(50, 50));
        setSize(new Dimension(50, 50));
    }

    /**
     * No drag-and-drop text is kept; the getter below always returns null.
     */
    public void setDnDText(String text)
    {
    }

    public String getDnDText()
    {
        return null;
    }

    /**
     * Returns the component name, which is null until setName has been called.
     */
    @Override
    public String toString()
    {
        return this.getName();
    }

    /**
     * The Rectangle only carries the two endpoints: x and y are the first point, width and height
     * the second point, not a size.
     */
    public void setDoocsPoints(Rectangle points)
    {
        if (recalc)
        {
            recalc = false;
            doocsPoints.setNewPoints(points);
        } else
        {
            adjustBounds(points.x, points.y, points.width, points.height);
        }
    }

    /**
     * With recalc clear the points are relative to the current bounds origin and go through
     * adjustBounds; with recalc set they are stored unchanged.
     */
    public void setDoocsPoints(int x1, int y1, int x2, int y2)
    {
        if (recalc)
        {
            recalc = false;
            doocsPoints.setNewPoints(x1, y1, x2, y2);
        } else
        {
            adjustBounds(x1, y1, x2, y2);
        }
    }

    /**
     * Converts the endpoints to parent coordinates, builds a box that covers the line plus padding
     * s on each side, moves the component there, and stores the endpoints relative to the new
     * origin. Exactly one branch below matches unless both points coincide; then the current
     * bounds are reapplied and the points keep their values.
     */
    public void adjustBounds(final int x1, final int y1, final int x2, final int y2)
    {
        adjust = true;
        int x = getBounds().x;     // left upper corner
        int y = getBounds().y;
        int width = getBounds().width;
        int height = getBounds().height;
        int x1abs = x + x1;        // absolute position
        int y1abs = y + y1;
        int x2abs = x + x2;
        int y2abs = y + y2;

        // Padding is half the stroke, or half the arrow size when any arrow is shown; for example
        // stroke 2 gives s = 1.
        float s = (float) doocsStrokeSize / 2;
        if (doocsShowArrow1 || doocsShowArrow2)
        {
            s = (float) doocsArrowSize / 2;
        }

        // Diagonal case: the padding is projected onto the axes, x by b*s/len and y by a*s/len, so
        // a band of width 2s around the line fits. Example: (0,0)-(30,40), s = 1, len = 50: x
        // shifts by round(0.8) = 1, y by round(0.6) = 1, width = 30 + round(1.6) = 32, height = 40
        // + round(1.2) = 41.
        if (x1 < x2 && y1 < y2)
        {  // move points to have all coordinates >= 0 !
            int a = x2 - x1;
            int b = y2 - y1;
            x = x1abs - round(b * s / (float) Math.sqrt(a * a + b * b));
            y = y1abs - round(a * s / (float) Math.sqrt(a * a + b * b));
            width = x2 - x1 + round(2 * b * s / (float) Math.sqrt(a * a + b * b));
            height = y2 - y1 + round(2 * a * s / (float) Math.sqrt(a * a + b * b));
        }
        // Same projection for the other diagonal directions; the box is always anchored at the
        // smaller x and the smaller y of the two points.
        if (x1 < x2 && y1 > y2)
        {
            int a = x2 - x1;
            int b = y1 - y2;
            x = x1abs - round(b * s / (float) Math.sqrt(a * a + b * b));
            y = y2abs - round(a * s / (float) Math.sqrt(a * a + b * b));
            width = x2 - x1 + round(2 * b * s / (float) Math.sqrt(a * a + b * b));
            height = y1 - y2 + round(2 * a * s / (float) Math.sqrt(a * a + b * b));
        }
        if (x1 > x2 && y1 < y2)
        {
            int a = x1 - x2;
            int b = y2 - y1;
            x = x2abs - round(b * s / (float) Math.sqrt(a * a + b * b));
            y = y1abs - round(a * s / (float) Math.sqrt(a * a + b * b));
            width = x1 - x2 + round(2 * b * s / (float) Math.sqrt(a * a + b * b));
            height = y2 - y1 + round(2 * a * s / (float) Math.sqrt(a * a + b * b));
        }
        if (x1 > x2 && y1 > y2)
        {
            int a = x1 - x2;
            int b = y1 - y2;
            x = x2abs - round(b * s / (float) Math.sqrt(a * a + b * b));
            y = y2abs - round(a * s / (float) Math.sqrt(a * a + b * b));
            width = x1 - x2 + round(2 * b * s / (float) Math.sqrt(a * a + b * b));
            height = y1 - y2 + round(2 * a * s / (float) Math.sqrt(a * a + b * b));
        }
        // Vertical line: the box is exactly the stroke or arrow size wide, starting floor(s) left
        // of the line, and its height is the bare span with no padding at the ends.
        if (x1 == x2 && y1 < y2)
        {
            x = x1abs - (int) Math.floor(s);
            y = y1abs;
            width = doocsStrokeSize;
            if (doocsShowArrow1 || doocsShowArrow2)
            {
                width = doocsArrowSize;
            }
            height = y2 - y1;
        }
        if (x1 == x2 && y1 > y2)
        {
            x = x1abs - (int) Math.floor(s);
            y = y2abs;
            width = doocsStrokeSize;
            if (doocsShowArrow1 || doocsShowArrow2)
            {
                width = doocsArrowSize;
            }
            height = y1 - y2;
        }
        // Horizontal line: the mirror of the vertical case, with the padding only above and below.
        if (x1 < x2 && y1 == y2)
        {
            x = x1abs;
            y = y1abs - (int) Math.floor(s);
            width = x2 - x1;
            height = doocsStrokeSize;
            if (doocsShowArrow1 || doocsShowArrow2)
            {
                height = doocsArrowSize;
            }
        }
        if (x1 > x2 && y1 == y2)
        {
            x = x2abs;
            y = y1abs - (int) Math.floor(s);
            width = x1 - x2;
            height = doocsStrokeSize;
            if (doocsShowArrow1 || doocsShowArrow2)
            {
                height = doocsArrowSize;
            }
        }
        // Goes through the override with adjust set, so the points are not refitted; zero width or
        // height becomes 1 there.
        this.setBounds(x, y, width, height);
        // Continuing the example with origin (0,0): the new origin is (-1,-1), so the stored
        // points become (1,1)-(31,41).
        doocsPoints.setNewPoints(x1abs - x, y1abs - y, x2abs - x, y2abs - y);
    }

    /**
     * Keeps width and height at least 1, and refits the endpoints to the new box when the size is
     * changed by anything other than adjustBounds.
     */
    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        // A zero size would also disable later refits, since the check below skips any resize
        // whose previous width or height is 0.
        if (width == 0)
        {
            width = 1;
        }
        if (height == 0)
        {
            height = 1;
        }
        // Read before super.setBounds replaces them, to tell a resize from a plain move.
        int oldWidth = getWidth();
        int oldHeight = getHeight();
        super.setBounds(x, y, width, height);

        if (adjust)
        {
            adjust = false;
        } else if (oldWidth != 0 && oldHeight != 0)
        {
            // A move without a size change leaves the points alone, because they are relative to
            // the component.
            if (oldWidth != width || oldHeight != height)
            {
                // recalc must be set before the call, or the setDoocsPoints at the end of
                // recalcPoints would run adjustBounds and call setBounds again.
                recalc = true;
                recalcPoints();
            }
        }
    }

    /**
     * Keeps the line's direction from the current points (which end is left and which is top) and
     * places the ends at opposite corners of the current bounds, inset by s*h/(2*len) horizontally
     * and s*w/(2*len) vertically. s is the full stroke, or half the arrow size rounded. Example:
     * stroke 2, points (1,1)-(31,41), resized to 62x81, len about 102: insets round(0.79) = 1 and
     * round(0.61) = 1, giving (1,1)-(61,80).
     */
    public void recalcPoints()
    {
        int x1 = doocsPoints.x1;
        int y1 = doocsPoints.y1;
        int x2 = doocsPoints.x2;
        int y2 = doocsPoints.y2;

        int width = getBounds().width;
        int height = getBounds().height;
        int s = doocsStrokeSize;
        if (doocsShowArrow1 || doocsShowArrow2)
        {
            s = Math.round(doocsArrowSize / (float) 2);
        }

        // The tests run in sequence on the same locals, so a later test sees endpoints already
        // rewritten by an earlier branch.
        if (x1 < x2 && y1 < y2)
        {
            x1 = round(s * height / ((float) Math.sqrt(height * height + width * width) * 2));
            y1 = round(s * width / ((float) Math.sqrt(height * height + width * width) * 2));
            x2 = (width - (round(s * height / ((float) Math.sqrt(height * height + width * width) * 2))));
            y2 = (height - (round(s * width / ((float) Math.sqrt(height * height + width * width) * 2))));
        }
        if (x1 < x2 && y1 > y2)
        {
            x1 = round(s * height / ((float) Math.sqrt(height * height + width * width) * 2));
            y1 = (height - (round(s * width / ((float) Math.sqrt(height * height + width * width) * 2))));
            x2 = (width - (round(s * height / ((float) Math.sqrt(height * height + width * width) * 2))));
            y2 = round(s * width / ((float) Math.sqrt(height * height + width * width) * 2));
        }
        if (x1 > x2 && y1 < y2)
        {
            x1 = (width - (round(s * height / ((float) Math.sqrt(height * height + width * width) * 2))));
            y1 = round(s * width / ((float) Math.sqrt(height * height + width * width) * 2));
            x2 = round(s * height / ((float) Math.sqrt(height * height + width * width) * 2));
            y2 = (height - (round(s * width / ((float) Math.sqrt(height * height + width * width) * 2))));
        }
        if (x1 > x2 && y1 > y2)
        {
            x1 = (width - (round(s * height / ((float) Math.sqrt(height * height + width * width) * 2))));
            y1 = (height - (round(s * width / ((float) Math.sqrt(height * height + width * width) * 2))));
            x2 = round(s * height / ((float) Math.sqrt(height * height + width * width) * 2));
            y2 = round(s * width / ((float) Math.sqrt(height * height + width * width) * 2));
        }
        // Vertical line: both ends sit on the horizontal centre, round(width/2), and only the y
        // values are inset.
        if (x1 == x2 && y1 < y2)
        {
            x1 = round(width / (float) 2);
            y1 = round(s * width / ((float) Math.sqrt(height * height + width * width) * 2));
            x2 = round(width / (float) 2);
            y2 = (height - (round(s * width / ((float) Math.sqrt(height * height + width * width) * 2))));
        }
        if (x1 == x2 && y1 > y2)
        {
            x1 = round(width / (float) 2);
            y1 = (height - (round(s * width / ((float) Math.sqrt(height * height + width * width) * 2))));
            x2 = round(width / (float) 2);
            y2 = round(s * width / ((float) Math.sqrt(height * height + width * width) * 2));
        }
        // Horizontal line: both ends sit on the vertical centre, round(height/2), and only the x
        // values are inset.
        if (x1 < x2 && y1 == y2)
        {
            x1 = round(s * height / ((float) Math.sqrt(height * height + width * width) * 2));
            y1 = round(height / (float) 2);
            x2 = (width - (round(s * height / ((float) Math.sqrt(height * height + width * width) * 2))));
            y2 = round(height / (float) 2);
        }
        if (x1 > x2 && y1 == y2)
        {
            x1 = (width - (round(s * height / ((float) Math.sqrt(height * height + width * width) * 2))));
            y1 = round(height / (float) 2);
            x2 = round(s * height / ((float) Math.sqrt(height * height + width * width) * 2));
            y2 = round(height / (float) 2);
        }
        // Reached from setBounds, recalc is set, so the points are stored as they are; if called
        // while recalc is clear, they go through adjustBounds and the bounds are recomputed as
        // well.
        setDoocsPoints(x1, y1, x2, y2);
    }

    /**
     * Rounds up only from a fraction of 0.5551, because 0.4449 is added before flooring: 0.55
     * gives 0, 0.56 gives 1, and 2.5 gives 2.
     */
    private static int round(float f)
    {
        return (int) Math.floor(f + 0.4449f);
    }

    /**
     * Returns the live object, not a copy; changing its fields bypasses the bounds logic.
     */
    public DOOCSLinePoints getDoocsPoints()
    {
        return doocsPoints;
    }

    public void setDoocsLineColor(final Color lineColor)
    {
        doocsLineColor = lineColor;
    }

    public Color getDoocsLineColor()
    {
        return doocsLineColor;
    }

    /**
     * Re-runs adjustBounds on the current points so the padding follows the new width; the line
     * stays put while the box grows or shrinks around it.
     */
    public void setDoocsStrokeSize(final int strokeSize)
    {
        doocsStrokeSize = strokeSize;
        adjustBounds(doocsPoints.x1, doocsPoints.y1, doocsPoints.x2, doocsPoints.y2);
    }

    public int getDoocsStrokeSize()
    {
        return doocsStrokeSize;
    }

    /**
     * Same re-fit as for the stroke size; the padding only depends on the arrow size while an
     * arrow is shown.
     */
    public void setDoocsArrowSize(final int arrowSize)
    {
        doocsArrowSize = arrowSize;
        adjustBounds(doocsPoints.x1, doocsPoints.y1, doocsPoints.x2, doocsPoints.y2);
    }

    public int getDoocsArrowSize()
    {
        return doocsArrowSize;
    }

    /**
     * Affects only painting, so the bounds are not touched; setDOOCSParameter repaints afterwards.
     */
    public void setDoocsCapRound(final boolean cap)
    {
        doocsCapRound = cap;
    }

    public boolean getDoocsCapRound()
    {
        return doocsCapRound;
    }

    /**
     * Showing or hiding an arrow switches the padding between the stroke and arrow sizes, hence
     * the re-fit.
     */
    public void setDoocsShowArrow1(final boolean ar)
    {
        doocsShowArrow1 = ar;
        adjustBounds(doocsPoints.x1, doocsPoints.y1, doocsPoints.x2, doocsPoints.y2);
    }

    public boolean getDoocsShowArrow1()
    {
        return doocsShowArrow1;
    }

    /**
     * Same re-fit as for arrow 1.
     */
    public void setDoocsShowArrow2(final boolean ar)
    {
        doocsShowArrow2 = ar;
        adjustBounds(doocsPoints.x1, doocsPoints.y1, doocsPoints.x2, doocsPoints.y2);
    }

    public boolean getDoocsShowArrow2()
    {
        return doocsShowArrow2;
    }

    /**
     * Affects only painting; the bounds are not touched.
     */
    public void setDoocsDashedLine(final boolean dl)
    {
        doocsDashedLine = dl;
    }

    public boolean getDoocsDashedLine()
    {
        return doocsDashedLine;
    }

    public void setDoocsScale(final boolean scale)
    {
        doocsScale = scale;
    }

    public boolean getDoocsScale()
    {
        return doocsScale;
    }

    public void setDoocsLayer(final String layer)
    {
        doocsLayer = layer;
    }

    public String getDoocsLayer()
    {
        return doocsLayer;
    }

    public void setRunMode(final boolean bRun)
    {
        doocsRunMode = bRun;
    }

    public boolean isRunMode()
    {
        return (doocsRunMode);
    }

    public void setInitialBounds(final Rectangle bounds)
    {
        m_initialBounds = bounds;
    }

    public Rectangle getInitialBounds()
    {
        return (m_initialBounds);
    }

    public void setInitialStrokeSize(int iss)
    {
        m_initialStrokeSize = iss; // initial size from the DDD
    }

    public int getInitialStrokeSize()
    {
        return m_initialStrokeSize;
    }

    /**
     * No address is kept; the getter below always returns null.
     */
    public void setFullDoocsAddress(String address)
    {
    }

    public String getFullDoocsAddress()
    {
        return null;
    }

    public void setDoocsToolTipText(String ttt)
    {
        doocsToolTipText = ttt;
    }

    public String getDoocsToolTipText()
    {
        return (doocsToolTipText);
    }

    /**
     * The array order is the order of the XML child elements. size and runMode are accepted by
     * setDOOCSParameter and getDOOCSParameter but are not listed here, so they are never written
     * to XML.
     */
    public DOOCSParameter[] getDOOCSParameterList()
    {
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("points", jddd.ParameterTypes.POINTS, jddd.Levels.NORMAL),
            new DOOCSParameter("lineColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("strokeSize", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("arrowSize", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
            new DOOCSParameter("capRound", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("showArrow1", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("showArrow2", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("dashedLine", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            // jddd properties
            new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
            new DOOCSParameter("scale", jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
            new DOOCSParameter("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE)
        };

        return (parameters);
    }

    /**
     * No parameter has a fixed list of allowed values.
     */
    @Override
    public String[] getDOOCSPropertyAllowedValues(final String parameter)
    {
        return (null);
    }

    /**
     * Writes name and bounds as attributes and every other listed parameter as a child element,
     * leaving out null values and values equal to their initial setting.
     */
    public StringBuffer getDOOCSXmlStructure()
    {
        StringBuffer xmlStructure = new StringBuffer("<DOOCSLine ");
        xmlStructure.append("name=\"").append(DOOCSParameter.correct(getName())).append("\" ");
        xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(this.getBounds())).append("\">");

        DOOCSParameter[] param = getDOOCSParameterList();
        for (int i = 0; i < param.length; ++i)
        {
            // Already written as attributes of the opening tag.
            if (param[i].parameter.equalsIgnoreCase("name") ||
                param[i].parameter.equalsIgnoreCase("bounds"))
            {
                continue;
            }

            Object paramValue = getDOOCSParameter(param[i].parameter);
            // A null value, such as a tool tip that was never set, produces no element.
            if (paramValue != null)
            {
                // default values are not written
                if (param[i].parameter.equalsIgnoreCase("lineColor") && paramValue.toString().equalsIgnoreCase("0,0,0"))
                {
                    continue;
                }
                // The checks compare string forms, so the boxed values from getDOOCSParameter must
                // print as 1, 15, true or false; points has no check and is always written.
                if (param[i].parameter.equalsIgnoreCase("strokeSize") && paramValue.toString().equalsIgnoreCase("1"))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("arrowSize") && paramValue.toString().equalsIgnoreCase("15"))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("capRound") && paramValue.toString().equalsIgnoreCase("false"))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("showArrow1") && paramValue.toString().equalsIgnoreCase("false"))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("showArrow2") && paramValue.toString().equalsIgnoreCase("false"))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("dashedLine") && paramValue.toString().equalsIgnoreCase("false"))
                {
                    continue;
                }
                // An empty tool tip is skipped here; a null one was already skipped above.
                if (param[i].parameter.equalsIgnoreCase("toolTipText") && paramValue.toString().equalsIgnoreCase(""))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("layer") && paramValue.toString().equalsIgnoreCase("NONE"))
                {
                    continue;
                }
                if (param[i].parameter.equalsIgnoreCase("scale") && paramValue.toString().equalsIgnoreCase("true"))
                {
                    continue;
                }

                // For example a stroke size of 3 becomes <strokeSize>3</strokeSize>.
                xmlStructure.append("<").append(param[i].parameter).append(">");
                xmlStructure.append(DOOCSParameter.correct(paramValue.toString()));
                xmlStructure.append("</").append(param[i].parameter).append(">");
            }
        }

        // The closing tag ends with a newline, so each line element starts on its own output line.
        xmlStructure.append("</DOOCSLine>\n");
        return (xmlStructure);

    }

    /**
     * Dispatches on the parameter name, ignoring case, and repaints after every call, even one
     * with an unknown name.
     */
    public void setDOOCSParameter(final String parameter, final String value)
    {
        if (parameter.equalsIgnoreCase("name"))
        {
            setName(value);
        } else
        {
            if (parameter.equalsIgnoreCase("points"))
            {
                // The points text becomes the Rectangle carrier described at setDoocsPoints; with
                // recalc clear this recomputes the bounds around the new points.
                setDoocsPoints(DOOCSParameter.convertToBounds(value));
            } else
            {
                if (parameter.equalsIgnoreCase("lineColor"))
                {
                    setDoocsLineColor(DOOCSParameter.convertToColor(value));
                } else
                {
                    if (parameter.equalsIgnoreCase("strokeSize"))
                    {
                        // A null or empty value resets the stroke to 1; fractional text is
                        // rounded, so 2.6 gives 3.
                        if (value != null && value.length() > 0)
                        {
                            setDoocsStrokeSize(Math.round(Float.parseFloat(value)));
                        } else
                        {
                            setDoocsStrokeSize(1);
                        }
                    } else
                    {
                        if (parameter.equalsIgnoreCase("arrowSize"))
                        {
                            // There is no empty check here, so null text makes Float.parseFloat
                            // throw NullPointerException and non-numeric text
                            // NumberFormatException.
                            setDoocsArrowSize(Math.round(Float.parseFloat(value)));
                        } else
                        {
                            if (parameter.equalsIgnoreCase("capRound"))
                            {
                                // Boolean.parseBoolean yields true only for true in any letter
                                // case; null or other text gives false.
                                setDoocsCapRound(Boolean.parseBoolean(value));
                            } else
                            {
                                if (parameter.equalsIgnoreCase("showArrow1"))
                                {
                                    setDoocsShowArrow1(Boolean.parseBoolean(value));
                                } else
                                {
                                    if (parameter.equalsIgnoreCase("showArrow2"))
                                    {
                                        setDoocsShowArrow2(Boolean.parseBoolean(value));
                                    } else
                                    {
                                        if (parameter.equalsIgnoreCase("dashedLine"))
                                        {
                                            setDoocsDashedLine(Boolean.parseBoolean(value));
                                        } else
                                        {
                                            if (parameter.equalsIgnoreCase("toolTipText"))
                                            {
                                                this.setDoocsToolTipText(value);
                                            } else
                                            {
                                                if (parameter.equalsIgnoreCase("layer"))
                                                {
                                                    setDoocsLayer(value);
                                                } else
                                                {
                                                    if (parameter.equalsIgnoreCase("scale"))
                                                    {
                                                        setDoocsScale(Boolean.parseBoolean(value));
                                                    } else
                                                    {
                                                        if (parameter.equalsIgnoreCase("bounds"))
                                                        {
                                                            // Goes through the setBounds override, which refits
                                                            // the points when the size changes.
                                                            setBounds(DOOCSParameter.convertToBounds(value));
                                                        } else
                                                        {
                                                            if (parameter.equalsIgnoreCase("size"))
                                                            {
                                                                setSize(DOOCSParameter.convertToSize(value));
                                                            } else
                                                            {
                                                                if (parameter.equalsIgnoreCase("runMode"))
                                                                {
                                                                    this.setRunMode(Boolean.parseBoolean(value));
                                                                } else
                                                                {
                                                                    // Unknown names are printed to standard output and
                                                                    // otherwise ignored.
                                                                    System.out.println("DOOCSLine.setDOOCSParameter: wrong parameter " + parameter);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        this.repaint();
    }

    /**
     * Integers and booleans are returned boxed, which is what the string comparisons in
     * getDOOCSXmlStructure depend on.
     */
    public Object getDOOCSParameter(final String parameter)
    {
        if (parameter.equalsIgnoreCase("name"))
        {
            return (getName());
        }
        if (parameter.equalsIgnoreCase("points"))
        {
            return (doocsPoints.toString());
        }
        if (parameter.equalsIgnoreCase("lineColor"))
        {
            return (DOOCSParameter.getDoocsColor(getDoocsLineColor()));
        }
        if (parameter.equalsIgnoreCase("strokeSize"))
        {
            return (getDoocsStrokeSize());
        }
        if (parameter.equalsIgnoreCase("arrowSize"))
        {
            return (getDoocsArrowSize());
        }
        if (parameter.equalsIgnoreCase("capRound"))
        {
            return (getDoocsCapRound());
        }
        if (parameter.equalsIgnoreCase("showArrow1"))
        {
            return (getDoocsShowArrow1());
        }
        if (parameter.equalsIgnoreCase("showArrow2"))
        {
            return (getDoocsShowArrow2());
        }
        if (parameter.equalsIgnoreCase("dashedLine"))
        {
            return (getDoocsDashedLine());
        }
        if (parameter.equalsIgnoreCase("toolTipText"))
        {
            return (this.getDoocsToolTipText());
        }
        if (parameter.equalsIgnoreCase("layer"))
        {
            return (getDoocsLayer());
        }
        if (parameter.equalsIgnoreCase("scale"))
        {
            return (getDoocsScale());
        }
        if (parameter.equalsIgnoreCase("bounds"))
        {
            return (DOOCSParameter.getDoocsBounds(getBounds()));
        }
        if (parameter.equalsIgnoreCase("size"))
        {
            return (DOOCSParameter.getDoocsSize(getSize()));
        }
        if (parameter.equalsIgnoreCase("runMode"))
        {
            return (isRunMode());
        }
        // adr and every unknown name return null.
        if (parameter.equalsIgnoreCase("adr"))
        {
            return (null);
        }

        return (null);
    }

    /**
     * The same listener receives both clicks and motion events.
     */
    public void addDOOCSMouseListener(final MouseInputListener ml)
    {
        this.addMouseListener(ml);
        this.addMouseMotionListener(ml);
    }

    /**
     * Treats the endpoints as the line y = a*x + b in component coordinates and reports a hit when
     * the point lies within the stroke width of it, either vertically or horizontally. Example:
     * (0,0)-(10,10), stroke 1, click (5,6): the stroke test fails because 6 is not below 6, but
     * the widened test accepts 6 in (3,7).
     */
    public boolean isSelected(final int x, final int y)
    {
        // For a vertical line the division is by zero, which in double arithmetic gives an
        // infinite or NaN slope; comparisons with NaN are false, so the explicit checks below
        // decide instead.
        double a = (double) (doocsPoints.y2 - doocsPoints.y1) / (double) (doocsPoints.x2 - doocsPoints.x1);
        double b = doocsPoints.y1 - a * doocsPoints.x1;
        if (y > (a * x + b - doocsStrokeSize) && y < (a * x + b + doocsStrokeSize))
        {
            return true;
        }
        if (x > ((y - b) / a - doocsStrokeSize) && x < ((y - b) / a + doocsStrokeSize))
        {
            return true;
        }

        // Lines one unit wide get a tolerance of 2 so they can still be hit.
        if (doocsStrokeSize == 1)
        {
            if (y > (a * x + b - 2) && y < (a * x + b + 2))
            {
                return true;
            }
            if (x > ((y - b) / a - 2) && x < ((y - b) / a + 2))
            {
                return true;
            }
        }

        // Horizontal and vertical lines accept any point inside the component, since adjustBounds
        // makes the box exactly the stroke or arrow size across.
        if (doocsPoints.y1 == doocsPoints.y2)
        { // horizontal
            if (x >= 0 && x <= this.getWidth() && y >= 0 && y <= this.getHeight())
            {
                return true;
            }
        }
        if (doocsPoints.x1 == doocsPoints.x2)
        { // vertical
            if (x >= 0 && x <= this.getWidth() && y >= 0 && y <= this.getHeight())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws with the stroke settings; with arrows, filled triangles mark the chosen ends and the
     * line is cut back so its end lies inside each triangle.
     */
    @Override
    public void paintComponent(final Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;

        int x1 = doocsPoints.x1;
        int y1 = doocsPoints.y1;
        int x2 = doocsPoints.x2;
        int y2 = doocsPoints.y2;

        Stroke myStroke;
        if (doocsDashedLine)
        {
            if (doocsCapRound)
            {
                // Dash phase 0 starts the pattern at the first endpoint.
                myStroke = new BasicStroke(doocsStrokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 1.0f, dashArray, 0.0f);
            } else
            {
                myStroke = new BasicStroke(doocsStrokeSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, dashArray, 0.0f);
            }
        } else
        {
            if (doocsCapRound)
            {
                myStroke = new BasicStroke(doocsStrokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL);
            } else
            {
                myStroke = new BasicStroke(doocsStrokeSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            }
        }

        g2d.setStroke(myStroke);
        g2d.setColor(doocsLineColor);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (!doocsShowArrow1 && !doocsShowArrow2)
        {
            g2d.drawLine(x1, y1, x2, y2);
        } else
        { // draw line with an arrow
            int width = Math.abs(x1 - x2);
            int height = Math.abs(y1 - y2);
            // alpha is the angle between the line and the vertical: 0 for a vertical line, pi/2
            // for a horizontal one, so sin gives the x share and cos the y share; the factors
            // below restore the signs lost by Math.abs.
            double alpha = Math.asin(width / Math.sqrt(width * width + height * height));
            // Each side of the arrowhead leaves the line at 30 degrees.
            double bm = Math.PI / 6;
            float al = doocsArrowSize;
            int factorX = 1;
            int factorY = 1;

            if (x1 > x2)
            {
                factorX = -1;
            }
            if (y1 > y2)
            {
                factorY = -1;
            }

            // Tip on the first point; the two base corners lie al away from it, along directions
            // turned 30 degrees either way from the line towards the second point.
            if (doocsShowArrow1)
            {
                Polygon poli = new Polygon();
                poli.addPoint(x1, y1);
                poli.addPoint(x1 + factorX * (int) Math.round(al * Math.sin(alpha + bm)), y1 + factorY * (int) Math.round(al * Math.cos(alpha + bm)));
                poli.addPoint(x1 + factorX * (int) Math.round(al * Math.sin(alpha - bm)), y1 + factorY * (int) Math.round(al * Math.cos(alpha - bm)));
                g2d.fillPolygon(poli);
                if (!doocsShowArrow2)
                {
                    // The line starts half an arrow length back from the tip, inside the filled
                    // triangle.
                    g2d.drawLine(x1 + factorX * (int) Math.round(al / 2 * Math.sin(alpha)), y1 + factorY * (int) Math.round(al / 2 * Math.cos(alpha)), x2, y2);
                }
            }

            // Example: (0,5)-(100,5) with arrow size 15 gives the triangle (100,5), (87,12),
            // (87,-3), and the line ends at x = 100 - round(7.5) = 92.
            if (doocsShowArrow2)
            {
                Polygon poli = new Polygon();
                poli.addPoint(x2, y2);
                poli.addPoint(x2 - factorX * (int) Math.round(al * Math.sin(alpha + bm)), y2 - factorY * (int) Math.round(al * Math.cos(alpha + bm)));
                poli.addPoint(x2 - factorX * (int) Math.round(al * Math.sin(alpha - bm)), y2 - factorY * (int) Math.round(al * Math.cos(alpha - bm)));
                g2d.fillPolygon(poli);
                if (!doocsShowArrow1)
                {
                    g2d.drawLine(x1, y1, x2 - factorX * (int) Math.round(al / 2 * Math.sin(alpha)), y2 - factorY * (int) Math.round(al / 2 * Math.cos(alpha)));
                }
            }

            // With both arrows, the line is shortened at both ends.
            if (doocsShowArrow1 && doocsShowArrow2)
            {
                g2d.drawLine(x1 + factorX * (int) Math.round(al / 2 * Math.sin(alpha)), y1 + factorY * (int) Math.round(al / 2 * Math.cos(alpha)), x2 - factorX * (int) Math.round(al / 2 * Math.sin(alpha)), y2 - factorY * (int) Math.round(al / 2 * Math.cos(alpha)));
            }
        }
    }

    /**
     * Swapping the x values mirrors the line inside the same box, which fits because the padding
     * is the same on both sides; the old and new point strings are added to the caller's vector as
     * one undo step under points.
     */
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change)
    {
        final String oldValue = getDoocsPoints().toString();

        int dummy = doocsPoints.x1;
        doocsPoints.x1 = doocsPoints.x2;
        doocsPoints.x2 = dummy;
        this.repaint();

        change.add(new SetProperty(this, "points", oldValue, getDoocsPoints().toString()));
        return (change);
    }

    /**
     * Swapping the y values mirrors the line top to bottom; the undo record is built as in
     * flipHorizontal.
     */
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change)
    {
        final String oldValue = getDoocsPoints().toString();

        int dummy = doocsPoints.y1;
        doocsPoints.y1 = doocsPoints.y2;
        doocsPoints.y2 = dummy;
        this.repaint();

        change.add(new SetProperty(this, "points", oldValue, getDoocsPoints().toString()));
        return (change);
    }

    /**
     * Every branch below makes the same assignment, (x1,y1,x2,y2) to (y1,x2,y2,x1), which turns
     * the line a quarter turn anticlockwise on screen: (0,0)-(30,40) becomes (0,30)-(40,0). Width
     * and height trade roles, but neither the bounds nor a repaint is changed here.
     */
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change)
    {
        final String oldValue = getDoocsPoints().toString();

        // A-->D
        // |    |
        // C-->B
        // x1 y1  coordinates of A
        // x2 y2  coordinates of C
        int x1 = doocsPoints.x1;
        int y1 = doocsPoints.y1;
        int x2 = doocsPoints.x2;
        int y2 = doocsPoints.y2;

        // A=B (up),  C=D (up)
        if (x1 < x2 && y1 < y2)
        {
            doocsPoints.x1 = y1;
            doocsPoints.y1 = x2;
            doocsPoints.x2 = y2;
            doocsPoints.y2 = x1;
        }

        // A=C (up) , B=D (up)
        if (x1 > x2 && y1 < y2)
        {
            doocsPoints.x2 = y2; // D to C
            doocsPoints.y2 = x1;
            doocsPoints.x1 = y1; // C to A
            doocsPoints.y1 = x2;
        }

        // C=D (up) ,  A=B (up)
        if (x1 > x2 && y1 > y2)
        {
            doocsPoints.x1 = y1; // B to A
            doocsPoints.y1 = x2;
            doocsPoints.x2 = y2; // A to C
            doocsPoints.y2 = x1;
        }

        // B=A (up)  ,  D=C (up)
        if (x1 < x2 && y1 > y2)
        {
            doocsPoints.x2 = y2; // C to D
            doocsPoints.y2 = x1;
            doocsPoints.x1 = y1; // D to B
            doocsPoints.y1 = x2;
        }

        // C:=D (up)
        if (y1 == y2 || x1 == x2)
        {
            doocsPoints.x2 = y2;  // D to C
            doocsPoints.y2 = x1;
            doocsPoints.x1 = y1;  // C to D
            doocsPoints.y1 = x2;
        }

        // The old and new point strings form one undo step under points.
        change.add(new SetProperty(this, "points", oldValue, getDoocsPoints().toString()));
        return (change);
    }

    /**
     * Every branch below makes the same assignment, (x1,y1,x2,y2) to (y2,x1,y1,x2), a quarter turn
     * clockwise on screen: (0,0)-(30,40) becomes (40,0)-(0,30). As with rotateLeft, the bounds are
     * left unchanged and no repaint is requested.
     */
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change)
    {
        final String oldValue = getDoocsPoints().toString();

        // A-->D
        // |    |
        // C-->B
        // x1 y1  coordinates of A
        // x2 y2  coordinates of C
        int x1 = doocsPoints.x1;
        int y1 = doocsPoints.y1;
        int x2 = doocsPoints.x2;
        int y2 = doocsPoints.y2;

        // A=B (down),  C=D (down)
        if (x1 < x2 && y1 < y2)
        {
            doocsPoints.x2 = y1; // B to D  
            doocsPoints.y2 = x2;
            doocsPoints.x1 = y2; // D to C
            doocsPoints.y1 = x1;
        }

        // A=C (down) , B=D (down)
        if (x1 > x2 && y1 < y2)
        {
            doocsPoints.x1 = y2; // D to B
            doocsPoints.y1 = x1;
            doocsPoints.x2 = y1; // B to A
            doocsPoints.y2 = x2;
        }

        // C=D (down) ,  A=B (down)
        if (x1 > x2 && y1 > y2)
        {
            doocsPoints.x2 = y1; // A to B
            doocsPoints.y2 = x2;
            doocsPoints.x1 = y2; // B to C
            doocsPoints.y1 = x1;
        }

        // B=A (down)  ,  D=C (down)
        if (x1 < x2 && y1 > y2)
        {
            doocsPoints.x1 = y2; // C to A
            doocsPoints.y1 = x1;
            doocsPoints.x2 = y1; // A to D
            doocsPoints.y2 = x2;
        }

        // A:=B (down)
        if (y1 == y2 || x1 == x2)
        {
            doocsPoints.x1 = y2;   // B to A
            doocsPoints.y1 = x1;
            doocsPoints.x2 = y1;   // A to B
            doocsPoints.y2 = x2;
        }

        change.add(new SetProperty(this, "points", oldValue, getDoocsPoints().toString()));
        return (change);
    }

    /**
     * Always null; this component reports no error text.
     */
    public String getErrorMessage()
    {
        return null;
    }

    /**
     * Holds nothing that needs releasing, so this does nothing.
     */
    public void dispose()
    {
    }

    /**
     * Holds no connection, so this does nothing.
     */
    public void reconnect()
    {
    }
}
