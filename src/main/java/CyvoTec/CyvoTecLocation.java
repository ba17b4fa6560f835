/*
 * Builds a location plot as a composite of four parts: the base plot, a channel address list, an X
 * axis and a Y axis. Parameter reads search these parts in a fixed order and return the first
 * non-null value. Writes go to every part, so one name can change several parts. The XML export
 * walks the merged parameter list and writes only values that differ from fixed defaults. X
 * auto-scaling is delegated to the address list, after which the X range is widened by one unit.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

/**
 * Controls the generation of a CyvoTec for location curves with X/Y values
 */
public class CyvoTecLocation extends CyvoTec_2 {

	/**
	 * Constructor
	 */
	public CyvoTecLocation() {
		// Passes the location plot type to the base plot.
		super(PlotType.PLOTLOCATION);
	}

	/**
	 * Concatenates the four parts' parameter lists whole; a name that appears in several parts
	 * stays as separate entries.
	 */
	@Override
	public DOOCSParameter[] getDOOCSParameterList() { // get all parameters and values

		// Get all parameters from all components of this complex unit
		DOOCSParameter[] parameter1 = super.getDOOCSParameterList();
		DOOCSParameter[] parameter1a = doocsAdrList.getDOOCSParameterList();
		DOOCSParameter[] parameter2 = cyvoTecAxisX.getDOOCSParameterList();
		DOOCSParameter[] parameter3 = cyvoTecAxisY.getDOOCSParameterList();

		// Order is plot, address list, X axis, Y axis. With part lengths 5, 3, 4 and 4, the blocks
		// start at indexes 0, 5, 8 and 12 in a 16-slot array.
		DOOCSParameter[] parameters = new DOOCSParameter[parameter1.length + parameter1a.length + parameter2.length + parameter3.length];
		System.arraycopy(parameter1, 0, parameters, 0, parameter1.length);
		System.arraycopy(parameter1a, 0, parameters, parameter1.length, parameter1a.length);
		System.arraycopy(parameter2, 0, parameters, parameter1.length + parameter1a.length, parameter2.length);
		System.arraycopy(parameter3, 0, parameters, parameter1.length + parameter1a.length + parameter2.length, parameter3.length);
		return parameters;
	}

	/**
	 * Produces one element with name and bounds as attributes and one child element for each
	 * remaining parameter that is written, with no newlines between children.
	 */
	@Override
	public StringBuffer getDOOCSXmlStructure() { // get true DOOCS XML Structure of parameter and values

		StringBuffer xmlStructure = new StringBuffer("<CyvoTecLocation ");
		xmlStructure.append("name=\"").append(DOOCSParameter.correct(getName())).append("\" ");
		xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(getBounds())).append("\">\n");

		// Each value is fetched again by name through getDOOCSParameter, so a name held by several
		// parts always gets the first non-null answer in search order.
		DOOCSParameter[] param = getDOOCSParameterList();
		for (int i=0;i<param.length;i++) {
			// Name and bounds are skipped here because they are already attributes.
			if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
				// Get parameter object
				final Object paramValue = getDOOCSParameter(param[i].parameter);
				boolean print = true;
				// Traces
				if (paramValue == null) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("refAdr") && paramValue.toString().equalsIgnoreCase("")) {
					print = false;
				}
				else if (param[i].parameter.startsWith("adr") && paramValue.toString().equalsIgnoreCase("")) {
					print = false;
				}
				else if (param[i].parameter.startsWith("lineStyle") && paramValue.toString().equalsIgnoreCase("Line")) {
					print = false;
				}
				else if (param[i].parameter.startsWith("lineMark") && paramValue.toString().equalsIgnoreCase("None")) {
					print = false;
				}
				else if (param[i].parameter.startsWith("interpretation") && paramValue.toString().equalsIgnoreCase("Standard")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("sysMask") && paramValue.toString().equalsIgnoreCase("0")) {
					print = false;
				}
				// Title
				else if (param[i].parameter.equalsIgnoreCase("updateTime") && paramValue.toString().equalsIgnoreCase("1.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("titleText") && paramValue.toString().equalsIgnoreCase("")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("titleColor") && paramValue.toString().equalsIgnoreCase("0,0,0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("titleFont") && paramValue.toString().equalsIgnoreCase("Arial,0,12")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("legendFont") && paramValue.toString().equalsIgnoreCase("Arial,0,10")) {
					print = false;
				}
				// Colors
				else if (param[i].parameter.equalsIgnoreCase("bgColor") && paramValue.toString().equalsIgnoreCase("238,238,238")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("scaleColor") && paramValue.toString().equalsIgnoreCase("51,51,51")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("clearColor") && paramValue.toString().equalsIgnoreCase("255,255,255")) {
					print = false;
				}
				// Behaviour
				else if (param[i].parameter.equalsIgnoreCase("showTitle") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("showLegend") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("doubleClickPanel") && paramValue.toString().equalsIgnoreCase("")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("overridePanel") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				// Axis
				else if (param[i].parameter.equalsIgnoreCase("xResolution") && paramValue.toString().equalsIgnoreCase("-1")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xScaleFromServer") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yScaleFromServer") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xIsLog") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yIsLog") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xHasGrid") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yHasGrid") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xAutoScale") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yAutoScale") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xShowText") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yShowText") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xStrokeSize") && paramValue.toString().equalsIgnoreCase("1")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yStrokeSize") && paramValue.toString().equalsIgnoreCase("1")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xTickLength") && paramValue.toString().equalsIgnoreCase("5")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yTickLength") && paramValue.toString().equalsIgnoreCase("5")) {
					print = false;
				}
				// Scales
				else if (param[i].parameter.equalsIgnoreCase("xMin") && paramValue.toString().equalsIgnoreCase("-1.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xMax") && paramValue.toString().equalsIgnoreCase("1000.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yMin") && paramValue.toString().equalsIgnoreCase("0.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yMax") && paramValue.toString().equalsIgnoreCase("1000.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xDefaultMin") && paramValue.toString().equalsIgnoreCase("0.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xDefaultMax") && paramValue.toString().equalsIgnoreCase("1000.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yDefaultMin") && paramValue.toString().equalsIgnoreCase("0.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yDefaultMax") && paramValue.toString().equalsIgnoreCase("1000.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xLimitMin") && paramValue.toString().equalsIgnoreCase("-1000000.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xLimitMax") && paramValue.toString().equalsIgnoreCase("1.0E10")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yLimitMin") && paramValue.toString().equalsIgnoreCase("-1000000.0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yLimitMax") && paramValue.toString().equalsIgnoreCase("1.0E10")) {
					print = false;
				}
				// Text
				else if (param[i].parameter.equalsIgnoreCase("xTextFont") && paramValue.toString().equalsIgnoreCase("Arial,1,12")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("xTextColor") && paramValue.toString().equalsIgnoreCase("50,0,150")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yTextFont") && paramValue.toString().equalsIgnoreCase("Arial,1,12")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("yTextColor") && paramValue.toString().equalsIgnoreCase("50,0,150")) {
					print = false;
				}
				// Other
				else if (param[i].parameter.equalsIgnoreCase("xSpaceLeft") && paramValue.toString().equalsIgnoreCase("0")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("border") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("overwriteMode") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("showDataTip") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("locationInM") && paramValue.toString().equalsIgnoreCase("false")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("scale") && paramValue.toString().equalsIgnoreCase("true")) {
					print = false;
				}
				else if (param[i].parameter.equalsIgnoreCase("layer") && paramValue.toString().equalsIgnoreCase("NONE")) {
					print = false;
				}

				// Written values pass through DOOCSParameter.correct, the same treatment the name
				// attribute gets.
				if (print) {
					xmlStructure.append("<").append(param[i].parameter).append(">");
					xmlStructure.append(DOOCSParameter.correct(paramValue.toString()));
					xmlStructure.append("</").append(param[i].parameter).append(">");
				}
			}
		}
		// Only the closing tag ends with a newline.
		xmlStructure.append("</CyvoTecLocation>\n");
		return xmlStructure;
	}

	/**
	 * Every part receives every name in this order: plot, X axis, address list, Y axis. Passing
	 * unchanged bounds afterwards runs only the side effects of setBounds.
	 */
	@Override
	public void setDOOCSParameter(String parameter, String value) {
		// Set parameter to all components of this complex unit
		super.setDOOCSParameter(parameter, value);
		cyvoTecAxisX.setDOOCSParameter(parameter, value);
		doocsAdrList.setDOOCSParameter(parameter, value);
		cyvoTecAxisY.setDOOCSParameter(parameter, value);
		// ReSize
		setBounds(getX(),getY(),getWidth(),getHeight());
	}

	/**
	 * Searches plot, address list, X axis and Y axis in that order. If all four return null the
	 * result is null, which the XML export treats as nothing to write.
	 */
	@Override
	public Object getDOOCSParameter(String parameter) {

		// Get parameter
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

	/**
	 * Returns the address list's result unchanged; the limit changes below apply whether or not it
	 * reported a change.
	 */
	@Override
	public boolean autoScaleX() {
		final boolean flag = doocsAdrList.autoScaleX(cyvoTecAxisX, cyvoTecAxisY);
		// Autoscale wider: +1.0
		cyvoTecAxisX.limitMax = cyvoTecAxisX.actMax + 1.0;
		cyvoTecAxisX.defaultMax = cyvoTecAxisX.actMax + 1.0;
		// The lower bounds are fixed at a limit of -1.0 and a default of 0.0, regardless of the
		// data.
		cyvoTecAxisX.limitMin = -1.0;
		cyvoTecAxisX.defaultMin = 0.0;
		return flag;
	}

}
