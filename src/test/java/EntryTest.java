/*
 * Drives the birth-date and blood-type entry through keys and painted frames. It checks that month
 * and day are clamped, that sign boundaries fall on the right day, that two confirmations save the
 * settings, and that the right soft key backs out without saving.
 */
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class EntryTest {
    /** From the menu to a settled birth-date entry. */
    private static GameAppBase entry(int... menuKeys) throws Exception {
        GameAppBase app = Phone.start();
        Phone.keys(app, menuKeys);
        Phone.frames(app, 40);
        // State 20 is the entry screen, whether it was reached from the first or the second menu
        // item.
        assertEquals(20, app.gameCanvas.fortuneScene.state);
        return app;
    }

    /** Types month and day, paints the frame, then puts the cursor back on the month. */
    private static int[] typed(GameAppBase app, String monthDay) throws Exception {
        for (char digit : monthDay.toCharArray()) {
            Phone.keys(app, digit);
        }
        int[] frame = Phone.frames(app, 1);
        Phone.keys(app, -2, -3);
        return frame;
    }

    @Test
    public void dateAndBloodTypeConfirmedTwiceAreSavedThenTheCrystalBall() throws Exception {
        GameAppBase app = entry(-6);
        // The keys type 05 then 23. Left moves the blood type from A to AB, so AB is last in the
        // cycle, and two rights land on B.
        Phone.keys(app, 48, 53, 50, 51, -3, -4, -4);
        Phone.frames(app, 1);
        // The first left soft key shows the confirmation and the second saves the settings and
        // opens the crystal ball.
        Phone.keys(app, -6);
        Phone.frames(app, 1);
        Phone.keys(app, -6);
        assertEquals(21, app.gameCanvas.fortuneScene.state);
        DataInputStream settings = Phone.read("QiYuan");
        assertEquals("5/23 is Gemini", 3, settings.readShort());
        assertEquals("A, left to AB, right to A, right to B", 2, settings.readShort());
    }

    @Test
    public void monthDayAndZeroFieldsAreClamped() throws Exception {
        GameAppBase app = entry(-6);
        // Feb 29 renders differently from Feb 28, so February accepts 29.
        assertFalse(Arrays.equals(typed(app, "0228"), typed(app, "0229")));
        // Month 13 clamps to 12 and day 32 to 31.
        assertArrayEquals(typed(app, "1231"), typed(app, "1332"));
        assertArrayEquals(typed(app, "0229"), typed(app, "0230"));
        assertArrayEquals(typed(app, "0430"), typed(app, "0431"));
        // A zero month and a zero day both become 1.
        assertArrayEquals(typed(app, "0101"), typed(app, "0000"));
    }

    @Test
    public void signsChangeOnTheirFirstDay() throws Exception {
        GameAppBase app = entry(-2, -6);
        String[] dates = {"0320", "0321", "1221", "1222"};
        // Gemini is 3 and Capricorn is 10, so 3/21 starts sign 1 and 12/22 starts sign 10, while
        // the day before each keeps the previous sign.
        int[] signs = {12, 1, 9, 10};
        for (int i = 0; i < dates.length; i++) {
            typed(app, dates[i]);
            // Confirming and saving from the settings item returns to the menu; down and select
            // reopen the entry for the next date.
            Phone.keys(app, -6, -6);
            Phone.frames(app, 6);
            assertEquals(dates[i], signs[i], Phone.read("QiYuan").readShort());
            Phone.keys(app, -2, -6);
            Phone.frames(app, 12);
        }
    }

    @Test
    public void rightSoftGoesFromConfirmationBackToEditingThenToTheMenu() throws Exception {
        GameAppBase app = entry(-6);
        int[] editing = Phone.frames(app, 1);
        Phone.keys(app, -6);
        // The confirmation view must differ from editing, and the first right soft key must
        // restore the exact editing frame.
        assertFalse(Arrays.equals(editing, Phone.frames(app, 1)));
        Phone.keys(app, -7);
        assertArrayEquals(editing, Phone.frames(app, 1));
        Phone.keys(app, -7);
        Phone.frames(app, 6);
        assertSame(app.gameCanvas.menuScene, app.gameCanvas.currentScene);
        // Backing out to the menu must not create the settings store.
        assertFalse(Phone.exists("QiYuan"));
    }
}
