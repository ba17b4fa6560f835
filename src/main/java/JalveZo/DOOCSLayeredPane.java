package JalveZo;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.event.MouseInputListener;

import layoutmanager.ScaleLayout;

/**
 * A panel: the components read from one panel file (or a group of them), laid out by
 * ScaleLayout. It passes its address on to its components and switches them to run mode.
 */
public class DOOCSLayeredPane extends JLayeredPane implements DOOCSComponent
{
    /** whether the components show their tool tips (address, tool tip text or error) */
    public boolean showToolTip = true;

    private String doocsAddress = null;
    private String fullDoocsAddress = null;
    private String doocsXmlFilePath = null;
    /**
     * Like every parameter, the grid is written only when it differs from a new pane's value.
     */
    private String doocsGrid = "10,10";
    private String doocsToolTipText = null;
    /**
     * A component on layer NONE is visible whatever layer is shown (see updateLayers).
     */
    private String doocsLayer = "NONE";
    private boolean doocsScale = true;
    private boolean editMode = false;
    protected boolean doocsRunMode = false;
    /**
     * Null until setInitialBounds; until then the layout keeps the zero size set in the
     * constructor.
     */
    private Rectangle m_initialBounds;

    public DOOCSLayeredPane()
    {
        setLayout(new ScaleLayout(new Dimension(0, 0)));
        // Files leave out a bgColor equal to a new pane's, so changing this colour also changes
        // how those files look.
        setBackground(new Color(238, 238, 238));
        setOpaque(true);
    }

    @Override
    public String toString()
    {
        // This is the pane's name, which is null when none is set.
        return getName();
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean edit)
    {
        editMode = edit;
    }

    public void setDoocsAddress(String address)
    {
        doocsAddress = address;
    }

    public String getDoocsAddress()
    {
        return doocsAddress;
    }

    @Override
    public void setFullDoocsAddress(String address)
    {
        fullDoocsAddress = address;
    }

    @Override
    public String getFullDoocsAddress()
    {
        return fullDoocsAddress;
    }

    public void setDoocsXmlFilePath(String path)
    {
        doocsXmlFilePath = path;
    }

    public String getDoocsXmlFilePath()
    {
        return doocsXmlFilePath;
    }

    public void setDoocsGrid(String grid)
    {
        doocsGrid = grid;
    }

    public String getDoocsGrid()
    {
        return doocsGrid;
    }

    @Override
    public void setDoocsToolTipText(String ttt)
    {
        doocsToolTipText = ttt;
    }

    @Override
    public String getDoocsToolTipText()
    {
        return doocsToolTipText;
    }

    @Override
    public void setDoocsLayer(String layer)
    {
        doocsLayer = layer;
    }

    @Override
    public String getDoocsLayer()
    {
        return doocsLayer;
    }

    @Override
    public void setDoocsScale(boolean scale)
    {
        doocsScale = scale;
    }

    @Override
    public boolean getDoocsScale()
    {
        return doocsScale;
    }

    /**
     * The initial bounds are the size the components' bounds refer to, so the layout is made
     * anew for it.
     */
    @Override
    public void setInitialBounds(Rectangle bounds)
    {
        // A null bounds keeps the current layout.
        m_initialBounds = bounds;
        if (bounds != null)
        {
            setLayout(new ScaleLayout(bounds.getSize()));
        }
    }

    @Override
    public Rectangle getInitialBounds()
    {
        return m_initialBounds;
    }

    @Override
    public void setDnDText(String text)
    {
    }

    @Override
    public String getDnDText()
    {
        return fullDoocsAddress;
    }

    @Override
    public String getErrorMessage()
    {
        // A pane has no error of its own, so its tool tip is its tool tip text or its address.
        return null;
    }

    /**
     * Passes run mode on to every component; in run mode their tool tips are switched on when
     * showToolTip is set.
     */
    @Override
    public void setRunMode(boolean bRun)
    {
        // Nested panes are DOOCSComponents too, so each passes run mode on to its own components.
        doocsRunMode = bRun;
        for (Component c : getComponents())
        {
            if (c instanceof DOOCSComponent)
            {
                ((DOOCSComponent) c).setRunMode(bRun);
            }
        }
        // Tool tips are only switched on here; leaving run mode leaves them as they are.
        if (bRun && showToolTip)
        {
            showToolTipText(true);
        }
    }

    @Override
    public boolean isRunMode()
    {
        return doocsRunMode;
    }

    @Override
    public void reconnect()
    {
        for (Component c : getComponents())
        {
            if (c instanceof DOOCSComponent)
            {
                ((DOOCSComponent) c).reconnect();
            }
        }
    }

    @Override
    public void dispose()
    {
        DOOCSParameter.disposeFrame(this);
    }

    /**
     * Switches the tool tips of all components on or off, in nested panes too.
     */
    public void showToolTipText(boolean show)
    {
        showToolTip = show;
        for (Component c : getComponents())
        {
            // A nested pane first gets its own tool tip, then the recursion sets those of its
            // components.
            switchToolTipText(c, show);
            if (c instanceof DOOCSLayeredPane)
            {
                ((DOOCSLayeredPane) c).showToolTipText(show);
            }
        }
    }

    /**
     * Sets one component's tool tip: its error message while it has one, else its tool tip text,
     * else its address.
     */
    public void switchToolTipText(Component comp, boolean show)
    {
        // Both types are needed: the text comes from DOOCSComponent, and the tool tip is set on
        // the JComponent.
        if (!(comp instanceof JComponent) || !(comp instanceof DOOCSComponent))
        {
            return;
        }
        DOOCSComponent dc = (DOOCSComponent) comp;
        String text = null;
        if (show)
        {
            text = dc.getErrorMessage();
            if (text == null)
            {
                text = dc.getDoocsToolTipText();
            }
            // An empty error message also falls through to here, skipping the tool tip text.
            if (text == null || text.length() == 0)
            {
                text = dc.getFullDoocsAddress();
            }
        }
        ((JComponent) comp).setToolTipText(text);
    }

    /**
     * Shows the components of one layer: a component is visible when its layer is NONE or the
     * given one. A null layer, or edit mode, shows all layers.
     *
     * @param layer the layer to show, or null
     * @param container the container to update, null for this pane
     * @param editMode whether the panel is being edited
     */
    public void updateLayers(String layer, Container container, boolean editMode)
    {
        if (container == null)
        {
            container = this;
        }
        for (Component c : container.getComponents())
        {
            if (c instanceof DOOCSComponent)
            {
                String l = ((DOOCSComponent) c).getDoocsLayer();
                // A component with no layer is visible on every layer. Edit mode shows everything
                // so that hidden layers can still be edited.
                c.setVisible(editMode || layer == null || l == null || l.equalsIgnoreCase("NONE") || l.equalsIgnoreCase(layer));
                // Only DOOCSComponent containers are searched; components inside other containers
                // keep their visibility.
                if (c instanceof Container)
                {
                    updateLayers(layer, (Container) c, editMode);
                }
            }
        }
    }

    @Override
    public void addDOOCSMouseListener(MouseInputListener ml)
    {
        addMouseListener(ml);
        addMouseMotionListener(ml);
    }

    @Override
    public Vector<SetProperty> flipHorizontal(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    public Vector<SetProperty> flipVertical(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    public Vector<SetProperty> rotateLeft(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    public Vector<SetProperty> rotateRight(Vector<SetProperty> change)
    {
        return change;
    }

    @Override
    public DOOCSParameter[] getDOOCSParameterList()
    {
        // This order is the order of the editor's list and of the written XML. runMode can be set
        // but is not listed, so it is never written.
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("adr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
            new DOOCSParameter("bgColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("grid", jddd.ParameterTypes.GRID, jddd.Levels.NORMAL),
            new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
            new DOOCSParameter("scale", jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
            new DOOCSParameter("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE)
        };
        return parameters;
    }

    @Override
    public String[] getDOOCSPropertyAllowedValues(String parameter)
    {
        return null;
    }

    @Override
    public void setDOOCSParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("name"))
        {
            setName(value);
        } else if (parameter.equalsIgnoreCase("adr"))
        {
            setDoocsAddress(value);
        } else if (parameter.equalsIgnoreCase("bgColor"))
        {
            setBackground(DOOCSParameter.convertToColor(value));
        } else if (parameter.equalsIgnoreCase("toolTipText"))
        {
            setDoocsToolTipText(value);
        } else if (parameter.equalsIgnoreCase("grid"))
        {
            setDoocsGrid(value);
        } else if (parameter.equalsIgnoreCase("layer"))
        {
            setDoocsLayer(value);
        } else if (parameter.equalsIgnoreCase("scale"))
        {
            // Any text other than "true", in any case, gives false.
            setDoocsScale(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("bounds"))
        {
            // This sets the current bounds, not the initial bounds that ScaleLayout refers to.
            setBounds(DOOCSParameter.convertToBounds(value));
        } else if (parameter.equalsIgnoreCase("runMode"))
        {
            setRunMode(Boolean.parseBoolean(value));
        } else
        {
            // An unknown parameter is only reported; the pane is still repainted.
            System.out.println("DOOCSLayeredPane.setDOOCSParameter: wrong parameter " + parameter);
        }
        repaint();
    }

    @Override
    public Object getDOOCSParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("name")) return getName();
        if (parameter.equalsIgnoreCase("adr")) return getDoocsAddress();
        if (parameter.equalsIgnoreCase("bgColor")) return DOOCSParameter.getDoocsColor(getBackground());
        if (parameter.equalsIgnoreCase("toolTipText")) return getDoocsToolTipText();
        if (parameter.equalsIgnoreCase("grid")) return getDoocsGrid();
        if (parameter.equalsIgnoreCase("layer")) return getDoocsLayer();
        if (parameter.equalsIgnoreCase("scale")) return getDoocsScale();
        if (parameter.equalsIgnoreCase("bounds")) return DOOCSParameter.getDoocsBounds(getBounds());
        if (parameter.equalsIgnoreCase("runMode")) return isRunMode();
        // A parameter not listed here gives null, which getXmlStructure leaves out.
        return null;
    }

    /**
     * Writes the pane and everything in it:
     * &lt;DOOCSLayeredPane name="..." bounds="..."&gt;parameters, then the components&lt;/DOOCSLayeredPane&gt;.
     * Parameters at the values of a new pane are left out.
     */
    @Override
    public StringBuffer getDOOCSXmlStructure()
    {
        // The children are written in the order getComponents gives them.
        return DOOCSParameter.getXmlStructure(this, getComponents());
    }
}
