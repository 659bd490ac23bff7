/**
 * Turns the activation of a chat log entry into menu, network or navigation actions, keyed on the
 * entry's type and the open menu.
 */
public final class ActionHandler extends BasePanel {
    // Collects the indexes of type 2, 17 and 20 entries, each with its key, into their own lists.
    private static void splitByCategory(ChatLog log) {
        // On a null or empty log the three lists keep their previous contents.
        if (log == null || log.entries.isEmpty()) {
            return;
        }
        // Cleared before rebuilding so every stored index refers to this log.
        ActionHandler.typeTwoEntries.removeAllElements();
        ActionHandler.typeSeventeenEntries.removeAllElements();
        ActionHandler.typeTwentyEntries.removeAllElements();
        for (int index = 0; index < log.entries.size(); ++index) {
            final Object[] item = (Object[])log.entries.elementAt(index);
            final int[] key = (int[])item[0];
            if (key[0] == 2) {
                // Each pair is {index in the log, key[1]}. handleCommand uses a pair's position in
                // its list as the option number.
                ActionHandler.typeTwoEntries.addElement(new Object[] { new Integer(index), new Integer(key[1]) });
            }
            else if (key[0] == 17) {
                ActionHandler.typeSeventeenEntries.addElement(new Object[] { new Integer(index), new Integer(key[1]) });
            }
            else if (key[0] == 20) {
                ActionHandler.typeTwentyEntries.addElement(new Object[] { new Integer(index), new Integer(key[1]) });
            }
        }
    }
    
    public static void handleCommand(final ChatLog chatLog) {
        if (!chatLog.entries.isEmpty()) {
            // Entry layout: entry[0] is int[]{type, x, y} and entry[1] is a payload whose class
            // depends on the type. selectedIndex must be a valid index into entries.
            final Object[] entry = (Object[])chatLog.entries.elementAt(chatLog.selectedIndex);
            final int[] info = (int[])entry[0];
            // The entry acts only when the cursor sits on its stored position; otherwise the call
            // does nothing.
            if (chatLog.cursorX == info[1] && chatLog.cursorY == info[2]) {
                if (info[0] == 0 || info[0] == 18) {
                    final int itemId = (int)entry[1];
                    // The id -24 selects the object held in pendingItem instead of a lookup by id;
                    // case 35 uses the same sentinel.
                    dispatch(21, (itemId == -24) ? (ItemData)ActionHandler.pendingItem : ItemData.findById(itemId));
                }
                else if (info[0] == 21) {
                    final Integer gameId = (Integer)entry[1];
                    GameCanvas.postEvent(gameId, 176);
                }
                else if (info[0] == 1) {
                    try {
                        final String url = (String)entry[1];
                        // Any exception from platformRequest is swallowed, so a failed launch
                        // shows nothing.
                        GameCanvas.midlet.platformRequest(url + "/?username=" + Player.sessionKey + "&version=" + Tribe.version);
                    }
                    catch (Exception ex) {}
                }
                else if (info[0] == 5) {
                    dispatch(42, session.selection);
                }
                else if (info[0] == 2) {
                    Object[] temp = null;
                    // In menu 191, when there are exactly three type-2 entries, selecting the
                    // third one does nothing while the cursor is hidden.
                    if (session.menuId == 191 && ActionHandler.typeTwoEntries.size() == 3) {
                        temp = (Object[])ActionHandler.typeTwoEntries.elementAt(2);
                        int lastIndex = (int) temp[0];
                        if (chatLog.selectedIndex == lastIndex && !GameCanvas.showCursor) {
                            return;
                        }
                    }
                    Messenger.send(chatLog.selectedIndex, GameCanvas.soundManager);
                }
                else if (info[0] == 7) {
                    final Object[] memberInfo = (Object[])entry[1];
                    final int value = (int)memberInfo[0];
                    final GuildMember member = new GuildMember(value);
                    member.name = (String)memberInfo[1];
                    ActionHandler.currentMember = member;
                    if (session.menuId == 163) {
                        if (ActionHandler.pendingMode == ActionHandler.readyMode) {
                            session.selection = ActionHandler.currentMember;
                            dispatch(174, ActionHandler.currentMember);
                        }
                        else {
                            dispatch(164, ActionHandler.currentMember);
                        }
                    }
                }
                else if (info[0] == 17) {
                    int value = -1;
                    for (int i = 0; i < ActionHandler.typeSeventeenEntries.size(); ++i) {
                        final Object[] pair = (Object[])ActionHandler.typeSeventeenEntries.elementAt(i);
                        final int entryIndex = (int)pair[0];
                        if (chatLog.selectedIndex == entryIndex) {
                            value = i;
                            break;
                        }
                    }
                    // The option number is the entry's position in typeSeventeenEntries, not its
                    // index in the log, so splitByCategory must have run on this same log. With
                    // three listed entries and two categories, the third entry gives 2 > 1 and
                    // only shows the error dialog.
                    if (value == -1 || value > ActionHandler.selectedCategories.length - 1) {
                        GameCanvas.addDialog(-1, 1, "\u9009\u9879\u51fa\u9519\uff01", -1);
                        return;
                    }
                    // Clears every flag and then sets one, so at most one category is marked.
                    for (int j = 0; j < ActionHandler.selectedCategories.length; ++j) {
                        ActionHandler.selectedCategories[j] = 0;
                    }
                    ActionHandler.selectedCategories[value] = 1;
                    // Reopens the current menu so it redraws with the new selection.
                    openMenu(session.menuId);
                }
                else if (info[0] == 20) {
                    int value = -1;
                    for (int i = 0; i < ActionHandler.typeTwentyEntries.size(); ++i) {
                        final Object[] pair = (Object[])ActionHandler.typeTwentyEntries.elementAt(i);
                        final int entryIndex = (int)pair[0];
                        if (chatLog.selectedIndex == entryIndex) {
                            value = i;
                            break;
                        }
                    }
                    // Same rule as type 17: the position in typeTwentyEntries must fall inside
                    // selectedEntries.
                    if (value == -1 || value > ActionHandler.selectedEntries.length - 1) {
                        GameCanvas.addDialog(-1, 1, "\u9009\u9879\u51fa\u9519\uff01", -1);
                        return;
                    }
                    for (int j = 0; j < ActionHandler.selectedEntries.length; ++j) {
                        ActionHandler.selectedEntries[j] = 0;
                    }
                    ActionHandler.selectedEntries[value] = 1;
                    openMenu(session.menuId);
                }
                else if (info[0] == 4) {
                    Loader.moving = false;
                    ActionHandler.moved = true;
                    final int[] target = (int[])entry[1];
                    // Turns autoConnect off once and queues event 23.
                    if (Player.playerState.autoConnect) {
                        Player.playerState.autoConnect = false;
                        GameCanvas.postEventLater(null, 23);
                    }
                    if (GameCanvas.mapView.focusId == target[0]) {
                        // Only the first element is cleared when the target is on the current map.
                        Navigator.targetPosition[0] = 0;
                        if (Holder.isOpen(target[2], target[1])) {
                            // Cell index is row * columns + column, with target[2] as the row and
                            // target[1] as the column. With 20 columns and target {.., 5, 3}, the
                            // cell is 65; if (4, 6) is also open it becomes 65 + 21 = 86.
                            int cell = target[2] * GameCanvas.mapView.columns + target[1];
                            if (Holder.isOpen(1 + target[2], 1 + target[1])) {
                                cell += GameCanvas.mapView.columns + 1;
                            }
                            Holder.selectedCell = (short)cell;
                            Holder.apply(Player.playerState.sessionKey, cell, Player.playerState.slots);
                        }
                    }
                    else {
                        for (int length = GameCanvas.mapView.mapIds.length, k = 0; k < length; ++k) {
                            if (GameCanvas.mapView.mapTypes[k] == target[0]) {
                                int mapId = GameCanvas.mapView.mapIds[k];
                                // A closed map id is converted with stateToCommand before use.
                                if (!Holder.isOpen(mapId)) {
                                    mapId = Holder.stateToCommand(mapId);
                                }
                                Holder.selectedCell = (short)mapId;
                                Holder.apply(Player.playerState.sessionKey, mapId, Player.playerState.slots);
                                // target must hold at least three values; the first three are
                                // copied.
                                for (int i = 0; i < 3; ++i) {
                                    Navigator.targetPosition[i] = target[i];
                                }
                                break;
                            }
                            // The message is shown only when the last map type checked does not
                            // match, so an empty mapIds array shows nothing. Either way the
                            // dispatch below still runs.
                            if (k == length - 1) {
                                GameCanvas.addDialog(-1, 1, "\u76ee\u6807\u592a\u8fdc\uff0c\u8bf7\u81ea\u5df1\u884c\u8d70\uff01", -1);
                            }
                        }
                    }
                    // Runs after both branches, even when no map type matched.
                    dispatch(0, (Object) null);
                    session.pendingEntry = null;
                }
                else if (info[0] == 3) {
                    int screenId = -1;
                    final String s = (String)entry[1];
                    if (s.equals("\u4eba\u7269")) {
                        screenId = 1;
                    }
                    else if (s.equals("\u4efb\u52a1")) {
                        screenId = 2;
                    }
                    else if (s.equals("\u793e\u4ea4")) {
                        screenId = 3;
                    }
                    else if (s.equals("\u5546\u57ce")) {
                        screenId = 4;
                    }
                    else if (s.equals("\u5bfb\u8def")) {
                        screenId = 5;
                    }
                    else if (s.equals("\u5145\u503c")) {
                        screenId = 6;
                    }
                    else if (s.equals("\u8bbe\u7f6e")) {
                        screenId = 7;
                    }
                    else if (s.equals("\u5730\u56fe")) {
                        screenId = 8;
                    }
                    else if (s.equals("\u90ae\u4ef6")) {
                        screenId = 9;
                    }
                    else if (s.equals("\u6309\u952e")) {
                        screenId = 10;
                    }
                    else if (s.equals("\u804a\u5929")) {
                        screenId = 163;
                    }
                    else if (s.equals("\u5e2e\u52a9")) {
                        screenId = 11;
                    }
                    else if (s.equals("\u9000\u51fa")) {
                        screenId = 12;
                    }
                    // A label outside the table leaves screenId at -1 and dispatches nothing, but
                    // the handling below still runs.
                    if (screenId != -1) {
                        dispatch(screenId, (Object) null);
                    }
                    if (GameCanvas.dialogMode) {
                        // The first character '1'..'6' maps to its character code 49..54. Two
                        // fixed label pairs map to -6 and -7, and anything else maps to 0. s must
                        // be non-empty or substring throws. In dialog mode the menu handling below
                        // is skipped.
                        GameCanvas.pendingAction = (s.substring(0, 1).equals("1") ? 49 : (s.substring(0, 1).equals("2") ? 50 : (s.substring(0, 1).equals("3") ? 51 : (s.substring(0, 1).equals("4") ? 52 : (s.substring(0, 1).equals("5") ? 53 : (s.substring(0, 1).equals("6") ? 54 : ((s.equals("\u662f") || s.equals("\u786e\u5b9a")) ? -6 : ((s.equals("\u5426") || s.equals("\u8fd4\u56de")) ? -7 : 0))))))));
                        return;
                    }
                    int key;
                    if (s.substring(0, 1).equals("1")) {
                        key = 49;
                    }
                    else if (s.substring(0, 1).equals("2")) {
                        key = 50;
                    }
                    else if (s.substring(0, 1).equals("3")) {
                        key = 51;
                    }
                    else if (s.substring(0, 1).equals("4")) {
                        key = 52;
                    }
                    else if (s.substring(0, 1).equals("5")) {
                        key = 53;
                    }
                    else if (s.substring(0, 1).equals("6")) {
                        key = 54;
                    }
                    else {
                        key = 0;
                    }
                    // Only 49..54 or 0 can occur, so handleKey runs exactly when the first
                    // character is '1'..'6'.
                    if (key >= 48 && key <= 54) {
                        handleKey(key);
                    }
                    if (s.equals("\u8fd4\u56de")) {
                        closeCurrentMenu();
                    }
                    switch (session.menuId) {
                        case 35: {
                            if (!ActionHandler.selectedItem.equals("")) {
                                // parseItemCount gives {itemId, quantity}, or null when the item
                                // may not be used here.
                                final int[] itemCount = parseItemCount();
                                if (itemCount == null) {
                                    GameCanvas.addDialog(-1, 1, "\u4e0d\u53ef\u4ee5\u64cd\u4f5c\u8be5\u7269\u54c1", -1);
                                    return;
                                }
                                final int itemId = itemCount[0];
                                int quantity = itemCount[1];
                                final ItemRecord itemRecord = new ItemRecord();
                                ItemData itemData;
                                if (itemId == -24) {
                                    // The pendingItem object is always sent as quantity 1 with
                                    // record type 4; other items use type 2.
                                    quantity = 1;
                                    itemData = (ItemData)ActionHandler.pendingItem;
                                    itemRecord.type = 4;
                                }
                                else {
                                    itemData = ItemData.findById(itemId);
                                    itemRecord.type = 2;
                                }
                                // session.selection must be a GuildMember here or the cast throws.
                                final GuildMember guildMember = (GuildMember) ActionHandler.session.selection;
                                itemRecord.titleText = ActionHandler.titleText;
                                itemRecord.slotId = guildMember.id;
                                itemRecord.item = new ItemStack();
                                itemRecord.item.data = itemData;
                                // quantity is narrowed to a byte, so only -128..127 is kept; 200
                                // would be stored as -56.
                                itemRecord.item.quantity = (byte)quantity;
                                if (ActionHandler.primaryInput != null && ActionHandler.primaryInput != "") {
                                    // A non-numeric input makes parseInt throw; nothing here
                                    // catches it.
                                    itemRecord.durationSeconds = Integer.parseInt(ActionHandler.primaryInput);
                                }
                                if (itemRecord.durationSeconds == 0) {
                                    GameCanvas.addDialog(-1, 1, "\u4ed8\u6b3e\u91d1\u989d\u4e0d\u80fd\u4e3a0\uff01", -1);
                                    return;
                                }
                                // The record is sent first, then two menu levels are closed.
                                itemRecord.sendCreate();
                                closeCurrentMenu();
                                closeCurrentMenu();
                            }
                            else {
                                GameCanvas.addDialog(-1, 1, "\u8bf7\u5148\u9009\u62e9\u4ea4\u6613\u7269\u54c1\uff01", -1);
                            }
                            break;
                        }
                        case 237: {
                            if (!ActionHandler.letterText.equals("")) {
                                Object o = new ItemRecord();
                                final Object selection = ActionHandler.session.selection;
                                // A type 3 record carries letterText as its description and an
                                // empty ItemData.
                                final GuildMember recipient = (GuildMember) selection;
                                ((ItemRecord) o).slotId = recipient.id;
                                ((ItemRecord) o).type = 3;
                                ((ItemRecord) o).item = new ItemStack();
                                ((ItemRecord) o).item.data = new ItemData();
                                ((ItemRecord) o).description = ActionHandler.letterText;
                                ((ItemRecord) o).sendCreate();
                                closeCurrentMenu();
                                closeCurrentMenu();
                            }
                            else {
                                GameCanvas.addDialog(-1, 1, "\u8bf7\u4e66\u5199\u4fe1\u4ef6\uff01", -1);
                            }
                            break;
                        }
                        case 236: {
                            if (!ActionHandler.secondaryInput.equals("")) {
                                Object o = new ItemRecord();
                                final Object selection = ActionHandler.session.selection;
                                // A type 1 record carries the parsed amount in durationSeconds;
                                // the zero check runs after parsing.
                                final GuildMember recipient = (GuildMember) selection;
                                ((ItemRecord) o).slotId = recipient.id;
                                ((ItemRecord) o).type = 1;
                                ((ItemRecord) o).item = new ItemStack();
                                ((ItemRecord) o).item.data = new ItemData();
                                ((ItemRecord) o).durationSeconds = Integer.parseInt(ActionHandler.secondaryInput);
                                if (((ItemRecord) o).durationSeconds == 0) {
                                    GameCanvas.addDialog(-1, 1, "\u8d60\u9001\u91d1\u989d\u4e0d\u80fd\u4e3a0\uff01", -1);
                                    return;
                                }
                                ((ItemRecord) o).sendCreate();
                                closeCurrentMenu();
                                closeCurrentMenu();
                            }
                            else {
                                GameCanvas.addDialog(-1, 1, "\u8bf7\u586b\u5199\u8d60\u9001\u91d1\u989d\uff01", -1);
                            }
                            break;
                        }
                        case 18: {
                            if (s.equals("\u641c\u7d22")) {
                                byte category = -1;
                                byte filter = 0;
                                // When several flags are set, the last one wins.
                                for (int i = 0; i < ActionHandler.selectedCategories.length; ++i) {
                                    if (ActionHandler.selectedCategories[i] == 1) {
                                        category = (byte)i;
                                    }
                                }
                                // At least one of a category or the search text must be given;
                                // with text only, the category falls back to 0.
                                if (category == -1 && (ActionHandler.searchText == null || ActionHandler.searchText.equals(""))) {
                                    GameCanvas.addDialog(-1, 1, "\u7c7b\u578b\u548c\u7269\u54c1\u540d\u5b57\u5fc5\u987b\u6709\u4e00\u9879\u4e0d\u4e3a\u7a7a\uff01", -1);
                                    return;
                                }
                                if (category == -1) {
                                    category = 0;
                                }
                                if (ActionHandler.typeFilter != null && !ActionHandler.typeFilter.equals("")) {
                                    // Byte.parseByte throws when typeFilter is outside -128..127
                                    // or not a number.
                                    filter = Byte.parseByte(ActionHandler.typeFilter);
                                }
                                // pendingItem holds different types depending on the path. Here it
                                // becomes Object[]{byte[]{category, filter}, searchText}, while
                                // the -24 paths cast it to ItemData, so each cast depends on what
                                // was stored last.
                                ActionHandler.pendingItem = new Object[] { new byte[] { category, filter }, ActionHandler.searchText };
                                // Old results are cleared before event 64 so the reply replaces
                                // them.
                                Auction.entries.removeAllElements();
                                GameCanvas.postEvent(ActionHandler.pendingItem, 64);
                                dispatch(111, (Object) null);
                            }
                            else if (s.equals("\u5df2\u62cd\u5356")) {
                                Auction.bids.removeAllElements();
                                GameCanvas.postEvent(null, 59);
                                dispatch(241, (Object) null);
                            }
                            break;
                        }
                        case 233: {
                            final Object o = session.selection;
                            // session.selection must be an Auction in this menu.
                            final Auction auction = (Auction) o;
                            if (s.equals("\u5237\u65b0")) {
                                GameCanvas.connection.post(auction, 65);
                            } else if (s.equals("\u7ade\u62cd")) {
                                if (ActionHandler.bidInput.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u8f93\u5165\u7ade\u62cd\u4ef7\uff01", -1);
                                    return;
                                }
                                final int parseInt = Integer.parseInt(ActionHandler.bidInput);
                                // A bid below bidData[0] is rejected and the input is refilled
                                // with bidData[0] + 1, e.g. 100 gives 101.
                                if (parseInt < auction.bidData[0]) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u7ade\u6807\u7684\u4ef7\u683c\u4f4e\u4e8e\u5f53\u524d\u4ef7\uff01", -1);
                                    ActionHandler.bidInput = String.valueOf(auction.bidData[0] + 1);
                                    return;
                                }
                                auction.bidData[2] = parseInt;
                                GameCanvas.connection.post(auction, 67);
                            } else if (s.equals("\u4e00\u53e3\u4ef7")) {
                                // This label sends bidData[1] as the bid through the same event
                                // 67.
                                auction.bidData[2] = auction.bidData[1];
                                GameCanvas.connection.post(auction, 67);
                            } else if (s.equals("\u53d6\u6d88")) {
                                // Sending -1 as the bid with event 67 is followed by closing two
                                // menus, dropping the auction from bids and resetting the counter.
                                auction.bidData[2] = -1;
                                GameCanvas.connection.post(auction, 67);
                                closeCurrentMenu();
                                closeCurrentMenu();
                                Auction.bids.removeElement(auction);
                                ActionHandler.session.counter = 0;
                            }
                            break;
                        }
                        case 103: {
                            if (s.equals("\u5f00\u59cb\u62cd\u5356")) {
                                if (ActionHandler.selectedItem.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u63d0\u4ea4\u62cd\u5356\u7269\u54c1\uff01", -1);
                                    return;
                                }
                                final int[] itemCount = parseItemCount();
                                if (itemCount == null) {
                                    GameCanvas.addDialog(-1, 1, "\u4e0d\u53ef\u4ee5\u62cd\u5356\u8be5\u7269\u54c1", -1);
                                    return;
                                }
                                final int itemId = itemCount[0];
                                final int quantity = itemCount[1];
                                if (ActionHandler.primaryInput == null || ActionHandler.primaryInput.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u586b\u5199\u8d77\u62cd\u4ef7\uff01", -1);
                                    return;
                                }
                                if (ActionHandler.secondaryInput == null || ActionHandler.secondaryInput.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u586b\u5199\u4e00\u53e3\u4ef7\uff01", -1);
                                    return;
                                }
                                // Here selectedCategories picks an index into durations, so its
                                // length must not exceed that of durations.
                                byte durationIndex = -1;
                                for (int i = 0; i < ActionHandler.selectedCategories.length; ++i) {
                                    if (ActionHandler.selectedCategories[i] == 1) {
                                        durationIndex = (byte)i;
                                    }
                                }
                                if (durationIndex == -1) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u9009\u62e9\u62cd\u5356\u65f6\u95f4\uff01", -1);
                                    return;
                                }
                                int duration = ActionHandler.durations[durationIndex];
                                int startPrice = Integer.parseInt(ActionHandler.primaryInput);
                                int buyoutPrice = Integer.parseInt(ActionHandler.secondaryInput);
                                // Event 66 payload order: item id, quantity, start price, buyout
                                // price, duration.
                                GameCanvas.postEvent(new int[] { itemId, quantity, startPrice, buyoutPrice, duration }, 66);
                                // Inputs are reset before menu 103 is reopened, so the form shows
                                // empty.
                                resetFields();
                                resetStrings();
                                openMenu(103);
                            }
                            break;
                        }
                        case 123: {
                            final ItemRecord mail = (ItemRecord) session.selection;
                            // Status 3 is set before respond sends it.
                            mail.status = 3;
                            mail.respond();
                            closeCurrentMenu();
                            break;
                        }
                        case 124: {
                            final ItemRecord mail = (ItemRecord) session.selection;
                            if (s.equals("\u63a5\u53d7") || s.equals("\u5220\u9664")) {
                                mail.status = 1;
                                // Items of kind 22, and type 2 records with a positive amount, are
                                // not answered yet. They ask for confirmation through dialog 51
                                // and wait in pendingMail.
                                if (mail.item.data.kind == 22) {
                                    GameCanvas.addDialog(51, -1, new StringBuffer().append(new String(mail.item.data.nameBytes)).append("\u60a8\u786e\u8ba4\u8981\u63a5\u53d7\u5417\uff1f").toString(), 1);
                                    GameCanvas.pendingMail = mail;
                                }
                                else if (mail.type == 2 && mail.durationSeconds > 0) {
                                    GameCanvas.addDialog(51, -1, new StringBuffer().append("\u6b64\u90ae\u4ef6\u9700\u8981\u5411\u5bf9\u65b9\u652f\u4ed8:").append(mail.durationSeconds).append("\u91d1\u94b1,\u60a8\u786e\u8ba4\u8981\u63a5\u53d7\u5417\uff1f").toString(), 1);
                                    GameCanvas.pendingMail = mail;
                                }
                                else {
                                    mail.respond();
                                }
                            }
                            else if (s.equals("\u62d2\u7edd")) {
                                // This label answers with status 2 straight away.
                                mail.status = 2;
                                mail.respond();
                            }
                            // The menu is closed for every label, before the reply check below.
                            closeCurrentMenu();
                            if (s.equals("\u56de\u590d")) {
                                // The reply target is built from senderId with titleText as its
                                // name.
                                final GuildMember sender = new GuildMember(mail.senderId);
                                sender.name = mail.titleText;
                                dispatch(235, sender);
                            }
                            break;
                        }
                        case 10: {
                            // Split the label into its text and its trailing digits
                            int length;
                            char c;
                            // Walks back from the end over trailing digits, so "ab12" gives length
                            // 2, label "ab" and digits "12". The label must contain at least one
                            // non-digit character, because an all-digit label reaches charAt(-1).
                            for (length = s.length(), c = s.charAt(length - 1); c >= '0' && c <= '9' && --length >= 0; c = s.charAt(length - 1)) {}
                            final String label = s.substring(0, length);
                            final String digits = s.substring(length, s.length());
                            if (label.equals("\u91cd\u7f6e\u6e05\u7a7a")) {
                                // Resetting sets value 0, flag -1 and empty text in every cell.
                                for (int row = 0; row < ActionHandler.cellValues.length; ++row) {
                                    for (int col = 0; col < ActionHandler.cellValues[row].length; ++col) {
                                        ActionHandler.cellValues[row][col] = 0;
                                        ActionHandler.cellFlags[row][col] = -1;
                                        ActionHandler.cellTexts[row][col] = "";
                                    }
                                }
                                openMenu(session.menuId);
                            }
                            else if (label.equals("\u6062\u590d\u9ed8\u8ba4")) {
                                // The default arrays must have the same shape as the cell arrays.
                                for (int row = 0; row < ActionHandler.cellValues.length; ++row) {
                                    for (int col = 0; col < ActionHandler.cellValues[row].length; ++col) {
                                        ActionHandler.cellValues[row][col] = ActionHandler.defaultValues[row][col];
                                        ActionHandler.cellFlags[row][col] = ActionHandler.defaultFlags[row][col];
                                        ActionHandler.cellTexts[row][col] = ActionHandler.defaultTexts[row][col];
                                    }
                                }
                                openMenu(session.menuId);
                            }
                            else if (label.equals("\u8bbe\u7f6e") && !digits.equals("")) {
                                // The trailing digits are passed on as a string, and then
                                // labels[0] is set.
                                dispatch(178, (Object) digits);
                                session.labels[0] = "\u8bbe\u7f6e";
                            }
                            break;
                        }
                        case 275: {
                            if (s.equals("\u52a0\u5165")) {
                                byte camp = -1;
                                final int[] counts = { GameCanvas.slotThree, GameCanvas.lastPlayerIndex };
                                final String[] factions = { "\u7ea2\u65d7\u52bf\u529b", "\u84dd\u65d7\u52bf\u529b" };
                                // camp indexes factions, which has two entries, so it must end up
                                // as 0 or 1.
                                for (int i = 0; i < ActionHandler.selectedCategories.length; ++i) {
                                    if (ActionHandler.selectedCategories[i] == 1) {
                                        camp = (byte)i;
                                    }
                                }
                                if (camp == -1) {
                                    GameCanvas.addDialog(-1, 1, "\u8bf7\u9009\u62e9\u8981\u52a0\u5165\u7684\u9635\u8425", -1);
                                    return;
                                }
                                // Dialog 166 receives camp as its argument.
                                GameCanvas.addDialog(166, camp, new StringBuffer().append("\u786e\u5b9a\u52a0\u5165\u3010").append(factions[camp]).append("\u3011?").toString(), 1);
                            }
                            else if (s.equals("\u968f\u673a\u52a0\u5165")) {
                                final Object[] campInfo = (Object[])session.selection;
                                // The selection must be an Object[] whose third element is a Byte;
                                // the payload is {1, that byte, 3}.
                                GameCanvas.postEvent(new byte[] { 1, ((Byte) campInfo[2]).byteValue(), 3 }, 166);
                            }
                            break;
                        }
                        case 192: {
                            if (s.equals("\u6e38\u620f\u767b\u9646")) {
                                handleKey(-6);
                            }
                            else if (s.equals("\u8d26\u53f7\u6ce8\u518c")) {
                                // The log is cleared before menu 191 opens, the menu checked by
                                // the type-2 branch.
                                chatLog.clear();
                                GameCanvas.addDialogByType(-101, 1, buildSignupText(), 1, (byte)5);
                                dispatch(191, (Object) null);
                            }
                            else if (s.equals("UC\u8d26\u53f7\u6ce8\u518c")) {
                                Tribe.UCLogin();
                            }
                            break;
                        }
                        case 196: {
                            if (s.equals("\u5145\u503c\u5e2e\u52a9")) {
                                GameCanvas.addDialogByType(-15, -1, GameCanvas.chargeHelpText, 1, (byte)3);
                            }
                            else if (s.equals("\u8d26\u53f7\u5145\u503c")) {
                                // searchText is reused here as the event 115 payload.
                                GameCanvas.postEvent(ActionHandler.searchText, 115);
                            }
                            else if (s.equals("\u8d2d\u4e70\u9a8c\u8bc1\u7801")) {
                                SmsSender.sendSms(GameCanvas.userName, GameCanvas.password);
                            }
                            break;
                        }
                    }
                }
            }
        }
        else {
            // With no entries, the pending key code is passed straight on as the pending action.
            GameCanvas.pendingAction = GameCanvas.pendingKeyCode;
        }
    }
    
}
