/*
 * Presses keys on a GameView and reads what Game wrote through TestWorld.sent. Because sent clears
 * the buffer, each assertion sees only what the latest presses sent. Skill keys need a target,
 * which fire (-5) picks from the other visible actors in turn, returning to the first once each
 * has been chosen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ShortcutTest {
    @Test
    public void skillsItemsAndDismount() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU, TestWorld.MONSTER);
        view.tick();
        view.keyPressed('1');
        assertEquals("", TestWorld.sent());
        view.keyPressed(-5);
        view.keyPressed('1');
        // With monster 501 chosen, key 1 sends a line carrying 501 and starts an effect on the
        // player.
        assertEquals("11 501 1 2\n", TestWorld.sent());
        assertFalse(Player.localActor.effectFrames.isEmpty());
        view.keyPressed(-6);
        // Key -6 sends the same line again; sent() was emptied at the previous check, so this line
        // is new.
        assertEquals("11 501 1 2\n", TestWorld.sent());
        view.keyPressed('0');
        assertEquals("11 1 0 1\n", TestWorld.sent());
        TestWorld.apply("5 1 145 5 3 1");
        view.keyPressed('5');
        // While riding, key 5 sends two lines, and riding ends at once.
        assertEquals("85\n12 1\n", TestWorld.sent());
        assertFalse(Player.localActor.riding);
    }

    @Test
    public void fireCyclesThroughTheOtherVisibleActors() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU, TestWorld.MONSTER);
        view.tick();
        // each other actor in view once, then the list is filled again
        int others = EntityUtil.visibleActors.size() - 1;
        assertTrue(others >= 2);
        Actor[] chosen = new Actor[others + 1];
        for (int n = 0; n <= others; n++) {
            view.keyPressed(-5);
            chosen[n] = Player.localActor.target;
            assertTrue(chosen[n].selected);
            assertNotSame(Player.localActor, chosen[n]);
            if (n > 0)
                assertFalse(chosen[n - 1].selected);
        }
        assertNotSame(chosen[0], chosen[1]);
        // After others + 1 presses the choice wraps round to the first actor, and each press
        // deselects the previous choice.
        assertSame(chosen[0], chosen[others]);
    }
}
