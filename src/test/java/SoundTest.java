/*
 * Cycles the sound level through the main menu's second row and checks that each level is stored
 * in the record "ses". For each level above zero, it also checks that a tune is playing. It then
 * checks that a second canvas, after start and stop, takes the stored level when its menu is
 * shown.
 */
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoundTest {

    /**
     * Calls the canvas's private readRecord and puts the four bytes back together lowest first, so
     * a level of 2 is stored as 2, 0, 0, 0.
     */
    private static int stored(GameCanvas canvas) throws Exception {
        Method read = GameCanvas.class.getDeclaredMethod("readRecord", String.class);
        read.setAccessible(true);
        byte[] bytes = (byte[]) read.invoke(canvas, "ses");
        return bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24;
    }

    @Test
    public void soundCyclesIsStoredAndReadBackByANewCanvas() throws Exception {
        Phone.start();
        Phone.mainMenu();
        // The level starts at 3, so the first choice wraps to 0.
        assertEquals(3, GameCanvas.soundLevel);
        for (int level : new int[] {0, 1, 2, 3, 0}) {
            Phone.choose(1);
            Phone.await("level " + level, () -> GameCanvas.soundLevel == level);
            assertEquals(level, stored(Phone.canvas));
            // At level 0 no tune is needed, so volumeCtr is checked only for levels 1 to 3.
            assertTrue("a tune plays at that volume", level == 0 || GameCanvas.volumeCtr != null);
        }
        GameCanvas next = new GameCanvas(Phone.midlet);
        next.start();
        next.stop();
        // Setting the level to -1 means the 0 checked below can only come from the stored record,
        // whose last value was 0.
        GameCanvas.soundLevel = -1;
        Method showMenu = GameCanvas.class.getDeclaredMethod("showMenu", int.class);
        showMenu.setAccessible(true);
        showMenu.invoke(next, 0);
        assertEquals(0, GameCanvas.soundLevel);
    }
}
