import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It owns the one game canvas and bridges to the distribution platforms (UC, QQ and
 * the payment services). None of those platforms is part of this build, so the bridge answers as
 * a phone without them: no platform account, no proxy, and no payment is ever made.
 */
public final class Tribe extends MIDlet {

    /** The running canvas, created on the first startApp. */
    public static GameCanvas game;
    /** "26." + screen tier + "." + channel, set by GameCanvas.initResources. */
    public static String version;
    /** Channel 545 with a working UC platform (see initUC). */
    public static boolean ucEnabled;
    /** Channel 544 (QQ build): platform uid/sid, backup servers and the qq splash. */
    public static boolean variant544;
    /** QQ game centre entries on the title menu. */
    public static boolean qqEnabled;
    /** Server addresses go through the platform proxy (getProxyServer). */
    public static boolean useProxy;
    /** Goods code and amount of the current platform purchase, from the top-up channel data. */
    public static short shortCode;
    public static int intCode;
    /** Signed in through the UC account rather than the game's own login. */
    private static boolean ucLand;

    protected void startApp() {
        // Called again on every resume; the canvas and its frame loop are made only once.
        if (game == null) {
            game = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        } else {
            Display.getDisplay(this).setCurrent(game);
        }
    }

    protected void pauseApp() {
        // The frame loop keeps running; hidden frames are caught up as hideNotify arranges.
        if (game != null) {
            game.hideNotify();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // Ends the frame loop, which then saves its settings and reports the MIDlet destroyed.
        if (game != null) {
            game.running = false;
        }
    }

    /** Identifies the phone's Java platform in every request. */
    public static String intJVMCode() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform;
    }

    /** Starts the UC platform; there is none on this phone, so UC stays off. */
    public static boolean initUC() {
        ucLand = false;
        return false;
    }

    /** True while signed in through the UC platform. */
    public static boolean UCConect() {
        return ucEnabled && ucLand;
    }

    /** UC account sign-in. Without the UC platform no sign-in takes place. */
    public static void UCLogin() {
        setUCLand(false);
    }

    public static void setUCLand(boolean land) {
        ucLand = land;
    }

    /** UC payment. Without the UC platform nothing is paid. */
    public static void UCPayParam() {
    }

    /** Platform user id (QQ build); empty without a platform account. */
    public static String getUid() {
        return "";
    }

    /** Platform session id (QQ build); empty without a platform account. */
    public static String getSid() {
        return "";
    }

    /** The platform proxy as "socket://host:port"; empty without a proxy (useProxy stays off). */
    public static String getProxyServer() {
        return "";
    }

    /** The UC origin sent with the login; 0 without the UC platform. */
    public static int getUCOrigin() {
        return 0;
    }

    /** Shenzhoufu card payment. Without the payment service nothing is paid. */
    public static void shenZhouFuBuyGoods(Displayable current, String cpId, short goodsCode) {
    }

    /** Q-coin payment. Without the payment service nothing is paid. */
    public static void qbBuyGoods(Displayable current, String cpId, short goodsCode, int amount) {
    }

    /** Q-card payment. Without the payment service nothing is paid. */
    public static void qbCardBuyGoods(Displayable current, String cpId, short goodsCode) {
    }
}
