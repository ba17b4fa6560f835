package JalveZo;

import editor.jddd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqData;

/**
 * A combo box of fixed items ("A;B;C") showing the item whose index is the value at its address;
 * choosing an item in run mode writes its index there.
 */
public class DOOCSComboBox extends JComboBox<String> implements DOOCSControl, ActionListener
{
    private final Values values = new Values();
    /**
     * Kept as given, so getOwnParameter returns the same text that was set.
     */
    private String doocsItems = "";
    /** set while a value read selects the item, which is then not written back */
    private boolean showing = false;

    public DOOCSComboBox()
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
     * @return the popup list of the items
     */
    public JPopupMenu getPopupMenu()
    {
        return (JPopupMenu) getUI().getAccessibleChild(this, 0);
    }

    /**
     * Writes the index of the chosen item to the address.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // showing skips selections made by a read or a new item list. -1 means no item is
        // selected.
        if (isRunMode() && !showing && getSelectedIndex() >= 0)
        {
            EqData data = new EqData();
            data.set(getSelectedIndex());
            write(getFullDoocsAddress(), data);
        }
    }

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        if (received(data))
        {
            // Read on the monitor thread; it is checked against the items on the event thread,
            // where they cannot change meanwhile.
            final int index = data.get_int();
            SwingUtilities.invokeLater(() -> {
                // A value outside the items, e.g. 3 with "A;B;C", leaves the selection. The same
                // index is not selected again.
                if (index >= 0 && index < getItemCount() && index != getSelectedIndex())
                {
                    // setSelectedIndex fires an action; showing keeps it from writing the read
                    // value back.
                    showing = true;
                    setSelectedIndex(index);
                    showing = false;
                }
            });
        }
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("items", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL, "the items, separated by ;"),
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.EXPERT)
        };
        return parameters;
    }

    @Override
    public boolean setOwnParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("items"))
        {
            doocsItems = value;
            // A new model can select its first item, and that selection must not be written.
            showing = true;
            // "A;B;C" gives items 0 to 2; "" gives one empty item.
            setModel(new DefaultComboBoxModel<String>(value.split(";")));
            showing = false;
            return true;
        }
        return false;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        return parameter.equalsIgnoreCase("items") ? doocsItems : null;
    }
}
