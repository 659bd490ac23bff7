/** The detailed stats of a player, from reply 6. */
public final class PlayerStats {

    /** The school: below 2 none, otherwise MenuEntry.schoolNames[jobClass - 2]. */
    public byte jobClass;

    /** The item ids of the eight equipment slots. */
    public int[] equipIds = new int[8];

    /** Attack, defence, hit, dodge, critical, potential, then the five base stats. */
    public short[] statValues = new short[11];

    public String titleText = "";
}
