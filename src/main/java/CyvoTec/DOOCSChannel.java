package CyvoTec;

import CyvoTec.utils.InterpretationComboBox;
import CyvoTec.utils.MarksComboBox;
import CyvoTec.utils.PlotDataTable;
import CyvoTec.utils.StyleComboBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * Plot Channel
 * <p>
 * Base class of a DOOCS plot channel.
 * This class represents a data channel and is the central owner of a channel container,
 * which represents the channel data.
 * <p>
 */
public class DOOCSChannel {

	// container and reference container
	public DOOCSDataContainer dataContainer; // pointer to derived class: defines what function does what

	public DOOCSDataContainer refContainer;

	// attributes of channel
	public Color lineColor;

	public int channelIndex;

	// reference data
	public boolean isRefChannel = false;

	private boolean isTd = false; // timedependent data

	// function do dispose variables
	void dispose() {
		remove();
	}

	// line style helpers
	public enum LineStyle {
		NoLine, Line, LineFilled, Bar, BarFilled, VarBar, CandleStickFull, CandleStickAvr;
	}

	public LineStyle lineStyle = LineStyle.Line;

	public BasicStroke strokeSize;

	// marks style helpers
	public enum Marks {
		None, Dot, Cross, CrossSmall, Square, Cross45, Circle, Triangle, Diamond;
	}

	public Marks marks = Marks.None;

	// interpretation
	public enum Interpretation {
		Standard, Amplitude, Phase, I, Q, Chan1, Chan2, Chan3, Chan4, Chan5, Chan6, Chan7, Chan8, Chan9
	}

	public Interpretation interpretation = Interpretation.Standard;

	// paint class
	public static BasicStroke strokeMath;

	// connection to parent object
	public CyvoTec_2 plot;
	public String doocsAdr;
	public String doocsSecondAdr; // optional

	private CyvoTecMath mathFct; // math function, class defined in CyvoTecMath
	public CyvoTecSelection selection;

	// io handler
	public boolean doocsReadEGU = true;

	// status variables
	public boolean isInitialized = false;
	public boolean isVisible = true;
	public boolean isHist = false;
	public String chanErrorMsg = null;

	// show channel data tool tip
	public DOOCSInfoTip infoTip;
	protected boolean hasDataTip = false;
	private int detectedIndex;

	// data sources
	public enum DataSource {
		NONE, DOOCS, FILE, DOOCS_HIST, DAQ, DOOCS_SPECT, DOOCS_XY, DOOCS_XY2, DOOCS_DFT
	}

// channel color order variables: 
	public static final Color[] colTab = { new Color(0x33, 0, 0x66), new Color(0, 0xFA, 0), new Color(0, 0, 0xFA),
			new Color(0xFA, 0xC8, 0), new Color(0, 0xFA, 0xFA), new Color(0xFA, 0, 0xFA), new Color(80, 130, 0xFA),
			new Color(0xFA, 130, 130), new Color(130, 0xFA, 0), new Color(0, 0xFA, 130), new Color(0xC8, 130, 0),
			new Color(0, 130, 0xFA), new Color(130, 0, 0xFA), new Color(130, 0xFA, 130), new Color(130, 80, 0xFA),
			new Color(0xC8, 130, 130),

			new Color(0, 130, 0), new Color(130, 0, 0), new Color(0, 0, 130), new Color(0, 130, 130),
			new Color(130, 130, 0), new Color(130, 0, 130), new Color(120, 0xC8, 120), new Color(100, 100, 100),

			new Color(0, 150, 50), new Color(0, 0xC8, 150), new Color(80, 0xC8, 50), new Color(150, 0xC8, 0xC8),
			new Color(80, 0xC8, 0xFA), new Color(80, 150, 0xC8), new Color(80, 0xFA, 50), new Color(80, 150, 0xFA),
			new Color(0, 0xC8, 100), new Color(0, 0xFA, 120), new Color(0, 0xFA, 0xC8), new Color(50, 150, 0),
			new Color(50, 0xC8, 0), new Color(50, 50, 100), new Color(50, 50, 0xC8), new Color(80, 0xFA, 0),
			new Color(80, 50, 50), new Color(80, 50, 150), new Color(80, 50, 0xFA), new Color(80, 100, 50),
			new Color(80, 100, 100), new Color(80, 150, 50), new Color(80, 100, 150), new Color(80, 150, 0xFA),
			new Color(80, 150, 150), new Color(120, 100, 0xC8), new Color(80, 150, 100), new Color(120, 150, 0xC8),
			new Color(80, 0xC8, 50), new Color(80, 0xC8, 150), new Color(120, 0xC8, 0xFA), new Color(80, 0xFA, 50),
			new Color(80, 0xC8, 0xC8), new Color(120, 0xC8, 100), new Color(80, 0xFA, 0xFA), new Color(80, 0xFA, 100),
			new Color(100, 0xFA, 0xFA), new Color(120, 0xFA, 0xC8), new Color(150, 0xFA, 0xFA),
			new Color(0xFA, 0xFA, 0xFA), new Color(50, 0xFA, 150), };

// histogram color order variables: 
	protected static final Color[] colTabHist = { new Color(0xFF, 0xFF, 150), new Color(0xFF, 0, 0xFF),
			new Color(0xFF, 0xCD, 5), new Color(5, 50, 0xFF), new Color(0xFF, 50, 5), new Color(5, 0xFF, 5),
			new Color(0xAA, 120, 5), new Color(5, 130, 130), new Color(130, 5, 0xFF), new Color(0xFF, 5, 120),
			new Color(50, 130, 0xFF), new Color(0xFF, 130, 5), new Color(130, 0xFF, 5), new Color(130, 5, 130),
			new Color(130, 0xAF, 5), new Color(55, 130, 130),

			new Color(0xFF, 130, 0xFF), new Color(130, 0xFF, 0xFF), new Color(0xFF, 0xFF, 130),
			new Color(0xFF, 130, 130), new Color(130, 130, 0xFF), new Color(130, 0xFF, 130), new Color(135, 55, 135),
			new Color(155, 155, 155),

			new Color(0xFF, 105, 0xCD), new Color(0xFF, 55, 105), new Color(0xAF, 55, 0xCD), new Color(105, 55, 55),
			new Color(0xAF, 55, 5), new Color(0xAF, 105, 55), new Color(0xAF, 5, 0xCD), new Color(0xAF, 105, 5),
			new Color(0xFF, 55, 155), new Color(0xFF, 5, 135), new Color(0xFF, 5, 55), new Color(0xCD, 105, 0xFF),
			new Color(0xCD, 55, 0xFF), new Color(0xCD, 0xCD, 155), new Color(0xCD, 0xCD, 55), new Color(0xAF, 5, 0xFF),
			new Color(0xAF, 0xCD, 0xCD), new Color(0xAF, 0xCD, 105), new Color(0xAF, 0xCD, 5), new Color(0xAF, 155, 0xCD),
			new Color(0xAF, 155, 155), new Color(0xAF, 105, 0xCD), new Color(0xAF, 155, 105), new Color(0xAF, 105, 5),
			new Color(0xAF, 105, 105), new Color(135, 155, 55), new Color(0xAF, 105, 155), new Color(135, 105, 55),
			new Color(0xAF, 55, 0xCD), new Color(0xAF, 55, 105), new Color(135, 55, 5), new Color(0xAF, 5, 0xCD),
			new Color(0xAF, 55, 55), new Color(135, 55, 155), new Color(0xAF, 5, 5), new Color(0xAF, 5, 155),
			new Color(155, 5, 5), new Color(135, 5, 55), new Color(105, 5, 5), new Color(5, 5, 5), new Color(0xCD, 5, 155), };

// status colors
	public static final Color colRed = new Color(1f, 0f, 0f);
	public static final Color colOff = new Color(0.5f, 0.5f, 0.5f);
	public static final Color colTrans = new Color(1f, 1f, 0f);
	public static final Color colAlt = new Color(1f, 0f, 1f);
	public static final Color colOffLine = new Color(0.3f, 0.3f, 0.3f);
	public static final Color colORnoError = Color.CYAN;
	public static final Color colORwError = Color.ORANGE;

	// constructor
	public DOOCSChannel(CyvoTec_2 p, String adr, String adr2) {
		plot = p;
		doocsAdr = adr;
		doocsSecondAdr = adr2;
		dataContainer = null;
		chanErrorMsg = null;

		// Each new channel takes the next color index from its plot. The index wraps modulo 63, so
		// colorIndex 65 selects entry 2.
		lineColor = createColorByIndex(p.colorIndex, p.getBackground());
		plot.colorIndex++;
		strokeSize = new BasicStroke(2);
		float[] dash = { 4f, 2f };
		// strokeMath is static. Every construction replaces the shared dashed stroke for all
		// channels: 1 pixel wide, 4 on and 2 off.
		strokeMath = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0.0f);

		infoTip = new DOOCSInfoTip(p);
	}

	// create from old channel, create only definition for new plot
	static DOOCSChannel clone(CyvoTec_2 plotSrc, CyvoTec_2 p, DOOCSChannel chan, CyvoTec_2.PlotType plotT) {
		if (chan.dataContainer == null)
			System.out.println("Ref == NULL!! " + chan.toString());
		DOOCSChannel ch = new DOOCSChannel(plotSrc, chan.doocsAdr, chan.doocsSecondAdr);

		// For reference plot types, the source channel's data container becomes refContainer. It
		// must be set before init(), because init() builds the container through createContainer,
		// and the init...Ref methods read refContainer. The container type follows plotSrc's plot
		// type.
		if (plotT == CyvoTec_2.PlotType.PLOTDFTREF || plotT == CyvoTec_2.PlotType.PLOTHISTOGRAMREF) {
			ch.refContainer = chan.dataContainer;
			ch.init(); // init with reference data container
		}

		// The copied color replaces the one the constructor picked, but the constructor has still
		// advanced plotSrc's colorIndex.
		ch.lineColor = chan.lineColor;

		ch.doocsAdr = chan.doocsAdr; // copy address
		ch.doocsSecondAdr = chan.doocsSecondAdr;
		return ch;
	}

	public void setDoocsAdr(String adr, String adr2) {
		if (adr == null)
			return;
		// The ".HIST" suffix (5 characters) is stripped. "A/B/C/P.HIST" becomes "A/B/C/P". For XY
		// plots the hist property is probed again when the container is built.
		if (adr.endsWith(".HIST")) {
			adr = adr.substring(0, adr.length() - 5);
		}

		boolean adrHasChanged = (doocsAdr == null || !doocsAdr.contentEquals(adr));
		// A null adr2 is not compared. The second address then counts as unchanged, but
		// createContainer still stores the null.
		if (!adrHasChanged && adr2 != null)
			adrHasChanged = doocsSecondAdr == null || !doocsSecondAdr.contentEquals(adr2);

		if (adrHasChanged || dataContainer == null) {
			// The old container is cancelled before it is replaced, so its monitor does not keep
			// running.
			if (dataContainer != null)
				dataContainer.cancel();
			createContainer(adr, adr2);
		}
	}

	// remove channel
	public void remove() {
		// Monitors are stopped before the containers are dropped. The plot's channel count goes
		// down by one.
		cancel();
		dataContainer = null;
		if (refContainer != null) {
			refContainer.cancel();
			refContainer = null;
		}

		plot.doocsAdrList.countChannels--;
	}

	// rescale existing data
	public void rescale() {
		if (dataContainer != null)
			dataContainer.rescale();
		if (refContainer != null)
			refContainer.rescale();
	}

	// recalculate data
	public void recalc() {
		if (dataContainer != null)
			dataContainer.recalc();
		if (refContainer != null)
			refContainer.recalc();
	}

	// create color by index, histogram plots use their own color table
	public Color createColorByIndex(int i, Color bg) {
		// Histogram plots use colTabHist. i = 64 selects entry 1 of either table.
		if (plot.plotType == CyvoTec_2.PlotType.PLOTHIST)
			return DOOCSChannel.colTabHist[i % 63];
		return DOOCSChannel.colTab[i % 63];
	}

	public static Color createColorByIndex(int i, CyvoTec_2 p) {
		if (p.plotType == CyvoTec_2.PlotType.PLOTHIST)
			return DOOCSChannel.colTabHist[i % 63];
		return DOOCSChannel.colTab[i % 63];
	}

// data container creation ---------------------------------------------------------

	/** create dft reference container */
	void initDFTRef(DataSource src, File file) {
		dataContainer = new DOOCSDataContainerRefDFT(this, refContainer);
		if (refContainer != null) {
			dataContainer.eguText = refContainer.eguText;
		}
	}

	/** create histogram reference container */
	void initHISTOGRAMRef(DataSource src, File file) {
		dataContainer = new DOOCSDataContainerRefHISTOGRAM(this, refContainer);
		if (refContainer != null) {
			// The histogram reference passes its EGU text to the x axis rather than to its own
			// container. It also forces filled bars.
			plot.cyvoTecAxisX.setEguText(refContainer.eguText); // take over egu text of ref container
		}
		lineStyle = LineStyle.BarFilled;
	}

	/** create spectrum container */
	void initSpect(DataSource src, File file) {
		switch (src) {
		case DOOCS_SPECT:
			dataContainer = new DOOCSDataContainerSpect(this);
			break;

		case FILE:
			dataContainer = new DOOCSDataContainerSpectFile(this, file);
			break;

		default:
			dataContainer = null;
			break;
		}
		// The channel is marked time dependent even when the source is not handled and the
		// container stays null.
		isTd = true;
	}

	/** create dft container */
	void initDFT(DataSource src, File file) {

		switch (src) {
		case FILE:
			dataContainer = new DOOCSDataContainerDFTFile(this);
			break;

		case DOOCS_DFT:
			dataContainer = new DOOCSDataContainerDFT(this);
			break;

		default:
			dataContainer = null;
			break;
		}
		isTd = true;
	}

	/** create spectrum container from DAQ */
	void initSpectDAQ(DataSource src, String file) {
		switch (src) {
		case DAQ:
			dataContainer = new DOOCSDataContainerSpectDAQ(this, file);
			break;

		default:
			dataContainer = null;
			break;
		}
	}

	/** create histogram container */
	void initHist(DataSource src, File file, String strFile) {
		switch (src) {
		case FILE:
			dataContainer = new DOOCSDataContainerHist(this);
			break;

		case DAQ:
			dataContainer = new DOOCSDataContainerHistDAQ(this, strFile);
			break;

		case DOOCS:
			dataContainer = new DOOCSDataContainerHist(this);
			break;

		default:
			dataContainer = null;
			break;
		}
	}

	/** create location container */
	void initLocation(DataSource src, File file) {
		switch (src) {
		case FILE:
			dataContainer = new DOOCSDataContainerLocationFile(this, file);
			break;

		case DOOCS:
			dataContainer = new DOOCSDataContainerLocation(this);
			break;

		default:
			dataContainer = null;
			break;
		}
	}

	/* create xy container */
	void initXY(DataSource src, File file, File file2) {
		switch (src) {
		case DOOCS_SPECT:
			dataContainer = new DOOCSDataContainerSpectXY(this);
			// Some sources switch plot.plotDataType as a side effect. FILE and DOOCS leave it
			// unchanged.
			plot.plotDataType = CyvoTec_2.PlotType.PLOTSPECTRUM; // switch to spectrum
			isTd = true;
			break;

		case FILE:
			// With a second file the XY container is used. Otherwise the histogram XY container is
			// used.
			if (file2 != null)
				dataContainer = new DOOCSDataContainerArrayXY(this);
			else
				dataContainer = new DOOCSDataContainerHistXY(this);
			break;

		case DOOCS:
			dataContainer = new DOOCSDataContainer(this);
			break;

		case DOOCS_XY:
			dataContainer = new DOOCSDataContainerArrayXY(this);
			plot.plotDataType = CyvoTec_2.PlotType.PLOTXY;
			isTd = false;
			break;

		case DOOCS_XY2:
			dataContainer = new DOOCSDataContainerArrayXY(this);
			plot.plotDataType = CyvoTec_2.PlotType.PLOTXY2;
			isTd = false;
			break;

		case DOOCS_HIST:
			dataContainer = new DOOCSDataContainerHistXY(this);
			plot.plotDataType = CyvoTec_2.PlotType.PLOTHIST;
			break;

		default:
			dataContainer = null;
			break;
		}
	}

	/** initialize channel */
	void init(String marks, String lineStyle, int strokeSize, String interpret) {
		if (marks != null)
			setLineMark(marks);

		if (lineStyle != null) {
			setLineStyle(lineStyle);
			setStrokeSize(strokeSize);
			setInterpretation(interpret);
		}
	}

	// create container
	void createContainer(String adr, String adr2) {
		if (adr == null)
			return;

		doocsAdr = adr;
		doocsSecondAdr = adr2;

		String tmp = doocsAdr;
		if (doocsAdr == null)
			tmp = "";

		// check if string is a valid DOOCS address
		boolean chAdr = true;
		// Address check. Fewer than 5 characters fails. "file:" and "daq:" addresses go to their
		// branches. Otherwise up to two leading segments are removed. "A/B/C/D" leaves "C/D" and
		// passes. "A/B/C" leaves "C" and fails. "A/B//D" leaves "/D" and fails.
		if (tmp.length() < 5)
			chAdr = false;

		if (tmp.startsWith("file:") || tmp.startsWith("daq:"))
			chAdr = false;
		else {
			if (tmp.contains("/"))
				tmp = tmp.substring(tmp.indexOf("/") + 1);
			if (tmp.contains("/"))
				tmp = tmp.substring(tmp.indexOf("/") + 1);
			if (!tmp.contains("/"))
				chAdr = false;
			if (tmp.startsWith("/"))
				chAdr = false;
		}
		if (doocsAdr == null)
			chAdr = true;
		// This tests the remainder after stripping, so for an address with no slash the whole
		// address is tested.
		if (tmp.startsWith("epics:"))
			chAdr = true;

		if (chAdr) {
			switch (plot.plotType) {
			case PLOTSPECTRUM:
				initSpect(DOOCSChannel.DataSource.DOOCS_SPECT, null);
				break;
			case PLOTDFT:
				initDFT(DOOCSChannel.DataSource.DOOCS_DFT, null);
				break;
			case PLOTHIST:
				initHist(DOOCSChannel.DataSource.DOOCS, null, null);
				break;
			case PLOTLOCATION:
				initLocation(DOOCSChannel.DataSource.DOOCS, null);
				break;
			case PLOTXY:
				// read the property once to decide which container fits its data
				{
					EqAdr eqAdr = new EqAdr(doocsAdr);
					if (eqAdr.isValidAdr()) {
						// read property
						EqData inData = new EqData();
						EqData resData = new EqData();
						EqCall eqCall = new EqCall();
						eqCall.get(eqAdr, inData, resData);

						// The property is read once, synchronously, to choose the container.
						// Multi-element data with more than one column becomes XY data, except for
						// type 19. Everything else with more than one element becomes a spectrum.
						if (resData.error() == 0 && resData.array_length() > 1) {
							// provided property has more than 1 element
							if (resData.get_numberOfCols() > 1 && resData.type() != 19) {
								// 2 dim array is read as xy data, but not for data type 19
								initXY(DOOCSChannel.DataSource.DOOCS_XY, null, null);
							} else {
								// One dim data or 2 dim data of one column is read as spectrum
								initXY(DOOCSChannel.DataSource.DOOCS_SPECT, null, null);
							}
						} else {
							// array length is 1, we have to check .HIST
							if (plot.plotDataType == CyvoTec_2.PlotType.PLOTSPECTRUM) {
								initXY(DOOCSChannel.DataSource.DOOCS, null, null);
							} else {
								// Single-element data on a non-spectrum plot is probed again with
								// ".HIST". Either outcome builds a DOOCS_HIST container, and
								// isHist records whether the probe succeeded. resData is reused
								// for this second read.
								eqAdr = new EqAdr(doocsAdr + ".HIST");
								eqCall.get(eqAdr, inData, resData);
								if (resData.error() == 0) {
									isHist = true;
									initXY(DOOCSChannel.DataSource.DOOCS_HIST, null, null);
								} else {
									isHist = false;
									initXY(DOOCSChannel.DataSource.DOOCS_HIST, null, null); // no hist property exists,
																							// create dummy
																							// container
								}
							}
						}

						// Only reached for a valid address. For an invalid EqAdr no container is
						// built, so isInitialized stays false.
						inData.free();
						resData.free();
					}
				}

				break;
			case PLOTXY2:
				initXY(DOOCSChannel.DataSource.DOOCS_XY2, null, null);

				break;
			case PLOTDFTREF:
				initDFTRef(DOOCSChannel.DataSource.DOOCS, null);
				break;
			case PLOTHISTOGRAMREF:
				initHISTOGRAMRef(DOOCSChannel.DataSource.DOOCS, null);
				break;
			default:
				break;
			}

		} else {
			// Non-DOOCS addresses are "file:" paths (EGU reading turned off), "daq:" sources for
			// spectrum and hist plots, or anything else, which is handled only on spectrum plots.
			String fName = doocsAdr;
			if (fName.startsWith("file:")) {
				// read channel data from file
				fName = fName.substring(5);
				doocsReadEGU = false;
				// Failures while building a file container end up in chanErrorMsg. The legend then
				// shows that message instead of data.
				try {
					File file = new File(fName);
					if (file.canRead()) {
						switch (plot.plotType) {
						case PLOTSPECTRUM:
							initSpect(DOOCSChannel.DataSource.FILE, file);
							break;
						case PLOTHIST:
							initHist(DOOCSChannel.DataSource.FILE, file, null);
							break;
						case PLOTLOCATION:
							initLocation(DOOCSChannel.DataSource.FILE, file);
							break;
						case PLOTXY:
							initXY(DOOCSChannel.DataSource.FILE, file, null);
							break;
						case PLOTXY2:
							fName = doocsSecondAdr;
							if (fName.startsWith("file:")) {
								fName = fName.substring(5);
								File file2 = new File(fName);
								initXY(DOOCSChannel.DataSource.FILE, file, file2);
							} else {
								initXY(DOOCSChannel.DataSource.FILE, file, null);
							}
							break;
						case PLOTDFTREF:
							initDFTRef(DOOCSChannel.DataSource.FILE, file);
							break;
						case PLOTHISTOGRAMREF:
							initHISTOGRAMRef(DOOCSChannel.DataSource.FILE, file);
							break;
						default:
							break;
						}
					} else {
						String str = file.getAbsolutePath();
						chanErrorMsg = "Can't read file error: " + str;
					}
				} catch (Exception e) {
					chanErrorMsg = "read file error: " + e.toString();
				}
			} else if (fName.startsWith("daq:")) {
				// read channel data from DAQ
				fName = fName.substring(4);
				switch (plot.plotType) {
				case PLOTSPECTRUM:
					initSpectDAQ(DOOCSChannel.DataSource.DAQ, fName);
					break;
				case PLOTHIST:
					initHist(DOOCSChannel.DataSource.DAQ, null, fName);
					break;
				default:
					break;
				}

			} else {

				// other addresses are only supported for spectrum plots
				if (plot.plotType == CyvoTec_2.PlotType.PLOTSPECTRUM)
					initSpect(DOOCSChannel.DataSource.DOOCS_SPECT, null);
			}
		}

		// isInitialized is only ever set here, never cleared. Painting and autoscaling require it.
		if (dataContainer != null)
			isInitialized = true;
	}

	/**
	 * find closest point to mouse click
	 * 
	 * @param dp    result of closest point and distance to mouse in pixels
	 * @param xaxis xaxis provides x mapping to pixels
	 * @param yaxis yaxis provides y mapping to pixels
	 */
	public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (dataContainer != null && isVisible) {
			dataContainer.findClosestDataPoint(dp, xaxis, yaxis);
		}
	}

	public String getToolTipText(double dataX, double dataY, String adrString, String yExtra, Color fg) {
		if (dataContainer != null) {
			return dataContainer.getToolTipText(dataX, dataY, adrString, yExtra, fg);
		}
		return "";
	}

	/* find index of mouse on click of datatip button */

	public int isOnDataTip(int x, int y) {
		// detectedIndex is stored for getDataTipText and getDataTipPosition, so call those only
		// after this method.
		if (isVisible)
			detectedIndex = infoTip.isOnIndex(x, y);
		else
			detectedIndex = 1;
		return detectedIndex;
	}

	public boolean isTD() {
		return isTd;
	}

	public String getDataTipText() {
		return infoTip.getText(detectedIndex);
	}

	public Point getDataTipPosition() {
		return infoTip.getPosition(detectedIndex);
	}

	public boolean hasDataTips() {
		return hasDataTip;
	}

	public void setLegend(List<DOOCSChannel> listChan) {
		if (dataContainer != null) {
			listChan.add(this);
			plot.scheduleRepaint();
		}
	}

	/*
	 * return the index of the channel to be interpreted, derived from interpretation
	 * settings and data type
	 */
	public int getIndexFromInterpretation(EqData ed) {
		int i = 0;
		switch (interpretation) {
		case Amplitude:
		case I:
			return 0;
		case Phase:
		case Q:
		case Chan1:
			return 1;
		case Chan2:
			return 2;
		case Chan3:
			return 3;
		case Chan4:
			return 4;
		case Chan5:
			return 5;
		case Chan6:
			return 6;
		case Chan7:
			return 7;
		case Chan8:
			return 8;
		case Chan9:
			return 9;
		default:
		}

		// derive index from data type
		switch (ed.type()) {
		case 7:
			i = 0;
			break;
		case 13:
			i = 1;
			break;
		case 14:
			i = 0;
			break;
		case 15:
			i = 0;
			break;
		case 16:
			i = 0;
			break;
		case 17:
			i = 0;
			break;
		case 18:
			i = 0;
			break;
		case 19:
			i = 1;
			break;
		case 20:
			i = 0;
			break;
		case 21:
			i = 1;
			break;
		case 22:
			i = 0;
			break;
		case 24:
			i = 0;
			break;
		case 100:
			i = 0;
			break;
		case 101:
			i = 1;
			break;
		case 102:
			i = 1;
			break;
		case 103:
			i = 0;
			break;
		case 104:
			i = 0;
			break;
		case 105:
			i = 0;
			break;
		case 106:
			i = 0;
			break;
		case 107:
			i = 1;
			break;
		case 108:
			i = 1;
			break;
		case 109:
			i = 0;
			break;
		case 110:
			i = 0;
			break;
		case 111:
			i = 0;
			break;
		case 113:
			i = 0;
			break;
		case 114:
			i = 0;
			break;
		case 120:
			i = 0;
			break;
		case 204:
			i = 0;
			break;
		case 206:
			i = 0;
			break;
		case 1000:
			i = 0;
			break;
		case 1001:
			i = 0;
			break;
		case 1002:
			i = 0;
			break;
		case 1003:
			i = 0;
			break;
		case 1005:
			i = 0;
			break;
		case 1006:
			i = 0;
			break;
		case 1007:
			i = 0;
			break;
		case 1008:
			i = 1;
			break;
		case 1009:
			i = 0;
			break;
		case 1010:
			i = 0;
			break;
		case 1011:
			i = 0;
			break;
		case 1012:
			i = 0;
			break;
		case 1013:
			i = 1;
			break;
		case 1014:
			i = 1;
			break;
		case 1015:
			i = 1;
			break;
		case 1016:
			i = 0;
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}

	// set data setting in table box
	void setDataTable(PlotDataTable table) {
		table.setRow(channelIndex, this);
	}

	// set data parameters from table
	void setDataParameter(int index, String parameter, Object obj) {
		// Only the channel whose channelIndex matches reacts. obj must be the combo box type that
		// matches the parameter, or the cast throws.
		if (this.channelIndex == index) {
			if (parameter.startsWith("Style")) {
				lineStyle = ((StyleComboBox) obj).getStyle();
			} else if (parameter.startsWith("Marks")) {
				marks = ((MarksComboBox) obj).getStyle();
			} else if (parameter.startsWith("interpretation")) {
				interpretation = ((InterpretationComboBox) obj).getStyle();
			}
		}
	}

	// set channel parameter
	void setChannelParameter(String parameter, String value) {
		if (parameter.startsWith("Style")) {
			setLineStyle(value);
		} else if (parameter.startsWith("Marks")) {
			setLineMark(value);
		} else if (parameter.startsWith("visible")) {
			isVisible = Boolean.parseBoolean(value);
		} else if (parameter.startsWith("interpretation")) {
			setInterpretation(value);
		} else if (parameter.startsWith("readEgu")) {
			// Only values beginning with lowercase "true" enable readEgu. "visible" uses
			// parseBoolean, which ignores case.
			boolean flag = false;
			if (value.startsWith("true"))
				flag = true;
			setReadEgu(flag);
		}
	}

	public String getLegendString() {
		StringBuilder tmp = new StringBuilder("");
		// A non-empty chanErrorMsg replaces the whole legend text. The math result is followed by
		// three non-breaking spaces as padding.
		if (chanErrorMsg != null && chanErrorMsg.length() > 0) {
			tmp.append(chanErrorMsg);
		} else {
			if (dataContainer != null) {
				tmp.append(dataContainer.getLegendMsg());

				if (dataContainer.mathResult != null) {
					tmp.append(" : ");
					tmp.append(dataContainer.mathResult);
					tmp.append("\u00a0\u00a0\u00a0");
				}
			} else {
				tmp.append("Error: no data");
			}
		}

		return tmp.toString();
	}

	public boolean getLegendError() {
		if (chanErrorMsg != null && chanErrorMsg.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	// get color of line
	public Color getLineColor() {
		return lineColor;
	}

	// set color of line
	public void setLineColor(Color col) {
		lineColor = col;
		plot.doocsAdrList.setLegend();
	}

	// get stroke size of line
	public int getStrokeSize() {
		return (int) strokeSize.getLineWidth();
	}

	// set stroke size of line
	public void setStrokeSize(int s) {
		strokeSize = new BasicStroke(s);
	}

	// set line Style
	public void setLineStyle(String value) {
		LineStyle oldSt = lineStyle;
		// valueOf throws on an unknown or null name before the assignment, so lineStyle keeps its
		// old value. setLineMark and setInterpretation behave the same way.
		lineStyle = LineStyle.valueOf(value);
		boolean oldIsStick = false;
		boolean newIsStick = false;

		if (oldSt == LineStyle.CandleStickAvr || oldSt == LineStyle.CandleStickFull)
			oldIsStick = true;
		if (lineStyle == LineStyle.CandleStickAvr || lineStyle == LineStyle.CandleStickFull)
			newIsStick = true;

		if (lineStyle == LineStyle.CandleStickAvr || lineStyle == LineStyle.CandleStickFull)
			plot.setShowCandleStick();

		// An update is scheduled only when the style moves between candlestick and
		// non-candlestick. Other changes schedule nothing here.
		if (oldIsStick != newIsStick)
			plot.scheduleUpdate();
	}

	// get line Style
	public String getLineStyle() {
		return lineStyle.name();
	}

	// set Interpretation
	public void setInterpretation(String value) {
		// interpretation string may be the name followed by a blank and further text
		int i = value.indexOf(" ");
		Interpretation interpOld = interpretation;
		if (i > 0)
			interpretation = Interpretation.valueOf(value.substring(0, i));
		else
			interpretation = Interpretation.valueOf(value);

		if (interpOld != interpretation)
			plot.scheduleRepaint();
	}

	// get Interpretation
	public String getInterpretation() {
		return interpretation.name();
	}

	// set line mark
	public void setLineMark(String value) {
		Marks marksOld = marks;
		marks = Marks.valueOf(value);
		if (marksOld != marks)
			plot.scheduleRepaint();
	}

	// get line mark
	public String getLineMark() {
		return marks.name();
	}

	// get read EGU status
	public boolean getReadEgu() {
		return doocsReadEGU;
	}

	// set read EGU status
	public void setReadEgu(boolean flag) {
		doocsReadEGU = flag;
	}

	// calculate min and max and adjust x range
	public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (isInitialized && dataContainer != null) {
			dataContainer.autoScaleX(xaxis, yaxis);
		}
	}

	// calculate min and max and adjust y range
	public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (isInitialized && dataContainer != null) {
			dataContainer.autoScaleY(xaxis, yaxis);
		}
	}

// communication with DOOCS (start and stop callback)
// called in thread environment

// stop state variables
	protected volatile boolean stopState = false; // flag to control stopping of monitors

	// cancel monitor if running
	public void cancel() {
		if (dataContainer != null)
			dataContainer.cancel();
		// Set after the container is cancelled. A pending start thread then skips or undoes its
		// start, and update() stops doing work for this channel.
		stopState = true;
		infoTip.cancel();
	}

	// start monitor
	// delay monitor creation in thread because it can be stopped inside while the monitor is activated
	public void startMonitoring() {
		if (dataContainer != null) {
			stopState = false;
			final DOOCSDataContainer container = dataContainer;

			// The container is started on its own thread because connecting to the server can take
			// a while. cancel() may run on another thread during that time, so stopState is
			// checked both before and after startMonitoring().
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// stop state set by cancel function ?
						if (stopState) {
							System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  " + doocsAdr);
						} else {
							container.startMonitoring(); // may take some time till connected to DOOCS server
							// cancel() ran while the connection was being set up, so the
							// container is cancelled again. This removes a monitor that
							// finished connecting after the first cancel.
							if (stopState) { // remove if channel was canceled during startMonitoring
								container.cancel();
								System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  "
										+ doocsAdr);
							}
						}
					} catch (Exception e) {
						System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  " + e.toString() + " Adr:"
								+ doocsAdr);
					}
				}
			};
			thread.start();
		}
	}

	// initialize channel data
	public void init() {
		if (dataContainer != null)
			dataContainer.init();
		else {
			// With no container yet, it is rebuilt from the stored addresses. If creation fails it
			// stays null and no init runs.
			setDoocsAdr(doocsAdr, doocsSecondAdr);
			if (dataContainer != null)
				dataContainer.init();
		}
	}

	// monitor update
	// repaints if the error message of the container has changed
	boolean update() {

		boolean flag = false;
		if (!stopState) {
			if (dataContainer != null) {
				if (isVisible) {
					String oldErr = dataContainer.errorMsg;
					flag |= dataContainer.update();
					// A repaint is scheduled only when the new error is non-null and differs from
					// the old one. An error that clears to null does not trigger a repaint here.
					if (dataContainer.errorMsg != null && !dataContainer.errorMsg.equals(oldErr))
						plot.scheduleRepaint();
				}
				// channelIndex is the position of this channel in the current update pass. Hidden
				// channels still get an index. Stopped channels and channels without a container
				// get none. setDataParameter and setDataTable rely on this index.
				channelIndex = plot.doocsAdrList.countChannels;
				plot.doocsAdrList.countChannels++;
			}
		}
		return flag;
	}

	// debug functions
	// print info to stdout
	public void printDebugInfo() {
		if (dataContainer != null)
			dataContainer.printDebugInfo();
	}

	// print data to file
	public void print(String fileName) {
		if (dataContainer != null)
			dataContainer.print(fileName);
	}

	public void print(PrintStream stream) {
		if (dataContainer != null)
			dataContainer.print(stream);
	}

	// get error color for update function
	public Color getErrorColor(int lastSts) {
		Color col = lineColor;
		int i = lastSts & 0xF;
		// When bit 0x8000 is set, bit 0 chooses orange or cyan. Otherwise the low 4 bits choose:
		// 1, 2, 3, 4 and 6 map to status colors, and all other values keep the line color. 0x8001
		// gives orange. 0x0012 has low nibble 2 and gives colOff.
		if ((lastSts & 0x8000) != 0) {
			if ((lastSts & 1) != 0)
				col = colORwError;
			else
				col = colORnoError;
		} else {
			switch (i) {
			case 1:
				col = colRed;
				break;
			case 2:
				col = colOff;
				break;
			case 3:
				col = colTrans;
				break;
			case 4:
				col = colAlt;
				break;
			case 6:
				col = colOffLine;
				break;
			}
		}
		return col;
	}

	// set resolution in internal container
	public void setResolution(int res) {
		if (dataContainer != null)
			dataContainer.setResolution(res);
	}

	// create math function
	public void createMathFct(CyvoTecMath fct, CyvoTecSelection sel) {
		mathFct = fct;
		selection = sel;
		plot.scheduleRepaint();
	}

	// remove math function
	public void removeMathFct() {
		// Only the result is cleared. mathFct and selection are kept, so paintMathFct computes a
		// result again while selection is set.
		if (dataContainer != null)
			dataContainer.mathResult = null;
	}

	// paint math function
	public void paintMathFct(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (dataContainer != null && selection != null && isVisible) {
			if (selection.mathType != CyvoTecSelection.MathType.NULL)
				dataContainer.paintMathFct(g, mathFct, selection, xaxis, yaxis);
			else
				dataContainer.mathResult = null;
		}
	}

// paint available data in panel
	// called in paintComponent
	void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
		if (isInitialized && dataContainer != null && isVisible)
			dataContainer.paintComponent(g, xaxis, yaxis);

		// show circles over channel data (if enabled)
		if (infoTip != null && plot.showDataTip && isVisible) {
			g.setColor(lineColor);
			infoTip.paintComponent(g);
		}
	}

	// paint legend in panel
	void paintLegend(Graphics g, int x0, int y0, int width, int height) {
		Graphics2D g2d = (Graphics2D) g;

		String stsMsg;
		if (chanErrorMsg != null)
			stsMsg = chanErrorMsg;
		else
			stsMsg = "";

		// A container status message overrides chanErrorMsg in stsMsg. A non-empty chanErrorMsg is
		// still drawn in red. Text is drawn only while the legend panel is hidden.
		if (dataContainer != null && dataContainer.getStatusMsg(0) != null)
			stsMsg = dataContainer.getStatusMsg(0);
		if (!plot.cyvoTecLegend.isVisible()) {
			if (chanErrorMsg != null && chanErrorMsg.length() > 0) {
				g2d.setColor(Color.RED);
				g2d.drawString(chanErrorMsg, x0, y0);
			} else {
				g2d.drawString(stsMsg, x0, y0);
			}
		}
	}

	// paint EGU in panel, return pixel width of text
	// use paintEGU only in paint
	int paintEGU(Graphics g, int x0, int y0, int width, int height) {
		Graphics2D g2d = (Graphics2D) g;

		String egu = null;
		if (dataContainer != null)
			egu = dataContainer.getEguText();

		if (egu != null) {
			g2d.drawString(egu, x0, y0);
			// The width comes from the current font of g, so it matches the drawn text.
			return (int) g2d.getFontMetrics().getStringBounds(egu, g).getWidth();
		}
		return 0;
	}
}
