/*
 * Wraps one-shot record store actions: each helper opens the named store, does one thing, closes
 * it, and turns any exception into a return value instead of throwing it. createRecordStore opens
 * the store with creation allowed, while the others open it with creation disallowed, so they fail
 * on a store that does not exist yet. openResourceStream reads packaged resources instead.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStores {
    
    public static final boolean createRecordStore(String name) {
        try {
            (RecordStore.openRecordStore(name, true)).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean recordStoreExists(String name) {
        try {
            (RecordStore.openRecordStore(name, false)).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The return in finally yields -1 when opening or adding fails; if only the close fails, the
     * id that was already assigned is still returned.
     */
    public static final int appendRecord(String name, byte[] record) {
        int recordId = -1;
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            recordId = recordStore.addRecord(record, 0, record.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
        } finally {
            return recordId;
        }
    }

    public static final boolean writeRecord(String name, int recordId, byte[] record) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            recordStore.setRecord(recordId, record, 0, record.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static final byte[] readRecord(String name, int recordId) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            byte[] bytes = new byte[recordStore.getRecordSize(recordId)];
            recordStore.getRecord(recordId, bytes, 0);
            recordStore.closeRecordStore();
            return bytes;
        } catch (Exception e) {
        }
        // A one-byte array holding -1 stands for any failure, such as a missing store or record
        // id.
        return new byte[]{-1};
    }
    
    /**
     * The name is resolved through this class, so it needs a leading '/' to reach the archive
     * root.
     */
    public static final DataInputStream openResourceStream(String filename) {
        try {
            return new DataInputStream(RecordStores.class.getResourceAsStream(filename));
        } catch (Exception e) {
            // Callers get null instead of an exception.
            return null;
        }
    }
}
