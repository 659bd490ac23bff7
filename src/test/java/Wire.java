import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Takes the place of the client's transport in a test: it records each packet the client sends,
 * written by the client's own packet bodies, and hands the client its replies the way SocketClient
 * does (a reply to the body that sent the command, a push to the canvas' NetMessage).
 */
final class Wire implements Protocol {
    private final Vector sent = new Vector();

    static Wire install() {
        Wire wire = new Wire();
        GameCanvas.eventDispatcher = wire;
        return wire;
    }

    public void close() {
    }

    public void send(PacketBody body, int cmd) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            body.writePayload(cmd, new DataOutputStream(bytes));
            synchronized (sent) {
                sent.addElement(new Object[] {new Integer(cmd), body, bytes.toByteArray()});
            }
        } catch (Exception e) {
            throw new AssertionError("packing cmd " + cmd + ": " + e);
        }
    }

    public void sendUnique(PacketBody body, int cmd) {
        send(body, cmd);
        if (cmd != 0) {
            GameCanvas.outgoingMessage.signal(cmd, true);
        }
    }

    /** The last packet sent with cmd, or null. */
    private Object[] lastOf(int cmd) {
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                Object[] packet = (Object[]) sent.elementAt(i);
                if (((Integer) packet[0]).intValue() == cmd) {
                    return packet;
                }
            }
        }
        return null;
    }

    boolean sent(int cmd) {
        return lastOf(cmd) != null;
    }

    /** The payload of the last packet sent with cmd; fails when the client sent none. */
    DataInputStream last(int cmd) {
        Object[] packet = lastOf(cmd);
        if (packet == null) {
            throw new AssertionError("the client sent no cmd " + cmd);
        }
        return new DataInputStream(new ByteArrayInputStream((byte[]) packet[2]));
    }

    void forget() {
        synchronized (sent) {
            sent.removeAllElements();
        }
    }

    /** Answers the last packet sent with cmd: its body reads the reply, as SocketClient routes it. */
    void reply(int cmd, Bytes payload) throws Exception {
        Object[] packet = lastOf(cmd);
        if (packet == null) {
            throw new AssertionError("no cmd " + cmd + " to answer");
        }
        GameCanvas.outgoingMessage.signal(cmd, false);
        ((PacketBody) packet[1]).readPayload(cmd, payload.stream());
    }

    /** A packet the server sends unasked. */
    static void push(int cmd, Bytes payload) throws Exception {
        GameCanvas.outgoingMessage.readPayload(cmd, payload.stream());
    }

    /** A payload built field by field, as a server writes it. */
    static final class Bytes {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Bytes s8(int v) throws IOException {
            out.writeByte(v);
            return this;
        }

        Bytes s16(int v) throws IOException {
            out.writeShort(v);
            return this;
        }

        Bytes s32(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Bytes s64(long v) throws IOException {
            out.writeLong(v);
            return this;
        }

        Bytes bool(boolean v) throws IOException {
            out.writeBoolean(v);
            return this;
        }

        /** A string as GameCanvas.readString reads it: bit 15 of the length marks UTF-8 bytes. */
        Bytes str(String v) throws IOException {
            byte[] utf = v.getBytes("UTF-8");
            out.writeShort(0x8000 | utf.length);
            out.write(utf);
            return this;
        }

        Bytes raw(byte[] v) throws IOException {
            out.write(v);
            return this;
        }

        byte[] toByteArray() {
            return bytes.toByteArray();
        }

        DataInputStream stream() {
            return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }
    }
}
