import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * A node of the skill tree. entries holds the player's skills in the order of reply 107; each
 * sits at (gridX, gridY) in the 20-pixel cells of menu 16 and links up to parentId.
 */
public final class Skill implements PacketBody {

    public static Vector entries = new Vector();

    /** The skill tapped last in menu 16; a second tap on it opens its menu. */
    public static int selectedId = -1;

    public int id;

    public String name = "";

    /** 0 while not learned. */
    public int level;

    public int parentId = -1;

    public byte gridX;

    public byte gridY;

    public int requiredLevel;

    /** Inner power a cast needs (compared with Player.currentMp). */
    public int requiredMp;

    /** The description of menu 201. */
    public String text = "";

    public final boolean equals(Object obj) {
        return obj instanceof Skill && ((Skill) obj).id == this.id;
    }

    /** Learns this skill (menu 134, row 2); the server answers with a new list 107. */
    public final void apply() {
        GameCanvas.postEventLater(new Short((short) this.id), 107);
    }

    /** Rebuilds the skill tree menu when it is showing, so its grid fits a new list. */
    public static void applyList() {
        if (BasePanel.menuState != null && BasePanel.menuState.menuId == 16) {
            ActionHandler.buildMenu(16);
        }
    }

    public final void writePayload(int cmd, DataOutputStream out) throws Exception {
    }

    /** 26 reads one skill into this object; 107 replaces entries with a list of them. */
    public final void readPayload(int cmd, DataInputStream in) throws Exception {
        if (cmd == 26) {
            this.id = in.readShort();
            this.name = GameCanvas.readString(in);
            this.level = in.readByte();
            this.parentId = in.readShort();
            this.gridX = in.readByte();
            this.gridY = in.readByte();
            this.requiredLevel = in.readShort();
            this.requiredMp = in.readShort();
            this.text = GameCanvas.readString(in);
        } else if (cmd == 107) {
            entries.removeAllElements();
            int count = in.read();
            for (int i = 0; i < count; ++i) {
                Skill skill = new Skill();
                skill.readPayload(26, in);
                entries.addElement(skill);
            }
        }
    }
}
