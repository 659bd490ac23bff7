import java.io.DataInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ActionHandler extends BasePanel {

    // Texts typed into the forms that buildMenu lays out; storeInput writes them, handleCommand
    // and handleKey send them. attachmentText holds "<物品id数量n>" of the item picked from the bag.
    static String attachmentText = "", priceInput = "", moneyInput = "", messageBody = "", titleInput = "";
    static String levelInput = "", inputValue = "", bodyInput = "";
    static String oldSecret = "", newSecret = "", repeatSecret = "", phoneNumber = "", cardPassword = "";
    // Marks of the <选择> rows of the open form (1 = chosen) and the values they stand for.
    static byte[] selections;
    static int[] choiceValues;
    static byte[] selectedEntries = new byte[5];
    // Link rows of the open form by type, as {index in the log, key[1]}; see splitByCategory.
    static Vector inputEntries = new Vector();
    static Vector choiceEntries = new Vector();
    static Vector typeTwentyEntries = new Vector();
    // Direct trade window (menu 243): five slots per side, then my payment and theirs.
    static String[] myTradeSlots = new String[5];
    static String[] theirTradeSlots = new String[5];
    static String[] tradePayments = new String[2];
    // Shortcut catalogue of menu 178: 22 fixed functions, slotLimit skill slots from index 22,
    // and the two skill chains (1500, 1501: doAction fires chain id % 1000) last. Icons 4 to 24 are the function icons.
    static int slotLimit = 6;
    static int[] slotIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 1000, 10, 163, 179, 180, 181, 182, 211, 212, 213, 214, 215, 203,
        -1, -1, -1, -1, -1, -1, 1500, 1501};
    static int[] slotIcons = {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 55,
        -1, -1, -1, -1, -1, -1, 13, 13};
    static String[] slotLabels = {"\u4eba\u7269", "\u4efb\u52a1", "\u793e\u4ea4", "\u5546\u57ce", "\u5bfb\u8def", "\u5145\u503c",
        "\u8bbe\u7f6e", "\u5730\u56fe", "\u90ae\u4ef6", "\u666e\u901a\u653b\u51fb", "\u6309\u952e", "\u804a\u5929",
        "\u4e0a\u79fb", "\u4e0b\u79fb", "\u5de6\u79fb", "\u53f3\u79fb", "\u4ea4\u4e92", "\u6700\u8fd1\u76ee\u6807",
        "\u9009\u62e9\u961f\u53cb", "\u751f\u547d\u836f\u54c1", "\u5185\u529b\u836f\u54c1", "\u6218\u9a6c", "", "", "", "", "", "", "", ""};
    // What 恢复默认 on menu 10 puts back into the hotkey bars.
    static int[][] defaultHotkeyIds = {{1000, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}};
    static int[][] defaultHotkeyIcons = {{13, -1, -1, -1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1, -1, -1, -1}};
    static String[][] defaultHotkeyLabels = {{"<\u56fe\u680713>\u666e\u901a\u653b\u51fb", "", "", "", "", "", "", "", ""}, {"", "", "", "", "", "", "", "", ""}};
    // Names shown for the four values of speedLevel in the settings menu.
    static String[] speedNames = {"\u901f\u5ea6:\u6162", "\u901f\u5ea6:\u4e2d", "\u901f\u5ea6:\u5feb", "\u901f\u5ea6:\u6781\u5feb"};
    // Player the open chat or member menu acts on.
    static GuildMember selectedMember;
    static int selectedMailId;
    static int pendingSlot = -1;
    static int loginStage;
    static int cycleIndex;
    static int menuListOffset;
    static boolean moved;

    public static void refreshSlots() {
        if (Skill.entries.isEmpty()) {
            // 清空所有技能槽
            for (int i = 0; i < slotLimit; i++) {
                // Skill slots start at index 22; the first slotLimit entries from there belong to
                // skills.
                slotIds[22 + i] = -1;
                slotIcons[22 + i] = -1;
                slotLabels[22 + i] = "";
            }
            // 清空战斗网格中的技能引用
            for (int i = 0; i < hotkeyIds.length; i++) {
                for (int j = 0; j < hotkeyIds[i].length; j++) {
                    // Grid ids above 1000 are skill references (1000 + skill id). The id 1000
                    // itself is the fixed attack entry and is kept.
                    if (hotkeyIds[i][j] > 1000) {
                        hotkeyIds[i][j] = -1;
                        hotkeyIcons[i][j] = -1;
                        hotkeyLabels[i][j] = "";
                    }
                }
            }
            // With no skills, the id 203 at the corner cell is replaced by the id 1000 entry.
            if (hotkeyIds[0][0] == 203) {
                hotkeyLabels[0][0] = "<\u56fe\u680713>\u666e\u901a\u653b\u51fb";
                hotkeyIcons[0][0] = 13;
                hotkeyIds[0][0] = 1000;
            }
            return;
        }
        // 根据已解锁技能填充槽位
        for (int i = 0; i < slotLimit; i++) {
            slotIds[22 + i] = -1;
            slotIcons[22 + i] = -1;
            slotLabels[22 + i] = "";
        }
        int slotIdx = 0;
        for (int i = 0; i < Skill.entries.size(); i++) {
            Skill skill = (Skill) Skill.entries.elementAt(i);
            // Skills with a zero argCountTable entry get no slot. Any skills past slotLimit are
            // dropped.
            if (PacketBuilder.argCountTable[skill.id] != 0 && slotIdx < slotLimit) {
                // Skill 7, for example, becomes id 1007 and icon 307.
                slotIds[22 + slotIdx] = 1000 + skill.id;
                slotIcons[22 + slotIdx] = 300 + skill.id;
                slotLabels[22 + slotIdx] = skill.name;
                slotIdx++;
            }
        }
        // 清除已不存在的技能引用
        for (int i = 0; i < hotkeyIds.length; i++) {
            for (int j = 0; j < hotkeyIds[i].length; j++) {
                if (hotkeyIds[i][j] > 1000) {
                    int skillId = hotkeyIds[i][j] - 1000;
                    for (int s = 0; s < Skill.entries.size(); s++) {
                        Skill skill = (Skill) Skill.entries.elementAt(s);
                        // A match breaks out before the last-entry check, so a cell is cleared
                        // only when no entry matched.
                        if (skillId == skill.id && skill.level > 0 && PacketBuilder.argCountTable[skill.id] != 0) break;
                        // Skill ids 500–501 (grid ids 1500–1501) are always kept.
                        if (skillId >= 500 && skillId <= 501) break;
                        if (s == Skill.entries.size() - 1) {
                            hotkeyIds[i][j] = -1;
                            hotkeyIcons[i][j] = -1;
                            hotkeyLabels[i][j] = "";
                        }
                    }
                }
            }
        }
        // 恰好4个技能时的自动布局
        if (Skill.entries.size() == 4) {
            for (int i = 0; i < Skill.entries.size(); i++) {
                Skill skill = (Skill) Skill.entries.elementAt(i);
                if (PacketBuilder.argCountTable[skill.id] != 0 && skill.level > 0) {
                    hotkeyIds[1][1 + i] = 1000 + skill.id;
                    hotkeyIcons[1][1 + i] = 300 + skill.id;
                    hotkeyLabels[1][1 + i] = "<\u56fe\u6807" + (300 + skill.id) + ">" + skill.name;
                }
            }
            // This runs only once, because firstHotkeyPending is cleared after the first key is set.
            if (firstHotkeyPending) {
                if (GameOptions.hasWarHorse) {
                    hotkeyLabels[0][0] = "<\u56fe\u680755>\u6218\u9a6c";
                    hotkeyIcons[0][0] = 55;
                    hotkeyIds[0][0] = 203;
                } else {
                    hotkeyLabels[0][0] = "<\u56fe\u680713>\u666e\u901a\u653b\u51fb";
                    hotkeyIcons[0][0] = 13;
                    hotkeyIds[0][0] = 1000;
                }
                firstHotkeyPending = false;
            }
        }
    }

    public static void resetStrings() {
        attachmentText = "";
        priceInput = "";
        moneyInput = "";
        messageBody = "";
        titleInput = "";
        Screen.inputText = null;
    }

    public static void resetFields() {
        levelInput = "";
        inputValue = "";
        bodyInput = "";
        selections = null;
        choiceValues = null;
        selectedEntries = null;
    }

    private static void clearTextFields() {
        oldSecret = "";
        newSecret = "";
        repeatSecret = "";
    }

    public static void resetExchangeCounts() {
        for (int i = 0; i < myTradeSlots.length; i++) {
            myTradeSlots[i] = "<\u4ea4\u6362\u6570\u91cf0>";
            theirTradeSlots[i] = "<\u4ea4\u6362\u6570\u91cf0>";
        }
        for (int i = 0; i < tradePayments.length; i++) {
            tradePayments[i] = "";
        }
    }

    /**
     * All state this class reads and writes here is static, so every build acts on the one shared
     * menuState and the shared Screen panels rather than on an instance.
     */

   // Builds the content of the menu with the given id once it has become the current menu.
   // List menus keep {labels, disabled flags, key codes, action ids[, parameters]} followed by their payload.
   public static void buildMenu(int menuId) {
      // Building is a no-op unless the requested id is the menu currently on top, so a late call
      // for a menu already replaced cannot overwrite the newer menu's data.
      if(ActionHandler.menuState.menuId != menuId) {
         return;
      }
      MenuState target;
      Object value;
      // Three exits leave this block. A plain break stores extra into wrapper[slot] and then sets
      // target.data = value. A break assign skips that store and sets target.data to value as is.
      // A return leaves data either untouched or already written by the case itself.
      assign: {
         Object wrapper;
         int slot;
         Object extra;
         switch(menuId) {
         case 1: {
            // Each label starts with the digit whose key code sits at the same index in keys, so
            // the three arrays must stay the same length and in the same order.
            String[] labels = {"0.\u4fe1\u606f", "1.\u5305\u88f9", "2.\u9053\u5177", "3.\u52a0\u70b9", "4.\u6b66\u529f", "5.\u624b\u827a", "6.\u6218\u9a6c", "7.\u9501\u5b9a", "8.\u89e3\u9501", "9.\u5bc6\u7801"};
            // 48 to 57 are the character codes of '0' to '9', the digit keys; a row with key -1
            // elsewhere has no digit shortcut.
            int[] keys = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
            int[] actions = {13, 14, 272, 15, 16, 75, 277, 245, 246, 208};
            boolean[] disabled = new boolean[labels.length];
            // Only the last row (action 208) depends on Tribe.UCConect(); the others are always
            // enabled.
            if(Tribe.UCConect()) {
               disabled[disabled.length - 1] = true;
            }
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            // The previous data becomes slot 1, so the code that handles a chosen row still
            // reaches the object this menu was opened with.
            extra = ActionHandler.menuState.data;
            break;
         }
         case 2: {
            ActionHandler.menuState.titles[0] = "\u4efb\u52a1";
            ActionHandler.menuState.step = 0;
            // The payload is the live registry Vector, not a snapshot; row i (from 1) maps to
            // registry element i - 1.
            Vector registry = Quest.registry;
            ActionHandler.menuState.data = Quest.registry;
            // Row 0 is a fixed entry with action 22, so labels and actions are one longer than the
            // registry. An empty registry still yields that one row.
            String[] labels = new String[registry.size() + 1];
            // statuses has no slot for row 0, which is why the loop writes statuses[i - 1] for
            // label i.
            int[] statuses = new int[registry.size()];
            int[] actions = new int[labels.length];
            for(int i = 0; i < registry.size() + 1; i++) {
               if(i == 0) {
                  actions[i] = 22;
                  labels[i] = "[\u68c0\u7d22...]";
               } else {
                  actions[i] = 23;
                  Quest quest = (Quest) registry.elementAt(i - 1);
                  labels[i] = quest.name;
                  statuses[i - 1] = quest.status;
               }
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, actions, statuses};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 3: {
            String[] labels = {"1.\u9644\u8fd1", "2.\u597d\u53cb", "3.\u5e2e\u4f1a", "4.\u961f\u4f0d", "5.\u699c\u5355", "6.\u9ed1\u699c", "7.\u4ec7\u654c"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55};
            int[] actions = {25, 26, 27, 28, 136, 29, 30};
            boolean[] disabled = new boolean[labels.length];
            // The guild row is disabled at guild rank 0 and the team row when there are no team
            // members; every other row stays enabled.
            disabled[2] = Player.guildRank == 0;
            disabled[3] = GameCanvas.playerListItems.isEmpty();
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 4: {
            ActionHandler.menuState.titles[0] = "\u5546\u57ce";
            String[] labels = new String[mallSections.size()];
            for(int i = 0; i < labels.length; i++) {
               // Every mallSections element must be an Object[] whose element 0 is the label String,
               // or the cast throws.
               labels[i] = (String) ((Object[]) mallSections.elementAt(i))[0];
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            // The payload is the mallSections Vector itself, so the selected row index is also the
            // element index.
            extra = mallSections;
            break;
         }
         case 5: {
            int objectCount = GameCanvas.mapView.objects.size();
            int positionCount = GameCanvas.mapView.portalIds.length;
            int pointCount = MapPoints.pointNames.length;
            // Rows come in three blocks: positions first, then map objects, then named points.
            // labels, disabled, icons and coords share one index across all three blocks.
            String[] labels = new String[objectCount + positionCount + pointCount];
            boolean[] disabled = new boolean[labels.length];
            int[] icons = new int[labels.length];
            int[][] coords = new int[objectCount + positionCount + pointCount][2];
            for(int i = 0; i < positionCount; i++) {
               labels[i] = GameCanvas.mapView.portalNames[i];
               // A position whose target is zero or negative is shown under a fixed label instead
               // of its own name.
               if(GameCanvas.mapView.portalTargets[i] <= 0) {
                  labels[i] = "\u590d\u6d3b\u70b9";
               }
               // Positions are cell indexes x * tilesPerRow + y, so each pair is {y, x}, as for the
               // named points; an NPC's cell (npcCellX, npcCellY) is x, y and goes in swapped.
               coords[i][0] = GameCanvas.mapView.portalIds[i] % GameCanvas.mapView.tilesPerRow;
               coords[i][1] = GameCanvas.mapView.portalIds[i] / GameCanvas.mapView.tilesPerRow;
               // The icon code depends on the block: 3 for positions, the unit's questMarker for
               // objects and -1 for named points.
               icons[i] = 3;
            }
            for(int i = 0; i < objectCount; i++) {
               MenuEntry entry = (MenuEntry) GameCanvas.mapView.objects.elementAt(i);
               labels[i + positionCount] = entry.title;
               coords[i + positionCount][0] = entry.npcCellY;
               coords[i + positionCount][1] = entry.npcCellX;
               icons[i + positionCount] = entry.unit.questMarker;
            }
            for(int i = 0; i < pointCount; i++) {
               labels[i + positionCount + objectCount] = MapPoints.pointNames[i];
               // pointCells holds flat x,y pairs, so it needs at least twice as many entries as
               // pointNames.
               coords[i + positionCount + objectCount][0] = MapPoints.pointCells[i * 2];
               coords[i + positionCount + objectCount][1] = MapPoints.pointCells[i * 2 + 1];
               icons[i + positionCount + objectCount] = -1;
            }
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, icons};
            wrapper = value;
            slot = 1;
            // The payload here is the coordinate table, not the menu's previous data; the chosen
            // row index selects its x,y pair.
            extra = coords;
            break;
         }
         case 6: {
            ActionHandler.menuState.titles[0] = "\u5145\u503c";
            String[] labels = new String[serverList.size()];
            for(int i = 0; i < labels.length; i++) {
               labels[i] = (String) ((Object[]) serverList.elementAt(i))[0];
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            extra = serverList;
            break;
         }
         case 7: {
            ActionHandler.menuState.titles[0] = "\u7cfb\u7edf\u8bbe\u7f6e";
            ActionHandler.menuState.titles[1] = "\u4fee\u6539";
            String[] labels = {"\u7ec4\u961f\u5f00\u5173", "\u5207\u78cb\u5f00\u5173", "\u9644\u8fd1\u73a9\u5bb6", "\u8ff7\u4f60\u5730\u56fe", "\u5929\u6c14\u5f00\u5173 ", "\u5e7f\u64ad\u5f00\u5173", "\u533a\u57df\u9891\u9053", "\u4e16\u754c\u9891\u9053", "\u5e2e\u4f1a\u9891\u9053", "\u9635\u8425\u9891\u9053", "\u8d38\u6613\u9891\u9053", "\u804a\u5929\u884c\u6570", "\u83dc\u5355\u989c\u8272", "", "\u6eda\u5c4f\u901f\u5ea6"};
            int[] actions = {101, 102, 110, 104, 113, 324, 105, 106, 107, 108, 240, 109, 114, 115, 116};
            // Index 4 is always disabled whatever its flag shows.
            boolean[] disabled = new boolean[labels.length];
            disabled[4] = true;
            for(int i = 0; i < labels.length; i++) {
               // The suffix depends on the row's place counted from the end. The first
               // labels.length - 4 rows (11 of 15) show an on/off state from featureFlags. The
               // last four show visibleRows, themeIndex, a speed name and scrollSpeed. Adding or
               // removing a label shifts which row gets which value.
               if(i < labels.length - 4) {
                  String state = ":\u5173\u95ed";
                  // A featureFlags array shorter than the row count makes the missing rows read as
                  // off instead of throwing.
                  if(GameCanvas.featureFlags.length > i && GameCanvas.featureFlags[i]) {
                     state = ":\u5f00\u542f";
                  }
                  labels[i] = new StringBuffer().append(labels[i]).append(state).toString();
               } else if(i == labels.length - 4) {
                  labels[i] = new StringBuffer().append(labels[i]).append(":").append(ActionHandler.visibleRows).toString();
               } else if(i == labels.length - 3) {
                  labels[i] = new StringBuffer().append(labels[i]).append(":").append(themeIndex).toString();
               } else if(i == labels.length - 2) {
                  // This row's label is empty and has no colon, so it shows only the speed name.
                  // speedLevel must be non-negative and speedNames needs at least four entries for
                  // the modulo to stay in range.
                  labels[i] = new StringBuffer().append(labels[i]).append(speedNames[speedLevel % 4]).toString();
               } else if(i == labels.length - 1) {
                  labels[i] = new StringBuffer().append(labels[i]).append(":").append(scrollSpeed).toString();
               }
            }
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 8:
            // This scans for the current map name and puts the cursor on its column and row; with
            // no match the cursor keeps its old place.
            for(int row = 0; row < labelGrid.length; row++) {
               int col = 0;
               while(col < labelGrid[row].length) {
                  if(!GameCanvas.mapView.name.equals(labelGrid[row][col])) {
                     col++;
                     continue;
                  }
                  ActionHandler.menuState.cursorX = col;
                  ActionHandler.menuState.cursorY = row;
                  ActionHandler.menuState.selectedIndex = col;
                  ActionHandler.menuState.selectedGroup = row;
                  // This break leaves only the inner while, so the outer loop goes on through
                  // later rows and a match found later overwrites an earlier one.
                  break;
               }
            }
            // The map menu keeps its data; only the cursor fields change.
            return;
         case 9: {
            ActionHandler.menuState.titles[0] = "\u90ae\u4ef6";
            String[] labels = {"\u6536\u5feb\u9012\u7bb1", "\u53d1\u8d27\u6e05\u5355"};
            int[] actions = {117, 118};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 10: {
            ActionHandler.menuState.titles[0] = "\u5feb\u6377\u952e\u8bbe\u7f6e";
            // This is the common dialog content box: x 10, y 9 + lineHeight + 7, width screenWidth
            // - 23, height screenHeight - 18 - 2 * lineHeight + 2 - 14. For example, on 240x320
            // with lineHeight 16 that is y 32, width 217, height 258.
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            // clearX is where the second button would start so that it ends 10 pixels before the
            // right edge.
            int clearX = panel.width - Screen.font.stringWidth("\u6062\u590d\u9ed8\u8ba4") - 10;
            int clearWidth = Screen.font.stringWidth("\u91cd\u7f6e\u6e05\u7a7a");
            String buttonLine = new StringBuffer().append("<\u989c\u8272ffff00><\u786e\u5b9a\u6062\u590d\u9ed8\u8ba4><\u5b9a\u4f4d").append(clearX).append("><\u786e\u5b9a\u91cd\u7f6e\u6e05\u7a7a>").toString();
            // When that place would be left of where the first button ends, the positioning tag is
            // dropped and both buttons follow each other with no fixed offset.
            if(clearX < clearWidth) {
               buttonLine = "<\u989c\u8272ffff00><\u786e\u5b9a\u6062\u590d\u9ed8\u8ba4><\u786e\u5b9a\u91cd\u7f6e\u6e05\u7a7a>";
            }
            int width = panel.width;
            panel.setTitle("<\u989c\u8272ffffff>\u5728\u6e38\u620f\u8fc7\u7a0b\u4e2d\u63090\u952e\u5207\u6362\u5feb\u6377\u6280\u80fd\u952e\u3002");
            panel.addLine(buttonLine);
            // barX centres each bar heading in the panel width.
            int barX = (width - Screen.font.stringWidth("\u5feb\u6377\u680f1")) / 2;
            int keyWidth = Screen.font.stringWidth("1\u952e") + 4;
            int setWidth = Screen.font.stringWidth("\u8bbe\u7f6e") + 4;
            for(int bar = 0; bar < hotkeyLabels.length; bar++) {
               for(int key = 0; key < hotkeyLabels[bar].length; key++) {
                  if(key == 0) {
                     panel.addLine(new StringBuffer().append("<\u989c\u8272597D88><\u7ebf\u6846").append(width).append(",0,><\u5b9a\u4f4d").append(barX).append("><\u989c\u8272ffffff>\u5feb\u6377\u680f").append(bar + 1).toString());
                  }
                  // The button id is key + 1 + 10 * bar, for example bar 0 key 0 gives 1 and bar 1
                  // key 2 gives 13. Ids stay unique only while each bar has at most ten keys.
                  panel.addLine(new StringBuffer().append("<\u989c\u8272597D88><\u7ebf\u6846").append(width).append(",2,").append(keyWidth).append(",").append(width - setWidth).append(",><\u989c\u8272ffffff><\u5b9a\u4f4d4>").append(key + 1).append("\u952e<\u5b9a\u4f4d").append(4 + keyWidth).append(">").append(hotkeyLabels[bar][key]).append("<\u5b9a\u4f4d").append(width - setWidth + 2).append("><\u989c\u8272ffff00><\u786e\u5b9a\u8bbe\u7f6e").append(key + 1 + 10 * bar).append(">").toString());
               }
            }
            // The temporary ChatLog only lays the lines out; its lines and buttons are handed to
            // the shared dialogPanel after that panel is reset.
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            return;
         }
         case 11:
            ActionHandler.menuState.titles[0] = "\u5e2e\u52a9";
            Screen.dialogPanel.setTitle("\u300a\u4fa0\u4e49OL\u300b\u662f\u4e00\u6b3e\u5177\u6709\u6d53\u539a\u6b66\u4fa0\u6587\u5316\u7684\u591a\u4eba\u5728\u7ebf\u89d2\u8272\u626e\u6f14\u7c7b\u624b\u673a\u7f51\u6e38.\u6e38\u620f\u91cd\u73b0\u4e86\u4e00\u4e2a\u5145\u65a5\u7740\u5200\u5149\u5251\u5f71,\u6069\u6028\u60c5\u4ec7\u7684\u6b66\u4fa0\u4e16\u754c\uff1b\u62e5\u6709\u4e30\u5bcc\u7684\u4efb\u52a1\u60c5\u8282\u3001\u88c5\u5907\u5236\u9020\u3001\u62dc\u5e08\u6536\u5f92\u3001\u7ed3\u4e49\u7ed3\u5a5a\u3001\u5347\u7ea7\u5750\u9a91\u3001\u5207\u78cb\u6253\u64c2\u3001\u5e2e\u4f1a\u5927\u6218\u3001\u653b\u5360\u738b\u57ce\u7b49\u7279\u8272\u7cfb\u7edf\u3002\r\n\u64cd\u4f5c\u6307\u5357\r\n\u5728 \u7cfb\u7edf\u83dc\u5355-\u6309\u952e \u6309\u7167\u81ea\u5df1\u4e60\u60ef\u7684\u65b9\u5f0f\u8bbe\u7f6e\u5feb\u6377\u952e.\r\n\u65b9\u5411\u952e-\u89d2\u8272\u79fb\u52a8\r\n\u5de6\u8f6f\u952e-\u653b\u51fb,\u786e\u5b9a\r\n\u53f3\u8f6f\u952e-\u7cfb\u7edf\u83dc\u5355\u3001\u8fd4\u56de\r\nOK\u952e-\u786e\u5b9a\u3001\u9009\u62e9\u524d\u65b9\u76ee\u6807\r\n*\u952e-\u804a\u5929\u5ba4\r\n0\u952e-\u5207\u6362\u5feb\u6377\u680f");
            ActionHandler.menuState.titles[0] = "\u6e38\u620f\u5e2e\u52a9";
            return;
         case 12: {
            String[] labels = {"1.\u767b\u9646\u754c\u9762", "2.\u9000\u51fa\u6e38\u620f"};
            int[] keys = {49, 50};
            int[] actions = {186, 209};
            boolean[] disabled = new boolean[labels.length];
            // These submenus write data directly in the same {descriptor, previous data} shape
            // that the shared store path builds.
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 13: {
            Player self = Player.self;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u7ea7\u522b  <\u6570\u91cf").append(self.characterLevel).append("><\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u9b45\u529b  <\u6570\u91cf").append(Player.charm).append(">").toString());
            panel.addLine(new StringBuffer().append("\u5584\u6076  <\u6570\u91cf").append(Player.karma).append("><\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u519b\u529f  <\u6570\u91cf").append(Player.merit).append(">").toString());
            panel.addLine(new StringBuffer().append("\u8363\u8a89  <\u6570\u91cf").append(Player.honor).append("><\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u7ecf\u9a8c  <\u5dee\u503c").append(Player.expCurrent).append(",").append(Player.expNext).append(">").toString());
            // Camp 0 gets one fixed label and every other value gets the second.
            String camp = self.classId / 2 == 0 ? "\u6b66\u6797\u4e16\u5bb6" : "\u6c5f\u6e56\u8c6a\u6770";
            panel.addLine(new StringBuffer().append("\u9635\u8425  ").append(camp).toString());
            // School values below 2 show a placeholder; higher values index schoolNames from 0, so
            // school 2 maps to schoolNames[0].
            String school = self.getStats().jobClass < 2 ? "\u65e0" : MenuEntry.schoolNames[self.getStats().jobClass - 2];
            panel.addLine(new StringBuffer().append("\u95e8\u6d3e  ").append(school).toString());
            // These string fields must be non-null because equals is called on them; an empty
            // string shows the placeholder.
            String title = self.title.equals("") ? "\u65e0" : self.title;
            panel.addLine(new StringBuffer().append("\u79f0\u53f7  ").append(title).toString());
            String eventTitle = self.eventTitle.equals("") ? "\u65e0" : self.eventTitle;
            panel.addLine(new StringBuffer().append("\u6d3b\u52a8\u79f0\u53f7  ").append(eventTitle).toString());
            String martialPost = self.martialPost.equals("") ? "\u65e0" : self.martialPost;
            panel.addLine(new StringBuffer().append("\u6b66\u804c  ").append(martialPost).toString());
            String spouse = Player.spouse.equals("") ? "\u65e0" : Player.spouse;
            panel.addLine(new StringBuffer().append("\u914d\u5076  ").append(spouse).toString());
            String closeFriend = Player.closeFriend.equals("") ? "\u65e0" : Player.closeFriend;
            panel.addLine(new StringBuffer().append("\u4eb2\u5bc6  ").append(closeFriend).toString());
            String mentor = Player.mentor.equals("") ? "\u65e0" : Player.mentor;
            panel.addLine(new StringBuffer().append("\u5e08\u5085  ").append(mentor).toString());
            String seniority = Player.seniority.equals("") ? "\u65e0" : Player.seniority;
            panel.addLine(new StringBuffer().append("\u8d44\u5386  ").append(seniority).toString());
            panel.addLine(Player.displayName);
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            return;
         }
         case 14:
         case 42:
         case 198:
         case 296:
            // For these ids the data becomes the player object itself, with no descriptor wrapper.
            target = ActionHandler.menuState;
            value = Player.self;
            break assign;
         case 15:
         case 19: {
            // The six stat bonuses are cleared before the panel opens, so totals start from zero
            // for this view.
            Player.strengthBonus = 0;
            Player.constitutionBonus = 0;
            Player.physiqueBonus = 0;
            Player.insightBonus = 0;
            Player.agilityBonus = 0;
            Player.potentialBonus = 0;
            int height;
            int margin;
            // menuState.id equals menuId here because of the guard, so this picks between ids 15
            // and 19. Id 15 keeps four bar heights free below the panel and uses a smaller margin.
            if(ActionHandler.menuState.menuId == 15) {
               height = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - Screen.fontHeight - Screen.fontHeight * 3;
               margin = 16;
            } else {
               height = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2;
               margin = 25;
            }
            Screen.dialogPanel.setBounds(10, 9 + Screen.rowHeight + 4, Screen.screenWidth - 23, height - margin);
            return;
         }
         case 16: {
            ActionHandler.menuState.titles[1] = "\u83dc\u5355";
            byte maxStage = 0;
            byte maxTier = 0;
            // This takes the largest maxStage and maxTier over all configs as byte values.
            for(int i = 0; i < Skill.entries.size(); i++) {
               Skill config = (Skill) Skill.entries.elementAt(i);
               if(maxStage < config.gridX) {
                  maxStage = config.gridX;
               }
               if(maxTier < config.gridY) {
                  maxTier = config.gridY;
               }
            }
            // The stored values are the maxima plus one, used as counts. With no configs the data
            // is {1, 1}.
            ActionHandler.menuState.data = new int[]{maxStage + 1, maxTier + 1};
            return;
         }
         case 17:
         case 68:
         case 69:
         case 71:
         case 72:
         case 137:
         case 140:
         case 145:
         case 146:
         case 270:
         case 271:
            // Pending messages are dropped before event 99 is posted with the current data; the
            // menu's own data is left as is.
            GameCanvas.pendingMessages.removeAllElements();
            GameCanvas.postEvent(ActionHandler.menuState.data, 99);
            return;
         case 18: {
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            // selections is shared by several forms and is created only when null. types has nine
            // entries, so an array left over from another form must not be longer than nine.
            if(selections == null) {
               selections = new byte[9];
            }
            int halfX = (Screen.screenWidth - 23) / 2;
            String[] types = {"\u5e3d\u5b50", "\u9774\u5b50", "\u8863\u670d", "\u62a4\u8155", "\u6212\u6307", "\u9879\u94fe", "\u4f69\u9970", "\u6b66\u5668", "\u5176\u5b83"};
            panel.setTitle("\u7269\u54c1\u7c7b\u578b\uff1a");
            // The loop walks two entries at a time: entry i goes in the left column and entry i +
            // 1 at the half-width position, with an odd last entry alone on its row.
            for(int i = 0; i < selections.length; i += 2) {
               String second = "";
               if(i + 1 < selections.length) {
                  second = new StringBuffer().append("<\u5b9a\u4f4d").append(halfX).append("><\u9009\u62e9").append(selections[i + 1]).append(">").append(types[i + 1]).toString();
               }
               panel.addLine(new StringBuffer().append("<\u9009\u62e9").append(selections[i]).append(">").append(types[i]).append(second).toString());
            }
            panel.addLine(new StringBuffer().append("\u7b49\u7ea7\uff1a<\u8f93\u5165\u6587\u5b57").append(levelInput).append(">").toString());
            panel.addLine(new StringBuffer().append("\u540d\u79f0\uff1a<\u8f93\u5165\u6587\u5b57").append(inputValue).append(">").toString());
            panel.addLine("<\u786e\u5b9a\u641c\u7d22>");
            panel.addLine("<\u786e\u5b9a\u5df2\u62cd\u5356>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 20: {
            String[][] labelSets = {{"1.\u67e5\u770b", "2.\u4e22\u5f03"}, {"1.\u4f7f\u7528", "2.\u67e5\u770b", "3.\u4e22\u5f03"}, {"1.\u88c5\u5907", "2.\u67e5\u770b", "3.\u5bf9\u6bd4", "4.\u4e22\u5f03"}, {"1.\u5378\u8f7d", "2.\u67e5\u770b"}};
            int[][] keySets = {{49, 50}, {49, 50, 51}, {49, 50, 51, 52}, {49, 50}};
            int[][] actionSets = {{21, 76}, {77, 21, 76}, {78, 21, 216, 76}, {79, 21}};
            // The parent's selectedGroup minus 2 picks one of four row sets, so it must be 2 to 5.
            boolean[] disabled = new boolean[labelSets[ActionHandler.menuState.parent.selectedGroup - 2].length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labelSets[ActionHandler.menuState.parent.selectedGroup - 2], disabled, keySets[ActionHandler.menuState.parent.selectedGroup - 2], actionSets[ActionHandler.menuState.parent.selectedGroup - 2]};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 21: {
            // When opened from menu 250 the data is an ItemStack and is first reduced to its
            // ItemData.
            if(ActionHandler.menuState.parent.menuId == 250) {
               ActionHandler.menuState.data = ((ItemStack) ActionHandler.menuState.data).data;
            }
            // Parents 287 and 288 pass an Object[] whose element 0 is an ItemStack; every other
            // parent passes ItemData directly.
            if(ActionHandler.menuState.parent.menuId != 288 && ActionHandler.menuState.parent.menuId != 287) {
               ItemData item = (ItemData) ActionHandler.menuState.data;
               // For parents 40, 99 and 92, when the grandparent's group is 1, the item is looked
               // up again by id through ItemData.findById. The grandparent must therefore exist in
               // that case.
               if((ActionHandler.menuState.parent.menuId == 40 || ActionHandler.menuState.parent.menuId == 99 || ActionHandler.menuState.parent.menuId == 92) && ActionHandler.menuState.parent.parent.selectedGroup == 1) {
                  item = ItemData.findById(item.itemId);
               }
               target = ActionHandler.menuState;
               value = item;
               break assign;
            }
            Object[] data = (Object[]) ActionHandler.menuState.data;
            target = ActionHandler.menuState;
            value = ((ItemStack) data[0]).data;
            break assign;
         }
         case 22:
            ActionHandler.menuState.titles[1] = "\u5237\u65b0";
            // As for the lists of 99: the old lines go first, or the list shows them instead of the answer.
            GameCanvas.pendingMessages.removeAllElements();
            GameCanvas.postEvent(null, 91);
            return;
         case 23: {
            Quest quest = (Quest) ActionHandler.menuState.data;
            // Checks run in order and the first match sets the soft-key title. Unless opened from
            // menu 24, any status that is neither a multiple of 10 nor 18 gets the first title.
            // For example, status 9 from menu 2 gets that title, while from menu 24 it falls
            // through to its own rule.
            if(ActionHandler.menuState.parent.menuId != 24 && quest.status % 10 != 0 && quest.status != 18) {
               ActionHandler.menuState.titles[1] = "\u5220\u9664\u8be5\u4efb\u52a1";
               return;
            }
            // Status 0, 10, 20 and every other multiple of 10 share one title.
            if(quest.status % 10 == 0) {
               ActionHandler.menuState.titles[1] = "\u63a5\u53d7\u4efb\u52a1";
               return;
            }
            if(quest.status == 18) {
               ActionHandler.menuState.titles[1] = "\u89e6\u53d1\u4efb\u52a1";
               return;
            }
            // Statuses 7 and 8 share the title at the end of this block. Status 9 and status 1
            // each have their own. Statuses 2 and 4 share another, and any other status gets the
            // fallback.
            if(quest.status != 8 && quest.status != 7) {
               if(quest.status == 9) {
                  ActionHandler.menuState.titles[1] = "\u4e0b\u4e00\u9875";
                  return;
               }
               if(quest.status == 1) {
                  ActionHandler.menuState.titles[1] = "\u5df2\u63a5\u53d7\u4efb\u52a1";
                  return;
               }
               if(quest.status != 2 && quest.status != 4) {
                  ActionHandler.menuState.titles[1] = "\u8fd4\u56de";
                  return;
               }
               ActionHandler.menuState.titles[1] = "\u5b8c\u6210";
               return;
            }
            ActionHandler.menuState.titles[1] = "\u7ee7\u7eed\u67e5\u770b";
            return;
         }
         case 24: {
            GameCanvas.choiceSubmitted = false;
            MenuEntry entry;
            // The target's entry takes precedence. Without a target the last remembered entry is
            // reused, and whichever is chosen is stored back into pendingValue.
            ActionHandler.pendingValue = entry = Player.playerState.targetNpc == null ? (MenuEntry) ActionHandler.pendingValue : Loader.findMenuEntry(Player.playerState.targetNpc.uid);
            boolean found = false;
            Quest foundQuest = null;
            if(entry != null) {
               // Rows are the entry's actions followed by pending players; indexes map each action
               // row back to its place in entry.actions.
               String[] labels = new String[entry.actions.size() + GameCanvas.pendingPlayers.size()];
               int[] indexes = new int[labels.length];
               int[] statuses = new int[labels.length];
               for(int i = 0; i < entry.actions.size(); i++) {
                  Object[] action = (Object[]) entry.actions.elementAt(i);
                  byte kind = ((Byte) action[0]).byteValue();
                  indexes[i] = i;
                  // Non-quest rows and player rows carry status -1, so only quest rows show a
                  // quest state.
                  statuses[i] = -1;
                  if(kind == 0) {
                     Quest quest = (Quest) action[1];
                     labels[i] = quest.name;
                     // The status is recorded before the changes below, so the row shows the state
                     // the quest had on arrival.
                     statuses[i] = quest.status;
                     // Building the list also advances quest states. Until a quest is found,
                     // status 3 becomes 0 and is chosen, and status 10 becomes 8 and is chosen.
                     // Status 6 becomes 7 without stopping the scan. After the first pick, later
                     // quests are left as they are.
                     if(!found) {
                        if(quest.status == 3) {
                           found = true;
                           foundQuest = quest;
                           quest.status = 0;
                        } else if(quest.status == 6) {
                           quest.status = 7;
                        } else if(quest.status == 10) {
                           found = true;
                           foundQuest = quest;
                           quest.status = 8;
                        }
                     }
                  } else {
                     labels[i] = MenuEntry.describeAction(kind);
                  }
               }
               for(int i = 0; i < GameCanvas.pendingPlayers.size(); i++) {
                  String playerName = (String) ((Object[]) GameCanvas.pendingPlayers.elementAt(i))[1];
                  labels[entry.actions.size() + i] = playerName;
                  statuses[entry.actions.size() + i] = -1;
               }
               boolean[] disabled = new boolean[labels.length];
               // With no entry the data is left unchanged and only a found quest can still open.
               ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, indexes, statuses}, entry};
            }
            if(foundQuest != null) {
               // The found quest opens as its own menu only after this menu's data is in place.
               dispatch(23, foundQuest);
               return;
            }
            return;
         }
         case 25: {
            ActionHandler.menuState.titles[0] = "\u9644\u8fd1\u73a9\u5bb6";
            String[] labels = new String[GameOptions.nearbyPlayers.size()];
            for(int i = 0; i < GameOptions.nearbyPlayers.size(); i++) {
               Npc npc = (Npc) GameOptions.nearbyPlayers.elementAt(i);
               labels[i] = Player.loadPlayer(npc.uid).nickname;
               // The captain suffix takes precedence; the team-member suffix is added only to
               // non-captains in a team.
               if(npc.teamLeader) {
                  labels[i] = new StringBuffer().append(labels[i]).append("(\u961f\u957f)").toString();
               } else if(npc.inTeam) {
                  labels[i] = new StringBuffer().append(labels[i]).append("(\u961f\u5458)").toString();
               }
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            // The payload is the nearbyPlayers Vector, so the row index is the element index.
            extra = GameOptions.nearbyPlayers;
            break;
         }
         case 26:
         case 88:
         case 89: {
            String[] labels = new String[GuildMember.friends.size()];
            boolean[] disabled = new boolean[labels.length];
            for(int i = 0; i < GuildMember.friends.size(); i++) {
               GuildMember member = (GuildMember) GuildMember.friends.elementAt(i);
               labels[i] = member.memberName;
               // Only status 89 counts as online; every other status gets the second suffix and a
               // disabled row.
               if(member.status == 89) {
                  labels[i] = new StringBuffer().append(labels[i]).append("(\u5728\u7ebf)").toString();
               } else {
                  disabled[i] = true;
                  labels[i] = new StringBuffer().append(labels[i]).append("(\u79bb\u7ebf)").toString();
               }
            }
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            extra = GuildMember.friends;
            break;
         }
         case 27:
            ActionHandler.menuState.titles[0] = "\u5e2e\u4f1a";
            // The member list is emptied before the two requests are posted, so the menu starts
            // with no stale members.
            GuildMember.guildMembers.removeAllElements();
            GameCanvas.postEvent(null, 32);
            GameCanvas.postEvent(null, 37);
            return;
         case 28: {
            ActionHandler.menuState.titles[0] = "\u961f\u4f0d";
            // Two fixed rows come before the members, so member i sits at row i + 2, while the
            // payload Vector is indexed from 0.
            String[] labels = new String[GameCanvas.playerListItems.size() + 2];
            int[] actions = new int[labels.length];
            labels[0] = "[\u8ddf\u968f\u961f\u957f]";
            actions[0] = 60;
            labels[1] = "[\u79bb\u5f00\u7ec4\u961f]";
            actions[1] = 62;
            for(int i = 0; i < GameCanvas.playerListItems.size(); i++) {
               labels[i + 2] = ((Player) GameCanvas.playerListItems.elementAt(i)).nickname;
               actions[i + 2] = 61;
               // The first team member is always labelled as captain and the rest as members.
               if(i == 0) {
                  labels[i + 2] = new StringBuffer().append(labels[i + 2]).append("(\u961f\u957f)").toString();
               } else {
                  labels[i + 2] = new StringBuffer().append(labels[i + 2]).append("(\u961f\u5458)").toString();
               }
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, actions};
            wrapper = value;
            slot = 1;
            extra = GameCanvas.playerListItems;
            break;
         }
         case 29: {
            ActionHandler.menuState.titles[0] = "\u9ed1\u699c";
            String[] labels = new String[GuildMember.blacklist.size()];
            // The payload is a new Vector holding the same members, so later changes to the
            // blacklist do not move the rows of an open menu.
            Vector members = new Vector();
            boolean[] disabled = new boolean[labels.length];
            for(int i = 0; i < GuildMember.blacklist.size(); i++) {
               GuildMember member = (GuildMember) GuildMember.blacklist.elementAt(i);
               labels[i] = member.memberName;
               members.addElement(member);
            }
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            extra = members;
            break;
         }
         case 30:
            ActionHandler.menuState.titles[0] = "\u4ec7\u4eba\u540d\u5355";
            GuildMember.enemies.removeAllElements();
            GameCanvas.postEvent(new Byte((byte) 0), 105);
            return;
         case 31: {
            String[] labels = {"1.\u4eba\u7269", "2.\u4efb\u52a1", "3.\u793e\u4ea4", "4.\u5546\u57ce", "5.\u5bfb\u8def", "6.\u5145\u503c", "7.\u8bbe\u7f6e", "8.\u5730\u56fe", "9.\u90ae\u4ef6", "0.\u6309\u952e", "\u804a\u5929", "\u4ea4\u6613", "\u5e2e\u52a9", "\u9000\u51fa"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56, 57, 48, -1, -1, -1, -1};
            int[] actions = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 163, 66, 11, 12};
            // With a session key under three characters and ucEnabled off, the second-to-last row
            // is replaced by the register action 191.
            if(Player.accountName.length() < 3 && !Tribe.ucEnabled) {
               int length = labels.length;
               labels[length - 2] = "\u6ce8\u518c";
               keys[length - 2] = -1;
               actions[length - 2] = 191;
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 32: {
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ItemData.playerShopItems.removeAllElements();
            GameCanvas.postEvent(new Integer(member.id), 95);
            return;
         }
         case 35: {
            ActionHandler.menuState.titles[0] = "\u7269\u54c1\u4ea4\u6613";
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u4ea4\u6613\u7269\u54c1\u65f6\u8bf7\u586b\u5199\u4ef7\u683c\uff01");
            panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append("\u9644\u4ef6:").append(attachmentText).append("<\u5b9a\u4f4d").append(panel.width - 30).append("><\u5305\u88f9>").toString());
            panel.addLine(new StringBuffer().append("\u4ed8\u6b3e:<\u8f93\u5165\u6587\u5b57").append(priceInput).append(">").toString());
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d1\u9001\u90ae\u4ef6>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 38: {
            String[] labels = {"1.\u67e5\u770b", "2.\u804a\u5929", "3.\u5546\u5e97", "4.\u5207\u78cb", "5.\u7ec4\u961f", "6.\u62db\u52df", "7.\u4e3e\u62a5", "8.\u4ea4\u53cb", "9.\u5c4f\u853d"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56, 57};
            int[] actions = {249, 173, 32, 33, 34, 39, 165, 36, 37};
            boolean[] disabled = new boolean[labels.length];
            // && binds before ||. The row is disabled when the scene's thousands part differs from
            // its last three digits (except scene 1109), or when feature flag 1 is off. For
            // example, scene 12012 passes the first test and 3005 fails it. featureFlags needs at
            // least two entries.
            disabled[3] = GameCanvas.currentMapKey / 1000 != GameCanvas.currentMapKey % 1000 && GameCanvas.currentMapKey != 1109 || !GameCanvas.featureFlags[1];
            // A team member who is not the captain cannot use this row; someone outside a team or
            // the captain can.
            disabled[4] = !Player.playerState.teamLeader && Player.playerState.inTeam;
            // Only guild ranks 1 to 3 enable this row.
            disabled[5] = Player.guildRank < 1 || Player.guildRank > 3;
            // The data must be a GuildMember; the row is disabled below level 15 and for one's own
            // id.
            disabled[6] = Player.self.characterLevel < 15 || ((GuildMember) ActionHandler.menuState.data).id == Player.playerState.uid;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 40: {
            String[][] labelSets = {{"1.\u67e5\u770b"}, {"1.\u8d2d\u4e70", "2.\u67e5\u770b", "3.\u5237\u65b0"}};
            int[][] keySets = {{49}, {49, 50, 51}};
            int[][] actionSets = {{21}, {41, 21, 175}};
            // The parent's selectedGroup picks a set directly, so it must be 0 or 1.
            boolean[] disabled = new boolean[labelSets[ActionHandler.menuState.parent.selectedGroup].length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labelSets[ActionHandler.menuState.parent.selectedGroup], disabled, keySets[ActionHandler.menuState.parent.selectedGroup], actionSets[ActionHandler.menuState.parent.selectedGroup]};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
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
            String prompt = "\u8f93\u5165\u6570\u91cf";
            String hint = "";
            // Screen.selectedItem must be set before any of these ids opens; its count is the
            // default amount.
            int amount = Screen.selectedItem.count;
            int quantity = 0;
            if(ActionHandler.menuState.menuId == 98) {
               prompt = "\u8f93\u5165\u51fa\u552e\u4ef7\u683c";
               amount = Screen.selectedItem.data.unitPrice;
            } else if(ActionHandler.menuState.menuId == 131) {
               prompt = "\u8f93\u5165\u4e70\u8fdb\u5355\u4ef7";
               hint = "\u6570\u91cf(1\u624b=100\u91d1)";
               amount = Screen.selectedItem.data.attributes;
               quantity = Screen.selectedItem.amount;
            } else if(ActionHandler.menuState.menuId == 132) {
               prompt = "\u8f93\u5165\u5356\u51fa\u5355\u4ef7";
               hint = "\u6570\u91cf(1\u624b=100\u91d1)";
               amount = Screen.selectedItem.data.attributes;
               quantity = Screen.selectedItem.amount;
            }
            Screen.listBox.autoScroll = true;
            // Ids 131 and 132 get a four-row panel with a price and a quantity field. Every other
            // id gets a three-row panel with the item icon and one amount field.
            if(ActionHandler.menuState.menuId != 131 && ActionHandler.menuState.menuId != 132) {
               int icon = Screen.selectedItem.data.itemId;
               // Category 24 items use icon code -24 and store the item in pendingValue, the same
               // pairing the mail view uses for type 4.
               if(Screen.selectedItem.data.category == 24) {
                  icon = -24;
                  ActionHandler.pendingValue = Screen.selectedItem.data;
               }
               // The panel is centred: on a 240-wide screen the 160-wide panel starts at x 40.
               Screen.listBox.setBounds((Screen.screenWidth - 160) / 2, (Screen.screenHeight - 14 - ChatLog.lineHeight * 3) / 2, 160, ChatLog.lineHeight * 3);
               Screen.listBox.setTitle(new StringBuffer().append("<\u989c\u8272ffffff>").append(prompt).toString());
               Screen.listBox.addLine(new StringBuffer().append("<\u7269\u54c1").append(icon).append("\u6570\u91cf0>").append(Screen.selectedItem.data.itemName).toString());
               Screen.listBox.addLine(new StringBuffer().append("<\u8f93\u5165\u6570\u5b57").append(amount).append(">").toString());
            } else {
               Screen.listBox.setBounds((Screen.screenWidth - 124) / 2, (Screen.screenHeight - 14 - ChatLog.lineHeight * 4) / 2, 124, ChatLog.lineHeight * 4);
               Screen.listBox.setTitle(new StringBuffer().append("<\u989c\u8272ffffff>").append(prompt).toString());
               Screen.listBox.addLine(new StringBuffer().append("<\u8f93\u5165\u6570\u5b57").append(amount).append(">").toString());
               Screen.listBox.addLine(hint);
               Screen.listBox.addLine(new StringBuffer().append("<\u8f93\u5165\u6570\u5b57").append(quantity).append(">").toString());
            }
            splitByCategory(Screen.listBox);
            return;
         }
         case 44: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5546\u5e97", "3.\u804a\u5929", "4.\u7ec4\u961f", "5.\u90ae\u5bc4", "6.\u7ed3\u62dc", "7.\u7edd\u4ea4", "8.\u4f20\u9001"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56};
            int[] actions = {249, 32, 173, 34, 235, 45, 46, 224};
            boolean[] disabled = new boolean[labels.length];
            disabled[3] = !Player.playerState.teamLeader && Player.playerState.inTeam;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 47:
            ActionHandler.menuState.titles[0] = "\u5e2e\u4f1a\u516c\u544a";
            Screen.dialogPanel.setTitle(broadcastText);
            return;
         case 48: {
            ActionHandler.menuState.titles[0] = "\u5e2e\u4f1a\u7ba1\u7406";
            Vector options = new Vector();
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            // Each option is {label, action id, parameter}; the parameter goes into the fifth
            // descriptor array.
            if(Player.guildRank == 1) {
               if(Screen.abs(member.status) != 2) {
                  options.addElement(new Object[]{"\u4efb\u526f\u5e2e\u4e3b", new Integer(50), new Integer(2)});
               }
               if(Screen.abs(member.status) != 3) {
                  options.addElement(new Object[]{"\u4efb\u547d\u5de6\u4f7f", new Integer(51), new Integer(3)});
               }
               if(Screen.abs(member.status) != 4) {
                  options.addElement(new Object[]{"\u4efb\u547d\u53f3\u4f7f", new Integer(52), new Integer(4)});
               }
               if(Screen.abs(member.status) == 6) {
                  options.addElement(new Object[]{"\u4efb\u547d\u7cbe\u82f1", new Integer(53), new Integer(5)});
               }
               if(Screen.abs(member.status) != 6) {
                  options.addElement(new Object[]{"\u7f62\u514d\u804c\u52a1", new Integer(54), new Integer(6)});
               }
               options.addElement(new Object[]{"\u8e22\u51fa\u5e2e\u4f1a", new Integer(55), new Integer(7)});
               options.addElement(new Object[]{"\u7985\u8ba9\u5e2e\u4e3b", new Integer(56), new Integer(1)});
            } else if(Player.guildRank == 2) {
               if(Screen.abs(member.status) == 6) {
                  options.addElement(new Object[]{"\u4efb\u547d\u5de6\u4f7f", new Integer(53), new Integer(3)});
               }
               if(Screen.abs(member.status) == 3) {
                  options.addElement(new Object[]{"\u7f62\u514d\u804c\u52a1", new Integer(54), new Integer(6)});
               }
               if(Screen.abs(member.status) == 6) {
                  options.addElement(new Object[]{"\u8e22\u51fa\u5e2e\u4f1a", new Integer(55), new Integer(7)});
               }
            } else if(Player.guildRank == 3) {
               if(Screen.abs(member.status) == 6) {
                  options.addElement(new Object[]{"\u8e22\u51fa\u5e2e\u4f1a", new Integer(55), new Integer(7)});
               }
            } else if(Player.guildRank == 4) {
               if(Screen.abs(member.status) == 6) {
                  options.addElement(new Object[]{"\u4efb\u547d\u7cbe\u82f1", new Integer(53), new Integer(5)});
               }
               if(Screen.abs(member.status) == 5) {
                  options.addElement(new Object[]{"\u7f62\u514d\u804c\u52a1", new Integer(54), new Integer(6)});
               }
            }
            // With no option allowed for this rank and target, a red message (0xFF0000) is shown
            // and the menu closes without touching its data.
            if(options.size() == 0) {
               GameCanvas.topBannerPanel.showMessage("\u60a8\u65e0\u8db3\u591f\u6743\u529b\u7ba1\u7406\u8be5\u6210\u5458\uff01", 16711680);
               closeCurrentMenu();
               return;
            }
            String[] labels = new String[options.size()];
            int[] keys = new int[labels.length];
            int[] actions = new int[labels.length];
            int[] params = new int[labels.length];
            for(int i = 0; i < options.size(); i++) {
               Object[] option = (Object[]) options.elementAt(i);
               labels[i] = new StringBuffer().append(i + 1).append(".").append((String) option[0]).toString();
               // Keys are assigned from position, so row i answers to digit i + 1 whichever
               // options made it in.
               keys[i] = i + 49;
               actions[i] = ((Integer) option[1]).intValue();
               params[i] = ((Integer) option[2]).intValue();
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions, params};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 49: {
            String[] labels = {"1.\u67e5\u770b", "2.\u804a\u5929", "3.\u5546\u5e97", "4.\u7ec4\u961f", "5.\u90ae\u5bc4", "6.\u4ea4\u53cb", "7.\u7ba1\u7406", "8.\u5411\u4e0a", "9.\u5411\u4e0b"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56, 57};
            int[] actions = {249, 173, 32, 34, 235, 36, 48, 199, 200};
            boolean[] disabled = new boolean[labels.length];
            disabled[3] = !Player.playerState.teamLeader && Player.playerState.inTeam;
            disabled[7] = GameCanvas.prevPageOffset < 0;
            disabled[8] = GameCanvas.nextPageOffset <= 0;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 61: {
            String[] labels = {"1.\u67e5\u770b", "2.\u804a\u5929", "3.\u63d0\u5347", "4.\u8e22\u4eba", "5.\u4f20\u9001"};
            int[] keys = {49, 50, 51, 52, 53};
            int[] actions = {249, 173, 58, 59, 224};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 64: {
            String[] labels = {"1.\u5220\u9664"};
            int[] keys = {49};
            int[] actions = {65};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 66: {
            String[] labels = {"1.\u5e02\u573a", "2.\u516c\u544a", "3.\u7ade\u62cd", "4.\u62cd\u5356"};
            int[] keys = {49, 50, 51, 52};
            int[] actions = {126, 148, 18, 103};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 74:
            // Group 0 builds rows from the item's attribute bits. Group 1 uses a fixed list. Any
            // other group returns with data unchanged.
            if(ActionHandler.menuState.parent.selectedGroup == 0) {
               int flags = ((ItemStack) ItemData.propItems.elementAt(ActionHandler.menuState.parent.selectedIndex)).data.attributes;
               Vector options = new Vector();
               // Bit 0x8000 adds use (77), bit 0x4000 adds view (90), and the low byte picks an
               // open action for kinds 1 to 3 or a toggle for kind 5. For example, 0xC001 yields
               // use, view, open 81 and the two fixed rows, so five rows on keys 49 to 53.
               if((flags & 0x8000) == 32768) {
                  options.addElement(new String[]{"\u4f7f\u7528", String.valueOf(77)});
               }
               if((flags & 0x4000) == 16384) {
                  options.addElement(new String[]{"\u67e5\u770b", String.valueOf(90)});
               }
               int kind;
               if((kind = flags & 0xff) == 1) {
                  options.addElement(new String[]{"\u6253\u5f00", String.valueOf(81)});
               }
               if(kind == 2) {
                  options.addElement(new String[]{"\u6253\u5f00", String.valueOf(82)});
               }
               if(kind == 3) {
                  options.addElement(new String[]{"\u6253\u5f00", String.valueOf(83)});
               }
               if(kind == 5) {
                  String toggle;
                  // The kind-5 label shows the opposite of the current GameOptions.combatMode state.
                  if(!GameOptions.combatMode) {
                     toggle = "\u5f00\u542f";
                  } else {
                     toggle = "\u5173\u95ed";
                  }
                  options.addElement(new String[]{toggle, String.valueOf(85)});
               }
               options.addElement(new String[]{"\u8bf4\u660e", String.valueOf(86)});
               options.addElement(new String[]{"\u5145\u503c", String.valueOf(6)});
               int size = options.size();
               String[] labels = new String[size];
               int[] actions = new int[size];
               int[] keys = new int[size];
               boolean[] disabled = new boolean[size];
               for(int i = 0; i < size; i++) {
                  String[] option = (String[]) options.elementAt(i);
                  labels[i] = new StringBuffer().append(i + 1).append(".").append(option[0]).toString();
                  // Action ids are held as strings in the option pairs and parsed back here.
                  actions[i] = Integer.parseInt(option[1]);
                  keys[i] = 49 + i;
               }
               target = ActionHandler.menuState;
               value = new Object[2];
               ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
               wrapper = value;
               slot = 1;
               extra = ActionHandler.menuState.data;
               break;
            }
            if(ActionHandler.menuState.parent.selectedGroup == 1) {
               String[] labels = {"1.\u8d2d\u4e70", "2.\u8bf4\u660e", "3.\u8d60\u9001", "4.\u8bb8\u613f", "5.\u5145\u503c"};
               int[] keys = {49, 50, 51, 52, 53};
               int[] actions = {41, 86, 89, 88, 6};
               boolean[] disabled = new boolean[labels.length];
               target = ActionHandler.menuState;
               value = new Object[2];
               ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
               wrapper = value;
               slot = 1;
               extra = ActionHandler.menuState.data;
               break;
            }
            return;
         case 75:
            ActionHandler.menuState.titles[0] = "\u914d\u65b9";
            GameCanvas.postEvent(null, 126);
            return;
         case 87: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5236\u9020"};
            int[] keys = {49, 50};
            int[] actions = {217, 218};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 92: {
            String[][] labelSets = {{"1.\u51fa\u552e", "2.\u67e5\u770b", "3.\u5bf9\u6bd4"}, {"1.\u8d2d\u4e70", "2.\u67e5\u770b"}};
            int[][] keySets = {{49, 50, 51}, {49, 50}};
            int[][] actionSets = {{93, 21, 216}, {41, 21}};
            // Only the low byte of the category is compared.
            int category = ((ItemData) ActionHandler.menuState.data).category & 0xff;
            String[] labels;
            int[] keys;
            int[] actions;
            // Group 1 and group 0 with category 41 to 128 get their full set; every other case
            // gets the first two rows of set 0, without the third row.
            if(ActionHandler.menuState.parent.selectedGroup != 1 && (ActionHandler.menuState.parent.selectedGroup != 0 || category < 41 || category > 128)) {
               labels = new String[2];
               keys = new int[2];
               actions = new int[2];
               for(int i = 0; i < actions.length; i++) {
                  labels[i] = labelSets[0][i];
                  keys[i] = keySets[0][i];
                  actions[i] = actionSets[0][i];
               }
            } else {
               labels = labelSets[ActionHandler.menuState.parent.selectedGroup];
               keys = keySets[ActionHandler.menuState.parent.selectedGroup];
               actions = actionSets[ActionHandler.menuState.parent.selectedGroup];
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 99: {
            String[][] labelSets = {{"1.\u5b58\u5165", "2.\u67e5\u770b"}, {"1.\u53d6\u51fa", "2.\u67e5\u770b", "3.\u6807\u4ef7", "4.\u5237\u65b0"}};
            int[][] keySets = {{49, 50}, {49, 50, 51, 52}};
            int[][] actionSets = {{96, 21}, {97, 21, 98, 67}};
            // The parent's selectedGroup picks a set directly, so it must be 0 or 1.
            boolean[] disabled = new boolean[labelSets[ActionHandler.menuState.parent.selectedGroup].length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labelSets[ActionHandler.menuState.parent.selectedGroup], disabled, keySets[ActionHandler.menuState.parent.selectedGroup], actionSets[ActionHandler.menuState.parent.selectedGroup]};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 103: {
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            // The three duration values are set only when selections is null. If another form left
            // selections non-null, choiceValues keeps whatever it held and must be at least as
            // long.
            if(selections == null) {
               selections = new byte[3];
               ActionHandler.choiceValues = new int[3];
               ActionHandler.choiceValues[0] = 8;
               ActionHandler.choiceValues[1] = 12;
               ActionHandler.choiceValues[2] = 24;
            }
            panel.setTitle("\u62cd\u5356\u7269\u54c1\u5fc5\u987b\u586b\u5199\u8d77\u62cd\u4ef7\uff0c\u4e00\u53e3\u4ef7\uff0c\u9009\u62e9\u62cd\u5356\u65f6\u95f4\u3002");
            panel.addLine(new StringBuffer().append("\u62cd\u5356\u54c1:").append(attachmentText).append("<\u5b9a\u4f4d").append(panel.width - 30).append("><\u5305\u88f9>").toString());
            panel.addLine(new StringBuffer().append("\u8d77\u62cd\u4ef7(\u603b\u4ef7):<\u8f93\u5165\u6587\u5b57").append(priceInput).append(">").toString());
            panel.addLine(new StringBuffer().append("\u4e00\u53e3\u4ef7(\u603b\u4ef7):<\u8f93\u5165\u6587\u5b57").append(moneyInput).append(">").toString());
            panel.addLine("\u62cd\u5356\u65f6\u95f4\uff1a");
            for(int i = 0; i < selections.length; i++) {
               panel.addLine(new StringBuffer().append("<\u9009\u62e9").append(selections[i]).append(">").append(ActionHandler.choiceValues[i]).append("\u5c0f\u65f6").toString());
            }
            panel.addLine("<\u786e\u5b9a\u5f00\u59cb\u62cd\u5356>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 117:
         case 118:
            ActionHandler.menuState.step = 0;
            ItemRecord.sentMail.removeAllElements();
            ItemRecord.receivedMail.removeAllElements();
            // Ids 117 and 118 request list types 1 and 2; both record lists are emptied first.
            ItemRecord.requestList((byte) (ActionHandler.menuState.menuId - 117 + 1));
            return;
         case 123:
         case 124: {
            ItemRecord mail = (ItemRecord) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            int gift = 0;
            int payment = 0;
            // Type 1 carries money and types 2 and 4 carry an item with a payment; type 3 carries
            // text. Only types 2 and 4 rewrite the shared attachmentText.
            if(mail.flag == 1) {
               gift = mail.money;
            } else if(mail.flag == 2) {
               payment = mail.money;
               attachmentText = new StringBuffer().append("<\u7269\u54c1").append(mail.item.data.itemId).append("\u6570\u91cf").append(mail.item.count).append(">").toString();
            } else if(mail.flag == 3) {
               messageBody = mail.description;
            } else if(mail.flag == 4) {
               payment = mail.money;
               ActionHandler.pendingValue = mail.item.data;
               // Type 4 uses icon -24 and stores the attached item in pendingValue for it.
               attachmentText = new StringBuffer().append("<\u7269\u54c1").append(-24).append("\u6570\u91cf").append(mail.item.count).append(">").toString();
            }
            if(ActionHandler.menuState.menuId == 123) {
               ActionHandler.menuState.titles[0] = "\u5df2\u53d1\u90ae\u4ef6";
               panel.setTitle("\u5df2\u53d1\u90ae\u4ef6");
               panel.addLine(new StringBuffer().append("\u53d1\u4ef6\u4eba:").append(Player.self.nickname).toString());
            } else {
               // A sender id of zero or less marks system mail; only positive senders get the
               // warning title and, below, a reply button.
               if(mail.senderId <= 0) {
                  ActionHandler.menuState.titles[0] = "\u5b98\u65b9\u90ae\u4ef6";
                  panel.setTitle("\u7cfb\u7edf\u90ae\u4ef6");
               } else {
                  ActionHandler.menuState.titles[0] = "\u666e\u901a\u90ae\u4ef6";
                  panel.setTitle("<\u989c\u8272ffff00>\u8b66\u544a\uff1a\u5b98\u65b9\u4eba\u5458\u4e0d\u4f1a\u4ee5\u4efb\u4f55\u65b9\u5f0f\u7d22\u8981\u73a9\u5bb6<\u989c\u8272ff0000>\u5e10\u53f7\u5bc6\u7801\u53ca\u5bc6\u7801\u9501<\u989c\u8272ffff00>\uff0c\u8bf7\u73a9\u5bb6\u63d0\u9ad8\u8b66\u60d5\uff01<\u989c\u8272ffffff>");
               }
               panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(Player.self.nickname).toString());
            }
            // The mail id is kept so the buttons act on this mail.
            selectedMailId = mail.recordId;
            if(mail.flag == 1) {
               panel.addLine(new StringBuffer().append("\u8d60\u9001:<\u91d1\u94b1").append(gift).append(">").toString());
            } else if(mail.flag == 2 || mail.flag == 4) {
               panel.addLine(new StringBuffer().append("\u9644\u4ef6:").append(attachmentText).toString());
               panel.addLine(new StringBuffer().append("\u4ed8\u6b3e:").append(payment).toString());
            } else if(mail.flag == 3) {
               panel.addLine("\u5185\u5bb9:");
               // Angle brackets are replaced with spaces so the body cannot form panel markup
               // tags; the shared messageBody keeps the changed text.
               messageBody = messageBody.replace('<', ' ');
               messageBody = messageBody.replace('>', ' ');
               panel.addLine(messageBody);
            }
            // Id 123 is the sent-mail view and gets only a cancel button. Received text mail gets
            // delete, and other received mail gets accept and reject.
            if(ActionHandler.menuState.menuId == 123) {
               panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d6\u6d88\u53d1\u9001><\u989c\u8272ffffff>");
            } else {
               if(mail.flag == 3) {
                  panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u5220\u9664><\u989c\u8272ffffff>");
               } else {
                  panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u63a5\u53d7><\u989c\u8272ffffff>");
                  panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u62d2\u7edd><\u989c\u8272ffffff>");
               }
               if(mail.senderId > 0) {
                  panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u56de\u590d><\u989c\u8272ffffff>");
               }
            }
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u8fd4\u56de><\u989c\u8272ffffff>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 127: {
            String[][] labelSets = {{"1.\u4e70\u91d1", "2.\u5356\u91d1", "3.\u64a4\u5355", "4.\u5237\u65b0"}, {"1.\u4e2d\u6b62"}};
            int[][] keySets = {{49, 50, 51, 52}, {49}};
            int[][] actionSets = {{131, 132, 128, 129}, {130}};
            int set = 0;
            // Set 1 is used only when the parent is menu 128.
            if(ActionHandler.menuState.parent.menuId == 128) {
               set = 1;
            }
            boolean[] disabled = new boolean[labelSets[set].length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labelSets[set], disabled, keySets[set], actionSets[set]};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 134: {
            String[] labels = {"1.\u63cf\u8ff0", "2.\u5b66\u4e60", "3.\u8bbe\u7f6e"};
            int[] keys = {49, 50, 51};
            int[] actions = {201, 202, 63};
            boolean[] disabled = new boolean[labels.length];
            Skill config = (Skill) ActionHandler.menuState.data;
            // The third row is disabled when the config has no cost or no entry in argCountTable;
            // id must be a valid index there.
            disabled[2] = config.level <= 0 || PacketBuilder.argCountTable[config.id] == 0;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 135:
            // 查看 of an exchange offer (142/323): the detail reply 121 sent with it.
            ActionHandler.menuState.titles[0] = ((NamedEntry) ActionHandler.menuState.data).name;
            Screen.dialogPanel.setTitle(((NamedEntry) ActionHandler.menuState.data).text);
            return;
         case 144:
            // 有奖竞猜: the guesses reply 124 queued, each its title, its text and a button per
            // option, as reply 134 numbers the quiz's answers.
            Screen.dialogPanel.reset();
            for(int i = 0; i < GameCanvas.quizGuesses.size(); i++) {
               NamedEntry guess = (NamedEntry) GameCanvas.quizGuesses.elementAt(i);
               Screen.dialogPanel.addLine(guess.name);
               Screen.dialogPanel.addLine(guess.text);
               StringBuffer options = new StringBuffer();
               for(int j = 1; j <= guess.optionCount; j++) {
                  options.append("<\u786e\u5b9a").append(j).append(" >  ");
               }
               Screen.dialogPanel.addLine(options.toString());
            }
            return;
         case 136: {
            String[] labels = {"\u8d22\u5bcc\u6392\u884c", "\u519b\u529f\u6392\u884c", "\u5e2e\u4f1a\u6392\u884c", "\u9b45\u529b\u6392\u884c", "\u9ad8\u624b\u6392\u884c", "\u7b49\u7ea7\u6392\u884c", "\u804c\u4e1a\u6392\u884c"};
            int[] actions = {68, 69, 71, 72, 137, 270, 271};
            int[] keys = {1, 2, 3, 4, 5, 9, 10};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, actions, keys};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 139: {
            // The data must be an Object[] with the prompt String at index 1.
            String prompt = (String) ((Object[]) ActionHandler.menuState.data)[1];
            Screen.messageDialog.setTitle(prompt);
            Screen.messageDialog.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(inputText).append(">").toString());
            return;
         }
         case 142: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5151\u6362"};
            int[] keys = {49, 50};
            int[] actions = {135, 143};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 147:
            ActionHandler.menuState.titles[0] = "\u4efb\u52a1";
            ActionHandler.menuState.step = 0;
            return;
         case 150: {
            String[] labels = {"1.\u67e5\u770b", "2.\u53d1\u5e03", "3.\u5237\u65b0", "4.\u53d6\u6d88"};
            int[] keys = {49, 50, 51, 52};
            int[] actions = {151, 152, 153, 154};
            Object[] data = (Object[]) ActionHandler.menuState.data;
            boolean[] disabled = new boolean[labels.length];
            // The view row is disabled while data element 0 is null.
            disabled[0] = data[0] == null;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 152:
            ActionHandler.menuState.titles[0] = "\u53d1\u5e03\u4fe1\u606f";
            ActionHandler.menuState.titles[1] = "\u53d1\u5e03";
            Screen.dialogPanel.setTitle("\u6807\u9898\uff1a");
            Screen.dialogPanel.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(titleInput).append(">").toString());
            Screen.dialogPanel.addLine("\u5185\u5bb9\uff1a");
            Screen.dialogPanel.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(bodyInput).append(">").toString());
            splitByCategory(Screen.dialogPanel);
            return;
         case 155: {
            String[] labels = {"1.\u5bc6\u804a", "2.\u5546\u5e97", "3.\u90ae\u5bc4", "4.\u67e5\u770b"};
            int[] keys = {49, 50, 51, 52};
            int[] actions = {173, 32, 235, 249};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 159: {
            int craft = ((Integer) ActionHandler.menuState.parent.data).intValue();
            // The craft name loses its first two characters and gets a "3." prefix, so each
            // craftNames entry must be at least two characters long. The parent's data must be an
            // Integer index.
            String[] labels = {"1.\u586b\u5165", "2.\u6e05\u7a7a", new StringBuffer().append("3.").append(MenuEntry.craftNames[craft].substring(2, MenuEntry.craftNames[craft].length())).toString(), "4.\u67e5\u770b"};
            int[] keys = {49, 50, 51, 52};
            int[] actions = {160, 161, 162, 21};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 163:
            Screen.replyBox.setBounds(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, ChatLog.lineHeight * 2);
            Screen.replyBox.autoScroll = true;
            // Paging is reset and the viewed channel's input cleared before switching to the
            // current channel.
            GameCanvas.prevPageOffset = 0;
            GameCanvas.nextPageOffset = 0;
            GameCanvas.pageOffset = 0;
            ActionHandler.menuState.cursorX = activeTab;
            Screen.panels[noticeChannel].reset();
            selectChannel(ActionHandler.menuState.cursorX, true);
            return;
         case 164: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5546\u5e97", "3.\u7ec4\u961f", "4.\u62db\u52df", "5.\u90ae\u5bc4", "6.\u4ea4\u53cb", "7.\u5c4f\u853d", "8.\u804a\u5929"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56};
            int[] actions = {249, 32, 34, 39, 235, 36, 37, 173};
            boolean[] disabled = new boolean[labels.length];
            disabled[2] = !Player.playerState.teamLeader && Player.playerState.inTeam;
            disabled[3] = Player.guildRank < 1 || Player.guildRank > 3;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 174: {
            Vector options = new Vector();
            // The chat-log row appears only when the viewed channel is the current one and
            // pageTotal is not negative. The member row appears only when data is non-null, so the
            // list can be empty.
            if(activeTab == noticeChannel && GameCanvas.nextPageOffset >= 0) {
               options.addElement(new Object[]{"\u804a\u5929\u8bb0\u5f55", new Integer(200)});
            }
            if(ActionHandler.menuState.data != null) {
               selectedMember = (GuildMember) ActionHandler.menuState.data;
               options.addElement(new Object[]{selectedMember.memberName, new Integer(164)});
            }
            String[] labels = new String[options.size()];
            int[] keys = new int[labels.length];
            int[] actions = new int[labels.length];
            for(int i = 0; i < labels.length; i++) {
               Object[] option = (Object[]) options.elementAt(i);
               labels[i] = new StringBuffer().append(i + 1).append(".").append(option[0]).toString();
               keys[i] = 49 + i;
               actions[i] = ((Integer) option[1]).intValue();
            }
            options.removeAllElements();
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 178:
            ActionHandler.menuState.titles[0] = "\u5feb\u6377\u529f\u80fd\u9009\u62e9";
            for(int i = 0; i < skillNames.length; i++) {
               // Skill names are written into the last slots from slotLabels.length - 2 onward,
               // so skillNames must have at most two entries.
               int index = slotLabels.length - 2 + i;
               slotLabels[index] = skillNames[i];
            }
            ActionHandler.menuState.data = new Object[]{new Object[]{slotLabels, slotIcons, slotIds}, ActionHandler.menuState.data};
            return;
         case 183: {
            ActionHandler.menuState.titles[0] = "\u8054\u7f51\u8bbe\u7f6e";
            String[] labels = {"NET \u9ad8\u901f", "\u9ad8\u901f\u5907\u75281", "\u9ad8\u901f\u5907\u75282"};
            if(selections == null) {
               selections = new byte[labels.length];
               // On first build the option matching netMode 1 to 3 is preselected; any other mode
               // leaves all three unselected.
               if(GameCanvas.netMode >= 1 && GameCanvas.netMode <= 3) {
                  selections[GameCanvas.netMode - 1] = 1;
               }
            }
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("<\u9009\u62e9").append(selections[0]).append(">").append(labels[0]).toString());
            int length = selections.length;
            for(int i = 0; i < length - 1; i++) {
               panel.addLine(new StringBuffer().append("<\u9009\u62e9").append(selections[i + 1]).append(">").append(labels[i + 1]).toString());
            }
            String description;
            // The description follows whether the first option is selected, not which option is.
            if(selections[0] == 1) {
               description = new StringBuffer().append("<\u989c\u8272e9ff00>").append(labels[0]).append("<\u989c\u8272ffffff>\u652f\u6301WIFI\u3001CMNET\u3001GPRS\u8fde\u63a5\u4e92\u8054\u7f51 \uff0c\u901f\u5ea6\u6700\u5feb\uff0c\u6d41\u91cf\u4f4e\u3002").toString();
            } else {
               description = "<\u989c\u8272e9ff00>\u9ad8\u901f\u5907\u7528<\u989c\u8272ffffff>\u63a8\u8350\u4f7f\u7528 NET\u9ad8\u901f\uff0c\u5176\u5b83\u65b9\u5f0f\u65e0\u6cd5\u6210\u529f\u8054\u7f51\u65f6\uff0c\u8bf7\u4f7f\u7528 \u5907\u7528 \u65b9\u5f0f";
            }
            panel.addLine(description);
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 186: {
            ItemData.bagItems.removeAllElements();
            ItemData.idCache.clear();
            ItemData.propItems.removeAllElements();
            GameCanvas.battlefieldList.removeAllElements();
            GameOptions.connected = false;
            GameOptions.nearbyPlayers.removeAllElements();
            GameOptions.nearbyPlayersReady = false;
            Session.keepAliveCommand = -1;
            GameCanvas.inWorld = false;
            // State 0 is set to 1 and the next seven to 0, so Protocol.header needs at least eight
            // entries.
            Protocol.header[0] = 1;
            for(int i = 0; i < 7; i++) {
               Protocol.header[i + 1] = 0;
            }
            // The dispatcher is stopped before its reference is dropped so it does not keep
            // running.
            if(GameCanvas.eventDispatcher != null) {
               GameCanvas.eventDispatcher.close();
               GameCanvas.eventDispatcher = null;
            }
            // The map is unloaded only when a scene was active.
            if(GameCanvas.currentMapKey != 0) {
               GameCanvas.currentMapKey = 0;
               GameCanvas.mapView.unload();
            }
            Player.cache.clear();
            Player.playerState.sounds.removeAllElements();
            Player.playerState.options.removeAllElements();
            Player.playerState.actions.removeAllElements();
            Player.playerState.poseQueue.removeAllElements();
            Player.playerState.textures.removeAllElements();
            Player.playerState.events.removeAllElements();
            Player.playerState.effects.removeAllElements();
            Screen.pendingSession = null;
            Screen.pendingText = null;
            targetBuffer = null;
            loginStage = 0;
            GameCanvas.choiceSubmitted = false;
            GameCanvas.autoEnhancing = false;
            GameCanvas.enhanceReady = false;
            GameCanvas.tickCounter = 0;
            BasePanel.pendingValue = null;
            GameCanvas.dataLoaded = false;
            Loader.loaderCache.clear();
            GameCanvas.lastTickTime = 0L;
            GameCanvas.lastSaveTime = 0L;
            DataFile.auxCache.clear();
            DataFile.bigCache.clear();
            Holder.parentLinks = null;
            GameOptions.knownNpcs.removeAllElements();
            GameOptions.attackers.removeAllElements();
            GameOptions.nearbyPlayers.removeAllElements();
            GameOptions.visibleNpcs.removeAllElements();
            GameOptions.ready = true;
            // A fresh visibility array replaces the old one and every chat panel is reset, so
            // nothing from the old session stays on screen.
            Screen.dirtyFlags = new boolean[7];
            for(int i = 0; i < Screen.panels.length; i++) {
               Screen.panels[i].reset();
            }
            Screen.chatPanel.reset();
            GameCanvas.topBannerPanel.reset();
            String[] labels = {"\u6e38\u5ba2\u6ce8\u518c", "\u767b\u9646\u6e38\u620f", "\u8054\u7f51\u8bbe\u7f6e", "\u5b98\u65b9\u7f51\u7ad9", "\u9000\u51fa\u6e38\u620f"};
            int[] actions = {191, 192, 183, 189, 209};
            // A stored session key or ucEnabled turns the first row into quick entry (190) instead
            // of guest registration (191).
            if(Player.accountName.length() > 0 || Tribe.ucEnabled) {
               labels[0] = "\u5feb\u901f\u8fdb\u5165";
               actions[0] = 190;
            }
            // With qqEnabled, row 3 and the login row (index 1) get different actions; the labels
            // of other rows are unchanged.
            if(Tribe.qqEnabled) {
               labels[3] = "QQ\u6e38\u620f\u4e2d\u5fc3";
               actions[3] = 255;
               actions[1] = 188;
            }
            int[] keys = {49, 50, 51, 52, 53};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            try {
               // Images are loaded only once. The array is allocated before loading, so after an
               // exception the remaining slots stay null and no later call loads them again.
               if(ActionHandler.titleImages == null) {
                  ActionHandler.titleImages = new Image[6];
                  // Screens up to 240 high use title1 for slot 0 and taller ones use title0. Slots
                  // 1 to 5 always load title2 to title6.
                  if(Screen.screenHeight <= 240) {
                     ActionHandler.titleImages[0] = Screen.loadImage("/title1.h");
                  } else {
                     ActionHandler.titleImages[0] = Screen.loadImage("/title0.h");
                  }
                  for(int i = 1; i < ActionHandler.titleImages.length; i++) {
                     ActionHandler.titleImages[i] = Screen.loadImage(new StringBuffer().append("/title").append(i + 1).append(".h").toString());
                  }
               }
               return;
            } catch (Exception e) {
               e.printStackTrace();
               return;
            }
         }
         case 189:
            ActionHandler.menuState.titles[0] = "\u5b98\u65b9\u7f51\u5740";
            Screen.dialogPanel.setTitle("\u5b98\u65b9\u7f51\u5740\uff1a<\u7f51\u5740wap.portal.example>");
            Screen.dialogPanel.addLine("\u5ba2\u670d\u7535\u8bdd\uff1a057100000000");
            Screen.dialogPanel.addLine("\u5728\u7ebf\u65f6\u95f4\uff1a\u5468\u4e00\u81f3\u5468\u4e94\uff0c9\u70b930\u5206\u523017\u70b930\u5206");
            return;
         case 191:
         case 192: {
            String maskedPassword = "";
            String account = "";
            if(ActionHandler.menuState.menuId == 191) {
               ActionHandler.menuState.titles[0] = "\u6e38\u620f\u6ce8\u518c";
               ActionHandler.menuState.titles[1] = "\u6ce8\u518c";
            } else {
               ActionHandler.menuState.titles[0] = "\u6e38\u620f\u767b\u9646";
               ActionHandler.menuState.titles[1] = "\u767b\u9646";
            }
            // The password is never shown. Any non-empty password appears as eight asterisks
            // whatever its length.
            if(loginPassword.length() > 0) {
               maskedPassword = "********";
            }
            if(loginAccount.length() > 0) {
               account = loginAccount;
            }
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u6e38\u620f\u8d26\u53f7\uff1a<\u8f93\u5165\u6587\u5b57").append(account).append(">").toString());
            panel.addLine(new StringBuffer().append("\u6e38\u620f\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(maskedPassword).append(">").toString());
            // The nickname field appears only when registering from menu 31; the phone field only
            // when the server requires it.
            if(ActionHandler.menuState.menuId == 191 && ActionHandler.menuState.parent.menuId == 31) {
               panel.addLine(new StringBuffer().append("\u89d2\u8272\u6635\u79f0\uff1a<\u8f93\u5165\u6587\u5b57").append(nickname).append(">").toString());
            }
            if(ActionHandler.menuState.menuId == 191 && GameCanvas.phoneRequired) {
               panel.addLine(new StringBuffer().append("\u624b\u673a\u53f7\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(phoneNumber).append(">").toString());
            }
            if(ActionHandler.menuState.menuId == 192) {
               String loginButtons;
               if(Tribe.ucEnabled) {
                  loginButtons = "<\u786e\u5b9a\u6e38\u620f\u767b\u9646>  <\u786e\u5b9aUC\u8d26\u53f7\u6ce8\u518c>";
               } else {
                  loginButtons = "<\u786e\u5b9a\u6e38\u620f\u767b\u9646>  <\u786e\u5b9a\u8d26\u53f7\u6ce8\u518c>";
               }
               panel.addLine(loginButtons);
            }
            panel.addLine("<\u989c\u8272ffffff>\u7528\u6237\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u89814\u4f4d\u3002\n\u90d1\u91cd\u627f\u8bfa\uff1a\u6ce8\u518c\u514d\u8d39\uff0c\u6e38\u620f\u514d\u8d39\u3002");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 194: {
            ActionHandler.menuState.titles[0] = "\u521b\u5efa\u89d2\u8272";
            if(!GameCanvas.customNickname) {
               nickname = "\u6e38\u5ba2";
            }
            // For example, with height 320 and lineHeight 16: contentHeight 272, top 24,
            // halfHeight 121, panelY 159, panelHeight 122. The input panel then sits at y 166 with
            // height 108.
            int contentHeight = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2;
            int top = 0 + Screen.rowHeight + 9 - 1;
            int width = Screen.screenWidth - 8;
            int halfHeight = (contentHeight - Screen.rowHeight * 2 + 2) / 2;
            int panelY = top + halfHeight - 1 + Screen.rowHeight - 1;
            int panelWidth = width;
            int panelHeight = contentHeight - Screen.rowHeight * 2 + 2 - halfHeight + 1;
            Screen.listBox.setBounds(12, panelY + 7, panelWidth - 20, panelHeight - 14);
            String[] camps = {"\u6b66\u6797\u4e16\u5bb6,\u6b66\u6797\u4e16\u5bb6\u5927\u90fd\u4e0e\u671d\u5ef7\u6709\u7740\u5343\u4e1d\u4e07\u7f15\u7684\u8054\u7cfb,\u4ed6\u4eec\u51fa\u8eab\u540d\u95e8\u6b66\u529f\u81ea\u662f\u4e0d\u51e1,\u4f46\u4e0e\u51fa\u8eab\u8349\u6839\u7684\u6c5f\u6e56\u8c6a\u6770\u591a\u6709\u79ef\u6028.\u5982\u4eca\u91d1\u5175\u6765\u72af,\u56fd\u96be\u5f53\u5934\u4e4b\u65f6,\u4ed6\u4eec\u6682\u65f6\u653e\u4e0b\u6210\u89c1\u4e0e\u6c5f\u6e56\u8c6a\u6770\u4eec\u5e76\u80a9\u6218\u6597.\u6b64\u65b9\u9635\u8425\u56ca\u62ec\u4e86\u8944\u9633\u536b\u3001\u6155\u5bb9\u5e9c\u3001\u5929\u4e00\u9053\u3001\u5341\u4e5d\u697c\u7b49\u58f0\u540d\u8d6b\u8d6b\u7684\u95e8\u6d3e\u52bf\u529b.",
                  "\u6c5f\u6e56\u8c6a\u6770,\u6c5f\u6e56\u8c6a\u6770\u751f\u6027\u6d12\u8131,\u4e0d\u62d8\u5c0f\u8282,\u505a\u4e8b\u968f\u610f\u968f\u6027,\u5927\u90fd\u4e0d\u8ba8\u671d\u5ef7\u6b22\u5fc3.\u5e73\u65e5\u91cc\u4ed6\u4eec\u81ea\u6210\u4e00\u6d3e,\u4e0e\u6b66\u6797\u4e16\u5bb6\u5bf9\u7acb.\u5982\u4eca\u5927\u5b8b\u6709\u96be,\u4e3a\u6551\u9ece\u6c11\u4e8e\u6c34\u706b,\u4ed6\u4eec\u4e0e\u6b66\u6797\u4e16\u5bb6\u8fbe\u6210\u59a5\u534f\u5171\u540c\u62b5\u5fa1\u5916\u654c.\u6b64\u65b9\u9635\u8425\u56ca\u62ec\u4e86\u5357\u5c11\u6797\u3001\u6e05\u98ce\u5be8\u3001\u51b0\u5fc3\u5802\u3001\u6c61\u8863\u5e2e\u7b49\u58f0\u540d\u8d6b\u8d6b\u7684\u95e8\u6d3e\u52bf\u529b."};
            // The group indexes the two-element camps array, so it must come out as 0 or 1.
            ActionHandler.menuState.selectedGroup = Screen.wrapIndex(ActionHandler.menuState.selectedGroup, 2);
            Screen.listBox.setTitle(camps[ActionHandler.menuState.selectedGroup]);
            return;
         }
         case 196: {
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff1a");
            panel.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(inputValue).append(">").toString());
            panel.addLine("<\u786e\u5b9a\u8d26\u53f7\u5145\u503c>");
            panel.addLine("<\u786e\u5b9a\u8d2d\u4e70\u9a8c\u8bc1\u7801>");
            panel.addLine("<\u786e\u5b9a\u5145\u503c\u5e2e\u52a9>");
            panel.addLine("\u8bf7\u8f93\u5165\u56de\u590d\u77ed\u4fe1\u4e2d\u7684\u5e78\u8fd0\u7f16\u53f7\u5373\u9a8c\u8bc1\u7801\uff0c\u518d\u9009\u62e9\u83dc\u5355\u4e2d\u7684\u8d26\u53f7\u5145\u503c\uff0c\u8be6\u60c5\u8bf7\u5bdf\u770b\u5145\u503c\u5e2e\u52a9\u3002");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 197: {
            if(selections == null) {
               // The payload text lists the card values separated by '|', optionally ending at '?'.
               String text = (String) ((Object[]) ActionHandler.menuState.data)[1];
               Vector amounts = new Vector();
               int start = 0;
               int bar;
               while((bar = text.indexOf("|", start)) != -1) {
                  int next = text.indexOf("|", bar + 1);
                  if(start == 0) {
                     amounts.addElement(text.substring(0, bar));
                  }
                  if(-1 == next) {
                     int question = text.indexOf("?", bar + 1);
                     next = text.length();
                     if(question != -1 && question < next) {
                        next = question;
                     }
                  }
                  // An empty piece, as with a trailing bar, is skipped.
                  if(-1 != next && next > bar + 1) {
                     amounts.addElement(text.substring(bar + 1, next));
                  }
                  start = next;
               }
               ActionHandler.choiceValues = new int[amounts.size()];
               selections = new byte[amounts.size()];
               for(int i = 0; i < amounts.size(); i++) {
                  ActionHandler.choiceValues[i] = Integer.parseInt((String) amounts.elementAt(i));
               }
            }
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u5e8f\u5217\u53f7/\u5361\u53f7\uff1a");
            panel.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(levelInput).append(">").toString());
            panel.addLine("\u5145\u503c\u5361\u5bc6\u7801\uff1a");
            panel.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(cardPassword).append(">").toString());
            panel.addLine("\u6ce8\u610f\uff1a\u9009\u62e9\u9762\u989d\u5fc5\u987b\u548c\u5b9e\u9645\u9762\u989d\u4e00\u81f4\uff0c\u5426\u5219\u4f1a\u5bfc\u81f4\u5145\u503c\u5361\u4f5c\u5e9f\u3002");
            // Once parsing has run the heading is shown even when the list came out empty.
            if(selections != null) {
               panel.addLine("\u9009\u62e9\u9762\u989d\uff1a");
               for(int i = 0; i < selections.length; i++) {
                  panel.addLine(new StringBuffer().append("<\u9009\u62e9").append(selections[i]).append(">").append(ActionHandler.choiceValues[i]).append("\u5143").toString());
               }
            }
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 201: {
            // The grandparent's selectedGroup indexes Skill.entries directly.
            Skill config = (Skill) Skill.entries.elementAt(ActionHandler.menuState.parent.parent.selectedGroup);
            Screen.listBox.setTitle(config.text);
            return;
         }
         case 205: {
            ActionHandler.menuState.titles[1] = "\u4fee\u6539";
            ActionHandler.menuState.titles[2] = "\u4fdd\u5b58";
            // pendingValue must hold the skill index as an Integer.
            int skill = ((Integer) ActionHandler.pendingValue).intValue();
            // Row 0 names the skill and opens 206. Rows 1 onward list skillMoves[skill][i - 1] and
            // open 178, so that array needs at least skillChains[0].length entries.
            String[] labels = new String[skillChains[0].length + 1];
            int[] actions = new int[labels.length];
            for(int i = 0; i < labels.length; i++) {
               if(i == 0) {
                  labels[i] = new StringBuffer().append("\u6280\u80fd\u540d\u79f0\uff1a").append(skillNames[skill]).toString();
                  actions[i] = 206;
               } else {
                  labels[i] = new StringBuffer().append("\u6b66\u529f").append(i).append("\uff1a").append(skillMoves[skill][i - 1]).toString();
                  actions[i] = 178;
               }
            }
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, actions}, ActionHandler.menuState.data};
            return;
         }
         case 206: {
            String[] labels = {"1.\u9009\u62e9", "2.\u7f16\u8f91"};
            int[] keys = {49, 50};
            int[] actions = {207, 205};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 208: {
            ActionHandler.menuState.titles[0] = "\u4fee\u6539\u767b\u9646\u5bc6\u7801";
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u8f93\u5165\u65e7\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(ActionHandler.oldSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u8f93\u5165\u65b0\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(newSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u91cd\u590d\u65b0\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(repeatSecret).append(">").toString());
            panel.addLine("\u6b64\u64cd\u4f5c\u5c06\u4f1a\u4fee\u6539\u73a9\u5bb6\u767b\u9646\u6e38\u620f\u65f6\u7684\u5bc6\u7801\uff01");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 219: {
            String[] labels = {"1.\u6e05\u9664\u7ea2\u5b9d\u77f3", "2.\u6e05\u9664\u9ec4\u5b9d\u77f3", "3.\u6e05\u9664\u84dd\u5b9d\u77f3", "4.\u6e05\u9664\u7eff\u5b9d\u77f3"};
            int[] keys = {49, 50, 51, 52};
            int[] actions = {220, 220, 220, 220};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 221:
            ActionHandler.menuState.titles[0] = "\u6253\u9020\u5217\u8868";
            return;
         case 222: {
            String[] labels = {"1.\u7269\u54c1\u67e5\u770b", "2.\u5411\u4e0a\u7ffb\u9875", "3.\u5411\u4e0b\u7ffb\u9875"};
            int[] keys = {49, 50, 51};
            int[] actions = {233, 199, 200};
            boolean[] disabled = new boolean[labels.length];
            disabled[1] = GameCanvas.prevPageOffset < 0;
            disabled[2] = GameCanvas.nextPageOffset <= 0;
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 223: {
            String[] labels = {"1.\u7ec3\u529f\u6a21\u5f0f", "2.\u7ec4\u961f\u6a21\u5f0f", "3.\u5e2e\u4f1a\u6a21\u5f0f", "4.\u9635\u8425\u6a21\u5f0f", "5.\u5c60\u6740\u6a21\u5f0f"};
            int[] keys = {49, 50, 51, 52, 53};
            // The action ids are the mode numbers 0 to 4, and the cursor starts on pkMode.
            int[] actions = {0, 1, 2, 3, 4};
            ActionHandler.menuState.selectedIndex = pkMode;
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 225: {
            ActionHandler.menuState.titles[0] = "\u5e2e\u4f1a\u4fe1\u606f";
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u540d\u79f0  ").append(Player.self.guildName).toString());
            panel.addLine(new StringBuffer().append("\u79f0\u53f7  ").append(Player.guildTitle).toString());
            panel.addLine(new StringBuffer().append("\u529f\u52cb  <\u6570\u91cf").append(Player.guildMerit).append(">").append("<\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u7b49\u7ea7  ").append("<\u6570\u91cf").append(Player.guildLevel).append(">").toString());
            panel.addLine(new StringBuffer().append("\u58f0\u671b  <\u6570\u91cf").append(Player.guildPrestige).append(">").append("<\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u884c\u52a8\u529b  ").append("<\u6570\u91cf").append(Player.guildActionPoints).append(">").toString());
            panel.addLine(new StringBuffer().append("\u6218\u7ee9  <\u6570\u91cf").append(Player.guildRecord).append(">").append("<\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u4ee4\u724c\u6570  ").append("<\u6570\u91cf").append(Player.guildTokens).append(">").toString());
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            return;
         }
         case 227: {
            String[] labels = {"1.\u8bf7\u6c42\u52a9\u6218", "2.\u53d6\u6d88\u7ed3\u76df", "3.\u53d6\u6d88\u52a9\u6218"};
            int[] keys = {49, 50, 51};
            int[] actions = {229, 230, 231};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 232: {
            String[] labels = {"1.\u8bf7\u6c42\u7ed3\u76df", "2.\u53d1\u52a8\u6218\u4e89", "3.\u5411\u4e0a\u7ffb\u9875", "4.\u5411\u4e0b\u7ffb\u9875"};
            int[] keys = {49, 50, 51, 52};
            int[] actions = {228, 119, 199, 200};
            boolean[] disabled = new boolean[labels.length];
            // Pages hold 20 rows. For example, with offset 20 and total 35 the previous-page row
            // is enabled and the next-page row disabled.
            disabled[2] = GameCanvas.pageOffset - 20 < 0;
            disabled[3] = GameCanvas.pageOffset + 20 >= GameCanvas.nextPageOffset;
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 233: {
            Auction auction = (Auction) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("<\u7269\u54c1").append(auction.entries[0].data.itemId).append("\u6570\u91cf").append(auction.entries[0].count).append(">").append(auction.entries[0].data.itemName).toString());
            panel.addLine(new StringBuffer().append("\u65f6\u95f4\uff1a").append(auction.endTime).toString());
            panel.addLine(new StringBuffer().append("\u5f53\u524d\u4ef7(\u603b\u4ef7)\uff1a").append(auction.bidData[0]).toString());
            panel.addLine(new StringBuffer().append("\u4e00\u53e3\u4ef7(\u603b\u4ef7)\uff1a").append(auction.bidData[1]).toString());
            panel.addLine("<\u786e\u5b9a\u5237\u65b0>");
            // The grandparent decides the extra controls: menu 111 adds bid input and buy-now,
            // menu 241 adds cancel, and any other menu adds neither.
            if(ActionHandler.menuState.parent.parent.menuId == 111) {
               panel.addLine(new StringBuffer().append("\u7ade\u62cd\u4ef7(\u603b\u4ef7)\uff1a<\u8f93\u5165\u6587\u5b57").append(inputText).append(">").toString());
               panel.addLine("<\u786e\u5b9a\u7ade\u62cd>");
               panel.addLine("<\u786e\u5b9a\u4e00\u53e3\u4ef7>");
            } else if(ActionHandler.menuState.parent.parent.menuId == 241) {
               panel.addLine("<\u786e\u5b9a\u53d6\u6d88>");
            }
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            return;
         }
         case 234: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5220\u9664", "3.\u4f20\u9001"};
            int[] keys = {49, 50, 51};
            int[] actions = {249, 239, 224};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 235: {
            String[] labels = {"1.\u8d60\u9001\u91d1\u94b1", "2.\u7269\u54c1\u4ea4\u6613", "3.\u6587\u5b57\u90ae\u4ef6"};
            int[] keys = {49, 50, 51};
            int[] actions = {236, 35, 237};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 236: {
            ActionHandler.menuState.titles[0] = "\u8d60\u9001\u91d1\u94b1";
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u91d1\u94b1\u4e00\u65e6\u8d60\u9001\u4f1a\u76f4\u63a5\u4ece\u4f60\u8eab\u4e0a\u6263\u9664\uff01");
            panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append("\u8d60\u9001:<\u8f93\u5165\u6587\u5b57").append(moneyInput).append(">").toString());
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d1\u9001\u90ae\u4ef6>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 237: {
            ActionHandler.menuState.titles[0] = "\u6587\u5b57\u90ae\u4ef6";
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u6587\u5b57\u90ae\u4ef6\uff0c\u5185\u5bb9\u4e0d\u5f97\u8d85\u8fc750\u5b57\uff01");
            panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append("\u5185\u5bb9:<\u8f93\u5165\u6587\u5b57").append(messageBody).append(">").toString());
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d1\u9001\u90ae\u4ef6>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 242: {
            String[] labels = {"1.\u7269\u54c1\u67e5\u770b"};
            int[] keys = {49};
            int[] actions = {233};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 243: {
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(Player.playerState.name);
            panel.addLine(new StringBuffer().append(myTradeSlots[0]).append(myTradeSlots[1]).append(myTradeSlots[2]).append(myTradeSlots[3]).append(myTradeSlots[4]).append("<\u5305\u88f9>").toString());
            panel.addLine(new StringBuffer().append("\u4ed8\u6b3e:<\u8f93\u5165\u6587\u5b57").append(tradePayments[0]).append(">\r\n").toString());
            panel.addLine(new StringBuffer().append("<\u7ebf\u6761").append(panel.width).append(",0>").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append(theirTradeSlots[0]).append(theirTradeSlots[1]).append(theirTradeSlots[2]).append(theirTradeSlots[3]).append(theirTradeSlots[4]).toString());
            panel.addLine(new StringBuffer().append("\u4ed8\u6b3e:").append(tradePayments[1]).toString());
            panel.addLine(new StringBuffer().append("<\u7ebf\u6761").append(panel.width).append(",0><\u989c\u8272ffff00><\u786e\u5b9a\u63d0\u4ea4\u67e5\u770b>").toString());
            panel.addLine("<\u786e\u5b9a\u4ea4\u6362>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 245: {
            ActionHandler.menuState.titles[0] = "\u9501\u5b9a\u8d26\u53f7";
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u8f93\u5165\u65e7\u9501\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(ActionHandler.oldSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u8f93\u5165\u65b0\u9501\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(newSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u91cd\u590d\u65b0\u9501\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(repeatSecret).append(">").toString());
            panel.addLine("\u521d\u6b21\u8bbe\u7f6e\uff0c\u53ef\u4ee5\u4e0d\u7528\u8f93\u5165\u65e7\u9501\u7801\uff01\u6b64\u64cd\u4f5c\u5c06\u4f1a\u9501\u5b9a\u73a9\u5bb6\u8d26\u53f7\uff0c\u91cd\u65b0\u767b\u9646\u540e\u751f\u6548\uff0c\u5bf9\u6e38\u620f\u5e01\u3001\u91d1\u5e01\u3001\u7269\u54c1\u3001\u4ea4\u6613\u3001\u90ae\u4ef6\u3001\u5546\u57ce\u3001\u5e2e\u4f1a\u3001\u79bb\u5a5a\u3001\u5220\u597d\u53cb\u7b49\u5bf9\u5e10\u53f7\u6709\u5371\u5bb3\u6027\u7684\u64cd\u4f5c\u8fdb\u884c\u4fdd\u62a4\u3002\u6bcf\u6b21\u767b\u9646\uff0c\u53ea\u6709\u89e3\u9501\u540e\u624d\u80fd\u53d6\u6d88\u4ee5\u4e0a\u4fdd\u62a4\uff01");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 246: {
            ActionHandler.menuState.titles[0] = "\u89e3\u9501\u8d26\u53f7";
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u89e3\u9501\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(ActionHandler.oldSecret).append(">").toString());
            panel.addLine("\u6b64\u64cd\u4f5c\u5c06\u4f1a\u89e3\u9501\u73a9\u5bb6\u8d26\u53f7\uff0c\u89e3\u9501\u540e\u73a9\u5bb6\u53ef\u4ee5\u6b63\u5e38\u8fdb\u884c\u4e00\u5207\u64cd\u4f5c\uff01");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 247:
         case 248: {
            // The pending slot and stat bonuses are reset before the request so old values are
            // not shown.
            pendingSlot = -1;
            Player.strengthBonus = 0;
            Player.constitutionBonus = 0;
            Player.physiqueBonus = 0;
            Player.insightBonus = 0;
            Player.agilityBonus = 0;
            Player.potentialBonus = 0;
            Integer playerId;
            if(ActionHandler.menuState.menuId == 247) {
               // A mount level of 10 or less shows a dialog instead of posting event 152 for
               // oneself.
               if(Player.playerState.mountFigure <= 10) {
                  GameCanvas.addDialog(-1, 1, "\u60a8\u8fd8\u6ca1\u6709\u6218\u9a6c\uff0c\u8bf7\u5230\u9a7f\u7ad9\u8f66\u592b\u9886\u53d6\u6218\u9a6c\uff01", -1);
               } else {
                  playerId = new Integer(Player.playerState.uid);
                  GameCanvas.postEvent(playerId, 152);
               }
            } else {
               // Viewing another player's mount sets group 2, which menu 250 uses to offer the
               // separate action.
               ActionHandler.menuState.selectedGroup = 2;
               GuildMember member = (GuildMember) ActionHandler.menuState.data;
               playerId = new Integer(member.id);
               GameCanvas.postEvent(playerId, 152);
            }
            int height = Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 64;
            Screen.dialogPanel.setBounds(10, 9 + Screen.rowHeight + 4, Screen.screenWidth - 23, height);
            return;
         }
         case 249: {
            String[] labels = {"1.\u4eba\u7269", "2.\u6218\u9a6c"};
            int[] keys = {49, 50};
            int[] actions = {19, 278};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 250: {
            Vector options = new Vector();
            options.addElement(new Object[]{"\u67e5\u770b", new Integer(21)});
            // View is always offered; merge and discard come with group 0 under menu 247, and
            // separate with group 2.
            if(ActionHandler.menuState.parent.menuId == 247) {
               if(ActionHandler.menuState.parent.selectedGroup == 2) {
                  options.addElement(new Object[]{"\u5206\u79bb", new Integer(251)});
               } else if(ActionHandler.menuState.parent.selectedGroup == 0) {
                  options.addElement(new Object[]{"\u878d\u5408", new Integer(252)});
                  options.addElement(new Object[]{"\u4e22\u5f03", new Integer(253)});
               }
            }
            if(options.isEmpty()) {
               return;
            }
            String[] labels = new String[options.size()];
            int[] keys = new int[labels.length];
            int[] actions = new int[labels.length];
            for(int i = 0; i < options.size(); i++) {
               Object[] option = (Object[]) options.elementAt(i);
               keys[i] = i + 49;
               labels[i] = new StringBuffer().append(i + 1).append(".").append((String) option[0]).toString();
               actions[i] = ((Integer) option[1]).intValue();
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 275: {
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            Object[] data = (Object[]) ActionHandler.menuState.data;
            String[] sides = {new StringBuffer().append("<\u989c\u8272ff0000>\u7ea2\u65d7\u4eba\u6570     ").append(GameCanvas.redCampCount).append("\u4eba<\u989c\u8272ffffff>").toString(),
                  new StringBuffer().append("<\u989c\u827200a0e9>\u84dd\u65d7\u4eba\u6570     ").append(GameCanvas.blueCampCount).append("\u4eba<\u989c\u8272ffffff>").toString()};
            panel.setTitle("\u8bf7\u9009\u62e9\u8981\u52a0\u5165\u7684\u9635\u8425");
            if(selections == null) {
               selections = new byte[2];
            }
            for(int i = 0; i < selections.length; i++) {
               panel.addLine(new StringBuffer().append("<\u9009\u62e9").append(selections[i]).append(">").append(sides[i]).toString());
            }
            panel.addLine("<\u786e\u5b9a\u52a0\u5165>");
            panel.addLine("<\u786e\u5b9a\u968f\u673a\u52a0\u5165>");
            ActionHandler.menuState.titles[0] = (String) data[0];
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 276: {
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u53cc\u65b9\u79ef\u5206");
            panel.addLine(new StringBuffer().append("<\u989c\u8272ff0000>\u7ea2\u65b9\u5206\u6570<\u989c\u8272ffffff>     <\u6570\u91cf").append(GameCanvas.redScore).append(">").toString());
            panel.addLine(new StringBuffer().append("<\u989c\u82720000ff>\u84dd\u65b9\u5206\u6570<\u989c\u8272ffffff>     <\u6570\u91cf").append(GameCanvas.blueScore).append(">").toString());
            // Seconds are split into minutes and seconds, for example 125 gives 2 and 5.
            panel.addLine(new StringBuffer().append("<\u989c\u8272FFCC00>\u6301\u7eed\u65f6\u95f4\uff1a     <\u989c\u8272ffffff>").append(GameCanvas.remainingMinutes / 60).append("\u5206").append(GameCanvas.remainingMinutes % 60).append("\u79d2").toString());
            ActionHandler.menuState.titles[0] = "\u79ef\u5206\u67e5\u770b";
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 277:
         case 278: {
            // The profile and pending session are cleared before a new request so the panel does
            // not show the previous player.
            UserProfile.instance.reset();
            Screen.pendingSession = null;
            pendingSlot = -1;
            Player.strengthBonus = 0;
            Player.constitutionBonus = 0;
            Player.physiqueBonus = 0;
            Player.insightBonus = 0;
            Player.agilityBonus = 0;
            Player.potentialBonus = 0;
            if(ActionHandler.menuState.menuId == 277) {
               // For oneself the request goes out only with a mount level above 10; otherwise a
               // dialog is shown.
               if(Player.playerState.mountFigure > 10) {
                  GameCanvas.postEvent(new Integer(Player.self.uid), 173);
                  return;
               }
               GameCanvas.addDialog(-1, 1, "\u60a8\u8fd8\u6ca1\u6709\u6218\u9a6c\uff0c\u8bf7\u5230\u9a7f\u7ad9\u8f66\u592b\u9886\u53d6\u6218\u9a6c\uff01", -1);
               return;
            }
            // For another player group 0 is set and the event posted; avatar data is copied from a
            // nearby Npc when one matches, else the profile is loaded.
            ActionHandler.menuState.selectedGroup = 0;
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            GameCanvas.postEvent(new Integer(member.id), 173);
            Player player = Player.loadPlayer(member.id);
            Npc npc;
            if((npc = GameOptions.findNpc(member.id)) != null) {
               player.mountLook = npc.mountLook;
               return;
            }
            player.getStats();
            return;
         }
         case 279: {
            String[] labels = {"1.\u67e5\u770b", "2.\u7075\u5316", "3.\u6062\u590d"};
            int[] keys = {49, 50, 51};
            int[] actions = {280, 282, 300};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 280:
         case 286:
         case 299:
            // The data must be an Object[] with an int[] at index 0; it is posted as event 174 and
            // the menu's data is not changed.
            GameCanvas.postEvent((int[]) ((Object[]) ActionHandler.menuState.data)[0], 174);
            return;
         case 283: {
            String[] labels = {"1.\u67e5\u770b"};
            int[] keys = {49};
            int[] actions = {299};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 284: {
            String[] labels = {"1.\u67e5\u770b", "2.\u57f9\u517b"};
            int[] keys = {49, 50};
            int[] actions = {286, 281};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 287: {
            String[] labels = {"1.\u878d\u5408", "2.\u4e22\u5f03", "3.\u67e5\u770b"};
            int[] keys = {49, 50, 51};
            int[] actions = {291, 292, 21};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 288: {
            String[] labels = {"1.\u5206\u79bb", "2.\u67e5\u770b"};
            int[] keys = {49, 50};
            int[] actions = {290, 21};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 293: {
            String[] labels = {"1.\u8d2d\u4e70", "2.\u586b\u5145", "3.\u81ea\u52a8"};
            int[] keys = {49, 50, 51};
            int[] actions = {294, 295, 303};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 294:
            // Two levels are closed before the new menu opens, so it replaces both this menu and
            // its parent.
            closeCurrentMenu();
            closeCurrentMenu();
            dispatch(4, null);
            return;
         case 295:
            closeCurrentMenu();
            closeCurrentMenu();
            // menuState.data is read after both closes, so it comes from whichever menu is current
            // then; case 303 instead captures data before closing.
            dispatch(296, ActionHandler.menuState.data);
            return;
         case 297: {
            String[] labels = {"1.\u4f7f\u7528"};
            int[] keys = {49};
            int[] actions = {298};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 301: {
            ActionHandler.menuState.titles[0] = "\u6fc0\u6d3b\u7801\u5151\u6362";
            ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
            panel.setTitle("\u8bf7\u8f93\u5165\u6fc0\u6d3b\u7801");
            panel.addLine(new StringBuffer().append("\u6fc0\u6d3b\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(BasePanel.activationCode).append(">").toString());
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            splitByCategory(Screen.dialogPanel);
            return;
         }
         case 303: {
            // Without a selected item a dialog is shown and only this one menu closes.
            if(Screen.selectedItem == null) {
               GameCanvas.addDialog(-1, 1, "\u8bf7\u5148\u586b\u5145\u517d\u9b42\u5f3a\u5316\u77f3\uff01", -1);
               closeCurrentMenu();
               return;
            }
            Object data = ActionHandler.menuState.data;
            closeCurrentMenu();
            closeCurrentMenu();
            dispatch(304, data);
            return;
         }
         case 304: {
            String[] labels = {"1.\u5f3a\u5316\u52301", "2.\u5f3a\u5316\u52302", "3.\u5f3a\u5316\u52303", "4.\u5f3a\u5316\u52304", "5.\u5f3a\u5316\u52305"};
            int[] keys = {49, 50, 51, 52, 53};
            int[] actions = {305, 306, 307, 308, 309};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 305:
         case 306:
         case 307:
         case 308:
         case 309: {
            byte level;
            // Ids 305 to 309 map to levels 1 to 5, and the level must be above the current
            // strengthLevel.
            if((level = (byte) (ActionHandler.menuState.menuId - 305 + 1)) <= UserProfile.instance.enhanceLevel) {
               GameCanvas.addDialog(-1, 1, "\u8bf7\u9009\u62e9\u9ad8\u4e8e\u76ee\u524d\u5f3a\u5316\u7b49\u7ea7\u7684\u9009\u9879\u8fdb\u884c\u81ea\u52a8\u5f3a\u5316\uff01", -1);
               closeCurrentMenu();
               return;
            }
            GameCanvas.addDialog(305, level, "<\u989c\u8272ff0000>\u786e\u5b9a\u5f00\u59cb\u81ea\u52a8\u5f3a\u5316\u5417?<\u989c\u8272ffffff>\r\n\u63d0\u793a\uff1a\u81ea\u52a8\u5f3a\u5316\u5f00\u59cb\u540e\uff0c\u53ef\u6309\u53f3\u8f6f\u952e\u505c\u6b62\u5f3a\u5316\u3002", 1);
            int itemId = 0;
            byte count = 0;
            // The data must be an Integer slot id. With no selected item, id and count are sent as
            // 0.
            int slotId = ((Integer) ActionHandler.menuState.data).intValue();
            if(Screen.selectedItem != null) {
               itemId = Screen.selectedItem.data.itemId;
               count = Screen.selectedItem.count;
            }
            // The command is only stored here, alongside the confirmation dialog posted above, and
            // then both menu levels close.
            BasePanel.pendingValue = new int[]{2, slotId, itemId, count};
            closeCurrentMenu();
            closeCurrentMenu();
            return;
         }
         case 323: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5151\u6362"};
            int[] keys = {49, 50};
            int[] actions = {135, 322};
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
         case 325: {
            String[] labels = {"UC\u767b\u9646", "\u5b98\u65b9\u767b\u9646"};
            int[] keys = {49, 50};
            int[] actions = {326, 327};
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         default:
            return;
         }
         ((Object[]) wrapper)[slot] = extra;
      }
      // Only cases that leave the block through break or break assign reach this store.
      target.data = value;
   }

    /**
     * Turns the activation of a chat log entry into menu, network or navigation actions, keyed on the
     * entry's type and the open menu.
     */
    // Collects the indexes of type 2, 17 and 20 entries, each with its key, into their own lists.
    private static void splitByCategory(ChatLog log) {
        // On a null or empty log the three lists keep their previous contents.
        if (log == null || log.buttons.isEmpty()) {
            return;
        }
        // Cleared before rebuilding so every stored index refers to this log.
        ActionHandler.inputEntries.removeAllElements();
        ActionHandler.choiceEntries.removeAllElements();
        ActionHandler.typeTwentyEntries.removeAllElements();
        for (int index = 0; index < log.buttons.size(); ++index) {
            final Object[] item = (Object[])log.buttons.elementAt(index);
            final int[] key = (int[])item[0];
            if (key[0] == 2) {
                // Each pair is {index in the log, key[1]}. handleCommand uses a pair's position in
                // its list as the option number.
                ActionHandler.inputEntries.addElement(new Object[] { new Integer(index), new Integer(key[1]) });
            }
            else if (key[0] == 17) {
                ActionHandler.choiceEntries.addElement(new Object[] { new Integer(index), new Integer(key[1]) });
            }
            else if (key[0] == 20) {
                ActionHandler.typeTwentyEntries.addElement(new Object[] { new Integer(index), new Integer(key[1]) });
            }
        }
    }
    
    public static void handleCommand(final ChatLog chatLog) {
        if (!chatLog.buttons.isEmpty()) {
            // Entry layout: entry[0] is int[]{type, x, y} and entry[1] is a payload whose class
            // depends on the type. selectedIndex must be a valid index into buttons.
            final Object[] entry = (Object[])chatLog.buttons.elementAt(chatLog.selectedIndex);
            final int[] info = (int[])entry[0];
            // The entry acts only when the cursor sits on its stored position; otherwise the call
            // does nothing.
            if (chatLog.cursorX == info[1] && chatLog.cursorY == info[2]) {
                if (info[0] == 0 || info[0] == 18) {
                    final int itemId = (int)entry[1];
                    // The id -24 selects the object held in pendingValue instead of a lookup by id;
                    // case 35 uses the same sentinel.
                    dispatch(21, (itemId == -24) ? (ItemData)ActionHandler.pendingValue : ItemData.findById(itemId));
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
                        GameCanvas.midlet.platformRequest(url + "/?username=" + Player.accountName + "&version=" + Tribe.version);
                    }
                    catch (Exception ex) {}
                }
                else if (info[0] == 5) {
                    dispatch(42, menuState.data);
                }
                else if (info[0] == 2) {
                    // In menu 191, when there are exactly three type-2 entries, selecting the
                    // third one does nothing while the cursor is hidden.
                    if (menuState.menuId == 191 && ActionHandler.inputEntries.size() == 3) {
                        int lastIndex = (int) ((Object[]) ActionHandler.inputEntries.elementAt(2))[0];
                        if (chatLog.selectedIndex == lastIndex && !GameCanvas.showCursor) {
                            return;
                        }
                    }
                    Messenger.send(chatLog.selectedIndex, GameCanvas.textEntry);
                }
                else if (info[0] == 7) {
                    final Object[] memberInfo = (Object[])entry[1];
                    final GuildMember member = new GuildMember((int)memberInfo[0]);
                    member.memberName = (String)memberInfo[1];
                    ActionHandler.selectedMember = member;
                    if (menuState.menuId == 163) {
                        if (ActionHandler.activeTab == ActionHandler.noticeChannel) {
                            menuState.data = ActionHandler.selectedMember;
                            dispatch(174, ActionHandler.selectedMember);
                        }
                        else {
                            dispatch(164, ActionHandler.selectedMember);
                        }
                    }
                }
                else if (info[0] == 17) {
                    int option = -1;
                    for (int i = 0; i < ActionHandler.choiceEntries.size(); ++i) {
                        final Object[] pair = (Object[])ActionHandler.choiceEntries.elementAt(i);
                        final int entryIndex = (int)pair[0];
                        if (chatLog.selectedIndex == entryIndex) {
                            option = i;
                            break;
                        }
                    }
                    // The option number is the entry's position in choiceEntries, not its
                    // index in the log, so splitByCategory must have run on this same log. With
                    // three listed entries and two categories, the third entry gives 2 > 1 and
                    // only shows the error dialog.
                    if (option == -1 || option > ActionHandler.selections.length - 1) {
                        GameCanvas.addDialog(-1, 1, "\u9009\u9879\u51fa\u9519\uff01", -1);
                        return;
                    }
                    // Clears every flag and then sets one, so at most one category is marked.
                    for (int j = 0; j < ActionHandler.selections.length; ++j) {
                        ActionHandler.selections[j] = 0;
                    }
                    ActionHandler.selections[option] = 1;
                    // Reopens the current menu so it redraws with the new selection.
                    buildMenu(menuState.menuId);
                }
                else if (info[0] == 20) {
                    int option = -1;
                    for (int i = 0; i < ActionHandler.typeTwentyEntries.size(); ++i) {
                        final Object[] pair = (Object[])ActionHandler.typeTwentyEntries.elementAt(i);
                        final int entryIndex = (int)pair[0];
                        if (chatLog.selectedIndex == entryIndex) {
                            option = i;
                            break;
                        }
                    }
                    // Same rule as type 17: the position in typeTwentyEntries must fall inside
                    // selectedEntries.
                    if (option == -1 || option > ActionHandler.selectedEntries.length - 1) {
                        GameCanvas.addDialog(-1, 1, "\u9009\u9879\u51fa\u9519\uff01", -1);
                        return;
                    }
                    for (int j = 0; j < ActionHandler.selectedEntries.length; ++j) {
                        ActionHandler.selectedEntries[j] = 0;
                    }
                    ActionHandler.selectedEntries[option] = 1;
                    buildMenu(menuState.menuId);
                }
                else if (info[0] == 4) {
                    Loader.portalHandled = false;
                    ActionHandler.moved = true;
                    final int[] target = (int[])entry[1];
                    // Turns autoConnect off once and queues event 23.
                    if (Player.playerState.following) {
                        Player.playerState.following = false;
                        GameCanvas.postEventLater(null, 23);
                    }
                    if (GameCanvas.mapView.id == target[0]) {
                        // Only the first element is cleared when the target is on the current map.
                        Loader.routeState[0] = 0;
                        if (Holder.isOpen(target[2], target[1])) {
                            // Cell index is row * columns + column, with target[2] as the row and
                            // target[1] as the column. With 20 columns and target {.., 5, 3}, the
                            // cell is 65; if (4, 6) is also open it becomes 65 + 21 = 86.
                            int cell = target[2] * GameCanvas.mapView.tilesPerRow + target[1];
                            if (Holder.isOpen(1 + target[2], 1 + target[1])) {
                                cell += GameCanvas.mapView.tilesPerRow + 1;
                            }
                            Holder.selectedCell = (short)cell;
                            Holder.fill(GameCanvas.mapView.cellAt(Player.playerState.posX, Player.playerState.posY), cell, Player.playerState.path);
                        }
                    }
                    else {
                        for (int length = GameCanvas.mapView.portalIds.length, k = 0; k < length; ++k) {
                            if (GameCanvas.mapView.portalTargets[k] == target[0]) {
                                int cell = GameCanvas.mapView.portalIds[k];
                                // A closed cell is converted with nearestOpenCell before use.
                                if (!Holder.isOpen(cell)) {
                                    cell = Holder.nearestOpenCell(cell);
                                }
                                Holder.selectedCell = (short)cell;
                                Holder.fill(GameCanvas.mapView.cellAt(Player.playerState.posX, Player.playerState.posY), cell, Player.playerState.path);
                                // target must hold at least three values; the first three are
                                // copied.
                                for (int i = 0; i < 3; ++i) {
                                    Loader.routeState[i] = target[i];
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
                    dispatch(0, null);
                    menuState.parent = null;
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
                        dispatch(screenId, null);
                    }
                    if (GameCanvas.dialogMode) {
                        // The first character '1'..'6' maps to its character code 49..54. Two
                        // fixed label pairs map to -6 and -7, and anything else maps to 0. s must
                        // be non-empty or substring throws. In dialog mode the menu handling below
                        // is skipped.
                        GameCanvas.pendingDialogKey = (s.substring(0, 1).equals("1") ? 49 : (s.substring(0, 1).equals("2") ? 50 : (s.substring(0, 1).equals("3") ? 51 : (s.substring(0, 1).equals("4") ? 52 : (s.substring(0, 1).equals("5") ? 53 : (s.substring(0, 1).equals("6") ? 54 : ((s.equals("\u662f") || s.equals("\u786e\u5b9a")) ? -6 : ((s.equals("\u5426") || s.equals("\u8fd4\u56de")) ? -7 : 0))))))));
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
                    switch (menuState.menuId) {
                        case 35: {
                            if (!ActionHandler.attachmentText.equals("")) {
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
                                    // The pendingValue object is always sent as quantity 1 with
                                    // record type 4; other items use type 2.
                                    quantity = 1;
                                    itemData = (ItemData)ActionHandler.pendingValue;
                                    itemRecord.flag = 4;
                                }
                                else {
                                    itemData = ItemData.findById(itemId);
                                    itemRecord.flag = 2;
                                }
                                // menuState.data must be a GuildMember here or the cast throws.
                                final GuildMember guildMember = (GuildMember) ActionHandler.menuState.data;
                                itemRecord.title = ActionHandler.titleInput;
                                itemRecord.recipientId = guildMember.id;
                                itemRecord.item = new ItemStack();
                                itemRecord.item.data = itemData;
                                // quantity is narrowed to a byte, so only -128..127 is kept; 200
                                // would be stored as -56.
                                itemRecord.item.count = (byte)quantity;
                                if (ActionHandler.priceInput != null && !ActionHandler.priceInput.equals("")) {
                                    // A non-numeric input makes parseInt throw; nothing here
                                    // catches it.
                                    itemRecord.money = Integer.parseInt(ActionHandler.priceInput);
                                }
                                if (itemRecord.money == 0) {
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
                            if (!ActionHandler.messageBody.equals("")) {
                                ItemRecord itemRecord = new ItemRecord();
                                // A type 3 record carries messageBody as its description and an
                                // empty ItemData.
                                final GuildMember recipient = (GuildMember) ActionHandler.menuState.data;
                                itemRecord.recipientId = recipient.id;
                                itemRecord.flag = 3;
                                itemRecord.item = new ItemStack();
                                itemRecord.item.data = new ItemData();
                                itemRecord.description = ActionHandler.messageBody;
                                itemRecord.sendCreate();
                                closeCurrentMenu();
                                closeCurrentMenu();
                            }
                            else {
                                GameCanvas.addDialog(-1, 1, "\u8bf7\u4e66\u5199\u4fe1\u4ef6\uff01", -1);
                            }
                            break;
                        }
                        case 236: {
                            if (!ActionHandler.moneyInput.equals("")) {
                                ItemRecord itemRecord = new ItemRecord();
                                // A type 1 record carries the parsed amount in durationSeconds;
                                // the zero check runs after parsing.
                                final GuildMember recipient = (GuildMember) ActionHandler.menuState.data;
                                itemRecord.recipientId = recipient.id;
                                itemRecord.flag = 1;
                                itemRecord.item = new ItemStack();
                                itemRecord.item.data = new ItemData();
                                itemRecord.money = Integer.parseInt(ActionHandler.moneyInput);
                                if (itemRecord.money == 0) {
                                    GameCanvas.addDialog(-1, 1, "\u8d60\u9001\u91d1\u989d\u4e0d\u80fd\u4e3a0\uff01", -1);
                                    return;
                                }
                                itemRecord.sendCreate();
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
                                for (int i = 0; i < ActionHandler.selections.length; ++i) {
                                    if (ActionHandler.selections[i] == 1) {
                                        category = (byte)i;
                                    }
                                }
                                // At least one of a category or the search text must be given;
                                // with text only, the category falls back to 0.
                                if (category == -1 && (ActionHandler.inputValue == null || ActionHandler.inputValue.equals(""))) {
                                    GameCanvas.addDialog(-1, 1, "\u7c7b\u578b\u548c\u7269\u54c1\u540d\u5b57\u5fc5\u987b\u6709\u4e00\u9879\u4e0d\u4e3a\u7a7a\uff01", -1);
                                    return;
                                }
                                if (category == -1) {
                                    category = 0;
                                }
                                if (ActionHandler.levelInput != null && !ActionHandler.levelInput.equals("")) {
                                    // Byte.parseByte throws when levelInput is outside -128..127
                                    // or not a number.
                                    filter = Byte.parseByte(ActionHandler.levelInput);
                                }
                                // pendingValue holds different types depending on the path. Here it
                                // becomes Object[]{byte[]{category, filter}, inputValue}, while
                                // the -24 paths cast it to ItemData, so each cast depends on what
                                // was stored last.
                                ActionHandler.pendingValue = new Object[] { new byte[] { category, filter }, ActionHandler.inputValue };
                                // Old results are cleared, and a new search asks from the first
                                // page, before event 64 so the reply replaces them.
                                Auction.results.removeAllElements();
                                GameCanvas.pageOffset = 0;
                                GameCanvas.postEvent(ActionHandler.pendingValue, 64);
                                dispatch(111, null);
                            }
                            else if (s.equals("\u5df2\u62cd\u5356")) {
                                Auction.auctions.removeAllElements();
                                GameCanvas.postEvent(null, 59);
                                dispatch(241, null);
                            }
                            break;
                        }
                        case 233: {
                            // menuState.data must be an Auction in this menu.
                            final Auction auction = (Auction) menuState.data;
                            if (s.equals("\u5237\u65b0")) {
                                GameCanvas.eventDispatcher.send(auction, 65);
                            } else if (s.equals("\u7ade\u62cd")) {
                                if (ActionHandler.inputText.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u8f93\u5165\u7ade\u62cd\u4ef7\uff01", -1);
                                    return;
                                }
                                final int bid = Integer.parseInt(ActionHandler.inputText);
                                // A bid below bidData[0] is rejected and the input is refilled
                                // with bidData[0] + 1, e.g. 100 gives 101.
                                if (bid < auction.bidData[0]) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u7ade\u6807\u7684\u4ef7\u683c\u4f4e\u4e8e\u5f53\u524d\u4ef7\uff01", -1);
                                    ActionHandler.inputText = String.valueOf(auction.bidData[0] + 1);
                                    return;
                                }
                                auction.bidData[2] = bid;
                                GameCanvas.eventDispatcher.send(auction, 67);
                            } else if (s.equals("\u4e00\u53e3\u4ef7")) {
                                // This label sends bidData[1] as the bid through the same event
                                // 67.
                                auction.bidData[2] = auction.bidData[1];
                                GameCanvas.eventDispatcher.send(auction, 67);
                            } else if (s.equals("\u53d6\u6d88")) {
                                // Sending -1 as the bid with event 67 is followed by closing two
                                // menus, dropping the auction from bids and resetting the counter.
                                auction.bidData[2] = -1;
                                GameCanvas.eventDispatcher.send(auction, 67);
                                closeCurrentMenu();
                                closeCurrentMenu();
                                Auction.auctions.removeElement(auction);
                                // The list 241 is built again from the listings left, as when it opened.
                                ActionHandler.menuState.selectedIndex = ActionHandler.menuState.step = 0;
                                ActionHandler.menuState.data = null;
                            }
                            break;
                        }
                        case 103: {
                            if (s.equals("\u5f00\u59cb\u62cd\u5356")) {
                                if (ActionHandler.attachmentText.equals("")) {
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
                                if (ActionHandler.priceInput == null || ActionHandler.priceInput.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u586b\u5199\u8d77\u62cd\u4ef7\uff01", -1);
                                    return;
                                }
                                if (ActionHandler.moneyInput == null || ActionHandler.moneyInput.equals("")) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u586b\u5199\u4e00\u53e3\u4ef7\uff01", -1);
                                    return;
                                }
                                // Here selections picks an index into choiceValues, so its
                                // length must not exceed that of choiceValues.
                                byte durationIndex = -1;
                                for (int i = 0; i < ActionHandler.selections.length; ++i) {
                                    if (ActionHandler.selections[i] == 1) {
                                        durationIndex = (byte)i;
                                    }
                                }
                                if (durationIndex == -1) {
                                    GameCanvas.addDialog(-1, 1, "\u4f60\u8fd8\u6ca1\u6709\u9009\u62e9\u62cd\u5356\u65f6\u95f4\uff01", -1);
                                    return;
                                }
                                int duration = ActionHandler.choiceValues[durationIndex];
                                int startPrice = Integer.parseInt(ActionHandler.priceInput);
                                int buyoutPrice = Integer.parseInt(ActionHandler.moneyInput);
                                // Event 66 payload order: item id, quantity, start price, buyout
                                // price, duration.
                                GameCanvas.postEvent(new int[] { itemId, quantity, startPrice, buyoutPrice, duration }, 66);
                                // Inputs are reset before menu 103 is reopened, so the form shows
                                // empty.
                                resetFields();
                                resetStrings();
                                buildMenu(103);
                            }
                            break;
                        }
                        case 123: {
                            final ItemRecord mail = (ItemRecord) menuState.data;
                            // Status 3 is set before respond sends it.
                            mail.action = 3;
                            mail.sendDelete();
                            closeCurrentMenu();
                            break;
                        }
                        case 124: {
                            final ItemRecord mail = (ItemRecord) menuState.data;
                            if (s.equals("\u63a5\u53d7") || s.equals("\u5220\u9664")) {
                                mail.action = 1;
                                // Items of kind 22, and type 2 records with a positive amount, are
                                // not answered yet. They ask for confirmation through dialog 51
                                // and wait in pendingMail.
                                if (mail.item.data.category == 22) {
                                    GameCanvas.addDialog(51, -1, new StringBuffer().append(new String(mail.item.data.attrValues)).append("\u60a8\u786e\u8ba4\u8981\u63a5\u53d7\u5417\uff1f").toString(), 1);
                                    GameCanvas.pendingMail = mail;
                                }
                                else if (mail.flag == 2 && mail.money > 0) {
                                    GameCanvas.addDialog(51, -1, new StringBuffer().append("\u6b64\u90ae\u4ef6\u9700\u8981\u5411\u5bf9\u65b9\u652f\u4ed8:").append(mail.money).append("\u91d1\u94b1,\u60a8\u786e\u8ba4\u8981\u63a5\u53d7\u5417\uff1f").toString(), 1);
                                    GameCanvas.pendingMail = mail;
                                }
                                else {
                                    mail.sendDelete();
                                }
                            }
                            else if (s.equals("\u62d2\u7edd")) {
                                // This label answers with status 2 straight away.
                                mail.action = 2;
                                mail.sendDelete();
                            }
                            // The menu is closed for every label, before the reply check below.
                            closeCurrentMenu();
                            if (s.equals("\u56de\u590d")) {
                                // The reply target is built from senderId with title as its
                                // name.
                                final GuildMember sender = new GuildMember(mail.senderId);
                                sender.memberName = mail.title;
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
                                // Resetting sets id 0, icon -1 and an empty label in every cell.
                                for (int row = 0; row < ActionHandler.hotkeyIds.length; ++row) {
                                    for (int col = 0; col < ActionHandler.hotkeyIds[row].length; ++col) {
                                        ActionHandler.hotkeyIds[row][col] = 0;
                                        ActionHandler.hotkeyIcons[row][col] = -1;
                                        ActionHandler.hotkeyLabels[row][col] = "";
                                    }
                                }
                                buildMenu(menuState.menuId);
                            }
                            else if (label.equals("\u6062\u590d\u9ed8\u8ba4")) {
                                // The default arrays must have the same shape as the cell arrays.
                                for (int row = 0; row < ActionHandler.hotkeyIds.length; ++row) {
                                    for (int col = 0; col < ActionHandler.hotkeyIds[row].length; ++col) {
                                        ActionHandler.hotkeyIds[row][col] = ActionHandler.defaultHotkeyIds[row][col];
                                        ActionHandler.hotkeyIcons[row][col] = ActionHandler.defaultHotkeyIcons[row][col];
                                        ActionHandler.hotkeyLabels[row][col] = ActionHandler.defaultHotkeyLabels[row][col];
                                    }
                                }
                                buildMenu(menuState.menuId);
                            }
                            else if (label.equals("\u8bbe\u7f6e") && !digits.equals("")) {
                                // The trailing digits are passed on as a string, and then
                                // labels[0] is set.
                                dispatch(178, digits);
                                menuState.titles[0] = "\u8bbe\u7f6e";
                            }
                            break;
                        }
                        case 275: {
                            if (s.equals("\u52a0\u5165")) {
                                byte camp = -1;
                                final int[] counts = { GameCanvas.redCampCount, GameCanvas.blueCampCount };
                                final String[] factions = { "\u7ea2\u65d7\u52bf\u529b", "\u84dd\u65d7\u52bf\u529b" };
                                // camp indexes factions, which has two entries, so it must end up
                                // as 0 or 1.
                                for (int i = 0; i < ActionHandler.selections.length; ++i) {
                                    if (ActionHandler.selections[i] == 1) {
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
                                final Object[] campInfo = (Object[])menuState.data;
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
                                chatLog.reset();
                                GameCanvas.addDialogByType(-101, 1, readResourceText(), 1, (byte)5);
                                dispatch(191, null);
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
                                // inputValue is reused here as the event 115 payload.
                                GameCanvas.postEvent(ActionHandler.inputValue, 115);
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
            GameCanvas.pendingDialogKey = GameCanvas.pendingKeyCode;
        }
    }
    


    private static int[] parseItemCount() {
        int m = attachmentText.indexOf("\u7269\u54c1");
        int n = attachmentText.indexOf("\u6570\u91cf");
        if (m < 0) return null;
        if (n < 0) return null;
        // Each marker is two chars long. The id lies between the markers, and the count runs to
        // the last char, which is dropped. The first marker must come before the second, and both
        // parts must be plain digits, or an exception is thrown.
        int itemId = Integer.parseInt(attachmentText.substring(m + 2, n));
        int count = Integer.parseInt(attachmentText.substring(n + 2, attachmentText.length() - 1));
        // An id of zero or below skips the category checks.
        if (itemId > 0) {
            ItemData item = ItemData.findById(itemId);
            int type = item.category & 0xFF;
            if (type == 20 || type == 18 || type == 5) return null;
            // For these categories the third-last name char indexes BIND_STATE_NAMES. A match on
            // the compared name rejects the item.
            if (type >= 41 && type <= 128
                    && EquipmentDisplay.BIND_STATE_NAMES[item.attrValues[item.attrValues.length - 3] & 0xFFFF]
                    .equals("\u5df2\u7ed1\u5b9a")) return null;
        }
        return new int[]{itemId, count};
    }

    /**
     * Maps an item category to a Player.slots index from 0 to 7. Categories not listed are
     * returned unchanged.
     */
    private static int classifyItemType(int category) {
        int result;
        switch (category) {
            case 41: case 61: case 69: case 77: case 85: case 93: case 101: case 113: case 121:
                result = 3; break;
            case 42: case 62: case 70: case 78: case 86: case 94: case 102: case 114: case 122:
                result = 2; break;
            case 43: case 44: case 45: case 46: case 55: case 63: case 71: case 79: case 87:
            case 57: case 58: case 109: case 110: case 95: case 103: case 115: case 123:
                result = 1; break;
            case 47: case 64: case 72: case 80: case 88: case 96: case 104: case 116: case 124:
                result = 6; break;
            case 48: case 65: case 73: case 81: case 89: case 97: case 105: case 117: case 125:
                result = 5; break;
            case 49: case 66: case 74: case 82: case 90: case 98: case 106: case 118: case 126:
                result = 4; break;
            case 50: case 67: case 75: case 83: case 91: case 99: case 107: case 119: case 127:
                result = 7; break;
            case 51: case 52: case 53: case 54: case 56: case 68: case 76: case 84: case 92:
            case 100: case 108: case 120: case 128: case 59: case 60: case 111: case 112:
                result = 0; break;
            default:
                result = category;
        }
        return result;
    }

    public static void placeItemInSlot() {
        ItemStack stack = (ItemStack) ItemData.bagItems.elementAt(menuState.parent.selectedIndex);
        byte category = stack.data.category;
        int slot = classifyItemType(category & 0xFF);
        // The item already in the slot goes back to the bag before being replaced, so it is not
        // lost.
        if (Player.slots[slot] != null) {
            ItemData.addToBag(Player.slots[slot], 1, ItemData.bagItems, 100);
        }
        Player.slots[slot] = stack.data;
        ItemData.removeFromBag(stack, 1, ItemData.bagItems);
        // Queued record layout: item id, amount 1, kind 0.
        queuedItems.addElement(new Object[] { new Integer(stack.data.itemId), new Byte((byte) 1), new Byte((byte) 0) });
        menuState.selectedGroup = 0;
    }

    public static void queueItemMove(int itemId) {
        ItemStack stack = (ItemStack) ItemData.bagItems.elementAt(menuState.selectedIndex);
        // The record is built before removeFromBag, so it carries the count as it was. Kind 2 marks
        // a move.
        queuedItems.addElement(new Object[] { new Integer(itemId), new Byte(stack.count), new Byte((byte) 2) });
        ItemData.removeFromBag(stack, stack.count, ItemData.bagItems);
    }

    private static void selectChannel(int id, boolean fromScroll) {
        // Guard: skip if same tab already active and not forced
        if (activeTab == id && !fromScroll) return;

        // The id is clamped to a valid panel index before any array access.
        activeTab = Screen.wrapIndex(id, Screen.dirtyFlags.length);
        ChatLog panel = Screen.panels[activeTab];
        Screen.dirtyFlags[activeTab] = false;

        if (panel.lines.isEmpty()) {
            panel.reset();
            return;
        }

        panel.topIndex = panel.lines.size() - 1;
        panel.bottomIndex = panel.topIndex;

        // Scans from the newest entry and stops at the first whose header value [2] is 0. If none
        // exists, the scroll fields keep their old values.
        for (int i = panel.buttons.size() - 1; i >= 0; i--) {
            Object[] entry = (Object[]) panel.buttons.elementAt(i);
            if (((int[]) entry[0])[2] == 0) {
                panel.scrollOffset = 0;
                panel.pressedIndex = i;
                panel.selectedIndex = panel.pressedIndex;
                return;
            }
        }
    }

    public static void closeCurrentMenu() {
        // The root menu has no parent and is never closed.
        if (menuState.parent == null) {
            return;
        }
        ChatLog log;
        // Restore the layout of the log the closing menu was shown over
        switch (menuState.menuId) {
            case 10:
            case 11:
            case 13:
            case 15:
            case 18:
            case 19:
            case 24:
            case 35:
            case 47:
            case 103:
            case 123:
            case 124:
            case 152:
            case 183:
            case 189:
            case 191:
            case 192:
            case 196:
            case 197:
            case 208:
            case 225:
            case 233:
            case 245:
            case 246:
            case 247:
            case 248:
            case 275:
            case 276:
            case 280:
            case 286:
            case 299:
            case 301:
                menuListOffset = 0;
                // On a 240 by 320 screen with borderSize 0, this gives a log 217 wide and 288 high
                // at (10, 16).
                Screen.dialogPanel.setBounds(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23,
                        Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);
                log = Screen.dialogPanel;
                log.relayout();
                break;
            case 21:
            case 41:
            case 43:
            case 93:
            case 96:
            case 97:
            case 98:
            case 131:
            case 132:
            case 194:
            case 201:
            case 216:
            case 244:
            case 282:
            case 302:
                // A 124 by 112 box centred above a 14-pixel strip. On 240 by 320 it sits at (58,
                // 97).
                Screen.listBox.setBounds((Screen.screenWidth - 124) / 2, (Screen.screenHeight - 14 - 112) / 2, 124, 112);
                log = Screen.listBox;
                log.relayout();
                break;
            case 139:
                log = Screen.messageDialog;
                log.relayout();
                break;
            default:
                break;
        }

        // Selection state is cleared before leaving, so the menu reopens from its first entry.
        menuState.stage = 0;
        menuState.selectedSlot = 0;
        menuState.selectedGroup = 0;
        menuState.step = 0;
        menuState.scroll1 = 0;
        menuState = menuState.parent;

        // The parent's type decides what is refreshed now that it is visible again.
        switch (menuState.menuId) {
            case 0:
                Player.playerState.sounds.removeAllElements();
                Player.playerState.options.removeAllElements();
                Player.playerState.actions.removeAllElements();
                Player.playerState.poseQueue.removeAllElements();
                Player.playerState.textures.removeAllElements();
                Player.playerState.events.removeAllElements();
                Player.playerState.effects.removeAllElements();
                return;
            case 2:
            case 10:
            case 18:
            case 24:
            case 35:
            case 103:
            case 243:
                if (menuState.menuId == 35) {
                    menuState.step = 0;
                }
                menuState.scrollOffset = 0;
                buildMenu(menuState.menuId);
                return;
            case 16:
                menuState.titles[1] = "菜单";
                return;
            case 155: {
                Object[] data = (Object[]) menuState.data;
                NamedEntry playerInfo = (NamedEntry) data[1];
                Screen.dialogPanel.addLine(playerInfo.name);
                break;
            }
            case 273:
                GameCanvas.musicOn = false;
                return;
            case 274:
                GameCanvas.postEvent(null, 163);
                return;
            case 277:
                // The logout request is consumed here, so the parent reopens only once for it.
                if (GameCanvas.logoutRequested) {
                    GameCanvas.logoutRequested = false;
                    buildMenu(menuState.menuId);
                    return;
                }
                break;
            case 286:
                menuState.step = 0;
                return;
            default:
                break;
        }
    }

    private static boolean canPerformAction(int action) {
        if (!Player.playerState.path.isEmpty()) {
            return false;
        }
        if (GameCanvas.mapView != null
                && !GameOptions.isOnCellCentre(Player.playerState)) {
            return false;
        }
        String msg = GameCanvas.statusMessage();
        // A non-empty status message blocks all actions unless attribute bit 0x400 is set. A held
        // target is released at the same time.
        if (!msg.equals("")
                && (Player.playerState.statusFlags & 0x400) != 1024) {
            GameCanvas.topBannerPanel.showMessage(msg, 0xff0000);
            GameOptions.actionActive = false;
            if ((Player.playerState.statusFlags & 0x4) == 4
                    && Player.playerState.targetNpc != null) {
                Player.playerState.targetNpc.selected = false;
                Player.playerState.targetNpc = null;
            }
            return false;
        }

        // Each flag value gates the action on one player flag. Flag 0 and unlisted values pass
        // here.
        if (PacketBuilder.flagTable[action] == 2) {
            if (!Player.loggedIn) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 3) {
            if (!Player.hidden) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 4) {
            if (!Player.busy) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 5) {
            if (!Player.comboReady) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 6) {
            if (!Player.locked) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 8) {
            if (!Player.dirty) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 9) {
            if (!Player.visible) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 7) {
            if (!Player.enabled) {
                return false;
            }
        } else if (PacketBuilder.flagTable[action] == 10) {
            if (!Player.online) {
                return false;
            }
        }
        int[] globalCooldown = PacketBuilder.globalCooldown;
        // While the shared limit is not restored, every flag-0 action is refused.
        if (globalCooldown[0] != globalCooldown[1]) {
            if (PacketBuilder.flagTable[action] == 0) {
                return false;
            }
        }
        Object[] entry = PacketBuilder.actionTable[action];
        if (entry[1] == null) {
            return false;
        }
        int[] counter = (int[]) entry[1];
        // counter[0] equal to counter[1] means ready. performAction lowers counter[0] when it
        // fires.
        if (counter[0] != counter[1]) {
            return false;
        }
        if (counter[0] == counter[1]) {
            if (action > 0) {
                boolean enoughForce = true;
                // An action id above 0 must match a skill in Skill.entries. If the last entry is
                // reached without a match, the action is refused. With an empty list the loop
                // finds nothing and the check passes.
                for (int i = 0; i < Skill.entries.size(); i++) {
                    Skill skill = (Skill) Skill.entries
                            .elementAt(i);
                    if (action == skill.id) {
                        if (Player.self.currentMp < skill.requiredMp) {
                            enoughForce = false;
                            GameCanvas.topBannerPanel
                                    .showMessage("内力不足！", 0xff0000);
                        }
                        break;
                    } else if (i == Skill.entries.size() - 1) {
                        GameOptions.actionActive = false;
                        return false;
                    }
                }
                if (!enoughForce) {
                    return false;
                }
            }

            if (PacketBuilder.flagTable[action] == 0) {
                Player.playerState.options.removeAllElements();
                Player.playerState.textures.removeAllElements();
            }

            if (PacketBuilder.argCountTable[action] == 2
                    && Player.playerState.targetNpc != null) {
                if ((Player.playerState.targetNpc.unitKind != 0 && Player.playerState.targetNpc.currentHp == 0)
                        || (Player.playerState.targetNpc.unitKind == 0 && (Player
                        .getById(Player.playerState.targetNpc.uid) == null || Player.getById(Player.playerState.targetNpc.uid).currentHp == 0))
                        || Player.playerState.targetNpc.teammate) {
                    Player.playerState.targetNpc.selected = false;
                    Player.playerState.targetNpc = null;
                    return false;
                }
            }

            if (Player.playerState.flipped
                    || (GameOptions.autoAttack && Player.playerState.inCombat)) {
                if (Player.playerState.targetNpc != null) {
                    Npc unit = Player.playerState;
                    if (GameCanvas.selectedTarget != null
                            && Player.playerState.flipped
                            && !Player.playerState.solid) {
                        unit = GameCanvas.selectedTarget;
                    }
                    if (Player.playerState.targetNpc.unitKind != 0) {
                        // A held target more than 7 tiles away on either axis from the acting unit
                        // is dropped.
                        if ((Screen.abs(unit.cellY
                                - Player.playerState.targetNpc.lastCellY) > 7)
                                || (Screen.abs(unit.cellX
                                - Player.playerState.targetNpc.lastCellX) > 7)) {
                            Player.playerState.targetNpc.selected = false;
                            Player.playerState.targetNpc = null;
                            return false;
                        }
                    }
                    return true;
                } else if (Player.playerState.flipped) {
                    if (PacketBuilder.argCountTable[action] == 1) {
                        return true;
                    }
                    return false;
                }
            }

            if (!(PacketBuilder.argCountTable[action] == 2)) {
                return true;
            }
            if (Player.playerState.targetNpc == null) {
                Vector validTargets = new Vector();
                for (int i = 0; i < GameOptions.visibleNpcs.size(); i++) {
                    Npc target = (Npc) GameOptions.visibleNpcs
                            .elementAt(i);
                    Player owner;
                    // Candidate filter. A selectable player accepts any non-zero unitKind or
                    // selectable targets of another interactive value. Otherwise unitKind 0
                    // targets depend on pkMode: 0 and 1 accept none, 2 accepts owners whose
                    // label does not share the player's label prefix (the last two chars are cut
                    // off when the label is longer than 2, e.g. "abcde" gives "abc"), and 3
                    // accepts targets whose figureId/2 differs. unitKind 1 targets need a
                    // zero currentHp or a position inside the 160 by 160 box starting 80 below the
                    // player's coords. unitKind 3 and unitKind 2 with zero currentHp are
                    // always excluded.
                    if ((Player.playerState.selectable
                            ? target.unitKind != 0 || target.selectable && target.interactive != Player.playerState.interactive
                            : target.unitKind == 0
                            ? !target.teammate && pkMode != 0 && pkMode != 1 && (pkMode == 2
                            ? (owner = Player.getById(target.uid)) == null || Player.self.guildName.length() <= 0
                            || (Player.self.guildName.length() > 2
                            ? !owner.guildName.startsWith(Player.self.guildName.substring(0, Player.self.guildName.length() - 2))
                            : !owner.guildName.startsWith(Player.self.guildName))
                            : pkMode != 3 || target.figureId / 2 != Player.playerState.figureId / 2)
                            : target.unitKind != 1 || target.currentHp != 0
                            && Screen.hitTest(target.posX, target.posY, 1, 1,
                            Player.playerState.posX - 80, Player.playerState.posY - 80, 160, 160))
                            && target.unitKind != 3 && (target.unitKind != 2 || target.currentHp != 0)) {
                        validTargets.addElement(target);
                    }
                }
                Screen.targetNearest(validTargets);
                // If the list leaves no target, the action stops. The target flag survives only
                // while both autoAttack and combatMode are on.
                if (Player.playerState.targetNpc == null) {
                    if (!GameOptions.autoAttack || !GameOptions.combatMode) {
                        GameOptions.actionActive = false;
                    }
                    return false;
                }
            }
            String errorMsg = "";

            if (Player.playerState.targetNpc.unitKind == 3) {
                errorMsg = "不能攻击自己！";
            } else if ((Player.playerState.targetNpc.unitKind == 2 && Player.playerState.targetNpc.currentHp == 0)) {
                errorMsg = "不能攻击该NPC！";
            } else if ((Player.playerState.targetNpc.unitKind == 0 && Player.playerState.targetNpc.teammate)) {
                errorMsg = "不能攻击队友";
            }
            // Attribute bit 4 on the target refuses silently and keeps the target, before any
            // error message is shown.
            if ((Player.playerState.targetNpc.statusFlags & 4) == 4) {
                return false;
            } else if (errorMsg.length() > 0) {
                GameCanvas.topBannerPanel.showMessage(errorMsg, 0xff0000);
                GameOptions.actionActive = false;
                Player.playerState.targetNpc.selected = false;
                Player.playerState.targetNpc = null;
                return false;
            }
            if (GameOptions.autoAttack && Player.playerState.inCombat) {
                return true;
            }

            byte range = ((Byte) entry[2]).byteValue();
            // For unitKind 0 targets, the last known tile is refreshed from the current tile
            // before the approach is computed.
            if (Player.playerState.targetNpc.unitKind == 0) {
                Player.playerState.targetNpc.lastCellY = Player.playerState.targetNpc.cellY;
                Player.playerState.targetNpc.lastCellX = Player.playerState.targetNpc.cellX;
            }
            // The approach takes two steps: first toward the target's last known tile with reach
            // 7, then toward its current tile with the skill's reach from entry[2]. If the result
            // is not the player's own tile, a move is sent and the action waits.
            int[] firstStep = Screen.clampToReach(Player.playerState.cellY,
                    Player.playerState.cellX, Player.playerState.targetNpc.lastCellY,
                    Player.playerState.targetNpc.lastCellX, 7);
            int[] nextStep = Screen.clampToReach(firstStep[0], firstStep[1],
                    Player.playerState.targetNpc.cellY, Player.playerState.targetNpc.cellX,
                    range);
            if (nextStep[0] != Player.playerState.cellY || nextStep[1] != Player.playerState.cellX) {
                Holder.pathLength = -1;
                Holder.findPath(Player.playerState.cellX, Player.playerState.cellY, nextStep[1],
                        nextStep[0], Player.playerState.path);
                return false;
            }
            return true;
        }
        return false;
    }

    public static void performAction(int action) {
        if (!canPerformAction(action)) {
            return;
        }

        int[] globalCooldown = PacketBuilder.globalCooldown;
        Object[] entry = PacketBuilder.actionTable[action];
        if (entry[1] == null) {
            return;
        }
        int[] counter = (int[]) entry[1];

        if (counter[0] == counter[1]) {
            if (PacketBuilder.flagTable[action] == 0) {
                // Flag-0 actions also share globalCooldown, so using one blocks every other flag-0
                // action until globalCooldown[0] is back to globalCooldown[1].
                globalCooldown[0]--;
            }

            // counter[0] one below counter[1] marks this action as used. canPerformAction refuses
            // it until the two match again.
            counter[0]--;

            // Flags 3, 4, 5, 7, 8 and 9 are one-shot and cleared once used. Flag 5 also resets
            // comboPoints. Flags 2, 6 and 10 stay set.
            if (PacketBuilder.flagTable[action] == 3) {
                if (Player.hidden) {
                    Player.hidden = false;
                }
            } else if (PacketBuilder.flagTable[action] == 4) {
                if (Player.busy) {
                    Player.busy = false;
                }
            } else if (PacketBuilder.flagTable[action] == 5) {
                Player.comboPoints = 0;
                Player.comboReady = false;
            } else if (PacketBuilder.flagTable[action] == 7) {
                if (Player.enabled) {
                    Player.enabled = false;
                }
            } else if (PacketBuilder.flagTable[action] == 8) {
                if (Player.dirty) {
                    Player.dirty = false;
                }
            } else if (PacketBuilder.flagTable[action] == 9) {
                if (Player.visible) {
                    Player.visible = false;
                }
            }

            GameOptions.showAction(Player.playerState, action);
            GameOptions.requestAction(Player.playerState, action);
            // The head of pendingMessages is the chain step queueSkillChain just fired. It is
            // dropped only when the action really went through, so a refused step stays queued.
            if (!skillChainQueue.isEmpty())
                skillChainQueue
                        .removeElementAt(0);
        }
    }

    public static void queueSkillChain(int skillType) {
        int classIdx = skillType - 500;
        // skillType is 500 plus the row index in skillChains. Values outside the rows are ignored.
        if (classIdx < 0 || classIdx > skillChains.length - 1) {
            return;
        }
        // The queue is rebuilt only when empty. Later calls just fire its head until performAction
        // has used up every entry.
        if (ActionHandler.skillChainQueue.isEmpty()) {
            for (int i = 0; i < skillChains[classIdx].length; i++) {
                if (skillChains[classIdx][i] >= 1000) {
                    // Chain entries are 1000 plus a skill id, e.g. 1023 gives skill 23. Entries
                    // below 1000 are skipped.
                    int skillId = skillChains[classIdx][i] % 1000;
                    for (int m = 0; m < Skill.entries.size(); m++) {
                        Skill skill = (Skill) Skill.entries
                                .elementAt(m);
                        if (skillId == skill.id) {
                            // An unlearned skill anywhere in the chain cancels the whole queue.
                            if (skill.level == 0) {
                                GameCanvas
                                        .addDialog(
                                                -1,
                                                1,
                                                "连续技中有还没有学习的技能！",
                                                -1);
                                ActionHandler.skillChainQueue
                                        .removeAllElements();
                                return;
                            }
                            break;
                        } else if (m == Skill.entries.size() - 1) {
                            if (skillId > 0) {
                                GameCanvas.addDialog(-1, 1, "技能树中不含有该技能！",
                                        -1);
                                ActionHandler.skillChainQueue
                                        .removeAllElements();
                                return;
                            }
                        }
                    }

                    Object[] entry = PacketBuilder.actionTable[skillId];
                    int[] c = (int[]) entry[1];
                    // While a skill's counter[1] is below sharedSkillCooldown[1], the shared sharedSkillCooldown pair
                    // decides readiness. Otherwise the skill's own counter does.
                    if (c != null && c[1] < GameCanvas.sharedSkillCooldown[1]) {
                        if (GameCanvas.sharedSkillCooldown[0] == GameCanvas.sharedSkillCooldown[1]) {
                            ActionHandler.skillChainQueue
                                    .addElement(new Byte((byte) skillId));
                        }
                    } else if (c != null && c[0] == c[1]) {
                        ActionHandler.skillChainQueue
                                .addElement(new Byte((byte) skillId));
                    }
                }
            }
            // The shared counter is spent once per chain build, not once per queued skill.
            if (GameCanvas.sharedSkillCooldown[0] == GameCanvas.sharedSkillCooldown[1]) {
                GameCanvas.sharedSkillCooldown[0]--;
            }
        }
        if (!ActionHandler.skillChainQueue.isEmpty()) {
            // BasePanel.pendingMessages and ActionHandler.pendingMessages name the same inherited
            // static Vector.
            performAction(((Byte) BasePanel.skillChainQueue
                    .elementAt(0)).byteValue());
        }
    }



    private static void doAction(int actionId, String actionData) {
        // Negative ids are no-ops.
        if (actionId < 0) return;

        // ids from 1000 up address a skill slot (id % 1000)
        if (actionId >= 1000) {
            // While profSlot is positive, every skill action is ignored.
            if (Player.playerState.profSlot > 0) return;
            int ownSkillIdx = actionId % 1000;

            // Slots beyond the icon table go to the chain queue only from 500 up. Slots between
            // the table length and 499 do nothing.
            if (ownSkillIdx < PacketBuilder.actionTable.length) {
                // The flag is raised before the learned-skill check, so the check must lower it
                // again when it refuses.
                if (PacketBuilder.flagTable[ownSkillIdx] == 0) {
                    GameOptions.actionActive = true;
                }

                // Casting a skill dismounts first and posts the same event 85 that the horse
                // toggle uses.
                if (Player.playerState.mounted) {
                    Player.playerState.mounted = false;
                    GameCanvas.postEvent(null, 85);
                }

                // Queued moves and the first counter are cleared so the cast is not followed by
                // stale steps.
                Player.playerState.path.removeAllElements();
                Loader.routeState[0] = 0;

                for (int ii = 0; ii < Skill.entries.size(); ii++) {
                    Skill skill = (Skill) Skill.entries.elementAt(ii);
                    if ((actionData = actionData.substring(actionData.indexOf(">") + 1, actionData.length())).equals(skill.name) && skill.level == 0) {
                        GameCanvas.topBannerPanel.showMessage("\u4F60\u8FD8\u6CA1\u6709\u5B66\u4E60\u8FD9\u4E2A\u6280\u80FD\uFF01", 0xff0000);
                        GameOptions.actionActive = false;
                        return;
                    }
                }

                // currentSkill changes only when the slot state is 0. performAction below runs for
                // any state.
                if (PacketBuilder.flagTable[ownSkillIdx] == 0) {
                    Player.playerState.currentSkill = ownSkillIdx;
                    Object[] entry = PacketBuilder.actionTable[ownSkillIdx];
                    int[] counter = (int[]) entry[1];
                    // Only a limit value of 2000 also makes this slot the selected entry.
                    if (counter != null && counter[1] == 2000) {
                        selectedIndex = ownSkillIdx;
                    }
                }

                performAction(ownSkillIdx);
            } else if (ownSkillIdx >= 500) {
                GameOptions.actionActive = true;
                Player.playerState.currentSkill = ownSkillIdx;
                queueSkillChain(ownSkillIdx);
            }
            return;
        }

        switch (actionId) {
        // Ids 179 to 182 map to transforms -1 to -4.
        case 179:
            Player.walkKey = -1;
            return;
        case 180:
            Player.walkKey = -2;
            return;
        case 181:
            Player.walkKey = -3;
            return;
        case 182:
            Player.walkKey = -4;
            return;
        case 203:
            // toggle riding the horse
            if (!GameOptions.hasWarHorse) {
                GameCanvas.topBannerPanel.showMessage("\u60A8\u8FD8\u6CA1\u6709\u6218\u9A6C\uFF01", 0xff0000);
                return;
            }
            if (Player.playerState.inCombat) {
                GameCanvas.topBannerPanel.showMessage("\u6218\u6597\u4E2D\u4E0D\u80FD\u4E0A\u9A6C\uFF01", 0xff0000);
                return;
            }
            Player.playerState.mounted = !Player.playerState.mounted;
            if (Player.playerState.mounted) {
                // Pending entries are dropped on mounting only.
                BasePanel.skillChainQueue.removeAllElements();
            }
            GameCanvas.postEvent(null, 85);
            if (Player.playerState.mounted) {
                GameOptions.moveNpc(Player.playerState, Player.playerState.cellX, Player.playerState.cellY, Player.playerState.direction, GameCanvas.mapView);
                GameOptions.lastCellX = Player.playerState.cellX;
                GameOptions.lastCellY = Player.playerState.cellY;
                // Riding keeps only directions 3 and 4; any other direction rides as 4.
                if (Player.playerState.direction == 3 || Player.playerState.direction == 4) {
                    Player.playerState.rideDirection = Player.playerState.direction;
                } else {
                    Player.playerState.rideDirection = 4;
                }
                Player.playerState.animFrame = 0;
            } else {
                GameOptions.placeNpc(Player.playerState);
            }
            return;
        case 27:
            if (Player.guildRank <= 0) {
                GameCanvas.addDialog(-1, 1, "\u4F60\u6CA1\u6709\u52A0\u5165\u4EFB\u4F55\u5E2E\u4F1A\uFF01", -1);
                return;
            }
            // Falling out of the switch dispatches the action and opens its menu.
            break;
        case 28:
            if (GameCanvas.playerListItems.isEmpty()) {
                GameCanvas.addDialog(-1, 1, "\u4F60\u6CA1\u6709\u52A0\u5165\u4EFB\u4F55\u961F\u4F0D\uFF01", -1);
                return;
            }
            break;
        case 211:
            // The selected unit is consumed: it is reset to -1 whether or not the dialog opens.
            if (Screen.actionProgressShown || GameCanvas.standingPointId <= -1) return;
            Player.playerState.mounted = false;
            if (Player.playerState.mounted) {
                GameCanvas.postEvent(null, 85);
            }
            GameCanvas.animTick = 0L;
            MapPoints point = Loader.findPoint(GameCanvas.standingPointId);
            if (point != null && !point.hidden) {
                // Busy is set before posting so a repeat press cannot open a second dialog.
                Screen.actionProgressShown = true;
                GameCanvas.postEvent(new Short((short) GameCanvas.standingPointId), 71);
            }
            GameCanvas.standingPointId = -1;
            return;
        case 212:
            Vector skip = new Vector();
            Npc nearest = Screen.findNpc(skip, GameOptions.nearbyPlayers, true);
            if (nearest != null) {
                GameOptions.actionActive = false;
                if (Player.playerState.targetNpc != null) {
                    // The old target is deselected so only one unit carries the selected flag.
                    Player.playerState.targetNpc.selected = false;
                }
                Player.playerState.targetNpc = nearest;
                Player.playerState.targetNpc.selected = true;
            }
            return;
        case 213:
            // cycle the target through the team members
            if (GameCanvas.playerListItems == null || GameCanvas.playerListItems.isEmpty()) return;
            // cycleIndex persists across calls, so each press starts after the last member chosen.
            // There are at most size attempts, so the loop always ends.
            for (int k = 0; k < GameCanvas.playerListItems.size(); k++) {
                cycleIndex++;
                cycleIndex = Screen.wrapIndex(cycleIndex, GameCanvas.playerListItems.size());
                Player plr = (Player) GameCanvas.playerListItems.elementAt(cycleIndex);
                Npc npca = new Npc();
                // The probe carries only the unit id for the indexOf lookup.
                npca.uid = plr.uid;
                int idx = GameOptions.nearbyPlayers.indexOf(npca);
                Screen.lastNpc = Player.playerState.targetNpc;
                if (Player.playerState.targetNpc != null) {
                    Player.playerState.targetNpc.selected = false;
                    Player.playerState.targetNpc = null;
                }
                if (idx > -1) {
                    npca = (Npc) GameOptions.nearbyPlayers.elementAt(idx);
                    Player.playerState.targetNpc = npca;
                    Player.playerState.targetNpc.selected = true;
                    break;
                }
                // A member absent from the npc list can still be the player, who then targets
                // itself.
                if (npca.uid == Player.playerState.uid) {
                    Player.playerState.targetNpc = Player.playerState;
                    Player.playerState.targetNpc.selected = true;
                    return;
                }
            }
            return;
        case 214:
            for (int k = 0; k < ItemData.bagItems.size(); k++) {
                ItemStack stk = (ItemStack) ItemData.bagItems.elementAt(k);
                if (stk != null && stk.data.category == 2) {
                    // Equal counters act as a gate. Decrementing makes them differ, so further
                    // presses are ignored until they match again. Only the first kind 2 stack is
                    // used. Without one, id 1369 is posted.
                    if (GameCanvas.hpPotionCooldown[0] == GameCanvas.hpPotionCooldown[1]) {
                        GameCanvas.hpPotionCooldown[0]--;
                        GameCanvas.eventDispatcher.sendUnique(stk.data, 78);
                    }
                    return;
                }
            }
            if (GameCanvas.hpPotionCooldown[0] != GameCanvas.hpPotionCooldown[1]) return;
            GameCanvas.hpPotionCooldown[0]--;
            GameCanvas.postEvent(new Integer(1369), 78);
            return;
        case 215:
            for (int k = 0; k < ItemData.bagItems.size(); k++) {
                ItemStack stk = (ItemStack) ItemData.bagItems.elementAt(k);
                // Same gate as above, for kind 3 stacks, falling back to id 1370.
                if (stk != null && stk.data.category == 3) {
                    if (GameCanvas.mpPotionCooldown[0] == GameCanvas.mpPotionCooldown[1]) {
                        GameCanvas.mpPotionCooldown[0]--;
                        GameCanvas.eventDispatcher.sendUnique(stk.data, 78);
                    }
                    return;
                }
            }
            if (GameCanvas.mpPotionCooldown[0] != GameCanvas.mpPotionCooldown[1]) return;
            GameCanvas.mpPotionCooldown[0]--;
            GameCanvas.postEvent(new Integer(1370), 78);
            return;
        default:
            break;
        }

        dispatch(actionId, null);
        buildMenu(actionId);
    }

    /**
     * Stores callbackId in countdownAction and opens menu 310 after merging callbackData into
     * menuState.
     */
    private static void sendCommand(int callbackId, Object callbackData) {
        GameCanvas.postEventLater(null, 8);
        GameCanvas.countdownAction = callbackId;
        menuState = pushMenu(menuState, callbackData, 310);
        buildMenu(310);
    }


    // Routes menu commands to menu states, dialogs and server events.

    /**
     * Every matched case returns on its own. Any command without a case falls through to the
     * push-and-open at the end.
     */
    public static void dispatch(int cmd, Object data) {
        // Cleared before any branch runs, including branches that only close menus.
        menuState.pointerState = 0;

        switch (cmd) {
            case 24: {
                MenuEntry menuEntry = null;

                // Uses the selected entry if there is one, otherwise the previous pendingValue.
                // One of the two must yield an entry, because its type is read below. The result
                // is stored back into pendingValue.
                if (Player.playerState.targetNpc != null) {
                    menuEntry = Loader.findMenuEntry(Player.playerState.targetNpc.uid);
                } else {
                    menuEntry = (MenuEntry) pendingValue;
                }

                pendingValue = menuEntry;
                menuState = pushMenu(menuState, data, cmd);
                int num[] = new int[3];
                num[0] = menuEntry.type;
                num[1] = 0;
                num[2] = 1;
                GameCanvas.postEventLater(num, 162);
                buildMenu(cmd);
                return;
            }

            case 33: {
                GuildMember guildMember = (GuildMember) data;

                // Acting on one's own uid does nothing and leaves the menu open; the same check
                // recurs in the cases below.
                if (Player.self.uid != guildMember.id) {
                    GameCanvas.postEvent(new Integer(guildMember.id), 53);
                    GameCanvas.topBannerPanel.showMessage("已经发送邀请,等待对方回应！", 0xff0000);
                    closeCurrentMenu();
                }

                return;
            }

            case 34: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    GameCanvas.postEvent(new Integer(guildMember.id), 17);
                    GameCanvas.topBannerPanel.showMessage("已经发送邀请,等待对方回应！", 0xff0000);
                    closeCurrentMenu();

                    // Besides inviting, this command also deactivates and clears the selected
                    // entry.
                    if (Player.playerState.targetNpc != null) {
                        Player.playerState.targetNpc.selected = false;
                        Player.playerState.targetNpc = null;
                    }
                }

                return;
            }

            case 18:
            case 103:
                // The auction forms share selections and choiceValues (nine item types, three
                // durations), so they start afresh as the NPC's 竞拍/拍卖 rows open them.
                resetFields();
                resetStrings();
                break;

            case 35:
            case 123:
            case 124:
            case 236:
            case 237: {
                resetStrings();
                menuState = pushMenu(menuState, data, cmd);
                buildMenu(cmd);
                return;
            }

            case 36:
            case 37: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    guildMember.status = 1;

                    // Command 37 asks for confirmation through a dialog. Command 36 pushes the
                    // member directly with status 1.
                    if (cmd == 37) {
                        GameCanvas.addDialogWithText(24, guildMember.id, "你要将 " + guildMember.memberName + " 加入黑名单吗?", 1, 5, guildMember.memberName);
                    } else {
                        GameCanvas.eventDispatcher.send(guildMember, 24);
                    }

                    closeCurrentMenu();
                }

                return;
            }

            case 39: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    // Only guildRank 1, 2 or 3 may send event 30. The menu closes whether or not
                    // the event is sent.
                    if (Player.guildRank != 1 && Player.guildRank != 2 && Player.guildRank != 3) {
                        GameCanvas.addDialog(-1, 1, "您无权进行此操作", -1);
                    } else {
                        GameCanvas.postEvent(new Integer(guildMember.id), 30);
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
                menuState = pushMenu(menuState, data, cmd);

                Object parentData = null;

                if (menuState.parent.menuId != 296) {
                    parentData = menuState.parent.parent.data;
                }

                menuState.data = new Object[] {
                    new Object[] {
                        parentData
                    },
                    data
                };
                buildMenu(cmd);
                return;
            }

            case 45: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    guildMember.status = 4;
                    GameCanvas.eventDispatcher.send(guildMember, 24);
                    GameCanvas.topBannerPanel.showMessage("已经发送邀请,等待对方回应！", 0xff0000);
                    closeCurrentMenu();
                }

                return;
            }

            case 46: {
                GuildMember guildMember = (GuildMember) data;
                int i;

                // indexOf compares with equals, so the element at that index is used and may be a
                // different object than the one passed in.
                if (Player.self.uid != guildMember.id && (i = GuildMember.friends.indexOf(guildMember)) != -1) {
                    GuildMember friend = (GuildMember) GuildMember.friends.elementAt(i);
                    GameCanvas.addDialogWithText(24, friend.id, "你要和" + friend.memberName + "断绝关系吗?", 1, 2, friend.memberName);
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
                GuildMember guildMember = (GuildMember) data;
                // pendingValue must hold an Integer here; anything else throws ClassCastException.
                int selectedChoice = ((Integer) pendingValue).intValue();
                GameCanvas.postEventLater(new int[] {
                    guildMember.id,
                    selectedChoice
                }, 36);
                closeCurrentMenu();
                return;
            }

            case 58: {
                GuildMember guildMember = (GuildMember) data;

                // Non-leaders get a dialog and the menu stays open. Command 58 closes two menu
                // levels and 59 closes one.
                if (!Player.playerState.teamLeader) {
                    GameCanvas.addDialog(-1, 1, "您不是队长！", -1);
                    return;
                }

                if (guildMember.id != Player.self.uid) {
                    GameCanvas.postEvent(new Integer(guildMember.id), 22);
                    closeCurrentMenu();
                    closeCurrentMenu();
                }

                return;
            }

            case 59: {
                GuildMember guildMember = (GuildMember) data;

                if (!Player.playerState.teamLeader) {
                    GameCanvas.addDialog(-1, 1, "您不是队长！", -1);
                    return;
                }

                if (guildMember.id != Player.self.uid) {
                    GameCanvas.postEvent(new Integer(guildMember.id), 21);
                    closeCurrentMenu();
                }

                return;
            }

            case 60: {
                if (Player.playerState.teamLeader) {
                    GameCanvas.topBannerPanel.showMessage("自己是队长！", 0xff0000);
                } else if (Player.playerState.inTeam && GameCanvas.selectedTarget != null) {
                    // Inner checks repeat the outer conditions. When already following, nothing is
                    // shown and the menus stay open.
                    if (Player.playerState.inTeam && !Player.playerState.teamLeader && !Player.playerState.following) {
                        Player.playerState.following = true;
                        Player.playerState.path.removeAllElements();
                        GameCanvas.postEventLater(null, 23);
                        GameCanvas.topBannerPanel.showMessage("已经进入跟随状态,方向键取消跟随！", 0x00ff00);
                        closeCurrentMenu();
                        closeCurrentMenu();
                        closeCurrentMenu();
                    }
                } else {
                    GameCanvas.topBannerPanel.showMessage("队长不在当前场景！", 0xff0000);
                }

                return;
            }

            case 62: {
                GameCanvas.postEvent(null, 20);
                closeCurrentMenu();
                return;
            }

            case 63: {
                inputText = "";
                // Re-enters dispatch as command 139 (63 + 76) with {original data, prompt text}.
                // Changing either number breaks that link. inputText is cleared first so the
                // prompt starts empty.
                dispatch(cmd + 76, new Object[] {
                    data,
                    "\u8bbe\u7f6e\u6570\u5b57\u952e\uff1a"
                });
                return;
            }

            case 65:
            case 239: {
                GuildMember guildMember = (GuildMember) data;

                // Command 65 sends status 6 and 239 sends status 7. Both then close three levels.
                if (cmd == 65) {
                    guildMember.status = 6;
                } else {
                    guildMember.status = 7;
                }

                GameCanvas.eventDispatcher.send(guildMember, 24);
                closeCurrentMenu();
                closeCurrentMenu();
                closeCurrentMenu();
                return;
            }

            case 100: {
                Vector vector = (Vector) data;
                // Each row is an Object[] holding a Byte kind at [1], a value at [2], a second
                // value at [3] and dialog text at [4]. Kinds 8 and above 9 do nothing.
                Object array[] = (Object[]) vector.elementAt(menuState.selectedIndex);
                byte byte0 = (Byte) array[1];
                String s = (String) array[2];
                String s1 = (String) array[3];
                String s2 = (String) array[4];

                // Checked before the kind byte, so a row whose fourth field is "101" always takes
                // this path, whatever its kind.
                if (s1.equals("101")) {
                    GameCanvas.wapHomeUrl = s;
                    GameCanvas.addDialogByType(101, 101, s2, 1, (byte) 3);
                    return;
                }

                if (byte0 == 1) {
                    GameCanvas.userName = s;
                    GameCanvas.password = s1;

                    GameCanvas.addDialogByType(105, -1, s2, 1, (byte) 3);
                } else if (byte0 == 2) {
                    GameCanvas.userName = s;
                    GameCanvas.password = s1;

                    GameCanvas.addDialogByType(113, -1, s2, 1, (byte) 3);
                } else if (byte0 == 3) {
                    GameCanvas.wapHomeUrl = s;
                    // Parsed as decimal; a non-numeric value throws NumberFormatException out of
                    // dispatch.
                    GameCanvas.addDialogByType(111, Integer.parseInt(s1, 10), s2, 1, (byte) 3);
                } else if (byte0 == 7) {
                    GameCanvas.wapHomeUrl = s;
                    GameCanvas.addDialogByType(110, -1, s2, 1, (byte) 3);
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
                        Tribe.shenZhouFuBuyGoods(GameCanvas.display.getCurrent(), cpId, Tribe.shortCode);
                    } else if (byte0 == 5) {
                        Tribe.qbBuyGoods(GameCanvas.display.getCurrent(), cpId, Tribe.shortCode, Tribe.intCode);
                    } else if (byte0 == 6) {
                        Tribe.qbCardBuyGoods(GameCanvas.display.getCurrent(), cpId, Tribe.shortCode);
                    }
                } else if (byte0 == 9) {
                    Tribe.UCPayParam();
                }

                return;
            }

            case 115: {
                // Cycles 0, 1, 2, 3 and back to 0.
                speedLevel = (byte) ((speedLevel + 1) % 4);
                return;
            }

            case 119: {
                GameCanvas.addDialog(39, ((GuildMember) data).id, "您真的要发动战争吗？", 1);
                return;
            }

            case 165: {
                GuildMember guildMember = (GuildMember) data;

                if (Player.self.uid != guildMember.id) {
                    GameCanvas.postEvent(new Integer(guildMember.id), 93);
                    targetBuffer = null;
                    closeCurrentMenu();
                }

                return;
            }

            case 173: {
                // Under menu 163 this only closes. Otherwise it remembers the member and
                // re-dispatches as 70. The text entry opens on both paths.
                if (menuState.parent.menuId == 163) {
                    closeCurrentMenu();
                } else {
                    GuildMember guildMember = (GuildMember) data;
                    selectedMember = guildMember;
                    dispatch(70, guildMember);
                }

                Messenger.send(0, GameCanvas.textEntry);
                return;
            }

            case 183: {
                resetFields();
                menuState = pushMenu(menuState, data, cmd);
                buildMenu(cmd);
                return;
            }

            case 186: {
                menuState = pushMenu(null, data, cmd);
                buildMenu(cmd);
                GameCanvas.gameState = 1;
                return;
            }

            case 187:
            case 188:
            case 190: {
                if (cmd == 187 || cmd == 188) {
                    menuState = pushMenu(menuState, data, cmd);
                    buildMenu(cmd);
                    return;
                }

                // With no server parameter and ucEnabled off, menu 192 opens instead of sending
                // the request.
                if (GameCanvas.serverParams[0].length() == 0 && !Tribe.ucEnabled) {
                    menuState = pushMenu(menuState, data, 192);
                    buildMenu(192);
                    return;
                }

                NetMessage netMessage;
                netMessage = new NetMessage();

                // The fourth field carries serverParams[0] only when a uid is already known
                // (non-zero).
                if (Player.self.uid == 0) {
                    netMessage.payload = (new String[] {
                        loginAccount,
                        loginPassword,
                        "",
                        ""
                    });
                } else {
                    netMessage.payload = (new String[] {
                        loginAccount,
                        loginPassword,
                        "",
                        GameCanvas.serverParams[0]
                    });

                }

                // Shuts down any running request thread before replacing it, so only the newest
                // one remains.
                if (GameCanvas.secondaryDispatcher != null) {
                    GameCanvas.secondaryDispatcher.close();
                }

                GameCanvas.secondaryDispatcher = new HttpPacketThread(netMessage, GameCanvas.serverUrls);
                GameCanvas.secondaryDispatcher.sendUnique(netMessage, 2053);
                return;
            }

            case 194: {
                menuState = pushMenu(menuState, data, cmd);
                menuState.data = Screen.createScreen(2);
                buildMenu(cmd);
                return;
            }

            case 199: {
                if (menuState.menuId == 49) {
                    if (GameCanvas.prevPageOffset >= 0) {
                        GameCanvas.pageOffset = GameCanvas.prevPageOffset;
                        GuildMember.guildMembers.removeAllElements();
                        GameCanvas.postEvent(null, 32);
                    }

                    closeCurrentMenu();
                } else if (menuState.menuId == 232) {
                    // Steps down by 20 only if the result stays at or above zero. Case 200 steps
                    // up by 20 only if the result stays below nextPageOffset. With pageOffset 30 and
                    // nextPageOffset 60, one step down gives 10 and one step up gives 50. A further step
                    // up from 50 would reach 70, which is not below 60, so nothing changes.
                    if (GameCanvas.pageOffset - 20 >= 0) {
                        GameCanvas.pageOffset += -20;
                        GuildMember.guildMembers.removeAllElements();
                        GameCanvas.postEvent(null, 38);
                    }

                    closeCurrentMenu();
                } else if (menuState.menuId == 222) {
                    if (GameCanvas.prevPageOffset >= 0) {
                        GameCanvas.pageOffset = GameCanvas.prevPageOffset;
                        Auction.results.removeAllElements();
                        GameCanvas.postEvent(pendingValue, 64);
                    }

                    closeCurrentMenu();
                }

                // Resets whichever menu is current at this point. After a close that is the menu
                // closeCurrentMenu left current. For an unmatched menu type nothing was closed, so
                // it is the same menu.
                menuState.selectedIndex = 0;
                menuState.scrollOffset = 0;
                return;
            }

            case 200: {
                if (menuState.menuId == 49) {
                    if (GameCanvas.nextPageOffset > 0) {
                        GameCanvas.pageOffset = GameCanvas.nextPageOffset;
                        GuildMember.guildMembers.removeAllElements();
                        GameCanvas.postEvent(null, 32);
                    }

                    closeCurrentMenu();
                } else if (menuState.menuId == 232) {
                    if (GameCanvas.pageOffset + 20 < GameCanvas.nextPageOffset) {
                        GameCanvas.pageOffset += 20;
                        GuildMember.guildMembers.removeAllElements();
                        GameCanvas.postEvent(null, 38);
                    }

                    closeCurrentMenu();
                } else if (menuState.menuId == 174) {
                    if (GameCanvas.nextPageOffset >= 0) {
                        GameCanvas.pageOffset = GameCanvas.nextPageOffset;
                        Screen.panels[noticeChannel].reset();
                        GameCanvas.postEvent(null, 137);
                    }

                    closeCurrentMenu();
                } else if (menuState.menuId == 222) {
                    if (GameCanvas.nextPageOffset > 0) {
                        GameCanvas.pageOffset = GameCanvas.nextPageOffset;
                        Auction.results.removeAllElements();
                        GameCanvas.postEvent(pendingValue, 64);
                    }

                    closeCurrentMenu();
                }

                menuState.selectedIndex = 0;
                menuState.scrollOffset = 0;
                return;
            }

            case 202: {
                ((Skill) data).apply();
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
                hotkeyIcons[key / 10][key % 10 - 1] = icons[menuState.selectedIndex];
                hotkeyIds[key / 10][key % 10 - 1] = ids[menuState.selectedIndex];
                hotkeyLabels[key / 10][key % 10 - 1] = "<\u56fe\u6807" + icons[menuState.selectedIndex] + ">" + labels[menuState.selectedIndex];
                GameCanvas.saveState(7);
                closeCurrentMenu();
                return;
            }

            case 209: {
                // When ucEnabled, both loops stop and nothing opens. Otherwise a menu opens only
                // from menu 186, or from menu 12 while connected; any other case is ignored.
                if (Tribe.ucEnabled) {
                    Tribe.game.running = false;
                    Tribe.game.running = false;
                    return;
                }

                if (menuState.menuId == 186) {
                    menuState = pushMenu(menuState, data, cmd);
                    buildMenu(cmd);
                    return;
                }

                if (menuState.menuId == 12 && !NetMessage.disconnected) {
                    menuState = pushMenu(menuState, null, cmd);
                    buildMenu(cmd);
                    return;
                }

                return;
            }

            case 217: {
                Auction auction = (Auction) data;

                // An auction without items does nothing; otherwise the product's item data opens
                // as menu 21.
                if (auction.entries == null) {
                    return;
                }

                ItemData item = auction.entries[0].data;
                menuState = pushMenu(menuState, ItemData.findById(item.itemId), 21);
                buildMenu(21);
                return;
            }

            case 218: {
                Auction auction = (Auction) data;
                ItemStack itemstacks[] = new ItemStack[auction.entries.length - 1];
                closeCurrentMenu();

                // Materials start at entries[1]; entries[0] is the product, as in case 217. The first
                // missing or short material shows a banner and aborts, so event 128 is pushed only
                // when every check passes.
                for (int j = 1; j < auction.entries.length; j++) {
                    int index = ItemData.bagItems.indexOf(auction.entries[j].data);

                    if (index == -1) {
                        GameCanvas.topBannerPanel.showMessage(("缺少" + auction.entries[j].data.itemName + "！"), 0xff0000);
                        return;
                    }

                    itemstacks[j - 1] = (ItemStack) ItemData.bagItems.elementAt(index);

                    if (itemstacks[j - 1].count < auction.entries[j].count) {
                        GameCanvas.topBannerPanel.showMessage((itemstacks[j - 1].data.itemName + "数量不够！"), 0xff0000);
                        return;
                    }
                }

                GameCanvas.eventDispatcher.send(auction, 128);
                return;
            }

            case 220: {
                int gemType = ((Integer) data).intValue();

                // Reads itemSlots[0] before itemSlots is replaced on the lines below. Moving the
                // dialog after the reset would make this read hit a null slot.
                GameCanvas.addDialogWithParam(129, gemType, "你确定要分离 " + EquipmentDisplay.GEM_COLOR_NAMES[gemType] + "宝石 吗?", 1, itemSlots[0].itemId);

                menuState.parent.parent.stage = 0;
                itemSlots = new ItemData[5];

                closeCurrentMenu();
                closeCurrentMenu();
                return;
            }

            case 224: {
                GuildMember guildMember = (GuildMember) data;

                if (guildMember.id != Player.self.uid) {
                    // In menu 61, while in a party, the first entry of playerListItems is sent as
                    // -1 instead of its uid.
                    if (menuState.menuId == 61 && Player.playerState.inTeam && guildMember.id == ((Player) GameCanvas.playerListItems.elementAt(0)).uid) {
                        GameCanvas.postEvent(new Integer(-1), 87);
                    } else {
                        GameCanvas.postEvent(new Integer(guildMember.id), 87);
                    }
                }

                // Closes menus until one of type 0 is current, so a type 0 menu must be somewhere
                // in the chain.
                for (; menuState.menuId != 0; closeCurrentMenu()) {
                    ;
                }

                return;
            }

            case 228:
            case 229:
            case 230:
            case 231: {
                GuildMember guildMember = (GuildMember) data;

                // Commands 228 to 231 map to status 0 to 3.
                guildMember.status = (byte) (cmd - 228);
                GameCanvas.eventDispatcher.send(guildMember, 146);
                return;
            }

            case 233: {
                // Clears the handler before queuing the event. The menu is pushed but buildMenu is
                // not called.
                Screen.dialogPanel.reset();

                Auction auction = (Auction) data;
                GameCanvas.eventDispatcher.send(auction, 65);
                menuState = pushMenu(menuState, auction, cmd);
                return;
            }

            case 251: {
                ItemStack itemStack = (ItemStack) data;

                // Commands 251 and 252 differ only in the flag: 0 for 251, 1 for 252.
                GameCanvas.postEvent(new Object[] {
                    new Integer(itemStack.data.itemId),
                    new Byte((byte) 0)
                }, 153);

                closeCurrentMenu();
                BasePanel.menuState.scrollOffset = 0;
                BasePanel.selectedEntry = -1;
                return;
            }

            case 252: {
                ItemStack itemStack = (ItemStack) data;

                GameCanvas.postEvent(new Object[] {
                    new Integer(itemStack.data.itemId),
                    new Byte((byte) 1)
                }, 153);

                closeCurrentMenu();
                BasePanel.menuState.scrollOffset = 0;
                BasePanel.selectedEntry = -1;
                return;
            }

            case 253: {
                ItemStack itemStack = (ItemStack) data;
                GameCanvas.addDialog(153, itemStack.data.itemId, "您真的要丢弃该兽魂吗？", 1);
                closeCurrentMenu();
                return;
            }

            case 255:
                try {
                    GameCanvas.midlet.platformRequest("http://g.qq.com/g/s?aid=g_index&cid=kjavagame");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                closeCurrentMenu();
                return;

            case 275: {
                resetFields();
                menuState = pushMenu(menuState, data, cmd);
                Object[] dataobj = (Object[]) data;
                // data must be an Object[] with at least three elements; the third is posted with
                // event 164.
                GameCanvas.postEvent(dataobj[2], 164);
                buildMenu(cmd);
                return;
            }

            case 281: {
                Object args[] = (Object[]) data;
                int poolData[] = (int[]) args[0];
                GameCanvas.addDialog(171, 1, "培养消耗掉一颗“兽魂槽精炼石”", 1);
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
                menuState = pushMenu(menuState, data, cmd);
                buildMenu(cmd);
                return;
            }

            case 290: {
                Object args[] = (Object[]) data;
                ItemStack itemStack = (ItemStack) args[0];
                int deactivateIndex = ((Integer) args[1]).intValue();
                // The leading 0 here and the 1 in case 291 are the only difference between the two
                // event payloads.
                GameCanvas.postEvent(new int[] {
                    0,
                    deactivateIndex,
                    itemStack.data.itemId
                }, 172);
                closeCurrentMenu();
                BasePanel.menuState.scrollOffset = 0;
                return;
            }

            case 291: {
                Object args[] = (Object[]) data;
                ItemStack itemStack = (ItemStack) args[0];
                int activateIndex = ((Integer) args[1]).intValue();
                GameCanvas.postEvent(new int[] {
                    1,
                    activateIndex,
                    itemStack.data.itemId
                }, 172);
                closeCurrentMenu();
                BasePanel.menuState.scrollOffset = 0;
                return;
            }

            case 292: {
                Object args[] = (Object[]) data;
                ItemStack itemStack = (ItemStack) args[0];
                int index = ((Integer) args[1]).intValue();
                GameCanvas.addDialogWithParam(172, itemStack.data.itemId, "您真的要丢弃该兽魂吗？", 1, index);
                closeCurrentMenu();
                return;
            }

            case 298: {
                ItemStack itemStack = (ItemStack) data;
                GameCanvas.postEvent(new int[] {
                    3,
                    UserProfile.instance.id,
                    itemStack.data.itemId,
                    1
                }, 171);
                // Sets the logout flag after the event is posted.
                GameCanvas.logoutRequested = true;
                closeCurrentMenu();
                return;
            }

            case 300: {
                GameCanvas.postEvent(new int[] {
                    3,
                    UserProfile.instance.id,
                    0,
                    1
                }, 171);
                Player.playerState.mountLook = 0;
                GameCanvas.topBannerPanel.showMessage("您目前已经切换回战马外观", 0xff0000);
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
        menuState = pushMenu(menuState, data, cmd);
        buildMenu(cmd);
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

    public static synchronized MenuState pushMenu(MenuState opener, Object data, int menuId) {
        // The caller's current menu becomes the parent; the caller must assign the result to make
        // it current.
        MenuState open = new MenuState();
        open.parent = opener;
        open.data = data;
        // The mask keeps the low 16 bits and the cast reads them as signed, so types above 32767
        // come out negative: 40000 is stored as -25536. The mask alone does not change the result
        // of the cast.
        open.menuId = (short) (menuId & '\uFFFF');
        return open;
    }

    /**
     * Key handler of the menu on top. GameCanvas.processInput passes every key pressed outside a
     * dialog: -1/-2 up and down, -3/-4 left and right, -5 fire, -6/-7 the left and right soft key,
     * 48 to 57 the digits, 42 '*' and 35 '#'. Touch input arrives here as the same keys.
     */
    public static void handleKey(int key) {
        MenuState menu = menuState;
        if (menu == null) {
            return;
        }
        switch (menu.menuId) {
            case 0:
                mapKey(key);
                return;
            case 8:
                worldMapKey(menu, key);
                return;
            case 14:
            case 42:
            case 158:
            case 198:
            case 296:
                bagKey(menu, key);
                return;
            case 15:
                statKey(menu, key);
                return;
            case 16:
                skillKey(menu, key);
                return;
            case 19:
                // The left soft key reads 刷新 (drawPlayerPanel): the player's page is asked for again.
                if (key == -6) {
                    GameCanvas.eventDispatcher.sendUnique(Player.fetch(((GuildMember) menu.data).id), 6);
                    return;
                }
                break;
            case 23:
                questKey(menu, key);
                return;
            case 139:
                promptKey(menu, key);
                return;
            case 126:
                // 菜单 with no order listed (reply 111 brought none but one's own): 127 still places one.
                if (key == -6 && !isList(menu)) {
                    dispatch(127, null);
                    return;
                }
                break;
            case 149:
                // An empty board (reply 133 with none, step 2): 菜单 still opens 150 to post a notice.
                if (key == -6 && menu.step == 2) {
                    dispatch(150, new Object[] { null, ((Object[]) ((Object[]) menu.data)[1])[1] });
                    return;
                }
                break;
            case 163:
                chatKey(menu, key);
                return;
            case 70:
                // Private chat with selectedMember (dispatch case 173): fire writes a line.
                if (key == -5 || key == -6) {
                    Messenger.send(-1, GameCanvas.textEntry);
                } else if (key == -7) {
                    closeCurrentMenu();
                }
                return;
            case 178:
                shortcutKey(menu, key);
                return;
            case 157:
                // The quiz (reply 134): a digit, or an answer button (handleCommand turns "<确定1 >"
                // into 49), answers the question on show with cmd 135 {its short, its id, answer}, the
                // layout of the NPC's opening {-1, 0, 0} and of reply 134's head.
                if (key > 48 && key <= 57) {
                    NamedEntry question = pendingChoice != null ? pendingChoice : (NamedEntry) menu.data;
                    if (key - 48 <= question.optionCount) {
                        GameCanvas.postEvent(new int[] { question.timeout, question.id, key - 48 }, 135);
                    }
                    return;
                }
                boxKey(menu, Screen.dialogPanel, key);
                return;
            case 32:
            case 73:
            case 95:
            case 125:
            case 272:
                gridKey(menu, key);
                return;
            case 193:
                selectCharacterKey(menu, key);
                return;
            case 194:
                createCharacterKey(menu, key);
                return;
            case 205:
                // The right soft key reads 保存: the skill chains go to record 3 before closing.
                if (key == -7) {
                    GameCanvas.saveState(3);
                    closeCurrentMenu();
                    return;
                }
                break;
            case 209:
                // The exit screen's soft keys end the frame loop, as 209 does at once on UC; the
                // loop then saves, and opens the WAP home after the left one (确定) only.
                if (key == -6 || key == -7) {
                    GameCanvas.autoConnect = key == -6;
                    Tribe.game.running = false;
                    return;
                }
                break;
            case 286:
                // The right soft key, also sent by NetMessage on an error notice, first stops a
                // running auto-enhance the way dialog 305's cancel does.
                if (key == -7 && GameCanvas.autoEnhancing) {
                    GameCanvas.tickCounter = 0;
                    GameCanvas.autoEnhancing = false;
                    GameCanvas.enhanceReady = false;
                    GameCanvas.enhanceTarget = 0;
                    pendingValue = null;
                    return;
                }
                soulKey(menu, key);
                return;
            case 280:
            case 299:
                soulKey(menu, key);
                return;
            case 277:
            case 278:
                mountKey(menu, key);
                return;
            case 282:
                // The evolve screen: left and right pick an item of the grid, fire opens 使用 (297).
                if (key == -3 || key == -4) {
                    menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex + (key == -3 ? -1 : 1), ItemData.propItems.size());
                    return;
                }
                if ((key == -5 || key == -6) && menu.selectedIndex < ItemData.propItems.size()) {
                    dispatch(297, ItemData.propItems.elementAt(menu.selectedIndex));
                    return;
                }
                boxKey(menu, Screen.listBox, key);
                return;
            case 144:
                // 有奖竞猜: a digit, or an option button (buildMenu puts a row of them under each
                // guess), answers the guess whose button is selected with cmd 119 {124, its id, option},
                // 124 being the cmd that lists the guesses.
                if (key > 48 && key <= 57) {
                    int button = Screen.dialogPanel.selectedIndex;
                    for (int i = 0; i < GameCanvas.quizGuesses.size(); i++) {
                        NamedEntry guess = (NamedEntry) GameCanvas.quizGuesses.elementAt(i);
                        if (button < guess.optionCount) {
                            if (key - 48 <= guess.optionCount) {
                                GameCanvas.postEvent(new int[] { 124, guess.id, key - 48 }, 119);
                            }
                            return;
                        }
                        button -= guess.optionCount;
                    }
                    return;
                }
                boxKey(menu, Screen.dialogPanel, key);
                return;
            case 21:
            case 41:
            case 43:
            case 93:
            case 96:
            case 97:
            case 98:
            case 131:
            case 132:
            case 201:
            case 216:
            case 244:
            case 302:
                boxKey(menu, Screen.listBox, key);
                return;
            default:
                break;
        }
        if (isList(menu)) {
            listKey(menu, key);
            return;
        }
        switch (menu.menuId) {
            // Forms and text pages laid out in Screen.dialogPanel (see paintPanel).
            case 10:
            case 11:
            case 13:
            case 18:
            case 19:
            case 35:
            case 47:
            case 103:
            case 123:
            case 124:
            case 135:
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
            case 236:
            case 237:
            case 243:
            case 245:
            case 246:
            case 275:
            case 276:
            case 301:
                boxKey(menu, Screen.dialogPanel, key);
                return;
            default:
                // Panels without key handling here (grids, lists still loading) only close.
                if (key == -7) {
                    closeCurrentMenu();
                }
                return;
        }
    }

    // The map screen: digits run the hotkeys of the active bar, 0 switches the bar.
    private static void mapKey(int key) {
        if (key >= 49 && key <= 57) {
            int slot = key - 49;
            if (hotkeyIcons[activeKeyPage][slot] >= 0) {
                doAction(hotkeyIds[activeKeyPage][slot], hotkeyLabels[activeKeyPage][slot]);
            }
            return;
        }
        switch (key) {
            case 48:
                activeKeyPage = (byte) ((activeKeyPage + 1) % hotkeyIds.length);
                return;
            case -5:
                // OK talks to the targeted NPC, otherwise it targets the unit ahead: the nearest on
                // screen on the side the player faces (1 up, 2 down, 3 left, 4 right).
                if (Player.playerState.targetNpc != null && Loader.findMenuEntry(Player.playerState.targetNpc.uid) != null) {
                    Loader.setFocus(Player.playerState.targetNpc.uid);
                    dispatch(24, null);
                } else {
                    Vector behind = new Vector();
                    int facing = Player.playerState.facingDir;
                    for (int i = 0; i < GameOptions.visibleNpcs.size(); i++) {
                        Npc unit = (Npc) GameOptions.visibleNpcs.elementAt(i);
                        int dx = unit.posX - Player.playerState.posX;
                        int dy = unit.posY - Player.playerState.posY;
                        if ((facing == 1 ? -dy : facing == 2 ? dy : facing == 3 ? -dx : dx) <= 0) {
                            behind.addElement(unit);
                        }
                    }
                    Npc ahead = Screen.findNpc(behind, GameOptions.visibleNpcs, true);
                    if (ahead != null) {
                        GameOptions.actionActive = false;
                        if (Player.playerState.targetNpc != null) {
                            Player.playerState.targetNpc.selected = false;
                        }
                        Player.playerState.targetNpc = ahead;
                        ahead.selected = true;
                    }
                }
                return;
            case -6:
                doAction(1000, defaultHotkeyLabels[0][0]);
                return;
            case -7:
                dispatch(31, null);
                return;
            case 42:
                dispatch(163, null);
                return;
            case 35:
                // The anti-bot check (reply 92, 「请按#键进入防外挂界面输入验证码」): dialog 92 shows the
                // picture in the two empty lines (GameCanvas.paint) and sends the code typed in its
                // field (storeInput) with cmd 92 on 是.
                if (captchaData != null) {
                    GameCanvas.inputText = "";
                    GameCanvas.inputEnabled = true;
                    GameCanvas.addDialog(92, 0, "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff1a\r\n\r\n\r\n<\u8f93\u5165\u6587\u5b57>", 1);
                }
                return;
            default:
                return;
        }
    }

    private static boolean isList(MenuState menu) {
        if (!(menu.data instanceof Object[]) || ((Object[]) menu.data).length < 2) {
            return false;
        }
        Object layout = ((Object[]) menu.data)[0];
        return layout instanceof Object[] && ((Object[]) layout).length >= 2 && ((Object[]) layout)[0] instanceof String[]
                && ((Object[]) layout)[1] instanceof boolean[];
    }

    // List menus: data is {{labels, disabled, ...}, payload}; see buildMenu.
    private static void listKey(MenuState menu, int key) {
        Object[] layout = (Object[]) ((Object[]) menu.data)[0];
        int count = ((String[]) layout[0]).length;
        if (key == -7) {
            closeCurrentMenu();
            return;
        }
        if (count == 0) {
            return;
        }
        int row = menu.selectedIndex;
        switch (key) {
            case -1:
                row--;
                break;
            case -2:
                row++;
                break;
            case -6:
                // A list whose left soft key reads 刷新 asks for its rows again.
                if (menu.titles[1].equals("\u5237\u65b0")) {
                    refreshPanel();
                    return;
                }
                chooseRow(menu, Screen.clampIndex(row, count));
                return;
            case -5:
                chooseRow(menu, Screen.clampIndex(row, count));
                return;
            default:
                // A digit picks the row whose key it is, when the layout carries keys.
                if (key < 48 || key > 57 || layout.length < 4 || menu.menuId == 2 || menu.menuId == 24 || menu.menuId == 136 || menu.menuId == 147) {
                    return;
                }
                int[] keys = (int[]) layout[2];
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] == key) {
                        menu.selectedIndex = i;
                        menu.scrollOffset = i;
                        chooseRow(menu, i);
                        return;
                    }
                }
                return;
        }
        menu.selectedIndex = Screen.wrapIndex(row, count);
        menu.scrollOffset = menu.selectedIndex;
    }

    private static void chooseRow(MenuState menu, int row) {
        Object[] data = (Object[]) menu.data;
        Object[] layout = (Object[]) data[0];
        String[] labels = (String[]) layout[0];
        if (((boolean[]) layout[1])[row]) {
            return;
        }
        Object payload = data[1];
        switch (menu.menuId) {
            case 5: {
                // Walk to the chosen place, as a location link on the same map does.
                int[] xy = ((int[][]) payload)[row];
                if (Holder.isOpen(xy[1], xy[0])) {
                    int cell = xy[1] * GameCanvas.mapView.tilesPerRow + xy[0];
                    Holder.selectedCell = (short) cell;
                    Holder.fill(GameCanvas.mapView.cellAt(Player.playerState.posX, Player.playerState.posY), cell, Player.playerState.path);
                }
                while (menuState.menuId != 0 && menuState.parent != null) {
                    closeCurrentMenu();
                }
                return;
            }
            case 6:
                // dispatch(100) reads the channel at this menu's selectedIndex.
                dispatch(100, payload);
                return;
            case 148: {
                // A board of the notices (reply 104: {Byte 104, NamedEntry}) lists what was posted on
                // it in 149, asked by its id with cmd 133.
                Byte board = new Byte((byte) ((NamedEntry) ((Object[]) ((Vector) payload).elementAt(row))[1]).id);
                MenuEntry.pending.removeAllElements();
                GameCanvas.postEvent(board, 133);
                dispatch(149, board);
                return;
            }
            case 149: {
                // A notice opens the board's menu 150 as {notice, Byte board}.
                Object[] board = (Object[]) payload;
                dispatch(150, new Object[] { ((Vector) board[0]).elementAt(row), board[1] });
                return;
            }
            case 7:
                changeSetting(row, labels.length);
                return;
            case 24: {
                MenuEntry entry = (MenuEntry) payload;
                int[] indexes = (int[]) layout[2];
                if (row < entry.actions.size()) {
                    entry.executeAction(indexes[row]);
                } else {
                    entry.submitChoice(row - entry.actions.size());
                }
                return;
            }
            case 136:
                // The fourth array holds the ranking type that menus 68 to 271 post with cmd 99.
                dispatch(((int[]) layout[2])[row], new Integer(((int[]) layout[3])[row]));
                return;
            case 187:
            case 188:
                pickServer((String[][]) payload, row);
                return;
            case 195: {
                Object[] line = (Object[]) GameCanvas.lineList.elementAt(row);
                GameCanvas.postEvent(line[1], 4);
                return;
            }
            case 274:
                // A field row (reply 163: {name, signups, Byte id, Byte state}) opens the camp
                // choice 275 for it; the two action rows after the fields, [进入所选战场] and
                // [退出所选战场], send cmd 166 {2 or 3, the field reply 163 marks 已加入, 0}.
                if (row < ((Vector) payload).size()) {
                    dispatch(275, ((Vector) payload).elementAt(row));
                } else {
                    GameCanvas.postEvent(new byte[] { (byte) (row - ((Vector) payload).size() + 2), (byte) GameCanvas.joinedBattlefieldId, 0 }, 166);
                }
                return;
            case 88:
            case 89:
                // A friend for the mall item (74's 许愿 or 赠送): cmd 119 {this menu's id, the item,
                // the friend}, the form of the mall's 购买.
                GameCanvas.postEvent(new int[] { menu.menuId, Screen.selectedItem.data.itemId, ((GuildMember) ((Vector) payload).elementAt(row)).id }, 119);
                closeCurrentMenu();
                closeCurrentMenu();
                return;
            case 210: {
                // A carriage destination (reply 83: {name, Short, Short price}) goes as cmd 84, the
                // map request whose {short, short, name} layout it fills.
                Object[] ride = (Object[]) ((MenuEntry) payload).targets.elementAt(row);
                GameCanvas.postEvent(new Object[] { new short[] { ((Short) ride[1]).shortValue(), ((Short) ride[2]).shortValue() }, ride[0] }, 84);
                while (menuState.menuId != 0 && menuState.parent != null) {
                    closeCurrentMenu();
                }
                return;
            }
            case 219:
                // The row is the gem colour (EquipmentDisplay.GEM_COLOR_NAMES) that 220 asks about.
                dispatch(220, new Integer(row));
                return;
            case 223:
                // The row is the PK mode; reply 106 echoes it from 1 and stores it less 1 in pkMode.
                GameCanvas.postEvent(new Byte((byte) (row + 1)), 106);
                closeCurrentMenu();
                return;
            default:
                break;
        }
        if (layout.length >= 4 && layout[2] instanceof int[] && layout[3] instanceof int[] && menu.menuId != 2 && menu.menuId != 147) {
            // {labels, disabled, keys, actions[, params]}: the row acts on the object this menu was
            // opened with; a params array passes its value in pendingValue.
            if (layout.length > 4) {
                pendingValue = new Integer(((int[]) layout[4])[row]);
            }
            runAction(((int[]) layout[3])[row], payload);
            return;
        }
        if (layout.length > 2 && layout[2] instanceof int[] && menu.menuId != 5 && menu.menuId != 274) {
            // {labels, disabled, actions, ...}: fixed rows come first, then one row per element of
            // the payload Vector, which the row's action gets.
            int action = ((int[]) layout[2])[row];
            Object target = payload;
            if (payload instanceof Vector) {
                int first = labels.length - ((Vector) payload).size();
                target = row >= first ? memberOf(((Vector) payload).elementAt(row - first)) : null;
            }
            runAction(action, target);
            return;
        }
        // {labels, disabled}: each row is an element of the payload Vector, opened in the menu
        // that acts on it.
        int next = -1;
        switch (menu.menuId) {
            case 4:
                next = 73;
                break;
            case 25:
                next = 38;
                break;
            case 26:
                next = 44;
                break;
            case 29:
                next = 64;
                break;
            case 30:
                next = 234;
                break;
            case 75:
            case 221:
                next = 87;
                break;
            case 111:
                next = 222;
                break;
            case 117:
                dispatch(124, ItemRecord.receivedMail.elementAt(row));
                return;
            case 118:
                dispatch(123, ItemRecord.sentMail.elementAt(row));
                return;
            case 126:
            case 128:
                next = 127;
                break;
            case 141:
                // An exchange offer (reply 121): 查看 (135) shows its detail.
                next = 142;
                break;
            case 156:
                next = 232;
                break;
            case 226:
                next = 227;
                break;
            case 241:
                next = 242;
                break;
            default:
                return;
        }
        if (!(payload instanceof Vector)) {
            return;
        }
        Object element = ((Vector) payload).elementAt(row);
        if (menu.menuId == 4) {
            // A mall section is {name, Byte category}; reply 116 fills the grid of menu 73.
            ItemData.mallItems.removeAllElements();
            GameCanvas.postEvent(((Object[]) element)[1], 116);
        }
        dispatch(next, memberOf(element));
    }

    // Players listed as Npc or Player go to the player menus as a GuildMember.
    private static Object memberOf(Object o) {
        if (o instanceof Player) {
            GuildMember member = new GuildMember(((Player) o).uid);
            member.memberName = ((Player) o).nickname;
            member.status = 89;
            return member;
        }
        if (o instanceof Npc) {
            Player player = Player.fetch(((Npc) o).uid);
            GuildMember member = new GuildMember(player.uid);
            member.memberName = player.nickname;
            member.status = 89;
            return member;
        }
        return o;
    }

    // Row actions of the item menus 20, 74 and 159 that open no menu of their own.
    private static void runAction(int action, Object payload) {
        switch (action) {
            case 67:
            case 175:
                // 刷新 of the storage (99) and the NPC shop (40): the NPC (data of its menu 24 under the
                // grid) asks for its list again; reply 52 appends the goods, so they go first.
                closeCurrentMenu();
                if (action == 175) {
                    ((Vector) menuState.data).removeAllElements();
                }
                ((MenuEntry) ((Object[]) menuState.parent.data)[1]).loadTargets();
                return;
            case 86:
                // 说明: the item's panel 21, whose last line is the text a prop or good carries.
                dispatch(21, payload);
                return;
            case 126:
                // 交易's 市场 asks for the orders as the NPC's 股票市场 does.
                GameCanvas.postEvent(null, 111);
                dispatch(126, payload);
                return;
            case 129:
            case 130:
                // 刷新, or 中止 one's own order (list 128) with cmd 112: reply 111 rebuilds 126 on top.
                if (action == 130) {
                    GameCanvas.postEvent(new Integer(((int[]) payload)[0]), 112);
                }
                while (menuState.menuId != 126) {
                    closeCurrentMenu();
                }
                GameCanvas.postEvent(null, 111);
                return;
            case 131:
            case 132:
                // 买金/卖金: dialog 1114 prepares the order (Screen.selectedItem) and opens its popup.
                GameCanvas.addDialog(1114, action, "\u60a8\u8981\u8fdb\u884c " + (action == 131 ? "\u4e70\u91d1" : "\u5356\u91d1") + " \u5417\uff1f", 1);
                return;
            case 148: {
                // 交易's 公告 opens the notices the NPC's 信息公告 (MenuEntry action 78) opens.
                MenuEntry board = new MenuEntry();
                board.entryId = -2;
                board.title = "\u4fe1\u606f\u516c\u544a";
                board.type = 104;
                board.initialized = true;
                board.loadTargets();
                dispatch(148, board);
                return;
            }
            case 151: {
                // 查看 a notice of 149 (reply 133: {id, title, text}).
                NamedEntry notice = (NamedEntry) ((Object[]) payload)[0];
                dispatch(151, payload);
                menuState.titles[0] = notice.name;
                Screen.dialogPanel.setTitle(notice.text);
                return;
            }
            case 153:
                // 刷新: the board 149 below asks cmd 133 again and lists the answer afresh.
                closeCurrentMenu();
                menuState.data = ((Object[]) payload)[1];
                menuState.step = 0;
                MenuEntry.pending.removeAllElements();
                GameCanvas.postEvent(menuState.data, 133);
                return;
            case 154:
                closeCurrentMenu();
                return;
            case 76:
                closeCurrentMenu();
                queueItemMove(((ItemData) payload).itemId);
                EquipmentDisplay.refreshPendingLists();
                return;
            case 77:
                if (EquipmentDisplay.canUseItem((ItemData) payload)) {
                    closeCurrentMenu();
                }
                return;
            case 85:
                // The auto-fight prop (kind 5) of menu 74: the row is labelled with the other state.
                GameOptions.combatMode = !GameOptions.combatMode;
                closeCurrentMenu();
                return;
            case 78:
                if (EquipmentDisplay.canUseItem((ItemData) payload)) {
                    placeItemInSlot();
                    EquipmentDisplay.refreshPendingLists();
                    closeCurrentMenu();
                }
                return;
            case 79: {
                // Unequip: the slot's item goes back to the bag, queued as kind 1.
                int slot = menuState.parent.selectedSlot;
                ItemData item = Player.slots[slot];
                if (item != null && ItemData.addToBag(item, 1, ItemData.bagItems, 100)) {
                    Player.slots[slot] = null;
                    queuedItems.addElement(new Object[] { new Integer(item.itemId), new Byte((byte) 1), new Byte((byte) 1) });
                    EquipmentDisplay.refreshPendingLists();
                }
                closeCurrentMenu();
                return;
            }
            case 160:
            case 161:
            case 162: {
                // The craft bench 158 under its item menu 159: 填入 puts the item into the first free
                // slot drawCraftPanel shows, 清空 empties the slots, and the operation sends cmd
                // 129 {its craftNames index, the slots' item ids}; 宝石分离 (3) asks for the gem first
                // (219, then 220 and dialog 129).
                int craft = ((Integer) menuState.parent.data).intValue();
                if (action == 160) {
                    int slots = craft >= 8 && craft < 12 || craft == 3 ? 1 : itemSlots.length;
                    for (int i = 0; i < slots; i++) {
                        if (itemSlots[i] == null) {
                            itemSlots[i] = (ItemData) payload;
                            break;
                        }
                    }
                } else if (action == 162 && craft == 3) {
                    if (itemSlots[0] != null) {
                        dispatch(219, payload);
                    }
                    return;
                } else if (action == 162) {
                    int[] args = new int[6];
                    args[0] = craft;
                    for (int i = 0; i < itemSlots.length; i++) {
                        args[i + 1] = itemSlots[i] == null ? 0 : itemSlots[i].itemId;
                    }
                    GameCanvas.postEvent(args, 129);
                    itemSlots = new ItemData[5];
                } else {
                    itemSlots = new ItemData[5];
                }
                closeCurrentMenu();
                return;
            }
            case 143:
            case 322:
                // 兑换 the offer (reply 121: NamedEntry {id, name, detail}) with cmd 121 {s8 its id}.
                GameCanvas.postEvent(new Byte((byte) ((NamedEntry) payload).id), 121);
                closeCurrentMenu();
                return;
            case 216: {
                ItemData item = (ItemData) payload;
                ItemData worn = Player.slots[classifyItemType(item.category & 0xFF)];
                if (worn != null) {
                    dispatch(216, new ItemData[] { worn, item });
                }
                return;
            }
            default:
                dispatch(action, payload);
                return;
        }
    }

    // Settings menu 7: the first rows switch featureFlags, the last four cycle a value.
    private static void changeSetting(int row, int rows) {
        if (row < rows - 4) {
            GameCanvas.featureFlags[row] = !GameCanvas.featureFlags[row];
        } else if (row == rows - 4) {
            visibleRows = (byte) ((visibleRows + 1) % 6);
        } else if (row == rows - 3) {
            themeIndex = (byte) ((themeIndex + 1) % skinColors.length);
        } else if (row == rows - 2) {
            dispatch(115, null);
        } else {
            scrollSpeed = (byte) ((scrollSpeed + 1) % 4);
        }
        GameCanvas.saveState(2);
        buildMenu(7);
    }

    // Server list 187/188: the last row asks for a fresh list, any other row enters that server.
    private static void pickServer(String[][] rows, int row) {
        NetMessage message = new NetMessage();
        if (GameCanvas.secondaryDispatcher == null) {
            GameCanvas.secondaryDispatcher = new HttpPacketThread(message, GameCanvas.serverUrls);
        }
        if (row == rows.length - 1) {
            GameCanvas.secondaryDispatcher.sendUnique(message, 2056);
            return;
        }
        GameCanvas.serverParams = rows[row];
        GameCanvas.selectedServer = rows[row];
        message.payload = rows[row][0];
        GameCanvas.secondaryDispatcher.sendUnique(message, 2055);
    }

    // Forms, text pages and popups drawn from one ChatLog.
    private static void boxKey(MenuState menu, ChatLog box, int key) {
        switch (key) {
            case -1:
                box.scrollUp();
                return;
            case -2:
                box.scrollDown();
                return;
            case -3:
                box.moveLeft();
                return;
            case -4:
                box.moveRight();
                return;
            case -5:
                handleCommand(box);
                return;
            case -6:
                if (!submitForm(menu)) {
                    handleCommand(box);
                }
                return;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
    }

    // The left soft key of the forms whose buttons do not send them. False when the menu has none.
    private static boolean submitForm(MenuState menu) {
        switch (menu.menuId) {
            case 191:
            case 192: {
                if (loginPassword.length() < 4) {
                    GameCanvas.addDialog(-1, 1, "\u7528\u6237\u5bc6\u7801\u957f\u5ea6\u81f3\u5c11\u89814\u4f4d\u3002", -1);
                    return true;
                }
                NetMessage message = new NetMessage();
                if (menu.menuId == 191) {
                    // Registration: account, password, nickname (from menu 31 only) and phone.
                    message.payload = new String[] { loginAccount, loginPassword, menu.parent.menuId == 31 ? nickname : "", phoneNumber };
                } else {
                    // Login sends what quick entry (190) sends.
                    message.payload = new String[] { loginAccount, loginPassword, "", Player.self.uid == 0 ? "" : GameCanvas.serverParams[0] };
                }
                if (GameCanvas.secondaryDispatcher != null) {
                    GameCanvas.secondaryDispatcher.close();
                }
                GameCanvas.secondaryDispatcher = new HttpPacketThread(message, GameCanvas.serverUrls);
                GameCanvas.secondaryDispatcher.sendUnique(message, menu.menuId == 191 ? 2054 : 2053);
                return true;
            }
            case 183:
                // The marked row becomes the network mode (1 to 3), kept in record 1.
                for (int i = 0; i < selections.length; i++) {
                    if (selections[i] == 1) {
                        GameCanvas.netMode = i + 1;
                    }
                }
                GameCanvas.saveState(1);
                closeCurrentMenu();
                return true;
            case 197: {
                int value = -1;
                for (int i = 0; selections != null && i < selections.length; i++) {
                    if (selections[i] == 1) {
                        value = choiceValues[i];
                    }
                }
                if (levelInput.length() == 0 || cardPassword.length() == 0 || value < 0) {
                    GameCanvas.addDialog(-1, 1, "\u8bf7\u586b\u5199\u5361\u53f7\u3001\u5bc6\u7801\u5e76\u9009\u62e9\u9762\u989d\uff01", -1);
                    return true;
                }
                GameCanvas.postEvent(new Object[] { ((Object[]) menu.data)[0], levelInput, cardPassword, "", new Integer(value) }, 114);
                closeCurrentMenu();
                return true;
            }
            case 301:
                if (activationCode.length() == 0) {
                    return true;
                }
                GameCanvas.postEvent(new Object[] { ((Object[]) menu.data)[0], activationCode, "", "", new Integer(0) }, 114);
                closeCurrentMenu();
                return true;
            case 208:
            case 245:
            case 246: {
                // cmd 80: old secret, new secret, then 0 password, 1 lock, 2 unlock.
                if (menu.menuId != 246 && !newSecret.equals(repeatSecret)) {
                    GameCanvas.addDialog(-1, 1, "\u4e24\u6b21\u8f93\u5165\u7684\u65b0\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01", -1);
                    return true;
                }
                byte kind = (byte) (menu.menuId == 208 ? 0 : menu.menuId == 245 ? 1 : 2);
                GameCanvas.postEvent(new Object[] { oldSecret, menu.menuId == 246 ? "" : newSecret, new Byte(kind) }, 80);
                clearTextFields();
                closeCurrentMenu();
                return true;
            }
            case 152:
                if (titleInput.length() == 0 || bodyInput.length() == 0) {
                    return true;
                }
                // The board's id, as 149 asked for it with cmd 133 (data: {notice or null, Byte board}).
                GameCanvas.postEvent(new Object[] { new Integer(((Byte) ((Object[]) menu.data)[1]).byteValue()), titleInput, bodyInput }, 132);
                closeCurrentMenu();
                return true;
            case 41:
            case 93:
            case 96:
            case 97: {
                // 购买 in another player's shop 32 (its owner is the popup's first data): the owner, the
                // item, the unit price the shop shows (slot) and the amount, with cmd 96.
                Object owner = ((Object[]) ((Object[]) menu.data)[0])[0];
                if (menu.menuId == 41 && owner instanceof GuildMember) {
                    GameCanvas.postEvent(new int[] { ((GuildMember) owner).id, Screen.selectedItem.data.itemId, Screen.selectedItem.data.unitPrice, Screen.selectedItem.count }, 96);
                } else {
                    // 购买 in the mall (item menu 74) or an NPC shop (40), 出售 (93), 存入 (96) and 取出
                    // (97): cmd 119 {that item menu's or this popup's id, the item, the amount}.
                    GameCanvas.postEvent(new int[] { menu.menuId == 41 ? menu.parent.menuId : menu.menuId, Screen.selectedItem.data.itemId, Screen.selectedItem.count }, 119);
                }
                closeCurrentMenu();
                if (menu.menuId == 96 || menu.menuId == 97) {
                    // The storage grid asks for its list again, as 刷新 does.
                    runAction(67, null);
                    return true;
                }
                closeCurrentMenu();
                return true;
            }
            case 98:
                // 标价: the stored item's price (slot) goes with cmd 94, the pendingEntries flush.
                pendingEntries.addElement(Screen.selectedItem.data);
                EquipmentDisplay.refreshPendingLists();
                closeCurrentMenu();
                closeCurrentMenu();
                return true;
            case 131:
            case 132:
                // The gold order dialog 1114 prepared: category 0 buys, 1 sells; unit price, 手 (100 金).
                GameCanvas.postEvent(new int[] { Screen.selectedItem.data.category, Screen.selectedItem.data.attributes, Screen.selectedItem.amount }, 110);
                closeCurrentMenu();
                closeCurrentMenu();
                return true;
            default:
                return false;
        }
    }

    // World map 8: the arrows move the cursor over labelGrid.
    private static void worldMapKey(MenuState menu, int key) {
        switch (key) {
            case -1:
                menu.cursorY = Screen.wrapIndex(menu.cursorY - 1, labelGrid.length);
                return;
            case -2:
                menu.cursorY = Screen.wrapIndex(menu.cursorY + 1, labelGrid.length);
                return;
            case -3:
                menu.cursorX = Screen.wrapIndex(menu.cursorX - 1, labelGrid[menu.cursorY].length);
                return;
            case -4:
                menu.cursorX = Screen.wrapIndex(menu.cursorX + 1, labelGrid[menu.cursorY].length);
                return;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
    }

    // Bag 14, the pickers 42, 198 and 296 and the craft bench 158 (its 兽魂炼化, 12, shows the beast
    // souls): stage 1 is the row of worn items, stage 0 the grid.
    private static void bagKey(MenuState menu, int key) {
        Vector list = menu.menuId == 158 && ((Integer) menu.data).intValue() == 12 ? ItemData.soulItems : ItemData.bagItems;
        int size = list.size();
        // The grid has the bag's capacity in cells; its scroll row follows the selection.
        int cells = size > Screen.minCount ? size : Screen.minCount;
        switch (key) {
            case -1:
                if (menu.stage == 0 && menu.selectedIndex < Screen.columns) {
                    if (menu.menuId == 14) {
                        menu.stage = 1;
                    }
                } else if (menu.stage == 0) {
                    menu.selectedIndex -= Screen.columns;
                }
                menu.scrollOffset = menu.selectedIndex / Screen.columns;
                return;
            case -2:
                if (menu.stage == 1) {
                    menu.stage = 0;
                } else if (menu.selectedIndex + Screen.columns < cells) {
                    menu.selectedIndex += Screen.columns;
                }
                menu.scrollOffset = menu.selectedIndex / Screen.columns;
                return;
            case -3:
            case -4: {
                int step = key == -3 ? -1 : 1;
                if (menu.stage == 1) {
                    menu.selectedSlot = Screen.wrapIndex(menu.selectedSlot + step, 8);
                } else {
                    menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex + step, cells);
                    menu.scrollOffset = menu.selectedIndex / Screen.columns;
                }
                return;
            }
            case -5:
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        if (menu.stage == 1) {
            ItemData worn = Player.slots == null ? null : Player.slots[menu.selectedSlot];
            if (worn != null) {
                // Item menu 20 takes its rows from this menu's selectedGroup: 5 for a worn item.
                menu.selectedGroup = 5;
                dispatch(20, worn);
            }
            return;
        }
        if (menu.selectedIndex >= size) {
            return;
        }
        ItemStack stack = (ItemStack) list.elementAt(menu.selectedIndex);
        ItemData item = stack.data;
        switch (menu.menuId) {
            case 158:
                // The item menu 159 (填入, 清空, the operation, 查看).
                dispatch(159, item);
                return;
            case 14: {
                int category = item.category & 0xFF;
                if (category >= 41 && category <= 128) {
                    menu.selectedGroup = 4;
                } else if (category >= 2 && category <= 5 || category >= 15 && category <= 17 || category == 21) {
                    menu.selectedGroup = 3;
                } else {
                    menu.selectedGroup = 2;
                }
                dispatch(20, item);
                return;
            }
            case 296:
                // The soul stone for the enhance menus (303 checks it).
                Screen.selectedItem = stack;
                closeCurrentMenu();
                return;
            default:
                // The attachment of the mail, auction or trade form below; category 24 items go by
                // the id -24 and pendingValue, as handleCommand reads them.
                if (item.category == 24) {
                    pendingValue = item;
                    attachmentText = "<\u7269\u54c1-24\u6570\u91cf" + stack.count + ">";
                } else {
                    attachmentText = "<\u7269\u54c1" + item.itemId + "\u6570\u91cf" + stack.count + ">";
                }
                closeCurrentMenu();
                return;
        }
    }

    // Mount 277 (one's own) and 278 (drawMountPanel, 8 args): selectedIndex 0 is the summary box, 1
    // the spirit slot list at selectedSlot. Fire or the left soft key (菜单) opens the menu of the
    // part, once reply 173 is in; its views ask cmd 174 for {owner, part}: the mount by its id (279,
    // or 283 for another's), a filled slot by its id, the price above 0 (284, or 283).
    private static void mountKey(MenuState menu, int key) {
        ShopEntry[] slots = UserProfile.instance.slots;
        switch (key) {
            case -1:
                if (menu.selectedIndex == 1 && menu.selectedSlot > 0) {
                    menu.selectedSlot--;
                } else {
                    menu.selectedIndex = 0;
                }
                return;
            case -2:
                if (menu.selectedIndex == 0 && slots != null && slots.length > 0) {
                    menu.selectedIndex = 1;
                    menu.selectedSlot = 0;
                } else if (menu.selectedIndex == 1 && menu.selectedSlot < slots.length - 1) {
                    menu.selectedSlot++;
                }
                return;
            case -5:
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        if (slots == null || menu.selectedIndex == 1 && slots[menu.selectedSlot].spiritId <= 0) {
            return;
        }
        int owner = menu.menuId == 277 ? Player.self.uid : ((GuildMember) menu.data).id;
        int part = menu.selectedIndex == 0 ? UserProfile.instance.id : slots[menu.selectedSlot].spiritId;
        dispatch(menu.menuId == 278 ? 283 : menu.selectedIndex == 0 ? 279 : 284, new Object[] { new int[] { owner, part } });
    }

    // The mount views 280 and 299 and the soul slot 286 (drawMountPanel, 7 args): stage 3 is the stone
    // slot and 4 the 强化 button (286 only), 1 the text, 2 the fused soul (Screen.pickedItem), 0 the
    // soul grid (ItemData.soulItems, empty in 299). Left and right walk them in that order, and the
    // grid soul by soul; up and down scroll the text. The soul menus 287/288, the stone menu 293 and
    // 强化 (cmd 171 {2, part, stone, count}) act on the part viewed, the second int of cmd 174.
    private static void soulKey(MenuState menu, int key) {
        int[] order = menu.menuId == 286 ? new int[] { 3, 4, 1, 2, 0 } : new int[] { 1, 2, 0 };
        int at = 0;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == menu.stage) {
                at = i;
            }
        }
        int souls = menu.menuId == 299 ? 0 : ItemData.soulItems.size();
        switch (key) {
            case -1:
                Screen.dialogPanel.scrollUp();
                return;
            case -2:
                Screen.dialogPanel.scrollDown();
                return;
            case -3:
                if (menu.stage == 0 && menu.selectedIndex > 0) {
                    menu.selectedIndex--;
                } else {
                    menu.stage = order[Screen.wrapIndex(at - 1, order.length)];
                }
                return;
            case -4:
                if (menu.stage == 0 && menu.selectedIndex < souls - 1) {
                    menu.selectedIndex++;
                } else {
                    menu.stage = order[Screen.wrapIndex(at + 1, order.length)];
                }
                return;
            case -5:
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        Integer part = new Integer(((int[]) ((Object[]) menu.data)[0])[1]);
        if (menu.stage == 0 && menu.selectedIndex < souls) {
            dispatch(287, new Object[] { ItemData.soulItems.elementAt(menu.selectedIndex), part });
        } else if (menu.stage == 2 && Screen.pickedItem != null && menu.menuId != 299) {
            dispatch(288, new Object[] { Screen.pickedItem, part });
        } else if (menu.stage == 3) {
            dispatch(293, part);
        } else if (menu.stage == 4) {
            if (Screen.selectedItem == null) {
                GameCanvas.addDialog(-1, 1, "\u8bf7\u5148\u586b\u5145\u517d\u9b42\u5f3a\u5316\u77f3\uff01", -1);
                return;
            }
            GameCanvas.postEvent(new int[] { 2, part.intValue(), Screen.selectedItem.data.itemId, Screen.selectedItem.count }, 171);
            // As dialogs 305 and 171 do for this operation: the mount 277 below asks for its slots again.
            GameCanvas.logoutRequested = true;
        }
    }

    // The shop, mall and storage grids (drawTwoRowSlots): stage 1 is the upper grid of goods, stage 0
    // the player's items below it. Fire opens the item's menu, which reads the grid from selectedGroup.
    // The props 272 (drawPropsPanel) have only the lower grid, of the props as in 73.
    private static void gridKey(MenuState menu, int key) {
        Vector upper = menu.menuId == 32 ? ItemData.playerShopItems : menu.menuId == 73 ? ItemData.mallItems
                : menu.menuId == 95 ? ItemData.storageItems : (Vector) menu.data;
        boolean props = menu.menuId == 73 || menu.menuId == 272;
        Vector items = menu.stage == 1 ? upper : props ? ItemData.propItems : ItemData.bagItems;
        int index = menu.stage == 1 ? menu.selectedSlot : menu.selectedIndex;
        int step = 0;
        switch (key) {
            case -1:
                if (menu.stage == 0 && index < Screen.columns) {
                    if (menu.menuId != 272) {
                        menu.stage = 1;
                    }
                    return;
                }
                step = -Screen.columns;
                break;
            case -2:
                if (menu.stage == 1 && index + Screen.columns >= upper.size()) {
                    menu.stage = 0;
                    return;
                }
                step = Screen.columns;
                break;
            case -3:
                step = -1;
                break;
            case -4:
                step = 1;
                break;
            case -5:
            case -6:
                if (index >= 0 && index < items.size()) {
                    ItemStack stack = (ItemStack) items.elementAt(index);
                    // The amount popups write the amount typed into the selected stack's count: a
                    // copy of the listed one, so the grid keeps its count.
                    Screen.selectedItem = new ItemStack();
                    Screen.selectedItem.data = stack.data;
                    Screen.selectedItem.count = stack.count;
                    menu.selectedGroup = menu.stage;
                    dispatch(menu.menuId == 32 ? 92 : props ? 74 : menu.menuId == 95 ? 99 : 40, stack.data);
                }
                return;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        // drawItemGrid wraps the selection into the grid.
        if (menu.stage == 1) {
            menu.selectedSlot += step;
        } else {
            menu.selectedIndex += step;
        }
    }

    // Attributes 15 (drawPlayerPanel): stage 0 the text, 1 the five stats with their + buttons, 2 保存.
    // Points are added to Player.strengthBonus..agilityBonus and taken from the potential through potentialBonus.
    private static void statKey(MenuState menu, int key) {
        switch (key) {
            case -1:
            case -2:
                menu.stage = Screen.wrapIndex(menu.stage + (key == -1 ? -1 : 1), 3);
                return;
            case -3:
            case -4:
                menu.selectedIndex = Screen.clampIndex(menu.selectedIndex + (key == -3 ? -1 : 1), 5);
                return;
            case -5:
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        if (menu.stage == 2) {
            // cmd 123: the points added to each stat, by stat index.
            GameCanvas.postEvent(new int[] { Player.strengthBonus, Player.constitutionBonus, Player.physiqueBonus, Player.insightBonus, Player.agilityBonus }, 123);
            closeCurrentMenu();
            return;
        }
        if (menu.stage != 1 || Player.self.getStats().statValues[5] + Player.potentialBonus <= 0) {
            return;
        }
        Player.potentialBonus--;
        switch (menu.selectedIndex) {
            case 0:
                Player.strengthBonus++;
                return;
            case 1:
                Player.constitutionBonus++;
                return;
            case 2:
                Player.physiqueBonus++;
                return;
            case 3:
                Player.insightBonus++;
                return;
            default:
                Player.agilityBonus++;
                return;
        }
    }

    // Skill tree 16: the arrows walk the skills, fire or the left soft key opens menu 134.
    private static void skillKey(MenuState menu, int key) {
        int count = Skill.entries.size();
        switch (key) {
            case -1:
            case -3:
                menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex - 1, count);
                break;
            case -2:
            case -4:
                menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex + 1, count);
                break;
            case -5:
            case -6:
                if (count > 0) {
                    dispatch(134, Skill.entries.elementAt(menu.selectedIndex));
                }
                return;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        // Menu 201 reads the chosen skill from selectedGroup.
        menu.selectedGroup = menu.selectedIndex;
    }

    // Quest page 23: the left soft key does what its label (set in buildMenu) says.
    private static void questKey(MenuState menu, int key) {
        Quest quest = (Quest) menu.data;
        switch (key) {
            case -1:
                quest.panel.scrollUp();
                return;
            case -2:
                quest.panel.scrollDown();
                return;
            case -5:
                handleCommand(quest.panel);
                return;
            case -7:
                closeCurrentMenu();
                return;
            case -6:
                break;
            default:
                return;
        }
        String label = menu.titles[1];
        // Opened from an NPC (menu 24) the quest is reported at that NPC.
        short location = 0;
        if (menu.parent != null && menu.parent.menuId == 24) {
            location = ((MenuEntry) ((Object[]) menu.parent.data)[1]).entryId;
        }
        if (label.equals("\u5220\u9664\u8be5\u4efb\u52a1")) {
            GameCanvas.addDialog(1001, quest.id, "\u786e\u5b9a\u5220\u9664\u8be5\u4efb\u52a1\u5417\uff1f", 1);
        } else if (label.equals("\u63a5\u53d7\u4efb\u52a1")) {
            Quest.updatePhase(quest, 0, location);
            closeCurrentMenu();
        } else if (label.equals("\u5b8c\u6210")) {
            Quest.updatePhase(quest, 1, location);
            closeCurrentMenu();
        } else if (label.equals("\u89e6\u53d1\u4efb\u52a1")) {
            Quest.sendRequest(quest);
        } else if (label.equals("\u4e0b\u4e00\u9875") || label.equals("\u7ee7\u7eed\u67e5\u770b")) {
            quest.panel.scrollDown();
        } else {
            closeCurrentMenu();
        }
    }

    // Prompt 139: data is {target, prompt}; the target is {id, cmd} (MenuEntry) or the Skill to
    // put on a number key (menu 134, action 63).
    private static void promptKey(MenuState menu, int key) {
        Object target = ((Object[]) menu.data)[0];
        if (key >= 48 && key <= 57) {
            if (target instanceof Skill) {
                inputText = String.valueOf(key - 48);
            } else {
                inputText = inputText + (key - 48);
            }
            buildMenu(139);
            return;
        }
        switch (key) {
            case -3:
                if (inputText.length() > 0) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                    buildMenu(139);
                }
                return;
            case -5:
                if (!(target instanceof Skill)) {
                    handleCommand(Screen.messageDialog);
                    return;
                }
                break;
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        if (inputText.length() == 0) {
            return;
        }
        if (target instanceof Skill) {
            // Keys 1 to 9 of the active bar take the skill.
            int slot = inputText.charAt(0) - '1';
            if (slot < 0) {
                return;
            }
            Skill skill = (Skill) target;
            hotkeyIds[activeKeyPage][slot] = 1000 + skill.id;
            hotkeyIcons[activeKeyPage][slot] = 300 + skill.id;
            hotkeyLabels[activeKeyPage][slot] = "<\u56fe\u6807" + (300 + skill.id) + ">" + skill.name;
            GameCanvas.saveState(7);
            closeCurrentMenu();
            return;
        }
        int[] request = (int[]) target;
        GameCanvas.postEvent(new Object[] { new Integer(request[0]), inputText }, request[1]);
        // Replies 29 and 38 close the prompt themselves.
        if (request[1] != 29 && request[1] != 38) {
            closeCurrentMenu();
        }
    }

    // Chat room 163: left and right change the tab, the left soft key (回复) writes a line.
    private static void chatKey(MenuState menu, int key) {
        ChatLog log = Screen.panels[activeTab];
        switch (key) {
            case -1:
                log.scrollUp();
                return;
            case -2:
                log.scrollDown();
                return;
            case -3:
            case -4:
                selectChannel(Screen.wrapIndex(activeTab + (key == -3 ? -1 : 1), Screen.panels.length), false);
                menu.cursorX = activeTab;
                return;
            case -5:
                // A tapped tab (the panel sets selectedGroup 1 and cursorX) becomes the open channel.
                if (menu.selectedGroup == 1) {
                    selectChannel(menu.cursorX, false);
                    menu.selectedGroup = 0;
                    return;
                }
                handleCommand(log);
                return;
            case -6:
                Messenger.send(-1, GameCanvas.textEntry);
                return;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
    }

    // Shortcut catalogue 178: the arrows move the grid cursor (the panel wraps it at the edges).
    private static void shortcutKey(MenuState menu, int key) {
        switch (key) {
            case -1:
                menu.cursorY--;
                return;
            case -2:
                menu.cursorY++;
                return;
            case -3:
                menu.cursorX--;
                return;
            case -4:
                menu.cursorX++;
                return;
            case -5:
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        Object[] data = (Object[]) menu.data;
        Object[] choices = (Object[]) data[0];
        int index = menu.cursorX + menu.cursorY * ((Screen.screenWidth - 8) / 16);
        int[] ids = (int[]) choices[2];
        if (index < 0 || index >= ids.length || ids[index] == -1) {
            return;
        }
        if (menu.parent.menuId == 205) {
            // A step of the skill chain edited in menu 205 (row n is step n - 1).
            int chain = ((Integer) pendingValue).intValue();
            int step = menu.parent.selectedIndex - 1;
            skillChains[chain][step] = ids[index];
            skillMoves[chain][step] = ((String[]) choices[0])[index];
            closeCurrentMenu();
            buildMenu(205);
            return;
        }
        menu.selectedIndex = index;
        if (ids[index] >= 1500) {
            // A skill chain (1500 + its row of skillChains): 206 offers 选择, which binds it as 207
            // does below, and 编辑, which opens the chain in 205.
            pendingValue = new Integer(ids[index] - 1500);
            dispatch(206, new Object[] { choices, data[1] });
            return;
        }
        // From menu 10 the payload is the key text "NN"; dispatch(207) closes the placeholder
        // pushed here, reads this menu's selectedIndex and closes this menu too.
        menuState = pushMenu(menuState, null, 207);
        dispatch(207, new Object[] { choices, data[1] });
    }

    // Character select 193: left and right pick a card, up and down its card or button.
    private static void selectCharacterKey(MenuState menu, int key) {
        Vector roles = GameCanvas.characterList;
        int cards = roles.size() > 3 ? roles.size() : 3;
        switch (key) {
            case -1:
            case -2:
                menu.stage = 1 - menu.stage;
                return;
            case -3:
                menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex - 1, cards);
                return;
            case -4:
                menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex + 1, cards);
                return;
            case -5:
            case -6:
                break;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
        if (menu.selectedIndex >= roles.size()) {
            dispatch(194, null);
            return;
        }
        Object[] role = (Object[]) roles.elementAt(menu.selectedIndex);
        int id = ((int[]) role[1])[0];
        if (menu.stage == 0) {
            GameCanvas.postEvent(new Integer(id), 4);
        } else {
            GameCanvas.addDialog(3, id, "\u786e\u5b9a\u5220\u9664\u89d2\u8272" + role[0] + "\u5417\uff1f", 1);
        }
    }

    // Character creation 194: stage 0 gender, 1 camp, 2 camp text, 3 nickname.
    private static void createCharacterKey(MenuState menu, int key) {
        switch (key) {
            case -1:
                menu.stage = Screen.wrapIndex(menu.stage - 1, 4);
                return;
            case -2:
                menu.stage = Screen.wrapIndex(menu.stage + 1, 4);
                return;
            case -3:
            case -4: {
                int step = key == -3 ? -1 : 1;
                if (menu.stage == 0) {
                    menu.selectedIndex = Screen.wrapIndex(menu.selectedIndex + step, 2);
                } else if (menu.stage == 1) {
                    menu.selectedGroup = Screen.wrapIndex(menu.selectedGroup + step, 2);
                    buildMenu(194);
                }
                return;
            }
            case -5:
                if (menu.stage == 3) {
                    Messenger.send(0, GameCanvas.textEntry);
                }
                return;
            case -6:
                if (nickname.length() == 0) {
                    return;
                }
                // cmd 5: gender, camp and the look (camp * 2 + gender), then the nickname.
                GameCanvas.postEvent(new Object[] { new int[] { menu.selectedIndex, menu.selectedGroup, menu.selectedGroup * 2 + menu.selectedIndex }, nickname }, 5);
                return;
            case -7:
                closeCurrentMenu();
                return;
            default:
                return;
        }
    }

    /**
     * Stores the text typed for the input field at entryIndex of the open form (Messenger.send),
     * or sends it as a chat line.
     */
    public static void storeInput(int entryIndex, String text) {
        MenuState menu = menuState;
        NamedEntry dialog = GameCanvas.dialogMode && !GameCanvas.dialogQueue.isEmpty() ? (NamedEntry) GameCanvas.dialogQueue.firstElement() : null;
        if (dialog != null && (dialog.kind > 100 || dialog.dialogId == 92)) {
            // The code field of a second confirmation or of the anti-bot check (GameCanvas.handleKey)
            // holds up to 8 characters in GameCanvas.inputText, shown in the dialog's second-to-last line.
            GameCanvas.inputText = text.length() > 8 ? text.substring(0, 8) : text;
            GameCanvas.mainDialogPanel.lines.setElementAt("<\u8f93\u5165\u6587\u5b57" + GameCanvas.inputText + ">", GameCanvas.mainDialogPanel.lines.size() - 2);
            return;
        }
        if (entryIndex < 0 || menu.menuId == 70 || menu.menuId == 163) {
            // -1 is the chat room's 回复; text asked for by a player's 聊天 (dispatch case 173, which
            // leaves menu 70 or 163 on top) is a whisper to that player.
            sendChat(text, entryIndex >= 0 || menu.menuId == 70 || activeTab == whisperChannel);
            return;
        }
        // The field's position among the form's input fields (see splitByCategory).
        int field = 0;
        for (int i = 0; i < inputEntries.size(); i++) {
            if (((Integer) ((Object[]) inputEntries.elementAt(i))[0]).intValue() == entryIndex) {
                field = i;
            }
        }
        int amount = 0;
        // a field keeps its text; a number is taken from it only where nine digits at most fit an int
        if (text.length() > 0 && text.length() < 10 && Screen.isNumeric(text)) {
            amount = Integer.parseInt(text);
        }
        switch (menu.menuId) {
            case 18:
                if (field == 0) {
                    levelInput = text;
                } else {
                    inputValue = text;
                }
                break;
            case 35:
                priceInput = text;
                break;
            case 103:
                if (field == 0) {
                    priceInput = text;
                } else {
                    moneyInput = text;
                }
                break;
            case 139:
            case 233:
                inputText = text;
                break;
            case 152:
                if (field == 0) {
                    titleInput = text;
                } else {
                    bodyInput = text;
                }
                break;
            case 191:
            case 192:
                if (field == 0) {
                    loginAccount = text;
                } else if (field == 1) {
                    loginPassword = text;
                } else if (field == 2 && menu.parent.menuId == 31) {
                    nickname = text;
                } else {
                    phoneNumber = text;
                }
                break;
            case 194:
                nickname = text;
                // buildMenu(194), run again on a camp change, keeps a typed name
                GameCanvas.customNickname = true;
                return;
            case 196:
                inputValue = text;
                break;
            case 197:
                if (field == 0) {
                    levelInput = text;
                } else {
                    cardPassword = text;
                }
                break;
            case 208:
            case 245:
            case 246:
                if (field == 0) {
                    oldSecret = text;
                } else if (field == 1) {
                    newSecret = text;
                } else {
                    repeatSecret = text;
                }
                break;
            case 236:
                moneyInput = text;
                break;
            case 237:
                messageBody = text;
                break;
            case 301:
                activationCode = text;
                break;
            case 98:
                Screen.selectedItem.data.unitPrice = amount;
                break;
            case 131:
            case 132:
                if (field == 0) {
                    Screen.selectedItem.data.attributes = amount;
                } else {
                    Screen.selectedItem.amount = amount;
                }
                break;
            case 41:
            case 43:
            case 93:
            case 96:
            case 97:
            case 244:
                Screen.selectedItem.count = (byte) amount;
                break;
            default:
                return;
        }
        buildMenu(menu.menuId);
    }

    // A whisper goes to selectedMember, any other line to the open tab as -10 - tab; the server
    // echoes it back with reply 138.
    private static void sendChat(String text, boolean whisper) {
        if (text.length() > 0) {
            int target = whisper && selectedMember != null ? selectedMember.id : -10 - activeTab;
            GameCanvas.postEvent(new Object[] { new Integer(target), text }, 138);
        }
        // an empty whisper leaves menu 70 as a sent or a cancelled one does
        if (menuState.menuId == 70) {
            closeCurrentMenu();
        }
    }

    /**
     * Dialog 1147 (confirmed): builds the open menu again from its first step.
     */
    public static void refreshPanel() {
        menuState.step = 0;
        buildMenu(menuState.menuId);
    }

    /**
     * Dialog 1247 (confirmed): runs the action on the object the open menu acts on.
     */
    public static void confirm(int action) {
        Object data = menuState.data;
        if (isList(menuState)) {
            data = ((Object[]) data)[1];
        }
        runAction(action, data);
    }

}
