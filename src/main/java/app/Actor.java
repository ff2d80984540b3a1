/*
 * An axis-aligned box in 3D that tests whether it overlaps another actor and works out velocities
 * that steer or push a second actor, passed in as player, around it. What size means depends on
 * the use. The overlap tests treat it as a half-extent around position. The face routines put each
 * face midpoint at half of size. computeEvasion, computeStep, solveCollisionVel and the other
 * velocity routines read the player's position and walk vector and return a new vector. Some also
 * write state on this actor (offset, facing, fast, speed, phase) and, in two routines,
 * player.phase. offset and phase carry results from one call to the next, so resetPhase must run
 * before the one-shot values are taken again.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

public final class Actor {

	/**
	 * Holds the reference passed to the constructor or to setPosition, not a copy, so whoever owns
	 * that vector moves this actor by changing it.
	 */
	Vector3D position = new Vector3D(0, 0, 0);
	
	/**
	 * In intersectsBox, isOutOfMode and collidesWithAABB each component is a half-extent, so the
	 * box spans position minus size to position plus size. The face routines instead put each face
	 * at half of size from position.
	 */
	Vector3D size = new Vector3D(0, 0, 0);
	/**
	 * The push left by the last computeEvasion call. That routine and computeStep subtract it from
	 * the walk vector to get lngEnergy.
	 */
	Vector3D offset;
	
	/**
	 * Chase speed chosen by computeChaseVelocity. It is kept between calls, so a held speed
	 * survives while phase is nonzero.
	 */
	int speed;
	
	/**
	 * Selects the travel axis: computeChaseVelocity moves along z when true and along x when
	 * false, and solveCollisionVel swaps which axis it prefers.
	 */
	boolean alongZ;
	
	/**
	 * Compared with player.kind to pick a speed table in behaviour 0 of computeEvasion.
	 */
	short kind;
	
	/**
	 * Set when the normal speed reaches the upper bands of computeEvasion or computeStep.
	 */
	boolean fast;
	/**
	 * Rewritten by every computeEvasion call: true when the player is nearer the second corner of
	 * the nearest face than the first.
	 */
	boolean facing;
	
	/**
	 * Zero until computeChaseVelocity fixes a held speed, or, for an actor passed as player, until
	 * computeEvasion or computeStep gives it a one-shot y kick. resetPhase sets it back.
	 */
	short phase = 0;
	/**
	 * Read only by isOutOfMode. Values 0 to 3 each pick a set of exit directions; any other value
	 * never reports an exit.
	 */
	short mode;
	
	/**
	 * True makes +x the exit side in collidesWithAABB, false makes it -x.
	 */
	boolean reverseX;
	/**
	 * True makes +z the exit side in collidesWithAABB, false makes it -z.
	 */
	boolean reverseZ;
	
	boolean active = false;

	/**
	 * alongZ picks the orientation. When true the long 3200 side runs along x and alongZ is
	 * set; otherwise the long side runs along z. One branch always runs, so size is always
	 * replaced.
	 */
	public Actor(Vector3D newPosition, boolean alongZ) {
		
		if (alongZ)
		{
			this.alongZ = true;
			this.size = new Vector3D(3200, 800, 250);
		}
		
		if (!alongZ)
		{
			this.alongZ = false;
			this.size = new Vector3D(250, 800, 3200);
		}
		
        // The caller's vector itself is stored, so changes the caller makes to it afterwards move
        // this actor.
        position = newPosition;
        
    }

	/**
	 * unused is never read. alongZ only chooses orientation: when true the long 1400 side runs
	 * along x, otherwise along z.
	 */
	public Actor(Vector3D newPosition, boolean alongZ, Vector3D unused)
	{

        position = newPosition;
        
    	// Unlike the first constructor, size keeps the vector made at field initialisation and is
    	// filled in place by set.
    	this.alongZ = alongZ;
    	
    	if (!alongZ)
    		size.set(600, 2400, 1400);
    	
    	if (alongZ)
    		size.set(1400, 2400, 600);
    	
    	
    }
	
	public Actor(Vector3D newPosition, Vector3D newSize) {
        position = newPosition;
        // Each component is multiplied by 8 into the field-initialised size vector, and newSize
        // itself is not kept. Example: newSize (100, 50, 100) gives half-extents (800, 400, 800).
        size.x = newSize.x * 8;
        size.y = newSize.y * 8;
        size.z = newSize.z * 8;
    }
	
	/**
	 * This is the only constructor that creates offset. computeEvasion and computeStep
	 * read offset, so only actors built here may call them. The size is scaled by 8, as in the
	 * constructor above.
	 */
	public Actor(Vector3D newPosition, Vector3D newSize, short kind)
	{
        // offset starts at zero, so the first lngEnergy is the plain walk component along the face
        // normal.
        offset = new Vector3D(0, 0, 0);
        position = newPosition;
        size.x = newSize.x * 8;
        size.y = newSize.y * 8;
        size.z = newSize.z * 8;
        
        this.kind = kind;
        
        // facing and alongZ start true and fast false; computeEvasion rewrites facing on every
        // call.
        facing = true;
        
        alongZ = true;
        
        fast = false;
	}
	
	public Actor(Vector3D newPosition, short mode)
	{
		
        position = newPosition;
        // position is the caller's own vector, so adding 1000 to y raises the caller's copy of the
        // height as well.
        position.y += 1000;
        
        // Half-extents used by the overlap test in isOutOfMode.
        this.size = new Vector3D(1500, 2500, 1500);
        
        this.mode = mode;
        
	}
	
	
	
	/**
	 * reverseX and reverseZ pick which side collidesWithAABB treats as the exit on each
	 * axis.
	 */
	public Actor(Vector3D newPosition, boolean reverseX, boolean reverseZ)
	{

        position = newPosition;
        
        size = new Vector3D(1200, 300, 1200);
         
    	this.reverseX = reverseX;
    	this.reverseZ = reverseZ;
    }
	
	/**
	 * Each axis overlaps when the larger of the two low ends is no more than the smaller of the
	 * two high ends, each box spanning position plus or minus size; equal edges count as touching.
	 * Example on x: this at 0 with size 100 and that at 150 with size 50 give max(100, -100) = 100
	 * <= min(200, 100) = 100, so x overlaps. Any exception, such as a null vector after release,
	 * is printed and false is returned.
	 */
	public final boolean intersectsBox(Actor that) {
        boolean result = false;
        try {
            result = max(that.getPosition().getX() - that.getSize().getX(),
                        getPosition().getX() - getSize().getX())
                <= min(that.getPosition().getX() + that.getSize().getX(),
                        getPosition().getX() + getSize().getX())
            && max(that.getPosition().getY() - that.getSize().getY(),
                        getPosition().getY() - getSize().getY())
                <= min(that.getPosition().getY() + that.getSize().getY(),
                        getPosition().getY() + getSize().getY())
            && max(that.getPosition().getZ() - that.getSize().getZ(),
                        getPosition().getZ() - getSize().getZ())
                <= min(that.getPosition().getZ() + that.getSize().getZ(),
                        getPosition().getZ() + getSize().getZ());          
            
            
        } catch (Exception e) {
            System.out.println("intersect box to boxexception" + e);
        }
        return result;
    }
	
	/**
	 * Uses only the two centres and ignores size: the actors hit when the squared distance is
	 * under 1300000, a distance of about 1140. Example: centres 1000 apart on x give 1000000, so
	 * true; 1200 apart give 1440000, so false.
	 */
	public final boolean intersectsSphere(Actor actor) {
        boolean result = false;
        try
        {
            Vector3D thatPosition = new Vector3D(0, 0, 0);
            int distanceSquared = 0;
            thatPosition = actor.getPosition();
            //compare the squared distance rather than taking a square root
            distanceSquared = (thatPosition.x - position.x) * (thatPosition.x - position.x)
                       + (thatPosition.y - position.y) * (thatPosition.y - position.y)
                       + (thatPosition.z - position.z) * (thatPosition.z - position.z);

            if (Math.abs(distanceSquared) < 1300000)
                result = true;
        }
        catch (Exception e)
        {
            System.out.println("intersect sphere to sphere exception" + e);
        }
        return result; 
	
	}
	
	
	public final Vector3D getPosition() {
        return position;
    }

   
    
    public final Vector3D getSize() {
        return size;
    }
    
    public final boolean isFacing()
    {
    	return facing;
    }
    
    
    /**
     * Runs the same overlap test as intersectsBox, then mode picks which offsets of the player's
     * centre count as leaving. Mode 0 accepts x beyond ±1000 or z below -1000. Mode 1 accepts x
     * below -1000 or z beyond ±1000. Mode 2 accepts x beyond ±1000 or z above 1000. Mode 3 accepts
     * x above 1000 or z beyond ±1000. So each mode keeps one side closed. Example: mode 0,
     * overlapping, with dx 0 and dz 1200 gives false, while dz -1200 gives true.
     */
    public final boolean isOutOfMode(Actor that)
   	 {
   		 boolean result = false;

   	        try
   	        {
   	            if (max(that.getPosition().getX() - that.getSize().getX(),
   	                        getPosition().getX() - getSize().getX())
   	                <= min(that.getPosition().getX() + that.getSize().getX(),
   	                        getPosition().getX() + getSize().getX())
   	            && max(that.getPosition().getY() - that.getSize().getY(),
   	                        getPosition().getY() - getSize().getY())
   	                <= min(that.getPosition().getY() + that.getSize().getY(),
   	                        getPosition().getY() + getSize().getY())
   	            && max(that.getPosition().getZ() - that.getSize().getZ(),
   	                        getPosition().getZ() - getSize().getZ())
   	                <= min(that.getPosition().getZ() + that.getSize().getZ(),
   	                        getPosition().getZ() + getSize().getZ()))
   	            {
   	            	switch (mode)
   	            	{
   	            	case 0:
   	            		if ((that.position.x - position.x > 1000 || that.position.x - position.x < -1000) || (that.position.z - position.z < -1000))
   	            			result = true;
   	            		break;
   	            	case 1:
   	            		if ((that.position.x - position.x < -1000) || (that.position.z - position.z > 1000 || that.position.z - position.z < -1000))
   	            			result = true;
   	            		break;
   	            	case 2:
   	            		if ((that.position.x - position.x > 1000 || that.position.x - position.x < -1000) || (that.position.z - position.z > 1000))
   	            			result = true;
   	            		break;
   	            	case 3:
   	            		if ((that.position.x - position.x > 1000) || (that.position.z - position.z > 1000 || that.position.z - position.z < -1000))
   	            			result = true;
   	            		break;
   	            	}
   	            		
   	            }
   	            else
   	                result = false;
   	        }
   	        catch (Exception e)
   	        {
   	            System.out.println("intersect box to boxexception" + e);
   	        }
   	        return result;
			
   		 }
      
    public final int max(int x, int y) {
        if (x > y)
            return x;
        else
            return y;
    }
    
    public final int min(int x, int y) {
        if (x < y)
            return x;
        else
            return y;
    }

    /**
     * Keeps the reference, as the constructors do.
     */
    public final void setPosition(Vector3D p) {
        position = p;
    }
    
    
    
    public final void setSize(Vector3D s) {
        size = s;
    }
    
    /**
     * Finds the face of this box nearest the player and measures the player's speed into it
     * relative to offset. It turns that into a returned vector and a new offset, with
     * behaviorIndex 0, 1 or 2 choosing the table. Any other index returns a zero vector and leaves
     * offset and fast as they were, though facing is still updated. offset must be non-null.
     */
    public final Vector3D computeEvasion(Actor player, Vector3D walkVec, int behaviorIndex) {
        int thrust = 0;
        int push = 0;
        Vector3D[] verts = new Vector3D[4];
        Vector3D[] faceVec = new Vector3D[4];
        Vector3D[] faceCorners = new Vector3D[2];
        Vector3D gravAvoidance = new Vector3D(0, 0, 0);
        for (int i = 0; i < 4; i++) {
            verts[i] = new Vector3D(0, 0, 0);
            faceVec[i] = new Vector3D(0, 0, 0);
        }
        for (int i = 0; i < 2; i++)
            faceCorners[i] = new Vector3D(0, 0, 0);

        // Midpoints sit at half of size, so this routine sees a box half as wide as the overlap
        // tests do. Indexes run +z, +x, -z, -x. faceVec holds the matching outward normal at
        // length 4096, so value times faceVec / 4096 lands on that axis with the normal's sign.
        verts[0].x = position.getX();// mid point of +z face
        verts[0].y = position.getY();
        verts[0].z = position.getZ() + size.getZ() / 2;
        faceVec[0].set(0, 0, 4096);
        verts[1].x = position.getX() + size.getX() / 2;// mid point of +x face
        verts[1].y = position.getY();
        verts[1].z = position.getZ();
        faceVec[1].set(4096, 0, 0);
        verts[2].x = position.getX();// mid point of -z face
        verts[2].y = position.getY();
        verts[2].z = position.getZ() - size.getZ() / 2;
        faceVec[2].set(0, 0, -4096);
        verts[3].x = position.getX() - size.getX() / 2;// mid point of -x face
        verts[3].y = position.getY();
        verts[3].z = position.getZ();
        faceVec[3].set(-4096, 0, 0);

        // All four midpoints share position.y, so the player's height adds the same term to every
        // distance and only x and z decide the face. The strict > keeps the lower index on a tie.
        int usrDist = squaredDistance(player.getPosition(), verts[0]);
        int face = 0;
        for (int i = 1; i < 4; i++) {
            if (usrDist > squaredDistance(player.getPosition(), verts[i])) {
                usrDist = squaredDistance(player.getPosition(), verts[i]);
                face = i;
            }
        }
        // the two corners of the nearest face
        switch (face) {
        // Corners run around the box in face order, and corner 1 of each face is corner 0 of the
        // next. So facing tells which way round the box the player sits along that face.
        case 0:
            faceCorners[0].x = position.getX() - size.getX() / 2;
            faceCorners[0].y = position.getY();
            faceCorners[0].z = position.getZ() + size.getZ() / 2;
            faceCorners[1].x = position.getX() + size.getX() / 2;
            faceCorners[1].y = position.getY();
            faceCorners[1].z = position.getZ() + size.getZ() / 2;
            break;
        case 1:
            faceCorners[0].x = position.getX() + size.getX() / 2;
            faceCorners[0].y = position.getY();
            faceCorners[0].z = position.getZ() + size.getZ() / 2;
            faceCorners[1].x = position.getX() + size.getX() / 2;
            faceCorners[1].y = position.getY();
            faceCorners[1].z = position.getZ() - size.getZ() / 2;
            break;
        case 2:
            faceCorners[0].x = position.getX() + size.getX() / 2;
            faceCorners[0].y = position.getY();
            faceCorners[0].z = position.getZ() - size.getZ() / 2;
            faceCorners[1].x = position.getX() - size.getX() / 2;
            faceCorners[1].y = position.getY();
            faceCorners[1].z = position.getZ() - size.getZ() / 2;
            break;
        case 3:
            faceCorners[0].x = position.getX() - size.getX() / 2;
            faceCorners[0].y = position.getY();
            faceCorners[0].z = position.getZ() - size.getZ() / 2;
            faceCorners[1].x = position.getX() - size.getX() / 2;
            faceCorners[1].y = position.getY();
            faceCorners[1].z = position.getZ() + size.getZ() / 2;
            break;
        }

        // On a tie facing is false. Example on face 0: the player at x 50 from the centre is
        // nearer corner 1 on the +x end, so facing is true.
        if (squaredDistance(player.getPosition(), faceCorners[0])
                > squaredDistance(player.getPosition(), faceCorners[1]))
            facing = true;
        else
            facing = false;

        // lngEnergy is the size of the walk component along the face normal, less the last offset
        // on that axis. Example: face 1 with walkVec.x 90 and offset.x -50 gives |90 + 50| = 140.
        int lngEnergy;
        if (face == 0 || face == 2)
            lngEnergy = Math.abs(walkVec.z - offset.z);
        else
            lngEnergy = Math.abs(walkVec.x - offset.x);

        switch (behaviorIndex) {
        case 0:
            // Three kind pairings have tables: same kind, this 1 with player 0, and this 0 with
            // player 1. Any other pairing leaves push and thrust at 0 and fast untouched, so the
            // result and offset become 0 on both horizontal axes.
            if (kind == player.kind) {
                fast = false;

                // Bands on lngEnergy, and inside the lower three a further split on the walk speed
                // |x| + |z|. Example, same kind: lngEnergy 100 with walkVec (150, 0, 100) sums to
                // 250, not under 200, so push is 70 and thrust is 60.
                if (lngEnergy <= 50) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 100) {
                        push = 35;
                        thrust = 40;
                    } else {
                        push = 50;
                        thrust = 50;
                    }
                } else if (lngEnergy > 50 && lngEnergy <= 80) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 170) {
                        push = 45;
                        thrust = 45;
                    } else {
                        push = 50;
                        thrust = 60;
                    }
                } else if (lngEnergy > 80 && lngEnergy <= 120) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 200) {
                        push = 60;
                        thrust = 55;
                    } else {
                        push = 70;
                        thrust = 60;
                    }
                } else if (lngEnergy > 120 && lngEnergy <= 150) {
                    push = 80;
                    thrust = 70;
                } else if (lngEnergy > 150 && lngEnergy <= 200) {
                    // Example: lngEnergy 180 gives push 120 and thrust 90.
                    push = lngEnergy * 2 / 3;
                    thrust = lngEnergy / 2;
                    fast = true;
                } else if (lngEnergy > 200) {
                    push = 135;
                    thrust = lngEnergy / 2;
                    fast = true;
                }
            } else if (kind == 1 && player.kind == 0) {
                fast = false;

                if (lngEnergy <= 50) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 100) {
                        push = 35;
                        thrust = 35;
                    } else {
                        push = 55;
                        thrust = 55;
                    }
                } else if (lngEnergy > 50 && lngEnergy <= 80) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 170) {
                        push = 45;
                        thrust = 40;
                    } else {
                        push = 55;
                        thrust = 45;
                    }
                } else if (lngEnergy > 80 && lngEnergy <= 120) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 200) {
                        push = 65;
                        thrust = 50;
                    } else {
                        push = 75;
                        thrust = 55;
                    }
                } else if (lngEnergy > 120 && lngEnergy <= 150) {
                    push = 85;
                    thrust = 60;
                } else if (lngEnergy > 150 && lngEnergy <= 200) {
                    push = 150;
                    thrust = lngEnergy * 2 / 5;
                    fast = true;
                } else if (lngEnergy > 200) {
                    push = lngEnergy * 3 / 4;
                    thrust = lngEnergy * 2 / 3;
                    fast = true;
                }
            } else if (kind == 0 && player.kind == 1) {
                fast = false;

                if (lngEnergy <= 50) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 100) {
                        push = 30;
                        thrust = 45;
                    } else {
                        push = 45;
                        thrust = 55;
                    }
                } else if (lngEnergy > 50 && lngEnergy <= 80) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 170) {
                        push = 40;
                        thrust = 50;
                    } else {
                        push = 45;
                        thrust = 65;
                    }
                } else if (lngEnergy > 80 && lngEnergy <= 120) {
                    if (Math.abs(walkVec.x) + Math.abs(walkVec.z) < 200) {
                        push = 55;
                        thrust = 60;
                    } else {
                        push = 65;
                        thrust = 65;
                    }
                } else if (lngEnergy > 120 && lngEnergy <= 150) {
                    push = 75;
                    thrust = 75;
                } else if (lngEnergy > 150 && lngEnergy <= 200) {
                    push = lngEnergy / 2;
                    thrust = lngEnergy * 3 / 4;
                    fast = true;
                } else if (lngEnergy > 200) {
                    push = 100;
                    thrust = lngEnergy * 3 / 4;
                    fast = true;
                }
            }

            // Thrust goes along the outward normal into the result and push against it into
            // offset. Both x and z are written, so the axis off the normal is set to 0. Example:
            // face 1 with thrust 60 and push 70 gives result x 60, offset.x -70 and offset.z 0.
            gravAvoidance.x = thrust * faceVec[face].x / 4096;
            gravAvoidance.z = thrust * faceVec[face].z / 4096;

            offset.x = push * -faceVec[face].x / 4096;
            offset.z = push * -faceVec[face].z / 4096;

            break;

        case 1:

            // Example: lngEnergy 100 gives push 50 and thrust 200. At 200, push is 150 because 200
            // / 4 is taken before * 3, and thrust is 600. From 250 up they stay at 250 and 200.
            if (lngEnergy <= 50) {
                push = 13;
                thrust = 5 + lngEnergy;
            } else if (lngEnergy > 50 && lngEnergy <= 125) {
                push = lngEnergy / 2;
                thrust = lngEnergy * 2;
            } else if (lngEnergy > 125) {
                if (lngEnergy < 250) {
                    push = lngEnergy / 4 * 3;
                    thrust = lngEnergy * 3;
                } else {
                    push = 250;
                    thrust = 200;
                }
            }

            gravAvoidance.x = thrust * faceVec[face].x / 4096;
            gravAvoidance.z = thrust * faceVec[face].z / 4096;

            offset.x = push * -faceVec[face].x / 4096;
            offset.z = push * -faceVec[face].z / 4096;

            // The cap limits only the sideways term below, to at most 15 + 150 / 8 = 33.
            if (lngEnergy > 150)
                lngEnergy = 150;

            // The sideways term replaces the components off the normal that were just set to 0,
            // and facing decides its sign. Example: face 1, facing true, lngEnergy 100 gives
            // offset.z -27 and result z 27, alongside result x 200 and offset.x -50.
            if (faceVec[face].x != 0) {
                if (facing) {
                    offset.z = -(15 + lngEnergy / 8);
                    gravAvoidance.z = 15 + lngEnergy / 8;
                } else {
                    offset.z = 15 + lngEnergy / 8;
                    gravAvoidance.z = -(15 + lngEnergy / 8);
                }
            } else if (faceVec[face].z != 0) {
                if (facing) {
                    offset.x = -(15 + lngEnergy / 8);
                    gravAvoidance.x = 15 + lngEnergy / 8;
                } else {
                    offset.x = 15 + lngEnergy / 8;
                    gravAvoidance.x = -(15 + lngEnergy / 8);
                }
            }

            break;

        case 2:

            // push is negative here, so offset points outward along the face normal instead of
            // against it. For thrust, player.kind 0 takes the smaller values and any other kind
            // the larger.
            if (lngEnergy <= 50) {
                push = -10;
                if (player.kind == 0)
                    thrust = 120;
                else
                    thrust = 150;
            } else if (lngEnergy > 50 && lngEnergy <= 80) {
                push = -15;
                if (player.kind == 0)
                    thrust = 130;
                else
                    thrust = 170;
            } else if (lngEnergy > 80 && lngEnergy <= 120) {
                push = -20;
                if (player.kind == 0)
                    thrust = 150;
                else
                    thrust = 190;
            } else if (lngEnergy > 120 && lngEnergy <= 150) {
                push = -25;
                if (player.kind == 0)
                    thrust = 160;
                else
                    thrust = 200;
            } else if (lngEnergy > 150 && lngEnergy <= 200) {
                push = -30;
                if (player.kind == 0)
                    thrust = 170;
                else
                    thrust = 210;
                fast = true;
            } else if (lngEnergy > 200) {
                push = -35;
                if (player.kind == 0)
                    thrust = 175;
                else
                    thrust = 220;
                fast = true;
            }

            // Holds when the player's y is more than 700 past the top face, position.y plus half
            // of size.y. While player.phase is 0 the result gets y equal to minus 1.5 times
            // walkVec.y, and phase becomes 1, so the kick is skipped until the player's
            // resetPhase. thrust drops to 50 whenever the condition holds.
            if ((position.getY() + size.getY() / 2 + 700 < player.position.y)) {
                if (player.phase == 0) {
                    gravAvoidance.y = -(walkVec.y * 3) / 2;
                    player.phase = 1;
                }

                thrust = 50;

            }

            gravAvoidance.x = thrust * faceVec[face].x / 4096;
            gravAvoidance.z = thrust * faceVec[face].z / 4096;

            offset.x = push * -faceVec[face].x / 4096;
            offset.z = push * -faceVec[face].z / 4096;

            // Sideways term as in behaviour 1, but driven by the raw walk component along the
            // normal, with no offset and no cap. Example: an x face with walkVec.x 80 and facing
            // false gives offset.z 20 and result z -20.
            if (faceVec[face].x != 0) {
                if (facing) {
                    offset.z = -(10 + Math.abs(walkVec.x) / 8);
                    gravAvoidance.z = 10 + Math.abs(walkVec.x) / 8;
                } else {
                    offset.z = 10 + Math.abs(walkVec.x) / 8;
                    gravAvoidance.z = -(10 + Math.abs(walkVec.x) / 8);
                }
            } else if (faceVec[face].z != 0) {
                if (facing) {
                    offset.x = -(10 + Math.abs(walkVec.z) / 8);
                    gravAvoidance.x = 10 + Math.abs(walkVec.z) / 8;
                } else {
                    offset.x = 10 + Math.abs(walkVec.z) / 8;
                    gravAvoidance.x = -(10 + Math.abs(walkVec.z) / 8);
                }
            }

            break;
        }

        //Anything that i initialized should be released here
        for (int i = 0; i < 4; i++) {
            verts[i] = null;
            faceVec[i] = null;
        }
        for (int i = 0; i < 2; i++)
            faceCorners[i] = null;
        return gravAvoidance;
    }
    
    /**
     * Returns a velocity on a single axis, signed from this actor toward the player's side.
     * observing is set when the centres are more than about 3600 apart, a squared distance over
     * 13000000. Speed comes from speedForDistance. When the walk component already points the same
     * way the floor of 25 is used; otherwise the speed grows with the size of that walk component.
     */
    public final Vector3D solveCollisionVel(Actor player, Vector3D walkVec)
    {
    	Vector3D avoidance = new Vector3D(0, 0, 0);

        int sightDist = 0;
        boolean observing = false;
        sightDist += squaredDistance(player.getPosition(), position);

        if (Math.abs(sightDist) > 13000000)
            observing = true;

        // With alongZ false, z is used only when observing and the z gap exceeds 3550; otherwise x
        // is used. Example: this.x 0, player.x -500 and walkVec.x 120 give avoidance.x =
        // -speedForDistance(120) = -150.
        if (!alongZ)
        {

            if ((observing) && (Math.abs(player.position.z - this.position.getZ()) > 3550))
            {

                if (this.position.getZ() > player.position.z)
                {
                    if (walkVec.z < 0)
                        avoidance.z = -speedForDistance(0);
                    else
                        avoidance.z = -speedForDistance(walkVec.z);
                }
                if (this.position.getZ() < player.position.z)
                {
                    if (walkVec.z > 0)
                        avoidance.z = speedForDistance(0);
                    else
                        avoidance.z = speedForDistance(walkVec.z);
                }
            }
            else
            {
            	
                // Equal x falls to the else branch and gives a positive value. In the z branch
                // above, equal z leaves the result zero.
                if (this.position.getX() > player.position.x)
                {
                    if (walkVec.x < 0)
                        avoidance.x = -speedForDistance(0);
                    else
                        avoidance.x = -speedForDistance(walkVec.x);
                }
                else
                {
                    if (walkVec.x > 0)
                        avoidance.x = speedForDistance(0);
                    else
                        avoidance.x = speedForDistance(walkVec.x);
                }
            }
        }
        else
        {
            // With alongZ true the roles swap: x is used when observing with an x gap over 3550,
            // and z otherwise. Here equal z leaves the result zero.
            if ((observing) && (Math.abs(player.position.x - this.position.getX()) > 3550))
            {
                if (this.position.getX() > player.position.x)
                {
                    if (walkVec.x < 0)
                        avoidance.x = -speedForDistance(0);
                    else
                        avoidance.x = -speedForDistance(walkVec.x);
                }
                if (this.position.getX() < player.position.x)
                {
                	
                    if (walkVec.x > 0)
                        avoidance.x = speedForDistance(0);
                    else
                        avoidance.x = speedForDistance(walkVec.x);
                }
            }
            else
            {
            	
                if (this.position.getZ() > player.position.z)
                {
                    if (walkVec.z < 0)
                        avoidance.z = -speedForDistance(0);
                    else
                        avoidance.z = -speedForDistance(walkVec.z);
                }
                else if (this.position.getZ() < player.position.z)
                {
                    if (walkVec.z > 0)
                        avoidance.z = speedForDistance(0);
                    else
                        avoidance.z = speedForDistance(walkVec.z);
                }
            }
        }
    	
    	return avoidance;
    }

    /**
     * Computes a chase velocity along this actor's travel axis and stores the chosen speed in the
     * speed field. With holdSpeed set, the speed is fixed on the first call and reused until
     * resetPhase.
     */
    public final Vector3D computeChaseVelocity(Actor player, Vector3D walkVec, boolean slow, boolean holdSpeed) {
        Vector3D chaseVec = new Vector3D(0, 0, 0);

        int walkSpeed = 0;
        // Only horizontal walk counts. Example: walkVec (60, 0, 80) gives 100, which the normal
        // table maps to 175, the slow table to 50 and the held table to 130.
        walkSpeed = (int) Math.sqrt((walkVec.x * walkVec.x) +
                (walkVec.z * walkVec.z));

        if (!holdSpeed) {
            if (!slow)

            {
                if (walkSpeed <= 40)
                    speed = 25;
                else if (walkSpeed > 40 && walkSpeed <= 70)
                    speed = 80;
                else if (walkSpeed > 70 && walkSpeed <= 100)
                    speed = walkSpeed * 7 / 4;
                else if (walkSpeed > 100 && walkSpeed <= 200)
                    speed = walkSpeed;
                else if (walkSpeed > 200 && walkSpeed <= 300)
                    speed = walkSpeed * 5 / 4;
                else if (walkSpeed > 300)
                    speed = walkSpeed * 3 / 2;
            } else
            {
                if (walkSpeed <= 50)
                    speed = 15;
                else if (walkSpeed > 50 && walkSpeed <= 75)
                    speed = 25;
                else if (walkSpeed > 75 && walkSpeed <= 100)
                    speed = 50;
                else if (walkSpeed > 100 && walkSpeed <= 200)
                    speed = 60;
                else if (walkSpeed > 200 && walkSpeed <= 300)
                    speed = walkSpeed;
                else if (walkSpeed > 300)
                    speed = walkSpeed;
            }
        } else {
            // phase is incremented, so later held calls skip the table and reuse speed until
            // resetPhase. A call without holdSpeed recomputes speed whatever phase is.
            if (phase == 0) //only set once until the phase is reset
            {
                if (walkSpeed <= 50)
                    speed = 80;
                else if (walkSpeed > 50 && walkSpeed <= 75)
                    speed = 100;
                else if (walkSpeed > 75 && walkSpeed <= 100)
                    speed = 130;
                else if (walkSpeed > 100 && walkSpeed <= 200)
                    speed = 160;
                else if (walkSpeed > 200 && walkSpeed <= 300)
                    speed = 200;
                else if (walkSpeed > 300)
                    speed = 250;

                phase++;
            }
        }

        // max picks position plus 400 and min position minus 400, so within ±400 the result is
        // +speed. Beyond +400 it is speed, or a third of it when the walk is positive on that
        // axis. Below -400 it is -speed when the walk is positive and a third of that otherwise.
        // Example: speed 175 with the player 600 ahead walking + gives 58.
        if (!alongZ) {
            chaseVec.x = speed;

            if (player.position.x >= max(position.x - 400,
                        position.x + 400)) {
                if (walkVec.x > 0)
                    chaseVec.x = speed / 3;
                else
                    chaseVec.x = speed;
            }

            if (player.position.x <= min(position.x - 400,
                        position.x + 400)) {
                if (walkVec.x > 0)
                    chaseVec.x = -speed;
                else
                    chaseVec.x = -(speed / 3);
            }
        }

        if (alongZ) {
            chaseVec.z = speed;

            if (player.position.z >= max(position.z - 400,
                        position.z + 400)) {
                if (walkVec.z > 0)
                    chaseVec.z = speed / 3;
                else
                    chaseVec.z = speed;
            }

            if (player.position.z <= min(position.z - 400,
                        position.z + 400)) {
                if (walkVec.z > 0)
                    chaseVec.z = -speed;
                else
                    chaseVec.z = -(speed / 3);
            }
        }

        return chaseVec;
    }

    public final Vector3D solveCollisionOverVel(Actor player, Vector3D walkVec) {
        int speedX = 0;
        int speedZ = 0;
        Vector3D speedVec = new Vector3D(0, 0, 0);

        // sqrt of a square is the absolute value, so speedX is |walkVec.x| and speedZ is
        // |walkVec.z|. A product over the int range wraps before the root is taken.
        speedX = (int) Math.sqrt(walkVec.x * walkVec.x);
        speedZ = (int) Math.sqrt(walkVec.z * walkVec.z);

        // Each axis is handled on its own. A centre offset within ±1000 gives 0 on that axis;
        // outside that band the value is signed opposite to the offset. fastSpeedForDistance of
        // the walk size is used when the player walks further out, else 25. Example: dx 1500 with
        // walkVec.x 250 gives x -312.
        if (player.position.x - position.x > 1000) {
            if (walkVec.x > 0)
                speedVec.x = -fastSpeedForDistance(speedX);
            else
                speedVec.x = -fastSpeedForDistance(0);
        } else if (player.position.x - position.x < -1000) {
            if (walkVec.x < 0)
                speedVec.x = fastSpeedForDistance(speedX);
            else
                speedVec.x = fastSpeedForDistance(0);
        }

        if (player.position.z - position.z > 1000) {
            if (walkVec.z > 0)
                speedVec.z = -fastSpeedForDistance(speedZ);
            else
                speedVec.z = -fastSpeedForDistance(0);
        } else if (player.position.z - position.z < -1000) {
            if (walkVec.z < 0)
                speedVec.z = fastSpeedForDistance(speedZ);
            else
                speedVec.z = fastSpeedForDistance(0);
        }

        return speedVec;
    }

    /**
     * Int arithmetic: a single axis difference above 46340 squares past the int range and wraps.
     */
    public final int squaredDistance(Vector3D start, Vector3D dest)
    {
        return 
                (start.x - dest.x) *
                (start.x - dest.x) +
                (start.y - dest.y) *
                (start.y - dest.y) +
                (start.z - dest.z) *
                (start.z - dest.z);
    }
    
    /**
     * Same nearest-face rule as computeEvasion: 0 is +z, 1 is +x, 2 is -z, 3 is -x. On a
     * tie the lower index wins.
     */
    public final int nearestFaceIndex(Actor player)
	{
		Vector3D[] verts = new Vector3D[4];
		int usrDist = 0;
		int face = 0;
		
		for (int i = 0; i < 4; i++) {
            verts[i] = new Vector3D(0, 0, 0);
        }
		
		// Midpoints at half of size, as in computeEvasion. The player's y adds equally to all four
		// distances, so only x and z decide the face.
		verts[0].x = position.getX();// mid point of +z face
		verts[0].y = position.getY();
		verts[0].z = position.getZ() + size.getZ() / 2;
        verts[1].x = position.getX() + size.getX() / 2;// mid point of +x face
		verts[1].y = position.getY();
		verts[1].z = position.getZ();
        verts[2].x = position.getX();// mid point of -z face
        verts[2].y = position.getY();
        verts[2].z = position.getZ() - size.getZ() / 2;
        verts[3].x = position.getX() - size.getX() / 2;// mid point of -x face
        verts[3].y = position.getY();
        verts[3].z = position.getZ();

        usrDist = squaredDistance(player.getPosition(), verts[0]);
        face = 0;
        
        for (int i = 1; i < 4; i++) {
            if (usrDist > squaredDistance(player.getPosition(), verts[i]))
            {
                usrDist = squaredDistance(player.getPosition(), verts[i]);
                face = i;
            }
        }
        
        for (int i = 0; i < 4; i++) {
            verts[i] = null;
        }
        return face;
	}
    
    /**
     * Afterwards the try-wrapped overlap tests print their exception and return false, while the
     * velocity routines throw NullPointerException when they read these fields.
     */
    public final void release()
    {
    	position = null;
    	size = null;
    	offset = null;
    }
    
    /**
     * Reopens both uses of phase: the held chase speed, and the one-shot y kick that
     * computeEvasion behaviour 2 and computeStep give when this actor is passed as player.
     */
    public final void resetPhase()
    {
    	phase = 0;
    }
    
    public final boolean collidesWithAABB(Actor that) {
        boolean result = false;
        try {
            if (max(that.getPosition().getX() - that.getSize().getX(),
                        getPosition().getX() - getSize().getX())
                <= min(that.getPosition().getX() + that.getSize().getX(),
                        getPosition().getX() + getSize().getX())
            && max(that.getPosition().getY() - that.getSize().getY(),
                        getPosition().getY() - getSize().getY())
                <= min(that.getPosition().getY() + that.getSize().getY(),
                        getPosition().getY() + getSize().getY())
            && max(that.getPosition().getZ() - that.getSize().getZ(),
                        getPosition().getZ() - getSize().getZ())
                <= min(that.getPosition().getZ() + that.getSize().getZ(),
                        getPosition().getZ() + getSize().getZ()))
            {
            	// Either chosen side is enough. Example: reverseX false, reverseZ true and dx
            	// -1200 give true, while dx 1200 with dz -1200 gives false.
            	if ((reverseX && that.position.x - position.x > 1000) || 
            			(!reverseX && that.position.x - position.x < -1000) ||
                		(reverseZ && that.position.z - position.z > 1000) ||
                		(!reverseZ && that.position.z - position.z < -1000))
                		result = true;
            }
            else
                result = false;
            
        } catch (Exception e) {
            System.out.println("intersect box to boxexception" + e);
        }
        return result;
    }
    
    /**
     * gravity starts as |yDist|. Positive yDist maps to 25 up to 40 and to 1.5 times itself above
     * that; zero or negative yDist gives 20. The result is -gravity on y only when the player's y
     * is more than 400 below this actor's, and 0 otherwise. Example: yDist 100 with the player 500
     * below gives y -150.
     */
    public final Vector3D computeGravity(Actor player, int yDist) {
        Vector3D gravVec = new Vector3D(0, 0, 0);
        int gravity = 0;
        gravity = (int) Math.sqrt((yDist * yDist));

        if (yDist > 0) {
            if (gravity <= 40)
                gravity = 25;
            else
                gravity = 3 * gravity / 2;
        } else
            gravity = 20;

        if (player.position.y < position.y - 400) {
            gravVec.y = -gravity;
        } else
            gravVec.y = 0;

        return gravVec;
    }

    /**
     * The speed table is keyed on |walkSpeed|. From 100 to 300 it is 5/4 of the input, and above
     * 300 it is fixed at 450. The 70 to 100 band gives 122 to 175, so speed jumps up at 100 and
     * down again just past it.
     */
    public final int speedForDistance(int walkSpeed) {
        //the greater the distance, the greater the speed
        int speed = 0;

        // Example: -250 is taken as 250 and gives 312. Input 0 gives 25, the value the collision
        // routines use when the walk already points the way of the push.
        walkSpeed = Math.abs(walkSpeed);

        if (walkSpeed <= 40) {
            speed = 25;
        } else if (walkSpeed > 40 && walkSpeed <= 70) {
            speed = 80;
        } else if (walkSpeed > 70 && walkSpeed <= 100) {
            speed = (walkSpeed * 7) / 4;
        } else if (walkSpeed > 100 && walkSpeed <= 200) {
            speed = (walkSpeed * 5) / 4;
        } else if (walkSpeed > 200 && walkSpeed <= 300) {
            speed = (walkSpeed * 5) / 4;
        } else if (walkSpeed > 300) {
            speed = 450;
        }

        return speed;
    }

    /**
     * Matches speedForDistance up to 100. From 100 to 200 it returns the input unchanged, and
     * above 300 it keeps growing at 1.5 times instead of stopping at 450. Example: 150 gives 150
     * here against 187 there, and 400 gives 600 against 450. The result drops from 175 at 100 to
     * 101 at 101.
     */
    public final int fastSpeedForDistance(int walkSpeed) {
        //the greater the distance, the greater the speed
        int speed = 0;

        walkSpeed = Math.abs(walkSpeed);

        if (walkSpeed <= 40)
        {
            speed = 25;
        } else if (walkSpeed > 40 && walkSpeed <= 70) {
            speed = 80;
        } else if (walkSpeed > 70 && walkSpeed <= 100) {
            speed = (walkSpeed * 7) / 4;
        } else if (walkSpeed > 100 && walkSpeed <= 200) {
            speed = walkSpeed;
        } else if (walkSpeed > 200 && walkSpeed <= 300) {
            speed = (walkSpeed * 5) / 4;
        } else if (walkSpeed > 300) {
            speed = (walkSpeed * 3) / 2;
        }

        return speed;
    }
    
    /**
     * Pushes the player off the nearest face at a speed taken from the normal speed relative to
     * offset. It sets fast and can change player.phase as in behaviour 2. Requires offset to be
     * non-null; unlike computeEvasion it never writes offset.
     */
    public final Vector3D computeStep(Actor player, Vector3D walkVec)
    {
    	int stepSpeed = 0;
    	int lngEnergy;
		Vector3D[] verts = new Vector3D[4];
        Vector3D[] faceVec = new Vector3D[4];
        Vector3D avoidVec = new Vector3D(0, 0, 0);
        
        for (int i = 0; i < 4; i++) {
            verts[i] = new Vector3D(0, 0, 0);
            faceVec[i] = new Vector3D(0, 0, 0);
        }
        

        {
            // Face choice repeats computeEvasion: midpoints at half of size, outward normals at
            // length 4096, lower index on a tie.
            verts[0].x = position.getX();// mid point of +z face
            verts[0].y = position.getY();
            verts[0].z = position.getZ() + size.getZ() / 2;
            faceVec[0].set(0, 0, 4096);
            verts[1].x = position.getX() + size.getX() / 2;// mid point of +x face
            verts[1].y = position.getY();
            verts[1].z = position.getZ();
            faceVec[1].set(4096, 0, 0);
            verts[2].x = position.getX();// mid point of -z face
            verts[2].y = position.getY();
            verts[2].z = position.getZ() - size.getZ() / 2;
            faceVec[2].set(0, 0, -4096);
            verts[3].x = position.getX() - size.getX() / 2;// mid point of -x face
            verts[3].y = position.getY();
            verts[3].z = position.getZ();
            faceVec[3].set(-4096, 0, 0);

            int usrDist = squaredDistance(player.getPosition(), verts[0]);
            int face = 0;
            for (int i = 1; i < 4; i++) {
                if (usrDist > squaredDistance(player.getPosition(), verts[i])) {
                    usrDist = squaredDistance(player.getPosition(), verts[i]);
                    face = i;
                }
            }
        
        if (face == 0 || face == 2)
            lngEnergy = Math.abs(walkVec.z - offset.z);
        else
            lngEnergy = Math.abs(walkVec.x - offset.x);
        
        // fast is cleared on every call, so it reports only this call's band.
        fast = false;
        
        // Bands give 55, then 65 for both 50 to 80 and 80 to 120, then 75, and grow in proportion
        // above 150. Example: lngEnergy 240 gives 320 and sets fast; 400 gives 500.
        if (lngEnergy <= 50) {
        	stepSpeed = 55;
        } else if (lngEnergy > 50 && lngEnergy <= 80) {
        	stepSpeed = 65;
        } else if (lngEnergy > 80 && lngEnergy <= 120) {
        	stepSpeed = 65;
        }else if (lngEnergy > 120 && lngEnergy <= 150) {
        	stepSpeed = 75;
        } else if (lngEnergy > 150 && lngEnergy <= 300) {
            stepSpeed = lngEnergy * 4 / 3;
            fast = true;
        } else if (lngEnergy > 300) {
            stepSpeed = lngEnergy * 5 / 4;
            fast = true;
        }
        
        // player is above the top of this box
        if ((position.getY() + size.getY() / 2 + 700 < player.position.y)) {
            if (player.phase == 0) {
                avoidVec.y = -(walkVec.y * 3) / 2;
                player.phase = 1;
            }

            // stepSpeed is forced to 30 whenever the condition holds, while the y kick fires only
            // once per player phase.
            stepSpeed = 30;
        }
        
        // Only the face axis gets a horizontal value and the other stays 0. Example: face 2 with
        // stepSpeed 65 gives z -65.
        avoidVec.x = stepSpeed * faceVec[face].x / 4096;
        avoidVec.z = stepSpeed * faceVec[face].z / 4096;
        }
        
        return avoidVec;
    }
}
