/*
 * A tab pane that holds the pages of a panel and works as a DOOCSComponent, keeping name, tool
 * tip, layer, scale, address and initial bounds for the editor. A page is filled only when the
 * selection changes to it. Each insert or removal of a tab renumbers the DOOCSTab pages, so a
 * page's index always matches its position. Run mode and reconnect pass through to every page that
 * is a DOOCSComponent. Parameters are read and written by case-ignored name, and the XML form
 * lists the pages in tab order.
 */
package JalveZo;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * Tab pages of a panel: each page is a DOOCSTab. A page's components are read from the panel
 * file when the page is first shown.
 */
public class DOOCSTabbedPane extends JTabbedPane implements DOOCSComponent, ChangeListener
{
    private String doocsToolTipText = null;
    private String doocsLayer = "NONE";
    private boolean doocsScale = true;
    private boolean doocsRunMode = false;
    private String fullDoocsAddress = null;
    private Rectangle m_initialBounds;

    public DOOCSTabbedPane()
    {
        // The pane listens to its own selection, so stateChanged runs on every change of the page
        // shown.
        addChangeListener(this);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * Fills the page that is shown now, if it has not been filled yet.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        // A page that is not a DOOCSTab is shown as it is; filling a DOOCSTab is left to fillTab,
        // which is called on each selection.
        Component c = getSelectedComponent();
        if (c instanceof DOOCSTab)
        {
            ((DOOCSTab) c).fillTab();
        }
    }

    public void setMyTitleAt(int index, String title)
    {
        // An index outside 0 to tabCount - 1 is ignored rather than raising JTabbedPane's
        // IndexOutOfBoundsException.
        if (index >= 0 && index < getTabCount())
        {
            setTitleAt(index, title);
        }
    }

    public void setMyIconAt(int index, Icon icon)
    {
        if (index >= 0 && index < getTabCount())
        {
            setIconAt(index, icon);
        }
    }

    /**
     * The colour of the page that is shown, "r,g,b".
     */
    public void setDoocsSelectedColor(String color)
    {
        final Color c = DOOCSParameter.convertToColor(color);
        // Nothing changes for a colour that doesn't convert or for a look and feel other than
        // Metal. Because the new UI is itself a MetalTabbedPaneUI, a later call can replace it
        // again.
        if (c != null && getUI() instanceof MetalTabbedPaneUI)
        {
            setUI(new MetalTabbedPaneUI()
            {
                @Override
                protected void installDefaults()
                {
                    // selectColor is set after the defaults, because super.installDefaults sets it
                    // from the look and feel and would otherwise overwrite the chosen colour.
                    super.installDefaults();
                    selectColor = c;
                }
            });
        }
    }

    /**
     * Adds a page at the index (or at the end, when the index is past it).
     *
     * @param select whether the new page is shown
     */
    public void add(DOOCSTab tab, int index, String title, ImageIcon icon, boolean select)
    {
        // The index is clamped to 0 to tabCount. For example, with 3 tabs, index 7 becomes 3 (the
        // end) and index -2 becomes 0.
        insertTab(title, icon, tab, null, Math.max(0, Math.min(index, getTabCount())));
        if (select)
        {
            setSelectedComponent(tab);
        }
    }

    /**
     * Moves a page with its title, icon, tool tip and colour from one index to another.
     */
    public void moveTab(int from, int to)
    {
        // Equal or out-of-range indices leave the pane unchanged.
        if (from == to || from < 0 || to < 0 || from >= getTabCount() || to >= getTabCount())
        {
            return;
        }
        // The title, icon, tool tip, background and selection are saved first, since removeTabAt
        // drops them with the tab.
        Component comp = getComponentAt(from);
        String title = getTitleAt(from);
        Icon icon = getIconAt(from);
        String tip = getToolTipTextAt(from);
        Color bg = getBackgroundAt(from);
        boolean selected = getSelectedIndex() == from;
        removeTabAt(from);
        // After the removal one tab fewer is present, so "to" now names the final position. With 3
        // tabs, moving from 0 to 2 inserts at the end, and the page ends at index 2.
        insertTab(title, icon, comp, tip, to);
        // insertTab gives the new tab the default background, so the saved one is set again.
        setBackgroundAt(to, bg);
        // Removing the selected tab moves the selection elsewhere, so it is restored to the moved
        // page.
        if (selected)
        {
            setSelectedIndex(to);
        }
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        // JTabbedPane's add and addTab methods go through insertTab, and remove goes through
        // removeTabAt, so these two overrides renumber on every change.
        super.insertTab(title, icon, component, tip, index);
        updateIndices();
    }

    @Override
    public void removeTabAt(int index)
    {
        super.removeTabAt(index);
        updateIndices();
    }

    /**
     * Each page knows its index, which its title, icon and colour address.
     */
    private void updateIndices()
    {
        // Pages that are not DOOCSTab keep no index and are skipped.
        for (int i = 0; i < getTabCount(); i++)
        {
            if (getComponentAt(i) instanceof DOOCSTab)
            {
                ((DOOCSTab) getComponentAt(i)).setIndex(i);
            }
        }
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

    @Override
    public void setRunMode(boolean bRun)
    {
        doocsRunMode = bRun;
        // Only pages that are DOOCSComponents receive the mode; any other page is left as it is.
        for (int i = 0; i < getTabCount(); i++)
        {
            if (getComponentAt(i) instanceof DOOCSComponent)
            {
                ((DOOCSComponent) getComponentAt(i)).setRunMode(bRun);
            }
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
        for (int i = 0; i < getTabCount(); i++)
        {
            if (getComponentAt(i) instanceof DOOCSComponent)
            {
                ((DOOCSComponent) getComponentAt(i)).reconnect();
            }
        }
    }

    @Override
    public void dispose()
    {
        DOOCSParameter.disposeFrame(this);
    }

    @Override
    public String getErrorMessage()
    {
        return null;
    }

    @Override
    public void setInitialBounds(Rectangle bounds)
    {
        m_initialBounds = bounds;
    }

    @Override
    public Rectangle getInitialBounds()
    {
        return m_initialBounds;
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

    @Override
    public void setDnDText(String text)
    {
    }

    @Override
    public String getDnDText()
    {
        return null;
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
        // "runMode" is left out of this list, yet setDOOCSParameter and getDOOCSParameter still
        // accept it.
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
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
        } else if (parameter.equalsIgnoreCase("toolTipText"))
        {
            setDoocsToolTipText(value);
        } else if (parameter.equalsIgnoreCase("layer"))
        {
            setDoocsLayer(value);
        } else if (parameter.equalsIgnoreCase("scale"))
        {
            // Boolean.parseBoolean gives true only for "true" in any case; any other text, or
            // null, gives false.
            setDoocsScale(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("bounds"))
        {
            setBounds(DOOCSParameter.convertToBounds(value));
        } else if (parameter.equalsIgnoreCase("runMode"))
        {
            setRunMode(Boolean.parseBoolean(value));
        } else
        {
            // An unknown name is only reported, and the pane is still repainted.
            System.out.println("DOOCSTabbedPane.setDOOCSParameter: wrong parameter " + parameter);
        }
        repaint();
    }

    @Override
    public Object getDOOCSParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("name")) return getName();
        if (parameter.equalsIgnoreCase("toolTipText")) return getDoocsToolTipText();
        if (parameter.equalsIgnoreCase("layer")) return getDoocsLayer();
        // The value comes back as a Boolean; an unknown name gives null.
        if (parameter.equalsIgnoreCase("scale")) return getDoocsScale();
        if (parameter.equalsIgnoreCase("bounds")) return DOOCSParameter.getDoocsBounds(getBounds());
        if (parameter.equalsIgnoreCase("runMode")) return isRunMode();
        return null;
    }

    /**
     * &lt;DOOCSTabbedPane name="..." bounds="..."&gt;parameters, then the pages&lt;/DOOCSTabbedPane&gt;
     */
    @Override
    public StringBuffer getDOOCSXmlStructure()
    {
        // The pages are collected in tab order, so the XML keeps the order of the tabs.
        Component[] pages = new Component[getTabCount()];
        for (int i = 0; i < pages.length; i++)
        {
            pages[i] = getComponentAt(i);
        }
        return DOOCSParameter.getXmlStructure(this, pages);
    }
}
