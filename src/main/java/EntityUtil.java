/*
 * Keeps the on-screen actors of the map in step each frame: it loads their sprites, draws them
 * with their effects and labels, moves them by key, path or position sync, runs the monster chase
 * states, and applies incoming HP and status changes. Each tick updateEntities adopts the
 * pendingActors list when actorsChanged is set, moves every actor, rebuilds visibleActors through
 * updateVisibility and returns the draw order. The caller then draws those actors through
 * drawEntity. The updateStatus overloads fill per-actor queues (skills, hit effects, pending
 * damage) that drawEntity later plays back, and the shared attackers list holds at most ten
 * actors. targetX and targetY are a single static step target that the key and path movement code
 * share.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EntityUtil {
    public static boolean enabled = false;
    /**
     * Pixel point that the current key-driven step is heading to. stepUpDown, stepLeftRight and
     * advanceAlongPath (for type 3 actors) set it, and atTarget compares against it, so only one
     * in-flight step is tracked for all actors at once.
     */
    public static int targetX;
    public static int targetY;
    /**
     * Half-widths passed to Util.randomRange when a wandering monster picks a new goal around its
     * home cell in updateAiState.
     */
    public static short wanderRangeCol = 2;
    public static short wanderRangeRow = 2;
    /**
     * Actors recently involved in attacks. Each updateStatus overload drops the oldest entry when
     * the size is above 9 before appending, so the list never grows past ten, and an actor is
     * removed when its hp reaches 0.
     */
    public static Vector attackers = new Vector(10);
    /**
     * Set by the attack key in updateMovement. It is cleared when the local target dies or leaves
     * view, unless keepAttacking is set.
     */
    public static boolean attacking;
    public static boolean keepAttacking;
    public static boolean autoFight;
    /**
     * updateEntities uses the three lists as a swap. When actorsChanged is set, active becomes
     * previous and pending becomes active. Actors not in previous are treated as newly arrived and
     * reset, then previous is emptied. The swap leaves pendingActors and activeActors naming the
     * same Vector until pendingActors is reassigned.
     */
    public static Vector previousActors;
    public static Vector pendingActors;
    public static Vector activeActors;
    /**
     * Emptied at the start of every updateEntities and refilled by updateVisibility. The indices
     * returned by sortedDrawOrder point into this Vector.
     */
    public static Vector visibleActors;
    /**
     * findActor looks up remote actors here by Integer id.
     */
    public static ActorTable actorTable;
    public static boolean actorsChanged;


    static {
        previousActors = new Vector();
        pendingActors = new Vector();
        activeActors = new Vector();
        visibleActors = new Vector();
        actorTable = new ActorTable();
        // Starting as true makes the first updateEntities adopt pendingActors.
        actorsChanged = true;
    }

    /**
     * Derives the weapon sprite, body type and optional glow effect from a raw weapon byte and
     * grade. Four blocks of eight item values each choose a body type, a sprite base and an effect
     * base. Grade 4 and above attaches a four-byte effect frame, and drawActor re-aims that frame
     * every draw.
     */
    public static void setEquipment(Actor actor, byte weapon, byte grade, byte level, boolean riding) {
        actor.weaponLevel = level;
        // The animation index depends on the riding flag (see resetAnimation), so a mount change
        // must recompute it.
        if (actor.riding != riding) {
            actor.riding = riding;
            resetAnimation(actor);
        }
        // Masking makes the signed byte an unsigned 0–255 value, so that items above 127 reach the
        // range tests.
        int item = weapon & 255;
        // With no weapon, only the sprite is cleared. drawActor requires weaponSprite to be
        // non-zero before it draws any effect, so a leftover effect array stays hidden.
        if (item == 0) {
            actor.weaponSprite = 0;
            return;
        }
        // An item outside the four blocks keeps base 0 and leaves bodyType as it was.
        int base = 0;
        int effectBase = 0;
        if (item >= 145 && item <= 152) {
            actor.bodyType = 1;
            base = 60;
            effectBase = 10;
        } else if (item >= 153 && item <= 160) {
            actor.bodyType = 0;
            base = 30;
            effectBase = 19;
        } else if (item >= 161 && item <= 168) {
            actor.bodyType = 0;
            base = 50;
            effectBase = 1;
        } else if (item >= 169 && item <= 176) {
            actor.bodyType = 1;
            base = 40;
            effectBase = 28;
        }
        // Each pair of items in a block shares one sprite. Item 150: (5 % 8 + 1) / 2 = 3, so the
        // sprite is 60 + 3 = 63. Item 153: (8 % 8 + 1) / 2 = 0, so the sprite is 30.
        actor.weaponSprite = (byte) (base + ((item - 145) % 8 + 1) / 2);
        // Grades below 4 drop the effect array entirely, and drawActor then skips the overlay.
        if (grade < 4) {
            actor.weaponEffect = null;
            return;
        }
        // Each grade step moves three frames further. Grade 5 in the 145–152 block gives 10 + 3 =
        // 13.
        actor.weaponEffectBase = (byte) (effectBase + (grade - 4) * 3);
        // The existing array is reused so a re-equip does not reallocate it.
        if (actor.weaponEffect == null)
            actor.weaponEffect = new byte[4];
        actor.weaponEffect[0] = 9;
        // Slot 1 is the only value that varies. It is the effect base plus the 0–2 direction
        // frame, and drawActor rewrites it every draw.
        actor.weaponEffect[1] = (byte) (actor.weaponEffectBase + directionToFrame(actor.direction));
        actor.weaponEffect[2] = 0;
        actor.weaponEffect[3] = 0;
    }

    /**
     * The byte casts truncate type and spriteId. type selects the drawing branch in drawActor and
     * the sprite folder in loadSprite.
     */
    public static void setState(Actor actor, int type, int id, int spriteId) {
        actor.type = (byte) type;
        actor.id = id;
        actor.spriteId = (byte) spriteId;
    }

    /**
     * Type 1 loads from the "/mo/" folder into the monster cache, type 4 loads from "/sk/" into
     * the skill cache, and every other type loads from "/gb/" into the body cache. Being static
     * synchronized, concurrent loads are serialized on the class.
     */
    public synchronized static SpriteSet loadSprite(int type, int id) {
        if (type == 1) {
            return SpriteSet.load("/mo/", id, SpriteSet.monsterCache);
        }
        if (type == 4) {
            return SpriteSet.load("/sk/", id, SpriteSet.skillCache);
        } else {
            return SpriteSet.load("/gb/", id, SpriteSet.bodyCache);
        }
    }

    /**
     * Draws the body alone. With no action queued it draws an idle pose chosen by type. Otherwise
     * the action frames play through drawActionOrEffect, which also draws the weapon. Afterwards
     * the weapon glow is layered on top.
     */
    private static void drawActor(Graphics g, Actor actor, int x, int y,
            int viewX, int viewY, boolean clip, byte direction) {
        if (actor.actionFrames.isEmpty()) {
            if (actor.type == 2) {
                Image image;
                // NPCs whose absolute id ends in 01 use shared map image 91. For example, id -301
                // gives 301 % 100 = 1. All other NPCs load an image by spriteId % 100.
                if (Util.abs(actor.id) % 100 == 1) {
                    image = GameMap.getImage(91);
                } else {
                    image = Util.loadImage(actor.spriteId % 100, Npc.imageData, "/npc/");
                }
                if (image != null) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    // The image is anchored at its bottom centre, 5 pixels below y. A 40×60 image
                    // at (100, 200) is drawn from (80, 145).
                    g.drawImage(image, x - width / 2, y - height + 5, 0);
                }
            } else if (actor.type == 3 || actor.type == 0) {
                // status bit 4: dead
                if ((actor.status & 4) == 4) {
                    // A dead player is forced off the mount and onto frame 4 + bodyType·14 (4 or
                    // 18). Once the dead bit clears while that frame is still shown,
                    // resetAnimation restores the standing frame.
                    actor.riding = false;
                    actor.animation = (byte) (4 + actor.bodyType * 14);
                } else if (actor.animation == (byte) (4 + actor.bodyType * 14))
                    resetAnimation(actor);
                // A riding actor draws the type's sprite 10 oriented by facing rather than by
                // direction.
                if (actor.riding) {
                    SpriteRenderer.drawSprite(g, loadSprite(actor.type, 10), actor, x, y, viewX, viewY, clip, actor.facing);
                } else {
                    SpriteRenderer.drawSprite(g, loadSprite(actor.type, actor.spriteId), actor, x, y, viewX, viewY, clip, direction);
                }
            } else if (actor.type == 1) {
                if ((actor.status & 4) == 4) {

                    // The path is cleared only on the first dying frame. The animation reset
                    // happens with it.
                    if (!actor.path.isEmpty()) {
                        actor.path.removeAllElements();
                        resetAnimation(actor);
                    }
                    // deathTimer counts draw calls. The sprite shows on counts 1–5 and then on
                    // even counts only (6 shown, 7 hidden, 8 shown), which produces the blink.
                    actor.deathTimer++;

                    // blink while dying
                    if (actor.deathTimer % 2 == 0 || actor.deathTimer <= 5) {
                        SpriteRenderer.drawSprite(g, loadSprite(actor.type, actor.spriteId), actor, x, y, viewX, viewY, clip, direction);
                    }
                    // Hud.targetList is emptied on every dying frame. If the local player was
                    // targeting this monster, the target is dropped and auto-attack stops, unless
                    // keepAttacking is set.
                    Hud.targetList.removeAllElements();
                    Monster monster = GameMap.findMonster(actor.id);
                    if (monster != null) {
                        if (Player.localActor.target != null
                                && Player.localActor.target.id == monster.id) {
                            if (!keepAttacking)
                                attacking = false;
                            Player.localActor.target.selected = false;
                            Player.localActor.target = null;
                        }
                        // After 20 drawn frames the monster is marked removed. updateEntities then
                        // skips it, and the reset status lets a revive start clean.
                        if (actor.deathTimer >= 20) {
                            actor.status = 0;
                            actor.deathTimer = 0;
                            monster.removed = true;
                        }
                    }

                } else
                    SpriteRenderer.drawSprite(g, loadSprite(actor.type, actor.spriteId), actor, x, y, viewX, viewY, clip, direction);
            }
        } else
            drawActionOrEffect(g, actor, x, y, viewX, viewY, actor.actionFrames, direction, false);

        // The glow needs a weapon sprite and an effect array, and is hidden while riding. Slot 1
        // is refreshed from the direction actually being drawn, which can differ from
        // actor.direction.
        if (actor.weaponSprite != 0 && actor.weaponEffect != null && !actor.riding) {
            actor.weaponEffect[1] = (byte) (actor.weaponEffectBase + directionToFrame(direction));
            SpriteRenderer.drawSprite(g, 4, 9, -1, -1, actor.weaponEffect, null, x, y, viewX, viewY,
                    clip, direction);
        }
    }

    /**
     * Draws one actor with everything attached, back to front: shadow, selection mark, back-layer
     * effects, body, name and label, HP bar, status overlays, quest or status icon, damage
     * numbers, front-layer effects, one hit effect, then queued extra frames. The queued extra
     * frames step also releases pending damage.
     */
    public static void drawEntity(Graphics g, Actor actor, int x, int y,
            int viewX, int viewY, boolean clip, byte direction) {
        int color = 0xffffff;
        byte layer = -1;
        // A queued skill starts only while the actor is not walking and no effect is playing.
        // Exactly one entry is taken per draw, and the queue is trimmed if it backed up.
        if (actor.path.isEmpty() && !actor.skillQueue.isEmpty()
                && actor.effectFrames.isEmpty()) {
            setFacingAndAnimate(actor, ((Byte) actor.skillQueue
                    .elementAt(0)).byteValue());
            actor.skillQueue.removeElementAt(0);
            trimQueue(actor.skillQueue);
        }
        if (!actor.effectFrames.isEmpty()) {
            // Byte 4 of the first queued effect frame selects its layer. With no effect, layer
            // stays -1, so the effect pass later runs in front.
            byte frame[] = (byte[]) actor.effectFrames.elementAt(0);
            layer = frame[4];
        }
        // Every type except NPCs gets the shadow image, offset 12 pixels left and 6 up.
        if (actor.type != 2)
            g.drawImage(Hud.shadowImage, x - 12, y - 6, 0);

        // The selected mark takes precedence, and only the type 3 actor shows selfMark when
        // unselected.
        if (actor.selected) {
            SpriteRenderer.drawSprite(g, 4, 1, -1, -1, SkillData.selectedMark, null, x, y, viewX, viewY, clip,
                    (byte) 1);

        } else if (actor.type == 3)
            SpriteRenderer.drawSprite(g, 4, 1, -1, -1, SkillData.selfMark, null, x, y, viewX, viewY, clip,
                    (byte) 1);
        // these effect layers are drawn behind the body
        if (layer == 3 || layer == 2 || layer == 11)
            drawActionOrEffect(g, actor, x, y, viewX, viewY, actor.effectFrames, direction, true);
        // The body is drawn after the back-layer effects, so those effects appear behind it.
        drawActor(g, actor, x, y, viewX, viewY, clip, direction);

        // The label stays empty unless a guild or title applies, so other types draw an empty
        // second line.
        String label = "";
        if (actor.type == 3) {
            // These two shared flags are recomputed only when the type 3 actor is drawn.
            // targetMarked follows bit 0x800 of its target. debuffed is true when any of bits 8,
            // 16, 32 or 64 is set.
            Player.targetMarked = actor.target != null
                    && (actor.target.status & 0x800) == 0x800;
            Player.debuffed = (actor.status & 8) == 8
                    || (actor.status & 16) == 16
                    || (actor.status & 32) == 32
                    || (actor.status & 64) == 64;
            color = 0xbe7f1;
            // Name mode 1 shows the guild and mode 3 shows the title, each wrapped in the two
            // escaped characters. Either is shown only when non-empty. The name itself is
            // refreshed only while some name mode is on or the actor is selected.
            if (Hud.nameMode == 1 && !Game.player.guild.equals(""))
                label = "\u3010" + Game.player.guild + "\u3011";
            else if (Hud.nameMode == 3
                    && !Game.player.title.equals(""))
                label = "\u3010" + Game.player.title + "\u3011";
            if (Hud.nameMode > 0 || actor.selected)
                actor.name = Game.player.name;
        } else if (actor.type == 0) {
            color = 0xbe7f1;
            // Remote players (type 0) read guild, title and name through Player.get keyed by the
            // actor id.
            if (Hud.nameMode == 1
                    && !Player.get(actor.id).guild.equals(""))
                label = "\u3010" + Player.get(actor.id).guild + "\u3011";
            else if (Hud.nameMode == 3
                    && !Player.get(actor.id).title.equals(""))
                label = "\u3010" + Player.get(actor.id).title + "\u3011";
            if (Hud.nameMode > 0 || actor.selected)
                actor.name = Player.get(actor.id).name;
            // A hostile remote player is coloured differently from a friendly one, but only until
            // the selection and attacker checks below.
            if (actor.hostile)
                color = 0xff33ff;
        } else if (actor.type == 1)
            actor.name = Monster.nameOf(actor.monsterType);
        else if (actor.type == 2)
            color = 0x00ff00;
        // Colour precedence ends with these two checks: attackingMe overrides selected, and
        // selected overrides the type colour.
        if (actor.selected)
            color = 0xffff00;
        if (actor.attackingMe)
            color = 0xff0000;

        // Because && binds tighter than ||, the type test applies only to name mode 1. Selected
        // actors and modes 2 and 3 show every type's name, while mode 1 shows only players (types
        // 0 and 3).
        if (actor.selected
                || Hud.nameMode == 2
                || Hud.nameMode == 3
                || Hud.nameMode == 1
                && (actor.type == 0 || actor.type == 3)) {
            // The name sits 45 pixels plus one font line above the anchor, and 20 pixels higher on
            // a mount. The label goes one more font line up.
            int nameY = y - 45 - Util.fontHeight;
            if (actor.riding)
                nameY -= 20;
            Util.drawString(g, actor.name, x, nameY, Graphics.TOP | Graphics.HCENTER, color);
            if (Hud.nameMode == 3 || Hud.nameMode == 1)
                Util.drawString(g, label, x, nameY - Util.fontHeight, Graphics.TOP | Graphics.HCENTER, color);
        }
        // By precedence, the bar shows for monsters and for NPCs with hp above 0. Its fill is
        // hp·40/maxHp pixels of a 40-pixel bar, so 30 of 120 hp gives 10 pixels, drawn 5 pixels
        // above the name line.
        if ((actor.selected || Hud.nameMode == 2 || Hud.nameMode == 3)
                && (actor.type == 1 || actor.type == 2 && actor.hp > 0))
            Util.drawBar(g, x - 20, y - 45 - Util.fontHeight - 5,
                    actor.hp * 40 / actor.maxHp, 40, 0);
        drawOverlays(g, actor, x, y, viewX, viewY);
        // NPC quest icons follow mode 0, 1 or 2 and are centred 20 pixels above the name line.
        // Other modes draw no icon.
        if (actor.type == 2) {
            if (actor.mode == 2)
                g.drawImage(Npc.questIcons[2], x - Npc.questIcons[2]
                        .getWidth() / 2, y - 45 - 20 - Util.fontHeight, 0);
            else if (actor.mode == 0)
                g.drawImage(Npc.questIcons[0], x - Npc.questIcons[0]
                        .getWidth() / 2, y - 45 - 20 - Util.fontHeight, 0);
            else if (actor.mode == 1)
                g.drawImage(Npc.questIcons[1], x - Npc.questIcons[1]
                        .getWidth() / 2, y - 45 - 20 - Util.fontHeight, 0);
        } else if ((actor.type == 3 || actor.type == 0) && actor.showIcon) {
            // The player icon is vertically centred on the name line. When the name is shown, it
            // moves right by half the name's width so it sits at the name's end.
            int iconX = x;
            int iconY = y - 45
                    - (Util.fontHeight + Hud.iconOn.getHeight()) / 2;
            if (actor.riding)
                iconY -= 20;
            if (actor.selected
                    || Hud.nameMode == 2
                    || Hud.nameMode == 3
                    || Hud.nameMode == 1
                    && (actor.type == 0 || actor.type == 3))
                iconX = x
                        + Util.font.stringWidth(actor.name) / 2;
            if (actor.iconActive)
                g.drawImage(Hud.iconOn, iconX, iconY, 0);
            else
                g.drawImage(Hud.iconOff, iconX, iconY, 0);
        }
        // Each entry is {value, age, flags}. drawDamageNumber ages each entry and removes it once
        // it expires.
        if (!actor.damageNumbers.isEmpty())
            for (int n = 0; n < actor.damageNumbers.size(); n++)
                drawDamageNumber(g, actor, n, (int[]) actor.damageNumbers.elementAt(n), x, y - 40);
        // Effects on layers other than 2, 3 and 11 draw here, in front of the body and labels.
        // This includes the no-effect case, layer -1.
        if (layer != 3 && layer != 2 && layer != 11)
            drawActionOrEffect(g, actor, x, y, viewX, viewY, actor.effectFrames, direction, true);

        // Only the head of the hit-effect queue draws each frame, with the queue handed to the
        // renderer together with its frame.
        if (!actor.hitEffects.isEmpty()) {
            byte hit[] = (byte[]) actor.hitEffects.elementAt(0);
            SpriteRenderer.drawSprite(g, 4, hit[0], -1, -1, hit,
                    actor.hitEffects, x, y, viewX, viewY, true, (byte) 1);
            trimQueue(actor.hitEffects);
        }
        // This runs last so pending damage numbers are queued after all other drawing for this
        // actor.
        drawQueuedFrames(g, actor, x, y, viewX, viewY, actor.extraEffects);
    }

    /**
     * Each non-null status slot draws with sprite set 4, using the slot's byte 0 as the sprite id.
     * A null array means no overlays.
     */
    private static void drawOverlays(Graphics g, Actor actor, int x, int y,
            int viewX, int viewY) {
        if (actor.statusEffects == null) {
            return;
        }
        for (int n = 0; n < actor.statusEffects.length; n++) {
            if (actor.statusEffects[n] == null)
                continue;
            SpriteRenderer.drawSprite(g, 4, actor.statusEffects[n][0], -1, -1, actor.statusEffects[n], null,
                    x, y, viewX, viewY, true, (byte) 1);
        }
    }

    /**
     * Bounds a queue. Once it holds 8 or more entries, the 5 oldest are dropped, so 8 becomes 3
     * and 9 becomes 4.
     */
    private static void trimQueue(Vector vector) {
        if (vector.size() >= 8) {
            for (int n = 0; n < 5; n++)
                vector.removeElementAt(0);

        }
    }

    /**
     * Plays the head of the extra-effect queue, then releases at most one pending damage entry as
     * a floating number. Nothing is released while the head frame has not reached its end.
     */
    private static void drawQueuedFrames(Graphics g, Actor actor, int x, int y,
            int viewX, int viewY, Vector vector) {
        byte frame[] = null;
        if (!vector.isEmpty()) {
            frame = (byte[]) vector.elementAt(0);
            SpriteRenderer.drawSprite(g, 4, frame[0], -1, -1, frame, vector, x, y, viewX,
                    viewY, true, (byte) 1);
            trimQueue(vector);
        }
        // wait until the current frame sequence has finished
        if (frame != null && frame[3] != frame[2])
            return;
        if (actor.pendingDamage != null && !actor.pendingDamage.isEmpty()) {
            // Entries come from the updateStatus overloads as {owner, {damage, status, actor type,
            // damage type}}. The recorded actor type picks which overload of addDamageMarker
            // receives the owner.
            Object entry[] = (Object[]) actor.pendingDamage.elementAt(0);
            int info[] = (int[]) entry[1];
            if (info[2] != 3 && info[2] != 0) {
                if (info[2] == 2) {
                    Npc npc = (Npc) entry[0];
                    // The status is passed as the marker flags. drawDamageNumber tests its bit 1
                    // to choose the critical digit images.
                    addDamageMarker(npc, info[0], (short) info[1], true);
                } else if (info[2] == 1) {
                    Monster monster = (Monster) entry[0];
                    addDamageMarker(monster, info[0], (short) info[1], true);
                }
            } else {
                Player player = (Player) entry[0];
                // A player entry whose actor is not in the table returns without removing the
                // entry. It therefore stays at the head and holds back every entry behind it until
                // the actor is found.
                if (findActor(player.id) == null)
                    return;
                addDamageMarker(player, info[0], (short) info[1], true);
            }
            actor.pendingDamage.removeElementAt(0);
            trimQueue(actor.pendingDamage);
        }
    }

    /**
     * Maps six status bits to fixed overlay slots: 0x200 to slot 0, 0x800 to 1, 0x2000 to 2,
     * 0x4000 to 3, 0x1000 to 4 and 0x400 to 5. A cleared bit empties its slot. statusEffects must
     * already hold at least six entries, because each index is written directly.
     */
    public static void updateEffectSlots(Actor actor) {
        if ((actor.status & 0x200) == 0x200)
            fillEffectSlot(actor, 0, SkillData.stunEffect);
        else
            actor.statusEffects[0] = null;
        if ((actor.status & 0x800) == 0x800)
            fillEffectSlot(actor, 1, SkillData.silenceEffect);
        else
            actor.statusEffects[1] = null;
        if ((actor.status & 0x2000) == 0x2000)
            fillEffectSlot(actor, 2, SkillData.poisonEffect);
        else
            actor.statusEffects[2] = null;
        if ((actor.status & 0x4000) == 0x4000)
            fillEffectSlot(actor, 3, SkillData.slowEffect);
        else
            actor.statusEffects[3] = null;
        if ((actor.status & 0x1000) == 0x1000)
            fillEffectSlot(actor, 4, SkillData.shieldEffect);
        else
            actor.statusEffects[4] = null;
        if ((actor.status & 0x400) == 0x400)
            fillEffectSlot(actor, 5, SkillData.freezeEffect);
        else
            actor.statusEffects[5] = null;
    }

    /**
     * An occupied slot is left alone, so a status that stays set does not restart its animation. A
     * new slot gets its own 4-byte copy of the template, so each actor plays its own frames.
     */
    private static void fillEffectSlot(Actor actor, int index, byte frames[]) {
        if (actor.statusEffects[index] != null)
            return;
        actor.statusEffects[index] = new byte[4];
        for (int n = 0; n < frames.length; n++)
            actor.statusEffects[index][n] = frames[n];

    }

    /**
     * Plays the head frame of an action or effect queue. Effects draw from sprite set 4 using
     * frame byte 0 and no weapon. Actions draw the actor's own type, sprite, weapon sprite and
     * weapon level. Frames with a negative byte 0 are skipped.
     */
    public static void drawActionOrEffect(Graphics g, Actor actor, int x, int y,
            int viewX, int viewY, Vector vector, byte direction, boolean effect) {
        if (!vector.isEmpty()) {
            byte frame[] = (byte[]) vector.elementAt(0);
            if (frame[0] >= 0) {
                SpriteRenderer.drawSprite(g, effect ? 4 : actor.type, effect ? frame[0]
                        : actor.spriteId, effect ? -1 : actor.weaponSprite,
                        effect ? -1 : actor.weaponLevel, frame, vector, x, y, viewX, viewY,
                        true, direction);
            }
            // When an action queue is found empty after drawing, the actor returns to its idle
            // frame. Effect queues leave the animation alone.
            if (vector.isEmpty() && !effect)
                resetAnimation(actor);
        }
    }

    /**
     * Sends message 11 with {target id, target type, skill}. Skill indices past the table are
     * ignored. Type 2 skills always use the current target. Type 1 skills always name the local
     * player with type 0. Type 4 skills fall back to the local player when there is no target or
     * the target is a monster or NPC. Other skill types send nothing.
     */
    public static void sendSkillUse(Actor actor, int skill) {
        if (skill > SkillData.skills.length - 1)
            return;
        if (SkillData.skillTypes[skill] == 2) {
            // A type 3 target is reported as type 0.
            byte targetType = actor.target.type != 3 ? actor.target.type : 0;
            Game.send(new int[] { actor.target.id, targetType, skill }, 11);
        } else if (SkillData.skillTypes[skill] == 1)
            Game.send(new int[] { Game.player.id, 0, skill }, 11);
        else if (SkillData.skillTypes[skill] == 4) {
            if (actor.target == null || actor.target.type == 1 || actor.target.type == 2) {
                Game.send(new int[] { Game.player.id, 0, skill }, 11);
                return;
            }
            byte targetType = actor.target.type != 3 ? actor.target.type : 0;
            Game.send(new int[] { actor.target.id, targetType, skill }, 11);
        }
    }

    /**
     * Linear tile index is row·columns + col. Row 3, column 5 on a 20-column map gives tile 65.
     * The pixel position comes from map.tileToPixel.
     */
    public static void setTileFromRowCol(Actor actor, byte row, byte col,
            byte direction, GameMap map) {
        actor.row = row;
        actor.col = col;
        actor.tile = (short) (row * map.columns + col);
        actor.direction = direction;
        int pos[] = map.tileToPixel(actor.tile);
        actor.x = pos[0];
        actor.y = pos[1];
    }

    /**
     * Inverse of setTileFromRowCol: tile 65 on 20 columns gives row 65 / 20 = 3 and column 65 % 20
     * = 5. The byte casts limit both to the byte range.
     */
    public static void setTileFromIndex(Actor actor, int tile, byte direction,
            GameMap map) {
        actor.tile = (short) tile;
        actor.direction = direction;
        actor.row = (byte) (tile / map.columns);
        actor.col = (byte) (tile % map.columns);
        int pos[] = map.tileToPixel(actor.tile);
        actor.x = pos[0];
        actor.y = pos[1];
    }

    /**
     * Keeps the pixel position as given and derives row, column and tile from it through the map.
     */
    public static void setTileFromCoords(Actor actor, int x, int y,
            byte direction, GameMap map) {
        actor.x = x;
        actor.y = y;
        actor.direction = direction;
        actor.row = (byte) map.rowAt(x, y);
        actor.col = (byte) map.colAt(x, y);
        actor.tile = (short) (actor.row * map.columns + actor.col);
    }

    /**
     * Monsters use the bare direction frame (0–2). Others use frame 0 on a mount, or 5 + direction
     * frame + bodyType·14 on foot. A side-facing actor with bodyType 1 gets 5 + 2 + 14 = 21.
     */
    public static void resetAnimation(Actor actor) {
        if (actor.type == 1) {
            actor.animation = (byte) directionToFrame(actor.direction);
        } else {
            actor.animation = (byte) (actor.riding ? 0 : 5
                    + directionToFrame(actor.direction) + actor.bodyType * 14);
        }
    }

    /**
     * Turns towards the target along its dominant axis. A positive dx means the target is to the
     * left, giving direction and facing 3; otherwise both become 4. Equal distances count as
     * vertical. Vertical turns set only direction, 1 when dy is positive and otherwise 2, and keep
     * the last horizontal facing.
     */
    public static void faceTarget(Actor actor) {
        if (actor.target != null) {
            int dx = actor.x
                    - actor.target.x;
            int dy = actor.y
                    - actor.target.y;
            if (Util.abs(dx) > Util.abs(dy)) {
                if (dx > 0) {
                    actor.direction = 3;
                    actor.facing = 3;
                } else {
                    actor.direction = 4;
                    actor.facing = 4;
                }
            } else if (dy > 0)
                actor.direction = 1;
            else
                actor.direction = 2;

        }
    }

    /**
     * Direction 1 gives frame 1, directions 3 and 4 share frame 2 (facing picks the side), and
     * every other value, including 2, gives frame 0.
     */
    private static byte directionToFrame(byte direction) {
        byte frame;
        switch (direction) {
        default:
            frame = 0;
            break;
        case 1:
            frame = 1;
            break;
        case 4:
        case 3:
            frame = 2;
            break;
        }
        return frame;
    }

    /**
     * faceTarget runs first so that the skill animation starts on the frame for the new direction.
     */
    public static void setFacingAndAnimate(Actor actor, int skill) {
        faceTarget(actor);
        SkillData.playSkill(actor, skill, directionToFrame(actor.direction));
    }

    /**
     * Only speeds that are multiples of 4 compare exactly against the step target. Any other speed
     * counts as arrived, so with speed 6 each key press starts a fresh step.
     */
    public static boolean atTarget(Actor actor) {
        if (actor.speed % 4 == 0) {
            return actor.x == targetX && actor.y == targetY;
        } else {
            return true;
        }
    }

    /**
     * Each axis within one speed of the target snaps onto it, then at most one axis moves by a
     * full speed, x before y. At x 10, target 14 and speed 6, x snaps to 14 and then y moves.
     */
    private static void stepTowardTarget(Actor actor) {
        if (Util.abs(actor.x
                - targetX) < actor.speed)
            actor.x = targetX;
        if (Util.abs(actor.y
                - targetY) < actor.speed)
            actor.y = targetY;
        if (actor.x < targetX)
            actor.x += actor.speed;
        else if (actor.x > targetX)
            actor.x -= actor.speed;
        else if (actor.y < targetY)
            actor.y += actor.speed;
        else if (actor.y > targetY)
            actor.y -= actor.speed;
    }

    /**
     * Moves both axes in one call, x at full speed and y at half speed, with y snapping when
     * within half a speed. Speed 6 moves 6 across and 3 down.
     */
    private static void stepDiagonalTowardTarget(Actor actor) {
        if (Util.abs(actor.x
                - targetX) < actor.speed)
            actor.x = targetX;
        if (Util.abs(actor.y
                - targetY) < actor.speed / 2)
            actor.y = targetY;
        if (actor.x < targetX)
            actor.x += actor.speed;
        else if (actor.x > targetX)
            actor.x -= actor.speed;
        if (actor.y < targetY)
            actor.y += actor.speed / 2;
        else if (actor.y > targetY)
            actor.y -= actor.speed / 2;
    }

    /**
     * Takes one vertical step for direction 1 (negative y) or 2 (positive y). On the grid's edge
     * rows and columns it tests a neighbouring tile and, if free, moves half a step vertically
     * plus a full step sideways. Inside the grid it probes one speed ahead: a free tile gives a
     * full vertical step, while a blocked one makes it slide toward whichever side is open. When
     * neither move applies the actor stays put.
     */
    private static void stepUpDown(GameMap map,
            Actor actor) {
        short next = -1;
        boolean leftBlocked = false;
        boolean rightBlocked = false;
        short step = 0;
        if (actor.direction == 2) {
            step = actor.speed;
        } else if (actor.direction == 1) {
            step = (short) -actor.speed;
        }
        short tile = map.tileAt(actor.x,
                actor.y);
        int row = tile / map.columns;
        int col = tile % map.columns;
        // The two opposite corner cells stop the step outright when it heads out of the grid
        // there.
        if (row == 0 && col == 0 && actor.direction == 1)
            return;
        if (row == map.rows - 1
                && col == map.columns - 1
                && actor.direction == 2) {
            return;
        } else if (row == 0 && actor.direction == 1
                || col == map.columns - 1
                && actor.direction == 2) {
            if (actor.direction == 1)
                tile--;
            else if (actor.direction == 2)
                tile = (short) (tile
                        + map.columns - 1);
            // A blocked side tile leaves the actor in place, because no other branch runs
            // afterwards.
            if (!GameMap.isBlocked(tile)) {
                targetY = step <= 0 ? actor.y
                        - actor.speed / 2 : actor.y
                        + actor.speed / 2;
                actor.facing = 3;
                targetX = actor.x
                        - actor.speed;
                actor.y += step / 2;
                actor.x -= actor.speed;
                return;
            }
        } else if (row == map.rows - 1
                && actor.direction == 2 || col == 0
                && actor.direction == 1) {
            if (actor.direction == 1)
                tile = (short) (tile
                        - map.columns);
            else if (actor.direction == 2)
                tile = (short) (tile
                        - map.columns + 1);
            if (!GameMap.isBlocked(tile)) {
                targetY = step <= 0 ? actor.y
                        - actor.speed / 2 : actor.y
                        + actor.speed / 2;
                actor.facing = 4;
                targetX = actor.x
                        + actor.speed;
                actor.y += step / 2;
                actor.x += actor.speed;
                return;
            }
        } else {
            if (actor.direction == 2)
                next = map.tileAt(actor.x,
                        actor.y + actor.speed);
            else if (actor.direction == 1)
                next = map.tileAt(actor.x,
                        actor.y - actor.speed);
            // The two side tiles are tested relative to the blocked tile. Exactly one open side
            // decides the slide. Both open uses the position test below only for speeds that are
            // not multiples of 4. Both blocked means no move.
            if (GameMap.isBlocked(next)) {
                // blocked ahead: slide around the corner that is open
                if (actor.direction == 2) {
                    leftBlocked = GameMap.isBlocked(next - 1);
                    rightBlocked = GameMap.isBlocked(next - map.columns);
                } else if (actor.direction == 1) {
                    rightBlocked = GameMap.isBlocked(next + 1);
                    leftBlocked = GameMap.isBlocked(next + map.columns);
                }
                if (!leftBlocked && rightBlocked) {
                    targetY = step > 0 ? actor.y
                            + actor.speed / 2 : actor.y
                            - actor.speed / 2;
                    actor.facing = 3;
                    targetX = actor.x
                            - actor.speed;
                    actor.y += step / 2;
                    actor.x -= actor.speed;
                } else if (leftBlocked && !rightBlocked) {
                    targetY = step > 0 ? actor.y
                            + actor.speed / 2 : actor.y
                            - actor.speed / 2;
                    actor.facing = 4;
                    targetX = actor.x
                            + actor.speed;
                    actor.y += step / 2;
                    actor.x += actor.speed;
                } else if (!leftBlocked && !rightBlocked
                        && actor.speed % 4 != 0) {
                    int pos[] = map.tileToPixel(next);
                    // With both sides open, the actor slides right when it stands right of the
                    // blocked tile's pixel x and left when it stands left. Being exactly level
                    // with it means no move.
                    if (actor.x > pos[0]) {
                        targetY = step > 0 ? actor.y
                                + actor.speed / 2 : actor.y
                                - actor.speed / 2;
                        actor.facing = 4;
                        targetX = actor.x
                                + actor.speed;
                        actor.y += step / 2;
                        actor.x += actor.speed;
                    } else if (actor.x < pos[0]) {
                        targetY = step > 0 ? actor.y
                                + actor.speed / 2 : actor.y
                                - actor.speed / 2;
                        actor.facing = 3;
                        targetX = actor.x
                                - actor.speed;
                        actor.y += step / 2;
                        actor.x -= actor.speed;
                    }
                }
            } else {
                // The step target is set a full speed away, which atTarget later compares against.
                targetY = step > 0 ? actor.y
                        + actor.speed : actor.y
                        - actor.speed;
                actor.y += step;
            }
        }
    }

    /**
     * Takes one horizontal step, negative x for direction 3 and positive for 4. Every branch that
     * does not return ends with the x step at the bottom, so the slides here are diagonal: a
     * half-speed vertical move plus a full x step. A blocked tile ahead picks the slide direction
     * from its two side tiles.
     */
    private static void stepLeftRight(GameMap map,
            Actor actor) {
        boolean leftBlocked = false;
        boolean rightBlocked = false;
        short step = 0;
        if (actor.direction == 3) {
            step = (short) (-actor.speed);
        } else if (actor.direction == 4) {
            step = actor.speed;
        }
        short tile = map.tileAt(actor.x,
                actor.y);
        int row = tile / map.columns;
        int col = tile % map.columns;
        // These corner cells stop a step heading out of the grid.
        if (row == 0
                && col == map.columns - 1
                && actor.direction == 4)
            return;
        if (row == map.rows - 1 && col == 0
                && actor.direction == 3)
            return;
        // Along row 0 heading 4 or column 0 heading 3, the step also drops half a speed, unless
        // the current tile itself is blocked.
        if (row == 0 && actor.direction == 4 || col == 0
                && actor.direction == 3) {
            if (GameMap.isBlocked(tile))
                return;
            targetX = actor.x;
            if (step > 0)
                targetX += actor.speed;
            else
                targetX -= actor.speed;
            targetY = actor.y + actor.speed / 2;
            actor.y += actor.speed / 2;
        } else if (row == map.rows - 1
                && actor.direction == 3 || col == map.columns - 1
                && actor.direction == 4) {
            // Along the last row heading 3 or the last column heading 4, the step rises half a
            // speed when the tile one row and one column back is free.
            short corner = (short) (tile
                    - map.columns - 1);
            if (GameMap.isBlocked(corner))
                return;
            targetX = actor.x;
            if (step > 0)
                targetX += actor.speed;
            else
                targetX -= actor.speed;
            targetY = actor.y - actor.speed / 2;
            actor.y -= actor.speed / 2;
        } else {
            // The probe uses the pixel one step ahead. The side tiles are picked differently per
            // direction.
            short next = map.tileAt(actor.x + step,
                    actor.y);
            boolean blocked = GameMap.isBlocked(next);
            if (actor.direction == 4) {
                leftBlocked = GameMap
                        .isBlocked(next + map.columns);
                rightBlocked = GameMap.isBlocked(next - 1);
            } else if (actor.direction == 3) {
                leftBlocked = GameMap
                        .isBlocked(next + 1);
                rightBlocked = GameMap
                        .isBlocked(next - map.columns);
            }
            if (blocked)
                if (leftBlocked && !rightBlocked) {
                    targetX = actor.x;
                    if (step > 0)
                        targetX += actor.speed;
                    else
                        targetX -= actor.speed;
                    targetY = actor.y - actor.speed / 2;
                    actor.y -= actor.speed / 2;
                } else if (!leftBlocked && rightBlocked) {
                    targetX = actor.x;
                    if (step > 0)
                        targetX += actor.speed;
                    else
                        targetX -= actor.speed;
                    targetY = actor.y + actor.speed / 2;
                    actor.y += actor.speed / 2;
                } else {
                    // With both sides open and a speed that is not a multiple of 4, the slide
                    // follows the actor's y against the blocked tile's vertical centre: below it
                    // goes down, above it goes up. Exactly at the centre, or with both sides
                    // blocked, there is no move.
                    if (leftBlocked || rightBlocked
                            || actor.speed % 4 == 0)
                        return;
                    int pos[] = map
                            .tileToPixel(next);
                    if (actor.y > pos[1]
                            + GameMap.tileHeight / 2) {
                        targetX = actor.x;
                        if (step > 0)
                            targetX += actor.speed;
                        else
                            targetX -= actor.speed;
                        targetY = actor.y + actor.speed / 2;
                        actor.y += actor.speed / 2;
                    } else {
                        if (actor.y >= pos[1]
                                + GameMap.tileHeight / 2)
                            return;
                        targetX = actor.x;
                        if (step > 0)
                            targetX += actor.speed;
                        else
                            targetX -= actor.speed;
                        targetY = actor.y - actor.speed / 2;
                        actor.y -= actor.speed / 2;
                    }
                }
            else {
                // On a free tile only the step target changes here, and x advances at the end.
                targetX = actor.x;
                if (step > 0)
                    targetX += actor.speed;
                else
                    targetX -= actor.speed;
            }
        }
        actor.x += step;
    }

    /**
     * Per-frame movement for a key-driven actor. Keys -1 to -4 start a step in directions 1, 2, 3
     * and 4 only once the previous step has reached targetX and targetY; until then they keep
     * finishing it, diagonally if both axes still differ. Key -6 fires the last shortcut. Any
     * other key drifts towards the step target while no path is set.
     */
    public static void updateMovement(int key, Actor actor,
            GameMap map) {
        // frozen, stunned or dead actors cannot move
        if ((actor.status & 0x400) == 0x400
                || (actor.status & 0x200) == 0x200
                || (actor.status & 4) == 4) {
            // Even a blocked actor has its tile recomputed so that row and col stay consistent
            // with its pixels.
            resetAnimation(actor);
            setTileFromCoords(actor, actor.x,
                    actor.y, actor.direction, Game.map);
            return;
        }
        switch (key) {
        case -6:
            // Attacking first dismounts, sending request 85, and cancels any path.
            if (actor.riding) {
                actor.riding = false;
                Game.sendRequest(null, 85);
            }
            actor.path.removeAllElements();
            attacking = true;
            // Values of 100 and above in lastSkill go to the item shortcut, smaller values to the
            // skill shortcut.
            if (actor.lastSkill >= 100)
                ActionHandler.useItemShortcut(actor.lastSkill);
            else
                ActionHandler.useSkillShortcut(actor.lastSkill);
            break;

        case -4:
            if (atTarget(actor)) {
                actor.animation = (byte) (actor.riding ? 1 : 2);
                actor.facing = 4;
                actor.direction = 4;
                stepLeftRight(map, actor);
            } else if (actor.x != targetX
                    && actor.y != targetY)
                stepDiagonalTowardTarget(actor);
            else
                stepTowardTarget(actor);
            break;

        case -3:
            if (atTarget(actor)) {
                actor.animation = (byte) (actor.riding ? 1 : 2);
                actor.facing = 3;
                actor.direction = 3;
                stepLeftRight(map, actor);
            } else if (actor.x != targetX
                    && actor.y != targetY)
                stepDiagonalTowardTarget(actor);
            else
                stepTowardTarget(actor);
            break;

        case -2:
            if (atTarget(actor)) {
                actor.animation = (byte) (actor.riding ? 1 : 0);
                actor.direction = 2;
                stepUpDown(map, actor);
            } else if (actor.x != targetX
                    && actor.y != targetY)
                stepDiagonalTowardTarget(actor);
            else
                stepTowardTarget(actor);
            break;

        case -1:
            if (atTarget(actor)) {
                // Unlike the other keys, upward walking uses frame 1 whether riding or not.
                actor.animation = 1;
                actor.direction = 1;
                stepUpDown(map, actor);
                break;
            }
            if (actor.x != targetX
                    && actor.y != targetY)
                stepDiagonalTowardTarget(actor);
            else
                stepTowardTarget(actor);
            break;

        default:
            if (actor.path.isEmpty()) {
                if (actor.x != targetX
                        && actor.y != targetY)
                    stepDiagonalTowardTarget(actor);
                else
                    stepTowardTarget(actor);
                if (atTarget(actor))
                    resetAnimation(actor);
            }
            break;
        }
        // Each completed step restores the default speed, 8 while the local player rides and 6
        // otherwise, which undoes any speed change made for a step.
        if (atTarget(actor))
            actor.speed = (byte) (Player.localActor.riding ? 8 : 6);
        setTileFromCoords(actor, actor.x,
                actor.y, actor.direction, map);
    }

    /**
     * Runs once per tick. It adopts new actor lists, moves every remote actor, monster and NPC,
     * rebuilds visibleActors and returns the indices of visibleActors in draw order. Off-screen
     * idle actors jump home, visible ones walk home by path, and targets that vanished are
     * dropped.
     */
    public static int[] updateEntities(Actor self, GameMap map, Vector npcs,
            Vector monsters) {
        if (actorsChanged) {
            previousActors = activeActors;
            activeActors = pendingActors;
        }
        visibleActors.removeAllElements();
        for (int n = 0; n < activeActors.size(); n++) {
            Actor other = (Actor) activeActors.elementAt(n);
            // An actor that was not in the previous list is treated as newly arrived. Its hp and
            // mp are refilled to maximum, its status and overlays are cleared, and it is placed on
            // its spawn cell.
            if (actorsChanged) {
                if (!previousActors.contains(other)) {
                    Player info = Player.get(other.id);
                    info.hp = info.maxHp;
                    info.mp = info.maxMp;
                    other.hp = info.hp;
                    other.status = 0;
                    other.attackingMe = false;
                    info.status = other.status;
                    updateEffectSlots(other);
                    resetAnimation(other);
                    setTileFromRowCol(other, other.spawnRow,
                            other.spawnCol, other.direction, Game.map);
                }
            }

            updateVisibility(other);

            // Only actors with no path are sent home. Those that are moving keep their path.
            if (other.path.isEmpty()) {
                int spawn[] = Game.map.cellCenter(other.spawnRow, other.spawnCol);
                // Both the actor's 32×48 box and its spawn point must lie outside the view before
                // it teleports, so the jump is never visible.
                if (!Util.intersects(other.x, other.y,
                        32, 48, Util.viewX, Util.viewY,
                        Util.viewWidth, Util.viewHeight)
                        && !Util.intersects(spawn[0],
                                spawn[1], 32, 48,
                                Util.viewX, Util.viewY, Util.viewWidth, Util.viewHeight)) {
                    // off screen: jump straight to the spawn point
                    if (!other.hostile || other.freeMove || !other.busy) {
                        resetAnimation(other);
                        setTileFromRowCol(other, other.spawnRow,
                                other.spawnCol, other.direction, Game.map);
                    }
                } else if (!other.hostile || other.freeMove || !other.busy) {
                    FindPath.findPath(other.row,
                            other.col, other.spawnRow, other.spawnCol, other.path);
                    // A type 0 actor that is away from spawn and for which no path was found is
                    // placed on spawn directly, so it does not stay stranded.
                    if (other.type == 0
                            && (other.row != other.spawnRow || other.col != other.spawnCol)
                            && other.path.isEmpty())
                        setTileFromRowCol(other,
                                other.spawnRow, other.spawnCol, other.direction,
                                Game.map);
                }
            }
            advanceAlongPath(other, map);
        }
        // Clearing previous and resetting the flag makes the new-arrival check run only on the
        // tick of a swap.
        if (actorsChanged) {
            previousActors.removeAllElements();
            actorsChanged = false;
        }

        // A selected remote player that did not make it into visibleActors this tick is deselected
        // and stops being the attack target.
        Actor selected = Player.localActor.target;
        if (selected != null
                && selected.type == 0
                && visibleActors.indexOf(selected) == -1) {
            selected.selected = false;
            Player.localActor.target = null;
            if (!keepAttacking)
                attacking = false;
        }
        for (int n = 0; n < monsters.size(); n++) {
            Monster monster = (Monster) monsters.elementAt(n);
            if (monster.removed)
                continue;
            // A monster chasing a player who left the active list gives up that target before
            // moving.
            if (monster.actor.target != null
                    && monster.actor.target.type == 0
                    && activeActors
                            .indexOf(monster.actor.target) == -1)
                monster.actor.target = null;
            advanceAlongPath(monster.actor, map);
            // A dead monster that has scrolled out of view is marked removed right away.
            if (!updateVisibility(monster.actor) && (monster.actor.status & 4) == 4) {
                monster.removed = true;
            }
        }

        if (npcs != null) {
            for (int n = 0; n < npcs.size(); n++) {
                updateVisibility(((Npc) npcs.elementAt(n)).actor);
            }
        }

        // The local actor is checked last. Its target survives only if the target's selected flag
        // is still set after the visibility passes, which clear it for actors other than the local
        // target.
        updateVisibility(self);
        if (self.target != null && !self.target.selected) {
            self.target = null;
        }
        return sortedDrawOrder(visibleActors);
    }

    /**
     * Returns whether the actor's 32×48 box meets the view, whose height is reduced by 32. Visible
     * actors run their NPC update or monster AI, join visibleActors and are deselected unless they
     * are the local target. Hidden ones lose all queued visuals.
     */
    public static boolean updateVisibility(Actor actor) {
        if (Util.intersects(actor.x, actor.y, 32,
                48, Util.viewX, Util.viewY, Util.viewWidth, Util.viewHeight - 32)) {
            if (actor.type == 2) {
                Npc npc = GameMap.findNpc(actor.id);
                if (npc != null)
                    npc.update();
            } else if (actor.type == 1)
                updateAiState(Game.map, actor);
            visibleActors.addElement(actor);
            if (actor != Player.localActor.target)
                actor.selected = false;
            return true;
        }
        // An off-screen monster keeps chasing while its target is within 7 cells of its home in
        // both row and column. Otherwise it forgets the target.
        if (actor.type == 1 && actor.target != null) {
            if (Util.abs(actor.target.col
                    - actor.homeCol) <= 7
                    && Util.abs(actor.target.row
                            - actor.homeRow) <= 7)
                updateAiState(Game.map, actor);
            else
                actor.target = null;
        }
        // Before the queues are cleared, the status from the newest pending damage entry is
        // applied, so the actor ends in its final state without playing the damage back.
        if (actor.pendingDamage != null && !actor.pendingDamage.isEmpty()) {
            Object entry[] = (Object[]) actor.pendingDamage.lastElement();
            int info[] = (int[]) entry[1];
            actor.status = (short) info[1];
        }

        // Dropping every queue means nothing stale plays when the actor comes back into view.
        actor.skillQueue.removeAllElements();
        actor.effectFrames.removeAllElements();
        actor.hitEffects.removeAllElements();
        actor.extraEffects.removeAllElements();
        actor.actionFrames.removeAllElements();
        actor.damageNumbers.removeAllElements();
        actor.pendingDamage.removeAllElements();
        actor.selected = false;

        return false;
    }

    /**
     * Builds {index, tile, y} rows so sorting can carry each actor's position in visibleActors
     * with it.
     */
    private static int[] sortedDrawOrder(Vector vector) {
        int size = vector.size();
        int[][] rows = new int[size][3];
        for (int n = 0; n < size; n++) {
            Actor actor = (Actor) vector.elementAt(n);
            rows[n][0] = n;
            rows[n][1] = actor.tile;
            rows[n][2] = actor.y;
        }
        return sortRows(rows);
    }

    // orders by tile, then by y; column 0 holds the original index
    private static int[] sortRows(int[][] rows) {
        int length = rows.length;
        for (int n = 0; n < length - 1; n++) {
            for (int m = n + 1; m < length; m++) {
                // Lower tiles go first, and within a tile smaller y goes first. Equal keys are
                // still exchanged, so ties do not keep their input order. Rows (0, tile 40, y 100)
                // and (1, tile 12, y 300) come out as order [1, 0].
                if (rows[n][1] >= rows[m][1] && (rows[n][1] != rows[m][1]
                        || rows[n][2] >= rows[m][2] && (rows[n][2] != rows[m][2] || rows[n][1] >= rows[m][1]))) {
                    int swap[] = rows[n];
                    rows[n] = rows[m];
                    rows[m] = swap;
                }
            }
        }
        int order[] = new int[length];
        for (int n = 0; n < length; n++) {
            order[n] = rows[n][0];
        }
        return order;
    }

    /**
     * Moves one path-following step towards the tile at the head of the path. When that tile is
     * reached it is popped. At the end of the path the actor stops, and for the local actor it may
     * auto-select a nearby NPC or re-path to FindPath.finalID. Any exception in the update is
     * caught and ignored, leaving the actor where it got to.
     */
    public static void advanceAlongPath(Actor actor,
            GameMap map) {
        try {
            // Frozen, stunned or dead actors drop their path, so they do not resume it later.
            if ((actor.status & 0x400) == 0x400
                    || (actor.status & 0x200) == 0x200
                    || (actor.status & 4) == 4) {
                if (!actor.path.isEmpty())
                    actor.path.removeAllElements();
                resetAnimation(actor);
                setTileFromCoords(actor, actor.x,
                        actor.y, actor.direction, Game.map);
                return;
            }
            if (actor.path != null && !actor.path.isEmpty()) {
                // Path entries are Integer tile indices. actor.tile is set to the next tile before
                // arrival, and setTileFromCoords corrects it from pixels at the end of the call.
                int next = ((Integer) actor.path
                        .elementAt(0)).intValue();
                actor.tile = (short) next;
                int pos[] = map.tileToPixel(next);
                // The goal sits half a tile height below the point tileToPixel returns.
                pos[1] += GameMap.tileHeight / 2;
                // For the local actor the path goal is mirrored into targetX and targetY, so
                // atTarget in updateMovement tracks path steps too.
                if (actor.type == 3) {
                    targetX = pos[0];
                    targetY = pos[1];
                }
                // move vertically at half speed while also moving horizontally
                int speed = actor.speed;
                // While x is still at least one speed away, y moves at half speed. With speed 6
                // and a 20-pixel x gap, y moves 3 per call.
                if (Util.abs(actor.x - pos[0]) >= actor.speed) {
                    speed = actor.speed / 2;
                }
                if (pos[0] > actor.x
                        && Util.abs(actor.x
                                - pos[0]) >= actor.speed) {
                    actor.facing = 4;
                    actor.direction = 4;
                    actor.animation = (byte) (actor.type == 1 ? 5
                            : actor.riding ? 1 : 2);
                    actor.x += actor.speed;
                } else if (pos[0] < actor.x
                        && Util.abs(actor.x
                                - pos[0]) >= actor.speed) {
                    actor.facing = 3;
                    actor.direction = 3;
                    actor.animation = (byte) (actor.type == 1 ? 5
                            : actor.riding ? 1 : 2);
                    actor.x -= actor.speed;
                } else
                    actor.x = pos[0];
                if (pos[1] > actor.y
                        && Util.abs(actor.y
                                - pos[1]) >= speed) {
                    // Direction and frame turn vertical only when y moves at full speed, meaning
                    // no horizontal travel is left. Otherwise the side-facing frame set above
                    // stays.
                    if (speed == actor.speed) {
                        actor.direction = 2;
                        actor.animation = (byte) (actor.type == 1 ? 3
                                : actor.riding ? 1 : 0);
                    }
                    actor.y += speed;
                } else if (pos[1] < actor.y
                        && Util.abs(actor.y
                                - pos[1]) >= speed) {
                    if (speed == actor.speed) {
                        actor.direction = 1;
                        actor.animation = (byte) (actor.type == 1 ? 4 : 1);
                    }
                    actor.y -= speed;
                } else {
                    actor.y = pos[1];
                }
                // The node is popped once both axes are within their step size. Since each axis
                // snaps when closer than that, the actor lands exactly on the goal point.
                if (Util.abs(actor.x - pos[0]) < actor.speed
                        && Util.abs(actor.y - pos[1]) < speed) {
                    actor.path.removeElementAt(0);
                    if (actor.path.isEmpty()) {
                        actor.stepCount = 0;
                        resetAnimation(actor);
                        // When the walk was started with Hud.autoTalk set, the first NPC within 2
                        // cells in both row and column becomes the selected target and the actor
                        // faces direction 1. autoTalk is cleared whether or not an NPC was found.
                        if (actor.type == 3 && Hud.autoTalk) {
                            // select a nearby npc when the walk ends
                            int n = 0;
                            while (n < map.npcs.size()) {
                                Npc npc = (Npc) Game.map.npcs
                                        .elementAt(n);
                                actor.row = (byte) map.rowAt(actor.x, actor.y);
                                actor.col = (byte) map.colAt(actor.x, actor.y);
                                if (Util.abs(npc.col - actor.col) > 2
                                        || Util.abs(npc.row
                                                - actor.row) > 2) {
                                    n++;
                                    continue;
                                }
                                actor.direction = 1;
                                if (actor.target != null)
                                    actor.target.selected = false;
                                npc.actor.selected = true;
                                actor.target = npc.actor;
                                resetAnimation(actor);
                                break;
                            }
                            Hud.autoTalk = false;
                        }
                    }
                }
                setTileFromCoords(actor, actor.x,
                        actor.y, actor.direction, map);
            }
            // Re-pathing to FindPath.finalID applies only to the local actor, once its path has
            // run out and a final tile is set.
            if (!actor.path.isEmpty()
                    || actor.type != 3
                    || FindPath.finalID <= -1)
                return;
            byte row = (byte) (FindPath.finalID / map.columns);
            byte col = (byte) (FindPath.finalID % map.columns);
            // Within one cell of the final tile counts as arrived and clears it. Otherwise a new
            // path is searched from the current tile.
            if (Util.abs(actor.row - row) <= 1
                    && Util.abs(actor.col - col) <= 1) {
                FindPath.finalID = -1;
                return;
            }
            System.out.println("FindPath.finalID=" + FindPath.finalID);
            FindPath.findPath(actor.tile, FindPath.finalID, actor.path);
        } catch (Exception e) {}
    }

    /**
     * Monster state machine. State 0 idles, state 1 plans an approach to the target, state 2
     * chases, and state 3 walks home and then respawns. Idle mode 0 heads home (mode 3), mode 1
     * wanders (mode 2), mode 2 waits for the wander path to finish, and mode 3 waits 20 idle
     * ticks. Both waiting modes then pick mode 0 or 1 at random.
     */
    private static void updateAiState(GameMap map,
            Actor actor) {
        switch (actor.aiState) {
        case 0:
            if (actor.target != null) {
                // Acquiring a target switches to the approach state at speed 4 and cancels any
                // wander path.
                actor.aiState = 1;
                actor.speed = 4;
                actor.idleTicks = 0;
                actor.path.removeAllElements();
                return;
            }
            switch (actor.mode) {
            case 0:
                resetAnimation(actor);
                FindPath.findPath(actor.tile,
                        actor.homeTile, actor.path);
                actor.mode = 3;
                return;

            case 1:
                if (actor.wanders) {
                    int col = actor.homeCol
                            + Util.randomRange(wanderRangeCol);
                    int row = actor.homeRow
                            + Util.randomRange(wanderRangeRow);
                    FindPath.findPath(actor.row, actor.col, row,
                            col, actor.path);
                }
                actor.mode = 2;
                return;

            case 2:
                if (actor.path != null && !actor.path.isEmpty())
                    return;
                // Shifting right by 3 maps 0–7 to mode 0 and 8–15 to mode 1.
                actor.mode = (byte) (Util.random(14) >> 3);
                return;

            case 3:
                if (actor.path.isEmpty())
                    actor.idleTicks++;
                // idleTicks counts only calls made while the path is empty, so the 20-tick wait
                // starts after arrival home.
                if (actor.idleTicks == 20) {
                    actor.idleTicks = 0;
                    actor.mode = (byte) (Util.random(14) >> 3);
                }
                return;

            default:
                actor.mode = 0;
                return;
            }

        case 1:
            if (actor.target != null) {
                // Spreads monsters around a target by id: id % 3 picks one of three neighbour
                // slots, and the quadrant the monster is in remaps it. For id 7 (side 1) standing
                // left of and above the target, the slot becomes 4.
                actor.approachSide = actor.id % 3;
                if (actor.x < actor.target.x) {
                    if (actor.y < actor.target.y) {
                        if (actor.approachSide == 0)
                            actor.approachSide = 0;
                        else if (actor.approachSide == 1)
                            actor.approachSide = 4;
                        else
                            actor.approachSide = 2;
                    } else if (actor.approachSide == 0)
                        actor.approachSide = 1;
                    else if (actor.approachSide == 1)
                        actor.approachSide = 5;
                    else
                        actor.approachSide = 2;
                } else if (actor.y < actor.target.y) {
                    if (actor.approachSide == 0)
                        actor.approachSide = 0;
                    else if (actor.approachSide == 1)
                        actor.approachSide = 7;
                    else
                        actor.approachSide = 3;
                } else if (actor.approachSide == 0)
                    actor.approachSide = 1;
                else if (actor.approachSide == 1)
                    actor.approachSide = 6;
                else
                    actor.approachSide = 3;
                short targetTile = map.tileAt(actor.target.x, actor.target.y);
                // A negative neighbour result falls back to the nearest free tile around the
                // target.
                int side = FindPath.neighbor(targetTile, actor.approachSide % 8);
                int dest = side < 0 ? FindPath.nearestFree(targetTile) : side;
                // A new path is searched only when the monster is more than one tile away on
                // either axis. Adjacent monsters keep their position.
                if (Util.abs(actor.x
                        - actor.target.x) > GameMap.tileWidth
                        || Util.abs(actor.y
                                - actor.target.y) > GameMap.tileHeight)
                    FindPath.findPath(actor.tile, dest, actor.path);
            }
            actor.aiState = 2;
            return;

        // Chase state. An empty path re-plans the approach. Reaching within one tile stops
        // movement and plans again, so the monster keeps repositioning as the target moves. Losing
        // the target, including through the 7-cell home check below, sends it home in state 3.
        case 2:
            // give up the chase when the target leaves the home area
            if (actor.target != null
                    && (Util.abs(actor.target.col
                            - actor.homeCol) > 7 || Util
                            .abs(actor.target.row
                                    - actor.homeRow) > 7))
                actor.target = null;
            if (actor.target != null) {
                if (actor.path.isEmpty())
                    actor.aiState = 1;
                if (Util.abs(actor.x
                        - actor.target.x) <= GameMap.tileWidth
                        && Util.abs(actor.y
                                - actor.target.y) <= GameMap.tileHeight) {

                    actor.path.removeAllElements();
                    resetAnimation(actor);
                    actor.aiState = 1;
                    return;
                }
                break;
            }
            FindPath.findPath(actor.tile,
                    actor.homeTile, actor.path);
            actor.aiState = 3;
            return;

        case 3:
            // Once home, the monster returns to idle at speed 2 and respawns unless its dead bit
            // is set.
            if (actor.path.isEmpty()) {
                actor.aiState = 0;
                actor.speed = 2;
                if (4 != (actor.status & 4))
                    GameMap
                            .findMonster(actor.id)
                            .respawn(map);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Draws one floating number whose entry is {value, age, flags}. Each call adds 2 to the age,
     * lifting the number 2 pixels. When the age passes 20 the entry is marked with -1 and removed
     * in that same call. Value 0 shows "MISS", negative values use the heal digits, and flags bit
     * 1 selects the critical digits. The digit size grows once the age reaches 10.
     */
    private static void drawDamageNumber(Graphics g, Actor actor,
            int index, int info[], int x, int y) {
        // The length counts the characters of the negated value, sign included: 35 gives "-35", so
        // 3. The x position then shifts left by half the total digit width.
        int length = Integer.toString(-info[0]).length();
        if (info[1] > 20) {
            info[0] = -1;
            info[1] = 0;
        } else {
            info[1] += 2;
        }
        int top = y - info[1];
        int width;
        int height;
        if (info[0] < 0) {
            width = 11;
            height = 16;
        } else if ((info[2] & 1) == 1) {
            if (info[1] < 10) {
                width = 12;
                height = 15;
            } else {
                width = 14;
                height = 18;
            }
        } else if (info[1] < 10) {
            width = 9;
            height = 10;
        } else {
            width = 10;
            height = 12;
        }
        if (length != 0) {
            // Example: value 35, normal digits, age 12. Width 10 gives a 15-pixel left shift, top
            // is y - 12, and drawing starts at top - 12.
            x -= length * width / 2;
        }
        int drawY = top - height;
        if (info[0] == 0) {
            Util.drawString(g, "MISS", x, drawY, Graphics.TOP | Graphics.HCENTER, 0xffffff);
            return;
        }
        if (info[0] == -1) {
            actor.damageNumbers.removeElementAt(index);
            trimQueue(actor.damageNumbers);
            return;
        }
        Image digits;
        if (info[0] < 0)
            digits = Hud.healDigits;
        else if ((info[2] & 1) == 1)
            digits = info[1] < 10 ? Hud.critSmallDigits : Hud.critDigits;
        else
            digits = info[1] < 10 ? Hud.smallDigits : Hud.digits;
        // Negating turns a heal value back into a positive count for the heal digit strip.
        Util.drawNumber(g, digits, -info[0], x, drawY, width, height, 0);
    }

    /**
     * Eases an actor towards a reported position. Within one view size on both axes, each axis
     * advances at most a quarter tile width per call, or snaps when closer. Direction follows x
     * movement first and y movement only when x is unchanged. Anything farther away is placed at
     * once.
     */
    public static void syncPosition(Actor actor, int newX, int newY, GameMap map) {
        int oldX = actor.x;
        int oldY = actor.y;
        int halfTile = GameMap.tileWidth / 2;
        if (Util.abs(newX - oldX) <= Util.viewWidth && Util.abs(newY - oldY) <= Util.viewHeight) {
            int dirX = 0;
            if (newX - oldX > 0) {
                dirX = 1;
            } else if (newX - oldX < 0) {
                dirX = -1;
            }
            int dirY = 0;
            if (newY - oldY > 0) {
                dirY = 1;
            } else if (newY - oldY < 0) {
                dirY = -1;
            }
            if (Util.abs(newX - oldX) > 0) {
                // If tileWidth were 48, halfTile is 24, so a 30-pixel gap closes by 12 this call
                // and an 8-pixel gap snaps.
                if (Util.abs(newX - oldX) > halfTile / 2)
                    actor.x = actor.x + dirX * halfTile / 2;
                else
                    actor.x = newX;
            }
            if (Util.abs(newY - oldY) > 0) {
                if (Util.abs(newY - oldY) > halfTile / 2)
                    actor.y = actor.y + dirY * halfTile / 2;
                else
                    actor.y = newY;
            }
            if (dirX == 0) {
                if (dirY > 0) {
                    actor.direction = 2;
                    actor.animation = (byte) (actor.riding ? 1 : 0);
                } else if (dirY < 0) {
                    actor.direction = 1;
                    actor.animation = 1;
                }
            } else if (dirX > 0) {
                actor.direction = 4;
                actor.facing = 4;
                actor.animation = (byte) (actor.riding ? 1 : 2);
            } else if (dirX < 0) {
                actor.direction = 3;
                actor.facing = 3;
                actor.animation = (byte) (actor.riding ? 1 : 2);
            }
            // When nothing moved and Game.partner is standing still with no effect or action
            // playing, the actor adopts the partner's direction and idle frame.
            if (dirX == 0 && dirY == 0 && Game.partner != null && Game.partner.path.isEmpty()
                    && actor.effectFrames.isEmpty() && actor.actionFrames.isEmpty()) {
                actor.direction = Game.partner.direction;
                resetAnimation(actor);
            }
            setTileFromCoords(actor, actor.x, actor.y, actor.direction, map);
            // The camera follows the local actor whichever actor was synced.
            Util.centerCamera(Player.localActor.x, Player.localActor.y, map);
            return;
        }
        // too far away: place directly
        actor.x = newX;
        actor.y = newY;
        if (Game.partner != null)
            actor.direction = Game.partner.direction;
        // After a jump, the local actor recentres the camera, and the map scroll row and column
        // are set to -1.
        if (actor == Player.localActor) {
            Util.centerCamera(actor.x, actor.y, Game.map);
            GameMap.scrollRow = -1;
            GameMap.scrollCol = -1;
        }
    }

    /**
     * Applies a player update. The damage is the old hp minus the new hp, so it is positive for
     * damage. It queues skills or hit effects, queues a floating number when the local player
     * dealt the damage or is the one hit, maintains the attackers list for type 2 skills, and
     * finally copies mp, hp and status into both the player and the actor. Remote players absent
     * from the table are ignored.
     */
    public static void updateStatus(Player player, int skill, int hp, int mp, int status,
            int damageType, int sourceId, int sourceType, boolean attack) {
        Actor actor = findActor(player.id);
        if (actor == null)
            return;
        queueHitEffects(actor, skill, damageType, player.hp - hp);
        // By precedence, the number is queued when the source is the local player (source type 0)
        // or when this actor is the local one.
        if (sourceType == 0 && sourceId == Game.player.id || actor == Player.localActor) {
            if (damageType != 0) {
                // A zero-damage hit shows "MISS" only when status bit 2 is set. Otherwise it shows
                // nothing.
                if (player.hp - hp == 0) {
                    if ((status & 2) == 2)
                        actor.damageNumbers.addElement(new int[] { 0, 0, 0 });
                } else {
                    actor.pendingDamage.addElement(new Object[] { player,
                            new int[] { player.hp - hp, status, actor.type, damageType } });
                }
            } else if (player.hp - hp != 0) {
                actor.pendingDamage.addElement(new Object[] { player,
                        new int[] { player.hp - hp, status, actor.type, damageType } });
            }
        }
        if (skill > -1 && SkillData.skillTypes[skill] == 2) {
            if (attack && sourceType == 0
                    && (sourceId == Game.player.id || Game.partner != null && sourceId == Game.partner.id)) {
                // Hits landed by the local player or the partner record the victim, excluding
                // themselves, in attackers.
                if (actor != Player.localActor && actor != Game.partner && !attackers.contains(actor)) {
                    if (attackers.size() > 9)
                        attackers.removeElementAt(0);
                    attackers.addElement(actor);
                }
            } else if (attack && damageType == 0 && !attackers.contains(actor)) {
                if (attackers.size() > 9)
                    attackers.removeElementAt(0);
                attackers.addElement(actor);
                // Any other type 2 attack with damage type 0 records the actor. The first time,
                // while its icon is hidden, it also flags attackingMe, which turns the name red,
                // and posts the escaped message after the player's name to the chat log and the
                // notice area.
                if (!actor.showIcon && !actor.attackingMe) {
                    actor.attackingMe = true;
                    Game.chatLog.addLine(player.name + " \u6b63\u5728\u653b\u51fb\u4f60\uff01", 0xff0000);
                    Util.showNotice(player.name + " \u6b63\u5728\u653b\u51fb\u4f60\uff01", 0xffffff,
                            Hud.messageArea);
                }
            }
        }
        if (hp == 0)
            attackers.removeElement(actor);
        player.mp = mp;
        player.hp = hp;
        player.status = status;
        actor.status = status;
        updateEffectSlots(actor);
        // maxHp is raised when a reported hp exceeds it, which keeps the HP bar ratio at or below
        // full.
        if (player.maxHp < player.hp)
            player.maxHp = player.hp;
        actor.hp = player.hp;
    }

    /**
     * NPC counterpart of the player update. Numbers are queued only for the local player's own
     * hits with a non-zero damage type. The attackers list is maintained without checking the
     * skill type, and the new hp is stored only after the status overlays are refreshed.
     */
    public static void updateStatus(Npc npc, int skill, int hp, int status, int damageType,
            int sourceId, int sourceType, boolean attack) {
        queueHitEffects(npc.actor, skill, damageType, npc.actor.hp - hp);
        if (sourceType == 0 && sourceId == Game.player.id && damageType != 0) {
            if (npc.actor.hp - hp != 0) {
                npc.actor.pendingDamage.addElement(new Object[] { npc,
                        new int[] { npc.actor.hp - hp, status, npc.actor.type, damageType } });
            } else if ((status & 2) == 2) {
                npc.actor.damageNumbers.addElement(new int[] { 0, 0, 0 });
            }
        }
        if (attack && sourceType == 0
                && (sourceId == Game.player.id || Game.partner != null && sourceId == Game.partner.id)) {
            if (!attackers.contains(npc.actor)) {
                if (attackers.size() > 9)
                    attackers.removeElementAt(0);
                attackers.addElement(npc.actor);
            }
        } else if (attack && damageType == 0 && !attackers.contains(npc.actor)) {
            if (attackers.size() > 9)
                attackers.removeElementAt(0);
            attackers.addElement(npc.actor);
        }
        if (hp == 0)
            attackers.removeElement(npc.actor);
        npc.actor.status = status;
        updateEffectSlots(npc.actor);
        npc.actor.hp = hp;
    }

    /**
     * Monster counterpart of the NPC update, except that skill -2 revives the monster. The revive
     * resets the death timer, forces the status to 0, clears removed and queues the revive effect
     * instead of hit effects.
     */
    public static void updateStatus(Monster monster, int skill, int hp, int status, int damageType,
            int sourceId, int sourceType, boolean attack) {
        if (skill == -2) {
            // revive
            monster.actor.deathTimer = 0;
            status = 0;
            monster.removed = false;
            SkillData.addEffect(monster.actor.effectFrames, SkillData.reviveEffect, (byte) 0, (byte) 0, (byte) 0);
        } else {
            queueHitEffects(monster.actor, skill, damageType, monster.actor.hp - hp);
        }
        if (sourceType == 0 && sourceId == Game.player.id && damageType != 0) {
            if (monster.actor.hp - hp != 0) {
                monster.actor.pendingDamage.addElement(new Object[] { monster,
                        new int[] { monster.actor.hp - hp, status, monster.actor.type, damageType } });
            } else if ((status & 2) == 2) {
                monster.actor.damageNumbers.addElement(new int[] { 0, 0, 0 });
            }
        }
        if (attack && sourceType == 0
                && (sourceId == Game.player.id || Game.partner != null && sourceId == Game.partner.id)) {
            if (!attackers.contains(monster.actor)) {
                if (attackers.size() > 9)
                    attackers.removeElementAt(0);
                attackers.addElement(monster.actor);
            }
        } else if (attack && damageType == 0 && !attackers.contains(monster.actor)) {
            if (attackers.size() > 9)
                attackers.removeElementAt(0);
            attackers.addElement(monster.actor);
        }
        if (hp == 0)
            attackers.removeElement(monster.actor);
        monster.actor.status = status;
        updateEffectSlots(monster.actor);
        monster.actor.hp = hp;
    }

    /**
     * Routes an update to the visual queues. With damage type 0 the skill is taken as one the
     * actor uses: it is queued for drawEntity to play and stored as lastSkill. Skill 81 is queued
     * even for the local actor but never stored. With a non-zero damage type, type 1 skill frames
     * go to hitEffects, and positive damage adds the generic hit effect to extraEffects.
     */
    private static void queueHitEffects(Actor actor, int skill, int damageType, int damage) {
        if (damageType == 0 && (actor.type != 3 || skill == 81)) {
            if (skill != 81)
                actor.lastSkill = skill;
            if (skill > -1) {
                actor.skillQueue.addElement(new Byte((byte) skill));
                return;
            }
        } else if (damageType != 0) {
            if (skill > -1 && SkillData.skillTypes[skill] == 1) {
                Object data[] = (Object[]) SkillData.skills[skill];
                byte frames[] = (byte[]) data[0];
                actor.hitEffects.addElement(frames);
            }
            if (damage > 0)
                SkillData.addEffect(actor.extraEffects, SkillData.hitEffect, (byte) 0, (byte) 0, (byte) -1);
        }
    }

    /**
     * The player marker needs the on-screen actor and is dropped when findActor finds none. The
     * show flag gates all three overloads.
     */
    private static void addDamageMarker(Player player, int value, int flags, boolean show) {
        Actor actor = findActor(player.id);
        if (actor == null)
            return;
        if (show)
            actor.damageNumbers.addElement(new int[] { value, 0, flags });
    }

    private static void addDamageMarker(Npc npc, int value, int flags, boolean show) {
        if (show)
            npc.actor.damageNumbers.addElement(new int[] { value, 0, flags });
    }

    private static void addDamageMarker(Monster monster, int value, int flags, boolean show) {
        if (show)
            monster.actor.damageNumbers.addElement(new int[] { value, 0, flags });
    }

    /**
     * The local player's id resolves to Player.localActor. Other ids are looked up in actorTable,
     * giving null for an id that is not there.
     */
    public static Actor findActor(int id) {
        if (id == Game.player.id)
            return Player.localActor;
        return (Actor) actorTable.get(new Integer(id));
    }
}
