/*
 * Drives the emulated client through NPC talks, the quest log and quest search, and checks the
 * requests it records on the shared wire and the menus it opens. The world is entered once per
 * class. Before each test, dialogs and menus are cleared and a map with three NPCs is pushed, and
 * its entry is answered, so every test starts beside the same NPCs. Helpers build the quest bytes
 * the server would send, read the labels of the list on screen and move the cursor to a row. All
 * tests share the wire and the client's static state, so each depends on that reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** §7: talking to NPCs, their services, the quest log and quests, on World's map with three NPCs. */
public class NpcQuestTest {
    /**
     * Returned by World.enter. Tests answer requests through it and read what was sent; forget
     * clears that record.
     */
    static Wire wire;

    @BeforeClass
    public static void enter() throws Exception {
        // Entering once is enough, because each test only reloads the map.
        wire = World.enter();
    }

    /** World's map with NPCs 1 elder (type -4: a school, quests), 2 runner (47: loop quests), 3 herald (56: notices). */
    static byte[] map() throws Exception {
        // Example: a 119-byte World map keeps bytes 0 to 99, up to just before its NPC count. The
        // three NPCs written below then replace its one NPC, and the final zero stands where the
        // overlay count was cut off.
        byte[] world = World.map();
        Wire.Bytes map = new Wire.Bytes();
        // World's map up to its NPC count (its one NPC and the overlay count take 19 bytes), then ours.
        int npcs = world.length - 19;
        map.raw(subArray(world, 0, npcs));
        map.s8(3).s16(1).str("elder").s8(-4).s8(0).s32(0).s8(6).s8(6)
                .s16(2).str("runner").s8(47).s8(0).s32(0).s8(8).s8(2)
                .s16(3).str("herald").s8(56).s8(0).s32(0).s8(2).s8(8).s8(0);
        return map.toByteArray();
    }

    /**
     * Copies a[from..to). If to is below from, the array size is negative and construction throws.
     * If to is past a.length, arraycopy throws.
     */
    static byte[] subArray(byte[] a, int from, int to) {
        byte[] b = new byte[to - from];
        System.arraycopy(a, from, b, 0, b.length);
        return b;
    }

    @Before
    public void freshNpcsOnTheMap() throws Exception {
        // Leftover dialogs would take the key presses meant for the menus.
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // The right soft key also stops a wait for the server; then it closes the menus.
        Emulated.press(-7);
        // There are at most eight more presses, so a menu that never closes fails the assertion
        // instead of looping.
        for (int i = 0; i < 8 && BasePanel.menuState.menuId != 0; i++) {
            Emulated.press(-7);
        }
        assertEquals(0, BasePanel.menuState.menuId);
        byte[] map = map();
        // The length field counts the repeated key plus the map bytes. For a 150-byte map it is
        // 152.
        Wire.push(82, new Wire.Bytes().s16(World.KEY).s8(-1).s32(2 + map.length).s16(World.KEY).raw(map));
        // The map entry completes only once request 88 is answered with the same key.
        wire.reply(88, new Wire.Bytes().s16(World.KEY));
        Wire.push(136, new Wire.Bytes().s8(5).s8(4));
        Emulated.settle(3);
        // Later sent and last checks then see only the test's own traffic.
        wire.forget();
    }

    /** Taps the NPC to target it (a tap on the target would already talk), then OK talks to it. */
    static MenuEntry talk(int id) throws Exception {
        // World.target is skipped when the NPC is already the target. OK must then open the talk
        // menu 24.
        MenuEntry npc = Loader.findMenuEntry(id);
        if (Player.playerState.targetNpc != npc.unit) {
            World.target(npc.unit);
        }
        assertSame(npc.unit, Player.playerState.targetNpc);
        Emulated.press(-5);
        assertEquals(24, BasePanel.menuState.menuId);
        return npc;
    }

    /** A quest as reply 43 carries it: 5 fangs (item 501) to bring, 100 money and 50 exp. */
    static Wire.Bytes quest(Wire.Bytes b, int status, int id, String name) throws Exception {
        // The name is reused for the summary, and the status byte is chosen by the caller: 0, 1 or
        // 3 in these tests.
        return b.s8(status).s16(id).str(name).str(name + " summary").str("bring fangs")
                .s8(1).s16(501).str("fang").s8(0).s8(5)
                .s8(2).s16(100).str("").s8(3).s8(0).s16(50).str("").s8(4).s8(0);
    }

    static Wire.Bytes questList(int status, int id, String name) throws Exception {
        // One quest behind a byte 1, a short 43 and a byte 0. Tests both push this as message 41
        // and use it to answer request 41.
        return quest(new Wire.Bytes().s8(1).s16(43).s8(0), status, id, name);
    }

    static String[] rows() {
        // A list menu keeps its row labels at data[0][0]. If the menu on screen is not a list, the
        // cast throws.
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    static void choose(String row) throws Exception {
        String[] rows = rows();
        // Assumes the cursor is on row 0 and presses down once per earlier row. With four rows,
        // "bob" last needs three presses. A missing label runs off the array and throws.
        for (int i = 0; !rows[i].equals(row); i++) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
    }

    static void waitRows() throws Exception {
        Emulated.waitFor("the list", new Emulated.Condition() {
            public boolean holds() {
                // Step 1 marks a list whose rows the client has filled in.
                return BasePanel.menuState.step == 1;
            }
        });
    }

    @Test
    public void talkingToAnNpcListsItsServicesQuestsAndThePlayersThere() throws Exception {
        talk(1);
        // Talking sends 162 with the NPC type -4, then 0 and 1. A player row sends the player's id
        // and 2 instead, as below.
        DataInputStream in = wire.last(162);
        assertEquals(-4, in.readByte());
        assertEquals(0, in.readShort());
        assertEquals(1, in.readByte());
        // The quest request 41 carries the NPC id.
        assertEquals(1, wire.last(41).readShort());
        wire.reply(41, questList(0, 11, "wolves"));
        wire.reply(162, new Wire.Bytes().s8(1).s16(900).str("bob").s8(0).str(""));
        String[] rows = rows();
        // Service rows come first, the NPC's quests next, and the players at the NPC last.
        assertEquals(MenuEntry.describeAction(4), rows[0]);
        assertEquals(MenuEntry.describeAction(104), rows[1]);
        assertEquals("wolves", rows[rows.length - 2]);
        assertEquals("bob", rows[rows.length - 1]);
        // A player row asks what can be done with that player there.
        wire.forget();
        choose("bob");
        in = wire.last(162);
        assertEquals(-4, in.readByte());
        assertEquals(900, in.readShort());
        assertEquals(2, in.readByte());
        assertTrue(wire.sent(0));
        wire.reply(162, new Wire.Bytes().s8(1).s16(900).str("bob").s8(0).str(""));
        assertEquals(273, BasePanel.menuState.menuId);
    }

    @Test
    public void askingAnNpcReportsThePositionAndListsItsAnswers() throws Exception {
        talk(1);
        wire.reply(41, new Wire.Bytes().s8(0));
        wire.reply(162, new Wire.Bytes().s8(0));
        // One row down from the first service reaches the asking service. Its request 104 carries
        // NPC id 1.
        Emulated.press(-2);
        Emulated.press(-5);
        assertTrue(wire.sent(0));
        assertEquals(1, wire.last(104).readShort());
        wire.reply(104, new Wire.Bytes().s8(2).s32(1).str("hello").s32(2).str("bye"));
        assertEquals(138, BasePanel.menuState.menuId);
        waitRows();
        // Answers are numbered by their place in the list. The notices test shows this with id 5
        // shown as "1.".
        assertEquals("1.hello", rows()[0]);
        assertEquals("2.bye", rows()[1]);
    }

    @Test
    public void aNewQuestOpensItselfAtTheNpcAndIsAccepted() throws Exception {
        // The log holds the new quest (status 3); the NPC offers it.
        Wire.push(41, questList(3, 12, "bears"));
        talk(1);
        wire.reply(41, questList(3, 12, "bears"));
        wire.reply(162, new Wire.Bytes().s8(0));
        assertEquals(23, BasePanel.menuState.menuId);
        Quest bears = (Quest) BasePanel.menuState.data;
        assertEquals("\u63a5\u53d7\u4efb\u52a1", BasePanel.menuState.titles[1]);
        // Accepting sends 42 with 0 and the quest id. It sets the status to 1 and returns to the
        // talk menu.
        Emulated.press(-6);
        DataInputStream in = wire.last(42);
        assertEquals(0, in.readByte());
        assertEquals(12, in.readShort());
        assertEquals(1, bears.status);
        assertEquals(24, BasePanel.menuState.menuId);
    }

    @Test
    public void theQuestLogOpensAQuestAndDeletesIt() throws Exception {
        Wire.push(41, questList(1, 13, "foxes"));
        // The right soft key and then '2' open the quest log 2, where the quest is on row 1.
        Emulated.press(-7);
        Emulated.press(50);
        assertEquals(2, BasePanel.menuState.menuId);
        assertEquals("foxes", rows()[1]);
        Emulated.press(-2);
        Emulated.press(-5);
        assertEquals(23, BasePanel.menuState.menuId);
        assertEquals("\u5220\u9664\u8be5\u4efb\u52a1", BasePanel.menuState.titles[1]);
        // Two presses of -6 are needed before the delete request 42 with 2 goes out.
        Emulated.press(-6);
        Emulated.press(-6);
        DataInputStream in = wire.last(42);
        assertEquals(2, in.readByte());
        assertEquals(13, in.readShort());
        assertEquals(2, BasePanel.menuState.menuId);
    }

    @Test
    public void searchingForQuestsListsTheServersAnswer() throws Exception {
        Emulated.press(-7);
        Emulated.press(50);
        Emulated.press(-5);
        assertEquals(22, BasePanel.menuState.menuId);
        // Reply 91 is a count followed by that many quest names.
        wire.reply(91, new Wire.Bytes().s8(2).str("deer").str("crows"));
        waitRows();
        // 刷新 asks again; the new answer replaces the list.
        wire.forget();
        Emulated.press(-6);
        wire.reply(91, new Wire.Bytes().s8(1).str("elk"));
        Emulated.waitFor("the new list", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1 && rows()[0].equals("elk");
            }
        });
        assertEquals(1, rows().length);
    }

    @Test
    public void collectedQuestItemsAreCountedOnTheBanner() throws Exception {
        Wire.push(41, questList(1, 14, "boars"));
        // Three fangs (category 23, attributes = quest id) in the bag.
        Wire.push(46, new Wire.Bytes().s8(23).s32(501).s16(14).str("fang").s8(0).s32(0).s8(3));
        assertEquals(3, Quest.findById((short) 14).requiredItemCounts[0]);
        String line = (String) GameCanvas.topBannerPanel.lines.lastElement();
        assertTrue(line, line.endsWith("fang3/5"));
    }

    @Test
    public void aFinishedQuestIsMarkedAtItsNpcAndHandedInThere() throws Exception {
        Wire.push(41, questList(1, 15, "rats"));
        MenuEntry elder = talk(1);
        wire.reply(41, new Wire.Bytes().s8(0));
        wire.reply(162, new Wire.Bytes().s8(0));
        // The talk menu is closed first, so the marker push arrives outside it.
        Emulated.press(-7);
        // The server: quest 15 can be handed in at NPC 1.
        Wire.push(56, new Wire.Bytes().s16(1).s16(15).str("rats done"));
        // Push 56 sets marker 2 on NPC 1. Handing in sends 42 with 1, removes the quest and resets
        // the marker to -1.
        assertEquals(2, elder.questMarker);
        talk(1);
        wire.reply(162, new Wire.Bytes().s8(0));
        choose("rats");
        DataInputStream in = wire.last(42);
        assertEquals(1, in.readByte());
        assertEquals(15, in.readShort());
        assertEquals(null, Quest.findById((short) 15));
        assertEquals(-1, elder.questMarker);
    }

    @Test
    public void loopQuestsAreListedAtTheirNpcAndTriggered() throws Exception {
        talk(2);
        // Runner's type 47 makes talking ask for loop quests with 34 and the NPC id 2, not with
        // 41.
        assertEquals(2, wire.last(34).readShort());
        wire.reply(34, new Wire.Bytes().s8(1).s16(21).str("run 1").str("run far"));
        wire.reply(162, new Wire.Bytes().s8(0));
        Emulated.press(-5);
        assertEquals(147, BasePanel.menuState.menuId);
        waitRows();
        assertEquals("run 1", rows()[0]);
        Emulated.press(-5);
        assertEquals(23, BasePanel.menuState.menuId);
        assertEquals("\u89e6\u53d1\u4efb\u52a1", BasePanel.menuState.titles[1]);
        Emulated.press(-6);
        // Triggering sends 35 with the loop quest id. The reply carries the quest in the same
        // layout as reply 43.
        assertEquals(21, wire.last(35).readShort());
        wire.reply(35, quest(new Wire.Bytes(), 0, 21, "run 1"));
    }

    @Test
    public void theNoticesOfAnNpcAreAskedForAndListed() throws Exception {
        talk(3);
        wire.reply(162, new Wire.Bytes().s8(0));
        Emulated.press(-2);
        Emulated.press(-5);
        assertEquals(148, BasePanel.menuState.menuId);
        // The notices request 104 carries -2 instead of the NPC id that asking uses.
        assertEquals(-2, wire.last(104).readShort());
        wire.reply(104, new Wire.Bytes().s8(1).s32(5).str("fair today"));
        waitRows();
        assertEquals("1.fair today", rows()[0]);
    }

    @Test
    public void learningASchoolAsksFirstAndSendsTheSchool() throws Exception {
        talk(1);
        wire.reply(41, new Wire.Bytes().s8(0));
        wire.reply(162, new Wire.Bytes().s8(0));
        Emulated.press(-5);
        // The first service of the elder queues a confirmation whose text names the school. Keys
        // count only once dialogMode shows it.
        assertTrue(((NamedEntry) GameCanvas.dialogQueue.firstElement()).message.indexOf("\u6e05\u98ce\u5be8") > 0);
        Emulated.waitFor("the question", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        // '*' confirms, and 58 goes out with 4.
        Emulated.press(42);
        assertEquals(4, wire.last(58).readByte());
    }
}
