/*
 * Switches to language 1, then wins all five rounds with the same cut and checks the ending:
 * gameCompleted is set, the chosen language is kept and the total score is above zero. Each round
 * waits out its loading, parks the boss and minions in a strip at x 22, walks the ship left along
 * the bottom border and cuts up to the top.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoundTest {

    @Test
    public void eightyPercentWinsEachRoundThenTheEnding() {
        Phone.start();
        Phone.mainMenu();
        Phone.choose(2);
        Phone.await("Turkish", () -> Phone.i("language") == 1);
        Phone.newGame();
        GameCanvas game = Phone.canvas;
        for (int level = 1; level <= 5; level++) {
            int round = level;
            // round is a copy of level because the lambda needs an effectively final value.
            Phone.await("round " + round, () -> Phone.i("level") == round && Phone.i("loadingCtr") == 0);
            // the boss stays in a strip on the left; a cut at x 38 captures the rest
            Phone.park(game.boss, 22, 90);
            Phone.park(game.minion1, 22, 60);
            Phone.park(game.minion2, 22, 120);
            Phone.park(game.minion3, 22, 140);
            Phone.walk(Canvas.LEFT, 17);
            Phone.cut(Canvas.UP, () -> Phone.i("playerY") == 5);
            // The cut leaves 80 percent captured, enough to win the round.
            assertEquals(80, Phone.i("cutPercent"));
            Phone.await("the round-won screen", () -> Phone.b("roundWon"));
            // Soft key -6 leaves the round-won screen for the next round, or for the ending after
            // round 5.
            Phone.press(-6);
        }
        Phone.await("the ending", () -> Phone.b("gameCompleted"));
        assertEquals(1, Phone.i("language"));
        assertTrue(Phone.i("totalScore") > 0);
        Phone.shows(0x640064, 100, 20);
        // FIRE leaves the ending for the main menu.
        Phone.press(Canvas.FIRE);
        Phone.mainMenu();
    }
}
