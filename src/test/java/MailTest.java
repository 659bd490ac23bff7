/*
 * Drives the client's mail screens with emulated keys and taps, checks each command the client
 * writes to the Wire, and feeds it scripted server replies. One Wire comes from World.enter() once
 * per class. Each test starts on the map with no dialog and an empty record of sent commands. The
 * helpers build on each other: openList answers cmd 48 with records made by mail, openMail opens
 * the one mail, replyTo reaches the sending menu 235, and itemForm goes on to the item form 35.
 * Form elements are found through button, which matches on an element's payload rather than its
 * position.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** §12 Mail: mailbox 9, lists 117/118, reading 124, cancelling 123, sending 235/236/237/35, notice 98. */
public class MailTest {
    static Wire wire;

    @BeforeClass
    public static void enter() throws Exception {
        // The bag is pushed once for the class, and its order matters: itemForm(0) picks the herb
        // (id 900, count 5) and itemForm(1) picks the sword.
        wire = World.enter();
        // The bag: 5 herbs, and a sword whose name data marks it 已绑定 (bound).
        Wire.push(44, new Wire.Bytes().s8(2).s8(1).s32(900).s16(0).str("herb").s8(3).s32(0).s8(5)
                .s8(50).s32(901).s16(0).str("sword").s8(4).s32(8).raw(new byte[] {0, 0, 0, 3, 0, 0, 0, 0}).s8(1));
    }

    @Before
    public void backToTheMap() throws Exception {
        // Leftover dialogs are dropped, then key -7 is pressed until the menu id is 0, so each
        // test starts on the map.
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        // Forgetting comes last, so the commands caused by leaving menus are not seen by the test.
        wire.forget();
    }

    /**
     * A menu counts as open only when its id matches and its step is 1.
     */
    static void waitMenu(final int id) throws Exception {
        Emulated.waitFor("menu " + id, new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.menuId == id && BasePanel.menuState.step == 1;
            }
        });
    }

    /** Moves along the form's elements to the nth one of the given type (2 input, 17 choice) and fires it. */
    static void element(int type, int nth) throws Exception {
        ChatLog box = Screen.dialogPanel;
        int index = -1;
        for (int i = 0; i < box.buttons.size() && nth >= 0; i++) {
            if (((int[]) ((Object[]) box.buttons.elementAt(i))[0])[0] == type && nth-- == 0) {
                index = i;
            }
        }
        assertTrue(index >= 0);
        while (box.selectedIndex != index) {
            Emulated.press(-4);
        }
        Emulated.press(-5);
    }

    /** Moves along the form's elements to the one whose payload is label and fires it. */
    static void button(Object label) throws Exception {
        ChatLog box = Screen.dialogPanel;
        // Each round reads the payload of the element now selected and then presses -4, so the
        // search starts wherever the selection is and checks up to size + 1 selections. A null
        // label matches a null payload, such as the attachment slot in itemForm.
        for (int i = 0; i <= box.buttons.size(); i++) {
            Object payload = ((Object[]) box.buttons.elementAt(box.selectedIndex))[1];
            if (label == null ? payload == null : label.equals(payload)) {
                Emulated.press(-5);
                return;
            }
            Emulated.press(-4);
        }
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < box.buttons.size(); i++) b.append(((Object[]) box.buttons.elementAt(i))[1]).append('|');
        fail("no element " + label + " in menu " + BasePanel.menuState.menuId + ": " + b);
    }

    /** The server's answer to the profile request (cmd 6) that a form about another player sends. */
    static void profile(int uid) throws Exception {
        // Returns without replying when no cmd 6 went out, so callers can use it whether or not
        // the form asked for the profile.
        if (!wire.sent(6)) {
            return;
        }
        // The fields must follow the order in which the client reads reply 6: eight ints, then 100
        // and 100, two shorts of 1 and eleven zero shorts. Changing the size of any group shifts
        // every field after it.
        Wire.Bytes b = new Wire.Bytes().s32(uid).str("Bob").str("").s8(1).s8(0).s8(0).s8(20);
        for (int i = 0; i < 8; i++) {
            b.s32(0);
        }
        b.s32(100).s32(100).s16(1).s16(1);
        for (int i = 0; i < 11; i++) {
            b.s16(0);
        }
        wire.reply(6, b.str("").s8(0).str("").str("").str(""));
    }

    /**
     * Gives the first queued message up to its first newline, trimmed, or null when nothing is
     * queued. The message must contain a '\n', because otherwise indexOf returns -1 and
     * substring(0, -1) throws.
     */
    static String dialog() {
        if (GameCanvas.dialogQueue.isEmpty()) {
            return null;
        }
        String message = ((NamedEntry) GameCanvas.dialogQueue.firstElement()).message;
        return message.substring(0, message.indexOf('\n')).trim();
    }

    /**
     * Appends one mail record: the id, the sender uid and name Bob, an attachment of itemId, then
     * the payment, the text and a flag. Tests pass flag 2 for a mail asking payment and 3 for a
     * text mail.
     */
    static Wire.Bytes mail(Wire.Bytes b, int id, int sender, int itemId, int money, String text, int flag) throws Exception {
        b.s32(id).s32(sender).str("Bob");
        b.s8(1).s32(itemId).s16(0).str("herb").s8(3).s32(0).s8(2);
        return b.s32(money).str(text).s8(flag);
    }

    /** Opens the mailbox (menu 31 row 9) and list 117 or 118, and answers cmd 48 with these mails. */
    static void openList(int row, Wire.Bytes mails) throws Exception {
        // For row 1, key -2 moves down one row before -5 fires. The first byte of cmd 48 is row +
        // 1, so list 117 is asked for with 1 and list 118 with 2.
        Emulated.press(-7);
        Emulated.press(57);
        if (row == 1) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
        DataInputStream in = wire.last(48);
        assertEquals(row + 1, in.readByte());
        wire.reply(48, mails);
        waitMenu(117 + row);
    }

    static void openMail(int sender, int money, String text, int flag) throws Exception {
        openList(0, mail(new Wire.Bytes().s8(1), 500, sender, 900, money, text, flag));
        Emulated.press(-5);
        waitMenu(124);
    }

    @Test
    public void acceptingPaidMailAsksFirstThenAnswers51() throws Exception {
        // Set to 2 so the next assertion shows that opening the mail clears the count to 0.
        Player.unreadMail = 2;
        openMail(77, 30, "", 2);
        assertEquals(0, Player.unreadMail);
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("\u4ed8\u6b3e:30") >= 0);
        // This button only raises a dialog quoting the 30 to pay. Cmd 51 (mail 500, status 1) goes
        // out only after -5 confirms, and its empty answer empties receivedMail.
        button("\u63a5\u53d7");
        assertTrue(dialog().indexOf("30\u91d1\u94b1") >= 0);
        assertFalse(wire.sent(51));
        Emulated.press(-5);
        DataInputStream in = wire.last(51);
        assertEquals(500, in.readInt());
        assertEquals(1, in.readByte());
        wire.reply(51, new Wire.Bytes());
        assertEquals(0, ItemRecord.receivedMail.size());
    }

    @Test
    public void rejectAnswersAtOnceAndTextMailHasDeleteOnly() throws Exception {
        openMail(77, 30, "", 2);
        // Rejecting asks nothing: 51 leaves at once with status 2, and the client returns to list
        // 117.
        button("\u62d2\u7edd");
        assertNull(dialog());
        DataInputStream in = wire.last(51);
        assertEquals(500, in.readInt());
        assertEquals(2, in.readByte());
        assertEquals(117, BasePanel.menuState.menuId);
        Emulated.press(-7);
        // Forgotten so that the later wire.last(51) reads the delete and not the reject.
        wire.forget();
        // Sender 0 gives the title checked below. The '<' and '>' in the text are shown as spaces,
        // so "hi <b>" reads "hi  b ".
        openMail(0, 0, "hi <b>", 3);
        assertEquals("\u5b98\u65b9\u90ae\u4ef6", BasePanel.menuState.titles[0]);
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("hi  b ") >= 0);
        for (int i = 0; i < Screen.dialogPanel.buttons.size(); i++) {
            Object label = ((Object[]) Screen.dialogPanel.buttons.elementAt(i))[1];
            assertFalse(label.equals("\u56de\u590d") || label.equals("\u63a5\u53d7"));
        }
        button("\u5220\u9664");
        assertNull(dialog());
        in = wire.last(51);
        in.readInt();
        assertEquals(1, in.readByte());
    }

    @Test
    public void cancellingSentMailSends51Status3() throws Exception {
        // Row 1 opens list 118. Firing mail 600 opens menu 123, whose button sends 51 with status
        // 3, and the empty answer empties sentMail.
        openList(1, mail(new Wire.Bytes().s8(1), 600, 77, 900, 10, "", 2));
        Emulated.press(-5);
        waitMenu(123);
        assertEquals("\u5df2\u53d1\u90ae\u4ef6", BasePanel.menuState.titles[0]);
        button("\u53d6\u6d88\u53d1\u9001");
        DataInputStream in = wire.last(51);
        assertEquals(600, in.readInt());
        assertEquals(3, in.readByte());
        wire.reply(51, new Wire.Bytes());
        assertEquals(0, ItemRecord.sentMail.size());
    }

    /** Reply (回复) on a mail opens menu 235 for its sender; returns there. */
    static void replyTo() throws Exception {
        // Menu 235 keeps the recipient in data[1], so every form opened from it writes 77 as the
        // first int of cmd 49.
        openMail(77, 0, "hello", 3);
        button("\u56de\u590d");
        waitMenu(235);
        assertEquals(77, ((GuildMember) ((Object[]) BasePanel.menuState.data)[1]).id);
    }

    @Test
    public void moneyGiftNeedsAnAmountAboveZero() throws Exception {
        replyTo();
        Emulated.press(49);
        profile(77);
        waitMenu(236);
        button("\u53d1\u9001\u90ae\u4ef6");
        assertEquals("\u8bf7\u586b\u5199\u8d60\u9001\u91d1\u989d\uff01", dialog());
        Emulated.press(-5);
        // The amount field is found by its payload, first its empty text and later its typed text
        // "0".
        button("");
        Emulated.type("0");
        button("\u53d1\u9001\u90ae\u4ef6");
        assertEquals("\u8d60\u9001\u91d1\u989d\u4e0d\u80fd\u4e3a0\uff01", dialog());
        Emulated.press(-5);
        assertFalse(wire.sent(49));
        button("0");
        Emulated.type("250");
        button("\u53d1\u9001\u90ae\u4ef6");
        // Cmd 49 reads as: the recipient 77, item 0, a byte, the amount 250, the text and kind 1.
        // Forms 237 and 35 write kinds 3 and 2.
        DataInputStream in = wire.last(49);
        assertEquals(77, in.readInt());
        assertEquals(0, in.readInt());
        in.readByte();
        assertEquals(250, in.readInt());
        assertEquals("", GameCanvas.readString(in));
        assertEquals(1, in.readByte());
    }

    @Test
    public void textMailCarriesItsText() throws Exception {
        replyTo();
        Emulated.press(51);
        profile(77);
        waitMenu(237);
        button("\u53d1\u9001\u90ae\u4ef6");
        assertEquals("\u8bf7\u4e66\u5199\u4fe1\u4ef6\uff01", dialog());
        Emulated.press(-5);
        button("");
        String text = "Meet me at the east gate of the village at dusk, bring the herbs.";
        // Only the first 50 characters are typed, and cmd 49 carries them unchanged with kind 3.
        Emulated.type(text.substring(0, 50));
        button("\u53d1\u9001\u90ae\u4ef6");
        DataInputStream in = wire.last(49);
        assertEquals(77, in.readInt());
        in.readInt();
        in.readByte();
        in.readInt();
        assertEquals(text.substring(0, 50), GameCanvas.readString(in));
        assertEquals(3, in.readByte());
    }

    @Test
    public void newMailNoticeCountsAndTheLetterOpensTheMailbox() throws Exception {
        // Reply 98 with byte 18 and count 3 sets unreadMail to 3 and adds a notice to the top
        // banner.
        Wire.push(98, new Wire.Bytes().s8(18).s32(3));
        assertEquals(3, Player.unreadMail);
        assertTrue(GameCanvas.topBannerPanel.lines.toString().indexOf("\u60a8\u6709\u65b0\u5feb\u9012\u8bf7\u67e5\u6536\uff01") >= 0);
        // The letter icon lies at 46 + screenWidth / 5 + 5. On a 240-pixel-wide screen that is 46
        // + 48 + 5 = 99, and tapping there at y 7 opens menu 9.
        int x = 46 + Screen.screenWidth / 5 + 5;
        Emulated.tap(x, 7);
        waitMenu(9);
    }

    /** Item-for-payment mail 35: picks the attachment from the bag (picker 42) with the given right moves. */
    static void itemForm(int moves) throws Exception {
        // Key 50 opens form 35. button(null) fires the attachment slot, whose payload is null,
        // which opens picker 42, where each -4 moves one bag item right.
        replyTo();
        Emulated.press(50);
        profile(77);
        waitMenu(35);
        button(null);
        waitMenu(42);
        for (int i = 0; i < moves; i++) {
            Emulated.press(-4);
        }
        Emulated.press(-5);
        waitMenu(35);
    }

    @Test
    public void itemMailCarriesTheItemAndItsPayment() throws Exception {
        itemForm(0);
        assertEquals("<\u7269\u54c1900\u6570\u91cf5>", ActionHandler.attachmentText);
        button("");
        Emulated.type("40");
        button("\u53d1\u9001\u90ae\u4ef6");
        // Cmd 49 carries the recipient 77, item 900, count byte 5, payment 40, the text and kind
        // 2. The client then returns to list 117.
        DataInputStream in = wire.last(49);
        assertEquals(77, in.readInt());
        assertEquals(900, in.readInt());
        assertEquals(5, in.readByte());
        assertEquals(40, in.readInt());
        GameCanvas.readString(in);
        assertEquals(2, in.readByte());
        assertEquals(117, BasePanel.menuState.menuId);
    }

    @Test
    public void itemMailRefusesNoItemABoundItemAndNoPayment() throws Exception {
        replyTo();
        Emulated.press(50);
        profile(77);
        waitMenu(35);
        button("\u53d1\u9001\u90ae\u4ef6");
        // Sending without an item is refused. -5 closes the dialog and two -7 presses leave the
        // form, so itemForm can start again from a mail.
        assertEquals("\u8bf7\u5148\u9009\u62e9\u4ea4\u6613\u7269\u54c1\uff01", dialog());
        Emulated.press(-5);
        Emulated.press(-7);
        Emulated.press(-7);
        // One right move picks the sword, which is refused.
        itemForm(1);
        button("\u53d1\u9001\u90ae\u4ef6");
        assertEquals("\u4e0d\u53ef\u4ee5\u64cd\u4f5c\u8be5\u7269\u54c1", dialog());
        Emulated.press(-5);
        Emulated.press(-7);
        Emulated.press(-7);
        itemForm(0);
        button("");
        Emulated.type("0");
        button("\u53d1\u9001\u90ae\u4ef6");
        assertEquals("\u4ed8\u6b3e\u91d1\u989d\u4e0d\u80fd\u4e3a0\uff01", dialog());
        // a field emptied again, whose text is a new empty string
        Emulated.press(-5);
        button("0");
        Emulated.type(new String(""));
        button("\u53d1\u9001\u90ae\u4ef6");
        assertEquals("\u4ed8\u6b3e\u91d1\u989d\u4e0d\u80fd\u4e3a0\uff01", dialog());
        // None of the refused sends wrote cmd 49.
        assertFalse(wire.sent(49));
    }
}
