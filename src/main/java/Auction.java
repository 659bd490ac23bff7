import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * An auction listing or a recipe. entries[0] is the item on sale or the product; a recipe's
 * further entries are its materials, each with the count it needs.
 */
public final class Auction implements PacketBody {

    /** Search results of 64 (menu 111): only id and title are set. */
    public static Vector results = new Vector();

    /** The player's own sales and bids, reply 59 (menu 241). */
    public static Vector auctions = new Vector();

    /** Recipes the player knows, replies 126 and 127 (menu 75). */
    public static Vector knownRecipes = new Vector();

    /** Equipment recipes of one level, reply 130 (menu 221). */
    public static Vector forgeRecipes = new Vector();

    public int id;

    public String title = "";

    public ItemStack[] entries;

    /** Time left, as the server words it. */
    public String endTime = "";

    /** [0] current price, [1] buyout price, [2] the bid to send (-1 withdraws the listing). */
    public int[] bidData = new int[3];

    /** The equipment level asked for with 130. */
    public byte level;

    public final boolean equals(Object obj) {
        return obj instanceof Auction && ((Auction) obj).id == this.id;
    }

    public final void writePayload(int cmd, DataOutputStream out) throws Exception {
        switch (cmd) {
            case 65:
            case 128:
                out.writeInt(this.id);
                return;
            case 67:
                out.writeInt(this.id);
                out.writeInt(this.bidData[2]);
                return;
            case 130:
                out.writeByte(this.level);
                return;
            default:
                return;
        }
    }

    /**
     * A body is s32 id, str title, u8 n, then n times (s32 item id, str item name, s8 count); a
     * listing (59, 65, 67) goes on with str endTime, s32 current, s32 buyout, s32 own bid.
     * 126 and 130 carry u8 n, then n recipe bodies; 127 carries one more recipe.
     */
    public final void readPayload(int cmd, DataInputStream in) throws Exception {
        switch (cmd) {
            case 59:
            case 65:
            case 67:
                readBody(in);
                this.endTime = GameCanvas.readString(in);
                for (int i = 0; i < this.bidData.length; ++i) {
                    this.bidData[i] = in.readInt();
                }
                // The listing menu is pushed before the reply to 65 comes and is built by it.
                if (cmd != 59 && BasePanel.menuState != null && BasePanel.menuState.menuId == 233 && BasePanel.menuState.data == this) {
                    ActionHandler.buildMenu(233);
                }
                return;
            case 126:
            case 130: {
                Vector list = cmd == 126 ? knownRecipes : forgeRecipes;
                list.removeAllElements();
                int count = in.read();
                for (int i = 0; i < count; ++i) {
                    Auction recipe = new Auction();
                    recipe.readBody(in);
                    list.addElement(recipe);
                }
                return;
            }
            case 127:
                readBody(in);
                knownRecipes.addElement(this);
                return;
            default:
                return;
        }
    }

    private void readBody(DataInputStream in) throws Exception {
        this.id = in.readInt();
        this.title = GameCanvas.readString(in);
        this.entries = new ItemStack[in.read()];
        for (int i = 0; i < this.entries.length; ++i) {
            ItemStack stack = new ItemStack();
            stack.data = new ItemData();
            stack.data.itemId = in.readInt();
            stack.data.itemName = GameCanvas.readString(in);
            stack.count = in.readByte();
            this.entries[i] = stack;
        }
    }
}
