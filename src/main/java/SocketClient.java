/*
 * A socket client thread for a length-prefixed binary protocol. The constructor splits the
 * address, opens the socket, writes a handshake and starts the thread. run then reads frames and
 * hands each body to the PacketBody whose request carried the matching sequence byte, or to the
 * listener for pushed commands. send frames a request, records it in pendingRequests under its
 * sequence byte and advances the sequence. sendUnique also blocks repeat requests for a code until
 * the reply clears pendingCallbacks. close sets closed and empties both tables, which ends the
 * read loop.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class SocketClient extends Thread implements Protocol {
    private Hashtable pendingRequests;
    /**
     * Codes that have a sendUnique request awaiting a reply; handleReply removes each code when
     * its reply arrives.
     */
    private Hashtable pendingCallbacks;
    private boolean closed;
    private StreamConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    private NetMessage listener;
    /**
     * The target for the current frame's payload, taken from the matched request or set to
     * listener.
     */
    private PacketBody handler;
    /**
     * Holds the frame's sequence byte first, then the payload command read as a short.
     */
    private int cmd;
    private byte[] buffer;
    /**
     * The next sequence byte to send, which starts at 0, counts up to 127, then wraps to 2.
     */
    private byte sequence;
    private int length;
    /**
     * Scratch buffer for one outgoing body, reset after each send; send is synchronized because of
     * it.
     */
    public ByteArrayOutputStream bodyBytes;
    public DataOutputStream bodyOut;

    public SocketClient(NetMessage netMessage, String address, boolean quiet) {
        super();
        this.pendingRequests = new Hashtable/*<Byte(sequence), Object[]{PacketBody, Integer(cmd)}>*/(32);
        this.pendingCallbacks = new Hashtable/*<Integer(cmd), PacketBody>*/(16);
        this.closed = false;
        this.bodyBytes = new ByteArrayOutputStream();
        this.bodyOut = new DataOutputStream(this.bodyBytes);
        this.connect(netMessage, address, quiet);
    }

    /**
     * The address has the form host/numbers/path. For example, "h:9000/1.2.3/x" gives the host
     * h:9000, the bytes 1, 2, 3 and the string "/x". Without a slash, proto is empty, the
     * substring call throws and the generic failure branch runs.
     */
    private void connect(NetMessage netMessage, String address, boolean quiet) {
        try {
            String host = address;
            final String account;
            final String proto;
            int index = 0;
            if ((index = address.indexOf("/", index)) != -1) {
                host = address.substring(0, index);
                proto = address.substring(index, address.length());
            }
            else {
                proto = "";
            }
            int indexEnd;

            indexEnd = proto.indexOf("/", 1);
            account = proto.substring(1, indexEnd);
            final String testUrl = proto.substring(indexEnd);

            this.connection = (StreamConnection)Connector.open("socket://" + host, Connector.READ_WRITE, true);
            this.input = this.connection.openDataInputStream();
            this.output = this.connection.openDataOutputStream();

            // dotted numbers are sent as raw bytes
            final String dotted = account + '.';
            int offset = 0;
            int count = 0;
            final byte[] addrNum = new byte[dotted.length()];
            while ((indexEnd = dotted.indexOf(".", offset)) != -1) {
                addrNum[count++] = (byte)Integer.parseInt(dotted.substring(offset, indexEnd));
                offset = indexEnd + 1;
            }
            this.output.write(addrNum, 0, count);
            this.output.writeUTF(testUrl);
            // Handshake order: the number bytes, the path, this single byte, then the listener's
            // JVM code and version strings.
            this.output.write(130);
            this.output.writeUTF(netMessage.getJvmCode());
            this.output.writeUTF(netMessage.getVersion());

            // The tables are reset and listener is set only after the whole handshake has been
            // written.
            this.pendingRequests.clear();
            this.pendingCallbacks.clear();
            this.listener = netMessage;
        }
        catch (IOException ex) {
            netMessage.setBusy(false);
            if (!quiet) {
                netMessage.showMessage(-9, 1, "联网失败，请到联网设置其他接入方式.", -1);
            }
            this.close();
        }
        catch (Exception ex2) {
            netMessage.setBusy(false);
            if (!quiet) {
                netMessage.showMessage(-9, 1, "联网失败." + ex2.getMessage(), -1);
            }
            this.close();
        }
        finally {
            // The thread starts even after a failure; close has already set closed, so run's loop
            // body never executes.
            this.start();
        }
    }

    /**
     * Each resource is closed and nulled in its own try, so one failure does not skip the rest and
     * repeat calls do nothing more. Closing input makes a blocked read in run throw, and run's
     * catch stays silent because closed is already set.
     */
    public final void close() {
        this.closed = true;
        this.pendingRequests.clear();
        this.pendingCallbacks.clear();
        try {
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
        }
        catch (Exception e) {}
        try {
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
        }
        catch (Exception ex2) {}
        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        }
        catch (Exception ex3) {}
    }

    /**
     * Each frame is one ignored byte, an int body length, then the body. The body starts with a
     * sequence byte and a length byte, and a zero length byte is a bare acknowledgement that only
     * completes the pending request.
     */
    public final void run() {
        try {
            while (!this.closed) {
                DataInputStream in = null;
                Thread.yield();
                this.input.readByte();
                this.length = this.input.readInt();
                // A negative length ends the connection through the outer catch.
                if (this.length < 0) {
                    throw new IOException("invalid packet length " + this.length);
                }
                this.buffer = this.readPacket(this.length);
                in = new DataInputStream(new ByteArrayInputStream(this.buffer));
                this.buffer = null;
                this.cmd = in.readByte();
                this.length = in.readByte();
                if (this.length == 0) {
                    this.handleReply((Object[])this.pendingRequests.remove(new Byte((byte)this.cmd)));
                    in.close();
                }
                else {
                    // Sequence -1 marks a server push that goes straight to the listener. Any
                    // other sequence must match a pending request, and frames with no match are
                    // dropped.
                    if (this.cmd == -1) {
                        this.handler = this.listener;
                    }
                    else if (this.handleReply((Object[])this.pendingRequests.remove(new Byte((byte)this.cmd)))) {
                        in.close();
                        continue;
                    }
                    try {
                        // After the command short, one byte is skipped. A negative command routes
                        // to listener even when a request matched.
                        this.cmd = in.readShort();
                        in.readByte();
                        if (this.cmd < 0) {
                            this.handler = this.listener;
                        }
                        this.handler.readPayload(this.cmd, in);
                        in.close();
                    }
                    catch (Exception ex) {
                        // A decode error is reported and the loop continues with the next frame.
                        ex.printStackTrace();
                        this.listener.showMessage(-1, 1, "解包错误 cmd:" + this.cmd + " " + ex.getMessage(), -1);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Stream failures while still open are reported once and tear the connection down.
            ex.printStackTrace();
            if (!this.closed) {
                this.listener.setBusy(false);
                this.listener.showMessage(-9, 1, "网络信号中断1#，请重新登陆游戏.", -1);
                this.close();
            }
        }
    }

    /**
     * Reads exactly size bytes in chunks of at most 4096, so the buffer grows with the data
     * received rather than the declared length. For example, a size of 10000 reads 4096, 4096,
     * then 1808 bytes, and readFully throws if the stream ends early.
     */
    private byte[] readPacket(final int size) throws IOException {
        final ByteArrayOutputStream packet = new ByteArrayOutputStream(Math.min(size, 4096));
        final byte[] chunk = new byte[Math.min(size, 4096)];
        int remaining = size;
        while (remaining > 0) {
            final int n = Math.min(remaining, chunk.length);
            this.input.readFully(chunk, 0, n);
            packet.write(chunk, 0, n);
            remaining -= n;
        }
        return packet.toByteArray();
    }

    /**
     * Returns true when no request matched, which tells run to skip the frame. Otherwise it
     * installs the request's PacketBody as handler, signals the listener with the code and false,
     * and frees the code for sendUnique.
     */
    private boolean handleReply(final Object[] array) {
        if (array == null) {
            return true;
        }
        this.handler = (PacketBody)array[0];
        this.listener.signal((int)array[1], false);
        this.pendingCallbacks.remove(array[1]);
        return false;
    }

    /**
     * Synchronized so that concurrent callers cannot interleave in bodyBytes or sequence. The body
     * is the sequence byte, a short code, then the payload. The request is registered before the
     * write so that a fast reply can find it.
     */
    public final synchronized void send(final PacketBody packetBody, final int code) {
        try {
            this.bodyOut.writeByte(this.sequence);
            this.bodyOut.writeShort(code);
            try {
                packetBody.writePayload(code, this.bodyOut);
            }
            catch (Exception ex) {
                // A payload error is shown, but the body written so far is still sent.
                this.listener.showMessage(-1, 1, "打包错误 cmd:" + code + " " + ex.getMessage(), -1);
            }
            final byte[] byteArray = this.bodyBytes.toByteArray();
            this.pendingRequests.put(new Byte(this.sequence), new Object[] {
                packetBody,
                new Integer(code)
            });
            this.output.writeInt(byteArray.length);
            this.output.write(byteArray, 0, byteArray.length);
            this.output.flush();
            this.bodyBytes.reset();
            // Sequence values stay between 0 and 127, so send never produces the -1 that run
            // treats as a push.
            if (this.sequence == 127) {
                this.sequence = 2;
            }
            else {
                ++this.sequence;
            }
        }
        catch (Exception ex2) {
            // A write failure closes the connection without a message.
            if (!this.closed) {
                this.listener.setBusy(false);
                this.close();
            }
        }
    }

    /**
     * Hashtable.put returns the previous value, so a repeat call for a code still awaiting its
     * reply returns without sending. The first call sends and signals the listener with true, and
     * handleReply later signals false.
     */
    public final void sendUnique(final PacketBody packetBody, final int code) {
        try {
            if (this.pendingCallbacks.put(new Integer(code), packetBody) != null) {
                return;
            }
            this.send(packetBody, code);
            this.listener.signal(code, true);
        }
        catch (Exception ex) {}
    }
}
