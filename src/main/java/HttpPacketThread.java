/*
 * Runs a background thread that batches queued packets into one HTTP POST per round and hands each
 * frame of the reply to the PacketBody that sent it, or to the NetMessage context. send and
 * sendUnique fill sendQueue under this object's monitor and notify. run copies the batch into
 * inFlight, writes it, and matches reply frames back by packet id. The static ready flag and
 * lastUrlIndex are shared by all instances, so once one URL answers 200, later instances start
 * from it. close stops the loop and empties the three collections.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpPacketThread extends Thread implements Protocol {

    public static boolean ready = false;

    /**
     * Shared URL index that starts at -1. The first constructor raises it to 0, and each later one
     * raises it by one more while ready is false and the last URL has not been reached.
     */
    public static byte lastUrlIndex = -1;

    private NetMessage appContext;

    private boolean stopped;

    private byte urlIndex;

    private String url = "";

    public String clientName = "", clientId = "";

    private String[] urls;

    /**
     * Packets waiting to go out, keyed by Byte packet id, with each value being {Byte id, Integer
     * cmd, PacketBody}. Entries leave only after a 200 reply, on a packing error or on close.
     */
    private ObjectMap sendQueue;
    private ObjectMap inFlight;
    /**
     * Ids stay within 2..127, so the id -1, which routes a reply frame to the NetMessage context,
     * never names a queued packet.
     */
    public static byte nextPacketId = 2;

    /**
     * Commands awaiting a reply, keyed by Integer cmd; sendUnique uses it to suppress duplicate
     * requests.
     */
    private Hashtable pendingCommands;

    private HttpConnection connection;
    private DataOutputStream requestStream;
    private DataInputStream responseStream;

    private PacketBody currentHandler;
	
	
    /**
     * Before any success, each new instance starts one URL further on: the first uses urls[0], and
     * one created before any 200 reply uses urls[1]. Once ready, all instances use the recorded
     * index. initialize starts the thread.
     */
    public HttpPacketThread(NetMessage appContext, String[] urls)
	{
        this.urls = urls;
        if (ready == false && lastUrlIndex < urls.length - 1) {
            lastUrlIndex++;
        }
        urlIndex = lastUrlIndex;
        initialize(appContext, this.urls[urlIndex]);
    }

	private void initialize(NetMessage appContext, String src)
	{
        header[0] = 1;
        for (int i1 = 0; i1 < 7; i1++) {
            header[i1 + 1] = 0;
        }

        inFlight = new ObjectMap();
        sendQueue = new ObjectMap();
        pendingCommands = new Hashtable(32);
        this.appContext = appContext;
        url = src;
        clientName = appContext.getVersion();
        clientId = appContext.getJvmCode();

        start();
    }

    private void markReady() {
        if (ready == false) {
            ready = true;
            lastUrlIndex = urlIndex;
        }
    }

    // Before the first successful response, try the next URL; give up after the last one.
    private void switchUrl() {
        if (ready) {
            if (lastUrlIndex != urlIndex) {
                urlIndex = lastUrlIndex;
                return;
            }
        } else {
            if (urls != null && urlIndex < urls.length - 1) {
                urlIndex++;
                url = urls[urlIndex];
                return;
            }
            appContext.showMessage(-11, 1,
                    "请检查设备网络连接是否已经开启！", -1);
            close();
        }
    }

    /**
     * Notifies under the monitor so that a run thread blocked in wait wakes, sees stopped and
     * closes any open streams before returning.
     */
    public final synchronized void close()
	{
        stopped = true;
        sendQueue.clear();
        pendingCommands.clear();
        inFlight.clear();
        notify();
    }

    public final void run() 
	{
		do{
           if (stopped)
                return;
            try 
			{
                byte b0;
                int remaining;
                int b1;
                int count1;
                synchronized (this) {
                    if (sendQueue.size == 0) {
                        yield();
                        wait();
                    }
                }
                if (stopped) {
                    try {
                        if (responseStream != null) {
                            responseStream.close();
                            responseStream = null;
                        }
                    } catch (Exception exception) {
                    }

                    try {
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    } catch (Exception exception) {
                    }

                    if (!stopped) {
                        switchUrl();
                    }

                    return;
                }
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();

                connection = (HttpConnection) Connector.open(url);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection",
                        "Keep-Alive");
                requestStream = new DataOutputStream(bytearrayoutputstream);
                // Entries are walked last to first, and each is copied into inFlight before it is
                // written so that a reply can find it. Each record is its id byte, its cmd as a
                // short, then the body's own payload.
                Object aobj[][] = sendQueue.entries();
                for (int i = 0; i < aobj.length; i++) {
                    Object aobj1[] = (Object[]) aobj[aobj.length - 1 - i][1];
                    inFlight.put(aobj[aobj.length - 1 - i][0],
                            aobj[aobj.length - 1 - i][1]);
                    byte b2;
                    b2 = ((Byte) aobj1[0]).byteValue();
                    int i2 = ((Integer) aobj1[1]).intValue();
                    requestStream.writeByte(b2);
                    requestStream.writeShort(i2);

                    try {
                        ((PacketBody) aobj1[2]).writePayload(i2, requestStream);
                    } catch (Exception exception) {
                        appContext.showMessage(-1,
                                1,
                                "打包错误 cmd:" + i2 + " " + exception,
                                -1);
                        // The packet is dropped, so the others are sent on the next round.
                        sendQueue.remove(aobj[aobj.length - 1 - i][0]);
                        inFlight.remove(aobj[aobj.length - 1 - i][0]);
                        pendingCommands.remove(aobj1[1]);
                        appContext.signal(i2, false);
                        // Rethrown so the outer catch abandons this round; finally then closes the
                        // connection and calls switchUrl.
                        throw exception;
                    }
                }

                DataOutputStream dataoutputstream = connection
                        .openDataOutputStream();

                // Request layout is 8 header bytes, the byte 130, clientId and clientName via
                // writeUTF, then the batch length as an int and the batch itself.
                dataoutputstream.write(header, 0, 8);
                dataoutputstream.write(130);
                dataoutputstream.writeUTF(clientId);
                dataoutputstream.writeUTF(clientName);
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                dataoutputstream.writeInt(abyte0.length);
                dataoutputstream.write(abyte0, 0, abyte0.length);
                dataoutputstream.close();
                bytearrayoutputstream.reset();
                requestStream.close();
                requestStream = null;
            
                // Any status but 200 leaves the batch in sendQueue. continue still runs finally,
                // which closes the connection and calls switchUrl, so the next round resends after
                // the 500 ms pause.
                if (connection.getResponseCode() != 200) {
                    Thread.sleep(500L);
                    continue;
                }

                Object aobj1[][] = inFlight.entries();
                for (int j1 = 0; j1 < aobj1.length; j1++) {
                    sendQueue.remove(aobj1[j1][0]);
                }

                responseStream = connection
                        .openDataInputStream();

                markReady();

                // Every frame starts with one byte, and read returns 0..255. A 0xFF byte casts to
                // -1 and is followed by 8 header bytes and one spare byte before the int length;
                // any other leading byte is ignored.
                while ((b1 = responseStream.read()) > -1) {
                    // A leading -1 marks a refreshed header block.
                    if ((b0 = (byte) b1) == -1) {
                        responseStream.readFully(header, 0, 8);
                        byte b4 = (byte) responseStream
                                .read();
                    }
                    count1 = responseStream
                            .readInt();
                    abyte0 = readBlock(responseStream, count1);
                    DataInputStream datainputstream = new DataInputStream(
                            new ByteArrayInputStream(abyte0));
                    // The block's first byte is the packet id, and -1 routes the frame to the
                    // NetMessage context. Any other id must match an inFlight entry, and an
                    // unknown id stops reading the rest of the reply. A matched id also frees its
                    // cmd in pendingCommands and signals the context with false.
                    if ((b0 = datainputstream.readByte()) == -1) {
                        currentHandler = appContext;
                    } else {
                        Object aobj2[];
                        if ((aobj2 = (Object[]) inFlight
                                .remove(new Byte(b0))) == null) {
                            break;
                        }
                        currentHandler = (PacketBody) aobj2[2];
                        pendingCommands.remove(aobj2[1]);
                        appContext.signal(((Integer) aobj2[1])
                                .intValue(), false);
                    }
                    // Zero here means the frame carries no payload. Otherwise a short cmd and one
                    // more byte precede the payload, and a negative cmd goes to the NetMessage
                    // context.
                    remaining = datainputstream.readByte();
                    if (remaining == 0) {
                        continue;
                    }
                    int i3 = datainputstream
                            .readShort();
                    remaining = datainputstream.readByte();
                    if (i3 < 0) {
                        currentHandler = appContext;
                    }
                    currentHandler.readPayload(i3, datainputstream);
                    datainputstream.close();
                }
            } catch (IOException ioexception) {
                // streams are released in finally
            } catch (Exception exception2) {
                // streams are released in finally
            } finally {
                try {
                    if (responseStream != null) {
                        responseStream.close();
                        responseStream = null;
                    }
                } catch (Exception exception4) {
                }

                try {
                    if (connection != null) {
                        connection.close();
                        connection = null;
                    }
                } catch (Exception exception5) {
                }

                if (!stopped) {
                    switchUrl();
                }

            }

        } while (true);
    }

    /**
     * Loops because one read may return fewer bytes than asked. For example, length 10000 uses a
     * 4096-byte buffer and at least three reads, such as 4096, 4096 and 1808. Length 0 returns an
     * empty array, a negative length throws IOException, and an early end of stream throws
     * EOFException.
     */
    private static byte[] readBlock(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid block length " + length);
        }
        int chunk = Math.min(length, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buf = new byte[chunk];
        int left = length;
        while (left > 0) {
            int n = in.read(buf, 0, Math.min(left, buf.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    public final synchronized void send(PacketBody packetbody, int cmd) {
        sendQueue
                .put(new Byte(nextPacketId),
                new Object[]{
                    new Byte(nextPacketId),
                    new Integer(cmd),
                    packetbody
                });
        // packet ids wrap from 127 back to 2
        nextPacketId = (byte) (nextPacketId != Byte.MAX_VALUE ? nextPacketId + 1 : 2);
        notify();
    }

    /**
     * The put both tests and records: if a body for cmd was already pending, the new body replaces
     * it in pendingCommands and nothing is sent. Otherwise the packet is queued and the context is
     * signalled with true; run signals false when the reply arrives or packing fails.
     */
    public final void sendUnique(PacketBody body, int cmd) 
	{

        if (pendingCommands.put(cmd, body) != null)
		{
            return;
        }
        send(body, cmd);
		appContext.signal(cmd, true);
	}
}
