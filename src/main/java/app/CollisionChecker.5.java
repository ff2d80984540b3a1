package app;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import template.MidiPlayer;
import template.Model3D;
import template.StageData;

public final class CollisionChecker implements Renderable 
{
	boolean confirmed;
	int effectTimer = 0;
	int frameCounter = 0;
	long startTime = 0L;
	boolean disabled = false;
	boolean halted;
	boolean visible = true;
	int slideX;
	int mode;
	boolean locked = false;
	boolean blink = false;
	boolean eventFired = false;
	int blinkTick = 0;
	int keyCode;
	int[] overlayPixels;
	boolean allowed = false;
	boolean animating;
	boolean levelCleared;
	boolean hit;
	boolean confirmVisible;
	int health = 5;
	int tick = 0;
	int checkpoint = 0;
	int comboCount = 0;
	MidiPlayer medalEffect = null;
	int pageIndex;
	Model3D[] blocks;
	Model3D[] meshesB;
	Actor[] sprites;
	boolean[] barrierActive;
	Actor actor;
	Image background;
	Image hudLabel = null, gaugeFill = null, background2 = null, gaugeFrame = null, imageO = null;
	Image promptIcon = null, bonusIcon = null, hudBackdrop = null, warningIcon = null, blinkIcon = null;
	Image continueImage = null, medalBackground = null;
	int progressOffset = 0;
	boolean enteringInitials = false;
	boolean gameOver;
	boolean confront;
	boolean[] visited;
	public boolean imageDirty = false;
	int angleIndex = -1;
	int targetIndex = -1;
	GameCanvas game;
	public static Vector3D cameraTarget;
	int levelNumber = 0;
	Vector3D ballStart;
	int offsetX;
	int offsetY;
	Vector3D ballPos = new Vector3D(0,0,0);
	int[] xValues;
	int[] yValues;
	boolean bonusRound = false;
	int fadeAlpha = 0;
	boolean[] alive;
	Vector3D cameraPosition;
	boolean[] sliderVisible;
	boolean[] cellVisible;
	int hundredths = 99;
	String message = "";
	int displayScore;
	int bonusBase = 0;
	float maxTime;
	MenuScreen menu;
	Model3D[] bodyStart, bodyEnd;
	boolean[] fanStarted, activeParts;
	int timer;
	int cameraAngle;
	public static int cameraMode;
	int cameraIndex;
	public int levelId = 0;
	boolean bonusMode = false;
	AffineTrans affine = new AffineTrans();
	public StageData level;
	Model3D beamModel;
	int hintState = 0;
	Model3D[] blocksA, blocksB, blocksC;
	boolean[] blocksDone;
	Model3D ballPart;
	public boolean[] anchorFlags;
	int dirIndex;
	ParticleEmitter[] buttons;
	ParticleEmitter buttonUp, buttonDown, armLeft, armRight, arrowB, arrowC, buttonPause;
	boolean blocked2;
	boolean finished;
	Model3D[] diamondModels;
	boolean[] bulletActive, bulletVisible;
	int spinAngle = 0;
	boolean timeOver;
	boolean camLocked = false;

	/*
	 * 
	 * render(Graphics) is used to render the level.
	 * It contains the code to render the meshes, particles,hud etc of the level.	
	 */
	public final void render (Graphics g)
	{
		// Loading phases run by GameCanvas.loadingState: below 100 the bar is still filling, 100
		// waits for a key, 101 drops the loading images and moves to 102, and 102 starts the music
		// on the first in-game frame and moves to 103. Each loading frame returns early, so no 3D
		// is drawn until the state reaches 101 or more.
		if (GameCanvas.loadingState < 101)
		{
			g.drawImage(background2,0,0,Graphics.TOP|Graphics.LEFT);
			if (GameCanvas.loadingState < 100)
			{
				g.drawImage(gaugeFrame,GameCanvas.halfWidth-GameCanvas.screenWidth/4-10,GameCanvas.screenHeight-57,Graphics.TOP|Graphics.LEFT);
				g.drawImage(hudLabel,GameCanvas.halfWidth-GameCanvas.screenWidth/4-5,GameCanvas.screenHeight-67,Graphics.TOP|Graphics.LEFT);
			}
			// The gauge fill steps 16 pixels a frame through six positions (0, 16, 32, 48, 64,
			// 80), because 96 wraps back to 0. A step that does not divide 96 would never hit the
			// equality test and would grow without bound.
			progressOffset += 16;
			if (progressOffset == 96)
			{
				progressOffset = 0;
			}
			g.setColor(255,255,0);
			String sT = " ";
			switch(GameCanvas.colorTheme)
			{
			case 0:
				// The number shown depends on the colour theme. In theme 0, levelId 35 shows as
				// level 5 and levelId 10 shows as level 17. The same levelNumber also picks the
				// title string through its theme's offset into BitmapFont.
				if ((levelId > 30))
				{
					levelNumber = levelId%30;
				}
				else
				{
					levelNumber = levelId+7;
				}
				sT = BitmapFont.getString(levelNumber+9);
				break;
			case 1:
				levelNumber = levelId-3;
				sT = BitmapFont.getString(levelNumber+105);
				break;
			case 2:
				// Theme 2 maps only the listed ids onto a run of numbers (14→1, 16→2, 18..21→3..6,
				// 23..26→7..10). Any other id keeps the levelNumber left from an earlier frame.
				switch (levelId)
				{
				case 14:
					levelNumber = levelId-13;
					break;
				case 16:
					levelNumber = levelId-14;
					break;
				case 18:
				case 19:
				case 20:
				case 21:
					levelNumber = levelId-15;
					break;
				case 23:
				case 24:
				case 25:
				case 26:
					levelNumber = levelId-16;
					break;
				default:
					break;
				}
				sT = BitmapFont.getString(levelNumber+115);
				break;
			default:
				break;
			}
			BitmapFont.drawText("Level #"+levelNumber,(GameCanvas.halfWidth-BitmapFont.smallTextWidth("Level #"+levelNumber)/2),10,1,g);
			BitmapFont.drawText(sT,(GameCanvas.halfWidth-BitmapFont.smallTextWidth(sT)/2),30,1,g);
			BitmapFont.drawText("Total Time : "+maxTime,(GameCanvas.halfWidth-BitmapFont.smallTextWidth("Total Time : "+maxTime)/2),60,1,g);
			// game.elapsedTime packs two values. The part below 100000, divided by 100, is
			// compared with maxTime, and the part above picks the medal tier. For example, 312345
			// gives tier 3 (silver) and 123 for the comparison.
			if ((game.elapsedTime%100000L)/100L == maxTime)
			{
				BitmapFont.drawText("Next Medal",(GameCanvas.halfWidth-BitmapFont.smallTextWidth("Next Medal")/2),90,1,g);
				g.drawImage(game.bronzeImage,60,107,Graphics.TOP|Graphics.LEFT);
				BitmapFont.drawText("  "+(int)maxTime,90,110,1,g);	//bronze = max time,silver = 65% of max time,gold = 50% of max time
			}
			else
			{
				// Tiers 1 and 2 show gold at 50% of maxTime and tier 3 shows silver at 65%. Other
				// tiers draw no medal, and tier 1 also hides the "Next Medal" caption.
				int x=(int)(game.elapsedTime/(100000L));
				if (x !=  1)
				{
					BitmapFont.drawText("Next Medal",(GameCanvas.halfWidth-BitmapFont.smallTextWidth("Next Medal")/2),90,1,g);
				}
				switch (x)
				{
				case 1:
				case 2:
					g.drawImage(game.goldImage,60,107,Graphics.TOP|Graphics.LEFT);
					BitmapFont.drawText("  "+(int)(maxTime*0.5),90,110,1,g);
					break;
				case 3:
					g.drawImage(game.silverImage,60,107,Graphics.TOP|Graphics.LEFT);
					BitmapFont.drawText("  "+(int)(maxTime*0.65),90,110,1,g);
					break;
				default:
					break;
				}
			}

			g.drawImage(gaugeFrame,GameCanvas.halfWidth-GameCanvas.screenWidth/4-10,GameCanvas.screenHeight-57,Graphics.TOP|Graphics.LEFT);
			g.drawImage(gaugeFill,GameCanvas.halfWidth-GameCanvas.screenWidth/4+(progressOffset-2),GameCanvas.screenHeight-45,Graphics.TOP|Graphics.LEFT);
			g.setColor(255,0,0);

			// The bar is loadingState pixels wide, since 100*state/100 is the state itself, so it
			// reaches 100 pixels at full load.
			g.fillRoundRect(GameCanvas.halfWidth-GameCanvas.screenWidth/4-10,GameCanvas.screenHeight - 52,(( 100*GameCanvas.loadingState/100))  , 2, 7,7);
			if (GameCanvas.loadingState == 100)
			{
				if (game.graphics3d != null)
				{
					// blinkCounter is a byte, so it wraps from 127 to -128. The 10-frame toggle
					// cadence is then uneven for one cycle, because Java's % keeps the sign of a
					// negative value.
					game.blinkCounter = (byte)(game.blinkCounter + 1);
					if (game.blinkCounter % 10  == 0)
					{
						game.blinkOn = !game.blinkOn;
					}
					// Key states are cleared every waiting frame, so keys pressed during loading
					// never carry into play. Only anyKeyDown ends the wait.
					for(int i = 0; i < game.keyStates.length; i++)
					{
						game.keyStates[i] = false;
					}
					if (game.anyKeyDown)
					{
						game.anyKeyDown = false;
						for(int i = 0; i < game.keyStates.length; i++)
						{
							game.keyStates[i] = false;
						}
						GameCanvas.loadingState = 101;
					}
					if (game.blinkOn)
					{
						g.drawImage(continueImage,20,GameCanvas.screenHeight-75,Graphics.TOP|Graphics.LEFT);
					}
				}
				game.repaint();
			}
			if (GameCanvas.loadingState == 101)
			{
				// The loading images are only needed before play. Nulling them lets them be
				// collected, and they are not redrawn once the state passes 101.
				hudLabel = gaugeFill = background2 = gaugeFrame = continueImage = null;
				GameCanvas.loadingState = 102;
			}
			return;
		}	
		else if (timeOver)
		{

			g.drawImage(hudBackdrop,0,0,Graphics.TOP|Graphics.LEFT);
			g.drawImage(warningIcon,3,2,Graphics.TOP|Graphics.LEFT);
			BitmapFont.drawText(" 0.00",16,13,1,g);

			// wrapText is expected to return at least two lines here, because both sO[0] and sO[1]
			// are read.
			String []sO = BitmapFont.wrapText(BitmapFont.getString(94),5);
			BitmapFont.drawText(sO[0],(GameCanvas.halfWidth-BitmapFont.largeTextWidth(BitmapFont.translate(sO[0]))/2),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
			BitmapFont.drawText(sO[1],(GameCanvas.halfWidth-BitmapFont.largeTextWidth(BitmapFont.translate(sO[1]))/2+6),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+15,2,g);
			BitmapFont.drawText(BitmapFont.getString(60),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-6,1,g);
			sO[0] = sO[1] = null;
			return;
		}
		else if (confirmVisible)
		{

			game.drawFrame(g);

			BitmapFont.drawText(BitmapFont.getString(99),GameCanvas.screenWidth/3+5-BitmapFont.smallTextWidth(BitmapFont.getString(99))/2,GameCanvas.Y,1,g);		
			BitmapFont.drawText(BitmapFont.getString(52),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
			BitmapFont.drawText(BitmapFont.getString(53),GameCanvas.screenWidth-BitmapFont.smallTextWidth(BitmapFont.getString(53))-55,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
			return;
		}
		else if (enteringInitials)
		{

			game.drawFrame(g);

			BitmapFont.drawText(BitmapFont.getString(57),GameCanvas.screenWidth/3+11-BitmapFont.smallTextWidth(BitmapFont.getString(57))/2,50,1,g);
			String []sO = BitmapFont.wrapText(BitmapFont.getString(133),15);
			BitmapFont.drawText(sO[0],GameCanvas.screenWidth/3-BitmapFont.smallTextWidth(BitmapFont.translate(sO[0]))/2+5,80,1,g);
			BitmapFont.drawText(sO[1],GameCanvas.screenWidth/3-BitmapFont.smallTextWidth(BitmapFont.translate(sO[1]))/2+9,100,1,g);
			BitmapFont.drawText(BitmapFont.getString(58),GameCanvas.screenWidth/3-BitmapFont.smallTextWidth(BitmapFont.getString(58))/2+5,GameCanvas.Y+20,1,g);

			try
			{
				// The four initials start at a third of the width that is left beside a four-"M"
				// string. Each slot is one "M" width plus 2 pixels, and the cursor "}" sits 2
				// pixels left of the letter that is being edited.
				int w = (BitmapFont.screenWidth - BitmapFont.smallTextWidth("MMMM") + 8) / 3,i=0;
				w-=8;	
				for (i = 0; i < 4; i++)
				{
					if (game.unusedIndex == i)
					{
						game.blinkCounter = (byte)(game.blinkCounter + 1);
						if (game.blinkCounter % 10  == 0)
						{
							game.blinkOn = !game.blinkOn;
						}
						if (game.blinkOn)
						{
							BitmapFont.drawText("}",w + (i*(BitmapFont.smallTextWidth("M")+2)) -2,154,1,g);
						}
						BitmapFont.drawText(""+game.playerInitials.charAt(i),w + (i*(BitmapFont.smallTextWidth("M")+2)),150,1,g);
					}
					else
					{
						BitmapFont.drawText(""+game.playerInitials.charAt(i),w + (i*(BitmapFont.smallTextWidth("M")+2)),150,1,g);
					}
				}

			}
			catch(Exception e)
			{
				System.out.println("MMMMMMMM"+e.toString());
			}
			BitmapFont.drawText(BitmapFont.getString(60),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-6,1,g);
			sO[0] = sO[1] = null;
			return;
		}
		
		// clear the screen
		g.setColor(0,0,0);
		g.fillRect(0,0,GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		// draw background
		{	
			// In Java, % keeps the sign of pageIndex, so a negative scroll gives a negative x. The
			// second copy then goes to the right instead of the left so the screen has no gap.
			// With width 176 and pageIndex -50, the copies sit at -50 and -50 plus the image
			// width.
			if ((pageIndex%GameCanvas.screenWidth) >= 0)
			{			
				g.drawImage(background,pageIndex%GameCanvas.screenWidth,0,Graphics.TOP|Graphics.LEFT);
				g.drawImage(background,(pageIndex%GameCanvas.screenWidth) - background.getWidth(),0,Graphics.TOP|Graphics.LEFT);
			}
			else
			{
				g.drawImage(background,pageIndex%GameCanvas.screenWidth,0,Graphics.TOP|Graphics.LEFT);
				g.drawImage(background,(pageIndex%GameCanvas.screenWidth) + background.getWidth(),0,Graphics.TOP|Graphics.LEFT);	
			}
		}
		// Pickups, diamonds and the start marker spin 2 degrees per frame, and the angle stays
		// within 0..359.
		spinAngle = (spinAngle+2)%360;
		
		game.graphics3d.bind(g);
		
		try
		{
			//render ball
			if (!camLocked)
			{
				game.heavyBalls[dirIndex].render(game.graphics3d, 0,0, game.effect);
			}
			// hide panels and sliders that dropped below the level
			for (int i = 0;i < game.level.panelTotal;i++)
			{
				// Panels that fall 10000 units below the level floor, and sliders that fall 15000
				// below it, are hidden, and their track vertex is marked dead so its mesh is
				// skipped from then on.
				if (game.level.panels[i].model.spatial.y < game.level.minY - 10000 )
				{
					cellVisible[i] = false;
					alive[game.level.panelVertexIndices[i]] = false;
				}

			}
			for ( int i = 0;i < game.level.sliderTotal;i++)
			{
				if (game.level.sliders[i].model.spatial.y < game.level.minY - 15000   )
				{
					sliderVisible[i] = false;
					alive[game.level.sliderVertexIndices[i]] = false;
				}
			}
			// For each track vertex, zone, door and pickup entries that share its index are
			// handled first. Any of them can clear alive[i], and this decides whether the plain
			// track mesh is drawn at the end of the pass.
			for ( int i = 0;i < LevelLoader.vertexCount;i++) // traverse the vertices 
			{
				for ( int j = 0;j < game.level.zoneTotal;j++)
				{
					if (i == game.level.zoneVertexIndices[j])
					{
						if (!anchorFlags[j])
						{
							alive[i] = false;
						}

					}
				}
				for (int j =0;j < game.level.doorTotal;j++)
				{
					if (i == game.level.doorVertexIndices[j])
					{
						if (alive[i])
						{
							blocksA[j].updatePose(affine, 0L, blocked2);
							blocksB[j].updatePose(affine, 0L, blocked2);
							blocksA[j].render(game.graphics3d, 0,0, game.effect);
							blocksB[j].render(game.graphics3d, 0,0, game.effect);		
						}	
					}
				}
				for (int j = 0;j<game.level.pickupTotal;j++)
				{
					if (i == game.level.pickupVertexIndices[j])
					{
						// After a pickup is drawn, alive[i] is cleared, so the vertex's own track
						// mesh is not drawn in the same pass. A collected pickup whose vertex is
						// still alive keeps it alive and stops scanning pickups.
						if (!blocksDone[j] || (alive[i]))
						{
							if (blocksDone[j] && alive[i])
							{
								alive[i] = true;
								break;
							}
							// Pickups with actions use the shared ballPart model, and the others
							// use their own blocksC model. Whether blocked2 is set only changes
							// which branch applies.
							if (((level.actors[j].hasActions && (alive[i]) && !blocked2 )))
							{	
								ballPart.updatePose(affine, 0L, blocked2);
								ballPart.render(game.graphics3d, 0,0, game.effect);  //render pickups
							}
							else if ((level.actors[j].hasActions && (blocked2)))
							{
								ballPart.updatePose(affine, 0L, blocked2);
								ballPart.render(game.graphics3d, 0,0, game.effect);  //render pickups
							}
							if ((!(blocked2) && (alive[i]) && !level.actors[j].hasActions))
							{
								blocksC[j].updatePose(affine, 0L, blocked2);  //render pickups
								blocksC[j].render(game.graphics3d, 0,0, game.effect);
							}
							else if ((blocked2) && !level.actors[j].hasActions)
							{
								blocksC[j].updatePose(affine, 0L, blocked2);  //render pickups
								blocksC[j].render(game.graphics3d, 0,0, game.effect);
							}
							alive[i] = false;
						}
					}
				}
				if ((i == game.level.startVertexIndex) && !animating && !bonusMode)
				{
					game.trackMeshes[i].setYaw(spinAngle);	

				}
				if (alive[i])
				{	
					
					// Types 21/22 and 16/17 use the rotated or tracked pose only while play is not
					// blocked. When blocked2 is set, every mesh uses the plain pose.
					if (LevelLoader.types[i] == 21 || LevelLoader.types[i] == 22)
					{
						if ((blocked2))
						{
							game.trackMeshes[i].updatePose(affine, 0L, (blocked2));

						}
						else
						{	
							game.trackMeshes[i].updatePoseRotated(affine, 0L);
						}

					}
					else
					{
						if (LevelLoader.types[i] == 16 || LevelLoader.types[i] == 17)
						{
							if ((blocked2))
							{
								game.trackMeshes[i].updatePose(affine, 0L, (blocked2));
							}
							else
							{	
								game.trackMeshes[i].updatePoseTracked(affine, 0L);
							}
						}
						else
							game.trackMeshes[i].updatePose(affine, 0L, blocked2);
					}
						
					game.trackMeshes[i].render(game.graphics3d, 0,0, game.effect);						
				}
			}


			// The beam is drawn without lighting. The light must be restored before the gates and
			// the rest are drawn, or they would render unlit too.
			game.effect.setLight(null);
			beamModel.updatePose(affine, 0L, blocked2);
			if(alive[game.level.startVertexIndex])
				beamModel.render(game.graphics3d, 0,0, game.effect);
			
			game.effect.setLight(game.light);

			//enemies
			for ( int i = 0;i < level.gateCount;i++)
			{
				if (barrierActive[i])
				{
					blocks[i].updatePose(affine, 0L, blocked2);
					meshesB[i].updatePose(affine, 0L, blocked2);
					blocks[i].render(game.graphics3d, 0,0, game.effect);
					meshesB[i].render(game.graphics3d, 0,0, game.effect);
				}

			}

			for (int i = 0;i < game.level.launcherTotal;i++)  // renders the fan
			{
				if (game.level.launchers[i].active  && !animating)
				{
					{
						// fanStarted flips every frame, so an active fan draws bodyStart and
						// bodyEnd on alternating frames to animate. An inactive fan draws only
						// bodyEnd but still updates both poses.
						if (!fanStarted[i] && activeParts[i])
						{
							bodyStart[i].updatePose(affine, 0L, blocked2);
							bodyStart[i].render(game.graphics3d, 0,0, game.effect);
							fanStarted[i] = true;							

							if (cameraMode == 0 && cameraIndex == -1)
							{
								buttons[i].render(0,blocked2,animating,affine,game.graphics3d,game.effect);
							}
							else
							{
								// cameraAngle is in units of 4096 per turn. It is offset by a
								// quarter turn (1024) and converted to degrees for the particle
								// emitters. For example, 2048 becomes 90. Values below 1024 give
								// negative degrees, because % keeps the sign.
								buttons[i].render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
							}
						}
						else if (activeParts[i])
						{
							bodyEnd[i].updatePose(affine, 0L, blocked2);
							bodyEnd[i].render(game.graphics3d, 0,0, game.effect);
							fanStarted[i] = false;
							if (cameraMode == 0 && cameraIndex == -1)
							{
								buttons[i].render(0,blocked2,animating,affine,game.graphics3d,game.effect);
							}
							else
							{
								buttons[i].render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
							}
						}

					}
				}
				else
				{
					if (activeParts[i])
					{
						bodyEnd[i].updatePose(affine, 0L, blocked2);
						bodyStart[i].updatePose(affine, 0L, blocked2);
						bodyEnd[i].render(game.graphics3d, 0,0, game.effect);
					}
				}
			}

			if (effectTimer > 0)
			{
				if (cameraMode == 0 && cameraIndex == -1)
				{
					buttonPause.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
				}
				else
				{
					buttonPause.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
				}
			}

			for ( int i = 0;i < level.pointCount;i++)
			{
				if (bulletActive[i] && bulletVisible[i])
				{
					diamondModels[i].setYaw(spinAngle);
					diamondModels[i].updatePose(affine, 0L, blocked2);
					diamondModels[i].render(game.graphics3d, 0,0, game.effect);
				}
			}
			
			// The default camera, with mode 0 and no camera index, draws the emitters unrotated.
			// Every other camera passes the converted angle.
			if (cameraMode == 0 && cameraIndex == -1)
			{
				buttonUp.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
				buttonDown.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
				armLeft.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
				armRight.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
				arrowB.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
				arrowC.render(0,blocked2,animating,affine,game.graphics3d,game.effect);
			}
			else
			{
				buttonUp.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
				buttonDown.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
				armLeft.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
				armRight.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
				arrowB.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
				arrowC.render(((((360*(cameraAngle-1024))/4096))%360),blocked2,animating,affine,game.graphics3d,game.effect);
			}

		}catch(Exception e){ System.out.println("Exception in Render loop ");
		game.debugLog = " 15 "+e.toString(); e.printStackTrace();}

		// The 3D content must be flushed and released before any 2D text is drawn, so the HUD
		// lands on top of the scene.
		game.graphics3d.flush();
		game.graphics3d.release(g);

		if (visible == false && !animating && !hit)
		{                                                                                                                       
			BitmapFont.drawText(BitmapFont.getString(22),slideX - BitmapFont.largeTextWidth(BitmapFont.getString(22)),GameCanvas.Y,2,g);
			g.drawImage(promptIcon,slideX-BitmapFont.largeTextWidth(BitmapFont.getString(22))/2+18,GameCanvas.Y+1,Graphics.TOP|Graphics.LEFT);
		}	
		// Once timer passes 2500, the level-end panel slides in. The mode goes 0 (first line
		// slides until it passes the centre), 1 (second line restarts off-screen right and slides
		// left), 2 (time countdown), 3 (medal appears) and 4 (medal blinks, locked is set).
		if (timer > 2500)
		{
			String []sO;
			if (levelId == 3 || levelId == 13)
			{
				sO = BitmapFont.wrapText(BitmapFont.getString(56),5);
			}
			else if (levelId == 26)
			{
				sO = BitmapFont.wrapText(BitmapFont.getString(100),5);
			}
			else 
			{
				sO = BitmapFont.wrapText(BitmapFont.getString(54),5);
			}

			if (!confirmed && mode >= 2)
			{
				// overlayPixels holds one screen-width row that is blended with alpha. It is drawn
				// once per row to shade a band of rows.
				for (int k = 100;k < GameCanvas.screenHeight - 60 ;k++)
				{
					g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
				}
			}
			if (!confirmed)	
			{
				if (mode == 0)
				{
					BitmapFont.drawText(sO[0],(slideX-BitmapFont.largeTextWidth(BitmapFont.translate(sO[0]))/2),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
					if (slideX > GameCanvas.halfWidth)
					{
						mode = 1;
						slideX = GameCanvas.screenWidth + 30;
					}	
				}
				else if (mode == 1)
				{

					BitmapFont.drawText(sO[0],(GameCanvas.halfWidth-BitmapFont.largeTextWidth(BitmapFont.translate(sO[0]))/2-6),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
					BitmapFont.drawText(sO[1],(slideX-BitmapFont.largeTextWidth(BitmapFont.translate(sO[1]))/2+10),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+15,2,g);
					if (slideX < GameCanvas.halfWidth)
					{
						mode = 2;
					}
				}
				else
				{
					BitmapFont.drawText(sO[0],(GameCanvas.halfWidth-BitmapFont.largeTextWidth(BitmapFont.translate(sO[0]))/2-6),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3-15,2,g);
					BitmapFont.drawText(sO[1],(GameCanvas.halfWidth-BitmapFont.largeTextWidth(BitmapFont.translate(sO[1]))/2+10),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+15,2,g);
				}
			}
			// hundredths counts down from 99, so the decimals shown are 100 - hundredths, and the
			// whole seconds are bonusBase - 1. For example, bonusBase 12 with hundredths 95 shows
			// 11.05, and with hundredths 0 it shows 12.0.
			if (hundredths == 0)
			{
				sO[0] = " Total Time : "+bonusBase + "." + 0 ;
			}
			else if ((100 - hundredths) < 10)
			{
				sO[0] = " Total Time : "+(bonusBase -1) + ".0" + (100 - hundredths) ;
			}

			else
			{
				sO[0] = " Total Time : "+(bonusBase-1) + "." + (100 - hundredths) ;
			}
			float mP = 0;
			// The medal is picked by the share of maxTime used: 50% or less gives gold, up to 65%
			// gives silver, and above that gives bronze. For example, bonusBase 30 with maxTime 60
			// gives 50, which is gold.
			mP = ((bonusBase*100)/(float)maxTime);
			try
			{
				if (mP <= 50.0f)
				{
					imageO = game.goldImage;
				}
				else if (mP > 50.0f && mP <= 65.0f)
				{
					imageO = game.silverImage;
				}
				else if (mP > 65.0f)
				{
					imageO = game.bronzeImage;
				}
			}
			catch(Exception e){System.out.println("Check for medal Image"+e.toString());
			}


			if (!confirmed && mode >= 2)
			{
				switch(mode)
				{
				case 2:
					// Mode 2 shows the time minus health and counts health down from 5, so the
					// figure ticks up over 5 frames to bonusBase - 1. Health is then reset to 5
					// for its next use.
					sO[0] = " Time Taken : "+(bonusBase -1-health) ;
					BitmapFont.drawText(sO[0],(GameCanvas.halfWidth-60),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+43,1,g);		
					health--;
					if (health == 0)
					{
						health = 5;
						mode = 3;	
					}
					break;
				case 3:
					BitmapFont.drawText(sO[0],(GameCanvas.halfWidth-55),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+41,1,g);		
					if (imageO != null)
					{
						g.drawImage(imageO,(GameCanvas.halfWidth-13),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+59,0);
					}
					mode = 4;
					break;
				case 4:
					BitmapFont.drawText(sO[0],(GameCanvas.halfWidth-55),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+41,1,g);		
					if (imageO != null)
					{
						game.blinkCounter = (byte)(game.blinkCounter + 1);
						if (game.blinkCounter % 10  == 0)
						{
							game.blinkOn = !game.blinkOn;
						}
						if (game.blinkOn)
						{
							g.drawImage(medalBackground,(GameCanvas.halfWidth-18),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+54,0);
						}
						g.drawImage(imageO,(GameCanvas.halfWidth-13),GameCanvas.screenHeight/3-BitmapFont.glyphHeight/3+59,0);
					}	
					locked = true;
					break;
				default:
					break;
				}
			}
			
			if (!confirmed)
			{
				BitmapFont.drawText(BitmapFont.getString(88),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
			}
			sO[0] = sO[1] = null;
		}
		if (blocked2 && !animating && !bonusMode && !hit)
		{
			BitmapFont.drawText(BitmapFont.getString(90),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
		}
		if (blocked2 && !animating && bonusMode && !hit)
		{
			for (int k = 0;k < 30 ;k++)
			{
				g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
			}
			BitmapFont.drawText(BitmapFont.getString(20),GameCanvas.halfWidth - BitmapFont.smallTextWidth(BitmapFont.getString(20))/2,7,1,g);
			BitmapFont.drawText(BitmapFont.getString(24),GameCanvas.screenWidth-BitmapFont.smallTextWidth(BitmapFont.getString(24))-5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);
		}
		if (hintState != 0 && !animating && !bonusMode && !hit)
		{
			BitmapFont.drawText(BitmapFont.getString(90),5,GameCanvas.screenHeight-BitmapFont.glyphHeight-5,1,g);

		}

		
		if (mode < 2 && visible == true && !blocked2)
		{
			g.drawImage(hudBackdrop,0,0,Graphics.TOP|Graphics.LEFT);
			// The two icon blinks share blink and blinkTick, so when both conditions hold the
			// toggle runs twice in one frame.
			if (buttonUp.running && !animating)
			{
				if (blink)
				{
					g.drawImage(blinkIcon,3,2,Graphics.TOP|Graphics.LEFT);
				}
				if (blinkTick % 2 == 0)
				{
					blink = !blink;
				}
				blinkTick++;
			}
			if (displayScore < 10 && !animating)
			{
				if (blink)
				{
					g.drawImage(warningIcon,3,2,Graphics.TOP|Graphics.LEFT);
				}
				if (blinkTick % 2 == 0)
				{
					blink = !blink;
				}
				blinkTick++;
			}
			if (!allowed)
			{
				BitmapFont.drawText(" "+displayScore+".00",11,13,1,g);
			}
			else
			{
				// Hundredths are padded to two digits, so 7 shows as "07".
				if (hundredths < 10)
				{
					message = "0"+hundredths;
				}
				else
				{
					message = "" + hundredths;
				}


				// One-digit scores shift 5 pixels right so the decimal point stays in line with
				// two-digit scores.
				if (displayScore >= 10)
				{
					BitmapFont.drawText(" "+displayScore+"."+message,11,13,1,g);
				}
				else
				{
					BitmapFont.drawText(" "+displayScore+"."+message,16,13,1,g);
				}
			}
	
		}	
		
		if (GameCanvas.loadingState == 102)
		{
			GameCanvas.loadingState = 103;
			// start the music when it is enabled
			if (game.musicOn && !game.sfxOn)
			{
				medalEffect = new MidiPlayer(game.currentTrackPath);
				medalEffect.setLoopCount(-1);
				medalEffect.playing = true;
				medalEffect.start();
			}
		}
		
		// The bonus icon moves 10 left and 8 up each frame from (GameCanvas.Y, halfWidth - 20).
		// The time bonus is granted only when checkpoint equals 20 exactly, so GameCanvas.Y - 20
		// must be a multiple of 10. The bonus of 20 is clamped to maxTime - 1.
		if (checkpoint >= 20 && finished)
		{
			checkpoint-= 10;
			comboCount-= 8;
			if (!timeOver)
			{
				g.drawImage(bonusIcon,checkpoint,comboCount,Graphics.TOP|Graphics.LEFT);
			}

			if (checkpoint == 20)
			{

				if ((displayScore + 20 ) > maxTime)
				{
					displayScore = (int)(maxTime - 1.0F);
				}
				else
				{
					displayScore += 20;
				}
			}
		} 
		else 
		{
			checkpoint = GameCanvas.Y;
			comboCount = GameCanvas.halfWidth - 20;
			finished = false;
		}
		if ((animating && ballPos.y >= game.level.minY - 13000) || hit)
		{
			// The pause or sound panel is clipped to the framed box, and the shading rows outside
			// the clip are not drawn.
			g.setClip(30,35,116,145);
			for (int k=35;k<180;k++)
			{
				g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
			}
			g.setColor(0,0,0);
			g.drawLine(GameCanvas.halfWidth - BitmapFont.smallTextWidth("Level "+levelNumber)/2-17,40,GameCanvas.halfWidth + BitmapFont.smallTextWidth("Level "+levelNumber)/2+15,40);
			g.drawLine(GameCanvas.halfWidth - BitmapFont.smallTextWidth("Level "+levelNumber)/2-17,60,GameCanvas.halfWidth + BitmapFont.smallTextWidth("Level "+levelNumber)/2+15,60);
			g.drawLine(GameCanvas.halfWidth - BitmapFont.smallTextWidth("Level "+levelNumber)/2-17,40,GameCanvas.halfWidth - BitmapFont.smallTextWidth("Level "+levelNumber)/2-17,60);
			g.drawLine(GameCanvas.halfWidth + BitmapFont.smallTextWidth("Level "+levelNumber)/2+15,40,GameCanvas.halfWidth + BitmapFont.smallTextWidth("Level "+levelNumber)/2+15,60);

			// outer frame
			g.drawLine(GameCanvas.screenWidth/7-5,34,GameCanvas.screenWidth/7-5+GameCanvas.halfWidth+50,34);
			g.drawLine(GameCanvas.screenWidth/7-5,45+(GameCanvas.Y+25),GameCanvas.screenWidth/7-5+GameCanvas.halfWidth+50,45+(GameCanvas.Y+25));
			g.drawLine(GameCanvas.screenWidth/7-5,34,GameCanvas.screenWidth/7-5,45+(GameCanvas.Y+25));
			g.drawLine(GameCanvas.screenWidth/7-5+GameCanvas.halfWidth+50,34,GameCanvas.screenWidth/7-5+GameCanvas.halfWidth+50,45+(GameCanvas.Y+25));
			BitmapFont.drawText("Level "+levelNumber,GameCanvas.halfWidth-20,42,1,g);

			if (!hit)
			{
				menu.paintCentered(g);
			}
			else
			{
				game.drawSoundOption(g);
			}
		}
		else if ( bonusRound && (!blocked2) && game.infoPanelEnabled)
		{
			for (int k=GameCanvas.Y;k<GameCanvas.screenHeight;k++)
			{
				g.drawRGB(overlayPixels,0,GameCanvas.screenWidth,0,k,GameCanvas.screenWidth,1,true);
			}
			// Only bonus levels 31..37 have an info entry, and the entry index is levelId - 31.
			switch(levelId)
			{
			case 31:
				game.menuLayout.drawEntry(0,fadeAlpha,20,GameCanvas.Y+20,10,10,0,g);
				break;
			case 32:
				game.menuLayout.drawEntry(1,fadeAlpha,25,GameCanvas.Y,10,10,0,g);
				break;
			case 33:
				game.menuLayout.drawEntry(2,fadeAlpha,20,GameCanvas.Y,10,10,0,g);
				break;
			case 34:
				game.menuLayout.drawEntry(3,fadeAlpha,20,GameCanvas.Y,10,10,0,g);
				break;
			case 35:
				game.menuLayout.drawEntry(4,fadeAlpha,20,GameCanvas.Y,10,10,0,g);
				break;
			case 36:
				game.menuLayout.drawEntry(5,fadeAlpha,25,GameCanvas.Y,10,10,0,g);
				break;	
			case 37:
				game.menuLayout.drawEntry(6,fadeAlpha,25,GameCanvas.Y,10,10,0,g);
				break;
			default:
				break;
			}
		}

	}
	

}
