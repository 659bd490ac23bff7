/*
 * Plays the client on the map through keys, taps and toolbar touches, and checks both what it
 * sends on the Wire and where Player.playerState ends up. The first @Before enters the world.
 * Later ones push reply 5 and the home map again, so each test starts on cell (4, 5) of World's
 * map with no target. east builds a second map that onEast loads for the NPC and portal tests, and
 * team pushes a three-player team for following and teleports. Positions in replies 5, 60, 136 and
 * 177 give y before x, while NPC cells in map data give x first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** Moving on the map: keys, taps, auto-path, portals and map data, marks, following, teleports, death. */
public class MapTest {
    /**
     * Null until the first test enters the world. Later tests reuse it and only put the player
     * back.
     */
    private static Wire wire;
    // The map behind World's portal "east": 12 x 10 open cells, a portal back at (1, 1) and three NPCs.
    static final int EAST = 1002;

    @Before
    public void enter() throws Exception {
        if (wire == null) {
            wire = World.enter();
        } else {
            GameCanvas.dialogQueue.removeAllElements();
            GameCanvas.dialogMode = false;
            wire.forget();
            // Reply 5 re-sends player 7 on World.KEY at (4, 5), then the home map is reloaded. The
            // wait holds until game state 4, load step 2 and Loader.loaded.
            Wire.push(5, new Wire.Bytes().s32(7).s16(World.KEY).s8(5).s8(4).s32(1000).s32(50).s32(0).s8(0)
                    .s32(0).s32(0).s32(0).s32(0).str("").s8(0).str("").str("").str("").str("").s16(0).str("hero"));
            mapData(World.KEY, -1, World.map());
            Emulated.waitFor("the map", new Emulated.Condition() {
                public boolean holds() {
                    return GameCanvas.gameState == 4 && GameCanvas.loadStep == 2 && Loader.loaded;
                }
            });
        }
        // Both paths answer the client's 88 with the home key, then clear the target and the
        // player list left by the last test.
        wire.reply(88, new Wire.Bytes().s16(World.KEY));
        Player.playerState.targetNpc = null;
        GameCanvas.playerListItems.removeAllElements();
    }

    static void mapData(int key, int state, byte[] blob) throws Exception {
        // The length is 2 + blob.length because the key is written again as a short before the
        // blob, so a 100-byte blob gives 102. State -1 is a plain load and 1 answers a confirmed
        // portal.
        Wire.push(82, new Wire.Bytes().s16(key).s8(state).s32(2 + blob.length).s16(key).raw(blob));
    }

    static byte[] east() throws Exception {
        // 12 x 10 = 120 cell words, each 1.
        Wire.Bytes map = new Wire.Bytes().str("\u7eff\u6797\u5be8").s8(12).s8(10);
        for (int i = 0; i < 120; i++) {
            map.s16(1);
        }
        // One portal at index 1 * 10 + 1 = 11, that is x * 10 rows + y for cell (1, 1), leading to
        // World.KEY.
        map.s8(1).s16(1 * 10 + 1).s16(World.KEY).str("west");
        // Three NPCs, each given as id, name, type, a byte, an int, then x and y: driver 2 (type
        // 83) at (3, 7), guard 3 at (8, 2) and keeper 4 at (9, 7).
        map.s8(3).s16(2).str("driver").s8(83).s8(0).s32(0).s8(3).s8(7);
        map.s16(3).str("guard").s8(81).s8(0).s32(0).s8(8).s8(2);
        map.s16(4).str("keeper").s8(124).s8(0).s32(0).s8(9).s8(7);
        return map.s8(0).toByteArray();
    }

    // The server puts the player on map EAST (on cell (4, 5) of reply 5) and answers its 88.
    static void onEast() throws Exception {
        mapData(EAST, -1, east());
        // The new map must be current before 88 is answered, because the answer names EAST.
        assertEquals(EAST, GameCanvas.mapView.id);
        wire.reply(88, new Wire.Bytes().s16(EAST));
    }

    static void tapCell(int x, int y) throws Exception {
        // Cells are 16 pixels wide and the map starts 50 pixels down; the +8 aims at a cell's
        // centre. Cell (7, 5) with no scroll is tapped at (120, 138).
        Emulated.tap(x * 16 + 8 - Screen.scrollX, 50 + y * 16 + 8 - Screen.scrollY);
    }

    // Taps a unit twice: the first tap targets it, the second acts like the fire key (talk).
    static void talkTo(int npcId) throws Exception {
        Npc unit = Loader.findMenuEntry(npcId).unit;
        World.target(unit);
        // Taps 10 pixels above the unit's position. The reply to 162 is a zero byte.
        Emulated.tap(unit.posX - Screen.scrollX, 50 + unit.posY - 10 - Screen.scrollY);
        waitMenu(24);
        wire.reply(162, new Wire.Bytes().s8(0));
    }

    static void waitCell(final int x, final int y) throws Exception {
        Emulated.waitFor("cell " + x + "," + y, new Emulated.Condition() {
            public boolean holds() {
                // An empty path is also required, so passing through the cell during a walk does
                // not end the wait.
                return Player.playerState.cellX == x && Player.playerState.cellY == y && Player.playerState.path.isEmpty();
            }
        });
    }

    static void waitMenu(final int id) throws Exception {
        Emulated.waitFor("menu " + id, new Emulated.Condition() {
            public boolean holds() {
                // Only the id is checked; the wait in MailTest also needs step 1.
                return BasePanel.menuState.menuId == id;
            }
        });
    }

    static void waitDialog(final int id) throws Exception {
        Emulated.waitFor("dialog " + id, new Emulated.Condition() {
            public boolean holds() {
                // dialogMode alone is not enough: the first queued entry must carry the requested
                // dialog id.
                return GameCanvas.dialogMode && ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId == id;
            }
        });
    }

    static String[] rows() {
        // data[0] is an Object[] whose first element is the String[] of rows.
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    static String banner() {
        // The newest banner line, or an empty string when there is none.
        return GameCanvas.topBannerPanel.lines.isEmpty() ? "" : (String) GameCanvas.topBannerPanel.lines.lastElement();
    }

    // The team of reply 18: leader 9 at (7, 5), the player 7, and member 11.
    static void team() throws Exception {
        // Reply 177 puts leader 9 on (7, 5) with flags 0x4 | 0x8 | 0x10 = 0x1C. Reply 18 lists the
        // three team uids, and reply 0 lists uid 9.
        Wire.push(177, new Wire.Bytes().s8(5).s8(7).s8(0x4 | 0x8 | 0x10).s32(9).s32(0).s16(0));
        Wire.push(18, new Wire.Bytes().s8(3).s32(9).s32(7).s32(11));
        Wire.push(0, new Wire.Bytes().s8(1).s32(9));
    }

    @Test
    public void directionKeysWalkAndTheServerLearnsTheCell() throws Exception {
        final int scroll = Screen.scrollX;
        // Key -4 is held down, not pressed. The walk goes on until keyReleased, and the wait needs
        // both a cell past 4 and a scrolled view.
        Tribe.game.keyPressed(-4);
        Emulated.waitFor("the map to scroll", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.cellX > 4 && Screen.scrollX > scroll;
            }
        });
        Tribe.game.keyReleased(-4);
        // After the release the walk finishes its step, so the test waits for an empty path and
        // the cell centre.
        Emulated.waitFor("the walk to end in the middle of a cell", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.path.isEmpty() && GameOptions.isOnCellCentre(Player.playerState);
            }
        });
        final int x = Player.playerState.cellX;
        assertTrue(x > 4);
        assertTrue(Screen.scrollX > scroll);
        // Commands from the walk are forgotten, so the awaited report comes after it; the
        // condition answers it with a zero byte as soon as it appears.
        wire.forget();
        Emulated.waitFor("the position report", new Emulated.Condition() {
            public boolean holds() throws Exception {
                if (!wire.sent(0)) {
                    return false;
                }
                wire.reply(0, new Wire.Bytes().s8(0));
                return true;
            }
        });
        DataInputStream sent = wire.last(0);
        // The report holds the map key, a byte 5, the reached x and a byte 3.
        assertEquals(World.KEY, sent.readShort());
        assertEquals(5, sent.readByte());
        assertEquals(x, sent.readByte());
        assertEquals(3, sent.readByte());
    }

    @Test
    public void tappedCellBehindTheWallIsReachedAroundIt() throws Exception {
        // From (8, 4), a tap on (12, 2) sets the path at once. Each step is stored as a Short
        // cell, decoded as x = cell / ROWS and y = cell % ROWS, and checked open.
        tapCell(8, 4);
        waitCell(8, 4);
        tapCell(12, 2);
        assertFalse(Player.playerState.path.isEmpty());
        for (int i = 0; i < Player.playerState.path.size(); i++) {
            int cell = ((Short) Player.playerState.path.elementAt(i)).intValue();
            assertTrue(Holder.isOpen(cell / World.ROWS, cell % World.ROWS));
        }
        waitCell(12, 2);
    }

    @Test
    public void tapIsRefusedWhileRooted() throws Exception {
        // Flag 0x400 in reply 81 roots the player: the tap sets no path and the banner names the
        // state. Reply 81 with 0 lifts it.
        Wire.push(81, new Wire.Bytes().s32(0x400).s8(1));
        tapCell(7, 5);
        assertTrue(Player.playerState.path.isEmpty());
        assertTrue(banner().endsWith("\u4f60\u6b63\u5904\u4e8e\u5b9a\u8eab\u72b6\u6001\uff01"));
        Wire.push(81, new Wire.Bytes().s32(0).s8(1));
        tapCell(7, 5);
        waitCell(7, 5);
    }

    @Test
    public void heldDirectionSlotOfTheToolbarWalks() throws Exception {
        // Toolbar slots are 22 pixels wide and centred after 15 pixels are taken off. On a
        // 240-wide screen with 7 slots, left is (240 - 15 - 154) / 2 = 35, so the touch lands at x
        // 45, 12 pixels above the bottom.
        BasePanel.hotkeyIds[0][0] = 181;
        BasePanel.hotkeyIcons[0][0] = 18;
        BasePanel.hotkeyLabels[0][0] = "<\u56fe\u680718>\u5de6\u79fb";
        int left = (Screen.screenWidth - 15 - Screen.toolbarSlots * 22) / 2;
        Emulated.touch(true, left + 10, Screen.screenHeight - 12);
        Emulated.waitFor("a step left", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.cellX < 4;
            }
        });
        // Releasing the touch must leave Player.walkKey at 0.
        Emulated.touch(false, left + 10, Screen.screenHeight - 12);
        assertTrue(Player.playerState.cellX < 4);
        assertEquals(0, Player.walkKey);
    }

    @Test
    public void autoPathWalksToAPortalThatAsksAndNoSendsNothing() throws Exception {
        // -7 then key 53 opens auto-path menu 5, where row 1 is the portal east and row 2 the
        // elder. -2 then -5 picks east.
        Emulated.press(-7);
        Emulated.press(53);
        waitMenu(5);
        assertEquals("\u590d\u6d3b\u70b9", rows()[0]);
        assertEquals("east", rows()[1]);
        assertEquals("elder", rows()[2]);
        Emulated.press(-2);
        Emulated.press(-5);
        waitMenu(0);
        // The walk ends on the portal cell (18, 6), where dialog 82 asks. Key 35 closes it, it
        // does not come back within three settle rounds, and cmd 82 is never sent.
        waitDialog(82);
        assertEquals(18, Player.playerState.cellX);
        assertEquals(6, Player.playerState.cellY);
        Emulated.press(35);
        assertTrue(GameCanvas.dialogQueue.isEmpty());
        Emulated.settle(3);
        assertTrue(GameCanvas.dialogQueue.isEmpty());
        assertFalse(wire.sent(82));
    }

    @Test
    public void autoPathToAnNpcWalksToItsCell() throws Exception {
        // On EAST, row 1 is the driver, and the walk ends on its cell (3, 7).
        onEast();
        Emulated.press(-7);
        Emulated.press(53);
        waitMenu(5);
        assertEquals("driver", rows()[1]);
        Emulated.press(-2);
        Emulated.press(-5);
        waitCell(3, 7);
    }

    @Test
    public void confirmedPortalChangesTheMapAndThePlayerStandsOnThePortalBack() throws Exception {
        // Reply 136 puts the player on (18, 6), the portal to EAST, which opens dialog 82. -5
        // sends 82 with EAST and 1.
        Wire.push(136, new Wire.Bytes().s8(6).s8(18));
        waitDialog(82);
        Emulated.press(-5);
        DataInputStream sent = wire.last(82);
        assertEquals(EAST, sent.readShort());
        assertEquals(1, sent.readByte());
        // State 1 loads EAST and stands the player on its portal back, at (1, 1).
        mapData(EAST, 1, east());
        assertEquals("\u7eff\u6797\u5be8", GameCanvas.mapView.name);
        assertEquals(EAST, GameCanvas.currentMapKey);
        assertEquals(1, Player.playerState.cellX);
        assertEquals(1, Player.playerState.cellY);
        // 88 must name the map just entered, or the client asks again and keys wait
        wire.reply(88, new Wire.Bytes().s16(World.KEY));
        assertTrue(GameCanvas.awaitingReply);
        wire.reply(88, new Wire.Bytes().s16(EAST));
        assertFalse(GameCanvas.awaitingReply);
    }

    @Test
    public void mapDataTheClientLacksIsAskedForAndLoadingShowsUntilItComes() throws Exception {
        // A zero length for a map the client lacks makes it ask with cmd 86 (byte 1, key 1003) and
        // stay unloaded until the reply brings the blob.
        Wire.push(82, new Wire.Bytes().s16(1003).s8(-1).s32(0));
        assertFalse(Loader.loaded);
        DataInputStream asked = wire.last(86);
        assertEquals(1, asked.readByte());
        assertEquals(1003, asked.readShort());
        byte[] blob = east();
        wire.reply(86, new Wire.Bytes().s8(1).s32(2 + blob.length).s16(1003).raw(blob));
        assertTrue(Loader.loaded);
        assertEquals(1003, GameCanvas.mapView.id);
        assertEquals(1003, Player.playerState.sceneId);
        // data is kept for one region (key / 1000) at a time
        mapData(2001, -1, east());
        wire.forget();
        Wire.push(82, new Wire.Bytes().s16(1003).s8(-1).s32(0));
        assertFalse(Loader.loaded);
        assertTrue(wire.sent(86));
    }

    @Test
    public void serverPuttingThePlayerOnAClosedCellPutsItOnTheRevivePoint() throws Exception {
        // Reply 136 names (10, 3). The client places the player on the revive point (2, 2)
        // instead.
        Wire.push(136, new Wire.Bytes().s8(3).s8(10));
        assertEquals(2, Player.playerState.cellX);
        assertEquals(2, Player.playerState.cellY);
    }

    @Test
    public void worldMapPutsTheCursorOnTheCurrentMap() throws Exception {
        // Key 56 opens world map 8 with the cursor on EAST's place (1, 1). -4 moves the cursor to
        // x 2, and -7 leaves to menu 31.
        onEast();
        Emulated.press(-7);
        Emulated.press(56);
        waitMenu(8);
        assertEquals(1, BasePanel.menuState.cursorX);
        assertEquals(1, BasePanel.menuState.cursorY);
        Emulated.press(-4);
        assertEquals(2, BasePanel.menuState.cursorX);
        Emulated.press(-7);
        waitMenu(31);
    }

    @Test
    public void interactSlotUsesTheMarkUnderThePlayerOnce() throws Exception {
        // Slot 1 of page 0 gets action 211, fired by key 50. Reply 60 lays mark 501 on (4, 5), the
        // player's cell. The first press sends 71 with 501; the second press sends nothing.
        BasePanel.hotkeyIds[0][1] = 211;
        BasePanel.hotkeyIcons[0][1] = 20;
        BasePanel.hotkeyLabels[0][1] = "<\u56fe\u680720>\u4ea4\u4e92";
        Wire.push(60, new Wire.Bytes().s8(1).str("herb").s16(0).s32(0).s16(1).s16(501).s8(5).s8(4));
        Emulated.waitFor("the mark under the player", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.standingPointId == 501;
            }
        });
        Emulated.press(50);
        assertEquals(501, wire.last(71).readShort());
        wire.forget();
        Emulated.press(50);
        assertFalse(wire.sent(71));
        // One step right takes the player off the mark along row 5.
        Emulated.press(-4);
        waitCell(Player.playerState.cellX, 5);
        // the interaction's bar is over, so only the mark left behind refuses the key
        Emulated.waitFor("the interaction bar to end", new Emulated.Condition() {
            public boolean holds() {
                return !Screen.actionProgressShown;
            }
        });
        Emulated.press(50);
        assertFalse(wire.sent(71));
    }

    @Test
    public void followingTheLeaderTrailsItUntilADirectionKey() throws Exception {
        team();
        // Keys 51 and 52 lead through menu 3 to menu 28. -5 asks to follow with cmd 23 true, and
        // only the answer true sets following.
        Emulated.press(-7);
        Emulated.press(51);
        waitMenu(3);
        Emulated.press(52);
        waitMenu(28);
        Emulated.press(-5);
        waitMenu(0);
        assertTrue(wire.last(23).readBoolean());
        wire.reply(23, new Wire.Bytes().bool(true));
        assertTrue(Player.playerState.following);
        assertTrue(banner().endsWith("\u5df2\u7ecf\u8fdb\u5165\u8ddf\u968f\u72b6\u6001,\u65b9\u5411\u952e\u53d6\u6d88\u8ddf\u968f\uff01"));
        // The leader moves to (7, 10), and the player trails it down past row 5.
        Wire.push(177, new Wire.Bytes().s8(10).s8(7).s8(0x4 | 0x8 | 0x10).s32(9).s32(0).s16(0));
        Emulated.waitFor("the player to trail the leader", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.cellY > 5;
            }
        });
        wire.forget();
        // A direction key sends 23 false, and the answer false clears following.
        Emulated.press(-3);
        assertFalse(wire.last(23).readBoolean());
        wire.reply(23, new Wire.Bytes().bool(false));
        assertFalse(Player.playerState.following);
    }

    @Test
    public void teleportToTheLeaderSendsMinusOneAndToAMemberItsUid() throws Exception {
        team();
        // The row reached by two -2 presses is the leader, and key 53 in menu 61 sends 87 with -1
        // rather than uid 9. The row reached by one -1 press is member 11, sent as 11.
        Emulated.press(-7);
        Emulated.press(51);
        Emulated.press(52);
        waitMenu(28);
        Emulated.press(-2);
        Emulated.press(-2);
        Emulated.press(-5);
        waitMenu(61);
        Emulated.press(53);
        waitMenu(0);
        assertEquals(-1, wire.last(87).readInt());
        Emulated.press(-7);
        Emulated.press(51);
        Emulated.press(52);
        waitMenu(28);
        Emulated.press(-1);
        Emulated.press(-5);
        waitMenu(61);
        Emulated.press(53);
        waitMenu(0);
        assertEquals(11, wire.last(87).readInt());
    }

    @Test
    public void npcsTeleportToTheBattlefieldAndHome() throws Exception {
        onEast();
        // Guard 3's row 4, the action describeAction(82) names, is reached by four -2 presses and
        // sends 87 with 0. Keeper 4's first row, describeAction(124), sends 166 with byte 4.
        talkTo(3);
        assertEquals(MenuEntry.describeAction(82), rows()[4]);
        for (int i = 0; i < 4; i++) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
        assertEquals(0, wire.last(87).readInt());
        Emulated.press(-7);
        waitMenu(0);
        talkTo(4);
        assertEquals(MenuEntry.describeAction(124), rows()[0]);
        Emulated.press(-5);
        DataInputStream sent = wire.last(166);
        assertEquals(4, sent.readByte());
    }

    @Test
    public void carriageListShowsTheDestinationsAndPricesAndRidesToTheChosenOne() throws Exception {
        onEast();
        talkTo(2);
        // Talking to driver 2 sends cmd 83. The reply lists two destinations, each a name, key and
        // price, and they show as name$:price once menu 210 reaches step 1.
        wire.reply(83, new Wire.Bytes().s8(2).str("\u9752\u77f3\u9547").s16(1).s16(50).str("\u5357\u5cb3\u57ce").s16(2).s16(80));
        assertEquals(MenuEntry.describeAction(83), rows()[0]);
        Emulated.press(-5);
        waitMenu(210);
        Emulated.waitFor("the destinations", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1;
            }
        });
        assertEquals("\u9752\u77f3\u9547$:50", rows()[0]);
        assertEquals("\u5357\u5cb3\u57ce$:80", rows()[1]);
        Emulated.press(-2);
        Emulated.press(-5);
        // Cmd 84 carries the second destination's key 2, price 80 and name, and the menu closes.
        DataInputStream ride = wire.last(84);
        assertEquals(2, ride.readShort());
        assertEquals(80, ride.readShort());
        assertEquals("\u5357\u5cb3\u57ce", GameCanvas.readString(ride));
        assertEquals(0, BasePanel.menuState.menuId);
    }

    @Test
    public void deathAsksHowToReviveAndStopsWalkingUntilAlive() throws Exception {
        // Reply 15 raises dialog 16, and key 49 answers it with byte 1. Until reply 81 reports the
        // player alive, taps set no path and the banner names the death state.
        Wire.push(15, new Wire.Bytes().s16(0).str("\u4f60\u5df2\u6b7b\u4ea1"));
        waitDialog(16);
        Emulated.press(49);
        assertEquals(1, wire.last(16).readByte());
        assertTrue(GameCanvas.dialogQueue.isEmpty());
        tapCell(7, 5);
        assertTrue(Player.playerState.path.isEmpty());
        assertTrue(banner().endsWith("\u4f60\u6b63\u5904\u4e8e\u6b7b\u4ea1\u72b6\u6001\uff01"));
        Wire.push(81, new Wire.Bytes().s32(0).s8(1));
        tapCell(7, 5);
        waitCell(7, 5);
        // a revive dialog left open closes once the server reports the player alive
        Wire.push(15, new Wire.Bytes().s16(0).str("\u4f60\u5df2\u6b7b\u4ea1"));
        waitDialog(16);
        Wire.push(81, new Wire.Bytes().s32(0).s8(1));
        Emulated.waitFor("the dialog to close", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogQueue.isEmpty() && !GameCanvas.dialogMode;
            }
        });
    }
}
