/*
 * Finds walking routes over the current Game.map grid with a breadth-first search through each
 * tile's eight open neighbours, and finds the nearest open tile around a given one. Tiles are
 * row-major indexes, and blockage is read through GameMap.isBlocked, so Game.map must be loaded
 * first. The caller's Vector is emptied and refilled with Integer tiles, first step first.
 */
import java.util.Vector;

/** Paths over the open tiles of Game.map, through the eight neighbours of each tile. */
public class FindPath {
    // the tile the local actor is walking to, -1 for none
    public static int finalID = -1;
    // row and column steps of the neighbour slots: up, down, left, right, up-left, down-left,
    // down-right, up-right
    private static final int[] ROW_STEP = { -1, 1, 1, -1, 0, 1, 0, -1 };
    private static final int[] COL_STEP = { -1, 1, -1, 1, -1, 0, 1, 0 };

    public static void findPath(int fromRow, int fromCol, int toRow, int toCol, Vector path) {
        GameMap map = Game.map;
        path.removeAllElements();
        // Either end off the map leaves the path empty rather than wrapping into another row.
        if (fromRow < 0 || fromCol < 0 || fromRow >= map.rows || fromCol >= map.columns
                || toRow < 0 || toCol < 0 || toRow >= map.rows || toCol >= map.columns)
            return;
        findPath(fromRow * map.columns + fromCol, toRow * map.columns + toCol, path);
    }

    /** Empties path, then fills it with Integer tiles from the first step to `to`. */
    public static void findPath(int from, int to, Vector path) {
        path.removeAllElements();
        // Standing still or a blocked end gives the caller an empty Vector.
        if (from == to || GameMap.isBlocked(from) || GameMap.isBlocked(to))
            return;
        // breadth first from `from`; came[t] is the tile t was reached from, plus one
        int[] came = new int[Game.map.blocked.length];
        int[] queue = new int[came.length];
        int head = 0;
        int tail = 0;
        queue[tail++] = from;
        came[from] = from + 1;
        // Every step costs the same, so `to` is first reached by the fewest steps, and the search
        // stops there.
        while (head < tail && came[to] == 0) {
            int tile = queue[head++];
            for (int side = 0; side < 8; side++) {
                int next = neighbor(tile, side);
                if (next >= 0 && came[next] == 0) {
                    came[next] = tile + 1;
                    queue[tail++] = next;
                }
            }
        }
        if (came[to] == 0)
            return;
        // Walks the parents back from `to`, inserting at the front, so the path runs from the step
        // after `from` to `to`, leaving `from` out.
        for (int tile = to; tile != from; tile = came[tile] - 1)
            path.insertElementAt(new Integer(tile), 0);
    }

    /** The neighbour in that slot, -1 when it is off the map or blocked. */
    public static int neighbor(int tile, int side) {
        GameMap map = Game.map;
        int row = tile / map.columns + ROW_STEP[side];
        int col = tile % map.columns + COL_STEP[side];
        if (tile < 0 || row < 0 || col < 0 || row >= map.rows || col >= map.columns)
            return -1;
        int next = row * map.columns + col;
        return GameMap.isBlocked(next) ? -1 : next;
    }

    /** The nearest open tile around a tile, ring by ring; -1 when there is none. */
    public static int nearestFree(int tile) {
        GameMap map = Game.map;
        int row = tile / map.columns;
        int col = tile % map.columns;
        // Ring d is the square border at distance d, scanned top row first, left to right; from
        // (5, 5) the first ring is (4, 4) to (6, 6). rows + columns rings reach every tile.
        for (int d = 1; d < map.rows + map.columns; d++)
            for (int r = row - d; r <= row + d; r++)
                for (int c = col - d; c <= col + d; c++)
                    if ((Util.abs(r - row) == d || Util.abs(c - col) == d) && r >= 0 && c >= 0
                            && r < map.rows && c < map.columns && !GameMap.isBlocked(r * map.columns + c))
                        return r * map.columns + c;
        return -1;
    }
}
