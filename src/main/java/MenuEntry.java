/*
 * Keeps one NPC menu entry: the unit placed on the map, a list of action rows, a target list and a
 * list of messages. buildActions fills the action rows once per initialized cycle from the
 * absolute value of type. loadTargets asks the server for a target list, which readPayload later
 * fills under the packet id of the reply. executeAction turns a chosen row into dialogs, events or
 * dispatches, and describeAction gives the label for an action id. Target lists are shared with
 * every other entry through the static targetCache, keyed by entryId, so entries with the same id
 * read and fill the same Vector.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * As a PacketBody, writePayload sends entryId for every packet except 50, and readPayload branches
 * on the packet id to decide which list it fills.
 */
public final class MenuEntry implements PacketBody {
   /**
    * Cell coordinates passed to moveNpc by initUnit and copied into the unit's last-cell fields.
    */
   public byte npcCellX;
   public byte npcCellY;
   public int npcHealth;
   public byte figureId;
   public short entryId;
   public String title;
   /**
    * The sign carries meaning: the absolute value picks the main action row, and a negative value
    * also requests the entry's quests.
    */
   public byte type;
   /**
    * -1 means no marker; resolveQuestMarker stores 0, 1, 2 or 3 here, and setState stores any
    * value, always together with unit.questMarker.
    */
   public byte questMarker = -1;
   /**
    * Each element is an Object[] with a Byte action id at [0]; rows with id 0 hold a Quest at [1].
    */
   public Vector actions;
   /**
    * While true, buildActions does nothing; only reset(true) clears it.
    */
   public boolean initialized;
   public static Image[] icons;
   public static Image[] badgeIcons;
   /**
    * rankNames is indexed by action id minus 67, guildOps by minus 21, taskNames by minus 40 and
    * craftNames by minus 84.
    */
   public static final String[] rankNames = new String[]{"英雄榜", "恶人榜"};
   public static final String[] guildOps = new String[]{"退出帮会", "解散帮会", "升级帮会", "捐献2千", "捐献1万"};
   public static final String[] taskNames = new String[]{"拜师", "申请结婚", "申请离婚", "举办婚宴", "彩礼任务", "爱神任务", "证婚任务"};
   public static final String[] craftNames = new String[]{"材料合成", "装备打孔", "装备镶嵌", "宝石分离", "装备强化", "宝石合成", "装备升级", "装备精炼", "装备拆解", "普通修理", "特殊修理", "全身修理", "兽魂炼化", "装备清洗"};
   /**
    * The element type depends on the reply that filled it: Skill, Quest, ItemStack, Object[] rows
    * or NamedEntry.
    */
   public Vector targets;
   public Npc unit;
   /**
    * Rows are Object[]{Byte 104, NamedEntry}, filled by packet 104 in readPayload.
    */
   public Vector messages = new Vector();
   public static Vector pending = new Vector();
   public static ObjectMap skillCache = new ObjectMap(16);
   /**
    * Maps a Short entryId to its target Vector; loadTargets stores the Vector before sending a
    * request, so the reply fills the cached object.
    */
   public static ObjectMap targetCache = new ObjectMap(32);
   public static ObjectMap statusCache = new ObjectMap(16);
   /**
    * Indexed by action id minus 2 and by a learned jobClass minus 2, so ids 2 to 9 line up with
    * the eight names.
    */
   public static final String[] schoolNames = new String[]{"南少林", "襄阳卫", "清风寨", "慕容府", "污衣帮", "六扇门", "逍遥宫", "神机营"};

   /**
    * Creates the unit for this entry. npcHealth sets both health and currentHp, and npcCellX and npcCellY
    * are reused for lastCellX and lastCellY after placement.
    */
   public final void initUnit(Loader loader) {
      this.unit = new Npc();
      GameOptions.initNpc(this.unit, 2, this.entryId, this.figureId);
      this.unit.name = this.title;
      // Placement uses the facingDir that initNpc left on the unit, so initNpc must run first.
      GameOptions.moveNpc(this.unit, this.npcCellX, this.npcCellY, this.unit.facingDir, loader);
      this.unit.currentHp = this.npcHealth;
      this.unit.health = this.npcHealth;
      this.unit.lastCellX = this.npcCellX;
      this.unit.lastCellY = this.npcCellY;
   }

   // Fills the action list from the entry's type; some main actions bring their follow-up actions along.
   public final void buildActions() {
      // Calling again is a no-op, so repeated menu opens don't duplicate rows until reset(true)
      // clears the flag.
      if (!this.initialized) {
         this.initialized = true;
         // An existing Vector is reused and emptied, so holders of the old reference see the
         // rebuilt list.
         if (this.actions == null) {
            this.actions = new Vector(16);
         } else {
            this.actions.removeAllElements();
         }

         byte actionId;
         // Type 10 (or -10) skips every main action and gets only the trailing 104 row and,
         // possibly, the 57 row.
         if ((actionId = (byte)Screen.abs(this.type)) != 10) {
            // targets is refreshed from the shared cache and stays null if nothing has been loaded
            // for this entryId.
            this.targets = (Vector)targetCache.get(new Short(this.entryId));
            switch(actionId) {
            // Type 104 gets one row and returns at once, so it gets no second 104 row, no 57 row
            // and no quest request, even when type is -104.
            case 104:
               this.actions.addElement(new Object[]{new Byte((byte)104)});
               return;
            default:
               this.actions.addElement(new Object[]{new Byte(actionId)});
               if (actionId == 20) {
                  this.actions.addElement(new Object[]{new Byte((byte)66)});
                  this.actions.addElement(new Object[]{new Byte((byte)23)});
                  this.actions.addElement(new Object[]{new Byte((byte)33)});
                  this.actions.addElement(new Object[]{new Byte((byte)24)});
                  this.actions.addElement(new Object[]{new Byte((byte)25)});
                  this.actions.addElement(new Object[]{new Byte((byte)38)});
                  this.actions.addElement(new Object[]{new Byte((byte)81)});
                  this.actions.addElement(new Object[]{new Byte((byte)21)});
                  this.actions.addElement(new Object[]{new Byte((byte)22)});
               }

               // Ids 26 to 32 add up to two lower ids but never go below 26. For 29: lowest is 26
               // and the loop adds 28 and 27. For 27: it adds 26 and stops at 25. For 26: it adds
               // nothing. Each of these then gets 87 and 92.
               if (actionId >= 26 && actionId <= 32) {
                  int lowest = actionId - 3;

                  for(int id = actionId - 1; id > lowest && id >= 26; --id) {
                     this.actions.addElement(new Object[]{new Byte((byte)id)});
                  }

                  this.actions.addElement(new Object[]{new Byte((byte)87)});
                  this.actions.addElement(new Object[]{new Byte((byte)92)});
               } else if (actionId == 81) {
                  this.actions.addElement(new Object[]{new Byte((byte)123)});
                  this.actions.addElement(new Object[]{new Byte((byte)95)});
                  this.actions.addElement(new Object[]{new Byte((byte)97)});
                  this.actions.addElement(new Object[]{new Byte((byte)82)});
                  this.actions.addElement(new Object[]{new Byte((byte)74)});
                  this.actions.addElement(new Object[]{new Byte((byte)76)});
                  this.actions.addElement(new Object[]{new Byte((byte)125)});
                  this.actions.addElement(new Object[]{new Byte((byte)126)});
               } else if (actionId == 82) {
                  this.actions.addElement(new Object[]{new Byte((byte)73)});
                  this.actions.addElement(new Object[]{new Byte((byte)74)});
                  this.actions.addElement(new Object[]{new Byte((byte)75)});
               } else if (actionId == 83) {
                  // A mountFigure above 10 offers 110 and 111; otherwise only 109 is offered.
                  if (Player.playerState.mountFigure > 10) {
                     this.actions.addElement(new Object[]{new Byte((byte)110)});
                     this.actions.addElement(new Object[]{new Byte((byte)111)});
                  } else {
                     this.actions.addElement(new Object[]{new Byte((byte)109)});
                  }
               } else if (actionId == 40) {
                  this.actions.addElement(new Object[]{new Byte((byte)39)});
                  this.actions.addElement(new Object[]{new Byte((byte)60)});
                  this.actions.addElement(new Object[]{new Byte((byte)61)});
                  this.actions.addElement(new Object[]{new Byte((byte)62)});
                  this.actions.addElement(new Object[]{new Byte((byte)63)});
                  this.actions.addElement(new Object[]{new Byte((byte)64)});
               } else if (actionId == 48) {
                  this.actions.addElement(new Object[]{new Byte((byte)49)});
                  this.actions.addElement(new Object[]{new Byte((byte)65)});
               } else if (actionId == 41) {
                  this.actions.addElement(new Object[]{new Byte((byte)43)});
                  this.actions.addElement(new Object[]{new Byte((byte)44)});
                  this.actions.addElement(new Object[]{new Byte((byte)45)});
                  this.actions.addElement(new Object[]{new Byte((byte)46)});
                  this.actions.addElement(new Object[]{new Byte((byte)42)});
               } else if (actionId == 53) {
                  this.actions.addElement(new Object[]{new Byte((byte)54)});
                  this.actions.addElement(new Object[]{new Byte((byte)100)});
                  this.actions.addElement(new Object[]{new Byte((byte)71)});
                  this.actions.addElement(new Object[]{new Byte((byte)72)});
                  this.actions.addElement(new Object[]{new Byte((byte)105)});
                  this.actions.addElement(new Object[]{new Byte((byte)106)});
                  this.actions.addElement(new Object[]{new Byte((byte)107)});
               } else if (actionId == 55) {
                  this.actions.addElement(new Object[]{new Byte((byte)71)});
                  this.actions.addElement(new Object[]{new Byte((byte)72)});
               } else if (actionId == 56) {
                  this.actions.addElement(new Object[]{new Byte((byte)78)});
                  this.actions.addElement(new Object[]{new Byte((byte)36)});
                  this.actions.addElement(new Object[]{new Byte((byte)37)});
               } else if (actionId == 58) {
                  this.actions.addElement(new Object[]{new Byte((byte)59)});
                  this.actions.addElement(new Object[]{new Byte((byte)70)});
               } else if (actionId == 67) {
                  this.actions.addElement(new Object[]{new Byte((byte)68)});
                  this.actions.addElement(new Object[]{new Byte((byte)69)});
                  this.actions.addElement(new Object[]{new Byte((byte)77)});
                  this.actions.addElement(new Object[]{new Byte((byte)74)});
               } else if (actionId == 84) {
                  this.actions.addElement(new Object[]{new Byte((byte)85)});
                  this.actions.addElement(new Object[]{new Byte((byte)86)});
                  this.actions.addElement(new Object[]{new Byte((byte)88)});
                  this.actions.addElement(new Object[]{new Byte((byte)89)});
                  this.actions.addElement(new Object[]{new Byte((byte)90)});
                  this.actions.addElement(new Object[]{new Byte((byte)91)});
                  this.actions.addElement(new Object[]{new Byte((byte)102)});
                  this.actions.addElement(new Object[]{new Byte((byte)122)});
               } else if (actionId == 79) {
                  this.actions.addElement(new Object[]{new Byte((byte)120)});
               } else if (actionId != 99) {
                  if (actionId == 93) {
                     this.actions.addElement(new Object[]{new Byte((byte)94)});
                     this.actions.addElement(new Object[]{new Byte((byte)101)});
                  } else if (actionId == 124) {
                     this.actions.addElement(new Object[]{new Byte((byte)127)});
                  }
               }
            }
         }

         // Every path except type 104 ends with a 104 row, followed by a 57 row when the account
         // name is shorter than three characters.
         this.actions.addElement(new Object[]{new Byte((byte)104)});
         if (Player.accountName.length() < 3) {
            this.actions.addElement(new Object[]{new Byte((byte)57)});
         }

         // Only negative types ask for quests; reply 41 appends them and then resolves the quest marker.
         if (this.type < 0) {
            GameCanvas.eventDispatcher.sendUnique(this, 41);
         }
      }
   }

   /**
    * On the first call this only builds the actions and sends no target request; a caller needs a
    * second call, after initialized is set, to fetch targets.
    */
   public final void loadTargets() {
      if (!this.initialized) {
         this.buildActions();
      } else {
         byte actionId;
         if ((actionId = (byte)Math.abs(this.type)) != 10) {
            this.targets = (Vector)targetCache.get(new Short(this.entryId));
            // A request is sent only when the cached list is missing or empty, so a filled list is
            // reused without a round trip.
            if (this.targets == null || this.targets.size() == 0) {
               byte requestId = -1;
               // Maps the action to a request id: 20 and 47 ask with 34, 50, 52, 83 and 104 ask
               // with their own id, and 119 asks with 121. Every other id sends nothing.
               switch(actionId) {
               case 20:
               case 47:
                  requestId = 34;
                  break;
               case 50:
               case 52:
               case 83:
               case 104:
                  requestId = actionId;
                  break;
               case 119:
                  requestId = 121;
               }

               if (requestId != -1) {
                  // Because the empty Vector is cached before sending, the reply fills the object
                  // that the cache holds; until it arrives, a second call sees size 0 and sends
                  // again.
                  if (this.targets == null) {
                     this.targets = new Vector();
                  }

                  targetCache.put(new Short(this.entryId), this.targets);
                  GameCanvas.eventDispatcher.sendUnique(this, requestId);
                  return;
               }
            }

         }
      }
   }

   /**
    * unit must exist; questMarker and unit.questMarker are always set together.
    */
   public final void setState(byte state) {
      this.unit.questMarker = state;
      this.questMarker = state;
   }

   // Picks the marker state from the quests in the action list; an active quest (status 2) wins at once.
   public final void resolveQuestMarker() {
      // unit must exist, since both markers are written together.
      byte best = -1;
      if (this.actions != null) {
         int size;
         // An empty list still reaches the final assignment, which stores -1 in both questMarker and
         // unit.questMarker.
         if ((size = this.actions.size()) == 0) {
            // With size 0 the loop is skipped.
            this.questMarker = -1;
         }

         for(int i = 0; i < size; ++i) {
            Object[] entry;
            Quest quest;
            int actionId;
            // Only rows with action id 0 carry a Quest; all other rows are ignored here.
            if ((actionId = ((Byte)(entry = (Object[])this.actions.elementAt(i))[0]).intValue()) == 0) {
               if ((quest = (Quest)entry[1]).status == 2) {
                  this.unit.questMarker = this.questMarker = 2;
                  return;
               }

               // Status 0 or 3 sets 0 and overrides an earlier 1 or 3.
               if (quest.status == 3 || quest.status == 0) {
                  best = 0;
                  continue;
               }

               // Status 1, 8 or 10 sets 1 only when nothing has been chosen yet.
               if (quest.status == 1 || quest.status == 8 || quest.status == 10) {
                  if (best != -1) {
                     continue;
                  }

                  best = 1;
                  continue;
               }

               // Status 6 or 7 sets 3 and overrides anything earlier. For statuses 1, 3, 6 in
               // turn, best goes 1, then 0, then 3; for 3 then 1, it stays 0.
               if (quest.status == 6 || quest.status == 7) {
                  best = 3;
               }
            }
         }

         this.unit.questMarker = this.questMarker = best;
      }
   }

   /**
    * Sends the player at index in GameCanvas.pendingPlayers together with this entry's type. Returns
    * false only when that list is empty.
    */
   public final boolean submitChoice(int index) {
      // The event with id 0 is posted before the size check, so it goes out even when the method
      // returns false.
      GameCanvas.postEvent(null, 0);
      if (GameCanvas.pendingPlayers.size() <= 0) {
         return false;
      } else {
         GameCanvas.choiceSubmitted = true;
         // Rows hold an Integer player id at [0]; index must lie within the list.
         int playerId = ((Integer)((Object[])GameCanvas.pendingPlayers.elementAt(index))[0]).intValue();
         GameCanvas.postEvent(new int[]{this.type, playerId, 2}, 162);
         return true;
      }
   }

   /**
    * Returns false only when actions is empty and true on every other path; index must be a valid
    * row.
    */
   public final boolean executeAction(int index) {
      GameCanvas.postEvent(null, 0);
      if (this.actions.size() <= 0) {
         return false;
      } else {
         Object[] entry = (Object[])this.actions.elementAt(index);
         byte actionId;
         switch(actionId = ((Byte)entry[0]).byteValue()) {
         // Quest rows dispatch 23 first; an active quest (status 2) then advances its phase with
         // this entryId before falling into the default break.
         case 0:
            Quest quest = (Quest)entry[1];
            ActionHandler.dispatch(23, quest);
            if (quest.status == 2) {
               Quest.updatePhase(quest, 1, this.entryId);
            }
         default:
            break;
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            // A jobClass below 2 means no school yet. The negated action id is stored at once, so
            // actionId 5 sets jobClass -5 and names schoolNames[3]. Because -5 fails the >= 2
            // test, describeAction still shows the offer label.
            if (Player.self.getStats().jobClass < 2) {
               Player.self.getStats().jobClass = (byte)(-actionId);
               GameCanvas.addDialog(58, -1, "只能学习一个门派武功！你愿意学习<颜色40f651>" + schoolNames[actionId - 2] + "<颜色ffffff>武功吗?", 1);
            }
            break;
         case 20:
            // The input buffer is cleared before the name prompt opens so no earlier text carries
            // over.
            BasePanel.inputText = "";
            ActionHandler.dispatch(139, new Object[]{new int[]{-20, 29}, "帮会名称："});
            break;
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
            // Dialog indices for ids 21 to 25 are 1 to 5 (actionId minus 20), while the text uses
            // guildOps[actionId - 21]; id 33 uses index 6 on the same dialog 33.
            index = actionId - 20;
            GameCanvas.addDialog(33, index, "您要 " + guildOps[actionId - 21] + " 吗？", 1);
            break;
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
            Auction auction;
            (auction = new Auction()).level = (byte)(15 + (actionId - 26) * 10);
            Auction.forgeRecipes.removeAllElements();
            GameCanvas.eventDispatcher.send(auction, 130);
            ActionHandler.dispatch(221, null);
            break;
         case 33:
            GameCanvas.addDialog(33, 6, "您要上缴令牌吗？", 1);
            break;
         case 35:
            ActionHandler.dispatch(136, null);
            break;
         case 36:
            ActionHandler.resetFields();
            ActionHandler.resetStrings();
            ActionHandler.dispatch(18, null);
            break;
         case 37:
            ActionHandler.resetFields();
            ActionHandler.resetStrings();
            ActionHandler.dispatch(103, null);
            break;
         case 38:
            GuildMember.guildMembers.removeAllElements();
            GameCanvas.postEvent(null, 145);
            ActionHandler.dispatch(226, null);
            break;
         case 39:
            GameCanvas.addDialog(27, 10, "您要进行升级师父资格吗？", 1);
            break;
         // Fall-through chain. 40 needs both the level check and a team, while 41, 44, 45 and 46
         // need only a team, and 42 asks directly. The dialog index is actionId - 37, so 40 gives
         // 3 and 46 gives 9.
         case 40:
            if (Player.self.characterLevel > 10) {
               GameCanvas.addDialog(-1, 1, "拜师等级必须小于10级!", -1);
               return true;
            }
         case 41:
         case 44:
         case 45:
         case 46:
            if (!Player.playerState.inTeam) {
               GameCanvas.addDialog(-1, 1, "必须组队才能 " + taskNames[actionId - 40], -1);
               return true;
            }
         case 42:
            index = actionId - 37;
            GameCanvas.addDialog(27, index, "您要进行 " + taskNames[actionId - 40] + " 吗？", 1);
            break;
         case 43:
            GameCanvas.postEvent(new int[]{actionId - 37, 1}, 27);
            break;
         case 47:
         case 66:
            // With no loaded targets the row does nothing but still returns true.
            if (this.targets == null) {
               return true;
            }

            ActionHandler.dispatch(147, this.targets);
            break;
         case 48:
            GameCanvas.postEvent(new Object[]{new Integer(-3), "gmsc"}, 138);
            break;
         case 49:
            GameCanvas.postEvent(new Object[]{new Integer(-3), "gmcj"}, 138);
            break;
         case 50:
            ActionHandler.dispatch(95, null);

            // A 50 ms pause after the dispatch; any exception from sleep is ignored.
            try {
               Thread.sleep(50L);
               break;
            } catch (Exception e) {
               break;
            }
         case 52:
            if (this.targets == null) {
               return true;
            }

            int count = this.targets.size();

            // Every target stack's count is set to 99 before the menu opens, which changes the
            // stacks held in the shared cache.
            for(int i = 0; i < count; ++i) {
               ItemStack stack;
               (stack = (ItemStack)this.targets.elementAt(i)).count = 99;
            }

            BasePanel.menuState = ActionHandler.pushMenu(BasePanel.menuState, this.targets, 125);
            break;
         case 53:
         case 54:
            // 53 sends 0 and 54 sends 1 on event 139; id 105 sends 2 on the same event.
            GameCanvas.postEvent(new Integer(actionId - 53), 139);
            break;
         case 55:
            ActionHandler.dispatch(17, new Integer(6));
            break;
         case 56:
            GameCanvas.postEvent(null, 111);
            ActionHandler.dispatch(126, null);
            break;
         case 58:
            BasePanel.inputText = "";
            ActionHandler.dispatch(139, new Object[]{new int[]{-3, 138}, "输入推荐人编号："});
            break;
         case 59:
            GameCanvas.postEvent(new Object[]{new Integer(-3), "gmb"}, 138);
            break;
         case 60:
         case 61:
         case 62:
         case 63:
         case 64:
         case 65:
            // 60 to 65 send 0 to 5 on event 57; 109 to 111 send 7 to 9 on that event.
            GameCanvas.postEvent(new Byte((byte)(actionId - 60)), 57);
            break;
         case 67:
         case 68:
            // 67 dispatches 145 with 7, and 68 dispatches 146 with 8.
            ActionHandler.dispatch(145 + (actionId - 67), new Integer(actionId - 67 + 7));
            break;
         case 69:
            ActionHandler.dispatch(30, null);
            break;
         case 70:
            GameCanvas.postEvent(new Object[]{new Integer(-3), "gmr"}, 138);
            break;
         case 71:
         case 72:
         case 73:
         case 74:
         case 75:
         case 76:
            // 71 to 76 send 1 to 6 on event 122; 107 sends 7 on the same event.
            GameCanvas.postEvent(new Byte((byte)(actionId - 70)), 122);
            break;
         case 77:
            GameCanvas.postEvent(new int[]{4, 0}, 117);
            break;
         case 78:
            MenuEntry child;
            (child = new MenuEntry()).entryId = -2;
            child.title = "信息公告";
            child.type = 104;
            child.npcCellY = -100;
            child.initialized = true;
            child.loadTargets();
            ActionHandler.dispatch(148, child);
            break;
         case 79:
            GameCanvas.postEvent(new int[]{-1, 0, 0}, 135);
            ActionHandler.closeCurrentMenu();
            break;
         case 81:
            GameCanvas.pageOffset = 0;
            BasePanel.inputText = "";
            ActionHandler.dispatch(139, new Object[]{new int[]{-30, 38}, "帮会名称："});
            break;
         case 82:
            GameCanvas.postEvent(new Integer(0), 87);
            break;
         case 83:
            // Element [1] of menuState.data, read as an Object[], is passed on, so the current
            // menu must hold that shape.
            ActionHandler.dispatch(210, ((Object[])BasePanel.menuState.data)[1]);
            break;
         case 84:
         case 85:
         case 86:
         case 87:
         case 88:
         case 89:
         case 90:
         case 91:
         case 92:
         case 93:
         case 94:
            // 84 to 94 send 0 to 10 on dispatch 158; 102 sends 12 and 122 sends 13.
            ActionHandler.dispatch(158, new Integer(actionId - 84));
            break;
         case 95:
         case 97:
            // 95 posts event 140 and 97 posts 142, each with the current map key; 97 also
            // dispatches 238.
            GameCanvas.postEvent(new Short(GameCanvas.currentMapKey), 140 + actionId - 95);
            if (actionId == 97) {
               ActionHandler.dispatch(238, null);
            }
            break;
         case 99:
            GameCanvas.postEvent(new Short(this.entryId), 144);
            break;
         case 100:
            ActionHandler.dispatch(137, new Integer(5));
            break;
         case 101:
            GameCanvas.addDialog(1248, -1, "是否修理你身上穿的所有装备?", 1);
            break;
         case 102:
            ActionHandler.dispatch(158, new Integer(12));
            break;
         case 104:
            // Messages are requested only while the list is empty; the dispatch that follows runs
            // before any reply arrives.
            if (this.messages.isEmpty()) {
               GameCanvas.eventDispatcher.send(this, 104);
            }

            ActionHandler.dispatch(138, this);
            break;
         case 105:
            GameCanvas.postEvent(new Integer(2), 139);
            break;
         case 106:
            ActionHandler.dispatch(17, new Integer(7));
            break;
         case 107:
            GameCanvas.postEvent(new Byte((byte)7), 122);
            break;
         case 109:
         case 110:
         case 111:
            GameCanvas.postEvent(new Byte((byte)(6 + actionId - 108)), 57);
            break;
         case 119:
            if (this.targets == null) {
               return true;
            }

            ActionHandler.dispatch(141, this.targets);
            break;
         case 120:
            ActionHandler.dispatch(144, null);
            GameCanvas.quizGuesses.removeAllElements();
            Screen.dialogPanel.reset();
            Screen.dialogPanel.relayout();
            GameCanvas.postEvent(null, 124);
            break;
         case 122:
            ActionHandler.dispatch(158, new Integer(13));
            break;
         case 123:
            GameCanvas.postEvent(null, 163);
            ActionHandler.dispatch(274, null);
            break;
         case 124:
         case 125:
            // 124 and 125 send 4 and 5 on event 166; 126 and 127 send 1 and 2 on event 167.
            index = actionId - 120;
            GameCanvas.postEvent(new byte[]{(byte)index, 0, 0}, 166);
            break;
         case 126:
         case 127:
            index = actionId - 125;
            GameCanvas.postEvent(new byte[]{(byte)index}, 167);
         }

         return true;
      }
   }

   /**
    * The absolute value is cast to byte, so -5 labels like 5; ids with no case, such as 10, 34 or
    * 51, return the empty string.
    */
   public static String describeAction(int id) {
      String label = "";
      switch(id = (byte)Screen.abs(id)) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
         // jobClass 2 to 9 is the learned school, indexed the same way as action ids 2 to 9.
         if (Player.self.getStats().jobClass >= 2) {
            label = "你已学习" + schoolNames[Player.self.getStats().jobClass - 2] + "的武功！";
            break;
         }

         label = "学习" + schoolNames[id - 2] + "武功";
         break;
      case 20:
         label = "创立帮会";
         break;
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
         label = guildOps[id - 21];
         break;
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
         // The same level formula as executeAction: 29 gives "45" followed by the suffix.
         label = 15 + (id - 26) * 10 + "级装备打造";
         break;
      case 33:
         label = "上缴令牌";
         break;
      default:
         break;
      case 35:
         label = "排行榜";
         break;
      case 36:
         label = "物品竞拍";
         break;
      case 37:
         label = "物品拍卖";
         break;
      case 38:
         label = "同盟列表";
         break;
      case 39:
         label = "升级师父资格";
         break;
      case 40:
      case 41:
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
         label = taskNames[id - 40];
         break;
      case 47:
         label = "跑环任务";
         break;
      case 48:
         label = "新郎指令";
         break;
      case 49:
         label = "新娘指令";
         break;
      case 50:
         label = "物品存取";
         break;
      case 52:
         label = "物品交易";
         break;
      case 53:
         label = "门派挑战赛";
         break;
      case 54:
         label = "武林争霸赛";
         break;
      case 55:
         label = "当前积分";
         break;
      case 56:
         label = "股票市场";
         break;
      case 57:
         label = "免费注册";
         break;
      case 58:
         label = "指定推荐人";
         break;
      case 59:
         label = "获取自己编号";
         break;
      case 60:
         label = "奖励查看";
         break;
      case 61:
         label = "魅力奖励";
         break;
      case 62:
         label = "经验奖励";
         break;
      case 63:
         label = "20级奖励";
         break;
      case 64:
         label = "30级奖励";
         break;
      case 65:
         label = "喜糖兑换";
         break;
      case 66:
         label = "帮会任务";
         break;
      case 67:
      case 68:
         label = rankNames[id - 67];
         break;
      case 69:
         label = "仇人榜";
         break;
      case 70:
         label = "等级汇报";
         break;
      case 71:
         label = "挑战赛奖励";
         break;
      case 72:
         label = "争霸赛奖励";
         break;
      case 73:
         label = "帮会战奖励";
         break;
      case 74:
         label = "攻城战奖励";
         break;
      case 75:
         label = "升级称号";
         break;
      case 76:
         label = "城主每日奖励";
         break;
      case 77:
         label = "洗红蓝名";
         break;
      case 78:
         label = "信息公告";
         break;
      case 79:
         label = "智力问答";
         break;
      case 81:
         label = "帮会搜索";
         break;
      case 82:
         label = "传送战场（恶虎峡演兵场除外）";
         break;
      case 83:
         label = "搭乘列表";
         break;
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
         label = craftNames[id - 84];
         break;
      case 95:
         label = "攻城申请";
         break;
      case 97:
         label = "攻城情报";
         break;
      case 99:
         label = "上缴令牌";
         break;
      case 100:
         label = "高手排名";
         break;
      case 101:
         label = "全身修理";
         break;
      case 102:
         label = "兽魂炼化";
         break;
      case 104:
         label = "询问";
         break;
      case 105:
         label = "武林大会";
         break;
      case 106:
         label = "大会对战表";
         break;
      case 107:
         label = "大会奖励";
         break;
      case 109:
         label = "领取战马";
         break;
      case 110:
         label = "战马升级";
         break;
      case 111:
         label = "战马进阶";
         break;
      case 119:
         label = "兑换";
         break;
      case 120:
         label = "有奖竞猜";
         break;
      case 122:
         label = "装备清洗";
         break;
      case 123:
         label = "参加恶虎峡演兵场";
         break;
      case 124:
         label = "回城";
         break;
      case 125:
         label = "补领恶虎峡演兵场奖励";
         break;
      case 126:
      case 127:
         label = "恶虎峡演兵场个人积分查看";
      }

      return label;
   }

   /**
    * reset(false) empties actions and messages but keeps initialized, so buildActions will not
    * refill them. reset(true) clears the flag, the cache entry and targets, and buildActions
    * empties the old rows on its next run.
    */
   public final void reset(boolean full) {
      if (!full) {
         if (this.actions != null) {
            this.actions.removeAllElements();
         }

         if (this.messages != null) {
            this.messages.removeAllElements();
         }
      } else {
         this.initialized = false;
         targetCache.remove(new Short(this.entryId));
         this.targets = null;
      }
   }

   /**
    * Packet 50 carries an empty body; every other packet carries only the short entryId.
    */
   public final void writePayload(int packetId, DataOutputStream out) throws Exception {
      if (packetId != 50) {
         out.writeShort(this.entryId);
      }

   }

   public final void readPayload(int packetId, DataInputStream in) throws Exception {
      switch(packetId) {
      // Counts are read as one unsigned byte, so at most 255 entries arrive; read() gives -1 at
      // end of stream and the loop does not run. Clearing a targets list that is also cached
      // empties the cached list too.
      case 26:
         int count = in.read();
         if (this.targets == null) {
            this.targets = new Vector();
         } else {
            this.targets.removeAllElements();
         }

         for(int i = 0; i < count; ++i) {
            Skill config;
            (config = new Skill()).readPayload(packetId, in);
            this.targets.addElement(config);
         }

         return;
      case 41:
         // Quest rows are appended without clearing, so actions must already exist. Status 0 or 6
         // keeps the new Quest; any other status swaps in the registry instance that indexOf
         // finds, and the row is skipped when none matches.
         count = in.read();

         for(int i = 0; i < count; ++i) {
            Quest quest;
            (quest = new Quest()).readPayload(GameCanvas.readShortAndSkipByte(in), in);
            if (quest.status != 0 && quest.status != 6) {
               int found;
               if ((found = Quest.registry.indexOf(quest)) < 0) {
                  continue;
               }

               quest = (Quest)Quest.registry.elementAt(found);
            }

            this.actions.addElement(new Object[]{new Byte((byte)0), quest});
         }

         // The marker is recomputed after every quest reply, so it always reflects the rows
         // appended so far.
         this.resolveQuestMarker();
         return;
      case 34:
         count = in.read();
         // targets must be non-null here, as loadTargets ensures before request 34.
         this.targets.removeAllElements();

         for(int i = 0; i < count; ++i) {
            Quest quest;
            (quest = new Quest()).id = in.readShort();
            quest.name = GameCanvas.readString(in);
            quest.summary = GameCanvas.readString(in);
            this.targets.addElement(quest);
            quest.status = 18;
            quest.panel.setTitle(quest.summary);
         }

         // When menu 147 is already open, it is rewound to step 0 and pointed at the refreshed
         // list.
         if (BasePanel.menuState.menuId == 147) {
            BasePanel.menuState.step = 0;
            BasePanel.menuState.data = this.targets;
            return;
         }

         return;
      case 50:
         // Fills the shared ItemData.storageItems and leaves this entry unchanged.
         ItemData.storageItems.removeAllElements();
         count = in.read();

         for(int i = 0; i < count; ++i) {
            ItemStack stack;
            (stack = new ItemStack()).data = new ItemData();
            stack.data.itemId = in.readInt();
            stack.data.itemName = GameCanvas.readString(in);
            stack.data.iconId = in.readByte();
            stack.count = in.readByte();
            stack.data.unitPrice = in.readInt();
            ItemData.storageItems.addElement(stack);
         }
         break;
      case 52:
         count = in.read();

         // Entry 0 appends to ItemData.shopItems and other entries append to targets; neither
         // list is cleared first.
         for(int i = 0; i < count; ++i) {
            ItemStack stack;
            (stack = new ItemStack()).data = new ItemData();
            // Stacks arrive with count 99 rather than a count read from the stream.
            stack.count = 99;
            stack.data.itemId = in.readInt();
            stack.data.itemName = GameCanvas.readString(in);
            stack.data.iconId = in.readByte();
            stack.data.category = in.readByte();
            // The mask keeps the short unsigned: a raw -1 becomes 65535.
            stack.data.attributes = 65535 & in.readShort();
            (this.entryId == 0 ? ItemData.shopItems : this.targets).addElement(stack);
         }
      // Case 52 ends here through this break.
      default:
         break;
      case 83:
         count = in.read();

         for(int i = 0; i < count; ++i) {
            String name = GameCanvas.readString(in);
            short first = in.readShort();
            short second = in.readShort();
            // Rows are appended without clearing, as Object[]{name, Short, Short}.
            this.targets.addElement(new Object[]{name, new Short(first), new Short(second)});
         }

         return;
      case 104:
         this.messages.removeAllElements();
         count = in.read();

         for(int i = 0; i < count; ++i) {
            int messageId = in.readInt();
            // Each text is numbered from 1, so the second message gets the prefix "2.".
            String text = (i + 1) + "." + GameCanvas.readString(in);
            NamedEntry message = new NamedEntry(messageId, text);
            this.messages.addElement(new Object[]{new Byte((byte)104), message});
         }

         return;
      case 121:
         count = in.read();
         // The list is replaced with NamedEntry offers, each holding a name and a detail text.
         if (this.targets == null) {
            this.targets = new Vector();
         } else {
            this.targets.removeAllElements();
         }

         for(int i = 0; i < count; ++i) {
            int offerId = in.readInt();
            String name = GameCanvas.readString(in);
            String detail = GameCanvas.readString(in);
            NamedEntry offer;
            (offer = new NamedEntry(offerId, name)).text = detail;
            this.targets.addElement(offer);
         }
      }

   }
}
