/*
 * Shows a language picker. The constructor reads a count line and that many language names from
 * lan.cfg, then a flag line and labels from select.txt, and builds a MenuScreen whose footer shows
 * the label of the selected row. On fire, update loads "/F<language>.txt" into BitmapFont, sets
 * game.state to 12 and calls release, after which render returns without drawing.
 */
package app;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2 implements Screen {

	GameCanvas game;
	Graphics buffer;
	String headerLine;
	byte lastByte;
	String languageFile;
	String selectFile;
	public String[] languages;
	public String[] labels;
	public static MenuScreen menu = null;

	MenuScreen2( GameCanvas canvas ) {
		System.gc();
		Runtime.getRuntime().gc();
		game = canvas;
		languageFile = "/lan.cfg";
		selectFile = "/select.txt";
		try {
			Class resourceClass = getClass();
			InputStream stream = resourceClass.getResourceAsStream(languageFile);
			DataInputStream dis = new DataInputStream( stream);

			int lines = 0;
			headerLine = "";

			// read in the number of lines
			while ( ( lastByte = dis.readByte() ) != '\n' ) {
				headerLine += (char) lastByte;
			}
			headerLine = headerLine.trim();
			lines = Integer.parseInt( headerLine );
			languages = new String[lines];
			labels = new String[lines];
			// read in all the lines
			for ( int i = 0; i < lines; i++ ) {
				String tmp = "";
				while ( ( lastByte = dis.readByte() ) != '\n' ) {
					tmp += (char) lastByte;
				}

				tmp = tmp.trim();

				languages[i]=tmp;
			}
			dis.close();

			stream = resourceClass.getResourceAsStream( selectFile );
			dis = new DataInputStream( stream );

			// headerLine is reused: the lan.cfg count is replaced by select.txt's first line,
			// which update reads as a flag.
			headerLine = "";

			// read in the number of lines
			while ( ( lastByte = dis.readByte() ) != '\n' ) {
				headerLine += (char) lastByte;
			}

			headerLine = headerLine.trim();

			// labels uses the lan.cfg count, so select.txt needs at least that many lines after
			// its first one.
			for ( int i = 0; i < lines; i++ ) {
				String tmp = "";
				while ( ( lastByte = dis.readByte() ) != '\n' ) {
					tmp += (char) lastByte;
				}

				tmp = tmp.trim();
				labels[i] = tmp;
			}
			dis.close();

		} catch ( Exception ex ) { ex.printStackTrace(); }
		try {
			Runtime.getRuntime().gc();
			buffer = game.bufferGraphics;
			// If the arrays were never made, this throws and menu stays null.
			menu = new MenuScreen( languages, null, labels[0], "" );
		} catch ( Exception ex ) { }
	}

	public final void render( Graphics dontdraw ) {
		if ( menu == null ) {
			return;
		}
		buffer.setColor( 0, 0, 0 );
		buffer.fillRect( 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight );
		menu.paintCentered( buffer );
	}

	public final void update() {
		buffer = game.bufferGraphics;

		// A first select.txt line of 1 marks soft-left as pressed on every update.
		if ( ( Integer.parseInt( headerLine ) ) == 1 ) {
			game.keyStates[GameCanvas.keySoftLeft] = true;
		}
		if ( game.isKeyHeld( GameCanvas.keyUp ) ) {
			menu.moveUp();
			// The footer label follows the selected row by the same index.
			menu.setFooter( labels[menu.getSelected()], "" );
			game.clearKeys();
		} else if ( game.isKeyHeld( GameCanvas.keyDown ) ) {
			menu.moveDown();
			menu.setFooter( labels[menu.getSelected()], "" );
			game.clearKeys();
		}
		// start
		else if ( game.isKeyHeld( GameCanvas.keySoftLeft | GameCanvas.keyFire ) || game.isKeyHeld( GameCanvas.keyFire ) ) {
			try {
				String languagePath="/F"+languages[menu.getSelected()]+".txt";
				BitmapFont.loadLanguage( languagePath );

				BitmapFont.loadKeys( languagePath );
			} catch ( Exception ex ) {
				System.out.println( "Check " );
				ex.printStackTrace();
			}
			game.state = 12;
			game.clearKeys();
			// release comes last because the language path above still needs menu.getSelected().
			release();
		}
	}

	public final void leave() {
	}

	public final void release() {
		languages = null;
		menu = null;
		buffer = null;
	}
}
