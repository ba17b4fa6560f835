package dalriTia.jdddStatistic;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * Der Handler verwaltet die Verbindung zur DB. Es wird genau eine Connection benutzt.
 *
 */
class _DBHandler {
  
  /** Weak reference to the current connection. */
  private volatile WeakReference<Connection> refConnection;

  /** Strong reference keeping the current connection reachable until it is replaced or closed. */
  private volatile Connection strongConnection;
	
	/**
	 * Erzeugt einen neuen Handler mit einer Verbindung zur db.
	 * @throws Exception
	 */
	public _DBHandler() throws Exception {
		super();
		// Connects immediately, so a failing database makes the constructor throw.
		this.recreateAndSetConnection(); 
	}
	
	/** 
	 * Liefert die einzige {@link Connection} die vorhanden ist.
	 * @throws Exception
	 */
	public final Connection getOrCreateAndSetConnection() throws Exception{
		Connection con = this.getConnection();
		// Reconnects if the connection was garbage-collected, is closed, or was never set.
		return (seemsToBeValid(con) ? con : this.recreateAndSetConnection());
	}

	/**
	 * Macht einen (versuch) die Verbindung zu schließen.
	 */
	public void close(){
    safelyCloseConnection(this.getConnection());
	}

  @Override
  protected void finalize() {
    // Finalization also closes the connection if the handler is dropped without close().
    this.close();
  }

  private final Connection getConnection() {
    WeakReference<Connection> ref = this.refConnection;
    return ref==null ? null : ref.get();
  }
  
  /**
   * Set the given connection. The old connection (if available) will be saftey closed.
   * @param con the connection to set.
   */
  private final void setConnection(Connection con) {
    Connection oldCon = this.getConnection();
    // A strong reference is held as well, so the connection stays reachable until it is replaced or
    // closed.
    this.strongConnection = con;
    this.refConnection = new WeakReference<Connection>(con);
    // The old connection is closed only after the new one is set.
    safelyCloseConnection(oldCon);
  }

  private void safelyCloseConnection(Connection con) {
    try {
      if (con!=null && !con.isClosed()) con.close();
    } catch (SQLException ex) {
      __Logging.log(Level.FINE, "Problem closing the connection."
          , this, "safelyCloseConnection", con);      
    }
  }

  private boolean seemsToBeValid(Connection con) throws SQLException {
    return (con!=null && !con.isClosed());
  }
	
	private final Connection recreateAndSetConnection() throws Exception {
	  // Create the connection
		Class.forName(JDDDStatisticConfig.JDBC_DRIVER);
		Connection con = DriverManager.getConnection(JDDDStatisticConfig.JDBC_CONNECT_URL
			  , JDDDStatisticConfig.JDBC_CONNECT_USER, passwordOrDefault(JDDDStatisticConfig.JDBC_CONNECT_PWD));
		// Configure: each statement commits at once
		con.setAutoCommit(true);
		
		// Set and return
		setConnection(con);
		return con;
	}
	
	private static String passwordOrDefault(String pw) throws UnsupportedEncodingException{
	  // Falls back to a fixed default when no password is configured.
	  return (pw==null ? new String(new byte[]{'C','H','A','N','G','E','M','E'}, "UTF8") : pw);
	}
	
}
