package CyvoTec;

import JalveZo.DOOCSParameter;

import java.awt.Dimension;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import ttf.doocs.clnt.EqCall;

/**
 * Controls the plotting of reference curves for DFTs
 */
public class CyvoTecRefDFT extends CyvoTec_2 {

	/**
	 * Constructor
	 */
	public CyvoTecRefDFT(CyvoTec_2 sourcePlot) {

		// The axes are replaced after super(); the X axis is labelled in MHz and the Y axis is
		// logarithmic.
		super(PlotType.PLOTDFTREF);

		// Label x-axis
		cyvoTecAxisX = new CyvoTecXAxis(this);
		cyvoTecAxisX.font = getFont();
		cyvoTecAxisX.eguText = "f[MHz]";

		cyvoTecAxisY = new CyvoTecYAxis(this);
		cyvoTecAxisY.font = getFont();

		// y = log-scale
		cyvoTecAxisY.setIsLog(true);

		// Rounding runs after the log setting, so the Y range is rounded on a log axis.
		cyvoTecAxisX.roundUp(cyvoTecAxisX.actMin, cyvoTecAxisX.actMax);
		cyvoTecAxisY.roundUp(cyvoTecAxisY.actMin, cyvoTecAxisY.actMax);

		// The frequency axis is limited below at 0.
		cyvoTecAxisX.limitMin = 0;

		// Set source plot where curves are copied
		srcPlot = sourcePlot;

		// Size
		setSize(defaultWidth, defaultHeight);
		setMinimumSize(new Dimension(defaultWidth, defaultHeight));

		// Popup menu
		checkBoxHanningWindow = new JCheckBoxMenuItem("Hanning Window");
		// The Hanning entry starts unchecked and only appears in the channel popup built by
		// createMenuChannel.
		checkBoxHanningWindow.setSelected(false);

	}


	/** Returns the display string of this plot */
	public String toString() {
		return getName( );
	}

	public DOOCSParameter[] getDOOCSParameterList() { // get all parameters and values

		// Get all parameters from all components of this complex unit
		DOOCSParameter[] parameter1 = super.getDOOCSParameterList();
		DOOCSParameter[] parameter1a = doocsAdrList.getDOOCSParameterList();
		DOOCSParameter[] parameter2 = cyvoTecAxisX.getDOOCSParameterList();
		DOOCSParameter[] parameter3 = cyvoTecAxisY.getDOOCSParameterList();

		DOOCSParameter[] parameters = new DOOCSParameter[parameter1.length + parameter1a.length + parameter2.length + parameter3.length];
		System.arraycopy(parameter1, 0, parameters, 0, parameter1.length);
		System.arraycopy(parameter1a, 0, parameters, parameter1.length, parameter1a.length);
		System.arraycopy(parameter2, 0, parameters, parameter1.length + parameter1a.length, parameter2.length);
		System.arraycopy(parameter3, 0, parameters, parameter1.length + parameter1a.length + parameter2.length, parameter3.length);
		return parameters;
	}

	public StringBuffer getDOOCSXmlStructure() { // get true DOOCS XML Structure of parameter and values

		// The element is named CyvoTecDFT, not after this class.
		StringBuffer xmlStructure = new StringBuffer("<CyvoTecDFT ");
		xmlStructure.append("name=\"" + DOOCSParameter.correct(getName( )) +"\" ");
		xmlStructure.append("bounds=\"" + DOOCSParameter.getDoocsBounds(getBounds( )) +"\">");

		DOOCSParameter[] param = getDOOCSParameterList();
		for (int i=0;i<param.length;i++) {
			if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
				// Every parameter except name and bounds is written, and a null value gives an
				// empty element.
				xmlStructure.append("<"+param[i].parameter+">");
				if (getDOOCSParameter(param[i].parameter) != null) {
					xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
				}
				xmlStructure.append("</"+param[i].parameter+">\n");
			}
		}
		xmlStructure.append("</CyvoTecDFT>\n");
		return xmlStructure;
	}

	public void setDOOCSParameter(String parameter, String value) {
		// Set parameter to all components of this complex unit
		super.setDOOCSParameter(parameter, value);
		cyvoTecAxisX.setDOOCSParameter(parameter, value);
		doocsAdrList.setDOOCSParameter(parameter, value);
		cyvoTecAxisY.setDOOCSParameter(parameter, value);

		// ReSize
		setBounds(getX(),getY(),getWidth(),getHeight());
	}

	public Object getDOOCSParameter(String parameter) {

		// Get parameter
		Object ret = super.getDOOCSParameter(parameter);
		if(ret!=null) {
			return ret;
		}
		ret = doocsAdrList.getDOOCSParameter(parameter);
		if(ret!=null) {
			return ret;
		}
		ret = cyvoTecAxisX.getDOOCSParameter(parameter);
		if(ret!=null) {
			return ret;
		}
		ret = cyvoTecAxisY.getDOOCSParameter(parameter);
		if(ret!=null) {
			return ret;
		}
		return null;
	}

	/*-----------------------------------------------------------
	 Pop-up Menu
	 -----------------------------------------------------------*/

	// Menu
	public JMenuItem checkBoxHanningWindow;

	// Set standard menu entry
	protected void createMenuChannel() {
		super.createMenuChannel();
		popupChannel.addSeparator();
		popupChannel.add(checkBoxHanningWindow);
	}

	/*-----------------------------------------------------------
	 Plotting
	 -----------------------------------------------------------*/
	// Source plot whose curves are copied
	CyvoTec_2 srcPlot;

	/**
	 * Plotting the curve
	 */
	public void run() {

		// Ini curves
		doocsAdrList = DOOCSAdrList.clone(this,srcPlot,plotType);

		// Legend
		cyvoTecLegend = new CyvoTecLegend(doocsAdrList,this);
		cyvoTecLegend.setVisible(true);

		// Selection (calculations)
		cyvoTecSelection = new CyvoTecSelection(doocsAdrList,this);
		cyvoTecSelection.setVisible(false);

		// Curves, legend and selection are rebuilt from the source plot once, before the loop runs
		// until stop is set or a newer run thread takes over.
		while (!stop && Thread.currentThread() == runThread) {

			if (doocsRunMode) {

				// The EqCall and the address list are set up lazily, on the first cycle in run
				// mode.
				if(eq==null) {

					// Init
					eq = new EqCall();
					// readEgu must be false before init() so server egu values are not added.
					doocsAdrList.setDOOCSParameter("readEgu","false"); // don't add the server egu values !
					doocsAdrList.init();

					// Repaint
					setBounds(0,0,getWidth(),getHeight());
				}

				// Curves are not updated while dragging.
				if(!isDragging) {
					// Update curves
					boolean flag = false;
					// A rescale is scheduled if the update or either autoscale reports a change.
					if (destinationPlotUpdate) {
						flag = doocsAdrList.update();
						if(cyvoTecAxisX.getAutoScale())
							flag |= autoScaleX();
						if(cyvoTecAxisY.getAutoScale())
							flag |= autoScaleY();
					}
					if(flag) {
						scheduleRescale();
					}
				}

				if (scheduleRepaint) repaint();

			}

			// wait
			try {
				// doocsUpdateTime is in seconds, and 0 means 1 s; for example, 0.5 sleeps 500 ms.
				if(doocsUpdateTime==0) {
					Thread.sleep(1000);
				} else {
					Thread.sleep((long)(doocsUpdateTime*1000.0f));
				}
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop keeps running until stop is set.
				System.out.println(e);
			}

		}


	}


	/*-------------------------------------------------------
	   status
	  ------------------------------------------------------*/

	public String getErrorMessage() {
	return null;
	}

}
