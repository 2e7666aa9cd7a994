/*
 * Checks the 20 × 20 tile grid of the test map, where a tile number is row * 20 + column. It
 * covers conversion between tiles and pixel centres, off-map and blocked tiles, the eight
 * neighbour slots, the nearest free tile, and FindPath.findPath around walls and into enclosed
 * tiles.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class PathTest {
    @Test
    public void tilesAndPixelsAreInverse() throws Exception {
        TestWorld.start(TestWorld.YOU);
        GameMap map = Game.map;
        for (int tile = 0; tile < 400; tile++) {
            int[] center = map.cellCenter(tile / 20, tile % 20);
            // Every tile's centre maps back to the same tile, so cellCenter and tileAt invert each
            // other over all 400 tiles.
            assertEquals(tile, map.tileAt(center[0], center[1]));
        }
        // Tile 210 is row 10, column 10, the same spot as YOU's x 320, y 160.
        assertArrayEquals(new int[] { 320, 160 }, map.tileToPixel(210));
        assertEquals(-1, map.tileAt(0, 0));
        // Tiles -1 and 400 fall outside 0..399 and count as blocked, so tileAt's -1 can be passed
        // straight to isBlocked.
        assertTrue(GameMap.isBlocked(-1));
        assertTrue(GameMap.isBlocked(400));
        assertTrue(GameMap.isBlocked(5 * 20 + 4));
    }

    @Test
    public void neighbourSlots() throws Exception {
        TestWorld.start(TestWorld.YOU);
        // The slots as offsets from 210: slot 0 is -21 (one row and one column back), 1 is +21, 2
        // is +19, 3 is -19, 4 is -1, 5 is +20, 6 is +1 and 7 is -20.
        int[] expected = { 189, 231, 229, 191, 209, 230, 211, 190 };
        for (int side = 0; side < 8; side++)
            assertEquals(expected[side], FindPath.neighbor(210, side));
        // up from (6, 8) is blocked, up from (0, 0) is off the map
        assertEquals(-1, FindPath.neighbor(6 * 20 + 8, 0));
        assertEquals(-1, FindPath.neighbor(0, 0));
        int free = FindPath.nearestFree(5 * 20 + 8);
        assertFalse(GameMap.isBlocked(free));
        assertTrue(Math.abs(free / 20 - 5) <= 1 && Math.abs(free % 20 - 8) <= 1);
    }

    @Test
    public void pathsGoRoundWallsAndNotIntoWalledInTiles() throws Exception {
        TestWorld.start(TestWorld.YOU);
        Vector path = new Vector();
        // The path must end on goal 88 (row 4, column 8), and each entry must be a free tile one
        // step from the entry before, beginning from start tile 128.
        FindPath.findPath(6, 8, 4, 8, path);
        assertEquals(new Integer(4 * 20 + 8), path.lastElement());
        int from = 6 * 20 + 8;
        for (int n = 0; n < path.size(); n++) {
            int step = ((Integer) path.elementAt(n)).intValue();
            assertFalse(GameMap.isBlocked(step));
            assertTrue(Math.abs(step / 20 - from / 20) <= 1 && Math.abs(step % 20 - from % 20) <= 1);
            from = step;
        }
        // The same Vector is reused; an enclosed goal leaves it empty, so no steps from the
        // previous search remain.
        FindPath.findPath(10, 10, 16, 15, path);
        assertTrue(path.isEmpty());
    }
}
