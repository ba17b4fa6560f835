package editor.undo;

import JalveZo.DOOCSComponent;

import java.awt.Component;

/**
 * This class provides a helper-class for storing data for undo- and redo-functionality. (stores
 * data of an added or removed component)
 */
public class AddRemoveComp {
    /**
     * the added or removed component
     */
    public Component comp;
    /**
     * the pane the component is added to or removed from
     */
    public DOOCSComponent panel;
    /**
     * the layout constraints the component is added with
     */
    public Object constraints;
    /**
     * the component's place in the pane's z-order (-1: behind the others)
     */
    public int index = -1;

    /**
     * Leaves index at -1, so the component is put back behind the others.
     */
    public AddRemoveComp(Component comp, DOOCSComponent panel, Object constraints) {
        this.comp = comp;
        this.panel = panel;
        this.constraints = constraints;
    }

    /**
     * Keeps the component's place in the pane's z-order, so it can be put back at the same place.
     */
    public AddRemoveComp(Component comp, DOOCSComponent panel, Object constraints, int index) {
        this(comp, panel, constraints);
        this.index = index;
    }
}
