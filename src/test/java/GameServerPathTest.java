import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals("Hero", ((Object[]) GameCanvas.friendList.firstElement())[0]);
        Emulated.press(-5);
        Emulated.waitFor("the map", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.gameState == 4 && GameCanvas.loadStep == 2 && Loader.loaded
                        && BasePanel.menuState.menuId == 0;
            }
        });
        Npc me = Player.playerState;
        assertEquals(1001, GameCanvas.mapView.id);
        assertEquals(20, me.type);                  // the stand-in's revive point, cell (20, 15)
        assertEquals(15, me.subType);
        assertTrue(Holder.isOpen(me.type, me.subType));
        assertEquals(16 * 20 + 8, me.posX);
        assertEquals(16 * 15 + 8, me.posY);
        Emulated.tap(10, 10);                       // the HUD's own portrait opens the character menu
        Emulated.waitForMenu(1);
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
