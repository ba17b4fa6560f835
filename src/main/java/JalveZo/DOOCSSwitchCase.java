package JalveZo;

import editor.jddd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A case of a DOOCSSwitch: a group shown when the switch's value equals its value (as text, case
 * ignored, or as number); the value "default" is shown when no case matches.
 */
public class DOOCSSwitchCase extends DOOCSLayeredPane
{
    /**
     * Stays null until the case parameter is set, and a null case never matches.
     */
    private String doocsCase = null;

    /** the parameter holding what the case tests */
    protected String getCaseParameter()
    {
        return "value";
    }

    public String getDoocsCase()
    {
        return doocsCase;
    }

    /**
     * @return whether the case is to be shown for the value
     */
    public boolean matches(String value)
    {
        if (doocsCase == null)
        {
            return false;
        }
        // Only the case is trimmed, not the value; the text test comes first, so "default" and
        // other non-numbers match by text.
        if (doocsCase.trim().equalsIgnoreCase(value))
        {
            return true;
        }
        try
        {
            // Numbers match by value, not spelling: case "1e3" matches value "1000", and "2.0"
            // matches "2".
            return Double.parseDouble(doocsCase.trim()) == Double.parseDouble(value);
        } catch (NumberFormatException ex)
        {
            return false;
        }
    }

    /**
     * The pane's parameters with the case's one after adr.
     */
    @Override
    public DOOCSParameter[] getDOOCSParameterList()
    {
        List<DOOCSParameter> list = new ArrayList<DOOCSParameter>(Arrays.asList(super.getDOOCSParameterList()));
        // Inserted at index 2, so the pane's list must have at least two entries, or add throws
        // IndexOutOfBoundsException.
        list.add(2, new DOOCSParameter(getCaseParameter(), jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
        return list.toArray(new DOOCSParameter[0]);
    }

    @Override
    public void setDOOCSParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase(getCaseParameter()))
        {
            doocsCase = value;
        } else
        {
            super.setDOOCSParameter(parameter, value);
        }
    }

    @Override
    public Object getDOOCSParameter(String parameter)
    {
        return parameter.equalsIgnoreCase(getCaseParameter()) ? doocsCase : super.getDOOCSParameter(parameter);
    }
}
