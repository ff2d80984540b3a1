package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A directional push zone: a flat triangle spanning out from position along direction, whose push
 * on an object inside it falls off linearly with distance from the jet origin.
 */
public final class Launcher {
	public Vector3D position;
	public Vector3D direction;
	public boolean hit;
	public boolean active;
	public boolean sideways;
	int reach;
	int halfWidth;
	int extendedReach;
	int extendedHalfWidth;
	int power;
	int extendedPower;

	/**
	 * power and extendedPower stay 0 until setup, which must precede computeForce.
	 */
	Launcher() {
		reach = 4500;
		halfWidth = 2400;
		extendedReach = 5000;
		extendedHalfWidth = 2400;
	}

	/**
	 * The two placeholder vectors are overwritten at once; the given vectors are kept by
	 * reference, so changing them later moves or turns the jet. Any nonzero y direction selects the
	 * much stronger vertical power pair.
	 */
	public final void setup( Vector3D newPosition, Vector3D newDirection, boolean newActive ) {
		position = new Vector3D( 0, 0, 0 );
		direction = new Vector3D( 0, 0, 0 );
		active = false;
		hit = false;
		sideways = false;
		position = newPosition;
		direction = newDirection;
		active = newActive;
		// Directions use 4096 as one unit, matching the divisions in computeForce. Vertical jets
		// push with 190 or 210, horizontal ones with 12 or 15.
		if ( direction.y != 0 ) {
			power = 190;
			extendedPower = 210;
		} else {
			power = 12;
			extendedPower = 15;
		}
	}

	/**
	 * Returns a zero vector when the point is out of range, the jet is inactive, or the triangle
	 * test fails. The large argument picks the extended dimensions; the sideways field is
	 * overwritten from the direction axes.
	 */
	public final Vector3D computeForce( Vector3D position, boolean large ) {
		// A new vector is returned on every call. On early returns hit keeps its value from the
		// previous call.
		Vector3D force = new Vector3D( 0, 0, 0 );
		// Squared distances overflow int once an axis difference passes about 46340, which can
		// wrap negative and pass the range test.
		int distanceSquared = ( position.x - this.position.x ) * ( position.x - this.position.x ) + ( position.y - this.position.y ) * ( position.y - this.position.y ) + ( position.z - this.position.z ) * ( position.z - this.position.z );
		int range;
		if ( large ) {
			// Bounding radius squared of the zone, e.g. 5000*5000 + 2400*2400 = 30760000.
			range = extendedReach * extendedReach + extendedHalfWidth * extendedHalfWidth;
		} else {
			range = reach * reach + halfWidth * halfWidth;
		}
		if ( distanceSquared < range ) {
			try {
				Vector3D corners[] = new Vector3D[3];
				for ( int j1 = 0; j1 < 3; j1++ ) {
					corners[j1] = new Vector3D( 0, 0, 0 );
				}

				Vector3D normal = new Vector3D( 0, 0, 0 );
				Vector3D normalHiddenFace = new Vector3D( 0, 0, 0 );
				int forcePower;
				int forceReach;
				if ( large ) {
					if ( this.direction.x != 0 ) {
						// A copy of the jet's position, so the later y flattening leaves the jet
						// where it is.
						corners[0] = new Vector3D( this.position );
						// direction.x / 4096 truncates, so only components of at least one full
						// 4096 unit give direction; smaller ones collapse the triangle onto the
						// jet origin.
						corners[1].x = this.position.x + extendedReach * ( this.direction.x / 4096 );
						corners[1].y = this.position.y;
						corners[1].z = this.position.z - extendedHalfWidth;
						corners[2].x = this.position.x + extendedReach * ( this.direction.x / 4096 );
						corners[2].y = this.position.y;
						corners[2].z = this.position.z + extendedHalfWidth;
						// A horizontal jet's triangle lies flat at the jet's height, so its normal
						// points straight up.
						normal = new Vector3D( 0, 4096, 0 );
						this.sideways = true;
					}
					// Checked after x, so a direction with both x and z set uses the z triangle.
					if ( this.direction.z != 0 ) {
						corners[0] = new Vector3D( this.position );
						corners[1].x = this.position.x - extendedHalfWidth;
						corners[1].y = this.position.y;
						corners[1].z = this.position.z + extendedReach * ( this.direction.z / 4096 );
						corners[2].x = this.position.x + extendedHalfWidth;
						corners[2].y = this.position.y;
						corners[2].z = this.position.z + extendedReach * ( this.direction.z / 4096 );
						normal = new Vector3D( 0, 4096, 0 );
						this.sideways = true;
					}
					// Checked last, so a y component overrides any x or z setup and forces the
					// vertical branch.
					if ( this.direction.y != 0 ) {
						corners[0].x = this.position.x;
						// The vertical triangle's base corner sits below the jet: 800 for large,
						// 400 otherwise. Its far edge runs diagonally in x and z at full reach.
						corners[0].y = this.position.y - 800;
						corners[0].z = this.position.z;
						corners[1].x = this.position.x + extendedHalfWidth;
						corners[1].y = this.position.y + extendedReach * ( this.direction.y / 4096 );
						corners[1].z = this.position.z + extendedHalfWidth;
						corners[2].x = this.position.x - extendedHalfWidth;
						corners[2].y = this.position.y + extendedReach * ( this.direction.y / 4096 );
						corners[2].z = this.position.z - extendedHalfWidth;
						normal = new Vector3D( 0, 0, -4096 );
						normalHiddenFace = new Vector3D( 0, 0, 4096 );
						this.sideways = false;
					}
					forcePower = extendedPower;
					forceReach = extendedReach;
				} else {
					if ( this.direction.x != 0 ) {
						corners[0] = new Vector3D( this.position );
						corners[1].x = this.position.x + reach * ( this.direction.x / 4096 );
						corners[1].y = this.position.y;
						corners[1].z = this.position.z - halfWidth;
						corners[2].x = this.position.x + reach * ( this.direction.x / 4096 );
						corners[2].y = this.position.y;
						corners[2].z = this.position.z + halfWidth;
						normal = new Vector3D( 0, 4096, 0 );
						this.sideways = true;
					}
					if ( this.direction.z != 0 ) {
						corners[0] = new Vector3D( this.position );
						corners[1].x = this.position.x - halfWidth;
						corners[1].y = this.position.y;
						corners[1].z = this.position.z + reach * ( this.direction.z / 4096 );
						corners[2].x = this.position.x + halfWidth;
						corners[2].y = this.position.y;
						corners[2].z = this.position.z + reach * ( this.direction.z / 4096 );
						normal = new Vector3D( 0, 4096, 0 );
						this.sideways = true;
					}
					if ( this.direction.y != 0 ) {
						corners[0].x = this.position.x;
						corners[0].y = this.position.y - 400;
						corners[0].z = this.position.z;
						// The normal vertical triangle is 100 wider on each side than halfWidth.
						corners[1].x = this.position.x + halfWidth + 100;
						corners[1].y = this.position.y + reach * ( this.direction.y / 4096 );
						corners[1].z = this.position.z + halfWidth + 100;
						corners[2].x = this.position.x - halfWidth - 100;
						corners[2].y = this.position.y + reach * ( this.direction.y / 4096 );
						corners[2].z = this.position.z - halfWidth - 100;
						normal = new Vector3D( 0, 0, -4096 );
						normalHiddenFace = new Vector3D( 0, 0, 4096 );
						this.sideways = false;
					}
					forcePower = power;
					forceReach = reach;
				}
				// When inactive, hit is not updated and the force stays zero.
				if ( active ) {
					if ( this.sideways ) {
						// Within 800 in height the triangle is lifted to the tested point so the
						// planar test ignores small vertical offsets.
						if ( Math.abs( corners[0].y - position.y ) < 800 ) {
							corners[0].y = position.y;
							corners[1].y = position.y;
							corners[2].y = position.y;
						}
						hit = GameCanvas.isInsideTriangle( position, corners, normal );
						if ( hit ) {
							if ( this.direction.x != 0 ) {
								// Linear falloff: at reach 4500, power 12 and 1500 along the axis,
								// force is 12 * 3000 / 4500 = 8.
								force.x = forcePower * ( this.direction.x / 4096 ) * ( forceReach - Math.abs( position.x - corners[0].x ) ) / forceReach;
							}
							if ( this.direction.z != 0 ) {
								force.z = forcePower * ( this.direction.z / 4096 ) * ( forceReach - Math.abs( position.z - corners[0].z ) ) / forceReach;
							}
						}
					}
					if ( !this.sideways ) {
						int slabHalfDepth = 1200;
						// The vertical zone is a thin slab; points more than 1200 off in z from
						// the jet never count as hit.
						hit = Math.abs( position.z - corners[0].z ) < slabHalfDepth;
						hit = hit && GameCanvas.isInsideTriangle( position, corners, normalHiddenFace );
						if ( hit ) {
							// Height is measured from the base corner, not the jet, and without
							// abs. Example: power 190, reach 4500, a point 900 above the base
							// gives 190 * 3600 / 4500 = 152. Points beyond reach above the base
							// get a reversed push.
							force.y = forcePower * ( this.direction.y / 4096 ) * ( forceReach - ( position.y - corners[0].y ) ) / forceReach;
						}
					}
				}
				for ( int i = 0; i < 3; i++ ) {
					corners[i] = null;
				}

			} catch ( Exception ex ) {
				System.out.println( "jets error" + ex );
			}
		}
		return force;
	}

	/**
	 * computeForce reads position before its try block, so calling it after clear throws.
	 */
	public final void clear() {
		position = null;
		direction = null;
	}
}
