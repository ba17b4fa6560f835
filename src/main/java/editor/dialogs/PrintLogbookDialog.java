/*
 * Modal dialog that collects a title, a print location and a free-text body, each held in one
 * component behind a setter and getter pair. The title pair overrides JDialog's own, so it reads
 * and writes the Title field instead of the window caption. getInstance hands out one shared
 * dialog, while the public constructor builds another one. showDialog blocks until OK, Cancel or
 * closing hides the dialog, then returns which of these ended it.
 */
package editor.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PrintLogbookDialog extends JDialog {
    
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    
    /**
     * Set by the OK, Cancel and window-closing handlers; showDialog resets it before each showing.
     */
    protected int dialogResultValue = ERROR_OPTION;
    
    private static PrintLogbookDialog instance = null;
    public static synchronized PrintLogbookDialog getInstance() {
        if (instance ==null) instance = new PrintLogbookDialog();
        return instance;
    }
    
    private JButton jButtonCancel;
    private JButton jButtonOK;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextArea jTextArea1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    
    private PrintLogbookDialog() {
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
     * A separate modal dialog, placed relative to comp.
     */
    public PrintLogbookDialog(Component comp) {
        // Runs the full private construction first so that the components exist. showDialog later
        // positions the dialog again relative to its own argument.
        this();
        setLocationRelativeTo(comp);
    }
    
    @Override
    public void setTitle(String title) {
        jTextField1.setText(title);
    }
    
    @Override
    public String getTitle() {
        // Returns the field text, so any caller asking this dialog for its title gets the user's
        // entry.
        return jTextField1.getText();
    }
    
    public void setPrintLocation(String loc) {
        jTextField2.setText(loc);
    }
    
    public String getPrintLocation() {
        return jTextField2.getText();
    }
    
    public void setText(String text) {
        jTextArea1.setText(text);
    }
    
    public String getText() {
        return jTextArea1.getText();
    }
    
    private void initComponents() {
        jPanel1 = new JPanel();
        // The title row sits on top and the location row below it, each with a label at WEST and
        // the field stretching across CENTER.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        jPanel1.setLayout(new BorderLayout());

        jPanel4 = new JPanel();
        jPanel4.setLayout(new BorderLayout());
        jPanel4.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        jPanel5 = new JPanel();
        jPanel5.setLayout(new BorderLayout());
        jPanel5.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        jTextField1 = new JTextField();

        jTextField2 = new JTextField();

        jPanel4.add(new JLabel("Title:   "), BorderLayout.WEST);
        jPanel4.add(jTextField1, BorderLayout.CENTER);

        jPanel5.add(new JLabel("Location:   "), BorderLayout.WEST);
        jPanel5.add(jTextField2, BorderLayout.CENTER);

        jPanel1.add(jPanel4, BorderLayout.NORTH);
        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        jPanel2 = new JPanel();
        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setLayout(new BorderLayout());

        jTextArea1 = new JTextArea();
        // The fixed preferred size and word wrapping make long lines break at word boundaries
        // within the area, instead of widening the dialog.
        jTextArea1.setPreferredSize(new Dimension(500, 200));
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);

        jPanel2.add(new JLabel("Text:"), BorderLayout.NORTH);
        jPanel2.add(jTextArea1, BorderLayout.CENTER);

        jPanel3 = new JPanel();

        jButtonOK = new JButton();
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                dialogResultValue = OK_OPTION;
                setVisible(false);
            }
        });

        // Enter in the single-line fields triggers OK, but in the text area Enter inserts a line
        // break instead.
        getRootPane().setDefaultButton(jButtonOK);
        jPanel3.add(jButtonOK);

        jButtonCancel = new JButton();
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                dialogResultValue = CANCEL_OPTION;
                setVisible(false);
            }
        });
        jPanel3.add(jButtonCancel);

        getContentPane().add(jPanel1, BorderLayout.NORTH);
        getContentPane().add(jPanel2, BorderLayout.CENTER);
        getContentPane().add(jPanel3, BorderLayout.SOUTH);

        pack();
    }
    
    public int showDialog(Component parent) {
        // The reset comes first, so a stale result from an earlier showing is never returned.
        dialogResultValue = ERROR_OPTION;
        setLocationRelativeTo(parent);
        // The focus request is placed before setVisible because the modal call blocks: code after
        // it runs only once the dialog is hidden.
        jTextArea1.requestFocus();
        setVisible(true);
        return dialogResultValue;
    }
}
