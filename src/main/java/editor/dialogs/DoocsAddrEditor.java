/*
 * Shows a modal chooser in which the user picks an address from a DoocsTreeView and trims it with
 * four check boxes. Selecting a tree node, toggling a box or double-clicking rebuilds the address
 * through getAddr and writes it into the text field, which the user may still edit afterwards. One
 * shared instance comes from getInstance, so the tree state and box settings persist between calls
 * to showDialog. showDialog blocks until OK, Cancel, a double-click or closing hides the dialog,
 * then returns the result code that handler stored.
 */
package editor.dialogs;

import editor.DoocsTreeView;
import editor.IAddrEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class DoocsAddrEditor extends JDialog implements IAddrEditor {
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    
    /**
     * Result of the last showing. showDialog resets it to ERROR_OPTION, and the OK, Cancel,
     * double-click and window-closing handlers overwrite it before the dialog hides.
     */
    protected int dialogResultValue = ERROR_OPTION;
    
    private static DoocsAddrEditor instance = null;
    /**
     * Creates the dialog lazily on the first call. It is synchronized so that two concurrent first
     * calls cannot build two dialogs, and the private constructor makes this the only way to get
     * one from outside the class.
     */
    public static synchronized DoocsAddrEditor getInstance() {
        if (instance ==null) instance = new DoocsAddrEditor();
        return instance;
    }
    
    private JButton jButtonOK;
    private JButton jButtonCancel;
    private DoocsTreeView treeView;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanelSouth;
    /**
     * Each of these four boxes decides whether getAddr copies the matching slash-separated segment
     * of the tree address.
     */
    private javax.swing.JCheckBox fac;
    private javax.swing.JCheckBox dev;
    private javax.swing.JCheckBox loc;
    private javax.swing.JCheckBox prop;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Holds the address last built by getAddr, plus any manual edits, which getTextFieldAddr reads
     * back.
     */
    private javax.swing.JTextField jTextField1;
    
    private DoocsAddrEditor() {
        super();
        setModal(true);
        initComponents();
       setTitle("Doocs Address Chooser");
        addWindowListener(
                new java.awt.event.WindowAdapter() {
                    // JDialog hides on close by default, so the blocked setVisible call in
                    // showDialog returns and reports CANCEL_OPTION.
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        dialogResultValue = CANCEL_OPTION;
                    }
                }
        );
    }
    
    @Override
    public String getTextFieldAddr() {
        // This can differ from getAddr, because the user may type into the field after making a
        // selection.
        return jTextField1.getText();
    }
    
    @Override
    public String getAddr() {
        // With no tree address there is no result, so callers get null rather than an empty path.
        if (treeView.getDoocsAddr() == null) {
            return null;
        } else {
            String [] temp = treeView.getDoocsAddr().split("/");
            StringBuilder buf = new StringBuilder("");
            // Always emits four slots joined by three slashes, and fills a slot only when its box
            // is checked and the split produced that segment. For FAC/DEV/LOC/PROP with device
            // unchecked, the result is FAC//LOC/PROP. For A/B with all boxes checked, it is A/B//.
            // Segments past the fourth are dropped.
            for (int i=0; i < 4; i++) {
                if (i==0 && temp.length > 0 && fac.isSelected() ) buf.append(temp[i]);
                if (i==1 && temp.length > 1 && dev.isSelected() ) buf.append(temp[i]);
                if (i==2 && temp.length > 2 && loc.isSelected() ) buf.append(temp[i]);
                if (i==3 && temp.length > 3 && prop.isSelected() ) buf.append(temp[i]);
                if (i <3) buf.append("/");
            }
            return buf.toString();
        }
    }
    
    
    @Override
    public void setAddr(String addr) {
        // Only the tree is updated here; the text field is not written.
        treeView.setDoocsAddr(addr);
    }
    
    @Override
    public void addMouseListener(MouseListener ml) {
        // Outside listeners are attached to the tree, not to the dialog, so they receive mouse
        // events on the tree.
        treeView.addMouseListener(ml);
    }
    
    @Override
    public void addActionListener(ActionListener al) {
        // The same listener hears both buttons, in addition to the handlers from initComponents
        // that store the result and hide the dialog.
        jButtonCancel.addActionListener(al);
        jButtonOK.addActionListener(al);
    }
    
    /**
     * setSelected fires no ActionEvent, so the text field keeps its old address until the next
     * tree selection or box click.
     */
    public void setCheckBoxSelection(boolean f, boolean d, boolean l, boolean p) {
        fac.setSelected(f);
        dev.setSelected(d);
        loc.setSelected(l);
        prop.setSelected(p);
    }
    
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jScrollPane1.setPreferredSize(new java.awt.Dimension(400, 600));

        treeView = new DoocsTreeView();
        treeView.fillDefault();
        // jTextField1 is only created further down this method, so these handlers rely on it being
        // assigned before any tree or box event arrives.
        treeView.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                jTextField1.setText(getAddr());
            }
        });
        treeView.addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // A double-click accepts the node at once, acting like OK with the segments the
                // boxes currently allow.
                if (evt.getClickCount() == 2) {
                    jTextField1.setText(getAddr());
                    dialogResultValue = OK_OPTION;
                    setVisible(false);
                }
            }
        } );

        jScrollPane1.setViewportView(treeView);
        
        getContentPane().add(jScrollPane1, BorderLayout.CENTER );
        
        jPanel1 = new javax.swing.JPanel();
        
        fac = new JCheckBox("facility", true);
        fac.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent event) {
                jTextField1.setText(getAddr());
                
            }
        });
        dev = new JCheckBox("device", true);
        dev.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent event) {
                jTextField1.setText(getAddr());
                
            }
        });
        loc = new JCheckBox("location", true);
        loc.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent event) {
                jTextField1.setText(getAddr());
                
            }
        });
        prop = new JCheckBox("property", true);
        prop.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent event) {
                jTextField1.setText(getAddr());
                
            }
        });
        
        jPanel1.add(fac);
        jPanel1.add(dev);
        jPanel1.add(loc);
        jPanel1.add(prop);
        
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        
        jPanel2 = new javax.swing.JPanel();
        
        jTextField1 = new javax.swing.JTextField();
        jTextField1.setSize(380, 25);
        jTextField1.setPreferredSize(new java.awt.Dimension(380, 25));
        
        jPanel2.add(jTextField1);
        
        jPanel3 = new javax.swing.JPanel();
        
        jButtonOK = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        
        jButtonOK.setText("OK");
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
        jPanel3.add(jButtonOK);
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                dialogResultValue = OK_OPTION;
                setVisible(false);
            }
        });
        
        jButtonCancel.setText("Cancel");
        jPanel3.add(jButtonCancel);
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                dialogResultValue = CANCEL_OPTION;
                setVisible(false);
            }
        });
        
        jPanelSouth = new javax.swing.JPanel();
        jPanelSouth.setLayout(new GridLayout(3,1));
        // A Swing component has only one parent, so adding jPanel1 here moves it out of the NORTH
        // slot. The boxes end up as the first of the three south rows, above the text field and
        // the buttons.
        jPanelSouth.add(jPanel1);
        jPanelSouth.add(jPanel2);
        jPanelSouth.add(jPanel3);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH );
        pack();
    }
    
        
    public int showDialog(Component parent) {
        // The reset comes first so that a stale result from an earlier showing is never returned.
        // Because the dialog is modal, setVisible(true) blocks until a handler hides it, and the
        // value read afterwards is the one that handler stored.
        dialogResultValue = ERROR_OPTION;
        setLocationRelativeTo(parent);
        setVisible(true);
        return dialogResultValue;
    }
}
