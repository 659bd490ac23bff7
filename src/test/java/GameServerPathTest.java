import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the client against the game server stand-in with the phone's keys and text entry. One
 * MIDlet runs per JVM, so the tests continue one session in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameServerPathTest {
    @BeforeClass
    public static void startServerAndClient() throws Exception {
        gameserver.GameServer.main(new String[] {"8000", "9000"});
        Emulated.start();
        Emulated.waitForMenu(186);
    }

    @Test
    public void aRegisterThenAWrongPasswordOrAnEmptyAccountGetsTheMessage() throws Exception {
        Emulated.press(49);                         // 游客注册
        Emulated.waitForMenu(191);
        fillForm("tester", "secret");
        Emulated.press(-6);
        Emulated.waitForMenu(188);                  // registered and logged in: the server list
        Emulated.press(-7);
        Emulated.press(-7);
        Emulated.waitForMenu(186);
        Emulated.press(50);                         // 登陆游戏
        Emulated.waitForMenu(192);
        fillForm("tester", "wrong1");
        Emulated.press(-6);
        assertEquals("\u5bc6\u7801\u9519\u8bef\u3002", Emulated.closeMessage()); // 密码错误。
        fillForm("", "secret");
        Emulated.press(-6);
        assertEquals("\u8bf7\u8f93\u5165\u8d26\u53f7\u3002", Emulated.closeMessage()); // 请输入账号。
        assertEquals(192, BasePanel.menuState.menuId);
    }

    @Test
    public void bLogInChooseTheServerCreateACharacterAndStandOnTheMap() throws Exception {
        fillForm("tester", "secret");
        Emulated.press(-6);
        Emulated.waitForMenu(188);
        Emulated.waitFor("the server list's rows", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.data != null;
            }
        });
        String[] rows = (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
        assertEquals("\u672c\u673a\u670d\u52a1\u5668", rows[0]);   // 本机服务器
        Emulated.press(-5);
        Emulated.waitForMenu(194);                  // no character yet: creation
        Emulated.press(-1);                         // up from the gender row to the name
        Emulated.press(-5);
        Emulated.type("Hero");
        Emulated.press(-6);
        Emulated.waitForMenu(193);
        assertEquals("Hero", ((Object[]) GameCanvas.characterList.firstElement())[0]);
        Emulated.press(-5);
        Emulated.waitFor("the map", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 4 && GameCanvas.loadStep == 2 && Loader.loaded
                        && BasePanel.menuState.menuId == 0;
            }
        });
        Npc me = Player.playerState;
        assertEquals(1001, GameCanvas.mapView.id);
        assertEquals(20, me.cellX);                  // the stand-in's revive point, cell (20, 15)
        assertEquals(15, me.cellY);
        assertTrue(Holder.isOpen(me.cellX, me.cellY));
        assertEquals(16 * 20 + 8, me.posX);
        assertEquals(16 * 15 + 8, me.posY);
        Emulated.tap(10, 10);                       // the HUD's own portrait opens the character menu
        Emulated.waitForMenu(1);
    }

    @Test
    public void cALineInTheWhisperTabWithNoPlayerChosenReachesNoOtherPlayer() throws Exception {
        Peer peer = new Peer("other");
        say(0, "to all");
        assertEquals("\u3010\u4e16\u3011Hero:to all", peer.nextLine());
        say(2, "to nobody");
        say(0, "after");
        // the lines come in the order they were sent, so a 密 line would have come first
        assertEquals("\u3010\u4e16\u3011Hero:after", peer.nextLine());
    }

    /** Writes a line with 回复 in the chat room's tab. */
    private static void say(int tab, String text) throws Exception {
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        Emulated.press(42);
        Emulated.waitForMenu(163);
        while (BasePanel.activeTab != tab) {
            Emulated.press(-4);
        }
        Emulated.press(-6);
        Emulated.type(text);
    }

    /** A second player on the stand-in's map: registers, creates a character and enters, over the stand-in's wire. */
    static final class Peer {
        final DataInputStream in;
        final DataOutputStream out;

        Peer(String name) throws Exception {
            Wire.Bytes register = new Wire.Bytes().s8(1).s16(2054).str(name).str("secret").str("").s32(0).str("");
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8000/center/GameComm").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(new Wire.Bytes().raw(new byte[8]).s8(0x82).s16(1).raw("J".getBytes())
                    .s16(3).raw("1.0".getBytes()).s32(register.toByteArray().length).raw(register.toByteArray()).toByteArray());
            DataInputStream reply = new DataInputStream(http.getInputStream());
            reply.readFully(new byte[10]);                  // the server list's block: 0xFF, header, 0
            reply.readFully(new byte[reply.readInt() + 1]); // its data, then the next block's 0
            reply.readInt();
            reply.readFully(new byte[5]);                   // seq, flag, cmd, pad
            GameCanvas.readString(reply);
            String token = GameCanvas.readString(reply);
            Socket socket = new Socket("127.0.0.1", 9000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(1);
            out.writeUTF("game");
            out.writeByte(0x82);
            out.writeUTF("J");
            out.writeUTF("1.0");
            send(1, new Wire.Bytes().str(name).str(token).s32(0).str("1.0"));
            send(5, new Wire.Bytes().str(name).s8(0).s8(0).s8(0));
            DataInputStream heroes = next(1);
            while (heroes.read() == 0) {
                heroes = next(1);                           // the empty list of the login
            }
            send(4, new Wire.Bytes().s32(heroes.readInt()));
            next(5);
        }

        void send(int cmd, Wire.Bytes payload) throws IOException {
            byte[] body = new Wire.Bytes().s8(1).s16(cmd).raw(payload.toByteArray()).toByteArray();
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }

        /** The payload of the next packet cmd the stand-in sends this player. */
        DataInputStream next(int cmd) throws IOException {
            while (true) {
                in.readByte();
                byte[] block = new byte[in.readInt()];
                in.readFully(block);
                DataInputStream packet = new DataInputStream(new ByteArrayInputStream(block));
                packet.readByte();
                if (packet.readByte() == 1 && packet.readShort() == cmd) {
                    packet.readByte();
                    return packet;
                }
            }
        }

        String nextLine() throws IOException {
            DataInputStream line = next(138);
            line.readInt();
            return GameCanvas.readString(line);
        }
    }

    /** Types account and password into the open login or registration form. */
    private static void fillForm(String account, String password) throws Exception {
        Emulated.press(-1);
        Emulated.press(-5);
        Emulated.type(account);
        Emulated.press(-2);
        Emulated.press(-5);
        Emulated.type(password);
    }
}
