package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The stages and modes, which of them are open (1) or locked (0), and the chosen ones. Saved
 * progress is read from the record store "status": record 1 holds one byte a stage, record 2
 * slotCount bytes a stage, stage after stage.
 */
public final class GameData {

    public static int slotCount = 3;
    public static int stageCount = 3;
    public static int[] stageStatus = new int[stageCount];
    public static int[][] modeStatus = new int[stageCount][slotCount];
    public static int currentStage;
    public static int currentMode;

    // Without record 1 only stage 0 is open.
    public static void loadStageStatus() {
        byte[] status = readRecord(1);
        for (int i = 0; i < stageCount; i++) {
            stageStatus[i] = status != null ? status[i] : (i == 0 ? 1 : 0);
        }
    }

    // Without record 2 only mode 0 of every stage is open.
    public static void loadModeStatus() {
        byte[] status = readRecord(2);
        for (int i = 0; i < stageCount; i++) {
            for (int j = 0; j < slotCount; j++) {
                modeStatus[i][j] = status != null ? status[i * slotCount + j] : (j == 0 ? 1 : 0);
            }
        }
    }

    public static void selectStage(int stage) {
        currentStage = stage;
    }

    public static void selectMode(int mode) {
        currentMode = mode;
    }

    // Null when the store or the record does not exist.
    private static byte[] readRecord(int recordId) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("status", false);
            return store.getRecord(recordId);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    System.out.println("STATUS CLOSE ERROR");
                }
            }
        }
    }
}
