package JalveZo;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

/**
 * What the run-mode controls (button, check box, toggle button, text field, combo box, location
 * chooser, status register, properties table) share: the parameters name, adr, toolTipText,
 * updateTime, layer, scale and bounds, the XML form, and in run mode a monitor on the control's
 * address whose data reach the control's dataCallback on the monitor thread.
 */
interface DOOCSControl extends DOOCSComponent, EqCallback
{
    /** the values of the shared parameters, held by each control */
    final class Values
    {
        String doocsAddress = null;
        String fullDoocsAddress = null;
        String doocsToolTipText = null;
        String doocsLayer = "NONE";
        boolean doocsScale = true;
        /**
         * Seconds between monitor reads.
         */
        float doocsUpdateTime = 1.0f;
        boolean doocsRunMode = false;
        String errorMessage = null;
        Rectangle m_initialBounds;
        /**
         * Each control has its own EqCall, used for monitor, reads and writes.
         */
        final EqCall eq = new EqCall();
        /**
         * 0 means no monitor is running.
         */
        int monitorId = 0;
    }

    Values values();

    /**
     * @return the parameters of this control besides the shared ones, in the order of the
     *         property sheet; without others updateTime, the monitor's interval
     */
    default DOOCSParameter[] getOwnParameterList()
    {
        // A control that overrides this list and has a monitor must list updateTime itself.
        return new DOOCSParameter[] { new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.EXPERT) };
    }

    /** sets one of the control's own parameters; false for an unknown parameter */
    default boolean setOwnParameter(String parameter, String value)
    {
        return false;
    }

    /** the value of one of the control's own parameters, or null */
    default Object getOwnParameter(String parameter)
    {
        return null;
    }

    /** a control without a monitor gets no data */
    @Override
    default void dataCallback(EqData data, Object userData)
    {
    }

    /**
     * Starts the monitor on the full address, every updateTime seconds; an invalid address starts
     * none.
     */
    default void connect()
    {
        // Stopping first means a restart never leaves two monitors on one control.
        disconnect();
        Values v = values();
        if (v.doocsRunMode && EqAdr.isValidAdr(v.fullDoocsAddress))
        {
            // The data reach dataCallback on the monitor thread; Swing changes must go through the
            // event thread.
            v.monitorId = v.eq.get_monitor(new EqAdr(v.fullDoocsAddress), new EqData(), new EqData(), 3, v.doocsUpdateTime, this, null);
        }
    }

    default void disconnect()
    {
        // clear_monitor is called only for a running monitor.
        if (values().monitorId != 0)
        {
            values().eq.clear_monitor(values().monitorId);
            values().monitorId = 0;
        }
    }

    /**
     * Keeps the error message of data read; true when the data carry no error.
     */
    default boolean received(EqData data)
    {
        // An error's text becomes the message; data without an error clear it.
        values().errorMessage = data.error() == 0 ? null : data.get_string();
        return data.error() == 0;
    }

    /**
     * Writes the data to the address; a failure is kept as error message and printed.
     */
    default void write(String address, EqData data)
    {
        EqData out = new EqData();
        // A blocking write; out carries the result and any error.
        values().eq.set(new EqAdr(address), data, out);
        if (!received(out))
        {
            // Every control must be a Component, as this cast and the others here assume.
            System.out.println(((Component) this).getName() + ": " + address + ": " + values().errorMessage);
        }
    }

    @Override
    default void setRunMode(boolean bRun)
    {
        // Set before connect, which starts a monitor only in run mode.
        values().doocsRunMode = bRun;
        if (bRun)
        {
            connect();
        } else
        {
            disconnect();
        }
    }

    @Override
    default boolean isRunMode()
    {
        return values().doocsRunMode;
    }

    @Override
    default void reconnect()
    {
        // Also the way to apply a new updateTime, which setting the parameter alone does not
        // restart.
        connect();
    }

    @Override
    default void dispose()
    {
        disconnect();
    }

    /**
     * A new address restarts the monitor in run mode.
     */
    @Override
    default void setFullDoocsAddress(String address)
    {
        // Outside run mode the address is only kept for the next connect.
        values().fullDoocsAddress = address;
        if (values().doocsRunMode)
        {
            connect();
        }
    }

    @Override
    default String getFullDoocsAddress()
    {
        return values().fullDoocsAddress;
    }

    @Override
    default String getErrorMessage()
    {
        return values().errorMessage;
    }

    @Override
    default void setDoocsToolTipText(String ttt)
    {
        values().doocsToolTipText = ttt;
    }

    @Override
    default String getDoocsToolTipText()
    {
        return values().doocsToolTipText;
    }

    @Override
    default void setDoocsLayer(String layer)
    {
        values().doocsLayer = layer;
    }

    @Override
    default String getDoocsLayer()
    {
        return values().doocsLayer;
    }

    @Override
    default void setDoocsScale(boolean scale)
    {
        values().doocsScale = scale;
    }

    @Override
    default boolean getDoocsScale()
    {
        return values().doocsScale;
    }

    @Override
    default void setInitialBounds(Rectangle bounds)
    {
        values().m_initialBounds = bounds;
    }

    @Override
    default Rectangle getInitialBounds()
    {
        return values().m_initialBounds;
    }

    /**
     * The drag text always follows the full address, so a set one is dropped.
     */
    @Override
    default void setDnDText(String text)
    {
    }

    /**
     * The drag text is the full address.
     */
    @Override
    default String getDnDText()
    {
        return values().fullDoocsAddress;
    }

    @Override
    default void addDOOCSMouseListener(MouseInputListener ml)
    {
        ((Component) this).addMouseListener(ml);
        ((Component) this).addMouseMotionListener(ml);
    }

    /** a control looks the same flipped or rotated */
    @Override
    default Vector<SetProperty> flipHorizontal(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    default Vector<SetProperty> flipVertical(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    default Vector<SetProperty> rotateLeft(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    default Vector<SetProperty> rotateRight(Vector<SetProperty> change)
    {
        return change;
    }

    /**
     * name and adr first, then the control's own parameters, then toolTipText, layer, scale and
     * bounds.
     */
    @Override
    default DOOCSParameter[] getDOOCSParameterList()
    {
        List<DOOCSParameter> list = new ArrayList<DOOCSParameter>();
        list.add(new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
        list.add(new DOOCSParameter("adr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL));
        list.addAll(Arrays.asList(getOwnParameterList()));
        list.add(new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
        list.add(new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT));
        list.add(new DOOCSParameter("scale", jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE));
        list.add(new DOOCSParameter("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE));
        return list.toArray(new DOOCSParameter[0]);
    }

    @Override
    default String[] getDOOCSPropertyAllowedValues(String parameter)
    {
        return null;
    }

    @Override
    default void setDOOCSParameter(String parameter, String value)
    {
        Component c = (Component) this;
        Values v = values();
        // name is the Component's own name, also used in printed errors.
        if (parameter.equalsIgnoreCase("name"))
        {
            c.setName(value);
        } else if (parameter.equalsIgnoreCase("adr"))
        {
            // Only stored; the full address is set apart and nothing reconnects.
            v.doocsAddress = value;
        } else if (parameter.equalsIgnoreCase("toolTipText"))
        {
            setDoocsToolTipText(value);
        } else if (parameter.equalsIgnoreCase("updateTime"))
        {
            // A value that is not a number throws NumberFormatException and keeps the old time.
            // The running monitor keeps its interval until the next connect.
            v.doocsUpdateTime = Float.parseFloat(value);
        } else if (parameter.equalsIgnoreCase("layer"))
        {
            setDoocsLayer(value);
        } else if (parameter.equalsIgnoreCase("scale"))
        {
            // Anything but "true" in any case gives false.
            setDoocsScale(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("bounds"))
        {
            c.setBounds(DOOCSParameter.convertToBounds(value));
        } else if (parameter.equalsIgnoreCase("runMode"))
        {
            // runMode is not in the parameter list but can be set and read by name.
            setRunMode(Boolean.parseBoolean(value));
        } else if (!setOwnParameter(parameter, value))
        {
            // Unknown parameters are only printed; the control still repaints.
            System.out.println(getClass().getSimpleName() + ".setDOOCSParameter: wrong parameter " + parameter);
        }
        c.repaint();
    }

    @Override
    default Object getDOOCSParameter(String parameter)
    {
        Component c = (Component) this;
        Values v = values();
        if (parameter.equalsIgnoreCase("name")) return c.getName();
        if (parameter.equalsIgnoreCase("adr")) return v.doocsAddress;
        if (parameter.equalsIgnoreCase("toolTipText")) return v.doocsToolTipText;
        // Numbers and flags come back boxed, not as text.
        if (parameter.equalsIgnoreCase("updateTime")) return v.doocsUpdateTime;
        if (parameter.equalsIgnoreCase("layer")) return v.doocsLayer;
        if (parameter.equalsIgnoreCase("scale")) return v.doocsScale;
        if (parameter.equalsIgnoreCase("bounds")) return DOOCSParameter.getDoocsBounds(c.getBounds());
        if (parameter.equalsIgnoreCase("runMode")) return v.doocsRunMode;
        return getOwnParameter(parameter);
    }

    /**
     * &lt;ClassName name="..." bounds="..."&gt;parameters&lt;/ClassName&gt;, parameters at the
     * values of a new control left out.
     */
    @Override
    default StringBuffer getDOOCSXmlStructure()
    {
        return DOOCSParameter.getXmlStructure(this);
    }
}
