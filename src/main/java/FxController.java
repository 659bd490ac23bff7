import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * The weather of the map view (the weather switch, featureFlags[4]): drawRain draws rain and
 * drawSnow snow, each moving its particles on by one step per call.
 */
public final class FxController {

    private static final int PARTICLES = 40;

    private final int width;

    private final int height;

    private final int[] px = new int[PARTICLES];

    private final int[] py = new int[PARTICLES];

    private final int[] speed = new int[PARTICLES];

    private final Random random = new Random();

    public FxController(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < PARTICLES; ++i) {
            this.px[i] = this.random.nextInt(Math.max(1, width));
            this.py[i] = this.random.nextInt(Math.max(1, height));
            this.speed[i] = 4 + this.random.nextInt(5);
        }
    }

    /** Rain: streaks falling fast and slanting to the left. */
    public final void drawRain(Graphics g) {
        g.setColor(0xA0C0E0);
        for (int i = 0; i < PARTICLES; ++i) {
            g.drawLine(this.px[i], this.py[i], this.px[i] - 2, this.py[i] + 6);
            this.px[i] -= this.speed[i] / 3;
            this.py[i] += this.speed[i] * 2;
            wrap(i);
        }
    }

    /** Snow: flakes falling slowly and drifting from side to side. */
    public final void drawSnow(Graphics g) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < PARTICLES; ++i) {
            g.fillRect(this.px[i], this.py[i], 2, 2);
            this.px[i] += this.random.nextInt(3) - 1;
            this.py[i] += this.speed[i] / 3;
            wrap(i);
        }
    }

    /** A particle that leaves the screen comes back at the top. */
    private void wrap(int i) {
        if (this.py[i] > this.height || this.px[i] < 0 || this.px[i] > this.width) {
            this.px[i] = this.random.nextInt(Math.max(1, this.width));
            this.py[i] = 0;
        }
    }
}
