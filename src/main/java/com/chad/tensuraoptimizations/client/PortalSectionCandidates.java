/*
 * Lazily yields positions within an inclusive box whose block is a portal, using 16-block sections
 * to skip empty space. find fetches every section once, up front, and keeps only those that might
 * hold a portal; if none do, the result is empty. Otherwise each iterator walks x fastest, then y,
 * then z, jumping over row segments in skipped sections and testing the remaining blocks with
 * isPortal. The sections are captured when find runs, and each iterator() call restarts from the
 * minimum corner.
 */
package com.chad.tensuraoptimizations.client;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import net.minecraft.core.BlockPos;

public final class PortalSectionCandidates {
    private PortalSectionCandidates() {
    }

    /**
     * isPortal takes coordinates local to the section, each 0 to 15.
     */
    public interface Section {
        boolean mightContainPortal();
        boolean isPortal(int localX, int localY, int localZ);
    }

    @FunctionalInterface
    public interface Source {
        /**
         * Returns null for a section that is unavailable; find treats null the same as a section
         * that cannot contain a portal.
         */
        Section section(int sectionX, int sectionY, int sectionZ);
    }

    public static Iterable<BlockPos> find(BlockPos start, BlockPos end, Source source) {
        // The corners may come in any order; the box is normalised to inclusive minimum and
        // maximum coordinates.
        int minX = Math.min(start.getX(), end.getX());
        int maxX = Math.max(start.getX(), end.getX());
        int minY = Math.min(start.getY(), end.getY());
        int maxY = Math.max(start.getY(), end.getY());
        int minZ = Math.min(start.getZ(), end.getZ());
        int maxZ = Math.max(start.getZ(), end.getZ());

        // An arithmetic shift floors negative values too: x = -1 lies in section -1, and x = -17
        // in section -2.
        int minSectionX = minX >> 4;
        int minSectionY = minY >> 4;
        int minSectionZ = minZ >> 4;
        // Example: x from 14 to 33 covers sections 0 to 2, a width of 3.
        int sectionWidth = (maxX >> 4) - minSectionX + 1;
        int sectionHeight = (maxY >> 4) - minSectionY + 1;
        int sectionLength = (maxZ >> 4) - minSectionZ + 1;
        // The array is laid out flat with index (z * height + y) * width + x. For example, with
        // width 3 and height 2, section offset (1, 1, 1) maps to (1 * 2 + 1) * 3 + 1 = 10.
        Section[] sections = new Section[sectionWidth * sectionHeight * sectionLength];

        boolean anyPortal = false;
        for (int z = 0; z < sectionLength; z++) {
            for (int y = 0; y < sectionHeight; y++) {
                for (int x = 0; x < sectionWidth; x++) {
                    Section section = source.section(minSectionX + x, minSectionY + y, minSectionZ + z);
                    if (section != null && section.mightContainPortal()) {
                        // Sections that are null or fail the palette check stay null in the array,
                        // which marks them for skipping.
                        sections[(z * sectionHeight + y) * sectionWidth + x] = section;
                        anyPortal = true;
                    }
                }
            }
        }
        // Returning early here avoids walking the box at all when no section can hold a portal.
        if (!anyPortal) {
            return List.of();
        }

        return () -> new Iterator<>() {
            private int x = minX;
            private int y = minY;
            private int z = minZ;
            private BlockPos next;
            private boolean exhausted;

            // Resets x to start the next row. y steps up, and once y passes maxY it wraps back and
            // z steps up. The iterator is exhausted after z passes maxZ.
            private void advanceRow() {
                x = minX;
                if (++y <= maxY) {
                    return;
                }
                y = minY;
                if (++z > maxZ) {
                    exhausted = true;
                }
            }

            private void seek() {
                while (next == null && !exhausted) {
                    if (x > maxX) {
                        advanceRow();
                        continue;
                    }
                    int sectionX = x >> 4;
                    // Converts the block's absolute section coordinates into offsets from the
                    // minimum section, in the same flat order used when the array was filled.
                    Section section = sections[(((z >> 4) - minSectionZ) * sectionHeight
                            + ((y >> 4) - minSectionY)) * sectionWidth + sectionX - minSectionX];
                    // For example, x = 20 lies in section 1, so x jumps to 32, or to maxX + 1 if
                    // the box ends sooner; the next loop pass then turns that into a row advance.
                    if (section == null) {
                        // jump to the first block of the next section along x
                        x = Math.min(maxX + 1, (sectionX + 1) << 4);
                        continue;
                    }
                    // x moves past the tested block before the result is known, so the next seek
                    // continues after a found portal instead of returning it again.
                    int scannedX = x++;
                    // The & 15 mask gives the local coordinate for negative values as well: -1 &
                    // 15 = 15, which is the last block of section -1.
                    if (section.isPortal(scannedX & 15, y & 15, z & 15)) {
                        next = new BlockPos(scannedX, y, z);
                    }
                }
            }

            @Override
            public boolean hasNext() {
                // Repeated hasNext calls are harmless, because seek does nothing while a found
                // position is still held in next.
                seek();
                return next != null;
            }

            @Override
            public BlockPos next() {
                seek();
                if (next == null) {
                    throw new NoSuchElementException();
                }
                BlockPos found = next;
                // Clearing next lets the following seek search on from the block after the one
                // returned.
                next = null;
                return found;
            }
        };
    }
}
