import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The units on the map and the game switches. A unit's unitKind is its kind: 0 another player,
 * 1 the unit of a map point, 2 an NPC, 3 the own player, -1 the tap marker. Units stand on the
 * middle of a cell (Npc.cellX, Npc.cellY) and walk the cells of their path one by one.
 */
public final class GameOptions {

    // Units of other players by uid.
    public static ObjectMap npcCache = new ObjectMap(32);

    // Other players near the own one, as reply 0 lists them.
    public static Vector nearbyPlayers = new Vector();

    // Units of other players placed on this map.
    public static Vector knownNpcs = new Vector();

    // Units drawn this frame, in drawing order.
    public static Vector visibleNpcs = new Vector();

    // Units that attacked the own player; the first one alive becomes the target.
    public static Vector attackers = new Vector();

    // Saved in record 4: attack the target again and again.
    public static boolean autoAttack;

    // The own player repeats its chosen action every frame while set.
    public static boolean actionActive;

    // Switched on by the auto-fight item (item attribute 5): being attacked starts autoAttack, and
    // the action goes on while no target is near.
    public static boolean combatMode;

    // The player owns a war horse (item attribute 4).
    public static boolean hasWarHorse;

    public static boolean teamFlag;

    // Set once reply 0 has listed the players nearby.
    public static boolean nearbyPlayersReady;

    public static boolean connected;

    public static boolean ready;

    // Cell the server last put the own player on, and the own unit's last position in pixels.
    public static byte lastCellX;
    public static byte lastCellY;
    public static int lastX;
    public static int lastY;

    public static Npc findNpc(int uid) {
        if (Player.self != null && uid == Player.self.uid) {
            return Player.playerState;
        }
        return (Npc) npcCache.get(new Integer(uid));
    }

    /**
     * Sets a new unit up: its kind, its uid and its figure (the sprite set it is drawn with).
     */
    public static void initNpc(Npc npc, int kind, int uid, int figure) {
        npc.unitKind = (byte) kind;
        npc.uid = uid;
        npc.figureId = (byte) figure;
        npc.walkSpeed = (byte) (Loader.cellWidth / 2);
        npc.path.removeAllElements();
        npc.moving = false;
    }

    /**
     * Puts a unit on cell (x, y) facing 1 up, 2 down, 3 left or 4 right.
     */
    public static void moveNpc(Npc npc, int x, int y, int facing, Loader view) {
        npc.cellX = (byte) x;
        npc.cellY = (byte) y;
        npc.destX = (byte) x;
        npc.destY = (byte) y;
        int[] pos = view.cellToMapPixel(x, y);
        npc.posX = pos[0];
        npc.posY = pos[1] + Loader.cellHeight / 2;
        npc.facingDir = (byte) facing;
        npc.path.removeAllElements();
        npc.moving = false;
    }

    /**
     * Puts a unit on the cell of a portal; the portal does not ask to be used until the unit has
     * stepped off it.
     */
    public static void placePlayer(Npc npc, int portal, int facing, Loader view) {
        if (portal < 0 || portal >= view.portalIds.length) {
            return;
        }
        int cell = view.portalIds[portal];
        moveNpc(npc, cell / view.tilesPerRow, cell % view.tilesPerRow, facing, view);
        Loader.portalHandled = true;
    }

    /**
     * Makes a unit stand: drops its path and queued poses. Another player's unit also gets its
     * player's name and joins the units placed on the map.
     */
    public static void placeNpc(Npc npc) {
        npc.path.removeAllElements();
        npc.poseQueue.removeAllElements();
        npc.moving = false;
        npc.animFrame = 0;
        if (npc.unitKind == 0) {
            Player player = Player.getById(npc.uid);
            if (player != null && !player.nickname.equals("?")) {
                npc.name = player.nickname;
            }
            if (!knownNpcs.contains(npc)) {
                knownNpcs.addElement(npc);
            }
        }
    }

    /**
     * Keeps body, head, colour and the riding flag on the unit.
     */
    public static void applyAppearance(Npc npc, byte body, byte head, byte color, boolean mounted) {
        npc.poseBase = body;
        npc.poseRun = head;
        npc.colorIndex = color;
        npc.mounted = mounted;
    }

    /**
     * Applies a unit's state: a dead (0x4), stunned (0x200) or rooted (0x400) unit stops. Any
     * other unit but the own one walks to the cell the server last gave it.
     */
    public static void refreshNpc(Npc npc) {
        if ((npc.statusFlags & 0x604) != 0) {
            npc.path.removeAllElements();
            npc.moving = false;
            return;
        }
        Loader view = GameCanvas.mapView;
        if (npc.unitKind == 3 || npc.unitKind == -1 || !npc.path.isEmpty() || view.tilesPerRow == 0) {
            return;
        }
        if ((npc.cellX != npc.destX || npc.cellY != npc.destY) && Holder.isOpen(npc.destX, npc.destY)) {
            Holder.fill(view.cellAt(npc.posX, npc.posY), npc.destX * view.tilesPerRow + npc.destY, npc.path);
        }
    }

    /**
     * True while the unit stands still in the middle of its cell.
     */
    public static boolean isOnCellCentre(Npc npc) {
        int[] pos = GameCanvas.mapView.cellToMapPixel(npc.cellX, npc.cellY);
        return npc.posX == pos[0] && npc.posY == pos[1] + Loader.cellHeight / 2;
    }

    /**
     * Moves a unit walkSpeed pixels on toward the next cell of its path; on reaching it the cell
     * becomes the unit's own and leaves the path.
     */
    public static void advance(Npc npc, Loader view) {
        if (npc.path.isEmpty() || view.tilesPerRow == 0) {
            npc.moving = false;
            return;
        }
        int cell = ((Short) npc.path.elementAt(0)).shortValue();
        int x = cell / view.tilesPerRow;
        int y = cell % view.tilesPerRow;
        int[] pos = view.cellToMapPixel(x, y);
        int dx = pos[0] - npc.posX;
        int dy = pos[1] + Loader.cellHeight / 2 - npc.posY;
        int step = npc.walkSpeed > 0 ? npc.walkSpeed : 1;
        if (Screen.abs(dx) >= Screen.abs(dy)) {
            if (dx != 0) {
                npc.facingDir = (byte) (dx < 0 ? 3 : 4);
            }
        } else {
            npc.facingDir = (byte) (dy < 0 ? 1 : 2);
        }
        npc.posX += dx > step ? step : dx < -step ? -step : dx;
        npc.posY += dy > step ? step : dy < -step ? -step : dy;
        npc.moving = true;
        npc.animFrame++;
        if (npc.posX == pos[0] && npc.posY == pos[1] + Loader.cellHeight / 2) {
            npc.cellX = (byte) x;
            npc.cellY = (byte) y;
            npc.path.removeElementAt(0);
            if (npc == Player.playerState && cell == Holder.selectedCell) {
                Holder.selectedCell = -1;
            }
            if (npc.path.isEmpty()) {
                npc.moving = false;
                npc.animFrame = 0;
            }
        }
    }

    /**
     * Direction keys -1 up, -2 down, -3 left and -4 right turn a standing unit that way and step
     * it onto the next cell when that cell is open. Without a direction key, a unit the released
     * key left between two cells finishes its step to the cell it faces, or goes back to its own
     * when that one is closed.
     */
    public static void moveByKey(int key, Npc npc, Loader view) {
        if (!npc.path.isEmpty() || view.tilesPerRow == 0) {
            return;
        }
        if (key > -1 || key < -4) {
            if (!isOnCellCentre(npc)) {
                int x = npc.cellX + (npc.facingDir == 3 ? -1 : npc.facingDir == 4 ? 1 : 0);
                int y = npc.cellY + (npc.facingDir == 1 ? -1 : npc.facingDir == 2 ? 1 : 0);
                npc.path.addElement(new Short((short) (Holder.isOpen(x, y) ? x * view.tilesPerRow + y : npc.cellX * view.tilesPerRow + npc.cellY)));
            }
            return;
        }
        int x = npc.cellX + (key == -3 ? -1 : key == -4 ? 1 : 0);
        int y = npc.cellY + (key == -1 ? -1 : key == -2 ? 1 : 0);
        npc.facingDir = (byte) -key;
        if (Holder.isOpen(x, y)) {
            npc.path.addElement(new Short((short) (x * view.tilesPerRow + y)));
            // drawWorld drops the path in the frame a direction key is held, so the step is taken now.
            advance(npc, view);
        }
    }

    /**
     * Walks a unit to the cell under map pixel (px, py).
     */
    public static void walkTo(Npc npc, int px, int py, Loader view) {
        int cell = view.cellAt(px, py);
        short origin = view.cellAt(npc.posX, npc.posY);
        if (cell != origin && Holder.isOpen(view.cellXAt(px, py), view.cellYAt(px, py))) {
            Holder.fill(origin, cell, npc.path);
        }
    }

    /**
     * Turns a unit toward its target.
     */
    public static void faceTarget(Npc npc) {
        Npc target = npc.targetNpc;
        if (target == null || target == npc) {
            return;
        }
        int dx = target.posX - npc.posX;
        int dy = target.posY - npc.posY;
        if (Screen.abs(dx) >= Screen.abs(dy)) {
            npc.facingDir = (byte) (dx < 0 ? 3 : 4);
        } else {
            npc.facingDir = (byte) (dy < 0 ? 1 : 2);
        }
    }

    /**
     * Queues the poses and effects of action sq on the acting unit.
     */
    public static void showAction(Npc npc, int action) {
        PacketBuilder.queueActionEffects(npc, action, 0);
    }

    /**
     * Tells the server that the unit uses action sq on its target (command 11), or on itself
     * without one.
     */
    public static void requestAction(Npc npc, int action) {
        Npc target = npc.targetNpc != null ? npc.targetNpc : npc;
        GameCanvas.postEvent(new int[]{target.uid, action, kindOf(target)}, 11);
    }

    // Target kind of the combat commands: 0 a player, 1 a map point's unit, 2 an NPC.
    private static int kindOf(Npc npc) {
        return npc.unitKind == 1 || npc.unitKind == 2 ? npc.unitKind : 0;
    }

    /**
     * One row of a combat result (reply 13) for a player: its new hp and mp. Row 0 is the
     * attacker, the other rows its targets.
     */
    public static void applyDamage(Player player, byte action, int hp, short mp, int amount, int row, int attackerId, int attackerKind, boolean mine) {
        // currentHp and currentMp hold the current hp and inner power (the HUD, reply 14 and the cast check read them there).
        player.currentHp = hp;
        player.currentMp = mp;
        hit(findNpc(player.uid), action, hp, row, attackerId, attackerKind, mine);
    }

    public static void applyDamage(MapPoints point, byte action, int hp, int amount, int row, int attackerId, int attackerKind, boolean mine) {
        hit(point.npc, action, hp, row, attackerId, attackerKind, mine);
    }

    public static void applyDamage(MenuEntry entry, byte action, int hp, int amount, int row, int attackerId, int attackerKind, boolean mine) {
        hit(entry.unit, action, hp, row, attackerId, attackerKind, mine);
    }

    // Every row's unit takes its new health; a map point's unit or an NPC at 0 dies. The attacker
    // shows the action, unless it is the own player, who showed it on using it. An attacker of
    // the own player is queued as a target. A fight the own player (or the followed leader) takes
    // part in puts it in combat; reply 14 ends that.
    private static void hit(Npc unit, byte action, int hp, int row, int attackerId, int attackerKind, boolean mine) {
        if (mine) {
            Player.playerState.inCombat = true;
        }
        if (unit == null) {
            return;
        }
        // A unit's live health is currentHp, as reply 14 sets it and targeting reads it.
        unit.currentHp = hp;
        if (hp <= 0 && (unit.unitKind == 1 || unit.unitKind == 2)) {
            unit.statusFlags |= 4;
        }
        if (row == 0) {
            if (action >= 0 && unit != Player.playerState) {
                PacketBuilder.queueActionEffects(unit, action, 0);
            }
            return;
        }
        if (unit == Player.playerState) {
            Npc attacker = null;
            if (attackerKind == 0) {
                attacker = findNpc(attackerId);
            } else if (attackerKind == 1) {
                MapPoints point = Loader.findPoint(attackerId);
                attacker = point == null ? null : point.npc;
            } else if (attackerKind == 2) {
                MenuEntry entry = Loader.findMenuEntry(attackerId);
                attacker = entry == null ? null : entry.unit;
            }
            if (attacker != null && attacker != unit && !attackers.contains(attacker)) {
                attackers.addElement(attacker);
            }
        }
    }

    /**
     * Gathers the units to draw this frame into visibleNpcs: the own player, the placed players
     * reply 0 still lists, the NPCs and the units of the attached points that are alive. Other
     * players and point units take their step here. Returns the indices of the units on screen,
     * from the top of the map down.
     */
    public static int[] collectVisible(Npc self, Loader view, Vector entries, Vector points) {
        visibleNpcs.removeAllElements();
        visibleNpcs.addElement(self);
        for (int i = 0; i < knownNpcs.size(); i++) {
            Npc npc = (Npc) knownNpcs.elementAt(i);
            if (!nearbyPlayers.contains(npc)) {
                continue;
            }
            refreshNpc(npc);
            advance(npc, view);
            visibleNpcs.addElement(npc);
        }
        for (int i = 0; i < entries.size(); i++) {
            Npc npc = ((MenuEntry) entries.elementAt(i)).unit;
            if (npc != null) {
                visibleNpcs.addElement(npc);
            }
        }
        for (int i = 0; i < points.size(); i++) {
            MapPoints point = (MapPoints) points.elementAt(i);
            if (!view.points.contains(point)) {
                continue;
            }
            if (!point.hidden && (point.npc.statusFlags & 4) == 4) {
                point.hidden = true;
            }
            if (!point.hidden) {
                refreshNpc(point.npc);
                advance(point.npc, view);
                visibleNpcs.addElement(point.npc);
            }
        }
        int[] order = new int[visibleNpcs.size()];
        int count = 0;
        for (int i = 0; i < visibleNpcs.size(); i++) {
            Npc npc = (Npc) visibleNpcs.elementAt(i);
            if (!Screen.hitTest(npc.posX - Screen.scrollX - 24, 50 + npc.posY - Screen.scrollY - 64, 48, 80, 0, 0, Screen.screenWidth, Screen.screenHeight)) {
                continue;
            }
            int at = count++;
            while (at > 0 && ((Npc) visibleNpcs.elementAt(order[at - 1])).posY > npc.posY) {
                order[at] = order[at - 1];
                at--;
            }
            order[at] = i;
        }
        int[] indices = new int[count];
        System.arraycopy(order, 0, indices, 0, count);
        return indices;
    }

    /**
     * Draws a unit with the sprite set of its kind and figure. Its queued poses and effects are
     * shown one entry a frame: the next pose entry (set 0) gives the pose, the effect entries
     * are drawn over it.
     */
    public static void drawNpc(Graphics g, Npc npc, int x, int y, int offX, int offY, boolean animate, byte facing) {
        if (!npc.poseQueue.isEmpty()) {
            byte[] pose = (byte[]) npc.poseQueue.elementAt(0);
            npc.poseQueue.removeElementAt(0);
            npc.pose = (byte) ((pose[1] & 0xFF) % 14);
        } else {
            npc.pose = (byte) (npc.moving ? 1 : 0);
        }
        Painter.drawNpc(g, spriteFor(npc.unitKind, npc.figureId), npc, x, y, offX, offY, animate, facing);
        drawEffect(g, npc, npc.sounds, x, y, offX, offY, animate, facing);
        drawEffect(g, npc, npc.actions, x, y, offX, offY, animate, facing);
        drawEffect(g, npc, npc.options, x, y, offX, offY, animate, facing);
    }

    private static void drawEffect(Graphics g, Npc npc, Vector queue, int x, int y, int offX, int offY, boolean animate, byte facing) {
        if (!queue.isEmpty()) {
            byte[] entry = (byte[]) queue.elementAt(0);
            queue.removeElementAt(0);
            Painter.draw(g, 4, entry[0], -1, -1, -1, entry, npc, x, y, offX, offY, animate, facing);
        }
    }

    /**
     * Shows the next frame queued for a marker, such as the tap marker's {111, 0, 0, 0}.
     */
    public static void drawCursor(Graphics g, Npc npc, int x, int y, int offX, int offY, Vector frames, byte facing, boolean animate) {
        if (!frames.isEmpty()) {
            byte[] entry = (byte[]) frames.elementAt(0);
            frames.removeElementAt(0);
            Painter.draw(g, 3, entry[0], -1, -1, -1, entry, npc, x, y, offX, offY, animate, facing);
        }
    }

    /**
     * The sprite set (an /sk/ pack) a unit is drawn with: a player's is 1 + its class, any other
     * unit's is its figure number; null for figure 0 or below.
     */
    public static DataFile spriteFor(int kind, int variant) {
        int id = kind == 0 || kind == 3 ? 1 + variant : variant;
        if (id <= 0) {
            return null;
        }
        Integer key = new Integer(id);
        if (Painter.skSet.get(key) == null) {
            Screen.loadPack(id, Painter.skSet, "/sk/");
        }
        return (DataFile) Painter.skSet.get(key);
    }

    /**
     * Loads page page of animation group group ahead of its first use.
     */
    public static void loadPage(int group, int page) {
        Screen.loadPack(Painter.pageId(group, page), Painter.gbSet, "/gb/");
    }
}
