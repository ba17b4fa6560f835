/*
 * Shows and changes the value at one full address through the DOOCS client classes. readValue gets
 * the value, and setValue writes text in the address's current data type and then reads the value
 * back. Both put the value in the value label and any error in the message label. The value read
 * last also stays in the value label's tool tip, which showDialog copies into the text field. The
 * Set button and Enter in the field call setValue, Read calls readValue, and Close or the window's
 * close box dispose the dialog.
 */
package JalveZo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * Dialog on one address: shows its value and sets a new one.
 */
public class DOOCSValueDialog extends JDialog
{
    /**
     * Each read and set builds a new EqAdr from this string.
     */
    private final String fullAdr;
    /**
     * One client object serves every read and set of this dialog.
     */
    private final EqCall eq = new EqCall();
    private final JLabel valueLabel = new JLabel();
    /**
     * A single space gives the label a line's height before any message is shown.
     */
    private final JLabel messageLabel = new JLabel(" ");
    private final JTextField textField = new JTextField(20);

    public DOOCSValueDialog(String fullAdr)
    {
        this.fullAdr = fullAdr;
        setTitle(fullAdr);
        JPanel center = new JPanel(new GridLayout(3, 1));
        center.add(valueLabel);
        center.add(textField);
        center.add(messageLabel);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton set = new JButton("Set");
        JButton read = new JButton("Read");
        JButton close = new JButton("Close");
        set.addActionListener(e -> setValue(textField.getText()));
        textField.addActionListener(e -> setValue(textField.getText()));
        read.addActionListener(e -> readValue());
        close.addActionListener(e -> dispose());
        buttons.add(set);
        buttons.add(read);
        buttons.add(close);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Set is the root pane's default button.
        getRootPane().setDefaultButton(set);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Reads the value and shows the dialog beside the component.
     */
    public void showDialog(JComponent comp)
    {
        // Reads first so the tool tip holds the current value. After a failed read the tool tip
        // keeps its earlier text, which is null on a first showing, so the field is then cleared.
        readValue();
        textField.setText(valueLabel.getToolTipText());
        pack();
        setLocationRelativeTo(comp);
        setVisible(true);
    }

    /**
     * @return the value read, or null after an error (the message is then shown)
     */
    String readValue()
    {
        EqData out = new EqData();
        // A read sends an empty EqData as input, and the answer or error comes back in out.
        eq.get(new EqAdr(fullAdr), new EqData(), out);
        if (out.error() != 0)
        {
            valueLabel.setText("Value: -");
            messageLabel.setText(out.get_string());
            return null;
        }
        String value = out.get_string();
        valueLabel.setText("Value: " + value);
        // The tool tip holds the bare value, without the "Value: " prefix, so it can be copied
        // into the text field as it stands.
        valueLabel.setToolTipText(value);
        return value;
    }

    /**
     * Writes the text as the address's new value, in the type the address has.
     *
     * @return whether the value was set
     */
    boolean setValue(String text)
    {
        EqAdr adr = new EqAdr(fullAdr);
        EqData out = new EqData();
        // The current value is read only to learn the address's data type, so the text is then
        // read into a data object of that type.
        eq.get(adr, new EqData(), out);
        EqData in = new EqData();
        in.set_type(out.type());
        in.set_from_string(text);
        EqData result = new EqData();
        eq.set(adr, in, result);
        if (result.error() != 0)
        {
            messageLabel.setText(result.get_string());
            return false;
        }
        messageLabel.setText("set");
        // Reads the value back so the label shows what the address now holds.
        readValue();
        SwingUtilities.invokeLater(this::repaint);
        return true;
    }
}
