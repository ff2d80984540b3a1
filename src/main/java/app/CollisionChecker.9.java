package app;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CollisionChecker implements Screen
{
	boolean bonusMode = false;
	GameCanvas game;
	
	public static int cameraMode; // yaw rotation angle (0, 1024, 2048, 3072)
	int mode;
	int cameraIndex;
	Vector3D ballPos = new Vector3D(0, 0, 0);
	Vector3D ballStart;
	Vector3D [] ballPosCache;
	int [] cachedPhase;
	int [] cachedCount;
	boolean [] cachedActive;
	RigidBody camera;
	public template.StageData level;
	boolean active2 = false;
	boolean cleared2;
	boolean visible2;
	template.Model3D[] blocks;
	template.Model3D[] meshesB;
	RopeSimulator effects;
	String nameText;
	Actor[] sprites;
	public Vector3D [] anchors;

	public Vector3D aimDirection = new Vector3D(0, 0, 0);


	int elapsed = 0;

	int cameraAngle;
	int offsetX;// offset
	int offsetZ;
	int offsetY;
	Vector3D delta = new Vector3D(0, 0, 0);
	template.Camera transform;
	template.Model3D beamModel;
	template.Model3D[] blocksA;
	template.Model3D[] blocksB;
	template.Model3D[] blocksC;
	template.Model3D[] bodyStart;
	template.Model3D[] bodyEnd;
	template.Model3D ballPart;
	boolean [] bulletHit;
	template.Model3D[] diamondModels;
	int health = 5;
	int combo = 0;
	public Vector3D aimRight = new Vector3D(0, 0, 0);
	int camSmooth = 15;
	boolean camLocked = false;
	
	int animState = 0;
	int frameCounter     = 0;
	int currentGroup     = 0;


	// Places all models from world coordinates; scaled mode divides them by 8.
	public final void syncBoxes(boolean scaled)
	{
		int divisor;
		if (scaled)
		{
			divisor = 8;
		}
		else
			divisor = 1;


		// j and k count type 25 and type 15 objects in load order. blocksC must hold at least as
		// many entries as there are type 25 objects, and blocksA and blocksB as many as there are
		// type 15 objects.
		int j = 0;
		int k = 0;
		int i1 = 0;

		for (i1 = 0; i1 < loader.objectCount; i1++)
		{
			// Type 14 objects are skipped, so their models keep whatever position they had before.
			if (loader.objectTypes[i1] == 14) continue;
			game.objectModels[i1].posX = loader.objectPositions[i1].x / divisor;
			if (loader.objectTypes[i1] == 19 || loader.objectTypes[i1] == 20 || loader.objectTypes[i1] == 23)
			{
				// Types 19, 20 and 23 are raised by 200 before scaling, so y = 100 becomes 300
				// unscaled and 37 scaled.
				game.objectModels[i1].posY = (200 + loader.objectPositions[i1].y) / divisor;
			}
			else if (loader.objectTypes[i1] == 25)
			{
				game.objectModels[i1].posY = (150 + loader.objectPositions[i1].y) / divisor;
				blocksC[j].posX = loader.objectPositions[i1].x / divisor;
				blocksC[j].posY = (150 + loader.objectPositions[i1].y) / divisor;
				blocksC[j].posZ = loader.objectPositions[i1].z / divisor;
				j++;
			}
			else if (loader.objectTypes[i1] == 15)
			{
				game.objectModels[i1].posY = loader.objectPositions[i1].y / divisor;
				blocksA[k].posX = loader.objectPositions[i1].x / divisor;
				blocksA[k].posY = loader.objectPositions[i1].y / divisor;
				blocksA[k].posZ = loader.objectPositions[i1].z / divisor;
				blocksB[k].posX = loader.objectPositions[i1].x / divisor;
				blocksB[k].posY = loader.objectPositions[i1].y / divisor;
				blocksB[k].posZ = loader.objectPositions[i1].z / divisor;
				k++;
			}
			else
				game.objectModels[i1].posY = loader.objectPositions[i1].y / divisor;
			game.objectModels[i1].posZ = loader.objectPositions[i1].z / divisor;
		}

		// Each gate places two models 1700 units to one side, along x (blocks) and along z
		// (meshesB). The flip flags choose the sign, and both models are raised by 500.
		for (i1 = 0; i1 < level.gateTotal; i1++)
		{
			if (level.gateFlipX[i1])
			{
				blocks[i1].posX = (1700 + level.gatePositions[i1].x) / divisor;
				blocks[i1].posY = (500 + level.gatePositions[i1].y) / divisor;
				blocks[i1].posZ = level.gatePositions[i1].z / divisor;
			}
			else
			{
				blocks[i1].posX = (-1700 + level.gatePositions[i1].x) / divisor;
				blocks[i1].posY = (500 + level.gatePositions[i1].y) / divisor;
				blocks[i1].posZ = level.gatePositions[i1].z / divisor;
			}
			if (level.gateFlipZ[i1])
			{
				meshesB[i1].posX = level.gatePositions[i1].x / divisor;
				meshesB[i1].posY = (500 + level.gatePositions[i1].y) / divisor;
				meshesB[i1].posZ = (1700 + level.gatePositions[i1].z) / divisor;
			}
			else
			{
				meshesB[i1].posX = level.gatePositions[i1].x / divisor;
				meshesB[i1].posY = (500 + level.gatePositions[i1].y) / divisor;
				meshesB[i1].posZ = (-1700 + level.gatePositions[i1].z) / divisor;
			}
		}
		beamModel.posX = game.level.startPosition.x / divisor;
		beamModel.posY = game.level.startPosition.y / divisor;
		beamModel.posZ = game.level.startPosition.z / divisor;


		// All active pickups share the single ballPart model, so the last active pickup in the
		// list sets its position.
		for (i1 = 0; i1 < game.level.pickupTotal; i1++)
		{
			if (level.actors[i1].active)
			{
				ballPart.posX = game.level.pickups[i1].position.x / divisor;
				ballPart.posY = (150 + game.level.pickups[i1].position.y) / divisor;
				ballPart.posZ = game.level.pickups[i1].position.z / divisor;
			}
		}
		// active zone models follow their anchors only in bonus mode
		for (i1 = 0; i1 < game.level.zoneTotal; i1++)
		{
			if (game.level.zones[i1].active && bonusMode)
			{
				game.objectModels[game.level.zoneVertexIndices[i1]].posX = anchors[i1].x / divisor;
				game.objectModels[game.level.zoneVertexIndices[i1]].posY = anchors[i1].y / divisor;
				game.objectModels[game.level.zoneVertexIndices[i1]].posZ = anchors[i1].z / divisor;
			}
		}

		// The camera transform is reset and aimed only in unscaled, non-bonus mode. delta equals
		// the negated offset, so the camera looks from ballStart back at ballPos.
		if (!scaled && !bonusMode)
		{
			transform.setRotationX(0);
			transform.setRotationY(0);
			transform.setRotationZ(0);
			ballStart.x = ballPos.x + offsetX;
			ballStart.y = ballPos.y + offsetY;
			ballStart.z = ballPos.z + offsetZ;
			transform.posX = ballStart.x;
			transform.posY = ballStart.y;
			transform.posZ = ballStart.z;
			delta.x = ballPos.x - ballStart.x;
			delta.y = ballPos.y - ballStart.y;
			delta.z = ballPos.z - ballStart.z;
			transform.setDirection(delta);
		}
		// The rope simulator is released and rebuilt on every sync. Each node's count, phase and
		// active flag are restored from the caches so its state carries across a scale change.
		if (game.level.spawnTotal > 0)
		{
			effects.release();
			effects = null;
			if (scaled)
			{
				effects = new RopeSimulator(nameText, 1);
			}
			else
			{
				effects = new RopeSimulator(nameText, 8);
			}
			for (int i = 0; i < game.level.spawnTotal; i++)
			{
				// Outside bonus mode the cached positions and phase are multiplied by 8. In bonus
				// scaled mode they are divided by 8, and in bonus unscaled mode they are used as
				// they are.
				if (bonusMode)
				{
					if (scaled)
					{
						effects.addNode(ballPosCache[i].x / 8, ballPosCache[i].y / 8, ballPosCache[i].z / 8, i);
					}
					else
					{
						effects.addNode(ballPosCache[i].x, ballPosCache[i].y, ballPosCache[i].z, i);
					}
					effects.nodes[i].count = cachedCount[i];
					effects.nodes[i].phase = cachedPhase[i];
					effects.nodes[i].active = cachedActive[i];
				}
				else
				{
					effects.addNode(ballPosCache[i].x * 8, ballPosCache[i].y * 8, ballPosCache[i].z * 8, i);
					effects.nodes[i].count = cachedCount[i];
					effects.nodes[i].phase = cachedPhase[i] * 8;
					effects.nodes[i].active = cachedActive[i];
				}
			}
			// This runs only after every node has been added and its state restored.
			updatePositions();
		}
		
		// An exception here stops the remaining points from being placed. It is logged to the
		// console and to game.debugLog as " 2 ".
		try
		{
			for (i1 = 0; i1 < level.pointTotal; i1++)
			{
				if (bulletHit[i1])
				{
					diamondModels[i1].posX = level.pointPositions[i1].x / divisor;
					diamondModels[i1].posY = level.pointPositions[i1].y / divisor;
					diamondModels[i1].posZ = level.pointPositions[i1].z / divisor;
				}
			}
		}

		catch (Exception ecs)
		{
			System.out.println(new StringBuffer().append("Exception in Points ").append(ecs.toString()).toString());
			game.debugLog = new StringBuffer().append(" 2 ").append(ecs.toString()).toString();
		}
		for (i1 = 0; i1 < game.level.doorTotal; i1++)
		{
			game.level.doors[i1].syncModel(scaled);
		}
		for (i1 = 0; i1 < game.level.launcherTotal; i1++)
		{
			// The try sits inside the loop, so a failing launcher skips only itself and is logged
			// as " 3 ".
			try
			{
				// This branch is taken when the axis has an x or z component, or when it is all
				// zero. Only a pure y axis falls through to the direction-based branches.
				if (game.level.launcherAxes[i1].x != 0 || game.level.launcherAxes[i1].z != 0 || game.level.launcherAxes[i1].y == 0)
				{
					bodyStart[i1].posX = game.level.launchers[i1].position.x / divisor;
					bodyStart[i1].posZ = game.level.launchers[i1].position.z / divisor;
					if (divisor == 8)
					{
						bodyStart[i1].posY = (game.level.launchers[i1].position.y + 2000) / 8;
						bodyEnd[i1].posY = (game.level.launchers[i1].position.y + 2000) / 8;
					}
					else
					{
						bodyStart[i1].posY = game.level.launchers[i1].position.y + 1800;
						bodyEnd[i1].posY = game.level.launchers[i1].position.y + 1800;
					}
					bodyEnd[i1].posX = game.level.launchers[i1].position.x / divisor;
					bodyEnd[i1].posZ = game.level.launchers[i1].position.z / divisor;
				}
				else if (game.level.launcherDirs[i1].x != 0)
				{
					if (game.level.launcherDirs[i1].x > 0)
					{
						bodyStart[i1].posX = game.level.launchers[i1].position.x + 1000 / divisor;
						bodyEnd[i1].posX = game.level.launchers[i1].position.x + 1000 / divisor;
					}
					bodyStart[i1].posY = game.level.launchers[i1].position.y / divisor;
					bodyEnd[i1].posY = game.level.launchers[i1].position.y / divisor;
					bodyStart[i1].posZ = game.level.launchers[i1].position.z / divisor;
					bodyEnd[i1].posZ = game.level.launchers[i1].position.z / divisor;
				}
				else if (game.level.launcherDirs[i1].z != 0)
				{
					bodyStart[i1].posX = game.level.launchers[i1].position.x / divisor;
					bodyStart[i1].posY = game.level.launchers[i1].position.y / divisor;
					bodyEnd[i1].posX = game.level.launchers[i1].position.x / divisor;
					bodyEnd[i1].posY = game.level.launchers[i1].position.y / divisor;
					if (game.level.launcherDirs[i1].z < 0)
					{
						bodyStart[i1].posZ = game.level.launchers[i1].position.z - 1000 / divisor;
						bodyEnd[i1].posZ = game.level.launchers[i1].position.z - 1000 / divisor;
					}
					else
					{
						bodyStart[i1].posZ = game.level.launchers[i1].position.z + 1000 / divisor;
						bodyEnd[i1].posZ = game.level.launchers[i1].position.z + 1000 / divisor;
					}
				}
			}
			catch (Exception ecs)
			{
				System.out.println("Exception in fans");
				game.debugLog = new StringBuffer().append(" 3 ").append(ecs.toString()).toString();
			}
		}
	}
	/**
	 * Each call moves aimDirection by -aimRight and puts the transform there. camSmooth counts
	 * down from 15; when it reaches 0 it is reset to 15 and camLocked is cleared, so camLocked is
	 * cleared every 15 calls.
	 */
	public final void updateShake()
	{
		if (camSmooth > 0)
		{
			aimDirection.x = aimDirection.x - aimRight.x;
			aimDirection.y = aimDirection.y - aimRight.y;
			aimDirection.z = aimDirection.z - aimRight.z;
		}
		camSmooth--;
		if (camSmooth == 0)
		{
			camLocked = false;
			camSmooth = 15;
		}
		transform.posX = (aimDirection.x);
		transform.posY = (aimDirection.y);
		transform.posZ = (aimDirection.z);
	}
	/**
	 * This maps cameraAngle to degrees: 0→90, 1024→0, 2048→270, 3072→180. Any other value leaves i
	 * at 0.
	 */
	public final void updateSpin()
	{
		int i = 0;
		switch (cameraAngle)
		{
			case 0:
				i = 90;
				break;
			case 1024:
				i = 0;
				break;
			case 2048:
				i = 270;
				break;
			case 3072:
				i = 180;
				break;
			default:
				break;
		}
		// On frame 1 the current cameraMode is saved in elapsed and restored on frame 30. Between
		// those frames cameraMode follows the actor's facing.
		if (frameCounter == 1)
		{
			transform.posX = level.actors[currentGroup].position.x;
			transform.posY = level.actors[currentGroup].position.y;
			transform.posZ = level.actors[currentGroup].position.z;
			elapsed = cameraMode;
			if (i != level.actors[currentGroup].angle)
			{
				int l = 0;
				// The rotation is the difference in degrees between the actor's angle and the
				// camera angle. For example, actor 180 and camera 90 give 90.
				int i1 = level.actors[currentGroup].angle - i;
				transform.setRotationY(i1);
				switch (level.actors[currentGroup].angle)
				{
					case 0:
						cameraMode = 0;
						break;
					case 90:
						cameraMode = 3072;
						break;
					case 180:
						cameraMode = 2048;
						break;
					case 270:
						cameraMode = 1024;
						break;
					default:
						break;
				}
			}
			ballStart.x = transform.posX;
			ballStart.y = transform.posY;
			ballStart.z = transform.posZ;
		}
		frameCounter++;
		if (frameCounter == 30)
		{
			frameCounter = 0;
			// This is the same test as on frame 1, so the rotation is cleared only when it was
			// applied.
			if (i != level.actors[currentGroup].angle)
			{
				transform.setRotationY(0);
			}
			cameraMode = elapsed;
		}
	}
	/**
	 * Three calls raise ballPos.y by 700, 350 and 150, which is 1200 in all. The change stays in
	 * ballPos and is not undone.
	 */
	public final void bobCamera()
	{
		switch (animState)
		{
			case 0:
				ballPos.y += 700;
				camera.setPosition(ballPos);
				animState = 1;
				break;
			case 1:
				ballPos.y += 350;
				camera.setPosition(ballPos);
				animState = 2;
				break;
			case 2:
				ballPos.y += 150;
				camera.setPosition(ballPos);
				animState = 0;
				break;
		}
	}
	// Computes a camera offset from the clamped size of PosI, the direction in PosJ
	// and the facing direction.
	//
	// dirType: 1=facing +x, 3=facing -x, 0=facing +z, 2=facing -z
	public final Vector3D computeOffset(Vector3D PosI, Vector3D PosJ, int dirType)
	{
		// Only the axis chosen by dirType is set; the other axes stay 0.
		Vector3D Posres = new Vector3D(0, 0, 0);

		Vector3D posSelf = new Vector3D(0, 0, 0);

		Vector3D posParent = null;
		int offset = 0;

		int x1 = Math.abs(PosI.x);
		if (x1 > 150) x1 = 150;
		int z1 = Math.abs(PosI.z);
		if (z1 > 150) z1 = 150;

		// PosJ.x takes priority over PosJ.z. If dirType is anything other than 0 to 3, the inner
		// branches fall to their last else case.
		if (PosJ.x != 0)
		{
			if (PosJ.x > 0)
			{
				if (dirType == 1)
				{
					Posres.x = (x1 * 3 / 2) + 30;
				}
				else if (dirType == 3)
				{
					Posres.x = -x1 - 30;
				}
				else if (dirType == 0)
				{
					Posres.z = (z1 * 3 / 2) + 30;
				}
				else
					Posres.z = -((z1 * 3 / 2) + 30);

				Posres.y = -30;
			}
			else
			{
				if (dirType == 1)
				{
					Posres.x = x1 + 30;
				}
				else if (dirType == 3)
				{
					Posres.x = -((x1 * 3 / 2) + 30);
				}
				else if (dirType == 0)
				{
					Posres.z = (z1 * 3 / 2) + 30;
				}
				else
					Posres.z = -((z1 * 3 / 2) + 30);

				Posres.y = -30;
			}
		}
		else if (PosJ.z != 0)
		{
			if (PosJ.z > 0)
			{
				if (dirType == 0)
				{
					Posres.z = (z1 * 3 / 2) + 30;
				}
				else if (dirType == 2)
				{
					// This case alone uses a margin of 10 instead of 30.
					Posres.z = -z1 - 10;
				}
				else if (dirType == 1)
				{
					Posres.x = (x1 * 3 / 2) + 30;
				}
				else
					Posres.x = -((x1 * 3 / 2) + 30);
				Posres.y = -30;
			}
			else
			{
				if (dirType == 0)
				{
					Posres.z = z1 + 30;
				}
				else if (dirType == 2)
				{
					Posres.z = -((z1 * 3 / 2) + 30);
				}
				else if (dirType == 1)
				{
					Posres.x = (x1 * 3 / 2) + 30;
				}
				else
					Posres.x = -((x1 * 3 / 2) + 30);
				Posres.y = -30;
			}
		}
		else
		{
			// When PosJ has no x or z component, the sum of x1 and z1 is clamped to 50..200. For
			// example, x1 = 20 and z1 = 10 give 50, so the offset is 50*3/2+30 = 105, and y stays
			// 0.
			int py = x1 + z1;
			if (py < 50) py = 50;
			if (py > 200) py = 200;
			if (dirType == 0)
			{
				Posres.z = (py * 3 / 2) + 30;
			}
			else if (dirType == 1)
			{
				Posres.x = (py * 3 / 2) + 30;
			}
			else if (dirType == 2)
			{
				Posres.z = -((py * 3 / 2) + 30);
			}
			else if (dirType == 3)
			{
				Posres.x = -((py * 3 / 2) + 30);
			}
		}

		return Posres;
	}
}
