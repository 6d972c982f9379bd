/*
 * Opens the About screen from the main menu and pages its text with the left and right keys. It
 * checks that the page stays within 0 and 1, then leaves with soft key -6.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AboutTest {

    private static void page(int key, int page) {
        Phone.press(key);
        // Two frames of the game loop pass so the key is handled before the page is read.
        Phone.frames(2);
        assertEquals(page, Phone.i("textPage"));
    }

    @Test
    public void aboutPagesLeftAndRightThenBack() {
        Phone.start();
        Phone.mainMenu();
        Phone.choose(3);
        Phone.await("the About screen", () -> Phone.i("screen") == 1);
        Phone.shows(0x3a3737, 2, 100);
        // 26 lines, 17 to a page on the 220-pixel screen: two pages
        assertEquals(17, Phone.i("linesPerPage"));
        // Pressing right on the last page, or left on the first, leaves the page as it is.
        page(Canvas.RIGHT, 1);
        page(Canvas.RIGHT, 1);
        page(Canvas.LEFT, 0);
        page(Canvas.LEFT, 0);
        Phone.press(-6);
        Phone.mainMenu();
    }
}
