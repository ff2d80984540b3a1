package app;

import static app.Phone.FIRE;
import static app.Phone.LEFT_SOFT;
import static app.Phone.RIGHT_SOFT;
import static app.Phone.UP;
import static app.Phone.press;
import static app.Phone.storeRecord;
import static app.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.mascotcapsule.micro3d.v3.Vector3D;

public class StageJobsTest {

    /** Stores progress up to the given stage with best times no finish can beat. */
    static GameCanvas unlockedTo(int stage) throws Exception {
        GameCanvas game = Phone.game();
        long[] times = new long[30];
        // 100001 in all 30 slots, so no finish ever sets a new best time.
        java.util.Arrays.fill(times, 100001);
        // The record header is 1100 + stage: unlocking to 31 stores 1131, and finishing stage 31
        // later stores 1132.
        storeRecord(1100 + stage, times, BestTimesTest.names("XXXX", 0));
        // Reloaded so the running game sees the record just stored.
        game.loadSettings("Scores");
        return game;
    }

    static void runOutOfTime(GameCanvas game, CollisionChecker stage) throws InterruptedException {
        // One unit left, so the clock runs out almost at once.
        stage.timeLeft = 1;
        waitUntil(() -> stage.gameOver, 6000);
        // FIRE leaves the game-over screen; state 19 is where LEFT_SOFT retries and RIGHT_SOFT
        // leaves.
        press(FIRE);
        waitUntil(() -> game.state == 19, 2000);
    }

    /** Rolls to the finish and returns the next stage's screen, which it starts at once. */
    static CollisionChecker finish(GameCanvas game, CollisionChecker stage) throws InterruptedException {
        Phone.rollToTheFinish(stage);
        // The next stage starts at once, so the finish shows up as a new object in screens[3].
        waitUntil(() -> game.screens[3] != stage, 5000);
        return (CollisionChecker) game.screens[3];
    }

    @Test
    public void finishingAStageUnlocksAndStartsTheNextOne() throws Exception {
        GameCanvas game = unlockedTo(31);
        CollisionChecker stage = Phone.startStage(0, 0);
        CollisionChecker next = finish(game, stage);
        assertEquals(32, next.levelNumber);
        assertEquals(1132, MenuJobsTest.storedHeader());
        Phone.quitStage(next);
    }

    @Test
    public void theIntroFliesTheCameraPathUntilFireSkipsItAndTheStageStarts() throws Exception {
        unlockedTo(31);
        CollisionChecker stage = Phone.openStage(0, 0);
        // The camera moving away from its first z shows that the intro is playing.
        int z = stage.sceneCamera.posZ;
        waitUntil(() -> stage.sceneCamera.posZ != z, 1000);
        assertTrue(stage.scriptPlaying);
        Phone.skipIntro(stage);
        int ballZ = stage.ballPos.z;
        Phone.hold(UP, 600);
        // Holding UP moves the ball toward lower z.
        assertTrue(stage.ballPos.z < ballZ);
        Phone.quitStage(stage);
    }

    @Test
    public void aPlatformSetMovingAtTheStartMovesFromItsOwnPlace() throws Exception {
        unlockedTo(2);
        CollisionChecker stage = Phone.startStage(0, 8);
        assertTrue(stage.level.activeFlags[0]);
        StageObject platform = stage.rope.segments[0];
        Thread.sleep(1000);
        // The path's points go down in z, so after one second the platform lies between its first
        // and second point.
        assertTrue(platform.position.z < platform.points[0].z);
        assertTrue(platform.position.z > platform.points[1].z);
        Phone.quitStage(stage);
    }

    @Test
    public void theBallPushesTheCrateAndRidesAPlatformAcrossTheGapToTheFinish() throws Exception {
        GameCanvas game = unlockedTo(2);
        CollisionChecker stage = Phone.startStage(0, 8);
        StageObject platform = stage.rope.segments[0];
        RigidBody crate = game.level.panels[1].body;
        int crateZ = crate.position.z;
        int near = platform.points[0].z;
        // The crate lies between the start and the platform, so reaching 3000 short of the
        // platform has pushed it.
        Phone.rollUntil(() -> stage.ballPos.z < near + 3000, 10000);
        assertTrue(crate.position.z < crateZ);
        // Waits for the platform to come back within 100 of its first point, where the ball can
        // board it.
        waitUntil(() -> platform.position.z > near - 100, 15000);
        Phone.rollUntil(() -> stage.ballPos.z < platform.position.z + 1000, 3000);
        Thread.sleep(400);
        // The ball's offset from the platform after boarding; if it is still within 300 once the
        // platform has moved 2000 on, the ball is riding it.
        int offset = stage.ballPos.z - platform.position.z;
        waitUntil(() -> platform.position.z < near - 2000, 8000);
        assertEquals(offset, stage.ballPos.z - platform.position.z, 300);
        // Within 300 of the third point the platform has crossed the gap, so the ball can roll off
        // to the goal.
        waitUntil(() -> platform.position.z < platform.points[2].z + 300, 8000);
        Phone.rollUntil(() -> stage.goalOpen, 10000);
        assertFalse("the pushed crate has left play", stage.panelInPlay[1]);
        assertEquals(3, finish(game, stage).levelNumber);
        Phone.quitStage((CollisionChecker) game.screens[3]);
    }

    @Test
    public void theBallMovesALooseBallItMeets() throws Exception {
        GameCanvas game = unlockedTo(12);
        CollisionChecker stage = Phone.startStage(1, 8);
        int start = game.level.sliders[1].body.position.x;
        Phone.rollUntil(() -> game.level.sliders[1].body.position.x != start, 8000);
        Phone.quitStage(stage);
    }

    @Test
    public void whenTheTimeRunsOutTheStageCanBeTriedAgainOrLeft() throws Exception {
        GameCanvas game = unlockedTo(32);
        CollisionChecker stage = Phone.startStage(0, 1);
        runOutOfTime(game, stage);
        press(LEFT_SOFT);
        CollisionChecker again = Phone.loaded();
        // A retry builds a fresh stage and does not reuse the one that ran out.
        assertNotSame(stage, again);
        assertEquals(32, again.levelNumber);
        // A retry plays the intro again.
        Phone.skipIntro(again);
        runOutOfTime(game, again);
        press(RIGHT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }

    @Test
    public void aSwitchOpensTheDoorOnTheWayToTheFinish() throws Exception {
        GameCanvas game = unlockedTo(35);
        CollisionChecker stage = Phone.startStage(0, 4);
        Door door = game.level.doors[1];
        int closed = door.position.y;
        template.RenderState button = stage.level.switches[0];
        // Presses UP every 20 ms for up to 20 s until the switch is down and the door has risen
        // above its closed y.
        long end = System.currentTimeMillis() + 20000;
        while (!(button.pressed && door.position.y > closed) && System.currentTimeMillis() < end) {
            game.keyPressed(UP);
            Thread.sleep(20);
        }
        assertTrue(button.pressed);
        assertTrue(door.position.y > closed);
        // finish returns the next stage, which has already started, so that is the one to quit.
        Phone.quitStage(finish(game, stage));
    }

    @Test
    public void theTimedGatesOpenTheRouteOnceTheIntroIsSkipped() throws Exception {
        GameCanvas game = unlockedTo(7);
        CollisionChecker stage = Phone.openStage(1, 3);
        // After 1.5 s the intro is still running and the gates are not yet open.
        Thread.sleep(1500);
        assertTrue(stage.scriptPlaying);
        Phone.skipIntro(stage);
        Phone.quitStage(finish(game, stage));
    }

    @Test
    public void theRailTakesTheBallOnToTheFinish() throws Exception {
        GameCanvas game = unlockedTo(34);
        CollisionChecker stage = Phone.startStage(0, 3);
        Phone.quitStage(finish(game, stage));
    }

    @Test
    public void aJetPushesTheBall() throws Exception {
        GameCanvas game = unlockedTo(16);
        CollisionChecker stage = Phone.startStage(2, 1);
        long end = System.currentTimeMillis() + 20000;
        boolean pushed = false;
        while (!pushed && System.currentTimeMillis() < end) {
            game.keyPressed(UP);
            Thread.sleep(10);
            // Either of the two launchers counts as the jet.
            pushed = stage.launcherPushing[0] || stage.launcherPushing[1];
        }
        Phone.hold(UP, 1000);
        assertTrue(pushed);
        // Less than 6 units may pass while the jet pushes and UP is held for the last second.
        assertTrue("the push leaves the clock running at its pace", stage.timeLeft > stage.maxTime - 6);
        Phone.quitStage(stage);
    }

    @Test
    public void finishingTheLastStageCompletesTheGame() throws Exception {
        GameCanvas game = unlockedTo(26);
        CollisionChecker stage = Phone.startStage(2, 9);
        assertEquals(26, stage.levelNumber);
        Phone.rollToTheFinish(stage);
        // State 8 follows the last stage in place of a next stage; LEFT_SOFT returns to state 2.
        waitUntil(() -> game.state == 8, 10000);
        press(LEFT_SOFT);
        waitUntil(() -> game.state == 2, 2000);
    }

    @Test
    public void aJetAlongZPushesAHeavyBodyAcrossItsWholeFanAndStaysWhereItStands() {
        Launcher jet = new Launcher();
        // A jet at the origin pointing along +z with length 4096; the point (1000, 100, 3000) lies
        // off the axis but inside the fan.
        jet.setup(new Vector3D(0, 0, 0), new Vector3D(0, 0, 4096), true);
        assertTrue(jet.computeForce(new Vector3D(1000, 100, 3000), true).z > 0);
        assertEquals(0, jet.position.y);
    }

    @Test
    public void aPlatformFollowsADiagonalLegOfItsPath() {
        RopeSimulator path = new RopeSimulator("Script_diagonal.txt", 1);
        path.setActive(0, true);
        for (int i = 0; i < 5; i++) {
            // Five updates at step 1200 move the platform along the first leg of the diagonal
            // script.
            path.update(1200, new Actor(new Vector3D(0, 0, 0), new Vector3D(185, 150, 185)));
        }
        StageObject platform = path.segments[0];
        assertTrue(platform.position.x > 0);
        // Equal x and z show that the leg runs along the x = z diagonal.
        assertEquals(platform.position.x, platform.position.z);
    }

    @Test
    public void particleCirclesLieInTheirScriptsPlaneAndKeepTheirRadius() throws Exception {
        GameCanvas game = Phone.game();
        Vector3D origin = new Vector3D(1000, 2000, 3000);
        ParticleEmitter fountain = new ParticleEmitter("/FountainYZ.txt", game, origin);
        // A YZ-plane script keeps every spawn at the origin's x and spreads them in y.
        assertEquals(1000, fountain.spawnPositions[1].x);
        assertTrue(fountain.spawnPositions[1].y != 2000);
        ParticleEmitter circle = new ParticleEmitter("/CircleGrowing.txt", game, origin);
        circle.restartAt(origin);
        assertEquals(100, circle.radius);
    }

    /** A box of the given size in world units, placed at the origin. */
    static Actor box(int x, int z) {
        // Sizes are passed divided by 8, so box(1000, 1000) passes (125, 10, 125).
        return new Actor(new Vector3D(0, 0, 0), new Vector3D(x / 8, 10, z / 8), (short) 0);
    }

    static Actor ball(int x, int z) {
        // The same ball extents (185, 150, 185) that the path test uses.
        return new Actor(new Vector3D(x, 0, z), new Vector3D(185, 150, 185));
    }

    @Test
    public void aBodyMeetingABoxIsTurnedByTheFaceItMeets() {
        // behaviour 1 at a high speed still pushes along the face normal
        assertEquals(600, box(1000, 1000).computeEvasion(ball(0, 600), new Vector3D(0, 0, -200), 1).z);
        // the corners of a wide box's +z face and of a deep box's -x face lie on that face
        assertTrue(box(2000, 400).computeEvasion(ball(-100, 300), new Vector3D(0, 0, -60), 1).x < 0);
        assertTrue(box(400, 2000).computeEvasion(ball(-300, -200), new Vector3D(60, 0, 0), 1).z < 0);
        // an obstacle moving along z dodges a far player along x by the player's x speed
        Actor obstacle = box(1000, 1000);
        // The player moves along x at 100, so the obstacle's x dodge is minus the speed for
        // distance 100.
        assertEquals(-obstacle.speedForDistance(100), obstacle.solveCollisionVel(ball(-4000, 0), new Vector3D(100, 0, -50)).x);
    }

    @Test
    public void theCollisionMeshHoldsABodyOnTheTriangleUnderItOnly() {
        CollisionMesh mesh = new CollisionMesh();
        mesh.buildFromFile("levelt1.dat");
        // At x 800 the body lies over a floor triangle, so it is grounded and put at y 0; at x
        // -3000 it lies over none and keeps y 100.
        RigidBody onFloor = new RigidBody(-8384, new Vector3D(800, 100, -4000), 185, true, true);
        mesh.collide(null, onFloor);
        assertTrue(onFloor.grounded);
        assertEquals(0, onFloor.position.y);
        RigidBody beside = new RigidBody(-8384, new Vector3D(-3000, 100, -4000), 185, true, true);
        mesh.collide(null, beside);
        assertFalse(beside.grounded);
        assertEquals(100, beside.position.y);
    }
}
