/*
 * A toggle button that shows whether the value read at its address is non-zero and, on a click in
 * run mode, writes 1 or 0 to flip it. Reads arrive through dataCallback, which records the value
 * and sets the selection on the event thread.
 */
package JalveZo;

import editor.jddd;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqData;

/**
 * A toggle button showing whether the value at its address is non-zero; a click in run mode
 * writes the opposite of the value last read (1 or 0) there.
 */
public class DOOCSToggleButton extends JToggleButton implements DOOCSControl
{
    private final Values values = new Values();
    /**
     * This holds the value last read, not the button's own selection; the written value is derived
     * from it.
     */
    private boolean deviceState = false;

    public DOOCSToggleButton()
    {
        setText("Toggle");
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (isRunMode())
                {
                    EqData data = new EqData();
                    // The value written is the opposite of the last read. If 1 was read, 0 is
                    // written.
                    data.set(deviceState ? 0 : 1);
                    write(getFullDoocsAddress(), data);
                }
            }
        });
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

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        // The state and selection change only when received accepts the data.
        if (received(data))
        {
            deviceState = data.get_int() != 0;
            final boolean selected = deviceState;
            // The selection is set on the event thread from a copy of the state taken at read
            // time.
            SwingUtilities.invokeLater(() -> setSelected(selected));
        }
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("text", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.EXPERT)
        };
        return parameters;
    }

    @Override
    public boolean setOwnParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("text"))
        {
            setText(value);
            return true;
        }
        // Any other name returns false and is not handled here.
        return false;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        return parameter.equalsIgnoreCase("text") ? getText() : null;
    }
}
