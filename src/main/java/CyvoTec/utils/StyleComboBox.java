/*
 * A non-editable combo box that shows eight line-style icons and maps the selected row back to a
 * DOOCSChannel.LineStyle. The constructor adds each icon and fills the matching styles slot in the
 * same order, so a list index equals an index into styles.
 */
package CyvoTec.utils;

import CyvoTec.DOOCSChannel;
import CyvoTec.CyvoTecAxis;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

public class StyleComboBox extends JComboBox<ImageIcon> {

	int selectedItem=-1;
	/**
	 * Parallel to the combo items: styles[i] is the style that item i shows. Adding an icon
	 * without filling its slot would break getStyle.
	 */
	private DOOCSChannel.LineStyle[] styles=new DOOCSChannel.LineStyle[8];
	
	public StyleComboBox() {
		super();
		// Icons are loaded relative to the CyvoTecAxis class, so the "icons/" paths resolve next
		// to that class.
		Class cl= (new CyvoTecAxis(CyvoTecAxis.AxisType.YAxis)).getClass();
		ImageIcon styleNoLineIcon = new ImageIcon(cl.getResource("icons/StyleNoLine_icon.gif"));
		addItem(styleNoLineIcon);
		styles[0]=DOOCSChannel.LineStyle.NoLine;
		ImageIcon styleLineIcon = new ImageIcon(cl.getResource("icons/StyleLine_icon.gif"));
		addItem(styleLineIcon);
		styles[1]=DOOCSChannel.LineStyle.Line;
		ImageIcon styleLineFilledIcon= new ImageIcon(cl.getResource("icons/StyleLineFilled_icon.gif"));
		addItem(styleLineFilledIcon);
		styles[2]=DOOCSChannel.LineStyle.LineFilled;
		ImageIcon styleBarIcon= new ImageIcon(cl.getResource("icons/StyleBar_icon.gif"));
		addItem(styleBarIcon);
		styles[3]=DOOCSChannel.LineStyle.Bar;
		ImageIcon styleBarFilledIcon= new ImageIcon(cl.getResource("icons/StyleBarFilled_icon.gif"));
		addItem(styleBarFilledIcon);
		styles[4]=DOOCSChannel.LineStyle.BarFilled;
		ImageIcon styleVarBarIcon= new ImageIcon(cl.getResource("icons/StyleVarBar_icon.gif"));
		addItem(styleVarBarIcon);
		styles[5]=DOOCSChannel.LineStyle.VarBar;
		ImageIcon styleCandleFullIcon= new ImageIcon(cl.getResource("icons/StyleCandleStickFull_icon.gif"));
		addItem(styleCandleFullIcon);
		styles[6]=DOOCSChannel.LineStyle.CandleStickFull;
		ImageIcon styleCandleAvrIcon= new ImageIcon(cl.getResource("icons/StyleCandleStickAvr_icon.gif"));
		addItem(styleCandleAvrIcon);
		styles[7]=DOOCSChannel.LineStyle.CandleStickAvr;
		setEditable(false);
	}
	
	/**
	 * With no selection (index -1), it falls back to NoLine instead of indexing out of range.
	 */
	public DOOCSChannel.LineStyle getStyle(){
		int i = getSelectedIndex();
		if(i>=0){
			return styles[getSelectedIndex()];
		} else {
			return styles[0];
		}
	}

}
