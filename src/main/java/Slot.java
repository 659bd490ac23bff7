/**
 * Node pairing a held value with a link to another Slot.
 */
public final class Slot {

    public Object value;

    public Slot link;
}
