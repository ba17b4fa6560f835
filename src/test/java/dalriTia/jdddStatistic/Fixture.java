/*
 * Gives the statistic tests one shared setup. A static block points the statistic code and the
 * editor's start parameters at the test repository and account before any test uses them. commit
 * stores a file through the repository browser, while update and row run a parameterised statement
 * on a connection from _DBHandler and close the handler afterwards, so tests write panel rows with
 * update and read results back with row.
 */
package dalriTia.jdddStatistic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import editor.StartParameters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jsvnbrowser.JSVNBrowser;

/**
 * The servers .ci/run starts: the SVN repository (as user jddd) and the statistic's database.
 */
class Fixture {

    static final String REPO = "http://localhost:8089/svn/jddd";

    static {
        // Runs once, when the class is first used, so a test must touch Fixture before the code
        // under test reads these settings.
        System.setProperty("jddd.statistic.repository", REPO);
        StartParameters sp = StartParameters.getInstance();
        sp.setSvnRepository(REPO);
        sp.setSvnName("jddd");
        sp.setSvnPassword("jddd");
    }

    static void commit(String path, String text) {
        // The test fails when saveFile reports false.
        assertTrue(new JSVNBrowser().saveFile(text, path, null));
    }

    /** runs the statement with the values through the statistic's own handler */
    static void update(String sql, Object... values) throws Exception {
        _DBHandler db = new _DBHandler();
        try (PreparedStatement ps = db.getOrCreateAndSetConnection().prepareStatement(sql)) {
            // JDBC parameters count from 1, so values[0] binds the first ? in the statement.
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } finally {
            db.close();
        }
    }

    /** @return the first row's columns, or null */
    static Object[] row(String sql, Object... values) throws Exception {
        _DBHandler db = new _DBHandler();
        try (PreparedStatement ps = db.getOrCreateAndSetConnection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            // Only the first row is read, with every one of its columns; any later rows are
            // ignored.
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            return row;
        } finally {
            db.close();
        }
    }
}
