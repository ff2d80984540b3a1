/*
 * Tests the bitmap font's string lookup, line wrapping and glyph placement. The lookup tests load
 * the language file. The drawing tests give BitmapFont two sized glyph sheets and a 176x220
 * Screen176, then check the clip rectangles that each glyph sets.
 */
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
        // An index with no text in the file yields the empty string, not an exception.
        assertEquals("", BitmapFont.getString(134));
        assertEquals("BACK", BitmapFont.translate("BACK"));
        assertEquals("HINTS : OFF", BitmapFont.translate("HINTS : OFF"));
    }

    @Test
    public void wrapsTheStringsThatTheStageAndExitScreensShowOnTwoLines() throws Exception {
        BitmapFont.loadLanguage("/FEN.txt");
        // Pairs of string index and wrap width; each string must spill onto a non-empty second
        // line.
        int[][] shown = {{54, 5}, {56, 5}, {94, 5}, {100, 5}, {81, 15}, {133, 15}};
        for (int[] s : shown) {
            String[] lines = BitmapFont.wrapText(BitmapFont.getString(s[0]), s[1]);
            assertTrue("string " + s[0], lines[1].trim().length() > 0);
        }
        // With a limit of 5, the 11-character text breaks at its space into two five-letter lines.
        assertEquals("LEVEL", BitmapFont.wrapText("LEVEL CLEAR", 5)[0]);
        assertEquals("CLEAR", BitmapFont.wrapText("LEVEL CLEAR", 5)[1]);
    }

    /** A text carrying its own position: x, y, then 0x40 for left aligned and 0x20 for wrapped. */
    static String positioned(int x, int y, int flags, String text) {
        // x and y take 12 bits each over three chars; for x 170 and y 50 the chars are 10, 160 and
        // 50.
        return "[" + (char) (x >> 4) + (char) ((x & 15) << 4 | y >> 8) + (char) (y & 255) + (char) flags + " " + text;
    }

    static Screen176 screen() {
        BitmapFont.setFontImages(Screen176.sheet(120, 180), Screen176.sheet(290, 220));
        BitmapFont.screenWidth = 176;
        BitmapFont.screenHeight = 220;
        return new Screen176();
    }

    @Test
    public void drawsPositionedTextInItsOwnFontAndWrapsItWithinTheScreen() {
        Screen176 g = screen();
        // The clips of this first plain draw are discarded, so the list below holds only the
        // positioned text's glyphs.
        BitmapFont.drawText("X", 0, 0, 2, g);
        g.clips.clear();
        BitmapFont.drawFormattedText(positioned(0, 50, 0x40, "AB"), g, 1);
        assertEquals(12 - BitmapFont.smallCharWidths['A' - 32], g.clips.get(1)[0] - g.clips.get(0)[0]);
        assertEquals(50, g.clips.get(0)[1]);
        // one word wider than the screen stays one line
        BitmapFont.drawFormattedText(positioned(0, 50, 0x60, "ABCDEFGHIJKLMNOPQRSTUVWXYZABCD"), g, 1);
        // less than a glyph from the right edge
        g.clips.clear();
        BitmapFont.drawFormattedText(positioned(170, 50, 0x60, "AB CD"), g, 1);
        // At x 170 the second word no longer fits, so its glyphs drop to y 73, which is 50 + 18 +
        // 5.
        assertEquals(50 + 18 + 5, g.clips.get(g.clips.size() - 2)[1]);
    }

    @Test
    public void raisesAnAccentMarkOverTheLowercaseLetterAfterIt() {
        Screen176 g = screen();
        BitmapFont.drawText("\\#a", 0, 50, 1, g);
        // The mark's clip sits 16 pixels above the line's y of 50.
        assertEquals(50 - (18 - 2), g.clips.get(0)[1]);
    }
}
