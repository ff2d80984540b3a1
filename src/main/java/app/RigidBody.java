/*
 * Simulates a point body in integer fixed-point steps. applyForces sums a vertical force chosen by
 * state, surface contact and the gravity field, plus any offset from setOffset. It then sets
 * velocity from lastVelocity plus the scaled force, and position from lastPosition plus
 * lastVelocity. integrate snapshots position and velocity into the last fields, clears the
 * accumulated force and offset, and damps lastVelocity by grip, so each step builds on values
 * saved by the previous integrate. A timer in applyFriction puts the body to sleep by clearing
 * active, and resetTimer, setOffset and applyImpulse wake it.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

public final class RigidBody{
	/**
	 * Percent of speed kept per friction step before a small bonus is added; 90 plus 3 keeps 93
	 * percent.
	 */
	public float			grip=90;

	public int		gravity=0;
	int				timeStep;

	public boolean 			blocked;
	public boolean			accelerating;
	public boolean			dirty;
	public boolean			landed=false;
	boolean					wide;
	public boolean			sticky;
	public boolean			grounded=false;
	public boolean			heavy=false;
	public boolean			frozen;
	int						contactDistance;
	int 					stuckCount=0;

	Vector3D 		triangle[];
	Vector3D		axis;
	public Vector3D			position=new Vector3D(0,0,0);
	public Vector3D			velocity=new Vector3D(0,0,0);
	public Vector3D			lastPosition=new Vector3D(0,0,0);
	public Vector3D			lastVelocity=new Vector3D(0,0,0);
	Vector3D                        direction;
	public int state;


	public float               time=0;
	public boolean             active;
	boolean onSurface;
	
	Vector3D offset = new Vector3D(0,0,0);
	Vector3D force = new Vector3D(0,0,0);

	RigidBody(int g,Vector3D p,int contactDistance,boolean wide,boolean sticky)
	{
		gravity=g;
		lastPosition.x=p.x;
		lastPosition.y=p.y;
		lastPosition.z=p.z;
		position.x=p.x;
		position.y=p.y;
		position.z=p.z;
		this.wide=wide;
		this.sticky=sticky;
		this.blocked=false;
		this.triangle=new Vector3D[3];
		triangle[0]=new Vector3D(0,0,0);
		triangle[1]=new Vector3D(0,0,0);
		triangle[2]=new Vector3D(0,0,0);
		direction=new Vector3D(0,0,0);
		this.contactDistance=contactDistance;
		axis=new Vector3D(1<<12,0,0);
		state=0;
		active=true;
		timeStep=0;
	}


	final void integrate(int dt)
	{
		timeStep=dt; // Used in friction function to accumulate time

		try{
			if(this.onSurface){
				// On a surface the speed is kept but pointed along direction from setLook: after
				// unit the vector has length 4096, as the shift by 12 assumes, so a speed of 1000
				// gives about 1000 along it, then 990 after the 1 percent loss.
				int v = length(velocity);
				direction.unit();

				direction.x=(direction.x * v)>>12;
				direction.y=(direction.y * v)>>12;
				direction.z=(direction.z * v)>>12;

				direction.x=(direction.x * 99)/100;
				direction.y=(direction.y * 99)/100;
				direction.z=(direction.z * 99)/100;

				velocity.x=direction.x;
				velocity.y=direction.y;
				velocity.z=direction.z;
			}


			// Snapshot before friction so that applyFriction damps only the saved lastVelocity,
			// which the next stepVelocity and updatePosition read.
			copy(lastPosition, position);
			copy(lastVelocity, velocity);
			updateAxis();
			clearOffsets();
			applyFriction();

			checkStuck();


			dirty=false;

		} catch(Exception e){
			System.out.println("Exception in Integrate "+e);
		}

	}

	// Rigid Body Interface for Driving


	final void release()
	{
		accelerating=false;
	}
	final void accelerate()
	{
		accelerating=true;
	}

	final void applyForces(int dt)
	{
		if(isSpinning()){									// If the vehicle was spinning
			if(!accelerating)								// and not accelerating
				if(!heavy)
					addForce(new Vector3D(0,-14200,0));  	// then apply gravity
				else
					addForce(new Vector3D(0,-19360,0));
			else
				if(!heavy)
					addForce(new Vector3D(0,-10000,0));  	// then apply gravity
				else
					addForce(new Vector3D(0,-19360,0));
		}
		else if(onSurface)
			addForce(new Vector3D(0,-11000,0));
		else
			addForce(new Vector3D(0,gravity,0));			// Apply Global GravityForce

		// Force keeps accumulating across addForce calls until clearOffsets in integrate zeroes
		// it.
		addForce(offset);
		stepVelocity(dt);
		updatePosition(dt);
	}

	public final boolean isSpinning()
	{
		boolean spinning=false;

		if(state==3851||state==2974||state==3108)
			spinning=true;

		return spinning;
	}

	public final boolean isSliding()
	{
		boolean sliding=false;

		if(state==3885)
			sliding=true;

		return sliding;
	}

	public final boolean isBraking()
	{
		boolean braking=false;

		if(state==3749)
			braking=true;

		return braking;
	}


	final void addForce(Vector3D v)
	{
		this.add(force,force,v);
	}

	final void add(Vector3D dst, Vector3D s1, Vector3D s2)
	{
		dst.x = s1.x + s2.x;
		dst.y = s1.y + s2.y;
		dst.z = s1.z + s2.z;
	}

	final void stepVelocity(int dt)
	{
		// Integrate to get the new velocity
		Vector3D ap = new Vector3D(0,0,0);
		scale(ap,force,dt);
		add(velocity, lastVelocity, ap);
	}


	final void clearOffsets()
	{
		clear(force,0);
		clear(offset,0);
	}


	final void updatePosition(int dt)
	{
		// Integrate to get new position
		add(position,lastPosition,lastVelocity);

	}

	/**
	 * Puts the body at rest at p, awake, off any surface and with state 0.
	 */
	final void resetTo(Vector3D p)
	{
		copy(lastPosition,p);
		setPosition(p);
		fill(lastVelocity,0);
		fill(velocity,0);
		setOnRail(false);
		clearOffsets();
		landed=false;
		resetTimer();
		state=0;
		grounded=false;
	}
	final void fill(Vector3D dst, int v)
	{
		dst.x = v;
		dst.y = v;
		dst.z = v;
	}



	/**
	 * The shift by 15 treats s as a fraction of 32768; with force.y of -8384 and dt 4096 the
	 * velocity change is -1048.
	 */
	public final void scale(Vector3D dst, Vector3D v,int s)
	{
		dst.x = (v.x*s)>>15;
		dst.y = (v.y*s)>>15;
		dst.z = (v.z*s)>>15;
	}

	public final void copy(Vector3D dst, Vector3D src)
	{
		dst.x = src.x;
		dst.y = src.y;
		dst.z = src.z;
	}

	final void applyFriction()
	{
		if(accelerating){
			if(state!=3851){
				// Each component is multiplied by a percentage and divided by 100, truncating
				// toward zero; with grip 80 while accelerating, 1000 becomes 830.
				lastVelocity.x=((lastVelocity.x * (int)(grip+3)) / 100);
				if(wide){
					// While accelerating, wide bodies damp vertical speed only when grounded,
					// dirty or on a surface, and other bodies keep 90 percent of it.
					if(grounded||dirty||onSurface)
						lastVelocity.y=((lastVelocity.y * (int)(grip+3)) / 100);

				}
				else
					lastVelocity.y=((lastVelocity.y * 90) / 100);
				lastVelocity.z=((lastVelocity.z * (int)(grip+3)) / 100);
			}
			else if(!heavy){
				lastVelocity.x=((lastVelocity.x * (int)(grip+7)) / 100);
				lastVelocity.y=((lastVelocity.y * (int)(grip+7)) / 100);
				lastVelocity.z=((lastVelocity.z * (int)(grip+7)) / 100);
			}
		}
		else if(state!=3851){
			lastVelocity.x=((lastVelocity.x * (int)(grip+5)) / 100);
			if(grounded||dirty||onSurface)
				lastVelocity.y=((lastVelocity.y * (int)(grip+3)) / 100);
			lastVelocity.z=((lastVelocity.z * (int)(grip+5)) / 100);
		}


		// The timer counts in the units of dt. A body that is active but not fast for more than
		// 1000 of them goes to sleep if it is on a surface, or if it is neither spinning nor
		// moving horizontally.
		if(!active)			 						// If resting
			time+=timeStep;							// keep time
		else
		{
			if(isFast())							// If moving fast
				time=0;								// Reset time
			else
			{
				time+=timeStep;						// Still active, add time
				if(time>1000){
					if(onSurface) 					// If we are on a surface
						active=false;				// Sleep
					else if(isSpinning()||Math.sqrt(velocity.x*velocity.x+velocity.z*velocity.z)>0.0) {
						// Keep simulating
					}
					else
						active=false;
				}
			}


		}
	}

	public final void updateAxis()
	{
		Vector3D dst= new Vector3D(0,0,0);
		dst.y=65336;
		// Crossing an up vector with velocity gives a horizontal vector perpendicular to the
		// motion; when velocity has no horizontal part the result is zero and the previous axis is
		// kept.
		Vector3D axisY=cross(dst,velocity);

		axisY.unit();
		if(length(axisY)!=0)
			copy(axis,axisY);
		axis.y=0;

	}

	public final Vector3D cross(Vector3D a,Vector3D b) {
		Vector3D dst = new Vector3D(0,0,0);
		dst.x = (a.y*b.z - a.z*b.y);
		dst.y = (a.z*b.x - a.x*b.z);
		dst.z = (a.x*b.y - a.y*b.x);

		return dst;
	}



	final void resetTimer()
	{
		active=true;
		time=0;
	}
	public final void setPosition(Vector3D p)
	{
		position.x=p.x;
		position.y=p.y;
		position.z=p.z;
		lastPosition.x=p.x;
		lastPosition.y=p.y;
		lastPosition.z=p.z;
	}
	public final void setOffset(Vector3D p)
	{
		if(!active)
			resetTimer();
		copy(offset,p);
	}

	final void clear(Vector3D v,int s)
	{
		v.x=0;
		v.y=0;
		v.z=0;
	}


	final int squaredLength(Vector3D t)
	{
		return t.x*t.x+t.y*t.y+t.z*t.z;
	}

	public final void dispose()
	{
		position=null;
		velocity=null;
		lastPosition=null;
		lastVelocity=null;
		force=null;
		offset=null;
		triangle[0]=null;
		triangle[1]=null;
		triangle[2]=null;
		triangle=null;
		direction=null;
		axis=null;
	}

	public final void setOnRail(boolean b)
	{
		onSurface=b;
	}

	public final void setLook(Vector3D b)
	{
		copy(direction,b);
	}

	public final int length(Vector3D t)
	{
		// Truncates to int, so lengths below 1 give 0.
		return (int)Math.sqrt(t.x*t.x+t.y*t.y+t.z*t.z);
	}

	public final void applyImpulse(Vector3D imp)
	{
		// A sleeping body wakes only for a nonzero impulse; the impulse goes into lastVelocity, so
		// it takes effect at the next stepVelocity.
		if(!active)
			if(length(imp)>0)
				resetTimer();
		if(active)
			add(lastVelocity, lastVelocity, imp);
	}

	public final boolean isFast()
	{
		// Squared length above 1000 means speed above about 31.
		if(squaredLength(velocity)>1000)
			return true;
		else
			return false;
	}

	public final void checkStuck()
	{
		// landed latches once the body has been grounded and is not cleared here; resetTo clears
		// it.
		if(grounded)
			landed=true;
		if(!grounded&&landed&&!blocked){
			// Counts at most 5 slow airborne steps after landing; stuckCount returns to zero when
			// grounded, not yet landed or blocked. For velocity (30,0,-10) the sum is 40 and x
			// dominates, so path is (30,0,-3).
			if(Math.abs(velocity.x)+Math.abs(velocity.z)<80&&stuckCount<5){
				Vector3D path=new Vector3D(0,0,0);
				int val=Math.abs(velocity.x)+Math.abs(velocity.z);

				int x=20;
				int z=20;
				if(Math.abs(velocity.x)>Math.abs(velocity.z))
					if(velocity.x>0){x=20;z=0;}
					else{x=-20;z=0;}
				else
					if(velocity.z>0){x=0;z=20;}
					else{x=0;z=-20;}

				if(val<40){
				   path.x=velocity.x/3+x*2;
				   path.z=velocity.z/3+z*2;
				}
				else {
				   path.x=velocity.x/3+x;
				   path.z=velocity.z/3+z;
				}
				stuckCount++;
			}
		}
		else
			stuckCount=0;

	}



	public final void setGrip(int g)
	{
		grip=g;
	}
}
