/*
 * Exercises event features through NPC talk and through prompts the server pushes. Login happens
 * lazily in the first @Before, and every test then starts on the map with the dialog queue cleared
 * and the traffic forgotten. talk() builds a one-NPC map, pushes it, targets that NPC and opens
 * its talk menu. From there each test chooses rows or buttons via SettingsTest and checks the
 * bodies of the requests sent, or the panel text built from fake replies. Pushes such as 168, 169
 * and 92 need no NPC and act on the map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** §15: battlefield, tournaments, rewards, quiz, prize guess, exchange and the anti-bot check, mostly through NPC talk. */
public class EventTest {
    private static Wire wire;

    /** Starts on the map once; later tests start there again with no dialog and no menu open. */
    @Before
    public void onTheMap() throws Exception {
        if (wire == null) {
            wire = World.enter();
        }
        // Cleared directly so that a dialog left open does not swallow the -7 presses used below.
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        wire.forget();
    }

    /** Enters a map whose one NPC (id 9) has this type, taps it and opens its talk menu 24 with OK. */
    private static void talk(int type) throws Exception {
        // A map 20 wide and 12 high needs 20 × 12 = 240 tile shorts, all set to 1 here.
        Wire.Bytes map = new Wire.Bytes().str("field").s8(20).s8(12);
        for (int i = 0; i < 240; i++) {
            map.s16(1);
        }
        // One NPC follows, with id 9 and the type under test; Loader later finds it by that id.
        map.s8(0).s8(1).s16(9).str("npc").s8(type).s8(0).s32(0).s8(6).s8(6).s8(0);
        byte[] blob = map.toByteArray();
        // The s32 length is 2 + blob.length because it also covers the s16 1002 written before the
        // blob.
        Wire.push(82, new Wire.Bytes().s16(1002).s8(-1).s32(2 + blob.length).s16(1002).raw(blob));
        wire.reply(88, new Wire.Bytes().s16(1002));
        // Targets the unit of the NPC with id 9 so that fire talks to it.
        World.target(Loader.findMenuEntry(9).unit);
        Emulated.press(-5);
        Emulated.waitForMenu(24);
        wire.reply(162, new Wire.Bytes().s8(0));
    }

    private static String panelText() {
        return Screen.dialogPanel.lines.toString();
    }

    @Test
    public void battlefieldListShowsTheJoinedFieldAndJoinsACampOrAtRandom() throws Exception {
        talk(123);
        SettingsTest.choose("\u53c2\u52a0\u6076\u864e\u5ce1");
        Emulated.waitForMenu(274);
        assertTrue(wire.sent(163));
        // Two fields follow, ids 1 and 2; the rows built from them number four, and only the
        // second row may end with the parenthesised mark.
        wire.reply(163, new Wire.Bytes().s8(2).s8(2).s8(1).str("east").s32(5).s8(0).s8(2).str("west").s32(7).s8(0));
        Emulated.waitFor("the field rows", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1 && SettingsTest.rows().length == 4;
            }
        });
        assertTrue(SettingsTest.rows()[1].endsWith("(\u5df2\u52a0\u5165)"));
        assertTrue(!SettingsTest.rows()[0].endsWith(")"));

        SettingsTest.choose("west");
        Emulated.waitForMenu(275);
        // Choosing west asks for its camps with cmd 164, carrying field id 2.
        assertEquals(2, wire.last(164).readByte());
        wire.reply(164, new Wire.Bytes().s8(2).s32(12).s32(30));
        // The two counts 12 and 30 from the reply must both appear in the panel text.
        assertTrue(panelText().indexOf("12\u4eba") > 0 && panelText().indexOf("30\u4eba") > 0);

        // Pressing join before a camp is picked only shows a prompt; element (17, 1) picks a camp,
        // and the next join asks for confirmation, which -6 accepts.
        SettingsTest.element(3, 0);
        assertTrue(SettingsTest.message().startsWith("\u8bf7\u9009\u62e9\u8981\u52a0\u5165\u7684\u9635\u8425"));
        Emulated.press(-5);
        SettingsTest.element(17, 1);
        SettingsTest.element(3, 0);
        assertTrue(SettingsTest.message().startsWith("\u786e\u5b9a\u52a0\u5165\u3010\u84dd\u65d7"));
        Emulated.press(-6);
        DataInputStream join = wire.last(166);
        // The join body is operation 1, field 2, camp 2.
        assertEquals(1, join.readByte());
        assertEquals(2, join.readByte());
        assertEquals(2, join.readByte());

        // Forgotten so that last(166) can only return the random join.
        wire.forget();
        SettingsTest.element(3, 1);
        DataInputStream random = wire.last(166);
        assertEquals(1, random.readByte());
        assertEquals(2, random.readByte());
        // A random join sends 3 where a chosen camp's number would go.
        assertEquals(3, random.readByte());
    }

    @Test
    public void battlefieldListEntersAndLeavesTheJoinedField() throws Exception {
        talk(123);
        SettingsTest.choose("\u53c2\u52a0\u6076\u864e\u5ce1");
        Emulated.waitForMenu(274);
        wire.reply(163, new Wire.Bytes().s8(2).s8(2).s8(1).str("east").s32(5).s8(0).s8(2).str("west").s32(7).s8(0));
        Emulated.waitFor("the field rows", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1 && SettingsTest.rows().length == 4;
            }
        });
        SettingsTest.choose("[\u8fdb\u5165");
        DataInputStream enter = wire.last(166);
        // Entering sends operation 2 with field 2, and leaving sends operation 3 with the same
        // field.
        assertEquals(2, enter.readByte());
        assertEquals(2, enter.readByte());
        SettingsTest.choose("[\u9000\u51fa");
        DataInputStream leave = wire.last(166);
        assertEquals(3, leave.readByte());
        assertEquals(2, leave.readByte());
    }

    @Test
    public void battlefieldNpcSendsHomeAndShowsThePersonalScore() throws Exception {
        talk(124);
        SettingsTest.choose("\u56de\u57ce");
        DataInputStream home = wire.last(166);
        // Going home is operation 4 with a zero byte.
        assertEquals(4, home.readByte());
        assertEquals(0, home.readByte());
        SettingsTest.choose("\u6076\u864e\u5ce1\u6f14\u5175\u573a\u4e2a\u4eba\u79ef\u5206");
        assertEquals(2, wire.last(167).readByte());
        wire.reply(167, new Wire.Bytes().s32(345));
        // The score 345 from reply 167 appears in the message after some leading text.
        assertTrue(SettingsTest.message().indexOf("\u4e2a\u4eba\u79ef\u5206\u4e3a345") > 0);
    }

    @Test
    public void battlefieldPromptAnswersWithTheDigitChosenAndScoresReachTheHud() throws Exception {
        Wire.push(168, new Wire.Bytes().s32(40).s32(25).s32(9).bool(false));
        // Push 168 sets the HUD fields directly, with no menu involved.
        assertEquals(40, GameCanvas.redScore);
        assertEquals(25, GameCanvas.blueScore);
        assertEquals(9, GameCanvas.remainingMinutes);
        Wire.push(169, new Wire.Bytes().s8(6).s8(3).s8(2).str("1.red 2.blue"));
        SettingsTest.message();
        // Key 50 (digit 2) answers the prompt; the answer body is 2, 3, 6, 2, carrying the pushed
        // bytes 3 and 6.
        Emulated.press(50);
        DataInputStream answer = wire.last(165);
        assertEquals(2, answer.readByte());
        assertEquals(3, answer.readByte());
        assertEquals(6, answer.readByte());
        assertEquals(2, answer.readByte());
    }

    @Test
    public void tournamentNpcSignsUpClaimsAndOpensTheDraw() throws Exception {
        talk(53);
        SettingsTest.choose("\u95e8\u6d3e\u6311\u6218\u8d5b");
        // Each tournament row sends its own request and value: 139 with 0 or 2, 122 with 1, and 99
        // with 7, the last of which opens menu 17.
        assertEquals(0, wire.last(139).readByte());
        SettingsTest.choose("\u6b66\u6797\u5927\u4f1a");
        assertEquals(2, wire.last(139).readByte());
        SettingsTest.choose("\u6311\u6218\u8d5b\u5956\u52b1");
        assertEquals(1, wire.last(122).readByte());
        SettingsTest.choose("\u5927\u4f1a\u5bf9\u6218\u8868");
        assertEquals(7, wire.last(99).readByte());
        Emulated.waitForMenu(17);
    }

    @Test
    public void rewardNpcsClaimRewardsAndClearThePkName() throws Exception {
        talk(40);
        SettingsTest.choose("\u7ecf\u9a8c\u5956\u52b1");
        assertEquals(2, wire.last(57).readByte());
        // Backs out of the talk menu before talking to the second NPC.
        Emulated.press(-7);
        talk(67);
        SettingsTest.choose("\u6d17\u7ea2\u84dd\u540d");
        DataInputStream clear = wire.last(117);
        assertEquals(4, clear.readByte());
        assertEquals(0, clear.readInt());
    }

    @Test
    public void quizAsksAQuestionNumbersItsAnswersAndSendsTheOneChosen() throws Exception {
        talk(79);
        SettingsTest.choose("\u667a\u529b\u95ee\u7b54");
        DataInputStream ask = wire.last(135);
        // The first ask carries -1 as the question id, because no question has been shown yet.
        assertEquals(-1, ask.readShort());
        Emulated.waitForMenu(0);
        // The question pushed has id 30, key 77 and 2 answers, which yield two buttons labelled
        // from "1 ".
        Wire.push(134, new Wire.Bytes().s16(30).s32(77).str("Q? 1 yes 2 no").s8(2));
        Emulated.waitForMenu(157);
        assertEquals(2, Screen.dialogPanel.buttons.size());
        assertEquals("1 ", ((Object[]) Screen.dialogPanel.buttons.elementAt(0))[1]);
        Emulated.press(50);
        DataInputStream answer = wire.last(135);
        assertEquals(30, answer.readShort());
        assertEquals(77, answer.readInt());
        assertEquals(2, answer.readByte());
        // A second question pushed while menu 157 is open replaces the first without leaving the
        // menu.
        Wire.push(134, new Wire.Bytes().s16(31).s32(78).str("Next?").s8(2));
        assertEquals(157, BasePanel.menuState.menuId);
        assertEquals(2, Screen.dialogPanel.buttons.size());
        // The answer buttons answer too; the question now on show is the one answered.
        SettingsTest.element(3, 0);
        answer = wire.last(135);
        assertEquals(31, answer.readShort());
        assertEquals(78, answer.readInt());
        assertEquals(1, answer.readByte());
    }

    @Test
    public void prizeGuessShowsItsListAndSendsTheOptionPicked() throws Exception {
        talk(79);
        SettingsTest.choose("\u6709\u5956\u7ade\u731c");
        Emulated.waitForMenu(144);
        // After the leading 0, 2 guesses follow, each with id, title, question and option count.
        wire.reply(124, new Wire.Bytes().s8(0).s8(2).s32(5).str("final").str("who wins?").s8(2).s32(6).str("mvp").str("who?").s8(3));
        assertTrue(panelText().indexOf("final") > 0 && panelText().indexOf("who wins?") > 0);
        // The second guess's second option button.
        SettingsTest.element(3, 3);
        DataInputStream guess = wire.last(119);
        assertEquals(124, guess.readByte());
        assertEquals(6, guess.readInt());
        assertEquals(2, guess.readInt());
    }

    @Test
    public void exchangeNpcListsTheOffersShowsTheirDetailAndExchangesTheOneChosen() throws Exception {
        talk(119);
        // Talking to the exchange NPC asks for its offers with cmd 121, sending NPC id 9 as a
        // short.
        assertEquals(9, wire.last(121).readShort());
        wire.reply(121, new Wire.Bytes().s8(2).s32(31).str("horse").str("10 gold").s32(32).str("sword").str("20 gold"));
        SettingsTest.choose("\u5151\u6362");
        Emulated.waitForMenu(141);
        Emulated.waitFor("the offers", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1;
            }
        });
        assertEquals("sword", SettingsTest.rows()[1]);
        SettingsTest.choose("sword");
        Emulated.waitForMenu(142);
        // Key 49 (digit 1) opens the detail menu 135 with the offer's name as its title.
        Emulated.press(49);
        Emulated.waitForMenu(135);
        assertEquals("sword", BasePanel.menuState.titles[0]);
        assertTrue(panelText().indexOf("20 gold") > 0);
        Emulated.press(-7);
        Emulated.press(50);
        // After backing out of the detail view, key 50 (digit 2) exchanges; the body begins with
        // 32, sword's id, and the client stays on list 141.
        assertEquals(32, wire.last(121).readByte());
        assertEquals(141, BasePanel.menuState.menuId);
    }

    @Test
    public void antiBotCheckTellsThePlayerToPressHashWhichAsksForTheCodeInItsPicture() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An in-memory 48×20 PNG stands as the picture; push 92 carries its length and then its
        // bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(48, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        Wire.push(92, new Wire.Bytes().s32(png.size()).raw(png.toByteArray()));
        assertEquals(png.size(), BasePanel.captchaData.length);
        assertTrue(GameCanvas.topBannerPanel.lines.toString().indexOf("#") > 0);
        // Key 35 is MIDP's '#' key, which opens dialog 92.
        Emulated.press(35);
        assertEquals(92, ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId);
        SettingsTest.message();
        Emulated.press(-5);
        Emulated.type("k7Q2");
        assertTrue(GameCanvas.mainDialogPanel.lines.toString().indexOf("k7Q2") > 0);
        Emulated.press(-6);
        // The typed code goes back on cmd 92 as a string, and the dialog queue is left empty.
        assertEquals("k7Q2", GameCanvas.readString(wire.last(92)));
        assertTrue(GameCanvas.dialogQueue.isEmpty());
    }
}
