/*
 * Draws three window panels: a scrollable skill tree, a mount summary with its spirit slots, and a
 * mount evolution screen that pairs a mount view with an item grid. Each method takes the window
 * rectangle and a UIWindow whose selection, cursor and pointer fields it both reads and rewrites,
 * so touch input is handled while drawing. Pointer state 1 moves the selection. State 2 is
 * consumed by resetting it to 0 and posting command -5 to Game.pendingCommand. The layout uses the
 * offset lineHeight + 9 - 1 below the top throughout.
 */
import javax.microedition.lcdui.Graphics;

// 技能面板
// 坐骑面板
// 坐骑进阶/灵化
public final class PanelRenderer extends BaseUI {

	private static void drawSkillPanel(Graphics g, UIWindow win, int x, int y, int width, int height) {
		// Height left for the body after the title rows, e.g. height 200 and lineHeight 20 give
		// 200 - 18 - 40 + 2 = 144.
		int contentHeight = height - 18 - Gfx.lineHeight * 2 + 2;
		// With no skills, only the frame and the cultivation box are drawn; returning here also
		// keeps elementAt from running on an empty list.
		if(Skill.list.isEmpty()) {
			drawFramedPanel(g, win, x, y, width, height, 0, true);
			g.setColor(colorPalette[themeIndex][2]);
			g.fillRect(x + 8, y + Gfx.lineHeight + 9 - 1 + contentHeight - Gfx.fontHeight - 6, width - 16, Gfx.fontHeight);
			int boxX = x + width / 2 - 25;
			int boxY = y + Gfx.lineHeight + 9 - 1 + contentHeight - Gfx.fontHeight - 6 + 1;
			g.setColor(colorPalette[themeIndex][6]);
			g.fillRect(boxX, boxY + 2, 50, 10);
			g.setColor(colorPalette[themeIndex][1]);
			g.drawLine(boxX, boxY + 12, boxX + 50, boxY + 12);
			g.drawLine(boxX + 50, boxY + 2, boxX + 50, boxY + 12);
			Gfx.drawString(g, "\u4fee\u4e3a", boxX - 4, boxY, 24, 16777215);
			Gfx.drawNumber(g, Player.cultivation, boxX + 2, boxY + 6, 16776960);
			return;
		}
		g.setColor(colorPalette[themeIndex][6]);
		g.fillRect(x, y, width, height);
		// win.data must hold an int array of {columns, rows}, counted in 20-pixel cells.
		int[] gridSize = (int[])win.data;
		int columns = gridSize[0];
		int rows = gridSize[1];
		int viewWidth = Gfx.screenWidth - 16 - 3;
		int viewHeight = contentHeight - Gfx.fontHeight - 14 - 6;
		int gridWidth = columns * 20;
		int gridHeight = rows * 20;
		int viewX = x + 8;
		int viewY = y + Gfx.lineHeight + 9 - 1 + 10;
		int gridX = viewX;
		// A grid narrower than the view is centred, e.g. 5 columns (100 px) in a 157 px view shift
		// gridX by 28.
		if(gridWidth < viewWidth) {
			gridX += (viewWidth - gridWidth) / 2;
		}
		// The cursor is not kept on its own: it follows the clamped selected skill's grid cell,
		// and that cell's pixel position goes to Gfx.scrollTo. Every coordinate below subtracts
		// the resulting scrollX/scrollY.
		win.selectedIndex = Gfx.clampIndex(win.selectedIndex, Skill.list.size());
		Skill selected = (Skill)Skill.list.elementAt(win.selectedIndex);
		win.cursorX = selected.gridX;
		win.cursorY = selected.gridY;
		Gfx.scrollTo(win.cursorX * 20, win.cursorY * 20, gridWidth, gridHeight, viewWidth, viewHeight);
		for(int index = 0; index < Skill.list.size(); index++) {
			Skill skill = (Skill)Skill.list.elementAt(index);
			// Each icon sheet holds 20 icons, e.g. id 25 gives sheet 1, base 20 and icon index 4.
			int sheet = (skill.id - 1) / 20;
			if(sheet < 0) {
				return;
			}
			// icon sheet and first id on that sheet
			int sheetBase = 20 * sheet;
			// Ids in these ranges are moved to sheets 4 to 7 with their own bases. Ids 72-80 map
			// to icons 0-8 and 81-83 to icons 8-10 on sheet 4; 84 maps to icon 0 on sheet 5. Ids
			// outside the ranges keep the divide-by-20 sheet.
			if(skill.id >= 72 && skill.id <= 83) {
				sheet = 4;
				sheetBase = skill.id >= 72 && skill.id <= 80 ? 71 : 72;
			} else if(skill.id >= 84 && skill.id <= 94) {
				sheet = 5;
				sheetBase = 83;
			} else if(skill.id >= 100 && skill.id <= 109) {
				sheet = 6;
				sheetBase = 99;
			} else if(skill.id >= 110 && skill.id <= 120) {
				sheet = 7;
				sheetBase = 109;
			}
			// The parent is found with indexOf on a probe Skill carrying only parentId, so the
			// match depends on Skill's equality test.
			Skill key = new Skill();
			key.id = skill.parentId;
			int parentIndex = Skill.list.indexOf(key);
			if(parentIndex > -1) {
				// connector line from the parent skill
				Skill parent = (Skill)Skill.list.elementAt(parentIndex);
				// The connector runs 10 px down from the parent cell's bottom, across to the
				// child's column, then down to the child's top. It is 3 px wide, and a 1 px
				// background line drawn over it makes it hollow. Connectors are drawn for every
				// skill; only cells are culled below.
				int fromX = gridX + parent.gridX * 20 + 7;
				int fromY = viewY + parent.gridY * 20 + 17;
				int toX = gridX + skill.gridX * 20 + 7;
				int toY = viewY + skill.gridY * 20;
				g.setColor(colorPalette[themeIndex][0]);
				g.fillRect(fromX - Gfx.scrollX, fromY - Gfx.scrollY, 3, 10);
				g.fillRect((toX < fromX ? toX : fromX) - Gfx.scrollX, fromY + 10 - Gfx.scrollY, Gfx.abs(toX - fromX) + 3, 3);
				g.fillRect(toX - Gfx.scrollX, fromY + 10 - Gfx.scrollY, 3, toY - fromY - 10);
				g.setColor(colorPalette[themeIndex][6]);
				g.fillRect(fromX - Gfx.scrollX + 1, fromY - Gfx.scrollY + 1, 1, 10);
				g.fillRect((toX < fromX ? toX : fromX) + 1 - Gfx.scrollX, fromY + 10 - Gfx.scrollY + 1, Gfx.abs(toX - fromX) + 1, 1);
				g.fillRect(toX - Gfx.scrollX + 1, fromY + 10 - Gfx.scrollY + 1, 1, toY - fromY - 10 - 1);
			}
			int cellX = gridX + skill.gridX * 20;
			int cellY = viewY + skill.gridY * 20;
			// Cells wholly outside the view are neither drawn nor hit-tested.
			if(Gfx.intersects(cellX - Gfx.scrollX, cellY - Gfx.scrollY, 20, 20, viewX, viewY, viewWidth, viewHeight)) {
				// The first tap on a cell selects it and records Skill.selectedId. A second tap on
				// the same skill posts the command instead.
				if(Gfx.intersects(win.pointerX, win.pointerY, 1, 1, cellX - Gfx.scrollX, cellY - Gfx.scrollY, 20, 20) && win.pointerState == 2) {
					win.pointerState = 0;
					win.selectedIndex = index;
					if(Skill.selectedId != skill.id) {
						Skill.selectedId = skill.id;
					} else {
						Game.pendingCommand = -5;
					}
				}
				g.setColor(colorPalette[themeIndex][0]);
				g.drawRect(cellX - Gfx.scrollX, cellY - Gfx.scrollY, 17, 17);
				g.setColor(colorPalette[themeIndex][2]);
				g.drawRect(cellX + 1 - Gfx.scrollX, cellY + 1 - Gfx.scrollY, 15, 15);
				// Sheets load lazily into the shared skillIcons cache. If a load gives null, it is
				// retried next frame, and the icon and level are skipped.
				if(skillIcons[sheet] == null) {
					skillIcons[sheet] = Gfx.loadImage("/skillicon" + sheet + ".h");
				}
				if(skillIcons[sheet] != null) {
					int iconIndex = skill.id - 1 - sheetBase;
					Gfx.drawRegion(g, skillIcons[sheet], cellX + 1 - Gfx.scrollX, cellY + 1 - Gfx.scrollY, iconIndex % 20 * 15, iconIndex / 20 * 15, 15, 15);
					// The overlay marks skills the player is below the required level for and has
					// not learned.
					if(Player.current.level < skill.requiredLevel && skill.level <= 0) {
						g.drawImage(selectedMark, cellX + 1 - Gfx.scrollX, cellY + 1 - Gfx.scrollY, 0);
					}
					Gfx.drawNumber(g, skill.level, cellX + 2 - Gfx.scrollX, cellY + 12 - Gfx.scrollY, 16777215);
				}
			}
		}
		// Here the frame comes after the grid, while the empty case draws it first; the
		// cultivation box that follows repeats that branch.
		drawFramedPanel(g, win, x, y, width, height, 0, false);
		g.setColor(colorPalette[themeIndex][2]);
		g.fillRect(x + 8, y + Gfx.lineHeight + 9 - 1 + contentHeight - Gfx.fontHeight - 6, width - 16, Gfx.fontHeight);
		int boxX = x + width / 2 - 25;
		int boxY = y + Gfx.lineHeight + 9 - 1 + contentHeight - Gfx.fontHeight - 6 + 1;
		g.setColor(colorPalette[themeIndex][6]);
		g.fillRect(boxX, boxY + 2, 50, 10);
		g.setColor(colorPalette[themeIndex][1]);
		g.drawLine(boxX, boxY + 12, boxX + 50, boxY + 12);
		g.drawLine(boxX + 50, boxY + 2, boxX + 50, boxY + 12);
		Gfx.drawString(g, "\u4fee\u4e3a", boxX - 4, boxY, 24, 16777215);
		Gfx.drawNumber(g, Player.cultivation, boxX + 2, boxY + 6, 16776960);
		// This reads win.selectedIndex after any tap in this frame, so the name can belong to a
		// newly tapped skill while the cursor still shows last frame's cell.
		Skill current = (Skill)Skill.list.elementAt(win.selectedIndex);
		int tipWidth = Gfx.font.stringWidth(current.name) + 20;
		int tipHeight = Gfx.lineHeight;
		int tipX = viewX + win.cursorX * 20 + 20;
		int tipY = viewY + win.cursorY * 20 - tipHeight;
		// Keeps the tip's right edge within screenWidth - 12, e.g. screen 240, tip width 80,
		// scrollX 0 and tipX 200 become 148.
		if(tipX - Gfx.scrollX + tipWidth > Gfx.screenWidth - 12) {
			tipX = Gfx.screenWidth - 12 - tipWidth + Gfx.scrollX;
		}
		drawStateBox(g, slotImages[(themeIndex << 1) + 1], tipX - Gfx.scrollX, tipY - Gfx.scrollY, tipWidth, tipHeight, 1, 1);
		Gfx.drawString(g, current.name, tipX + 10 - Gfx.scrollX, tipY + (Gfx.lineHeight - Gfx.fontHeight) / 2 - Gfx.scrollY, 0, 16777215);
		Gfx.drawCursor(g, gridX + win.cursorX * 20 - Gfx.scrollX, viewY + win.cursorY * 20 - Gfx.scrollY, 17, 17, 16776960);
		Gfx.drawVScrollBar(g, win, viewX + viewWidth, viewY, 3, viewHeight, gridHeight, win.cursorY * 20);
		Gfx.drawHScrollBar(g, win, viewX, viewY + viewHeight, viewWidth, 3, gridWidth, win.cursorX * 20);
	}

	private static void drawMountPanel(Graphics g, UIWindow win, Mount mount, Player player, int x, int y, int width, int height) {
		// Tab titles are rewritten on every draw.
		win.tabTitles[0] = "\u6218\u9a6c";
		win.tabTitles[1] = "\u83dc\u5355";
		drawFramedPanel(g, win, x, y, width, height, 0, true);
		int contentHeight = height - 18 - Gfx.lineHeight * 2 + 2;
		int boxWidth = width - 20;
		int boxX = (width - boxWidth) / 2;
		int boxY = y + Gfx.lineHeight + 9 - 1 + 10;
		// selectedIndex 0 stands for the summary box and 1 for the spirit list.
		if(Gfx.intersects(win.pointerX, win.pointerY, 1, 1, boxX, boxY, boxWidth, 64)) {
			if(win.pointerState == 1) {
				win.selectedIndex = 0;
			} else if(win.pointerState == 2) {
				win.pointerState = 0;
				Game.pendingCommand = -5;
			}
		}
		drawStateBox(g, win.selectedIndex == 0 ? slotImages[(themeIndex << 1) + 1] : slotImages[themeIndex << 1], boxX, boxY, boxWidth, 64, win.selectedIndex == 0 ? 1 : 0, 1);
		// A throwaway Actor is built each frame to draw the mount, with body 10 plus
		// Mount.current's tier.
		Actor actor = new Actor();
		actor.kind = 5;
		actor.body = (byte)(10 + Mount.current.tier);
		int spriteSet = 10;
		// Player appearances 17 to 19 switch to sprite set 11 and pass the appearance as variant.
		if(player.appearance >= 17 && player.appearance <= 19) {
			spriteSet = 11;
			actor.variant = player.appearance;
		}
		int actorX = x + 4 + (width - 8) / 4;
		ActorRenderer.draw(g, SpriteCache.get(actor.kind, spriteSet), actor, actorX, boxY + 64 - 7, 0, 0, true, (byte)3);
		String tierText = "\u9636\u6570\uff1a" + mount.tier;
		String levelText = "\u7b49\u7ea7\uff1a" + mount.level;
		String nameText = "\u540d\u5b57\uff1a" + mount.name;
		Gfx.font.stringWidth(nameText);
		Gfx.font.stringWidth(tierText);
		Gfx.font.stringWidth(levelText);
		// Text lines sit in 21 px rows, e.g. fontHeight 13 gives padding 4, so name, tier and
		// level land at boxY + 4, + 25 and + 46.
		int padding = (21 - Gfx.fontHeight) / 2;
		Gfx.drawString(g, tierText, boxX + boxWidth / 2 + 10, boxY + Gfx.fontHeight + 3 * padding, 0, 16776960);
		Gfx.drawString(g, levelText, boxX + boxWidth / 2 + 10, boxY + 2 * Gfx.fontHeight + 5 * padding, 0, 16776960);
		Gfx.drawString(g, nameText, boxX + boxWidth / 2 + 10, boxY + padding, 0, 16776960);
		// Without a spirits array, only the summary box is shown.
		if(mount.spirits == null) {
			return;
		}
		int listHeight = contentHeight - 69;
		int rowWidth = width - 30;
		int rowHeight = Gfx.lineHeight + 10;
		int listY = boxY + 64 + 5;
		int rowX = (width - rowWidth) / 2;
		// Rows are rowHeight + 5 apart, e.g. listHeight 100 and rowHeight 30 give 2 visible rows.
		int visibleRows = listHeight / (rowHeight + 5);
		win.selectedSlot = Gfx.clampIndex(win.selectedSlot, mount.spirits.length);
		// The loop treats the range as start inclusive and end exclusive around the clamped slot.
		int[] range = Gfx.visibleRange(win.selectedSlot, mount.spirits.length, visibleRows);
		String[] tierNames = {"\u4e00", "\u4e8c", "\u4e09"};
		String[] unlockLevels = {"10\u7ea7", "50\u7ea7", "50\u7ea7"};
		for(int slot = range[0]; slot < range[1]; slot++) {
			int rowY = listY + (slot - range[0]) * (rowHeight + 5);
			MountSpirit spirit = mount.spirits[slot];
			String text;
			int color;
			// State -1 offers activation, a positive state shows the spirit's stats, and any other
			// state shows the locked unlock text.
			if(spirit.state == -1) {
				text = "\u6fc0\u6d3b";
				color = 16777215;
			} else if(spirit.state > 0) {
				text = spirit.name + "  " + "\u7b49\u7ea7:" + spirit.level + "  " + "\u6bd4\u4f8b:" + spirit.ratio;
				color = 16776960;
			} else {
				// Locked text indexes the three-entry arrays by slot, so this case needs a slot
				// below 3.
				text = tierNames[slot] + "\u9636" + unlockLevels[slot] + "\u6218\u9a6c\u53ef\u6fc0\u6d3b";
				color = 6710886;
			}
			int textWidth = Gfx.font.stringWidth(text);
			// Pointer state 1 on a row selects the list and that slot; state 2 posts the command.
			if(Gfx.intersects(win.pointerX, win.pointerY, 1, 1, rowX, rowY, rowWidth, rowHeight)) {
				if(win.pointerState == 1) {
					win.selectedIndex = 1;
					win.selectedSlot = slot;
				} else if(win.pointerState == 2) {
					win.pointerState = 0;
					Game.pendingCommand = -5;
				}
			}
			boolean highlighted = win.selectedIndex == 1 && win.selectedSlot == slot;
			drawStateBox(g, highlighted ? slotImages[(themeIndex << 1) + 1] : slotImages[themeIndex << 1], rowX, rowY, rowWidth, rowHeight, highlighted ? 1 : 0, 1);
			// Text is centred on the panel width, not on rowX.
			Gfx.drawString(g, text, (width - textWidth) / 2, rowY + (rowHeight - Gfx.fontHeight) / 2, 0, color);
		}
	}

	private static void drawMountEvolve(Graphics g, UIWindow win, int x, int y, int width, int height) {
		win.tabTitles[0] = "\u5750\u9a91\u7075\u5316";
		drawFramedPanel(g, win, x, y, width, height, 0, true);
		int boxX = x + 4;
		int topY = y + Gfx.lineHeight + 9 - 1;
		int contentHeight = height - 18 - Gfx.lineHeight * 2 + 2;
		// The top half shows the shared Gfx.mountView, which must be pointed at this window before
		// draw.
		drawStateBox(g, slotImages[themeIndex << 1], boxX, topY, width - 8, contentHeight / 2, 0, 2);
		Gfx.mountView.window = win;
		Gfx.mountView.draw(g, false);
		int bottomY = topY + contentHeight / 2;
		drawStateBox(g, slotImages[themeIndex << 1], boxX, bottomY, width - 8, contentHeight / 2, 0, 2);
		// 20 px cells fill the lower half, e.g. width 240 and contentHeight 144 give 11 columns, 2
		// rows and a 6 px centring margin.
		int columns = (width - 8 - 6) / 20;
		int rows = (contentHeight / 2 - 14) / 20;
		int gridX = boxX + (width - 8 - columns * 20) / 2;
		int gridY = bottomY + (contentHeight / 2 - rows * 20) / 2;
		// The full inventory size is passed as the item count, so drawItemGrid gets every item.
		int count = Inventory.items.size();
		drawItemGrid(g, Inventory.items, win, gridX, gridY, columns, rows, count, 0);
	}
}
