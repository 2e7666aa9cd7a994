/*
 * Places other players from server lines and checks where they end up. A newcomer appears on its
 * spawn tile with no status; a player moved out of view is placed at once; one in view walks a
 * path; one whose target cannot be reached is placed directly. A second test checks that the draw
 * order from updateEntities sorts the visible actors by tile.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayersTest {
    @Test
    public void playersAppearOnTheirSpawnTileAndWalk() throws Exception {
        // Ann, hostile and busy, is placed only as a newcomer; Cid is out of view; each newcomer
        // starts with no status
        GameView view = TestWorld.start(TestWorld.YOU, "2 3 3 11 11 0 Rex - -", "2 4 2 1 18 0 Cid - -",
                "2 2 2 18 18 5 Ann - -", "7 0 3 -1 100 0 1 0 0 0 0");
        view.tick();
        assertEquals(0, EntityUtil.findActor(3).status);
        Actor ann = EntityUtil.findActor(2);
        // Ann's row 18, column 18 gives tile 18 * 20 + 18 = 378.
        assertEquals(18 * 20 + 18, ann.tile);
        // out of view, with a spawn out of view: placed there at once
        Actor cid = EntityUtil.findActor(4);
        TestWorld.apply("3 4 1 16");
        view.tick();
        assertEquals(1 * 20 + 16, cid.tile);
        // in view: walks there along a path
        Actor rex = EntityUtil.findActor(3);
        TestWorld.apply("3 3 12 13");
        view.tick();
        // The path is set on the first tick and then walked, with 100 ticks as the upper bound.
        assertFalse(rex.path.isEmpty());
        for (int n = 0; n < 100 && !rex.path.isEmpty(); n++)
            view.tick();
        assertEquals(12 * 20 + 13, rex.tile);
        // with no path there: placed there
        TestWorld.apply("3 3 5 8");
        view.tick();
        assertEquals(5 * 20 + 8, rex.tile);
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
