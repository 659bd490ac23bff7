/*
 * Drives the crafting screens of the running client. Each test fakes server data with Wire,
 * presses keys through Emulated, and then checks which menu is open and which requests went out.
 * The class logs in once. Before each test it backs out to the map, drops the recorded traffic,
 * resets the banner and empties the bag. A test that depends on materials must therefore call
 * bag() before it opens a screen that reads them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of section 10: recipes 75/87, NPC forging 130/221, the craft bench 158 (159, 219) and repairing everything. */
public class CraftTest {
    static Wire wire;

    @BeforeClass
    public static void enter() throws Exception {
        wire = World.enter();
    }

    @Before
    public void backToTheMap() throws Exception {
        // Key -7 leaves one menu per press, so this loop always ends on menu 0, whatever the
        // previous test left open.
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        wire.forget();
        GameCanvas.topBannerPanel.reset();
        // Emptied so that items pushed by one test never add to the next test's bag.
        ItemData.bagItems.removeAllElements();
    }

    /** A recipe body: id, title, then the product and the materials as {item id, name, count}. */
    static Wire.Bytes recipe(Wire.Bytes b, int id, Object[] entries) throws Exception {
        // The entry count is entries.length / 3, so SWORD's nine values give 3 entries: the
        // product and two materials. The array length must be a multiple of 3, or the loop reads
        // past its end.
        b.s32(id).str("recipe").s8(entries.length / 3);
        for (int i = 0; i < entries.length; i += 3) {
            b.s32(((Integer) entries[i]).intValue()).str((String) entries[i + 1]).s8(((Integer) entries[i + 2]).intValue());
        }
        return b;
    }

    /**
     * The product comes first, then Iron ×2 and Wood ×1, which the bag pairs {401, 2, 402, 1}
     * exactly cover.
     */
    static final Object[] SWORD = {new Integer(301), "Sword", new Integer(1), new Integer(401), "Iron", new Integer(2), new Integer(402), "Wood", new Integer(1)};

    /** Reply 44 with bag items of category 10: {id, count} pairs. */
    static void bag(int[] items) throws Exception {
        Wire.Bytes b = new Wire.Bytes().s8(items.length / 2);
        for (int i = 0; i < items.length; i += 2) {
            // Each item is named "m" + id, so bag shortages show up as "m401", while a material
            // the bag lacks can only be named from the recipe, as "Wood".
            b.s8(10).s32(items[i]).s16(5).str("m" + items[i]).s8(1).s32(0).s8(items[i + 1]);
        }
        Wire.push(44, b);
    }

    static String banner() {
        return GameCanvas.topBannerPanel.lines.toString();
    }

    /** Opens 手艺 (menu 1, row 5) and answers its cmd 126 with the Sword recipe. */
    static void openRecipes() throws Exception {
        Emulated.press(-7);
        // In MIDP's numbering, key codes 49 and 53 are the digit keys 1 and 5.
        Emulated.press(49);
        Emulated.press(53);
        assertEquals(75, BasePanel.menuState.menuId);
        // The leading s8(1) is the count of recipes in the list, and 9 is the recipe id that the
        // make request must echo back.
        wire.reply(126, recipe(new Wire.Bytes().s8(1), 9, SWORD));
        // The reply is parsed on the client's own thread, so the test polls until step 1 shows the
        // list is built.
        Emulated.waitFor("the recipe list", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1;
            }
        });
    }

    @Test
    public void aRecipeIsMadeWhenTheBagHoldsItsMaterials() throws Exception {
        bag(new int[] {401, 2, 402, 1});
        openRecipes();
        Emulated.press(-5);
        assertEquals(87, BasePanel.menuState.menuId);
        Emulated.press(50);
        // Key 50 (digit 2) on menu 87 makes the recipe, sending its id as the first int of cmd 128
        // and returning to menu 75.
        assertEquals(9, wire.last(128).readInt());
        assertEquals(75, BasePanel.menuState.menuId);
    }

    @Test
    public void aRecipeIsNotMadeWhenAMaterialIsShortOrMissing() throws Exception {
        bag(new int[] {401, 1, 402, 1});
        openRecipes();
        Emulated.press(-5);
        Emulated.press(50);
        // With only 1 of the 2 Iron needed, the banner names the bag's own item name, m401.
        assertTrue(banner(), banner().indexOf("m401\u6570\u91cf\u4e0d\u591f\uff01") > 0);
        // The bag is refilled without any 402, so the second attempt names Wood from the recipe
        // instead.
        ItemData.bagItems.removeAllElements();
        bag(new int[] {401, 2});
        Emulated.press(-5);
        Emulated.press(50);
        assertTrue(banner(), banner().indexOf("\u7f3a\u5c11Wood\uff01") > 0);
        // Neither failed attempt may send the make request.
        assertFalse(wire.sent(128));
    }

    @Test
    public void viewingARecipeAsksForItsProduct() throws Exception {
        openRecipes();
        Emulated.press(-5);
        // Key 49 (digit 1) on the recipe menu opens item view 21 and asks for the product, 301,
        // with cmd 45.
        Emulated.press(49);
        assertEquals(21, BasePanel.menuState.menuId);
        assertEquals(301, wire.last(45).readInt());
        wire.reply(45, new Wire.Bytes().s8(10).s32(301).s16(50).str("Sword").s8(1).s32(4).s16('a').s16('b'));
        Emulated.waitFor("the product", new Emulated.Condition() {
            public boolean holds() {
                return Screen.listBox.lines.toString().indexOf("Sword") > 0;
            }
        });
    }

    @Test
    public void aForgingNpcListsTheRecipesOfItsLevel() throws Exception {
        bag(new int[] {401, 2, 402, 1});
        World.talkTo(wire, 28);
        Emulated.press(-5);
        assertEquals(221, BasePanel.menuState.menuId);
        // Only the first byte of the forging request is checked here.
        assertEquals(35, wire.last(130).readByte());
        wire.reply(130, recipe(new Wire.Bytes().s8(1), 11, SWORD));
        Emulated.waitFor("the forging list", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1;
            }
        });
        Emulated.press(-5);
        Emulated.press(50);
        // Forging reuses the recipe-make request 128, carrying id 11 from this reply rather than
        // 9.
        assertEquals(11, wire.last(128).readInt());
    }

    @Test
    public void repairingEverythingAsksFirstThenSendsOperation11() throws Exception {
        World.talkTo(wire, 93);
        Emulated.press(-2);
        Emulated.press(-2);
        Emulated.press(-5);
        Emulated.waitFor("the question", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        // Repair-all does not send anything until question dialog 1248 has been answered with a
        // second fire press.
        assertEquals(1248, ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId);
        Emulated.press(-5);
        DataInputStream in = wire.last(129);
        // The body is the operation byte 11 followed by an int of 0.
        assertEquals(11, in.readByte());
        assertEquals(0, in.readInt());
    }

    @Test
    public void aCraftNpcOpensTheBenchForTheChosenOperation() throws Exception {
        World.talkTo(wire, 84);
        Emulated.press(-2);
        Emulated.press(-5);
        assertEquals(158, BasePanel.menuState.menuId);
        // The operation picked on the NPC menu is kept as the bench menu's data, here Integer 1.
        assertEquals(new Integer(1), BasePanel.menuState.data);
    }

    /**
     * Each key is held for two frames and released before the next, so the sequence runs strictly
     * in order.
     */
    static void press(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            Emulated.press(keys[i]);
        }
    }

    @Test
    public void theBenchFillsItsSlotsFromTheBagAndRunsItsOperation() throws Exception {
        bag(new int[] {401, 1, 402, 1});
        World.talkTo(wire, 84);
        press(new int[] {-2, -5, -5});
        assertEquals(159, BasePanel.menuState.menuId);
        // 填入, then 清空 empties the slots again.
        press(new int[] {49, -5, 50, -4, -5, 49, -3, -5, 49, -5, 51});
        // Operation 1 sends three slot ints in the order the keys filled them, 402 then 401, with
        // 0 for the slot left empty.
        DataInputStream in = wire.last(129);
        assertEquals(1, in.readByte());
        assertEquals(402, in.readInt());
        assertEquals(401, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(158, BasePanel.menuState.menuId);
    }

    @Test
    public void aGemIsTakenOutOfTheOneItemInTheBenchAfterChoosingItsColour() throws Exception {
        bag(new int[] {401, 1, 402, 1});
        World.talkTo(wire, 87);
        // This key sequence fills the bench with one item, and 51 (digit 3) then leads to colour
        // menu 219, where 52 (digit 4) picks a colour.
        press(new int[] {-5, -4, -5, 49, -5, 51});
        assertEquals(219, BasePanel.menuState.menuId);
        Emulated.press(52);
        Emulated.waitFor("the question", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
        Emulated.press(-5);
        DataInputStream in = wire.last(129);
        // The gem operation sends byte 3, the benched item 402 and then the int 3, after which the
        // client returns to bench 158.
        assertEquals(3, in.readByte());
        assertEquals(402, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(158, BasePanel.menuState.menuId);
    }
}
