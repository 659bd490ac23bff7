/*
 * Keeps item descriptions and the static item lists, and fetches a missing description from the
 * server with cmd 45. findById looks in idCache, then the player's eight slots, then bagItems, and
 * only then queues a request whose reply readPayload decodes into the same cached object. addToBag
 * and removeFromBag keep stack counts in any bag Vector. Matching goes through equals, which
 * compares item ids against an ItemData or an ItemStack.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class ItemData
		implements PacketBody {
	public int unitPrice;
	public int itemId;
	public String itemName;
	public byte itemType;
	public int expCurrent;
	public short strength;
	public short constitution;
	public short physique;
	public short insight;
	public char[] attrValues;
	public static Vector bagItems;
	public static Vector propItems;
	public byte category;
	public int attributes;
	public byte iconId;
	public short agility;
	public int expNext;

	public ItemData() {
		this.itemName = "???";
		this.unitPrice = 0;
	}

	/**
	 * An unknown id is cached at once as a placeholder named "???", so a second lookup before the
	 * reply arrives queues no second request. Slot matches are returned without being cached.
	 */
	public static synchronized ItemData findById(int id) {
		if (id == 0) {
			return null;
		}
		Integer idKey = new Integer(id);
		ItemData result = (ItemData) idCache.get(idKey);
		if (result == null) {
			int j;

			for (int i = 0; i < 8; i++) {
				if ((Player.slots[i] != null) && (Player.slots[i].itemId == id)) {
					return Player.slots[i];
				}

			}

			result = new ItemData();
			result.itemId = id;

			if ((j = bagItems.indexOf(result)) != -1) {
				result = ((ItemStack) bagItems.elementAt(j)).data;
			} else {
				GameCanvas.eventDispatcher.send(result, 45);
			}

			idCache.put(idKey, result);
		}
		return result;
	}

	/**
	 * The size limit applies only to new stacks, and an existing stack may grow to at most 99.
	 * With 95 held, adding 5 gives 100, so the call returns false and leaves the stack unchanged.
	 */
	public static boolean addToBag(ItemData itemData, int count, Vector vector, int bagSize) {
		int index;

		if ((index = vector.indexOf(itemData)) == -1) {
			if (vector.size() >= bagSize) {
				return false;
			}

			ItemStack itemStack;
			(itemStack = new ItemStack()).data = itemData;
			itemStack.count = (byte) (itemStack.count + count);
			vector.addElement(itemStack);
		} else {
			if (((ItemStack) vector.elementAt(index)).count + count > 99) {
				return false;
			}
			((ItemStack) vector.elementAt(index)).count += count;
		}
		return true;
	}

	public static void removeFromBag(ItemStack item, int count, Vector bag) {
		if (item.count == count) {
			// Caching the data before removal keeps findById resolving an id that has just left
			// the bag.
			if (bag.equals(bagItems)) {
				idCache.put(new Integer(item.data.itemId), item.data);
			}
			bag.removeElement(item);
		} else {
			item.count -= count;
		}
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj instanceof ItemData)) {
			if (((ItemData) obj).itemId == this.itemId) {
				return true;
			}
			return false;
		}
		if ((obj instanceof ItemStack)) {
			if (((ItemStack) obj).data.itemId == this.itemId) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Sends only the item id, whatever the cmd.
	 */
	public final void writePayload(int cmd, DataOutputStream out)
			throws Exception {
		out.writeInt(this.itemId);
	}

	public final void readPayload(int cmd, DataInputStream in)
			throws Exception {
		if (cmd == 45) {
			this.category = in.readByte();
			this.itemId = in.readInt();
			// Masks the short to 0..65535, so a raw -1 becomes 65535.
			this.attributes = 0xffff & in.readShort();
			this.itemName = GameCanvas.readString(in);
			this.iconId = in.readByte();
			int numBytes = in.readInt();
			// numBytes counts bytes at two per char, so 10 bytes give 5 attribute chars.
			this.attrValues = new char[numBytes / 2];
			if (numBytes == 0) {
				return;
			}

			// category 24 carries an extended record instead of character data
			if (this.category == 24) {
				byte type = in.readByte();
				this.itemId = in.readInt();

				this.itemName = GameCanvas.readString(in);
				this.itemType = in.readByte();
				this.iconId = in.readByte();
				this.expCurrent = in.readInt();
				this.expNext = in.readInt();
				this.strength = in.readShort();
				this.constitution = in.readShort();
				this.physique = in.readShort();
				this.insight = in.readShort();
				this.agility = in.readShort();
				return;
			}

			for (int i = 0; i < numBytes / 2; i++) {
				this.attrValues[i] = in.readChar();
			}
		}
	}

	public static ObjectMap idCache = new ObjectMap(128);

	static {
		bagItems = new Vector(128);
		propItems = new Vector(24);
		new Vector(10);
		mallItems = new Vector();
		playerShopItems = new Vector();
		shopItems = new Vector();
		storageItems = new Vector();
	}

	public static Vector soulItems = new Vector(10);

	public static Vector mallItems;

	public static Vector playerShopItems;

	public static Vector shopItems;

	public static Vector storageItems;
}
