/*
 * Builds a stage's objects from a level resource made of fixed 8-short records: the constructor
 * picks the file from the stage number, readFile loads the records into data, and loadLevel makes
 * two passes over them. The first pass counts records of each type code so the per-kind arrays can
 * be sized; the second scales each record's coordinates into the static vertices array and, by
 * type, fills that kind's positions and vertex indices and configures a Door, Slider, Trigger or
 * Launcher. Doors and launchers take their settings from stageData in file order, so stageData
 * must be built before loadLevel runs. Afterwards the constructor drops platformPositions and
 * stageData, and loadLevel drops data; the static vertices, angles, yaws and types are shared by
 * all instances and are replaced by the next load.
 */
package app;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.DataInputStream;
import template.StageData;

public final class LevelLoader {

   //vars
   short[] data;
   /**
    * Each Total is the number of records of one kind, counted in loadLevel's first pass and used
    * as that kind's array length.
    */
   short platformTotal;
   short doorTotal;
   short sliderTotal;
   short triggerTotal;
   short panelTotal;
   short launcherTotal;
   short pickupTotal;
   short beaconTotal;
   short zoneTotal;

   /**
    * Each Index is the next free slot of one kind during the second pass; it equals its Total when
    * that pass completes, because both passes test the same type codes.
    */
   short platformIndex;
   short doorIndex;
   short sliderIndex;
   short triggerIndex;
   short panelIndex;
   short beaconIndex;
   short launcherIndex;
   short pickupIndex;
   short zoneIndex;

   /**
    * Multiplies each record's x, y and z and every zone offset; with 8, a stored x of 25 becomes
    * 200 and a zone offset of 260 becomes 2080.
    */
   short scale;    //scale factor
   /**
    * These statics are shared by all instances, so constructing another LevelLoader replaces them;
    * vertexCount is the record count from the file header.
    */
   public static short vertexCount;
   /**
    * Each vertex is its own Vector3D, and several per-kind position arrays hold that same object
    * rather than a copy, so changing one changes the other.
    */
   public static Vector3D[] vertices;
   /**
    * Raw, unscaled angle fields of each record, indexed like vertices.
    */
   public static Vector3D[] angles;
   /**
    * Per-record yaw, after snapping 89, 179, 269 and 359 up by one.
    */
   public static short[] yaws;
   /**
    * Per-record type code, the value that decides which kind arrays a record joins.
    */
   public static byte[] types;
   /**
    * Lowest scaled y among all records, starting from 0, so it is never positive; the launcher
    * shift of 800 happens after it is taken.
    */
   int minY;

   /**
    * Supplies door modes and launcher flags by kind index; it is null once the constructor
    * finishes.
    */
   StageData stageData;
   /**
    * Holds the same Vector3D objects as vertices for each type 14 record; the constructor clears
    * it after loading.
    */
   public Vector3D[] platformPositions;
   public short[] platformVertexIndices;
   /**
    * Each kind's VertexIndices array maps slot i to the record index c, so vertices[c], angles[c]
    * and yaws[c] give that object's raw data.
    */
   public short[] doorVertexIndices;
   /**
    * Door i is started from the i-th type 15 record.
    */
   Door[] doors;

   public Vector3D[] sliderPositions;
   public short[] sliderVertexIndices;
   /**
    * 0 for type 16 and 1 for type 17; setup gets false or true to match.
    */
   public short[] sliderDirs;
   Slider[] sliders;

   /**
    * Trigger records are types 19 and 20, which are handled the same way.
    */
   public Vector3D[] triggerPositions;
   public short[] triggerVertexIndices;
   Trigger[] triggers;

   public Vector3D[] panelPositions;
   public short[] panelVertexIndices;
   /**
    * 0 for type 21 and 1 for type 22; panels use Slider with the third setup argument false, where
    * sliders pass true.
    */
   public short[] panelDirs;
   Slider[] panels;

   /**
    * One axis direction per launcher, 4096 long, chosen from yaw and angle in the second pass; not
    * pre-filled, so entries are only set for launchers the pass reached.
    */
   public Vector3D[] launcherDirs;
   /**
    * Holds the angles[c] objects themselves, not copies.
    */
   public Vector3D[] launcherAngles;
   public short[] launcherYaws;
   public short[] launcherVertexIndices;
   Launcher[] launchers;

   /**
    * Type 25 records, each placed as a 5x1x5 box.
    */
   public Vector3D[] pickupPositions;
   public short[] pickupVertexIndices;
   Trigger[] pickups;

   /**
    * Type 23 records, each placed as a 100x100x100 box.
    */
   public Vector3D[] beaconPositions;
   public short[] beaconVertexIndices;
   Trigger[] beacons;

   /**
    * The last type 13 record wins; with none, goalPosition stays a fresh origin vector and
    * goalVertexIndex stays 0.
    */
   Vector3D goalPosition;
   short goalVertexIndex;

   /**
    * One Trigger per record of types 26 to 34; a zone's box and position may be offset from its
    * record's vertex.
    */
   Trigger[] zones;
   /**
    * Unlike the other position arrays, these hold copies of the zone centre, written into
    * pre-created vectors.
    */
   public Vector3D[] zonePositions;
   public short[] zoneVertexIndices;


   /**
    * Every count and cursor is zeroed before loading because loadLevel adds to them. stageData must
    * exist before loadLevel, since doors and launchers read their settings from it by index.
    */
   public LevelLoader(short stage) {
      // Fixed for every stage; loadLevel applies it while reading coordinates, so it must be set
      // first.
      scale=8;

      try {
         this.platformIndex=0;
         this.doorIndex=0;
         this.sliderIndex=0;
         this.triggerIndex=0;
         this.panelIndex=0;
         this.beaconIndex=0;
         this.launcherIndex=0;
         this.pickupIndex=0;
         this.zoneIndex=0;


         this.platformTotal=0;
         this.doorTotal=0;
         this.sliderTotal=0;
         this.triggerTotal=0;
         this.panelTotal=0;
         this.beaconTotal=0;
         this.launcherTotal=0;
         this.pickupTotal=0;
         this.zoneTotal=0;

         this.minY=0;

         //Load for stage data
         try {
            // A failure here is only printed, leaving stageData null; doors then fail one at a
            // time in loadLevel, and the first launcher ends its second pass.
            this.stageData=new StageData(stage);
         } catch (Exception e) {
            System.out.println("Compinfo "+e);
         }
         //load for the level data
         if ((stage>0)&&(stage<=30)) {
            loadLevel("level"+stage+".dat");
         } else {
            loadLevel("levelt"+(stage-30)+".dat");
         }

      } catch (Exception e) {
         // Reached if loadLevel throws outside its own catches, such as when data was never read
         // and data[0] fails.
         System.out.println("Level Reader Error"+e);
         e.printStackTrace();
      }
      // Runs after loading, so platformPositions and stageData are gone once the constructor
      // returns. Only the index arrays and the built objects remain usable.
      try {
         //For freeing temporary arrays
         for (short i=0;i<this.platformTotal;i++) {
            // Only this array's slots are cleared; the vertices they point to stay in the static
            // vertices array.
            this.platformPositions[i]=null;
         }
         this.platformPositions=null;

         // Runs after platformPositions is cleared, so if stageData is null and this throws, the
         // platform cleanup has still happened.
         this.stageData.releaseStage(stage);
         this.stageData=null;

      } catch (Exception e) {
         System.out.println("Level Reader : Exception in destroy of Comp Info"+e.toString());
      }

   }

   /**
    * Reads the file into data. After a skipped 4-byte int come a short vertex count, a short
    * platform count (loadLevel counts the platform records itself), then 8 shorts per record.
    */
   private void readFile(String fileName){
      try {
         Class cls;
         DataInputStream input = null;
         // Resolves the resource through this class; the leading slash makes the name absolute
         // from the classpath root, and a missing resource fails on the first read below and is
         // caught, leaving data unset.
         cls = Class.forName("app.LevelLoader"); //get class
         input = new DataInputStream(cls.getResourceAsStream("/"+fileName)); //get stream

         short record,field;
         int index=0;
         record=0;
         field=0;

         // The leading int is read only to move past it.
         input.readInt();
         // DataInputStream reads big-endian signed shorts, so every field, including this count,
         // lies in -32768 to 32767.
         short recordCount=input.readShort();

         // Two header slots then 8 per record: 3 records give 26 shorts, with record r starting at
         // 2+8r, so record 2 starts at 18.
         this.data=new short[(recordCount*8)+2];

         //read max count
         data[index++]=recordCount;
         data[index++]=input.readShort();

         //Vertex Data
         for (record=0;record<recordCount;record++) {
            /**
             * Field 0 is the type, 1 to 3 are x, y and z, 4 is the yaw and 5 to 7 are the angle,
             * as loadLevel reads them.
             */
            for (field=0;field<8;field++) {
               data[index++]=input.readShort();
            }
         }
         input.close();

      } catch (Exception e) {
         // If the stream ends early, data is already allocated and unread records stay zero, so
         // they read as type 0 at the origin and join no kind.
         System.out.println ("Read from file in level reader throwing error: "+e);
         e.printStackTrace();
      }

   }

   /**
    * Fills every kind's arrays from one level file in two passes over data: the first counts each
    * type code so arrays can be sized exactly, the second scales coordinates, snaps yaws and
    * configures each object in record order. Exceptions in either pass are printed and end that
    * pass early.
    */
   private void loadLevel(String fileName) {
      //load level specific data


      //Populate  data from file
      try {
         // readFile prints and swallows its own errors, so this catch does not see a missing file.
         this.readFile(fileName);
      } catch (Exception e) {
         System.out.println ("Error reading file");
      }

      //Find max count
      vertexCount=data[0];
      platformTotal=0;

      //Find max
      try {
         //populate the count and the total arrays
         short c=0;
         // Records start after the two header shorts and are 8 shorts apart, so record c begins at
         // 2+8c.
         short pos=2;

         // Filled here only for counting; it is replaced and refilled in the second pass.
         types = new byte[vertexCount];


         for (c=0;c<vertexCount;c++) {
            //assign the type
            types[c]=(byte)data[pos];

            // Platform records are counted like the other kinds, so their arrays fit every one.
            if (types[c]==14) {
               platformTotal++;
            }
            if (types[c]==15) {
               doorTotal++;
            }
            if ((types[c]==16)||(types[c]==17)) {
               sliderTotal++;
            }
            if ((types[c]==19)||(types[c]==20)) {
               triggerTotal++;
            }
            if ((types[c]==21)||(types[c]==22)) {
               panelTotal++;
            }
            if (types[c]==23) {
               beaconTotal++;
            }
            if (types[c]==24) {
               launcherTotal++;
            }
            if (types[c]==25) {
               pickupTotal++;
            }
            // Types 26 to 34 are all zones and share one count, so zoneIndex advances once per
            // such record whether or not a box is placed.
            if ((types[c]==26)||(types[c]==27)||(types[c]==28)||(types[c]==29)||(types[c]==30)||(types[c]==31)||(types[c]==32)||(types[c]==33)||(types[c]==34)) {
               zoneTotal++;
            }
            pos+=8;
         }

      } catch (Exception e) {
         System.out.println ("Populate  data 1 Error assigning values"+e);
      }

      //Find max
      vertexCount=data[0];

      //allocate the arrays
      vertices=new Vector3D[vertexCount];
      angles=new Vector3D[vertexCount];

      this.platformPositions=new Vector3D[platformTotal];
      this.platformVertexIndices=new short[platformTotal];
      this.doorVertexIndices=new short[doorTotal];
      this.doors=new Door[doorTotal];
      this.sliderPositions=new Vector3D[sliderTotal];
      this.sliderVertexIndices=new short[sliderTotal];
      this.sliderDirs=new short[sliderTotal];
      this.sliders=new Slider[sliderTotal];
      this.triggerPositions=new Vector3D[triggerTotal];
      this.triggerVertexIndices=new short[triggerTotal];
      this.triggers=new Trigger[triggerTotal];
      this.panelPositions=new Vector3D[panelTotal];
      this.panelVertexIndices=new short[panelTotal];
      this.panelDirs=new short[panelTotal];
      this.panels=new Slider[panelTotal];
      this.launcherVertexIndices=new short[launcherTotal];
      this.launcherYaws=new short[launcherTotal];
      this.launcherDirs=new Vector3D[launcherTotal];
      this.launcherAngles=new Vector3D[launcherTotal];
      this.launchers=new Launcher[launcherTotal];
      this.pickupPositions=new Vector3D[pickupTotal];
      this.pickupVertexIndices=new short[pickupTotal];
      this.pickups=new Trigger[pickupTotal];
      this.beaconPositions=new Vector3D[beaconTotal];
      this.beaconVertexIndices=new short[beaconTotal];
      this.beacons=new Trigger[beaconTotal];
      this.zonePositions=new Vector3D[zoneTotal];
      this.zones=new Trigger[zoneTotal];
      this.zoneVertexIndices=new short[zoneTotal];


      //initialize vectors
      this.goalPosition=new Vector3D(0,0,0);
      try {
         yaws = new short[vertexCount];
         // A new array; each slot is set again before the branches below read it.
         types = new byte[vertexCount];

         for (short c=0;c<vertexCount;c++) {
            vertices[c]=new Vector3D(0,0,0);
            angles[c]=new Vector3D(0,0,0);
         }

         // These pre-made vectors are mostly replaced by references to vertices in the pass below.
         for (short c=0;c<platformTotal;c++) {
            this.platformPositions[c]=new Vector3D(0,0,0);
            this.platformVertexIndices[c]=0;
         }
         for (short c=0;c<this.doorTotal;c++) {
            this.doorVertexIndices[c]=0;
            // Door, Slider, Trigger and Launcher objects are created up front so the second pass
            // only configures them.
            this.doors[c]=new Door();
         }
         for (short c=0;c<this.sliderTotal;c++) {
            this.sliderPositions[c]=new Vector3D(0,0,0);
            this.sliderVertexIndices[c]=0;
            this.sliderDirs[c]=0;
            this.sliders[c]=new Slider();
         }
         for (short c=0;c<this.triggerTotal;c++) {
            this.triggerPositions[c]=new Vector3D(0,0,0);
            this.triggerVertexIndices[c]=0;
            this.triggers[c]=new Trigger();
         }
         for (short c=0;c<this.panelTotal;c++) {
            this.panelPositions[c]=new Vector3D(0,0,0);
            this.panelVertexIndices[c]=0;
            this.panelDirs[c]=0;
            this.panels[c]=new Slider();
         }
         for (short c=0;c<this.launcherTotal;c++) {
            this.launcherVertexIndices[c]=0;
            this.launcherYaws[c]=0;
            this.launchers[c]=new Launcher();
         }
         for (short c=0;c<this.pickupTotal;c++) {
            this.pickupPositions[c]=new Vector3D(0,0,0);
            this.pickupVertexIndices[c]=0;
            this.pickups[c]=new Trigger();
         }
         for (short c=0;c<this.beaconTotal;c++) {
            this.beaconPositions[c]=new Vector3D(0,0,0);
            this.beaconVertexIndices[c]=0;
            this.beacons[c]=new Trigger();
         }
         for (short c=0;c<this.zoneTotal;c++) {
            // Zone positions must exist before the pass, since the zone branches write x, y and z
            // into them rather than replacing them.
            this.zonePositions[c]=new Vector3D(0,0,0);
            this.zones[c]=new Trigger();
            this.zoneVertexIndices[c]=0;
         }

         //reset pointers
         short c=0;
         short pos=2;
         boolean alongZ=false;

         //Populate values now
         for (c=0;c<vertexCount;c++) {
            //populate the values for each index
            vertices[c].setX(scale * data[pos+1]);
            vertices[c].setY(scale * data[pos+2]);
            vertices[c].setZ(scale * data[pos+3]);
            // Uses the scaled y before any launcher shift.
            if (minY>(scale * data[pos+2])) {
               minY=(scale * data[pos+2]);
            }

            yaws[c]=data[pos+4];

            //Error correction
            if (yaws[c]==269) {
               yaws[c]=270;
            }
            if (yaws[c]==179) {
               yaws[c]=180;
            }
            if (yaws[c]==359) {
               yaws[c]=360;
            }
            if (yaws[c]==89) {
               yaws[c]=90;
            }

            // Angles are stored as read, without the scale factor.
            angles[c].setX(data[pos+5]);
            angles[c].setY(data[pos+6]);
            angles[c].setZ(data[pos+7]);

            types[c]=(byte)data[pos];

            //now for the actual slots in our data structure
            if (types[c]==14) {
               // Stores the vertex object itself, so later changes to vertices[c] show here too.
               this.platformPositions[platformIndex]=vertices[c];
               this.platformVertexIndices[platformIndex]=c;
               platformIndex++;
            }
            if (types[c]==13) {
               this.goalPosition=vertices[c];
               this.goalVertexIndex=c;
            }
            if (types[c]==15) {
               //found it..now create the door and store the vertexpointer/index
               alongZ=true;
               if ((yaws[c]<=5)||(yaws[c]>360)) {
                  alongZ=true;
               }
               if ((yaws[c]>=175)&&(yaws[c]<=185)) {
                  alongZ=true;
               }
               if ((yaws[c]>=85)&&(yaws[c]<=95)) {
                  alongZ=false;
               }
               if ((yaws[c]>=265)&&(yaws[c]<=275)) {
                  alongZ=false;
               }

               this.doorVertexIndices[doorIndex]=c;
               // The exception is caught per door, so a missing stageData or door mode skips only
               // this door's start.
               try {
                  // The Nth door in the file takes the Nth door mode from stageData, so the
                  // order of doors in the file must match the stage data.
                  this.doors[doorIndex].start(vertices[c],alongZ,this.stageData.doorModes[doorIndex].looping,this.stageData.doorModes[doorIndex].startsMoving);
               } catch (Exception e) {
                  System.out.println("creation of door exception"+e);
               }
               // Advances even if start failed, keeping door i paired with mode i for the
               // remaining doors.
               doorIndex++;
            }
            if ((types[c]==19)||(types[c]==20)) {
               triggerPositions[triggerIndex]=vertices[c];
               this.triggerVertexIndices[triggerIndex]=c;
               // Both trigger types get a 1x1x1 box at the record's vertex.
               triggers[triggerIndex].place(vertices[c],new Vector3D(1,1,1));
               triggerIndex++;
            }
            if ((types[c]==16)||(types[c]==17)) {
               sliderPositions[sliderIndex]=vertices[c];
               this.sliderVertexIndices[sliderIndex]=c;
               if (types[c]==16) {
                  this.sliderDirs[sliderIndex]=0;
                  sliders[sliderIndex].setup(vertices[c],false,true);
               }
               if (types[c]==17) {
                  sliderDirs[sliderIndex]=1;
                  sliders[sliderIndex].setup(vertices[c],true,true);
               }
               sliderIndex++;
            }
            if ((types[c]==21)||(types[c]==22)) {
               panelPositions[panelIndex]=vertices[c];
               this.panelVertexIndices[panelIndex]=c;
               if (types[c]==21) {
                  this.panelDirs[panelIndex]=0;
                  panels[panelIndex].setup(vertices[c],false,false);
               }
               if (types[c]==22) {
                  panelDirs[panelIndex]=1;
                  panels[panelIndex].setup(vertices[c],true,false);
               }
               panelIndex++;
            }
            if (types[c]==23) {
               beaconPositions[beaconIndex]=vertices[c];
               this.beaconVertexIndices[beaconIndex]=c;
               beacons[beaconIndex].place(vertices[c],new Vector3D(100,100,100));
               beaconIndex++;
            }
            if (types[c]==24) {
               //default direction is up, the yaw may turn it horizontal
               this.launcherDirs[launcherIndex]=new Vector3D(0,4096,0);
               this.launcherAngles[launcherIndex]=angles[c];

               // By operator grouping, a yaw of 5 or less picks +x on its own; a yaw above 360
               // needs the angle test as well.
               if ((yaws[c]<=5)||((yaws[c]>360)&&(angles[c].x==0)&&(angles[c].z==0)&&(angles[c].y!=0))) {
                  this.launcherDirs[launcherIndex]=new Vector3D(4096,0,0);
               }
               // The other bands need x and z angles of 0 and a nonzero y angle: yaw 90 with angle
               // (0,45,0) gives (0,0,-4096), while yaw 90 with angle (0,0,0) stays upward.
               if ((yaws[c]>=85)&&(yaws[c]<=95)&&(angles[c].x==0)&&(angles[c].z==0)&&(angles[c].y!=0)) {
                  this.launcherDirs[launcherIndex]=new Vector3D(0,0,-4096);
               }
               if ((yaws[c]>=175)&&(yaws[c]<=185)&&(angles[c].x==0)&&(angles[c].z==0)&&(angles[c].y!=0)) {
                  this.launcherDirs[launcherIndex]=new Vector3D(-4096,0,0);
               }
               if ((yaws[c]>=265)&&(yaws[c]<=275)&&(angles[c].x==0)&&(angles[c].z==0)&&(angles[c].y!=0)) {
                  this.launcherDirs[launcherIndex]=new Vector3D(0,0,4096);
               }

               // Changes the shared vertex, so vertices[c] and the launcher both see y lowered by
               // 800; a vertex at y 400 ends at -400.
               vertices[c].y=vertices[c].y-800;
               this.launcherYaws[launcherIndex]=yaws[c];
               this.launcherVertexIndices[launcherIndex]=c;
               // The Nth launcher takes the Nth launcherActive flag from stageData, so these two orders must
               // match.
               launchers[launcherIndex].setup(vertices[c],launcherDirs[launcherIndex],stageData.launcherActive[launcherIndex]);
               // Reached only if setup returned: an exception from stageData.launcherActive or
               // setup goes to the outer catch, ending the pass for all later records and leaving
               // data set.
               launcherIndex++;
            }
            if (types[c]==25) {
               this.pickupPositions[pickupIndex]=vertices[c];
               this.pickupVertexIndices[pickupIndex]=c;
               this.pickups[pickupIndex].place(vertices[c],new Vector3D(5,1,5));
               pickupIndex++;
            }
            if ((types[c]==26)||(types[c]==27)||(types[c]==28)||(types[c]==29)||(types[c]==30)||(types[c]==31)||(types[c]==32)||(types[c]==33)||(types[c]==34)) {
               //Simple zone - box size depending on types:
               if (types[c]==26) {
                  // Type 26 is a 150x70x150 box centred on the vertex; its position is copied, not
                  // shared.
                  this.zonePositions[zoneIndex].x=vertices[c].x;
                  this.zonePositions[zoneIndex].y=vertices[c].y;
                  this.zonePositions[zoneIndex].z=vertices[c].z;

                  this.zones[zoneIndex].place(vertices[c],new Vector3D(150,70,150));
                  this.zoneVertexIndices[zoneIndex]=c;
               }
               if (types[c]==33) {
                  this.zonePositions[zoneIndex].x=vertices[c].x;
                  this.zonePositions[zoneIndex].y=vertices[c].y;
                  this.zonePositions[zoneIndex].z=vertices[c].z;

                  // Type 33 is the same as 26 with a wider 260x70x260 box.
                  this.zones[zoneIndex].place(vertices[c],new Vector3D(260,70,260));
                  this.zoneVertexIndices[zoneIndex]=c;
               }
               if (types[c]==34) {
                  this.zonePositions[zoneIndex].x=vertices[c].x;
                  this.zonePositions[zoneIndex].y=vertices[c].y;
                  this.zonePositions[zoneIndex].z=vertices[c].z;
                  // Near 90 or 270 degrees the long side of the box runs along zonePos, otherwise along
                  // x.
                  if (((yaws[c]>=85)&&(yaws[c]<=95))||((yaws[c]>=265)&&(yaws[c]<=275))) {
                     // At yaw 90 the box is 50x40x130; at yaw 180 it is 130x70x50, so the sizes on
                     // x and z swap and the height changes too.
                     this.zones[zoneIndex].place(vertices[c],new Vector3D(50,40,130));
                  } else {
                     this.zones[zoneIndex].place(vertices[c],new Vector3D(130,70,50));
                  }
                  this.zoneVertexIndices[zoneIndex]=c;
               }

               // Types 27, 28 and 29 split into left, centre and right 120x50x120 boxes spaced
               // 260*scale, 2080 units, apart on x for yaws near 90 or 270 and on z otherwise.
               if ((types[c]==27)||(types[c]==28)||(types[c]==29)) {
                  //Three divisions along X or Z depending on yaw
                  if (((yaws[c]>=85)&&(yaws[c]<=95))||((yaws[c]>=265)&&(yaws[c]<=275))) {
                     //works along x
                     if (types[c]==27) {//left
                        Vector3D zonePos=new Vector3D(0,0,0);
                        if ((yaws[c]>=85)&&(yaws[c]<=95)) {
                           // Yaw 90 puts left at +2080 on x and right at -2080; yaw 270 reverses
                           // both, so vertex x 1000 gives left -1080 at yaw 270.
                           zonePos.x=(vertices[c].x+(260*scale));
                        } else {
                           zonePos.x=(vertices[c].x-(260*scale));
                        }
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(120,50,120));
                        this.zoneVertexIndices[zoneIndex]=c;

                     }
                     if (types[c]==28) {//center
                        Vector3D zonePos=new Vector3D(0,0,0);
                        // Centre boxes sit on the vertex for every yaw.
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(120,50,120));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==29) {//right
                        Vector3D zonePos=new Vector3D(0,0,0);
                        if ((yaws[c]>=85)&&(yaws[c]<=95)) {
                           zonePos.x=(vertices[c].x-(260*scale));
                        } else {
                           zonePos.x=(vertices[c].x+(260*scale));
                        }
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(120,50,120));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                  } else {
                     //works along z
                     if (types[c]==27) {//left
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        // Yaws from 6 to 354 put "left" at -zonePos. Yaws near 0 or 360 put it at +zonePos.
                        if ((yaws[c]<355)&&(yaws[c]>5)) {
                           // At yaw 180 a vertex with z 1000 puts left at z -1080 and right at
                           // 3080; at yaw 0 or 360 they swap.
                           zonePos.z=(vertices[c].z-(260*scale));
                        } else {
                           zonePos.z=(vertices[c].z+(260*scale));
                        }

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(120,50,120));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==28) {//center
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(120,50,120));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==29) {//right
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        if ((yaws[c]<355)&&(yaws[c]>5)) {
                           zonePos.z=(vertices[c].z+(260*scale));
                        } else {
                           zonePos.z=(vertices[c].z-(260*scale));
                        }

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(120,50,120));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }

                  }

               }
               // Types 30, 31 and 32 form bottom, middle and top boxes stepping 130*scale, 1040
               // units, in y and out along one axis chosen by yaw band; a yaw outside all four
               // bands, such as 45, places nothing, so the zone keeps an unplaced Trigger, an
               // origin position and vertex index 0.
               if ((types[c]==30)||(types[c]==31)||(types[c]==32)) {
                  //Three divisions along X or Z depending on yaw

                  if (((yaws[c]>=265)&&(yaws[c]<=275))) {                     //works along x
                     if (types[c]==30) {//bottom
                        Vector3D zonePos=new Vector3D(0,0,0);
                        // Bottom steps 200*scale back and top 240*scale forward: at yaw 270,
                        // vertex (800,400,0) gives bottom (-800,-640,0) and top (2720,1440,0).
                        zonePos.x=(vertices[c].x-(200*scale));
                        zonePos.y=(vertices[c].y-(130*scale));
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        // Only this yaw-270 bottom box is 150 wide on x; every other box of types
                        // 30 to 32 is 130x50x130.
                        this.zones[zoneIndex].place(zonePos,new Vector3D(150,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==31) {//middle
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==32) {//top
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=(vertices[c].x+(240*scale));
                        zonePos.y=(vertices[c].y+(130*scale));
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                  }
                  // Yaw 175 to 185 steps along +z: bottom at z-1600, top at z+1920.
                  if (((yaws[c]>=175)&&(yaws[c]<=185))) {//works along z
                     if (types[c]==30) {//bottom
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=(vertices[c].y-(130*scale));
                        zonePos.z=(vertices[c].z-(200*scale));

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==31) {//middle
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==32) {//top
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=(vertices[c].y+(130*scale));
                        zonePos.z=(vertices[c].z+(240*scale));

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                  }
                  // Yaw 85 to 95 mirrors the yaw-270 case on x: bottom at x+1600, top at x-1920.
                  if (((yaws[c]>=85)&&(yaws[c]<=95))) {//works along -x
                     if (types[c]==30) {//bottom
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x+(200*scale);
                        zonePos.y=(vertices[c].y-(130*scale));
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==31) {//middle
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==32) {//top
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=(vertices[c].x-(240*scale));
                        zonePos.y=(vertices[c].y+(130*scale));
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                  }
                  // Yaw 355 and up, which includes a snapped 360, or 5 and below mirrors the
                  // yaw-180 case on z: bottom at z+1600, top at z-1920.
                  if (((yaws[c]>=355)||(yaws[c]<=5))) {//works along -z
                     if (types[c]==30) {//bottom
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=(vertices[c].y-(130*scale));
                        zonePos.z=vertices[c].z+(200*scale);

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==31) {//middle
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=vertices[c].y;
                        zonePos.z=vertices[c].z;

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                     if (types[c]==32) {//top
                        Vector3D zonePos=new Vector3D(0,0,0);
                        zonePos.x=vertices[c].x;
                        zonePos.y=(vertices[c].y+(130*scale));
                        zonePos.z=(vertices[c].z-(240*scale));

                        this.zonePositions[zoneIndex].x=zonePos.x;
                        this.zonePositions[zoneIndex].y=zonePos.y;
                        this.zonePositions[zoneIndex].z=zonePos.z;

                        this.zones[zoneIndex].place(zonePos,new Vector3D(130,50,130));
                        this.zoneVertexIndices[zoneIndex]=c;
                     }
                  }

               }
               // Runs for every zone type, even when no box was placed, keeping zone slots in
               // record order.
               zoneIndex++;
            }

            // Moves to the next 8-short record.
            pos+=8;
         }

         // Releases the file buffer; only reached when the pass finishes without an exception.
         data=null;

      } catch (Exception e) {
         System.out.println ("Populate  data 2 Error assigning values"+e);
         e.printStackTrace();
      }


   }

}
