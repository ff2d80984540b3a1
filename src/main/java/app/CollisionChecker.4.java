package app;

import com.mascotcapsule.micro3d.v3.Util3D;
import com.mascotcapsule.micro3d.v3.Vector3D;
import template.Camera;

// Camera and ball movement: the camera follows the ball, turns the view on key input,
// moves the ball's movement vectors in four directions and updates the heading.
public final class CollisionChecker implements Screen {

    boolean isCollected;
    int phase = 0;
    long startTime = 0L;
    boolean disabled = false;
    boolean one;
    int index;
    boolean jumped = false;
    int turnCount = 0;
    int cameraTarget2;
    boolean slopeStarted;
    boolean stopped = false;
    boolean goalZoom;
    boolean goalZoomDone;
    int frameDelay = 5;
    int frame = 0;
    int timer;
    boolean stand;
    boolean go;
    boolean back;
    boolean sidewalk;
    Game game;
    public static Vector3D cameraPos;
    public static Vector3D cameraTarget;
    public boolean broken; // sound at falling below the level played once
    Vector3D ballStart;
    int shiftX;
    int shiftZ;
    boolean turning; // camera turn in progress
    Vector3D ballPos = new Vector3D(0, 0, 0);
    int cameraTarget1;
    Vector3D aimDir;
    Ball camera;
    boolean backMode;
    int fallDepth;
    int offsetX;
    int offsetZ;
    int offsetY;
    int orbitRadius; // distance of the camera from the ball
    int constAngle; // current camera angle (4096 = 360 degrees)
    int bobOffset; // target angle of a turn
    public static int cameraMode; // facing: 0, 1024, 2048 or 3072
    int bobPhase;
    int pan;
    int baseScale;
    int cameraIndex; // 0 and 1 turn the camera, -1 when idle
    Vector3D lookDir = new Vector3D(0, 0, 0);
    int backward;
    int initialY;
    int bkvelo;
    int forward;
    int velocityY;
    int fvelo;
    int jumpState;
    Camera transform;
    public static int minDistance; // step added per frame on key input
    public static int maxDistance; // limit of the movement vectors
    int ballPosMax; // ball height of the previous frame
    int floorY;
    int turnFinished = 0;
    int slowMode;

    // Makes the camera follow the ball, turns it and moves it up or down
    public final void updateMovement() {
        final int w = 4096;

        shiftX = 0;
        shiftZ = 0;

        int oldX = ballStart.x, oldZ = ballStart.z;

        ballPos = camera.position;
        // Once the ball has dropped 7000 units below level.z, the camera stops following it and
        // keeps its last position. This also happens while isCollected is set and the facing
        // equals bobPhase.
        if ((!isCollected || cameraMode != bobPhase) && ballPos.y > game.level.z - 7000) {
            ballStart.x = ballPos.x + offsetX;
            ballStart.y = ballPos.y + offsetY;
            ballStart.z = ballPos.z + offsetZ;
        }

        // The fall sound plays only once per fall, because broken latches true. The forced flag is
        // set just around the play call and cleared again right after it.
        if (game.sfxOn && !broken && ballPos.y < game.level.z - 7000) {
            game.sounds[2].forced = true;
            game.sounds[2].play();
            game.sounds[2].forced = false;
            broken = true;
        }

        transform.posX = ballStart.x;
        transform.posY = ballStart.y;
        transform.posZ = ballStart.z;

        // shiftX and shiftZ hold how far the camera moved this frame. A finished turn resets them
        // to zero further down.
        shiftX = ballStart.x - oldX;
        shiftZ = ballStart.z - oldZ;

        // Key 7 only starts a turn when neither 1 nor 3 is held. The key state is cleared, so
        // holding the key gives a single turn rather than repeated ones.
        if (game.isKeyHeld(Game.keyNum7) && !game.isKeyHeld(Game.keyNum3) && !game.isKeyHeld(Game.keyNum1)) {
            if (!turning) {
                cameraIndex = 0;
                // Facing and target angle each step a quarter turn (1024). The facing wraps back
                // to 0 at 4096. The target keeps the range 1024..4096, so that turn 4: target
                // 4096+1024=5120 wraps to 1024.
                cameraMode += w / 4;
                bobOffset += w / 4;
                if (cameraMode >= w) {
                    cameraMode = 0;
                }

                if (bobOffset >= w + w / 4) {
                    bobOffset = w / 4;
                }
                // The turn animates from the new facing value up to bobOffset.
                constAngle = cameraMode;
                turnCount++;
                turning = true;
            }
            game.keyStates[Game.keyNum7] = false;
        }

        if (game.isKeyHeld(Game.keyNum9) && !game.isKeyHeld(Game.keyNum3) && !game.isKeyHeld(Game.keyNum1) && !disabled) {
            if (!turning) {
                cameraIndex = 1;
                // A right turn animates from the old target down to baseScale, which is the new
                // target.
                constAngle = bobOffset;
                bobOffset -= w / 4;
                cameraMode -= w / 4;
                baseScale = bobOffset;

                if (cameraMode <= -w / 4) {
                    cameraMode = w - w / 4;
                }

                // When the target falls to 0 it wraps to 4096. The animation then runs from 1024
                // down to 0, so the switch cases below still see 1024..4096 and never 0.
                if (bobOffset <= 0) {
                    bobOffset = w;
                    baseScale = 0;
                    constAngle = w / 4;
                }
                turning = true;
            }
            game.keyStates[Game.keyNum9] = false;
        }

        // turn left
        if (cameraIndex == 0) {
            if (turning) {
                timer -= 10;
            }

            // Each frame advances 1024/pan units, so pan must not be zero. With pan=8 a quarter
            // turn takes 128 units per frame, which is 8 frames. The angle is clamped to the
            // target, so it never overshoots.
            if (constAngle < bobOffset) {
                constAngle += (1024 / pan);
            } else {
                constAngle = bobOffset;
                turning = false;
                if (one) {
                    turnFinished = 1;
                    one = false;
                }
                cameraIndex = -1;
                shiftX = 0;
                shiftZ = 0;
            }

            // The camera orbits the ball at orbitRadius. Util3D.cos and sin return values scaled
            // by 4096, hence the division. For example, radius 5000 at angle 1024 gives offsetX 0
            // and offsetZ 5000.
            offsetX = (orbitRadius * Util3D.cos(constAngle)) / w;
            offsetZ = (orbitRadius * Util3D.sin(constAngle)) / w;

            ballStart.x = ballPos.x + offsetX;
            ballStart.y = ballPos.y + offsetY;
            ballStart.z = ballPos.z + offsetZ;

            transform.posX = ballStart.x;
            transform.posY = ballStart.y;
            transform.posZ = ballStart.z;

            lookDir.x = ballPos.x - ballStart.x;
            lookDir.y = ballPos.y - ballStart.y;
            lookDir.z = ballPos.z - ballStart.z;

            // lookDir points from the camera to the ball.
            transform.lookAt(lookDir); // look at ball
        }

        // turn right
        if (cameraIndex == 1) {
            if (turning) {
                timer += 10;
            }

            // This mirrors the left turn, but counts down toward baseScale.
            if (constAngle > baseScale) {
                constAngle -= (1024 / pan);
            } else {
                constAngle = baseScale;
                turning = false;
                if (one) {
                    turnFinished = 1;
                    one = false;
                }
                cameraIndex = -1;
                shiftX = 0;
                shiftZ = 0;
            }

            offsetX = (orbitRadius * Util3D.cos(constAngle)) / w;
            offsetZ = (orbitRadius * Util3D.sin(constAngle)) / w;

            ballStart.x = ballPos.x + offsetX;
            ballStart.y = ballPos.y + offsetY;
            ballStart.z = ballPos.z + offsetZ;

            transform.posX = ballStart.x;
            transform.posY = ballStart.y;
            transform.posZ = ballStart.z;

            lookDir.x = ballPos.x - ballStart.x;
            lookDir.y = ballPos.y - ballStart.y;
            lookDir.z = ballPos.z - ballStart.z;

            transform.lookAt(lookDir); // look at ball
        }

        if (game.isKeyHeld(Game.keyNum1) && !disabled) {
            // Key 1 lowers offsetY toward initialY and returns early once that limit is reached.
            // This skips nothing else in this method, because the key branches come last.
            if (offsetY <= initialY) {
                offsetY = initialY;
                jumpState = 0;
                game.keyStates[Game.keyNum1] = false;
                return;
            }

            offsetY -= velocityY;

            // The switch is on the target angle, and only the four quarter values 1024..4096
            // match. Any other value leaves the horizontal distance unchanged.
            switch (bobOffset) {
                case w / 4:
                    // The axis matches the facing (1024 means +Z, 2048 means -X, and so on). The
                    // distance shrinks by fvelo per frame until it reaches forward, and the radius
                    // is kept equal to it.
                    if (offsetZ > forward) {
                        offsetZ -= fvelo;
                        orbitRadius -= fvelo;
                    } else {
                        offsetZ = forward;
                        orbitRadius = forward;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 2:
                    if (-offsetX > forward) {
                        offsetX += fvelo;
                        orbitRadius -= fvelo;
                    } else {
                        offsetX = -forward;
                        orbitRadius = forward;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 3:
                    if (-offsetZ > forward) {
                        offsetZ += fvelo;
                        orbitRadius -= fvelo;
                    } else {
                        offsetZ = -forward;
                        orbitRadius = forward;
                        jumpState = 0;
                    }
                    break;
                case w:
                    if (offsetX > forward) {
                        offsetX -= fvelo;
                        orbitRadius -= fvelo;
                    } else {
                        offsetX = forward;
                        orbitRadius = forward;
                        jumpState = 0;
                    }
                    break;
            }
        }

        if (game.isKeyHeld(Game.keyNum3)) {
            // Key 3 raises offsetY up to backward. At the limit, jumpState becomes 2 when
            // fallDepth is above 100.
            if (offsetY >= backward) {
                offsetY = backward;
                jumpState = 0;
                game.keyStates[Game.keyNum3] = false;

                if (fallDepth > 100) {
                    jumpState = 2;
                }
                return;
            }

            offsetY += velocityY;

            switch (bobOffset) {
                case w / 4:
                    // This mirrors the key 1 branch: the distance grows by fvelo per frame up to
                    // bkvelo, and the radius follows.
                    if (offsetZ < bkvelo) {
                        offsetZ += fvelo;
                        orbitRadius += fvelo;
                    } else {
                        offsetZ = bkvelo;
                        orbitRadius = bkvelo;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 2:
                    if (-offsetX < bkvelo) {
                        offsetX -= fvelo;
                        orbitRadius += fvelo;
                    } else {
                        offsetX = -bkvelo;
                        orbitRadius = bkvelo;
                        jumpState = 0;
                    }
                    break;
                case w / 4 * 3:
                    if (-offsetZ < bkvelo) {
                        offsetZ -= fvelo;
                        orbitRadius += fvelo;
                    } else {
                        offsetZ = -bkvelo;
                        orbitRadius = bkvelo;
                        jumpState = 0;
                    }
                    break;
                case w:
                    if (offsetX < bkvelo) {
                        offsetX += fvelo;
                        orbitRadius += fvelo;
                    } else {
                        offsetX = bkvelo;
                        orbitRadius = bkvelo;
                        jumpState = 0;
                    }
                    break;
            }
        }
    }

    // Updates the speed step and limit, and handles the jump and direction keys
    final void updateControls() {
        // minDistance is the per-frame step applied by the advance methods. It is 0 while airborne
        // below level.z, which means no air control there. A jump above level.z gives 2500 instead
        // of 1500.
        if (camera.onGround == false && ballPos.y < game.level.z) {
            minDistance = 0;
        } else {
            minDistance = 1500;
        }

        if (camera.onGround == false && jumped && ballPos.y > game.level.z) {
            minDistance = 2500;
        }

        // maxDistance caps the movement vectors. It is 15000 on flat ground and starts at 13000
        // when a slope begins.
        if (!camera.onSlope()) {
            maxDistance = 15000;
            slopeStarted = false;
        } else {
            if (!slopeStarted) {
                maxDistance = 13000;
                // floorY records the height where the slope began, if the ball rose since the last
                // frame. It is the reference for how far up the slope the ball is.
                if (ballPos.y > ballPosMax) {
                    floorY = ballPos.y;
                }

                slopeStarted = true;
            }

            if (slowMode == 0) {
                // Between 1950 and 2050 above floorY the cap drops by 1400 per frame, and above
                // 2050 it is zero. With minDistance also 0, the ball cannot push further up the
                // slope.
                if (ballPos.y > floorY + 1950) {
                    maxDistance -= 1400;
                    if (maxDistance < 0) {
                        maxDistance = 0;
                    }

                    if (ballPos.y > floorY + 2050) {
                        maxDistance = 0;
                    }

                    camera.climbing = false;
                    minDistance = 0;
                } else {
                    minDistance = 1500;
                }

                // Rising lowers the cap by 150 per frame and falling raises it by 200, up to
                // 12500. climbing is false while rising and true while falling.
                if (ballPos.y > ballPosMax) {
                    maxDistance -= 150;
                    if (maxDistance < 0) {
                        maxDistance = 0;
                    }
                    camera.climbing = false;
                } else if (ballPosMax > ballPos.y) {
                    maxDistance += 200;
                    camera.climbing = true;

                    if (maxDistance > 12500) {
                        maxDistance = 12500;
                    }
                }
            } else {
                minDistance = 1500;

                // In slowMode the steps are larger (400 down, 600 up) and the cap is 12000.
                if (ballPos.y > ballPosMax) {
                    maxDistance -= 400;
                    if (maxDistance < 0) {
                        maxDistance = 0;
                    }

                    camera.climbing = false;
                }

                if (ballPosMax > ballPos.y) {
                    maxDistance += 600;
                    if (maxDistance > 12000) {
                        maxDistance = 12000;
                    }
                    camera.climbing = true;
                }
            }

            if (maxDistance < 0) {
                maxDistance = 0;
            }
        }

        // This must run after the slope checks, because they compare against the previous frame's
        // height.
        ballPosMax = ballPos.y;

        // Input is handled only when at least one opposing key pair is pressed on one side.
        // Pressing both keys of every pair counts as no input.
        if (game.isKeyHeld(Game.keyFire) && !game.isKeyHeld(Game.keyNum5) || !game.isKeyHeld(Game.keyFire) && game.isKeyHeld(Game.keyNum5)
                || game.isKeyHeld(Game.keyUp) && !game.isKeyHeld(Game.keyDown) || !game.isKeyHeld(Game.keyUp) && game.isKeyHeld(Game.keyDown)
                || game.isKeyHeld(Game.keyLeft) && !game.isKeyHeld(Game.keyRight) || !game.isKeyHeld(Game.keyLeft) && game.isKeyHeld(Game.keyRight)
                || game.isKeyHeld(Game.keyNum2) && !game.isKeyHeld(Game.keyNum8) || !game.isKeyHeld(Game.keyNum2) && game.isKeyHeld(Game.keyNum8)
                || game.isKeyHeld(Game.keyNum4) && !game.isKeyHeld(Game.keyNum6) || !game.isKeyHeld(Game.keyNum4) && game.isKeyHeld(Game.keyNum6)) {
            // Jump when fire or 5 is pressed
            if (game.isKeyHeld(Game.keyFire) || game.isKeyHeld(Game.keyNum5)) {
                // Clearing the keys means a held key jumps only once.
                game.keyStates[Game.keyFire] = false;
                game.keyStates[Game.keyNum5] = false;

                if (!camera.frozen && !backMode && camera.onGround == true) {
                    if (slowMode == 1) {
                        // The jump impulse is larger in slowMode, and larger again when sleepMs is
                        // 1.
                        if (game.sleepMs == 1) {
                            camera.jump(new Vector3D(0, 290, 0));
                        } else {
                            camera.jump(new Vector3D(0, 270, 0));
                        }
                    } else {
                        camera.jump(new Vector3D(0, 194, 0));
                    }
                    jumped = true;
                }
            }

            // Direction keys
            if (game.isKeyHeld(Game.keyUp) || game.isKeyHeld(Game.keyNum2)) {
                stand = true;

                if (!camera.frozen && !backMode) {
                    // Up and down move cameraTarget, while left and right move cameraPos. Both are
                    // handed to the ball through push.
                    advanceLeft();
                    camera.push(cameraTarget);
                }
            }

            if (game.isKeyHeld(Game.keyDown) || game.isKeyHeld(Game.keyNum8)) {
                go = true;

                if (!camera.frozen && !backMode) {
                    advanceRight();
                    camera.push(cameraTarget);
                }
            }

            if (game.isKeyHeld(Game.keyLeft) || game.isKeyHeld(Game.keyNum4)) {
                back = true;

                if (!camera.frozen && !backMode) {
                    advanceForward();
                    camera.push(cameraPos);
                }
            }

            if (game.isKeyHeld(Game.keyRight) || game.isKeyHeld(Game.keyNum6)) {
                sidewalk = true;

                if (!camera.frozen && !backMode) {
                    advanceBack();
                    camera.push(cameraPos);
                }
            }
        } else {
            // The key flags clear only when no key at all is down. They feed the idle heading step
            // in updateHeading.
            if (!game.anyKeyDown) {
                stand = false;
                go = false;
                sidewalk = false;
                back = false;
            }
        }
    }

    // Grows cameraTarget in the direction given by the camera facing, up to maxDistance
    public static final void advanceRight() {
        // Each facing maps to one axis and sign. A component pointing the opposite way is zeroed
        // first, so reversing does not have to cancel the old speed. For example, facing 0 with
        // z=-3000 becomes 0, then 1500, and so on up to maxDistance. A facing outside the four
        // values does nothing.
        switch (cameraMode) {
            case 0:
                if (cameraTarget.z < 0) {
                    cameraTarget.z = 0;
                }
                cameraTarget.setZ(cameraTarget.getZ() + minDistance);
                if (cameraTarget.getZ() > maxDistance) {
                    cameraTarget.setZ(maxDistance);
                }
                break;
            case 1024:
                if (cameraTarget.x > 0) {
                    cameraTarget.x = 0;
                }
                cameraTarget.setX(cameraTarget.getX() - minDistance);
                if (cameraTarget.getX() < -maxDistance) {
                    cameraTarget.setX(-maxDistance);
                }
                break;
            case 2048:
                if (cameraTarget.z > 0) {
                    cameraTarget.z = 0;
                }
                cameraTarget.setZ(cameraTarget.getZ() - minDistance);
                if (cameraTarget.getZ() < -maxDistance) {
                    cameraTarget.setZ(-maxDistance);
                }
                break;
            case 3072:
                if (cameraTarget.x < 0) {
                    cameraTarget.x = 0;
                }
                cameraTarget.setX(cameraTarget.getX() + minDistance);
                if (cameraTarget.getX() > maxDistance) {
                    cameraTarget.setX(maxDistance);
                }
                break;
        }
    }

    /**
     * This is the opposite sign of advanceRight on the same axis for each facing.
     */
    public static final void advanceLeft() {
        switch (cameraMode) {
            case 0:
                if (cameraTarget.z > 0) {
                    cameraTarget.z = 0;
                }
                cameraTarget.setZ(cameraTarget.getZ() - minDistance);
                if (cameraTarget.getZ() < -maxDistance) {
                    cameraTarget.setZ(-maxDistance);
                }
                break;
            case 1024:
                if (cameraTarget.x < 0) {
                    cameraTarget.x = 0;
                }
                cameraTarget.setX(cameraTarget.getX() + minDistance);
                if (cameraTarget.getX() > maxDistance) {
                    cameraTarget.setX(maxDistance);
                }
                break;
            case 2048:
                if (cameraTarget.z < 0) {
                    cameraTarget.z = 0;
                }
                cameraTarget.setZ(cameraTarget.getZ() + minDistance);
                if (cameraTarget.getZ() > maxDistance) {
                    cameraTarget.setZ(maxDistance);
                }
                break;
            case 3072:
                if (cameraTarget.x > 0) {
                    cameraTarget.x = 0;
                }
                cameraTarget.setX(cameraTarget.getX() - minDistance);
                if (cameraTarget.getX() < -maxDistance) {
                    cameraTarget.setX(-maxDistance);
                }
                break;
        }
    }

    /**
     * This moves cameraPos on the axis perpendicular to the target axis, with the same reset and
     * clamp rules.
     */
    public static final void advanceForward() {
        switch (cameraMode) {
            case 0:
                if (cameraPos.x > 0) {
                    cameraPos.x = 0;
                }
                cameraPos.setX(cameraPos.getX() - minDistance);
                if (cameraPos.getX() < -maxDistance) {
                    cameraPos.setX(-maxDistance);
                }
                break;
            case 1024:
                if (cameraPos.z > 0) {
                    cameraPos.z = 0;
                }
                cameraPos.setZ(cameraPos.getZ() - minDistance);
                if (cameraPos.getZ() < -maxDistance) {
                    cameraPos.setZ(-maxDistance);
                }
                break;
            case 2048:
                if (cameraPos.x < 0) {
                    cameraPos.x = 0;
                }
                cameraPos.setX(cameraPos.getX() + minDistance);
                if (cameraPos.getX() > maxDistance) {
                    cameraPos.setX(maxDistance);
                }
                break;
            case 3072:
                if (cameraPos.z < 0) {
                    cameraPos.z = 0;
                }
                cameraPos.setZ(cameraPos.getZ() + minDistance);
                if (cameraPos.getZ() > maxDistance) {
                    cameraPos.setZ(maxDistance);
                }
                break;
        }
    }

    /**
     * This is the opposite sign of advanceForward.
     */
    public static final void advanceBack() {
        switch (cameraMode) {
            case 0:
                if (cameraPos.x < 0) {
                    cameraPos.x = 0;
                }
                cameraPos.setX(cameraPos.getX() + minDistance);
                if (cameraPos.getX() > maxDistance) {
                    cameraPos.setX(maxDistance);
                }
                break;
            case 1024:
                if (cameraPos.z < 0) {
                    cameraPos.z = 0;
                }
                cameraPos.setZ(cameraPos.getZ() + minDistance);
                if (cameraPos.getZ() > maxDistance) {
                    cameraPos.setZ(maxDistance);
                }
                break;
            case 2048:
                if (cameraPos.x > 0) {
                    cameraPos.x = 0;
                }
                cameraPos.setX(cameraPos.getX() - minDistance);
                if (cameraPos.getX() < -maxDistance) {
                    cameraPos.setX(-maxDistance);
                }
                break;
            case 3072:
                if (cameraPos.z > 0) {
                    cameraPos.z = 0;
                }
                cameraPos.setZ(cameraPos.getZ() - minDistance);
                if (cameraPos.getZ() < -maxDistance) {
                    cameraPos.setZ(-maxDistance);
                }
                break;
        }
    }

    // Copies the components of src into dst
    public final void copyVector(Vector3D dst, Vector3D src) {
        dst.x = src.x;
        dst.y = src.y;
        dst.z = src.z;
    }

    // Advances the heading angle by the ball's horizontal speed
    final void updateHeading() {
        double len;

        cameraTarget2 = cameraTarget1;

        // Only the horizontal speed counts. The components are divided by 15 before squaring,
        // which keeps the int products small.
        Vector3D vec = new Vector3D();
        copyVector(vec, camera.velocity);
        vec.y = 0;
        vec.x /= 15;
        vec.z /= 15;
        // The cast binds to the sqrt result before the multiplication. So a length of 2.7 gives
        // 2*4=8.
        int symmetry = (int) (len = Math.sqrt(vec.x * vec.x + vec.y * vec.y + vec.z * vec.z)) * 4;
        // A ball standing on the ground with a direction key held still advances the heading by 3,
        // which becomes 1 after halving.
        if (len == 0 && camera.onGround && (stand || back || go || sidewalk)) {
            symmetry = 3;
        }

        int slide = symmetry % 360;

        // The heading stays in 0..359 degrees, unlike the 4096-based angles. cameraTarget2 keeps
        // the previous value.
        cameraTarget1 += (slide) / 2;
        cameraTarget1 = cameraTarget1 % 360;
        copyVector(aimDir, camera.direction);
    }

    // Scales src to length 4096 into dst; a zero vector leaves dst unchanged
    final void normalizeScaled(Vector3D dst, Vector3D src) {
        int len;
        // The length is truncated to int. A source vector shorter than 1 in length leaves dst
        // unchanged.
        if ((len = (int) Math.sqrt(src.x * src.x + src.y * src.y + src.z * src.z)) != 0) {
            dst.x = (src.x * (4096)) / len;
            dst.y = (src.y * (4096)) / len;
            dst.z = (src.z * (4096)) / len;
        }
    }
}
