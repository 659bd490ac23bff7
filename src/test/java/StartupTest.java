/*
 * Pushes notices with negative command numbers at the emulated client and checks which dialog each
 * opens, what closing it leaves on screen, and, for -16, what the phone is asked to open. A static
 * listener copies every emulator message text into opened. Before each test, title() runs
 * AccountTest.title with the same login, so every push lands on the same starting screen. Tests
 * that need a live game connection call World.enter first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The notices the server pushes at any time (jobs.md section 1). Loading is TribeStartTest's; the
 * version notices -13 and -17 are ExitTest's and VersionCheckTest's.
 */
public class StartupTest {
    /** What the phone was asked to open (the emulator reports each platformRequest as a message). */
    static final Vector opened = new Vector();

    static {
        // Registered once when the class loads, so opened keeps growing across tests; the page
        // test therefore searches the whole vector rather than its last entry.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                opened.addElement(text);
            }
        });
    }

    @Before
    public void title() throws Exception {
        AccountTest.title("tester", "secret", "1");
    }

    /**
     * Every notice here carries nothing but its text, so the payload is a single string.
     */
    static Wire.Bytes text(String s) throws Exception {
        return new Wire.Bytes().str(s);
    }

    @Test
    public void aPlainNoticeShowsItsTextUntilClosed() throws Exception {
        Wire.push(-1, text("hello"));
        assertTrue(AccountTest.waitDialog(-1).message.startsWith("hello"));
        Emulated.press(-5);
        AccountTest.waitNoDialog();
        // Closing the plain notice leaves menu 186 showing, the menu title() put up.
        assertEquals(186, BasePanel.menuState.menuId);
    }

    @Test
    public void aDisconnectNoticeReportsBackAndItsClosingReturnsToTheTitle() throws Exception {
        Wire wire = World.enter();
        Wire.push(-9, text("kicked"));
        assertTrue(AccountTest.waitDialog(-9).message.startsWith("kicked"));
        // The -9 notice sets the disconnected flag and also makes the client send command 8 on the
        // wire World.enter opened.
        assertTrue(NetMessage.disconnected);
        assertTrue(wire.sent(8));
        Emulated.press(-5);
        AccountTest.waitMenu(186);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void aFatalNetworkNoticeReturnsToTheTitle() throws Exception {
        World.enter();
        Wire.push(-11, text("lost"));
        assertTrue(AccountTest.waitDialog(-11).message.startsWith("lost"));
        Emulated.press(-5);
        AccountTest.waitMenu(186);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void anEmptyCharacterListWaitsForTheNoticeThatOpensCreation() throws Exception {
        Wire.install();
        // A character list with a count of zero opens nothing by itself; settle gives the client
        // time to handle it before the check that menu 186 is still up.
        Wire.push(1, new Wire.Bytes().s8(0));
        Emulated.settle(3);
        assertEquals(186, BasePanel.menuState.menuId);
        Wire.push(-12, text("create one"));
        AccountTest.waitMenu(194);
        // The creation text shows as a kind -1 dialog even though it was pushed as -12.
        assertTrue(AccountTest.waitDialog(-1).message.startsWith("create one"));
    }

    @Test
    public void anOfficialNoticeShowsInItsWindowUntilClosed() throws Exception {
        Wire.push(-14, text("news"));
        NamedEntry notice = AccountTest.waitDialog(-14);
        assertEquals(2, notice.kind);
        assertEquals("news", notice.message);
        Emulated.press(-7);
        AccountTest.waitNoDialog();
        assertTrue(Tribe.game.running);
    }

    @Test
    public void aPageNoticeOpensThePage() throws Exception {
        Wire.push(-16, text("http://127.0.0.1/news"));
        Emulated.waitFor("the page", new Emulated.Condition() {
            public boolean holds() {
                return opened.toString().indexOf("http://127.0.0.1/news") >= 0;
            }
        });
    }

    @Test
    public void anExitNoticeShowsItsTextAlsoBeforeAGameConnection() throws Exception {
        Wire.push(-18, text("closed today"));
        // Pushed as -18 but looked up as dialog -100, and with no World.enter, so no game
        // connection exists when it arrives.
        assertTrue(AccountTest.waitDialog(-100).message.startsWith("closed today"));
    }
}
