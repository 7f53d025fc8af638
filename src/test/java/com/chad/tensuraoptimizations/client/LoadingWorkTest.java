/*
 * Opens a LoadingWork scope and checks three things: it sets the smooth-loading stage to
 * PACK_DATA, each checkpoint presents one frame, and closing the scope clears the stage. With
 * worldEntryFrames off, the scope sets no stage and checkpoints present nothing. The count stays
 * at the first scope's two frames, and the flag is left false.
 */
package com.chad.tensuraoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.pixelatedindustries.smoothloading.loading.LoadingCheckpoints;

import org.junit.jupiter.api.Test;

class LoadingWorkTest {
    @Test
    void worldEntryWorkPresentsFramesThroughSmoothLoading() {
        try (LoadingWork.Scope scope = LoadingWork.begin()) {
            assertEquals("PACK_DATA", LoadingCheckpoints.stage());
            LoadingWork.checkpoint();
            LoadingWork.checkpoint();
        }
        assertNull(LoadingCheckpoints.stage());
        assertEquals(2, LoadingCheckpoints.framesPresented());

        OptimizationConfig.worldEntryFrames = false;
        try (LoadingWork.Scope scope = LoadingWork.begin()) {
            LoadingWork.checkpoint();
            assertNull(LoadingCheckpoints.stage());
        }
        assertEquals(2, LoadingCheckpoints.framesPresented());
    }
}
