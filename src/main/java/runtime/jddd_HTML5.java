/*
 * Loads a DOOCS display panel from an XML file, paints it off-screen into images, and replays
 * mouse and keyboard input sent from a remote client against it, answering with
 * semicolon-separated reply strings. The constructor reads the arguments and calls
 * prepareImageCreation, which fills panel; createImage then paints it. click, dragStart, drag,
 * dragStop and mouseMove locate the hit component with getClickedComponent and send it synthetic
 * AWT events. The fields popupMenu, textField, comboBox, locationChooser, plot, button and cursor
 * carry state from one call to the next: a click that opens a popup stores it, and a later call
 * with target "popup" or a chooser method acts on it. Every popup image is sent as a base64 PNG.
 */
package runtime;

import JalveZo.AutoComplete;
import JalveZo.DOOCSButton;
import JalveZo.DOOCSCameraImage;
import JalveZo.DOOCSCheckBox;
import JalveZo.DOOCSComboBox;
import JalveZo.DOOCSIfCase;
import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSLocationChooser;
import JalveZo.DOOCSOval;
import JalveZo.DOOCSParameter;
import JalveZo.DOOCSPropertiesTable;
import JalveZo.DOOCSRect;
import JalveZo.DOOCSStatusRegister;
import JalveZo.DOOCSSwitch;
import JalveZo.DOOCSSwitchCase;
import JalveZo.DOOCSTab;
import JalveZo.DOOCSTabbedPane;
import JalveZo.DOOCSTable;
import JalveZo.DOOCSTextField;
import JalveZo.DOOCSToggleButton;
import JalveZo.DOOCSTriangle;
import JalveZo.DOOCSValue;

import CyvoTec.CyvoTec_2;

import de.desy.tine.startup.TInitializerFactory;

import editor.DoocsCache;
import editor.DoocsTreeView;
import editor.jddd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.metal.MetalScrollButton;
import javax.swing.text.DefaultCaret;
import javax.swing.tree.TreePath;
import javax.xml.bind.DatatypeConverter;

import jsvnbrowser.JSVNFileInfo;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

import xmlparser.DOOCSParser;

/**
 * The runtime program of jddd
 * 
 */

public class jddd_HTML5
{
	public static final int doocsUpdateTime = 60;

	/**
	 * Root of the loaded display. Each prepareImageCreation call replaces it, so after a Replace
	 * Window click both painting and hit-testing use the new pane.
	 */
	public DOOCSLayeredPane panel;

	/**
	 * Set only from the -file argument; prepareImageCreation works on its own parameter and does
	 * not update this field.
	 */
	public String filePath = null;
	/**
	 * Read from the panel after parsing; when the file lookup fails they keep their previous
	 * values.
	 */
	public int panelWidth, panelHeight; 
	/**
	 * Only appears in the message printed when a file cannot be found.
	 */
	public String repositoryPath = "";

	/**
	 * Most recently opened popup. Coordinates sent with target "popup" are resolved against it, so
	 * one of the branches that open a popup must have run first.
	 */
	private JPopupMenu popupMenu = null;
	/**
	 * DOOCSButton currently under the pointer as tracked by mouseMove, kept so that an exit event
	 * can be sent when the pointer leaves it.
	 */
	private Component button = null;
	/**
	 * Field that textfieldChanged writes into; set by clicking a DOOCSTextField or the value
	 * column of a properties table.
	 */
	private DOOCSTextField textField = null;
	/**
	 * Combo box whose popup is open; a later click on the popup's list copies the selection to it
	 * and clears this field.
	 */
	private DOOCSComboBox comboBox = null;
	private CyvoTec_2 plot = null;
	/**
	 * Chooser whose popup is open; the chooser* methods act on it while it is non-null.
	 */
	private AutoComplete locationChooser = null;
	/**
	 * Last cursor state reported to the client, either "default" or "lightning"; mouseMove replies
	 * only when this state changes.
	 */
	private String cursor = "default";
	
	/** Constructor 
	 * 	@param args arguments
	 */
	public jddd_HTML5(String[] args)
	{
		// Look and feel is set before any component is created, so the panel is built and painted
		// with it.
		jddd.setLookAndFeel();
		jddd.setUncaughtExceptionHandler();

		String baseAddress = null;
		
		TInitializerFactory.getInstance().getInitializer().setRichClient(false);
		
		// Each flag consumes the next argument by advancing i. A flag given as the last argument
		// makes args[i] read past the end and throw. The three checks are separate ifs, so the
		// consumed value is itself checked as a flag: for "-file -address X" the file becomes
		// "-address" and the base address becomes "X".
		for(int i = 0; i < args.length; i++)
		{
			if(args[i] != null)
			{		
				if(args[i].equalsIgnoreCase("-file"))
				{
					i++;
					filePath = args[i];
				}
				if(args[i].equalsIgnoreCase("-http"))
				{
					i++;
					String httpPath = args[i];
					System.out.println("http: " + httpPath);
				}
				if(args[i].equalsIgnoreCase("-address"))
				{
					i++;
					baseAddress = args[i];
				}
			}
		}
		
		/* Set EqCall option 22 to 1 */
		EqCall ec = new EqCall();
		EqData ed = new EqData();
		ed.set(1);
		ec.set_option(null, 22, ed);
		
		// Without -file no panel is built, and createImage() returns null until
		// prepareImageCreation is called.
		if(filePath != null)
			prepareImageCreation(filePath, baseAddress);
	}
	
	public void prepareImageCreation(String file, String baseAddress)
	{	
		// ".xml" is appended only when the name has no dot at all: "main" becomes "main.xml",
		// while "main.old" is kept unchanged.
		if(!file.endsWith(".xml") && !file.contains("."))
			file += ".xml";
		
		// The cache is cleared so that entries from a previously loaded panel do not carry over
		// into this one.
		DoocsCache.getInstance().clear();
		JSVNFileInfo fInfo = DOOCSParameter.getDoocsFilePath(file, null);
		
		// On a failed lookup a new empty pane still replaces panel, so later clicks hit nothing
		// from the old display.
		if(fInfo == null)
		{
			System.out.println("Can't open: " + file + "; in Repository: " + repositoryPath);
		}
		
		panel = new DOOCSLayeredPane();
		
		if(fInfo != null)
		{
			panel.setEditMode(false);

			if(baseAddress != null)
				panel.setDoocsAddress(baseAddress);
			panel.setDoocsXmlFilePath(fInfo.filepath);

			DOOCSParser.parseStringBuffer(panel, fInfo.buf);

			// The panel's address comes from the parsed file, so the merge with the base address
			// has to follow parsing. inherit then passes the merged full address down to the child
			// components.
			if(baseAddress != null)
			{
				EqAdr ba = new EqAdr(panel.getDoocsAddress());
				ba.merge(baseAddress);
				panel.setFullDoocsAddress(ba.toString());
				DOOCSParser.inherit(panel);
			}
			// The size is taken as parsed, before run mode is switched on.
			panelWidth = panel.getSize().width;
			panelHeight = panel.getSize().height;
			panel.setRunMode(true);
		}
	}
	
	public BufferedImage createImage()
	{
		if(panel != null)
			return createImage(panel);
		else
			return null;
	}
	
	/**
	 * Synchronized, so two renders never overlap; the input methods of this class take no lock.
	 */
	public synchronized BufferedImage createImage(Component component) 
	{
		Dimension d = component.getSize();

		// A component that is not in a shown window gets no layout from the toolkit. Its size is
		// taken from the preferred size when it is zero, and its whole tree is laid out by hand;
		// otherwise its children keep zero bounds and nothing is painted. A popup that was never
		// shown takes this path.
		if (!component.isDisplayable()) 
		{  
			if(d.width == 0 || d.height == 0) 
			{
				d = component.getPreferredSize();
				component.setSize(d);
			}
			layoutComponent(component);
		}

		if (d.width != 0 && d.height != 0) 
		{
			// TYPE_INT_RGB has no alpha and starts all black. Non-opaque components therefore get
			// their background filled first, or their transparent areas would come out black.
			BufferedImage image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			if (!component.isOpaque())
			{
				g2d.setColor(component.getBackground());
				g2d.fillRect(0, 0, d.width, d.height);
			}
			component.paint(g2d);
			g2d.dispose();
			return image;
		} 
		else
			return null;
	}

	/**
	 * Lays out the parent first and then its children under the AWT tree lock, so each child is
	 * arranged inside the bounds its parent has just given it.
	 */
	static void layoutComponent(Component component) 
	{
		synchronized (component.getTreeLock()) 
		{
			component.doLayout();
			if (component instanceof Container) 
			{
				for (Component child : ((Container) component).getComponents()) {
					layoutComponent(child);
				}
			}
		}
	}
	
	/**
	 * Coordinates are relative to popupMenu when target is "popup" and to panel otherwise. The
	 * reply string tells the client what to do next, and null means it needs to do nothing.
	 */
	public String click(int x, int y, String target)
	{
		if(target.equalsIgnoreCase("popup"))
		{
			// The popup must have been opened by an earlier call; with popupMenu null the hit test
			// cannot run.
			compAndPos cp = getClickedComponent(popupMenu, x, y);
			System.out.println("Clicked Component: " + cp.comp.getClass() + " " + cp.comp.getName() + " at " + cp.x + "," + cp.y );
			
			if(cp.comp instanceof JMenu)
			{
				System.out.println("JMenu text: " + ((JMenu)cp.comp).getText());
				// A JMenu in a plot popup opens its submenu on click. The plot's visible popup is
				// then read again and rendered, and the reply is "Plot open sub
				// popup;<png>;width;height".
				cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON1));
				
				if(plot == null)
					return null;
				
				popupMenu = plot.getVisiblePopup();
				if(popupMenu == null)
				{
					System.out.println("CyvoTec.getVisiblePopup returned null !!!");
					return null;
				}
				
				BufferedImage popImage = createImage(popupMenu);
				String encodedImage = null;
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();;
					ImageIO.write(popImage, "png", baos);
					encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
				}
				catch(IOException ex)
				{
					System.out.println(ex);
				}
				return "Plot open sub popup;" + encodedImage + ";" + popupMenu.getWidth() + ";" + popupMenu.getHeight();
			}
			
			if(cp.comp instanceof JMenuItem)
			{
				System.out.println("JMenuItem text: " + ((JMenuItem)cp.comp).getText());
			
				// The plot's active popup reference is cleared before the item's action fires.
				if(plot != null)
					plot.activePopup = null;
			
				((JMenuItem)cp.comp).doClick();
				
				// The reply asks the client for a new window showing rpc_test_editor.xml with a
				// file address in the temp directory; for example "file:/tmp/jdddPlot" when
				// java.io.tmpdir is "/tmp".
				if(((JMenuItem)cp.comp).getText().equalsIgnoreCase("Show as text..."))
				{
					String tmpFile = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + "jdddPlot";
					return "Button New Window;rpc_test_editor.xml;file:" + tmpFile;
				}
			}
			
			// The list in an open combo or chooser popup already carries the row highlighted by
			// mouseMove. That index is copied to whichever owner is pending, and the owner is
			// cleared so that a later list click does not reach it.
			if(cp.comp instanceof JList)
			{
				System.out.println("Jlist selected at: " + ((JList)cp.comp).getComponentAt(x, y));
				if(comboBox != null)
				{
					comboBox.setSelectedIndex(((JList)cp.comp).getSelectedIndex());
					comboBox = null;
				}
				if(locationChooser != null)
				{
					locationChooser.setSelectedIndex(((JList)cp.comp).getSelectedIndex());
					((DOOCSLocationChooser)locationChooser.getParent()).actionPerformed(new ActionEvent(locationChooser, 0, "comboBoxChanged", 16));
					locationChooser = null;
				}
			}
			
			if(cp.comp instanceof JScrollBar)
			{
				// Only a press is queued on the Swing event thread, and the method returns at
				// once; the scroll position may still be unchanged when the reply goes out.
				SwingUtilities.invokeLater(new Runnable()
				{public void run()
				{
					cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
				}});
			}
			
			return null;
		}
		
		// Clicks outside a popup are resolved against the main panel.
		compAndPos cp = getClickedComponent(panel, x, y);
		System.out.println("Clicked Component: " + cp.comp.getClass() + " " + cp.comp.getName() + " at " + cp.x + "," + cp.y );
		
		// Replace Window stops run mode on the current panel and reloads panel in place. The short
		// reply tells the client to fetch a new image of the same window.
		if(cp.comp instanceof DOOCSButton && ((DOOCSButton)cp.comp).getDoocsFunction().equalsIgnoreCase("Replace Window"))
		{
			panel.setRunMode(false);
			
			String bfilePath = ((DOOCSButton)cp.comp).getDoocsXmlFile();
			// replaceDollar fills the $ placeholders in the file name from the button's full
			// address.
			bfilePath = DOOCSParameter.replaceDollar(((DOOCSButton)cp.comp).getFullDoocsAddress(), bfilePath, (DOOCSButton)cp.comp);		
			
			// The indirect address is used when the button has one; otherwise its new full address
			// is taken.
			String baseAddress = ((DOOCSButton)cp.comp).getNewIndirectAdr(true);
			
			if(baseAddress == null)
				baseAddress = ((DOOCSButton)cp.comp).getNewFullDoocsAddress();
			
			prepareImageCreation(bfilePath, baseAddress);
			
			return "Button Replace Window";
		}
		else if(cp.comp instanceof DOOCSButton && ((DOOCSButton)cp.comp).getDoocsFunction().equalsIgnoreCase("New Window"))
		{	
			String bfilePath = ((DOOCSButton)cp.comp).getDoocsXmlFile();
			bfilePath = DOOCSParameter.replaceDollar(((DOOCSButton)cp.comp).getFullDoocsAddress(), bfilePath, (DOOCSButton)cp.comp);		
			
			String baseAddress = ((DOOCSButton)cp.comp).getNewIndirectAdr(true);
			
			if(baseAddress == null)
				baseAddress = ((DOOCSButton)cp.comp).getNewFullDoocsAddress();

			// New Window and Override Window send the same reply, so the client cannot tell them
			// apart.
			return "Button New Window;" + bfilePath + ";" + baseAddress;
		}
		else if(cp.comp instanceof DOOCSButton && ((DOOCSButton)cp.comp).getDoocsFunction().equalsIgnoreCase("Override Window"))
		{
			String bfilePath = ((DOOCSButton)cp.comp).getDoocsXmlFile();
			bfilePath = DOOCSParameter.replaceDollar(((DOOCSButton)cp.comp).getFullDoocsAddress(), bfilePath, (DOOCSButton)cp.comp);		
			
			String baseAddress = ((DOOCSButton)cp.comp).getNewIndirectAdr(true);
			
			if(baseAddress == null)
				baseAddress = ((DOOCSButton)cp.comp).getNewFullDoocsAddress();
			
			return "Button New Window;" + bfilePath + ";" + baseAddress;
		}
		else if(cp.comp instanceof DOOCSValue)
		{
			DOOCSValue val = (DOOCSValue)cp.comp;
			// A value that has plotting enabled opens Plot_hist.xml for its own full address; any
			// other value ignores the click.
			if(val.getDoocsEnablePlot())
				return "Button New Window;Plot_hist.xml;" + val.getFullDoocsAddress();
			else
				return null;
		}
		else if(cp.comp instanceof DOOCSStatusRegister)
		{
			DOOCSStatusRegister sr = (DOOCSStatusRegister)cp.comp;
			// Plotting takes precedence: an editable register that can also be plotted opens the
			// plot and gets no click.
			if(sr.getDoocsEnablePlot())
				return "Button New Window;Plot_hist.xml;" + sr.getFullDoocsAddress();
			if(sr.getDoocsEditable())
				cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
			return null;
		}
		else if(cp.comp instanceof DOOCSTextField)
		{
			// The field is remembered for textfieldChanged. The reply is "TextField;text;x;y;w;h",
			// with the position summed up to the viewport: a field at (10,5) inside a child at
			// (100,40) gives "110;45".
			textField = (DOOCSTextField) cp.comp;
			return "TextField;" + textField.getText() + ";" + getComponentBounds(textField);
		}
		else if(cp.comp instanceof DOOCSCheckBox)
		{
			// After toggling, execution continues past this chain. No branch of the next chain
			// matches, so the final else also queues a MOUSE_CLICKED for the checkbox.
			DOOCSCheckBox box = (DOOCSCheckBox)cp.comp;
			/* Toggle the selection directly and notify the checkbox */
			if(box.isSelected())
				box.setSelected(false);
			else
				box.setSelected(true);
			box.actionPerformed(new ActionEvent(cp.comp, 0, "mouseClicked"));
		}
		
		// A right-button click with the popup-trigger flag opens the combo's popup, which is then
		// rendered. The position in the reply is just under the box: a box at (20,30) with height
		// 22 in the root gives "20;52".
		if(cp.comp instanceof DOOCSComboBox)
		{
			comboBox = (DOOCSComboBox) cp.comp;
			cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON3));
			popupMenu = ((DOOCSComboBox) cp.comp).getPopupMenu();
			if(popupMenu == null)
			{
				System.out.println("DOOCSComboBox.getPopupMenu() returned null !!!");
				return null;
			}
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			return "ComboBox open menu;" + encodedImage + ";" + getComponentPosition(comboBox);
		}
		else if(cp.comp instanceof DoocsTreeView)
		{
			// The row nearest the point is selected, and execution falls through to the final
			// else, which also queues a click.
			DoocsTreeView tview = (DoocsTreeView)cp.comp;
			TreePath path = tview.getClosestPathForLocation(cp.x, cp.y);
			tview.setSelectionPath(path);
		}
		
		if(cp.comp instanceof AutoComplete)
		{
			// Handled like a combo box, but the reply also carries the chooser's bounds so that
			// the client can place a text input over it: "ComboBox open menu;png;x;y+h;x;y;w;h".
			locationChooser = (AutoComplete) cp.comp;
			cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON3));
			popupMenu = ((AutoComplete)cp.comp).getPopupMenu();
			if(popupMenu == null)
			{
				System.out.println("LocationChooser.getPopupMenu() returned null !!!");
				return null;
			}
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			return "ComboBox open menu;" + encodedImage + ";" + getComponentPosition(locationChooser) + ";" + getComponentBounds(locationChooser);
		}
		else if(cp.comp instanceof DOOCSPropertiesTable)
		{
			// cp holds coordinates in the scroll pane, while the table counts from its own top
			// edge. The scroll offsets are therefore added: a click at y=30 with the vertical bar
			// at 200 tests table point y=230.
			JTable table = ((DOOCSPropertiesTable)cp.comp).propertiesTable;
			
			int scrolly = ((DOOCSPropertiesTable)cp.comp).getVerticalScrollBar().getValue();
			int scrollx = ((DOOCSPropertiesTable)cp.comp).getHorizontalScrollBar().getValue();
			
			int row = table.rowAtPoint(new Point(cp.x + scrollx, cp.y + scrolly)); 
			int col = table.columnAtPoint(new Point(cp.x + scrollx, cp.y + scrolly));
			
			if(row < 0)
				return null;
			
			table.setRowSelectionInterval(row, row);
			
			if(col == 1)
			{
				// Only column 1 is edited. The editor component for the clicked row becomes the
				// target of the typed text.
				DOOCSTextField tf = (DOOCSTextField)((DOOCSPropertiesTable)cp.comp).myCellEditor.getTableCellEditorComponent(table, null, true, row, col);
				// textfieldChanged sends the text typed over the cell to this field.
				textField = tf;
				
				// The row and column are found again from the unscrolled point, so the cell
				// rectangle lies where the click landed in the visible area and can serve as the
				// overlay position.
				row = table.rowAtPoint(new Point(cp.x, cp.y)); 
				col = table.columnAtPoint(new Point(cp.x, cp.y));
				
				Rectangle rect = table.getCellRect(row, col, true);
				
				int cx = cp.comp.getX() + rect.x;
				int cy = cp.comp.getY() + rect.y;

				// Offsets are added up the parent chain until the viewport, the same reference
				// that getComponentBounds uses.
				while(cp.comp.getParent() != null && !(cp.comp.getParent() instanceof JViewport))
				{
					cp.comp = (JComponent)cp.comp.getParent();
					cx += cp.comp.getX();
					cy += cp.comp.getY();
				}
				
				long timestamp = System.currentTimeMillis();
								
				try
				{
					while(tf.getText() == null || System.currentTimeMillis() - timestamp < 1000) Thread.sleep(100);
					return "TextField;" + tf.getText() + ";" + cx + ";" + cy + ";" + rect.width + ";" + rect.height;
				}
				catch(InterruptedException e) {}
			}
			
			return null;
		}
		else if(cp.comp instanceof JTable && (!(cp.comp.getParent().getParent() instanceof DOOCSTable)) == false)
		{
			cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, cp.x, cp.y, 1, true, MouseEvent.BUTTON3));
			
			popupMenu = ((DOOCSTable)cp.comp.getParent().getParent()).getVisiblePopup();
			if(popupMenu == null)
			{
				System.out.println("DOOCSTable.getVisiblePopup returned null !!!");
				return null;
			}
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			return "Plot open popup;" + encodedImage + ";" + popupMenu.getWidth() + ";" + popupMenu.getHeight();
		}
		else if(cp.comp instanceof JScrollBar)
		{
			SwingUtilities.invokeLater(new Runnable()
			{public void run()
			{
				cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
			}});
			return null;
		}
		else if(cp.comp instanceof CyvoTec_2)
		{
			// The plot is remembered so that later popup clicks can read its current popup.
			plot = (CyvoTec_2)cp.comp;
			
			popupMenu = plot.getVisiblePopup();
			
			/* No popup open yet: a right button release opens it, otherwise the click closes it */
			if(popupMenu == null)
			{
				// With no popup showing, a right-button release with the popup-trigger flag opens
				// one.
				cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON3));
				
				popupMenu = plot.getVisiblePopup();
				if(popupMenu == null)
				{
					System.out.println("CyvoTec.getVisiblePopup returned null !!!");
					return null;
				}
				
				BufferedImage popImage = createImage(popupMenu);
				String encodedImage = null;
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();;
					ImageIO.write(popImage, "png", baos);
					encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
				}
				catch(IOException ex)
				{
					System.out.println(ex);
				}
				return "Plot open popup;" + encodedImage + ";" + popupMenu.getWidth() + ";" + popupMenu.getHeight();
			}
			
			// When a popup is already showing, a left release closes it and the active reference
			// is cleared.
			cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON1));
			plot.activePopup = null;
			return null;
		}
		else if(cp.comp instanceof DOOCSCameraImage)
		{
			// A release with click count 2 is dispatched, which the image receives as a double
			// click.
			cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cp.x, cp.y, 2, false, MouseEvent.BUTTON1));
			return null;
		}
		else
		{
			// Everything else is handled on the event thread. Tabbed panes and sliders get a
			// press, since those components act on press rather than click. A formatted field gets
			// its caret moved to the clicked character before the click.
			SwingUtilities.invokeLater(new Runnable()
			{public void run()
			{
				if(cp.comp instanceof DOOCSTabbedPane)
					cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
				else if(cp.comp instanceof JFormattedTextField)
				{
					JFormattedTextField ft = (JFormattedTextField)cp.comp;
					ft.setCaretPosition(ft.viewToModel(new Point(cp.x, cp.y)));
					((DefaultCaret)ft.getCaret()).setSelectionVisible(true);
					ft.dispatchEvent(new MouseEvent(ft, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
				}
				else if(cp.comp instanceof JSlider)
				{
					cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
				}
				else
					cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
			}});
		}
		return null;
	}
			
	/**
	 * Depth-first hit test that returns the deepest component containing the point, with the point
	 * translated into that component's coordinates. The first child in index order that contains
	 * the point decides. Properties tables and plots are returned whole, and the result is never
	 * null: when no child matches, comp itself is returned.
	 */
	private compAndPos getClickedComponent(JComponent comp, int x, int y)
	{	
		if(comp instanceof DOOCSPropertiesTable || comp instanceof CyvoTec_2)
			return new compAndPos(comp, x, y);
		
		for(int i = 0; i < comp.getComponentCount(); i++)
		{
			Component subcomp = comp.getComponent(i);
			
			// Do not click into Rect, Oval or Triangle
			if(subcomp instanceof DOOCSRect || subcomp instanceof DOOCSOval || subcomp instanceof DOOCSTriangle)
			   continue;
			
			// A tab is considered only when its index among the pane's components equals the
			// selected index, so hidden tabs cannot be hit.
			if(subcomp instanceof DOOCSTab && ((DOOCSTabbedPane)subcomp.getParent()).getSelectedIndex() != i)
				continue;
		
			Rectangle b = subcomp.getBounds();
			
			// The test includes the right and bottom edges. A point exactly on a shared border
			// therefore hits the earlier child.
			if(x >= b.x && x <= b.x+b.width && y >= b.y && y <= b.y+b.height)
			{
				// Leaves, combo boxes and choosers are returned without descending further,
				// because clicks on them are handled as a whole.
				if(((JComponent)subcomp).getComponentCount() == 0 || subcomp instanceof DOOCSComboBox || subcomp instanceof AutoComplete)
					return new compAndPos(subcomp, x - b.x, y - b.y);
				else
				{
					if(subcomp instanceof DOOCSSwitch)
					{
						// Only the case at (0,0) of the switch is searched. If the hit falls on
						// the case container itself and no child, the loop goes on to later
						// siblings instead of returning it.
						compAndPos cp = getClickedComponent((JComponent)((DOOCSSwitch)subcomp).getComponentAt(0, 0), x - b.x, y - b.y);
						if(!(cp.comp instanceof DOOCSSwitchCase) && !(cp.comp instanceof DOOCSIfCase))
							return cp;
					}
					else
					{
						// The recursive result is never null, so the first containing child always
						// ends the search.
						compAndPos cp = getClickedComponent((JComponent)subcomp, x - b.x, y - b.y);
						if(cp != null)
							return cp;
					}
				}
			}
		}
			
		return new compAndPos(comp, x, y);
	}
	
	public class compAndPos
	{
		/**
		 * Mutable holder; the drag methods overwrite comp and x when they redirect a hit to a
		 * scroll bar.
		 */
		public Component comp;
		public int x,y;
		
		public compAndPos(Component comp, int x, int y)
		{
			this.comp = comp;
			this.x = x;
			this.y = y;
		}
	}
	
	/* Positioning relative to layeredpane */
	private String getComponentBounds(JComponent comp)
	{
		// Returns "x;y;w;h". For example, a 80x20 field at (10,5) inside a panel at (100,40) gives
		// "110;45;80;20".
		String size = comp.getWidth() + ";" + comp.getHeight();
		
		int x = comp.getX();
		int y = comp.getY();
		
		while(comp.getParent() != null && !(comp.getParent() instanceof JViewport))
		{
			comp = (JComponent)comp.getParent();
			x += comp.getX();
			y += comp.getY();
		}
		
		return x + ";" + y + ";" + size;
	}
	
	/* Positioning relative to viewport */
	private String getComponentPosition(JComponent comp)
	{		
		// For combo boxes and choosers the box height is added, so the point is where the popup
		// opens: a box at y=30 with height 22 gives y=52.
		int x = comp.getX();
		int y = comp.getY();
		
		if(comp instanceof DOOCSComboBox || comp instanceof AutoComplete)
			y += comp.getHeight();

		while(comp.getParent() != null && !(comp.getParent() instanceof JViewport))
		{
			comp = (JComponent)comp.getParent();
			x += comp.getX();
			y += comp.getY();
		}
			
		return x + ";" + y;
	}
	
	/**
	 * Sends the press that starts a drag and returns the hit component. Lists, combo boxes and
	 * trees get no press, and dragStop likewise sends them no release.
	 */
	public Component dragStart(int x, int y, String target)
	{		
		compAndPos cp;
		
		if(target.equalsIgnoreCase("popup"))
		{
			cp = getClickedComponent(popupMenu, x, y);
		}
		else
		{
			cp = getClickedComponent(panel, x, y);	
		}
		 		
		// A scroll bar inside a properties table is hit directly. x is set to 5 to land inside the
		// bar, and y stays as computed for the table.
		if(cp.comp instanceof DOOCSPropertiesTable && cp.comp.getComponentAt(cp.x, cp.y) instanceof JScrollBar)
		{
			cp.comp = cp.comp.getComponentAt(cp.x, cp.y);
			cp.x = 5;
		}
		
		if(!(cp.comp instanceof JList	) && !(cp.comp instanceof JComboBox) && !(cp.comp instanceof JTree))
			cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
			
		return cp.comp;
	}
	
	/**
	 * The target is resolved again on every call, so the drag event goes to whatever lies under
	 * the pointer now, not to the component where the drag started.
	 */
	public void drag(int x, int y, String target)
	{		
		compAndPos cp;
		
		if(target.equalsIgnoreCase("popup"))
		{
			cp = getClickedComponent(popupMenu, x, y);
		}
		else
		{
			cp = getClickedComponent(panel, x, y);	
		}		
		
		if(cp.comp instanceof DOOCSPropertiesTable && cp.comp.getComponentAt(cp.x, cp.y) instanceof JScrollBar)
		{
			cp.comp = cp.comp.getComponentAt(cp.x, cp.y);
			cp.x = 5;
		}
		
		cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, false, MouseEvent.BUTTON1));
	}
	
	/**
	 * Both end points are resolved, and a release is sent only when both fall on the same
	 * component.
	 */
	public String dragStop(int x1, int y1, int x2, int y2, String target)
	{
		compAndPos cp1;
		
		if(target.equalsIgnoreCase("popup"))
		{
			cp1 = getClickedComponent(popupMenu, x1, y1);
		}
		else
		{
			cp1 = getClickedComponent(panel, x1, y1);	
		}	
		
		if(cp1.comp instanceof DOOCSPropertiesTable && cp1.comp.getComponentAt(cp1.x, cp1.y) instanceof JScrollBar)
		{
			cp1.comp = cp1.comp.getComponentAt(cp1.x, cp1.y);
			cp1.x = 5;
		}
		
		compAndPos cp2;
		
		if(target.equalsIgnoreCase("popup"))
		{
			cp2 = getClickedComponent(popupMenu, x2, y2);
		}
		else
		{
			cp2 = getClickedComponent(panel, x2, y2);	
		}	
		
		if(cp2.comp instanceof DOOCSPropertiesTable && cp2.comp.getComponentAt(cp2.x, cp2.y) instanceof JScrollBar)
		{
			cp2.comp = cp2.comp.getComponentAt(cp2.x, cp2.y);
			cp2.x = 5;
		}
		
		if(cp1.comp == cp2.comp && (cp1.comp instanceof JList	|| cp1.comp instanceof JComboBox || cp1.comp instanceof JTree))
			return null;
	
		if(cp1.comp == cp2.comp)
		{
			System.out.println("Drag from/to " + cp1.x + "," + cp1.y + "," + cp2.x + "," + cp2.y + " at " + cp1.comp.getClass());
			cp2.comp.dispatchEvent(new MouseEvent(cp2.comp, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cp2.x, cp2.y, 1, false, MouseEvent.BUTTON1));
			
			// Dragging a popup's scroll bar changes what the popup shows, so a fresh image goes
			// back to the client as "ComboBox update menu;png".
			if(cp2.comp instanceof JScrollBar && target.equalsIgnoreCase("popup"))
			{
				BufferedImage popImage = createImage(popupMenu);
				String encodedImage = null;
				try
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();;
					ImageIO.write(popImage, "png", baos);
					encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
				}
				catch(IOException ex)
				{
					System.out.println(ex);
				}
				return "ComboBox update menu;" + encodedImage;
			}
		}
		
		return null;
	}

	/**
	 * textField is not cleared, so repeated calls keep writing to the same field until a click
	 * stores another one.
	 */
	public void textfieldChanged(String text)
	{
		if(textField != null)
		{
			textField.setText(text);
			textField.actionPerformed(new ActionEvent(textField, 0, "sendText"));
		}
	}
	
	/**
	 * The chooser is cleared after the change is sent, so its popup's state ends here.
	 */
	public void chooserTextfieldChanged(String text)
	{
		if(locationChooser != null)
		{
			locationChooser.setSelectedItem(text);
			((DOOCSLocationChooser)locationChooser.getParent()).actionPerformed(new ActionEvent(locationChooser, 0, "comboBoxChanged", 16));
			locationChooser = null;
		}
	}
	
	public String chooserTextfieldKeypressed(String text)
	{
		if(locationChooser != null)
		{
			// The suggestion is appended right after the bounds with no separator added here,
			// whereas chooserTextfieldKeyupdown builds a suffix that starts with ";".
			String suggestion = locationChooser.complete(text);
			popupMenu = locationChooser.getPopupMenu();
			if(popupMenu == null)
			{
				System.out.println("LocationChooser.getPopupMenu() returned null !!!");
				return null;
			}
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			return "ComboBox open menu;" + encodedImage + ";" + getComponentPosition(locationChooser) + ";" + getComponentBounds(locationChooser) + suggestion;
		}
		return null;
	}
	
	public String chooserTextfieldKeyupdown(int val)
	{
		if(locationChooser != null)
		{
			// val is subtracted from the index: 1 moves the selection up (3 becomes 2) and -1
			// moves it down.
			locationChooser.setSelectedIndex(locationChooser.getSelectedIndex() - val);
			
			// The suffix is ";item;0;length" and covers the whole item text: "ABC" gives
			// ";ABC;0;3".
			String suggestion = ";" + locationChooser.getSelectedItem().toString() + ";0;" + locationChooser.getSelectedItem().toString().length();
			
			popupMenu = locationChooser.getPopupMenu();
			if(popupMenu == null)
			{
				System.out.println("LocationChooser.getPopupMenu() returned null !!!");
				return null;
			}
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			return "ComboBox open menu;" + encodedImage + ";" + getComponentPosition(locationChooser) + ";" + getComponentBounds(locationChooser) + suggestion;
		}
		return null;
	}
	// Mouse actions
	public String mouseMove(int x, int y, String target)
	{
		if(target.equalsIgnoreCase("anker"))
		{
			compAndPos cp = getClickedComponent(panel, x, y);
			
			if(cp.comp instanceof DOOCSButton)
			{
				if(button == null || button != cp.comp)
				{
					// The entered event goes to the new button before the exited event goes to the
					// old one, which drives hover painting.
					cp.comp.dispatchEvent(new MouseEvent(cp.comp, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON1));				
					if(button != null)
						button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON1));				
					
					button = cp.comp;
					
					String doocsFunction = ((DOOCSButton)button).getDoocsFunction();
					
					// Only these functions switch to the lightning cursor. Moving between buttons
					// never resets it here, because the reset to default happens only in the
					// non-button branch.
					if((doocsFunction.equalsIgnoreCase("Data to Device") || 
						doocsFunction.equalsIgnoreCase("Component Value to Device") ||
					    doocsFunction.equalsIgnoreCase("Property to File") ||
						doocsFunction.equalsIgnoreCase("Restore Values") ||
						doocsFunction.equalsIgnoreCase("Shell Command")) &&
						cursor.equalsIgnoreCase("default"))
					{
						cursor = "lightning";
						return "cursor lightning";
					}
				}
			}
			else
			{
				if(button != null)
				{
					button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, cp.x, cp.y, 1, true, MouseEvent.BUTTON1));				
					button = null;
				}
				
				// Toggle buttons, arrow buttons other than the Metal scroll bar arrows, and
				// sliders are all treated as device controls.
				if(cp.comp instanceof DOOCSToggleButton || 
					(cp.comp instanceof BasicArrowButton && !(cp.comp instanceof MetalScrollButton)) ||
					cp.comp instanceof JSlider)
				{
					if(cursor.equalsIgnoreCase("default"))
					{
						cursor = "lightning";
						return "cursor lightning";
					}
					return null;
				}
				
				if(cp.comp instanceof DOOCSCheckBox)
				{
					DOOCSCheckBox box = (DOOCSCheckBox)cp.comp;
					if(box.getDoocsFunction().equalsIgnoreCase("Device Data") && cursor.equalsIgnoreCase("default"))
					{
						cursor = "lightning";
						return "cursor lightning";
					}
					return null;
				}	
				else if(cp.comp instanceof DOOCSStatusRegister)
				{
					DOOCSStatusRegister sr = (DOOCSStatusRegister)cp.comp;
					if(sr.getDoocsEditable() && cursor.equalsIgnoreCase("default"))
					{
						cursor = "lightning";
						return "cursor lightning";
					}
					return null;
				}
				
				// Any other component turns the cursor back to default.
				if(cursor.equalsIgnoreCase("lightning"))
				{
					cursor = "default";
					return "cursor default";
				}
				
				return null;
			}
		}
		
		if(!target.equalsIgnoreCase("popup"))
			return null;
		
		if(popupMenu == null)
			return null;
		
		Component subcomp = null;
		
		// Finds the item that is currently highlighted, so that its highlight can be removed
		// before a new item is armed.
		for(int i = 0; i < popupMenu.getComponentCount(); i++)
		{
			if((popupMenu.getComponent(i) instanceof JMenuItem) && ((JMenuItem)popupMenu.getComponent(i)).isArmed())
			{
				subcomp = popupMenu.getComponent(i);
				break;
			}
		}
		
		compAndPos cp = getClickedComponent(popupMenu, x, y);
		
		if(cp.comp instanceof JMenuItem)
		{ 
			// Staying on the same item needs no new image, so null is returned.
			if(subcomp == cp.comp)
				return null;

			if(subcomp != null)
				((JMenuItem)subcomp).setArmed(false); 
			((JMenuItem)cp.comp).setArmed(true);
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			
			return "ComboBox update menu;" + encodedImage;
		}
		else if(cp.comp instanceof JList)
		{
			int oldindex = ((JList)cp.comp).getSelectedIndex();
			
			// The index starts at 0 and stays 0 when no cell holds the point, so hovering below
			// the last row highlights the first one.
			int index = 0;
			
			for(int i = 0; i < ((JList)cp.comp).getModel().getSize(); i++)
			{
				if((((JList)cp.comp).getCellBounds(i,i)).contains(new Point(cp.x,cp.y)))
				{
					index = i;
					break;
				}
			}
			
			// An unchanged highlight is not rendered again.
			if(index == oldindex)
				return null;
			
			((JList)cp.comp).setSelectedIndex(index);
			
			BufferedImage popImage = createImage(popupMenu);
			String encodedImage = null;
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();;
				ImageIO.write(popImage, "png", baos);
				encodedImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
			}
			catch(IOException ex)
			{
				System.out.println(ex);
			}
			return "ComboBox update menu;" + encodedImage;
		}
		else
			return null;
	}
	
	
}
