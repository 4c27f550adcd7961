import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: runs the MIDlet in MicroEmulator's Headless host, as the phone would, on a device
 * whose record stores live under target/home. The tests press keys through GameCanvas.keyPressed
 * and, where they need exact frames, stop the frame timer and paint frames themselves.
 */
final class Phone {
    static final File HOME = new File("target/home");

    static {
        System.setProperty("user.home", HOME.getAbsolutePath());
    }

    /** Launches GameAppBase with a descriptor, as the emulator does on start. */
    static GameAppBase launch(String jad) throws Exception {
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "128", "128", "--propertiesjad", jad, "GameAppBase"});
        return (GameAppBase) MIDletBridge.getCurrentMIDlet();
    }

    /** Empties the device's record stores. */
    static void wipe() {
        delete(new File(HOME, ".microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A copy of the shipped descriptor in target/ with one property set to another value. */
    static String descriptor(String name, String key, String value) throws Exception {
        File jad = new File("target", name);
        String text = new String(java.nio.file.Files.readAllBytes(new File("QiYuan.jad").toPath()), "UTF-8");
        FileWriter writer = new FileWriter(jad);
        writer.write(text.replaceAll("(?m)^" + key + ":.*\n", "") + key + ": " + value + "\n");
        writer.close();
        return jad.getPath();
    }

    /** The shipped descriptor on an empty device, stepped frame by frame up to the main menu. */
    static GameAppBase start() throws Exception {
        wipe();
        GameAppBase app = launch("QiYuan.jad");
        frames(app, 60);
        assertTrue(app.gameCanvas.currentScene == app.gameCanvas.menuScene);
        return app;
    }

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            assertTrue("timed out", waited < 20000);
            Thread.sleep(20);
        }
    }

    static void keys(GameAppBase app, int... codes) {
        for (int code : codes) {
            app.gameCanvas.keyPressed(code);
        }
    }

    /** Stops the frame timer and paints n frames offscreen; returns the last frame's pixels. */
    static int[] frames(GameAppBase app, int n) throws InterruptedException {
        GameCanvas canvas = app.gameCanvas;
        if (canvas.frameTimer != null) {
            canvas.stopTimer();
            Thread.sleep(200);
        }
        Image image = Image.createImage(128, 128);
        for (int i = 0; i < n; i++) {
            canvas.needsRepaint = true;
            canvas.paint(image.getGraphics());
        }
        int[] pixels = new int[128 * 128];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        return pixels;
    }

    /** Goes from the crystal ball's first frame to a generated fortune. */
    static void spin(GameAppBase app) throws InterruptedException {
        keys(app, -6, -6);
        frames(app, 30);
        keys(app, -6, 53);
        frames(app, 40);
        assertTrue(app.gameCanvas.fortuneScene.generated);
    }

    /** Today as saveFortune writes it, for example "2026-3-7". */
    static String today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        return now.get(java.util.Calendar.YEAR) + "-" + (now.get(java.util.Calendar.MONTH) + 1) + "-"
                + now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    static boolean exists(String store) throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(store)) {
                return true;
            }
        }
        return false;
    }

    static int count(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        int count = records.getNumRecords();
        records.closeRecordStore();
        return count;
    }

    static DataInputStream read(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        byte[] data = records.getRecord(1);
        records.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** Adds a record to the store: shorts, except a String written as UTF. */
    static void write(String store, Object... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object value : values) {
            if (value instanceof String) {
                out.writeUTF((String) value);
            } else {
                out.writeShort((Integer) value);
            }
        }
        RecordStore records = RecordStore.openRecordStore(store, true);
        records.addRecord(bytes.toByteArray(), 0, bytes.size());
        records.closeRecordStore();
    }
}
