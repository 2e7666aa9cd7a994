/*
 * Keeps the per-skill type and effect records read from /sk/skills.txt, plus fixed records for
 * marks and status effects. Every record follows the frame layout {spriteId, action, lastFrame,
 * currentFrame}, with an optional layer; playSkill puts records onto an actor's queues, which
 * SpriteRenderer advances and removes as they finish.
 */
import java.util.Vector;

/** Skill data and the effects of skills and status, as frame records. */
public class SkillData {
    // frame records {spriteId, action, lastFrame, currentFrame}
    public static byte[] selectedMark = { 1, 0, 3, 0 };
    public static byte[] selfMark = { 1, 1, 3, 0 };
    public static byte[] stunEffect = { 2, 0, 3, 0 };
    public static byte[] silenceEffect = { 2, 1, 3, 0 };
    public static byte[] poisonEffect = { 2, 2, 3, 0 };
    public static byte[] slowEffect = { 2, 3, 3, 0 };
    public static byte[] shieldEffect = { 2, 4, 3, 0 };
    public static byte[] freezeEffect = { 2, 5, 3, 0 };
    public static byte[] hitEffect = { 3, 0, 3, 0 };
    public static byte[] reviveEffect = { 4, 0, 3, 0 };
    // by skill: its type (1 self, 2 a target, 4 a player or self; 0 none) and its data
    public static byte[] skillTypes = new byte[128];
    public static Object[] skills = new Object[128];

    /**
     * /sk/skills.txt, a line a skill: "skill type hitSet hitRow hitLast castSet castRow castLast
     * castLayer". skills[skill] is {hit frame record, cast frame record with its layer}.
     */
    public static void load() {
        Vector lines = Util.readLines("/sk/skills.txt");
        for (int n = 0; n < lines.size(); n++) {
            String[] t = Util.tokens((String) lines.elementAt(n));
            int skill = Integer.parseInt(t[0]);
            skillTypes[skill] = Byte.parseByte(t[1]);
            // The hit record keeps four bytes; the cast record carries its layer as a fifth.
            skills[skill] = new Object[] {
                    new byte[] { Byte.parseByte(t[2]), Byte.parseByte(t[3]), Byte.parseByte(t[4]), 0 },
                    new byte[] { Byte.parseByte(t[5]), Byte.parseByte(t[6]), Byte.parseByte(t[7]), 0,
                            Byte.parseByte(t[8]) } };
        }
    }

    /** Appends a copy of effect with that action, current frame and layer. */
    public static void addEffect(Vector queue, byte[] effect, byte action, byte frame, byte layer) {
        // The copy keeps spriteId and lastFrame but takes the given action and frame, so drawing
        // it leaves the original's frame untouched.
        queue.addElement(new byte[] { effect[0], action, effect[2], frame, layer });
    }

    /**
     * Queues the attack action of the body (monsters: rows 6 to 8; others: 8 to 10 of their body
     * type's 14 rows) and the skill's cast effect.
     */
    public static void playSkill(Actor actor, int skill, int dirFrame) {
        Object[] data = (Object[]) skills[skill];
        // Unknown skills play nothing.
        if (data == null)
            return;
        // Body type 2 with direction frame 1 gives 8 + 1 + 28 = 37; a monster with frame 1 uses
        // row 7.
        int row = actor.type == 1 ? 6 + dirFrame : 8 + dirFrame + actor.bodyType * 14;
        // lastFrame 3 gives four frames, 0 to 3.
        actor.actionFrames.addElement(new byte[] { actor.spriteId, (byte) row, 3, 0 });
        byte[] cast = (byte[]) data[1];
        addEffect(actor.effectFrames, cast, cast[1], (byte) 0, cast[4]);
    }
}
