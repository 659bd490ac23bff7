import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** §16: the system settings menu 7 and what it saves (the restart itself is in QuitTest). */
public class SettingsTest {
    private static Wire wire;

    @Before
    public void onTheMap() throws Exception {
        if (wire == null) {
            wire = World.enter();
        }
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        wire.forget();
    }

    static String[] rows() {
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    /** Moves the list cursor to the row starting with label and presses OK. */
    static void choose(String label) throws Exception {
        String[] rows = rows();
        int row = 0;
        while (!rows[row].startsWith(label)) {
            row++;
        }
        while (BasePanel.menuState.selectedIndex != row) {
            Emulated.press(BasePanel.menuState.selectedIndex < row ? -2 : -1);
        }
        Emulated.press(-5);
    }

    /** Moves the form's cursor to its n-th element of this type (3 button, 17 choice, 2 input) and presses OK. */
    static void element(int type, int n) throws Exception {
        ChatLog panel = Screen.dialogPanel;
        int index = -1;
        for (int i = 0; n >= 0; i++) {
            if (((int[]) ((Object[]) panel.buttons.elementAt(i))[0])[0] == type) {
                index = i;
                n--;
            }
        }
        while (panel.selectedIndex != index) {
            Emulated.press(-4);
        }
        Emulated.press(-5);
    }

    /** The text of the dialog on screen, once one shows. */
    static String message() throws Exception {
        Emulated.waitFor("a dialog", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        return ((NamedEntry) GameCanvas.dialogQueue.firstElement()).message;
    }

    /** The game menu's 7.设置 row. */
    static void openSettings() throws Exception {
        Emulated.press(-7);
        Emulated.waitForMenu(31);
        Emulated.press(55);
        Emulated.waitForMenu(7);
    }

    @Test
    public void aSwitchIsSavedAndTheNextMapEntryTellsTheServer() throws Exception {
        openSettings();
        assertEquals("\u7ec4\u961f\u5f00\u5173:\u5f00\u542f", rows()[0]);
        choose("\u7ec4\u961f\u5f00\u5173");
        assertEquals("\u7ec4\u961f\u5f00\u5173:\u5173\u95ed", rows()[0]);
        assertEquals(0, GameCanvas.recordStore.loadRecord(2)[1]);
        // The weather row stays disabled whatever is pressed.
        String weather = rows()[4];
        choose("\u5929\u6c14");
        assertEquals(weather, rows()[4]);

        // Log out to the title and come back: the map entry sends the switches as one byte.
        Emulated.press(-7);
        choose("\u9000\u51fa");
        Emulated.waitForMenu(12);
        Emulated.press(49);
        wire = World.enter();
        int flags = wire.last(100).readByte();
        assertEquals(0, flags & 1);
        assertEquals(2, flags & 2);
        assertEquals(128, flags & 128);
    }

    @Test
    public void valueRowsCycleAndWrap() throws Exception {
        openSettings();
        int rows = BasePanel.visibleRows;
        choose("\u804a\u5929\u884c\u6570");
        assertEquals((rows + 1) % 6, BasePanel.visibleRows);
        assertEquals("\u804a\u5929\u884c\u6570:" + BasePanel.visibleRows, rows()[11]);
        while (BasePanel.visibleRows != 0) {
            Emulated.press(-5);
        }
        assertEquals("\u804a\u5929\u884c\u6570:0", rows()[11]);
        choose("\u83dc\u5355\u989c\u8272");
        assertEquals(1, BasePanel.themeIndex);
        choose("\u901f\u5ea6");
        assertEquals("\u901f\u5ea6:\u4e2d", rows()[13]);
        choose("\u6eda\u5c4f\u901f\u5ea6");
        assertEquals("\u6eda\u5c4f\u901f\u5ea6:1", rows()[14]);
        byte[] saved = GameCanvas.recordStore.loadRecord(2);
        assertTrue(saved.length == 1 + saved[0] + 4);
        assertEquals(1, saved[saved.length - 3]);
    }
}
