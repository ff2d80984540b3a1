package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The collider handles overlap tests and the body handles motion. After a hit, syncBody puts the
 * collider back at the body's position.
 */
public final class Slider{
	RigidBody body;
	Actor collider;
	boolean hit;
	short hitType;

	boolean small=false;
	public boolean large=false;

	Slider()
	{
	}

	// Sets Size / Setup Physics Body
	public final void setup(Vector3D startPos, boolean large, boolean small)
	{
		// Sizes the collision bounds and physics body. Small bodies use 70 on every axis and are
		// wide. The others use 90,100,90. large picks collider kind 1 and sets grip, except small
		// sliders, which keep the default 90.
		this.small=small;
		// This is the only place hitType goes back to 0. A later hit that matches no rule keeps
		// the previous type.
		hitType=0;
		Vector3D radial;
		
		if(this.small)			
			radial=new Vector3D(70,70,70);
		else
			radial=new Vector3D(90,100,90);

		this.large=large;
		if(large)
			collider = new Actor(startPos,radial,(short)1);
		else
			collider = new Actor(startPos,radial, (short)0);

		if(small)
			body   = new RigidBody(-8384,startPos,185,true,false);
		else
			body   = new RigidBody(-8384,startPos,185,false,false);

		if(small){
			if(!large)
				body.setGrip(88);
		}
		else{
			if(large)
				body.setGrip(85);
			else
				body.setGrip(80);
		}

		hit=false;
	}

  	public final void placeAt(Vector3D position)
	{
		// resetTo already sets the position and zeroes velocity. The collider must be moved as
		// well, or it stays at the old spot.
		body.resetTo(position);

		body.position.x=position.x;
		body.position.y=position.y;
		body.position.z=position.z;

		collider.setPosition(position);

		body.velocity.x=0;
		body.velocity.y=0;
		body.velocity.z=0;
	}

	// Applys Collision Detection and Response with another bounds
	public final Vector3D collideWithSlide(Actor other, Vector3D dx, int behaviorIndex,boolean deck)
	{
		Vector3D offset=new Vector3D(0,0,0);
		hit= collider.intersectsBox(other);
		// hitType is set only when the collider is fast. Same kinds give 1 for kind 0 and 2 for
		// kind 1, and mixed kinds give 3.
		if(hit){
			// Sum up types
			if(collider.kind==0&&other.kind==0&&collider.fast)
				hitType=1;
			if(collider.kind==1&&other.kind==1&&collider.fast)
				hitType=2;
			if(((collider.kind==1&&other.kind==0)||(collider.kind==0&&other.kind==1))&&collider.fast)
				hitType=3;

			// Deck contact steps bodies that are not large over the box. Everything else is pushed
			// aside by computeEvasion.
			if(deck&&!large)
				offset=collider.computeStep(other,dx);
			else
				offset=collider.computeEvasion(other,dx,behaviorIndex);
			// Collision Response
			body.applyImpulse(collider.offset);
				// Sync the collider with the body
			syncBody();
		}
		// With no overlap this is a new zero vector, and the body is left as it is.
		return offset;
	}
	
	// Applys Collision Detection and Response with the other character sphere 
	public final Vector3D collide(Actor other, Vector3D dx,int behaviorIndex)
	{
		Vector3D offset=new Vector3D(0,0,0);
		hit= collider.intersectsSphere(other);
		if(hit){
			// Sum up types
			if(collider.kind==0&&other.kind==0&&collider.fast)
					hitType=1;
			if(collider.kind==1&&other.kind==1&&collider.fast)
				hitType=2;
			if(((collider.kind==1&&other.kind==0)||(collider.kind==0&&other.kind==1))&&collider.fast)
				hitType=3;
			
			// The caller gets the returned offset. The body is pushed by collider.offset.
			offset=collider.computeEvasion(other,dx,behaviorIndex);
			// Collision Response
			body.applyImpulse(collider.offset);
				// Sync the collider with the body
			syncBody();	
		}
		return offset;
	}	

	// Copy Rigid Body position and velocity to the collider
	public final void syncBody()
	{
		collider.setPosition(body.position);
		// Shares the body's velocity object rather than copying it, so later changes to
		// body.velocity show in collider.offset.
		collider.offset=body.velocity;
	}


  	public final void dispose()
	{
		// After this both fields are null, so any later setup-free call throws
		// NullPointerException.
		collider.release();
		collider=null;
		body.dispose();
		body=null;
	}


}
