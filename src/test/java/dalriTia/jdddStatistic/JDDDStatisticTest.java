/*
 * Checks the PanelStatistic figures for three inserted runs of a uniquely named panel, and checks
 * that a panel with no rows reports no data.
 */
package dalriTia.jdddStatistic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A panel's usage statistic from the panel table (MariaDB that .ci/run starts).
 */
class JDDDStatisticTest {

    static final long DAY = 24 * 3600 * 1000L;

    @Test
    void statisticOfRunsInTheSpan() throws Exception {
        // The nanoTime suffix keeps this test's panel name apart from rows left by earlier runs.
        String name = "Stat" + System.nanoTime() + ".xml";
        long now = System.currentTimeMillis();
        String insert = "INSERT INTO PANELS (NAME, STARTED, STOPPED) VALUES (?, ?, ?)";
        Fixture.update(insert, name, now - 2 * DAY, now - 2 * DAY + 60000);
        Fixture.update(insert, name, now - DAY, now - DAY + 120000);
        // Only the runs of 60 s and 120 s fall within the last year, since 400 days back is
        // outside it. So the count is 2, the mean is (60000+120000)/2 = 90000, each run deviates
        // from it by 30000, and the latest start, now - DAY, is the last usage.
        Fixture.update(insert, name, now - 400 * DAY, now - 400 * DAY + 5000);

        PanelStatistic ps = JDDDStatistic.createPanelStatistic(name);
        assertTrue(ps.hasData());
        assertEquals(now - DAY, ps.lastKnownUsageMS);
        assertEquals(2, ps.howOftenRunInYear);
        assertEquals(90000, ps.avgRunTimeMS);
        assertEquals(30000, ps.stddevRunTimeMS);

        PanelStatistic none = JDDDStatistic.createPanelStatistic("Never" + name);
        assertFalse(none.hasData());
        assertEquals(PanelStatistic.NODATA, none.lastKnownUsageMS);
    }
}
