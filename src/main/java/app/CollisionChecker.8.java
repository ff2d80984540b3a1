package app;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;
import javax.microedition.lcdui.Image;
import template.Camera;
import template.MidiPlayer;
import template.Model3D;
import template.RailTrack;
import template.StageData;

/**
 * Per-stage play screen. It owns the stage's textures, models, colliders, emitters and the camera
 * body, and it moves the ball, the rolling objects and the platforms against the stage geometry
 * each frame.
 */
public final class CollisionChecker implements Screen {
    int tick;
    int[] indices;
    boolean readyFlag;
    boolean doneFlag;
    boolean lockFlag;
    boolean holdFlag;
    int menuState = 5;
    int menuAnim = 0;
    int menuAngle = 0;
    int menuAngle2 = 0;
    MidiPlayer midiPlayer = null;
    int tempScore;
    Model3D[] blocks;
    Model3D[] meshesB;
    Actor[] blockColliders;
    boolean[] blockVisible;
    Actor specialCollider;
    Image backgroundImage;
    Image extraImage = null;
    Image dashIcon = null;
    Image hudImage = null;
    Image buttonImage = null;
    Image blinkIcon = null;
    boolean[] hiddenFlags;
    BallGame ball;
    public static Vector3D cameraPos;   // 3D camera world position
    public static Vector3D cameraTarget;// What the camera looks at
    Vector3D ballStart;
    Vector3D ballPos = new Vector3D(0, 0, 0);
    Vector3D aimDir;
    int[] rollAngles;
    Vector3D[] rollPositions;
    int[] prevRollAngles;
    int[] diamondStates;
    boolean[] markerFlags;
    boolean[] gateFlags;
    Vector3D anchor;
    int rangeMin;
    int rangeMin2;
    int rangeMax;
    int rangeMax2;
    boolean[] rolling;
    boolean[] resetFlags;
    boolean[] seenFlags;
    public Texture ballTexture = null;
    public Texture redTexture = null;
    public Texture blueTextureV = null;
    public Texture blueTexture = null;
    public Texture enemyTexture = null;
    public Texture playerTexture = null;
    public Texture itemTexture = null;
    int elapsedMs;
    int timerValue = 99;
    String text = "";
    int timeValue;
    RigidBody camera;
    Actor[] extraColliders;
    MenuScreen menu;
    String[] messages;
    RailTrack level1;
    Model3D[] bodyStart;
    Model3D[] bodyEnd;
    boolean[] launcherReady;
    boolean[] launcherUsed;
    public Util3D renderUtil;          // 3D utility for camera & transforms
    Vector3D delta = new Vector3D(0, 0, 0);
    public int levelId = 0;
    Camera transform;          // 3D camera (position, target, up)
    AffineTrans affine = new AffineTrans();
    public Vector3D ballPos2;
    public StageData level;
    Vector3D[] vPositions;
    Vector3D[] vDeltas;
    Vector3D[] ghostPositions;
    int[] padFacing;
    int[] padAge;
    boolean[] blendState;
    String pathName;
    RopeSimulator rope;
    Actor probe;
    Model3D shadowModel;
    CollisionMesh collisionMesh = new CollisionMesh();
    Model3D[] blocksA;
    Model3D[] blocksB;
    Model3D[] blocksC;
    boolean[] pickupVisible;
    Model3D ballPart;
    public Vector3D[] platformPositions;
    public boolean[] platformActive;
    public int[] platformTimers;
    int[] platformAngles;
    ParticleEmitter[] launcherEmitters;
    ParticleEmitter switchBurst1;
    ParticleEmitter switchBurst2;
    ParticleEmitter switchBurst3;
    ParticleEmitter sparkEmitter1;
    ParticleEmitter sparkEmitter2;
    ParticleEmitter sparkEmitter3;
    ParticleEmitter travelMarker;
    Actor[] obstacles;
    boolean switchHit;
    Model3D[] switchModels;
    Actor[] switches;
    boolean[] switchEnabled;
    boolean[] switchArmed;
    boolean timeExpired;

    /**
     * Releases everything the stage created. The work is split into separate try blocks so that
     * one failing release does not skip the groups after it. Each block writes its own tag (22 to
     * 27) to ball.debugLog, which shows which group failed.
     */
    public final void destroy() {
        try {
            ball.inLevel = false;
            renderUtil = null;
            delta = null;
            backgroundImage = null;
            text = null;
            ballTexture.dispose();
            ballTexture = null;
            redTexture.dispose();
            redTexture = null;
            // The two blue textures are disposed only when the stage has launchers, so this
            // condition must match the one used when they are loaded.
            if (ball.currentLevel.launcherCount > 0) {
                blueTextureV.dispose();
                blueTextureV = null;
                blueTexture.dispose();
                blueTexture = null;
            }
            enemyTexture.dispose();
            enemyTexture = null;
            playerTexture.dispose();
            playerTexture = null;
            itemTexture.dispose();
            itemTexture = null;
            transform.dispose();
            transform = null;
            if (midiPlayer != null) {
                midiPlayer.release();
                midiPlayer = null;
            }
            dashIcon = null;
            hudImage = null;
            buttonImage = null;
            blinkIcon = null;
            if (extraImage != null) {
                extraImage = null;
            }
            affine = null;
            cameraTarget = null;
            cameraPos = null;
            ballStart = null;
            ballPos = null;
            markerFlags = null;
            anchor = null;
            // Blocks, their second meshes and their colliders are indexed by the same
            // level.blockCount, so all three arrays must have at least that many entries.
            for (int i = 0; i < level.blockCount; i++) {
                blocks[i].dispose();
                blocks[i] = null;
                meshesB[i].dispose();
                meshesB[i] = null;
            }
            blocks = null;
            meshesB = null;
            blockVisible = null;
            specialCollider.release();
            specialCollider = null;
            hiddenFlags = null;
            for (int i = 0; i < ball.currentLevel.diamondCount; i++) {
                rollPositions[i] = null;
            }
            rollPositions = null;
            rollAngles = null;
            prevRollAngles = null;
            aimDir = null;
            diamondStates = null;
            seenFlags = null;
            for (int i = 0; i < 6; i++) {
                messages[i] = null;
            }
            messages = null;
            menu.dispose();
            menu = null;
            indices = null;
            if (ball.currentLevel.pathCount > 0) {
                pathName = null;
                rope.release();
                rope = null;
                for (int i = 0; i < ball.currentLevel.pathCount; i++) {
                    vPositions[i] = null;
                    vDeltas[i] = null;
                    ghostPositions[i] = null;
                }
                vPositions = null;
                vDeltas = null;
                ghostPositions = null;
                padFacing = null;
                padAge = null;
                blendState = null;
            }
            gateFlags = null;
            resetFlags = null;
            rolling = null;
            // The number of extra colliders depends on the stage: stage 14 has three, and stages
            // 19 and 36 have one. The indices released here must match what was created for that
            // stage.
            if (levelId == 14) {
                extraColliders[0].release();
                extraColliders[0] = null;
                extraColliders[1].release();
                extraColliders[1] = null;
                extraColliders[2].release();
                extraColliders[2] = null;
            } else if (levelId == 19 || levelId == 36) {
                extraColliders[0].release();
                extraColliders[0] = null;
            }
            extraColliders = null;
            for (int i = 0; i < ball.currentLevel.platformCount; i++) {
                platformPositions[i] = null;
            }
            platformPositions = null;
            platformActive = null;
            platformTimers = null;
            platformAngles = null;
            ballPos2 = null;
            probe.release();
            probe = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 1").append(e.toString()).toString());
            ball.debugLog = new StringBuffer().append(" 22 ").append(e.toString()).toString();
            e.printStackTrace();
        }
        try {
            // The camera body is taken off the surface before the track stops and is released.
            // This keeps it from referring to a track that is being torn down.
            if (level1 != null) {
                camera.setOnSurface(false);
                level1.stop();
                level1.release();
                level1 = null;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy2").append(e.toString()).toString());
            ball.debugLog = new StringBuffer().append(" 23 ").append(e.toString()).toString();
        }
        // The camera body is disposed here, after the track block above has already used it.
        try {
            camera.dispose();
            camera = null;
            collisionMesh.destroy();
            collisionMesh = null;
            shadowModel.dispose();
            shadowModel = null;
            for (int i = 0; i < ball.currentLevel.launcherCount; i++) {
                bodyStart[i].dispose();
                bodyStart[i] = null;
                bodyEnd[i].dispose();
                bodyEnd[i] = null;
                launcherEmitters[i].release();
                launcherEmitters[i] = null;
            }
            launcherReady = null;
            bodyStart = null;
            bodyEnd = null;
            launcherUsed = null;
            launcherEmitters = null;
            travelMarker.release();
            travelMarker = null;
            switchBurst1.release();
            switchBurst2.release();
            switchBurst3.release();
            switchBurst1 = null;
            switchBurst2 = null;
            switchBurst3 = null;
            sparkEmitter1.release();
            sparkEmitter2.release();
            sparkEmitter3.release();
            sparkEmitter1 = null;
            sparkEmitter2 = null;
            sparkEmitter3 = null;
            for (int i = 0; i < level.obstacleCount; i++) {
                obstacles[i].release();
                obstacles[i] = null;
            }
            obstacles = null;
            for (int i = 0; i < level.blockCount; i++) {
                blockColliders[i].release();
                blockColliders[i] = null;
            }
            blockColliders = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 3").append(e.toString()).toString());
            ball.debugLog = new StringBuffer().append(" 24 ").append(e.toString()).toString();
            e.printStackTrace();
        }
        try {
            for (int i = 0; i < level.switchCount; i++) {
                switchModels[i].dispose();
                switchModels[i] = null;
                switches[i].release();
                switches[i] = null;
            }
            switchModels = null;
            switches = null;
            switchEnabled = null;
            switchArmed = null;
            // The stage data is released with its id before the reference is dropped. The later
            // blocks read their counts from ball.currentLevel, not from level.
            level.releaseStage(levelId);
            level = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 4").append(e.toString()).toString());
            ball.debugLog = new StringBuffer().append(" 25 ").append(e.toString()).toString();
        }
        // Every loop below reads its count from ball.currentLevel, so ball.currentLevel is cleared
        // only in the last block.
        try {
            for (int i = 0; i < ball.currentLevel.boosterCount; i++) {
                ball.currentLevel.boosters[i].release();
                ball.currentLevel.boosters[i] = null;
            }
            ball.currentLevel.boosters = null;
            for (int i = 0; i < ball.currentLevel.diamondCount; i++) {
                ball.currentLevel.diamonds[i].release();
                ball.currentLevel.diamonds[i] = null;
            }
            ball.currentLevel.diamonds = null;
            for (int i = 0; i < ball.currentLevel.gateCount; i++) {
                blocksA[i].dispose();
                blocksB[i].dispose();
                blocksA[i] = null;
                blocksB[i] = null;
                ball.currentLevel.gates[i].release();
                ball.currentLevel.gates[i] = null;
            }
            blocksA = null;
            blocksB = null;
            ball.currentLevel.gates = null;
            for (int i = 0; i < ball.currentLevel.padCount; i++) {
                ball.currentLevel.pads[i].release();
                ball.currentLevel.pads[i] = null;
            }
            ball.currentLevel.pads = null;
            for (int i = 0; i < ball.currentLevel.launcherCount; i++) {
                ball.currentLevel.launchers[i].release();
                ball.currentLevel.launchers[i] = null;
            }
            ball.currentLevel.launchers = null;
            for (int i = 0; i < ball.currentLevel.triggerCount; i++) {
                ball.currentLevel.triggers[i].release();
                ball.currentLevel.triggers[i] = null;
            }
            ball.currentLevel.triggers = null;
            for (int i = 0; i < ball.currentLevel.pickupCount; i++) {
                ball.currentLevel.pickups[i].release();
                ball.currentLevel.pickups[i] = null;
                blocksC[i].dispose();
                blocksC[i] = null;
            }
            ballPart.dispose();
            ballPart = null;
            ball.currentLevel.pickups = null;
            blocksC = null;
            pickupVisible = null;
            ball.currentLevel.startPosition = null;
            ball.heavyBalls[0].release();
            ball.heavyBalls[0] = null;
            ball.heavyBalls[1].release();
            ball.heavyBalls[1] = null;
            ball.heavyBalls = null;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 5").append(e.toString()).toString());
            ball.debugLog = new StringBuffer().append(" 26 ").append(e.toString()).toString();
        }
        try {
            // The track meshes are counted by LevelLoader.stageFlags, not by any count on the
            // current level.
            for (int i = 0; i < LevelLoader.stageFlags; i++) {
                ball.trackMeshes[i].release();
                ball.trackMeshes[i] = null;
            }
            ball.trackMeshes = null;
            ball.currentLevel = null;
            // Collection is requested twice after all references are cleared, to free as much
            // memory as possible before the next stage loads.
            System.gc();
            Runtime.getRuntime().gc();
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Exception in Destroy 6").append(e.toString()).toString());
            ball.debugLog = new StringBuffer().append(" 27 ").append(e.toString()).toString();
            e.printStackTrace();
            return;
        }
    }

    /**
     * Moves the X and Z of both camera vectors 1024 units toward zero per call. Y is left alone. A
     * value that is not a multiple of 1024 never settles at zero. For example, 500 becomes -524,
     * and the next call turns it back into 500.
     */
    public final void decayVectors() {
        if (cameraTarget.getZ() > 0) {
            cameraTarget.setZ(cameraTarget.getZ() - 1024);
        } else if (cameraTarget.getZ() < 0) {
            cameraTarget.setZ(cameraTarget.getZ() + 1024);
        }
        if (cameraTarget.getX() > 0) {
            cameraTarget.setX(cameraTarget.getX() - 1024);
        } else if (cameraTarget.getX() < 0) {
            cameraTarget.setX(cameraTarget.getX() + 1024);
        }
        if (cameraPos.getZ() > 0) {
            cameraPos.setZ(cameraPos.getZ() - 1024);
        } else if (cameraPos.getZ() < 0) {
            cameraPos.setZ(cameraPos.getZ() + 1024);
        }
        if (cameraPos.getX() > 0) {
            cameraPos.setX(cameraPos.getX() - 1024);
        } else if (cameraPos.getX() < 0) {
            cameraPos.setX(cameraPos.getX() + 1024);
        }
    }

    /**
     * Resets the view ranges and the ball's start point for the current stage. Stages that run on
     * a track create their RailTrack only once; later calls leave the existing one alone.
     */
    public final void setupStage() {
        rangeMin = 3500;
        rangeMin2 = 3500;
        rangeMax = 18000;
        rangeMax2 = 20000;
        // By default the ball starts 1000 units above the first stage vertex. The stage cases
        // below adjust that start point.
        ballPos2 = new Vector3D(0, 0, 0);
        ballPos2.y = LevelLoader.vertices[0].y + 1000;
        switch (levelId) {
            case 1:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 3:
                // Stage 3 starts 30 units further along Z from the first vertex.
                ballPos2.z = LevelLoader.vertices[0].z + 30;
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 4:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            // Stages 5 and 8 only place the ball and never create a track.
            case 5:
                ballPos2.x = LevelLoader.vertices[0].x;
                ballPos2.y = LevelLoader.vertices[0].y + 1000;
                ballPos2.z = LevelLoader.vertices[0].z;
                return;
            case 6:
                ballPos2.x = LevelLoader.vertices[0].x;
                ballPos2.y = LevelLoader.vertices[0].y + 1000;
                ballPos2.z = LevelLoader.vertices[0].z;
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 7:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 8:
                // Stage 8 starts at the second vertex instead of the first, 2500 units further
                // along Z.
                ballPos2.x = LevelLoader.vertices[1].x;
                ballPos2.y = LevelLoader.vertices[1].y + 1000;
                ballPos2.z = LevelLoader.vertices[1].z + 2500;
                return;
            case 9:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 11:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 18:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 23:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 24:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 26:
                // Stage 26 does not return after creating its track. It ends in the same place as
                // the other cases, because the break leaves the method anyway.
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                }
                break;
            case 34:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            case 37:
                if (level1 == null) {
                    level1 = new RailTrack(levelId, ball.currentLevel);
                    return;
                }
                break;
            default:
                break;
        }
    }

    // Advances the roll angle of each rolling object by its horizontal speed.
    public final void updateRotations() {
        for (int i = 0; i < ball.currentLevel.diamondCount; i++) {
            if (rolling[i]) {
                // The previous angle is stored before the new one is computed.
                prevRollAngles[i] = rollAngles[i];
                Vector3D vel = new Vector3D();
                copyVector(vel, ball.currentLevel.diamonds[i].body.velocity);
                // Only horizontal speed turns the object. Each component is scaled down by 10 with
                // integer division, so a component under 10 counts as zero.
                vel.y = 0;
                vel.x /= 10;
                vel.z /= 10;
                double speed;
                int steps;
                // The cast binds to speed before the multiply, so the speed is truncated first.
                // Example: a velocity of x=300, z=400 scales to 30 and 40. That gives a speed of
                // 50, then 200, and 100 degrees is added below.
                int angleStep = (steps = (int) (speed = Math.sqrt((vel.x * vel.x) + (vel.y * vel.y) + (vel.z * vel.z))) * 4) % 360;
                rollAngles[i] = rollAngles[i] + (angleStep / 2);
                rollAngles[i] = rollAngles[i] % 360;
                copyVector(rollPositions[i], ball.currentLevel.diamonds[i].body.position);
            }
        }
    }

    // Lowers active platforms step by step, spinning their track until they drop out of range.
    public final void updateEnemyMovement() {
        // The angle is wrapped before it grows, so it can reach up to 379 until the next frame
        // wraps it.
        for (int i = 0; i < ball.currentLevel.platformCount; i++) {
            platformAngles[i] %= 360;
            if (ball.currentLevel.platforms[i].active) {
                platformAngles[i] = platformAngles[i] + 20;
                // Each band is measured downward from the track vertex the platform belongs to.
                // The bands are checked in order, and y changes inside this frame. For example, a
                // platform 2900 below the vertex drops to 3200 in the first band and then also
                // drops in the second one in the same frame.
                if (platformPositions[i].y <= LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 1500 && platformPositions[i].y > LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 3000) {
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].rotate(platformAngles[i]);
                    platformPositions[i].y -= 300;
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].height = platformPositions[i].y;
                }
                if (platformPositions[i].y <= LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 3000 && platformPositions[i].y > LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 4500) {
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].rotate(platformAngles[i]);
                    platformPositions[i].y -= 300;
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].height = platformPositions[i].y;
                }
                // From 4500 to 30000 below the vertex, the platform falls faster and no longer
                // spins with its angle.
                if (platformPositions[i].y <= LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 4500 && platformPositions[i].y > LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 30000) {
                    platformPositions[i].y -= 450;
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].height = platformPositions[i].y;
                }
                // Until the platform is 30000 below the vertex, this branch runs every frame. It
                // adds a fixed -20 spin and a further 300-unit drop on top of any band step above.
                if (platformPositions[i].y <= LevelLoader.vertices[ball.currentLevel.stageFlags[i]].y - 30000) {
                    platformActive[i] = false;
                } else {
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].rotate(-20);
                    platformPositions[i].y -= 300;
                    ball.trackMeshes[ball.currentLevel.stageFlags[i]].height = platformPositions[i].y;
                }
            }
        }
    }

    /**
     * Pushes the probe (the camera body), the rolling objects and the boosters out of every
     * obstacle. This uses the full collision test and corrects their velocities through impulses.
     */
    public final void checkCollisions() {
        for (int i = 0; i < level.obstacleCount; i++) {
            if (obstacles[i].collidesWith(probe)) {
                camera.applyImpulse(obstacles[i].solveCollisionVel(probe, camera.velocity));
            }
            for (int k = 0; k < ball.currentLevel.diamondCount; k++) {
                if (obstacles[i].collidesWith(ball.currentLevel.diamonds[k].collider)) {
                    ball.currentLevel.diamonds[k].body.applyImpulse(obstacles[i].solveCollisionVel(ball.currentLevel.diamonds[k].collider, ball.currentLevel.diamonds[k].body.velocity));
                }
            }
            for (int k = 0; k < ball.currentLevel.boosterCount; k++) {
                if (obstacles[i].collidesWith(ball.currentLevel.boosters[k].collider)) {
                    ball.currentLevel.boosters[k].body.applyImpulse(obstacles[i].solveCollisionVel(ball.currentLevel.boosters[k].collider, ball.currentLevel.boosters[k].body.velocity));
                }
            }
        }
    }

    /**
     * Does the same for the blocks, but with the cheaper bounding-box test and the over-velocity
     * solver.
     */
    public final void checkHits() {
        for (int i = 0; i < level.blockCount; i++) {
            if (blockColliders[i].collidesWithAABB(probe)) {
                camera.applyImpulse(blockColliders[i].solveCollisionOverVel(probe, camera.velocity));
            }
            for (int k = 0; k < ball.currentLevel.diamondCount; k++) {
                if (blockColliders[i].collidesWithAABB(ball.currentLevel.diamonds[k].collider)) {
                    ball.currentLevel.diamonds[k].body.applyImpulse(blockColliders[i].solveCollisionOverVel(ball.currentLevel.diamonds[k].collider, ball.currentLevel.diamonds[k].body.velocity));
                }
            }
            for (int k = 0; k < ball.currentLevel.boosterCount; k++) {
                if (blockColliders[i].collidesWithAABB(ball.currentLevel.boosters[k].collider)) {
                    ball.currentLevel.boosters[k].body.applyImpulse(blockColliders[i].solveCollisionOverVel(ball.currentLevel.boosters[k].collider, ball.currentLevel.boosters[k].body.velocity));
                }
            }
        }
    }

    /**
     * Only the probe is checked against the special collider. The rolling objects and the boosters
     * ignore it.
     */
    public final void checkSpecialHit() {
        if (specialCollider.touches(probe)) {
            camera.applyImpulse(specialCollider.solveCollisionOverVel(probe, camera.velocity));
        }
    }

    /**
     * Fires each enabled and still armed switch the probe touches: plays the sound,
     * restarts the three burst emitters at the switch and disarms it.
     */
    public final void triggerEvents() {
        for (int i = 0; i < level.switchCount; i++) {
            // A switch fires only once while it stays armed, because it is disarmed below. It also
            // needs to be enabled.
            if (switchEnabled[i] && switchArmed[i] && switches[i].collidesWith(probe)) {
                if (ball.sfxOn) {
                    // Section looping is switched on only for this play call and switched off
                    // right after it, so other uses of sound 0 play normally.
                    ball.sounds[0].useSectionLooping = true;
                    ball.sounds[0].play();
                    ball.sounds[0].useSectionLooping = false;
                }
                // All three bursts restart at the same switch position with the same texture
                // choice.
                switchBurst1.selectTexture(false);
                switchBurst1.restartAt(switches[i].position);
                switchBurst2.selectTexture(false);
                switchBurst2.restartAt(switches[i].position);
                switchBurst3.selectTexture(false);
                switchBurst3.restartAt(switches[i].position);
                switchHit = true;
                switchArmed[i] = false;
            }
        }
    }

    // Counts down in 1500 ms steps; timeExpired is set once the remaining steps run out.
    public final void updateTimer() {
        // timerValue is the percentage of the current 1500 ms step that is left. For example, 750
        // ms elapsed gives 100 - 50 = 50.
        elapsedMs += ball.elapsedMs;
        timerValue = 100 - ((elapsedMs * 100) / 1500);
        // Values of 7 or below are shown as 0.
        if (timerValue <= 7) {
            timerValue = 0;
        }
        if (elapsedMs > 1500) {
            // Only 1500 is subtracted, so any overshoot carries into the next step instead of
            // being lost.
            elapsedMs -= 1500;
            timeValue--;
            timerValue = 99;
        }
        // timeValue has to drop below zero, not just reach it, so one extra step passes after it
        // hits 0.
        if (timeValue < 0) {
            timeExpired = true;
        }
    }

}
