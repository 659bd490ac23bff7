import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws animation frames from sprite packs. A pack is a DataFile whose image holds the frames
 * and whose table lays them out:
 * clipRects 4 unsigned bytes per frame: x, y, width, height in the image;
 * offsets 2 signed bytes per frame: where its top left lies from the drawing point;
 * counts  the number of frames of each animation, whose frame numbers follow one another in
 *         indexes; flags  the Sprite transform of each animation (none when absent).
 * Whatever a pack lacks is not drawn, so missing art leaves its place blank.
 */
public final class Painter {

    /** Packs from /gb/ by id: the pages of group g are packs g + page (see pageId). */
    public static ObjectMap gbSet = new ObjectMap(64);

    /** Packs from /sk/ by id. */
    public static ObjectMap skSet = new ObjectMap(32);

    /** The gbSet id of a group's page, e.g. group 4 page 8 is pack 12. */
    public static int pageId(int group, int page) {
        return group + page;
    }

    /**
     * Draws a message template or queue entry {page, animation, dx, dy, ...} of a group at
     * (x + dx - offX, y + dy - offY). frame picks a frame of the animation; with -1 the frames
     * run with the game's frame clock, limited to first..last when those are not -1, or stay on
     * the first one when animate is false. owner (the entry's actor) and facing need no use here:
     * a queued entry's animation number already includes the direction.
     */
    public static void draw(Graphics g, int group, int page, int frame, int first, int last, byte[] entry, Object owner, int x, int y, int offX, int offY, boolean animate, byte facing) {
        if (entry == null || entry.length < 2) {
            return;
        }
        int id = pageId(group, page);
        Integer key = new Integer(id);
        if (gbSet.get(key) == null) {
            // pages not loaded with the others are loaded the first time they are drawn
            Screen.loadPack(id, gbSet, "/gb/");
        }
        DataFile pack = (DataFile) gbSet.get(key);
        int dx = entry.length > 3 ? entry[2] : 0;
        int dy = entry.length > 3 ? entry[3] : 0;
        int anim = entry[1] & 0xFF;
        int count = frameCount(pack, anim);
        if (count <= 0) {
            return;
        }
        int index = frame;
        if (index < 0) {
            int from = first < 0 ? 0 : first;
            int to = last < 0 || last >= count ? count - 1 : last;
            index = animate && to > from ? from + (int) (GameCanvas.frameTick % (to - from + 1)) : from;
        }
        drawFrame(g, pack, anim, index, x + dx - offX, y + dy - offY);
    }

    /**
     * Draws an actor with a pack from GameOptions.spriteFor: animation pose (0 when
     * standing) of the facing's set of 14 (facing 1 to 4; 0 uses the first set), running with the
     * frame clock when animate is true.
     */
    public static void drawNpc(Graphics g, DataFile pack, Npc npc, int x, int y, int offX, int offY, boolean animate, byte facing) {
        if (npc == null) {
            return;
        }
        int anim = npc.pose + (facing > 0 ? (facing - 1) * 14 : 0);
        int count = frameCount(pack, anim);
        if (count <= 0) {
            return;
        }
        int index = animate ? (int) (GameCanvas.frameTick % count) : 0;
        drawFrame(g, pack, anim, index, x - offX, y - offY);
    }

    private static int frameCount(DataFile pack, int anim) {
        if (pack == null || pack.counts == null || anim < 0 || anim >= pack.counts.length) {
            return 0;
        }
        return pack.counts[anim];
    }

    private static void drawFrame(Graphics g, DataFile pack, int anim, int index, int x, int y) {
        Image image = pack.image;
        if (image == null || pack.indexes == null || pack.clipRects == null || pack.offsets == null) {
            return;
        }
        int start = 0;
        for (int i = 0; i < anim; ++i) {
            start += pack.counts[i];
        }
        if (index < 0 || index >= pack.counts[anim] || start + index >= pack.indexes.length) {
            return;
        }
        int f = pack.indexes[start + index];
        if (f < 0 || f * 4 + 3 >= pack.clipRects.length || f * 2 + 1 >= pack.offsets.length) {
            return;
        }
        int sx = pack.clipRects[f * 4] & 0xFF;
        int sy = pack.clipRects[f * 4 + 1] & 0xFF;
        int w = pack.clipRects[f * 4 + 2] & 0xFF;
        int h = pack.clipRects[f * 4 + 3] & 0xFF;
        // drawRegion rejects a region outside the image
        if (w == 0 || h == 0 || sx + w > image.getWidth() || sy + h > image.getHeight()) {
            return;
        }
        int transform = pack.flags != null && anim < pack.flags.length ? pack.flags[anim] & 7 : 0;
        g.drawRegion(image, sx, sy, w, h, transform, x + pack.offsets[f * 2], y + pack.offsets[f * 2 + 1], Graphics.TOP | Graphics.LEFT);
    }
}
