import java.io.DataInputStream;
import java.util.Vector;

// Routes menu commands to menu states, dialogs and server events.
public final class ActionHandler extends BasePanel {

    /**
     * Every matched case returns on its own. Any command without a case falls through to the
     * push-and-open at the end.
     */
    public static void dispatch(int cmd, Object data) {
        // Cleared before any branch runs, including branches that only close menus.
        currentMenu.queued = 0;

        switch (cmd) {
            case 24: {
                MenuEntry menuEntry = null;

                // Uses the selected entry if there is one, otherwise the previous pendingValue.
                // One of the two must yield an entry, because its type is read below. The result
                // is stored back into pendingValue.
                if (Player.playerState.selectedEntry != null) {
                    menuEntry = Loader.findEntry(Player.playerState.selectedEntry.entryId);
                } else {
                    menuEntry = (MenuEntry) pendingValue;
                }

                pendingValue = menuEntry;
                MenuState menuState = currentMenu;
                MenuState menuState2 = pushMenu(menuState, data, cmd);
                currentMenu = menuState2;
                int num[] = new int[3];
                num[0] = menuEntry.type;
                num[1] = 0;
                num[2] = 1;
                Game.postEventLater(num, 162);
                openMenu(cmd);
                return;
            }

            case 33: {
                GuildMember guildMember = (GuildMember) data;

                // Acting on one's own uid does nothing and leaves the menu open; the same check
                // recurs in the cases below.
                if (Player.self.uid != guildMember.id) {
                    Game.postEvent(new Integer(guildMember.id), 53);
                    Game.topBannerPanel.showText("已经发送邀请,等待对方回应！", 0xff0000);
                    closeCurrentMenu();
                }

                return;
            }

            case 34: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    Game.postEvent(new Integer(guildMember.id), 17);
                    Game.topBannerPanel.showText("已经发送邀请,等待对方回应！", 0xff0000);
                    closeCurrentMenu();

                    // Besides inviting, this command also deactivates and clears the selected
                    // entry.
                    if (Player.playerState.selectedEntry != null) {
                        Player.playerState.selectedEntry.active = false;
                        Player.playerState.selectedEntry = null;
                    }
                }

                return;
            }

            case 35:
            case 123:
            case 124:
            case 236:
            case 237: {
                resetStrings();
                MenuState menuState = currentMenu;
                MenuState menuState2 = pushMenu(menuState, data, cmd);
                currentMenu = menuState2;
                openMenu(cmd);
                return;
            }

            case 36:
            case 37: {
                GuildMember guildMember10 = (GuildMember) data;

                if (Player.self.uid != guildMember10.id) {
                    guildMember10.status = 1;

                    // Command 37 asks for confirmation through a dialog. Command 36 pushes the
                    // member directly with status 1.
                    if (cmd == 37) {
                        Game.addDialogWithName(24, guildMember10.id, "你要将 " + guildMember10.name + " 加入黑名单吗?", 1, 5, guildMember10.name);
                    } else {
                        Game.eventDispatcher.push(guildMember10, 24);
                    }

                    closeCurrentMenu();
                }

                return;
            }

            case 39: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    // Only fontSize 1, 2 or 3 may send event 30. The menu closes whether or not
                    // the event is sent.
                    if (Player.fontSize != 1 && Player.fontSize != 2 && Player.fontSize != 3) {
                        Game.addDialog(-1, 1, "您无权进行此操作", -1);
                    } else {
                        Game.postEvent(new Integer(guildMember.id), 30);
                    }

                    closeCurrentMenu();
                }

                return;
            }

            case 41:
            case 43:
            case 93:
            case 96:
            case 97:
            case 98:
            case 131:
            case 132:
            case 244: {
                // The pushed menu's data is replaced by {{grandparent data}, original data}.
                // Unless the parent's type is 296, the menu current before this push must itself
                // have a parent, because its parent's data is read.
                currentMenu = pushMenu(currentMenu, data, cmd);

                Object parentData = null;

                if (currentMenu.parent.menuType != 296) {
                    parentData = currentMenu.parent.parent.data;
                }

                currentMenu.data = new Object[] {
                    new Object[] {
                        parentData
                    },
                    data
                };
                openMenu(cmd);
                return;
            }

            case 45: {
                GuildMember guildMember12 = (GuildMember) data;

                if (Player.self.uid != guildMember12.id) {
                    guildMember12.status = 4;
                    Game.eventDispatcher.push(guildMember12, 24);
                    Game.topBannerPanel.showText("已经发送邀请,等待对方回应！", 0xff0000);
                    closeCurrentMenu();
                }

                return;
            }

            case 46: {
                GuildMember guildMember8 = (GuildMember) data;
                int i;

                // indexOf compares with equals, so the element at that index is used and may be a
                // different object than the one passed in.
                if (Player.self.uid != guildMember8.id && (i = GuildMember.members.indexOf(guildMember8)) != -1) {
                    GuildMember guildMember9 = (GuildMember) GuildMember.members.elementAt(i);
                    Game.addDialogWithName(24, guildMember9.id, "你要和" + guildMember9.name + "断绝关系吗?", 1, 2, guildMember9.name);
                    closeCurrentMenu();
                }

                return;
            }

            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56: {
                GuildMember guildMember1 = (GuildMember) data;
                // pendingValue must hold an Integer here; anything else throws ClassCastException.
                int selectedChoice = ((Integer) pendingValue).intValue();
                Game.postEventLater(new int[] {
                    guildMember1.id,
                    selectedChoice
                }, 36);
                closeCurrentMenu();
                return;
            }

            case 58: {
                GuildMember guildMember = (GuildMember) data;

                // Non-leaders get a dialog and the menu stays open. Command 58 closes two menu
                // levels and 59 closes one.
                if (!Player.playerState.isLeader) {
                    Game.addDialog(-1, 1, "您不是队长！", -1);
                    return;
                }

                if (guildMember.id != Player.self.uid) {
                    Game.postEvent(new Integer(guildMember.id), 22);
                    closeCurrentMenu();
                    closeCurrentMenu();
                }

                return;
            }

            case 59: {
                GuildMember guildMember = (GuildMember) data;

                if (!Player.playerState.isLeader) {
                    Game.addDialog(-1, 1, "您不是队长！", -1);
                    return;
                }

                if (guildMember.id != Player.self.uid) {
                    Game.postEvent(new Integer(guildMember.id), 21);
                    closeCurrentMenu();
                }

                return;
            }

            case 60: {
                if (Player.playerState.isLeader) {
                    Game.topBannerPanel.showText("自己是队长！", 0xff0000);
                } else if (Player.playerState.inParty && Game.selectedTarget != null) {
                    // Inner checks repeat the outer conditions. When already following, nothing is
                    // shown and the menus stay open.
                    if (Player.playerState.inParty && !Player.playerState.isLeader && !Player.playerState.following) {
                        Player.playerState.following = true;
                        Player.playerState.followers.removeAllElements();
                        Game.postEventLater(null, 23);
                        Game.topBannerPanel.showText("已经进入跟随状态,方向键取消跟随！", 0x00ff00);
                        closeCurrentMenu();
                        closeCurrentMenu();
                        closeCurrentMenu();
                    }
                } else {
                    Game.topBannerPanel.showText("队长不在当前场景！", 0xff0000);
                }

                return;
            }

            case 62: {
                Game.postEvent(null, 20);
                closeCurrentMenu();
                return;
            }

            case 63: {
                keyBuffer = "";
                // Re-enters dispatch as command 139 (63 + 76) with {original data, prompt text}.
                // Changing either number breaks that link. keyBuffer is cleared first so the
                // prompt starts empty.
                dispatch(cmd + 76, new Object[] {
                    data,
                    "\u8bbe\u7f6e\u6570\u5b57\u952e\uff1a"
                });
                return;
            }

            case 65:
            case 239: {
                GuildMember guildMember15 = (GuildMember) data;

                // Command 65 sends status 6 and 239 sends status 7. Both then close three levels.
                if (cmd == 65) {
                    guildMember15.status = 6;
                } else {
                    guildMember15.status = 7;
                }

                Game.eventDispatcher.push(guildMember15, 24);
                closeCurrentMenu();
                closeCurrentMenu();
                closeCurrentMenu();
                return;
            }

            case 100: {
                Vector vector = (Vector) data;
                // Each row is an Object[] holding a Byte kind at [1], a value at [2], a second
                // value at [3] and dialog text at [4]. Kinds 8 and above 9 do nothing.
                Object array[] = (Object[]) vector.elementAt(currentMenu.selectedIndex);
                byte byte0 = (Byte) array[1];
                String s = (String) array[2];
                String s1 = (String) array[3];
                String s2 = (String) array[4];

                // Checked before the kind byte, so a row whose fourth field is "101" always takes
                // this path, whatever its kind.
                if (s1.equals("101")) {
                    Game.wapHomeUrl = s;
                    Game.addDialogByType(101, 101, s2, 1, (byte) 3);
                    return;
                }

                if (byte0 == 1) {
                    Game.userName = s;
                    Game.password = s1;

                    Game.addDialogByType(105, -1, s2, 1, (byte) 3);
                } else if (byte0 == 2) {
                    Game.userName = s;
                    Game.password = s1;

                    Game.addDialogByType(113, -1, s2, 1, (byte) 3);
                } else if (byte0 == 3) {
                    Game.wapHomeUrl = s;
                    // Parsed as decimal; a non-numeric value throws NumberFormatException out of
                    // dispatch.
                    Game.addDialogByType(111, Integer.parseInt(s1, 10), s2, 1, (byte) 3);
                } else if (byte0 == 7) {
                    Game.wapHomeUrl = s;
                    Game.addDialogByType(110, -1, s2, 1, (byte) 3);
                } else if (byte0 >= 4 && byte0 <= 6) {
                    // A value of the form "short|int" sets both codes, e.g. "12|345" gives
                    // shortCode 12 and intCode 345. Without "|" only shortCode changes and intCode
                    // keeps its earlier value.
                    int pos = s.indexOf("|", 0);

                    if (pos > -1) {
                        String shenZhouStr = s.substring(0, pos);
                        String quanBitParam1 = s.substring(pos + 1, s.length());
                        short shenZhouCode = Short.parseShort(shenZhouStr);
                        Tribe.shortCode = shenZhouCode;
                        int quanBitParam = Integer.parseInt(quanBitParam1);
                        Tribe.intCode = quanBitParam;
                    } else {
                        Tribe.shortCode = Short.parseShort(s);
                    }

                    // Built from the numeric char code of the display name's first character, 'a',
                    // the uid, 'b' and the time in whole seconds. A name starting with 'A', uid 42
                    // and 1234567890 ms give "65a42b1234567". An empty display name makes charAt
                    // throw.
                    String cpId = Integer.toString(Player.displayName.charAt(0)) + 'a' + Player.self.uid + "b" + (System.currentTimeMillis() / 1000);

                    if (byte0 == 4) {
                        Tribe.shenZhouFuBuyGoods(Game.display.getCurrent(), cpId, Tribe.shortCode);
                    } else if (byte0 == 5) {
                        Tribe.qbBuyGoods(Game.display.getCurrent(), cpId, Tribe.shortCode, Tribe.intCode);
                    } else if (byte0 == 6) {
                        Tribe.qbCardBuyGoods(Game.display.getCurrent(), cpId, Tribe.shortCode);
                    }
                } else if (byte0 == 9) {
                    Tribe.UCPayParam();
                }

                return;
            }

            case 115: {
                // Cycles 0, 1, 2, 3 and back to 0.
                roundCounter = (byte) ((roundCounter + 1) % 4);
                return;
            }

            case 119: {
                Game.addDialog(39, ((GuildMember) data).id, "您真的要发动战争吗？", 1);
                return;
            }

            case 165: {
                GuildMember guildMember5 = (GuildMember) data;

                if (Player.self.uid != guildMember5.id) {
                    Game.postEvent(new Integer(guildMember5.id), 93);
                    pendingKey = null;
                    closeCurrentMenu();
                }

                return;
            }

            case 173: {
                // Under menu 163 this only closes. Otherwise it remembers the member and
                // re-dispatches as 70. The sound plays on both paths.
                if (currentMenu.parent.menuType == 163) {
                    closeCurrentMenu();
                } else {
                    GuildMember guildMember = (GuildMember) data;
                    pendingMember = guildMember;
                    dispatch(70, guildMember);
                }

                Messenger.play(0, Game.soundManager);
                return;
            }

            case 183: {
                resetFields();
                MenuState menuState = currentMenu;
                MenuState menuState2 = pushMenu(menuState, data, cmd);
                currentMenu = menuState2;
                openMenu(cmd);
                return;
            }

            case 186: {
                MenuState menuState = pushMenu(null, data, cmd);
                currentMenu = menuState;
                openMenu(cmd);
                Game.gameState = 1;
                return;
            }

            case 187:
            case 188:
            case 190: {
                if (cmd == 187 || cmd == 188) {
                    MenuState menuState = currentMenu;
                    MenuState menuState2 = pushMenu(menuState, data, cmd);
                    currentMenu = menuState2;
                    openMenu(cmd);
                    return;
                }

                // With no server parameter and ucEnabled off, menu 192 opens instead of sending
                // the request.
                if (Game.serverParams[0].length() == 0 && !Tribe.ucEnabled) {
                    currentMenu = pushMenu(currentMenu, data, 192);
                    openMenu(192);
                    return;
                }

                NetMessage netMessage;
                netMessage = new NetMessage();

                // The fourth field carries serverParams[0] only when a uid is already known
                // (non-zero).
                if (Player.self.uid == 0) {
                    netMessage.payload = (new String[] {
                        sendUid,
                        loginName,
                        "",
                        ""
                    });
                } else {
                    netMessage.payload = (new String[] {
                        sendUid,
                        loginName,
                        "",
                        Game.serverParams[0]
                    });

                }

                // Shuts down any running request thread before replacing it, so only the newest
                // one remains.
                if (Game.secondaryDispatcher != null) {
                    Game.secondaryDispatcher.shutdown();
                }

                Game.secondaryDispatcher = new HttpPacketThread(netMessage, Game.serverUrls);
                Game.secondaryDispatcher.sendUnique(netMessage, 2053);
                return;
            }

            case 194: {
                currentMenu = pushMenu(currentMenu, data, cmd);
                currentMenu.screen = Screen.createScreen(2);
                openMenu(cmd);
                return;
            }

            case 199: {
                if (currentMenu.menuType == 49) {
                    if (Game.roundCounter >= 0) {
                        Game.scoreBlue = Game.roundCounter;
                        GuildMember.queue.removeAllElements();
                        Game.postEvent(null, 32);
                    }

                    closeCurrentMenu();
                } else if (currentMenu.menuType == 232) {
                    // Steps down by 20 only if the result stays at or above zero. Case 200 steps
                    // up by 20 only if the result stays below scoreRed. With scoreBlue 30 and
                    // scoreRed 60, one step down gives 10 and one step up gives 50. A further step
                    // up from 50 would reach 70, which is not below 60, so nothing changes.
                    if (Game.scoreBlue - 20 >= 0) {
                        Game.scoreBlue += -20;
                        GuildMember.queue.removeAllElements();
                        Game.postEvent(null, 38);
                    }

                    closeCurrentMenu();
                } else if (currentMenu.menuType == 222) {
                    if (Game.roundCounter >= 0) {
                        Game.scoreBlue = Game.roundCounter;
                        Auction.bids.removeAllElements();
                        Game.postEvent(pendingValue, 64);
                    }

                    closeCurrentMenu();
                }

                // Resets whichever menu is current at this point. After a close that is the menu
                // closeCurrentMenu left current. For an unmatched menu type nothing was closed, so
                // it is the same menu.
                currentMenu.selectedIndex = 0;
                currentMenu.scrollOffset = 0;
                return;
            }

            case 200: {
                if (currentMenu.menuType == 49) {
                    if (Game.scoreRed > 0) {
                        Game.scoreBlue = Game.scoreRed;
                        GuildMember.queue.removeAllElements();
                        Game.postEvent(null, 32);
                    }

                    closeCurrentMenu();
                } else if (currentMenu.menuType == 232) {
                    if (Game.scoreBlue + 20 < Game.scoreRed) {
                        Game.scoreBlue += 20;
                        GuildMember.queue.removeAllElements();
                        Game.postEvent(null, 38);
                    }

                    closeCurrentMenu();
                } else if (currentMenu.menuType == 174) {
                    if (Game.scoreRed >= 0) {
                        Game.scoreBlue = Game.scoreRed;
                        Screen.panels[cardIndex].activate();
                        Game.postEvent(null, 137);
                    }

                    closeCurrentMenu();
                } else if (currentMenu.menuType == 222) {
                    if (Game.scoreRed > 0) {
                        Game.scoreBlue = Game.scoreRed;
                        Auction.bids.removeAllElements();
                        Game.postEvent(pendingValue, 64);
                    }

                    closeCurrentMenu();
                }

                currentMenu.selectedIndex = 0;
                currentMenu.scrollOffset = 0;
                return;
            }

            case 202: {
                Config cfg = (Config) data;
                cfg.apply();
                closeCurrentMenu();
                return;
            }

            case 204:
                closeCurrentMenu();
                closeCurrentMenu();
                return;

            case 207: {
                // Closes before reading selectedIndex, so the index comes from the list menu
                // beneath this one. The second close then leaves that menu too.
                closeCurrentMenu();
                Object[] args = (Object[]) data;
                Object[] choices = (Object[]) args[0];
                Object keyText = args[1];
                String[] labels = (String[]) choices[0];
                int[] icons = (int[]) choices[1];
                int[] ids = (int[]) choices[2];
                // Two-digit key: tens pick the row, units (1-based) pick the column.
                int key = Integer.parseInt((String) keyText);
                // Example: key "23" writes row 2, index 2. The units digit must be 1 to 9, since 0
                // gives index -1. Reads selectedIndex from the menu left current by the first
                // close.
                hotkeyIcons[key / 10][key % 10 - 1] = icons[currentMenu.selectedIndex];
                hotkeyIds[key / 10][key % 10 - 1] = ids[currentMenu.selectedIndex];
                hotkeyLabels[key / 10][key % 10 - 1] = "<\u56fe\u6807" + icons[currentMenu.selectedIndex] + ">" + labels[currentMenu.selectedIndex];
                closeCurrentMenu();
                return;
            }

            case 209: {
                // When ucEnabled, both loops stop and nothing opens. Otherwise a menu opens only
                // from menu 186, or from menu 12 while connected; any other case is ignored.
                if (Tribe.ucEnabled) {
                    Tribe.game.running = false;
                    Game.running = false;
                    return;
                }

                if (currentMenu.menuType == 186) {
                    MenuState menuState = currentMenu;
                    MenuState menuState2 = pushMenu(menuState, data, cmd);
                    currentMenu = menuState2;
                    openMenu(cmd);
                    return;
                }

                if (currentMenu.menuType == 12 && !NetMessage.disconnected) {
                    currentMenu = pushMenu(currentMenu, null, cmd);
                    openMenu(cmd);
                    return;
                }

                return;
            }

            case 217: {
                Auction auction = (Auction) data;

                // An auction without items does nothing; otherwise the product's item data opens
                // as menu 21.
                if (auction.items == null) {
                    return;
                }

                ItemData item = auction.items[0].item;
                currentMenu = pushMenu(currentMenu, ItemData.findById(item.itemId), 21);
                openMenu(21);
                return;
            }

            case 218: {
                Auction auction = (Auction) data;
                ItemStack itemstacks[] = new ItemStack[auction.items.length - 1];
                closeCurrentMenu();

                // Materials start at items[1]; items[0] is the product, as in case 217. The first
                // missing or short material shows a banner and aborts, so event 128 is pushed only
                // when every check passes.
                for (int j = 1; j < auction.items.length; j++) {
                    int index = ItemData.mainList.indexOf(auction.items[j].item);

                    if (index == -1) {
                        Game.topBannerPanel.showText(("缺少" + auction.items[j].item.itemName + "！"), 0xff0000);
                        return;
                    }

                    itemstacks[j - 1] = (ItemStack) ItemData.mainList.elementAt(index);

                    if (itemstacks[j - 1].count < auction.items[j].count) {
                        Game.topBannerPanel.showText((itemstacks[j - 1].item.itemName + "数量不够！"), 0xff0000);
                        return;
                    }
                }

                Game.eventDispatcher.push(auction, 128);
                return;
            }

            case 220: {
                int gemType = ((Integer) data).intValue();

                // Reads itemSlots[0] before itemSlots is replaced on the lines below. Moving the
                // dialog after the reset would make this read hit a null slot.
                Game.addDialogWithParam(129, gemType, "你确定要分离 " + EquipmentDisplay.GEM_COLOR_NAMES[gemType] + "宝石 吗?", 1, itemSlots[0].itemId);

                currentMenu.parent.parent.extra = 0;
                itemSlots = new ItemData[5];

                closeCurrentMenu();
                closeCurrentMenu();
                return;
            }

            case 224: {
                GuildMember guildMember18 = (GuildMember) data;

                if (guildMember18.id != Player.self.uid) {
                    // In menu 61, while in a party, the first entry of playerListItems is sent as
                    // -1 instead of its uid.
                    if (currentMenu.menuType == 61 && Player.playerState.inParty && guildMember18.id == ((Player) Game.playerListItems.elementAt(0)).uid) {
                        Game.postEvent(new Integer(-1), 87);
                    } else {
                        Game.postEvent(new Integer(guildMember18.id), 87);
                    }
                }

                // Closes menus until one of type 0 is current, so a type 0 menu must be somewhere
                // in the chain.
                for (; currentMenu.menuType != 0; closeCurrentMenu()) {
                    ;
                }

                return;
            }

            case 228:
            case 229:
            case 230:
            case 231: {
                GuildMember guildMember19 = (GuildMember) data;

                // Commands 228 to 231 map to status 0 to 3.
                guildMember19.status = (byte) (cmd - 228);
                Game.eventDispatcher.push(guildMember19, 146);
                return;
            }

            case 233: {
                // Clears the handler before queuing the event. The menu is pushed but openMenu is
                // not called.
                Screen.handler.clear();

                Auction auction3 = (Auction) data;
                Game.eventDispatcher.push(auction3, 65);
                currentMenu = pushMenu(currentMenu, auction3, cmd);
                return;
            }

            case 251: {
                ItemStack itemstack2 = (ItemStack) data;

                // Commands 251 and 252 differ only in the flag: 0 for 251, 1 for 252.
                Game.postEvent(new Object[] {
                    new Integer(itemstack2.item.itemId),
                    new Byte((byte) 0)
                }, 153);

                closeCurrentMenu();
                BasePanel.currentMenu.scrollOffset = 0;
                BasePanel.selectedEntry = -1;
                return;
            }

            case 252: {
                ItemStack itemstack3 = (ItemStack) data;

                Game.postEvent(new Object[] {
                    new Integer(itemstack3.item.itemId),
                    new Byte((byte) 1)
                }, 153);

                closeCurrentMenu();
                BasePanel.currentMenu.scrollOffset = 0;
                BasePanel.selectedEntry = -1;
                return;
            }

            case 253: {
                ItemStack itemstack1 = (ItemStack) data;
                Game.addDialog(153, itemstack1.item.itemId, "您真的要丢弃该兽魂吗？", 1);
                closeCurrentMenu();
                return;
            }

            case 255:
                try {
                    Game.midlet.platformRequest("http://g.qq.com/g/s?aid=g_index&cid=kjavagame");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                closeCurrentMenu();
                return;

            case 275: {
                resetFields();
                MenuState menuState = currentMenu;
                MenuState menuState2 = pushMenu(menuState, data, cmd);
                currentMenu = menuState2;
                Object[] dataobj = (Object[]) data;
                // data must be an Object[] with at least three elements; the third is posted with
                // event 164.
                Game.postEvent(dataobj[2], 164);
                openMenu(cmd);
                return;
            }

            case 281: {
                Object array1[] = (Object[]) data;
                int poolData[] = (int[]) array1[0];
                Game.addDialog(171, 1, "培养消耗掉一颗“兽魂槽精炼石”", 1);
                BasePanel.pendingValue = new int[] {
                    1,
                    poolData[1],
                    0,
                    0
                };
                closeCurrentMenu();
                return;
            }

            case 286: {
                // Closing first makes the new menu replace the current one, with the old parent as
                // its parent.
                closeCurrentMenu();
                MenuState menuState = currentMenu;
                MenuState menuState2 = pushMenu(menuState, data, cmd);
                currentMenu = menuState2;
                openMenu(cmd);
                return;
            }

            case 290: {
                Object array4[] = (Object[]) data;
                ItemStack itemstack9 = (ItemStack) array4[0];
                int deactivateIndex = ((Integer) array4[1]).intValue();
                // The leading 0 here and the 1 in case 291 are the only difference between the two
                // event payloads.
                Game.postEvent(new int[] {
                    0,
                    deactivateIndex,
                    itemstack9.item.itemId
                }, 172);
                closeCurrentMenu();
                BasePanel.currentMenu.scrollOffset = 0;
                return;
            }

            case 291: {
                Object array3[] = (Object[]) data;
                ItemStack itemstack8 = (ItemStack) array3[0];
                int activateIndex = ((Integer) array3[1]).intValue();
                Game.postEvent(new int[] {
                    1,
                    activateIndex,
                    itemstack8.item.itemId
                }, 172);
                closeCurrentMenu();
                BasePanel.currentMenu.scrollOffset = 0;
                return;
            }

            case 292: {
                Object array2[] = (Object[]) data;
                ItemStack itemstack7 = (ItemStack) array2[0];
                int index = ((Integer) array2[1]).intValue();
                Game.addDialogWithParam(172, itemstack7.item.itemId, "您真的要丢弃该兽魂吗？", 1, index);
                closeCurrentMenu();
                return;
            }

            case 298: {
                ItemStack itemstack11 = (ItemStack) data;
                Game.postEvent(new int[] {
                    3,
                    UserProfile.instance.serverId,
                    itemstack11.item.itemId,
                    1
                }, 171);
                // Sets the logout flag after the event is posted.
                Game.logoutRequested = true;
                closeCurrentMenu();
                return;
            }

            case 300: {
                Game.postEvent(new int[] {
                    3,
                    UserProfile.instance.serverId,
                    0,
                    1
                }, 171);
                Player.playerState.selectedIndex = 0;
                Game.topBannerPanel.showText("您目前已经切换回战马外观", 0xff0000);
                closeCurrentMenu();
                // Item id 0 is sent, and four menu levels are closed.
                closeCurrentMenu();
                closeCurrentMenu();
                closeCurrentMenu();
                return;
            }

            case 326:
                Tribe.UCLogin();
                closeCurrentMenu();
                return;

            case 327:
                Tribe.setUCLand(false);
                closeCurrentMenu();
                // Command 192 has no case, so it reaches the default push with null data.
                dispatch(192, null);
                return;
        }

        // Default: opens a menu whose type is the command itself, with the given data.
        MenuState menuState = currentMenu;
        MenuState menuState2 = pushMenu(menuState, data, cmd);
        currentMenu = menuState2;
        openMenu(cmd);
    }

    // Reads a length-prefixed character string from the bundled resource.
    private static String readResourceText() {

        try
        {
            // The length is a signed big-endian short and each char takes two bytes, so length 3
            // reads 8 bytes. A negative length yields an empty string. Any exception, including a
            // missing resource, returns "".
            DataInputStream dis = new DataInputStream( Tribe.game.getClass().getResourceAsStream("/" + "zcxy" + ".bin"));
            StringBuffer buffer = new StringBuffer();
            int len = dis.readShort();
            for (int i = 0; i < len; i++)
            {
                buffer.append(dis.readChar());
            }
            return buffer.toString();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static synchronized MenuState pushMenu(MenuState opener, Object data, int v1) {
        // The caller's current menu becomes the parent; the caller must assign the result to make
        // it current.
        MenuState open = new MenuState();
        open.parent = opener;
        open.data = data;
        // The mask keeps the low 16 bits and the cast reads them as signed, so types above 32767
        // come out negative: 40000 is stored as -25536. The mask alone does not change the result
        // of the cast.
        open.menuType = (short) (v1 & '\uFFFF');
        return open;
    }

}
