/*
 * Lets the user pick one node of an InspectorTree in a shared modal dialog and returns the choice
 * as a slash-separated path. showDialog resets the result and blocks until OK, a double-click,
 * Cancel or a window close sets it and hides the dialog. The caller then reads the selection
 * through getComponent. The single instance is only hidden, so the tree and its selection carry
 * over between uses.
 */
package editor.dialogs;

import editor.InspectorTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * choose component editor:
 *
 */
public class ChooseComponentEditor extends JDialog {

    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;
    private static ChooseComponentEditor instance;
    protected int dialogResultValue = -1;
    private JButton jButtonOK;
    private JButton jButtonCancel;
    public InspectorTree tree;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;

    /**
     * Created lazily on the first call, and synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized ChooseComponentEditor getInstance() {
        if (instance == null) {
            instance = new ChooseComponentEditor();
        }
        return instance;
    }

    private ChooseComponentEditor() {
        setTitle("jddd Component Chooser");
        setModal(true);
        initComponents();
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                dialogResultValue = CANCEL_OPTION;
            }
        });
    }

    private void initComponents() {
        tree = new InspectorTree();
        // Single selection makes getSelectionPath describe the user's one choice.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent evt) {
                // A double-click anywhere in the tree confirms as OK with whatever is selected at
                // that moment, which may be nothing.
                if (evt.getClickCount() == 2) {
                    dialogResultValue = OK_OPTION;
                    setVisible(false);
                }
            }
        });

        jScrollPane1 = new JScrollPane(tree);
        jScrollPane1.setPreferredSize(new Dimension (400, 600));
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                dialogResultValue = OK_OPTION;
                setVisible(false);
            }
        });

        jButtonCancel = new JButton();
        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent ae) {                
                dialogResultValue = CANCEL_OPTION;
                setVisible(false);
            }
        });

        getRootPane().setDefaultButton(jButtonOK);
        jPanel2.add(jButtonOK);
        jPanel2.add(jButtonCancel);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pack();
    }

    /**
     * A lone root returns its own toString. Otherwise the root is skipped and the remaining nodes
     * are joined with "/": the path root, panel, button gives "panel/button". Returns null when
     * nothing is selected.
     */
    public String getComponent() {
        TreePath tpath = tree.getSelectionPath();
        if (tpath != null) {
            if (tpath.getPathCount() >= 1) {

                if (tpath.getPathCount() == 1) {
                    return tpath.getPathComponent(0).toString();
                }
                String path = "";
                for (int i = 1; i < tpath.getPathCount(); i++) {
                    path = path + tpath.getPathComponent(i).toString();
                    if (i < tpath.getPathCount() - 1) {
                        path = path + "/";
                    }
                }
                return path;
            }

        }
        return null;        
    }

    /**
     * Returns OK_OPTION or CANCEL_OPTION from the handlers, and ERROR_OPTION only if none ran
     * before setVisible returned.
     */
    public int showDialog(Component parent) {
        dialogResultValue = ERROR_OPTION;
        setLocationRelativeTo(parent);
        setVisible(true);
        return dialogResultValue;
    }
}
