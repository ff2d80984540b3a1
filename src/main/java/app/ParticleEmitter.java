package app;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Holds one emitter's script data, parallel per-particle arrays indexed from 0 to particleCount-1,
 * and transforms that are reused every frame so rendering allocates no matrices.
 */
public final class ParticleEmitter 
{
    //
    // particle graphics
    //
    Figure figure = null;
    /**
     * Screen center and perspective are set once in the constructor; render replaces its affine
     * transform before each particle is drawn.
     */
    FigureLayout layout = null;
        
    /**
     * Textures are taken from the CollisionChecker screen by name; a name that matches none of the
     * six branches leaves the field null.
     */
    Texture primaryTexture = null;
    Texture secondaryTexture = null;
    
    /**
     * Open only from openScript until the end of readParameters, which closes it and drops the
     * reference; every reader below consumes it in sequence.
     */
    private DataInputStream scriptStream;
    
    /**
     * One-character lookahead for the script reader: -2 means empty, -1 means end of input was
     * pushed back, and any other value is a character to return next.
     */
    int pushback;
    
    /** posizioni del particellare in coordinate world */
    public Vector3D[] positions;
    
    /** velocita */
    public Vector3D[] velocities;
    
    /** posizioni initiali part */
    public Vector3D[] spawnPositions;
    
    /** per-particle acceleration */
    public Vector3D[] particleAccels;
    
    /** initial velocity for particle */
    public Vector3D[] spawnVelocities;
    
    // rotation flag
    public boolean billboard = false;
    
    /** particellare vita */
    int[] particleLives;	
    /**
     * The life each particle restarts with; set once in initParticles and copied back into
     * particleLives on every respawn.
     */
    int[] initialLives;
    
    /** #partic*/
    short particleCount;
    
    /**
     * Degrees about the y axis, read only by makeFountain; update turns it into a rotation
     * whenever it is nonzero.
     */
    int rotation;
    
    /** current circle radius */
    int radius;
    
    /**
     * Radius from the script, restored by resetParticle after growth or shrinkage.
     */
    int initialRadius;
    
    /** radius growth per frame */
    short radiusStep;
    /**
     * Integer multiplier passed to Math.cos and Math.sin, so particle i sits at angle angleStep*i
     * in radians.
     */
    int angleStep;
    
    /** time to grow before shrinking */
    int cycleLength;
    
    /** frames in current growth cycle */
    int frameCount;
    
    /** radius grows while true */
    boolean growing = true;
    
    /** script loaded */
    boolean initialized;
    
    /** texture name */
    String primaryTextureName;
    
    /** texture name */
    String secondaryTextureName;
    
    /** emitter is emitting */
    boolean running;
    
    /** plane of the circle (1 xz, 2 xy, 3 yz) */
    short plane;
    
    /** stop pending after a restart */
    boolean stopping;
    
    /** restart was requested */
    boolean resetPending;
    
    /** number of dead particles */
    int deadCount;
    
    /** all particles dead */
    public boolean stopped;

    /** fountain particle count */
    short fountainCount;
    
    /** per-particle acceleration read from script */
    Vector3D startAccel;
    
    /** initial velocity read from script */
    Vector3D startVelocity;
    
    /** emitter origin */
    public Vector3D origin;
    
    /** render offset */
    Vector3D offset;
    
    /** mean particle life */
    int meanLife;
    
    /** mean - variance */
    int minLife;
    
    /** mean + variance */
    int maxLife;
    
    /** life variance */
    int lifeVariance;
    
    /** gravity */
    Vector3D gravity;
    
    /**
     * True for the six listed scripts, which use particle.mbac and twice the render scale of the
     * other scripts.
     */
    boolean scaled;
    
    /**
     * False only for the four listed scripts; when true, update adds a y rotation driven by the
     * caller's yaw.
     */
    boolean spinning;
    
    /** shape keyword read from script */
    String shapeType;
    
    /** extra frames before particles die after a restart */
    short fadeFrames;
    
    //
    // world trans matricies
    //
    AffineTrans tempTrans;
    /**
     * Rotation built by update and shared by all particles in a frame; render composes into it per
     * particle and then restores it from savedTrans.
     */
    AffineTrans worldTrans;
    AffineTrans particleTrans;
    /**
     * Snapshot of worldTrans taken before the particle loop, so each particle starts from the same
     * rotation.
     */
    AffineTrans savedTrans;
  
  
  //
  // loads the emitter script and sets up the particles at position
  //
  
  public ParticleEmitter(String fileName, GameCanvas canvas, Vector3D position)
  {
      // Exceptions are printed and swallowed, so a failure partway through leaves later fields,
      // such as the transforms allocated at the end, unset.
      try
      {
          //
          // init variables
          //
          primaryTextureName = fileName;
          // Placeholder until readParameters reads the second texture word; until then the primary
          // name holds the script path, because readShape opens the script by that name.
          secondaryTextureName = new String();
          
          // emitter offset
          origin = new Vector3D(0, 0, 0);
          offset = new Vector3D(0,0, 0);
          
          //
          // simple control
          //
          cycleLength = -1;
          running = false;
          initialized = false;
          stopping = false;
          resetPending = false;
          
          // spinning ?
          if(fileName == "/PositiveX.txt" || fileName == "/PositiveZ.txt" || fileName == "/NegativeZ.txt" || fileName == "/NegativeX.txt")
          {
              spinning = false;
          }
          else
          {
              spinning = true;
          }
          
          // No grace frames until restartAt sets five.
          fadeFrames = 0;
          
          //
          // emitter origin
          //
          origin.x = position.x;
          origin.y = position.y;
          origin.z = position.z;
          
          // read in particle data from file
          readShape();
          // readShape must run first because both methods read one stream in order; readParameters
          // also overwrites primaryTextureName with the first texture word, which the lookups
          // below use.
          readParameters();
          
          // setup canvas rednerer
          layout = new FigureLayout();
          // center of the canvas
          layout.setCenter( canvas.getWidth() >> 1, canvas.getHeight() >> 1);
          
          // getWidth * 2^12 for figure layout
          layout.setPerspective(128, 32767, canvas.getWidth() << 12, canvas.getHeight() << 12);
          
          
          //
          // adjust scale for different figures
          //
          if(fileName==  "/jetScript.txt" || fileName ==  "/PositiveX.txt" || fileName ==  "/PositiveZ.txt" || fileName ==  "/NegativeZ.txt" || fileName ==  "/NegativeX.txt" || fileName == "/CrashConScript.txt")
          {
              scaled = true;
              figure = new Figure("/particle.mbac");
          }
          else
          {
              scaled = false;
              figure = new Figure("/particle_uv.mbac");
          }
          
          // screen 3 holds the particle textures
          if(primaryTextureName.equals("Forred.bmp"))
          {
              primaryTexture = ((CollisionChecker)canvas.screens[3]).redTexture;
          }
          else if(primaryTextureName.equals("blarV.bmp"))
          {
              primaryTexture = ((CollisionChecker)canvas.screens[3]).blueTextureV;
          }
          else if(primaryTextureName.equals("blar.bmp"))
          {
              primaryTexture = ((CollisionChecker)canvas.screens[3]).blueTexture;
          }
          else if(primaryTextureName.equals("Green.bmp"))
          {
              primaryTexture = ((CollisionChecker)canvas.screens[3]).greenTexture;
          }
          else if(primaryTextureName.equals("spark_red.bmp"))
          {
              primaryTexture = ((CollisionChecker)canvas.screens[3]).sparkRedTexture;
          }
          else if(primaryTextureName.equals("purple.bmp"))
          {
              primaryTexture = ((CollisionChecker)canvas.screens[3]).purpleTexture;
          }
          
          // The secondary lookup mirrors the primary one; selectTexture switches between the two
          // at run time.
          if(secondaryTextureName.equals("Forred.bmp"))
          {
              secondaryTexture = ((CollisionChecker)canvas.screens[3]).redTexture;
          }
          else if(secondaryTextureName.equals("blarV.bmp"))
          {
              secondaryTexture = ((CollisionChecker)canvas.screens[3]).blueTextureV;
          }
          else if(secondaryTextureName.equals("blar.bmp"))
          {
              secondaryTexture = ((CollisionChecker)canvas.screens[3]).blueTexture;
          }
          else if(secondaryTextureName.equals("Green.bmp"))
          {
              secondaryTexture = ((CollisionChecker)canvas.screens[3]).greenTexture;}
          else if(secondaryTextureName.equals("spark_red.bmp"))
          {
              secondaryTexture = ((CollisionChecker)canvas.screens[3]).sparkRedTexture;
          }
          else if(secondaryTextureName.equals("purple.bmp"))
          {
              secondaryTexture = ((CollisionChecker)canvas.screens[3]).purpleTexture;
          }
          
          // init particles
          initParticles();
          
          // now stopped
          stopped = true;
          
          // couneter for removal
          deadCount = 0;
          
          //
          // allocate matricies
          //
          tempTrans = new AffineTrans();
          // The emitter is left stopped with no particle counted dead, so render draws nothing
          // until start or restartAt clears stopped.
          tempTrans.setIdentity();
          
          worldTrans = new AffineTrans();
          worldTrans.setIdentity();
          
          particleTrans = new AffineTrans();
          particleTrans.setIdentity();
          
          // Needs no identity because render overwrites it from worldTrans before any use.
          savedTrans = new AffineTrans();
      }
      catch(Exception e)
      {
          System.out.println("Particle Emitter Const Exception");
          e.printStackTrace();
      }
  }
  
   //
    // reads fountain parameters and places particles on a circle
    //
    private void makeFountain()
    {
        //
        // temp data for fountain
        //
        int xAxis = 0;
        int yAxis = 0;
        int zAxis = 0;
        // This local shadows the field, so the fountain radius only places particles here;
        // updateParticle moves fountain particles by velocity alone.
        int radius = 0;
        int angle = 0;
        int radiusStep = 0;
        
        
        // use these values to define fountain
        try
        {
            // read first particle data rdius, angle
            radius = readInt();
            angle = readInt();
            fountainCount = (short) readInt();
            
            xAxis = readInt();
            yAxis = readInt();
            zAxis = readInt();
            
            rotation = readInt();
            
        }
        catch(Exception e)
        {
            System.out.println("PaticleEmitter::MakeFountain problem");
            e.printStackTrace();
        }
        
        //
        // set posittion data
        //
        positions = new Vector3D[fountainCount];
        spawnPositions = new Vector3D[fountainCount];
        
        //
        // particle emitted on xz planes
        //
        if( (xAxis == 1) && (yAxis == 0) && (zAxis == 1) )
        {
           for(int i = 0; i < fountainCount; i++)
           {
               positions[i] = new Vector3D();
               spawnPositions[i] = new Vector3D();
               
               // Example: radius 100, angle 1 and i 2 give cos(2) ≈ -0.416, so x = origin.x - 41
               // after the cast truncates toward zero.
               spawnPositions[i].x = positions[i].x = origin.x + (int)(radius * Math.cos(angle * i));
               spawnPositions[i].y = positions[i].y = origin.y;
               spawnPositions[i].z = positions[i].z = origin.z + (int)(radius * Math.sin(angle * i));
           }
        }
        else if( (xAxis == 1) && (yAxis == 1) && (zAxis == 0) )
        {
            for(int i = 0; i < fountainCount; i++)
           {
               positions[i] = new Vector3D();
               spawnPositions[i] = new Vector3D();
               
               spawnPositions[i].x = positions[i].x = origin.x + (int)(radius * Math.cos(angle * i));
               spawnPositions[i].y = positions[i].y = origin.y + (int)(radius * Math.sin(angle * i));
               spawnPositions[i].z = positions[i].z = origin.z;
           }
        }
        else if( (xAxis == 0) && (yAxis == 1) && (zAxis == 1) )
        {
            // Here cos drives y and sin drives z, the reverse of readShape's plane 3, which puts
            // sin on y and cos on z.
            for(int i = 0; i < fountainCount; i++)
           {
               positions[i] = new Vector3D();
               spawnPositions[i] = new Vector3D();
               
               spawnPositions[i].x = positions[i].x = origin.x;
               spawnPositions[i].y = positions[i].y = origin.y + (int)(radius * Math.cos(angle * i));
               spawnPositions[i].z = positions[i].z = origin.z + (int)(radius * Math.sin(angle * i));
           }
        }
        
    } // END - makeFountain
    
  
 
    /**
     * Clears the dead count only after a full stop; particles marked dead with -2 respawn on their
     * next pass through update because running is now true.
     */
    public final void start()
    {
        if( stopped )
        {
            deadCount = 0;
            stopped = false;
        }
        
        running = true;
    }
    
    /** Stops emitting new particles */
    public final void stop()
    {
        // render updates and draws only while running, so this both freezes and hides the
        // particles; a direct update call would then mark each expiring particle dead instead of
        // respawning it.
        running = false;
    }
  
  
  
  //
  // restart the particle effect at position
  //
  public final void restartAt(Vector3D position)
  {
      // resetPending is set at the end of this method, so this branch runs only on the second and
      // later restarts.
      if(resetPending)
      {
          for(int i = 0; i < particleCount; i++)
          {
            particleLives[i] = initialLives[i];
            positions[i].x = spawnPositions[i].x;
            positions[i].y = spawnPositions[i].y;
            positions[i].z = spawnPositions[i].z;
            velocities[i].y = 22; 
          }
      }
      
      // resetParticle also restores velocity from spawnVelocities and resets the shared radius,
      // frame count and growth flag, so every restart begins a fresh growth cycle.
      for(int i = 0 ; i < particleCount; i++)
        resetParticle(i);
      
      deadCount = 0;
      
        // Only the render offset moves; origin and spawn positions stay where the constructor put
        // them, so the effect is drawn shifted by this vector.
        offset.x = position.x;
        offset.y = position.y;
        offset.z = position.z;

        stopped = false;
        running = true;
        // With stopping and resetPending both set, update sets running to false when the first
        // particle outlives its life plus these five frames, after which render neither updates
        // nor draws; a restart therefore plays once instead of looping.
        stopping = true;
        fadeFrames = 5;
        resetPending = true;
  }
 
  /** Switches between the primary and secondary texture */
  public final void selectTexture(boolean primary)
  {
      // Passes the chosen field as it is, which is null when its name matched no lookup in the
      // constructor.
      if(primary)
          figure.setTexture(primaryTexture);
      else
          figure.setTexture(secondaryTexture);
  }
  
  //
  // read and create paritle system from script
  //
private void readShape()
{
    // Opens the script named by the constructor's fileName, which primaryTextureName still holds
    // at this point.
    openScript(primaryTextureName);
    
    shapeType = new String();
        try
        {
            // read next word
            shapeType = readWord();
            
            // CIRCLE reads radius, angle step and count and places the particles once; it reads no
            // growth data, so radiusStep stays 0. An unknown keyword reads nothing more and leaves
            // particleCount at 0.
            if(shapeType.equals("CIRCLE"))
            {
                
                int inRadius = 0;
                int inAngle = 0;
                
                // read in particle data rdius, angle
                inRadius = readInt();
                inAngle = readInt();
                particleCount = (short) readInt();
                
                radius = inRadius; 
                initialRadius = radius;
                angleStep = inAngle;
                //
                // init position arrays
                //
                positions = new Vector3D[particleCount];
                spawnPositions = new Vector3D[particleCount];
                
                for(int i = 0; i < particleCount; i++)
                {
                    positions[i] = new Vector3D();
                    spawnPositions[i] = new Vector3D();
                    
                    // Unlike makeFountain, origin is added before the int cast, so the sum is
                    // truncated as one value: radius 50, angleStep 1, i 1 and origin.x 10 give
                    // 27.015 + 10, stored as 37.
                    spawnPositions[i].x = positions[i].x = (int)(radius * Math.cos(angleStep * i) + origin.x);
                    spawnPositions[i].y = positions[i].y = origin.y;
                    spawnPositions[i].z = positions[i].z = (int)(radius * Math.sin(angleStep * i) + origin.z);
                }
            }
            else if(shapeType.equals("CIRCLEF") || shapeType.equals("CIRCLEO"))
            {
                int inRadius = 0;
                int inAngle = 0;
                
                // read in particle data rdius, angle
                inRadius = readInt();
                inAngle = readInt();
                particleCount = (short) readInt();
                
                radius = inRadius; 
                initialRadius = radius;
                angleStep = inAngle;
                
                //
                // growth rate, circle plane and growth cycle length
                //
                radiusStep = (short)readInt();
                plane = (short)readInt();
                
                cycleLength = readInt();
                
                //
                // set grwoing cycle
                //
                growing = true;
                // curr stage in cycle
                frameCount = 0;
                
                // A plane value other than 1, 2 or 3 leaves every entry null.
                positions = new Vector3D[particleCount];
                spawnPositions = new Vector3D[particleCount];
                
                // xz plane
                if(plane == 1)
                {
                    for(int i = 0; i < particleCount; i++)
                    {
                        positions[i] = new Vector3D();
                        spawnPositions[i] = new Vector3D();
                        
                        spawnPositions[i].x = positions[i].x = (int)(radius * Math.cos(angleStep * i) + origin.x);
                        spawnPositions[i].y = positions[i].y = origin.y;
                        spawnPositions[i].z = positions[i].z = (int)(radius * Math.sin(angleStep * i) + origin.z);
                    }
                }
                else if(plane == 2)
                {
                    for(int i = 0; i < particleCount; i++)
                    {
                        positions[i] = new Vector3D();
                        spawnPositions[i] = new Vector3D();
                        
                        spawnPositions[i].x = positions[i].x = (int)(radius * Math.cos(angleStep * i) + origin.x);
                        spawnPositions[i].y = positions[i].y = (int)(radius * Math.sin(angleStep * i) + origin.y);
                        spawnPositions[i].z = positions[i].z = origin.z;
                    }
                }
                else if(plane == 3)
                {
                    for(int i = 0; i < particleCount; i++)
                    {
                        positions[i] = new Vector3D();
                        spawnPositions[i] = new Vector3D();
                        
                        spawnPositions[i].x = positions[i].x = origin.x;
                        spawnPositions[i].y = positions[i].y = (int)(radius * Math.sin(angleStep * i) + origin.y);
                        spawnPositions[i].z = positions[i].z = (int)(radius * Math.cos(angleStep * i) + origin.z);
                    }
                }
            }
                // fountain
                else if(shapeType.equals("FOUNTAIN"))
                {
                    // makeFountain reads the rest of the shape section and sizes the position
                    // arrays; particleCount copies its count so that the shared loops use it.
                    makeFountain();
                    particleCount = fountainCount;
                }
        }
        catch(Exception e)
        {
            // After a read failure the constructor still calls readParameters, which continues
            // from wherever the stream stopped.
            System.out.println("Error while reading file");
            e.printStackTrace();
        }
        
        
    } // end - readShape
    
    
    /** read partic emitter data from script */
    private void readParameters()
    {
        // def vals
        meanLife = 0;
        lifeVariance = 0;
        
        // These vectors and the zero defaults remain for any value not read before an exception.
        gravity = new Vector3D();
        
        startAccel = new Vector3D();
        startVelocity = new Vector3D();
        
        int inGravX = 0;
        int inGravY = 0;
        int inGravZ = 0;
        
        int inAccelX = 0;
        int inAccelY = 0;
        int inAccelZ = 0;
        
        int inVelX = 0;
        int inVelY = 0;
        int inVelZ = 0;
        
        // Script order for this section: mean life, life variance, gravity x y z, acceleration x y
        // z, velocity x y z, then two texture names.
        try
        {
            // read grav values - set gravity matrix
            meanLife = readInt();
            lifeVariance = readInt();
            
            inGravX = readInt();
            inGravY = readInt();
            inGravZ = readInt();
            
            gravity.x = inGravX;
            gravity.y = inGravY;
            gravity.z = inGravZ;
            
            // set start acceleration and velocity
            inAccelX = readInt();
            inAccelY = readInt();
            inAccelZ = readInt();
            
            startAccel.x = inAccelX;
            startAccel.y = inAccelY;
            startAccel.z = inAccelZ;
            
            inVelX = readInt();
            inVelY = readInt();
            inVelZ = readInt();
            
            startVelocity.x = inVelX;
            startVelocity.y = inVelY;
            startVelocity.z = inVelZ;
            
            // read inName
            primaryTextureName = readWord();
            // Both words replace the names set so far, including the script path held in
            // primaryTextureName; the constructor looks textures up by these words.
            secondaryTextureName = readWord();
            // Closed only when every read succeeded; the reference is dropped either way below.
            scriptStream.close();
        }
        catch(Exception e)
        {
            System.out.println("Error while reading script file ");
            e.printStackTrace();
        }
        
        // close file
        scriptStream = null;
        
        // life range
        minLife = (meanLife - lifeVariance);
        // Example: mean 100 and variance 20 give 80 and 120, and randomInRange then yields lives
        // from 80 to 119.
        maxLife = (meanLife + lifeVariance);
        
        // Set here as well as in initParticles; render draws nothing until it is true.
        initialized = true;
    }
    
    
    
    /** Allocates particle state and assigns lifetimes */
    private boolean initParticles()
    {
        //
        // init new particle values
        //
        try
        {
            // Sized from particleCount, so readShape must have set it.
            particleLives = new int[particleCount];
            initialLives = new int[particleCount];
            
            // if new figure, must set texture
            {
                try
                {
                   // The texture was chosen from primaryTextureName in the constructor; an error
                   // here is printed and does not stop the allocation below.
                   figure.setTexture(primaryTexture);
                }
                catch(Exception e)
                {
                    System.out.println("ParticleEmitter::Initialize() error " + e);
                }
            }
            
            // The loop overwrites this; with zero particles the index is out of range, and the
            // catch prints the error while allocation continues below.
            particleLives[0] = meanLife;
        }
        catch(Exception e)
        {
            System.out.println(" ParticleEmitter::Initialize problem");
            e.printStackTrace();
        }
        
        //
        // init new particles
        //
        velocities = new Vector3D[particleCount];
        particleAccels = new Vector3D[particleCount];
        spawnVelocities = new Vector3D[particleCount];
        
            for(int i = 0; i < particleCount; i++)
            {   
                try
                {
                    // Copies the script vectors so each particle's velocity can change
                    // independently of the others.
                    initParticle(i, startAccel, startVelocity, origin);
                    // meanLife is both the seed and the result, so each particle's life feeds the
                    // next draw and the field ends holding the last one; with bounds 80 and 120,
                    // seed 100 gives 111, then seed 111 gives 82.
                    particleLives[i] = meanLife = randomInRange(minLife, maxLife, meanLife);
                    initialLives[i] = particleLives[i];
                }
                catch(Exception e)
                {
                    System.out.println("Init Particle Emitter problem " + e.toString());
                }
            }
           
            
        // Every particle starts counted as alive.
        deadCount = 0;
        initialized = true;
        
        return true;
    }
    
    
    //
    // Init new particle values to aloc memroy for vector partic
    //
    private void initParticle(int index, Vector3D accel, Vector3D velocity, Vector3D p)
    {
        // Velocity and acceleration start at the script's two vectors. spawnVelocities keeps a
        // separate copy of velocity, which resetParticle restores from.
        velocities[index] = new Vector3D(velocity);
        particleAccels[index] = new Vector3D(accel);
        spawnVelocities[index] = new Vector3D(velocity);
    }
    
    
   // moves one particle according to the shape type
   private void updateParticle(int index, boolean moving)
	{
                // CIRCLEO adds the circle point, origin included, to the position every frame, so
                // movement accumulates: with plane 1, index 0, radius 10 and origin.x 0, x grows
                // by 10 per frame while the radius stays 10.
                if(shapeType.equals("CIRCLEO"))
                {
                    if(plane == 1)
                    {
                        positions[index].x = positions[index].x + (int)(radius * Math.cos(angleStep * index) + origin.x);
                        positions[index].z = positions[index].z + (int)(radius * Math.sin(angleStep * index) + origin.z);
                    }
                    else if(plane == 2)
                    {
                        positions[index].x = positions[index].x + (int)(radius * Math.cos(angleStep * index) + origin.x);
                        positions[index].y = positions[index].y + (int)(radius * Math.sin(angleStep * index) + origin.y);
                    }
                    else if(plane == 3)
                    {
                        positions[index].y = positions[index].y + (int)(radius * Math.sin(angleStep * index) + origin.y);
                        positions[index].z = positions[index].z + (int)(radius * Math.cos(angleStep * index) + origin.z);
                    }
                }
                // filled style
                else if(shapeType.equals("CIRCLEF"))
                {
                    // add gravity constant to velocity
                    velocities[index].y = velocities[index].y + particleAccels[index].y + gravity.y;
                    
                    // CIRCLEF also moves along the axis normal to its plane; only the y velocity
                    // is integrated above, so for planes 2 and 3 the z or x velocity keeps its
                    // spawn value.
                    if(plane == 1)
                    {
                        positions[index].x = positions[index].x + (int)(radius * Math.cos(angleStep * index) + origin.x);
                        positions[index].y = positions[index].y + velocities[index].y;
                        positions[index].z = positions[index].z + (int)(radius * Math.sin(angleStep * index) + origin.z);
                    }
                    else if(plane == 2)
                    {
                        positions[index].x = positions[index].x + (int)(radius * Math.cos(angleStep * index) + origin.x);
                        positions[index].y = positions[index].y + (int)(radius * Math.sin(angleStep * index) + origin.y);
                        positions[index].z = positions[index].z + velocities[index].z;
                    }
                    else if(plane == 3)
                    {
                        positions[index].x = positions[index].x + velocities[index].x;
                        positions[index].y = positions[index].y + (int)(radius * Math.sin(angleStep * index) + origin.y);
                        positions[index].z = positions[index].z + (int)(radius * Math.cos(angleStep * index) + origin.z);
                    }
                }
                
                else
                { 
                    // All other shapes, including CIRCLE and FOUNTAIN, take explicit Euler steps:
                    // velocity gains acceleration plus gravity, then position gains the new
                    // velocity. With velocity y 10, acceleration 0 and gravity -2, the next
                    // velocity is 8 and y rises by 8.
                    velocities[index].x = velocities[index].x + particleAccels[index].x + gravity.x;
                    velocities[index].y = velocities[index].y + particleAccels[index].y + gravity.y;
                    velocities[index].z = velocities[index].z + particleAccels[index].z + gravity.z;

                    positions[index].x = positions[index].x + velocities[index].x;
                    positions[index].y = positions[index].y + velocities[index].y;
                    positions[index].z = positions[index].z + velocities[index].z;
                }
	}
   
   // reset the particle to original orign
   private void resetParticle(int index)
   {
       // reset velicty and positions to initial values
       velocities[index].x = spawnVelocities[index].x;
       velocities[index].y = spawnVelocities[index].y;
       velocities[index].z = spawnVelocities[index].z;
       
       // from initialised data
       positions[index].x = spawnPositions[index].x;
       positions[index].y = spawnPositions[index].y;
       positions[index].z = spawnPositions[index].z;
       
       // reset params and counts
       radius = initialRadius;
       // radius above and these fields are shared by every particle, so resetting any single
       // particle restarts the growth cycle for the whole emitter.
       frameCount = 0;
       growing = true;
       particleLives[index] = initialLives[index];
   }
        
   // Draws all particles.
     public final void render(int yawDegrees, boolean smallScale, boolean paused, AffineTrans mTrans, Graphics3D gtd, Effect3D e)
     {
         // Returns before touching the matrices when the script never loaded or every particle has
         // been counted dead.
         if(!initialized)
             return;

            // check for death
            if(stopped)
                return;

            try
            {
                
                // While not running nothing is drawn; while paused, the last frame's rotation left
                // in worldTrans is reused and the particles hold still.
                if(running)
                {
                    if(!paused)
                        update(yawDegrees);

                    //
                    // render quads for each particle
                    //

                    // save previous world matrix data
                    savedTrans.set(worldTrans);

                    for(int i = 0; i < particleCount; i++)
                    {
                        // Starts each particle from identity, then sets only the diagonal scale
                        // and the translation column.
                        particleTrans.setIdentity();

                        // scale partic's pos to partic world units
                        if(smallScale)
                        {
                            // smallScale divides positions by 8 and uses one eighth of the
                            // large-scale factor, so scaled figures stay twice the size of
                            // unscaled ones in both modes.
                            if(!scaled)
                            {
                                particleTrans.m00 = 4096;
                                particleTrans.m11 = 4096;	
                                particleTrans.m22 = 4096;
                            }
                            else
                            {
                                particleTrans.m00 = 8192;
                                particleTrans.m11 = 8192;
                                particleTrans.m22 = 8192;
                            }
                            // Each term is divided before adding, so remainders are dropped
                            // separately: x 7 and offset 7 give 0, not 14/8 = 1.
                            particleTrans.m03 = (positions[i].x / 8) + (offset.x / 8);
                            particleTrans.m13 = (positions[i].y / 8) + (offset.y / 8);
                            particleTrans.m23 = (positions[i].z / 8) + (offset.z / 8);
                        }
                        else
                        {
                            if(!scaled)
                            {
                                particleTrans.m00 = 32768;
                                particleTrans.m11 = 32768;	
                                particleTrans.m22 = 32768;
                            }
                            else
                            {
                                particleTrans.m00  = 65536;
                                particleTrans.m11  = 65536;
                                particleTrans.m22  = 65536;
                            }
                            particleTrans.m03 = positions[i].x + offset.x;
                            // In large scale a billboard particle is drawn at the offset height
                            // alone, ignoring its own y.
                            if(!billboard)
                                particleTrans.m13 = positions[i].y + offset.y;
                            else
                                particleTrans.m13 = offset.y;
                            particleTrans.m23 = positions[i].z + offset.z;
                        }

                        // set the particel position for quad
                        worldTrans.mul(particleTrans, worldTrans);

                        // mult partil trans
                        worldTrans.mul(mTrans, worldTrans);

                        // worldTrans now equals mTrans × particleTrans × the shared rotation.
                        layout.setAffineTrans(worldTrans);

                        // draw the particle
                        gtd.renderFigure(figure, 0, 0, layout, e);

                        // Restores the rotation so the next particle does not inherit this
                        // particle's translation.
                        worldTrans.set(savedTrans);

                    }

                }
            }
             catch(Exception f)
             {
                 // An error is printed and the remaining particles of this frame are not drawn.
                 System.out.println("Draw quad problem ");
                 f.printStackTrace();
             }

     }
    
   public final void update(int yawDegrees)
   {
       // Rebuilt from identity every frame; each step below multiplies its rotation on the left of
       // the result so far.
       worldTrans.setIdentity();
       tempTrans.setIdentity();
       
       //
       // override camera rotation because particle must always face camera 
       //
       if(!billboard)
       {
            // Non-billboard particles get a fixed tilt about the x axis first.
            tempTrans.setRotation(new Vector3D(-4096, 0, 0), 284);
            worldTrans.mul(tempTrans, worldTrans);
       }
       
       if(rotation != 0)
       {
           tempTrans.setIdentity();
           // Converts degrees into units of 4096 per turn: rotation 90 gives 1024.
           tempTrans.setRotation(new Vector3D(0, -4096, 0), (rotation % 360) * 4096 / 360);
           worldTrans.mul(tempTrans, worldTrans);
       }
       
       if(spinning)
       {
            tempTrans.setIdentity();
            // turn sprkles on y axis to enable thm to spin
            tempTrans.setRotation(new Vector3D(0, -4096, 0), (yawDegrees % 360) * 4096 / 360);
            worldTrans.mul(tempTrans, worldTrans);
       }
       
       //
       // billboard: rotate about the z axis
       //
       if(billboard)
       {
           tempTrans.setIdentity();
           // -2048 is half of the 4096-unit turn used above.
           tempTrans.setRotation(new Vector3D(0, 0, -4096), -2048);
           worldTrans.mul(tempTrans, worldTrans);
       }
   
        // Growth runs for cycleLength frames and then switches to shrinking; frameCount restarts
        // from 0, but growing stays false until resetParticle. Example: step 3 and cycleLength 10
        // raise the radius by 30 over frames 1 to 10, then lower it by 3 a frame from frame 11.
        frameCount++;
        
        if(frameCount > cycleLength && cycleLength > 1)
        {
            frameCount = 0;
            growing = false;
        }
        
        if(growing)
            radius += radiusStep;
        else
        {
            radius -= radiusStep;
            
            // switch back to the primary texture once shrunk far enough
            if(radius < -400)
            {
                // Called on every frame that the radius stays below -400, not only when it first
                // crosses that value.
                selectTexture(true);
            }
        }
        
        // A particle is alive while its life plus fadeFrames is positive; after restartAt this
        // means its life plus five frames.
        for(int i = 0; i < particleCount; i++)
        {
            //
            // if alive
            //
            if(particleLives[i] + fadeFrames > 0)
            {
                updateParticle(i, true);
                particleLives[i]--;
            }
            else
            {
                // In restart mode the first expired particle ends the run; running is already
                // false for the checks below, so this particle and any later expired ones are
                // counted dead rather than respawned.
                if(stopping && resetPending)
                {
                    running = false;
                    fadeFrames = 0;
                    stopping = false;
                }
                
                if(running)
                {
                    // Looping mode: the particle respawns at its spawn position with its original
                    // life.
                    particleLives[i] = initialLives[i];
                    
                    // reset position and values
                    resetParticle(i);
                    
                }
                else
                {
                    // -2 marks a particle that has already been counted, so repeated passes do not
                    // inflate deadCount; since -2 plus zero fadeFrames is not above 0, the
                    // particle stays dead.
                    if(particleLives[i] != -2)
                    {
                        // mark dead once and count it
                        deadCount++;
                        particleLives[i] = -2;
                    }
                }
                
                if(stopping && !resetPending)
                {
                    running = false;
                    fadeFrames = 0;
                    stopping = false;
                }
                
            }
        }
        
        // Once every particle is counted, stopped makes render return early, and start clears the
        // count.
        if(deadCount == (particleCount))
            stopped = true;
        
            
   }
   
   /** Frees up mem allocated to Particle. Use when particles destroyed 
     * dont use if repeated use wanted as can be costful.
     */
  final void dispose()
  {
      // Afterwards the emitter must not be rendered, restarted or disposed again, because the
      // figure, arrays and transforms are released.
      offset = null;
      
    // The textures belong to the collision screen, which disposes them itself.
    primaryTexture = null;
    
    secondaryTexture = null;
    
    layout = null;
    
    figure.dispose();
    figure = null;
    
    for(int i = 0; i < particleCount; i++)
    {     
            velocities[i] = null;
            particleAccels[i] = null;
            spawnVelocities[i] = null;

            positions[i] = null;
            spawnPositions[i] = null;
    }
    velocities = null;
    particleAccels = null;
    spawnVelocities = null;
    
    
    positions = null;
    spawnPositions = null;
    
    particleLives = null;
    initialLives = null;
    
    primaryTextureName = null;
    secondaryTextureName = null;
    
    gravity = null;
    shapeType = null;
    
    primaryTextureName = null;
    secondaryTextureName = null;
      
    origin = null;
    
    startVelocity = null;
    startAccel = null;
    
    tempTrans = null;
    worldTrans = null;
    
    particleTrans = null;
    savedTrans = null;
    
    // Requests collection through both entry points; the JVM may ignore either request.
    Runtime.getRuntime().gc();
    System.gc();
  }
  
  //
  // more utility functionality
  //
  final int randomInRange(int lowerBound, int upperBound, int ticks)
{
    
    // Returns lowerBound + (41 × |ticks| + 18451) mod (upperBound − lowerBound).
    int value = lowerBound;
    Random rn = new Random();
    Random tickRand = new Random();
    
    try
    {
        // upper and lower were equal
        if( upperBound == lowerBound)
        {
            // Equal bounds, as when the variance is 0, return the bound directly and avoid a
            // modulo by zero.
            return lowerBound;
        }
        else
        {
            int bound = 0;
            int range = upperBound - lowerBound;
        
            if(ticks == 0)
            {
                tickRand.nextInt();
            }
            else
            {
                  // Negative ticks are made positive, so the formula below sees the absolute
                  // value.
                  if(ticks < 0)
                      ticks *= -1;
                  tickRand.nextInt(ticks);
            }

        //
        // simple linear congruential step
        //
        // ((a * x) + c) % range
        //
            bound = 41 * ticks + 18451;
            // Example: bounds 80 and 120 with ticks 100: 41*100 + 18451 = 22551, and 22551 % 40 =
            // 31, giving 111.
            bound = bound % range;

            value = lowerBound + bound;
        }
    }
    catch(Exception e)
    {
        System.out.println("Problem while calculating");
        e.printStackTrace();
    }
    
    // After an exception, the printed trace is followed by returning lowerBound.
    return value;
}

    //
    // script reading
    //

    private void openScript(String scriptName)
    {
        InputStream is;
        
        // Looked up as a class-path resource relative to this class; a leading slash makes the
        // name absolute.
        if ((is = getClass().getResourceAsStream(scriptName)) == null)
        {
            // script not found: leave the stream unset
        }
        else
        {
            scriptStream = new DataInputStream(is);
            // Clears the lookahead so the first readChar reads from the new stream.
            pushback = -2;
        }
    }

    //
    // Read the next character, honouring the pushback
    //

    private int readChar() throws IOException
    {
        int c;
        
        // With an empty lookahead, the next byte is read from the stream, or -1 at the end of the
        // stream.
        if(pushback == -2)
        {
            try
            {
                c = scriptStream.read();
            }
            catch(IOException ioe)
            {
                // Rethrows with a fixed message that drops the original exception's detail.
                throw new IOException("IO Exception");
            }
        }
        else if(pushback == -1)
        {
            // A pushed-back end of input is returned without being consumed, so it repeats on
            // every later call.
            c = -1;
        }
        else
        {
            c = pushback;
            pushback = -2;
        }
        
        return c;
    }

    /** Skip lead whitespace and cont pos. */
    public final void skipWhitespace() throws IOException
    {
        int c;

    c = readChar();

    // The -1 test comes first because (char)-1 is not one of the whitespace characters and would
    // end the loop anyway.
    while ((c != -1) && (isWhitespace( (char)c) ))
        {
            c = readChar();
        }

    // We've read one too many...
    pushback = c;
   }
    
    // read in interger pos the integer at least
    public final int readInt() throws IOException
    {
    int c;
    int accum = 0;
    int sign = 1;
    int numDigits = 0;

    skipWhitespace();

    c = readChar();

    // Example: input "  -42," skips the spaces, takes the sign, accumulates 4 and then 42, pushes
    // back the comma and returns -42.
    if( (c == '-') || (c == '+') )
        {
            if(c == '-')
        {
                sign = (-1);
            }
            c = readChar();
        }
    else if(c < 0)
        {
            throw new IOException( "Missing Integer (eof reached)" );
        }

    // End of input after a sign maps to no digit, so it reaches the numDigits check instead of the
    // eof message.
    int val = Character.digit((char)c, 10);

    while( val != -1 )
    {
        // Values beyond the int range wrap around.
        accum = accum * 10 + val;
        numDigits++;

        c = readChar();
        val = Character.digit((char)c, 10);
    }

    // We've read one too many...
    pushback = c;

    if(numDigits == 0)
        {
            throw new IOException( "Missing Integer (digits)" );
        }

    return ((sign) * accum );
    }

    // read the next word
    public final String readWord() throws IOException
    {
        int c;

        StringBuffer buffer = new StringBuffer(64);

        skipWhitespace();

        c = readChar();

        // Any non-whitespace byte joins the word, digits and punctuation included; the ending
        // whitespace is pushed back for the next reader.
        while( c != -1 )
        {
            if(isWhitespace( (char) c) )
            {
                pushback = c;
                return buffer.toString();
            }
            else
            {
                buffer.append( (char) c );
                c = readChar();
            }
        }

        // A word that ends at end of input is still returned; only an empty word throws.
        if(buffer.length() > 0)
        {
            return buffer.toString();
        }
        else
        {
            throw new IOException( "Missing Word (eof reached)" );
        }
    }

    private boolean isWhitespace(char c)
    {
        // Only space, newline, carriage return and tab count, so other control characters become
        // part of words.
        if( (c == ' ') || (c == '\n') || (c == '\r') || (c == '\t') )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    
    //
    // update funcs
    //
    
    public final void setOffsetY(int y)
    {
        // Changes only the render offset height; the next render draws every particle shifted by
        // it.
        offset.y = y;
    }
}
