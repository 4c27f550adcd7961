/*
 * Checks a normal start: the frame timer runs at once, the intro shows the studio logo state, and
 * the menu loads five sprites and the version text.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest {
    @Test
    public void studioSplashThenLoadingThenMenuWithVersion() throws Exception {
        Phone.wipe();
        GameAppBase app = Phone.launch("QiYuan.jad");
        GameCanvas canvas = app.gameCanvas;
        assertNotNull(canvas.frameTimer);
        Phone.until(() -> canvas.currentScene == canvas.introScene);
        // Without the publisher property the intro is already in state 2, the logo state.
        assertEquals(2, canvas.introScene.state);
        Phone.until(() -> canvas.currentScene == canvas.menuScene);
        assertEquals(0, canvas.menuScene.state);
        assertEquals(5, canvas.spriteCount);
        assertEquals("Ver 1.0", GameCanvas.versionText);
    }
}
