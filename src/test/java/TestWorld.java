/*
 * Builds the fixture every test uses. phone starts MicroEmulator's headless emulator by reading
 * Headless's private emulator field. start loads the HUD and skill data on first use, resets
 * static game state, points Game.out at a shared buffer and feeds server lines through apply, and
 * sent returns and clears what Game wrote. Lines are split with Util.tokens, so a "-" in them
 * stands for an empty field.
 */
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/** A headless phone, and a world made of server lines as Game applies them. */
class TestWorld {
    // you at row 10, column 10 (x 320, y 160), keys 0 to 9: skills 1 2 3 4 81, items 101 102
    static final String YOU = "1 1 1 1 10 10 Hero Knights Brave 1 2 3 4 81 101 102 0 0 0";
    // monster 501 at home on row 11, column 8
    static final String MONSTER = "6 501 0 1 228 50 1";
    /**
     * One buffer serves the whole JVM: start resets it, and sent() empties it after each read.
     */
    static ByteArrayOutputStream sent = new ByteArrayOutputStream();

    /** Starts MicroEmulator's headless phone with these arguments. */
    static Common phone(String... args) throws Exception {
        // Reads a private field by reflection; if the library names it differently,
        // getDeclaredField throws NoSuchFieldException.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(new Headless());
        emulator.initParams(new ArrayList<>(Arrays.asList(args)),
                new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        return emulator;
    }

    /** A phone with the HUD and skill data, the lines applied, and Game's messages kept in sent. */
    static GameView start(String... lines) throws Exception {
        // Hud.shadowImage serves as a first-run flag, so the phone, Hud and SkillData are set up
        // once per JVM and later starts reuse them.
        if (Hud.shadowImage == null) {
            phone();
            // the phone finds images through the current MIDlet's class
            MIDletBridge.setCurrentMIDlet(new Game());
            Hud.load();
            SkillData.load();
        }
        // These static tables outlive a test, so they are cleared before each world is built; any
        // new static that keeps actors between tests needs clearing here as well.
        EntityUtil.actorTable.clear();
        EntityUtil.pendingActors = new Vector();
        EntityUtil.actorsChanged = true;
        Hud.targetList.removeAllElements();
        Game.out = sent;
        sent.reset();
        for (String line : lines)
            apply(line);
        GameView view = new GameView();
        // centerCamera reads Player.localActor, so the lines, or an earlier start, must have set
        // the local player.
        Util.centerCamera(Player.localActor.x, Player.localActor.y, Game.map);
        return view;
    }

    static void apply(String line) {
        Game.apply(Util.tokens(line));
    }

    static String sent() {
        String text = sent.toString();
        sent.reset();
        return text;
    }
}
