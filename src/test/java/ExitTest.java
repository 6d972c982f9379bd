/*
 * Chooses the fifth main menu row and checks three results: the host drops the MIDlet's context,
 * the canvas clears its thread field and the game loop thread ends.
 */
import org.junit.Test;

import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Phone.start();
        Phone.mainMenu();
        // The thread is read before exiting, because the field is null afterwards.
        Thread loop = (Thread) Phone.get("thread");
        Phone.choose(4);
        Phone.await("the MIDlet to end", () -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
        assertNull(Phone.get("thread"));
        Phone.await("the game loop to end", () -> !loop.isAlive());
    }
}
