/*
 * Draws text from bitmap glyph sheets one clipped cell at a time, and looks up localized strings
 * loaded from resource files. loadKeys and loadLanguage fill the parallel stringKeys and strings
 * arrays. drawText localizes its input and either draws it directly or, when the result starts
 * with '[', passes it to drawFormattedText, which decodes a packed position header, measures,
 * aligns and optionally wraps before calling drawString. All state is static and shared: fontId,
 * glyphWidth and glyphHeight are set as side effects of drawText and the width methods and then
 * read by drawString, and escapeState is reset by each drawing or measuring pass. setCanvas and
 * setFontImages must run before drawing, because drawString needs the screen size and the sheets.
 */
package app;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Used only to read the screen size in setCanvas.
     */
    private static Canvas canvas;

    /**
     * Glyph sheets stay null until setFontImages runs; drawing with a null sheet throws inside
     * drawString, which prints the error and draws nothing.
     */
    private static Image smallFontImage = null;
    private static Image largeFontImage = null;

    // Width reduction per glyph of the small font, indexed by character code minus 32
    public static byte smallCharWidths[] =
            {5, 7, 7, 2, 5, 3, 5, 12, 7, 7, 12, 4, 8, 2, 8, 5, 5, 7, 6, 6, 6, 6, 6, 6, 6, 4, 7, 12, 12,
             12, 12, 6, -1, 5, 6, 6, 6, 7, 7, 6, 6, 9, 6, 6, 7, 3, 6, 6, 6, 5, 6, 6, 5, 6, 5, 2, 5, 5, 6, 6, 5, 6, 1,
             -10, 6, 6, 6, 6, 6, 7, 5, 6, 9, 7, 6, 8, 3, 6, 6, 6, 6, 7, 7, 7, 6, 6, 3, 6, 6, 6, 5, 5, 4, 12, 12, 12, 12,
             3, 12, 12, 4, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
    // Width reduction per glyph of the large font, indexed by character code minus 32
    public static byte largeCharWidths[] =
            {19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, -8, 4, -8, -8, -8, -8, -8,
             -3, -8, -7, -7, 19, 19, 19, 19, 19, -8, 1, 1, 1, 1, 1, 1, 1, 2, 20, 13, 3, 8, 1, 1, -1, 0, 0, -1, -1, -1, 0,
             -1, -1, 0, 1, 1, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19,
             19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19, 19,
             19, 19, 19};
    /**
     * 1 selects the small width table and 2 the large one; with any other value the pen never
     * advances and the width methods add nothing.
     */
    public static int fontId = 0;
    /**
     * Cell size in pixels, 12x18 for the small font and 29x22 for the large one, set by drawText,
     * smallTextWidth or largeTextWidth before drawString reads it.
     */
    public static int glyphWidth = 0;
    public static int glyphHeight = 0;
    /**
     * Filled by setCanvas and not updated on resize; used to reset the clip and to decide whether
     * text needs wrapping.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    /**
     * strings[i] is the translation of stringKeys[i], so both resource files must list their
     * entries in the same order.
     */
    private static String[] strings = null;
    private static String[] stringKeys = null;

    /**
     * 0 means normal text and 1 means the previous character was a backslash.
     */
    private static byte escapeState = 0;

    /**
     * Caches the canvas size once; call again if the canvas size can change.
     */
    public static final void setCanvas(Graphics g, Canvas c) {
        canvas = c;
        screenHeight = canvas.getHeight();
        screenWidth = canvas.getWidth();
    }

    public static final void setFontImages(Image _smallFontImage, Image _largeFontImage) {
        smallFontImage = _smallFontImage;
        largeFontImage = _largeFontImage;
    }

    /**
     * Used by wrapText to reserve one extra line slot per newline.
     */
    public static final int countChar(String _s, char _c) {
        int _count = 0;

        for (int i = 0; i < _s.length(); i++) {
            if (_s.charAt(i) == _c) {
                _count++;
            }
        }

        return _count;
    }

    /**
     * Copies the text between successive non-overlapping matches, followed by the substitute, then
     * appends the tail after the last match. Example: "a--b--c" with "--" replaced by "+" gives
     * "a+b+c".
     */
    public static final String replaceAll(String _s, String _matchString, String _substring) {
        int lastMatch = 0;
        int match = _s.indexOf(_matchString, lastMatch);
        String s = "";

        while (match < _s.length() && match > -1) {

            s = new StringBuffer().append(s).append(_s.substring(lastMatch, match)).append(_substring).toString();

            lastMatch = match + _matchString.length();

            match = _s.indexOf(_matchString, lastMatch);
        }

        s = new StringBuffer().append(s).append(_s.substring(lastMatch)).toString();

        return s;
    }

    public static final String[] wrapText(String _s, int _maxChars) {
        // Turns the two-character sequence backslash-n into a real newline, so resource strings
        // can hold line breaks.
        String _toWrap = replaceAll(_s, "\\n", "\n");
        int width = 0;
        String line = "";
        String word = "";
        int lastSpace = 0;
        // Capacity guess: roughly one line per _maxChars characters plus slack and one per newline;
        // many short words can still overflow it.
        String lines[] = new String[_toWrap.length() / _maxChars + (_maxChars / 2) + countChar(_toWrap, '\n')];
        int lineCount = 0;
        char c;

        // Unused slots hold a space, but only the first lineCount slots are copied to the result.
        for (int i = 0; i < lines.length; i++) {
            lines[i] = " ";
        }

        int pos = 0;
        while (pos < _toWrap.length()) {
            c = _toWrap.charAt(pos);

            // Width counts characters, not pixels. Because pos goes back to lastSpace + 1, a
            // single word longer than _maxChars without a preceding space loops from position 0 or
            // lastSpace.
            if (width > _maxChars && !line.equals("")) {
                // Line is full: restart right after the last space
                pos = lastSpace + 1;
                // The finished line holds only the words committed at spaces; the partial word is
                // dropped and read again from lastSpace + 1.
                lines[lineCount] = line;
                lineCount++;
                width = 0;
                line = "";
                word = "";
                continue;
            }

            // Commits the pending word. The space then falls through to the else branch and begins
            // the next word, so words after the first keep their leading space.
            if (c == ' ') {
                line = new StringBuffer().append(line).append(word).toString();
                lastSpace = pos;
                word = "";
            }

            // '\r' and '\n' each end a line, so "\r\n" yields an extra empty line; only '\n' moves
            // the restart point past itself.
            if (c == '\n' || c == '\r') {
                if (c == '\r') {
                    lines[lineCount] = new StringBuffer().append(line).append(word).toString();
                    lineCount++;
                    width = 0;
                    line = "";
                    word = "";
                } else if (c == '\n') {
                    lines[lineCount] = new StringBuffer().append(line).append(word).toString();
                    lastSpace = pos + 1;
                    lineCount++;
                    width = 0;
                    line = "";
                    word = "";
                }
            } else {
                word = new StringBuffer().append(word).append(c).toString();
                width++;
            }
            pos++;
        }

        // The remaining text always becomes the last line, so the result has at least one entry.
        lines[lineCount] = new StringBuffer().append(line).append(word).toString();
        lineCount++;

        String result[] = new String[lineCount];
        for (int i = 0; i < result.length; i++) {
            result[i] = lines[i];
        }

        return result;
    }

    /**
     * The first line of the resource gives the entry count in decimal, and each following line is
     * one string. If the resource is missing, readLine returns an empty string and parseInt throws
     * out of this method.
     */
    public static final void loadLanguage(String _language) throws Exception {
        int numItems = 0;
        Class cl = Class.forName("app.BitmapFont");
        InputStream is;
        is = cl.getResourceAsStream(_language);
        DataInputStream dis = new DataInputStream(is);
        numItems = Integer.parseInt(readLine(dis));
        strings = new String[numItems];
        for (int i = 0; i < strings.length; i++) {
            try {
                strings[i] = readLine(dis);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Read Language Data Exception: ").append(e.toString()).toString());
            }
        }
        dis.close();
    }

    /**
     * Reads keys in the same format as loadLanguage; key i must pair with line i of the language
     * file.
     */
    public static final void loadKeys(String _language) throws Exception {
        int numItems = 0;
        Class cl = Class.forName("app.BitmapFont");
        InputStream is;
        is = cl.getResourceAsStream(_language);
        DataInputStream dis = new DataInputStream(is);
        numItems = Integer.parseInt(readLine(dis));
        stringKeys = new String[numItems];
        for (int i = 0; i < stringKeys.length; i++) {
            try {
                stringKeys[i] = readLine(dis);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Read Language Data Exception: ").append(e.toString()).toString());
            }
        }
        dis.close();
    }

    /**
     * Each byte becomes one char, and bytes above 127 sign-extend to chars from U+FF80 upward.
     * trim also removes the '\r' of CRLF lines.
     */
    public static final String readLine(DataInputStream _dis) {
        char c = '\n';
        String s = "";

        while (true) {
            try {
                c = (char) _dis.readByte();
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("err: ").append(e.toString()).toString());
                // End of stream or read failure: return what was read so far
                s = s.trim();
                // An empty return therefore means either an empty line or the end of the data.
                return s;
            }

            if (c == '\n') {
                s = s.trim();
                return s;
            }

            s = new StringBuffer().append(s).append(c).toString();
        }
    }

    public static final void drawText(String _s, int _x, int _y, int _font, Graphics g) {
        // Localizes with header skipping, so a plain key finds a translation stored under a
        // '['-prefixed key.
        String _localized = localize(_s, true);
        if (_localized.startsWith("[")) {
            // Passes the raw key, which drawFormattedText localizes again to reach the same headed
            // translation.
            drawFormattedText(_s, g, _font);
        } else if (_font == 1) {
            // drawString reads the cell size from these globals, so they must be set before the
            // call.
            fontId = 1;
            glyphWidth = 12;
            glyphHeight = 18;

            drawString(smallFontImage, _x, _y, _localized, g, true);
        } else {
            glyphWidth = 29;
            glyphHeight = 22;
            fontId = 2;

            drawString(largeFontImage, _x, _y, _localized, g, true);
        }
    }

    /**
     * The first character is '[', the next four are packed into an int, the sixth is skipped, and
     * the text starts at index 6. Example: x 100, y 50, wrap on, centred packs to 0x06403220, the
     * chars 0x06 '@' '2' ' '.
     */
    public static final void drawFormattedText(String _s, Graphics g, int _font) {
        String _localized = localize(_s, true);
        if (_localized.startsWith("[")) {
            // Header after '[' packs position, wrap flag and alignment
            int header = packFourChars(_localized.substring(1));
            // Bits 31..20 hold x and bits 19..8 hold y. x uses a signed shift, so a first header
            // char of 0x80 or above gives a negative x.
            int x = header >> 20;
            int y = ((header >> 8) & 0xFFF);
            int wrap = (header & 0x20) == 32 ? 1 : 0;
            // Bits 7..6 hold the alignment: 0 centres on x, 2 right-aligns at x, and 1 or 3 leave
            // x as the left edge.
            byte align = (byte) ((header & 0xC0) >> 6);
            String _text = _localized.substring(6);
            int width = 0;
            // Measuring also sets glyphWidth and glyphHeight for the chosen font, which lineSpace
            // and drawString below rely on.
            if (_font == 1) {
                fontId = 1;
                width = smallTextWidth(_text);
            } else {
                fontId = 2;
                width = largeTextWidth(_text);
            }

            switch (align) {
                case 0:
                    x -= width / 2;
                    break;
                case 2:
                    x -= width;
                    break;
            }

            if (wrap == 0) {
                if (_font == 1) {
                    drawString(smallFontImage, x, y, _text, g, true);
                } else {
                    drawString(largeFontImage, x, y, _text, g, true);
                }
                return;
            }

            // Gap is about a quarter of the cell height: small gives (18+2)/4 = 5 for a 23-pixel
            // line pitch, and large gives (22+2)/4 = 6 for a 28-pixel pitch.
            int lineSpace = (glyphHeight + (glyphHeight % 4)) / 4;
            // Text that fits is drawn on one line even when the wrap flag is set.
            if (x + width <= screenWidth) {
                if (_font == 1) {
                    drawString(smallFontImage, x, y, _text, g, true);
                } else {
                    drawString(largeFontImage, x, y, _text, g, true);
                }
                return;
            }

            // Number of fixed-width cells that fit between x and the right screen edge, at least
            // one; the width tables are ignored here.
            int lineLength = Math.max(1, (screenWidth - x) / glyphWidth);

            String[] wrapped = wrapText(_text, lineLength);

            int numberLines = wrapped.length;

            // Every wrapped line starts at the aligned x, so wrapped text is left-aligned from
            // that point.
            for (int line = 0; line < numberLines; line++) {
                if (_font == 1) {
                    drawString(smallFontImage, x, y + (line * (glyphHeight + lineSpace)), wrapped[line], g, true);
                } else {
                    drawString(largeFontImage, x, y + (line * (glyphHeight + lineSpace)), wrapped[line], g, true);
                }
            }
        } else {
            // Text without a header is drawn at the origin with whatever cell size an earlier call
            // left in glyphWidth and glyphHeight.
            if (_font == 1) {
                drawString(smallFontImage, 0, 0, _localized, g, true);
            } else {
                drawString(largeFontImage, 0, 0, _localized, g, true);
            }
        }

    }

    /**
     * For each character, picks a glyph index, clips to one cell at the pen position, and draws
     * the whole sheet shifted so that cell shows through. Anchor 20 is TOP|LEFT.
     */
    public static final void drawString(Image _image, int _x, int _y, String _text, Graphics g, boolean _absorb) {
        try {
            // Number of cells stacked in one column of the sheet.
            int glyphRows = _image.getHeight() / glyphHeight;
            int x = _x;
            int y = _y;
            int length = _text.length();
            escapeState = 0;

            for (int i = 0; i < length; i++) {
                int spaceModifier = 0;
                int baseYOffset = 0;
                char c = _text.charAt(i);

                int index = 0;

                // A doubled backslash draws the backslash glyph itself (index 92 - 32 = 60) and
                // clears the escape, so the pen advances.
                if (c == '\\' && escapeState == 1) {
                    index = c - 32;
                    escapeState = 0;

                } else if (escapeState == 1) {
                    // Escaped symbols map to extra glyphs at 97..106, past the printable range;
                    // any other escaped char leaves index 0, the space cell.
                    switch (c) {
                        case '#': {
                            index = 97;
                            break;
                        }
                        case '$': {
                            index = 98;
                            break;
                        }
                        case '%': {
                            index = 99;
                            spaceModifier = glyphWidth / 3;
                            break;
                        }
                        case '*': {
                            index = 104;
                            spaceModifier = -1;
                            break;
                        }
                        case ';': {
                            index = 100;
                            break;
                        }
                        case '<': {
                            index = 101;
                            spaceModifier = (glyphWidth / 4);
                            baseYOffset = glyphHeight;
                            break;
                        }
                        case '=': {
                            index = 102;
                            spaceModifier = -(glyphWidth / 4);
                            break;
                        }
                        case '>': {
                            index = 103;
                            break;
                        }
                        case '}': {
                            index = 105;
                            break;
                        }
                        case '~': {
                            index = 106;
                            spaceModifier = 1;
                            break;
                        }
                    }

                    // Marks placed over another character are raised by an amount chosen by the
                    // next character: glyphHeight before A-Z, glyphHeight - 2 before a-z,
                    // glyphHeight - 1 at the end of the text, and 0 otherwise. ';' is instead
                    // lowered by glyphHeight / 2 - 1.
                    if (index == 97 || index == 98 || index == 99 || index == 27 || index == 28 || index == 100 || index == 105 || index == 104 || index == 106) {
                        if (c == ';') {
                            baseYOffset = -((glyphHeight / 2) - 1);
                            spaceModifier = glyphWidth / 4;
                        } else if (c == '<') {
                            baseYOffset = glyphHeight - 1;
                        } else if (i < (_text.length() - 1)) {
                            if (_text.charAt(i + 1) > '@' && _text.charAt(i + 1) < '[') {
                                baseYOffset = glyphHeight - 0;
                            } else if (_text.charAt(i + 1) >= 'a' && _text.charAt(i + 1) < '{') {
                                baseYOffset = glyphHeight - 2;
                            }
                        } else {
                            baseYOffset = glyphHeight - 1;
                        }
                    } else if (c == '=' || c == '>') {
                        baseYOffset = (glyphHeight / 2) - 3;
                        escapeState = 0;
                    }
                } else if (escapeState == 0) {
                    if (c == '\\') {
                        escapeState = 1;
                        continue;
                    } else {
                        index = _text.charAt(i) - 32;
                        if (index == 71 || index == 74 || index == 80 || index == 81 || index == 89) {
                            baseYOffset = 0;
                        }
                    }

                }

                // From index 65 ('a') on, every index drops by one, so 'a' and '`' share a cell
                // and escaped glyphs 97..106 use cells 96..105. The width tables are indexed with
                // the shifted value.
                if (index >= 65) {
                    index--;
                }

                int sourceX = x;
                int sourceY = y;
                // Offset the glyph sheet so the glyph's cell lands under the clip at (sourceX, sourceY)
                int cellX = (index / glyphRows) * glyphWidth;
                // Glyphs are stored column-major: index / glyphRows picks the column and index %
                // glyphRows the row. Example: small font with a 180-pixel-high sheet gives
                // glyphRows 10, so index 33 sits in column 3, row 3.
                int imageY = sourceY - (index % glyphRows) * glyphHeight;
                int imageX = sourceX - cellX;
                // spaceModifier and baseYOffset move both the clip and the sheet together, so the
                // glyph is drawn nudged left or up while the pen x stays where it was.
                g.setClip(sourceX - spaceModifier, sourceY - baseYOffset, glyphWidth, glyphHeight);
                g.drawImage(_image, imageX - spaceModifier, imageY - baseYOffset, 20);

                // The advance is glyphWidth minus the table entry. For the small font an entry of
                // 5 gives 12 - 5 = 7 pixels, and a negative entry such as -1 gives 13.
                switch (escapeState) {
                    case 0: {
                        if (fontId == 1) {
                            x += glyphWidth - smallCharWidths[index];
                        } else if (fontId == 2) {
                            x += glyphWidth - largeCharWidths[index];
                        }
                        break;
                    }
                    case 1: {
                        escapeState = 0;
                        break;
                    }
                }
            }
            // Restores the full-screen clip so later drawing is not confined to the last glyph
            // cell.
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("EFont::paintString :- ").append(e.toString()).toString());
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Sets the small cell size, but the width table is chosen by fontId, which the caller must set
     * first, as drawFormattedText does. Escaped marks add no width; an escaped backslash adds the
     * backslash's width.
     */
    public static final int smallTextWidth(String _text) {
        glyphWidth = 12;
        glyphHeight = 18;

        int length = _text.length();
        int width = 0;
        escapeState = 0;
        for (int i = 0; i < length; i++) {
            if (_text.charAt(i) == '\\' && escapeState == 1) {
                escapeState = 0;
            } else if ((_text.charAt(i) == '#'
                || _text.charAt(i) == '*'
                || _text.charAt(i) == '%'
                || _text.charAt(i) == '}'
                || _text.charAt(i) == '~'
                || _text.charAt(i) == '$'
                || _text.charAt(i) == ';'
                || _text.charAt(i) == '<'
                || _text.charAt(i) == '='
                || _text.charAt(i) == '>') && escapeState == 1) {
                escapeState = 0;
                continue;
            } else if (_text.charAt(i) == '\\') {
                escapeState = 1;
                continue;
            } else {
                escapeState = 0;
            }


            // Mirrors the shift in drawString, where characters from 'a' up use the entry one
            // below their code minus 32.
            if (_text.charAt(i) >= 'a') {
                if (fontId == 1) {
                    width += glyphWidth - smallCharWidths[_text.charAt(i) - 32 - 1];
                } else if (fontId == 2) {
                    width += glyphWidth - largeCharWidths[_text.charAt(i) - 32 - 1];
                }
            } else if (fontId == 1) {
                width += glyphWidth - smallCharWidths[_text.charAt(i) - 32];
            } else if (fontId == 2) {
                width += glyphWidth - largeCharWidths[_text.charAt(i) - 32];
            }
        }

        return width;
    }

    /**
     * Same as smallTextWidth but sets the large 29x22 cell; the table is still chosen by fontId.
     */
    public static final int largeTextWidth(String _text) {
        glyphWidth = 29;
        glyphHeight = 22;

        int length = _text.length();
        int width = 0;
        escapeState = 0;
        for (int i = 0; i < length; i++) {
            if (_text.charAt(i) == '\\' && escapeState == 1) {
                escapeState = 0;
            } else if ((_text.charAt(i) == '#'
                || _text.charAt(i) == '*'
                || _text.charAt(i) == '%'
                || _text.charAt(i) == '}'
                || _text.charAt(i) == '~'
                || _text.charAt(i) == '$'
                || _text.charAt(i) == ';'
                || _text.charAt(i) == '<'
                || _text.charAt(i) == '='
                || _text.charAt(i) == '>') && escapeState == 1) {
                escapeState = 0;
                continue;
            } else if (_text.charAt(i) == '\\') {
                escapeState = 1;
                continue;
            } else {
                escapeState = 0;
            }

            if (_text.charAt(i) >= 'a') {
                if (fontId == 1) {
                    width += glyphWidth - smallCharWidths[_text.charAt(i) - 32 - 1];
                } else if (fontId == 2) {
                    width += glyphWidth - largeCharWidths[_text.charAt(i) - 32 - 1];
                }
            } else if (fontId == 1) {
                width += glyphWidth - smallCharWidths[_text.charAt(i) - 32];
            } else if (fontId == 2) {
                width += glyphWidth - largeCharWidths[_text.charAt(i) - 32];
            }
        }

        return width;
    }

    /**
     * Requires loadLanguage to have run; an index past the end returns an empty string.
     */
    public static final String getString(int _index) {
        if (_index >= strings.length) {
            return "";
        }

        return strings[_index];
    }

    /**
     * Exact key match only. Before loadKeys this returns an empty string, while localize returns
     * its input; an unknown key comes back unchanged.
     */
    public static final String translate(String _s) {
        if (stringKeys == null) {
            return "";
        }

        for (int i = 0; i < stringKeys.length; i++) {
            if (_s.equals(stringKeys[i])) {
                return strings[i];
            }
        }

        return _s;
    }

    /**
     * When _skipHeader is true, keys starting with '[' are compared without their six-character position
     * header, so callers can look up the plain text.
     */
    public static final String localize(String _s, boolean _skipHeader) {
        // Before keys are loaded, every string is returned unchanged.
        if (stringKeys == null) {
            return _s;
        }

        if (_skipHeader) {
            for (int i = 0; i < stringKeys.length; i++) {
                if (stringKeys[i].startsWith("[")) {
                    // The translation returned keeps its own header, which is what drawText's '['
                    // test detects.
                    if (_s.equals(stringKeys[i].substring(6))) {
                        return strings[i];
                    } else {
                        continue;
                    }
                } else {
                    if (_s.equals(stringKeys[i])) {
                        return strings[i];
                    }
                }
            }
        } else {
            // Exact match only, so headed keys must be passed with their header in this mode.
            for (int i = 0; i < stringKeys.length; i++) {
                if (_s.equals(stringKeys[i])) {
                    return strings[i];
                }
            }
        }

        return _s;
    }

    /**
     * Packs the low byte of each of the first four chars big-endian, so "ABCD" gives 0x41424344; a
     * string shorter than four chars gives 0.
     */
    public static final int packFourChars(String _s) {
        int result = 0;

        if (_s.length() >= 4) {
            for (int i = 0; i < 4; i++) {
                char c = _s.charAt(i);
                result |= (c & 0xFF) << (8 * (3 - i));
            }
        }
        return result;
    }
}
