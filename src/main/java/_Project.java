/*
 * Starts the MIDlet: the constructor records the instance, sets running and binds a new GameScreen
 * to the display. Pausing hides the screen, and destroying the app or calling quit clears instance
 * and running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class _Project extends MIDlet {
	
	public static _Project instance;
	public static boolean running;
	public GameScreen gameCanvas;
	
	public _Project() {
		instance = this;

		running = true;

		gameCanvas = new GameScreen();

		gameCanvas.setDisplay(Display.getDisplay(this));
	}

	protected void startApp() {
	}

	protected void pauseApp() {
		gameCanvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		quit();
	}

	public final void quit() {
		instance = null;
		running = false;
		notifyDestroyed();
	}
	
}
