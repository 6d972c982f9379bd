/*
 * Checks monster movement: a minion heading into the left border or the top left box reverses that
 * direction and stays clear of it, and a minion whose tick passes 119 turns towards the ship.
 * Then, three times over, a minion touching the ship during a cut costs a life, erases the trace
 * and puts the ship back on the border. The third loss ends the game.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MonsterTest {

    @Test
    public void monstersBounceOffBorderAndBoxesAndTurnTowardsTheShip() {
        Phone.newGame();
        GameCanvas game = Phone.canvas;
        Phone.park(game.boss, 60, 60);
        Phone.park(game.minion1, 20, 100);
        game.minion1.dirX = -1;
        Phone.park(game.minion2, 22, 80);
        game.minion2.dirY = -1;
        Phone.park(game.minion3, 150, 60);
        // park sets tick to 121 so parked monsters never turn; 119 lets minion3 reach its turn.
        game.minion3.tick = 119;
        Phone.await("a bounce off the border", () -> game.minion1.dirX == 1);
        // The left border lies at x 5, so the minion's left edge must stay right of it.
        assertTrue(game.minion1.posX - game.minion1.halfW > 5);
        Phone.await("a bounce off the top left box", () -> game.minion2.dirY == 1);
        // After the bounce, the minion's top edge stays below y 32, under the top left box.
        assertTrue(game.minion2.posY - game.minion2.halfH > 32);
        Phone.await("a turn", () -> game.minion3.tick < 119);
        // From (150, 60) the ship lies down and to the left, so the new direction is (-1, 1).
        assertEquals(-1, game.minion3.dirX);
        assertEquals(1, game.minion3.dirY);
    }

    @Test
    public void aHitDuringACutCostsALifeAndThreeEndTheGame() {
        GameCanvas game = Phone.readyAt116(60);
        for (int lives = 2; lives >= 0; lives--) {
            Phone.press(Canvas.UP);
            Phone.await("a cut", () -> Phone.i("mode") == 2);
            // Row 176 at column 111 lies just above the bottom border at x 116, and 4 marks it as
            // trace.
            assertEquals(4, game.area[176][111]);
            // Placing minion1 5 pixels up and left of the ship makes the two touch.
            Phone.park(game.minion1, Phone.i("playerX") - 5, Phone.i("playerY") - 5);
            int left = lives;
            // the trace is erased and the ship is back where the cut started
            Phone.await("a lost life", () -> Phone.i("lives") == left && game.trace.isEmpty() && Phone.i("playerY") == 182);
            assertEquals(0, game.area[176][111]);
            // minion1 is moved back out of the way before the next cut.
            Phone.park(game.minion1, 150, 60);
        }
        Phone.await("GAME OVER", () -> Phone.b("gameOver"));
        Phone.mainMenu();
    }
}
