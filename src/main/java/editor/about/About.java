/*
 * Shows a modal dialog with three tabs, About, License and Authors, whose texts are read from
 * classpath resources. The constructor first builds the widgets through initComponents and then
 * reads the three resources in turn, each with the same read, close and report pattern. Version
 * values are appended into the about text right after lines with certain markers. Read errors are
 * handed to ShowException with the tab's name. Closing the window hides and disposes the dialog.
 */
package editor.about;

import JalveZo.ShowException;

import editor.jddd;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JDialog;

import ttf.doocs.clnt.EqCall;

public class About extends JDialog {

    public About(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        // Lines are joined with no separator, so the HTML tags in the resource, not its line
        // breaks, decide the layout.
        String text = "";
        InputStream input = getClass().getClassLoader().getResourceAsStream("editor/about/about_text.html");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = in.readLine()) != null) {
                text = text.concat(line);
                
                // Each value goes right after the line holding its marker, so a line ending in
                // "jddd Version: " shows the version next to it. The four checks are independent
                // and case-sensitive, so a line containing both "Date" and "Java" gets both
                // values, in the order the checks run.
                if( line.contains("jddd Version")) {
                    text = text.concat(jddd.versionString);
                }
                
                if( line.contains("jdoocs Version")) {
                    text = text.concat(EqCall.versionStringWithBuildId());
                }
                if( line.contains("Date")) {
                    text = text.concat(jddd.versionDate);
                }
                if( line.contains("Java")) {
                    text = text.concat(System.getProperty("java.version"));
                }
            }
            in.close();
        } catch (IOException ioe) {
            new ShowException(null, "About", ioe);
        } finally {
            // The finally block also closes the reader when the loop threw. Closing a
            // BufferedReader that is already closed has no effect, so the normal path is
            // unaffected.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                new ShowException(null, "About", ioe);
            }
        }
        // A JLabel renders its text as HTML only when the text starts with <html>, so the
        // resource's first line decides how the label draws.
        jLabel1.setText(text);

        text = "";
        input = getClass().getClassLoader().getResourceAsStream("editor/about/license_text.txt");
        in = null;
        try {
            in = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = in.readLine()) != null) {
                text = text.concat(line);
                // readLine strips line terminators, so a newline is added back to keep the
                // license's own line breaks in the text area.
                text = text.concat("\n");
            }
            in.close();
        } catch (IOException ioe) {
            new ShowException(null, "License", ioe);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                new ShowException(null, "License", ioe);
            }
        }
        jTextArea1.setText(text);
        // Moving the caret to 0 makes the scroll pane show the start of the license rather than
        // wherever the caret lands after setText.
        jTextArea1.setCaretPosition(0);

                
        text = "";
        input = getClass().getClassLoader().getResourceAsStream("editor/about/authors_text.html");
        in = null;
        try {
            in = new BufferedReader(new InputStreamReader(input));
            String line;
            while ((line = in.readLine()) != null) {
                // Joined without separators, like the about text, so this resource is also
                // expected to carry its layout in HTML.
                text = text.concat(line);
            }
            in.close();
        } catch (IOException ioe) {
            new ShowException(null, "Authors", ioe);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
                new ShowException(null, "Authors", ioe);
            }
        }
        jLabel2.setText(text);
    }

    /**
     * Builds the tabs. A plain panel holds the about label, a scroll pane holds the license area
     * in the centre of a BorderLayout so it fills its tab, and another panel holds the authors
     * label. pack then sizes the dialog from the 450 by 500 preferred size of the tab pane.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();

        setTitle("About jddd");
        // The title-bar close is routed to closeDialog, so the dialog is disposed rather than only
        // hidden.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jTabbedPane1.setPreferredSize(new java.awt.Dimension(450, 500));
        jPanel1.setPreferredSize(new java.awt.Dimension(300, 300));

        jPanel1.add(jLabel1);

        jLabel1.getAccessibleContext().setAccessibleName("jLabel1");
        jTabbedPane1.addTab("  About  ", jPanel1);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jTextArea1.setColumns(20);
        // A monospaced font keeps any column alignment in the plain-text license.
        jTextArea1.setFont(new java.awt.Font("Monospaced", 0, 12));
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jTabbedPane1.addTab("  License  ", jPanel2);

        jPanel3.add(jLabel2);

        jTabbedPane1.addTab("  Authors  ", jPanel3);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    private void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Runs the dialog on its own with a fresh JFrame as owner. Because the dialog is modal,
        // setVisible blocks until it is closed.
        new About(new javax.swing.JFrame(), true).setVisible(true);
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextArea jTextArea1;
    // End of variables declaration//GEN-END:variables
}
