/*
 * Holds four-byte header templates and a 124-row action table, and expands a row index sq into
 * five-byte entries added to an Npc's Vectors. Each actionTable row pairs a template with a
 * two-int cooldown counter and a byte, and tickAllCooldowns runs tickCooldown over those counters.
 * queueActionEffects first adds an optional pose prefix chosen from npc.unitKind, flagTable and
 * npc.animState. It then routes the row's own entry by sq to npc.sounds, npc.options or the
 * target's actions. All entries come from appendPacket, so they share one layout: the template
 * bytes with the second one offset, then the index byte.
 */
import java.util.Vector;

/**
 * Static tables and helpers that turn a table index (sq) into 5-byte entries queued on an Npc.
 * actionTable, argCountTable and flagTable each have 124 entries, one per sq value.
 */
public final class PacketBuilder {
	public static byte[] msgTemplateZeroSix;
	/**
	 * appendPacket copies bytes 0, 2 and 3 of a template unchanged and offsets only byte 1, so the
	 * -8 pairs in the Flag templates and the zeros in the others reach the queued entries as they
	 * are.
	 */
	public static final byte[] msgTemplateZeroEleven = {0,0x0B,0,0};
	public static final byte[] msgTemplateZeroFourteen = {0,0x0E,0,0};
	public static final byte[] msgTemplateZeroEight = {0,0x08,0,0};
	/**
	 * Used by rows 81 and 121 to 123, whose counters are {0, 0}. Because both values match,
	 * tickCooldown never changes them.
	 */
	public static final byte[] msgTemplateTenZero = {0xA,0,0,0};
	public static final byte[] msgTemplateTwoZero = {2,0,0,0};
	public static final byte[] msgTemplateTwoOneFlag = {2,1,-8,-8};
	public static final byte[] msgTemplateTwoTwoFlag = {2,2,-8,-8};
	public static final byte[] msgTemplateTwoThreeFlag = {2,3,-8,-8};
	public static final byte[] msgTemplateTwoFour = {2,4,0,0};
	public static final byte[] msgTemplateTwoFive = {2,5,0,0};
	public static final byte[] msgTemplateTwoSix = {2,6,0,0};
	public static final byte[] msgTemplateTwoSeven = {2,7,0,0};
	public static final byte[] msgTemplateSixZeroFlag = {6,0,-8,-8};
	public static final byte[] msgTemplateSixOneFlag = {6,1,-8,-8};
	public static final byte[] msgTemplateSixTwoFlag = {6,2,-8,-8};
	public static final byte[] msgTemplateSixThree = {6,3,0,0};
	public static final byte[] msgTemplateSixFour = {6,4,0,0};
	public static final byte[] msgTemplateFiveZero = {5,0,0,0};
	public static final byte[] msgTemplateFiveThree = {5,3,0,0};
	public static final byte[] msgTemplateFiveFourFlag = {5,4,-8,-8};
	public static final byte[] msgTemplateFiveFiveFlag = {5,5,-8,-8};
	public static final byte[] msgTemplateFourZero = {4,0,0,0};
	public static final byte[] msgTemplateFourThreeFlag = {4,3,-8,-8};
	public static final byte[] msgTemplateFourFourFlag = {4,4,-8,-8};
	public static final byte[] msgTemplateFourFiveFlag = {4,5,-8,-8};
	public static final byte[] msgTemplateThreeZero = {3,0,0,0};
	public static final byte[] msgTemplateThreeThree = {3,3,0,0};
	public static final byte[] msgTemplateThreeSix = {3,6,0,0};
	public static final byte[] msgTemplateThreeSeven = {3,7,0,0};
	public static final byte[] msgTemplateThreeTenFlag = {3,10,-8,-8};
	public static final byte[] msgTemplateElevenZero = {11,0,0,0};
	public static final byte[] msgTemplateElevenThreeFlag = {11,3,-8,-8};
	public static final byte[] msgTemplateElevenFour = {11,4,0,0};
	public static final byte[] msgTemplateElevenFiveFlag = {11,5,-8,-8};
	public static final byte[] msgTemplateElevenSeven = {11,7,0,0};
	public static final byte[] msgTemplateElevenSix = {11,6,0,0};
	public static final byte[] msgTemplateTwelveZero = {12,0,0,0};
	public static final byte[] msgTemplateTwelveThreeFlag = {12,3,-8,-8};
	public static final byte[] msgTemplateTwelveFour = {12,4,0,0};
	public static final byte[] msgTemplateTwelveFive = {12,5,0,0};
	public static final byte[] msgTemplateTwelveSix = {12,6,0,0};
	public static final byte[] msgTemplateThirteenZero = {13,0,0,0};
	public static final byte[] msgTemplateThirteenThreeFlag = {13,3,-8,-8};
	public static final byte[] msgTemplateThirteenFour = {13,4,0,0};
	public static final byte[] msgTemplateThirteenSeven = {13,7,0,0};
	public static final byte[] msgTemplateThirteenEight = {13,8,0,0};
	public static final byte[] msgTemplateThirteenNine = {13,9,0,0};
	public static final byte[] msgTemplateThirteenEleven = {13,11,0,0};
	public static final byte[] msgTemplateThirteenFourteen = {13,14,0,0};
	public static final byte[] msgTemplateThirteenFifteen = {13,15,0,0};
	public static final byte[] msgTemplateThirteenSeventeen = {13,17,0,0};
	public static final byte[] msgTemplateFourteenZero = {14,0,0,0};
	public static final byte[] msgTemplateFourteenThreeFlag = {14,3,-8,-8};
	public static final byte[] msgTemplateFourteenFour = {14,4,0,0};
	public static final byte[] msgTemplateFourteenFive = {14,5,0,0};
	public static final byte[] msgTemplateFourteenEight = {14,8,0,0};
	public static final byte[] msgTemplateFourteenNine = {14,9,0,0};
	public static final byte[] msgTemplateFourteenEleven = {14,11,0,0};
	public static final byte[] msgTemplateFourteenThirteen = {14,13,0,0};
	public static final byte[] msgTemplateFourteenFourteen = {14,14,0,0};
	public static final byte[] msgTemplateFourteenFifteen = {14,15,0,0};
	public static final byte[] msgTemplateFourteenSeventeen = {14,17,0,0};
	public static final byte[] msgTemplateEightZero = {8,0,0,0};
	public static final byte[] msgTemplateNineZero = {9,0,0,0};
	/**
	 * Shared by rows 5, 8, 25, 28, 32, 69, 74 and 88, which fall into four different switch cases,
	 * so the same header can end up on npc.sounds, npc.options or a target's actions.
	 */
	public static final byte[] msgTemplateNineFortySeven = {9,47,0,0};
	public static final byte[] msgTemplateOneZero = {1,0,0,0};
	public static final byte[] msgTemplateOneOne = {1,1,0,0};
	public static final byte[] msgTemplateOneTwo = {1,2,0,0};
	/**
	 * queueActionEffects puts this ahead of the row entry in the first target case, in cases 5,
	 * 25, 28, 45 and 8, and in the no-target sound group. It passes action and direction 0 and
	 * index byte -1, so its second byte stays 3.
	 */
	public static final byte[] msgTemplateOneThree = {1,3,0,0};
	public static final byte[] msgTemplateOneSeven = {1,7,0,0};
	public static final byte[] msgTemplateOneFive = {1,5,0,0};
	public static final byte[] msgTemplateOneSix = {1,6,0,0};
	public static final byte[] msgTemplateOneFour = {1,4,0,0};
	public static final byte[] msgTemplateOneEight = {1,8,0,0};
	public static final byte[] msgTemplateOneNine = {1,9,0,0};
	public static final byte[] msgTemplateOneTenFlag = {1,10,-8,-8};
	public static final byte[] msgTemplateOneElevenFlag = {1,11,-8,-8};
	public static final byte[] msgTemplateSevenZero = {7,0,0,0};
	public static final byte[] msgTemplateOneHundredElevenZero = {111,0,0,0};

	static {
		// This field is not final, so any reassignment changes what queueActionEffects queues for
		// unitKind 1 from then on.
		msgTemplateZeroSix = new byte[] {0x0,0x6,0x0,0x0};
	}
	
	/**
	 * Has 124 entries, the same as actionTable, and must be kept in step when rows are added.
	 */
	public static final byte[] argCountTable = new byte[]{
		2, 2, 2, 2, 2, 4, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 
		0, 2, 2, 2, 2, 4, 2, 2, 1, 1, 2, 1, 2, 0, 0, 0, 0, 0, 0, 0,
		0, 2, 2, 2, 1, 2, 2, 2, 1, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 
		0, 2, 1, 2, 2, 1, 2, 2, 1, 1, 2, 2, 2, 2, 1, 2, 2, 1, 1, 2, 
		2, 2, 2, 2, 2, 2, 1, 2, 1, 1, 1, 2, 2, 2, 2, 0, 0, 0, 0, 0, 
		2, 1, 2, 1, 2, 2, 1, 1, 2, 2, 2, 2, 1, 2, 2, 2, 1, 2, 2, 2, 
		2, 2, 2, 2};
	
	/**
	 * queueActionEffects reads this by sq after checking only actionTable's bounds, so it must never
	 * be shorter than actionTable (124). A zero entry gives a unitKind 0 or 3 npc the
	 * ZeroEleven/ZeroFourteen prefix.
	 */
	public static final byte[] flagTable = new byte[]{
		0, 0, 0, 0, 6, 0, 1, 1, 0, 1, 1, 1, 1, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 1, 0, 1,
		2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 4, 0,
		1, 3, 0, 1, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
		0, 5, 5, 5, 5, 5, 5, 0, 0, 0, 1, 1, 1, 1, 1, 10,
		10, 1, 1, 1, 0, 0, 1, 7, 1, 1, 1, 8, 9, 9, 8, 0,
		0, 0, 0, 0, 0, 1, 0, 5, 5, 5, 5, 5, 5, 0, 0, 0,
		1, 0, 4, 0, 1, 3, 0, 1, 5, 1, 1, 1};
	
	/**
	 * Rows are addressed by sq (0 to 123). The all-null rows are never handed to appendPacket by
	 * queueActionEffects. Many rows share one template array, so changing a template's bytes changes
	 * every row that uses it. Each row has its own int[], so the counters are independent.
	 */
	public static Object[][] actionTable = { 
		{null, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateFiveZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateFiveFiveFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateFiveFourFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoOneFlag, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateNineFortySeven, new int[] { 8000, 8000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoSix, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoFive, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateNineFortySeven, new int[] { 5000, 5000 }, Byte.valueOf((byte)0)}, 
		{msgTemplateTwoZero, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoFive, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoSix, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoFive, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{msgTemplateThreeZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateThreeSix, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoTwoFlag, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoThreeFlag, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateNineFortySeven, new int[] { 8000, 8000 }, Byte.valueOf((byte)4)},
		{msgTemplateThreeTenFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateThreeSeven, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateNineFortySeven, new int[] { 5000, 5000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoZero, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateThreeThree, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateTwoSix, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateNineFortySeven, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{msgTemplateSixZeroFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateSixOneFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateSixTwoFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoFive, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoFour, new int[] { 15000, 15000 }, Byte.valueOf((byte)4)},
		{msgTemplateFiveThree, new int[] { 500, 500 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoSeven, new int[] { 90000, 90000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoFive, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateSixThree, new int[] { 500, 500 }, Byte.valueOf((byte)4)},
		{msgTemplateOneTenFlag, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateOneElevenFlag, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{msgTemplateSixFour, new int[] { 16000, 16000 }, Byte.valueOf((byte)4)},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{msgTemplateFourZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateTwoSix, new int[] { 120000, 120000 }, Byte.valueOf((byte)0)}, 
		{msgTemplateFourThreeFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourFourFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoFive, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoFive, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoTwoFlag, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoZero, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateNineFortySeven, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoThreeFlag, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourFiveFlag, new int[] { 15000, 15000 }, Byte.valueOf((byte)4)},
		{msgTemplateElevenZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateElevenThreeFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateNineFortySeven, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateElevenFour, new int[] { 30000, 30000 }, Byte.valueOf((byte)2)},
		{msgTemplateElevenFiveFlag, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoOneFlag, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoSix, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateElevenSeven, new int[] { 30000, 30000 }, Byte.valueOf((byte)2)},
		{msgTemplateElevenSix, new int[] { 30000, 30000 }, Byte.valueOf((byte)2)}, 
		{msgTemplateTenZero, new int[] { 0, 0 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoSeven, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateOneTenFlag, new int[] { 60000, 60000 }, Byte.valueOf((byte)2)},
		{msgTemplateTwelveZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateTwelveThreeFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateTwoSix, new int[] { 60000, 60000 }, Byte.valueOf((byte)0)},
		{msgTemplateTwelveFour, new int[] { 5000, 5000 }, Byte.valueOf((byte)2)},
		{msgTemplateNineFortySeven, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoFive, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwoSix, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateTwelveFive, new int[] { 40000, 40000 }, Byte.valueOf((byte)2)},
		{msgTemplateTwelveSix, new int[] { 20000, 20000 }, Byte.valueOf((byte)2)},
		{msgTemplateOneTenFlag, new int[] { 20000, 20000 }, Byte.valueOf((byte)2)},
		{msgTemplateOneTenFlag, new int[] { 40000, 40000 }, Byte.valueOf((byte)2)}, 
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{null, null, null},
		{msgTemplateThirteenZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)2)},
		{msgTemplateThirteenNine, new int[] { 120000, 120000 }, Byte.valueOf((byte)0)},
		{msgTemplateThirteenThreeFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateThirteenSeven, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateThirteenFour, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{msgTemplateThirteenEight, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateThirteenFifteen, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateThirteenFourteen, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateThirteenSeventeen, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)}, 
		{msgTemplateThirteenEleven, new int[] { 15000, 15000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenZero, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenThreeFlag, new int[] { 2000, 2000 }, Byte.valueOf((byte)4)}, 
		{msgTemplateFourteenFifteen, new int[] { 30000, 30000 }, Byte.valueOf((byte)0)},
		{msgTemplateFourteenFive, new int[] { 15000, 15000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenFourteen, new int[] { 500, 500 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenEight, new int[] { 90000, 90000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenNine, new int[] { 500, 500 }, Byte.valueOf((byte)0)},
		{msgTemplateFourteenFour, new int[] { 500, 500 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenSeventeen, new int[] { 60000, 60000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenEleven, new int[] { 30000, 30000 }, Byte.valueOf((byte)4)},
		{msgTemplateFourteenThirteen, new int[] { 20000, 20000 }, Byte.valueOf((byte)4)},
		{msgTemplateTenZero, new int[] { 0, 0 }, Byte.valueOf((byte)0)}, {msgTemplateTenZero, new int[] { 0, 0 }, Byte.valueOf((byte)0)}, {msgTemplateTenZero, new int[] { 0, 0 }, Byte.valueOf((byte)0)} 
	};
	// actionTable[] structure: {array, limit, flag}
	public static int[] globalCooldown = new int[]{ 2000, 2000 };

	// counts limit[0] down by amount and resets it to limit[1] once it runs out
	public static void tickCooldown(int amount, int[] limit) {
		// An idle counter is one whose current value equals its reset value. Each row's counter
		// starts that way, and nothing in this class lowers limit[0], so a countdown only runs
		// after other code sets limit[0] below limit[1].
		if(limit[0] == limit[1]) return;
		
		// Example with limit {1200, 2000}: amount 500 gives 700, then 200. A further 500 is at
		// least 200, so limit[0] resets to 2000 and the counter is idle again. An amount exactly
		// equal to the remaining value also resets rather than reaching 0.
		limit[0] = limit[0] <= amount ? limit[1] : limit[0] - amount;
	}
	
	/**
	 * Idle counters are passed to tickCooldown too and return at once, so on a call only counters
	 * already lowered below their reset value move.
	 */
	public static void tickAllCooldowns(int amount) {
		// Rows with a null counter are skipped. globalCooldown is not in the table, so it is never
		// reduced here.
		for(int i = 0; i<actionTable.length; i++) // reduce all counters
			if(actionTable[i][1] != null) 
				tickCooldown(amount, (int[]) actionTable[i][1]);
	}
	
// the second header byte is offset by action and direction; the table index is appended
public static void appendPacket(Vector buffer, byte[] header, byte action, byte dir, byte sq) {
	// Example: header {2,5,0,0}, action 1, dir 2 and sq 7 give {2, 34, 0, 0, 7}, since 5 + 1 +
	// 2*14 = 34. The sum is cast to byte, so a total above 127 wraps to a negative value. A new
	// array is built on each call, so later changes to a template's bytes leave queued entries as
	// they were.
	buffer.addElement(new byte[]{header[0],  (byte)(header[1]+action+dir*14), header[2], header[3], sq});
}

/**
 * Queues the entries for row sq onto the npc's vectors. First comes an optional prefix on
 * npc.poseQueue, chosen by npc.unitKind. Then comes the row's own entry, on a vector chosen by sq.
 * An out-of-range sq queues nothing.
 */
public static void queueActionEffects(Npc npc, int sq, int action) {
	// This guards both actionTable and flagTable. A valid sq is at most 123, so the (byte)sq casts
	// below keep its value.
	if(sq > actionTable.length-1 || sq < 0) {
			return;
	}
	
	// Only the template in column 0 is read here. The row's counter and third byte play no part in
	// what this method queues.
	Object[] p = actionTable[sq];
	byte[] m = null;
	// Row 0 has a null template as well. sq 0 has no case in the switch, so for it only the prefix
	// below is queued.
	if(p[0] != null) {
		m = (byte[]) p[0];
	}
	// A unitKind other than 0, 1 or 3 gets no prefix at all.
	if(npc.unitKind == 0x3 || npc.unitKind == 0x0) {
		// sq 0 always takes the single ZeroEight entry, whatever flagTable[0] holds. For any other
		// sq, a nonzero flagTable entry means no prefix. Example: flagTable[6] is 1, so sq 6 adds
		// nothing to poseQueue for these unit kinds.
		if(sq != 0) {
			if(PacketBuilder.flagTable[sq] == 0) {
				if(npc.unitKind == 0x3 || npc.unitKind == 0x0) {
					// animState 0x5A through 0x5E inclusive queues one ZeroEleven entry and any
					// other value queues eight. Together with the ZeroFourteen entry, the prefix
					// is therefore either two or nine entries long.
					if(npc.animState >= 0x5A && npc.animState <= 0x5E) {
						appendPacket(npc.poseQueue, PacketBuilder.msgTemplateZeroEleven, (byte)action, npc.direction, (byte)sq);
					} else {
						for(int z = 0; z < 8; z++) {
							appendPacket(npc.poseQueue, PacketBuilder.msgTemplateZeroEleven, (byte)action, npc.direction, (byte)sq);
						}
					}
				} else {
					for(int z = 0; z < 8; z++) {
						appendPacket(npc.poseQueue, PacketBuilder.msgTemplateZeroEleven, (byte)action, npc.direction, (byte)sq);
					}
				}
				// Example for sq 1 (flagTable[1] is 0), action 0, direction 2 and animState 0:
				// poseQueue gains eight {0, 39, 0, 0, 1} entries, then one {0, 42, 0, 0, 1}, since
				// 11 + 0 + 2*14 = 39 and 14 + 28 = 42.
				appendPacket(npc.poseQueue, PacketBuilder.msgTemplateZeroFourteen, (byte)action, npc.direction, (byte)sq);
			}
		} else {
			// The same offset rule applies, so with action 0 and direction 1 this entry is {0, 22,
			// 0, 0, 0}.
			appendPacket(npc.poseQueue, PacketBuilder.msgTemplateZeroEight, (byte)action, npc.direction, (byte)sq);
		}
	} else if(npc.unitKind == 0x1) {
			// A unitKind 1 npc gets this one entry for every in-range sq, including 0 and the
			// indexes with no case below, without any flagTable or animState check.
			appendPacket(npc.poseQueue, PacketBuilder.msgTemplateZeroSix, (byte)action, npc.direction, (byte)sq);
	}
	// The prefix entries are already queued by this point. A return below for a null template
	// leaves them in npc.poseQueue.
	switch(sq) {
		// Indexes with no case here, namely 0, 13 to 20, 33 to 40, 53 to 60, 95 to 99 and 121 to
		// 123, queue only the prefix. In this first group both entries need npc.targetNpc.
		case 2:
		case 3:
		case 22:
		case 26:
		case 41:
		case 42:
		case 43:
		case 47:
		case 50:
		case 63:
		case 64:
		case 73:
		case 76:
		case 82:
		case 85:
		case 102:
		case 111:
		case 115:
		case 118: {
			// Returning skips both entries for this group, yet whatever prefix was queued above
			// stays in npc.poseQueue.
			if(npc.targetNpc == null) return;
			// The OneThree entry carries -1 (0xFF) in its index byte and goes to npc.sounds. The
			// row entry itself goes to targetNpc.actions.
			appendPacket(npc.sounds, PacketBuilder.msgTemplateOneThree, (byte)0, (byte)0, (byte)-1);
			// Example for sq 2 with a target: npc.sounds gains {1, 3, 0, 0, -1} and the target's
			// actions gain {5, 5, -8, -8, 2}.
			appendPacket(npc.targetNpc.actions, m, (byte)0, (byte)0, (byte)sq);
		} break;
		// The same null-target rule as the group above applies, but only the row entry is queued,
		// on the target's actions, with no OneThree entry on npc.sounds.
		case 4:
		case 23:
		case 24:
		case 46:
		case 49:
		case 51:
		case 52:
		case 66:
		case 67:
		case 70:
		case 71:
		case 75:
		case 79:
		case 80:
		case 83:
		case 87:
		case 91:
		case 92:
		case 93:
		case 94:
		case 105:
		case 108:
		case 114:
		case 117:
		case 119:
		case 120: {
			if(npc.targetNpc == null) return;
			// sq 4, for example, puts {2, 1, -8, -8, 4} on the target's actions.
			appendPacket(npc.targetNpc.actions, m, (byte)0, (byte)0, (byte)sq);
		} break;
		case 5:
		case 25: 
		case 28: {
			// && binds tighter than ||, so npc.sounds is used when targetNpc is null or its
			// unitKind is neither 0 nor 3. Short-circuiting keeps a null targetNpc from being
			// dereferenced.
			if(npc.targetNpc == null || npc.targetNpc.unitKind != 0 && npc.targetNpc.unitKind != 3) {
				// This branch also covers a target whose unitKind is 1 or any value besides 0 and
				// 3.
				appendPacket(npc.sounds, PacketBuilder.msgTemplateOneThree, (byte)0, (byte)0, (byte)-1);
				appendPacket(npc.sounds, m, (byte)0, (byte)0, (byte)sq);
			} else {
				// Both branches queue the OneThree entry on npc.sounds and differ only in where
				// the row entry goes. These three cases never return early, so a missing target
				// still yields both entries.
				appendPacket(npc.sounds, PacketBuilder.msgTemplateOneThree, (byte)0, (byte)0, (byte)-1);
				appendPacket(npc.targetNpc.actions, m, (byte)0, (byte)0, (byte)sq);
			}
		} break;
		// With action and direction both 0, these entries are exact copies of the template
		// followed by sq. For example, sq 6 gives {2, 6, 0, 0, 6}.
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
		case 12:
		case 29:
		case 31:
		case 44:
		case 48:
		case 62:
		case 65:
		case 68:
		case 69:
		case 74:
		case 77:
		case 78:
		case 86:
		case 88:
		case 89:
		case 90:
		case 101:
		case 103:
		case 106:
		case 107:
		case 112:
		case 116: {
			// This group has no targetNpc check, and its entries go to npc.options.
			appendPacket(npc.options, m, (byte)0, (byte)0, (byte)sq);
		} break;
		// This case needs a target, yet it queues its row entry on npc.sounds rather than the
		// target's actions, and it adds no OneThree entry.
		case 32: {
			if(npc.targetNpc == null) return;
			appendPacket(npc.sounds, m, (byte)0, (byte)0, (byte)sq);
		} break;
		// This case needs a target like the first group, but both entries go to npc.sounds.
		case 45: {
			if(npc.targetNpc == null) return;
			appendPacket(npc.sounds, PacketBuilder.msgTemplateOneThree, (byte)0, (byte)0, (byte)-1);
			appendPacket(npc.sounds, m, (byte)0, (byte)0, (byte)sq);
		} break;
		// No target is needed. This group is the only one whose row entry is offset by action:
		// action 2 turns sq 1's template {5,0,0,0} into {5, 2, 0, 0, 1}.
		case 1:
		case 21:
		case 27:
		case 30:
		case 61:
		case 72:
		case 81:
		case 84:
		case 100:
		case 104:
		case 109:
		case 110:
		case 113: {
			appendPacket(npc.sounds, PacketBuilder.msgTemplateOneThree, (byte)0, (byte)0, (byte)-1);
			appendPacket(npc.sounds, m, (byte)action, (byte)0, (byte)sq);
		} break;
		// These are the same two entries as the group above, but action is passed as 0, so sq 8's
		// entry is {9, 47, 0, 0, 8} whatever action is.
		case 8: {
			appendPacket(npc.sounds, PacketBuilder.msgTemplateOneThree, (byte)0, (byte)0, (byte)-1);
			appendPacket(npc.sounds, m, (byte)0, (byte)0, (byte)sq);
		} break;
	}
}



}
