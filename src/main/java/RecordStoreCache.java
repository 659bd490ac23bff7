/*
 * Stores byte arrays under integer keys in a MIDP record store, keeping an in-memory map from each
 * key to the record id that holds its data. Record 1 of the store holds that map in serialized
 * form: an int count, that many (key, record id) int pairs, then an int count of free slot ids
 * followed by the ids. The constructor creates record 1 or reads it back, and saveRecord rewrites
 * it whenever a new key gets a record. Each public method opens the store by name itself, so index
 * and freeSlots are the state that carries over between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreCache {
    /**
     * Store name used to reopen the record store on every load and save.
     */
    public String name;
    /**
     * Handle from the most recent open, reassigned by each method that touches the store.
     */
    public RecordStore store;

    /* <Integer(key), Integer(value)> value -- RecordStore.recordId */
    public ObjectMap index;

    /* <Integer(value)> value -- RecordStore.recordId */
    public Vector freeSlots;

    /**
     * Opens or creates the named store. An empty store gets the serialized empty index as its
     * first added record, which MIDP numbers 1, so later code can always treat record 1 as the
     * index. Otherwise record 1 is parsed into index and freeSlots.
     */
    public RecordStoreCache(final String name, final boolean b) {
        super();
        this.index = new ObjectMap();
        this.freeSlots = new Vector();
        this.name = name;
        try {
            this.store = RecordStore.openRecordStore(name, true);
            if (this.store.getNumRecords() == 0) {
                final byte[] indexBytes = this.serializeIndex();
                this.store.addRecord(indexBytes, 0, indexBytes.length);
                return;
            }
            // The layout read here matches serializeIndex; for example, one entry mapping key 5 to
            // record 2 with no free slots is four ints, 1, 5, 2, 0, which is 16 bytes.
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.store.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            final int entryCount = dataInputStream.readInt();
            // Clearing first leaves only the entries that were actually read from the store.
            this.index.clear();
            for (int i = 0; i < entryCount; ++i) {
                final int key = dataInputStream.readInt();
                final int recordId = dataInputStream.readInt();
                this.index.put(new Integer(key), new Integer(recordId));
            }
            final int freeCount = dataInputStream.readInt();
            this.freeSlots.removeAllElements();
            for (int i = 0; i < freeCount; ++i) {
                final int slot = dataInputStream.readInt();
                this.freeSlots.addElement(new Integer(slot));
            }
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {
            // A failed open or read is only printed, so construction still succeeds, with index
            // and freeSlots holding whatever was read before the failure.
            ex.printStackTrace();
        }
        finally {
            // The store is closed here, so every later method must reopen it by name before use.
            try {
                if (this.store != null) {
                    this.store.closeRecordStore();
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Builds the bytes kept in record 1. It uses index.size as the entry count and reads that many
     * rows of entries(), each row holding the key at position 0 and the record id at position 1,
     * then appends the free slot list.
     */
    private byte[] serializeIndex() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            final int size = this.index.size;
            dataOutputStream.writeInt(size);
            final Object[][] entries = this.index.entries();
            for (int i = 0; i < size; ++i) {
                dataOutputStream.writeInt((Integer)entries[i][0]);
                dataOutputStream.writeInt((Integer)entries[i][1]);
            }
            final int freeCount = this.freeSlots.size();
            dataOutputStream.writeInt(freeCount);
            for (int j = 0; j < freeCount; ++j) {
                final int slot = (int)this.freeSlots.elementAt(j);
                dataOutputStream.writeInt(slot);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            return byteArray;
        }
        catch (IOException ex) {
            return new byte[] {
                0,
                0
            };
        }
    }

    /**
     * Reopens the store and looks the key up in the in-memory index, not in the store. It returns
     * null when the key has no record id or when any step throws, and it closes the store only on
     * the exception path.
     */
    public final byte[] loadRecord(final int i) {
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            final Integer recordId = (Integer)this.index.get(new Integer(i));
            if (recordId == null) {
                return null;
            }
            return this.store.getRecord((int)recordId);
        }
        catch (Exception ex) {
            try {
                if (this.store != null) {
                    this.store.closeRecordStore();
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Writes array under key i by one of three paths: overwrite the key's existing record, reuse
     * the first free slot, or append a new record. It returns true only after a write succeeds,
     * and the finally block closes the store on every path.
     */
    public final boolean saveRecord(final int i, final byte[] array) {
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
            final Integer key = new Integer(i);
            if (this.index.containsKey(key)) {
                final int recordId = (int)this.index.get(key);
                // Room check: the old record's size plus the free space must exceed the new length
                // plus 4. For example, a 100-byte record with 50 bytes free accepts up to 145
                // bytes. If the check fails, control reaches return false. The index is not
                // rewritten here because the key's record id does not change.
                if (this.store.getRecordSize(recordId) + this.store.getSizeAvailable() > array.length + 4) {
                    this.store.setRecord(recordId, array, 0, array.length);
                    return true;
                }
            }
            else {
                // Free slots are used before appending. If the first slot lacks room, the method
                // returns false without trying to append.
                if (this.freeSlots.size() > 0) {
                    final Object slot = this.freeSlots.firstElement();
                    final int slotId = (int)slot;
                    if (this.store.getRecordSize(slotId) + this.store.getSizeAvailable() > array.length + 4) {
                        this.store.setRecord(slotId, array, 0, array.length);
                        // The same Integer taken from freeSlots becomes the index value, and it
                        // leaves the free list only after the write has succeeded.
                        this.index.put(key, slot);
                        this.freeSlots.removeElementAt(0);
                        final byte[] indexBytes = this.serializeIndex();
                        // Record 1 is rewritten so the stored index matches memory after each new
                        // key.
                        this.store.setRecord(1, indexBytes, 0, indexBytes.length);
                        return true;
                    }
                    return false;
                }
                // Appending needs available space greater than the length plus 4.
                if (this.store.getSizeAvailable() > array.length + 4) {
                    final int addRecord = this.store.addRecord(array, 0, array.length);
                    this.index.put(key, new Integer(addRecord));
                    final byte[] indexBytes2 = this.serializeIndex();
                    this.store.setRecord(1, indexBytes2, 0, indexBytes2.length);
                    return true;
                }
            }
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        finally {
            try {
                if (this.store != null) {
                    this.store.closeRecordStore();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
