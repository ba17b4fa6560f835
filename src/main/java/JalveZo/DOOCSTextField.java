package JalveZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqData;

/**
 * A text field showing the value at its address (not while it has the focus); Enter in run mode
 * writes its text there.
 */
public class DOOCSTextField extends JTextField implements DOOCSControl, ActionListener
{
    private final Values values = new Values();

    public DOOCSTextField()
    {
        addActionListener(this);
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
     * Sends the text to the address.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (isRunMode())
        {
            EqData data = new EqData();
            data.set_from_string(getText());
            write(getFullDoocsAddress(), data);
        }
    }

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        if (received(data))
        {
            final String text = data.get_string();
            SwingUtilities.invokeLater(() -> {
                // the tree lock first, then the document's: the order of painting off the event
                // thread (runtime.jddd_HTML5.createImage), which would wait for the document
                synchronized (getTreeLock())
                {
                    if (!isFocusOwner())
                    {
                        setText(text);
                    }
                }
            });
        }
    }
}
