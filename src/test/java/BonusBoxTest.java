/*
 * Cuts from the bottom border at x 116 to the top with the boss on the left, which captures the
 * right side with its top right and bottom right boxes. It then checks what those boxes give:
 * bonus score, frozen monsters or a faster ship. Only captured boxes open, and each opened box is
 * recorded in the canvas's openedBoxes list.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BonusBoxTest {

    /** Fills the boxes, then captures the right side, where the top and bottom right boxes stand. */
    private static GameCanvas capture(int[] contents) {
        GameCanvas game = Phone.readyAt116(60);
        Phone.set("boxContents", contents);
        Phone.cut(Canvas.UP, () -> Phone.i("playerY") == 5);
        return game;
    }

    @Test
    public void capturedBoxesOpenForPointsAndFreeze() {
        GameCanvas game = capture(new int[] {30, 30, 30, 20, 30});
        assertFalse(game.boxTopRight.visible);
        assertFalse(game.boxBottomRight.visible);
        assertTrue("only a captured box opens", game.boxTopLeft.visible && game.boxBottomLeft.visible && game.boxCenter.visible);
        // 100 for the points box and 200 for the captured minion
        assertEquals(300, Phone.i("bonusScore"));
        // The list holds one int triple per opened box, the one at y 11 first and the one at y 155
        // second.
        assertArrayEquals(new int[] {1, 143, 11}, (int[]) game.openedBoxes.elementAt(0));
        assertArrayEquals(new int[] {0, 143, 155}, (int[]) game.openedBoxes.elementAt(1));
        assertTrue(Phone.b("monstersFrozen"));
        // minion2 is given a direction but stays at x 40 for five frames, which shows that the
        // freeze holds it in place.
        game.minion2.dirX = 1;
        Phone.frames(5);
        assertEquals(40, game.minion2.posX);
        // The opened boxes are drawn with their own images at the two right box places.
        Phone.shows(0xffd700, 150, 20);
        Phone.shows(0x00c8ff, 150, 160);
        // The freeze lasts a limited time: the minion starts moving again once it ends.
        Phone.await("the freeze to end", () -> game.minion2.posX != 40);
    }

    @Test
    public void aSpeedUpBoxMovesTheShipTwiceAFrame() {
        capture(new int[] {0, 10, 0, 0, 0});
        assertTrue(Phone.b("superPower"));
        // The 200 is the captured minion alone, since minion1 is parked at x 150 on the captured
        // side; the speed box adds no points.
        assertEquals(200, Phone.i("bonusScore"));
        Phone.walk(Canvas.LEFT, 1);
        // One press moves the ship from x 116 to 110, a step of 6 pixels.
        assertEquals(110, Phone.i("playerX"));
    }
}
