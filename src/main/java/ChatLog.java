import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling box of rich text lines. addLine wraps a text to the box width and keeps it as
 * display lines that still carry their inline tags; render parses the tags again while drawing:
 * <颜色rrggbb> colour, <定位n> pen x, <图标n>/<增效n> icon, <物品id数量n> item, <数量n> <金钱n>
 * <差值a,b> numbers, <交换数量n> trade slot, <线框w,k,x...> <线条w,k> frames and rules, and the
 * active elements <确定label> button, <选择n> choice, <输入文字text> <输入数字n> input fields,
 * <包裹> bag, <网址url> link, <角色name,id> player. Each active element is kept in buttons as
 * {int[]{type, x, line}, payload}; ActionHandler.handleCommand acts on the selected one.
 */
public final class ChatLog {
    public static int lineHeight = Math.max(font().getHeight() + 2, 16);

    // Lines kept at most without autoScroll, unless maxLines is more; older ones are dropped from the top.
    private static final int KEPT_LINES = 100;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int CURSOR_COLOR = 0xFFFF00;
    // Frames a banner message stays.
    private static final int BANNER_TICKS = 30;

    private static final String[] TAGS = {"\u989c\u8272", "\u5b9a\u4f4d", "\u56fe\u6807", "\u589e\u6548",
            "\u7269\u54c1", "\u6570\u91cf", "\u5dee\u503c", "\u91d1\u94b1", "\u4ea4\u6362\u6570\u91cf",
            "\u5305\u88f9", "\u786e\u5b9a", "\u9009\u62e9", "\u8f93\u5165\u6587\u5b57", "\u8f93\u5165\u6570\u5b57",
            "\u7f51\u5740", "\u89d2\u8272", "\u7ebf\u6846", "\u7ebf\u6761"};
    private static final int COLOR = 0, POS = 1, ICON = 2, GEM = 3, ITEM = 4, COUNT = 5, DIFF = 6, MONEY = 7,
            SLOT = 8, BAG = 9, BUTTON = 10, CHOICE = 11, TEXT = 12, DIGITS = 13, URL = 14, ROLE = 15,
            FRAME = 16, RULE = 17;
    // Entry type of each tag in buttons, -1 for tags that are only drawn.
    private static final int[] ENTRY_TYPES = {-1, -1, -1, -1, 0, -1, -1, -1, -1, 5, 3, 17, 2, 2, 1, 7, -1, -1};

    public int x;
    public int y;
    public int width;
    public int height;
    /** Height of the text area drawn, from setBounds; callers may shrink it. */
    public int contentHeight;
    /** Lines shown at once, from setBounds. */
    public int maxLines;
    /** Frame counter the callers use to time the box; drawBanner uses it per message. */
    public int ticks;
    /** Pixels the text is scrolled up within the top line. */
    public int scrollOffset;
    /** Pixels scrollUp and scrollDown move when no element is there to select. */
    public int scrollStep = lineHeight;
    /** First line shown, and the last line render showed whole. */
    public int topIndex;
    public int bottomIndex;
    /** Element the pointer was pressed on, -1 for none. */
    public int pressedIndex = -1;
    /** Selected element in buttons, and its {x, line}. */
    public int selectedIndex;
    public int cursorX = -1;
    public int cursorY = -1;
    /** Keep only the newest maxLines lines: older ones scroll out as lines are added. */
    public boolean autoScroll;
    /** Show the selection and take taps. */
    public boolean focused = true;
    public Vector lines = new Vector();
    public Vector buttons = new Vector();
    /** Menu whose pointer the box reads. */
    public MenuState owner;

    // Colour tag in force after the last line added; continued on the next line.
    private String color;

    public ChatLog(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /**
     * Flattens a text of several lines into one, for the one-line banner.
     */
    public static String flatten(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                sb.append(' ');
            } else if (c != '\r') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        contentHeight = height;
        maxLines = height / lineHeight;
        if (maxLines < 1) {
            maxLines = 1;
        }
    }

    /**
     * Empties the box: lines, elements, scroll and selection.
     */
    public void reset() {
        lines = new Vector();
        buttons = new Vector();
        topIndex = 0;
        bottomIndex = 0;
        scrollOffset = 0;
        selectedIndex = 0;
        cursorX = -1;
        cursorY = -1;
        pressedIndex = -1;
        ticks = 0;
        color = null;
    }

    /**
     * Starts the box anew with this text.
     */
    public void setTitle(String text) {
        reset();
        addLine(text);
    }

    /**
     * Queues a message in the given colour; drawBanner shows the queue one line at a time.
     */
    public void showMessage(String text, int rgb) {
        if (lines.isEmpty()) {
            ticks = 0;
        }
        String hex = Integer.toHexString(rgb & 0xFFFFFF);
        addLine("<\u989c\u8272" + "000000".substring(hex.length()) + hex + ">" + text);
    }

    /**
     * Appends a text, wrapped to the box width at characters and at line breaks.
     */
    public void addLine(String text) {
        Font f = font();
        StringBuffer line = newLine();
        int pen = 0;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\r') {
                i++;
                continue;
            }
            if (c == '\n') {
                lines.addElement(line.toString());
                line = newLine();
                pen = 0;
                i++;
                continue;
            }
            int end = c == '<' ? text.indexOf('>', i) : -1;
            int tag = end > i ? tagOf(text.substring(i + 1, end)) : -1;
            if (tag >= 0) {
                String body = text.substring(i + 1, end);
                if (tag == COLOR) {
                    if (color != null && line.length() == color.length()) {
                        // Nothing but the carried colour yet: this one replaces it.
                        line.setLength(0);
                    }
                    color = "<" + body + ">";
                    line.append(color);
                } else if (tag == POS) {
                    pen = number(body, 2);
                    line.append('<').append(body).append('>');
                } else {
                    int w = measure(tag, body, f);
                    if (pen > 0 && pen + w > width) {
                        lines.addElement(line.toString());
                        line = newLine();
                        pen = 0;
                    }
                    if (ENTRY_TYPES[tag] >= 0) {
                        buttons.addElement(new Object[]{new int[]{ENTRY_TYPES[tag], pen, lines.size()},
                                payload(tag, body)});
                    }
                    line.append('<').append(body).append('>');
                    pen += w;
                }
                i = end + 1;
                continue;
            }
            int w = f.charWidth(c);
            if (pen > 0 && pen + w > width) {
                lines.addElement(line.toString());
                line = newLine();
                pen = 0;
            }
            line.append(c);
            pen += w;
            i++;
        }
        lines.addElement(line.toString());
        while (lines.size() > (autoScroll ? maxLines : Math.max(maxLines, KEPT_LINES))) {
            scroll(true);
        }
        sync();
    }

    /**
     * Fits the scroll and the selection to the current bounds and content.
     */
    public void relayout() {
        if (topIndex > lastTop()) {
            topIndex = lastTop();
        }
        if (topIndex < 0) {
            topIndex = 0;
        }
        scrollOffset = 0;
        sync();
        if (!buttons.isEmpty()) {
            reveal(keyOf(selectedIndex)[2]);
        }
    }

    /**
     * Back to the first line and the first element.
     */
    public void resetScroll() {
        topIndex = 0;
        scrollOffset = 0;
        selectedIndex = 0;
        sync();
    }

    /**
     * Moves the text up one line. With discard the top line is dropped from the box, with the
     * elements on it.
     */
    public void scroll(boolean discard) {
        if (lines.isEmpty()) {
            return;
        }
        if (discard) {
            lines.removeElementAt(0);
            for (int i = buttons.size() - 1; i >= 0; i--) {
                int[] key = keyOf(i);
                if (key[2] == 0) {
                    buttons.removeElementAt(i);
                    if (selectedIndex > i) {
                        selectedIndex--;
                    }
                } else {
                    key[2]--;
                }
            }
            if (topIndex > 0) {
                topIndex--;
            }
        } else if (topIndex < lastTop()) {
            topIndex++;
        }
        sync();
    }

    /**
     * Selects the next element if it is in view or just below it, otherwise scrolls down.
     */
    public void scrollDown() {
        int next = selectedIndex + 1;
        if (focused && next < buttons.size() && keyOf(next)[2] <= topIndex + rows()) {
            select(next);
        } else {
            scrollBy(scrollStep);
        }
    }

    /**
     * Selects the previous element if it is in view or just above it, otherwise scrolls up.
     */
    public void scrollUp() {
        int prev = selectedIndex - 1;
        if (focused && prev >= 0 && prev < buttons.size() && keyOf(prev)[2] >= topIndex - 1) {
            select(prev);
        } else {
            scrollBy(-scrollStep);
        }
    }

    /** Selects the previous element, from the first to the last. */
    public void moveLeft() {
        if (!buttons.isEmpty()) {
            select(selectedIndex > 0 ? selectedIndex - 1 : buttons.size() - 1);
        }
    }

    /** Selects the next element, from the last to the first. */
    public void moveRight() {
        if (!buttons.isEmpty()) {
            select(selectedIndex < buttons.size() - 1 ? selectedIndex + 1 : 0);
        }
    }

    /**
     * Draws the lines in view, clipped to the box. Unless external is set, the owner's pointer
     * selects the element pressed, a release on it runs ActionHandler.handleCommand, and a drag
     * elsewhere in the box scrolls it.
     */
    public void render(Graphics g, boolean external) {
        if (topIndex > lastTop()) {
            topIndex = lastTop();
        }
        sync();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, contentHeight);
        g.setFont(font());
        boolean touch = !external && focused && owner != null;
        int before = touch ? owner.pointerState : 0;
        bottomIndex = topIndex;
        for (int i = topIndex; i < lines.size() && i <= topIndex + maxLines; i++) {
            int ly = y + (i - topIndex) * lineHeight - scrollOffset;
            if (ly >= y + contentHeight) {
                break;
            }
            if (ly + lineHeight <= y + contentHeight) {
                bottomIndex = i;
            }
            paintLine(g, (String) lines.elementAt(i), i, x, ly, touch);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        if (!touch) {
            return;
        }
        if (before == 2 && owner.pointerState == 0) {
            ActionHandler.handleCommand(this);
        } else if (owner.pointerState == 1 && pressedIndex < 0
                && Screen.hitTest(owner.pointerX, owner.pointerY, 1, 1, x, y, width, contentHeight)) {
            if (owner.pointerY < owner.pressY - lineHeight) {
                scrollBy(lineHeight);
            } else if (owner.pointerY > owner.pressY + lineHeight) {
                scrollBy(-lineHeight);
            }
        } else if (owner.pointerState != 1) {
            pressedIndex = -1;
        }
    }

    /**
     * Draws the first queued message centred in the box; it gives way to the next after a while.
     */
    public void drawBanner(Graphics g) {
        if (lines.isEmpty()) {
            return;
        }
        String line = (String) lines.elementAt(0);
        g.setFont(font());
        int w = paintLine(null, line, 0, 0, 0, false);
        int bx = x + (width - w) / 2;
        if (bx < x) {
            bx = x;
        }
        g.setColor(0);
        g.fillRect(bx - 4, y, w + 8, height);
        paintLine(g, line, 0, bx, y + (height - lineHeight) / 2, false);
        if (++ticks >= BANNER_TICKS) {
            ticks = 0;
            scroll(true);
        }
    }

    private void select(int index) {
        selectedIndex = index;
        sync();
        reveal(cursorY);
    }

    // Keeps selectedIndex inside buttons and the cursor on the selected element.
    private void sync() {
        if (buttons.isEmpty()) {
            cursorX = -1;
            cursorY = -1;
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= buttons.size()) {
            selectedIndex = 0;
        }
        int[] key = keyOf(selectedIndex);
        cursorX = key[1];
        cursorY = key[2];
    }

    // Scrolls so the line is in view.
    private void reveal(int line) {
        if (line < topIndex) {
            topIndex = line;
            scrollOffset = 0;
        } else if (line >= topIndex + rows()) {
            topIndex = line - rows() + 1;
            scrollOffset = 0;
        }
    }

    private void scrollBy(int pixels) {
        int pos = topIndex * lineHeight + scrollOffset + pixels;
        int last = lastTop() * lineHeight;
        if (pos > last) {
            pos = last;
        }
        if (pos < 0) {
            pos = 0;
        }
        topIndex = pos / lineHeight;
        scrollOffset = pos % lineHeight;
    }

    private int rows() {
        int rows = contentHeight / lineHeight;
        return rows < 1 ? 1 : rows;
    }

    private int lastTop() {
        int last = lines.size() - rows();
        return last < 0 ? 0 : last;
    }

    private int[] keyOf(int index) {
        return (int[]) ((Object[]) buttons.elementAt(index))[0];
    }

    private int indexOf(int pen, int line) {
        for (int i = 0; i < buttons.size(); i++) {
            int[] key = keyOf(i);
            if (key[1] == pen && key[2] == line) {
                return i;
            }
        }
        return -1;
    }

    private StringBuffer newLine() {
        StringBuffer sb = new StringBuffer();
        if (color != null) {
            sb.append(color);
        }
        return sb;
    }

    /**
     * Draws one display line at (x0, y0), or only measures it when g is null. Returns its width.
     */
    private int paintLine(Graphics g, String s, int lineNo, int x0, int y0, boolean touch) {
        Font f = font();
        int textY = y0 + (lineHeight - f.getHeight()) / 2;
        int rgb = TEXT_COLOR;
        int pen = 0;
        int right = 0;
        if (g != null) {
            g.setColor(rgb);
        }
        int i = 0;
        while (i < s.length()) {
            int end = s.charAt(i) == '<' ? s.indexOf('>', i) : -1;
            int tag = end > i ? tagOf(s.substring(i + 1, end)) : -1;
            if (tag < 0) {
                int next = s.indexOf('<', i + 1);
                if (next < 0) {
                    next = s.length();
                }
                String text = s.substring(i, next);
                if (g != null) {
                    g.setColor(rgb);
                    g.drawString(text, x0 + pen, textY, Graphics.TOP | Graphics.LEFT);
                }
                pen += f.stringWidth(text);
                right = Math.max(right, pen);
                i = next;
                continue;
            }
            String body = s.substring(i + 1, end);
            i = end + 1;
            if (tag == COLOR) {
                rgb = Integer.parseInt(body.substring(2), 16);
                continue;
            }
            if (tag == POS) {
                pen = number(body, 2);
                continue;
            }
            int w = measure(tag, body, f);
            if (g != null) {
                g.setColor(rgb);
                drawTag(g, tag, body, x0 + pen, y0, textY, w, rgb, f);
                int index = ENTRY_TYPES[tag] >= 0 ? indexOf(pen, lineNo) : -1;
                if (index >= 0) {
                    if (focused && index == selectedIndex) {
                        g.setColor(CURSOR_COLOR);
                        g.drawRect(x0 + pen - 1, y0, w + 1, lineHeight - 1);
                    }
                    if (touch && owner.pointerState != 0 && y0 >= y && y0 < y + contentHeight
                            && Screen.hitTest(owner.pointerX, owner.pointerY, 1, 1, x0 + pen, y0, w, lineHeight)) {
                        if (owner.pointerState == 1) {
                            pressedIndex = index;
                            select(index);
                        } else if (owner.pointerState == 2 && (pressedIndex < 0 || pressedIndex == index)) {
                            owner.pointerState = 0;
                            pressedIndex = -1;
                            select(index);
                        }
                    }
                }
            }
            pen += w;
            right = Math.max(right, pen);
        }
        return right;
    }

    private void drawTag(Graphics g, int tag, String body, int px, int y0, int textY, int w, int rgb, Font f) {
        int iconY = y0 + (lineHeight - 15) / 2;
        switch (tag) {
            case ICON:
            case GEM:
                IconDraw.drawIcon(g, number(body, 2), px, iconY, null);
                break;
            case ITEM: {
                int split = body.indexOf("\u6570\u91cf");
                int id = number(body.substring(0, split), 2);
                int count = number(body, split + 2);
                ItemData item = id > 0 ? ItemData.findById(id) : null;
                g.drawRect(px, iconY - 1, 16, 16);
                if (item != null) {
                    EquipmentDisplay.drawItemIcon(g, px + 1, iconY, item);
                }
                if (count > 1) {
                    g.setColor(rgb);
                    g.drawString(String.valueOf(count), px + 17, textY, Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case SLOT: {
                int count = number(body, 4);
                g.drawRect(px, iconY - 1, 15, 16);
                if (count > 0) {
                    g.drawString(String.valueOf(count), px + 15, textY, Graphics.TOP | Graphics.RIGHT);
                }
                break;
            }
            case COUNT:
            case DIFF:
            case MONEY:
            case URL:
            case ROLE:
                g.drawString(label(tag, body), px, textY, Graphics.TOP | Graphics.LEFT);
                if (tag == URL || tag == ROLE) {
                    g.drawLine(px, textY + f.getHeight() - 1, px + w - 1, textY + f.getHeight() - 1);
                }
                break;
            case BAG:
            case BUTTON:
            case TEXT:
            case DIGITS:
                g.drawRect(px, y0 + 1, w - 1, lineHeight - 3);
                g.drawString(label(tag, body), px + 2, textY, Graphics.TOP | Graphics.LEFT);
                break;
            case CHOICE: {
                int box = f.getHeight() - 4;
                int by = y0 + (lineHeight - box) / 2;
                g.drawRect(px, by, box, box);
                if (number(body, 2) != 0) {
                    g.fillRect(px + 2, by + 2, box - 3, box - 3);
                }
                break;
            }
            case FRAME: {
                int[] v = numbers(body.substring(2));
                if (v[1] == 0) {
                    g.fillRect(px, y0, v[0], lineHeight);
                } else {
                    g.drawRect(px, y0, v[0] - 1, lineHeight - 1);
                    for (int k = 2; k < v.length; k++) {
                        g.drawLine(px + v[k], y0, px + v[k], y0 + lineHeight - 1);
                    }
                }
                break;
            }
            case RULE:
                g.drawLine(px, y0, px + numbers(body.substring(2))[0] - 1, y0);
                break;
            default:
                break;
        }
    }

    // Width a tag takes in the line.
    private static int measure(int tag, String body, Font f) {
        switch (tag) {
            case ICON:
            case GEM:
            case SLOT:
                return 16;
            case ITEM: {
                int count = number(body, body.indexOf("\u6570\u91cf") + 2);
                return count > 1 ? 17 + f.stringWidth(String.valueOf(count)) : 17;
            }
            case COUNT:
            case DIFF:
            case MONEY:
            case URL:
            case ROLE:
                return f.stringWidth(label(tag, body));
            case BAG:
            case BUTTON:
                return f.stringWidth(label(tag, body)) + 4;
            case TEXT:
            case DIGITS:
                return Math.max(f.stringWidth(label(tag, body)) + 4, 24);
            case CHOICE:
                return f.getHeight() - 1;
            default:
                return 0;
        }
    }

    // Text a tag shows.
    private static String label(int tag, String body) {
        switch (tag) {
            case DIFF: {
                int[] v = numbers(body.substring(2));
                return v[0] + "/" + v[1];
            }
            case BAG:
                return body;
            case TEXT:
            case DIGITS:
                return body.substring(4);
            case ROLE:
                return body.substring(2, body.lastIndexOf(','));
            default:
                return body.substring(2);
        }
    }

    private static Object payload(int tag, String body) {
        switch (tag) {
            case ITEM:
                return new Integer(number(body.substring(0, body.indexOf("\u6570\u91cf")), 2));
            case CHOICE:
                return new Integer(number(body, 2));
            case DIGITS:
                return new Integer(number(body, 4));
            case ROLE: {
                int comma = body.lastIndexOf(',');
                return new Object[]{new Integer(number(body, comma + 1)), body.substring(2, comma)};
            }
            case BAG:
                return null;
            default:
                return label(tag, body);
        }
    }

    // The tag a text between < and > is, or -1 when it is none and is shown as written.
    private static int tagOf(String body) {
        for (int t = 0; t < TAGS.length; t++) {
            if (!body.startsWith(TAGS[t])) {
                continue;
            }
            try {
                switch (t) {
                    case COLOR:
                        Integer.parseInt(body.substring(2), 16);
                        return body.length() == 8 ? t : -1;
                    case POS:
                    case ICON:
                    case GEM:
                    case COUNT:
                    case MONEY:
                    case CHOICE:
                        Integer.parseInt(body.substring(2));
                        return t;
                    case SLOT:
                        Integer.parseInt(body.substring(4));
                        return t;
                    case DIGITS:
                        return body.length() == 4 || isNumber(body.substring(4)) ? t : -1;
                    case ITEM: {
                        int split = body.indexOf("\u6570\u91cf");
                        Integer.parseInt(body.substring(2, split));
                        Integer.parseInt(body.substring(split + 2));
                        return t;
                    }
                    case DIFF:
                    case FRAME:
                    case RULE: {
                        int[] v = numbers(body.substring(2));
                        return v.length >= 2 ? t : -1;
                    }
                    case ROLE: {
                        int comma = body.lastIndexOf(',');
                        Integer.parseInt(body.substring(comma + 1));
                        return comma > 2 ? t : -1;
                    }
                    case BAG:
                        return body.length() == 2 ? t : -1;
                    case BUTTON:
                    case URL:
                        return body.length() > 2 ? t : -1;
                    default:
                        return t;
                }
            } catch (RuntimeException e) {
                return -1;
            }
        }
        return -1;
    }

    private static boolean isNumber(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // The number from position from to the end; an empty number input reads as 0.
    private static int number(String s, int from) {
        return from >= s.length() ? 0 : Integer.parseInt(s.substring(from));
    }

    // Comma separated numbers, empty items skipped.
    private static int[] numbers(String s) {
        Vector v = new Vector();
        int start = 0;
        while (start <= s.length()) {
            int comma = s.indexOf(',', start);
            if (comma < 0) {
                comma = s.length();
            }
            if (comma > start) {
                v.addElement(new Integer(Integer.parseInt(s.substring(start, comma).trim())));
            }
            start = comma + 1;
        }
        int[] out = new int[v.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return out;
    }

    private static Font font() {
        return Screen.font != null ? Screen.font : Font.getDefaultFont();
    }
}
