package JalveZo;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drags a component's text out as a string: a DOOCSComponent's drag text (its address), or the
 * component's name otherwise.
 */
public class StringTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        // Only copy: dragging never takes the text away from the source.
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        String text = (c instanceof DOOCSComponent) ? ((DOOCSComponent) c).getDnDText() : c.getName();
        // No text gives no transfer, so nothing is dragged.
        if (text == null) {
            return null;
        }
        return new StringSelection(text);
    }
}
