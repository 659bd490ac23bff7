/*
 * Draws decorative framed panels and a scrollable, pointer-driven text list from sprite corner
 * tiles and palette colours chosen by the static bottomPanel index. drawHorizontalFrame builds a
 * wide outer frame by tiling a middle strip and placing one source corner four times.
 * drawTitledBox and drawStateBox each paint a fill, then the corner tiles, then palette lines.
 * drawBorderedList and drawListPanel stack one state box per row inside a titled box.
 * drawSelectableList draws the visible labels, turns pointer events into a selection change or a
 * pending command, and writes the scroll offset back into the MenuState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CharacterPanelRenderer extends BasePanel {

    private static void drawHorizontalFrame(Graphics g, Image img,
                                             int x, int y, int w, int h,
                                             boolean fill) {
        if (img == null) return;
        int innerW = w - 88 - 88;  // 88 = left + right frame widths
        if (innerW > 0) {
            final int TILE_W = 17;
            final int TILE_H = 9;
            final int TILE_SRC_X = 71;
            final int TILE_SRC_Y = 0;

            // Ceiling division so the strip reaches the right corner, e.g. innerW 40 gives 2 tiles
            // plus 1 for the remainder of 6, covering 51 px. The 11 px overrun is hidden because
            // the corners are drawn after the tiles.
            int tiles = innerW / TILE_W + (innerW % TILE_W == 0 ? 0 : 1);
            int startX = x + 88;  // 88 = left frame width

            for (int i = 0; i < tiles; i++) {
                int tileX = startX + i * TILE_W;
                DrawUtils.drawRegion(g, img, tileX, y,          TILE_SRC_X, TILE_SRC_Y, TILE_W, TILE_H, 0);
                // The same strip tile is drawn along the bottom edge, 9 px above the frame's lower
                // limit, with a different final argument.
                DrawUtils.drawRegion(g, img, tileX, y + h - 9, TILE_SRC_X, TILE_SRC_Y, TILE_W, TILE_H, 5);
            }
        }
        int lt_w = 88;
        // On frames narrower than 176 px the corner width is clamped to half the width so the two
        // corners meet without overlapping. For example, w 100 gives lt_w 50, with the right
        // corner at x+50. innerW is negative then, so no strip tiles are drawn.
        if (88 > w / 2) {  // 88 = left frame width
            lt_w = w / 2;
        }

        // One source corner region is reused for all four corners, which differ only in position
        // and the last argument.
        DrawUtils.drawRegion(g, img, x,           y,           0, 0, lt_w, 9, 0);
        DrawUtils.drawRegion(g, img, x + w - lt_w, y,           0, 0, lt_w, 9, 4);
        DrawUtils.drawRegion(g, img, x,           y + h - 9,   0, 0, lt_w, 9, 5);
        DrawUtils.drawRegion(g, img, x + w - lt_w, y + h - 9,   0, 0, lt_w, 9, 2);

        // Filled or outlined interior of the frame (palette index 6).
        g.setColor(colorPalette[bottomPanel][6]);
        if (fill) {
            // Covers only the band between the 9 px top and bottom edges, so the height is h minus
            // 18.
            g.fillRect(x, y + 9, w, h - 9 - 9);
        } else {
            // Outline mode paints columns 0 and 2 from each side in index 6. Columns 1 and 3 are
            // painted below in indices 0 and 2, giving a four-column border.
            g.drawLine(x, y + 9, x, y + h - 9);
            g.drawLine(x + 2, y + 9, x + 2, y + h - 9);
            g.drawLine(x + w - 1, y + 9, x + w - 1, y + h - 9);
            g.drawLine(x + w - 3, y + 9, x + w - 3, y + h - 9);
        }

        // Side border lines (palette index 0 and 2).
        g.setColor(colorPalette[bottomPanel][0]);
        g.drawLine(x + 1, y + 9, x + 1, y + h - 9);
        g.drawLine(x + w - 2, y + 9, x + w - 2, y + h - 9);
        g.setColor(colorPalette[bottomPanel][2]);
        g.drawLine(x + 3, y + 9, x + 3, y + h - 9);
        g.drawLine(x + w - 4, y + 9, x + w - 4, y + h - 9);
    }

    public static void drawTitledBox(Graphics g, Image img,
                                      int x, int y, int width, int rowCount, int rowHeight, int fillMode) {
        if (img == null) return;
        final int EDGE = 7;  // edge band height in pixels: top/bottom band thickness

        // Example: 3 rows of 15 px give innerH 45 and totalH 59.
        int innerH = rowCount * rowHeight;
        int totalH = innerH + 14;  // 14 = 7 top + 7 bottom edge heights

        // Background
        g.setColor(colorPalette[bottomPanel][6]);
        g.fillRect(x, y, width, totalH);

        // Mode 1: full fill; mode 2: two bars top & bottom + center frame outline.
        if (fillMode == 1) {
            g.setColor(colorPalette[bottomPanel][2]);
            g.fillRect(x + 1, y + 1, width - 2, totalH - 2);
        } else if (fillMode == 2) {
            g.setColor(colorPalette[bottomPanel][2]);
            g.fillRect(x + 1, y + 1, width - 2, 6);          // top band = 6px tall
            g.fillRect(x + 1, y + totalH - 7, width - 2, 6);  // bottom band = 6px tall
            // The inner outline starts below the top band and is totalH minus 15 px tall, so it
            // ends just above the bottom band.
            g.drawRect(x + 3, y + EDGE, width - 7, totalH - 2 * EDGE - 1);
        }

        // Corner ornaments (10x7 source tiles from box frame image).
        final int CORNER = 10;  // corner piece width in source sprite
        DrawUtils.drawRegion(g, img, x,               y,               0, 0, CORNER, EDGE, 0);
        DrawUtils.drawRegion(g, img, x + width - CORNER, y,               0, 0, CORNER, EDGE, 4);
        // y + EDGE + innerH equals y + totalH - 7, so the bottom corners sit flush with the box's
        // lower edge.
        DrawUtils.drawRegion(g, img, x,               y + EDGE + innerH, 0, 0, CORNER, EDGE, 5);
        DrawUtils.drawRegion(g, img, x + width - CORNER, y + EDGE + innerH, 0, 0, CORNER, EDGE, 2);

        // Border lines
        g.setColor(colorPalette[bottomPanel][0]);
        g.drawLine(x + CORNER, y + 1, x + width - CORNER, y + 1);
        g.setColor(colorPalette[bottomPanel][1]);
        g.drawLine(x + 1, y + EDGE, x + 1, y + innerH + EDGE);
        g.drawLine(x + width - 2, y + EDGE, x + width - 2, y + innerH + EDGE);
        g.drawLine(x + 1, y + totalH - 2, x + width - 2, y + totalH - 2);

        g.setColor(colorPalette[bottomPanel][6]);
        g.drawLine(x + CORNER, y + 2, x + width - CORNER, y + 2);
        g.drawLine(x + CORNER, y + totalH - 3, x + width - CORNER, y + totalH - 3);
    }

    private static void drawBorderedList(Graphics g, int x, int y, int width, int slotCount, boolean fill) {
        // The outer frame sits 4 px wider on each side and starts 9 px higher. Its height adds 32
        // px to the rows, e.g. 3 rows at lineHeight 16 gives 45 + 32 = 77, ending 9 px below the
        // 59 px titled box.
        drawHorizontalFrame(g, rightInput, x - 4, y - 9, width + 8,
                slotCount * (DrawUtils.lineHeight - 1) + 18 + 14, fill);
        drawTitledBox(g, splashImages[bottomPanel << 1], x, y, width, slotCount, DrawUtils.lineHeight - 1, 2);
        for (int i = 0; i < slotCount; i++) {
            // Rows start under the 7 px top band. Each box is lineHeight tall but stepped by
            // lineHeight - 1, so neighbours share one border row.
            drawStateBox(g, splashImages[bottomPanel << 1], x + 4, y + 7 + (DrawUtils.lineHeight - 1) * i, width - 8, DrawUtils.lineHeight, 0, 1);
        }
    }

    private static void drawListPanel(Graphics g, int x, int y, int width, int maxItems) {
        // Same box and row layout as drawBorderedList, but without the outer horizontal frame.
        drawTitledBox(g, splashImages[bottomPanel << 1], x, y, width, maxItems, DrawUtils.lineHeight - 1, 2);
        for (int slot = 0; slot < maxItems; slot++) {
            drawStateBox(g, splashImages[bottomPanel << 1], x + 4, y + 7 + (DrawUtils.lineHeight - 1) * slot, width - 8, DrawUtils.lineHeight, 0, 1);
        }
    }

    public static void drawStateBox(Graphics g, Image img,
                                     int x, int y, int width, int rowHeight, int colorIdx, int fillMode) {
        if (img == null) return;
        final int EDGE = 7;  // edge band height in pixels (top/bottom)
        final int CORNER = 10;  // corner piece width in source sprite

        // colorIdx selects a triple of palette entries, colorIdx*3 to colorIdx*3+2, e.g. colorIdx
        // 1 uses 3, 4 and 5. Any fillMode other than 1 or 2 skips the interior fill and draws only
        // the corners and lines.
        if (fillMode == 1) {
            // Full fill over the rect (palette index colorIdx*3+2).
            g.setColor(colorPalette[bottomPanel][colorIdx * 3 + 2]);
            g.fillRect(x + 1, y + 1, width - 2, rowHeight - 2);
        } else if (fillMode == 2) {
            g.setColor(colorPalette[bottomPanel][colorIdx * 3 + 2]);
            g.fillRect(x + 1, y + 1, width - 2, 6);                   // top band = 6px tall
            g.fillRect(x + 1, y + rowHeight - 7, width - 2, 6);        // bottom band = 6px tall
            g.drawRect(x + 3, y + EDGE, width - 7, rowHeight - 2 * EDGE - 1);
        }

        DrawUtils.drawRegion(g, img, x,               y,                  0, 0, CORNER, EDGE, 0);
        DrawUtils.drawRegion(g, img, x + width - CORNER, y,                  0, 0, CORNER, EDGE, 4);
        DrawUtils.drawRegion(g, img, x,               y + rowHeight - EDGE, 0, 0, CORNER, EDGE, 5);
        DrawUtils.drawRegion(g, img, x + width - CORNER, y + rowHeight - EDGE, 0, 0, CORNER, EDGE, 2);

        // Outline (palette index 6).
        g.setColor(colorPalette[bottomPanel][6]);
        // The outline is drawn after the corner tiles, so it stays visible over them.
        g.drawRect(x, y, width - 1, rowHeight - 1);

        g.setColor(colorPalette[bottomPanel][colorIdx * 3 + 1]);
        g.drawLine(x + 1,         y + EDGE, x + 1,         y + rowHeight - EDGE);
        g.drawLine(x + width - 2, y + EDGE, x + width - 2, y + rowHeight - EDGE);
        g.drawLine(x + 1,         y + rowHeight - 2, x + width - 2, y + rowHeight - 2);
        g.setColor(colorPalette[bottomPanel][colorIdx * 3]);
        g.drawLine(x + CORNER, y + 1, x + width - CORNER, y + 1);
        g.setColor(colorPalette[bottomPanel][6]);
        g.drawLine(x + CORNER,         y + 2, x + width - CORNER, y + 2);
        g.drawLine(x + CORNER,         y + rowHeight - 3, x + width - CORNER, y + rowHeight - 3);
        g.drawLine(x + 2,         y + EDGE, x + 2,         y + rowHeight - EDGE);
        g.drawLine(x + width - 3, y + EDGE, x + width - 3, y + rowHeight - EDGE);
    }

    private static void drawSelectableList(Graphics g, MenuState s,
                                           String[] labels, boolean[] enabled,
                                           int panelX, int panelY, int visibleSlots, int scrollBarHeight) {
        // This one width is used for the text clip, the selection fill and the pointer hit area.
        int textMaxWidth = DrawUtils.screenWidth - 20;
        // The loop treats range[0] as the first visible index and range[1] as the exclusive end.
        int[] range = DrawUtils.computeRange(s.scrollOffset, labels.length, visibleSlots);
        for (int i = range[0]; i < range[1]; i++) {
            int x = panelX + 8;
            // Row top plus a centring offset, e.g. lineHeight 16 and fontHeight 12 shift the text
            // down by 2 px.
            int y = panelY + 9 + DrawUtils.lineHeight + 5 + (i - range[0]) * (DrawUtils.lineHeight - 1)
                    + (DrawUtils.lineHeight - DrawUtils.fontHeight) / 2;
            boolean highlighted = false;
            boolean selected = false;
            // The hit test uses the row top without the centring offset and a 1x1 pointer point,
            // so the whole lineHeight - 1 row is tappable.
            if (DrawUtils.overlaps(s.pointerX, s.pointerY, 1, 1,
                    panelX + 8,
                    panelY + 9 + DrawUtils.lineHeight + 5 + (i - range[0]) * (DrawUtils.lineHeight - 1),
                    textMaxWidth,
                    DrawUtils.lineHeight - 1)) {
                // Both pointer states are reset to 0 so each event is handled once. State 1 moves
                // the selection. State 2 leaves the selection alone and queues command -5 unless
                // playerState is 221.
                if (s.pointerState == 1) {
                    s.selectedIndex = i;
                    s.pointerState = 0;
                } else if (s.pointerState == 2) {
                    s.pointerState = 0;
                    if (s.player.playerState != 221) {
                        Game.pendingCommand = -5;
                    }
                }
            }
            // Checked after pointer handling, so a tap selects and highlights its row in the same
            // frame.
            if (i == s.selectedIndex) {
                selected = true;
                g.setColor(colorPalette[bottomPanel][5]);
                g.fillRect(x, y, textMaxWidth, DrawUtils.fontHeight);
                int textW = DrawUtils.font.stringWidth(labels[i]);
                // The flag is only set for the selected row and only when its label is wider than
                // the screen width minus 16. It is passed to drawText unchanged.
                if (textW > DrawUtils.screenWidth - 16) {
                    highlighted = true;
                }
            }
            // enabled is indexed alongside labels, so it must be at least as long as labels.
            DrawUtils.drawText(g, labels[i], x, y, textMaxWidth, DrawUtils.fontHeight,
                    highlighted, !enabled[i], selected);
        }
        // The returned offset replaces scrollOffset, so the next call's computeRange uses any
        // scroll-bar adjustment.
        s.scrollOffset = DrawUtils.drawScrollBar(g, s, s.scrollOffset, DrawUtils.screenWidth - 12,
                9 + DrawUtils.lineHeight + 7,
                3, scrollBarHeight, labels.length, visibleSlots);
    }
}
