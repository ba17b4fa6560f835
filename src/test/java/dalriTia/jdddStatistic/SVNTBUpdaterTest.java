/*
 * Runs _SVN_TBUpdater main twice around new commits and checks the SVN_STATISTIC row found by the
 * file's full URL, which is the SURL column.
 */
package dalriTia.jdddStatistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * _SVN_TBUpdater main fills the statistics table from the repository; a second run after
 * a commit updates MS_LAST_CHANGED and COUNTNAME.
 */
class SVNTBUpdaterTest {

    static final String ROW = "SELECT NAME, AUTHOR, MS_LAST_CHANGED, COUNTNAME FROM SVN_STATISTIC WHERE SURL = ?";

    @Test
    void updatesTheStatisticsTable() throws Exception {
        String dir = "stat" + System.nanoTime();
        String name = "P" + System.nanoTime() + ".xml";
        String url = Fixture.REPO + "/" + dir + "/a/" + name;
        Fixture.commit(dir + "/a/" + name, "<DOOCSLayeredPane/>");
        _SVN_TBUpdater.main();
        Object[] first = Fixture.row(ROW, url);
        assertEquals(name, first[0]);
        assertEquals("jddd", first[1]);
        assertTrue(((Number) first[2]).longValue() > 0);
        // COUNTNAME is 1 while the name exists only once in the repository.
        assertEquals(1, ((Number) first[3]).intValue());

        // The pause lets the second commit's time differ in milliseconds from the first.
        Thread.sleep(10);
        Fixture.commit(dir + "/a/" + name, "<DOOCSLayeredPane name=\"changed\"/>");
        // A second file of the same name under b/ raises the count for that name to 2, while the
        // changed content under a/ moves MS_LAST_CHANGED later.
        Fixture.commit(dir + "/b/" + name, "<DOOCSLayeredPane/>");
        _SVN_TBUpdater.main();
        Object[] second = Fixture.row(ROW, url);
        assertTrue(((Number) second[2]).longValue() > ((Number) first[2]).longValue());
        assertEquals(2, ((Number) second[3]).intValue());
    }
}
