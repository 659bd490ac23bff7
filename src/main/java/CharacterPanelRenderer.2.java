/*
 * Draws the bodies of several menu panels: an icon grid, a chat screen with channel tabs and two
 * input boxes, a dialog, a plain text box, a text page, a main menu, an item requirement list and
 * a scrolling tile map. Each method draws and handles touch in the same pass by hit-testing the
 * pointer against the rectangles it has just laid out. A touchState of 1 usually moves the cursor
 * to the touched element. A touchState of 2 is reset to 0 and a negative command code is left in
 * GameCanvas.pendingCommand for the canvas to act on. Several methods cast state.pages to the type
 * they expect, so each panel's MenuState must carry the matching page object.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static drawing routines and relies on BasePanel for drawFramedPanel, drawStateBox,
 * drawPanelFrame, the theme index, colorPalette, frameImages and tile images.
 */
public final class CharacterPanelRenderer extends BasePanel {

    /**
     * Expects state.pages[0] to be an Object[] holding a name array and an icon id array that
     * share indices. Cells are 16 px squares, and as many columns fit as the screen width minus 8
     * allows. For example, a screen width of 176 gives 10 columns centred with left = (176 - 160)
     * / 2 = 8.
     */
    private static void drawIconGrid(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        Object[] data = (Object[]) ((Object[]) state.pages)[0];
        String[] names = (String[]) data[0];
        int[] iconIds = (int[]) data[1];
        int count = iconIds.length;
        // The number of filled cells depends on AccountState.records: 22 when it is empty, 28 when
        // it holds six records, otherwise every icon id.
        if (AccountState.records.isEmpty()) {
            count = 22;
        } else if (AccountState.records.size() == 6) {
            count = 28;
        }
        graphics.setColor(colorPalette[theme][3]);
        int columns = (TextEngine.screenWidth - 8) / 16;
        // Rows round up, so 22 cells over 10 columns gives 2 + 1 = 3 rows.
        int rows = count / columns + (count % columns == 0 ? 0 : 1);
        int left = (TextEngine.screenWidth - columns * 16) / 2;
        int top = y + 9 + TextEngine.rowHeight + 7;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Every cell of every row is outlined, including those past count, so the last row
                // shows empty boxes.
                graphics.drawRect(left + 16 * col, top + 16 * row, 16, 16);
                if (col + row * columns < count) {
                    int cellX = left + 16 * col;
                    int cellY = top + 16 * row;
                    IconSet.drawIcon(graphics, iconIds[col + row * columns], cellX + 1, cellY + 1, null);
                    // A press on a filled cell moves the cursor there, and a release posts command
                    // -5.
                    if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, cellX, cellY, 16, 16)) {
                        if (state.touchState == 1) {
                            state.cursorCol = col;
                            state.cursorRow = row;
                        } else if (state.touchState == 2) {
                            state.touchState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                }
            }
        }
        // Moving past either end of a row continues on the previous or next row
        if (state.cursorCol < 0) {
            // For example, with 10 columns and 3 rows, moving left from row 0 column 0 lands on
            // row 2 column 9.
            state.cursorCol = columns - 1;
            state.cursorRow--;
            if (state.cursorRow < 0) {
                state.cursorRow = rows - 1;
            }
        } else if (state.cursorCol > columns - 1) {
            state.cursorCol = 0;
            state.cursorRow++;
            if (state.cursorRow > rows - 1) {
                state.cursorRow = 0;
            }
        }
        state.cursorRow = TextEngine.wrapIndex(state.cursorRow, rows);
        // The index is row-major, so row 1 column 3 with 10 columns gives 13. This can point at an
        // empty trailing cell, which the check below excludes.
        state.selectedIndex = state.cursorRow * columns + state.cursorCol;
        int cursorX = left + state.cursorCol * 16;
        int cursorY = top + state.cursorRow * 16;
        int cursorColor;
        // The cursor colour changes on every animTick step, so the frame flashes.
        if (GameCanvas.animTick % 2L == 0L) {
            cursorColor = 16776960;
        } else {
            cursorColor = 16711935;
        }
        TextEngine.drawCursor(graphics, cursorX, cursorY, 17, 17, cursorColor);
        // The name label appears only for a filled cell whose icon id is not negative.
        if (state.selectedIndex < count && iconIds[state.selectedIndex] >= 0) {
            int textWidth = TextEngine.font.stringWidth(names[state.selectedIndex]);
            // The label box is the text width plus 10 px on each side. If it would pass width - 4,
            // it is shifted left. For example, width 176, text 60 and cursorX 120 give 200 > 172,
            // so cursorX becomes 92.
            if (cursorX + (textWidth + 20) > width - 4) {
                cursorX = width - (textWidth + 20) - 4;
            }
            drawStateBox(graphics, frameImages[(theme << 1) + 1], cursorX, cursorY + 16, textWidth + 20, TextEngine.rowHeight, 1, 1);
            TextEngine.drawText(graphics, names[state.selectedIndex], cursorX + 10, cursorY + 16 + (TextEngine.rowHeight - TextEngine.fontHeight) / 2, 0, 16777215);
        }
    }

    /**
     * Focus lives in state.subIndex, and state.cursorCol picks one of seven channel tabs, each
     * with a longer title shown while the tabs have focus. The soft-key labels are rewritten on
     * every call.
     */
    private static void drawChatChannels(Graphics graphics, MenuState state, InputBox inputBox, int x, int y, int width, int height) {
        String[] tabs = {"综", "贸", "密", "队", "帮", "史", "系"};
        String[] tabTitles = {"【1.综合信息】", "【2.贸易信息】",
                "【3.密语信息】", "【4.小队信息】",
                "【5.帮会信息】", "【6.历史信息】",
                "【7.系统信息】"};
        state.softKeys[0] = "";
        state.softKeys[1] = "回复";
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        // Tabs are spread evenly across the screen width less 28 px, so a 176 px screen gives 148
        // / 7 = 21 px per tab.
        int tabSpacing = (TextEngine.screenWidth - 28) / tabs.length;
        int tabWidth = TextEngine.font.stringWidth("综");
        int titleWidth = TextEngine.font.stringWidth("【1.综合信息】");
        // Focus: 0 = input box, 1 = channel tabs, 2 = reply box
        if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, inputBox.x, inputBox.y, inputBox.width, inputBox.height)) {
            if (state.touchState == 2) {
                if (state.subIndex != 0) {
                    state.subIndex = 0;
                    state.touchState = 0;
                } else if (state.subIndex == 0 && inputBox.content.isEmpty()) {
                    state.touchState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
        } else if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, TextEngine.replyBox.x, TextEngine.replyBox.y, TextEngine.replyBox.width, TextEngine.replyBox.height) && state.touchState == 2) {
            if (state.subIndex != 2) {
                state.subIndex = 2;
                state.touchState = 0;
            } else if (state.subIndex == 2 && TextEngine.replyBox.content.isEmpty()) {
                state.touchState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        // The boxes' focused flags are resynchronised from subIndex every frame. With tab focus
        // (1), neither box is focused.
        if (state.subIndex == 0) {
            inputBox.focused = true;
            TextEngine.replyBox.focused = false;
        } else if (state.subIndex == 2) {
            TextEngine.replyBox.focused = true;
            inputBox.focused = false;
        } else if (state.subIndex == 1) {
            inputBox.focused = false;
            TextEngine.replyBox.focused = false;
        }
        // The reply box is repositioned every frame just below the title row at two input lines
        // tall. Its surrounding frame is then drawn 12 px taller than that height.
        TextEngine.replyBox.setBounds(10, 9 + TextEngine.rowHeight + 7, TextEngine.screenWidth - 23, InputBox.lineHeight * 2);
        int replyHeight = TextEngine.replyBox.height;
        drawStateBox(graphics, frameImages[theme << 1], x + 4, 9 + TextEngine.rowHeight - 1, TextEngine.screenWidth - 8, replyHeight + 12, 0, 2);
        // Each box gets this state as owner before it is painted.
        TextEngine.replyBox.owner = state;
        GameCanvas.drawInputBox(graphics, TextEngine.replyBox, false);
        inputBox.owner = state;
        inputBox.paint(graphics, false);
        // cursorCol is wrapped to the tab count before it indexes tabs and tabTitles.
        state.cursorCol = TextEngine.wrapIndex(state.cursorCol, tabs.length);
        for (int tab = 0; tab < tabs.length; tab++) {
            int tabX = x + 14 + tab * tabSpacing;
            int tabY = y + 9 + 1;
            // A press on a tab switches focus to the tabs and selects that channel, and a release
            // posts -5.
            if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, tabX, tabY, tabWidth, TextEngine.rowHeight)) {
                if (state.touchState == 1) {
                    state.subIndex = 1;
                    state.cursorCol = tab;
                } else if (state.touchState == 2) {
                    state.touchState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            if (tab == state.cursorCol) {
                graphics.setColor(colorPalette[theme][5]);
                graphics.drawRect(tabX, tabY, tabWidth + 2, TextEngine.rowHeight - 3);
            }
            int color = 16777215;
            // Channels with unread messages blink red
            if (TextEngine.unreadFlags[tab] && GameCanvas.animTick % 10L < 5L) {
                color = 16711680;
            }
            TextEngine.drawText(graphics, tabs[tab], tabX + 1, tabY + (TextEngine.rowHeight - 1 - TextEngine.fontHeight) / 2, 0, color);
        }
        // The title popup appears only while the tabs have focus.
        if (state.subIndex == 1) {
            // The popup steps tabSpacing + 2 per tab and is pulled left to keep 4 px of screen
            // edge. For example, tab 6 with spacing 21 starts at x + 4 + 138 unless that
            // overflows.
            int titleX = x + 4 + state.cursorCol * (tabSpacing + 2);
            int titleY = y + 9 + TextEngine.rowHeight;
            if (titleX + (titleWidth + 2) > TextEngine.screenWidth - 4) {
                titleX = TextEngine.screenWidth - (titleWidth + 2) - 4;
            }
            drawStateBox(graphics, frameImages[theme << 1], titleX, titleY, titleWidth + 2, TextEngine.rowHeight, 0, 1);
            TextEngine.drawText(graphics, tabTitles[state.cursorCol], titleX + 1, titleY + (TextEngine.rowHeight - TextEngine.fontHeight) / 2, 0, 16777215);
        }
    }

    /**
     * Taps inside the dialog area, widened by its frame margins, are left to the dialog box.
     * Outside it, a release on the left half of the bottom soft-key row posts -6, and any other
     * release posts -7.
     */
    private static void drawDialog(Graphics graphics, MenuState state) {
        int softKeyY = TextEngine.screenHeight - 9 - TextEngine.rowHeight;
        if (!TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, TextEngine.dialogArea.x - 4, TextEngine.dialogArea.y - 7, TextEngine.dialogArea.width + 12, TextEngine.dialogArea.height + 14)) {
            if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, 0, softKeyY, TextEngine.screenWidth / 2, TextEngine.rowHeight)) {
                if (state.touchState == 2) {
                    state.touchState = 0;
                    GameCanvas.pendingCommand = -6;
                }
            } else if (state.touchState == 2) {
                state.touchState = 0;
                GameCanvas.pendingCommand = -7;
            }
        }
        int boxX = TextEngine.dialogBox.x;
        int boxY = TextEngine.dialogBox.y;
        int boxWidth = TextEngine.dialogBox.width;
        int boxHeight = TextEngine.dialogBox.contentHeight;
        // The frame is placed 4 px left of and 7 px above the dialog box, and its height comes
        // from contentHeight rather than the box height.
        drawPanelFrame(graphics, frameImages[theme << 1], boxX - 4, boxY - 7, boxWidth + 8, boxHeight, InputBox.lineHeight, 0);
        TextEngine.dialogBox.owner = state;
        TextEngine.dialogBox.paint(graphics, false);
    }

    /**
     * The frame is drawn first so the input box paints over it, and the owner is set before
     * painting.
     */
    private static void drawTextBoxPanel(Graphics graphics, MenuState state, InputBox inputBox, int x, int y, int width, int height) {
        inputBox.owner = state;
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        inputBox.paint(graphics, false);
    }

    private static void drawTextPage(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        // state.pages must be a TextPage here, and its textBox is painted inside the frame.
        TextPage page = (TextPage) state.pages;
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        page.textBox.owner = state;
        page.textBox.paint(graphics, false);
    }

    private static void drawMainMenu(Graphics graphics, MenuState state) {
        graphics.setColor(colorPalette[theme][6]);
        graphics.fillRect(0, 0, TextEngine.screenWidth, TextEngine.screenHeight);
        graphics.setColor(16777215);
        // Anchor 17 is Graphics.HCENTER | TOP, so both entries are centred on the screen's middle
        // column.
        graphics.drawString("新闻活动攻略", TextEngine.screenWidth / 2, TextEngine.screenHeight / 2 - 45, 17);
        graphics.drawString("登陆侠义专区", TextEngine.screenWidth / 2, TextEngine.screenHeight / 2 - 20, 17);
        graphics.setColor(colorPalette[theme][0]);
        // Anchor 24 is RIGHT | TOP and 20 is LEFT | TOP, placing the two soft-key labels in
        // opposite corners.
        graphics.drawString("退出", TextEngine.screenWidth - 5, TextEngine.screenHeight - 20, 24);
        graphics.drawString("确定", 5, TextEngine.screenHeight - 20, 20);
        // Only the left and right thirds of the bottom row react: a release on the left posts -6
        // and one on the right posts -7. The middle third does nothing.
        if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, 0, TextEngine.screenHeight - TextEngine.rowHeight, TextEngine.screenWidth / 3, TextEngine.rowHeight)) {
            if (state.touchState != 2) {
                return;
            }
            state.touchState = 0;
            GameCanvas.pendingCommand = -6;
        } else if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, TextEngine.screenWidth * 2 / 3, TextEngine.screenHeight - TextEngine.rowHeight, TextEngine.screenWidth / 3, TextEngine.rowHeight) && state.touchState == 2) {
            state.touchState = 0;
            GameCanvas.pendingCommand = -7;
        }

    }

    /**
     * state.pages must be an Auction. Entry 0 names the target item and is shown as a one-row
     * list. The other entries are listed in a two-column grid, each cell showing an icon, a name
     * and a held count beside a required count.
     */
    private static void drawMemberList(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        // innerHeight is the panel height less the 9 px top and bottom margins and two text rows,
        // plus 2. It sizes the lower box and positions the strip at its bottom.
        int innerHeight = height - 18 - TextEngine.rowHeight * 2 + 2;
        drawStateBox(graphics, frameImages[theme << 1], x + 4, y + TextEngine.rowHeight + 9 - 1, width - 8, TextEngine.rowHeight + 14, 0, 1);
        drawStateBox(graphics, frameImages[theme << 1], x + 4, y + TextEngine.rowHeight + 9 - 1 + TextEngine.rowHeight + 14 - 1, width - 8, innerHeight - TextEngine.rowHeight - 14 + 1, 0, 1);
        Auction auction = (Auction) state.pages;
        int listRows = TextEngine.rowHeight / (TextEngine.rowHeight - 1);
        String[] titles = {auction.entries[0].item.itemName};
        boolean[] marks = new boolean[1];
        state.selectedIndex = TextEngine.clampIndex(state.selectedIndex, titles.length);
        drawSelectableList(graphics, state, titles, marks, x, y, listRows, TextEngine.rowHeight);
        int gridX = x + 8;
        int gridY = y + TextEngine.rowHeight + 9 - 1 + TextEngine.rowHeight + 14 + 8;
        // stacks[i] belongs to entry i + 1. It holds the matching element of ItemData.mainList,
        // found with indexOf, or otherwise a new ItemStack.
        ItemStack[] stacks = new ItemStack[auction.entries.length - 1];
        int columnWidth = (TextEngine.screenWidth - 20) / 2;
        // Grid rows are 27 px apart unless the font is taller.
        int rowSpacing = 27 > TextEngine.fontHeight ? 27 : TextEngine.fontHeight;

        for (int entry = 1; entry < auction.entries.length; ++entry) {
            int index = ItemData.mainList.indexOf(auction.entries[entry].item);
            if (index != -1) {
                stacks[entry - 1] = (ItemStack) ItemData.mainList.elementAt(index);
            } else {
                stacks[entry - 1] = new ItemStack();
            }

            // Entries fill the grid left to right: entry 1 goes to column 0 row 0, entry 2 to
            // column 1 row 0 and entry 3 to column 0 row 1.
            int cellX = gridX + columnWidth * ((entry - 1) % 2);
            int cellY = (entry - 1) / 2 * rowSpacing + gridY;
            graphics.setColor(colorPalette[theme][0]);
            graphics.drawRect(cellX, cellY, 17, 17);
            graphics.setColor(colorPalette[theme][2]);
            graphics.drawRect(cellX + 1, cellY + 1, 15, 15);
            // Items not yet resolved are looked up by id and replaced once loaded
            if (auction.entries[entry].item.quality == 0) {
                ItemData loaded = ItemData.findById(auction.entries[entry].item.itemId);
                EquipmentDisplay.drawItemIcon(graphics, cellX + 1, cellY + 1, loaded);
                // The entry keeps its unresolved item until the lookup returns one with nonzero
                // quality, so the lookup repeats every frame until then.
                if (loaded.quality != 0) {
                    auction.entries[entry].item = loaded;
                }
            } else {
                EquipmentDisplay.drawItemIcon(graphics, cellX + 1, cellY + 1, auction.entries[entry].item);
            }

            // Names wider than the column minus the 19 px icon area are drawn with the clipped
            // variant, which also takes animTick. Shorter names are drawn plainly.
            if (17 + TextEngine.font.stringWidth(auction.entries[entry].item.itemName) + 2 > columnWidth) {
                TextEngine.drawText(graphics, auction.entries[entry].item.itemName, cellX + 17 + 2, cellY + (17 - TextEngine.fontHeight) / 2, columnWidth - 17 - 2, TextEngine.fontHeight, colorPalette[theme][5], GameCanvas.animTick);
            } else {
                TextEngine.drawText(graphics, auction.entries[entry].item.itemName, cellX + 17 + 2, cellY + (17 - TextEngine.fontHeight) / 2, 0, colorPalette[theme][5]);
            }

            // The held count from the matching stack is passed together with the count the entry
            // asks for.
            TextEngine.drawValue(graphics, cellX, cellY + 17 + 4, stacks[entry - 1].count, auction.entries[entry].count, 16777215);
        }

        graphics.setColor(colorPalette[theme][2]);
        // A strip along the bottom of the lower box holds a 50 px bar centred on the panel. It is
        // labelled at its left with a right-anchored caption and overlaid with Player.expLabel.
        graphics.fillRect(x + 8, y + TextEngine.rowHeight + 9 - 1 + innerHeight - TextEngine.fontHeight - 6, width - 16, TextEngine.fontHeight);
        int barX = x + width / 2 - 25;
        int barY = y + TextEngine.rowHeight + 9 - 1 + innerHeight - TextEngine.fontHeight - 6 + 1;
        graphics.setColor(colorPalette[theme][6]);
        graphics.fillRect(barX, barY + 2, 50, 10);
        graphics.setColor(colorPalette[theme][1]);
        graphics.drawLine(barX, barY + 12, barX + 50, barY + 12);
        graphics.drawLine(barX + 50, barY + 2, barX + 50, barY + 12);
        TextEngine.drawText(graphics, "熟练度", barX - 4, barY, 24, 16777215);
        TextEngine.drawText(graphics, Player.expLabel, barX + 2, barY + 6, 16776960);
    }

    /**
     * labelGrid and tileMap share one row-by-column shape. Each cell occupies 80 by 44 px of map
     * space after a 20 px margin, and the view scrolls so the cursor cell stays in sight.
     */
    private static void drawTileMap(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        int innerHeight = height - 18 - TextEngine.rowHeight * 2 + 2;
        int viewWidth = TextEngine.screenWidth - 16 - 3;
        int viewHeight = innerHeight - 14 - 3;
        int viewX = x + 8;
        int viewY = y + TextEngine.rowHeight + 9 - 1 + 7;
        // Background tiles are 31 px, and the counts round up so the view is fully covered. For
        // example, a width of 157 gives 5 full tiles plus one partial, so 6.
        int backColumns = viewWidth % 31 == 0 ? viewWidth / 31 : viewWidth / 31 + 1;
        int backRows = viewHeight % 31 == 0 ? viewHeight / 31 : viewHeight / 31 + 1;
        // The cursor is clamped into the grid before it drives scrolling.
        state.cursorCol = TextEngine.clampIndex(state.cursorCol, labelGrid[0].length);
        state.cursorRow = TextEngine.clampIndex(state.cursorRow, labelGrid.length);

        for (int row = 0; row < backRows; row++) {
            for (int col = 0; col < backColumns; col++) {
                graphics.drawImage(tileImages[8], viewX + col * 31, viewY + row * 31, 0);
            }
        }

        // Visible cell counts round up. The spans from computeSpan are then widened by one cell on
        // each side, within the grid, so cells that are partly in view are drawn too.
        int visibleColumns = viewWidth % 80 == 0 ? viewWidth / 80 : viewWidth / 80 + 1;
        int visibleRows = viewHeight % 44 == 0 ? viewHeight / 44 : viewHeight / 44 + 1;
        int[] colSpan = TextEngine.computeSpan(state.cursorCol, labelGrid[0].length, visibleColumns);
        int[] rowSpan = TextEngine.computeSpan(state.cursorRow, labelGrid.length, visibleRows);
        if (colSpan[0] > 0) {
            --colSpan[0];
        }

        if (colSpan[1] < labelGrid[0].length - 1) {
            ++colSpan[1];
        }

        if (rowSpan[0] > 0) {
            --rowSpan[0];
        }

        if (rowSpan[1] < labelGrid.length - 1) {
            ++rowSpan[1];
        }

        // For example, 4 columns give a map width of 20 + 320 - 28 = 312 px, and 3 rows give a
        // height of 20 + 132 = 152 px.
        int mapWidth = 20 + labelGrid[0].length * 80 - 28;
        int mapHeight = 20 + labelGrid.length * 44;
        int focusX = state.cursorCol * 80;
        int focusY = state.cursorRow * 44;
        // This is called before the cell loop, whose screen positions subtract TextEngine.scrollX
        // and scrollY.
        TextEngine.setMapClip(focusX, focusY, mapWidth, mapHeight, viewWidth, viewHeight);

        for (int row = rowSpan[0]; row < rowSpan[1]; ++row) {
            for (int col = colSpan[0]; col < colSpan[1]; ++col) {
                // Zero cells are empty. A negative cell is still drawn, but its label uses the
                // second colour below.
                if (tileMap[row][col] != 0) {
                    int tileX = viewX + 20 + col * 80 - TextEngine.scrollX;
                    int tileY = viewY + 20 + row * 44 - TextEngine.scrollY;
                    // Tens digit selects the tile image, units digit its connectors
                    byte kind = (byte) (TextEngine.cellValue(tileMap[row][col]) / 10);
                    // For example, a cell value of 23 draws tileImages[1] raised by 2 px and both
                    // connector kinds.
                    byte links = (byte) (TextEngine.cellValue(tileMap[row][col]) % 10);
                    int lift = 0;
                    if (kind == 6) {
                        lift = 8;
                    } else if (kind == 7) {
                        lift = 6;
                    } else if (kind == 2) {
                        lift = 2;
                    }

                    graphics.drawImage(tileImages[kind - 1], tileX, tileY - lift, 0);
                    // The cursor image marks the cell at column selectedIndex and row subIndex,
                    // which are separate from the cursorCol and cursorRow that steer scrolling.
                    if (state.selectedIndex == col && state.subIndex == row) {
                        graphics.drawImage(cursorImage, tileX + 16, tileY, 0);
                    }

                    // Link 1 draws a bar below the tile, link 2 draws two images to its right and
                    // link 3 draws both.
                    if (links == 1) {
                        TextEngine.drawBar(graphics, tileImages[7], tileX + 14, tileY + 20, 0, 0, 24, 4, 1);
                    } else if (links == 2) {
                        graphics.drawImage(tileImages[7], tileX + 32, tileY + 8, 0);
                        graphics.drawImage(tileImages[7], tileX + 56, tileY + 8, 0);
                    } else if (links == 3) {
                        TextEngine.drawBar(graphics, tileImages[7], tileX + 14, tileY + 20, 0, 0, 24, 4, 1);
                        graphics.drawImage(tileImages[7], tileX + 32, tileY + 8, 0);
                        graphics.drawImage(tileImages[7], tileX + 56, tileY + 8, 0);
                    }

                    int labelColor = 16777215;
                    if (tileMap[row][col] < 0) {
                        labelColor = 5592405;
                    }

                    TextEngine.drawText(graphics, labelGrid[row][col], tileX + 16, tileY + 20, 17, labelColor);
                    // The hit area is the 32 by 20 px tile body. A press moves the cursor there
                    // and clears the touch, and a release posts -5.
                    if (TextEngine.hitTest(state.pointerX, state.pointerY, 1, 1, tileX, tileY, 32, 20)) {
                        if (state.touchState == 1) {
                            state.cursorCol = col;
                            state.cursorRow = row;
                            state.touchState = 0;
                        } else if (state.touchState == 2) {
                            state.touchState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                }
            }
        }

        // The marker is drawn at the cursor cell's offset of 16 and 10 px, in scrolled
        // coordinates.
        Painter.paintTiles(graphics, 3, PacketBuilder.msgTemplateOneEleven[0], -1, -1, -1, PacketBuilder.msgTemplateOneEleven, null, viewX + 20 + focusX + 16, viewY + 20 + focusY + 10, TextEngine.scrollX, TextEngine.scrollY, true, (byte) 1);
        drawFramedPanel(graphics, state, x, y, width, height, 0, false);
        // Thin 3 px scrollbars run along the right and bottom edges of the view. They are sized by
        // the full map extent and positioned by the cursor cell's map offset.
        TextEngine.drawVerticalScrollbar(graphics, state, viewX + viewWidth, viewY, 3, viewHeight + 3, mapHeight, focusY);
        TextEngine.drawHorizontalScrollbar(graphics, state, viewX, viewY + viewHeight, viewWidth, 3, mapWidth, focusX);
        drawFramedPanel(graphics, state, x, y, width, height, 0, false);
    }
}
