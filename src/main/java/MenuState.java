/**
 * One menu on the menu stack. ActionHandler.pushMenu links a new one to the menu that opened it,
 * buildMenu fills its data and titles, CharacterPanelRenderer paints it by menuId and turns the
 * pointer fields that GameCanvas stores into selection changes or commands.
 */
public final class MenuState {
    /** Menu id: the case buildMenu and paintPanel select. 0 is the map view, -1 paints nothing. */
    public short menuId;
    /** The menu this one was opened from; null for the root. */
    public MenuState parent;
    /** What the menu shows: the object it was opened with, or {{labels, flags, keys, actions...}, source}. */
    public Object data;
    /** [0] title, [1] left soft key, [2] right soft key. */
    public String[] titles = {"\u67e5\u770b", "\u786e\u5b9a", "\u8fd4\u56de"};
    /** Set by a menu that paints the whole screen, so the menus below it need no painting. */
    public boolean drawn;
    /** Build step of the panel: 0 builds its rows from data, 1 draws them, 2 draws it empty. */
    public int step;
    /** Last pointer position, and its state: 1 pressed or dragged, 2 released, 0 consumed. */
    public int pointerX;
    public int pointerY;
    public int pointerState;
    /** Where the pointer was pressed or released last; a drag leaves it at the press point. */
    public int pressX;
    public int pressY;
    /** Dialog key of the current frame. */
    public int scrollDelta;
    public int selectedIndex;
    public int selectedGroup;
    public int selectedSlot;
    /** Focus area of panels with several areas. */
    public int stage;
    public int cursorX;
    public int cursorY;
    /** First row shown of the (first) list, and of the second list of two-list panels. */
    public int scrollOffset;
    public int scroll1;
}
