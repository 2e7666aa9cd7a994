/*
 * Holds the HUD's shared display state (name mode, target cycle, pending NPC talk, messages) and
 * the images it draws with. load must run before anything draws; Game.startApp calls it first, and
 * it also fills Npc.questIcons.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** What the screen shows beside the actors, and the images it draws them with. */
public class Hud {
    // 0 no names, 1 players' names with guilds, 2 all names, 3 all names with titles
    public static int nameMode;
    // select an NPC when the walk ends
    public static boolean autoTalk;
    /**
     * GameView fills this with visible actors and takes one off the front per select key.
     */
    public static Vector targetList = new Vector();
    public static Vector messageArea = new Vector();
    public static Image shadowImage;
    public static Image iconOn;
    public static Image iconOff;
    // strips of the glyphs 0123456789-
    public static Image digits;
    public static Image smallDigits;
    public static Image critDigits;
    public static Image critSmallDigits;
    public static Image healDigits;

    /**
     * Any missing image throws, which stops the client from starting.
     */
    public static void load() throws IOException {
        shadowImage = Image.createImage("/hud/shadow.png");
        iconOn = Image.createImage("/hud/iconOn.png");
        iconOff = Image.createImage("/hud/iconOff.png");
        digits = Image.createImage("/hud/digits.png");
        smallDigits = Image.createImage("/hud/smallDigits.png");
        critDigits = Image.createImage("/hud/critDigits.png");
        critSmallDigits = Image.createImage("/hud/critSmallDigits.png");
        healDigits = Image.createImage("/hud/healDigits.png");
        // Fills all three quest icon slots, /npc/quest0.png to quest2.png.
        for (int n = 0; n < 3; n++)
            Npc.questIcons[n] = Image.createImage("/npc/quest" + n + ".png");
    }
}
