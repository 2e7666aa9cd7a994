/*
 * Applies status lines to a monster and to the local player and checks what becomes visible. It
 * covers numbers shown at once or queued, hits by others that change hp without a number, the
 * attackers list, and a notice plus a single chat line when the player is attacked.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StatusTest {
    @Test
    public void myHitsOnAMonsterGiveNumbersAndMisses() throws Exception {
        TestWorld.start(TestWorld.YOU, TestWorld.MONSTER);
        Actor actor = GameMap.findMonster(501).actor;
        TestWorld.apply("7 1 501 2 50 0 2 1 1 0 1");
        // The first hit shows its number at once, as {0, 0, 0}, and adds the monster to
        // EntityUtil.attackers.
        assertArrayEquals(new int[] { 0, 0, 0 }, (int[]) actor.damageNumbers.elementAt(0));
        assertTrue(EntityUtil.attackers.contains(actor));
        TestWorld.apply("7 1 501 2 30 0 1 1 1 0 1");
        // A second hit is queued instead; each pendingDamage entry is an Object[] whose element 1
        // is an int[] with the number first.
        int[] info = (int[]) ((Object[]) actor.pendingDamage.elementAt(0))[1];
        assertEquals(20, info[0]);
        assertEquals(1, info[1]);
        assertEquals(1, actor.extraEffects.size());
        // someone else's hit shows no number
        TestWorld.apply("7 1 501 2 10 0 0 1 9 0 1");
        // Nothing new is queued, yet hp follows the line and reads 10.
        assertEquals(1, actor.pendingDamage.size());
        assertEquals(10, actor.hp);
    }

    @Test
    public void anAttackOnMeShowsANoticeAndAChatLineOnce() throws Exception {
        TestWorld.start(TestWorld.YOU, TestWorld.MONSTER, "7 3 1 -1 100 60 0 1 0 1 0");
        Actor self = Player.localActor;
        TestWorld.apply("7 3 1 2 80 60 0 0 501 1 1");
        assertTrue(self.attackingMe);
        // The message area holds Object[] {text, colour} entries, so the newest notice's text is
        // element 0 of the last entry.
        assertTrue(((String) ((Object[]) Hud.messageArea.lastElement())[0]).startsWith("Hero "));
        assertEquals(1, Game.chatLog.lines.size());
        assertTrue(EntityUtil.attackers.contains(self));
        TestWorld.apply("7 3 1 2 70 60 0 0 501 1 1");
        // A repeated attack adds no second chat line, and the following line takes the player out
        // of attackers.
        assertEquals(1, Game.chatLog.lines.size());
        TestWorld.apply("7 3 1 2 0 60 4 0 501 1 1");
        assertFalse(EntityUtil.attackers.contains(self));
    }
}
