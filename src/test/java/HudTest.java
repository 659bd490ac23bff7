/*
 * Exercises the map screen's HUD with key presses, screen taps and pushed server packets, all on
 * one entered world kept in wire. enterWorld enters once; on later calls it puts the client back
 * on the same map by pushing packets 5 and 82, and both paths answer request 88. The @Before hook
 * also clears the target, touch mode, key page and player list. Helpers wait for a menu id or a
 * shown dialog, read the first queued dialog, fill toolbar slots directly and read the open menu's
 * rows. Tap points are computed from the same screen sizes the HUD is laid out with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** The map screen's HUD: the system menu, the toolbar, taps on the HUD, the touch pad, waits and dialogs. */
public class HudTest {
    /**
     * Null before the first test; after that enterWorld returns this same object.
     */
    private static Wire wire;

    // World.enter() once, then back on its map as the server puts a player there (replies 5 and 82);
    // the server answers the 88 the entry sends, or keys wait (awaitingReply).
    static Wire enterWorld(Wire wire) throws Exception {
        if (wire == null) {
            wire = World.enter();
        } else {
            // A test may end with a dialog queued or another displayable current, and these resets
            // let the returning map take the screen.
            GameCanvas.dialogQueue.removeAllElements();
            GameCanvas.dialogMode = false;
            GameCanvas.display.setCurrent(Tribe.game);
            wire.forget();
            Wire.push(5, new Wire.Bytes().s32(7).s16(World.KEY).s8(5).s8(4).s32(1000).s32(50).s32(0).s8(0)
                    .s32(0).s32(0).s32(0).s32(0).str("").s8(0).str("").str("").str("").str("").s16(0).str("hero"));
            // The length field counts 2 for the World.KEY short written before the raw map bytes;
            // a 300-byte map gives 302.
            Wire.push(82, new Wire.Bytes().s16(World.KEY).s8(-1).s32(2 + World.map().length).s16(World.KEY).raw(World.map()));
            Emulated.waitFor("the map", new Emulated.Condition() {
                public boolean holds() {
                    return GameCanvas.gameState == 4 && GameCanvas.loadStep == 2 && Loader.loaded;
                }
            });
        }
        // Reached on both paths, so a fresh entry is answered as well as a re-entry.
        wire.reply(88, new Wire.Bytes().s16(World.KEY));
        return wire;
    }

    @Before
    public void enter() throws Exception {
        wire = enterWorld(wire);
        // Without these resets, a target, touch pad mode, key page or player list set by one test
        // would carry over into the next.
        Player.playerState.targetNpc = null;
        GameCanvas.touchMode = 0;
        BasePanel.activeKeyPage = 0;
        GameCanvas.playerListItems.removeAllElements();
    }

    static void waitMenu(final int id) throws Exception {
        Emulated.waitFor("menu " + id, new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.menuId == id;
            }
        });
    }

    static NamedEntry dialog() {
        return GameCanvas.dialogQueue.isEmpty() ? null : (NamedEntry) GameCanvas.dialogQueue.firstElement();
    }

    static void waitDialogShown() throws Exception {
        Emulated.waitFor("a dialog", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
    }

    // Puts an action on a toolbar slot, as the key settings (menu 10) do.
    static void slot(int page, int index, int id, int icon, String label) {
        // The three arrays are read together by page and index, so all three are written for the
        // same slot.
        BasePanel.hotkeyIds[page][index] = id;
        BasePanel.hotkeyIcons[page][index] = icon;
        BasePanel.hotkeyLabels[page][index] = "<\u56fe\u6807" + icon + ">" + label;
    }

    static String[] rows() {
        // The row strings are element 0 of the array at element 0 of the menu data.
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    @Test
    public void rightSoftKeyOpensTheSystemMenuWhoseDigitsOpenItsRows() throws Exception {
        Emulated.press(-7);
        waitMenu(31);
        // Digit 8 opens menu 8; each -7 after that goes back one level, first to 31 and then to
        // the map.
        Emulated.press(56);
        waitMenu(8);
        Emulated.press(-7);
        waitMenu(31);
        Emulated.press(-7);
        waitMenu(0);
    }

    @Test
    public void guestsGetRegistrationInsteadOfHelpInTheSystemMenu() throws Exception {
        Player.accountName = "";
        Emulated.press(-7);
        waitMenu(31);
        assertEquals("\u6ce8\u518c", rows()[12]);
        Emulated.press(-7);
        // Any name of this length switches row 12; it is cleared again at the end so later tests
        // see a guest.
        Player.accountName = "k0123456";
        Emulated.press(-7);
        waitMenu(31);
        assertEquals("\u5e2e\u52a9", rows()[12]);
        Player.accountName = "";
    }

    @Test
    public void digitKeysUseTheirToolbarSlotAndEmptySlotsDoNothing() throws Exception {
        // Index 4 answers key 53 (digit 5) and index 5 answers key 54, so digit d uses index d - 1
        // on the active page.
        slot(0, 4, 8, 11, "\u5730\u56fe");
        slot(0, 5, -1, -1, "");
        Emulated.press(54);
        assertEquals(0, BasePanel.menuState.menuId);
        Emulated.press(53);
        waitMenu(8);
    }

    @Test
    public void zeroKeyAndTheToolbarCapSwitchTheShortcutBar() throws Exception {
        Emulated.press(48);
        assertEquals(1, BasePanel.activeKeyPage);
        // The bar starts at (width - 15 - slots * 22) / 2, and the cap is 4 pixels past its last
        // 22-pixel slot. For example, a width of 240 with 9 slots gives (240 - 15 - 198) / 2 = 13,
        // and 13 + 198 + 4 = 215.
        int cap = (Screen.screenWidth - 15 - Screen.toolbarSlots * 22) / 2 + 22 * Screen.toolbarSlots + 4;
        Emulated.tap(cap, Screen.screenHeight - 12);
        assertEquals(0, BasePanel.activeKeyPage);
        slot(1, 0, 9, 12, "\u90ae\u4ef6");
        // Key 48 turns to page 1, where key 49 uses the slot just filled at index 0.
        Emulated.press(48);
        Emulated.press(49);
        waitMenu(9);
    }

    @Test
    public void tapOnAToolbarSlotUsesIt() throws Exception {
        slot(0, 1, 9, 12, "\u90ae\u4ef6");
        int left = (Screen.screenWidth - 15 - Screen.toolbarSlots * 22) / 2;
        // Slot 1 spans from left + 22 to left + 44, so adding 10 lands inside it.
        Emulated.tap(left + 22 + 10, Screen.screenHeight - 12);
        waitMenu(9);
    }

    @Test
    public void hudTapsOpenCharacterAndMailAndTheUnreadChatChannel() throws Exception {
        Emulated.tap(20, 12);
        waitMenu(1);
        Emulated.press(-7);
        waitMenu(0);
        // The same column takes two taps: at y 7 it opens menu 9, and at y 16 it opens chat menu
        // 163.
        int letterX = 46 + Screen.screenWidth / 5;
        Emulated.tap(letterX + 4, 7);
        waitMenu(9);
        Emulated.press(-7);
        waitMenu(0);
        Wire.push(138, new Wire.Bytes().s32(55).str("\u3010\u5bc6\u3011bob:hi"));
        // A pushed 138 line marks whisperAlertTab dirty, and the tap at y 16 must then open 163 on
        // that tab.
        assertTrue(Screen.dirtyFlags[BasePanel.whisperAlertTab]);
        Emulated.tap(letterX + 4, 16);
        waitMenu(163);
        assertEquals(BasePanel.whisperAlertTab, BasePanel.activeTab);
    }

    @Test
    public void tapOnTheTargetedNpcsNameBoxTalksToIt() throws Exception {
        MenuEntry elder = Loader.findMenuEntry(1);
        Player.playerState.targetNpc = elder.unit;
        elder.unit.selected = true;
        int width = Screen.font.stringWidth(elder.unit.name);
        // Taps where the right-aligned name begins: the name's width plus 15 pixels to the left of
        // the right edge.
        Emulated.tap(Screen.screenWidth - width - 15, 10);
        waitMenu(24);
        // Talking also sends request 162 besides opening menu 24.
        assertTrue(wire.sent(162));
    }

    @Test
    public void targetPortraitOfAPlayerOpensThePlayerMenuAndTheTeamListTargetsAMember() throws Exception {
        Wire.push(177, new Wire.Bytes().s8(5).s8(6).s8(0x4).s32(9).s32(0).s16(0));
        Wire.push(18, new Wire.Bytes().s8(2).s32(9).s32(7));
        Npc mate = GameOptions.findNpc(9);
        // 24 + 16 + 2 + 4 = 46, a y inside the first team-list row, where the member pushed above
        // appears.
        int row = 24 + 16 + 2 + 4;
        Emulated.tap(20, row);
        assertTrue(Player.playerState.targetNpc == mate);
        // With player 9 targeted, this point opens menu 38, whose data holds that member at index
        // 1.
        Emulated.tap(46 + Screen.screenWidth / 5 + 15 + 10, 12);
        waitMenu(38);
        assertEquals(9, ((GuildMember) ((Object[]) BasePanel.menuState.data)[1]).id);
        // another player, targeted as his hp and inner power fall to 0 (push 12): the HUD is
        // still drawn in full, so the team list below his bars still takes a tap
        Emulated.press(-7);
        Wire.push(0, new Wire.Bytes().s8(2).s32(9).s32(10));
        Wire.push(177, new Wire.Bytes().s8(5).s8(8).s8(0x4).s32(10).s32(0).s16(0));
        World.target(GameOptions.findNpc(10));
        Wire.push(12, new Wire.Bytes().s32(10).s8(10).s32(0).s16(0));
        Emulated.tap(20, row);
        assertTrue(Player.playerState.targetNpc == mate);
    }

    @Test
    public void cornerButtonCyclesTheTouchPadWhoseKeysActLikeThePhoneKeys() throws Exception {
        slot(0, 4, 8, 11, "\u5730\u56fe");
        Emulated.tap(10, 30);
        assertEquals(1, GameCanvas.touchMode);
        // keypad: L, 1-9 / * 0 #, R; 5 is the middle key of the second row
        int top = Screen.screenHeight - GameCanvas.touchPadHeight;
        // Four rows of cell height fill the pad at the bottom, so top + cell + cell / 2 is the
        // middle of row index 1.
        int cell = GameCanvas.touchPadHeight / 4;
        Emulated.tap(Screen.screenWidth / 2, top + cell + cell / 2);
        waitMenu(8);
        Emulated.press(-7);
        waitMenu(0);
        Emulated.tap(10, 30);
        assertEquals(2, GameCanvas.touchMode);
        // direction pad: holding the right arrow walks right
        final int x = Player.playerState.cellX;
        int column = Screen.screenWidth / 5;
        // The pad has five columns; the touch is held at column 3 of row 2 until cellX grows, then
        // released at the same point.
        Emulated.touch(true, column * 3 + column / 2, top + cell * 2 + cell / 2);
        Emulated.waitFor("a step right", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.cellX > x;
            }
        });
        Emulated.touch(false, column * 3 + column / 2, top + cell * 2 + cell / 2);
        assertTrue(Player.playerState.cellX > x);
        // A third corner tap brings touchMode from 2 back to 0, so the modes cycle 0, 1, 2.
        Emulated.tap(10, 30);
        assertEquals(0, GameCanvas.touchMode);
    }

    @Test
    public void rightSoftKeyOrATapTopRightStopsWaitingForTheServer() throws Exception {
        MenuEntry elder = Loader.findMenuEntry(1);
        Player.playerState.targetNpc = elder.unit;
        elder.unit.selected = true;
        // No reply to the talk is sent here, so awaitingReply stays set after menu 24 opens.
        Emulated.press(-5);
        waitMenu(24);
        assertTrue(GameCanvas.awaitingReply);
        // The tap only ends the wait and leaves menu 24 open; -7 is checked later to end it too.
        Emulated.tap(Screen.screenWidth - 10, 10);
        assertFalse(GameCanvas.awaitingReply);
        assertEquals(24, BasePanel.menuState.menuId);
        Emulated.press(-7);
        waitMenu(0);
        Emulated.press(-5);
        waitMenu(24);
        assertTrue(GameCanvas.awaitingReply);
        Emulated.press(-7);
        assertFalse(GameCanvas.awaitingReply);
    }

    @Test
    public void optionDialogTakesOnlyAnOfferedDigitAndSendsTheChoice() throws Exception {
        Wire.push(19, new Wire.Bytes().s32(77).str("\u7ec4\u961f\u9080\u8bf7"));
        waitDialogShown();
        // Digit 3 and # are not offered and leave the dialog queued with nothing sent; digit 2 is
        // then sent as byte 2 after the id 77.
        Emulated.press(51);
        Emulated.press(35);
        assertEquals(19, dialog().dialogId);
        assertFalse(wire.sent(19));
        Emulated.press(50);
        DataInputStream sent = wire.last(19);
        assertEquals(77, sent.readInt());
        assertEquals(2, sent.readByte());
        assertTrue(GameCanvas.dialogQueue.isEmpty());
        assertFalse(GameCanvas.dialogMode);
    }

    @Test
    public void fullScreenNoticesShowOneAfterAnotherAndCloseWithHashOrATapOnTheRightButton() throws Exception {
        Wire.push(-14, new Wire.Bytes().str("\u516c\u544a"));
        Wire.push(-14, new Wire.Bytes().str("\u516c\u544a2"));
        waitDialogShown();
        assertEquals(2, dialog().kind);
        // -2 leaves the first notice open and # closes it, so one of the two queued notices is
        // left.
        Emulated.press(-2);
        Emulated.press(35);
        assertEquals(1, GameCanvas.dialogQueue.size());
        waitDialogShown();
        // The close button is 10 pixels from the right edge and half a row above height - 9;
        // closing it must not stop the game.
        Emulated.tap(Screen.screenWidth - 10, Screen.screenHeight - 9 - Screen.rowHeight / 2);
        assertTrue(GameCanvas.dialogQueue.isEmpty());
        assertTrue(Tribe.game.running);
    }

    @Test
    public void secondConfirmationNeedsTheCodeFromTheUid() throws Exception {
        Wire.push(120, new Wire.Bytes().s32(5).s32(9).str("\u786e\u8ba4\u4ea4\u6613?"));
        waitDialogShown();
        // Digit 1, 9 and * send nothing until -3 starts code entry; then the code and * send 5, 9
        // and a byte of 1.
        Emulated.press(49);
        assertEquals(120, dialog().kind);
        Emulated.press(57);
        Emulated.press(42);
        assertEquals(120, dialog().dialogId);
        assertFalse(wire.sent(120));
        Emulated.press(-3);
        // The code is the uid modulo 10000, so uid 12345 gives 2345, and a remainder under 1000
        // gives fewer digits, since valueOf adds no leading zeros.
        String code = String.valueOf(Player.self.uid % 10000);
        for (int i = 0; i < code.length(); i++) {
            // press takes an int, so each character goes in as its code, 48 to 57 for the digits.
            Emulated.press(code.charAt(i));
        }
        Emulated.press(42);
        DataInputStream sent = wire.last(120);
        assertEquals(5, sent.readInt());
        assertEquals(9, sent.readInt());
        assertEquals(1, sent.readByte());
        assertTrue(GameCanvas.dialogQueue.isEmpty());
    }
}
