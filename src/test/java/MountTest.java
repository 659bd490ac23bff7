/*
 * Exercises the mount screens and the carter NPCs with emulated keys, checking the requests sent
 * on the Wire and the state the replies fill in. @BeforeClass enters the world once and loads a
 * map with two type-83 NPCs. @Before backs out of menus and pushes a tier-0 own mount, so each
 * test starts the same. Most tests open the own mount with ownMount and step through its menus,
 * then check sends with assertPart for cmd 174 and assertOp for the byte-then-ints layouts of 171
 * and 172. Bag, prop and soul lists are filled by pushing replies 44 and 151, some after clearing
 * them.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** §14 Mounts: viewing one's own or another's mount (277/278), its menus (279/283/284), soul slots (286: 287/288/293) and the carter's warhorse services (cmd 57). */
public class MountTest {
    static final int KEY = 3003;
    private static Wire wire;

    @BeforeClass
    public static void start() throws Exception {
        wire = World.enter();
        // A map with two carters (type 83) at the post station.
        Wire.Bytes map = new Wire.Bytes().str("post").s8(20).s8(12);
        for (int i = 0; i < 240; i++) {
            map.s16(1);
        }
        map.s8(1).s16(2 * 12 + 2).s16(0).str("revive");
        map.s8(2).s16(21).str("carter").s8(83).s8(0).s32(0).s8(7).s8(5);
        map.s16(22).str("groom").s8(83).s8(0).s32(0).s8(4).s8(9);
        byte[] blob = map.s8(0).toByteArray();
        // The wait needs both the map switch and the client's 88, which is then answered with KEY.
        Wire.push(82, new Wire.Bytes().s16(KEY).s8(-1).s32(2 + blob.length).s16(KEY).raw(blob));
        Emulated.waitFor("the post station", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.currentMapKey == KEY && wire.sent(88);
            }
        });
        wire.reply(88, new Wire.Bytes().s16(KEY));
    }

    @Before
    public void home() throws Exception {
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // Presses -7 at most 8 times, while a reply is awaited or a menu is open; the next
        // assertion fails if that was not enough.
        for (int i = 0; i < 8 && (GameCanvas.awaitingReply || menu() != 0); i++) {
            Emulated.press(-7);
        }
        assertEquals(0, menu());
        wire.forget();
        // Tier 0 is the state in which ownMountNeedsAHorse gets its dialog. Tests that need a
        // horse push tier 3.
        Wire.push(0, new Wire.Bytes().s8(0));
        mount(7, "", 0, true);
    }

    static int menu() {
        return BasePanel.menuState.menuId;
    }

    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emulated.press(codes[i]);
        }
    }

    static String dialog() {
        if (GameCanvas.dialogQueue.isEmpty()) {
            return null;
        }
        String text = ((NamedEntry) GameCanvas.dialogQueue.firstElement()).message;
        // The text up to the first '\r', or all of it when there is none.
        return text.indexOf('\r') < 0 ? text : text.substring(0, text.indexOf('\r'));
    }

    /** Reply 173: a mount (id, name, tier, level, whether it is one's own) with one spirit slot. */
    static Wire.Bytes mountBytes(int id, String name, int tier, boolean own) throws Exception {
        return new Wire.Bytes().s32(id).str(name).s8(tier).s8(20).s8(own ? 1 : 0).s8(1).s32(1).str("tiger").s16(2).s16(30);
    }

    static void mount(int id, String name, int tier, boolean own) throws Exception {
        Wire.push(173, mountBytes(id, name, tier, own));
    }

    /** Taps an NPC of the map to select it, talks to it with the fire key and answers what that asks. */
    static void talkTo(int entryId) throws Exception {
        Npc unit = Loader.findMenuEntry(entryId).unit;
        // Targets the unit only when it is not already the target. If talking sent cmd 83, an
        // empty list is answered before 162.
        if (Player.playerState.targetNpc != unit) {
            World.target(unit);
        }
        assertSame(unit, Player.playerState.targetNpc);
        keys(-5);
        if (wire.sent(83)) {
            wire.reply(83, new Wire.Bytes().s8(0));
        }
        wire.reply(162, new Wire.Bytes().s8(0));
        assertEquals(24, menu());
    }

    static String[] rows() {
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    static void choose(String label) throws Exception {
        String[] rows = rows();
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(label)) {
                // The row index is the number of -2 presses, so the cursor must start on row 0.
                for (int j = 0; j < i; j++) {
                    Emulated.press(-2);
                }
                Emulated.press(-5);
                return;
            }
        }
        fail("no row " + label + " in " + java.util.Arrays.asList(rows));
    }

    @Test
    public void ownMountNeedsAHorse() throws Exception {
        keys(-7, 49, 54);
        assertEquals(277, menu());
        assertTrue(dialog().startsWith("\u60a8\u8fd8\u6ca1\u6709\u6218\u9a6c"));
        assertFalse(wire.sent(173));
    }

    @Test
    public void viewOwnMount() throws Exception {
        mount(7, "", 3, true);
        keys(-7, 49, 54);
        assertEquals(277, menu());
        assertNull(dialog());
        // 173 asks for the pushed id 7. The reply fills UserProfile and gives mountFigure 13 for
        // tier 3, where the tier 2 of the next test gives 10.
        assertEquals(7, wire.last(173).readInt());
        wire.reply(173, mountBytes(900, "Swift", 3, true));
        assertEquals("Swift", UserProfile.instance.name);
        assertEquals("tiger", UserProfile.instance.slots[0].itemName);
        assertEquals(13, Player.playerState.mountFigure);
    }

    @Test
    public void viewANearbyPlayersMount() throws Exception {
        // Reply 7 adds player 55 and reply 0 lists it. If the menu path asks for his profile with
        // cmd 6, the answer uses the layout of MailTest.profile.
        Wire.push(7, new Wire.Bytes().s8(1).s32(55).str("bob").str("").str("").s8(1).s8(20).s32(100).s16(10));
        Wire.push(0, new Wire.Bytes().s8(1).s32(55));
        keys(-7, 51, 49, -5);
        if (wire.sent(6)) {
            Wire.Bytes b = new Wire.Bytes().s32(55).str("bob").str("").s8(1).s8(0).s8(0).s8(20);
            for (int i = 0; i < 8; i++) {
                b.s32(0);
            }
            b.s32(100).s32(100).s16(10).s16(10);
            for (int i = 0; i < 11; i++) {
                b.s16(0);
            }
            wire.reply(6, b.str("").s8(0).str("").str("").str(""));
        }
        keys(49, 50);
        assertEquals(278, menu());
        assertEquals(55, wire.last(173).readInt());
        wire.reply(173, mountBytes(901, "Storm", 2, false));
        assertEquals("Storm", UserProfile.instance.name);
        assertEquals(10, Player.playerState.mountFigure);
    }

    @Test
    public void viewAFriendsMount() throws Exception {
        Wire.push(26, new Wire.Bytes().s8(1).s32(66).str("far").s8(89));
        // Friend 66 from reply 26 is not nearby, so viewing his mount sends both 173 and 6 for
        // him.
        keys(-7, 51, 50, -5, 49, 50);
        assertEquals(278, menu());
        assertEquals(66, wire.last(173).readInt());
        // A player not around has his details asked for, for the rider's look.
        assertEquals(66, wire.last(6).readInt());
        // His mount's menu 283 can only view it (299, cmd 174 {owner, mount}).
        wire.reply(173, mountBytes(901, "Storm", 2, false));
        keys(-5, 49);
        assertEquals(299, menu());
        assertPart(66, 901);
    }

    static void ownMount() throws Exception {
        mount(7, "", 3, true);
        keys(-7, 49, 54);
        wire.reply(173, mountBytes(900, "Swift", 3, true));
    }

    static void assertPart(int owner, int part) throws Exception {
        DataInputStream in = wire.last(174);
        assertEquals(owner, in.readInt());
        assertEquals(part, in.readInt());
    }

    static void assertOp(int cmd, int[] fields) throws Exception {
        DataInputStream in = wire.last(cmd);
        // The first field is read as a byte and the rest as ints, so {3, 900, 501, 1} means op 3,
        // then 900, 501 and 1.
        assertEquals(fields[0], in.readByte());
        for (int i = 1; i < fields.length; i++) {
            assertEquals(fields[i], in.readInt());
        }
    }

    /** Reply 44 with one bag item of the given category. */
    static void bagItem(int category, int id) throws Exception {
        Wire.push(44, new Wire.Bytes().s8(1).s8(category).s32(id).s16(5).str("i" + id).s8(1).s32(0).s8(5));
    }

    static void confirm() throws Exception {
        Emulated.waitFor("the question", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        keys(-5);
    }

    static void soul(int id, int type) throws Exception {
        Wire.push(151, new Wire.Bytes().s32(id).str("wolf").s8(type).s8(1).s32(0).s32(0).s16(50).s16(0).s16(0).s16(0).s16(0));
    }

    @Test
    public void theMountsMenuViewsItThenEvolvesAndRestoresItsLook() throws Exception {
        // 49 on menu 279 opens view 280, which sends 174 with owner 7 and mount 900; the reply
        // sets mountLook 17.
        ownMount();
        keys(-5);
        assertEquals(279, menu());
        keys(49);
        assertEquals(280, menu());
        assertPart(7, 900);
        wire.reply(174, new Wire.Bytes().str("Swift").s8(3).s16(0).s8(1).s8(40).s8(1).s8(0));
        assertEquals(17, Player.playerState.mountLook);
        // With only prop item 501 in menu 297, key 49 sends 171 op 3 with 900, 501 and 1. Then -7
        // and 51 send it with item 0 and return to the map.
        ItemData.propItems.removeAllElements();
        bagItem(21, 501);
        keys(-7, 50, -5);
        assertEquals(297, menu());
        keys(49);
        assertOp(171, new int[] {3, 900, 501, 1});
        keys(-7, 51);
        assertOp(171, new int[] {3, 900, 0, 1});
        assertEquals(0, menu());
    }

    @Test
    public void aSoulSlotFusesAndSplitsSouls() throws Exception {
        ItemData.soulItems.removeAllElements();
        Screen.pickedItem = null;
        ownMount();
        // Slot 1's menu 286 sends 174 with 7 and 1. Soul 601 of type 0 gives 172 {1, 1, 601};
        // pushed again as type 1, after -3 it gives {0, 1, 601}.
        keys(-2, -5);
        assertEquals(284, menu());
        keys(49);
        assertEquals(286, menu());
        assertPart(7, 1);
        soul(601, 0);
        keys(-5, 49);
        assertOp(172, new int[] {1, 1, 601});
        soul(601, 1);
        keys(-3, -5, 49);
        assertOp(172, new int[] {0, 1, 601});
    }

    @Test
    public void cultivatingASoulSlotAsksFirst() throws Exception {
        ownMount();
        keys(-2, -5, 50);
        // Key 50 only asks. Forgetting drops earlier 171s, so the one read after the confirmation
        // is op 1 for slot 1, with zeros.
        assertTrue(dialog().indexOf("\u517d\u9b42\u69fd\u7cbe\u70bc\u77f3") > 0);
        wire.forget();
        confirm();
        assertOp(171, new int[] {1, 1, 0, 0});
    }

    @Test
    public void aSoulSlotIsEnhancedWithTheStoneFilledInOnceOrUpToALevel() throws Exception {
        // Stone 701 (count 5) is the only bag item, so picker 296 opens on it.
        ItemData.bagItems.removeAllElements();
        bagItem(10, 701);
        ownMount();
        keys(-2, -5, 49);
        wire.reply(174, new Wire.Bytes().str("tiger").s8(2).s16(1).s8(0).s8(30).s8(0).s8(0));
        // The stone slot's menu 293: 填充 picks the stone from the bag (296).
        keys(-4, -5, 50);
        assertEquals(296, menu());
        keys(-5);
        assertEquals(286, menu());
        keys(-4, -5);
        assertOp(171, new int[] {2, 1, 701, 5});
        // 自动 to level 4 asks first, then enhances until the right soft key stops it.
        wire.forget();
        // The automatic enhance to level 4 asks a question starting with '<', and confirming sends
        // the first 171.
        keys(-3, -5, 51, 52);
        assertTrue(dialog().startsWith("<"));
        confirm();
        assertOp(171, new int[] {2, 1, 701, 5});
        // Each answer (171 uses a stone, 174 the new level) lets the panel send the request again.
        wire.forget();
        Wire.push(171, new Wire.Bytes());
        Wire.push(174, new Wire.Bytes().str("tiger").s8(2).s16(2).s8(0).s8(30).s8(0).s8(0));
        Emulated.waitFor("the next request", new Emulated.Condition() {
            public boolean holds() {
                return wire.sent(171);
            }
        });
        assertOp(171, new int[] {2, 1, 701, 5});
        // The count of 4 shows that one of the 5 stones was used.
        assertEquals(4, Screen.selectedItem.count);
        keys(-7);
        assertFalse(GameCanvas.autoEnhancing);
        assertEquals(286, menu());
    }

    @Test
    public void claimThenAdvanceAWarhorseAtTheCarters() throws Exception {
        // The carter's claim row sends 57 with 7. After a tier-3 mount is pushed, the groom no
        // longer offers that row, and its advance row sends 57 with 9.
        talkTo(21);
        choose("\u9886\u53d6\u6218\u9a6c");
        assertEquals(7, wire.last(57).readByte());
        keys(-7);
        mount(7, "", 3, true);
        talkTo(22);
        assertFalse(java.util.Arrays.asList(rows()).contains("\u9886\u53d6\u6218\u9a6c"));
        choose("\u6218\u9a6c\u8fdb\u9636");
        assertEquals(9, wire.last(57).readByte());
    }
}
