/**
 * A point of reply 60 on the current map: a spot with an icon of its kind (0 to 6) and a label,
 * and the unit that stands on it while it is attached. tileX and tileY are the second and the
 * first index of its cell (cell = tileY * tilesPerRow + tileX), in the order the reply sends them.
 */
public final class MapPoints {

    // Names of the point groups of reply 60, and the cell (tileX, tileY) of each group's middle point.
    public static String[] pointNames = new String[0];
    public static byte[] pointCells = new byte[0];

    public short pointId;
    public byte tileX;
    public byte tileY;
    public byte nameIndex;
    public boolean untappable;
    public byte gridX;
    public byte gridY;
    public int kind;
    public boolean marked;
    // Set while the point's unit is dead; the point is then neither drawn nor usable.
    public boolean hidden;
    public Npc npc;
    public byte[] effect;

    /**
     * Puts the point's unit (a unitKind 1 unit with the point's id as uid) on its cell and lets
     * the map move and draw it.
     */
    public void attach(Loader view) {
        if (npc == null) {
            npc = new Npc();
            GameOptions.initNpc(npc, 1, pointId, kind);
            npc.name = nameIndex < pointNames.length ? pointNames[nameIndex] : "";
            npc.currentHp = 1;
            npc.health = 1;
            effect = new byte[]{9, (byte) kind, 0, 0};
        }
        GameOptions.moveNpc(npc, tileY, tileX, npc.facingDir, view);
        hidden = false;
        if (!view.playerPoints.contains(this)) {
            view.playerPoints.addElement(this);
        }
    }

    public void detach(Loader view) {
        view.playerPoints.removeElement(this);
    }
}
