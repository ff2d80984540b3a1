/*
 * Level-select screen that lists ten level names in a MenuScreen and maps the focused row to a
 * level according to GameCanvas.colorTheme. It locks rows beyond game.unlockedLevel by setting
 * menu.fixedCaret. setupLevels must run before update or render, because it creates the menu both
 * of them use. Each frame, update picks the level and handles keys; on a selection it stores a
 * CollisionChecker in game.screens[3] and frees the menu data. render draws the list and a medal
 * taken from levelTimes.
 */
package app;

import javax.microedition.lcdui.Graphics;

public final class LevelMenu implements Screen {
	GameCanvas game;
	MenuScreen menu;
	String[] levelNames;
	boolean initialized;
	public long[] levelTimes;
	public int selected;

	public LevelMenu(GameCanvas canvas) {
		initialized = false;
		selected = 0;
		game = canvas;
		// Thirty best-time slots, ten rows for each of the three themes; selected indexes into
		// them.
		levelTimes = new long[30];
	}

	public final void setupLevels(int baseIndex) {
		if (initialized) {
			// A repeat call disposes the previous menu before building a new one.
			menu.dispose();
			menu = null;
		}

		try {
			levelNames = new String[10];

			for (int i = 0; i < 10; i++) {
				// The names are ten consecutive font strings starting at baseIndex.
				levelNames[i] = BitmapFont.translate(BitmapFont.getString(i + baseIndex));
			}

			menu = new MenuScreen(levelNames, game.insideImage, "SELECT", "BACK", 55, 5, 5, "/arrowUp.png", "/arrowDn.png",
					false, 10, 15);
			menu.overlay = game.textFieldImage;
			menu.scrollBar = game.greenBall;
			menu.scrollThumb = game.greenGlow;
			menu.scrollArrow = game.redGlow;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Level menu init exception").append(e.toString()).toString());
		}

		initialized = true;
	}

	@Override
	public final void update() {
		short row = (short) menu.getFocusRow();

		if (GameCanvas.colorTheme < 1) {
			// selected is row, row + 10 or row + 20 for themes 0, 1 and 2, so theme 2 row 3 gives
			// slot 23.
			selected = row;
		} else {
			if (GameCanvas.colorTheme == 2) {
				selected = row + 20;
			} else {
				selected = row + 10;
			}
		}

		// Lock levels that have not been reached yet
		switch (GameCanvas.colorTheme) {
			case 0 -> {
				// In theme 0, rows 0 to 6 start levels 31 to 37, and rows from 7 on start level
				// row - 6. Row 8 (level 2) is open only while unlockedLevel is between 2 and 30.
				if (row < 7) {
					if ((game.unlockedLevel > 30
							&& game.unlockedLevel - 30 > row)
							|| game.unlockedLevel <= 30) {
						menu.fixedCaret = false;
					} else {
						menu.fixedCaret = true;
					}
				} else {
					if (game.unlockedLevel >= row - 6
							&& game.unlockedLevel <= 30) {
						menu.fixedCaret = false;
					} else {
						menu.fixedCaret = true;
					}
				}
			}
			case 1 -> {
				if (game.unlockedLevel >= row + 4
						&& game.unlockedLevel <= 30) {
					menu.fixedCaret = false;
				} else {
					menu.fixedCaret = true;
				}
			}
			case 2 -> {
				if (game.unlockedLevel >= row + 14
						&& game.unlockedLevel <= 30) {
					menu.fixedCaret = false;
				} else {
					menu.fixedCaret = true;
				}
			}
		}

		if (game.isKeyHeld(GameCanvas.keyUp)) {
			menu.moveFocusUp();
			// Clearing the key state makes one press move the focus once, and returning skips the
			// soft keys this frame.
			game.keyStates[GameCanvas.keyUp] = false;
			return;
		}

		if (game.isKeyHeld(GameCanvas.keyDown)) {
			menu.moveFocusDown();
			game.keyStates[GameCanvas.keyDown] = false;
			return;
		}

		if (game.isKeyHeld(GameCanvas.keySoftLeft)) {
			game.keyStates[GameCanvas.keySoftLeft] = false;

			switch (GameCanvas.colorTheme) {
				case 0 -> {
					if (row < 7) {
						if (!menu.fixedCaret) {
							game.screens[3] = new CollisionChecker(game, 30 + (row + 1));
							game.state = 3;
						} else {
							game.state = 6;
						}
					} else {
						if (!menu.fixedCaret) {
							game.screens[3] = new CollisionChecker(game, row - 6);
							game.state = 3;
						} else {
							game.state = 6;
						}
					}

					game.bestTime = levelTimes[row];
				}
				case 1 -> {
					if (!menu.fixedCaret) {
						game.screens[3] = new CollisionChecker(game, row + 4);
						game.state = 3;
					} else {
						game.state = 6;
					}

					game.bestTime = levelTimes[selected];
				}
				case 2 -> {
					if (!menu.fixedCaret) {
						// Row 1 loads level 16, rows 2 to 5 load row + 16, rows 6 to 9 load row +
						// 17, and row 0 loads 14.
						if (row + 14 == 15) {
							game.screens[3] = new CollisionChecker(game, 16);
						} else if (row + 15 >= 17 && row + 15 < 21) {
							game.screens[3] = new CollisionChecker(game, row + 16);
						} else if (row + 15 >= 21 && row + 15 < 25) {
							game.screens[3] = new CollisionChecker(game, row + 17);
						} else {
							game.screens[3] = new CollisionChecker(game, row + 14);
						}

						game.state = 3;
					} else {
						game.state = 6;
					}

					game.bestTime = levelTimes[selected];
				}
			}

			if (game.state == 3) {
				// Leaving for play drops the name strings, the mode items and the current menu.
				for (int i = 0; i < 10; i++) {
					levelNames[i] = null;
				}

				levelNames = null;

				for (int i = 0; i < 3; i++) {
					game.modeItems[i] = null;
				}

				game.modeItems = null;
				game.currentMenu.dispose();
				game.currentMenu = null;
			}
		} else if (game.isKeyHeld(GameCanvas.keySoftRight)) {
			game.keyStates[GameCanvas.keySoftRight] = false;
			// Back resets the menu and frees the names, leaving levelNames null until setupLevels
			// rebuilds it.
			menu.reset();

			for (int i = 0; i < 10; i++) {
				levelNames[i] = null;
			}

			levelNames = null;
			game.state = 5;
		}
	}

	@Override
	public final void render(Graphics g) {
		menu.paintLines(g);

		if (menu.fixedCaret) {
			// Locked rows show no medal.
			return;
		}

		// The hundreds of thousands in the stored time pick the medal: 1 is gold, 2 silver, 3
		// bronze, and any other value draws none. A time of 250000 gives 2, so silver.
		int awardLevel = (int) (levelTimes[selected] / 100000L);

		switch (awardLevel) {
			// Anchor 20 is TOP | LEFT, placing the medal 10 pixels from the left edge and 50 above
			// the bottom.
			case 3 -> g.drawImage(game.bronzeImage, 10, GameCanvas.screenHeight - 50, 20);
			case 2 -> g.drawImage(game.silverImage, 10, GameCanvas.screenHeight - 50, 20);
			case 1 -> g.drawImage(game.goldImage, 10, GameCanvas.screenHeight - 50, 20);
		}
	}

	@Override
	public final void leave() {
	}
}
