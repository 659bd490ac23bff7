import java.util.Vector;

public final class ActionHandler extends BasePanel {

    private static int[] parseItemCount() {
        int m = infoText.indexOf("\u7269\u54c1");
        int n = infoText.indexOf("\u6570\u91cf");
        if (m < 0) return null;
        if (n < 0) return null;
        // Each marker is two chars long. The id lies between the markers, and the count runs to
        // the last char, which is dropped. The first marker must come before the second, and both
        // parts must be plain digits, or an exception is thrown.
        int itemId = Integer.parseInt(infoText.substring(m + 2, n));
        int count = Integer.parseInt(infoText.substring(n + 2, infoText.length() - 1));
        // An id of zero or below skips the category checks.
        if (itemId > 0) {
            ItemData item = ItemData.findById(itemId);
            int type = item.category & 0xFF;
            if (type == 20 || type == 18 || type == 5) return null;
            // For these categories the third-last name char indexes BIND_STATE_NAMES. A match on
            // the compared name rejects the item.
            if (type >= 41 && type <= 128
                    && EquipmentDisplay.BIND_STATE_NAMES[item.nameChars[item.nameChars.length - 3] & 0xFFFF]
                    .equals("\u5df2\u7ed1\u5b9a")) return null;
        }
        return new int[]{itemId, count};
    }

    /**
     * Maps an item category to a Player.slots index from 0 to 7. Categories not listed are
     * returned unchanged.
     */
    private static int classifyItemType(int bagIdx) {
        int result;
        switch (bagIdx) {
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
                result = bagIdx;
        }
        return result;
    }

    public static void placeItemInSlot() {
        ItemStack stack = (ItemStack) ItemData.mainList.elementAt(currentMenu.parentMenu.selectedIndex);
        byte category = stack.item.category;
        int slot = classifyItemType(category);
        // The item already in the slot goes back to the bag before being replaced, so it is not
        // lost.
        if (Player.slots[slot] != null) {
            ItemData.addToBag(Player.slots[slot], 1, ItemData.mainList, 100);
        }
        Player.slots[slot] = stack.item;
        ItemData.removeFromBag(stack, 1, ItemData.mainList);
        // Queued record layout: item id, amount 1, kind 0.
        pickupQueue.addElement(new Object[] { new Integer(stack.item.itemId), new Byte((byte) 1), new Byte((byte) 0) });
        currentMenu.pendingIndex = 0;
    }

    public static void queueItemMove(int bagIdx) {
        int target = bagIdx;
        ItemStack stack = (ItemStack) ItemData.mainList.elementAt(currentMenu.selectedIndex);
        // The record is built before removeFromBag, so it carries bagSlot as it was. Kind 2 marks
        // a move.
        pickupQueue.addElement(new Object[] { new Integer(target), new Byte(stack.bagSlot), new Byte((byte) 2) });
        ItemData.removeFromBag(stack, stack.bagSlot, ItemData.mainList);
    }

    private static void selectChannel(int id, boolean fromScroll) {
        // Guard: skip if same tab already active and not forced
        if (activeTab == id && !fromScroll) return;

        // The id is clamped to a valid panel index before any array access.
        activeTab = Screen.clamp(id, Screen.dirtyFlags.length);
        ChatLog panel = Screen.panels[activeTab];
        Screen.dirtyFlags[activeTab] = false;

        if (panel.messages.isEmpty()) {
            panel.clear();
            return;
        }

        panel.topIndex = panel.messages.size() - 1;
        panel.bottomIndex = panel.topIndex;

        // Scans from the newest entry and stops at the first whose header value [2] is 0. If none
        // exists, the scroll fields keep their old values.
        for (int i = panel.entries.size() - 1; i >= 0; i--) {
            Object[] entry = (Object[]) panel.entries.elementAt(i);
            if (((int[]) entry[0])[2] == 0) {
                panel.scrollOffset = 0;
                panel.dragY = i;
                panel.pendingClick = panel.dragY;
                return;
            }
        }
    }

    public static void closeCurrentMenu() {
        // The root menu has no parent and is never closed.
        if (currentMenu.parentMenu == null) {
            return;
        }
        ChatLog log;
        // Restore the layout of the log the closing menu was shown over
        switch (currentMenu.menuType) {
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
                Screen.chatLog.setBounds(10, 9 + Screen.borderSize + 7, Screen.screenWidth - 23,
                        Screen.screenHeight - 18 - Screen.borderSize * 2 + 2 - 14);
                log = Screen.chatLog;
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
                Screen.popupLog.setBounds((Screen.screenWidth - 124) / 2, (Screen.screenHeight - 14 - 112) / 2, 124, 112);
                log = Screen.popupLog;
                log.relayout();
                break;
            case 139:
                log = Screen.sideLog;
                log.relayout();
                break;
            default:
                break;
        }

        // Selection state is cleared before leaving, so the menu reopens from its first entry.
        currentMenu.selectStart = 0;
        currentMenu.selectEnd = 0;
        currentMenu.pendingIndex = 0;
        currentMenu.pageIndex = 0;
        currentMenu.dragOffset = 0;
        currentMenu = currentMenu.parentMenu;

        // The parent's type decides what is refreshed now that it is visible again.
        switch (currentMenu.menuType) {
            case 0:
                Player.playerState.sounds.removeAllElements();
                Player.playerState.options.removeAllElements();
                Player.playerState.actions.removeAllElements();
                Player.playerState.models.removeAllElements();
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
                if (currentMenu.menuType == 35) {
                    currentMenu.pageIndex = 0;
                }
                currentMenu.scrollPos = 0;
                openMenu(currentMenu.menuType);
                return;
            case 16:
                currentMenu.labels[1] = "菜单";
                return;
            case 155: {
                Object[] data = (Object[]) currentMenu.dataHolder;
                NamedEntry playerInfo = (NamedEntry) data[1];
                Screen.chatLog.addMessage(playerInfo.name);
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
                    openMenu(currentMenu.menuType);
                    return;
                }
                break;
            case 286:
                currentMenu.pageIndex = 0;
                return;
            default:
                break;
        }
    }

    private static boolean canPerformAction(int action) {
        if (!Player.playerState.drops.isEmpty()) {
            return false;
        }
        if (GameCanvas.mapView != null
                && !GameOptions.isEligible(Player.playerState)) {
            return false;
        }
        String msg = GameCanvas.getStatusMessage();
        // A non-empty status message blocks all actions unless attribute bit 0x400 is set. A held
        // target is released at the same time.
        if (!msg.equals("")
                && (Player.playerState.attributes & 0x400) != 1024) {
            GameCanvas.topBannerPanel.showMessage(msg, 0xff0000);
            GameOptions.hasTarget = false;
            if ((Player.playerState.attributes & 0x4) == 4
                    && Player.playerState.template != null) {
                Player.playerState.template.clickable = false;
                Player.playerState.template = null;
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
            if (!Player.muted) {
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
        int[] defaultLimit = PacketBuilder.defaultLimit;
        // While the shared limit is not restored, every flag-0 action is refused.
        if (defaultLimit[0] != defaultLimit[1]) {
            if (PacketBuilder.flagTable[action] == 0) {
                return false;
            }
        }
        Object[] entry = (Object[]) PacketBuilder.limitTable[action];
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
                boolean canLearn = true;
                // An action id above 0 must match a skill in Config.levels. If the last entry is
                // reached without a match, the action is refused. With an empty list the loop
                // finds nothing and the check passes.
                for (int i = 0; i < Config.levels.size(); i++) {
                    Config skill = (Config) Config.levels
                            .elementAt(i);
                    if (action == skill.id) {
                        if (Player.self.defense < skill.requiredStrength) {
                            canLearn = false;
                            GameCanvas.topBannerPanel
                                    .showMessage("内力不足！", 0xff0000);
                        }
                        break;
                    } else if (i == Config.levels.size() - 1) {
                        GameOptions.hasTarget = false;
                        return false;
                    }
                }
                if (!canLearn) {
                    return false;
                }
            }

            if (PacketBuilder.flagTable[action] == 0) {
                Player.playerState.options.removeAllElements();
                Player.playerState.textures.removeAllElements();
            }

            if (PacketBuilder.argCountTable[action] == 2
                    && Player.playerState.template != null) {
                if ((Player.playerState.template.levelOffset != 0 && Player.playerState.template.maxHealth == 0)
                        || (Player.playerState.template.levelOffset == 0 && Player
                        .getById(Player.playerState.template.uid).status == 0)
                        || Player.playerState.template.hasShadow) {
                    Player.playerState.template.clickable = false;
                    Player.playerState.template = null;
                    return false;
                }
            }

            if (Player.playerState.flipped
                    || (GameOptions.autoAttack && Player.playerState.attackable)) {
                if (Player.playerState.template != null) {
                    Npc unit = Player.playerState;
                    if (GameCanvas.selectedTarget != null
                            && Player.playerState.flipped
                            && !Player.playerState.solid) {
                        unit = GameCanvas.selectedTarget;
                    }
                    if (Player.playerState.template.levelOffset != 0) {
                        // A held target more than 7 tiles away on either axis from the acting unit
                        // is dropped.
                        if ((Screen.absDiff(unit.subType
                                - Player.playerState.template.moveDelay) > 7)
                                || (Screen.absDiff(unit.type
                                - Player.playerState.template.spawnY) > 7)) {
                            Player.playerState.template.clickable = false;
                            Player.playerState.template = null;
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
            if (Player.playerState.template == null) {
                Vector validTargets = new Vector();
                for (int i = 0; i < GameOptions.nearbyNpcs.size(); i++) {
                    Npc target = (Npc) GameOptions.nearbyNpcs
                            .elementAt(i);
                    Player owner;
                    // Candidate filter. A selectable player accepts any non-zero levelOffset or
                    // selectable targets of another interactive value. Otherwise levelOffset 0
                    // targets depend on forceAttack: 0 and 1 accept none, 2 accepts owners whose
                    // label does not share the player's label prefix (the last two chars are cut
                    // off when the label is longer than 2, e.g. "abcde" gives "abc"), and 3
                    // accepts targets whose shadowSize/2 differs. levelOffset 1 targets need a
                    // zero maxHealth or a position inside the 160 by 160 box starting 80 below the
                    // player's coords. levelOffset 3 and levelOffset 2 with zero maxHealth are
                    // always excluded.
                    if ((Player.playerState.selectable
                            ? target.levelOffset != 0 || target.selectable && target.interactive != Player.playerState.interactive
                            : target.levelOffset == 0
                            ? !target.hasShadow && forceAttack != 0 && forceAttack != 1 && (forceAttack == 2
                            ? (owner = Player.getById(target.uid)) == null || Player.self.label.length() <= 0
                            || (Player.self.label.length() > 2
                            ? !owner.label.startsWith(Player.self.label.substring(0, Player.self.label.length() - 2))
                            : !owner.label.startsWith(Player.self.label))
                            : forceAttack != 3 || target.shadowSize / 2 != Player.playerState.shadowSize / 2)
                            : target.levelOffset != 1 || target.maxHealth != 0
                            && Screen.intersects(target.combatLevel, target.respawnTicks, 1, 1,
                            Player.playerState.combatLevel - 80, Player.playerState.respawnTicks - 80, 160, 160))
                            && target.levelOffset != 3 && (target.levelOffset != 2 || target.maxHealth != 0)) {
                        validTargets.addElement(target);
                    }
                }
                Screen.showList(validTargets);
                // If the list leaves no target, the action stops. The target flag survives only
                // while both autoAttack and forceAttack2 are on.
                if (Player.playerState.template == null) {
                    if (!GameOptions.autoAttack || !GameOptions.forceAttack2) {
                        GameOptions.hasTarget = false;
                    }
                    return false;
                }
            }
            String errorMsg = "";

            if (Player.playerState.template.levelOffset == 3) {
                errorMsg = "不能攻击自己！";
            } else if ((Player.playerState.template.levelOffset == 2 && Player.playerState.template.maxHealth == 0)) {
                errorMsg = "不能攻击该NPC！";
            } else if ((Player.playerState.template.levelOffset == 0 && Player.playerState.template.hasShadow)) {
                errorMsg = "不能攻击队友";
            }
            // Attribute bit 4 on the target refuses silently and keeps the target, before any
            // error message is shown.
            if ((Player.playerState.template.attributes & 4) == 4) {
                return false;
            } else if (errorMsg.length() > 0) {
                GameCanvas.topBannerPanel.showMessage(errorMsg, 0xff0000);
                GameOptions.hasTarget = false;
                Player.playerState.template.clickable = false;
                Player.playerState.template = null;
                return false;
            }
            if (GameOptions.autoAttack && Player.playerState.attackable) {
                return true;
            }

            byte range = ((Byte) entry[2]).byteValue();
            // For levelOffset 0 targets, the last known tile is refreshed from the current tile
            // before the approach is computed.
            if (Player.playerState.template.levelOffset == 0) {
                Player.playerState.template.moveDelay = Player.playerState.template.subType;
                Player.playerState.template.spawnY = Player.playerState.template.type;
            }
            // The approach takes two steps: first toward the target's last known tile with reach
            // 7, then toward its current tile with the skill's reach from entry[2]. If the result
            // is not the player's own tile, a move is sent and the action waits.
            int[] firstStep = Screen.mapCoords(Player.playerState.subType,
                    Player.playerState.type, Player.playerState.template.moveDelay,
                    Player.playerState.template.spawnY, 7);
            int[] nextStep = Screen.mapCoords(firstStep[0], firstStep[1],
                    Player.playerState.template.subType, Player.playerState.template.type,
                    range);
            if (nextStep[0] != Player.playerState.subType || nextStep[1] != Player.playerState.type) {
                Holder.pendingCode = -1;
                Holder.sendAction(Player.playerState.type, Player.playerState.subType, nextStep[1],
                        nextStep[0], Player.playerState.drops);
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

        int[] defaultLimit = PacketBuilder.defaultLimit;
        Object[] entry = (Object[]) PacketBuilder.limitTable[action];
        if (entry[1] == null) {
            return;
        }
        int[] counter = (int[]) entry[1];

        if (counter[0] == counter[1]) {
            if (PacketBuilder.flagTable[action] == 0) {
                // Flag-0 actions also share defaultLimit, so using one blocks every other flag-0
                // action until defaultLimit[0] is back to defaultLimit[1].
                defaultLimit[0]--;
            }

            // counter[0] one below counter[1] marks this action as used. canPerformAction refuses
            // it until the two match again.
            counter[0]--;

            // Flags 3, 4, 5, 7, 8 and 9 are one-shot and cleared once used. Flag 5 also resets
            // loadedCount. Flags 2, 6 and 10 stay set.
            if (PacketBuilder.flagTable[action] == 3) {
                if (Player.hidden) {
                    Player.hidden = false;
                }
            } else if (PacketBuilder.flagTable[action] == 4) {
                if (Player.busy) {
                    Player.busy = false;
                }
            } else if (PacketBuilder.flagTable[action] == 5) {
                Player.loadedCount = 0;
                Player.muted = false;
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

            GameOptions.applyCost(Player.playerState, action);
            GameOptions.refundCost(Player.playerState, action);
            // The head of pendingMessages is the chain step queueSkillChain just fired. It is
            // dropped only when the action really went through, so a refused step stays queued.
            if (!pendingMessages.isEmpty())
                pendingMessages
                        .removeElementAt(0);
        }
    }

    public static void queueSkillChain(int skillType) {
        int classIdx = skillType - 500;
        // skillType is 500 plus the row index in skillTree. Values outside the rows are ignored.
        if (classIdx < 0 || classIdx > skillTree.length - 1) {
            return;
        }
        // The queue is rebuilt only when empty. Later calls just fire its head until performAction
        // has used up every entry.
        if (ActionHandler.pendingMessages.isEmpty()) {
            for (int i = 0; i < skillTree[classIdx].length; i++) {
                if (skillTree[classIdx][i] >= 1000) {
                    // Chain entries are 1000 plus a skill id, e.g. 1023 gives skill 23. Entries
                    // below 1000 are skipped.
                    int skillId = skillTree[classIdx][i] % 1000;
                    for (int m = 0; m < Config.levels.size(); m++) {
                        Config skill = (Config) Config.levels
                                .elementAt(m);
                        if (skillId == skill.id) {
                            // An unlearned skill anywhere in the chain cancels the whole queue.
                            if (skill.learnedCount == 0) {
                                GameCanvas
                                        .addDialog(
                                                -1,
                                                1,
                                                "连续技中有还没有学习的技能！",
                                                -1);
                                ActionHandler.pendingMessages
                                        .removeAllElements();
                                return;
                            }
                            break;
                        } else if (m == Config.levels.size() - 1) {
                            if (skillId > 0) {
                                GameCanvas.addDialog(-1, 1, "技能树中不含有该技能！",
                                        -1);
                                ActionHandler.pendingMessages
                                        .removeAllElements();
                                return;
                            }
                        }
                    }

                    Object[] entry = (Object[]) PacketBuilder.limitTable[skillId];
                    int[] c = (int[]) entry[1];
                    // While a skill's counter[1] is below unitHpMax[1], the shared unitHpMax pair
                    // decides readiness. Otherwise the skill's own counter does.
                    if (c[1] < GameCanvas.unitHpMax[1]) {
                        if (GameCanvas.unitHpMax[0] == GameCanvas.unitHpMax[1]) {
                            ActionHandler.pendingMessages
                                    .addElement(new Byte((byte) skillId));
                        }
                    } else if (c[0] == c[1]) {
                        ActionHandler.pendingMessages
                                .addElement(new Byte((byte) skillId));
                    }
                }
            }
            // The shared counter is spent once per chain build, not once per queued skill.
            if (GameCanvas.unitHpMax[0] == GameCanvas.unitHpMax[1]) {
                GameCanvas.unitHpMax[0]--;
            }
        }
        if (!ActionHandler.pendingMessages.isEmpty()) {
            // BasePanel.pendingMessages and ActionHandler.pendingMessages name the same inherited
            // static Vector.
            byte r = ((Byte) BasePanel.pendingMessages
                    .elementAt(0)).byteValue();
            performAction(r);
        }
    }

}
