/*
 * Writes SVN directory entries into the statistic table, keyed by SURL. It uses five statements
 * that the constructor prepares once on the handler's connection and every row then reuses.
 * updateOrInsert walks the entries, checks each URL with the exists query and runs either the
 * update or the insert; retrieve and delete work on the same key. close releases all the prepared
 * statements, and finalize calls it as a fallback.
 */
package dalriTia.jdddStatistic;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class  _SVN_TBUpdater_FromSVN implements Closeable {
	
	/**
	 * One progress dot is printed for every 200 processed entries; countUpdateOrInsert runs from 1
	 * to 200 and is reset there.
	 */
	private static final int EVERYN_ADOT = 200;
	
	private final _DBHandler dbHandler;
	private final String svnStatisticsTableName;
	private final PreparedStatement psExists;
	private final PreparedStatement psUpdate;
	private final PreparedStatement psInsert;
	private final PreparedStatement psRetrieve;
	private final PreparedStatement psDelete;
	/**
	 * Collects every statement so that close can release them together; an entry is null when its
	 * SQL was empty.
	 */
	private final PreparedStatement[] pssToBeClosed;
	private int countUpdateOrInsert;

	public _SVN_TBUpdater_FromSVN(_DBHandler dbHandler, String svnStatisticsTableName) throws Exception {
		this.dbHandler = dbHandler;
		this.svnStatisticsTableName = svnStatisticsTableName;
		this.psExists = createPreparedStatement(calcSQLExists(svnStatisticsTableName));
		this.psUpdate = createPreparedStatement(calcSQLUpdate(svnStatisticsTableName));
		this.psInsert = createPreparedStatement(calcSQLInsert(svnStatisticsTableName));
		this.psRetrieve = createPreparedStatement(calcSQLRetrieve(svnStatisticsTableName));
		this.psDelete = createPreparedStatement(calcSQLDelete(svnStatisticsTableName));
		this.pssToBeClosed = new PreparedStatement[] { psExists, psUpdate, psInsert, psRetrieve, psDelete };
 	}

	private String calcSQLExists(String tblName) {
		return "SELECT SURL FROM " + tblName + " WHERE SURL = ?";
	}

	private String calcSQLUpdate(String tblName) {
		return "UPDATE " + tblName + " SET NAME = ?, AUTHOR = ?, MS_LAST_CHANGED = ?, HASH = ? WHERE SURL = ?";
	}

	private String calcSQLInsert(String tblName) {
		return "INSERT INTO " + tblName + " " + "(SURL, NAME, AUTHOR, MS_FIRST_ENTERED, MS_LAST_CHANGED, MS_LAST_STARTED,HASH)"
				+ " VALUES" + " (?,?,?,?,?,?,?)";
	}

	private String calcSQLRetrieve(String tblName) {
		return "Select NAME, MS_LAST_CHANGED, AUTHOR, HASH FROM " + tblName + " WHERE SURL = ?";
	}

	private String calcSQLDelete(String tblName) {
		return "DELETE FROM " + tblName + " WHERE SURL = ?";
	}
	
	private PreparedStatement createPreparedStatement(String sql) throws Exception {
		try {
			// Empty SQL yields a null statement without any prepare call. A prepare failure is
			// printed and rethrown, so the constructor fails.
			return  sql.isEmpty() ? null : getOrCreateAndSetConnection().prepareStatement(sql);
		} catch (Exception ex) {
			System.err.println(this.getClass().getSimpleName() + ".createPreparedStatement(\"" + sql + "\") " + "throws " + ex);
			throw ex;
		}
	}

	private Connection getOrCreateAndSetConnection() throws Exception {
		return dbHandler.getOrCreateAndSetConnection();
	}
	
	/** 
	 * @param entries SVN Entries
	 * @throws SQLException 
	 */
	public void updateOrInsert(Iterable<_SVNDirEntry> entries) throws SQLException {
		// The first SQLException ends the whole pass, and the remaining entries are not processed.
		for (_SVNDirEntry svnEntry : entries) {
			updateOrInsert(svnEntry);
		}
	}

	void updateOrInsert(_SVNDirEntry svnEntry) throws SQLException {
		if (++countUpdateOrInsert == EVERYN_ADOT) {
			countUpdateOrInsert = 0;
			System.out.print(".");
		}
		// Existence is checked by URL only, so an entry whose name changed at the same URL is
		// updated in place rather than inserted again.
		if (exists(svnEntry)) {
			update(svnEntry);
		} else {
			insert(svnEntry);
		}
	}
	
	
	boolean exists(_SVNDirEntry svnEntry) throws SQLException {
		return exists(svnEntry.svnURLString);
	}

	void update(_SVNDirEntry svnEntry) throws SQLException {
		update(svnEntry.svnURLString, svnEntry.name, svnEntry.author, svnEntry.timeLastChangedInSVN, svnEntry.hash);
	}
	
	void insert(_SVNDirEntry svnEntry) throws SQLException {
		// MS_FIRST_ENTERED is the insert time. MS_LAST_STARTED starts at 0 until the panel step of
		// _SVN_TBUpdater overwrites it.
		insert(svnEntry.svnURLString, svnEntry.name, svnEntry.author, System.currentTimeMillis(), 
				svnEntry.timeLastChangedInSVN, 0, //0 = no info yet from panel and user use
				svnEntry.hash);
	}

	boolean exists(String svnURLString) throws SQLException {
		PreparedStatement ps = psExists;
		ps.setString(1, svnURLString);
		ps.execute();
		// For this SELECT, execute yields a result set and the update count is -1, so the answer
		// comes from whether a first row exists. The result set is closed when the statement is
		// next executed or closed.
		return ps.getUpdateCount() > 0 || ps.getResultSet().next();
	}

	/**
	 * Parameters follow the SQL order NAME, AUTHOR, MS_LAST_CHANGED, HASH, SURL. Writing the SVN
	 * time here replaces the negated MS_LAST_CHANGED left by _SVN_TBUpdater, and the int hash is
	 * bound as a double.
	 */
	void update(String svnURLString, String name, String author, double msLastChangedInSVN, int hash) throws SQLException {
		PreparedStatement ps = psUpdate;
		int index = 1;
		ps.setString(index++, name);
		ps.setString(index++, author);
		ps.setDouble(index++, msLastChangedInSVN);
		ps.setDouble(index++, hash);
		ps.setString(index++, svnURLString);
		ps.executeUpdate();
	}

	/**
	 * Values are bound in the order of the column list: SURL, NAME, AUTHOR, MS_FIRST_ENTERED,
	 * MS_LAST_CHANGED, MS_LAST_STARTED, HASH.
	 */
	private void insert(String svnURLString, String name, String author, double msFirstEntered, double msLastChangedInSVN, double msLastStarted, int hash)
			throws SQLException {
		PreparedStatement ps = psInsert;
		int index = 1;
		ps.setString(index++, svnURLString);
		ps.setString(index++, name);
		ps.setString(index++, author);
		ps.setDouble(index++, msFirstEntered);
		ps.setDouble(index++, msLastChangedInSVN);
		ps.setDouble(index++, msLastStarted);
		ps.setDouble(index++, hash);
		ps.executeUpdate();
	}

	void delete(String svnURLString) throws SQLException {
		PreparedStatement ps = psDelete;
		ps.setString(1, svnURLString);
		ps.executeUpdate();
	}

	/**
	 * Returns null when no row has this URL and also on an SQL error, which is only printed.
	 * Columns are passed in SELECT order, with the URL as the third argument.
	 */
	_SVNDirEntry retrieve(String svnURLString) {
		try {
			PreparedStatement ps = psRetrieve;
			ps.setString(1, svnURLString);
			ResultSet rs = ps.executeQuery();
			int index = 1;
			if (!rs.next()) {
				return null;
			}
			return new _SVNDirEntry(rs.getString(index++), (long) rs.getDouble(index++), svnURLString, rs.getString(index++),
					rs.getInt(index++));
		} catch (SQLException ex) {
			System.err.println(this.getClass().getSimpleName() + ".retrieve(\"" + svnURLString + "\") SQL Error: " + ex.toString());
			return null;
		}

	}

	@Override
	public String toString() {
		return super.toString() + " into " + svnStatisticsTableName;
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
	}

	/**
	 * Null entries are skipped, and safeClose reports each close failure, so one failing statement
	 * does not keep the others open.
	 */
	@Override
	public void close() {
		for (PreparedStatement ps : pssToBeClosed) {
			if (ps != null) {
				safeClose(ps);
			}
		}
	}
	
	private void safeClose(PreparedStatement ps) {
		try {
			ps.close();
		} catch (Exception ex) {
			System.err.println(this.getClass().getSimpleName() + ".safeClose(" + ps + ") error: " + ex);
		}
	}

}
