package JalveZo;

import editor.jddd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

import jsvnbrowser.JSVNFileInfo;

/**
 * An image file shown in a panel, scaled to the component's size.
 */
public class DOOCSIcon extends DOOCSLayeredPane
{
    private String doocsIconFile = null;
    private Image image = null;

    public DOOCSIcon()
    {
        // Not opaque, so what lies under the icon shows where the image is transparent or missing.
        setOpaque(false);
        // A new icon is 50 by 50 until bounds are set.
        setSize(50, 50);
    }

    /**
     * Reads the image: a URL, or a file name relative to the panel's file.
     */
    public void setDoocsIconFile(String file)
    {
        doocsIconFile = file;
        JSVNFileInfo info = DOOCSParameter.getDoocsFilePath(file, this);
        // A file that cannot be found or read leaves no image, and in run mode nothing is drawn.
        image = (info == null || info.buf == null) ? null : new ImageIcon(info.buf).getImage();
        repaint();
    }

    public String getDoocsIconFile()
    {
        return doocsIconFile;
    }

    /**
     * @return the image's own size, or null without an image
     */
    public Dimension getOrgSize()
    {
        return image == null ? null : new Dimension(image.getWidth(null), image.getHeight(null));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Null when the icon lies in no layered pane; then no frame is drawn either.
        DOOCSLayeredPane panel = DOOCSParameter.getLastLayeredPane(this);
        if (image != null)
        {
            // Stretched to the component, so the image's proportions are not kept.
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        } else if (panel != null && panel.isEditMode())
        {
            // without an image a frame shows where the icon is
            g.setColor(Color.GRAY);
            // One less than the size, so the right and bottom lines lie inside the component.
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }

    @Override
    public DOOCSParameter[] getDOOCSParameterList()
    {
        // iconFile is added to the list built by DOOCSIncludeComponent.parameters.
        return DOOCSIncludeComponent.parameters(new DOOCSParameter("iconFile", jddd.ParameterTypes.ICONFILE,
                jddd.Levels.NORMAL, "the image file, relative to this panel's file"));
    }

    @Override
    public void setDOOCSParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("iconFile"))
        {
            setDoocsIconFile(value);
        } else
        {
            // All other parameters go to DOOCSLayeredPane.
            super.setDOOCSParameter(parameter, value);
        }
    }

    @Override
    public Object getDOOCSParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("iconFile")) return doocsIconFile;
        return super.getDOOCSParameter(parameter);
    }

    @Override
    public StringBuffer getDOOCSXmlStructure()
    {
        return DOOCSParameter.getXmlStructure(this);
    }
}
