/*
 * Holds one map: its size, a blocked flag per tile, and the NPCs and monsters on it, with load
 * reading the layout and NPCs from a resource. The static helpers always work on Game.map, while
 * the instance methods convert between tiles and the diamond layout's pixels both ways, so tileAt
 * of a tile's top corner gives that tile back.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The diamond (isometric) tile map. tile = row × columns + col. The top corner of tile (r, c) is
 * at x = (c - r) × 16 + originX, y = (c + r) × 8, with originX = rows × 16, so screen up is
 * (r - 1, c - 1) and screen right is (r - 1, c + 1).
 */
public class GameMap {
    /**
     * Half of each is the step in the pixel formulas: 16 across and 8 down per row or column.
     */
    public static int tileWidth = 32;
    public static int tileHeight = 16;
    public static int scrollRow;
    public static int scrollCol;
    private static Hashtable images = new Hashtable();

    public int columns;
    public int rows;
    public boolean[] blocked;
    public Vector npcs = new Vector();
    public Vector monsters = new Vector();

    /**
     * /map/<id>.txt: "columns rows", then one line a row ('.' open, '#' blocked), then one line an
     * NPC: "npc id spriteId row col mode hp name".
     */
    public static GameMap load(int id) {
        Vector lines = Util.readLines("/map/" + id + ".txt");
        String[] size = Util.tokens((String) lines.elementAt(0));
        GameMap map = new GameMap();
        map.columns = Integer.parseInt(size[0]);
        map.rows = Integer.parseInt(size[1]);
        // Row r occupies indexes r × columns up to r × columns + columns - 1.
        map.blocked = new boolean[map.rows * map.columns];
        for (int r = 0; r < map.rows; r++) {
            String line = (String) lines.elementAt(1 + r);
            for (int c = 0; c < map.columns; c++)
                map.blocked[r * map.columns + c] = line.charAt(c) == '#';
        }
        // Every line after the grid is an NPC; its first token is not read.
        for (int n = 1 + map.rows; n < lines.size(); n++) {
            String[] t = Util.tokens((String) lines.elementAt(n));
            Npc npc = new Npc();
            npc.id = Integer.parseInt(t[1]);
            npc.row = Byte.parseByte(t[3]);
            npc.col = Byte.parseByte(t[4]);
            npc.actor = new Actor();
            // Type 2 marks an NPC; the actor stands on its tile facing direction 2.
            EntityUtil.setState(npc.actor, 2, npc.id, Integer.parseInt(t[2]));
            EntityUtil.setTileFromRowCol(npc.actor, npc.row, npc.col, (byte) 2, map);
            npc.actor.mode = Byte.parseByte(t[5]);
            npc.actor.hp = npc.actor.maxHp = Integer.parseInt(t[6]);
            npc.actor.name = t[7];
            map.npcs.addElement(npc);
        }
        return map;
    }

    /** A tile of the current map off the map counts as blocked. */
    public static boolean isBlocked(int tile) {
        // Always checks Game.map, whichever GameMap instance the caller holds.
        return tile < 0 || tile >= Game.map.blocked.length || Game.map.blocked[tile];
    }

    public static Image getImage(int n) {
        return Util.loadImage(n, images, "/map/");
    }

    public static Monster findMonster(int id) {
        for (int n = 0; n < Game.map.monsters.size(); n++) {
            Monster monster = (Monster) Game.map.monsters.elementAt(n);
            if (monster.id == id)
                return monster;
        }
        // null when no monster on Game.map has that id.
        return null;
    }

    public static Npc findNpc(int id) {
        for (int n = 0; n < Game.map.npcs.size(); n++) {
            Npc npc = (Npc) Game.map.npcs.elementAt(n);
            if (npc.id == id)
                return npc;
        }
        return null;
    }

    /** The top corner of a tile. */
    public int[] tileToPixel(int tile) {
        int row = tile / columns;
        int col = tile % columns;
        // With 10 rows, tile (2, 5) has its top corner at x = 3 × 16 + 160 = 208, y = 7 × 8 = 56.
        return new int[] { (col - row) * tileWidth / 2 + rows * tileWidth / 2, (col + row) * tileHeight / 2 };
    }

    /** The middle of a tile, where actors stand. */
    public int[] cellCenter(int row, int col) {
        int[] pos = tileToPixel(row * columns + col);
        // The diamond is 16 high, so its middle is 8 below the top corner: (208, 64) for that same
        // tile.
        pos[1] += tileHeight / 2;
        return pos;
    }

    // floor((2y - dx) / 32) with dx = x - originX; the shift floors negative values too
    public int rowAt(int x, int y) {
        return (2 * y - (x - rows * tileWidth / 2)) >> 5;
    }

    public int colAt(int x, int y) {
        // Centre (208, 64) on 10 rows: dx = 48, (128 + 48) >> 5 gives col 5, and rowAt gives (128
        // - 48) >> 5 = 2.
        return (2 * y + (x - rows * tileWidth / 2)) >> 5;
    }

    /** The tile under a point, -1 off the map. */
    public short tileAt(int x, int y) {
        int row = rowAt(x, y);
        int col = colAt(x, y);
        if (row < 0 || col < 0 || row >= rows || col >= columns)
            return -1;
        return (short) (row * columns + col);
    }
}
