/*
 * Checks that a position line near the player eases x from 320 to 328 toward 340 while setting y
 * to 155 and direction to 4 outright, and that a far position (2000, 1500) is taken at once.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SyncTest {
    @Test
    public void nearPositionsAreEasedAndFarOnesPlaced() throws Exception {
        TestWorld.start(TestWorld.YOU);
        Actor self = Player.localActor;
        TestWorld.apply("4 1 340 155");
        assertEquals(328, self.x);
        assertEquals(155, self.y);
        assertEquals(4, self.direction);
        // with no partner set
        TestWorld.apply("4 1 2000 1500");
        assertEquals(2000, self.x);
        assertEquals(1500, self.y);
    }
}
