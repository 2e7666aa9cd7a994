/*
 * Draws actors from a TestWorld onto an off-screen 240 × 320 image and checks that chosen pixels
 * carry the expected colours. It also covers Util.drawNumber on a made-up glyph strip, and the
 * sprite cache. start rebuilds the world and the image for each test, draw calls
 * EntityUtil.drawEntity with the actor's own direction, and has scans a rectangle of the image for
 * one colour.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawTest {
    private Image image;
    private Graphics g;

    private void draw(Actor actor, int x, int y) throws Exception {
        EntityUtil.drawEntity(g, actor, x, y, 0, 0, true, actor.direction);
    }

    // whether a pixel of that colour lies in the rectangle
    private boolean has(int colour, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        // getRGB writes the rectangle row by row with a scan length of width; masking with
        // 0xffffff drops the alpha byte, so only the RGB value is compared.
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int n = 0; n < rgb.length; n++)
            if ((rgb[n] & 0xffffff) == colour)
                return true;
        return false;
    }

    private void start(String... lines) throws Exception {
        TestWorld.start(lines);
        // The view sits at the map origin with the image's size, and every pixel starts as
        // 0x123456, a colour no assertion looks for, so a match can only come from drawing.
        Util.viewX = 0;
        Util.viewY = 0;
        Util.viewWidth = 240;
        Util.viewHeight = 320;
        image = Image.createImage(240, 320);
        g = image.getGraphics();
        g.setColor(0x123456);
        g.fillRect(0, 0, 240, 320);
    }

    @Test
    public void drawsPlayersMonstersAndNpcsWithTheirParts() throws Exception {
        start(TestWorld.YOU, TestWorld.MONSTER, "2 3 3 11 11 9 Rex Knights Lone");
        Hud.nameMode = 3;
        int font = Util.fontHeight;
        Actor rex = EntityUtil.findActor(3);
        draw(rex, 60, 100);
        // Sample positions are offsets from the draw point (60, 100); the body sample at x 43 and
        // the 40-wide name band at x 40 line up with the monster's 163 and 160 when it is drawn at
        // x 180 below.
        assertTrue(has(0x000000, 48, 94, 1, 1)); // shadow
        assertTrue(has(0xffffff, 43, 80, 4, 1)); // body
        // The name band starts at 55 - fontHeight and the title band one font height above it, so
        // these rows follow the font in use.
        assertTrue(has(0xff33ff, 40, 55 - font, 40, font)); // hostile name
        assertTrue(has(0xff33ff, 40, 55 - 2 * font, 40, font)); // title
        // The icon is sampled half the width of "Rex" to the right of x 60, so its position also
        // depends on the font.
        assertTrue(has(0x808080, 60 + Util.font.stringWidth("Rex") / 2, 55 - (font + 12) / 2, 1, 1)); // icon

        Actor monster = GameMap.findMonster(501).actor;
        draw(monster, 180, 100);
        assertTrue(has(0xff5050, 163, 80, 4, 1));
        assertTrue(has(0xff0000, 160, 50 - font, 40, 4)); // hp bar

        Npc elder = GameMap.findNpc(101);
        draw(elder.actor, 60, 250);
        assertTrue(has(0x00ff00, 43, 207, 4, 1)); // map image 91
        assertTrue(has(0xffff00, 54, 185 - font, 1, 1)); // quest icon
        Npc smith = GameMap.findNpc(202);
        draw(smith.actor, 180, 250);
        assertTrue(has(0x00ff00, 163, 207, 4, 1));
    }

    @Test
    public void aNumberWaitsForTheHitEffectToFinish() throws Exception {
        start(TestWorld.YOU, TestWorld.MONSTER);
        Actor actor = GameMap.findMonster(501).actor;
        TestWorld.apply("7 1 501 2 30 0 0 1 1 0 1");
        // Two draws are not enough for the number to appear: damageNumbers stays empty until
        // extraEffects has emptied, which here has happened after four draws.
        draw(actor, 100, 100);
        draw(actor, 100, 100);
        assertTrue(actor.damageNumbers.isEmpty());
        draw(actor, 100, 100);
        draw(actor, 100, 100);
        assertTrue(actor.extraEffects.isEmpty());
        assertEquals(20, ((int[]) actor.damageNumbers.elementAt(0))[0]);
    }

    @Test
    public void numbersAreDrawnFromTheirGlyphs() throws Exception {
        start(TestWorld.YOU);
        int[] glyphs = new int[11];
        for (int n = 0; n < 11; n++)
            glyphs[n] = 0xff000000 | n + 1;
        image = Image.createImage(3, 1);
        Util.drawNumber(image.getGraphics(), Image.createRGBImage(glyphs, 11, 1, true), -35, 0, 0, 1, 1, 0);
        int[] rgb = new int[3];
        image.getRGB(rgb, 0, 3, 0, 0, 3, 1);
        assertArrayEquals(new int[] { 11, 4, 6 }, new int[] { rgb[0] & 0xffffff, rgb[1] & 0xffffff, rgb[2] & 0xffffff });
    }

    @Test
    public void spritesLoadFromTheirFolderOnce() throws Exception {
        start(TestWorld.YOU);
        // assertSame shows that a second load returns the cached sprite; a sprite that cannot be
        // found still gives an object, whose sheet is null.
        assertSame(EntityUtil.loadSprite(1, 1), EntityUtil.loadSprite(1, 1));
        assertEquals(9 * 48, EntityUtil.loadSprite(1, 1).sheet.getHeight());
        assertEquals(46 * 48, EntityUtil.loadSprite(4, 9).sheet.getHeight());
        assertEquals(28 * 48, EntityUtil.loadSprite(0, 10).sheet.getHeight());
        assertNull(EntityUtil.loadSprite(1, 99).sheet);
    }
}
