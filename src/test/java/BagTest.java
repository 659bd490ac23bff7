/*
 * Exercises the character menus once the emulated client is in the world. It covers the info and
 * attribute pages, point allocation, the props grid, the bag and its item menu, equipping and
 * comparing gear, potions with their cooldown, and another player's page opened from chat. Server
 * replies are pushed through one Wire shared by the class, and the client's requests are read back
 * from it by command number. player and item build reply bodies field by field. Before each test
 * the client returns to the map, and the bag, worn slots, banner and own character are reset, so
 * tests do not depend on each other's order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of section 9: character menu 1, info 13, attributes 15, the bag 14 and its item menu 20, props 272, viewing a player 249/19. */
public class BagTest {
    /**
     * Entered once for the class, so all tests share the same world connection.
     */
    static Wire wire;

    @BeforeClass
    public static void enter() throws Exception {
        wire = World.enter();
    }

    @Before
    public void backToTheMap() throws Exception {
        // Each -7 backs out one menu until menu 0, the map.
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        // Drops earlier requests so last and sent see only this test's.
        wire.forget();
        GameCanvas.topBannerPanel.reset();
        ItemData.bagItems.removeAllElements();
        // Eight empty worn slots. Index 0 receives the weapon, as the sword tests show.
        Player.slots = new ItemData[8];
        // The own character: level 20, school 2 (南少林).
        Wire.push(6, player(-1, "hero", 20, 2));
    }

    /** Reply 6: a player's name, guild, camp, gender, school, level, 8 worn items, hp, stats and titles. */
    static Wire.Bytes player(int id, String name, int level, int school) throws Exception {
        return player(id, name, level, school, 0);
    }

    static Wire.Bytes player(int id, String name, int level, int school, int weapon) throws Exception {
        // id, name, an empty guild, camp 0, gender 0, school, level, then the weapon id as the
        // first of eight worn-item ids.
        Wire.Bytes b = new Wire.Bytes().s32(id).str(name).str("").s8(0).s8(0).s8(school).s8(level).s32(weapon);
        for (int i = 1; i < 8; i++) {
            b.s32(0);
        }
        // Ints 90 and 100 (the attributes page shows them as 100,90), then shorts 10 and 20.
        b.s32(90).s32(100).s16(10).s16(20);
        // Eleven stats with stat i holding i. So stat 5, the potential, is 5.
        for (int i = 0; i < 11; i++) {
            b.s16(i);
        }
        return b.str("").s8(0).str("").str("").str("");
    }

    /** An item body with its count: a potion (category 2) has 2 chars, equipment 32, with the level first. */
    static Wire.Bytes item(Wire.Bytes b, int category, int id, String name, int level, int count) throws Exception {
        // Category 41 and up is equipment with 32 two-byte values; anything lower has 2.
        int chars = category >= 41 ? 32 : 2;
        // The int after the flag byte is the value block's length in bytes: 4 for a potion, 64 for
        // equipment. The level is the first value.
        b.s8(category).s32(id).s16(5).str(name).s8(1).s32(chars * 2).s16(level);
        for (int i = 1; i < chars; i++) {
            // Values after the level are 0 except the last two, which are 50. A potion's only
            // other value is therefore 50; the detail page reads the pair as 50/50.
            b.s16(i >= chars - 2 ? 50 : 0);
        }
        return b.s8(count);
    }

    static final int POTION = 101;
    static final int SWORD = 201;

    /** Reply 44: a potion (3), a sword for school 2, a level-30 potion and the given equipment {category, id}, then opens the bag. */
    static void openBag(int[] more) throws Exception {
        // Item count: the three fixed items plus one per {category, id} pair, so {51, 202} gives
        // 4.
        Wire.Bytes b = new Wire.Bytes().s8(3 + more.length / 2);
        item(b, 2, POTION, "potion", 1, 3);
        item(b, 51, SWORD, "sword", 10, 1);
        // Level 30 is above the character's 20, for the level-check test.
        item(b, 2, 103, "elixir", 30, 1);
        for (int i = 0; i < more.length; i += 2) {
            item(b, more[i], more[i + 1], "blade" + more[i + 1], 10, 1);
        }
        // Reply 44 fills the bag before it opens, in the order potion, sword, elixir, extras. The
        // tests' right-key counts depend on that order.
        Wire.push(44, b);
        // -7 opens system menu 31, and 49 its first row, menu 1; the second 49 opens the bag.
        Emulated.press(-7);
        Emulated.press(49);
        assertEquals(1, BasePanel.menuState.menuId);
        Emulated.press(49);
        assertEquals(14, BasePanel.menuState.menuId);
    }

    static String[] rows() {
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    static String banner() {
        return GameCanvas.topBannerPanel.lines.toString();
    }

    static void assertQueued(int id, int count, int kind) throws Exception {
        // The cmd 47 payload is a byte 1, the item id, the count, then the move kind: 0 equip, 1
        // unequip, 2 discard in these tests.
        DataInputStream in = wire.last(47);
        assertEquals(1, in.readByte());
        assertEquals(id, in.readInt());
        assertEquals(count, in.readByte());
        assertEquals(kind, in.readByte());
    }

    @Test
    public void infoShowsTheCharacterWithTheValuesTheServerUpdates() throws Exception {
        // Three 98 updates by key: 1 sets 77, 7 sets 300, 8 sets 1000. The page shows 300 and 1000
        // as one pair.
        Wire.push(98, new Wire.Bytes().s8(1).s32(77));
        Wire.push(98, new Wire.Bytes().s8(7).s32(300));
        Wire.push(98, new Wire.Bytes().s8(8).s32(1000));
        Emulated.press(-7);
        Emulated.press(49);
        // Key 48 (the digit 0) in menu 1 opens info page 13.
        Emulated.press(48);
        assertEquals(13, BasePanel.menuState.menuId);
        String text = Screen.dialogPanel.lines.toString();
        assertTrue(text, text.indexOf("\u7ea7\u522b  <\u6570\u91cf20>") > 0 && text.indexOf("\u9b45\u529b  <\u6570\u91cf77>") > 0);
        assertTrue(text, text.indexOf("<\u5dee\u503c300,1000>") > 0 && text.indexOf("\u95e8\u6d3e  \u5357\u5c11\u6797") > 0);
    }

    @Test
    public void attributesShowTheOwnStats() throws Exception {
        Emulated.press(-7);
        Emulated.press(49);
        Emulated.press(51);
        assertEquals(15, BasePanel.menuState.menuId);
        Emulated.waitFor("the stats", new Emulated.Condition() {
            public boolean holds() {
                String text = Screen.dialogPanel.lines.toString();
                // The pair 100,90 comes from the two ints of reply 6.
                return text.indexOf("<\u5dee\u503c100,90>") > 0 && text.indexOf("\u653b\u51fb\uff1a<\u6570\u91cf0>") > 0;
            }
        });
    }

    /** Menu 1 row 加点: the attributes 15 of the own character, whose potential (stat 5) is 5. */
    static void openAttributes() throws Exception {
        Emulated.press(-7);
        Emulated.press(49);
        Emulated.press(51);
        assertEquals(15, BasePanel.menuState.menuId);
    }

    static void assertSavedPoints(int[] points) throws Exception {
        DataInputStream in = wire.last(123);
        // Cmd 123 holds the count 5, then for each stat index 0 to 4 the points added to it.
        assertEquals(5, in.readByte());
        for (int i = 0; i < 5; i++) {
            assertEquals(i, in.readByte());
            assertEquals(points[i], in.readByte());
        }
    }

    @Test
    public void pointsTappedOntoStatsAreSaved() throws Exception {
        openAttributes();
        int line = Screen.fontHeight;
        // Top of the list area: a screenHeight of 320 with rowHeight 20 gives 320 - 18 - 40 + 2 =
        // 264.
        int list = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2;
        // Steps down through the offsets below the stats box to the vertical middle of the +
        // buttons' row.
        int plusY = 9 + Screen.rowHeight - 1 + list - line - (3 * line + 8) - 1 + 4 + (line - 11) / 2 + 5;
        // taps on the controls drawPlayerPanel lays out below the stats box: + buttons, then 保存
        Emulated.tap(Screen.screenWidth / 2 - 10, plusY);
        Emulated.tap(Screen.screenWidth / 2 - 10, plusY);
        // The right column's + adds to the second stat, giving the points {2, 1, 0, 0, 0}.
        Emulated.tap(Screen.screenWidth - 26, plusY);
        assertEquals(2, Player.strengthBonus);
        assertEquals(1, Player.constitutionBonus);
        // The save tap sends 123 and returns to menu 1.
        Emulated.tap(Screen.screenWidth / 2 + 32, Screen.rowHeight + 9 + list - line - 1);
        assertSavedPoints(new int[] {2, 1, 0, 0, 0});
        assertEquals(1, BasePanel.menuState.menuId);
    }

    @Test
    public void noMorePointsAreAddedThanThePotentialHolds() throws Exception {
        openAttributes();
        // Down, then right twice, reaches the third stat's + button.
        Emulated.press(-2);
        Emulated.press(-4);
        Emulated.press(-4);
        // Six fire presses against a potential of 5, so the sixth adds nothing.
        for (int i = 0; i < 6; i++) {
            Emulated.press(-5);
        }
        // Down to the save control, then fire sends the points.
        Emulated.press(-2);
        Emulated.press(-5);
        assertSavedPoints(new int[] {0, 0, 5, 0, 0});
    }

    /** A fresh props list holding a usable auto-fight charm (kind 5), then the props grid 272 and its item menu 74. */
    static void openCharm() throws Exception {
        // Cleared so the charm is the only prop.
        ItemData.propItems.removeAllElements();
        // One item: category 21, id 930, kind word 0x8005, an empty value block and count 1.
        Wire.push(44, new Wire.Bytes().s8(1).s8(21).s32(930).s16(0x8005).str("charm").s8(5).s32(0).s8(1));
        Emulated.press(-7);
        Emulated.press(49);
        // Key 50 in menu 1 opens props grid 272; fire opens item menu 74 for the first cell.
        Emulated.press(50);
        assertEquals(272, BasePanel.menuState.menuId);
        Emulated.press(-5);
        assertEquals(74, BasePanel.menuState.menuId);
        assertEquals("1.\u4f7f\u7528", rows()[0]);
    }

    @Test
    public void aPropIsUsedFromThePropsGrid() throws Exception {
        openCharm();
        Emulated.press(49);
        // Cmd 117 holds a byte 1 and the prop's id.
        DataInputStream in = wire.last(117);
        assertEquals(1, in.readByte());
        assertEquals(930, in.readInt());
        assertEquals(272, BasePanel.menuState.menuId);
    }

    @Test
    public void theAutoFightPropSwitchesAutoFightOnAndOff() throws Exception {
        openCharm();
        boolean on = GameOptions.combatMode;
        // Row 2's label depends on the current combatMode and changes after the key press.
        assertEquals(on ? "2.\u5173\u95ed" : "2.\u5f00\u542f", rows()[1]);
        Emulated.press(50);
        assertEquals(!on, GameOptions.combatMode);
        // Reopening the item menu rebuilds its labels.
        Emulated.press(-5);
        assertEquals(on ? "2.\u5f00\u542f" : "2.\u5173\u95ed", rows()[1]);
    }

    @Test
    public void theBagReplySortsPropsApartAndTurnsTheirFeaturesOn() throws Exception {
        ItemData.propItems.removeAllElements();
        // The flags are set opposite to what the reply is expected to leave.
        GameOptions.hasWarHorse = false;
        GameOptions.combatMode = true;
        Wire.Bytes b = new Wire.Bytes().s8(3);
        // Category 21 items with kinds 4 and 6 go to the props list and turn the horse and team
        // flags on; the potion stays in the bag.
        b.s8(21).s32(601).s16(4).str("horse").s8(1).s32(0).s8(1);
        b.s8(21).s32(602).s16(6).str("team").s8(1).s32(0).s8(1);
        item(b, 2, POTION, "potion", 1, 3);
        Wire.push(44, b);
        assertEquals(2, ItemData.propItems.size());
        assertEquals(1, ItemData.bagItems.size());
        assertTrue(GameOptions.hasWarHorse);
        assertTrue(GameOptions.teamFlag);
        assertFalse(GameOptions.combatMode);
        Emulated.press(-7);
        Emulated.press(49);
        Emulated.press(50);
        assertEquals(272, BasePanel.menuState.menuId);
    }

    @Test
    public void theServerUpdatesBagAndWornItemsOneByOne() throws Exception {
        openBag(new int[0]);
        // Right, fire, then 49 equips the sword, so slot 0 holds it for the last update.
        Emulated.press(-4);
        Emulated.press(-5);
        Emulated.press(49);
        // Cmd 46 carries one item. For an id already in the bag, the count changes from 3 to 2.
        Wire.push(46, item(new Wire.Bytes(), 2, POTION, "potion", 1, 2));
        assertEquals(2, ((ItemStack) ItemData.bagItems.elementAt(0)).count);
        // An id not yet in the bag is appended at the end.
        Wire.push(46, item(new Wire.Bytes(), 2, 104, "tonic", 1, 5));
        assertEquals(104, ((ItemStack) ItemData.bagItems.lastElement()).data.itemId);
        // Count 0 removes the potion, leaving elixir and tonic.
        Wire.push(46, item(new Wire.Bytes(), 2, POTION, "potion", 1, 0));
        assertEquals(2, ItemData.bagItems.size());
        // An update for the worn sword, even with count 0, replaces slot 0's item instead of
        // removing it.
        Wire.push(46, item(new Wire.Bytes(), 51, SWORD, "sword+", 10, 0));
        assertEquals("sword+", Player.slots[0].itemName);
    }

    @Test
    public void anItemAboveTheCharactersLevelIsNotUsed() throws Exception {
        openBag(new int[0]);
        // Two right presses reach the level-30 elixir.
        Emulated.press(-4);
        Emulated.press(-4);
        Emulated.press(-5);
        Emulated.press(49);
        assertTrue(banner(), banner().indexOf("\u7b49\u7ea7\u4e0d\u591f\uff01") > 0);
        assertFalse(wire.sent(78));
    }

    @Test
    public void equippingAndUnequippingASwordQueuesBothMoves() throws Exception {
        openBag(new int[0]);
        Emulated.press(-4);
        Emulated.press(-5);
        assertEquals("1.\u88c5\u5907", rows()[0]);
        Emulated.press(49);
        assertEquals(SWORD, Player.slots[0].itemId);
        // Equipping takes the sword out of the bag, leaving potion and elixir.
        assertEquals(2, ItemData.bagItems.size());
        assertQueued(SWORD, 1, 0);

        // Two up presses select the worn sword, whose item menu then offers removal.
        Emulated.press(-1);
        Emulated.press(-1);
        Emulated.press(-5);
        assertEquals("1.\u5378\u8f7d", rows()[0]);
        Emulated.press(49);
        assertNull(Player.slots[0]);
        // The sword is back in the bag, which again holds three items.
        assertEquals(3, ItemData.bagItems.size());
        assertQueued(SWORD, 1, 1);
    }

    @Test
    public void wornItemsComeFromTheCharacterReplyAndTheirOwnBodies() throws Exception {
        // A weapon id in reply 6 makes the client request that item with 45.
        Wire.push(6, player(-1, "hero", 20, 2, 301));
        assertEquals(301, wire.last(45).readInt());
        // Reply 45's item body fills slot 0.
        wire.reply(45, item(new Wire.Bytes(), 51, 301, "saber", 10, 0));
        assertEquals("saber", Player.slots[0].itemName);
        openBag(new int[0]);
        Emulated.press(-1);
        Emulated.press(-5);
        assertEquals("1.\u5378\u8f7d", rows()[0]);
    }

    @Test
    public void discardingDropsTheWholeStack() throws Exception {
        openBag(new int[0]);
        Emulated.press(-5);
        // Key 51 picks row 3, discard. The whole stack of 3 is queued with kind 2.
        Emulated.press(51);
        assertQueued(POTION, 3, 2);
        assertEquals(2, ItemData.bagItems.size());
    }

    @Test
    public void aWeaponIsComparedWithTheWornOneAndReplacesIt() throws Exception {
        // The bag holds potion, sword, elixir and blade202.
        openBag(new int[] {51, 202});
        Emulated.press(-4);
        Emulated.press(-5);
        // Equips the sword; the bag becomes potion, elixir, blade202.
        Emulated.press(49);
        Emulated.press(-4);
        Emulated.press(-5);
        // Row 3 of this equipment's item menu opens comparison 216.
        Emulated.press(51);
        assertEquals(216, BasePanel.menuState.menuId);
        Emulated.waitFor("the comparison", new Emulated.Condition() {
            public boolean holds() {
                String text = Screen.listBox.lines.toString();
                // The worn sword is listed before blade202.
                return text.indexOf("sword") > 0 && text.indexOf("blade202") > text.indexOf("sword");
            }
        });
        Emulated.press(-7);
        // -7 then 49 wears blade202, and the sword goes to the end of the bag.
        Emulated.press(49);
        assertEquals(202, Player.slots[0].itemId);
        assertEquals(SWORD, ((ItemStack) ItemData.bagItems.lastElement()).data.itemId);
        assertQueued(202, 1, 0);
    }

    @Test
    public void aSingleItemOfCategory60IsComparedStatByStatWithTheWornOne() throws Exception {
        // blade206 (category 56, no school) with 3 in the first stat, blade207 (category 60) with 7
        Wire.Bytes b = new Wire.Bytes().s8(2);
        for (int k = 0; k < 2; k++) {
            // Category 56 for blade206 and 60 for blade207. The 64 is the byte length of 32
            // values.
            b.s8(k == 0 ? 56 : 60).s32(206 + k).s16(5).str("blade" + (206 + k)).s8(1).s32(64).s16(10);
            for (int i = 1; i < 32; i++) {
                // Value 5 is 3 for blade206 and 7 for blade207; values 30 and 31 are 50, as item
                // writes them.
                b.s16(i == 5 ? 3 + 4 * k : i >= 30 ? 50 : 0);
            }
            b.s8(1);
        }
        Wire.push(44, b);
        Emulated.press(-7);
        Emulated.press(49);
        Emulated.press(49);
        Emulated.press(-5);
        // Equips blade206 from the first cell.
        Emulated.press(49);
        assertEquals(206, Player.slots[0].itemId);
        // blade207 is now first; row 3 compares it with the worn blade.
        Emulated.press(-5);
        Emulated.press(51);
        assertEquals(216, BasePanel.menuState.menuId);
        Emulated.waitFor("the stats side by side", new Emulated.Condition() {
            public boolean holds() {
                // Value 5 of the worn and candidate items shown side by side.
                return Screen.listBox.lines.toString().indexOf(" 3 >> 7") > 0;
            }
        });
    }

    @Test
    public void equipmentOfAnotherSchoolIsNotWorn() throws Exception {
        // blade204 (category 52) sits fourth, three right presses from the first cell.
        openBag(new int[] {52, 204});
        Emulated.press(-4);
        Emulated.press(-4);
        Emulated.press(-4);
        Emulated.press(-5);
        Emulated.press(49);
        assertTrue(banner(), banner().indexOf("\u804c\u4e1a\u4e0d\u76f8\u7b26\uff01") > 0);
        assertNull(Player.slots[0]);
    }

    @Test
    public void aSuitOfTheLastCategoryIsWornBySchool9() throws Exception {
        // Replaces the own character with one of school 9 before the bag opens.
        Wire.push(6, player(-1, "hero", 20, 9));
        openBag(new int[] {128, 205});
        Emulated.press(-4);
        Emulated.press(-4);
        Emulated.press(-4);
        Emulated.press(-5);
        Emulated.press(49);
        assertEquals(205, Player.slots[0].itemId);
    }

    @Test
    public void usingAPotionSendsItAndThenItCoolsDown() throws Exception {
        // Waits until both cooldown values are equal, so a potion used by an earlier test does not
        // block this one.
        Emulated.waitFor("the potion cooldown", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.hpPotionCooldown[0] == GameCanvas.hpPotionCooldown[1];
            }
        });
        openBag(new int[0]);
        Emulated.press(-5);
        assertEquals("1.\u4f7f\u7528", rows()[0]);
        // Using the potion sends 78 with its id.
        Emulated.press(49);
        assertEquals(POTION, wire.last(78).readInt());
        // An empty 78 reply leaves the bag open.
        wire.reply(78, new Wire.Bytes());
        assertEquals(14, BasePanel.menuState.menuId);
        wire.forget();
        Emulated.press(-5);
        Emulated.press(49);
        // A second use during the cooldown only shows a banner, and no 78 is sent.
        assertTrue(banner(), banner().indexOf("\u836f\u54c1\u51b7\u5374\u4e2d\uff01") > 0);
        assertFalse(wire.sent(78));
    }

    @Test
    public void viewingAnItemShowsItsDetails() throws Exception {
        openBag(new int[0]);
        Emulated.press(-4);
        Emulated.press(-5);
        // Key 50 (row 2) opens details 21.
        Emulated.press(50);
        assertEquals(21, BasePanel.menuState.menuId);
        Emulated.waitFor("the details", new Emulated.Condition() {
            public boolean holds() {
                String text = Screen.listBox.lines.toString();
                return text.indexOf("sword") > 0 && text.indexOf("\u8010\u4e45  50/50") > 0;
            }
        });
    }

    @Test
    public void viewingAnotherPlayerAsksTheServerForThem() throws Exception {
        viewPlayer(42, "Bob");
    }

    @Test
    public void refreshingAPlayersPageAsksForThemAgain() throws Exception {
        viewPlayer(43, "Cat");
        wire.forget();
        // -6 on page 19 requests the same id again with 6 and keeps the page open.
        Emulated.press(-6);
        assertEquals(43, wire.last(6).readInt());
        assertEquals(19, BasePanel.menuState.menuId);
    }

    /** Chat's player menu 249 on a world-channel speaker, their page 19, and reply 6 for them. */
    static void viewPlayer(int id, String name) throws Exception {
        // The world tab starts empty, so the speaker's line is the one chosen.
        Screen.panels[0].reset();
        // Cmd 138 carries the speaker's id and the tagged chat line.
        Wire.push(138, new Wire.Bytes().s32(id).str("\u3010\u4e16\u3011" + name + ":hi"));
        // Key 42 (the star key) opens chat, and -4 steps through tabs until tab 0.
        Emulated.press(42);
        while (BasePanel.activeTab != 0) {
            Emulated.press(-4);
        }
        // Fire selects the line, 49 opens player menu 249, and 49 again opens page 19, which
        // requests reply 6.
        Emulated.press(-5);
        Emulated.press(49);
        assertEquals(249, BasePanel.menuState.menuId);
        Emulated.press(49);
        assertEquals(19, BasePanel.menuState.menuId);
        assertEquals(id, wire.last(6).readInt());
        // School 3 and level 33 fill the page; step 1 marks it as drawn.
        wire.reply(6, player(id, name, 33, 3));
        Emulated.waitFor(name + "'s page", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1 && Screen.dialogPanel.lines.toString().indexOf("\u95e8\u6d3e  \u8944\u9633\u536b") > 0;
            }
        });
    }
}
