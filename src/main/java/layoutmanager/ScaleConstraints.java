package layoutmanager;

import java.awt.Rectangle;

/**
 * Where a component lies in its panel: its bounds at the panel's original size.
 */
public class ScaleConstraints extends Rectangle {

    /**
     * Bounds at the panel's original size; ScaleLayout sets them on the component when it is
     * added.
     */
    public ScaleConstraints(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
