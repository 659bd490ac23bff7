/*
 * Tests the character screens after login. Each test starts from the title with a fresh Wire and
 * pushes the character list (reply 1) or the line list (reply 4). It waits for the menu that reply
 * opens, drives it with keys, and then reads the command sent back (4, 3 or 5) field by field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** Character select, line choice, delete and create (jobs.md section 3). */
public class CharacterTest {
    private Wire wire;

    @Before
    public void title() throws Exception {
        AccountTest.title("tester", "secret", "1");
        wire = Wire.install();
    }

    /** The game server's character list (reply 1): id, name, figure per character. */
    static Wire.Bytes roles(int count) throws Exception {
        // The count byte comes first, then for each character the id 101 + i, the name "Role" + i
        // and the figure byte i. roles(2) therefore gives ids 101 and 102.
        Wire.Bytes list = new Wire.Bytes().s8(count);
        for (int i = 0; i < count; i++) {
            list.s32(101 + i).str("Role" + i).s8(i);
        }
        return list;
    }

    /**
     * Sends happen after the key presses on the client's own timing, so the test polls until the
     * command is recorded.
     */
    void waitSent(final int cmd) throws Exception {
        Emulated.waitFor("cmd " + cmd, new Emulated.Condition() {
            public boolean holds() {
                return wire.sent(cmd);
            }
        });
    }

    @Test
    public void enteringACharacterSendsItsId() throws Exception {
        Wire.push(1, roles(2));
        AccountTest.waitMenu(193);
        // Moving once before firing selects the second character, so command 4 carries 102.
        Emulated.press(-4);
        Emulated.press(-5);
        waitSent(4);
        assertEquals(102, wire.last(4).readInt());
    }

    @Test
    public void theLineListOpensAndTheChosenLineIsSent() throws Exception {
        // Two lines, with ids 11 and 12, each followed by its name.
        Wire.push(4, new Wire.Bytes().s8(2).s32(11).str("\u4e00\u7ebf").s32(12).str("\u4e8c\u7ebf"));
        AccountTest.waitMenu(195);
        AccountTest.waitRows();
        assertEquals("\u9009\u62e9\u7ebf(\u89d2\u8272\u4e92\u901a)", BasePanel.menuState.titles[0]);
        assertEquals("\u4e8c\u7ebf", AccountTest.rows()[1]);
        // One step down selects the second line, and its id 12 goes out in the same command 4 that
        // enters a character.
        Emulated.press(-2);
        Emulated.press(-5);
        waitSent(4);
        assertEquals(12, wire.last(4).readInt());
    }

    @Test
    public void deletingACharacterIsSentOnlyOnceConfirmed() throws Exception {
        Wire.push(1, roles(2));
        AccountTest.waitMenu(193);
        Emulated.press(-2);
        Emulated.press(-5);
        // The confirmation dialog names the first character.
        assertTrue(AccountTest.waitDialog(3).message.indexOf("Role0") > 0);
        // Cancelling closes the dialog without sending, and a second try is needed before -6
        // confirms.
        Emulated.press(-7);
        AccountTest.waitNoDialog();
        assertFalse(wire.sent(3));
        Emulated.press(-5);
        AccountTest.waitDialog(3);
        Emulated.press(-6);
        waitSent(3);
        DataInputStream delete = wire.last(3);
        // Command 3 carries the character id 101 and a zero byte.
        assertEquals(101, delete.readInt());
        assertEquals(0, delete.readByte());
    }

    @Test
    public void creatingACharacterSendsTheChosenFigureCampAndName() throws Exception {
        Wire.push(1, roles(1));
        AccountTest.waitMenu(193);
        Emulated.press(-4);
        Emulated.press(-5);
        AccountTest.waitMenu(194);
        // A default nickname is already set when the create menu 194 opens.
        assertEquals("\u6e38\u5ba2", BasePanel.nickname);
        Emulated.press(-4);
        Emulated.press(-1);
        Emulated.press(-5);
        Emulated.type("Hero");
        Emulated.settle(2);
        // the camp comes after the name here: the typed name must stay
        Emulated.press(-1);
        Emulated.press(-1);
        Emulated.press(-4);
        assertTrue(Screen.listBox.lines.firstElement().toString().startsWith("\u6c5f\u6e56\u8c6a\u6770"));
        Emulated.press(-6);
        waitSent(5);
        DataInputStream create = wire.last(5);
        // The name comes first, then three bytes set by the key presses above.
        assertEquals("Hero", AccountTest.str(create));
        assertEquals(1, create.readByte());
        assertEquals(1, create.readByte());
        assertEquals(3, create.readByte());
    }
}
