import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map the player is on (GameCanvas.mapView) and the map-wide state. Cells are numbered
 * x * tilesPerRow + y, so tilesPerRow is the number of cells in one column. A cell's short holds
 * its tile icon in the low 15 bits and is negative when the cell cannot be walked on. Map pixel
 * (px, py) is drawn at screen (px - Screen.scrollX, 50 + py - Screen.scrollY).
 */
public final class Loader {

    private static final int mapTop = 50;

    // Set once the current map is built; the map screen waits for it.
    public static boolean loaded;

    public static int cellWidth;
    public static int cellHeight;

    // Size of GameCanvas.mapBuffer, which holds the map around the camera.
    public static int bufferWidth;
    public static int bufferHeight;

    // Scroll position mapBuffer was last drawn for, -1 when it holds nothing valid.
    public static int bufferScrollX = -1;
    public static int bufferScrollY = -1;

    // Auto-route to another map: {map key, column, row} of the goal, [0] = 0 when none.
    public static int[] routeState = new int[3];

    // Set while the player stands on the portal it was already asked about.
    public static boolean portalHandled;

    // Map data by Short map key, and icons by Integer id.
    public static ObjectMap loaderCache = new ObjectMap(64);

    public static int currentMapId;

    // Map key and portal of a portal trip that waits for the server's answer, -1 when none.
    public static int pendingMapKey = -1;
    public static int pendingPortal = -1;

    // Region (map key / 1000) whose map data loaderCache holds.
    private static short region = -1;

    // Map key asked for with 86 and the entry it is entered with once it arrives.
    private static int awaitedKey = -1;
    private static int awaitedState = -1;

    public int id;
    public String name = "";
    public int tilesPerRow;
    public short[] cells = new short[0];
    public int pixelWidth;
    public int pixelHeight;

    // Portals: cell, key of the map they lead to (not positive for a revive point), name, and
    // 1 while the portal is on screen.
    public int[] portalIds = new int[0];
    public int[] portalTargets = new int[0];
    public String[] portalNames = new String[0];
    public int[] portalOnScreen = new int[0];

    // The map's NPC entries (MenuEntry).
    public Vector objects = new Vector();

    // Points of reply 60 (MapPoints), and the attached ones whose units are on the map.
    public Vector points = new Vector();
    public Vector playerPoints = new Vector();

    // Images drawn over the units behind them: {icon, x, y, base line y} in map pixels, by base.
    public Vector overlays = new Vector();

    public static void init() {
        cellWidth = 16;
        cellHeight = 16;
        loaded = false;
        routeState = new int[3];
        pendingMapKey = -1;
        pendingPortal = -1;
        bufferScrollX = -1;
        bufferScrollY = -1;
    }

    /**
     * Loads icon id ("/m/" + id + ".h") once and keeps it, or that it is missing, in loaderCache.
     * Map tiles and overlays are icons too.
     */
    public static Image loadIcon(int id) {
        Integer key = new Integer(id);
        if (!loaderCache.containsKey(key)) {
            loaderCache.put(key, Screen.loadImage("/m/" + id + ".h"));
        }
        return (Image) loaderCache.get(key);
    }

    public static MenuEntry findMenuEntry(int id) {
        Vector entries = GameCanvas.mapView.objects;
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry entry = (MenuEntry) entries.elementAt(i);
            if (entry.entryId == id) {
                return entry;
            }
        }
        return null;
    }

    public static MapPoints findPoint(int id) {
        Vector points = GameCanvas.mapView.points;
        for (int i = 0; i < points.size(); i++) {
            MapPoints point = (MapPoints) points.elementAt(i);
            if (point.pointId == id) {
                return point;
            }
        }
        return null;
    }

    /**
     * Readies the NPC entry the player is about to talk to: its actions and targets.
     */
    public static void setFocus(int id) {
        MenuEntry entry = findMenuEntry(id);
        if (entry != null) {
            // loadTargets only builds the actions of an entry that has none yet, so they are built
            // first and the targets (34, 83, 104, 121) are asked for on the first talk too.
            entry.buildActions();
            entry.loadTargets();
        }
    }

    /**
     * Remembers the portal trip the player confirmed until the server answers it.
     */
    public static void setPendingTrip(short key, short portal) {
        pendingMapKey = key;
        pendingPortal = portal;
    }

    /**
     * Map data is cached for one region at a time; data of other regions is dropped.
     */
    public static void setRegion(short id) {
        if (id == region) {
            return;
        }
        Object[][] entries = loaderCache.entries();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i][0] instanceof Short) {
                loaderCache.remove(entries[i][0]);
            }
        }
        region = id;
    }

    /**
     * Keeps the data of map key; enters the map if the player waits for it.
     */
    public static void storeMapData(short key, byte[] data) {
        loaderCache.put(new Short(key), data);
        if (key == awaitedKey) {
            awaitedKey = -1;
            enter(key, data, awaitedState);
        }
    }

    /**
     * The server puts the player on map key. A state of 0 or more is the portal of the previous
     * map the player came through, and the player appears at the portal leading back; otherwise
     * the player appears on the cell of reply 5 or 136. Data the client lacks is asked for with 86.
     */
    public static void enterMap(short key, short state) {
        GameCanvas.currentMapKey = key;
        pendingMapKey = -1;
        pendingPortal = -1;
        byte[] data = (byte[]) loaderCache.get(new Short(key));
        if (data == null) {
            loaded = false;
            awaitedKey = key;
            awaitedState = state;
            GameCanvas.postEventLater(new short[]{1, key}, 86);
            return;
        }
        enter(key, data, state);
    }

    private static void enter(short key, byte[] data, int state) {
        Loader view = GameCanvas.mapView;
        int from = view.id;
        try {
            view.read(key, data);
        } catch (Exception e) {
            e.printStackTrace();
            view.unload();
            return;
        }
        Npc self = Player.playerState;
        if (state >= 0) {
            GameOptions.placePlayer(self, view.findPortal(from), self.facingDir, view);
        } else if (Holder.isOpen(NetMessage.mapX, NetMessage.mapY)) {
            GameOptions.moveNpc(self, NetMessage.mapX, NetMessage.mapY, self.facingDir, view);
        } else {
            GameOptions.placePlayer(self, view.findPortal(-1), self.facingDir, view);
        }
        self.sceneId = key;
        GameOptions.lastCellX = self.cellX;
        GameOptions.lastCellY = self.cellY;
        GameOptions.knownNpcs.removeAllElements();
        GameOptions.visibleNpcs.removeAllElements();
        GameOptions.attackers.removeAllElements();
        Screen.centreOnCell(self.cellX, self.cellY, view);
        bufferScrollX = -1;
        loaded = true;
        GameCanvas.postEventLater(null, 88);
        // an auto-route that crossed into this map goes on to its goal
        if (routeState[0] == key) {
            routeState[0] = 0;
            int cell = routeState[2] * view.tilesPerRow + routeState[1];
            if (!Holder.isOpen(cell)) {
                cell = Holder.nearestOpenCell(cell);
            }
            Holder.selectedCell = (short) cell;
            Holder.fill(view.cellAt(self.posX, self.posY), cell, self.path);
        }
    }

    /**
     * Builds this map from the data of map key.
     */
    private void read(int key, byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String mapName = GameCanvas.readString(in);
        int columns = in.readUnsignedByte();
        int rows = in.readUnsignedByte();
        short[] mapCells = new short[columns * rows];
        for (int i = 0; i < mapCells.length; i++) {
            mapCells[i] = in.readShort();
        }
        int count = in.readUnsignedByte();
        int[] ids = new int[count];
        int[] targets = new int[count];
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readShort();
            targets[i] = in.readShort();
            names[i] = GameCanvas.readString(in);
        }
        Vector entries = new Vector();
        count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            MenuEntry entry = new MenuEntry();
            entry.entryId = in.readShort();
            entry.title = GameCanvas.readString(in);
            entry.type = in.readByte();
            entry.figureId = in.readByte();
            entry.npcHealth = in.readInt();
            entry.npcCellX = in.readByte();
            entry.npcCellY = in.readByte();
            entries.addElement(entry);
        }
        Vector images = new Vector();
        count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int[] overlay = {in.readShort(), in.readShort(), in.readShort(), in.readShort()};
            int at = images.size();
            while (at > 0 && ((int[]) images.elementAt(at - 1))[3] > overlay[3]) {
                at--;
            }
            images.insertElementAt(overlay, at);
        }
        id = key;
        name = mapName;
        tilesPerRow = rows;
        cells = mapCells;
        pixelWidth = columns * cellWidth;
        pixelHeight = rows * cellHeight;
        portalIds = ids;
        portalTargets = targets;
        portalNames = names;
        portalOnScreen = new int[ids.length];
        points.removeAllElements();
        playerPoints.removeAllElements();
        overlays = images;
        objects = entries;
        for (int i = 0; i < entries.size(); i++) {
            ((MenuEntry) entries.elementAt(i)).initUnit(this);
        }
    }

    /**
     * Empties the map.
     */
    public void unload() {
        id = 0;
        name = "";
        tilesPerRow = 0;
        cells = new short[0];
        pixelWidth = 0;
        pixelHeight = 0;
        portalIds = new int[0];
        portalTargets = new int[0];
        portalNames = new String[0];
        portalOnScreen = new int[0];
        objects = new Vector();
        points.removeAllElements();
        playerPoints.removeAllElements();
        overlays = new Vector();
        loaded = false;
        bufferScrollX = -1;
        routeState[0] = 0;
    }

    public short cellAt(int px, int py) {
        return (short) (cellXAt(px, py) * tilesPerRow + cellYAt(px, py));
    }

    public int cellXAt(int px, int py) {
        return px < 0 ? -1 : px / cellWidth;
    }

    public int cellYAt(int px, int py) {
        return py < 0 ? -1 : py / cellHeight;
    }

    /**
     * Map pixel of the middle of the top edge of cell (x, y). Units stand half a cell lower.
     */
    public int[] cellToMapPixel(int x, int y) {
        return new int[]{x * cellWidth + cellWidth / 2, y * cellHeight};
    }

    public int[] portalPos(int cell) {
        if (tilesPerRow == 0) {
            return cellToMapPixel(0, 0);
        }
        return cellToMapPixel(cell / tilesPerRow, cell % tilesPerRow);
    }

    /**
     * Index of the portal leading to map key; failing that the first revive point, then the
     * first portal; -1 on a map without portals.
     */
    public int findPortal(int key) {
        for (int i = 0; i < portalTargets.length; i++) {
            if (portalTargets[i] == key) {
                return i;
            }
        }
        for (int i = 0; i < portalTargets.length; i++) {
            if (portalTargets[i] <= 0) {
                return i;
            }
        }
        return portalIds.length > 0 ? 0 : -1;
    }

    /**
     * Marks the portals within a cell of the view given in screen scroll coordinates.
     */
    public void updateView(int x, int y, int w, int h) {
        for (int i = 0; i < portalIds.length; i++) {
            int[] pos = portalPos(portalIds[i]);
            boolean shown = portalTargets[i] > 0
                    && Screen.hitTest(pos[0], mapTop + pos[1], 1, 1, x - cellWidth, y - cellHeight, w + 2 * cellWidth, h + 2 * cellHeight);
            portalOnScreen[i] = shown ? 1 : 0;
        }
    }

    /**
     * Runs once a frame: drops attached points reply 60 no longer lists, and asks whether to
     * go through a portal the player stands on. While an auto-route runs the trip is asked
     * for at once.
     */
    public void tick() {
        for (int i = playerPoints.size() - 1; i >= 0; i--) {
            if (!points.contains(playerPoints.elementAt(i))) {
                playerPoints.removeElementAt(i);
            }
        }
        Npc self = Player.playerState;
        if (!loaded || tilesPerRow == 0 || !self.path.isEmpty()) {
            return;
        }
        int cell = self.cellX * tilesPerRow + self.cellY;
        int portal = -1;
        for (int i = 0; i < portalIds.length; i++) {
            if (portalIds[i] == cell && portalTargets[i] > 0) {
                portal = i;
                break;
            }
        }
        if (portal == -1) {
            portalHandled = false;
            return;
        }
        if (portalHandled || pendingMapKey != -1) {
            return;
        }
        portalHandled = true;
        if (routeState[0] != 0) {
            GameCanvas.postEvent(new int[]{portalTargets[portal], portal}, 82);
            setPendingTrip((short) portalTargets[portal], (short) portal);
        } else {
            GameCanvas.addDialogWithParam(82, portalTargets[portal], portalNames[portal], 1, portal);
        }
    }

    /**
     * Draws the map straight onto the screen.
     */
    public void render(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        drawCells(g, x, y - mapTop, w, h, 0, 0);
    }

    /**
     * Brings buffer g (bufferWidth by bufferHeight, used as a ring) up to date for the scroll
     * position (x, y): only the strips that came into view since the last call are drawn.
     */
    public static void renderToBuffer(Graphics g, Loader view, int x, int y) {
        int w = bufferWidth;
        int h = bufferHeight;
        int lastX = bufferScrollX;
        int lastY = bufferScrollY;
        if (lastX == -1 || lastY == -1 || Screen.abs(x - lastX) >= w || Screen.abs(y - lastY) >= h) {
            refresh(g, view, x, y, w, h);
        } else {
            if (x > lastX) {
                refresh(g, view, lastX + w, y, x - lastX, h);
            } else if (x < lastX) {
                refresh(g, view, x, y, lastX - x, h);
            }
            if (y > lastY) {
                refresh(g, view, x, lastY + h, w, y - lastY);
            } else if (y < lastY) {
                refresh(g, view, x, y, w, lastY - y);
            }
        }
        bufferScrollX = x;
        bufferScrollY = y;
    }

    // Draws the scroll-coordinate rectangle (x, y, w, h) into the ring buffer, split where it wraps.
    private static void refresh(Graphics g, Loader view, int x, int y, int w, int h) {
        int bw = bufferWidth;
        int bh = bufferHeight;
        for (int px = x; px < x + w; ) {
            int bx = wrap(px, bw);
            int pw = Math.min(x + w - px, bw - bx);
            for (int py = y; py < y + h; ) {
                int by = wrap(py, bh);
                int ph = Math.min(y + h - py, bh - by);
                g.setClip(bx, by, pw, ph);
                g.setColor(0);
                g.fillRect(bx, by, pw, ph);
                view.drawCells(g, px, py - mapTop, pw, ph, bx, by);
                py += ph;
            }
            px += pw;
        }
        g.setClip(0, 0, bw, bh);
    }

    private static int wrap(int v, int size) {
        v %= size;
        return v < 0 ? v + size : v;
    }

    /**
     * Draws buffer image at (x, y) as a ring whose origin is the scroll position (sx, sy).
     */
    public static void blitBuffer(Graphics g, Image image, int x, int y, int sx, int sy) {
        int w = image.getWidth();
        int h = image.getHeight();
        int bx = wrap(sx, w);
        int by = wrap(sy, h);
        drawPart(g, image, bx, by, w - bx, h - by, x, y);
        drawPart(g, image, 0, by, bx, h - by, x + w - bx, y);
        drawPart(g, image, bx, 0, w - bx, by, x, y + h - by);
        drawPart(g, image, 0, 0, bx, by, x + w - bx, y + h - by);
    }

    private static void drawPart(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y) {
        if (w > 0 && h > 0) {
            g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws the cells inside map rectangle (mx, my, w, h) with its corner at (dx, dy). A cell
    // without an icon image is filled, darker when it cannot be walked on.
    private void drawCells(Graphics g, int mx, int my, int w, int h, int dx, int dy) {
        if (tilesPerRow == 0 || mx + w <= 0 || my + h <= 0) {
            return;
        }
        int columns = cells.length / tilesPerRow;
        int x0 = mx < 0 ? 0 : mx / cellWidth;
        int y0 = my < 0 ? 0 : my / cellHeight;
        int x1 = Math.min(columns - 1, (mx + w - 1) / cellWidth);
        int y1 = Math.min(tilesPerRow - 1, (my + h - 1) / cellHeight);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                short cell = cells[x * tilesPerRow + y];
                int px = x * cellWidth - mx + dx;
                int py = y * cellHeight - my + dy;
                Image tile = (cell & 0x7FFF) != 0 ? loadIcon(cell & 0x7FFF) : null;
                if (tile != null) {
                    g.drawImage(tile, px, py, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(cell < 0 ? 0x2A3A2A : 0x4E6E4A);
                    g.fillRect(px, py, cellWidth, cellHeight);
                }
            }
        }
    }

    /**
     * Draws up to 32 by 32 cells around the player, two pixels each, in the top right corner:
     * open and closed cells, portals, the chosen cell and the player.
     */
    public void drawMiniMap(Graphics g) {
        if (tilesPerRow == 0) {
            return;
        }
        Npc self = Player.playerState;
        int columns = cells.length / tilesPerRow;
        int w = Math.min(columns, 32);
        int h = Math.min(tilesPerRow, 32);
        int ox = Math.max(0, Math.min(columns - w, self.cellX - w / 2));
        int oy = Math.max(0, Math.min(tilesPerRow - h, self.cellY - h / 2));
        int left = Screen.screenWidth - w * 2 - 2;
        int top = 14 + Screen.fontHeight;
        g.setColor(0);
        g.drawRect(left - 1, top - 1, w * 2 + 1, h * 2 + 1);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int cell = (ox + x) * tilesPerRow + oy + y;
                g.setColor(cells[cell] < 0 ? 0x303030 : 0x8CA878);
                for (int i = 0; i < portalIds.length; i++) {
                    if (portalIds[i] == cell && portalTargets[i] > 0) {
                        g.setColor(0xFFFF00);
                    }
                }
                if (cell == Holder.selectedCell) {
                    g.setColor(0xFFFFFF);
                }
                if (ox + x == self.cellX && oy + y == self.cellY) {
                    g.setColor(0xFF0000);
                }
                g.fillRect(left + x * 2, top + y * 2, 2, 2);
            }
        }
    }

    public void drawOverlay(Graphics g, int[] overlay) {
        Image image = loadIcon(overlay[0]);
        if (image != null) {
            g.drawImage(image, overlay[1] - Screen.scrollX, mapTop + overlay[2] - Screen.scrollY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * {drawn after the overlay, look at later overlays}: a unit standing on or below the base line
     * is in front; a unit above it is behind this overlay and every later one, unless it is
     * beside it.
     */
    public boolean[] checkNpc(Npc npc, int[] overlay) {
        Image image = loadIcon(overlay[0]);
        int width = image == null ? 0 : image.getWidth();
        boolean inFront = npc.posY >= overlay[3];
        boolean beside = npc.posX < overlay[1] || npc.posX >= overlay[1] + width;
        return new boolean[]{inFront || beside, inFront};
    }
}
