import static org.junit.Assert.*;

import org.junit.Test;

public class PlayersTest {
    @Test
    public void playersAppearOnTheirSpawnTileAndWalk() throws Exception {
        GameView view = TestWorld.start(TestWorld.YOU, "2 2 2 18 18 0 Ann - -", "2 3 3 11 11 0 Rex - -");
        view.tick();
        Actor ann = EntityUtil.findActor(2);
        assertEquals(18, ann.row);
        assertEquals(18, ann.col);
        // out of view with an out of view spawn: placed at once
        TestWorld.apply("3 2 18 16");
        view.tick();
        assertEquals(16, ann.col);
        // in view: walks there along a path
        Actor rex = EntityUtil.findActor(3);
        TestWorld.apply("3 3 12 13");
        view.tick();
        assertFalse(rex.path.isEmpty());
        for (int n = 0; n < 100 && !rex.path.isEmpty(); n++)
            view.tick();
        assertEquals(12 * 20 + 13, rex.tile);
    }

    @Test
    public void drawOrderFollowsTiles() throws Exception {
        TestWorld.start(TestWorld.YOU, TestWorld.MONSTER, "2 3 3 9 10 0 Rex - -");
        int[] order = EntityUtil.updateEntities(Player.localActor, Game.map, Game.map.npcs, Game.map.monsters);
        for (int n = 1; n < order.length; n++)
            assertTrue(((Actor) EntityUtil.visibleActors.elementAt(order[n - 1])).tile
                    <= ((Actor) EntityUtil.visibleActors.elementAt(order[n])).tile);
        assertEquals(EntityUtil.visibleActors.size(), order.length);
    }
}
