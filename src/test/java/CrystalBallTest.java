/*
 * Checks that with stored settings the menu's select key opens the crystal ball, and that a spin
 * dates the fortune today and stores one record: nine shorts, each within its own bound, with
 * today's date as the fourth field.
 */
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrystalBallTest {
    @Test
    public void spinningStoresTodaysFortuneWithTheThreeSigns() throws Exception {
        GameAppBase app = Phone.start();
        Phone.write("QiYuan", 5, 1);
        Phone.keys(app, 53);
        Phone.frames(app, 12);
        FortuneScreen ball = app.gameCanvas.fortuneScene;
        assertEquals(21, ball.state);
        Phone.spin(app);
        assertEquals(Phone.today(), ball.dateText);

        DataInputStream fortune = Phone.read("QiYuanStore");
        // These are upper bounds in record order; index 3 is the date slot, so its zero is never
        // used.
        int[] highest = {12, 12, 12, 0, 12, 10, 10, 10, 7, 10};
        for (int i = 0; i < highest.length; i++) {
            if (i == 3) {
                assertEquals(Phone.today(), fortune.readUTF());
            } else {
                int value = fortune.readShort();
                assertTrue(value >= 1 && value <= highest[i]);
            }
        }
    }
}
