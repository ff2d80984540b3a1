package app;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CollisionChecker implements Screen {
    RigidBody camera;
    boolean[] cellVisible;
    boolean[] cellLocked;
    Actor probe;
    int cameraTarget2;
    Actor[] items;
    boolean inTransition = false;
    boolean confirmed;
    public template.StageData level;
    int mode;
    int combo = 0;
    int cameraIndex;
    boolean[] lightOn;
    int coins = 0;
    int bobOffset;
    int bonusCount = 0;
    boolean bonusMode = false;
    boolean needsRedraw;
    boolean blocked2;
    template.MidiPlayer medalEffect = null;
    boolean bonusRound;
    public int levelId = 0;
    Vector3D ballPos = new Vector3D(0, 0, 0);
    int frameCounter = 0;
    CollisionMesh effects2 = new CollisionMesh();
    boolean[] blocksDone;
    Vector3D[] pointsA;
    boolean[] activeParts;
    int currentGroup = 0;
    boolean animating;
    GameCanvas game;
    boolean[] activeFlags;
    int[] indices;
    boolean locked = false;
    boolean visible2;
    boolean blink = false;
    RopeSimulator effects;
    boolean allowed = false;
    int blinkTick = 0;
    Vector3D[] delta2;
    int keyRepeat;
    int[] enemyStates;
    boolean[] alive;
    ParticleEmitter armRight;
    ParticleEmitter arrowB;
    ParticleEmitter arrowC;

    public final void leave() {
        if (this.game.musicOn && !this.game.sfxOn && !animating && GameCanvas.frameCounter >= 101 && bonusCount == 0) {
            StringBuffer buffer = new StringBuffer();
            GameCanvas game = this.game;
            game.debugState = buffer.append(game.debugState).append(" 2R").toString();
            this.game.stopSounds();
            if (medalEffect != null) {
                medalEffect.stop();
            }
            if (medalEffect == null) {
                medalEffect = new template.MidiPlayer(this.game.currentTrackPath);
                medalEffect.setLoopCount(-1);
            }
            medalEffect.playing = true;
            medalEffect.play();
        }
    }

    // Moves the rope segments and carries the ball and any objects resting on them along.
    public final void updatePositions() {
        int balance = 0;
        Vector3D target = new Vector3D(0, 0, 0);
        for (int segment = 0; segment < game.level.spawnTotal; segment++) {
            // The visible mesh for each segment follows the simulated rope position.
            game.trackMeshes[game.level.spawnVertexIndices[segment]].posX = effects.segments[segment].position.x;
            game.trackMeshes[game.level.spawnVertexIndices[segment]].posY = effects.segments[segment].position.y;
            game.trackMeshes[game.level.spawnVertexIndices[segment]].posZ = effects.segments[segment].position.z;
            effects2.placePillar(effects.segments[segment].position, segment);
            // delta2 is how far this segment moved since the previous frame; pointsA holds the
            // previous position and is updated at the end of this iteration.
            delta2[segment].x = effects.segments[segment].position.x - pointsA[segment].x;
            delta2[segment].y = effects.segments[segment].position.y - pointsA[segment].y;
            delta2[segment].z = effects.segments[segment].position.z - pointsA[segment].z;
            // The ball counts as riding a segment only while its probe box overlaps the segment's
            // hit box and neither blocked2 nor bonusMode is set.
            if (effects.segments[segment].hitBox.intersectsBox(probe) && !blocked2 && !bonusMode) {
                // A segment that overlaps the probe but has no horizontal displacement this frame
                // counts toward balance like a non-touching one; one that moved horizontally
                // counts against it.
                if (delta2[segment].x == 0 && delta2[segment].z == 0) {
                    balance++;
                } else {
                    balance--;
                }
                // The timer is reset and the body is marked blocked so it is held while the
                // segment carries or pushes it.
                camera.resetTimer();
                camera.blocked = true;
                target.x = ballPos.x + delta2[segment].x;
                target.y = ballPos.y;
                target.z = ballPos.z + delta2[segment].z;
                // Standing on top of the segment: move with it; otherwise push the ball aside.
                if (ballPos.y + 1005 - effects.segments[segment].position.y > 0) {
                    // Carrying is skipped while the body reports onSurface, so it is not dragged
                    // off a surface it already stands on.
                    if (!camera.onSurface) {
                        int blockedCount = 0;
                        // If any item overlaps the probe, the carried position is not applied, so
                        // the ball is not moved into an item.
                        for (int item = 0; item < level.nodeCount; item++) {
                            if (items[item].intersectsBox(probe)) {
                                blockedCount = 1;
                            }
                        }
                        if (blockedCount == 0) {
                            camera.setPosition(target);
                        }
                    }
                } else {
                    // Below the top band the segment pushes from the side; the push is built from
                    // the nearest face and the segment's frame delta.
                    int faceIndex = effects.segments[segment].hitBox.nearestFaceIndex(probe);
                    camera.applyImpulse(computeOffset(camera.velocity, delta2[segment], faceIndex));
                }
            } else {
                balance++;
                if (camera.grounded) {
                    camera.blocked = false;
                }
            }
            // balance grows by one for each segment that is not moving the ball, so the probe
            // stays active only while fewer than spawnTotal segments have counted that way.
            // Because this runs inside the loop, only the value after the last segment is final.
            if (balance < game.level.spawnTotal) {
                probe.active = true;
            } else {
                probe.active = false;
            }
            // Panels use the same carry-or-push rule as the ball, with the same 1005 band measured
            // from the panel body's y.
            for (int panel = 0; panel < game.level.panelTotal; panel++) {
                if (game.level.panels[panel].collider.intersectsBox(effects.segments[segment].hitBox) && !blocked2) {
                    new Vector3D(0, 0, 0);
                    Object unused = null;
                    game.level.panels[panel].collider.active = true;
                    game.level.panels[panel].body.resetTimer();
                    game.level.panels[panel].body.blocked = true;
                    Vector3D basePos = game.level.panels[panel].body.position;
                    target.x = basePos.x + delta2[segment].x;
                    target.y = basePos.y;
                    target.z = basePos.z + delta2[segment].z;
                    if (target.y + 1005 - effects.segments[segment].position.y > 0) {
                        game.level.panels[panel].body.setPosition(target);
                    } else {
                        int faceIndex = effects.segments[segment].hitBox.nearestFaceIndex(game.level.panels[panel].collider);
                        game.level.panels[panel].body.applyImpulse(computeOffset(game.level.panels[panel].body.velocity, delta2[segment], faceIndex));
                    }
                } else {
                    game.level.panels[panel].collider.active = false;
                    if (game.level.panels[panel].body.grounded) {
                        game.level.panels[panel].body.blocked = false;
                    }
                }
            }
            // Sliders follow the same carry-or-push rule as panels.
            for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                if (game.level.sliders[slider].collider.intersectsBox(effects.segments[segment].hitBox) && !blocked2) {
                    game.level.sliders[slider].collider.active = true;
                    new Vector3D(0, 0, 0);
                    Object unused = null;
                    game.level.sliders[slider].body.resetTimer();
                    game.level.sliders[slider].body.blocked = true;
                    Vector3D basePos = game.level.sliders[slider].body.position;
                    target.x = basePos.x + delta2[segment].x;
                    target.y = basePos.y;
                    target.z = basePos.z + delta2[segment].z;
                    if (target.y + 1005 - effects.segments[segment].position.y > 0) {
                        game.level.sliders[slider].body.setPosition(target);
                    } else {
                        int faceIndex = effects.segments[segment].hitBox.nearestFaceIndex(game.level.sliders[slider].collider);
                        game.level.sliders[slider].body.applyImpulse(computeOffset(game.level.sliders[slider].body.velocity, delta2[segment], faceIndex));
                    }
                } else {
                    game.level.sliders[slider].collider.active = false;
                    if (game.level.sliders[slider].body.grounded) {
                        game.level.sliders[slider].body.blocked = false;
                    }
                }
            }
            // The current position is stored only after every body has been handled, so delta2 on
            // the next frame is the movement between the two frames.
            pointsA[segment].x = effects.segments[segment].position.x;
            pointsA[segment].y = effects.segments[segment].position.y;
            pointsA[segment].z = effects.segments[segment].position.z;
        }
    }

    /**
     * Turns each visible panel mesh in proportion to its horizontal speed, so it appears to roll.
     * Any exception is logged and the rest of the frame carries on.
     */
    public final void rotateCrates() {
        try {
            for (int launcher = 0; launcher < game.level.panelTotal; launcher++) {
                if (cellVisible[launcher]) {
                    Vector3D force = new Vector3D();
                    copyVector(force, game.level.panels[launcher].body.velocity);
                    int steps = 0;
                    // Vertical speed is ignored, so falling alone does not turn the mesh.
                    force.y = 0;
                    int moving = 1;
                    double sqrt;
                    // Rolling angle per frame grows stepwise with the horizontal speed.
                    if ((sqrt = Math.sqrt(force.x * force.x + force.y * force.y + force.z * force.z)) > 0.0) {
                        // Integer division makes slow bodies take zero steps. Speeds below 30 give
                        // 0 steps, 35 gives 1, 100 gives 1 because of the /60 band, and 200 gives
                        // 2 because of the /90 band.
                        if (sqrt <= 40.0) {
                            steps = (int) (sqrt / 30.0);
                        } else if (sqrt > 40.0 && sqrt <= 140.0) {
                            steps = (int) (sqrt / 60.0);
                        } else if (sqrt > 140.0) {
                            steps = (int) (sqrt / 90.0);
                        }
                    } else {
                        steps = 0;
                    }
                    if (steps == 0) {
                        moving = 0;
                    }
                    if (moving != 0) {
                        int unused = 0;
                        boolean forward;
                        // isFacing picks the rolling direction; the angle is wrapped by 360 once
                        // it passes ±360.
                        if (forward = game.level.panels[launcher].collider.isFacing()) {
                            game.trackMeshes[game.level.panelVertexIndices[launcher]].angle += steps;
                            if (game.trackMeshes[game.level.panelVertexIndices[launcher]].angle > 360) {
                                game.trackMeshes[game.level.panelVertexIndices[launcher]].angle -= 360;
                            }
                        } else {
                            game.trackMeshes[game.level.panelVertexIndices[launcher]].angle -= steps;
                            if (game.trackMeshes[game.level.panelVertexIndices[launcher]].angle < -360) {
                                game.trackMeshes[game.level.panelVertexIndices[launcher]].angle += 360;
                            }
                        }
                    }
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(" Exception in Crate Rotation").append(ex).toString());
            game.debugLog = new StringBuffer().append(" 16 ").append(ex.toString()).toString();
            return;
        }
    }

    /**
     * Launchers push the ball and then every visible panel and every live slider. Each force is
     * computed twice: once to test that it is non-zero, and once to apply it.
     */
    public final void applyForces() {
        for (int launcher = 0; launcher < game.level.launcherTotal; launcher++) {
            if (activeParts[launcher]) {
                // The ball's boolean argument follows keyRepeat, which flipState toggles between 0
                // and 1.
                if (magnitude(game.level.launchers[launcher].computeForce(ballPos, keyRepeat == 1)) > 0) {
                    camera.dirty = true;
                    activeFlags[launcher] = true;
                    // When a launcher pushes the ball, allowed is cleared and the body is marked
                    // dirty.
                    allowed = false;
                    camera.applyImpulse(game.level.launchers[launcher].computeForce(ballPos, keyRepeat == 1));
                } else {
                    activeFlags[launcher] = false;
                }
            }
        }
        for (int launcher = 0; launcher < game.level.launcherTotal; launcher++) {
            for (int panel = 0; panel < game.level.panelTotal; panel++) {
                if (cellVisible[panel] && magnitude(game.level.launchers[launcher].computeForce(game.level.panels[panel].body.position, game.level.panels[panel].large)) > 0) {
                    game.level.panels[panel].body.dirty = true;
                    game.level.panels[panel].body.applyImpulse(game.level.launchers[launcher].computeForce(game.level.panels[panel].body.position, game.level.panels[panel].large));
                }
            }
        }
        for (int launcher = 0; launcher < game.level.launcherTotal; launcher++) {
            for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                if (alive[slider] && magnitude(game.level.launchers[launcher].computeForce(game.level.sliders[slider].body.position, game.level.sliders[slider].large)) > 0) {
                    game.level.sliders[slider].body.dirty = true;
                    game.level.sliders[slider].body.applyImpulse(game.level.launchers[launcher].computeForce(game.level.sliders[slider].body.position, game.level.sliders[slider].large));
                }
            }
        }
    }

    /**
     * For each pickup, checks whether the ball, a visible panel or a live slider touches it, and
     * fires its actor's group at most once.
     */
    public final void updateSwitches() {
        for (int stage = 0; stage < game.level.pickupTotal; stage++) {
            int hitCount = 0;
            boolean sliderHit = false;
            boolean panelHit = false;
            // The loop stops at the first visible panel that touches the pickup, leaving panelHit
            // true; hidden panels are skipped.
            for (int panel = 0; panel < game.level.panelTotal && (!cellVisible[panel] || !(panelHit = game.level.pickups[stage].touchedBy(game.level.panels[panel].collider))); panel++) {
            }
            // Same early-stop search for live sliders.
            for (int slider = 0; slider < game.level.sliderTotal && (!alive[slider] || !(sliderHit = game.level.pickups[stage].touchedBy(game.level.sliders[slider].collider))); slider++) {
            }
            boolean touching;
            if ((touching = game.level.pickups[stage].touchedBy(probe)) || sliderHit || panelHit) {
                // A latching actor can fire again after it is released; a non-latching actor's
                // fired flag is never cleared here, so it fires only once.
                if (level.actors[stage].latching) {
                    if (!level.actors[stage].latchFired) {
                        activateGroup(stage);
                        if (game.sfxOn) {
                            game.sounds[9].forcePlay = true;
                            game.sounds[9].play();
                            game.sounds[9].forcePlay = false;
                        }
                        level.actors[stage].latchFired = true;
                    }
                } else if (!level.actors[stage].fired) {
                    activateGroup(stage);
                    if (game.sfxOn) {
                        game.sounds[9].forcePlay = true;
                        game.sounds[9].play();
                        game.sounds[9].forcePlay = false;
                    }
                    level.actors[stage].fired = true;
                }
            }
            // A latching switch is released once nothing rests on it any more.
            if (!touching && !sliderHit && !panelHit && level.actors[stage].latching && level.actors[stage].latchFired) {
                deactivateGroup(stage);
                level.actors[stage].latchFired = false;
            }
        }
    }

    /**
     * Undoes a group: doors are triggered again, ropes become unfixed, and launchers are switched
     * off. Only the first matching kind among doors, ropes and launchers is handled.
     */
    public final void deactivateGroup(int group) {
        int unused = 0;
        int alias = group;
        blocksDone[group] = false;
        if (level.actors[alias].usesDoors) {
            for (int item = 0; item < level.actors[alias].doorIndices.length; item++) {
                game.level.doors[level.actors[alias].doorIndices[item]].trigger();
            }
        } else if (level.actors[alias].usesRopes) {
            for (int item = 0; item < level.actors[alias].ropeIndices.length; item++) {
                effects.setFixed(level.actors[alias].ropeIndices[item], false);
            }
        } else if (level.actors[alias].usesLaunchers) {
            for (int item = 0; item < level.actors[alias].launcherIndices.length; item++) {
                game.level.launchers[level.actors[alias].launcherIndices[item]].active = false;
            }
        }
    }

    /**
     * Activates a group of doors, ropes or launchers and records it as currentGroup. Only the
     * first kind the actor uses is handled.
     */
    public final void activateGroup(int group) {
        int unused = 0;
        int alias = group;
        blocksDone[group] = true;
        inTransition = false;
        if (level.actors[alias].usesDoors) {
            for (int item = 0; item < level.actors[alias].doorIndices.length; item++) {
                // A door is triggered only when it is not inside and is currently opening or
                // closing.
                if (!game.level.doors[level.actors[alias].doorIndices[item]].inside && (game.level.doors[level.actors[alias].doorIndices[item]].opening || game.level.doors[level.actors[alias].doorIndices[item]].closing)) {
                    game.level.doors[level.actors[alias].doorIndices[item]].trigger();
                }
            }
        } else if (level.actors[alias].usesRopes) {
            for (int item = 0; item < level.actors[alias].ropeIndices.length; item++) {
                effects.setFixed(level.actors[alias].ropeIndices[item], true);
            }
        } else if (level.actors[alias].usesLaunchers) {
            for (int item = 0; item < level.actors[alias].launcherIndices.length; item++) {
                game.level.launchers[level.actors[alias].launcherIndices[item]].active = true;
            }
        }
        this.currentGroup = group;
        // When cameraTarget2 is -1, frameCounter is set to 1 and the method returns before
        // bonusRound is set; otherwise bonusRound is set.
        if (cameraTarget2 == -1) {
            frameCounter = 1;
            return;
        }
        bonusRound = true;
    }

    /**
     * Doors push the ball, panels and sliders that overlap them. Any exception is logged and the
     * rest of the update is skipped.
     */
    public final void updateDoors() {
        try {
            for (int door = 0; door < game.level.doorTotal; door++) {
                if (game.level.doors[door].actor.intersectsBox(probe)) {
                    if (game.sfxOn) {
                        game.sounds[3].forcePlay = true;
                        game.sounds[3].play();
                        game.sounds[3].forcePlay = false;
                    }
                    // On level 23 the door's horizontal push on the ball is halved with integer
                    // division, so a value of 7 becomes 3; the vertical part is kept.
                    if (levelId != 23) {
                        camera.applyImpulse(game.level.doors[door].actor.computeChaseVelocity(probe, camera.velocity, false, game.level.doors[door].inside));
                    } else {
                        new Vector3D(0, 0, 0);
                        Object unused = null;
                        Vector3D target;
                        (target = game.level.doors[door].actor.computeChaseVelocity(probe, camera.velocity, false, game.level.doors[door].inside)).x = target.x * 1 / 2;
                        target.y = target.y;
                        target.z = target.z * 1 / 2;
                        camera.applyImpulse(target);
                    }
                } else if (game.level.doors[door].inside) {
                    game.level.doors[door].actor.resetPhase();
                }
                for (int panel = 0; panel < game.level.panelTotal; panel++) {
                    if (game.level.doors[door].actor.intersectsBox(game.level.panels[panel].collider)) {
                        game.level.panels[panel].body.applyImpulse(game.level.doors[door].actor.computeChaseVelocity(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, true, game.level.doors[door].inside));
                    }
                }
                for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                    if (game.level.doors[door].actor.intersectsBox(game.level.sliders[slider].collider)) {
                        game.level.sliders[slider].body.applyImpulse(game.level.doors[door].actor.computeChaseVelocity(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, true, game.level.doors[door].inside));
                    }
                }
            }
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("door exception").append(ex).toString());
            game.debugLog = new StringBuffer().append(" 17 ").append(ex.toString()).toString();
            return;
        }
    }

    /**
     * Each trigger flips state once when it is first touched. lightOn stays set until the probe
     * leaves, so standing on a trigger does not toggle it again every frame.
     */
    public final void updateToggles() {
        for (int trigger = 0; trigger < game.level.triggerTotal; trigger++) {
            int unused = 0;
            boolean touching;
            if ((touching = game.level.triggers[trigger].update(probe)) && !lightOn[trigger]) {
                flipState();
                arrowB.selectTexture(false);
                arrowB.update(game.level.triggers[trigger].position);
                arrowC.selectTexture(false);
                arrowC.update(game.level.triggers[trigger].position);
                armRight.selectTexture(false);
                armRight.update(game.level.triggers[trigger].position);
                lightOn[trigger] = true;
            } else if (!touching) {
                lightOn[trigger] = false;
            }
        }
    }

    /**
     * Toggles keyRepeat between 0 and 1, switching the body between release and accelerate. The
     * new value is mirrored in probe.kind.
     */
    public final void flipState() {
        if (game.sfxOn) {
            game.sounds[1].forcePlay = true;
            game.sounds[1].play();
            game.sounds[1].forcePlay = false;
        }
        if (keyRepeat == 0) {
            keyRepeat = 1;
            camera.release();
        } else {
            keyRepeat = 0;
            camera.accelerate();
        }
        probe.kind = (short) keyRepeat;
    }

    /**
     * Only visible panels and live sliders have their bodies synced.
     */
    public final void refreshObjects() {
        for (int panel = 0; panel < game.level.panelTotal; panel++) {
            if (cellVisible[panel]) {
                game.level.panels[panel].syncBody();
            }
        }
        for (int slider = 0; slider < game.level.sliderTotal; slider++) {
            if (alive[slider]) {
                game.level.sliders[slider].syncBody();
            }
        }
    }

    /**
     * Resolves ball-versus-panel and ball-versus-slider contacts, then panel-panel, slider-slider
     * and slider-panel contacts. In each pair the body whose horizontal speed, |x|+|z|, is greater
     * pushes the other.
     */
    public final void resolveCollisions() {
        for (int panel = 0; panel < game.level.panelTotal; panel++) {
            int hitLevel = 0;
            // cellLocked records which panels the ball is touching this frame.
            if (cellVisible[panel] && probe.intersectsBox(game.level.panels[panel].collider)) {
                cellLocked[panel] = true;
                for (int slider = 0; slider < game.level.sliderTotal; slider++) {
                    // Comparing a slider index with a panel index only skips the pair that shares
                    // the same number across the two arrays.
                    if (slider != panel && game.level.panels[panel].collider.intersectsBox(game.level.sliders[slider].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int other = 0; other < game.level.panelTotal; other++) {
                    if (other != panel && game.level.panels[panel].collider.intersectsBox(game.level.panels[other].collider)) {
                        hitLevel = 2;
                    }
                }
                // A door contact sets hitLevel to 1, and since it is checked last it overrides a
                // body contact of 2.
                for (int door = 0; door < game.level.doorTotal; door++) {
                    if (game.level.doors[door].actor.intersectsBox(game.level.panels[panel].collider)) {
                        hitLevel = 1;
                    }
                }
                // The faster of the two bodies pushes the other.
                int speedA = Math.abs(camera.velocity.x) + Math.abs(camera.velocity.z);
                int speedB = Math.abs(game.level.panels[panel].body.velocity.x) + Math.abs(game.level.panels[panel].body.velocity.z);
                // On equal speeds the ball takes the response; the panel is pushed only when it is
                // strictly faster.
                if (speedA >= speedB) {
                    camera.applyImpulse(game.level.panels[panel].collideWithSlide(probe, camera.velocity, hitLevel, keyRepeat == 1));
                }
                if (speedB > speedA) {
                    game.level.panels[panel].body.applyImpulse(probe.computeEvasion(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, hitLevel));
                    // computeEvasion leaves the ball's share in probe.offset, which is applied to
                    // the ball and then cleared so it is not applied twice.
                    camera.applyImpulse(probe.offset);
                    probe.offset.x = 0;
                    probe.offset.y = 0;
                    probe.offset.z = 0;
                }
                // hitType is cleared after its sound plays; without sfx it stays set. Panels map
                // types 1, 2 and 3 to sounds 6, 7 and 8.
                if (game.level.panels[panel].hitType != 0 && game.sfxOn) {
                    if (game.level.panels[panel].hitType == 1) {
                        game.sounds[6].forcePlay = true;
                        game.sounds[6].play();
                        game.sounds[6].forcePlay = false;
                        game.level.panels[panel].hitType = 0;
                    }
                    if (game.level.panels[panel].hitType == 2) {
                        game.sounds[7].forcePlay = true;
                        game.sounds[7].play();
                        game.sounds[7].forcePlay = false;
                        game.level.panels[panel].hitType = 0;
                    }
                    if (game.level.panels[panel].hitType == 3) {
                        game.sounds[8].forcePlay = true;
                        game.sounds[8].play();
                        game.sounds[8].forcePlay = false;
                        game.level.panels[panel].hitType = 0;
                    }
                }
            } else {
                cellLocked[panel] = false;
            }
        }
        for (int slider = 0; slider < game.level.sliderTotal; slider++) {
            int hitLevel = 0;
            // A live slider that keeps braking for 1000 ms in total has its body deactivated; the
            // counter restarts whenever it stops braking.
            if (game.level.sliders[slider].body.isBraking() && alive[slider]) {
                enemyStates[slider] += game.elapsedMs;
            } else {
                enemyStates[slider] = 0;
            }
            if (enemyStates[slider] >= 1000 && alive[slider]) {
                game.level.sliders[slider].body.active = false;
            }
            if (alive[slider] && probe.intersectsSphere(game.level.sliders[slider].collider)) {
                for (int other = 0; other < game.level.sliderTotal; other++) {
                    if (other != slider && game.level.sliders[slider].collider.intersectsSphere(game.level.sliders[other].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int panel = 0; panel < game.level.panelTotal; panel++) {
                    if (panel != slider && game.level.sliders[slider].collider.intersectsBox(game.level.panels[panel].collider)) {
                        hitLevel = 2;
                    }
                }
                for (int door = 0; door < game.level.doorTotal; door++) {
                    if (game.level.doors[door].actor.intersectsBox(game.level.sliders[slider].collider)) {
                        hitLevel = 1;
                    }
                }
                int speedA = Math.abs(camera.velocity.x) + Math.abs(camera.velocity.z);
                int speedB = Math.abs(game.level.sliders[slider].body.velocity.x) + Math.abs(game.level.sliders[slider].body.velocity.z);
                if (speedA >= speedB) {
                    camera.applyImpulse(game.level.sliders[slider].collide(probe, camera.velocity, hitLevel));
                }
                if (speedB > speedA) {
                    game.level.sliders[slider].body.applyImpulse(probe.computeEvasion(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, hitLevel));
                    camera.applyImpulse(probe.offset);
                    probe.offset.x = 0;
                    probe.offset.y = 0;
                    probe.offset.z = 0;
                }
                // Sliders map hitType 2 to sound 8 and hitType 3 to sound 7, the reverse of
                // panels.
                if (game.level.sliders[slider].hitType != 0 && game.sfxOn) {
                    if (game.level.sliders[slider].hitType == 1) {
                        game.sounds[6].forcePlay = true;
                        game.sounds[6].play();
                        game.sounds[6].forcePlay = false;
                        game.level.sliders[slider].hitType = 0;
                    }
                    if (game.level.sliders[slider].hitType == 2) {
                        game.sounds[8].forcePlay = true;
                        game.sounds[8].play();
                        game.sounds[8].forcePlay = false;
                        game.level.sliders[slider].hitType = 0;
                    }
                    if (game.level.sliders[slider].hitType == 3) {
                        game.sounds[7].forcePlay = true;
                        game.sounds[7].play();
                        game.sounds[7].forcePlay = false;
                        game.level.sliders[slider].hitType = 0;
                    }
                }
            }
        }
        // The probe phase is reset after all ball contacts have been handled.
        probe.resetPhase();
        // Each pair of panels is visited once, with other > panel. Equal speeds produce no
        // response. Only panel, the lower index, is checked for visibility.
        for (int panel = 0; panel < game.level.panelTotal - 1; panel++) {
            int hitLevel = 0;
            if (cellVisible[panel]) {
                for (int other = panel + 1; other < game.level.panelTotal; other++) {
                    if (game.level.panels[panel].collider.intersectsBox(game.level.panels[other].collider)) {
                        int speedA = Math.abs(game.level.panels[panel].body.velocity.x) + Math.abs(game.level.panels[panel].body.velocity.z);
                        int speedB = Math.abs(game.level.panels[other].body.velocity.x) + Math.abs(game.level.panels[other].body.velocity.z);
                        if (speedA > speedB) {
                            // The door test is made on the body that is being collided against.
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].actor.intersectsBox(game.level.panels[other].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.panels[panel].body.applyImpulse(game.level.panels[other].collideWithSlide(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, hitLevel, game.level.panels[panel].large));
                        } else if (speedB > speedA) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].actor.intersectsBox(game.level.panels[panel].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.panels[other].body.applyImpulse(game.level.panels[panel].collideWithSlide(game.level.panels[other].collider, game.level.panels[other].body.velocity, hitLevel, game.level.panels[other].large));
                        }
                    }
                }
            }
        }
        // Slider pairs are handled the same way as panel pairs, using sphere overlap.
        for (int slider = 0; slider < game.level.sliderTotal - 1; slider++) {
            int hitLevel = 0;
            if (alive[slider]) {
                for (int other = slider + 1; other < game.level.sliderTotal; other++) {
                    if (game.level.sliders[slider].collider.intersectsSphere(game.level.sliders[other].collider)) {
                        int speedA = Math.abs(game.level.sliders[slider].body.velocity.x) + Math.abs(game.level.sliders[slider].body.velocity.z);
                        int speedB = Math.abs(game.level.sliders[other].body.velocity.x) + Math.abs(game.level.sliders[other].body.velocity.z);
                        if (speedA > speedB) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].actor.intersectsBox(game.level.sliders[other].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.sliders[slider].body.applyImpulse(game.level.sliders[other].collide(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, hitLevel));
                        } else if (speedB > speedA) {
                            for (int door = 0; door < game.level.doorTotal; door++) {
                                if (game.level.doors[door].actor.intersectsBox(game.level.sliders[slider].collider)) {
                                    hitLevel = 1;
                                }
                            }
                            game.level.sliders[other].body.applyImpulse(game.level.sliders[slider].collide(game.level.sliders[other].collider, game.level.sliders[other].body.velocity, hitLevel));
                        }
                    }
                }
            }
        }
        // In slider-panel contacts hitLevel is always 0, and the boolean passed to
        // collideWithSlide is fixed by which side pushes.
        for (int slider = 0; slider < game.level.sliderTotal; slider++) {
            if (alive[slider]) {
                for (int panel = 0; panel < game.level.panelTotal; panel++) {
                    if (game.level.sliders[slider].collider.intersectsBox(game.level.panels[panel].collider)) {
                        int absA = Math.abs(game.level.sliders[slider].body.velocity.x) + Math.abs(game.level.sliders[slider].body.velocity.z);
                        int absB = Math.abs(game.level.panels[panel].body.velocity.x) + Math.abs(game.level.panels[panel].body.velocity.z);
                        if (absA > absB) {
                            game.level.sliders[slider].body.applyImpulse(game.level.panels[panel].collideWithSlide(game.level.sliders[slider].collider, game.level.sliders[slider].body.velocity, 0, true));
                        } else if (absB > absA) {
                            game.level.panels[panel].body.applyImpulse(game.level.sliders[slider].collideWithSlide(game.level.panels[panel].collider, game.level.panels[panel].body.velocity, 0, false));
                        }
                    }
                }
            }
        }
    }

}
