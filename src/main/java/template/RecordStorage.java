/*
 * Keeps one byte array as record 1 of a named record store. read opens the store without creating
 * it and returns record 1, or the one-byte array {-1} on any failure. write replaces the whole
 * store with the new array.
 */
package template;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
    RecordStore store;
    String name;
    
    public RecordStorage(final String name) {
        this.name = name;
    }
    
    public final byte[] read() {
        byte[] data;
        try {
            this.store = RecordStore.openRecordStore(this.name, false);
            data = this.store.getRecord(1);
            this.store.closeRecordStore();
        }
        catch (Exception ex) {
            data = new byte[] { -1 };
            try {
                this.store.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        return data;
    }
    
    public final void write(final byte[] data) {
        boolean created = false;
        try {
            this.store = RecordStore.openRecordStore(this.name, false);
        }
        catch (Exception ex) {
            try {
                this.store = RecordStore.openRecordStore(this.name, true);
                created = true;
            }
            catch (Exception ex2) {}
        }
        try {
            if (created) {
                this.store.addRecord(data, 0, data.length);
                this.store.closeRecordStore();
            }
            else {
                this.store.closeRecordStore();
                // Deleting and recreating the store discards old records, so the new array is
                // again the first record and gets ID 1, which read expects.
                RecordStore.deleteRecordStore(this.name);
                this.store = RecordStore.openRecordStore(this.name, true);
                this.store.addRecord(data, 0, data.length);
                this.store.closeRecordStore();
            }
        }
        catch (Exception ex3) {
            try {
                this.store.closeRecordStore();
            }
            catch (Exception ex4) {}
        }
    }
}
