/** What the shortcut bar does. */
public class ActionHandler {
    /** A type 2 skill needs a target; any other skill plays here and goes to the server. */
    public static void useSkillShortcut(int skill) {
        Actor actor = Player.localActor;
        actor.lastSkill = skill;
        // A type 2 skill with no target stops here, after lastSkill is set, so the choice is kept
        // but nothing is animated or sent.
        if (SkillData.skillTypes[skill] == 2 && actor.target == null)
            return;
        EntityUtil.setFacingAndAnimate(actor, skill);
        EntityUtil.sendSkillUse(actor, skill);
    }

    /** Shortcuts from 100 up are items: message 12 with the item code. */
    public static void useItemShortcut(int code) {
        Player.localActor.lastSkill = code;
        // The item code goes out without its 100 offset: shortcut 105 sends the line "12 5".
        Game.send(new int[] { code - 100 }, 12);
    }
}
