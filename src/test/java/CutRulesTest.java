/*
 * Starts a cut up from x 116 and checks two of the cut's rules: pressing the opposite way does
 * nothing, and a path that turns back to the trace stops short of it. To test the second rule, the
 * ship goes left to x 104, down to y 164 and then right towards the trace at x 116.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CutRulesTest {

    @Test
    public void aCutMayNotReverseOrCrossItsTrace() {
        GameCanvas game = Phone.readyAt116(60);
        Phone.hold(Canvas.UP);
        // y 149 lies above the bottom border at 182, so the ship has left the border and is
        // cutting.
        Phone.await("the cut", () -> Phone.i("playerY") <= 149);
        Phone.release(Canvas.UP);
        Phone.frames(2);
        int y = Phone.i("playerY");
        Phone.press(Canvas.DOWN);
        Phone.frames(3);
        assertEquals("no reversal", y, Phone.i("playerY"));
        // The refused reversal added nothing, so the trace still holds a single entry.
        assertEquals(1, game.trace.size());
        Phone.hold(Canvas.LEFT);
        Phone.await("the turn", () -> Phone.i("playerX") <= 104);
        Phone.release(Canvas.LEFT);
        Phone.hold(Canvas.DOWN);
        Phone.await("the turn", () -> Phone.i("playerY") >= 164);
        Phone.release(Canvas.DOWN);
        Phone.hold(Canvas.RIGHT);
        Phone.frames(8);
        Phone.release(Canvas.RIGHT);
        // The ship stops at x 113, 3 pixels short of the trace at 116, and is still cutting in
        // mode 2.
        assertEquals("stopped before the trace", 113, Phone.i("playerX"));
        assertEquals(2, Phone.i("mode"));
        // Row playerY - 5 at column 111 holds 4, the mark the trace leaves at screen x 116.
        assertEquals(4, game.area[Phone.i("playerY") - 5][111]);
    }
}
