/*
 * Checks PathsPortalSearch.candidates against the full BlockPos.betweenClosed box it replaces. It
 * must return the box unchanged in four cases: before the portal block is registered, for a second
 * empty level, when called from another thread, and with the flag off. Otherwise it returns only
 * positions inside the box, in received chunks, that currently hold the portal block. They come in
 * the box's own scan order, as an Iterable that can be walked more than once.
 */
package com.chad.tensuraoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.chad.tensuraoptimizations.OptimizationConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.junit.jupiter.api.Test;

class PathsPortalSearchTest {
    private static final BlockPos FROM = new BlockPos(20, 40, 18);
    /**
     * The corners run high to low. The box spans x -18..20, y -10..40 and z -3..18, touching chunk
     * columns x -2..1 and z -1..1; for example, -18 >> 4 = -2 and 18 >> 4 = 1.
     */
    private static final BlockPos TO = new BlockPos(-18, -10, -3);
    private static final Block PORTAL = new Block();

    private static List<BlockPos> list(Iterable<BlockPos> positions) {
        List<BlockPos> list = new ArrayList<>();
        positions.forEach(list::add);
        return list;
    }

    private static void set(LevelChunk chunk, int x, int y, int z, Block block) {
        // Local coordinates are masked to the section, so x = -17 gives -17 & 15 = 15 and y = -9
        // gives 7. getSectionIndex picks the section from the full y.
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(x & 15, y & 15, z & 15, block.defaultBlockState());
    }

    @Test
    void searchGivesThePortalsInScanOrderOrFallsBackToTheBox() throws Exception {
        ClientLevel level = new ClientLevel(-4, 24);
        Minecraft.getInstance().level = level;
        List<BlockPos> box = list(BlockPos.betweenClosed(FROM, TO));
        assertEquals(box, list(PathsPortalSearch.candidates(level, FROM, TO)));

        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("tensuramoreskills", "paths_portal"), PORTAL);
        for (int x = -2; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                // Chunk (1, 1) is never sent, so the portal placed in it later stays invisible to
                // the search.
                if (x != 1 || z != 1) {
                    level.getChunkSource().replaceWithPacketData(new LevelChunk(level, x, z));
                }
            }
        }
        // (21, 0, 0) lies outside the box, whose x tops out at 20, and (3, 3, 3) is cleared below,
        // so five of the seven are expected.
        int[][] portals = {{-17, -9, -3}, {0, 0, 0}, {-1, 16, 2}, {5, 33, 17}, {19, 40, 10}, {21, 0, 0}, {3, 3, 3}};
        for (int[] p : portals) {
            set(level.getChunkSource().getChunk(p[0] >> 4, p[2] >> 4, ChunkStatus.FULL, false), p[0], p[1], p[2], PORTAL);
        }
        // A portal replaced by air stays in its section's palette but is no longer found.
        set(level.getChunkSource().getChunk(0, 0, ChunkStatus.FULL, false), 3, 3, 3, Blocks.AIR);
        // A portal in a chunk the client has not received is not seen.
        set(new LevelChunk(level, 1, 1), 18, 5, 17, PORTAL);

        // The expected order is the box's own: betweenClosed walks x fastest, then y, then z. The
        // z values -3, 0, 2, 10, 17 put (19, 40, 10) before (5, 33, 17), although it was placed
        // later.
        List<BlockPos> expected = List.of(new BlockPos(-17, -9, -3), new BlockPos(0, 0, 0),
                new BlockPos(-1, 16, 2), new BlockPos(19, 40, 10), new BlockPos(5, 33, 17));
        Iterable<BlockPos> found = PathsPortalSearch.candidates(level, FROM, TO);
        assertEquals(expected, list(found));
        assertEquals(expected, list(found));
        // The iterable yields the same list twice, and a fresh iterator ends after the five with
        // NoSuchElementException.
        Iterator<BlockPos> iterator = found.iterator();
        expected.forEach(ignored -> iterator.next());
        assertFalse(iterator.hasNext());
        assertThrows(NoSuchElementException.class, iterator::next);

        assertEquals(box, list(PathsPortalSearch.candidates(new ClientLevel(-4, 24), FROM, TO)));
        // The same level queried from a pool thread falls back to the box.
        assertEquals(box, CompletableFuture.supplyAsync(() -> list(PathsPortalSearch.candidates(level, FROM, TO))).get());
        // This leaves the flag false for the rest of the JVM.
        OptimizationConfig.pathsPortalSections = false;
        assertEquals(box, list(PathsPortalSearch.candidates(level, FROM, TO)));
    }
}
