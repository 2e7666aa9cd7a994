/*
 * Drives monster behaviour through GameView.tick after server lines have set up the world. It
 * covers a wandering monster choosing a path end near home; a monster chasing the player, dropping
 * a far target, walking home and being restored; and a dying monster that blinks over repeated
 * drawEntity calls until removed, then is revived. Tiles are numbered row * 20 + column, so home
 * 190 is row 9, column 10, and home 228 is row 11, column 8.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MonsterTest {
    @Test
    public void aWanderingMonsterWalksToASpotNearHome() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU, "6 503 0 1 190 50 1");
        Actor actor = GameMap.findMonster(503).actor;
        // away from home at row 9, column 10, and about to pick a spot
        EntityUtil.setTileFromRowCol(actor, (byte) 8, (byte) 13, (byte) 2, Game.map);
        actor.mode = 1;
        view.tick();
        int last = ((Integer) actor.path.lastElement()).intValue();
        // The last path entry is the chosen spot, and it must lie within 2 rows (tile / 20) and 2
        // columns (tile % 20) of home.
        assertTrue(Math.abs(last / 20 - 9) <= 2 && Math.abs(last % 20 - 10) <= 2);
    }

    @Test
    public void aMonsterChasesGivesUpReturnsAndRespawns() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU, TestWorld.MONSTER, "7 1 501 -1 20 0 0 1 0 1 0", "8 501 1");
        Actor actor = GameMap.findMonster(501).actor;
        Actor self = Player.localActor;
        // Ticks at most 100 times, stopping once the monster is within 32 pixels across and 16
        // down of the player, so a monster that never closes in fails the assertion instead of
        // hanging the test.
        for (int n = 0; n < 100 && (Math.abs(actor.x - self.x) > 32 || Math.abs(actor.y - self.y) > 16); n++)
            view.tick();
        assertTrue(Math.abs(actor.x - self.x) <= 32 && Math.abs(actor.y - self.y) <= 16);
        assertEquals(4, actor.speed);
        // a target more than 7 tiles from home is given up
        TestWorld.apply("2 2 2 1 19 0 Ann - -");
        TestWorld.apply("8 501 2");
        view.tick();
        view.tick();
        assertNull(actor.target);
        // Allows up to 200 ticks for aiState to reach 0; after that the monster must be back on
        // home tile 228 with hp 50 and speed 2, down from 4 during the chase.
        for (int n = 0; n < 200 && actor.aiState != 0; n++)
            view.tick();
        assertEquals(228, actor.tile);
        assertEquals(50, actor.hp);
        assertEquals(2, actor.speed);
    }

    @Test
    public void aDyingMonsterBlinksAndIsRemoved() throws Exception {
        TestWorld.start(TestWorld.YOU, TestWorld.MONSTER);
        Monster monster = GameMap.findMonster(501);
        TestWorld.apply("7 1 501 -1 0 0 4 1 0 1 0");
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        // Nineteen draws leave the monster in place and the twentieth marks it removed, so here
        // the blink lasts exactly 20 drawEntity calls.
        for (int n = 0; n < 19; n++)
            EntityUtil.drawEntity(g, monster.actor, 100, 100, 0, 0, true, (byte) 2);
        assertFalse(monster.removed);
        EntityUtil.drawEntity(g, monster.actor, 100, 100, 0, 0, true, (byte) 2);
        assertTrue(monster.removed);
        // skill -2 revives it
        TestWorld.apply("7 1 501 -2 50 0 0 0 0 1 0");
        assertFalse(monster.removed);
        assertEquals(0, monster.actor.status);
        assertFalse(monster.actor.effectFrames.isEmpty());
    }
}
