/*
 * Drives the client's trading screens end to end against a scripted Wire: the mall, an NPC shop, a
 * friend's shop, storage, the auction search, bidding, withdrawing and selling, the gold market
 * and the notice board. enter() builds one game session for the whole class from a bag, mall
 * sections, one friend and a map with three function NPCs, and it shares the same Wire with
 * MailTest. Before each test, backToTheMap closes every menu and clears the wire's record. Tests
 * press keys through Emulated and reply to the command the client is expected to have sent. They
 * then read the sent payload back field by field, in the order the client wrote it.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** §11: mall 4/73, NPC shop 125, player shop 32, storage 95, auction 18/103/241, gold market 126. */
public class TradeTest {
    /**
     * The one connection for every test; enter() sets it, and the helpers and tests read it
     * through wire.last, wire.sent and wire.reply.
     */
    static Wire wire;

    @BeforeClass
    public static void enter() throws Exception {
        wire = World.enter();
        // MailTest's helpers (waitMenu, element, button, dialog) work on this wire, so it has to
        // be set before any of them run.
        MailTest.wire = wire;
        // The bag: 5 herbs and a sword whose name data marks it 已绑定 (bound).
        // A prop (category 21) that can be used and switches auto-combat (kind 5) goes to the props list.
        Wire.push(44, new Wire.Bytes().s8(3).s8(1).s32(900).s16(0).str("herb").s8(3).s32(0).s8(5)
                .s8(50).s32(901).s16(0).str("sword").s8(4).s32(8).raw(new byte[] {0, 0, 0, 3, 0, 0, 0, 0}).s8(1)
                .s8(21).s32(930).s16(0x8005).str("charm").s8(5).s32(0).s8(1));
        // Mall sections (asked at map entry) and one online friend.
        wire.reply(118, new Wire.Bytes().s8(2).s8(3).str("drugs").s8(5).str("mounts"));
        wire.reply(26, new Wire.Bytes().s8(1).s32(77).str("Bob").s8(89));
        // World's map with NPCs 2 grocer (52: shop), 3 keeper (50: storage), 4 broker (56: gold market).
        byte[] world = World.map();
        // Keeps all but the last 19 bytes of World's map; the rebuilt map appends a count of 3 and
        // the records for NPC ids 2, 3 and 4 after that head, then a closing zero byte.
        byte[] head = new byte[world.length - 19];
        System.arraycopy(world, 0, head, 0, head.length);
        byte[] map = new Wire.Bytes().raw(head).s8(3).s16(2).str("grocer").s8(52).s8(0).s32(0).s8(6).s8(6)
                .s16(3).str("keeper").s8(50).s8(0).s32(0).s8(8).s8(2).s16(4).str("broker").s8(56).s8(0).s32(0).s8(2).s8(8)
                .s8(0).toByteArray();
        // The length field is 2 + map.length because the second World.KEY short, 2 bytes, is
        // written right before the map bytes; for example, a 100-byte map gives a length of 102.
        Wire.push(82, new Wire.Bytes().s16(World.KEY).s8(-1).s32(2 + map.length).s16(World.KEY).raw(map));
        wire.reply(88, new Wire.Bytes().s16(World.KEY));
        Wire.push(136, new Wire.Bytes().s8(5).s8(4));
    }

    @Before
    public void atTheMap() throws Exception {
        backToTheMap();
    }

    /**
     * Clears queued and open dialogs first, since an open dialog would take the -7 presses meant
     * for the menus. It then presses -7 until menu 0 is up and calls forget, so that later
     * wire.last and wire.sent calls see only the current test's traffic.
     */
    static void backToTheMap() throws Exception {
        GameCanvas.dialogQueue.removeAllElements();
        GameCanvas.dialogMode = false;
        // Has no limit: a menu that -7 never closes leaves the test looping here.
        while (BasePanel.menuState.menuId != 0) {
            Emulated.press(-7);
        }
        wire.forget();
    }

    /**
     * Each key becomes a separate Emulated.press, in the given order, so a call describes a whole
     * key sequence.
     */
    static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            Emulated.press(keys[i]);
        }
    }

    /**
     * menuState.data is an Object[] whose first element is another Object[]; the String[] of row
     * labels sits at its index 0, and, as anEmptyNoticeBoardStillOffersPosting reads, a boolean[]
     * sits at index 1.
     */
    static String[] rows() {
        return (String[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[0];
    }

    /** Menu 66 (交易), the next to last row of the system menu, then the given row key. */
    static void trade(int key) throws Exception {
        // The presses move from the map to that system-menu row and confirm it; waitMenu(66)
        // blocks until the trade menu is up, so the row key cannot arrive too early.
        press(-7, -1, -1, -1, -5);
        MailTest.waitMenu(66);
        press(key);
    }

    /** Taps an NPC twice (target, then talk), answers the request its function sends, and picks its first row. */
    static void talk(int id, int cmd, Wire.Bytes answer) throws Exception {
        // The NPC's menu entry gives its unit, whose map position yields the tap point and whose
        // identity is compared with the player's target.
        MenuEntry npc = Loader.findMenuEntry(id);
        // The second tap talks to a targeted NPC; one still targeted from before talks at the first.
        if (Player.playerState.targetNpc != npc.unit) {
            World.target(npc.unit);
        }
        // Map position minus scroll gives screen coordinates, with a vertical offset of 50 - 20;
        // for example, posY 120 with scrollY 40 taps y = 110.
        Emulated.tap(npc.unit.posX - Screen.scrollX, 50 + npc.unit.posY - Screen.scrollY - 20);
        // Replies only if the tap really sent cmd; a cmd of 0, as the broker is given, skips the
        // reply, and the test answers the broker's request itself.
        if (cmd > 0 && wire.sent(cmd)) {
            wire.reply(cmd, answer);
        }
        // Waits for any menu at all, because the NPC may open its function directly or first show
        // a list.
        Emulated.waitFor("the NPC", new Emulated.Condition() {
            public boolean holds() {
                return BasePanel.menuState.menuId != 0;
            }
        });
        // An NPC with one function and no quests runs it at once.
        if (BasePanel.menuState.menuId == 24) {
            MailTest.waitMenu(24);
            press(-5);
        }
    }

    @Test
    public void mallSectionAsksForItsGoodsAndAnItemIsBoughtInTheAmountTyped() throws Exception {
        press(-7, 52);
        MailTest.waitMenu(4);
        assertEquals("mounts", rows()[1]);
        press(-2, -5);
        // The section is sent by its id from the command 118 reply in enter(), 5 for mounts, not
        // by its row index 1.
        assertEquals(5, wire.last(116).readByte());
        assertEquals(73, BasePanel.menuState.menuId);
        // One goods entry for item 950; it lands in ItemData.mallItems, which the goods grid 73
        // reads.
        wire.reply(116, new Wire.Bytes().s8(1).s16(45).s8(0).s8(21).s32(950).s16(0).str("pony").s8(6).s32(0));
        assertEquals("pony", ((ItemStack) ItemData.mallItems.elementAt(0)).data.itemName);
        press(-1, -5);
        MailTest.waitMenu(74);
        // The digit keys 49 to 52 pick rows 1 to 4 of a popup, so 49 takes the first row and opens
        // quantity popup 41 for item 950.
        assertEquals("1.\u8d2d\u4e70", rows()[0]);
        press(49);
        assertEquals(41, BasePanel.menuState.menuId);
        assertEquals(950, Screen.selectedItem.data.itemId);
        amount(0, "3");
        press(-6);
        // Command 119 carries the menu the action came from (74), the item id and the typed
        // amount, in that order; after the send the client is back on goods list 73.
        DataInputStream in = wire.last(119);
        assertEquals(74, in.readByte());
        assertEquals(950, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(73, BasePanel.menuState.menuId);
    }

    @Test
    public void mallItemIsGivenToAFriendOrWishedFor() throws Exception {
        press(-7, 52);
        MailTest.waitMenu(4);
        press(-5);
        wire.reply(116, new Wire.Bytes().s8(1).s16(45).s8(0).s8(21).s32(950).s16(0).str("pony").s8(6).s32(0));
        press(-1, -5);
        MailTest.waitMenu(74);
        // Key 51, row 3, opens friend list 89, filled from the command 26 reply in enter(); its
        // only friend, id 77, is sent as the receiver after the item id.
        press(51);
        MailTest.waitMenu(89);
        press(-5);
        DataInputStream in = wire.last(119);
        assertEquals(89, in.readByte());
        assertEquals(950, in.readInt());
        assertEquals(77, in.readInt());
        assertEquals(73, BasePanel.menuState.menuId);
        press(-5);
        MailTest.waitMenu(74);
        // Key 52, row 4, opens menu 88; only its leading byte 88 in command 119 is checked.
        press(52);
        MailTest.waitMenu(88);
        press(-5);
        assertEquals(88, wire.last(119).readByte());
    }

    @Test
    public void mallGridMovesBetweenGoodsAndPropsAndAPropOffersItsOwnActions() throws Exception {
        press(-7, 52);
        MailTest.waitMenu(4);
        press(-5);
        wire.reply(116, new Wire.Bytes().s8(1).s16(45).s8(0).s8(21).s32(950).s16(0).str("pony").s8(6).s32(0));
        // From the goods grid, -1 then -2 moves into the props list, whose only entry is the charm
        // 930 that the enter() comment describes as a prop.
        press(-1, -2, -5);
        MailTest.waitMenu(74);
        assertEquals(930, Screen.selectedItem.data.itemId);
        String[] rows = rows();
        assertEquals("1.\u4f7f\u7528", rows[0]);
        // Either of two label endings is accepted, so the check does not depend on which state the
        // auto-combat toggle is in.
        assertTrue(rows[1].endsWith("\u5f00\u542f") || rows[1].endsWith("\u5173\u95ed"));
    }

    @Test
    public void npcShopSellsTheAmountTypedAndKeepsItsCountWhenThePopupIsLeft() throws Exception {
        // The shop reply for command 52 lists tea 960 with attributes 15 and carries no 99, yet
        // the listed stack's count comes out as 99.
        talk(2, 52, new Wire.Bytes().s8(1).s32(960).str("tea").s8(2).s8(1).s16(15));
        assertEquals(125, BasePanel.menuState.menuId);
        ItemStack tea = (ItemStack) ((java.util.Vector) BasePanel.menuState.data).elementAt(0);
        assertEquals(99, tea.count);
        assertEquals(15, tea.data.attributes);
        press(-1, -5);
        MailTest.waitMenu(40);
        assertEquals("1.\u8d2d\u4e70", rows()[0]);
        press(49);
        assertEquals(41, BasePanel.menuState.menuId);
        // The quantity popup holds the very ItemData of the listed stack rather than a copy, which
        // assertSame checks.
        assertSame(tea.data, Screen.selectedItem.data);
        amount(0, "200");
        // Leaving the popup with -7 after typing 200 sends nothing and leaves the listed count at
        // 99.
        press(-7);
        assertEquals(99, tea.count);
        press(49);
        amount(0, "5");
        press(-6);
        // The NPC shop uses the same command 119 as the mall, led by its popup 40 instead of 74.
        DataInputStream in = wire.last(119);
        assertEquals(40, in.readByte());
        assertEquals(960, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(125, BasePanel.menuState.menuId);
    }

    @Test
    public void storageListsStoredItemsWithTakeOutAndOwnItemsWithPutIn() throws Exception {
        // The storage reply for command 50 lists ore 970 with 40 as its last int, the price that
        // pricingAStoredItem later finds in the pricing list; it fills ItemData.storageItems.
        talk(3, 50, new Wire.Bytes().s8(1).s32(970).str("ore").s8(2).s8(7).s32(40));
        assertEquals(95, BasePanel.menuState.menuId);
        assertEquals("ore", ((ItemStack) ItemData.storageItems.elementAt(0)).data.itemName);
        press(-1, -5);
        MailTest.waitMenu(99);
        assertEquals("1.\u53d6\u51fa", rows()[0]);
        // After the popup closes, -2 moves from the stored list to the bag list, where the same
        // menu 99 acts on the bag's first item, herb 900.
        press(-7, -2, -5);
        MailTest.waitMenu(99);
        assertEquals("1.\u5b58\u5165", rows()[0]);
        assertEquals(900, Screen.selectedItem.data.itemId);
    }

    @Test
    public void storingAndTakingOutSendTheItemAndAmountAndAskForTheStorageAgain() throws Exception {
        Wire.Bytes ore = new Wire.Bytes().s8(1).s32(970).str("ore").s8(2).s8(7).s32(40);
        talk(3, 50, ore);
        press(-1, -5);
        MailTest.waitMenu(99);
        press(49);
        amount(0, "4");
        // The stored row sends 97 with ore 970, the bag row below sends 96 with herb 900, and both
        // are followed by the client asking for the storage again with command 50.
        wire.forget();
        press(-6);
        DataInputStream in = wire.last(119);
        assertEquals(97, in.readByte());
        assertEquals(970, in.readInt());
        assertEquals(4, in.readInt());
        // Answering the repeated command 50 puts the client back on storage menu 95.
        wire.reply(50, ore);
        assertEquals(95, BasePanel.menuState.menuId);
        press(-2, -5);
        MailTest.waitMenu(99);
        press(49);
        amount(0, "2");
        press(-6);
        in = wire.last(119);
        assertEquals(96, in.readByte());
        assertEquals(900, in.readInt());
        assertEquals(2, in.readInt());
        wire.reply(50, ore);
    }

    @Test
    public void sellingInAShopSendsTheItemAndAmount() throws Exception {
        press(-7, 51, 50);
        MailTest.waitMenu(26);
        press(-5);
        MailTest.waitMenu(44);
        press(50);
        // The friend's shop is empty here, so -5 acts on the bag's first item, herb 900, and popup
        // 92 sells it as 93 in command 119; the client then returns to shop menu 32.
        wire.reply(95, new Wire.Bytes().s8(0));
        press(-5);
        MailTest.waitMenu(92);
        press(49);
        amount(0, "2");
        press(-6);
        DataInputStream in = wire.last(119);
        assertEquals(93, in.readByte());
        assertEquals(900, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(32, BasePanel.menuState.menuId);
    }

    @Test
    public void friendsShopAsksForTheirGoods() throws Exception {
        press(-7, 51, 50);
        MailTest.waitMenu(26);
        press(-5);
        MailTest.waitMenu(44);
        press(50);
        assertEquals(32, BasePanel.menuState.menuId);
        // Command 95 carries the shop owner's id, 77, the one friend from enter().
        assertEquals(77, wire.last(95).readInt());
        wire.reply(95, new Wire.Bytes().s8(1).s32(980).str("silk").s8(2).s8(3).s32(25));
        press(-1, -5);
        MailTest.waitMenu(92);
        assertEquals("1.\u8d2d\u4e70", rows()[0]);
        assertEquals(980, Screen.selectedItem.data.itemId);
    }

    @Test
    public void goldMarketListsTheOrders() throws Exception {
        // The broker's function sends command 111 on its own, so talk gets no answer, and the
        // reply is given below once menu 126 is open.
        talk(4, 0, null);
        assertTrue(wire.sent(111));
        assertEquals(126, BasePanel.menuState.menuId);
        // Two orders: id 1 with side 1, 10 units at 120, and id 2 with side -2, 3 units at 130;
        // row 0 shows the first order.
        wire.reply(111, new Wire.Bytes().s8(2).s32(1).s8(1).s32(10).s32(120).s32(2).s8(-2).s32(3).s32(130));
        MailTest.waitMenu(126);
        assertEquals("\u4e7010\u624b\u91d1 \u5355\u4ef7120", rows()[0]);
        press(-5);
        MailTest.waitMenu(127);
        assertEquals("1.\u4e70\u91d1", rows()[0]);
        // Key 51 on order menu 127 opens list 128 with the side -2 order; selecting it reopens 127
        // with a different first row, the row ownGoldOrderIsCancelled presses to send command 112.
        press(51);
        MailTest.waitMenu(128);
        assertEquals("\u53563\u624b\u91d1 \u5355\u4ef7130", rows()[0]);
        press(-5);
        MailTest.waitMenu(127);
        assertEquals("1.\u4e2d\u6b62", rows()[0]);
    }

    /** Auction search form 18: type 帽子 and the name, then 搜索; answers cmd 64 with one listing. */
    static Auction search() throws Exception {
        trade(51);
        MailTest.waitMenu(18);
        // Element 17 choice 0 picks the first type, and element 2 index 0 focuses the first text
        // field, where 12 is typed.
        MailTest.element(17, 0);
        MailTest.element(2, 0);
        Emulated.type("12");
        MailTest.button("\u641c\u7d22");
        assertEquals(111, BasePanel.menuState.menuId);
        DataInputStream in = wire.last(64);
        // The first two bytes of command 64 are 0 and 12; the paging test skips these same two
        // bytes before the name string and the start index.
        assertEquals(0, in.readByte());
        assertEquals(12, in.readByte());
        // A results page: two leading ints (-1 and 0), then one listing, id 300 named cap.
        wire.reply(64, new Wire.Bytes().s32(-1).s32(0).s8(1).s32(300).str("cap"));
        MailTest.waitMenu(111);
        press(-5);
        MailTest.waitMenu(222);
        // Key 49 on listing menu 222 asks command 65 for the details of listing 300.
        press(49);
        Auction cap = (Auction) BasePanel.menuState.data;
        assertEquals(300, wire.last(65).readInt());
        // The details end with the ints 100, 500 and 0; the bid tests show that 100 acts as the
        // current price (a refused bid of 90 refills the field with 101) and that the buy-out
        // button sends 500.
        wire.reply(65, new Wire.Bytes().s32(300).str("cap").s8(1).s32(910).str("cap").s8(1).str("8h").s32(100).s32(500).s32(0));
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("100") >= 0);
        return cap;
    }

    @Test
    public void auctionSearchFindsAListingAndABidIsSent() throws Exception {
        search();
        MailTest.element(2, 0);
        Emulated.type("150");
        MailTest.button("\u7ade\u62cd");
        // Command 67 carries the listing id, then the bid.
        DataInputStream in = wire.last(67);
        assertEquals(300, in.readInt());
        assertEquals(150, in.readInt());
    }

    @Test
    public void auctionRefusesAnEmptySearchAndABidBelowThePrice() throws Exception {
        trade(51);
        MailTest.waitMenu(18);
        MailTest.button("\u641c\u7d22");
        // With neither a type nor a name given, the form shows a dialog and never sends command
        // 64.
        assertEquals("\u7c7b\u578b\u548c\u7269\u54c1\u540d\u5b57\u5fc5\u987b\u6709\u4e00\u9879\u4e0d\u4e3a\u7a7a\uff01", MailTest.dialog());
        assertFalse(wire.sent(64));
        backToTheMap();
        search();
        MailTest.element(2, 0);
        Emulated.type("90");
        MailTest.button("\u7ade\u62cd");
        assertEquals("\u4f60\u7ade\u6807\u7684\u4ef7\u683c\u4f4e\u4e8e\u5f53\u524d\u4ef7\uff01", MailTest.dialog());
        // The refused bid 90 is replaced by 101, the current price 100 plus one, and nothing is
        // sent.
        assertEquals("101", ActionHandler.inputText);
        assertFalse(wire.sent(67));
        Emulated.press(-5);
        MailTest.button("\u4e00\u53e3\u4ef7");
        DataInputStream in = wire.last(67);
        in.readInt();
        // The buy-out button goes through the same command 67, sending the listing's 500 as the
        // amount.
        assertEquals(500, in.readInt());
    }

    @Test
    public void ownListingCanBeWithdrawn() throws Exception {
        trade(51);
        MailTest.waitMenu(18);
        MailTest.button("\u5df2\u62cd\u5356");
        assertEquals(241, BasePanel.menuState.menuId);
        // The command 59 reply holds a count of 2, then two listing records, each led by s16(59)
        // and a zero byte: ring 310 and cap 311.
        wire.reply(59, new Wire.Bytes().s8(2).s16(59).s8(0).s32(310).str("ring").s8(1).s32(920).str("ring").s8(1)
                .str("2h").s32(70).s32(200).s32(0).s16(59).s8(0).s32(311).str("cap").s8(1).s32(910).str("cap").s8(1)
                .str("8h").s32(90).s32(300).s32(0));
        MailTest.waitMenu(241);
        assertEquals("ring", rows()[0]);
        press(-5, 49);
        assertEquals(310, wire.last(65).readInt());
        wire.reply(65, new Wire.Bytes().s32(310).str("ring").s8(1).s32(920).str("ring").s8(1).str("2h").s32(70).s32(200).s32(0));
        MailTest.button("\u53d6\u6d88");
        DataInputStream in = wire.last(67);
        assertEquals(310, in.readInt());
        // Withdrawing sends command 67 with -1 as the amount; the client then drops listing 310
        // from Auction.auctions, leaving cap as the only row.
        assertEquals(-1, in.readInt());
        assertEquals(1, Auction.auctions.size());
        MailTest.waitMenu(241);
        assertEquals(1, rows().length);
        assertEquals("cap", rows()[0]);
    }

    /** Sale form 103 (menu 66 row 4) with the bag's first item (herb) or second (the bound sword). */
    static void saleForm(int moves) throws Exception {
        trade(52);
        MailTest.waitMenu(103);
        // button(null) opens bag picker 42; each -4 press moves one item along, so 0 moves keeps
        // the herb and 1 move reaches the bound sword.
        MailTest.button(null);
        MailTest.waitMenu(42);
        for (int i = 0; i < moves; i++) {
            press(-4);
        }
        press(-5);
        MailTest.waitMenu(103);
    }

    @Test
    public void auctionSaleSendsItemPricesAndHours() throws Exception {
        saleForm(0);
        MailTest.element(2, 0);
        Emulated.type("100");
        MailTest.element(2, 1);
        Emulated.type("300");
        MailTest.element(17, 1);
        MailTest.button("\u5f00\u59cb\u62cd\u5356");
        // Field order of command 66: item id 900, byte 5, starting price 100, the second price
        // 300, then byte 12 for the second time choice made with element 17 choice 1; afterwards
        // attachmentText is empty.
        DataInputStream in = wire.last(66);
        assertEquals(900, in.readInt());
        assertEquals(5, in.readByte());
        assertEquals(100, in.readInt());
        assertEquals(300, in.readInt());
        assertEquals(12, in.readByte());
        assertEquals("", ActionHandler.attachmentText);
    }

    @Test
    public void auctionSaleRefusesMissingPartsAndBoundItems() throws Exception {
        // The search form's nine type choices were left behind; the sale form must still open with its three.
        trade(51);
        MailTest.waitMenu(18);
        MailTest.element(17, 0);
        backToTheMap();
        trade(52);
        MailTest.waitMenu(103);
        // Each submit missing a required part shows its own dialog. The cases prove the order of
        // the checks: item first, then bound, then starting price, then time. The bound sword, for
        // example, also lacks prices and time, yet it gets the bound message.
        MailTest.button("\u5f00\u59cb\u62cd\u5356");
        assertEquals("\u4f60\u8fd8\u6ca1\u6709\u63d0\u4ea4\u62cd\u5356\u7269\u54c1\uff01", MailTest.dialog());
        backToTheMap();
        saleForm(1);
        MailTest.button("\u5f00\u59cb\u62cd\u5356");
        assertEquals("\u4e0d\u53ef\u4ee5\u62cd\u5356\u8be5\u7269\u54c1", MailTest.dialog());
        backToTheMap();
        saleForm(0);
        MailTest.button("\u5f00\u59cb\u62cd\u5356");
        assertEquals("\u4f60\u8fd8\u6ca1\u6709\u586b\u5199\u8d77\u62cd\u4ef7\uff01", MailTest.dialog());
        Emulated.press(-5);
        MailTest.element(2, 0);
        Emulated.type("100");
        MailTest.element(2, 1);
        Emulated.type("300");
        MailTest.button("\u5f00\u59cb\u62cd\u5356");
        assertEquals("\u4f60\u8fd8\u6ca1\u6709\u9009\u62e9\u62cd\u5356\u65f6\u95f4\uff01", MailTest.dialog());
        // None of the refused submits sent command 66.
        assertFalse(wire.sent(66));
    }

    /** Types text into the nth input field of the open quantity popup (Screen.listBox). */
    static void amount(int nth, String text) throws Exception {
        // Each inputEntries element is an Object[] whose first element is the listBox index of
        // that field; -4 steps until the selection reaches it (with no limit), -5 opens the field
        // and the text is typed.
        int index = ((Integer) ((Object[]) ActionHandler.inputEntries.elementAt(nth))[0]).intValue();
        while (Screen.listBox.selectedIndex != index) {
            Emulated.press(-4);
        }
        Emulated.press(-5);
        Emulated.type(text);
    }

    @Test
    public void buyingInAFriendsShopSendsOwnerItemPriceAndAmount() throws Exception {
        press(-7, 51, 50);
        MailTest.waitMenu(26);
        press(-5);
        MailTest.waitMenu(44);
        press(50);
        wire.reply(95, new Wire.Bytes().s8(1).s32(980).str("silk").s8(2).s8(3).s32(25));
        press(-1, -5);
        MailTest.waitMenu(92);
        press(49);
        amount(0, "2");
        press(-6);
        // Unlike command 119, command 96 carries owner 77, item 980 and the listed price 25 as
        // ints, and the amount 2 as a single byte.
        DataInputStream in = wire.last(96);
        assertEquals(77, in.readInt());
        assertEquals(980, in.readInt());
        assertEquals(25, in.readInt());
        assertEquals(2, in.readByte());
        assertEquals(32, BasePanel.menuState.menuId);
    }

    @Test
    public void pricingAStoredItemShowsItsPriceAndSendsTheNewOne() throws Exception {
        talk(3, 50, new Wire.Bytes().s8(1).s32(970).str("ore").s8(2).s8(7).s32(40));
        press(-1, -5);
        MailTest.waitMenu(99);
        // Key 51 opens pricing popup 98, whose lines show the current price 40 followed by >. The
        // new price 55 goes out in command 94 after a leading 1. The empty 94 reply returns the
        // client to storage 95.
        press(51);
        assertEquals(98, BasePanel.menuState.menuId);
        assertTrue(Screen.listBox.lines.toString().indexOf("40>") >= 0);
        amount(0, "55");
        press(-6);
        DataInputStream in = wire.last(94);
        assertEquals(1, in.readByte());
        assertEquals(970, in.readInt());
        assertEquals(55, in.readInt());
        wire.reply(94, new Wire.Bytes());
        assertEquals(95, BasePanel.menuState.menuId);
    }

    @Test
    public void storageAndShopRefreshAskForTheirListsAgain() throws Exception {
        talk(3, 50, new Wire.Bytes().s8(1).s32(970).str("ore").s8(2).s8(7).s32(40));
        press(-1, -5);
        MailTest.waitMenu(99);
        wire.forget();
        // Key 52 refreshes by sending command 50 again; the new reply's gem then sits at index 0
        // in place of the ore.
        press(52);
        wire.reply(50, new Wire.Bytes().s8(1).s32(971).str("gem").s8(2).s8(1).s32(0));
        assertEquals("gem", ((ItemStack) ItemData.storageItems.elementAt(0)).data.itemName);
        backToTheMap();
        Wire.Bytes tea = new Wire.Bytes().s8(1).s32(960).str("tea").s8(2).s8(1).s16(15);
        talk(2, 52, tea);
        press(-1, -5);
        MailTest.waitMenu(40);
        press(51);
        // The shop refresh asks command 52 with NPC id 2 as a short; the one-item reply leaves the
        // list at size 1, so it replaces the old list rather than adding to it.
        assertEquals(2, wire.last(52).readShort());
        wire.reply(52, tea);
        assertEquals(125, BasePanel.menuState.menuId);
        assertEquals(1, ((java.util.Vector) BasePanel.menuState.data).size());
    }

    @Test
    public void mallItemDescriptionOpensItsPanel() throws Exception {
        press(-7, 52);
        MailTest.waitMenu(4);
        press(-5);
        wire.reply(116, new Wire.Bytes().s8(1).s16(45).s8(0).s8(21).s32(950).s16(0).str("pony").s8(6).s32(0));
        press(-1, -5);
        MailTest.waitMenu(74);
        // Key 50, row 2 of the mall item's menu, opens item panel 21, whose data is the item's
        // ItemData.
        press(50);
        assertEquals(21, BasePanel.menuState.menuId);
        assertEquals(950, ((ItemData) BasePanel.menuState.data).itemId);
    }

    @Test
    public void goldMarketFromTradeAsksForOrdersAndPlacesOne() throws Exception {
        // Row key 49 on the trade menu opens gold market 126 without an NPC.
        trade(49);
        assertEquals(126, BasePanel.menuState.menuId);
        wire.reply(111, new Wire.Bytes().s8(0));
        // With no orders, -6 opens order menu 127.
        press(-6);
        MailTest.waitMenu(127);
        press(49);
        // A confirmation dialog comes first. Accepting it with -6 opens popup 131 with two fields,
        // price then quantity, which command 110 sends in that order after a leading 0.
        assertEquals("\u60a8\u8981\u8fdb\u884c \u4e70\u91d1 \u5417\uff1f", MailTest.dialog());
        press(-6);
        assertEquals(131, BasePanel.menuState.menuId);
        amount(0, "120");
        amount(1, "3");
        press(-6);
        DataInputStream in = wire.last(110);
        assertEquals(0, in.readByte());
        assertEquals(120, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(126, BasePanel.menuState.menuId);
    }

    @Test
    public void ownGoldOrderIsCancelledAndTheListAskedAgain() throws Exception {
        trade(49);
        wire.reply(111, new Wire.Bytes().s8(2).s32(1).s8(1).s32(10).s32(120).s32(3).s8(-2).s32(3).s32(130));
        MailTest.waitMenu(126);
        press(-5);
        MailTest.waitMenu(127);
        press(51);
        MailTest.waitMenu(128);
        press(-5);
        MailTest.waitMenu(127);
        wire.forget();
        press(49);
        // Cancelling sends command 112 with order id 3; after forget, wire.sent(111) shows the
        // list was asked for again.
        assertEquals(3, wire.last(112).readInt());
        assertTrue(wire.sent(111));
        assertEquals(126, BasePanel.menuState.menuId);
    }

    @Test
    public void noticeBoardListsNoticesShowsOneAndPostsOne() throws Exception {
        trade(50);
        // Opening the board sends command 104 led by the short -2; the reply lists one board, id
        // 7, named market.
        assertEquals(-2, wire.last(104).readShort());
        wire.reply(104, new Wire.Bytes().s8(1).s32(7).str("market"));
        MailTest.waitMenu(148);
        press(-5);
        // Selecting a board sends command 133 with its id as a byte, 7.
        assertEquals(7, wire.last(133).readByte());
        wire.reply(133, new Wire.Bytes().s8(1).s32(40).str("sale").str("cheap tea"));
        MailTest.waitMenu(149);
        press(-5);
        MailTest.waitMenu(150);
        press(49);
        assertEquals(151, BasePanel.menuState.menuId);
        assertTrue(Screen.dialogPanel.lines.toString().indexOf("cheap tea") >= 0);
        // After -7 and key 50 the post form 152 opens; its two fields go out in command 132 after
        // the board id, each as a string that GameCanvas.readString reads back.
        press(-7, 50);
        assertEquals(152, BasePanel.menuState.menuId);
        MailTest.element(2, 0);
        Emulated.type("ad");
        MailTest.element(2, 1);
        Emulated.type("buy ore");
        press(-6);
        DataInputStream in = wire.last(132);
        assertEquals(7, in.readByte());
        assertEquals("ad", GameCanvas.readString(in));
        assertEquals("buy ore", GameCanvas.readString(in));
    }

    @Test
    public void noticeBoardRefreshesAndItsMenuCancels() throws Exception {
        trade(50);
        wire.reply(104, new Wire.Bytes().s8(1).s32(7).str("market"));
        MailTest.waitMenu(148);
        press(-5);
        wire.reply(133, new Wire.Bytes().s8(1).s32(40).str("sale").str("cheap tea"));
        MailTest.waitMenu(149);
        press(-5);
        MailTest.waitMenu(150);
        wire.forget();
        // Key 51 on notice menu 150 asks command 133 for board 7 again, and the new reply's first
        // notice becomes row 0 of list 149.
        press(51);
        assertEquals(7, wire.last(133).readByte());
        wire.reply(133, new Wire.Bytes().s8(1).s32(41).str("wanted").str("ore"));
        MailTest.waitMenu(149);
        assertEquals("wanted", rows()[0]);
        press(-5);
        MailTest.waitMenu(150);
        // Key 52 leaves menu 150 and returns to list 149.
        press(52);
        assertEquals(149, BasePanel.menuState.menuId);
    }

    @Test
    public void goldMarketRefreshAsksForTheOrdersAgain() throws Exception {
        trade(49);
        wire.reply(111, new Wire.Bytes().s8(1).s32(1).s8(1).s32(10).s32(120));
        MailTest.waitMenu(126);
        press(-5);
        MailTest.waitMenu(127);
        wire.forget();
        // Refresh key 52 goes back to 126 and re-sends command 111; the new reply's single order
        // replaces the rows.
        press(52);
        assertEquals(126, BasePanel.menuState.menuId);
        wire.reply(111, new Wire.Bytes().s8(1).s32(2).s8(2).s32(4).s32(125));
        MailTest.waitMenu(126);
        assertEquals("\u53564\u624b\u91d1 \u5355\u4ef7125", rows()[0]);
    }

    @Test
    public void goldMarketRefreshedToOnlyOnesOwnOrderStillOpensItsMenu() throws Exception {
        trade(49);
        wire.reply(111, new Wire.Bytes().s8(1).s32(1).s8(1).s32(10).s32(120));
        MailTest.waitMenu(126);
        press(-5);
        MailTest.waitMenu(127);
        press(52);
        wire.reply(111, new Wire.Bytes().s8(1).s32(2).s8(-2).s32(4).s32(125));
        // Even when the refreshed list holds only a side -2 order, -6 still opens menu 127.
        press(-6);
        MailTest.waitMenu(127);
    }

    @Test
    public void anEmptyNoticeBoardStillOffersPosting() throws Exception {
        trade(50);
        wire.reply(104, new Wire.Bytes().s8(1).s32(7).str("market"));
        MailTest.waitMenu(148);
        press(-5);
        wire.reply(133, new Wire.Bytes().s8(0));
        // With an empty command 133 reply, -6 still opens menu 150.
        press(-6);
        MailTest.waitMenu(150);
        // The boolean[] beside the rows has true as its first entry, and key 50 still opens post
        // form 152.
        assertTrue(((boolean[]) ((Object[]) ((Object[]) BasePanel.menuState.data)[0])[1])[0]);
        press(50);
        assertEquals(152, BasePanel.menuState.menuId);
    }

    @Test
    public void auctionResultsPageDownAndUp() throws Exception {
        trade(51);
        MailTest.waitMenu(18);
        MailTest.element(17, 0);
        MailTest.button("\u641c\u7d22");
        wire.reply(64, new Wire.Bytes().s32(-1).s32(20).s8(1).s32(300).str("cap"));
        MailTest.waitMenu(111);
        press(-5);
        MailTest.waitMenu(222);
        press(51);
        // After a page whose leading ints are -1 and 20, key 51 sends 20 as the start, after the
        // two bytes and the name. After one with 0 and -1, key 50 sends 0. So the ints give the
        // starts of the pages before and after, and -1 marks a missing page.
        DataInputStream in = wire.last(64);
        in.skipBytes(2);
        GameCanvas.readString(in);
        assertEquals(20, in.readInt());
        wire.reply(64, new Wire.Bytes().s32(0).s32(-1).s8(1).s32(301).str("hat"));
        MailTest.waitMenu(111);
        assertEquals("hat", rows()[0]);
        press(-5);
        MailTest.waitMenu(222);
        press(50);
        in = wire.last(64);
        in.skipBytes(2);
        GameCanvas.readString(in);
        assertEquals(0, in.readInt());
        // A new search after paging down asks from the first page.
        wire.reply(64, new Wire.Bytes().s32(-1).s32(20).s8(1).s32(300).str("cap"));
        MailTest.waitMenu(111);
        press(-5);
        MailTest.waitMenu(222);
        press(51);
        wire.reply(64, new Wire.Bytes().s32(0).s32(-1).s8(1).s32(301).str("hat"));
        MailTest.waitMenu(111);
        press(-7);
        MailTest.waitMenu(18);
        MailTest.button("\u641c\u7d22");
        in = wire.last(64);
        in.skipBytes(2);
        GameCanvas.readString(in);
        // The start is 0 even though the page shown last began at 20.
        assertEquals(0, in.readInt());
    }
}
