/*
 * Wraps a Hashtable that stores a null value as the private NULL marker, and keeps a Vector of
 * keys in insertion order beside it. put appends a key only when the table did not have it, remove
 * drops it, and entries walks that Vector backwards.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * A hash map that also takes null values and lists its entries, newest first, as {key, value}
 * rows. size is the number of keys.
 */
public final class ObjectMap {
    /**
     * Hashtable refuses null values, so this marker is stored instead; get, put and remove turn it
     * back into null.
     */
    private static final Object NULL = new Object();
    private final Hashtable table;
    private final Vector keys = new Vector();
    public int size;

    public ObjectMap() {
        this(11);
    }

    public ObjectMap(int capacity) {
        table = new Hashtable(capacity);
    }

    public Object get(Object key) {
        Object value = table.get(key);
        return value == NULL ? null : value;
    }

    public Object put(Object key, Object value) {
        Object old = table.put(key, value == null ? NULL : value);
        // When a key is overwritten, the table returns its old value, so the key keeps its place
        // in keys and size stays the same.
        if (old == null) {
            keys.addElement(key);
            size++;
        }
        return old == NULL ? null : old;
    }

    public Object remove(Object key) {
        Object old = table.remove(key);
        if (old != null) {
            keys.removeElement(key);
            size--;
        }
        return old == NULL ? null : old;
    }

    public boolean containsKey(Object key) {
        return table.containsKey(key);
    }

    public void clear() {
        table.clear();
        keys.removeAllElements();
        size = 0;
    }

    public Object[][] entries() {
        Object[][] rows = new Object[size][];
        for (int i = 0; i < size; i++) {
            Object key = keys.elementAt(size - 1 - i);
            rows[i] = new Object[] {key, get(key)};
        }
        return rows;
    }
}
