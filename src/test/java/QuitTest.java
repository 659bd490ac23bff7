import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * §18 exit and §16 saved state: the player changes settings, leaves through 12 -> 209, and the next
 * start of the game on the same phone (a second JVM sharing the emulator's file record store)
 * restores them. Ending the game ends this JVM's client, so the test of 退出 runs its client in a JVM of its own.
 */
public class QuitTest {
    /** Starts the MIDlet with its record store in files under home, as Emulated.start does otherwise. */
    static void start(String home) throws Exception {
        System.setProperty("user.home", home);
        Emulated.start(new String[] {"--rms", "file"});
        Emulated.waitForMenu(186);
    }

    /** The next start: reports what loading restored once the title menu shows. */
    public static final class NextStart {
        public static void main(String[] args) throws Exception {
            start(args[0]);
            System.out.println("restored " + GameCanvas.featureFlags[2] + " " + BasePanel.visibleRows + " "
                    + BasePanel.themeIndex);
            System.exit(0);
        }
    }

    @Test
    public void leavingSavesAndOpensTheWapHomeAndTheNextStartRestoresTheSettings() throws Exception {
        File home = File.createTempFile("phone", "");
        home.delete();
        home.mkdir();
        final Vector requests = new Vector();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                requests.addElement(title + text);
            }
        });
        start(home.getPath());
        World.enter();
        SettingsTest.openSettings();
        SettingsTest.choose("\u9644\u8fd1\u73a9\u5bb6");
        SettingsTest.choose("\u804a\u5929\u884c\u6570");
        SettingsTest.choose("\u83dc\u5355\u989c\u8272");
        exitScreen();
        Emulated.press(-6);
        Emulated.waitFor("the WAP home", new Emulated.Condition() {
            public boolean holds() {
                return requests.toString().indexOf("http://wap.gamehost.example/?username=&version=" + Tribe.version) >= 0;
            }
        });
        assertNotNull(GameCanvas.recordStore.loadRecord(4));

        assertEquals("restored false 4 1", run("QuitTest$NextStart", home.getPath(), "restored "));
        delete(home);
    }

    /** Another start on a new phone that leaves the map through 209's 退出: reports whether the page would open. */
    public static final class LeaveByExit {
        public static void main(String[] args) throws Exception {
            try {
                World.enter();
                exitScreen();
                Emulated.press(-7);
                Emulated.waitFor("the end of the frame loop", new Emulated.Condition() {
                    public boolean holds() {
                        return !Tribe.game.running;
                    }
                });
                System.out.println("left, opening the page " + GameCanvas.autoConnect);
            } finally {
                // the emulator's threads would keep this JVM alive
                System.exit(0);
            }
        }
    }

    @Test
    public void theExitScreensRightKeyEndsTheGameWithoutOpeningThePage() throws Exception {
        assertEquals("left, opening the page false", run("QuitTest$LeaveByExit", "", "left"));
    }

    /** Closes the menu on screen and leaves through the game menu's 退出 and 2 to the exit screen 209. */
    static void exitScreen() throws Exception {
        ExitTest.leave(50, 209);
    }

    /** Runs main in a second JVM and returns its last line that starts with prefix. */
    static String run(String main, String arg, String prefix) throws Exception {
        Process next = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java",
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), main, arg})
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(next.getInputStream()));
        String found = null;
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        next.waitFor();
        return found;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
