import javax.microedition.rms.RecordStore;

/**
 * The one record store. Slots 0..4 are the settings (sound, language, difficulty, match speed,
 * formation) and slot 5 marks a tournament in progress; they live in record 1. Record 0 holds
 * the tournament. Record n is stored under record id n + 1.
 */
public final class SaveData {
    private static final String storeName = "football";
    private static SaveData instance;
    private int[] slots = new int[]{0, 0, 1, 1, 3, 0};

    public static final SaveData getInstance() {
        if (instance == null) {
            instance = new SaveData();
            byte[] saved = instance.readRecord(1);
            if (saved != null) {
                for (int i = 0; i < saved.length && i < instance.slots.length; i++) {
                    instance.slots[i] = saved[i];
                }
            }
        }
        return instance;
    }

    public final int getSlot(int i) {
        return slots[i];
    }

    public final void setSlot(int i, int value) {
        slots[i] = value;
    }

    public final void save() {
        byte[] data = new byte[slots.length];
        for (int i = 0; i < slots.length; i++) {
            data[i] = (byte) slots[i];
        }
        writeRecord(1, data);
    }

    /** Returns null when the record was never written. */
    public final byte[] readRecord(int n) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() < n + 1) return null;
            return rs.getRecord(n + 1);
        } catch (Exception e) {
            return null;
        } finally {
            close(rs);
        }
    }

    public final void writeRecord(int n, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            // Ids are handed out in order, so empty records fill the gap up to this one.
            while (rs.getNumRecords() < n + 1) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(n + 1, data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
