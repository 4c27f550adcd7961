/*
 * Checks how the fortune record store is reused. A fortune dated another day is replaced by
 * today's, which is shown again unchanged on a second spin, and the star rating follows the
 * harmony and tension pairs among the three stored signs.
 */
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FortuneStoreTest {
    @Test
    public void aDaysFortuneReplacesAnOlderDaysAndIsShownAgain() throws Exception {
        GameAppBase app = Phone.start();
        Phone.write("QiYuan", 5, 1);
        // The fields are three signs, a past date, then six values; a spin must overwrite this
        // record rather than add a second one.
        Phone.write("QiYuanStore", 1, 2, 3, "2001-1-1", 1, 1, 1, 1, 1, 1);
        short[] first = spinAndRead(app);
        Phone.keys(app, -7);
        // The right soft key leaves the fortune, and a second spin must reuse today's stored
        // values.
        short[] second = spinAndRead(app);
        assertArrayEquals(Arrays.toString(first), first, second);
        assertEquals(1, Phone.count("QiYuanStore"));
    }

    @Test
    public void twoHarmoniesGiveFiveStarsAndALoneTensionTwoWithNothingCarriedOver() throws Exception {
        GameAppBase app = Phone.start();
        Phone.write("QiYuan", 3, 1);
        Phone.write("QiYuanStore", 3, 2, 3, Phone.today(), 1, 1, 1, 1, 1, 1);
        spinAndRead(app);
        // Signs 3, 2, 3 make two harmony pairs: star rating 5, whose first message is entry 8 or 9.
        assertFirstMessage(app, 8);
        Phone.keys(app, -7);
        // Phone.write adds a record and Phone.read reads record 1, so the store is deleted first
        // to make the new fortune record 1.
        RecordStore.deleteRecordStore("QiYuanStore");
        Phone.write("QiYuanStore", 3, 3, 1, Phone.today(), 1, 1, 1, 1, 1, 1);
        spinAndRead(app);
        // Signs 3, 3, 1 make one tension pair and no harmony: star rating 2, entry 2 or 3.
        assertFirstMessage(app, 2);
    }

    private static void assertFirstMessage(GameAppBase app, int entry) throws Exception {
        FortuneScreen ball = app.gameCanvas.fortuneScene;
        // /3.ind holds one 4-byte offset into /3.dat per entry; offset1 shifts the entry to the
        // scene's chosen variant.
        DataInputStream index = new DataInputStream(FortuneStoreTest.class.getResourceAsStream("/3.ind"));
        index.skipBytes((entry + ball.offset1) * 4);
        assertEquals(ball.readUtfAt(index.readInt(), "/3.dat"), ball.textLine1);
    }

    private static short[] spinAndRead(GameAppBase app) throws Exception {
        // From the menu, left soft key enters the crystal ball, which is painted until it settles
        // before spinning.
        Phone.frames(app, 6);
        Phone.keys(app, -6);
        Phone.frames(app, 12);
        Phone.spin(app);
        DataInputStream in = Phone.read("QiYuanStore");
        short[] values = new short[9];
        for (int i = 0; i < 9; i++) {
            values[i] = in.readShort();
            // The date string sits between the third and fourth shorts, so it is read and checked
            // after index 2.
            if (i == 2) {
                assertEquals(Phone.today(), in.readUTF());
            }
        }
        return values;
    }
}
