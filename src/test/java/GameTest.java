import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

/**
 * Base of the tests that run on the started MIDlet. The canvas thread is stopped and the tests
 * run its frames themselves (input, update, paint), so a test sees every frame and its random
 * numbers come from a fixed seed.
 */
@RunWith(InMidlet.class)
public abstract class GameTest {
    protected final GameScreen screen;
    protected final GameView view;
    protected final Battle game;
    private final Graphics graphics = Image.createImage(240, 320).getGraphics();

    protected GameTest() throws Exception {
        _Project.running = false;
        Thread.sleep(250);
        screen = _Project.instance.gameCanvas;
        view = screen.scene;
        game = (Battle) field(view, "game");
        Field random = GameUtil.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random(7));
    }

    /** One frame, as GameScreen.run makes it. */
    protected void tick() {
        view.handleInput();
        view.updateFrame();
        screen.paint(graphics);
    }

    protected void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** A key press and its release, as the canvas receives them, each followed by a frame. */
    protected void press(int key) {
        screen.keyPressed(key);
        tick();
        screen.keyReleased(key);
        tick();
    }

    /** A tap on the screen, as the canvas receives it, followed by a frame. */
    protected void tap(int x, int y) {
        screen.pointerPressed(x, y);
        tick();
    }

    protected void pressTimes(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Runs frames until the game is in the given state; fails after the given count. */
    protected void runTo(int state, int maxTicks) {
        for (int i = 0; i < maxTicks && Battle.currentState != state; i++) {
            tick();
        }
        org.junit.Assert.assertEquals("state", state, Battle.currentState);
    }

    /** Ticks until the running fade has ended, so keys reach the state again. */
    protected void settle() throws Exception {
        for (int i = 0; i < 100 && flag(view, "transitioning"); i++) {
            tick();
        }
    }

    /** Answers the sound question and waits on the main menu. */
    protected void toMenu(int soundKey) throws Exception {
        press(soundKey);
        runTo(2, 1500);
        settle();
    }

    protected static boolean flag(Object owner, String name) throws Exception {
        return ((Boolean) field(owner, name)).booleanValue();
    }

    protected static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Calls a (private) method of owner by name and argument count; rethrows what it throws. */
    protected static Object call(Object owner, String name, Object... args) throws Exception {
        java.lang.reflect.Method[] methods = owner.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                try {
                    return methods[i].invoke(owner, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
