/*
 * Runs the MIDlet on its own frame timer and checks that selecting the fourth menu item, three
 * downs from the first, ends the MIDlet and clears the frame timer.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

public class ExitTest {
    @Test
    public void menuItemThreeEndsTheMidlet() throws Exception {
        Phone.wipe();
        GameAppBase app = Phone.launch("QiYuan.jad");
        GameCanvas canvas = app.gameCanvas;
        Phone.until(() -> canvas.currentScene == canvas.menuScene);
        Phone.keys(app, -2, -2, -2, -6);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != app);
        assertNull(canvas.frameTimer);
    }
}
