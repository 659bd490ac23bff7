import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * Another player as the social menus list him: a friend, an enemy, a blacklisted player or a
 * guild member. Members are equal when their ids are.
 */
public final class GuildMember implements PacketBody {

    /** The guild's members (replies 32 and 38) or its allies (reply 145). */
    public static Vector guildMembers = new Vector();

    /** Friends (reply 26); status 89 means online. */
    public static Vector friends = new Vector();

    /** Enemies (reply 105). */
    public static Vector enemies = new Vector();

    /** Players whose chat is dropped (reply 102, and status 5 sent with 24). */
    public static Vector blacklist = new Vector();

    public int id;

    public String memberName = "";

    /**
     * The relation or rank. Sent with 24: 1 befriend, 2 break off, 4 swear brotherhood, 5
     * blacklist, 6 off the blacklist, 7 off the enemies; with 146: 0 to 3. Read: 89 or above 0 is online.
     */
    public byte status;

    public GuildMember(int id) {
        this.id = id;
    }

    public final boolean equals(Object obj) {
        return obj instanceof GuildMember && ((GuildMember) obj).id == this.id;
    }

    public final void writePayload(int cmd, DataOutputStream out) throws Exception {
        if (cmd == 24 || cmd == 146) {
            out.writeInt(this.id);
            out.writeByte(this.status);
        }
    }

    /**
     * 26, 102 and 105 replace a list with u8 n, then n times (s32 id, str name, s8 status). The
     * reply to 24 applies the change it confirmed to the local lists.
     */
    public final void readPayload(int cmd, DataInputStream in) throws Exception {
        Vector list;
        switch (cmd) {
            case 24:
                if (this.status == 2) {
                    friends.removeElement(this);
                } else if (this.status == 5) {
                    friends.removeElement(this);
                    if (!blacklist.contains(this)) {
                        blacklist.addElement(this);
                    }
                } else if (this.status == 6) {
                    blacklist.removeElement(this);
                } else if (this.status == 7) {
                    enemies.removeElement(this);
                }
                return;
            case 26:
                list = friends;
                break;
            case 102:
                list = blacklist;
                break;
            case 105:
                list = enemies;
                break;
            default:
                return;
        }
        list.removeAllElements();
        int count = in.read();
        for (int i = 0; i < count; ++i) {
            GuildMember member = new GuildMember(in.readInt());
            member.memberName = GameCanvas.readString(in);
            member.status = in.readByte();
            list.addElement(member);
        }
    }
}
