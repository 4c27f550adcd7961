/*
 * Opens help from the menu and records five pages, each of which must differ from the ones before
 * it. It then checks wrap-around in both directions, stepping back one page, and returning to the
 * menu.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HelpTest {
    @Test
    public void fivePagesForwardAndBackWithWrapThenMenu() throws Exception {
        GameAppBase app = Phone.start();
        // Two downs then select reach the help item.
        Phone.keys(app, -2, -2, -6);
        int[][] pages = new int[5][];
        // Down, '8', '5' and the left soft key each advance one page.
        int[] forward = {-2, 56, 53, -6};
        for (int i = 0; i < 5; i++) {
            pages[i] = Phone.frames(app, 1);
            for (int j = 0; j < i; j++) {
                assertFalse(Arrays.equals(pages[i], pages[j]));
            }
            if (i < 4) {
                Phone.keys(app, forward[i]);
            }
        }
        // Down on the last page wraps to the first, and up then wraps back to the last; '2' steps
        // back one page.
        Phone.keys(app, -2);
        assertArrayEquals(pages[0], Phone.frames(app, 1));
        Phone.keys(app, -1);
        assertArrayEquals(pages[4], Phone.frames(app, 1));
        Phone.keys(app, 50);
        assertArrayEquals(pages[3], Phone.frames(app, 1));
        Phone.keys(app, -7);
        assertEquals(0, app.gameCanvas.menuScene.state);
    }
}
