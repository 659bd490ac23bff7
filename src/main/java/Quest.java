/*
 * Represents a quest: readPayload parses its details from a type 43 reply and shows them in the
 * quest's own ChatLog panel, and the static registry holds known quests, matched by id through
 * equals. updatePhase records the npc and phase and sends a type 42 request; a quest that is not
 * accepted applies changeState at once, and an accepted one applies it when the type 42 reply
 * arrives. changeState removes the quest's action from the npc's MenuEntry, moves the status on
 * and has the entry resolve its quest marker.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Quest implements PacketBody {

    public static Vector registry = new Vector(16);

    public short id;

    public short npcId;

    public String name;

    public String summary;

    public String goal;

    public short[] requiredItemIds;

    public String[] requiredItemNames;

    public int[] requiredItemCounts;

    public int[] requiredItemTotals;

    public byte status;

    public short[] rewardIds;

    public String[] rewardLabels;

    public byte[] rewardTypes;

    public byte[] rewardCounts;

    public boolean accepted = false;

    public byte phase = 0;

    /**
     * Every Quest, including the probe built by findById, creates its own panel sized from the
     * Screen metrics at that moment.
     */
    public ChatLog panel = new ChatLog(10, 9 + Screen.rowHeight + 7, Screen.screenWidth - 23, Screen.screenHeight - 18 - Screen.rowHeight * 2 + 2 - 14);

    /**
     * An empty summary or goal string is skipped; showRewards then appends the reward lines.
     */
    private void showInfo() {
        if (!this.summary.equals("")) {
            this.panel.setTitle(this.summary);
        }
        if (!this.goal.equals("")) {
            this.panel.addLine(new StringBuffer().append("目标\r\n").append(this.goal).toString());
        }
        this.showRewards();
    }

    public final void showRequirements() {
        // Status 6, 8 and 10 show nothing, not even rewards.
        if (this.status == 6 || this.status == 8 || this.status == 10) {
            return;
        }
        this.panel.setTitle(new StringBuffer().append("目标\r\n").append(this.goal).toString());
        if (this.requiredItemNames != null) {
            for (int i2 = 0; i2 < this.requiredItemNames.length; i2++) {
                // The three item arrays are parallel and share one length; each line is the name
                // followed by count/total, so count 3 of 5 ends in "3/5".
                this.panel.addLine(new StringBuffer().append(this.requiredItemNames[i2]).append(this.requiredItemCounts[i2]).append("/").append(this.requiredItemTotals[i2]).toString());
            }
        }
        this.showRewards();
    }

    private void showHint() {
        this.panel.setTitle(this.summary);
    }

    private void showRewards() {
        if (this.rewardIds == null) {
            return;
        }
        this.panel.addLine("奖赏");
        for (int i2 = 0; i2 < this.rewardIds.length; i2++) {
            short rewardId = this.rewardIds[i2];
            byte rewardType;
            if ((rewardType = this.rewardTypes[i2]) == 3) {
                // Types 3 and 4 print the id field as an unsigned 16-bit number, so a stored -1
                // prints as 65535; type 1 prints the signed id and the count, and any other type
                // prints its label.
                this.panel.addLine(new StringBuffer().append("金钱: <数量").append(65535 & this.rewardIds[i2]).append(">").toString());
            }
            else if (rewardType == 1) {
                this.panel.addLine(new StringBuffer().append("<物品").append(rewardId).append("数量").append(this.rewardCounts[i2]).append(">").toString());
            }
            else if (rewardType == 4) {
                this.panel.addLine(new StringBuffer().append("经验: <数量").append(65535 & this.rewardIds[i2]).append(">").toString());
            }
            else {
                this.panel.addLine(this.rewardLabels[i2]);
            }
        }
    }

    /**
     * Vector.indexOf calls equals, which compares only id, so a throwaway Quest carrying just the
     * id finds the registered one; gives null when none matches.
     */
    public static Quest findById(short questId) {
        Quest probe = new Quest();
        probe.id = questId;
        int index = registry.indexOf(probe);
        if (index != -1) {
            return (Quest)registry.elementAt(index);
        }
        return null;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof Quest) {
            if (((Quest)other).id == this.id) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * npcId and phase are set before sending because writePayload reads phase for the request
     * body.
     */
    public static void updatePhase(Quest quest, int phase, short npcId) {
        quest.npcId = npcId;
        quest.phase = (byte)phase;
        if (quest.accepted) {
            GameCanvas.eventDispatcher.sendUnique(quest, 42);
            return;
        }
        GameCanvas.eventDispatcher.send(quest, 42);
        quest.changeState(quest.phase);
    }

    public static void sendRequest(Quest quest) {
        // Type 35 is neither 42 nor 43, so the body written is only the quest id.
        GameCanvas.eventDispatcher.sendUnique(quest, 35);
    }

    private void changeState(byte phase) {
        // Status 10 becomes 1 directly, without touching the menu.
        if (phase == 0) {
            if (this.status == 10) {
                this.status = 1;
                return;
            }
            MenuEntry entry;
            if ((entry = Loader.findMenuEntry(this.npcId)) == null) {
                return;
            }
            int listSize = entry.actions.size();
            for (int i2 = 0; i2 < listSize; ++i2) {
                Object[] action;
                byte actionType;
                // Actions are Object[] pairs of a Byte type and a payload; the payload is cast to
                // Quest only after its type is seen to be 0. Only the first matching action is
                // removed, and returning right away avoids walking the shifted list.
                if ((actionType = ((Byte)(action = (Object[])entry.actions.elementAt(i2))[0]).byteValue()) == 0 && ((Quest)action[1]).id == this.id) {
                    Quest quest = (Quest)action[1];
                    // Status 7 becomes 9; any other status becomes 1.
                    quest.status = (byte)(quest.status == 7 ? 9 : 1);
                    entry.actions.removeElementAt(i2);
                    entry.resolveQuestMarker();
                    return;
                }
            }
        }
        else {
            // Phases other than 0 and 1 change nothing.
            if (phase != 1) {
                return;
            }
            // Phase 1 first drops the quest from the registry, matched by id.
            if (registry.indexOf(this) != -1) {
                registry.removeElement(this);
            }
            MenuEntry entry;
            if ((entry = Loader.findMenuEntry(this.npcId)) == null) {
                return;
            }
            int listSize = entry.actions.size();
            for (int i2 = 0; i2 < listSize; ++i2) {
                Object[] action;
                byte actionType;
                if ((actionType = ((Byte)(action = (Object[])entry.actions.elementAt(i2))[0]).byteValue()) == 0 && ((Quest)action[1]).id == this.id) {
                    Quest quest = (Quest)action[1];
                    // Status 8 becomes 9; any other status becomes 2.
                    quest.status = (byte)(quest.status == 8 ? 9 : 2);
                    entry.actions.removeElementAt(i2);
                    entry.resolveQuestMarker();
                    return;
                }
            }
        }
    }

    /**
     * Type 42 writes the phase byte and then the id, type 43 writes nothing, and any other type
     * writes the id alone. Phase 1 also sets the panel title to the summary as a side effect of
     * building the body.
     */
    public final void writePayload(int type, DataOutputStream out) throws Exception {
        if (type == 42) {
            out.writeByte(this.phase);
            if (this.phase == 1) {
                this.showHint();
            }
        }
        if (type != 43) {
            out.writeShort(this.id);
        }
    }

    public final void readPayload(int packetType, DataInputStream stream) throws Exception {
        try {
            // Fields arrive in this order: status, id, three strings, the required items, then the
            // rewards; this.id is overwritten from the stream.
            if (packetType == 43) {
                this.status = stream.readByte();
                this.id = stream.readShort();
                this.name = GameCanvas.readString(stream);
                this.summary = GameCanvas.readString(stream);
                this.goal = GameCanvas.readString(stream);
                byte count;
                // The count is a signed byte; zero or less leaves the arrays as they were, which
                // is null on a fresh Quest.
                if ((count = stream.readByte()) > 0) {
                    this.requiredItemIds = new short[count];
                    this.requiredItemNames = new String[count];
                    this.requiredItemCounts = new int[count];
                    this.requiredItemTotals = new int[count];
                    for (int i2 = 0; i2 < count; ++i2) {
                        this.requiredItemIds[i2] = stream.readShort();
                        this.requiredItemNames[i2] = GameCanvas.readString(stream);
                        // Masking reads the byte as unsigned, so -56 becomes 200.
                        this.requiredItemCounts[i2] = 255 & stream.readByte();
                        this.requiredItemTotals[i2] = 255 & stream.readByte();
                    }
                }
                if ((count = stream.readByte()) > 0) {
                    this.rewardIds = new short[count];
                    this.rewardLabels = new String[count];
                    this.rewardTypes = new byte[count];
                    this.rewardCounts = new byte[count];
                    for (int i2 = 0; i2 < count; ++i2) {
                        this.rewardIds[i2] = stream.readShort();
                        this.rewardLabels[i2] = GameCanvas.readString(stream);
                        this.rewardTypes[i2] = stream.readByte();
                        this.rewardCounts[i2] = stream.readByte();
                    }
                }
                // For status 4 or 10, the text is copied from the first registered quest with the
                // same id; status 4 also takes that quest's status, while 10 is kept.
                if (this.status == 4 || this.status == 10) {
                    for (int i3 = 0; i3 < registry.size(); ++i3) {
                        Quest quest;
                        if ((quest = (Quest)registry.elementAt(i3)).id == this.id) {
                            this.name = quest.name;
                            this.summary = quest.summary;
                            this.goal = quest.goal;
                            if (this.status != 10) {
                                this.status = quest.status;
                            }
                            break;
                        }
                    }
                }
                this.showInfo();
                return;
            }
            // Mirrors updatePhase: an accepted quest applies its phase only when this reply
            // arrives.
            if (packetType == 42 && this.accepted) {
                this.changeState(this.phase);
            }
            return;
        } catch (Exception e2) {
            return;
        }
    }
}
