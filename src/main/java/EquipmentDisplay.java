/*
 * Turns an item's packed char array attrValues into colour-tagged rows in Screen.listBox.
 * showItemInfo lists one item, and compareItems lists two items side by side, joined by " >> ".
 * Both take the name colour from colorForTitle and the category label from getTypeName. They
 * colour each stat bonus by passing getRangeIndex's level bracket and the stat position to
 * getRangeColor, which grades the bonus against STAT_TABLE. Each method that reads category masks
 * it to 0..255: 41..128 is equipment, and 61..108 plus 113..128 are suit items. canUseItem checks
 * level, then job class, then the GameCanvas potion cooldowns, and posts the matching event for
 * categories that have one.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Builds item tooltips and item comparisons as colour-tagged lines in Screen.listBox by decoding
 * the packed attrValues array, and checks whether an item may be used.
 */
public final class EquipmentDisplay {
    // 所有属性名称
    public static final String[] ATTR_NAMES_ALL = {
        "最大生命", "重击", "命中", "闪避", "攻击", "防御",
        "力量", "根骨", "慧心", "体魄", "身法"
    };

    // 基础属性名称
    public static final String[] ATTR_NAMES_BASE = {
        "力量", "根骨", "慧心", "体魄", "身法"
    };

    /**
     * showBonusList names values[i] with this array, so a values array passed there may hold at
     * most five entries. Its order differs from ATTR_NAMES_BASE: 身法 is third here and fifth there.
     */
    public static final String[] ATTR_BONUS_NAMES = {
        "力量+", "根骨+", "身法+", "体魄+", "慧心+"
    };

    /**
     * Names attrValues[5..10] on non-suit equipment. The position in this array is also the
     * STAT_TABLE column that getRangeColor uses for the bonus at attrValues[i + 23].
     */
    public static final String[] COMBAT_ATTR_NAMES = {
        "最大生命", "重击", "命中", "闪避", "攻击", "防御"
    };

    /**
     * Inclusive level brackets matched against attrValues[0]; the index of the matching row selects
     * the STAT_TABLE row.
     */
    public static final byte[][] RANGE_TABLE = {
        {35, 40}, {45, 50}, {55, 60}, {65, 70}, {75, 80}
    };

    /**
     * One row per RANGE_TABLE bracket and one column per COMBAT_ATTR_NAMES stat. Each entry is the
     * highest bonus that stat can reach in that bracket. Row n is the first row multiplied by n +
     * 1, so bracket 2 gives 重击 a maximum of 54.
     */
    public static final int[][] STAT_TABLE = {
        {100, 18, 9, 7, 5, 4}, {200, 36, 18, 14, 10, 8},
        {300, 54, 27, 21, 15, 12}, {400, 72, 36, 28, 20, 16},
        {500, 90, 45, 35, 25, 20}
    };

    /**
     * Colours for bonus grades 0, 1 and 2 as chosen by getRangeColor. A bonus exactly at its
     * STAT_TABLE maximum gets the last colour.
     */
    public static final String[] QUALITY_COLORS = {
        "00CD00", "00a0e9", "7A378B"
    };

    /**
     * Used for suit items in place of COMBAT_ATTR_NAMES, at the same six positions
     * attrValues[5..10].
     */
    public static final String[] PRIMARY_ATTR_NAMES = {
        "最大生命", "力量", "根骨", "慧心", "体魄", "身法"
    };

    /**
     * Names for attrValues[1..4].
     */
    public static final String[] COMBAT_EXTRA_NAMES = {
        "攻击", "防御", "重击", "闪避"
    };

    /**
     * Indexed by the low byte of attrValues[length-3].
     */
    public static final String[] BIND_STATE_NAMES = {
        "不绑定", "拾取绑定", "装备绑定", "已绑定"
    };

    /**
     * Indexed by getGemColorIndex. The last entry is used for any slot outside 0..10.
     */
    public static String[] GEM_COLOR_NAMES = {
        "红", "黄", "蓝", "绿", "?"
    };

    /**
     * Groups digits in threes, separated by a space, after an optional leading minus sign: 1234567
     * becomes "1 234 567" and -5000 becomes "-5 000".
     */
    public static String formatNumber(int value) 
    {
        StringBuffer result = new StringBuffer();
        if(value < 0) 
        {
            result.append("-");
            value = -value;
        }

        int strLen = Integer.toString(value).length();
        StringBuffer numStr = new StringBuffer(strLen);
        numStr.append(value);
        String numString = numStr.toString();
        // firstDigits is the width of the leading short group, for example 1 for 7 digits. It is 0
        // when the length is a multiple of three. In that case the i > 0 test stops a space from
        // being placed before the first digit, so 123456 becomes "123 456".
        int firstDigits = strLen % 3;

        for(int i = 0; i < strLen; i++) {
            if(i > 0 && i >= firstDigits && (i - firstDigits) % 3 == 0) {
                result.append(" ");
            }
            result.append(numString.substring(i, i + 1));
        }

        return result.toString();
    }

    public static void drawItemIcon(Graphics g, int sx, int sy, ItemData item) {
        // iconId is masked so it is read as an unsigned byte, 0..255.
        IconDraw.drawIcon(g, item.iconId & 0xFF, sx, sy, null);
    }

    /**
     * Grades a bonus against maxvalue = STAT_TABLE[rangeIndex][qualityIndex]. A bonus equal to
     * maxvalue gets grade 2. A bonus from maxvalue - (maxvalue - 1) / 2 up to maxvalue - 1 gets
     * grade 1. A bonus from 1 up to that lower limit gets grade 0. For maxvalue 18 the lower limit
     * is 18 - 8 = 10, so 18 gives grade 2, 10..17 give grade 1 and 1..9 give grade 0. Values of 0
     * or below, values above the maximum, and out-of-range indices all keep the grade 0 colour.
     */
    private static String getRangeColor(byte rangeIndex, byte qualityIndex, int value) {
        int colorIdx   = 0;
        String color = QUALITY_COLORS[0];

        if(rangeIndex >= 0 && rangeIndex < STAT_TABLE.length && qualityIndex >= 0 && qualityIndex < 
                STAT_TABLE[0].length) {
            int maxvalue = STAT_TABLE[rangeIndex][qualityIndex];
            if(value == maxvalue) {
                colorIdx = 2;
            }
            else if(value >= maxvalue-(maxvalue - 1)/2 && value <= maxvalue-1) {
                colorIdx = 1;
            }
            else if(value >= 1 && value < maxvalue-(maxvalue - 1)/2) {
                colorIdx = 0;
            }
            color = QUALITY_COLORS[colorIdx];
        }

        return color;
    }

    /**
     * Returns the first RANGE_TABLE row whose inclusive bounds hold the level in attrValues[0];
     * level 57 gives row 2. A level between brackets (for example 42), a level below 35 or above
     * 80, a non-equipment category or an empty array all return 0. That is the same index as the
     * first bracket, so those items are graded against the lowest STAT_TABLE row.
     */
    private  static byte getRangeIndex(ItemData item)
    {
        int itemCategory = item.category & 0xFF;
        byte rangeIndex = 0;

        if(item.attrValues != null && item.attrValues.length > 0 && itemCategory >= 41 && itemCategory <= 128) {
            int heroLevel = 0xFFFF & item.attrValues[0];
            for(byte i = 0; i < RANGE_TABLE.length; ++i)
                if(heroLevel >= RANGE_TABLE[i][0] && heroLevel <= RANGE_TABLE[i][1]) {
                    rangeIndex = i;
                    return rangeIndex;
                }

        }

        return rangeIndex;
    }

    /**
     * True only when the low byte of attrValues[length-3] is 2, the BIND_STATE_NAMES index of 装备绑定.
     * The array needs at least three entries.
     */
    public static boolean isBindOnEquip(ItemData item)
    {
        int itemCategory = item.category & 0xFF;
        if(itemCategory < 41 || itemCategory > 128)
            return false;
        if(item.attrValues == null)
            return false;
        int length = item.attrValues.length;
        if(length <= 0)
            return false;
        // Only the low byte is compared. The high byte, which holds the strengthen level, does not
        // affect the result.
        if(item.attrValues[length -3] != '\0' && (item.attrValues[length-3]&0xFF) == 2)
                return true;

        return false;
    }

    /**
     * Returns a hex colour for the first group of title words found, checked top to bottom, so a
     * title containing both 好汉的 and 宗师的 gets 40f651. The colour is ffffff when no word matches.
     * title must not be null, since indexOf is called on it directly.
     */
    public static String colorForTitle(String title) {
        String color = "ffffff";
        if(title.indexOf("好汉的") != -1) {
            color = "40f651";
        }
        else if(title.indexOf("义士的") != -1 || title.indexOf("破碎的") != -1 || title.indexOf("崩坏的") != -1 || title.indexOf("陈旧的") != -1 || title.indexOf("一等") != -1 || title.indexOf("一级") != -1) {
            color = "00ffff";
        }
        else if(title.indexOf("侠客的") != -1 || title.indexOf("二等") != -1 || title.indexOf("二级") != -1) {
            color = "00a0e9";
        }
        else if(title.indexOf("高手的") != -1 || title.indexOf("完整的") != -1 || title.indexOf("精致的") != -1 || title.indexOf("完美的") != -1 || title.indexOf("不凡的") != -1 || title.indexOf("三等") != -1 || title.indexOf("三级") != -1) {
            color = "eb40f6";
        }
        else if(title.indexOf("宗师的") != -1 || title.indexOf("四等") != -1 || title.indexOf("四级") != -1) {
            color = "f69140";
        }
        else if(title.indexOf("神秘的") != -1 || title.indexOf("五等") != -1 || title.indexOf("五级") != -1 || title.indexOf("六级") != -1 || title.indexOf("七级") != -1 || title.indexOf("八级") != -1) {
            color = "f7ec34";
        }
        return color;
    }

    /**
     * Returns 2 when the title contains any of the five words of colorForTitle's eb40f6 group,
     * otherwise 3 for 宗师的, otherwise 4 for 神秘的, and 0 for anything else. The 等 and 级 words that
     * colorForTitle also checks have no effect here. Because the level-2 words are tested first, a
     * title with both 高手的 and 宗师的 gives 2.
     */
    public static byte getTitleLevel(String title) {
        int level = 0;
        if(title.indexOf("高手的") == -1 && title.indexOf("完整的") == -1 && title.indexOf("精致的") == -1 && title.indexOf("完美的") == -1 && title.indexOf("不凡的") == -1) {
            if(title.indexOf("宗师的") != -1) {
                level = 3;
            }
            else if(title.indexOf("神秘的") != -1) {
                level = 4;
            }
        }
        else {
            level = 2;
        }

        return (byte) level;
    }

    /**
     * The first matching test wins. The job-specific pairs and 55/56 are checked before the
     * general 41..56 range, so 通用装备 is returned only for 41, 42 and 47..50. Categories that no
     * test covers, such as 6..15 or 25..40, get an empty string. The result is added as a line as
     * it is.
     */
    private static String getTypeName(ItemData item) {
        String name = "";
        int itemCategory = item.category & 0xFF;
        if(itemCategory == 1)
            name = "原料";
        else
        if(itemCategory == 2)
            name = "加血药";
        else
        if(itemCategory == 3)
            name = "内力药";
        else
        if(itemCategory == 4)
            name = "食物";
        else
        if(itemCategory == 16)
            name = "配方秘籍";
        else
        if(itemCategory == 17)
            name = "特殊物品";
        else
        if(itemCategory == 18)
            name = "任务物品";
        else
        if(itemCategory == 19)
            name = "任务物品(可交易)";
        else
        if(itemCategory == 20 || itemCategory == 5)
            name = "已绑定";
        else
        if(itemCategory == 21)
            name = "商城道具";
        else
        if(itemCategory == 22)
            name = "请帖";
        else
        if(itemCategory == 24)
            name = "兽魂";
        else
        if(itemCategory == 51 || itemCategory == 43)
            name = "南少林专用";
        else
        if(itemCategory == 52|| itemCategory == 44)
            name = "襄阳卫专用";
        else
        if(itemCategory == 53|| itemCategory == 45)
            name = "清风寨专用";
        else
        if(itemCategory == 54|| itemCategory == 46)
            name = "慕容府专用";
        else
        if(itemCategory == 57|| itemCategory == 59)
            name = "污衣帮专用";
        else
        if(itemCategory == 58|| itemCategory == 60)
            name = "六扇门专用";
        else
        if(itemCategory == 109|| itemCategory == 111)
            name = "逍遥宫专用";
        else
        if(itemCategory == 110|| itemCategory == 112)
            name = "神机营专用";
        else
        if(itemCategory == 55 || itemCategory == 56)
            name = "新手专用";
        else
        if(itemCategory >= 41 && itemCategory <= 56)
            name = "通用装备";
        else
        if(itemCategory >= 61 && itemCategory <= 68)
            name = "南少林套装";
        else
        if(itemCategory >= 69 && itemCategory <= 76)
            name = "襄阳卫套装";
        else
        if(itemCategory >= 77 && itemCategory <= 84)
            name = "清风寨套装";
        else
        if(itemCategory >= 85 && itemCategory <= 92)
            name = "慕容府套装";
        else
        if(itemCategory >= 93 && itemCategory <= 100)
            name = "污衣帮套装";
        else
        if(itemCategory >= 101 && itemCategory <= 108)
            name = "六扇门套装";
        else
        if(itemCategory >= 113 && itemCategory <= 120)
            name = "逍遥宫套装";
        else
        if(itemCategory >= 121 && itemCategory <= 128)
            name = "神机营套装";
        
        return name;
    }

    /**
     * Layout of attrValues as read here and in showItemInfo: [0] level, [1..4] COMBAT_EXTRA_NAMES
     * values, [5..10] six main stats, [11..21] gem values in ATTR_NAMES_ALL order, [22] socket
     * count in its high byte, [23..28] bonuses for [5..10]. The last three entries hold strengthen
     * level and bind state, current durability, and maximum durability. Non-suit items are read up
     * to index 28, so their array must have at least 29 entries.
     */
    public static void compareItems(ItemData curItem, ItemData otherItem)
    {
        String color = colorForTitle(curItem.itemName);
        // The title is set before any line is added. The name and type rows of both items are
        // written first, then the category checks decide whether stat rows follow.
        Screen.listBox.setTitle("<颜色ff00ff>当前装备");
        Screen.listBox.addLine("<颜色" + color + ">" + curItem.itemName);
        Screen.listBox.addLine("<颜色ffffff>" + getTypeName(curItem));
        color = colorForTitle(otherItem.itemName);
        Screen.listBox.addLine("<颜色ff00ff>比较装备");
        Screen.listBox.addLine("<颜色" + color + ">" + otherItem.itemName);
        Screen.listBox.addLine("<颜色ffffff>" + getTypeName(otherItem));
        int itemCategory = curItem.category & 0xFF;
        int otherCategory = otherItem.category & 0xFF;
        // For non-equipment, setTitle below replaces the name and type lines written above with
        // the message.
        if(itemCategory < 41 || itemCategory > 128 || otherCategory < 41 || otherCategory > 128)
        {
            Screen.listBox.setTitle("<颜色ff0000>不是装备无法比较！");
            return;
        }
        // Either item with a null or empty array ends the comparison after the name and type rows.
        if(curItem.attrValues == null || curItem.attrValues.length == 0) return;
        if(otherItem.attrValues == null || otherItem.attrValues.length == 0) return;
        Screen.listBox.addLine("<颜色ffffff>等级  " + (0xFFFF & curItem.attrValues[0]) + " >> " + (0xFFFF & otherItem.attrValues[0]));
        // Rows for attrValues[1..4] are skipped only when both items hold 0 there.
        for(int i = 0; i < 4; i++)
        {
            if(curItem.attrValues[i + 1] == '\0' && otherItem.attrValues[i + 1] == '\0') continue;
            Screen.listBox.addLine(COMBAT_EXTRA_NAMES[i] + " " + (0xFFFF & curItem.attrValues[i + 1]) + " >> " + (0xFFFF & otherItem.attrValues[i + 1]));
        }

        // both items are suit equipment, or both are not
        if((itemCategory >= 61 && itemCategory <= 108 || itemCategory >= 113 && itemCategory <= 128) && (otherCategory >= 61 && otherCategory <= 108 || otherCategory >= 113 && otherCategory <= 128) || (itemCategory < 61 || itemCategory >= 109 && itemCategory <= 112) && (otherCategory < 61 || otherCategory >= 109 && otherCategory <= 112))
        {
            for(int i = 0; i < 6; i++)
                if(curItem.attrValues[i + 5] != '\0' || otherItem.attrValues[i + 5] != '\0')
                {
                	String attrName = "";
                	String valueText = "";
                    // Because both items are of the same kind in this branch, testing curItem
                    // alone picks the name table for both.
                    if(itemCategory >= 61 && itemCategory <= 108 || itemCategory >= 113 && itemCategory <= 128)
                    {
                    	attrName = PRIMARY_ATTR_NAMES[i];
                    	valueText = String.valueOf((0xFFFF & curItem.attrValues[i + 5])) + " >> " + (0xFFFF & otherItem.attrValues[i + 5]);
                    } else
                    {
                    	attrName = COMBAT_ATTR_NAMES[i];
                        valueText = String.valueOf((0xFFFF & curItem.attrValues[i + 5]));
                        if(curItem.attrValues[i + 23] != '\0')
                        {
                            byte rangeIndex0 = getRangeIndex(curItem);
                            color = getRangeColor(rangeIndex0, (byte)i, 0xFFFF & curItem.attrValues[i + 23]);
                            // After the bonus, the colour tag returns to 40f651, so the following
                            // " >> " and the other item's value appear in the row colour and not
                            // in the grade colour.
                            valueText += ("<颜色" +color+">(+"+ (0xFFFF & curItem.attrValues[i + 23])+")<颜色40f651>");
                        }
                        String otherText = String.valueOf((0xFFFF & otherItem.attrValues[i + 5]));
                        if(otherItem.attrValues[i + 23] != '\0')
                        {
                            // Each item's bonus is graded against its own level bracket, so equal
                            // bonuses on items of different levels can get different colours.
                            byte rangeIndex = getRangeIndex(otherItem);
                            color = getRangeColor(rangeIndex, (byte)i, 0xFFFF & otherItem.attrValues[i + 23]);
                            otherText += ("<颜色" +color+">(+"+ (0xFFFF & otherItem.attrValues[i + 23])+")<颜色40f651>");
                        }
                        valueText += " >> " + otherText;
                    }
                    Screen.listBox.addLine("<颜色40f651>"+attrName +" "+ valueText);
                }
        } else
        {
            // For each stat position, the current item's row comes first with " >> 0", then the
            // other item's row with "0 >> ". Rows are added only for items whose value at that
            // position is nonzero.
            for(int i = 0; i < 6; i++)
            {
                if(curItem.attrValues[i + 5] != '\0')
                {
                	String attrName = "";
                	String valueText = "";
                    if(itemCategory >= 61 && itemCategory <= 108 || itemCategory >= 113 && itemCategory <= 128)
                    {
                    	attrName = PRIMARY_ATTR_NAMES[i];
                    	valueText = String.valueOf((0xFFFF & curItem.attrValues[i + 5]));
                    } else
                    {
                        attrName = COMBAT_ATTR_NAMES[i];
                        valueText = String.valueOf((0xFFFF & curItem.attrValues[i + 5]));
                        if(curItem.attrValues[i + 23] != '\0')
                        {
                            byte rangeIndex0 = getRangeIndex(curItem);
                            color = getRangeColor(rangeIndex0, (byte)i, 0xFFFF & curItem.attrValues[i + 23]);
                            valueText += ("<颜色" +color+">(+"+ (0xFFFF & curItem.attrValues[i + 23])+")<颜色40f651>");
                        }  
                    }
                     Screen.listBox.addLine("<颜色40f651>"+attrName +" "+ valueText+" >> 0");
                }
                if(otherItem.attrValues[i + 5] != '\0')
                {
                	String attrName = "";
                	String valueText = "";
                    if(otherCategory >= 61 && otherCategory <= 108 || otherCategory >= 113 && otherCategory <= 128)
                    {
                    	attrName = PRIMARY_ATTR_NAMES[i];
                    	valueText = String.valueOf((0xFFFF & otherItem.attrValues[i + 5]));
                    	Screen.listBox.addLine("<颜色40f651>"+attrName +" 0"+" >> "+valueText);
                    } else
                    {
                    	attrName = COMBAT_ATTR_NAMES[i];
                        valueText = String.valueOf((0xFFFF & otherItem.attrValues[i + 5]));
                        if(otherItem.attrValues[i + 23] != '\0')
                        {
                            byte rangeIndex = getRangeIndex(otherItem);
                            color = getRangeColor(rangeIndex, (byte)i, 0xFFFF & otherItem.attrValues[i + 23]);
                            valueText += ("<颜色" +color+">(+"+ (0xFFFF & otherItem.attrValues[i + 23])+")<颜色40f651>");
                        }
                        Screen.listBox.addLine("<颜色40f651>"+attrName +" 0"+" >> "+valueText);
                    }
                }
            }

        }
        // Gem rows for slots 11..21 are named by ATTR_NAMES_ALL and shown when either item has a
        // nonzero gem value in that slot.
        for(int i = 0; i < 11; i++)
            if(curItem.attrValues[i + 11] != '\0' || otherItem.attrValues[i + 11] != '\0')
                Screen.listBox.addLine("<颜色40f651>宝石 " + ATTR_NAMES_ALL[i] + " " + (0xFFFF & curItem.attrValues[i + 11]) + " >> " + (0xFFFF & otherItem.attrValues[i + 11]));

        // The tail entries are found from each array's own length, so strengthen, bind and
        // durability line up even when the two arrays differ in size.
        int curLen = curItem.attrValues.length;
        int otherLen = otherItem.attrValues.length;
        if(curItem.attrValues[curLen -3] != '\0' || otherItem.attrValues[otherLen-3] != '\0')
        {
            // attrValues are chars, so they are unsigned: shifting right by 8 yields the high byte
            // as a 0..255 strengthen level.
            Screen.listBox.addLine("<颜色ffffff>强化等级  " + (curItem.attrValues[curLen-3]>>8) + " >> " + (otherItem.attrValues[otherLen-3]>>8));
            // The low byte indexes BIND_STATE_NAMES, so it must be 0..3 for both items whenever
            // this row is printed.
            Screen.listBox.addLine("<颜色ffffff>" + BIND_STATE_NAMES[curItem.attrValues[curLen -3]&0xFF] + " >> " + BIND_STATE_NAMES[otherItem.attrValues[otherLen -3]&0xFF]);
        }
        // The durability row is printed for every compared pair, as current/maximum for each side.
        Screen.listBox.addLine("<颜色ffffff>耐久  " + (0xFFFF & curItem.attrValues[curLen -2]) + "/" + (0xFFFF & curItem.attrValues[curLen -1]) + " >> " + (0xFFFF & otherItem.attrValues[otherLen -2]) + "/" + (0xFFFF & otherItem.attrValues[otherLen -1]));
    }

    /**
     * para[0] must be the heading String and para[1] an int array of bonuses. Zero entries are
     * skipped: {3, 0, 0, 2, 0} gives the rows 力量+3 and 体魄+2.
     */
    public static void showBonusList(Object para[])
    {
        String s = (String)para[0];
        int values[] = (int[])para[1];
        Screen.listBox.setTitle(new StringBuffer().append("<颜色ffff00>").append(s).append("<颜色ffffff>").toString());
        for(int i = 0; i < values.length; i++)
            if(values[i] != 0)
                Screen.listBox.addLine(new StringBuffer().append("<颜色00CD00>").append(ATTR_BONUS_NAMES[i]).append(values[i]).append("<颜色ffffff>").toString());

    }

    public static void showItemInfo(int type, ItemData curItem)
    {
        String color = colorForTitle(curItem.itemName);
        // type -1 puts the coloured name in the title. type 0 sets the title 当前装备 and adds the
        // name as a line. type 1 adds 未装备 and the name as lines and leaves the title unchanged.
        // Any other type adds no name.
        if(type == -1)
            Screen.listBox.setTitle(new StringBuffer().append("<颜色").append(color).append(">").append(curItem.itemName).toString());
        else
        if(type == 0)
        {
            Screen.listBox.setTitle("<颜色ff00ff>当前装备");
            Screen.listBox.addLine(new StringBuffer().append("<颜色").append(color).append(">").append(curItem.itemName).toString());
        } else
        if(type == 1)
        {
            Screen.listBox.addLine("<颜色ff00ff>未装备");
            Screen.listBox.addLine(new StringBuffer().append("<颜色").append(color).append(">").append(curItem.itemName).toString());
        }
        int itemCategory = curItem.category & 0xFF;
        // Category 24 shows neither type nor price; its stats are read further down from strength,
        // constitution, physique, insight, agility, expCurrent and expNext instead of attrValues.
        if(itemCategory != 24 )
        Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>").append(getTypeName(curItem)).toString());
        char itemAttrValues[] = curItem.attrValues;
        // The price row shows curItem.attributes. Categories 21 and 24 have no price row.
        if(itemCategory != 21 && itemCategory != 24)
            Screen.listBox.addLine(new StringBuffer().append("价格  ").append(curItem.attributes).toString());

        // Medicines, food and equipment decode attrValues by position. All other categories
        // continue to the category 24 branch or the plain-text line at the end.
        if(itemCategory >= 2 && itemCategory <= 4 || itemCategory >= 41 && itemCategory <= 128)
        {
            if(itemAttrValues == null || itemAttrValues.length == 0)
                return;
            String cl = "ffffff";
            // The level turns red when it is above Player.self.characterLevel, the same value canUseItem
            // compares against.
            if((0xFFFF & itemAttrValues[0]) > Player.self.characterLevel)
                cl = "ff0000";
            Screen.listBox.addLine(new StringBuffer().append("<颜色").append(cl).append(">等级  ").append(0xFFFF & itemAttrValues[0]).append("<颜色ffffff>").toString());
            // Medicines keep their effect in attrValues[1]. Food keeps five ATTR_NAMES_BASE values
            // in [1..5] and its duration in [6]. Both return before the equipment rows.
            if(itemCategory == 2 || itemCategory == 3)
            {
                Screen.listBox.addLine(new StringBuffer().append("效果  +").append(0xFFFF & itemAttrValues[1]).toString());
                return;
            }
            if(itemCategory == 4)
            {
                for(int i = 0; i < 5; i++)
                    if(itemAttrValues[i + 1] != '\0')
                        Screen.listBox.addLine(new StringBuffer().append("<颜色55e947>").append(ATTR_NAMES_BASE[i]).append(" ").append(0xFFFF & itemAttrValues[i + 1]).toString());

                Screen.listBox.addLine(new StringBuffer().append("<颜色fdf656>持续时间  ").append(0xFFFF & itemAttrValues[6]).toString());
                return;
            }                         
            
            // The stat rows follow the layout described on compareItems: [1..4] first, then
            // [5..10] with the bonus from [i + 23] on non-suit items.
            for(int i = 0; i < 4; i++)
                if(itemAttrValues[i + 1] != '\0')
                    Screen.listBox.addLine(new StringBuffer().append(COMBAT_EXTRA_NAMES[i]).append(" ").append(0xFFFF & itemAttrValues[i + 1]).toString());

            for(int i = 0; i < 6; i++)
                if(itemAttrValues[i + 5] != '\0')
                {
                	StringBuffer line = new StringBuffer();
                    if(itemCategory >= 61 && itemCategory <= 108 || itemCategory >= 113 && itemCategory <= 128)
                    {
                    	line.append("<颜色40f651>").append(PRIMARY_ATTR_NAMES[i]).append(" ").append(0xFFFF & itemAttrValues[i + 5]);
                    } else
                    {
                    	line.append("<颜色40f651>").append(COMBAT_ATTR_NAMES[i]).append(" ").append(0xFFFF & itemAttrValues[i + 5]);
                        // Only non-suit equipment shows a bonus. Suit items print the bare value
                        // under PRIMARY_ATTR_NAMES.
                        if(itemAttrValues[i + 23] != '\0')
                        {
                            byte rangeIndex0 = getRangeIndex(curItem);
                            String bonusColor = getRangeColor(rangeIndex0, (byte)i, 0xFFFF & itemAttrValues[i + 23]);
                            line.append("<颜色" +bonusColor+">(+"+ (0xFFFF & itemAttrValues[i + 23])+")");
                        }  
                    }
                    Screen.listBox.addLine(line.toString());
                }
            if(itemAttrValues[22] != '\0')
            {
                // The high byte of attrValues[22] is the socket count. Each filled gem slot adds a
                // marker chosen by slot group (the same groups as getGemColorIndex), and the
                // remaining sockets get <增效0>: 2 gems in 5 sockets add 3 of them.
                int socketCount = itemAttrValues[22]>> 8;
                if(socketCount > 0)
                {
                    int gemcnt = 0;
                    String gemLine = "<颜色45f7f3>镶/孔  ";
                    // The marker for each filled slot is chosen by the same slot groups as
                    // getGemColorIndex: slots 6..10 get <增效14>, 4 and 5 get <增效16>, 1 and 3 get
                    // <增效18>, and 0 and 2 get <增效20>.
                    for(byte i = 0; i < 11; i++)
                    {
                        if(itemAttrValues[i + 11] == '\0')
                            continue;
                        if(i >= 6 && i <= 10)
                            gemLine = new StringBuffer().append(gemLine).append("<增效14>").toString();
                        else
                        if(i == 4 || i == 5)
                            gemLine = new StringBuffer().append(gemLine).append("<增效16>").toString();
                        else
                        if(i == 1 || i == 3)
                            gemLine = new StringBuffer().append(gemLine).append("<增效18>").toString();
                        else
                        if(i == 2 || i == 0)
                            gemLine = new StringBuffer().append(gemLine).append("<增效20>").toString();
                        gemcnt++;
                    }

                    for(int i = gemcnt; i < socketCount; i++)
                        gemLine = new StringBuffer().append(gemLine).append("<增效0>").toString();

                    
                    if(!gemLine.equals(""))
                        Screen.listBox.addLine(gemLine);
                }
            }
            // The gem colour comes from getGemColorIndex. Slot 0 (最大生命) maps to index 3, 绿, and
            // slot 6 (力量) maps to index 0, 红.
            for(int i = 0; i < 11; i++)
                if(itemAttrValues[i + 11] != '\0')
                    Screen.listBox.addLine(new StringBuffer().append("<颜色40f651>").append(GEM_COLOR_NAMES[getGemColorIndex(i)]).append("宝石 ").append(ATTR_NAMES_ALL[i]).append(" +").append(0xFFFF & itemAttrValues[i + 11]).toString());
            int len = itemAttrValues.length;
            // The strengthen level is shown only when its high byte is above 0. The bind name is
            // shown whenever the whole tail entry is nonzero, so its low byte must then be a valid
            // BIND_STATE_NAMES index.
            if(itemAttrValues[len -3] != '\0')
            {
                int strength_level = itemAttrValues[len -3] >> 8;
                int bind_state = itemAttrValues[len -3] & 0xFF;
                if(strength_level > 0)
                    Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>强化等级  ").append(strength_level).toString());
                if(bind_state >= 0)
                    Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>").append(BIND_STATE_NAMES[bind_state]).toString());
            }
            // Durability is printed red when the current value is 10 or less: 10/50 is red and
            // 11/50 is white.
            if((0xFFFF & itemAttrValues[len -2]) > 10)
                Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>耐久  ").append(0xFFFF & itemAttrValues[len -2]).append("/").append(0xFFFF & itemAttrValues[len -1]).toString());
            else
                Screen.listBox.addLine(new StringBuffer().append("<颜色ff0000>耐久  ").append(0xFFFF & itemAttrValues[len -2]).append("/").append(0xFFFF & itemAttrValues[len -1]).toString());
            return;
        }
        if(itemCategory == 24)
        {
            // Attribute rows appear only for positive values. The two experience rows are always
            // printed.
            if(curItem.strength > 0)
                Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>力量  <颜色00ff00>").append(curItem.strength).toString());
            if(curItem.constitution > 0)
                Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>根骨  <颜色00ff00>").append(curItem.constitution).toString());
            if(curItem.physique > 0)
                Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>体魄  <颜色00ff00>").append(curItem.physique).toString());
            if(curItem.insight > 0)
                Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>慧心  <颜色00ff00>").append(curItem.insight).toString());
            if(curItem.agility > 0)
                Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>身法  <颜色00ff00>").append(curItem.agility).toString());
            Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>当前经验  <颜色ffff00>").append(curItem.expCurrent).toString());
            Screen.listBox.addLine(new StringBuffer().append("<颜色ffffff>升级经验  <颜色ffff00>").append(curItem.expNext).toString());
            return;
        }       
        else
        {
            // For the remaining categories, a null or empty array means no line follows the type
            // and price rows.
            if(itemAttrValues == null || itemAttrValues.length == 0)
                return;
        }
        // Categories other than medicine, food, equipment and 24 keep plain text in attrValues,
        // printed as one line.
        Screen.listBox.addLine(new String(itemAttrValues));
    }

    /**
     * Checks run in a fixed order: level first, then job class, then a per-category action. Each
     * failure shows a red banner message and returns false, so a failed check triggers no event.
     * Categories 5 and 15..17 skip both the level and the job checks, because those checks apply
     * only to 2..4 and 41..128.
     */
    public static boolean canUseItem(ItemData item)
    {
        int itemCategory = item.category & 0xFF;
        if((itemCategory >= 2 && itemCategory <= 4) || (itemCategory >= 41 && itemCategory <= 128))
        {
            // attrValues[0] is read without a null check, so items in these categories must carry a
            // non-empty array.
            if((0xFFFF & item.attrValues[0]) > Player.self.characterLevel)
            {
                GameCanvas.topBannerPanel.showMessage("等级不够！", 0xFF0000);
                return false;
            }
            		// Suit categories map to job classes in blocks of eight. For 61..108 the job
            		// class is (category - 61) / 8 + 2, so 61..68 need job class 2 and 101..108
            		// need 7. For 113..128 it is (category - 113) / 8 + 8, so 113..120 need 8.
            		if(itemCategory >= 61 && itemCategory <= 108 )
            		{
//            			职业
            			if(Player.self.getStats().jobClass-2!=(itemCategory-61)/8)
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >= 113&& itemCategory <= 128)
            		{
//            			职业
            			if(Player.self.getStats().jobClass-2!=(itemCategory-113)/8+6)
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >= 51 && itemCategory <= 54)
            		{
//            			职业
            			if(Player.self.getStats().jobClass!=(itemCategory-49))
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >= 43 && itemCategory <= 46)
            		{
//            			职业
            			if(Player.self.getStats().jobClass!=(itemCategory-41))
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >=57 && itemCategory <= 58)
            		{
//            			职业
            			if(Player.self.getStats().jobClass!=(itemCategory-51))
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >=59 && itemCategory <= 60)
            		{
//            			职业
            			if(Player.self.getStats().jobClass!=(itemCategory-53))
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >=109 && itemCategory <= 110)
            		{
//            			职业
            			if(Player.self.getStats().jobClass!=(itemCategory-101))
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
            		else if(itemCategory >=111 && itemCategory <= 112)
            		{
//            			职业
            			if(Player.self.getStats().jobClass!=(itemCategory-103))
            			{
            				GameCanvas.topBannerPanel.showMessage("职业不相符！", 0xFF0000);
            				return false;
            			}
            		}
        }
        // Categories 4, 5, 15, 16 and 17 send event 78 with the item at once. Category 21 posts
        // event 117 with {1, itemId}. Categories 2 and 3 must pass a cooldown check before sending
        // event 78. Every other category, including all equipment, returns true without sending
        // anything.
        switch(itemCategory)
        {
        case 5: // '\005'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 4: // '\004'
            GameCanvas.eventDispatcher.sendUnique(item, 78);
            return true;

        case 21: // '\025'
            GameCanvas.postEvent(new int[] {
                1, item.itemId
            }, 117);
            return true;

        case 2: // '\002'
            if(itemCategory == 2)
            {
                // The potion is ready only when both counters are equal. Decrementing [0] starts
                // the cooldown, so {5, 5} becomes {4, 5} and a second use is refused while the two
                // differ.
                if(GameCanvas.hpPotionCooldown[0] == GameCanvas.hpPotionCooldown[1])
                    GameCanvas.hpPotionCooldown[0]--;
                else
                {
                    GameCanvas.topBannerPanel.showMessage("药品冷却中！", 0xFF0000);
                    return false;
                }
            }
            break;
        case 3: // '\003'
            break;
        default:
            return true;
        }
        if(itemCategory == 3)
        {
            // Same cooldown rule for category 3, using mpPotionCooldown.
            if(GameCanvas.mpPotionCooldown[0] == GameCanvas.mpPotionCooldown[1])
                GameCanvas.mpPotionCooldown[0]--;
            else
            {
                GameCanvas.topBannerPanel.showMessage("药品冷却中！", 0xFF0000);
                return false;
            }
        }
        GameCanvas.eventDispatcher.sendUnique(item, 78);
        return true;
    }



    /**
     * Each list is checked on its own, so one call can post both event 47 and the delayed event
     * 94.
     */
    public static void refreshPendingLists()
    {
        if(BasePanel.queuedItems.size() > 0)
            GameCanvas.postEvent(null, 47);
        if(BasePanel.pendingEntries.size() > 0)
            GameCanvas.postEventLater(null, 94);
    }

    /**
     * Maps a gem slot 0..10 to a GEM_COLOR_NAMES index: slots 6..10 give 0, 4 and 5 give 1, 1 and
     * 3 give 2, and 0 and 2 give 3. Any other slot gives 4, the last entry.
     */
    private static byte getGemColorIndex(int slot)
    {
        byte color = 0;
        if(slot >= 6 && slot <= 10)
            color = 0;
        else
        if(slot == 4 || slot == 5)
            color = 1;
        else
        if(slot == 1 || slot == 3)
            color = 2;
        else
        if(slot == 2 || slot == 0)
            color = 3;
        else
            color = 4;
        return color;
    }
}
