/*
 * Paints the first visible menu found by walking `next` links from `activeMenu`. In game state 4
 * it adds the world view and a flashing red border, then paints `activeMenu` as well if it was not
 * that menu.
 */
import javax.microedition.lcdui.Graphics;

public final class CharacterPanelRenderer extends BasePanel{
	public static void render(Graphics graphics) {
		MenuState state   	= activeMenu;
		MenuState previous 	= null;

		// 从当前菜单开始查找第一个可见的菜单并绘制
		while (true) {
			previous = state;
			if (state == null) {
				break;
			}
			if (state.visible) {
				paintPanel(graphics, state);
				
				if (Game.gameState == 4) {
					if (state.kind != 0) {
						Tribe.worldRenderer.drawWorld(graphics, state, Game.mapView, false);
					}
					
					// 绘制屏幕红色边框（每三帧一次）
					if (Player.playerState.highlightEnabled
						&& (state.kind != 0
							|| Player.self.hp < Player.self.maxHp / 10)
						&& Game.animTick % 3L == 0L) {
						// The border needs a non-zero kind or hp below maxHp/10 (integer division,
						// so maxHp 1000 needs hp 99 or less), and shows only when `animTick` is a
						// multiple of 3.
						graphics.setColor(0x00ff0000); // 轮廓颜色 红色
						graphics.drawRect(
							0,
							0,
							Screen.screenWidth - 1,
							Screen.screenHeight - 1
						);
					}
				}

				break;
			}

			state = state.next;
		}

		// 若当前菜单尚未绘制，则再绘制一次
		if (activeMenu != null && !activeMenu.equals(previous)) {
			// When no menu was visible, `previous` ends as null, so a non-null `activeMenu` is
			// painted here.
			paintPanel(graphics, activeMenu);
		}
	}
}
