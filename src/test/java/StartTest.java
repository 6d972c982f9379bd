import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void showsTheSplashThenTheMainMenuOnItsOwn() {
        GameCanvas canvas = Phone.start();
        assertEquals("splash", 2, Phone.i("screen"));
        Phone.mainMenu();
        assertTrue(((Thread) Phone.get("thread")).isAlive());
        assertTrue(canvas.isShown());
        // the menu's white frame, drawn over the splash image
        Phone.shows(0xffffff, Phone.i("menuLeft"), Phone.i("menuTop") + 10);
    }
}
