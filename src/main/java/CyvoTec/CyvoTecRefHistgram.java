/*
 * Builds a histogram plot from a source plot. Its x-axis copies the source y-axis log setting and
 * range, and its own y-axis autoscales from a zero minimum. The base plot, the address list and
 * both axes share one parameter set: the list joins them in that order, lookups return the first
 * non-null answer in that order, and set calls go to all four. run clones the source's address
 * list, builds the legend and selection on that clone, then polls for updates until stopped.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

import java.awt.Dimension;

import ttf.doocs.clnt.EqCall;

public class CyvoTecRefHistgram extends CyvoTec_2 {

    /**
     * Only read in run when the address list is cloned, so run must not start before the
     * constructor finishes.
     */
    CyvoTec_2 srcPlot;
    
    public CyvoTecRefHistgram(CyvoTec_2 src) {

        super(CyvoTec_2.PlotType.PLOTHISTOGRAMREF);

        // x - axis
        cyvoTecAxisX = new CyvoTecXAxis(this);
        cyvoTecAxisX.font = this.getFont();
        cyvoTecAxisX.eguText = "";
        // The histogram's x values are the source plot's y values, so the source's log choice
        // carries over.
        cyvoTecAxisX.setIsLog(src.cyvoTecAxisY.isLog);
        
        cyvoTecAxisY = new CyvoTecYAxis(this);
        cyvoTecAxisY.font = this.getFont();
        cyvoTecAxisY.setIsLog(false);
        cyvoTecAxisY.setAutoScale(true);
        // Limit, default and current minimum are all set to zero before the range is rounded.
        cyvoTecAxisY.setLimitMin(0.0);
        cyvoTecAxisY.setDefaultMin(0.0);
        cyvoTecAxisY.setMin(0.0);
        
        // The x range is rounded from the source's actual y range, while the y range is rounded
        // from its own values.
        this.cyvoTecAxisX.roundUp(src.cyvoTecAxisY.actMin, src.cyvoTecAxisY.actMax);
        this.cyvoTecAxisY.roundUp(cyvoTecAxisY.actMin, cyvoTecAxisY.actMax);

        srcPlot = src;

        setShowLegend(true);
        
        setSize(defaultWidth, defaultHeight);
        setMinimumSize(new Dimension(defaultWidth, defaultHeight));
    }

    @Override
    public String toString() {
        // The component name serves as the display text.
        return this.getName();
    }

    @Override
    public DOOCSParameter[] getDOOCSParameterList() {
        DOOCSParameter[] parentParameters = super.getDOOCSParameterList();
        DOOCSParameter[] adrParameters = doocsAdrList.getDOOCSParameterList();
        DOOCSParameter[] axisXParameters = cyvoTecAxisX.getDOOCSParameterList();
        DOOCSParameter[] axisYParameters = cyvoTecAxisY.getDOOCSParameterList();

        // The order is parent, addresses, x-axis, then y-axis; with lengths 5, 3, 4 and 4 the
        // array holds 16 entries and the x-axis entries start at index 8.
        DOOCSParameter[] parameters = new DOOCSParameter[parentParameters.length + adrParameters.length + axisXParameters.length + axisYParameters.length];
        System.arraycopy(parentParameters, 0, parameters, 0, parentParameters.length);
        System.arraycopy(adrParameters, 0, parameters, parentParameters.length, adrParameters.length);
        System.arraycopy(axisXParameters, 0, parameters, parentParameters.length + adrParameters.length, axisXParameters.length);
        System.arraycopy(axisYParameters, 0, parameters, parentParameters.length + adrParameters.length + axisXParameters.length, axisYParameters.length);

        return parameters;
    }


    @Override
    public StringBuffer getDOOCSXmlStructure() {
        StringBuffer xmlStructure = new StringBuffer("<CyvoTecHISTOGRAM ");
        xmlStructure.append("name=\"" + DOOCSParameter.correct(this.getName()) + "\" ");
        xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(this.getBounds()) + "\">");

        DOOCSParameter param[] = getDOOCSParameterList();

        for (int i = 0; i < param.length; i++) {

            // Name and bounds are already written as attributes, so they are left out of the
            // elements.
            if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {

                xmlStructure.append("<" + param[i].parameter + ">");

                // A null value leaves the element empty; with duplicate names, each element gets
                // the first non-null value found.
                if (getDOOCSParameter(param[i].parameter) != null) {
                    xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
                }

                xmlStructure.append("</" + param[i].parameter + ">\n");
            }
        }

        xmlStructure.append("</CyvoTecHISTOGRAM>\n");
        return xmlStructure;
    }

    @Override
    public void setDOOCSParameter(String parameter, String value) {
        super.setDOOCSParameter(parameter, value);

        cyvoTecAxisX.setDOOCSParameter(parameter, value);

        doocsAdrList.setDOOCSParameter(parameter, value);

        cyvoTecAxisY.setDOOCSParameter(parameter, value);

        // Reapplies the current geometry after any part may have changed it.
        setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    @Override
    public Object getDOOCSParameter(String parameter) {
        // Same order as the parameter list, so an earlier part hides a later part's value for a
        // shared name.
        Object ret = super.getDOOCSParameter(parameter);
        if (ret != null) {
            return ret;
        }

        ret = doocsAdrList.getDOOCSParameter(parameter);
        if (ret != null) {
            return ret;
        }

        ret = cyvoTecAxisX.getDOOCSParameter(parameter);
        if (ret != null) {
            return ret;
        }

        ret = cyvoTecAxisY.getDOOCSParameter(parameter);
        if (ret != null) {
            return ret;
        }

        return null;
    }

    @Override
    public void run() {
        // The legend and selection below are bound to this clone, so it must be created first.
        doocsAdrList = DOOCSAdrList.clone(this, srcPlot, plotType);

        cyvoTecLegend = new CyvoTecLegend(doocsAdrList, this);
        doocsAdrList.setLegend();
        cyvoTecLegend.setVisible(true);

        cyvoTecSelection = new CyvoTecSelection(doocsAdrList, this);
        cyvoTecSelection.setActive(true);
        cyvoTecSelection.setVisible(false);
        cyvoTecSelection.setMathFct(CyvoTecSelection.MathType.GAUSS);

        // The loop also ends if runThread is set to another thread.
        while (!stop && Thread.currentThread() == runThread) 
        {        
            if (doocsRunMode) {
                // Created on the first pass in run mode, which also moves the plot to the origin.
                if (eq == null) {
                    eq = new EqCall();
                    setBounds(0, 0, getWidth(), getHeight());
                }


                if (!isDragging) {
                    int width = getWidth();
                    boolean flag = false;

                    if (destinationPlotUpdate) {   // this marks the destination (from this analysis)
                        // With an update time of zero the plot updates once, then stops updating
                        // while the loop keeps sleeping one second.
                        if (doocsUpdateTime == 0) {
                            destinationPlotUpdate = false;
                        }
                        flag = doocsAdrList.update();

                        if (cyvoTecAxisX.getAutoScale()) {
                            // Compound assignment always runs both autoscales, and any reported
                            // change schedules a rescale.
                            flag |= autoScaleX();
                        }

                        if (cyvoTecAxisY.getAutoScale()) {
                            flag |= autoScaleY();
                        }
                    }

                    if (flag) {
                        scheduleRescale();
                    }

                }

                // Checked even while dragging, when the data update is skipped.
                if (scheduleRepaint) {
                    repaint();
                }
            }

            try {
                if (doocsUpdateTime == 0) {
                    Thread.sleep(1000);
                } else {
                    // The time is in seconds, so 0.5 sleeps 500 ms; an interrupt is printed and
                    // the loop goes on.
                    Thread.sleep((long)(doocsUpdateTime * 1000));
                }
            } catch (InterruptedException e) {
                System.out.println(e);
            }
        }
    }

    
    @Override
    public String getErrorMessage()
    {
        // This plot never reports an error message.
        return null;
    }    
}
