/*
 * Modal dialog for editing a pair of grid values, X and Y. They are exchanged either as one
 * comma-joined string through setText and getText, or as floats through the grid setters and
 * getters. One shared instance from getInstance keeps the last values between uses, and both
 * fields start at 10. showDialog blocks until OK, Cancel or closing hides the dialog, then returns
 * which of these ended it.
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

public class GridSizeEditor extends JDialog {
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    
    /**
     * Set by the OK, Cancel and window-closing handlers; showDialog resets it before each showing.
     */
    protected int dialogResultValue = ERROR_OPTION;
    
    private static GridSizeEditor instance = null;
    public static synchronized GridSizeEditor getInstance() {
        if (instance ==null) instance = new GridSizeEditor();
        return instance;
    }
    
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JPanel jPanel1;
    private JPanel jPanel2;
    
    private GridSizeEditor() {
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
     * Splits at the first comma only, so "12,8" fills X with 12 and Y with 8, while "1,2,3" gives
     * Y the text 2,3. Text without a comma makes indexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public void setText(String text) {
        int komma = text.indexOf(',');
        
        String gridx = text.substring(0, komma);
        String gridy = text.substring(komma + 1);
        
        jTextField1.setText(gridx);
        jTextField2.setText(gridy);
    }
    
    public String getText() {
        // Returns the joined text when each side is digits with at most one dot, such as 2.5,10,
        // and returns null for text such as 1,abc. The second pattern also lets either side be
        // empty, so an empty field still yields a non-null result.
        String text = jTextField1.getText()+","+jTextField2.getText();
        if (text.matches("^\\d{1,4},\\d{1,4}$")) return text;
        if (text.matches("^[0-9]*\\.?[0-9]*,[0-9]*\\.?[0-9]*$")) return text;
        return null;
    }
    
    public void setGridX(float gridx) {
        // Concatenating a float always prints a decimal point, so 10f appears as 10.0.
        jTextField1.setText(""+gridx);
    }
    
    public void setGridY(float gridy) {
        jTextField2.setText(""+gridy);
    }
    
    public float getGridX() {
        // Float.parseFloat throws NumberFormatException for text such as abc or an empty field,
        // but ignores surrounding whitespace.
        return Float.parseFloat(jTextField1.getText());
    }
    
    public float getGridY() {
        return Float.parseFloat(jTextField2.getText());
    }
    
    private void initComponents() {
        
        jPanel1 = new JPanel();
        jPanel1.setPreferredSize(new Dimension(200, 120));
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        
        // Two rows, each a label and a field, with a 40 pixel vertical gap between them.
        jPanel1.setLayout(new GridLayout(2, 2, 10, 40));
        
        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Grid Size Editor"
                ));
        jLabel1.setText("  Grid X:");
        jPanel1.add(jLabel1);
        
        jTextField1.setText("10");
        jPanel1.add(jTextField1);
        
        jLabel2.setText("  Grid Y:");
        jPanel1.add(jLabel2);
        
        jTextField2.setText("10");
        jPanel1.add(jTextField2);
        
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
        // The dialog is modal, so setVisible(true) returns only after a handler has stored the
        // result and hidden the dialog.
        dialogResultValue = ERROR_OPTION;
        setLocationRelativeTo(parent);
        setVisible(true);
        return dialogResultValue;
    }
}
