package JalveZo;

import editor.URIValidator;
import editor.jddd;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import jsvnbrowser.JSVNFileInfo;

import layoutmanager.ScaleLayout;

import org.w3c.dom.Node;

import xmlparser.DOOCSParser;

/**
 * 
 * This class represents a DOOCSTab and contains all methods to access the 
 * XMLParameters of the GUI-Description-File.
 */

public class DOOCSTab extends DOOCSLayeredPane
{
    //declaration of its own parameters
    private int index = 0;
    /**
     * Icon location as given. It is either a URI or a name looked up through the DOOCS file path.
     */
    private String doocsIconFile = null;
    private String doocsTabTitle = null;
    /**
     * Default tab color. Unlike the bgColor default, this value is still written to the XML.
     */
    private String doocsTabColor = "238,238,238";
    /**
     * XML node still to be parsed. It is non-null only while the tab's content has not been built
     * yet.
     */
    private Node doocsNode = null;
   
    
    /**
     * The initial background matches the bgColor default that getDOOCSXmlStructure leaves out.
     */
    public DOOCSTab()
    {
        super();
        //default background color
        setBackground(new Color(238,238,238));
    }
    
 /**
     * 
     * sets the doocs-address of this LayeredPane
     * @param address 
     */
    
    @Override
    public void setFullDoocsAddress(String address)
    {
        super.setFullDoocsAddress(address);
        // Without an enclosing layered pane the tab title is left untouched.
        if (DOOCSParameter.getLastLayeredPane(this) == null)
        {
            return;
        }
        // In edit mode, or without an address, the raw title with its $ placeholders stays
        // visible.
        if (DOOCSParameter.getLastLayeredPane(this).isEditMode() || address==null) return;
        // Only titles containing $ are resolved against the address; any other title is shown as
        // set.
        String newTitle = doocsTabTitle;
        if (doocsTabTitle != null && doocsTabTitle.contains("$"))
        {
            newTitle = DOOCSParameter.replaceDollar(address,doocsTabTitle, this);
        }
        //update current instance-title
        if (getParent()!=null)
        {
            ((DOOCSTabbedPane)getParent()).setMyTitleAt(index,newTitle);
        }
    }
   
     /**
  * a DOOCSTab added to this tab is forwarded to the parent DOOCSTabbedPane
  * 
  * @param    comp   the component to add
  * @param    constraints  the layout constraints
 */
    
    @Override
    public void add(Component comp, Object constraints)
    {
        // Nested tabs become sibling tabs in the parent DOOCSTabbedPane, so this tab needs a
        // parent when one is added.
        if (comp instanceof DOOCSTab)
        {
            //add the child to the DOOCSTabbedPane
            getParent().add(comp,constraints);
        }
        else
        {
            super.add(comp, constraints);
        }
    }
    
     /**
     * 
     * sets the index of the title of the TitleBar, if it's inside a DOOCSTabbedPane
     * @param    i   the index of the tab inside the DOOCSTabbedPane which contains it
     */
    
    public void setIndex(int i)
    {
        // Position in the parent DOOCSTabbedPane. Every title, icon, color and tooltip forwarded
        // by this class targets this index, so it must stay in step with the pane.
        index=i;
    }
    
    /**
     * 
     * returns the index INSIDE the TabbedPane of the DOOCSTabbedPane
     * @return whatever the DOOCSTabbedPane has as index for his tab
     */
    
    public int getIndex()
    {
        return index;
    }
    
    public Node getDoocsNode () {
        return doocsNode;
    }

    public void setDoocsNode (Node n) {
        doocsNode =n;
    }
    
    /**
     * parses the XML-tree of the corresponding node, if this tab
     * was inactive since program load until this method call.
     */
    public void fillTab () {
        // Parsing waits until the tab is first filled and then runs once on the event thread.
        if (doocsNode!=null) {
            final DOOCSComponent copy = this;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Checked again because several queued calls may run. Only the first one
                    // parses, and later ones find the node cleared.
                    if (doocsNode==null) return;
                    DOOCSParser.parseNode(doocsNode, copy);
                    //parse doocs-address relative parameters
                    DOOCSParser.inherit(copy);
                    DOOCSLayeredPane parent = DOOCSParameter.getParentLayeredPane(copy);
                    // Tooltips are switched on for the new children only if the enclosing pane
                    // shows them.
                    if(parent.showToolTip) parent.showToolTipText(true);
                    doocsNode = null; //tab has been filled.
                    updateLayers (null,null,false);
                    // The flag is cleared first because setRunMode(true) only reaches the
                    // superclass while isRunMode() is false.
                    doocsRunMode =false;
                    setRunMode(true);
                    ((ScaleLayout)getLayout()).resetStoredFactors();
                    ((ScaleLayout)getLayout()).layoutContainer((Container) copy);
                }
            });
        }
    }
    
    
    /**
     * 
     * sets the filename for the icon in the title of the tab of the 
     * DOOCSTabbedPane
     * @param    file   the location of the icon
     */
    
    public void setDoocsIconFile(String file)
    {
        // The file name is always stored, but the icon only reaches the tab while this tab sits in
        // a DOOCSTabbedPane.
        doocsIconFile=file;
        //this can only work, if this DOOCSTab has a parent and is therefore included in a DOOCSTabbedPane
        if (file != null && getParent() != null)
        { 
            // A valid URI is loaded directly. A malformed URL is only printed and leaves the
            // current icon unchanged.
            if (URIValidator.isValidURI(file))
            {
                try
                {
                    ((DOOCSTabbedPane)getParent()).setMyIconAt(index,new ImageIcon(new URL(file)));
                }
                catch(MalformedURLException mue)
                {
                    System.out.println(getName()+mue);
                }

            }
            else
            {
                // try to find the file within the doocs-path
                JSVNFileInfo fInfo = DOOCSParameter.getDoocsFilePath(file,this);
                
                // A name not found in the DOOCS path clears the icon.
                if (fInfo != null && fInfo.buf != null)
                {                    
                    ((DOOCSTabbedPane)getParent()).setMyIconAt(index,new ImageIcon(fInfo.buf));
                }
                else
                {
                    ((DOOCSTabbedPane)getParent()).setMyIconAt(index,null);
                }
            }
        }
        // A null file removes the icon from the tab.
        if (file == null && getParent() != null)
        {
            ((DOOCSTabbedPane)getParent()).setMyIconAt(index,null);
            return;
        }
    }
    
    /**
     * 
     * returns the filename for the icon in the title of the tab of the 
     * DOOCSTabbedPane
     * @return the location of the icon
     */
    
    public String getDoocsIconFile()
    {
        return doocsIconFile;
    }
    
     /**
     * 
     * sets the tabTitle in the Titlebar of the tab
     * @param    title   the title
     */
    
    public void setDoocsTabTitle(String title)
    {
        // The raw title goes to the tab; $ placeholders are only resolved in setFullDoocsAddress.
        if (getParent() != null)
        {
            ((DOOCSTabbedPane)getParent()).setMyTitleAt(index,title);
        }
        doocsTabTitle=title;
    }
    
     /**
     * 
     * returns the tabTitle in the Titlebar of the tab
     * @return     String   the title
     */
    
    public String getDoocsTabTitle()
    {
        return doocsTabTitle;
    }
    
     /**
     * 
     * sets the color of the tab 
     * @param    tc  the tab color
     */
    
    public void setDoocsTabColor(String tc)
    {
        doocsTabColor=tc;
        // The tab color also becomes the selected color of the whole DOOCSTabbedPane.
        if (getParent() != null)
        {
            ((DOOCSTabbedPane)getParent()).setBackgroundAt(index,DOOCSParameter.convertToColor(tc));
            ((DOOCSTabbedPane)getParent()).setDoocsSelectedColor(tc);
        }
    }
    
     /**
     * 
     * returns the tab color of the tab
     * @return     String the tabcolor
     */
    
    public String getDoocsTabColor()
    {
        return doocsTabColor;
    }
    
      /**
     * 
     * set the tooltiptext of this component
     * @param    ttt tooltiptext of this component
     */
    
    @Override
    public void setToolTipText(String ttt)
    {
        // The tooltip is not stored in this tab. Outside a DOOCSTabbedPane it is dropped, and
        // getToolTipText then returns null.
        if (getParent() != null)
        {
            // sets the tooltiptext for the TabTitle
            ((DOOCSTabbedPane)getParent()).setToolTipTextAt(index,ttt);
        }
    }
    
    @Override
    public String getToolTipText()
    {
        if (getParent() != null)
        {
            return ((DOOCSTabbedPane)getParent()).getToolTipTextAt(index);
        }
        
        return null;
    }
    
        
    
  /**
   * makes this Tab visible, if running inside a DOOCSTabbedPane context
   */
    
    public void showThisTab()
    {
        if (getParent() != null )
        {
            ((DOOCSTabbedPane)getParent()).setSelectedIndex(index);
        }
    }
    
  /**
     * returns the list of parameters this tab supports.
     */
       
    @Override
    public DOOCSParameter[] getDOOCSParameterList()
    {
        // The order of this list is the element order in the saved XML.
        DOOCSParameter[] parameters = 
        {
            new DOOCSParameter("name", jddd.ParameterTypes.STRING,jddd.Levels.NORMAL),
            new DOOCSParameter("adr", jddd.ParameterTypes.DOOCSADDRESS,jddd.Levels.NORMAL),
            new DOOCSParameter("title", jddd.ParameterTypes.STRING,jddd.Levels.NORMAL),
            new DOOCSParameter("iconFile",jddd.ParameterTypes.ICONFILE,jddd.Levels.NORMAL),
            new DOOCSParameter("tabColor",jddd.ParameterTypes.COLOR,jddd.Levels.NORMAL),
            new DOOCSParameter("bgColor",jddd.ParameterTypes.COLOR,jddd.Levels.NORMAL),
            new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING,jddd.Levels.NORMAL),
            new DOOCSParameter("grid",jddd.ParameterTypes.GRID,jddd.Levels.NORMAL)
        };
        
        return parameters;
    }

    /**
     * generates the XML syntax of this tab in the following form:
     * <DOOCSTab name="..." bounds="..."><parameter1>parameter1value</parameter1>...child's xml syntax</DOOCSTab>
     */
    @Override
    public StringBuffer getDOOCSXmlStructure()
    {
        StringBuffer xmlStructure = new StringBuffer("<DOOCSTab ");
        //own parameters
        xmlStructure.append("name=\"").append(DOOCSParameter.correct(getName())).append("\" ");
        // name and bounds are written as attributes, so name is skipped in the loop below.
        xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(getBounds())).append("\">");
        
       //iterate through all parameters
       DOOCSParameter[] param = getDOOCSParameterList();
        
        for (int i = 0; i < param.length; i++)
        {
            //only set the parameters, the other are default, and therefore don't need to be stored
            if(param[i].parameter.equalsIgnoreCase("name")) continue;
            Object paramValue = getDOOCSParameter(param[i].parameter);
            // Values equal to their defaults are left out: empty adr, iconFile and toolTipText,
            // bgColor 238,238,238 and grid 10,10. title and tabColor are written whenever they are
            // non-null.
            if (paramValue == null || (param[i].parameter.equalsIgnoreCase("adr") && paramValue.toString().equalsIgnoreCase("")) || (param[i].parameter.equalsIgnoreCase("iconFile") && paramValue.toString().equalsIgnoreCase("")) || (param[i].parameter.equalsIgnoreCase("bgColor") && paramValue.toString().equalsIgnoreCase("238,238,238"))||(param[i].parameter.equalsIgnoreCase("toolTipText")&& paramValue.toString().equalsIgnoreCase("")) || (param[i].parameter.equalsIgnoreCase("grid") && paramValue.toString().equalsIgnoreCase("10,10"))) continue;
            xmlStructure.append("<").append(param[i].parameter).append(">");
            xmlStructure.append(DOOCSParameter.correct(paramValue.toString()));
            xmlStructure.append("</").append(param[i].parameter).append(">");    
        }
         xmlStructure.append("\n");
        //and finally get all components inside via the subcomp and generate it's own xml-syntax
        Component[] subcomp = getComponents();
        for (int i = 0; i < subcomp.length;i++)
        {
            // Every child must be a DOOCSComponent, or this cast throws.
            DOOCSComponent dcomp = (DOOCSComponent) subcomp[i];
            xmlStructure.append(dcomp.getDOOCSXmlStructure());
        }
        xmlStructure.append("</DOOCSTab>\n");
        return xmlStructure;   
    }
     /**
 * internal method to distinguish the String parameter from all others
 * and execute it's command
 * 
 * @param    parameter   the name of the parameter
 * @param    value      the new value of this parameter
 */
    
    @Override
    public void setDOOCSParameter(String parameter, String value) 
   {
       //String parameter  
       if (parameter.equalsIgnoreCase("name"))
        {
            setName(value);
        }
       //doocsaddress parameter
        else if (parameter.equalsIgnoreCase("adr"))
        {
            setDoocsAddress(value);
        }
        else if (parameter.equalsIgnoreCase("title"))
        {
            setDoocsTabTitle(value);
        }
        else if (parameter.equalsIgnoreCase("iconFile"))
        {
            setDoocsIconFile(value);
        }
       //toooltipText parameter
        else if (parameter.equalsIgnoreCase("toolTipText"))
        {
            setDoocsToolTipText(value);
        }
        //gridparameter
        else if (parameter.equalsIgnoreCase("grid"))
        {
            setDoocsGrid(value);
        }
        //tabColor
        else if (parameter.equalsIgnoreCase("tabColor"))
        {
            setDoocsTabColor(value);
        }
        //background color
        else if (parameter.equalsIgnoreCase("bgColor"))
        {
            setBackground(DOOCSParameter.convertToColor(value));
        }
        //runmode
        else if (parameter.equalsIgnoreCase("runMode"))
        {
            // runMode and bounds are accepted here although they are not in getDOOCSParameterList.
            setRunMode(Boolean.parseBoolean(value));
        }
        //bounds
        else if (parameter.equalsIgnoreCase("bounds"))
        {
            setBounds(DOOCSParameter.convertToBounds(value));
        }
        //some unknown parameter
        else System.out.println("DOOCSTab.setDOOCSParameter: wrong parameter "+parameter);
        
        // Repaints after every call, including one with an unknown parameter.
        repaint();
    }
    
       /**
     * returns the value of the specified parameter as an object.
     * @param parameter the name of the parameter
     * @return the value, or null for an unknown parameter
     */
    @Override
    public Object getDOOCSParameter(String parameter) {
        // Parameter names match case-insensitively, as in setDOOCSParameter.
        if (parameter.equalsIgnoreCase("name")) return getName();
        //doocsaddress parameter
        if (parameter.equalsIgnoreCase("adr")) return getDoocsAddress();
        if (parameter.equalsIgnoreCase("title")) return getDoocsTabTitle();
        if (parameter.equalsIgnoreCase("iconFile")) return getDoocsIconFile();
        //toolTipText paramater
        if (parameter.equalsIgnoreCase("toolTipText")) return getDoocsToolTipText();   
        //grid parameter
        if (parameter.equalsIgnoreCase("grid")) return  getDoocsGrid();
        //tabcolor parameter
        if (parameter.equalsIgnoreCase("tabColor")) return getDoocsTabColor();
        //background color
        if (parameter.equalsIgnoreCase("bgColor")) return DOOCSParameter.getDoocsColor(getBackground());
        //runmode
        if (parameter.equalsIgnoreCase("runMode")) return isRunMode();
        else return null;
    }
    /**
     * start or stop the handling of my DOOCSDevices.
     * @param bRun 
     */
    @Override
    public void setRunMode(boolean bRun) {
        // Switching on is skipped when already running; switching off is always passed on.
        if (bRun && !isRunMode()) super.setRunMode(true);
        if (!bRun) {
                super.setRunMode(false);
        }
    }
}
