/*
 * Draws three framed menu panels with J2ME Graphics: a mount or beast-soul-slot panel, a war-horse
 * panel, and a character panel with either stat rows or an item strip. Each method draws its frame
 * through BasePanel helpers and lays out boxes from the panel rectangle and Screen metrics. It
 * points the shared Screen.scrollPanel at the MenuState before rendering it, then draws slots,
 * grids and tooltips. Input is handled while drawing: each clickable region hit-tests the pointer
 * stored in MenuState. pointerState 1 records that region in state.stage, and pointerState 2
 * resets the pointer to 0 and posts command -5 to GameCanvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterPanelRenderer extends BasePanel {

    /**
     * Builds the panel from top to bottom: a top row 64 or 75 pixels tall chosen by bPlayerMode, a
     * scroll list that takes the remaining height, and a fixed 64-pixel bottom row with the
     * fused-soul slot and an item grid. The title is stored in state.labels[0] before
     * drawFramedPanel runs with the same state.
     */
    private static void drawMountPanel(Graphics g, MenuState state, int panelX, int panelY, int width, int height, boolean bPlayerMode) {
        String titleText = bPlayerMode ? "坐骑" : "强力兽魂槽";
        state.labels[0] = titleText;
        
        drawFramedPanel(g, state, panelX, panelY, width, height, 0, true);
        
        int contentX = panelX + 4;
        // Content starts one bar height plus 8 pixels below the panel top, under the title bar;
        // the middle and right-hand boxes below repeat this expression.
        int contentY = panelY + Screen.barHeight + 9 - 1;
        int topHeight;
        
        if (bPlayerMode) {
            // Player mount mode
            topHeight = 64;
            // Left side: mount preview box
            drawStateBox(g, panelImages[themeIndex << 1], 
                contentX, contentY, (width - 8) / 2, 64, 0, 1);
            
            // The sprite is anchored a quarter of the inner width in, which is the horizontal
            // centre of the left half (contentX + 42 for width 176), and 7 pixels above the box
            // bottom.
            int spriteX = contentX + (width - 8) / 4;
            int spriteY = contentY + 64 - 7;
            // A temporary Npc carries only what the preview needs: levelOffset 5, which is also
            // the first argument to GameOptions.getEntry, and attackRange set to 10 plus the
            // player's mountStyle.
            Npc mountNpc = new Npc();
            mountNpc.levelOffset = 5;
            mountNpc.attackRange = (byte)(10 + PlayerInfoRenderer.instance.mountStyle);
            int previewPose = 10;
            // Regions 17 to 19 inclusive switch the preview to pose 11 and copy the region into
            // the Npc's tier; any other region keeps pose 10 and the default tier.
            if (PlayerInfoRenderer.instance.region >= 17 && PlayerInfoRenderer.instance.region <= 19) {
                previewPose = 11;
                mountNpc.tier = PlayerInfoRenderer.instance.region;
            }
            
            // Nothing that reads PlayerInfoRenderer data is drawn until it reports initialized,
            // but the boxes around it are always drawn.
            if (PlayerInfoRenderer.instance.initialized) {
                Painter.drawActor(g, GameOptions.getEntry(mountNpc.levelOffset, previewPose), 
                    mountNpc, spriteX, spriteY, 
                    0, 0, true, (byte)3);
            }
            
            // Right side: name and level
            int statsX = panelX + 4 + (width - 8) / 2;
            int statsY = panelY + Screen.barHeight + 9 - 1;
            drawStateBox(g, panelImages[themeIndex << 1], 
                statsX, statsY, (width - 8) / 2, 64, 0, 1);
            
            String mountName = "名字: " + PlayerInfoRenderer.instance.nickname;
            String mountLevel = "等级: " + PlayerInfoRenderer.instance.level;
            // The 64-pixel box is split into two 32-pixel rows, and each text line is vertically
            // centred in its row.
            int lineH = 32;
            int nameWidth = Screen.font.stringWidth(mountName);
            int levelWidth = Screen.font.stringWidth(mountLevel);
            
            // Both lines start at nameX, which centres the name in the right half, so the level
            // line is left-aligned with the name.
            int nameX = statsX + ((width - 8) / 2 - nameWidth) / 2;
            int nameY = statsY + (lineH - Screen.fontHeight) / 2;
            
            if (PlayerInfoRenderer.instance.initialized) {
                Screen.drawText(g, mountName, nameX, nameY, 0, 0xFFFF00);
            }
            
            int levelY = statsY + lineH + (lineH - Screen.fontHeight) / 2;
            
            if (PlayerInfoRenderer.instance.initialized) {
                Screen.drawText(g, mountLevel, nameX, levelY, 0, 0xFFFF00);
            }
        } else {
            // Soul slot enhancement mode
            String label1 = "兽魂槽强化石";
            int label1Width = Screen.font.stringWidth(label1);
            String label2 = "强化";
            int label2Width = Screen.font.stringWidth(label2);
            
            // Top section: enhancement stone
            topHeight = 75;
            drawStateBox(g, panelImages[themeIndex << 1], 
                contentX, contentY, width - 8, 75, 0, 1);
            
            // The label is centred within the inner width (width - 8) and sits 4 pixels below the
            // top of the box.
            int labelX = panelX + 4 + (width - 8 - label1Width) / 2;
            int labelY = contentY + 4;
            
            // Label for enhancement stone
            Screen.drawText(g, label1, labelX, labelY, 0, 0xFFFF00);
            
            int iconSize = 17;
            // The 17-pixel slot is placed as if a 22-pixel cell were being centred, so it sits
            // about 2 pixels left of true centre.
            int iconX = panelX + 4 + (width - 8 - 22) / 2;
            int stoneY = labelY + 4 + Screen.fontHeight;
            
            // Stage 3 marks the stone slot. This test runs before the stage-3 highlight below, so
            // a press is highlighted in the same frame.
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, iconX, stoneY, iconSize, iconSize)) {
                if (state.pointerState == 1) {
                    state.stage = 3;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            // Draw stone slot
            g.setColor(0);
            // Slot frame: a black fill, an outer border in theme colour 1, and an inner border one
            // pixel in using theme colour 2. The fused slot and the horse slot repeat this
            // drawing.
            g.fillRect(iconX, stoneY, iconSize, iconSize);
            g.setColor(themeColors[themeIndex][1]);
            g.drawRect(iconX, stoneY, iconSize, iconSize);
            g.setColor(themeColors[themeIndex][2]);
            g.drawRect(iconX + 1, stoneY + 1, iconSize - 2, iconSize - 2);
            
            if (state.stage == 3) {
                Screen.drawHighlight(g, iconX, stoneY, iconSize + 1, iconSize + 1, 0xFFFF00);
            }
            
            // Draw stone item and its count
            if (Screen.headItem != null) {
                // The stack count is masked with 0xFF so a byte count reads as 0 to 255; it is
                // drawn toward the slot's lower right.
                EquipmentDisplay.drawItemIcon(g, iconX + 2, stoneY + 2, Screen.headItem.iconId);
                Screen.drawGlyph(g, 0xFF & Screen.headItem.stackCount, 
                    iconX + 12, stoneY + 12, 0xFFFFFF);
            }
            
            // Enhance button
            int buttonsWidth = 4 * Screen.cellSize;
            // The button is four cells wide and one bar tall, centred, and placed 4 pixels under
            // the stone slot. Stage 4 swaps to the theme's odd panelImages entry and style 1.
            int buttonsHeight = Screen.barHeight;
            int buttonsX = panelX + 4 + (width - 8 - buttonsWidth) / 2;
            int buttonsY = stoneY + 4 + iconSize;
            
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, buttonsX, buttonsY, buttonsWidth, buttonsHeight)) {
                if (state.pointerState == 1) {
                    state.stage = 4;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            if (state.stage == 4) {
                drawStateBox(g, panelImages[(themeIndex << 1) + 1], 
                    buttonsX, buttonsY, buttonsWidth, buttonsHeight, 1, 1);
            } else {
                drawStateBox(g, panelImages[themeIndex << 1], 
                    buttonsX, buttonsY, buttonsWidth, buttonsHeight, 0, 1);
            }
            
            // Draw "强化" text in button
            Screen.drawText(g, label2, buttonsX + (buttonsWidth - label2Width) / 2, 
                buttonsY + (buttonsHeight - Screen.fontHeight) / 2, 0, 0xFFFFFF);
        }
        
        // Middle section: scrolling list
        int listHeight = height - 18 - Screen.barHeight * 2 + 2;
        // The list takes what is left after the frame margins, the title and soft-key bars, the
        // top row and the 64-pixel bottom row. With height 300 and barHeight 20, listHeight is
        // 244, so the list is 116 tall in player mode (topHeight 64) and 105 in soul-slot mode
        // (topHeight 75).
        int middleHeight = listHeight - (64 + topHeight);
        int middleY = panelY + Screen.barHeight + 9 - 1 + topHeight;
        drawStateBox(g, panelImages[themeIndex << 1], 
            contentX, middleY, width - 8, middleHeight, 0, 0);
        
        // The scroll panel is a single shared Screen object, so its target must be set to this
        // state before it renders; it renders only once player info is initialized.
        Screen.scrollPanel.target = state;
        if (PlayerInfoRenderer.instance.initialized) {
            Screen.scrollPanel.render(g, false);
        }
        
        // Pressing anywhere in the list area selects it as stage 1.
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, contentX, middleY, width - 8, middleHeight)) {
            if (state.pointerState == 1) {
                state.stage = 1;
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        
        // Bottom section: fused beast soul slot
        int bottomSectionY = middleY + middleHeight;
        drawStateBox(g, panelImages[themeIndex << 1], 
            contentX, bottomSectionY, (width - 8) / 2, 64, 0, 1);
        
        String itemLabel = "融合兽魂";
        int itemLabelWidth = Screen.font.stringWidth(itemLabel);
        int itemLabelY = bottomSectionY + 5;
        Screen.drawText(g, itemLabel, contentX + ((width - 8) / 2 - itemLabelWidth) / 2,
            itemLabelY, 0, 0xFFFF00);
        
        // The slot top is 31 pixels (21 + 10) below the label top. Its x is computed like the
        // stone slot's, as if a 22-pixel cell were centred in the left half.
        int itemSlotY = itemLabelY + 21 + 10;
        int itemWidth = 17;
        int itemHeight = 17;
        int itemX = panelX + 4 + ((width - 8) / 2 - 22) / 2;
        
        g.setColor(0);
        g.fillRect(itemX, itemSlotY, itemWidth, itemHeight);
        g.setColor(themeColors[themeIndex][1]);
        g.drawRect(itemX, itemSlotY, itemWidth, itemHeight);
        g.setColor(themeColors[themeIndex][2]);
        g.drawRect(itemX + 1, itemSlotY + 1, itemWidth - 2, itemHeight - 2);
        
        // Only the icon is drawn in this slot; unlike the stone slot, no count is shown.
        if (Screen.armor != null) {
            EquipmentDisplay.drawItemIcon(g, itemX + 2, itemSlotY + 2, Screen.armor.iconId);
        }
        
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, itemX, itemSlotY, itemWidth, itemHeight)) {
            if (state.pointerState == 1) {
                state.stage = 2;
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        
        if (state.stage == 2) {
            Screen.drawHighlight(g, itemX, itemSlotY, itemWidth + 1, itemHeight + 1, 0xFFFF00);
        }
        
        // Right side of bottom row
        int rightBoxX = panelX + 4 + (width - 8) / 2;
        int rightBoxY = panelY + Screen.barHeight + 9 - 1 + topHeight + middleHeight;
        drawStateBox(g, panelImages[themeIndex << 1], 
            rightBoxX, rightBoxY, (width - 8) / 2, 64, 0, 2);
        
        int smallBoxSize = 20;
        // Counts the 20-pixel cells that fit in the half width minus 6. For width 176 that is (84
        // - 6) / 20 = 3, and gridX adds (84 - 60) / 2 = 12 to centre them.
        int numSmallBoxes = ((width - 8) / 2 - 6) / smallBoxSize;
        int gridX = rightBoxX + (((width - 8) / 2) - numSmallBoxes * smallBoxSize) / 2;
        int gridY = rightBoxY + 12;
        
        Vector gridItems;
        // Only menus 280 and 286 show ItemData.tertiaryList; any other menu passes a new empty
        // Vector, so no items reach the grid.
        if (state.menuId == 280 || state.menuId == 286) {
            gridItems = ItemData.tertiaryList;
        } else {
            gridItems = new Vector();
        }
        
        drawItemGrid(g, gridItems, state, gridX, gridY, numSmallBoxes, 2, Screen.slotStyle, 0);
    }
    
    /**
     * Draws the war-horse panel: a list box on top and a 64-pixel bottom row with the horse
     * preview, one equipment slot and an item grid. Unlike the mount panel, it draws the horse
     * without checking player info, and it renders the scroll panel only when bHasScroll is true.
     */
    private static void drawWarHorsePanel(Graphics g, MenuState state, int panelX, int panelY, int width, int height, boolean bHasScroll) {
        state.labels[0] = "战马";
        drawFramedPanel(g, state, panelX, panelY, width, height, 0, true);
        
        // listHeight ends up as height - 16 - 2 * barHeight. The top box is listHeight - 63 tall,
        // but the bottom row starts at listHeight - 64, so they share one pixel row. With
        // listHeight 244, the box is 181 tall and the row starts at listY + 180.
        int listHeight = height - 18 - Screen.barHeight * 2;
        listHeight += 2;
        int listY = panelY + Screen.barHeight + 9 - 1;
        
        // Main list area (top)
        drawStateBox(g, panelImages[themeIndex << 1], 
            panelX + 4, listY, width - 8, listHeight - 63, 0, 0);
        
        if (bHasScroll) {
            Screen.scrollPanel.target = state;
            Screen.scrollPanel.render(g, false);
        }
        
        // Bottom row - Horse info and equipment
        int bottomRowY = listY + listHeight - 64;
        
        // Left: Horse display
        drawStateBox(g, panelImages[themeIndex << 1], 
            panelX + 4, bottomRowY, (width - 8) / 2, 64, 0, 1);
        
        Npc horseNpc = new Npc();
        horseNpc.levelOffset = 5;
        // Here attackRange comes from bodyType rather than mountStyle, and pose 10 is always used.
        horseNpc.attackRange = (byte)(10 + bodyType);
        Painter.drawActor(g, GameOptions.getEntry(horseNpc.levelOffset, 10), 
            horseNpc, panelX + 4 + (width - 8) / 4, bottomRowY + 57,
            0, 0, true, (byte)3);
        
        // Middle: Selected equipment
        int equipSlotX = panelX + 4 + (width - 8) / 2 - 22;
        // The slot starts 22 pixels left of the inner midline, so it sits at the right edge of the
        // horse box, beside the grid box.
        int equipSlotY = bottomRowY + 7;
        int equipSlotSize = 17;
        
        g.setColor(0);
        g.fillRect(equipSlotX, equipSlotY, equipSlotSize, equipSlotSize);
        g.setColor(themeColors[themeIndex][1]);
        g.drawRect(equipSlotX, equipSlotY, equipSlotSize, equipSlotSize);
        g.setColor(themeColors[themeIndex][2]);
        g.drawRect(equipSlotX + 1, equipSlotY + 1, equipSlotSize - 2, equipSlotSize - 2);
        
        // Menu 248 shows Screen.weapon and menu 247 shows Screen.armor. In any other menu, or when
        // that item is null, the slot stays empty.
        if (Screen.weapon != null && state.menuId == 248) {
            EquipmentDisplay.drawItemIcon(g, equipSlotX + 2, 2 + equipSlotY, Screen.weapon.iconId);
        } else if (Screen.armor != null && state.menuId == 247) {
            EquipmentDisplay.drawItemIcon(g, equipSlotX + 2, 2 + equipSlotY, Screen.armor.iconId);
        }
        
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, equipSlotX, equipSlotY, equipSlotSize, equipSlotSize)) {
            if (state.pointerState == 1) {
                state.stage = 2;
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        
        if (state.stage == 2) {
            Screen.drawHighlight(g, equipSlotX, equipSlotY, equipSlotSize + 1, equipSlotSize + 1, 0xFFFF00);
        }
        
        // Right: Equipment list grid
        int listGridX = panelX + 4 + (width - 8) / 2 - 1;
        // The grid box starts one pixel left of the midline and is one pixel wider, overlapping
        // the horse box border. listGridY equals bottomRowY because equipSlotY is bottomRowY + 7.
        int listGridY = equipSlotY - 7;
        drawStateBox(g, panelImages[themeIndex << 1], 
            listGridX, listGridY, (width - 8) / 2 + 1, 64, 0, 2);
        
        int gridItemSize = 20;
        int numGridCols = ((width - 8) / 2 - 6) / gridItemSize;
        int gridStartX = listGridX + (((width - 8) / 2) - numGridCols * gridItemSize) / 2;
        int gridStartY = listGridY + 12;
        
        drawItemGrid(g, ItemData.tertiaryList, state, gridStartX, gridStartY, 
            numGridCols, 2, Screen.slotStyle, 0);
    }
    
    /**
     * Draws a player's character window in one of two modes chosen by menuId. Menu 15 shows five
     * stat rows with plus buttons, a potential value and a save label. Every other menu shows the
     * property list and an 8-slot item strip. Both modes render the shared scroll panel after the
     * title line and soft-key labels are drawn.
     */
    private static void drawBeastPanel(Graphics g, MenuState state, Player player, int panelX, int panelY, int width, int height) {
        drawWindowWithScroll(g, state, panelX, panelY, width, height, true);
        
        int listHeight = height - 18 - Screen.barHeight * 2;
        listHeight += 2;
        // viewportHeight leaves one font line below the list boxes; both branches lay out their
        // boxes from it and from listHeight.
        int viewportHeight = listHeight - Screen.fontHeight;
        int statWidth = Screen.font.stringWidth("姓名：");
        int lineHeight = Screen.fontHeight;
        
        // Draw class icon, nickname and id at top (centered as if the id had two digits)
        int nicknameX = panelX + (width - (classIcons[0].getHeight() + 
            Screen.font.stringWidth(player.nickname + "[88]"))) / 2;
        int nicknameY = panelY + 9 + (Screen.barHeight - classIcons[player.classId].getHeight()) / 2;
        g.drawImage(classIcons[player.classId], nicknameX, nicknameY, 0);
        Screen.drawText(g, player.nickname + "[" + player.mapId + "]", 
            nicknameX + classIcons[player.classId].getWidth(),
            panelY + 9 + (Screen.barHeight - lineHeight) / 2, 0, 0xFFFFFF);
        
        // Draw the two soft-key labels
        int menuOptionY = panelY + height - 9 - Screen.barHeight + (Screen.barHeight - lineHeight) / 2;
        // Menu 19 overwrites the left soft-key label on every frame before it is drawn.
        if (state.menuId == 19) {
            state.labels[1] = "刷新";
        }
        // Both soft-key labels are vertically centred in the bottom bar and inset 15 pixels. The
        // right label uses anchor 24, which is Graphics.TOP | Graphics.RIGHT, so it ends at the
        // inset.
        Screen.drawText(g, state.labels[1], panelX + 15, menuOptionY, 0, 0xFFFF00);
        Screen.drawText(g, state.labels[2], panelX + width - 15, menuOptionY, 24, 0xFFFF00);
        
        if (state.menuId == 15) {
            // Stage and selection go through Screen helpers with limits 3 and 5, matching the
            // stage values 0 to 2 and the five stat rows this branch uses.
            state.stage = Screen.wrapIndex(state.stage, 3);
            state.selectedIndex = Screen.cycleIndex(state.selectedIndex, 5);
            
            // Draw stat list area
            int statListY = panelY + Screen.barHeight + 9 - 1;
            // Room for three text rows, since the five stats are laid out two per row (rows 0, 1
            // and 2), plus 4 pixels of padding above and below. With fontHeight 12 this is 44.
            int descHeight = 3 * Screen.fontHeight + 4 + 4;
            drawStateBox(g, panelImages[themeIndex << 1], 
                panelX + 4, statListY, width - 8, viewportHeight - descHeight, 0, 1);
            drawStateBox(g, panelImages[themeIndex << 1], 
                panelX + 4, statListY + (viewportHeight - descHeight) - 1, 
                width - 8, descHeight + lineHeight + 1, 0, 0);
            
            Screen.scrollPanel.target = state;
            Screen.scrollPanel.render(g, false);
            
            // Draw bottom row with potential box and 保存 text
            g.setColor(themeColors[themeIndex][2]);
            // A one-line strip in theme colour 2 runs along the bottom of the list area, behind
            // the potential box and the save label.
            g.fillRect(panelX + 8, statListY - 1 + listHeight - lineHeight - 1, 
                width - 16, lineHeight);
            
            // Draw potential box (50x10)
            int btnX = panelX + width / 2 - 25;
            int btnY = panelY + Screen.barHeight + 9 - 1 + listHeight - lineHeight + 1 - 1 - 1;
            // The 50 x 10 box is centred on the panel, and only its right and bottom edges are
            // outlined in theme colour 1.
            g.setColor(themeColors[themeIndex][6]);
            g.fillRect(btnX, btnY, 50, 10);
            g.setColor(themeColors[themeIndex][1]);
            g.drawLine(btnX, btnY + 10, btnX + 50, btnY + 10);
            g.drawLine(btnX + 50, btnY, btnX + 50, btnY + 10);
            // Anchor 24 right-aligns the label so it ends 4 pixels left of the box.
            Screen.drawText(g, "潜能", btnX - 4, btnY, 24, 0xFFFFFF);
            
            // Draw 保存 button
            int saveBtnColor = 0xFFFFFF;
            // Stage 2 marks the save label. This check runs before the hit test below, so a press
            // is only highlighted on the next frame. The hit area is the label widened by one
            // pixel on each side.
            if (state.stage == 2) {
                saveBtnColor = 0xFFFF00;
                Screen.drawHighlight(g, btnX + 50 + 5, btnY,
                    Screen.font.stringWidth("保存"), lineHeight, 0xFFFF00);
            }
            Screen.drawText(g, "保存", btnX + 50 + 5, btnY, 0, saveBtnColor);
            
            // Check button clicks
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 
                btnX + 50 + 5 - 1, btnY - 1, 
                Screen.font.stringWidth("保存") + 2, lineHeight + 2)) {
                if (state.pointerState == 1) {
                    state.stage = 2;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            // Draw potential value
            Screen.drawNumber(g, 
                player.getStats().statValues[5] + Player.deathCount, 
                btnX + 2, btnY + 4, 0xFFFF00);
            
            // Draw 5 stat rows
            String[] statNames = {"力量：", "根骨：", "体魄：", "慧心：", "身法："};
            // Each row shows statValues[6 + i] plus the static Player counter at the same index
            // here, in the same order as statNames. The potential value above is statValues[5]
            // plus Player.deathCount.
            int[] statIds = {Player.fightCount, Player.winCount, Player.loseCount, Player.drawCount, Player.killCount};
            String[] statDescs = {"+攻击+命中", "+闪避+生命", "+防御+生命", "+重击+命中", "+重击+闪避"};
            
            for (int i = 0; i < 5; i++) {
                int[] statColor = {0xFFFFFF, themeColors[themeIndex][1]};
                
                // Stage 0 dims every row and its plus button to theme colour 1. In stages 1 and 2,
                // the selected row turns red with a yellow button, and the other rows are white
                // with theme-coloured buttons.
                if (state.stage < 1) {
                    statColor[0] = themeColors[themeIndex][1];
                    statColor[1] = themeColors[themeIndex][1];
                } else if (state.selectedIndex == i) {
                    statColor[0] = 0xFF0000;
                    statColor[1] = 0xFFFF00;
                }
                
                // Even indexes go in the left column at x + 16 and odd ones at the midline, while
                // i / 2 picks the row; for example, i = 3 is the right column, second row.
                int statX = panelX + (i % 2 == 0 ? 16 : width / 2);
                int statY = panelY + 9 + Screen.barHeight - 1 + viewportHeight - descHeight - 1 + 4 + (i / 2) * lineHeight;
                
                Screen.drawText(g, statNames[i], statX, statY, 0, statColor[0]);
                Screen.drawNumber(g, player.getStats().statValues[6 + i] + statIds[i], statX + statWidth, 
                    statY + (lineHeight - 4) / 2, statColor[0]);
                
                // Draw clickable plus button
                g.setColor(statColor[1]);
                // Places the button 15 pixels left of the midline in the left column and 31 pixels
                // left of the right edge in the right column. With width 176 that is panelX + 73
                // and panelX + 145.
                int plusX = panelX + width / 2 * (1 + i % 2) - 15 - 16 * (i % 2);
                int plusY = statY + (lineHeight - 11) / 2;
                // The button is an 11-pixel square outline with a cross 2 pixels thick inside; the
                // hit area below is 10 by 10 from the same corner.
                g.drawRect(plusX, plusY, 11, 11);
                g.fillRect(5 + plusX, 3 + plusY, 2, 6);
                g.fillRect(3 + plusX, 5 + plusY, 6, 2);
                
                if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, plusX, plusY, 10, 10)) {
                    // Pressing a plus button selects that stat and sets stage 1, so its tooltip
                    // shows in this same pass.
                    if (state.pointerState == 1) {
                        state.stage = 1;
                        state.selectedIndex = i;
                    } else if (state.pointerState == 2) {
                        state.pointerState = 0;
                        GameCanvas.pendingCommand = -5;
                    }
                }
                
                // Draw tooltip for the selected stat
                if (state.stage == 1 && state.selectedIndex == i) {
                    int tooltipWidth = Screen.font.stringWidth(statDescs[i]) + 20;
                    // The tooltip sits left of the plus button, one bar tall above it. It is
                    // clamped to x = 0 when it would start off the left edge.
                    int tooltipX = plusX - tooltipWidth < 0 ? 0 : plusX - tooltipWidth;
                    drawStateBox(g, panelImages[(themeIndex << 1) + 1], 
                        tooltipX, plusY - Screen.barHeight, tooltipWidth, Screen.barHeight, 1, 1);
                    Screen.drawText(g, statDescs[i], tooltipX + 10, 
                        plusY - Screen.barHeight + (Screen.barHeight - Screen.fontHeight) / 2, 
                        0, 0xFFFFFF);
                }
            }
        } else {
            // Equipment/property view
            state.stage = Screen.wrapIndex(state.stage, 2);
            // Stage and slot selection use the same helpers with limits 2 and 8: stage 0 or 1, and
            // eight slots.
            state.selectedSlot = Screen.cycleIndex(state.selectedSlot, 8);
            
            int mainAreaY = panelY + Screen.barHeight + 9 - 1;
            // The lower 25-pixel box overlaps the main box by one pixel and holds the slot strip
            // image.
            int mainAreaHeight = listHeight - 25;
            drawStateBox(g, panelImages[themeIndex << 1], 
                panelX + 4, mainAreaY, width - 8, mainAreaHeight, 0, 1);
            drawStateBox(g, panelImages[themeIndex << 1], 
                panelX + 4, mainAreaY + mainAreaHeight - 1, width - 8, 25, 0, 1);
            
            // In menu 19 a click on the list area resets the stage
            if (state.menuId == 19 && Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 
                Screen.scrollPanel.x, Screen.scrollPanel.y, 
                Screen.scrollPanel.w, Screen.scrollPanel.h)) {
                // This test uses the scroll panel's x, y, w and h as they stand before this
                // frame's render call below.
                if (state.pointerState == 1) {
                    state.stage = 0;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            Screen.scrollPanel.target = state;
            Screen.scrollPanel.render(g, false);
            
            // Draw bottom row with slot strip
            int weaponSlotWidth = slotIcon.getWidth();
            int weaponSlotHeight = slotIcon.getHeight();
            // The strip image is centred in the 25-pixel box. Slot i's icon is drawn at x + 9 + 18
            // * i, and its 17-pixel frame starts one pixel up and to the left.
            int weaponSlotX = panelX + (width - weaponSlotWidth) / 2;
            int weaponSlotY = mainAreaY + mainAreaHeight - 1 + (25 - weaponSlotHeight) / 2;
            g.drawImage(slotIcon, weaponSlotX, weaponSlotY, 0);
            
            // Draw 8 item slots
            ItemData[] ownedSkills = new ItemData[8];
            
            for (int i = 0; i < ownedSkills.length; i++) {
                // When player.uid is -1, the static Player.slots array supplies the items;
                // otherwise each item is looked up by getStats().statIds[i]. Null entries get no
                // icon, no frame and no hit test.
                ownedSkills[i] = player.uid == -1 ? Player.slots[i] : ItemData.findById(player.getStats().statIds[i]);
                
                if (ownedSkills[i] != null) {
                    EquipmentDisplay.drawItemIcon(g, weaponSlotX + 9 + i * 18, weaponSlotY + 3, ownedSkills[i]);
                    
                    // Blinking red frame when the value before the last entry is below 10
                    if (GameCanvas.animTick % 2L == 0L && ownedSkills[i].nameChars != null) {
                        int durability = 0xFFFF & ownedSkills[i].nameChars[ownedSkills[i].nameChars.length - 2];
                        if (durability < 10) {
                            int blinkX = weaponSlotX + 8 + i * 18;
                            int blinkY = weaponSlotY + 2;
                            g.setColor(0xFF0000);
                            g.drawRect(blinkX, blinkY, 17, 17);
                        }
                    }
                    
                    // Overlay for title level 2 and above
                    byte titleLevel = EquipmentDisplay.getTitleLevel(ownedSkills[i].itemName);
                    // slotPattern[i] is changed in place before it is drawn over the icon: its
                    // second byte becomes 37 for title level 2, 38 for level 3, and so on.
                    if (titleLevel >= 2) {
                        slotPattern[i][1] = (byte)(37 + titleLevel - 2);
                        Painter.drawSprite(g, 4, 9, -1, -1, -1, slotPattern[i], null,
                            weaponSlotX + 9 + i * 18, weaponSlotY + 3, 0, 0, true, (byte)1);
                    }
                    
                    if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 
                        weaponSlotX + 8 + i * 18, weaponSlotY + 2, 17, 17)) {
                        if (state.pointerState == 1) {
                            state.stage = 1;
                            state.selectedSlot = i;
                        } else if (state.pointerState == 2) {
                            state.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                }
            }
            
            // Draw tooltip for selected slot
            if (state.stage == 1) {
                // The highlight is drawn for the selected slot even when that slot is empty; in
                // that case the early return below ends the method without a tooltip.
                g.setColor(0xFFFF00);
                int selectedX = weaponSlotX + 8 + state.selectedSlot * 18;
                int selectedY = weaponSlotY + 2;
                Screen.drawHighlight(g, selectedX, selectedY, 17, 17, 0xFFFF00);
                
                if (state.selectedSlot < ownedSkills.length) {
                    if (ownedSkills[state.selectedSlot] == null) {
                        return;
                    }
                    
                    int tooltipWidth = Screen.font.stringWidth(ownedSkills[state.selectedSlot].itemName) + 20;
                    int tooltipX = selectedX;
                    // A tooltip starts at its slot; if it would pass the right screen edge, it is
                    // moved so it ends 4 pixels short of that edge.
                    if (tooltipX + tooltipWidth > Screen.screenWidth) {
                        tooltipX = Screen.screenWidth - tooltipWidth - 4;
                    }
                    
                    drawStateBox(g, panelImages[(themeIndex << 1) + 1], 
                        tooltipX, selectedY - Screen.barHeight, tooltipWidth, Screen.barHeight, 1, 1);
                    // The text colour is a hex string from EquipmentDisplay.colorForTitle, parsed
                    // with radix 16; a string that is not valid hex makes Integer.parseInt throw
                    // NumberFormatException.
                    Screen.drawText(g, ownedSkills[state.selectedSlot].itemName, 
                        tooltipX + 10, selectedY - Screen.barHeight + (Screen.barHeight - Screen.fontHeight) / 2, 
                        0, Integer.parseInt(EquipmentDisplay.colorForTitle(
                            ownedSkills[state.selectedSlot].itemName), 16));
                }
            }
        }
    }
}
