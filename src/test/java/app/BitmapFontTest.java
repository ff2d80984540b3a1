package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitmapFontTest {

    @Test
    public void looksUpTheLoadedLanguageFileByIndexAndKey() throws Exception {
        BitmapFont.loadLanguage("/FEN.txt");
        BitmapFont.loadKeys("/FEN.txt");
        assertEquals("BACK", BitmapFont.getString(24));
        assertEquals("", BitmapFont.getString(134));
        assertEquals("BACK", BitmapFont.translate("BACK"));
        assertEquals("HINTS : OFF", BitmapFont.translate("HINTS : OFF"));
    }

    @Test
    public void wrapsTheStringsThatTheStageAndExitScreensShowOnTwoLines() throws Exception {
        BitmapFont.loadLanguage("/FEN.txt");
        int[][] shown = {{54, 5}, {56, 5}, {94, 5}, {100, 5}, {81, 15}, {133, 15}};
        for (int[] s : shown) {
            String[] lines = BitmapFont.wrapText(BitmapFont.getString(s[0]), s[1]);
            assertTrue("string " + s[0], lines[1].trim().length() > 0);
        }
        assertEquals("LEVEL", BitmapFont.wrapText("LEVEL CLEAR", 5)[0]);
        assertEquals("CLEAR", BitmapFont.wrapText("LEVEL CLEAR", 5)[1]);
    }
}
