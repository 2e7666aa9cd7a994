/*
 * Starts the client: loads the HUD images and skill table, opens the server connection, then runs
 * a reader thread beside the GameView tick thread. The reader only queues incoming lines;
 * GameView.tick calls applyReceived, which applies them in arrival order on the tick thread, so
 * world state changes there. apply dispatches each line on its first number, building actors and
 * monsters into shared statics such as map, the Player records and EntityUtil's tables. send,
 * sendRequest and write are the outgoing side, one UTF-8 line per message.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts. It connects to the game server named by the JAD setting
 * Game-Server and talks to it in lines of space-separated tokens ("-" is an empty string).
 */
public class Game extends MIDlet implements Runnable {
    public static Player player;
    public static Actor partner;
    public static GameMap map;
    public static ChatLog chatLog = new ChatLog();
    static OutputStream out;
    // lines read from the server, applied on the view's tick
    static Vector received = new Vector();
    private StreamConnection connection;
    private GameView view;

    protected void startApp() throws MIDletStateChangeException {
        // A second startApp after a pause finds the view already made and keeps the existing
        // connection and threads.
        if (view != null)
            return;
        try {
            Hud.load();
            SkillData.load();
            connection = (StreamConnection) Connector.open(getAppProperty("Game-Server"));
            out = connection.openOutputStream();
        } catch (IOException e) {
            // A missing HUD image or failed connection refuses the start, carrying the error text.
            throw new MIDletStateChangeException(e.toString());
        }
        new Thread(this).start();
        view = new GameView();
        Display.getDisplay(this).setCurrent(view);
        new Thread(view).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        try {
            connection.close();
        } catch (IOException e) {
        }
    }

    /** Reads the server's lines until the connection ends. */
    public void run() {
        try {
            InputStream in = connection.openInputStream();
            Reader reader = new InputStreamReader(in, "UTF-8");
            // Each line is queued whole; an IOException or the end of the stream ends this thread
            // silently.
            for (String line; (line = Util.readLine(reader)) != null;)
                received.addElement(line);
        } catch (IOException e) {
        }
    }

    /** Applies the lines read so far, in order. */
    static void applyReceived() {
        while (!received.isEmpty()) {
            // Oldest first, so lines apply in the order the server sent them.
            String line = (String) received.elementAt(0);
            received.removeElementAt(0);
            apply(Util.tokens(line));
        }
    }

    /** One server line, by its first token; t holds the tokens and v their numbers. */
    static void apply(String[] t) {
        int[] v = new int[t.length];
        // A token that is not a number leaves 0 in v; text fields such as names are read from t.
        for (int n = 0; n < t.length; n++) {
            try {
                v[n] = Integer.parseInt(t[n]);
            } catch (NumberFormatException e) {
            }
        }
        switch (v[0]) {
        case 1: {
            // you: id spriteId mapId row col name guild title, then the shortcut bar
            map = GameMap.load(v[3]);
            player = Player.get(v[1]);
            // Type 3 marks the local player; row and column are tokens 4 and 5, and tokens 9
            // onward fill the shortcut bar.
            Actor actor = playerActor(t, v, 3, 4);
            EntityUtil.resetAnimation(actor);
            Player.localActor = actor;
            EntityUtil.targetX = actor.x;
            EntityUtil.targetY = actor.y;
            for (int n = 0; n < GameView.shortcuts.length; n++)
                GameView.shortcuts[n] = v[9 + n];
            break;
        }
        case 2: {
            // a player comes into view: id spriteId row col flags name guild title
            Actor actor = playerActor(t, v, 0, 3);
            // The walk target starts at the actor's own tile.
            actor.spawnRow = (byte) v[3];
            actor.spawnCol = (byte) v[4];
            // Flag bits: flags 5 (1 + 4) make an actor hostile and busy only.
            actor.hostile = (v[5] & 1) != 0;
            actor.freeMove = (v[5] & 2) != 0;
            actor.busy = (v[5] & 4) != 0;
            actor.showIcon = (v[5] & 8) != 0;
            actor.iconActive = (v[5] & 16) != 0;
            EntityUtil.actorTable.put(new Integer(v[1]), actor);
            // Rebuilds pendingActors with the newcomer first and the earlier entries after it.
            Vector pending = new Vector();
            pending.addElement(actor);
            for (int n = 0; n < EntityUtil.pendingActors.size(); n++)
                pending.addElement(EntityUtil.pendingActors.elementAt(n));
            EntityUtil.pendingActors = pending;
            EntityUtil.actorsChanged = true;
            break;
        }
        case 3: {
            // a player walks to row, col
            Actor actor = EntityUtil.findActor(v[1]);
            actor.spawnRow = (byte) v[2];
            actor.spawnCol = (byte) v[3];
            break;
        }
        case 4:
            EntityUtil.syncPosition(EntityUtil.findActor(v[1]), v[2], v[3], map);
            break;
        case 5:
            EntityUtil.setEquipment(EntityUtil.findActor(v[1]), (byte) v[2], (byte) v[3], (byte) v[4], v[5] == 1);
            break;
        case 6: {
            // a monster: id monsterType spriteId tile hp wanders
            Monster monster = new Monster();
            monster.id = v[1];
            Actor actor = monster.actor = new Actor();
            // Type 1, with the id and the spriteId from token 3; token 2 is the monster type.
            EntityUtil.setState(actor, 1, v[1], v[3]);
            actor.monsterType = v[2];
            // Placed facing direction 2; that tile also becomes home for respawn.
            EntityUtil.setTileFromIndex(actor, v[4], (byte) 2, map);
            actor.homeTile = actor.tile;
            actor.homeRow = actor.row;
            actor.homeCol = actor.col;
            actor.hp = actor.maxHp = v[5];
            actor.speed = 2;
            actor.wanders = v[6] == 1;
            EntityUtil.resetAnimation(actor);
            map.monsters.addElement(monster);
            break;
        }
        case 7: {
            // status: type id skill hp mp status damageType sourceId sourceType attack
            boolean attack = v[10] == 1;
            // Monsters and NPCs take the same fields without mp (token 5); players get it too.
            if (v[1] == 1)
                EntityUtil.updateStatus(GameMap.findMonster(v[2]), v[3], v[4], v[6], v[7], v[8], v[9], attack);
            else if (v[1] == 2)
                EntityUtil.updateStatus(GameMap.findNpc(v[2]), v[3], v[4], v[6], v[7], v[8], v[9], attack);
            else
                EntityUtil.updateStatus(Player.get(v[2]), v[3], v[4], v[5], v[6], v[7], v[8], v[9], attack);
            break;
        }
        case 8:
            GameMap.findMonster(v[1]).actor.target = EntityUtil.findActor(v[2]);
            break;
        case 9:
            partner = EntityUtil.findActor(v[1]);
            break;
        }
    }

    /**
     * The actor of a player line "kind id spriteId ... name guild title", with the name, guild
     * and title (tokens 6 to 8) given to Player.get(id), standing on the row and column at
     * tokens rowAt and rowAt + 1.
     */
    private static Actor playerActor(String[] t, int[] v, int type, int rowAt) {
        Player info = Player.get(v[1]);
        info.name = t[6];
        info.guild = t[7];
        info.title = t[8];
        Actor actor = new Actor();
        EntityUtil.setState(actor, type, v[1], v[2]);
        EntityUtil.setTileFromRowCol(actor, (byte) v[rowAt], (byte) v[rowAt + 1], (byte) 2, map);
        return actor;
    }

    /** Sends the line "id value...". */
    public static void send(int[] values, int id) {
        // values {5} with id 12 gives the line "12 5".
        StringBuffer line = new StringBuffer().append(id);
        for (int n = 0; n < values.length; n++)
            line.append(' ').append(values[n]);
        write(line.toString());
    }

    /** Sends the line "id", or "id data". */
    public static void sendRequest(Object data, int id) {
        write(data == null ? String.valueOf(id) : id + " " + data);
    }

    private static void write(String line) {
        try {
            // Each message is one UTF-8 line flushed at once; a failed write is dropped without
            // notice.
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
        }
    }
}
