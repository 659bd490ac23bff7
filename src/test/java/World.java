/**
 * Puts the client on a small map the way the game server does after a character is chosen: the
 * enter-world reply 5, the map data pushed as 82, and the answer to the client's map check 88.
 * Packets go through a Wire; a later call enters the map again.
 *
 * The map (key 1001, 20 x 12 cells) is open but for a wall at x = 10, y 0..8; it has a revive
 * point at (2, 2), a portal at (18, 6) to map 1002 named "east", and one NPC, id 1, at (6, 6).
 */
final class World {
    static final int KEY = 1001;
    static final int COLUMNS = 20;
    static final int ROWS = 12;

    static Wire enter() throws Exception {
        if (Tribe.game == null) {
            Emulated.start();
        }
        if (GameCanvas.gameState != 4) {
            Emulated.waitForMenu(186);
        }
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        Wire wire = Wire.install();
        // The server entry the player chose on the server list, kept in record 1 on entering.
        GameCanvas.selectedServer = new String[] {"1", "local", "", "127.0.0.1:9000/1/game", "", ""};
        Wire.push(5, new Wire.Bytes().s32(7).s16(KEY).s8(5).s8(4).s32(1000).s32(50).s32(0).s8(0)
                .s32(0).s32(0).s32(0).s32(0).str("").s8(0).str("").str("").str("").str("").s16(0).str("hero"));
        Wire.push(82, new Wire.Bytes().s16(KEY).s8(-1).s32(2 + map().length).s16(KEY).raw(map()));
        final Wire entered = wire;
        Emulated.waitFor("the map and the client's map check (88)", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 4 && GameCanvas.loadStep == 2 && Loader.loaded && entered.sent(88);
            }
        });
        wire.reply(88, new Wire.Bytes().s16(KEY));
        return wire;
    }

    static byte[] map() throws Exception {
        Wire.Bytes map = new Wire.Bytes().str("\u6843\u82b1\u6751").s8(COLUMNS).s8(ROWS);
        for (int x = 0; x < COLUMNS; x++) {
            for (int y = 0; y < ROWS; y++) {
                map.s16(x == 10 && y <= 8 ? 0x8000 : 1);
            }
        }
        map.s8(2).s16(cell(2, 2)).s16(0).str("revive").s16(cell(18, 6)).s16(1002).str("east");
        map.s8(1).s16(1).str("elder").s8(4).s8(0).s32(0).s8(6).s8(6);
        map.s8(0);
        return map.toByteArray();
    }

    static int cell(int x, int y) {
        return x * ROWS + y;
    }

    /** Puts the player on a map with one NPC of the given type, targets it by tapping and talks to it. */
    static void talkTo(Wire wire, int type) throws Exception {
        Wire.Bytes map = new Wire.Bytes().str("test").s8(20).s8(12);
        for (int i = 0; i < 240; i++) {
            map.s16(1);
        }
        map.s8(0).s8(1).s16(5).str("npc").s8(type).s8(0).s32(0).s8(5).s8(5).s8(0);
        byte[] data = map.toByteArray();
        int key = 2000 + type;
        Wire.push(82, new Wire.Bytes().s16(key).s8(-1).s32(2 + data.length).s16(key).raw(data));
        wire.reply(88, new Wire.Bytes().s16(key));
        target(Loader.findMenuEntry(5).unit);
        Emulated.press(-5);
        if (BasePanel.menuState.menuId != 24) {
            throw new AssertionError("no talk menu");
        }
        wire.reply(162, new Wire.Bytes().s8(0));
    }

    /** Taps a unit once the map shows it and a later paint has scrolled to the player; waits until it is the target. */
    static void target(final Npc unit) throws Exception {
        Emulated.waitFor("the unit on the map", new Emulated.Condition() {
            public boolean holds() {
                return GameOptions.visibleNpcs.contains(unit);
            }
        });
        Emulated.settle(2);
        Emulated.tap(unit.posX - Screen.scrollX, 50 + unit.posY - 20 - Screen.scrollY);
        Emulated.waitFor("the unit as target", new Emulated.Condition() {
            public boolean holds() {
                return Player.playerState.targetNpc == unit;
            }
        });
    }
}
