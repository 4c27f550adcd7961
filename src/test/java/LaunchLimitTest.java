/*
 * Covers the launch limit read from the descriptor. On a wiped device five launches start
 * normally, the sixth shows only a "Time out" form whose Exit command ends the MIDlet, and a limit
 * that is not a number lets every launch through without creating the counter store.
 */
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LaunchLimitTest {
    @Test
    public void fiveLaunchesThenOnlyTheTimeoutFormWhoseExitEndsTheMidlet() throws Exception {
        Phone.wipe();
        // The device is wiped only once, so the launch count carries over from one launch to the
        // next.
        for (int i = 0; i < 5; i++) {
            assertNotNull(Phone.launch("QiYuan.jad").gameCanvas);
        }
        GameAppBase app = Phone.launch("QiYuan.jad");
        // Past the limit no game canvas is created.
        assertNull(app.gameCanvas);
        Display display = Display.getDisplay(app);
        Phone.until(() -> display.getCurrent() != null);
        Form form = (Form) display.getCurrent();
        assertEquals("Time out", ((StringItem) form.get(0)).getText());

        // The form's commands are read through reflection with access forced, so the test can take
        // its Exit command.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command exit = (Command) ((Vector) commands.invoke(form)).elementAt(0);
        assertEquals("Exit", exit.getLabel());
        // commandAction is called directly, as if the user had pressed Exit.
        app.commandAction(exit, form);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != app);
    }

    @Test
    public void aLimitThatIsNoNumberGivesNoLimit() throws Exception {
        Phone.wipe();
        // The copied descriptor sets the limit property to a word; six launches, one more than the
        // normal limit, must all get a canvas.
        String jad = Phone.descriptor("nolimit.jad", "DigitalRed-Define-2", "five");
        for (int i = 0; i < 6; i++) {
            assertNotNull(Phone.launch(jad).gameCanvas);
        }
        assertFalse(Phone.exists("DIGIRED_EVA_LIMIT"));
    }
}
