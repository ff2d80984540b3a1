/*
 * Moves a piston along the y axis between a low point one scale unit above its rest position and a
 * high point 450 scale units above it. Each update call steps it by the value passed in and moves
 * its Actor bounds to match. start must run before update or dispose, since start creates the
 * bounds. A piston that is not looping makes one stroke per trigger and then stops.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

// Extra Motion - Piston class
public final class Door {
	public Vector3D position;
	public Vector3D restPosition;
	public Vector3D lowPoint;
	public Vector3D highPoint;
	Actor bounds;
	
	public boolean alongZ;
	public boolean goingUp;
	public boolean active;
	public boolean looping;
	public boolean pending;
	
	int speed;
	/**
	 * Travel multiplier, 1 or 8 through setScaled; with 8 the high point sits 3600 above rest and
	 * the low point 8 above it.
	 */
	short scale=1;
	
	
	Door(){
		position=new Vector3D(0,0,0);
		restPosition=new Vector3D(0,0,0);
		highPoint=new Vector3D(0,0,0);
		lowPoint=new Vector3D(0,0,0);
		alongZ=true;
		speed=30;
		looping=false;
		goingUp=false;
		active=false;
		pending=false;	
	}
	
	public final void start(Vector3D start, boolean alongZ, boolean looping, boolean active){
		position.x=start.x;
		position.y=start.y;
		position.z= start.z;
		
		restPosition.x=start.x;
		restPosition.y=start.y;
		restPosition.z=start.z;
		
		highPoint.x=start.x;
		highPoint.y=start.y+450*scale;
		highPoint.z= start.z;
		
		lowPoint.x=start.x;
		lowPoint.y=start.y+1*scale;
		lowPoint.z= start.z;
		
		this.active=active;
		this.alongZ=alongZ;
		this.looping=looping;
		bounds=new Actor(position,this.alongZ,new Vector3D(0,0,0));
		
		goingUp=true;
	}
	/**
	 * Recomputes both end points from restPosition for the new scale, leaving the current position
	 * where it is.
	 */
	public final void setScaled(boolean large){
		if(large)
			scale=1;
		else
			scale=8;
		
		lowPoint.x=restPosition.x;
		lowPoint.y=restPosition.y+1*scale;
		lowPoint.z= restPosition.z;
		
		highPoint.x=restPosition.x;
		highPoint.y=restPosition.y+450*scale;
		highPoint.z= restPosition.z;
	}
	
	public final void update(int dt){
		// The step is the dt passed in, so travel per call equals dt; for example, dt 30 at scale
		// 1 climbs from rest to the high point, 450 above it, in 15 calls.
		speed=dt;
		// Control Piston Animation
		if(!looping&&active){
				if(goingUp&&active){					
					if(position.y<highPoint.y)
						position.y+=speed;
					if(position.y>=highPoint.y){
	   					position.y=highPoint.y;
	   					goingUp=false;
	   					active=false;
					}
				}
				if(!goingUp&&active){					
					if(position.y>lowPoint.y)
						position.y-=speed;
					if(position.y<=lowPoint.y){
	   					position.y=lowPoint.y;						
	   					active=false;
	   					goingUp=true;
					}
				}
   			
			}
		// A looping piston cycles up and down until pending is set. It then stops at the low
		// point.
		if(looping&&active){
				if(goingUp){					
					if(position.y<highPoint.y)
							position.y+=speed;
					if(position.y>=highPoint.y){
		   					position.y=highPoint.y;
		   					goingUp=false;
		  				}
					}
				if(!goingUp){					
					if(position.y>lowPoint.y)
							position.y-=speed;
					if(position.y<=lowPoint.y){
		   					position.y=lowPoint.y;
		   					goingUp=true;
		   					if(pending){
			   					active=false;
			   					pending=false;
		   					}
					}
				}   			
			}
		
		bounds.setPosition(position);
	}
	
	/**
	 * For the piston that is not looping, a trigger while moving turns it back. For a looping one, a
	 * trigger while running asks it to stop at the bottom.
	 */
	public final void trigger(){		
		if(!looping){
			if(active)
				goingUp=!goingUp;
			active=true;
		}
		// Order matters: pending is tested before active is forced on, so the first trigger of a
		// stopped looping piston only starts it.
		if(looping&&active)
			pending=true;
		if(looping)
			active=true;	
	}
	
	public final void enableLoop(){
		looping=true;
		active=true;
	}
	
	
	public final void dispose(){
		position=null;
		restPosition=null;
		lowPoint=null;
		highPoint=null;
		bounds.release();
		bounds=null;
	}
	
	
	
	
}
