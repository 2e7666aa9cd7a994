/*
 * An NPC from the map file: its id, home row and column, and the Actor that is drawn and walked.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class Npc {
    public static Image[] questIcons = new Image[3];
    // NPC images by number, filled by Util.loadImage
    public static Hashtable imageData = new Hashtable();

    public int id;
    public byte row;
    public byte col;
    public Actor actor;

    /** The per-tick update of a visible NPC: it walks along its path. */
    public void update() {
        // Uses Game.map, so the NPC must belong to the current map.
        EntityUtil.advanceAlongPath(actor, Game.map);
    }
}
