/*
 * Asks for a name and password in a modal dialog and returns them to the caller. The constructor
 * builds the form and fills both fields. showDialog packs, positions and shows the dialog, which
 * blocks until OK or Cancel disposes it, and then reads both fields into a two-element array.
 * Cancel is signalled only by the literal "CANCEL" left in the password slot. A title-bar close
 * uses JDialog's default hide behaviour, so the fields come back as typed.
 */
package editor.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthenticationEditor extends JDialog
{
	public AuthenticationEditor(String name, String password, String title)
	{
		super();
		setModal(true);
		setTitle(title);
		initComponents();
		jTextField1.setText(name);
		jTextField2.setText(password);
		// With a name already known, focus goes to the password field, the one the user still has
		// to fill.
		if( name != null ) {
			jTextField2.requestFocus();
		}
	}

	/**
	 * result[0] is the name and result[1] is the password. After Cancel, result[1] is "CANCEL"
	 * whatever was typed.
	 */
	public String[] showDialog(Component parent)
	{
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
		String[] result = new String[2];
		result[0] = getSVNName();
		result[1] = getSVNPassword();
		return result;
	}
	
	public void setDescription(String text) {
		jLabelDescription.setText(text);
		// The fixed 280 by 80 size is only laid out by the pack in showDialog, so call this before
		// showDialog.
		jLabelDescription.setPreferredSize(new Dimension(280,80));
	}
	
	public void setSVNName(String name) {
		jTextField1.setText(name);
	}
	
	public void setSVNPassword(String passw) {
		jTextField2.setText(passw);
	}

	public String getSVNName() {
		return jTextField1.getText();
	}
	
	public String getSVNPassword() {
		// getPassword returns a char array, which is turned into a String for the result.
		return new String(jTextField2.getPassword());
	}
	
	private void initComponents()//GEN-BEGIN:initComponents
	{
		jPanel1 = new JPanel();
		jPanel1.setPreferredSize(new Dimension(300,120));
		jPanel2 = new JPanel();
		jPanelDescription = new JPanel();
		jButtonOK = new JButton();
		jButtonCancel = new JButton();
		jLabel1 = new JLabel();
		jTextField1 = new JTextField();
		jLabel2 = new JLabel();
		jTextField2 = new JPasswordField();
		jLabelDescription = new JLabel();
		
		jPanelDescription.add(jLabelDescription);
		getContentPane().add(jPanelDescription, BorderLayout.NORTH);
		
		// Two rows of label and field, with 10 px horizontal and 20 px vertical gaps. The grid
		// fills in the order that components are added below.
		jPanel1.setLayout(new GridLayout(2,2,10,20));
		jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)), "Authentification Editor"));
		
		jLabel1.setText("  Name:");
		
		jPanel1.add(jLabel1);
		
		jPanel1.add(jTextField1);
		
		jLabel2.setText("  Password:");
		
		jPanel1.add(jLabel2);
		
		jPanel1.add(jTextField2);
		
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_btnOKActionPerformed(evt);
			}
		});
		
		// Enter in either field triggers OK.
		getRootPane().setDefaultButton(jButtonOK);
		jPanel2.add(jButtonOK);
		
		jButtonCancel.setText("Cancel");
		jButtonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				m_btnCancelActionPerformed(evt);
			}
		});
		
		jPanel2.add(jButtonCancel);
		
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		
	}//GEN-END:initComponents
	
	private void m_btnOKActionPerformed(ActionEvent evt)//GEN-FIRST:event_m_btnOKActionPerformed
	{
		dispose();
	}//GEN-LAST:event_m_btnOKActionPerformed
	
	private void m_btnCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_m_btnCancelActionPerformed
	{
		// Overwriting the password is the only way a cancel reaches the caller of showDialog.
		jTextField2.setText("CANCEL");
		dispose();
	}//GEN-LAST:event_m_btnCancelActionPerformed

	private JLabel jLabelDescription;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JTextField jTextField1;
	private JPasswordField jTextField2;
	public JButton jButtonCancel;
	public JButton jButtonOK;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanelDescription;
}
