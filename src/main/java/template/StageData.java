/*
 * Builds the fixed layout of one numbered stage as public arrays and counters, and later drops
 * those references again. The constructor picks a case by stage id. Each case fills parallel
 * arrays of positions (time bonuses, barriers, obstacles, hint boxes, switches), per-entry flags,
 * door modes and launcher settings. Fields a case never touches keep their Java defaults, so those
 * arrays stay null and those counts stay 0. Other code reads the public fields directly.
 * releaseStage must get the same id: its per-stage cases clear the inner arrays of that stage's
 * switches by fixed slot, and its common tail walks each array by its counter before nulling it
 * and requesting garbage collection.
 */
package template;

import app.Actor;
import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * All state is public and mutable. Most arrays come with a counter field (timeBonusCount,
 * barrierCount, obstacleCount, hintBoxCount, launcherSettingCount), and the constructor sizes the
 * array from that counter, so the two agree once construction ends.
 */
public final class StageData {

	/**
	 * Cases exist for ids 1 to 14, 16, 18 to 21, 23 to 26 and 31 to 37, and there is no default
	 * branch. Any other id, such as 15 or 22, matches nothing: every array stays null, every
	 * counter stays 0, timeLimit stays 0 and the flags stay false.
	 */
	public StageData(int stageId){
		// The id is narrowed to short first, so only its low 16 bits choose the case. For example,
		// 65537 narrows to 1 and builds stage 1. releaseStage switches on the int exactly as
		// given.
		switch((short)stageId){
		case 1:
			// Stage 1 is made of barriers, time bonuses, three door modes and three door switches,
			// where switch n lists door n for n from 0 to 2. It sets no launcher, segment or
			// timed-door data, so those fields stay null.
			timeLimit = 40;
			// Where a case assigns goalOpenSide, the value is always 1, 2 or 3.
			goalOpenSide = 1;
			barrierCount = 2;
			// barriers, barrierOnPlusX and barrierOnPlusZ are parallel arrays indexed by barrier
			// number, and all three are barrierCount long.
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			barriers[0] = new Vector3D(0, 0, 0);
			// Each vector is created at the origin and then moved with set(x, y, z). These raw
			// integers are used as they are. Switch positions, by contrast, pass through toFixed.
			barriers[0].set(0, 64, -9696);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = false;
			barriers[1] = new Vector3D(0, 0, 0);
			barriers[1].set(9696, 2288, -18776);
			barrierOnPlusX[1] = false;
			barrierOnPlusZ[1] = false;
			
			// The count is assigned first and then used as the array length, which keeps
			// timeBonusCount equal to timeBonuses.length. Barriers, obstacles, hint boxes and
			// launcher settings follow the same order with their own counters.
			timeBonusCount = 3;
			timeBonuses = new Vector3D[timeBonusCount];
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(19440, 736, -9624);
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(9696, 880, -256);
			timeBonuses[2] = new Vector3D(0, 0, 0);
			timeBonuses[2].set(42024, 6272, 6024);
			
			// Each door slot gets its own SoundFlags instance, so changing one stage's flags
			// does not affect another slot.
			doorModes = new SoundFlags[3];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[2] = new SoundFlags();
			
			// In every stage that fills doorModes, a given slot has looping and startsMoving set
			// to the same value. Either both are true or both are false.
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			doorModes[2].looping = false;
			doorModes[2].startsMoving = false;
			
			// Each RenderState slot is created before any of its fields is written. A slot left
			// unassigned would be null, and the field writes below would then fail on it.
			switches = new RenderState[3];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			switches[2] = new RenderState();
			
			// Each switch here carries doorIndices. Other stages use segmentIndices or
			// launcherIndices instead, and releaseStage clears whichever field the constructor
			// filled for that stage.
			switches[0].latching = false;
			// In every stage, each door index written into a switch is below the length of that
			// stage's doorModes array. Here door 0 fits the three slots created above.
			switches[0].doorIndices = new int[1];
			switches[0].doorIndices[0] = 0;
			// Switch coordinates are decimals scaled by toFixed, which multiplies by 65.536 and
			// truncates. For example, 135.88416 gives 8905.30 and so 8905, and 152.44493 gives
			// 9990, which the -1 then turns into -9990.
			switches[0].position = new Vector3D(
				toFixed(180.2199128),
				toFixed(135.88416),
				-1 * toFixed(152.44493)
			);
			// Every viewYaw assigned anywhere in this constructor is 0, 90, 180 or 270.
			switches[0].viewYaw = 270;
			// Only the doors flag is true for this switch, and doorIndices is the only index array
			// it receives. The flag and the filled array match.
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[1].latching = false;
			switches[1].doorIndices = new int[1];
			switches[1].doorIndices[0] = 1;
			switches[1].position = new Vector3D(
				toFixed(140.2199128),
				toFixed(135.88416),
				toFixed(120.44493)
			);
			switches[1].viewYaw = 0;
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[2].latching = false;
			switches[2].doorIndices = new int[1];
			switches[2].doorIndices[0] = 2;
			switches[2].position = new Vector3D(
				toFixed(130.2199128),
				toFixed(135.88416),
				-1 * toFixed(120.44493)
			);
			switches[2].viewYaw = 0;
			switches[2].controlsDoors = true;
			switches[2].controlsLaunchers = false;
			switches[2].controlsSegments = false;
			
			break;
		case 2:
			// Stage 2 sets no switches, door modes, barriers or launchers, so those fields stay
			// null. releaseStage has no case for it, and its common tail only drops what exists.
			timeLimit = 35;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(32904, -3292, -17544);
			
			goalOpenSide = 2;
			
			// Every activeFlags entry starts true here. In the stages whose switches carry
			// segmentIndices (5, 11, 21 and 35), the entries those switches list are exactly the
			// ones that start false.
			activeFlags = new boolean[5];
			activeFlags[0] = true;
			activeFlags[1] = true;
			activeFlags[2] = true;
			activeFlags[3] = true;
			activeFlags[4] = true;
			
			break;
		case 3:
			timeLimit = 35;
			goalOpenSide = 2;
			
			// Stage 3 has two barriers at the same z. Barrier 1 sets both side flags and barrier 0
			// sets neither.
			barrierCount = 2;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(0, 2160, -1208);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = false;
			
			barriers[1] = new Vector3D(0, 0, 0);
			barriers[1].set(9696, 2224, -1208);
			// The two side flags are set independently for each barrier. Across stages all four
			// combinations occur, and stage 16 uses each combination once.
			barrierOnPlusX[1] = true;
			barrierOnPlusZ[1] = true;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, 2720, -1208);
			
			activeFlags = new boolean[1];
			activeFlags[0] = true;
			
			break;
		case 4:
			timeLimit = 40;
			goalOpenSide = 3;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(18600, -2406, -5496);
			
			activeFlags = new boolean[5];
			activeFlags[0] = true;
			activeFlags[1] = true;
			activeFlags[2] = true;
			activeFlags[3] = true;
			activeFlags[4] = true;
			
			break;
		case 5:
			timeLimit = 40;
			goalOpenSide = 3;
			
			// obstacleCount sizes both obstaclePositions and obstacleAlongX. The release tail
			// relies on this when it loops over obstacleCount to clear the position slots.
			obstacleCount = 2;
			obstaclePositions = new Vector3D[obstacleCount];
			obstacleAlongX = new boolean[obstacleCount];
			
			obstaclePositions[0] = new Vector3D(0, 0, 0);
			obstaclePositions[1] = new Vector3D(0, 0, 0);
			
			obstaclePositions[0].set(8912, -4800, -43600);
			obstacleAlongX[0] = false;
			
			obstaclePositions[1].set(17440, -3760, -33512);
			obstacleAlongX[1] = true;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, -1088, -30000);
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(12576, -960, -43600);
			
			activeFlags = new boolean[2];
			activeFlags[0] = false;
			activeFlags[1] = true;
			
			launcherSettingCount = 1;
			// launcherSettings and launcherSettingCount are set together. The release loop uses
			// launcherSettingCount as its bound.
			launcherSettings = new SegmentBounds[launcherSettingCount];
			// Each SegmentBounds holds a launcherIndex plus a base and an extended triple of
			// reach, halfWidth and power. Every value assigned to them in this constructor is a
			// non-negative whole number.
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 3500;
			launcherSettings[0].halfWidth = 2800;
			launcherSettings[0].extendedReach = 6500;
			launcherSettings[0].extendedHalfWidth = 2400;
			launcherSettings[0].power = 270;
			launcherSettings[0].extendedPower = 190;
			
			// In every stage that has launcher settings, each launcherIndex is below the length of
			// the same stage's launcherActive array. Here index 0 fits the single entry.
			launcherActive = new boolean[1];
			launcherActive[0] = true;
			
			//empty
			timedDoors = new short[0];
			
			switches = new RenderState[1];
			switches[0] = new RenderState();
			
			switches[0].latching = false;
			switches[0].controlsDoors = false;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = true;
			// switches[0] carries segmentIndices and has no doorIndices array. Code that reads
			// this switch must use segmentIndices.
			switches[0].segmentIndices = new int[1];
			switches[0].segmentIndices[0] = 0;
			// Worked values: toFixed(90.0) is 5898, toFixed(27.0) is 1769, and toFixed(566.0) is
			// 37093, which the -1 turns into -37093.
			switches[0].position = new Vector3D(
					toFixed(90.0),
					toFixed(27.0),
					-1 * toFixed(566.0)
					);
			
			switches[0].viewYaw = 0;
			
			break;
		case 6:
			// Stage 6 has no switches or door modes. It sets one barrier, one time bonus, three
			// obstacles and two activeFlags entries that both start true.
			timeLimit = 85;
			goalOpenSide = 2;
			
			barrierCount = 1;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(-13184, -656, -36496);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = true;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];

			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(11048, 3819, -43082);
			
			obstacleCount = 3;
			obstaclePositions = new Vector3D[obstacleCount];
			obstacleAlongX = new boolean[obstacleCount];
			
			obstaclePositions[0] = new Vector3D(0, 0, 0);
			obstaclePositions[1] = new Vector3D(0, 0, 0);
			obstaclePositions[2] = new Vector3D(0, 0, 0);
			
			// All three stage 6 obstacles share y 2304 and set obstacleAlongX true. Obstacles 0
			// and 2 also share the same x.
			obstaclePositions[0].set(-1272, 2304, -18152);
			obstacleAlongX[0] = true;
			
			obstaclePositions[1].set(5240, 2304, -24768);
			obstacleAlongX[1] = true;
			
			obstaclePositions[2].set(-1272, 2304, -31976);
			obstacleAlongX[2] = true;
			
			activeFlags = new boolean[2];
			activeFlags[0] = true;
			activeFlags[1] = true;
			
			break;
		case 7:
			timeLimit = 40;
			goalOpenSide = 3;
			// Stages 7, 13 and 24 set timed and also give timedDoors non-empty contents.
			timed = true;
			
			// In each timed stage (7, 13 and 24), the timed door numbers and the door indices
			// listed by switches do not overlap. Here timed doors are 1 to 3, and the switches
			// list doors 0 and 4 of the five doorModes slots.
			timedDoors = new short[3];
			timedDoors[0] = 1;
			timedDoors[1] = 2;
			timedDoors[2] = 3;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-4720, 336, -33967);
			
			doorModes = new SoundFlags[5];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[2] = new SoundFlags();
			doorModes[3] = new SoundFlags();
			doorModes[4] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			doorModes[2].looping = false;
			doorModes[2].startsMoving = false;
			
			doorModes[3].looping = false;
			doorModes[3].startsMoving = false;
			doorModes[4].looping = false;
			doorModes[4].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].doorIndices = new int[1];
			// doorIndices[0] is assigned further down, after both switches are set up.
			switches[0].position = new Vector3D(
				toFixed(1.2199128),
				toFixed(135.88416),
				-1 * toFixed(52.44493)
			);
			switches[0].viewYaw = 0;
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[1].latching = false;
			switches[1].doorIndices = new int[1];
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[1].position = new Vector3D(
				toFixed(276.44516),
				-1 * toFixed(99.12901),
				-1 * toFixed(597.73206)
			);
			switches[1].viewYaw = 270;
			
			// Until these two writes, each doorIndices[0] held the int default 0. For switch 0 the
			// value written is also 0, while switch 1 changes to 4.
			switches[0].doorIndices[0] = 0;
			switches[1].doorIndices[0] = 4;
			
			break;
		case 8:
			timeLimit = 65;
			goalOpenSide = 2;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-13125, 1050, -7332);
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(-13661, 1050, -15925);
			
			activeFlags = new boolean[4];
			activeFlags[0] = true;
			activeFlags[1] = true;
			activeFlags[2] = true;
			activeFlags[3] = true;
			
			doorModes = new SoundFlags[2];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].doorIndices = new int[1];
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].position = new Vector3D(
				-1 * toFixed(1.3490633),
				toFixed(116.668755),
				-1 * toFixed(219.02057)
			);
			switches[0].viewYaw = 0;
			
			switches[1].latching = false;
			switches[1].doorIndices = new int[2];
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[1].position = new Vector3D(
				-1 * toFixed(3.4299705),
				toFixed(126.134605),
				toFixed(83.22345)
			);
			switches[1].viewYaw = 0;
			
			switches[0].doorIndices[0] = 0;
			// Door 0 appears in both switches' lists, so either switch names it. Switch 1 also
			// lists door 1, which is why its array has length 2.
			switches[1].doorIndices[0] = 0;
			switches[1].doorIndices[1] = 1;
			
			//empty
			timedDoors = new short[0];
			
			break;
		case 9:
			timeLimit = 45;
			
			barrierCount = 2;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			// Both stage 9 barriers sit at z 0 with negative y. Both set the plus-Z flag, and only
			// barrier 1 sets the plus-X flag.
			barriers[0].set(0, -9744, 0);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = true;
			
			barriers[1] = new Vector3D(0, 0, 0);
			barriers[1].set(9696, -9696, 0);
			barrierOnPlusX[1] = true;
			barrierOnPlusZ[1] = true;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(13215, -3224, -25500);
			
			activeFlags = new boolean[4];
			activeFlags[0] = true;
			activeFlags[1] = true;
			activeFlags[2] = true;
			activeFlags[3] = true;
			
			doorModes = new SoundFlags[2];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			
			switches = new RenderState[2];
			// Switch 0 gets two index entries and switch 1 gets one. The assignments below fill
			// exactly those lengths.
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].doorIndices = new int[2];
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].position = new Vector3D(
				toFixed(120.660446),
				-1 * toFixed(16.515732),
				-1 * toFixed(530.5845)
			);
			switches[0].viewYaw = 0;
			
			switches[1].latching = false;
			switches[1].doorIndices = new int[1];
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[1].position = new Vector3D(
				-1 * toFixed(6.5344195),
				-1 * toFixed(15.145988),
				-1 * toFixed(428.21094)
			);
			switches[1].viewYaw = 0;
			
			// Switch 0 lists door 1 before door 0, and the array keeps that order. Switch 1 lists
			// only door 0, so door 0 is named by both switches.
			switches[0].doorIndices[0] = 1;
			switches[0].doorIndices[1] = 0;
			switches[1].doorIndices[0] = 0;
			
			//empty
			timedDoors = new short[0];
			
			break;
		case 10:
			timeLimit = 60;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-9202, 1256, -5375);
			
			obstacleCount = 3;
			obstaclePositions = new Vector3D[obstacleCount];
			obstacleAlongX = new boolean[obstacleCount];
			
			obstaclePositions[0] = new Vector3D(0, 0, 0);
			obstaclePositions[1] = new Vector3D(0, 0, 0);
			obstaclePositions[2] = new Vector3D(0, 0, 0);
			
			// The three stage 10 obstacles share y 816 and z -11128 and differ only in x. Their x
			// values step by 5896 and then by 6552.
			obstaclePositions[0].set(-21752, 816, -11128);
			obstacleAlongX[0] = false;
			
			obstaclePositions[1].set(-15856, 816, -11128);
			obstacleAlongX[1] = false;
			
			obstaclePositions[2].set(-9304, 816, -11128);
			obstacleAlongX[2] = false;
			
			activeFlags = new boolean[2];
			activeFlags[0] = true;
			activeFlags[1] = true;
			
			doorModes = new SoundFlags[1];
			doorModes[0] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			
			switches = new RenderState[1];
			switches[0] = new RenderState();
			
			switches[0].latching = false;
			switches[0].doorIndices = new int[1];
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].position = new Vector3D(
				-1 * toFixed(436.4103),
				toFixed(131.66962),
				-1 * toFixed(264.30066)
			);
			switches[0].viewYaw = 0;
			
			switches[0].doorIndices[0] = 0;
			
			//empty
			timedDoors = new short[0];
			
			break;
		case 11:
			timeLimit = 55;
			goalOpenSide = 3;
			
			barrierCount = 2;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(7600, -3144, -39336);
			barrierOnPlusX[0] = true;
			barrierOnPlusZ[0] = false;
			
			barriers[1] = new Vector3D(0, 0, 0);
			barriers[1].set(7664, 1336, -1680);
			barrierOnPlusX[1] = true;
			barrierOnPlusZ[1] = true;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-14046, 1460, -14176);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(-14737, 1460, -31481);
			
			// Entries 1 and 3 start false, and they are exactly the two entries that switch 0
			// lists in segmentIndices further down.
			activeFlags = new boolean[4];
			activeFlags[0] = true;
			activeFlags[1] = false;
			activeFlags[2] = true;
			activeFlags[3] = false;
			
			doorModes = new SoundFlags[1];
			doorModes[0] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].controlsDoors = false;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = true;
			switches[0].position = new Vector3D(
				toFixed(217.2987),
				toFixed(115.63461),
				-1 * toFixed(384.64053)
			);
			switches[0].viewYaw = 90;
			switches[0].segmentIndices = new int[2];
			switches[0].segmentIndices[0] = 1;
			switches[0].segmentIndices[1] = 3;
			
			switches[1].latching = false;
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			switches[1].position = new Vector3D(
				-1 * toFixed(46.989338),
				toFixed(98.81708),
				-1 * toFixed(694.5042)
			);
			switches[1].viewYaw = 0;
			switches[1].doorIndices = new int[1];
			switches[1].doorIndices[0] = 0;
			
			//empty
			timedDoors = new short[0];
			
			break;
		case 12:
			timeLimit = 70;
			goalOpenSide = 1;
			
			barrierCount = 1;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(12560, 2296, -16888);
			barrierOnPlusX[0] = true;
			barrierOnPlusZ[0] = false;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(11405, 7784, 11571);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(29739, 7284, -14405);
			
			//empty
			timedDoors = new short[0];
			
			doorModes = new SoundFlags[3];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[2] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			// Slot 2 is the only looping slot in this stage, and neither switch lists door 2. The
			// switches list doors 0 and 1, and door 0 again.
			doorModes[2].looping = true;
			doorModes[2].startsMoving = true;
			
			activeFlags = new boolean[2];
			activeFlags[0] = true;
			activeFlags[1] = true;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			// latching is true for switch 0 only. In stage 12 it is assigned before the switch's
			// position, and the order of these writes does not matter within the constructor.
			switches[0].latching = true;
			switches[0].doorIndices = new int[2];
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].doorIndices[0] = 0;
			switches[0].doorIndices[1] = 1;
			
			switches[0].position = new Vector3D(
				toFixed(510.6491),
				toFixed(206.43819),
				-1 * toFixed(20.36443)
			);
			switches[0].viewYaw = 270;
			
			switches[1].latching = false;
			switches[1].doorIndices = new int[1];
			
			switches[1].position = new Vector3D(
				toFixed(200.82056),
				toFixed(253.50394),
				toFixed(170.46806)
			);
			switches[1].viewYaw = 0;
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[1].doorIndices[0] = 0;
			
			break;
		case 13:
			timeLimit = 100;
			goalOpenSide = 1;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(14035, -2872, -49565);
			
			timed = true;
			
			timedDoors = new short[2];
			timedDoors[0] = 1;
			timedDoors[1] = 2;
			
			activeFlags = new boolean[3];
			activeFlags[0] = true;
			activeFlags[1] = true;
			activeFlags[2] = true;
			
			doorModes = new SoundFlags[4];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[2] = new SoundFlags();
			doorModes[3] = new SoundFlags();
			
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			doorModes[2].looping = false;
			doorModes[2].startsMoving = false;
			doorModes[3].looping = false;
			doorModes[3].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			// This latching switch lists door 3, the last of the four doorModes slots. The timed
			// doors for this stage are 1 and 2.
			switches[0].latching = true;
			switches[0].doorIndices = new int[1];
			switches[0].position = new Vector3D(
				-1 * toFixed(88.01577),
				toFixed(197.49535),
				-1 * toFixed(757.7849)
			);
			switches[0].viewYaw = 180;
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].doorIndices[0] = 3;
			
			switches[1].latching = false;
			switches[1].doorIndices = new int[1];
			switches[1].position = new Vector3D(
				-1 * toFixed(53.91638),
				toFixed(136.82077),
				-1 * toFixed(164.47232)
			);
			switches[1].viewYaw = 90;
			// Switch 1 sets only controlsDoors among the three control flags. controlsLaunchers
			// and controlsSegments keep whatever values a new RenderState starts with.
			switches[1].controlsDoors = true;
			
			switches[1].latching = false;
			switches[1].doorIndices[0] = 0;
			
			break;
		case 14:
			timeLimit = 55;
			goalOpenSide = 2;
			
			launcherSettingCount = 3;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 3300;
			launcherSettings[0].halfWidth = 2400;
			launcherSettings[0].extendedReach = 6000;
			launcherSettings[0].extendedHalfWidth = 1400;
			launcherSettings[0].power = 240;
			launcherSettings[0].extendedPower = 180;
			
			launcherSettings[1] = new SegmentBounds();
			launcherSettings[1].launcherIndex = 1;
			// Launchers 1 and 2 have zero base reach, halfWidth and power, and non-zero values
			// only in the extended triple. Launcher 0 has non-zero values in both triples.
			launcherSettings[1].reach = 0;
			launcherSettings[1].halfWidth = 0;
			launcherSettings[1].extendedReach = 6000;
			launcherSettings[1].extendedHalfWidth = 1400;
			launcherSettings[1].power = 0;
			launcherSettings[1].extendedPower = 230;
			
			launcherSettings[2] = new SegmentBounds();
			launcherSettings[2].launcherIndex = 2;
			launcherSettings[2].reach = 0;
			launcherSettings[2].halfWidth = 0;
			launcherSettings[2].extendedReach = 6000;
			launcherSettings[2].extendedHalfWidth = 1400;
			launcherSettings[2].power = 0;
			launcherSettings[2].extendedPower = 180;
			
			timeBonusCount = 3;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-1281, 5824, -22283);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(-20197, 10560, -11017);
			
			timeBonuses[2] = new Vector3D(0, 0, 0);
			timeBonuses[2].set(3654, 15200, -1155);
			
			// launcherActive has six entries while launcherSettings has three, and all six start
			// true. Stage 14 has no switches, door modes or activeFlags, so those fields stay
			// null.
			launcherActive = new boolean[6];
			launcherActive[0] = true;
			launcherActive[1] = true;
			launcherActive[2] = true;
			launcherActive[3] = true;
			launcherActive[4] = true;
			launcherActive[5] = true;
			
			//empty
			timedDoors = new short[0];
			
			break;
		case 16:
			timeLimit = 90;
			
			// Stage 16 has four barriers, and each one uses a different pair of side flags.
			barrierCount = 4;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(15896, -56, -6848);
			barrierOnPlusX[0] = true;
			barrierOnPlusZ[0] = true;
			
			barriers[1] = new Vector3D(0, 0, 0);
			barriers[1].set(5392, 2128, 15664);
			barrierOnPlusX[1] = false;
			barrierOnPlusZ[1] = true;
			
			barriers[2] = new Vector3D(0, 0, 0);
			barriers[2].set(-2008, 24, -17000);
			barrierOnPlusX[2] = true;
			barrierOnPlusZ[2] = false;
			
			barriers[3] = new Vector3D(0, 0, 0);
			barriers[3].set(-12512, -16, -3984);
			barrierOnPlusX[3] = false;
			barrierOnPlusZ[3] = false;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-1336, 1004, -5299);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(5717, 1004, -5299);
			
			// Every entry starts false. The four switches below list launcher indices 0 to 3, one
			// per entry.
			launcherActive = new boolean[4];
			launcherActive[0] = false;
			launcherActive[1] = false;
			launcherActive[2] = false;
			launcherActive[3] = false;
			
			// activeFlags and doorModes are given zero-length arrays rather than left null. Code
			// that takes their length therefore works for this stage.
			activeFlags = new boolean[0];
			
			doorModes = new SoundFlags[0];
			
			switches = new RenderState[4];
			
			switches[0] = new RenderState();
			switches[0].latching = false;
			switches[0].controlsDoors = false;
			switches[0].controlsLaunchers = true;
			switches[0].controlsSegments = false;
			
			// Stage 16 switches use launcherIndices, with each switch's launcherIndices[0] equal to
			// its own slot number from 0 to 3.
			switches[0].launcherIndices = new int[1];
			
			// The four switches share x and y and differ only in z. toFixed(135.228) gives 8862
			// and toFixed(587.8722) gives 38526, which is negated here. A 20-unit step in the
			// input becomes about 1311 world units.
			switches[0].position = new Vector3D(
				toFixed(135.228),
				toFixed(36.8057),
				-1 * toFixed(587.8722)
			);
			switches[0].viewYaw = 90;
			
			switches[0].launcherIndices[0] = 0;
			
			switches[1] = new RenderState();
			switches[1].latching = false;
			switches[1].controlsDoors = false;
			switches[1].controlsLaunchers = true;
			switches[1].controlsSegments = false;
			
			switches[1].launcherIndices = new int[1];
			
			switches[1].position = new Vector3D(
				toFixed(135.228),
				toFixed(36.8057),
				-1 * toFixed(687.8722)
			);
			switches[1].viewYaw = 90;
			
			switches[1].launcherIndices[0] = 1;
			
			switches[2] = new RenderState();
			switches[2].latching = false;
			switches[2].controlsDoors = false;
			switches[2].controlsLaunchers = true;
			switches[2].controlsSegments = false;
			
			switches[2].launcherIndices = new int[1];
			
			switches[2].position = new Vector3D(
				toFixed(135.228),
				toFixed(36.8057),
				-1 * toFixed(607.8722)
			);
			switches[2].viewYaw = 90;
			
			switches[2].launcherIndices[0] = 2;
			
			switches[3] = new RenderState();
			switches[3].latching = false;
			switches[3].controlsDoors = false;
			switches[3].controlsLaunchers = true;
			switches[3].controlsSegments = false;
			
			switches[3].launcherIndices = new int[1];
			
			switches[3].position = new Vector3D(
				toFixed(135.228),
				toFixed(36.8057),
				-1 * toFixed(647.8722)
			);
			switches[3].viewYaw = 90;
			
			switches[3].launcherIndices[0] = 3;
			
			break;
		case 18:
			timeLimit = 40;
			goalOpenSide = 3;
			
			launcherSettingCount = 1;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 4000;
			launcherSettings[0].halfWidth = 2400;
			launcherSettings[0].extendedReach = 8200;
			launcherSettings[0].extendedHalfWidth = 2400;
			launcherSettings[0].power = 220;
			launcherSettings[0].extendedPower = 190;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(9031, -460, -5831);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(-2595, 1848, -20657);
			
			//empty
			timedDoors = new short[0];
			
			launcherActive = new boolean[1];
			launcherActive[0] = false;
			
			activeFlags = new boolean[1];
			activeFlags[0] = true;
			
			doorModes = new SoundFlags[1];
			doorModes[0] = new SoundFlags();
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[1].position = new Vector3D(
				-1 * toFixed(3.0970137),
				toFixed(68.63452),
				-1 * toFixed(183.7474)
			);
			switches[1].viewYaw = 0;
			
			switches[0].doorIndices = new int[1];
			switches[0].doorIndices[0] = 0;
			
			// In stage 18, switch 1's position and yaw are written before its flags, and switch
			// 0's position comes last. Switch 1 latches and lists launcher 0, whose launcherActive
			// entry starts false.
			switches[1].latching = true;
			switches[1].controlsDoors = false;
			switches[1].controlsLaunchers = true;
			switches[1].controlsSegments = false;
			
			switches[0].position = new Vector3D(
				-1 * toFixed(143.3329),
				toFixed(130.13416),
				-1 * toFixed(517.7565)
			);
			switches[0].viewYaw = 270;
			
			switches[1].launcherIndices = new int[1];
			switches[1].launcherIndices[0] = 0;
			
			break;
		case 19:
			timeLimit = 30;
			goalOpenSide = 2;
			
			launcherSettingCount = 1;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 3500;
			launcherSettings[0].halfWidth = 2800;
			launcherSettings[0].extendedReach = 6800;
			launcherSettings[0].extendedHalfWidth = 2400;
			launcherSettings[0].power = 270;
			launcherSettings[0].extendedPower = 200;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			// The two stage 19 bonuses share x and z and differ only in y, at 5368 and 2752.
			timeBonuses[0].set(-114, 5368, -22610);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(-114, 2752, -22610);
			
			//empty
			timedDoors = new short[0];
			
			launcherActive = new boolean[1];
			launcherActive[0] = true;
			
			activeFlags = new boolean[2];
			activeFlags[0] = true;
			activeFlags[1] = true;
			
			doorModes = new SoundFlags[2];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].position = new Vector3D(
				-1 * toFixed(4.0463734),
				toFixed(108.884155),
				-1 * toFixed(64.04674)
			);
			switches[0].viewYaw = 180;
			switches[0].latching = false;
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			switches[0].doorIndices = new int[1];
			switches[0].doorIndices[0] = 0;
			
			switches[1].position = new Vector3D(
				-1 * toFixed(4.0463734),
				toFixed(108.884155),
				toFixed(10.04674)
			);
			switches[1].viewYaw = 180;
			switches[1].latching = false;
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			switches[1].doorIndices = new int[1];
			switches[1].doorIndices[0] = 1;
			
			break;
		case 20:
			timeLimit = 65;
			
			launcherSettingCount = 2;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 5400;
			launcherSettings[0].halfWidth = 2400;
			launcherSettings[0].extendedReach = 5000;
			launcherSettings[0].extendedHalfWidth = 2400;
			launcherSettings[0].power = 190;
			launcherSettings[0].extendedPower = 190;
			
			launcherSettings[1] = new SegmentBounds();
			launcherSettings[1].launcherIndex = 1;
			launcherSettings[1].reach = 3000;
			launcherSettings[1].halfWidth = 2400;
			launcherSettings[1].extendedReach = 7500;
			launcherSettings[1].extendedHalfWidth = 2400;
			launcherSettings[1].power = 270;
			launcherSettings[1].extendedPower = 170;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(-12757, 3264, -5865);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(13880, 5880, -5886);
			
			//empty
			timedDoors = new short[0];
			
			launcherActive = new boolean[4];
			launcherActive[0] = true;
			launcherActive[1] = true;
			launcherActive[2] = true;
			launcherActive[3] = true;
			
			activeFlags = new boolean[4];
			activeFlags[0] = true;
			activeFlags[1] = true;
			activeFlags[2] = true;
			activeFlags[3] = true;
			
			doorModes = new SoundFlags[2];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].position = new Vector3D(
				toFixed(0.5521334),
				toFixed(133.4906),
				-1 * toFixed(124.71953)
			);
			switches[0].viewYaw = 0;
			
			switches[0].doorIndices = new int[1];
			switches[0].doorIndices[0] = 0;
			
			switches[1].latching = false;
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[1].position = new Vector3D(
				toFixed(0.5521334),
				toFixed(133.4906),
				-1 * toFixed(124.71953)
			);
			switches[1].viewYaw = 0;
			
			switches[1].doorIndices = new int[1];
			switches[1].doorIndices[0] = 1;
			
			break;
		case 21:
			timeLimit = 80;
			
			barrierCount = 1;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(30568, -3984, -11104);
			barrierOnPlusX[0] = true;
			barrierOnPlusZ[0] = false;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(4584, 780, -27880);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(21177, -4848, -24724);
			
			obstacleCount = 1;
			obstaclePositions = new Vector3D[obstacleCount];
			obstacleAlongX = new boolean[obstacleCount];
			
			obstaclePositions[0] = new Vector3D(0, 0, 0);
			obstaclePositions[0].set(49168, -216, -15400);
			obstacleAlongX[0] = false;
			
			//empty
			timedDoors = new short[0];
			
			launcherActive = new boolean[1];
			launcherActive[0] = false;
			
			// Entries 1 and 2 start false, and they are exactly the segment indices that switches
			// 0 and 1 list. Switch 2 latches and lists launcher 0, whose launcherActive entry also
			// starts false.
			activeFlags = new boolean[4];
			activeFlags[0] = true;
			activeFlags[1] = false;
			activeFlags[2] = false;
			activeFlags[3] = true;
			
			doorModes = new SoundFlags[0];
			
			switches = new RenderState[3];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			switches[2] = new RenderState();
			
			switches[0].latching = false;
			switches[0].controlsDoors = false;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = true;
			
			switches[0].segmentIndices = new int[1];
			switches[0].position = new Vector3D(
				-1 * toFixed(52.028076),
				toFixed(136.13414),
				-1 * toFixed(269.08295)
			);
			switches[0].viewYaw = 270;
			switches[0].segmentIndices[0] = 1;
			
			switches[1].latching = false;
			switches[1].controlsDoors = false;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = true;
			
			switches[1].segmentIndices = new int[1];
			switches[1].position = new Vector3D(
				toFixed(231.28491),
				toFixed(16.133957),
				-1 * toFixed(273.6582)
			);
			switches[1].viewYaw = 270;
			switches[1].segmentIndices[0] = 2;
			
			switches[2].latching = true;
			switches[2].controlsDoors = false;
			switches[2].controlsLaunchers = true;
			switches[2].controlsSegments = false;
			
			switches[2].launcherIndices = new int[1];
			switches[2].position = new Vector3D(
				toFixed(339.91983),
				toFixed(70.31954),
				-1 * toFixed(166.08705)
			);
			switches[2].viewYaw = 270;
			switches[2].launcherIndices[0] = 0;
			
			break;
		case 23:
			// Stage 23 has no switches at all: switches is a zero-length array. Both door modes
			// loop and start moving, and both launchers start active.
			timeLimit = 80;
			
			timedDoors = new short[0];
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, 600, -9696);
			
			launcherActive = new boolean[2];
			launcherActive[0] = true;
			launcherActive[1] = true;
			
			activeFlags = new boolean[0];
			
			doorModes = new SoundFlags[2];
			doorModes[0] = new SoundFlags();
			doorModes[0].looping = true;
			doorModes[0].startsMoving = true;
			
			doorModes[1] = new SoundFlags();
			doorModes[1].looping = true;
			doorModes[1].startsMoving = true;
			
			switches = new RenderState[0];
			
			break;
			
		case 24:
			timeLimit = 80;
			
			timed = true;
			
			timedDoors = new short[2];
			timedDoors[0] = 0;
			timedDoors[1] = 1;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, 500, -9696);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(21032, -500, -35200);
			
			launcherActive = new boolean[0];
			
			activeFlags = new boolean[0];
			
			// the fifth slot is left empty
			doorModes = new SoundFlags[5];
			doorModes[0] = new SoundFlags();
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			doorModes[1] = new SoundFlags();
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			
			doorModes[2] = new SoundFlags();
			doorModes[2].looping = true;
			doorModes[2].startsMoving = true;
			
			doorModes[3] = new SoundFlags();
			doorModes[3].looping = false;
			doorModes[3].startsMoving = false;
			
			switches = new RenderState[1];
			switches[0] = new RenderState();
			
			// This single switch latches and lists door 3. Doors 0 and 1 are the timed doors, and
			// slot 2 is the only looping slot.
			switches[0].latching = true;
			
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			
			switches[0].doorIndices = new int[1];
			switches[0].position = new Vector3D(
				toFixed(0.26445177),
				toFixed(101.149826),
				toFixed(81.29703)
			);
			switches[0].viewYaw = 0;
			
			switches[0].doorIndices[0] = 3;
			
			break;
		case 25:
			timeLimit = 55;
			goalOpenSide = 3;
			
			timedDoors = new short[0];
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, 500, -9696);
			
			// alternatingLaunchers is set only in stage 25. Here the four settings cover just two
			// launchers.
			alternatingLaunchers = true;
			
			launcherSettingCount = 4;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 4000;
			launcherSettings[0].halfWidth = 1200;
			launcherSettings[0].extendedReach = 0;
			launcherSettings[0].extendedHalfWidth = 0;
			launcherSettings[0].power = 500;
			// All four launcher settings here have zero extendedPower.
			launcherSettings[0].extendedPower = 0;
			
			launcherSettings[1] = new SegmentBounds();
			launcherSettings[1].launcherIndex = 1;
			launcherSettings[1].reach = 4000;
			launcherSettings[1].halfWidth = 1200;
			launcherSettings[1].extendedReach = 0;
			launcherSettings[1].extendedHalfWidth = 0;
			launcherSettings[1].power = 500;
			launcherSettings[1].extendedPower = 0;
			
			launcherSettings[2] = new SegmentBounds();
			// Entries 2 and 3 repeat launcherIndex 0 and 1 from entries 0 and 1 with identical
			// values, so each of the two launchers has two setting records.
			launcherSettings[2].launcherIndex = 0;
			launcherSettings[2].reach = 4000;
			launcherSettings[2].halfWidth = 1200;
			launcherSettings[2].extendedReach = 0;
			launcherSettings[2].extendedHalfWidth = 0;
			launcherSettings[2].power = 500;
			launcherSettings[2].extendedPower = 0;
			
			launcherSettings[3] = new SegmentBounds();
			launcherSettings[3].launcherIndex = 1;
			launcherSettings[3].reach = 4000;
			launcherSettings[3].halfWidth = 1200;
			launcherSettings[3].extendedReach = 0;
			launcherSettings[3].extendedHalfWidth = 0;
			launcherSettings[3].power = 500;
			launcherSettings[3].extendedPower = 0;
			
			// Only entry 4 starts true. Stage 25 has no switches or door modes, and both are given
			// zero-length arrays.
			launcherActive = new boolean[5];
			launcherActive[0] = false;
			launcherActive[1] = false;
			launcherActive[2] = false;
			launcherActive[3] = false;
			launcherActive[4] = true;
			
			activeFlags = new boolean[0];
			
			doorModes = new SoundFlags[0];
			
			switches = new RenderState[0];
			
			break;
		case 26:
			timeLimit = 105;
			goalOpenSide = 3;
			
			timedDoors = new short[0];
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(9680, -2900, -14576);
			
			// timeBonuses and timeBonusCount are replaced here, and this five-entry array is the
			// one that remains.
			timeBonusCount = 5;
			timeBonuses = new Vector3D[timeBonusCount];
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[2] = new Vector3D(0, 0, 0);
			timeBonuses[3] = new Vector3D(0, 0, 0);
			timeBonuses[4] = new Vector3D(0, 0, 0);
			
			timeBonuses[0].set(9680, -2900, -14576);
			timeBonuses[1].set(-16080, 18580, -50136);
			timeBonuses[2].set(-11224, 18580, -35592);
			timeBonuses[3].set(-6376, 18580, -40440);
			timeBonuses[4].set(-11296, 18580, -45288);
			
			// blinkingLauncher is set only in stage 26.
			blinkingLauncher = true;
			// blinkingLauncherIndex is set only for this stage. Every other stage leaves it at 0.
			blinkingLauncherIndex = 1;
			
			launcherSettingCount = 2;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			// In stage 26 each launcher's extended triple equals its base triple. Launcher 1 has
			// the highest power assigned anywhere in this constructor, at 800.
			launcherSettings[0].reach = 3700;
			launcherSettings[0].halfWidth = 1200;
			launcherSettings[0].extendedReach = 3700;
			launcherSettings[0].extendedHalfWidth = 1200;
			launcherSettings[0].power = 250;
			launcherSettings[0].extendedPower = 250;
			
			launcherSettings[1] = new SegmentBounds();
			launcherSettings[1].launcherIndex = 1;
			launcherSettings[1].reach = 4000;
			launcherSettings[1].halfWidth = 1700;
			launcherSettings[1].extendedReach = 4000;
			launcherSettings[1].extendedHalfWidth = 1700;
			launcherSettings[1].power = 800;
			launcherSettings[1].extendedPower = 800;
			
			launcherActive = new boolean[2];
			launcherActive[0] = false;
			launcherActive[1] = false;
			
			doorModes = new SoundFlags[3];
			
			activeFlags = new boolean[1];
			activeFlags[0] = true;
			
			doorModes[0] = new SoundFlags();
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			
			doorModes[1] = new SoundFlags();
			doorModes[1].looping = true;
			doorModes[1].startsMoving = true;
			doorModes[2] = new SoundFlags();
			doorModes[2].looping = true;
			doorModes[2].startsMoving = true;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].controlsDoors = false;
			switches[0].controlsLaunchers = true;
			switches[0].controlsSegments = false;
			
			switches[0].launcherIndices = new int[1];
			switches[0].position = new Vector3D(
				toFixed(238.22871),
				toFixed(42.160122),
				-1 * toFixed(88.523506)
			);
			switches[0].viewYaw = 90;
			switches[0].launcherIndices[0] = 0;
			
			switches[1].latching = false;
			switches[1].controlsDoors = true;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = false;
			
			switches[1].doorIndices = new int[1];
			switches[1].doorIndices = new int[1];
			switches[1].position = new Vector3D(
				toFixed(0.22648673),
				toFixed(134.00462),
				-1 * toFixed(42.83786)
			);
			switches[1].doorIndices[0] = 0;
			
			break;
			
		case 31:
			// Stages 31 to 37 are the only ones that fill hintBoxes and hintBoxActive, and every
			// hintBoxActive entry starts true.
			goalOpenSide = 3;
			
			timeLimit = 20;
			
			barrierCount = 1;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(0, 48, -9696);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = false;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, 896, -5848);
			
			// Hint box vectors are raw integers passed straight into the Actor constructor,
			// without toFixed.
			hintBoxCount = 3;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			hintBoxActive[1] = true;
			hintBoxActive[2] = true;
			
			hintBoxes = new Actor[hintBoxCount];
			
			// Each Actor receives two Vector3D arguments. hintBoxActive is hintBoxCount long,
			// parallel to hintBoxes.
			hintBoxes[0] = new Actor(new Vector3D(0, 0, 0), new Vector3D(50, 100, 100));
			hintBoxes[1] = new Actor(new Vector3D(0, 50, -4848), new Vector3D(50, 100, 100));
			hintBoxes[2] = new Actor(new Vector3D(0, 50, -9696), new Vector3D(100, 50, 100));
			
			break;
		case 32:
			goalOpenSide = 3;
			
			timeLimit = 30;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(0, 848, -15544);
			
			barrierCount = 2;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(0, 48, -15544);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = false;
			
			barriers[1] = new Vector3D(0, 0, 0);
			barriers[1].set(9072, -1864, -15544);
			barrierOnPlusX[1] = true;
			barrierOnPlusZ[1] = false;
			
			hintBoxCount = 2;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			hintBoxActive[1] = true;
			
			hintBoxes = new Actor[hintBoxCount];
			hintBoxes[0] = new Actor(new Vector3D(0, 96, -7776), new Vector3D(50, 50, 200));
			hintBoxes[1] = new Actor(new Vector3D(9072, -1880, -5912), new Vector3D(50, 50, 200));
			break;
			
		case 33:
			goalOpenSide = 3;
			
			timeLimit = 30;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(19904, -4836, -3128);
			
			hintBoxCount = 2;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			hintBoxActive[1] = true;
			
			hintBoxes = new Actor[hintBoxCount];
			
			hintBoxes[0] = new Actor(new Vector3D(0, 176, -7184), new Vector3D(50, 50, 120));
			hintBoxes[1] = new Actor(new Vector3D(16904, -8136, -3128), new Vector3D(100, 100, 150));
			
			break;
			
		case 34:
			goalOpenSide = 3;
			
			timeLimit = 25;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(8300, 720, -22400);
			
			hintBoxCount = 1;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			
			hintBoxes = new Actor[hintBoxCount];
			
			hintBoxes[0] = new Actor(new Vector3D(0, 96, -6448), new Vector3D(50, 50, 120));
			break;
			
		case 35:
			// Stage 35 sets no goalOpenSide, so it stays at 0. It also sets no timeBonuses, which
			// leaves timeBonusCount at 0 for the release loop.
			timeLimit = 20;
			
			hintBoxCount = 3;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			hintBoxActive[1] = true;
			hintBoxActive[2] = true;
			
			hintBoxes = new Actor[hintBoxCount];
			
			hintBoxes[0] = new Actor(new Vector3D(0, 0, 0), new Vector3D(50, 50, 50));
			hintBoxes[1] = new Actor(new Vector3D(0, 48, -9316), new Vector3D(100, 50, 100));
			hintBoxes[2] = new Actor(new Vector3D(0, 96, -19092), new Vector3D(100, 50, 100));
			
			// Slot 0 loops and no switch lists it. Switch 0 lists door 1, the non-looping slot.
			doorModes = new SoundFlags[2];
			doorModes[0] = new SoundFlags();
			doorModes[1] = new SoundFlags();
			doorModes[0].looping = true;
			doorModes[0].startsMoving = true;
			doorModes[1].looping = false;
			doorModes[1].startsMoving = false;
			
			activeFlags = new boolean[1];
			activeFlags[0] = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = false;
			switches[0].doorIndices = new int[1];
			
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			switches[0].doorIndices[0] = 1;
			
			switches[0].position = new Vector3D(
				-1 * toFixed(2.62),
				toFixed(149.38),
				-1 * toFixed(123.85)
			);
			switches[0].viewYaw = 0;
			
			switches[1].latching = false;
			// Switch 1 lists segment 0, the single activeFlags entry, which starts false.
			switches[1].segmentIndices = new int[1];
			
			switches[1].controlsDoors = false;
			switches[1].controlsLaunchers = false;
			switches[1].controlsSegments = true;
			switches[1].segmentIndices[0] = 0;
			switches[1].position = new Vector3D(
				toFixed(102.0),
				toFixed(107.0),
				-1 * toFixed(361.0)
			);
			
			switches[1].viewYaw = 90;
			
			//empty
			timedDoors = new short[0];
			
			break;
		case 36:
			timeLimit = 25;
			
			launcherSettingCount = 2;
			launcherSettings = new SegmentBounds[launcherSettingCount];
			launcherSettings[0] = new SegmentBounds();
			launcherSettings[0].launcherIndex = 0;
			launcherSettings[0].reach = 4000;
			launcherSettings[0].halfWidth = 2400;
			launcherSettings[0].extendedReach = 4000;
			launcherSettings[0].extendedHalfWidth = 2400;
			launcherSettings[0].power = 200;
			launcherSettings[0].extendedPower = 300;
			
			launcherSettings[1] = new SegmentBounds();
			launcherSettings[1].launcherIndex = 1;
			launcherSettings[1].reach = 4000;
			launcherSettings[1].halfWidth = 2400;
			launcherSettings[1].extendedReach = 4500;
			launcherSettings[1].extendedHalfWidth = 2400;
			launcherSettings[1].power = 270;
			launcherSettings[1].extendedPower = 300;
			
			timeBonusCount = 2;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(48, 2632, -16952);
			
			timeBonuses[1] = new Vector3D(0, 0, 0);
			timeBonuses[1].set(32, 640, -7544);
			
			hintBoxCount = 4;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			hintBoxActive[1] = true;
			hintBoxActive[2] = true;
			hintBoxActive[3] = true;
			
			hintBoxes = new Actor[hintBoxCount];
			hintBoxes[0] = new Actor(new Vector3D(-3540, -96, 0), new Vector3D(50, 50, 50));
			
			hintBoxes[1] = new Actor(new Vector3D(-8040, -96, 0), new Vector3D(100, 50, 1000));
			
			hintBoxes[2] = new Actor(new Vector3D(0, 96, -8448), new Vector3D(100, 50, 150));
			
			hintBoxes[3] = new Actor(new Vector3D(0, 1832, -17576), new Vector3D(100, 50, 100));
			
			doorModes = new SoundFlags[1];
			doorModes[0] = new SoundFlags();
			doorModes[0].looping = false;
			doorModes[0].startsMoving = false;
			
			// Entry 1 starts false and is the launcher that switch 1 lists below. Entry 0 starts
			// true and no switch lists it.
			launcherActive = new boolean[2];
			launcherActive[0] = true;
			launcherActive[1] = false;
			
			switches = new RenderState[2];
			switches[0] = new RenderState();
			switches[1] = new RenderState();
			
			switches[0].latching = true;
			// Stage 36 is the only case that writes pressed. Every other switch keeps the value a
			// new RenderState starts with.
			switches[0].pressed = false;
			switches[0].doorIndices = new int[1];
			
			switches[0].controlsDoors = true;
			switches[0].controlsLaunchers = false;
			switches[0].controlsSegments = false;
			switches[0].doorIndices[0] = 0;
			
			switches[0].position = new Vector3D(
				-1 * toFixed(0.32344043),
				toFixed(127.62979),
				-1 * toFixed(2.527191)
			);
			switches[0].viewYaw = 0;
			
			switches[1].position = new Vector3D(
				toFixed(96.59319),
				toFixed(144.38742),
				-1 * toFixed(378.44327)
			);
			switches[1].viewYaw = 90;
			
			switches[1].latching = false;
			switches[1].launcherIndices = new int[1];
			
			switches[1].controlsDoors = false;
			switches[1].controlsLaunchers = true;
			switches[1].controlsSegments = false;
			switches[1].launcherIndices[0] = 1;
			
			//empty
			timedDoors = new short[0];
			break;
			
		case 37:
			timeLimit = 30;
			
			barrierCount = 1;
			barriers = new Vector3D[barrierCount];
			barrierOnPlusX = new boolean[barrierCount];
			barrierOnPlusZ = new boolean[barrierCount];
			
			barriers[0] = new Vector3D(0, 0, 0);
			barriers[0].set(0, 48, -9696);
			barrierOnPlusX[0] = false;
			barrierOnPlusZ[0] = false;
			
			timeBonusCount = 1;
			timeBonuses = new Vector3D[timeBonusCount];
			
			timeBonuses[0] = new Vector3D(0, 0, 0);
			timeBonuses[0].set(9368, -900, -19496);
			
			hintBoxCount = 1;
			hintBoxActive = new boolean[hintBoxCount];
			hintBoxActive[0] = true;
			hintBoxes = new Actor[hintBoxCount];
			hintBoxes[0] = new Actor(new Vector3D(0, 0, -9760), new Vector3D(50, 50, 50));
			
			break;
			
		}
	}
	
	// Drops the stage's references and asks for garbage collection.
	public final void releaseStage(int stageId){
		
		// stageId must be the id given to the constructor, because each case indexes switches and
		// doorModes slots by that stage's layout. Stages 1 to 4, 6, 14, 23, 25, 31 to 34 and 37
		// have no case here and go straight to the common tail, as does any id with no case.
		switch(stageId){
		case 5:
			// Clear a switch's inner arrays before nulling its slot. Once the slot is null, those
			// fields can no longer be reached.
			switches[0].segmentIndices = null;
			switches[0].position = null;
			// The switches array keeps its length of 1 with a null slot until the tail below sets
			// the array itself to null.
			switches[0] = null;
			break;
		case 7:
			// timedDoors is set to null only in the cases for stages 7, 13 and 24. The common tail
			// leaves it unchanged.
			timedDoors = null;
			// The bound 5 is the length of the door blinkingLauncherIndex array built for stage 7. The same applies
			// to the literal bounds in the other cases.
			for(int i = 0; i < 5; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			// The slots are nulled only after both switches' inner fields are cleared. Reversing
			// the order would make those fields unreachable while they still held references.
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			break;
			
		case 8:
			for(int i = 0; i < 2; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			break;
			
		case 9:
			for(int i = 0; i < 2; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			break;
			
		case 10:
			for(int i = 0; i < 1; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[0] = null;
			break;
			
		case 11:
			doorModes[0] = null;
			
			switches[0].segmentIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			
			break;
		case 12:
			for(int i = 0; i < 3; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			
			break;
			
		case 13:
			timedDoors = null;
			
			for(int i = 0; i < 4; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			
			break;
		case 16:
			
			// Each pass clears the two inner fields of slot i and then nulls the slot, the same
			// order the unrolled cases use.
			for(int i = 0; i < 4; ++i){
				switches[i].launcherIndices = null;
				switches[i].position = null;
				switches[i] = null;
			}
			
			break;
		case 18:
			// Stage 18 clears only switch 0 here. Its switch 1 goes when the whole array is dropped
			// below.
			switches[0].doorIndices = null;
			switches[0].position = null;
			// The case clears only door slot 0. The tail then drops the whole doorModes array, as
			// it does for every stage.
			doorModes[0] = null;
			break;
		case 19:
			doorModes[0] = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i].doorIndices = null;
				switches[i].position = null;
				switches[i] = null;
			}
			break;
			
		case 20:
			for(int i = 0; i < 2; ++i){
				doorModes[i] = null;
			}
			
			for(int i = 0; i < 2; ++i){
				switches[i].doorIndices = null;
				switches[i].position = null;
				switches[i] = null;
			}
			break;
			
		case 21:
			
			switches[0].segmentIndices = null;
			switches[0].position = null;
			
			switches[1].segmentIndices = null;
			switches[1].position = null;
			
			switches[2].launcherIndices = null;
			switches[2].position = null;
			
			for(int i = 0; i < 3; ++i){
				switches[i] = null;
			}
			
			break;
			
		case 24:
			timedDoors = null;
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			switches[0] = null;
			break;
			
		case 26:
			switches[0].launcherIndices = null;
			switches[0].position = null;
			
			switches[1].doorIndices = null;
			switches[1].position = null;
			
			switches[0] = null;
			switches[1] = null;
			
			break;
		case 35:
			for(int i = 0; i < 2; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].segmentIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			break;
			
		case 36:
			
			for(int i = 0; i < 1; ++i){
				doorModes[i] = null;
			}
			
			switches[0].doorIndices = null;
			switches[0].position = null;
			
			switches[1].launcherIndices = null;
			switches[1].position = null;
			
			for(int i = 0; i < 2; ++i){
				switches[i] = null;
			}
			break;
			
		}
		
		// From here on the code runs for every id. Each array below is set to null whether or not
		// a case above cleared its slots, so a stage without its own case still loses these
		// references.
		activeFlags = null;
		
		doorModes = null;
		
		switches = null;
		
		launcherActive = null;
		
		// The loop relies on obstacleCount still equalling obstaclePositions.length. A stage that
		// never set obstaclePositions has obstacleCount 0, so the null array is not touched.
		for(int i = 0; i < obstacleCount; ++i){
			obstaclePositions[i] = null;
		}
		// Together, the element loop and this line leave this object holding no reference to the
		// stage's obstacle vectors.
		obstaclePositions = null;
		
		obstacleAlongX = null;
		
		for(int i = 0; i < hintBoxCount; ++i){
			// Each Actor releases its own resources before its reference is dropped. hintBoxCount
			// must match hintBoxes.length, and every slot must be filled.
			hintBoxes[i].release();
			hintBoxes[i] = null;
		}
		// hintBoxCount is 0 outside stages 31 to 37. For those stages the loop runs no times, and
		// hintBoxes, which is already null, is set to null again.
		hintBoxes = null;
		
		// Every stage with a case in the constructor sets timeBonusCount and timeBonuses together,
		// so this loop stays within the array. An id with no case there leaves timeBonuses null and
		// timeBonusCount 0.
		for(int i = 0; i < timeBonusCount; ++i){
			timeBonuses[i] = null;
		}
		timeBonuses = null;
		
		// launcherSettingCount is 0 for stages without launcher settings, so the null
		// launcherSettings is never indexed. No counter is reset in this method, so releaseStage
		// is meant to run once per instance.
		for(int i = 0; i < launcherSettingCount; ++i){
			launcherSettings[i] = null;
		}
		launcherSettings = null;
		
		// System.gc() and Runtime.getRuntime().gc() make the same request to the virtual machine,
		// which may or may not run a collection. The references cleared above are what make the
		// stage data collectable.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	// Scales a coordinate to fixed-point world units (x * 4096 / 500 * 8).
	public final int toFixed(double value){
		// The net factor is 65.536, and the cast truncates toward zero: 90.0 gives 5898.24, so
		// 5898, and 0.5 gives 32. Truncation is symmetric, so callers get the same result whether
		// they put -1 outside the call or pass a negative value. Inputs above about 32,768,000
		// saturate at Integer.MAX_VALUE.
		return (int)(8.0 * ((value * 4096.0) / 500.0));
	}
	
	/**
	 * The positions are world-unit vectors. In stage 26 the constructor replaces the whole array,
	 * so only the array assigned last remains here.
	 */
	public Vector3D[] timeBonuses;
	/**
	 * Each entry is released through its own release() call in releaseStage before it is dropped.
	 * hintBoxActive runs parallel to this array, index by index.
	 */
	public Actor[] hintBoxes;
	public boolean[] hintBoxActive;
	
	/**
	 * Only stages 5, 6, 10 and 21 fill obstaclePositions. obstacleAlongX runs parallel to it and
	 * has the same length.
	 */
	public Vector3D[] obstaclePositions;
	
	/**
	 * Only stages 5, 14, 18, 19, 20, 25, 26 and 36 fill launcherSettings. Its length always equals
	 * launcherSettingCount.
	 */
	public SegmentBounds[] launcherSettings;
	
	/**
	 * Slots hold door modes whose looping and startsMoving flags are set by the constructor.
	 * Switch door indices stay below this array's length.
	 */
	public SoundFlags[] doorModes;
	/**
	 * Entries start true or false per stage. The entries listed by a switch's segmentIndices are
	 * the ones that start false.
	 */
	public boolean[] activeFlags;
	/**
	 * Any entry listed by a switch's launcherIndices starts false. Stage 14 has no switches, and
	 * all six of its entries start true.
	 */
	public boolean[] launcherActive;
	
	/**
	 * A switch carries doorIndices, segmentIndices or launcherIndices, which release cases clear
	 * by name. Its position is built with toFixed.
	 */
	public RenderState[] switches;
	
	/**
	 * barrierOnPlusX and barrierOnPlusZ both run parallel to barriers. All three are barrierCount
	 * long.
	 */
	public boolean[] barrierOnPlusX;
	public boolean[] barrierOnPlusZ;
	
	public Vector3D[] barriers;
	
	/**
	 * The zero default applies to every stage whose case does not assign a side.
	 */
	public short goalOpenSide = 0;
	/**
	 * hintBoxCount sizes both hintBoxes and hintBoxActive, and the release loop uses it as its
	 * bound.
	 */
	public short hintBoxCount = 0;
	
	/**
	 * obstacleCount sizes both obstaclePositions and obstacleAlongX. It stays at its value after
	 * releaseStage nulls both arrays.
	 */
	public short obstacleCount = 0;
	public boolean[] obstacleAlongX;
	
	/**
	 * timeBonusCount is the bound for loops over timeBonuses and must equal timeBonuses.length
	 * after construction.
	 */
	public short timeBonusCount;
	
	/**
	 * launcherSettingCount defaults to 0, so the release loop skips stages that never set launcher
	 * settings.
	 */
	public short launcherSettingCount;
	
	/**
	 * timed is true only for stages 7, 13 and 24, the stages with non-empty timedDoors.
	 */
	public boolean timed = false;
	
	/**
	 * timedDoors is null, empty or filled depending on the stage. It holds door numbers as shorts.
	 */
	public short[] timedDoors;
	/**
	 * timeLimit stays 0 for an id with no case in the constructor.
	 */
	public float timeLimit = 0;
	public boolean alternatingLaunchers = false;
	public boolean blinkingLauncher = false;
	public short blinkingLauncherIndex;
	
	/**
	 * barrierCount sizes barriers and both side-flag arrays in stages 1, 3, 6, 9, 11, 12, 16, 21,
	 * 31, 32 and 37, and it stays 0 in every other stage.
	 */
	public short barrierCount;

}
