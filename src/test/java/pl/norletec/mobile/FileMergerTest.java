/*
 * Tests the concatParts and recoverOrphans calls through RecorderHarness, using parts written by
 * AacEncoder at 16 kHz into the harness directory. The cases check inserted gaps and frame-rounded
 * durations, and that temporary gap files are removed on both success and failure. Recovery must
 * close open part records once, in index order, and leave a running session untouched.
 */
package pl.norletec.mobile;

import static org.junit.Assert.*;

import app.audio.AacEncoder;
import java.io.File;
import java.util.*;
import org.junit.Test;

public class FileMergerTest extends RecorderHarness {
    /** ms / 64 frames of 16 kHz audio. */
    void part(String name, int ms) {
        AacEncoder encoder = new AacEncoder(new File(dir, name), 16000, 32000);
        // 16-bit mono at 16 kHz is 32 bytes per ms, so 1024 ms is 32768 bytes.
        encoder.encode(new byte[ms * 32], ms * 32);
        encoder.finish();
    }

    List concat(Object gaps, String second) throws Exception {
        return call("concatParts", "dir", dir.getPath(), "files", List.of("a.aac", second), "target", "out.aac",
                "gapsMs", gaps, "sampleRate", 16000);
    }

    List recover(String sub) throws Exception { return call("recoverOrphans", "dir", dir + sub); }

    @Test public void concatPartsAddsGapsAndRemovesTemporaryFiles() throws Exception {
        part("a.aac", 1024);
        part("b.aac", 512);
        Map reply = (Map) concat(List.of(0, 1500), "b.aac").get(0);
        assertEquals(new File(dir, "out.aac").getPath(), reply.get("path"));
        // 1500 ms of silence is 23 whole frames: 1472 ms.
        assertEquals(1024 + 1472 + 512, reply.get("durationMs"));
        assertEquals(Set.of("a.aac", "b.aac", "out.aac"), Set.of(dir.list()));
        // With null gaps, no silence is added: 1024 + 512 = 1536 ms.
        assertEquals(1536, ((Map) concat(null, "b.aac").get(0)).get("durationMs"));
    }

    @Test public void concatPartsNamingAMissingPartRepliesTheError() throws Exception {
        part("a.aac", 1024);
        List reply = concat(List.of(1500, 1500), "missing.aac");
        assertEquals("concat_failed", reply.get(0));
        assertTrue(reply.get(1).toString().contains("missing.aac"));
        // The failed merge must leave no gap_ files behind.
        assertFalse(Arrays.stream(dir.list()).anyMatch(n -> n.startsWith("gap_")));
    }

    @Test public void recoverOrphansClosesOpenPartsInIndexOrderOnce() throws Exception {
        for (int i : new int[]{3, 1}) {
            // Parts 3 and 1 are written in that order, so the ascending order of the reply comes
            // from recovery itself.
            files.FileUtils.writeText(new File(dir, "part_00" + i + ".json"), "{\"index\":" + i + ",\"status\":\"open\"}");
            part("part_00" + i + ".aac", 64 * i);
        }
        assertEquals(List.of(Map.of("index", 1, "status", "closed", "duration_ms", 64),
                Map.of("index", 3, "status", "closed", "duration_ms", 192)), recover("").get(0));
        assertEquals("closed", field("part_003.json", "status"));
        // A second recovery finds no open parts and returns an empty list.
        assertEquals(List.of(), recover("").get(0));
    }

    @Test public void recoverOrphansLeavesRunningSessionAloneAndFailsOnUnreadableFolder() throws Exception {
        // A started recording keeps part_000 open, and recovery must leave it open.
        start();
        record(100);
        assertEquals(List.of(), recover("").get(0));
        assertEquals("open", field("part_000.json", "status"));
        assertEquals("recover_failed", recover("/none").get(0));
    }
}
