/*
 * Exercises the social menu 3 and the town NPCs' guild, marriage and school services by pressing
 * keys in the emulated client. It checks the requests recorded on the wire and the menus, rows and
 * dialogs shown. The world and a town map with three service NPCs are loaded once. Before every
 * test, dialogs are cleared, the duel flag is set, menus are closed, and a fixed state is pushed:
 * nobody nearby, no team, no guild, and the own player "hero", uid 7, at level 5. Helpers build
 * replies in the layouts the client parses and wrap the key paths to each menu.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/** §13 Social: the social menu 3 and what hangs under it, invitations, guild and NPC services. */
public class SocialTest {
    /**
     * Key of the town: written twice in reply 82, awaited as currentMapKey and echoed in reply 88.
     */
    static final int KEY = 2002;
    private static Wire wire;

    @Before
    public void home() throws Exception {
        // The field is static, so only the first test loads the town.
        if (wire == null) {
            wire = World.enter();
            // A map whose NPCs offer the social services: guild (type 20), marriage (41), a school (4).
            Wire.Bytes map = new Wire.Bytes().str("town").s8(20).s8(12);
            for (int i = 0; i < 240; i++) {
                map.s16(1);
            }
            // One entry named revive, with the short 2 × 12 + 2 = 26 and a zero short.
            map.s8(1).s16(2 * 12 + 2).s16(0).str("revive");
            // NPCs 11, 12 and 13 have types 20, 41 and 4. talkTo picks them by these ids.
            map.s8(3).s16(11).str("steward").s8(20).s8(0).s32(0).s8(7).s8(5);
            map.s16(12).str("matchmaker").s8(41).s8(0).s32(0).s8(4).s8(8);
            map.s16(13).str("master").s8(4).s8(0).s32(0).s8(1).s8(5);
            byte[] blob = map.s8(0).toByteArray();
            Wire.push(82, new Wire.Bytes().s16(KEY).s8(-1).s32(2 + blob.length).s16(KEY).raw(blob));
            // Reply 88 goes out only once the client shows the town key and has sent request 88.
            Emulated.waitFor("the town", new Emulated.Condition() {
                public boolean holds() {
                    return GameCanvas.currentMapKey == KEY && wire.sent(88);
                }
            });
            wire.reply(88, new Wire.Bytes().s16(KEY));
        }
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // playerMenuRowsFollowRankLevelAndSwitch turns the duel switch off through settings, so it
        // is set again before each test.
        GameCanvas.featureFlags[1] = true;
        // The soft key is pressed while a reply is awaited or a menu is open, at most eight times.
        for (int i = 0; i < 8 && (GameCanvas.awaitingReply || menu() != 0); i++) {
            Emulated.press(-7);
        }
        assertEquals(0, menu());
        wire.forget();
        // Messages 0, 18 and 37 empty the nearby list, the team and the guild. player then resets
        // the own uid 7 to level 5.
        Wire.push(0, new Wire.Bytes().s8(0));
        Wire.push(18, new Wire.Bytes().s8(0));
        Wire.push(37, guild(0));
        player(7, "hero", 5);
    }

    static int menu() {
        return BasePanel.menuState.menuId;
    }

    /**
     * Keys go in order with no wait between them, so each must act on the screen the previous one
     * left.
     */
    static void keys(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            Emulated.press(codes[i]);
        }
    }

    /** Waits until the dialog on top is shown, so keys go to it. */
    static void shown() throws Exception {
        Emulated.waitFor("a dialog", new Emulated.Condition() {
            public boolean holds() {
                return GameCanvas.dialogMode;
            }
        });
    }

    static String[] rows() {
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    /** Waits until the client has drawn the list the server sent, with this text on row n. */
    static void waitRow(final int n, final String text) throws Exception {
        Emulated.waitFor("row " + n + " " + text, new Emulated.Condition() {
            public boolean holds() {
                // The length check keeps the lookup from throwing before the rows arrive.
                return BasePanel.menuState.step == 1 && rows().length > n && rows()[n].equals(text);
            }
        });
    }

    /**
     * Slot 1 of the menu data holds the menu's subject, such as the GuildMember in the player menu
     * 38.
     */
    static Object target() {
        return ((Object[]) BasePanel.menuState.data)[1];
    }

    /** Reply 7: a player's name, title, guild, class and level. */
    static void player(int uid, String name, int level) throws Exception {
        // Passing uid 7 changes the own player. The rank test raises it to level 15 this way.
        Wire.push(7, new Wire.Bytes().s8(1).s32(uid).str(name).str("").str("").s8(1).s8(level).s32(100).s16(10));
    }

    /** Reply 37: the own guild's info at a rank (0 = no guild). */
    static Wire.Bytes guild(int rank) throws Exception {
        // The rank byte is the fourth field. Rank 1 is what founding a guild gives, so lower
        // numbers rank higher.
        return new Wire.Bytes().str(rank == 0 ? "" : "Wolves").str("elder").s32(5).s8(rank).s8(2).s32(6).s32(7).s32(8).s32(9);
    }

    /** Reply 6: a player's details, asked for when the client first needs his stats. */
    static void details(int uid, String name) throws Exception {
        // After the header: eight zero ints, the ints 100 and 100, the shorts 10 and 10, and
        // eleven zero shorts.
        Wire.Bytes b = new Wire.Bytes().s32(uid).str(name).str("").s8(1).s8(0).s8(0).s8(20);
        for (int i = 0; i < 8; i++) {
            b.s32(0);
        }
        b.s32(100).s32(100).s16(10).s16(10);
        for (int i = 0; i < 11; i++) {
            b.s16(0);
        }
        wire.reply(6, b.str("").s8(0).str("").str("").str(""));
    }

    /** Opens the player menu 38 on a nearby player through 社交 / 附近. */
    static void nearby(int uid, String name) throws Exception {
        player(uid, name, 20);
        // A nearby list holding only this uid. The keys then go through the social menu, '1', and
        // OK on the first row.
        Wire.push(0, new Wire.Bytes().s8(1).s32(uid));
        keys(-7, 51, 49, -5);
        // The details reply is sent only when the client asks for them.
        if (wire.sent(6)) {
            details(uid, name);
        }
        assertEquals(38, menu());
    }

    /** Taps an NPC of the map to select it, talks to it with the fire key and answers the talk request 162. */
    static void talkTo(int entryId) throws Exception {
        // Mirrors NpcQuestTest.talk but answers the talk request 162 with no players.
        Npc unit = Loader.findMenuEntry(entryId).unit;
        // A second tap on the target would already talk.
        if (Player.playerState.targetNpc != unit) {
            World.target(unit);
        }
        assertSame(unit, Player.playerState.targetNpc);
        keys(-5);
        wire.reply(162, new Wire.Bytes().s8(0));
        assertEquals(24, menu());
    }

    /** Moves down to the NPC row with this label and chooses it. */
    static void choose(String label) throws Exception {
        String[] rows = rows();
        // Starts from row 0 and presses down i times. Unlike NpcQuestTest.choose, a missing label
        // fails with a message.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(label)) {
                for (int j = 0; j < i; j++) {
                    Emulated.press(-2);
                }
                Emulated.press(-5);
                return;
            }
        }
        fail("no row " + label);
    }

    /** The text of the dialog on top, without the buttons the client appends to it. */
    static String dialog() {
        if (GameCanvas.dialogQueue.isEmpty()) {
            return null;
        }
        String text = ((NamedEntry) GameCanvas.dialogQueue.firstElement()).message;
        // Example: "bob invites you\r..." gives "bob invites you".
        return text.indexOf('\r') < 0 ? text : text.substring(0, text.indexOf('\r'));
    }

    static String banner() {
        // The Vector's bracketed text, searched with indexOf.
        return String.valueOf(GameCanvas.topBannerPanel.lines);
    }

    @Test
    public void socialMenuDisablesGuildAndTeamWithoutThem() throws Exception {
        keys(-7, 51);
        assertEquals(3, menu());
        // The flags live beside the labels, at data[0][1]. Rows 2 and 3 are the guild and team
        // rows.
        boolean[] disabled = (boolean[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[1];
        assertTrue(disabled[2]);
        assertTrue(disabled[3]);
        // '3' and '4' are ignored, and no guild list 32 is asked for.
        keys(51, 52);
        assertEquals(3, menu());
        assertFalse(wire.sent(32));
    }

    @Test
    public void addNearbyPlayerAsFriend() throws Exception {
        nearby(55, "bob");
        assertEquals(55, ((GuildMember) target()).id);
        // '8' sends 24 with the uid and 1, and opens menu 25.
        keys(56);
        DataInputStream in = wire.last(24);
        assertEquals(55, in.readInt());
        assertEquals(1, in.readByte());
        assertEquals(25, menu());
    }

    @Test
    public void inviteNearbyPlayerToTeamAndDuel() throws Exception {
        nearby(55, "bob");
        keys(53);
        assertEquals(55, wire.last(17).readInt());
        // OK, then '4', leads to the duel request 53.
        keys(-5, 52);
        assertEquals(55, wire.last(53).readInt());
    }

    @Test
    public void playerMenuRowsFollowRankLevelAndSwitch() throws Exception {
        // Below level 15 no report, without a guild rank no recruiting.
        nearby(55, "bob");
        keys(55, 54);
        assertFalse(wire.sent(93));
        assertFalse(wire.sent(30));
        assertEquals(38, menu());
        // The duel switch (settings row 切磋开关) off: no duel either.
        keys(-7, -7, -7, 55, -2, -5);
        assertFalse(GameCanvas.featureFlags[1]);
        keys(-7, -7);
        // Level 15 and guild rank 3 make report 93 and recruit 30 work, while the duel stays
        // blocked by the switch.
        player(7, "hero", 15);
        Wire.push(37, guild(3));
        nearby(55, "bob");
        keys(52);
        assertFalse(wire.sent(53));
        keys(54);
        assertEquals(55, wire.last(30).readInt());
        keys(-5, 55);
        assertEquals(55, wire.last(93).readInt());
    }

    @Test
    public void blacklistANearbyPlayerAndDeleteHim() throws Exception {
        nearby(56, "pest");
        keys(57);
        // '9' asks first. OK then sends 24 with type 5, and deleting from the list sends type 6.
        assertTrue(dialog().indexOf("pest") >= 0);
        keys(-5);
        DataInputStream in = wire.last(24);
        assertEquals(56, in.readInt());
        assertEquals(5, in.readByte());
        wire.reply(24, new Wire.Bytes());
        // Checked after the empty reply 24. blacklist is looked up by a GuildMember built from the
        // uid alone.
        assertTrue(GuildMember.blacklist.contains(new GuildMember(56)));
        keys(-7, 54);
        assertEquals(29, menu());
        assertEquals("pest", rows()[0]);
        keys(-5, 49);
        in = wire.last(24);
        assertEquals(56, in.readInt());
        assertEquals(6, in.readByte());
        wire.reply(24, new Wire.Bytes());
        assertFalse(GuildMember.blacklist.contains(new GuildMember(56)));
    }

    @Test
    public void friendsListSwornBrotherAndTeleport() throws Exception {
        // Each friend has a uid, a name and a status. Status 89 gets the online suffix and can be
        // chosen; status 0 cannot.
        Wire.push(26, new Wire.Bytes().s8(2).s32(60).str("ami").s8(89).s32(61).str("gone").s8(0));
        keys(-7, 51, 50);
        assertEquals(26, menu());
        assertEquals("ami(\u5728\u7ebf)", rows()[0]);
        keys(-2, -5);
        assertEquals(26, menu());
        // Up from row 1 back to ami opens the friend menu 44.
        keys(-1, -5);
        assertEquals(44, menu());
        keys(54);
        DataInputStream in = wire.last(24);
        assertEquals(60, in.readInt());
        assertEquals(4, in.readByte());
        // '6' sent 24 with type 4. OK then '8' teleports with 87 and closes all menus.
        keys(-5, 56);
        assertEquals(60, wire.last(87).readInt());
        assertEquals(0, menu());
    }

    @Test
    public void breakOffWithAFriend() throws Exception {
        Wire.push(26, new Wire.Bytes().s8(1).s32(60).str("ami").s8(89));
        keys(-7, 51, 50, -5, 55);
        assertTrue(dialog().indexOf("ami") >= 0);
        keys(-5);
        DataInputStream in = wire.last(24);
        assertEquals(60, in.readInt());
        // Breaking off uses type 2, and the friends list is empty once the reply arrives.
        assertEquals(2, in.readByte());
        wire.reply(24, new Wire.Bytes());
        assertTrue(GuildMember.friends.isEmpty());
    }

    @Test
    public void enemiesListedAndDeleted() throws Exception {
        keys(-7, 51, 55);
        assertEquals(30, menu());
        // Request 105 carries 0. Row 0 "away" has status 0, so OK keeps menu 30.
        assertEquals(0, wire.last(105).readByte());
        wire.reply(105, new Wire.Bytes().s8(2).s32(61).str("away").s8(0).s32(62).str("foe").s8(89));
        waitRow(1, "foe");
        assertEquals("foe", rows()[1]);
        // Only an enemy who is online can be chosen.
        keys(-5);
        assertEquals(30, menu());
        keys(-2, -5, 50);
        DataInputStream in = wire.last(24);
        assertEquals(62, in.readInt());
        // Deleting an enemy uses type 7.
        assertEquals(7, in.readByte());
        wire.reply(24, new Wire.Bytes());
        assertFalse(GuildMember.enemies.contains(new GuildMember(62)));
    }

    @Test
    public void answerAnInvitationWithADigit() throws Exception {
        Wire.push(19, new Wire.Bytes().s32(77).str("bob invites you"));
        shown();
        // An option dialog takes only its own digits: no soft key, no 0, no 3 of two options.
        keys(-7, 48, 51);
        assertEquals("bob invites you", dialog());
        // None of the ignored keys sends 19. '2' answers with 77 and 2.
        assertFalse(wire.sent(19));
        keys(50);
        assertNull(dialog());
        DataInputStream in = wire.last(19);
        assertEquals(77, in.readInt());
        assertEquals(2, in.readByte());
    }

    @Test
    public void secondConfirmationAsksTheCode() throws Exception {
        Wire.push(120, new Wire.Bytes().s32(79).s32(3).str("give away?"));
        shown();
        // 1 asks for the code (own uid % 10000); a wrong one is refused.
        keys(49, 56, 42);
        assertFalse(wire.sent(120));
        // Fire on the code field opens the phone's text entry.
        keys(-3, -5);
        // Own uid 7 % 10000 = 7, so "7" is the right code. The earlier '8' was refused.
        Emulated.type("7");
        keys(42);
        DataInputStream in = wire.last(120);
        assertEquals(79, in.readInt());
        assertEquals(3, in.readInt());
        // The confirmation echoes both ints of 120 and then 1.
        assertEquals(1, in.readByte());
    }

    @Test
    public void teamCaptainPromotesAndLeaves() throws Exception {
        player(63, "mate", 20);
        // Reply 18 lists 7 first, so the own player is captain. onlyTheCaptainPromotes lists 63
        // first.
        Wire.push(18, new Wire.Bytes().s8(2).s32(7).s32(63));
        keys(-7, 51, 52);
        assertEquals(28, menu());
        assertEquals(4, rows().length);
        // Four rows, with the last one opening the member menu 61. '3' promotes with 22.
        keys(-2, -2, -2, -5);
        assertEquals(61, menu());
        keys(51);
        assertEquals(63, wire.last(22).readInt());
        assertEquals(3, menu());
        keys(52, -2, -5);
        // Leaving is confirmed by reply 20, after which the team list is empty.
        wire.reply(20, new Wire.Bytes());
        assertTrue(GameCanvas.playerListItems.isEmpty());
    }

    @Test
    public void followTheCaptain() throws Exception {
        player(63, "boss", 20);
        Wire.push(0, new Wire.Bytes().s8(1).s32(63));
        Wire.push(18, new Wire.Bytes().s8(2).s32(63).s32(7));
        keys(-7, 51, 52, -5);
        // Following sends 23 with true and closes the menus.
        assertTrue(wire.last(23).readBoolean());
        assertEquals(0, menu());
        wire.reply(23, new Wire.Bytes().bool(true));
        // An arrow key ends following.
        wire.forget();
        keys(-1);
        // The arrow key sends 23 with false.
        assertFalse(wire.last(23).readBoolean());
        wire.reply(23, new Wire.Bytes().bool(false));
    }

    @Test
    public void onlyTheCaptainPromotes() throws Exception {
        player(63, "boss", 20);
        Wire.push(18, new Wire.Bytes().s8(2).s32(63).s32(7));
        keys(-7, 51, 52, -2, -2, -5, 51);
        // The refusal is shown in a dialog, and no promotion request 22 is sent.
        assertEquals("\u60a8\u4e0d\u662f\u961f\u957f\uff01", dialog());
        assertFalse(wire.sent(22));
    }

    @Test
    public void guildMembersManagedByTheLeader() throws Exception {
        Wire.push(37, guild(1));
        keys(-7, 51, 51);
        assertEquals(27, menu());
        // Opening the guild menu 27 asks for the guild with 37 and for members with 32, carrying 0
        // and 20.
        assertTrue(wire.sent(37));
        DataInputStream in = wire.last(32);
        assertEquals(0, in.readInt());
        assertEquals(20, in.readInt());
        // Member reply: -1, 0, a count, then uid, name and rank for each. The member lands on row
        // 2.
        wire.reply(32, new Wire.Bytes().s32(-1).s32(0).s8(1).s32(64).str("cub").s8(6));
        waitRow(2, "cub(\u5728\u7ebf)");
        assertEquals("cub(\u5728\u7ebf)", rows()[2]);
        keys(-2, -5);
        assertEquals(225, menu());
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("Wolves") >= 0);
        keys(-7);
        keys(-2, -5);
        assertEquals(49, menu());
        // '7' in the member menu 49 opens 48, and the kick row sends 36 with the uid and 7.
        keys(55);
        assertEquals(48, menu());
        choose("5.\u8e22\u51fa\u5e2e\u4f1a");
        in = wire.last(36);
        assertEquals(64, in.readInt());
        assertEquals(7, in.readByte());
    }

    @Test
    public void guildOfficerCannotManageAHigherRank() throws Exception {
        Wire.push(37, guild(3));
        keys(-7, 51, 51);
        wire.reply(32, new Wire.Bytes().s32(-1).s32(0).s8(1).s32(64).str("vice").s8(2));
        waitRow(2, "vice(\u5728\u7ebf)");
        // Officer rank 3 tries to act on rank 2. Only a banner appears and 36 is not sent.
        keys(-2, -2, -5, 55);
        assertEquals(49, menu());
        assertTrue(banner().indexOf("\u60a8\u65e0\u8db3\u591f\u6743\u529b") >= 0);
        assertFalse(wire.sent(36));
    }

    @Test
    public void rankingsAskForTheirList() throws Exception {
        keys(-7, 51, 53);
        assertEquals(136, menu());
        keys(-2, -5);
        assertEquals(69, menu());
        // The second rankings row asks 99 with 2 and opens 69.
        assertEquals(2, wire.last(99).readByte());
        wire.reply(99, new Wire.Bytes().s8(2).str("1.bob 900").str("2.ami 800"));
        waitRow(1, "2.ami 800");
        assertEquals("2.ami 800", rows()[1]);
    }

    @Test
    public void foundAGuildAtTheSteward() throws Exception {
        talkTo(11);
        choose("\u521b\u7acb\u5e2e\u4f1a");
        assertEquals(139, menu());
        keys(-5);
        Emulated.type("Wolves");
        // The text entry 139 is submitted with -6. Reply 29 makes the player rank 1 with that
        // guild name.
        keys(-6);
        assertEquals("Wolves", GameCanvas.readString(wire.last(29)));
        wire.reply(29, new Wire.Bytes());
        assertEquals(1, Player.guildRank);
        assertEquals("Wolves", Player.self.guildName);
    }

    @Test
    public void guildOperationsAreConfirmedFirst() throws Exception {
        talkTo(11);
        choose("\u6350\u732e2\u5343");
        assertTrue(dialog().indexOf("\u6350\u732e2\u5343") >= 0);
        keys(-5);
        // Confirming the donation sends 33 with 4.
        assertEquals(4, wire.last(33).readByte());
    }

    @Test
    public void askAnAllyForHelp() throws Exception {
        talkTo(11);
        choose("\u540c\u76df\u5217\u8868");
        assertEquals(226, menu());
        wire.reply(145, new Wire.Bytes().s8(1).s32(90).str("Bears"));
        waitRow(0, "Bears");
        assertEquals("Bears", rows()[0]);
        // OK and then '1' ask the ally for help with 146, 90 and 1.
        keys(-5, 49);
        DataInputStream in = wire.last(146);
        assertEquals(90, in.readInt());
        assertEquals(1, in.readByte());
    }

    @Test
    public void searchAGuildAndDeclareWar() throws Exception {
        talkTo(11);
        choose("\u5e2e\u4f1a\u641c\u7d22");
        assertEquals(139, menu());
        keys(-5);
        Emulated.type("Be");
        keys(-6);
        DataInputStream in = wire.last(38);
        assertEquals("Be", GameCanvas.readString(in));
        assertEquals(0, in.readInt());
        // The search reply has the same layout as the member reply and opens the result list 156.
        wire.reply(38, new Wire.Bytes().s32(-1).s32(1).s8(1).s32(91).str("Bees"));
        assertEquals(156, menu());
        waitRow(0, "Bees");
        keys(-5, 50);
        // '2' asks about war first, and confirming sends 39 with the guild id.
        assertTrue(dialog().indexOf("\u6218\u4e89") >= 0);
        keys(-5);
        assertEquals(91, wire.last(39).readInt());
    }

    @Test
    public void marriageNeedsATeam() throws Exception {
        talkTo(12);
        choose("\u7533\u8bf7\u7ed3\u5a5a");
        assertEquals("\u5fc5\u987b\u7ec4\u961f\u624d\u80fd \u7533\u8bf7\u7ed3\u5a5a", dialog());
        keys(-5, -7);
        player(63, "bride", 20);
        // A team with 63 lets the application go out as 27 with 4.
        Wire.push(18, new Wire.Bytes().s8(2).s32(7).s32(63));
        talkTo(12);
        choose("\u7533\u8bf7\u7ed3\u5a5a");
        keys(-5);
        assertEquals(4, wire.last(27).readByte());
    }

    @Test
    public void joinASchool() throws Exception {
        talkTo(13);
        choose("\u5b66\u4e60\u6e05\u98ce\u5be8\u6b66\u529f");
        assertTrue(dialog().indexOf("\u6e05\u98ce\u5be8") >= 0);
        keys(-5);
        // The type-4 master sends 58 with 4, like the elder does in NpcQuestTest.
        assertEquals(4, wire.last(58).readByte());
    }
}
