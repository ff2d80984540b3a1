/*
 * Builds rail polylines for the current level from the static piece data in LevelLoader, then uses
 * them each frame to snap a RigidBody onto a rail and carry it from vertex to vertex. The
 * constructor calls loadPieces, which positions every straight, curve, cross and switch piece and
 * then calls populateRails to fix the per-level rail layout; buildRailVertices then flattens those
 * pieces into railVertices and frees them. Per frame, update tries checkEndProximity and
 * checkMidProximity while the body is off a rail, and calls steer once it is on one. The fields
 * currentIndex, travelDirection, pointA, pointB and railDirection are shared by alignToRail,
 * measureSide, advance and steer, so each must see the values the previous one left.
 */
package template;

import app.CollisionChecker;
import app.LevelLoader;
import app.RigidBody;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class RailTrack {

    /**
     * Number of pieces kept by loadPieces; if it stays zero the constructor never builds
     * railVertices.
     */
    int pieceCount;
    int straightCount;
    int crossCount;
    int curveCount;
    int switchCount;
    /**
     * Number of entries in rails; populateRails sets it to 0 for levels it does not list, which
     * makes every proximity loop run zero times.
     */
    int railCount;
    /**
     * Heading in degrees of the piece being positioned, read from LevelLoader.yaws and compared
     * against narrow windows around 0/360, 90, 180 and 270.
     */
    int yaw;
    int vertexCount;
    /**
     * Scratch reference: during loadPieces it aliases a LevelLoader vertex, during
     * buildRailVertices a piece vertex, so writes through it change those objects.
     */
    public Vector3D currentPoint;
    public Vector3D tempPoint;
    public AffineTrans rotation;
    /**
     * Static, so every instance shares it and each constructor overwrites it; loadPieces and
     * populateRails branch on it.
     */
    public static int level;
    /**
     * Travel sense along the attached rail: 1 moves toward higher vertex indices, -1 toward lower,
     * 0 before any attachment.
     */
    int travelDirection;
    /**
     * Shift amount for shift and multiplier for toFixed; changing it rescales both the piece
     * offsets and the height lift together.
     */
    int scale = 8;

    /**
     * Per-kind pieces filled by loadPieces in LevelLoader order, consumed in that same order by
     * buildRailVertices, then disposed and cleared there.
     */
    Vector3DPair[] straights;
    CurvePiece[] curves;
    CrossPiece[] crosses;
    SwitchPiece[] switches;

    /**
     * Piece-local vertex offsets in fixed-point units, added (after any rotation) to each piece's
     * anchor; they are nulled once railVertices exists.
     */
    Vector3D[] curveOffsets;
    Vector3D[] switchOffsets;
    Vector3D[] crossOffsets;
    Vector3D[] straightOffsets;
    /**
     * One entry per rail: its inclusive vertex range in railVertices and the piece codes that make
     * it up, set by populateRails.
     */
    IndexTable[] rails;
    /**
     * Flat vertex list for all rails, in rail order then piece order; rails[i].firstVertex and
     * lastVertex index into it.
     */
    Vector3D[] railVertices;

    /**
     * Index of the vertex at the start of the current segment; the body travels between
     * currentIndex and currentIndex + 1.
     */
    public int currentIndex = 0;
    public boolean onRail = false;
    /**
     * Endpoints captured by alignToRail (the body position and a rail vertex); measureSide reuses
     * them later to get the segment direction.
     */
    public Vector3D pointA = new Vector3D(0, 0, 0);
    public Vector3D pointB = new Vector3D(0, 0, 0);
    /**
     * Unit vector (length 4096) set by alignToRail; steer compares input directions against it. It
     * is replaced by a new object on each alignment.
     */
    public Vector3D railDirection = new Vector3D(0, 0, 0);
    /**
     * Inclusive vertex bounds of the attached rail; advance detaches the body when it passes
     * either one.
     */
    public int railStart = 0;
    public int railEnd = 0;
    /**
     * Horizontal distances to a rail's last and first vertex, recomputed per rail inside
     * checkEndProximity; the end distance is truncated to int.
     */
    public int endDistance = 0;
    /**
     * Latches set when the grounded body enters a 450 to 545 unit ring around a rail end;
     * attachment at that end requires the latch.
     */
    public boolean nearEnd = false;
    public double startDistance = 0.0;
    public boolean nearStart = false;

    /**
     * Order matters: the offset tables must exist before loadPieces reads them, and
     * buildRailVertices nulls them afterwards, so neither can be run again on this instance.
     */
    public RailTrack(int levelNumber, LevelLoader loader) {
        pieceCount = 0;
        level = levelNumber;
        straightCount = 0;
        crossCount = 0;
        curveCount = 0;
        switchCount = 0;
        yaw = 0;
        travelDirection = 0;
        rotation = new AffineTrans();
        currentPoint = new Vector3D(0, 0, 0);
        tempPoint = new Vector3D(0, 0, 0);
        // Each offset is scaled by toFixed; for example toFixed(43.92353) = (int)(8 * 4096 *
        // 43.92353 / 500) = 2878.
        curveOffsets = new Vector3D[] {
            new Vector3D(-1 * toFixed(43.92353D), 0, toFixed(47.4041D)), new Vector3D(-1 * toFixed(30.508D), 0, toFixed(5.77713D)),
            new Vector3D(-1 * toFixed(0.20344D), 0, -1 * toFixed(27.06317D)), new Vector3D(toFixed(45.47762D), 0, -1 * toFixed(42.02317D))
        };
        switchOffsets = new Vector3D[] {
            new Vector3D(-1 * toFixed(43.92353D), toFixed(12.6D), toFixed(46.041D)),
            new Vector3D(-1 * toFixed(30.508D), toFixed(5.0D), toFixed(5.77713D)),
            new Vector3D(-1 * toFixed(0.20344D), -1 * toFixed(5.0D), -1 * toFixed(27.06317D)),
            new Vector3D(toFixed(43.87762D), -1 * toFixed(12.6D), -1 * toFixed(44.02317D))
        };
        crossOffsets = new Vector3D[] {
            new Vector3D(-1 * toFixed(42.92353D), -1 * toFixed(12.6D), toFixed(44.041D)),
            new Vector3D(-1 * toFixed(30.508D), -1 * toFixed(5.0D), toFixed(5.77713D)),
            new Vector3D(-1 * toFixed(0.20344D), toFixed(5.0D), -1 * toFixed(27.06317D)),
            new Vector3D(toFixed(43.47762D), toFixed(12.6D), -1 * toFixed(44.02317D))
        };
        straightOffsets = new Vector3D[] {
            new Vector3D(-1 * toFixed(0.82563D), 0, toFixed(40.9927D)), new Vector3D(-1 * toFixed(0.82563D), 0, -1 * toFixed(41.9122D))
        };
        // Any failure is printed and swallowed, leaving railVertices null or partly filled.
        try {
            loadPieces(loader);
            // With no pieces railVertices stays null, so a level that populateRails still lists
            // would fail inside the caught proximity checks.
            if (pieceCount != 0) {
                buildRailVertices();
            }
        } catch (Exception exception) {
            System.out.println((new StringBuffer(" rail generate  vertices")).append(exception).toString());
        }
    }

    /**
     * Flattens the positioned pieces into railVertices by walking each rail's pieceTypes in order
     * and taking the next unused piece of that kind, so the per-level codes must list pieces in
     * the same order LevelLoader supplied them. Even codes reverse the piece's vertex order before
     * copying. Afterwards it releases the offset tables and all pieces.
     */
    public void buildRailVertices() {
        // Two vertices per straight and four per curve, cross or switch; for level 1 that is 1 * 2
        // + 2 * 4 = 10.
        int total = straightCount * 2 + curveCount * 4 + crossCount * 4 + switchCount * 4;
        railVertices = new Vector3D[total];
        try {
            vertexCount = total;
            // Every slot gets its own vector so copy can write values into it rather than sharing
            // the piece vertices, which are disposed below.
            for (int i = 0; i < total; i++)
                railVertices[i] = new Vector3D(0, 0, 0);

            int straightIndex = 0;
            int curveIndex = 0;
            int vertexIndex = 0;
            int crossIndex = 0;
            int switchIndex = 0;
            // Piece type codes: 1/2 straight, 3/4 curve, 5/6 cross, 7/8 switch; the even code is reversed
            for (int rail = 0; rail < railCount; rail++) {
                // Four separate counters advance independently, so a straight between two curves
                // does not disturb the curve sequence.
                for (int segment = 0; segment < rails[rail].pieceTypes.length; segment++) {
                    if (rails[rail].pieceTypes[segment] == 1 || rails[rail].pieceTypes[segment] == 2) {
                        if (rails[rail].pieceTypes[segment] == 1) {
                            // The loop bound is read from the first piece of the kind and applied
                            // to every piece of that kind.
                            for (int v = 0; v < straights[0].count; v++) {
                                currentPoint = straights[straightIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        } else {
                            // Reversal swaps entries in the piece's own array, so the change is
                            // permanent; each piece is visited once here.
                            reverseStraight(straightIndex);
                            for (int v = 0; v < straights[0].count; v++) {
                                currentPoint = straights[straightIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        }
                        straightIndex++;
                        continue;
                    }
                    if (rails[rail].pieceTypes[segment] == 3 || rails[rail].pieceTypes[segment] == 4) {
                        if (rails[rail].pieceTypes[segment] == 3) {
                            for (int v = 0; v < curves[0].count; v++) {
                                currentPoint = curves[curveIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        } else {
                            reverseCurve(curveIndex);
                            for (int v = 0; v < curves[0].count; v++) {
                                currentPoint = curves[curveIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        }
                        curveIndex++;
                        continue;
                    }
                    if (rails[rail].pieceTypes[segment] == 5 || rails[rail].pieceTypes[segment] == 6) {
                        if (rails[rail].pieceTypes[segment] == 5) {
                            for (int v = 0; v < crosses[0].count; v++) {
                                currentPoint = crosses[crossIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        } else {
                            reverseCross(crossIndex);
                            for (int v = 0; v < crosses[0].count; v++) {
                                currentPoint = crosses[crossIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        }
                        crossIndex++;
                        continue;
                    }
                    if (rails[rail].pieceTypes[segment] == 7 || rails[rail].pieceTypes[segment] == 8) {
                        if (rails[rail].pieceTypes[segment] == 7) {
                            for (int v = 0; v < switches[0].count; v++) {
                                currentPoint = switches[switchIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        } else {
                            reverseSwitch(switchIndex);
                            for (int v = 0; v < switches[0].count; v++) {
                                currentPoint = switches[switchIndex].vertices[v];
                                copy(railVertices[vertexIndex], currentPoint);
                                vertexIndex++;
                            }

                        }
                        switchIndex++;
                    }
                }
            }

            // Offsets are no longer needed once pieces are flattened; loadPieces cannot be called
            // again after this.
            for (int i = 0; i < 2; i++)
                straightOffsets[i] = null;

            straightOffsets = null;
            for (int i = 0; i < 4; i++)
                curveOffsets[i] = null;

            curveOffsets = null;
            for (int i = 0; i < 4; i++)
                crossOffsets[i] = null;

            crossOffsets = null;
            for (int i = 0; i < 4; i++)
                switchOffsets[i] = null;

            switchOffsets = null;
            // The null checks guard kinds whose arrays were never created; each piece's dispose
            // runs before the array reference is dropped.
            if (straights != null) {
                for (int i = 0; i < straightCount; i++)
                    straights[i].dispose();

            }
            straights = null;
            if (curves != null) {
                for (int i = 0; i < curveCount; i++)
                    curves[i].dispose();

            }
            curves = null;
            if (crosses != null) {
                for (int i = 0; i < crossCount; i++)
                    crosses[i].dispose();

            }
            crosses = null;
            if (switches != null) {
                for (int i = 0; i < switchCount; i++)
                    switches[i].dispose();

            }
            switches = null;
        } catch (Exception exception1) {
            System.out.println((new StringBuffer("Rails Generate Vertices ")).append(exception1).toString());
        }
    }

    /**
     * Size of railVertices as allocated, including any slots no rail range covers.
     */
    public int getVertexCount() {
        return vertexCount;
    }

    /**
     * Rail layouts are fixed per level. firstVertex is the index of the rail's first vertex and
     * lastVertex its last, inclusive; for example level 1 has one straight (2) plus two curves
     * (4 + 4) = 10 vertices, indices 0 to 9. Unknown levels get no rails, and railCount 0
     * disables rail checks.
     */
    public void populateRails() {
        try {
            if (level == 34) {
                railCount = 3;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++)
                    rails[i] = new IndexTable();

                // Level 34 ranges: 0..1 for the straight, 2..9 for two curves, 10..17 for two more
                // curves, contiguous with the piece order in buildRailVertices.
                rails[0].firstVertex = 0;
                rails[0].lastVertex = 1;
                rails[0].pieceTypes = new int[1];
                rails[0].pieceTypes[0] = 1;
                rails[1].firstVertex = 2;
                rails[1].lastVertex = 9;
                rails[1].pieceTypes = new int[2];
                rails[1].pieceTypes[0] = 4;
                rails[1].pieceTypes[1] = 4;
                rails[2].firstVertex = 10;
                rails[2].lastVertex = 17;
                rails[2].pieceTypes = new int[2];
                rails[2].pieceTypes[0] = 3;
                rails[2].pieceTypes[1] = 3;

            } else if (level == 37) {
                // One reversed cross gives four vertices, indices 0 to 3.
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++)
                    rails[i] = new IndexTable();

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 3;
                rails[0].pieceTypes = new int[1];
                rails[0].pieceTypes[0] = 6;

            } else if (level == 1) {
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++)
                    rails[i] = new IndexTable();

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 9;
                rails[0].pieceTypes = new int[3];
                rails[0].pieceTypes[0] = 1;
                rails[0].pieceTypes[1] = 3;
                rails[0].pieceTypes[2] = 3;

            } else if (level == 3) {
                // Five reversed crosses at four vertices each give 20 vertices, indices 0 to 19.
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++)
                    rails[i] = new IndexTable();

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 19;
                rails[0].pieceTypes = new int[5];
                rails[0].pieceTypes[0] = 6;
                rails[0].pieceTypes[1] = 6;
                rails[0].pieceTypes[2] = 6;
                rails[0].pieceTypes[3] = 6;
                rails[0].pieceTypes[4] = 6;

            } else if (level == 4) {
                // Two rails of two switches each: 8 vertices per rail, the first reversed (0..7)
                // and the second as stored (8..15).
                railCount = 2;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 7;
                rails[0].pieceTypes = new int[2];
                rails[0].pieceTypes[0] = 8;
                rails[0].pieceTypes[1] = 8;
                rails[1].firstVertex = 8;
                rails[1].lastVertex = 15;
                rails[1].pieceTypes = new int[2];
                rails[1].pieceTypes[0] = 7;
                rails[1].pieceTypes[1] = 7;
            } else if (level == 6) {
                // Worked count: crosses 3 * 4 = 12, straights 5 * 2 = 10, switches 2 * 4 = 8,
                // total 30, so indices 0 to 29 in the listed order.
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 29;
                rails[0].pieceTypes = new int[10];
                rails[0].pieceTypes[0] = 5;
                rails[0].pieceTypes[1] = 2;
                rails[0].pieceTypes[2] = 2;
                rails[0].pieceTypes[3] = 5;
                rails[0].pieceTypes[4] = 5;
                rails[0].pieceTypes[5] = 1;
                rails[0].pieceTypes[6] = 8;
                rails[0].pieceTypes[7] = 8;
                rails[0].pieceTypes[8] = 2;
                rails[0].pieceTypes[9] = 2;
            } else if (level == 7) {
                // Rail 1 holds one straight (2) and six switches (24), 26 vertices starting after
                // rail 0's six, so 6 to 31.
                railCount = 2;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 5;
                rails[0].pieceTypes = new int[3];
                rails[0].pieceTypes[0] = 1;
                rails[0].pieceTypes[1] = 1;
                rails[0].pieceTypes[2] = 1;
                rails[1].firstVertex = 6;
                rails[1].lastVertex = 31;
                rails[1].pieceTypes = new int[7];
                rails[1].pieceTypes[0] = 1;
                rails[1].pieceTypes[1] = 7;
                rails[1].pieceTypes[2] = 7;
                rails[1].pieceTypes[3] = 7;
                rails[1].pieceTypes[4] = 7;
                rails[1].pieceTypes[5] = 7;
                rails[1].pieceTypes[6] = 7;
            } else if (level == 9) {
                // Three single-curve rails of four vertices each; the first and third are
                // reversed, the middle one is not.
                railCount = 3;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 3;
                rails[0].pieceTypes = new int[1];
                rails[0].pieceTypes[0] = 4;
                rails[1].firstVertex = 4;
                rails[1].lastVertex = 7;
                rails[1].pieceTypes = new int[1];
                rails[1].pieceTypes[0] = 3;
                rails[2].firstVertex = 8;
                rails[2].lastVertex = 11;
                rails[2].pieceTypes = new int[1];
                rails[2].pieceTypes[0] = 4;
            } else if (level == 11) {
                // Five one-piece rails: a straight at 0..1, then four switches alternating
                // reversed and as stored at four vertices each.
                railCount = 5;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 1;
                rails[0].pieceTypes = new int[1];
                rails[0].pieceTypes[0] = 1;
                rails[1].firstVertex = 2;
                rails[1].lastVertex = 5;
                rails[1].pieceTypes = new int[1];
                rails[1].pieceTypes[0] = 8;
                rails[2].firstVertex = 6;
                rails[2].lastVertex = 9;
                rails[2].pieceTypes = new int[1];
                rails[2].pieceTypes[0] = 7;
                rails[3].firstVertex = 10;
                rails[3].lastVertex = 13;
                rails[3].pieceTypes = new int[1];
                rails[3].pieceTypes[0] = 8;
                rails[4].firstVertex = 14;
                rails[4].lastVertex = 17;
                rails[4].pieceTypes = new int[1];
                rails[4].pieceTypes[0] = 7;
            } else if (level == 15) {
                // Four curves, the first two as stored and the last two reversed, 16 vertices in
                // all.
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 15;
                rails[0].pieceTypes = new int[4];
                rails[0].pieceTypes[0] = 3;
                rails[0].pieceTypes[1] = 3;
                rails[0].pieceTypes[2] = 4;
                rails[0].pieceTypes[3] = 4;
            } else if (level == 18) {
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 7;
                rails[0].pieceTypes = new int[2];
                rails[0].pieceTypes[0] = 6;
                rails[0].pieceTypes[1] = 6;
            } else if (level == 23) {
                // Rail 0 mixes a forward and a reversed curve, showing reversal is chosen per
                // piece, not per rail.
                railCount = 3;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 7;
                rails[0].pieceTypes = new int[2];
                rails[0].pieceTypes[0] = 3;
                rails[0].pieceTypes[1] = 4;
                rails[1].firstVertex = 8;
                rails[1].lastVertex = 15;
                rails[1].pieceTypes = new int[2];
                rails[1].pieceTypes[0] = 3;
                rails[1].pieceTypes[1] = 3;
                rails[2].firstVertex = 16;
                rails[2].lastVertex = 19;
                rails[2].pieceTypes = new int[1];
                rails[2].pieceTypes[0] = 4;
            } else if (level == 24) {
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 19;
                rails[0].pieceTypes = new int[5];
                rails[0].pieceTypes[0] = 6;
                rails[0].pieceTypes[1] = 6;
                rails[0].pieceTypes[2] = 6;
                rails[0].pieceTypes[3] = 6;
                rails[0].pieceTypes[4] = 6;
            } else if (level == 26) {
                railCount = 1;
                rails = new IndexTable[railCount];
                for (int i = 0; i < railCount; i++) {
                    rails[i] = new IndexTable();
                }

                rails[0].firstVertex = 0;
                rails[0].lastVertex = 23;
                rails[0].pieceTypes = new int[7];
                rails[0].pieceTypes[0] = 1;
                rails[0].pieceTypes[1] = 5;
                rails[0].pieceTypes[2] = 5;
                rails[0].pieceTypes[3] = 5;
                rails[0].pieceTypes[4] = 5;
                rails[0].pieceTypes[5] = 5;
                rails[0].pieceTypes[6] = 1;
            } else {
                railCount = 0;
            }
        } catch (Exception exception) {
            System.out.println((new StringBuffer(" Pupolate Control vertices")).append(exception).toString());
        }
    }

    /**
     * Two passes over the static LevelLoader arrays: the first counts pieces by type code (6
     * straight, 8 curve, 10 cross, 12 switch) to size the arrays, the second positions each
     * piece's vertices at its anchor, lifted and rotated by yaw. It ends by calling populateRails,
     * so rails exists before the constructor calls buildRailVertices.
     */
    public void loadPieces(LevelLoader loader) {
        // The loader's count covers every entry, not only rail pieces; codes other than 6, 8, 10
        // and 12 are ignored.
        int count = LevelLoader.vertexCount;
        try {
            int skipped = 0;
            for (int i = 0; i < count; i++)
                if (LevelLoader.types[i] == 6) {
                    // Some levels drop their first one to three straights: two on level 26, one on
                    // level 11, three on level 6.
                    if (level == 26 && skipped < 2 || level == 11 && skipped < 1 || level == 6 && skipped < 3) {
                        skipped++;
                        continue;
                    }
                    straightCount++;
                    pieceCount++;
                } else if (LevelLoader.types[i] == 8) {
                    curveCount++;
                    pieceCount++;
                } else if (LevelLoader.types[i] == 10) {
                    crossCount++;
                    pieceCount++;
                } else if (LevelLoader.types[i] == 12) {
                    switchCount++;
                    pieceCount++;
                }

        } catch (Exception exception) {
            System.out.println((new StringBuffer(" H Rail ")).append(exception).toString());
        }
        // Arrays are sized from the first pass even if it threw partway, so the second pass may
        // see fewer slots than entries.
        straights = new Vector3DPair[straightCount];
        curves = new CurvePiece[curveCount];
        crosses = new CrossPiece[crossCount];
        switches = new SwitchPiece[switchCount];
        for (int i = 0; i < straightCount; i++)
            straights[i] = new Vector3DPair();

        for (int i = 0; i < curveCount; i++)
            curves[i] = new CurvePiece();

        for (int i = 0; i < crossCount; i++)
            crosses[i] = new CrossPiece();

        for (int i = 0; i < switchCount; i++)
            switches[i] = new SwitchPiece();

        int straightIndex = 0;
        int curveIndex = 0;
        int switchIndex = 0;
        int crossIndex = 0;
        try {
            // Second pass; the skip counter restarts at zero so it drops the same leading
            // straights as the count pass for levels 26 and 6.
            int skipped = 0;
            count = LevelLoader.vertexCount;
            for (int i = 0; i < count; i++) {
                yaw = LevelLoader.yaws[i];
                // Rotation axis for this piece, used for the 90 and 270 cases of curves, crosses
                // and switches.
                Vector3D axis = LevelLoader.angles[i];
                // This is the loader's own vector, not a copy, so the Y lift below is written into
                // LevelLoader.vertices[i] itself.
                currentPoint = LevelLoader.vertices[i];
                if (LevelLoader.types[i] == 6) {
                    if (level == 26 && skipped < 2) {
                        skipped++;
                        continue;
                    }
                    // On level 11 only the first straight that reaches this point is positioned;
                    // every later straight is passed over.
                    if (level == 11 && straightIndex > 0) {
                        continue;
                    }
                    if (level == 6 && skipped < 3) {
                        skipped++;
                        continue;
                    }
                    // shift(shift(20)) is 20 << 16 = 1310720 and shift(1000) is 256000, so the
                    // integer quotient adds 5 to Y; the 22 used for other pieces also yields 5.
                    currentPoint.setY(currentPoint.getY() + shift(shift(20)) / shift(1000));
                    // Straights only need two orientations: near 0, 180 or 360 degrees the offsets
                    // are used as stored, otherwise they are turned about Y.
                    if (yaw > 359 && yaw < 361 || yaw == 0 || yaw > 179 && yaw < 181) {
                        for (int v = 0; v < straights[straightIndex].count; v++) {
                            addVec(straights[straightIndex].vertices[v], currentPoint, straightOffsets[v]);
                        }

                    } else {
                        for (int v = 0; v < straights[straightIndex].count; v++) {
                            rotation.setIdentity();
                            // The axis is (0, 4096, 0) and 1024 is a quarter of the library's
                            // 4096-per-turn angle unit, so the offset turns 90 degrees.
                            rotation.setRotation(new Vector3D(0, 4096, 0), 1024);
                            tempPoint.setX(straightOffsets[v].getX());
                            tempPoint.setY(straightOffsets[v].getY());
                            tempPoint.setZ(straightOffsets[v].getZ());
                            // tempPoint is reused for every vertex; transform's result is added to
                            // the anchor and stored in the piece.
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(straights[straightIndex].vertices[v], currentPoint, rotated);
                        }

                    }
                    straightIndex++;
                }
                if (LevelLoader.types[i] == 8) {
                    currentPoint.setY(currentPoint.getY() + shift(shift(22)) / shift(1000));
                    // Near 180 degrees the stored offsets apply unrotated; the other headings turn
                    // them by a quarter, half or three-quarter turn.
                    if (yaw > 179 && yaw < 181) {
                        for (int v = 0; v < curves[curveIndex].count; v++)
                            addVec(curves[curveIndex].vertices[v], currentPoint, curveOffsets[v]);

                    } else if (yaw > 269 && yaw < 271) {
                        for (int v = 0; v < curves[curveIndex].count; v++) {
                            rotation.setIdentity();
                            // 270 degrees uses the loader's axis rather than a fixed Y axis, with
                            // a 1024 (quarter-turn) angle.
                            rotation.setRotation(new Vector3D(axis.getX(), axis.getY(), axis.getZ()), 1024);
                            tempPoint.setX(curveOffsets[v].getX());
                            tempPoint.setY(curveOffsets[v].getY());
                            tempPoint.setZ(curveOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(curves[curveIndex].vertices[v], currentPoint, rotated);
                        }

                    } else if (yaw > 359 && yaw < 361 || yaw == 0) {
                        for (int v = 0; v < curves[curveIndex].count; v++) {
                            rotation.setIdentity();
                            // Heading 0 or 360 turns the offsets a half turn (2048) about the
                            // fixed Y axis.
                            rotation.setRotation(new Vector3D(0, 4096, 0), 2048);
                            tempPoint.setX(curveOffsets[v].getX());
                            tempPoint.setY(curveOffsets[v].getY());
                            tempPoint.setZ(curveOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(curves[curveIndex].vertices[v], currentPoint, rotated);
                        }

                    } else if (yaw > 89 && yaw < 91) {
                        for (int v = 0; v < curves[curveIndex].count; v++) {
                            rotation.setIdentity();
                            // Heading near 90 uses the loader's axis with 3072, three quarters of
                            // a turn.
                            rotation.setRotation(new Vector3D(axis.getX(), axis.getY(), axis.getZ()), 3072);
                            tempPoint.setX(curveOffsets[v].getX());
                            tempPoint.setY(curveOffsets[v].getY());
                            tempPoint.setZ(curveOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(curves[curveIndex].vertices[v], currentPoint, rotated);
                        }

                    }
                    // The index advances even when yaw matched no window, leaving that curve's
                    // vertices at their initial values.
                    curveIndex++;
                }
                if (LevelLoader.types[i] == 10) {
                    currentPoint.setY(currentPoint.getY() + shift(shift(22)) / shift(1000));
                    // Crosses test yaw for exact equality, unlike curves and switches, so a
                    // heading such as 180.5 truncated elsewhere must arrive here as exactly 180.
                    if (yaw == 180) {
                        for (int v = 0; v < crosses[crossIndex].count; v++)
                            addVec(crosses[crossIndex].vertices[v], currentPoint, crossOffsets[v]);

                    } else if (yaw == 270) {
                        for (int v = 0; v < crosses[crossIndex].count; v++) {
                            rotation.setIdentity();
                            rotation.setRotation(new Vector3D(axis.getX(), axis.getY(), axis.getZ()), 1024);
                            tempPoint.setX(crossOffsets[v].getX());
                            tempPoint.setY(crossOffsets[v].getY());
                            tempPoint.setZ(crossOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(crosses[crossIndex].vertices[v], currentPoint, rotated);
                        }

                    } else if (yaw != 0 && yaw != 360) {
                        // A cross heading other than 0, 90, 180, 270 or 360 reaches this branch
                        // and leaves its vertices untouched.
                        if (yaw == 90) {
                            for (int v = 0; v < crosses[crossIndex].count; v++) {
                                rotation.setIdentity();
                                rotation.setRotation(new Vector3D(axis.getX(), axis.getY(), axis.getZ()), 3072);
                                tempPoint.setX(crossOffsets[v].getX());
                                tempPoint.setY(crossOffsets[v].getY());
                                tempPoint.setZ(crossOffsets[v].getZ());
                                Vector3D rotated = rotation.transform(tempPoint);
                                addVec(crosses[crossIndex].vertices[v], currentPoint, rotated);
                            }

                        }
                    } else {
                        // Reached only for yaw 0 or 360: a half turn about the fixed Y axis.
                        for (int v = 0; v < crosses[crossIndex].count; v++) {
                            rotation.setIdentity();
                            rotation.setRotation(new Vector3D(0, 4096, 0), 2048);
                            tempPoint.setX(crossOffsets[v].getX());
                            tempPoint.setY(crossOffsets[v].getY());
                            tempPoint.setZ(crossOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(crosses[crossIndex].vertices[v], currentPoint, rotated);
                        }

                    }
                    crossIndex++;
                }
                if (LevelLoader.types[i] == 12) {
                    // Switches follow the curve rules exactly, with their own offset table.
                    currentPoint.setY(currentPoint.getY() + shift(shift(22)) / shift(1000));
                    if (yaw > 179 && yaw < 181) {
                        for (int v = 0; v < switches[switchIndex].count; v++)
                            addVec(switches[switchIndex].vertices[v], currentPoint, switchOffsets[v]);

                    } else if (yaw > 269 && yaw < 271) {
                        for (int v = 0; v < switches[switchIndex].count; v++) {
                            rotation.setIdentity();
                            rotation.setRotation(new Vector3D(axis.getX(), axis.getY(), axis.getZ()), 1024);
                            tempPoint.setX(switchOffsets[v].getX());
                            tempPoint.setY(switchOffsets[v].getY());
                            tempPoint.setZ(switchOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(switches[switchIndex].vertices[v], currentPoint, rotated);
                        }

                    } else if (yaw > 359 && yaw < 361 || yaw == 0) {
                        for (int v = 0; v < switches[switchIndex].count; v++) {
                            rotation.setIdentity();
                            rotation.setRotation(new Vector3D(0, 4096, 0), 2048);
                            tempPoint.setX(switchOffsets[v].getX());
                            tempPoint.setY(switchOffsets[v].getY());
                            tempPoint.setZ(switchOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(switches[switchIndex].vertices[v], currentPoint, rotated);
                        }

                    } else if (yaw > 89 && yaw < 91) {
                        for (int v = 0; v < switches[switchIndex].count; v++) {
                            rotation.setIdentity();
                            rotation.setRotation(new Vector3D(axis.getX(), axis.getY(), axis.getZ()), 3072);
                            tempPoint.setX(switchOffsets[v].getX());
                            tempPoint.setY(switchOffsets[v].getY());
                            tempPoint.setZ(switchOffsets[v].getZ());
                            Vector3D rotated = rotation.transform(tempPoint);
                            addVec(switches[switchIndex].vertices[v], currentPoint, rotated);
                        }

                    }
                    switchIndex++;
                }
            }

            // Runs inside this try, so an exception while positioning pieces skips it and leaves
            // rails unset.
            populateRails();
        } catch (Exception exception1) {
            System.out.println((new StringBuffer(" ARail Cnt")).append(exception1).toString());
        }
    }

    /**
     * Copies components by value, which is why railVertices keep their coordinates after the
     * pieces are disposed.
     */
    public void copy(Vector3D target, Vector3D source) {
        target.x = source.x;
        target.y = source.y;
        target.z = source.z;
    }

    /**
     * Swaps entries 0 with 3 and 1 with 2, reversing the four-vertex order in place; the vectors
     * themselves are not changed.
     */
    public void reverseCurve(int index) {
        try {
            Vector3D first = curves[index].vertices[0];
            curves[index].vertices[0] = curves[index].vertices[3];
            curves[index].vertices[3] = first;
            Vector3D second = curves[index].vertices[1];
            curves[index].vertices[1] = curves[index].vertices[2];
            curves[index].vertices[2] = second;
        } catch (Exception exception) {
            System.out.println((new StringBuffer(" Rail Swap ")).append(exception).toString());
        }
    }

    /**
     * Same in-place four-vertex reversal as reverseCurve, without the exception guard.
     */
    public void reverseCross(int index) {
        Vector3D first = crosses[index].vertices[0];
        crosses[index].vertices[0] = crosses[index].vertices[3];
        crosses[index].vertices[3] = first;
        Vector3D second = crosses[index].vertices[1];
        crosses[index].vertices[1] = crosses[index].vertices[2];
        crosses[index].vertices[2] = second;
    }

    /**
     * Same in-place four-vertex reversal for switches.
     */
    public void reverseSwitch(int index) {
        Vector3D first = switches[index].vertices[0];
        switches[index].vertices[0] = switches[index].vertices[3];
        switches[index].vertices[3] = first;
        Vector3D second = switches[index].vertices[1];
        switches[index].vertices[1] = switches[index].vertices[2];
        switches[index].vertices[2] = second;
    }

    /**
     * Swaps the two vertices of a straight in place.
     */
    public void reverseStraight(int index) {
        try {
            Vector3D first = straights[index].vertices[0];
            straights[index].vertices[0] = straights[index].vertices[1];
            straights[index].vertices[1] = first;
        } catch (Exception exception) {
            System.out.println((new StringBuffer(" Rail Swap ")).append(exception).toString());
        }
    }

    /**
     * Detaches without touching the body or the nearStart and nearEnd latches.
     */
    public void reset() {
        currentIndex = 0;
        onRail = false;
    }

    /**
     * Points the body from where it stands toward the vertex it is heading for and records the
     * segment endpoints that measureSide later relies on. Needs railVertices and a currentIndex
     * that is valid for travelDirection.
     */
    public void alignToRail(RigidBody body) {
        Vector3D position = body.position;
        body.setOnRail(true);
        if (travelDirection > 0) {
            // Forward: pointA is the next vertex and pointB the body, so railDirection runs from
            // the body toward currentIndex + 1.
            pointB.set(position.x, position.y, position.z);
            pointA.set(railVertices[currentIndex + 1].x, railVertices[currentIndex + 1].y, railVertices[currentIndex + 1].z);
            railDirection = subtract(pointA, pointB);
            railDirection.unit();
            body.setLook(railDirection);
        } else {
            // Backward: pointA is the body and pointB the current vertex, so railDirection runs
            // away from that vertex and the look is negated to face it.
            pointA.set(position.x, position.y, position.z);
            pointB.set(railVertices[currentIndex].x, railVertices[currentIndex].y, railVertices[currentIndex].z);
            railDirection = subtract(pointA, pointB);
            railDirection.unit();
            body.setLook(negate(railDirection));
        }
    }

    /**
     * Returns a new vector; the input is left unchanged.
     */
    public Vector3D negate(Vector3D vector) {
        Vector3D result = new Vector3D(0, 0, 0);
        result.x = -1 * vector.x;
        result.y = -1 * vector.y;
        result.z = -1 * vector.z;
        return result;
    }

    /**
     * Runs once per frame while attached: first advance moves to the next segment if the body has
     * passed the segment end, then one directional input (right, left, up, down in that priority)
     * is tested against railDirection. Input well aligned with the rail pushes the body along it
     * and fixes travelDirection; input in between does nothing.
     */
    public void steer(RigidBody body, boolean right, boolean left, boolean up, boolean down, CollisionChecker checker) {
        // Advance can detach the body at a rail end; the input handling below still runs this
        // frame.
        advance(body);
        Vector3D rightDir = new Vector3D(0, 0, 0);
        Vector3D leftDir = new Vector3D(0, 0, 0);
        Vector3D downDir = new Vector3D(0, 0, 0);
        Vector3D upDir = new Vector3D(0, 0, 0);
        if (right) {
            // The CollisionChecker push calls are expected to fill the static sidePush vector read
            // on the next line.
            CollisionChecker.pushRight();
            copy(rightDir, CollisionChecker.sidePush);
            rightDir.unit();
            int alignment;
            // dot of two unit vectors is at most 4096: 2048 means at least half aligned, and -2896
            // (about 0.707 of 4096) requires a closer match to go the other way.
            if ((alignment = dot(rightDir, railDirection)) >= 2048) {
                travelDirection = 1;
                body.setOffset(CollisionChecker.sidePush);
                body.setLook(railDirection);
            } else if (alignment <= -2896) {
                travelDirection = -1;
                body.setOffset(CollisionChecker.sidePush);
                body.setLook(negate(railDirection));
            }
        } else if (left) {
            CollisionChecker.pushLeft();
            copy(leftDir, CollisionChecker.sidePush);
            leftDir.unit();
            int alignment;
            if ((alignment = dot(leftDir, railDirection)) >= 2048) {
                body.setOffset(CollisionChecker.sidePush);
                travelDirection = 1;
                body.setLook(railDirection);
            } else if (alignment <= -2896) {
                body.setOffset(CollisionChecker.sidePush);
                travelDirection = -1;
                body.setLook(negate(railDirection));
            }
        } else if (up) {
            // Forward and backward inputs use -3547 (about 0.866 of 4096) for the reverse case,
            // stricter than the side inputs.
            CollisionChecker.pushForward();
            copy(upDir, CollisionChecker.forwardPush);
            upDir.unit();
            int alignment;
            // The reverse test comes first here; both cannot hold at once, so the order only
            // matters for readability.
            if ((alignment = dot(upDir, railDirection)) <= -3547) {
                body.setOffset(CollisionChecker.forwardPush);
                travelDirection = -1;
                body.setLook(negate(railDirection));
            } else if (alignment >= 2048) {
                body.setOffset(CollisionChecker.forwardPush);
                travelDirection = 1;
                body.setLook(railDirection);
            }
        } else if (down) {
            CollisionChecker.pushBackward();
            copy(downDir, CollisionChecker.forwardPush);
            downDir.unit();
            int alignment;
            if ((alignment = dot(downDir, railDirection)) >= 2048) {
                travelDirection = 1;
                body.setOffset(CollisionChecker.forwardPush);
                body.setLook(railDirection);
            } else if (alignment <= -3547) {
                travelDirection = -1;
                body.setOffset(CollisionChecker.forwardPush);
                body.setLook(negate(railDirection));
            }
        }
    }

    /**
     * Per-frame entry point: drops the body off any rail while it is airborne, except on levels 7,
     * 11 and 24 where airborne bodies may stay attached, then tries end attachment, then mid-rail
     * attachment, and steers if either succeeded or the body was already on.
     */
    public void update(RigidBody body, boolean right, boolean left, boolean up, boolean down, CollisionChecker checker) {
        // Uses the checker's level number, not the static level field.
        if (!body.grounded && checker.levelNumber != 7 && checker.levelNumber != 11 && checker.levelNumber != 24) {
            reset();
            body.setOnRail(false);
            return;
        }
        try {
            // Mid-rail checks only run if the end check did not attach the body.
            if (!onRail) {
                checkEndProximity(body);
                if (!onRail) {
                    checkMidProximity(body);
                }
            }
            if (onRail) {
                steer(body, right, left, up, down, checker);
            } else {
                body.setOnRail(false);
            }
        } catch (Exception exception) {
            System.out.println((new StringBuffer(" Rail Handler1 ")).append(exception).toString());
        }
    }

    /**
     * Attaches the body at a rail end: a grounded body entering the 450 to 545 ring around an end
     * latches nearStart or nearEnd, and a latched body within 1100 attaches. Because the ring lies
     * inside 1100, the attachment follows on the same pass; for example startDistance 500 latches
     * and then attaches at firstVertex with travelDirection 1.
     */
    public void checkEndProximity(RigidBody body) {
        try {
            Vector3D position = body.position;
            for (int i = 0; i < railCount; i++) {
                // Distances are horizontal only (x and z); height is ignored here.
                startDistance = Math.sqrt((position.x - railVertices[rails[i].firstVertex].x) * (position.x - railVertices[rails[i].firstVertex].x)
                        + (position.z - railVertices[rails[i].firstVertex].z) * (position.z - railVertices[rails[i].firstVertex].z));
                endDistance = (int) Math.sqrt((position.x - railVertices[rails[i].lastVertex].x) * (position.x - railVertices[rails[i].lastVertex].x)
                        + (position.z - railVertices[rails[i].lastVertex].z) * (position.z - railVertices[rails[i].lastVertex].z));
                // Only one latch can be set per rail per call, and the start end is checked first.
                if (!nearStart && startDistance > 450D && startDistance < 545D && body.grounded) {
                    nearStart = true;
                } else if (!nearEnd && endDistance > 450 && endDistance < 545 && body.grounded) {
                    nearEnd = true;
                }
                // A latch set by a different rail earlier in the loop can also satisfy this test
                // for this rail.
                if (startDistance < 1100D && nearStart) {
                    travelDirection = 1;
                    onRail = true;
                    railStart = rails[i].firstVertex;
                    railEnd = rails[i].lastVertex;
                    currentIndex = railStart;
                    nearStart = false;
                    alignToRail(body);
                    // Skips the end test for this rail only; later rails are still checked and can
                    // re-attach.
                    continue;
                }
                if (endDistance < 1100 && nearEnd) {
                    travelDirection = -1;
                    onRail = true;
                    nearEnd = false;
                    railStart = rails[i].firstVertex;
                    railEnd = rails[i].lastVertex;
                    // Starts on the last segment (railEnd - 1 to railEnd) so alignToRail targets
                    // railEnd as the current vertex.
                    currentIndex = railEnd - 1;
                    alignToRail(body);
                }
            }

        } catch (Exception exception) {
            System.out.println((new StringBuffer(" Check Proximity ")).append(exception).toString());
        }
    }

    /**
     * Attaches a body that meets a rail away from its ends. Only interior vertices are tried: for
     * a rail spanning 0 to 9, k runs 1 to 7. A vertex must be within 200 in height and inside a
     * 20000 box horizontally, then within 300 horizontally to attach. Later matches overwrite
     * earlier ones, so the last qualifying vertex wins.
     */
    private void checkMidProximity(RigidBody body) {
        try {
            Vector3D position = body.position;
            for (int i = 0; i < railCount; i++) {
                int start = rails[i].firstVertex;
                int end = rails[i].lastVertex;
                for (int k = start + 1; k < end - 1; k++)
                    if (Math.abs(position.y - railVertices[k].y) <= 200 && Math.abs(position.x - railVertices[k].x) <= 20000
                            && Math.abs(position.z - railVertices[k].z) <= 20000) {
                        // Overwrites startDistance, which checkEndProximity also uses.
                        startDistance = Math.sqrt((position.x - railVertices[k].x) * (position.x - railVertices[k].x)
                                + (position.z - railVertices[k].z) * (position.z - railVertices[k].z));
                        // Set on any box match, even when the 300 test fails, so it stays set for
                        // the next frame's checkEndProximity start test.
                        nearStart = true;
                        // nearStart was just set, so only the distance decides; it is cleared
                        // again on attachment.
                        if (startDistance < 300D && nearStart) {
                            travelDirection = 1;
                            onRail = true;
                            nearStart = false;
                            nearEnd = false;
                            railStart = start;
                            railEnd = end;
                            currentIndex = k;
                            alignToRail(body);
                        }
                    }

            }

        } catch (Exception exception) {
            System.out.println((new StringBuffer(" Check Proximity ")).append(exception).toString());
        }
    }

    // Signed distance of the body from the rail vertex at index, measured along the rail direction
    public int measureSide(int index, RigidBody body) {
        // The value is the projection of (body - vertex) onto the segment direction, divided by
        // 4096; its sign tells which side of the vertex the body is on.
        Vector3D vertex = railVertices[index];
        // The direction comes from the endpoints stored at the last alignment, not from the
        // current body position.
        Vector3D along = subtract(pointB, pointA);
        along.unit();
        Vector3D down = new Vector3D(0, -4096, 0);
        // The cross product is perpendicular to along, so adding it to the vertex moves the point
        // without changing its projection onto along.
        Vector3D side = cross(along, down);
        addVec(side, vertex, side);
        // Both dots divide by 4096 separately, so the result can differ by one from a single
        // projection of the difference.
        int bodySide = dot(along, body.position);
        int railSide = -1 * dot(along, side);
        return bodySide + railSide;
    }

    /**
     * Forward: along runs from the next vertex back toward where the body stood, so a negative
     * nextSide means the body has passed that vertex. Backward: along runs toward the current
     * vertex, so a positive currentSide means it has been passed. Each step moves one vertex and
     * realigns, so a fast body may need several frames to catch up.
     */
    public void advance(RigidBody body) {
        int nextSide = measureSide(currentIndex + 1, body);
        int currentSide = measureSide(currentIndex, body);
        if (nextSide < 0 && travelDirection > 0) {
            // Passing railEnd detaches instead of stepping beyond the rail's last vertex.
            if (currentIndex + 1 == railEnd) {
                body.setOnRail(false);
                onRail = false;
            } else {
                currentIndex++;
                alignToRail(body);
            }
        } else if (currentSide > 0 && travelDirection < 0) {
            // Passing railStart going backward detaches; currentIndex stays at railStart.
            if (currentIndex == railStart) {
                body.setOnRail(false);
                onRail = false;
            } else {
                currentIndex--;
                alignToRail(body);
            }
        }
    }

    /**
     * target may be the same object as offset (measureSide does this); each component reads before
     * it writes, so the sum is still correct.
     */
    public void addVec(Vector3D target, Vector3D base, Vector3D offset) {
        target.x = offset.x + base.x;
        target.y = offset.y + base.y;
        target.z = offset.z + base.z;
    }

    /**
     * With scale 8 this multiplies by 256; shift(shift(x)) multiplies by 65536.
     */
    public int shift(int value) {
        return value << scale;
    }

    // Converts a model-space length to fixed-point world units
    public int toFixed(double value) {
        // Example: toFixed(40.9927) = (int)(8 * 4096 * 40.9927 / 500) = 2686; negative inputs
        // truncate toward zero.
        return (int) (scale * (4096D * value / 500D));
    }

    /**
     * No rescaling: two unit-length (4096) inputs give components up to 4096 * 4096.
     */
    public Vector3D cross(Vector3D first, Vector3D second) {
        int x = first.getY() * second.getZ() - first.getZ() * second.getY();
        int y = first.getZ() * second.getX() - first.getX() * second.getZ();
        int z = first.getX() * second.getY() - first.getY() * second.getX();
        return new Vector3D(x, y, z);
    }

    /**
     * Returns a new vector first minus second.
     */
    public Vector3D subtract(Vector3D first, Vector3D second) {
        int x = first.getX() - second.getX();
        int y = first.getY() - second.getY();
        int z = first.getZ() - second.getZ();
        return new Vector3D(x, y, z);
    }

    /**
     * Divides by 4096 so two unit vectors give their cosine in 4096 units: parallel gives 4096,
     * opposite -4096.
     */
    final int dot(Vector3D first, Vector3D second) {
        int sum = first.x * second.x + first.y * second.y + first.z * second.z;
        return sum / 4096;
    }

    /**
     * Drops every reference the rail logic uses, including railVertices and rails, so update,
     * steer and the proximity checks cannot run afterwards.
     */
    public void release() {
        rotation = null;
        currentPoint = null;
        tempPoint = null;
        pointA = null;
        pointB = null;
        railDirection = null;
        for (int i = 0; i < vertexCount; i++)
            railVertices[i] = null;

        railVertices = null;
        rotation = null;
        for (int i = 0; i < railCount; i++) {
            rails[i].pieceTypes = null;
            rails[i] = null;
        }

        rails = null;
        // Both calls only request a collection; neither blocks until memory is freed.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
