/*
 * A combo box offering nine plot mark choices as icons. A parallel array maps each list index back
 * to a `DOOCSChannel.Marks` value, so `getStyle` can turn the current selection into a mark. Icons
 * are loaded as class-relative resources, so they resolve against the package of the `CyvoTecAxis`
 * class.
 */
package CyvoTec.utils;

import CyvoTec.DOOCSChannel;
import CyvoTec.CyvoTecAxis;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

public class MarksComboBox extends JComboBox<ImageIcon> {

    int selectedItem = -1;

    /**
     * Filled in step with `addItem`, so `marks[i]` is the mark whose icon sits at list index i.
     * Adding, removing or reordering an icon needs the same change here.
     */
    private DOOCSChannel.Marks[] marks;

    public MarksComboBox() {
        super();
        marks = new DOOCSChannel.Marks[9];
        // An axis instance is built here only so that its class can be used for the icon resource
        // lookups below.
        Class cl = new CyvoTecAxis(CyvoTecAxis.AxisType.YAxis).getClass();
        ImageIcon markNoneIcon = new ImageIcon(cl.getResource(
                                     "icons/None_icon.gif"));

        this.addItem(markNoneIcon);
        marks[0] = DOOCSChannel.Marks.None;

        ImageIcon markDotIcon = new ImageIcon(cl.getResource(
                                    "icons/Dot_icon.gif"));

        this.addItem(markDotIcon);
        marks[1] = DOOCSChannel.Marks.Dot;

        ImageIcon markCrossIcon = new ImageIcon(cl.getResource(
                                      "icons/Cross_icon.gif"));

        this.addItem(markCrossIcon);
        marks[2] = DOOCSChannel.Marks.Cross;

        ImageIcon markCrossSmallIcon = new ImageIcon(cl.getResource(
                                           "icons/CrossSmall_icon.gif"));

        this.addItem(markCrossSmallIcon);
        marks[3] = DOOCSChannel.Marks.CrossSmall;

        ImageIcon marksSquareIcon = new ImageIcon(cl.getResource(
                                        "icons/Square_icon.gif"));

        this.addItem(marksSquareIcon);
        marks[4] = DOOCSChannel.Marks.Square;

        ImageIcon markCross45Icon = new ImageIcon(cl.getResource(
                                        "icons/Cross45_icon.gif"));

        this.addItem(markCross45Icon);
        marks[5] = DOOCSChannel.Marks.Cross45;

        ImageIcon markCircleIcon = new ImageIcon(cl.getResource(
                                       "icons/Circle_icon.gif"));

        this.addItem(markCircleIcon);
        marks[6] = DOOCSChannel.Marks.Circle;

        ImageIcon markTriangleIcon = new ImageIcon(cl.getResource(
                                         "icons/Triangle_icon.gif"));

        this.addItem(markTriangleIcon);
        marks[7] = DOOCSChannel.Marks.Triangle;

        ImageIcon markDiamondIcon = new ImageIcon(cl.getResource(
                                        "icons/Diamond_icon.gif"));

        this.addItem(markDiamondIcon);
        marks[8] = DOOCSChannel.Marks.Diamond;
        // Not editable, so the box shows only the icons in the list and no typed value.
        setEditable(false);
    }

    /**
     * Returns the mark for the selected list index; for example, index 2 gives `Cross`. When
     * nothing is selected, `getSelectedIndex` is -1 and the method falls back to `marks[0]`, which
     * is `None`.
     */
    public DOOCSChannel.Marks getStyle() {
        int i = this.getSelectedIndex();

        if (i >= 0) {
            return marks[getSelectedIndex()];
        } else {
            return marks[0];
        }
    }
}
