/*
 * Refreshes the SVN statistic table, then streams the rows whose last start is more than 366 days
 * back or unknown into a pluggable IAnalysis callback, skipping rows below the excluded roots. The
 * constructor prefixes the roots with the repository path and builds one SELECT. analyse() opens a
 * _DBHandler, prepares that SELECT and maps each row to an immutable SvnStatEntry. Rows are handed
 * over until the rows run out, the callback returns false, or too many callbacks have thrown. Once
 * the handler has been created, it is closed on every path.
 */
package dalriTia.jdddStatistic;

import DalsaBex.dcutil.DCAlgUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;

/**
 * Runs an analysis over the entries of the SVN statistic table that were not started recently.
 */
class _SVN_ElkeMain {

    /**
     * The statistic update runs first so the selection sees current MS_LAST_CHANGED and
     * MS_LAST_STARTED values.
     */
    public static void main(String... args) {
        _SVN_TBUpdater.sUpdateSVNStatistic();
        long maxLastRunAcceptedInMS = System.currentTimeMillis() - ONE_YEAR_IN_MS;
        String repositoryPath = _SVN_TBUpdater.REPOSITORYPATH_NEW;
        IAnalysis myAnalysis = new IAnalysis() {
            int cnt = 0;
            @Override
            public boolean analyse(SvnStatEntry entry) throws Exception {
                System.out.println(entry.toString());
                // Pre-increment returns true for the first nine entries and false on the tenth
                // (cnt becomes 10), so at most ten rows are printed.
                return ++cnt < 10;
            }
        };
        new _SVN_ElkeMain(maxLastRunAcceptedInMS, repositoryPath, myAnalysis, "/examples", "/user", "/group").analyse();
    }

    /**
     * 366 days in milliseconds, 31,622,400,000; the L suffix keeps the product in long arithmetic,
     * because the value exceeds the int range.
     */
    private static final long ONE_YEAR_IN_MS = 366L * 24 * 3600 * 1000;

    static interface IAnalysis {

        /**
         * @return true proceed with the next Entry
         */
        public boolean analyse(SvnStatEntry entry) throws Exception;
    }

    /**
     * This class is a well defined low level (very public) class to transfer the DB-Entries to any analysis.
     */
    static final class SvnStatEntry {

        public final String name;
        public final String author;
        public final Date lastStarted;
        public final String sURL; // as Key in the DB

        /**
         * A non-positive start time becomes a null lastStarted. The SELECT's NVL turns a NULL
         * MS_LAST_STARTED into exactly such a 0.
         */
        private SvnStatEntry(String name, String author, long msLastStarted, String sURL) {
            this.name = name;
            this.author = author;
            this.lastStarted = msLastStarted <= 0 ? null : new Date(msLastStarted);
            this.sURL = sURL;
        }

        @Override
        public String toString() {
            return "'" + name + "', '" + author + "', " + lastStarted + ", '" + sURL + "'";
        }

        /**
         * Hashes on sURL only, which agrees with equals because entries that are equal always
         * share their sURL.
         */
        @Override
        public int hashCode() {
            return this.sURL.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            return (other instanceof SvnStatEntry) ? equals((SvnStatEntry) other) : false;
        }

        private boolean equals(SvnStatEntry other) {
            return this.sURL.equals(other.sURL)
                    && this.name.equals(other.name)
                    && this.author.equals(other.author)
                    && DCAlgUtil.equals(this.lastStarted, other.lastStarted);
        }
    }
    private static final String svnStatisticsTableName = JDDDStatisticConfig.svnStatisticsTableName;
    private static final int MAX_EXCEPTION_COUNT_IN_ANALYSIS = 1000;
    public final String sql;
    private final IAnalysis theAnalysis;

    /**
     * excludedRoots is the caller's varargs array and is rewritten in place before the SQL is
     * built from it.
     */
    _SVN_ElkeMain(long maxLastRunAcceptedInMS, String repositoryPath, IAnalysis theAnalysis, String... excludedRoots) {
        this.theAnalysis = theAnalysis;
        completeExcludedRootsWith(excludedRoots, repositoryPath);
        this.sql = calcSQL(maxLastRunAcceptedInMS, excludedRoots, svnStatisticsTableName);
    }

    /**
     * Roots that already start with the repository path are kept; the others get it prefixed, so
     * with repository path R, "/user" becomes "R/user".
     */
    private void completeExcludedRootsWith(String[] excludedRoots, String repositoryPath) {
        for (int i = 0; i < excludedRoots.length; ++i) {
            if (!excludedRoots[i].startsWith(repositoryPath)) {
                excludedRoots[i] = repositoryPath + excludedRoots[i];
            }
        }
    }

    /**
     * The cutoff is inlined as a literal. Rows whose MS_LAST_CHANGED the updater negated and its
     * SVN pass did not rewrite stay non-positive, and MS_LAST_CHANGED > 0 drops them. Each root
     * yields SURL not like 'root/%', which excludes the paths below a root but not the root path
     * itself. With no roots the AND block is left out entirely.
     */
    private String calcSQL(long maxLastRunAcceptedInMS, String[] excludedRoots, String tblName) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT NAME, AUTHOR, NVL(MS_LAST_STARTED, 0) AS LastStartedMS, SURL ").
                append("FROM ").append(tblName).append(" ").
                append("WHERE (MS_LAST_STARTED < ").append(maxLastRunAcceptedInMS).append(" OR MS_LAST_STARTED IS NULL) ").
                append("  AND (MS_LAST_CHANGED > 0) ");
        if (excludedRoots.length > 0) {
            sb.append("AND (");
            sb.append(" SURL not like '").append(excludedRoots[0]).append("/%' ");
            for (int i = 1; i < excludedRoots.length; ++i) {
                sb.append("AND SURL not like '").append(excludedRoots[i]).append("/%' ");
            }
            sb.append(") ");
        }
        sb.append("ORDER BY MS_LAST_STARTED Asc");
        return sb.toString();
    }

    /**
     * calls the analysis client on the rows as required by the analysis client.
     */
    @Deprecated
    void analyse() {
        // A null handler means the connection failed and createDBHandler already logged it, so
        // there is nothing to close.
        _DBHandler dbHandler = createDBHandler();
        if (dbHandler == null) {
            return;
        }
        try {
            analyse(dbHandler);
        } finally {
            dbHandler.close();
        }
    }

    /**
     * Preparation and query failures are only printed to stderr, and the statement is closed
     * afterwards in any case.
     */
    private void analyse(_DBHandler dbHandler) {
        PreparedStatement ps = null;
        try {
            ps = dbHandler.getOrCreateAndSetConnection().prepareStatement(sql);
            analyse(ps);
        } catch (Exception ex) {
            System.err.println(this.getClass().getSimpleName() + ".analyse(...) has an exception: " + ex);
        } finally {
            close(ps);
        }
    }

    /**
     * calls analyse(rs) on each row.
     */
    private void analyse(PreparedStatement ps) {
        try {
            ResultSet rs = ps.executeQuery();
            // The empty body is intended: the condition both advances the cursor and runs the
            // analysis. The loop stops at the last row or when analyse(rs) returns false.
            while (rs.next() && analyse(rs)) {
            }
        } catch (Exception ex) {
            System.err.println(getClass().getSimpleName() + ".analyse(...) Exception: " + ex.toString());
        }
    }

    /**
     * Counts failing rows across every call on this instance; it is never reset.
     */
    private int countAnalysisExceptions = 0;

    /**
     * calls the client with the entry from the SQL row
     */
    private boolean analyse(ResultSet rs) {
        try {
            SvnStatEntry entry = createEntryFrom(rs);
            return theAnalysis.analyse(entry);
        } catch (Exception ex) {
            // A failing row is skipped instead of ending the loop, until the 1000th failure: 999 <
            // 1000 continues, 1000 < 1000 stops.
            return ++countAnalysisExceptions < MAX_EXCEPTION_COUNT_IN_ANALYSIS;
        }
    }

    private SvnStatEntry createEntryFrom(ResultSet rs) throws SQLException {
        // Columns are read by position in SELECT order: NAME, AUTHOR, LastStartedMS, SURL. The
        // start time is read as a double and cast to long, which drops any fraction.
        int index = 1;
        return new SvnStatEntry(rs.getString(index++), rs.getString(index++), (long) rs.getDouble(index++), rs.getString(index++));
    }

    /**
     * Close failures are swallowed without any report.
     */
    private void close(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException ex) {
            }
        }
    }

    /**
     * Returns null instead of throwing when the connection cannot be set up, after logging the
     * failure at SEVERE.
     */
    private _DBHandler createDBHandler() {
        try {
            return new _DBHandler();
        } catch (Exception ex) {
            String msg = this.getClass().getSimpleName() + ".createDBHandler() " + "Problem with db connection: " + ex.getMessage();
            __Logging.log(Level.SEVERE, msg, this, "createAndSetHandler");
            return null;
        }
    }
}
