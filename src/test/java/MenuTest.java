/*
 * Walks the main menu with wrap-around and checks each item. Enter opens the entry screen when no
 * settings exist and the crystal ball when they do, settings opens the entry in clear mode, and
 * exit sets the exit code; it also checks that sprite selection wraps.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Test
    public void movesWithWrapAndSelectsEachItem() throws Exception {
        GameAppBase app = Phone.start();
        GameCanvas canvas = app.gameCanvas;
        HelpScreen menu = canvas.menuScene;
        FortuneScreen fortune = canvas.fortuneScene;

        // Up from the first item wraps to exit, '2' moves up to help, and the left soft key
        // selects it.
        Phone.keys(app, -1, 50, -6);
        assertEquals("up from enter wraps to exit, then help", 3, menu.state);
        // Back from help, down reaches exit, '8' wraps to enter, and '5' selects it.
        Phone.keys(app, -7, -2, 56, 53);
        Phone.frames(app, 12);
        assertSame("down from exit wraps to enter", fortune, canvas.currentScene);
        assertEquals("no settings stored: birth-date entry", 20, fortune.state);

        Phone.keys(app, -7);
        Phone.frames(app, 6);
        // Down then select opens the settings item, which uses the same entry state with clearMode
        // set.
        Phone.keys(app, -2, -6);
        Phone.frames(app, 12);
        assertTrue(fortune.clearMode);
        assertEquals(20, fortune.state);
        // Confirming twice saves the default entry and returns to the menu, so enter now finds
        // stored settings.
        Phone.keys(app, -6, -6);
        Phone.frames(app, 6);
        Phone.keys(app, -6);
        Phone.frames(app, 12);
        assertEquals("settings stored: crystal ball", 21, fortune.state);

        Phone.keys(app, -7);
        Phone.frames(app, 6);
        // Up from enter wraps to exit, and '5' selects it.
        Phone.keys(app, -1, 53);
        assertEquals(-1, menu.exitCode);
    }

    @Test
    public void theNextSpriteAfterTheLastLoadedOneIsTheFirst() throws Exception {
        GameCanvas canvas = Phone.start().gameCanvas;
        // The menu has loaded and taken its five sprites.
        assertSame(canvas.sprites[0], canvas.nextSprite());
    }
}
