package JalveZo;

import java.awt.Component;

import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

/**
 * Shows one of its cases (DOOCSSwitchCase, DOOCSIfCase), each filling it: in run mode the first
 * case that matches the value at its address, else a DOOCSSwitchCase with the value "default",
 * else none. The cases not shown have no size. In edit mode all cases are shown.
 */
public class DOOCSSwitch extends DOOCSLayeredPane implements EqCallback
{
    private final EqCall eq = new EqCall();
    /**
     * 0 means no monitor runs.
     */
    private int monitorId = 0;
    /** the value read last, null without one */
    private String value = null;
    private Component shownCase = null;

    private void connect()
    {
        if (monitorId != 0)
        {
            eq.clear_monitor(monitorId);
            monitorId = 0;
        }
        // Until the first read only the default case can show.
        value = null;
        if (isRunMode() && EqAdr.isValidAdr(getFullDoocsAddress()))
        {
            // Reads every second, whatever the address.
            monitorId = eq.get_monitor(new EqAdr(getFullDoocsAddress()), new EqData(), new EqData(), 3, 1.0f, this, null);
        }
        showCase();
    }

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        // A read error gives null, and then only the default case can show.
        final String v = data.error() == 0 ? data.get_string().trim() : null;
        SwingUtilities.invokeLater(() -> {
            // value is set on the event thread, so showCase always sees it there.
            value = v;
            showCase();
        });
    }

    /**
     * Chooses the case to show for the value.
     */
    public void showCase()
    {
        Component match = null;
        Component fallback = null;
        // Cases count in component order: the first default and the first match win.
        for (Component c : getComponents())
        {
            if (c instanceof DOOCSSwitchCase)
            {
                DOOCSSwitchCase sc = (DOOCSSwitchCase) c;
                // A DOOCSIfCase named "default" is not the fallback; it is tested like any other
                // case.
                if ("default".equalsIgnoreCase(sc.getDoocsCase()) && !(sc instanceof DOOCSIfCase))
                {
                    fallback = fallback == null ? c : fallback;
                } else if (match == null && value != null && sc.matches(value))
                {
                    match = c;
                }
            }
        }
        shownCase = match != null ? match : fallback;
        doLayout();
        repaint();
    }

    /**
     * The case shown fills the switch, the others get no size.
     */
    @Override
    public void doLayout()
    {
        for (Component c : getComponents())
        {
            // In edit mode every case fills the switch, so all of them can be edited.
            boolean shown = !isRunMode() || c == shownCase;
            c.setBounds(0, 0, shown ? getWidth() : 0, shown ? getHeight() : 0);
            c.setVisible(shown);
        }
    }

    @Override
    public void setRunMode(boolean bRun)
    {
        super.setRunMode(bRun);
        // Leaving run mode clears the monitor as well.
        connect();
    }

    @Override
    public void setFullDoocsAddress(String address)
    {
        super.setFullDoocsAddress(address);
        // In edit mode a new address starts no monitor.
        if (isRunMode())
        {
            connect();
        }
    }

    @Override
    public void reconnect()
    {
        super.reconnect();
        connect();
    }

    @Override
    public void dispose()
    {
        // The monitor is cleared first so no callback reaches the switch once it is disposed.
        if (monitorId != 0)
        {
            eq.clear_monitor(monitorId);
            monitorId = 0;
        }
        super.dispose();
    }
}
