/** A transport to the game servers: HttpPacketThread or SocketClient. */
public interface Protocol {
    /** The 8-byte session header that every request carries and a reply may refresh. */
    byte[] header = new byte[8];

    void close();

    void send(PacketBody body, int cmd);

    /** Sends unless a packet of the same command still waits for its reply. */
    void sendUnique(PacketBody body, int cmd);
}
