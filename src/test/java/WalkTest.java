/*
 * Walks the local player with the arrow and star keys through GameView.keyPressed, keyReleased and
 * tick, checking pixel positions after single ticks. It covers one step right, a slide past
 * blocked tiles, no movement while certain statuses are set, and an automatic walk to an NPC that
 * ends with the NPC selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WalkTest {
    @Test
    public void heldArrowWalksAndSlidesPastABlockedTile() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU);
        Actor self = Player.localActor;
        view.keyPressed(-4);
        view.tick();
        view.keyReleased(-4);
        view.tick();
        // One tick with the key held moves x from 320 to 326; the tick after release adds nothing.
        assertEquals(326, self.x);
        assertEquals(160, self.y);

        // up from row 6, column 8 meets blocked (5, 7); (5, 8) is blocked too, so it slides left
        view = TestWorld.start("1 1 1 1 6 8 Hero - - 0 0 0 0 0 0 0 0 0 0");
        self = Player.localActor;
        view.keyPressed(-1);
        view.tick();
        // The start at row 6, column 8 is pixel (352, 112); the slide moves 6 pixels left and 3 up
        // and turns facing to 3.
        assertEquals(352 - 6, self.x);
        assertEquals(112 - 3, self.y);
        assertEquals(3, self.facing);
    }

    @Test
    public void frozenOrStunnedCannotMove() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU);
        Actor self = Player.localActor;
        TestWorld.apply("7 3 1 -1 0 0 1024 1 0 1 0");
        // The line with 1024 fills statusEffects[5], and the line with 512 replaces it with
        // statusEffects[0]. Each blocks movement on the next tick, and once both are clear a
        // single tick moves 6 pixels again.
        assertNotNull(self.statusEffects[5]);
        view.keyPressed(-4);
        view.tick();
        assertEquals(320, self.x);
        TestWorld.apply("7 3 1 -1 0 0 512 1 0 1 0");
        assertNull(self.statusEffects[5]);
        assertNotNull(self.statusEffects[0]);
        view.tick();
        assertEquals(320, self.x);
        TestWorld.apply("7 3 1 -1 0 0 0 1 0 1 0");
        view.tick();
        assertEquals(326, self.x);
    }

    @Test
    public void starWalksRoundTheWallToAnNpcAndSelectsIt() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU);
        Actor self = Player.localActor;
        view.keyPressed('*');
        // Key '*' sets Hud.autoTalk, and ticking stops when it clears or after 300 ticks.
        for (int n = 0; n < 300 && Hud.autoTalk; n++)
            view.tick();
        Npc elder = GameMap.findNpc(101);
        assertSame(elder.actor, self.target);
        assertTrue(elder.actor.selected);
        assertTrue(Math.abs(self.row - elder.row) <= 2 && Math.abs(self.col - elder.col) <= 2);
    }
}
