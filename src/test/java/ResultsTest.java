/*
 * Checks the results screen after a spin. Its three pages cycle back to the first, the five shown
 * lines all come from /5.dat, and scrolling stops at both the top and the bottom, with the last
 * page's text still in view at the end.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ResultsTest {
    @Test
    public void pagesCycleMessagesComeFromTheSignsDataAndScrollingStops() throws Exception {
        GameAppBase app = Phone.start();
        Phone.write("QiYuan", 5, 1);
        Phone.keys(app, -6);
        Phone.frames(app, 12);
        Phone.spin(app);
        // '5' on the generated fortune opens the results, state 23.
        Phone.keys(app, 53);
        FortuneScreen results = app.gameCanvas.fortuneScene;
        assertEquals(23, results.state);

        int[][] pages = new int[3][];
        for (int i = 0; i < 3; i++) {
            pages[i] = Phone.frames(app, 8);
            // Each left soft key moves to the next page, so after three presses the first page
            // returns.
            Phone.keys(app, -6);
        }
        assertArrayEquals(pages[0], Phone.frames(app, 8));
        assertFalse(Arrays.equals(pages[0], pages[1]));
        assertFalse(Arrays.equals(pages[1], pages[2]));
        assertFalse(Arrays.equals(pages[0], pages[2]));

        Set<String> texts = new HashSet<String>();
        // /5.dat is read as back-to-back UTF strings until the stream ends.
        DataInputStream data = new DataInputStream(ResultsTest.class.getResourceAsStream("/5.dat"));
        try {
            while (true) {
                texts.add(data.readUTF());
            }
        } catch (EOFException end) {
            data.close();
        }
        for (String line : new String[]{results.textLine1, results.textLine2, results.textLine3,
                results.textLine4, results.textLine5}) {
            assertTrue(line, texts.contains(line));
        }

        scrolledToTheEnd(app, pages[0]);
        // Two more left soft keys reach the third page, whose scrolled end is checked for text.
        Phone.keys(app, -6, -6);
        int[] bottom = scrolledToTheEnd(app, Phone.frames(app, 8));
        int text = 0;
        // Rows 35 to 110 are scanned, and a pixel counts as text when its blue channel is above
        // 150.
        for (int i = 35 * 128; i < 111 * 128; i++) {
            text += (bottom[i] & 0xFF) > 150 ? 1 : 0;
        }
        assertTrue("the last message stays in view", text > 0);
    }

    /** Up at the top changes nothing; down stops at the end, which differs from the top. */
    private static int[] scrolledToTheEnd(GameAppBase app, int[] top) throws Exception {
        Phone.keys(app, -1);
        assertArrayEquals(top, Phone.frames(app, 1));
        // Forty presses of '8' are meant to pass the end; the down press that follows must change
        // nothing.
        for (int i = 0; i < 40; i++) {
            Phone.keys(app, 56);
        }
        int[] bottom = Phone.frames(app, 1);
        assertFalse(Arrays.equals(top, bottom));
        Phone.keys(app, -2);
        assertArrayEquals(bottom, Phone.frames(app, 1));
        return bottom;
    }
}
