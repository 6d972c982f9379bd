import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.fail;

/** Starts the MIDlet in MicroEmulator's headless host, once a test JVM, and drives its canvas. */
public final class Phone {

    static Volfied midlet;
    static GameCanvas canvas;

    /**
     * Synchronized so the host starts only once: later calls reuse the static canvas, and each
     * test gets the game in whatever state the last one left it.
     */
    static synchronized GameCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--usesystemclassloader", "Volfied"});
            midlet = (Volfied) MIDletBridge.getCurrentMIDlet();
            // The current displayable stays null until the MIDlet has set its canvas.
            await("the canvas", () -> Display.getDisplay(midlet).getCurrent() != null);
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return canvas;
    }

    /**
     * Reads a field of GameCanvas by name through reflection; a renamed field fails with an
     * AssertionError.
     */
    static Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        }
    }

    static int i(String name) {
        // Going through Number lets int, short, long and byte fields all read as int.
        return ((Number) get(name)).intValue();
    }

    static boolean b(String name) {
        return (Boolean) get(name);
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        }
    }

    private static Field field(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ex) {
            throw new AssertionError(ex);
        }
    }

    static void await(String what, BooleanSupplier condition) {
        // Polls every 5 ms and fails after 30 seconds instead of hanging the test run.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** A key code as the host gives it: a game action (Canvas.UP, ...) or a soft key (-6, -7). */
    static int code(int key) {
        // Negative codes are passed through as soft keys; game actions are mapped with the
        // canvas's getKeyCode.
        return key < 0 ? key : canvas.getKeyCode(key);
    }

    static void press(int key) {
        // Released straight after the press; use hold and release where a key must stay down
        // across frames.
        canvas.keyPressed(code(key));
        canvas.keyReleased(code(key));
    }

    static void hold(int key) {
        canvas.keyPressed(code(key));
    }

    static void release(int key) {
        canvas.keyReleased(code(key));
    }

    /** Waits until the host has painted all that was asked of it before this call. */
    static void sync() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the host's pending repaints, so the latch drops only after they
        // are done.
        Display.getDisplay(midlet).callSerially(done::countDown);
        await("the host to paint", () -> done.getCount() == 0);
    }

    /** Waits for n frames of the game's own loop. */
    static void frames(int n) {
        for (int frame = 0; frame < n; frame++) {
            // Waits for the tick field to change, not for a given value, so each loop waits for
            // the next frame.
            Object seen = get("tick");
            await("a frame", () -> !get("tick").equals(seen));
            sync();
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off the alpha so the result compares with plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** Waits for a pixel to show a colour: frames are drawn while the test reads them. */
    static void shows(int rgb, int x, int y) {
        await(Integer.toHexString(rgb) + " at " + x + ", " + y, () -> pixel(x, y) == rgb);
    }

    static boolean isMainMenu() {
        return i("screen") == 0 && i("menuKind") == 0;
    }

    static void mainMenu() {
        await("the main menu", Phone::isMainMenu);
        sync();
    }

    /** From the main menu, moves the selection to a row and chooses it. */
    static void choose(int row) {
        await("the menu", () -> i("screen") == 0);
        sync();
        // Presses only DOWN and relies on the selection wrapping to reach rows above it.
        while (i("menuSel") != row) {
            int sel = i("menuSel");
            press(Canvas.DOWN);
            await("the selection to move", () -> i("menuSel") != sel);
        }
        press(Canvas.FIRE);
    }

    /** Start Game from the main menu, or Play Again from the pause menu, then waits out the loading screen. */
    static void newGame() {
        start();
        // Screen 4 is the playfield.
        if (i("screen") == 4) {
            pause();
            choose(1);
        } else {
            mainMenu();
            choose(0);
        }
        await("the playfield", () -> i("screen") == 4 && i("loadingCtr") == 0);
    }

    static void pause() {
        press(-7);
        await("the pause menu", () -> i("screen") == 0 && i("menuKind") == 1);
        sync();
    }

    /** Steps the ship n times along the border, one press a step. */
    static void walk(int key, int n) {
        for (int step = 0; step < n; step++) {
            int x = i("playerX");
            int y = i("playerY");
            press(key);
            await("a step", () -> i("playerX") != x || i("playerY") != y);
        }
    }

    /** Holds a key into the free area until the cut reaches the state asked for. */
    static void cut(int key, BooleanSupplier until) {
        hold(key);
        await("the cut", until);
        release(key);
        // Returns only once the cut has been closed: back in mode 1 with the trace erased.
        await("the cut to be finished", () -> i("mode") == 1 && canvas.trace.isEmpty());
    }

    /** A new game, the boss parked at (bossX, 60), the minions off the ship's way, and the ship at x 116 on the bottom border. */
    static GameCanvas readyAt116(int bossX) {
        newGame();
        park(canvas.boss, bossX, 60);
        park(canvas.minion1, 150, 60);
        park(canvas.minion2, 40, 130);
        park(canvas.minion3, 30, 100);
        // Nine steps right from the start position put the ship at x 116.
        walk(Canvas.RIGHT, 9);
        return canvas;
    }

    /** Stops a monster where it is put: no direction, and a tick past 120 never turns it. */
    static void park(Monster monster, int x, int y) {
        monster.dirX = 0;
        monster.dirY = 0;
        // At 121 the tick no longer counts up and never equals 60 or 120; with both directions 0,
        // no bounce check runs either.
        monster.tick = 121;
        monster.posX = x;
        monster.posY = y;
    }
}
