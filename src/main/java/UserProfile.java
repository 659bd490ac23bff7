/*
 * Holds a profile decoded from cmd 173 replies. It writes no request body, and reset restores the
 * placeholders used before a reply arrives.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class UserProfile implements PacketBody
{
    public static UserProfile instance = new UserProfile();
    public int id;
    public String name = "?";
    public byte level;
    public byte mountLevel;
    public boolean initialized;
    public Vector skills = new Vector();
    public ShopEntry[] slots;
    public String nickname = "?";
    public short enhanceLevel;
    public byte mountLook;
    public byte inheritPercent;

    public final void writePayload(int cmd, DataOutputStream out)
            throws Exception
    {
    }

    public final void reset()
    {
        this.slots = null;
        this.name = "?";
        this.level = 0;
        this.mountLevel = 0;
        this.initialized = false;
    }

    public final void readPayload(int cmd, DataInputStream in)
            throws Exception
    {
        if (cmd == 173)
        {
            this.id = in.readInt();
            this.name = GameCanvas.readString(in);
            this.level = in.readByte();
            this.mountLevel = in.readByte();
            // A flag byte of 1 marks the local player, whose mount figure becomes 10 plus level,
            // so level 3 gives 13.
            boolean isMe = in.readByte() == 1;

            if (isMe)
            {
                Player.playerState.mountFigure = (byte) (10 + this.level);
            }

            // The slot count is one unsigned byte read by read(). Each slot then carries an int
            // id, a string name and two shorts.
            slots = new ShopEntry[in.read()];

            for (int i = 0; i < slots.length; i++)
            {
                slots[i] = new ShopEntry();
                slots[i].spiritId = in.readInt();
                slots[i].itemName = GameCanvas.readString(in);
                slots[i].level = in.readShort();
                slots[i].ratio = in.readShort();
            }
        }
    }
}
