import java.util.Vector;

public final class ActionHandler extends BasePanel {

    private static void doAction(int actionId, String actionData) {
        // Negative ids are no-ops.
        if (actionId < 0) return;

        // ids from 1000 up address a skill slot (id % 1000)
        if (actionId >= 1000) {
            // While profSlot is positive, every skill action is ignored.
            if (Player.myPlayer.profSlot > 0) return;
            int ownSkillIdx = actionId % 1000;

            // Slots beyond the icon table go to the chain queue only from 500 up. Slots between
            // the table length and 499 do nothing.
            if (ownSkillIdx < PacketBuilder.ownSkillIcons.length) {
                // The flag is raised before the learned-skill check, so the check must lower it
                // again when it refuses.
                if (PacketBuilder.ownSkillStates[ownSkillIdx] == 0) {
                    GameOptions.advMoveFlag = true;
                }

                // Casting a skill dismounts first and posts the same event 85 that the horse
                // toggle uses.
                if (Player.myPlayer.mounted) {
                    Player.myPlayer.mounted = false;
                    PlayingCanvas.postEvent(null, 85);
                }

                // Queued moves and the first counter are cleared so the cast is not followed by
                // stale steps.
                Player.myPlayer.moveQueue.removeAllElements();
                Loader.counters[0] = 0;

                for (int ii = 0; ii < Config.configs.size(); ii++) {
                    Config eff = (Config) Config.configs.elementAt(ii);
                    if ((actionData = actionData.substring(actionData.indexOf(">") + 1, actionData.length())).equals(eff.name) && eff.level == 0) {
                        PlayingCanvas.topBannerPanel.addMessage("\u4F60\u8FD8\u6CA1\u6709\u5B66\u4E60\u8FD9\u4E2A\u6280\u80FD\uFF01", 0xff0000);
                        GameOptions.advMoveFlag = false;
                        return;
                    }
                }

                // currentSkill changes only when the slot state is 0. performAction below runs for
                // any state.
                if (PacketBuilder.ownSkillStates[ownSkillIdx] == 0) {
                    Player.myPlayer.currentSkill = ownSkillIdx;
                    Object[] so = (Object[]) PacketBuilder.ownSkillIcons[ownSkillIdx];
                    int[] soLimit = (int[]) so[1];
                    // Only a limit value of 2000 also makes this slot the selected entry.
                    if (soLimit[1] == 2000) {
                        selectedIndex = ownSkillIdx;
                    }
                }

                performAction(ownSkillIdx);
            } else if (ownSkillIdx >= 500) {
                GameOptions.advMoveFlag = true;
                Player.myPlayer.currentSkill = ownSkillIdx;
                queueSkillChain(ownSkillIdx);
            }
            return;
        }

        switch (actionId) {
        // Ids 179 to 182 map to transforms -1 to -4.
        case 179:
            Player.clientTransform = -1;
            return;
        case 180:
            Player.clientTransform = -2;
            return;
        case 181:
            Player.clientTransform = -3;
            return;
        case 182:
            Player.clientTransform = -4;
            return;
        case 203:
            // toggle riding the horse
            if (!GameOptions.hasHorse) {
                PlayingCanvas.topBannerPanel.addMessage("\u60A8\u8FD8\u6CA1\u6709\u6218\u9A6C\uFF01", 0xff0000);
                return;
            }
            if (Player.myPlayer.inCombat) {
                PlayingCanvas.topBannerPanel.addMessage("\u6218\u6597\u4E2D\u4E0D\u80FD\u4E0A\u9A6C\uFF01", 0xff0000);
                return;
            }
            Player.myPlayer.mounted = !Player.myPlayer.mounted;
            if (Player.myPlayer.mounted) {
                // Pending entries are dropped on mounting only.
                BasePanel.pendingList.removeAllElements();
            }
            PlayingCanvas.postEvent(null, 85);
            if (Player.myPlayer.mounted) {
                GameOptions.storeSession(Player.myPlayer, Player.myPlayer.name, Player.myPlayer.nickname, Player.myPlayer.direction, PlayingCanvas.mapView);
                GameOptions.lastName = Player.myPlayer.name;
                GameOptions.lastNickname = Player.myPlayer.nickname;
                // Riding keeps only directions 3 and 4; any other direction rides as 4.
                if (Player.myPlayer.direction == 3 || Player.myPlayer.direction == 4) {
                    Player.myPlayer.rideDirection = Player.myPlayer.direction;
                } else {
                    Player.myPlayer.rideDirection = 4;
                }
                Player.myPlayer.animFrame = 0;
            } else {
                GameOptions.clearSession(Player.myPlayer);
            }
            return;
        case 27:
            if (Player.guildId <= 0) {
                PlayingCanvas.addDialog(-1, 1, "\u4F60\u6CA1\u6709\u52A0\u5165\u4EFB\u4F55\u5E2E\u4F1A\uFF01", -1);
                return;
            }
            // Falling out of the switch dispatches the action and opens its menu.
            break;
        case 28:
            if (PlayingCanvas.playerListItems.isEmpty()) {
                PlayingCanvas.addDialog(-1, 1, "\u4F60\u6CA1\u6709\u52A0\u5165\u4EFB\u4F55\u961F\u4F0D\uFF01", -1);
                return;
            }
            break;
        case 211:
            // The selected unit is consumed: it is reset to -1 whether or not the dialog opens.
            if (Screen.dialogBusy || PlayingCanvas.selectedUnitSlot <= -1) return;
            Player.myPlayer.mounted = false;
            if (Player.myPlayer.mounted) {
                PlayingCanvas.postEvent(null, 85);
            }
            PlayingCanvas.animTick = 0L;
            MapPoints npco = Loader.lookupPoint(PlayingCanvas.selectedUnitSlot);
            if (npco != null && !npco.blocked) {
                // Busy is set before posting so a repeat press cannot open a second dialog.
                Screen.dialogBusy = true;
                PlayingCanvas.postEvent(new Short((short) PlayingCanvas.selectedUnitSlot), 71);
            }
            PlayingCanvas.selectedUnitSlot = -1;
            return;
        case 212:
            Vector gx = new Vector();
            Npc npcx = Screen.findNpc(gx, GameOptions.npcList, true);
            if (npcx != null) {
                GameOptions.advMoveFlag = false;
                if (Player.myPlayer.target != null) {
                    // The old target is deselected so only one unit carries the selected flag.
                    Player.myPlayer.target.selected = false;
                }
                Player.myPlayer.target = npcx;
                Player.myPlayer.target.selected = true;
            }
            return;
        case 213:
            // cycle the target through the team members
            if (PlayingCanvas.playerListItems == null || PlayingCanvas.playerListItems.isEmpty()) return;
            // cycleIndex persists across calls, so each press starts after the last member chosen.
            // There are at most size attempts, so the loop always ends.
            for (int k = 0; k < PlayingCanvas.playerListItems.size(); k++) {
                cycleIndex++;
                cycleIndex = Screen.clamp(cycleIndex, PlayingCanvas.playerListItems.size());
                Player plr = (Player) PlayingCanvas.playerListItems.elementAt(cycleIndex);
                Npc npca = new Npc();
                // The probe carries only the unit id for the indexOf lookup.
                npca.id = plr.unitId;
                int idx = GameOptions.npcList.indexOf(npca);
                Screen.lastSelected = Player.myPlayer.target;
                if (Player.myPlayer.target != null) {
                    Player.myPlayer.target.selected = false;
                    Player.myPlayer.target = null;
                }
                if (idx > -1) {
                    npca = (Npc) GameOptions.npcList.elementAt(idx);
                    Player.myPlayer.target = npca;
                    Player.myPlayer.target.selected = true;
                    break;
                }
                // A member absent from the npc list can still be the player, who then targets
                // itself.
                if (npca.id == Player.myPlayer.id) {
                    Player.myPlayer.target = Player.myPlayer;
                    Player.myPlayer.target.selected = true;
                    return;
                }
            }
            return;
        case 214:
            for (int k = 0; k < ItemData.mainList.size(); k++) {
                ItemStack stk = (ItemStack) ItemData.mainList.elementAt(k);
                if (stk != null && stk.item.kind == 2) {
                    // Equal counters act as a gate. Decrementing makes them differ, so further
                    // presses are ignored until they match again. Only the first kind 2 stack is
                    // used. Without one, id 1369 is posted.
                    if (PlayingCanvas.ownHpBase[0] == PlayingCanvas.ownHpBase[1]) {
                        PlayingCanvas.ownHpBase[0]--;
                        PlayingCanvas.eventDispatcher.dispatch(stk.item, 78);
                    }
                    return;
                }
            }
            if (PlayingCanvas.ownHpBase[0] != PlayingCanvas.ownHpBase[1]) return;
            PlayingCanvas.ownHpBase[0]--;
            PlayingCanvas.postEvent(new Integer(1369), 78);
            return;
        case 215:
            for (int k = 0; k < ItemData.mainList.size(); k++) {
                ItemStack stk = (ItemStack) ItemData.mainList.elementAt(k);
                // Same gate as above, for kind 3 stacks, falling back to id 1370.
                if (stk != null && stk.item.kind == 3) {
                    if (PlayingCanvas.cellIconSlots[0] == PlayingCanvas.cellIconSlots[1]) {
                        PlayingCanvas.cellIconSlots[0]--;
                        PlayingCanvas.eventDispatcher.dispatch(stk.item, 78);
                    }
                    return;
                }
            }
            if (PlayingCanvas.cellIconSlots[0] != PlayingCanvas.cellIconSlots[1]) return;
            PlayingCanvas.cellIconSlots[0]--;
            PlayingCanvas.postEvent(new Integer(1370), 78);
            return;
        default:
            break;
        }

        dispatchAction(actionId, (Object) null);
        openMenu(actionId);
    }

    /**
     * Stores callbackId in frameCount and opens menu 310 after merging callbackData into
     * menuState.
     */
    private static void sendCommand(int callbackId, Object callbackData) {
        PlayingCanvas.postEventLater(null, 8);
        PlayingCanvas.frameCount = callbackId;
        menuState = swapMenuState(menuState, callbackData, 310);
        openMenu(310);
    }

}
