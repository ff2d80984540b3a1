/*
 * Loads real stage files and checks how LevelLoader sorts their records into per-kind counts,
 * vertex indices and object arrays.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LevelLoaderTest {

    @Test
    public void sortsTheStageRecordsIntoTheirPerKindArrays() {
        LevelLoader level = new LevelLoader((short) 36);
        // vertexCount is static, so it holds the count of the stage loaded last.
        assertEquals(10, LevelLoader.vertexCount);
        assertEquals(1, level.doorTotal);
        assertEquals(2, level.launcherTotal);
        assertEquals(2, level.pickupTotal);
        // The door's vertex index must lead to a vertex of type 15.
        assertEquals(15, LevelLoader.types[level.doorVertexIndices[0]]);
        assertNotNull(level.doors[0]);
        assertNotNull(level.launchers[1].direction);
    }

    @Test
    public void placesEveryPlatformRecordAndTheRecordsAfterItWhateverTheHeaderCounts() {
        // level15.dat: a floor, a platform, then the finish, with a platform count of 0
        LevelLoader level = new LevelLoader((short) 15);
        // The platform is found from its record and not from the header count of 0.
        assertEquals(1, level.platformTotal);
        assertEquals(1, level.platformVertexIndices[0]);
        assertEquals(2, level.goalVertexIndex);
    }
}
