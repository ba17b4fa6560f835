/*
 * Shows one live control-system reading as a Swing label, read through the ttf.doocs.clnt classes,
 * and serves the editor's property, XML and layout operations for it. setFullDoocsAddress takes
 * the address, and in run mode a background thread runs startMonitors. That method registers a
 * value monitor and, optionally, unit and status monitors, all of which call dataCallback with a
 * tag that tells them apart. dataCallback formats the reading by the chosen representation and
 * dataOp expression, cuts it to maxLength, appends the unit and posts the text to the Swing event
 * thread, while errors and status values recolour the label. setRunMode starts and stops the
 * monitors together with the mouse listeners; stopState and reconnectPending coordinate the start,
 * cancel and reconnect threads; the flip and rotate methods append each change as a SetProperty to
 * the caller's vector.
 */
package JalveZo;

import CyvoTec.CyvoTecAxis;
import CyvoTec.CyvoTecWindow;

import editor.EditorPanel;
import editor.jddd;
import editor.undo.SetProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.LabelUI;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

import xmlparser.IntegerParser;

/**
 * Implements EqCallback, and every monitor registered in startMonitors passes this object as its
 * callback, so all readings, units and status values arrive in dataCallback.
 */
public class DOOCSValue extends JLabel implements DOOCSComponent, EqCallback {
	

	/**
	 * The three listeners are built once in the constructor and attached only while run mode is
	 * on; setRunMode adds and later removes these same instances, so they must stay the same
	 * objects for removal to find them.
	 */
	private final MouseAdapter listenerHist;
	private final MouseAdapter listenerEgu;
	private final MouseMotionAdapter listenerDrag;

	/**
	 * Holds the text of the error currently shown, or null while a normal value is shown.
	 * startMonitors sets it to "ill. Adr", and dataCallback sets it only when it is null and run
	 * mode is on, so the first error stays until a good reading clears it. It also suppresses the
	 * unit suffix and triggers the delayed reconnect.
	 */
	private String errorMessage = null;
	/**
	 * Set true when the monitors are stopped or the address changes; each start-up thread checks
	 * it before and after startMonitors, so a cancel that arrives while monitors are being
	 * registered still ends with them cleared.
	 */
	protected boolean stopState = false;
	/**
	 * Guards the delayed reconnect thread in dataCallback: compareAndSet lets only one such thread
	 * be pending, and the thread resets the flag before calling reconnect so that a later error
	 * can schedule another.
	 */
	private final AtomicBoolean reconnectPending = new AtomicBoolean(false);

	// parameters
	private String doocsAddress = null;
	/**
	 * Address that the monitors, the history probe and the value dialog work on;
	 * setFullDoocsAddress ignores a new value when this one already starts with it.
	 */
	private String fullDoocsAddress = null;
	private String doocsToolTipText = null;
	/**
	 * Element index passed to the get_int, get_float, get_string and similar reads in
	 * dataCallback; 0 is the default and is left out of the saved XML.
	 */
	private int doocsIndex = 0;
	/**
	 * Monitor period handed to get_monitor. Zero selects a different monitor mode and enables the
	 * delayed reconnect; setDoocsUpdateTime raises any other value below 0.1 to 0.1.
	 */
	private float doocsUpdateTime = 1.0f;
	/**
	 * Number of fraction digits used by the Fixed, Float and Exponential formats in formatNumber
	 * and by the mantissa rounding in engineeringFormat.
	 */
	private int doocsPrecision = 2;
	/**
	 * Upper bound on the characters of valueData; dataCallback cuts longer text, e.g. with 5 the
	 * reading "123456789" shows as "12345".
	 */
	private int doocsMaxLength = 80;
	/**
	 * Chooses both how dataCallback formats readings and which list getDOOCSParameterList returns;
	 * the accepted names are those in getDOOCSPropertyAllowedValues, and every comparison ignores
	 * case.
	 */
	private String doocsRepresentation = "String";
	/**
	 * Four characters of 0 or 1, one per slash-separated part of the address, choosing which parts
	 * the Adr representation shows; the default "0010" shows only the third part.
	 */
	private String doocsAddressView = "0010";
	/**
	 * SimpleDateFormat pattern for the IntAsTime representation; an invalid pattern makes
	 * dataCallback show "ill. DateTimeFormat" instead of throwing.
	 */
	private String doocsDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	private boolean doocsBorder = false;
	private boolean doocsEnablePlot = true;
	private boolean doocsEnableValueDialog = true;
	private boolean doocsDisplayStatus = false;
	private boolean doocsReadEGU = false;
	private boolean doocsScale = true;
	private int doocsClipX = 2;
	private int doocsClipY = 2;
	private String doocsRotate = "0";
	private String doocsLayer = "NONE";
	/**
	 * Expression handed to DOOCSParameter.evaluateDataOp with each reading. A result starting with
	 * "JavaScriptException" is treated as an error, and any other result that differs from the raw
	 * reading replaces it.
	 */
	private String doocsDataOp = null;

	/**
	 * When true, dataCallback keeps only the first reading after the monitors start (see init),
	 * and setDoocsRestoreValue forces the update time to 0.
	 */
	private boolean doocsRestoreValue = false;

	/**
	 * True while the label is live. It is set by setRunMode and checked before an error is drawn,
	 * before the monitor thread starts on an address change, and before a reconnect.
	 */
	private boolean doocsRunMode = false;
	private Rectangle m_initialBounds;
	/**
	 * The look-and-feel UI captured in the constructor; setDoocsRotate reinstalls it for 0, 180
	 * and any other non-rotated angle after a rotated DOOCSLabelUI was used.
	 */
	private final LabelUI defaultUI;

	// user data passed to the monitors, tells dataCallback which monitor delivered
	private static final int DATA_DATA = 1;
	/**
	 * DATA_DATA, DATA_EGU and DATA_ERROR are the user-data tags given to get_monitor. dataCallback
	 * switches on them to decide which field a callback updates, so the three values must stay
	 * distinct.
	 */
	private static final int DATA_EGU = 2;
	private static final int DATA_ERROR = 3;

	// DOOCS client access
	private EqCall eq = new EqCall();
	private EqData ed = new EqData();
	/**
	 * Receives the value monitor's readings; the history click handler inspects its type, and
	 * startMonitors calls init on it again before registering the status monitor with the same
	 * object.
	 */
	private EqData dataMon = new EqData();
	/**
	 * Receives the unit readings from the ".EGU" monitor; setRunMode(false) and dispose free it
	 * along with the other data objects.
	 */
	private final EqData dataEgu = new EqData();

	/**
	 * Address objects and the ids returned by get_monitor. clear_monitor needs the id, so each id
	 * is kept until its monitor is cleared, and a non-null address is what the stop code checks
	 * before clearing.
	 */
	private EqAdr adrData = null;
	private EqAdr adrEGU = null;
	private EqAdr adrStatus = null;
	private int adrDataId = 0;
	private int adrEGUId = 0;
	private int adrStatusId = 0;

	/**
	 * value is what the label shows (valueData plus an optional unit), valueData is the formatted
	 * reading, and valueEgu is the trimmed unit text; dataCallback rebuilds value from the other
	 * two after every callback of any kind.
	 */
	String value = "";
	String valueData = "";
	String valueEgu = "";
	/**
	 * Colour restored when an error or status highlight ends; it starts white, matching the
	 * "255,255,255" default that getDOOCSXmlStructure leaves out.
	 */
	Color bgColor = new Color(255,255,255);
    /**
     * Set only through the textColor parameter; dataCallback restores it when an error display
     * ends.
     */
    Color textColor;
	/**
	 * When true the label is not opaque. Error and status colours force opacity, and restoring
	 * them uses !transparent.
	 */
	public boolean transparent = true;

	/**
	 * Reset to true by startMonitors; with restoreValue, the first DATA_DATA callback clears it so
	 * later ones return at once.
	 */
	private boolean init = true;
	/**
	 * Created on first use in formatNumber with '.' as the decimal separator, so formatted numbers
	 * always use a dot regardless of the default locale.
	 */
	private DecimalFormatSymbols dfs=null;

	/**
	 * Applies the defaults used when no parameters are given: left and bottom alignment and bold
	 * Arial 12, which getDOOCSXmlStructure recognises as defaults and does not write.
	 */
	public DOOCSValue() {
		setHorizontalAlignment(SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.BOTTOM);
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setFont(new Font("Arial", Font.BOLD, 12));
		setPreferredSize(new Dimension(100, 20));
		// The placeholder text is posted to the event dispatch thread, like the text updates from
		// setFullDoocsAddress and dataCallback.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setText("Value");
			}
		});
		// listenerDrag below starts a COPY export through this handler whenever the mouse is
		// dragged while run mode is on.
		setTransferHandler(new StringTransferHandler());
		listenerDrag = new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				JComponent c = (JComponent) e.getSource();
				TransferHandler th = c.getTransferHandler();
				th.exportAsDrag(c, e, TransferHandler.COPY);
			}
		};
		listenerHist = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Right-button clicks are left to listenerEgu; only other buttons can open the
				// history plot.
				if (!e.isMetaDown()) { // no right mouse click allowed
					// If the monitor has already delivered data, its type decides. Otherwise one
					// get fills a temporary EqData just to learn the type, and it is freed
					// afterwards. Type codes 7, 101, 12, 103 and 16 never open the history.
					if (dataMon.type()!=0) {
						if (dataMon.type() != 7 &&
								dataMon.type() != 101 &&
								dataMon.type() != 12 &&
								dataMon.type() != 103 &&
								dataMon.type() != 16) {
							showHist();
						}
					} else {
						EqData data=new EqData();
						eq.get(adrData, ed, data);
						if (data.type() != 7 &&
								data.type() != 101 &&
								data.type() != 12 &&
								data.type() != 103 &&
								data.type() != 16) {
							showHist();
						}
						data.free();
					}
				}
			}

			// The cursor changes only while plotting is enabled; the listener is attached only if
			// enablePlot was true at setRunMode, and the flag can still be cleared later by
			// setDoocsRepresentation.
			public void mouseEntered(MouseEvent e) {
				if (doocsEnablePlot) {
					setCursor(jddd.histCursor);
				}
			}

			public void mouseExited(MouseEvent e) {
				if (doocsEnablePlot) {
					setCursor(jddd.defaultCursor);
				}
			}
		};
		listenerEgu = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A right click opens the value dialog for fullDoocsAddress, but only when
				// get_option(adrData, 1) returns a non-null string.
				if (e.isMetaDown()) { // right mouse click only
					if (eq.get_option(adrData, 1)!=null) {
						DOOCSValueDialog vdialog=new DOOCSValueDialog(fullDoocsAddress);
						vdialog.showDialog((JComponent) e.getSource());
					}
				}
			}
		};
		// Read after all constructor settings so that setDoocsRotate can always return to this UI.
		defaultUI = getUI();
	}

	/**
	 * Probes the history property by appending ".HIST" to the full address, so "FAC/DEV/LOC/PROP"
	 * becomes "FAC/DEV/LOC/PROP.HIST". It opens the CyvoTecWindow plot only when that read returns
	 * error 0, and frees the temporary EqData either way.
	 */
	private void showHist() {
		EqAdr histAdr=new EqAdr(fullDoocsAddress+".HIST");
		EqData data=new EqData();
		eq.get(histAdr, ed, data);
		if (data.error()==0) {
			CyvoTecWindow.showHist(fullDoocsAddress, this);
		}
		data.free();
	}

	/**
	 * Registers the value monitor and, depending on readEGU and displayStatus, the unit and status
	 * monitors. Adr and ProtocolInfo get no monitors because setFullDoocsAddress computes their
	 * text once. It runs on the thread started by setRunMode or setFullDoocsAddress, not on the
	 * event thread.
	 */
	private void startMonitors() {
		if (!doocsRepresentation.equalsIgnoreCase("Adr")) {
			if (!doocsRepresentation.equalsIgnoreCase("ProtocolInfo")) {
				ed.init();
				// adrData is null when setFullDoocsAddress found the address invalid; the label
				// then shows "ill. Adr" on red and no monitor is registered.
				if (adrData==null) {
					errorMessage="ill. Adr";
					setBackground(Color.RED);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setText("ill. Adr");
						}
					});
					return;
				}
				// Resetting init here lets a restoreValue label accept exactly one reading after
				// each start, including the restart done by reconnect.
				dataMon.init();
				init=true;
				// Mode 1 is requested for update time 0 and mode 3 otherwise; the returned id is
				// kept for clear_monitor.
				if (doocsUpdateTime == 0.0) {
					adrDataId=eq.get_monitor(adrData, ed, dataMon, 1, doocsUpdateTime, this, DATA_DATA);
				} else {
					adrDataId=eq.get_monitor(adrData, ed, dataMon, 3, doocsUpdateTime, this, DATA_DATA);

				}

				// The unit is read from the same address with ".EGU" appended and polled at ten
				// times the value period, e.g. 1.0 becomes 10.0; with period 0 the product stays
				// 0.
				if (doocsReadEGU) {
					adrEGU=new EqAdr(fullDoocsAddress + ".EGU");
					dataEgu.init();
					if (doocsUpdateTime == 0.0) {
						adrEGUId=eq.get_monitor(adrEGU, ed, dataEgu, 1, doocsUpdateTime*10, this, DATA_EGU);
					} else {
						adrEGUId=eq.get_monitor(adrEGU, ed, dataEgu, 3, doocsUpdateTime*10, this, DATA_EGU);
					}
				}
				// The status address depends on the string that get_option(adrData, 1) returns.
				// "DOOCS" reads property "ERROR", "TANGO" reads property "State", and "EPICS"
				// appends ".SEVR". The DATA_ERROR branch of dataCallback makes the same choice to
				// decode the result.
				if (doocsDisplayStatus) {
					if (eq.get_option(adrData, 1).equalsIgnoreCase("DOOCS")) {
						adrStatus=new EqAdr(fullDoocsAddress);
						adrStatus.set_property("ERROR");
					}
					if (eq.get_option(adrData, 1).equalsIgnoreCase("TANGO")) {
						adrStatus=new EqAdr(fullDoocsAddress);
						adrStatus.set_property("State");
					}
					if (eq.get_option(adrData, 1).equalsIgnoreCase("EPICS")) {
						adrStatus=new EqAdr(fullDoocsAddress + ".SEVR");
					}
					dataMon.init();
					if (doocsUpdateTime == 0.0) {
						adrStatusId=eq.get_monitor(adrStatus, ed, dataMon, 1, doocsUpdateTime, this, DATA_ERROR);
					} else {
						adrStatusId=eq.get_monitor(adrStatus, ed, dataMon, 3, doocsUpdateTime, this, DATA_ERROR);
					}
				}
			}
		}
	}

	/**
	 * Returns the component name, so any code that prints or lists this object shows that name.
	 */
	public String toString() {
		return getName();
	}

	public void setDoocsAddress(String address) {
		doocsAddress = address;
	}

	public String getDoocsAddress() {
		return doocsAddress;
	}

	/**
	 * Null is ignored. A new address is applied only if none is set or the current one does not
	 * start with it: with current "A/B/C/D", a new "A/B/C/D" or "A/B/C" changes nothing, while
	 * "A/B/X/D" replaces it. Applying clears running monitors, sets stopState so a pending start
	 * thread gives up, and then prepares text or monitors for the representation.
	 */
	public void setFullDoocsAddress(String address) {
		if (address == null) {
			return;
		}
		if (fullDoocsAddress==null || !fullDoocsAddress.startsWith(address)) {
			fullDoocsAddress = address;
			// The placeholder shown until the first reading arrives; the Adr and ProtocolInfo
			// branches overwrite it at once.
			value = "...";
			if (adrData!=null) {
				eq.clear_monitor(adrDataId);
			}
			if (doocsReadEGU && adrEGU!=null) {
				eq.clear_monitor(adrEGUId);
			}
			if (doocsDisplayStatus && adrStatus!=null) {
				eq.clear_monitor(adrStatusId);
			}
			stopState=true;
			if (doocsRepresentation.equalsIgnoreCase("Adr")) {
				value="";
				String temp = fullDoocsAddress;
				int counter = 0;
				// counter is the number of selected parts; a slash is written after a selected
				// part only when more than one part is selected.
				for (int i = 0; i<4; i++) {
					if (doocsAddressView.substring(i, i + 1).equalsIgnoreCase("1")) {
						counter++;
					}
				}
				// The first three parts are cut off at each '/', and the remaining text is the
				// fourth part. With view "0011" on "FAC/DEV/LOC/PROP", parts one and two are
				// skipped, "LOC/" is appended because counter is 2, and then "PROP" is appended,
				// giving "LOC/PROP". With fewer slashes the loop simply stops consuming.
				for (int i = 0; i<3; i++) {
					int slash = temp.indexOf('/');
					if (slash >= 0) {
						if (doocsAddressView.substring(i, i + 1).equalsIgnoreCase("1")) {
							value = value + temp.substring(0, slash);
						}
						if (doocsAddressView.substring(i, i + 1).equalsIgnoreCase("1")
								&& counter > 1) {
							value = value + "/";
						}
						temp = temp.substring(slash + 1);
					}
				}
				if (doocsAddressView.substring(3).equalsIgnoreCase("1")) {
					value = value + temp;
				}
			} else {
				// ProtocolInfo shows get_option(adrData, 2) once and starts no monitor.
				if (doocsRepresentation.equalsIgnoreCase("ProtocolInfo")) {
					adrData = new EqAdr(fullDoocsAddress);
					value = eq.get_option(adrData, 2);
				} else {
					adrData = new EqAdr(fullDoocsAddress);
					// An invalid address leaves adrData null, which makes startMonitors show "ill.
					// Adr" once run mode is turned on.
					if (! EqAdr.isValidAdr(fullDoocsAddress)) {
						adrData=null;
					} else {
						// In run mode the monitors restart at once on a background thread; outside
						// run mode they start later through setRunMode(true). stopState is reset
						// first so that this thread is not treated as canceled.
						if (doocsRunMode) {
							stopState=false;
							Thread thread = new Thread() {
								public void run() {
									try {
										if (stopState) {
											System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  "+getFullDoocsAddress());
										} else {
											startMonitors();
												// A cancel that set stopState during startMonitors
												// would otherwise leave the newly registered
												// monitors running, so they are cleared here.
												if (adrData!=null && stopState) { // canceled while the monitors were starting
													if (adrData!=null) {
														eq.clear_monitor(adrDataId);
													}
													if (adrEGU!=null) {
														eq.clear_monitor(adrEGUId);
													}
													if (adrStatus!=null) {
														eq.clear_monitor(adrStatusId);
													}
													System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  "+getFullDoocsAddress());
												}
										}
									} catch (Exception e) {
										System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  "+e.toString()+" Adr:"+getFullDoocsAddress());
									}
								}
							};
							thread.setName("startMonitor");
							thread.start();

						}
					}
				}
			}
			// The computed text, or "..." for monitored representations, is posted to the event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setText(value);
				}
			});
		}
	}

	public void setDoocsToolTipText(String ttt)
	{
		doocsToolTipText = ttt;
	}

	public String getDoocsToolTipText()
	{
		return doocsToolTipText;
	}

	/**
	 * The drag text is always the full address, so this setter stores nothing.
	 */
	public void setDnDText(String str)
	{
	}

	public String getDnDText()
	{
		return fullDoocsAddress;
	}

	public String getFullDoocsAddress() {
		return fullDoocsAddress;
	}

	public void setDoocsIndex(int index) {
		doocsIndex = index;
	}

	public int getDoocsIndex() {
		return doocsIndex;
	}

	/**
	 * Zero is kept as it is; any other value below 0.1, negatives included, becomes 0.1, so 0.05
	 * and -1 both store 0.1. The new period takes effect only when the monitors are next started.
	 */
	public void setDoocsUpdateTime(float time) {
		if (time!=0 && time<0.1) {
			time=0.1f;
		}
		doocsUpdateTime = time;
	}

	public float getDoocsUpdateTime() {
		return doocsUpdateTime;
	}

	public void setDoocsPrecision(int precision) {
		doocsPrecision = precision;
	}

	public int getDoocsPrecision() {
		return doocsPrecision;
	}

	/**
	 * Turning restore on forces update time 0; turning it off leaves the update time at 0.
	 */
	public void setDoocsRestoreValue(boolean restore) {
		doocsRestoreValue = restore;
		if (restore) {
			setDoocsUpdateTime(0.0f);
		}
	}

	public boolean getDoocsRestoreValue() {
		return doocsRestoreValue;
	}

	public void setDoocsMaxLength(int length) {
		doocsMaxLength = length;
	}

	public int getDoocsMaxLength() {
		return doocsMaxLength;
	}

	/**
	 * Time, IntAsTime, Adr and ProtocolInfo switch plotting off. The flag is never set back here,
	 * so choosing a numeric representation again leaves plotting off until enablePlot is set
	 * explicitly.
	 */
	public void setDoocsRepresentation(String representation) {
		doocsRepresentation = representation;
		if (representation.equalsIgnoreCase("Time")
				|| representation.equalsIgnoreCase("IntAsTime")
				|| representation.equalsIgnoreCase("Adr")
				|| representation.equalsIgnoreCase("ProtocolInfo")) {
			doocsEnablePlot=false;
		}
	}

	public String getDoocsRepresentation() {
		return doocsRepresentation;
	}

	/**
	 * Accepts only four 0/1 characters with an optional leading minus and keeps the previous view
	 * otherwise, e.g. "0110" is taken and "012" is ignored.
	 */
	public void setDoocsAddressView(String view) {
		if (view.matches("^-?[0-1]{4}$")) {
			doocsAddressView = view;
		}
	}

	public String getDoocsAddressView() {
		return doocsAddressView;
	}

	public void setDoocsDateTimeFormat(String dtf) {
		doocsDateTimeFormat = dtf;
	}

	public String getDoocsDateTimeFormat() {
		return doocsDateTimeFormat;
	}

	/**
	 * A lowered bevel border is shown when true and none when false; only the flag is saved.
	 */
	public void setDoocsBorder(boolean border) {
		doocsBorder = border;
		if (border) {
			setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		} else {
			setBorder(null);
		}
	}

	public boolean getDoocsBorder() {
		return doocsBorder;
	}

	public void setDoocsEnablePlot(boolean plot) {
		doocsEnablePlot = plot;
	}

	public boolean getDoocsEnablePlot() {
		return doocsEnablePlot;
	}

	public void setDoocsEnableValueDialog(boolean dialog) {
		doocsEnableValueDialog = dialog;
	}

	public boolean getDoocsEnableValueDialog() {
		return doocsEnableValueDialog;
	}

	/**
	 * Turning status display on makes the label opaque so that the status colours from
	 * dataCallback are painted; turning it off does not make the label transparent again.
	 */
	public void setDoocsDisplayStatus(boolean status) {
		doocsDisplayStatus = status;
		if (status) {
			setOpaque(true);
		}
	}

	public boolean getDoocsDisplayStatus() {
		return doocsDisplayStatus;
	}

	public void setDoocsReadEGU(boolean egu) {
		doocsReadEGU = egu;
	}

	public boolean getDoocsReadEGU() {
		return doocsReadEGU;
	}

	public void setDoocsScale(boolean scale) {
		doocsScale = scale;
	}

	public boolean getDoocsScale() {
		return doocsScale;
	}

	public void setDoocsClipX(int clip) {
		doocsClipX = clip;
	}

	public int getDoocsClipX() {
		return doocsClipX;
	}

	public void setDoocsClipY(int clip) {
		doocsClipY = clip;
	}

	public int getDoocsClipY() {
		return doocsClipY;
	}

	/**
	 * Width and height are swapped when the new angle's orientation disagrees with the current
	 * shape. A label 100 wide and 20 high set to "90" becomes 20 wide and 100 high, and a tall
	 * label set to "0" or "180" becomes wide again. A label already in the right shape, or a
	 * square one, keeps its size.
	 */
	public void setDoocsRotate(String rotate) {
		if ((rotate.equalsIgnoreCase("0") || rotate.equalsIgnoreCase("180")) && getHeight() > getWidth()
				|| (!rotate.equalsIgnoreCase("0") && !rotate.equalsIgnoreCase("180")) && getHeight() < getWidth()) {
			setPreferredSize(new Dimension(getHeight(),getWidth()));
			setSize(getHeight(), getWidth());
			Container parent=getParent();
			// The swapped label is moved back inside the parent across each edge; this is skipped
			// when there is no parent or when the parent is an EditorPanel exactly 100 by 100.
			if (parent!=null && !(parent instanceof EditorPanel && parent.getWidth()==100 && parent.getHeight()==100)) {
				if (getX() < 0)	{
					setLocation(0, getY());
				}
				if (getY() < 0)	{
					setLocation(getX(), 0);
				}
				if (getX()+getWidth() > parent.getWidth())	{
					setLocation(parent.getWidth() - getWidth(),getY());
				}
				if (getY()+getHeight() > parent.getHeight())	{
					setLocation(getX(), parent.getHeight() - getHeight());
				}
			}
		}
		// "90" and "270" install a DOOCSLabelUI with that angle; "0", "180" and anything else
		// restore defaultUI.
		doocsRotate = rotate;
		if (rotate.equalsIgnoreCase("270")) {
			setUI(new DOOCSLabelUI(270));
		} else if (rotate.equalsIgnoreCase("90")) {
			setUI(new DOOCSLabelUI(90));
		} else {
			setUI(defaultUI);
		}
	}

	public String getDoocsRotate() {
		return doocsRotate;
	}

	public void setDoocsLayer(String layer)
	{
		doocsLayer=layer;
	}
		
	public String getDoocsLayer()
	{
		return doocsLayer;
	}
	
	public void setDoocsDataOp(String dataOp) {
		doocsDataOp = dataOp;
	}

	public String getDoocsDataOp() {
		return doocsDataOp;
	}

	/**
	 * Switches the label between live and editing states. Turning it on attaches the listeners and
	 * starts the monitors off the event thread; turning it off clears the monitors, frees the data
	 * objects and detaches the listeners.
	 */
	public void setRunMode(boolean bRun) {
		doocsRunMode = bRun;
		if (bRun) {
			addMouseMotionListener(listenerDrag);
			// Which listeners are attached depends on enableValueDialog and enablePlot at this
			// moment, and the stop branch removes them by the same flags. These flags therefore
			// have to keep their values while the label runs for each listener to be removed.
			if (doocsEnableValueDialog) {
				addMouseListener(listenerEgu);
			}
			if (doocsEnablePlot) {
				addMouseListener(listenerHist);
			}
			// stopState is set false so that the thread proceeds, unless setRunMode(false) or an
			// address change sets it again before the thread runs.
			stopState=false;
			Thread thread = new Thread() {
				public void run() {
					try {
						if (stopState) {
							System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  "+getFullDoocsAddress());
						} else {
							startMonitors();
								if (adrData!=null && stopState) { // canceled while the monitors were starting
									if (adrData!=null) {
										eq.clear_monitor(adrDataId);
									}
									if (adrEGU!=null) {
										eq.clear_monitor(adrEGUId);
									}
									if (adrStatus!=null) {
										eq.clear_monitor(adrStatusId);
									}
									System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  "+getFullDoocsAddress());
								}
						}
					} catch (Exception e) {
						System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  "+e.toString()+" Adr:"+getFullDoocsAddress());
					}
				}
			};
			thread.setName("startMonitor");
			thread.start();
		} else {
			// The stop branch clears each monitor whose address was set, frees the three data
			// objects, detaches the listeners and finally sets stopState. A start thread still in
			// flight then either skips startMonitors or clears what it registered.
			if (adrData!=null) {
				eq.clear_monitor(adrDataId);
			}
			if (adrEGU!=null) {
				eq.clear_monitor(adrEGUId);
			}
			if (adrStatus!=null) {
				eq.clear_monitor(adrStatusId);
			}
			dataMon.free();
			ed.free();
			dataEgu.free();
			if (doocsEnableValueDialog) {
				removeMouseListener(listenerEgu);
			}
			if (doocsEnablePlot) {
				removeMouseListener(listenerHist);
			}
			removeMouseMotionListener(listenerDrag);
			stopState=true;
		}
	}
	
	public boolean isRunMode() {
		return doocsRunMode;
	}

	public void setInitialBounds(Rectangle bounds) {
		m_initialBounds=bounds;
	}
	
	public Rectangle getInitialBounds() {
		return m_initialBounds;
	}
	
	/**
	 * Returns the editable parameters for the current representation. Adr, ProtocolInfo, Time,
	 * String/HTML, Int and IntAsTime each have their own list; Fixed, Float, Exponential,
	 * Engineering, Bool and Hex fall through to the last list, the only one with precision.
	 * getDOOCSXmlStructure saves only the parameters in the returned list, so removing an entry
	 * also stops it being saved.
	 */
	public DOOCSParameter[] getDOOCSParameterList() {
		if (doocsRepresentation.equalsIgnoreCase("Adr")) {
			DOOCSParameter[] parameters = { new DOOCSParameter("name",
				jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr",
						jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
				new DOOCSParameter("representation",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("addressView",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("textFont",
						jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
				new DOOCSParameter("textColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgTransparent",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("border",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("rotate",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("alignX",
						jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
				new DOOCSParameter("alignY",
						jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
				new DOOCSParameter("layer",
						jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
				new DOOCSParameter("dataOp",
						jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
						jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
			return parameters;
		}
		// ProtocolInfo matches the Adr list without addressView; neither list has updateTime or
		// dataIndex, since these representations start no monitor.
		if (doocsRepresentation.equalsIgnoreCase("ProtocolInfo")) {
			DOOCSParameter[] parameters = { new DOOCSParameter("name",
				jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr",
						jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
				new DOOCSParameter("representation",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("textFont",
						jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
				new DOOCSParameter("textColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgTransparent",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("border",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("rotate",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("alignX",
						jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
				new DOOCSParameter("alignY",
						jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
				new DOOCSParameter("layer",
						jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
				new DOOCSParameter("dataOp",
						jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
						jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
			return parameters;
		}
		// Time adds dataIndex and updateTime but offers no maxLength, precision or plot options.
		if (doocsRepresentation.equalsIgnoreCase("Time")) {
			DOOCSParameter[] parameters = { new DOOCSParameter("name",
				jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr",
						jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
				new DOOCSParameter("representation",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("dataIndex",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("updateTime",
						jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
				new DOOCSParameter("textFont",
						jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
				new DOOCSParameter("textColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgTransparent",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("border",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("rotate",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("alignX",
						jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
				new DOOCSParameter("alignY",
						jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
				new DOOCSParameter("layer",
						jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
				new DOOCSParameter("dataOp",
						jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
						jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
			return parameters;
		}
		// String and HTML offer no dataIndex, although dataCallback still reads at doocsIndex when
		// the indexed string is longer than one. They include plot, value dialog, status and
		// restoreValue but not readEGU.
		if (doocsRepresentation.equalsIgnoreCase("String") || doocsRepresentation.equalsIgnoreCase("HTML")){
			DOOCSParameter[] parameters = { new DOOCSParameter("name",
				jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr",
						jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
				new DOOCSParameter("representation",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("updateTime",
						jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
				new DOOCSParameter("maxLength",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("textFont",
						jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
				new DOOCSParameter("textColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgTransparent",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("border",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("rotate",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("alignX",
						jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
				new DOOCSParameter("alignY",
						jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
				new DOOCSParameter("enablePlot",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"Displays hist plot on left mouse click."),
				new DOOCSParameter("enableValueDialog",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"Displays ValueDialog on right mouse click."),
				new DOOCSParameter("displayStatus",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"<html>Changes background and text color<br>according to ERROR status.</html>"),
						new DOOCSParameter("layer",
								jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
						new DOOCSParameter("restoreValue",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.EXPERT),
				new DOOCSParameter("dataOp",
						jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
						jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
			return parameters;
		}
		// Int adds readEGU; precision is absent because formatNumber rounds to a whole number for
		// Int.
		if (doocsRepresentation.equalsIgnoreCase("Int")){
		DOOCSParameter[] parameters = { new DOOCSParameter("name",
				jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr",
						jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
				new DOOCSParameter("representation",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("dataIndex",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("updateTime",
						jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
				new DOOCSParameter("maxLength",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("textFont",
						jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
				new DOOCSParameter("textColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgTransparent",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("border",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("rotate",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("alignX",
						jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
				new DOOCSParameter("alignY",
						jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
				new DOOCSParameter("enablePlot",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"Displays hist plot on left mouse click."),
				new DOOCSParameter("enableValueDialog",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"Displays ValueDialog on right mouse click."),
				new DOOCSParameter("displayStatus",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"<html>Changes background and text color<br>according to ERROR status.</html>"),
				new DOOCSParameter("readEGU",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("layer",
						jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
				new DOOCSParameter("restoreValue",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.EXPERT),
				new DOOCSParameter("dataOp",
						jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
						jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
		return parameters;
		}
		// IntAsTime is the only list with dateTimeFormat, whose description is the htmlTable text.
		if (doocsRepresentation.equalsIgnoreCase("IntAsTime")){
			DOOCSParameter[] parameters = { new DOOCSParameter("name",
					jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
					new DOOCSParameter("adr",
							jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
							new DOOCSParameter("representation",
									jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
									new DOOCSParameter("dateTimeFormat",
											jddd.ParameterTypes.STRING, jddd.Levels.NORMAL,htmlTable),
					new DOOCSParameter("dataIndex",
							jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
					new DOOCSParameter("updateTime",
							jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
					new DOOCSParameter("maxLength",
							jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
					new DOOCSParameter("textFont",
							jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
					new DOOCSParameter("textColor",
							jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
					new DOOCSParameter("bgColor",
							jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
					new DOOCSParameter("bgTransparent",
							jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
					new DOOCSParameter("border",
							jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
					new DOOCSParameter("toolTipText",
							jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
					new DOOCSParameter("rotate",
							jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
					new DOOCSParameter("alignX",
							jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
					new DOOCSParameter("alignY",
							jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
							new DOOCSParameter("layer",
									jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
							new DOOCSParameter("dataOp",
									jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
							jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
				return parameters;
		}
		// The fallback list for all numeric formats other than Int, with precision and readEGU.
		DOOCSParameter[] parameters = { new DOOCSParameter("name",
				jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr",
						jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL),
				new DOOCSParameter("representation",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("dataIndex",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("updateTime",
						jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
				new DOOCSParameter("precision",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("maxLength",
						jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL),
				new DOOCSParameter("textFont",
						jddd.ParameterTypes.FONT, jddd.Levels.NORMAL),
				new DOOCSParameter("textColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgColor",
						jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
				new DOOCSParameter("bgTransparent",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("border",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText",
						jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("rotate",
						jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("alignX",
						jddd.ParameterTypes.ALIGNX, jddd.Levels.SCALE),
				new DOOCSParameter("alignY",
						jddd.ParameterTypes.ALIGNY, jddd.Levels.SCALE),
				new DOOCSParameter("enablePlot",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"Displays hist plot on left mouse click."),
				new DOOCSParameter("enableValueDialog",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"Displays ValueDialog on right mouse click."),
				new DOOCSParameter("displayStatus",
								jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL,"<html>Changes background and text color<br>according to ERROR status.</html>"),
				new DOOCSParameter("readEGU",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
				new DOOCSParameter("layer",
						jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
				new DOOCSParameter("restoreValue",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.EXPERT),
				new DOOCSParameter("dataOp",
						jddd.ParameterTypes.STRING, jddd.Levels.EXPERT,"<html>For mathematical operations in JavaScript syntax, e.g.:<p>$adr*2+${FAC/DEV/LOC/PROP}</html>"),
				new DOOCSParameter("scale",
						jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE),
				new DOOCSParameter("bounds",
						jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
		return parameters;
	}

	/**
	 * Fixed choices for the two CHOICE parameters, rotate and representation; every other
	 * parameter gets null.
	 */
	public String[] getDOOCSPropertyAllowedValues(String parameter) {
		if (parameter.equalsIgnoreCase("rotate")) {
			String[] allowedValues={"0","90","180","270"};
			return allowedValues;
		} else if (parameter.equalsIgnoreCase("representation")) {
			String[] allowedValues={"String","HTML","Fixed","Float","Exponential",
					"Engineering","Int","IntAsTime","Bool","Hex","Adr","Time","ProtocolInfo"};
			return allowedValues;
		} else {
			return null;
		}
	}

	/**
	 * Writes name and bounds as attributes, and every other listed parameter as a child element.
	 * Nulls and values equal to the fields' initial defaults are skipped, so updateTime 1.0 is
	 * omitted while 2.5 becomes "<updateTime>2.5</updateTime>". A reader must therefore apply
	 * these defaults when an element is missing.
	 */
	public StringBuffer getDOOCSXmlStructure() {
		StringBuffer xmlStructure = new StringBuffer("<DOOCSValue ");
		xmlStructure.append("name=\"").append(DOOCSParameter.correct(getName()))
				.append("\" ");
		xmlStructure.append("bounds=\"").append(
				DOOCSParameter.getDoocsBounds(getBounds())).append("\">");
		DOOCSParameter[] param = getDOOCSParameterList();
		for (int i = 0; i < param.length; i++) {
			if (!param[i].parameter.equalsIgnoreCase("name")
					&& !param[i].parameter.equalsIgnoreCase("bounds")) {
				Object paramValue = getDOOCSParameter(param[i].parameter);
				// Each pair below names one default text. It has to match the field's initial
				// value; otherwise a value equal to the listed text is dropped from the XML and
				// reloads as whatever the field starts with.
				if (paramValue != null
						&& !(param[i].parameter.equalsIgnoreCase("adr") && paramValue.toString()
								.equalsIgnoreCase(""))
						&& !(param[i].parameter.equalsIgnoreCase("representation") && paramValue.toString()
								.equalsIgnoreCase("String"))
						&& !(param[i].parameter.equalsIgnoreCase("updateTime") && paramValue.toString()
								.equalsIgnoreCase("1.0"))
						&& !(param[i].parameter.equalsIgnoreCase("dataIndex") && paramValue.toString()
								.equalsIgnoreCase("0"))
						&& !(param[i].parameter.equalsIgnoreCase("precision") && paramValue.toString()
								.equalsIgnoreCase("2"))
						&& !(param[i].parameter.equalsIgnoreCase("maxLength") && paramValue.toString()
								.equalsIgnoreCase("80"))
						&& !(param[i].parameter.equalsIgnoreCase("textFont") && paramValue.toString()
								.equalsIgnoreCase("Arial,1,12"))
						&& !(param[i].parameter
								.equalsIgnoreCase("textColor") && paramValue
								.toString().equalsIgnoreCase(""))
						&& !(param[i].parameter
								.equalsIgnoreCase("bgColor")
								&& (paramValue.toString().equalsIgnoreCase("") || paramValue
										.toString().equalsIgnoreCase("255,255,255")))
						&& !(param[i].parameter
								.equalsIgnoreCase("bgTransparent") && paramValue
								.toString().equalsIgnoreCase("true"))
						&& !(param[i].parameter
								.equalsIgnoreCase("border") && paramValue
								.toString().equalsIgnoreCase("false"))
						&& !(param[i].parameter
								.equalsIgnoreCase("toolTipText") && paramValue
								.toString().equalsIgnoreCase(""))
						&& !(param[i].parameter
								.equalsIgnoreCase("rotate") && paramValue
								.toString().equalsIgnoreCase("0"))
						&& !(param[i].parameter
								.equalsIgnoreCase("enablePlot") && paramValue
								.toString().equalsIgnoreCase("true"))
						&& !(param[i].parameter
								.equalsIgnoreCase("enableValueDialog") && paramValue
								.toString().equalsIgnoreCase("true"))
						&& !(param[i].parameter
								.equalsIgnoreCase("displayStatus") && paramValue
								.toString().equalsIgnoreCase("false"))
						&& !(param[i].parameter
								.equalsIgnoreCase("readEGU") && paramValue
								.toString().equalsIgnoreCase("false"))
						&& !(param[i].parameter
								.equalsIgnoreCase("restoreValue") && paramValue
								.toString().equalsIgnoreCase("false"))
                        && !(param[i].parameter
                                .equalsIgnoreCase("dataOp") && paramValue
                                .toString().equalsIgnoreCase(""))
						&& !(param[i].parameter
								.equalsIgnoreCase("alignX") && paramValue
								.toString().equalsIgnoreCase("LEFT"))
						&& !(param[i].parameter
								.equalsIgnoreCase("alignY") && paramValue
								.toString().equalsIgnoreCase("BOTTOM"))
						&& !(param[i].parameter
								.equalsIgnoreCase("layer") && paramValue
								.toString().equalsIgnoreCase("NONE"))
						&& !(param[i].parameter
								.equalsIgnoreCase("scale") && paramValue
								.toString().equalsIgnoreCase("true"))) {
					xmlStructure.append("<").append(param[i].parameter)
							.append(">");
					xmlStructure.append(DOOCSParameter.correct(paramValue
							.toString()));
					xmlStructure.append("</").append(param[i].parameter)
							.append(">");
				}
			}
		}
		xmlStructure.append("</DOOCSValue>\n");

		return xmlStructure;
	}

	/**
	 * Routes a parameter name and text value to the matching setter. Integers are parsed with
	 * IntegerParser, updateTime with Float.parseFloat, and booleans with Boolean.parseBoolean, so
	 * any text other than "true" counts as false. Unknown names are only printed, and every call
	 * ends with a repaint.
	 */
	public void setDOOCSParameter(String parameter, String value) {
		if (parameter.equalsIgnoreCase("name")) {
			setName(value);
		} else if (parameter.equalsIgnoreCase("adr")) {
			setDoocsAddress(value);
		} else if (parameter.equalsIgnoreCase("dataIndex")) {
			setDoocsIndex(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			setDoocsUpdateTime(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("precision")) {
			setDoocsPrecision(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("maxLength")) {
			setDoocsMaxLength(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("representation")) {
			setDoocsRepresentation(value);
		} else if (parameter.equalsIgnoreCase("addressView")) {
			setDoocsAddressView(value);
		} else if (parameter.equalsIgnoreCase("dateTimeFormat")) {
			setDoocsDateTimeFormat(value);
		} else if (parameter.equalsIgnoreCase("textFont")) {
			setFont(DOOCSParameter.convertToFont(value));
		} else if (parameter.equalsIgnoreCase("textColor")) {
			// textColor and bgColor are stored as well as applied, because the error and status
			// handling in dataCallback restores the label from these fields.
			setForeground((textColor=DOOCSParameter.convertToColor(value)));
		} else if (parameter.equalsIgnoreCase("bgColor")) {
			setBackground((bgColor=DOOCSParameter.convertToColor(value)));
		} else if (parameter.equalsIgnoreCase("bgTransparent")) {
			// The stored flag is also what dataCallback uses when it restores opacity after an
			// error or status colour.
			transparent = Boolean.parseBoolean(value);
			setOpaque(!transparent);
		} else if (parameter.equalsIgnoreCase("border")) {
			setDoocsBorder(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("rotate")) {
			setDoocsRotate(value);
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			setDoocsToolTipText(value);
		} else if (parameter.equalsIgnoreCase("clipX")) {
			setDoocsClipX(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("clipY")) {
			setDoocsClipY(IntegerParser.parseInt(value));
		} else if (parameter.equalsIgnoreCase("alignX")) {
			setHorizontalAlignment(DOOCSParameter.convertToAlignX(value));
		} else if (parameter.equalsIgnoreCase("alignY")) {
			setVerticalAlignment(DOOCSParameter.convertToAlignY(value));
		} else if (parameter.equalsIgnoreCase("enablePlot")) {
			setDoocsEnablePlot(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("enableValueDialog")) {
			setDoocsEnableValueDialog(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("displayStatus")) {
			setDoocsDisplayStatus(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("readEGU")) {
		setDoocsReadEGU(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("layer")) {
			setDoocsLayer(value);
		} else if (parameter.equalsIgnoreCase("restoreValue")) {
			setDoocsRestoreValue(Boolean.parseBoolean(value));
        } else if (parameter.equalsIgnoreCase("dataOp")) {
            setDoocsDataOp(value);
		} else if (parameter.equalsIgnoreCase("scale")) {
		setDoocsScale(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("bounds")) {
			setBounds(DOOCSParameter.convertToBounds(value));
			} else if (parameter.equalsIgnoreCase("size")) {
		setSize(DOOCSParameter.convertToSize(value));
		} else if (parameter.equalsIgnoreCase("runMode")) {
		setRunMode(Boolean.parseBoolean(value));
		} else {
			System.out.println("DOOCSValue.setDOOCSParameter: wrong parameter "
					+ parameter);
		}
		repaint();
	}

	/**
	 * The reverse lookup: fonts, colours, alignment, bounds and size are turned into their text
	 * form by DOOCSParameter helpers, and other values are returned boxed. Unknown names print a
	 * message and return null, which getDOOCSXmlStructure skips.
	 */
	public Object getDOOCSParameter(String parameter) {
		if (parameter.equalsIgnoreCase("name")) {
			return getName();
		} else if (parameter.equalsIgnoreCase("adr")) {
			return getDoocsAddress();
		} else if (parameter.equalsIgnoreCase("dataIndex")) {
			return Integer.valueOf(getDoocsIndex());
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			return Float.valueOf(getDoocsUpdateTime());
		} else if (parameter.equalsIgnoreCase("precision")) {
			return Integer.valueOf(getDoocsPrecision());
		} else if (parameter.equalsIgnoreCase("maxLength")) {
			return Integer.valueOf(getDoocsMaxLength());
		} else if (parameter.equalsIgnoreCase("representation")) {
			return getDoocsRepresentation();
		} else if (parameter.equalsIgnoreCase("dateTimeFormat")) {
			return getDoocsDateTimeFormat();
		} else if (parameter.equalsIgnoreCase("addressView")) {
			return getDoocsAddressView();
		} else if (parameter.equalsIgnoreCase("textFont")) {
			return DOOCSParameter.getDoocsFont(getFont());
		} else if (parameter.equalsIgnoreCase("textColor")) {
			return DOOCSParameter.getDoocsColor(textColor);
		} else if (parameter.equalsIgnoreCase("bgColor")) {
			return DOOCSParameter.getDoocsColor(bgColor);
		} else if (parameter.equalsIgnoreCase("bgTransparent")) {
			return transparent;
		} else if (parameter.equalsIgnoreCase("border")) {
			return getDoocsBorder();
		} else if (parameter.equalsIgnoreCase("rotate")) {
			return getDoocsRotate();
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			return getDoocsToolTipText();
		} else if (parameter.equalsIgnoreCase("clipX")) {
			return getDoocsClipX();
		} else if (parameter.equalsIgnoreCase("clipY")) {
			return getDoocsClipY();
		} else if (parameter.equalsIgnoreCase("alignX")) {
			return DOOCSParameter.getAlignX(getHorizontalAlignment());
		} else if (parameter.equalsIgnoreCase("alignY")) {
			return DOOCSParameter.getAlignY(getVerticalAlignment());
		} else if (parameter.equalsIgnoreCase("enablePlot")) {
			return getDoocsEnablePlot();
		} else if (parameter.equalsIgnoreCase("enableValueDialog")) {
			return getDoocsEnableValueDialog();
		} else if (parameter.equalsIgnoreCase("displayStatus")) {
			return getDoocsDisplayStatus();
		} else if (parameter.equalsIgnoreCase("readEGU")) {
			return getDoocsReadEGU();
		} else if (parameter.equalsIgnoreCase("layer")) {
			return getDoocsLayer();
		} else if (parameter.equalsIgnoreCase("restoreValue")) {
			return getDoocsRestoreValue();
        } else if (parameter.equalsIgnoreCase("dataOp")) {
            return getDoocsDataOp();
		} else if (parameter.equalsIgnoreCase("scale")) {
			return getDoocsScale();
		} else if (parameter.equalsIgnoreCase("bounds")) {
			return DOOCSParameter.getDoocsBounds(getBounds());
		} else if (parameter.equalsIgnoreCase("size")) {
			return DOOCSParameter.getDoocsSize(getSize());
		} else if (parameter.equalsIgnoreCase("runMode")) {
			return (isRunMode() ? true : false);
		} else {
			System.out
					.println("DOOCSValue.getDOOCSParameter: wrong parameter "
							+ parameter);
		}
		return null;
	}

	/**
	 * One MouseInputListener receives both the button and the motion events of the label.
	 */
	public void addDOOCSMouseListener(MouseInputListener ml) {
		addMouseListener(ml);
		addMouseMotionListener(ml);
	}

	/**
	 * Mirrors left to right: angles 90 and 270 swap, and LEFT and RIGHT alignment swap, while 0,
	 * 180 and CENTER stay. Each property is appended to change only when its text actually
	 * differs, so the vector holds real changes only.
	 */
	public java.util.Vector<SetProperty> flipHorizontal(
			java.util.Vector<SetProperty> change) {
		String oldValue = getDoocsRotate();
		if (oldValue.equalsIgnoreCase("90")) {
			setDoocsRotate("270");
		}
		if (oldValue.equalsIgnoreCase("270")) {
			setDoocsRotate("90");
		}
		if (!oldValue.equalsIgnoreCase(getDoocsRotate())) {
			change.add(new SetProperty(this, "rotate", oldValue,
					getDoocsRotate()));
		}
		oldValue = DOOCSParameter.getAlignX(getHorizontalAlignment());
		if (oldValue.equalsIgnoreCase("LEFT")) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
		if (oldValue.equalsIgnoreCase("RIGHT")) {
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		if (!oldValue.equalsIgnoreCase(DOOCSParameter
				.getAlignX(getHorizontalAlignment()))) {
			change.add(new SetProperty(this, "alignX", oldValue,
					DOOCSParameter.getAlignX(getHorizontalAlignment())));
		}
		return change;
	}

	/**
	 * For a label turned by 90 or 270 the text runs vertically, so a vertical flip swaps its LEFT
	 * and RIGHT alignment; otherwise TOP and BOTTOM swap. A change is recorded only when the
	 * alignment text differs.
	 */
	public java.util.Vector<SetProperty> flipVertical(
			java.util.Vector<SetProperty> change) {
		if (!getDoocsRotate().equalsIgnoreCase("0")
				&& !getDoocsRotate().equalsIgnoreCase("180")) {
			String oldValue = DOOCSParameter.getAlignX(getHorizontalAlignment());
			if (oldValue.equalsIgnoreCase("LEFT")) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			if (oldValue.equalsIgnoreCase("RIGHT")) {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			if (!oldValue.equalsIgnoreCase(DOOCSParameter
					.getAlignX(getHorizontalAlignment()))) {
				change.add(new SetProperty(this, "alignX", oldValue,
						DOOCSParameter.getAlignX(getHorizontalAlignment())));
			}
		} else {
			String oldValue = DOOCSParameter.getAlignY(getVerticalAlignment());
			if (oldValue.equalsIgnoreCase("TOP")) {
				setVerticalAlignment(SwingConstants.BOTTOM);
			}
			if (oldValue.equalsIgnoreCase("BOTTOM")) {
				setVerticalAlignment(SwingConstants.TOP);
			}
			if (!oldValue.equalsIgnoreCase(DOOCSParameter
					.getAlignY(getVerticalAlignment()))) {
				change.add(new SetProperty(this, "alignY", oldValue,
						DOOCSParameter.getAlignY(getVerticalAlignment())));
			}
		}
		return change;
	}

	/**
	 * Steps the angle 0→270→180→90→0 and always records the rotate change. When the new angle is
	 * 90 or 180, both alignments are also mirrored. Starting at 0 with LEFT/BOTTOM, four calls
	 * give 270 LEFT/BOTTOM, 180 RIGHT/TOP, 90 LEFT/BOTTOM and 0 LEFT/BOTTOM, returning to the
	 * start.
	 */
	public java.util.Vector<SetProperty> rotateLeft(
			java.util.Vector<SetProperty> change) {
		String oldValue = getDoocsRotate();
		if (oldValue.equalsIgnoreCase("0")) {
			setDoocsRotate("270");
		}
		if (oldValue.equalsIgnoreCase("90")) {
			setDoocsRotate("0");
		}
		if (oldValue.equalsIgnoreCase("180")) {
			setDoocsRotate("90");
		}
		if (oldValue.equalsIgnoreCase("270")) {
			setDoocsRotate("180");
		}
		change.add(new SetProperty(this, "rotate", oldValue, getDoocsRotate()));
		if (getDoocsRotate().equalsIgnoreCase("90")
				|| getDoocsRotate().equalsIgnoreCase("180")) {
			oldValue = DOOCSParameter.getAlignX(getHorizontalAlignment());
			if (oldValue.equalsIgnoreCase("LEFT")) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			if (oldValue.equalsIgnoreCase("RIGHT")) {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			if (!oldValue.equalsIgnoreCase(DOOCSParameter
					.getAlignX(getHorizontalAlignment()))) {
				change.add(new SetProperty(this, "alignX", oldValue,
						DOOCSParameter.getAlignX(getHorizontalAlignment())));
			}
			oldValue = DOOCSParameter.getAlignY(getVerticalAlignment());
			if (oldValue.equalsIgnoreCase("TOP")) {
				setVerticalAlignment(SwingConstants.BOTTOM);
			}
			if (oldValue.equalsIgnoreCase("BOTTOM")) {
				setVerticalAlignment(SwingConstants.TOP);
			}
			if (!oldValue.equalsIgnoreCase(DOOCSParameter
					.getAlignY(getVerticalAlignment()))) {
				change.add(new SetProperty(this, "alignY", oldValue,
						DOOCSParameter.getAlignY(getVerticalAlignment())));
			}
		}
		return change;
	}

	/**
	 * Steps the angle 0→90→180→270→0 and always records the rotate change. When the new angle is
	 * 180 or 270, both alignments are mirrored. From 0 with LEFT/BOTTOM the steps give 90
	 * LEFT/BOTTOM, 180 RIGHT/TOP, 270 LEFT/BOTTOM and back to 0 LEFT/BOTTOM.
	 */
	public java.util.Vector<SetProperty> rotateRight(
			java.util.Vector<SetProperty> change) {
		String oldValue = getDoocsRotate();
		if (oldValue.equalsIgnoreCase("0")) {
			setDoocsRotate("90");
		}
		if (oldValue.equalsIgnoreCase("90")) {
			setDoocsRotate("180");
		}
		if (oldValue.equalsIgnoreCase("180")) {
			setDoocsRotate("270");
		}
		if (oldValue.equalsIgnoreCase("270")) {
			setDoocsRotate("0");
		}
		change.add(new SetProperty(this, "rotate", oldValue, getDoocsRotate()));
		if (getDoocsRotate().equalsIgnoreCase("180")
				|| getDoocsRotate().equalsIgnoreCase("270")) {
			oldValue = DOOCSParameter.getAlignX(getHorizontalAlignment());
			if (oldValue.equalsIgnoreCase("LEFT")) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			if (oldValue.equalsIgnoreCase("RIGHT")) {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			if (!oldValue.equalsIgnoreCase(DOOCSParameter
					.getAlignX(getHorizontalAlignment()))) {
				change.add(new SetProperty(this, "alignX", oldValue,
						DOOCSParameter.getAlignX(getHorizontalAlignment())));
			}
			oldValue = DOOCSParameter.getAlignY(getVerticalAlignment());
			if (oldValue.equalsIgnoreCase("TOP")) {
				setVerticalAlignment(SwingConstants.BOTTOM);
			}
			if (oldValue.equalsIgnoreCase("BOTTOM")) {
				setVerticalAlignment(SwingConstants.TOP);
			}
			if (!oldValue.equalsIgnoreCase(DOOCSParameter
					.getAlignY(getVerticalAlignment()))) {
				change.add(new SetProperty(this, "alignY", oldValue,
						DOOCSParameter.getAlignY(getVerticalAlignment())));
			}
		}
		return change;
	}

	/**
	 * DATA_DATA formats a reading into valueData, DATA_EGU updates valueEgu, and DATA_ERROR
	 * recolours the label. After the switch, every call except a failed dataOp cuts valueData to
	 * maxLength, rebuilds value, posts changed text to the event thread and may schedule a
	 * reconnect.
	 */
	public void dataCallback(EqData dataOut, Object userData) {
		switch ((Integer) userData) { // userData tells which monitor delivered
		case DATA_DATA:
			// With restoreValue only the first reading after startMonitors is shown; init is reset
			// there.
			if (doocsRestoreValue) {
				if (!init) {
					return;
				}
				init = false;
			}
			if (dataOut.error()==0) {
				// An earlier error other than a dataOp failure is cleared as soon as a good
				// reading arrives, restoring the configured colours. A JavaScriptException is kept
				// here and cleared further down only if the new dataOp result is good.
				if (errorMessage == null || errorMessage.startsWith("JavaScriptException")) {
				} else {
					errorMessage = null;
					setBackground(bgColor);
					setForeground(textColor);
					setOpaque(!transparent);
					// The cast requires the parent to be a DOOCSLayeredPane; its switchToolTipText
					// is called only while its showToolTip flag is set.
					if (((DOOCSLayeredPane)getParent()).showToolTip) {
						((DOOCSLayeredPane)getParent()).switchToolTipText(this,true);
					}
				}
				// newvalue stays empty for the branches that apply no dataOp, so the
				// JavaScriptException check below never fires for them.
				String newvalue="";
				if (doocsRepresentation.equalsIgnoreCase("Time")) {
					valueData=dataOut.get_time_string(doocsIndex);
				} else if (doocsRepresentation.equalsIgnoreCase("IntAsTime")) {
					Date date;
					// Type 114 is read as a long and used directly as milliseconds. Other types
					// are read as int and multiplied by 1000L, so 60 becomes new Date(60000). The
					// long literal keeps the product from overflowing int for values above
					// 2147483.
					if (dataOut.type() == 114) {
						date = new Date(dataOut.get_long(doocsIndex));
					} else {
						date = new Date(dataOut.get_int(doocsIndex)*1000L);
					}
					try {
						Format formatter = new SimpleDateFormat(doocsDateTimeFormat);
						valueData=formatter.format(date);
					} catch (IllegalArgumentException ex) {
						valueData="ill. DateTimeFormat";
					}
				} else if (doocsRepresentation.equalsIgnoreCase("Adr")) {
					// Adr and ProtocolInfo start no monitor, so this branch only prints a message.
					System.out.println(CyvoTecAxis.actualTimeAsString()+" Value dataCallback:Should not be");
				} else if (doocsRepresentation.equalsIgnoreCase("ProtocolInfo")) {
					System.out.println(CyvoTecAxis.actualTimeAsString()+" Value dataCallback:Should not be");
				} else {
					if (doocsRepresentation.equalsIgnoreCase("String") || doocsRepresentation.equalsIgnoreCase("HTML")) {
						// When string_length(doocsIndex) exceeds 1 the indexed string is read;
						// otherwise the unindexed get_string_arg() is used.
						if (dataOut.string_length(doocsIndex)>1) {
							valueData=dataOut.get_string_arg(doocsIndex);
						} else {
							valueData=dataOut.get_string_arg();
						}
						// The dataOp result replaces the reading only if it is no
						// JavaScriptException and differs, ignoring case.
						newvalue = DOOCSParameter.evaluateDataOp(valueData, DOOCSParameter.getBgAddress(this), doocsDataOp, this);
						if (!newvalue.startsWith("JavaScriptException")) {
							if (!valueData.equalsIgnoreCase(newvalue)) {
								valueData=newvalue;
							}
						}
					} else if (dataOut.type() == 2 || dataOut.type() == 6
							|| dataOut.type() == 100 || dataOut.type() == 110) {
						// Types 2 and 100 are read with get_float, and 6 and 110 with get_double.
						// Both the text and the number go to formatNumber, which needs the text to
						// recognise "NaN" and "inf".
						double dvalue;
						if (dataOut.type() == 2 || dataOut.type() == 100) {
							dvalue = dataOut.get_float(doocsIndex);
						} else {
							dvalue = dataOut.get_double(doocsIndex);
						}
						String tmpvalue = Double.toString(dvalue);
						newvalue = DOOCSParameter.evaluateDataOp(tmpvalue, DOOCSParameter.getBgAddress(this), doocsDataOp, this);
						if (!newvalue.startsWith("JavaScriptException")) {
							if (!tmpvalue.equalsIgnoreCase(newvalue)) {
								tmpvalue = newvalue;
								// A changed dataOp result is parsed back into dvalue, so the
								// format is applied to the computed number.
								dvalue=Double.parseDouble(tmpvalue);
							}
						}
						formatNumber(tmpvalue, dvalue);
					} else if (dataOut.type() == 1 || dataOut.type() == 105 || dataOut.type() == 113
							|| dataOut.type() == 8 || dataOut.type() == 14) {
						// Integer types 1, 105, 113, 8 and 14 go through formatNumber after a good
						// dataOp, so Int, Hex, Fixed and the other formats apply to them. Hex is
						// applied directly here only when the dataOp failed.
						int ivalue = dataOut.get_int(doocsIndex);
						valueData = Integer.toString(ivalue);
						newvalue = DOOCSParameter.evaluateDataOp(valueData, DOOCSParameter.getBgAddress(this), doocsDataOp, this);
						if (!newvalue.startsWith("JavaScriptException")) {
							double dvalue = Double.parseDouble(newvalue);
							formatNumber(newvalue, dvalue);
						} else if (doocsRepresentation.equalsIgnoreCase("Hex")) {
							valueData=Integer.toHexString(ivalue);
						}
					} else if (dataOut.type() == 114) {
						// For type 114 the Hex representation overrides any dataOp result, and no
						// other formatting is applied.
						long lvalue = dataOut.get_long(doocsIndex);
						valueData = Long.toString(lvalue);
						newvalue = DOOCSParameter.evaluateDataOp(valueData, DOOCSParameter.getBgAddress(this), doocsDataOp, this);
						if (!newvalue.startsWith("JavaScriptException")) {
							if (!valueData.equalsIgnoreCase(newvalue)) {
								valueData = newvalue;
							}
						}
						if (doocsRepresentation.equalsIgnoreCase("Hex")) {
							valueData=Long.toHexString(lvalue);
						}
					} else if (dataOut.type() == 204) {
						// Type 204 uses the representation to choose the read method and applies
						// no dataOp.
						if (doocsRepresentation.equalsIgnoreCase("Int")) {
							valueData = Integer.toString(dataOut.get_int(doocsIndex));
						} else if (doocsRepresentation.equalsIgnoreCase("Float")) {
							valueData = Float.toString(dataOut.get_float(doocsIndex));
						} else {
							valueData = dataOut.get_string_arg();
						}
					} else if (dataOut.type() == 4 || dataOut.type() == 111) {
						int ivalue = dataOut.get_int(doocsIndex);
						valueData=Integer.toString(ivalue);
						newvalue = DOOCSParameter.evaluateDataOp(valueData, DOOCSParameter.getBgAddress(this), doocsDataOp, this);
						if (!newvalue.startsWith("JavaScriptException")) {
							if (!valueData.equalsIgnoreCase(newvalue)) {
								valueData=newvalue;
							}
						}
						// Bool shows "false" for 0 and "true" for any other integer, ignoring any
						// dataOp result.
						if (doocsRepresentation.equalsIgnoreCase("Bool")) {
							if (ivalue == 0) {
								valueData="false";
							} else {
								valueData="true";
							}
						}
					} else if (dataOut.type() == 103) {
						// Type 103 with more than one element shows its first string. A single
						// element is read by index: 0 as int, 1 to 3 as float, 4 as the first
						// string argument, and any other index as the whole string.
						if (dataOut.array_length() > 1) {
							valueData=dataOut.get_string(0);
						} else {
							if (doocsIndex == 0) {
								valueData=""+dataOut.get_int(doocsIndex);
							} else if (doocsIndex > 0 && doocsIndex < 4) {
								valueData=""+dataOut.get_float(doocsIndex);
							} else if (doocsIndex == 4) {
								valueData=dataOut.get_string_arg(0);
							} else {
								valueData=dataOut.get_string();
							}
						}
					} else if (dataOut.type() == 18) {
						// Type 18 ignores doocsIndex and shows the time string.
						valueData=dataOut.get_time_string();
					} else if (dataOut.type() == 0) { // no data: keep the previous value
					} else {
						// Every type not matched above is read as a string at doocsIndex.
						valueData=dataOut.get_string(doocsIndex);
					}
				}
				// A failed dataOp is drawn in red only if no error is shown yet and run mode is
				// on. The method then returns before the length cut and the text update below, so
				// the error text stays visible.
				if (newvalue.startsWith("JavaScriptException")) {
				if (errorMessage == null && doocsRunMode) { // show no other errors
					errorMessage=newvalue;
					System.out.println(CyvoTecAxis.actualTimeAsString()+" "+DOOCSParameter.getFullName(this)+": "+fullDoocsAddress+": "+newvalue);
					setForeground(Color.BLACK);
					setBackground(Color.RED);
					setOpaque(true);
					setText(errorMessage);
					if (((DOOCSLayeredPane)getParent()).showToolTip) {
						((DOOCSLayeredPane)getParent()).switchToolTipText(this,true);
					}
				}
					return;
				}
				// Reaching this point means the reading and the dataOp both succeeded, so any
				// error shown, including a dataOp failure, is cleared.
				if (errorMessage != null) { // delete error message
					errorMessage=null;
					setBackground(bgColor);
					setForeground(textColor);
					setOpaque(!transparent);
					if (((DOOCSLayeredPane)getParent()).showToolTip) {
						((DOOCSLayeredPane)getParent()).switchToolTipText(this,true);
					}
				}
			} else {
				// A non-zero error code makes the error text the new valueData, but only the first
				// error since the last good reading is logged and drawn on red.
				valueData=dataOut.get_string_arg();
				if (errorMessage == null && doocsRunMode) { // show no other errors
					errorMessage=valueData;
					System.out.println(CyvoTecAxis.actualTimeAsString()+" "+DOOCSParameter.getFullName(this)+": "+fullDoocsAddress+": "+errorMessage);
					setForeground(Color.BLACK);
					setBackground(Color.RED);
					setOpaque(true);
					setText(errorMessage);
					if (((DOOCSLayeredPane)getParent()).showToolTip) {
						((DOOCSLayeredPane)getParent()).switchToolTipText(this,true);
					}
				}
			}
			break;
		case DATA_EGU:
			// The unit is emptied when readEGU is off, when the monitor delivered type 0, or when
			// the read failed, so no stale unit is appended.
			if (doocsReadEGU && dataOut.type()!=0) {
				if (dataOut.error()==0) {
					valueEgu = dataOut.get_string_arg().trim();
				} else {
					valueEgu="";
				}
			} else {
				valueEgu="";
			}
			break;
		case DATA_ERROR:
			// The protocol is chosen again with get_option(adrStatus, 1). For "DOOCS", integer 0
			// restores the configured look, 6 shows grey, 7 shows yellow, and any other value
			// shows red text on yellow.
			if (dataOut.error()==0) {
				if (eq.get_option(adrStatus, 1).equalsIgnoreCase("DOOCS")) {
					int errInt = dataOut.get_int();
					switch (errInt) {
					case 0:
						setOpaque(!transparent);
						setForeground(Color.BLACK);
						setBackground(bgColor);
						break;
					case 6:
						setOpaque(true);
						setForeground(Color.BLACK);
						setBackground(Color.GRAY);
						break;
					case 7:
						setOpaque(true);
						setForeground(Color.BLACK);
						setBackground(Color.YELLOW);
						break;
					default:
						setOpaque(true);
						setForeground(Color.RED);
						setBackground(Color.YELLOW);
					}
				}
				// TANGO state strings map to fixed backgrounds with black text; any unlisted
				// string restores the configured background and opacity.
				if (eq.get_option(adrStatus, 1).equalsIgnoreCase("TANGO")) {
					String errString = dataOut.get_string();
					setForeground(Color.BLACK);
					if (errString.equalsIgnoreCase("ON")) {
						setOpaque(true);
						setBackground(Color.GREEN);
					} else if (errString.equalsIgnoreCase("MOVING")) {
						setOpaque(true);
						setBackground(Color.BLUE);
					} else if (errString.equalsIgnoreCase("STANDBY")) {
						setOpaque(true);
						setBackground(Color.YELLOW);
					} else if (errString.equalsIgnoreCase("FAULT")) {
						setOpaque(true);
						setBackground(Color.RED);
					} else if (errString.equalsIgnoreCase("RUNNING")) {
						setOpaque(true);
						setBackground(Color.CYAN);
					} else if (errString.equalsIgnoreCase("ALARM")) {
						setOpaque(true);
						setBackground(Color.ORANGE);
					} else if (errString.equalsIgnoreCase("UNKNOWN")) {
						setOpaque(true);
						setBackground(Color.LIGHT_GRAY);
					} else {
						setOpaque(!transparent);
						setBackground(bgColor);
					}
				}
				// For EPICS, 1 shows yellow, 2 red and 3 white; any other value restores the
				// configured look with black text.
				if (eq.get_option(adrStatus, 1).equalsIgnoreCase("EPICS")) {
					int errInt = dataOut.get_int();
					switch (errInt) {
					case 1:
						setOpaque(true);
						setForeground(Color.BLACK);
						setBackground(Color.YELLOW);
						break;
					case 2:
						setOpaque(true);
						setForeground(Color.BLACK);
						setBackground(Color.RED);
						break;
					case 3:
						setOpaque(true);
						setForeground(Color.BLACK);
						setBackground(Color.WHITE);
						break;
					default:
						setOpaque(!transparent);
						setForeground(Color.BLACK);
						setBackground(bgColor);
					}
				}
			}
			break;
		default:

		}
		// This runs after every callback kind, so a unit or status update also re-renders the
		// current reading. The cut happens before the unit is appended, so the unit does not count
		// toward maxLength.
		if (valueData.length()>doocsMaxLength) {
			valueData=valueData.substring(0,doocsMaxLength);
		}
		// The unit is appended after one space only when readEGU is on, no error is shown and the
		// unit is non-empty, e.g. "12.5" and "mA" give "12.5 mA".
		if (doocsReadEGU && errorMessage == null && valueEgu.length()>0) {
			value=valueData+" "+valueEgu;
		} else {
			value=valueData;
		}
		// The comparison ignores case, so a change only in letter case is not shown. A final copy
		// goes to the runnable because value can change again before it runs.
		if (value!=null && !value.equalsIgnoreCase(getText())) {
			final String setValue=value;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setText(setValue);
				}
			});
		}
		// With update time 0, any error not prefixed "(local)" starts a thread that reconnects
		// after 10 s. Only one such thread is pending at a time.
		if (errorMessage != null && !errorMessage.startsWith("(local)") && doocsRunMode && doocsUpdateTime == 0.0
				&& reconnectPending.compareAndSet(false, true)) {
			// The wait runs on its own thread, so the callback returns at once; an interrupt only
			// clears the flag without reconnecting.
			Thread thread = new Thread() {
				public void run() {
					try {
						sleep(10000);
						reconnectPending.set(false);
						reconnect();
					} catch (InterruptedException interruptedexception) {
						reconnectPending.set(false);
					}
				}
			};
			thread.start();
		}

	}
	
	/**
	 * Turns a number into valueData according to the representation; the text form is needed only
	 * to pass NaN and infinity through unchanged.
	 */
	private void formatNumber(String tmpvalue, double dvalue) {
		if (dfs==null) {
			dfs=new DecimalFormatSymbols();
			dfs.setDecimalSeparator('.');
		}
		// "NaN" and any text containing "inf" are shown exactly as received and bypass every
		// format.
		if (tmpvalue.equalsIgnoreCase("NaN") || tmpvalue.contains("inf")) {
			valueData=tmpvalue;
			return;
		} else if (doocsRepresentation.equalsIgnoreCase("Int")) {
			// Int rounds through float, so 2.5 gives "3" and 2.4 gives "2".
			valueData=Integer.toString(Math.round((float) dvalue));
		} else if (doocsRepresentation.equalsIgnoreCase("Exponential")) {
			// With precision 2 the pattern is "0.00E0", so 1234.5 prints "1.23E3".
			String format="0.";
			for (int i = 0; i < doocsPrecision; i++) {
				format=format+"0";
			}
			format=format+"E0";
			DecimalFormat df=new DecimalFormat(format,dfs);
			valueData=df.format(dvalue);
		} else if (doocsRepresentation.equalsIgnoreCase("Engineering")) {
             valueData=engineeringFormat(dvalue,doocsPrecision,dfs);
		} else if (doocsRepresentation.equalsIgnoreCase("Float")) {
			String format="0.";
			for (int i = 0; i < doocsPrecision; i++) {
				format=format+"0";
			}
			// For Float, non-zero values smaller than 10^-precision always use the exponent form,
			// e.g. 0.004 at precision 2 gives "4.00E-3". Otherwise both forms are built and the
			// one narrower in the current font wins, with ties going to fixed; 123456789.0 at
			// precision 2 compares "123456789.00" with "1.23E8".
			if (Math.abs(dvalue) < Math.pow(10, -doocsPrecision) && dvalue != 0) {
				format=format+"E0";
				DecimalFormat df=new DecimalFormat(format,dfs);
				valueData=df.format(dvalue);
			} else {
				DecimalFormat df=new DecimalFormat(format,dfs);
				String valueData_fixed = df.format(dvalue);

				format=format+"E0";
				df=new DecimalFormat(format,dfs);
				String valueData_exp =df.format(dvalue);

				int fixedWIdth = getFontMetrics(getFont()).stringWidth(valueData_fixed);
				int expWIdth = getFontMetrics(getFont()).stringWidth(valueData_exp);

				if (fixedWIdth > expWIdth)	{
					valueData = valueData_exp;
				} else {
					valueData = valueData_fixed;
				}
			}
		} else if (doocsRepresentation.equalsIgnoreCase("Fixed")) {
		// Fixed always uses fixed point, e.g. precision 3 gives pattern "0.000" and 1.5 prints
		// "1.500".
		String format="0.";
		for (int i = 0; i < doocsPrecision; i++) {
			format=format+"0";
		}
		DecimalFormat df=new DecimalFormat(format,dfs);
		valueData=df.format(dvalue);
		} else if (doocsRepresentation.equalsIgnoreCase("Hex")) {
		// Hex truncates toward zero through the int cast, so 255.9 prints "ff".
		valueData=Integer.toHexString((int) dvalue);
		} else {
		valueData=Double.toString(dvalue);
		}
		// With precision 0 the pattern is "0.", which makes DecimalFormat always print the
		// separator, so 5 gives "5."; the trailing dot is removed here.
		if (valueData.endsWith(".")) {
			valueData=valueData.substring(0,valueData.length()-1);
		}
	}

	private static final String[] suffix = { " ", "k", "M", "G", "T", "P",
			"E", "Z", "Y" };

	private static final String[] negSuffix = { " ", "m", "\u00B5", "n", "p",
			"f", "a", "z", "y" };

	/**
	 * Formats a number in engineering notation with a metric prefix and rounds the mantissa to
	 * precision places.
	 */
	private static String engineeringFormat(double number,int precision,DecimalFormatSymbols dfs) {
		// Three integer places in the pattern make the exponent a multiple of three, so 12345.6
		// becomes "12.3456E3".
		String r = new DecimalFormat("##0.##########E0",dfs).format(number);
		// The digit in the last character picks the prefix, and only one of the two replaceAll
		// calls can match: "12.3456E3" becomes "12.3456k" and "4.2E-3" becomes "4.2m".
		r = r.replaceAll("E[0-9]", suffix[Character.getNumericValue(r
				.charAt(r.length() - 1)) / 3]);
		r = r.replaceAll("E-[0-9]", negSuffix[Character.getNumericValue(r
				.charAt(r.length() - 1)) / 3]);
		// Without a fraction the string is returned as it is; 1 gives "1E0" and then "1 ", ending
		// in the space prefix for exponent 0.
		if (!r.contains(".")) {
			return r;
		}
		String mantissa = r.substring(0, r.length() - 1);
		String unitPrefix = r.substring(r.length() - 1);
		// The mantissa is rounded to precision places: 12.3456 at precision 2 gives 1234.56, then
		// 1235, then 12.35, so the result is "12.35k". At precision 0 this gives "12.0k", which
		// becomes "12k" below.
		double roundValue = Math.round(Double.parseDouble(mantissa)
				* Math.pow(10, precision));
		roundValue = roundValue / Math.pow(10, precision);
		r = roundValue + unitPrefix;
		if (precision == 0) {
			r = r.replace(".0", "");
		}
		return r;
	}

	/**
	 * Returns null while a normal value is shown, otherwise the text of the error on display.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Acts only in run mode with update time 0. Stopping and restarting run mode clears all
	 * monitors and registers them again, which also resets init.
	 */
	public void reconnect() {
		if (isRunMode() && (doocsUpdateTime == 0.0)) {
				setRunMode(false);
				setRunMode(true);
		}
	}

	/**
	 * Frees the three data objects; it clears no monitors, which is done by setRunMode(false).
	 */
	public void dispose() {
		ed.free();
		dataMon.free();
		dataEgu.free();
	}
    /**
     * Passed as the description of the dateTimeFormat parameter in the IntAsTime list and lists
     * the SimpleDateFormat pattern letters.
     */
    private final String htmlTable="<html>\n" +
            "From Java doc\n" +
            "<table border=1 cellspacing=2 cellpadding=3>\n" +
            "\t<tr>\n" +
            "\t\t<th align=left>Letter \n" +
            "\t\t<th align=left>Date or Time Component\n" +
            "\t\t<th align=left>Example\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>G</code>\n" +
            "\t\t<td>Era designator\n" +
            "\t\t<td><code>AD</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>y</code>\n" +
            "\t\t<td>Year\n" +
            "\t\t<td><code>2012</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>M</code>\n" +
            "\t\t<td>Month in year\n" +
            "\t\t<td><code>July</code> ; <code>Jul</code> ; <code>07</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>w</code>\n" +
            "\t\t<td>Week in year\n" +
            "\t\t<td><code>27</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>W</code>\n" +
            "\t\t<td>Week in month\n" +
            "\t\t<td><code>2</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>D</code>\n" +
            "\t\t<td>Day in year\n" +
            "\t\t<td><code>189</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>d</code>\n" +
            "\t\t<td>Day in month\n" +
            "\t\t<td><code>10</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>F</code>\n" +
            "\t\t<td>Day of week in month\n" +
            "\t\t<td><code>2</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>E</code>\n" +
            "\t\t<td>Day name in week\n" +
            "\t\t<td><code>Tuesday</code> ; <code>Tue</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>u</code>\n" +
            "\t\t<td>Day number of week (1=Mon,...,7=Sun)\n" +
            "\t\t<td><code>1</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>a</code>\n" +
            "\t\t<td>Am/pm marker\n" +
            "\t\t<td><code>PM</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>H</code>\n" +
            "\t\t<td>Hour in day (0-23)\n" +
            "\t\t<td><code>0</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>k</code>\n" +
            "\t\t<td>Hour in day (1-24)\n" +
            "\t\t<td><code>24</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>K</code>\n" +
            "\t\t<td>Hour in am/pm (0-11)\n" +
            "\t\t<td><code>0</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>h</code>\n" +
            "\t\t<td>Hour in am/pm (1-12)\n" +
            "\t\t<td><code>12</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>m</code>\n" +
            "\t\t<td>Minute in hour\n" +
            "\t\t<td><code>30</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>s</code>\n" +
            "\t\t<td>Second in minute\n" +
            "\t\t<td><code>55</code>\n" +
            "\t<tr>\n" +
            "\t\t<td align=center><code>S</code>\n" +
            "\t\t<td>Millisecond\n" +
            "\t\t<td><code>978</code>\n" +
            "</table>\n" +
            "</html>";
}
