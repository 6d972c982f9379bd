/*
 * Checks what a cut from the bottom border to the top at x 116 captures, with the boss parked left
 * or right of it. The side without the boss is marked 2 in area, the boss side stays 0 and the cut
 * column is marked 1. The border list takes in the new edge, and cutPercent and areaScore follow
 * the captured size. Minions on the captured side die and add to bonusScore.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CaptureTest {

    /** A new game with empty boxes, the boss parked at bossX, and a cut up from the bottom border at x 116. */
    static GameCanvas cutAt116(int bossX) {
        GameCanvas game = Phone.readyAt116(bossX);
        Phone.set("boxContents", new int[5]);
        Phone.cut(Canvas.UP, () -> Phone.i("playerY") == 5);
        return game;
    }

    @Test
    public void aCutFromBottomToTopCapturesTheSideWithoutTheBoss() {
        GameCanvas game = cutAt116(60);
        // area is indexed row then column, 5 pixels in from the screen, so column 111 is screen x
        // 116, with column 140 to its right and column 40 to its left.
        assertEquals(2, game.area[100][140]);
        assertEquals(0, game.area[100][40]);
        assertEquals(1, game.area[100][111]);
        // the left 110 x 176 stays open: 29548 - 19360 captured
        assertEquals(34, Phone.i("cutPercent"));
        // 10188 of 29548 is 34.48 percent, read as 34; the area score is the captured count over
        // 46, here 221.
        assertEquals(10188 / 46, Phone.i("areaScore"));
        boolean onTheCut = false;
        // Each border entry is an int array whose first value is an x, and at least one entry must
        // lie on x 116.
        for (int index = 0; index < game.border.size(); index++) {
            onTheCut |= ((int[]) game.border.elementAt(index))[0] == 116;
        }
        assertTrue("the border follows the new edge", onTheCut);
        // The captured side, the open side and the cut line each show their own colour.
        Phone.shows(0xe678aa, 140, 100);
        Phone.shows(0x283c96, 40, 100);
        Phone.shows(0xffff00, 116, 100);
    }

    @Test
    public void theBossSideIsKeptAndCapturedMinionsDie() {
        GameCanvas game = cutAt116(150);
        assertEquals(2, game.area[100][40]);
        assertEquals(0, game.area[100][140]);
        // the right 53 x 176 stays open: 29548 - 9328 captured
        assertEquals(68, Phone.i("cutPercent"));
        // 20220 of 29548 is 68.43 percent, read as 68, and the area score is 20220 / 46, which is
        // 439.
        assertEquals(20220 / 46, Phone.i("areaScore"));
        // minion1, parked at x 150, shares the boss's open side and lives; minion2 at x 40 and
        // minion3 at x 30 are captured.
        assertTrue(game.minion1.alive);
        assertFalse(game.minion2.alive);
        assertFalse(game.minion3.alive);
        // Two captured minions at 200 each give 400.
        assertEquals(400, Phone.i("bonusScore"));
        Phone.shows(0xe678aa, 40, 100);
    }
}
