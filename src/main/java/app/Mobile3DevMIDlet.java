/*
 * Creates the game canvas at construction, shows it and clears its hidden flag when the
 * application starts, and sets the flag and reports the paused state when paused. destroy forwards
 * to destroyApp, which asks the platform to end the application and prints a message if that
 * throws.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mobile3DevMIDlet extends MIDlet {
	public  GameCanvas game;
	public Display display;

	/** Creates a new instance of Mobile3DevMIDlet */
	public Mobile3DevMIDlet() {
		game = new GameCanvas(this);
	}

	public final void startApp()
	    {
			// Garbage Collect
			System.gc();
			Runtime.getRuntime().gc();
			game.hidden = false;

	        display = Display.getDisplay(this);
	        display.setCurrent(game);
	    }

	public final void pauseApp()
	    {
	   		// Garbage Collect
			System.gc();
			Runtime.getRuntime().gc();
	        game.hidden = true;
	        this.notifyPaused();
	    }

	public final void destroy(boolean unconditional)
	    {
	        destroyApp(unconditional);
	    }

	 public final void destroyApp(boolean unconditional)
	    {

	        try {
				notifyDestroyed();
	        }
			catch(Exception e)
	        {
	        	System.out.println("Destruction of Midlet");
	        }
	    }


}
