/*
 * Builds a spectrum plot on top of CyvoTec_2: it wires up an X axis, a Y axis, a legend and a
 * selection, and presents their settings as named DOOCS parameters. Those parameters come from
 * four sources: the superclass, doocsAdrList, the X axis and the Y axis. Reads ask the sources in
 * that order and take the first non-null answer. Writes go to all four sources.
 * getDOOCSXmlStructure turns the combined list into one XML element, leaving out values that match
 * the listed defaults. The axes are created in the constructor because every parameter method
 * later dereferences cyvoTecAxisX and cyvoTecAxisY.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

/**A component for graphical representation of data.
 * Spectra can drawn one-dimensional data arrays in a two-dimensional diagramm.
 * @see CyvoTec_2
*/

public class CyvoTecSpectrum extends CyvoTec_2 {
    
    /**
     * Creates the axes, legend and selection. The legend and selection share this component's
     * doocsAdrList, so all of them see the same address list.
     */
    public CyvoTecSpectrum() {
        super(PlotType.PLOTSPECTRUM);
        
        // The X axis gets its unit text set to "t", while the Y axis keeps whatever unit text its
        // constructor gives it. Each axis copies the font the component has at this point.
        cyvoTecAxisX = new CyvoTecXAxis(this);
        cyvoTecAxisX.font = this.getFont();
        cyvoTecAxisX.eguText = "t";
        cyvoTecAxisY  = new CyvoTecYAxis(this);
        cyvoTecAxisY.font = this.getFont();
        // roundUp runs on each axis with that axis's own current actMin and actMax, and only after
        // both axes have been assigned.
        cyvoTecAxisX.roundUp(cyvoTecAxisX.actMin, cyvoTecAxisX.actMax);
        cyvoTecAxisY.roundUp(cyvoTecAxisY.actMin, cyvoTecAxisY.actMax);
        cyvoTecLegend = new CyvoTecLegend(doocsAdrList, this);
        cyvoTecLegend.setVisible(true);
        
        // The selection is built now but stays hidden; only the legend starts out visible.
        cyvoTecSelection = new CyvoTecSelection(doocsAdrList, this);
        cyvoTecSelection.setVisible(false);
    }

    /**
     * Returns the component name, so lists and combo boxes that call toString show the spectrum by
     * its name.
     */
    public String toString() {
        return this.getName();
    }

    /**
     * Joins the four parameter arrays in a fixed order: superclass, address list, X axis, Y axis.
     * getDOOCSParameter searches the sources in the same order. Duplicate names are kept, not
     * merged.
     */
    public DOOCSParameter[] getDOOCSParameterList() {
        
        DOOCSParameter[] parameter1 =   super.getDOOCSParameterList();
        DOOCSParameter[] parameter1a =  doocsAdrList.getDOOCSParameterList();
        DOOCSParameter[] parameter2 =   cyvoTecAxisX.getDOOCSParameterList();
        DOOCSParameter[] parameter3 =   cyvoTecAxisY.getDOOCSParameterList();
        
        // The result size is the sum of the four lengths. For example, lengths 3, 2, 4 and 5 give
        // an array of 14.
        DOOCSParameter[] parameters = new DOOCSParameter[parameter1.length +
                                                         parameter1a.length +
                                                         parameter2.length +
                                                         parameter3.length
                                                        ];
        
        
        // Each copy starts where the previous block ended. With lengths 3, 2, 4 and 5 the blocks
        // start at offsets 0, 3, 5 and 9 and fill indices 0 to 13.
        System.arraycopy(parameter1,  0, parameters,0,                                             parameter1.length);
        System.arraycopy(parameter1a, 0, parameters,parameter1.length,                             parameter1a.length);
        System.arraycopy(parameter2,  0, parameters,parameter1.length+parameter1a.length,          parameter2.length);
        System.arraycopy(parameter3,  0, parameters,parameter1.length+parameter1a.length+parameter2.length, parameter3.length);
        return parameters;
    }

    /**
     * Writes one CyvoTecSpectrum element. Name and bounds become attributes, and every other
     * parameter whose value is not the default becomes a child element.
     */
    public StringBuffer getDOOCSXmlStructure() {
        
        StringBuffer xmlStructure = new StringBuffer("<CyvoTecSpectrum ");
        // The name goes through DOOCSParameter.correct before it is placed inside the quoted
        // attribute. Bounds use the DOOCSParameter.getDoocsBounds formatting.
        xmlStructure.append("name=\"").append(DOOCSParameter.correct(this.getName())).append("\" ");
        xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(this.getBounds())).append("\">\n");
        // The list is built fresh on each call, so it reflects the current axes and address list.
        DOOCSParameter[] param = this.getDOOCSParameterList();
        for (int i=0;i<param.length;i++) {
            // Name and bounds are skipped here, matched without regard to case, because they are
            // already written as attributes above.
            if (!param[i].parameter.equalsIgnoreCase("name") &&
                !param[i].parameter.equalsIgnoreCase("bounds")) {
                // Takes the value from the first source that answers non-null. A parameter that no
                // source answers is left out entirely.
                Object paramValue = getDOOCSParameter(param[i].parameter);
                if (paramValue != null) {
                    // Drops a parameter when its text equals the listed default, ignoring case.
                    // The comparison is on toString output, so "xMax" with "1000.0" is dropped but
                    // "1000" would still be written. The adr, lineStyle, lineMark and
                    // interpretation checks use startsWith, so they also cover any parameter whose
                    // name begins with those prefixes. Every other check needs the exact name.
                    if (!(param[i].parameter.startsWith("adr")          && paramValue.toString().equalsIgnoreCase("")) &&
                        !(param[i].parameter.startsWith("lineStyle")    && paramValue.toString().equalsIgnoreCase("Line")) &&
                        !(param[i].parameter.startsWith("lineMark")     && paramValue.toString().equalsIgnoreCase("None")) &&
                        !(param[i].parameter.startsWith("interpretation") && paramValue.toString().equalsIgnoreCase("Standard")) &&
                        !(param[i].parameter.equalsIgnoreCase("sysMask")    && paramValue.toString().equalsIgnoreCase("0")) &&
                        !(param[i].parameter.equalsIgnoreCase("updateTime") && paramValue.toString().equalsIgnoreCase("1.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("titleText")  && paramValue.toString().equalsIgnoreCase("")) &&
                        !(param[i].parameter.equalsIgnoreCase("titleColor") && paramValue.toString().equalsIgnoreCase("0,0,0")) &&
                        !(param[i].parameter.equalsIgnoreCase("titleFont")  && paramValue.toString().equalsIgnoreCase("Arial,0,12")) &&
                        !(param[i].parameter.equalsIgnoreCase("legendFont") && paramValue.toString().equalsIgnoreCase("Arial,0,10")) &&
                        !(param[i].parameter.equalsIgnoreCase("bgColor")    && paramValue.toString().equalsIgnoreCase("220,220,220")) &&
                        !(param[i].parameter.equalsIgnoreCase("scaleColor") && paramValue.toString().equalsIgnoreCase("51,51,51")) &&
                        !(param[i].parameter.equalsIgnoreCase("clearColor") && paramValue.toString().equalsIgnoreCase("255,255,255")) &&
                        !(param[i].parameter.equalsIgnoreCase("showTitle")  && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("showLegend") && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("doubleClickPanel") && paramValue.toString().equalsIgnoreCase("")) &&
                        !(param[i].parameter.equalsIgnoreCase("overridePanel")    && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("xResolution") && paramValue.toString().equalsIgnoreCase("-1")) &&
                        !(param[i].parameter.equalsIgnoreCase("xScaleFromServer") && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("yScaleFromServer") && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("xIsLog")     && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("yIsLog")     && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("xHasGrid")   && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("yHasGrid")   && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("xAutoScale") && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("yAutoScale") && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("xShowText")  && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("yShowText")  && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("xStrokeSize")&& paramValue.toString().equalsIgnoreCase("1")) &&
                        !(param[i].parameter.equalsIgnoreCase("yStrokeSize")&& paramValue.toString().equalsIgnoreCase("1")) &&
                        !(param[i].parameter.equalsIgnoreCase("xTickLength") && paramValue.toString().equalsIgnoreCase("5")) &&
                        !(param[i].parameter.equalsIgnoreCase("yTickLength") && paramValue.toString().equalsIgnoreCase("5")) &&
                        !(param[i].parameter.equalsIgnoreCase("xMin")       && paramValue.toString().equalsIgnoreCase("0.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("xMax")       && paramValue.toString().equalsIgnoreCase("1000.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("yMin")       && paramValue.toString().equalsIgnoreCase("0.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("yMax")       && paramValue.toString().equalsIgnoreCase("1000.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("xDefaultMin")&& paramValue.toString().equalsIgnoreCase("0.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("xDefaultMax")&& paramValue.toString().equalsIgnoreCase("1000.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("yDefaultMin")&& paramValue.toString().equalsIgnoreCase("0.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("yDefaultMax")&& paramValue.toString().equalsIgnoreCase("1000.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("xLimitMin")  && paramValue.toString().equalsIgnoreCase("-1000000.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("xLimitMax")  && paramValue.toString().equalsIgnoreCase("1.0E10")) &&
                        !(param[i].parameter.equalsIgnoreCase("yLimitMin")  && paramValue.toString().equalsIgnoreCase("-1000000.0")) &&
                        !(param[i].parameter.equalsIgnoreCase("yLimitMax")  && paramValue.toString().equalsIgnoreCase("1.0E10")) &&
                        !(param[i].parameter.equalsIgnoreCase("xTextFont")  && paramValue.toString().equalsIgnoreCase("Arial,1,12")) &&
                        !(param[i].parameter.equalsIgnoreCase("xTextColor") && paramValue.toString().equalsIgnoreCase("50,0,150")) &&
                        !(param[i].parameter.equalsIgnoreCase("yTextFont")  && paramValue.toString().equalsIgnoreCase("Arial,1,12")) &&
                        !(param[i].parameter.equalsIgnoreCase("yTextColor") && paramValue.toString().equalsIgnoreCase("50,0,150")) &&
                        !(param[i].parameter.equalsIgnoreCase("xSpaceLeft") && paramValue.toString().equalsIgnoreCase("0")) &&
                        !(param[i].parameter.equalsIgnoreCase("border")     && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("overwriteMode") && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("showDataTip") && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("locationInM") && paramValue.toString().equalsIgnoreCase("false")) &&
                        !(param[i].parameter.equalsIgnoreCase("scale")      && paramValue.toString().equalsIgnoreCase("true")) &&
                        !(param[i].parameter.equalsIgnoreCase("layer")      && paramValue.toString().equalsIgnoreCase("NONE"))
                       ) {
                        // The element is named after the raw parameter name, and only the value
                        // goes through DOOCSParameter.correct. A value of "5" for "xGrid" becomes
                        // <xGrid>5</xGrid>.
                        xmlStructure.append("<").append(param[i].parameter).append(">");
                        xmlStructure.append(DOOCSParameter.correct(paramValue.toString()));
                        xmlStructure.append("</").append(param[i].parameter).append(">");
                    }
                }
            }
        }
        // Closes the element with a trailing newline, matching the newline written after the
        // opening tag.
        xmlStructure.append("</CyvoTecSpectrum>\n");
        return xmlStructure;
    }

    /**
     * Sends every parameter to all four sources in this order: superclass, X axis, address list, Y
     * axis. It does not check which source the parameter belongs to.
     */
    public void setDOOCSParameter(String parameter,String value) {

        super.setDOOCSParameter(parameter,value);
        cyvoTecAxisX.setDOOCSParameter(parameter, value);
        doocsAdrList.setDOOCSParameter(parameter, value);
        cyvoTecAxisY.setDOOCSParameter(parameter, value);
        // Calls setBounds with the position and size unchanged. Whatever setBounds does therefore
        // runs again after every parameter change, even changes that did not touch the bounds.
        setBounds(getX(),getY(),getWidth(),getHeight());
    }

    /**
     * Returns the first non-null value from the superclass, the address list, the X axis and the Y
     * axis, in that order. If two sources know the same name, the earlier one hides the later one.
     */
    public Object getDOOCSParameter(String parameter) {

        Object ret =  super.getDOOCSParameter(parameter);
        if (ret != null) return ret;
        ret =  doocsAdrList.getDOOCSParameter(parameter);
        if (ret != null) return ret;
        ret =  cyvoTecAxisX.getDOOCSParameter(parameter);
        if (ret != null) return ret;
        ret =  cyvoTecAxisY.getDOOCSParameter(parameter);
        if (ret != null) return ret;
        // Null means no source recognised the parameter. getDOOCSXmlStructure then leaves that
        // parameter out.
        return null;
    }
}
