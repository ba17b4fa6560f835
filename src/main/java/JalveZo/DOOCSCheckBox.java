/*
 * Mirrors the value at the address in the check box and, optionally, writes clicks back. The
 * shared DOOCSControl connect starts the monitor, whose dataCallback passes the new state to the
 * Swing thread. A user click in run mode reaches actionPerformed, which sends 1 or 0 through
 * write.
 */
package JalveZo;

import editor.jddd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqData;

/**
 * A check box showing whether the value at its address is non-zero. With the function "Device
 * Data" a click in run mode writes its new state (1 or 0) there; with "None" it only toggles.
 */
public class DOOCSCheckBox extends JCheckBox implements DOOCSControl, ActionListener
{
    private static final String[] FUNCTIONS = { "Device Data", "None" };

    private final Values values = new Values();
    private String doocsFunction = "Device Data";

    public DOOCSCheckBox()
    {
        setText("CheckBox");
        // setSelected called from dataCallback fires no ActionEvent, so a value read is never
        // written back; only a user click reaches actionPerformed.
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

    public String getDoocsFunction()
    {
        return doocsFunction;
    }

    /**
     * Writes the state to the address.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The function is compared ignoring case, so "device data" also writes; any other text,
        // such as "None", only toggles locally.
        if (isRunMode() && doocsFunction.equalsIgnoreCase("Device Data"))
        {
            EqData data = new EqData();
            data.set(isSelected() ? 1 : 0);
            write(getFullDoocsAddress(), data);
        }
    }

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        if (received(data) && doocsFunction.equalsIgnoreCase("Device Data"))
        {
            // Any non-zero value checks the box: 5 or -1 give checked, only 0 unchecked.
            final boolean selected = data.get_int() != 0;
            // The callback runs on the monitor thread, so the state is handed to the Swing event
            // thread.
            SwingUtilities.invokeLater(() -> setSelected(selected));
        }
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        // updateTime is listed again because this list replaces the default one that held it;
        // setDOOCSParameter handles it before setOwnParameter is asked.
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("text", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("function", jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.EXPERT)
        };
        return parameters;
    }

    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter)
    {
        return parameter.equalsIgnoreCase("function") ? FUNCTIONS : null;
    }

    @Override
    public boolean setOwnParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("text"))
        {
            setText(value);
        } else if (parameter.equalsIgnoreCase("function"))
        {
            doocsFunction = value;
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("text")) return getText();
        if (parameter.equalsIgnoreCase("function")) return doocsFunction;
        return null;
    }
}
