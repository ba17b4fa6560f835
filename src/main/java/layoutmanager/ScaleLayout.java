package layoutmanager;

import JalveZo.DOOCSComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

/**
 * Layout of a panel: each component keeps its bounds relative to the panel's original size. When
 * the panel is larger or smaller, every component's initial bounds are scaled by the same
 * factors; a component whose scale parameter is off keeps its size and only moves.
 */
public class ScaleLayout implements LayoutManager2 {
    private final Dimension orgSize;
    /** the factors last applied; NaN forces the next layout */
    private double storedFactorX = 1.0;
    private double storedFactorY = 1.0;

    public ScaleLayout(Dimension orgSize) {
        // Copied, so later changes to the caller's Dimension don't change the scaling.
        this.orgSize = new Dimension(orgSize);
    }

    /**
     * Makes the next layout place every component again, even at unchanged factors.
     */
    public void resetStoredFactors() {
        // NaN equals no number, not even itself, so the next factor check in layoutContainer
        // always fails once.
        storedFactorX = Double.NaN;
        storedFactorY = Double.NaN;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        // With any other constraints the component keeps the bounds it has.
        if (constraints instanceof ScaleConstraints) {
            comp.setBounds((Rectangle) constraints);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public void layoutContainer(Container parent) {
        // A zero size gives nothing to scale by, and the original size is the divisor below.
        if (orgSize.width <= 0 || orgSize.height <= 0 || parent.getWidth() <= 0 || parent.getHeight() <= 0) {
            return;
        }
        // Example: original width 400 and panel width 600 give fx 1.5, so a component at x 100
        // moves to x 150.
        double fx = (double) parent.getWidth() / orgSize.width;
        double fy = (double) parent.getHeight() / orgSize.height;
        // Unchanged factors mean the components still lie where the last pass put them.
        if (fx == storedFactorX && fy == storedFactorY) {
            return;
        }
        storedFactorX = fx;
        storedFactorY = fy;
        for (Component c : parent.getComponents()) {
            if (!(c instanceof DOOCSComponent)) {
                continue;
            }
            DOOCSComponent dc = (DOOCSComponent) c;
            Rectangle ib = dc.getInitialBounds();
            // A component without initial bounds keeps its current place.
            if (ib == null) {
                continue;
            }
            // Each pass scales from the initial bounds, not the current ones, so rounding errors
            // don't add up over resizes.
            int x = (int) Math.round(ib.x * fx);
            int y = (int) Math.round(ib.y * fy);
            if (dc.getDoocsScale()) {
                c.setBounds(x, y, (int) Math.round(ib.width * fx), (int) Math.round(ib.height * fy));
            } else {
                c.setLocation(x, y);
            }
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return new Dimension(orgSize);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
