import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator without a screen and with no game server running, as the
 * README's start command does.
 */
public class TribeStartTest {
    @Test
    public void loadsToTheTitleMenuWhichShowsTheNetworkErrorAndAnswersKeys() throws Exception {
        // A port nothing listens on, since a stand-in started by hand may hold the one /vn.bin names.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String url = "http://127.0.0.1:" + free.getLocalPort() + "/center/GameComm";
        free.close();
        Emulated.start();
        // The first paint reads /vn.bin; three paints later loading makes its request thread, which
        // takes the addresses. In between, on the paint thread, every address is set to the free port.
        final Vector inTime = new Vector();
        GameCanvas.display.callSerially(new Runnable() {
            public void run() {
                if (GameCanvas.needsInit) {
                    GameCanvas.display.callSerially(this);
                    return;
                }
                if (HttpPacketThread.lastUrlIndex == -1) {
                    for (int i = 0; i < GameCanvas.serverUrls.length; i++) {
                        GameCanvas.serverUrls[i] = url;
                    }
                }
                inTime.addElement(Boolean.valueOf(HttpPacketThread.lastUrlIndex == -1));
            }
        });
        Emulated.waitFor("the addresses", new Emulated.Condition() {
            public boolean holds() {
                return !inTime.isEmpty();
            }
        });
        assertTrue("the addresses were set before the first request", ((Boolean) inTime.firstElement()).booleanValue());
        Emulated.waitForMenu(186);
        assertTrue(Tribe.version.startsWith("26."));
        Emulated.waitFor("the network error", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        assertEquals(-11, ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId);
        Emulated.press(-5);
        Emulated.waitFor("the dialog to close", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogQueue.isEmpty();
            }
        });
        final int before = BasePanel.menuState.selectedIndex;
        Emulated.press(-2);
        assertEquals(before + 1, BasePanel.menuState.selectedIndex);
    }
}
