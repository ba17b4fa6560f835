/*
 * Draws a translucent legend box with one row for each non-null channel in the channel lists. Each
 * row has a colour sample and a label, and when the address list has more than one channel it also
 * has a checkbox icon showing the trace's visibility. Nothing is drawn or exported until setLegend
 * supplies the lists. Painting makes two passes over the same lists: the first measures the widest
 * label and counts channels to size the background, and the second draws the rows from top to
 * bottom. getHtmlText renders the same rows as HTML.
 */
package CyvoTec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Controls the DOOCSAdrList: legend
 */
public class CyvoTecLegend extends JComponent {

	/**
	 * Constructor
	 */
	public CyvoTecLegend(DOOCSAdrList adrList, CyvoTec_2 parentPlot) {
		list = adrList;
		plot = parentPlot;
		wMax = 0;
		// Labels and row height are measured with this font, so changing it resizes the box on the
		// next paint.
		setFont(new Font("Arial", Font.PLAIN, 10));
		// Alpha 40 out of 255 keeps the background mostly transparent over the curves.
		colBG = new Color(180, 180, 180, 40);
		colFrame = new Color(20, 20, 20);
		stroke1 = new BasicStroke(1);
		stroke3 = new BasicStroke(3);
		if (checkIconUnSel == null) {
			// The icons are static, so every legend shares them; they load from the icons folder
			// next to this class on the classpath.
			checkIconSel = new ImageIcon(getClass().getResource("icons/checkBoxSel.png"));
		}
		if (checkIconUnSel== null) {
			checkIconUnSel = new ImageIcon(getClass().getResource("icons/checkBoxUnSel.png"));
		}
		// The checkbox size is read from the selected icon only.
		checkBoxWidth = checkIconSel.getIconWidth();
		checkBoxHeight = checkIconSel.getIconHeight();
	}

	/*-------------------------------------------------------
	  set/get
	  ------------------------------------------------------*/

	// Set the legend
	public void setLegend(List<DOOCSChannelList> listCh) {
		// The lists are read again on every paint, so changes to them show on the next repaint.
		chList = listCh;
	}

	// Gets width of the checkbox icon
	public int getCheckBoxWidth() {
		return checkBoxWidth;
	};

	// Gets height of the checkbox icon
	public int getCheckBoxHeight() {
		return checkBoxHeight;
	};

	// Gets html-formatted text for DOOCS clients
	public String getHtmlText() {

		if (chList==null) {
			return "";
		}
		String tmp = "<html>";
		for(DOOCSChannelList li : chList) {
			if (li == null) {
				// A null list discards everything built so far and yields an empty string.
				return "";
			}

			for(DOOCSChannel chan : li.channels) {
				// skip empty channels
				if(chan == null || chan.lineColor == null) {
					continue;
				}

				// Each colour component becomes two upper-case hex digits, so RGB 255,0,16 gives
				// #FF0010. The text uses the plot's title colour and only the bullet uses the line
				// colour.
				String cs = "#"+String.format("%02X", chan.lineColor.getRed()) + String.format("%02X", chan.lineColor.getGreen()) + String.format("%02X", chan.lineColor.getBlue());
				String ct = "#"+String.format("%02X", chan.plot.titleColor.getRed()) + String.format("%02X", chan.plot.titleColor.getGreen()) + String.format("%02X", chan.plot.titleColor.getBlue());
				tmp += String.format("<div style='color:%s;'><span style='color:%s;'>&#9679;&nbsp;</span>", ct, cs)+
						chan.getLegendString().trim()+
						" ("+chan.doocsAdr+")&nbsp;&nbsp;"+
						"</div>";
			}
		}
		tmp += "</html>";
		return tmp;
	}

	/*-------------------------------------------------------
	  internal private variables
	  ------------------------------------------------------*/
	private transient DOOCSAdrList list;
	protected CyvoTec_2 plot;
	private List<DOOCSChannelList> chList;
	private final Color colBG;
	private final Color colFrame;
	private final BasicStroke stroke1;
	private final BasicStroke stroke3;
	private final int checkBoxWidth;
	private final int checkBoxHeight;
	/**
	 * Widest box width seen so far; it is kept between paints so the box does not shrink when
	 * labels get shorter.
	 */
	private int wMax;
	public static ImageIcon checkIconSel;
	public static ImageIcon checkIconUnSel;

	/*-------------------------------------------------------
	  painting
	  ------------------------------------------------------*/
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		// channel height
		g2d.setFont(getFont());
		// Row height is the larger of the font height and the checkbox icon height.
		int ch = g2d.getFontMetrics().getHeight();
		int iw = CyvoTecLegend.checkIconSel.getIconHeight();
		if(ch<iw) {
			ch = iw;
		}
		// w: legend width
		if(chList==null) return;
		int w = 0;
		int x = getX();
		int y = getY();
		int cCounter = 0;
		try {
			// Get max width and height of the legend for background
			for(DOOCSChannelList li : chList) {
				if(li == null) {
					// A null list stops painting before anything is drawn.
					return;
				}
				for(DOOCSChannel chan : li.channels) {
					// skip empty channels
					if(chan==null) {
						continue;
					}
					int strw = g2d.getFontMetrics().stringWidth(chan.getLegendString());
					if(strw > w) {
						w = strw;
					}
					cCounter++;
				}
			}
			if(cCounter==0) {
				return;
			}

			// Adjust size
			w += 17 + ch; // Space for the color line
			// The stored width wins while it is wider and still narrower than the data area. With
			// wMax 130 and a 400 px data area, 111 becomes 130.
			if((w<wMax) && (wMax<plot.dataAreaX1-plot.dataAreaX0)) {
				w=wMax;
			} else {
				wMax=w;
			}

			// Paint the background
			g2d.setStroke(new BasicStroke(1.0f));
			// Height is one ch row per channel, so 3 channels at 14 px give 42.
			setBounds(x,y,w,ch*cCounter);
			// Draw the background
			g2d.setColor(colBG);
			g2d.fillRect(x,y,w,ch*cCounter);
			// Draw the frame around the background rectangle
			g2d.setColor(colFrame);
			g2d.drawRect(x,y,w,ch*cCounter);

		} catch(Exception ex) {
		}

		// This pass still runs after an exception in the first pass, because that exception is
		// caught without action.
		try {
			// Paint every single channel
			for (DOOCSChannelList li : chList) {

				for (DOOCSChannel chan : li.channels) {
					// skip empty channels
					if (chan == null) {
						continue;
					}

					// Color line (sample)
					g2d.setColor(chan.lineColor);
					g2d.setStroke(stroke3);
					g2d.setPaintMode();
					// An 8 px sample is centred vertically in the row, left of the label that
					// starts at x+15.
					g2d.drawLine(x + 2, y + ch / 2, x + 10, y + ch / 2);

					// Label
					if (chan.getLegendError()) {
						g2d.setColor(Color.RED);
					} else if (plot.plotType == CyvoTec_2.PlotType.PLOTHIST) {
						g2d.setColor(plot.titleColor);
					} else {
						g2d.setColor(plot.titleColor);
					}

					String tmp = chan.getLegendString().trim();
					// The baseline sits 3 px above the bottom of the row.
					g2d.drawString(tmp, x + 15, y + ch - 3);

					// Paint checkbox for visible/invisible trace
					if (list.nChannels>1) {
						if(chan.isVisible) {
							//Paint a checked checkbox
							g2d.drawImage(CyvoTecLegend.checkIconSel.getImage(), w-ch+x, y, this);
						} else {
							// Paint an unchecked checkbox
							g2d.drawImage(CyvoTecLegend.checkIconUnSel.getImage(), w-ch+x, y, this);
						}
					}

					y += ch;
				}
			}
		} catch(Exception ex) {
		}
	}

}
