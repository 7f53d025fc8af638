/*
 * Yields the block positions to scan for the More Skills Paths portal between two corners on the
 * client. When the feature is off, the call is off the client thread, the level is not the current
 * client level, or the portal block is not registered, it returns the whole box. Otherwise it lets
 * PortalSectionCandidates skip sections using already-loaded chunk data only.
 */
package com.chad.tensuraoptimizations.client;

import com.chad.tensuraoptimizations.OptimizationConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public final class PathsPortalSearch {
    private PathsPortalSearch() {
    }

    private static final ResourceLocation PORTAL_ID =
            ResourceLocation.fromNamespaceAndPath("tensuramoreskills", "paths_portal");

    public static Iterable<BlockPos> candidates(ClientLevel level, BlockPos from, BlockPos to) {
        if (!OptimizationConfig.pathsPortalSections
                || !Minecraft.getInstance().isSameThread()
                || Minecraft.getInstance().level != level) {
            return BlockPos.betweenClosed(from, to);
        }
        Block portal = BuiltInRegistries.BLOCK.getOptional(PORTAL_ID).orElse(null);
        if (portal == null) {
            return BlockPos.betweenClosed(from, to);
        }
        return PortalSectionCandidates.find(from, to, (sectionX, sectionY, sectionZ) -> {
            // The false argument asks only for a chunk that is already present at FULL status;
            // anything else returns null, and that section is treated as holding no portal.
            LevelChunk chunk = level.getChunkSource().getChunk(sectionX, sectionZ, ChunkStatus.FULL, false);
            if (chunk == null) {
                return null;
            }
            // sectionY << 4 converts the section coordinate to a block y (for example, sectionY -4
            // becomes y -64). Sections outside the level's height give an index out of range and
            // are skipped.
            int sectionIndex = chunk.getSectionIndex(sectionY << 4);
            if (sectionIndex < 0 || sectionIndex >= chunk.getSections().length) {
                return null;
            }
            LevelChunkSection section = chunk.getSection(sectionIndex);
            return new PortalSectionCandidates.Section() {
                @Override
                public boolean mightContainPortal() {
                    // The palette check can give a false positive, which isPortal then resolves
                    // per block, but a false result lets the whole section be skipped.
                    return section.getStates().maybeHas(state -> state.is(portal));
                }

                @Override
                public boolean isPortal(int x, int y, int z) {
                    return section.getBlockState(x, y, z).is(portal);
                }
            };
        });
    }
}
