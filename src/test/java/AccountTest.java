/*
 * Drives the emulated client through its title menu, login and registration forms, server list,
 * network-mode choice and in-game account forms, checking what it sends and shows. A local HTTP
 * server (Centre) takes the account-centre requests. Each test queues one-shot answers by command
 * number, presses keys, then reads the recorded payloads back field by field. Game-server traffic
 * goes through Wire instead: replies are pushed into it, and what the client sent is read from it.
 * Every test calls title first; title starts the client and the centre once, then resets the
 * shared static state so each test begins on menu 186 with an empty request log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Title menu, login, registration, server list, network mode and the account forms (jobs.md section 2). */
public class AccountTest {
    /** Stands in for the account centre: records each HTTP request and answers it as queued. */
    static final class Centre implements HttpHandler {
        /**
         * Holds each request as {Integer cmd, byte[] payload} in arrival order. The server's
         * handler thread appends while test threads read, and a Vector's methods are synchronized.
         */
        final Vector sent = new Vector();
        /**
         * Queued replies keyed by Integer cmd. A second answer for the same cmd replaces the
         * first, and handle removes an entry when it uses it.
         */
        final Hashtable answers = new Hashtable();
        final String host;

        Centre() throws IOException {
            // Port 0 lets the system pick a free port, so the real port is known only from
            // getAddress after start.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            server.start();
            // Kept as host:port with no scheme; title builds the URL from it, and loginReply sends
            // it as the centre's address.
            host = "127.0.0.1:" + server.getAddress().getPort();
        }

        /** The next request cmd is answered with reply (cmd replyCmd); unqueued requests get an acknowledgement. */
        void answer(int cmd, int replyCmd, Wire.Bytes reply) {
            // replyCmd may differ from cmd: the rejected-login test queues -1 with the message
            // string as the payload.
            answers.put(new Integer(cmd), new Object[] {new Integer(replyCmd), reply});
        }

        public void handle(HttpExchange ex) throws IOException {
            // header[8], 130, jvm code, version, then the batch: s8 seq, s16 cmd, payload
            DataInputStream in = new DataInputStream(ex.getRequestBody());
            // Skips the nine header bytes listed above, then the two strings and the int, so the
            // stream stands at the batch.
            in.readFully(new byte[9]);
            in.readUTF();
            in.readUTF();
            in.readInt();
            // Only the first command of the batch is split out; everything after its cmd,
            // including any further commands, ends up in the payload.
            int seq = in.readByte();
            int cmd = in.readShort();
            byte[] payload = new byte[in.available()];
            in.readFully(payload);
            sent.addElement(new Object[] {new Integer(cmd), payload});
            // remove rather than get makes each answer one-shot, so a repeated request with the
            // same cmd gets the plain acknowledgement.
            Object[] answer = (Object[]) answers.remove(new Integer(cmd));
            // The reply block starts by echoing the request's seq.
            Wire.Bytes block = new Wire.Bytes().s8(seq);
            if (answer == null) {
                // Zero entries means a plain acknowledgement with no reply command.
                block.s8(0);
            } else {
                // One entry: the queued reply cmd, a zero byte, then the queued payload bytes
                // unchanged.
                block.s8(1).s16(((Integer) answer[0]).intValue()).s8(0).raw(((Wire.Bytes) answer[1]).toByteArray());
            }
            // Outer frame: a zero byte, then the block's length as an int, then the block itself.
            byte[] body = new Wire.Bytes().s8(0).s32(block.toByteArray().length).raw(block.toByteArray()).toByteArray();
            // The exact body length is declared before the body is written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        }

        /**
         * Scans from the newest request back, so after a retry it returns the latest payload for
         * cmd. Returns null if cmd has not been sent since the log was last cleared.
         */
        byte[] find(int cmd) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                Object[] request = (Object[]) sent.elementAt(i);
                if (((Integer) request[0]).intValue() == cmd) {
                    return (byte[]) request[1];
                }
            }
            return null;
        }

        /**
         * Blocks until some request with cmd is logged, then returns its newest payload as a
         * stream at the first field. A payload already in the log satisfies the wait at once,
         * which is why tests clear sent before waiting for a repeat.
         */
        DataInputStream last(final int cmd) throws Exception {
            Emulated.waitFor("cmd " + cmd + " at the account centre", new Emulated.Condition() {
                public boolean holds() {
                    return find(cmd) != null;
                }
            });
            return new DataInputStream(new ByteArrayInputStream(find(cmd)));
        }
    }

    /**
     * Static, so every test in the class shares it; the first title call creates it.
     */
    static Centre centre;

    /**
     * Starts the client once (its start-up request goes where /vn.bin says and is answered or ends
     * in the network error), then opens the title menu the way closing a fatal notice does, with no
     * game connection, the centre as server address and record 1's account, password and last
     * server as an earlier login left them.
     */
    static void title(String account, String password, String server) throws Exception {
        // The first call starts both the centre and the client; later calls only reset state,
        // because the client keeps running for the rest of the run.
        if (centre == null) {
            centre = new Centre();
            Emulated.start();
            Emulated.waitFor("the start-up request", new Emulated.Condition() {
                public boolean holds() {
                    // The start-up request either succeeded (ready) or failed into a dialog; in
                    // both cases menu 186 must be showing before the test goes on.
                    return (HttpPacketThread.ready || GameCanvas.dialogMode) && BasePanel.menuState != null
                            && BasePanel.menuState.menuId == 186;
                }
            });
            Emulated.painted();
        }
        // All three server URLs point at the centre, so whichever address the client picks reaches
        // this handler.
        String url = "http://" + centre.host + "/center/GameComm";
        GameCanvas.serverUrls = new String[] {url, url, url};
        // Account and password are written to both the Player and BasePanel fields, the way an
        // earlier login leaves them.
        Player.accountName = BasePanel.loginAccount = account;
        Player.accountPassword = BasePanel.loginPassword = password;
        // Index 0 is the last server; empty means none, which sends quick entry to the login form.
        // Index 1 is the text the server list shows after its first row's label.
        GameCanvas.serverParams = new String[] {server, "local", "", "", "", ""};
        // Clears the dialogs, pending reply and secondary connection an earlier test may have
        // left, so only this test's keys decide the next screen.
        GameCanvas.display.setCurrent(Tribe.game);
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        GameCanvas.awaitingReply = false;
        if (GameCanvas.secondaryDispatcher != null) {
            GameCanvas.secondaryDispatcher.close();
            GameCanvas.secondaryDispatcher = null;
        }
        // Opens menu 186 through the same action that closing a fatal notice uses.
        ActionHandler.dispatch(186, null);
        Emulated.settle(3);
        // Drops the requests made while the title opened and any answers an earlier test left
        // unused, so assertions see only this test's traffic.
        centre.sent.removeAllElements();
        centre.answers.clear();
    }

    static void waitMenu(int id) throws Exception {
        Emulated.waitForMenu(id);
    }

    /** The dialog on top once it is shown and takes keys. */
    static NamedEntry waitDialog(final int id) throws Exception {
        // Waits until the dialog with this id is first in the queue and dialog mode is on.
        Emulated.waitFor("dialog " + id, new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode && !GameCanvas.dialogQueue.isEmpty()
                        && ((NamedEntry) GameCanvas.dialogQueue.firstElement()).dialogId == id;
            }
        });
        // the game thread fills the dialog's panel just after entering dialog mode
        Emulated.settle(2);
        return (NamedEntry) GameCanvas.dialogQueue.firstElement();
    }

    static void waitNoDialog() throws Exception {
        Emulated.waitFor("the dialog to close", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogQueue.isEmpty();
            }
        });
    }

    /** Types text into the form's input field number field (the cursor starts on the first). */
    static void fill(int field, String text) throws Exception {
        // Each -2 moves the cursor one field down, so field 2 takes two presses; -5 then opens the
        // field for typing.
        for (int i = 0; i < field; i++) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
        Emulated.type(text);
        Emulated.settle(2);
    }

    /** Opens the login form 192 from a title menu with nothing stored and types account and password. */
    static void loginForm(String account, String password) throws Exception {
        title("", "", "");
        // Key 50 (the digit 2) picks the login row of the title menu.
        Emulated.press(50);
        waitMenu(192);
        fill(0, account);
        fill(1, password);
    }

    static String[] rows() {
        // menuState.data is a nest of arrays; the row labels are the first element of its first
        // element.
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    static String form() {
        StringBuffer text = new StringBuffer();
        // Joins the dialog panel's lines into one string so tests can search the whole form.
        for (int i = 0; i < Screen.dialogPanel.lines.size(); i++) {
            text.append(Screen.dialogPanel.lines.elementAt(i));
        }
        return text.toString();
    }

    static String str(DataInputStream in) throws IOException {
        return GameCanvas.readString(in);
    }

    /** The centre's login answer: name, token, an unused string, the centre's address, re-enter the last server. */
    static Wire.Bytes loginReply(boolean relogin) throws IOException {
        // Fields in order: name, token, an unused string, this centre's host, then the relogin
        // flag.
        return new Wire.Bytes().str("tester").str("tok").str("").str(centre.host).bool(relogin);
    }

    @Test
    public void quickEntrySignsInWithTheStoredAccountAndReentersTheLastServer() throws Exception {
        // The stored last server "7" lets quick entry (key 49, row 1) log in directly without the
        // form.
        title("tester", "secret", "7");
        // Installed before the key press so the game connection's traffic is captured.
        final Wire wire = Wire.install();
        assertEquals("\u5feb\u901f\u8fdb\u5165", rows()[0]);
        centre.answer(2053, 2053, loginReply(true));
        // Answer to 2055, the server entry: true, then an int 0.
        centre.answer(2055, 2055, new Wire.Bytes().bool(true).s32(0));
        Emulated.press(49);
        DataInputStream login = centre.last(2053);
        assertEquals("tester", str(login));
        assertEquals("secret", str(login));
        // Skips an int, a boolean and a string that lie between the password and the server.
        login.readInt();
        login.readBoolean();
        str(login);
        // The last server travels inside the login request.
        assertEquals("7", str(login));
        // The same server is the first field of 2055.
        assertEquals("7", str(centre.last(2055)));
        Emulated.waitFor("the game login", new Emulated.Condition() {
            public boolean holds() {
                return wire.sent(1);
            }
        });
        DataInputStream game = wire.last(1);
        // The game login carries the name and the token from the centre's reply, not the stored
        // password.
        assertEquals("tester", str(game));
        assertEquals("tok", str(game));
    }

    @Test
    public void quickEntryWithoutALastServerOpensTheLoginForm() throws Exception {
        title("tester", "secret", "");
        Emulated.press(49);
        waitMenu(192);
        Emulated.settle(3);
        // The form opens without any login request reaching the centre.
        assertNull(centre.find(2053));
    }

    @Test
    public void loginMasksThePasswordAndRefusesOneShorterThanFour() throws Exception {
        loginForm("tester", "abc");
        // The form shows the account and a run of asterisks, never the typed password.
        assertTrue(form().indexOf("tester") >= 0 && form().indexOf("********") >= 0 && form().indexOf("abc") < 0);
        // -6 submits. A three-character password is refused on the client, so the centre receives
        // nothing.
        Emulated.press(-6);
        assertTrue(waitDialog(-1).message.startsWith("\u7528\u6237\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u89814\u4f4d"));
        Emulated.settle(3);
        assertEquals(0, centre.sent.size());
    }

    @Test
    public void anAccountOfElevenDigitsIsSentAsTyped() throws Exception {
        loginForm("13800138000", "secret");
        Emulated.press(-6);
        assertEquals("13800138000", str(centre.last(2053)));
    }

    @Test
    public void rejectedLoginShowsTheCentresMessageAndCanBeRetried() throws Exception {
        loginForm("tester", "wrong1");
        // The -1 reply carries a refusal whose payload is the message the client shows.
        centre.answer(2053, -1, new Wire.Bytes().str("\u5bc6\u7801\u9519\u8bef"));
        // the <游戏登陆> button
        Emulated.press(-2);
        Emulated.press(-2);
        Emulated.press(-5);
        assertTrue(waitDialog(-1).message.startsWith("\u5bc6\u7801\u9519\u8bef"));
        // The login form stays open behind the message, so the retry needs no retyping.
        assertEquals(192, BasePanel.menuState.menuId);
        Emulated.press(-5);
        waitNoDialog();
        // Clearing the log makes last wait for the retry instead of returning the refused request.
        centre.sent.removeAllElements();
        Emulated.press(-6);
        assertEquals("tester", str(centre.last(2053)));
    }

    @Test
    public void theLoginFormsRegisterButtonOpensRegistrationUnderTheAgreementWhichRefusingCloses() throws Exception {
        title("", "", "");
        Emulated.press(50);
        // 拒绝 closes the registration, 接受 keeps it
        for (int key = -7; key <= -6; key++) {
            waitMenu(192);
            // Three presses down from the first field reach the register button.
            for (int i = 0; i < 3; i++) {
                Emulated.press(-2);
            }
            Emulated.press(-5);
            // The agreement is dialog -101, shown over registration form 191.
            assertTrue(waitDialog(-101).message.startsWith("\u6ce8\u518c\u5373\u8868\u793a"));
            waitMenu(191);
            Emulated.press(key);
        }
        waitNoDialog();
        assertEquals(191, BasePanel.menuState.menuId);
        // Registration keeps the login form as its parent, so leaving it goes back to 192.
        assertEquals(192, BasePanel.menuState.parent.menuId);
        assertEquals("\u6e38\u620f\u6ce8\u518c", BasePanel.menuState.titles[0]);
    }

    @Test
    public void refreshingTheServerListShowsTheNewListAndForgetsAServerNoLongerOnIt() throws Exception {
        title("tester", "secret", "9");
        // The login reply is pushed straight through Wire instead of over HTTP. With relogin false
        // the client shows the list rather than re-entering server 9.
        Wire.push(2053, loginReply(false));
        waitMenu(188);
        waitRows();
        // Row 0 ends with serverParams[1] ("local").
        assertEquals("\u4e0a\u6b21\u767b\u9646local", rows()[0]);
        // Two servers. Each has an id, a name, a string, three addresses, two bytes and a string.
        centre.answer(2056, 2056, new Wire.Bytes().s8(2)
                .str("2").str("east").str("").str("a").str("a").str("a").s8(0).s8(0).str("")
                .str("3").str("west").str("").str("b").str("b").str("b").s8(0).s8(0).str(""));
        // Up from the first row, then fire, asks the centre for a new list (2056).
        Emulated.press(-1);
        Emulated.press(-5);
        centre.last(2056);
        Emulated.waitFor("the new rows", new Emulated.Condition() {
            public boolean holds() {
                // The two new servers plus one other row make three rows; step 1 marks the rows as
                // loaded.
                return BasePanel.menuState.step == 1 && rows().length == 3;
            }
        });
        assertEquals("east", rows()[0]);
        assertEquals("west", rows()[1]);
        // Server 9 is not in the new list (ids 2 and 3), so the stored last server is emptied.
        assertEquals("", GameCanvas.serverParams[0]);
    }

    static void waitRows() throws Exception {
        Emulated.waitFor("the list rows", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.step == 1;
            }
        });
    }

    /** Title row 3 (联网设置): marks the row'th mode and saves it with the left soft key. */
    static void networkMode(int row) throws Exception {
        // Key 51 (the digit 3) opens network mode 183 from the title.
        Emulated.press(51);
        waitMenu(183);
        for (int i = 0; i < row; i++) {
            Emulated.press(-2);
        }
        Emulated.press(-5);
        // After -6 saves, the client returns to title 186, and the helper waits for that.
        Emulated.press(-6);
        waitMenu(186);
    }

    /** Logs in (the centre's answer stands in) and picks the first server of list. */
    static void enterServer(Wire.Bytes list) throws Exception {
        // Login and list are pushed through Wire. Only 2055 goes over HTTP, queued before the fire
        // key picks row 0.
        Wire.push(2053, loginReply(false));
        Wire.push(2056, list);
        waitMenu(188);
        waitRows();
        centre.answer(2055, 2055, new Wire.Bytes().bool(true).s32(0));
        Emulated.press(-5);
    }

    @Test
    public void aFailedConnectionSendsTheUserToNetworkModeWhichPicksTheBackupAddress() throws Exception {
        // Binding a socket and closing it leaves a local port with no listener, so connecting
        // there is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String refused = "127.0.0.1:" + closed.getLocalPort() + "/5/game";
        closed.close();
        ServerSocket backup = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept below gives up after 20 seconds instead of hanging the run.
        backup.setSoTimeout(20000);
        // one server: its NET address refuses, its first backup address answers
        Wire.Bytes list = new Wire.Bytes().s8(1).str("5").str("south").str("").str(refused)
                .str("127.0.0.1:" + backup.getLocalPort() + "/205/game").str(refused).s8(0).s8(0).str("");
        title("tester", "secret", "");
        // Mode row 0 uses the server's first address, the refused one.
        networkMode(0);
        enterServer(list);
        // The refused connection ends in dialog -9, whose message points to network settings.
        assertTrue(waitDialog(-9).message.indexOf("\u8054\u7f51\u8bbe\u7f6e") > 0);
        Emulated.press(-5);
        waitMenu(186);
        // Mode row 1 switches to the first backup address, the listening one.
        networkMode(1);
        enterServer(list);
        Socket game = backup.accept();
        DataInputStream handshake = new DataInputStream(game.getInputStream());
        // The handshake starts with the number between the port and the path (205) as one byte,
        // then the path as a UTF string.
        assertEquals(205, handshake.readUnsignedByte());
        assertEquals("/game", handshake.readUTF());
        game.close();
        backup.close();
        // the dropped connection's notice comes here, not in the next test
        waitDialog(-9);
    }

    @Test
    public void aRequestThatCannotBePackedIsDroppedAndTheNextIsStillSent() throws Exception {
        title("tester", "secret", "1");
        // The shared flag is forced true for this extra thread and restored before the assertions.
        boolean ready = HttpPacketThread.ready;
        HttpPacketThread.ready = true;
        // A separate packet thread to the same URLs, closed once 2056 has arrived.
        HttpPacketThread thread = new HttpPacketThread(GameCanvas.outgoingMessage, GameCanvas.serverUrls);
        thread.send(new PacketBody() {
            public void writePayload(int cmd, java.io.DataOutputStream out) throws Exception {
                throw new IOException("unpackable");
            }

            public void readPayload(int cmd, DataInputStream in) {
            }
        }, 2060);
        // 2056 is queued behind the failing 2060; its arrival shows the thread went on after the
        // packing error.
        thread.send(GameCanvas.outgoingMessage, 2056);
        centre.last(2056);
        thread.close();
        HttpPacketThread.ready = ready;
        // The error dialog names the command that could not be packed.
        assertTrue(waitDialog(-1).message.startsWith("\u6253\u5305\u9519\u8bef cmd:2060"));
        assertNull(centre.find(2060));
    }

    @Test
    public void aGuestRegistersFromTheGameMenuWithANickname() throws Exception {
        title("", "", "");
        World.enter();
        // -7 on the map opens system menu 31.
        Emulated.press(-7);
        waitMenu(31);
        // Two up presses from the first row select the row checked next by its label.
        Emulated.press(-1);
        Emulated.press(-1);
        assertEquals("\u6ce8\u518c", rows()[BasePanel.menuState.selectedIndex]);
        Emulated.press(-5);
        waitMenu(191);
        fill(0, "newbie");
        fill(1, "pass1");
        // the third field of this form takes no fire key until the screen has been touched
        int[] at = (int[]) ((Object[]) Screen.dialogPanel.buttons.elementAt(2))[0];
        int x = Screen.dialogPanel.x + at[1] + 4;
        int y = Screen.dialogPanel.y + at[2] * ChatLog.lineHeight + ChatLog.lineHeight / 2;
        Emulated.tap(x, y);
        Emulated.type("Nick");
        Emulated.settle(2);
        Emulated.press(-6);
        // The register request is 2054: account, password, then nickname.
        DataInputStream register = centre.last(2054);
        assertEquals("newbie", str(register));
        assertEquals("pass1", str(register));
        assertEquals("Nick", str(register));
        // Two 97 updates set key 7 to the new account and key 8 to its password.
        Wire.push(97, new Wire.Bytes().s8(7).str("newbie"));
        Wire.push(97, new Wire.Bytes().s8(8).str("pass1"));
        // Leaving menu 31 and opening it again rebuilds its rows.
        Emulated.press(-7);
        waitMenu(31);
        Emulated.press(-7);
        Emulated.press(-7);
        waitMenu(31);
        // After those updates, row 12 no longer holds the register label.
        assertFalse("\u6ce8\u518c".equals(rows()[12]));
    }

    /** From the map: system menu 31, 1.人物 (menu 1), then the row key. */
    static Wire characterMenuRow(int key, int menu) throws Exception {
        // An empty last server keeps the client on the title until World.enter takes over.
        title("tester", "secret", "");
        Wire wire = World.enter();
        Emulated.press(-7);
        waitMenu(31);
        Emulated.press(49);
        waitMenu(1);
        Emulated.press(key);
        waitMenu(menu);
        return wire;
    }

    @Test
    public void changingThePasswordSendsOldAndNewOnceTheRepeatMatches() throws Exception {
        // Key 57 (the digit 9) in character menu 1 opens password form 208.
        Wire wire = characterMenuRow(57, 208);
        fill(0, "old1");
        fill(1, "new1");
        fill(2, "new2");
        Emulated.press(-6);
        assertTrue(waitDialog(-1).message.startsWith("\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4"));
        // A mismatched repeat is caught on the client, so no 80 is sent.
        assertFalse(wire.sent(80));
        Emulated.press(-5);
        waitNoDialog();
        // Field 2 is retyped to match the new password.
        fill(2, "new1");
        Emulated.press(-6);
        waitMenu(1);
        DataInputStream change = wire.last(80);
        assertEquals("old1", str(change));
        assertEquals("new1", str(change));
        // Command 80 serves all three forms: the old code, the new code, then a mode byte, which
        // is 0 for a change, 1 for a lock and 2 for an unlock.
        assertEquals(0, change.readByte());
    }

    @Test
    public void lockingTheAccountSendsTheNewLockCode() throws Exception {
        Wire wire = characterMenuRow(55, 245);
        // The lock form's first field is left empty and goes out as an empty old code.
        fill(1, "2468");
        fill(2, "2468");
        Emulated.press(-6);
        waitMenu(1);
        DataInputStream lock = wire.last(80);
        assertEquals("", str(lock));
        assertEquals("2468", str(lock));
        assertEquals(1, lock.readByte());
    }

    @Test
    public void unlockingTheAccountSendsTheLockCode() throws Exception {
        Wire wire = characterMenuRow(56, 246);
        // Unlocking fills only the first field; the new code goes out empty.
        fill(0, "2468");
        Emulated.press(-6);
        waitMenu(1);
        DataInputStream unlock = wire.last(80);
        assertEquals("2468", str(unlock));
        assertEquals("", str(unlock));
        assertEquals(2, unlock.readByte());
    }
}
