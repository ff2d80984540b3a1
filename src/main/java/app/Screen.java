/*
 * Screen contract: update state, draw with render, and a leave hook.
 */
package app;

import javax.microedition.lcdui.Graphics;

interface Screen {
	void update();

	void render(Graphics g);

	void leave();
}
