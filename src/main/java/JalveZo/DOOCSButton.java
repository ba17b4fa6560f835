package JalveZo;

import editor.jddd;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;

import xmlparser.DOOCSParser;

/**
 * A button of a panel. Its function says what a click does: open a panel file (xmlFile, its $
 * parts taken from the button's address) in a new window, in place of this one or over it, with
 * the new base address newAdr (or the address read from indirectAdr); or, in run mode, act on the
 * control system: "Data to Device" writes the text of data to the button's address.
 */
public class DOOCSButton extends JButton implements DOOCSControl
{
    /**
     * Offered as the choices of "function"; of these only "Data to Device" is acted on in this
     * class.
     */
    private static final String[] FUNCTIONS = { "New Window", "Replace Window", "Override Window", "Data to Device",
            "Component Value to Device", "Property to File", "Restore Values", "Shell Command" };

    private final Values values = new Values();
    private String doocsFunction = "New Window";
    private String doocsXmlFile = null;
    private String doocsNewAdr = null;
    private String doocsIndirectAdr = null;
    private String doocsData = null;

    public DOOCSButton()
    {
        setText("Button");
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Case is ignored, so "data to device" from a file also writes. Nothing happens in
                // edit mode.
                if (isRunMode() && doocsFunction.equalsIgnoreCase("Data to Device"))
                {
                    EqData data = new EqData();
                    // The data parameter is parsed anew on every click.
                    data.set_from_string(doocsData);
                    // Goes to the full address, not the adr parameter; a failure is kept as the
                    // error message and printed.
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

    /**
     * Only "Data to Device" uses the control system, on a click.
     */
    @Override
    public void connect()
    {
    }

    public String getDoocsFunction()
    {
        return doocsFunction;
    }

    public String getDoocsXmlFile()
    {
        return doocsXmlFile;
    }

    /**
     * @return the new window's base address: newAdr completed from the button's address (the
     *         button's address without newAdr)
     */
    public String getNewFullDoocsAddress()
    {
        return DOOCSParser.merge(doocsNewAdr, getFullDoocsAddress());
    }

    /**
     * @param read whether to read the address the indirect address holds
     * @return the address held by the property indirectAdr (completed from the button's address),
     *         or with read false that property's address; null without indirectAdr or when it
     *         can't be read
     */
    public String getNewIndirectAdr(boolean read)
    {
        // A null or empty indirectAdr gives null without any read.
        if (doocsIndirectAdr == null || doocsIndirectAdr.length() == 0)
        {
            return null;
        }
        String address = DOOCSParser.merge(doocsIndirectAdr, getFullDoocsAddress());
        if (!read)
        {
            return address;
        }
        EqData out = new EqData();
        // A blocking read through this button's own EqCall. Its error, or none, becomes the
        // button's error message.
        values.eq.get(new EqAdr(address), new EqData(), out);
        return received(out) ? out.get_string().trim() : null;
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        // Replaces the default list, so the button has no updateTime: connect starts no monitor.
        // The order is the property sheet's, between adr and toolTipText.
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("text", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("function", jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
            new DOOCSParameter("xmlFile", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL, "panel file to open, $FAC $DEV $LOC $PROP from the address"),
            new DOOCSParameter("newAdr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL, "base address of the new window"),
            new DOOCSParameter("indirectAdr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.EXPERT, "property holding the base address of the new window"),
            new DOOCSParameter("data", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL, "written by Data to Device")
        };
        return parameters;
    }

    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter)
    {
        // Only function has fixed choices.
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
            // Not checked against FUNCTIONS; a value not in the list makes a click do nothing
            // here.
            doocsFunction = value;
        } else if (parameter.equalsIgnoreCase("xmlFile"))
        {
            doocsXmlFile = value;
        } else if (parameter.equalsIgnoreCase("newAdr"))
        {
            doocsNewAdr = value;
        } else if (parameter.equalsIgnoreCase("indirectAdr"))
        {
            doocsIndirectAdr = value;
        } else if (parameter.equalsIgnoreCase("data"))
        {
            doocsData = value;
        } else
        {
            // False lets the shared setter report the unknown parameter.
            return false;
        }
        return true;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("text")) return getText();
        if (parameter.equalsIgnoreCase("function")) return doocsFunction;
        if (parameter.equalsIgnoreCase("xmlFile")) return doocsXmlFile;
        if (parameter.equalsIgnoreCase("newAdr")) return doocsNewAdr;
        if (parameter.equalsIgnoreCase("indirectAdr")) return doocsIndirectAdr;
        if (parameter.equalsIgnoreCase("data")) return doocsData;
        return null;
    }
}
