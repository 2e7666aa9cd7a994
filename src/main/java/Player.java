/*
 * Keeps one record per player id in a table this class only adds to, plus statics for the local
 * player's Actor and two flags.
 */
import java.util.Hashtable;

/** What the server tells of a player; the drawn side is its Actor. */
public class Player {
    public static Actor localActor;
    public static boolean targetMarked;
    public static boolean debuffed;
    private static Hashtable players = new Hashtable();

    public int id;
    public String name = "";
    public String guild = "";
    public String title = "";
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int status;

    /** The player of that id, made on first use. */
    public static Player get(int id) {
        // Integer keys compare by value, so a fresh key finds the stored record.
        Player player = (Player) players.get(new Integer(id));
        if (player == null) {
            player = new Player();
            player.id = id;
            players.put(new Integer(id), player);
        }
        return player;
    }
}
