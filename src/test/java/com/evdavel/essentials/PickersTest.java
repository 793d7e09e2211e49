/*
 * Drives both pickers through one MIDlet that MicroEmulator's headless runner starts in start(),
 * shared by every test in name order. The helpers send key codes and taps to whichever picker is
 * current, read one pixel from a fresh paint, rewrite the "status" record store and capture
 * printed lines. Each test sets up its state with restart or save, so only the first test relies
 * on the MIDlet's start-up state, and the last one ends the MIDlet.
 */
package com.evdavel.essentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.GameData;
import unnamed.ScreenMetrics;

/**
 * The two pickers, driven through the MIDlet as MicroEmulator starts it. The MIDlet is
 * started once; the last test ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PickersTest {

    /**
     * Colours the tests expect at the screen centre for an open stage, an open mode and a locked
     * entry, compared with pixel values masked to 24 bits.
     */
    private static final int STAGE = 0x3366CC, MODE = 0x33AA55, LOCK = 0x993333;
    /**
     * Stays null until MicroEmulator reports the current MIDlet; every helper reaches the display
     * through it.
     */
    private static Midlet midlet;

    @BeforeClass
    public static void start() throws Exception {
        // An in-memory record store makes each run begin with no saved progress, and the system
        // class loader makes GameData and ScreenMetrics the same classes the test reads.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.evdavel.essentials.Midlet"});
        // Polls every 50 ms for at most 100 rounds, about 5 seconds, until the MIDlet exists and
        // ready is set; on a timeout the tests run anyway.
        for (int i = 0; i < 100 && (midlet == null || !ScreenMetrics.ready); i++) {
            Thread.sleep(50);
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        }
    }

    // MicroEmulator makes a picker current on its event thread, so this waits for the events queued before it.
    private static Displayable current() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            // The result of await is ignored: after 2 seconds the method goes on and returns
            // whatever is current then.
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    private static void press(int... keys) {
        for (int key : keys) {
            // The current picker is looked up before each key because a key can switch pickers
            // mid-sequence, so in test5 the keys after the switch reach the mode picker.
            Displayable shown = current();
            // Anything that is not a LevelCanvas is cast to ModeCanvas.
            if (shown instanceof LevelCanvas) {
                ((LevelCanvas) shown).keyPressed(key);
            } else {
                ((ModeCanvas) shown).keyPressed(key);
            }
        }
    }

    private static void tap(int x, int y) {
        Displayable shown = current();
        if (shown instanceof LevelCanvas) {
            ((LevelCanvas) shown).pointerReleased(x, y);
        } else {
            ((ModeCanvas) shown).pointerReleased(x, y);
        }
    }

    // The colour at x, y of a fresh paint of the shown picker.
    private static int pixel(int x, int y) {
        // Painting into a mutable off-screen image of screen size gives a result that does not
        // depend on when the emulator repaints.
        Image image = Image.createImage(ScreenMetrics.width, ScreenMetrics.height);
        Displayable shown = current();
        if (shown instanceof LevelCanvas) {
            ((LevelCanvas) shown).paint(image.getGraphics());
        } else {
            ((ModeCanvas) shown).paint(image.getGraphics());
        }
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so 0xFF3366CC becomes 0x3366CC and equals STAGE.
        return rgb[0] & 0xFFFFFF;
    }

    private static int centre() {
        return pixel(ScreenMetrics.width / 2, ScreenMetrics.height / 2);
    }

    // Saves the progress (null leaves a record out) and shows the stage picker anew, which reads it.
    private static void restart(byte[] stages, byte[] modes) throws Exception {
        save(stages, modes);
        midlet.Display_Canvas_MemoryCleaner(4);
        assertTrue(current() instanceof LevelCanvas);
    }

    private static void save(byte[] stages, byte[] modes) throws Exception {
        try {
            // Deleting first leaves a new store with no records, so stages becomes record 1 and
            // modes record 2, the ids GameData reads.
            RecordStore.deleteRecordStore("status");
        } catch (Exception e) {
            // no store yet
        }
        // Null stages leaves no store at all, and GameData falls back to its defaults.
        if (stages == null) {
            return;
        }
        RecordStore store = RecordStore.openRecordStore("status", true);
        store.addRecord(stages, 0, stages.length);
        if (modes != null) {
            store.addRecord(modes, 0, modes.length);
        }
        store.closeRecordStore();
    }

    private static String output(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Output goes to a buffer until the finally block restores the old stream, even if the
        // action throws.
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    @Test
    public void test1StartShowsTheStagePicker() throws Exception {
        assertTrue(current() instanceof LevelCanvas);
        assertTrue(ScreenMetrics.ready);
        assertEquals(STAGE, centre());
    }

    @Test
    public void test2BrowseStagesStopsAtBothEnds() throws Exception {
        restart(new byte[] {1, 1, 1}, null);
        // With all three stages open, three presses of -4 from stage 0 must stop at stage 2, not
        // run past it.
        press(-4, -4, -4, -5);
        assertEquals(2, GameData.currentStage);

        restart(new byte[] {1, 1, 1}, null);
        // One pixel above the bottom ad band; one tap at the right edge and two at the left must
        // end at stage 0.
        int arrowY = ScreenMetrics.height - Midlet.AdHeight - 1;
        tap(ScreenMetrics.width - 1, arrowY);
        tap(0, arrowY);
        tap(0, arrowY);
        tap(ScreenMetrics.width / 2, ScreenMetrics.height / 2);
        assertEquals(0, GameData.currentStage);
        assertTrue(current() instanceof ModeCanvas);
    }

    @Test
    public void test3FocusWrapsAndClicksAds() throws Exception {
        restart(null, null);
        // Five pixels inside each ad band, since AdHeight is 50.
        int top = 5, bottom = ScreenMetrics.height - 5;
        int plain = pixel(5, top);
        // Neither band is highlighted at first, so both rows show the same colour.
        assertEquals(plain, pixel(5, bottom));

        press(-1);
        assertNotEquals(plain, pixel(5, top));
        assertTrue(output(() -> press(-5)).contains("AD CLICKED"));
        assertTrue(current() instanceof LevelCanvas);
        press(-1);
        assertEquals(plain, pixel(5, top));
        assertNotEquals(plain, pixel(5, bottom));
        press(-2);
        assertNotEquals(plain, pixel(5, top));
        assertEquals(plain, pixel(5, bottom));

        assertTrue(output(() -> tap(ScreenMetrics.width / 2, top)).contains("AD CLICKED"));
    }

    @Test
    public void test4ChooseAStage() throws Exception {
        restart(new byte[] {1, 1, 0}, null);
        // Set by hand because earlier tests leave currentStage changed.
        GameData.currentStage = 0;
        press(-4, -4);
        // Two presses of -4 reach the locked stage 2, and pressing -5 there changes neither the
        // stage nor the picker.
        assertEquals(LOCK, centre());
        press(-5);
        assertEquals(0, GameData.currentStage);
        assertTrue(current() instanceof LevelCanvas);

        press(-3, -5);
        assertEquals(1, GameData.currentStage);
        assertTrue(current() instanceof ModeCanvas);
    }

    @Test
    public void test5ModePickerReadsTheStagesRow() throws Exception {
        // With slotCount 3, stage 1's row is bytes 3 to 5, {1, 0, 1}, the only row with a 0, so a
        // LOCK result shows the picker read stage 1's row.
        restart(new byte[] {1, 1, 1}, new byte[] {1, 1, 1, 1, 0, 1, 1, 1, 1});
        press(-4, -5);
        assertEquals(MODE, centre());
        press(-4, -4, -4, -5);
        assertEquals(2, GameData.currentMode);
        assertTrue(current() instanceof ModeCanvas);

        press(-4);
        assertEquals(LOCK, centre());
        press(-5);
        assertEquals(2, GameData.currentMode);
        assertEquals(LOCK, centre());
    }

    @Test
    public void test6GameDataDefaultsAndSavedRecords() throws Exception {
        // No store: only stage 0 is open, and only mode 0 of each stage.
        save(null, null);
        GameData.loadStageStatus();
        GameData.loadModeStatus();
        assertEquals("[1, 0, 0]", Arrays.toString(GameData.stageStatus));
        assertEquals("[[1, 0, 0], [1, 0, 0], [1, 0, 0]]", Arrays.deepToString(GameData.modeStatus));

        // The modes bytes are read three per stage: 0 to 2 for stage 0, 3 to 5 for stage 1 and 6
        // to 8 for stage 2.
        save(new byte[] {1, 1, 0}, new byte[] {1, 0, 0, 1, 1, 0, 0, 0, 1});
        GameData.loadStageStatus();
        GameData.loadModeStatus();
        assertEquals("[1, 1, 0]", Arrays.toString(GameData.stageStatus));
        assertEquals("[[1, 0, 0], [1, 1, 0], [0, 0, 1]]", Arrays.deepToString(GameData.modeStatus));
    }

    @Test
    public void test7ScaleImageSamplesTheNearestPixelAndKeepsAlpha() {
        int[] source = {0xFFFF0000, 0x00000000, 0xFF00FF00, 0xFF0000FF};
        // Each target pixel (x, y) takes source pixel (x*2/4, y*2/6): (1,1) from (0,0) red, (2,2)
        // from (1,0) transparent, (1,3) from (0,1) green, (3,5) from (1,1) blue.
        Image scaled = ScreenMetrics.scaleImage(Image.createRGBImage(source, 2, 2, true), 4, 6);
        assertEquals(4, scaled.getWidth());
        assertEquals(6, scaled.getHeight());
        int[] rgb = new int[24];
        scaled.getRGB(rgb, 0, 4, 0, 0, 4, 6);
        assertEquals(0xFFFF0000, rgb[1 * 4 + 1]);
        assertEquals(0, rgb[2 * 4 + 2] >>> 24);
        assertEquals(0xFF00FF00, rgb[3 * 4 + 1]);
        assertEquals(0xFF0000FF, rgb[5 * 4 + 3]);
    }

    @Test
    public void test8BackReturnsToTheStagePickerThenEndsTheMidlet() throws Exception {
        restart(null, null);
        press(-5);
        assertTrue(current() instanceof ModeCanvas);
        // The bottom-right corner lies in the bottom ad band; the tap there must return to the
        // stage picker.
        tap(ScreenMetrics.width - 1, ScreenMetrics.height - 1);
        assertTrue(current() instanceof LevelCanvas);

        // The MIDlet context is present while the MIDlet runs and null once the key ends it, so
        // this test must run last.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press(-7);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
