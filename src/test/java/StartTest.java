import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void showsTheSplashThenTheMainMenuOnItsOwn() throws Exception {
        GameCanvas canvas = Phone.start();
        // Screen 2 is the splash; it must be read before the menu replaces it.
        assertEquals("splash", 2, Phone.i("screen"));
        Phone.mainMenu();
        assertTrue(((Thread) Phone.get("thread")).isAlive());
        assertTrue(canvas.isShown());
        // the menu's white frame, drawn over the splash image
        Phone.shows(0xffffff, Phone.i("menuLeft"), Phone.i("menuTop") + 10);
        // paused and resumed by the host: the same canvas goes on
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        // The host's pause and resume must keep the same canvas, with the main menu still showing.
        access.pauseApp();
        access.startApp();
        Phone.sync();
        assertSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());
        assertTrue(Phone.isMainMenu());
    }
}
