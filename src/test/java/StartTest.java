import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void showsTheSplashThenTheMainMenuOnItsOwn() {
        GameCanvas canvas = Phone.start();
        assertEquals("splash", 2, Phone.i("screen"));
        Phone.await("the main menu", Phone::mainMenu);
        assertTrue(((Thread) Phone.get("thread")).isAlive());
        assertTrue(canvas.isShown());
        Phone.frames(2);
        // the menu's white frame, drawn over the splash image
        assertEquals(0xffffff, Phone.pixel(Phone.i("menuLeft"), Phone.i("menuTop") + 10));
    }
}
