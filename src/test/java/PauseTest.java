/*
 * Checks that hiding the canvas behind another displayable pauses it and drops the frame timer,
 * and that showing it again resumes with a new timer and the intro continues to the menu. It also
 * checks that a second startApp reuses the canvas and does not count as a launch.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PauseTest {
    @Test
    public void hidingStopsTheTimerShowingRestartsItAndStartAppCountsNoLaunch() throws Exception {
        Phone.wipe();
        GameAppBase app = Phone.launch("QiYuan.jad");
        GameCanvas canvas = app.gameCanvas;
        Display display = Display.getDisplay(app);
        Phone.until(() -> canvas.currentScene == canvas.introScene);

        // Any other displayable made current hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        Phone.until(() -> canvas.paused && canvas.frameTimer == null);
        display.setCurrent(canvas);
        Phone.until(() -> !canvas.paused && canvas.frameTimer != null);
        Phone.until(() -> canvas.currentScene == canvas.menuScene);

        app.startApp();
        assertSame(canvas, app.gameCanvas);
        assertSame(canvas, display.getCurrent());
        // The counter holds the value left by one launch, so the second startApp did not change
        // it.
        assertEquals(4, Phone.read("DIGIRED_EVA_LIMIT").readShort());
    }
}
