import java.io.DataInputStream;
import java.io.DataOutputStream;

/** The body of a packet: writes itself for a command and reads the reply of a command. */
public interface PacketBody {
    void writePayload(int cmd, DataOutputStream out) throws Exception;

    void readPayload(int cmd, DataInputStream in) throws Exception;
}
