/*
 * Builds and runs the editor's main window: a tab per open panel file beside a property sheet,
 * with menus for files, undo, inserting components, run mode and help. A panel file is read with
 * DOOCSParser into a DOOCSLayeredPane, wrapped in an EditorPanel and added as a tab; save writes
 * the panel's XML structure back and records the file in StartParameters. Every panel reports its
 * edits to one shared listener that feeds a single UndoManager, so Undo and Redo act on the last
 * edit of any panel. StartParameters holds window sizes, folders, recent files and logins between
 * runs, read at start and written on exit.
 */
package editor;

import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;
import JalveZo.DOOCSTab;
import JalveZo.ShowException;

import editor.about.About;
import editor.dialogs.AuthenticationEditor;
import editor.dialogs.ChooseComponentEditor;
import editor.dialogs.PrintLogbookDialog;
import editor.events.UNDOMoveComponentEvent;
import editor.undo.MoveComp;
import editor.undo.UndoableMoveComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.JarEntry;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.undo.UndoManager;

import jsvnbrowser.JSVNFileInfo;

import logbook.Logbook;

import ttf.doocs.clnt.EqAdr;

import xmlparser.DOOCSParser;

/**
 * The program's start: the editor's main window, with a tab for each open panel file. A panel is
 * edited in edit mode and shows the control system's values in run mode.
 */
public class jddd extends JFrame implements UNDOMoveComponentEvent {

    /** how the property sheet edits a parameter */
    public enum ParameterTypes {
        /**
         * CHOICE, BOOLEAN, COLOR, FONT, BOUNDS, POINTS, GRID and DOOCSADDRESS get their own
         * editors in the property sheet; every other type is edited in a plain text field.
         */
        STRING, CHOICE, COLOR, BOOLEAN, INTEGER, FLOAT, DOUBLE, FONT, LAYER, BOUNDS, POINTS, DOOCSADDRESS, ICONFILE, GRID, ALIGNX, ALIGNY
    }

    /** which users see a parameter in the property sheet */
    public enum Levels {
        /**
         * The order matters: the property sheet shows a parameter only when its level's ordinal is
         * at most the chosen one, so EXPERT includes NORMAL and SCALE includes both.
         */
        NORMAL, EXPERT, SCALE
    }

    public static final String versionString = "1.0";
    public static final String versionDate = "2026-12-12";
    /** cursor over a value whose history plot opens on a click */
    public static final Cursor histCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    public static final Cursor defaultCursor = Cursor.getDefaultCursor();

    /** a tab per open panel file */
    public final JTabbedPane tpane = new JTabbedPane();
    /**
     * Kept in step with the shown tab: a tab change sets it from that panel's run mode.
     */
    private final JCheckBoxMenuItem m_RunMode = new JCheckBoxMenuItem("Run Mode");
    /** the parameters of the selected component, right of the tabs */
    public final PropertySheet propertySheet = new PropertySheet();
    /** the edits of all open panels, for Edit > Undo and Redo */
    public final UndoManager undoManager = new UndoManager();
    /**
     * Shared by every open panel, so all edits go to the one undo manager; the menu texts and the
     * property sheet are refreshed after each edit so they show the new state.
     */
    private final UndoableEditListener undoListener = e -> {
        undoManager.addEdit(e.getEdit());
        updateUndoMenu();
        propertySheet.refresh();
    };
    private final JMenuItem m_Undo = new JMenuItem("Undo");
    private final JMenuItem m_Redo = new JMenuItem("Redo");
    private final JMenu m_Recent = new JMenu("Recent Files");
    /**
     * Tabs on the left, property sheet on the right; its divider position is read from
     * StartParameters here and written back on exit.
     */
    private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tpane, propertySheet);

    public jddd() {
        super("jddd");
        // Closing the window does nothing by itself, so that every close goes through exit(),
        // which stops run mode and saves the window's sizes.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        setJMenuBar(createMenuBar());
        getContentPane().add(split, BorderLayout.CENTER);
        // On a tab change the run mode check box and the property sheet follow the newly shown
        // panel; with no tab left both are given a null panel.
        tpane.addChangeListener(e -> {
            EditorPanel ep = getEditorPanel();
            m_RunMode.setSelected(ep != null && ep.getPanel().isRunMode());
            propertySheet.show(ep);
        });
        StartParameters sp = StartParameters.getInstance();
        setSize(sp.getWidth(), sp.getHeight());
        split.setDividerLocation(sp.getDividerHor2());
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem open = new JMenuItem("Open...");
        open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
        open.addActionListener((ActionEvent e) -> openDialog());
        file.add(open);
        file.add(m_Recent);
        // Fills the Recent Files submenu once now; it is rebuilt after each open or save.
        updateRecentMenu();
        file.add(menuItem("Save", KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK), e -> save(getEditorPanel())));
        file.add(menuItem("Save As...", null, e -> saveAs(getEditorPanel())));
        file.add(menuItem("Print to logbook...", null, e -> printToLogbook(getEditorPanel())));
        JMenuItem editHtml = new JMenuItem("Edit HTML...");
        editHtml.addActionListener((ActionEvent e) -> editHtmlDialog());
        file.add(editHtml);
        file.addSeparator();
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener((ActionEvent e) -> exit());
        file.add(exit);
        bar.add(file);

        JMenu edit = new JMenu("Edit");
        m_Undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
        m_Undo.addActionListener(e -> undo(true));
        edit.add(m_Undo);
        m_Redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK));
        m_Redo.addActionListener(e -> undo(false));
        edit.add(m_Redo);
        updateUndoMenu();
        edit.addSeparator();
        edit.add(menuItem("Select component...", null, e -> selectComponent(getEditorPanel())));
        bar.add(edit);

        JMenu insert = new JMenu("Insert");
        // The Insert menu is built once at start from the classes found on the class path, sorted
        // by simple name.
        for (Class<?> cls : componentClasses()) {
            insert.add(menuItem(cls.getSimpleName(), null, e -> insert(cls)));
        }
        bar.add(insert);

        JMenu mode = new JMenu("Mode");
        m_RunMode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
        m_RunMode.addActionListener((ActionEvent e) -> setRunMode(m_RunMode.isSelected()));
        mode.add(m_RunMode);
        bar.add(mode);

        JMenu help = new JMenu("Help");
        help.add(menuItem("About", null, e -> new About(this, true).setVisible(true)));
        bar.add(help);
        return bar;
    }

    private static JMenuItem menuItem(String text, KeyStroke key, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        // A null key leaves the item without a shortcut.
        item.setAccelerator(key);
        item.addActionListener(action);
        return item;
    }

    private void openDialog() {
        JFileChooser chooser = new JFileChooser(StartParameters.getInstance().getDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("Panel files (*.xml)", "xml"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            StartParameters.getInstance().setDirectory(chooser.getSelectedFile().getParent());
            openFile(chooser.getSelectedFile().getPath(), null);
        }
    }

    private void editHtmlDialog() {
        // A one-element array, so that the anonymous chooser below can store the typed text where
        // this method can read it.
        String[] typed = new String[1];
        JFileChooser chooser = new JFileChooser(StartParameters.getInstance().getDirectory()) {
            @Override
            public void setSelectedFile(File file) {
                // the text typed, before the chooser shows the file's name in its place
                typed[0] = getUI() instanceof BasicFileChooserUI ? ((BasicFileChooserUI) getUI()).getFileName() : null;
                super.setSelectedFile(file);
            }
        };
        chooser.setFileFilter(new FileNameExtensionFilter("HTML files (*.html)", "html", "htm"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // a typed URL is passed on as typed; as a file it would lie under the current folder
            editHtml(URIValidator.isValidURI(typed[0]) ? typed[0] : chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Shows the HTML editor in a window of its own.
     *
     * @param path a file, a URL or a repository path ("/svn/..."); null starts an empty editor
     */
    public static JFrame editHtml(String path) {
        DoocsCache.getInstance().clear();
        // The frame is shown before its content: the JavaFX scene is built later on the JavaFX
        // thread.
        JFrame frame = new JFrame("HTML editor" + (path == null ? "" : " - " + path));
        // Creating a JFXPanel starts the JavaFX runtime, which Platform.runLater below needs.
        JFXPanel fxPanel = new JFXPanel();
        frame.getContentPane().add(fxPanel);
        frame.setSize(800, 600);
        frame.setVisible(true);
        // Keeps the JavaFX runtime alive after its last window closes, so that later HTML editors
        // can still be opened; exit() ends it with System.exit.
        Platform.setImplicitExit(false);
        Platform.runLater(() -> fxPanel.setScene(new Scene(new HtmlEditorFX(path))));
        return frame;
    }

    /**
     * Opens a panel file in a new tab, in edit mode.
     *
     * @param baseAddress completes the panel's address, or null
     * @return the panel, or null when the file can't be read
     */
    public DOOCSLayeredPane openFile(String path, String baseAddress) {
        DoocsCache.getInstance().clear();
        // Resolves the path (file, URL or repository) into its contents and final path; a null
        // result or empty buffer means it couldn't be read.
        JSVNFileInfo fInfo = DOOCSParameter.getDoocsFilePath(path, null);
        if (fInfo == null || fInfo.buf == null) {
            new ShowException(this, "Open", "Can't open " + path);
            return null;
        }
        DOOCSLayeredPane panel = new DOOCSLayeredPane();
        // Edit mode is set before parsing, so the parsed components start out editable.
        panel.setEditMode(true);
        panel.setDoocsXmlFilePath(fInfo.filepath);
        DOOCSParser.parseStringBuffer(panel, fInfo.buf);
        if (baseAddress != null) {
            // A panel without an address starts from an empty one; the base address is merged in
            // and then passed down to the components again with inherit.
            EqAdr ba = new EqAdr(panel.getDoocsAddress() == null ? "" : panel.getDoocsAddress());
            ba.merge(baseAddress);
            panel.setFullDoocsAddress(ba.toString());
            DOOCSParser.inherit(panel);
        }
        addPanel(panel, fInfo.filename);
        StartParameters.getInstance().addFile(fInfo.filepath);
        updateRecentMenu();
        return panel;
    }

    /**
     * Shows a panel in a new tab: the tab's scroll pane views a container holding the panel's
     * EditorPanel.
     */
    public void addPanel(DOOCSLayeredPane panel, String title) {
        // The EditorPanel sits in a left-aligned FlowLayout panel inside the scroll pane;
        // getEditorPanel(int) relies on exactly this nesting to find it again.
        EditorPanel epanel = new EditorPanel(panel);
        epanel.setUndoListeners(undoListener, this);
        // A change of the canvas's selection shows the parameters of the panel in the shown tab,
        // which is normally the one whose selection changed.
        epanel.addPropertyChangeListener("selection", e -> propertySheet.show(getEditorPanel()));
        JPanel view = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        view.add(epanel);
        tpane.addTab(title, new JScrollPane(view));
        // The new tab is shown at once, which through the change listener also updates the run
        // mode check box and the property sheet.
        tpane.setSelectedIndex(tpane.getTabCount() - 1);
    }

    /**
     * @return the canvas of the tab shown now, or null
     */
    public EditorPanel getEditorPanel() {
        return getEditorPanel(tpane.getSelectedIndex());
    }

    public EditorPanel getEditorPanel(int index) {
        // An index of -1 (no tab selected) or past the last tab gives null, which every caller
        // checks for.
        if (index < 0 || index >= tpane.getTabCount()) {
            return null;
        }
        JScrollPane sp = (JScrollPane) tpane.getComponentAt(index);
        // Unwraps scroll pane, viewport view and first child, the nesting addPanel built.
        return (EditorPanel) ((JPanel) sp.getViewport().getView()).getComponent(0);
    }

    /**
     * Switches the panel shown now between edit and run mode.
     */
    public void setRunMode(boolean run) {
        EditorPanel ep = getEditorPanel();
        if (ep == null) {
            m_RunMode.setSelected(false);
            return;
        }
        DOOCSLayeredPane panel = ep.getPanel();
        // Nothing to do when the panel already is in the asked mode.
        if (panel.isRunMode() == run) {
            return;
        }
        // Edit mode is turned off before the addresses are passed down and run mode starts.
        panel.setEditMode(!run);
        if (run) {
            // addresses are passed down again, so that texts with $ parts are resolved
            DOOCSParser.inherit(panel);
        }
        panel.setRunMode(run);
        m_RunMode.setSelected(run);
        ep.repaint();
    }

    private void exit() {
        // Every panel leaves run mode before the program ends.
        for (int i = 0; i < tpane.getTabCount(); i++) {
            getEditorPanel(i).getPanel().setRunMode(false);
        }
        StartParameters sp = StartParameters.getInstance();
        // Only the width, height and the right-hand divider come from this window; the other two
        // dividers are saved as StartParameters already holds them.
        sp.save(getWidth(), getHeight(), sp.getDividerHor1(), split.getDividerLocation(), sp.getDividerVer1());
        dispose();
        System.exit(0);
    }

    private void updateRecentMenu() {
        // Rebuilt from scratch from StartParameters' list; each item opens its file without a base
        // address.
        m_Recent.removeAll();
        for (Object f : StartParameters.getInstance().getFiles()) {
            m_Recent.add(menuItem(f.toString(), null, e -> openFile(f.toString(), null)));
        }
    }

    /**
     * Saves the panel to its file, or asks for one (Save As) when it has none there.
     */
    public boolean save(EditorPanel ep) {
        if (ep == null) {
            return false;
        }
        String path = ep.getPanel().getDoocsXmlFilePath();
        // A panel never saved has no path, and one opened from a URL can't be written as a file;
        // both go to Save As.
        if (path == null || URIValidator.isValidURI(path)) {
            return saveAs(ep);
        }
        return save(ep, path);
    }

    public boolean saveAs(EditorPanel ep) {
        if (ep == null) {
            return false;
        }
        JFileChooser chooser = new JFileChooser(StartParameters.getInstance().getDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("Panel files (*.xml)", "xml"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        String path = chooser.getSelectedFile().getPath();
        // Appends .xml when the name lacks it in any case: "panel" becomes "panel.xml", while
        // "Panel.XML" is kept as typed.
        return save(ep, path.toLowerCase().endsWith(".xml") ? path : path + ".xml");
    }

    /**
     * Writes the panel's XML to the file, which then is the panel's file.
     */
    public boolean save(EditorPanel ep, String path) {
        // The writer is closed by try-with-resources; on a write failure the error is shown and
        // the panel's file path stays as it was.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            out.write(ep.getPanel().getDOOCSXmlStructure().toString());
        } catch (IOException ex) {
            new ShowException(this, "Save", ex);
            return false;
        }
        File file = new File(path).getAbsoluteFile();
        // The absolute path becomes the panel's file, so the next plain Save writes here without
        // asking.
        ep.getPanel().setDoocsXmlFilePath(file.getPath());
        // The tab is found through the scroll pane holding the canvas; a canvas not in any tab
        // gives -1 and its title is left alone.
        int index = tpane.indexOfComponent(SwingUtilities.getAncestorOfClass(JScrollPane.class, ep));
        if (index >= 0) {
            tpane.setTitleAt(index, file.getName());
        }
        StartParameters.getInstance().setDirectory(file.getParent());
        StartParameters.getInstance().addFile(file.getPath());
        updateRecentMenu();
        return true;
    }

    /**
     * Lets the user choose a component of the panel by its name (ChooseComponentEditor) and
     * selects it, showing the tab page it lies on.
     */
    public void selectComponent(EditorPanel ep) {
        if (ep == null) {
            return;
        }
        ChooseComponentEditor chooser = ChooseComponentEditor.getInstance();
        chooser.tree.fill(ep.getPanel());
        // Cancel, or OK with nothing chosen, leaves the selection as it is.
        if (chooser.showDialog(this) != ChooseComponentEditor.OK_OPTION || chooser.getComponent() == null) {
            return;
        }
        // The name path is followed from the panel; a path that leads nowhere gives null and
        // clears the selection below.
        Component c = InspectorTree.find(ep.getPanel(), chooser.getComponent());
        // Walks from the component up to the window, so that every tab pane on the way shows the
        // page holding it, nested ones included.
        for (Component a = c; a != null; a = a.getParent()) {
            if (a instanceof DOOCSTab) {
                ((DOOCSTab) a).showThisTab();
            }
        }
        ep.setSelection(c == null ? new Component[0] : new Component[] { c });
    }

    /**
     * Sends the panel's image with a title, location and text (PrintLogbookDialog) to the
     * electronic logbook.
     */
    public void printToLogbook(EditorPanel ep) {
        if (ep == null) {
            return;
        }
        StartParameters sp = StartParameters.getInstance();
        PrintLogbookDialog dialog = PrintLogbookDialog.getInstance();
        dialog.setTitle(ep.getPanel().getName());
        // The last logbook location used is offered first, else the default one.
        dialog.setPrintLocation(sp.getLastPrinter() != null ? sp.getLastPrinter() : sp.getDefaultPrinter());
        dialog.setText("");
        if (dialog.showDialog(this) != PrintLogbookDialog.OK_OPTION) {
            return;
        }
        DOOCSLayeredPane panel = ep.getPanel();
        // The panel is painted at its current size into an RGB image, which is posted with the
        // dialog's title, location and text.
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        try {
            Logbook.post(dialog.getTitle(), dialog.getPrintLocation(), dialog.getText(), image);
            // The location is remembered only after a successful post.
            sp.setLastPrinter(dialog.getPrintLocation());
        } catch (IOException ex) {
            new ShowException(this, "Print to logbook", ex);
        }
    }

    /**
     * Before the first save to the SVN repository: asks for the name and password when
     * StartParameters holds none, and keeps them there.
     *
     * @return false when the user cancels
     */
    public static boolean svnLogin(Component parent) {
        StartParameters sp = StartParameters.getInstance();
        // Asks only when the name or the password is missing.
        if (sp.getSvnName() != null && sp.getSvnPassword() != null) {
            return true;
        }
        AuthenticationEditor login = new AuthenticationEditor(sp.getSvnName(), sp.getSvnPassword(), "SVN login");
        login.setDescription("<html>Name and password for the SVN repository<br>" + sp.getSvnRepository() + "</html>");
        String[] result = login.showDialog(parent);
        // The dialog gives the name first and the password second; the text CANCEL in the second
        // place is taken as a cancel.
        if (result[1].equals("CANCEL")) {
            return false;
        }
        sp.setSvnName(result[0]);
        sp.setSvnPassword(result[1]);
        return true;
    }

    /**
     * Inserts a new component of the class into the panel shown now.
     */
    public void insert(Class<?> cls) {
        EditorPanel ep = getEditorPanel();
        if (ep == null) {
            return;
        }
        try {
            // The canvas creates the component by reflection; a class that can't be made is
            // reported instead of inserted.
            ep.doInsert(cls);
        } catch (ReflectiveOperationException ex) {
            new ShowException(this, "Insert", ex);
        }
    }

    /**
     * Undoes (or redoes) the last edit of any open panel.
     */
    public void undo(boolean undo) {
        // Acts on the one undo manager of all tabs, so the edit undone may belong to a panel not
        // shown now; asking to undo or redo with nothing left does nothing.
        if (undo && undoManager.canUndo()) {
            undoManager.undo();
        } else if (!undo && undoManager.canRedo()) {
            undoManager.redo();
        }
        updateUndoMenu();
        propertySheet.refresh();
    }

    private void updateUndoMenu() {
        // The texts come from the undo manager's presentation names, so they name the edit that
        // will be undone or redone.
        m_Undo.setText(undoManager.getUndoPresentationName());
        m_Undo.setEnabled(undoManager.canUndo());
        m_Redo.setText(undoManager.getRedoPresentationName());
        m_Redo.setEnabled(undoManager.canRedo());
    }

    /**
     * The z-order moves of a panel's components become an undoable edit.
     */
    @Override
    public void DOOCSMoveComponent(Vector<MoveComp> moveComp) {
        // Expects at least one move: the canvas that is told to select the moved components is
        // found from the first move's component.
        UndoableMoveComponent edit = new UndoableMoveComponent(moveComp);
        edit.addDOOCSSelectionListener((EditorPanel) SwingUtilities.getAncestorOfClass(EditorPanel.class, moveComp.get(0).comp));
        // Goes through the shared undo listener, so the move is recorded and the menus and
        // property sheet are refreshed like any other edit.
        undoListener.undoableEditHappened(new UndoableEditEvent(this, edit));
    }

    /**
     * @return the component classes the parser can create: those in its packages on the class
     *         path that a panel component can be made of, by name
     */
    public static List<Class<?>> componentClasses() {
        // Keyed by simple name, so the result is sorted by it, and a class found later under the
        // same simple name, in a later package or on another class path entry, replaces the
        // earlier one.
        TreeMap<String, Class<?>> classes = new TreeMap<String, Class<?>>();
        for (String pkg : DOOCSParser.PACKAGES) {
            String dir = pkg.replace('.', '/');
            try {
                for (URL url : Collections.list(jddd.class.getClassLoader().getResources(dir))) {
                    for (String entry : listClassFiles(url, dir)) {
                        // Strips the suffix before asking the parser for the class: "Foo.class"
                        // becomes "Foo".
                        Class<?> cls = DOOCSParser.componentClass(entry.substring(0, entry.length() - ".class".length()));
                        if (cls != null && creatable(cls)) {
                            classes.put(cls.getSimpleName(), cls);
                        }
                    }
                }
            } catch (IOException | URISyntaxException ex) {
                // A package that can't be listed is skipped; the others are still searched.
                System.err.println("jddd.componentClasses: " + ex);
            }
        }
        return new ArrayList<Class<?>>(classes.values());
    }

    private static boolean creatable(Class<?> cls) {
        try {
            // Needs a constructor without arguments, of any visibility, and a class that isn't
            // abstract; interfaces count as abstract too.
            cls.getDeclaredConstructor();
            return !Modifier.isAbstract(cls.getModifiers());
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    /**
     * @return the names of the class files (not inner classes) in a folder or jar folder
     */
    private static List<String> listClassFiles(URL url, String dir) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<String>();
        if (url.getProtocol().equals("jar")) {
            // A jar URL lists every entry of the whole jar: "a/b/Foo.class" under dir "a/b"
            // becomes "Foo.class", while entries outside dir become "/" so that the filter below
            // drops them.
            for (JarEntry e : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                names.add(e.getName().startsWith(dir + "/") ? e.getName().substring(dir.length() + 1) : "/");
            }
        } else {
            // A plain folder lists its files directly; an unreadable folder gives null and so adds
            // nothing.
            String[] files = new File(url.toURI()).list();
            names.addAll(Arrays.asList(files == null ? new String[0] : files));
        }
        // Keeps only class files directly in the folder: inner classes (with $) and entries in
        // subfolders (with /) are removed.
        names.removeIf(n -> !n.endsWith(".class") || n.contains("$") || n.contains("/"));
        return names;
    }

    public static void setLookAndFeel() {
        try {
            // Uses the Java look and feel on every system; a failure is printed and the default
            // stays.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            System.err.println("jddd.setLookAndFeel: " + ex);
        }
    }

    /**
     * Shows every exception no one caught.
     */
    public static void setUncaughtExceptionHandler() {
        // Errors that aren't exceptions are wrapped, so that ShowException gets an Exception in
        // every case.
        Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) ->
                new ShowException(null, "Uncaught exception in " + t.getName(),
                        e instanceof Exception ? (Exception) e : new Exception(e)));
    }

    /**
     * Options: -file &lt;panel.xml&gt; opens a panel file, -address &lt;base address&gt; completes
     * its address.
     */
    public static void main(String[] args) {
        setLookAndFeel();
        setUncaughtExceptionHandler();
        String filePath = null;
        String baseAddress = null;
        // Options match in any case; an option given last without a value is ignored, and a
        // repeated option keeps its last value.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-file") && i + 1 < args.length) {
                filePath = args[++i];
            } else if (args[i].equalsIgnoreCase("-address") && i + 1 < args.length) {
                baseAddress = args[++i];
            }
        }
        final String file = filePath;
        final String address = baseAddress;
        // The window is built and shown on the Swing event thread; a file given as a relative path
        // is made absolute, while a URL is passed on unchanged.
        SwingUtilities.invokeLater(() -> {
            jddd frame = new jddd();
            frame.setVisible(true);
            if (file != null) {
                frame.openFile(URIValidator.isValidURI(file) ? file : new File(file).getAbsolutePath(), address);
            }
        });
    }
}
