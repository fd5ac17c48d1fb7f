/*
 * Full-screen canvas that builds the Battle engine and the GameView, links them to each other, and
 * starts its own thread for the game loop. Keys, pointer presses and hiding are forwarded to the
 * scene, and paint delegates to it. Each loop pass handles input, updates, requests a repaint,
 * then sleeps so that a pass takes at least 100 ms.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private Battle engine;
    public GameView scene;
    private Display display;
    private long frameStart;
    private long frameTime;
    /**
     * font is declared first because static fields initialise in order and fontHeight reads it.
     */
    public static Font font = Font.getFont(0, 0, 8);

    // Height of the default font.
    public static final int fontHeight = font.getHeight();

    public GameScreen() {
        // Passing false keeps key events arriving at keyPressed and keyReleased.
        super(false);
        setFullScreenMode(true);
        engine = new Battle();
        scene = new GameView();
        engine.setOwner(scene);
        scene.attachGame(engine);
        (new Thread(this)).start();
    }

    public final void setDisplay(Display display) {
        this.display = display;
        this.display.setCurrent(this);
    }

    public final void paint(Graphics g) {
        scene.paint(g);
    }

    protected final void keyPressed(int key) {
        scene.setKeyCode(key);
    }

    protected final void keyReleased(int key) {
        scene.setKeyReleaseCode(key);
    }

    protected final void pointerPressed(int x, int y) {
        scene.setTouchPoint(x, y);
    }

    protected final void pointerReleased(int x, int y) {
    }

    protected final void hideNotify() {
        scene.pauseGame();
    }

    @Override
    public final void run() {
        while (_Project.running) {
            frameStart = System.currentTimeMillis();
            scene.handleInput();
            scene.updateFrame();
            // repaint only queues a paint of the 240x320 area; paint runs later on the display
            // thread.
            repaint(0, 0, 240, 320);
            frameTime = System.currentTimeMillis() - frameStart;
            // A pass that took 30 ms sleeps 70 ms. A pass of 100 ms or more goes straight on.
            if (frameTime < 100) {
                try {
                    Thread.sleep(100 - frameTime);
                } catch (Exception e) {
                }
            }
        }
    }
}
