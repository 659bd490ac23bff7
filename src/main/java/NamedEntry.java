/**
 * Either a queued dialog (GameCanvas.addDialog and dialogQueue) or a named list entry read from
 * the server (an id with a name and a text).
 */
public final class NamedEntry {
    public int dialogId;
    public int eventId;
    public String message;
    /** -1 one button, 1 yes/no, other values plain. */
    public int messageType;
    /** 0 small dialog, 1 to 100 full-screen window, above 100 code prompt. */
    public byte kind;
    public int value;
    public String extraText;

    public int id;
    public String name;
    public String text;
    public byte optionCount;
    public short timeout;

    public NamedEntry(int dialogId, int eventId, String message, int messageType) {
        this.dialogId = dialogId;
        this.eventId = eventId;
        this.message = message;
        this.messageType = messageType;
    }

    public NamedEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Equal when built from the same constructor values, so a dialog is queued only once. */
    public boolean equals(Object o) {
        if (!(o instanceof NamedEntry)) {
            return false;
        }
        NamedEntry e = (NamedEntry) o;
        return e.dialogId == dialogId && e.eventId == eventId && e.messageType == messageType
                && e.id == id && same(e.message, message) && same(e.name, name);
    }

    public int hashCode() {
        return dialogId * 31 + eventId + id + (message == null ? 0 : message.hashCode())
                + (name == null ? 0 : name.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
