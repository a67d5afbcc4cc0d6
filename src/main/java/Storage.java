import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Records in the phone's record stores, ints as four bytes with the highest first, and the
 * resources of the game.
 */
public final class Storage {
    /**
     * Writes record id, first adding empty records up to it in a new store.
     */
    public static void saveRecord(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // Record ids start at 1 and come in order: for id 2 in a new store, records 1 and 2
            // are added first.
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
            // a record that cannot be written is lost; the game goes on
        }
    }

    /**
     * Gives null where the store or the record is missing.
     */
    public static byte[] loadRecord(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            // MIDP gives null for a record without data, so an empty record also reads as null.
            byte[] data = rs.getRecord(id);
            rs.closeRecordStore();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        // & 0xFF stops negative bytes from carrying their sign: 0, 0, 1, 44 gives 300.
        return (b0 & 0xFF) << 24 | (b1 & 0xFF) << 16 | (b2 & 0xFF) << 8 | b3 & 0xFF;
    }

    public static byte[] toBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    public static DataInputStream openResource(String name) {
        return new DataInputStream(Storage.class.getResourceAsStream(name));
    }
}
