/*
 * Drives the running game through emulator key presses and pushed server packets to check the game
 * menu's exit paths, the help page, the site link reached from menu 186 and a version notice. All
 * tests share one world connection in wire, and onTheMap enters the world again only when there is
 * none or gameState is no longer 4. Each test starts on the map with no menu open, no queued
 * dialog and an empty account name. Platform requests reach the emulator's message listener, so
 * listen gathers their texts in requests for the site test to search.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** §18: help, the official site, logging out to the title, and the server's version notice. */
public class ExitTest {
    /**
     * Shared by every test; it is replaced only by onTheMap or by the kick test's own new entry.
     */
    private static Wire wire;
    /** What the MIDlet asked the phone to open (platformRequest), as the emulator reports it. */
    static final Vector requests = new Vector();

    @BeforeClass
    public static void listen() {
        // Registered once for the class, so messages from all tests pile up and the site test
        // searches the whole vector, not just its last element.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(text);
            }
        });
    }

    @Before
    public void onTheMap() throws Exception {
        // Logging out leaves gameState at 1, so the next test enters the world again instead of
        // reusing the old wire.
        if (wire == null || GameCanvas.gameState != 4) {
            wire = World.enter();
        }
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // Each -7 closes one menu level, so the loop ends at id 0 however deep a failed test left
        // the menus.
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        // The empty name is the guest case; the help test sets its own name after this reset.
        Player.accountName = "";
    }

    static void logOut() throws Exception {
        // Key 49 is the character code of the digit 1; 186 is the menu left after logout, as the
        // logout test shows.
        leave(49, 186);
    }

    /** Closes the menu on screen, chooses the game menu's 退出 and the key of its menu 12, and waits for menu next. */
    static void leave(int key, int next) throws Exception {
        Emulated.press(-7);
        SettingsTest.choose("\u9000\u51fa");
        Emulated.waitForMenu(12);
        Emulated.press(key);
        Emulated.waitForMenu(next);
    }

    @Test
    public void helpIsOnTheGameMenuOfARegisteredAccountOnly() throws Exception {
        Emulated.press(-7);
        Emulated.waitForMenu(31);
        // With the guest name from onTheMap, row 12 of menu 31 holds this entry, so help cannot be
        // reached there yet.
        assertEquals("\u6ce8\u518c", SettingsTest.rows()[12]);
        Emulated.press(-7);
        // An account the server logged in (a session key of three or more characters).
        Player.accountName = "tester";
        Emulated.press(-7);
        SettingsTest.choose("\u5e2e\u52a9");
        Emulated.waitForMenu(11);
        assertEquals("\u6e38\u620f\u5e2e\u52a9", BasePanel.menuState.titles[0]);
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("0\u952e-\u5207\u6362\u5feb\u6377\u680f") > 0);
        Emulated.press(-7);
        Emulated.waitForMenu(31);
    }

    @Test
    public void loggingOutReturnsToTheTitleAndDropsTheConnection() throws Exception {
        logOut();
        assertEquals(1, GameCanvas.gameState);
        assertNull(GameCanvas.eventDispatcher);
        assertEquals(0, GameCanvas.currentMapKey);
        assertEquals("\u6e38\u5ba2\u6ce8\u518c", SettingsTest.rows()[0]);
    }

    @Test
    public void officialSiteOpensItsAddressWithTheAccountAndVersion() throws Exception {
        logOut();
        SettingsTest.choose("\u5b98\u65b9\u7f51\u7ad9");
        Emulated.waitForMenu(189);
        // The dialog of menu 189 must contain this number after its first character.
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("057100000000") > 0);
        Emulated.press(-5);
        Emulated.waitFor("the site", new Emulated.Condition() {
            public boolean holds() {
                // The username is empty because onTheMap cleared the account name, and the version
                // text is built from Tribe.version.
                return requests.toString().indexOf("wap.portal.example/?username=&version=" + Tribe.version) > 0;
            }
        });
        Emulated.press(-7);
        Emulated.waitForMenu(186);
    }

    @Test
    public void aServerKickLogsOutAndReturnsToTheTitle() throws Exception {
        Wire.push(-9, new Wire.Bytes().str("kicked"));
        // The client must answer push -9 with request 8, and the reason must already be shown
        // before the reply comes.
        assertTrue(wire.sent(8));
        assertTrue(SettingsTest.message().startsWith("kicked"));
        wire.reply(8, new Wire.Bytes().bool(true));
        // The dispatcher is gone only after the true reply to 8; the -5 that follows dismisses the
        // message and leads to 186.
        assertNull(GameCanvas.eventDispatcher);
        Emulated.press(-5);
        Emulated.waitForMenu(186);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void afterAKickAndANewEntryTheGameMenuOffersTheExitAgain() throws Exception {
        Wire.push(-9, new Wire.Bytes().str("kicked"));
        SettingsTest.message();
        Emulated.press(-5);
        Emulated.waitForMenu(186);
        wire = World.enter();
        Emulated.press(-7);
        SettingsTest.choose("\u9000\u51fa");
        Emulated.waitForMenu(12);
        // Key 50, the digit 2, is the other option of menu 12 than logOut's 1, and it leads to 209
        // instead of 186.
        Emulated.press(50);
        Emulated.waitForMenu(209);
        // both soft keys of 209 end the game, which the next test needs running
        ActionHandler.closeCurrentMenu();
    }

    @Test
    public void aNewVersionNoticeLetsThePlayerGoOn() throws Exception {
        Wire.push(-13, new Wire.Bytes().str("v27"));
        Emulated.waitFor("the notice", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        // The queued entry's dialogId equals the push number; -6 takes the choice that keeps the
        // game running.
        assertEquals(-13, ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId);
        Emulated.press(-6);
        Emulated.waitFor("the notice to close", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogQueue.isEmpty();
            }
        });
        // Lets the emulator settle so that an exit started by -6 would already show in the checks
        // below.
        Emulated.settle(3);
        assertTrue(Tribe.game.running);
        assertTrue(!GameCanvas.exitRequested);
    }
}
