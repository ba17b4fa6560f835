package JalveZo;

import editor.jddd;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jsvnbrowser.JSVNFileInfo;

import xmlparser.DOOCSParser;

/**
 * Another panel file shown inside this panel. The included panel is read into a pane of its own
 * that fills this component and is scaled to its size; its address is completed from this
 * component's address. Only this component's parameters are saved, not what it includes.
 */
public class DOOCSIncludeComponent extends DOOCSLayeredPane
{
    /**
     * The file name as set, relative to the panel around this one. Null or empty includes nothing,
     * because getDoocsFilePath then returns null.
     */
    private String includeFile = null;
    /** the included panel, or null while its file can't be read */
    private DOOCSLayeredPane included = null;

    public DOOCSIncludeComponent()
    {
        setSize(100, 100);
    }

    public void setIncludeDoocsXmlFile(String file)
    {
        includeFile = file;
        updateInclude();
    }

    public String getIncludeDoocsXmlFile()
    {
        return includeFile;
    }

    /**
     * Reads the include file (again): a name relative to the file of the panel around it.
     */
    public void updateInclude()
    {
        // The old included pane is removed first, so reading again never stacks two panes. If the
        // file can't be read, the component stays empty and included stays null.
        removeAll();
        included = null;
        JSVNFileInfo info = DOOCSParameter.getDoocsFilePath(includeFile, this);
        if (info != null && info.buf != null)
        {
            included = new DOOCSLayeredPane();
            // The path is set and the pane is added before parsing. Relative names inside the
            // included file then resolve against that file, not against the panel around this one.
            included.setDoocsXmlFilePath(info.filepath);
            add(included);
            DOOCSParser.parseStringBuffer(included, info.buf);
            // This comes after parsing, because the parse gives the included panel its own
            // address; this component's full address then completes it.
            included.setFullDoocsAddress(DOOCSParser.merge(included.getDoocsAddress(), getFullDoocsAddress()));
            // This comes last, so the components get the completed full address.
            DOOCSParser.inherit(included);
        }
        revalidate();
        repaint();
    }

    /**
     * @return the size of the included panel as its file gives it, or null without one
     */
    public Dimension getOrgSize()
    {
        // This is the size stored in the file, not the scaled size the pane has now.
        return included == null ? null : included.getInitialBounds().getSize();
    }

    /**
     * The included panel fills this component.
     */
    @Override
    public void doLayout()
    {
        for (Component c : getComponents())
        {
            c.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public DOOCSParameter[] getDOOCSParameterList()
    {
        // The adr parameter is handled by DOOCSLayeredPane.setDOOCSParameter; only includeFile is
        // handled here.
        return parameters(new DOOCSParameter("includeFile", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL,
                "the panel file shown here, relative to this panel's file"),
                new DOOCSParameter("adr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL,
                        "completes the addresses of the panel shown; a * in a dynamic include stands for each name listed there"));
    }

    /**
     * @return the name, the given parameters, and the tool tip, layer, scale and bounds
     */
    static DOOCSParameter[] parameters(DOOCSParameter... own)
    {
        // The list order is the order of the parameters in the editor and in the written XML.
        List<DOOCSParameter> parameters = new ArrayList<DOOCSParameter>();
        parameters.add(new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
        parameters.addAll(Arrays.asList(own));
        parameters.add(new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL));
        parameters.add(new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT));
        parameters.add(new DOOCSParameter("scale", jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE));
        parameters.add(new DOOCSParameter("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE));
        return parameters.toArray(new DOOCSParameter[0]);
    }

    @Override
    public void setDOOCSParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("includeFile"))
        {
            // This reads the file at once, using the full address this component has at that
            // moment.
            setIncludeDoocsXmlFile(value);
        } else
        {
            super.setDOOCSParameter(parameter, value);
        }
    }

    @Override
    public Object getDOOCSParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("includeFile")) return includeFile;
        return super.getDOOCSParameter(parameter);
    }

    /**
     * Writes the component without the components it shows.
     */
    @Override
    public StringBuffer getDOOCSXmlStructure()
    {
        // No children are passed, so the included components are never written; they come from the
        // file on the next read.
        return DOOCSParameter.getXmlStructure(this);
    }
}
