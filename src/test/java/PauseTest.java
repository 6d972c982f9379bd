/*
 * Pauses a game with soft key -7 and checks each pause menu row. Row 0 returns to the playfield,
 * row 2 steps the sound level through 0 to 3, row 1 starts a new game with score 0 and level 1,
 * and row 3 goes to the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PauseTest {

    @Test
    public void theRightSoftKeyPausesAndEachEntryDoesWhatItSays() {
        Phone.newGame();
        Phone.pause();
        Phone.choose(0);
        Phone.await("play again", () -> Phone.i("screen") == 4);
        Phone.pause();
        int level = GameCanvas.soundLevel;
        Phone.choose(2);
        // The sound level wraps from 3 back to 0.
        Phone.await("the next sound level", () -> GameCanvas.soundLevel == (level + 1) % 4);
        // A score and a level are set first, so the new game can be seen to reset them.
        Phone.set("totalScore", 500);
        Phone.set("level", 3);
        Phone.choose(1);
        Phone.await("a new game", () -> Phone.i("screen") == 4 && Phone.i("loadingCtr") == 0);
        assertEquals(0, Phone.i("totalScore"));
        assertEquals(1, Phone.i("level"));
        Phone.pause();
        Phone.choose(3);
        Phone.mainMenu();
    }
}
