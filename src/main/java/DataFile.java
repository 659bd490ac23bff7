/*
 * Loads binary resource packs from the class path, named by joining a path prefix, a numeric id
 * and ".bin", and memoizes each result in a caller-chosen ObjectMap keyed by id alone. load first
 * checks the map; otherwise it opens the stream, hands it to read, closes it and stores the
 * result. read takes a version byte and then eight length-prefixed arrays in a fixed order. Three
 * shared maps of different capacities are offered as caches.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

public final class DataFile {

    public static ObjectMap mainCache = new ObjectMap(64);

    public static ObjectMap auxCache = new ObjectMap(32);

    public static ObjectMap bigCache = new ObjectMap(64);

    public byte version;

    public String path;

    public byte[] header;

    public byte[] ids;

    public byte[] counts;

    public byte[] offsets;

    public byte[] flags;

    public byte[] kinds;

    public byte[] clipRects;

    public short[] indexes;

    // The pack's sprite sheet, set by Screen.loadPack; null when absent.
    public Image image;

    /**
     * The map key ignores path, so two prefixes that share an id and a map resolve to whichever
     * pack was loaded first.
     */
    public static DataFile load(String path, int id, ObjectMap cache) {
        Object entry;
        if ((entry = cache.get(new Integer(id))) != null) {
            return (DataFile)entry;
        }
        DataFile data = new DataFile();
        DataInputStream in = null;
        try {
            in = new DataInputStream(DataFile.class.getResourceAsStream(new StringBuffer().append(path).append(id).append(".bin").toString()));
            data.path = path;
            data.read(in);
        }
        catch (Exception e) {
            // a missing or broken resource still leaves a cached, partly filled entry
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception e2) {
            }
        }
        cache.put(new Integer(id), data);
        return data;
    }

    /**
     * Fields are filled strictly in stream order; if the stream ends midway, earlier fields keep
     * their values and later ones stay null. Byte-sized lengths are signed, so they range from 0
     * to 127; a larger length reads as negative and the allocation throws, which reaches load's
     * catch.
     */
    private void read(DataInputStream in) {
        try {
            int count;
            this.version = in.readByte();
            this.header = new byte[count = in.readByte()];
            for (int i = 0; i < count; ++i) {
                this.header[i] = in.readByte();
            }
            this.ids = new byte[count = in.readByte()];
            for (int i = 0; i < count; ++i) {
                this.ids[i] = in.readByte();
            }
            this.counts = new byte[count = in.readByte()];
            for (int i = 0; i < count; ++i) {
                this.counts[i] = in.readByte();
            }
            this.offsets = new byte[count = in.readShort()];
            for (int i = 0; i < count; ++i) {
                this.offsets[i] = in.readByte();
            }
            this.flags = new byte[count = in.readByte()];
            for (int i = 0; i < count; ++i) {
                this.flags[i] = in.readByte();
            }
            this.kinds = new byte[count = in.readByte()];
            for (int i = 0; i < count; ++i) {
                this.kinds[i] = in.readByte();
            }
            this.clipRects = new byte[count = in.readShort()];
            for (int i = 0; i < count; ++i) {
                this.clipRects[i] = in.readByte();
            }
            // Each index is stored from a single sign-extended byte, so a stored value lies
            // between -128 and 127.
            this.indexes = new short[count = in.readShort()];
            for (int i = 0; i < count; ++i) {
                this.indexes[i] = (short)in.readByte();
            }
        } catch (IOException e) {
            return;
        }
    }
}
