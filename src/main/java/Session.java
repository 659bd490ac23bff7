/**
 * Keeps the connection in use while state names a command: every few seconds it sends that
 * command, 2048 over HTTP while a server is chosen, 90 in character selection and 0 (the
 * position report) on a map. -1 sends nothing. The thread ends with the game loop.
 */
public final class Session extends Thread {

    public static int keepAliveCommand = -1;

    private static final long PERIOD = 5000L;

    public Session(int state) {
        Session.keepAliveCommand = state;
    }

    public final void run() {
        while (Tribe.game == null || Tribe.game.running) {
            try {
                Thread.sleep(PERIOD);
                int cmd = keepAliveCommand;
                if (cmd != -1) {
                    Protocol transport = cmd == 2048 ? GameCanvas.secondaryDispatcher : GameCanvas.eventDispatcher;
                    if (transport != null) {
                        NetMessage message = new NetMessage();
                        transport.sendUnique(message, cmd);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
