package dalriTia.jdddStatistic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * The handler holds its connection weakly: a write must outlive a connection that the garbage
 * collector takes between two steps (as it can between the updater's steps).
 */
class DBHandlerTest {

    @Test
    void writeSurvivesACollectedConnection() throws Exception {
        String name = "Gc" + System.nanoTime() + ".xml";
        _DBHandler db = new _DBHandler();
        try (PreparedStatement ps = db.getOrCreateAndSetConnection().prepareStatement(
                "INSERT INTO PANELS (NAME, STARTED, STOPPED) VALUES (?, 1, 2)")) {
            ps.setString(1, name);
            ps.executeUpdate();
        }
        for (int i = 0; i < 5; i++) {
            System.gc();
            Thread.sleep(100);
        }
        db.getOrCreateAndSetConnection();
        assertEquals(2L, ((Number) Fixture.row("SELECT STOPPED FROM PANELS WHERE NAME = ?", name)[0]).longValue());
    }
}
