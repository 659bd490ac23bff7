/*
 * Runs the client's game loop and all its drawing on one full-screen canvas. Input callbacks only
 * store keys and pointer state in static fields. run turns them into commands once per frame of at
 * least 100 ms, advances targeting and cooldowns, and requests a repaint. paint picks a screen by
 * gameState and loadStep, from the stepwise start-up load to the world view with HUD, toolbar and
 * touch pad, and draws the head of the dialog queue on top. handleKey answers queued dialogs and
 * pickup offers and posts replies through eventDispatcher. Settings persist through saveState and
 * loadState, whose record formats mirror each other.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the Runnable of the frame thread. Nearly all state lives in static fields shared with
 * the other game classes. Of the methods, only addDialog, addDialogWithText, addDialogByType and
 * handleKey are synchronized.
 */
public final class GameCanvas extends FullCanvas
        implements Runnable {

    /**
     * Set by initResources from the last digit of the number read from /vn.bin: the digits 1, 2
     * and 3 turn it on.
     */
    public static boolean debugMode = false;
    /**
     * Cleared by initResources only when the last digit of that number is 2.
     */
    public static boolean sendUid = true;
    public static boolean useLocalServer = false;
    /**
     * Six strings saved in record 1. Its length also fixes how many strings each server entry
     * holds in record 5.
     */
    public static String[] serverParams = {"", "", "", "", "", ""};
    public static String[] selectedServer = new String[6];
    /**
     * Addresses handed to HttpPacketThread at load step 1001. parseServerList may replace the
     * first entries from the /vn.bin text, and record 1 restores only the third entry. For
     * variant544, step 1001 points this field at the backupServerUrls array itself, so a later
     * write to serverUrls[2] then changes that array.
     */
    public static String[] serverUrls = {"http://xy.gamehost.example:8000/center/GameComm",
            "http://xy.mirror.example:8000/center/GameComm",
            "http://203.0.113.10:8000/center/GameComm"};
    public static final String[] backupServerUrls = {"http://tx.gamehost.example:8000/center/GameComm",
            "http://tx.mirror.example:8000/center/GameComm", "http://203.0.113.20:8000/center/GameComm"};
    /**
     * When true and exitRequested is false, run opens one of three pages after the loop ends,
     * chosen by openPromoPage and openGamePage.
     */
    public static boolean autoConnect = true;
    public static Vector quizGuesses = new Vector();
    public static byte connectState = 0;
    /**
     * Set once loadState reads any key-page record, ids 7 to 15.
     */
    public static boolean dataLoaded = false;
    /**
     * These two values are handed to SmsSender.sendSms when dialog 105 is confirmed.
     */
    public static String userName = "";
    public static String password = "";
    /**
     * Both page flags are derived from the channel number in initResources. They only choose the
     * page that run opens after the loop ends.
     */
    public static boolean openPromoPage = false;
    public static boolean openGamePage = false;
    /**
     * Opened directly when dialog 110 is confirmed, and passed along with dialogs 111 and 101.
     */
    public static String wapHomeUrl = "http://wap.gamehost.example";
    /**
     * Saved as one byte in record 1. Dialog -200 sets it: confirming or closing gives 2, while a
     * digit choice n gives n + 1.
     */
    public static int netMode = 0;
    public static String chargeHelpText = "\u8bf7\u767b\u9646\u540e\u518d\u5bdf\u770b\u5145\u503c\u5e2e\u52a9";
    /**
     * Mail waiting for the delete confirmation of dialog 51. Confirming calls sendDelete and
     * clears it, so it must be set before that dialog is queued.
     */
    public static ItemRecord pendingMail = null;
    /**
     * Each element is a String array as long as serverParams. The list is stored in record 5.
     */
    public static Vector gameServers = new Vector();
    public static Vector lineList = new Vector();
    public static Vector characterList = new Vector();
    public static long lastTickTime = 0L;
    public static long lastSaveTime = 0L;
    /**
     * Unit being followed. While it is non-null, drawWorld records its positions in targetTrailX
     * and targetTrailY and walks the party members after it.
     */
    public static Npc selectedTarget = null;
    /**
     * Eleven switches stored in record 2. Index 3 turns on the mini map and index 4 the rain and
     * snow in drawWorld. Map entry packs indexes 0, 1, 6, 7, 8, 10, 9 and 2, in that bit order,
     * into the flags byte of event 100.
     */
    public static boolean[] featureFlags = {true, true, true, true, false, true, true, true, true, true, true};
    /**
     * Request sent first, at load step 1001, with message type 2048.
     */
    public static NetMessage outgoingMessage = new NetMessage();
    public static int prevPageOffset = 0;
    public static int nextPageOffset = 0;
    public static int pageOffset = 0;
    public static short currentMapKey = 0;
    public static int joinedBattlefieldId = -1;
    /**
     * Sent as the second byte of event 165 when dialog 169 is answered with a digit.
     */
    public static int slotTwo = -1;
    public static int redCampCount = 0;
    public static int blueCampCount = 0;
    /**
     * Battlefield figures that drawMapOverlay prints while the current map is battlefieldMapId.
     * When roundEnded is set, a fixed line replaces the time line.
     */
    public static int redScore = 0;
    public static int blueScore = 0;
    public static int remainingMinutes = 0;
    public static boolean roundEnded;
    public static boolean suppressPopup;
    /**
     * A map with this id shows the red and blue scores and the remaining time in drawMapOverlay.
     */
    public static int battlefieldMapId = 12119;
    /**
     * Set when dialog 305 or dialog 171 sends an argument array whose first value is 2.
     */
    public static boolean logoutRequested;
    public static Vector battlefieldList = new Vector();
    public static Vector pendingPlayers = new Vector();
    /**
     * Auto-enhance state. Confirming dialog 305 sets autoEnhancing, clears enhanceReady and
     * tickCounter, and stores the event id here. Closing that dialog resets all of them and drops
     * BasePanel.pendingValue.
     */
    public static byte enhanceTarget;
    public static boolean autoEnhancing;
    public static boolean enhanceReady;
    public static boolean choiceSubmitted;
    public static boolean musicOn;
    public static int tickCounter;
    public static int countdownAction;
    /**
     * Centered 162 by 134 panel used for plain dialogs (kind 0), verification prompts and pickup
     * prompts. paint resets its bounds every frame.
     */
    public static ChatLog mainDialogPanel;
    /**
     * Holds NamedEntry objects, of which only the head is shown and answered. The add methods skip
     * an entry that indexOf already finds in the queue.
     */
    public static Vector dialogQueue = new Vector();
    /**
     * Holds ClientRecord offers. handleKey serves them only while dialogQueue is empty.
     */
    public static Vector pickupQueue = new Vector();
    /**
     * Player entries drawn as the party list on the left. The own uid gets no row there, but
     * drawWorld's follow logic still moves the player for it.
     */
    public static Vector playerListItems = new Vector(4);
    /**
     * 20-px strip at y 35 used for short warnings. paint draws it on every screen.
     */
    public static ChatLog topBannerPanel;
    /**
     * Full-screen panel for dialog kinds 1 to 100. initResources lets it hold 128 lines.
     */
    public static ChatLog fullDialogPanel;
    /**
     * Set on exit, just before the MIDlet is destroyed.
     */
    public static boolean activeKeyPage = false;
    /**
     * Target of postEvent and postEventLater; while it is null those calls drop their message.
     * handleKey also calls it directly for dialog 24 and for finished pickup offers.
     */
    public static Protocol eventDispatcher;
    public static Protocol secondaryDispatcher;
    public static Vector pendingMessages = new Vector(16);
    /**
     * Map entry puts the own uid here with a null value.
     */
    public static ObjectMap unnamedPlayerUids = new ObjectMap(63);
    /**
     * 0 runs the start-up load, 1 the character panel, and 4 map entry and the world, while 14
     * ends run. Any other value draws its own number and queues dialog -11, whose answer returns
     * to the character panel.
     */
    public static int gameState;
    /**
     * Sub-step of gameState. For state 0 it walks through 1, 100, 1000 to 1010 and then 3. For
     * state 4, step 1 prepares the map once and step 2 means the player is in the world.
     */
    public static int loadStep;
    /**
     * Page opened after the loop ends when exitRequested is set.
     */
    public static String downloadUrl;
    /**
     * Set together with stopping the loop when dialog -17 or -13 is closed.
     */
    public static boolean exitRequested;
    /**
     * While true, processInput hands on no commands and run discards typed keys; only the right
     * soft key (-7) clears the flag. paint shows a busy icon, and a release on its 25-px top-right
     * corner also clears the flag.
     */
    public static boolean awaitingReply;
    public static boolean inWorld;
    public static boolean phoneRequired;
    public static boolean customNickname;
    /**
     * Small or large logo, chosen by screen width in initResources. Load step 3 releases it.
     */
    public Image logoImage;
    /**
     * Loaded only for variant544. The first image is the splash shown at load step 1.
     */
    public static Image[] splashImages;
    /**
     * Optional tile from /wt.png. When that load fails, drawPanelBackground fills the area with
     * the theme color instead.
     */
    public static Image tileBackground;
    public static Image letterIcon;
    public static IconDraw iconLibrary;
    public static Messenger textEntry;
    public static Tribe midlet;
    public static Display display;
    /**
     * Last key after mapping. run reads it only while awaitingReply is set, and then sets it back
     * to 0.
     */
    public static int pendingKeyCode;
    public boolean running = true;
    /**
     * Counts paints and drives blinking. animTick % 6 > 3 holds only for remainders 4 and 5, so
     * blinking items show in 2 of every 6 paints.
     */
    public static long animTick;
    /**
     * Counts run frames. drawWorld picks the weather from frameTick / 3000 % 3. Because a frame
     * lasts at least 100 ms, each of the three phases lasts at least 300 s.
     */
    public static long frameTick;
    public static boolean pickupPromptShown;
    /**
     * Digits typed into a verification prompt, at most 8 of them, or the reply text for dialog 92.
     * It is cleared after a successful send.
     */
    public static String inputText;
    /**
     * Key held for handleKey during dialogs. keyPressed and the dialog buttons in paint set it,
     * and run passes it on and then sets it back to 0 in every frame.
     */
    public static int pendingDialogKey;
    public static boolean suspended;
    /**
     * Turned on by the first pointer press. From then on drawMapOverlay draws the cursor image
     * below the top bar.
     */
    public static boolean showCursor;
    /**
     * Pointer state for dialogs. While dialogMode is set, pointer events go here instead of to
     * BasePanel.menuState.
     */
    public static MenuState dialogMenuState;
    public static MenuState windowMenuState;
    /**
     * Counts splash paints. Step 1 moves on after the 26th increment.
     */
    public byte fadeStep;
    /**
     * Graphics of mapBuffer and of the two strip images. Load step 3 creates them when
     * useSoftbuffer is set.
     */
    public static Graphics bufferGraphics;
    public static Graphics tileGraphics;
    public static Graphics effectGraphics;
    /**
     * Point id of the map mark the player stands on, or -1 for none. paintMapObjects keeps it up
     * to date.
     */
    public static int standingPointId;
    public static RecordStoreCache recordStore;
    /**
     * Set by hideNotify during play. While it is set, run advances the units without drawing them,
     * until drawWorld clears it.
     */
    public static boolean wasHidden;
    /**
     * Current map, created in initGame.
     */
    public static Loader mapView;
    public static Npc tapMarker;
    /**
     * Asks drawWorld to call updateView. It is set when the scroll changes or a unit moves, and
     * cleared after each drawWorld.
     */
    public static boolean needRedraw;
    public static Image mapBuffer;
    public static Image[] mapTileBuffers;
    /**
     * 0 hides the on-screen pad, 1 shows a phone keypad and 2 a direction pad. A release on the
     * button below the top bar moves to the next mode.
     */
    public static int touchMode;
    /**
     * Height of the visible pad: 160 px, or 100 px on screens under 480 px high, and 0 while
     * touchMode is 0. The chat, toolbar and notices move up by this amount.
     */
    public static int touchPadHeight;
    /**
     * Toolbar slot last pressed. A release on the toolbar fires command 49 plus this slot.
     */
    public static int selectedToolbarSlot;
    /**
     * Cooldown timers stored as {remaining, full} in ms. run passes each frame's time to
     * PacketBuilder.tickCooldown, and drawCooldown draws the pie while remaining is below full.
     */
    public static int[] sharedSkillCooldown;
    public static int[] hpPotionCooldown;
    public static int[] mpPotionCooldown;
    /**
     * Last 13 positions of selectedTarget, newest first. A value of -1 marks a slot not yet
     * filled.
     */
    public static int[] targetTrailX;
    public static int[] targetTrailY;
    /**
     * Key or touch command for the next frame. processInput hands it to ActionHandler.handleKey
     * and then sets it to 0.
     */
    public static int pendingCommand;
    /**
     * True while a dialog or a pickup prompt is open. Keys and pointer events then go to the
     * dialog instead of the world.
     */
    public static boolean dialogMode;
    /**
     * Set while the verification prompt of dialog 120 is open, and cleared when it is confirmed or
     * closed.
     */
    public static boolean confirmWaiting;
    /**
     * Cleared when the text of dialog 92 is sent.
     */
    public static boolean inputEnabled;
    /**
     * Makes the first paint call initResources.
     */
    public static boolean needsInit;
    public static FxController fxController;
    /**
     * Set from the screen width in initResources: 176 gives 1, 208 gives 2, 240 gives 10 and 320
     * gives 11, while other widths keep 0. Tiers 3 and 12 preload more packs and collect garbage
     * after every paint; tiers 4 and 15 turn off the soft buffer.
     */
    public static int screenTier;
    /**
     * When true, the map is rendered into mapBuffer and then copied to the screen. Otherwise
     * Loader renders straight onto the screen.
     */
    public boolean useSoftbuffer = true;

    static {
        new ObjectMap(63);
        // The canvas starts on load step 1 of the start-up screen.
        gameState = 0;
        loadStep = 1;
        downloadUrl = "";
        exitRequested = false;
        awaitingReply = false;
        iconLibrary = new IconDraw();
        textEntry = new Messenger();
        animTick = 0L;
        frameTick = 0L;
        inputText = "";
        dialogMenuState = new MenuState();
        windowMenuState = new MenuState();
        new SmsSender();
        standingPointId = -1;
        recordStore = new RecordStoreCache("XYOL2012_12", true);
        wasHidden = false;
        needRedraw = true;
        touchPadHeight = 0;

        // Each pair starts with remaining equal to full, which drawCooldown treats as no running
        // cooldown.
        sharedSkillCooldown = new int[]{2000, 2000};
        hpPotionCooldown = new int[]{6000, 6000};
        mpPotionCooldown = new int[]{6000, 6000};

        // All 13 entries start at -1, meaning no trail yet, so followers first walk straight to
        // the leader.
        targetTrailX = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        targetTrailY = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

        needsInit = true;
        fxController = null;
    }

    /**
     * Only stores the MIDlet and its display and picks the font. Work that depends on the screen
     * size waits for the first paint.
     */
    public GameCanvas(Tribe midlet) {
        setFullScreenMode(true);
        GameCanvas.midlet = midlet;
        display = Display.getDisplay(midlet);
        // Font.getFont(64, 0, 8) asks for the proportional face in plain style and small size.
        Screen.font = Font.getFont(64, 0, 8);
    }

    public final void keyPressed(int keyCode) {
        // map device specific codes to the standard soft keys and digits
        switch (keyCode) {
            // Codes ±20, ±21 and ±22 become fire (-5), the left soft key (-6) and the right soft
            // key (-7).
            case -20:
            case 20:
                keyCode = -5;
                break;
            case -21:
            case 21:
                keyCode = -6;
                break;
            case -22:
            case 22:
                keyCode = -7;
                break;
            // These cases are ASCII letters laid out like the phone pad. For example 't' (116)
            // becomes '2' (50), 'u' (117) becomes '*' (42), and 'j' (106) becomes '#' (35).
            case 106:
                keyCode = 35;
                break;
            case 109:
                keyCode = 48;
                break;
            case 110:
                keyCode = 57;
                break;
            case 114:
                keyCode = 49;
                break;
            case 116:
                keyCode = 50;
                break;
            case 121:
                keyCode = 51;
                break;
            case 117:
                keyCode = 42;
                break;
            case 102:
                keyCode = 52;
                break;
            case 103:
                keyCode = 53;
                break;
            case 104:
                keyCode = 54;
                break;
            case 118:
                keyCode = 55;
                break;
            case 98:
                keyCode = 56;
                break;
        }

        // Stored before the dialog check, so run's awaitingReply handling sees every key.
        pendingKeyCode = keyCode;

        if (dialogMode) {
            // In dialogs, '*' and '#' act as the left and right soft keys.
            if (keyCode == 42) {
                pendingDialogKey = -6;
                return;
            }
            if (keyCode == 35) {
                pendingDialogKey = -7;
                return;
            }
            // The fire key is handled at once. Dialogs of kind 1 to 100 use the full-screen
            // fullDialogPanel, while kind 0 and pickup prompts use mainDialogPanel. With pickupPromptShown
            // false the dialog queue must be non-empty, because firstElement throws otherwise.
            if (keyCode == -5) {
                if (!pickupPromptShown) {
                    byte type;
                    if ((type = ((NamedEntry) dialogQueue.firstElement()).kind) != 0 && type <= 100) {
                        ActionHandler.handleCommand(fullDialogPanel);
                        return;
                    }
                    ActionHandler.handleCommand(mainDialogPanel);
                    return;
                }
                ActionHandler.handleCommand(mainDialogPanel);
                return;
            }
            // Other dialog keys wait in pendingDialogKey until run passes them to handleKey in the
            // next frame.
            pendingDialogKey = keyCode;
            return;
        }
        // Outside dialogs the key becomes a command for processInput. It also drives walking
        // through Player.walkKey, but only when the active panel is unlocked and no dialog is
        // queued. keyReleased sets it back to 0.
        pendingCommand = keyCode;
        if (BasePanel.menuState != null && BasePanel.menuState.menuId == 0 && dialogQueue.isEmpty()) {
            Player.walkKey = pendingKeyCode;
        }
    }

    /**
     * Repeats go through the same mapping, so holding a key keeps resending its command and its
     * walk key.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Any release stops walking, whichever key it was.
     */
    public final void keyReleased(int keyCode) {
        Player.walkKey = 0;
    }

    /**
     * Records the drag point on the dialog panel or on the active menu panel, and ignores the
     * event when neither exists. pointerState 1 means the pointer is held down.
     */
    public final void pointerDragged(int x, int y) {
        MenuState panel;
        if (dialogMode) {
            panel = dialogMenuState;
        } else if (BasePanel.menuState == null) {
            return;
        } else {
            panel = BasePanel.menuState;
        }
        panel.pointerX = x;
        panel.pointerY = y;
        panel.pointerState = 1;
    }

    /**
     * Works like a drag but also stores the press point in pressX and pressY.
     */
    public final void pointerPressed(int x, int y) {
        showCursor = true;
        MenuState panel;
        if (dialogMode) {
            panel = dialogMenuState;
        } else if (BasePanel.menuState == null) {
            return;
        } else {
            panel = BasePanel.menuState;
        }
        panel.pointerX = x;
        panel.pointerY = y;
        panel.pressX = x;
        panel.pressY = y;
        panel.pointerState = 1;
    }

    /**
     * pointerState 2 marks a release. The drawing code checks for it, acts once and sets it back
     * to 0, so each release fires only one action.
     */
    public final void pointerReleased(int x, int y) {
        MenuState panel;
        if (dialogMode) {
            panel = dialogMenuState;
        } else if (BasePanel.menuState == null) {
            return;
        } else {
            panel = BasePanel.menuState;
        }
        panel.pointerX = x;
        panel.pointerY = y;
        panel.pressX = x;
        panel.pressY = y;
        panel.pointerState = 2;
    }

    /**
     * Frame loop on its own thread: input, the dialog key, a repaint request, in-world targeting
     * and action, then pacing and cooldowns. An exception only clears pending input and the loop
     * goes on. The loop ends when running turns false.
     */
    public final void run() {

        while (running) {
            try {

                long startTime = System.currentTimeMillis();

                ++frameTick;

                // While a server reply is awaited, typed keys are discarded and walking stops.
                // Only -7 ends the wait.
                if (awaitingReply) {
                    if (pendingKeyCode == -7) {
                        awaitingReply = false;
                    }
                    pendingKeyCode = 0;

                    Player.walkKey = 0;
                }

                // Commands go first, so a command queued in this frame acts before the dialog key
                // and before the repaint.
                processInput();

                handleKey(pendingDialogKey);
                pendingDialogKey = 0;

                // processInput may have copied pendingDialogKey here. It is cleared before the
                // repaint request.
                dialogMenuState.scrollDelta = 0;

                // repaint only requests a paint. paint runs on the display thread and may overlap
                // the rest of this frame.
                repaint(0, 0, Screen.screenWidth, Screen.screenHeight);

                // In-world logic runs only once map entry has reached step 2 and a menu is active.
                if (gameState == 4 && loadStep == 2 && BasePanel.menuState != null) {

                    // catch up on movement missed while the canvas was hidden
                    if (wasHidden) {
                        if (!Player.playerState.path.isEmpty()) {
                            GameOptions.advance(Player.playerState, mapView);
                            needRedraw = true;
                        }
                        GameOptions.visibleNpcs.removeAllElements();

                        // Each map unit is refreshed. A shown unit whose status bit 4 is set
                        // becomes hidden, and only shown units take a movement step.
                        for (int i = 0; i < mapView.playerPoints.size(); ++i) {
                            MapPoints mapMark = (MapPoints) mapView.playerPoints.elementAt(i);

                            if (!mapMark.hidden && (mapMark.npc.statusFlags & 4) == 4) {
                                mapMark.hidden = true;
                            }
                            GameOptions.refreshNpc(mapMark.npc);
                            if (!mapMark.hidden) GameOptions.advance(mapMark.npc, mapView);
                        }

                        // Both -1 values match what drawWorld sets while the world is not visible.
                        Loader.bufferScrollX = Loader.bufferScrollY = -1;
                    }

                    // With no target, the first pending npc that still has health becomes the
                    // target. Npcs with currentHp 0 are dropped on the way.
                    if (Player.playerState.targetNpc == null) {
                        if (!GameOptions.attackers.isEmpty()) {
                            while (!GameOptions.attackers.isEmpty()) {

                                Npc npc = (Npc) GameOptions.attackers.firstElement();
                                GameOptions.attackers.removeElement(npc);
                                if (npc.currentHp > 0) {
                                    Player.playerState.targetNpc = npc;
                                    Player.playerState.targetNpc.selected = true;
                                    break;
                                }
                            }
                        } else if (!GameOptions.autoAttack) {
                            // With no attackers waiting and auto attack off, the running action
                            // stops and queued skill chains are dropped.
                            GameOptions.actionActive = false;
                            BasePanel.skillChainQueue.removeAllElements();
                        }
                    }

                    // currentSkill indexes actionTable. Values past the table that are 100 or more start a
                    // skill chain. Values between the table length and 99 do nothing.
                    if (GameOptions.actionActive) {
                        if (Player.playerState.currentSkill < PacketBuilder.actionTable.length) {
                            Object[] limit = PacketBuilder.actionTable[Player.playerState.currentSkill];
                            int[] limitValue = (int[]) limit[1];

                            // If the chosen action's cooldown is longer than 2 s and its two timer
                            // values differ, and the target has no shadow, the action falls back
                            // to BasePanel.fallbackSkill.
                            if (limitValue != null && limitValue[1] > 2000 && limitValue[0] != limitValue[1] && Player.playerState.targetNpc != null && !Player.playerState.targetNpc.teammate) {
                                Player.playerState.currentSkill = BasePanel.fallbackSkill;
                            }

                            ActionHandler.performAction(Player.playerState.currentSkill);
                        } else if (Player.playerState.currentSkill >= 100) {
                            ActionHandler.queueSkillChain(Player.playerState.currentSkill);
                        }
                    }
                }

                // Pads each frame to 100 ms. 30 ms of work sleeps 70 ms and counts as 100, while a
                // 150 ms frame does not sleep and counts as 150.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 100L) {
                    Thread.sleep(100L - elapsed);
                    elapsed = 100L;
                }

                // Cooldowns tick only in the world, by the frame's counted time, so they do not
                // advance while loading or on the character panel.
                if (gameState == 4 && loadStep == 2) {
                    PacketBuilder.tickCooldown((int) elapsed, sharedSkillCooldown);
                    PacketBuilder.tickCooldown((int) elapsed, hpPotionCooldown);
                    PacketBuilder.tickCooldown((int) elapsed, mpPotionCooldown);
                    PacketBuilder.tickCooldown((int) elapsed, PacketBuilder.globalCooldown);
                    PacketBuilder.tickAllCooldowns((int) elapsed);
                }
            } catch (Exception ex) {
                // Pending input is dropped, so a key whose handling threw is not retried in every
                // frame.
                pendingKeyCode = 0;
                pendingDialogKey = 0;
                dialogMenuState.scrollDelta = 0;
                pendingCommand = 0;
                ex.printStackTrace();
            }
        }

        // On exit only record 4, the auto-attack switch, is saved.
        saveState(4);
        activeKeyPage = true;
        midlet.notifyDestroyed();
        try {

            // After destroying the MIDlet it may still ask the platform to open a page: the
            // download page when exitRequested is set, otherwise, with autoConnect, one of three
            // pages. The last of these adds the account name and version. Any failure is ignored.
            if (exitRequested) {
                midlet.platformRequest(downloadUrl);
            } else if (autoConnect) {
                if (openPromoPage) {
                    midlet.platformRequest("http://zt.d.cn/a091111_netgame_forum_promotion/index.pih?fid=4082&cid=108");
                } else if (openGamePage) {
                    midlet.platformRequest("http://9Game.CN/Url.Aspx?Id=425&Type=Go");
                } else {
                    midlet.platformRequest("http://wap.gamehost.example/?username=" + Player.accountName + "&version=" + Tribe.version);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Wraps the data in a fresh NetMessage and sends it as the given event type. With no
     * dispatcher the message is dropped.
     */
    public static void postEvent(Object data, int eventType) {
        NetMessage msg = new NetMessage();
        msg.payload = data;
        if (eventDispatcher != null) {
            eventDispatcher.send(msg, eventType);
        }
    }

    /**
     * Same as postEvent, but passed to sendUnique instead of send.
     */
    public static void postEventLater(Object data, int eventType) {
        NetMessage msg = new NetMessage();
        msg.payload = data;
        if (eventDispatcher != null) {
            eventDispatcher.sendUnique(msg, eventType);
        }
    }

    /**
     * Draws one screen chosen by gameState, then the head dialog or pickup prompt, the banner and
     * the busy icon. Exceptions from the screen drawing are printed, so the busy icon and the
     * corner check after the try still run.
     */
    public final void paint(Graphics graphics) {

        // On the first paint only, this reads the channel number, sizes the screen and creates the
        // panels that later code needs, such as mainDialogPanel.
        if (needsInit) {
            needsInit = false;
            initResources();
        }

        try {

            // Counts paints for blinking and timed effects.
            ++animTick;

            graphics.setFont(Screen.font);

            switch (gameState) {
                case 0:
                    paintLoading(graphics);
                    break;

                case 1:
                    CharacterPanelRenderer.render(graphics);
                    break;

                case 4:
                    paintMapLoading(graphics);
                    break;

                // State 14 stops the run loop. run then saves record 4 and exits.
                case 14:
                    running = false;
                    break;

                default:
                    graphics.setColor(16777215);
                    graphics.drawString("gamestates:" + gameState, 20, 20, 0);
                    // Unknown states also queue dialog -11 on every paint. addDialog skips it
                    // while indexOf finds an equal entry in the queue.
                    addDialog(-11, 1, "m_GameStates default:" + gameState, -1);
                    break;
            }

            // The overlay draws only when dialogMode is set and something is queued. During a
            // pickup prompt the kind stays 0, so the small panel is used.
            if ((!dialogQueue.isEmpty() || !pickupQueue.isEmpty()) && dialogMode) {
                byte dialogType = 0;
                if (!pickupPromptShown) {
                    dialogType = ((NamedEntry) dialogQueue.firstElement()).kind;
                }
                if (dialogType != 0 && dialogType <= 100) {

                    CharacterPanelRenderer.drawWindowWithScroll(graphics, windowMenuState, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
                    fullDialogPanel.render(graphics, false);
                    // The title depends on the kind: kinds 1, 3, 4 and 5 have their own titles,
                    // and any other kind up to 100 gets the default title.
                    String dialogTitle = "官方公告";
                    if (dialogType == 1) {
                        dialogTitle = "版本提示";
                    } else if (dialogType == 3) {
                        dialogTitle = "充值帮助";
                    } else if (dialogType == 4) {
                        dialogTitle = "温馨提醒";
                    } else if (dialogType == 5) {
                        dialogTitle = "注册协议";
                    }
                    Screen.drawText(graphics, dialogTitle, Screen.screenWidth / 2, 9 + (Screen.rowHeight - Screen.fontHeight) / 2,
                            17, 16776960);
                    int textY = (Screen.screenHeight - 9 - Screen.rowHeight + (Screen.rowHeight - Screen.fontHeight) / 2);
                    // Kind 5 has fixed accept and decline labels. Other kinds take their soft-key
                    // labels from dialogMenuState.titles.
                    Screen.drawText(graphics, dialogType == 5 ? "接受" : dialogMenuState.titles[1],
                            15, textY, 0, 16776960);
                    Screen.drawText(graphics, dialogType == 5 ? "拒绝" : dialogMenuState.titles[2],
                            Screen.screenWidth - 15, textY, 24, 16776960);

                    // A release on the left or right third of the bottom row acts as the left (-6)
                    // or right (-7) soft key. On a 240-px wide screen those zones are x 0 to 80
                    // and x 160 to 240.
                    int buttonY = (Screen.screenHeight - 9 - Screen.rowHeight);
                    if (Screen.hitTest(dialogMenuState.pointerX, dialogMenuState.pointerY, 1, 1, 0, buttonY, Screen.screenWidth / 3, Screen.rowHeight)) {
                        if (dialogMenuState.pointerState == 2) {
                            dialogMenuState.pointerState = 0;
                            pendingDialogKey = -6;
                        }
                    } else if (Screen.hitTest(dialogMenuState.pointerX, dialogMenuState.pointerY, 1, 1, Screen.screenWidth * 2 / 3, buttonY, Screen.screenWidth / 3, Screen.rowHeight)
                            && dialogMenuState.pointerState == 2) {
                        dialogMenuState.pointerState = 0;
                        pendingDialogKey = -7;
                    }
                } else {
                    // Bounds are reset every frame to a 162 by 134 box inside a centered 176-px
                    // square. On a 240 by 320 screen the box starts at x 37, y 72.
                    mainDialogPanel.setBounds((Screen.screenWidth - 176) / 2 + 5, (Screen.screenHeight - 176) / 2, 162, 134);
                    int panelX = mainDialogPanel.x;
                    int panelY = mainDialogPanel.y;
                    int panelWidth = mainDialogPanel.width;
                    int listHeight = mainDialogPanel.contentHeight;
                    int visibleLines = listHeight / ChatLog.lineHeight;
                    int lineCount = mainDialogPanel.lines.size();
                    // shrink and re-center the dialog when it has only a few lines
                    if (lineCount < visibleLines) {
                        listHeight = lineCount * ChatLog.lineHeight;
                        mainDialogPanel.y = (Screen.screenHeight - listHeight) / 2 - 20;
                        panelY = mainDialogPanel.y;
                        if (mainDialogPanel.y < 0) {
                            mainDialogPanel.y = 0;
                            panelY = 0;
                        }
                    }

                    // The frame's row count rounds up: a 40-px list with 16-px lines gets 3 rows.
                    CharacterPanelRenderer.drawTitledBox(graphics, BasePanel.skinImages[BasePanel.themeIndex << 1],
                            panelX - 4, panelY - 7, panelWidth + 12,
                            listHeight / ChatLog.lineHeight + (listHeight % ChatLog.lineHeight == 0 ? 0 : 1),
                            ChatLog.lineHeight, 0);
                    // The dialog takes its pointer input from dialogMenuState.
                    mainDialogPanel.owner = dialogMenuState;
                    mainDialogPanel.render(graphics, false);
                    // Dialog 92 (ActionHandler.mapKey) leaves two lines under its title for the
                    // anti-bot picture of reply 92.
                    if (!pickupPromptShown && ((NamedEntry) dialogQueue.firstElement()).dialogId == 92 && BasePanel.captchaData != null) {
                        graphics.drawImage(Image.createImage(BasePanel.captchaData, 0, BasePanel.captchaData.length),
                                panelX + panelWidth / 2, panelY + ChatLog.lineHeight, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }

            // The banner draws on every screen, after the dialog.
            topBannerPanel.drawBanner(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (awaitingReply) {

            drawBusyIndicator(graphics, Screen.screenWidth - 25, 20);
        }

        // Tiers 3 and 12 force garbage collection after every paint.
        if (screenTier == 3 || screenTier == 12) {
            Runtime.getRuntime().gc();
        }

        // Releasing over the 25-px top-right corner, where the busy icon sits, clears
        // awaitingReply.
        if (BasePanel.menuState != null && Screen.hitTest(BasePanel.menuState.pointerX, BasePanel.menuState.pointerY, 1, 1, Screen.screenWidth - 25, 0, 25, 25)) {
            if (BasePanel.menuState.pointerState == 2) {
                awaitingReply = false;
                BasePanel.menuState.pointerState = 0;
            }
        }
    }

    private static void drawBusyIndicator(Graphics graphics, int x, int y) {
        Painter.draw(graphics, 4, 8, -1, -1, -1, PacketBuilder.msgTemplateEightZero, null, x, y, 0, 0, true, (byte) 1);
    }

    /**
     * Clears the screen and draws the logo and two hint lines. It then draws a 124 by 7 frame with
     * one 6 by 3 block per 5 % of progress: 50 gives 10 blocks, and 100 gives 20 blocks filling
     * 120 px inside the frame.
     */
    private void paintLoadingBar(Graphics graphics, int progress) {

        int barColor = 15963904;

        short barX = (short) ((Screen.screenWidth - 122) / 2);
        short barY = (short) (Screen.screenHeight - 15);

        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

        if (logoImage != null) {
            graphics.drawImage(logoImage, Screen.screenWidth / 2, Screen.screenHeight / 2 - 70, 17);
        }

        graphics.setColor(15963904);
        graphics.drawString("接受数据发送，频繁出现", Screen.screenWidth / 2, barY - 5 - Screen.fontHeight, 33);
        graphics.drawString("程序管理-设置只询问一次", Screen.screenWidth / 2, barY - 5, 33);

        graphics.setColor(5911810);
        graphics.fillRect(barX, barY, 124, 1);
        graphics.fillRect(barX, barY + 6, 124, 1);
        graphics.fillRect(barX, barY, 1, 7);
        graphics.fillRect(barX + 124 - 1, barY, 1, 7);

        byte progressBlocks = (byte) (20 * progress / 100);

        graphics.setColor(barColor);
        for (byte i = 0; i < progressBlocks; i = (byte) (i + 1)) {
            graphics.fillRect(barX + 2 + i * 6, barY + 2, 6, 3);
            graphics.setColor(barColor);
        }
    }

    /**
     * Runs one start-up step per paint, so the bar can advance between heavy loads. Step 1 shows
     * the splash and 100 loads the skins and draws the logo. Steps 1000 to 1010 restore settings,
     * send the first request and load packs and icons. Step 3 creates the map buffers and opens
     * the character panel.
     */
    private void paintLoading(Graphics graphics) throws Exception {

        switch (loadStep) {
            case 1:
                // For variant544 the splash stays for 26 paints, over a filled background on
                // screens taller than 208 px. Other builds skip step 1 at once.
                if (Tribe.variant544) {
                    if (Screen.screenHeight > 208) {
                        graphics.setColor(16748544);
                        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                    }
                    graphics.drawImage(splashImages[0], Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
                    fadeStep++;
                    if (fadeStep > 25) {
                        loadStep = 100;
                    }
                } else {
                    loadStep = 100;
                }
                break;
            case 3:
                // The logo and splash are not drawn after this step, so they are released.
                logoImage = null;
                if (Tribe.variant544) {
                    splashImages[0] = null;
                }
                // The map buffers need Loader.bufferWidth and Loader.bufferHeight, which
                // initResources sets to the screen size.
                if (useSoftbuffer && mapBuffer == null) {
                    mapBuffer = Image.createImage(Loader.bufferWidth, Loader.bufferHeight);
                    bufferGraphics = mapBuffer.getGraphics();
                    mapTileBuffers = new Image[2];
                    mapTileBuffers[0] = Image.createImage(16, Loader.bufferHeight);
                    mapTileBuffers[1] = Image.createImage(Loader.bufferWidth, 8);
                    tileGraphics = mapTileBuffers[0].getGraphics();
                    effectGraphics = mapTileBuffers[1].getGraphics();
                }
                gameState = 1;

                // Start-up ends on menu 186 in the character panel. Dialogs -8, -9, -11 and -101
                // return to the same menu.
                BasePanel.menuState = ActionHandler.pushMenu(null, null, 186);
                ActionHandler.buildMenu(186);
                break;
            case 100:

                // Loads ten skin images, /sk0.h to /sk9.h. Callers pick one of them with
                // themeIndex << 1 or with the odd index after it.
                BasePanel.skinImages = new Image[10];
                for (int i = 0; i < BasePanel.skinImages.length; ++i) {
                    BasePanel.skinImages[i] = Screen.loadImage("/sk" + i + ".h");
                }

                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);

                graphics.drawImage(logoImage, Screen.screenWidth / 2, Screen.screenHeight / 2 - 50, 17);
                loadStep = 1000;
                break;
            case 1000:
                // Saved settings are restored before step 1001 sends the first request with
                // accountName and serverUrls.
                loadState(1);
                loadState(2);
                loadState(6);
                loadState(14);
                loadState(4);
                DataFile.load("/gb/", 0, DataFile.mainCache);
                Screen.loadPack(0, Painter.gbSet, "/gb/");
                IconDraw.faceImage = Screen.loadImage("/face.h");
                loadStep = 1001;
                break;
            case 1001:

                // variant544 switches to the backup server list and takes its login from Tribe,
                // replacing what record 1 restored in step 1000.
                if (Tribe.variant544) {
                    serverUrls = backupServerUrls;
                    Player.accountName = Tribe.getUid();
                    Player.accountPassword = Tribe.getSid();
                    BasePanel.loginAccount = Player.accountName;
                    BasePanel.loginPassword = Player.accountPassword;
                }

                // The first request goes out on a new HttpPacketThread with type 2048, and the
                // paint thread then pauses for 200 ms.
                HttpPacketThread httpThread = new HttpPacketThread(outgoingMessage, serverUrls);
                httpThread.sendUnique(outgoingMessage, 2048);
                Thread.yield();
                Thread.sleep(200L);
                loadStep = 1002;
                break;
            case 1002:
                DataFile.load("/gb/", 2, DataFile.mainCache);
                Screen.loadPack(2, Painter.gbSet, "/gb/");
                loadStep = 1003;
                break;
            case 1003:
                DataFile.load("/gb/", 3, DataFile.mainCache);
                Screen.loadPack(3, Painter.gbSet, "/gb/");
                loadStep = 1004;
                break;
            case 1004:
                Screen.loadPack(20, Painter.gbSet, "/gb/");
                Screen.loadPack(21, Painter.gbSet, "/gb/");

                // Tiers 3 and 12 preload 26 /sk/ packs, /gb/ packs 5 to 13, and packs 30 to 34, 40
                // to 44, 50 to 54 and 60 to 64. Other tiers load two pages and two /sk/ packs.
                if (screenTier == 3 || screenTier == 12) {
                    for (int i = 0; i < 26; ++i) {
                        Screen.loadPack(i + 1, Painter.skSet, "/sk/");
                    }
                    for (int i = 5; i < 14; ++i) {
                        Screen.loadPack(i, Painter.gbSet, "/gb/");
                    }
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 5; j++) {
                            Screen.loadPack(30 + i * 10 + j, Painter.gbSet, "/gb/");
                        }
                    }
                } else {
                    GameOptions.loadPage(4, 1);
                    GameOptions.loadPage(4, 8);
                    Screen.loadPack(1, Painter.skSet, "/sk/");
                    Screen.loadPack(23, Painter.skSet, "/sk/");
                }
                loadStep = 1005;
                break;
            case 1005:
                DataFile.load("/gb/", 1, DataFile.mainCache);
                Screen.loadPack(1, Painter.gbSet, "/gb/");
                loadStep = 1006;
                break;
            case 1006:

                // Loads the task, badge, letter and smiley images used by the menus and the HUD.
                MenuEntry.icons = new Image[3];

                for (int i = 0; i < MenuEntry.icons.length; ++i) {
                    MenuEntry.icons[i] = Screen.loadImage("/taskc" + i + ".h");
                }

                MenuEntry.badgeIcons = new Image[4];

                for (int i = 0; i < MenuEntry.badgeIcons.length; ++i) {
                    MenuEntry.badgeIcons[i] = Screen.loadImage("/npcTB" + i + ".h");
                }

                letterIcon = Screen.loadImage("/letter.h");

                BasePanel.smileyImages = new Image[9];
                for (int i = 0; i < BasePanel.smileyImages.length; ++i) {
                    BasePanel.smileyImages[i] = Screen.loadImage("/sm/" + i + ".h");
                }

                loadStep = 1007;
                break;
            case 1007:
                BasePanel.loadIcons();

                // Loader icons load in batches over steps 1007 to 1010: 75 to 98, then 4 to 24,
                // then 25 to 44 with 125 to 136, and finally 100 to 124.
                for (int i = 75; i < 99; ++i) {
                    Loader.loadIcon(i);
                }

                loadStep = 1008;
                break;
            case 1008:

                for (int i = 4; i < 25; ++i) {
                    Loader.loadIcon(i);
                }
                loadStep = 1009;
                break;
            case 1009:

                for (int i = 25; i < 45; ++i) {
                    Loader.loadIcon(i);
                }
                for (int i = 125; i < 137; ++i) {
                    Loader.loadIcon(i);
                }
                loadStep = 1010;
                break;
            case 1010:

                for (int i = 100; i < 125; ++i) {
                    Loader.loadIcon(i);
                }
                // Starts Session(-1). Setting loadStep to 3 drops it below 1000, so the bar stops
                // drawing.
                Session httpSession = new Session(-1);
                httpSession.start();
                loadStep = 3;
                break;
            default:
                break;
        }

        // The bar shows (loadStep - 1000) * 10 %, so step 1005 draws 50 %.
        if (loadStep >= 1000) {
            paintLoadingBar(graphics, (loadStep - 1000) * 10);
        }
    }

    /**
     * Step 1 prepares a newly entered map once and asks the server for its data. At step 2 the
     * character panel renderer draws once Loader.loaded is set, and a loading text is shown before
     * that. Any other step draws nothing.
     */
    private static void paintMapLoading(Graphics graphics) {
        try {
            switch (loadStep) {
                case 1: {
                    // Record 6 stores the own uid, and record 3 restores the skill chains before
                    // the map opens.
                    saveState(6);

                    loadState(3);

                    Player.playerState.currentSkill = 0;
                    // Menu 0 is the plain world view, which taps and key walking check for.
                    BasePanel.menuState = ActionHandler.pushMenu(null, null, 0);

                    Screen.systemPanel.reset();
                    needRedraw = true;
                    BasePanel.targetBuffer = null;

                    // figureId is classId modulo 4, so class 6 gives figure 2.
                    Player.playerState.figureId = (byte) (Player.self.classId % 4);

                    // pack the enabled feature flags into one byte for the server
                    byte flags = Screen.setFlag(featureFlags[0], 0, (byte) 0);
                    flags = Screen.setFlag(featureFlags[1], 1, flags);
                    flags = Screen.setFlag(featureFlags[6], 2, flags);
                    flags = Screen.setFlag(featureFlags[7], 3, flags);
                    flags = Screen.setFlag(featureFlags[8], 4, flags);
                    flags = Screen.setFlag(featureFlags[10], 5, flags);
                    flags = Screen.setFlag(featureFlags[9], 6, flags);
                    flags = Screen.setFlag(featureFlags[2], 7, flags);

                    // These requests are queued with sendUnique in this order: 26, then 41 with
                    // -1, 109, 118, 100 with the flags byte, and finally 7.
                    postEventLater(null, 26);
                    postEventLater(new Short((short) -1), 41);
                    postEventLater(null, 109);
                    postEventLater(null, 118);
                    postEventLater(new Byte(flags), 100);
                    unnamedPlayerUids.put(new Integer(Player.self.uid), null);

                    postEventLater(null, 7);

                    // With keepAliveCommand at 0 and awaitingReply false, input can run as soon as
                    // the world shows.
                    Session.keepAliveCommand = 0;
                    Player.playerState.inMenu = false;
                    awaitingReply = false;
                    // The list box is a centered 124 by 112 box. The chat panel sits above the
                    // 22-px toolbar, with room for visibleRows lines.
                    Screen.listBox.setBounds((Screen.screenWidth - 124) / 2, (Screen.screenHeight - 14 - 112) / 2, 124, 112);
                    Screen.chatPanel.setBounds(Screen.chatPanel.x, Screen.screenHeight - 22 - BasePanel.visibleRows * ChatLog.lineHeight, Screen.screenWidth, BasePanel.visibleRows * ChatLog.lineHeight);

                    loadStep = 2;
                    break;
                }
                case 2:
                    break;
                default:
                    return;
            }
            if (Loader.loaded) {
                CharacterPanelRenderer.render(graphics);
                return;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.setColor(16777215);
            graphics.drawString("载入地图数据……", Screen.screenWidth / 2, Screen.screenHeight / 2, 17);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws an icon for each map mark of kinds 0 to 6 (other kinds draw nothing) and tracks which
     * mark the player stands on. A map pixel maps to the screen by subtracting the scroll and
     * adding 50 vertically, the same offset drawWorld uses.
     */
    private static void paintMapObjects(Graphics graphics, int xs, int ys, Loader view) {
        int px = 0;
        int py = 0;
        for (int i = 0; i < view.points.size(); ++i) {
            Image iconImg = null;
            MapPoints mapMark = (MapPoints) view.points.elementAt(i);
            int[] mapScrPos = view.cellToMapPixel(mapMark.tileY, mapMark.tileX);
            if (mapMark.kind == 0) {
                iconImg = Loader.loadIcon(98);
            } else if (mapMark.kind == 1) {
                iconImg = Loader.loadIcon(74);
            } else if (mapMark.kind == 2) {
                iconImg = Loader.loadIcon(82);
            } else if (mapMark.kind == 3) {
                iconImg = Loader.loadIcon(95);
            } else if (mapMark.kind == 4) {
                iconImg = Loader.loadIcon(163);
            } else if (mapMark.kind == 5) {
                iconImg = Loader.loadIcon(166);
            } else if (mapMark.kind == 6) {
                iconImg = Loader.loadIcon(173);
            }
            if (iconImg != null) {
                // The icon is centered on the cell horizontally, with its bottom on the cell's
                // bottom edge. Its effect animation is drawn at the cell's bottom center.
                px = 0 + mapScrPos[0] - xs - Loader.cellWidth / 2 + (Loader.cellWidth - iconImg.getWidth()) / 2;
                py = 50 + mapScrPos[1] - ys + Loader.cellHeight - iconImg.getHeight();
                if (!mapMark.hidden) {
                    graphics.drawImage(iconImg, px, py, 0);
                    px = 0 + mapScrPos[0] - xs;
                    py = 50 + mapScrPos[1] - ys + Loader.cellHeight;
                    Painter.draw(graphics, 4, 9, -1, -1, -1, mapMark.effect, null, px, py, 0, 0, true, (byte) 0);
                }
                // The player's map position is tested against the icon box. Inside it,
                // standingPointId becomes the mark's id, or -1 when the mark is hidden. Outside,
                // only the mark currently recorded resets it to -1: after leaving mark 5 the loop
                // resets it at mark 5, and other marks are skipped.
                int iMarkId = -1;
                if (Screen.hitTest(Player.playerState.posX, Player.playerState.posY, 1, 1, mapScrPos[0] - iconImg.getWidth() / 2, mapScrPos[1] + 16 - iconImg.getHeight(), iconImg.getWidth(), iconImg.getHeight())) {
                    iMarkId = !mapMark.hidden ? mapMark.pointId : -1;
                } else if (standingPointId != mapMark.pointId) {
                    continue;
                }
                standingPointId = iMarkId;
            }
        }
    }

    /**
     * Saves one piece of state into the record with this id. Each format must match loadState
     * field by field and in order.
     */
    public static void saveState(int recordId) {
        try {
            // DataOutputStream writes straight into the byte buffer, so toByteArray below holds
            // every field.
            ByteArrayOutputStream bytesStrm = new ByteArrayOutputStream();
            DataOutputStream dataStrm = new DataOutputStream(bytesStrm);
            // Id 7 is redirected to the key-page record chosen by the player's stats: a value of 1
            // gives record 7 and 9 gives record 15; below 1 (no school known yet) counts as 1, as
            // reply 107 reads it. loadState takes ids as given.
            if (recordId == 7) {
                recordId = Math.max(Player.self.getStats().jobClass, 1) + 6;
            }

            // Record 1 holds the account, the password, the netMode byte, the serverParams strings
            // and then the third URL.
            if (recordId == 1) {
                writeString(dataStrm, Player.accountName);
                writeString(dataStrm, Player.accountPassword);

                dataStrm.writeByte(netMode);

                for (int i = 0; i < serverParams.length; i++) {
                    writeString(dataStrm, serverParams[i]);
                }

                // Only the third server URL is persisted. loadState restores it into the same
                // slot.
                writeString(dataStrm, GameCanvas.serverUrls[2]);
            } else if (recordId == 2) {
                // Record 2 holds a flag-count byte and one boolean per flag, then visibleRows,
                // themeIndex, speedLevel and scrollSpeed as bytes.
                dataStrm.writeByte(featureFlags.length);
                for (int i = 0; i < featureFlags.length; i++) {
                    dataStrm.writeBoolean(featureFlags[i]);
                }
                dataStrm.writeByte(BasePanel.visibleRows);
                dataStrm.writeByte(BasePanel.themeIndex);
                dataStrm.writeByte(BasePanel.speedLevel);
                dataStrm.writeByte(BasePanel.scrollSpeed);
            } else if (recordId == 3) {
                // Record 3 holds, for each chain, its name and then an int id and a move string
                // per step. loadState reads it back with the same array sizes.
                for (int i = 0; i < BasePanel.skillChains.length; i++) {

                    writeString(dataStrm, BasePanel.skillNames[i]);
                    for (int j = 0; j < BasePanel.skillChains[i].length; j++) {
                        dataStrm.writeInt(BasePanel.skillChains[i][j]);
                        writeString(dataStrm, BasePanel.skillMoves[i][j]);
                    }

                }
            } else if (recordId == 4) {
                dataStrm.writeBoolean(GameOptions.autoAttack);
            } else if (recordId == 5) {
                int index;
                int serverCount = gameServers.size();
                // The count is one byte, so lists of up to 127 servers round-trip. Each server
                // writes as many strings as serverParams holds.
                dataStrm.writeByte(serverCount);
                for (index = 0; index < serverCount; index++) {
                    String[] server;
                    server = (String[]) gameServers.elementAt(index);
                    for (int j = 0; j < serverParams.length; j++) {
                        writeString(dataStrm, server[j]);
                    }
                }
            } else if (recordId == 6) {
                dataStrm.writeInt(Player.self.uid);
            } else if (recordId == 7 || recordId == 8 || recordId == 9
                    || recordId == 10 || recordId == 11 || recordId == 12
                    || recordId == 13 || recordId == 14 || recordId == 15) {

                // Key-page records hold the active page as a byte, then for every page and slot
                // the id int, the icon int and the label string.
                dataStrm.writeByte(BasePanel.activeKeyPage);
                for (int i = 0; i < BasePanel.hotkeyIds.length; i++) {
                    for (int j = 0; j < BasePanel.hotkeyIds[i].length; j++) {
                        dataStrm.writeInt(BasePanel.hotkeyIds[i][j]);
                        dataStrm.writeInt(BasePanel.hotkeyIcons[i][j]);
                        writeString(dataStrm, BasePanel.hotkeyLabels[i][j]);
                    }
                }
            } else if (recordId == 16) {
                // Record 16 holds two longs and two strings from NetMessage.
                dataStrm.writeLong(NetMessage.lastTick);
                dataStrm.writeLong(NetMessage.lastSequence);
                writeString(dataStrm, NetMessage.defaultPassword);
                writeString(dataStrm, NetMessage.defaultPin);
            }

            // Ids without a branch save an empty record. Errors are printed and not rethrown.
            recordStore.saveRecord(recordId, bytesStrm.toByteArray());
            dataStrm.close();
            bytesStrm.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A missing record leaves all state unchanged. The branches mirror saveState.
     */
    public static void loadState(int recordId) {
        try {
            byte[] recordData;

            if ((recordData = recordStore.loadRecord(recordId)) == null) {
                return;
            }
            ByteArrayInputStream bytesInput = new ByteArrayInputStream(recordData);
            DataInputStream dataInput = new DataInputStream(bytesInput);

            if (recordId == 1) {
                Player.accountName = readString(dataInput);
                Player.accountPassword = readString(dataInput);
                // variant544 keeps its own login, but the rest of the record is still read so the
                // stream stays in step.
                if (Tribe.variant544) {
                    Player.accountName = Tribe.getUid();
                    Player.accountPassword = Tribe.getSid();
                }
                BasePanel.loginAccount = Player.accountName;
                BasePanel.loginPassword = Player.accountPassword;
                netMode = dataInput.readByte();
                for (int i = 0; i < serverParams.length; i++) {
                    serverParams[i] = readString(dataInput);
                }
                GameCanvas.serverUrls[2] = readString(dataInput);
            } else if (recordId == 2) {

                // The loop follows the stored count. A record written with fewer flags restores
                // only those flags and leaves the rest at their current values.
                byte featureCount = dataInput.readByte();
                for (int i = 0; i < featureCount; i++) {
                    featureFlags[i] = dataInput.readBoolean();
                }
                BasePanel.visibleRows = dataInput.readByte();
                BasePanel.themeIndex = dataInput.readByte();
                BasePanel.speedLevel = dataInput.readByte();
                BasePanel.scrollSpeed = dataInput.readByte();
            } else if (recordId == 3) {
                for (int i = 0; i < BasePanel.skillChains.length; i++) {
                    BasePanel.skillNames[i] = readString(dataInput);
                    for (int j = 0; j < BasePanel.skillChains[i].length; j++) {
                        BasePanel.skillChains[i][j] = dataInput.readInt();
                        BasePanel.skillMoves[i][j] = readString(dataInput);
                    }
                }
            } else if (recordId == 4) {

                GameOptions.autoAttack = dataInput.readBoolean();
            } else if (recordId == 5) {

                // The list is emptied first, so a read that fails midway keeps only the servers
                // read so far.
                gameServers.removeAllElements();

                byte serverCount = dataInput.readByte();
                for (int i = 0; i < serverCount; i++) {
                    String[] server = new String[serverParams.length];
                    for (int j = 0; j < serverParams.length; j++) {
                        server[j] = readString(dataInput);
                    }
                    gameServers.addElement(server);
                }
            } else if (recordId == 6) {

                Player.self.uid = dataInput.readInt();
            } else if (recordId == 7 || recordId == 8 || recordId == 9
                    || recordId == 10 || recordId == 11 || recordId == 12
                    || recordId == 13 || recordId == 14 || recordId == 15) {

                // Set before reading, so it stays true even when the read then fails.
                dataLoaded = true;
                BasePanel.activeKeyPage = dataInput.readByte();
                for (int i = 0; i < BasePanel.hotkeyIds.length; i++) {
                    for (int j = 0; j < BasePanel.hotkeyIds[i].length; j++) {
                        BasePanel.hotkeyIds[i][j] = dataInput.readInt();
                        BasePanel.hotkeyIcons[i][j] = dataInput.readInt();
                        BasePanel.hotkeyLabels[i][j] = readString(dataInput);
                    }
                }
            } else if (recordId == 16) {

                NetMessage.lastTick = dataInput.readLong();
                NetMessage.lastSequence = dataInput.readLong();
                NetMessage.defaultPassword = readString(dataInput);
                NetMessage.defaultPin = readString(dataInput);
            }

            dataInput.close();
            bytesInput.close();
        } catch (Exception ex) {
            // A short or damaged record stops at the first failed read. Fields read before that
            // point keep their new values.
            ex.printStackTrace();
        }
    }

    // the high bit of the length marks UTF-8 bytes, otherwise raw chars follow
    public static String readString(DataInputStream dataStrm)
            throws IOException {
        String str = "";
        // For example, "abc" is stored as 0x8003 followed by 3 bytes. The short read back is
        // negative, the high bit matches, and 3 bytes are decoded. A length without the bit counts
        // two-byte chars instead.
        short len = dataStrm.readShort();
        if ((len & (short) 32768) == (short) 32768) {
            byte[] cs = new byte[len & 32767];
            dataStrm.readFully(cs);
            str = new String(cs, 0, cs.length, "UTF-8");

        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < len; i++) {
                buffer.append(dataStrm.readChar());
            }
            str = buffer.toString();
        }

        return str;
    }

    public static void writeString(DataOutputStream dataStrm, String str)
            throws IOException {
        // Picks the smaller form: UTF-8 when it takes at most two bytes per char, otherwise raw
        // two-byte chars. Two characters that each need three UTF-8 bytes give 6 > 4, so they are
        // written as a length of 2 followed by 4 bytes of chars.
        byte cs[] = str.getBytes("UTF-8");

        if (cs.length > str.length() * 2) {

            dataStrm.writeShort(str.length());

            dataStrm.writeChars(str);
        } else {
            // Only the low 15 bits carry the byte count, so readString recovers counts up to
            // 32767.
            dataStrm.writeShort(cs.length | 32768);
            dataStrm.write(cs, 0, cs.length);
        }
    }

    /**
     * Reads a short and drops the byte after it, leaving the stream at the next field.
     */
    public static short readShortAndSkipByte(DataInputStream dataStrm)
            throws IOException {
        short value = dataStrm.readShort();
        dataStrm.readByte();
        return value;
    }

    /**
     * Appends button markup by messageType and queues the entry: -1 adds a single button line, 1
     * adds a two-button line, and other types keep the text as it is. The button positions come
     * from mainDialogPanel's width, so that panel must already exist. The new entry is returned
     * even when indexOf found an equal one and it was not queued.
     */
    public static synchronized NamedEntry addDialog(int dialogId, int eventId, String message, int messageType) {
        if (messageType == -1) {
            message = message
                    + "\r\n<定位"
                    + (mainDialogPanel.width - 10 - Screen.padding * 2)
                    + "><确定返回>";
        } else if (messageType == 1) {
            message = message
                    + "\r\n<确定是><定位"
                    + (mainDialogPanel.width - 10 - Screen.padding) + "><确定否>";
        }
        NamedEntry dialogInfo = new NamedEntry(dialogId, eventId,
                message, messageType);
        if (dialogQueue.indexOf(dialogInfo) == -1)
            dialogQueue.addElement(dialogInfo);
        return dialogInfo;
    }

    /**
     * Sets value on the returned entry, which is not in the queue when an equal entry was already
     * waiting.
     */
    public static void addDialogWithParam(int dialogId, int eventId, String message, int messageType, int value) {
        addDialog(dialogId, eventId, message, messageType).value = value;
    }

    public static synchronized void addDialogWithText(int dialogId, int eventId, String message, int messageType, int value, String extraText) {
        NamedEntry dialogInfo = addDialog(dialogId, eventId, message,
                messageType);
        dialogInfo.value = value;
        dialogInfo.extraText = extraText;
    }

    /**
     * Queues the message without button markup. The kind is set so paint and handleKey pick the
     * full-screen panel for kinds 1 to 100 and the code path for kinds above 100.
     */
    public static synchronized void addDialogByType(int dialogId, int eventId, String message, int messageType, byte subType) {
        NamedEntry dialogInfo = new NamedEntry(dialogId, eventId,
                message, messageType);
        dialogInfo.kind = subType;
        if (dialogQueue.indexOf(dialogInfo) == -1)
            dialogQueue.addElement(dialogInfo);
    }

    /**
     * Only records that the canvas was hidden during play, so run keeps the units moving.
     */
    public final void hideNotify() {
        if (gameState == 4 && loadStep == 2) {
            wasHidden = true;
        }
    }

    /**
     * The own Player starts with uid -1. tapMarker serves as the tap marker that handleMapTap
     * moves to each tapped point.
     */
    private static void initGame() {
        mapView = new Loader();
        Loader.init();
        Player.self = new Player(-1, 2);
        tapMarker = new Npc();
        GameOptions.initNpc(tapMarker, -1, -2, 111);
        Player.playerState.walkSpeed = 6;
        ActionHandler.resetExchangeCounts();
    }

    /**
     * A bar whose full value (fullHp or fullMp) is 0, as for a player who has just fallen, is drawn empty.
     */
    private static void drawPlayerStatus(Graphics graphics, Player player, int x, int y) {

        // The bars are a fifth of the screen wide and start 34 px right of x, after the portrait
        // frame: 48 px wide on a 240-px screen.
        int statusWidth = Screen.screenWidth / 5;
        int barX = x + 34;
        int barRight = barX + statusWidth;
        Screen.drawImageRegion(graphics, BasePanel.barImage, x, y, 0, 0, 34, 19, 0);
        Screen.drawImageRegion(graphics, BasePanel.barImage, barRight, y, 34, 0, 12, 15, 0);

        // Empty-bar shading: HP uses rows 1 to 4 and MP rows 7 to 10, with dark borders between
        // them.
        graphics.setColor(0);
        graphics.drawLine(barX, y, barRight, y);
        graphics.drawLine(barX, y + 5, barRight, y + 5);
        graphics.drawLine(barX, y + 6, barRight, y + 6);
        graphics.drawLine(barX, y + 11, barRight, y + 11);
        graphics.drawLine(barX, y + 12, barRight, y + 12);
        graphics.drawLine(barX, y + 14, barRight, y + 14);
        graphics.setColor(5526612);
        graphics.drawLine(barX, y + 1, barRight, y + 1);
        graphics.drawLine(barX, y + 4, barRight, y + 4);
        graphics.drawLine(barX, y + 7, barRight, y + 7);
        graphics.drawLine(barX, y + 10, barRight, y + 10);
        graphics.setColor(8618883);
        graphics.drawLine(barX, y + 2, barRight, y + 2);
        graphics.drawLine(barX, y + 8, barRight, y + 8);
        graphics.setColor(8355711);
        graphics.drawLine(barX, y + 3, barRight, y + 3);
        graphics.drawLine(barX, y + 9, barRight, y + 9);
        graphics.setColor(8558454);
        graphics.drawLine(barX, y + 13, barRight, y + 13);

        // End caps: the left cap shows while the value is above 0, and the right cap only when the
        // value is full.
        if (player.currentHp > 0) {
            Screen.drawImageRegion(graphics, BasePanel.barImage, x + 29, y + 1, 36, 15, 5, 4, 0);
        }
        if (player.currentHp == player.fullHp) {
            Screen.drawImageRegion(graphics, BasePanel.barImage, barRight, y + 1, 36, 15, 5, 4, 2);
        }
        if (player.currentMp > 0) {
            Screen.drawImageRegion(graphics, BasePanel.barImage, x + 29, y + 7, 41, 15, 5, 4, 0);
        }
        if (player.currentMp == player.fullMp) {
            Screen.drawImageRegion(graphics, BasePanel.barImage, barRight, y + 7, 41, 15, 5, 4, 2);
        }

        // The fill length scales with the ratio, so 150 of 300 HP on a 48-px bar draws 24 px.
        int hpBarWidth = player.fullHp == 0 ? 0 : statusWidth * player.currentHp / player.fullHp;
        graphics.setColor(8062976);
        graphics.drawLine(barX, y + 1, barX + hpBarWidth, y + 1);
        graphics.drawLine(barX, y + 4, barX + hpBarWidth, y + 4);
        graphics.setColor(16222520);
        graphics.drawLine(barX, y + 2, barX + hpBarWidth, y + 2);
        graphics.setColor(16711691);
        graphics.drawLine(barX, y + 3, barX + hpBarWidth, y + 3);

        int mpBarWidth = player.fullMp == 0 ? 0 : statusWidth * player.currentMp / player.fullMp;
        graphics.setColor(16296);
        graphics.drawLine(barX, y + 7, barX + mpBarWidth, y + 7);
        graphics.drawLine(barX, y + 10, barX + mpBarWidth, y + 10);
        graphics.setColor(1952746);
        graphics.drawLine(barX, y + 8, barX + mpBarWidth, y + 8);
        graphics.setColor(27903);
        graphics.drawLine(barX, y + 9, barX + mpBarWidth, y + 9);
        // The current values are printed over the bars.
        Screen.drawNumber(graphics, player.currentHp, barX, y + 1, 16777215);
        Screen.drawNumber(graphics, player.currentMp, barX, y + 8, 16777215);
    }

    // one 8x8 icon per set bit, starting at bit 3
    private static void drawStatusIcons(Graphics graphics, int x, int y, int statusFlags) {

        // For statusFlags 104, shifting by 3 gives 13 (binary 1101), so icons come from source x 0, 16 and
        // 24.
        int colIndex = 0;
        int iconSrcX = 0;
        // Icons wrap into rows of screenWidth / 40 columns, which is 6 columns on a 240-px screen.
        int iconColumns = Screen.screenWidth / 5 / 8;
        for (int bits = statusFlags >> 3; bits != 0; bits >>= 1) {
            if (bits % 2 != 0) {
                Screen.drawImageRegion(graphics, BasePanel.stateIcons, x + colIndex % iconColumns * 8, y + colIndex / iconColumns * 8, iconSrcX, 0, 8, 8);
                colIndex++;
            }
            iconSrcX += 8;
            // Drawing stops after 21 icons.
            if (colIndex > 20) {
                break;
            }
        }
    }

    /**
     * Draws one row per party member other than the player, and lets a release on a row target
     * that member's unit.
     */
    private static void drawPlayerList(Graphics graphics, MenuState panel) {
        int listCount = 0;
        Player player = null;
        for (int i = 0; i < playerListItems.size(); i++) {
            player = (Player) playerListItems.elementAt(i);
            int row;
            if (player.uid == Player.self.uid) {
                row = 0;
            } else {
                listCount++;
                row = listCount;
                // Row y is a 24-px top margin plus one item height and 2 px, then 20 + fontHeight
                // per further row. On a screen under 480 px high the first member row starts at y
                // 42.
                int itemHeight = 32;
                if (Screen.screenHeight < 480) {
                    itemHeight = 16;
                }
                int offsetY = 24 + itemHeight + 2 + (row - 1) * (20 + Screen.fontHeight);
                // Taps count only in the world view with no dialog open, inside the 59-px column.
                if (!dialogMode && panel.menuId == 0 && Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, offsetY, 59, 20 + Screen.fontHeight)
                        && panel.pointerState == 2) {
                    panel.pointerState = 0;
                    // A probe with the member's uid and unitKind 0 is used to find the matching
                    // known npc.
                    Npc target = new Npc();
                    target.uid = player.uid;
                    target.unitKind = 0;
                    int targetIndex;
                    if ((targetIndex = GameOptions.knownNpcs.indexOf(target)) > -1) {
                        Screen.lastNpc = Player.playerState.targetNpc;
                        if (Screen.lastNpc != null) {
                            Screen.lastNpc.selected = false;
                        }
                        Player.playerState.targetNpc = (Npc) GameOptions.knownNpcs.elementAt(targetIndex);
                        Player.playerState.targetNpc.selected = true;
                    }
                }
                // Draws the class icon, the level and 32-px HP and MP bars. A member whose full
                // value is 0 gets no bar.
                graphics.drawImage(BasePanel.classIcons[player.classId % 4], 0, offsetY, 0);
                graphics.drawImage(BasePanel.signImage, 27, offsetY + 8, 0);
                Screen.drawNumberImages(graphics, BasePanel.digitImages, player.characterLevel, 27 + BasePanel.signImage.getWidth(), offsetY + 8, 5, 7, 1);
                if (player.fullHp > 0) {
                    Screen.drawBar(graphics, 27, offsetY, player.currentHp * 32 / player.fullHp, 32, 0);
                }
                if (player.fullMp > 0) {
                    Screen.drawBar(graphics, 27, offsetY + 3, player.currentMp * 32 / player.fullMp, 32, 1);
                }
                Screen.drawText(graphics, player.nickname, 0, offsetY + 16, 0, 16724991);
            }
            // The separator is drawn once, at the row of the first list entry, which is y 42 when
            // that entry is another member.
            if (i == 0) {
                graphics.drawImage(BasePanel.separatorImage, 1, 42 + (row - 1)
                        * (20 + Screen.fontHeight), 0);
            }
        }
    }

    /**
     * Draws the player's own status block when unitKind is 3, and the selected target's panel to
     * its right. It turns releases on their parts into actions.
     */
    private void drawHud(Graphics graphics, MenuState panel) {
        Player player;
        if (Player.playerState.unitKind == 3) {
            graphics.drawImage(BasePanel.classIcons[Player.self.classId % 4], 2, 5, 0);
            drawPlayerStatus(graphics, Player.self, 0, 4);

            // The letter icon sits right of the bars, at x 94 on a 240-px screen.
            int letterX = 46 + Screen.screenWidth / 5;

            Screen.drawImageRegion(graphics, letterIcon, letterX, 4, 0, 0, 11, 7, 0);

            // blink the letter icon while there is unread mail
            if (Player.unreadMail > 0 && animTick % 6L > 3L || Player.unreadMail == 0) {
                Screen.drawImageRegion(graphics, letterIcon, letterX, 4, 11, 0, 11, 7, 0);
            }
            Screen.drawNumber(graphics, Player.unreadMail, letterX + 11, 6, 16777215);

            // Only one alert blinks: whisper first, then team, then guild.
            if (Screen.dirtyFlags[BasePanel.whisperAlertTab]) {
                if (animTick % 6L > 3L) {
                    IconDraw.drawIcon(graphics, 69, letterX - 3, 9, null);
                }
            } else if (Screen.dirtyFlags[BasePanel.teamAlertTab]) {
                if (animTick % 6L > 3L) {
                    IconDraw.drawIcon(graphics, 211, letterX, 12, null);
                }
            } else if (Screen.dirtyFlags[BasePanel.guildAlertTab]
                    && animTick % 6L > 3L) {
                IconDraw.drawIcon(graphics, 61, letterX - 3, 9, null);
            }

            int locationY = 4 + BasePanel.barImage.getHeight();

            graphics.drawImage(BasePanel.signImage, 2, locationY - 9, 0);
            Screen.drawNumberImages(graphics, BasePanel.digitImages, Player.self.characterLevel, 2 + BasePanel.signImage.getWidth(), locationY - 9, 5, 7, 1);

            drawStatusIcons(graphics, 33, 18, Player.self.statusFlags);

            // In the world view a release on the letter runs dispatch 9, on the alert box dispatch
            // 163 for the blinking tab, and on the portrait dispatch 1.
            if (panel.menuId == 0) {
                if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, letterX, 4, 11, 7)) {
                    if (panel.pointerState == 2) {
                        panel.pointerState = 0;
                        ActionHandler.dispatch(9, null);
                    }
                } else if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, letterX, 12, 11, 9)) {
                    if (panel.pointerState == 2) {
                        panel.pointerState = 0;
                        if (Screen.dirtyFlags[BasePanel.whisperAlertTab]) {
                            BasePanel.activeTab = BasePanel.whisperAlertTab;
                            ActionHandler.dispatch(163, null);
                        } else if (Screen.dirtyFlags[BasePanel.teamAlertTab]) {
                            BasePanel.activeTab = BasePanel.teamAlertTab;
                            ActionHandler.dispatch(163, null);
                        } else if (Screen.dirtyFlags[BasePanel.guildAlertTab]) {
                            BasePanel.activeTab = BasePanel.guildAlertTab;
                            ActionHandler.dispatch(163, null);
                        }
                    }
                } else if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, 4, 46, 19)) {
                    if (panel.pointerState == 2) {
                        panel.pointerState = 0;
                        ActionHandler.dispatch(1, null);
                    }
                }
            }
        }
        if (Player.playerState.targetNpc != null && Player.playerState.targetNpc.selected) {
            String npcDescription = Player.playerState.targetNpc.name;

            // The target panel starts 15 px right of the letter icon.
            int npcPanelX = 46 + Screen.screenWidth / 5 + 15;

            int npcPanelY = 4 + BasePanel.barImage.getHeight();

            // unitKind 3 shows the own data, and 0 loads the other player by uid. Every other
            // offset gets a right-aligned name box.
            if (Player.playerState.targetNpc.unitKind == 3 || Player.playerState.targetNpc.unitKind == 0) {
                if (Player.playerState.targetNpc.unitKind == 3) {
                    player = Player.self;
                } else {
                    player = Player.loadPlayer(Player.playerState.targetNpc.uid);
                }
                graphics.drawImage(BasePanel.classIcons[player.classId % 4], npcPanelX + 2, 5, 0);

                graphics.drawImage(BasePanel.signImage, npcPanelX + 2, npcPanelY - 9, 0);
                Screen.drawNumberImages(graphics, BasePanel.digitImages, player.characterLevel, npcPanelX + 2 + BasePanel.signImage.getWidth(), npcPanelY - 9, 5, 7, 1);

                drawPlayerStatus(graphics, player, npcPanelX, 4);

                Screen.drawText(graphics, player.nickname, npcPanelX, npcPanelY, 0, 16776960);

                drawStatusIcons(graphics, npcPanelX + 33, 18, player.statusFlags);

                // A release on the target's portrait runs dispatch 38 with the member's uid and
                // name. In every other case the method ends here.
                if (panel.menuId != 0 || !Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, npcPanelX, 4, 46, 19) || panel.pointerState != 2) {
                    return;
                }
                panel.pointerState = 0;
                GuildMember target = new GuildMember(Player.playerState.targetNpc.uid);
                target.memberName = player.nickname;
                ActionHandler.dispatch(38, target);
            } else {
                int npcColor = 65280;
                // For unitKind 1 the name is cut at "(" and drawn red. Only unitKind 2
                // reacts to a tap.
                if (Player.playerState.targetNpc.unitKind == 1) {
                    int parenIndex;
                    if ((parenIndex = npcDescription.indexOf("(")) > -1) {
                        npcDescription = npcDescription.substring(0, parenIndex);
                    }
                    npcColor = 16711680;
                }

                // The name box is the text width plus 20 px, right-aligned against the screen
                // edge.
                int npcPanelWidth = Screen.font.stringWidth(npcDescription);
                npcPanelX = Screen.screenWidth - (npcPanelWidth + 20);
                CharacterPanelRenderer.drawStateBox(graphics, BasePanel.skinImages[BasePanel.themeIndex << 1], npcPanelX, 4, npcPanelWidth + 20, Screen.rowHeight, 0, 1);

                Screen.drawText(graphics, npcDescription, npcPanelX + 10, 4 + (Screen.rowHeight - Screen.fontHeight) / 2, 0, npcColor);

                if (panel.menuId != 0 || Player.playerState.targetNpc.unitKind != 2
                        || !Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, npcPanelX, 4, 46, 19) || panel.pointerState != 2) {
                    return;
                }
                panel.pointerState = 0;
                // A release focuses the Loader on that unit and then runs dispatch 24.
                Loader.setFocus(Player.playerState.targetNpc.uid);
                ActionHandler.dispatch(24, null);
            }
        }
    }

    /**
     * Draws everything over the map: the experience bar, chat, notices, pad, mini map, toolbar
     * with cooldowns, HUD, party list and battlefield scores. Releases on the toolbar and pad set
     * pendingCommand instead of acting at once.
     */
    private void drawMapOverlay(Graphics graphics, MenuState panel) {
        // experience bar along the top edge
        graphics.setColor(0);
        graphics.drawRect(0, 0, Screen.screenWidth, 3);
        graphics.setColor(8618883);
        graphics.fillRect(1, 1, Screen.screenWidth - 2, 2);
        // Below 200000 the product is taken first. Above it, both sides are divided by 2000 first
        // so the product stays within int: 500000 of 1000000 on 240 px gives 250 * 239 / 500 = 119
        // px.
        if (Player.expNext > 0) {
            int scaled;
            int total;
            if (Player.expCurrent < 200000) {
                scaled = (Screen.screenWidth - 1) * Player.expCurrent;
                total = Player.expNext;
            } else {
                scaled = Player.expCurrent / 2000 * (Screen.screenWidth - 1);
                total = Player.expNext / 2000;
            }
            int expWidth = scaled / total;
            graphics.setColor(15465984);
            graphics.drawLine(1, 1, expWidth, 1);
            graphics.setColor(4298496);
            graphics.drawLine(1, 2, expWidth, 2);
        }
        graphics.setColor(0);
        // Nine ticks mark tenths of the bar.
        for (int i = 1; i < 10; i++) {
            int tickX = i * Screen.screenWidth / 10;
            graphics.drawLine(tickX, 1, tickX, 3);
        }
        if (touchMode > 0) {
            touchPadHeight = 160;
            if (Screen.screenHeight < 480) {
                touchPadHeight = 100;
            }
        } else {
            touchPadHeight = 0;
        }
        // The toolbar is centered. On a 240-px screen, 9 slots of 22 px plus 15 px give barLeft
        // 13, and barTop sits 22 px above the pad.
        int barLeft = (Screen.screenWidth - 15 - Screen.toolbarSlots * 22) / 2;
        int barTop = Screen.screenHeight - 22 - touchPadHeight;
        drawChatPanel(graphics, Screen.chatPanel, touchPadHeight);
        drawNoticePanel(graphics, Screen.systemPanel, true);
        if (showCursor) {
            graphics.drawImage(BasePanel.cursorImage, 0, 25, 0);
        }
        drawTouchPad(graphics, panel, touchPadHeight);
        // The mini map and location show only when there is no target, because the target panel
        // uses that space.
        if (mapView != null && Player.playerState.targetNpc == null) {
            if (featureFlags[3]) {
                mapView.drawMiniMap(graphics);
            }
            Screen.drawText(graphics,
                    mapView.name + "(" + Player.playerState.cellX + "," + Player.playerState.cellY + ")",
                    Screen.screenWidth, 12, 24, 16777215);
        }
        graphics.drawImage(BasePanel.toolbarImages[0], barLeft - 10, barTop, 0);
        graphics.drawImage(BasePanel.toolbarImages[2], barLeft + 22 * Screen.toolbarSlots, barTop, 0);
        // A pending notice makes the corner button blink and shows a badge above it.
        if (BasePanel.pendingNotice == null || animTick % 6L > 3L) {
            graphics.drawImage(BasePanel.toolbarImages[3], Screen.screenWidth - 15, barTop - 2, 0);
        }
        if (BasePanel.pendingNotice != null && animTick % 6L > 3L) {
            graphics.drawImage(MenuEntry.badgeIcons[0], Screen.screenWidth - 10, barTop - 2 - 20, 0);
        }
        // In the world view, a release on the right end cap acts as '0' (48) and a release on the
        // corner acts as the right soft key (-7).
        if (panel.menuId == 0) {
            if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, barLeft + 22 * Screen.toolbarSlots, barTop - 10, 9, 32)) {
                if (panel.pointerState == 2) {
                    panel.pointerState = 0;
                    pendingCommand = 48;
                }
            } else if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, Screen.screenWidth - 15, barTop - 10, 15, 32) && panel.pointerState == 2) {
                panel.pointerState = 0;
                pendingCommand = -7;
            }
        }
        // Combo points are 10-px boxes starting from a centered 50-px strip.
        if (Player.comboPoints > 0) {
            int comboLeft = (Screen.screenWidth - 50) / 2;
            int comboTop = barTop - 10;
            for (int i = 0; i < Player.comboPoints; i++) {
                graphics.setColor(BasePanel.skinColors[BasePanel.themeIndex][1]);
                graphics.drawRect(comboLeft + 10 * i, comboTop, 10, 10);
                graphics.setColor(0);
                graphics.drawRect(comboLeft + 10 * i + 1, comboTop + 1, 8, 8);
                graphics.setColor(15335168);
                graphics.fillRect(comboLeft + 10 * i + 2, comboTop + 2, 7, 7);
                graphics.setColor(0);
                graphics.drawRect(comboLeft + 10 * i + 3, comboTop + 3, 4, 4);
            }
        }
        int[] range;
        // Only the slots that Screen.visibleRange gives around selectedToolbarSlot are drawn, from
        // barLeft on.
        for (int slot = (range = Screen.visibleRange(selectedToolbarSlot, 9, Screen.toolbarSlots))[0]; slot < range[1]; slot++) {
            int slotX = barLeft + (slot - range[0]) * 22;
            int slotY = barTop;
            graphics.drawImage(BasePanel.toolbarImages[1], slotX, slotY, 0);
            int iconId;
            // A negative icon marks an empty slot: it gets no icon, tap or cooldown, only its
            // number.
            if ((iconId = BasePanel.hotkeyIcons[BasePanel.activeKeyPage][slot]) >= 0) {
                IconDraw.drawIcon(graphics, iconId, slotX + 3, slotY + 5, null);
                if (BasePanel.menuState.menuId == 0 && Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, slotX, slotY - 10, 22, 32)) {
                    int slotId = BasePanel.hotkeyIds[BasePanel.activeKeyPage][slot];
                    // Holding shows the label after its first '>' as a tip: "<12>Heal" shows
                    // "Heal", and a label without '>' shows whole. The tip moves left to stay on
                    // screen.
                    if (panel.pointerState == 1) {
                        selectedToolbarSlot = slot;
                        String tip;
                        if (!(tip = BasePanel.hotkeyLabels[BasePanel.activeKeyPage][slot]).equals("")) {
                            String tipText = tip.substring(tip.indexOf(">") + 1, tip.length());
                            int tipWidth = Screen.font.stringWidth(tipText) + 20;
                            int tipHeight = Screen.rowHeight;
                            int tipX = slotX;
                            if (slotX + tipWidth > Screen.screenWidth) {
                                tipX = Screen.screenWidth - tipWidth - 4;
                            }
                            int tipY = slotY - tipHeight;
                            CharacterPanelRenderer.drawStateBox(graphics, BasePanel.skinImages[(BasePanel.themeIndex << 1) + 1], tipX, tipY, tipWidth, tipHeight, 1, 1);
                            Screen.drawText(graphics, tipText, tipX + 10, tipY + (tipHeight - Screen.fontHeight) / 2, 0, 16777215);
                            // slots 179-182 hold the direction keys
                            switch (slotId) {
                                case 179:
                                    Player.walkKey = -1;
                                    break;
                                case 180:
                                    Player.walkKey = -2;
                                    break;
                                case 181:
                                    Player.walkKey = -3;
                                    break;
                                case 182:
                                    Player.walkKey = -4;
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (panel.pointerState == 2) {
                        Player.walkKey = 0;
                        panel.pointerState = 0;
                        if (slotId != 179 && slotId != 180 && slotId != 181 && slotId != 182) {
                            pendingCommand = 49 + selectedToolbarSlot;
                        }
                    }
                }
                // Slot 214 shows the hpPotionCooldown timer, 215 the mpPotionCooldown timer, and 1000 to
                // 1499 the skill id modulo 1000.
                if (BasePanel.hotkeyIds[BasePanel.activeKeyPage][slot] == 214) {
                    drawCooldown(graphics, barLeft, barTop, slot - range[0], 22, 677887, hpPotionCooldown, true);
                } else if (BasePanel.hotkeyIds[BasePanel.activeKeyPage][slot] == 215) {
                    drawCooldown(graphics, barLeft, barTop, slot - range[0], 22, 677887, mpPotionCooldown, true);
                } else if (BasePanel.hotkeyIds[BasePanel.activeKeyPage][slot] >= 1000 && BasePanel.hotkeyIds[BasePanel.activeKeyPage][slot] < 1500) {
                    int skill = BasePanel.hotkeyIds[BasePanel.activeKeyPage][slot] % 1000;
                    // The lock overlay shows when the skill's flagTable condition is not met by
                    // the matching Player flag.
                    if (PacketBuilder.flagTable[skill] == 2 && !Player.loggedIn || PacketBuilder.flagTable[skill] == 3 && !Player.hidden
                            || PacketBuilder.flagTable[skill] == 4 && !Player.busy
                            || PacketBuilder.flagTable[skill] == 5 && !Player.comboReady || PacketBuilder.flagTable[skill] == 6 && !Player.locked
                            || PacketBuilder.flagTable[skill] == 10 && !Player.online
                            || PacketBuilder.flagTable[skill] == 7 && !Player.enabled || PacketBuilder.flagTable[skill] == 8 && !Player.dirty
                            || PacketBuilder.flagTable[skill] == 9 && !Player.visible) {
                        graphics.drawImage(BasePanel.lockedImage, slotX + 3, slotY + 5, 0);
                    }
                    Object[] limit;
                    // A skill without a timer entry skips the rest of this slot, including its
                    // number.
                    if ((limit = PacketBuilder.actionTable[skill])[1] == null) {
                        continue;
                    }
                    int[] timer = (int[]) limit[1];
                    drawCooldown(graphics, barLeft, barTop, slot - range[0], 22, 677887, timer, true);
                    // Skills with flag 0 also show the global cooldown in a second color, without
                    // seconds.
                    if (PacketBuilder.flagTable[skill] == 0) {
                        drawCooldown(graphics, barLeft, barTop, slot - range[0], 22, 11272445, PacketBuilder.globalCooldown, false);
                    }
                }
            }
            Screen.drawNumber(graphics, slot + 1, barLeft + (slot - range[0]) * 22 + 4, barTop + 7, 16777215);
        }
        // The tap marker is drawn at its map position minus the scroll.
        GameOptions.drawCursor(graphics, tapMarker, tapMarker.posX - Screen.scrollX, tapMarker.posY - Screen.scrollY, 0, 0, tapMarker.poseQueue, (byte) 2, false);
        drawHud(graphics, panel);
        drawPlayerList(graphics, panel);
        // The scores are right-aligned in three rows, centered vertically.
        if (mapView.id == battlefieldMapId) {
            int boxHeight = 3 * Screen.rowHeight;
            int boxTop = (Screen.screenHeight - boxHeight) / 2;
            String[] lines = {"\u7ea2\u65b9\u79ef\u5206\uff1a" + redScore,
                    "\u84dd\u65b9\u79ef\u5206\uff1a" + blueScore,
                    "\u5269\u4f59\u65f6\u95f4\uff1a" + remainingMinutes + "\u5206"};
            if (roundEnded) {
                lines[2] = "\u6218\u573a\u5df2\u7ed3\u675f";
            }
            int redWidth = Screen.font.stringWidth(lines[0]) + 2;
            int blueWidth = Screen.font.stringWidth(lines[1]) + 2;
            int timeWidth = Screen.font.stringWidth(lines[2]) + 2;
            Screen.drawText(graphics, lines[0], Screen.screenWidth - redWidth, boxTop, 0, 16711680);
            Screen.drawText(graphics, lines[1], Screen.screenWidth - blueWidth, boxTop + Screen.rowHeight, 0, 41193);
            Screen.drawText(graphics, lines[2], Screen.screenWidth - timeWidth, boxTop + 2 * Screen.rowHeight, 0, 16777215);
        }
    }

    // pie shaped cooldown overlay over one toolbar slot
    private static void drawCooldown(Graphics graphics, int left, int top, int slot, int slotWidth, int color, int[] timer, boolean showSeconds) {
        int angle;
        // timer[0] is the remaining time and timer[1] the full time. 1500 of 6000 gives a
        // 90-degree pie starting at 12 o'clock and turning counter-clockwise, and the digit 1. A
        // 24-px arc is clipped to the 17-px slot square so the corners fill. Nothing draws when
        // remaining is not below full or is under 1/360 of it.
        if (timer[1] > timer[0] && timer[1] > 0 && (angle = 360 * timer[0] / timer[1]) > 0 && angle < 360) {
            graphics.setColor(color);
            graphics.setClip(left + slot * slotWidth + 2, top + 4, 17, 17);
            graphics.fillArc(left + slot * slotWidth + 2 + 8 - 12, top + 4 + 8 - 12, 24, 24, 90, angle);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (showSeconds) {
                Screen.drawNumber(graphics, timer[0] / 1000, left + slot * slotWidth + 4, top + 6 + 6, 16711680);
            }
        }
    }

    // on-screen keypad: mode 1 is a phone keypad, mode 2 a direction pad
    private void drawTouchPad(Graphics graphics, MenuState panel, int padHeight) {
        if (touchMode == 0) {
            return;
        }
        // The pad fills the bottom padHeight. Its cells are fifths of the screen width and
        // quarters of the pad height.
        int padTop = Screen.screenHeight - padHeight;
        int cellWidth = Screen.screenWidth / 5;
        int cellHeight = padHeight / 4;
        String label = "";
        drawPanelBackground(graphics, 0, padTop, Screen.screenWidth, padHeight, true);
        graphics.setColor(16777215);
        // Mode 1 has a left column acting as -6, a 3 by 4 keypad and a right column acting as -7.
        // On a 240-px screen the keys are 46 px wide from x 51, and the right column starts at x
        // 190.
        if (touchMode == 1) {
            if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, padTop, cellWidth, padHeight)) {
                if (panel.pointerState == 2) {
                    panel.pointerState = 0;
                    pendingCommand = -6;
                } else if (panel.pointerState == 1) {
                    graphics.setColor(16711680);
                    graphics.fillRoundRect(1, padTop, cellWidth, padHeight - 2, 6, 6);
                }
            }
            graphics.setColor(16777215);
            graphics.drawRoundRect(1, padTop, cellWidth, padHeight - 2, 6, 6);
            graphics.drawString("L", cellWidth / 2, padTop + padHeight / 2 - Screen.fontHeight / 2, 17);
            int keyWidth = (Screen.screenWidth - (cellWidth + 2) * 2) / 3;
            int keysLeft = cellWidth + 2 + (Screen.screenWidth - (cellWidth + 2) * 2 - keyWidth * 3) / 2;
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 3; col++) {
                    if (row < 3) {
                        label = "" + (row * 3 + col + 1);
                    } else if (row == 3) {
                        if (col == 0) {
                            label = "*";
                        } else if (col == 1) {
                            label = "0";
                        } else if (col == 2) {
                            label = "#";
                        }
                    }
                    if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, keysLeft + col * keyWidth, padTop + row * cellHeight, keyWidth, cellHeight)) {
                        if (row < 3) {
                            // Keys 1 to 9 act as hotkey slots row * 3 + col. Direction slots walk
                            // while held, and other slots send 49 plus the index on release.
                            int slotId = BasePanel.hotkeyIds[BasePanel.activeKeyPage][row * 3 + col];
                            if (panel.pointerState == 1) {
                                switch (slotId) {
                                    case 179:
                                        Player.walkKey = -1;
                                        break;
                                    case 180:
                                        Player.walkKey = -2;
                                        break;
                                    case 181:
                                        Player.walkKey = -3;
                                        break;
                                    case 182:
                                        Player.walkKey = -4;
                                        break;
                                    default:
                                        break;
                                }
                                graphics.setColor(16711680);
                                graphics.fillRoundRect(keysLeft + 1 + col * keyWidth, padTop + row * cellHeight, keyWidth - 2, cellHeight - 2, 6, 6);
                            } else if (panel.pointerState == 2) {
                                Player.walkKey = 0;
                                panel.pointerState = 0;
                                if (slotId != 179 && slotId != 180 && slotId != 181 && slotId != 182) {
                                    pendingCommand = 49 + row * 3 + col;
                                }
                            }
                        } else if (row == 3) {
                            // The bottom-row keys send '*' (42), '0' (48) and '#' (35) on release.
                            if (panel.pointerState == 2) {
                                panel.pointerState = 0;
                                if (col == 0) {
                                    pendingCommand = 42;
                                } else if (col == 1) {
                                    pendingCommand = 48;
                                } else if (col == 2) {
                                    pendingCommand = 35;
                                }
                            } else if (panel.pointerState == 1) {
                                graphics.setColor(16711680);
                                graphics.fillRoundRect(keysLeft + 1 + col * keyWidth, padTop + row * cellHeight, keyWidth - 2, cellHeight - 2, 6, 6);
                            }
                        }
                    }
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(keysLeft + 1 + col * keyWidth, padTop + row * cellHeight, keyWidth - 2, cellHeight - 2, 6, 6);
                    graphics.drawString(label, keysLeft + col * keyWidth + keyWidth / 2, padTop + row * cellHeight + cellHeight / 2 - Screen.fontHeight / 2, 17);
                }
            }
            int rightX = keysLeft + 1 + 3 * keyWidth;
            if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, rightX, padTop, Screen.screenWidth - rightX, padHeight)) {
                if (panel.pointerState == 2) {
                    panel.pointerState = 0;
                    pendingCommand = -7;
                } else if (panel.pointerState == 1) {
                    graphics.setColor(16711680);
                    graphics.fillRoundRect(rightX, padTop, Screen.screenWidth - rightX - 2, padHeight - 2, 6, 6);
                }
            }
            graphics.setColor(16777215);
            graphics.drawRoundRect(rightX, padTop, Screen.screenWidth - rightX - 2, padHeight - 2, 6, 6);
            graphics.drawString("R", rightX + (Screen.screenWidth - rightX) / 2, padTop + padHeight / 2 - Screen.fontHeight / 2, 17);
            return;
        }
        // Mode 2 is a 5 by 4 grid with labels around four arrow cells at indexes 7, 11, 13 and 17
        // (up, left, right, down).
        if (touchMode == 2) {
            int arrowHalf = cellWidth / 5;
            int arrowDepth = cellHeight / 4;
            // The arrow size is clamped so the triangle fits inside the cell.
            if (arrowHalf * 2 >= cellHeight - 2) {
                arrowHalf = (cellHeight - 2) / 2;
            }
            if (arrowDepth * 2 >= cellWidth - 2) {
                arrowDepth = (cellWidth - 2) / 2;
            }
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 5; col++) {
                    int centerX = col * cellWidth + cellWidth / 2;
                    int centerY = padTop + row * cellHeight + cellHeight / 2;
                    if (row == 0) {
                        label = col == 0 ? "L" : col == 1 ? "*" : col == 3 ? "#" : col == 4 ? "R" : "";
                    } else if (row == 1) {
                        label = col == 0 ? "1" : col == 1 ? "2" : col == 3 ? "3" : col == 4 ? "4" : "";
                    } else if (row == 2) {
                        label = col == 0 ? "5" : col == 2 ? "OK" : col == 4 ? "6" : "";
                    } else if (row == 3) {
                        label = col == 0 ? "7" : col == 1 ? "8" : col == 3 ? "9" : col == 4 ? "0" : "";
                    }
                    if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, col * cellWidth, padTop + row * cellHeight, cellWidth, cellHeight)) {
                        // Digit cells work as in mode 1: '1' to '9' use hotkey slots 0 to 8, and
                        // '0' sends 48.
                        if (label != "" && Screen.isNumeric(label)) {
                            int number;
                            if ((number = Integer.parseInt(label)) > 0) {
                                int slotId = BasePanel.hotkeyIds[BasePanel.activeKeyPage][number - 1];
                                if (panel.pointerState == 1) {
                                    switch (slotId) {
                                        case 179:
                                            Player.walkKey = -1;
                                            break;
                                        case 180:
                                            Player.walkKey = -2;
                                            break;
                                        case 181:
                                            Player.walkKey = -3;
                                            break;
                                        case 182:
                                            Player.walkKey = -4;
                                            break;
                                        default:
                                            break;
                                    }
                                    graphics.setColor(16711680);
                                    graphics.fillRoundRect(1 + col * cellWidth, padTop + row * cellHeight, cellWidth - 2, cellHeight - 2, 6, 6);
                                } else if (panel.pointerState == 2) {
                                    Player.walkKey = 0;
                                    panel.pointerState = 0;
                                    if (slotId != 179 && slotId != 180 && slotId != 181 && slotId != 182) {
                                        pendingCommand = 49 + (number - 1);
                                    }
                                }
                            } else if (number == 0) {
                                if (panel.pointerState == 2) {
                                    panel.pointerState = 0;
                                    pendingCommand = 48;
                                } else if (panel.pointerState == 1) {
                                    graphics.setColor(16711680);
                                    graphics.fillRoundRect(1 + col * cellWidth, padTop + row * cellHeight, cellWidth - 2, cellHeight - 2, 6, 6);
                                }
                            }
                        } else {
                            // Arrow cells press their direction through keyPressed while held (-1
                            // up, -3 left, -4 right, -2 down), and keyReleased stops it on
                            // release.
                            int cell = row * 5 + col;
                            if (panel.pointerState == 1) {
                                if (cell == 7) {
                                    pendingCommand = -1;
                                } else if (cell == 11) {
                                    pendingCommand = -3;
                                } else if (cell == 13) {
                                    pendingCommand = -4;
                                } else if (cell == 17) {
                                    pendingCommand = -2;
                                }
                                if (pendingCommand != 0) {
                                    keyPressed(pendingCommand);
                                }
                                graphics.setColor(16711680);
                                graphics.fillRoundRect(1 + col * cellWidth, padTop + row * cellHeight, cellWidth - 2, cellHeight - 2, 6, 6);
                            } else if (panel.pointerState == 2) {
                                panel.pointerState = 0;
                                // Labelled cells act on release: OK fires -5, L and R the soft
                                // keys, '*' sends 42 and '#' sends 35.
                                if (label.equals("OK")) {
                                    pendingCommand = -5;
                                } else if (label.equals("L")) {
                                    pendingCommand = -6;
                                } else if (label.equals("R")) {
                                    pendingCommand = -7;
                                } else if (label.equals("*")) {
                                    pendingCommand = 42;
                                } else if (label.equals("#")) {
                                    pendingCommand = 35;
                                }
                                if (cell == 7 || cell == 11 || cell == 13 || cell == 17) {
                                    keyReleased(pendingCommand);
                                }
                            }
                        }
                    }
                    graphics.setColor(16777215);
                    graphics.drawRoundRect(1 + col * cellWidth, padTop + row * cellHeight, cellWidth - 2, cellHeight - 2, 6, 6);
                    if (row == 1) {
                        if (col == 2) {
                            graphics.fillTriangle(centerX - arrowHalf, centerY + arrowDepth, centerX, centerY - arrowDepth, centerX + arrowHalf, centerY + arrowDepth);
                        }
                    } else if (row == 2) {
                        if (col == 1) {
                            graphics.fillTriangle(centerX - arrowDepth, centerY, centerX + arrowDepth, centerY - arrowHalf, centerX + arrowDepth, centerY + arrowHalf);
                        } else if (col == 3) {
                            graphics.fillTriangle(centerX - arrowDepth, centerY - arrowHalf, centerX + arrowDepth, centerY, centerX - arrowDepth, centerY + arrowHalf);
                        }
                    } else if (row == 3 && col == 2) {
                        graphics.fillTriangle(centerX - arrowHalf, centerY - arrowDepth, centerX, centerY + arrowDepth, centerX + arrowHalf, centerY - arrowDepth);
                    }
                    if (!label.equals("")) {
                        graphics.drawString(label, centerX, centerY - Screen.fontHeight / 2, 17);
                    }
                }
            }
        }
    }

    // tiles the background image over the area, or fills it with the skin color
    private static void drawPanelBackground(Graphics graphics, int x, int y, int width, int height, boolean resetClip) {
        graphics.setClip(x, y, width, height);
        if (tileBackground == null) {
            graphics.setColor(BasePanel.skinColors[BasePanel.themeIndex][2]);
            graphics.fillRect(x, y, width, height);
        } else {
            int tileWidth = tileBackground.getWidth();
            int tileHeight = tileBackground.getHeight();
            // Tile counts round up and the clip cuts off the last tiles: a 100-px area with 32-px
            // tiles needs 4 rows.
            int rows = height / tileHeight + (height % tileHeight == 0 ? 0 : 1);
            int cols = width / tileWidth + (width % tileWidth == 0 ? 0 : 1);
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    graphics.drawImage(tileBackground, x + col * tileWidth, y + row * tileHeight, 0);
                }
            }
        }
        // Callers that render into the same area pass false and reset the clip themselves.
        if (resetClip) {
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        }
    }

    private static void drawChatPanel(Graphics graphics, ChatLog panel, int bottomOffset) {
        // Chat draws only when rows are set, lines exist and chatVisible is on.
        if (BasePanel.visibleRows > 0 && !panel.lines.isEmpty() && Screen.chatVisible) {
            int height = panel.contentHeight;
            // With fewer lines than rows, the panel shrinks to those lines.
            if (panel.lines.size() < BasePanel.visibleRows) {
                height = panel.lines.size() * ChatLog.lineHeight;
            }
            // Only a chat that fits counts ticks, so a longer one stays until it is scrolled,
            // while a fitting one hides after 50 paints.
            if (panel.lines.size() <= BasePanel.visibleRows && panel.ticks < 50) {
                panel.ticks++;
            }
            // The panel is anchored just above the toolbar and the pad.
            panel.y = Screen.screenHeight - 22 - height - bottomOffset;
            drawPanelBackground(graphics, panel.x, panel.y, panel.width, height, false);
            panel.render(graphics, false);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            // hide the chat after it has been shown for a while
            if (panel.ticks >= 50) {
                panel.topIndex = 0;
                panel.resetScroll();
                Screen.chatVisible = false;
                panel.ticks = 0;
                panel.scrollOffset = 0;
            }
        }
    }

    /**
     * When visible, draws the map, units and overlay; otherwise only advances the units. It then
     * runs tap movement, key walking, camera follow, party following and the map tick.
     */
    public final void drawWorld(Graphics graphics, MenuState panel, Loader view, boolean visible) {
        wasHidden = false;
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // Any scroll change forces updateView in this frame.
        if (Screen.lastScrollX != Screen.scrollX || Screen.lastScrollY != Screen.scrollY) {
            needRedraw = true;
            Screen.lastScrollX = Screen.scrollX;
            Screen.lastScrollY = Screen.scrollY;
        }
        String portalName = "";
        int labelX = 0;
        int labelY = 0;
        if (visible) {
            if (useSoftbuffer) {
                Loader.renderToBuffer(bufferGraphics, view, Screen.scrollX, Screen.scrollY);
                Loader.blitBuffer(graphics, mapBuffer, 0, 0, Screen.scrollX, Screen.scrollY);
            } else {
                view.render(graphics, Screen.scrollX, Screen.scrollY, Screen.screenWidth, Screen.screenHeight);
            }
            // Portal markers draw for portals flagged as on screen. The label shown is the name of
            // the last such portal inside the screen.
            for (int i = 0; i < view.portalIds.length; i++) {
                if (view.portalOnScreen[i] > 0) {
                    int[] pos = view.portalPos(view.portalIds[i]);
                    int px = 0 + pos[0] - Screen.scrollX;
                    int py = 50 + pos[1] + 8 - Screen.scrollY;
                    if (Screen.hitTest(px - 18, py - 12, 36, 24, 0, 0, Screen.screenWidth, Screen.screenHeight)) {
                        Painter.draw(graphics, 4, PacketBuilder.msgTemplateSevenZero[0], -1, -1, -1, PacketBuilder.msgTemplateSevenZero, null, px, py, 0, 0, true, (byte) 1);
                        portalName = view.portalNames[i];
                        labelX = px;
                        labelY = py;
                    }
                }
            }
        } else {
            Loader.bufferScrollX = -1;
            Loader.bufferScrollY = -1;
        }
        // The view updates only when needed. needRedraw is cleared further down.
        if (needRedraw) {
            view.updateView(Screen.scrollX, Screen.scrollY, Screen.screenWidth, Screen.screenHeight);
        }
        if (visible) {
            paintMapObjects(graphics, Screen.scrollX, Screen.scrollY, view);
            drawUnits(graphics, panel, view);
            if (!portalName.equals("")) {
                Screen.drawText(graphics, portalName, labelX, labelY - 30, 33, 16776960);
            }
            drawMapOverlay(graphics, panel);
            // New incoming text replaces the current text. While current text is set, a temporary
            // MenuState with menuId -1 is passed to renderOverlay.
            if (BasePanel.incomingText.length() > 0) {
                BasePanel.currentText = BasePanel.incomingText;
                BasePanel.incomingText = "";
            } else if (BasePanel.currentText.length() > 0) {
                MenuState overlay = new MenuState();
                overlay.menuId = -1;
                CharacterPanelRenderer.renderOverlay(graphics, overlay);
            }
        } else {
            // Same unit step as run's catch-up: shown marks with status bit 4 become hidden, and
            // only shown units move.
            for (int i = 0; i < view.playerPoints.size(); i++) {
                MapPoints mapMark = (MapPoints) view.playerPoints.elementAt(i);
                if (!mapMark.hidden && (mapMark.npc.statusFlags & 4) == 4) {
                    mapMark.hidden = true;
                }
                GameOptions.refreshNpc(mapMark.npc);
                if (!mapMark.hidden) {
                    GameOptions.advance(mapMark.npc, view);
                }
            }
        }
        if (Screen.actionProgressShown) {
            // The progress bar over the player is 60 * animTick / 40 px long, so animTick 20 gives
            // 30 px. It hides once animTick reaches 40.
            Screen.drawBar(graphics, 0 + Player.playerState.posX - Screen.scrollX - 30, 50 + Player.playerState.posY - Screen.scrollY, (int) animTick * 60 / 40, 60, 2);
            if (animTick >= 40L) {
                Screen.actionProgressShown = false;
            }
        }
        // tapping the corner button cycles the touch pad mode
        if (panel.pointerState == 2) {
            int buttonWidth = 50;
            int buttonHeight = 32;
            if (Screen.screenHeight < 480) {
                buttonWidth = 40;
                buttonHeight = 16;
            }
            // The button is 50 by 32 px, or 40 by 16 px under 480 px. Each release moves touchMode
            // on and wraps it with Screen.wrapIndex(touchMode, 3).
            if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, 25, buttonWidth, buttonHeight)) {
                touchMode++;
                touchMode = Screen.wrapIndex(touchMode, 3);
                panel.pointerState = 0;
            }
        }
        needRedraw = false;
        if (visible) {
            // Tap walking uses any release that the drawing above did not claim.
            handleMapTap(panel, Player.playerState, view);
        }
        // Walking along a path marks the view for redraw in the next frame.
        if (!Player.playerState.path.isEmpty()) {
            GameOptions.advance(Player.playerState, view);
            needRedraw = true;
        }
        // Key walking works only in the world view with no pose queued, and only while moving or
        // not following.
        if (BasePanel.menuState.menuId == 0 && Player.playerState.poseQueue.isEmpty() && (Player.playerState.moving || !Player.playerState.following)) {
            GameOptions.moveByKey(Player.walkKey, Player.playerState, view);
        }
        // The camera follows the player's map position.
        Screen.follow(Player.playerState.posX, Player.playerState.posY, view);
        // a direction key cancels any automatic movement
        if (Player.walkKey == -1 || Player.walkKey == -2 || Player.walkKey == -3 || Player.walkKey == -4) {
            if (Player.playerState.targetNpc != null && Player.playerState.targetNpc.unitKind == 2 && Player.playerState.targetNpc.currentHp == 0) {
                Player.playerState.targetNpc.selected = false;
                Player.playerState.targetNpc = null;
            }
            BasePanel.waitingState = false;
            BasePanel.skillChainQueue.removeAllElements();
            Player.playerState.path.removeAllElements();
            Loader.routeState[0] = 0;
            if (Player.playerState.following) {
                Player.playerState.following = false;
                postEventLater(null, 23);
            }
            GameOptions.actionActive = false;
        }
        if (selectedTarget != null) {
            // remember the leader's recent positions so followers trail behind
            if (targetTrailX[0] != selectedTarget.posX || targetTrailY[0] != selectedTarget.posY) {
                // When the leader has moved, the trail shifts one place, dropping the oldest
                // entry.
                for (int i = targetTrailX.length - 1; i >= 1; i--) {
                    targetTrailX[i] = targetTrailX[i - 1];
                    targetTrailY[i] = targetTrailY[i - 1];
                }
                targetTrailX[0] = selectedTarget.posX;
                targetTrailY[0] = selectedTarget.posY;
            }
            // Each follower aims at a trail point further back: 2, 4, 6 and so on, or 4, 8, 12
            // while the player moves and is not mounted.
            int trail = 2;
            if (Player.playerState.moving && !Player.playerState.mounted) {
                trail = 4;
            }
            int targetX = selectedTarget.posX;
            int targetY = selectedTarget.posY;
            for (int i = 0; i < playerListItems.size(); i++) {
                Player member = (Player) playerListItems.elementAt(i);
                int uid = member.uid;
                Object found = GameOptions.npcCache.get(new Integer(uid));
                Npc probe = new Npc();
                probe.uid = member.uid;
                Npc follower;
                // Other members move only when their unit is cached and known. The own uid, or -1,
                // moves the player's own state.
                if (uid != Player.self.uid && uid != -1) {
                    if (found == null || !GameOptions.knownNpcs.contains(probe)) {
                        continue;
                    }
                    follower = (Npc) found;
                } else {
                    follower = Player.playerState;
                }
                if (!follower.moving && follower.following) {
                    // Other members always walk to their trail point, or to the leader while that
                    // point is still -1. The player with keepDistance does so only within 4 cells;
                    // farther away it finds a path to the leader's cell once its own path is
                    // empty.
                    if (uid != Player.self.uid && uid != -1 || !follower.keepDistance
                            || Screen.abs(targetX - follower.posX) <= Loader.cellWidth * 4 && Screen.abs(targetY - follower.posY) <= Loader.cellHeight * 4) {
                        follower.path.removeAllElements();
                        if (targetTrailX[trail] != -1 && targetTrailY[trail] != -1) {
                            GameOptions.walkTo(follower, targetTrailX[trail], targetTrailY[trail], view);
                        } else {
                            GameOptions.walkTo(follower, targetX, targetY, view);
                        }
                    } else if (follower.path.isEmpty()) {
                        short origin = view.cellAt(follower.posX, follower.posY);
                        if (Holder.isOpen(selectedTarget.cellX, selectedTarget.cellY)) {
                            int cell;
                            // The cell index is cellX * tilesPerRow + cellY, so with tilesPerRow
                            // 40, cell (3, 5) is 125.
                            Holder.selectedCell = (short) (cell = selectedTarget.cellX * view.tilesPerRow + selectedTarget.cellY);
                            Holder.fill(origin, cell, follower.path);
                        }
                    }
                    if (Player.playerState.moving && !Player.playerState.mounted) {
                        trail += 4;
                    } else {
                        trail += 2;
                    }
                    if (uid == Player.self.uid || uid == -1) {
                        // GameOptions.lastX and lastY take the player's position whenever it is
                        // handled as a follower.
                        GameOptions.lastX = Player.playerState.posX;
                        GameOptions.lastY = Player.playerState.posY;
                    }
                }
            }
        }
        view.tick();
        if (visible) {
            // The weather cycles through three phases of 3000 frames: rain in phase 2, snow in
            // phase 0 and none in phase 1, and only with featureFlags[4] on.
            if (frameTick / 3000L % 3L == 2L && featureFlags[4]) {
                fxController.drawRain(graphics);
            }
            if (frameTick / 3000L % 3L == 0L && featureFlags[4]) {
                fxController.drawSnow(graphics);
            }
        }
    }

    /**
     * Draws one visible unit and lets a press on its 20 by 40 box above the feet select it. A
     * press on the unit that is already selected sends the fire key.
     */
    private static void drawRemoteUnit(Graphics graphics, MenuState panel, int ix) {

        Npc npc = (Npc) GameOptions.visibleNpcs.elementAt(ix);
        try {
            GameOptions.drawNpc(graphics, npc, 0 + npc.posX - Screen.scrollX, 50 + npc.posY - Screen.scrollY,
                    0, 0, true, npc.facingDir);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Loaded units with unitKind 1 are drawn but cannot be tapped.
        if (npc.unitKind == 1 && Loader.findPoint(npc.uid).untappable) {
            return;
        }
        // Taps count only inside the map area, below the 24-px top and above the toolbar and pad,
        // in the world view with no dialog.
        if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, 24, Screen.screenWidth, Screen.screenHeight - 48 - touchPadHeight) && !dialogMode && panel.menuId == 0) {
            if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0 + npc.posX - 10 - Screen.scrollX, 50 + npc.posY - 40 - Screen.scrollY, 20, 40)) {
                if (panel.pointerState == 1) {
                    panel.pointerState = 0;
                    Screen.lastNpc = Player.playerState.targetNpc;
                    Player.playerState.targetNpc = npc;
                    Player.playerState.targetNpc.selected = true;
                    GameOptions.visibleNpcs.indexOf(npc);

                    if (Screen.lastNpc != null && Screen.lastNpc != Player.playerState.targetNpc) {
                        Screen.lastNpc.selected = false;
                    }

                    GameOptions.faceTarget(Player.playerState);
                    // tapping the already selected unit acts like the fire key
                    if (Screen.lastNpc != null && Screen.lastNpc == Player.playerState.targetNpc) {
                        pendingCommand = -5;
                        return;
                    }

                } else if (BasePanel.menuState.pointerState == 2) {
                    panel.pointerState = 0;
                }
            }
        }
    }

    // for each visible unit, the index of the last overlay it is drawn behind, or -1
    private static byte[] computeVisibility(int[] visibleIndices, Loader view) {
        byte[] buf = new byte[visibleIndices.length];
        for (int j = 0; j < visibleIndices.length; j++) {
            int lastOverlay = -1;
            for (int i = 0; i < view.overlays.size(); ++i) {
                int[] overlay = (int[]) view.overlays.elementAt(i);
                boolean[] bupInfo;
                // checkNpc returns two flags: the first says the unit is behind this overlay, the
                // second whether to keep scanning later overlays.
                if ((bupInfo = view.checkNpc((Npc) GameOptions.visibleNpcs.elementAt(visibleIndices[j]), overlay))[0]) lastOverlay = i;
                if (!bupInfo[1]) break;
            }

            // Stored as a byte, which drawUnits reads back with & 0xff.
            buf[j] = (byte) lastOverlay;
        }

        return buf;
    }

    /**
     * Painter's order: units behind no overlay come first, then each overlay followed by the units
     * behind it.
     */
    private void drawUnits(Graphics graphics, MenuState panel, Loader view) {
        int[] indices;
        byte[] layers = computeVisibility(indices = GameOptions.collectVisible(Player.playerState, view, view.objects, view.playerPoints), view);
        for (int i = 0; i < indices.length; i++) {
            if (layers[i] == -1) {
                drawRemoteUnit(graphics, panel, indices[i]);
            }
        }
        for (int i = 0; i < view.overlays.size(); i++) {
            view.drawOverlay(graphics, (int[]) view.overlays.elementAt(i));
            for (int j = 0; j < indices.length; j++) {
                if ((layers[j] & 0xff) == i) {
                    drawRemoteUnit(graphics, panel, indices[j]);
                }
            }
        }
    }

    /**
     * Returns the warning for the first status bit set, checking 0x400, then 0x200, then 4, and an
     * empty string when none is set. handleMapTap shows the warning and blocks walking.
     */
    public static String statusMessage() {
        if ((Player.playerState.statusFlags & 0x400) == 1024) {
            return "\u4f60\u6b63\u5904\u4e8e\u5b9a\u8eab\u72b6\u6001\uff01";
        }
        if ((Player.playerState.statusFlags & 0x200) == 512) {
            return "\u4f60\u6b63\u5904\u4e8e\u7729\u6655\u72b6\u6001\uff01";
        }
        if ((Player.playerState.statusFlags & 4) == 4) {
            return "\u4f60\u6b63\u5904\u4e8e\u6b7b\u4ea1\u72b6\u6001\uff01";
        }
        return "";
    }

    /**
     * Turns a release on the map into a walk to that cell. It acts only with no dialog, in the
     * world view and while no direction is held; in any other case the pointer state is cleared.
     */
    private static void handleMapTap(MenuState panel, Npc sprite, Loader view) {
        if (!dialogMode && BasePanel.menuState.menuId == 0 && Player.walkKey == 0) {
            // Any pointer state over the party list column is cleared here, so drawPlayerList
            // keeps those taps.
            if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, 24, 60, playerListItems.size() * (20 + Screen.fontHeight))) {
                panel.pointerState = 0;
                return;
            }
            if (panel.pointerState == 2) {

                // The map area leaves 24 px at the top and 58 px plus the pad at the bottom.
                if (Screen.hitTest(panel.pointerX, panel.pointerY, 1, 1, 0, 24, Screen.screenWidth, Screen.screenHeight - 58 - touchPadHeight)) {
                    BasePanel.waitingState = false;
                    if (Player.playerState.targetNpc != null && Player.playerState.targetNpc.unitKind == 2
                            && Player.playerState.targetNpc.currentHp == 0) {
                        Player.playerState.targetNpc.selected = false;
                        Player.playerState.targetNpc = null;
                    }
                    String m;
                    if (!(m = statusMessage()).equals("")) {
                        topBannerPanel.showMessage(m, 16711680);
                        panel.pointerState = 0;
                        return;
                    }

                    if (Player.playerState.following) {
                        Player.playerState.following = false;
                        postEventLater(null, 23);
                    }
                    GameOptions.actionActive = false;
                    Loader.routeState[0] = 0;
                    // The marker moves to the tapped map point, and the two pose frames animate it
                    // there.
                    tapMarker.posX = panel.pointerX
                            + Screen.scrollX;
                    tapMarker.posY = panel.pointerY
                            + Screen.scrollY;
                    tapMarker.poseQueue.addElement(new byte[]{111, 0, 0, 0});
                    tapMarker.poseQueue.addElement(new byte[]{111, 0, 0, 0});
                    // Subtracting 50 undoes the vertical offset added when drawing.
                    int x = view.cellXAt(Screen.scrollX + panel.pointerX
                            - 0, Screen.scrollY + panel.pointerY - 50);
                    int y = view.cellYAt(Screen.scrollX + panel.pointerX
                            - 0, Screen.scrollY + panel.pointerY - 50);
                    short origin = view.cellAt(sprite.posX, sprite.posY);
                    // A path is searched only when the cell is open; otherwise the player stays
                    // where it is.
                    if (Holder.isOpen(x, y)) {
                        int cell;
                        Holder.selectedCell = (short) (cell = x * view.tilesPerRow + y);
                        Holder.fill(origin, cell, sprite.path);
                    }
                }
                panel.pointerState = 0;
            }
            return;
        }
        panel.pointerState = 0;
    }

    /**
     * While waiting for a reply nothing is handed on, and pendingCommand stays set.
     */
    private static void processInput() {
        if (awaitingReply) {
            return;
        }
        // The dialog key is copied into dialogMenuState.scrollDelta before the menu check, so this
        // happens even without a menu.
        dialogMenuState.scrollDelta = pendingDialogKey;
        if (BasePanel.menuState == null) {
            return;
        }
        if (pendingCommand == 0) {
            return;
        }
        ActionHandler.handleKey(pendingCommand);
        pendingCommand = 0;
    }

    /**
     * Answers the head of the dialog queue with the given key, or, when that queue is empty, the
     * first pickup offer. run calls it every frame, passing 0 when no key is waiting.
     */
    private synchronized void handleKey(int keyCode) {
        if (!dialogQueue.isEmpty() && !pickupPromptShown) {
            NamedEntry entry = (NamedEntry) dialogQueue.firstElement();
            int dialogId = entry.dialogId;
            int eventId = entry.eventId;
            int messageType = entry.messageType;
            byte kind = entry.kind;
            // Outside dialogMode the call only opens the head entry: empty text drops it, kind 0
            // shows in mainDialogPanel and other kinds in fullDialogPanel. A dialog therefore
            // opens on the frame after it is queued.
            if (!dialogMode) {
                String message;
                if ((message = entry.message).equals("")) {
                    dialogQueue.removeElementAt(0);
                    dialogMode = false;
                    return;
                }
                dialogMode = true;
                if (kind == 0) {
                    mainDialogPanel.setTitle(message);
                    return;
                }
                fullDialogPanel.setTitle(message);
                return;
            }
            // Dialog 16 leaves the queue as soon as status bit 4 is clear. The key below still
            // applies to the entry in hand.
            if (dialogId == 16 && (Player.playerState.statusFlags & 4) != 4) {
                dialogQueue.removeElement(entry);
                dialogMode = false;
            }
            switch (keyCode) {
                case -8:
                case -3:
                    // kinds above 100 are verification code prompts
                    if (kind > 100) {
                        // Deletes the last typed digit and rewrites the input line, which is
                        // second from the end.
                        if (!inputText.equals("")) {
                            inputText = inputText.substring(0, inputText.length() - 1);
                            mainDialogPanel.lines.setElementAt("<\u8f93\u5165\u6587\u5b57" + inputText + ">",
                                    mainDialogPanel.lines.size() - 2);
                            return;
                        }
                        break;
                    }
                    if (kind == 0) {
                        mainDialogPanel.moveLeft();
                        return;
                    }
                    break;
                case -6:
                case -5:
                    if (kind > 100) {
                        confirmWaiting = false;
                        // The code is the own uid modulo 10000 without leading zeros: uid 123456
                        // expects "3456" and uid 120045 expects "45". A match posts {eventId,
                        // value, 1}.
                        if (inputText.equals(String.valueOf(Player.self.uid % 10000))) {
                            dialogQueue.removeElement(entry);
                            dialogMode = false;
                            postEvent(new int[]{eventId, entry.value, 1}, dialogId);
                            inputText = "";
                            return;
                        }
                        topBannerPanel.showMessage("\u9a8c\u8bc1\u7801\u9519\u8bef\uff01", 16711680);
                        return;
                    }
                    // Dialog 92 sends its typed text only when some was entered; otherwise the
                    // dialog stays open.
                    if (dialogId == 92) {
                        if (inputText.length() > 0) {
                            inputEnabled = false;
                            dialogQueue.removeElement(entry);
                            dialogMode = false;
                            postEvent(inputText, dialogId);
                            inputText = "";
                        }
                        return;
                    }
                    // Two-button dialogs: the entry leaves the queue first, and then the dialog id
                    // picks the action. Ids without a case post {eventId, 0}.
                    if (messageType == 1) {
                        if (0 > messageType) {
                            return;
                        }
                        dialogQueue.removeElement(entry);
                        dialogMode = false;
                        int value = entry.value;
                        String extraText = entry.extraText;
                        entry = null;
                        if (dialogId == 105) {
                            SmsSender.sendSms(userName, password);
                            return;
                        }
                        if (dialogId == -101) {
                            return;
                        }
                        if (dialogId == 110) {
                            try {
                                midlet.platformRequest(wapHomeUrl);
                                return;
                            } catch (ConnectionNotFoundException ex) {
                                return;
                            }
                        }
                        if (dialogId == 111) {
                            // Another form's choices would stand in for this card's values.
                            ActionHandler.resetFields();
                            ActionHandler.dispatch(197, new Object[]{new Integer(eventId), wapHomeUrl});
                            return;
                        }
                        if (dialogId == 101) {
                            ActionHandler.dispatch(301, new Object[]{new Integer(eventId), wapHomeUrl});
                            return;
                        }
                        if (dialogId == 111) {
                            postEvent(new Object[]{new Integer(eventId), Player.accountName, "", "", new Integer(60)}, 111);
                            return;
                        }
                        if (dialogId == 113) {
                            ActionHandler.dispatch(196, null);
                            return;
                        }
                        // Dialog 24 sends a GuildMember built from eventId, value and extraText.
                        if (dialogId == 24) {
                            GuildMember member = new GuildMember(eventId);
                            member.status = (byte) value;
                            member.memberName = extraText;
                            eventDispatcher.send(member, 24);
                            return;
                        }
                        if (dialogId == 82) {
                            postEvent(new int[]{eventId, value}, 82);
                            // Also records the trip in Loader, with eventId and value as shorts.
                            Loader.setPendingTrip((short) eventId, (short) (byte) value);
                            return;
                        }
                        if (dialogId == 51) {
                            pendingMail.sendDelete();
                            pendingMail = null;
                            return;
                        }
                        if (dialogId == -13 || dialogId == -14) {
                            break;
                        }
                        if (dialogId == -15) {
                            return;
                        }
                        if (dialogId == -8) {
                            gameState = 1;
                            BasePanel.menuState = ActionHandler.pushMenu(null, null, 186);
                            ActionHandler.buildMenu(186);
                            return;
                        }
                        if (dialogId == 1001) {
                            Quest.updatePhase(Quest.findById((short) eventId), 2, (short) 0);
                            BasePanel.menuState.titles[1] = "\u5df2\u5220\u9664\u4efb\u52a1";
                            ActionHandler.closeCurrentMenu();
                            return;
                        }
                        if (dialogId == 1002) {
                            Team.get((byte) eventId).leave();
                            return;
                        }
                        if (dialogId == 1114) {
                            Screen.selectedItem = new ItemStack();
                            Screen.selectedItem.data = new ItemData();
                            // The item category is eventId - 131.
                            Screen.selectedItem.data.category = (byte) (eventId - 131);
                            Screen.selectedItem.data.attributes = 0;
                            Screen.selectedItem.amount = 1;
                            ActionHandler.dispatch(eventId, null);
                            return;
                        }
                        if (dialogId == 1147) {
                            ActionHandler.refreshPanel();
                            ActionHandler.closeCurrentMenu();
                            return;
                        }
                        if (dialogId == 1247) {
                            ActionHandler.confirm(eventId);
                            return;
                        }
                        if (dialogId == 1248) {
                            int[] args = new int[6];
                            args[0] = 11;
                            postEvent(args, 129);
                            return;
                        }
                        if (dialogId == 129) {
                            int[] args = new int[6];
                            args[0] = 3;
                            args[1] = value;
                            args[2] = eventId;
                            postEvent(args, 129);
                            return;
                        }
                        if (dialogId == 153) {
                            postEvent(new Object[]{new Integer(eventId), new Byte((byte) 2)}, 153);
                            return;
                        }
                        if (dialogId == 3) {
                            postEvent(new int[]{eventId, value}, 3);
                            return;
                        }
                        if (dialogId == 166) {
                            Object[] data = (Object[]) BasePanel.menuState.data;
                            postEvent(new byte[]{1, ((Byte) data[2]).byteValue(), (byte) (eventId + 1)}, 166);
                            return;
                        }
                        // Starts auto enhance. A first argument of 2 also requests logout and
                        // returns; otherwise the break leaves the switch and the call ends.
                        if (dialogId == 305) {
                            autoEnhancing = true;
                            enhanceReady = false;
                            tickCounter = 0;
                            enhanceTarget = (byte) eventId;
                            int[] args = (int[]) BasePanel.pendingValue;
                            postEvent(args, 171);
                            if (args[0] == 2) {
                                logoutRequested = true;
                                return;
                            }
                            break;
                        }
                        if (dialogId == 171) {
                            int[] args = (int[]) BasePanel.pendingValue;
                            postEvent(args, 171);
                            if (args[0] == 2) {
                                logoutRequested = true;
                            }
                            BasePanel.pendingValue = null;
                            return;
                        }
                        if (dialogId == 172) {
                            postEvent(new int[]{2, value, eventId}, 172);
                            return;
                        }
                        postEvent(new int[]{eventId, 0}, dialogId);
                    }
                    // Reached only by dialogs that are not two-button and did not return above.
                    // -200 sets netMode 2, and a -1 notice goes on to the close steps below, while
                    // other types stay open.
                    if (dialogId == -200) {
                        netMode = 2;
                    }
                    if (messageType != -1) {
                        return;
                    }
                    // a plain notice is closed like the right soft key
                case -7: {
                    if (kind > 100) {
                        confirmWaiting = false;
                    }
                    if (dialogId == -200) {
                        netMode = 2;
                        dialogQueue.removeElement(entry);
                        dialogMode = false;
                        return;
                    }
                    // Option lists need a digit, so the right soft key leaves them open.
                    if (messageType > 1 && kind <= 100) {
                        return;
                    }
                    dialogQueue.removeElement(entry);
                    dialogMode = false;
                    // -10 resumes the world at step 2. -101, -11 and -9 return to menu 186, or for
                    // -101 rebuild menu 191 when it is open. -100 ends the loop, and -17 and -13
                    // also request the download page.
                    if (dialogId == -10) {
                        gameState = 4;
                        loadStep = 2;
                        Session.keepAliveCommand = 0;
                        return;
                    }
                    if (dialogId == -101) {
                        if (BasePanel.menuState.menuId == 191) {
                            ActionHandler.closeCurrentMenu();
                            ActionHandler.buildMenu(BasePanel.menuState.menuId);
                            return;
                        }
                        gameState = 1;
                        BasePanel.menuState = ActionHandler.pushMenu(null, null, 186);
                        ActionHandler.buildMenu(186);
                        return;
                    }
                    if (dialogId == -11 || dialogId == -9) {
                        gameState = 1;
                        BasePanel.menuState = ActionHandler.pushMenu(null, null, 186);
                        ActionHandler.buildMenu(186);
                        return;
                    }
                    if (dialogId == -100) {
                        running = false;
                        return;
                    }
                    if (dialogId == -17 || dialogId == -13) {
                        running = false;
                        exitRequested = true;
                        return;
                    }
                    if (dialogId == 305) {
                        tickCounter = 0;
                        autoEnhancing = false;
                        enhanceReady = false;
                        enhanceTarget = 0;
                        BasePanel.pendingValue = null;
                        return;
                    }
                    break;
                }
                case -4:
                    if (kind == 0) {
                        mainDialogPanel.moveRight();
                    }
                    break;
                case -2:
                    // Kinds 1 to 100 scroll the full-screen panel; all other kinds scroll the
                    // small one.
                    if (kind != 0 && kind <= 100) {
                        fullDialogPanel.scrollDown();
                        return;
                    }
                    mainDialogPanel.scrollDown();
                    return;
                case -1:
                    if (kind != 0 && kind <= 100) {
                        fullDialogPanel.scrollUp();
                        return;
                    }
                    mainDialogPanel.scrollUp();
                    return;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    if (kind > 100) {
                        // Digits are appended up to 8 and the input line is refreshed.
                        if (inputText.length() < 8) {
                            inputText = inputText + (keyCode - 48);
                        }
                        mainDialogPanel.lines.setElementAt("<\u8f93\u5165\u6587\u5b57" + inputText + ">",
                                mainDialogPanel.lines.size() - 2);
                        return;
                    }
                    // digits pick one of the offered options
                    if (eventId > 0 && messageType > 1) {
                        byte choice;
                        // The choice must be 1 to messageType: with three options, '2' gives 2,
                        // while '4' and '0' are ignored.
                        if ((choice = (byte) (keyCode - 48)) <= messageType && choice != 0) {
                            if (dialogId == 120) {
                                // Choice 1 on dialog 120 turns it into a code prompt. Kind 120
                                // sends later keys down the code path, and the input line is added
                                // second from the end, where the editing code rewrites it.
                                if (choice == 1) {
                                    entry.kind = 120;
                                    inputText = "";
                                    confirmWaiting = true;
                                    mainDialogPanel.setTitle("\u4e8c\u6b21\u786e\u5b9a\uff01");
                                    mainDialogPanel.addLine("\u9a8c\u8bc1\u7801  " + (Player.self.uid % 10000));
                                    mainDialogPanel.addLine("<\u8f93\u5165\u6587\u5b57" + inputText + ">");
                                    mainDialogPanel.addLine("<\u786e\u5b9a\u786e\u5b9a><\u5b9a\u4f4d"
                                            + (mainDialogPanel.width - 10 - Screen.padding * 2) + "><\u786e\u5b9a\u8fd4\u56de>");
                                    break;
                                }
                                dialogQueue.removeElement(entry);
                                dialogMode = false;
                                postEvent(new int[]{eventId, entry.value, 2}, dialogId);
                                return;
                            }
                            if (dialogId == 147) {
                                dialogQueue.removeElement(entry);
                                dialogMode = false;
                                postEvent(new int[]{entry.value, eventId, choice}, dialogId);
                                return;
                            }
                            if (dialogId == -102) {
                                dialogQueue.removeElement(entry);
                                dialogMode = false;
                                if (choice == 2) {
                                    ActionHandler.closeCurrentMenu();
                                }
                                return;
                            }
                            if (dialogId == 169) {
                                dialogQueue.removeElement(entry);
                                dialogMode = false;
                                // Sent as event 165, with slotTwo, eventId and value as bytes.
                                postEvent(new byte[]{choice, (byte) slotTwo, (byte) eventId, (byte) entry.value}, 165);
                                return;
                            }
                            dialogQueue.removeElement(entry);
                            dialogMode = false;
                            // For dialog -200 the choice is stored as a status: choice 1 gives
                            // netMode 2.
                            if (dialogId == -200) {
                                netMode = choice + 1;
                                return;
                            }
                            // Other option dialogs post {eventId, choice}.
                            postEvent(new int[]{eventId, choice}, dialogId);
                        }
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        boolean active;
        if (!pickupQueue.isEmpty()) {
            ClientRecord offer = (ClientRecord) pickupQueue.firstElement();
            // offers expire after 25 seconds
            if (System.currentTimeMillis() - offer.lastUpdate > 25000L) {
                pickupQueue.removeElement(offer);
                dialogMode = false;
                return;
            }
            if (dialogMode) {
                switch (keyCode) {
                    case -6:
                    case -5:
                        // pickedIds records accepted ids by position; entries for declined items
                        // keep what they held.
                        offer.pickedIds[offer.cursor] = offer.ids[offer.cursor];
                        // accepting also moves on to the next item
                    case -7:
                        offer.cursor++;
                        // After the last item the cursor steps back onto it, and the whole offer
                        // is sent once as event 77.
                        if (offer.cursor >= offer.ids.length) {
                            offer.cursor--;
                            eventDispatcher.sendUnique(offer, 77);
                            pickupQueue.removeElement(offer);
                        }
                        // Turning dialogMode off lets the next frame show the prompt for the next
                        // item.
                        dialogMode = false;
                        break;
                    default:
                        break;
                }
                return;
            }
            // The prompt shows the current item's name with two buttons.
            mainDialogPanel.setTitle(offer.names[offer.cursor]
                    + " \u60a8\u662f\u5426\u8981\u62fe\u53d6?\r\n<\u786e\u5b9a\u662f><\u5b9a\u4f4d"
                    + (mainDialogPanel.width - 10 - Screen.padding) + "><\u786e\u5b9a\u5426>");
            dialogMode = true;
            active = true;
        } else {
            active = false;
        }
        // pickupPromptShown is true only while a pickup prompt is on screen. Because the dialog-queue
        // branch needs it false, queued dialogs wait until the prompt is answered. keyPressed and
        // paint also use it to route to mainDialogPanel.
        pickupPromptShown = active;
    }

    // first entry is returned, the ones after it replace the server URLs in turn
    private static String parseServerList(String str) {
        Vector servers = new Vector();
        if (str == null || str.length() == 0) {
            return "";
        }
        int splitStartP = 0;
        int p = 0;
        p = str.indexOf("|", splitStartP);
        if (p == -1) {
            servers.addElement(str);
        }

        // For example, "12|a|b" yields ["12", "a", "b"], and empty pieces such as the one in
        // "12||b" are skipped. Without any '|' the whole text is the only entry.
        while (p != -1) {
            int nextP = str.indexOf("|", p + 1);

            if (splitStartP == 0) {
                servers.addElement(str.substring(0, p));
            }
            if (-1 == nextP) {
                nextP = str.length();
            }
            if (-1 != nextP && nextP > p + 1) {
                servers.addElement(str.substring(p + 1, nextP));
            }

            splitStartP = nextP;
            p = str.indexOf("|", splitStartP);
        }
        // Entries 1 to 3 replace serverUrls 0 to 2; any further entries are ignored.
        for (int i = 1; i < servers.size() && i <= GameCanvas.serverUrls.length; i++) {
            GameCanvas.serverUrls[i - 1] = (String) servers.elementAt(i);
        }
        return (String) servers.elementAt(0);
    }

    /**
     * Reads a whole resource in 128-byte chunks and decodes it with the platform's default
     * encoding. Any failure, including a missing resource, returns an empty string.
     */
    private String loadTextResource(String path) {
        String s = "";
        try {
            DataInputStream data_input = new DataInputStream(getClass().getResourceAsStream(path));
            byte[] buf = new byte[128];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int l = 0;
            while ((l = data_input.read(buf, 0, 128)) != -1) {
                bytes.write(buf, 0, l);
            }
            data_input.close();
            s = new String(bytes.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return s;
    }

    private void initResources() {

        String versionString = "/vn.bin";

        String rsp;
        // The resource text starts with a number. The part before the last digit is the channel,
        // and the last digit sets the debug options, so 4481 gives channel 448 with debug on.
        int iServerID = Integer.parseInt(rsp = parseServerList(loadTextResource(versionString)), 10);

        // the channel id selects distribution specific behaviour
        openPromoPage = iServerID / 10 == 448 || iServerID / 10 == 304;

        openGamePage = iServerID / 10 == 300;

        // Channel 545 turns on Tribe's extra init, which stays on only if initUC succeeds. Channel
        // 544 sets variant544.
        Tribe.ucEnabled = iServerID / 10 == 545;
        Tribe.variant544 = iServerID / 10 == 544;

        if (Tribe.ucEnabled) {
            Tribe.ucEnabled = Tribe.initUC();
        }

        Tribe.version = "" + (iServerID / 10);

        debugMode = iServerID % 10 == 1 || iServerID % 10 == 3;
        if (iServerID % 10 == 2) {
            debugMode = true;
            sendUid = false;
        }

        // Screen.init must run before anything below that is sized from Screen.screenWidth or
        // Screen.screenHeight.
        Screen.init();

        Loader.bufferWidth = Screen.screenWidth;
        Loader.bufferHeight = Screen.screenHeight;

        try {
            tileBackground = Image.createImage("/wt.png");
        } catch (IOException ex) {
        }

        logoImage = Screen.loadImage(Screen.screenWidth < 240 ? "/logos.h" : "/logob.h");

        if (Tribe.variant544) {
            splashImages = new Image[2];
            for (int i = 0; i < splashImages.length; ++i) {
                splashImages[i] = Screen.loadImage("/qq" + i + ".h");
            }
        }

        fxController = new FxController(Screen.screenWidth, Screen.screenHeight);
        initGame();
        // The dialog and banner panels are built here, so addDialog works only after the first
        // paint.
        mainDialogPanel = new ChatLog((Screen.screenWidth - 176) / 2 + 5, (Screen.screenHeight - 176) / 2, 162, 134);
        topBannerPanel = new ChatLog(0, 35, Screen.screenWidth, 20);
        fullDialogPanel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
        fullDialogPanel.maxLines = 128;
        if (Screen.screenWidth == 176) {
            screenTier = 1;
        } else if (Screen.screenWidth == 208) {
            screenTier = 2;
        } else if (Screen.screenWidth == 240) {
            screenTier = 10;
        } else if (Screen.screenWidth == 320) {
            screenTier = 11;
        }

        downloadUrl = "http://xy.gamehost.example:7000/qudao/0/xynokia.jar";

        // The version becomes 26, the tier and the channel: a 240-px screen on channel 448 gives
        // "26.10.448".
        Tribe.version = "26." + screenTier + "." + Tribe.version;

        // Decided before load step 3, which builds the map buffers only while useSoftbuffer holds.
        if (screenTier == 4 || screenTier == 15) {
            useSoftbuffer = false;
        }
    }

    /**
     * Shows system notices. Docked, they sit just above the chat and hide after 150 paints.
     */
    public static void drawNoticePanel(Graphics graphics, ChatLog panel, boolean docked) {
        if (!panel.lines.isEmpty()) {
            if (docked && panel.ticks > 150) {
                return;
            }
            // ticks stops at 152, so a docked panel stays hidden until a scroll resets the count.
            if (panel.ticks < 152) {
                panel.ticks++;
            }
            // docked notices sit just above the chat panel
            if (docked) {
                panel.autoScroll = false;
                // The bounds are set once, while the panel is not yet at x 0.
                if (panel.x != 0) {
                    panel.setBounds(0, Screen.screenHeight - (BasePanel.visibleRows + 2) * ChatLog.lineHeight - 22, Screen.screenWidth - 23, ChatLog.lineHeight * 2);
                }
                int bottom = Screen.chatPanel.y;
                if (Screen.chatPanel.lines.isEmpty()) {
                    bottom = Screen.screenHeight - 22;
                }
                int top;
                if (panel.lines.size() == 1) {
                    top = bottom - ChatLog.lineHeight;
                    panel.contentHeight = ChatLog.lineHeight;
                } else {
                    top = bottom - ChatLog.lineHeight * 2;
                    panel.contentHeight = ChatLog.lineHeight * 2;
                }
                // The panel is one or two lines tall and ends at the chat's top, or at the toolbar
                // when the chat is empty, raised by the pad height.
                panel.y = top - touchPadHeight;
            }
            if (docked) {
                // The docked background extends 23 px beyond the panel width.
                drawPanelBackground(graphics, panel.x, panel.y, panel.width + 23, panel.contentHeight, false);
            } else {
                graphics.setClip(panel.x, panel.y, panel.width, panel.contentHeight);
            }
            panel.render(graphics, false);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            // With more lines than maxLines, the text slides up 2 px per paint. With a 16-px line
            // that is 8 steps, after which scroll drops a line and ticks starts again.
            if (panel.lines.size() > panel.maxLines) {
                if (panel.scrollOffset + 2 <= ChatLog.lineHeight) {
                    panel.scrollOffset += 2;
                    return;
                }
                panel.scrollOffset = 0;
                panel.ticks = 0;
                panel.scroll(true);
            }
        }
    }
}
