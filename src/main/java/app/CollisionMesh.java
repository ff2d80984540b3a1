/*
 * Loads a level's collision geometry from a packed stream of shorts, turns it into vertex and
 * triangle-face arrays, adds two flat triangles for each pillar marker, and pushes a RigidBody
 * back out of any face it sinks into. buildFromFile calls loadLevel to fill data and the counts,
 * copies vertices and faces out of data, then calls BuildPillars, which grows vertexCount and
 * faceCount to cover the pillar slots. integrate and collide work only on the built arrays,
 * placePillar moves pillar tops afterwards, and destroy drops the arrays. The scratch vectors are
 * shared fields that collide reuses for every face.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import java.io.InputStream;

public final class CollisionMesh {
	/**
	 * Layout as read: [0] object count, [1] pillar count, 8 shorts per map object from [2], then
	 * the vertex count and 3 shorts per vertex, then the face count, 3 vertex indices per face
	 * and, after all the indices, 3 normal components per face.
	 */
	short data[];
	short objectCount = 0;
	short vertexCount = 0;
	short faceCount = 0;
	short pillarCount = 0;
	/**
	 * Read cursor for the pillar scan, starting just past the two header shorts; being a field, it
	 * keeps its last value, so a second loadLevel call scans on from where the first one stopped.
	 */
	int objectOffset;
	int pillarIndex;
	/**
	 * Index in vertices of pillar 0's first corner, which is the level's own vertex count before
	 * the pillars are appended.
	 */
	short pillarVertexBase = 0;
	Vector3D position = new Vector3D( 0, 0, 0 );
	short totalVertices;
	Vector3D vertices[];
	Vector3D pillarPositions[];
	int pillarVertexIndex[];
	short totalFaces;
	Vector3D vertexA;
	Vector3D vertexB;
	Vector3D vertexC;
	Vector3D contactPoint;
	Vector3D planeNormal;
	Vector3D stickPoint;
	Face faces[];

	/**
	 * Triangle given as three indices into vertices plus a normal in 4096-based fixed point,
	 * matching collide's divisions by 4096.
	 */
	final class Face {
		int vertex0;
		int vertex1;
		int vertex2;
		Vector3D faceNormal = new Vector3D( 0, 0, 0 );
	}

	CollisionMesh() {
		objectOffset = 2;
		pillarIndex = 0;
		vertexA = new Vector3D( 0, 0, 0 );
		vertexB = new Vector3D( 0, 0, 0 );
		vertexC = new Vector3D( 0, 0, 0 );
		planeNormal = new Vector3D( 0, 0, 0 );
		contactPoint = new Vector3D( 0, 0, 0 );
		stickPoint = new Vector3D( 0, 0, 0 );
	}

	final void loadLevel( String levelDataFilename ) {
		short vertexElements = 0;
		try {
			// A missing resource or a short stream ends up in the catch below, leaving data only
			// partly filled for the later steps.
			Class resourceClass = Class.forName("app.LevelLoader");			InputStream ustream = resourceClass.getResourceAsStream("/" + levelDataFilename);
			DataInputStream stream = new DataInputStream(ustream);
			int arrayIndex = 0;
			data = new short[stream.readInt()];			        // total number of shorts
			objectCount = stream.readShort();			                  // number of map objects
			data[arrayIndex++] = objectCount;
			pillarCount = stream.readShort();			                  // store number of points
			data[arrayIndex++] = pillarCount;
			// Each map object is 8 shorts; the pillar scan reads its first short as a type and the
			// next three as x, y and z.
			for ( int j = 0; j < objectCount * 8; j++ ) {
				data[arrayIndex++] = stream.readShort();			              // read and store map objects
			}
			vertexElements = stream.readShort();			                  // number of vertices in the map
			data[arrayIndex++] = vertexElements;
			for ( int j = 0; j < vertexElements * 3; j++ ) {
				data[arrayIndex++] = stream.readShort();			              // read and store all vertices
			}
			short faceElements = stream.readShort();			                // number of faces in the map
			data[arrayIndex++] = faceElements;
			for ( int j = 0; j < faceElements * 6; j++ ) {
				data[arrayIndex++] = stream.readShort();			            // read and store all faces
			}
			stream.close();
		} // end try
		catch ( Exception ioe ) {
			System.out.println( "Read from file in level reader throwing error: " + ioe );
			ioe.printStackTrace();
		}
		try {
			try {
				// The arrays are sized by the header pillar count; if the data holds more type-14
				// objects than that, the write past the end is caught below, which stops the scan
				// while the counts are still set.
				pillarPositions = new Vector3D[pillarCount];
				pillarVertexIndex = new int[pillarCount];
				for ( int q = 0; q < pillarCount; q++ ) {
					pillarPositions[q] = new Vector3D( 0, 0, 0 );
					pillarVertexIndex[q] = 0;
				}

				// map objects of type 14 mark pillar positions
				for ( int q = 0; q < objectCount; q++ ) {
					if ( data[objectOffset] == 14 ) {
						pillarPositions[pillarIndex].x = data[objectOffset + 1];
						pillarPositions[pillarIndex].y = data[objectOffset + 2];
						pillarPositions[pillarIndex].z = data[objectOffset + 3];
						pillarIndex++;
					}
					objectOffset += 8;
				}

			} catch ( Exception ex ) {
				System.out.println( "Ramon exception      " + ex );
			}
			objectCount = data[0];			                    // number of map objects
			pillarCount = data[1];			             // store number of points
			// With 2 map objects the vertex count sits at data[18] (2 + 2*8), and with 10 vertices
			// the face count sits at data[49] (3 + 16 + 30).
			vertexCount = data[objectCount * 8 + 2];
			faceCount = data[3 + objectCount * 8 + vertexElements * 3];

			// pillar vertices are placed right after the level's own vertices

			pillarVertexBase = vertexCount;
			for ( int q = 0; q < pillarCount; q++ ) {
				// Pillar q owns four consecutive slots after the level's own vertices: with
				// vertexCount 10, pillar 0 uses 10-13 and pillar 1 uses 14-17.
				pillarVertexIndex[q] = vertexCount + q * 4;
			}

			// totalVertices still leaves out the pillars here; BuildPillars adds them.
			totalVertices = vertexCount;

		} catch ( Exception ex ) {
			System.out.println( "Exception Reading Level.txt: " + ex.toString() );
		}
	}

	/**
	 * Must run before integrate, placePillar or destroy, since it allocates the arrays they index;
	 * loading errors are only printed, and true is returned whenever the method completes.
	 */
	final boolean buildFromFile( String s ) {
		loadLevel( s );			                    // read in the data file and load it
		// store position of the level
		position.x = data[3];
		position.y = data[4];
		position.z = data[5];
		try {
			vertices = new Vector3D[totalVertices + pillarCount * 4];
			for ( int j = 0; j < totalVertices + pillarCount * 4; j++ ) {
				vertices[j] = new Vector3D( 0, 0, 0 );
			}

		} catch ( Exception ex ) {
			System.out.println( "Exception dynamic array" + ex );
		}
		for ( int j = 0; j < totalVertices; j++ ) {
			// Level vertices are stored at one eighth scale, so a stored x of 250 becomes 2000;
			// pillar marker coordinates are used without this scaling.
			vertices[j].x = data[objectCount * 8 + 3 + j * 3] * 8;
			vertices[j].y = data[objectCount * 8 + 4 + j * 3] * 8;
			vertices[j].z = data[objectCount * 8 + 5 + j * 3] * 8;
		}

		// storing faces in the face array

		totalFaces = faceCount;
		faces = new Face[totalFaces + pillarCount * 2];
		for ( int j = 0; j < totalFaces + pillarCount * 2; j++ ) {
			faces[j] = new Face();
		}

		// Skips the header, the object records, the vertex count, the vertex triples and the face
		// count: with 2 objects and 10 vertices this is 2 + 16 + 1 + 30 + 1 = 50.
		int faceOffset = 2 + ( objectCount * 8 ) + 1 + vertexCount * 3 + 1;
		for ( int j = 0; j < totalFaces; j++ ) {
			faces[j].vertex0 = data[faceOffset + j * 3];
			faces[j].vertex1 = data[faceOffset + j * 3 + 1];
			faces[j].vertex2 = data[faceOffset + j * 3 + 2];
		}

		// store face normals

		int normalOffset = faceOffset + faceCount * 3;
		for ( int j = 0; j < totalFaces; j++ ) {
			faces[j].faceNormal.x = data[normalOffset + j * 3];
			faces[j].faceNormal.y = data[normalOffset + j * 3 + 1];
			faces[j].faceNormal.z = data[normalOffset + j * 3 + 2];
		}

		// Must come after the copies above, since it appends at the current counts.
		BuildPillars();

		return true;
	}

	/**
	 * Must run once per build: each call advances vertexCount and faceCount by the pillar slots,
	 * and buildFromFile's arrays only have room for one set.
	 */
	public final void BuildPillars() {
		// add pillars here

		int vertexBase = vertexCount;
		int faceBase = faceCount;

		// the pillar vertices and faces are appended after the level's own ones
		totalVertices = (short) ( vertexCount + pillarCount * 4 );
		vertexCount = totalVertices;
		totalFaces = (short) ( faceCount + pillarCount * 2 );
		faceCount = totalFaces;
		for ( int j = 0; j < pillarCount; j++ ) {

			// The corners form a 400-wide square at the marker's height: 0 is +x-z, 1 is -x-z, 2
			// is +x+z, 3 is -x+z.
			vertices[vertexBase].x = ( pillarPositions[j].x ) + 200;
			vertices[vertexBase].y = pillarPositions[j].y;
			vertices[vertexBase].z = ( pillarPositions[j].z ) - 200;

			vertices[vertexBase + 1].x = ( pillarPositions[j].x ) - 200;
			vertices[vertexBase + 1].y = pillarPositions[j].y;
			vertices[vertexBase + 1].z = ( pillarPositions[j].z ) - 200;

			vertices[vertexBase + 2].x = ( pillarPositions[j].x ) + 200;
			vertices[vertexBase + 2].y = pillarPositions[j].y;
			vertices[vertexBase + 2].z = ( pillarPositions[j].z ) + 200;

			vertices[vertexBase + 3].x = ( pillarPositions[j].x ) - 200;
			vertices[vertexBase + 3].y = pillarPositions[j].y;
			vertices[vertexBase + 3].z = ( pillarPositions[j].z ) + 200;

			// The triangles (0,1,3) and (3,2,0) split the square along its 0-3 diagonal, and both
			// use the upward normal (0, 4096, 0).
			faces[faceBase].vertex0 = vertexBase;
			faces[faceBase].vertex1 = vertexBase + 1;
			faces[faceBase].vertex2 = vertexBase + 3;

			faces[faceBase].faceNormal.x = 0;
			faces[faceBase].faceNormal.y = 4096;
			faces[faceBase].faceNormal.z = 0;

			faces[faceBase + 1].vertex0 = vertexBase + 3;
			faces[faceBase + 1].vertex1 = vertexBase + 2;
			faces[faceBase + 1].vertex2 = vertexBase;
			faces[faceBase + 1].faceNormal.x = 0;
			faces[faceBase + 1].faceNormal.y = 4096;
			faces[faceBase + 1].faceNormal.z = 0;

			vertexBase += 4;
			faceBase += 2;
		}
	}

	/**
	 * pillar must be below pillarCount, and BuildPillars must already have run. The square is
	 * rebuilt 3200 wide instead of 400, and the face normals stay upward because only corner
	 * positions change.
	 */
	public final void placePillar( Vector3D position, int pillar ) {

		// moves the four top vertices of the given pillar around the position

		vertices[pillarVertexBase + pillar * 4].x = ( position.x ) + 1600;
		vertices[pillarVertexBase + pillar * 4].y = position.y;
		vertices[pillarVertexBase + pillar * 4].z = ( position.z ) - 1600;

		vertices[pillarVertexBase + pillar * 4 + 1].x = ( position.x ) - 1600;
		vertices[pillarVertexBase + pillar * 4 + 1].y = position.y;
		vertices[pillarVertexBase + pillar * 4 + 1].z = ( position.z ) - 1600;

		vertices[pillarVertexBase + pillar * 4 + 2].x = ( position.x ) + 1600;
		vertices[pillarVertexBase + pillar * 4 + 2].y = position.y;
		vertices[pillarVertexBase + pillar * 4 + 2].z = ( position.z ) + 1600;

		vertices[pillarVertexBase + pillar * 4 + 3].x = ( position.x ) - 1600;
		vertices[pillarVertexBase + pillar * 4 + 3].y = position.y;
		vertices[pillarVertexBase + pillar * 4 + 3].z = ( position.z ) + 1600;

	}

	/**
	 * Forces come first and collision second, so that a bounce from collide changes this step's
	 * velocity before body.integrate moves the body; an exception skips the rest of the step.
	 */
	final void integrate( GameCanvas game, RigidBody body, int step, boolean withCollision ) {
		try {
			body.applyForces( step );
			if ( withCollision ) {
				collide( game, body );
			}
			body.integrate( step );
		} catch ( Exception exception ) {
			System.out.println( "Exception in Integrate " + exception );
		}
	}

	final void collide( GameCanvas game, RigidBody body ) {
		int distance = 0;
		body.grounded = false;

		for ( int i1 = 0; i1 < totalFaces; i1++ ) {
			body.fill( contactPoint, 0 );

			body.copy( vertexA, vertices[faces[i1].vertex0] );
			body.copy( vertexB, vertices[faces[i1].vertex1] );
			body.copy( vertexC, vertices[faces[i1].vertex2] );
			body.copy( planeNormal, faces[i1].faceNormal );

			// compute the distance of the ball from the plane.
			distance = -( ( Vector3D.innerProduct( planeNormal, vertexA ) ) / 4096 ) + ( ( Vector3D.innerProduct( planeNormal, body.position ) ) / 4096 );

			if ( distance < 800 && distance > -800 && distance < body.contactDistance + 2000 ) {

				// The x and z terms are zero, and -32768 * distance >> 15 equals -distance, so the
				// point is the body dropped by distance: y 800 with distance 300 gives 500.
				contactPoint.x = body.position.x + ( 0 * distance >> 15 );
				contactPoint.y = body.position.y + ( -32768 * distance >> 15 );
				contactPoint.z = body.position.z + ( 0 * distance >> 15 );

				body.triangle[0].x = vertexA.x;
				body.triangle[0].y = vertexA.y;
				body.triangle[0].z = vertexA.z;

				body.triangle[1].x = vertexB.x;
				body.triangle[1].y = vertexB.y;
				body.triangle[1].z = vertexB.z;

				body.triangle[2].x = vertexC.x;
				body.triangle[2].y = vertexC.y;
				body.triangle[2].z = vertexC.z;

				if ( GameCanvas.isInsideTriangle( contactPoint, body.triangle, planeNormal ) ) {

					body.state = planeNormal.y;

					// Only contact closer than contactDistance bounces and snaps the body; the
					// first such face returns, so later faces go untested.
					if ( distance < body.contactDistance ) {
						reflect( planeNormal, body );
						body.grounded = true;
						body.setPosition( contactPoint );
						if ( body.sticky ) {
							body.copy( stickPoint, contactPoint );
						}

						return;

					}
				} else {
					// A nearby face whose triangle misses the point clears state and grounded,
					// even when an earlier face had set state.
					body.state = 0;
					body.grounded = false;
				}
			}
		}
	}

	/**
	 * The factor is -2 * (k / 2048), and since the division truncates, a dot product between -2047
	 * and 2047 gives a factor of 0. With normal (0,4096,0) and velocity y -100, k is -409600 and
	 * the factor is 400.
	 */
	final void reflect( Vector3D normal, RigidBody body ) {
		int k = 0;
		Vector3D velf = new Vector3D( 0, 0, 0 );
		Vector3D revForce = new Vector3D( 0, 0, 0 );

		// if we are bouncing off this face, part of the velocity has got
		// to travel away from it

		body.copy( velf, normal );
		k = velf.innerProduct( body.velocity );
		body.scale( revForce, velf, -2 * ( k / 2048 ) );
		body.add( body.velocity, revForce, body.velocity );
	}

	/**
	 * After BuildPillars, totalVertices and totalFaces include the pillar slots, so these loops
	 * reach every allocated entry.
	 */
	public final void destroy() {
		try {
			data = null;
			position = null;
			for ( int j = 0; j < totalVertices; j++ ) {
				vertices[j] = null;
			}

			vertices = null;
			for ( int j = 0; j < pillarCount; j++ ) {
				pillarPositions[j] = null;
			}

			pillarPositions = null;
			for ( int j = 0; j < totalFaces; j++ ) {
				faces[j].faceNormal = null;
				faces[j] = null;
			}

			faces = null;
			pillarVertexIndex = null;
			vertexA = null;
			vertexB = null;
			vertexC = null;
			planeNormal = null;
			contactPoint = null;
		} catch ( Exception exception ) {
			System.out.println( "Exception in Collision : Destroy" + exception.toString() );
		}
	}
}
