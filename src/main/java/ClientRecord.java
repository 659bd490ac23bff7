/*
 * Reads a list of id and name pairs and writes back the picked ids for one packet body.
 * readPayload acts only on dispatch 76: it sizes ids, names and pickedIds from one unsigned byte,
 * stamps lastUpdate and queues itself on GameCanvas.pickupQueue. writePayload sends code, the
 * count and only the positive pickedIds.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ClientRecord implements PacketBody {
	public short code;
	public int[] ids;
	public String[] names;
	public byte cursor;
	public int[] pickedIds;
	public long lastUpdate;

	public final void writePayload(int dispatch, DataOutputStream out) throws Exception {
		byte positiveCount = 0;
		// count entries with a positive count
		for(int i = 0; i < pickedIds.length; i ++) {
			if(pickedIds[i] > 0) positiveCount ++;
		}
		out.writeShort(code);
		out.writeByte(positiveCount);
		for(int i = 0; i < pickedIds.length; i ++) {
			if(pickedIds[i] > 0) out.writeInt(pickedIds[i]);
		}
	}

	public final void readPayload(int dispatch, DataInputStream in) throws Exception {
		if(dispatch != 76) return;
		code = in.readShort();
		int size;
		// read() gives -1 at end of stream and 0 for an empty list, and neither case allocates or
		// queues.
		if((size = in.read()) > 0) {
			ids = new int[size];
			names = new String[size];
			pickedIds = new int[size];
			for(int i = 0; i < size; i++) {
				ids[i] = in.readInt();
				names[i] = GameCanvas.readString(in);
			}
			lastUpdate = System.currentTimeMillis();
			GameCanvas.pickupQueue.addElement(this);
		}
	}

}
