/*
 * Pairs a server monster id with its Actor, and gives the names of monster types from a resource
 * read once.
 */
import java.util.Vector;

public class Monster {
    private static Vector names;

    public int id;
    public Actor actor;
    public boolean removed;

    /** The name of a monster type: line `type` of /mo/names.txt. */
    public static String nameOf(int type) {
        // Read on first use only; type is a zero-based line index.
        if (names == null)
            names = Util.readLines("/mo/names.txt");
        return (String) names.elementAt(type);
    }

    /** A living monster back home returns to its spawn state: full hp, standing on homeTile. */
    public void respawn(GameMap map) {
        actor.hp = actor.maxHp;
        // Keeps the current direction.
        EntityUtil.setTileFromIndex(actor, actor.homeTile, actor.direction, map);
        EntityUtil.resetAnimation(actor);
    }
}
