package JalveZo;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse filling the component's bounds, with the parameters of DOOCSRect.
 */
public class DOOCSOval extends DOOCSRect
{
    @Override
    protected Shape shape(double x, double y, double w, double h)
    {
        // The ellipse fills the same rectangle as DOOCSRect, so it touches the middle of each
        // side.
        return new Ellipse2D.Double(x, y, w, h);
    }
}
