/*
 * Modal dialog that edits four numbers labelled X1, Y1, X2 and Y2, read and written as one
 * comma-separated string. setText spreads a string over the four fields, and getText joins them
 * again only when each one is a short unsigned integer. showDialog blocks until OK, Cancel or
 * closing hides the dialog, then returns which of these ended it. One shared instance from
 * getInstance keeps the last entered values between uses.
 */
package editor.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PointsEditor extends JDialog {
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    
    /**
     * Set by the OK, Cancel and window-closing handlers; showDialog resets it before each showing.
     */
    protected int dialogResultValue = ERROR_OPTION;
    
    private static PointsEditor instance = null;
    public static synchronized PointsEditor getInstance() {
        if (instance ==null) instance = new PointsEditor();
        return instance;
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
    
    private PointsEditor() {
        super();
        setModal(true);
        initComponents();
        addWindowListener(
                new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        dialogResultValue = CANCEL_OPTION;
                    }
                }
        );
    }
    
    /**
     * Cuts at the first three commas, so 10,20,30,40 fills X1, Y1, X2 and Y2 in that order, and
     * 10,20,30,40,50 leaves 40,50 in the last field. With fewer than three commas, one of the
     * searches returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public void setText(String text) {
        int komma1 = text.indexOf(',');
        int komma2 = text.indexOf(',', komma1 + 1);
        int komma3 = text.indexOf(',', komma2 + 1);
        
        String x = text.substring(0, komma1);
        String y = text.substring(komma1 + 1, komma2);
        String width = text.substring(komma2 + 1, komma3);
        String height = text.substring(komma3 + 1);
        
        jTextField1.setText(x);
        jTextField2.setText(y);
        jTextField3.setText(width);
        jTextField4.setText(height);
    }
    
    public String getText() {
        String text = jTextField1.getText() + "," + jTextField2.getText()+","+jTextField3.getText()+","+
                jTextField4.getText();
        // Each field must be one to four digits, with no sign, dot or spaces. 10,20,300,4000 is
        // returned, while 10,20,30,40000 or a negative value gives null.
        if (text.matches("^\\d{1,4},\\d{1,4},\\d{1,4},\\d{1,4}$")) return text;
        return null;
    }
    
    private void initComponents() {
        
        jPanel1 = new JPanel();
        jPanel1.setPreferredSize(new Dimension(200, 160));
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
        
        // Four rows, each a label and a field.
        jPanel1.setLayout(new GridLayout(4, 2, 10, 20));
        
        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Points Editor"
                ));
        jLabel1.setText("  X1:");
        jPanel1.add(jLabel1);
        
        // These placeholder texts fail the pattern in getText, so it returns null until setText or
        // the user supplies numbers.
        jTextField1.setText("jTextField1");
        jPanel1.add(jTextField1);
        
        jLabel2.setText("  Y1:");
        jPanel1.add(jLabel2);
        
        jTextField2.setText("jTextField2");
        jPanel1.add(jTextField2);
        
        jLabel3.setText("  X2:");
        jPanel1.add(jLabel3);
        
        jTextField3.setText("jTextField3");
        jPanel1.add(jTextField3);
        
        jLabel4.setText("  Y2:");
        jPanel1.add(jLabel4);
        
        jTextField4.setText("jTextField4");
        jPanel1.add(jTextField4);
        
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                dialogResultValue = OK_OPTION;
                setVisible(false);
            }
        });
        
        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        jPanel2.add(jButtonOK);
        
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                dialogResultValue = CANCEL_OPTION;
                setVisible(false);
            }
        });
        jPanel2.add(jButtonCancel);
        
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        
        pack();
    }
    
    public int showDialog(Component parent) {
        // The reset comes first, so a stale result from an earlier showing is never returned.
        // setVisible(true) blocks until a handler stores the result and hides the dialog.
        dialogResultValue = ERROR_OPTION;
        setLocationRelativeTo(parent);
        setVisible(true);
        return dialogResultValue;
    }
}
