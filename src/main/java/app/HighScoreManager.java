/*
 * Keeps a record in a RecordStorage named "Scores" with a fixed layout: one int of packed
 * settings, then 30 long times, then 30 four-byte names, ten entries per value of game.colorTheme.
 * leave reads the record and builds a MenuScreen of the ten entries for the current theme. render
 * paints that menu and update scrolls it or exits, so leave must run before either. saveScore
 * rewrites one rank in place, and resetScores writes default times and the current settings.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import template.RecordStorage;

final class HighScoreManager implements Screen 
{
	 GameCanvas game;
	
	 MenuScreen menu;
	 String[] entries;
	
	 /**
	  * Packed settings int from the head of the record; saveScore writes back whatever was last
	  * read, or 1 if nothing has been read yet.
	  */
	 public static int header = 1;
	RecordStorage store;
	
	HighScoreManager(GameCanvas _game)
	{
		try
		{
			this.game = _game;
			store = new RecordStorage("Scores");
		}
		catch (Exception E) {
			System.out.println("error in high score const");
		}
	}
	
	public final void update()
	{
		// Each branch clears its key state after acting, so a held key triggers one step rather
		// than one per update.
		if (game.isKeyHeld(GameCanvas.keyUp)) 
		{
			menu.moveUp();
			game.keyStates[GameCanvas.keyUp] = false;
		}
		else if (game.isKeyHeld(GameCanvas.keyDown)) 
		{
			menu.moveDown();
			game.keyStates[GameCanvas.keyDown] = false;
		}
		else if (game.isKeyHeld(GameCanvas.keySoftLeft)) 
		{
			// Soft-left returns to game state 2 with the main menu slide reset and quick play off;
			// soft-right switches to state 5.
			game.state = 2;
			game.mainMenu.resetSlide();
			game.quickPlay = false;
			game.keyStates[GameCanvas.keySoftLeft] = false;
		}
		else if (game.isKeyHeld(GameCanvas.keySoftRight)) 
		{
			game.state = 5;
			game.keyStates[GameCanvas.keySoftRight] = false;
		}
	}
	
	public final void leave()
	{
		long[] highScore = new long[30];
		String[] playerNames = new String[30];
		for (int i = 0; i < 30; i++) {
			highScore[i] = 99;
			playerNames[i] = "XXXX";
		}

		
		// Read Logic
		try
		{
			entries = new String[10];
			ByteArrayInputStream iStream = new ByteArrayInputStream(store.read());
			DataInputStream input = new DataInputStream(iStream);

			header = input.readInt();
			for (int i = 0; i < 30; i++) 
			{
				highScore[i] = input.readLong();
			}

			byte[] nameBuffer = new byte[4];
			for (int i = 0; i < 30; i++) 
			{
				// Names are fixed four-byte fields, decoded with the platform default charset.
				input.read(nameBuffer, 0, 4);
				playerNames[i] = new String(nameBuffer);
			}

			// UPDATE THE LEVEL SCORES
			int slot = (game.colorTheme * 10);
			for (int i = 0; i < 10; i++) 
			{
				// Only the low five digits are shown, as hundredths: a stored 123456 keeps 23456,
				// displayed as 234.56.
				float hundredths = highScore[slot] % 100000.0f;
				float seconds = hundredths / 100.0f;
				// Row text is index, name and time joined with no separators; a default entry at
				// index 0 gives 0XXXX0.99.
				entries[i] = i + "" + playerNames[slot] + seconds;
				slot++;
			}

			menu = new MenuScreen(entries, game.insideImage, "MENU", "BACK", 45, 6, 5, "/arrowUp.png", "/arrowDn.png", true, 6, 15);

			menu.title = "L.NO  NAME  TIME";
			menu.numbered = true;
			menu.overlay = game.textFieldImage;
			
			menu.scrollBar  = game.greenBall;
			menu.scrollThumb = game.greenGlow;
			menu.scrollArrow = game.redGlow;
			
			for (int i = 0; i < 30; i++) {
				playerNames[i] = null;
			}
		}
		catch (Exception E) 
		{
			System.out.println("MainGame::getscores:- " + E.toString());
			game.debugLog = " 1 Reset HS " + E.toString();
		}
				
	}
	public final void render(Graphics graph) 
	{
		menu.paintItems(graph);
		
	}

	public final void saveScore(String playerName, long time, int rank) 
	{
		// If the read below fails partway, these defaults fill every slot not yet read, so the
		// rewritten record still holds all 30 entries.
		long[] highScore = new long[30];
		String[] playerNames = new String[30];
		for (int i = 0; i < 30; i++) {
			highScore[i] = 99;
			playerNames[i] = "XXXX";
		}

		try 
		{
			entries = new String[5];
			ByteArrayInputStream iStream = new ByteArrayInputStream(store.read());

			DataInputStream input = new DataInputStream(iStream);

			header = input.readInt();
			for (int i = 0; i < 30; i++) 
			{
				highScore[i] = input.readLong();
			}

			byte[] nameBuffer = new byte[4];
			for (int i = 0; i < 30; i++) 
			{
				input.read(nameBuffer, 0, 4);
				playerNames[i] = new String(nameBuffer);
			}
		} 
		catch (Exception E) 
		{
			System.out.println("MainGame::getscores:- " + E.toString());
			game.debugLog = " 3 Sort HS " + E.toString();
		}

		// STORE LOGIC
		try 
		{
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(oStream);

			output.writeInt(header);
			for (int i = 0; i < 30; i++) 
			{
				// rank is 1-based; a rank outside 1..30 writes the record back unchanged.
				if (i == rank - 1)
					output.writeLong(time);
				else
					output.writeLong(highScore[i]);
			}

			for (int i = 0; i < 30; i++)	{

				if (i == rank - 1) {
					// Each name must encode to exactly four bytes for the readers to find the
					// following fields at the right offsets.
					byte[] sName = playerName.getBytes();
					output.write(sName, 0, sName.length);
				} else {
					byte[] sName = playerNames[i].getBytes();
					output.write(sName, 0, sName.length);
				}
			}

			store.write(oStream.toByteArray());

			for (int i = 0; i < 30; i++) {
				playerNames[i] = null;
			}
		} 
		catch (Exception E) 
		{
			System.out.println("ERROR WHILE SAVING ::Savedata:- " + E.toString());
			game.debugLog = " 4 Sort HS " + E.toString();
		}
	}


	public final void resetScores() 
	{
		String[] playerNames = new String[30];
		for (int i = 0; i < 30; i++) {
			playerNames[i] = "XXXX";
		}

		try 
		{
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(oStream);

			int flags;

			// The stored int packs settings into digits: sfx on 2000 or off 1000, hints on +100 or
			// off +200, plus the unlocked level; sfx on, hints off, level 3 gives 2203.
			if (game.sfxOn) 
			{
				flags = 2000;
			}
			else 
			{
				flags = 1000;
			}

			if (game.hintsOn) 
			{
				flags += 100;
			}
			else 
			{
				flags += 200;
			}

			output.writeInt(flags + game.unlockedLevel);
			for (int i = 0; i < 30; i++)	
			{
				// Times start from game.defaultTimes, while every name becomes the placeholder.
				output.writeLong(game.defaultTimes[i]);
			}
			for (int i = 0; i < 30; i++) 
			{
				byte[] sName = playerNames[i].getBytes();
				output.write(sName, 0, sName.length);

			}
			store.write(oStream.toByteArray());

			for (int i = 0; i < 30; i++) {
				playerNames[i] = null;
			}
		} 
		catch (Exception E) 
		{
			System.out.println("ERROR WHILE SAVING ::Savedata:- " + E.toString());
			game.debugLog = " 5 resetHighscore() " + E.toString();
		}
	}

}
