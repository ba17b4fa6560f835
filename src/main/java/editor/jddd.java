package editor;

import JalveZo.DOOCSLayeredPane;
import JalveZo.DOOCSParameter;
import JalveZo.ShowException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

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
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import jsvnbrowser.JSVNFileInfo;

import ttf.doocs.clnt.EqAdr;

import xmlparser.DOOCSParser;

/**
 * The program's start: the editor's main window, with a tab for each open panel file. A panel is
 * edited in edit mode and shows the control system's values in run mode.
 */
public class jddd extends JFrame {

    /** how the property sheet edits a parameter */
    public enum ParameterTypes {
        STRING, CHOICE, COLOR, BOOLEAN, INTEGER, FLOAT, DOUBLE, FONT, LAYER, BOUNDS, POINTS, DOOCSADDRESS, ICONFILE, GRID, ALIGNX, ALIGNY
    }

    /** which users see a parameter in the property sheet */
    public enum Levels {
        NORMAL, EXPERT, SCALE
    }

    public static final String versionString = "1.0";
    public static final String versionDate = "2026-12-12";
    /** cursor over a value whose history plot opens on a click */
    public static final Cursor histCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    public static final Cursor defaultCursor = Cursor.getDefaultCursor();

    /** a tab per open panel file */
    public final JTabbedPane tpane = new JTabbedPane();
    private final JCheckBoxMenuItem m_RunMode = new JCheckBoxMenuItem("Run Mode");

    public jddd() {
        super("jddd");
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        setJMenuBar(createMenuBar());
        getContentPane().add(tpane, BorderLayout.CENTER);
        tpane.addChangeListener(e -> {
            EditorPanel ep = getEditorPanel();
            m_RunMode.setSelected(ep != null && ep.getPanel().isRunMode());
        });
        StartParameters sp = StartParameters.getInstance();
        setSize(sp.getWidth(), sp.getHeight());
    }

    private JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem open = new JMenuItem("Open...");
        open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
        open.addActionListener((ActionEvent e) -> openDialog());
        file.add(open);
        JMenuItem editHtml = new JMenuItem("Edit HTML...");
        editHtml.addActionListener((ActionEvent e) -> editHtmlDialog());
        file.add(editHtml);
        file.addSeparator();
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener((ActionEvent e) -> exit());
        file.add(exit);
        bar.add(file);

        JMenu mode = new JMenu("Mode");
        m_RunMode.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
        m_RunMode.addActionListener((ActionEvent e) -> setRunMode(m_RunMode.isSelected()));
        mode.add(m_RunMode);
        bar.add(mode);
        return bar;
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
        JFileChooser chooser = new JFileChooser(StartParameters.getInstance().getDirectory());
        chooser.setFileFilter(new FileNameExtensionFilter("HTML files (*.html)", "html", "htm"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            editHtml(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Shows the HTML editor in a window of its own.
     *
     * @param path a file, a URL or a repository path ("/svn/..."); null starts an empty editor
     */
    public static JFrame editHtml(String path) {
        DoocsCache.getInstance().clear();
        JFrame frame = new JFrame("HTML editor" + (path == null ? "" : " - " + path));
        JFXPanel fxPanel = new JFXPanel();
        frame.getContentPane().add(fxPanel);
        frame.setSize(800, 600);
        frame.setVisible(true);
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
        JSVNFileInfo fInfo = DOOCSParameter.getDoocsFilePath(path, null);
        if (fInfo == null || fInfo.buf == null) {
            new ShowException(this, "Open", "Can't open " + path);
            return null;
        }
        DOOCSLayeredPane panel = new DOOCSLayeredPane();
        panel.setEditMode(true);
        panel.setDoocsXmlFilePath(fInfo.filepath);
        DOOCSParser.parseStringBuffer(panel, fInfo.buf);
        if (baseAddress != null) {
            EqAdr ba = new EqAdr(panel.getDoocsAddress() == null ? "" : panel.getDoocsAddress());
            ba.merge(baseAddress);
            panel.setFullDoocsAddress(ba.toString());
            DOOCSParser.inherit(panel);
        }
        addPanel(panel, fInfo.filename);
        return panel;
    }

    /**
     * Shows a panel in a new tab: the tab's scroll pane views a container holding the panel's
     * EditorPanel.
     */
    public void addPanel(DOOCSLayeredPane panel, String title) {
        EditorPanel epanel = new EditorPanel(panel);
        JPanel view = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        view.add(epanel);
        tpane.addTab(title, new JScrollPane(view));
        tpane.setSelectedIndex(tpane.getTabCount() - 1);
    }

    /**
     * @return the canvas of the tab shown now, or null
     */
    public EditorPanel getEditorPanel() {
        return getEditorPanel(tpane.getSelectedIndex());
    }

    public EditorPanel getEditorPanel(int index) {
        if (index < 0 || index >= tpane.getTabCount()) {
            return null;
        }
        JScrollPane sp = (JScrollPane) tpane.getComponentAt(index);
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
        if (panel.isRunMode() == run) {
            return;
        }
        panel.setEditMode(!run);
        if (run) {
            // addresses are passed down again, so that texts with $ parts are resolved
            DOOCSParser.inherit(panel);
        }
        panel.setRunMode(run);
        m_RunMode.setSelected(run);
    }

    private void exit() {
        for (int i = 0; i < tpane.getTabCount(); i++) {
            getEditorPanel(i).getPanel().setRunMode(false);
        }
        dispose();
        System.exit(0);
    }

    public static void setLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception ex) {
            System.err.println("jddd.setLookAndFeel: " + ex);
        }
    }

    /**
     * Shows every exception no one caught.
     */
    public static void setUncaughtExceptionHandler() {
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
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-file") && i + 1 < args.length) {
                filePath = args[++i];
            } else if (args[i].equalsIgnoreCase("-address") && i + 1 < args.length) {
                baseAddress = args[++i];
            }
        }
        final String file = filePath;
        final String address = baseAddress;
        SwingUtilities.invokeLater(() -> {
            jddd frame = new jddd();
            frame.setVisible(true);
            if (file != null) {
                frame.openFile(new File(file).getAbsolutePath(), address);
            }
        });
    }
}
