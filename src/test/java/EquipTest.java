/*
 * Applies equipment lines to the local player and checks the resulting weapon sprite, body type,
 * weapon effect and riding flag, and the speed after one held-key tick while riding. A later line
 * in the last band clears the effect and riding, and a line of zeros sets the sprite back to 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EquipTest {
    @Test
    public void weaponsAndRiding() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU);
        Actor self = Player.localActor;
        TestWorld.apply("5 1 145 5 3 1");
        assertEquals(60, self.weaponSprite);
        assertEquals(1, self.bodyType);
        assertEquals(13, self.weaponEffect[1]);
        assertTrue(self.riding);
        view.keyPressed(-4);
        view.tick();
        assertEquals(8, self.speed);
        // the last band, below grade 4: no effect
        TestWorld.apply("5 1 170 3 1 0");
        assertEquals(41, self.weaponSprite);
        assertNull(self.weaponEffect);
        assertFalse(self.riding);
        TestWorld.apply("5 1 0 0 0 0");
        assertEquals(0, self.weaponSprite);
    }
}
