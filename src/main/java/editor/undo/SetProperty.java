package editor.undo;

import JalveZo.DOOCSComponent;

/**
 * One parameter change of one component, kept for undo and redo.
 */
public class SetProperty {
    public DOOCSComponent comp;
    public String property;
    public String oldValue;
    public String newValue;

    /**
     * Both values are kept as text, the form in which setDOOCSParameter takes a parameter.
     */
    public SetProperty(DOOCSComponent comp, String property, String oldValue, String newValue) {
        this.comp = comp;
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
