/*
 * Draws a menu screen on a MIDP Graphics surface, rendering all text through BitmapFont, and
 * tracks which item or line the user has reached. The constructors decide the layout. The long one
 * can pre-split items into wrapped lines, either as one flat list of text or as per-item line runs
 * with start offsets. Three paint methods share the same fields: paintItems draws a plain list or
 * the flat wrapped text, optionally with a sliding bar animation. paintLines draws the per-item
 * runs inside a scrolling window, and paintCentered draws the items centred vertically. The move
 * methods change selected, scrollLine or focusRow/scrollTop, and the next paint reflects the
 * change. The counters blinkTick, frameCount, arrowOffset and slideX advance once per paint call,
 * so animation speed follows the repaint rate.
 */
package app;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen{
	/**
	 * Values for slideState: SLIDE_IN while the text bars are still moving in, SLIDE_OUT once they
	 * have all reached x = 0.
	 */
	public static final int SLIDE_IN = 0;
	public static final int SLIDE_OUT = 1;
	/**
	 * Values for hintMode. HINT_ON_MODE replaces the item at index 2 with the text "HINTS : OFF"
	 * in paintLines (when hintsVisible is set) and in paintCentered (when centered is set).
	 */
	public static final int HINT_OFF_MODE = 0;
	public static final int HINT_ON_MODE = 1;
	
	//menu item strings
    public String [] items = null;
    /**
     * Optional secondary texts, indexed like items. When an entry and its translation are
     * non-empty, it is appended after two spaces to the item label. When non-null, it must be at
     * least as long as items.
     */
    String [] subItems = null;
    
    //selected item number
    public int selected = 0;
    
    //Softkeys
    public String bottomLeft = "";
    public String bottomRight = "";

    //background image can also be used in combination with a transparent overlay image
    public Image background;
    public Image overlay;
    
    //Images for the scroll bar
    public Image scrollBar;
    public Image scrollThumb;
    public Image scrollArrow;
    
	public Image textBar;
	public Image lightOn;
	public Image lightGlow;
	
	//Slide animation members
	public boolean sliding = false;
	/**
	 * Only used for wrapped text in paintItems: each line is split into a leading digit shown plus
	 * one, a four-character field and the rest, drawn as three columns.
	 */
	public boolean numbered = false;
	//indicates if the arrows around the focused row are drawn fixed instead of bouncing
	public boolean fixedCaret = false;
	//Tells if new screen is sliding in or sliding out
	public int slideState = 0;
	//Controls x coordinate which keeps changing as the image slides out/in
	public short slideX = -100;
	//controls the scroll arrow position for displaying scroll arrows on screens
	//in up and down directions
	short arrowOffset = 0;
	/**
	 * Counts paintItems/paintLines calls that have a background. Every tenth call moves the
	 * scroll-bar decoration by 26 px.
	 */
	short frameCount = 0;
	//default hints status == off and hintsVisible status == false
	public int hintMode = HINT_OFF_MODE;
	/**
	 * Only paintLines reads this; when false, hintMode has no effect there.
	 */
	public boolean hintsVisible = false;
	
    //when set, paintCentered keeps baseY as it is and does not clear the screen
    public boolean centered = false;
    
    public String title = "";
    
    /**
     * Y of the first row; the title is drawn above it. paintCentered recomputes it unless centered
     * is set.
     */
    public int baseY;
    
    /**
     * Extra vertical shift. paintItems adds it into baseY on each call, paintLines adds it to a
     * local copy only, and paintCentered adds it to baseY for the call.
     */
    int yOffset = 0;
    /**
     * Drives the bounce of the caret markers. Each paint of a focused row adds one, and the marker
     * offset cycles 0,1,2,3,4,5,4,3,2,1 over ten ticks.
     */
    int blinkTick = 0;
    
    //Does the menu show softkey text along with it ? set to true
    //from the constructors.
    boolean showFooter;
    
    /**
     * @param _items - The items to be shown in menu. 
     * @param _background - The bitmap as menu background
     */
    public MenuScreen(String[] _items, Image _background, String _bottomLeft,
    					String _bottomRight){
        items = _items;
        showFooter = true;
        background = _background;
        bottomLeft = _bottomLeft;
        bottomRight = _bottomRight;
        baseY = 0;
        
    }

    /**
     * Number of items (not lines) paintLines shows at once; also the scroll limit for
     * moveFocusDown.
     */
    int visibleRows = 0;

    public int lineGap;

    /**
     * Index the move methods step over. The long constructor sets items.length + 2, which no move
     * can reach. The short constructor leaves 0, so moveUp from item 1 passes item 0 and wraps to
     * the last item.
     */
    public int skipIndex;

    /**
     * For each item, the index in lines of its first line; filled only when text is not wrapped.
     */
    public int[] firstLineOfItem;

    /**
     * Number of entries each item occupies in lines; its length is the item count used by the
     * focus methods and paintLines.
     */
    public int[] linesPerItem;
    
    /**
     * Index of the first item paintLines shows; kept so focusRow stays within scrollTop ..
     * scrollTop + visibleRows - 1.
     */
    int scrollTop;

    public Vector lines;

    /**
     * Builds either the flat wrappedText array (isWrapped) or the lines vector with per-item
     * offsets and counts (not wrapped). Example, not wrapped, lineLength 10: a 4-character first
     * item gives firstLineOfItem[0]=0 and linesPerItem[0]=1. A second item that wraps into 2
     * pieces then gives firstLineOfItem[1]=1 and linesPerItem[1]=2.
     */
    public MenuScreen(String[] _items, Image _background, String left,
            String right, int y, int rows, int lineGap, String imageUp,
            String imageDown, boolean isWrapped, int visibleLines, int lineLength) {
        this.items = _items;
        this.showFooter = true;
        this.background = _background;
        this.bottomLeft = left;
        this.bottomRight = right;
        this.lines = new Vector();
        this.visibleLines = visibleLines;
        this.scrollLine = 0;
        this.baseY = y;
        this.visibleRows = rows;
        // Out of reach for every move method, so by default no index is skipped.
        this.skipIndex = this.items.length + 2;
        this.firstLineOfItem = new int[this.items.length];
        this.linesPerItem = new int[this.items.length];
        this.lineGap = lineGap;
        this.scrollTop = 0;
        this.upImagePath = imageUp;
        this.downImagePath = imageDown;
        this.isWrapped = isWrapped;
        // Running count of lines added so far; becomes the next item's starting offset in lines.
        int spaceAbove = 0;
        int currentLines = 0;
        if (isWrapped) {
            wrappedLines = new Vector();
        }
        for (int i = 0; i < this.items.length; i++) {
            if (!isWrapped) {
                this.firstLineOfItem[i] = spaceAbove;
            }
            currentLines = 0;
            // Only translated text of at least lineLength characters is wrapped; shorter text is
            // stored whole as one line.
            if (BitmapFont.translate(this.items[i]).length() >= lineLength) {
                String[] toParse = BitmapFont.wrapText(BitmapFont
                        .translate(this.items[i]), lineLength);
                // Copying stops at the first piece equal to a single space, so that piece and all
                // after it are dropped.
                for (int j = 0; j < toParse.length && !toParse[j].equals(" "); j++) {
                    if (!isWrapped) {
                        this.lines.addElement(toParse[j]);
                        spaceAbove++;
                        currentLines++;
                    } else {
                        wrappedLines.addElement(toParse[j]);
                    }
                }
            } else {
                if(!isWrapped) {
                    this.lines.addElement(BitmapFont.translate(this.items[i]));
                    spaceAbove++;
                    currentLines++;
                } else {
                    wrappedLines.addElement(BitmapFont.translate(this.items[i]));
                } 
            }
            // Wrapped mode keeps no per-item data, so firstLineOfItem and linesPerItem stay all
            // zeros there.
            if(!isWrapped)
                this.linesPerItem[i] = currentLines;
        }
        
        // The vector is copied into an array so paintItems can index lines directly.
        if(isWrapped) {
            wrappedText = new String [wrappedLines.size()];
            for(int i = 0; i < wrappedText.length; i++) {
                wrappedText[i] = (String)wrappedLines.elementAt(i);
            }
        }
        
        // These images serve paintLines; a load failure only prints a message and leaves the image
        // null.
        if (this.upImagePath != null) {
            try {
                this.upImage = Image.createImage(upImagePath);
            } catch (IOException e) {
                System.out
                        .println("Unable to open image file for up scroller image");
            }
        }
        if (this.downImagePath != null) {
            try {
                this.downImage = Image.createImage(downImagePath);
            } catch (IOException e) {
                System.out
                        .println("Unable to open image file for the down scroller image");
            }
        }
    }
  
    /**Draws the menu, either as wrapped text lines or as a list of items.
     * @param g - Graphics Canvas
     */
    public final void paintItems(Graphics g) {
        int width = g.getClipWidth();
        // The added offset stays in baseY after the call, so a nonzero yOffset moves the menu
        // again on every paint.
        baseY += yOffset;
        
        //if background is not null, it implies there has to be some background image
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
            
            if(overlay != null) {
            	g.drawImage(overlay, 6, 23, 0);
            }
            if(scrollBar != null)
            {
                // Decoration uses fixed pixel positions: the bar sits 40 px from the right edge,
                // and thumbs and arrows move toward and away from each other by arrowOffset.
                g.drawImage(scrollBar,width-40,g.getClipHeight()/2 - 18,0);
                g.drawImage(scrollThumb,width-34,19+arrowOffset,0);
                g.drawImage(scrollArrow,width-26,9+arrowOffset,0);
                g.drawImage(scrollArrow,width-26,207-arrowOffset,0);
                g.drawImage(scrollThumb,width-34,192-arrowOffset,0);
            }
            // Drawing comes before the update, so the drawn offset goes 0 (one frame), 26 (ten
            // frames), 52 (ten frames). On frame 20 it reaches 78, which equals 2*39, and resets
            // to 0.
            if(frameCount%10 == 0)
            	arrowOffset+=26;
            frameCount++;
            if(arrowOffset == 2*39)
            	arrowOffset=0;
        }

        // Falls back to the raw title when translation yields only blanks.
        String transTitle = BitmapFont.translate(title);
        if (transTitle.trim().equals(""))
            transTitle = title;
        // The title is centred on x = width/3 + 5, the same column as the items, and placed one
        // glyph height plus three line gaps above baseY.
        BitmapFont.drawText(transTitle, width / 3 + 5 - BitmapFont.smallTextWidth(transTitle) / 2, baseY - (BitmapFont.glyphHeight + lineGap+lineGap+lineGap),
                1, g);
        // The six bars are staggered 10 px apart. Each is drawn only while its x is negative, and
        // slideX grows by 10 per paint from -100.
        if(sliding) {
           //slide the text bars in, one row after another
            if (slideState == SLIDE_IN) {
                if (slideX < 0) {
                    g.drawImage(textBar, slideX, 37, 0);
                }
                if (slideX - 10 < 0) {
                    g.drawImage(textBar, slideX - 10, 60, 0);
                }
                if (slideX - 20 < 0) {
                    g.drawImage(textBar, slideX - 20, 83, 0);
                }
                if (slideX - 30 < 0) {
                    g.drawImage(textBar, slideX - 30, 106, 0);
                }
                if (slideX - 40 < 0) {
                    g.drawImage(textBar, slideX - 40, 129, 0);
                }
                if (slideX - 50 < 0) {
                    g.drawImage(textBar, slideX - 50, 152, 0);
                }
                slideX += 10;
                // Trace: slideX takes -100, -90 … 0 over 11 paints. After the paint at 0 it
                // becomes 10, the state flips to SLIDE_OUT and slideX returns to -100 for the next
                // slide.
                if (slideX > 0) {
                    slideState = SLIDE_OUT;
                    slideX = -100;//Set back the initial slide value.
                }
            } else {// Slide is over: draw all text bars in place.
                g.drawImage(textBar, 0, 37, 0);
                g.drawImage(textBar, 0, 60, 0);
                g.drawImage(textBar, 0, 83, 0);
                g.drawImage(textBar, 0, 106, 0);
                g.drawImage(textBar, 0, 129, 0);
        		g.drawImage(textBar, 0, 152, 0);
            }
        }

        // Wrapped text ignores selected and scrolls by whole lines through scrollLine.
        if (isWrapped) {
            int x = 0;
            if(background == null)
            	x = width/2;
            else
            	x = width/3+5;
            // The up arrow shows only when lines are hidden above. It is reloaded from its path on
            // each paint and drawn with anchor 3, which centres it on x and baseY.
            if (upImagePath != null && scrollLine > 0) {
              
                Image imageUp = null;
                try {
                    imageUp = Image.createImage(upImagePath);
                } catch (IOException e) {
                    System.err.println("Unable to open image file for up scroller image");
                }
                g.drawImage(imageUp, x, baseY, 3);
              
            }
            int j = 0;
            // This permanently lowers the visibleLines field when there are fewer lines than the
            // window, so the loop below never indexes past the array.
            if(wrappedText.length <visibleLines)
                visibleLines = wrappedText.length;
            // j counts the rows drawn; rows are 20 px apart, starting at baseY + 10.
            for (int i = scrollLine; i < scrollLine + visibleLines; i++, j++) {
                // Lines containing '*' are centred 8 px further left and never use the numbered
                // layout.
                if(wrappedText[i].indexOf('*')>=0)
                    BitmapFont.drawText(wrappedText[i], x-BitmapFont.smallTextWidth(wrappedText[i])/2-8, baseY + 10 + j * 20,1, g);    
                else {
                    if(numbered) {
                        // first char is the zero-based number, chars 1..4 and the rest are drawn in two columns
                        int k = 0;
                        // Requires a digit at index 0 and at least five characters. Example:
                        // "0ABCDxyz" draws "1" at x-43, "ABCD" at x-5 and "xyz" at x+40, each
                        // centred on its offset.
                        int number = Integer.parseInt(""+wrappedText[i].charAt(0));
                        number++;
        				String temp = "", substr;
        				substr = ""+wrappedText[i].charAt(1);
        				substr+=wrappedText[i].charAt(2);
        				substr+=wrappedText[i].charAt(3);
                        substr+=wrappedText[i].charAt(4);
        				for(k = 5; k < wrappedText[i].length(); k++)
                            temp += ""+wrappedText[i].charAt(k);
                         BitmapFont.drawText(""+number, x-BitmapFont.smallTextWidth(""+number)/2-43, baseY + 10 + j * 20, 1, g); 
                        BitmapFont.drawText(substr, x-BitmapFont.smallTextWidth(substr)/2-5, baseY + 10 + j * 20, 1, g); 
        				BitmapFont.drawText(temp, x-BitmapFont.smallTextWidth(temp)/2+40, baseY + 10 + j * 20, 1, g); 
                    } else
        			BitmapFont.drawText(wrappedText[i], x-BitmapFont.smallTextWidth(wrappedText[i])/2, baseY + 10 + j * 20,1, g);
                }
            }
            // The down arrow shows only while lines remain below the window. After the loop j
            // equals visibleLines, so the arrow sits 30 px below the last line drawn.
            if (downImagePath != null
                    && scrollLine < wrappedText.length - visibleLines) {
                Image image = null;
                try {
                    image = Image.createImage(downImagePath);
                } catch (IOException e) {
                    System.out
                            .println("Unable to open image file for down scroller image");
                }
                g.drawImage(image, x, baseY + 20 + j * 20, 3);
            }
        } else {
            // Row i is drawn at baseY + (glyphHeight + lineGap) * i; every item is drawn, with no
            // scrolling window.
            for (int i = 0; i < items.length; i++) {
                String label = BitmapFont.translate(items[i]);
                if (label.trim().equals(""))
                    label = items[i];
                
                if (subItems != null && subItems[i] != null
                        && !subItems[i].equals("")
                        && !BitmapFont.translate(subItems[i]).equals(""))
                    label = label + "  " + BitmapFont.translate(subItems[i]);

                // While not sliding, the selected row gets bouncing "_" and "^" markers. Their
                // spread is taken from the translated item alone, without any sub-item text.
                if (selected == i) {
                	
                	if(!sliding)
                	{
                		
                    BitmapFont.drawText(label, width / 3 + 5 - BitmapFont.smallTextWidth(label) / 2, baseY
                    	                + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
                    int diff = 0;
                    blinkTick++;
                    if ((blinkTick) % 10 < 5)
                        diff = (blinkTick) % 10;
                    else
                        diff = 10 - (blinkTick) % 10;

                    int left = width / 3 + 5 - BitmapFont.smallTextWidth(BitmapFont.translate(items[selected])) / 2
                            - 15 - diff;
                    int right = width/3 + 5
                            + BitmapFont.smallTextWidth(BitmapFont.translate(items[selected])) / 2 + 5 + diff;
                    BitmapFont
                            .drawText("_", left, baseY
                                    + (BitmapFont.glyphHeight + lineGap) * selected - 2, 1, g);
                    BitmapFont.drawText("^", right, baseY + (BitmapFont.glyphHeight + lineGap)
                            * selected, 1, g);
                	}
                	else
                	{
                		// While sliding, labels move left to the width/4 - 4 column, and the lamp
                		// images appear only after the bars have stopped.
                		BitmapFont.drawText(label, width / 4 -4 - BitmapFont.smallTextWidth(label) / 2, baseY+ (BitmapFont.glyphHeight + lineGap) * i, 1, g);
                		if(slideState!=SLIDE_IN)
                		{
                			g.drawImage(lightOn, 83, baseY + (BitmapFont.glyphHeight + lineGap)*i+2, 0);
                			g.drawImage(lightGlow, 83+28, baseY + (BitmapFont.glyphHeight + lineGap)*i+2+2, 0);
                		}
                	}
                    	
                } else
                	if(!sliding)
                	BitmapFont.drawText(label, width / 3 + 5 - BitmapFont.smallTextWidth(label) / 2, baseY
                            + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
                	else
                		BitmapFont.drawText(label, width /4 -4 - BitmapFont.smallTextWidth(label) / 2, baseY
                                + (BitmapFont.glyphHeight + lineGap) * i, 1, g);      
            }
        }
        // Softkey texts sit one row above the bottom of the clip. The right one ends 55 px from
        // the right edge, while paintCentered uses 5 px.
        if (showFooter) {
            if (bottomLeft != null)
                BitmapFont.drawText(bottomLeft, 5, g.getClipHeight()
                        - (BitmapFont.glyphHeight + lineGap), 1, g);
            if (bottomRight != null)
                BitmapFont
                        .drawText(bottomRight, width - BitmapFont.smallTextWidth(bottomRight)
                                - 55, g.getClipHeight()
                                - (BitmapFont.glyphHeight + lineGap), 1, g);
        }

    }

    public final void paintLines(Graphics g) {   
        int width = g.getClipWidth();
        
        int y = baseY;

        
        //if background is not null, it implies there has to be some background image
        if (background != null) {

            g.drawImage(background, 0, 0, 0);
            
            if(overlay != null) {
            	g.drawImage(overlay, 6, 23, 0);
            }
            if(scrollBar != null)
            {
                g.drawImage(scrollBar,width-40,g.getClipHeight()/2 - 18,0);
                g.drawImage(scrollThumb,width-34,19+arrowOffset,0);
                g.drawImage(scrollArrow,width-26,9+arrowOffset,0);
                g.drawImage(scrollArrow,width-26,207-arrowOffset,0);
                g.drawImage(scrollThumb,width-34,192-arrowOffset,0);
            }
            if(frameCount%10 == 0)
            	arrowOffset+=26;
            frameCount++;
            if(arrowOffset == 2*39)
            	arrowOffset=0;
        } else {
        	// Without a background the whole clip is filled in the current colour before drawing.
        	g.fillRect(0,0,width, g.getClipHeight());
        }

        String transTitle = BitmapFont.translate(title);
        if (transTitle.trim().equals(""))
            transTitle = title;
        BitmapFont.drawText(transTitle, width / 3 + 5 - BitmapFont.smallTextWidth(transTitle) / 2, baseY - (BitmapFont.glyphHeight + lineGap+lineGap+lineGap),
                1, g);
        // yOffset is applied to a local value, so baseY itself is not changed here.
        int yVal = y + yOffset;
        int i = 0;
        // i counts lines drawn across items, so an item split into several lines pushes the
        // following items down.
        for (int row = scrollTop; row < scrollTop + visibleRows; row++) {

            // Stops early when the window extends past the last item.
            if (row >= linesPerItem.length) {
                break;
            }
            int howMany = linesPerItem[row];
            for (int line = 0; line < howMany; line++, i++) {
                String strToDraw;
                if(hintsVisible) {
                    if(hintMode == HINT_OFF_MODE) {
        				strToDraw = (String) lines.elementAt(firstLineOfItem[row]
        				                   + line);
                    }
    				else if(hintMode == HINT_ON_MODE && row==2) {
    					strToDraw = "HINTS : OFF";
    				}
    				else strToDraw = (String) lines.elementAt(firstLineOfItem[row]
    				                               + line);
                } else

    				strToDraw = (String) lines.elementAt(firstLineOfItem[row]
    				                               + line);
               
                // focusRow is an item index, so every line of the focused item gets the markers.
                if (focusRow == row ) {
                    BitmapFont
                            .drawText(strToDraw, width / 3 + 5 - BitmapFont
                                    .smallTextWidth(strToDraw)
                                    / 2, yVal
                                    + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
                    // With fixedCaret set, the markers stay at the zero offset and blinkTick is
                    // not advanced.
                    if (!fixedCaret) {
                        int diff = 0;
                        blinkTick++;
                        if ((blinkTick) % 10 < 5)
                            diff = (blinkTick) % 10;
                        else
                            diff = 10 - (blinkTick) % 10;
                        int left = width / 3 + 5 - BitmapFont
                                .smallTextWidth(BitmapFont
                                        .translate(strToDraw))
                                / 2 - 15 - diff;
                        int right = width / 3 + 5 + BitmapFont
                                .smallTextWidth(BitmapFont
                                        .translate(strToDraw))
                                / 2 + 5 + diff;
                        BitmapFont.drawText("_", left, yVal
                                + (BitmapFont.glyphHeight + lineGap) * i - 2, 1, g);
                        BitmapFont.drawText("^", right, yVal
                                + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
                    } else {
                        BitmapFont
                                .drawText("_", width / 3 + 5 - BitmapFont
                                        .smallTextWidth(BitmapFont
                                                .translate(strToDraw))
                                        / 2 - 15, yVal
                                        + (BitmapFont.glyphHeight + lineGap) * i - 2, 1, g);
                        BitmapFont
                                .drawText("^",
                                        width / 3 + 5 + BitmapFont.smallTextWidth(BitmapFont
                                                .translate(strToDraw))
                                                / 2 + 5, yVal
                                                + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
                    }
                } else
                    BitmapFont
                            .drawText(strToDraw, width / 3 + 5 - BitmapFont
                                    .smallTextWidth(strToDraw)
                                    / 2, yVal
                                    + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
            }

        }
        // upImage comes from the constructor; it is drawn centred at the text column, its own
        // height plus 5 px above baseY.
        if (scrollTop > 0) {
            if (upImagePath != null || downImagePath != null) {
                if (upImagePath != null) {
                    g.drawImage(upImage, width / 3 + 5, baseY
                            - upImage.getHeight() - 5, 3);
                }
            }
        }

        // The down arrow shows while items remain past the window. Its y uses a 20 px step per
        // drawn line, independent of glyphHeight and lineGap.
        if (scrollTop + visibleRows < linesPerItem.length) {
            if (upImagePath != null || downImagePath != null) {

                if (downImagePath != null) {
                    g.drawImage(downImage, width / 3 + 5, baseY + 20 + i * 20, 3);
                }

            }
        }

        if (showFooter) {
            if (bottomLeft != null)
                BitmapFont.drawText(bottomLeft, 5, g.getClipHeight()
                        - (BitmapFont.glyphHeight + lineGap), 1, g);
            if (bottomRight != null)
                BitmapFont
                        .drawText(bottomRight, width - BitmapFont.smallTextWidth(bottomRight)
                                - 55, g.getClipHeight()
                                - (BitmapFont.glyphHeight + lineGap), 1, g);
        }
    }

    /**
     * считать selectedItem
     */
    public final int getSelected() {
        // Returns -1 after dispose, or when selected is out of range.
        if (items == null)
            return -1;
        return selected >= 0 && selected < items.length ? selected : -1;
    }

    /**
     * считать focusRow
     */
    int focusRow = 0;

    public final int getFocusRow() {

        return focusRow;
    }

    /**
     * No range check and no scrollTop update; the window only follows focus through the move
     * methods.
     */
    public final void setFocusRow(int s) {

        focusRow = s;

    }

    /**
     * переместиться вниз
     */
    public final void moveDown() {
        // In list mode, moving past the last item wraps to 0. In wrapped mode it scrolls one line,
        // capped so the window stays full. Example: 8 lines with 5 visible allow scrollLine 0..3.
        if (items == null)
            return;
        if (!isWrapped) {
            selected = selected + 1;
            if (selected == skipIndex)
                selected++;
            if (selected >= items.length)
                selected = 0;
        } else {
            scrollLine += 1;
            if (scrollLine > wrappedText.length - visibleLines)
                scrollLine = Math.max(0, wrappedText.length - visibleLines);
        }
    }

    /**
     * переместиться вверх
     */
    public final void moveUp() {
        if (items == null)
            return;
        if (!isWrapped) {
            selected = selected - 1;
            if (selected == skipIndex)
                selected--;
            if (selected < 0)
                selected = items.length - 1;
        } else {
            scrollLine -= 1;
            if (scrollLine < 0)
                scrollLine = 0;
        }
    }

    /**
     * Focus-wrap behaviour for moveFocusUp/moveFocusDown: when true, focus stops at the ends; when
     * false, it wraps around.
     */
    boolean wrap = false;

    /**
     * Сброс: установить selectedItem = 0
     */
    public final void reset() {
        // scrollLine is left unchanged, so wrapped text keeps its scroll position.
        selected = 0;
        focusRow = 0;
        scrollTop = 0;
    }

    /**
     * переместить фокус вверх
     */
    public final void moveFocusUp() {
        focusRow--;
        // Pulls the window up so the focused item stays visible; a negative value here is
        // corrected below.
        if (focusRow < scrollTop)
            scrollTop = focusRow;
        if (focusRow < 0) {
            // When wrap is false, moving up from the first item jumps to the last. The window is
            // then placed so the final page fills it, or at the top when every item fits.
            if (!wrap) {
                focusRow = linesPerItem.length - 1;
                // Example: 7 items with 4 visible rows gives focusRow 6 and scrollTop 3, showing
                // items 3..6.
                scrollTop = Math.max(0, linesPerItem.length - visibleRows);
            } else {
                focusRow = 0;
                scrollTop = 0;
                
            }
        }
        if(focusRow==skipIndex)
        	focusRow--;
    }

    /**
     * переместить фокус вниз
     */
    public final void moveFocusDown() {
        // Trace with 7 items and 4 rows, wrap false: moving down from 3 gives scrollTop 1, then 2
        // and 3 as focus reaches 6. The next move returns to focus 0 with scrollTop 0.
        focusRow++;
        if (focusRow >= linesPerItem.length) {
            if (wrap) {
                focusRow = linesPerItem.length - 1;
            } else {
                focusRow = 0;
                scrollTop = 0;
                
            }
        }
        // The test compares focusRow with visibleRows rather than with the window end, so the
        // clamp below keeps scrollTop at most items minus visibleRows.
        if (focusRow >= visibleRows)
            scrollTop++;
        if (scrollTop > 0 && scrollTop > linesPerItem.length - visibleRows)
            scrollTop--;
        if(focusRow==skipIndex)
        	focusRow++;
    }

    /**
     * установить Footer
     */
    public final void setFooter(String left, String right) {
        bottomLeft = left;
        bottomRight = right;
    }

    /**
     * Draws the items centered on the screen.
     */
    public final void paintCentered(Graphics g) {
        int width = g.getClipWidth();
        int keptY = baseY;
        // Unless centered is set, baseY is recomputed each call so the block is vertically
        // centred, using 10 px per row. With centered set, the title and yOffset adjustments below
        // hold for this call only, and baseY is restored at the end.
        if (!centered) {
            // Example: clip height 200, 5 items, glyphHeight 10 gives baseY = (200 - 5*20) / 2 =
            // 50.
            baseY = (g.getClipHeight() - items.length
                    * (BitmapFont.glyphHeight + 10)) / 2;
        }
        // A non-empty title pushes the items down one row to make room above them.
        if (!title.equals(""))
            baseY = baseY + BitmapFont.glyphHeight + lineGap;
        baseY = baseY + yOffset;
        
        //if background is not null, it implies there has to be some background image
        if (background != null) {

            g.drawImage(background, 0, 0, 0);
        } else if(!centered){
        	g.fillRect(0,0,width, g.getClipHeight());
        }

        String transTitle = BitmapFont.translate(title);
        if (transTitle.trim().equals(""))
            transTitle = title;

        // Unlike the other paint methods, the title is centred on the full width, two line gaps
        // above the first row.
        BitmapFont.drawText(transTitle, (width
                - BitmapFont.smallTextWidth(transTitle)) / 2, baseY
                - (BitmapFont.glyphHeight + 2*lineGap), 1, g);

        for (int i = 0; i < items.length; i++) {
       		
           	String label;
        	// Hint replacement applies only in centered mode.
        	if(!centered){
        		label = BitmapFont.translate(items[i]);
        	}
        	else
        	{
        		if(hintMode == HINT_OFF_MODE)
        		{
        			label = BitmapFont.translate(items[i]);
        		}
        		else if(hintMode == HINT_ON_MODE)
        		{
        			if(i==2)
        			{
        				label = BitmapFont.translate("HINTS : OFF");
        			}
        			else 
        				label = BitmapFont.translate(items[i]);
        			
        		}
        		else label = BitmapFont.translate(items[i]);
        	}
                if (label.trim().equals(""))
                    label = items[i];

                if (subItems != null && subItems[i] != null
                        && !subItems[i].equals("")
                        && !BitmapFont.translate(subItems[i]).equals(""))
                    label = label + "  " + BitmapFont.translate(subItems[i]);
            
            if (selected == i) {
                
                BitmapFont.drawText(label, (width - BitmapFont.smallTextWidth(label)) / 2, baseY
                        + (BitmapFont.glyphHeight + lineGap) * i, 1, g);

                int diff = 0;
                blinkTick++;
                if ((blinkTick) % 10 < 5)
                    diff = (blinkTick) % 10;
                else
                    diff = 10 - (blinkTick) % 10;

                // Marker spread here uses the full label, including any sub-item text.
                int left = width / 2 - BitmapFont.smallTextWidth(label) / 2 - 15 - diff;
                int right = width / 2 + BitmapFont.smallTextWidth(label) / 2 + 5 + diff;
                BitmapFont.drawText("_", left, baseY + (BitmapFont.glyphHeight + lineGap)
                        * selected - 2, 1, g);
                BitmapFont.drawText("^", right, baseY + (BitmapFont.glyphHeight + lineGap)
                        * selected, 1, g);
            } else{
                

                BitmapFont.drawText(label, (width - BitmapFont.smallTextWidth(label)) / 2, baseY
                        + (BitmapFont.glyphHeight + lineGap) * i, 1, g);
            }
        }
        if (showFooter) {
            if (bottomLeft != null)
                BitmapFont.drawText(bottomLeft, 5, g.getClipHeight()
                        - (BitmapFont.glyphHeight + lineGap), 1, g);
            if (bottomRight != null)
                BitmapFont.drawText(bottomRight, width - BitmapFont
                        .smallTextWidth(bottomRight)
                        - 5,
                        g.getClipHeight()
                                - (BitmapFont.glyphHeight + lineGap), 1, g);

        }
        // Restores baseY so the title and yOffset shifts do not build up across calls.
        if (centered)
            baseY = keptY;

    }

    public String[] wrappedText;

    /**
     * Number of wrapped lines shown at once.
     */
    int visibleLines = 0;

    /**
     * First wrapped line shown.
     */
    int scrollLine = 0;

    /**
     * dispose
     */
    public final void dispose() {
        // Clears references so the strings and images can be collected. Afterwards getSelected
        // returns -1 and moveUp/moveDown do nothing, because items is null.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
        if (subItems != null) {
            for (int i = 0; i < subItems.length; i++) {
                subItems[i] = null;
            }
            subItems = null;
        }
        if (bottomLeft != null)
            bottomLeft = null;
        if (bottomRight != null)
            bottomRight = null;

        background = null;
        overlay = null;
        //Release the scroller major members
        scrollBar = null;
        scrollThumb = null;
        scrollArrow = null;
        
        if (!title.equals(null))
            title = null;
        firstLineOfItem = null;
        linesPerItem = null;
        if (lines != null)
            lines = null;
        if (wrappedLines != null)
            wrappedLines = null;
        if (wrappedText != null) {
            for (int i = 0; i < wrappedText.length; i++) {
                wrappedText[i] = null;
            }
            wrappedText = null;
        }

        if (upImagePath != null) {
            upImage = null;
            upImagePath = null;
        }
        if (downImagePath != null) {
            downImage = null;
            downImagePath = null;
        }

    }

    /**
     * Wrapped-mode paintItems reloads the arrow images from these paths on every paint; paintLines
     * draws upImage/downImage loaded once by the constructor.
     */
    String upImagePath = null;

    String downImagePath = null;

    /**
     * Chosen at construction; it decides whether wrappedText or lines/firstLineOfItem/linesPerItem
     * are built and which branch the move methods take.
     */
    boolean isWrapped = false;

    Vector wrappedLines = null;

    Image upImage = null;

    Image downImage = null;
    
    /**
     * Must run before paintItems is used with sliding, which draws these images. All three load in
     * one try, so a failure leaves that image and the ones after it null.
     */
    public final void loadImages()
    {
    	//load the slide effect images
    	  try
          {
          	textBar = Image.createImage("/text bar.png");
          	lightOn = Image.createImage("/light_on.png");
          	lightGlow = Image.createImage("/redlight_glow.png");
          }
          catch(Exception e)
          {
          	System.out.println(" No image found" + e.toString());
          }

    }
    public final void resetSlide()
    {
    	// slideX is not touched; after a finished slide it is already back at -100, so the
    	// animation restarts from the left.
    	slideState = SLIDE_IN;
    }
}
