/*
 * Checks that, once the statistic table is refreshed from the repository, _SVN_ElkeMain reports a
 * panel last started before its cut-off. It must leave out both a recently started panel and an
 * old one under an excluded root.
 */
package dalriTia.jdddStatistic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The panels whose last start is over a year ago, as _SVN_ElkeMain main finds them
 * (after updating the table; roots /examples, /user, /group left out).
 */
class SVNElkeMainTest {

    static final long DAY = 24 * 3600 * 1000L;

    @Test
    void listsPanelsNotStartedForAYear() throws Exception {
        String id = "" + System.nanoTime();
        long now = System.currentTimeMillis();
        String insert = "INSERT INTO PANELS (NAME, STARTED, STOPPED) VALUES (?, ?, ?)";
        // Old and Recent are committed under elke/ and UserOld under user/, a root the analysis
        // excludes; only Recent started within the last year.
        for (String kind : new String[] {"Old", "Recent", "UserOld"}) {
            Fixture.commit((kind.equals("UserOld") ? "user/" : "elke/") + kind + id + ".xml", "<DOOCSLayeredPane/>");
            long started = now - (kind.equals("Recent") ? 1 : 400) * DAY;
            Fixture.update(insert, kind + id + ".xml", started, started + 1000);
        }

        _SVN_TBUpdater.sUpdateSVNStatistic();
        List<String> listed = new ArrayList<>();
        // The cut-off of 366 days lies between the 1-day and the 400-day starts, so of the
        // included panels only Old is older.
        new _SVN_ElkeMain(now - 366 * DAY, _SVN_TBUpdater.REPOSITORYPATH_NEW, entry -> listed.add(entry.name),
                "/examples", "/user", "/group").analyse();
        assertTrue(listed.contains("Old" + id + ".xml"), listed.toString());
        assertFalse(listed.contains("Recent" + id + ".xml"));
        assertFalse(listed.contains("UserOld" + id + ".xml"));
    }
}
