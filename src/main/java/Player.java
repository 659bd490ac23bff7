/*
 * Keeps two layers of player data: static fields for the logged-in account (self, the playerState
 * Npc, equipped slots, currencies, stat bonuses) and instance fields that describe any player, own
 * or other. Lookups go through getById, which checks self and then idCache; loadPlayer and fetch
 * add the player list and the parsed-reply cache on top. getStats creates an empty stats record
 * and queues a request through GameCanvas.eventDispatcher, and writePayload fills that request's
 * body with the uid. readPayload handles reply types 6, 7, 12 and 14, updates Player objects and
 * the matching Npc from GameOptions.findNpc, and stops silently on any exception.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Player implements PacketBody {

    public static int nextId;

    public static int scale = 1;

    public static Npc playerState = new Npc();

    public static int walkKey;

    public static int unreadMail = 0;

    public static String accountPassword = "";

    public static String accountName = "";

    /**
     * Own equipped items, one per equipment index; filled only from a type 6 reply about the own
     * player.
     */
    public static ItemData[] slots = new ItemData[8];

    public static int charm;

    public static int roundCount;

    public static int turnCount;

    public static int karma;

    public static int lastTime;

    public static int merit;

    public static int honor;

    public static String guildTitle = "";

    /**
     * The own player; uid -1 and self.uid both resolve to this object in getById and readPayload.
     */
    public static Player self = new Player();

    public static byte guildRank;

    public static int guildPrestige;

    public static int scrollX;

    public static byte guildLevel;

    public static int left;

    public static int guildTokens;

    public static int guildMerit;

    public static int guildActionPoints;

    public static int guildRecord;

    public static String spouse = "";

    public static String closeFriend = "";

    public static String mentor = "";

    public static String seniority = "";

    public static int offsetX;

    public static int coins;

    public static int credits;

    public static int bonus;

    public static int expCurrent;

    public static int expNext;

    public static int cultivation;

    public static int rankPoints;

    public static int questCursor;

    public static long lastSaved;

    public static String displayName = "?";

    public int uid = -1;

    public String nickname = "?";

    public String guildName = "";

    public String guild = "";

    public String eventTitle = "";

    public String title = "";

    public String martialPost = "";

    public byte gender;

    public byte classId;

    public byte figureId;

    public byte level;

    public byte flags;

    public int statusFlags;

    public PlayerStats stats;

    public byte characterLevel = 0;

    public int fullHp = 1;

    /**
     * -1 means the current value is not yet known; a type 7 reply replaces it with fullHp, and
     * currentMp uses the same sentinel.
     */
    public int currentHp = -1;

    public int fullMp = 1;

    public int currentMp = -1;

    public byte mountLook;

    public byte bodyType;

    public byte headType;

    public byte colorIndex;

    public static int comboPoints;

    public static boolean loggedIn;

    public static boolean busy;

    public static boolean hidden;

    public static boolean comboReady;

    public static boolean locked;

    public static boolean dirty;

    public static boolean visible;

    public static boolean enabled;

    public static boolean online;

    public boolean mounted;

    /**
     * Players parsed from type 6 replies, keyed by uid; readPayload never adds the own player
     * here.
     */
    public static ObjectMap cache = new ObjectMap(16);

    /**
     * Players registered by loadPlayer, keyed by uid; getById finds other players only through
     * this map.
     */
    public static ObjectMap idCache = new ObjectMap();

    /**
     * All six bonuses are zeroed whenever a type 6 reply about the own player arrives.
     */
    public static int strengthBonus;

    public static int constitutionBonus;

    public static int physiqueBonus;

    public static int insightBonus;

    public static int agilityBonus;

    public static int potentialBonus;

    public Player() {
    }

    /**
     * While self.uid still holds its initial -1, only id -1 reaches self. Any id missing from
     * idCache gives null, even when that player sits in cache.
     */
    public static Player getById(int id) {
        if (id == self.uid || id == -1) {
            return self;
        }
        Object obj;
        if ((obj = idCache.get(new Integer(id))) == null) {
            return null;
        }
        return (Player)obj;
    }

    /**
     * Assigns a fresh Npc to the shared static playerState, so each use of this constructor
     * replaces the own-character Npc that readPayload later updates.
     */
    public Player(int uid, int slotIndex) {
        this.uid = uid;
        playerState = new Npc();
        GameOptions.initNpc(playerState, 3, uid, slotIndex);
    }

    /**
     * Search order is: known id, then the player list, then the cache, then a new Player. Any
     * player found after the list step is registered in idCache and gets a null unnamedPlayerUids
     * entry.
     */
    public static Player loadPlayer(int uid) {
        Player player;
        if ((player = getById(uid)) == null) {
            for (int i = 0; i < GameCanvas.playerListItems.size(); ++i) {
                Player listed;
                // A player taken from the list is put in idCache too, so the next getById finds it
                // without a scan.
                if ((listed = (Player)GameCanvas.playerListItems.elementAt(i)).uid == uid) {
                    idCache.put(new Integer(uid), listed);
                    return listed;
                }
            }
            if (player == null) {
                if ((player = (Player)cache.get(new Integer(uid))) == null) {
                    (player = new Player()).uid = uid;
                }
                idCache.put(new Integer(uid), player);
                GameCanvas.unnamedPlayerUids.put(new Integer(uid), null);
            }
        }
        return player;
    }

    /**
     * Tries cache first, then getById, then a new Player; a new one is not stored in either map
     * here. getStats runs only on the non-cache path, so a type 6 request is queued only when that
     * player has no stats yet.
     */
    public static Player fetch(int uid) {
        Player player;
        if ((player = (Player)cache.get(new Integer(uid))) == null) {
            if ((player = getById(uid)) == null) {
                player = new Player();
            }
            player.uid = uid;
            player.getStats();
        }
        return player;
    }

    /**
     * Creates the record once and sends a type 6 request carrying this player. The reply is
     * handled by readPayload, which writes into the Player it finds in cache for that uid, or into
     * self.
     */
    public final PlayerStats getStats() {
        if (this.stats == null) {
            this.stats = new PlayerStats();
            GameCanvas.eventDispatcher.sendUnique(this, 6);
        }
        return this.stats;
    }

    /**
     * Every request type gets the same body: the uid as a four-byte big-endian int.
     */
    public final void writePayload(int type, DataOutputStream out) {
        try {
            out.writeInt(this.uid);
        } catch (Exception e) {
            return;
        }
    }

    public final void readPayload(int packetType, DataInputStream stream) {
        try {
            if (packetType == 6) {
                int playerId;
                Player player;
                // A missing entry for uid -1 or for self's uid resolves to self without caching;
                // any other uid gets a new cached Player, so later replies update the same object.
                if ((player = (Player)cache.get(new Integer(playerId = stream.readInt()))) == null) {
                    if (playerId == -1 || self.uid == playerId) {
                        player = self;
                    }
                    else {
                        (player = new Player()).uid = playerId;
                        cache.put(new Integer(playerId), player);
                    }
                }
                player.nickname = GameCanvas.readString(stream);
                player.guild = GameCanvas.readString(stream);
                player.classId = stream.readByte();
                player.gender = stream.readByte();
                if (player.stats == null) {
                    player.stats = new PlayerStats();
                }
                player.stats.jobClass = stream.readByte();
                player.characterLevel = stream.readByte();
                // Eight equipment ids are read for every player, so equipIds needs at least eight
                // entries; slots is written only when the reply is about the own player.
                for (int i2 = 0; i2 < 8; ++i2) {
                    player.stats.equipIds[i2] = stream.readInt();
                    ItemData item = ItemData.findById(player.stats.equipIds[i2]);
                    if (playerId != -1 && self.uid != playerId) {
                        continue;
                    }
                    slots[i2] = item;
                }
                player.fullHp = stream.readInt();
                player.currentHp = stream.readInt();
                player.fullMp = stream.readShort();
                player.currentMp = stream.readShort();
                // statValues needs at least 11 entries.
                for (int i3 = 0; i3 < 11; ++i3) {
                    player.stats.statValues[i3] = stream.readShort();
                }
                player.stats.titleText = GameCanvas.readString(stream);
                player.mountLook = stream.readByte();
                // A positive raw value is shifted up by 16, so raw 3 gives 19; zero or a negative
                // value gives 0.
                player.mountLook = (byte)(player.mountLook > 0 ? 16 + player.mountLook : 0);
                player.eventTitle = GameCanvas.readString(stream);
                player.title = GameCanvas.readString(stream);
                player.martialPost = GameCanvas.readString(stream);
                // Only the own player resets the stat bonuses and the shared state.
                if (playerId != -1 && self.uid != playerId) {
                    return;
                }
                playerState.mountLook = player.mountLook;
                strengthBonus = 0;
                constitutionBonus = physiqueBonus = insightBonus = agilityBonus = potentialBonus = 0;
                playerState.figureId = player.classId;
                playerState.uid = self.uid;
                return;
            }
            if (packetType == 7) {
                Player entry;
                Npc npc;
                // stream.read() yields one unsigned byte, so a reply carries 0 to 255 entries; at
                // end of stream it returns -1 and the loop does not run.
                for (int count = stream.read(), i = 0; i < count; ++i) {
                    int playerId = stream.readInt();
                    // loadPlayer finds or creates the Player and registers it in idCache.
                    entry = loadPlayer(playerId);
                    entry.nickname = GameCanvas.readString(stream);
                    entry.guildName = GameCanvas.readString(stream);
                    entry.guild = GameCanvas.readString(stream);
                    entry.classId = stream.readByte();
                    entry.characterLevel = stream.readByte();
                    entry.fullHp = stream.readInt();
                    entry.fullMp = stream.readShort();
                    // Only the -1 sentinel is replaced: fullHp 250 with currentHp -1 gives 250,
                    // while a known current value is kept even when it exceeds the new maximum.
                    entry.currentHp = entry.currentHp == -1 ? entry.fullHp : entry.currentHp;
                    entry.currentMp = entry.currentMp == -1 ? entry.fullMp : entry.currentMp;
                    if ((npc = GameOptions.findNpc(playerId)) != null) {
                        npc.figureId = entry.classId;
                    }
                }
                return;
            }
            if (packetType == 12) {
                // All four fields are read before the lookup, so the stream is consumed even when
                // the player is unknown.
                int playerId = stream.readInt();
                int newLevel = stream.readByte();
                int newFullHp = stream.readInt();
                int newFullMp = stream.readShort();
                Player target;
                // Only players reachable through getById, meaning self or idCache, are updated.
                if ((target = getById(playerId)) != null) {
                    target.uid = playerId;
                    Npc npc;
                    // A notice is appended only when characterLevel rises by exactly one.
                    if (newLevel - target.characterLevel == 1 && (npc = GameOptions.findNpc(playerId)) != null) {
                        PacketBuilder.appendPacket(npc.actions, PacketBuilder.msgTemplateNineZero, (byte)0, (byte)0, (byte)-1);
                    }
                    target.characterLevel = (byte)newLevel;
                    // the current value follows the maximum only while both are equal
                    if (target.fullHp == target.currentHp) {
                        // For example, fullHp 200 and currentHp 200 with newFullHp 240 give
                        // currentHp 240, while currentHp 150 would stay 150.
                        target.currentHp = newFullHp;
                    }
                    target.fullHp = newFullHp;
                    // currentMp follows fullMp under the same rule.
                    if (target.fullMp == target.currentMp) {
                        target.currentMp = newFullMp;
                    }
                    target.fullMp = newFullMp;
                    return;
                }
                return;
            }
            if (packetType != 14) {
                return;
            }
            Player target;
            Npc npc;
            int playerId = stream.readInt();
            int newCurrentHp = stream.readInt();
            int newCurrentMp = stream.readShort();
            int newStatusFlags = stream.readInt();
            if ((target = getById(playerId)) != null) {
                // inCombat on the own Npc is cleared when the packet is about the own player and
                // left unchanged for anyone else.
                playerState.inCombat = playerId != self.uid && playerState.inCombat;
                target.uid = playerId;
                target.currentHp = newCurrentHp;
                target.currentMp = newCurrentMp;
                target.statusFlags = newStatusFlags;
                // The on-map Npc copies the new hp and status flags and is then passed to
                // GameOptions.refreshNpc.
                if ((npc = GameOptions.findNpc(playerId)) != null) {
                    npc.currentHp = target.currentHp;
                    npc.statusFlags = target.statusFlags;
                    GameOptions.refreshNpc(npc);
                }
                // Raises fullHp to at least currentHp, so fullHp 40 with currentHp 100 becomes 100.
                target.fullHp = target.fullHp < target.currentHp ? target.currentHp : target.fullHp;
                return;
            }
            return;
        } catch (Exception e2) {
            return;
        }
    }
}
