package JalveZo;

import editor.undo.SetProperty;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.event.MouseInputListener;

/**
 * A component of a panel: it is created from the panel's XML file, edited through its parameter
 * list in the editor, and connected to the control system in run mode.
 */
public interface DOOCSComponent
{
    void dispose();

    DOOCSParameter[] getDOOCSParameterList();

    Object getDOOCSParameter(String parameter);

    /**
     * The value is text; the component converts it.
     */
    void setDOOCSParameter(String parameter, String value);

    /**
     * @return the values a CHOICE parameter may take, or null
     */
    String[] getDOOCSPropertyAllowedValues(String parameter);

    /**
     * The XML form saved in the panel file.
     */
    StringBuffer getDOOCSXmlStructure();

    /**
     * @return the message of the last control-system error, or null
     */
    String getErrorMessage();

    /**
     * Flips and rotations take the undo changes so far and return the list to record.
     */
    Vector<SetProperty> flipHorizontal(Vector<SetProperty> change);

    Vector<SetProperty> flipVertical(Vector<SetProperty> change);

    Vector<SetProperty> rotateLeft(Vector<SetProperty> change);

    Vector<SetProperty> rotateRight(Vector<SetProperty> change);

    void setInitialBounds(Rectangle bounds);

    Rectangle getInitialBounds();

    void setDoocsLayer(String layer);

    String getDoocsLayer();

    void setDoocsScale(boolean scale);

    boolean getDoocsScale();

    /**
     * In run mode the component is connected to the control system; in edit mode it is not.
     */
    void setRunMode(boolean bRun);

    boolean isRunMode();

    void reconnect();

    void setDnDText(String text);

    String getDnDText();

    /**
     * The address actually read and written, as against the adr parameter as entered.
     */
    void setFullDoocsAddress(String address);

    String getFullDoocsAddress();

    void setDoocsToolTipText(String ttt);

    String getDoocsToolTipText();

    /**
     * Listeners added here serve the editor's mouse handling of the component.
     */
    void addDOOCSMouseListener(MouseInputListener ml);
}
