/*
 * Holds the whole state of one map actor as plain public fields, with no behaviour of its own.
 * Game fills a new Actor from a server line or the map file, EntityUtil moves and animates it on
 * each view tick, and SpriteRenderer draws it. The Vectors are queues those steps append to and
 * drain, such as the frame records SkillData.playSkill adds.
 */
import java.util.Vector;

/**
 * One thing on the map: the local player (type 3), another player (0), a monster (1) or an NPC
 * (2). EntityUtil reads and writes these fields directly.
 */
public class Actor {
    public int id;
    public int x;
    public int y;
    public int status;
    public int hp;
    public int maxHp;
    public int lastSkill;
    public int deathTimer;
    public int stepCount;
    public int idleTicks;
    public int approachSide;
    public int homeRow;
    public int homeCol;
    public int monsterType;
    public byte type;
    public byte spriteId;
    public byte row;
    public byte col;
    public byte direction;
    public byte facing;
    public byte animation;
    /**
     * Actors start at 6; Game lowers monsters to 2.
     */
    public byte speed = 6;
    public byte bodyType;
    public byte weaponSprite;
    public byte weaponLevel;
    public byte weaponEffectBase;
    public byte aiState;
    public byte mode;
    // the row and column a player walks to
    public byte spawnRow;
    public byte spawnCol;
    public short tile;
    public short homeTile;
    public String name = "";
    public boolean riding;
    public boolean selected;
    public boolean hostile;
    public boolean freeMove;
    public boolean busy;
    public boolean attackingMe;
    public boolean showIcon;
    public boolean iconActive;
    public boolean wanders;
    public Actor target;
    public byte[] weaponEffect;
    /**
     * Six slots, all null at first.
     */
    public byte[][] statusEffects = new byte[6][];
    public Vector path = new Vector();
    public Vector skillQueue = new Vector();
    public Vector effectFrames = new Vector();
    /**
     * SkillData.playSkill appends the attack action here as a frame record.
     */
    public Vector actionFrames = new Vector();
    public Vector hitEffects = new Vector();
    public Vector extraEffects = new Vector();
    public Vector damageNumbers = new Vector();
    public Vector pendingDamage = new Vector();
}
