/*
 * Holds up to seven slots of text lines fetched from BitmapFont and paints one line at a time
 * through a one-item MenuScreen.
 */
package app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final public class ScoreView 
{
	// Text lines loaded for one slot
	final class Slot
	{
		String[] entries;
	}

	 Slot[] slots;
	
	
	 MenuScreen menu;
	 Canvas canvas;
	
	
	
	
	boolean paused;
	boolean needsRebuild;
	
	ScoreView(Canvas gameCanvas)
	{
		canvas =  gameCanvas;
		slots = new Slot[7];
		needsRebuild = true;
					     
	}
	public final void loadEntries(int slot,int offset,int length)
	{
		// Replaces the slot with length strings, taken from string indices offset through
		// offset+length-1.
		slots[slot] = new Slot();
		slots[slot].entries = new String[length];
		for(int i=0;i<length;i++)		
		{
			slots[slot].entries[i]= BitmapFont.getString(i+offset);	 

		}

	}
	public final void paintMenu(int slot,int entry,int lineLength,int y,int gap,int lineGap,int cols,Graphics g)
	{
		String[] tempEntry = new String[1]; 
		tempEntry[0] = slots[slot].entries[entry];
		// While paused, the cached menu is reused unless needsRebuild is set; the constructor sets
		// it, so the first paint always builds a menu.
		if(paused==false||needsRebuild==true)
		 {
		  menu = new MenuScreen(tempEntry,null,null,null,y+5,5,lineGap,null,null,true,5,lineLength);
		  needsRebuild = false;
		}
     	 if(menu!=null) 
     		 menu.paintItems(g);
 		canvas.repaint();
	}
}
