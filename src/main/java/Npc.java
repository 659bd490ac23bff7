/*
 * Holds the state of one character on the map: tile and pixel position, movement target, combat
 * and menu flags, animation pose, and per-character Vectors of queued poses, path steps, actions,
 * options, sounds and effects. It has no logic of its own; other code reads and writes its public
 * fields directly. Identity rests on the uid alone, through equals.
 */
import java.util.Vector;

public final class Npc {

    public int uid;

    /** Tile x. */
    public byte cellX;

    /** Tile y. */
    public byte cellY;

    public byte destX;

    public byte destY;

    public int baseX;

    public boolean inTeam;

    public boolean solid;

    public boolean teammate;

    public boolean flipped;

    public boolean inCombat;

    public boolean interactive;

    public boolean selectable;

    public boolean hovered;

    public int currentHp;

    public int health;

    public int statusFlags;

    public byte unitKind;

    public String name = "";

    public byte animFrame = 0;

    public int spawnX;

    public int lastCellX;

    public int lastCellY;

    /**
     * walkSpeed and facingDir both start at 2, and mountFigure starts at 10.
     */
    public byte walkSpeed = 2;

    public byte direction;

    public byte animState;

    public byte mountFigure = 10;

    public byte mountLook = 0;

    public byte lootChance;

    /**
     * Starts empty, as do the other Vectors of this class.
     */
    public Vector poseQueue = new Vector();

    public byte facingDir = 2;

    public int posX;

    public int posY;

    public int wanderRadius;

    public byte hitSplat;

    public byte pose;

    public byte poseBase;

    public byte poseRun;

    public Npc targetNpc;

    public Vector textures = new Vector();

    public Vector events = new Vector();

    public Vector path = new Vector();

    public Vector actions = new Vector();

    public Vector options = new Vector();

    public Vector sounds = new Vector();

    public Vector effects = new Vector();

    public boolean selected;

    public boolean multiCombat;

    public byte size;

    public boolean isPet;

    public boolean mounted;

    public boolean following;

    /** Leads the team. */
    public boolean teamLeader;

    public boolean moving;

    public boolean keepDistance;

    public boolean inMenu;

    public boolean hurt;

    /** The pending action, an index into PacketBuilder.actionTable (100 and up: a skill chain). */
    public int currentSkill;

    public int resetCounter;

    public int retryStep;

    public int profSlot;

    public byte rideDirection;

    public short sceneId;

    public byte figureId;

    public byte[] rawData;

    public byte colorIndex;

    /**
     * Six animation frame slots, each null until assigned.
     */
    public byte[][] frames = new byte[6][];

    public int modelIndex = 0;

    public byte questMarker = -1;

    public int minX;

    public int minY;

    public boolean lowDetail;

    public byte priority;

    /**
     * Two Npc objects are equal whenever their uid fields match, whatever their other fields hold,
     * so Vector lookups such as indexOf and removeElement find a character by uid.
     */
    public final boolean equals(Object npc) {
        if (this == npc) {
            return true;
        }
        if (npc instanceof Npc) {
            if (((Npc)npc).uid == this.uid) {
                return true;
            }
            return false;
        }
        return false;
    }
}
