import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.Sprite;

/**
 * Screen metrics, the camera scroll, the drawing and index helpers shared by every panel, and the
 * shared text boxes and item slots the menus fill and draw.
 */
public final class Screen {

    // Canvas size, set by init().
    public static int screenWidth;
    public static int screenHeight;
    // Height of a title bar or list row, and of one line of the font.
    public static int rowHeight;
    public static int fontHeight;
    public static Font font;
    // Width of one CJK character, the inset used for buttons placed by markup.
    public static int padding;

    // Camera offset subtracted from map and scrolled-grid coordinates. The last values are the
    // ones the map buffer was drawn with.
    public static int scrollX;
    public static int scrollY;
    public static int lastScrollX;
    public static int lastScrollY;

    // Grid layout: 20 px cells, columns and rows of a bag grid, rows of the picker grid below the
    // 37 px portrait strip, cells a bag grid always shows (the bag holds 100 stacks) and cells of
    // the beast-soul grid (ItemData.soulItems).
    public static int columns;
    public static int rows;
    public static int pickerRows;
    public static int minCount = 100;
    public static int soulMinCount = 10;
    // Row cap of list popups, and the toolbar keys shown at once (at most 9).
    public static int maxVisibleRows;
    public static int toolbarSlots;
    // Item hint drawn over the two bag grids.
    public static String hint = "";

    // The chat overlay on the map is shown while set; it hides itself after a while.
    public static boolean chatVisible;
    // Set while the 40-tick progress bar of a map-object action runs; no second action starts.
    public static boolean actionProgressShown;

    // The full-page text box, the centred popup box, the prompt box of menu 139, the two-line
    // reply box of the chat screen, one log per chat channel with its unread flag, the chat
    // overlay on the map and the notice box docked above it.
    public static ChatLog dialogPanel;
    public static ChatLog listBox;
    public static ChatLog messageDialog;
    public static ChatLog replyBox;
    public static ChatLog[] panels;
    public static boolean[] dirtyFlags = new boolean[7];
    public static ChatLog chatPanel;
    public static ChatLog systemPanel;

    // The chosen stack: the one a quantity or price prompt works on (menus 96 to 98, 131, 132,
    // 244) and the enhance stone (menus 286, 303; reply 171 uses it up). Then the own and the
    // viewed beast soul.
    public static ItemStack selectedItem;
    public static ItemStack pickedItem;
    public static ItemStack previewItem;
    // The previous target, deselected when another is chosen.
    public static Npc lastNpc;
    public static Object pendingSession;
    public static String pendingText;
    public static String inputText;
    public static int selectedSlot;
    public static int selectedPage;

    // Sprite transforms by the code the callers pass: 0 none, 1 and 3 a quarter turn clockwise and
    // anticlockwise, 2 a half turn, 4 mirrored left to right, 5 mirrored top to bottom.
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180};

    // 3 by 5 pixel glyphs for 0 to 9, '/' and '-', one bit per pixel, top row first.
    private static final int[] GLYPHS = {31599, 11415, 29671, 29647, 23497, 31183, 31215, 29257, 31727, 31695,
            4772, 448};

    /**
     * Reads the game canvas size and derives the layout from it and the font, then creates the
     * shared boxes. Runs once, from the canvas's first paint.
     */
    public static void init() {
        screenWidth = Tribe.game.getWidth();
        screenHeight = Tribe.game.getHeight();
        if (font == null) {
            font = Font.getDefaultFont();
        }
        fontHeight = font.getHeight();
        // rows hold a 15 px icon with a pixel of border on each side
        rowHeight = fontHeight + 4 < 17 ? 17 : fontHeight + 4;
        padding = font.charWidth('\u6c49');

        int listHeight = screenHeight - 18 - rowHeight * 2 + 2;
        columns = (screenWidth - 16) / 20;
        rows = ((listHeight - rowHeight - 10) / 2 - 14) / 20;
        pickerRows = (listHeight - 68) / 20;
        if (rows < 1) {
            rows = 1;
        }
        if (pickerRows < 1) {
            pickerRows = 1;
        }
        maxVisibleRows = (listHeight - 14) / (rowHeight - 1);
        toolbarSlots = (screenWidth - 35) / 22;
        if (toolbarSlots > 9) {
            toolbarSlots = 9;
        }

        dialogPanel = new ChatLog(10, 9 + rowHeight + 7, screenWidth - 23, listHeight - 14);
        listBox = new ChatLog((screenWidth - 124) / 2, (screenHeight - 14 - 112) / 2, 124, 112);
        messageDialog = new ChatLog((screenWidth - 160) / 2, (screenHeight - 14 - ChatLog.lineHeight * 3) / 2, 160,
                ChatLog.lineHeight * 3);
        replyBox = new ChatLog(10, 9 + rowHeight + 7, screenWidth - 23, ChatLog.lineHeight * 2);
        // The channel logs fill the chat screen below the reply box and its frame.
        int logY = 9 + rowHeight + 7 + ChatLog.lineHeight * 2 + 14;
        panels = new ChatLog[dirtyFlags.length];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = new ChatLog(10, logY, screenWidth - 23, screenHeight - 9 - rowHeight - 7 - logY);
        }
        chatPanel = new ChatLog(0, screenHeight - 22 - ChatLog.lineHeight * 3, screenWidth, ChatLog.lineHeight * 3);
        // the overlay keeps only the newest lines that fit
        chatPanel.autoScroll = true;
        // A docked notice box with x other than 0 is moved above the chat on its first draw.
        systemPanel = new ChatLog(10, 9 + rowHeight + 7, screenWidth - 23, ChatLog.lineHeight * 2);
    }

    /**
     * Loads an image resource; null when it is missing or cannot be decoded.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Caches sprite pack id of dir in the cache: its layout from dir + id + ".bin" and its sheet
     * from dir + id + ".h". A missing part leaves the cached pack without it; nothing is thrown.
     */
    public static void loadPack(int id, ObjectMap cache, String dir) {
        DataFile pack = DataFile.load(dir, id, cache);
        if (pack.image == null) {
            pack.image = loadImage(dir + id + ".h");
        }
    }

    /**
     * True when the rectangle (px, py, pw, ph) overlaps (x, y, w, h); a pointer is 1 by 1.
     */
    public static boolean hitTest(int px, int py, int pw, int ph, int x, int y, int w, int h) {
        return px < x + w && x < px + pw && py < y + h && y < py + ph;
    }

    /**
     * Draws a string in the shared font; anchor 0 means top left.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        if (text == null) {
            return;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Draws a string inside (x, y, w, h); a string wider than w scrolls left with tick.
     */
    public static void drawText(Graphics g, String text, int x, int y, int w, int h, int color, long tick) {
        if (text == null) {
            return;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        g.setFont(font);
        g.setColor(color);
        int textWidth = font.stringWidth(text);
        if (textWidth <= w) {
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // the text runs by one pixel a tick, followed by a gap of two characters
            int period = textWidth + padding * 2;
            int offset = (int) (tick % period);
            g.drawString(text, x - offset, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x - offset + period, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Draws a list row label clipped to (x, y, w, h): grey when disabled, yellow when focused,
     * white otherwise. With scroll set a label wider than w runs through the row.
     */
    public static void drawLabel(Graphics g, String text, int x, int y, int w, int h, boolean scroll, boolean disabled,
            boolean focused) {
        drawLabel(g, text, x, y, w, h, scroll, disabled, focused ? 0xFFFF00 : 0xFFFFFF);
    }

    /**
     * Same as above with the colour of the row given.
     */
    public static void drawLabel(Graphics g, String text, int x, int y, int w, int h, boolean scroll, boolean disabled,
            int color) {
        if (disabled) {
            color = 0x808080;
        }
        if (scroll) {
            drawText(g, text, x, y, w, h, color, GameCanvas.animTick);
        } else {
            drawText(g, text, x, y, w, h, color, 0L);
        }
    }

    /**
     * Draws a number in small 3 by 5 digits with its top left at (x, y).
     */
    public static void drawNumber(Graphics g, int value, int x, int y, int color) {
        drawGlyphs(g, String.valueOf(value), x, y, color);
    }

    /**
     * Draws "have/need" in small digits.
     */
    public static void drawValue(Graphics g, int x, int y, int have, int need, int color) {
        drawGlyphs(g, have + "/" + need, x, y, color);
    }

    private static void drawGlyphs(Graphics g, String text, int x, int y, int color) {
        g.setColor(color);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int glyph;
            if (c >= '0' && c <= '9') {
                glyph = GLYPHS[c - '0'];
            } else if (c == '/') {
                glyph = GLYPHS[10];
            } else if (c == '-') {
                glyph = GLYPHS[11];
            } else {
                continue;
            }
            for (int bit = 0; bit < 15; bit++) {
                if ((glyph & (1 << (14 - bit))) != 0) {
                    g.fillRect(x + i * 4 + bit % 3, y + bit / 3, 1, 1);
                }
            }
        }
    }

    /**
     * Draws a number from a strip of ten digit images, each dw by dh, gap pixels apart.
     */
    public static void drawNumberImages(Graphics g, Image digits, int value, int x, int y, int dw, int dh, int gap) {
        if (digits == null) {
            return;
        }
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            if (digit >= 0 && digit <= 9) {
                drawImageRegion(g, digits, x + i * (dw + gap), y, digit * dw, 0, dw, dh, 0);
            }
        }
    }

    /**
     * Draws the region (sx, sy, w, h) of the image with its top left at (x, y), turned or
     * mirrored by the transform code (see TRANSFORMS). The region is cut to the image.
     */
    public static void drawImageRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h,
            int transform) {
        if (img == null) {
            return;
        }
        if (sx + w > img.getWidth()) {
            w = img.getWidth() - sx;
        }
        if (sy + h > img.getHeight()) {
            h = img.getHeight() - sy;
        }
        if (sx < 0 || sy < 0 || w <= 0 || h <= 0) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, TRANSFORMS[transform], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImageRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        drawImageRegion(g, img, x, y, sx, sy, w, h, 0);
    }

    /**
     * Outlines a selected cell or button.
     */
    public static void drawHighlight(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    /**
     * Draws the scroll bar of a list of count rows showing visible of them, at position pos. A
     * press or drag on the bar moves the position to the pointer. Returns the position.
     */
    public static int drawScrollBar(Graphics g, MenuState menu, int pos, int x, int y, int w, int h, int count,
            int visible) {
        if (count <= visible || h <= 0) {
            return pos;
        }
        if (menu.pointerState == 1 && hitTest(menu.pointerX, menu.pointerY, 1, 1, x - 4, y, w + 8, h)) {
            pos = (menu.pointerY - y) * count / h;
        }
        pos = clampIndex(pos, count);
        int thumb = h * visible / count;
        if (thumb < 4) {
            thumb = 4;
        }
        int[] colors = BasePanel.skinColors[BasePanel.themeIndex];
        g.setColor(colors[2]);
        g.fillRect(x, y, w, h);
        g.setColor(colors[4]);
        g.fillRect(x, y + (h - thumb) * pos / (count > 1 ? count - 1 : 1), w, thumb);
        return pos;
    }

    /**
     * Draws a vertical bar for a view of height h over content pixels, scrolled to pos.
     */
    public static void drawVScrollBar(Graphics g, MenuState menu, int x, int y, int w, int h, int content, int pos) {
        int[] colors = BasePanel.skinColors[BasePanel.themeIndex];
        g.setColor(colors[2]);
        g.fillRect(x, y, w, h);
        int thumb = content > h ? h * h / content : h;
        g.setColor(colors[4]);
        g.fillRect(x, y + (content > 0 ? (h - thumb) * pos / content : 0), w, thumb);
    }

    /**
     * Draws a horizontal bar for a view of width w over content pixels, scrolled to pos.
     */
    public static void drawHScrollBar(Graphics g, MenuState menu, int x, int y, int w, int h, int content, int pos) {
        int[] colors = BasePanel.skinColors[BasePanel.themeIndex];
        g.setColor(colors[2]);
        g.fillRect(x, y, w, h);
        int thumb = content > w ? w * w / content : w;
        g.setColor(colors[4]);
        g.fillRect(x + (content > 0 ? (w - thumb) * pos / content : 0), y, thumb, h);
    }

    /**
     * Returns {first, end} of a window of visible entries out of count, centred on sel where the
     * ends allow.
     */
    public static int[] visibleRange(int sel, int count, int visible) {
        int first = 0;
        int end = count;
        if (count > visible) {
            first = sel - visible / 2;
            if (first > count - visible) {
                first = count - visible;
            }
            if (first < 0) {
                first = 0;
            }
            end = first + visible;
        }
        return new int[]{first, end};
    }

    /**
     * Steps an index that ran one past either end of 0 to n - 1 round to the other end.
     */
    public static int wrapIndex(int i, int n) {
        if (i >= n) {
            return 0;
        }
        if (i < 0) {
            return n > 0 ? n - 1 : 0;
        }
        return i;
    }

    /**
     * Limits an index to 0 to n - 1.
     */
    public static int clampIndex(int i, int n) {
        if (i >= n) {
            i = n - 1;
        }
        return i < 0 ? 0 : i;
    }

    public static int abs(int i) {
        return i < 0 ? -i : i;
    }

    /**
     * Sets or clears bit in flags.
     */
    public static byte setFlag(boolean on, int bit, byte flags) {
        return (byte) (on ? flags | (1 << bit) : flags & ~(1 << bit));
    }

    /**
     * True for a non-empty string of decimal digits.
     */
    public static boolean isNumeric(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a 3 px bar total wide with filled pixels in the style's colour: 0 life, 1 inner
     * force, 2 action progress.
     */
    public static void drawBar(Graphics g, int x, int y, int filled, int total, int style) {
        int[] colors = {0xFF0000, 0x3399FF, 0xFFFF00};
        if (filled > total) {
            filled = total;
        }
        g.setColor(0x202020);
        g.fillRect(x, y, total, 3);
        if (filled > 0) {
            g.setColor(colors[style]);
            g.fillRect(x, y, filled, 3);
        }
    }

    /**
     * Centres the camera on the map pixel (px, py), kept inside the map. The map is drawn 50 px
     * down the screen.
     */
    public static void follow(int px, int py, Loader view) {
        scrollX = px - screenWidth / 2;
        if (scrollX > view.pixelWidth - screenWidth) {
            scrollX = view.pixelWidth - screenWidth;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        scrollY = 50 + py - screenHeight / 2;
        if (scrollY > 50 + view.pixelHeight - screenHeight) {
            scrollY = 50 + view.pixelHeight - screenHeight;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /**
     * Scrolls a view of viewW by viewH over content of contentW by contentH so that the point
     * (fx, fy) is centred where the edges allow.
     */
    public static void scrollTo(int fx, int fy, int contentW, int contentH, int viewW, int viewH) {
        scrollX = fx - viewW / 2;
        if (scrollX > contentW - viewW) {
            scrollX = contentW - viewW;
        }
        if (scrollX < 0) {
            scrollX = 0;
        }
        scrollY = fy - viewH / 2;
        if (scrollY > contentH - viewH) {
            scrollY = contentH - viewH;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /**
     * Puts the camera on a cell of a newly entered map and has the map buffer drawn again.
     */
    public static void centreOnCell(int cellX, int cellY, Loader view) {
        follow(cellX * Loader.cellWidth + Loader.cellWidth / 2, cellY * Loader.cellHeight + Loader.cellHeight / 2, view);
        lastScrollX = -1;
    }

    /**
     * Returns the cell nearest to (x, y) that lies within reach cells of (tx, ty) on both axes.
     */
    public static int[] clampToReach(int x, int y, int tx, int ty, int reach) {
        if (x < tx - reach) {
            x = tx - reach;
        } else if (x > tx + reach) {
            x = tx + reach;
        }
        if (y < ty - reach) {
            y = ty - reach;
        } else if (y > ty + reach) {
            y = ty + reach;
        }
        return new int[]{x, y};
    }

    /**
     * Makes the candidate nearest to the player the player's target. Nothing changes when the
     * list is empty.
     */
    public static void targetNearest(Vector candidates) {
        Npc nearest = nearest(candidates, null, false);
        if (nearest != null) {
            Player.playerState.targetNpc = nearest;
            nearest.selected = true;
        }
    }

    /**
     * Returns the npc of list nearest to the player, leaving out the player, the npcs in skip and,
     * with onScreen, those outside the screen; null when none is left.
     */
    public static Npc findNpc(Vector skip, Vector list, boolean onScreen) {
        return nearest(list, skip, onScreen);
    }

    private static Npc nearest(Vector list, Vector skip, boolean onScreen) {
        Npc self = Player.playerState;
        Npc best = null;
        int bestDistance = 0;
        for (int i = 0; i < list.size(); i++) {
            Npc npc = (Npc) list.elementAt(i);
            if (npc == self || skip != null && skip.contains(npc)) {
                continue;
            }
            if (onScreen && !hitTest(npc.posX - scrollX, 50 + npc.posY - scrollY, 1, 1, 0, 0, screenWidth, screenHeight)) {
                continue;
            }
            int dx = npc.posX - self.posX;
            int dy = npc.posY - self.posY;
            int distance = dx * dx + dy * dy;
            if (best == null || distance < bestDistance) {
                best = npc;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Creates the system text entry screen with the given input constraints.
     */
    public static Object createScreen(int constraints) {
        // 50: the longest text a form asks for (文字邮件, 内容不得超过50字)
        return new TextBox("", "", 50, constraints);
    }

    /**
     * Appends a chat line in colour to the log of a channel, marks the channel unread and shows
     * the line in the chat overlay on the map.
     */
    public static void addLine(String text, int color, int channel) {
        String hex = Integer.toHexString(color & 0xFFFFFF);
        String line = "<\u989c\u8272" + "000000".substring(hex.length()) + hex + ">" + text;
        panels[channel].addLine(line);
        dirtyFlags[channel] = true;
        chatPanel.addLine(line);
        chatVisible = true;
    }
}
