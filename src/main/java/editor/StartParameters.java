/*
 * Keeps the editor's start-up settings in one shared instance: window size and split-pane
 * dividers, grid, console and update options, printer, repository, plugin, external library and
 * last-used directory and file values. They are loaded from a properties file in the user's home
 * directory when the instance is first built, and written back by save. After loading, the
 * constructor builds a URLClassLoader over the plugin path and external libraries and resolves the
 * plugin into a local File. Changing the plugin path re-resolves that file, and changing the
 * external libraries rebuilds the class loader.
 */
package editor;

import JalveZo.ShowException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.security.auth.login.LoginContext;

import xmlparser.DOOCSParser;
import xmlparser.IntegerParser;

public class StartParameters {
  // name of the properties filename
  String m_PropertiesFilename = System.getProperty("user.home")
      + File.separatorChar + ".jddd";

  // 0,1. Properties for the application
  private URLClassLoader newCL;
  /**
   * Local copy or path of the plugin, set by setPluginFile; stays null while no plugin path is
   * configured.
   */
  private File pluginFile = null;

  // 2. Some Properties for the last used size
  private int m_Height = 750;    // height of main frame
  private int m_Width = 1070;    // width of main frame
  private int m_Divider_Hor1 = 200;     // divider hor info frame
  private int m_Divider_Hor2 = 600;     // divider hor for main frame 
  private int m_Divider_Ver1 = 350;     // divider ver for horizontal split frame


  // 3. Properties for Grid
  private boolean m_DefaultGrid = true;                      // use default grid
  private boolean m_ShowUpdateNotification = true;           // update notification
  private boolean m_ShowConsole = true;                      // Show Console
  private String m_Grid_XY = "10,10";                        // actual grid size

  // 4. Properties for the printer
  private String m_LastPrinter = null;
  private String m_DefaultPrinter = null;

  // 5. Properties for subversion repository
  private String m_SvnRepository = null;
  private String m_HttpRepository = null;
  private String m_SvnName = null;
  private String m_SvnPassword = null;

  // 6. Properties for Plugin
  private String m_PluginPath = null;
  
  // 7. Properties for external libraries 
  private String m_ExternalLibraries = null;
  
  // 8. Properties for last used directories
  private String m_Directory = System.getProperty("user.home");  // last used directory
  private String m_DataDirectory = System.getProperty("user.home");  // last used data directory
  private String m_SvnDirectory = null;  // last used subversion directory
  
  // 9. Properties for last used files
  private final Vector<String> m_Files = new Vector<String>();
  
  // 10. Properties for Jaas login 
  public LoginContext lc = null;
  
  private static StartParameters instance = null;

  /**
   * Order matters: read must run first so the plugin path and library list are known before the
   * class loader and plugin file are derived from them.
   */
  private StartParameters() {
    read();
    
    // set ClassLoader for plugin
    setClassLoader();
    
    // get plugin file
    setPluginFile();
  }
    
  /**
   * Lazily creates the single instance; synchronized so concurrent first calls cannot build two
   * and read the file twice.
   */
  public static synchronized StartParameters getInstance() {
    if (instance == null)
      instance = new StartParameters();
    return instance;
  }

  /**
  * read Properties
  *
  */
  private void read()
  {
    Properties properties = new Properties();

    // With no file present, every field keeps its initializer value.
    if (new File(m_PropertiesFilename).exists()) {
      InputStream inStream = null;
      try {
        inStream = new FileInputStream(m_PropertiesFilename);
        properties.load(inStream);
        // Each size value falls back to the current default when its key is absent, e.g. a missing
        // "height" yields 750.
        m_Height = IntegerParser.parseInt(properties.getProperty("height", Integer.toString(m_Height)));
        m_Width = IntegerParser.parseInt(properties.getProperty("width", Integer.toString(m_Width)));
        m_Divider_Hor1 = IntegerParser.parseInt(properties.getProperty("divider_hor1", Integer.toString(m_Divider_Hor1)));
        m_Divider_Hor2 = IntegerParser.parseInt(properties.getProperty("divider_hor2", Integer.toString(m_Divider_Hor2)));
        m_Divider_Ver1 = IntegerParser.parseInt(properties.getProperty("divider_ver1", Integer.toString(m_Divider_Ver1)));
        // Unlike the sizes, these booleans have no fallback: a missing key gives
        // parseBoolean(null), which is false, not the true default.
        m_DefaultGrid = Boolean.parseBoolean(properties.getProperty("defaultGrid"));
        m_ShowUpdateNotification = Boolean.parseBoolean(properties.getProperty("showUpdateNotification"));
        m_ShowConsole = Boolean.parseBoolean(properties.getProperty("showConsole"));
        if (properties.getProperty("grid") != null)
          m_Grid_XY = properties.getProperty("grid");
        m_DefaultPrinter = properties.getProperty("defaultPrinter");
        m_PluginPath = properties.getProperty("pluginPath");
        m_ExternalLibraries = properties.getProperty("externalLibraries");
        if (properties.getProperty("svnRepository") != null)
          m_SvnRepository = properties.getProperty("svnRepository");
        if (properties.getProperty("svnName") != null)
          m_SvnName = properties.getProperty("svnName");
        // Directories are taken as stored, so an absent key sets them to null instead of the home
        // directory.
        m_Directory = properties.getProperty("directory");
        m_DataDirectory = properties.getProperty("dataDirectory");
        m_SvnDirectory = properties.getProperty("svnDirectory");
        // Gaps are skipped: with only file0 and file3 stored, the list becomes those two entries
        // in that order.
        for (int i=0; i<20; i++) {
          String f = properties.getProperty("file"+i);
          if (f != null)
            m_Files.add(f);
        }
      } catch (IOException | NumberFormatException ex) {
        new ShowException(null, "StartParameters", ex);
      } finally {
        try {
          if (inStream != null)
            inStream.close();
        } catch (IOException ex) {
          new ShowException(null, "StartParameters", ex);
        }
      }
    }
  }

  /**
  * write Properties
  *
  */
  public void save(int newWidth, int newHeight, int newDividerHor1,
                   int newDividerHor2, int newDividerVer1) {
    Properties properties = new Properties();
    OutputStream outStream = null;

    // When no default printer was chosen, the last used printer is promoted and kept in the field,
    // so later calls see it as the default too.
    if (m_DefaultPrinter == null)
      m_DefaultPrinter = m_LastPrinter;
    try {
      properties.setProperty("height", Integer.toString(newHeight));
      properties.setProperty("width", Integer.toString(newWidth));
      properties.setProperty("divider_hor1", Integer.toString(newDividerHor1));
      properties.setProperty("divider_hor2", Integer.toString(newDividerHor2));
      properties.setProperty("divider_ver1", Integer.toString(newDividerVer1));
      properties.setProperty("defaultGrid", Boolean.toString(m_DefaultGrid));
      properties.setProperty("showUpdateNotification", Boolean.toString(m_ShowUpdateNotification));
      properties.setProperty("showConsole", Boolean.toString(m_ShowConsole));
      // Null values are skipped because Properties rejects null values with a
      // NullPointerException. The HTTP repository and the password have no key here, so they last
      // only for the current run.
      if (m_Grid_XY != null)
        properties.setProperty("grid", m_Grid_XY);
      if (m_DefaultPrinter != null)
        properties.setProperty("defaultPrinter", m_DefaultPrinter);
      if (m_SvnRepository != null)
        properties.setProperty("svnRepository", m_SvnRepository);
      if (m_SvnName != null)
        properties.setProperty("svnName", m_SvnName);
      if (m_PluginPath != null)
        properties.setProperty("pluginPath", m_PluginPath);
      if (m_ExternalLibraries != null)
        properties.setProperty("externalLibraries", m_ExternalLibraries);
      if (m_Directory != null)
        properties.setProperty("directory", m_Directory);
      if (m_DataDirectory != null)
        properties.setProperty("dataDirectory", m_DataDirectory);
      if (m_SvnDirectory != null)
        properties.setProperty("svnDirectory", m_SvnDirectory);
      // Files are renumbered from file0 in list order, so indices written here match what read
      // expects.
      for (int i=0; i<m_Files.size(); i++) {
        if (m_Files.get(i) != null)
          properties.setProperty("file"+i, m_Files.get(i));
      }

      // The whole file is rewritten, so keys not set above are dropped from it.
      outStream = new FileOutputStream(m_PropertiesFilename);
      properties.store(outStream, null);
    } catch (IOException ex) {
      new ShowException(null, "StartParameters", ex);
    } finally {
      try {
        if (outStream != null)
          outStream.close();
      } catch (IOException ex) {
        new ShowException(null, "StartParameters", ex);
      }
    }

  }

  // Width and Length and divider
  public int getHeight() {
    return m_Height;
  }
  public int getWidth() {
    return m_Width;
  }
  public int getDividerHor1() {
    return m_Divider_Hor1;
  }
  public int getDividerHor2() {
    return m_Divider_Hor2;
  }
  public int getDividerVer1() {
    return m_Divider_Ver1;
  }

  // Grid
  public boolean getDefaultGrid() {
    return m_DefaultGrid;
  }
  public void setDefaultGrid(boolean grid) {
    m_DefaultGrid = grid;
  }
  public boolean getShowUpdateNotification() {
    return m_ShowUpdateNotification;
  }
  public void setShowUpdateNotification(boolean show) {
    m_ShowUpdateNotification = show;
  }
  public boolean getShowConsole() {
    return m_ShowConsole;
  }
  public void setShowConsole(boolean show) {
    m_ShowConsole = show;
  }
  public String getGridXY() {
    return m_Grid_XY;
  }
  public void setGridXY(String grid) {
    m_Grid_XY = grid;
  }

  // Printer
  public String getLastPrinter() {
    return m_LastPrinter;
  }
  public void setLastPrinter(String printer) {
    m_LastPrinter = printer;
  }
  public String getDefaultPrinter() {
    return m_DefaultPrinter;
  }
  public void setDefaultPrinter(String printer) {
    m_DefaultPrinter = printer;
  }

  // Repository
  public String getSvnRepository() {
    return m_SvnRepository;
  }
  public void setSvnRepository(String repos) {
    m_SvnRepository = repos;
  }
  public String getHttpRepository() {
    return m_HttpRepository;
  }
  public void setHttpRepository(String repos) {
    m_HttpRepository = repos;
  }
  public String getSvnName() {
    return m_SvnName;
  }
  public void setSvnName(String name) {
    m_SvnName = name;
  }
  public String getSvnPassword() {
    return m_SvnPassword;
  }
  public void setSvnPassword(String passw) {
    m_SvnPassword = passw;
  }

  // Plugin
  public String getPluginPath() {
    return m_PluginPath;
  }
  /**
   * Re-resolves the plugin file, but the class loader is only rebuilt by setExternalLibraries.
   */
  public void setPluginPath(String path) {
    m_PluginPath = path;
    setPluginFile();
  }
  
  // External libraries
  public String getExternalLibraries() {
    return m_ExternalLibraries;
  }
  /**
   * Rebuilds the class loader, which also picks up the current plugin path.
   */
  public void setExternalLibraries(String libs) {
    m_ExternalLibraries = libs;
    setClassLoader();
  }
  
  // last used directory
  public String getDirectory() {
    return m_Directory;
  }
  public void setDirectory(String dir) {
    m_Directory = dir;
  }
  
  // last used data directory
  public String getDataDirectory() {
    return m_DataDirectory;
  }
  public void setDataDirectory(String dir) {
    m_DataDirectory = dir;
  }
  
  // last used subversion directory
  public String getSvnDirectory() {
    return m_SvnDirectory;
  }
  public void setSvnDirectory(String dir) {
    m_SvnDirectory = dir;
  }

  
  /**
   * Returns the live list, not a copy, so callers' changes affect what save writes.
   */
  public Vector getFiles() {
    return m_Files;
  }
  /**
   * Removes any case-insensitive match before inserting at the front, e.g. [a, b, c] plus "B"
   * gives [B, a, c]. A 21st entry pushes the oldest out.
   */
  public void addFile(String file) {
    for (int i=m_Files.size()-1; i>=0; i--)
      if (m_Files.get(i) != null) {
        if (m_Files.get(i).equalsIgnoreCase(file))
          m_Files.removeElementAt(i);
      }
    m_Files.insertElementAt(file, 0);
    if (m_Files.size() > 20)
      m_Files.removeElementAt(20);
  }
    
  /**
  * Set class loader using the external libraries
  *
  */
  private void setClassLoader()
  {
    try
    {
      // the current class loader
      ClassLoader oldCL = Thread.currentThread().getContextClassLoader();

      // new list of files
      List<URL> mylist = new ArrayList<URL>();
    
      // plugin library
      if (m_PluginPath != null && m_PluginPath.length() > 0) {
        // Values that URIValidator accepts as URIs are used as URLs; anything else is treated as a
        // local file path and converted to a file URL.
        if ( URIValidator.isValidURI( m_PluginPath ) ) {
          mylist.add(new URL(m_PluginPath));
        }
        else {
          File file = new File( m_PluginPath );
          mylist.add(file.toURI().toURL());
        }
      }
    
      // external libraries
      if (m_ExternalLibraries != null && m_ExternalLibraries.length() > 0) {
        // A malformed library entry ends the loop, but the loader is still built from the URLs
        // collected before it.
        try {
          // Entries are separated by whitespace, the StringTokenizer default.
          StringTokenizer st = new StringTokenizer(m_ExternalLibraries);
          while(st.hasMoreTokens()) {
            String entry = st.nextToken();
            if ( URIValidator.isValidURI( entry ) ) {
              mylist.add(new URL(entry));
            }
            else {
              File file = new File( entry );
              mylist.add(file.toURI().toURL());
            }
          }
        }
        catch (MalformedURLException ex) {
          System.out.println("1.StartParameters: " + ex);
        }
      }
    
      // The context class loader is the parent, so classes it can already load resolve through it
      // first.
      URL[] array = mylist.toArray(new URL[mylist.size()]);
      // create new class loader    
      newCL = new URLClassLoader(array, oldCL);
    } 
    catch (MalformedURLException mue) 
    {
      System.out.println("2.StartParameters: " + mue);
    }
  }

  /**
   * Can return null if no loader could be built.
   */
  public URLClassLoader getClassLoader() {
    return newCL;
  }

  /**
   * get the plugin file
   */
  private void setPluginFile()
  {
    InputStream in = null;
    OutputStream out = null;
    try
    {
      if (m_PluginPath != null && m_PluginPath.length() > 0) {
        // A remote plugin is downloaded into the home directory; a local one is referenced in
        // place.
        if ( URIValidator.isValidURI( m_PluginPath ) ) {
          
          URL url = new URL(m_PluginPath);
          
          in = url.openStream();
          // The substring keeps the leading slash, e.g. path "/lib/plug.jar" gives "/plug.jar",
          // appended after the home directory and separator.
          String filename = url.getPath().substring(url.getPath().lastIndexOf('/'));
          pluginFile = new File(System.getProperty("user.home")
            + File.separatorChar + filename);
          
          out = new FileOutputStream(pluginFile);
          byte[] buf = new byte[1024];
          int len;
          // Copies in 1024-byte chunks until read signals end of stream.
          while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
          }
        } else {
          // is in local directory
          pluginFile = new File( m_PluginPath );
        }
        // Reached only when resolving or downloading raised no exception, so a failed download
        // does not mark the plugin as loaded.
        DOOCSParser.setPluginLoaded(true, m_PluginPath);
      }
    } 
    catch (MalformedURLException mue) 
    {
      System.out.println("3.StartParameters: " + mue);
    } catch (IOException ex) {
      System.out.println("4.StartParameters: " + ex);
    } finally {
      try {
        // Both streams are closed here; if closing in fails, out is not closed.
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException ex) {
        System.out.println("5.StartParameters: " + ex);
      }
    }
  }

  /**
   * Null until a plugin path has been resolved; after a failed download it may point to a partly
   * written file.
   */
  public File getPluginFile() {
    return pluginFile;
  }

}
