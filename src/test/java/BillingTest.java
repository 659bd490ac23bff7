/*
 * Drives the top-up menu 6 through the running client and checks what each payment channel asks of
 * the phone, the platform or the server. The shared Wire is opened once, and before each test the
 * client is brought back to the map, its record of sent commands is cleared, a list of eight
 * channels is pushed as reply 113 and menu 6 is opened from menu 31. Each test then picks a
 * channel by name, works its form with key presses, and checks the printed output, the platform
 * request log or the request (114 or 115) that was sent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/**
 * §17 top-up and the payment checks: every channel of menu 6 and what it asks of the phone, the
 * platform or the server. The SMS stand-in sends nothing and the platform stand-ins pay nothing.
 */
public class BillingTest {
    /**
     * Static so that one connection serves every test; the guard in onTheMap opens it only for the
     * first test.
     */
    private static Wire wire;

    @Before
    public void onTheMap() throws Exception {
        // Only the first test enters the world and starts the ExitTest listener, and later tests
        // reuse both.
        if (wire == null) {
            wire = World.enter();
            ExitTest.listen();
        }
        // A dialog left over from an earlier test would take the key presses below, so the queue
        // and dialog mode are cleared first.
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // Each press of -7 backs out one level until the map (menu 0) is showing.
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        // After forget, wire.sent and wire.last only see this test's traffic.
        wire.forget();
        // The channel list the server sends: name, kind, value, second value, help text.
        Wire.Bytes channels = new Wire.Bytes().s8(8);
        channel(channels, "1.sms", 1, "CZ88", "10661234");
        channel(channels, "2.code", 2, "YZ", "1066999");
        channel(channels, "3.cardA", 3, "10|30|50", "7");
        channel(channels, "4.cardB", 3, "20|100", "8");
        // The two numbers split on '|' become Tribe.shortCode 12 and Tribe.intCode 345 in
        // platformPaymentIsNeverTakenAsMade.
        channel(channels, "5.qb", 5, "12|345", "");
        channel(channels, "6.wap", 7, "http://pay.example/", "");
        // The activation test expects this second value, 101, to come back as the first int of
        // request 114.
        channel(channels, "7.key", 0, "", "101");
        // Kind 9 is left out of the listed rows: ucPayIsListedOnlyWithUc sees seven rows ending at
        // 7.key.
        channel(channels, "8.uc", 9, "", "");
        // The list is pushed before the menu opens, so menu 6 builds its rows from these channels.
        Wire.push(113, channels);
        Emulated.press(-7);
        Emulated.waitForMenu(31);
        Emulated.press(54);
        Emulated.waitForMenu(6);
    }

    /**
     * Writes one record in the order the client reads it. The help text is "about " plus the name,
     * which is the prefix topUp checks.
     */
    private static void channel(Wire.Bytes channels, String name, int kind, String value, String second) throws Exception {
        channels.str(name).s8(kind).str(value).str(second).str("about " + name);
    }

    /** Chooses the channel and confirms its explanation. */
    private static void topUp(String name) throws Exception {
        SettingsTest.choose(name);
        assertTrue(SettingsTest.message().startsWith("about " + name));
        // Accepts the explanation dialog so that the channel's own form or action follows.
        Emulated.press(-6);
    }

    /**
     * The card test uses n 0 and 1 for the card number and the password, and request 114 shows
     * them in that order.
     */
    private static void input(int n, String text) throws Exception {
        SettingsTest.element(2, n);
        Emulated.type(text);
    }

    @Test
    public void ucPayIsListedOnlyWithUc() throws Exception {
        // Eight channels were pushed but only seven rows show.
        assertEquals(7, SettingsTest.rows().length);
        assertEquals("7.key", SettingsTest.rows()[6]);
    }

    @Test
    public void smsTopUpAsksThePhoneToSendItsTextAndNothingReachesTheServer() throws Exception {
        // System.out is swapped to catch the line the client prints for the text message, and the
        // finally block restores it so that later tests print normally.
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            topUp("1.sms");
            Emulated.waitFor("the text message", new Emulated.Condition() {
                public boolean holds() {
                    return printed.toString().indexOf("sms://10661234: CZ88") > 0;
                }
            });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().indexOf("sms://10661234: CZ88") > 0);
        assertFalse(GameCanvas.dialogMode);
        // The text message goes through the phone alone, so neither server request may appear.
        assertFalse(wire.sent(114) || wire.sent(115));
    }

    @Test
    public void codeTopUpSendsTheCodeTypedAndShowsTheServersHelp() throws Exception {
        // The help reply is queued before the channel is chosen, so it is there when form 196 asks
        // for it.
        Wire.push(109, new Wire.Bytes().str("help from server"));
        topUp("2.code");
        Emulated.waitForMenu(196);
        input(0, "4321");
        SettingsTest.element(3, 0);
        // Request 115 carries an empty string first, then the typed code.
        DataInputStream code = wire.last(115);
        assertEquals("", GameCanvas.readString(code));
        assertEquals("4321", GameCanvas.readString(code));
        SettingsTest.element(3, 2);
        // The substring keeps the first 16 characters, the exact length of "help from server".
        assertEquals("help from server", SettingsTest.message().substring(0, 16));
    }

    @Test
    public void cardTopUpNeedsNumberPasswordAndValueAndOffersEachCardsOwnValues() throws Exception {
        topUp("3.cardA");
        Emulated.waitForMenu(197);
        // Confirming the empty form shows a prompt instead of sending, and -5 closes that prompt;
        // 114 must still be unsent.
        Emulated.press(-6);
        assertTrue(SettingsTest.message().startsWith("\u8bf7\u586b\u5199\u5361\u53f7"));
        Emulated.press(-5);
        assertFalse(wire.sent(114));
        input(0, "1234567890123");
        input(1, "pw");
        // Picks value index 1 of this channel's "10|30|50", which is 30, the int that ends request
        // 114.
        SettingsTest.element(17, 1);
        Emulated.press(-6);
        DataInputStream card = wire.last(114);
        // Request 114 starts with the channel's second value, 7, then the card number, the
        // password and an empty string.
        assertEquals(7, card.readInt());
        assertEquals("1234567890123", GameCanvas.readString(card));
        assertEquals("pw", GameCanvas.readString(card));
        assertEquals("", GameCanvas.readString(card));
        assertEquals(30, card.readInt());

        Emulated.waitForMenu(6);
        topUp("4.cardB");
        Emulated.waitForMenu(197);
        // The form of 4.cardB offers 100 and not 30, so the value choices come from each channel's
        // own value string.
        String form = Screen.dialogPanel.lines.toString();
        assertTrue(form.indexOf("100\u5143") > 0);
        assertTrue(form.indexOf("30\u5143") < 0);
    }

    @Test
    public void platformPaymentIsNeverTakenAsMade() throws Exception {
        // choose, not topUp: the platform channel gets no explanation step, and its two codes are
        // set at once.
        SettingsTest.choose("5.qb");
        assertEquals(12, Tribe.shortCode);
        assertEquals(345, Tribe.intCode);
        // After three settle rounds the client is still on menu 6 with no dialog and no request,
        // so nothing counts as paid.
        Emulated.settle(3);
        assertEquals(6, BasePanel.menuState.menuId);
        assertFalse(GameCanvas.dialogMode);
        assertFalse(wire.sent(114) || wire.sent(115));
    }

    @Test
    public void wapTopUpOpensThePaymentPage() throws Exception {
        topUp("6.wap");
        Emulated.waitFor("the payment page", new Emulated.Condition() {
            public boolean holds() {
                // ExitTest records the platform requests, and the URL is the channel's value.
                return ExitTest.requests.toString().indexOf("URL: http://pay.example/") > 0;
            }
        });
    }

    @Test
    public void activationCodeIsSentOnlyOnceTyped() throws Exception {
        topUp("7.key");
        Emulated.waitForMenu(301);
        // Confirming before anything is typed sends nothing.
        Emulated.press(-6);
        assertFalse(wire.sent(114));
        input(0, "KEY1");
        Emulated.press(-6);
        DataInputStream key = wire.last(114);
        // Request 114 carries the channel's second value, 101, then the typed key.
        assertEquals(101, key.readInt());
        assertEquals("KEY1", GameCanvas.readString(key));
    }

    @Test
    public void secondConfirmationNeedsTheCodeShown() throws Exception {
        // Reply 120 carries two ints, 44 and 5, and the question text.
        Wire.push(120, new Wire.Bytes().s32(44).s32(5).str("sell?"));
        SettingsTest.message();
        // Keys 49 and 56 are a wrong entry, so confirming sends nothing. After -3, the key 48 +
        // uid % 10000 is entered, and the confirmation then goes out.
        Emulated.press(49);
        Emulated.press(56);
        Emulated.press(-6);
        assertFalse(wire.sent(120));
        Emulated.press(-3);
        Emulated.press(48 + Player.self.uid % 10000);
        Emulated.press(-6);
        DataInputStream yes = wire.last(120);
        // The answer echoes both ints and adds byte 1 as the yes.
        assertEquals(44, yes.readInt());
        assertEquals(5, yes.readInt());
        assertEquals(1, yes.readByte());
    }
}
