/*
 * Shows a live camera image from a control-system channel as a Swing component. setRunMode(true)
 * adds the mouse listeners, reads the axis scale factors and starts a monitor on a worker thread,
 * and setRunMode(false) undoes this. The client library hands each frame to dataCallback, which
 * decodes it into shared fields (iba, xSize, ySize, img, bimage). paintComponent and setTTT read
 * those fields, using inDataCallback as a busy-wait flag. A mouse drag picks a region that is sent
 * back as a clipping request, and a popup switches colormap, bit window, RGB filter and update
 * rate.
 */
package JalveZo;

import CyvoTec.CyvoTecAxis;

import editor.jddd;
import editor.undo.SetProperty;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dA_BYTE;
import ttf.doocs.clnt.dIIII;
import ttf.doocs.clnt.dIMH;
import ttf.doocs.clnt.time_t;

/**
 * Serves two sides at once: the editor side (parameters, XML, run mode, bounds) and the EqCallback
 * that receives monitor updates. The two meet only in the frame and zoom fields declared below.
 */
public class DOOCSCameraImage extends JComponent implements DOOCSComponent, EqCallback {
	/**
	 * Client used both for monitors and for the one-shot gets in readScaleFactors. The monitor it
	 * returns is identified by adrDataId, which every clear_monitor call passes back.
	 */
	private EqCall eq = new EqCall ();
	/**
	 * Request data passed to get_monitor and to the scale-factor gets. startMonitors calls init on
	 * it and then puts the clipping rectangle into it when one is set.
	 */
	private final EqData ed = new EqData ();
	/**
	 * Output buffer handed to get_monitor, and also reused by readScaleFactors for its synchronous
	 * gets.
	 */
	private final EqData data = new EqData ();
	/**
	 * Null while no valid address is set. startMonitors returns at once in that case, and the
	 * clear_monitor calls in setRunMode and the worker threads are skipped.
	 */
	private EqAdr adrData = null;
	/**
	 * Id returned by the last get_monitor. A new one replaces it each time startMonitors runs.
	 */
	private int adrDataId = 0;
	/**
	 * Null means the last update succeeded. The error branch of dataCallback only fills it while
	 * it is null, so each run of errors is logged once. paintComponent draws it in red.
	 */
	private String errorMessage = null;
	/**
	 * Holds frames decoded by ImageIO (encoded formats) or re-wrapped with the palette.
	 * paintComponent draws it only while img is null.
	 */
	private transient BufferedImage bimage = null;
	private final MouseAdapter listener;
	private final MouseMotionAdapter motionListener;
	/**
	 * Set true by setRunMode(false). Each startMonitor thread checks it before subscribing and
	 * again after, so a stop that arrives during a start still removes the new monitor.
	 */
	protected boolean stopState = false;
	/**
	 * Guards the delayed reconnect in dataCallback. compareAndSet lets only one sleeping reconnect
	 * thread exist at a time.
	 */
	private final AtomicBoolean reconnectPending = new AtomicBoolean(false);
	private String doocsAddress = null;
	private String fullDoocsAddress = null;
	/**
	 * Zero selects callback mode in startMonitors and enables the automatic reconnect. Any other
	 * value is the polling period; the popup uses 10, 1.0 and 0.1.
	 */
	private float doocsUpdateTime = 1.0f;
	private String doocsToolTipText = null;
	private boolean doocsScale = true;
	private String doocsLayer = "NONE";
	private boolean doocsRunMode = false;
	/**
	 * Bounds kept for the editor through setInitialBounds and getInitialBounds; nothing else in
	 * this class reads them.
	 */
	private Rectangle m_initialBounds;
	/**
	 * When true, paintComponent writes the frame number and timestamp over the image. imginfoBlack
	 * picks black text instead of white.
	 */
	private boolean imgInfo = false;
	private boolean imginfoBlack = false;
	/**
	 * Image built from a MemoryImageSource for raw pixel formats. It is set to null whenever a
	 * frame arrives as bimage instead.
	 */
	private Image img = null;
	/**
	 * Palette entries filled in place by do_gray, do_jet, do_jet2 and do_matlab_jet. Each of those
	 * calls is followed by a new IndexColorModel, because the model keeps its own copy of the
	 * entries.
	 */
	private final byte R[] = new byte[256];
	private final byte G[] = new byte[256];
	private final byte B[] = new byte[256];
	/**
	 * Frame size in pixels of the latest frame. len is the pixel or byte count used by doImage and
	 * doImage2.
	 */
	private int xSize, ySize, len;
	/**
	 * Pixel count of the first decoded frame, set once. paintComponent compares it with
	 * xSize*ySize, so a frame already clipped by the server no longer counts as a local zoom.
	 */
	private long initialSize = 0;
	/**
	 * Selects which 8 of the 16 bits of a two-byte pixel are shown. Valid values are low, middle
	 * or high, read on every frame by doImage2 and doImage.
	 */
	private String doocsBits = "middle";
	private String RgbBits = "none"; // none, red, green, blue
	private String ClrMap = "standard"; // standard, standard2, cubiczero
	private String updateRate = "normal"; // slow, normal, fast

	/**
	 * True shows grey: the grey ramp for indexed frames, and luminance conversion for three-byte
	 * frames.
	 */
	private boolean doocsGrey = true;

	/**
	 * 8-bit pixel buffer for two-byte frames in doImage2, where it only ever grows. setTTT reads
	 * it for tooltip values.
	 */
	private byte XY[];
	/**
	 * Opaque ARGB buffer used for colour frames when grey is off.
	 */
	private int IXY[];

	/**
	 * Current palette model used for every indexed image, and to re-wrap format 5 frames that are
	 * not 24 bit.
	 */
	private ColorModel color_model;
	private MemoryImageSource memory_image_source;

	/**
	 * True while a drag is in progress. mouseDragged sets it and mouseReleased clears it;
	 * paintComponent draws the orange rectangle only then.
	 */
	private boolean zoom = false;

	/**
	 * Selection in component coordinates. Width and height go negative when the drag moves up or
	 * left.
	 */
	private Rectangle zoomRect = new Rectangle(0, 0, 0, 0);
	/**
	 * Upper left corner of the region of interest, packed with y in the high 16 bits and x in the
	 * low 16 bits.
	 */
	private int zoomUpperLeftCorner = 0;
	/**
	 * Recomputed on every paint. setTTT reads it to map the mouse through the zoom rectangle.
	 */
	boolean zoomedImage = false;

	/**
	 * Component pixels per image pixel, written by paintComponent and read by the mouse code to
	 * convert back to image pixels.
	 */
	double scaleFactorx = 1.0;
	double scaleFactory = 1.0;

	/**
	 * Polynomial coefficients read from X.POLY_SCALE and Y.POLY_SCALE. setTTT uses them to turn
	 * pixel positions into millimetres.
	 */
	double x1 = 0.0, x2 = 1.0;
	double y1 = 1.0, y2 = 1.0;
	/**
	 * 0 hides that axis in the tooltip, 2 uses (c1 + pos) * c2, and every other value uses c1 +
	 * pos * c2.
	 */
	int scale_mode_x = 0, scale_mode_y = 0;

	/**
	 * Starts at -1, so the first header always differs from it and clears both images.
	 */
	public int saved_image_format = -1;

	/**
	 * Offset of the delivered region inside the full frame, taken from the image header. It makes
	 * tooltip and clipping coordinates absolute.
	 */
	public int start_x = 0;
	public int start_y = 0;

	/**
	 * Both stay -1 until a frame sets them. img_bpp decides which popup submenus appear.
	 */
	public int img_format = -1;
	public int img_bpp = -1;

	/**
	 * Null requests the full frame. Otherwise startMonitors puts this into ed: 0, the packed
	 * corner, then width and height in image pixels.
	 */
	private dIIII clipping = null;
	/**
	 * Frame number and timestamp text built in dataCallback and drawn when imgInfo is on.
	 */
	String image_ev_info = "no";
	String image_date_info = "NO";

	/**
	 * Timestamp format used for image_date_info.
	 */
	DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS dd MMM. yyyy");

	/**
	 * One-element arrays that get_timestamp fills as output parameters.
	 */
	time_t[] psec = new time_t[1];
	time_t[] pusec = new time_t[1];
	int[] pstat = new int[1];

	/**
	 * Set by paintComponent when it detects a finished local zoom. While true, the popup offers
	 * Unzoom.
	 */
	boolean zoomActive = false;

	/**
	 * True only while a successful update is being decoded. setTTT and setRunMode(false) sleep in
	 * 10 ms steps until it drops.
	 */
	boolean inDataCallback = false;
	/**
	 * The palette is chosen from the first frame only; setRunMode(false) does not reset this flag.
	 */
	boolean firstCall = true;
	/**
	 * Stays false until any callback arrives. Until then paintComponent shows the
	 * unavailable-address text.
	 */
	boolean dataCallback_entered = false;
	/**
	 * Bytes of the latest frame, either raw pixels or an encoded file.
	 */
	byte[] iba;
	/**
	 * Frame length the current memory_image_source was built for. doImage2 reuses the source only
	 * while the length stays the same.
	 */
	long image_length = 0;

	/**
	 * Builds the palette and both listeners. The listeners are attached only by setRunMode(true),
	 * so in edit mode the mouse does nothing here.
	 */
	public DOOCSCameraImage() {
		// doocsRunMode starts false, so the component starts disabled.
		setEnabled(doocsRunMode);
		setPreferredSize(new Dimension(100, 100));
		setSize(new Dimension(100, 100));

		// With the field defaults, doocsGrey is true, so the grey ramp is loaded.
		if (doocsGrey)
			do_gray();
		else {
			// ClrMap is matched case-insensitively. A value matching none of the three leaves the
			// palette as it was.
			if (ClrMap.equalsIgnoreCase("standard"))
				do_jet();
			if (ClrMap.equalsIgnoreCase("standard2"))
				do_jet2();
			if (ClrMap.equalsIgnoreCase("cubiczero"))
				do_matlab_jet();
		}

		// 8-bit index model over 256 entries, built from the arrays just filled.
		color_model = new IndexColorModel(8, 256, R, G, B);

		// Mouselistener
		listener = new MouseAdapter() {
			// A single left press stores the drag origin. A right press builds and shows the
			// popup. A double left click drops the local zoom but leaves the clipping request and
			// the monitor alone.
			@Override
			public void mousePressed(final MouseEvent e) {
				// mouseDragged measures width and height from the origin stored here.
				if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e) && doocsRunMode == true && (img != null || bimage != null)) {
					zoomRect.x = e.getX();
					zoomRect.y = e.getY();
				}
				// A right press opens the popup, and its items depend on the bytes per pixel of the
				// last frame.
				if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e) && doocsRunMode == true && (img != null || bimage != null)) {
					// The popup is rebuilt on every right press, so its check marks always show
					// the current field values.
					final JPopupMenu popup = new JPopupMenu();

					JCheckBoxMenuItem cmi;
					cmi = new JCheckBoxMenuItem("grey", doocsGrey);
					cmi.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent ae) {
							// Toggles grey and rebuilds the palette. The new color_model is used
							// when the next frame creates or updates its pixels.
							doocsGrey = !doocsGrey;
							if (doocsGrey)
								do_gray();
							else {
								if (ClrMap.equalsIgnoreCase("standard"))
									do_jet();
								if (ClrMap.equalsIgnoreCase("standard2"))
									do_jet2();
								if (ClrMap.equalsIgnoreCase("cubiczero"))
									do_matlab_jet();
							}

							color_model = new IndexColorModel(8, 256, R, G, B);
						}
					});
					popup.add(cmi);
					// Only one- and two-byte frames are drawn through the indexed palette, so only
					// they get a colormap choice.
					if (img_bpp == 1 || img_bpp == 2) {

						JMenu submenu = new JMenu("Colormaps");
						cmi = new JCheckBoxMenuItem("Standard jet (default)", ClrMap.equalsIgnoreCase("standard"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								// Choosing a map fills the palette even while grey is checked;
								// doocsGrey itself is left unchanged.
								ClrMap = "standard";
								do_jet();
								color_model = new IndexColorModel(8, 256, R, G, B);
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("Standard jet 2", ClrMap.equalsIgnoreCase("standard2"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								ClrMap = "standard2";
								do_jet2();
								color_model = new IndexColorModel(8, 256, R, G, B);
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("CubicZero colormap", ClrMap.equalsIgnoreCase("cubiczero"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								ClrMap = "cubiczero";
								do_matlab_jet();
								color_model = new IndexColorModel(8, 256, R, G, B);
							}
						});
						submenu.add(cmi);

						popup.add(submenu);
					}
					// Only two-byte pixels need a choice of which 8 bits to show.
					if (img_bpp == 2) {
						JMenu submenu = new JMenu("Bits");
						cmi = new JCheckBoxMenuItem("low", doocsBits.equalsIgnoreCase("low"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								// doImage2 or doImage reads this on the next frame; nothing is
								// redrawn at once.
								doocsBits = "low";
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("middle", doocsBits.equalsIgnoreCase("middle"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								doocsBits = "middle";
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("high", doocsBits.equalsIgnoreCase("high"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								doocsBits = "high";
							}
						});
						submenu.add(cmi);

						popup.add(submenu);
					}
					// The RGB filter is applied only in the colour path of doImage2, that is when
					// grey is off.
					if (img_bpp == 3) {
						JMenu submenu = new JMenu("RGB filter");
						cmi = new JCheckBoxMenuItem("none", RgbBits.equalsIgnoreCase("none"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent ae) {
								RgbBits = "none";
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("red", RgbBits.equalsIgnoreCase("red"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent ae) {
								RgbBits = "red";
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("green", RgbBits.equalsIgnoreCase("green"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent ae) {
								RgbBits = "green";
							}
						});
						submenu.add(cmi);
						cmi = new JCheckBoxMenuItem("blue", RgbBits.equalsIgnoreCase("blue"));
						cmi.addActionListener(new java.awt.event.ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent ae) {
								RgbBits = "blue";
							}
						});
						submenu.add(cmi);

						popup.add(submenu);
					}

					final JCheckBoxMenuItem cminfo = new JCheckBoxMenuItem("Image info on/off", imgInfo);
					cminfo.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							imgInfo = !imgInfo;
						}
					});
					popup.add(cminfo);

					// Switches the info text between white and black.
					final JCheckBoxMenuItem cminfoCol = new JCheckBoxMenuItem("Image info black/white", imginfoBlack);
					cminfoCol.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							if (imginfoBlack == false)
								imginfoBlack = true;
							else
								imginfoBlack = false;
						}
					});
					popup.add(cminfoCol);

					// Each rate item stops and restarts the component. setRunMode(false) clears
					// the old monitor with the old id before the new period is set, and
					// setRunMode(true) then subscribes with it and re-reads the scale factors.
					JMenu submenu1 = new JMenu("Update rate");
					cmi = new JCheckBoxMenuItem("slow (0.1Hz)", updateRate.equalsIgnoreCase("slow"));
					cmi.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							updateRate = "slow";
							setRunMode(false);
							setDoocsUpdateTime(10);
							setRunMode(true);
						}
					});
					submenu1.add(cmi);
					cmi = new JCheckBoxMenuItem("normal(1Hz)", updateRate.equalsIgnoreCase("normal"));
					cmi.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							updateRate = "normal";
							setRunMode(false);
							setDoocsUpdateTime(1.0f);
							setRunMode(true);
						}
					});
					submenu1.add(cmi);
					cmi = new JCheckBoxMenuItem("fast(10Hz)", updateRate.equalsIgnoreCase("fast"));
					cmi.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							updateRate = "fast";
							setRunMode(false);
							setDoocsUpdateTime(0.1f);
							setRunMode(true);
						}
					});
					submenu1.add(cmi);
					popup.add(submenu1);

					popup.addSeparator();
					// Saves the component as drawn, not the raw frame; see savePng.
					JMenuItem mi = new JMenuItem("Save as png...");
					mi.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(final ActionEvent e) {
							savePng();
						}
					});
					popup.add(mi);

					// Unzoom appears only after paintComponent has set zoomActive.
					if (zoomActive) {
						final JMenuItem miz = new JMenuItem("Unzoom...");
						miz.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(final ActionEvent e) {
								// Resets all zoom state and sets clipping to null, so the next
								// startMonitors requests the full frame. The old monitor is
								// cleared first.
								zoomRect = new Rectangle(0, 0, 0, 0);
								zoomActive = false;
								zoom = false;
								zoomUpperLeftCorner = 0;
								clipping = null;
								eq.clear_monitor(adrDataId);
								stopState = false;
								// get_monitor runs on a worker thread so the event thread is not
								// held. stopState is checked before and after the call, so a stop
								// in between removes the new monitor again.
								Thread thread = new Thread() {
									@Override
									public void run() {
										try {
											if (stopState) {
												System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
											} else {
												startMonitors();
												if (adrData != null && stopState == true) {
													eq.clear_monitor(adrDataId);
													System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
												}
											}
										} catch (Exception ex) {
											System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  " + ex.toString() + " Adr:" + getFullDoocsAddress());
										}
									}
								};
								thread.setName("startMonitor");
								thread.start();
								repaint();
							}
						});
						popup.add(miz);
					}
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
				// Resets only the local zoom state. clipping and the running monitor stay as they
				// are.
				if (e.getClickCount() == 2 && !SwingUtilities.isRightMouseButton(e) && doocsRunMode == true && (img != null || bimage != null)) {
					zoomRect = new Rectangle(0, 0, 0, 0);
					zoom = false;
					zoomUpperLeftCorner = 0;
					zoomActive = false;
					repaint();
				}
			}

			// Finishes a drag or resets the clipping, depending on the adjusted click count, and
			// then always clears the rectangle.
			@Override
			public void mouseReleased(final MouseEvent e) {

				// On Windows or headless the click count is reduced by one before the tests below;
				// elsewhere the raw count is used. For example, a release reporting
				// getClickCount() of 1 gives click 0 on Windows and 1 elsewhere.
				String osName = System.getProperty("os.name");
				int click = 0;
				if (osName.startsWith("Windows") || GraphicsEnvironment.isHeadless())
					click = e.getClickCount() - 1;
				else
					click = e.getClickCount();

				if (!SwingUtilities.isRightMouseButton(e) && doocsRunMode == true && (img != null || bimage != null)) {

					// After a drag, the rectangle is turned into image pixels and sent to the
					// server as a clipping request, replacing the current monitor.
					if (click == 0 && zoom) {
						zoom = false;
						int x;
						int y;
						// start_x is in image pixels. Scaling it to component pixels keeps the sum
						// in one unit before dividing by the scale. Example: scaleFactorx 2,
						// start_x 100 and zoomRect.x 40 give 40 + 200 = 240, which becomes image
						// column 120.
						int x_offset = (int) (start_x * scaleFactorx);
						int y_offset = (int) (start_y * scaleFactory);
						// A negative width means the drag went left, so its end point is the left
						// edge; the same holds for height.
						if (zoomRect.width > 0) {
							x = zoomRect.x + x_offset;
						} else {
							x = zoomRect.x + zoomRect.width + x_offset;
						}
						if (zoomRect.height > 0) {
							y = zoomRect.y + y_offset;
						} else {
							y = zoomRect.y + zoomRect.height + y_offset;
						}
						// upper left corner of the region of interest: y in the high word, x in the low word
						zoomUpperLeftCorner = (Math.round((float) (y / scaleFactory)) << 16) |

						Math.round((float) (x / scaleFactorx));

						// Math.abs makes the size positive for drags in any direction. Example:
						// scaleFactorx 0.5 and width -100 give 200 pixels. The packed corner for y
						// 50 and x 120 is 50 << 16 | 120 = 3276920.
						clipping = new dIIII(0, zoomUpperLeftCorner, Math.abs(Math.round((float) (zoomRect.width / scaleFactorx))), Math.abs(Math.round((float) (zoomRect.height / scaleFactory))));
						// The old monitor must go before startMonitors puts clipping into ed and
						// subscribes again.
						eq.clear_monitor(adrDataId);
						stopState = false;
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									if (stopState) {
										System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
									} else {
										startMonitors();
										if (adrData != null && stopState == true) {
											eq.clear_monitor(adrDataId);
											System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
										}
									}
								} catch (Exception ex) {
									System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  " + ex.toString() + " Adr:" + getFullDoocsAddress());
								}
							}
						};
						thread.setName("startMonitor");
						thread.start();
						repaint();
					}
					// A click with no drag drops the clipping and resubscribes for the full frame,
					// then resets the zoom fields.
					if (click == 1) {
						clipping = null;
						eq.clear_monitor(adrDataId);
						stopState = false;
						Thread thread = new Thread() {
							@Override
							public void run() {

								try {
									if (stopState) {
										System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
									} else {
										startMonitors();
										if (adrData != null && stopState == true) {
											eq.clear_monitor(adrDataId);
											System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
										}
									}
								} catch (Exception ex) {
									System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  " + ex.toString() + " Adr:" + getFullDoocsAddress());
								}
							}
						};
						thread.setName("startMonitor");
						thread.start();
						zoom = false;
						zoomUpperLeftCorner = 0;
						repaint();
					}
				}
				// The rectangle is cleared on every release, including right releases and releases
				// outside run mode.
				zoomRect = new Rectangle(0, 0, 0, 0);
			}
		};
		// MouseMotion
		motionListener = new MouseMotionAdapter() {
			// Every move rebuilds the tooltip for the pixel under the pointer.
			@Override
			public void mouseMoved(final MouseEvent e) {
				setTTT(e);
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				// The motion listener is attached only in run mode, so no run-mode test is needed
				// here. A drag counts only once the pointer has left the origin.
				if (zoomRect.x != e.getX() || zoomRect.y != e.getY()) {
					zoom = true;
					zoomRect.width = e.getX() - zoomRect.x;
					zoomRect.height = e.getY() - zoomRect.y;
					repaint();
				}
			}
		};
	}

	/**
	 * Paints the component into an RGB image of its current size. The file therefore holds the
	 * view as shown, including zoom, info text and error overlay, not the raw frame.
	 */
	private void savePng() {
		Component gcomp = this;
		BufferedImage bufferedImage = new BufferedImage(gcomp.getSize().width, gcomp.getSize().height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setComposite(AlphaComposite.Src);
		gcomp.paint(g2d);
		// The suggested name is the address with / replaced by -, an underscore, the date as
		// yyyy-MM-dd, T, the time as HH.mm, and .png, placed in the user's home folder.
		Date heute = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("HH.mm");
		String time = dateFormat.format(heute);
		dateFormat.applyPattern("yyyy-MM-dd");
		String date = dateFormat.format(heute);

		JFileChooser chooser = new JFileChooser();

		String title = getFullDoocsAddress();
		// Addresses of two characters or fewer are used without replacement or underscore.
		if ((title != null) && title.length() > 2) {
			title = title.replaceAll("/", "-");
			title = title + "_";
		}
		chooser.setSelectedFile(new File((System.getProperty("user.home") + File.separatorChar + title + date + "T" + time + ".png")));
		// Cancel or close returns without writing anything.
		int returnVal = chooser.showSaveDialog(gcomp);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		File selFile = chooser.getSelectedFile();
		// The test is only for a name ending in png. For example, shot becomes shot.png, while a
		// name like mypng is kept as it is.
		if (selFile != null && !selFile.getName().endsWith("png"))
			selFile = new File(selFile.getPath() + ".png");
		try {
			if (selFile != null)
				ImageIO.write(bufferedImage, "png", selFile);
		} catch (IOException ioe) {
			// Write failures are reported through ShowException rather than thrown.
			new ShowException(null, "DOOCSCameraImage->savePng", ioe);
		}
	}

	/**
	 * Maps the pointer to an image pixel and sets an HTML tooltip with address, position, optional
	 * millimetre coordinates and the pixel value. It first waits for any decode to finish so sizes
	 * and buffers are not read mid-update.
	 */
	public void setTTT(final MouseEvent e) {
		while (inDataCallback) {
			try {
				Thread.sleep(10);
			} catch (final InterruptedException e1) {

			}
		}
		// Example: xSize 640, component width 320 and mouse x 100 give pixel 200.
		int xpos = Math.round((float) xSize / getWidth() * e.getX());
		int ypos = Math.round((float) ySize / getHeight() * e.getY());

		// In a local zoom the position is scaled by the rectangle size and offset by the rectangle
		// origin converted to image pixels.
		if (zoomedImage) {
			xpos = Math.round((float) Math.abs(zoomRect.width) / getWidth() * xpos) + Math.round((float) xSize / getWidth() * zoomRect.x);
			ypos = Math.round((float) Math.abs(zoomRect.height) / getHeight() * ypos) + Math.round((float) ySize / getHeight() * zoomRect.y);
		}

		// Adds the region offset so the position refers to the full sensor frame.
		xpos += start_x;
		ypos += start_y;

		// Example: x1 -5, x2 0.1 and xpos 200 give 15.00, or 19.50 in mode 2, since (-5 + 200) *
		// 0.1 = 19.5.
		double xmm = x1 + xpos * x2;
		double ymm = y1 + ypos * y2;
		if (scale_mode_x == 2)
			xmm = (x1 + xpos) * x2;
		if (scale_mode_y == 2)
			ymm = (y1 + ypos) * y2;
		// Builds the format string %2.2f. Locale.ENGLISH keeps a dot as the decimal separator.
		String fmt = String.format("%%2.%df", 2);
		String xm = String.format(Locale.ENGLISH, fmt, xmm);
		String ym = String.format(Locale.ENGLISH, fmt, ymm);
		String outp = "<p>position[mm]: ";
		// An axis whose scale mode is 0 is left out of the tooltip.
		if (scale_mode_x != 0)
			outp += "x = " + xm + " ; ";
		if (scale_mode_y != 0)
			outp += "   y = " + ym + " ; ";

		// Only positions strictly inside the image are sampled, at xpos - 1 and ypos - 1. The
		// tooltip is replaced only while XY is non-null; otherwise the previous one stays.
		if (bimage != null && isRunMode() && xpos > 0 && ypos > 0 && xpos < bimage.getWidth() && ypos < bimage.getHeight()) {
			int pixel = bimage.getRGB(xpos - 1, ypos - 1);
			int red = (pixel & 0x00ff0000) >> 16;
			int green = (pixel & 0x0000ff00) >> 8;
			int blue = pixel & 0x000000ff;
			if (XY != null)
				setToolTipText("<html>" + fullDoocsAddress + "<p>Pixel: " + xpos + "," + ypos +

				outp +

				"<p>pixel to rgb: " + red + "," + green + "," + blue +
						"</html>");
		} else if (img != null && isRunMode()) {
			// Grabs one pixel of img in default RGB. If interrupted, the array keeps its initial
			// zero.
			int pixels[] = new int[1];
			PixelGrabber pg = new PixelGrabber(img, xpos, ypos, 1, 1, true);
			try {
				pg.grabPixels();
				pixels = (int[]) pg.getPixels();
			} catch (final InterruptedException ie) {
				System.out.println(ie.toString());
			}
			int pixel = pixels[0];
			int red = (pixel & 0x00ff0000) >> 16;
			int green = (pixel & 0x0000ff00) >> 8;
			int blue = pixel & 0x000000ff;
			// For format 0, the raw value is read from XY at xSize * (ypos - 1) + xpos. A value is
			// shown only when that index is inside XY and pixCount is above -1.
			if (img_format == 0 && XY != null) {
				int pixCount = -1;
				if (ypos > 0) {
					if (XY.length > (xSize * (ypos - 1) + xpos))
						pixCount = XY[xSize * (ypos - 1) + xpos];
				} else {
					if (XY.length > xpos)
						pixCount = XY[xpos];
				}
				if (pixCount > -1)
					setToolTipText("<html>" + fullDoocsAddress + "<p>pixel: " + xpos + "," + ypos +

					outp +

					"<p>value: 0x" + Integer.toHexString(pixCount) + "</html>");
				else setToolTipText("<html>" + fullDoocsAddress + "<p>pixel: " + xpos + "," + ypos +

								outp);
			} else {
				// With the grey palette all channels are equal, so green alone is shown, in hex.
				if (doocsGrey) {
					setToolTipText("<html>" + fullDoocsAddress + "<p>pixel: " + xpos + "," + ypos +

					outp +

					"<p>value: 0x" + Integer.toHexString(green) + "</html>");
				} else {
					setToolTipText("<html>" + fullDoocsAddress + "<p>pixel: " + xpos + "," + ypos +

					outp +

					"<p>rgb: " + red + "," + green + "," + blue + "</html>");
				}
			}
		} else
			setToolTipText("<html>" + fullDoocsAddress + "<p>" + xpos + "," + ypos + "</html>");
	}

	/**
	 * Subscribes to adrData with the current clipping and update time. Any earlier clipping is
	 * cleared by ed.init. An update time of 0 passes mode 1, any other value passes mode 3 with
	 * the period. The returned id is kept for clear_monitor.
	 */
	private void startMonitors() {
		if (adrData == null)
			return;
		ed.init();
		if (clipping != null)
			ed.set(clipping);

		data.init();
		if (doocsUpdateTime == 0.0) { // callback
			adrDataId = eq.get_monitor(adrData, ed, data, 1, doocsUpdateTime, this, null);
		} else {
			adrDataId = eq.get_monitor(adrData, ed, data, 3, doocsUpdateTime, this, null);
		}
	}

	@Override
	public void setDnDText(final String str) {
	}

	@Override
	public String getDnDText() {
		// Dragging copies the full address, not the short one kept in doocsAddress.
		return fullDoocsAddress;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void setDoocsScale(final boolean scale) {
		doocsScale = scale;
	}

	@Override
	public boolean getDoocsScale() {
		return doocsScale;
	}

	@Override
	public void setDoocsLayer(final String layer) {
		doocsLayer = layer;
	}

	@Override
	public String getDoocsLayer() {
		return doocsLayer;
	}

	/**
	 * Fills scale_mode_x/y and the coefficients. For a tine address, or on an error, they fall
	 * back to mode 0 with coefficients 1. Otherwise it makes two blocking gets on a copy of the
	 * address. It is called from setRunMode(true) and again after every frame that has a header.
	 */
	public void readScaleFactors() {
		if (fullDoocsAddress != null && fullDoocsAddress.length() > 3) {
			EqAdr ea = new EqAdr(fullDoocsAddress);
			// For tine addresses the defaults are set without any get, and errorMessage is
			// cleared.
			if (ea.protocol() != null && ea.protocol().equalsIgnoreCase("tine")) {
				errorMessage = null;
				scale_mode_y = 0;
				scale_mode_x = 0;
				x1 = 1.;
				x2 = 1.;
				y1 = 1.;
				y2 = 1.;
			} else {

				// data is shared with the monitor request and is reset before each synchronous
				// get.
				data.init();
				ea.set_property("X.POLY_SCALE");
				eq.get(ea, ed, data);
				if (data.error() == 0) {
					errorMessage = null;
					// The reply holds the mode as int 0 and the two coefficients as floats 1 and
					// 2.
					scale_mode_x = data.get_int(0);
					x1 = data.get_float(1);
					x2 = data.get_float(2);
				} else {
					// Any error text lands in errorMessage, where paintComponent shows it. A
					// successful Y read after a failed X read clears it again.
					errorMessage = data.get_string();
					scale_mode_x = 0;
					x1 = 1.;
					x2 = 1.;
				}
				data.init();
				ea.set_property("Y.POLY_SCALE");
				eq.get(ea, ed, data);
				if (data.error() == 0) {
					errorMessage = null;
					scale_mode_y = data.get_int(0);
					y1 = data.get_float(1);
					y2 = data.get_float(2);
				} else {
					errorMessage = data.get_string();
					scale_mode_y = 0;
					y1 = 1.;
					y2 = 1.;
				}
			}
		}
	}

	/**
	 * Switching on adds the listeners, reads the scale factors on the calling thread and
	 * subscribes on a worker thread. Switching off waits for any decode in progress, drops all
	 * frame buffers, clears the monitor and sets stopState.
	 */
	@Override
	public void setRunMode(final boolean bRun) {
		doocsRunMode = bRun;
		setEnabled(bRun);

		if (bRun) {
			// DOOCS Mouselistener
			addMouseListener(listener);
			addMouseMotionListener(motionListener);

			// This runs before the worker starts, so the first tooltips already have the
			// coefficients.
			readScaleFactors();

			stopState = false;
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						if (stopState) {
							System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
						} else {
							startMonitors();
							if (adrData != null && stopState == true) {
								eq.clear_monitor(adrDataId);
								System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
							}
						}
					} catch (Exception ex) {
						System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  " + ex.toString() + " Adr:" + getFullDoocsAddress());
					}
				}
			};
			thread.setName("startMonitor");
			thread.start();
		} else {
			// Buffers are only torn down once no callback is decoding into them.
			while (inDataCallback) {
				try {
					Thread.sleep(10);
				} catch (final InterruptedException e1) {

				}
			}

			removeMouseListener(listener);
			removeMouseMotionListener(motionListener);
			// firstCall is not reset, so the palette picked on the first frame stays after a
			// restart.
			XY = null;
			IXY = null;
			memory_image_source = null;
			img = null;
			bimage = null;
			iba = null;
			// stopState is set after clear_monitor. A start thread that subscribes after this
			// point sees it and clears its own monitor.
			if (adrData != null)
				eq.clear_monitor(adrDataId);
			stopState = true;
		}
	}

	@Override
	public boolean isRunMode() {
		return doocsRunMode;
	}

	@Override
	public void setInitialBounds(final Rectangle bounds) {
		m_initialBounds = bounds;
	}

	@Override
	public Rectangle getInitialBounds() {
		return m_initialBounds;
	}

	// ---------------------------------------------------------------------------------------------------------------------------
	// Getter - Setter - Reader
	public void setDoocsAddress(final String address) {
		doocsAddress = address;
	}

	public String getDoocsAddress() {
		return doocsAddress;
	}

	/**
	 * Ignores null, and any address that starts with the current one. For example, with A/B/C set,
	 * A/B/C/D is ignored but A/B/X switches the monitor. An invalid address leaves adrData null.
	 */
	@Override
	public void setFullDoocsAddress(final String address) {
		if (address == null)
			return;
		if (fullDoocsAddress == null || !address.startsWith(fullDoocsAddress)) {
			fullDoocsAddress = address;
			if (adrData != null) {
				// The old monitor is cleared before adrData is replaced, while adrDataId still
				// refers to it.
				eq.clear_monitor(adrDataId);
			}
			adrData = new EqAdr(fullDoocsAddress);
			if (!EqAdr.isValidAdr(fullDoocsAddress)) {
				adrData = null;
			} else {
				// Outside run mode only the address is stored; setRunMode(true) starts the monitor
				// later.
				if (doocsRunMode == true) {
					stopState = false;
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								if (stopState) {
									System.out.println("Was canceled before!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
								} else {
									startMonitors();
									if (adrData != null && stopState == true) {
										eq.clear_monitor(adrDataId);
										System.out.println("Was canceled after --> remove monitor!!!!!!!!!!!!!!!!!  " + getFullDoocsAddress());
									}
								}
							} catch (Exception ex) {
								System.out.println("Exception in startMonitoring!!!!!!!!!!!!!!!!!  " + ex.toString() + " Adr:" + getFullDoocsAddress());
							}
						}
					};
					thread.setName("startMonitor");
					thread.start();
				}
			}
		}
	}

	@Override
	public String getFullDoocsAddress() {
		return fullDoocsAddress;
	}

	public void setDoocsUpdateTime(final float time) {
		doocsUpdateTime = time;
	}

	public float getDoocsUpdateTime() {
		return doocsUpdateTime;
	}

	public void setDoocsGrey(final boolean grey) {
		doocsGrey = grey;
	}

	public boolean getDoocsGrey() {
		return doocsGrey;
	}

	public void setDoocsBits(final String bits) {
		doocsBits = bits;
	}

	public String getDoocsBits() {
		return doocsBits;
	}

	@Override
	public void setDoocsToolTipText(final String ttt) {
		doocsToolTipText = ttt;
	}

	@Override
	public String getDoocsToolTipText() {
		return doocsToolTipText;
	}

	// ---------------------------------------------------------------------------------------------------------------------------
	// Save & Restore
	@Override
	public DOOCSParameter[] getDOOCSParameterList() {
		// getDOOCSXmlStructure walks this list in order. name and bounds become attributes, and
		// the rest become child elements.
		DOOCSParameter[] parameters = { new DOOCSParameter("name", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL),
				new DOOCSParameter("adr", jddd.ParameterTypes.DOOCSADDRESS, jddd.Levels.NORMAL), new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.NORMAL),
				new DOOCSParameter("grey", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL), new DOOCSParameter("bits", jddd.ParameterTypes.CHOICE, jddd.Levels.NORMAL),
				new DOOCSParameter("toolTipText", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL), new DOOCSParameter("layer", jddd.ParameterTypes.LAYER, jddd.Levels.EXPERT),
				new DOOCSParameter("scale", jddd.ParameterTypes.BOOLEAN, jddd.Levels.SCALE), new DOOCSParameter("bounds", jddd.ParameterTypes.BOUNDS, jddd.Levels.SCALE) };
		return parameters;
	}

	@Override
	public String[] getDOOCSPropertyAllowedValues(final String parameter) {
		// Only bits has a fixed choice; every other parameter returns null.
		if (parameter.equalsIgnoreCase("bits")) {
			String[] allowedValues = { "low", "middle", "high" };
			return allowedValues;
		}
		return null;
	}

	@Override
	public StringBuffer getDOOCSXmlStructure() {
		// Writes name and bounds as attributes, then each other listed parameter as an element
		// when its value is not null and differs from its default. For example, updateTime 0.1
		// gives <updateTime>0.1</updateTime>, while 1.0 is left out. adr comes from doocsAddress.
		StringBuffer xmlStructure = new StringBuffer("<DOOCSCameraImage ");
		xmlStructure.append("name=\"").append(DOOCSParameter.correct(getName())).append("\" ");
		xmlStructure.append("bounds=\"").append(DOOCSParameter.getDoocsBounds(getBounds())).append("\">");
		DOOCSParameter[] param = getDOOCSParameterList();
		for (int i = 0; i < param.length; i++) {
			if (!param[i].parameter.equalsIgnoreCase("name") && !param[i].parameter.equalsIgnoreCase("bounds")) {
				Object paramValue = getDOOCSParameter(param[i].parameter);
				if (paramValue != null) {
					if (!(param[i].parameter.equalsIgnoreCase("adr") && paramValue.toString().equalsIgnoreCase(""))) {
						if (!(param[i].parameter.equalsIgnoreCase("updateTime") && paramValue.toString().equalsIgnoreCase("1.0"))) {
							if (!(param[i].parameter.equalsIgnoreCase("grey") && paramValue.toString().equalsIgnoreCase("true"))) {
								if (!(param[i].parameter.equalsIgnoreCase("bits") && paramValue.toString().equalsIgnoreCase("middle"))) {
									if (!(param[i].parameter.equalsIgnoreCase("toolTipText") && paramValue.toString().equalsIgnoreCase(""))) {
										if (!(param[i].parameter.equalsIgnoreCase("layer") && paramValue.toString().equalsIgnoreCase("NONE"))) {
											if (!(param[i].parameter.equalsIgnoreCase("scale") && paramValue.toString().equalsIgnoreCase("true"))) {
												xmlStructure.append("<").append(param[i].parameter).append(">");
												xmlStructure.append(DOOCSParameter.correct(paramValue.toString()));
												xmlStructure.append("</").append(param[i].parameter).append(">");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		xmlStructure.append("</DOOCSCameraImage>\n");
		return xmlStructure;
	}

	@Override
	public void setDOOCSParameter(final String parameter, final String value) {
		// Accepts the listed names plus size and runMode, ignoring case. Bad numbers make
		// Float.parseFloat throw NumberFormatException. Unknown names are only printed, and every
		// call ends with a repaint.
		if (parameter.equalsIgnoreCase("name")) {
			setName(value);
		} else if (parameter.equalsIgnoreCase("adr")) {
			// Sets only the short address. The monitor follows setFullDoocsAddress.
			setDoocsAddress(value);
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			setDoocsUpdateTime(Float.parseFloat(value));
		} else if (parameter.equalsIgnoreCase("grey")) {
			setDoocsGrey(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("bits")) {
			setDoocsBits(value);
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			setDoocsToolTipText(value);
		} else if (parameter.equalsIgnoreCase("layer")) {
			setDoocsLayer(value);
		} else if (parameter.equalsIgnoreCase("scale")) {
			setDoocsScale(Boolean.parseBoolean(value));
		} else if (parameter.equalsIgnoreCase("bounds")) {
			setBounds(DOOCSParameter.convertToBounds(value));
		} else if (parameter.equalsIgnoreCase("size")) {
			setSize(DOOCSParameter.convertToSize(value));
		} else if (parameter.equalsIgnoreCase("runMode")) {
			// runMode true or false starts or stops the monitor through setRunMode.
			setRunMode(Boolean.parseBoolean(value));
		} else {
			System.out.println("DOOCSCameraImage.setDOOCSParameter: wrong parameter " + parameter);
		}
		repaint();
	}

	@Override
	public Object getDOOCSParameter(final String parameter) {
		// Mirrors setDOOCSParameter. Unknown names are printed and give null.
		if (parameter.equalsIgnoreCase("name")) {
			return getName();
		} else if (parameter.equalsIgnoreCase("adr")) {
			return getDoocsAddress();
		} else if (parameter.equalsIgnoreCase("updateTime")) {
			return getDoocsUpdateTime();
		} else if (parameter.equalsIgnoreCase("grey")) {
			return getDoocsGrey();
		} else if (parameter.equalsIgnoreCase("bits")) {
			return getDoocsBits();
		} else if (parameter.equalsIgnoreCase("toolTipText")) {
			return getDoocsToolTipText();
		} else if (parameter.equalsIgnoreCase("layer")) {
			return getDoocsLayer();
		} else if (parameter.equalsIgnoreCase("scale")) {
			return getDoocsScale();
		} else if (parameter.equalsIgnoreCase("bounds")) {
			return DOOCSParameter.getDoocsBounds(getBounds());
		} else if (parameter.equalsIgnoreCase("size")) {
			return DOOCSParameter.getDoocsSize(getSize());
		} else if (parameter.equalsIgnoreCase("runMode")) {
			return isRunMode();
		} else if (parameter.equalsIgnoreCase("adr")) {
			return null;
		}
		System.out.println("DOOCSCameraImage.getDOOCSParameter: wrong parameter " + parameter);
		return null;
	}

	@Override
	public void addDOOCSMouseListener(final MouseInputListener ml) {
		// The one listener is added both as a mouse listener and as a motion listener.
		addMouseListener(ml);
		addMouseMotionListener(ml);

	}

	// ---------------------------------------------------------------------------------------------------------------------------
	@Override
	public void dataCallback(final EqData dataOut, final Object userData) {
		// Called by the client library for each monitor update. On success it decodes the frame
		// into img or bimage and repaints. On an error it stores and logs the message and, in
		// callback mode, schedules one reconnect. dataOut.free() is called after either branch.
		dataCallback_entered = true;
		if (dataOut.error() == 0) {
			// The finally block clears the flag, so waiters in setTTT and setRunMode resume even
			// if decoding throws.
			inDataCallback = true;
			try {
			dA_BYTE ab;
			errorMessage = null;
			// Only types 106 and 22 are decoded. Type 22 carries an image header read with
			// get_image_header; type 106 is read with get_byte.
			if (dataOut.type() == 106 || dataOut.type() == 22) {
				if (dataOut.type() == 22) {
					dIMH h;
					h = dataOut.get_image_header();
					int ret = dataOut.get_timestamp(psec, pusec, pstat);
					// Any return other than 1 sets the frame number to -1, so the info text shows
					// -1.
					if (ret != 1) { // error or wrong timestamp
						pstat[0] = -1;
					}
					// Milliseconds are seconds * 1000 plus microseconds / 1000. For example, 10 s
					// and 2500 us give 10002 ms.
					long rlt = psec[0].value * (long) 1000 + pusec[0].value / (long) 1000;
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(rlt);
					image_ev_info = "Frame # = " + String.valueOf(pstat[0]);
					image_date_info = formatter.format(calendar.getTime());

					image_ev_info += "                      " + image_date_info;

					iba = dataOut.get_image_bytes();
					xSize = h.width;
					ySize = h.height;

					// A positive area-of-interest size replaces the full width or height.
					if (h.aoi_height > 0) {
						ySize = h.aoi_height;
					}
					if (h.aoi_width > 0) {
						xSize = h.aoi_width;
					}
					start_x = h.x_start;
					start_y = h.y_start;
					img_format = h.image_format;
					// A format change drops both images so the new path builds its own and no
					// stale frame is drawn.
					if (h.image_format != saved_image_format) {
						saved_image_format = h.image_format;
						bimage = null;
						img = null;
					}
					img_bpp = h.bpp;
					// On the first frame the palette follows grey and ClrMap for one or two bytes
					// per pixel. For three bytes it is set only when grey is on. Two-byte frames
					// also force doocsBits to middle, replacing any restored value.
					if (firstCall) {
						if (h.bpp == 1 || h.bpp == 2) {
							if (doocsGrey)
								do_gray();
							else {
								if (ClrMap.equalsIgnoreCase("standard"))
									do_jet();
								if (ClrMap.equalsIgnoreCase("standard2"))
									do_jet2();
								if (ClrMap.equalsIgnoreCase("cubiczero"))
									do_matlab_jet();
							}
						}
						if (h.bpp == 3) {
							if (doocsGrey)
								do_gray();
						}

						color_model = new IndexColorModel(8, 256, R, G, B);

						if (img_bpp == 2)
							doocsBits = "middle";
						firstCall = false;
					}
					// Formats 0 to 4 all go to doImage2, which branches on bytes per pixel.
					// Formats 5 and 6 are encoded files read by ImageIO.
					switch (h.image_format) {
					case 0:
						doImage2(h.bpp, h.length);
						break;
					case 1:
						doImage2(h.bpp, h.length);
						break;
					case 2:
						doImage2(h.bpp, h.length);
						break;
					case 3:
						doImage2(h.bpp, h.length);
						break;
					case 4:
						doImage2(h.bpp, h.length);
						break;
					case 5:
						// image_length is updated here too, so a later raw frame of a different
						// length rebuilds its source.
						image_length = h.length;
						try {
							bimage = ImageIO.read(new ByteArrayInputStream(iba));
							// When ebitpp is not 24, the decoded raster is wrapped with the
							// palette so the colormap applies. If reading throws, bimage keeps its
							// previous frame.
							if (bimage != null && h.ebitpp != 24) {
								bimage = new BufferedImage(color_model, bimage.getRaster(), false, null);
							}
						} catch (final IOException e1) {
						}
						break;
					case 6:
						image_length = h.length;
						try {
							bimage = ImageIO.read(new ByteArrayInputStream(iba));
							if (bimage != null) {
								// The decoded image sets the frame size, since the header sizes
								// may not describe an encoded file.
								xSize = bimage.getWidth();
								ySize = bimage.getHeight();
							}
						} catch (final IOException e1) {
						}
						break;
					default:
						break;
					} // Switch

					// The scale factors are read again on every header frame, which adds two
					// blocking gets per frame except for tine addresses.
					readScaleFactors();
				} else {
					// Type 106 frames carry no header. The frame number sits in x_offset and the
					// timestamp seconds in y_offset of the byte array.
					img = null;
					bimage = null;
					ab = dataOut.get_byte();
					iba = ab.d_byte_array;

					int ev_id = ab.x_offset;
					long ts_sec = ab.y_offset;

					image_ev_info = "Frame # = " + String.valueOf(ev_id);
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(ts_sec * 1000);
					image_date_info = formatter.format(calendar.getTime());

					image_ev_info += "                      " + image_date_info;

					// For option 0 there are three bytes per pixel, so x_dim 1920 gives 640
					// pixels; option 2 is one byte and option 4 is two bytes per pixel. For option
					// 4 xSize stays the byte width, and doImage halves it.
					if (ab.option == 0 || ab.option == 2 || ab.option == 4) { // RGB || RAW
						if (ab.option == 2)
							img_bpp = 1;
						if (ab.option == 4)
							img_bpp = 2;
						if (ab.option == 0) {
							xSize = ab.x_dim / 3;
						} else {
							xSize = ab.x_dim;
						}
						if (firstCall) {
							if (ab.option == 2 || ab.option == 4) {
								if (doocsGrey)
									do_gray();
								else {
									if (ClrMap.equalsIgnoreCase("standard"))
										do_jet();
									if (ClrMap.equalsIgnoreCase("standard2"))
										do_jet2();
									if (ClrMap.equalsIgnoreCase("cubiczero"))
										do_matlab_jet();
								}
							}
							if (ab.option == 0) {
								if (doocsGrey)
									do_gray();
							}
							color_model = new IndexColorModel(8, 256, R, G, B);

							if (img_bpp == 2)
								doocsBits = "middle";
							firstCall = false;
						}
						ySize = ab.y_dim;
						doImage(ab.option);
					} else {
						// Options 1 and 3 are encoded files. Any other option is reported on
						// stderr and leaves both images null.
						if (ab.option == 1) {
							try {
								bimage = ImageIO.read(new ByteArrayInputStream(iba));
								if (bimage != null) {
									xSize = bimage.getWidth();
									ySize = bimage.getHeight();
								}
							} catch (final IOException e1) {
							}
						} else if (ab.option == 3) {
							try {
								bimage = ImageIO.read(new ByteArrayInputStream(iba));
								if (bimage != null) {
									xSize = bimage.getWidth();
									ySize = bimage.getHeight();
								}
							} catch (final IOException e1) {
							}
						} else {
							System.err.println(getName() + ": unsupported image format");
						}
					}
				}
				// A repaint is queued whichever way the frame was decoded.
				repaint();
			}

			// Set from the first successful update. A frame of size zero leaves it 0, so a later
			// frame sets it.
			if (initialSize == 0)
				initialSize = xSize * ySize;
			} finally {
				inDataCallback = false;
			}
		} else {
			// Only the first error of a run is stored and logged; the next successful frame clears
			// errorMessage.
			if (errorMessage == null && doocsRunMode) {
				errorMessage = dataOut.get_string_arg();
				System.out.println(CyvoTecAxis.actualTimeAsString() + " " + DOOCSParameter.getFullName(this) + ": " + fullDoocsAddress + ": " + errorMessage);
			}
			// In callback mode (update time 0) the connection is reopened after 10 s on a separate
			// thread so this callback returns at once. Only one such thread is pending at a time.
			if (errorMessage != null && doocsRunMode && this.doocsUpdateTime == 0 // callback
					&& reconnectPending.compareAndSet(false, true)) {
				// Sleeps 10 s so the callback itself returns at once. The flag is cleared before
				// reconnect, so a failure during the reconnect can schedule another; an interrupt
				// only clears the flag.
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							Thread.sleep(10000);
							reconnectPending.set(false);
							reconnect();
						} catch (final InterruptedException e) {
							reconnectPending.set(false);
						}
					}
				};
				thread.start();
			}
		}
		// Releases the delivered data after both the success and the error branch.
		dataOut.free();

	} // dataCallback

	/**
	 * Builds img from iba according to op, the bytes per pixel from the header. While img_len
	 * equals image_length, the existing source gets newPixels; otherwise a new animated source and
	 * Image are created and image_length is updated.
	 */
	private void doImage2(final int op, final int img_len) {
		len = xSize * ySize;
		// One byte per pixel: iba is used as palette indices directly.
		if (op == 1) {
			if (memory_image_source != null && image_length == img_len) {
				memory_image_source.newPixels(iba, color_model, 0, xSize);
			} else {
				memory_image_source = new MemoryImageSource(xSize, ySize, color_model, iba, 0, xSize);
				memory_image_source.setAnimated(true);
				memory_image_source.setFullBufferUpdates(true);
				img = createImage(memory_image_source);
				image_length = img_len;
			}
		}
		// Two bytes per pixel are reduced to one byte in XY, which is reallocated only when too
		// small.
		if (op == 2) {
			if (XY == null || XY.length < len)
				XY = new byte[len];

			// For the pair 0x3A, 0xC5, low takes 0xC5, high takes 0x3A and middle takes 0xAC: the
			// low nibble of the first byte followed by the high nibble of the second.
			if (doocsBits.equalsIgnoreCase("low"))
				for (int index = 0; index < len; index++)
					XY[index] = iba[2 * index + 1];
			else if (doocsBits.equalsIgnoreCase("high"))
				for (int index = 0; index < len; index++)
					XY[index] = iba[2 * index];
			else if (doocsBits.equalsIgnoreCase("middle")) {
				for (int index = 0; index < len; index++) {
					XY[index] = (byte) ((byte) ((iba[2 * index] & 0x0f) << 4) | (iba[2 * index + 1] & 0xf0) >> 4);
				}
			}

			if (memory_image_source != null && image_length == img_len) {
				memory_image_source.newPixels(XY, color_model, 0, xSize);
			} else {
				memory_image_source = new MemoryImageSource(xSize, ySize, color_model, XY, 0, xSize);
				memory_image_source.setAnimated(true);
				memory_image_source.setFullBufferUpdates(true);
				img = createImage(memory_image_source);
				image_length = img_len;
			}
		}
		// Three bytes per pixel: grey goes through rgb24togray8 and the palette; otherwise an
		// opaque ARGB buffer filtered by RgbBits is built.
		if (op == 3) {
			if (doocsGrey) {
				byte[] outp = rgb24togray8(iba, len);
				if (memory_image_source != null && image_length == img_len) {
					memory_image_source.newPixels(outp, color_model, 0, xSize);
				} else {
					memory_image_source = new MemoryImageSource(xSize, ySize, color_model, outp, 0, xSize);
					memory_image_source.setAnimated(true);
					memory_image_source.setFullBufferUpdates(true);
					img = createImage(memory_image_source);
					image_length = img_len;
				}
			} else {

				IXY = new int[len];
				for (int index = 0; index < len; index++) {
					// The masks remove the sign extension of the byte. For example, 0xC8 shifted
					// left by 16 is 0xFFC80000 and masks to 0x00C80000.
					IXY[index] = 0xff000000;
					if (RgbBits.equalsIgnoreCase("none"))
						IXY[index] |= (0x00ff0000 & ((iba[3 * index]) << 16)) |
								(0x0000ff00 & ((iba[3 * index + 1]) << 8)) |
								(0x000000ff & (iba[3 * index + 2]));
					else if (RgbBits.equalsIgnoreCase("red"))
						IXY[index] |= (0x00ff0000 & ((iba[3 * index]) << 16));

					else if (RgbBits.equalsIgnoreCase("green"))
						IXY[index] |= (0x0000ff00 & ((iba[3 * index + 1]) << 8));

					else if (RgbBits.equalsIgnoreCase("blue"))
						IXY[index] |= (0x000000ff & (iba[3 * index + 2]));
				}

				if (memory_image_source != null && image_length == img_len) {
					// Colour pixels use the default RGB model, so the palette plays no part here.
					memory_image_source.newPixels(IXY, ColorModel.getRGBdefault(), 0, xSize);
				} else {
					memory_image_source = new MemoryImageSource(xSize, ySize, ColorModel.getRGBdefault(), IXY, 0, xSize);
					memory_image_source.setAnimated(true);
					memory_image_source.setFullBufferUpdates(true);
					img = createImage(memory_image_source);
					image_length = img_len;
				}
				IXY = null;
			}
		}
		// When op matched no branch and no source exists yet, img is left alone.
		if (memory_image_source == null)
			return;
		if (img != null)
			img.flush();
	}

	// RGB->grey
	public static byte[] rgb24togray8(final byte[] in, final int npixels) {
		// Weights each byte triple and truncates, reading 3 * npixels bytes from in. For example,
		// pure red (255, 0, 0) gives 0.2989 * 255 = 76.2, which becomes 76.
		byte[] out = new byte[npixels];
		int k;

		k = 0;
		for (int i = 0; i < npixels; i++) {
			int dat;
			dat = (int) (0.298900 * (in[k] & 0xff) + 0.587000 * (in[k + 1] & 0xff) + 0.114000 * (in[k + 2] & 0xff));
			out[i] = (byte) dat;
			k = k + 3;
		}
		return out;
	}

	private void doImage(final int op) {

		// Used for type 106 frames; it builds a new source and Image on every frame. op 0 is RGB,
		// 2 is one byte per pixel and 4 is two bytes per pixel.
		if (op == 0) { // RGB -> BYTE
			// The ARGB buffer is filled even when the grey path is taken below.
			len = xSize * ySize;

			IXY = new int[len];
			for (int index = 0; index < len; index++) {
				IXY[index] = 0xff000000;

				IXY[index] |= (0x00ff0000 & ((iba[3 * index]) << 16)) |
						(0x0000ff00 & ((iba[3 * index + 1]) << 8)) |
						(0x000000ff & (iba[3 * index + 2]));
			}
			if (doocsGrey) {
				byte[] outp = rgb24togray8(iba, len);
				// The grey path uses the palette; otherwise the default RGB model is used.
				memory_image_source = new MemoryImageSource(xSize, ySize, color_model, outp, 0, xSize);
			} else
				memory_image_source = new MemoryImageSource(xSize, ySize, IXY, 0, xSize);

		}
		if (op == 2) { // RAW_8
			len = xSize * ySize;
			XY = new byte[len];
			// Copies exactly xSize * ySize bytes, one palette index per pixel.
			System.arraycopy(iba, 0, XY, 0, len);
			memory_image_source = new MemoryImageSource(xSize, ySize, color_model, XY, 0, xSize);
			XY = null;

		}
		if (op == 4) { // RAW_4
			// xSize is the byte width here, so the pixel count and image width are halved. For
			// example, x_dim 1280 and y_dim 480 give a 640 by 480 image and len 307200.
			len = xSize * ySize / 2;
			XY = new byte[len];

			// Same bit windows as doImage2; any value other than low or high takes the middle
			// window.
			if (doocsBits.equalsIgnoreCase("low"))
				for (int index = 0; index < len; index++)
					XY[index] = iba[2 * index + 1];
			else if (doocsBits.equalsIgnoreCase("high"))
				for (int index = 0; index < len; index++)
					XY[index] = iba[2 * index];
			else
				for (int index = 0; index < len; index++)
					XY[index] = (byte) ((byte) ((iba[2 * index] & 0x0f) << 4) | (iba[2 * index + 1] & 0xf0) >> 4);

			memory_image_source = new MemoryImageSource(xSize / 2, ySize, color_model, XY, 0, xSize / 2);
		}

		// dataCallback calls this only with 0, 2 or 4, so one of the branches above has set the
		// source.
		memory_image_source.setAnimated(true);
		memory_image_source.setFullBufferUpdates(true);
		img = createImage(memory_image_source);
		if (img != null)
			img.flush();
		XY = null;
	}

	// --------------------------------------------------------------------------------------------------------------------------
	// Colormap
	public void do_gray() {
		// Identity ramp: entry i is (i, i, i).
		for (int index = 0; index < 256; index++) {
			B[index] = G[index] = R[index] = (byte) (index);
		}
	}

	public void do_jet2() {
		// Five bands: blue rises from 127 (i = 0) to 251 (i = 31), then green rises, then red
		// rises while blue falls, then green falls. For example, i = 100 gives R 19, G 255, B 239.
		for (int i = 0; i < 256; i++) { // Jet colormap -- like Matlab

			if (i < 32) {
				G[i] = R[i] = 0;
				B[i] = (byte) (127 + i * 4);
			}
			if (i >= 32 && i < 96) {
				G[i] = (byte) (3 + (i - 32) * 4);
				R[i] = 0;
				B[i] = (byte) 255;
			}
			if (i >= 96 && i < 160) {
				R[i] = (byte) (3 + (i - 96) * 4);
				G[i] = (byte) 255;
				B[i] = (byte) (255 - (i - 96) * 4);
			}
			if (i >= 160 && i < 224) {
				R[i] = (byte) 255;
				G[i] = (byte) (255 - (i - 160) * 4);
				B[i] = 0;
			}
			// Unlike do_jet, the last band keeps green and blue at 255 while red falls, and entry
			// 255 is white.
			if (i >= 224) {
				G[i] = (byte) 255;
				B[i] = (byte) 255;
				R[i] = (byte) (255 - (i - 224) * 4);
				if (i == 255) {
					G[i] = (byte) 255;
					B[i] = (byte) 255;
					R[i] = (byte) 255;
				}
			}
		}
	}

	public void do_jet() {

		// The same first four bands as do_jet2. The last band is red only, falling from 255 at i =
		// 224 to 131 at i = 255.
		for (int i = 0; i < 256; i++) { // Jet colormap -- like Matlab

			if (i < 32) {
				G[i] = R[i] = 0;
				B[i] = (byte) (127 + i * 4);
			}
			if (i >= 32 && i < 96) {
				G[i] = (byte) (3 + (i - 32) * 4);
				R[i] = 0;
				B[i] = (byte) 255;
			}
			if (i >= 96 && i < 160) {
				R[i] = (byte) (3 + (i - 96) * 4);
				G[i] = (byte) 255;
				B[i] = (byte) (255 - (i - 96) * 4);
			}
			if (i >= 160 && i < 224) {
				R[i] = (byte) 255;
				G[i] = (byte) (255 - (i - 160) * 4);
				B[i] = 0;
			}
			if (i >= 224) {
				G[i] = 0;
				B[i] = 0;
				R[i] = (byte) (255 - (i - 224) * 4);
			}
		}
	}

	public void do_matlab_jet() {
		// Copies the table row by row into the palette arrays.
		for (int i = 0; i < 256; i++) { // colormap from the matlab_jet table
			R[i] = matlab_jet[i][0];
			G[i] = matlab_jet[i][1];
			B[i] = matlab_jet[i][2];
		}
	}

	// --------------------------------------------------------------------------------------------------------------------------
	// Draw
	@Override
	public void paintComponent(final Graphics g) {
		// Draws the frame scaled to the component, optionally a zoomed part of it, then the drag
		// rectangle, the info text and the error overlay. The scale factors it computes here feed
		// the mouse code.
		Graphics2D g2 = (Graphics2D) g.create();
		final int ERR_MSG_X_OFFSET = 1;
		final int ERR_MSG_Y_OFFSET = 12;
		// A local zoom is shown only for a non-empty rectangle with no drag in progress, and only
		// while the frame is still the size of the first frame.
		zoomedImage = false;
		int x, y, w, h;
		if (!zoom && (zoomRect.x != 0 || zoomRect.y != 0 || zoomRect.width != 0 || zoomRect.height != 0)) {
			if (initialSize == xSize * ySize) {
				zoomedImage = true;
				zoomActive = true;
			}
		}

		// Normalises the rectangle so x, y is the top left and w, h are positive.
		if (zoomRect.width > 0) {
			x = zoomRect.x;
			w = zoomRect.width;
		} else {
			x = zoomRect.x + zoomRect.width;
			w = -zoomRect.width;
		}
		if (zoomRect.height > 0) {
			y = zoomRect.y;
			h = zoomRect.height;
		} else {
			y = zoomRect.y + zoomRect.height;
			h = -zoomRect.height;
		}

		// The scale factors are stored for the mouse code before g2 is scaled, so the image fills
		// the component.
		if (isRunMode() && bimage != null && img == null) {
			scaleFactorx = ((double) getWidth()) / bimage.getWidth();
			scaleFactory = ((double) getHeight()) / bimage.getHeight();
			g2.scale(scaleFactorx, scaleFactory);
			if (!zoomedImage)
				g2.drawImage(bimage, null, 0, 0);
			else {
				// The source region is the rectangle converted to image pixels, stretched over the
				// whole image area.
				g2.drawImage(bimage, 0, 0, bimage.getWidth(null), bimage.getHeight(null), (int) (x / scaleFactorx), (int) (y / scaleFactory), (int) ((x + w) / scaleFactorx),
						(int) ((y + h) / scaleFactory), null);
			}
		} else if (isRunMode() && bimage == null && img != null) {
			scaleFactorx = ((double) getWidth()) / img.getWidth(null);
			scaleFactory = ((double) getHeight()) / img.getHeight(null);
			g2.scale(scaleFactorx, scaleFactory);
			if (!zoomedImage)
				g2.drawImage(img, 0, 0, null);
			else
				g2.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), (int) (x / scaleFactorx), (int) (y / scaleFactory), (int) ((x + w) / scaleFactorx),
						(int) ((y + h) / scaleFactory), null);
		} else {
			Color col = g2.getColor();
			g2.setColor(Color.LIGHT_GRAY);
			g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g2.setColor(col);
		}

		if (zoom && isRunMode()) {
			Color col = g2.getColor();
			g2.setColor(Color.ORANGE);
			// g2 is already scaled, so dividing by the factors puts the rectangle on the component
			// pixels the user dragged over.
			g2.drawRect((int) (x / scaleFactorx), (int) (y / scaleFactory), (int) (w / scaleFactorx), (int) (h / scaleFactory));
			g2.setColor(col);
		}

		if (imgInfo) {
			if (imginfoBlack == false)
				g2.setColor(java.awt.Color.white);
			else
				g2.setColor(java.awt.Color.black);
			// The text is drawn in image coordinates under the scale, so the font grows with the
			// ratio of image width to component width. For example, 1280 over 500 is 2.56, giving
			// 60. Ratios of 1 or less, and above 4, keep 20.
			int fontSize = 20;
			float ratio = (float) xSize / (float) getWidth(); // highres x width
			if (ratio > 1.0f && ratio <= 2.0f) {
				fontSize = 40;
			}
			if (ratio > 2.0f && ratio <= 3.0f) {
				fontSize = 60;
			}
			if (ratio > 3.0f && ratio <= 4.0f) {
				fontSize = 80;
			}
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Font fnt = new Font("Arial", Font.BOLD, fontSize);
			g2.setFont(fnt);
			g2.drawString(image_ev_info, 10, ySize - 10);
		}
		if (errorMessage != null || !dataCallback_entered) {
			if (doocsRunMode == true) {
				// A fresh, unscaled copy keeps the red text at 12 point in the top left corner,
				// whatever the image scale.
				g2 = (Graphics2D) g.create();
				g2.setColor(Color.RED);
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER);
				g2.setComposite(ac);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setFont(new Font("Arial", Font.BOLD, ERR_MSG_Y_OFFSET));
				if (errorMessage != null && !errorMessage.isEmpty()) {
					g2.drawString(errorMessage + ": " + doocsAddress, ERR_MSG_X_OFFSET, ERR_MSG_Y_OFFSET);
				} else if (!dataCallback_entered) {
					g2.drawString("Illegal Address or image unavailable : " + doocsAddress, ERR_MSG_X_OFFSET, ERR_MSG_Y_OFFSET);
				}
			}
		}
		g2.dispose();
	}

	// ---------------------------------------------------------------------------------------------------------------------------
	// Flip / rotate for edit mode
	@Override
	public Vector<SetProperty> flipHorizontal(final Vector<SetProperty> change) {
		// Returns the change list unchanged; this component adds no property changes for flips or
		// rotations.
		return change;
	}

	@Override
	public Vector<SetProperty> flipVertical(final Vector<SetProperty> change) {
		return change;
	}

	@Override
	public Vector<SetProperty> rotateLeft(final Vector<SetProperty> change) {
		return change;
	}

	@Override
	public Vector<SetProperty> rotateRight(final Vector<SetProperty> change) {
		return change;
	}

	@Override
	public String getErrorMessage() {
		return (errorMessage);
	}

	@Override
	public void reconnect() {
		// Only in run mode with update time 0: a stop followed by a start clears the monitor and
		// subscribes again.
		if (this.isRunMode() && this.doocsUpdateTime == 0) { // only for callback
			// reopen connection
			this.setRunMode(false);
			this.setRunMode(true);
		}
	}

	/**
	 * 256 rows of R, G, B bytes, indexed 0 to 255 by do_matlab_jet.
	 */
	byte matlab_jet[][] = { { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, { (byte) 0xF8, (byte) 0xF2, (byte) 0xFB }, { (byte) 0xF1, (byte) 0xE4, (byte) 0xF7 }, { (byte) 0xEA, (byte) 0xD7, (byte) 0xF3 },
			{ (byte) 0xE3, (byte) 0xCA, (byte) 0xEF }, { (byte) 0xDD, (byte) 0xBC, (byte) 0xEB }, { (byte) 0xD6, (byte) 0xAF, (byte) 0xE7 }, { (byte) 0xCF, (byte) 0xA2, (byte) 0xE3 },
			{ (byte) 0xC8, (byte) 0x94, (byte) 0xDF }, { (byte) 0xC1, (byte) 0x87, (byte) 0xDB }, { (byte) 0xBA, (byte) 0x7A, (byte) 0xD7 }, { (byte) 0xB3, (byte) 0x6C, (byte) 0xD3 },
			{ (byte) 0xAC, (byte) 0x5F, (byte) 0xCF }, { (byte) 0xA5, (byte) 0x52, (byte) 0xCB }, { (byte) 0x9F, (byte) 0x44, (byte) 0xC7 }, { (byte) 0x98, (byte) 0x37, (byte) 0xC4 },
			{ (byte) 0x91, (byte) 0x2A, (byte) 0xC0 }, { (byte) 0x8A, (byte) 0x1C, (byte) 0xBC }, { (byte) 0x83, (byte) 0x0F, (byte) 0xB8 }, { (byte) 0x83, (byte) 0x11, (byte) 0xBA },
			{ (byte) 0x83, (byte) 0x13, (byte) 0xBD }, { (byte) 0x83, (byte) 0x16, (byte) 0xC0 }, { (byte) 0x82, (byte) 0x19, (byte) 0xC2 }, { (byte) 0x82, (byte) 0x1C, (byte) 0xC5 },
			{ (byte) 0x82, (byte) 0x1F, (byte) 0xC8 }, { (byte) 0x82, (byte) 0x22, (byte) 0xCA }, { (byte) 0x81, (byte) 0x26, (byte) 0xCD }, { (byte) 0x81, (byte) 0x2A, (byte) 0xD0 },
			{ (byte) 0x81, (byte) 0x2D, (byte) 0xD2 }, { (byte) 0x80, (byte) 0x31, (byte) 0xD5 }, { (byte) 0x80, (byte) 0x34, (byte) 0xD7 }, { (byte) 0x7F, (byte) 0x37, (byte) 0xD9 },
			{ (byte) 0x7F, (byte) 0x3B, (byte) 0xDC }, { (byte) 0x7E, (byte) 0x3D, (byte) 0xDE }, { (byte) 0x7E, (byte) 0x40, (byte) 0xE0 }, { (byte) 0x7E, (byte) 0x42, (byte) 0xE2 },
			{ (byte) 0x7D, (byte) 0x45, (byte) 0xE4 }, { (byte) 0x7C, (byte) 0x47, (byte) 0xE6 }, { (byte) 0x7B, (byte) 0x49, (byte) 0xE9 }, { (byte) 0x7A, (byte) 0x4B, (byte) 0xEB },
			{ (byte) 0x79, (byte) 0x4D, (byte) 0xED }, { (byte) 0x78, (byte) 0x4F, (byte) 0xF0 }, { (byte) 0x77, (byte) 0x51, (byte) 0xF2 }, { (byte) 0x76, (byte) 0x53, (byte) 0xF4 },
			{ (byte) 0x75, (byte) 0x55, (byte) 0xF6 }, { (byte) 0x74, (byte) 0x57, (byte) 0xF7 }, { (byte) 0x73, (byte) 0x59, (byte) 0xF9 }, { (byte) 0x72, (byte) 0x5B, (byte) 0xFA },
			{ (byte) 0x71, (byte) 0x5D, (byte) 0xFC }, { (byte) 0x70, (byte) 0x5E, (byte) 0xFC }, { (byte) 0x6F, (byte) 0x60, (byte) 0xFD }, { (byte) 0x6E, (byte) 0x62, (byte) 0xFD },
			{ (byte) 0x6D, (byte) 0x64, (byte) 0xFD }, { (byte) 0x6C, (byte) 0x66, (byte) 0xFD }, { (byte) 0x6B, (byte) 0x68, (byte) 0xFD }, { (byte) 0x6A, (byte) 0x6B, (byte) 0xFC },
			{ (byte) 0x69, (byte) 0x6D, (byte) 0xFC }, { (byte) 0x68, (byte) 0x6F, (byte) 0xFB }, { (byte) 0x67, (byte) 0x71, (byte) 0xFB }, { (byte) 0x66, (byte) 0x73, (byte) 0xFA },
			{ (byte) 0x66, (byte) 0x75, (byte) 0xF9 }, { (byte) 0x65, (byte) 0x77, (byte) 0xF8 }, { (byte) 0x64, (byte) 0x79, (byte) 0xF7 }, { (byte) 0x63, (byte) 0x7B, (byte) 0xF7 },
			{ (byte) 0x62, (byte) 0x7D, (byte) 0xF6 }, { (byte) 0x61, (byte) 0x7E, (byte) 0xF5 }, { (byte) 0x60, (byte) 0x80, (byte) 0xF4 }, { (byte) 0x5F, (byte) 0x82, (byte) 0xF3 },
			{ (byte) 0x5E, (byte) 0x84, (byte) 0xF2 }, { (byte) 0x5D, (byte) 0x86, (byte) 0xF1 }, { (byte) 0x5C, (byte) 0x87, (byte) 0xF0 }, { (byte) 0x5B, (byte) 0x89, (byte) 0xEF },
			{ (byte) 0x5A, (byte) 0x8A, (byte) 0xEE }, { (byte) 0x59, (byte) 0x8C, (byte) 0xEC }, { (byte) 0x58, (byte) 0x8E, (byte) 0xEB }, { (byte) 0x57, (byte) 0x8F, (byte) 0xEA },
			{ (byte) 0x56, (byte) 0x91, (byte) 0xE8 }, { (byte) 0x55, (byte) 0x92, (byte) 0xE6 }, { (byte) 0x53, (byte) 0x94, (byte) 0xE5 }, { (byte) 0x52, (byte) 0x95, (byte) 0xE3 },
			{ (byte) 0x51, (byte) 0x97, (byte) 0xE2 }, { (byte) 0x50, (byte) 0x98, (byte) 0xE0 }, { (byte) 0x4F, (byte) 0x99, (byte) 0xDE }, { (byte) 0x4E, (byte) 0x9B, (byte) 0xDD },
			{ (byte) 0x4D, (byte) 0x9C, (byte) 0xDB }, { (byte) 0x4C, (byte) 0x9E, (byte) 0xD9 }, { (byte) 0x4A, (byte) 0x9F, (byte) 0xD7 }, { (byte) 0x49, (byte) 0xA1, (byte) 0xD6 },
			{ (byte) 0x48, (byte) 0xA2, (byte) 0xD4 }, { (byte) 0x46, (byte) 0xA4, (byte) 0xD2 }, { (byte) 0x45, (byte) 0xA5, (byte) 0xD0 }, { (byte) 0x43, (byte) 0xA7, (byte) 0xCE },
			{ (byte) 0x42, (byte) 0xA8, (byte) 0xCC }, { (byte) 0x40, (byte) 0xAA, (byte) 0xCA }, { (byte) 0x3F, (byte) 0xAB, (byte) 0xC9 }, { (byte) 0x3D, (byte) 0xAD, (byte) 0xC7 },
			{ (byte) 0x3C, (byte) 0xAE, (byte) 0xC5 }, { (byte) 0x3B, (byte) 0xAF, (byte) 0xC2 }, { (byte) 0x3A, (byte) 0xB1, (byte) 0xC0 }, { (byte) 0x39, (byte) 0xB2, (byte) 0xBE },
			{ (byte) 0x39, (byte) 0xB3, (byte) 0xBC }, { (byte) 0x38, (byte) 0xB5, (byte) 0xBA }, { (byte) 0x38, (byte) 0xB6, (byte) 0xB8 }, { (byte) 0x38, (byte) 0xB7, (byte) 0xB6 },
			{ (byte) 0x38, (byte) 0xB8, (byte) 0xB4 }, { (byte) 0x39, (byte) 0xB9, (byte) 0xB2 }, { (byte) 0x39, (byte) 0xBB, (byte) 0xB0 }, { (byte) 0x3A, (byte) 0xBC, (byte) 0xAE },
			{ (byte) 0x3A, (byte) 0xBD, (byte) 0xAB }, { (byte) 0x3B, (byte) 0xBE, (byte) 0xA9 }, { (byte) 0x3C, (byte) 0xBF, (byte) 0xA7 }, { (byte) 0x3D, (byte) 0xC0, (byte) 0xA5 },
			{ (byte) 0x3E, (byte) 0xC1, (byte) 0xA3 }, { (byte) 0x3E, (byte) 0xC2, (byte) 0xA0 }, { (byte) 0x3F, (byte) 0xC3, (byte) 0x9E }, { (byte) 0x40, (byte) 0xC4, (byte) 0x9C },
			{ (byte) 0x41, (byte) 0xC5, (byte) 0x9A }, { (byte) 0x42, (byte) 0xC6, (byte) 0x97 }, { (byte) 0x43, (byte) 0xC7, (byte) 0x95 }, { (byte) 0x43, (byte) 0xC8, (byte) 0x93 },
			{ (byte) 0x44, (byte) 0xC9, (byte) 0x91 }, { (byte) 0x45, (byte) 0xCA, (byte) 0x8E }, { (byte) 0x45, (byte) 0xCB, (byte) 0x8C }, { (byte) 0x46, (byte) 0xCB, (byte) 0x8A },
			{ (byte) 0x47, (byte) 0xCC, (byte) 0x87 }, { (byte) 0x47, (byte) 0xCD, (byte) 0x85 }, { (byte) 0x48, (byte) 0xCE, (byte) 0x83 }, { (byte) 0x49, (byte) 0xCF, (byte) 0x81 },
			{ (byte) 0x49, (byte) 0xD0, (byte) 0x7E }, { (byte) 0x4A, (byte) 0xD0, (byte) 0x7C }, { (byte) 0x4B, (byte) 0xD1, (byte) 0x7A }, { (byte) 0x4B, (byte) 0xD2, (byte) 0x77 },
			{ (byte) 0x4C, (byte) 0xD3, (byte) 0x75 }, { (byte) 0x4D, (byte) 0xD3, (byte) 0x73 }, { (byte) 0x4D, (byte) 0xD4, (byte) 0x71 }, { (byte) 0x4E, (byte) 0xD5, (byte) 0x6F },
			{ (byte) 0x4F, (byte) 0xD6, (byte) 0x6C }, { (byte) 0x50, (byte) 0xD7, (byte) 0x6A }, { (byte) 0x50, (byte) 0xD8, (byte) 0x68 }, { (byte) 0x51, (byte) 0xD8, (byte) 0x65 },
			{ (byte) 0x52, (byte) 0xD9, (byte) 0x62 }, { (byte) 0x52, (byte) 0xDA, (byte) 0x60 }, { (byte) 0x53, (byte) 0xDB, (byte) 0x5D }, { (byte) 0x54, (byte) 0xDC, (byte) 0x5A },
			{ (byte) 0x54, (byte) 0xDD, (byte) 0x57 }, { (byte) 0x55, (byte) 0xDE, (byte) 0x55 }, { (byte) 0x56, (byte) 0xDE, (byte) 0x52 }, { (byte) 0x57, (byte) 0xDF, (byte) 0x50 },
			{ (byte) 0x57, (byte) 0xE0, (byte) 0x4E }, { (byte) 0x58, (byte) 0xE1, (byte) 0x4C }, { (byte) 0x59, (byte) 0xE1, (byte) 0x4B }, { (byte) 0x5A, (byte) 0xE2, (byte) 0x4A },
			{ (byte) 0x5B, (byte) 0xE3, (byte) 0x49 }, { (byte) 0x5C, (byte) 0xE3, (byte) 0x49 }, { (byte) 0x5E, (byte) 0xE4, (byte) 0x49 }, { (byte) 0x5F, (byte) 0xE5, (byte) 0x49 },
			{ (byte) 0x61, (byte) 0xE5, (byte) 0x49 }, { (byte) 0x63, (byte) 0xE6, (byte) 0x4A }, { (byte) 0x65, (byte) 0xE6, (byte) 0x4A }, { (byte) 0x68, (byte) 0xE7, (byte) 0x4A },
			{ (byte) 0x6A, (byte) 0xE7, (byte) 0x4B }, { (byte) 0x6D, (byte) 0xE8, (byte) 0x4B }, { (byte) 0x6F, (byte) 0xE8, (byte) 0x4C }, { (byte) 0x72, (byte) 0xE9, (byte) 0x4C },
			{ (byte) 0x75, (byte) 0xE9, (byte) 0x4D }, { (byte) 0x78, (byte) 0xEA, (byte) 0x4E }, { (byte) 0x7A, (byte) 0xEA, (byte) 0x4E }, { (byte) 0x7D, (byte) 0xEA, (byte) 0x4F },
			{ (byte) 0x80, (byte) 0xEB, (byte) 0x4F }, { (byte) 0x82, (byte) 0xEB, (byte) 0x50 }, { (byte) 0x85, (byte) 0xEB, (byte) 0x50 }, { (byte) 0x87, (byte) 0xEB, (byte) 0x50 },
			{ (byte) 0x89, (byte) 0xEB, (byte) 0x51 }, { (byte) 0x8C, (byte) 0xEB, (byte) 0x51 }, { (byte) 0x8E, (byte) 0xEB, (byte) 0x52 }, { (byte) 0x91, (byte) 0xEB, (byte) 0x52 },
			{ (byte) 0x93, (byte) 0xEB, (byte) 0x52 }, { (byte) 0x96, (byte) 0xEC, (byte) 0x53 }, { (byte) 0x98, (byte) 0xEC, (byte) 0x53 }, { (byte) 0x9B, (byte) 0xEC, (byte) 0x54 },
			{ (byte) 0x9D, (byte) 0xEC, (byte) 0x54 }, { (byte) 0xA0, (byte) 0xEC, (byte) 0x54 }, { (byte) 0xA2, (byte) 0xEC, (byte) 0x55 }, { (byte) 0xA5, (byte) 0xEC, (byte) 0x55 },
			{ (byte) 0xA7, (byte) 0xEC, (byte) 0x55 }, { (byte) 0xA9, (byte) 0xEC, (byte) 0x56 }, { (byte) 0xAB, (byte) 0xEC, (byte) 0x56 }, { (byte) 0xAD, (byte) 0xEC, (byte) 0x56 },
			{ (byte) 0xAF, (byte) 0xEC, (byte) 0x57 }, { (byte) 0xB1, (byte) 0xEC, (byte) 0x57 }, { (byte) 0xB4, (byte) 0xEC, (byte) 0x57 }, { (byte) 0xB6, (byte) 0xEC, (byte) 0x57 },
			{ (byte) 0xB8, (byte) 0xEC, (byte) 0x58 }, { (byte) 0xB9, (byte) 0xEC, (byte) 0x58 }, { (byte) 0xBB, (byte) 0xEC, (byte) 0x58 }, { (byte) 0xBD, (byte) 0xEC, (byte) 0x58 },
			{ (byte) 0xBF, (byte) 0xEC, (byte) 0x59 }, { (byte) 0xC1, (byte) 0xEC, (byte) 0x59 }, { (byte) 0xC3, (byte) 0xEC, (byte) 0x59 }, { (byte) 0xC4, (byte) 0xEC, (byte) 0x59 },
			{ (byte) 0xC6, (byte) 0xEC, (byte) 0x59 }, { (byte) 0xC8, (byte) 0xEC, (byte) 0x59 }, { (byte) 0xC9, (byte) 0xEC, (byte) 0x5A }, { (byte) 0xCB, (byte) 0xEC, (byte) 0x5A },
			{ (byte) 0xCC, (byte) 0xEC, (byte) 0x5A }, { (byte) 0xCD, (byte) 0xEC, (byte) 0x5A }, { (byte) 0xCF, (byte) 0xEC, (byte) 0x5A }, { (byte) 0xD0, (byte) 0xEB, (byte) 0x5A },
			{ (byte) 0xD1, (byte) 0xEA, (byte) 0x5B }, { (byte) 0xD2, (byte) 0xEA, (byte) 0x5B }, { (byte) 0xD3, (byte) 0xE9, (byte) 0x5B }, { (byte) 0xD4, (byte) 0xE8, (byte) 0x5B },
			{ (byte) 0xD5, (byte) 0xE6, (byte) 0x5B }, { (byte) 0xD6, (byte) 0xE5, (byte) 0x5B }, { (byte) 0xD7, (byte) 0xE4, (byte) 0x5B }, { (byte) 0xD8, (byte) 0xE2, (byte) 0x5B },
			{ (byte) 0xD9, (byte) 0xE1, (byte) 0x5B }, { (byte) 0xDA, (byte) 0xE0, (byte) 0x5C }, { (byte) 0xDB, (byte) 0xDE, (byte) 0x5C }, { (byte) 0xDC, (byte) 0xDD, (byte) 0x5C },
			{ (byte) 0xDD, (byte) 0xDB, (byte) 0x5C }, { (byte) 0xDE, (byte) 0xDA, (byte) 0x5C }, { (byte) 0xDF, (byte) 0xD9, (byte) 0x5C }, { (byte) 0xE0, (byte) 0xD7, (byte) 0x5C },
			{ (byte) 0xE2, (byte) 0xD6, (byte) 0x5C }, { (byte) 0xE3, (byte) 0xD5, (byte) 0x5D }, { (byte) 0xE5, (byte) 0xD3, (byte) 0x5D }, { (byte) 0xE6, (byte) 0xD2, (byte) 0x5D },
			{ (byte) 0xE7, (byte) 0xD0, (byte) 0x5D }, { (byte) 0xE9, (byte) 0xCE, (byte) 0x5D }, { (byte) 0xEA, (byte) 0xCD, (byte) 0x5D }, { (byte) 0xEC, (byte) 0xCB, (byte) 0x5D },
			{ (byte) 0xED, (byte) 0xC9, (byte) 0x5E }, { (byte) 0xEE, (byte) 0xC8, (byte) 0x5E }, { (byte) 0xEF, (byte) 0xC6, (byte) 0x5E }, { (byte) 0xF0, (byte) 0xC4, (byte) 0x5E },
			{ (byte) 0xF1, (byte) 0xC2, (byte) 0x5E }, { (byte) 0xF2, (byte) 0xC0, (byte) 0x5E }, { (byte) 0xF3, (byte) 0xBE, (byte) 0x5E }, { (byte) 0xF3, (byte) 0xBC, (byte) 0x5E },
			{ (byte) 0xF4, (byte) 0xBA, (byte) 0x5E }, { (byte) 0xF4, (byte) 0xB8, (byte) 0x5E }, { (byte) 0xF5, (byte) 0xB6, (byte) 0x5E }, { (byte) 0xF5, (byte) 0xB4, (byte) 0x5E },
			{ (byte) 0xF6, (byte) 0xB2, (byte) 0x5E }, { (byte) 0xF6, (byte) 0xB0, (byte) 0x5D }, { (byte) 0xF7, (byte) 0xAD, (byte) 0x5D }, { (byte) 0xF7, (byte) 0xAB, (byte) 0x5D },
			{ (byte) 0xF8, (byte) 0xA8, (byte) 0x5D }, { (byte) 0xF8, (byte) 0xA6, (byte) 0x5D }, { (byte) 0xF8, (byte) 0xA3, (byte) 0x5C }, { (byte) 0xF9, (byte) 0xA1, (byte) 0x5C },
			{ (byte) 0xF9, (byte) 0x9E, (byte) 0x5C }, { (byte) 0xF9, (byte) 0x9C, (byte) 0x5C }, { (byte) 0xF9, (byte) 0x99, (byte) 0x5B }, { (byte) 0xF9, (byte) 0x96, (byte) 0x5B } };

	@Override
	public void dispose() {
		// Frees the request and output buffers.
		ed.free();
		data.free();
	}
}
