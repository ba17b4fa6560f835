/*
 * Edits a rectangle as four text fields in one shared modal dialog. setText splits a
 * "x,y,width,height" string into the fields. showDialog resets the result, blocks until OK, Cancel
 * or a window close sets the result and hides the dialog, then returns that code. getText joins
 * the fields again and returns null unless all four are plain numbers. Because the one instance is
 * hidden rather than disposed, the fields keep their last values between uses unless setText is
 * called first.
 */
package editor.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * bounds editor:
 * set x, y, width, height
 * 
 */
public class BoundsEditor extends JDialog {

    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    private static BoundsEditor instance;
    /**
     * Holds OK_OPTION or CANCEL_OPTION once a handler has run, otherwise the ERROR_OPTION set by
     * showDialog.
     */
    protected int dialogResultValue = -1;

    /**
     * Created lazily on the first call. Being synchronized, concurrent first calls still get a
     * single instance.
     */
    public static synchronized BoundsEditor getInstance() {
        if (instance == null) {
            instance = new BoundsEditor();
        }
        return instance;
    }

    private BoundsEditor() {
        setModal(true);        
        initComponents();
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing through the title bar counts as Cancel.
                dialogResultValue = CANCEL_OPTION;
            }
        });
    }

    /**
     * Needs at least three commas. For "10,20,300,40" the commas are at 2, 5 and 9, giving "10",
     * "20", "300" and "40". Any further commas stay inside height. With fewer commas an index is
     * -1 and substring throws StringIndexOutOfBoundsException.
     */
    public void setText(String text) {
        int komma1;
        int komma2;
        int komma3;
        String x;
        String y;
        String width;
        String height;

        komma1 = text.indexOf(',');
        komma2 = text.indexOf(',', komma1 + 1);
        komma3 = text.indexOf(',', komma2 + 1);
        x = text.substring(0, komma1);
        y = text.substring(komma1 + 1, komma2);
        width = text.substring(komma2 + 1, komma3);
        height = text.substring(komma3 + 1);
        jTextField1.setText(x);
        jTextField2.setText(y);
        jTextField3.setText(width);
        jTextField4.setText(height);
    }

    public String getText() {
        String text = jTextField1.getText() + "," + jTextField2.getText() + "," + jTextField3.getText() +
                "," + jTextField4.getText();
        // Each part must be one to four digits with no sign or spaces. So "10, 20,300,40",
        // "-5,0,1,1" and any value above 9999 all give null.
        if( text.matches("^\\d{1,4},\\d{1,4},\\d{1,4},\\d{1,4}$")) {
            return text;
        }
        
        return null;
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new JPanel();
        jPanel1.setPreferredSize(new Dimension(200,160));
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jLabel3 = new JLabel();
        jTextField3 = new JTextField();
        jLabel4 = new JLabel();
        jTextField4 = new JTextField();
        jPanel1.setLayout(new GridLayout(4, 2, 10, 20));

        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)),
                "Bounds Editor"));
        jLabel1.setText("  X:");

        jPanel1.add(jLabel1);

        // These placeholder texts show only until setText is called.
        jTextField1.setText("jTextField1");
        jPanel1.add(jTextField1);

        jLabel2.setText("  Y:");
        jPanel1.add(jLabel2);

        jTextField2.setText("jTextField2");
        jPanel1.add(jTextField2);

        jLabel3.setText("  Width:");
        jPanel1.add(jLabel3);

        jTextField3.setText("jTextField3");
        jPanel1.add(jTextField3);

        jLabel4.setText("  Height:");
        jPanel1.add(jLabel4);

        jTextField4.setText("jTextField4");
        jPanel1.add(jTextField4);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // OK and Cancel hide the dialog instead of disposing it, so the singleton can be
                // shown again.
                dialogResultValue = OK_OPTION;
                setVisible(false);
            }
        });

        getRootPane().setDefaultButton(jButtonOK);
        jPanel2.add(jButtonOK);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                dialogResultValue = CANCEL_OPTION;
                setVisible(false);
            }
        });

        jPanel2.add(jButtonCancel);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pack();
    }//GEN-END:initComponents

    public int showDialog(Component parent) {
        // The reset keeps a result from an earlier showing from leaking into this one.
        // ERROR_OPTION stays only if no handler ran before setVisible returned.
        dialogResultValue = ERROR_OPTION;
        setLocationRelativeTo(parent);
        setVisible(true);
        return dialogResultValue;
    }
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    private JTextField jTextField4;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JPanel jPanel1;
    private JPanel jPanel2;
}
