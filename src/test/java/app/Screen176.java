package app;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A 176x220 screen that keeps the clip rectangles drawn into it, with no device behind it. */
final class Screen176 extends Graphics {
    /**
     * Each setClip call adds {x, y, width, height} in call order and nothing is removed, so a test
     * can check every clip a draw set.
     */
    final List<int[]> clips = new ArrayList<>();

    /** A glyph sheet of the given size for BitmapFont. */
    static Image sheet(int width, int height) {
        // An image that has only a size, which is all the empty drawing calls below ever use.
        return new Image() {
            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        };
    }

    public void setClip(int x, int y, int width, int height) {
        clips.add(new int[] {x, y, width, height});
    }

    /**
     * Stays 176 whatever setClip recorded, because the clip is stored but never applied.
     */
    public int getClipWidth() {
        return 176;
    }

    public int getClipHeight() {
        return 220;
    }

    public void drawImage(Image image, int x, int y, int anchor) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void setColor(int red, int green, int blue) {
    }
}
