import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Auction implements PacketBody {
    public void writePayload(int cmd, DataOutputStream out) throws Exception {
    }

    public void readPayload(int cmd, DataInputStream in) throws Exception {
    }
}
