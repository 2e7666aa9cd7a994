/*
 * Runs the game screen on its own thread: every 100 ms tick applies queued server lines, moves the
 * local actor and the rest of the world, recentres the camera, then repaints. tick, paint and the
 * key handlers are synchronized on the view, so keys and drawing never see a half-done tick. Keys
 * only record intent (a held arrow, a chosen skill, target or NPC) that the tick and EntityUtil
 * act on.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game screen: a 100 ms tick that moves the world, and the keys. */
public class GameView extends Canvas implements Runnable {
    // the skills (below 100) and items (100 up) on keys 0 to 9
    public static int[] shortcuts = new int[10];
    /**
     * The arrow key code while held, 0 when none.
     */
    private int heldKey;
    /**
     * Counts '*' presses to cycle through the map's NPCs.
     */
    private int nextNpc;
    /**
     * Indexes into EntityUtil.visibleActors in drawing order, as left by the last tick.
     */
    private int[] order = new int[0];

    public GameView() {
        setFullScreenMode(true);
        Util.viewWidth = getWidth();
        Util.viewHeight = getHeight();
    }

    public void run() {
        while (true) {
            tick();
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    synchronized void tick() {
        Game.applyReceived();
        GameMap map = Game.map;
        // Nothing moves until a server line of type 1 loads a map.
        if (map == null)
            return;
        Actor self = Player.localActor;
        if (heldKey != 0)
            EntityUtil.updateMovement(heldKey, self, map);
        EntityUtil.advanceAlongPath(self, map);
        order = EntityUtil.updateEntities(self, map, map.npcs, map.monsters);
        Util.centerCamera(self.x, self.y, map);
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0x304830);
        g.fillRect(0, 0, getWidth(), getHeight());
        GameMap map = Game.map;
        if (map == null)
            return;
        // Draws in world pixels from here; translated back before the HUD lines.
        g.translate(-Util.viewX, -Util.viewY);
        g.setColor(0x606060);
        for (int tile = 0; tile < map.blocked.length; tile++) {
            if (map.blocked[tile]) {
                int[] p = map.tileToPixel(tile);
                // The two triangles share the tile's left and right corners, forming its diamond
                // from top corner p down to p + 16.
                g.fillTriangle(p[0], p[1], p[0] - 16, p[1] + 8, p[0] + 16, p[1] + 8);
                g.fillTriangle(p[0], p[1] + 16, p[0] - 16, p[1] + 8, p[0] + 16, p[1] + 8);
            }
        }
        for (int n = 0; n < order.length; n++) {
            Actor actor = (Actor) EntityUtil.visibleActors.elementAt(order[n]);
            EntityUtil.drawEntity(g, actor, actor.x, actor.y, Util.viewX, Util.viewY, true, actor.direction);
        }
        g.translate(Util.viewX, Util.viewY);
        if (!Hud.messageArea.isEmpty())
            drawLine(g, Hud.messageArea.lastElement(), 0);
        Vector chat = Game.chatLog.lines;
        // The last three chat lines, newest at the bottom: with 5 lines, entries 2 to 4 sit 3, 2
        // and 1 font heights above the bottom edge.
        for (int n = Math.max(0, chat.size() - 3); n < chat.size(); n++)
            drawLine(g, chat.elementAt(n), getHeight() - (chat.size() - n) * Util.fontHeight);
    }

    // a {text, colour} line at y
    private void drawLine(Graphics g, Object line, int y) {
        Object[] text = (Object[]) line;
        Util.drawString(g, (String) text[0], 2, y, Graphics.TOP | Graphics.LEFT, ((Integer) text[1]).intValue());
    }

    protected synchronized void keyPressed(int key) {
        Actor self = Player.localActor;
        GameMap map = Game.map;
        if (self == null)
            return;
        // an arrow is held and walks on every tick
        if (key <= -1 && key >= -4) {
            heldKey = key;
            return;
        }
        int move = key;
        // A digit puts that slot's shortcut into lastSkill and is passed on as code -6.
        if (key >= '0' && key <= '9') {
            self.lastSkill = shortcuts[key - '0'];
            move = -6;
        }
        EntityUtil.updateMovement(move, self, map);
        if (key == -5) {
            // An empty list is refilled from everyone visible but self, so repeated presses step
            // through that snapshot in turn.
            if (Hud.targetList.isEmpty()) {
                for (int n = 0; n < EntityUtil.visibleActors.size(); n++)
                    if (EntityUtil.visibleActors.elementAt(n) != self)
                        Hud.targetList.addElement(EntityUtil.visibleActors.elementAt(n));
            }
            if (!Hud.targetList.isEmpty()) {
                if (self.target != null)
                    self.target.selected = false;
                self.target = (Actor) Hud.targetList.elementAt(0);
                Hud.targetList.removeElementAt(0);
                self.target.selected = true;
            }
        } else if (key == '#') {
            Hud.nameMode = (Hud.nameMode + 1) % 4;
        } else if (key == '*' && !map.npcs.isEmpty()) {
            // walk to the next NPC; the walk's end selects it
            Npc npc = (Npc) map.npcs.elementAt(nextNpc++ % map.npcs.size());
            FindPath.finalID = npc.row * map.columns + npc.col;
            Hud.autoTalk = true;
        }
    }

    protected synchronized void keyReleased(int key) {
        // Only releasing the held arrow stops the walk; other releases change nothing.
        if (key == heldKey)
            heldKey = 0;
    }
}
