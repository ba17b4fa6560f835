package editor;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

/**
 * An address chooser: the address typed or chosen, and listeners on its buttons and its tree.
 */
public interface IAddrEditor {
    /**
     * The field's text as it stands, whether typed or not.
     */
    String getTextFieldAddr();

    String getAddr();

    void setAddr(String addr);

    void addActionListener(ActionListener al);

    void addMouseListener(MouseListener ml);
}
