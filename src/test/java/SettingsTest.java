/*
 * Checks that confirming new settings over stored ones saves them, deletes today's stored fortune,
 * and returns to the menu.
 */
import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class SettingsTest {
    @Test
    public void confirmingSavesNewSettingsDeletesTheFortuneAndReturnsToTheMenu() throws Exception {
        GameAppBase app = Phone.start();
        Phone.write("QiYuan", 5, 1);
        Phone.write("QiYuanStore", 5, 5, 5, Phone.today(), 1, 1, 1, 1, 1, 1);
        // Down and select open the settings item even though settings are stored.
        Phone.keys(app, -2, -6);
        Phone.frames(app, 12);
        // The keys type 12 then 25, and three rights move the blood type from 1 to 4.
        Phone.keys(app, 49, 50, 50, 53, -4, -4, -4);
        Phone.frames(app, 1);
        // Confirm and save; from the settings item this goes back to the menu.
        Phone.keys(app, -6, -6);
        Phone.frames(app, 6);
        assertSame(app.gameCanvas.menuScene, app.gameCanvas.currentScene);
        DataInputStream settings = Phone.read("QiYuan");
        assertEquals("12/25 is Capricorn", 10, settings.readShort());
        assertEquals("AB", 4, settings.readShort());
        assertFalse(Phone.exists("QiYuanStore"));
    }
}
