package app;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class CollisionChecker implements Screen {
    // ── State flags ───────────────────────────────────────────────────────
    int bonusCount = 0;
    int phase;
    boolean active2 = false;
    boolean visible2;

    // ── Per-element results of the triangle checks ────────────────────────
    boolean[]    barrierActive; // Per gate in level.gates: lies inside the checked area
    boolean[]    activeParts;   // Per launcher in game.level.launchers: lies inside the checked area
    boolean[]    bulletActive;  // Per actor in bullets: lies inside the checked area
    Actor[]      bullets;       // Actors checked against the area, level.pointCount of them
    boolean[]    doneFlags;     // Per loader vertex: lies inside the checked area
    RopeSimulator effects;      // Supplies the positions of type-14 elements

    // ── Orientation ───────────────────────────────────────────────────────
    public static int cameraMode; // Orientation of the checked area: 0, 1024, 2048 or 3072

    // ── Shared object references ──────────────────────────────────────────
    GameCanvas game;
    public template.StageData level;

    // Second selector, together with cameraMode, for the four-triangle check
    int cameraTarget2;

    // ── Positions ─────────────────────────────────────────────────────────
    Vector3D anchor;     // Passed to every triangle test
    Vector3D ballStart;  // Centre around which the triangles are built

    // ── Triangle corner offsets ───────────────────────────────────────────
    int cameraMinX;
    int cameraMinY;
    int cameraMaxX;
    int cameraMaxY;

    // Selects the four-triangle check instead of the two-triangle one
    boolean isCollected;

    int fadeAlpha = 0;      // Last value passed to handleKey
    int animationSpeed = 9; // Factor in one corner offset of orientation 2048

    // ── Running indices while scanning the loader's elements ──────────────
    int blinkTimer;  // Index into effects.segments
    int edgeEnd;     // Index into game.level.sliders
    int bounceTimer; // Index into game.level.panels

    /**
     * Computes the Euclidean magnitude of a 3D vector.
     * @param v The Vector3D to measure
     * @return  The distance from the origin as an int
     */
    public final int magnitude(Vector3D v) {
        // The result is truncated toward zero. For example, (3, 4, 0) gives 5 and (1, 1, 1) gives
        // 1, not 1.73. The squares and their sum are computed in int. Each component must stay
        // within about 26754 in magnitude, or the sum of the three squares can exceed the int
        // range.
        return (int)Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
    }

    /**
     * Builds triangles around ballStart for the current orientation and flags every
     * vertex, actor, launcher and gate that lies inside one of them.
     */
    public final void updateTriangles() {
        // One scratch vector is reused for every element. Each check reads it before the next
        // element overwrites it.
        Vector3D vertex = new Vector3D(0, 0, 0);
        
        // These indices are reset on every call. Each loader element of type 21/22, 16/17 or 14
        // uses the next entry of panels, sliders or effects.segments, in order. So those arrays
        // must hold the elements in the same order as the loader, with at least as many entries as
        // there are loader elements of each type.
        blinkTimer    = 0;
        edgeEnd   = 0;
        bounceTimer = 0;
        
        // The two branches build the same result arrays. Only the number and shape of the
        // triangles differ.
        if (!isCollected) {
            Vector3D[] localTriangle1 = new Vector3D[3];
            Vector3D[] localTriangle2 = new Vector3D[3];
            for (int i = 0; i < 3; i++) {
                localTriangle1[i] = new Vector3D(0, 0, 0);
                localTriangle2[i] = new Vector3D(0, 0, 0);
            }
            
            // Triangle corners for the current orientation
            
            if (cameraMode == 0) {
                // In orientation 0, cameraMinX/cameraMinY place the near edge and
                // cameraMaxX/cameraMaxY the far edge. The two triangles share the diagonal from
                // corner 0 to the far corner.
                localTriangle1[0].x = ballStart.x - cameraMinY;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z + cameraMinX;
                
                localTriangle1[1].x = ballStart.x + cameraMinY;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z + cameraMinX;
                
                localTriangle1[2].x = ballStart.x + cameraMaxY;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z - cameraMaxX;
                
                localTriangle2[0].x = ballStart.x - cameraMinY;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z + cameraMinX;
                
                localTriangle2[1].x = ballStart.x + cameraMaxY;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z - cameraMaxX;
                
                localTriangle2[2].x = ballStart.x - cameraMaxY;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z - cameraMaxX;
            }
            else if (cameraMode == 1024) {
                // Orientation 1024 uses the offsets of orientation 0 with the x and z roles
                // swapped, so the near edge runs along z.
                localTriangle1[0].x = ballStart.x - cameraMinX;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z - cameraMinY;
                
                localTriangle1[1].x = ballStart.x - cameraMinX;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z + cameraMinY;
                
                localTriangle1[2].x = ballStart.x + cameraMaxX;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z + cameraMaxY;
                
                localTriangle2[0].x = ballStart.x - cameraMinX;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z - cameraMinY;
                
                localTriangle2[1].x = ballStart.x + cameraMaxX;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z + cameraMaxY;
                
                localTriangle2[2].x = ballStart.x + cameraMaxX;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z - cameraMaxY;
            }
            else if (cameraMode == 2048) {
                // Orientation 2048 places the near edge on the negative z side, mirroring
                // orientation 0.
                localTriangle1[0].x = ballStart.x - cameraMinY;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z - cameraMinX;
                
                localTriangle1[1].x = ballStart.x + cameraMinY;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z - cameraMinX;
                
                // This corner uses 2000 * animationSpeed instead of cameraMaxY. With
                // animationSpeed = 9 it lies 18000 units along x.
                localTriangle1[2].x = ballStart.x + 2000 * animationSpeed;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z + cameraMaxX;
                
                localTriangle2[0].x = ballStart.x - cameraMinY;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z - cameraMinX;
                
                localTriangle2[1].x = ballStart.x + cameraMaxY;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z + cameraMaxX;
                
                localTriangle2[2].x = ballStart.x - cameraMaxY;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z + cameraMaxX;
            }
            else if (cameraMode == 3072) {
                // Orientation 3072 mirrors orientation 1024 along x.
                localTriangle1[0].x = ballStart.x + cameraMinX;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z - cameraMinY;
                
                localTriangle1[1].x = ballStart.x + cameraMinX;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z + cameraMinY;
                
                localTriangle1[2].x = ballStart.x - cameraMaxX;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z + cameraMaxY;
                
                localTriangle2[0].x = ballStart.x + cameraMinX;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z - cameraMinY;
                
                localTriangle2[1].x = ballStart.x - cameraMaxX;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z + cameraMaxY;
                
                localTriangle2[2].x = ballStart.x - cameraMaxX;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z - cameraMaxY;
            }
            
            // Check every loader element; the triangles take the element's height
            for (int i = 0; i < loader.vertexCount; i++) {
                // Types 21 and 22 take their position from the next panel body, not from
                // loader.vertices.
                if (loader.types[i] == 21 || loader.types[i] == 22) {
                    vertex.y = game.level.panels[bounceTimer].body.position.y;
                    vertex.x = game.level.panels[bounceTimer].body.position.x;
                    vertex.z = game.level.panels[bounceTimer].body.position.z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                    
                    bounceTimer++;
                }
                else if (loader.types[i] == 16 || loader.types[i] == 17) {
                    vertex.y = game.level.sliders[edgeEnd].body.position.y;
                    vertex.x = game.level.sliders[edgeEnd].body.position.x;
                    vertex.z = game.level.sliders[edgeEnd].body.position.z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                    
                    edgeEnd++;
                }
                else if (loader.types[i] == 14) {
                    vertex.y = effects.segments[blinkTimer].point.y;
                    vertex.x = effects.segments[blinkTimer].point.x;
                    vertex.z = effects.segments[blinkTimer].point.z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                    
                    blinkTimer++;
                }
                else {
                    vertex.y = loader.vertices[i].y;
                    vertex.x = loader.vertices[i].x;
                    vertex.z = loader.vertices[i].z;
                    
                    localTriangle1[0].y = vertex.y;
                    localTriangle1[1].y = vertex.y;
                    localTriangle1[2].y = vertex.y;
                }
                
                // The element counts as inside when either triangle contains it. doneFlags needs
                // at least loader.vertexCount entries, and every entry is overwritten on each
                // call.
                doneFlags[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, anchor) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle2, anchor);
            }
            
            // bullets, bulletActive, activeParts and barrierActive must be at least as long as the
            // counts that bound these loops.
            for (int i = 0; i < level.pointCount; i++) {
                bulletActive[i] = GameCanvas.isInsideTriangle(bullets[i].position, localTriangle1, anchor) ||
                              GameCanvas.isInsideTriangle(bullets[i].position, localTriangle2, anchor);
            }
            for (int i = 0; i < game.level.launcherTotal; i++) {
                activeParts[i] = GameCanvas.isInsideTriangle(game.level.launchers[i].hitGoal, localTriangle1, anchor) ||
                             GameCanvas.isInsideTriangle(game.level.launchers[i].hitGoal, localTriangle2, anchor);
            }
            for (int i = 0; i < level.gateCount; i++) {
                barrierActive[i] = GameCanvas.isInsideTriangle(level.gates[i], localTriangle1, anchor) ||
                               GameCanvas.isInsideTriangle(level.gates[i], localTriangle2, anchor);
            }
        }
        else if (isCollected) {
            // Four triangles, chosen by cameraMode and cameraTarget2
            Vector3D[] localTriangle1 = new Vector3D[3];
            Vector3D[] localTriangle2 = new Vector3D[3];
            Vector3D[] localTriangle3 = new Vector3D[3];
            Vector3D[] localTriangle4 = new Vector3D[3];
            for (int i = 0; i < 3; i++) {
                localTriangle1[i] = new Vector3D(0, 0, 0);
                localTriangle2[i] = new Vector3D(0, 0, 0);
                localTriangle3[i] = new Vector3D(0, 0, 0);
                localTriangle4[i] = new Vector3D(0, 0, 0);
            }
            
            // These four blocks are independent ifs. Each pairs one orientation with cameraTarget2
            // == 0 and the orientation one step lower with cameraTarget2 == 1. For example, 1024/0
            // and 0/1 build the same triangles. If cameraTarget2 is not 0 or 1, or cameraMode is
            // not a listed value, all corners stay at (0, 0, 0).
            if ((cameraMode == 1024 && cameraTarget2 == 0) || (cameraMode == 0 && cameraTarget2 == 1)) {
                localTriangle1[0].x = ballStart.x - cameraMinX;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z + cameraMinY;
                
                localTriangle1[1].x = ballStart.x + cameraMinX;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z + cameraMinY;
                
                localTriangle1[2].x = ballStart.x + cameraMaxY;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z - cameraMaxX;
                
                localTriangle2[0].x = ballStart.x - cameraMinX;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z + cameraMinY;
                
                localTriangle2[1].x = ballStart.x + cameraMaxY;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z - cameraMaxX;
                
                localTriangle2[2].x = ballStart.x - cameraMaxY;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z - cameraMaxX;
                
                localTriangle3[0].x = ballStart.x - cameraMinY;
                localTriangle3[0].y = ballStart.y;
                localTriangle3[0].z = ballStart.z - cameraMinX;
                
                localTriangle3[1].x = ballStart.x - cameraMinY;
                localTriangle3[1].y = ballStart.y;
                localTriangle3[1].z = ballStart.z + cameraMinX;
                
                localTriangle3[2].x = ballStart.x + cameraMaxX;
                localTriangle3[2].y = ballStart.y;
                localTriangle3[2].z = ballStart.z + cameraMaxY;
                
                localTriangle4[0].x = ballStart.x - cameraMinY;
                localTriangle4[0].y = ballStart.y;
                localTriangle4[0].z = ballStart.z - cameraMinY;
                
                localTriangle4[1].x = ballStart.x + cameraMaxX;
                localTriangle4[1].y = ballStart.y;
                localTriangle4[1].z = ballStart.z + cameraMaxY;
                
                localTriangle4[2].x = ballStart.x + cameraMaxX;
                localTriangle4[2].y = ballStart.y;
                localTriangle4[2].z = ballStart.z - cameraMaxY;
            }
            
            // This block covers 2048 with cameraTarget2 0 and 1024 with cameraTarget2 1.
            if ((cameraMode == 2048 && cameraTarget2 == 0) || (cameraMode == 1024 && cameraTarget2 == 1)) {
                localTriangle1[0].x = ballStart.x - cameraMinY;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z - cameraMinX;
                
                localTriangle1[1].x = ballStart.x - cameraMinY;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z + cameraMinX;
                
                localTriangle1[2].x = ballStart.x + cameraMaxX;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z + cameraMaxY;
                
                localTriangle2[0].x = ballStart.x - cameraMinY;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z - cameraMinY;
                
                localTriangle2[1].x = ballStart.x + cameraMaxX;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z + cameraMaxY;
                
                localTriangle2[2].x = ballStart.x + cameraMaxX;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z - cameraMaxY;
                
                localTriangle3[0].x = ballStart.x - cameraMinX;
                localTriangle3[0].y = ballStart.y;
                localTriangle3[0].z = ballStart.z - cameraMinY;
                
                localTriangle3[1].x = ballStart.x + cameraMinX;
                localTriangle3[1].y = ballStart.y;
                localTriangle3[1].z = ballStart.z - cameraMinY;
                
                localTriangle3[2].x = ballStart.x + cameraMaxY;
                localTriangle3[2].y = ballStart.y;
                localTriangle3[2].z = ballStart.z + cameraMaxX;
                
                localTriangle4[0].x = ballStart.x - cameraMinX;
                localTriangle4[0].y = ballStart.y;
                localTriangle4[0].z = ballStart.z - cameraMinY;
                
                localTriangle4[1].x = ballStart.x + cameraMaxY;
                localTriangle4[1].y = ballStart.y;
                localTriangle4[1].z = ballStart.z + cameraMaxX;
                
                localTriangle4[2].x = ballStart.x - cameraMaxY;
                localTriangle4[2].y = ballStart.y;
                localTriangle4[2].z = ballStart.z + cameraMaxX;
            }
            
            // This block covers 3072 with cameraTarget2 0 and 2048 with cameraTarget2 1.
            if ((cameraMode == 3072 && cameraTarget2 == 0) || (cameraMode == 2048 && cameraTarget2 == 1)) {
                localTriangle1[0].x = ballStart.x - cameraMinX;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z - cameraMinY;
                
                localTriangle1[1].x = ballStart.x + cameraMinX;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z - cameraMinY;
                
                localTriangle1[2].x = ballStart.x + cameraMaxY;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z + cameraMaxX;
                
                localTriangle2[0].x = ballStart.x - cameraMinX;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z - cameraMinY;
                
                localTriangle2[1].x = ballStart.x + cameraMaxY;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z + cameraMaxX;
                
                localTriangle2[2].x = ballStart.x - cameraMaxY;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z + cameraMaxX;
                
                localTriangle3[0].x = ballStart.x + cameraMinY;
                localTriangle3[0].y = ballStart.y;
                localTriangle3[0].z = ballStart.z - cameraMinX;
                
                localTriangle3[1].x = ballStart.x + cameraMinY;
                localTriangle3[1].y = ballStart.y;
                localTriangle3[1].z = ballStart.z + cameraMinX;
                
                localTriangle3[2].x = ballStart.x - cameraMaxX;
                localTriangle3[2].y = ballStart.y;
                localTriangle3[2].z = ballStart.z + cameraMaxY;
                
                localTriangle4[0].x = ballStart.x + cameraMinY;
                localTriangle4[0].y = ballStart.y;
                localTriangle4[0].z = ballStart.z - cameraMinY;
                
                localTriangle4[1].x = ballStart.x - cameraMaxX;
                localTriangle4[1].y = ballStart.y;
                localTriangle4[1].z = ballStart.z + cameraMaxY;
                
                localTriangle4[2].x = ballStart.x - cameraMaxX;
                localTriangle4[2].y = ballStart.y;
                localTriangle4[2].z = ballStart.z - cameraMaxY;
            }
            
            // This block covers 0 with cameraTarget2 0 and 3072 with cameraTarget2 1. Its corners
            // match the 3072/0 block for triangles 3 and 4 and the 1024/0 block for triangles 1
            // and 2.
            if ((cameraMode == 0 && cameraTarget2 == 0) || (cameraMode == 3072 && cameraTarget2 == 1)) {
                localTriangle1[0].x = ballStart.x - cameraMinX;
                localTriangle1[0].y = ballStart.y;
                localTriangle1[0].z = ballStart.z + cameraMinY;
                
                localTriangle1[1].x = ballStart.x + cameraMinX;
                localTriangle1[1].y = ballStart.y;
                localTriangle1[1].z = ballStart.z + cameraMinY;
                
                localTriangle1[2].x = ballStart.x + cameraMaxY;
                localTriangle1[2].y = ballStart.y;
                localTriangle1[2].z = ballStart.z - cameraMaxX;
                
                localTriangle2[0].x = ballStart.x - cameraMinX;
                localTriangle2[0].y = ballStart.y;
                localTriangle2[0].z = ballStart.z + cameraMinY;
                
                localTriangle2[1].x = ballStart.x + cameraMaxY;
                localTriangle2[1].y = ballStart.y;
                localTriangle2[1].z = ballStart.z - cameraMaxX;
                
                localTriangle2[2].x = ballStart.x - cameraMaxY;
                localTriangle2[2].y = ballStart.y;
                localTriangle2[2].z = ballStart.z - cameraMaxX;
                
                localTriangle3[0].x = ballStart.x + cameraMinY;
                localTriangle3[0].y = ballStart.y;
                localTriangle3[0].z = ballStart.z - cameraMinX;
                
                localTriangle3[1].x = ballStart.x + cameraMinY;
                localTriangle3[1].y = ballStart.y;
                localTriangle3[1].z = ballStart.z + cameraMinX;
                
                localTriangle3[2].x = ballStart.x - cameraMaxX;
                localTriangle3[2].y = ballStart.y;
                localTriangle3[2].z = ballStart.z + cameraMaxY;
                
                localTriangle4[0].x = ballStart.x + cameraMinY;
                localTriangle4[0].y = ballStart.y;
                localTriangle4[0].z = ballStart.z - cameraMinY;
                
                localTriangle4[1].x = ballStart.x - cameraMaxX;
                localTriangle4[1].y = ballStart.y;
                localTriangle4[1].z = ballStart.z + cameraMaxY;
                
                localTriangle4[2].x = ballStart.x - cameraMaxX;
                localTriangle4[2].y = ballStart.y;
                localTriangle4[2].z = ballStart.z - cameraMaxY;
            }
            
            // Each type draws from the same shared arrays and running indices as in the
            // two-triangle check.
            for (int i = 0; i < loader.vertexCount; i++) {
                if (loader.types[i] == 21 || loader.types[i] == 22) {
                    vertex.y = game.level.panels[bounceTimer].body.position.y;
                    vertex.x = game.level.panels[bounceTimer].body.position.x;
                    vertex.z = game.level.panels[bounceTimer].body.position.z;
                    bounceTimer++;
                }
                else if (loader.types[i] == 16 || loader.types[i] == 17) {
                    vertex.y = game.level.sliders[edgeEnd].body.position.y;
                    vertex.x = game.level.sliders[edgeEnd].body.position.x;
                    vertex.z = game.level.sliders[edgeEnd].body.position.z;
                    edgeEnd++;
                }
                else if (loader.types[i] == 14) {
                    vertex.y = effects.segments[blinkTimer].point.y;
                    vertex.x = effects.segments[blinkTimer].point.x;
                    vertex.z = effects.segments[blinkTimer].point.z;
                    blinkTimer++;
                }
                else {
                    vertex.y = loader.vertices[i].y;
                    vertex.x = loader.vertices[i].x;
                    vertex.z = loader.vertices[i].z;
                }
                
                // All four triangles take the element's height
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                // The element is inside when any of the four triangles contains it. Evaluation
                // stops at the first match.
                doneFlags[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, anchor) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle3, anchor) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle2, anchor) ||
                         GameCanvas.isInsideTriangle(vertex, localTriangle4, anchor);
            }
            
            // Each position is copied into the scratch vector so the same height can be applied to
            // all four triangles before the test.
            for (int i = 0; i < level.pointCount; i++) {
                vertex.y = bullets[i].position.y;
                vertex.x = bullets[i].position.x;
                vertex.z = bullets[i].position.z;
                
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                bulletActive[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, anchor) ||
                              GameCanvas.isInsideTriangle(vertex, localTriangle3, anchor) ||
                              GameCanvas.isInsideTriangle(vertex, localTriangle2, anchor) ||
                              GameCanvas.isInsideTriangle(vertex, localTriangle4, anchor);
            }
            
            for (int i = 0; i < game.level.launcherTotal; i++) {
                vertex.y = game.level.launchers[i].hitGoal.y;
                vertex.x = game.level.launchers[i].hitGoal.x;
                vertex.z = game.level.launchers[i].hitGoal.z;
                
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                activeParts[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, anchor) ||
                             GameCanvas.isInsideTriangle(vertex, localTriangle3, anchor) ||
                             GameCanvas.isInsideTriangle(vertex, localTriangle2, anchor) ||
                             GameCanvas.isInsideTriangle(vertex, localTriangle4, anchor);
            }
            
            for (int i = 0; i < level.gateCount; i++) {
                vertex.y = level.gates[i].y;
                vertex.x = level.gates[i].x;
                vertex.z = level.gates[i].z;
                
                localTriangle1[0].y = vertex.y;
                localTriangle1[1].y = vertex.y;
                localTriangle1[2].y = vertex.y;
                localTriangle3[0].y = vertex.y;
                localTriangle3[1].y = vertex.y;
                localTriangle3[2].y = vertex.y;
                localTriangle2[0].y = vertex.y;
                localTriangle2[1].y = vertex.y;
                localTriangle2[2].y = vertex.y;
                localTriangle4[0].y = vertex.y;
                localTriangle4[1].y = vertex.y;
                localTriangle4[2].y = vertex.y;
                
                barrierActive[i] = GameCanvas.isInsideTriangle(vertex, localTriangle1, anchor) ||
                               GameCanvas.isInsideTriangle(vertex, localTriangle3, anchor) ||
                               GameCanvas.isInsideTriangle(vertex, localTriangle2, anchor) ||
                               GameCanvas.isInsideTriangle(vertex, localTriangle4, anchor);
            }
        }
    }

    /**
     * Stores the given value and moves the menu selection down or up when the
     * matching key is held, then clears that key.
     * @param k  Value stored in fadeAlpha
     */
    public final void handleKey(int k) {
        // The value is stored before the key checks, so it is recorded even when no key is held.
        fadeAlpha = k;
        
        // Down is checked first, so when both keys are held, only the down move happens in this
        // call.
        if (game.isKeyHeld((int) GameCanvas.keyDown)) {
            try {
                // The layout is marked as changed even when no menu is present.
                game.menuLayout.changed = true;
                
                if (game.menuLayout.menu != null) {
                    game.menuLayout.menu.moveDown();
                }
                
                // Clearing the key makes one press move the selection one step. The clear sits
                // inside the try, so it is skipped if moveDown throws.
                game.keyStates[GameCanvas.keyDown] = false;
            }
            catch (Exception e) {
                // Failures are only logged here. The error text is also kept in game.debugLog,
                // tagged 18 for down and 19 for up.
                System.out.println("  Down display " + e.toString());
                game.debugLog = " 18 " + e.toString();
                e.printStackTrace();
            }
        }
        else if (game.isKeyHeld((int) GameCanvas.keyUp)) {
            game.menuLayout.changed = true;
            try {
                if (game.menuLayout.menu != null) {
                    game.menuLayout.menu.moveUp();
                }
            }
            catch (Exception e2) {
                System.out.println("  Up display " + e2.toString());
                game.debugLog = " 19 " + e2.toString();
                e2.printStackTrace();
            }
            // Unlike the down branch, the up key is cleared after the try, so it is cleared even
            // when moveUp throws.
            game.keyStates[GameCanvas.keyUp] = false;
        }
    }

}
