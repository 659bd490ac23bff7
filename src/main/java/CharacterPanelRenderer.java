/*
 * Paints one frame of the panel chosen by the current MenuState, dispatching on its menuId to a
 * shared drawing routine. Many list menus act as a small state machine on menu.step: at step 0
 * they copy a live source vector into parallel arrays of row names and flags, store them in
 * menu.data as {{names, flags, ...}, source} and draw the framed panel, then from step 1 on they
 * hand that prepared data to drawMenuList. Text panels for a player, a mount or an item are first
 * built into a ChatLog or into Screen.listBox, and then handed to Screen.dialogPanel before the
 * panel is drawn. State lives in statics that persist between frames: the Screen boxes, the
 * GameCanvas counters and lists, and the Player attribute counters. For that reason the order of
 * steps inside a case matters.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


// The paint entry point picks a drawing routine from the current menu state and builds the text
// panels.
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
                Tribe.game.drawWorld(graphics, menu, GameCanvas.mapView, true);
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
                    // The row count is capped at Screen.maxVisibleRows, so a long list is centred as if
                    // it showed exactly one full visible page.
                    if (rows > Screen.maxVisibleRows) {
                        rows = Screen.maxVisibleRows;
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
                    // Both axes are centred. For example, with width 176, height 208, rowHeight
                    // 20, boxWidth 89 and 5 rows, x = (176-89)/2 = 43 and y = (208-(14+19*5))/2 =
                    // (208-109)/2 = 49.
                    drawMenuList(graphics, menu, (Screen.screenWidth - boxWidth) / 2, (Screen.screenHeight - (14 + (Screen.rowHeight - 1) * rows)) / 2);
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
                drawTileMap(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                // Full-screen widget panel that shows whatever text Screen.dialogPanel currently
                // holds. Other cases fill that box before drawing.
                drawTextBoxPanel(graphics, menu, Screen.dialogPanel, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 13:
                menu.step = 1;
                // Full-screen panel drawn by drawGenderPanel.
                drawGenderPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 14:
            case 42:
            case 198:
            case 296:
                menu.step = 1;
                // Full-screen panel drawn by drawPickerPanel.
                drawPickerPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 15:
            case 19:
                {
                    Player player = null;
                    // Id 19 shows the guild member stored in menu.data, fetched by id. Id 15
                    // shows Player.self.
                    if (menu.menuId == 19) {
                        GuildMember member = (GuildMember) menu.data;
                        player = Player.fetch(member.id);
                    } else if (menu.menuId == 15) {
                        player = Player.self;
                    }
                    // A currentHp of -1 or lower is treated as "stats not here yet". Step is then left
                    // unchanged and only the framed panel is drawn, so the whole text build is
                    // retried on the next call.
                    if (player.currentHp > -1) {
                        menu.step = 1;
                        // Worked value with height 208, rowHeight 16 and fontHeight 12:
                        // 208-18-32+2-25-12 = 123, then 123*2/3 = 82, then 82-14 = 68 pixels of
                        // text area.
                        int panelHeight = (Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 25 - Screen.fontHeight) * 2 / 3 - 14;
                        // The log starts 10 pixels in and 16+rowHeight pixels down, and is 23
                        // pixels narrower than the screen.
                        ChatLog log = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, panelHeight);
                        // Each row has two columns. The positioning tag built from
                        // Screen.screenWidth*1/2 starts the second column at mid-screen. The header
                        // pairs currentHp with fullHp in a difference tag, and the statValues index used
                        // in each row is fixed.
                        log.setTitle("生命：<差值" + player.currentHp + "," + player.fullHp + "><定位" + Screen.screenWidth * 1 / 2 + ">防御：<数量" + player.getStats().statValues[1] + ">");
                        log.addLine("内力：<差值" + player.currentMp + "," + player.fullMp + "><定位" + Screen.screenWidth * 1 / 2 + ">闪避：<数量" + player.getStats().statValues[3] + ">");
                        log.addLine("攻击：<数量" + player.getStats().statValues[0] + "><定位" + Screen.screenWidth * 1 / 2 + ">重击：<数量" + player.getStats().statValues[4] + ">");
                        log.addLine("命中：<数量" + player.getStats().statValues[2] + ">");
                        if (menu.menuId == 19) {
                            // A jobClass below 2 shows the placeholder text. Otherwise it is
                            // offset by 2 into MenuEntry.schoolNames, so jobClass 3 reads
                            // schoolNames[1].
                            String school = player.getStats().jobClass < 2 ? "无" : MenuEntry.schoolNames[player.getStats().jobClass - 2];
                            log.addLine("门派  " + school);
                            // Empty title, eventTitle and martialPost strings are replaced by the same
                            // placeholder text, so every row always has a value.
                            String title = player.title.equals("") ? "无" : player.title;
                            log.addLine("称号  " + title);
                            String eventTitle = player.eventTitle.equals("") ? "无" : player.eventTitle;
                            log.addLine("活动称号  " + eventTitle);
                            String martialPost = player.martialPost.equals("") ? "无" : player.martialPost;
                            log.addLine("武职  " + martialPost);
                        }
                        // The title line is added, with a colour tag, only when titleText is
                        // non-empty.
                        if (!player.getStats().titleText.equals("")) {
                            log.addLine("<颜色40f651>" + player.getStats().titleText);
                        }
                        // The dialog box is cleared first, then takes the log's lines and
                        // buttons. drawPlayerPanel therefore shows this freshly built text and
                        // none of the earlier content.
                        Screen.dialogPanel.reset();
                        Screen.dialogPanel.lines = log.lines;
                        Screen.dialogPanel.buttons = log.buttons;
                        drawPlayerPanel(graphics, menu, player, 0, 0, Screen.screenWidth, Screen.screenHeight);
                        return;
                    }
                    drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
                    return;
                }
            case 16:
                menu.step = 1;
                drawSkillPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                            // When attrValues is null the item is treated as not yet loaded. The
                            // code breaks out and returns with nothing drawn, and step 0 is tried
                            // again next call.
                            if (item.attrValues != null) {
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
                            if (boxHeight > Screen.screenHeight - 14) {
                                boxHeight = Screen.screenHeight - 14;
                            }
                            int boxY = (Screen.screenHeight - boxHeight) / 2;
                            Screen.listBox.setBounds(Screen.listBox.x, boxY, Screen.listBox.width, boxHeight);
                            // The scroll position starts at half the box height.
                            Screen.listBox.scrollStep = Screen.listBox.height / 2;
                            // The frame image is skinImages[2*themeIndex]. The frame extends 4
                            // pixels left, 7 pixels up and 12 pixels wider than the list box it
                            // surrounds.
                            drawTitledBox(graphics, skinImages[themeIndex << 1], Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height / ChatLog.lineHeight, ChatLog.lineHeight, 2);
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
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                drawTextPage(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                        if (GuildMember.enemies != null && !GuildMember.enemies.isEmpty()) {
                            menu.step = 1;
                            int size = GuildMember.enemies.size();
                            String[] names = new String[size];
                            boolean[] flags = new boolean[names.length];
                            for (int i = 0; i < size; i++) {
                                GuildMember member = (GuildMember) GuildMember.enemies.elementAt(i);
                                names[i] = member.memberName;
                                // A contact's flag is true for every status except 89.
                                flags[i] = member.status != 89;
                            }
                            menu.data = new Object[]{new Object[]{names, flags}, GuildMember.enemies};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                    // x subtracts an extra 8 pixels. y is centred for a full Screen.maxVisibleRows page
                    // whatever the real row count.
                    drawMenuList(graphics, menu, (Screen.screenWidth - boxWidth - 8) / 2, (Screen.screenHeight - Screen.maxVisibleRows * (Screen.rowHeight - 1) - 14) / 2);
                    return;
                }
            case 32:
                menu.step = 1;
                // Two-row slot panel over playerShopItems and bagItems, given the size of playerShopItems as
                // its count.
                drawTwoRowSlots(graphics, ItemData.playerShopItems, ItemData.bagItems, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, ItemData.playerShopItems.size());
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
                        Player player = Player.fetch(member.id);
                        // If the player's stats are not loaded yet, step stays 0. Nothing is
                        // added, and the check repeats next call.
                        if (player.currentHp > -1) {
                            menu.step = 2;
                            Screen.dialogPanel.addLine("<颜色ffffff>对方详细信息：");
                            Screen.dialogPanel.addLine("名字  " + player.nickname);
                            // The level row prints player.characterLevel between colour tags.
                            Screen.dialogPanel.addLine("等级  <颜色ff0000>" + player.characterLevel + "<颜色ffffff>");
                            if (player.getStats().jobClass >= 2) {
                                Screen.dialogPanel.addLine("门派  " + MenuEntry.schoolNames[player.getStats().jobClass - 2]);
                            }
                            if (!player.guild.equals("")) {
                                Screen.dialogPanel.addLine("称号  " + player.guild);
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
                    Player player = Player.fetch(member.id);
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
                        if (equipment[i] != null && (equipment[i].iconId & 0xff) == 0) {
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
                                int icon = equipment[i].iconId & 0xff;
                                String itemName = equipment[i].itemName;
                                Screen.dialogPanel.addLine("<图标" + icon + ">" + "<颜色" + EquipmentDisplay.colorForTitle(itemName) + ">" + itemName);
                            }
                        }
                    }
                }
                // Drawn on every call, showing whatever lines Screen.dialogPanel has gathered so
                // far.
                drawTextBoxPanel(graphics, menu, Screen.dialogPanel, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                // Same slot layout as id 32, over mallItems and propItems.
                drawTwoRowSlots(graphics, ItemData.mallItems, ItemData.propItems, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, ItemData.mallItems.size());
                return;
            case 75:
                switch (menu.step) {
                    case 0:
                        if (Auction.knownRecipes != null && !Auction.knownRecipes.isEmpty()) {
                            menu.step = 1;
                            // Each row is named after the item of the first stack in its listing,
                            // so every listing needs at least one stack.
                            Vector listings = Auction.knownRecipes;
                            String[] names = new String[listings.size()];
                            boolean[] flags = new boolean[names.length];
                            for (int i = 0; i < listings.size(); i++) {
                                names[i] = ((Auction) listings.elementAt(i)).entries[0].data.itemName;
                            }
                            menu.data = new Object[]{new Object[]{names, flags}, listings};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                drawRequirementList(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 91:
                menu.step = 1;
                // Same slot layout, over shopItems and bagItems.
                drawTwoRowSlots(graphics, ItemData.shopItems, ItemData.bagItems, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, ItemData.shopItems.size());
                return;
            case 95:
                menu.step = 1;
                // Unlike the other slot panels, this one passes Screen.minCount as the count
                // rather than the list size.
                drawTwoRowSlots(graphics, ItemData.storageItems, ItemData.bagItems, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, Screen.minCount);
                return;
            case 111:
            case 241:
                {
                    Vector listings = null;
                    // Id 111 reads the named listings and id 241 the item listings. If the chosen
                    // vector is null or empty, step stays 0.
                    if (menu.menuId == 111) {
                        listings = Auction.results;
                    } else if (menu.menuId == 241) {
                        listings = Auction.auctions;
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
                                        names[i] = listing.entries[0].data.itemName;
                                    }
                                }
                                boolean[] flags = new boolean[listings.size()];
                                menu.data = new Object[]{new Object[]{names, flags}, listings};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                                entries = ItemRecord.sentMail;
                            } else if (menu.menuId == 117) {
                                entries = ItemRecord.receivedMail;
                            }
                            if (entries != null && !entries.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[entries.size()];
                                for (int i = 0; i < entries.size(); i++) {
                                    names[i] = ((ItemRecord) entries.elementAt(i)).title;
                                }
                                boolean[] flags = new boolean[names.length];
                                // The previous menu.data is kept as the second element instead of
                                // the entry vector.
                                menu.data = new Object[]{new Object[]{names, flags}, menu.data};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                    drawTwoRowSlots(graphics, slots, ItemData.bagItems, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, slots.size());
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
                            Vector trades = positiveEntries;
                            if (menu.menuId == 128) {
                                trades = negativeEntries;
                            }
                            if (trades != null && !trades.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[trades.size()];
                                String[] sides = {"买", "卖"};
                                for (int i = 0; i < trades.size(); i++) {
                                    int[] trade = (int[]) trades.elementAt(i);
                                    // Screen.abs(trade[1]) must be 1 or 2, because the byte result minus 1
                                    // indexes the two-entry sides array. For example, a trade with
                                    // amount 5 and price 120 on side 1 reads "买5手金 单价120".
                                    byte side = (byte) (Screen.abs(trade[1]) - 1);
                                    int price = trade[3];
                                    int amount = trade[2];
                                    names[i] = sides[side] + amount + "手金 单价" + price;
                                }
                                boolean[] flags = new boolean[names.length];
                                menu.data = new Object[]{new Object[]{names, flags}, trades};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        return;
                    case 2:
                        // Step 2 goes back to drawing the framed panel without the list.
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                            // element 1 is a NamedEntry that supplies the row name.
                            MenuEntry entry = (MenuEntry) menu.data;
                            if (entry.messages != null && !entry.messages.isEmpty()) {
                                menu.step = 1;
                                String[] names = new String[entry.messages.size()];
                                boolean[] flags = new boolean[names.length];
                                for (int i = 0; i < entry.messages.size(); i++) {
                                    Object[] message = (Object[]) entry.messages.elementAt(i);
                                    names[i] = ((NamedEntry) message[1]).name;
                                }
                                menu.data = new Object[]{new Object[]{names, flags}, entry.messages};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                // Panel drawn by drawDialog.
                drawDialog(graphics, menu);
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
                                    names[i] = ((NamedEntry) entries.elementAt(i)).name;
                                }
                                boolean[] flags = new boolean[names.length];
                                menu.data = new Object[]{new Object[]{names, flags}, entries};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                                    names[i] = ((NamedEntry) pending.elementAt(i)).name;
                                }
                                boolean[] flags = new boolean[names.length];
                                // The second element nests the pending vector together with the
                                // previous menu.data, so both stay reachable from the list.
                                menu.data = new Object[]{new Object[]{names, flags}, new Object[]{pending, menu.data}};
                            }
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
                            return;
                        }
                    case 1:
                        drawMenuList(graphics, menu, 0, 0);
                        return;
                    case 2:
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                drawCraftPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 163:
                menu.step = 1;
                // The current channel's dirty flag is cleared before its chat log is drawn.
                Screen.dirtyFlags[activeTab] = false;
                drawChatChannels(graphics, menu, Screen.panels[activeTab], 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 178:
                menu.step = 1;
                // Full-screen item grid.
                drawIconGrid(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                            String[] names = new String[GameCanvas.gameServers.size() + offset + 1];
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
                            for (int i = 0; i < GameCanvas.gameServers.size(); i++) {
                                rows[i + offset] = (String[]) GameCanvas.gameServers.elementAt(i);
                                // Each task is a String array whose element 1 becomes the row
                                // label.
                                names[i + offset] = rows[i + offset][1];
                            }
                            boolean[] flags = new boolean[names.length];
                            menu.data = new Object[]{new Object[]{names, flags}, rows};
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                drawSelectCharacter(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 194:
                menu.step = 1;
                // Character creation screen.
                drawCreateCharacter(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
                return;
            case 195:
                switch (menu.step) {
                    case 0:
                        if (GameCanvas.lineList != null && !GameCanvas.lineList.isEmpty()) {
                            // awaitingReply is cleared and the title set only on the call that builds
                            // the line list.
                            GameCanvas.awaitingReply = false;
                            menu.step = 1;
                            menu.titles[0] = "选择线(角色互通)";
                            String[] lineNames = new String[GameCanvas.lineList.size()];
                            for (int i = 0; i < GameCanvas.lineList.size(); i++) {
                                // Each entry of lineList is an Object[] whose element 0 is the row
                                // name.
                                lineNames[i] = (String) ((Object[]) GameCanvas.lineList.elementAt(i))[0];
                            }
                            boolean[] flags = new boolean[lineNames.length];
                            menu.data = new Object[]{new Object[]{lineNames, flags}, GameCanvas.lineList};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                drawMainMenu(graphics, menu);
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
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                                if (boxHeight > Screen.screenHeight - 14) {
                                    boxHeight = Screen.screenHeight - 14;
                                }
                                int boxY = (Screen.screenHeight - boxHeight) / 2;
                                Screen.listBox.setBounds(Screen.listBox.x, boxY, Screen.listBox.width, boxHeight);
                                Screen.listBox.scrollStep = Screen.listBox.height / 2;
                                drawTitledBox(graphics, skinImages[themeIndex << 1], Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height / ChatLog.lineHeight, ChatLog.lineHeight, 2);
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
                        // Forge recipes are labelled by their first stack's item name, like the
                        // known recipes.
                        if (Auction.forgeRecipes != null && !Auction.forgeRecipes.isEmpty()) {
                            menu.step = 1;
                            String[] names = new String[Auction.forgeRecipes.size()];
                            for (int i = 0; i < Auction.forgeRecipes.size(); i++) {
                                names[i] = ((Auction) Auction.forgeRecipes.elementAt(i)).entries[0].data.itemName;
                            }
                            boolean[] flags = new boolean[names.length];
                            menu.data = new Object[]{new Object[]{names, flags}, Auction.forgeRecipes};
                        }
                        drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                        // Worked value with height 208 and rowHeight 16: 208-18-32+2-64 = 96
                        // pixels of text.
                        int panelHeight = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 64;
                        ChatLog log = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, panelHeight);
                        // a name like "name-rate" carries its own inheritance text
                        int dash = mountName.indexOf("-");
                        String inheritText = "";
                        // A dash at index 0, or no dash at all, leaves the name whole, and the
                        // numeric companionRatio is shown instead.
                        if (dash > 0) {
                            inheritText = mountName.substring(dash + 1, mountName.length());
                            // The static mountName is overwritten with the part before the dash. A
                            // later build no longer sees the suffix and falls back to companionRatio.
                            mountName = mountName.substring(0, dash);
                        }
                        log.setTitle("战马名字：" + mountName);
                        log.addLine("战马等级：" + mountLevel);
                        if (inheritText.equals("")) {
                            log.addLine("兽魂继承：" + companionRatio + "%");
                        } else {
                            log.addLine("兽魂继承：" + inheritText);
                        }
                        // The Player counters are reused as the five mount attributes, and each is
                        // listed only when positive.
                        if (Player.strengthBonus > 0) {
                            log.addLine("战马力量：" + Player.strengthBonus);
                        }
                        if (Player.constitutionBonus > 0) {
                            log.addLine("战马根骨：" + Player.constitutionBonus);
                        }
                        if (Player.physiqueBonus > 0) {
                            log.addLine("战马体魄：" + Player.physiqueBonus);
                        }
                        if (Player.insightBonus > 0) {
                            log.addLine("战马慧心：" + Player.insightBonus);
                        }
                        if (Player.agilityBonus > 0) {
                            log.addLine("战马身法：" + Player.agilityBonus);
                        }
                        log.addLine("<颜色40f651>战马技能：" + mountSkills);
                        Screen.dialogPanel.reset();
                        Screen.dialogPanel.lines = log.lines;
                        Screen.dialogPanel.buttons = log.buttons;
                    }
                    // The step 0 form of the panel passes false. Once step has advanced, the panel
                    // is drawn with true.
                    drawWarHorsePanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, false);
                    return;
                }
                drawWarHorsePanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, true);
                return;
            case 272:
                menu.step = 1;
                drawPropsPanel(graphics, ItemData.propItems, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                            Vector cache = GameCanvas.battlefieldList;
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
                                // A field whose id equals GameCanvas.joinedBattlefieldId gets the joined
                                // suffix.
                                if (GameCanvas.joinedBattlefieldId == fieldId) {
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
                            // The two action rows at the end get the same colour value as an
                            // ordinary field.
                            colors[cache.size() + 1] = 16777215;
                            colors[cache.size()] = 16777215;
                            // The flags stay all false. The colours travel as the third array, and
                            // the player cache as the second element.
                            menu.data = new Object[]{new Object[]{names, flags, colors}, GameCanvas.battlefieldList};
                            menu.step = 1;
                            menu.titles[0] = "恶虎峡演兵场列表";
                            drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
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
                        drawMountPanel(graphics, menu, profile, Player.self, 0, 0, Screen.screenWidth, Screen.screenHeight);
                        return;
                    }
                    GuildMember member = (GuildMember) menu.data;
                    // Id 278 loads the player behind the guild member in menu.data.
                    drawMountPanel(graphics, menu, profile, Player.loadPlayer(member.id), 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                        // Worked value with height 208 and rowHeight 16 and skills shown:
                        // 208-18-32+2-64-64 = 32 pixels. Without skills the gap is 75, giving 21.
                        int panelHeight = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 64 - topGap;
                        if (!withSkills && panelHeight < Screen.rowHeight * 2) {
                            topGap = 75;
                            panelHeight = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 64 - 75;
                        }
                        ChatLog log = new ChatLog(10, 9 + Screen.rowHeight + 7 + topGap, Screen.screenWidth - 23, panelHeight);
                        // the mount passes its inherited share of each attribute
                        if (Screen.pickedItem != null) {
                            // Each attribute is the mount stat scaled by the inheritance percent,
                            // read as an unsigned byte from 0 to 255, with integer division. For
                            // example, strength 50 at 40% gives 20, and 7 at 30% gives 2.
                            Player.strengthBonus = Screen.pickedItem.data.strength * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.constitutionBonus = Screen.pickedItem.data.constitution * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.physiqueBonus = Screen.pickedItem.data.physique * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.insightBonus = Screen.pickedItem.data.insight * (UserProfile.instance.inheritPercent & 0xff) / 100;
                            Player.agilityBonus = Screen.pickedItem.data.agility * (UserProfile.instance.inheritPercent & 0xff) / 100;
                        } else {
                            // With no current mount, all stat bonuses are zeroed. Player.potentialBonus is
                            // cleared only on this path.
                            Player.strengthBonus = 0;
                            Player.constitutionBonus = 0;
                            Player.physiqueBonus = 0;
                            Player.insightBonus = 0;
                            Player.agilityBonus = 0;
                            Player.potentialBonus = 0;
                        }
                        if (Player.strengthBonus > 0) {
                            log.addLine("力量：" + Player.strengthBonus);
                        }
                        if (Player.constitutionBonus > 0) {
                            log.addLine("根骨：" + Player.constitutionBonus);
                        }
                        if (Player.physiqueBonus > 0) {
                            log.addLine("体魄：" + Player.physiqueBonus);
                        }
                        if (Player.insightBonus > 0) {
                            log.addLine("慧心：" + Player.insightBonus);
                        }
                        if (Player.agilityBonus > 0) {
                            log.addLine("身法：" + Player.agilityBonus);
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
                        Screen.dialogPanel.setBounds(10, 9 + Screen.rowHeight + 2 + topGap, Screen.screenWidth - 23, panelHeight);
                        Screen.dialogPanel.reset();
                        Screen.dialogPanel.lines = log.lines;
                        Screen.dialogPanel.buttons = log.buttons;
                        drawMountPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, withSkills);
                        return;
                    }
                    // while auto-enhancing, sends the next request every 26 frames until the target level or the stones run out
                    if (menu.menuId == 286 && GameCanvas.autoEnhancing && GameCanvas.enhanceReady && GameCanvas.tickCounter++ % 26 == 25) {
                        // Enhancing continues only while below the target level and a non-null
                        // enhance stone has a non-zero count.
                        if (UserProfile.instance.enhanceLevel < GameCanvas.enhanceTarget && Screen.selectedItem != null && Screen.selectedItem.count != 0) {
                            GameCanvas.enhanceReady = false;
                            GameCanvas.tickCounter = 0;
                            // enhanceReady is cleared before sending, so no further request goes
                            // out until it is set again. The request reuses BasePanel.pendingValue
                            // as its int array.
                            GameCanvas.postEvent((int[]) BasePanel.pendingValue, 171);
                        } else {
                            // On stopping, auto mode, readiness, the counter and the stored
                            // request arguments are all reset. The message then reports either
                            // success or a shortage of stones.
                            GameCanvas.autoEnhancing = false;
                            GameCanvas.enhanceReady = false;
                            GameCanvas.tickCounter = 0;
                            BasePanel.pendingValue = null;
                            if (UserProfile.instance.enhanceLevel >= GameCanvas.enhanceTarget) {
                                GameCanvas.addDialog(-1, 1, "恭喜你，已经强化到等级：" + UserProfile.instance.enhanceLevel, -1);
                            } else {
                                GameCanvas.addDialog(-1, 1, "很遗憾，强化石不足，当前强化等级：" + UserProfile.instance.enhanceLevel, -1);
                            }
                        }
                    }
                    // After the first build, later calls repaint the attributes without rebuilding
                    // the text.
                    drawMountPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, withSkills);
                    return;
                }
            case 282:
                {
                    ItemData item = null;
                    // Every call places the list box in the upper half of the panel, 10 pixels
                    // from the left edge.
                    int boxY = Screen.rowHeight + 9 - 1 + 5;
                    int boxWidth = Screen.screenWidth - 20;
                    int boxHeight = (Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2) / 2 - 10;
                    Screen.listBox.setBounds(10, boxY, boxWidth, boxHeight);
                    // Only an index inside propItems selects an item. Any other index clears
                    // the list box header.
                    if (menu.selectedIndex >= 0 && menu.selectedIndex < ItemData.propItems.size()) {
                        item = ((ItemStack) ItemData.propItems.elementAt(menu.selectedIndex)).data;
                    } else {
                        Screen.listBox.setTitle("");
                    }
                    // Item details are refilled on every call while the selected item has its
                    // attrValues.
                    if (item != null && item.attrValues != null) {
                        Screen.listBox.autoScroll = false;
                        EquipmentDisplay.showItemInfo(-1, item);
                    }
                    menu.step = 1;
                    drawMountEvolve(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight);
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
                            if (boxHeight > Screen.screenHeight - 14) {
                                boxHeight = Screen.screenHeight - 14;
                            }
                            int boxY = (Screen.screenHeight - boxHeight) / 2;
                            Screen.listBox.setBounds(Screen.listBox.x, boxY, Screen.listBox.width, boxHeight);
                            Screen.listBox.scrollStep = Screen.listBox.height / 2;
                            drawTitledBox(graphics, skinImages[themeIndex << 1], Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height / ChatLog.lineHeight, ChatLog.lineHeight, 2);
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
                    // closed, and the action run with GameCanvas.countdownAction as its code.
                    if (seconds > 10) {
                        GameCanvas.tickCounter = 0;
                        ActionHandler.closeCurrentMenu();
                        ActionHandler.dispatch(GameCanvas.countdownAction, null);
                        return;
                    }
                    menu.step = 1;
                    // The box is 20 pixels wider than the text and two lines tall, centred on
                    // screen.
                    int textWidth = Screen.font.stringWidth(text);
                    int boxWidth = textWidth + 20;
                    int boxHeight = 2 * Screen.rowHeight;
                    int boxX = (Screen.screenWidth - boxWidth) / 2;
                    int boxY = (Screen.screenHeight - boxHeight) / 2;
                    drawStateBox(graphics, skinImages[themeIndex << 1], boxX, boxY, boxWidth, boxHeight, 0, 1);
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

    /*
     * Draws the bodies of several menu panels: an icon grid, a chat screen with channel tabs and two
     * input boxes, a dialog, a plain text box, a text page, a main menu, an item requirement list and
     * a scrolling tile map. Each method draws and handles touch in the same pass by hit-testing the
     * pointer against the rectangles it has just laid out. A pointerState of 1 usually moves the cursor
     * to the touched element. A pointerState of 2 is reset to 0 and a negative command code is left in
     * GameCanvas.pendingCommand for the canvas to act on. Several methods cast state.data to the type
     * they expect, so each panel's MenuState must carry the matching page object.
     */
    /**
     * Holds only static drawing routines and relies on BasePanel for drawFramedPanel, drawStateBox,
     * drawTitledBox, the theme index, skinColors, skinImages and tile images.
     */

    /**
     * Expects state.data[0] to be an Object[] holding a name array and an icon id array that
     * share indices. Cells are 16 px squares, and as many columns fit as the screen width minus 8
     * allows. For example, a screen width of 176 gives 10 columns centred with left = (176 - 160)
     * / 2 = 8.
     */
    private static void drawIconGrid(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        Object[] data = (Object[]) ((Object[]) state.data)[0];
        String[] names = (String[]) data[0];
        int[] iconIds = (int[]) data[1];
        int count = iconIds.length;
        // The number of filled cells depends on AccountState.records: 22 when it is empty, 28 when
        // it holds six records, otherwise every icon id.
        if (AccountState.records.isEmpty()) {
            count = 22;
        } else if (AccountState.records.size() == 6) {
            count = 28;
        }
        graphics.setColor(skinColors[themeIndex][3]);
        int columns = (Screen.screenWidth - 8) / 16;
        // Rows round up, so 22 cells over 10 columns gives 2 + 1 = 3 rows.
        int rows = count / columns + (count % columns == 0 ? 0 : 1);
        int left = (Screen.screenWidth - columns * 16) / 2;
        int top = y + 9 + Screen.rowHeight + 7;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Every cell of every row is outlined, including those past count, so the last row
                // shows empty boxes.
                graphics.drawRect(left + 16 * col, top + 16 * row, 16, 16);
                if (col + row * columns < count) {
                    int cellX = left + 16 * col;
                    int cellY = top + 16 * row;
                    IconDraw.drawIcon(graphics, iconIds[col + row * columns], cellX + 1, cellY + 1, null);
                    // A press on a filled cell moves the cursor there, and a release posts command
                    // -5.
                    if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, cellX, cellY, 16, 16)) {
                        if (state.pointerState == 1) {
                            state.cursorX = col;
                            state.cursorY = row;
                        } else if (state.pointerState == 2) {
                            state.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                }
            }
        }
        // Moving past either end of a row continues on the previous or next row
        if (state.cursorX < 0) {
            // For example, with 10 columns and 3 rows, moving left from row 0 column 0 lands on
            // row 2 column 9.
            state.cursorX = columns - 1;
            state.cursorY--;
            if (state.cursorY < 0) {
                state.cursorY = rows - 1;
            }
        } else if (state.cursorX > columns - 1) {
            state.cursorX = 0;
            state.cursorY++;
            if (state.cursorY > rows - 1) {
                state.cursorY = 0;
            }
        }
        state.cursorY = Screen.wrapIndex(state.cursorY, rows);
        // The index is row-major, so row 1 column 3 with 10 columns gives 13. This can point at an
        // empty trailing cell, which the check below excludes.
        state.selectedIndex = state.cursorY * columns + state.cursorX;
        int cursorX = left + state.cursorX * 16;
        int cursorY = top + state.cursorY * 16;
        int cursorColor;
        // The cursor colour changes on every animTick step, so the frame flashes.
        if (GameCanvas.animTick % 2L == 0L) {
            cursorColor = 16776960;
        } else {
            cursorColor = 16711935;
        }
        Screen.drawHighlight(graphics, cursorX, cursorY, 17, 17, cursorColor);
        // The name label appears only for a filled cell whose icon id is not negative.
        if (state.selectedIndex < count && iconIds[state.selectedIndex] >= 0) {
            int textWidth = Screen.font.stringWidth(names[state.selectedIndex]);
            // The label box is the text width plus 10 px on each side. If it would pass width - 4,
            // it is shifted left. For example, width 176, text 60 and cursorX 120 give 200 > 172,
            // so cursorX becomes 92.
            if (cursorX + (textWidth + 20) > width - 4) {
                cursorX = width - (textWidth + 20) - 4;
            }
            drawStateBox(graphics, skinImages[(themeIndex << 1) + 1], cursorX, cursorY + 16, textWidth + 20, Screen.rowHeight, 1, 1);
            Screen.drawText(graphics, names[state.selectedIndex], cursorX + 10, cursorY + 16 + (Screen.rowHeight - Screen.fontHeight) / 2, 0, 16777215);
        }
    }

    /**
     * Focus lives in state.selectedGroup, and state.cursorX picks one of seven channel tabs, each
     * with a longer title shown while the tabs have focus. The soft-key labels are rewritten on
     * every call.
     */
    private static void drawChatChannels(Graphics graphics, MenuState state, ChatLog inputBox, int x, int y, int width, int height) {
        String[] tabs = {"综", "贸", "密", "队", "帮", "史", "系"};
        String[] tabTitles = {"【1.综合信息】", "【2.贸易信息】",
                "【3.密语信息】", "【4.小队信息】",
                "【5.帮会信息】", "【6.历史信息】",
                "【7.系统信息】"};
        state.titles[0] = "";
        state.titles[1] = "回复";
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        // Tabs are spread evenly across the screen width less 28 px, so a 176 px screen gives 148
        // / 7 = 21 px per tab.
        int tabSpacing = (Screen.screenWidth - 28) / tabs.length;
        int tabWidth = Screen.font.stringWidth("综");
        int titleWidth = Screen.font.stringWidth("【1.综合信息】");
        // Focus: 0 = input box, 1 = channel tabs, 2 = reply box
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, inputBox.x, inputBox.y, inputBox.width, inputBox.height)) {
            if (state.pointerState == 2) {
                if (state.selectedGroup != 0) {
                    state.selectedGroup = 0;
                    state.pointerState = 0;
                } else if (state.selectedGroup == 0 && inputBox.lines.isEmpty()) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
        } else if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, Screen.replyBox.x, Screen.replyBox.y, Screen.replyBox.width, Screen.replyBox.height) && state.pointerState == 2) {
            if (state.selectedGroup != 2) {
                state.selectedGroup = 2;
                state.pointerState = 0;
            } else if (state.selectedGroup == 2 && Screen.replyBox.lines.isEmpty()) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        // The boxes' focused flags are resynchronised from selectedGroup every frame. With tab focus
        // (1), neither box is focused.
        if (state.selectedGroup == 0) {
            inputBox.focused = true;
            Screen.replyBox.focused = false;
        } else if (state.selectedGroup == 2) {
            Screen.replyBox.focused = true;
            inputBox.focused = false;
        } else if (state.selectedGroup == 1) {
            inputBox.focused = false;
            Screen.replyBox.focused = false;
        }
        // The reply box is repositioned every frame just below the title row at two input lines
        // tall. Its surrounding frame is then drawn 12 px taller than that height.
        Screen.replyBox.setBounds(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, ChatLog.lineHeight * 2);
        drawStateBox(graphics, skinImages[themeIndex << 1], x + 4, 9 + Screen.rowHeight - 1, Screen.screenWidth - 8, Screen.replyBox.height + 12, 0, 2);
        // Each box gets this state as owner before it is painted.
        Screen.replyBox.owner = state;
        GameCanvas.drawNoticePanel(graphics, Screen.replyBox, false);
        inputBox.owner = state;
        inputBox.render(graphics, false);
        // cursorX is wrapped to the tab count before it indexes tabs and tabTitles.
        state.cursorX = Screen.wrapIndex(state.cursorX, tabs.length);
        for (int tab = 0; tab < tabs.length; tab++) {
            int tabX = x + 14 + tab * tabSpacing;
            int tabY = y + 9 + 1;
            // A press on a tab switches focus to the tabs and selects that channel, and a release
            // posts -5.
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, tabX, tabY, tabWidth, Screen.rowHeight)) {
                if (state.pointerState == 1) {
                    state.selectedGroup = 1;
                    state.cursorX = tab;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            if (tab == state.cursorX) {
                graphics.setColor(skinColors[themeIndex][5]);
                graphics.drawRect(tabX, tabY, tabWidth + 2, Screen.rowHeight - 3);
            }
            int color = 16777215;
            // Channels with unread messages blink red
            if (Screen.dirtyFlags[tab] && GameCanvas.animTick % 10L < 5L) {
                color = 16711680;
            }
            Screen.drawText(graphics, tabs[tab], tabX + 1, tabY + (Screen.rowHeight - 1 - Screen.fontHeight) / 2, 0, color);
        }
        // The title popup appears only while the tabs have focus.
        if (state.selectedGroup == 1) {
            // The popup steps tabSpacing + 2 per tab and is pulled left to keep 4 px of screen
            // edge. For example, tab 6 with spacing 21 starts at x + 4 + 138 unless that
            // overflows.
            int titleX = x + 4 + state.cursorX * (tabSpacing + 2);
            int titleY = y + 9 + Screen.rowHeight;
            if (titleX + (titleWidth + 2) > Screen.screenWidth - 4) {
                titleX = Screen.screenWidth - (titleWidth + 2) - 4;
            }
            drawStateBox(graphics, skinImages[themeIndex << 1], titleX, titleY, titleWidth + 2, Screen.rowHeight, 0, 1);
            Screen.drawText(graphics, tabTitles[state.cursorX], titleX + 1, titleY + (Screen.rowHeight - Screen.fontHeight) / 2, 0, 16777215);
        }
    }

    /**
     * Taps inside the dialog area, widened by its frame margins, are left to the dialog box.
     * Outside it, a release on the left half of the bottom soft-key row posts -6, and any other
     * release posts -7.
     */
    private static void drawDialog(Graphics graphics, MenuState state) {
        int softKeyY = Screen.screenHeight - 9 - Screen.rowHeight;
        if (!Screen.hitTest(state.pointerX, state.pointerY, 1, 1, Screen.messageDialog.x - 4, Screen.messageDialog.y - 7, Screen.messageDialog.width + 12, Screen.messageDialog.height + 14)) {
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 0, softKeyY, Screen.screenWidth / 2, Screen.rowHeight)) {
                if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -6;
                }
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -7;
            }
        }
        int boxX = Screen.messageDialog.x;
        int boxY = Screen.messageDialog.y;
        int boxWidth = Screen.messageDialog.width;
        int boxHeight = Screen.messageDialog.contentHeight;
        // The frame is placed 4 px left of and 7 px above the dialog box, and its height comes
        // from contentHeight rather than the box height.
        drawTitledBox(graphics, skinImages[themeIndex << 1], boxX - 4, boxY - 7, boxWidth + 8, boxHeight / ChatLog.lineHeight, ChatLog.lineHeight, 0);
        Screen.messageDialog.owner = state;
        Screen.messageDialog.render(graphics, false);
    }

    /**
     * The frame is drawn first so the input box paints over it, and the owner is set before
     * painting.
     */
    private static void drawTextBoxPanel(Graphics graphics, MenuState state, ChatLog inputBox, int x, int y, int width, int height) {
        inputBox.owner = state;
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        inputBox.render(graphics, false);
    }

    private static void drawTextPage(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        // state.data must be a Quest here, and its panel is painted inside the frame.
        Quest page = (Quest) state.data;
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        page.panel.owner = state;
        page.panel.render(graphics, false);
    }

    private static void drawMainMenu(Graphics graphics, MenuState state) {
        graphics.setColor(skinColors[themeIndex][6]);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(16777215);
        // Anchor 17 is Graphics.HCENTER | TOP, so both entries are centred on the screen's middle
        // column.
        graphics.drawString("新闻活动攻略", Screen.screenWidth / 2, Screen.screenHeight / 2 - 45, 17);
        graphics.drawString("登陆侠义专区", Screen.screenWidth / 2, Screen.screenHeight / 2 - 20, 17);
        graphics.setColor(skinColors[themeIndex][0]);
        // Anchor 24 is RIGHT | TOP and 20 is LEFT | TOP, placing the two soft-key labels in
        // opposite corners.
        graphics.drawString("退出", Screen.screenWidth - 5, Screen.screenHeight - 20, 24);
        graphics.drawString("确定", 5, Screen.screenHeight - 20, 20);
        // Only the left and right thirds of the bottom row react: a release on the left posts -6
        // and one on the right posts -7. The middle third does nothing.
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 0, Screen.screenHeight - Screen.rowHeight, Screen.screenWidth / 3, Screen.rowHeight)) {
            if (state.pointerState != 2) {
                return;
            }
            state.pointerState = 0;
            GameCanvas.pendingCommand = -6;
        } else if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, Screen.screenWidth * 2 / 3, Screen.screenHeight - Screen.rowHeight, Screen.screenWidth / 3, Screen.rowHeight) && state.pointerState == 2) {
            state.pointerState = 0;
            GameCanvas.pendingCommand = -7;
        }

    }

    /**
     * state.data must be an Auction. Entry 0 names the target item and is shown as a one-row
     * list. The other entries are listed in a two-column grid, each cell showing an icon, a name
     * and a held count beside a required count.
     */
    private static void drawRequirementList(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        drawFramedPanel(graphics, state, x, y, width, height, 0, true);
        // innerHeight is the panel height less the 9 px top and bottom margins and two text rows,
        // plus 2. It sizes the lower box and positions the strip at its bottom.
        int innerHeight = height - 18 - Screen.rowHeight * 2 + 2;
        drawStateBox(graphics, skinImages[themeIndex << 1], x + 4, y + Screen.rowHeight + 9 - 1, width - 8, Screen.rowHeight + 14, 0, 1);
        drawStateBox(graphics, skinImages[themeIndex << 1], x + 4, y + Screen.rowHeight + 9 - 1 + Screen.rowHeight + 14 - 1, width - 8, innerHeight - Screen.rowHeight - 14 + 1, 0, 1);
        Auction auction = (Auction) state.data;
        int listRows = Screen.rowHeight / (Screen.rowHeight - 1);
        String[] titles = {auction.entries[0].data.itemName};
        boolean[] marks = new boolean[1];
        state.selectedIndex = Screen.clampIndex(state.selectedIndex, titles.length);
        drawSelectableList(graphics, state, titles, marks, x, y, listRows, Screen.rowHeight);
        int gridX = x + 8;
        int gridY = y + Screen.rowHeight + 9 - 1 + Screen.rowHeight + 14 + 8;
        // stacks[i] belongs to entry i + 1. It holds the matching element of ItemData.bagItems,
        // found with indexOf, or otherwise a new ItemStack.
        ItemStack[] stacks = new ItemStack[auction.entries.length - 1];
        int columnWidth = (Screen.screenWidth - 20) / 2;
        // Grid rows are 27 px apart unless the font is taller.
        int rowSpacing = 27 > Screen.fontHeight ? 27 : Screen.fontHeight;

        for (int entry = 1; entry < auction.entries.length; ++entry) {
            int index = ItemData.bagItems.indexOf(auction.entries[entry].data);
            if (index != -1) {
                stacks[entry - 1] = (ItemStack) ItemData.bagItems.elementAt(index);
            } else {
                stacks[entry - 1] = new ItemStack();
            }

            // Entries fill the grid left to right: entry 1 goes to column 0 row 0, entry 2 to
            // column 1 row 0 and entry 3 to column 0 row 1.
            int cellX = gridX + columnWidth * ((entry - 1) % 2);
            int cellY = (entry - 1) / 2 * rowSpacing + gridY;
            graphics.setColor(skinColors[themeIndex][0]);
            graphics.drawRect(cellX, cellY, 17, 17);
            graphics.setColor(skinColors[themeIndex][2]);
            graphics.drawRect(cellX + 1, cellY + 1, 15, 15);
            // Items not yet resolved are looked up by id and replaced once loaded
            if (auction.entries[entry].data.iconId == 0) {
                ItemData loaded = ItemData.findById(auction.entries[entry].data.itemId);
                EquipmentDisplay.drawItemIcon(graphics, cellX + 1, cellY + 1, loaded);
                // The entry keeps its unresolved item until the lookup returns one with nonzero
                // iconId, so the lookup repeats every frame until then.
                if (loaded.iconId != 0) {
                    auction.entries[entry].data = loaded;
                }
            } else {
                EquipmentDisplay.drawItemIcon(graphics, cellX + 1, cellY + 1, auction.entries[entry].data);
            }

            // Names wider than the column minus the 19 px icon area are drawn with the clipped
            // variant, which also takes animTick. Shorter names are drawn plainly.
            if (17 + Screen.font.stringWidth(auction.entries[entry].data.itemName) + 2 > columnWidth) {
                Screen.drawText(graphics, auction.entries[entry].data.itemName, cellX + 17 + 2, cellY + (17 - Screen.fontHeight) / 2, columnWidth - 17 - 2, Screen.fontHeight, skinColors[themeIndex][5], GameCanvas.animTick);
            } else {
                Screen.drawText(graphics, auction.entries[entry].data.itemName, cellX + 17 + 2, cellY + (17 - Screen.fontHeight) / 2, 0, skinColors[themeIndex][5]);
            }

            // The held count from the matching stack is passed together with the count the entry
            // asks for.
            Screen.drawValue(graphics, cellX, cellY + 17 + 4, stacks[entry - 1].count, auction.entries[entry].count, 16777215);
        }

        graphics.setColor(skinColors[themeIndex][2]);
        // A strip along the bottom of the lower box holds a 50 px bar centred on the panel. It is
        // labelled at its left with a right-anchored caption and overlaid with Player.rankPoints.
        graphics.fillRect(x + 8, y + Screen.rowHeight + 9 - 1 + innerHeight - Screen.fontHeight - 6, width - 16, Screen.fontHeight);
        int barX = x + width / 2 - 25;
        int barY = y + Screen.rowHeight + 9 - 1 + innerHeight - Screen.fontHeight - 6 + 1;
        graphics.setColor(skinColors[themeIndex][6]);
        graphics.fillRect(barX, barY + 2, 50, 10);
        graphics.setColor(skinColors[themeIndex][1]);
        graphics.drawLine(barX, barY + 12, barX + 50, barY + 12);
        graphics.drawLine(barX + 50, barY + 2, barX + 50, barY + 12);
        Screen.drawText(graphics, "熟练度", barX - 4, barY, 24, 16777215);
        Screen.drawNumber(graphics, Player.rankPoints, barX + 2, barY + 6, 16776960);
    }

    /**
     * labelGrid and tileMap share one row-by-column shape. Each cell occupies 80 by 44 px of map
     * space after a 20 px margin, and the view scrolls so the cursor cell stays in sight.
     */
    private static void drawTileMap(Graphics graphics, MenuState state, int x, int y, int width, int height) {
        int innerHeight = height - 18 - Screen.rowHeight * 2 + 2;
        int viewWidth = Screen.screenWidth - 16 - 3;
        int viewHeight = innerHeight - 14 - 3;
        int viewX = x + 8;
        int viewY = y + Screen.rowHeight + 9 - 1 + 7;
        // Background tiles are 31 px, and the counts round up so the view is fully covered. For
        // example, a width of 157 gives 5 full tiles plus one partial, so 6.
        int backColumns = viewWidth % 31 == 0 ? viewWidth / 31 : viewWidth / 31 + 1;
        int backRows = viewHeight % 31 == 0 ? viewHeight / 31 : viewHeight / 31 + 1;
        // The cursor is clamped into the grid before it drives scrolling.
        state.cursorX = Screen.clampIndex(state.cursorX, labelGrid[0].length);
        state.cursorY = Screen.clampIndex(state.cursorY, labelGrid.length);

        for (int row = 0; row < backRows; row++) {
            for (int col = 0; col < backColumns; col++) {
                graphics.drawImage(tileImages[8], viewX + col * 31, viewY + row * 31, 0);
            }
        }

        // Visible cell counts round up. The spans from visibleRange are then widened by one cell on
        // each side, within the grid, so cells that are partly in view are drawn too.
        int visibleColumns = viewWidth % 80 == 0 ? viewWidth / 80 : viewWidth / 80 + 1;
        int visibleRows = viewHeight % 44 == 0 ? viewHeight / 44 : viewHeight / 44 + 1;
        int[] colSpan = Screen.visibleRange(state.cursorX, labelGrid[0].length, visibleColumns);
        int[] rowSpan = Screen.visibleRange(state.cursorY, labelGrid.length, visibleRows);
        if (colSpan[0] > 0) {
            --colSpan[0];
        }

        if (colSpan[1] < labelGrid[0].length - 1) {
            ++colSpan[1];
        }

        if (rowSpan[0] > 0) {
            --rowSpan[0];
        }

        if (rowSpan[1] < labelGrid.length - 1) {
            ++rowSpan[1];
        }

        // For example, 4 columns give a map width of 20 + 320 - 28 = 312 px, and 3 rows give a
        // height of 20 + 132 = 152 px.
        int mapWidth = 20 + labelGrid[0].length * 80 - 28;
        int mapHeight = 20 + labelGrid.length * 44;
        int focusX = state.cursorX * 80;
        int focusY = state.cursorY * 44;
        // This is called before the cell loop, whose screen positions subtract Screen.scrollX
        // and scrollY.
        Screen.scrollTo(focusX, focusY, mapWidth, mapHeight, viewWidth, viewHeight);

        for (int row = rowSpan[0]; row < rowSpan[1]; ++row) {
            for (int col = colSpan[0]; col < colSpan[1]; ++col) {
                // Zero cells are empty. A negative cell is still drawn, but its label uses the
                // second colour below.
                if (tileMap[row][col] != 0) {
                    int tileX = viewX + 20 + col * 80 - Screen.scrollX;
                    int tileY = viewY + 20 + row * 44 - Screen.scrollY;
                    // Tens digit selects the tile image, units digit its connectors
                    byte kind = (byte) (Screen.abs(tileMap[row][col]) / 10);
                    // For example, a cell value of 23 draws tileImages[1] raised by 2 px and both
                    // connector kinds.
                    byte links = (byte) (Screen.abs(tileMap[row][col]) % 10);
                    int lift = 0;
                    if (kind == 6) {
                        lift = 8;
                    } else if (kind == 7) {
                        lift = 6;
                    } else if (kind == 2) {
                        lift = 2;
                    }

                    graphics.drawImage(tileImages[kind - 1], tileX, tileY - lift, 0);
                    // The cursor image marks the cell at column selectedIndex and row selectedGroup,
                    // which are separate from the cursorX and cursorY that steer scrolling.
                    if (state.selectedIndex == col && state.selectedGroup == row) {
                        graphics.drawImage(cursorImage, tileX + 16, tileY, 0);
                    }

                    // Link 1 draws a bar below the tile, link 2 draws two images to its right and
                    // link 3 draws both.
                    if (links == 1) {
                        Screen.drawImageRegion(graphics, tileImages[7], tileX + 14, tileY + 20, 0, 0, 24, 4, 1);
                    } else if (links == 2) {
                        graphics.drawImage(tileImages[7], tileX + 32, tileY + 8, 0);
                        graphics.drawImage(tileImages[7], tileX + 56, tileY + 8, 0);
                    } else if (links == 3) {
                        Screen.drawImageRegion(graphics, tileImages[7], tileX + 14, tileY + 20, 0, 0, 24, 4, 1);
                        graphics.drawImage(tileImages[7], tileX + 32, tileY + 8, 0);
                        graphics.drawImage(tileImages[7], tileX + 56, tileY + 8, 0);
                    }

                    int labelColor = 16777215;
                    if (tileMap[row][col] < 0) {
                        labelColor = 5592405;
                    }

                    Screen.drawText(graphics, labelGrid[row][col], tileX + 16, tileY + 20, 17, labelColor);
                    // The hit area is the 32 by 20 px tile body. A press moves the cursor there
                    // and clears the touch, and a release posts -5.
                    if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, tileX, tileY, 32, 20)) {
                        if (state.pointerState == 1) {
                            state.cursorX = col;
                            state.cursorY = row;
                            state.pointerState = 0;
                        } else if (state.pointerState == 2) {
                            state.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                }
            }
        }

        // The marker is drawn at the cursor cell's offset of 16 and 10 px, in scrolled
        // coordinates.
        Painter.draw(graphics, 3, PacketBuilder.msgTemplateOneHundredElevenZero[0], -1, -1, -1, PacketBuilder.msgTemplateOneHundredElevenZero, null, viewX + 20 + focusX + 16, viewY + 20 + focusY + 10, Screen.scrollX, Screen.scrollY, true, (byte) 1);
        drawFramedPanel(graphics, state, x, y, width, height, 0, false);
        // Thin 3 px scrollbars run along the right and bottom edges of the view. They are sized by
        // the full map extent and positioned by the cursor cell's map offset.
        Screen.drawVScrollBar(graphics, state, viewX + viewWidth, viewY, 3, viewHeight + 3, mapHeight, focusY);
        Screen.drawHScrollBar(graphics, state, viewX, viewY + viewHeight, viewWidth, 3, mapWidth, focusX);
        drawFramedPanel(graphics, state, x, y, width, height, 0, false);
    }

    /*
     * Draws three framed menu panels with J2ME Graphics: a mount or beast-soul-slot panel, a war-horse
     * panel, and a character panel with either stat rows or an item strip. Each method draws its frame
     * through BasePanel helpers and lays out boxes from the panel rectangle and Screen metrics. It
     * points the shared Screen.dialogPanel at the MenuState before rendering it, then draws slots,
     * grids and tooltips. Input is handled while drawing: each clickable region hit-tests the pointer
     * stored in MenuState. pointerState 1 records that region in state.stage, and pointerState 2
     * resets the pointer to 0 and posts command -5 to GameCanvas.
     */

    /**
     * Builds the panel from top to bottom: a top row 64 or 75 pixels tall chosen by bPlayerMode, a
     * scroll list that takes the remaining height, and a fixed 64-pixel bottom row with the
     * fused-soul slot and an item grid. The title is stored in state.titles[0] before
     * drawFramedPanel runs with the same state.
     */
    private static void drawMountPanel(Graphics g, MenuState state, int panelX, int panelY, int width, int height, boolean bPlayerMode) {
        state.titles[0] = bPlayerMode ? "坐骑" : "强力兽魂槽";
        
        drawFramedPanel(g, state, panelX, panelY, width, height, 0, true);
        
        int contentX = panelX + 4;
        // Content starts one bar height plus 8 pixels below the panel top, under the title bar;
        // the middle and right-hand boxes below repeat this expression.
        int contentY = panelY + Screen.rowHeight + 9 - 1;
        int topHeight;
        
        if (bPlayerMode) {
            // Player mount mode
            topHeight = 64;
            // Left side: mount preview box
            drawStateBox(g, skinImages[themeIndex << 1], 
                contentX, contentY, (width - 8) / 2, 64, 0, 1);
            
            // The sprite is anchored a quarter of the inner width in, which is the horizontal
            // centre of the left half (contentX + 42 for width 176), and 7 pixels above the box
            // bottom.
            int spriteX = contentX + (width - 8) / 4;
            int spriteY = contentY + 64 - 7;
            // A temporary Npc carries only what the preview needs: unitKind 5, which is also
            // the first argument to GameOptions.spriteFor, and mountFigure set to 10 plus
            // UserProfile.instance.level.
            Npc mountNpc = new Npc();
            mountNpc.unitKind = 5;
            mountNpc.mountFigure = (byte)(10 + UserProfile.instance.level);
            int previewPose = 10;
            // A mountLook of 17 to 19 inclusive switches the preview to pose 11 and is copied into
            // the Npc's mountLook; any other value keeps pose 10 and the default mountLook.
            if (UserProfile.instance.mountLook >= 17 && UserProfile.instance.mountLook <= 19) {
                previewPose = 11;
                mountNpc.mountLook = UserProfile.instance.mountLook;
            }
            
            // Nothing that reads UserProfile data is drawn until it reports initialized,
            // but the boxes around it are always drawn.
            if (UserProfile.instance.initialized) {
                Painter.drawNpc(g, GameOptions.spriteFor(mountNpc.unitKind, previewPose), 
                    mountNpc, spriteX, spriteY, 
                    0, 0, true, (byte)3);
            }
            
            // Right side: name and level
            int statsX = panelX + 4 + (width - 8) / 2;
            int statsY = panelY + Screen.rowHeight + 9 - 1;
            drawStateBox(g, skinImages[themeIndex << 1], 
                statsX, statsY, (width - 8) / 2, 64, 0, 1);
            
            String nameText = "名字: " + UserProfile.instance.nickname;
            String levelText = "等级: " + UserProfile.instance.level;
            // The 64-pixel box is split into two 32-pixel rows, and each text line is vertically
            // centred in its row.
            int lineH = 32;
            int nameWidth = Screen.font.stringWidth(nameText);
            int levelWidth = Screen.font.stringWidth(levelText);
            
            // Both lines start at nameX, which centres the name in the right half, so the level
            // line is left-aligned with the name.
            int nameX = statsX + ((width - 8) / 2 - nameWidth) / 2;
            int nameY = statsY + (lineH - Screen.fontHeight) / 2;
            
            if (UserProfile.instance.initialized) {
                Screen.drawText(g, nameText, nameX, nameY, 0, 0xFFFF00);
            }
            
            int levelY = statsY + lineH + (lineH - Screen.fontHeight) / 2;
            
            if (UserProfile.instance.initialized) {
                Screen.drawText(g, levelText, nameX, levelY, 0, 0xFFFF00);
            }
        } else {
            // Soul slot enhancement mode
            String stoneLabel = "兽魂槽强化石";
            int stoneLabelWidth = Screen.font.stringWidth(stoneLabel);
            String buttonLabel = "强化";
            int buttonLabelWidth = Screen.font.stringWidth(buttonLabel);
            
            // Top section: enhancement stone
            topHeight = 75;
            drawStateBox(g, skinImages[themeIndex << 1], 
                contentX, contentY, width - 8, 75, 0, 1);
            
            // The label is centred within the inner width (width - 8) and sits 4 pixels below the
            // top of the box.
            int labelX = panelX + 4 + (width - 8 - stoneLabelWidth) / 2;
            int labelY = contentY + 4;
            
            // Label for enhancement stone
            Screen.drawText(g, stoneLabel, labelX, labelY, 0, 0xFFFF00);
            
            int iconSize = 17;
            // The 17-pixel slot is placed as if a 22-pixel cell were being centred, so it sits
            // about 2 pixels left of true centre.
            int iconX = panelX + 4 + (width - 8 - 22) / 2;
            int stoneY = labelY + 4 + Screen.fontHeight;
            
            // Stage 3 marks the stone slot. This test runs before the stage-3 highlight below, so
            // a press is highlighted in the same frame.
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, iconX, stoneY, iconSize, iconSize)) {
                if (state.pointerState == 1) {
                    state.stage = 3;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            // Draw stone slot
            g.setColor(0);
            // Slot frame: a black fill, an outer border in theme colour 1, and an inner border one
            // pixel in using theme colour 2. The fused slot and the horse slot repeat this
            // drawing.
            g.fillRect(iconX, stoneY, iconSize, iconSize);
            g.setColor(skinColors[themeIndex][1]);
            g.drawRect(iconX, stoneY, iconSize, iconSize);
            g.setColor(skinColors[themeIndex][2]);
            g.drawRect(iconX + 1, stoneY + 1, iconSize - 2, iconSize - 2);
            
            if (state.stage == 3) {
                Screen.drawHighlight(g, iconX, stoneY, iconSize + 1, iconSize + 1, 0xFFFF00);
            }
            
            // Draw stone item and its count
            if (Screen.selectedItem != null) {
                // The stack count is masked with 0xFF so a byte count reads as 0 to 255; it is
                // drawn toward the slot's lower right.
                EquipmentDisplay.drawItemIcon(g, iconX + 2, stoneY + 2, Screen.selectedItem.data);
                Screen.drawNumber(g, 0xFF & Screen.selectedItem.count, 
                    iconX + 12, stoneY + 12, 0xFFFFFF);
            }
            
            // Enhance button
            int buttonsWidth = 4 * Screen.padding;
            // The button is four cells wide and one bar tall, centred, and placed 4 pixels under
            // the stone slot. Stage 4 swaps to the theme's odd skinImages entry and style 1.
            int buttonsHeight = Screen.rowHeight;
            int buttonsX = panelX + 4 + (width - 8 - buttonsWidth) / 2;
            int buttonsY = stoneY + 4 + iconSize;
            
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, buttonsX, buttonsY, buttonsWidth, buttonsHeight)) {
                if (state.pointerState == 1) {
                    state.stage = 4;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            if (state.stage == 4) {
                drawStateBox(g, skinImages[(themeIndex << 1) + 1], 
                    buttonsX, buttonsY, buttonsWidth, buttonsHeight, 1, 1);
            } else {
                drawStateBox(g, skinImages[themeIndex << 1], 
                    buttonsX, buttonsY, buttonsWidth, buttonsHeight, 0, 1);
            }
            
            // Draw "强化" text in button
            Screen.drawText(g, buttonLabel, buttonsX + (buttonsWidth - buttonLabelWidth) / 2, 
                buttonsY + (buttonsHeight - Screen.fontHeight) / 2, 0, 0xFFFFFF);
        }
        
        // Middle section: scrolling list
        int listHeight = height - 18 - Screen.rowHeight * 2 + 2;
        // The list takes what is left after the frame margins, the title and soft-key bars, the
        // top row and the 64-pixel bottom row. With height 300 and rowHeight 20, listHeight is
        // 244, so the list is 116 tall in player mode (topHeight 64) and 105 in soul-slot mode
        // (topHeight 75).
        int middleHeight = listHeight - (64 + topHeight);
        int middleY = panelY + Screen.rowHeight + 9 - 1 + topHeight;
        drawStateBox(g, skinImages[themeIndex << 1], 
            contentX, middleY, width - 8, middleHeight, 0, 0);
        
        // The scroll panel is a single shared Screen object, so its target must be set to this
        // state before it renders; it renders only once player info is initialized.
        Screen.dialogPanel.owner = state;
        if (UserProfile.instance.initialized) {
            Screen.dialogPanel.render(g, false);
        }
        
        // Pressing anywhere in the list area selects it as stage 1.
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, contentX, middleY, width - 8, middleHeight)) {
            if (state.pointerState == 1) {
                state.stage = 1;
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        
        // Bottom section: fused beast soul slot
        int bottomSectionY = middleY + middleHeight;
        drawStateBox(g, skinImages[themeIndex << 1], 
            contentX, bottomSectionY, (width - 8) / 2, 64, 0, 1);
        
        String itemLabel = "融合兽魂";
        int itemLabelWidth = Screen.font.stringWidth(itemLabel);
        int itemLabelY = bottomSectionY + 5;
        Screen.drawText(g, itemLabel, contentX + ((width - 8) / 2 - itemLabelWidth) / 2,
            itemLabelY, 0, 0xFFFF00);
        
        // The slot top is 31 pixels (21 + 10) below the label top. Its x is computed like the
        // stone slot's, as if a 22-pixel cell were centred in the left half.
        int itemSlotY = itemLabelY + 21 + 10;
        int itemWidth = 17;
        int itemHeight = 17;
        int itemX = panelX + 4 + ((width - 8) / 2 - 22) / 2;
        
        g.setColor(0);
        g.fillRect(itemX, itemSlotY, itemWidth, itemHeight);
        g.setColor(skinColors[themeIndex][1]);
        g.drawRect(itemX, itemSlotY, itemWidth, itemHeight);
        g.setColor(skinColors[themeIndex][2]);
        g.drawRect(itemX + 1, itemSlotY + 1, itemWidth - 2, itemHeight - 2);
        
        // Only the icon is drawn in this slot; unlike the stone slot, no count is shown.
        if (Screen.pickedItem != null) {
            EquipmentDisplay.drawItemIcon(g, itemX + 2, itemSlotY + 2, Screen.pickedItem.data);
        }
        
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, itemX, itemSlotY, itemWidth, itemHeight)) {
            if (state.pointerState == 1) {
                state.stage = 2;
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        
        if (state.stage == 2) {
            Screen.drawHighlight(g, itemX, itemSlotY, itemWidth + 1, itemHeight + 1, 0xFFFF00);
        }
        
        // Right side of bottom row
        int rightBoxX = panelX + 4 + (width - 8) / 2;
        int rightBoxY = panelY + Screen.rowHeight + 9 - 1 + topHeight + middleHeight;
        drawStateBox(g, skinImages[themeIndex << 1], 
            rightBoxX, rightBoxY, (width - 8) / 2, 64, 0, 2);
        
        int smallBoxSize = 20;
        // Counts the 20-pixel cells that fit in the half width minus 6. For width 176 that is (84
        // - 6) / 20 = 3, and gridX adds (84 - 60) / 2 = 12 to centre them.
        int numSmallBoxes = ((width - 8) / 2 - 6) / smallBoxSize;
        int gridX = rightBoxX + (((width - 8) / 2) - numSmallBoxes * smallBoxSize) / 2;
        int gridY = rightBoxY + 12;
        
        Vector gridItems;
        // Only menus 280 and 286 show ItemData.soulItems; any other menu passes a new empty
        // Vector, so no items reach the grid.
        if (state.menuId == 280 || state.menuId == 286) {
            gridItems = ItemData.soulItems;
        } else {
            gridItems = new Vector();
        }
        
        drawItemGrid(g, gridItems, state, gridX, gridY, numSmallBoxes, 2, Screen.soulMinCount, 0);
    }
    
    /**
     * Draws the war-horse panel: a list box on top and a 64-pixel bottom row with the horse
     * preview, one equipment slot and an item grid. Unlike the mount panel, it draws the horse
     * without checking player info, and it renders the scroll panel only when bHasScroll is true.
     */
    private static void drawWarHorsePanel(Graphics g, MenuState state, int panelX, int panelY, int width, int height, boolean bHasScroll) {
        state.titles[0] = "战马";
        drawFramedPanel(g, state, panelX, panelY, width, height, 0, true);
        
        // listHeight ends up as height - 16 - 2 * rowHeight. The top box is listHeight - 63 tall,
        // but the bottom row starts at listHeight - 64, so they share one pixel row. With
        // listHeight 244, the box is 181 tall and the row starts at listY + 180.
        int listHeight = height - 18 - Screen.rowHeight * 2;
        listHeight += 2;
        int listY = panelY + Screen.rowHeight + 9 - 1;
        
        // Main list area (top)
        drawStateBox(g, skinImages[themeIndex << 1], 
            panelX + 4, listY, width - 8, listHeight - 63, 0, 0);
        
        if (bHasScroll) {
            Screen.dialogPanel.owner = state;
            Screen.dialogPanel.render(g, false);
        }
        
        // Bottom row - Horse info and equipment
        int bottomRowY = listY + listHeight - 64;
        
        // Left: Horse display
        drawStateBox(g, skinImages[themeIndex << 1], 
            panelX + 4, bottomRowY, (width - 8) / 2, 64, 0, 1);
        
        Npc horseNpc = new Npc();
        horseNpc.unitKind = 5;
        // Here mountFigure comes from companionColor rather than UserProfile.instance.level, and pose 10 is always used.
        horseNpc.mountFigure = (byte)(10 + companionColor);
        Painter.drawNpc(g, GameOptions.spriteFor(horseNpc.unitKind, 10), 
            horseNpc, panelX + 4 + (width - 8) / 4, bottomRowY + 57,
            0, 0, true, (byte)3);
        
        // Middle: Selected equipment
        int equipSlotX = panelX + 4 + (width - 8) / 2 - 22;
        // The slot starts 22 pixels left of the inner midline, so it sits at the right edge of the
        // horse box, beside the grid box.
        int equipSlotY = bottomRowY + 7;
        int equipSlotSize = 17;
        
        g.setColor(0);
        g.fillRect(equipSlotX, equipSlotY, equipSlotSize, equipSlotSize);
        g.setColor(skinColors[themeIndex][1]);
        g.drawRect(equipSlotX, equipSlotY, equipSlotSize, equipSlotSize);
        g.setColor(skinColors[themeIndex][2]);
        g.drawRect(equipSlotX + 1, equipSlotY + 1, equipSlotSize - 2, equipSlotSize - 2);
        
        // Menu 248 shows Screen.previewItem and menu 247 shows Screen.pickedItem. In any other menu, or when
        // that item is null, the slot stays empty.
        if (Screen.previewItem != null && state.menuId == 248) {
            EquipmentDisplay.drawItemIcon(g, equipSlotX + 2, 2 + equipSlotY, Screen.previewItem.data);
        } else if (Screen.pickedItem != null && state.menuId == 247) {
            EquipmentDisplay.drawItemIcon(g, equipSlotX + 2, 2 + equipSlotY, Screen.pickedItem.data);
        }
        
        if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, equipSlotX, equipSlotY, equipSlotSize, equipSlotSize)) {
            if (state.pointerState == 1) {
                state.stage = 2;
            } else if (state.pointerState == 2) {
                state.pointerState = 0;
                GameCanvas.pendingCommand = -5;
            }
        }
        
        if (state.stage == 2) {
            Screen.drawHighlight(g, equipSlotX, equipSlotY, equipSlotSize + 1, equipSlotSize + 1, 0xFFFF00);
        }
        
        // Right: Equipment list grid
        int listGridX = panelX + 4 + (width - 8) / 2 - 1;
        // The grid box starts one pixel left of the midline and is one pixel wider, overlapping
        // the horse box border. listGridY equals bottomRowY because equipSlotY is bottomRowY + 7.
        int listGridY = equipSlotY - 7;
        drawStateBox(g, skinImages[themeIndex << 1], 
            listGridX, listGridY, (width - 8) / 2 + 1, 64, 0, 2);
        
        int gridItemSize = 20;
        int numGridCols = ((width - 8) / 2 - 6) / gridItemSize;
        int gridStartX = listGridX + (((width - 8) / 2) - numGridCols * gridItemSize) / 2;
        int gridStartY = listGridY + 12;
        
        drawItemGrid(g, ItemData.soulItems, state, gridStartX, gridStartY, 
            numGridCols, 2, Screen.soulMinCount, 0);
    }
    
    /**
     * Draws a player's character window in one of two modes chosen by menuId. Menu 15 shows five
     * stat rows with plus buttons, a potential value and a save label. Every other menu shows the
     * property list and an 8-slot item strip. Both modes render the shared scroll panel after the
     * title line and soft-key labels are drawn.
     */
    private static void drawPlayerPanel(Graphics g, MenuState state, Player player, int panelX, int panelY, int width, int height) {
        drawWindowWithScroll(g, state, panelX, panelY, width, height, true);
        
        int listHeight = height - 18 - Screen.rowHeight * 2;
        listHeight += 2;
        // viewportHeight leaves one font line below the list boxes; both branches lay out their
        // boxes from it and from listHeight.
        int viewportHeight = listHeight - Screen.fontHeight;
        int statWidth = Screen.font.stringWidth("姓名：");
        int lineHeight = Screen.fontHeight;
        
        // Draw class icon, nickname and id at top (centered as if the id had two digits)
        int nicknameX = panelX + (width - (classIcons[0].getHeight() + 
            Screen.font.stringWidth(player.nickname + "[88]"))) / 2;
        int nicknameY = panelY + 9 + (Screen.rowHeight - classIcons[player.classId].getHeight()) / 2;
        g.drawImage(classIcons[player.classId], nicknameX, nicknameY, 0);
        Screen.drawText(g, player.nickname + "[" + player.characterLevel + "]", 
            nicknameX + classIcons[player.classId].getWidth(),
            panelY + 9 + (Screen.rowHeight - lineHeight) / 2, 0, 0xFFFFFF);
        
        // Draw the two soft-key labels
        int menuOptionY = panelY + height - 9 - Screen.rowHeight + (Screen.rowHeight - lineHeight) / 2;
        // Menu 19 overwrites the left soft-key label on every frame before it is drawn.
        if (state.menuId == 19) {
            state.titles[1] = "刷新";
        }
        // Both soft-key labels are vertically centred in the bottom bar and inset 15 pixels. The
        // right label uses anchor 24, which is Graphics.TOP | Graphics.RIGHT, so it ends at the
        // inset.
        Screen.drawText(g, state.titles[1], panelX + 15, menuOptionY, 0, 0xFFFF00);
        Screen.drawText(g, state.titles[2], panelX + width - 15, menuOptionY, 24, 0xFFFF00);
        
        if (state.menuId == 15) {
            // Stage and selection go through Screen helpers with limits 3 and 5, matching the
            // stage values 0 to 2 and the five stat rows this branch uses.
            state.stage = Screen.wrapIndex(state.stage, 3);
            state.selectedIndex = Screen.clampIndex(state.selectedIndex, 5);
            
            // Draw stat list area
            int statListY = panelY + Screen.rowHeight + 9 - 1;
            // Room for three text rows, since the five stats are laid out two per row (rows 0, 1
            // and 2), plus 4 pixels of padding above and below. With fontHeight 12 this is 44.
            int descHeight = 3 * Screen.fontHeight + 4 + 4;
            drawStateBox(g, skinImages[themeIndex << 1], 
                panelX + 4, statListY, width - 8, viewportHeight - descHeight, 0, 1);
            drawStateBox(g, skinImages[themeIndex << 1], 
                panelX + 4, statListY + (viewportHeight - descHeight) - 1, 
                width - 8, descHeight + lineHeight + 1, 0, 0);
            
            Screen.dialogPanel.owner = state;
            Screen.dialogPanel.render(g, false);
            
            // Draw bottom row with potential box and 保存 text
            g.setColor(skinColors[themeIndex][2]);
            // A one-line strip in theme colour 2 runs along the bottom of the list area, behind
            // the potential box and the save label.
            g.fillRect(panelX + 8, statListY - 1 + listHeight - lineHeight - 1, 
                width - 16, lineHeight);
            
            // Draw potential box (50x10)
            int potentialX = panelX + width / 2 - 25;
            int potentialY = panelY + Screen.rowHeight + 9 - 1 + listHeight - lineHeight + 1 - 1 - 1;
            // The 50 x 10 box is centred on the panel, and only its right and bottom edges are
            // outlined in theme colour 1.
            g.setColor(skinColors[themeIndex][6]);
            g.fillRect(potentialX, potentialY, 50, 10);
            g.setColor(skinColors[themeIndex][1]);
            g.drawLine(potentialX, potentialY + 10, potentialX + 50, potentialY + 10);
            g.drawLine(potentialX + 50, potentialY, potentialX + 50, potentialY + 10);
            // Anchor 24 right-aligns the label so it ends 4 pixels left of the box.
            Screen.drawText(g, "潜能", potentialX - 4, potentialY, 24, 0xFFFFFF);
            
            // Draw 保存 button
            int saveBtnColor = 0xFFFFFF;
            // Stage 2 marks the save label. This check runs before the hit test below, so a press
            // is only highlighted on the next frame. The hit area is the label widened by one
            // pixel on each side.
            if (state.stage == 2) {
                saveBtnColor = 0xFFFF00;
                Screen.drawHighlight(g, potentialX + 50 + 5, potentialY,
                    Screen.font.stringWidth("保存"), lineHeight, 0xFFFF00);
            }
            Screen.drawText(g, "保存", potentialX + 50 + 5, potentialY, 0, saveBtnColor);
            
            // Check button clicks
            if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 
                potentialX + 50 + 5 - 1, potentialY - 1, 
                Screen.font.stringWidth("保存") + 2, lineHeight + 2)) {
                if (state.pointerState == 1) {
                    state.stage = 2;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            // Draw potential value
            Screen.drawNumber(g, 
                player.getStats().statValues[5] + Player.potentialBonus, 
                potentialX + 2, potentialY + 4, 0xFFFF00);
            
            // Draw 5 stat rows
            String[] statNames = {"力量：", "根骨：", "体魄：", "慧心：", "身法："};
            // Each row shows statValues[6 + i] plus the static Player counter at the same index
            // here, in the same order as statNames. The potential value above is statValues[5]
            // plus Player.potentialBonus.
            int[] statBonuses = {Player.strengthBonus, Player.constitutionBonus, Player.physiqueBonus, Player.insightBonus, Player.agilityBonus};
            String[] statDescs = {"+攻击+命中", "+闪避+生命", "+防御+生命", "+重击+命中", "+重击+闪避"};
            
            for (int i = 0; i < 5; i++) {
                int[] statColor = {0xFFFFFF, skinColors[themeIndex][1]};
                
                // Stage 0 dims every row and its plus button to theme colour 1. In stages 1 and 2,
                // the selected row turns red with a yellow button, and the other rows are white
                // with theme-coloured buttons.
                if (state.stage < 1) {
                    statColor[0] = skinColors[themeIndex][1];
                    statColor[1] = skinColors[themeIndex][1];
                } else if (state.selectedIndex == i) {
                    statColor[0] = 0xFF0000;
                    statColor[1] = 0xFFFF00;
                }
                
                // Even indexes go in the left column at x + 16 and odd ones at the midline, while
                // i / 2 picks the row; for example, i = 3 is the right column, second row.
                int statX = panelX + (i % 2 == 0 ? 16 : width / 2);
                int statY = panelY + 9 + Screen.rowHeight - 1 + viewportHeight - descHeight - 1 + 4 + (i / 2) * lineHeight;
                
                Screen.drawText(g, statNames[i], statX, statY, 0, statColor[0]);
                Screen.drawNumber(g, player.getStats().statValues[6 + i] + statBonuses[i], statX + statWidth, 
                    statY + (lineHeight - 4) / 2, statColor[0]);
                
                // Draw clickable plus button
                g.setColor(statColor[1]);
                // Places the button 15 pixels left of the midline in the left column and 31 pixels
                // left of the right edge in the right column. With width 176 that is panelX + 73
                // and panelX + 145.
                int plusX = panelX + width / 2 * (1 + i % 2) - 15 - 16 * (i % 2);
                int plusY = statY + (lineHeight - 11) / 2;
                // The button is an 11-pixel square outline with a cross 2 pixels thick inside; the
                // hit area below is 10 by 10 from the same corner.
                g.drawRect(plusX, plusY, 11, 11);
                g.fillRect(5 + plusX, 3 + plusY, 2, 6);
                g.fillRect(3 + plusX, 5 + plusY, 6, 2);
                
                if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, plusX, plusY, 10, 10)) {
                    // Pressing a plus button selects that stat and sets stage 1, so its tooltip
                    // shows in this same pass.
                    if (state.pointerState == 1) {
                        state.stage = 1;
                        state.selectedIndex = i;
                    } else if (state.pointerState == 2) {
                        state.pointerState = 0;
                        GameCanvas.pendingCommand = -5;
                    }
                }
                
                // Draw tooltip for the selected stat
                if (state.stage == 1 && state.selectedIndex == i) {
                    int tooltipWidth = Screen.font.stringWidth(statDescs[i]) + 20;
                    // The tooltip sits left of the plus button, one bar tall above it. It is
                    // clamped to x = 0 when it would start off the left edge.
                    int tooltipX = plusX - tooltipWidth < 0 ? 0 : plusX - tooltipWidth;
                    drawStateBox(g, skinImages[(themeIndex << 1) + 1], 
                        tooltipX, plusY - Screen.rowHeight, tooltipWidth, Screen.rowHeight, 1, 1);
                    Screen.drawText(g, statDescs[i], tooltipX + 10, 
                        plusY - Screen.rowHeight + (Screen.rowHeight - Screen.fontHeight) / 2, 
                        0, 0xFFFFFF);
                }
            }
        } else {
            // Equipment/property view
            state.stage = Screen.wrapIndex(state.stage, 2);
            // Stage and slot selection use the same helpers with limits 2 and 8: stage 0 or 1, and
            // eight slots.
            state.selectedSlot = Screen.clampIndex(state.selectedSlot, 8);
            
            int mainAreaY = panelY + Screen.rowHeight + 9 - 1;
            // The lower 25-pixel box overlaps the main box by one pixel and holds the slot strip
            // image.
            int mainAreaHeight = listHeight - 25;
            drawStateBox(g, skinImages[themeIndex << 1], 
                panelX + 4, mainAreaY, width - 8, mainAreaHeight, 0, 1);
            drawStateBox(g, skinImages[themeIndex << 1], 
                panelX + 4, mainAreaY + mainAreaHeight - 1, width - 8, 25, 0, 1);
            
            // In menu 19 a click on the list area resets the stage
            if (state.menuId == 19 && Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 
                Screen.dialogPanel.x, Screen.dialogPanel.y, 
                Screen.dialogPanel.width, Screen.dialogPanel.height)) {
                // This test uses the scroll panel's x, y, w and h as they stand before this
                // frame's render call below.
                if (state.pointerState == 1) {
                    state.stage = 0;
                } else if (state.pointerState == 2) {
                    state.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            Screen.dialogPanel.owner = state;
            Screen.dialogPanel.render(g, false);
            
            // Draw bottom row with slot strip
            int stripWidth = slotIcon.getWidth();
            int stripHeight = slotIcon.getHeight();
            // The strip image is centred in the 25-pixel box. Slot i's icon is drawn at x + 9 + 18
            // * i, and its 17-pixel frame starts one pixel up and to the left.
            int stripX = panelX + (width - stripWidth) / 2;
            int stripY = mainAreaY + mainAreaHeight - 1 + (25 - stripHeight) / 2;
            g.drawImage(slotIcon, stripX, stripY, 0);
            
            // Draw 8 item slots
            ItemData[] equipment = new ItemData[8];
            
            for (int i = 0; i < equipment.length; i++) {
                // When player.uid is -1, the static Player.slots array supplies the items;
                // otherwise each item is looked up by getStats().equipIds[i]. Null entries get no
                // icon, no frame and no hit test.
                equipment[i] = player.uid == -1 ? Player.slots[i] : ItemData.findById(player.getStats().equipIds[i]);
                
                if (equipment[i] != null) {
                    EquipmentDisplay.drawItemIcon(g, stripX + 9 + i * 18, stripY + 3, equipment[i]);
                    
                    // Blinking red frame when the value before the last entry is below 10
                    if (GameCanvas.animTick % 2L == 0L && equipment[i].attrValues != null) {
                        int durability = 0xFFFF & equipment[i].attrValues[equipment[i].attrValues.length - 2];
                        if (durability < 10) {
                            int blinkX = stripX + 8 + i * 18;
                            int blinkY = stripY + 2;
                            g.setColor(0xFF0000);
                            g.drawRect(blinkX, blinkY, 17, 17);
                        }
                    }
                    
                    // Overlay for title level 2 and above
                    byte titleLevel = EquipmentDisplay.getTitleLevel(equipment[i].itemName);
                    // slotPattern[i] is changed in place before it is drawn over the icon: its
                    // second byte becomes 37 for title level 2, 38 for level 3, and so on.
                    if (titleLevel >= 2) {
                        slotPattern[i][1] = (byte)(37 + titleLevel - 2);
                        Painter.draw(g, 4, 9, -1, -1, -1, slotPattern[i], null,
                            stripX + 9 + i * 18, stripY + 3, 0, 0, true, (byte)1);
                    }
                    
                    if (Screen.hitTest(state.pointerX, state.pointerY, 1, 1, 
                        stripX + 8 + i * 18, stripY + 2, 17, 17)) {
                        if (state.pointerState == 1) {
                            state.stage = 1;
                            state.selectedSlot = i;
                        } else if (state.pointerState == 2) {
                            state.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                }
            }
            
            // Draw tooltip for selected slot
            if (state.stage == 1) {
                // The highlight is drawn for the selected slot even when that slot is empty; in
                // that case the early return below ends the method without a tooltip.
                g.setColor(0xFFFF00);
                int selectedX = stripX + 8 + state.selectedSlot * 18;
                int selectedY = stripY + 2;
                Screen.drawHighlight(g, selectedX, selectedY, 17, 17, 0xFFFF00);
                
                if (state.selectedSlot < equipment.length) {
                    if (equipment[state.selectedSlot] == null) {
                        return;
                    }
                    
                    int tooltipWidth = Screen.font.stringWidth(equipment[state.selectedSlot].itemName) + 20;
                    int tooltipX = selectedX;
                    // A tooltip starts at its slot; if it would pass the right screen edge, it is
                    // moved so it ends 4 pixels short of that edge.
                    if (tooltipX + tooltipWidth > Screen.screenWidth) {
                        tooltipX = Screen.screenWidth - tooltipWidth - 4;
                    }
                    
                    drawStateBox(g, skinImages[(themeIndex << 1) + 1], 
                        tooltipX, selectedY - Screen.rowHeight, tooltipWidth, Screen.rowHeight, 1, 1);
                    // The text colour is a hex string from EquipmentDisplay.colorForTitle, parsed
                    // with radix 16; a string that is not valid hex makes Integer.parseInt throw
                    // NumberFormatException.
                    Screen.drawText(g, equipment[state.selectedSlot].itemName, 
                        tooltipX + 10, selectedY - Screen.rowHeight + (Screen.rowHeight - Screen.fontHeight) / 2, 
                        0, Integer.parseInt(EquipmentDisplay.colorForTitle(
                            equipment[state.selectedSlot].itemName), 16));
                }
            }
        }
    }

    /*
     * Draws the character panels of the menu (character info, character creation, character selection,
     * equipment slots and item list) and handles their touch input in the same pass. Each method takes
     * a MenuState and a rectangle, draws the frame through the inherited panel helpers, and splits the
     * rest into boxes sized from Screen.rowHeight. It then checks menu.pointerX/pointerY and
     * pointerState to change menu.stage, selectedIndex or selectedGroup, or to set GameCanvas.pendingCommand.
     * Selection lives in the MenuState across frames, so an index moved by a touch in one frame is
     * normalized at the start of the next draw. Box backgrounds come in pairs per theme in
     * skinImages: the even entry is the normal look and the next one is the selected look.
     */
    /**
     角色相关面板的绘制与触控处理，所有方法都是静态的。
     */

    /**
     绘制角色信息面板：第一行为性别图标 + “昵称[性别]”，底部为左右两个按钮文字，最后绘制菜单条。
     */
    private static void drawGenderPanel(Graphics g, MenuState menu, int x, int y, int w, int h) {
        // 绘制面框（含指令按钮）
        drawWindowWithScroll(g, menu, x, y, w, h, true);

        // 画角色信息
        String info = Player.self.nickname + "[男性]";//角色姓名
        // Width of the icon plus the text, used only to center the row horizontally. For example,
        // with w = 200 and infoLen = 80, sexX becomes x + 60.
        int infoLen = classIcons[0].getHeight() + Screen.font.stringWidth(info);
        
        String sex;
        if (Player.self.classId % 2 == 0) 
        	sex="[女性]";//偶数是女，奇数是男性
        else sex="[男性]";                
        int sexX = x + (w - infoLen) / 2;
        // classIcons is indexed by classId, so the same class selects both the icon and the gender
        // suffix. The icon is centered vertically in the first text row, 9 px below the top edge.
        int iconY = y + 9 + (Screen.rowHeight - classIcons[Player.self.classId].getHeight()) / 2;
        g.drawImage(classIcons[Player.self.classId], sexX, iconY, 0);
        Screen.drawText(g, Player.self.nickname + sex, sexX + classIcons[Player.self.classId].getWidth(), y + 9 + (Screen.rowHeight - Screen.fontHeight) / 2, 0, 16777215);
        //绘制左右按钮
        int buttonY = y + h - 9 - Screen.rowHeight + (Screen.rowHeight - Screen.fontHeight) / 2;
        // Label 1 is left-aligned 15 px inside the left edge. Label 2 is drawn with anchor 24 at
        // the right edge, so the two texts sit at opposite corners of the bottom row.
        Screen.drawText(g, menu.titles[1], x + 15, buttonY, 0, 16776960);
        Screen.drawText(g, menu.titles[2], x + w - 15, buttonY, 24, 16776960);
        //绘制菜单条
        Screen.dialogPanel.owner = menu;
        Screen.dialogPanel.render(g, false);

    }

    /**
     绘制"创建角色"面板并处理触控：
     上方为两个预览形象，中间一排为 [女] [门派切换] [男]，
     其下为门派说明框，底部为昵称输入行。
     */
    private static void drawCreateCharacter(Graphics g, MenuState menu, int x, int y, int w, int h) {
        // The title is set before drawFramedPanel so that the frame draws it.
        menu.titles[0] = "创建角色";
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        
        // Removes the frame margins, title row and bottom row from the height. For example, h =
        // 240 with rowHeight 20 leaves 240 - 56 = 184.
        h -= 18 + 2*Screen.rowHeight - 2;
        //区域划分
        x += 4; y += 9 + Screen.rowHeight - 1;
        w -= 8; 
        // Height of the preview area. The rest is split between the selector row, the description
        // box and the nickname row. With h = 184 and rowHeight 20, y0 = (184 - 40 + 2) / 2 = 73.
        int y0 = (h - 2*Screen.rowHeight + 2) / 2;
        
        // One flag per focusable area, set from menu.stage: 0 is the preview, 1 the faction row, 2
        // the description and 3 the nickname. The two gender boxes beside the faction selector
        // never take the selected look.
        boolean[] focused = new boolean[4];
        //“昵称：”标签宽度
        int labelW = Screen.font.stringWidth("昵称：") + 16;
        for (int i = 0; i < focused.length; i++) {
            focused[i] = (i == menu.stage);
        }
        
        menu.stage = Screen.clampIndex(menu.stage, 4);
        // Both values index two-entry arrays below (sexNameList, factionNames), so they are
        // normalized with Screen.wrapIndex before use. The previous frame's touch may have moved
        // faction by one in either direction.
        menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex, 2);//性别
        menu.selectedGroup = Screen.wrapIndex(menu.selectedGroup, 2);//门派

        //预览区
        drawStateBox(g, skinImages[(themeIndex << 1) + (focused[0] ? 1 : 0)], x, y, w, y0, (focused[0] ? 1 : 0), 1);

        //[女] [-门派-] [男]
        drawStateBox(g, skinImages[(themeIndex << 1)], x,           y+y0-1,             w/4,            Screen.rowHeight, 0, 1);
        // The middle box spans half the width. The right box takes whatever remains, so rounding
        // from w/4 and w/2 never leaves a gap at the right edge.
        drawStateBox(g, skinImages[(themeIndex << 1) + (focused[1] ? 1 : 0)], x+w/4-1,       y+y0-1, w/2,            Screen.rowHeight, (focused[1] ? 1 : 0), 1);//门派
        drawStateBox(g, skinImages[(themeIndex << 1)], x+w/4-1+w/2-1, y+y0-1, w-(w/4-1+w/2-1), Screen.rowHeight, 0, 1);

        //门派说明
        drawStateBox(g, skinImages[(themeIndex << 1) + (focused[2] ? 1 : 0)], x,           y+y0-1+Screen.rowHeight-1, w,               h-2*Screen.rowHeight+2-y0+1,             (focused[2] ? 1 : 0), 1);
        
        //昵称
        drawStateBox(g, skinImages[(themeIndex << 1) + (focused[3] ? 1 : 0)], x,          y+y0-1+Screen.rowHeight-1+(h-2*Screen.rowHeight+2-y0+1)-1, labelW,              Screen.rowHeight, (focused[3] ? 1 : 0), 1);
        // The nickname row is two boxes: a fixed-width label cell of labelW, and an input cell
        // that overlaps it by 1 px and fills the rest of the width.
        drawStateBox(g, skinImages[(themeIndex << 1) + (focused[3] ? 1 : 0)], x+labelW-1,y+y0-1+Screen.rowHeight-1+(h-2*Screen.rowHeight+2-y0+1)-1, w-labelW+1, Screen.rowHeight, (focused[3] ? 1 : 0), 1);
        //左右箭头
        Screen.drawImageRegion(g, arrowImage, x+w/4-1+2,         y+y0-1+(Screen.rowHeight-7)/2, 7, 0, 7, 5, 1);
        // The same arrow strip is drawn with transform 1 on the left and transform 3 on the right,
        // so the two arrows point in opposite directions at both ends of the faction box.
        Screen.drawImageRegion(g, arrowImage, x+w/4-1+w/2-1-7,   y+y0-1+(Screen.rowHeight-7)/2, 7, 0, 7, 5, 3);

        
        //绘制文字
        //门派
        String[] factionNames = new String[] {"武林世家", "江湖豪杰"};
        int factionColor = 0xffffff;
        int nicknameColor = 0xffffff;
        // factionColor marks the faction text when stage 1 is focused, and nicknameColor marks the
        // nickname label and text when stage 3 is focused.
        if (menu.stage == 1) factionColor = 0xffff00;
        else if (menu.stage == 3) nicknameColor = 0xffff00;
        
        //性别
        String[] sexNameList = new String[] {"女", "男"};
        int[] sexColor = new int[2];
        if (menu.selectedIndex == 0) {
        	sexColor[0] = 0x00ff00;
        	sexColor[1] = 0xffffff;
        }
        else if (menu.selectedIndex == 1) {
        	sexColor[0] = 0xffffff;
        	sexColor[1] = 0x00ff00;
        }
        
        //绘制预览的小人物
        int posX = x+w/4;
        int posY = y+y0/2+20;
  
        // One Npc is reused for both previews. Only pose and figureId change between the two
        // draws.
        Npc figure = new Npc();
        figure.pose = (byte)((0 == menu.selectedIndex) ? 3 : 4);
        //选中形象下的标记
        Painter.draw(g, 4, PacketBuilder.msgTemplateOneZero[0], -1, -1, -1, PacketBuilder.msgTemplateOneOne, null, x+w/2*menu.selectedIndex + w/4, posY, 0, 0, true, (byte) 1);       
        figure.unitKind = 3;
        figure.figureId  = (byte)(menu.selectedGroup*2);        
        Painter.drawNpc(g, GameOptions.spriteFor(figure.unitKind, figure.figureId), figure, posX, posY, 0, 0, true, (byte) 2);

        posX = x+w/2+w/4;
        posY = y+y0/2+20;
        figure.figureId++;
        // pose 3 marks the figure matching the chosen gender and 4 marks the other one.
        figure.pose = (byte) ((1 == menu.selectedIndex) ? 3 : 4);
     
        Painter.drawNpc(g, GameOptions.spriteFor(figure.unitKind, figure.figureId), figure, posX, posY, 0, 0, true, (byte) 2);
        
        //绘制文字
        //性别
        int textX = x + (w/4-Screen.font.stringWidth(sexNameList[0]))/2;
        int textY = y + y0-1 + (Screen.rowHeight - Screen.fontHeight)/2;        
        Screen.drawText(g, sexNameList[0], textX, textY, 0,
                sexColor[0] );
        //门派
        textX = x + w/4-1 + (w/2-Screen.font.stringWidth(factionNames[menu.selectedGroup]))/2;
        Screen.drawText(g, factionNames[menu.selectedGroup], textX, textY, 0,
                factionColor);

        
        textX = x + w/4-1+w/2-1 + (w-(w/4-1+w/2-1)-Screen.font.stringWidth(sexNameList[1]))/2;
        Screen.drawText(g, sexNameList[1], textX, textY, 0,
                sexColor[1]);

        
        Screen.listBox.render(g, false);
        int labelX = x + (labelW-Screen.font.stringWidth("昵称："))/2;
        int labelY = y + y0-1 + Screen.rowHeight-1 + (h-2*Screen.rowHeight+2-y0+1)-1 + (Screen.rowHeight - Screen.fontHeight)/2;
        Screen.drawText(g, "昵称：", labelX, labelY, 0, nicknameColor);//昵称
        int nameX = x + labelW - 1 + 8;
        // The nickname is drawn after the label cell plus an 8 px indent. The caret below is
        // measured from the same nameX.
        Screen.drawText(g, nickname, nameX, labelY, 0, nicknameColor);//昵称框

        //输入昵称时闪烁的光标
        if (menu.stage == 3 && GameCanvas.animTick % 2L == 0L) {
            g.setColor(nicknameColor);
            int caretX = nameX + Screen.font.stringWidth(nickname);
            g.drawLine(caretX,
                    labelY,
                    caretX,
                    labelY+Screen.fontHeight);   
        }


        //处理触控事件
        if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                0, y, w/2, y0)) {
            // Each region reacts to action 2 and then sets pointerState to 0. This else-if chain
            // tests regions in order and the first match wins, so the preview halves take priority
            // over the boxes below them.
            if (menu.pointerState == 2) {
                menu.stage = 0;
                menu.selectedIndex = 0;//女性
                menu.pointerState = 0;
            }
        }
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    w/2, y, w/2, y0)) {
                if (menu.pointerState == 2) {
                    menu.stage = 0;
                    menu.selectedIndex = 1;//男性
                    menu.pointerState = 0;
                }
            }
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                x, y+y0-1, w/4, Screen.rowHeight)) {
            if (menu.pointerState == 2) {
                menu.selectedIndex = 0;//女性
                menu.pointerState = 0;
            }
        } 
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    x+w*3/4, y+y0-1, w/4, Screen.rowHeight)) {
                if (menu.pointerState == 2) {
                    menu.selectedIndex = 1;//男性
                    menu.pointerState = 0;
                }
            } 
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    x+w/4-1, y+y0-1, w/2, Screen.rowHeight)) {
                if (menu.pointerState == 2) {
                    menu.stage = 1;
                    menu.selectedGroup--;
                    menu.pointerState = 0;
                }
            } 
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, 
                    x+w/4-1+w/2,  y+y0-1, w/2, Screen.rowHeight)) {
                if (menu.pointerState == 2) {
                    menu.stage = 1;
                    menu.selectedGroup++;
                    menu.pointerState = 0;
                }
            } 
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    x, y+y0-1+Screen.rowHeight-1, w, (h-2*Screen.rowHeight+2-y0+1))) {
                // In the description box, action 1 gives it focus and forwards the press to
                // Screen.listBox. Action 2 is consumed and raises pendingCommand -5, the
                // same command the nickname row sends.
                if (menu.pointerState == 1) {
                    menu.stage = 2;
                    Screen.listBox.scrollDown();
                }
                else if (menu.pointerState == 2) {
                    //确定按钮
                    menu.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            } 
        else
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    x+labelW-1, y+y0-1+Screen.rowHeight-1+(h-2*Screen.rowHeight+2-y0+1)-1, w-50+1, Screen.rowHeight)) {
                //输入昵称
                if (menu.pointerState == 2) {
                    menu.pointerState = 0;
                    // Focusing stage 3 also turns on the blinking caret and the focus color of the
                    // nickname row on later frames.
                    menu.stage = 3;

                    //进入输入昵称的输入框
                    GameCanvas.pendingCommand = -5;
                }
            }
        
    }
    
    /**
     绘制"选择角色"面板并处理触控：
     每页两张角色卡片，上部为形象、昵称与门派，下部为“删除角色”/“创建角色”按钮；
     顶部左右箭头翻页。
     */
    private static void drawSelectCharacter(Graphics g, MenuState menu, int x, int y, int w, int h) {
        // The title is set before drawFramedPanel so that the frame draws it.
        menu.titles[0] = "选择角色";
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        
        //区域划分
        int left = x + 4;
        int top = y + 9 + Screen.rowHeight - 1;
        int x0 = (w - 8) / 2;
        // Card height: the frame, title and bottom rows are removed, and one more row is kept for
        // the button under each card. For example, h = 240 with rowHeight 20 gives 182 - 20 + 1 =
        // 163.
        int y0 = (h - 18 - 2*Screen.rowHeight + 2) - Screen.rowHeight + 1;
        
        
        //绘制列表
        int x3,y3;
        boolean[] focused;


        // Each element of characterList is read as an Object[] whose entry 0 is the name String and
        // entry 1 is an int[] of character data.
        int roleCount = GameCanvas.characterList.size();
        int slotCount = 3;
        // There are at least three slots, so spare slots show the create button. With one role,
        // slots 1 and 2 are create slots. With five roles there are five slots and none of them is
        // a create slot.
        if (roleCount > 3)
            slotCount = roleCount;

        int perPage = 2;
        // Two cards per page. The returned pair is used as the start and the exclusive end of the
        // slots drawn in this frame.
        int[] range = Screen.visibleRange(menu.selectedIndex, slotCount, perPage);
        menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex, slotCount);
        menu.stage = Screen.wrapIndex(menu.stage, perPage);
        
        String buttonText;//按钮文字
        for (int i = range[0]; i < range[1]; i++) {
            
            // Column on the page (0 or 1), which sets the card's x offset of x0 * i2.
            int i2 = i - range[0];
            focused = new boolean[perPage];
            int[] textColors = new int[perPage];//文字颜色
            int[] roleData = new int[perPage];//角色数据
            
            String roleNameVal = "";
            
            if (i < roleCount) {
            	Object[] role = (Object[]) GameCanvas.characterList.elementAt(i);
                roleNameVal = (String) role[0];//角色名
                roleData = (int[]) role[1];
                buttonText = "删除角色";
            } else {
                buttonText = "创建角色";
            }
            
            // Touch is handled before the card is drawn, so the highlight already shows this
            // frame's touch. Hovering the card sets stage 0 and hovering the button sets stage 1,
            // whatever the action value. Action 1 also moves index to this slot, and action 2
            // raises pendingCommand -5.
            if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    left+x0*i2, top, x0, y0)) {
                menu.stage = 0;
                if (menu.pointerState == 1)
                    menu.selectedIndex = i;
                else if (menu.pointerState == 2) {
                    menu.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            } else if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1,
                    left+x0*i2, top+y0-1, x0, Screen.rowHeight)) {//卡片下方按钮
                menu.stage = 1;
                if (menu.pointerState == 1)
                    menu.selectedIndex = i;
                else if (menu.pointerState == 2) {
                    menu.pointerState = 0;
                    GameCanvas.pendingCommand = -5;
                }
            }
            
            // Only the slot at menu.selectedIndex is highlighted, and stage decides whether its card or
            // its button gets the selected box and text color.
            if (menu.selectedIndex == i) {
                if (menu.stage == 0) {
                    focused[0] = true;//角色卡片被选中
                    focused[1] = false;
                    
                    textColors[0] = 0xffff00;
                    textColors[1] = 0xffffff;
                } else if (menu.stage == 1) {
                	focused[0] = false;
                	focused[1] = true;//下方按钮被选中
                	
                	textColors[0] = 0xffffff;
                	textColors[1] = 0xffff00;
                }
            } else {
            	focused[0] = false;
            	focused[1] = false;
                textColors[0] = 0xffffff;
            	textColors[1] = 0xffffff;
            }
            
            //上半区按 4/5 分为形象区与门派区
            drawStateBox(g, skinImages[(themeIndex << 1) + (focused[0] ? 1 : 0)], left+x0*i2, top, x0, y0*4/5, (focused[0] ? 1 : 0), 1);
            // The card is split at 4/5 of its height into the figure area and a faction strip that
            // overlaps it by 1 px. With y0 = 163, that gives 130 px and 34 px.
            drawStateBox(g, skinImages[(themeIndex << 1) + (focused[0] ? 1 : 0)], left+x0*i2, top+y0*4/5-1, x0, y0-y0*4/5+1, (focused[0] ? 1 : 0), 1);
            //下半区按钮
            drawStateBox(g, skinImages[(themeIndex << 1) + (focused[1] ? 1 : 0)], left+x0*i2, top+y0-1, x0, Screen.rowHeight, (focused[1] ? 1 : 0), 1);

            if (i < roleCount) {
            
                //角色形象中心点
                int npcX = left+x0*i2+x0/2;
                int npcShadowY = top+y0*4/5/2+20;
                
                //绘制影子 + 角色形象
                g.drawImage(shadowImage, npcX-12, npcShadowY-6, 0);

                Npc figure = new Npc();
                figure.facingDir = 2;
                figure.direction = 0;
                // The data value modulo 4 picks one of the four sprite variants, following the
                // same faction-to-variant mapping as the create panel.
                figure.figureId = (byte)(roleData[1] % 4);
                figure.unitKind = 3;
                figure.pose = (byte)((i == menu.selectedIndex) ? 3 : 4);
             
                Painter.drawNpc(g, GameOptions.spriteFor(figure.unitKind, figure.figureId), figure, npcX, npcShadowY, 0, 0, true, (byte) 2);

                
                //昵称
                x3 = npcX - Screen.font.stringWidth(roleNameVal)/2;
                // The name is placed 40 px above the figure's base point, which is where the
                // sprite is anchored.
                y3 = npcShadowY - 40 - Screen.fontHeight;
                Screen.drawText(g, roleNameVal, x3, y3, 0, textColors[0]);

                
                //门派
                String factionName = "武林世家";
                // Variants 2 and 3 belong to the second faction, matching how the create panel
                // picks faction * 2 and faction * 2 + 1.
                if (figure.figureId > 1)
                    factionName = "江湖豪杰";
                x3 = left+x0*i2 + (x0-Screen.font.stringWidth(factionName))/2;
                y3 = top+y0*4/5-1 + (y0-y0*4/5+1-Screen.fontHeight)/2;       
                Screen.drawText(g, factionName, x3, y3, 0, textColors[0]);

                
            }
            
            //角色操作
            int x2 = left+x0*i2 + (x0-Screen.font.stringWidth(buttonText))/2;
            int y2 = top+y0-1 + (Screen.rowHeight - Screen.fontHeight)/2;
            
            // The button text is drawn for every slot, including empty create slots, using the
            // button color chosen above.
            Screen.drawText(g, buttonText, x2, y2, 0, textColors[1]);

        }

        //翻页箭头
        y3 = y + 9 + (Screen.rowHeight - 5)/2;
        Screen.drawImageRegion(g, arrowImage, x+10, y3, 7, 0, 7, 5, 1);
        Screen.drawImageRegion(g, arrowImage, x+w-16, y3, 7, 0, 7, 5, 3);

        if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, 
                0, y3, 16, Screen.rowHeight)) {
            if (menu.pointerState == 1) {
                menu.selectedIndex--;
                
            } else if (menu.pointerState == 2) {
                menu.pointerState = 0;
                
            }
        } else if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, 
                x+w-16, y3, 16, Screen.rowHeight)) {
            if (menu.pointerState == 1) {
                menu.selectedIndex++;
            } else if (menu.pointerState == 2) {
                menu.pointerState = 0;
            }
        } 
        
    }


    /**
     绘制"装备面板"：上半区为装备格子与金钱条，下半区为物品网格。
     data 为 8 到 11 或 3 时只显示一个格子，为 12 时使用另一物品列表。
     */
    private static void drawCraftPanel(Graphics g, MenuState menu, int x, int y, int w, int h) {
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        // Removes the frame, title and bottom row from the height before the panel is split into
        // two halves.
        h -= 18 + 2*Screen.rowHeight - 2;

        //底部条
        g.setColor(skinColors[themeIndex][2]);
        g.fillRect(x+8, y + Screen.rowHeight + 9 - 1 + h - 7 - 13, w-16, 13);

        //区域划分
        int left = x + 4;
        int top = y + Screen.rowHeight + 9 - 1;
        // The two halves share the remaining height. The lower one is 10 px taller to leave room
        // for the money bar.
        int y0 = (h - 10)/2;
        drawStateBox(g, skinImages[(themeIndex << 1)], left, top, w-8, y0, 0, 1);
        drawStateBox(g, skinImages[(themeIndex << 1)], left, top + y0 - 1, w-8, y0+10, 0, 2);
   
        //金钱条
        int x3 = x + w/2 - 25;
        int y3 = y + Screen.rowHeight + 9 - 1 + h - 7 - 10;
        
        g.drawImage(moneyImage, x3-10, y3+2, 0);
        g.setColor(skinColors[themeIndex][6]);
        g.fillRect(x3, y3, 50, 10);
        g.setColor(skinColors[themeIndex][1]);
        g.drawLine(x3, y3 + 10, x3 + 50, y3 + 10);
        g.drawLine(x3 + 50, y3, x3 + 50, y3 + 10);//绘制边框
        Screen.drawNumber(g, Player.coins,
                x3+2,
                y3+4,
                0xffff00);
        
        //绘制装备格子
        int count = 0;
        // Splits the spare height around two stacked 17 px slots into three equal gaps. With y0 =
        // 100, space = 22.
        int space = (y0 - 34)/3;
        int[][] place = new int[5][2];
        place[0][0] = (w - 17)/2;//中间格子
        place[0][1] = 9 + Screen.rowHeight - 1 + (y0 - 17)/2;
        place[1][0] = w/4;//左上格子
        place[1][1] = 9 + Screen.rowHeight - 1 + (y0 - 34)/3;
        // Distance between the center slot and the left column. It is reused to place the right
        // column symmetrically. For w = 176: the center is at 79, the left column at 44, the gap
        // is 79 - 44 - 17 = 18, and the right column is at 79 + 17 + 18 = 114.
        int slotGap = place[0][0] - place[1][0] - 17;//格子间距
        place[2][0] = place[1][0];//左下格子
        place[2][1] = place[1][1] + 17 + space;
        place[3][0] = place[0][0] + 17 + slotGap;//右上格子
        place[3][1] = place[1][1];
        place[4][0] = place[3][0];//右下格子
        place[4][1] = place[2][1];
        
        count = place.length;
        // data is unboxed as an Integer, so any other type or null fails here. Keys 8 to 11 and
        // key 3 show only the center slot.
        int id = (Integer) menu.data;
        if (id >= 8 && id < 12 || id == 3)
            count = 1;
        // itemSlots must hold at least count entries, because the loop reads item[i] for each
        // drawn slot. A null entry leaves the slot empty.
        ItemData[] item = CharacterPanelRenderer.itemSlots;        
        
        // A background square is drawn behind the center slot, extended by half the column gap on
        // each side.
        drawStateBox(g,skinImages[(themeIndex << 1)], x + place[0][0] - slotGap/2, y + place[0][1] - slotGap/2, slotGap + 17, slotGap + 17, 0, 0);
        
        for (int i = 0; i < count; i++) {
            g.setColor(skinColors[themeIndex][6]);
            // Three nested rectangles (17, 15 and 13 px) in three palette colors form the slot's
            // bevel. The slot number is drawn inside it.
            g.drawRect(x + place[i][0], y + place[i][1], 17, 17);
            g.setColor(skinColors[themeIndex][1]);
            g.drawRect(x + place[i][0] + 1, y + place[i][1] + 1, 15, 15);
            g.setColor(skinColors[themeIndex][2]);
            g.drawRect(x + place[i][0] + 2, y + place[i][1] + 2, 13, 13);
            Screen.drawNumber(g, i + 1, x + place[i][0] + 7, y + place[i][1] + 6, 0xffffff);//格子序号
            if (item[i] != null) {
                EquipmentDisplay.drawItemIcon(g, place[i][0] + 1 + x, place[i][1] + 1 + y, item[i]);
            }
        }
        
        //选中格子高亮
        if (menu.stage >= 0 && menu.stage <= 4 && menu.stage < count) {
            Screen.drawHighlight(g, place[menu.stage][0] + x + 1, place[menu.stage][1] + y + 1, 16, 16, 0xffff00);
        }
        
        // Cells are 20 px, so the grid is centered horizontally. For example, w = 176 with 8
        // columns gives an offset of 8.
        x3 = x + (w-Screen.columns*20)/2;
        y3 = y + Screen.rowHeight + 9 - 1 + y0 - 1 + 7 + (y0 - Screen.rows*20 - 14)/2;

        // Key 12 switches both the item source and the grid style.
        if (id == 12) {
            drawItemGrid(g, ItemData.soulItems, menu, x3, y3, Screen.columns, Screen.rows, Screen.soulMinCount, 0);
        } else {
            drawItemGrid(g, ItemData.bagItems, menu, x3, y3, Screen.columns, Screen.rows, Screen.minCount, 0);
        }
    }

    /**
     绘制物品列表面板：顶部两种货币图标与数值，下方为物品网格。
     */
    private static void drawPropsPanel(Graphics g, Vector items, MenuState menu, int x, int y, int w, int h) {
        drawFramedPanel(g, menu, x, y, w, h, 0, true);
        // Same layout base as the equipment panel: the height is reduced by the frame, title and
        // bottom rows before anything is placed.
        h -= 18 + 2*Screen.rowHeight - 2;

        //底部条
        g.setColor(skinColors[themeIndex][2]);
        g.fillRect(x+8, y + Screen.rowHeight + 9 - 1 + h - 7 - 13, w-16, 13);


        //区域划分
        int left = x + 4;
        int top = y + Screen.rowHeight + 9 - 1;
        // Two currency icons share the top row, one at the left and one at the horizontal middle.
        // Each value is drawn 15 to 17 px to the right of its icon.
        IconDraw.drawIcon(g, 52, left+15, top + 9 + (Screen.rowHeight-15)/2, null);
        Screen.drawNumber(g, Player.credits, left+30+2, top + 9 + (Screen.rowHeight-15)/2 + 8, 0xffff00);
        IconDraw.drawIcon(g, 70, left+(w-8)/2, top + 9 + (Screen.rowHeight-15)/2, null);
        Screen.drawNumber(g, Player.bonus, left+(w-8)/2+15+2, top + 9 + (Screen.rowHeight-15)/2 + 8, 0xffff00);
        // The grid is centered in the space below the 37 px currency row. It uses the compact row
        // count so that it fits above the bottom bar.
        drawItemGrid(g, items, menu, 
                x+8 + (w-16 - Screen.columns*20)/2, 
                y + Screen.rowHeight + 9 - 1 + 37 + 7 + (h - 37 + 1 - 14 - 10 - Screen.pickerRows*20)/2 - 10, 
                Screen.columns, Screen.pickerRows, Screen.minCount, 0);
    }
    

    /*
     * Draws inventory-style menu panels on a MIDP Graphics context and turns pointer input on them
     * into changes to a MenuState and into pending commands. Framed panels start with drawFramedPanel,
     * which calls drawWindowWithScroll and then drawWindow; drawTwoRowSlots or drawPickerPanel then
     * lay out sub-boxes and pass item lists to drawItemGrid. The grids share the passed MenuState
     * (pointer position and state, active group, per-group selection and scroll) as well as
     * selectedIndex and Screen.hint. A grid drawn earlier in a frame therefore changes what a later
     * one sees. When a pointer state of 2 triggers a command, it is reset to 0 so no later hit test in
     * the same frame acts on it again.
     */
    /**
     * Every method is static and takes its palette, style index, state images and label image from
     * unqualified fields such as skinColors, themeIndex and skinImages.
     */

    /**
     * Lays out two stacked item grids in one framed window, with a strip one font line high
     * between them. The upper grid shows items as group 1 and the lower grid shows items2 as group
     * 0. topSlotCount is the minimum cell count for the upper grid and is raised to 1 when it is
     * zero.
     */
    private static void drawTwoRowSlots(
            Graphics g,
            Vector items,
            Vector items2,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            int topSlotCount) {
        drawFramedPanel(g, menuState, x, y, width, height, 0, true);

        // Body height between the header and footer bars: for height 240 and fontHeight 16 this is
        // 240 - 18 - 32 + 2 = 192.
        int listHeight = height - 18 - Screen.rowHeight * 2 + 2;
        int listY = y + 9 + Screen.rowHeight - 1;
        int innerWidth = width - 16;
        int innerX = x + 8;

        g.setColor(skinColors[themeIndex][2]);
        g.fillRect(innerX, listY + listHeight - 7 - 13, innerWidth, 13);

        // The two slices split what is left after the middle strip and 10 px of margins, so
        // listHeight 192 and fontHeight 16 give (192 - 16 - 10) / 2 = 83 px each. The three boxes
        // overlap by one pixel so their borders merge.
        int sliceHeight = (listHeight - Screen.rowHeight - 5 - 5) / 2;
        drawStateBox(g, skinImages[(themeIndex << 1)], innerX - 4, listY, innerWidth + 8, sliceHeight, 0, 2);
        drawStateBox(g, skinImages[(themeIndex << 1)], innerX - 4, listY + sliceHeight - 1, innerWidth + 8, Screen.rowHeight, 0, 0);
        drawStateBox(g, skinImages[(themeIndex << 1)], innerX - 4, listY + sliceHeight - 1 + Screen.rowHeight - 1, innerWidth + 8, sliceHeight + 10, 0, 2);

        // Only menu 73 fills the middle strip with two icons and the values of Player.credits and
        // Player.bonus, centred on a 15 px icon height. Every other menu draws the
        // Player.coins label box instead.
        if (menuState.menuId == 73) {
            IconDraw.drawIcon(g, 52, x + 4 + 10, listY + sliceHeight - 1 + (Screen.rowHeight - 15) / 2, null);
            Screen.drawNumber(g, Player.credits, x + 4 + 25 + 2, (listY + sliceHeight - 1 + (Screen.rowHeight - 15) / 2) + 8, 16776960);
            IconDraw.drawIcon(g, 70, x + 4 + (width - 8) / 2, listY + sliceHeight - 1 + (Screen.rowHeight - 15) / 2, null);
            Screen.drawNumber(g, Player.bonus, x + 4 + (width - 8) / 2 + 15 + 2, (listY + sliceHeight - 1 + (Screen.rowHeight - 15) / 2) + 8, 16776960);
        }

        int labelX = x + width / 2 - 25;
        int labelY = y + 9 + Screen.rowHeight - 1 + listHeight - 7 - 10;
        if (menuState.menuId != 73) {
            g.drawImage(moneyImage, labelX - 10, labelY + 2, 0);
            g.setColor(skinColors[themeIndex][6]);
            g.fillRect(labelX, labelY, 50, 10);
            g.setColor(skinColors[themeIndex][1]);
            g.drawLine(labelX, labelY + 10, labelX + 50, labelY + 10);
            g.drawLine(labelX + 50, labelY, labelX + 50, labelY + 10);
            Screen.drawNumber(g, Player.coins, labelX + 2, labelY + 4, 16776960);
        }

        // The grid is centred horizontally on 20 px cells and vertically inside its slice, after 7
        // px insets at the top and bottom.
        int topListX = innerX + (innerWidth - Screen.columns * 20) / 2;
        int topListY = y + 9 + Screen.rowHeight - 1 + 7 + (sliceHeight - Screen.rows * 20 - 7 - 7) / 2;
        // Screen.hint is drawn here, before either grid updates it, so a hint set by a grid in
        // this frame appears on the next frame.
        int headerY = y + 9 + Screen.rowHeight - 1 + (height - 18 - Screen.rowHeight * 3 + 2 - 10) / 2 - 1 + (Screen.rowHeight - Screen.rowHeight) / 2;
        Screen.drawText(g, Screen.hint, topListX, headerY, 0, 0xFFFFFF);

        if (topSlotCount == 0) {
            topSlotCount = 1;
        }
        drawItemGrid(g, items, menuState, topListX, topListY, Screen.columns, Screen.rows, topSlotCount, 1);

        int bottomListX = innerX + (innerWidth - Screen.columns * 20) / 2;
        int bottomListY = y + 9 + Screen.rowHeight - 1 + sliceHeight - 1 + Screen.rowHeight - 1 + 7 + (sliceHeight - Screen.rows * 20 - 7 - 7) / 2;
        // The lower grid always reserves at least Screen.minCount cells, even when items2 is
        // shorter.
        int bottomCount = items2.size() > Screen.minCount ? items2.size() : Screen.minCount;
        drawItemGrid(g, items2, menuState, bottomListX, bottomListY, Screen.columns, Screen.rows, bottomCount, 0);
    }

    /**
     * Draws one grid of 20 px cells for a Vector of ItemStack, handles selection, dragging and tap
     * commands on it, and draws the selected item's tooltip and a scrollbar. group is the
     * grid's group number, 0 or 1, which picks the selectedIndex/scrollOffset or selectedSlot/scroll1 fields this grid owns.
     * stage decides which grid shows the cursor.
     */
    private static void drawItemGrid(Graphics g,
            Vector items,
            MenuState menuState,
            int x,
            int y,
            int columns,
            int rows,
            int minCount,
            int group) {
        // minCount is raised to the item count so the grid is never smaller than its content.
        // Cells at or past cellCount get a filled square below.
        int count = items.size();
        if (count > minCount) {
            minCount = count;
        }
        int cellCount = minCount;

        // The row count rounds up: 10 cells over 4 columns gives 10 / 4 = 2, plus 1 for the
        // remainder, so 3 rows. pageRows then caps this at the number of visible rows.
        int rowCount = minCount / columns;
        if (cellCount % columns > 0) {
            rowCount++;
        }
        int pageRows = rowCount > rows ? rows : rowCount;

        // This default range, rows 0 to pageRows, is kept when the grid is not the active group,
        // so an inactive grid always shows from its first row.
        int[] scroll = new int[]{0, pageRows};
        int cursorCol = 0;
        int cursorRow = 0;
        // A state-1 pointer inside this grid's area makes it the active group before the selection
        // below is read.
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, x, y, x + Screen.screenWidth, y + rows * 20)
                && menuState.pointerState == 1) {
            menuState.stage = group;
        }
        int scrollTop = 0;
        // The stored scroll position is clamped against the row count every frame, so a list that
        // shrinks cannot leave it past the end.
        if (group == 0) {
            menuState.scrollOffset = Screen.wrapIndex(menuState.scrollOffset, rowCount);
            scrollTop = menuState.scrollOffset;
        } else {
            menuState.scroll1 = Screen.wrapIndex(menuState.scroll1, rowCount);
            scrollTop = menuState.scroll1;
        }

        // Only the active grid clamps its selection, copies it into the shared selectedIndex and
        // turns it into a cell; index 6 with 4 columns is column 2, row 1. The visible row range
        // then comes from Screen.visibleRange.
        if (menuState.stage == group) {
            if (group == 0) {
                menuState.selectedIndex = Screen.wrapIndex(menuState.selectedIndex, cellCount);
                selectedIndex = menuState.selectedIndex;
            } else {
                menuState.selectedSlot = Screen.wrapIndex(menuState.selectedSlot, cellCount);
                selectedIndex = menuState.selectedSlot;
            }
            cursorCol = selectedIndex % columns;
            cursorRow = selectedIndex / columns;
            scroll = Screen.visibleRange(scrollTop, rowCount, rows);
        }

        // Every visible position gets a cell frame made of two nested rectangles. Positions at or
        // beyond cellCount also get a filled 12 px square.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                g.setColor(skinColors[themeIndex][1]);
                g.drawRect(x + col * 20, y + row * 20, 17, 17);
                g.setColor(skinColors[themeIndex][2]);
                g.drawRect(x + 1 + col * 20, y + 1 + row * 20, 15, 15);
                if (row * columns + col > cellCount - 1) {
                    g.setColor(skinColors[themeIndex][2]);
                    g.fillRect(x + 3 + col * 20, y + 3 + row * 20, 12, 12);
                }
            }
        }

        // While GameCanvas.suspended is set, a state-1 pointer moving vertically over the grid
        // scrolls it by one row per frame. The direction comes from comparing pointerY with
        // pressY.
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, x, y, columns * 20, rows * 20)
                && menuState.pointerState == 1
                && GameCanvas.suspended) {
            if (group == 0) {
                if (menuState.pointerY > menuState.pressY) {
                    menuState.scrollOffset++;
                } else if (menuState.pointerY < menuState.pressY) {
                    menuState.scrollOffset--;
                }
            } else if (menuState.pointerY > menuState.pressY) {
                menuState.scroll1++;
            } else if (menuState.pointerY < menuState.pressY) {
                menuState.scroll1--;
            }
        }

        // Menu 248 shows only the empty cell frames; items, cursor, tooltip and scrollbar are all
        // skipped.
        if (menuState.menuId == 248) {
            return;
        }

        for (int i = 0; i < count; i++) {
            // Only items inside the visible row range are drawn, placed relative to the first
            // visible row. With scroll[0] = 1 and 4 columns, item 5 lands in column 1 of the first
            // drawn row.
            if (i >= scroll[0] * columns && i < scroll[1] * columns) {
                int col = (i - scroll[0] * columns) % columns;
                int row = (i - scroll[0] * columns) / columns;
                int iconX = x + col * 20;
                int iconY = y + row * 20;

                ItemStack stack = null;
                if (i < items.size()) {
                    stack = (ItemStack) items.elementAt(i);
                }

                EquipmentDisplay.drawItemIcon(g, iconX + 2, iconY + 2, stack.data);
                // Only the low 8 bits of the stack count are shown.
                Screen.drawNumber(g, 255 & stack.count, iconX + 12, iconY + 12, 0xFFFFFF);

                // Category 2 items get a pie overlay for the ratio of GameCanvas.hpPotionCooldown[0] to
                // hpPotionCooldown[1], and category 3 items get one for the mpPotionCooldown pair. The
                // overlay is drawn only while the first value is below the second and the second
                // is positive.
                if (stack.data.category == 2) {
                    if (GameCanvas.hpPotionCooldown[1] > GameCanvas.hpPotionCooldown[0] && GameCanvas.hpPotionCooldown[1] > 0) {
                        // The sweep is proportional, so 3000 of 12000 gives 360 * 3000 / 12000 =
                        // 90 degrees, starting at the 12 o'clock position. Empty and full sweeps
                        // are skipped. The clip keeps the 24 px arc inside the icon and is then
                        // reset to the whole screen. The first value divided by 1000 is printed, 3
                        // in this example.
                        int arc = 360 * GameCanvas.hpPotionCooldown[0] / GameCanvas.hpPotionCooldown[1];
                        if (arc > 0 && arc < 360) {
                            g.setColor(0xA57FF);
                            g.setClip(iconX + 1, iconY + 2, 16, 15);
                            g.fillArc(iconX + 2 + 8 - 12, iconY + 2 + 8 - 12, 24, 24, 90, arc);
                            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            Screen.drawNumber(g, GameCanvas.hpPotionCooldown[0] / 1000, x + i * 20 + 4, y + 6 + 6, 0xFF0000);
                        }
                    }
                } else if (stack.data.category == 3) {
                    if (GameCanvas.mpPotionCooldown[1] > GameCanvas.mpPotionCooldown[0] && GameCanvas.mpPotionCooldown[1] > 0) {
                        int arc = 360 * GameCanvas.mpPotionCooldown[0] / GameCanvas.mpPotionCooldown[1];
                        if (arc > 0 && arc < 360) {
                            g.setColor(0xA57FF);
                            g.setClip(iconX + 1, iconY + 2, 16, 15);
                            g.fillArc(iconX + 2 + 8 - 12, iconY + 2 + 8 - 12, 24, 24, 90, arc);
                            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            Screen.drawNumber(g, GameCanvas.mpPotionCooldown[0] / 1000, x + i * 20 + 4, y + 6 + 6, 0xFF0000);
                        }
                    }
                }

                // With the pointer over a drawn icon, state 1 selects it and makes this grid
                // active, while state 2 queues command -5 and consumes the pointer. In both cases
                // the shared selectedIndex is written back to this grid's selection field.
                if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, iconX, iconY, 20, 20)) {
                    if (menuState.pointerState == 1) {
                        menuState.stage = group;
                        selectedIndex = i;
                        cursorCol = selectedIndex % columns;
                        cursorRow = selectedIndex / columns;
                    } else if (menuState.pointerState == 2) {
                        menuState.pointerState = 0;
                        GameCanvas.pendingCommand = -5;
                    }

                    if (group == 0) {
                        menuState.selectedIndex = selectedIndex;
                    } else {
                        menuState.selectedSlot = selectedIndex;
                    }
                }
            }
        }

        // The cursor and tooltip appear only for the active grid, and only when the selected row
        // lies among the visible rows.
        if (menuState.stage == group) {
            g.setColor(16776960);
            int selectX = x + cursorCol * 20;
            int selectY = y + (cursorRow - scroll[0]) * 20;
            if (cursorRow - scroll[0] >= 0 && cursorRow - scroll[0] < rows) {
                Screen.drawHighlight(g, selectX, selectY, 18, 18, 16776960);
                // Selecting an empty cell clears the hint. Selecting a filled cell sets
                // Screen.hint to a unit-price line and shows the item name in a tooltip.
                if (selectedIndex < count) {
                    ItemStack stack = null;
                    if (selectedIndex < items.size()) {
                        stack = (ItemStack) items.elementAt(selectedIndex);
                    }

                    // For group 1 in menus 32 and 95, the price comes from item.slot and is shown
                    // only when positive. Otherwise only menus 91 and 125 show a price, taken from
                    // item.attributes.
                    if (group != 1 || menuState.menuId != 32 && menuState.menuId != 95) {
                        Screen.hint = (menuState.menuId == 91 || menuState.menuId == 125)
                                ? ("单价：" + EquipmentDisplay.formatNumber(stack.data.attributes))
                                : "";
                    } else {
                        Screen.hint = stack.data.unitPrice > 0
                                ? ("单价：" + EquipmentDisplay.formatNumber(stack.data.unitPrice))
                                : "";
                    }

                    int hintW = Screen.font.stringWidth(stack.data.itemName) + 20;
                    int hintH = Screen.rowHeight;
                    // The tooltip is pulled back so it stays on screen: with screenWidth 240,
                    // selectX 200 and hintW 80 it moves to 240 - 80 - 12 = 148.
                    if (selectX + hintW > Screen.screenWidth) {
                        selectX = Screen.screenWidth - hintW - 12;
                    }
                    // Group 1 places the tooltip above the cursor and group 0 places it 17 px
                    // below.
                    if (group == 1) {
                        selectY -= hintH;
                    } else if (group == 0) {
                        selectY += 17;
                    }
                    drawStateBox(g, skinImages[(themeIndex << 1) + 1], selectX, selectY, hintW, hintH, 1, 1);
                    // The name colour is colorForTitle's string parsed as hexadecimal; a string
                    // that is not hex makes Integer.parseInt throw NumberFormatException.
                    Screen.drawText(g, stack.data.itemName, selectX + 10, selectY + (Screen.rowHeight - Screen.rowHeight) / 2, 0, Integer.parseInt(EquipmentDisplay.colorForTitle(stack.data.itemName), 16));
                } else {
                    Screen.hint = "";
                }
            }
        }

        // Drawing the scrollbar may change the scroll position, so its return value is stored back
        // into this grid's field.
        if (group == 0) {
            menuState.scrollOffset = Screen.drawScrollBar(g, menuState, menuState.scrollOffset, Screen.screenWidth - 12, y, 3, rows * 20, rowCount, rows);
        } else {
            menuState.scroll1 = Screen.drawScrollBar(g, menuState, menuState.scroll1, Screen.screenWidth - 12, y, 3, rows * 20, rowCount, rows);
        }
    }

    /**
     * Draws the equipment picker. A 37 px top box holds the portrait image and a row of up to
     * eight equipped item slots, handled as group 1. Below it is a grid of ItemData.bagItems as
     * group 0, sized by Screen.pickerRows.
     */
    private static void drawPickerPanel(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height) {
        drawFramedPanel(g, menuState, x, y, width, height, 0, true);

        int listHeight = height - 18 - (Screen.rowHeight << 1) + 2;
        int listY = y + 9 + Screen.rowHeight - 1;
        int innerWidth = width - 16;
        int innerX = x + 8;
        int portraitHeight = 37;

        g.setColor(skinColors[themeIndex][2]);
        g.fillRect(innerX, listY + listHeight - 7 - 13, innerWidth, 13);
        drawStateBox(g, skinImages[(themeIndex << 1)], x + 9 - 5, listY, innerWidth + 8, portraitHeight, 0, 1);
        drawStateBox(g, skinImages[(themeIndex << 1)], x + 9 - 5, listY + portraitHeight - 1, innerWidth + 8, listHeight - portraitHeight + 1, 0, 2);

        int labelX = x + width / 2 - 25;
        int labelY = y + 9 + Screen.rowHeight - 1 + listHeight - 7 - 10;
        g.drawImage(moneyImage, labelX - 10, labelY + 2, 0);
        g.setColor(skinColors[themeIndex][6]);
        g.fillRect(labelX, labelY, 50, 10);
        g.setColor(skinColors[themeIndex][1]);
        g.drawLine(labelX, labelY + 10, labelX + 50, labelY + 10);
        g.drawLine(labelX + 50, labelY, labelX + 50, labelY + 10);
        Screen.drawNumber(g, Player.coins, labelX + 2, labelY + 4, 16776960);

        int portraitWidth = slotIcon.getWidth();
        int portraitHeightImg = slotIcon.getHeight();
        int portraitX = x + (width - portraitWidth) / 2;
        int portraitY = y + 9 + Screen.rowHeight + (portraitHeight - portraitHeightImg) / 2;
        g.drawImage(slotIcon, portraitX, portraitY, 0);

        // The slots are read from Player.slots and placed 18 px apart across the portrait; the
        // loop stops if Player.slots is null.
        ItemData[] equipment = new ItemData[8];
        for (int i = 0; i < equipment.length && (equipment = Player.slots) != null; i++) {
            if (equipment[i] != null) {
                EquipmentDisplay.drawItemIcon(g, portraitX + 9 + i * 18, portraitY + 3, equipment[i]);
                // On even animTick values, an item whose second-to-last attrValues entry is below
                // 10 gets a red frame, so the frame blinks every other tick.
                if (equipment[i].attrValues != null && GameCanvas.animTick % 2L == 0L) {
                    int lock = equipment[i].attrValues[equipment[i].attrValues.length - 2] & 0xFFFF;
                    if (lock < 10) {
                        int slotX = portraitX + 8 + i * 18;
                        int slotY = portraitY + 2;
                        g.setColor(16711680);
                        g.drawRect(slotX, slotY, 17, 17);
                    }
                }
                // A title level of 2 or more sets frame 37 + level - 2 in this slot's slotPattern
                // entry and draws that sprite over the icon, so level 3 uses frame 38.
                byte level = EquipmentDisplay.getTitleLevel(equipment[i].itemName);
                if (level >= 2) {
                    slotPattern[i][1] = (byte) (37 + level - 2);
                    Painter.draw(g, 4, 9, -1, -1, -1, slotPattern[i], null, portraitX + 9 + i * 18, portraitY + 3, 0, 0, true, (byte) 1);
                }

                // Tapping a slot with state 1 selects it in group 1; state 2 queues command -5 and
                // consumes the pointer.
                if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, portraitX + 8 + i * 18, portraitY + 2, 17, 17)) {
                    if (menuState.pointerState == 1) {
                        menuState.stage = 1;
                        menuState.selectedSlot = i;
                    } else if (menuState.pointerState == 2) {
                        menuState.pointerState = 0;
                        GameCanvas.pendingCommand = -5;
                    }
                }
            }
        }

        // The selection is clamped to the slot array length before it is used to place the cursor
        // and index the slots.
        menuState.selectedSlot = Screen.clampIndex(menuState.selectedSlot, equipment.length);

        if (menuState.stage == 1) {
            g.setColor(16776960);
            int selectX = portraitX + 8 + menuState.selectedSlot * 18;
            int selectY = portraitY + 2;
            Screen.drawHighlight(g, selectX, selectY, 17, 17, 16776960);
            // The tooltip shows only for a filled slot and always sits above the row. It shifts
            // left with a 4 px margin when it would cross the right edge of the screen.
            if (menuState.selectedSlot < equipment.length && equipment[menuState.selectedSlot] != null) {
                int hintW = Screen.font.stringWidth(equipment[menuState.selectedSlot].itemName) + 20;
                int hintH = Screen.rowHeight;
                if (selectX + hintW > Screen.screenWidth) {
                    selectX = Screen.screenWidth - hintW - 4;
                }
                drawStateBox(g, skinImages[(themeIndex << 1) + 1], selectX, selectY - Screen.rowHeight, hintW, hintH, 1, 1);
                Screen.drawText(g, equipment[menuState.selectedSlot].itemName, selectX + 10, (selectY - Screen.rowHeight) + (Screen.rowHeight - Screen.rowHeight) / 2, 0, Integer.parseInt(EquipmentDisplay.colorForTitle(equipment[menuState.selectedSlot].itemName), 16));
            }
        }

        int gridX = innerX + (innerWidth - Screen.columns * 20) / 2;
        // The grid sits below the portrait box, centred in the remaining height after 7 px insets
        // and the 10 px label area.
        int gridY = y + 9 + Screen.rowHeight - 1 + portraitHeight + 7 + ((listHeight - portraitHeight + 1) - 7 - 7 - 10 - Screen.pickerRows * 20) / 2;
        drawItemGrid(g, ItemData.bagItems, menuState, gridX, gridY, Screen.columns, Screen.pickerRows, Screen.minCount, 0);
    }

    /**
     * Handles pointer state 2 for the bottom area and then draws the chat panel bound to this
     * menu. Inside the chat panel, enlarged by its frame margins, it runs the panel's command. In
     * the left half of the bottom line it queues -6, and anywhere else it queues -7.
     */
    private static void drawTopBar(Graphics g, MenuState menuState) {
        int y = Screen.screenHeight - 9 - Screen.rowHeight;
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, Screen.listBox.x - 4, Screen.listBox.y - 7, Screen.listBox.width + 12, Screen.listBox.height + 14)) {
            if (menuState.pointerState == 2) {
                menuState.pointerState = 0;
                ActionHandler.handleCommand(Screen.listBox);
            }
        } else if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, 0, y, Screen.screenWidth / 2, Screen.rowHeight)) {
            if (menuState.pointerState == 2) {
                menuState.pointerState = 0;
                GameCanvas.pendingCommand = -6;
            }
        } else if (menuState.pointerState == 2) {
            menuState.pointerState = 0;
            GameCanvas.pendingCommand = -7;
        }

        Screen.listBox.owner = menuState;
        Screen.listBox.render(g, true);
    }

    /**
     * Draws the window and, when listCount is positive, listCount one-line boxes centred
     * vertically with scroll arrows above and below them. It then chooses the title and draws it
     * with the two footer labels.
     */
    private static void drawFramedPanel(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            int listCount,
            boolean fill) {
        drawWindowWithScroll(g, menuState, x, y, width, height, fill);
        // The arrow hit areas cover the middle third of the width. State 2 at the top queues -1
        // and at the bottom queues -2.
        if (listCount > 0) {
            g.setColor(skinColors[themeIndex][2]);
            g.fillRect(4, 9 + Screen.rowHeight, width - 8, height - 18 - Screen.rowHeight * 2);
            Screen.drawImageRegion(g, arrowImage, (width - 7) / 2, 9 + Screen.rowHeight, 7, 0, 7, 5, 5);
            Screen.drawImageRegion(g, arrowImage, (width - 7) / 2, height - 9 - Screen.rowHeight - 5, 7, 0, 7, 5, 0);
            if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, width / 3, 9, width / 3, 9 + Screen.rowHeight)) {
                if (menuState.pointerState == 2) {
                    GameCanvas.pendingCommand = -1;
                    menuState.pointerState = 0;
                }
            } else if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, width / 3, height - 9 - Screen.rowHeight - 5, width / 3, 9 + Screen.rowHeight)) {
                if (menuState.pointerState == 2) {
                    GameCanvas.pendingCommand = -2;
                    menuState.pointerState = 0;
                }
            }
        }

        for (int i = 0; i < listCount; i++) {
            int remainingHeight = height - 18 - (Screen.rowHeight << 1) - 10;
            // Rows overlap by one pixel and the block is centred. With a remaining height of 190,
            // fontHeight 16 and 4 rows, baseY is 9 + 16 + 5 + (190 - 60) / 2 = 95.
            int baseY = 9 + Screen.rowHeight + 5 + (remainingHeight - listCount * (Screen.rowHeight - 1)) / 2;
            drawStateBox(g, skinImages[(themeIndex << 1)], 4, baseY + (Screen.rowHeight - 1) * i, width - 8, Screen.rowHeight, 0, 1);
        }

        // Choosing the title: menu 24 takes the title of the MenuEntry stored at index 1 of
        // data, and menus 296, 42, 14, 198, 91 and 95 get fixed titles. A title still equal
        // to the default view label is replaced by an action name from the entry.
        if (menuState != null && menuState.menuId == 24 && menuState.data != null) {
            Object[] extra = (Object[]) menuState.data;
            menuState.titles[0] = ((MenuEntry) extra[1]).title;
        } else if (menuState != null && (menuState.menuId == 296 || menuState.menuId == 42 || menuState.menuId == 14 || menuState.menuId == 198)) {
            menuState.titles[0] = "包裹";
        } else if (menuState != null && menuState.menuId == 91) {
            menuState.titles[0] = "随身商店";
        } else if (menuState != null && menuState.menuId == 95) {
            menuState.titles[0] = "仓库";
        } else if (menuState.titles[0].equals("查看") && menuState.parent != null && menuState.parent.data != null) {
            try {
                Object[] actions = (Object[]) menuState.parent.data;
                Object[] actionGroup = (Object[]) actions[0];
                String[] actionEntry = (String[]) actionGroup[0];
                // The action text is read from actions[0][0][entry.type]; any cast, index or
                // empty-string failure falls back to the default label.
                String label = actionEntry[menuState.parent.selectedIndex];
                // Drop a leading numbered or marked prefix up to the first dot
                if ((label.charAt(0) >= '0' && label.charAt(0) <= '9' || label.charAt(0) == '#' || label.charAt(0) == '*')) {
                    int pos = label.indexOf(".");
                    if (pos > -1) {
                        label = label.substring(pos + 1, label.length());
                    }
                }
                menuState.titles[0] = label;
            } catch (Exception e) {
                menuState.titles[0] = "查看";
            }
        }

        int titleX = width / 2;
        // The title is centred in the top bar. The two footer labels sit 15 px from the left and
        // right edges, placed by anchor values 17 and 24.
        int titleY = 9 + (Screen.rowHeight - Screen.rowHeight) / 2;
        Screen.drawText(g, menuState.titles[0], titleX, titleY, 17, 0xFFFF00);
        int footerY = height - 9 - Screen.rowHeight + (Screen.rowHeight - Screen.rowHeight) / 2;
        Screen.drawText(g, menuState.titles[1], 15, footerY, 0, 0xFFFF00);
        Screen.drawText(g, menuState.titles[2], width - 15, footerY, 24, 0xFFFF00);
    }

    /**
     * Marks the menu as drawn and paints the frame plus three stacked boxes: a header bar, a
     * footer bar and a body that overlaps each bar by one pixel. For height 240 and fontHeight 16
     * the body is 240 - 50 + 2 = 192 px.
     */
    public static void drawWindow(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            boolean fill) {
        menuState.drawn = true;
        drawHorizontalFrame(g, frameImage, x, y, width, height, fill);
        drawStateBox(g, skinImages[(themeIndex << 1)], x + 4, y + 9, width - 8, Screen.rowHeight, 0, 1);
        drawStateBox(g, skinImages[(themeIndex << 1)], x + 4, height - Screen.rowHeight - 9, width - 8, Screen.rowHeight, 0, 1);
        drawStateBox(g, skinImages[(themeIndex << 1)], x + 4, 9 + Screen.rowHeight - 1, width - 8, height - (Screen.rowHeight + 9) * 2 + 2, 0, 2);
    }

    /**
     * Adds the footer hit areas. State 2 in the left third queues -6, and in the right third it
     * clears GameCanvas.awaitingReply and queues -7. No pointer input is handled in dialog mode or when
     * there is no menu state.
     */
    public static void drawWindowWithScroll(Graphics g,
            MenuState menuState,
            int x,
            int y,
            int width,
            int height,
            boolean fill) {
        drawWindow(g, menuState, x, y, width, height, fill);
        if (GameCanvas.dialogMode) {
            return;
        }
        if (menuState == null) {
            return;
        }
        int y2 = height - 9 - Screen.rowHeight;
        if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, 0, y2, width / 3, Screen.rowHeight)) {
            if (menuState.pointerState == 2) {
                menuState.pointerState = 0;
                GameCanvas.pendingCommand = -6;
            }
        } else if (Screen.hitTest(menuState.pointerX, menuState.pointerY, 1, 1, width * 2 / 3, y2, width / 3, Screen.rowHeight)) {
            if (menuState.pointerState == 2) {
                GameCanvas.awaitingReply = false;
                menuState.pointerState = 0;
                GameCanvas.pendingCommand = -7;
            }
        }
    }

    /*
     * Draws decorative framed panels and a scrollable, pointer-driven text list from sprite corner
     * tiles and palette colours chosen by the static themeIndex. drawHorizontalFrame builds a
     * wide outer frame by tiling a middle strip and placing one source corner four times.
     * drawTitledBox and drawStateBox each paint a fill, then the corner tiles, then palette lines.
     * drawBorderedList and drawListPanel stack one state box per row inside a titled box.
     * drawSelectableList draws the visible labels, turns pointer events into a selection change or a
     * pending command, and writes the scroll offset back into the MenuState.
     */

    private static void drawHorizontalFrame(Graphics g, Image img,
                                             int x, int y, int w, int h,
                                             boolean fill) {
        if (img == null) return;
        int innerW = w - 88 - 88;  // 88 = left + right frame widths
        if (innerW > 0) {
            final int TILE_W = 17;
            final int TILE_H = 9;
            final int TILE_SRC_X = 71;
            final int TILE_SRC_Y = 0;

            // Ceiling division so the strip reaches the right corner, e.g. innerW 40 gives 2 tiles
            // plus 1 for the remainder of 6, covering 51 px. The 11 px overrun is hidden because
            // the corners are drawn after the tiles.
            int tiles = innerW / TILE_W + (innerW % TILE_W == 0 ? 0 : 1);
            int startX = x + 88;  // 88 = left frame width

            for (int i = 0; i < tiles; i++) {
                int tileX = startX + i * TILE_W;
                Screen.drawImageRegion(g, img, tileX, y,          TILE_SRC_X, TILE_SRC_Y, TILE_W, TILE_H, 0);
                // The same strip tile is drawn along the bottom edge, 9 px above the frame's lower
                // limit, with a different final argument.
                Screen.drawImageRegion(g, img, tileX, y + h - 9, TILE_SRC_X, TILE_SRC_Y, TILE_W, TILE_H, 5);
            }
        }
        int cornerW = 88;
        // On frames narrower than 176 px the corner width is clamped to half the width so the two
        // corners meet without overlapping. For example, w 100 gives cornerW 50, with the right
        // corner at x+50. innerW is negative then, so no strip tiles are drawn.
        if (88 > w / 2) {  // 88 = left frame width
            cornerW = w / 2;
        }

        // One source corner region is reused for all four corners, which differ only in position
        // and the last argument.
        Screen.drawImageRegion(g, img, x,           y,           0, 0, cornerW, 9, 0);
        Screen.drawImageRegion(g, img, x + w - cornerW, y,           0, 0, cornerW, 9, 4);
        Screen.drawImageRegion(g, img, x,           y + h - 9,   0, 0, cornerW, 9, 5);
        Screen.drawImageRegion(g, img, x + w - cornerW, y + h - 9,   0, 0, cornerW, 9, 2);

        // Filled or outlined interior of the frame (palette index 6).
        g.setColor(skinColors[themeIndex][6]);
        if (fill) {
            // Covers only the band between the 9 px top and bottom edges, so the height is h minus
            // 18.
            g.fillRect(x, y + 9, w, h - 9 - 9);
        } else {
            // Outline mode paints columns 0 and 2 from each side in index 6. Columns 1 and 3 are
            // painted below in indices 0 and 2, giving a four-column border.
            g.drawLine(x, y + 9, x, y + h - 9);
            g.drawLine(x + 2, y + 9, x + 2, y + h - 9);
            g.drawLine(x + w - 1, y + 9, x + w - 1, y + h - 9);
            g.drawLine(x + w - 3, y + 9, x + w - 3, y + h - 9);
        }

        // Side border lines (palette index 0 and 2).
        g.setColor(skinColors[themeIndex][0]);
        g.drawLine(x + 1, y + 9, x + 1, y + h - 9);
        g.drawLine(x + w - 2, y + 9, x + w - 2, y + h - 9);
        g.setColor(skinColors[themeIndex][2]);
        g.drawLine(x + 3, y + 9, x + 3, y + h - 9);
        g.drawLine(x + w - 4, y + 9, x + w - 4, y + h - 9);
    }

    public static void drawTitledBox(Graphics g, Image img,
                                      int x, int y, int width, int rowCount, int rowHeight, int fillMode) {
        if (img == null) return;
        final int EDGE = 7;  // edge band height in pixels: top/bottom band thickness

        // Example: 3 rows of 15 px give innerH 45 and totalH 59.
        int innerH = rowCount * rowHeight;
        int totalH = innerH + 14;  // 14 = 7 top + 7 bottom edge heights

        // Background
        g.setColor(skinColors[themeIndex][6]);
        g.fillRect(x, y, width, totalH);

        // Mode 1: full fill; mode 2: two bars top & bottom + center frame outline.
        if (fillMode == 1) {
            g.setColor(skinColors[themeIndex][2]);
            g.fillRect(x + 1, y + 1, width - 2, totalH - 2);
        } else if (fillMode == 2) {
            g.setColor(skinColors[themeIndex][2]);
            g.fillRect(x + 1, y + 1, width - 2, 6);          // top band = 6px tall
            g.fillRect(x + 1, y + totalH - 7, width - 2, 6);  // bottom band = 6px tall
            // The inner outline starts below the top band and is totalH minus 15 px tall, so it
            // ends just above the bottom band.
            g.drawRect(x + 3, y + EDGE, width - 7, totalH - 2 * EDGE - 1);
        }

        // Corner ornaments (10x7 source tiles from box frame image).
        final int CORNER = 10;  // corner piece width in source sprite
        Screen.drawImageRegion(g, img, x,               y,               0, 0, CORNER, EDGE, 0);
        Screen.drawImageRegion(g, img, x + width - CORNER, y,               0, 0, CORNER, EDGE, 4);
        // y + EDGE + innerH equals y + totalH - 7, so the bottom corners sit flush with the box's
        // lower edge.
        Screen.drawImageRegion(g, img, x,               y + EDGE + innerH, 0, 0, CORNER, EDGE, 5);
        Screen.drawImageRegion(g, img, x + width - CORNER, y + EDGE + innerH, 0, 0, CORNER, EDGE, 2);

        // Border lines
        g.setColor(skinColors[themeIndex][0]);
        g.drawLine(x + CORNER, y + 1, x + width - CORNER, y + 1);
        g.setColor(skinColors[themeIndex][1]);
        g.drawLine(x + 1, y + EDGE, x + 1, y + innerH + EDGE);
        g.drawLine(x + width - 2, y + EDGE, x + width - 2, y + innerH + EDGE);
        g.drawLine(x + 1, y + totalH - 2, x + width - 2, y + totalH - 2);

        g.setColor(skinColors[themeIndex][6]);
        g.drawLine(x + CORNER, y + 2, x + width - CORNER, y + 2);
        g.drawLine(x + CORNER, y + totalH - 3, x + width - CORNER, y + totalH - 3);
    }

    private static void drawBorderedList(Graphics g, int x, int y, int width, int slotCount, boolean fill) {
        // The outer frame sits 4 px wider on each side and starts 9 px higher. Its height adds 32
        // px to the rows, e.g. 3 rows at lineHeight 16 gives 45 + 32 = 77, ending 9 px below the
        // 59 px titled box.
        drawHorizontalFrame(g, frameImage, x - 4, y - 9, width + 8,
                slotCount * (Screen.rowHeight - 1) + 18 + 14, fill);
        drawTitledBox(g, skinImages[themeIndex << 1], x, y, width, slotCount, Screen.rowHeight - 1, 2);
        for (int i = 0; i < slotCount; i++) {
            // Rows start under the 7 px top band. Each box is lineHeight tall but stepped by
            // lineHeight - 1, so neighbours share one border row.
            drawStateBox(g, skinImages[themeIndex << 1], x + 4, y + 7 + (Screen.rowHeight - 1) * i, width - 8, Screen.rowHeight, 0, 1);
        }
    }

    private static void drawListPanel(Graphics g, int x, int y, int width, int maxItems) {
        // Same box and row layout as drawBorderedList, but without the outer horizontal frame.
        drawTitledBox(g, skinImages[themeIndex << 1], x, y, width, maxItems, Screen.rowHeight - 1, 2);
        for (int slot = 0; slot < maxItems; slot++) {
            drawStateBox(g, skinImages[themeIndex << 1], x + 4, y + 7 + (Screen.rowHeight - 1) * slot, width - 8, Screen.rowHeight, 0, 1);
        }
    }

    public static void drawStateBox(Graphics g, Image img,
                                     int x, int y, int width, int height, int colorIdx, int fillMode) {
        if (img == null) return;
        final int EDGE = 7;  // edge band height in pixels (top/bottom)
        final int CORNER = 10;  // corner piece width in source sprite

        // colorIdx selects a triple of palette entries, colorIdx*3 to colorIdx*3+2, e.g. colorIdx
        // 1 uses 3, 4 and 5. Any fillMode other than 1 or 2 skips the interior fill and draws only
        // the corners and lines.
        if (fillMode == 1) {
            // Full fill over the rect (palette index colorIdx*3+2).
            g.setColor(skinColors[themeIndex][colorIdx * 3 + 2]);
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
        } else if (fillMode == 2) {
            g.setColor(skinColors[themeIndex][colorIdx * 3 + 2]);
            g.fillRect(x + 1, y + 1, width - 2, 6);                   // top band = 6px tall
            g.fillRect(x + 1, y + height - 7, width - 2, 6);        // bottom band = 6px tall
            g.drawRect(x + 3, y + EDGE, width - 7, height - 2 * EDGE - 1);
        }

        Screen.drawImageRegion(g, img, x,               y,                  0, 0, CORNER, EDGE, 0);
        Screen.drawImageRegion(g, img, x + width - CORNER, y,                  0, 0, CORNER, EDGE, 4);
        Screen.drawImageRegion(g, img, x,               y + height - EDGE, 0, 0, CORNER, EDGE, 5);
        Screen.drawImageRegion(g, img, x + width - CORNER, y + height - EDGE, 0, 0, CORNER, EDGE, 2);

        // Outline (palette index 6).
        g.setColor(skinColors[themeIndex][6]);
        // The outline is drawn after the corner tiles, so it stays visible over them.
        g.drawRect(x, y, width - 1, height - 1);

        g.setColor(skinColors[themeIndex][colorIdx * 3 + 1]);
        g.drawLine(x + 1,         y + EDGE, x + 1,         y + height - EDGE);
        g.drawLine(x + width - 2, y + EDGE, x + width - 2, y + height - EDGE);
        g.drawLine(x + 1,         y + height - 2, x + width - 2, y + height - 2);
        g.setColor(skinColors[themeIndex][colorIdx * 3]);
        g.drawLine(x + CORNER, y + 1, x + width - CORNER, y + 1);
        g.setColor(skinColors[themeIndex][6]);
        g.drawLine(x + CORNER,         y + 2, x + width - CORNER, y + 2);
        g.drawLine(x + CORNER,         y + height - 3, x + width - CORNER, y + height - 3);
        g.drawLine(x + 2,         y + EDGE, x + 2,         y + height - EDGE);
        g.drawLine(x + width - 3, y + EDGE, x + width - 3, y + height - EDGE);
    }

    private static void drawSelectableList(Graphics g, MenuState s,
                                           String[] labels, boolean[] enabled,
                                           int panelX, int panelY, int visibleSlots, int scrollBarHeight) {
        // This one width is used for the text clip, the selection fill and the pointer hit area.
        int textMaxWidth = Screen.screenWidth - 20;
        // The loop treats range[0] as the first visible index and range[1] as the exclusive end.
        int[] range = Screen.visibleRange(s.scrollOffset, labels.length, visibleSlots);
        for (int i = range[0]; i < range[1]; i++) {
            int x = panelX + 8;
            // Row top plus a centring offset, e.g. lineHeight 16 and fontHeight 12 shift the text
            // down by 2 px.
            int y = panelY + 9 + Screen.rowHeight + 5 + (i - range[0]) * (Screen.rowHeight - 1)
                    + (Screen.rowHeight - Screen.fontHeight) / 2;
            boolean scroll = false;
            boolean selected = false;
            // The hit test uses the row top without the centring offset and a 1x1 pointer point,
            // so the whole lineHeight - 1 row is tappable.
            if (Screen.hitTest(s.pointerX, s.pointerY, 1, 1,
                    panelX + 8,
                    panelY + 9 + Screen.rowHeight + 5 + (i - range[0]) * (Screen.rowHeight - 1),
                    textMaxWidth,
                    Screen.rowHeight - 1)) {
                // Both pointer states are reset to 0 so each event is handled once. State 1 moves
                // the selection. State 2 leaves the selection alone and queues command -5 unless
                // playerState is 221.
                if (s.pointerState == 1) {
                    s.selectedIndex = i;
                    s.pointerState = 0;
                } else if (s.pointerState == 2) {
                    s.pointerState = 0;
                    if (s.parent.menuId != 221) {
                        GameCanvas.pendingCommand = -5;
                    }
                }
            }
            // Checked after pointer handling, so a tap selects and highlights its row in the same
            // frame.
            if (i == s.selectedIndex) {
                selected = true;
                g.setColor(skinColors[themeIndex][5]);
                g.fillRect(x, y, textMaxWidth, Screen.fontHeight);
                int textW = Screen.font.stringWidth(labels[i]);
                // The flag is only set for the selected row and only when its label is wider than
                // the screen width minus 16. It is passed to drawText unchanged.
                if (textW > Screen.screenWidth - 16) {
                    scroll = true;
                }
            }
            // enabled is indexed alongside labels, so it must be at least as long as labels.
            Screen.drawLabel(g, labels[i], x, y, textMaxWidth, Screen.fontHeight,
                    scroll, !enabled[i], selected);
        }
        // The returned offset replaces scrollOffset, so the next call's computeRange uses any
        // scroll-bar adjustment.
        s.scrollOffset = Screen.drawScrollBar(g, s, s.scrollOffset, Screen.screenWidth - 12,
                9 + Screen.rowHeight + 7,
                3, scrollBarHeight, labels.length, visibleSlots);
    }

    /*
     * Draws the list menus of a MenuState onto a MIDP Graphics and handles that menu's pointer input
     * in the same pass. The menu's kind picks the layout: a small centered popup, a full-screen framed
     * list with optional per-row icons, a full-screen list with centered rows, a two-column popup, or
     * a framed screen with one captioned button and arrows. Each layout works out its visible rows
     * from menu.scrollOffset and draws them, testing the pointer against each row as it goes. A press
     * (pointerState 1) moves the selection and a release (pointerState 2) puts a command into
     * GameCanvas.pendingCommand. Every handled action sets pointerState back to 0, so one gesture is
     * used only once.
     */
    /**
     * Has no fields of its own. The unqualified images, palette and helpers used below (skinImages,
     * themeIndex, skinColors, arrowImage, titleImages, markerImage, drawListPanel and the rest) come
     * from BasePanel's hierarchy.
     */

    /**
     * Expects menu.data to be an Object[] whose element 0 is a layout array: labels at 0, one
     * boolean per label at 1, and the kind-specific int arrays at 2 or 3. Kind 24 also needs a
     * MenuEntry at data[1]. The method changes menu.selectedIndex, menu.scrollOffset and menu.pointerState
     * and may set GameCanvas.pendingCommand. It returns early for some kinds, and kinds not listed
     * in the second switch draw nothing.
     */
    private static void drawMenuList(Graphics graphics, MenuState menu, int x, int y) {
        // A menu with no data draws nothing and leaves its pointer state alone.
        if (menu.data == null) {
            return;
        }
        Object[] data = (Object[]) menu.data;
        Object[] layout = (Object[]) data[0];
        String[] list = (String[]) layout[0];
        boolean[] flags = (boolean[]) layout[1];
        int[] colors;
        int[] trailingIconCodes;
        int[] iconCodes;
        // Every loop below reads list, flags and any icon array with the same row index, so those
        // arrays must be at least count long.
        int count = list.length;
        MenuEntry entry = null;
        // The selection is limited to the label count before anything is drawn, so a stale index
        // from an earlier, longer list is pulled back first.
        menu.selectedIndex = Screen.clampIndex(menu.selectedIndex, count);
        // Per-kind icon data stored after the labels and flags
        switch (menu.menuId) {
            // Kind 24 reads its icon codes from layout[3] and also uses the MenuEntry, whose
            // actions decide which rows get an icon.
            case 24:
                entry = (MenuEntry) data[1];
                iconCodes = (int[]) layout[3];
                trailingIconCodes = null;
                colors = null;
                break;
            case 2:
            case 147:
                iconCodes = (int[]) layout[3];
                trailingIconCodes = null;
                colors = null;
                break;
            case 5:
                trailingIconCodes = (int[]) layout[2];
                iconCodes = null;
                colors = null;
                break;
            // Only kind 274 fills colors. The row loop reads colors[i2] only when the kind is 274,
            // so the null left for every other kind is never read.
            case 274:
                colors = (int[]) layout[2];
                iconCodes = null;
                trailingIconCodes = null;
                break;
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 75:
            case 88:
            case 89:
            case 111:
            case 117:
            case 118:
            case 126:
            case 128:
            case 138:
            case 148:
            case 149:
            case 156:
            case 187:
            case 188:
            case 195:
            case 205:
            case 210:
            case 221:
            case 226:
            case 241:
            case 273:
                iconCodes = null;
                trailingIconCodes = null;
                colors = null;
                break;
            // All other kinds use only labels and flags, so the three icon arrays stay null.
            default:
                iconCodes = null;
                trailingIconCodes = null;
                colors = null;
                break;
        }
        switch (menu.menuId) {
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
                // Compact popup: the panel is drawn 8 px wider than the text width w (89 for 81,
                // 130 for 122). Its height is the label count, capped at Screen.maxVisibleRows.
                int w = 81;
                int h = count > Screen.maxVisibleRows ? Screen.maxVisibleRows : count;
                switch (menu.menuId) {
                    case 12:
                    case 48:
                    case 174:
                    case 219:
                    case 222:
                    case 223:
                    case 227:
                    case 232:
                    case 325:
                    case 235:
                    case 242:
                        w = 122;
                        drawListPanel(graphics, x, y, 130, h);
                        break;
                    default:
                        drawListPanel(graphics, x, y, 89, h);
                        break;
                }
                // Every row uses the width of the first label for centering, so longer labels
                // extend past the centered position. Example: w 81 and a first label 41 px wide
                // give an x offset of (81 + 8 - 41) / 2 = 24.
                int maxWidth = Screen.font.stringWidth(list[0]);
                int[] range = Screen.visibleRange(menu.scrollOffset, count, h);
                // visibleRange returns the first row and one past the last row to draw. Rows are
                // placed relative to range[0], so the first visible row always sits at y + 7.
                for (int i = range[0]; i < range[1]; i++) {
                    int textX = x + (w + 8 - maxWidth) / 2;
                    // Rows are spaced rowHeight - 1 apart while the highlight box is rowHeight
                    // tall, so a box overlaps the next row by one pixel. The text is then centered
                    // vertically inside the row.
                    int textY2 = y + 7 + (i - range[0]) * (Screen.rowHeight - 1) + (Screen.rowHeight - Screen.fontHeight) / 2;
                    boolean scroll = false;
                    boolean focused = false;
                    int hitX = x + 4;
                    int hitY = y + 7 + (i - range[0]) * (Screen.rowHeight - 1);
                    // A press on a row selects it. A release on a row queues command -5, which the
                    // canvas handles later, not here.
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX, hitY, w, Screen.rowHeight - 1)) {
                        if (menu.pointerState == 1) {
                            menu.selectedIndex = i;
                            menu.pointerState = 0;
                        } else if (menu.pointerState == 2) {
                            menu.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    if (i == menu.selectedIndex) {
                        focused = true;
                        // The highlight image is picked by themeIndex: index 2 * themeIndex + 1
                        // of skinImages.
                        drawStateBox(graphics, skinImages[(themeIndex << 1) + 1], x + 4, y + 7 + (i - range[0]) * (Screen.rowHeight - 1), w, Screen.rowHeight, 1, 1);
                    }
                    Screen.drawLabel(graphics, list[i], textX, textY2, w, Screen.fontHeight, scroll, !flags[i], focused);
                }

                // A release outside the panel cancels; dragging inside scrolls by one row
                if (!Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x, y, w + 8 + 3, (h * (Screen.rowHeight - 1)) + 14)) {
                    if (menu.pointerState == 2) {
                        menu.pointerState = 0;
                        GameCanvas.pendingCommand = -7;
                    }
                } else if (GameCanvas.suspended) {
                    if (menu.pointerY > menu.pressY) {
                        menu.scrollOffset++;
                    } else if (menu.pointerY < menu.pressY) {
                        menu.scrollOffset--;
                    }
                    menu.scrollOffset = Screen.wrapIndex(menu.scrollOffset, count);
                }

                // Scroll is wrapped after a drag and limited again before drawScrollBar. The bar
                // may change it once more, and its return value becomes the new scroll.
                menu.scrollOffset = Screen.clampIndex(menu.scrollOffset, count);
                menu.scrollOffset = Screen.drawScrollBar(graphics, menu, menu.scrollOffset, x + w + 8, y, 3, (h * (Screen.rowHeight - 1)) + 14, count, h);
                break;
            case 2:
            case 5:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 75:
            case 88:
            case 89:
            case 111:
            case 117:
            case 118:
            case 126:
            case 128:
            case 138:
            case 147:
            case 148:
            case 149:
            case 156:
            case 187:
            case 188:
            case 195:
            case 205:
            case 210:
            case 221:
            case 226:
            case 241:
            case 273:
            case 274:
                // Full-screen framed list: the list is 23 px narrower than the screen. visibleRows
                // is how many rows of pitch rowHeight - 1 fit below the title. Example: a 320 px
                // screen with rowHeight 20 gives (320 - 18 - 40 - 14) / 19 = 13 rows.
                int listWidth = Screen.screenWidth - 23;
                int visibleRows = ((((Screen.screenHeight - 18) - (Screen.rowHeight * 2)) - 14) / (Screen.rowHeight - 1));
                int[] range2 = Screen.visibleRange(menu.scrollOffset, count, visibleRows);
                drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, 0, true);
                // Only kinds 156 and 226 get page arrows. A release in the leftmost 20 px of the
                // title row queues -3, and one in the rightmost 20 px queues -4.
                if (menu.menuId == 156 || menu.menuId == 226) {
                    // Left and right page arrows in the title row
                    Screen.drawImageRegion(graphics, arrowImage, x + 10, y + 9 + ((Screen.rowHeight - 5) / 2), 7, 0, 7, 5, 1);
                    Screen.drawImageRegion(graphics, arrowImage, (x + Screen.screenWidth) - 16, y + 9 + ((Screen.rowHeight - 5) / 2), 7, 0, 7, 5, 3);
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, 0, y + 9, 20, Screen.rowHeight)) {
                        if (menu.pointerState == 2) {
                            menu.pointerState = 0;
                            GameCanvas.pendingCommand = -3;
                        }
                    } else if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, Screen.screenWidth - 20, y + 9, 20, Screen.rowHeight) && menu.pointerState == 2) {
                        menu.pointerState = 0;
                        GameCanvas.pendingCommand = -4;
                    }
                }
                // An empty list still draws its frame and arrows. It skips the rows, the drag
                // handling and the scroll bar, and leaves scroll unclamped.
                if (count == 0) {
                    break;
                }
                // Drag scrolling here works only over the rows actually drawn, with height equal
                // to the visible row count times the row pitch.
                if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x + 10, y + 9 + Screen.rowHeight + 5, listWidth, (range2[1] - range2[0]) * (Screen.rowHeight - 1)) && GameCanvas.suspended) {
                    if (menu.pointerY > menu.pressY) {
                        menu.scrollOffset++;
                    } else if (menu.pointerY < menu.pressY) {
                        menu.scrollOffset--;
                    }
                    menu.scrollOffset = Screen.wrapIndex(menu.scrollOffset, count);
                }
                for (int i2 = range2[0]; i2 < range2[1]; i2++) {
                    int textX2 = x + 10 + 0;
                    // Rows start below the title row plus 5 px. The trailing 0 terms in the x and
                    // y expressions have no effect on the values.
                    int textY3 = y + 9 + Screen.rowHeight + 5 + ((((i2 - range2[0]) * (Screen.rowHeight - 1)) + ((Screen.rowHeight - Screen.fontHeight) / 2)) - 0);
                    boolean scroll2 = false;
                    boolean focused2 = false;
                    int hitX2 = x + 10;
                    int hitY2 = y + 9 + Screen.rowHeight + 5 + ((i2 - range2[0]) * (Screen.rowHeight - 1));
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX2, hitY2, listWidth, Screen.rowHeight - 1)) {
                        if (menu.pointerState == 1) {
                            menu.selectedIndex = i2;
                            menu.pointerState = 0;
                        } else if (menu.pointerState == 2) {
                            menu.pointerState = 0;
                            // In kind 22 a release on a row is consumed but queues no command;
                            // only a press, which changes the selection, has an effect.
                            if (menu.menuId != 22) {
                                GameCanvas.pendingCommand = -5;
                            }
                        }
                    }
                    if (i2 == menu.selectedIndex) {
                        focused2 = true;
                        // The highlight here is a solid fill in colour 5 of the palette for
                        // themeIndex, not the splash image the other layouts use.
                        graphics.setColor(skinColors[themeIndex][5]);
                        graphics.fillRect(textX2, textY3, listWidth, Screen.fontHeight);
                        // The first boolean given to the label drawer is true only for the focused
                        // row, and only when its text is wider than screenWidth - 16.
                        if (Screen.font.stringWidth(list[i2]) > Screen.screenWidth - 16) {
                            scroll2 = true;
                        }
                    }
                    // Kind 274 draws its labels through drawLabelState, passing that row's colour
                    // value in place of the focus flag.
                    if (menu.menuId == 274) {
                        Screen.drawLabel(graphics, list[i2], textX2, textY3, listWidth, Screen.fontHeight, scroll2, !flags[i2], colors[i2]);
                    } else {
                        Screen.drawLabel(graphics, list[i2], textX2, textY3, listWidth, Screen.fontHeight, scroll2, !flags[i2], focused2);
                    }
                    // Kind 2 gives row 0 no icon and reads icon code i2 - 1 for every later row.
                    // Code 2 draws icons[0], 10 px further left and centered vertically. Codes 0
                    // and 1 draw badgeIcons 0 and 1, and codes 6 and 7 draw badgeIcons 3. Any
                    // other code draws nothing.
                    if (menu.menuId == 2 && i2 > 0) {
                        if (iconCodes[i2 - 1] == 2) {
                            graphics.drawImage(MenuEntry.icons[0], (Screen.screenWidth - 30) - 10, textY3 + ((Screen.rowHeight - MenuEntry.icons[0].getHeight()) / 2), 0);
                        } else if (iconCodes[i2 - 1] == 0) {
                            graphics.drawImage(MenuEntry.badgeIcons[0], Screen.screenWidth - 30, textY3, 0);
                        } else if (iconCodes[i2 - 1] == 1) {
                            graphics.drawImage(MenuEntry.badgeIcons[1], Screen.screenWidth - 30, textY3, 0);
                        } else if (iconCodes[i2 - 1] == 6 || iconCodes[i2 - 1] == 7) {
                            graphics.drawImage(MenuEntry.badgeIcons[3], Screen.screenWidth - 30, textY3, 0);
                        }
                    } else if (menu.menuId == 24) {
                        // Only entries whose first field is zero get an icon
                        if (i2 >= entry.actions.size() || ((Byte) ((Object[]) entry.actions.elementAt(i2))[0]).byteValue() != 0) {
                        } else if (iconCodes[i2] == 2) {
                            graphics.drawImage(MenuEntry.icons[0], Screen.screenWidth - 30, textY3, 0);
                        } else if (iconCodes[i2] == 0) {
                            graphics.drawImage(MenuEntry.badgeIcons[0], Screen.screenWidth - 30, textY3, 0);
                        } else if (iconCodes[i2] == 1) {
                            graphics.drawImage(MenuEntry.badgeIcons[1], Screen.screenWidth - 30, textY3, 0);
                        } else if (iconCodes[i2] == 6 || iconCodes[i2] == 7) {
                            graphics.drawImage(MenuEntry.badgeIcons[3], Screen.screenWidth - 30, textY3, 0);
                        }
                    } else if (menu.menuId == 5) {
                        // Kind 5 puts its icon 5 px after the end of the label text, so the icon
                        // follows the label's length.
                        if (trailingIconCodes[i2] == 2) {
                            graphics.drawImage(MenuEntry.badgeIcons[2], textX2 + 5 + Screen.font.stringWidth(list[i2]), textY3 + ((Screen.rowHeight - MenuEntry.icons[2].getHeight()) / 2), 0);
                        } else if (trailingIconCodes[i2] == 0) {
                            graphics.drawImage(MenuEntry.badgeIcons[0], textX2 + 5 + Screen.font.stringWidth(list[i2]), textY3 + ((Screen.rowHeight - MenuEntry.icons[0].getHeight()) / 2), 0);
                        } else if (trailingIconCodes[i2] == 1) {
                            graphics.drawImage(MenuEntry.badgeIcons[1], textX2 + 5 + Screen.font.stringWidth(list[i2]), textY3 + ((Screen.rowHeight - MenuEntry.icons[1].getHeight()) / 2), 0);
                        } else if (trailingIconCodes[i2] == 3) {
                            graphics.drawImage(markerImage, (textX2 + 5) + Screen.font.stringWidth(list[i2]), (textY3 + Screen.fontHeight) - 11, 0);
                        }
                    } else if ((menu.menuId == 25 || menu.menuId == 26 || menu.menuId == 27 || menu.menuId == 29 || menu.menuId == 28) && !((menu.menuId == 27 && i2 < 2) || (menu.menuId == 28 && i2 < 2))) {
                        if (menu.menuId == 25 || menu.menuId == 28) {
                            // Mark members whose label carries the captain tag in parentheses
                            int[] mark = new int[2];
                            // The check needs an opening parenthesis after position 0 and a
                            // closing one. The text between them must equal the fixed tag before
                            // the marker is drawn at the end of the label.
                            mark[0] = list[i2].indexOf("(");
                            mark[1] = list[i2].indexOf(")");
                            if (mark[0] > 0 && mark[1] > 0 && list[i2].substring(mark[0] + 1, mark[1]).equals("\u961f\u957f")) {
                                graphics.drawImage(markerImage, textX2 + Screen.font.stringWidth(list[i2]), (textY3 + Screen.fontHeight) - 11, 0);
                            }
                        }
                    }
                }
                menu.scrollOffset = Screen.clampIndex(menu.scrollOffset, count);
                // The scroll bar sits 12 px from the right edge. Its height matches the list area
                // used to compute visibleRows.
                menu.scrollOffset = Screen.drawScrollBar(graphics, menu, menu.scrollOffset, Screen.screenWidth - 12, 9 + Screen.rowHeight + 7, 3, Screen.screenHeight - 18 - (Screen.rowHeight * 2) - 14, count, visibleRows);
                break;
            case 4:
            case 6:
            case 7:
            case 9:
            case 17:
            case 68:
            case 69:
            case 71:
            case 72:
            case 136:
            case 137:
            case 140:
            case 141:
            case 145:
            case 146:
            case 238:
            case 270:
            case 271:
                // Full-screen list with centered rows: rectHeight is the list area. Whatever is
                // left after whole rows is split above and below. Example: rectHeight 252 with
                // pitch 19 fits 13 rows (247 px), so the rows start (252 - 247) / 2 = 2 px lower.
                int rectHeight = Screen.screenHeight - 18 - (Screen.rowHeight * 2) - 10;
                int visibleRows2 = rectHeight / (Screen.rowHeight - 1);
                int listWidth2 = Screen.screenWidth - 16;
                int[] range3 = Screen.visibleRange(menu.scrollOffset, count, visibleRows2);
                // Unlike the framed list above, this layout passes its visible row count to
                // drawFramedPanel instead of 0.
                drawFramedPanel(graphics, menu, 0, 0, Screen.screenWidth, Screen.screenHeight, visibleRows2, true);
                if (count == 0) {
                    break;
                }
                if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x + 10, y + 9 + Screen.rowHeight + 5, listWidth2, (range3[1] - range3[0]) * (Screen.rowHeight - 1)) && GameCanvas.suspended) {
                    if (menu.pointerY > menu.pressY) {
                        menu.scrollOffset++;
                    } else if (menu.pointerY < menu.pressY) {
                        menu.scrollOffset--;
                    }
                    menu.scrollOffset = Screen.wrapIndex(menu.scrollOffset, count);
                }
                for (int i3 = range3[0]; i3 < range3[1]; i3++) {
                    int textX3 = x + 16 + 0;
                    int textY4 = y + 9 + Screen.rowHeight + 5 + ((((rectHeight - (visibleRows2 * (Screen.rowHeight - 1))) / 2) + ((i3 - range3[0]) * (Screen.rowHeight - 1))) - 0) + ((Screen.rowHeight - Screen.fontHeight) / 2);
                    boolean scroll3 = false;
                    boolean focused3 = false;
                    // Row hit areas start at x + 4 and are screenWidth - 8 wide, matching the
                    // highlight box. The text itself starts at x + 16.
                    int hitX3 = x + 4;
                    int hitY3 = y + 9 + Screen.rowHeight + 5 + ((rectHeight - (visibleRows2 * (Screen.rowHeight - 1))) / 2) + ((i3 - range3[0]) * (Screen.rowHeight - 1));
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX3, hitY3, Screen.screenWidth - 8, Screen.rowHeight - 1)) {
                        if (menu.pointerState == 1) {
                            menu.selectedIndex = i3;
                            menu.pointerState = 0;
                        } else if (menu.pointerState == 2) {
                            menu.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    if (i3 == menu.selectedIndex) {
                        focused3 = true;
                        drawStateBox(graphics, skinImages[(themeIndex << 1) + 1], x + 4, y + 9 + Screen.rowHeight + 5 + ((rectHeight - (visibleRows2 * (Screen.rowHeight - 1))) / 2) + ((i3 - range3[0]) * (Screen.rowHeight - 1)), Screen.screenWidth - 8, Screen.rowHeight, 1, 1);
                        if (Screen.font.stringWidth(list[i3]) > Screen.screenWidth - 8) {
                            scroll3 = true;
                        }
                    }
                    Screen.drawLabel(graphics, list[i3], textX3, textY4, listWidth2, Screen.fontHeight, scroll3, !flags[i3], focused3);
                }
                // This layout limits scroll but draws no scroll bar.
                menu.scrollOffset = Screen.clampIndex(menu.scrollOffset, count);
                break;
            case 31:
                // Two-column popup: each column is wide enough for the first label plus 20 px, and
                // the popup is at least 130 px wide.
                int h2 = count > Screen.maxVisibleRows ? Screen.maxVisibleRows : count;
                int w2 = (Screen.font.stringWidth(list[0]) * 2) + 40;
                if (w2 < 130) {
                    w2 = 130;
                }
                drawBorderedList(graphics, x, y, w2, h2, true);
                int w3 = w2 - 8;
                // Two columns of h2 rows each
                for (int i4 = 0; i4 < count; i4++) {
                    int textX4 = x + (((w3 / 2) - Screen.font.stringWidth(list[0])) / 2) + ((i4 / h2) * w3 / 2);
                    int textY5 = y + 7 + ((i4 % h2) * (Screen.rowHeight - 1)) + ((Screen.rowHeight - Screen.fontHeight) / 2);
                    boolean selected4 = false;
                    int hitX4 = x + 4 + ((i4 / h2) * w3 / 2);
                    int hitY4 = y + 7 + ((i4 % h2) * (Screen.rowHeight - 1));
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, hitX4, hitY4, w3 / 2, Screen.rowHeight - 1)) {
                        if (menu.pointerState == 1) {
                            menu.selectedIndex = i4;
                            menu.pointerState = 0;
                        } else if (menu.pointerState == 2) {
                            menu.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    if (i4 == menu.selectedIndex) {
                        selected4 = true;
                        drawStateBox(graphics, skinImages[(themeIndex << 1) + 1], x + 4 + ((i4 / h2) * w3 / 2), y + 7 + ((i4 % h2) * (Screen.rowHeight - 1)), w3 / 2, Screen.rowHeight, 1, 1);
                    }
                    Screen.drawLabel(graphics, list[i4], textX4, textY5, w3 / 2, Screen.fontHeight, false, !flags[i4], selected4);
                }
                // Any pointer action other than a release, or a release inside the columns, ends
                // the method here. A release outside queues -7 and sets pointerState back to 0.
                if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, x, y, w3, h2 * (Screen.rowHeight - 1)) || menu.pointerState != 2) {
                    return;
                }
                menu.pointerState = 0;
                GameCanvas.pendingCommand = -7;
                break;
            case 186:
                // Framed screen: the whole screen is cleared to black first.
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                // If any of the six frame images is missing, the labels are drawn as a plain list
                // centered on the screen. Row i5 is at (screenHeight - rowHeight * count) / 2 +
                // rowHeight * i5, and every row is as wide as the first label.
                if (titleImages[0] == null || titleImages[1] == null || titleImages[2] == null || titleImages[3] == null || titleImages[4] == null || titleImages[5] == null) {
                    // Plain text list when the frame images are not loaded
                    int maxW = Screen.font.stringWidth(list[0]);
                    for (int i5 = 0; i5 < count; i5++) {
                        int textX5 = x + ((Screen.screenWidth - maxW) / 2);
                        int textY6 = y + ((Screen.screenHeight - (Screen.rowHeight * count)) / 2) + (Screen.rowHeight * i5);
                        boolean selected5 = false;
                        if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, textX5, textY6, maxW, Screen.rowHeight)) {
                            if (menu.pointerState == 1) {
                                menu.selectedIndex = i5;
                                menu.pointerState = 0;
                            } else if (menu.pointerState == 2) {
                                menu.pointerState = 0;
                                GameCanvas.pendingCommand = -5;
                            }
                        }
                        if (i5 == menu.selectedIndex) {
                            selected5 = true;
                        }
                        Screen.drawLabel(graphics, list[i5], textX5, textY6, maxW, Screen.rowHeight, false, !flags[i5], selected5);
                    }
                } else if (titleImages != null) {
                    // The selection is limited again because the arrow taps below change it with
                    // no bounds check; the next frame brings it back into range here.
                    menu.selectedIndex = Screen.clampIndex(menu.selectedIndex, count);
                    graphics.drawImage(titleImages[0], x + ((Screen.screenWidth - titleImages[0].getWidth()) / 2), y, 0);
                    // The titleImages[1] corner is drawn twice at the bottom corners, the left
                    // copy with transform argument 4 and the right copy plainly.
                    Screen.drawImageRegion(graphics, titleImages[1], x, (y + Screen.screenHeight) - titleImages[1].getHeight(), 0, 0, titleImages[1].getWidth(), titleImages[1].getHeight(), 4);
                    graphics.drawImage(titleImages[1], (x + Screen.screenWidth) - titleImages[1].getWidth(), (y + Screen.screenHeight) - titleImages[1].getHeight(), 0);
                    graphics.drawImage(titleImages[4], x + ((Screen.screenWidth - titleImages[4].getWidth()) / 2), (y + Screen.screenHeight) - titleImages[4].getHeight(), 0);
                    int barY = (y + Screen.screenHeight) - titleImages[2].getHeight();
                    int barX = x;
                    int leftEndY = (y + Screen.screenHeight) - titleImages[2].getHeight();
                    // Each bar end uses the rightmost endWidth columns of titleImages[2], where
                    // endWidth is capped at half the screen width. The left end uses transform 4
                    // and the right end uses transform 0.
                    int endWidth = titleImages[2].getWidth() > (Screen.screenWidth / 2) ? Screen.screenWidth / 2 : titleImages[2].getWidth();
                    Screen.drawImageRegion(graphics, titleImages[2], barX, leftEndY - titleImages[2].getHeight(), titleImages[2].getWidth() - endWidth, 0, endWidth, titleImages[2].getHeight(), 4);
                    Screen.drawImageRegion(graphics, titleImages[2], (x + Screen.screenWidth) - endWidth, barY - titleImages[2].getHeight(), titleImages[2].getWidth() - endWidth, 0, endWidth, titleImages[2].getHeight(), 0);
                    int rightEndX = (x + Screen.screenWidth) - endWidth;
                    // Fill the gap between both bar ends with 13px tiles
                    if (rightEndX > x + endWidth) {
                        // The number of 13 px tiles is rounded up, so the last tile may overlap
                        // the right bar end. Example: a 30 px gap gives 30 / 13 = 2 plus 1 for the
                        // remainder, which is 3 tiles.
                        int bandCount = (rightEndX - (x + endWidth)) % 13 == 0 ? (rightEndX - (x + endWidth)) / 13 : ((rightEndX - (x + endWidth)) / 13) + 1;
                        for (int i6 = 0; i6 < bandCount; i6++) {
                            Screen.drawImageRegion(graphics, titleImages[2], x + endWidth + (i6 * 13), barY - titleImages[2].getHeight(), 0, 0, 13, titleImages[2].getHeight(), 0);
                        }
                    }
                    int topHeight = titleImages[0].getHeight();
                    // The panel is centered vertically in the screen height plus the top image's
                    // height, less the heights of the bottom image, the bar and the panel.
                    int panelY = y + ((((Screen.screenHeight + topHeight) - titleImages[4].getHeight()) - titleImages[2].getHeight()) - titleImages[3].getHeight()) / 2;
                    // The panel is two copies of titleImages[3] side by side, centered, with the
                    // second drawn using transform 4.
                    graphics.drawImage(titleImages[3], x + ((Screen.screenWidth - (titleImages[3].getWidth() << 1)) / 2), panelY, 0);
                    Screen.drawImageRegion(graphics, titleImages[3], x + ((Screen.screenWidth - (titleImages[3].getWidth() << 1)) / 2) + titleImages[3].getWidth(), panelY, 0, 0, titleImages[3].getWidth(), titleImages[3].getHeight(), 4);
                    int btnX = x + ((Screen.screenWidth - titleImages[5].getWidth()) / 2);
                    // The 14 px button caption is centered vertically inside the panel.
                    int btnY = panelY + ((titleImages[3].getHeight() - 14) / 2);
                    // Sprite row of the button caption; the first entry depends on its label
                    int captionRow = 0;
                    // Entry 0 uses caption row 0 or 1, depending on which of two fixed labels it
                    // has; any other label keeps row 0. Entry n > 0 uses row n + 1. Example:
                    // selected 2 reads the 14 px strip that starts at y = 42 of titleImages[5].
                    if (menu.selectedIndex == 0) {
                        if (list[0].equals("\u6e38\u5ba2\u6ce8\u518c")) {
                            captionRow = 0;
                        } else if (list[0].equals("\u5feb\u901f\u8fdb\u5165")) {
                            captionRow = 1;
                        }
                    } else {
                        captionRow = menu.selectedIndex + 1;
                    }
                    // With qqEnabled, entry 3 shows the second splash image, shifted 10 px left, in
                    // place of a caption strip.
                    if (Tribe.qqEnabled && menu.selectedIndex == 3) {
                        graphics.drawImage(GameCanvas.splashImages[1], btnX - 10, btnY, 0);
                    } else {
                        Screen.drawImageRegion(graphics, titleImages[5], btnX, btnY, 0, captionRow * 14, titleImages[5].getWidth(), 14, 0);
                    }
                    // A release on the button queues -5 for the current selection.
                    if (Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, btnX, btnY, titleImages[5].getWidth(), 14)) {
                        if (menu.pointerState == 2) {
                            menu.pointerState = 0;
                            GameCanvas.pendingCommand = -5;
                        }
                    }
                    // The arrows are the same 7 by 5 region of arrowImage as the page arrows, with
                    // transform 3 on the right and 1 on the left.
                    Screen.drawImageRegion(graphics, arrowImage, (btnX + titleImages[5].getWidth()) + 10, btnY + 4, 7, 0, 7, 5, 3);
                    Screen.drawImageRegion(graphics, arrowImage, btnX - 16, btnY + 4, 7, 0, 7, 5, 1);
                    // A press in the 40 px zone left of the button moves the selection back one
                    // entry. A press in the zone to the right moves it forward. Releases in either
                    // zone are ignored.
                    if (!Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, btnX - 40, btnY, 40, Screen.rowHeight)) {
                        if (!Screen.hitTest(menu.pointerX, menu.pointerY, 1, 1, (btnX + titleImages[5].getWidth()) + 10, btnY, 40, Screen.rowHeight)) {
                            return;
                        }
                        if (menu.pointerState == 1) {
                            menu.pointerState = 0;
                            menu.selectedIndex++;
                            return;
                        }
                        return;
                    }
                    if (menu.pointerState == 1) {
                        menu.pointerState = 0;
                        menu.selectedIndex--;
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /*
     * Paints the first drawn menu found by walking `parent` links from `menuState`. In game state 4
     * it adds the world view and a flashing red border, then paints `menuState` as well if it was not
     * that menu.
     */
	public static void render(Graphics graphics) {
		MenuState state   	= menuState;
		MenuState previous 	= null;

		// 从当前菜单开始查找第一个可见的菜单并绘制
		while (true) {
			previous = state;
			if (state == null) {
				break;
			}
			if (state.drawn) {
				paintPanel(graphics, state);
				
				if (GameCanvas.gameState == 4) {
					if (state.menuId != 0) {
						Tribe.game.drawWorld(graphics, state, GameCanvas.mapView, false);
					}
					
					// 绘制屏幕红色边框（每三帧一次）
					if (Player.playerState.hurt
						&& (state.menuId != 0
							|| Player.self.currentHp < Player.self.fullHp / 10)
						&& GameCanvas.animTick % 3L == 0L) {
						// The border needs a non-zero kind or currentHp below fullHp/10 (integer division,
						// so fullHp 1000 needs currentHp 99 or less), and shows only when `animTick` is a
						// multiple of 3.
						graphics.setColor(0x00ff0000); // 轮廓颜色 红色
						graphics.drawRect(
							0,
							0,
							Screen.screenWidth - 1,
							Screen.screenHeight - 1
						);
					}
				}

				break;
			}

			state = state.parent;
		}

		// 若当前菜单尚未绘制，则再绘制一次
		if (menuState != null && !menuState.equals(previous)) {
			// When no menu was visible, `previous` ends as null, so a non-null `menuState` is
			// painted here.
			paintPanel(graphics, menuState);
		}
	}

    /**
     * Shows BasePanel.currentText over the map in a highlighted one-row box, centred 30 px below
     * the top edge. The overlay menu only stands for the map; it takes no input.
     */
    public static void renderOverlay(Graphics graphics, MenuState overlay) {
        int textWidth = Screen.font.stringWidth(currentText);
        int boxWidth = textWidth + 20;
        int boxX = (Screen.screenWidth - boxWidth) / 2;
        int boxY = 30;
        drawStateBox(graphics, skinImages[(themeIndex << 1) + 1], boxX, boxY, boxWidth, Screen.rowHeight, 1, 1);
        Screen.drawText(graphics, currentText, boxX + 10, boxY + (Screen.rowHeight - Screen.fontHeight) / 2, 0, 16777215);
    }

    /*
     * Draws three window panels: a scrollable skill tree, a mount summary with its spirit slots, and a
     * mount evolution screen that pairs a mount view with an item grid. Each method takes the window
     * rectangle and a MenuState whose selection, cursor and pointer fields it both reads and rewrites,
     * so touch input is handled while drawing. Pointer state 1 moves the selection. State 2 is
     * consumed by resetting it to 0 and posting command -5 to GameCanvas.pendingCommand. The layout uses the
     * offset lineHeight + 9 - 1 below the top throughout.
     */
    // 技能面板
    // 坐骑面板
    // 坐骑进阶/灵化

	private static void drawSkillPanel(Graphics g, MenuState win, int x, int y, int width, int height) {
		// Height left for the body after the title rows, e.g. height 200 and lineHeight 20 give
		// 200 - 18 - 40 + 2 = 144.
		int contentHeight = height - 18 - Screen.rowHeight * 2 + 2;
		// With no skills, only the frame and the cultivation box are drawn; returning here also
		// keeps elementAt from running on an empty list.
		if(Skill.entries.isEmpty()) {
			drawFramedPanel(g, win, x, y, width, height, 0, true);
			g.setColor(skinColors[themeIndex][2]);
			g.fillRect(x + 8, y + Screen.rowHeight + 9 - 1 + contentHeight - Screen.fontHeight - 6, width - 16, Screen.fontHeight);
			int boxX = x + width / 2 - 25;
			int boxY = y + Screen.rowHeight + 9 - 1 + contentHeight - Screen.fontHeight - 6 + 1;
			g.setColor(skinColors[themeIndex][6]);
			g.fillRect(boxX, boxY + 2, 50, 10);
			g.setColor(skinColors[themeIndex][1]);
			g.drawLine(boxX, boxY + 12, boxX + 50, boxY + 12);
			g.drawLine(boxX + 50, boxY + 2, boxX + 50, boxY + 12);
			Screen.drawText(g, "\u4fee\u4e3a", boxX - 4, boxY, 24, 16777215);
			Screen.drawNumber(g, Player.cultivation, boxX + 2, boxY + 6, 16776960);
			return;
		}
		g.setColor(skinColors[themeIndex][6]);
		g.fillRect(x, y, width, height);
		// win.data must hold an int array of {columns, rows}, counted in 20-pixel cells.
		int[] gridSize = (int[])win.data;
		int columns = gridSize[0];
		int rows = gridSize[1];
		int viewWidth = Screen.screenWidth - 16 - 3;
		int viewHeight = contentHeight - Screen.fontHeight - 14 - 6;
		int gridWidth = columns * 20;
		int gridHeight = rows * 20;
		int viewX = x + 8;
		int viewY = y + Screen.rowHeight + 9 - 1 + 10;
		int gridX = viewX;
		// A grid narrower than the view is centred, e.g. 5 columns (100 px) in a 157 px view shift
		// gridX by 28.
		if(gridWidth < viewWidth) {
			gridX += (viewWidth - gridWidth) / 2;
		}
		// The cursor is not kept on its own: it follows the clamped selected skill's grid cell,
		// and that cell's pixel position goes to Screen.scrollTo. Every coordinate below subtracts
		// the resulting scrollX/scrollY.
		win.selectedIndex = Screen.clampIndex(win.selectedIndex, Skill.entries.size());
		Skill selected = (Skill)Skill.entries.elementAt(win.selectedIndex);
		win.cursorX = selected.gridX;
		win.cursorY = selected.gridY;
		Screen.scrollTo(win.cursorX * 20, win.cursorY * 20, gridWidth, gridHeight, viewWidth, viewHeight);
		for(int index = 0; index < Skill.entries.size(); index++) {
			Skill skill = (Skill)Skill.entries.elementAt(index);
			// Each icon sheet holds 20 icons, e.g. id 25 gives sheet 1, base 20 and icon index 4.
			int sheet = (skill.id - 1) / 20;
			if(sheet < 0) {
				return;
			}
			// icon sheet and first id on that sheet
			int sheetBase = 20 * sheet;
			// Ids in these ranges are moved to sheets 4 to 7 with their own bases. Ids 72-80 map
			// to icons 0-8 and 81-83 to icons 8-10 on sheet 4; 84 maps to icon 0 on sheet 5. Ids
			// outside the ranges keep the divide-by-20 sheet.
			if(skill.id >= 72 && skill.id <= 83) {
				sheet = 4;
				sheetBase = skill.id >= 72 && skill.id <= 80 ? 71 : 72;
			} else if(skill.id >= 84 && skill.id <= 94) {
				sheet = 5;
				sheetBase = 83;
			} else if(skill.id >= 100 && skill.id <= 109) {
				sheet = 6;
				sheetBase = 99;
			} else if(skill.id >= 110 && skill.id <= 120) {
				sheet = 7;
				sheetBase = 109;
			}
			// The parent is found with indexOf on a probe Skill carrying only parentId, so the
			// match depends on Skill's equality test.
			Skill key = new Skill();
			key.id = skill.parentId;
			int parentIndex = Skill.entries.indexOf(key);
			if(parentIndex > -1) {
				// connector line from the parent skill
				Skill parent = (Skill)Skill.entries.elementAt(parentIndex);
				// The connector runs 10 px down from the parent cell's bottom, across to the
				// child's column, then down to the child's top. It is 3 px wide, and a 1 px
				// background line drawn over it makes it hollow. Connectors are drawn for every
				// skill; only cells are culled below.
				int fromX = gridX + parent.gridX * 20 + 7;
				int fromY = viewY + parent.gridY * 20 + 17;
				int toX = gridX + skill.gridX * 20 + 7;
				int toY = viewY + skill.gridY * 20;
				g.setColor(skinColors[themeIndex][0]);
				g.fillRect(fromX - Screen.scrollX, fromY - Screen.scrollY, 3, 10);
				g.fillRect((toX < fromX ? toX : fromX) - Screen.scrollX, fromY + 10 - Screen.scrollY, Screen.abs(toX - fromX) + 3, 3);
				g.fillRect(toX - Screen.scrollX, fromY + 10 - Screen.scrollY, 3, toY - fromY - 10);
				g.setColor(skinColors[themeIndex][6]);
				g.fillRect(fromX - Screen.scrollX + 1, fromY - Screen.scrollY + 1, 1, 10);
				g.fillRect((toX < fromX ? toX : fromX) + 1 - Screen.scrollX, fromY + 10 - Screen.scrollY + 1, Screen.abs(toX - fromX) + 1, 1);
				g.fillRect(toX - Screen.scrollX + 1, fromY + 10 - Screen.scrollY + 1, 1, toY - fromY - 10 - 1);
			}
			int cellX = gridX + skill.gridX * 20;
			int cellY = viewY + skill.gridY * 20;
			// Cells wholly outside the view are neither drawn nor hit-tested.
			if(Screen.hitTest(cellX - Screen.scrollX, cellY - Screen.scrollY, 20, 20, viewX, viewY, viewWidth, viewHeight)) {
				// The first tap on a cell selects it and records Skill.selectedId. A second tap on
				// the same skill posts the command instead.
				if(Screen.hitTest(win.pointerX, win.pointerY, 1, 1, cellX - Screen.scrollX, cellY - Screen.scrollY, 20, 20) && win.pointerState == 2) {
					win.pointerState = 0;
					win.selectedIndex = index;
					if(Skill.selectedId != skill.id) {
						Skill.selectedId = skill.id;
					} else {
						GameCanvas.pendingCommand = -5;
					}
				}
				g.setColor(skinColors[themeIndex][0]);
				g.drawRect(cellX - Screen.scrollX, cellY - Screen.scrollY, 17, 17);
				g.setColor(skinColors[themeIndex][2]);
				g.drawRect(cellX + 1 - Screen.scrollX, cellY + 1 - Screen.scrollY, 15, 15);
				// Sheets load lazily into the shared skillIcons cache. If a load gives null, it is
				// retried next frame, and the icon and level are skipped.
				if(skillIcons[sheet] == null) {
					skillIcons[sheet] = Screen.loadImage("/skillicon" + sheet + ".h");
				}
				if(skillIcons[sheet] != null) {
					int iconIndex = skill.id - 1 - sheetBase;
					Screen.drawImageRegion(g, skillIcons[sheet], cellX + 1 - Screen.scrollX, cellY + 1 - Screen.scrollY, iconIndex % 20 * 15, iconIndex / 20 * 15, 15, 15);
					// The overlay marks skills the player is below the required level for and has
					// not learned.
					if(Player.self.characterLevel < skill.requiredLevel && skill.level <= 0) {
						g.drawImage(lockedImage, cellX + 1 - Screen.scrollX, cellY + 1 - Screen.scrollY, 0);
					}
					Screen.drawNumber(g, skill.level, cellX + 2 - Screen.scrollX, cellY + 12 - Screen.scrollY, 16777215);
				}
			}
		}
		// Here the frame comes after the grid, while the empty case draws it first; the
		// cultivation box that follows repeats that branch.
		drawFramedPanel(g, win, x, y, width, height, 0, false);
		g.setColor(skinColors[themeIndex][2]);
		g.fillRect(x + 8, y + Screen.rowHeight + 9 - 1 + contentHeight - Screen.fontHeight - 6, width - 16, Screen.fontHeight);
		int boxX = x + width / 2 - 25;
		int boxY = y + Screen.rowHeight + 9 - 1 + contentHeight - Screen.fontHeight - 6 + 1;
		g.setColor(skinColors[themeIndex][6]);
		g.fillRect(boxX, boxY + 2, 50, 10);
		g.setColor(skinColors[themeIndex][1]);
		g.drawLine(boxX, boxY + 12, boxX + 50, boxY + 12);
		g.drawLine(boxX + 50, boxY + 2, boxX + 50, boxY + 12);
		Screen.drawText(g, "\u4fee\u4e3a", boxX - 4, boxY, 24, 16777215);
		Screen.drawNumber(g, Player.cultivation, boxX + 2, boxY + 6, 16776960);
		// This reads win.selectedIndex after any tap in this frame, so the name can belong to a
		// newly tapped skill while the cursor still shows last frame's cell.
		Skill current = (Skill)Skill.entries.elementAt(win.selectedIndex);
		int tipWidth = Screen.font.stringWidth(current.name) + 20;
		int tipHeight = Screen.rowHeight;
		int tipX = viewX + win.cursorX * 20 + 20;
		int tipY = viewY + win.cursorY * 20 - tipHeight;
		// Keeps the tip's right edge within screenWidth - 12, e.g. screen 240, tip width 80,
		// scrollX 0 and tipX 200 become 148.
		if(tipX - Screen.scrollX + tipWidth > Screen.screenWidth - 12) {
			tipX = Screen.screenWidth - 12 - tipWidth + Screen.scrollX;
		}
		drawStateBox(g, skinImages[(themeIndex << 1) + 1], tipX - Screen.scrollX, tipY - Screen.scrollY, tipWidth, tipHeight, 1, 1);
		Screen.drawText(g, current.name, tipX + 10 - Screen.scrollX, tipY + (Screen.rowHeight - Screen.fontHeight) / 2 - Screen.scrollY, 0, 16777215);
		Screen.drawHighlight(g, gridX + win.cursorX * 20 - Screen.scrollX, viewY + win.cursorY * 20 - Screen.scrollY, 17, 17, 16776960);
		Screen.drawVScrollBar(g, win, viewX + viewWidth, viewY, 3, viewHeight, gridHeight, win.cursorY * 20);
		Screen.drawHScrollBar(g, win, viewX, viewY + viewHeight, viewWidth, 3, gridWidth, win.cursorX * 20);
	}

	private static void drawMountPanel(Graphics g, MenuState win, UserProfile mount, Player player, int x, int y, int width, int height) {
		// Tab titles are rewritten on every draw.
		win.titles[0] = "\u6218\u9a6c";
		win.titles[1] = "\u83dc\u5355";
		drawFramedPanel(g, win, x, y, width, height, 0, true);
		int contentHeight = height - 18 - Screen.rowHeight * 2 + 2;
		int boxWidth = width - 20;
		int boxX = (width - boxWidth) / 2;
		int boxY = y + Screen.rowHeight + 9 - 1 + 10;
		// selectedIndex 0 stands for the summary box and 1 for the spirit list.
		if(Screen.hitTest(win.pointerX, win.pointerY, 1, 1, boxX, boxY, boxWidth, 64)) {
			if(win.pointerState == 1) {
				win.selectedIndex = 0;
			} else if(win.pointerState == 2) {
				win.pointerState = 0;
				GameCanvas.pendingCommand = -5;
			}
		}
		drawStateBox(g, win.selectedIndex == 0 ? skinImages[(themeIndex << 1) + 1] : skinImages[themeIndex << 1], boxX, boxY, boxWidth, 64, win.selectedIndex == 0 ? 1 : 0, 1);
		// A throwaway Npc is built each frame to draw the mount, with body 10 plus
		// UserProfile.instance's level.
		Npc actor = new Npc();
		actor.unitKind = 5;
		actor.mountFigure = (byte)(10 + UserProfile.instance.level);
		int spriteSet = 10;
		// Player appearances 17 to 19 switch to sprite set 11 and pass the appearance as variant.
		if(player.mountLook >= 17 && player.mountLook <= 19) {
			spriteSet = 11;
			actor.mountLook = player.mountLook;
		}
		int actorX = x + 4 + (width - 8) / 4;
		Painter.drawNpc(g, GameOptions.spriteFor(actor.unitKind, spriteSet), actor, actorX, boxY + 64 - 7, 0, 0, true, (byte)3);
		String tierText = "\u9636\u6570\uff1a" + mount.level;
		String levelText = "\u7b49\u7ea7\uff1a" + mount.mountLevel;
		String nameText = "\u540d\u5b57\uff1a" + mount.name;
		Screen.font.stringWidth(nameText);
		Screen.font.stringWidth(tierText);
		Screen.font.stringWidth(levelText);
		// Text lines sit in 21 px rows, e.g. fontHeight 13 gives padding 4, so name, tier and
		// level land at boxY + 4, + 25 and + 46.
		int padding = (21 - Screen.fontHeight) / 2;
		Screen.drawText(g, tierText, boxX + boxWidth / 2 + 10, boxY + Screen.fontHeight + 3 * padding, 0, 16776960);
		Screen.drawText(g, levelText, boxX + boxWidth / 2 + 10, boxY + 2 * Screen.fontHeight + 5 * padding, 0, 16776960);
		Screen.drawText(g, nameText, boxX + boxWidth / 2 + 10, boxY + padding, 0, 16776960);
		// Without a spirits array, only the summary box is shown.
		if(mount.slots == null) {
			return;
		}
		int listHeight = contentHeight - 69;
		int rowWidth = width - 30;
		int rowHeight = Screen.rowHeight + 10;
		int listY = boxY + 64 + 5;
		int rowX = (width - rowWidth) / 2;
		// Rows are rowHeight + 5 apart, e.g. listHeight 100 and rowHeight 30 give 2 visible rows.
		int visibleRows = listHeight / (rowHeight + 5);
		win.selectedSlot = Screen.clampIndex(win.selectedSlot, mount.slots.length);
		// The loop treats the range as start inclusive and end exclusive around the clamped slot.
		int[] range = Screen.visibleRange(win.selectedSlot, mount.slots.length, visibleRows);
		String[] tierNames = {"\u4e00", "\u4e8c", "\u4e09"};
		String[] unlockLevels = {"10\u7ea7", "50\u7ea7", "50\u7ea7"};
		for(int slot = range[0]; slot < range[1]; slot++) {
			int rowY = listY + (slot - range[0]) * (rowHeight + 5);
			ShopEntry spirit = mount.slots[slot];
			String text;
			int color;
			// State -1 offers activation, a positive state shows the spirit's stats, and any other
			// state shows the locked unlock text.
			if(spirit.spiritId == -1) {
				text = "\u6fc0\u6d3b";
				color = 16777215;
			} else if(spirit.spiritId > 0) {
				text = spirit.itemName + "  " + "\u7b49\u7ea7:" + spirit.level + "  " + "\u6bd4\u4f8b:" + spirit.ratio;
				color = 16776960;
			} else {
				// Locked text indexes the three-entry arrays by slot, so this case needs a slot
				// below 3.
				text = tierNames[slot] + "\u9636" + unlockLevels[slot] + "\u6218\u9a6c\u53ef\u6fc0\u6d3b";
				color = 6710886;
			}
			int textWidth = Screen.font.stringWidth(text);
			// Pointer state 1 on a row selects the list and that slot; state 2 posts the command.
			if(Screen.hitTest(win.pointerX, win.pointerY, 1, 1, rowX, rowY, rowWidth, rowHeight)) {
				if(win.pointerState == 1) {
					win.selectedIndex = 1;
					win.selectedSlot = slot;
				} else if(win.pointerState == 2) {
					win.pointerState = 0;
					GameCanvas.pendingCommand = -5;
				}
			}
			boolean highlighted = win.selectedIndex == 1 && win.selectedSlot == slot;
			drawStateBox(g, highlighted ? skinImages[(themeIndex << 1) + 1] : skinImages[themeIndex << 1], rowX, rowY, rowWidth, rowHeight, highlighted ? 1 : 0, 1);
			// Text is centred on the panel width, not on rowX.
			Screen.drawText(g, text, (width - textWidth) / 2, rowY + (rowHeight - Screen.fontHeight) / 2, 0, color);
		}
	}

	private static void drawMountEvolve(Graphics g, MenuState win, int x, int y, int width, int height) {
		win.titles[0] = "\u5750\u9a91\u7075\u5316";
		drawFramedPanel(g, win, x, y, width, height, 0, true);
		int boxX = x + 4;
		int topY = y + Screen.rowHeight + 9 - 1;
		int contentHeight = height - 18 - Screen.rowHeight * 2 + 2;
		// The top half shows the shared Screen.listBox, which must be pointed at this window before
		// draw.
		drawStateBox(g, skinImages[themeIndex << 1], boxX, topY, width - 8, contentHeight / 2, 0, 2);
		Screen.listBox.owner = win;
		Screen.listBox.render(g, false);
		int bottomY = topY + contentHeight / 2;
		drawStateBox(g, skinImages[themeIndex << 1], boxX, bottomY, width - 8, contentHeight / 2, 0, 2);
		// 20 px cells fill the lower half, e.g. width 240 and contentHeight 144 give 11 columns, 2
		// rows and a 6 px centring margin.
		int columns = (width - 8 - 6) / 20;
		int rows = (contentHeight / 2 - 14) / 20;
		int gridX = boxX + (width - 8 - columns * 20) / 2;
		int gridY = bottomY + (contentHeight / 2 - rows * 20) / 2;
		// The full inventory size is passed as the item count, so drawItemGrid gets every item.
		drawItemGrid(g, ItemData.propItems, win, gridX, gridY, columns, rows, ItemData.propItems.size(), 0);
	}
}
