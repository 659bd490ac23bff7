import java.util.Vector;

/**
 * Equality uses uid only, so Vector indexOf and removeElement match any Npc with the same uid,
 * even when its other fields differ.
 */
public final class Npc {

    public int uid;

    public byte type;

    public byte subType;

    public byte sizeX;

    public byte sizeY;

    public int baseX;

    public boolean walkable;

    public boolean solid;

    public boolean hasShadow;

    public boolean flipped;

    public boolean attackable;

    public boolean interactive;

    public boolean selectable;

    public boolean hovered;

    public int maxHealth;

    public int health;

    public int expReward;

    public byte levelOffset;

    public String description = "";

    public byte animFrame = 0;

    public int spawnX;

    public int spawnY;

    public int moveDelay;

    public byte walkSpeed = 2;

    public byte direction;

    public byte animState;

    public byte attackRange = 10;

    public byte tier = 0;

    public byte lootChance;

    public Vector models = new Vector();

    public byte aggression = 2;

    public int combatLevel;

    public int respawnTicks;

    public int wanderRadius;

    public byte hitSplat;

    public byte headIcon;

    public byte poseBase;

    public byte poseRun;

    public Npc template;

    public Vector textures = new Vector();

    public Vector events = new Vector();

    public Vector drops = new Vector();

    public Vector actions = new Vector();

    public Vector animations = new Vector();

    public Vector sounds = new Vector();

    public Vector effects = new Vector();

    public boolean clickable;

    public boolean multiCombat;

    public byte size;

    public boolean isPet;

    public byte shadowSize;

    public byte[] rawData;

    public byte colorCount;

    /**
     * Six frame slots, each null until assigned.
     */
    public byte[][] frames = new byte[6][];

    public int modelIndex = 0;

    public byte weightClass = -1;

    public int minX;

    public int minY;

    public boolean lowDetail;

    public byte priority;

    /**
     * Identical references are equal. Otherwise only the uid is compared.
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
