package JalveZo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqData;

/**
 * A text field showing the value at its address (not while it has the focus, nor over text set
 * and not yet sent); Enter in run mode writes its text there.
 */
public class DOOCSTextField extends JTextField implements DOOCSControl, ActionListener
{
    private final Values values = new Values();
    /** text set by a caller (the web runtime, the table's editor): a value read doesn't replace it before it is sent */
    private boolean textSet = false;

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
            // The text is read and the flag cleared under the same lock that dataCallback holds,
            // so a value read can't land between the two.
            synchronized (getTreeLock())
            {
                data.set_from_string(getText());
                // Once sent, the text may again be replaced by values read.
                textSet = false;
            }
            // The write happens outside the lock, so the lock is not held during it.
            write(getFullDoocsAddress(), data);
        }
    }

    /**
     * Sets the text under the tree lock, as dataCallback does, so that a value read on the event
     * thread can't mix with it.
     */
    @Override
    public void setText(String text)
    {
        synchronized (getTreeLock())
        {
            super.setText(text);
            // Any setText call holds back values read until Enter sends the text.
            textSet = true;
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
                    // The text being typed (focus) and text not yet sent are both left alone.
                    if (!isFocusOwner() && !textSet)
                    {
                        // super.setText keeps textSet false, so a value read doesn't hold back
                        // later ones.
                        super.setText(text);
                    }
                }
            });
        }
    }
}
