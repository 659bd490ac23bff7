/*
 * Turns game commands into wire bytes and parses the server's replies back into the client's
 * shared static state. A sender puts command-specific input in payload and calls writePayload with
 * the command number. Cases that end in break leave a string in s, and that string is written
 * last. readPayload switches on the same numbers, and on negative numbers for server notices. Its
 * cases mutate the game state kept in Player, GameCanvas, BasePanel, GameOptions, Loader and
 * others, and some of them post the next command, so a request can chain into a series of
 * requests. signal, setBusy and showMessage let the transport drive the wait state and dialogs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One instance both encodes the request and decodes the reply, so a reply handler can still read
 * the payload its own request was built from (commands 29 and 86).
 */
public final class NetMessage implements PacketBody
{
	/**
	 * The command-specific input, set before writePayload. Its runtime type depends on the
	 * command: String[], int[], short[], byte[], Object[] or a boxed Integer, Short or Byte. A
	 * wrong type fails with ClassCastException. writePayload leaves it in place (only command 0
	 * clears it), and readPayload clears it in its finally block.
	 */
	public Object payload;

	/**
	 * lastTick and lastSequence are joined as "tick@sequence" for command 150. Both start at zero,
	 * so an untouched pair sends "0@0".
	 */
	public static long lastTick;
	public static long lastSequence;

	/**
	 * Static defaults set once in the static initializer below.
	 */
	public static String defaultPassword;
	public static String defaultPin;
	/**
	 * loginName and loginToken come from the 2053/2054 reply, and the 2055 reply reposts them as
	 * the String[] payload of command 1.
	 */
	public static String loginName;
	public static String loginToken;
	/**
	 * Set by the -9 notice and cleared again by the command 5 reply.
	 */
	public static boolean disconnected;
	/**
	 * Parallel to tagColors, index for index, with thirteen entries each. Every tag is exactly
	 * three characters, which is why command 138 compares only the first three characters of a
	 * chat line against them.
	 */
	public String[] channelTags;
	public int[] tagColors;
	/**
	 * The last cell the server placed the player on. Both replies that set it (5 and 136) read Y
	 * before X, so the order must match the wire layout.
	 */
	public static byte mapX;
	public static byte mapY;

	/**
	 * Runs once per class load and resets the shared login and sequence state.
	 */
	static
	{
		defaultPassword = "123123";
		defaultPin = "1021";
		loginName = "";
		loginToken = "";
		disconnected = false;
		lastTick = 0L;
		lastSequence = 0L;
	}

	/**
	 * Fills the per-instance chat tag tables that command 138 uses to route incoming lines.
	 */
	public NetMessage()
	{
		this.channelTags = new String[] { 
			"\u3010\u5bc6\u3011", 
			"\u3016\u5bc6\u3017", 
			"\u3016\u7559\u3017", 
			"\u3010\u7559\u3011", 
			"\u3016\u9ed1\u3017", 
			"\u3010\u533a\u3011", 
			"\u3010\u4e16\u3011", 
			"\u3010\u5e2e\u3011", 
			"\u3010\u961f\u3011", 
			"\u3010\u9635\u3011", 
			"\u3010\u8d38\u3011", 
			"\u3010\u7ba1\u3011", 
			"\u3010\u5168\u3011" };
		// The entry at index k colours the lines tagged with channelTags[k], so a new tag needs a
		// colour at the same position.
		this.tagColors = new int[] { 15142352, 16360995, 16360995, 16360995, 16777215, 15142352, 16360995, 65280, 16048403, 65280, 14942335, 16580352, 16737894 };
	}

	/**
	 * Writes the body for command n in a fixed per-command field order. Cases that return write
	 * every field themselves. Cases that break set s, and the shared writeString at the end
	 * appends it as the final field. An unknown n falls to default and writes nothing at all, not
	 * even a trailing string.
	 */
	public final void writePayload(int n, DataOutputStream dataOutputStream) throws Exception
	{
		// Assigned only on the break paths; every return path leaves before it is read.
		String s;
		switch (n)
		{
			case 0:
			{
				// Reports position from playerState and needs no payload. Cell Y goes before X,
				// and facing is sent minus one, so a facing of 1 goes out as 0.
				dataOutputStream.writeShort(Player.playerState.sceneId);
				dataOutputStream.writeByte(Player.playerState.cellY);
				dataOutputStream.writeByte(Player.playerState.cellX);
				dataOutputStream.writeByte(Player.playerState.facingDir - 1);
				this.payload = null;
				return;
			}
			case 1:
			{
				// The payload is {name, token}; the 2055 reply posts exactly that array. The uid
				// follows the two strings, and the client version "1." plus Tribe.version becomes
				// the trailing string.
				final String[] array = (String[])this.payload;
				GameCanvas.writeString(dataOutputStream, array[0]);
				GameCanvas.writeString(dataOutputStream, array[1]);
				dataOutputStream.writeInt(Player.self.uid);
				s = "1." + Tribe.version;
				break;
			}
			case 2:
			{
				// Sends the stored account password, followed by the same version string as
				// command 1.
				GameCanvas.writeString(dataOutputStream, Player.accountPassword);
				s = "1." + Tribe.version;
				break;
			}
			case 3:
			{
				// An int[] payload, of which only elements 0 (as int) and 1 (as byte) are sent.
				final int[] array2 = (int[])this.payload;
				dataOutputStream.writeInt(array2[0]);
				dataOutputStream.writeByte(array2[1]);
				return;
			}
			case 4:
			case 17:
			case 21:
			case 22:
			case 30:
			case 53:
			case 78:
			case 93:
			case 95:
			case 112:
			case 152:
			case 173:
			case 176:
			{
				// All of these commands carry one boxed Integer. The cast from Object unboxes it,
				// so a Short or Byte payload fails here.
				dataOutputStream.writeInt((int)this.payload);
				return;
			}
			case 5:
			{
				// The payload is {int[3], String}. The string goes first, then the three ints,
				// each narrowed to a byte.
				final Object[] array3 = (Object[])this.payload;
				final int[] array4 = (int[])array3[0];
				GameCanvas.writeString(dataOutputStream, (String)array3[1]);
				dataOutputStream.writeByte(array4[0]);
				dataOutputStream.writeByte(array4[1]);
				dataOutputStream.writeByte(array4[2]);
				return;
			}
			case 6:
			case 109:
			{
				// The payload is ignored, and a fixed -1 is sent.
				dataOutputStream.writeInt(-1);
				return;
			}
			case 7:
			{
				// Sends the uids the command 0 reply collected for players still named "?". Entry
				// keys are boxed Integers, and the count goes out as a byte before the ids.
				// Clearing the map afterwards means each unnamed uid is asked for only once, until
				// a later list adds it again.
				final Object[][] colors = GameCanvas.unnamedPlayerUids.entries();
				dataOutputStream.writeByte((colors != null) ? ((byte)colors.length) : 0);
				for (int i = 0; i < ((colors != null) ? ((byte)colors.length) : 0); ++i)
				{
					dataOutputStream.writeInt((int)colors[i][0]);
				}
				GameCanvas.unnamedPlayerUids.clear();
				return;
			}
			case 11:
			{
				// Own cell Y then X precede the int[] fields, so the receiver gets the position
				// without a separate report.
				dataOutputStream.writeByte(Player.playerState.cellY);
				dataOutputStream.writeByte(Player.playerState.cellX);
				final int[] array5 = (int[])this.payload;
				dataOutputStream.writeInt(array5[0]);
				dataOutputStream.writeByte(array5[1]);
				dataOutputStream.writeByte(array5[2]);
				return;
			}
			case 16:
			{
				// Only element 1 of the int[] is sent, narrowed to a byte; element 0 is not
				// written.
				dataOutputStream.writeByte((byte)((int[])this.payload)[1]);
				return;
			}
			case 19:
			case 25:
			case 28:
			case 31:
			case 36:
			case 40:
			case 54:
			{
				// The same int-plus-byte layout is shared by every command listed above, with
				// element 1 narrowed to a byte.
				final int[] array6 = (int[])this.payload;
				dataOutputStream.writeInt(array6[0]);
				dataOutputStream.writeByte((byte)array6[1]);
				return;
			}
			case 23:
			{
				// The follow flag comes straight from playerState, and no payload is read.
				dataOutputStream.writeBoolean(Player.playerState.following);
				return;
			}
			case 27:
			{
				// The value 100 in element 0 means "send element 1 instead": {100, 7} sends 7,
				// while {3, 7} sends 3.
				final int[] array7 = (int[])this.payload;
				if (array7[0] == 100)
				{
					dataOutputStream.writeByte(array7[1]);
				}
				else
				{
					dataOutputStream.writeByte(array7[0]);
				}
				return;
			}
			case 29:
			{
				// The payload is {?, name}, and the name at index 1 is the trailing string. The
				// command 29 reply reads this same array back to set the guild name, so the
				// payload must stay set until that reply arrives.
				final Object[] array8 = (Object[])this.payload;
				s = (String)array8[1];
				break;
			}
			case 32:
			{
				// Pages through a list from GameCanvas.pageOffset with a fixed page size of 20.
				// The replies to 32 and 38 carry back the prev/next offsets.
				dataOutputStream.writeInt(GameCanvas.pageOffset);
				dataOutputStream.writeInt(20);
				return;
			}
			case 33:
			{
				dataOutputStream.writeByte(((int[])this.payload)[0]);
				return;
			}
			case 38:
			{
				// Sends the current input text as a search key, followed by the same page offset
				// and size 20 as command 32.
				GameCanvas.writeString(dataOutputStream, BasePanel.inputText);
				dataOutputStream.writeInt(GameCanvas.pageOffset);
				dataOutputStream.writeInt(20);
				return;
			}
			case 39:
			{
				dataOutputStream.writeInt(((int[])this.payload)[0]);
				return;
			}
			case 41:
			case 71:
			case 140:
			case 142:
			case 144:
			{
				// The payload must be a boxed Short; the cast from Object unboxes it.
				dataOutputStream.writeShort((short)this.payload);
				return;
			}
			case 47:
			{
				// Sends at most 25 queued items per message, always taking from the head and
				// removing each one after it is written. Each entry is {Integer, Byte, Byte}. The
				// command 47 reply posts another 47 while items remain, so a queue of 60 goes out
				// as 25, 25 and 10.
				int size = BasePanel.queuedItems.size();
				if (size > 25)
				{
					size = 25;
				}
				dataOutputStream.writeByte(size);
				for (int j = 0; j < size; ++j)
				{
					final Object[] array9 = (Object[])BasePanel.queuedItems.firstElement();
					dataOutputStream.writeInt((int)array9[0]);
					dataOutputStream.writeByte((byte)array9[1]);
					dataOutputStream.writeByte((byte)array9[2]);
					BasePanel.queuedItems.removeElementAt(0);
				}
				return;
			}
			case 52:
			{
				// A fixed short -1, with no payload.
				dataOutputStream.writeShort(-1);
				return;
			}
			case 57:
			case 100:
			case 105:
			case 106:
			case 116:
			case 121:
			case 122:
			case 133:
			case 168:
			{
				// The payload must be a boxed Byte.
				dataOutputStream.writeByte(((Byte)this.payload).byteValue());
				return;
			}
			case 58:
			{
				// Sends the absolute job class through Screen.abs and needs no payload.
				dataOutputStream.writeByte(Screen.abs(Player.self.getStats().jobClass));
				return;
			}
			case 107:
			{
				dataOutputStream.writeShort(((Short)this.payload).shortValue());
				return;
			}
			case 64:
			{
				// The payload is {byte[2], String}: two bytes, the string, then the page offset
				// and page size 20.
				final Object[] array10 = (Object[])this.payload;
				final byte[] array11 = (byte[])array10[0];
				dataOutputStream.writeByte(array11[0]);
				dataOutputStream.writeByte(array11[1]);
				GameCanvas.writeString(dataOutputStream, (String)array10[1]);
				dataOutputStream.writeInt(GameCanvas.pageOffset);
				dataOutputStream.writeInt(20);
				return;
			}
			case 66:
			{
				// Five fields from an int[]: elements 1 and 4 are narrowed to bytes, and the rest
				// go out as ints.
				final int[] array12 = (int[])this.payload;
				dataOutputStream.writeInt(array12[0]);
				dataOutputStream.writeByte(array12[1]);
				dataOutputStream.writeInt(array12[2]);
				dataOutputStream.writeInt(array12[3]);
				dataOutputStream.writeByte(array12[4]);
				return;
			}
			case 80:
			{
				// The payload is {String, String, Byte}, written in that order.
				final Object[] array13 = (Object[])this.payload;
				GameCanvas.writeString(dataOutputStream, (String)array13[0]);
				GameCanvas.writeString(dataOutputStream, (String)array13[1]);
				dataOutputStream.writeByte((byte)array13[2]);
				return;
			}
			case 82:
			{
				// Elements 0 and 1 of the int[] go out as short and byte. They are followed by
				// GameCanvas.lastTickTime and lastSaveTime, the same pair that trails 84, 87, 88
				// and 139.
				final int[] array14 = (int[])this.payload;
				dataOutputStream.writeShort(array14[0]);
				dataOutputStream.writeByte(array14[1]);
				dataOutputStream.writeLong(GameCanvas.lastTickTime);
				dataOutputStream.writeLong(GameCanvas.lastSaveTime);
				return;
			}
			case 84:
			{
				final Object[] array15 = (Object[])this.payload;
				// The payload is {short[2], String}: two shorts, the string, then the two
				// GameCanvas time values.
				final short[] array16 = (short[])array15[0];
				dataOutputStream.writeShort(array16[0]);
				dataOutputStream.writeShort(array16[1]);
				GameCanvas.writeString(dataOutputStream, (String)array15[1]);
				dataOutputStream.writeLong(GameCanvas.lastTickTime);
				dataOutputStream.writeLong(GameCanvas.lastSaveTime);
				return;
			}
			case 85:
			{
				// Copies playerState's mounted flag onto Player.self before sending it, so both
				// agree with what the server is told.
				Player.self.mounted = Player.playerState.mounted;
				dataOutputStream.writeBoolean(Player.playerState.mounted);
				return;
			}
			case 86:
			{
				// payload[0] is a count, and the ids follow from index 1. Up to two ids are sent
				// from the start. With more than two, it sends the pair at indices count-1 and
				// count. The command 86 reply lowers the count by 2 and reposts the array, so
				// {5,a,b,c,d,e} goes out as d,e, then b,c, then a.
				final short[] array17 = (short[])this.payload;
				if (array17[0] <= 2)
				{
					dataOutputStream.writeByte(array17[0]);
					for (short n2 = 0; n2 < array17[0]; ++n2)
					{
						dataOutputStream.writeShort(array17[n2 + 1]);
					}
					return;
				}
				dataOutputStream.writeByte(2);
				for (int k = 0; k < 2; ++k)
				{
					dataOutputStream.writeShort(array17[array17[0] - 1 + k]);
				}
				return;
			}
			case 87:
			{
				// An Integer payload followed by the two GameCanvas time values.
				dataOutputStream.writeInt((int)this.payload);
				dataOutputStream.writeLong(GameCanvas.lastTickTime);
				dataOutputStream.writeLong(GameCanvas.lastSaveTime);
				return;
			}
			case 88:
			{
				// Carries only the two GameCanvas time values.
				dataOutputStream.writeLong(GameCanvas.lastTickTime);
				dataOutputStream.writeLong(GameCanvas.lastSaveTime);
				return;
			}
			case 90:
			{
				// The trailing string is empty. The command 1 reply sets Session.keepAliveCommand
				// to 90.
				s = "";
				break;
			}
			case 92:
			{
				// The payload is a String sent as the trailing string.
				s = (String)this.payload;
				break;
			}
			case 94:
			{
				// Like command 47, this drains at most 25 ItemData entries from the head of
				// BasePanel.pendingEntries, sending each entry's id and unit price. The command 94
				// reply schedules the next batch while entries remain.
				int size = BasePanel.pendingEntries.size();
				if (size > 25)
				{
					size = 25;
				}
				dataOutputStream.writeByte(size);
				for (int j = 0; j < size; ++j)
				{
					final ItemData itemData = (ItemData)BasePanel.pendingEntries.firstElement();
					dataOutputStream.writeInt(itemData.itemId);
					dataOutputStream.writeInt(itemData.unitPrice);
					BasePanel.pendingEntries.removeElementAt(0);
				}
				return;
			}
			case 96:
			{
				// Three ints then a byte from the int[].
				final int[] array30 = (int[])this.payload;
				dataOutputStream.writeInt(array30[0]);
				dataOutputStream.writeInt(array30[1]);
				dataOutputStream.writeInt(array30[2]);
				dataOutputStream.writeByte(array30[3]);
				return;
			}
			case 99:
			{
				// The Integer is narrowed to a byte, so only its low eight bits go out: 300 is
				// sent as 44.
				dataOutputStream.writeByte((byte)((Integer)this.payload).intValue());
				return;
			}
			case 110:
			{
				// A byte then two ints from the int[].
				final int[] array18 = (int[])this.payload;
				dataOutputStream.writeByte(array18[0]);
				dataOutputStream.writeInt(array18[1]);
				dataOutputStream.writeInt(array18[2]);
				return;
			}
			case 114:
			{
				// The payload is {Integer, String, String, String, Integer}, written in that
				// order.
				final Object[] array31 = (Object[])this.payload;
				dataOutputStream.writeInt((int)array31[0]);
				GameCanvas.writeString(dataOutputStream, (String)array31[1]);
				GameCanvas.writeString(dataOutputStream, (String)array31[2]);
				GameCanvas.writeString(dataOutputStream, (String)array31[3]);
				dataOutputStream.writeInt((int)array31[4]);
				return;
			}
			case 115:
			{
				// An empty string precedes the payload string, which is the trailing field.
				GameCanvas.writeString(dataOutputStream, "");
				s = (String)this.payload;
				break;
			}
			case 117:
			{
				// A byte then an int.
				final int[] array19 = (int[])this.payload;
				dataOutputStream.writeByte(array19[0]);
				dataOutputStream.writeInt(array19[1]);
				return;
			}
			case 119:
			{
				// A byte then two ints.
				final int[] array32 = (int[])this.payload;
				dataOutputStream.writeByte(array32[0]);
				dataOutputStream.writeInt(array32[1]);
				dataOutputStream.writeInt(array32[2]);
				return;
			}
			case 120:
			{
				// Two ints then a byte.
				final int[] array33 = (int[])this.payload;
				dataOutputStream.writeInt(array33[0]);
				dataOutputStream.writeInt(array33[1]);
				dataOutputStream.writeByte((byte)array33[2]);
				return;
			}
			case 123:
			{
				// Writes the length, then an (index, value) byte pair per element: {5, 9} goes out
				// as 2, 0, 5, 1, 9.
				final int[] array34 = (int[])this.payload;
				final int length = array34.length;
				dataOutputStream.writeByte(length);
				for (int j = 0; j < length; ++j)
				{
					dataOutputStream.writeByte(j);
					dataOutputStream.writeByte(array34[j]);
				}
				return;
			}
			case 124:
			{
				// A single zero byte, with no payload.
				dataOutputStream.writeByte(0);
				return;
			}
			case 129:
			{
				// A byte then five ints from a six-element int[].
				final int[] array35 = (int[])this.payload;
				dataOutputStream.writeByte(array35[0]);
				dataOutputStream.writeInt(array35[1]);
				dataOutputStream.writeInt(array35[2]);
				dataOutputStream.writeInt(array35[3]);
				dataOutputStream.writeInt(array35[4]);
				dataOutputStream.writeInt(array35[5]);
				return;
			}
			case 132:
			{
				// The payload is {Integer, String, String}. The Integer goes out as a byte, then
				// the first string, and the second string is the trailing field.
				final Object[] array20 = (Object[])this.payload;
				dataOutputStream.writeByte((int)array20[0]);
				GameCanvas.writeString(dataOutputStream, (String)array20[1]);
				s = (String)array20[2];
				break;
			}
			case 135:
			{
				// A short, an int, then a byte.
				final int[] array36 = (int[])this.payload;
				dataOutputStream.writeShort(array36[0]);
				dataOutputStream.writeInt(array36[1]);
				dataOutputStream.writeByte(array36[2]);
				return;
			}
			case 137:
			{
				// The same paging as 32, but with a page size of 10.
				dataOutputStream.writeInt(GameCanvas.pageOffset);
				dataOutputStream.writeInt(10);
				return;
			}
			case 138:
			{
				// The payload is {Integer, String}: the id as int, and the string as the trailing
				// field.
				final Object[] array21 = (Object[])this.payload;
				dataOutputStream.writeInt((int)array21[0]);
				s = (String)array21[1];
				break;
			}
			case 139:
			{
				// An Integer sent as a byte, then the two GameCanvas time values.
				dataOutputStream.writeByte((int)this.payload);
				dataOutputStream.writeLong(GameCanvas.lastTickTime);
				dataOutputStream.writeLong(GameCanvas.lastSaveTime);
				return;
			}
			case 147:
			{
				// A byte, an int, then element 2 narrowed to a byte.
				final int[] array22 = (int[])this.payload;
				dataOutputStream.writeByte(array22[0]);
				dataOutputStream.writeInt(array22[1]);
				dataOutputStream.writeByte((byte)array22[2]);
				return;
			}
			case 150:
			{
				// Builds the text from the two static counters.
				s = "" + NetMessage.lastTick + "@" + NetMessage.lastSequence;
				break;
			}
			case 153:
			{
				// The payload is {Integer, Byte}.
				final Object[] array23 = (Object[])this.payload;
				dataOutputStream.writeInt((int)array23[0]);
				dataOutputStream.writeByte((byte)array23[1]);
				return;
			}
			case 162:
			{
				// A byte, a short, then a byte.
				final int[] array24 = (int[])this.payload;
				dataOutputStream.writeByte(array24[0]);
				dataOutputStream.writeShort(array24[1]);
				dataOutputStream.writeByte(array24[2]);
				return;
			}
			case 164:
			{
				// A boxed Byte, followed by two fixed zero ints.
				dataOutputStream.writeByte((byte)this.payload);
				dataOutputStream.writeInt(0);
				dataOutputStream.writeInt(0);
				return;
			}
			case 165:
			case 166:
			case 167:
			{
				// Raw bytes with no length prefix, so the array length alone fixes how many bytes
				// go out.
				final byte[] array25 = (byte[])this.payload;
				for (int l = 0; l < array25.length; ++l)
				{
					dataOutputStream.writeByte(array25[l]);
				}
				return;
			}
			case 171:
			{
				// A byte then three ints.
				final int[] array27 = (int[])this.payload;
				dataOutputStream.writeByte((byte)array27[0]);
				dataOutputStream.writeInt(array27[1]);
				dataOutputStream.writeInt(array27[2]);
				dataOutputStream.writeInt(array27[3]);
				return;
			}
			case 172:
			{
				// A byte then two ints.
				final int[] array26 = (int[])this.payload;
				dataOutputStream.writeByte((byte)array26[0]);
				dataOutputStream.writeInt(array26[1]);
				dataOutputStream.writeInt(array26[2]);
				return;
			}
			case 174:
			{
				// Two ints from an int[].
				final int[] array28 = (int[])this.payload;
				dataOutputStream.writeInt(array28[0]);
				dataOutputStream.writeInt(array28[1]);
				return;
			}
			case 2053:
			case 2054:
			{
				// The payload is String[4]. 2053 puts Tribe.getUCOrigin() and the proxy flag
				// between the second and third strings. 2054 instead puts a zero int after the
				// third string. Element 3 is the trailing string in both.
				final String[] array29 = (String[])this.payload;
				GameCanvas.writeString(dataOutputStream, array29[0]);
				GameCanvas.writeString(dataOutputStream, array29[1]);
				if (n == 2053)
				{
					dataOutputStream.writeInt(Tribe.getUCOrigin());
					dataOutputStream.writeBoolean(Tribe.useProxy);
				}
				GameCanvas.writeString(dataOutputStream, array29[2]);
				if (n == 2054)
				{
					dataOutputStream.writeInt(0);
				}
				s = array29[3];
				break;
			}
			case 2055:
			{
				// The payload is the server name; the 2053 reply sends it when asked to log in
				// again.
				s = (String)this.payload;
				break;
			}
			case 2056:
			{
				// Only an empty trailing string is sent.
				s = "";
				break;
			}
			default:
			{
				// No bytes are written for a command without a case.
				return;
			}
		}
		// The only exit for break cases, so their trailing string is always the last field.
		GameCanvas.writeString(dataOutputStream, s);
	}

	/**
	 * Decodes a reply for command n and updates shared state. Negative n is a server notice, and
	 * those codes clear awaitingReply first. Any exception in a case shows a dialog with the
	 * command and the last record count, clears awaitingReply and is rethrown, so the caller still
	 * sees the failure. payload is cleared on every exit.
	 */
	public final void readPayload(int n, DataInputStream dataInputStream) throws Exception
	{
		// Holds the record count of the current case so the error dialog can report it.
		int i = 0;
		try
		{
			if (n < 0)
			{
				// Done before any notice text is read, so the busy state ends even if reading then
				// fails.
				GameCanvas.awaitingReply = false;
				if (n == -1)
				{
					// Code -1 is a plain message. While menu 286 is open with automatic enhancing
					// on, the dialog is also followed by key code -7 sent to ActionHandler.
					final String string = GameCanvas.readString(dataInputStream);
					if (string != null)
					{
						GameCanvas.addDialog(-1, 1, string, -1);
					}
					if (BasePanel.menuState.menuId == 286 && GameCanvas.autoEnhancing)
					{
						ActionHandler.handleKey(-7);
					}
				}
				else if (n != -10)
				{
					// Code -10 matches no branch, so it reads nothing and only clears
					// awaitingReply above.
					if (n == -11)
					{
						// Code -11 reads its message, closes both the primary and the secondary
						// dispatcher when present, then shows the message under dialog id -11.
						final String string2 = GameCanvas.readString(dataInputStream);
						if (GameCanvas.eventDispatcher != null)
						{
							GameCanvas.eventDispatcher.close();
						}
						if (GameCanvas.secondaryDispatcher != null)
						{
							GameCanvas.secondaryDispatcher.close();
						}
						GameCanvas.addDialog(-11, 1, string2, -1);
					}
					else if (n == -12)
					{
						// Code -12 shows its text only when non-empty, clears the busy flag again,
						// then opens menu 194 unless it is already on top.
						final String string3 = GameCanvas.readString(dataInputStream);
						if (string3.length() > 0)
						{
							GameCanvas.addDialog(-1, 1, string3, -1);
						}
						GameCanvas.awaitingReply = false;
						if (BasePanel.menuState.menuId != 194)
						{
							ActionHandler.dispatch(194, null);
						}
					}
					else if (n == -3)
					{
						// Code -3 reads nothing. The thrown exception is handled by the outer
						// catch, which shows a dialog and rethrows.
						throw new Exception("\u7f51\u7edc\u5f02\u5e38\uff01");
					}
					else if (n == -9)
					{
						// Code -9 shows the text, marks the session disconnected and posts event
						// 8.
						GameCanvas.addDialog(-9, 1, GameCanvas.readString(dataInputStream), -1);
						NetMessage.disconnected = true;
						GameCanvas.postEvent(null, 8);
					}
					else if (n == -13)
					{
						// Code -13 appends a fixed question to the server text and shows it
						// through addDialogByType with type 1. Code -14 below shows its text
						// unchanged with type 2.
						final String string4 = GameCanvas.readString(dataInputStream);
						if (string4 != null && string4.length() > 0)
						{
							GameCanvas.addDialogByType(-13, 1, string4 + " \u662f\u5426\u7ee7\u7eed\u6e38\u620f?", 1, (byte)1);
						}
					}
					else if (n == -14)
					{
						final String string5 = GameCanvas.readString(dataInputStream);
						if (string5 != null && string5.length() > 0)
						{
							GameCanvas.addDialogByType(-14, 1, string5, 1, (byte)2);
						}
					}
					else if (n == -15)
					{
						// Code -15 consumes its string without showing it.
						GameCanvas.readString(dataInputStream);
					}
					else if (n == -16)
					{
						// Code -16 hands the text to the MIDlet's platformRequest. Any failure
						// there is swallowed, so the reply still counts as handled.
						final String string6 = GameCanvas.readString(dataInputStream);
						try
						{
							GameCanvas.midlet.platformRequest(string6);
						}
						catch (Exception ex)
						{}
					}
					else if (n == -17)
					{
						// Code -17 has the same shape as -11: it closes both dispatchers and shows
						// the message under its own dialog id.
						final String string7 = GameCanvas.readString(dataInputStream);
						if (GameCanvas.eventDispatcher != null)
						{
							GameCanvas.eventDispatcher.close();
						}
						if (GameCanvas.secondaryDispatcher != null)
						{
							GameCanvas.secondaryDispatcher.close();
						}
						GameCanvas.addDialog(-17, 1, string7, -1);
					}
					else if (n == -18)
					{
						// Code -18 closes only the primary dispatcher and uses dialog id -100.
						final String string8 = GameCanvas.readString(dataInputStream);
						if (GameCanvas.eventDispatcher != null)
						{
							GameCanvas.eventDispatcher.close();
						}
						GameCanvas.addDialog(-100, 1, string8, -1);
					}
					else if (n < 0)
					{
						// Every other negative code consumes one string and ignores it.
						GameCanvas.readString(dataInputStream);
					}
					else
					{
						throw new Exception("\u672c\u5730\u5f02\u5e38\uff01");
					}
				}
			}
			else
			{
				switch (n)
				{
					case 0:
					{
						// read() returns an unsigned count from 0 to 255, or -1 at end of stream,
						// which skips the loop. The nearby list is rebuilt from scratch on each
						// reply.
						i = dataInputStream.read();
						GameOptions.nearbyPlayers = new Vector();
						boolean targetListed = false;
						for (int j = 0; j < i; ++j)
						{
							final int uid = dataInputStream.readInt();
							final Player loadPlayer = Player.loadPlayer(uid);
							if (loadPlayer.nickname.equals("?"))
							{
								// Players still named "?" are queued here, and command 7 then asks
								// for their details.
								GameCanvas.unnamedPlayerUids.put(new Integer(uid), null);
							}
							// Reuses the cached Npc for this uid. A new one is built from the
							// player's figure and cached only when none exists.
							Npc npc = (Npc)GameOptions.npcCache.get(new Integer(uid));
							if (npc == null)
							{
								npc = new Npc();
								byte figure;
								if (loadPlayer != null)
								{
									figure = loadPlayer.figureId;
								}
								else
								{
									figure = 0;
								}
								GameOptions.initNpc(npc, 0, uid, figure);
								GameOptions.npcCache.put(new Integer(npc.uid), npc);
							}
							GameOptions.nearbyPlayers.addElement(npc);
							// Records whether the current target is still in range.
							if (GameCanvas.selectedTarget != null && GameCanvas.selectedTarget.uid == uid)
							{
								targetListed = true;
							}
						}
						// A target that left the list is dropped unless this player leads a team.
						if (!targetListed && !Player.playerState.teamLeader)
						{
							GameCanvas.selectedTarget = null;
						}
						// Sends command 7 at once when any unnamed uid was queued, so names arrive
						// without a separate request.
						if (GameCanvas.unnamedPlayerUids.size > 0)
						{
							GameCanvas.eventDispatcher.send(this, 7);
						}
						GameOptions.nearbyPlayersReady = true;
						break;
					}
					case 1:
					{
						// Each character becomes {name, int[]{id, type}}, in server order.
						i = dataInputStream.read();
						GameCanvas.characterList.removeAllElements();
						for (int j = 0; j < i; ++j)
						{
							final int characterId = dataInputStream.readInt();
							final String characterName = GameCanvas.readString(dataInputStream);
							final byte characterType = dataInputStream.readByte();
							GameCanvas.characterList.addElement(new Object[] { characterName, new int[] { characterId, characterType } });
						}
						// Opens menu 193 when no character is selected yet (uid 0) or when the
						// list is non-empty.
						if (Player.self.uid == 0 || i > 0)
						{
							ActionHandler.dispatch(193, null);
						}
						Session.keepAliveCommand = 90;
						break;
					}
					case 2:
					{
						// Fills the first eight bytes of the shared Protocol.header, then takes
						// the new password.
						dataInputStream.readFully(Protocol.header, 0, 8);
						Player.accountPassword = GameCanvas.readString(dataInputStream);
						// An empty server name, as left by the 2056 reply when the saved server
						// was not listed, falls back to the first known server before the state is
						// saved.
						if (GameCanvas.serverParams[0].length() == 0)
						{
							GameCanvas.serverParams = (String[])GameCanvas.gameServers.elementAt(0);
						}
						GameCanvas.saveState(1);
						break;
					}
					case 4:
					{
						// Each entry becomes {name, Integer id}. Only a non-empty list ends the
						// wait and opens menu 195.
						GameCanvas.lineList.removeAllElements();
						i = dataInputStream.read();
						for (int j = 0; j < i; ++j)
						{
							final int contactId = dataInputStream.readInt();
							final String contactName = GameCanvas.readString(dataInputStream);
							GameCanvas.lineList.addElement(new Object[] { contactName, new Integer(contactId) });
						}
						if (i > 0)
						{
							GameCanvas.awaitingReply = false;
							ActionHandler.dispatch(195, null);
						}
						break;
					}
					case 5:
					{
						// Replaces Player.self only when the uid changed, so a reconnect to the
						// same character keeps its object.
						final int int2 = dataInputStream.readInt();
						if (Player.self.uid != int2)
						{
							Player.self = new Player(int2, 2);
						}
						// The short is read and dropped; it is not used.
						dataInputStream.readShort();
						NetMessage.mapY = dataInputStream.readByte();
						NetMessage.mapX = dataInputStream.readByte();
						// Places the player on the sent cell when Holder reports it open.
						// Otherwise the player goes to the portal that findPortal(-1) returns.
						if (Holder.isOpen(NetMessage.mapX, NetMessage.mapY))
						{
							GameOptions.moveNpc(Player.playerState, NetMessage.mapX, NetMessage.mapY, Player.playerState.facingDir, GameCanvas.mapView);
						}
						else
						{
							GameOptions.placePlayer(Player.playerState, GameCanvas.mapView.findPortal(-1), Player.playerState.facingDir, GameCanvas.mapView);
						}
						GameOptions.lastCellX = Player.playerState.cellX;
						GameOptions.lastCellY = Player.playerState.cellY;
						Screen.centreOnCell(Player.playerState.cellX, Player.playerState.cellY, GameCanvas.mapView);
						// These reads follow the server's field order exactly; inserting or
						// reordering one shifts every later field.
						Player.coins = dataInputStream.readInt();
						Player.credits = dataInputStream.readInt();
						Player.bonus = dataInputStream.readInt();
						Player.unreadMail = dataInputStream.readByte();
						Player.charm = dataInputStream.readInt();
						Player.karma = dataInputStream.readInt();
						Player.merit = dataInputStream.readInt();
						Player.honor = dataInputStream.readInt();
						Player.self.guildName = GameCanvas.readString(dataInputStream);
						Player.guildRank = dataInputStream.readByte();
						Player.spouse = GameCanvas.readString(dataInputStream);
						Player.closeFriend = GameCanvas.readString(dataInputStream);
						Player.mentor = GameCanvas.readString(dataInputStream);
						Player.seniority = GameCanvas.readString(dataInputStream);
						Player.cultivation = dataInputStream.readShort();
						Player.displayName = GameCanvas.readString(dataInputStream);
						// Clears team membership, equipment slots, the player list and the cached
						// targets, so nothing from a previous character survives the switch.
						Player.playerState.teamLeader = false;
						Player.playerState.inTeam = false;
						Player.slots = new ItemData[8];
						GameCanvas.playerListItems.removeAllElements();
						MenuEntry.targetCache.clear();
						// Moves the client into game state 4, starting loading at step 1.
						GameCanvas.loadStep = 1;
						GameCanvas.gameState = 4;
						Player.playerState.statusFlags = 0;
						Player.comboPoints = 0;
						Player.comboReady = false;
						Player.busy = false;
						Player.hidden = false;
						Player.enabled = false;
						Player.dirty = false;
						Player.visible = false;
						Player.online = false;
						// A kick (-9) marked the last session off; this one is live, so 12 can offer the exit again.
						NetMessage.disconnected = false;
						GameOptions.refreshNpc(Player.playerState);
						// The server now in use becomes the saved one.
						GameCanvas.serverParams = GameCanvas.selectedServer;
						GameCanvas.saveState(1);
						break;
					}
					case 6:
					case 7:
					case 12:
					case 14:
					{
						// These commands are decoded by Player.self itself.
						Player.self.readPayload(n, dataInputStream);
						break;
					}
					case 8:
					{
						// On acceptance, the primary dispatcher is closed and dropped, keep-alive
						// is disabled (-1) and tickCounter jumps to 99. A refusal only closes the
						// current menu.
						final boolean accepted = dataInputStream.readBoolean();
						if (accepted)
						{
							GameCanvas.tickCounter = 99;
							GameCanvas.eventDispatcher.close();
							GameCanvas.eventDispatcher = null;
							Session.keepAliveCommand = -1;
						}
						else
						{
							ActionHandler.closeCurrentMenu();
						}
						break;
					}
					case 13:
					{
						boolean mine = false;
						// Each of the i rows is {id, kind, hp, mp, amount}. All rows are read
						// before any is applied, so the stream is fully consumed even if applying
						// one fails.
						final byte action = dataInputStream.readByte();
						i = dataInputStream.read();
						final int[][] rows = new int[i][5];
						for (int k = 0; k < i; ++k)
						{
							rows[k][0] = dataInputStream.readInt();
							rows[k][1] = dataInputStream.readByte();
							rows[k][2] = dataInputStream.readInt();
							rows[k][3] = dataInputStream.readShort();
							rows[k][4] = dataInputStream.readInt();
							// mine is true when any player row (kind 0) is this player, or is the
							// target this player is following.
							if (rows[k][1] == 0 && (rows[k][0] == Player.self.uid || (GameCanvas.selectedTarget != null && Player.playerState.following && rows[k][0] == GameCanvas.selectedTarget.uid)))
							{
								mine = true;
							}
						}
						// An exception while applying rows is swallowed here, so it stops the
						// remaining rows without reaching the outer catch that would rethrow it.
						try
						{
							int row = 0;
							while (row < i)
							{
								final int targetId = rows[row][0];
								final byte targetKind = (byte)rows[row][1];
								final int hp = rows[row][2];
								final short mp = (short)rows[row][3];
								final int amount = rows[row][4];
								// Kind 0 rows are players, kind 1 map points and kind 2 menu
								// entries. Rows of any other kind are ignored.
								if (targetKind == 0)
								{
									Player player;
									if (targetId == Player.self.uid)
									{
										player = Player.self;
										// A drop in own hp marks the player hurt and stamps
										// Player.lastSaved. For example, a new hp of 80 against a
										// current 100 gives -20.
										if (hp - player.currentHp < 0)
										{
											Player.playerState.hurt = true;
											Player.lastSaved = System.currentTimeMillis();
										}
									}
									else
									{
										player = Player.getById(targetId);
									}
									if (player != null)
									{
										// With several rows, row 0 is the attacker and the last
										// row the victim. The attacker Npc's targetNpc is pointed
										// at the victim's Npc, which is looked up in the way the
										// victim's kind requires.
										if (row == 0 && i > 1 && targetId != Player.self.uid)
										{
											final Npc attackerNpc = GameOptions.findNpc(rows[0][0]);
											if (attackerNpc != null)
											{
												Object lastTarget = null;
												if (rows[i - 1][1] == 0)
												{
													lastTarget = GameOptions.findNpc(rows[i - 1][0]);
												}
												else if (rows[i - 1][1] == 1 && Loader.findPoint(rows[i - 1][0]) != null)
												{
													lastTarget = Loader.findPoint(rows[i - 1][0]).npc;
												}
												else if (rows[i - 1][1] == 2 && Loader.findMenuEntry(rows[i - 1][0]) != null)
												{
													lastTarget = Loader.findMenuEntry(rows[i - 1][0]).unit;
												}
												if (lastTarget != null)
												{
													attackerNpc.targetNpc = (Npc)lastTarget;
												}
											}
										}
										// Rows are applied in order with their index, and every
										// row also gets row 0's id and kind as the source.
										GameOptions.applyDamage(player, action, hp, mp, amount, row, rows[0][0], rows[0][1], mine);
									}
								}
								else if (targetKind == 1)
								{
									final MapPoints mapPoints = Loader.findPoint(targetId);
									if (mapPoints != null)
									{
										// A map point attacker gets a target only when the last
										// row is a player.
										if (row == 0 && i > 1)
										{
											Npc npc2 = null;
											if (rows[i - 1][1] == 0)
											{
												npc2 = GameOptions.findNpc(rows[i - 1][0]);
											}
											if (npc2 != null)
											{
												mapPoints.npc.targetNpc = npc2;
											}
										}
										GameOptions.applyDamage(mapPoints, action, hp, amount, row, rows[0][0], rows[0][1], mine);
									}
								}
								else
								{
									final MenuEntry menuEntry;
									if (targetKind == 2 && (menuEntry = Loader.findMenuEntry(targetId)) != null)
									{
										GameOptions.applyDamage(menuEntry, action, hp, amount, row, rows[0][0], rows[0][1], mine);
									}
								}
								++row;
							}
						}
						catch (Exception ex2)
						{}
						// Auto-attack turns on only when the action id is non-negative, combatMode
						// is set, the action's entry in PacketBuilder.flagTable is 0, and row 0 is
						// this player or the followed target.
						if (action >= 0 && GameOptions.combatMode && PacketBuilder.flagTable[action] == 0 && rows[0][1] == 0 && (rows[0][0] == Player.self.uid || (Player.playerState.following && GameCanvas.selectedTarget != null && rows[0][0] == GameCanvas.selectedTarget.uid)))
						{
							GameOptions.autoAttack = true;
						}
						break;
					}
					case 15:
					{
						// Death handling. It clears the walk path, route state and quest cursor,
						// sets hp to 0 and bit 0x4 in the status flags, then shows the server text
						// as dialog 16.
						Player.playerState.path.removeAllElements();
						Loader.routeState[0] = 0;
						Player.questCursor = 0;
						dataInputStream.readShort();
						final String string9 = GameCanvas.readString(dataInputStream);
						Player.playerState.resetCounter = 0;
						Player.self.currentHp = 0;
						Player.playerState.statusFlags |= 0x4;
						GameCanvas.addDialog(16, 100, string9, 2);
						break;
					}
					case 16:
					{
						// The status flags are reset only when the server says so; following
						// always stops.
						if (dataInputStream.readBoolean())
						{
							Player.self.statusFlags = 0;
						}
						Player.playerState.following = false;
						break;
					}
					case 18:
					{
						// Rebuilds the team from scratch. The target trail is filled with -1, and
						// the selection is cleared before the list is read.
						i = dataInputStream.read();
						GameCanvas.playerListItems.removeAllElements();
						Player.playerState.teamLeader = false;
						Player.playerState.inTeam = false;
						if (i == 0)
						{
							Player.playerState.following = false;
						}
						for (int l = 0; l < GameCanvas.targetTrailX.length; ++l)
						{
							GameCanvas.targetTrailX[l] = -1;
							GameCanvas.targetTrailY[l] = -1;
						}
						GameCanvas.selectedTarget = null;
						for (int n10 = 0; n10 < i; ++n10)
						{
							final int int5 = dataInputStream.readInt();
							final Player loadPlayer2 = Player.loadPlayer(int5);
							int indexOf;
							// indexOf keeps a uid that is listed twice from being added twice.
							if ((indexOf = GameCanvas.playerListItems.indexOf(loadPlayer2)) == -1)
							{
								GameCanvas.playerListItems.addElement(loadPlayer2);
							}
							final Npc findNpc3 = GameOptions.findNpc(int5);
							if (findNpc3 != null)
							{
								// The first uid is the leader and becomes the selected target;
								// every listed Npc is flagged as teammate and in team.
								if (n10 == 0)
								{
									findNpc3.teamLeader = true;
									GameCanvas.selectedTarget = findNpc3;
								}
								else
								{
									findNpc3.teamLeader = false;
								}
								findNpc3.teammate = true;
								findNpc3.inTeam = true;
							}
						}
						break;
					}
					case 19:
					case 25:
					case 28:
					case 31:
					case 40:
					case 54:
					{
						// Each of these commands shows the server text with the int that follows
						// it as the dialog parameter.
						final int int4 = dataInputStream.readInt();
						final String string10 = GameCanvas.readString(dataInputStream);
						GameCanvas.addDialog(n, int4, string10, 2);
						break;
					}
					case 20:
					{
						// Leaving the team clears this player's team flags and member list.
						Player.playerState.teamLeader = false;
						Player.playerState.inTeam = false;
						GameCanvas.playerListItems.removeAllElements();
						break;
					}
					case 23:
					{
						Player.playerState.following = dataInputStream.readBoolean();
						break;
					}
					case 26:
					case 102:
					case 105:
					{
						// These guild replies are decoded by a temporary GuildMember.
						GuildMember member = new GuildMember(0);
						member.readPayload(n, dataInputStream);
						break;
					}
					case 27:
					{
						GameCanvas.addDialog(n, 100, GameCanvas.readString(dataInputStream), 2);
						break;
					}
					case 29:
					{
						// Reuses the {?, name} payload sent with command 29. That request was this
						// same object, so the name needs no echo from the server.
						final Object[] array3 = (Object[])this.payload;
						Player.self.guildName = (String)array3[1];
						Player.guildRank = 1;
						ActionHandler.closeCurrentMenu();
						break;
					}
					case 32:
					case 38:
					{
						// Only 32 and 38 carry page offsets ahead of the list.
						GameCanvas.prevPageOffset = dataInputStream.readInt();
						GameCanvas.nextPageOffset = dataInputStream.readInt();
					}
					// 32 and 38 continue with the member list that 145 carries alone
					case 145:
					{
						// The list is replaced, not merged. Only command 32 carries a status byte
						// per member, so 38 and 145 leave status at its default.
						GuildMember.guildMembers.removeAllElements();
						i = dataInputStream.read();
						for (int n40 = 0; n40 < i; ++n40)
						{
							final int int18 = dataInputStream.readInt();
							final GuildMember guildMember = new GuildMember(int18);
							guildMember.memberName = GameCanvas.readString(dataInputStream);
							if (n == 32)
							{
								guildMember.status = dataInputStream.readByte();
							}
							GuildMember.guildMembers.addElement(guildMember);
						}
						// A search (38) swaps the current menu for menu 156 once the results are
						// stored.
						if (n == 38)
						{
							ActionHandler.closeCurrentMenu();
							ActionHandler.dispatch(156, null);
						}
						break;
					}
					case 37:
					{
						// Reads the guild profile in its fixed field order.
						Player.self.guildName = GameCanvas.readString(dataInputStream);
						Player.guildTitle = GameCanvas.readString(dataInputStream);
						Player.guildMerit = dataInputStream.readInt();
						Player.guildRank = dataInputStream.readByte();
						Player.guildLevel = dataInputStream.readByte();
						Player.guildPrestige = dataInputStream.readInt();
						Player.guildActionPoints = dataInputStream.readInt();
						Player.guildRecord = dataInputStream.readInt();
						Player.guildTokens = dataInputStream.readInt();
						// Rank 0 zeroes merit, prestige and action points, whatever the server
						// sent for them.
						if (Player.guildRank == 0)
						{
							Player.guildActionPoints = 0;
							Player.guildPrestige = 0;
							Player.guildMerit = 0;
						}
						break;
					}
					case 41:
					{
						// Rebuilds the quest registry. Each quest is decoded with the command
						// number that readShortAndSkipByte reads from the stream.
						i = dataInputStream.read();
						Quest.registry.removeAllElements();
						for (int n11 = 0; n11 < i; ++n11)
						{
							final Quest quest = new Quest();
							quest.readPayload(GameCanvas.readShortAndSkipByte(dataInputStream), dataInputStream);
							Quest.registry.addElement(quest);
							quest.showRequirements();
						}
						break;
					}
					case 43:
					{
						// Status 3 is rewritten to 10, marked accepted and dispatched as action
						// 23. Any other status adds the quest once, using indexOf to skip
						// duplicates.
						final Quest quest2 = new Quest();
						quest2.readPayload(n, dataInputStream);
						if (quest2.status == 3)
						{
							quest2.status = 10;
							quest2.accepted = true;
							ActionHandler.dispatch(23, quest2);
						}
						else if (Quest.registry.indexOf(quest2) == -1)
						{
							Quest.registry.addElement(quest2);
							quest2.showRequirements();
						}
						break;
					}
					case 44:
					{
						// Loads the bag. Category 21 goes to the props list, and the low byte of
						// attributes drives three flags: 4 war horse, 5 combat mode, 6 team flag.
						// Category 24 keeps only item type 0, in soulItems. Everything else goes
						// to bagItems.
						boolean b5 = false;
						i = dataInputStream.read();
						for (int n12 = 0; n12 < i; ++n12)
						{
							new ItemStack();
							final ItemStack read;
							if ((read = ItemStack.read(dataInputStream)).data.category == 21)
							{
								ItemData.propItems.addElement(read);
								final int n13;
								if ((n13 = (read.data.attributes & 0xFF)) == 4)
								{
									GameOptions.hasWarHorse = true;
								}
								if (n13 == 5)
								{
									b5 = true;
								}
								if (n13 == 6)
								{
									GameOptions.teamFlag = true;
								}
							}
							else
							{
								Vector vector;
								if (read.data.category == 24)
								{
									if (read.data.itemType != 0)
									{
										continue;
									}
									vector = ItemData.soulItems;
								}
								else
								{
									vector = ItemData.bagItems;
								}
								vector.addElement(read);
							}
						}
						// Combat mode stays available only when a type-5 prop was listed;
						// otherwise it is switched off.
						if (!b5)
						{
							GameOptions.combatMode = false;
						}
						break;
					}
					case 46:
					{
						final ItemStack read2;
						// Applies one item change.
						final int category = (read2 = ItemStack.read(dataInputStream)).data.category;
						final ItemData data = read2.data;
						// For props, a count of 0 removes the entry, a known entry takes the new
						// count, and an unknown one is added.
						if (category == 21)
						{
							final int index = ItemData.propItems.indexOf(read2);
							final int n14;
							if ((n14 = (read2.data.attributes & 0xFF)) == 4)
							{
								// A war horse count of 0 also dismounts both the player state and
								// Player.self.
								if (read2.count == 0)
								{
									GameOptions.hasWarHorse = false;
									Player.playerState.mounted = false;
									Player.self.mounted = false;
								}
								else
								{
									GameOptions.hasWarHorse = true;
								}
								// The first hotkey is flagged for redraw and then set from the war
								// horse flag. It gets the war horse entry (icon 55, id 203) when
								// one is owned, and the basic attack (icon 13, id 1000) otherwise.
								BasePanel.firstHotkeyPending = true;
								if (GameOptions.hasWarHorse)
								{
									BasePanel.hotkeyLabels[0][0] = "<\u56fe\u680755>\u6218\u9a6c";
									BasePanel.hotkeyIcons[0][0] = 55;
									BasePanel.hotkeyIds[0][0] = 203;
								}
								else
								{
									BasePanel.hotkeyLabels[0][0] = "<\u56fe\u680713>\u666e\u901a\u653b\u51fb";
									BasePanel.hotkeyIcons[0][0] = 13;
									BasePanel.hotkeyIds[0][0] = 1000;
								}
							}
							else if (n14 == 5)
							{
								if (read2.count == 0)
								{
									GameOptions.combatMode = false;
								}
							}
							else if (n14 == 6)
							{
								GameOptions.teamFlag = (read2.count != 0);
							}
							if (index != -1)
							{
								if (read2.count == 0)
								{
									ItemData.propItems.removeElementAt(index);
								}
								else
								{
									((ItemStack)ItemData.propItems.elementAt(index)).count = read2.count;
								}
							}
							else
							{
								ItemData.propItems.addElement(read2);
							}
						}
						else if (category == 23)
						{
							// Quest items name their quest id in attributes. The first required
							// item with this id takes the count's low byte, and the banner shows
							// name, count/total.
							final Quest findById = Quest.findById((short)data.attributes);
							if (findById != null)
							{
								for (int n15 = 0; n15 < findById.requiredItemIds.length; ++n15)
								{
									if (findById.requiredItemIds[n15] == data.itemId)
									{
										findById.requiredItemCounts[n15] = (read2.count & 0xFF);
										GameCanvas.topBannerPanel.showMessage(findById.requiredItemNames[n15] + findById.requiredItemCounts[n15] + "/" + findById.requiredItemTotals[n15], 16711680);
										break;
									}
								}
								findById.showRequirements();
							}
						}
						else
						{
							final int index2;
							if ((index2 = ItemData.bagItems.indexOf(read2)) != -1)
							{
								final ItemStack itemStack3 = (ItemStack)ItemData.bagItems.elementAt(index2);
								if (read2.count == 0)
								{
									ItemData.bagItems.removeElementAt(index2);
								}
								else
								{
									itemStack3.count = read2.count;
								}
								int n16;
								// The category is taken as unsigned, so only categories 41 to 128
								// pass; 200 fails and 50 passes. Items in that range replace the
								// stored stack and refresh idCache.
								if ((n16 = read2.data.category & 0xFF) >= 41 && n16 <= 128)
								{
									if (read2.count != 0)
									{
										ItemData.bagItems.setElementAt(read2, index2);
									}
									ItemData.idCache.put(new Integer(read2.data.itemId), read2.data);
								}
							}
							else
							{
								final int n17 = read2.data.category & 0xFF;
								if (read2.count > 0)
								{
									// New items with a positive count go through addToBag, with
									// 100 as its last argument.
									ItemData.addToBag(read2.data, read2.count, ItemData.bagItems, 100);
								}
								else if (n17 >= 41 && n17 <= 128)
								{
									// A zero count for an unlisted item in category 41 to 128
									// refreshes the first equipment slot holding the same id, then
									// idCache.
									for (int slot = 0; slot < 8; ++slot)
									{
										if (Player.slots[slot] != null && Player.slots[slot].itemId == data.itemId)
										{
											Player.slots[slot] = data;
											break;
										}
									}
									ItemData.idCache.put(new Integer(read2.data.itemId), read2.data);
								}
							}
						}
						break;
					}
					case 47:
					{
						// Posts the next 47 batch while queued items remain.
						if (BasePanel.queuedItems.size() > 0)
						{
							GameCanvas.postEvent(null, 47);
						}
						break;
					}
					case 52:
					{
						// Decoded by a temporary MenuEntry.
						new MenuEntry().readPayload(n, dataInputStream);
						break;
					}
					case 55:
					{
						// Reads the menu entry id, then one quest.
						final short short2 = dataInputStream.readShort();
						final Quest quest3 = new Quest();
						quest3.readPayload(GameCanvas.readShortAndSkipByte(dataInputStream), dataInputStream);
						final MenuEntry menuEntry = Loader.findMenuEntry(short2);
						final int index3 = Quest.registry.indexOf(quest3);
						// Status 5 removes the registered copy and rebuilds menu 2 when it is on
						// screen.
						if (quest3.status == 5 && index3 != -1)
						{
							final Quest registered = (Quest)Quest.registry.elementAt(index3);
							registered.status = 0;
							Quest.registry.removeElement(registered);
							if (BasePanel.menuState.menuId == 2)
							{
								ActionHandler.buildMenu(2);
							}
						}
						// Each action is {Byte kind, Quest}, and kind 0 actions hold quests.
						// Status 5 removes the matching action. Other statuses update a matching
						// action or append a new one. Every path that changes the entry recomputes
						// its quest marker, and the returns inside still pass through the finally
						// block.
						if (menuEntry != null && menuEntry.actions != null)
						{
							if (quest3.status == 5)
							{
								for (int n18 = 0; n18 < menuEntry.actions.size(); ++n18)
								{
									final Object[] array4 = (Object[])menuEntry.actions.elementAt(n18);
									if (((Byte)array4[0]).byteValue() == 0)
									{
										final Quest quest4 = (Quest)array4[1];
										if (quest4.id == quest3.id)
										{
											menuEntry.actions.removeElementAt(n18);
											quest4.status = 5;
											menuEntry.resolveQuestMarker();
											return;
										}
									}
								}
								return;
							}
							for (int n19 = 0; n19 < menuEntry.actions.size(); ++n19)
							{
								final Object[] array5 = (Object[])menuEntry.actions.elementAt(n19);
								if (((Byte)array5[0]).byteValue() == 0)
								{
									final Quest quest5 = (Quest)array5[1];
									if (quest5.id == quest3.id)
									{
										quest5.status = quest3.status;
										menuEntry.resolveQuestMarker();
										return;
									}
								}
							}
							menuEntry.actions.addElement(new Object[] { new Byte((byte)0), quest3 });
							menuEntry.resolveQuestMarker();
						}
						break;
					}
					case 56:
					{
						// Reads the entry id, the quest id and the summary. The quest is set to
						// status 2 in the registry and in the entry's actions.
						final short short3 = dataInputStream.readShort();
						final short short4 = dataInputStream.readShort();
						final String string11 = GameCanvas.readString(dataInputStream);
						final MenuEntry menuEntry2 = Loader.findMenuEntry(short3);
						if (menuEntry2 != null)
						{
							menuEntry2.setState((byte)2);
						}
						final Quest quest6 = new Quest();
						quest6.id = short4;
						quest6.summary = string11;
						quest6.status = 2;
						final int index4 = Quest.registry.indexOf(quest6);
						// The appended action uses the registry's instance when one exists, so
						// both lists share one Quest.
						Quest quest7 = quest6;
						if (index4 != -1)
						{
							quest7 = (Quest)Quest.registry.elementAt(index4);
							quest7.summary = string11;
							quest7.status = 2;
						}
						final MenuEntry menuEntry3 = Loader.findMenuEntry(short3);
						if (menuEntry3 != null && menuEntry3.actions != null)
						{
							for (int n20 = 0; n20 < menuEntry3.actions.size(); ++n20)
							{
								final Object[] array6 = (Object[])menuEntry3.actions.elementAt(n20);
								if (((Byte)array6[0]).byteValue() == 0)
								{
									final Quest quest9 = (Quest)array6[1];
									if (quest9.id == quest6.id)
									{
										quest9.summary = string11;
										quest9.status = 2;
										menuEntry3.resolveQuestMarker();
										return;
									}
								}
							}
							menuEntry3.actions.addElement(new Object[] { new Byte((byte)0), quest7 });
							menuEntry3.resolveQuestMarker();
						}
						break;
					}
					case 58:
					{
						// Reply byte 1 resets the job class to 0.
						if (dataInputStream.readByte() == 1)
						{
							Player.self.getStats().jobClass = 0;
						}
						break;
					}
					case 59:
					{
						// Appends auctions without clearing the list first.
						i = dataInputStream.read();
						for (int n21 = 0; n21 < i; ++n21)
						{
							final Auction auction = new Auction();
							auction.readPayload(GameCanvas.readShortAndSkipByte(dataInputStream), dataInputStream);
							Auction.auctions.addElement(auction);
						}
						break;
					}
					case 60:
					{
						// Rebuilds the map points. Each name gets one slot in pointNames and two
						// bytes in pointCells.
						GameCanvas.mapView.points.removeAllElements();
						MapPoints.pointNames = new String[i = dataInputStream.read()];
						MapPoints.pointCells = new byte[i * 2];
						byte b6 = 0;
						while (b6 < i)
						{
							MapPoints.pointNames[b6] = GameCanvas.readString(dataInputStream);
							short short5;
							// A non-negative code sets untappable; a negative one is negated and
							// leaves it false.
							final boolean untappable = (short5 = dataInputStream.readShort()) >= 0;
							if (!untappable)
							{
								short5 = (short)-short5;
							}
							// The code packs the grid as y*100+x, so 1234 gives x 34, y 12, and
							// -507 gives x 7, y 5 with untappable false.
							final byte gridX = (byte)(short5 % 100);
							final byte gridY = (byte)(short5 / 100);
							final int pointCode = dataInputStream.readInt();
							for (short short6 = dataInputStream.readShort(), n22 = 0; n22 < short6; ++n22)
							{
								final MapPoints mapPoints2 = new MapPoints();
								mapPoints2.nameIndex = b6;
								mapPoints2.untappable = untappable;
								mapPoints2.gridX = gridX;
								mapPoints2.gridY = gridY;
								mapPoints2.kind = pointCode;
								mapPoints2.pointId = dataInputStream.readShort();
								mapPoints2.tileX = dataInputStream.readByte();
								mapPoints2.tileY = dataInputStream.readByte();
								// The middle point of each group, at index count/2, supplies the
								// name's representative tile: with 5 points that is index 2.
								if (n22 == short6 / 2)
								{
									MapPoints.pointCells[b6 * 2] = mapPoints2.tileX;
									MapPoints.pointCells[b6 * 2 + 1] = mapPoints2.tileY;
								}
								GameCanvas.mapView.points.addElement(mapPoints2);
								mapPoints2.attach(GameCanvas.mapView);
							}
							b6 = (byte)(b6 + 1);
						}
						break;
					}
					case 61:
					{
						// Points whose id is in the list are marked. Points that were marked but
						// are no longer listed are unmarked and detached from the view.
						final short[] array7 = new short[i = dataInputStream.read()];
						for (int n23 = 0; n23 < i; ++n23)
						{
							array7[n23] = dataInputStream.readShort();
						}
						for (int b7 = 0; b7 < GameCanvas.mapView.points.size(); ++b7)
						{
							final MapPoints mapPoints3 = (MapPoints)GameCanvas.mapView.points.elementAt(b7);
							boolean b8 = false;
							for (int n24 = 0; n24 < i; ++n24)
							{
								if (array7[n24] == mapPoints3.pointId)
								{
									mapPoints3.marked = true;
									b8 = true;
									break;
								}
							}
							if (!b8 && mapPoints3.marked)
							{
								mapPoints3.marked = false;
								mapPoints3.detach(GameCanvas.mapView);
							}
						}
						break;
					}
					case 62:
					{
						// Clears the quest marker on each listed entry and on its unit.
						i = dataInputStream.read();
						for (int n26 = 0; n26 < i; ++n26)
						{
							final short short9 = dataInputStream.readShort();
							final MenuEntry menuEntry4;
							if ((menuEntry4 = Loader.findMenuEntry(short9)) != null)
							{
								menuEntry4.questMarker = 0;
								menuEntry4.unit.questMarker = 0;
							}
						}
						break;
					}
					case 63:
					{
						// Unmarks and detaches every marked point.
						for (int n27 = 0; n27 < GameCanvas.mapView.points.size(); ++n27)
						{
							final MapPoints mapPoints6 = (MapPoints)GameCanvas.mapView.points.elementAt(n27);
							if (mapPoints6.marked)
							{
								mapPoints6.marked = false;
								mapPoints6.detach(GameCanvas.mapView);
							}
						}
						break;
					}
					case 64:
					{
						Auction.results.removeAllElements();
						GameCanvas.prevPageOffset = dataInputStream.readInt();
						GameCanvas.nextPageOffset = dataInputStream.readInt();
						i = dataInputStream.read();
						for (int n28 = 0; n28 < i; ++n28)
						{
							final Auction auction2 = new Auction();
							auction2.id = dataInputStream.readInt();
							auction2.title = GameCanvas.readString(dataInputStream);
							Auction.results.addElement(auction2);
						}
						BasePanel.menuState.step = 0;
						break;
					}
					case 68:
					{
						// Marks the listed points without unmarking any others.
						i = dataInputStream.read();
						for (int n25 = 0; n25 < i; ++n25)
						{
							final short short7 = dataInputStream.readShort();
							final MapPoints mapPoints4;
							if ((mapPoints4 = Loader.findPoint(short7)) != null)
							{
								mapPoints4.marked = true;
							}
						}
						break;
					}
					case 69:
					{
						new MapPoints();
						// Marks one point by id; the new MapPoints created just above is
						// discarded.
						final short short8 = dataInputStream.readShort();
						final MapPoints findMapPoints;
						if ((findMapPoints = Loader.findPoint(short8)) != null)
						{
							findMapPoints.marked = true;
						}
						break;
					}
					case 70:
					{
						// Clears every marked flag but, unlike 63, detaches nothing.
						for (int b9 = 0; b9 < GameCanvas.mapView.points.size(); ++b9)
						{
							((MapPoints)GameCanvas.mapView.points.elementAt(b9)).marked = false;
						}
						break;
					}
					case 76:
					{
						// Decoded by a temporary ClientRecord.
						new ClientRecord().readPayload(n, dataInputStream);
						break;
					}
					case 81:
					{
						// The int is read before the kind byte that says how to use it.
						final int int6 = dataInputStream.readInt();
						final byte byte3;
						// Kind 1 unpacks appearance. Bits 24 and up give the body, bits 21-23 the
						// head, and bits 19-20 plus 10 the colour; bit 0 is mounted and bits 2-20
						// are status. For 0x01A80001: body 1, head 5, colour 11, mounted, status
						// 0x080000.
						if ((byte3 = dataInputStream.readByte()) == 1)
						{
							Player.self.bodyType = (byte)(int6 >> 24);
							Player.self.headType = (byte)((int6 & 0xE00000) >> 21);
							Player.self.colorIndex = (byte)(10 + ((int6 & 0x180000) >> 19));
							Player.self.mounted = ((int6 & 0x1) == 0x1);
							GameOptions.applyAppearance(Player.playerState, Player.self.bodyType, Player.self.headType, Player.self.colorIndex, Player.self.mounted);
							Player.self.statusFlags = (int6 & 0x1FFFFC);
							Player.playerState.statusFlags = Player.self.statusFlags;
							GameOptions.refreshNpc(Player.playerState);
							break;
						}
						if (byte3 == 2)
						{
							// Kind 2 uses the int as a code: 46 or 114 set busy, 49 or 117 set
							// hidden, and 87 sets enabled.
							if (int6 == 46 || int6 == 114)
							{
								Player.busy = true;
							}
							else if (int6 == 49 || int6 == 117)
							{
								Player.hidden = true;
							}
							else if (int6 == 87)
							{
								Player.enabled = true;
							}
							break;
						}
						if (byte3 == 3)
						{
							// Kind 3 stores combo points, which are ready only when positive.
							Player.comboPoints = int6;
							if (int6 > 0)
							{
								Player.comboReady = true;
								break;
							}
							Player.comboReady = false;
							break;
						}
						break;
					}
					case 82:
					{
						// Reads the map key, a byte and a block length. A positive length means a
						// short id followed by length-2 bytes of data. The region is key/1000, so
						// 12045 gives 12.
						final short short10 = dataInputStream.readShort();
						final byte byte4 = dataInputStream.readByte();
						final int int7 = dataInputStream.readInt();
						if (int7 > 0)
						{
							final short short11 = dataInputStream.readShort();
							final byte[] array8 = new byte[int7 - 2];
							dataInputStream.readFully(array8, 0, array8.length);
							Loader.setRegion((short)(short10 / 1000));
							Loader.storeMapData(short11, array8);
						}
						// The player cache is cleared before entering the new map.
						Player.idCache.clear();
						Loader.enterMap(short10, byte4);
						break;
					}
					case 85:
					{
						// Keeps playerState and Player.self in agreement on the mount flag.
						Player.playerState.mounted = dataInputStream.readBoolean();
						Player.self.mounted = Player.playerState.mounted;
						break;
					}
					case 86:
					{
						// Stores up to 255 data blocks, each with its own length header, in the
						// current map's region.
						i = dataInputStream.read();
						Loader.setRegion((short)(GameCanvas.currentMapKey / 1000));
						for (int n29 = 0; n29 < i; ++n29)
						{
							final int int8;
							if ((int8 = dataInputStream.readInt()) > 0)
							{
								final short short12 = dataInputStream.readShort();
								final byte[] array9 = new byte[int8 - 2];
								dataInputStream.readFully(array9, 0, array9.length);
								Loader.storeMapData(short12, array9);
							}
						}
						final short[] array10 = (short[])this.payload;
						// While more than two ids were outstanding, the same short[] is reposted
						// with its count lowered by 2, so the next request sends the next pair
						// down the list.
						if (array10[0] > 2)
						{
							array10[0] -= 2;
							GameCanvas.postEventLater(array10, 86);
						}
						break;
					}
					case 88:
					{
						// Leaves the team. A different map key than the current one triggers one
						// 88 request through sendUnique.
						final short short13 = dataInputStream.readShort();
						Player.playerState.teamLeader = false;
						Player.playerState.inTeam = false;
						GameCanvas.playerListItems.removeAllElements();
						if (GameCanvas.currentMapKey != short13)
						{
							GameCanvas.eventDispatcher.sendUnique(this, 88);
						}
						for (int n31 = 0; n31 < Quest.registry.size(); ++n31)
						{
							final Quest quest10 = (Quest)Quest.registry.elementAt(n31);
							// Quests with a negative id are dropped, stepping the index back after
							// each removal so the next element is not skipped.
							if (quest10.id < 0)
							{
								Quest.registry.removeElementAt(n31);
								--n31;
							}
						}
						break;
					}
					case 90:
					{
						// Each entry is three strings, all consumed and dropped.
						i = dataInputStream.read();
						for (int n60 = 0; n60 < i * 3; ++n60)
						{
							GameCanvas.readString(dataInputStream);
						}
						break;
					}
					case 91:
					case 99:
					{
						// Appends to pendingMessages without clearing; command 142 clears first.
						i = dataInputStream.read();
						for (int n41 = 0; n41 < i; ++n41)
						{
							GameCanvas.pendingMessages.addElement(GameCanvas.readString(dataInputStream));
						}
						break;
					}
					case 92:
					{
						final int int19;
						// A positive length stores the captcha bytes and shows a banner prompt;
						// zero or less leaves the old data.
						if ((int19 = dataInputStream.readInt()) > 0)
						{
							BasePanel.captchaData = new byte[int19];
							dataInputStream.readFully(BasePanel.captchaData, 0, BasePanel.captchaData.length);
							GameCanvas.topBannerPanel.showMessage("\u8bf7\u6309#\u952e\u8fdb\u5165\u9632\u5916\u6302\u754c\u9762\u8f93\u5165\u9a8c\u8bc1\u7801\uff01\uff01", 16711680);
						}
						break;
					}
					case 94:
					{
						// Schedules the next 94 batch while entries remain.
						if (BasePanel.pendingEntries.size() > 0)
						{
							GameCanvas.postEventLater(null, 94);
						}
						break;
					}
					case 95:
					{
						// Replaces the shop list. Each item is built directly from id, name, icon,
						// count and price.
						ItemData.playerShopItems.removeAllElements();
						i = dataInputStream.read();
						for (int n32 = 0; n32 < i; ++n32)
						{
							final ItemStack itemStack4 = new ItemStack();
							itemStack4.data = new ItemData();
							itemStack4.data.itemId = dataInputStream.readInt();
							itemStack4.data.itemName = GameCanvas.readString(dataInputStream);
							itemStack4.data.iconId = dataInputStream.readByte();
							itemStack4.count = dataInputStream.readByte();
							itemStack4.data.unitPrice = dataInputStream.readInt();
							ItemData.playerShopItems.addElement(itemStack4);
						}
						break;
					}
					case 97:
					{
						// The kind byte picks which string field to set.
						final byte byte5 = dataInputStream.readByte();
						final String string12 = GameCanvas.readString(dataInputStream);
						if (byte5 == 1)
						{
							Player.spouse = string12;
							break;
						}
						if (byte5 == 2)
						{
							Player.closeFriend = string12;
							break;
						}
						if (byte5 == 3)
						{
							Player.seniority = string12;
							break;
						}
						if (byte5 == 4)
						{
							Player.self.guild = string12;
							break;
						}
						if (byte5 == 5)
						{
							Player.self.guildName = string12;
							break;
						}
						if (byte5 == 6)
						{
							Player.mentor = string12;
							break;
						}
						if (byte5 == 7)
						{
							Player.accountName = string12;
							break;
						}
						if (byte5 == 8)
						{
							// Kind 8 is a new password. It also updates the login field and is
							// saved at once.
							Player.accountPassword = string12;
							BasePanel.loginPassword = string12;
							GameCanvas.saveState(1);
							break;
						}
						if (byte5 == 9)
						{
							Player.displayName = string12;
							break;
						}
						// Negative kinds are broadcasts, and the kind is kept with the text.
						if (byte5 < 0)
						{
							BasePanel.broadcastText = string12;
							BasePanel.broadcastType = byte5;
						}
						break;
					}
					case 98:
					{
						// The kind byte picks which int field to set; unknown kinds are ignored.
						final byte byte6 = dataInputStream.readByte();
						final int int9 = dataInputStream.readInt();
						if (byte6 == 1)
						{
							Player.charm = int9;
							break;
						}
						if (byte6 == 2)
						{
							Player.karma = int9;
							break;
						}
						if (byte6 == 4)
						{
							Player.honor = int9;
							break;
						}
						if (byte6 == 5)
						{
							Player.guildRank = (byte)int9;
							break;
						}
						if (byte6 == 7)
						{
							Player.expCurrent = int9;
							break;
						}
						if (byte6 == 8)
						{
							Player.expNext = int9;
							break;
						}
						if (byte6 == 11)
						{
							Player.merit = int9;
							break;
						}
						if (byte6 == 12)
						{
							// Kind 12 resets cooldowns. Hotkey ids 1000-1499 index
							// PacketBuilder.actionTable by id%1000, so 1013 uses entry 13, whose
							// int[] has element 0 reset from element 1. Ids 214 and 215 reset the
							// potion cooldowns the same way.
							for (int n33 = 0; n33 < BasePanel.hotkeyIds.length; ++n33)
							{
								for (int n34 = 0; n34 < BasePanel.hotkeyIds[n33].length; ++n34)
								{
									if (BasePanel.hotkeyIds[n33][n34] >= 1000 && BasePanel.hotkeyIds[n33][n34] < 1500)
									{
										final int[] array11 = (int[])PacketBuilder.actionTable[BasePanel.hotkeyIds[n33][n34] % 1000][1];
										if (array11 != null)
										{
											array11[0] = array11[1];
										}
									}
									else if (BasePanel.hotkeyIds[n33][n34] == 214)
									{
										GameCanvas.hpPotionCooldown[0] = GameCanvas.hpPotionCooldown[1];
									}
									else if (BasePanel.hotkeyIds[n33][n34] == 215)
									{
										GameCanvas.mpPotionCooldown[0] = GameCanvas.mpPotionCooldown[1];
									}
								}
							}
							break;
						}
						if (byte6 == 13)
						{
							Player.self.getStats().statValues[5] = (short)int9;
							break;
						}
						if (byte6 == 14)
						{
							Player.cultivation = (short)int9;
							break;
						}
						if (byte6 == 15)
						{
							Player.coins = int9;
							break;
						}
						if (byte6 == 16)
						{
							Player.credits = int9;
							break;
						}
						if (byte6 == 17)
						{
							Player.bonus = int9;
							break;
						}
						if (byte6 == 18)
						{
							Player.unreadMail = int9;
							GameCanvas.topBannerPanel.showMessage("\u60a8\u6709\u65b0\u5feb\u9012\u8bf7\u67e5\u6536\uff01", 16711680);
							break;
						}
						if (byte6 == 19)
						{
							Screen.selectedSlot = int9;
							break;
						}
						if (byte6 == 20)
						{
							Screen.selectedPage = int9;
							break;
						}
						if (byte6 == 21)
						{
							if (Screen.pickedItem != null)
							{
								Screen.pickedItem.data.expCurrent = int9;
							}
							break;
						}
						if (byte6 == 22)
						{
							Player.rankPoints = int9;
						}
						break;
					}
					case 101:
					{
						final byte byte7 = dataInputStream.readByte();
						// 0 makes the player unselectable. 1 and 2 make it selectable and set
						// interactive on or off; other values only make it selectable.
						if (byte7 == 0)
						{
							Player.playerState.selectable = false;
							break;
						}
						Player.playerState.selectable = true;
						if (byte7 == 1)
						{
							Player.playerState.interactive = true;
							break;
						}
						if (byte7 == 2)
						{
							Player.playerState.interactive = false;
						}
						break;
					}
					case 106:
					{
						// Stored one lower than sent, so 1 becomes 0.
						BasePanel.pkMode = (byte)(dataInputStream.readByte() - 1);
						break;
					}
					case 107:
					{
						// Decoded by a temporary Skill.
						final Skill config = new Skill();
						config.readPayload(n, dataInputStream);
						byte b10;
						// Key pages as GameCanvas.saveState(7) stores them: no school known yet (stats
						// missing or below 1) reads record 7.
						if (Player.self.stats == null || Player.self.stats.jobClass < 1)
						{
							b10 = 1;
						}
						else
						{
							b10 = Player.self.getStats().jobClass;
						}
						// b10 is always at least 1 here, so the saved key page record is 6 plus
						// the job class, for example 9 for job class 3. It is loaded only when
						// GameCanvas.dataLoaded is not set. Failures are ignored.
						if (b10 > 0)
						{
							try
							{
								Player.playerState.retryStep = 0;
								if (!GameCanvas.dataLoaded)
								{
									GameCanvas.loadState(6 + b10);
								}
								ActionHandler.refreshSlots();
								Skill.applyList();
							}
							catch (Exception ex3)
							{}
						}
						break;
					}
					case 109:
					{
						GameCanvas.chargeHelpText = GameCanvas.readString(dataInputStream);
						break;
					}
					case 111:
					{
						// Splits rows {id, type, int, int} by the sign of the type byte: positive
						// types go to positiveEntries, zero or negative ones to negativeEntries.
						BasePanel.positiveEntries.removeAllElements();
						BasePanel.negativeEntries.removeAllElements();
						i = dataInputStream.read();
						if (BasePanel.menuState.menuId == 126)
						{
							// With menu 126 open, an empty reply moves it to step 2 with
							// placeholder data.
							if (i == 0)
							{
								BasePanel.menuState.step = 2;
								BasePanel.menuState.data = new Object[] { new Object[] { null, null }, new Vector() };
							}
							else
							{
								// The rows are built afresh on the next paint; the old ones would stay with the keys when only one's own orders came.
								BasePanel.menuState.step = 0;
								BasePanel.menuState.data = null;
							}
						}
						for (int n35 = 0; n35 < i; ++n35)
						{
							final int int10 = dataInputStream.readInt();
							final byte byte8 = dataInputStream.readByte();
							final int int11 = dataInputStream.readInt();
							final int int12 = dataInputStream.readInt();
							((byte8 > 0) ? BasePanel.positiveEntries : BasePanel.negativeEntries).addElement(new int[] { int10, byte8, int11, int12 });
						}
						break;
					}
					case 113:
					{
						// All five fields of every entry are read, so the stream stays aligned
						// even for skipped rows.
						BasePanel.serverList.removeAllElements();
						final byte byte9 = dataInputStream.readByte();
						for (int b11 = 0; b11 < byte9; ++b11)
						{
							final String string13 = GameCanvas.readString(dataInputStream);
							final byte byte10 = dataInputStream.readByte();
							final String string14 = GameCanvas.readString(dataInputStream);
							final String string15 = GameCanvas.readString(dataInputStream);
							final String string16 = GameCanvas.readString(dataInputStream);
							// Without Tribe.UCConect(), every entry except type 9 is kept. With
							// it, none are kept and one fixed type 9 entry is appended.
							if (!Tribe.UCConect() && byte10 != 9)
							{
								BasePanel.serverList.addElement(new Object[] { string13, new Byte(byte10), string14, string15, string16 });
							}
						}
						if (Tribe.UCConect())
						{
							BasePanel.serverList.addElement(new Object[] { "1.UC\u5145\u503c\u901a\u9053", new Byte((byte)9), "", "", "" });
						}
						break;
					}
					case 116:
					{
						// Appends mall items, each with count 1 and decoded by ItemData.
						i = dataInputStream.read();
						for (int n36 = 0; n36 < i; ++n36)
						{
							final ItemStack itemStack5 = new ItemStack();
							itemStack5.count = 1;
							itemStack5.data = new ItemData();
							itemStack5.data.readPayload(GameCanvas.readShortAndSkipByte(dataInputStream), dataInputStream);
							ItemData.mallItems.addElement(itemStack5);
						}
						break;
					}
					case 118:
					{
						// Replaces the sections with {name, Byte id} pairs.
						BasePanel.mallSections.removeAllElements();
						i = dataInputStream.read();
						for (int n37 = 0; n37 < i; ++n37)
						{
							final byte byte11 = dataInputStream.readByte();
							final String string17 = GameCanvas.readString(dataInputStream);
							BasePanel.mallSections.addElement(new Object[] { string17, new Byte(byte11) });
						}
						break;
					}
					case 120:
					{
						// The dialog gets the first int as its id parameter and the second as an
						// extra value.
						final int int13 = dataInputStream.readInt();
						final int int14 = dataInputStream.readInt();
						final String string18 = GameCanvas.readString(dataInputStream);
						GameCanvas.addDialogWithParam(n, int13, string18, 2, int14);
						break;
					}
					case 124:
					{
						// The leading byte is skipped. Guesses are appended, and menu 144 is
						// rebuilt when it is open.
						dataInputStream.readByte();
						i = dataInputStream.read();
						for (int n38 = 0; n38 < i; ++n38)
						{
							final int int16 = dataInputStream.readInt();
							final String string20 = GameCanvas.readString(dataInputStream);
							final NamedEntry namedEntry = new NamedEntry(int16, string20);
							namedEntry.text = GameCanvas.readString(dataInputStream);
							namedEntry.optionCount = dataInputStream.readByte();
							GameCanvas.quizGuesses.addElement(namedEntry);
						}
						if (BasePanel.menuState.menuId == 144)
						{
							ActionHandler.buildMenu(144);
						}
						break;
					}
					case 126:
					case 127:
					{
						// Decoded by a temporary Auction.
						new Auction().readPayload(n, dataInputStream);
						break;
					}
					case 133:
					{
						// Replaces the pending list.
						MenuEntry.pending.removeAllElements();
						i = dataInputStream.read();
						for (int n38 = 0; n38 < i; ++n38)
						{
							final int entryId = dataInputStream.readInt();
							final String entryTitle = GameCanvas.readString(dataInputStream);
							final NamedEntry namedEntry3 = new NamedEntry(entryId, entryTitle);
							namedEntry3.text = GameCanvas.readString(dataInputStream);
							MenuEntry.pending.addElement(namedEntry3);
						}
						// With menu 149 open, an empty reply moves it to step 2 and wraps the old
						// menu data inside the new data; otherwise the menu returns to step 0.
						if (BasePanel.menuState.menuId == 149)
						{
							if (i == 0)
							{
								BasePanel.menuState.step = 2;
								BasePanel.menuState.data = new Object[] { new Object[] { null, null }, new Object[] { new Vector(), BasePanel.menuState.data } };
								break;
							}
							BasePanel.menuState.step = 0;
						}
						break;
					}
					case 134:
					{
						// A quiz question: timeout short, id, text and option count.
						final short short14 = dataInputStream.readShort();
						final int int20 = dataInputStream.readInt();
						final NamedEntry namedEntry2 = new NamedEntry(int20, "\u667a\u529b\u95ee\u7b54");
						namedEntry2.text = GameCanvas.readString(dataInputStream);
						namedEntry2.optionCount = dataInputStream.readByte();
						namedEntry2.timeout = short14;
						int beginIndex = 0;
						String text = namedEntry2.text;
						boolean b13 = false;
						// Each label "k " is searched after the previous match and wrapped in a
						// selectable tag, dropping its two characters. If any label is missing,
						// the original text is kept and a row of option tags is appended instead.
						for (int b14 = 1; b14 <= namedEntry2.optionCount; ++b14)
						{
							final String string25 = b14 + " ";
							if ((beginIndex = text.indexOf(string25, beginIndex)) <= -1)
							{
								b13 = true;
								break;
							}
							final String substring = text.substring(0, beginIndex);
							final String substring2 = text.substring(beginIndex + 2, text.length());
							text = substring + "<\u786e\u5b9a" + string25 + ">" + substring2;
						}
						if (b13)
						{
							namedEntry2.text += "\r\n\u9009\u62e9\u7b54\u6848\uff1a";
							for (int b15 = 1; b15 <= namedEntry2.optionCount; ++b15)
							{
								namedEntry2.text = namedEntry2.text + "<\u786e\u5b9a" + b15 + " >  ";
							}
						}
						else
						{
							namedEntry2.text = text;
						}
						EquipmentDisplay.refreshPendingLists();
						// Closes menus until menu 157 or no menu is on top.
						while (BasePanel.menuState.menuId != 157 && BasePanel.menuState.menuId != 0)
						{
							ActionHandler.closeCurrentMenu();
						}
						// If 157 was not found, it is opened with the question; if it was, the
						// question waits in pendingChoice. The dialog title is set either way.
						if (BasePanel.menuState.menuId != 157)
						{
							BasePanel.pendingChoice = null;
							ActionHandler.dispatch(157, namedEntry2);
							Screen.dialogPanel.setTitle(namedEntry2.text);
							break;
						}
						BasePanel.pendingChoice = namedEntry2;
						Screen.dialogPanel.setTitle(namedEntry2.text);
						break;
					}
					case 136:
					{
						// Repositions the player: Y then X, as in command 5. It also clears the
						// path and the current target.
						NetMessage.mapY = dataInputStream.readByte();
						NetMessage.mapX = dataInputStream.readByte();
						try
						{
							Player.playerState.path.removeAllElements();
							Player.questCursor = 0;
							if (Player.playerState.targetNpc != null)
							{
								Player.playerState.targetNpc.selected = false;
								Player.playerState.targetNpc = null;
							}
							if (Holder.isOpen(NetMessage.mapX, NetMessage.mapY))
							{
								GameOptions.moveNpc(Player.playerState, NetMessage.mapX, NetMessage.mapY, Player.playerState.facingDir, GameCanvas.mapView);
								GameOptions.lastCellX = Player.playerState.cellX;
								GameOptions.lastCellY = Player.playerState.cellY;
							}
							else
							{
								// A closed cell sends the player to the portal from
								// findPortal(-1), and the current map id becomes that portal's
								// target.
								GameOptions.placePlayer(Player.playerState, GameCanvas.mapView.findPortal(-1), Player.playerState.facingDir, GameCanvas.mapView);
								GameOptions.lastCellX = Player.playerState.cellX;
								GameOptions.lastCellY = Player.playerState.cellY;
								Loader.currentMapId = GameCanvas.mapView.portalTargets[GameCanvas.mapView.findPortal(-1)];
							}
							Screen.centreOnCell(Player.playerState.cellX, Player.playerState.cellY, GameCanvas.mapView);
							// Pending map moves and the route state are reset so no earlier walk
							// resumes.
							Loader.pendingMapKey = -1;
							Loader.pendingPortal = -1;
							Loader.routeState[0] = 0;
						}
						catch (Exception ex4)
						{
							ex4.printStackTrace();
						}
						break;
					}
					case 137:
					{
						// Notice lines. All but the last twelve characters of the name field are
						// the name, and the eleven characters before the final one follow the tag.
						// For a 20-character field, that is characters 0-7 and 8-18. A field
						// shorter than twelve throws.
						GameCanvas.prevPageOffset = dataInputStream.readInt();
						GameCanvas.nextPageOffset = dataInputStream.readInt();
						i = dataInputStream.read();
						for (int n42 = 0; n42 < i; ++n42)
						{
							final int int21 = dataInputStream.readInt();
							final String string26 = GameCanvas.readString(dataInputStream);
							final String substring3 = string26.substring(string26.length() - 12, string26.length() - 1);
							final String substring4 = string26.substring(0, string26.length() - 12);
							Screen.addLine("<\u89d2\u8272" + substring4 + "," + int21 + ">" + substring3 + ":" + GameCanvas.readString(dataInputStream), 15142352, BasePanel.noticeChannel);
						}
						break;
					}
					case 138:
					{
						try
						{
							final int senderId = dataInputStream.readInt();
							final String string27 = GameCanvas.readString(dataInputStream);
							// Lines from blacklisted senders are dropped.
							if (GuildMember.blacklist.isEmpty() || !GuildMember.blacklist.contains(new GuildMember(senderId)))
							{
								// Lines already carrying a colour tag are not shown.
								if (string27.indexOf("<\u989c\u8272") <= -1)
								{
									int channelId = 0;
									byte b17 = -1;
									if (string27.length() >= 3)
									{
										final String substring5 = string27.substring(0, 3);
										// Finds which channel tag, if any, opens the line, and
										// stops at the first match.
										for (int n44 = 0; n44 < this.channelTags.length; ++n44)
										{
											if (substring5.equals(this.channelTags[n44]))
											{
												b17 = 3;
												channelId = n44;
											}
											if (b17 != -1)
											{
												break;
											}
										}
									}
									final int colonIndex;
									if ((colonIndex = string27.indexOf(":")) != -1 && b17 != -1)
									{
										// The sender's name between the tag and the first colon is
										// wrapped in a role tag with the sender id.
										final String substring6 = string27.substring(3, colonIndex);
										final String substring7 = string27.substring(0, 3);
										final String substring8 = string27.substring(colonIndex, string27.length());
										final String string28 = substring7 + "<\u89d2\u8272" + substring6 + "," + senderId + ">" + substring8;
										byte channel = 0;
										// Indices 5, 6 and 9 go to the general channel, 0-4 to
										// whispers, 8 to team, 7 to guild, 10 to trade and 12 to
										// system. Index 11 stays on channel 0.
										if ((channelId > 4 && channelId < 7) || (channelId > 8 && channelId < 10))
										{
											channel = BasePanel.generalChannel;
										}
										else if (channelId >= 0 && channelId < 5)
										{
											channel = BasePanel.whisperChannel;
										}
										else if (channelId == 8)
										{
											channel = BasePanel.teamChannel;
										}
										else if (channelId == 7)
										{
											channel = BasePanel.guildChannel;
										}
										else if (channelId == 10)
										{
											channel = BasePanel.tradeChannel;
										}
										else if (channelId == 12)
										{
											channel = BasePanel.systemChannel;
										}
										Screen.addLine(string28, this.tagColors[channelId], channel);
									}
									else if (string27.length() < 3 || !string27.substring(0, 3).equals("\u3010\u4f20\u3011") || GameCanvas.featureFlags[5])
									{
										byte channel = 0;
										if (senderId == -2)
										{
											channel = BasePanel.noticeChannel;
										}
										else if (senderId == -6)
										{
											channel = BasePanel.alertChannel;
										}
										Screen.addLine(string27, 16756409, channel);
										if (senderId == -2 || senderId == -6)
										{
											if (string27.indexOf("\n") == -1)
											{
												GameCanvas.topBannerPanel.showMessage(string27, 16711680);
											}
											else
											{
												GameCanvas.topBannerPanel.showMessage(ChatLog.flatten(string27), 16711680);
											}
										}
									}
								}
							}
						}
						catch (Exception ex5)
						{
							ex5.printStackTrace();
						}
						break;
					}
					case 142:
					{
						// Replaces the pending messages with a lead string plus a counted list.
						GameCanvas.pendingMessages.removeAllElements();
						GameCanvas.pendingMessages.addElement(GameCanvas.readString(dataInputStream));
						i = dataInputStream.read();
						for (int n39 = 0; n39 < i; ++n39)
						{
							GameCanvas.pendingMessages.addElement(GameCanvas.readString(dataInputStream));
						}
						break;
					}
					case 147:
					{
						// Shows the text with the int as dialog id and the byte as the extra
						// value.
						final byte byte12 = dataInputStream.readByte();
						final int int15 = dataInputStream.readInt();
						final String string19 = GameCanvas.readString(dataInputStream);
						GameCanvas.addDialogWithParam(n, int15, string19, 2, byte12);
						break;
					}
					case 151:
					{
						// Updates one soul item. It looks the item up with indexOf on a probe
						// holding only its id, then reuses the listed stack or the picked item
						// when either matches.
						ItemStack itemStack6 = new ItemStack();
						itemStack6.data = new ItemData();
						itemStack6.data.itemId = dataInputStream.readInt();
						final int index6;
						if ((index6 = ItemData.soulItems.indexOf(itemStack6)) > -1)
						{
							itemStack6 = (ItemStack)ItemData.soulItems.elementAt(index6);
						}
						else if (Screen.pickedItem != null && Screen.pickedItem.data.itemId == itemStack6.data.itemId)
						{
							itemStack6 = Screen.pickedItem;
						}
						itemStack6.count = 1;
						itemStack6.data.category = 24;
						if (itemStack6.data.attrValues == null)
						{
							itemStack6.data.attrValues = new char[2];
						}
						itemStack6.data.itemName = GameCanvas.readString(dataInputStream);
						itemStack6.data.itemType = dataInputStream.readByte();
						itemStack6.data.iconId = dataInputStream.readByte();
						itemStack6.data.expCurrent = dataInputStream.readInt();
						itemStack6.data.expNext = dataInputStream.readInt();
						itemStack6.data.strength = dataInputStream.readShort();
						itemStack6.data.constitution = dataInputStream.readShort();
						itemStack6.data.physique = dataInputStream.readShort();
						itemStack6.data.insight = dataInputStream.readShort();
						itemStack6.data.agility = dataInputStream.readShort();
						// A new item of type 0 joins the list. Type 1 or 5 becomes the picked item
						// when nothing is picked. A type-0 update of the picked item moves it back
						// to the list.
						if (index6 < 0)
						{
							if (Screen.pickedItem == null)
							{
								if (itemStack6.data.itemType == 0)
								{
									ItemData.soulItems.addElement(itemStack6);
								}
								else if (itemStack6.data.itemType == 1 || itemStack6.data.itemType == 5)
								{
									Screen.pickedItem = itemStack6;
								}
							}
							else if (Screen.pickedItem.data.itemId != itemStack6.data.itemId)
							{
								if (itemStack6.data.itemType == 0)
								{
									ItemData.soulItems.addElement(itemStack6);
								}
							}
							else if (Screen.pickedItem.data.itemId == itemStack6.data.itemId && itemStack6.data.itemType == 0)
							{
								ItemData.soulItems.addElement(itemStack6);
								Screen.pickedItem = null;
							}
						}
						else if (index6 > -1)
						{
							if (itemStack6.data.itemType == 1 || itemStack6.data.itemType == 5)
							{
								Screen.pickedItem = (ItemStack)ItemData.soulItems.elementAt(index6);
							}
							if (itemStack6.data.itemType > 0)
							{
								ItemData.soulItems.removeElementAt(index6);
							}
						}
						if (BasePanel.menuState.menuId != 280 && BasePanel.menuState.menuId != 286 && BasePanel.menuState.menuId != 299)
						{
							break;
						}
						// Menus 280, 286 and 299 are sent back to step 0 to redraw.
						BasePanel.menuState.step = 0;
						break;
					}
					case 152:
					{
						// Mount info. A short of 1 means a colour byte follows, and it updates the
						// colour.
						BasePanel.mountName = GameCanvas.readString(dataInputStream);
						BasePanel.mountLevel = dataInputStream.readByte();
						BasePanel.mountSkills = GameCanvas.readString(dataInputStream);
						BasePanel.companionRatio = dataInputStream.readByte();
						if (dataInputStream.readShort() == 1)
						{
							BasePanel.companionColor = dataInputStream.readByte();
							Player.self.colorIndex = Player.playerState.colorIndex = (byte)(10 + BasePanel.companionColor);
							// The five stat bonuses are the picked item's stats times the ratio
							// over 100, so strength 250 at ratio 40 gives 100; with no picked
							// item, all bonuses become 0.
							if (Screen.pickedItem == null)
							{
								Player.strengthBonus = 0;
								Player.constitutionBonus = 0;
								Player.physiqueBonus = 0;
								Player.insightBonus = 0;
								Player.agilityBonus = 0;
								Player.potentialBonus = 0;
								break;
							}
							Player.strengthBonus = Screen.pickedItem.data.strength * BasePanel.companionRatio / 100;
							Player.constitutionBonus = Screen.pickedItem.data.constitution * BasePanel.companionRatio / 100;
							Player.physiqueBonus = Screen.pickedItem.data.physique * BasePanel.companionRatio / 100;
							Player.insightBonus = Screen.pickedItem.data.insight * BasePanel.companionRatio / 100;
							Player.agilityBonus = Screen.pickedItem.data.agility * BasePanel.companionRatio / 100;
							break;
						}
						// Any other short value carries a full preview item, whose stats feed the
						// bonuses the same way.
						Screen.previewItem = new ItemStack();
						Screen.previewItem.data = new ItemData();
						Screen.previewItem.data.category = 24;
						Screen.previewItem.data.attrValues = new char[2];
						BasePanel.companionColor = dataInputStream.readByte();
						dataInputStream.readByte();
						Screen.previewItem.data.itemId = dataInputStream.readInt();
						Screen.previewItem.data.itemName = GameCanvas.readString(dataInputStream);
						Screen.previewItem.data.itemType = dataInputStream.readByte();
						Screen.previewItem.data.iconId = dataInputStream.readByte();
						Screen.previewItem.data.expCurrent = dataInputStream.readInt();
						Screen.previewItem.data.expNext = dataInputStream.readInt();
						Screen.previewItem.data.strength = dataInputStream.readShort();
						Screen.previewItem.data.constitution = dataInputStream.readShort();
						Screen.previewItem.data.physique = dataInputStream.readShort();
						Screen.previewItem.data.insight = dataInputStream.readShort();
						Screen.previewItem.data.agility = dataInputStream.readShort();
						Player.strengthBonus = Screen.previewItem.data.strength * BasePanel.companionRatio / 100;
						Player.constitutionBonus = Screen.previewItem.data.constitution * BasePanel.companionRatio / 100;
						Player.physiqueBonus = Screen.previewItem.data.physique * BasePanel.companionRatio / 100;
						Player.insightBonus = Screen.previewItem.data.insight * BasePanel.companionRatio / 100;
						Player.agilityBonus = Screen.previewItem.data.agility * BasePanel.companionRatio / 100;
						break;
					}
					case 162:
					{
						// The list is parsed into a throwaway vector unless menu 24 is open and no
						// choice has been submitted.
						Vector vector = new Vector();
						if (BasePanel.menuState.menuId == 24 && !GameCanvas.choiceSubmitted)
						{
							vector = GameCanvas.pendingPlayers;
						}
						vector.removeAllElements();
						i = dataInputStream.read();
						for (int n61 = 0; n61 < i; ++n61)
						{
							final short short17 = dataInputStream.readShort();
							final String string34 = GameCanvas.readString(dataInputStream);
							final byte byte23 = dataInputStream.readByte();
							final String string35 = GameCanvas.readString(dataInputStream);
							vector.addElement(new Object[] { new Integer(short17), string34, new Byte(byte23), string35 });
						}
						if (BasePanel.menuState.menuId == 24 && !GameCanvas.choiceSubmitted)
						{
							ActionHandler.buildMenu(24);
							break;
						}
						// After a submission, the list opens menu 273 unless popups are
						// suppressed.
						if (GameCanvas.choiceSubmitted && !GameCanvas.suppressPopup)
						{
							ActionHandler.dispatch(273, vector);
						}
						break;
					}
					case 163:
					{
						// Replaces the list with {name, Integer, id byte, byte} entries. Menu 274
						// redraws.
						GameCanvas.battlefieldList.removeAllElements();
						GameCanvas.joinedBattlefieldId = dataInputStream.readByte();
						i = dataInputStream.read();
						for (int n62 = 0; n62 < i; ++n62)
						{
							final byte byte19 = dataInputStream.readByte();
							final String string31 = GameCanvas.readString(dataInputStream);
							final int int28 = dataInputStream.readInt();
							final byte byte20 = dataInputStream.readByte();
							GameCanvas.battlefieldList.addElement(new Object[] { string31, new Integer(int28), new Byte(byte19), new Byte(byte20) });
						}
						if (BasePanel.menuState.menuId == 274)
						{
							BasePanel.menuState.step = 0;
						}
						break;
					}
					case 164:
					{
						// Skips one byte, then stores both camp counts and rebuilds menu 275 when
						// it is open.
						dataInputStream.readByte();
						GameCanvas.redCampCount = dataInputStream.readInt();
						GameCanvas.blueCampCount = dataInputStream.readInt();
						if (BasePanel.menuState.menuId == 275)
						{
							ActionHandler.buildMenu(BasePanel.menuState.menuId);
						}
						break;
					}
					case 167:
					{
						// Shows the score int appended to fixed text.
						GameCanvas.addDialog(-1, 1, "\u60a8\u76ee\u524d\u6076\u864e\u5ce1\u6f14\u5175\u573a\u4e2a\u4eba\u79ef\u5206\u4e3a" + dataInputStream.readInt(), -1);
						break;
					}
					case 168:
					{
						// Stores both scores, the minutes left and the round-ended flag. Menu 276
						// is rebuilt when open.
						GameCanvas.redScore = dataInputStream.readInt();
						GameCanvas.blueScore = dataInputStream.readInt();
						GameCanvas.remainingMinutes = dataInputStream.readInt();
						GameCanvas.roundEnded = dataInputStream.readBoolean();
						if (BasePanel.menuState.menuId == 276)
						{
							ActionHandler.buildMenu(BasePanel.menuState.menuId);
						}
						break;
					}
					case 169:
					{
						// The middle byte goes to slotTwo; the other two become dialog id and
						// extra value.
						final byte byte17 = dataInputStream.readByte();
						final byte int27 = dataInputStream.readByte();
						final byte byte18 = dataInputStream.readByte();
						GameCanvas.slotTwo = int27;
						GameCanvas.addDialogWithParam(n, byte17, GameCanvas.readString(dataInputStream), 2, byte18);
						break;
					}
					case 170:
					{
						// Sets the unit priority of the entry with this id, if the entry is found.
						final int int23 = dataInputStream.readInt();
						final byte byte13 = dataInputStream.readByte();
						final MenuEntry menuEntry5;
						if ((menuEntry5 = Loader.findMenuEntry(int23)) != null)
						{
							menuEntry5.unit.priority = byte13;
						}
						break;
					}
					case 171:
					{
						// Uses one of the selected stack and drops the reference when it reaches
						// zero.
						if (Screen.selectedItem != null)
						{
							--Screen.selectedItem.count;
							if (Screen.selectedItem.count == 0)
							{
								Screen.selectedItem = null;
							}
						}
						break;
					}
					case 173:
					{
						// Decoded by the shared UserProfile instance.
						UserProfile.instance.readPayload(n, dataInputStream);
						break;
					}
					case 174:
					{
						// A positive mount look is stored plus 16, so 3 becomes 19; 0 stays 0.
						UserProfile.instance.nickname = GameCanvas.readString(dataInputStream);
						UserProfile.instance.level = dataInputStream.readByte();
						UserProfile.instance.enhanceLevel = dataInputStream.readShort();
						UserProfile.instance.mountLook = dataInputStream.readByte();
						UserProfile.instance.inheritPercent = dataInputStream.readByte();
						UserProfile.instance.mountLook = (byte)((UserProfile.instance.mountLook > 0) ? (UserProfile.instance.mountLook + 16) : 0);
						// A flag byte of 1 also applies the look to this player.
						if (dataInputStream.readByte() == 1)
						{
							Player.playerState.mountLook = UserProfile.instance.mountLook;
							Player.self.mountLook = UserProfile.instance.mountLook;
						}
						final int entryCount = dataInputStream.read();
						UserProfile.instance.skills.removeAllElements();
						for (int n45 = 0; n45 < entryCount; ++n45)
						{
							UserProfile.instance.skills.addElement(GameCanvas.readString(dataInputStream));
						}
						// Only menus 280, 286 and 299 mark the profile initialized and redraw; 286
						// also sets enhanceReady.
						if (BasePanel.menuState.menuId != 280 && BasePanel.menuState.menuId != 286 && BasePanel.menuState.menuId != 299)
						{
							break;
						}
						UserProfile.instance.initialized = true;
						BasePanel.menuState.step = 0;
						if (BasePanel.menuState.menuId == 286)
						{
							GameCanvas.enhanceReady = true;
						}
						break;
					}
					case 176:
					{
						// A name and five ints, handed to action 302 as {name, int[5]}.
						final String profileName = GameCanvas.readString(dataInputStream);
						final int[] profileValues = new int[5];
						for (int n46 = 0; n46 < profileValues.length; ++n46)
						{
							profileValues[n46] = dataInputStream.readInt();
						}
						ActionHandler.dispatch(302, new Object[] { profileName, profileValues });
						break;
					}
					case 177:
					{
						// A player appears or moves: Y then X, a flag byte, uid, appearance int,
						// and a short. Its low three bits give the mount look, and bits 3-5 give
						// the figure.
						byte posY = dataInputStream.readByte();
						byte posX = dataInputStream.readByte();
						final byte flags = dataInputStream.readByte();
						final int uid = dataInputStream.readInt();
						final int appearance = dataInputStream.readInt();
						final short short15 = dataInputStream.readShort();
						final byte b20 = (byte)(short15 & 0x7);
						// A closed cell falls back to this player's own cell.
						if (!Holder.isOpen(posX, posY))
						{
							posX = Player.playerState.cellX;
							posY = Player.playerState.cellY;
						}
						// The low two flag bits give a facing from 1 to 4.
						final byte b21 = (byte)(1 + (flags & 0x3));
						final Player player = Player.loadPlayer(uid);
						if (player.nickname.equals("?"))
						{
							player.figureId = (byte)((short15 & 0x38) >> 3);
						}
						Npc npc4;
						final Object cached;
						// A new uid gets a cached Npc placed on the cell. A known one drops its
						// path and is re-placed if it had left knownNpcs. Either way the
						// destination is updated.
						if ((cached = GameOptions.npcCache.get(new Integer(uid))) == null)
						{
							npc4 = new Npc();
							GameOptions.initNpc(npc4, 0, uid, player.figureId);
							npc4.facingDir = b21;
							GameOptions.placeNpc(npc4);
							GameOptions.moveNpc(npc4, posX, posY, b21, GameCanvas.mapView);
							npc4.destX = posX;
							npc4.destY = posY;
							GameOptions.npcCache.put(new Integer(npc4.uid), npc4);
						}
						else
						{
							npc4 = (Npc)cached;
							npc4.path.removeAllElements();
							if (!GameOptions.knownNpcs.contains(npc4))
							{
								GameOptions.knownNpcs.addElement(npc4);
								npc4.facingDir = b21;
								GameOptions.placeNpc(npc4);
								GameOptions.moveNpc(npc4, posX, posY, b21, GameCanvas.mapView);
							}
							else if (npc4.name.isEmpty() && ((flags & 0x8) != 0x8 || ((flags & 0x8) == 0x8 && ((flags & 0x10) == 0x10 || (flags & 0x20) != 0x20))))
							{
								npc4.facingDir = b21;
								GameOptions.placeNpc(npc4);
							}
							npc4.destX = posX;
							npc4.destY = posY;
						}
						// Uses the same appearance packing as command 81.
						player.bodyType = (byte)(appearance >> 24);
						player.headType = (byte)((appearance & 0xE00000) >> 21);
						player.colorIndex = (byte)(10 + ((appearance & 0x180000) >> 19));
						player.mounted = ((appearance & 0x1) == 0x1);
						GameOptions.applyAppearance(npc4, player.bodyType, player.headType, player.colorIndex, player.mounted);
						player.statusFlags = (appearance & 0x1FFFFC);
						npc4.statusFlags = player.statusFlags;
						GameOptions.refreshNpc(npc4);
						// Walk speed is half the cell width.
						npc4.walkSpeed = (byte)(Loader.cellWidth / 2);
						// Flags: 0x4 in team, 0x8 teammate, 0x10 leader, 0x20 following, 0x40
						// selectable, and 0x80 makes it non-interactive. 0x1A gives facing 3,
						// teammate and leader.
						npc4.inTeam = ((flags & 0x4) == 0x4);
						npc4.teammate = ((flags & 0x8) == 0x8);
						npc4.teamLeader = ((flags & 0x10) == 0x10);
						npc4.following = ((flags & 0x20) == 0x20);
						npc4.selectable = ((flags & 0x40) == 0x40);
						npc4.interactive = ((flags & 0x80) != 0x80);
						npc4.mountLook = (byte)((b20 > 0) ? (16 + b20) : 0);
						// A teammate who leads becomes the selected target.
						if (npc4.teammate && npc4.teamLeader)
						{
							GameCanvas.selectedTarget = npc4;
						}
						break;
					}
					case 2053:
					case 2054:
					{
						// The login reply. Keep-alive is set to 2048, and then name, token and
						// host are read. 2053 also carries a discarded string and a relogin flag.
						Session.keepAliveCommand = 2048;
						NetMessage.loginName = GameCanvas.readString(dataInputStream);
						NetMessage.loginToken = GameCanvas.readString(dataInputStream);
						if (n == 2053)
						{
							GameCanvas.readString(dataInputStream);
						}
						final String host = GameCanvas.readString(dataInputStream);
						boolean relogin = false;
						if (n == 2053)
						{
							relogin = dataInputStream.readBoolean();
						}
						// serverUrls[2] is built from the host the server sent.
						GameCanvas.serverUrls[2] = "http://" + host + "/center/GameComm";
						Player.accountName = BasePanel.loginAccount;
						Player.accountPassword = BasePanel.loginPassword;
						GameCanvas.saveState(1);
						// On relogin, the saved server is reselected and asked for with 2055 over
						// the secondary dispatcher; otherwise menu 188 opens.
						if (relogin)
						{
							GameCanvas.selectedServer = GameCanvas.serverParams;
							final NetMessage message = new NetMessage();
							message.payload = GameCanvas.serverParams[0];
							GameCanvas.secondaryDispatcher.sendUnique(message, 2055);
							break;
						}
						ActionHandler.dispatch(188, null);
						break;
					}
					case 2055:
					{
						// Keep-alive is disabled and the wait starts. The int after the connect
						// flag is skipped.
						Session.keepAliveCommand = -1;
						GameCanvas.awaitingReply = true;
						final boolean connect = dataInputStream.readBoolean();
						dataInputStream.readInt();
						if (connect && GameCanvas.eventDispatcher == null)
						{
							// Opens a socket only if none exists. netMode 1-3 picks
							// selectedServer[netMode+2], so 1 gives index 3 and 3 gives index 5;
							// any other mode uses index 3.
							GameCanvas.eventDispatcher = (GameCanvas.netMode >= 1 && GameCanvas.netMode <= 3) ? new SocketClient(GameCanvas.outgoingMessage, GameCanvas.selectedServer[GameCanvas.netMode + 2], false) : new SocketClient(GameCanvas.outgoingMessage, GameCanvas.selectedServer[3], false);
						}
						// Posts command 1 with the login name and token.
						GameCanvas.postEvent(new String[] { NetMessage.loginName, NetMessage.loginToken }, 1);
						break;
					}
					case 2056:
					{
						boolean found = false;
						i = dataInputStream.read();
						GameCanvas.gameServers.removeAllElements();
						for (int n63 = 0; n63 < i; ++n63)
						{
							// Each entry keeps six strings. Two bytes and a string per entry are
							// consumed and dropped. The array is sized like serverParams, so
							// serverParams needs at least six slots.
							final String[] entry = new String[GameCanvas.serverParams.length];
							for (int n64 = 0; n64 < 6; ++n64)
							{
								entry[n64] = GameCanvas.readString(dataInputStream);
							}
							dataInputStream.readByte();
							dataInputStream.readByte();
							GameCanvas.readString(dataInputStream);
							// In proxy mode, the proxy address from character 9 on is prefixed to
							// entries 4 and 5.
							if (Tribe.useProxy)
							{
								final String proxyServer = Tribe.getProxyServer();
								final String proxyHost = proxyServer.substring(9, proxyServer.length());
								entry[4] = proxyHost + "/" + entry[4];
								entry[5] = proxyHost + "/" + entry[5];
							}
							if (GameCanvas.serverParams[0] != null && GameCanvas.serverParams[0].equals(entry[0]))
							{
								GameCanvas.serverParams = entry;
								found = true;
							}
							GameCanvas.gameServers.addElement(entry);
						}
						// If the saved server was not listed, its name is blanked, and the command
						// 2 reply later falls back to the first server.
						if (!found)
						{
							GameCanvas.serverParams[0] = "";
						}
						// Menus 187 and 188 are sent back to step 0 to redraw.
						if (BasePanel.menuState != null && (BasePanel.menuState.menuId == 188 || BasePanel.menuState.menuId == 187))
						{
							BasePanel.menuState.step = 0;
						}
						break;
					}
					default:
					{
						// Unknown commands consume nothing.
						break;
					}
				}
			}
		}
		catch (Exception ex7)
		{
			ex7.printStackTrace();
			// The dialog reports the exception, the command and the last record count, for example
			// "cmd: 13reccnt:4".
			GameCanvas.addDialog(-1, 1, ex7.toString() + "cmd: " + n + "reccnt:" + i, -1);
			GameCanvas.awaitingReply = false;
			throw ex7;
		}
		finally
		{
			// Runs on every exit, including returns and rethrows, so no payload leaks into the
			// next command.
			this.payload = null;
		}
	}

	/**
	 * Transport hook. Command 0 uses Protocol.header as a monitor: waiting blocks up to 10
	 * seconds, and not waiting wakes one waiter. The listed commands leave the busy state alone.
	 * Every other command resets the animation tick and sets awaitingReply to the waiting flag.
	 */
	public final void signal(final int n, final boolean waiting)
	{
		switch (n)
		{
			case 0:
			{
				synchronized (Protocol.header)
				{
					if (!waiting)
					{
						Protocol.header.notify();
					}
					else
					{
						try
						{
							Protocol.header.wait(10000L);
						}
						catch (InterruptedException ex)
						{}
					}
				}
				break;
			}
			case 7:
			case 8:
			case 82:
			case 85:
			case 90:
			case 138:
			case 2048:
			{
				break;
			}
			default:
			{
				GameCanvas.animTick = 0L;
				GameCanvas.awaitingReply = waiting;
				break;
			}
		}
	}

	/**
	 * Lets the transport set or clear the busy flag directly.
	 */
	public final void setBusy(final boolean awaitingReply)
	{
		GameCanvas.awaitingReply = awaitingReply;
	}

	/**
	 * Passes the dialog through to GameCanvas unchanged.
	 */
	public final void showMessage(final int dialogId, final int eventId, final String message, final int messageType)
	{
		GameCanvas.addDialog(dialogId, eventId, message, messageType);
	}

	/**
	 * Returns Tribe's JVM code for the transport.
	 */
	public final String getJvmCode()
	{
		return Tribe.intJVMCode();
	}

	/**
	 * Uses the same version text as commands 1 and 2.
	 */
	public final String getVersion()
	{
		return "1." + Tribe.version;
	}
}
