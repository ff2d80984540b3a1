/*
 * Checks MenuScreen scrolling and centering on a three-row menu that fits inside its window,
 * painting to a Screen176 that draws nothing.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuScreenTest {

    static MenuScreen menu(boolean wrapped) {
        BitmapFontTest.screen();
        // The wrapped flag picks between a line-scrolled text menu and a focus menu.
        return new MenuScreen(new String[] {"ONE", "TWO", "THREE"}, null, "SELECT", null, 40, 7, 5, null, null, wrapped, 6, 15);
    }

    @Test
    public void aMenuShorterThanItsWindowScrollsNowhere() {
        MenuScreen list = menu(false);
        list.moveFocusDown();
        assertEquals(0, list.scrollTop);
        list.paintLines(new Screen176());
        list.reset();
        list.moveFocusUp();
        // Moving up from the reset focus wraps around to row 2, the last row, and the window still
        // does not scroll.
        assertEquals(2, list.getFocusRow());
        assertEquals(0, list.scrollTop);
        list.paintLines(new Screen176());
        MenuScreen text = menu(true);
        text.moveDown();
        assertEquals(0, text.scrollLine);
        text.paintItems(new Screen176());
    }

    @Test
    public void aCenteredMenuWithATitleStaysWhereItIs() {
        MenuScreen menu = menu(false);
        menu.centered = true;
        menu.title = "PAUSED";
        menu.paintCentered(new Screen176());
        int y = menu.baseY;
        // A second paint must leave baseY where the first paint put it, so a centered menu with a
        // title does not drift.
        menu.paintCentered(new Screen176());
        assertEquals(y, menu.baseY);
    }
}
