/*
 * Checks the main menu's five rows: the selection wraps at both ends, only four rows show at a
 * time, and menuScroll moves only when the selection leaves the visible four. It also checks that
 * the menu hides after five seconds without a key press and that a key shows it again.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    /**
     * Each step waits for menuSel to change before checking, so a press the loop has not yet
     * handled cannot pass as a result.
     */
    private static void step(int key, int sel, int scroll) {
        int before = Phone.i("menuSel");
        Phone.press(key);
        Phone.await("the selection to move", () -> Phone.i("menuSel") != before);
        Phone.frames(1);
        assertEquals(sel, Phone.i("menuSel"));
        assertEquals(scroll, Phone.i("menuScroll"));
    }

    @Test
    public void selectionWrapsBothWaysAndScrollsFourRows() {
        Phone.start();
        Phone.mainMenu();
        assertEquals(4, Phone.i("visibleItems"));
        // Up from row 0 wraps to the last row, 4, and scroll 1 shows rows 1 to 4.
        step(Canvas.UP, 4, 1);
        step(Canvas.DOWN, 0, 0);
        step(Canvas.DOWN, 1, 0);
        step(Canvas.DOWN, 2, 0);
        step(Canvas.DOWN, 3, 0);
        // Down from row 3 to row 4 scrolls by one; going back up, the scroll stays at 1 until row
        // 0 is selected.
        step(Canvas.DOWN, 4, 1);
        step(Canvas.UP, 3, 1);
        step(Canvas.UP, 2, 1);
        step(Canvas.UP, 1, 1);
        step(Canvas.UP, 0, 0);
    }

    @Test
    public void theMenuHidesAfterFiveIdleSeconds() {
        Phone.start();
        Phone.mainMenu();
        int x = Phone.i("menuLeft");
        int y = Phone.i("menuTop") + 10;
        Phone.shows(0xffffff, x, y);
        // Moving lastKeyTime five seconds back counts as five idle seconds without waiting for
        // them.
        Phone.set("lastKeyTime", System.currentTimeMillis() - 5000);
        // The white menu frame gives way to the background, while the main menu stays the current
        // state.
        Phone.shows(0x1e5a3c, x, y);
        assertTrue(Phone.isMainMenu());
        Phone.press(Canvas.DOWN);
        Phone.shows(0xffffff, x, y);
    }
}
