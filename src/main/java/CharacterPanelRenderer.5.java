/*
 * Draws inventory-style menu panels on a MIDP Graphics context and turns pointer input on them
 * into changes to a MenuState and into pending commands. Framed panels start with drawFramedPanel,
 * which calls drawWindowWithScroll and then drawWindow; drawTwoRowSlots or drawPickerPanel then
 * lay out sub-boxes and pass item lists to drawItemGrid. The grids share the passed MenuState
 * (pointer position and state, active group, per-group selection and scroll) as well as
 * selectedIndex and Screen.hint. A grid drawn earlier in a frame therefore changes what a later
 * one sees. When a pointer state of 2 triggers a command, it is reset to 0 so no later hit test in
 * the same frame acts on it again.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every method is static and takes its palette, style index, state images and label image from
 * unqualified fields such as colorPalette, styleIndex and stateImages.
 */
public final class CharacterPanelRenderer extends BasePanel {

    /**
     * Lays out two stacked item grids in one framed window, with a strip one font line high
     * between them. The upper grid shows items as group 1 and the lower grid shows items2 as group
     * 0. topSlotCount is the minimum cell count for the upper grid and is raised to 1 when it is
     * zero.
     */
    private static void drawTwoRowSlots(
            Graphics g,
            Vector items,
            Vector items2,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            int topSlotCount) {
        drawFramedPanel(g, menuState, x, y, width, height, 0, true);

        // Body height between the header and footer bars: for height 240 and fontHeight 16 this is
        // 240 - 18 - 32 + 2 = 192.
        int listHeight = height - 18 - Screen.fontHeight * 2 + 2;
        int listY = y + 9 + Screen.fontHeight - 1;
        int innerWidth = width - 16;
        int innerX = x + 8;

        g.setColor(colorPalette[styleIndex][2]);
        g.fillRect(innerX, listY + listHeight - 7 - 13, innerWidth, 13);

        // The two slices split what is left after the middle strip and 10 px of margins, so
        // listHeight 192 and fontHeight 16 give (192 - 16 - 10) / 2 = 83 px each. The three boxes
        // overlap by one pixel so their borders merge.
        int sliceHeight = (listHeight - Screen.fontHeight - 5 - 5) / 2;
        drawStateBox(g, stateImages[(styleIndex << 1)], innerX - 4, listY, innerWidth + 8, sliceHeight, 0, 2);
        drawStateBox(g, stateImages[(styleIndex << 1)], innerX - 4, listY + sliceHeight - 1, innerWidth + 8, Screen.fontHeight, 0, 0);
        drawStateBox(g, stateImages[(styleIndex << 1)], innerX - 4, listY + sliceHeight - 1 + Screen.fontHeight - 1, innerWidth + 8, sliceHeight + 10, 0, 2);

        // Only menu 73 fills the middle strip with two icons and the values of Player.marginX and
        // Player.marginY, centred on a 15 px icon height. Every other menu draws the
        // Player.offsetY label box instead.
        if (menuState.menuId == 73) {
            IconDraw.drawIcon(g, 52, x + 4 + 10, listY + sliceHeight - 1 + (Screen.fontHeight - 15) / 2, null);
            Screen.drawText(g, Player.marginX, x + 4 + 25 + 2, (listY + sliceHeight - 1 + (Screen.fontHeight - 15) / 2) + 8, 16776960);
            IconDraw.drawIcon(g, 70, x + 4 + (width - 8) / 2, listY + sliceHeight - 1 + (Screen.fontHeight - 15) / 2, null);
            Screen.drawText(g, Player.marginY, x + 4 + (width - 8) / 2 + 15 + 2, (listY + sliceHeight - 1 + (Screen.fontHeight - 15) / 2) + 8, 16776960);
        }

        int labelX = x + width / 2 - 25;
        int labelY = y + 9 + Screen.fontHeight - 1 + listHeight - 7 - 10;
        if (menuState.menuId != 73) {
            g.drawImage(labelImage, labelX - 10, labelY + 2, 0);
            g.setColor(colorPalette[styleIndex][6]);
            g.fillRect(labelX, labelY, 50, 10);
            g.setColor(colorPalette[styleIndex][1]);
            g.drawLine(labelX, labelY + 10, labelX + 50, labelY + 10);
            g.drawLine(labelX + 50, labelY, labelX + 50, labelY + 10);
            Screen.drawText(g, Player.offsetY, labelX + 2, labelY + 4, 16776960);
        }

        // The grid is centred horizontally on 20 px cells and vertically inside its slice, after 7
        // px insets at the top and bottom.
        int topListX = innerX + (innerWidth - Screen.columns * 20) / 2;
        int topListY = y + 9 + Screen.fontHeight - 1 + 7 + (sliceHeight - Screen.rows * 20 - 7 - 7) / 2;
        // Screen.hint is drawn here, before either grid updates it, so a hint set by a grid in
        // this frame appears on the next frame.
        int headerY = y + 9 + Screen.fontHeight - 1 + (height - 18 - Screen.fontHeight * 3 + 2 - 10) / 2 - 1 + (Screen.fontHeight - Screen.fontPad) / 2;
        Screen.drawText(g, Screen.hint, topListX, headerY, 0, 0xFFFFFF);

        if (topSlotCount == 0) {
            topSlotCount = 1;
        }
        drawItemGrid(g, items, menuState, topListX, topListY, Screen.columns, Screen.rows, topSlotCount, 1);

        int bottomListX = innerX + (innerWidth - Screen.columns * 20) / 2;
        int bottomListY = y + 9 + Screen.fontHeight - 1 + sliceHeight - 1 + Screen.fontHeight - 1 + 7 + (sliceHeight - Screen.rows * 20 - 7 - 7) / 2;
        // The lower grid always reserves at least Screen.minCount cells, even when items2 is
        // shorter.
        int bottomCount = items2.size() > Screen.minCount ? items2.size() : Screen.minCount;
        drawItemGrid(g, items2, menuState, bottomListX, bottomListY, Screen.columns, Screen.rows, bottomCount, 0);
    }

    /**
     * Draws one grid of 20 px cells for a Vector of ItemStack, handles selection, dragging and tap
     * commands on it, and draws the selected item's tooltip and a scrollbar. isSelectedArea is the
     * group number, 0 or 1, which picks the sel0/scroll0 or sel1/scroll1 fields this grid owns.
     * activeGroup decides which grid shows the cursor.
     */
    private static void drawItemGrid(Graphics g,
            Vector items,
            MenuState menuState,
            int x,
            int y,
            int columns,
            int rows,
            int minCount,
            int isSelectedArea) {
        // minCount is raised to the item count so the grid is never smaller than its content.
        // Cells at or past rowTotal get a filled square below.
        int count = items.size();
        if (count > minCount) {
            minCount = count;
        }
        int rowTotal = minCount;

        // The row count rounds up: 10 cells over 4 columns gives 10 / 4 = 2, plus 1 for the
        // remainder, so 3 rows. pageRows then caps this at the number of visible rows.
        int pageCount = minCount / columns;
        if (rowTotal % columns > 0) {
            pageCount++;
        }
        int pageRows = pageCount > rows ? rows : pageCount;

        // This default range, rows 0 to pageRows, is kept when the grid is not the active group,
        // so an inactive grid always shows from its first row.
        int[] scroll = new int[]{0, pageRows};
        int cursorCol = 0;
        int cursorRow = 0;
        // A state-1 pointer inside this grid's area makes it the active group before the selection
        // below is read.
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, x, y, x + Screen.screenWidth, y + rows * 20)
                && menuState.pointerState == 1) {
            menuState.activeGroup = isSelectedArea;
        }
        int scrollTop = 0;
        // The stored scroll position is clamped against the row count every frame, so a list that
        // shrinks cannot leave it past the end.
        if (isSelectedArea == 0) {
            menuState.scroll0 = Screen.clamp(menuState.scroll0, pageCount);
            scrollTop = menuState.scroll0;
        } else {
            menuState.scroll1 = Screen.clamp(menuState.scroll1, pageCount);
            scrollTop = menuState.scroll1;
        }

        // Only the active grid clamps its selection, copies it into the shared selectedIndex and
        // turns it into a cell; index 6 with 4 columns is column 2, row 1. The visible row range
        // then comes from Screen.computeRange.
        if (menuState.activeGroup == isSelectedArea) {
            if (isSelectedArea == 0) {
                menuState.sel0 = Screen.clamp(menuState.sel0, rowTotal);
                selectedIndex = menuState.sel0;
            } else {
                menuState.sel1 = Screen.clamp(menuState.sel1, rowTotal);
                selectedIndex = menuState.sel1;
            }
            cursorCol = selectedIndex % columns;
            cursorRow = selectedIndex / columns;
            scroll = Screen.computeRange(scrollTop, pageCount, rows);
        }

        // Every visible position gets a cell frame made of two nested rectangles. Positions at or
        // beyond rowTotal also get a filled 12 px square.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                g.setColor(colorPalette[styleIndex][1]);
                g.drawRect(x + col * 20, y + row * 20, 17, 17);
                g.setColor(colorPalette[styleIndex][2]);
                g.drawRect(x + 1 + col * 20, y + 1 + row * 20, 15, 15);
                if (row * columns + col > rowTotal - 1) {
                    g.setColor(colorPalette[styleIndex][2]);
                    g.fillRect(x + 3 + col * 20, y + 3 + row * 20, 12, 12);
                }
            }
        }

        // While GameCanvas.suspended is set, a state-1 pointer moving vertically over the grid
        // scrolls it by one row per frame. The direction comes from comparing pointerY with
        // prevPointerY.
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, x, y, columns * 20, rows * 20)
                && menuState.pointerState == 1
                && GameCanvas.suspended) {
            if (isSelectedArea == 0) {
                if (menuState.pointerY > menuState.prevPointerY) {
                    menuState.scroll0++;
                } else if (menuState.pointerY < menuState.prevPointerY) {
                    menuState.scroll0--;
                }
            } else if (menuState.pointerY > menuState.prevPointerY) {
                menuState.scroll1++;
            } else if (menuState.pointerY < menuState.prevPointerY) {
                menuState.scroll1--;
            }
        }

        // Menu 248 shows only the empty cell frames; items, cursor, tooltip and scrollbar are all
        // skipped.
        if (menuState.menuId == 248) {
            return;
        }

        for (int i = 0; i < count; i++) {
            // Only items inside the visible row range are drawn, placed relative to the first
            // visible row. With scroll[0] = 1 and 4 columns, item 5 lands in column 1 of the first
            // drawn row.
            if (i >= scroll[0] * columns && i < scroll[1] * columns) {
                int col = (i - scroll[0] * columns) % columns;
                int row = (i - scroll[0] * columns) / columns;
                int iconX = x + col * 20;
                int iconY = y + row * 20;

                ItemStack stack = null;
                if (i < items.size()) {
                    stack = (ItemStack) items.elementAt(i);
                }

                EquipmentDisplay.drawItemIcon(g, iconX + 2, iconY + 2, stack.item);
                // Only the low 8 bits of the stack count are shown.
                Screen.drawNumber(g, 255 & stack.count, iconX + 12, iconY + 12, 0xFFFFFF);

                // Category 2 items get a pie overlay for the ratio of GameCanvas.ownHpBase[0] to
                // ownHpBase[1], and category 3 items get one for the cellIconSlots pair. The
                // overlay is drawn only while the first value is below the second and the second
                // is positive.
                if (stack.item.category == 2) {
                    if (GameCanvas.ownHpBase[1] > GameCanvas.ownHpBase[0] && GameCanvas.ownHpBase[1] > 0) {
                        // The sweep is proportional, so 3000 of 12000 gives 360 * 3000 / 12000 =
                        // 90 degrees, starting at the 12 o'clock position. Empty and full sweeps
                        // are skipped. The clip keeps the 24 px arc inside the icon and is then
                        // reset to the whole screen. The first value divided by 1000 is printed, 3
                        // in this example.
                        int arc = 360 * GameCanvas.ownHpBase[0] / GameCanvas.ownHpBase[1];
                        if (arc > 0 && arc < 360) {
                            g.setColor(0xA57FF);
                            g.setClip(iconX + 1, iconY + 2, 16, 15);
                            g.fillArc(iconX + 2 + 8 - 12, iconY + 2 + 8 - 12, 24, 24, 90, arc);
                            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            Screen.drawValue(g, GameCanvas.ownHpBase[0] / 1000, x + i * 20 + 4, y + 6 + 6, 0xFF0000);
                        }
                    }
                } else if (stack.item.category == 3) {
                    if (GameCanvas.cellIconSlots[1] > GameCanvas.cellIconSlots[0] && GameCanvas.cellIconSlots[1] > 0) {
                        int arc = 360 * GameCanvas.cellIconSlots[0] / GameCanvas.cellIconSlots[1];
                        if (arc > 0 && arc < 360) {
                            g.setColor(0xA57FF);
                            g.setClip(iconX + 1, iconY + 2, 16, 15);
                            g.fillArc(iconX + 2 + 8 - 12, iconY + 2 + 8 - 12, 24, 24, 90, arc);
                            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            Screen.drawValue(g, GameCanvas.cellIconSlots[0] / 1000, x + i * 20 + 4, y + 6 + 6, 0xFF0000);
                        }
                    }
                }

                // With the pointer over a drawn icon, state 1 selects it and makes this grid
                // active, while state 2 queues command -5 and consumes the pointer. In both cases
                // the shared selectedIndex is written back to this grid's selection field.
                if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, iconX, iconY, 20, 20)) {
                    if (menuState.pointerState == 1) {
                        menuState.activeGroup = isSelectedArea;
                        selectedIndex = i;
                        cursorCol = selectedIndex % columns;
                        cursorRow = selectedIndex / columns;
                    } else if (menuState.pointerState == 2) {
                        menuState.pointerState = 0;
                        GameCanvas.pendingCommand = -5;
                    }

                    if (isSelectedArea == 0) {
                        menuState.sel0 = selectedIndex;
                    } else {
                        menuState.sel1 = selectedIndex;
                    }
                }
            }
        }

        // The cursor and tooltip appear only for the active grid, and only when the selected row
        // lies among the visible rows.
        if (menuState.activeGroup == isSelectedArea) {
            g.setColor(16776960);
            int selectX = x + cursorCol * 20;
            int selectY = y + (cursorRow - scroll[0]) * 20;
            if (cursorRow - scroll[0] >= 0 && cursorRow - scroll[0] < rows) {
                Screen.drawRect(g, selectX, selectY, 18, 18, 16776960);
                // Selecting an empty cell clears the hint. Selecting a filled cell sets
                // Screen.hint to a unit-price line and shows the item name in a tooltip.
                if (selectedIndex < count) {
                    ItemStack stack = null;
                    if (selectedIndex < items.size()) {
                        stack = (ItemStack) items.elementAt(selectedIndex);
                    }

                    // For group 1 in menus 32 and 95, the price comes from item.slot and is shown
                    // only when positive. Otherwise only menus 91 and 125 show a price, taken from
                    // item.attributes.
                    if (isSelectedArea != 1 || menuState.menuId != 32 && menuState.menuId != 95) {
                        Screen.hint = (menuState.menuId == 91 || menuState.menuId == 125)
                                ? ("单价：" + EquipmentDisplay.formatNumber(stack.item.attributes))
                                : "";
                    } else {
                        Screen.hint = stack.item.slot > 0
                                ? ("单价：" + EquipmentDisplay.formatNumber(stack.item.slot))
                                : "";
                    }

                    int hintW = Screen.font.stringWidth(stack.item.itemName) + 20;
                    int hintH = Screen.fontHeight;
                    // The tooltip is pulled back so it stays on screen: with screenWidth 240,
                    // selectX 200 and hintW 80 it moves to 240 - 80 - 12 = 148.
                    if (selectX + hintW > Screen.screenWidth) {
                        selectX = Screen.screenWidth - hintW - 12;
                    }
                    // Group 1 places the tooltip above the cursor and group 0 places it 17 px
                    // below.
                    if (isSelectedArea == 1) {
                        selectY -= hintH;
                    } else if (isSelectedArea == 0) {
                        selectY += 17;
                    }
                    drawStateBox(g, stateImages[(styleIndex << 1) + 1], selectX, selectY, hintW, hintH, 1, 1);
                    // The name colour is colorForTitle's string parsed as hexadecimal; a string
                    // that is not hex makes Integer.parseInt throw NumberFormatException.
                    Screen.drawText(g, stack.item.itemName, selectX + 10, selectY + (Screen.fontHeight - Screen.fontPad) / 2, 0, Integer.parseInt(EquipmentDisplay.colorForTitle(stack.item.itemName), 16));
                } else {
                    Screen.hint = "";
                }
            }
        }

        // Drawing the scrollbar may change the scroll position, so its return value is stored back
        // into this grid's field.
        if (isSelectedArea == 0) {
            menuState.scroll0 = Screen.drawScrollbar(g, menuState, menuState.scroll0, Screen.screenWidth - 12, y, 3, rows * 20, pageCount, rows);
        } else {
            menuState.scroll1 = Screen.drawScrollbar(g, menuState, menuState.scroll1, Screen.screenWidth - 12, y, 3, rows * 20, pageCount, rows);
        }
    }

    /**
     * Draws the equipment picker. A 37 px top box holds the portrait image and a row of up to
     * eight equipped item slots, handled as group 1. Below it is a grid of ItemData.mainList as
     * group 0, sized by Screen.pickerRows.
     */
    private static void drawPickerPanel(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height) {
        drawFramedPanel(g, menuState, x, y, width, height, 0, true);

        int listHeight = height - 18 - (Screen.fontHeight << 1) + 2;
        int listY = y + 9 + Screen.fontHeight - 1;
        int innerWidth = width - 16;
        int innerX = x + 8;
        int portraitHeight = 37;

        g.setColor(colorPalette[styleIndex][2]);
        g.fillRect(innerX, listY + listHeight - 7 - 13, innerWidth, 13);
        drawStateBox(g, stateImages[(styleIndex << 1)], x + 9 - 5, listY, innerWidth + 8, portraitHeight, 0, 1);
        drawStateBox(g, stateImages[(styleIndex << 1)], x + 9 - 5, listY + portraitHeight - 1, innerWidth + 8, listHeight - portraitHeight + 1, 0, 2);

        int labelX = x + width / 2 - 25;
        int labelY = y + 9 + Screen.fontHeight - 1 + listHeight - 7 - 10;
        g.drawImage(labelImage, labelX - 10, labelY + 2, 0);
        g.setColor(colorPalette[styleIndex][6]);
        g.fillRect(labelX, labelY, 50, 10);
        g.setColor(colorPalette[styleIndex][1]);
        g.drawLine(labelX, labelY + 10, labelX + 50, labelY + 10);
        g.drawLine(labelX + 50, labelY, labelX + 50, labelY + 10);
        Screen.drawText(g, Player.offsetY, labelX + 2, labelY + 4, 16776960);

        int portraitWidth = portraitImage.getWidth();
        int portraitHeightImg = portraitImage.getHeight();
        int portraitX = x + (width - portraitWidth) / 2;
        int portraitY = y + 9 + Screen.fontHeight + (portraitHeight - portraitHeightImg) / 2;
        g.drawImage(portraitImage, portraitX, portraitY, 0);

        // The slots are read from Player.slots and placed 18 px apart across the portrait; the
        // loop stops if Player.slots is null.
        ItemData[] equipment = new ItemData[8];
        for (int i = 0; i < equipment.length && (equipment = Player.slots) != null; i++) {
            if (equipment[i] != null) {
                EquipmentDisplay.drawItemIcon(g, portraitX + 9 + i * 18, portraitY + 3, equipment[i]);
                // On even animTick values, an item whose second-to-last nameChars entry is below
                // 10 gets a red frame, so the frame blinks every other tick.
                if (equipment[i].nameChars != null && GameCanvas.animTick % 2L == 0L) {
                    int lock = equipment[i].nameChars[equipment[i].nameChars.length - 2] & 0xFFFF;
                    if (lock < 10) {
                        int slotX = portraitX + 8 + i * 18;
                        int slotY = portraitY + 2;
                        g.setColor(16711680);
                        g.drawRect(slotX, slotY, 17, 17);
                    }
                }
                // A title level of 2 or more sets frame 37 + level - 2 in this slot's iconFrames
                // entry and draws that sprite over the icon, so level 3 uses frame 38.
                byte level = EquipmentDisplay.getTitleLevel(equipment[i].itemName);
                if (level >= 2) {
                    iconFrames[i][1] = (byte) (37 + level - 2);
                    Painter.drawSprite(g, 4, 9, -1, -1, -1, iconFrames[i], null, portraitX + 9 + i * 18, portraitY + 3, 0, 0, true, (byte) 1);
                }

                // Tapping a slot with state 1 selects it in group 1; state 2 queues command -5 and
                // consumes the pointer.
                if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, portraitX + 8 + i * 18, portraitY + 2, 17, 17)) {
                    if (menuState.pointerState == 1) {
                        menuState.activeGroup = 1;
                        menuState.sel1 = i;
                    } else if (menuState.pointerState == 2) {
                        menuState.pointerState = 0;
                        GameCanvas.pendingCommand = -5;
                    }
                }
            }
        }

        // The selection is clamped to the slot array length before it is used to place the cursor
        // and index the slots.
        menuState.sel1 = Screen.clampIndex(menuState.sel1, equipment.length);

        if (menuState.activeGroup == 1) {
            g.setColor(16776960);
            int selectX = portraitX + 8 + menuState.sel1 * 18;
            int selectY = portraitY + 2;
            Screen.drawRect(g, selectX, selectY, 17, 17, 16776960);
            // The tooltip shows only for a filled slot and always sits above the row. It shifts
            // left with a 4 px margin when it would cross the right edge of the screen.
            if (menuState.sel1 < equipment.length && equipment[menuState.sel1] != null) {
                int hintW = Screen.font.stringWidth(equipment[menuState.sel1].itemName) + 20;
                int hintH = Screen.fontHeight;
                if (selectX + hintW > Screen.screenWidth) {
                    selectX = Screen.screenWidth - hintW - 4;
                }
                drawStateBox(g, stateImages[(styleIndex << 1) + 1], selectX, selectY - Screen.fontHeight, hintW, hintH, 1, 1);
                Screen.drawText(g, equipment[menuState.sel1].itemName, selectX + 10, (selectY - Screen.fontHeight) + (Screen.fontHeight - Screen.fontPad) / 2, 0, Integer.parseInt(EquipmentDisplay.colorForTitle(equipment[menuState.sel1].itemName), 16));
            }
        }

        int gridX = innerX + (innerWidth - Screen.columns * 20) / 2;
        // The grid sits below the portrait box, centred in the remaining height after 7 px insets
        // and the 10 px label area.
        int gridY = y + 9 + Screen.fontHeight - 1 + portraitHeight + 7 + ((listHeight - portraitHeight + 1) - 7 - 7 - 10 - Screen.pickerRows * 20) / 2;
        drawItemGrid(g, ItemData.mainList, menuState, gridX, gridY, Screen.columns, Screen.pickerRows, Screen.minCount, 0);
    }

    /**
     * Handles pointer state 2 for the bottom area and then draws the chat panel bound to this
     * menu. Inside the chat panel, enlarged by its frame margins, it runs the panel's command. In
     * the left half of the bottom line it queues -6, and anywhere else it queues -7.
     */
    private static void drawTopBar(Graphics g, MenuState menuState) {
        int y = Screen.screenHeight - 9 - Screen.fontHeight;
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, Screen.chatPanel.x - 4, Screen.chatPanel.y - 7, Screen.chatPanel.width + 12, Screen.chatPanel.height + 14)) {
            if (menuState.pointerState == 2) {
                menuState.pointerState = 0;
                ActionHandler.handleCommand(Screen.chatPanel);
            }
        } else if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, 0, y, Screen.screenWidth / 2, Screen.fontHeight)) {
            if (menuState.pointerState == 2) {
                menuState.pointerState = 0;
                GameCanvas.pendingCommand = -6;
            }
        } else if (menuState.pointerState == 2) {
            menuState.pointerState = 0;
            GameCanvas.pendingCommand = -7;
        }

        Screen.chatPanel.menu = menuState;
        Screen.chatPanel.draw(g, true);
    }

    /**
     * Draws the window and, when listCount is positive, listCount one-line boxes centred
     * vertically with scroll arrows above and below them. It then chooses the title and draws it
     * with the two footer labels.
     */
    private static void drawFramedPanel(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            int listCount,
            boolean scrollLabels) {
        drawWindowWithScroll(g, menuState, x, y, width, height, scrollLabels);
        // The arrow hit areas cover the middle third of the width. State 2 at the top queues -1
        // and at the bottom queues -2.
        if (listCount > 0) {
            g.setColor(colorPalette[styleIndex][2]);
            g.fillRect(4, 9 + Screen.fontHeight, width - 8, height - 18 - Screen.fontHeight * 2);
            Screen.drawImageRegion(g, scrollImage, (width - 7) / 2, 9 + Screen.fontHeight, 7, 0, 7, 5, 5);
            Screen.drawImageRegion(g, scrollImage, (width - 7) / 2, height - 9 - Screen.fontHeight - 5, 7, 0, 7, 5, 0);
            if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, width / 3, 9, width / 3, 9 + Screen.fontHeight)) {
                if (menuState.pointerState == 2) {
                    GameCanvas.pendingCommand = -1;
                    menuState.pointerState = 0;
                }
            } else if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, width / 3, height - 9 - Screen.fontHeight - 5, width / 3, 9 + Screen.fontHeight)) {
                if (menuState.pointerState == 2) {
                    GameCanvas.pendingCommand = -2;
                    menuState.pointerState = 0;
                }
            }
        }

        for (int i = 0; i < listCount; i++) {
            int remainingHeight = height - 18 - (Screen.fontHeight << 1) - 10;
            // Rows overlap by one pixel and the block is centred. With a remaining height of 190,
            // fontHeight 16 and 4 rows, baseY is 9 + 16 + 5 + (190 - 60) / 2 = 95.
            int baseY = 9 + Screen.fontHeight + 5 + (remainingHeight - listCount * (Screen.fontHeight - 1)) / 2;
            drawStateBox(g, stateImages[(styleIndex << 1)], 4, baseY + (Screen.fontHeight - 1) * i, width - 8, Screen.fontHeight, 0, 1);
        }

        // Choosing the title: menu 24 takes the title of the MenuEntry stored at index 1 of
        // extraData, and menus 296, 42, 14, 198, 91 and 95 get fixed titles. A title still equal
        // to the default view label is replaced by an action name from the entry.
        if (menuState != null && menuState.menuId == 24 && menuState.extraData != null) {
            Object[] extra = (Object[]) menuState.extraData;
            menuState.labels[0] = ((MenuEntry) extra[1]).title;
        } else if (menuState != null && (menuState.menuId == 296 || menuState.menuId == 42 || menuState.menuId == 14 || menuState.menuId == 198)) {
            menuState.labels[0] = "包裹";
        } else if (menuState != null && menuState.menuId == 91) {
            menuState.labels[0] = "随身商店";
        } else if (menuState != null && menuState.menuId == 95) {
            menuState.labels[0] = "仓库";
        } else if (menuState.labels[0].equals("查看") && menuState.entry != null && menuState.entry.actions != null) {
            try {
                Object[] actions = (Object[]) menuState.entry.actions;
                Object[] actionGroup = (Object[]) actions[0];
                String[] actionEntry = (String[]) actionGroup[0];
                // The action text is read from actions[0][0][entry.type]; any cast, index or
                // empty-string failure falls back to the default label.
                String value = actionEntry[menuState.entry.type];
                // Drop a leading numbered or marked prefix up to the first dot
                if ((value.charAt(0) >= '0' && value.charAt(0) <= '9' || value.charAt(0) == '#' || value.charAt(0) == '*')) {
                    int pos = value.indexOf(".");
                    if (pos > -1) {
                        value = value.substring(pos + 1, value.length());
                    }
                }
                menuState.labels[0] = value;
            } catch (Exception e) {
                menuState.labels[0] = "查看";
            }
        }

        int dividerX = width / 2;
        // The title is centred in the top bar. The two footer labels sit 15 px from the left and
        // right edges, placed by anchor values 17 and 24.
        int dividerY = 9 + (Screen.fontHeight - Screen.fontPad) / 2;
        Screen.drawText(g, menuState.labels[0], dividerX, dividerY, 17, 0xFFFF00);
        int footerY = height - 9 - Screen.fontHeight + (Screen.fontHeight - Screen.fontPad) / 2;
        Screen.drawText(g, menuState.labels[1], 15, footerY, 0, 0xFFFF00);
        Screen.drawText(g, menuState.labels[2], width - 15, footerY, 24, 0xFFFF00);
    }

    /**
     * Marks the menu as drawn and paints the frame plus three stacked boxes: a header bar, a
     * footer bar and a body that overlaps each bar by one pixel. For height 240 and fontHeight 16
     * the body is 240 - 50 + 2 = 192 px.
     */
    public static void drawWindow(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            boolean scrollLabels) {
        menuState.drawn = true;
        drawFrame(g, windowState, x, y, width, height, scrollLabels);
        drawStateBox(g, stateImages[(styleIndex << 1)], x + 4, y + 9, width - 8, Screen.fontHeight, 0, 1);
        drawStateBox(g, stateImages[(styleIndex << 1)], x + 4, height - Screen.fontHeight - 9, width - 8, Screen.fontHeight, 0, 1);
        drawStateBox(g, stateImages[(styleIndex << 1)], x + 4, 9 + Screen.fontHeight - 1, width - 8, height - (Screen.fontHeight + 9) * 2 + 2, 0, 2);
    }

    /**
     * Adds the footer hit areas. State 2 in the left third queues -6, and in the right third it
     * clears GameCanvas.menuOpen and queues -7. No pointer input is handled in dialog mode or when
     * there is no menu state.
     */
    public static void drawWindowWithScroll(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            boolean scrollLabels) {
        drawWindow(g, menuState, x, y, width, height, scrollLabels);
        if (GameCanvas.dialogMode) {
            return;
        }
        if (menuState == null) {
            return;
        }
        int y2 = height - 9 - Screen.fontHeight;
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, 0, y2, width / 3, Screen.fontHeight)) {
            if (menuState.pointerState == 2) {
                menuState.pointerState = 0;
                GameCanvas.pendingCommand = -6;
            }
        } else if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, width * 2 / 3, y2, width / 3, Screen.fontHeight)) {
            if (menuState.pointerState == 2) {
                GameCanvas.menuOpen = false;
                menuState.pointerState = 0;
                GameCanvas.pendingCommand = -7;
            }
        }
    }
}
