public final class ActionHandler extends BasePanel {

    public static void refreshSlots() {
        if (Config.entries.isEmpty()) {
            // 清空所有技能槽
            for (int i = 0; i < slotLimit; i++) {
                // Skill slots start at index 22; the first slotLimit entries from there belong to
                // skills.
                slotIds[22 + i] = -1;
                slotIcons[22 + i] = -1;
                slotLabels[22 + i] = "";
            }
            // 清空战斗网格中的技能引用
            for (int i = 0; i < gridIds.length; i++) {
                for (int j = 0; j < gridIds[i].length; j++) {
                    // Grid ids above 1000 are skill references (1000 + skill id). The id 1000
                    // itself is the fixed attack entry and is kept.
                    if (gridIds[i][j] > 1000) {
                        gridIds[i][j] = -1;
                        gridIcons[i][j] = -1;
                        gridLabels[i][j] = "";
                    }
                }
            }
            // With no skills, the id 203 at the corner cell is replaced by the id 1000 entry.
            if (gridIds[0][0] == 203) {
                gridLabels[0][0] = "<\u56fe\u680713>\u666e\u901a\u653b\u51fb";
                gridIcons[0][0] = 13;
                gridIds[0][0] = 1000;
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
        for (int i = 0; i < Config.entries.size(); i++) {
            Config skill = (Config) Config.entries.elementAt(i);
            // Skills with a zero argCountTable entry get no slot. Any skills past slotLimit are
            // dropped.
            if (PacketBuilder.argCountTable[skill.id] != 0 && slotIdx < slotLimit) {
                // Skill 7, for example, becomes id 1007 and icon 307.
                slotIds[22 + slotIdx] = 1000 + skill.id;
                slotIcons[22 + slotIdx] = 300 + skill.id;
                slotLabels[22 + slotIdx] = skill.label;
                slotIdx++;
            }
        }
        // 清除已不存在的技能引用
        for (int i = 0; i < gridIds.length; i++) {
            for (int j = 0; j < gridIds[i].length; j++) {
                if (gridIds[i][j] > 1000) {
                    int skillId = gridIds[i][j] - 1000;
                    for (int s = 0; s < Config.entries.size(); s++) {
                        Config skill = (Config) Config.entries.elementAt(s);
                        // A match breaks out before the last-entry check, so a cell is cleared
                        // only when no entry matched.
                        if (skillId == skill.id && skill.level > 0 && PacketBuilder.argCountTable[skill.id] != 0) break;
                        // Skill ids 500–501 (grid ids 1500–1501) are always kept.
                        if (skillId >= 500 && skillId <= 501) break;
                        if (s == Config.entries.size() - 1) {
                            gridIds[i][j] = -1;
                            gridIcons[i][j] = -1;
                            gridLabels[i][j] = "";
                        }
                    }
                }
            }
        }
        // 恰好4个技能时的自动布局
        if (Config.entries.size() == 4) {
            for (int i = 0; i < Config.entries.size(); i++) {
                Config skill = (Config) Config.entries.elementAt(i);
                if (PacketBuilder.argCountTable[skill.id] != 0 && skill.level > 0) {
                    gridIds[1][1 + i] = 1000 + skill.id;
                    gridIcons[1][1 + i] = 300 + skill.id;
                    gridLabels[1][1 + i] = "<\u56fe\u6807" + (300 + skill.id) + ">" + skill.label;
                }
            }
            // This runs only once, because needsStartup is cleared after the corner cell is set.
            if (needsStartup) {
                if (GameOptions.mountedMode) {
                    gridLabels[0][0] = "<\u56fe\u680755>\u6218\u9a6c";
                    gridIcons[0][0] = 55;
                    gridIds[0][0] = 203;
                } else {
                    gridLabels[0][0] = "<\u56fe\u680713>\u666e\u901a\u653b\u51fb";
                    gridIcons[0][0] = 13;
                    gridIds[0][0] = 1000;
                }
                needsStartup = false;
            }
        }
    }

    public static void resetStrings() {
        itemName = "";
        itemDesc = "";
        itemTip = "";
        itemNote = "";
        itemCost = "";
        Screen.inputText = null;
    }

    public static void resetFields() {
        partyName = "";
        partyTitle = "";
        partyNote = "";
        cachedList = null;
        cachedMenu = null;
        cachedView = null;
    }

    private static void clearTextFields() {
        searchText = "";
        filterText = "";
        sortText = "";
    }

    public static void resetExchangeCounts() {
        for (int i = 0; i < buyCounts.length; i++) {
            buyCounts[i] = "<\u4ea4\u6362\u6570\u91cf0>";
            sellCounts[i] = "<\u4ea4\u6362\u6570\u91cf0>";
        }
        for (int i = 0; i < exchangeNotes.length; i++) {
            exchangeNotes[i] = "";
        }
    }
}
