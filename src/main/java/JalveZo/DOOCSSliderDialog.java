package JalveZo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a slider's step size.
 */
public class DOOCSSliderDialog extends JDialog
{
    private final JTextField textField;
    /**
     * Only OK replaces this, so Cancel and the window's close box both return "CANCEL".
     */
    private String result = "CANCEL";

    public DOOCSSliderDialog(double stepSize)
    {
        setTitle("Step Size");
        // Being modal, setVisible(true) in showDialog blocks until the dialog is disposed.
        setModal(true);
        textField = new JTextField(String.valueOf(stepSize), 10);
        JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
        center.add(new JLabel("Step size:"));
        center.add(textField);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            result = textField.getText();
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the text field presses OK.
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Shows the dialog beside the component until it is closed.
     *
     * @return the text entered, or "CANCEL" when the dialog was cancelled or closed
     */
    public String showDialog(JComponent comp)
    {
        pack();
        setLocationRelativeTo(comp);
        setVisible(true);
        return result;
    }
}
