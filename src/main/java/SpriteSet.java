/*
 * Loads sprite sheets by folder and number and keeps them in one of three per-kind tables.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** A sheet of 32 × 48 cells: one row per action, one column per frame. */
public class SpriteSet {
    public static Hashtable bodyCache = new Hashtable();
    public static Hashtable monsterCache = new Hashtable();
    public static Hashtable skillCache = new Hashtable();

    // null when the sheet is missing
    public Image sheet;

    /** folder + id + ".png", kept in cache. */
    public static SpriteSet load(String folder, int id, Hashtable cache) {
        Integer key = new Integer(id);
        SpriteSet set = (SpriteSet) cache.get(key);
        // A failed load is stored too, with a null sheet, so a missing file is tried only once per
        // table.
        if (set == null) {
            set = new SpriteSet();
            try {
                set.sheet = Image.createImage(folder + id + ".png");
            } catch (IOException e) {
            }
            cache.put(key, set);
        }
        return set;
    }
}
