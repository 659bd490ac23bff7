/*
 * Tests combat on World's map: targeting, blows and skills, cooldowns, potions, the horse, loot
 * and the shortcut keys. @BeforeClass confirms the map with reply 88 and pushes the player's own
 * card. Before each test, @Before closes every menu, clears the monsters, puts the player back on
 * cell (4, 5), resets health and skills, and waits until every cooldown is idle before forgetting
 * sent traffic. Tests place monsters with reply 60, act by keys, and read command 11 (an action),
 * 78 (a potion), 85 (the horse) or 77 (loot). Key bindings go through menus 10 and 178 and are
 * checked in record store records 3 and 7.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** §6: targets, attacks and skills, potions, the horse, loot and the shortcut keys, on World's map. */
public class CombatTest {
    /**
     * Shared by all tests, since the world is entered only once.
     */
    static Wire wire;
    /**
     * Replies 13, 14 and 18 name the player by this id, while the card uses -1.
     */
    static final int UID = 7;

    @BeforeClass
    public static void enter() throws Exception {
        wire = World.enter();
        // The server confirms the map (the client holds keys while it waits for 88).
        wire.reply(88, new Wire.Bytes().s16(World.KEY));
        // School 1, so keys bound later are saved for a character with a school.
        card(1);
    }

    /** The own card (reply 6) with this school (no school yet: 1), 500 hp, 50 of 80 inner power. */
    static void card(int school) throws Exception {
        Wire.Bytes card = new Wire.Bytes().s32(-1).str("hero").str("").s8(0).s8(0).s8(school).s8(10);
        for (int i = 0; i < 8; i++) {
            card.s32(0);
        }
        // Current and full hp are 500; the two shorts are 80 then 50.
        card.s32(500).s32(500).s16(80).s16(50);
        for (int i = 0; i < 11; i++) {
            card.s16(0);
        }
        Wire.push(6, card.str("").s8(0).str("").str("").str(""));
    }

    /** Skills 1 "cut" (needs 30 inner power) and 2 "stab", at these levels. */
    static Wire.Bytes skills(int cut, int stab) throws Exception {
        // Each record holds id, name, level byte, then further fields, and the two last fields are
        // a short and a help text. A level of 0 leaves the skill unlearned, so skills(1, 0) has
        // cut learned and stab not.
        return new Wire.Bytes().s8(2).s16(1).str("cut").s8(cut).s16(-1).s8(0).s8(0).s16(1).s16(30).str("a cut")
                .s16(2).str("stab").s8(stab).s16(1).s8(0).s8(1).s16(1).s16(0).str("a stab");
    }

    @Before
    public void onTheMap() throws Exception {
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.pickupQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // The right soft key also stops a wait for the server; then it closes the menus.
        Emulated.press(-7);
        // At most eight more presses, so a stuck menu fails the assertion below instead of
        // looping.
        for (int i = 0; i < 8 && BasePanel.menuState.menuId != 0; i++) {
            Emulated.press(-7);
        }
        assertEquals(0, BasePanel.menuState.menuId);
        // The server clears the monsters and puts the player back on cell (4, 5), dropping the target.
        Wire.push(60, new Wire.Bytes().s8(0));
        Wire.push(136, new Wire.Bytes().s8(5).s8(4));
        // Out of combat with full health (reply 14); skill 1 learned, 2 not.
        Wire.push(14, new Wire.Bytes().s32(UID).s32(500).s16(50).s32(0));
        Wire.push(107, skills(1, 0));
        Emulated.waitFor("the cooldowns", new Emulated.Condition() {
            public boolean holds() {
                // Both action cooldowns and the shared global cooldown must have run out, and no
                // action may be running, or a blow from the last test could be sent after forget.
                return ready(0) && ready(1) && PacketBuilder.globalCooldown[0] == PacketBuilder.globalCooldown[1]
                        && !GameOptions.actionActive;
            }
        });
        wire.forget();
    }

    static boolean ready(int action) {
        // Each actionTable entry is an Object[] whose element 1 is a two-int cooldown; equal ints
        // mean ready.
        int[] c = (int[]) ((Object[]) PacketBuilder.actionTable[action])[1];
        return c[0] == c[1];
    }

    /** The server puts one monster (a map point, tappable: negative position) with this id on cell (x, y). */
    static Npc monster(int id, int x, int y) throws Exception {
        // The point id -101 is the negative position the comment above describes, and the cell is
        // written y then x. The unit is looked up by id and waited for until it is visible.
        Wire.push(60, new Wire.Bytes().s8(1).str("wolf(3)").s16(-101).s32(3).s16(1).s16(id).s8(y).s8(x));
        final Npc unit = Loader.findPoint(id).npc;
        Emulated.waitFor("the monster on the map", new Emulated.Condition() {
            public boolean holds() {
                return GameOptions.visibleNpcs.contains(unit);
            }
        });
        return unit;
    }

    static void waitSent(final int cmd) throws Exception {
        Emulated.waitFor("cmd " + cmd, new Emulated.Condition() {
            public boolean holds() {
                return wire.sent(cmd);
            }
        });
    }

    static boolean banner(String text) {
        // Searches every banner line for the text anywhere in it.
        for (int i = 0; i < GameCanvas.topBannerPanel.lines.size(); i++) {
            if (((String) GameCanvas.topBannerPanel.lines.elementAt(i)).indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Menu 10 (系统 0.按键): 设置 of key n of bar 1, then the catalogue 178 entry at index (a chain: 1.选择). */
    static void bind(int n, int index) throws Exception {
        catalogue(n);
        pick(index);
        // A chain entry opens menu 206 first, where key 49 is the bind row.
        if (BasePanel.menuState.menuId == 206) {
            Emulated.press(49);
        }
        // Two backs leave the catalogue and the key menu, ending on the map.
        Emulated.press(-7);
        Emulated.press(-7);
        assertEquals(0, BasePanel.menuState.menuId);
    }

    static void catalogue(int n) throws Exception {
        Emulated.press(-7);
        Emulated.press(48);
        assertEquals(10, BasePanel.menuState.menuId);
        // Steps down through the buttons, at most 20 times, until the selected label names key n.
        for (int i = 0; i < 20 && !selectedButton().equals("\u8bbe\u7f6e" + n); i++) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
        assertEquals(178, BasePanel.menuState.menuId);
    }

    /** Fire on the catalogue 178 entry at index (ten to a row). */
    static void pick(int index) throws Exception {
        // index % 10 steps right and index / 10 steps down. For index 22 that is two steps right
        // and two steps down.
        for (int i = 0; i < index % 10; i++) {
            Emulated.press(-4);
        }
        for (int i = 0; i < index / 10; i++) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
    }

    static String selectedButton() {
        ChatLog p = Screen.dialogPanel;
        // Each button is an Object[] whose element 1 is its label.
        return String.valueOf(((Object[]) p.buttons.elementAt(p.selectedIndex))[1]);
    }

    @Test
    public void leftSoftKeyWalksUpToTheNearestMonsterAndAttacksIt() throws Exception {
        Npc wolf = monster(50, 8, 5);
        Emulated.press(-6);
        waitSent(11);
        DataInputStream in = wire.last(11);
        assertSame(wolf, Player.playerState.targetNpc);
        // Command 11 holds the player's y, then x, then the target id, a zero byte and the action
        // byte 1. From (4, 5) the player walks toward the wolf at x 8 and attacks from x 6 or 7.
        assertEquals(5, in.readByte());
        int x = in.readByte();
        assertTrue("walked into reach: x " + x, x >= 6 && x < 8);
        assertEquals(50, in.readInt());
        assertEquals(0, in.readByte());
        assertEquals(1, in.readByte());
    }

    @Test
    public void tappingAUnitTargetsIt() throws Exception {
        Npc wolf = monster(51, 8, 2);
        World.target(wolf);
        assertSame(wolf, Player.playerState.targetNpc);
        assertTrue(wolf.selected);
    }

    @Test
    public void anAttackWaitsForItsCooldown() throws Exception {
        monster(52, 5, 5);
        Emulated.press(-6);
        waitSent(11);
        wire.forget();
        // Waits until a second of the cooldown has passed or a blow is sent, so that the assertion
        // below checks that no second blow went out in that time.
        final int[] cooldown = (int[]) ((Object[]) PacketBuilder.actionTable[0])[1];
        Emulated.waitFor("a second of the cooldown", new Emulated.Condition() {
            public boolean holds() {
                return wire.sent(11) || cooldown[0] <= cooldown[1] - 1000;
            }
        });
        assertFalse("a second blow within 2 s", wire.sent(11));
        waitSent(11);
    }

    @Test
    public void aKilledTargetIsDroppedAndTheAttackStops() throws Exception {
        Npc wolf = monster(53, 5, 5);
        Emulated.press(-6);
        waitSent(11);
        // The result's second row names monster 53, the target.
        Wire.push(13, new Wire.Bytes().s8(0).s8(2).s32(UID).s8(0).s32(500).s16(50).s32(0)
                .s32(53).s8(1).s32(0).s16(0).s32(0));
        // Once the cooldown is over the next blow finds the target dead and stops.
        Emulated.waitFor("the attack to stop", new Emulated.Condition() {
            public boolean holds() {
                return !GameOptions.actionActive;
            }
        });
        // Once the action stops, the target is cleared and the wolf is off the visible list.
        assertNull(Player.playerState.targetNpc);
        assertFalse(GameOptions.visibleNpcs.contains(wolf));
    }

    @Test
    public void aBlowLowersTheOwnHealthAndTheAttackerBecomesTheTarget() throws Exception {
        final Npc wolf = monster(54, 6, 5);
        // The result's second row is the player's own, with 420 hp.
        Wire.push(13, new Wire.Bytes().s8(0).s8(2).s32(54).s8(1).s32(1).s16(0).s32(0)
                .s32(UID).s8(0).s32(420).s16(50).s32(0));
        Emulated.waitFor("the attacker as target", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.targetNpc == wolf;
            }
        });
        // Current hp drops to 420 while full hp stays 500.
        assertEquals(420, Player.self.currentHp);
        assertEquals(500, Player.self.fullHp);
        assertSame(wolf, Player.playerState.targetNpc);
    }

    @Test
    public void aSkillNeedsItsInnerPower() throws Exception {
        // Key 2 gets catalogue entry 22, skill 1 (cut), which costs 30 inner power.
        bind(2, 22);
        monster(55, 5, 5);
        Emulated.press(50);
        waitSent(11);
        DataInputStream in = wire.last(11);
        // Skips y, x and the target id (6 bytes) to reach the action byte.
        in.skipBytes(6);
        assertEquals(1, in.readByte());
        // The caster's row of the result: 20 inner power left.
        Wire.push(13, new Wire.Bytes().s8(1).s8(1).s32(UID).s8(0).s32(500).s16(20).s32(0));
        // With 20 inner power left, below cut's 30, the next cast must be refused.
        assertEquals(20, Player.self.currentMp);
        wire.forget();
        // The repeated cast is refused once the cooldown is over.
        Emulated.waitFor("the refusal", new Emulated.Condition() {
            public boolean holds() {
                return banner("\u5185\u529b\u4e0d\u8db3");
            }
        });
        assertFalse(wire.sent(11));
    }

    @Test
    public void okTargetsTheUnitAheadAndASecondOkTalksToTheNpc() throws Exception {
        // Player 900 is nearest but behind; the elder NPC on (6, 6) is ahead once the player faces right.
        Wire.push(0, new Wire.Bytes().s8(1).s32(900));
        // Reply 177 places player 900 on the map.
        Wire.push(177, new Wire.Bytes().s8(5).s8(2).s8(0).s32(900).s32(0).s16(0));
        Emulated.press(-4);
        Emulated.press(-5);
        // The elder is the unit of menu entry 1.
        final Npc elder = Loader.findMenuEntry(1).unit;
        Emulated.waitFor("the elder targeted", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.targetNpc == elder;
            }
        });
        Emulated.press(-5);
        Emulated.waitForMenu(24);
        // Answers the talk request and empties the nearby list so that player 900 does not stay
        // for later tests.
        wire.reply(162, new Wire.Bytes().s8(0));
        Wire.push(0, new Wire.Bytes().s8(0));
    }

    @Test
    public void anAttackAfterWalkingByKeysIsSent() throws Exception {
        monster(61, 8, 5);
        // The right key let go between two cells: the player walks on to a cell's middle, where it can act.
        Tribe.game.keyPressed(-4);
        Emulated.waitFor("a step between two cells", new Emulated.Condition() {
            public boolean holds() {
                return !GameOptions.isOnCellCentre(Player.playerState);
            }
        });
        Tribe.game.keyReleased(-4);
        Emulated.waitFor("the middle of a cell", new Emulated.Condition() {
            public boolean holds() {
                return GameOptions.isOnCellCentre(Player.playerState);
            }
        });
        Emulated.press(-6);
        waitSent(11);
    }

    @Test
    public void aShortcutKeyOfACharacterWithoutSchoolIsLoadedOnTheNextEntry() throws Exception {
        // A new character's card may say school 0 (the stand-in's does); its keys go to record 7.
        card(0);
        bind(2, 22);
        // Shortcut ids here are 1000 plus the skill id, so cut is 1001.
        assertEquals(1001, BasePanel.hotkeyIds[0][1]);
        // The next start: nothing loaded yet, the server's skill list (107) loads the key pages.
        BasePanel.hotkeyIds[0][1] = 0;
        GameCanvas.dataLoaded = false;
        Wire.push(107, skills(1, 0));
        // Pushing the skill list while nothing is loaded reads the saved key page back, restoring
        // 1001.
        assertEquals(1001, BasePanel.hotkeyIds[0][1]);
        // Puts school 1 back for the tests that follow.
        card(1);
    }

    @Test
    public void theSkillTreeLearnsASkillAndPutsItOnANumberKey() throws Exception {
        Emulated.press(-7);
        Emulated.press(49);
        Emulated.press(52);
        // Keys -7, 49 and 52 reach the skill tree, menu 16. Moving down and firing opens stab's
        // menu 134.
        assertEquals(16, BasePanel.menuState.menuId);
        Emulated.press(-2);
        Emulated.press(-5);
        assertEquals(134, BasePanel.menuState.menuId);
        assertTrue("设置 waits for learning", rowDisabled(2));
        // Key 49 shows the skill's description as menu 201.
        Emulated.press(49);
        assertEquals(201, BasePanel.menuState.menuId);
        assertTrue(((String) Screen.listBox.lines.elementAt(0)).endsWith("a stab"));
        Emulated.press(-7);
        // Key 50 learns the skill, sending request 107 with skill id 2. The reply with level 1
        // then enables the bind row.
        Emulated.press(50);
        assertEquals(2, wire.last(107).readShort());
        wire.reply(107, skills(1, 1));
        Emulated.press(-5);
        assertFalse(rowDisabled(2));
        Emulated.press(51);
        assertEquals(139, BasePanel.menuState.menuId);
        // Menu 139 takes the number key. Key 54 with -6 puts stab, 1002, on key 6 at index 5.
        Emulated.press(54);
        Emulated.press(-6);
        assertEquals(1002, BasePanel.hotkeyIds[0][5]);
        // Saved for the character's school (record 6 + 1).
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(GameCanvas.recordStore.loadRecord(7)));
        // Record 7 starts with a byte, then five entries of two ints and a string, then the key
        // ids; the first key id is 1002.
        in.readByte();
        for (int k = 0; k < 5; k++) {
            in.readInt();
            in.readInt();
            GameCanvas.readString(in);
        }
        assertEquals(1002, in.readInt());
    }

    static boolean rowDisabled(int row) {
        // data[0][1] of the current menu is one disabled flag per row.
        return ((boolean[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[1])[row];
    }

    @Test
    public void anUnlearnedSkillOnAKeyIsRefused() throws Exception {
        // Catalogue entry 23 is stab, which @Before leaves unlearned.
        bind(3, 23);
        monster(56, 5, 5);
        Emulated.press(51);
        assertTrue(banner("\u4f60\u8fd8\u6ca1\u6709\u5b66\u4e60\u8fd9\u4e2a\u6280\u80fd"));
        Emulated.settle(5);
        assertFalse(wire.sent(11));
        assertFalse(GameOptions.actionActive);
    }

    @Test
    public void aSkillChainCastsItsStepsInTurn() throws Exception {
        // Chain 1 as record 3 keeps it: cut, then stab.
        BasePanel.skillChains[0] = new int[] {1001, 1002, 0, 0, 0};
        Wire.push(107, skills(1, 1));
        bind(4, 28);
        monster(57, 5, 5);
        Emulated.press(52);
        waitSent(11);
        assertEquals(1, action(wire.last(11)));
        wire.forget();
        waitSent(11);
        assertEquals(2, action(wire.last(11)));
    }

    @Test
    public void aSkillWithoutACooldownOfItsOwnIsPassedOverOnAKeyAndInAChain() throws Exception {
        // skill 13 has no cooldown row
        Wire.push(107, new Wire.Bytes().s8(2).s16(1).str("cut").s8(1).s16(-1).s8(0).s8(0).s16(1).s16(30).str("a cut")
                .s16(13).str("gust").s8(1).s16(1).s8(0).s8(1).s16(1).s16(0).str("a gust"));
        World.target(monster(59, 5, 5));
        HudTest.slot(0, 5, 1013, 1, "gust");
        // Holds the shared cooldown 500 below its limit, then waits for it to run out.
        PacketBuilder.globalCooldown[0] = PacketBuilder.globalCooldown[1] - 500;
        Emulated.press(54);
        Emulated.waitFor("the shared cooldown to run out", new Emulated.Condition() {
            public boolean holds() {
                return PacketBuilder.globalCooldown[0] == PacketBuilder.globalCooldown[1];
            }
        });
        // In the chain, skill 13 comes first, yet the first action sent is cut, so skill 13 is
        // passed over.
        BasePanel.skillChains[0] = new int[] {1013, 1001, 0, 0, 0};
        bind(4, 28);
        Emulated.press(52);
        waitSent(11);
        assertEquals(1, action(wire.last(11)));
    }

    @Test
    public void aChainCellOffersToBindOrEditTheChainWhoseStepsComeFromTheCatalogue() throws Exception {
        BasePanel.skillChains[1] = new int[] {0, 0, 0, 0, 0};
        Wire.push(107, skills(1, 1));
        // Catalogue entry 29 is chain 2, and picking it opens menu 206. Key 50 there edits the
        // chain in menu 205.
        catalogue(5);
        pick(29);
        assertEquals(206, BasePanel.menuState.menuId);
        Emulated.press(50);
        assertEquals(205, BasePanel.menuState.menuId);
        Emulated.press(-2);
        Emulated.press(-5);
        assertEquals(178, BasePanel.menuState.menuId);
        // Entry 22, cut, becomes the first step of chain 2.
        pick(22);
        assertEquals(205, BasePanel.menuState.menuId);
        assertEquals(1001, BasePanel.skillChains[1][0]);
        assertTrue(((String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0])[1].endsWith("cut"));
        // 保存 keeps the chains in record 3, then 1.选择 puts chain 2 on key 5.
        Emulated.press(-7);
        // Record 3 holds a string, five pairs of int and string, another string, and then chain
        // 2's first step.
        DataInputStream saved = new DataInputStream(new java.io.ByteArrayInputStream(GameCanvas.recordStore.loadRecord(3)));
        GameCanvas.readString(saved);
        for (int k = 0; k < 5; k++) {
            saved.readInt();
            GameCanvas.readString(saved);
        }
        GameCanvas.readString(saved);
        assertEquals(1001, saved.readInt());
        assertEquals(206, BasePanel.menuState.menuId);
        Emulated.press(49);
        assertEquals(10, BasePanel.menuState.menuId);
        // Binding chain 2 puts id 1501 on key 5.
        assertEquals(1501, BasePanel.hotkeyIds[0][4]);
    }

    @Test
    public void aChainWithAnUnlearnedSkillIsRefused() throws Exception {
        // @Before left stab, 1002, unlearned, so this chain is refused with a dialog and nothing
        // is sent.
        BasePanel.skillChains[0] = new int[] {1001, 1002, 0, 0, 0};
        bind(4, 28);
        monster(58, 5, 5);
        Emulated.press(52);
        Emulated.waitFor("the refusal", new Emulated.Condition() {
            public boolean holds() {
                return !GameCanvas.dialogQueue.isEmpty();
            }
        });
        assertTrue(((NamedEntry) GameCanvas.dialogQueue.firstElement()).message
                .startsWith("\u8fde\u7eed\u6280\u4e2d\u6709\u8fd8\u6ca1\u6709\u5b66\u4e60\u7684\u6280\u80fd"));
        assertFalse(wire.sent(11));
    }

    static int action(DataInputStream in) throws Exception {
        // Skips y, x and the target id to return the action byte.
        in.skipBytes(6);
        return in.readByte();
    }

    @Test
    public void potionKeysUseTheFirstPotionStackOrTheShopPotionEachOnItsOwnCooldown() throws Exception {
        // One stack of a healing potion (category 2) in the bag.
        Wire.push(44, new Wire.Bytes().s8(1).s8(2).s32(3001).s16(0).str("herb").s8(0).s32(0).s8(5));
        bind(5, 19);
        bind(6, 20);
        Emulated.press(53);
        waitSent(78);
        // Key 5 uses the stack in the bag.
        assertEquals(3001, wire.last(78).readInt());
        wire.reply(78, new Wire.Bytes());
        wire.forget();
        Emulated.press(54);
        waitSent(78);
        // Key 6 uses the shop potion, 1370.
        assertEquals(1370, wire.last(78).readInt());
        wire.forget();
        // Key 5 again, inside its own cooldown, sends nothing.
        Emulated.press(53);
        Emulated.settle(3);
        assertFalse("the healing potion cools down", wire.sent(78));
    }

    @Test
    public void theHorseKeyMountsAndDismountsButNotInCombat() throws Exception {
        // A war horse (category 21, attribute 4) puts 战马 on key 1.
        Wire.push(46, new Wire.Bytes().s8(21).s32(4001).s16(4).str("horse").s8(0).s32(0).s8(1));
        // The last byte 1 of reply 46 gives the horse, and key 1 gets shortcut 203.
        assertEquals(203, BasePanel.hotkeyIds[0][0]);
        Emulated.press(49);
        waitSent(85);
        // Key 49 mounts with true in command 85, and a second press sends false.
        assertTrue(wire.last(85).readBoolean());
        assertTrue(Player.playerState.mounted);
        Emulated.press(49);
        assertFalse(wire.last(85).readBoolean());
        // A wolf's blow puts the player in combat.
        monster(59, 6, 5);
        Wire.push(13, new Wire.Bytes().s8(0).s8(2).s32(59).s8(1).s32(1).s16(0).s32(0)
                .s32(UID).s8(0).s32(480).s16(50).s32(0));
        wire.forget();
        Emulated.press(49);
        assertTrue(banner("\u6218\u6597\u4e2d\u4e0d\u80fd\u4e0a\u9a6c"));
        assertFalse(wire.sent(85));
        // The same reply ending in 0 puts id 1000 back on key 1.
        Wire.push(46, new Wire.Bytes().s8(21).s32(4001).s16(4).str("horse").s8(0).s32(0).s8(0));
        assertEquals(1000, BasePanel.hotkeyIds[0][0]);
    }

    @Test
    public void lootIsOfferedItemByItemAndTheChosenOnesAreSent() throws Exception {
        // Loot 9 offers two items, 3001 "herb" and 3002 "fur".
        Wire.push(76, new Wire.Bytes().s16(9).s8(2).s32(3001).str("herb").s32(3002).str("fur"));
        offered("herb");
        assertTrue(GameCanvas.pickupPromptShown);
        assertTrue(((String) GameCanvas.mainDialogPanel.lines.elementAt(0)).startsWith("herb"));
        // -6 takes the herb and -7 declines the fur, so command 77 lists only 3001 under loot id
        // 9.
        Emulated.press(-6);
        offered("fur");
        assertTrue(((String) GameCanvas.mainDialogPanel.lines.elementAt(0)).startsWith("fur"));
        Emulated.press(-7);
        waitSent(77);
        DataInputStream in = wire.last(77);
        assertEquals(9, in.readShort());
        assertEquals(1, in.readByte());
        assertEquals(3001, in.readInt());
        wire.reply(77, new Wire.Bytes());
        assertFalse(GameCanvas.dialogMode);
    }

    /** Waits until the loot dialog offers this item. */
    static void offered(final String item) throws Exception {
        Emulated.waitFor("the offer of " + item, new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.pickupPromptShown && !GameCanvas.mainDialogPanel.lines.isEmpty()
                        && ((String) GameCanvas.mainDialogPanel.lines.elementAt(0)).startsWith(item);
            }
        });
    }

    @Test
    public void aStunnedPlayerCannotAttack() throws Exception {
        monster(60, 5, 5);
        // Reply 14: the own status flags say stunned (0x200).
        Wire.push(14, new Wire.Bytes().s32(UID).s32(500).s16(50).s32(0x200));
        Emulated.press(-6);
        assertTrue(banner("\u7729\u6655"));
        Emulated.settle(3);
        assertFalse(wire.sent(11));
        assertFalse(GameOptions.actionActive);
    }

    @Test
    public void theTeamKeyCyclesThroughTheMembers() throws Exception {
        Wire.push(0, new Wire.Bytes().s8(1).s32(900));
        Wire.push(177, new Wire.Bytes().s8(5).s8(6).s8(0).s32(900).s32(0).s16(0));
        Wire.push(18, new Wire.Bytes().s8(2).s32(UID).s32(900));
        // Catalogue entry 18 on key 7 cycles through the team from reply 18: first member 900,
        // then the player, whose own state is the target.
        bind(7, 18);
        Emulated.press(55);
        assertSame(GameOptions.findNpc(900), Player.playerState.targetNpc);
        Emulated.press(55);
        assertSame(Player.playerState, Player.playerState.targetNpc);
        // Clears the team and the nearby list so that neither carries into other tests.
        Wire.push(18, new Wire.Bytes().s8(0));
        Wire.push(0, new Wire.Bytes().s8(0));
    }
}
