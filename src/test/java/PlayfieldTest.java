/*
 * Starts a game from the main menu and checks the loading screen, then round one: level 1 and
 * three lives. Every image must be loaded at its expected size, and the playfield must be drawn
 * with its cover, border, boxes and lives.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayfieldTest {

    /**
     * Reads an Image field from the canvas by name and checks its size, naming the field in any
     * failure.
     */
    private static void loaded(String image, int width, int height) {
        Image loaded = (Image) Phone.get(image);
        assertEquals(image, width, loaded.getWidth());
        assertEquals(image, height, loaded.getHeight());
    }

    @Test
    public void startGameLoadsRoundOneAndShowsThePlayfield() {
        Phone.start();
        Phone.mainMenu();
        Phone.choose(0);
        Phone.await("the loading screen", () -> Phone.i("screen") == 4);
        // loadingCtr is above 30 when the loading screen appears, and the playfield follows once
        // the counter reaches 0.
        assertTrue(Phone.i("loadingCtr") > 30);
        Phone.shows(0x595556, 10, 10);
        Phone.await("the playfield", () -> Phone.i("loadingCtr") == 0);
        assertEquals(1, Phone.i("level"));
        assertEquals(3, Phone.i("lives"));
        // The cover and revealed images share one size, 166 x 178.
        loaded("coverImage", 166, 178);
        loaded("revealedImage", 166, 178);
        loaded("shipImage", 10, 10);
        loaded("bloodImage", 6, 6);
        loaded("blackBoxImage", 22, 22);
        loaded("redBoxImage", 22, 22);
        loaded("freezeBoxImage", 22, 22);
        loaded("pointsBoxImage", 22, 22);
        loaded("speedBoxImage", 22, 22);
        loaded("bossImage", 16, 12);
        loaded("minionImage", 12, 10);
        // cover, yellow border, black and red boxes, the three lives
        Phone.shows(0x283c96, 60, 140);
        Phone.shows(0xffff00, 5, 100);
        Phone.shows(0x000000, 20, 20);
        Phone.shows(0xdc0000, 85, 90);
        Phone.shows(0xffffff, 100, 190);
        Phone.shows(0x3b3738, 112, 190);
    }
}
