package app;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Language selection screen: lan.cfg lists language codes, select.txt one footer label per
 * language.
 */
public final class MenuScreen2 implements Screen {

	GameCanvas game;
	Graphics buffer;
	String lnddata;
	byte lastByte;
	String languageFile;
	String selectFile;
	public String[] languages;
	public String[] labels;
	public static MenuScreen menu = null;

	MenuScreen2( GameCanvas game2 ) {
		System.gc();
		Runtime.getRuntime().gc();
		game = game2;
		languageFile = "/lan.cfg";
		selectFile = "/select.txt";
		try {
			Class resourceClass = getClass();
			InputStream stream = resourceClass.getResourceAsStream(languageFile);
			DataInputStream dis = new DataInputStream( stream);

			int lines = 0;
			lnddata = "";

			// read in the number of lines
			while ( ( lastByte = dis.readByte() ) != '\n' ) {
				lnddata += (char) lastByte;
			}
			lnddata = lnddata.trim();
			lines = Integer.parseInt( lnddata );
			languages = new String[lines];
			labels = new String[lines];
			// read in all the lines
			for ( int i = 0; i < lines; i++ ) {
				String tmp = "";
				while ( ( lastByte = dis.readByte() ) != '\n' ) {
					tmp += (char) lastByte;
				}

				tmp = tmp.trim();

				languages[i]=new String( tmp );
			}
			dis.close();

			stream = resourceClass.getResourceAsStream( selectFile );
			dis = new DataInputStream( stream );

			lnddata = "";

			// read in the number of lines
			while ( ( lastByte = dis.readByte() ) != '\n' ) {
				lnddata += (char) lastByte;
			}

			lnddata = lnddata.trim();

			// select.txt must hold at least as many labels as lan.cfg has languages.
			for ( int i = 0; i < lines; i++ ) {
				String tmp = "";
				while ( ( lastByte = dis.readByte() ) != '\n' ) {
					tmp += (char) lastByte;
				}

				tmp = tmp.trim();
				labels[i] = new String(tmp);
			}
			dis.close();

		} catch ( Exception ex ) { ex.printStackTrace(); }
		try {
			Runtime.getRuntime().gc();
			buffer = game.bufferGraphics;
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

		if ( ( Integer.parseInt( lnddata ) ) == 1 ) {
			game.keyStates[GameCanvas.keySoftLeft] = true;
		}
		if ( game.isKeyHeld( (int) GameCanvas.keyUp ) ) {
			menu.moveUp();
			menu.setFooter( labels[menu.getSelected()], "" );
			game.clearKeys();
		} else if ( game.isKeyHeld( (int) GameCanvas.keyDown ) ) {
			menu.moveDown();
			menu.setFooter( labels[menu.getSelected()], "" );
			game.clearKeys();
		}
		// start
		else if ( game.isKeyHeld( GameCanvas.keySoftLeft | GameCanvas.keyFire ) || game.isKeyHeld( (int) GameCanvas.keyFire ) ) {
			try {
				// The chosen code names the font file, e.g. code EN gives /FEN.txt.
				String set=new StringBuffer().append("/F"+languages[menu.getSelected()]+".txt").toString();
				BitmapFont.loadLanguage( set );

				BitmapFont.loadKeys( set );
			} catch ( Exception ex ) {
				System.out.println( "Check " );
				ex.printStackTrace();
			}
			// Moves the game on even when the language file failed to load.
			game.state = 12;
			game.clearKeys();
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
