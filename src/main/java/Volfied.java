import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Volfied extends MIDlet{
	
	private GameCanvas game;

	public final void startApp() {
		// startApp runs again after a pause: the canvas is built and started only the first time.
		if (this.game == null) {
			this.game = new GameCanvas(this);
			this.game.start();
		}
		Display.getDisplay(this).setCurrent(this.game);
	}

	public final void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		this.game.stop();
	}
	
	public final void exit()
    {
		destroyApp(false);
		this.notifyDestroyed();
	}
}
