import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator without a screen and with no game server running, as the
 * README's start command does.
 */
public class TribeStartTest {
    @Test
    public void loadsToTheTitleMenuWhichShowsTheNetworkErrorAndAnswersKeys() throws Exception {
        Emulated.start();
        Emulated.waitFor("the title menu", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState != null && BasePanel.menuState.menuId == 186;
            }
        });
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
