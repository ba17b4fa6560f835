package CyvoTec.utils;

import CyvoTec.DOOCSChannel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * Combo box of the interpretations of a channel's data (which part of complex or multi-channel
 * data is plotted), each shown as an icon with its name; getStyle gives the one selected.
 */
public class InterpretationComboBox extends JComboBox<ImageIcon> {

    /**
     * Item i of the box stands for interpretations[i]; getStyle relies on this order.
     */
    private final DOOCSChannel.Interpretation[] interpretations = DOOCSChannel.Interpretation.values();

    public InterpretationComboBox() {
        super();
        for (DOOCSChannel.Interpretation i : interpretations) {
            // A 70 x 14 image, with the name drawn on baseline 11.
            BufferedImage img = new BufferedImage(70, 14, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.BLACK);
            g.setFont(new Font("Arial", Font.PLAIN, 11));
            g.drawString(i.name(), 2, 11);
            g.dispose();
            addItem(new ImageIcon(img, i.name()));
        }
        setEditable(false);
    }

    public DOOCSChannel.Interpretation getStyle() {
        int i = getSelectedIndex();
        // With nothing selected (-1), the first interpretation is returned.
        return interpretations[i >= 0 ? i : 0];
    }
}
