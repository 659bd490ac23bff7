/*
 * Checks that records saved through one RecordStoreCache are read back by a second cache opened on
 * the same store name. The second save of id 2 replaces the first, and an id never saved loads as
 * null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordStoreCacheTest {
    @BeforeClass
    public static void startEmulator() {
        // Starts the emulator that backs the record store before any cache opens it.
        org.microemu.app.Headless.main(new String[0]);
    }

    @Test
    public void savedSettingsAreReadBackByAFreshCache() {
        RecordStoreCache cache = new RecordStoreCache("settings-test", true);
        cache.saveRecord(2, new byte[] {1, 0, 5});
        cache.saveRecord(4, new byte[] {1});
        // Replacing record 2 with four bytes is what the length 4 and last byte 9 below check.
        cache.saveRecord(2, new byte[] {1, 1, 7, 9});
        RecordStoreCache reopened = new RecordStoreCache("settings-test", true);
        assertEquals(4, reopened.loadRecord(2).length);
        assertEquals(9, reopened.loadRecord(2)[3]);
        assertEquals(1, reopened.loadRecord(4)[0]);
        assertNull(reopened.loadRecord(14));
    }
}
