/*
 * Refreshes the SVN statistic table through one _DBHandler in five fixed steps. First all positive
 * MS_LAST_CHANGED values are negated and the SVN listing is upserted by URL. Then COUNTNAME is
 * recomputed, MS_LAST_STARTED is copied from the panel table and DAY_AGE is derived from it. The
 * order matters: rows missing from the listing stay negative while rewritten rows get SVN's time,
 * the name count includes new inserts, and DAY_AGE uses the start times just copied. A step whose
 * statement fails is reported on stderr, and the next step still runs.
 */
package dalriTia.jdddStatistic;

import editor.StartParameters;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.logging.Level;

/**
 * _DBHandler handles only the connection to the _db. The rest is in this class.
 * It reads the information from SVN and from the panel table and inserts or updates the information in the SVN statistic table.
 */
class _SVN_TBUpdater {

    public static final String SVNROOTPATH = "";
    /**
     * The repository path can be set with the system property jddd.statistic.repository; otherwise
     * the built-in default applies.
     */
    public static final String REPOSITORYPATH_NEW = System.getProperty("jddd.statistic.repository", "https://repo.example/svn/jddd");
    public static final String REPOSITORYPATH_STD = StartParameters.getInstance().getSvnRepository();

    public static void main(String... args) {
        sUpdateSVNStatistic();
    }

    /**
     * Calls new _SVN_TBUpdater(SVNROOTPATH, REPOSITORYPATH_NEW).updateSVNStatistic();
     */
    static void sUpdateSVNStatistic() {
        // Any exception from the update is printed, not rethrown, so callers such as
        // _SVN_ElkeMain.main carry on with their own work afterwards.
        String prefix = _SVN_TBUpdater.class.getSimpleName() + ".sUpdateSVNStatistic() ";

        System.out.println(prefix + "started " + new Date());

        long _start = System.currentTimeMillis();
        try {
            new _SVN_TBUpdater(SVNROOTPATH, REPOSITORYPATH_NEW).updateSVNStatistic();
        } catch (Exception ex) {
            System.err.println(prefix + ex.toString());
        }
        long _end = System.currentTimeMillis();

        System.out.println(prefix + "finished " + new Date());
        // Elapsed wall-clock time of the whole update, in milliseconds.
        System.out.println("It took " + (_end - _start) + " milli seconds.");
    }
    private final String svnStatisticsTableName = JDDDStatisticConfig.svnStatisticsTableName;
    private final String panelTableName = JDDDStatisticConfig.panelTableName;
    private final String svnRootPath;
    private final String repositoryPath;

    /**
     * Both paths are passed unchanged to _SVNDirEntries when the SVN step runs.
     */
    _SVN_TBUpdater(String svnRootPath, String repositoryPath) {
        this.svnRootPath = svnRootPath;
        this.repositoryPath = repositoryPath;
    }

    /**
     * run-able method for all updates
     * <br>
     * updates, inserts...
     */
    public final void updateSVNStatistic() throws Exception {
        // When no connection can be made, the method returns without touching the table; the
        // failure is only logged.
        _DBHandler dbHandler = createDBHandler();
        if (dbHandler == null) {
            return;
        }
        try {
            setAllToNegativeAbsValue_MS_LAST_CHANGED(dbHandler, svnStatisticsTableName);
            updateWithSVNInfos(dbHandler, svnStatisticsTableName, svnRootPath, repositoryPath);
            updateCountName(dbHandler, svnStatisticsTableName);
            updateWithPnlInfos(dbHandler, svnStatisticsTableName, panelTableName);
            updateDayAge(dbHandler, svnStatisticsTableName, System.currentTimeMillis());
        } finally {
            // The handler is closed even when a step throws.
            dbHandler.close();
        }
    }

    private _DBHandler createDBHandler() {
        try {
            return new _DBHandler();
        } catch (Exception ex) {
            String msg = this.getClass().getSimpleName() + ".createDBHandler() " + "Problem with db connection: " + ex.getMessage();
            __Logging.log(Level.SEVERE, msg, this, "createAndSetHandler");
            return null;
        }
    }

    /**
     * UPDATE RRRRR SET ms_last_changed = -ms_last_changed WHERE  ms_last_changed > 0
     */
    private void setAllToNegativeAbsValue_MS_LAST_CHANGED(_DBHandler dbHandler, String svnStatisticsTableName) throws Exception {
        // Only positive values are flipped, so 1000 becomes -1000 while -1000 and 0 stay as they
        // are. Repeating this step without an SVN pass in between changes nothing.
        String sql = "UPDATE " + svnStatisticsTableName + " SET ms_last_changed = -ms_last_changed WHERE  ms_last_changed > 0";
        PreparedStatement ps = null;
        try {
            ps = dbHandler.getOrCreateAndSetConnection().prepareStatement(sql);
            int nUpdate = ps.executeUpdate();
            System.out.println(this.getClass().getSimpleName() + ".setAllToNegativeAbsValue_MS_LAST_CHANGED(..., " + svnStatisticsTableName + ") on " + nUpdate + " values.");
        } catch (Exception ex) {
            System.err.println(this.getClass().getSimpleName() + ".setAllToNegativeAbsValue_MS_LAST_CHANGED(..." + ", " + svnStatisticsTableName + ") has an exception: " + ex);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * Check every change in SVN against the DB
     */
    private void updateWithSVNInfos(_DBHandler dbHandler, String svnStatisticsTableName, String svnRootPath, String repositoryPath) {
        System.out.println(this.getClass().getSimpleName() + ".updateWithSVNInfos(..." + ", \"" + svnStatisticsTableName + "\"" + ", \"" + svnRootPath + "\"" + ", \"" + repositoryPath + "\"" + ") starts.");
        _SVNDirEntries entries = null;
        try {
            entries = new _SVNDirEntries(svnRootPath, repositoryPath); // parses the SVN data for the root

            // Every listed entry is updated or inserted by its URL. The progress dots are printed
            // without a newline, and the println in finally ends that line.
            new _SVN_TBUpdater_FromSVN(dbHandler, svnStatisticsTableName).updateOrInsert(entries);

        } catch (Exception ex) {
            System.err.println("\n" + this.getClass().getSimpleName() + ".updateWithSVNInfos(...) error: " + ex);
        } finally {
            if (entries != null) {
                // Entries are closed on both success and failure.
                entries.close();
            }
            System.out.println();
        }
    }

    /**
     * Count similar names in DB
     */
    private void updateCountName(_DBHandler dbHandler, String svnStatisticsTableName) throws Exception {
        System.out.println(this.getClass().getSimpleName() + ".updateCountName(..." + ", " + svnStatisticsTableName + ") starts.");
        /*
         *  UPDATE RRRRR A SET A.COUNTNAME = (SELECT COUNT(B.NAME) FROM RRRRR B WHERE A.NAME = B.NAME GROUP BY B.NAME)
         */
        String sql = "UPDATE " + svnStatisticsTableName + " A" + " SET A.COUNTNAME =" + " (SELECT COUNT(B.NAME) FROM " + svnStatisticsTableName + " B " + " WHERE A.NAME = B.NAME GROUP BY B.NAME)";
        PreparedStatement ps = null;
        try {
            ps = dbHandler.getOrCreateAndSetConnection().prepareStatement(sql);
            int nUpdate = ps.executeUpdate();
            System.out.println(this.getClass().getSimpleName() + ".updateCountName(..., " + svnStatisticsTableName + ") on " + nUpdate + " values.");
        } catch (Exception ex) {
            System.err.println(this.getClass().getSimpleName() + ".updateCountName(..." + ", " + svnStatisticsTableName + ") has an exception: " + ex);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }

    }

    /**
     * Check every change in panels against the DB
     */
    private void updateWithPnlInfos(_DBHandler dbHandler, String svnStatisticsTableName, String panelTableName) throws Exception {
        System.out.println(this.getClass().getSimpleName() + ".updateWithPnlInfos(..." + ", " + svnStatisticsTableName + ", " + this.panelTableName + ") starts.");

        /*
         * UPDATE RRRRR A SET A.MS_LAST_STARTED = (SELECT MAX(STARTED) FROM PANELS B WHERE A.NAME = B.NAME AND B.STARTED IS NOT NULL GROUP BY B.NAME)
         */
        String sql = "UPDATE " + svnStatisticsTableName + " A" + " SET A.MS_LAST_STARTED =" + " (SELECT MAX(STARTED) FROM " + panelTableName + " B" + " WHERE A.NAME = B.NAME AND B.STARTED IS NOT NULL GROUP BY B.NAME)";
        PreparedStatement ps = null;
        try {
            ps = dbHandler.getOrCreateAndSetConnection().prepareStatement(sql);
            int nUpdate = ps.executeUpdate();
            System.out.println(this.getClass().getSimpleName() + ".updateWithPnlInfos(..., " + svnStatisticsTableName + ", " + panelTableName + ") on " + nUpdate + " values.");
        } catch (Exception ex) {
            System.err.println(this.getClass().getSimpleName() + ".updateWithPnlInfos(..." + ", " + svnStatisticsTableName + ") has an exception: " + ex);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    private void updateDayAge(_DBHandler dbHandler, String svnStatisticsTableName, long currentTimeMillis) throws Exception {
        System.out.println(this.getClass().getSimpleName() + ".updateDayAge(..." + ", " + svnStatisticsTableName + ", " + currentTimeMillis + ") starts.");
        /*
         *  UPDATE RRRRR SET DAY_AGE = Round((1314021364538 - MS_LAST_STARTED)/(24*3600*1000), 2)
         */
        String sql = "UPDATE " + svnStatisticsTableName + " SET DAY_AGE = Round((" + currentTimeMillis + " - MS_LAST_STARTED)/(24*3600*1000), 2)";
        PreparedStatement ps = null;
        try {
            ps = dbHandler.getOrCreateAndSetConnection().prepareStatement(sql);
            int nUpdate = ps.executeUpdate();
            System.out.println(this.getClass().getSimpleName() + ".updateDayAge(..., " + svnStatisticsTableName + ", " + currentTimeMillis + ") on " + nUpdate + " values.");
        } catch (Exception ex) {
            System.err.println(this.getClass().getSimpleName() + ".updateDayAge(..." + ", " + svnStatisticsTableName + ", " + currentTimeMillis + ") has an exception: " + ex);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }
}
