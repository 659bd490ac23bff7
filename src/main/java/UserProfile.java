import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class UserProfile implements PacketBody
{
    public static UserProfile instance = new UserProfile();
    public int serverId;
    public String name = "?";
    public byte level;
    public byte vipLevel;
    public boolean initialized;
    public Vector skills = new Vector();
    public ShopEntry[] slots;
    public String nickname = "?";
    public short enhanceLevel;
    public byte region;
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
        this.vipLevel = 0;
        this.initialized = false;
    }

    public final void readPayload(int cmd, DataInputStream in)
            throws Exception
    {
        if (cmd == 173)
        {
            this.serverId = in.readInt();
            this.name = GameCanvas.readString(in);
            this.level = in.readByte();
            this.vipLevel = in.readByte();
            boolean isMe = in.readByte() == 1;

            if (isMe)
            {
                Player.playerState.mountFigure = (byte) (10 + this.level);
            }

            slots = new ShopEntry[in.read()];

            for (int i = 0; i < slots.length; i++)
            {
                slots[i] = new ShopEntry();
                slots[i].price = in.readInt();
                slots[i].itemName = GameCanvas.readString(in);
                slots[i].quantityMin = in.readShort();
                slots[i].quantityMax = in.readShort();
            }
        }
    }
}
