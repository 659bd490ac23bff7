import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * All state this class reads and writes here is static, so every build acts on the one shared
 * menuState and the shared Screen panels rather than on an instance.
 */
public final class ActionHandler extends BasePanel {

   // Builds the content of the menu with the given id once it has become the current menu.
   // List menus keep {labels, disabled flags, key codes, action ids[, parameters]} followed by their payload.
   public static void buildMenu(int menuId) {
      // Building is a no-op unless the requested id is the menu currently on top, so a late call
      // for a menu already replaced cannot overwrite the newer menu's data.
      if(ActionHandler.menuState.id != menuId) {
         return;
      }
      Menu target;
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
            ActionHandler.menuState.page = 0;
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
            disabled[3] = GameCanvas.teamMembers.isEmpty();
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
            String[] labels = new String[shopItems.size()];
            for(int i = 0; i < labels.length; i++) {
               // Every shopItems element must be an Object[] whose element 0 is the label String,
               // or the cast throws.
               labels[i] = (String) ((Object[]) shopItems.elementAt(i))[0];
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            // The payload is the shopItems Vector itself, so the selected row index is also the
            // element index.
            extra = shopItems;
            break;
         }
         case 5: {
            int objectCount = GameCanvas.mapView.objects.size();
            int positionCount = GameCanvas.mapView.positions.length;
            int pointCount = MapPoints.pointNames.length;
            // Rows come in three blocks: positions first, then map objects, then named points.
            // labels, disabled, icons and coords share one index across all three blocks.
            String[] labels = new String[objectCount + positionCount + pointCount];
            boolean[] disabled = new boolean[labels.length];
            int[] icons = new int[labels.length];
            int[][] coords = new int[objectCount + positionCount + pointCount][2];
            for(int i = 0; i < positionCount; i++) {
               labels[i] = GameCanvas.mapView.names[i];
               // A position whose target is zero or negative is shown under a fixed label instead
               // of its own name.
               if(GameCanvas.mapView.targets[i] <= 0) {
                  labels[i] = "\u590d\u6d3b\u70b9";
               }
               // Positions are flat tile indexes split by the column count. For example, with 40
               // columns position 125 gives x = 5 and y = 3.
               coords[i][0] = GameCanvas.mapView.positions[i] % GameCanvas.mapView.columns;
               coords[i][1] = GameCanvas.mapView.positions[i] / GameCanvas.mapView.columns;
               // The icon code depends on the block: 3 for positions, the unit's iconType for
               // objects and -1 for named points.
               icons[i] = 3;
            }
            for(int i = 0; i < objectCount; i++) {
               MenuEntry entry = (MenuEntry) GameCanvas.mapView.objects.elementAt(i);
               labels[i + positionCount] = entry.name;
               coords[i + positionCount][0] = entry.tileX;
               coords[i + positionCount][1] = entry.tileY;
               icons[i + positionCount] = entry.unit.iconType;
            }
            for(int i = 0; i < pointCount; i++) {
               labels[i + positionCount + objectCount] = MapPoints.pointNames[i];
               // pointCoords holds flat x,y pairs, so it needs at least twice as many entries as
               // pointNames.
               coords[i + positionCount + objectCount][0] = MapPoints.pointCoords[i * 2];
               coords[i + positionCount + objectCount][1] = MapPoints.pointCoords[i * 2 + 1];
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
            String[] labels = new String[chargeOptions.size()];
            for(int i = 0; i < labels.length; i++) {
               labels[i] = (String) ((Object[]) chargeOptions.elementAt(i))[0];
            }
            boolean[] disabled = new boolean[labels.length];
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled};
            wrapper = value;
            slot = 1;
            extra = chargeOptions;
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
               // last four show chatLines, menuColor, a speed name and scrollSpeed. Adding or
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
                  labels[i] = new StringBuffer().append(labels[i]).append(":").append(ActionHandler.chatLines).toString();
               } else if(i == labels.length - 3) {
                  labels[i] = new StringBuffer().append(labels[i]).append(":").append(menuColor).toString();
               } else if(i == labels.length - 2) {
                  // This row's label is empty and has no colon, so it shows only the speed name.
                  // speedIndex must be non-negative and speedNames needs at least four entries for
                  // the modulo to stay in range.
                  labels[i] = new StringBuffer().append(labels[i]).append(speedNames[speedIndex % 4]).toString();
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
            for(int row = 0; row < mapNameTable.length; row++) {
               int col = 0;
               while(col < mapNameTable[row].length) {
                  if(!GameCanvas.mapView.mapName.equals(mapNameTable[row][col])) {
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            for(int bar = 0; bar < shortcutKeyNames.length; bar++) {
               for(int key = 0; key < shortcutKeyNames[bar].length; key++) {
                  if(key == 0) {
                     panel.addLine(new StringBuffer().append("<\u989c\u8272597D88><\u7ebf\u6846").append(width).append(",0,><\u5b9a\u4f4d").append(barX).append("><\u989c\u8272ffffff>\u5feb\u6377\u680f").append(bar + 1).toString());
                  }
                  // The button id is key + 1 + 10 * bar, for example bar 0 key 0 gives 1 and bar 1
                  // key 2 gives 13. Ids stay unique only while each bar has at most ten keys.
                  panel.addLine(new StringBuffer().append("<\u989c\u8272597D88><\u7ebf\u6846").append(width).append(",2,").append(keyWidth).append(",").append(width - setWidth).append(",><\u989c\u8272ffffff><\u5b9a\u4f4d4>").append(key + 1).append("\u952e<\u5b9a\u4f4d").append(4 + keyWidth).append(">").append(shortcutKeyNames[bar][key]).append("<\u5b9a\u4f4d").append(width - setWidth + 2).append("><\u989c\u8272ffff00><\u786e\u5b9a\u8bbe\u7f6e").append(key + 1 + 10 * bar).append(">").toString());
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u7ea7\u522b  <\u6570\u91cf").append(self.level).append("><\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u9b45\u529b  <\u6570\u91cf").append(Player.charm).append(">").toString());
            panel.addLine(new StringBuffer().append("\u5584\u6076  <\u6570\u91cf").append(Player.karma).append("><\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u519b\u529f  <\u6570\u91cf").append(Player.merit).append(">").toString());
            panel.addLine(new StringBuffer().append("\u8363\u8a89  <\u6570\u91cf").append(Player.honor).append("><\u5b9a\u4f4d").append((Screen.screenWidth - 23) / 2).append(">\u7ecf\u9a8c  <\u5dee\u503c").append(Player.exp).append(",").append(Player.expNext).append(">").toString());
            // Camp 0 gets one fixed label and every other value gets the second.
            String camp = self.camp == 0 ? "\u6b66\u6797\u4e16\u5bb6" : "\u6c5f\u6e56\u8c6a\u6770";
            panel.addLine(new StringBuffer().append("\u9635\u8425  ").append(camp).toString());
            // School values below 2 show a placeholder; higher values index schoolNames from 0, so
            // school 2 maps to schoolNames[0].
            String school = self.loadProfile().school < 2 ? "\u65e0" : MenuEntry.schoolNames[self.loadProfile().school - 2];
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
            panel.addLine(Player.extraInfo);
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
            // The six fight counters are cleared before the panel opens, so totals start from zero
            // for this view.
            Player.fightCount = 0;
            Player.winCount = 0;
            Player.loseCount = 0;
            Player.drawCount = 0;
            Player.killCount = 0;
            Player.deathCount = 0;
            int height;
            int margin;
            // menuState.id equals menuId here because of the guard, so this picks between ids 15
            // and 19. Id 15 keeps four bar heights free below the panel and uses a smaller margin.
            if(ActionHandler.menuState.id == 15) {
               height = Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - Screen.barHeight - Screen.barHeight * 3;
               margin = 16;
            } else {
               height = Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2;
               margin = 25;
            }
            Screen.dialogPanel.setBounds(10, 9 + Screen.lineHeight + 4, Screen.screenWidth - 23, height - margin);
            return;
         }
         case 16: {
            ActionHandler.menuState.titles[1] = "\u83dc\u5355";
            byte maxStage = 0;
            byte maxTier = 0;
            // This takes the largest maxStage and maxTier over all configs as byte values.
            for(int i = 0; i < Config.configs.size(); i++) {
               Config config = (Config) Config.configs.elementAt(i);
               if(maxStage < config.maxStage) {
                  maxStage = config.maxStage;
               }
               if(maxTier < config.maxTier) {
                  maxTier = config.maxTier;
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            alignScroll(Screen.dialogPanel);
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
            if(ActionHandler.menuState.parent.id == 250) {
               ActionHandler.menuState.data = ((ItemStack) ActionHandler.menuState.data).itemData;
            }
            // Parents 287 and 288 pass an Object[] whose element 0 is an ItemStack; every other
            // parent passes ItemData directly.
            if(ActionHandler.menuState.parent.id != 288 && ActionHandler.menuState.parent.id != 287) {
               ItemData item = (ItemData) ActionHandler.menuState.data;
               // For parents 40, 99 and 92, when the grandparent's group is 1, the item is looked
               // up again by id through ItemData.findById. The grandparent must therefore exist in
               // that case.
               if((ActionHandler.menuState.parent.id == 40 || ActionHandler.menuState.parent.id == 99 || ActionHandler.menuState.parent.id == 92) && ActionHandler.menuState.parent.parent.selectedGroup == 1) {
                  item = ItemData.findById(item.itemId);
               }
               target = ActionHandler.menuState;
               value = item;
               break assign;
            }
            Object[] data = (Object[]) ActionHandler.menuState.data;
            target = ActionHandler.menuState;
            value = ((ItemStack) data[0]).itemData;
            break assign;
         }
         case 22:
            ActionHandler.menuState.titles[1] = "\u5237\u65b0";
            GameCanvas.postEvent(null, 91);
            return;
         case 23: {
            Quest quest = (Quest) ActionHandler.menuState.data;
            // Checks run in order and the first match sets the soft-key title. Unless opened from
            // menu 24, any status that is neither a multiple of 10 nor 18 gets the first title.
            // For example, status 9 from menu 2 gets that title, while from menu 24 it falls
            // through to its own rule.
            if(ActionHandler.menuState.parent.id != 24 && quest.status % 10 != 0 && quest.status != 18) {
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
            GameCanvas.lagWarning = false;
            MenuEntry entry;
            // The target's entry takes precedence. Without a target the last remembered entry is
            // reused, and whichever is chosen is stored back into lastSelection.
            ActionHandler.lastSelection = entry = Player.playerState.target == null ? (MenuEntry) ActionHandler.lastSelection : Loader.findMenuEntry(Player.playerState.target.id);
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
               openMenu(23, foundQuest);
               return;
            }
            return;
         }
         case 25: {
            ActionHandler.menuState.titles[0] = "\u9644\u8fd1\u73a9\u5bb6";
            String[] labels = new String[GameOptions.nearbyPlayers.size()];
            for(int i = 0; i < GameOptions.nearbyPlayers.size(); i++) {
               Npc npc = (Npc) GameOptions.nearbyPlayers.elementAt(i);
               labels[i] = Player.byId(npc.uid).nickname;
               // The captain suffix takes precedence; the team-member suffix is added only to
               // non-captains in a team.
               if(npc.isCaptain) {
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
            String[] labels = new String[GameCanvas.teamMembers.size() + 2];
            int[] actions = new int[labels.length];
            labels[0] = "[\u8ddf\u968f\u961f\u957f]";
            actions[0] = 60;
            labels[1] = "[\u79bb\u5f00\u7ec4\u961f]";
            actions[1] = 62;
            for(int i = 0; i < GameCanvas.teamMembers.size(); i++) {
               labels[i + 2] = ((Player) GameCanvas.teamMembers.elementAt(i)).nickname;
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
            extra = GameCanvas.teamMembers;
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
            if(Player.sessionKey.length() < 3 && !Tribe.ucEnabled) {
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
            ItemData.playerIdList.removeAllElements();
            GameCanvas.postEvent(new Integer(member.memberId), 95);
            return;
         }
         case 35: {
            ActionHandler.menuState.titles[0] = "\u7269\u54c1\u4ea4\u6613";
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle("\u4ea4\u6613\u7269\u54c1\u65f6\u8bf7\u586b\u5199\u4ef7\u683c\uff01");
            panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append("\u9644\u4ef6:").append(attachmentText).append("<\u5b9a\u4f4d").append(panel.width - 30).append("><\u5305\u88f9>").toString());
            panel.addLine(new StringBuffer().append("\u4ed8\u6b3e:<\u8f93\u5165\u6587\u5b57").append(priceInput).append(">").toString());
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d1\u9001\u90ae\u4ef6>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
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
            disabled[3] = GameCanvas.sceneId / 1000 != GameCanvas.sceneId % 1000 && GameCanvas.sceneId != 1109 || !GameCanvas.featureFlags[1];
            // A team member who is not the captain cannot use this row; someone outside a team or
            // the captain can.
            disabled[4] = !Player.playerState.isCaptain && Player.playerState.inTeam;
            // Only guild ranks 1 to 3 enable this row.
            disabled[5] = Player.guildRank < 1 || Player.guildRank > 3;
            // The data must be a GuildMember; the row is disabled below level 15 and for one's own
            // id.
            disabled[6] = Player.self.level < 15 || ((GuildMember) ActionHandler.menuState.data).memberId == Player.playerState.uid;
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
            if(ActionHandler.menuState.id == 98) {
               prompt = "\u8f93\u5165\u51fa\u552e\u4ef7\u683c";
               amount = Screen.selectedItem.itemData.price;
            } else if(ActionHandler.menuState.id == 131) {
               prompt = "\u8f93\u5165\u4e70\u8fdb\u5355\u4ef7";
               hint = "\u6570\u91cf(1\u624b=100\u91d1)";
               amount = Screen.selectedItem.itemData.attributes;
               quantity = Screen.selectedItem.amount;
            } else if(ActionHandler.menuState.id == 132) {
               prompt = "\u8f93\u5165\u5356\u51fa\u5355\u4ef7";
               hint = "\u6570\u91cf(1\u624b=100\u91d1)";
               amount = Screen.selectedItem.itemData.attributes;
               quantity = Screen.selectedItem.amount;
            }
            Screen.inputPanel.visible = true;
            // Ids 131 and 132 get a four-row panel with a price and a quantity field. Every other
            // id gets a three-row panel with the item icon and one amount field.
            if(ActionHandler.menuState.id != 131 && ActionHandler.menuState.id != 132) {
               int icon = Screen.selectedItem.itemData.itemId;
               // Category 24 items use icon code -24 and store the item in lastSelection, the same
               // pairing the mail view uses for type 4.
               if(Screen.selectedItem.itemData.category == 24) {
                  icon = -24;
                  ActionHandler.lastSelection = Screen.selectedItem.itemData;
               }
               // The panel is centred: on a 240-wide screen the 160-wide panel starts at x 40.
               Screen.inputPanel.setBounds((Screen.screenWidth - 160) / 2, (Screen.screenHeight - 14 - ChatLog.rowHeight * 3) / 2, 160, ChatLog.rowHeight * 3);
               Screen.inputPanel.setTitle(new StringBuffer().append("<\u989c\u8272ffffff>").append(prompt).toString());
               Screen.inputPanel.addLine(new StringBuffer().append("<\u7269\u54c1").append(icon).append("\u6570\u91cf0>").append(Screen.selectedItem.itemData.itemName).toString());
               Screen.inputPanel.addLine(new StringBuffer().append("<\u8f93\u5165\u6570\u5b57").append(amount).append(">").toString());
            } else {
               Screen.inputPanel.setBounds((Screen.screenWidth - 124) / 2, (Screen.screenHeight - 14 - ChatLog.rowHeight * 4) / 2, 124, ChatLog.rowHeight * 4);
               Screen.inputPanel.setTitle(new StringBuffer().append("<\u989c\u8272ffffff>").append(prompt).toString());
               Screen.inputPanel.addLine(new StringBuffer().append("<\u8f93\u5165\u6570\u5b57").append(amount).append(">").toString());
               Screen.inputPanel.addLine(hint);
               Screen.inputPanel.addLine(new StringBuffer().append("<\u8f93\u5165\u6570\u5b57").append(quantity).append(">").toString());
            }
            alignScroll(Screen.inputPanel);
            return;
         }
         case 44: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5546\u5e97", "3.\u804a\u5929", "4.\u7ec4\u961f", "5.\u90ae\u5bc4", "6.\u7ed3\u62dc", "7.\u7edd\u4ea4", "8.\u4f20\u9001"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56};
            int[] actions = {249, 32, 173, 34, 235, 45, 46, 224};
            boolean[] disabled = new boolean[labels.length];
            disabled[3] = !Player.playerState.isCaptain && Player.playerState.inTeam;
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
            Screen.dialogPanel.setTitle(announcement);
            return;
         case 48: {
            ActionHandler.menuState.titles[0] = "\u5e2e\u4f1a\u7ba1\u7406";
            Vector options = new Vector();
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            // Each option is {label, action id, parameter}; the parameter goes into the fifth
            // descriptor array.
            if(Player.guildRank == 1) {
               if(Screen.rankOf(member.status) != 2) {
                  options.addElement(new Object[]{"\u4efb\u526f\u5e2e\u4e3b", new Integer(50), new Integer(2)});
               }
               if(Screen.rankOf(member.status) != 3) {
                  options.addElement(new Object[]{"\u4efb\u547d\u5de6\u4f7f", new Integer(51), new Integer(3)});
               }
               if(Screen.rankOf(member.status) != 4) {
                  options.addElement(new Object[]{"\u4efb\u547d\u53f3\u4f7f", new Integer(52), new Integer(4)});
               }
               if(Screen.rankOf(member.status) == 6) {
                  options.addElement(new Object[]{"\u4efb\u547d\u7cbe\u82f1", new Integer(53), new Integer(5)});
               }
               if(Screen.rankOf(member.status) != 6) {
                  options.addElement(new Object[]{"\u7f62\u514d\u804c\u52a1", new Integer(54), new Integer(6)});
               }
               options.addElement(new Object[]{"\u8e22\u51fa\u5e2e\u4f1a", new Integer(55), new Integer(7)});
               options.addElement(new Object[]{"\u7985\u8ba9\u5e2e\u4e3b", new Integer(56), new Integer(1)});
            } else if(Player.guildRank == 2) {
               if(Screen.rankOf(member.status) == 6) {
                  options.addElement(new Object[]{"\u4efb\u547d\u5de6\u4f7f", new Integer(53), new Integer(3)});
               }
               if(Screen.rankOf(member.status) == 3) {
                  options.addElement(new Object[]{"\u7f62\u514d\u804c\u52a1", new Integer(54), new Integer(6)});
               }
               if(Screen.rankOf(member.status) == 6) {
                  options.addElement(new Object[]{"\u8e22\u51fa\u5e2e\u4f1a", new Integer(55), new Integer(7)});
               }
            } else if(Player.guildRank == 3) {
               if(Screen.rankOf(member.status) == 6) {
                  options.addElement(new Object[]{"\u8e22\u51fa\u5e2e\u4f1a", new Integer(55), new Integer(7)});
               }
            } else if(Player.guildRank == 4) {
               if(Screen.rankOf(member.status) == 6) {
                  options.addElement(new Object[]{"\u4efb\u547d\u7cbe\u82f1", new Integer(53), new Integer(5)});
               }
               if(Screen.rankOf(member.status) == 5) {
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
            disabled[3] = !Player.playerState.isCaptain && Player.playerState.inTeam;
            disabled[7] = GameCanvas.pageIndex < 0;
            disabled[8] = GameCanvas.pageTotal <= 0;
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
               int flags = ((ItemStack) ItemData.mainList.elementAt(ActionHandler.menuState.parent.selectedIndex)).itemData.attributes;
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
                  // The kind-5 label shows the opposite of the current GameOptions.autoOn state.
                  if(!GameOptions.autoOn) {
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
            int category = ((ItemStack) ActionHandler.menuState.data).itemData.category & 0xff;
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 117:
         case 118:
            ActionHandler.menuState.page = 0;
            ItemRecord.typeTwoRecords.removeAllElements();
            ItemRecord.typeOneRecords.removeAllElements();
            // Ids 117 and 118 request list types 1 and 2; both record lists are emptied first.
            ItemRecord.requestList((byte) (ActionHandler.menuState.id - 117 + 1));
            return;
         case 123:
         case 124: {
            ItemRecord mail = (ItemRecord) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            int gift = 0;
            int payment = 0;
            // Type 1 carries money and types 2 and 4 carry an item with a payment; type 3 carries
            // text. Only types 2 and 4 rewrite the shared attachmentText.
            if(mail.mailType == 1) {
               gift = mail.amount;
            } else if(mail.mailType == 2) {
               payment = mail.amount;
               attachmentText = new StringBuffer().append("<\u7269\u54c1").append(mail.attachedItem.itemData.itemId).append("\u6570\u91cf").append(mail.attachedItem.count).append(">").toString();
            } else if(mail.mailType == 3) {
               messageBody = mail.content;
            } else if(mail.mailType == 4) {
               payment = mail.amount;
               ActionHandler.lastSelection = mail.attachedItem.itemData;
               // Type 4 uses icon -24 and stores the attached item in lastSelection for it.
               attachmentText = new StringBuffer().append("<\u7269\u54c1").append(-24).append("\u6570\u91cf").append(mail.attachedItem.count).append(">").toString();
            }
            if(ActionHandler.menuState.id == 123) {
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
            selectedMailId = mail.mailId;
            if(mail.mailType == 1) {
               panel.addLine(new StringBuffer().append("\u8d60\u9001:<\u91d1\u94b1").append(gift).append(">").toString());
            } else if(mail.mailType == 2 || mail.mailType == 4) {
               panel.addLine(new StringBuffer().append("\u9644\u4ef6:").append(attachmentText).toString());
               panel.addLine(new StringBuffer().append("\u4ed8\u6b3e:").append(payment).toString());
            } else if(mail.mailType == 3) {
               panel.addLine("\u5185\u5bb9:");
               // Angle brackets are replaced with spaces so the body cannot form panel markup
               // tags; the shared messageBody keeps the changed text.
               messageBody = messageBody.replace('<', ' ');
               messageBody = messageBody.replace('>', ' ');
               panel.addLine(messageBody);
            }
            // Id 123 is the sent-mail view and gets only a cancel button. Received text mail gets
            // delete, and other received mail gets accept and reject.
            if(ActionHandler.menuState.id == 123) {
               panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d6\u6d88\u53d1\u9001><\u989c\u8272ffffff>");
            } else {
               if(mail.mailType == 3) {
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
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 127: {
            String[][] labelSets = {{"1.\u4e70\u91d1", "2.\u5356\u91d1", "3.\u64a4\u5355", "4.\u5237\u65b0"}, {"1.\u4e2d\u6b62"}};
            int[][] keySets = {{49, 50, 51, 52}, {49}};
            int[][] actionSets = {{131, 132, 128, 129}, {130}};
            int set = 0;
            // Set 1 is used only when the parent is menu 128.
            if(ActionHandler.menuState.parent.id == 128) {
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
            Config config = (Config) ActionHandler.menuState.data;
            // The third row is disabled when the config has no cost or no entry in argCountTable;
            // configId must be a valid index there.
            disabled[2] = config.cost <= 0 || CommandTable.argCountTable[config.configId] == 0;
            target = ActionHandler.menuState;
            value = new Object[2];
            ((Object[]) value)[0] = new Object[]{labels, disabled, keys, actions};
            wrapper = value;
            slot = 1;
            extra = ActionHandler.menuState.data;
            break;
         }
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
            Screen.messageDialog.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(bidInput).append(">").toString());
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
            ActionHandler.menuState.page = 0;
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
            alignScroll(Screen.dialogPanel);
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
            Screen.hintPanel.setBounds(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, ChatLog.rowHeight * 2);
            Screen.hintPanel.visible = true;
            // Paging is reset and the viewed channel's input cleared before switching to the
            // current channel.
            GameCanvas.pageIndex = 0;
            GameCanvas.pageTotal = 0;
            GameCanvas.pageOffset = 0;
            ActionHandler.menuState.cursorX = currentChannel;
            Screen.panels[viewedChannel].clearInput();
            switchChannel(ActionHandler.menuState.cursorX, true);
            return;
         case 164: {
            String[] labels = {"1.\u67e5\u770b", "2.\u5546\u5e97", "3.\u7ec4\u961f", "4.\u62db\u52df", "5.\u90ae\u5bc4", "6.\u4ea4\u53cb", "7.\u5c4f\u853d", "8.\u804a\u5929"};
            int[] keys = {49, 50, 51, 52, 53, 54, 55, 56};
            int[] actions = {249, 32, 34, 39, 235, 36, 37, 173};
            boolean[] disabled = new boolean[labels.length];
            disabled[2] = !Player.playerState.isCaptain && Player.playerState.inTeam;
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
            if(currentChannel == viewedChannel && GameCanvas.pageTotal >= 0) {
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
               // Skill names are written into the last slots from shortcutSlots.length - 2 onward,
               // so skillNames must have at most two entries.
               int index = shortcutSlots.length - 2 + i;
               shortcutSlots[index] = skillNames[i];
            }
            ActionHandler.menuState.data = new Object[]{new Object[]{shortcutSlots, shortcutFlags, shortcutKeys}, ActionHandler.menuState.data};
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 186: {
            ItemData.mainList.removeAllElements();
            ItemData.idCache.removeAllElements();
            ItemData.secondaryList.removeAllElements();
            GameCanvas.playerCache.removeAllElements();
            GameOptions.connected = false;
            GameOptions.npcList.removeAllElements();
            GameOptions.loaded = false;
            Session.sessionId = -1;
            GameCanvas.inWorld = false;
            // State 0 is set to 1 and the next seven to 0, so Protocol.states needs at least eight
            // entries.
            Protocol.states[0] = 1;
            for(int i = 0; i < 7; i++) {
               Protocol.states[i + 1] = 0;
            }
            // The dispatcher is stopped before its reference is dropped so it does not keep
            // running.
            if(GameCanvas.eventDispatcher != null) {
               GameCanvas.eventDispatcher.stop();
               GameCanvas.eventDispatcher = null;
            }
            // The map is unloaded only when a scene was active.
            if(GameCanvas.sceneId != 0) {
               GameCanvas.sceneId = 0;
               GameCanvas.mapView.unload();
            }
            Player.cache.clear();
            Player.playerState.actionQueue.removeAllElements();
            Player.playerState.moveQueue.removeAllElements();
            Player.playerState.effectQueue.removeAllElements();
            Player.playerState.damageQueue.removeAllElements();
            Player.playerState.speechQueue.removeAllElements();
            Player.playerState.buffList.removeAllElements();
            Player.playerState.markList.removeAllElements();
            Screen.pendingSession = null;
            Screen.pendingText = null;
            lastTarget = null;
            loginStage = 0;
            GameCanvas.lagWarning = false;
            GameCanvas.waitingReply = false;
            GameCanvas.retryPending = false;
            GameCanvas.retryCount = 0;
            BasePanel.pendingCommand = null;
            GameCanvas.dataLoaded = false;
            Loader.loaderCache.clear();
            GameCanvas.lastTickTime = 0L;
            GameCanvas.lastSaveTime = 0L;
            DataFile.auxCache.clear();
            DataFile.bigCache.clear();
            Holder.value = null;
            GameOptions.npcs.removeAllElements();
            GameOptions.monsters.removeAllElements();
            GameOptions.nearbyPlayers.removeAllElements();
            GameOptions.items.removeAllElements();
            GameOptions.ready = true;
            // A fresh visibility array replaces the old one and every chat panel is reset, so
            // nothing from the old session stays on screen.
            Screen.panelVisible = new boolean[7];
            for(int i = 0; i < Screen.panels.length; i++) {
               Screen.panels[i].reset();
            }
            Screen.statusPanel.reset();
            GameCanvas.topBannerPanel.reset();
            String[] labels = {"\u6e38\u5ba2\u6ce8\u518c", "\u767b\u9646\u6e38\u620f", "\u8054\u7f51\u8bbe\u7f6e", "\u5b98\u65b9\u7f51\u7ad9", "\u9000\u51fa\u6e38\u620f"};
            int[] actions = {191, 192, 183, 189, 209};
            // A stored session key or ucEnabled turns the first row into quick entry (190) instead
            // of guest registration (191).
            if(Player.sessionKey.length() > 0 || Tribe.ucEnabled) {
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
            if(ActionHandler.menuState.id == 191) {
               ActionHandler.menuState.titles[0] = "\u6e38\u620f\u6ce8\u518c";
               ActionHandler.menuState.titles[1] = "\u6ce8\u518c";
            } else {
               ActionHandler.menuState.titles[0] = "\u6e38\u620f\u767b\u9646";
               ActionHandler.menuState.titles[1] = "\u767b\u9646";
            }
            // The password is never shown. Any non-empty password appears as eight asterisks
            // whatever its length.
            if(passwordText.length() > 0) {
               maskedPassword = "********";
            }
            if(accountName.length() > 0) {
               account = accountName;
            }
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u6e38\u620f\u8d26\u53f7\uff1a<\u8f93\u5165\u6587\u5b57").append(account).append(">").toString());
            panel.addLine(new StringBuffer().append("\u6e38\u620f\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(maskedPassword).append(">").toString());
            // The nickname field appears only when registering from menu 31; the phone field only
            // when the server requires it.
            if(ActionHandler.menuState.id == 191 && ActionHandler.menuState.parent.id == 31) {
               panel.addLine(new StringBuffer().append("\u89d2\u8272\u6635\u79f0\uff1a<\u8f93\u5165\u6587\u5b57").append(nickname).append(">").toString());
            }
            if(ActionHandler.menuState.id == 191 && GameCanvas.phoneRequired) {
               panel.addLine(new StringBuffer().append("\u624b\u673a\u53f7\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(phoneNumber).append(">").toString());
            }
            if(ActionHandler.menuState.id == 192) {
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
            alignScroll(Screen.dialogPanel);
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
            int contentHeight = Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2;
            int top = 0 + Screen.lineHeight + 9 - 1;
            int width = Screen.screenWidth - 8;
            int halfHeight = (contentHeight - Screen.lineHeight * 2 + 2) / 2;
            int panelY = top + halfHeight - 1 + Screen.lineHeight - 1;
            int panelWidth = width;
            int panelHeight = contentHeight - Screen.lineHeight * 2 + 2 - halfHeight + 1;
            Screen.inputPanel.setBounds(12, panelY + 7, panelWidth - 20, panelHeight - 14);
            String[] camps = {"\u6b66\u6797\u4e16\u5bb6,\u6b66\u6797\u4e16\u5bb6\u5927\u90fd\u4e0e\u671d\u5ef7\u6709\u7740\u5343\u4e1d\u4e07\u7f15\u7684\u8054\u7cfb,\u4ed6\u4eec\u51fa\u8eab\u540d\u95e8\u6b66\u529f\u81ea\u662f\u4e0d\u51e1,\u4f46\u4e0e\u51fa\u8eab\u8349\u6839\u7684\u6c5f\u6e56\u8c6a\u6770\u591a\u6709\u79ef\u6028.\u5982\u4eca\u91d1\u5175\u6765\u72af,\u56fd\u96be\u5f53\u5934\u4e4b\u65f6,\u4ed6\u4eec\u6682\u65f6\u653e\u4e0b\u6210\u89c1\u4e0e\u6c5f\u6e56\u8c6a\u6770\u4eec\u5e76\u80a9\u6218\u6597.\u6b64\u65b9\u9635\u8425\u56ca\u62ec\u4e86\u8944\u9633\u536b\u3001\u6155\u5bb9\u5e9c\u3001\u5929\u4e00\u9053\u3001\u5341\u4e5d\u697c\u7b49\u58f0\u540d\u8d6b\u8d6b\u7684\u95e8\u6d3e\u52bf\u529b.",
                  "\u6c5f\u6e56\u8c6a\u6770,\u6c5f\u6e56\u8c6a\u6770\u751f\u6027\u6d12\u8131,\u4e0d\u62d8\u5c0f\u8282,\u505a\u4e8b\u968f\u610f\u968f\u6027,\u5927\u90fd\u4e0d\u8ba8\u671d\u5ef7\u6b22\u5fc3.\u5e73\u65e5\u91cc\u4ed6\u4eec\u81ea\u6210\u4e00\u6d3e,\u4e0e\u6b66\u6797\u4e16\u5bb6\u5bf9\u7acb.\u5982\u4eca\u5927\u5b8b\u6709\u96be,\u4e3a\u6551\u9ece\u6c11\u4e8e\u6c34\u706b,\u4ed6\u4eec\u4e0e\u6b66\u6797\u4e16\u5bb6\u8fbe\u6210\u59a5\u534f\u5171\u540c\u62b5\u5fa1\u5916\u654c.\u6b64\u65b9\u9635\u8425\u56ca\u62ec\u4e86\u5357\u5c11\u6797\u3001\u6e05\u98ce\u5be8\u3001\u51b0\u5fc3\u5802\u3001\u6c61\u8863\u5e2e\u7b49\u58f0\u540d\u8d6b\u8d6b\u7684\u95e8\u6d3e\u52bf\u529b."};
            // The group indexes the two-element camps array, so it must come out as 0 or 1.
            ActionHandler.menuState.selectedGroup = Screen.wrapIndex(ActionHandler.menuState.selectedGroup, 2);
            Screen.inputPanel.setTitle(camps[ActionHandler.menuState.selectedGroup]);
            return;
         }
         case 196: {
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801\uff1a");
            panel.addLine(new StringBuffer().append("<\u8f93\u5165\u6587\u5b57").append(inputValue).append(">").toString());
            panel.addLine("<\u786e\u5b9a\u8d26\u53f7\u5145\u503c>");
            panel.addLine("<\u786e\u5b9a\u8d2d\u4e70\u9a8c\u8bc1\u7801>");
            panel.addLine("<\u786e\u5b9a\u5145\u503c\u5e2e\u52a9>");
            panel.addLine("\u8bf7\u8f93\u5165\u56de\u590d\u77ed\u4fe1\u4e2d\u7684\u5e78\u8fd0\u7f16\u53f7\u5373\u9a8c\u8bc1\u7801\uff0c\u518d\u9009\u62e9\u83dc\u5355\u4e2d\u7684\u8d26\u53f7\u5145\u503c\uff0c\u8be6\u60c5\u8bf7\u5bdf\u770b\u5145\u503c\u5e2e\u52a9\u3002");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 201: {
            // The grandparent's selectedGroup indexes Config.configs directly.
            Config config = (Config) Config.configs.elementAt(ActionHandler.menuState.parent.parent.selectedGroup);
            Screen.inputPanel.setTitle(config.text);
            return;
         }
         case 205: {
            ActionHandler.menuState.titles[1] = "\u4fee\u6539";
            ActionHandler.menuState.titles[2] = "\u4fdd\u5b58";
            // lastSelection must hold the skill index as an Integer.
            int skill = ((Integer) ActionHandler.lastSelection).intValue();
            // Row 0 names the skill and opens 206. Rows 1 onward list skillMoves[skill][i - 1] and
            // open 178, so that array needs at least skillTable[0].length entries.
            String[] labels = new String[skillTable[0].length + 1];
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u8f93\u5165\u65e7\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(ActionHandler.oldSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u8f93\u5165\u65b0\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(newSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u91cd\u590d\u65b0\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(repeatSecret).append(">").toString());
            panel.addLine("\u6b64\u64cd\u4f5c\u5c06\u4f1a\u4fee\u6539\u73a9\u5bb6\u767b\u9646\u6e38\u620f\u65f6\u7684\u5bc6\u7801\uff01");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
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
            disabled[1] = GameCanvas.pageIndex < 0;
            disabled[2] = GameCanvas.pageTotal <= 0;
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 223: {
            String[] labels = {"1.\u7ec3\u529f\u6a21\u5f0f", "2.\u7ec4\u961f\u6a21\u5f0f", "3.\u5e2e\u4f1a\u6a21\u5f0f", "4.\u9635\u8425\u6a21\u5f0f", "5.\u5c60\u6740\u6a21\u5f0f"};
            int[] keys = {49, 50, 51, 52, 53};
            // The action ids are the mode numbers 0 to 4, and the cursor starts on defaultMode.
            int[] actions = {0, 1, 2, 3, 4};
            ActionHandler.menuState.selectedIndex = defaultMode;
            boolean[] disabled = new boolean[labels.length];
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 225: {
            ActionHandler.menuState.titles[0] = "\u5e2e\u4f1a\u4fe1\u606f";
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            disabled[3] = GameCanvas.pageOffset + 20 >= GameCanvas.pageTotal;
            ActionHandler.menuState.data = new Object[]{new Object[]{labels, disabled, keys, actions}, ActionHandler.menuState.data};
            return;
         }
         case 233: {
            Auction auction = (Auction) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("<\u7269\u54c1").append(auction.items[0].itemData.itemId).append("\u6570\u91cf").append(auction.items[0].count).append(">").append(auction.items[0].itemData.itemName).toString());
            panel.addLine(new StringBuffer().append("\u65f6\u95f4\uff1a").append(auction.endTime).toString());
            panel.addLine(new StringBuffer().append("\u5f53\u524d\u4ef7(\u603b\u4ef7)\uff1a").append(auction.prices[0]).toString());
            panel.addLine(new StringBuffer().append("\u4e00\u53e3\u4ef7(\u603b\u4ef7)\uff1a").append(auction.prices[1]).toString());
            panel.addLine("<\u786e\u5b9a\u5237\u65b0>");
            // The grandparent decides the extra controls: menu 111 adds bid input and buy-now,
            // menu 241 adds cancel, and any other menu adds neither.
            if(ActionHandler.menuState.parent.parent.id == 111) {
               panel.addLine(new StringBuffer().append("\u7ade\u62cd\u4ef7(\u603b\u4ef7)\uff1a<\u8f93\u5165\u6587\u5b57").append(bidInput).append(">").toString());
               panel.addLine("<\u786e\u5b9a\u7ade\u62cd>");
               panel.addLine("<\u786e\u5b9a\u4e00\u53e3\u4ef7>");
            } else if(ActionHandler.menuState.parent.parent.id == 241) {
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle("\u91d1\u94b1\u4e00\u65e6\u8d60\u9001\u4f1a\u76f4\u63a5\u4ece\u4f60\u8eab\u4e0a\u6263\u9664\uff01");
            panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append("\u8d60\u9001:<\u8f93\u5165\u6587\u5b57").append(moneyInput).append(">").toString());
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d1\u9001\u90ae\u4ef6>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 237: {
            ActionHandler.menuState.titles[0] = "\u6587\u5b57\u90ae\u4ef6";
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle("\u6587\u5b57\u90ae\u4ef6\uff0c\u5185\u5bb9\u4e0d\u5f97\u8d85\u8fc750\u5b57\uff01");
            panel.addLine(new StringBuffer().append("\u6536\u4fe1\u4eba:").append(member.memberName).toString());
            panel.addLine(new StringBuffer().append("\u5185\u5bb9:<\u8f93\u5165\u6587\u5b57").append(messageBody).append(">").toString());
            panel.addLine("<\u989c\u8272ffff00><\u786e\u5b9a\u53d1\u9001\u90ae\u4ef6>");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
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
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 245: {
            ActionHandler.menuState.titles[0] = "\u9501\u5b9a\u8d26\u53f7";
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u8f93\u5165\u65e7\u9501\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(ActionHandler.oldSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u8f93\u5165\u65b0\u9501\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(newSecret).append(">").toString());
            panel.addLine(new StringBuffer().append("\u91cd\u590d\u65b0\u9501\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(repeatSecret).append(">").toString());
            panel.addLine("\u521d\u6b21\u8bbe\u7f6e\uff0c\u53ef\u4ee5\u4e0d\u7528\u8f93\u5165\u65e7\u9501\u7801\uff01\u6b64\u64cd\u4f5c\u5c06\u4f1a\u9501\u5b9a\u73a9\u5bb6\u8d26\u53f7\uff0c\u91cd\u65b0\u767b\u9646\u540e\u751f\u6548\uff0c\u5bf9\u6e38\u620f\u5e01\u3001\u91d1\u5e01\u3001\u7269\u54c1\u3001\u4ea4\u6613\u3001\u90ae\u4ef6\u3001\u5546\u57ce\u3001\u5e2e\u4f1a\u3001\u79bb\u5a5a\u3001\u5220\u597d\u53cb\u7b49\u5bf9\u5e10\u53f7\u6709\u5371\u5bb3\u6027\u7684\u64cd\u4f5c\u8fdb\u884c\u4fdd\u62a4\u3002\u6bcf\u6b21\u767b\u9646\uff0c\u53ea\u6709\u89e3\u9501\u540e\u624d\u80fd\u53d6\u6d88\u4ee5\u4e0a\u4fdd\u62a4\uff01");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 246: {
            ActionHandler.menuState.titles[0] = "\u89e3\u9501\u8d26\u53f7";
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle(new StringBuffer().append("\u89e3\u9501\u5bc6\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(ActionHandler.oldSecret).append(">").toString());
            panel.addLine("\u6b64\u64cd\u4f5c\u5c06\u4f1a\u89e3\u9501\u73a9\u5bb6\u8d26\u53f7\uff0c\u89e3\u9501\u540e\u73a9\u5bb6\u53ef\u4ee5\u6b63\u5e38\u8fdb\u884c\u4e00\u5207\u64cd\u4f5c\uff01");
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 247:
         case 248: {
            // The pending slot and fight counters are reset before the request so old values are
            // not shown.
            pendingSlot = -1;
            Player.fightCount = 0;
            Player.winCount = 0;
            Player.loseCount = 0;
            Player.drawCount = 0;
            Player.killCount = 0;
            Player.deathCount = 0;
            Integer playerId;
            if(ActionHandler.menuState.id == 247) {
               // A mount level of 10 or less shows a dialog instead of posting event 152 for
               // oneself.
               if(Player.playerState.mountLevel <= 10) {
                  GameCanvas.showDialog(-1, 1, "\u60a8\u8fd8\u6ca1\u6709\u6218\u9a6c\uff0c\u8bf7\u5230\u9a7f\u7ad9\u8f66\u592b\u9886\u53d6\u6218\u9a6c\uff01", -1);
               } else {
                  playerId = new Integer(Player.playerState.uid);
                  GameCanvas.postEvent(playerId, 152);
               }
            } else {
               // Viewing another player's mount sets group 2, which menu 250 uses to offer the
               // separate action.
               ActionHandler.menuState.selectedGroup = 2;
               GuildMember member = (GuildMember) ActionHandler.menuState.data;
               playerId = new Integer(member.memberId);
               GameCanvas.postEvent(playerId, 152);
            }
            int height = Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 64;
            Screen.dialogPanel.setBounds(10, 9 + Screen.lineHeight + 4, Screen.screenWidth - 23, height);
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
            if(ActionHandler.menuState.parent.id == 247) {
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            Object[] data = (Object[]) ActionHandler.menuState.data;
            String[] sides = {new StringBuffer().append("<\u989c\u8272ff0000>\u7ea2\u65d7\u4eba\u6570     ").append(GameCanvas.redCount).append("\u4eba<\u989c\u8272ffffff>").toString(),
                  new StringBuffer().append("<\u989c\u827200a0e9>\u84dd\u65d7\u4eba\u6570     ").append(GameCanvas.blueCount).append("\u4eba<\u989c\u8272ffffff>").toString()};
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
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 276: {
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle("\u53cc\u65b9\u79ef\u5206");
            panel.addLine(new StringBuffer().append("<\u989c\u8272ff0000>\u7ea2\u65b9\u5206\u6570<\u989c\u8272ffffff>     <\u6570\u91cf").append(GameCanvas.redScore).append(">").toString());
            panel.addLine(new StringBuffer().append("<\u989c\u82720000ff>\u84dd\u65b9\u5206\u6570<\u989c\u8272ffffff>     <\u6570\u91cf").append(GameCanvas.blueScore).append(">").toString());
            // Seconds are split into minutes and seconds, for example 125 gives 2 and 5.
            panel.addLine(new StringBuffer().append("<\u989c\u8272FFCC00>\u6301\u7eed\u65f6\u95f4\uff1a     <\u989c\u8272ffffff>").append(GameCanvas.elapsedSeconds / 60).append("\u5206").append(GameCanvas.elapsedSeconds % 60).append("\u79d2").toString());
            ActionHandler.menuState.titles[0] = "\u79ef\u5206\u67e5\u770b";
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 277:
         case 278: {
            // The profile and pending session are cleared before a new request so the panel does
            // not show the previous player.
            UserProfile.instance.reset();
            Screen.pendingSession = null;
            pendingSlot = -1;
            Player.fightCount = 0;
            Player.winCount = 0;
            Player.loseCount = 0;
            Player.drawCount = 0;
            Player.killCount = 0;
            Player.deathCount = 0;
            if(ActionHandler.menuState.id == 277) {
               // For oneself the request goes out only with a mount level above 10; otherwise a
               // dialog is shown.
               if(Player.playerState.mountLevel > 10) {
                  GameCanvas.postEvent(new Integer(Player.self.uid), 173);
                  return;
               }
               GameCanvas.showDialog(-1, 1, "\u60a8\u8fd8\u6ca1\u6709\u6218\u9a6c\uff0c\u8bf7\u5230\u9a7f\u7ad9\u8f66\u592b\u9886\u53d6\u6218\u9a6c\uff01", -1);
               return;
            }
            // For another player group 0 is set and the event posted; avatar data is copied from a
            // nearby Npc when one matches, else the profile is loaded.
            ActionHandler.menuState.selectedGroup = 0;
            GuildMember member = (GuildMember) ActionHandler.menuState.data;
            GameCanvas.postEvent(new Integer(member.memberId), 173);
            Player player = Player.byId(member.memberId);
            Npc npc;
            if((npc = GameOptions.findNpc(member.memberId)) != null) {
               player.avatarData = npc.avatarData;
               return;
            }
            player.loadProfile();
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
            openMenu(4, (Object) null);
            return;
         case 295:
            closeCurrentMenu();
            closeCurrentMenu();
            // menuState.data is read after both closes, so it comes from whichever menu is current
            // then; case 303 instead captures data before closing.
            openMenu(296, ActionHandler.menuState.data);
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
            ChatLog panel = new ChatLog(10, 9 + Screen.lineHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.lineHeight * 2 + 2 - 14);
            panel.setTitle("\u8bf7\u8f93\u5165\u6fc0\u6d3b\u7801");
            panel.addLine(new StringBuffer().append("\u6fc0\u6d3b\u7801\uff1a<\u8f93\u5165\u6587\u5b57").append(BasePanel.activationCode).append(">").toString());
            Screen.dialogPanel.reset();
            Screen.dialogPanel.lines = panel.lines;
            Screen.dialogPanel.buttons = panel.buttons;
            alignScroll(Screen.dialogPanel);
            return;
         }
         case 303: {
            // Without a selected item a dialog is shown and only this one menu closes.
            if(Screen.selectedItem == null) {
               GameCanvas.showDialog(-1, 1, "\u8bf7\u5148\u586b\u5145\u517d\u9b42\u5f3a\u5316\u77f3\uff01", -1);
               closeCurrentMenu();
               return;
            }
            Object data = ActionHandler.menuState.data;
            closeCurrentMenu();
            closeCurrentMenu();
            openMenu(304, data);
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
            if((level = (byte) (ActionHandler.menuState.id - 305 + 1)) <= UserProfile.instance.strengthLevel) {
               GameCanvas.showDialog(-1, 1, "\u8bf7\u9009\u62e9\u9ad8\u4e8e\u76ee\u524d\u5f3a\u5316\u7b49\u7ea7\u7684\u9009\u9879\u8fdb\u884c\u81ea\u52a8\u5f3a\u5316\uff01", -1);
               closeCurrentMenu();
               return;
            }
            GameCanvas.showDialog(305, level, "<\u989c\u8272ff0000>\u786e\u5b9a\u5f00\u59cb\u81ea\u52a8\u5f3a\u5316\u5417?<\u989c\u8272ffffff>\r\n\u63d0\u793a\uff1a\u81ea\u52a8\u5f3a\u5316\u5f00\u59cb\u540e\uff0c\u53ef\u6309\u53f3\u8f6f\u952e\u505c\u6b62\u5f3a\u5316\u3002", 1);
            int itemId = 0;
            byte count = 0;
            // The data must be an Integer slot id. With no selected item, id and count are sent as
            // 0.
            int slotId = ((Integer) ActionHandler.menuState.data).intValue();
            if(Screen.selectedItem != null) {
               itemId = Screen.selectedItem.itemData.itemId;
               count = Screen.selectedItem.count;
            }
            // The command is only stored here, alongside the confirmation dialog posted above, and
            // then both menu levels close.
            BasePanel.pendingCommand = new int[]{2, slotId, itemId, count};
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
}
