/*
 * Launches with the publisher property set and checks the publisher intro. The slogan is drawn in
 * red only within the revealed width, and the scene then moves through the credits and the studio
 * logo to the menu, at fixed frame counts.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PublisherTest {
    @Test
    public void sloganRevealThenPublisherCreditsThenStudioLogo() throws Exception {
        Phone.wipe();
        GameAppBase app = Phone.launch(Phone.descriptor("publisher.jad", "DigitalRed-Define-1", "1"));
        GameCanvas canvas = app.gameCanvas;
        SplashScene splash = canvas.introScene;
        assertTrue(GameCanvas.publisherEdition);
        // In state 0, exitCode counts the reveal; waiting for 15 guarantees part of the slogan is
        // shown.
        Phone.until(() -> canvas.currentScene == splash && splash.exitCode >= 15);
        int[] frame = Phone.frames(app, 1);
        assertEquals(0, splash.state);
        int left = splash.centerX - splash.textWidth / 2;
        // The revealed width is (exitCode - 1) twenty-fifths of textWidth from the text's left
        // edge; at exitCode 15 that is 14/25.
        int right = left + (splash.exitCode - 1) * splash.textWidth / 25;
        int red = 0;
        for (int i = 0; i < frame.length; i++) {
            int r = frame[i] >> 16 & 0xFF, g = frame[i] >> 8 & 0xFF;
            if (r > 200 && g < 150) {
                // i % 128 is the pixel's column in the 128-wide frame.
                assertTrue(i % 128 >= left && i % 128 < right);
                red++;
            }
        }
        assertTrue("slogan drawn", red > 0);

        // Stepping the counter up to 35 ends state 0; the credits image is the second path.
        Phone.frames(app, 35 - splash.exitCode);
        assertEquals(1, splash.state);
        assertEquals("/bbox50.png", splash.imagePaths.elementAt(1));
        // After 50 more frames the scene is in state 2, and 57 after that reach the menu.
        Phone.frames(app, 50);
        assertEquals(2, splash.state);
        Phone.frames(app, 57);
        assertTrue(canvas.currentScene == canvas.menuScene);
    }
}
