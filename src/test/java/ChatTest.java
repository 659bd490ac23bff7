/*
 * Tests the chat room (menu 163), incoming chat (reply 138) and the links the client builds into
 * chat lines. The world is entered once for the class, and before each test the client returns to
 * the map, forgets sent commands and resets every chat panel. Incoming lines are pushed with a
 * sender id and land in Screen.panels by tab, with the sender rewritten as a link. Outgoing lines
 * go out as command 138 with a target id and the text. The link tests follow the player menu 164,
 * the history paging request 137, the item request 45, and the nearby-player menu 38, which is
 * filled from reply 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/** Jobs of section 8: the chat room 163, incoming chat 138, chat-line links, private chat, GM commands. */
public class ChatTest {
    static Wire wire;

    @BeforeClass
    public static void enter() throws Exception {
        wire = World.enter();
    }

    @Before
    public void backToTheMap() throws Exception {
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        wire.forget();
        // Every panel is cleared so that last() and the size checks see only this test's lines.
        for (int i = 0; i < Screen.panels.length; i++) {
            Screen.panels[i].reset();
        }
    }

    /**
     * A positive sender is a player; the tests use -2 for notices and -6 for alerts.
     */
    static void chat(int sender, String text) throws Exception {
        Wire.push(138, new Wire.Bytes().s32(sender).str(text));
    }

    static String last(int panel) {
        ChatLog log = Screen.panels[panel];
        // An empty panel gives "", so the endsWith checks fail as assertions instead of throwing.
        return log.lines.isEmpty() ? "" : (String) log.lines.lastElement();
    }

    /** Opens the chat room on a tab, moving right from the tab it opens on. */
    static void openTab(int tab) throws Exception {
        // Key 42 opens the chat room. The tabs wrap around (see
        // anEmptyLineIsNotSentAndTheTabsWrapAround), so stepping right reaches any tab.
        Emulated.press(42);
        assertEquals(163, BasePanel.menuState.menuId);
        while (BasePanel.activeTab != tab) {
            Emulated.press(-4);
        }
    }

    /**
     * Reads the command's target id, then its text.
     */
    static void assertSent(int cmd, int target, String text) throws Exception {
        DataInputStream in = wire.last(cmd);
        assertEquals(target, in.readInt());
        assertEquals(text, GameCanvas.readString(in));
    }

    @Test
    public void theStarKeyOpensTheChatRoomWhoseReplyKeySendsALineToTheOpenTab() throws Exception {
        openTab(1);
        assertEquals(1, BasePanel.menuState.cursorX);
        Emulated.press(-6);
        Emulated.type("hello");
        // The line typed on tab 1 goes to target -11.
        assertSent(138, -11, "hello");
        assertEquals(163, BasePanel.menuState.menuId);
    }

    @Test
    public void tappingATabOpensItsChannel() throws Exception {
        chat(42, "\u3010\u961f\u3011Bob:hi");
        openTab(0);
        // The tab bar is seven equal columns between 14-pixel margins, and this x lands 2 pixels
        // into the fourth column, tab 3. For a 240-pixel screen: (240 - 28) / 7 = 30, so x = 14 +
        // 90 + 2 = 106.
        int x = 14 + 3 * ((Screen.screenWidth - 28) / 7) + 2;
        Emulated.tap(x, 12);
        Emulated.waitFor("the team tab", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.activeTab == 3;
            }
        });
        // Firing on the team line opens the player menu 164 for its sender.
        Emulated.press(-5);
        assertEquals(164, BasePanel.menuState.menuId);
    }

    @Test
    public void incomingLinesGoToTheTabOfTheirTagAndLightIt() throws Exception {
        chat(43, "\u3010\u4e16\u3011Ann:world");
        chat(44, "\u3010\u8d38\u3011Cat:sell");
        chat(45, "\u3010\u5bc6\u3011Dan:psst");
        chat(42, "\u3010\u961f\u3011Bob:team");
        chat(46, "\u3010\u5e2e\u3011Eve:guild");
        chat(47, "\u3010\u5168\u3011Fay:all");
        chat(48, "\u3010\u9635\u3011Gus:camp");
        chat(49, "\u3010\u961f\u3011no colon");
        // The first tagged line and the camp-tagged line both end up on panel 0, as elements 0 and
        // 1. The others land on panels 1, 2, 3, 4 and 6 by their tag. Each name becomes a link
        // holding the sender id, and a line without a colon keeps its text and also goes to panel
        // 0.
        assertTrue(((String) Screen.panels[0].lines.elementAt(0)).endsWith("\u3010\u4e16\u3011<\u89d2\u8272Ann,43>:world"));
        assertTrue(last(1).endsWith("<\u89d2\u8272Cat,44>:sell"));
        assertTrue(last(2).endsWith("<\u89d2\u8272Dan,45>:psst"));
        assertTrue(last(3).endsWith("<\u89d2\u8272Bob,42>:team"));
        assertTrue(last(4).endsWith("<\u89d2\u8272Eve,46>:guild"));
        assertTrue(last(6).endsWith("<\u89d2\u8272Fay,47>:all"));
        assertTrue(last(0).endsWith("\u3010\u961f\u3011no colon"));
        assertTrue(((String) Screen.panels[0].lines.elementAt(1)).endsWith("<\u89d2\u8272Gus,48>:camp"));
        // The team tab stays marked until it is opened.
        assertTrue(Screen.dirtyFlags[3]);
        openTab(3);
        assertFalse(Screen.dirtyFlags[3]);
    }

    @Test
    public void noticesAndAlertsAlsoShowInTheTopBanner() throws Exception {
        GameCanvas.topBannerPanel.reset();
        chat(-2, "server notice");
        // The alert's newline splits it into two lines on panel 6, while the banner joins them
        // with a space.
        chat(-6, "alert\nline two");
        assertTrue(last(5).endsWith("server notice"));
        assertEquals(2, Screen.panels[6].lines.size());
        String banner = GameCanvas.topBannerPanel.lines.toString();
        assertTrue(banner, banner.indexOf("server notice") > 0 && banner.indexOf("alert line two") > 0);
    }

    @Test
    public void linesWithColourMarkupOrBroadcastsWhenTheyAreOffAreDropped() throws Exception {
        chat(43, "\u3010\u4e16\u3011Ann:<\u989c\u8272ff0000>red");
        // With flag 5 off, the broadcast-tagged line is dropped like the colour-markup line, so
        // panel 0 stays empty. Turning the flag back on lets the same line through.
        GameCanvas.featureFlags[5] = false;
        chat(43, "\u3010\u4f20\u3011far away");
        assertEquals(0, Screen.panels[0].lines.size());
        GameCanvas.featureFlags[5] = true;
        chat(43, "\u3010\u4f20\u3011far away");
        assertTrue(last(0).endsWith("\u3010\u4f20\u3011far away"));
    }

    @Test
    public void aPlayerLinkOpensThePlayerMenuWhoseChatRowWhispersAndWhoseBlockRowMutesThem() throws Exception {
        chat(50, "\u3010\u961f\u3011Hal:hi");
        openTab(3);
        Emulated.press(-5);
        assertEquals(164, BasePanel.menuState.menuId);
        // Key 56 picks the whisper row: the typed text goes to sender 50 and the chat room 163
        // comes back.
        Emulated.press(56);
        Emulated.type("psst");
        assertSent(138, 50, "psst");
        assertEquals(163, BasePanel.menuState.menuId);

        Emulated.press(-5);
        // Key 55 is the block row, and it sends command 24 with the player's id.
        Emulated.press(55);
        Emulated.press(-5);
        DataInputStream in = wire.last(24);
        assertEquals(50, in.readInt());
        wire.reply(24, new Wire.Bytes());
        chat(50, "\u3010\u961f\u3011Hal:again");
        // After the reply to 24, the next line from 50 is dropped, so the panel still ends with
        // the first ":hi".
        assertTrue(last(3).endsWith(":hi"));
    }

    @Test
    public void aPlayerLinkOnTheHistoryTabPagesTheChatLogFromTheServer() throws Exception {
        openTab(5);
        chat(-2, "<\u89d2\u8272Bob,42>online");
        Emulated.press(-5);
        // The link on the history tab opens menu 174, and key 49 asks for a page starting at 0
        // with 10 lines.
        assertEquals(174, BasePanel.menuState.menuId);
        Emulated.press(49);
        DataInputStream in = wire.last(137);
        assertEquals(0, in.readInt());
        assertEquals(10, in.readInt());
        // Reply 137 echoes the two ints, then gives the count 1, the sender id, a header of name
        // plus time ending in ']', and the text. The client rebuilds this as link, time, ':' and
        // text on panel 5.
        wire.reply(137, new Wire.Bytes().s32(0).s32(10).s8(1).s32(42).str("Bob12-17 11:29]").str("old line"));
        assertEquals(163, BasePanel.menuState.menuId);
        assertTrue(last(5), last(5).endsWith("<\u89d2\u8272Bob,42>12-17 11:29:old line"));
    }

    @Test
    public void theHistoryRowGoesWhenTheServerHasNoMorePages() throws Exception {
        openTab(5);
        chat(-2, "<\u89d2\u8272Bob,42>online");
        Emulated.press(-5);
        Emulated.press(49);
        // A second int of -1 means no more pages, so the reopened menu 174 keeps only the player
        // row "1.Bob".
        wire.reply(137, new Wire.Bytes().s32(0).s32(-1).s8(1).s32(42).str("Bob12-17 11:29]").str("last"));
        Emulated.press(-5);
        assertEquals(174, BasePanel.menuState.menuId);
        assertEquals("1.Bob", rows()[0]);
    }

    static String[] rows() {
        // data[0][0] of the current menu is its row labels.
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    @Test
    public void anEmptyLineIsNotSentAndTheTabsWrapAround() throws Exception {
        openTab(0);
        // Left from tab 0 wraps to the last tab, 6.
        Emulated.press(-3);
        assertEquals(6, BasePanel.activeTab);
        Emulated.press(-6);
        Emulated.type("");
        assertFalse(wire.sent(138));
    }

    /** Game menu, 3, 1, the one nearby player: the player menu 38 of Bob (id; the client asks once per id). */
    static void nearbyPlayerMenu(int id) throws Exception {
        // Reply 0 lists one nearby player. Keys -7, 51, 49 and -5 walk the game menu to that
        // player's menu 38, and reply 6 fills it in. The client asks only once per id, so each
        // test uses its own id to get a fresh request 6 to answer.
        Wire.push(0, new Wire.Bytes().s8(1).s32(id));
        Emulated.press(-7);
        Emulated.press(51);
        Emulated.press(49);
        Emulated.press(-5);
        assertEquals(38, BasePanel.menuState.menuId);
        wire.reply(6, player(id, "Bob"));
    }

    @Test
    public void privateChatWithANearbyPlayerSendsAWhisperAndCloses() throws Exception {
        nearbyPlayerMenu(42);
        // Key 50 starts a private chat, which sends the whisper to the player and returns to menu
        // 38.
        Emulated.press(50);
        Emulated.type("hi Bob");
        assertSent(138, 42, "hi Bob");
        assertEquals(38, BasePanel.menuState.menuId);
    }

    @Test
    public void anEmptyPrivateChatReturnsToThePlayerMenu() throws Exception {
        nearbyPlayerMenu(44);
        Emulated.press(50);
        Emulated.type("");
        assertEquals(38, BasePanel.menuState.menuId);
        assertFalse(wire.sent(138));
    }

    @Test
    public void cancellingAPrivateChatReturnsToThePlayerMenu() throws Exception {
        nearbyPlayerMenu(43);
        Emulated.press(50);
        // The text entry is a TextBox shown through MicroEmulator's display, so the test waits for
        // it and then fires its BACK command directly.
        final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Emulated.waitFor("the text entry", new Emulated.Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof TextBox;
            }
        });
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getCommandType() == Command.BACK) {
                display.commandAction(command, display.getCurrent());
            }
        }
        Emulated.waitFor("the player menu", new Emulated.Condition() {
            public boolean holds() {
                // Done once the game canvas is current again with menu 38.
                return display.getCurrent() == Tribe.game && BasePanel.menuState.menuId == 38;
            }
        });
        assertFalse(wire.sent(138));
    }

    @Test
    public void theWeddingNpcSendsGmCommands() throws Exception {
        // Talking to NPC 48: each row sends a GM command to target -3, "gmsc" from the first row
        // and "gmcj" from the next.
        World.talkTo(wire, 48);
        Emulated.press(-5);
        assertSent(138, -3, "gmsc");
        Emulated.press(-2);
        Emulated.press(-5);
        assertSent(138, -3, "gmcj");
    }

    @Test
    public void theReferrerNpcAsksForTheReferrerNumberAndSendsReportCommands() throws Exception {
        World.talkTo(wire, 58);
        Emulated.press(-5);
        // Menu 139 takes the referrer number. Keys 49 and 50 type 1 and 2, -3 removes the 2, and
        // 51 adds 3, so "13" is sent.
        assertEquals(139, BasePanel.menuState.menuId);
        Emulated.press(49);
        Emulated.press(50);
        Emulated.press(-3);
        Emulated.press(51);
        Emulated.press(-6);
        assertSent(138, -3, "13");
        Emulated.press(-2);
        Emulated.press(-5);
        assertSent(138, -3, "gmb");
        Emulated.press(-2);
        Emulated.press(-5);
        assertSent(138, -3, "gmr");
    }

    @Test
    public void anItemLinkShowsTheItemAfterAskingForIt() throws Exception {
        // The item link carries item 77 and a count of 1.
        chat(43, "\u3010\u4e16\u3011Ann:<\u7269\u54c177\u6570\u91cf1>");
        openTab(0);
        Emulated.press(-2);
        Emulated.press(-5);
        // Firing on the link opens menu 21 and sends request 45 for item 77.
        assertEquals(21, BasePanel.menuState.menuId);
        assertEquals(77, wire.last(45).readInt());
        // The reply's two trailing shorts are the characters 'o' and 'k', which is why the list
        // box ends with "ok]".
        wire.reply(45, new Wire.Bytes().s8(10).s32(77).s16(50).str("jade").s8(1).s32(4).s16('o').s16('k'));
        Emulated.waitFor("the item", new Emulated.Condition() {
            public boolean holds() {
                String text = Screen.listBox.lines.toString();
                return text.indexOf("jade") > 0 && text.endsWith("ok]");
            }
        });
    }

    /** Reply 6: a player's name, guild, camp, gender, school, level, 8 worn items, hp, stats and titles. */
    static Wire.Bytes player(int id, String name) throws Exception {
        // The fields follow the layout named above, and the 11 shorts written below are 0 to 10.
        Wire.Bytes b = new Wire.Bytes().s32(id).str(name).str("").s8(0).s8(0).s8(2).s8(20);
        for (int i = 0; i < 8; i++) {
            b.s32(0);
        }
        b.s32(100).s32(100).s16(10).s16(10);
        for (int i = 0; i < 11; i++) {
            b.s16(i);
        }
        return b.str("").s8(0).str("").str("").str("");
    }
}
