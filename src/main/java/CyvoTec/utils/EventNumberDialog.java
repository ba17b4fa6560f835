package CyvoTec.utils;

import CyvoTec.CyvoTecAxis;
import CyvoTec.CyvoTecSelection;
import CyvoTec.CyvoTec_2;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Shows the DAQ events of the global time range (first, last, actual) shared by all plots
 * (CyvoTecSelection) and lets the user choose the event the DAQ plots show: by number, one back
 * or forward, or by time.
 */
public class EventNumberDialog extends JDialog {

    private final CyvoTec_2 plot;
    private final JLabel range = new JLabel();
    private final JLabel events = new JLabel();
    private final JTextField event = new JTextField(10);
    private final JTextField time = new JTextField(18);

    public EventNumberDialog(CyvoTec_2 plot) {
        super((java.awt.Frame) null, "DAQ Event");
        this.plot = plot;
        JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
        p.add(new JLabel("Time range:"));
        p.add(range);
        p.add(new JLabel("Events:"));
        p.add(events);
        p.add(new JLabel("Event number:"));
        p.add(event);
        p.add(new JLabel("Time:"));
        p.add(time);
        JButton prev = new JButton("< Previous");
        JButton next = new JButton("Next >");
        p.add(prev);
        p.add(next);
        getContentPane().add(p);
        event.addActionListener(e -> setEvent(parse(event.getText(), selection().getEventActual())));
        prev.addActionListener(e -> setEvent(selection().getEventActual() - 1));
        next.addActionListener(e -> setEvent(selection().getEventActual() + 1));
        time.addActionListener(e -> {
            double t = CyvoTecAxis.convertDate(time.getText(), selection().getGlobalTimeActual());
            selection().setEventActual(0);
            CyvoTecSelection.eventDefined = false;
            selection().setGlobalTimeActual(t);
        });
        pack();
    }

    private CyvoTecSelection selection() {
        return plot.cyvoTecSelection;
    }

    private static int parse(String text, int old) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return old;
        }
    }

    /** Chooses an event inside first..last (when those are known). */
    private void setEvent(int evt) {
        CyvoTecSelection s = selection();
        if (s.getEventLast() > 0) {
            evt = Math.max(s.getEventFirst(), Math.min(s.getEventLast(), evt));
        }
        s.setEventActual(evt);
        updateData();
    }

    /** Shows the values of the selection now. */
    public void updateData() {
        CyvoTecSelection s = selection();
        range.setText(s.isGlobalTimeRangeDefined()
                ? s.getGlobalTimeRangeMinString() + " - " + s.getGlobalTimeRangeMaxString() : "none");
        events.setText(s.getEventFirstString() + " - " + s.getEventLastString());
        if (!event.isFocusOwner()) {
            event.setText(Integer.toString(s.getEventActual()));
        }
        if (!time.isFocusOwner()) {
            time.setText(CyvoTecAxis.dateToString(s.getGlobalTimeActual()));
        }
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            updateData();
        }
        super.setVisible(b);
    }
}
