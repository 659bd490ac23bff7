import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws the 15-pixel icons of items (their iconId byte), skills (300 + id) and the HUD. */
public final class IconDraw {

    /** /face.h, loaded at loading step 1000. */
    public static Image faceImage;

    /** Draws icon id with its top left at (x, y); an icon that is not there is skipped. */
    public static void drawIcon(Graphics g, int id, int x, int y, Object extra) {
        Image icon = Loader.loadIcon(id);
        if (icon == null) {
            return;
        }
        g.drawRegion(icon, 0, 0, Math.min(15, icon.getWidth()), Math.min(15, icon.getHeight()), 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
