/*
 * Draws the list menus of a MenuState onto a MIDP Graphics and handles that menu's pointer input
 * in the same pass. The menu's kind picks the layout: a small centered popup, a full-screen framed
 * list with optional per-row icons, a full-screen list with centered rows, a two-column popup, or
 * a framed screen with one captioned button and arrows. Each layout works out its visible rows
 * from menu.scroll and draws them, testing the pointer against each row as it goes. A press
 * (pointerAction 1) moves the selection and a release (pointerAction 2) puts a command into
 * GameCanvas.pendingCommand. Every handled action sets pointerAction back to 0, so one gesture is
 * used only once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Has no fields of its own. The unqualified images, palette and helpers used below (splashImages,
 * bottomPanel, colorPalette, mapBuffer, frameImages, markerImage, drawListPanel and the rest) come
 * from BasePanel's hierarchy.
 */
public final class CharacterPanelRenderer extends BasePanel {

    /**
     * Expects menu.data to be an Object[] whose element 0 is a layout array: labels at 0, one
     * boolean per label at 1, and the kind-specific int arrays at 2 or 3. Kind 24 also needs a
     * MenuEntry at data[1]. The method changes menu.selected, menu.scroll and menu.pointerAction
     * and may set GameCanvas.pendingCommand. It returns early for some kinds, and kinds not listed
     * in the second switch draw nothing.
     */
    private static void drawMenuList(Graphics graphics, MenuState menu, int x, int y) {
        // A menu with no data draws nothing and leaves its pointer state alone.
        if (menu.data == null) {
            return;
        }
        Object[] data = (Object[]) menu.data;
        Object[] layout = (Object[]) data[0];
        String[] list = (String[]) layout[0];
        boolean[] flags = (boolean[]) layout[1];
        int[] source;
        int[] typeA;
        int[] typeB;
        // Every loop below reads list, flags and any icon array with the same row index, so those
        // arrays must be at least count long.
        int count = list.length;
        MenuEntry entry = null;
        // The selection is limited to the label count before anything is drawn, so a stale index
        // from an earlier, longer list is pulled back first.
        menu.selected = Screen.clampIndex(menu.selected, count);
        // Per-kind icon data stored after the labels and flags
        switch (menu.kind) {
            // Kind 24 reads its icon codes from layout[3] and also uses the MenuEntry, whose
            // actions decide which rows get an icon.
            case 24:
                entry = (MenuEntry) data[1];
                typeB = (int[]) layout[3];
                typeA = null;
                source = null;
                break;
            case 2:
            case 147:
                typeB = (int[]) layout[3];
                typeA = null;
                source = null;
                break;
            case 5:
                typeA = (int[]) layout[2];
                typeB = null;
                source = null;
                break;
            // Only kind 274 fills source. The row loop reads source[i2] only when the kind is 274,
            // so the null left for every other kind is never read.
            case 274:
                source = (int[]) layout[2];
                typeB = null;
                typeA = null;
                break;
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 75:
            case 88:
            case 89:
            case 111:
            case 117:
            case 118:
            case 126:
            case 128:
            case 138:
            case 148:
            case 149:
            case 156:
            case 187:
            case 188:
            case 195:
            case 205:
            case 210:
            case 221:
            case 226:
            case 241:
            case 273:
                typeB = null;
                typeA = null;
                source = null;
                break;
            // All other kinds use only labels and flags, so the three icon arrays stay null.
            default:
                typeB = null;
                typeA = null;
                source = null;
                break;
        }
        switch (menu.kind) {
            case 1:
            case 3:
            case 12:
            case 20:
            case 38:
            case 40:
            case 44:
            case 48:
            case 49:
            case 61:
            case 64:
            case 66:
            case 74:
            case 87:
            case 92:
            case 99:
            case 127:
            case 134:
            case 142:
            case 150:
            case 155:
            case 159:
            case 164:
            case 174:
            case 206:
            case 219:
            case 222:
            case 223:
            case 227:
            case 232:
            case 234:
            case 235:
            case 242:
            case 249:
            case 250:
            case 279:
            case 283:
            case 284:
            case 287:
            case 288:
            case 293:
            case 297:
            case 304:
            case 323:
            case 325:
                // Compact popup: the panel is drawn 8 px wider than the text width w (89 for 81,
                // 130 for 122). Its height is the label count, capped at Screen.maxVisibleRows.
                int w = 81;
                int h = count > Screen.maxVisibleRows ? Screen.maxVisibleRows : count;
                switch (menu.kind) {
                    case 12:
                    case 48:
                    case 174:
                    case 219:
                    case 222:
                    case 223:
                    case 227:
                    case 232:
                    case 325:
                    case 235:
                    case 242:
                        w = 122;
                        drawListPanel(graphics, x, y, 130, h);
                        break;
                    default:
                        drawListPanel(graphics, x, y, 89, h);
                        break;
                }
                // Every row uses the width of the first label for centering, so longer labels
                // extend past the centered position. Example: w 81 and a first label 41 px wide
                // give an x offset of (81 + 8 - 41) / 2 = 24.
                int maxWidth = Screen.font.stringWidth(list[0]);
                int[] range = Screen.visibleRange(menu.scroll, count, h);
                // visibleRange returns the first row and one past the last row to draw. Rows are
                // placed relative to range[0], so the first visible row always sits at y + 7.
                for (int i = range[0]; i < range[1]; i++) {
                    int textX = x + (w + 8 - maxWidth) / 2;
                    // Rows are spaced rowHeight - 1 apart while the highlight box is rowHeight
                    // tall, so a box overlaps the next row by one pixel. The text is then centered
                    // vertically inside the row.
                    int textY2 = y + 7 + (i - range[0]) * (Screen.rowHeight - 1) + (Screen.rowHeight - Screen.textHeight) / 2;
                    boolean selected = false;
                    boolean focused = false;
                    int hitX = x + 4;
                    int hitY = y + 7 + (i - range[0]) * (Screen.rowHeight - 1);
                    // A press on a row selects it. A release on a row queues command -5, which the
                    // canvas handles later, not here.
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX, hitY, w, Screen.rowHeight - 1)) {
                        if (menu.pointerAction == 1) {
                            menu.selected = i;
                            menu.pointerAction = 0;
                        } else if (menu.pointerAction == 2) {
                            menu.pointerAction = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    if (i == menu.selected) {
                        focused = true;
                        // The highlight image is picked by bottomPanel: index 2 * bottomPanel + 1
                        // of splashImages.
                        drawStateBox(graphics, splashImages[(bottomPanel << 1) + 1], x + 4, y + 7 + (i - range[0]) * (Screen.rowHeight - 1), w, Screen.rowHeight, 1, 1);
                    }
                    Screen.drawLabel(graphics, list[i], textX, textY2, w, Screen.textHeight, selected, !flags[i], focused);
                }

                // A release outside the panel cancels; dragging inside scrolls by one row
                if (!Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x, y, w + 8 + 3, (h * (Screen.rowHeight - 1)) + 14)) {
                    if (menu.pointerAction == 2) {
                        menu.pointerAction = 0;
                        GameCanvas.pendingCommand = -7;
                    }
                } else if (GameCanvas.suspended) {
                    if (menu.pointerY > menu.prevPointerY) {
                        menu.scroll++;
                    } else if (menu.pointerY < menu.prevPointerY) {
                        menu.scroll--;
                    }
                    menu.scroll = Screen.wrapIndex(menu.scroll, count);
                }

                // Scroll is wrapped after a drag and limited again before drawScrollBar. The bar
                // may change it once more, and its return value becomes the new scroll.
                menu.scroll = Screen.clampIndex(menu.scroll, count);
                menu.scroll = Screen.drawScrollBar(graphics, menu, menu.scroll, x + w + 8, y, 3, (h * (Screen.rowHeight - 1)) + 14, count, h);
                break;
            case 2:
            case 5:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 75:
            case 88:
            case 89:
            case 111:
            case 117:
            case 118:
            case 126:
            case 128:
            case 138:
            case 147:
            case 148:
            case 149:
            case 156:
            case 187:
            case 188:
            case 195:
            case 205:
            case 210:
            case 221:
            case 226:
            case 241:
            case 273:
            case 274:
                // Full-screen framed list: the list is 23 px narrower than the screen. lightHeight
                // is how many rows of pitch rowHeight - 1 fit below the title. Example: a 320 px
                // screen with rowHeight 20 gives (320 - 18 - 40 - 14) / 19 = 13 rows.
                int listWidth = Screen.screenWidth - 23;
                int lightHeight = ((((Screen.screenHeight - 18) - (Screen.rowHeight * 2)) - 14) / (Screen.rowHeight - 1));
                int[] range2 = Screen.visibleRange(menu.scroll, count, lightHeight);
                drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
                // Only kinds 156 and 226 get page arrows. A release in the leftmost 20 px of the
                // title row queues -3, and one in the rightmost 20 px queues -4.
                if (menu.kind == 156 || menu.kind == 226) {
                    // Left and right page arrows in the title row
                    Screen.drawImageRegion(graphics, mapBuffer, x + 10, y + 9 + ((Screen.rowHeight - 5) / 2), 7, 0, 7, 5, 1);
                    Screen.drawImageRegion(graphics, mapBuffer, (x + Screen.screenWidth) - 16, y + 9 + ((Screen.rowHeight - 5) / 2), 7, 0, 7, 5, 3);
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, 0, y + 9, 20, Screen.rowHeight)) {
                        if (menu.pointerAction == 2) {
                            menu.pointerAction = 0;
                            GameCanvas.pendingCommand = -3;
                        }
                    } else if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, Screen.screenWidth - 20, y + 9, 20, Screen.rowHeight) && menu.pointerAction == 2) {
                        menu.pointerAction = 0;
                        GameCanvas.pendingCommand = -4;
                    }
                }
                // An empty list still draws its frame and arrows. It skips the rows, the drag
                // handling and the scroll bar, and leaves scroll unclamped.
                if (count == 0) {
                    break;
                }
                // Drag scrolling here works only over the rows actually drawn, with height equal
                // to the visible row count times the row pitch.
                if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x + 10, y + 9 + Screen.rowHeight + 5, listWidth, (range2[1] - range2[0]) * (Screen.rowHeight - 1)) && GameCanvas.suspended) {
                    if (menu.pointerY > menu.prevPointerY) {
                        menu.scroll++;
                    } else if (menu.pointerY < menu.prevPointerY) {
                        menu.scroll--;
                    }
                    menu.scroll = Screen.wrapIndex(menu.scroll, count);
                }
                for (int i2 = range2[0]; i2 < range2[1]; i2++) {
                    int textX2 = x + 10 + 0;
                    // Rows start below the title row plus 5 px. The trailing 0 terms in the x and
                    // y expressions have no effect on the values.
                    int textY3 = y + 9 + Screen.rowHeight + 5 + ((((i2 - range2[0]) * (Screen.rowHeight - 1)) + ((Screen.rowHeight - Screen.textHeight) / 2)) - 0);
                    boolean selected2 = false;
                    boolean focused2 = false;
                    int hitX2 = x + 10;
                    int hitY2 = y + 9 + Screen.rowHeight + 5 + ((i2 - range2[0]) * (Screen.rowHeight - 1));
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX2, hitY2, listWidth, Screen.rowHeight - 1)) {
                        if (menu.pointerAction == 1) {
                            menu.selected = i2;
                            menu.pointerAction = 0;
                        } else if (menu.pointerAction == 2) {
                            menu.pointerAction = 0;
                            // In kind 22 a release on a row is consumed but queues no command;
                            // only a press, which changes the selection, has an effect.
                            if (menu.kind != 22) {
                                GameCanvas.pendingCommand = -5;
                            }
                        }
                    }
                    if (i2 == menu.selected) {
                        focused2 = true;
                        // The highlight here is a solid fill in colour 5 of the palette for
                        // bottomPanel, not the splash image the other layouts use.
                        graphics.setColor(colorPalette[bottomPanel][5]);
                        graphics.fillRect(textX2, textY3, listWidth, Screen.textHeight);
                        // The first boolean given to the label drawer is true only for the focused
                        // row, and only when its text is wider than screenWidth - 16.
                        if (Screen.font.stringWidth(list[i2]) > Screen.screenWidth - 16) {
                            selected2 = true;
                        }
                    }
                    // Kind 274 draws its labels through drawLabelState, passing that row's source
                    // value in place of the focus flag.
                    if (menu.kind == 274) {
                        Screen.drawLabelState(graphics, list[i2], textX2, textY3, listWidth, Screen.textHeight, selected2, !flags[i2], source[i2]);
                    } else {
                        Screen.drawLabel(graphics, list[i2], textX2, textY3, listWidth, Screen.textHeight, selected2, !flags[i2], focused2);
                    }
                    // Kind 2 gives row 0 no icon and reads icon code i2 - 1 for every later row.
                    // Code 2 draws icons[0], 10 px further left and centered vertically. Codes 0
                    // and 1 draw badgeIcons 0 and 1, and codes 6 and 7 draw badgeIcons 3. Any
                    // other code draws nothing.
                    if (menu.kind == 2 && i2 > 0) {
                        if (typeB[i2 - 1] == 2) {
                            graphics.drawImage(MenuEntry.icons[0], (Screen.screenWidth - 30) - 10, textY3 + ((Screen.rowHeight - MenuEntry.icons[0].getHeight()) / 2), 0);
                        } else if (typeB[i2 - 1] == 0) {
                            graphics.drawImage(MenuEntry.badgeIcons[0], Screen.screenWidth - 30, textY3, 0);
                        } else if (typeB[i2 - 1] == 1) {
                            graphics.drawImage(MenuEntry.badgeIcons[1], Screen.screenWidth - 30, textY3, 0);
                        } else if (typeB[i2 - 1] == 6 || typeB[i2 - 1] == 7) {
                            graphics.drawImage(MenuEntry.badgeIcons[3], Screen.screenWidth - 30, textY3, 0);
                        }
                    } else if (menu.kind == 24) {
                        // Only entries whose first field is zero get an icon
                        if (i2 >= entry.actions.size() || ((Byte) ((Object[]) entry.actions.elementAt(i2))[0]).byteValue() != 0) {
                        } else if (typeB[i2] == 2) {
                            graphics.drawImage(MenuEntry.icons[0], Screen.screenWidth - 30, textY3, 0);
                        } else if (typeB[i2] == 0) {
                            graphics.drawImage(MenuEntry.badgeIcons[0], Screen.screenWidth - 30, textY3, 0);
                        } else if (typeB[i2] == 1) {
                            graphics.drawImage(MenuEntry.badgeIcons[1], Screen.screenWidth - 30, textY3, 0);
                        } else if (typeB[i2] == 6 || typeB[i2] == 7) {
                            graphics.drawImage(MenuEntry.badgeIcons[3], Screen.screenWidth - 30, textY3, 0);
                        }
                    } else if (menu.kind == 5) {
                        // Kind 5 puts its icon 5 px after the end of the label text, so the icon
                        // follows the label's length.
                        if (typeA[i2] == 2) {
                            graphics.drawImage(MenuEntry.badgeIcons[2], textX2 + 5 + Screen.font.stringWidth(list[i2]), textY3 + ((Screen.rowHeight - MenuEntry.icons[2].getHeight()) / 2), 0);
                        } else if (typeA[i2] == 0) {
                            graphics.drawImage(MenuEntry.badgeIcons[0], textX2 + 5 + Screen.font.stringWidth(list[i2]), textY3 + ((Screen.rowHeight - MenuEntry.icons[0].getHeight()) / 2), 0);
                        } else if (typeA[i2] == 1) {
                            graphics.drawImage(MenuEntry.badgeIcons[1], textX2 + 5 + Screen.font.stringWidth(list[i2]), textY3 + ((Screen.rowHeight - MenuEntry.icons[1].getHeight()) / 2), 0);
                        } else if (typeA[i2] == 3) {
                            graphics.drawImage(markerImage, (textX2 + 5) + Screen.font.stringWidth(list[i2]), (textY3 + Screen.textHeight) - 11, 0);
                        }
                    } else if ((menu.kind == 25 || menu.kind == 26 || menu.kind == 27 || menu.kind == 29 || menu.kind == 28) && !((menu.kind == 27 && i2 < 2) || (menu.kind == 28 && i2 < 2))) {
                        if (menu.kind == 25 || menu.kind == 28) {
                            // Mark members whose label carries the captain tag in parentheses
                            int[] mark = new int[2];
                            // The check needs an opening parenthesis after position 0 and a
                            // closing one. The text between them must equal the fixed tag before
                            // the marker is drawn at the end of the label.
                            mark[0] = list[i2].indexOf("(");
                            mark[1] = list[i2].indexOf(")");
                            if (mark[0] > 0 && mark[1] > 0 && list[i2].substring(mark[0] + 1, mark[1]).equals("\u961f\u957f")) {
                                graphics.drawImage(markerImage, textX2 + Screen.font.stringWidth(list[i2]), (textY3 + Screen.textHeight) - 11, 0);
                            }
                        }
                    }
                }
                menu.scroll = Screen.clampIndex(menu.scroll, count);
                // The scroll bar sits 12 px from the right edge. Its height matches the list area
                // used to compute lightHeight.
                menu.scroll = Screen.drawScrollBar(graphics, menu, menu.scroll, Screen.screenWidth - 12, 9 + Screen.rowHeight + 7, 3, Screen.screenHeight - 18 - (Screen.rowHeight * 2) - 14, count, lightHeight);
                break;
            case 4:
            case 6:
            case 7:
            case 9:
            case 17:
            case 68:
            case 69:
            case 71:
            case 72:
            case 136:
            case 137:
            case 140:
            case 141:
            case 145:
            case 146:
            case 238:
            case 270:
            case 271:
                // Full-screen list with centered rows: rectHeight is the list area. Whatever is
                // left after whole rows is split above and below. Example: rectHeight 252 with
                // pitch 19 fits 13 rows (247 px), so the rows start (252 - 247) / 2 = 2 px lower.
                int rectHeight = Screen.screenHeight - 18 - (Screen.rowHeight * 2) - 10;
                int lightHeight2 = rectHeight / (Screen.rowHeight - 1);
                int listWidth2 = Screen.screenWidth - 16;
                int[] range3 = Screen.visibleRange(menu.scroll, count, lightHeight2);
                // Unlike the framed list above, this layout passes its visible row count to
                // drawFramedPanel instead of 0.
                drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, lightHeight2, true);
                if (count == 0) {
                    break;
                }
                if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x + 10, y + 9 + Screen.rowHeight + 5, listWidth2, (range3[1] - range3[0]) * (Screen.rowHeight - 1)) && GameCanvas.suspended) {
                    if (menu.pointerY > menu.prevPointerY) {
                        menu.scroll++;
                    } else if (menu.pointerY < menu.prevPointerY) {
                        menu.scroll--;
                    }
                    menu.scroll = Screen.wrapIndex(menu.scroll, count);
                }
                for (int i3 = range3[0]; i3 < range3[1]; i3++) {
                    int textX3 = x + 16 + 0;
                    int textY4 = y + 9 + Screen.rowHeight + 5 + ((((rectHeight - (lightHeight2 * (Screen.rowHeight - 1))) / 2) + ((i3 - range3[0]) * (Screen.rowHeight - 1))) - 0) + ((Screen.rowHeight - Screen.textHeight) / 2);
                    boolean selected3 = false;
                    boolean focused3 = false;
                    // Row hit areas start at x + 4 and are screenWidth - 8 wide, matching the
                    // highlight box. The text itself starts at x + 16.
                    int hitX3 = x + 4;
                    int hitY3 = y + 9 + Screen.rowHeight + 5 + ((rectHeight - (lightHeight2 * (Screen.rowHeight - 1))) / 2) + ((i3 - range3[0]) * (Screen.rowHeight - 1));
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX3, hitY3, Screen.screenWidth - 8, Screen.rowHeight - 1)) {
                        if (menu.pointerAction == 1) {
                            menu.selected = i3;
                            menu.pointerAction = 0;
                        } else if (menu.pointerAction == 2) {
                            menu.pointerAction = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    if (i3 == menu.selected) {
                        focused3 = true;
                        drawStateBox(graphics, splashImages[(bottomPanel << 1) + 1], x + 4, y + 9 + Screen.rowHeight + 5 + ((rectHeight - (lightHeight2 * (Screen.rowHeight - 1))) / 2) + ((i3 - range3[0]) * (Screen.rowHeight - 1)), Screen.screenWidth - 8, Screen.rowHeight, 1, 1);
                        if (Screen.font.stringWidth(list[i3]) > Screen.screenWidth - 8) {
                            selected3 = true;
                        }
                    }
                    Screen.drawLabel(graphics, list[i3], textX3, textY4, listWidth2, Screen.textHeight, selected3, !flags[i3], focused3);
                }
                // This layout limits scroll but draws no scroll bar.
                menu.scroll = Screen.clampIndex(menu.scroll, count);
                break;
            case 31:
                // Two-column popup: each column is wide enough for the first label plus 20 px, and
                // the popup is at least 130 px wide.
                int h2 = count > Screen.maxVisibleRows ? Screen.maxVisibleRows : count;
                int w2 = (Screen.font.stringWidth(list[0]) * 2) + 40;
                if (w2 < 130) {
                    w2 = 130;
                }
                drawBorderedList(graphics, x, y, w2, h2, true);
                int w3 = w2 - 8;
                // Two columns of h2 rows each
                for (int i4 = 0; i4 < count; i4++) {
                    int textX4 = x + (((w3 / 2) - Screen.font.stringWidth(list[0])) / 2) + ((i4 / h2) * w3 / 2);
                    int textY5 = y + 7 + ((i4 % h2) * (Screen.rowHeight - 1)) + ((Screen.rowHeight - Screen.textHeight) / 2);
                    boolean selected4 = false;
                    int hitX4 = x + 4 + ((i4 / h2) * w3 / 2);
                    int hitY4 = y + 7 + ((i4 % h2) * (Screen.rowHeight - 1));
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX4, hitY4, w3 / 2, Screen.rowHeight - 1)) {
                        if (menu.pointerAction == 1) {
                            menu.selected = i4;
                            menu.pointerAction = 0;
                        } else if (menu.pointerAction == 2) {
                            menu.pointerAction = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    if (i4 == menu.selected) {
                        selected4 = true;
                        drawStateBox(graphics, splashImages[(bottomPanel << 1) + 1], x + 4 + ((i4 / h2) * w3 / 2), y + 7 + ((i4 % h2) * (Screen.rowHeight - 1)), w3 / 2, Screen.rowHeight, 1, 1);
                    }
                    Screen.drawLabel(graphics, list[i4], textX4, textY5, w3 / 2, Screen.textHeight, false, !flags[i4], selected4);
                }
                // Any pointer action other than a release, or a release inside the columns, ends
                // the method here. A release outside queues -7 and sets pointerAction back to 0.
                if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x, y, w3, h2 * (Screen.rowHeight - 1)) || menu.pointerAction != 2) {
                    return;
                }
                menu.pointerAction = 0;
                GameCanvas.pendingCommand = -7;
                break;
            case 186:
                // Framed screen: the whole screen is cleared to black first.
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                // If any of the six frame images is missing, the labels are drawn as a plain list
                // centered on the screen. Row i5 is at (screenHeight - rowHeight * count) / 2 +
                // rowHeight * i5, and every row is as wide as the first label.
                if (frameImages[0] == null || frameImages[1] == null || frameImages[2] == null || frameImages[3] == null || frameImages[4] == null || frameImages[5] == null) {
                    // Plain text list when the frame images are not loaded
                    int maxW = Screen.font.stringWidth(list[0]);
                    for (int i5 = 0; i5 < count; i5++) {
                        int textX5 = x + ((Screen.screenWidth - maxW) / 2);
                        int textY6 = y + ((Screen.screenHeight - (Screen.rowHeight * count)) / 2) + (Screen.rowHeight * i5);
                        boolean selected5 = false;
                        if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, textX5, textY6, maxW, Screen.rowHeight)) {
                            if (menu.pointerAction == 1) {
                                menu.selected = i5;
                                menu.pointerAction = 0;
                            } else if (menu.pointerAction == 2) {
                                menu.pointerAction = 0;
                                GameCanvas.pendingCommand = -5;
                            }
                        }
                        if (i5 == menu.selected) {
                            selected5 = true;
                        }
                        Screen.drawLabel(graphics, list[i5], textX5, textY6, maxW, Screen.rowHeight, false, !flags[i5], selected5);
                    }
                } else if (frameImages != null) {
                    // The selection is limited again because the arrow taps below change it with
                    // no bounds check; the next frame brings it back into range here.
                    menu.selected = Screen.clampIndex(menu.selected, count);
                    graphics.drawImage(frameImages[0], x + ((Screen.screenWidth - frameImages[0].getWidth()) / 2), y, 0);
                    // The frameImages[1] corner is drawn twice at the bottom corners, the left
                    // copy with transform argument 4 and the right copy plainly.
                    Screen.drawImageRegion(graphics, frameImages[1], x, (y + Screen.screenHeight) - frameImages[1].getHeight(), 0, 0, frameImages[1].getWidth(), frameImages[1].getHeight(), 4);
                    graphics.drawImage(frameImages[1], (x + Screen.screenWidth) - frameImages[1].getWidth(), (y + Screen.screenHeight) - frameImages[1].getHeight(), 0);
                    graphics.drawImage(frameImages[4], x + ((Screen.screenWidth - frameImages[4].getWidth()) / 2), (y + Screen.screenHeight) - frameImages[4].getHeight(), 0);
                    int barY = (y + Screen.screenHeight) - frameImages[2].getHeight();
                    int barX = x;
                    int barW = (y + Screen.screenHeight) - frameImages[2].getHeight();
                    // Each bar end uses the rightmost barH columns of frameImages[2], where barH
                    // is capped at half the screen width. The left end uses transform 4 and the
                    // right end uses transform 0.
                    int barH = frameImages[2].getWidth() > (Screen.screenWidth / 2) ? Screen.screenWidth / 2 : frameImages[2].getWidth();
                    Screen.drawImageRegion(graphics, frameImages[2], barX, barW - frameImages[2].getHeight(), frameImages[2].getWidth() - barH, 0, barH, frameImages[2].getHeight(), 4);
                    Screen.drawImageRegion(graphics, frameImages[2], (x + Screen.screenWidth) - barH, barY - frameImages[2].getHeight(), frameImages[2].getWidth() - barH, 0, barH, frameImages[2].getHeight(), 0);
                    int rightW = (x + Screen.screenWidth) - barH;
                    // Fill the gap between both bar ends with 13px tiles
                    if (rightW > x + barH) {
                        // The number of 13 px tiles is rounded up, so the last tile may overlap
                        // the right bar end. Example: a 30 px gap gives 30 / 13 = 2 plus 1 for the
                        // remainder, which is 3 tiles.
                        int bandCount = (rightW - (x + barH)) % 13 == 0 ? (rightW - (x + barH)) / 13 : ((rightW - (x + barH)) / 13) + 1;
                        for (int i6 = 0; i6 < bandCount; i6++) {
                            Screen.drawImageRegion(graphics, frameImages[2], x + barH + (i6 * 13), barY - frameImages[2].getHeight(), 0, 0, 13, frameImages[2].getHeight(), 0);
                        }
                    }
                    int verW = frameImages[0].getHeight();
                    // The panel is centered vertically in the screen height plus the top image's
                    // height, less the heights of the bottom image, the bar and the panel.
                    int panelY = y + ((((Screen.screenHeight + verW) - frameImages[4].getHeight()) - frameImages[2].getHeight()) - frameImages[3].getHeight()) / 2;
                    // The panel is two copies of frameImages[3] side by side, centered, with the
                    // second drawn using transform 4.
                    graphics.drawImage(frameImages[3], x + ((Screen.screenWidth - (frameImages[3].getWidth() << 1)) / 2), panelY, 0);
                    Screen.drawImageRegion(graphics, frameImages[3], x + ((Screen.screenWidth - (frameImages[3].getWidth() << 1)) / 2) + frameImages[3].getWidth(), panelY, 0, 0, frameImages[3].getWidth(), frameImages[3].getHeight(), 4);
                    int btnX = x + ((Screen.screenWidth - frameImages[5].getWidth()) / 2);
                    // The 14 px button caption is centered vertically inside the panel.
                    int btnY = panelY + ((frameImages[3].getHeight() - 14) / 2);
                    // Sprite row of the button caption; the first entry depends on its label
                    int flagValue = 0;
                    // Entry 0 uses caption row 0 or 1, depending on which of two fixed labels it
                    // has; any other label keeps row 0. Entry n > 0 uses row n + 1. Example:
                    // selected 2 reads the 14 px strip that starts at y = 42 of frameImages[5].
                    if (menu.selected == 0) {
                        if (list[0].equals("\u6e38\u5ba2\u6ce8\u518c")) {
                            flagValue = 0;
                        } else if (list[0].equals("\u5feb\u901f\u8fdb\u5165")) {
                            flagValue = 1;
                        }
                    } else {
                        flagValue = menu.selected + 1;
                    }
                    // In tribe mode, entry 3 shows the second splash image, shifted 10 px left, in
                    // place of a caption strip.
                    if (Tribe.tribeMode && menu.selected == 3) {
                        graphics.drawImage(GameCanvas.splashImages[1], btnX - 10, btnY, 0);
                    } else {
                        Screen.drawImageRegion(graphics, frameImages[5], btnX, btnY, 0, flagValue * 14, frameImages[5].getWidth(), 14, 0);
                    }
                    // A release on the button queues -5 for the current selection.
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, btnX, btnY, frameImages[5].getWidth(), 14)) {
                        if (menu.pointerAction == 2) {
                            menu.pointerAction = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    // The arrows are the same 7 by 5 region of mapBuffer as the page arrows, with
                    // transform 3 on the right and 1 on the left.
                    Screen.drawImageRegion(graphics, mapBuffer, (btnX + frameImages[5].getWidth()) + 10, btnY + 4, 7, 0, 7, 5, 3);
                    Screen.drawImageRegion(graphics, mapBuffer, btnX - 16, btnY + 4, 7, 0, 7, 5, 1);
                    // A press in the 40 px zone left of the button moves the selection back one
                    // entry. A press in the zone to the right moves it forward. Releases in either
                    // zone are ignored.
                    if (!Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, btnX - 40, btnY, 40, Screen.rowHeight)) {
                        if (!Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, (btnX + frameImages[5].getWidth()) + 10, btnY, 40, Screen.rowHeight)) {
                            return;
                        }
                        if (menu.pointerAction == 1) {
                            menu.pointerAction = 0;
                            menu.selected++;
                            return;
                        }
                        return;
                    }
                    if (menu.pointerAction == 1) {
                        menu.pointerAction = 0;
                        menu.selected--;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
