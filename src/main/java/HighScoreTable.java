/*
 * Holds several fixed-length score tables in memory and mirrors them into record 1 of one RMS
 * record store. The constructor either seeds every slot with the default name and score and adds
 * the first record, or reads that record back. toBytes writes name-then-score pairs table by table
 * in the same order the constructor reads them, so the two loops must stay in step. insertScore
 * edits one row in memory and rewrites the whole record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Tables of the best scores, highest first, kept in one record of an RMS record store
public class HighScoreTable {
    private String storeName;
    private String defaultName;
    /**
     * names[t][i] and scores[t][i] describe the same slot, and every row of both arrays has the
     * constructor's entries length.
     */
    private String[][] names;
    private int[][] scores;

    public HighScoreTable(String storeName, String defaultName, int defaultScore, int tables,
            int entries, boolean create) throws RecordStoreException, IOException {
        this.storeName = storeName;
        this.defaultName = defaultName;
        this.names = new String[tables][entries];
        this.scores = new int[tables][entries];
        RecordStore store = RecordStore.openRecordStore(storeName, create);
        try {
            if (store.getNumRecords() == 0) {
                for (int t = 0; t < tables; t++) {
                    for (int i = 0; i < entries; i++) {
                        this.names[t][i] = defaultName;
                        this.scores[t][i] = defaultScore;
                    }
                }
                byte[] data = this.toBytes();
                store.addRecord(data, 0, data.length);
            } else {
                // Reads record 1 in the order toBytes writes it; a record holding fewer than
                // tables times entries pairs makes the stream throw an EOFException, while any
                // extra pairs are left unread.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int t = 0; t < tables; t++) {
                    for (int i = 0; i < entries; i++) {
                        this.names[t][i] = in.readUTF();
                        this.scores[t][i] = in.readInt();
                    }
                }
            }
        } finally {
            store.closeRecordStore();
        }
    }

    public boolean insertScore(int table, int score) {
        int[] row = this.scores[table];
        int index = 0;
        // Stops at the first score strictly lower than the new one, so an equal score goes below
        // the older entry; with a row of 80, 60, 50, a new 60 gets index 2.
        while (index < row.length && score <= row[index]) {
            index++;
        }
        // A score no higher than every entry changes nothing and writes nothing.
        if (index == row.length) {
            return false;
        }
        // Shifting from the end drops the last entry and frees the slot at index.
        for (int i = row.length - 1; i > index; i--) {
            row[i] = row[i - 1];
            this.names[table][i] = this.names[table][i - 1];
        }
        row[index] = score;
        this.names[table][index] = this.defaultName;
        // A save failure is only printed; the insert stays in memory and true is still returned.
        try {
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            byte[] data = this.toBytes();
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public int getEntry(int table, int index) {
        return this.scores[table][index];
    }

    public String getName(int table, int index) {
        return this.names[table][index];
    }

    public int getEntryCount() {
        return this.scores[0].length;
    }

    private byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int t = 0; t < this.scores.length; t++) {
            for (int i = 0; i < this.scores[t].length; i++) {
                out.writeUTF(this.names[t][i]);
                out.writeInt(this.scores[t][i]);
            }
        }
        return bytes.toByteArray();
    }
}
