import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FortuneStoreTest {
    @Test
    public void aDaysFortuneReplacesAnOlderDaysAndIsShownAgain() throws Exception {
        GameAppBase app = Phone.start();
        Phone.write("QiYuan", 5, 1);
        Phone.write("QiYuanStore", 1, 2, 3, "2001-1-1", 1, 1, 1, 1, 1, 1);
        short[] first = spinAndRead(app);
        Phone.keys(app, -7);
        short[] second = spinAndRead(app);
        assertArrayEquals(Arrays.toString(first), first, second);
        assertEquals(1, Phone.count("QiYuanStore"));
    }

    private static short[] spinAndRead(GameAppBase app) throws Exception {
        Phone.frames(app, 6);
        Phone.keys(app, -6);
        Phone.frames(app, 12);
        Phone.spin(app);
        DataInputStream in = Phone.read("QiYuanStore");
        short[] values = new short[9];
        for (int i = 0; i < 9; i++) {
            values[i] = in.readShort();
            if (i == 2) {
                assertEquals(Phone.today(), in.readUTF());
            }
        }
        return values;
    }
}
