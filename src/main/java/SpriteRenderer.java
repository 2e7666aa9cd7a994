/*
 * Draws 32 × 48 cells from SpriteSet sheets, either as a frame record that steps one frame per
 * draw or as an actor's body animation. Both paths end in drawCell, which skips cells outside the
 * sheet, anchors the cell's bottom centre at the given point and restores the caller's clip
 * afterward.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SpriteRenderer {
    private static final int CELL_WIDTH = 32;
    private static final int CELL_HEIGHT = 48;

    /**
     * Draws the cell of a frame record {spriteId, action, lastFrame, currentFrame[, layer]} from
     * set loadSprite(type, id), with the weapon set's same cell over it, then moves the record on
     * a frame. Past its last frame a record leaves its queue, or starts again without one.
     */
    public static void drawSprite(Graphics g, int type, int id, int weaponSprite, int weaponLevel,
            byte[] frame, Vector queue, int x, int y, int viewX, int viewY, boolean clip, byte direction) {
        drawCell(g, EntityUtil.loadSprite(type, id), frame[1], frame[3], x, y, viewX, viewY, clip, direction);
        if (weaponSprite > 0)
            drawCell(g, EntityUtil.loadSprite(type, weaponSprite), frame[1], frame[3], x, y, viewX, viewY,
                    clip, direction);
        // lastFrame 3 draws frames 0, 1, 2 and 3, then the record is removed or wraps to 0.
        if (frame[3] < frame[2])
            frame[3]++;
        else if (queue != null)
            queue.removeElement(frame);
        else
            frame[3] = 0;
    }

    /** The actor's body in row animation, stepping a column each draw, and its weapon on foot. */
    public static void drawSprite(Graphics g, SpriteSet set, Actor actor, int x, int y, int viewX,
            int viewY, boolean clip, byte direction) {
        // Frames per row come from the sheet width: 128 pixels gives 4; a missing sheet counts as
        // 1.
        int frames = set.sheet == null ? 1 : set.sheet.getWidth() / CELL_WIDTH;
        // stepCount advances on every draw, so the cycle runs whatever the action.
        int column = actor.stepCount++ % frames;
        drawCell(g, set, actor.animation, column, x, y, viewX, viewY, clip, direction);
        // The weapon is left off while riding.
        if (actor.weaponSprite > 0 && !actor.riding)
            drawCell(g, EntityUtil.loadSprite(actor.type, actor.weaponSprite), actor.animation, column, x, y,
                    viewX, viewY, clip, direction);
    }

    // bottom centre on x, y; mirrored for direction 3
    private static void drawCell(Graphics g, SpriteSet set, int row, int column, int x, int y,
            int viewX, int viewY, boolean clip, byte direction) {
        if (set.sheet == null || row < 0 || column < 0 || (column + 1) * CELL_WIDTH > set.sheet.getWidth()
                || (row + 1) * CELL_HEIGHT > set.sheet.getHeight())
            return;
        // Saved here and restored after, so narrowing the clip for one cell does not affect later
        // drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Limits drawing to the view rectangle, in the same translated coordinates as x and y.
        if (clip)
            g.clipRect(viewX, viewY, Util.viewWidth, Util.viewHeight);
        g.drawRegion(set.sheet, column * CELL_WIDTH, row * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT,
                direction == 3 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
