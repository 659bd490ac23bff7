import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Static UI state shared by the menu handler, the panel renderer and the canvas: the menu on top of
 * the stack, the skin, the persisted settings and shortcut bars, the chat channels, the text held
 * between a prompt and its reply, and the HUD images.
 */
public class BasePanel {

    // The menu on top of the stack; its parent chain holds the menus below it.
    public static MenuState menuState;

    // Skin chosen in the settings menu: pair [2 * themeIndex] is the box frame, [+1] the highlight
    // frame, both cut at (0, 0, 10, 7). Colours per skin: 0 to 2 top line, side lines and fill of a
    // plain box, 3 to 5 the same for a highlighted box, 6 the background and outline.
    public static byte themeIndex;
    public static Image[] skinImages;
    public static int[][] skinColors = {
        {0x9CC4F0, 0x4A72A8, 0x1C3456, 0xFFE38A, 0xC49632, 0x5C4212, 0x08142A},
        {0xF0D29A, 0xA8763A, 0x4A2E12, 0xFFF2B0, 0xD8A040, 0x7A3A0C, 0x1E1006},
        {0xA8E6A0, 0x4E9A4A, 0x1A4218, 0xFFE38A, 0xC49632, 0x5C4212, 0x081C08},
        {0xF4A8A0, 0xB04A42, 0x4E1614, 0xFFE38A, 0xC49632, 0x5C4212, 0x200606},
        {0xD4C4F0, 0x7A66A8, 0x342656, 0xA8F0FF, 0x3C9AC4, 0x124A5C, 0x120C24}};

    // Settings saved in record 2 (chat lines, speed, scroll speed) besides themeIndex.
    public static byte visibleRows = 3;
    public static byte speedLevel;
    public static byte scrollSpeed;

    // Shortcut bars saved in records 7 to 15: bar, then key 1 to 9. An id picks the action, an icon
    // below 0 marks an empty key, and the label is "<图标icon>name".
    public static byte activeKeyPage;
    public static int[][] hotkeyIds = {{1000, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}};
    public static int[][] hotkeyIcons = {{13, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public static String[][] hotkeyLabels = {{"<\u56fe\u680713>\u666e\u901a\u653b\u51fb", "", "", "", "", "", "", "", ""}, {"", "", "", "", "", "", "", "", ""}};
    public static boolean firstHotkeyPending;

    // Skill chains saved in record 3: per chain a name and its steps (1000 + skill id, or 0).
    public static int[][] skillChains = new int[2][5];
    public static String[] skillNames = {"\u8fde\u7eed\u62801", "\u8fde\u7eed\u62802"};
    public static String[][] skillMoves = {{"", "", "", "", ""}, {"", "", "", "", ""}};
    // Skill ids (Byte) of the chain being fired.
    public static Vector skillChainQueue = new Vector();

    // Chat tabs: 0 综合, 1 贸易, 2 密语, 3 小队, 4 帮会, 5 历史, 6 系统.
    public static int activeTab;
    public static byte generalChannel = 0;
    public static byte tradeChannel = 1;
    public static byte whisperChannel = 2;
    public static byte teamChannel = 3;
    public static byte guildChannel = 4;
    public static byte noticeChannel = 5;
    public static byte systemChannel = 6;
    public static byte alertChannel = 6;
    // Tabs whose unread flag lights the HUD alert icon, in order of priority.
    public static int whisperAlertTab = 2;
    public static int teamAlertTab = 3;
    public static int guildAlertTab = 4;

    // Account ids kept for the login payload.
    public static String loginAccount = "";
    public static String loginPassword = "";

    // Text of the open input prompt, and the request a confirmation dialog sends.
    public static String inputText = "";
    public static String nickname = "";
    public static String activationCode = "";
    public static Object pendingValue;
    public static int selectedEntry = -1;
    public static int selectedIndex;
    public static ItemData[] itemSlots = new ItemData[5];

    // Queues drained by messages 47 and 94.
    public static Vector queuedItems = new Vector();
    public static Vector pendingEntries = new Vector();

    // Lists filled from server replies.
    public static Vector serverList = new Vector();
    public static Vector mallSections = new Vector();
    public static Vector positiveEntries = new Vector();
    public static Vector negativeEntries = new Vector();
    public static NamedEntry pendingChoice;
    public static Object pendingNotice;
    public static byte pkMode;
    public static byte[] captchaData;
    public static String broadcastText = "";
    public static byte broadcastType;
    public static String currentText = "";
    public static String incomingText = "";
    public static Object targetBuffer;
    public static boolean waitingState;
    public static int fallbackSkill;

    // War horse, from message 152; mountLevel -1 means none has been received.
    public static String mountName = "";
    public static byte mountLevel = -1;
    public static String mountSkills = "";
    public static byte companionRatio;
    public static byte companionColor;

    // World map (menu 8): map names and cells; a cell's tens digit is the tile image (1 to 7), its
    // units digit the links drawn below (1), to the right (2) or both (3). A negative cell is greyed.
    public static String[][] labelGrid = {
        {"\u6843\u82b1\u6751", "\u9752\u77f3\u9547", "\u843d\u971e\u5c71"},
        {"\u5357\u5cb3\u57ce", "\u7eff\u6797\u5be8", "\u5929\u5251\u95e8"}};
    public static int[][] tileMap = {
        {33, 32, 21},
        {12, 42, 60}};

    // Images; loadIcons fills the ones with no loader of their own.
    public static Image[] titleImages;
    public static Image[] smileyImages;
    public static Image[] skillIcons = new Image[8];
    public static Image barImage;
    public static Image[] classIcons;
    public static Image signImage;
    public static Image digitImages;
    public static Image separatorImage;
    public static Image stateIcons;
    public static Image cursorImage;
    public static Image[] toolbarImages;
    public static Image lockedImage;
    public static Image[] tileImages;
    public static Image arrowImage;
    public static Image moneyImage;
    public static Image markerImage;
    public static Image shadowImage;
    public static Image slotIcon;
    public static Image frameImage;
    // Sprite entries {page, frame, dx, dy} drawn over the eight equipment slots.
    public static byte[][] slotPattern = {{9, 0, 0, 0}, {9, 0, 0, 0}, {9, 0, 0, 0}, {9, 0, 0, 0},
        {9, 0, 0, 0}, {9, 0, 0, 0}, {9, 0, 0, 0}, {9, 0, 0, 0}};

    public static void loadIcons() {
        barImage = Screen.loadImage("/bar.h");
        classIcons = new Image[4];
        for (int i = 0; i < classIcons.length; i++) {
            classIcons[i] = Screen.loadImage("/cls" + i + ".h");
        }
        signImage = Screen.loadImage("/sign.h");
        digitImages = Screen.loadImage("/num.h");
        separatorImage = Screen.loadImage("/line.h");
        stateIcons = Screen.loadImage("/state.h");
        cursorImage = Screen.loadImage("/cursor.h");
        toolbarImages = new Image[4];
        for (int i = 0; i < toolbarImages.length; i++) {
            toolbarImages[i] = Screen.loadImage("/tb" + i + ".h");
        }
        lockedImage = Screen.loadImage("/lock.h");
        tileImages = new Image[9];
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = Screen.loadImage("/wm" + i + ".h");
        }
        arrowImage = Screen.loadImage("/arrow.h");
        moneyImage = Screen.loadImage("/money.h");
        markerImage = Screen.loadImage("/mark.h");
        shadowImage = Screen.loadImage("/shadow.h");
        slotIcon = Screen.loadImage("/slots.h");
        frameImage = Screen.loadImage("/frame.h");
    }
}
