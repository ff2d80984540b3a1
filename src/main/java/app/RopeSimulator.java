/*
 * Loads a path description from a resource of comma-separated numbers and animates each described
 * segment along its points. The constructor reads the file into values, and buildSegments turns it
 * into StageObject segments. Each segment holds scaled points, per-point index values and a
 * current position that starts at its first point. Each call to update moves every running segment
 * a step toward its next point, clamps it there, moves its bounds and tests them against an Actor.
 * release drops all of this, after which update and setPosition must not be called.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;

public final class RopeSimulator {
	byte[] rawBytes;
	float[] values;
	int index;
	public byte segmentCount;
	StageObject[] segments;
	int scale;

	public RopeSimulator(String file, int scaleFactor) {
		// Fixed buffers: the resource may hold at most 1200 bytes and 300 numbers.
		rawBytes = new byte[1200];
		values = new float[300];

		try {
			scale = scaleFactor;
			buildSegments(file);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Scripting  Exception ").append(e).toString());
		}
	}

	public final void loadFile(String path) {
		try {
			Class cls = this.getClass();
			DataInputStream dis = new DataInputStream(cls
					.getResourceAsStream(new StringBuffer().append("/").append(path).toString()));
			// available() sizes the buffer so the whole resource is taken in one read.
			byte[] buf = new byte[dis.available()];
			dis.read(buf);

			for (int i = 0; i < buf.length; i++) {
				index = i;
				rawBytes[index] = buf[i];
			}

			int valueIndex = 0;
			String token = "";

			// Comma-separated numbers, line breaks ignored, '!' ends the data
			for (int i = 0; i < buf.length; i++) {
				if ((char) rawBytes[i] == '!') {
					dis.close();
					return;
				}

				if ((char) rawBytes[i] != '\n' && (char) rawBytes[i] != '\r') {
					if ((char) rawBytes[i] != ',') {
						token = new StringBuffer().append(token).append((char) rawBytes[i]).toString();
					} else {
						// A number is stored only when a comma follows it, and it is truncated to
						// a whole value, so "12.7," stores 12.0.
						values[valueIndex] = 0.0F;
						values[valueIndex] = (int) Float.parseFloat(token);
						token = "";
						valueIndex++;
					}
				}
			}
			dis.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append(" Scripting Reading ASE: ").append(e.toString()).toString());
		}
	}

	public final void buildSegments(String path) {
		int pointCount = 0;
		int offset = 0;

		try {
			loadFile(path);
		} catch (Exception ee) {
			System.out.println("Error reading file");
		}

		// values[0] holds the segment count; a count of zero leaves segments null.
		segmentCount = (byte) (int) values[0];

		if (segmentCount == 0)
			return;

		segments = new StageObject[segmentCount];
		for (int i = 0; i < segmentCount; i++) {
			segments[i] = new StageObject();
		}

		pointCount = 0;
		for (int i = 0; i < segmentCount; i++) {
			// Skip past the previous segment's record (4 values per point)
			if (i != 0) {
				// Each record is a count value followed by four values per point (x, y, z, index),
				// so 3 points advance the offset by 3*4+2 = 14 including the next record's count.
				offset += pointCount * 3 + pointCount + 2;
			}

			// With 3 points in the first segment, its points fill values[2] to values[13], and the
			// next count is read at values[15].
			segments[i].pointCount = (byte) (int) values[offset + 1];
			pointCount = segments[i].pointCount;
			segments[i].points = new Vector3D[pointCount];
			segments[i].indices = new int[pointCount];

			for (int j = 0; j < pointCount; j++) {
				segments[i].points[j] = new Vector3D(0, 0, 0);
				segments[i].indices[j] = 0;
				segments[i].active = false;
			}

			int valueIndex;
			if (i == 0) {
				valueIndex = 2;
			} else {
				valueIndex = 2 + offset;
			}

			try {
				for (int j = 0; j < pointCount; j++) {
					// Coordinates become scale * 4096 * value / 500, so a value of 250 at scale 2
					// gives 4096.
					segments[i].points[j].setX((int) (scale * (4096.0F * values[valueIndex]) / 500.0F));
					segments[i].points[j].setY((int) (scale * (4096.0F * values[valueIndex + 1]) / 500.0F));
					segments[i].points[j].setZ((int) (scale * (4096.0F * values[valueIndex + 2]) / 500.0F));
					// Index values grow by four thirds with integer division, so 30 becomes 40.
					segments[i].indices[j] = (int) values[valueIndex + 3] * 4 / 3;
					valueIndex += 4;
				}

				// The position starts at the first point.
				segments[i].position.x = segments[i].points[0].x;
				segments[i].position.y = segments[i].points[0].y;
				segments[i].position.z = segments[i].points[0].z;
			} catch (Exception e) {
				System.out.println("Scripting Error assigning values");
				e.printStackTrace();
			}
		}
	}

	public final void update(int speedScale, Actor area) {
		Vector3D delta = new Vector3D(0, 0, 0);
		float distance = 0.0F;
		int current = 0;
		int target = 0;
		float speed = 0.0F;
		float adjust = 0.0F;

		for (int i = 0; i < segmentCount; i++) {
			current = segments[i].count;
			target = current + 1;

			// A segment runs while active or mid-path, so an inactive segment keeps going until
			// count and timer are both 0 again.
			if (segments[i].active || current != 0 || segments[i].timer != 0) {
				try {
					int startIndex = segments[i].indices[current];
					int endIndex = segments[i].indices[target];
					// The step size is the index gap divided by speedScale. Indices 0 and 90 with
					// speedScale 3 give 30, so a 600-unit leg adds 20 to timer each call and
					// advances after 31 calls, when timer reaches 620.
					speed = (endIndex - startIndex) / speedScale;

					delta.x = segments[i].points[target].x - segments[i].points[current].x;
					delta.y = segments[i].points[target].y - segments[i].points[current].y;
					delta.z = segments[i].points[target].z - segments[i].points[current].z;

					distance = length(delta);
					delta.unit();

					if (distance > 0.0F) {
						adjust = distance / speed;
					} else {
						// A zero-length leg is a pause: the timer grows by at least 12 per call,
						// and the leg ends once the timer exceeds the index gap divided by 45.
						adjust = speed;

						if (adjust < 12.0F) {
							adjust = 12.0F;
						}
					}

					segments[i].timer = (int) (segments[i].timer + adjust);
					delta = scale(delta, segments[i].timer);

					// Unit vector comes back in 4096 fixed point, so scale first, then divide
					delta.x /= 4096;
					delta.y /= 4096;
					delta.z /= 4096;
					// The position is the start point plus timer units along the leg's direction.
					segments[i].position = add(delta, segments[i].points[current]);

					// Clamp so the position does not overshoot the target point
					if ((delta.z > 0 && segments[i].position.z > segments[i].points[target].z)
							|| (delta.z < 0 && segments[i].position.z < segments[i].points[target].z)) {
						segments[i].position.z = segments[i].points[target].z;
					}

					if ((delta.x > 0 && segments[i].position.x > segments[i].points[target].x)
							|| (delta.x < 0 && segments[i].position.x < segments[i].points[target].x)) {
						segments[i].position.x = segments[i].points[target].x;
					}

					if ((delta.y > 0 && segments[i].position.y > segments[i].points[target].y)
							|| (delta.y < 0 && segments[i].position.y < segments[i].points[target].y)) {
						segments[i].position.y = segments[i].points[target].y;
					}

					// The bounds follow the clamped position before the overlap test with area.
					segments[i].bounds.setPosition(segments[i].position);
					segments[i].bounds.intersectsBox(area);

					if (((segments[i].timer > distance && distance > 0.0F)
							|| (segments[i].timer > (endIndex - startIndex) / 45 && distance == 0.0F))) {
						// Reaching the target resets timer and moves count on to the next leg.
						segments[i].timer = 0;
						segments[i].count++;

						// count wraps to 0 after pointCount - 2 so target, which is count + 1, never
						// runs past the last point.
						if (segments[i].count > segments[i].pointCount - 2) {
							segments[i].count = 0;
						}

						if (current == segments[i].pointCount - 1) {
							segments[i].timer = 0;
						}
					}
				} catch (Exception e) {
					// A failing segment is reported and skipped, so the others still update in
					// this call.
					System.out.println(new StringBuffer().append("Scripting update : Error detected").append(e)
							.toString());
				}
			}
		}
	}

	/**
	 * Overrides a segment's position; a running segment's next update recomputes the position from
	 * its points.
	 */
	public final void setPosition(int x, int y, int z, int segment) {
		segments[segment].position.x = x;
		segments[segment].position.y = y;
		segments[segment].position.z = z;
	}

	public final Vector3D add(Vector3D a, Vector3D b) {
		// Returns a new vector and leaves both inputs unchanged.
		Vector3D v = new Vector3D(0, 0, 0);
		v.x = a.x + b.x;
		v.y = a.y + b.y;
		v.z = a.z + b.z;
		return v;
	}

	public final int length(Vector3D v) {
		// Euclidean length, truncated to an int.
		return (int) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
	}

	public final Vector3D scale(Vector3D v, int scalarValue) {
		// Returns a new vector and leaves the input unchanged.
		Vector3D result = new Vector3D(0, 0, 0);
		result.x = v.x * scalarValue;
		result.y = v.y * scalarValue;
		result.z = v.z * scalarValue;
		return result;
	}

	public final void setActive(int segment, boolean active) {
		segments[segment].active = active;
	}

	public final void release() {
		// Drops the buffers and every segment, then asks the VM to collect garbage.
		rawBytes = null;
		values = null;

		for (int i = 0; i < segmentCount; i++) {
			for (int j = 0; j < segments[i].pointCount; j++) {
				segments[i].position = null;
				segments[i].points[j] = null;
			}

			segments[i].indices = null;
			segments[i].points = null;
			segments[i].bounds.release();
			segments[i].bounds = null;
			segments[i] = null;
		}

		segments = null;
		Runtime.getRuntime().gc();
	}
}
