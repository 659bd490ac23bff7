/*
 * Represents one mail record and the two static mail lists, and exchanges them with the server
 * through sendUnique. Cmd 48 lists mail of one type, cmd 49 sends this record, and cmd 51 applies
 * action to an existing one. writePayload builds each request, and readPayload applies the reply
 * to receivedMail or sentMail. equals compares recordId, which removeElement relies on.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ItemRecord implements PacketBody
{
    public static Vector receivedMail = new Vector(32);
    public static Vector sentMail = new Vector(32);
    public String description = "";//描述
    public ItemStack item;//详情
    public int recordId;
    public String title;
    public int senderId;
    public int money;
    public int recipientId;
    public byte type = 2;
    public byte flag;
    public byte action;

    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj instanceof ItemRecord)
        {
            if (((ItemRecord) obj).recordId == this.recordId)
            {
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    public final void sendDelete()
    {
        GameCanvas.eventDispatcher.sendUnique(this, 51);
    }

    public final void sendCreate()
    {
        GameCanvas.eventDispatcher.sendUnique(this, 49);
    }

    /**
     * 搜素List
     * @param typeId
     */
    public static void requestList(byte typeId)
    {
        ItemRecord record = new ItemRecord();
        record.type = typeId;
        // Only types 1 and 2 are requested, matching the two lists readPayload can fill.
        if (typeId == 1 || typeId == 2)
        {
            GameCanvas.eventDispatcher.sendUnique(record, 48);
        }

    }

    public final void writePayload(int cmd, DataOutputStream output)
            throws Exception
    {
        switch (cmd)
        {
           
            case 48:

                output.writeByte(type);
                break;

            case 49:
                // The item goes as its id plus a count byte, and description uses GameCanvas's
                // string encoding.
                output.writeInt(this.recipientId);
                output.writeInt(this.item.data.itemId);
                output.writeByte(item.count);
                output.writeInt(money);
                GameCanvas.writeString(output, description);
                output.writeByte(flag);
                break;

            case 51:
                output.writeInt(this.recordId);
                output.writeByte(action);
                break;
        }
    }

    public final void readPayload(int cmd, DataInputStream input)
            throws Exception
    {
       
        if (cmd == 48)
        {
            Vector target = null;
            // The reply replaces the chosen list wholesale, and listing received mail also resets
            // the player's unread count.
            if (type == 1)
            {
                target = receivedMail;
                Player.unreadMail = 0;
            }
            else if (type == 2)
            {
                target = sentMail;
            }

            target.removeAllElements();
            // read() gives one unsigned byte, so at most 255 records. At end of stream it gives
            // -1, and the loop adds none.
            int count = input.read();
            for (int i = 0; i < count; i++)
            {
                ItemRecord record = new ItemRecord();

                record.recordId = input.readInt();
                record.senderId = input.readInt();
                record.title = GameCanvas.readString(input);
                record.item = new ItemStack();
                record.item = ItemStack.read(input);
                record.money = input.readInt();
                record.description = GameCanvas.readString(input);
                record.flag = input.readByte();
                target.addElement(record);
            }
        }
        else if (cmd == 49)
        {
            // Once the server accepts a new mail, the record joins sentMail and its money is
            // zeroed.
            sentMail.addElement(this);
            this.money = 0;
        }
        else if (cmd == 51)
        {
            int menuId = 0;
            // Action 3 removes the record from sentMail and rebuilds menu 118. Any other action
            // removes it from receivedMail and rebuilds 117, matching by recordId.
            if (action == 3)
            {
                sentMail.removeElement(this);
                menuId = 118;
            }
            else
            {
                receivedMail.removeElement(this);
                menuId = 117;
            }

            ActionHandler.buildMenu(menuId);
        }
    }
}
