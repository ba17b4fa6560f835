package JalveZo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;

import xmlparser.DOOCSParser;

/**
 * Chooses the location of the panel (or group) it lies on: in run mode its AutoComplete lists the
 * locations of the device in its address, and the location chosen replaces the location in the
 * address of the panel, which passes it on to its components.
 */
public class DOOCSLocationChooser extends JPanel implements DOOCSControl, ActionListener
{
    private final Values values = new Values();
    private final AutoComplete chooser = new AutoComplete();
    /** set while the chooser is filled, which chooses nothing */
    private boolean filling = false;

    public DOOCSLocationChooser()
    {
        super(new BorderLayout());
        add(chooser, BorderLayout.CENTER);
        chooser.addActionListener(this);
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
     * Lists the device's locations, the current one chosen.
     */
    @Override
    public void connect()
    {
        if (!isRunMode() || getFullDoocsAddress() == null)
        {
            return;
        }
        EqAdr adr = new EqAdr(getFullDoocsAddress());
        // Leaving the location and the property empty asks for the device's locations. For
        // example, "F/D/L/P" asks "F/D//".
        EqData names = values.eq.names(new EqAdr(adr.facility() + "/" + adr.device() + "//"));
        // If the names can't be read, the list keeps its old entries.
        if (!received(names))
        {
            return;
        }
        String[] locations = new String[names.length()];
        for (int i = 0; i < locations.length; i++)
        {
            locations[i] = names.get_string(i);
        }
        filling = true;
        chooser.setNames(locations);
        chooser.setSelectedItem(adr.location());
        filling = false;
    }

    /**
     * Puts the location chosen into the address of the panel.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        DOOCSLayeredPane pane = DOOCSParameter.getParentLayeredPane(this);
        Object location = chooser.getSelectedItem();
        // The panel needs a full address, because its location part is what gets replaced.
        if (filling || !isRunMode() || pane == null || location == null || pane.getFullDoocsAddress() == null)
        {
            return;
        }
        EqAdr adr = new EqAdr(pane.getFullDoocsAddress());
        // Choosing the current location, in any case, passes nothing on.
        if (!adr.location().equalsIgnoreCase(location.toString()))
        {
            adr.set_location(location.toString());
            pane.setFullDoocsAddress(adr.toString());
            // This comes after the new full address is set, so the components get it.
            DOOCSParser.inherit(pane);
        }
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        // The chooser has only the shared parameters of a control, none of its own.
        return new DOOCSParameter[0];
    }
}
