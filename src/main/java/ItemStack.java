import java.io.DataInputStream;

/** An item and how many of it a bag, mail or listing holds. */
public final class ItemStack {

    public ItemData data;

    public byte count;

    /** The quantity of a buy or sell order (menus 131 and 132). */
    public int amount;

    /** Equal to a stack or an ItemData with the same item id, as ItemData.equals is. */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ItemStack) {
            return ((ItemStack) obj).data.itemId == this.data.itemId;
        }
        if (obj instanceof ItemData) {
            return ((ItemData) obj).itemId == this.data.itemId;
        }
        return false;
    }

    /** An item body as reply 45 carries it, then the count as a byte. */
    public static ItemStack read(DataInputStream in) throws Exception {
        ItemStack stack = new ItemStack();
        stack.data = new ItemData();
        stack.data.readPayload(45, in);
        stack.count = in.readByte();
        return stack;
    }
}
