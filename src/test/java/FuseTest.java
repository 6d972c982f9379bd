/*
 * Lights a fuse by stopping a cut partway and sending minion1 left into the trace, so blood starts
 * running along the trace from x 116. If the blood gets through, a life is lost and the trace is
 * cleared. If the ship completes the cut first, the blood stops and no life is lost.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FuseTest {

    /** Cuts up from the bottom border at x 116 to y, then has a minion touch the trace at ty. */
    private static GameCanvas lightTheFuse(int y, int ty) {
        GameCanvas game = Phone.readyAt116(60);
        Phone.hold(Canvas.UP);
        Phone.await("the cut", () -> Phone.i("playerY") <= y);
        Phone.release(Canvas.UP);
        // minion1 starts at x 125, right of the trace, and moves left into it at height ty.
        Phone.park(game.minion1, 125, ty);
        game.minion1.dirX = -1;
        Phone.await("the blood", () -> game.bloodRunning);
        assertEquals(116, game.bloodX);
        return game;
    }

    @Test
    public void bloodRunsAlongTheTraceToTheShip() {
        // The ship stops at y 110 and the minion hits at y 150, below the ship on the trace.
        GameCanvas game = lightTheFuse(110, 150);
        Phone.await("a lost life", () -> Phone.i("lives") == 2 && game.trace.isEmpty());
        assertFalse(game.bloodRunning);
    }

    @Test
    public void finishingTheCutFirstStopsTheBlood() {
        // The ship stops at y 23, close to the top border, and the trace is touched at y 170, near
        // its start, so the ship can finish the cut before the blood arrives.
        GameCanvas game = lightTheFuse(23, 170);
        Phone.cut(Canvas.UP, () -> Phone.i("playerY") == 5);
        assertFalse(game.bloodRunning);
        // Thirty more frames show that no life is lost later.
        Phone.frames(30);
        assertEquals(3, Phone.i("lives"));
    }
}
