/*
 * Paints one frame of the panel chosen by the current MenuState, dispatching on its menuId to a
 * shared drawing routine. Many list menus act as a small state machine on menu.step: at step 0
 * they copy a live source vector into parallel arrays of row names and flags, store them in
 * menu.data as {{names, flags, ...}, source} and draw the framed panel, then from step 1 on they
 * hand that prepared data to drawMenuList. Text panels for a player, a mount or an item are first
 * built into a ChatLog or into Screen.listBox, and then handed to Screen.dialogBox before the
 * panel is drawn. State lives in statics that persist between frames: the Screen boxes, the
 * GameCanvas counters and lists, and the Player attribute counters. For that reason the order of
 * steps inside a case matters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// First of nine parts of the CharacterPanelRenderer class. It holds the paint entry point, which
// picks a drawing routine from the current menu state and builds the text panels.
public final class CharacterPanelRenderer extends BasePanel {
    /**
     * Expects a non-null menu whose data already has the shape its case casts to. Several cases
     * cast menu.data straight to Object[], Vector, ItemData or GuildMember, so a menu built for a
     * different id fails with ClassCastException. Each call paints once and may advance menu.step,
     * so the same menu can take a different branch on the next call.
     */
    public static void paintPanel(Graphics graphics, MenuState menu) {
        switch (menu.menuId) {
            // Id -1 paints nothing and leaves menu.step untouched.
            case -1:
                return;
            case 0:
                // The drawn flag is set before the map view is painted, and this is the only case
                // that sets it.
                menu.drawn = true;
                Tribe.mapRenderer.drawMapView(graphics, menu, GameCanvas.mapView, true);
                return;
            // These ids share one centred pop-up list. menu.data must already hold {{String[]
            // names, ...}, ...}. Only the length of the first names array is used for layout here.
            case 1:
            case 3:
            case 12:
            case 20:
            case 38:
            case 40:
            case 44:
            case 48:
            case 49:
            case 61:
            case 64:
            case 66:
            case 74:
            case 87:
            case 92:
            case 99:
            case 127:
            case 134:
            case 142:
            case 150:
            case 155:
            case 159:
            case 164:
            case 174:
            case 206:
            case 219:
            case 222:
            case 223:
            case 227:
            case 232:
            case 234:
            case 235:
            case 242:
            case 249:
            case 250:
            case 279:
            case 283:
            case 284:
            case 287:
            case 288:
            case 293:
            case 297:
            case 304:
            case 323:
            case 325:
                {
                    menu.step = 1;
                    Object[] data = (Object[]) menu.data;
                    Object[] lists = (Object[]) data[0];
                    int rows = ((String[]) lists[0]).length;
                    // The row count is capped at Screen.maxRows, so a long list is centred as if
                    // it showed exactly one full visible page.
                    if (rows > Screen.maxRows) {
                        rows = Screen.maxRows;
                    }
                    int boxWidth;
                    // A fixed set of ids gets the wider 130-pixel box; every other id in the group
                    // gets 89.
                    switch (menu.menuId) {
                        case 12:
                        case 48:
                        case 174:
                        case 219:
                        case 222:
                        case 223:
                        case 227:
                        case 232:
                        case 235:
                        case 242:
                        case 325:
                            boxWidth = 130;
                            break;
                        default:
                            boxWidth = 89;
                            break;
                    }
                    // Both axes are centred. For example, with width 176, height 208, lineHeight
                    // 20, boxWidth 89 and 5 rows, x = (176-89)/2 = 43 and y = (208-(14+19*5))/2 =
                    // (208-109)/2 = 49.
                    drawMenuList(graphics, menu, (Screen.width - boxWidth) / 2, (Screen.height - (14 + (Screen.lineHeight - 1) * rows)) / 2);
                    return;
                }
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 24:
            case 25:
            case 26:
            case 28:
            case 29:
            case 88:
            case 89:
            case 136:
            case 186:
            case 205:
                // These ids draw a full-screen list at the origin. They need no preparation, so
                // step goes straight to 1 on every call.
                menu.step = 1;
                drawMenuList(graphics, menu, 0, 0);
                return;
            case 8:
                menu.step = 1;
                // Full-screen tile map drawn at the origin.
                drawTileMap(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 10:
            case 11:
            case 18:
            case 47:
            case 103:
            case 123:
            case 124:
            case 135:
            case 144:
            case 151:
            case 152:
            case 157:
            case 183:
            case 189:
            case 191:
            case 192:
            case 196:
            case 197:
            case 208:
            case 225:
            case 233:
            case 243:
            case 245:
            case 246:
            case 275:
            case 276:
            case 301:
                menu.step = 1;
                // Full-screen widget panel that shows whatever text Screen.dialogBox currently
                // holds. Other cases fill that box before drawing.
                drawWidgetPanel(graphics, menu, Screen.dialogBox, 0, 0, Screen.width, Screen.height);
                return;
            case 13:
                menu.step = 1;
                // Full-screen panel drawn by drawGenderPanel.
                drawGenderPanel(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 14:
            case 42:
            case 198:
            case 296:
                menu.step = 1;
                // Full-screen panel drawn by drawPickerPanel.
                drawPickerPanel(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 15:
            case 19:
                {
                    Player player = null;
                    // Id 19 shows the guild member stored in menu.data, fetched by playerId. Id 15
                    // shows Player.self.
                    if (menu.menuId == 19) {
                        GuildMember member = (GuildMember) menu.data;
                        player = Player.fetch(member.playerId);
                    } else if (menu.menuId == 15) {
                        player = Player.self;
                    }
                    // A maxHp of -1 or lower is treated as "stats not here yet". Step is then left
                    // unchanged and only the framed panel is drawn, so the whole text build is
                    // retried on the next call.
                    if (player.maxHp > -1) {
                        menu.step = 1;
                        // Worked value with height 208, lineHeight 16 and fontHeight 12:
                        // 208-18-32+2-25-12 = 123, then 123*2/3 = 82, then 82-14 = 68 pixels of
                        // text area.
                        int panelHeight = (Screen.height - 18 - Screen.lineHeight * 2 + 2 - 25 - Screen.fontHeight) * 2 / 3 - 14;
                        // The log starts 10 pixels in and 16+lineHeight pixels down, and is 23
                        // pixels narrower than the screen.
                        ChatLog log = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.width - 23, panelHeight);
                        // Each row has two columns. The positioning tag built from
                        // Screen.width*1/2 starts the second column at mid-screen. The header
                        // pairs maxHp with hp in a difference tag, and the statValues index used
                        // in each row is fixed.
                        log.setHeader("生命：<差值" + player.maxHp + "," + player.hp + "><定位" + Screen.width * 1 / 2 + ">防御：<数量" + player.getStats().statValues[1] + ">");
                        log.addLine("内力：<差值" + player.defense + "," + player.attack + "><定位" + Screen.width * 1 / 2 + ">闪避：<数量" + player.getStats().statValues[3] + ">");
                        log.addLine("攻击：<数量" + player.getStats().statValues[0] + "><定位" + Screen.width * 1 / 2 + ">重击：<数量" + player.getStats().statValues[4] + ">");
                        log.addLine("命中：<数量" + player.getStats().statValues[2] + ">");
                        if (menu.menuId == 19) {
                            // A schoolIndex below 2 shows the placeholder text. Otherwise it is
                            // offset by 2 into MenuEntry.schoolNames, so schoolIndex 3 reads
                            // schoolNames[1].
                            String school = player.getStats().schoolIndex < 2 ? "无" : MenuEntry.schoolNames[player.getStats().schoolIndex - 2];
                            log.addLine("门派  " + school);
                            // Empty signature, motto and comment strings are replaced by the same
                            // placeholder text, so every row always has a value.
                            String signature = player.signature.equals("") ? "无" : player.signature;
                            log.addLine("称号  " + signature);
                            String motto = player.motto.equals("") ? "无" : player.motto;
                            log.addLine("活动称号  " + motto);
                            String comment = player.comment.equals("") ? "无" : player.comment;
                            log.addLine("武职  " + comment);
                        }
                        // The title line is added, with a colour tag, only when titleText is
                        // non-empty.
                        if (!player.getStats().titleText.equals("")) {
                            log.addLine("<颜色40f651>" + player.getStats().titleText);
                        }
                        // The dialog box is cleared first, then takes the log's lines and
                        // pageLines. drawBeastPanel therefore shows this freshly built text and
                        // none of the earlier content.
                        Screen.dialogBox.clear();
                        Screen.dialogBox.lines = log.lines;
                        Screen.dialogBox.pageLines = log.pageLines;
                        drawBeastPanel(graphics, menu, player, 0, 0, Screen.width, Screen.height);
                        return;
                    }
                    drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                    return;
                }
            case 16:
                menu.step = 1;
                drawSkillPanel(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 17:
            case 68:
            case 69:
            case 71:
            case 72:
            case 137:
            case 140:
            case 145:
            case 146:
            case 238:
            case 270:
            case 271:
                // Shared step machine. Step 0 waits for GameCanvas.pendingMessages and builds the
                // list data, step 1 draws the list, and any other step draws nothing.
                switch (menu.step) {
                    case 0:
                        // While the vector is null or empty, step stays 0 and only the framed
                        // panel is drawn. The list appears on the first call after messages
                        // arrive.
                        if (GameCanvas.pendingMessages != null && !GameCanvas.pendingMessages.isEmpty()) {
                            menu.step = 1;
                            // The messages are copied into a String array. The flags array starts
                            // all false, one entry per row.
                            String[] messages = new String[GameCanvas.pendingMessages.size()];
                            boolean[] flags = new boolean[messages.length];
                            for (int i = 0; i < GameCanvas.pendingMessages.size(); i++) {
                                messages[i] = (String) GameCanvas.pendingMessages.elementAt(i);
                            }
                            // Unlike most lists here, the second element of menu.data is null
                            // rather than the source vector.
                            menu.data = new Object[]{new Object[]{messages, flags}, null};
                        }
                        // The framed panel is still drawn on the call that builds the data, so the
                        // list itself shows from the next call.
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 21:
                switch (menu.step) {
                    case 0:
                        {
                            // For id 21, menu.data must be an ItemData.
                            ItemData item = (ItemData) menu.data;
                            // When nameChars is null the item is treated as not yet loaded. The
                            // code breaks out and returns with nothing drawn, and step 0 is tried
                            // again next call.
                            if (item.nameChars != null) {
                                menu.step = 1;
                                // Auto-scroll is turned off before showItemInfo fills
                                // Screen.listBox, which step 1 then sizes.
                                Screen.listBox.autoScroll = false;
                                EquipmentDisplay.showItemInfo(-1, item);
                                return;
                            }
                            break;
                        }
                    case 1:
                        {
                            // Step 1 runs once. It sizes the list box to its content and draws the
                            // titled frame, then moves on to step 2.
                            menu.step = 2;
                            // Worked value with 12 lines, ChatLog.lineHeight 14 and height 160:
                            // 168 exceeds 146, so the box height is capped at 146 and its y is
                            // (160-146)/2 = 7.
                            int boxHeight = Screen.listBox.lines.size() * ChatLog.lineHeight;
                            if (boxHeight > Screen.height - 14) {
                                boxHeight = Screen.height - 14;
                            }
                            int boxY = (Screen.height - boxHeight) / 2;
                            Screen.listBox.setBounds(Screen.listBox.x, boxY, Screen.listBox.width, boxHeight);
                            // The scroll position starts at half the box height.
                            Screen.listBox.scrollPos = Screen.listBox.height / 2;
                            // The frame image is splashImages[2*panelIndex]. The frame extends 4
                            // pixels left, 7 pixels up and 12 pixels wider than the list box it
                            // surrounds.
                            drawTitledBox(graphics, splashImages[panelIndex << 1], Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height, ChatLog.lineHeight, 2);
                            return;
                        }
                    case 2:
                        // From step 2 on, only the top bar is repainted.
                        drawTopBar(graphics, menu);
                        break;
                    default:
                        break;
                }
                return;
            case 22:
                switch (menu.step) {
                    case 0:
                        // Same flow as the message list above. The difference is that the second
                        // title is also replaced at the moment the data is built.
                        if (GameCanvas.pendingMessages != null && !GameCanvas.pendingMessages.isEmpty()) {
                            menu.step = 1;
                            String[] messages = new String[GameCanvas.pendingMessages.size()];
                            for (int i = 0; i < GameCanvas.pendingMessages.size(); i++) {
                                messages[i] = (String) GameCanvas.pendingMessages.elementAt(i);
                            }
                            boolean[] flags = new boolean[messages.length];
                            menu.data = new Object[]{new Object[]{messages, flags}, null};
                            menu.titles[1] = "刷新";
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 23:
                menu.step = 1;
                drawHolderPanel(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 27:
                switch (menu.step) {
                    case 0:
                        if (GuildMember.guildMembers != null && !GuildMember.guildMembers.isEmpty()) {
                            menu.step = 1;
                            // Two fixed rows come before the members. For example, 3 members give
                            // 5 rows: the two fixed entries at indices 0 and 1, then the members
                            // at indices 2 to 4.
                            String[] names = new String[GuildMember.guildMembers.size() + 2];
                            boolean[] offline = new boolean[names.length];
                            int[] actions = new int[names.length];
                            names[0] = "帮会公告";
                            names[1] = "帮会信息";
                            // A third array carries one action code per row: 47 and 225 for the
                            // two fixed rows, and 49 for every member row.
                            actions[0] = 47;
                            actions[1] = 225;
                            for (int i = 0; i < GuildMember.guildMembers.size(); i++) {
                                GuildMember member = (GuildMember) GuildMember.guildMembers.elementAt(i);
                                names[i + 2] = member.memberName;
                                actions[i + 2] = 49;
                                // A status above 0 appends the online suffix. Zero or below
                                // appends the offline suffix and sets that row's flag. The fixed
                                // rows are never flagged.
                                if (member.status > 0) {
                                    names[i + 2] = names[i + 2] + "(在线)";
                                } else {
                                    offline[i + 2] = true;
                                    names[i + 2] = names[i + 2] + "(离线)";
                                }
                            }
                            // menu.data carries names, flags and actions, with the guild member
                            // vector itself as the second element.
                            menu.data = new Object[]{new Object[]{names, offline, actions}, GuildMember.guildMembers};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 30:
                switch (menu.step) {
                    case 0:
                        if (GuildMember.contacts != null && !GuildMember.contacts.isEmpty()) {
                            menu.step = 1;
                            int size = GuildMember.contacts.size();
                            String[] names = new String[size];
                            boolean[] flags = new boolean[names.length];
                            for (int i = 0; i < size; i++) {
                                GuildMember member = (GuildMember) GuildMember.contacts.elementAt(i);
                                names[i] = member.memberName;
                                // A contact's flag is true for every status except 89.
                                flags[i] = member.status != 89;
                            }
                            menu.data = new Object[]{new Object[]{names, flags}, GuildMember.contacts};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 31:
                {
                    menu.step = 1;
                    // Id 31 reads names[0], so the names array must hold at least one entry.
                    Object[] data = (Object[]) menu.data;
                    Object[] lists = (Object[]) data[0];
                    String[] names = (String[]) lists[0];
                    int boxWidth = 130;
                    int textWidth = Screen.font.stringWidth(names[0]);
                    // The box is at least 130 wide and grows with the first row. For example,
                    // textWidth 60 gives 60*2+40 = 160.
                    if (textWidth * 2 + 40 > 130) {
                        boxWidth = textWidth * 2 + 40;
                    }
                    // x subtracts an extra 8 pixels. y is centred for a full Screen.maxRows page
                    // whatever the real row count.
                    drawMenuList(graphics, menu, (Screen.width - boxWidth - 8) / 2, (Screen.height - Screen.maxRows * (Screen.lineHeight - 1) - 14) / 2);
                    return;
                }
            case 32:
                menu.step = 1;
                // Two-row slot panel over extraListB and mainList, given the size of extraListB as
                // its count.
                drawTwoRowSlots(graphics, ItemData.extraListB, ItemData.mainList, menu, 0, 0, Screen.width, Screen.height, ItemData.extraListB.size());
                return;
            case 35:
            case 236:
            case 237:
                // Step 0 loads detail lines, step 2 appends equipment lines once every item is
                // ready, and step 1 means both are done. The widget panel is drawn on every call.
                if (menu.step == 0) {
                    GuildMember member = (GuildMember) menu.data;
                    // A status of 89 adds the other player's details first. Any other status skips
                    // straight to the equipment stage.
                    if (member.status == 89) {
                        Player player = Player.fetch(member.playerId);
                        // If the player's stats are not loaded yet, step stays 0. Nothing is
                        // added, and the check repeats next call.
                        if (player.maxHp > -1) {
                            menu.step = 2;
                            Screen.dialogBox.addLine("<颜色ffffff>对方详细信息：");
                            Screen.dialogBox.addLine("名字  " + player.nickname);
                            // The level row prints player.mapId between colour tags.
                            Screen.dialogBox.addLine("等级  <颜色ff0000>" + player.mapId + "<颜色ffffff>");
                            if (player.getStats().schoolIndex >= 2) {
                                Screen.dialogBox.addLine("门派  " + MenuEntry.schoolNames[player.getStats().schoolIndex - 2]);
                            }
                            if (!player.guild.equals("")) {
                                Screen.dialogBox.addLine("称号  " + player.guild);
                            }
                        }
                    } else {
                        menu.step = 2;
                    }
                }
                // This test runs after the step 0 block in the same call, so detail lines and
                // equipment lines can both be added in one paint.
                if (menu.step == 2) {
                    GuildMember member = (GuildMember) menu.data;
                    Player player = Player.fetch(member.playerId);
                    // Eight equipment slots are looked up from the stats' equipIds. A slot with no
                    // matching item stays null.
                    ItemData[] equipment = new ItemData[8];
                    boolean loaded = false;
                    // loaded becomes true only when index 7 is reached without a break. A null
                    // slot counts as ready, but a found item with a zero icon byte stops the scan,
                    // and the scan repeats next call.
                    for (int i = 0; i < equipment.length; i++) {
                        equipment[i] = ItemData.findById(player.getStats().equipIds[i]);
                        // an item without its icon yet means the equipment is still loading
                        if (equipment[i] != null && (equipment[i].quality & 0xff) == 0) {
                            break;
                        }
                        if (i == equipment.length - 1) {
                            loaded = true;
                        }
                    }
                    if (loaded) {
                        // Moving to step 1 ensures the equipment lines are appended only once.
                        // Each non-null item adds one line with its icon and a name colour from
                        // colorForTitle.
                        menu.step = 1;
                        for (int i = 0; i < equipment.length; i++) {
                            if (equipment[i] != null) {
                                int icon = equipment[i].quality & 0xff;
                                String itemName = equipment[i].itemName;
                                Screen.dialogBox.addLine("<图标" + icon + ">" + "<颜色" + EquipmentDisplay.colorForTitle(itemName) + ">" + itemName);
                            }
                        }
                    }
                }
                // Drawn on every call, showing whatever lines Screen.dialogBox has gathered so
                // far.
                drawWidgetPanel(graphics, menu, Screen.dialogBox, 0, 0, Screen.width, Screen.height);
                return;
            case 41:
            case 43:
            case 93:
            case 96:
            case 97:
            case 98:
            case 131:
            case 132:
            case 201:
            case 244:
                menu.step = 1;
                // These ids paint only the top bar.
                drawTopBar(graphics, menu);
                return;
            case 73:
                menu.step = 1;
                // Same slot layout as id 32, over extraListA and secondaryList.
                drawTwoRowSlots(graphics, ItemData.extraListA, ItemData.secondaryList, menu, 0, 0, Screen.width, Screen.height, ItemData.extraListA.size());
                return;
            case 75:
                switch (menu.step) {
                    case 0:
                        if (Auction.activeListings != null && !Auction.activeListings.isEmpty()) {
                            menu.step = 1;
                            new Vector();
                            // Each row is named after the item of the first stack in its listing,
                            // so every listing needs at least one stack.
                            Vector listings = Auction.activeListings;
                            String[] names = new String[listings.size()];
                            boolean[] flags = new boolean[names.length];
                            for (int i = 0; i < listings.size(); i++) {
                                names[i] = ((Auction) listings.elementAt(i)).stacks[0].item.itemName;
                            }
                            menu.data = new Object[]{new Object[]{names, flags}, listings};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 80:
                menu.step = 1;
                drawMemberList(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 91:
                menu.step = 1;
                // Same slot layout, over extraListC and mainList.
                drawTwoRowSlots(graphics, ItemData.extraListC, ItemData.mainList, menu, 0, 0, Screen.width, Screen.height, ItemData.extraListC.size());
                return;
            case 95:
                menu.step = 1;
                // Unlike the other slot panels, this one passes Screen.slotCount as the count
                // rather than the list size.
                drawTwoRowSlots(graphics, ItemData.extraListD, ItemData.mainList, menu, 0, 0, Screen.width, Screen.height, Screen.slotCount);
                return;
            case 111:
            case 241:
                {
                    Vector listings = null;
                    // Id 111 reads the named listings and id 241 the item listings. If the chosen
                    // vector is null or empty, step stays 0.
                    if (menu.menuId == 111) {
                        listings = Auction.namedListings;
                    } else if (menu.menuId == 241) {
                        listings = Auction.itemListings;
                    }
                    switch (menu.step) {
                        case 0:
                            if (listings != null && !listings.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[listings.size()];
                                for (int i = 0; i < listings.size(); i++) {
                                    Auction listing = (Auction) listings.elementAt(i);
                                    // Id 111 labels rows with the listing title. Id 241 labels
                                    // them with the first stack's item name.
                                    if (menu.menuId == 111) {
                                        names[i] = listing.title;
                                    } else if (menu.menuId == 241) {
                                        names[i] = listing.stacks[0].item.itemName;
                                    }
                                }
                                boolean[] flags = new boolean[listings.size()];
                                menu.data = new Object[]{new Object[]{names, flags}, listings};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        case 1:
                            drawMenuList(graphics, menu, 0, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 117:
            case 118:
                switch (menu.step) {
                    case 0:
                        {
                            Vector entries = null;
                            // Id 118 reads the secondary notice entries and id 117 the primary
                            // ones.
                            if (menu.menuId == 118) {
                                entries = NoticeEntry.secondaryEntries;
                            } else if (menu.menuId == 117) {
                                entries = NoticeEntry.primaryEntries;
                            }
                            if (entries != null && !entries.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[entries.size()];
                                for (int i = 0; i < entries.size(); i++) {
                                    names[i] = ((NoticeEntry) entries.elementAt(i)).title;
                                }
                                boolean[] flags = new boolean[names.length];
                                // The previous menu.data is kept as the second element instead of
                                // the entry vector.
                                menu.data = new Object[]{new Object[]{names, flags}, menu.data};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 125:
                {
                    menu.step = 1;
                    // Id 125 expects menu.data to be a Vector of slots, and its size becomes the
                    // slot count.
                    Vector slots = (Vector) menu.data;
                    drawTwoRowSlots(graphics, slots, ItemData.mainList, menu, 0, 0, Screen.width, Screen.height, slots.size());
                    return;
                }
            case 126:
            case 128:
                switch (menu.step) {
                    case 0:
                        {
                            if (menu.menuId == 126) {
                                // Only id 126 renames the second title.
                                menu.titles[1] = "菜单";
                            }
                            // Id 128 lists the sell trades. Every other id in this pair uses the
                            // default trade list.
                            Vector trades = defaultTradeList;
                            if (menu.menuId == 128) {
                                trades = sellTradeList;
                            }
                            if (trades != null && !trades.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[trades.size()];
                                String[] sides = {"买", "卖"};
                                for (int i = 0; i < trades.size(); i++) {
                                    int[] trade = (int[]) trades.elementAt(i);
                                    // sideOf must return 1 or 2, because the byte result minus 1
                                    // indexes the two-entry sides array. For example, a trade with
                                    // amount 5 and price 120 on side 1 reads "买5手金 单价120".
                                    byte side = (byte) (Screen.sideOf(trade[1]) - 1);
                                    int price = trade[3];
                                    int amount = trade[2];
                                    names[i] = sides[side] + amount + "手金 单价" + price;
                                }
                                boolean[] flags = new boolean[names.length];
                                menu.data = new Object[]{new Object[]{names, flags}, trades};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        return;
                    case 2:
                        // Step 2 goes back to drawing the framed panel without the list.
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    default:
                        return;
                }
            case 138:
            case 148:
                switch (menu.step) {
                    case 0:
                        {
                            // menu.data is a MenuEntry here. Each message is an Object[] whose
                            // element 1 is a ListEntry that supplies the row name.
                            MenuEntry entry = (MenuEntry) menu.data;
                            if (entry.messages != null && !entry.messages.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[entry.messages.size()];
                                boolean[] flags = new boolean[names.length];
                                for (int i = 0; i < entry.messages.size(); i++) {
                                    Object[] message = (Object[]) entry.messages.elementAt(i);
                                    names[i] = ((ListEntry) message[1]).displayName;
                                }
                                menu.data = new Object[]{new Object[]{names, flags}, entry.messages};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 139:
                menu.step = 1;
                // Panel drawn by drawCloseButtons.
                drawCloseButtons(graphics, menu);
                return;
            case 141:
                switch (menu.step) {
                    case 0:
                        {
                            // menu.data is the entry vector itself. If it is null or empty, step
                            // stays 0 and the framed panel keeps showing.
                            Vector entries = (Vector) menu.data;
                            if (entries != null && !entries.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[entries.size()];
                                for (int i = 0; i < names.length; i++) {
                                    names[i] = ((ListEntry) entries.elementAt(i)).displayName;
                                }
                                boolean[] flags = new boolean[names.length];
                                menu.data = new Object[]{new Object[]{names, flags}, entries};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 147:
                switch (menu.step) {
                    case 0:
                        {
                            Vector quests = (Vector) menu.data;
                            if (quests != null && !quests.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[quests.size()];
                                // Quest rows carry two more parallel arrays: a status per row and
                                // the action code 23 for every row. menu.data therefore holds four
                                // arrays.
                                int[] states = new int[quests.size()];
                                int[] actions = new int[names.length];
                                for (int i = 0; i < quests.size(); i++) {
                                    actions[i] = 23;
                                    Quest quest = (Quest) quests.elementAt(i);
                                    names[i] = quest.name;
                                    states[i] = quest.status;
                                }
                                boolean[] flags = new boolean[names.length];
                                menu.data = new Object[]{new Object[]{names, flags, actions, states}, menu.data};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 149:
                // The second title is reset on every call, before the step is examined.
                menu.titles[1] = "菜单";
                switch (menu.step) {
                    case 0:
                        {
                            Vector pending = MenuEntry.pending;
                            if (pending != null && !pending.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[pending.size()];
                                for (int i = 0; i < pending.size(); i++) {
                                    names[i] = ((ListEntry) pending.elementAt(i)).displayName;
                                }
                                boolean[] flags = new boolean[names.length];
                                // The second element nests the pending vector together with the
                                // previous menu.data, so both stay reachable from the list.
                                menu.data = new Object[]{new Object[]{names, flags}, new Object[]{pending, menu.data}};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        return;
                    case 2:
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    default:
                        return;
                }
            case 156:
            case 226:
                // The first title is chosen by id on every call. Both ids read the same guild
                // member vector.
                menu.titles[0] = menu.menuId == 156 ? "帮会搜索" : "盟友列表";
                switch (menu.step) {
                    case 0:
                        if (GuildMember.guildMembers != null && !GuildMember.guildMembers.isEmpty()) {
                            menu.step = 1;
                            String[] names = new String[GuildMember.guildMembers.size()];
                            for (int i = 0; i < GuildMember.guildMembers.size(); i++) {
                                names[i] = ((GuildMember) GuildMember.guildMembers.elementAt(i)).memberName;
                            }
                            boolean[] flags = new boolean[names.length];
                            menu.data = new Object[]{new Object[]{names, flags}, GuildMember.guildMembers};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 158:
                menu.step = 1;
                drawAppearancePanel(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 163:
                menu.step = 1;
                // The current channel's dirty flag is cleared before its chat log is drawn.
                Screen.chatDirty[chatChannel] = false;
                drawChatPanel(graphics, menu, Screen.chatLogs[chatChannel], 0, 0, Screen.width, Screen.height);
                return;
            case 178:
                menu.step = 1;
                // Full-screen item grid.
                drawItemGrid(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 187:
            case 188:
                switch (menu.step) {
                    case 0:
                        {
                            // Step 0 is left unconditionally here. The list always has at least
                            // its final refresh row, even with no tasks.
                            menu.step = 1;
                            // the last login takes the first row when one is known
                            int offset = 0;
                            if (!GameCanvas.serverParams[0].equals("")) {
                                offset = 1;
                            }
                            // For example, with a last login known and 3 tasks: offset is 1 and
                            // there are 5 rows. Row 0 is the last login, rows 1 to 3 are the
                            // tasks, and row 4 is the refresh entry.
                            String[] names = new String[GameCanvas.taskList.size() + offset + 1];
                            String[][] rows = new String[names.length][3];
                            if (!GameCanvas.serverParams[0].equals("")) {
                                names[0] = "上次登陆" + GameCanvas.serverParams[1];
                                // The last-login row reuses the serverParams array as its row
                                // data, and its label is built from element 1.
                                rows[0] = GameCanvas.serverParams;
                            }
                            // The refresh row's data keeps the fresh empty String[3] created by
                            // the two-dimensional allocation.
                            names[names.length - 1] = "刷新列表";
                            for (int i = 0; i < GameCanvas.taskList.size(); i++) {
                                rows[i + offset] = (String[]) GameCanvas.taskList.elementAt(i);
                                // Each task is a String array whose element 1 becomes the row
                                // label.
                                names[i + offset] = rows[i + offset][1];
                            }
                            boolean[] flags = new boolean[names.length];
                            menu.data = new Object[]{new Object[]{names, flags}, rows};
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                    // Step 99 draws the list just as step 1 does.
                    case 99:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 193:
                menu.step = 1;
                // Character selection screen.
                drawSelectCharacter(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 194:
                menu.step = 1;
                // Character creation screen.
                drawCreateCharacter(graphics, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 195:
                switch (menu.step) {
                    case 0:
                        if (GameCanvas.itemList != null && !GameCanvas.itemList.isEmpty()) {
                            // menuOpen is cleared and the title set only on the call that builds
                            // the line list.
                            GameCanvas.menuOpen = false;
                            menu.step = 1;
                            menu.titles[0] = "选择线(角色互通)";
                            String[] lineNames = new String[GameCanvas.itemList.size()];
                            for (int i = 0; i < GameCanvas.itemList.size(); i++) {
                                // Each entry of itemList is an Object[] whose element 0 is the row
                                // name.
                                lineNames[i] = (String) ((Object[]) GameCanvas.itemList.elementAt(i))[0];
                            }
                            boolean[] flags = new boolean[lineNames.length];
                            menu.data = new Object[]{new Object[]{lineNames, flags}, GameCanvas.itemList};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 209:
                menu.step = 1;
                drawSummaryPanel(graphics, menu);
                return;
            case 210:
                switch (menu.step) {
                    case 0:
                        {
                            MenuEntry entry = (MenuEntry) menu.data;
                            if (entry.targets != null && !entry.targets.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[entry.targets.size()];
                                for (int i = 0; i < entry.targets.size(); i++) {
                                    Object[] target = (Object[]) entry.targets.elementAt(i);
                                    String name = (String) target[0];
                                    // target[2] is unboxed as a Short, so it must be a Short. Each
                                    // row reads the name, then "$:", then the value.
                                    short value = (Short) target[2];
                                    names[i] = name + "$:" + value;
                                }
                                boolean[] flags = new boolean[names.length];
                                // The MenuEntry itself, not its targets vector, is kept as the
                                // second element.
                                menu.data = new Object[]{new Object[]{names, flags}, entry};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 216:
                {
                    // For id 216, menu.data is an array of at least two ItemData.
                    ItemData[] items = (ItemData[]) menu.data;
                    switch (menu.step) {
                        case 0:
                            // If the first item's category is 0, the code breaks and draws
                            // nothing. If the second's is 0, it returns and waits. Only when both
                            // are non-zero are they compared into the list box.
                            if (items[0].category != 0) {
                                if (items[1].category == 0) {
                                    return;
                                }
                                menu.step = 1;
                                Screen.listBox.autoScroll = false;
                                EquipmentDisplay.compareItems(items[0], items[1]);
                                return;
                            }
                            break;
                        case 1:
                            {
                                menu.step = 2;
                                int boxHeight = Screen.listBox.lines.size() * ChatLog.lineHeight;
                                if (boxHeight > Screen.height - 14) {
                                    boxHeight = Screen.height - 14;
                                }
                                int boxY = (Screen.height - boxHeight) / 2;
                                Screen.listBox.setBounds(Screen.listBox.x, boxY, Screen.listBox.width, boxHeight);
                                Screen.listBox.scrollPos = Screen.listBox.height / 2;
                                drawTitledBox(graphics, splashImages[panelIndex << 1], Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height, ChatLog.lineHeight, 2);
                                return;
                            }
                        case 2:
                            drawTopBar(graphics, menu);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 221:
                switch (menu.step) {
                    case 0:
                        // Expired listings are labelled by their first stack's item name, like the
                        // active ones.
                        if (Auction.expiredListings != null && !Auction.expiredListings.isEmpty()) {
                            menu.step = 1;
                            String[] names = new String[Auction.expiredListings.size()];
                            for (int i = 0; i < Auction.expiredListings.size(); i++) {
                                names[i] = ((Auction) Auction.expiredListings.elementAt(i)).stacks[0].item.itemName;
                            }
                            boolean[] flags = new boolean[names.length];
                            menu.data = new Object[]{new Object[]{names, flags}, Auction.expiredListings};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                        return;
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 247:
            case 248:
                if (menu.step == 0) {
                    // A mountLevel of -1 or lower means nothing is built and step stays 0. The
                    // panel is still drawn in its step 0 form.
                    if (mountLevel > -1) {
                        menu.step = 1;
                        // Worked value with height 208 and lineHeight 16: 208-18-32+2-64 = 96
                        // pixels of text.
                        int panelHeight = Screen.height - 18 - Screen.lineHeight * 2 + 2 - 64;
                        ChatLog log = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.width - 23, panelHeight);
                        // a name like "name-rate" carries its own inheritance text
                        int dash = mountName.indexOf("-");
                        String inheritText = "";
                        // A dash at index 0, or no dash at all, leaves the name whole, and the
                        // numeric inheritRate is shown instead.
                        if (dash > 0) {
                            inheritText = mountName.substring(dash + 1, mountName.length());
                            // The static mountName is overwritten with the part before the dash. A
                            // later build no longer sees the suffix and falls back to inheritRate.
                            mountName = mountName.substring(0, dash);
                        }
                        log.setHeader("战马名字：" + mountName);
                        log.addLine("战马等级：" + mountLevel);
                        if (inheritText.equals("")) {
                            log.addLine("兽魂继承：" + inheritRate + "%");
                        } else {
                            log.addLine("兽魂继承：" + inheritText);
                        }
                        // The Player counters are reused as the five mount attributes, and each is
                        // listed only when positive.
                        if (Player.fightCount > 0) {
                            log.addLine("战马力量：" + Player.fightCount);
                        }
                        if (Player.winCount > 0) {
                            log.addLine("战马根骨：" + Player.winCount);
                        }
                        if (Player.loseCount > 0) {
                            log.addLine("战马体魄：" + Player.loseCount);
                        }
                        if (Player.drawCount > 0) {
                            log.addLine("战马慧心：" + Player.drawCount);
                        }
                        if (Player.killCount > 0) {
                            log.addLine("战马身法：" + Player.killCount);
                        }
                        log.addLine("<颜色40f651>战马技能：" + mountSkills);
                        Screen.dialogBox.clear();
                        Screen.dialogBox.lines = log.lines;
                        Screen.dialogBox.pageLines = log.pageLines;
                    }
                    // The step 0 form of the panel passes false. Once step has advanced, the panel
                    // is drawn with true.
                    drawWarHorsePanel(graphics, menu, 0, 0, Screen.width, Screen.height, false);
                    return;
                }
                drawWarHorsePanel(graphics, menu, 0, 0, Screen.width, Screen.height, true);
                return;
            case 272:
                menu.step = 1;
                drawRoleList(graphics, ItemData.secondaryList, menu, 0, 0, Screen.width, Screen.height);
                return;
            case 273:
                switch (menu.step) {
                    case 0:
                        {
                            Vector functions = (Vector) menu.data;
                            // menu.data must be a non-null Vector. An empty one gives a list with
                            // zero rows rather than a wait.
                            boolean[] flags = new boolean[functions.size()];
                            String[] names = new String[functions.size()];
                            if (!functions.isEmpty()) {
                                for (int i = 0; i < functions.size(); i++) {
                                    Object[] function = (Object[]) functions.elementAt(i);
                                    // Element 1 of each function entry is its row label.
                                    names[i] = (String) function[1];
                                }
                            }
                            menu.data = new Object[]{new Object[]{names, flags}, functions};
                            menu.titles[0] = "功能列表";
                            // There is no break after this block, so execution falls through into
                            // case 1 and the list is drawn on the same call that builds it.
                            menu.step = 1;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 274:
                switch (menu.step) {
                    case 0:
                        {
                            Vector cache = GameCanvas.playerCache;
                            // The list gets two extra rows after the fields, and all three arrays
                            // share that length.
                            String[] names = new String[cache.size() + 2];
                            int[] colors = new int[cache.size() + 2];
                            boolean[] flags = new boolean[cache.size() + 2];
                            for (int i = 0; i < cache.size(); i++) {
                                Object[] field = (Object[]) cache.elementAt(i);
                                // Each cached field is an Object[] of {name, signup count as
                                // Integer, id as Byte, state as Byte}. The casts fail if the types
                                // differ.
                                byte fieldId = (Byte) field[2];
                                String fieldName = (String) field[0];
                                int signups = (Integer) field[1];
                                byte fieldState = (Byte) field[3];
                                String line = fieldName + "          " + signups + "人报名";
                                // A field whose id equals GameCanvas.lastKeyCode gets the joined
                                // suffix.
                                if (GameCanvas.lastKeyCode == fieldId) {
                                    line = line + " (已加入)";
                                }
                                names[i] = line;
                                colors[i] = 16777215;
                                // Fields in state -1 or 3 get the second colour value. All other
                                // rows keep 16777215.
                                if (fieldState == -1 || fieldState == 3) {
                                    colors[i] = 6710886;
                                }
                            }
                            names[cache.size()] = "[进入所选战场]";
                            names[cache.size() + 1] = "[退出所选战场]";
                            int size = cache.size();
                            // The two action rows at the end get the same colour value as an
                            // ordinary field.
                            colors[cache.size() + 1] = 16777215;
                            colors[size] = 16777215;
                            // The flags stay all false. The colours travel as the third array, and
                            // the player cache as the second element.
                            menu.data = new Object[]{new Object[]{names, flags, colors}, GameCanvas.playerCache};
                            menu.step = 1;
                            menu.titles[0] = "恶虎峡演兵场列表";
                            drawFramedPanel(graphics, menu, 0, 0, Screen.width, Screen.height, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        break;
                    default:
                        break;
                }
                return;
            case 277:
            case 278:
                {
                    UserProfile profile = UserProfile.instance;
                    menu.step = 1;
                    if (menu.menuId == 277) {
                        // Id 277 shows the current player's mount.
                        drawMountPanel(graphics, menu, profile, Player.self, 0, 0, Screen.width, Screen.height);
                        return;
                    }
                    GuildMember member = (GuildMember) menu.data;
                    // Id 278 loads the player behind the guild member in menu.data.
                    drawMountPanel(graphics, menu, profile, Player.loadPlayer(member.playerId), 0, 0, Screen.width, Screen.height);
                    return;
                }
            case 280:
            case 286:
            case 299:
                {
                    // Only id 286 draws without the skills section.
                    boolean withSkills = true;
                    if (menu.menuId == 286) {
                        withSkills = false;
                    }
                    if (menu.step == 0) {
                        menu.step = 1;
                        // The scroll offset is reset whenever the text is rebuilt.
                        menu.scrollOffset = 0;
                        int topGap = 64;
                        if (!withSkills) {
                            topGap = 75;
                        }
                        // Worked value with height 208 and lineHeight 16 and skills shown:
                        // 208-18-32+2-64-64 = 32 pixels. Without skills the gap is 75, giving 21.
                        int panelHeight = Screen.height - 18 - Screen.lineHeight * 2 + 2 - 64 - topGap;
                        if (!withSkills && panelHeight < Screen.lineHeight * 2) {
                            topGap = 75;
                            panelHeight = Screen.height - 18 - Screen.lineHeight * 2 + 2 - 64 - 75;
                        }
                        ChatLog log = new ChatLog(10, 9 + Screen.lineHeight + 7 + topGap, Screen.width - 23, panelHeight);
                        // the mount passes its inherited share of each attribute
                        if (Screen.currentMount != null) {
                            // Each attribute is the mount stat scaled by the inheritance percent,
                            // read as an unsigned byte from 0 to 255, with integer division. For
                            // example, strength 50 at 40% gives 20, and 7 at 30% gives 2.
                            Player.fightCount = Screen.currentMount.stats.strength * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.winCount = Screen.currentMount.stats.bone * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.loseCount = Screen.currentMount.stats.physique * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.drawCount = Screen.currentMount.stats.wisdom * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.killCount = Screen.currentMount.stats.agility * (UserProfile.instance.inheritPercent & 0xff) / 100;
                        } else {
                            // With no current mount, all counters are zeroed. extraCount is
                            // cleared only on this path.
                            Player.fightCount = 0;
                            Player.winCount = 0;
                            Player.loseCount = 0;
                            Player.drawCount = 0;
                            Player.killCount = 0;
                            Player.extraCount = 0;
                        }
                        if (Player.fightCount > 0) {
                            log.addLine("力量：" + Player.fightCount);
                        }
                        if (Player.winCount > 0) {
                            log.addLine("根骨：" + Player.winCount);
                        }
                        if (Player.loseCount > 0) {
                            log.addLine("体魄：" + Player.loseCount);
                        }
                        if (Player.drawCount > 0) {
                            log.addLine("慧心：" + Player.drawCount);
                        }
                        if (Player.killCount > 0) {
                            log.addLine("身法：" + Player.killCount);
                        }
                        // Ids 280 and 299 add the inheritance line only when the percent is above
                        // 0.
                        if ((menu.menuId == 280 || menu.menuId == 299) && (UserProfile.instance.inheritPercent & 0xff) > 0) {
                            log.addLine("兽魂继承：" + (UserProfile.instance.inheritPercent & 0xff) + "%");
                        }
                        // Id 286 lists the inheritance ratio and enhance level. Ids 280 and 299
                        // list the skill headings, with the first two skill strings placed under
                        // them when present.
                        if (menu.menuId != 280 && menu.menuId != 299) {
                            if (menu.menuId == 286) {
                                log.addLine("兽魂继承比例：" + (UserProfile.instance.inheritPercent & 0xff) + "%");
                                log.addLine("<颜色40f651>强化等级：" + UserProfile.instance.enhanceLevel);
                            }
                        } else {
                            int size = UserProfile.instance.skills.size();
                            log.addLine("<颜色40f651>基本技能：");
                            if (size > 0) {
                                log.addLine((String) UserProfile.instance.skills.elementAt(0));
                            }
                            log.addLine("<颜色40f651>特殊技能：");
                            if (size > 1) {
                                log.addLine((String) UserProfile.instance.skills.elementAt(1));
                            }
                        }
                        // The dialog box is placed 5 pixels above the log's own origin, and then
                        // takes over the log's lines.
                        Screen.dialogBox.setBounds(10, 9 + Screen.lineHeight + 2 + topGap, Screen.width - 23, panelHeight);
                        Screen.dialogBox.clear();
                        Screen.dialogBox.lines = log.lines;
                        Screen.dialogBox.pageLines = log.pageLines;
                        drawMountAttributes(graphics, menu, 0, 0, Screen.width, Screen.height, withSkills);
                        return;
                    }
                    // while auto-enhancing, sends the next request every 26 frames until the target level or the stones run out
                    if (menu.menuId == 286 && GameCanvas.autoEnhance && GameCanvas.enhanceReady && GameCanvas.tickCounter++ % 26 == 25) {
                        // Enhancing continues only while below the target level and a non-null
                        // enhance stone has a non-zero count.
                        if (UserProfile.instance.enhanceLevel < GameCanvas.targetEnhanceLevel && Screen.enhanceStone != null && Screen.enhanceStone.count != 0) {
                            GameCanvas.enhanceReady = false;
                            GameCanvas.tickCounter = 0;
                            // enhanceReady is dropped before sending, so no further request goes
                            // out until it is set again. The request reuses BasePanel.pendingArgs
                            // as its int array.
                            GameCanvas.sendRequest((int[]) BasePanel.pendingArgs, 171);
                        } else {
                            // On stopping, auto mode, readiness, the counter and the stored
                            // request arguments are all reset. The message then reports either
                            // success or a shortage of stones.
                            GameCanvas.autoEnhance = false;
                            GameCanvas.enhanceReady = false;
                            GameCanvas.tickCounter = 0;
                            BasePanel.pendingArgs = null;
                            if (UserProfile.instance.enhanceLevel >= GameCanvas.targetEnhanceLevel) {
                                GameCanvas.showMessage(-1, 1, "恭喜你，已经强化到等级：" + UserProfile.instance.enhanceLevel, -1);
                            } else {
                                GameCanvas.showMessage(-1, 1, "很遗憾，强化石不足，当前强化等级：" + UserProfile.instance.enhanceLevel, -1);
                            }
                        }
                    }
                    // After the first build, later calls repaint the attributes without rebuilding
                    // the text.
                    drawMountAttributes(graphics, menu, 0, 0, Screen.width, Screen.height, withSkills);
                    return;
                }
            case 282:
                {
                    ItemData item = null;
                    // Every call places the list box in the upper half of the panel, 10 pixels
                    // from the left edge.
                    int boxY = Screen.lineHeight + 9 - 1 + 5;
                    int boxWidth = Screen.width - 20;
                    int boxHeight = (Screen.height - 18 - Screen.lineHeight * 2 + 2) / 2 - 10;
                    Screen.listBox.setBounds(10, boxY, boxWidth, boxHeight);
                    // Only an index inside secondaryList selects an item. Any other index clears
                    // the list box header.
                    if (menu.selectedIndex >= 0 && menu.selectedIndex < ItemData.secondaryList.size()) {
                        item = ((ItemStack) ItemData.secondaryList.elementAt(menu.selectedIndex)).item;
                    } else {
                        Screen.listBox.setHeader("");
                    }
                    // Item details are refilled on every call while the selected item has its
                    // nameChars.
                    if (item != null && item.nameChars != null) {
                        Screen.listBox.autoScroll = false;
                        EquipmentDisplay.showItemInfo(-1, item);
                    }
                    menu.step = 1;
                    drawMountEvolve(graphics, menu, 0, 0, Screen.width, Screen.height);
                    return;
                }
            case 302:
                switch (menu.step) {
                    case 0:
                        {
                            // For id 302, menu.data holds the bonus array. When it is null the
                            // code breaks, draws nothing, and checks again next call.
                            Object[] bonuses = (Object[]) menu.data;
                            if (bonuses != null) {
                                menu.step = 1;
                                Screen.listBox.autoScroll = false;
                                EquipmentDisplay.showBonusList(bonuses);
                                return;
                            }
                            break;
                        }
                    case 1:
                        {
                            menu.step = 2;
                            int boxHeight = Screen.listBox.lines.size() * ChatLog.lineHeight;
                            if (boxHeight > Screen.height - 14) {
                                boxHeight = Screen.height - 14;
                            }
                            int boxY = (Screen.height - boxHeight) / 2;
                            Screen.listBox.setBounds(Screen.listBox.x, boxY, Screen.listBox.width, boxHeight);
                            Screen.listBox.scrollPos = Screen.listBox.height / 2;
                            drawTitledBox(graphics, splashImages[panelIndex << 1], Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height, ChatLog.lineHeight, 2);
                            return;
                        }
                    case 2:
                        drawTopBar(graphics, menu);
                        break;
                    default:
                        break;
                }
                return;
            case 310:
                {
                    // The shared tick counter advances once per call. Ten calls count as one
                    // second of the countdown.
                    GameCanvas.tickCounter++;
                    int seconds = GameCanvas.tickCounter / 10;
                    String text = "您将在10秒后退出游戏：" + seconds + "秒";
                    // For example, at counter 110 seconds is 11. The counter is reset, the menu
                    // closed, and the action run with GameCanvas.frameCount as its code.
                    if (seconds > 10) {
                        GameCanvas.tickCounter = 0;
                        ActionHandler.closeCurrentMenu();
                        ActionHandler.doAction(GameCanvas.frameCount, null);
                        return;
                    }
                    menu.step = 1;
                    // The box is 20 pixels wider than the text and two lines tall, centred on
                    // screen.
                    int textWidth = Screen.font.stringWidth(text);
                    int boxWidth = textWidth + 20;
                    int boxHeight = 2 * Screen.lineHeight;
                    int boxX = (Screen.width - boxWidth) / 2;
                    int boxY = (Screen.height - boxHeight) / 2;
                    drawStateBox(graphics, splashImages[panelIndex << 1], boxX, boxY, boxWidth, boxHeight, 0, 1);
                    // The countdown text is centred inside the box, horizontally by its width and
                    // vertically by the font height.
                    Screen.drawText(graphics, text, boxX + (boxWidth - textWidth) / 2, boxY + (boxHeight - Screen.fontHeight) / 2, 0, 16776960);
                    return;
                }
            default:
                // Ids not listed paint nothing.
                return;
        }
    }
}
