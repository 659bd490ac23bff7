import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Licence checks: the server's forced-update notice -17 ends the game and sends the player to the
 * new version's download. It ends this JVM's client, so this class has this one test.
 */
public class VersionCheckTest {
    @Test
    public void aForcedUpdateEndsTheGameAndOpensTheDownload() throws Exception {
        ExitTest.listen();
        World.enter();
        Wire.push(-17, new Wire.Bytes().str("\u8bf7\u66f4\u65b0"));
        Emulated.waitFor("the notice", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        assertEquals(-17, ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId);
        Emulated.press(-5);
        Emulated.waitFor("the download", new Emulated.Condition() {
            public boolean holds() {
                return ExitTest.requests.toString().indexOf("/qudao/0/xynokia.jar") > 0;
            }
        });
        assertTrue(!Tribe.game.running);
    }
}
