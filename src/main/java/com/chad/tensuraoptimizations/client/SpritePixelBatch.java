/*
 * Blends two frames of a sprite sheet into the output frame images by reading and writing the
 * images' native pixel memory directly. Reflection reads each image's address, byte size, width,
 * height and format. tryBlend first validates every mip level and builds one Work record per
 * level. It then checks that no output buffer overlaps any source or other output, and only after
 * that writes any pixel. Every check that fails makes it return false before any memory is
 * touched, so the caller can run its own loop instead.
 */
package com.chad.tensuraoptimizations.client;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.ref.Reference;
import java.lang.reflect.Field;

import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blends interpolated sprite animation frames directly in native image memory on the render thread,
 * after bounds and overlap checks; frame timing, alpha and the following upload are left unchanged.
 */
public final class SpritePixelBatch {
    private SpritePixelBatch() { }

    private static final Logger LOGGER = LoggerFactory.getLogger("Tensura Optimizations");
    /**
     * Counts completed batches; it is only incremented after the render-thread check, and a value
     * of zero marks the first batch so it can be logged once.
     */
    private static volatile long successfulBatches;
    /**
     * Each handle is null when the field is missing, has another type or cannot be made
     * accessible; span then rejects every image, so tryBlend always declines.
     */
    private static final Field PIXELS = field("pixels", long.class);
    private static final Field SIZE = field("size", long.class);
    private static final Field WIDTH = field("width", int.class);
    private static final Field HEIGHT = field("height", int.class);
    private static final Field FORMAT = field("format", NativeImage.Format.class);

    public static long successfulBatches() { return successfulBatches; }

    private static Field field(String name, Class<?> type) {
        try {
            Field field = NativeImage.class.getDeclaredField(name);
            return field.getType() == type && field.trySetAccessible() ? field : null;
        } catch (ReflectiveOperationException exception) { return null; }
    }

    /**
     * Span holds one image with its pixel base address, the address just past its last byte, and
     * its size in pixels.
     */
    private record Span(NativeImage image, long pointer, long end, int width, int height) { }
    /**
     * Work holds one mip level's job: the addresses of the two source frames' top-left pixels, the
     * row strides in bytes for source and output, and the level's size in pixels.
     */
    private record Work(Span source, Span output, long first, long next, long sourceStride,
            long outputStride, int width, int height) { }

    /**
     * Accepts only RGBA images whose byte size is exactly four bytes per pixel, so any rectangle
     * that passes rectangle() lies inside the buffer.
     */
    private static Span span(NativeImage image) {
        if (image == null || PIXELS == null || SIZE == null || WIDTH == null || HEIGHT == null
                || FORMAT == null) return null;
        try {
            if (FORMAT.get(image) != NativeImage.Format.RGBA) return null;
            int width = WIDTH.getInt(image);
            int height = HEIGHT.getInt(image);
            if (width < 1 || height < 1) return null;
            long pointer = PIXELS.getLong(image);
            long size = SIZE.getLong(image);
            // For a 16x16 image the expected size is 16*16*4 = 1024; exact arithmetic turns
            // overflow into a rejection instead of a wrapped value.
            long expected = Math.multiplyExact(Math.multiplyExact((long) width, height), 4L);
            if (pointer <= 0L || size <= 0L || size != expected) return null;
            long end = Math.addExact(pointer, size);
            // Rejects a range whose end would not lie above its start.
            return end > pointer ? new Span(image, pointer, end, width, height) : null;
        } catch (ReflectiveOperationException | ArithmeticException exception) { return null; }
    }

    /**
     * The long casts keep x + w and y + h from overflowing past the int range and slipping through
     * the bound check.
     */
    private static boolean rectangle(Span span, int x, int y, int w, int h) {
        return x >= 0 && y >= 0 && w > 0 && h > 0
            && (long) x + w <= span.width && (long) y + h <= span.height;
    }

    /**
     * Half-open byte ranges [pointer, end) overlap exactly when each starts before the other ends;
     * ranges that only touch do not count.
     */
    private static boolean overlap(Span a, Span b) {
        return a.pointer < b.end && b.pointer < a.end;
    }

    /**
     * Returns true only after every level has been blended; on false nothing was written and the
     * caller's own loop must do the work.
     */
    public static boolean tryBlend(Object contents, Object animatedTexture,
            NativeImage[] mipImages, NativeImage[] frameImages,
            int width, int height, int framesPerRow, int fromFrame, int toFrame, double progress) {
        if (!OptimizationConfig.spriteInterpolation || !SpriteAuditState.ready()
                || !RenderSystem.isOnRenderThread()) return false;
        try {
            // At most 31 levels are allowed because Java masks int shift counts to five bits, so
            // width >> 32 would equal width rather than zero.
            if (contents == null || animatedTexture == null
                    || !SpriteMethodAudit.COORDINATES.equals(animatedTexture.getClass().getName())
                    || mipImages == null || frameImages == null || frameImages.length > 31
                    || mipImages.length < frameImages.length
                    || width < 1 || height < 1 || framesPerRow < 1
                    || fromFrame < 0 || toFrame < 0) return false;

            int fromX;
            int fromY;
            int toX;
            int toY;
            try {
                // Frames are laid out row by row: frame 5 with 4 frames per row and 16x16 frames
                // starts at x = 1*16 = 16, y = 1*16 = 16.
                fromX = Math.multiplyExact(fromFrame % framesPerRow, width);
                fromY = Math.multiplyExact(fromFrame / framesPerRow, height);
                toX = Math.multiplyExact(toFrame % framesPerRow, width);
                toY = Math.multiplyExact(toFrame / framesPerRow, height);
            } catch (ArithmeticException exception) { return false; }

            Work[] work = new Work[frameImages.length];
            for (int level = 0; level < work.length; level++) {
                // A level whose size halves to zero is left null and skipped. For a 16x4 sprite,
                // level 3 has height 0.
                int levelWidth = width >> level;
                int levelHeight = height >> level;
                if (levelWidth < 1 || levelHeight < 1) continue;
                Span source = span(mipImages[level]);
                Span output = span(frameImages[level]);
                if (source == null || output == null
                        || !rectangle(source, fromX >> level, fromY >> level, levelWidth, levelHeight)
                        || !rectangle(source, toX >> level, toY >> level, levelWidth, levelHeight)
                        || !rectangle(output, 0, 0, levelWidth, levelHeight)) return false;
                try {
                    // At level 1 with a source 32 pixels wide, the frame at (16,16) becomes (8,8),
                    // so first = pointer + (8*32 + 8)*4 = pointer + 1056.
                    long first = Math.addExact(source.pointer,
                        Math.multiplyExact((long) (fromY >> level) * source.width + (fromX >> level), 4L));
                    long next = Math.addExact(source.pointer,
                        Math.multiplyExact((long) (toY >> level) * source.width + (toX >> level), 4L));
                    work[level] = new Work(source, output, first, next,
                        Math.multiplyExact(source.width, 4L), Math.multiplyExact(output.width, 4L),
                        levelWidth, levelHeight);
                } catch (ArithmeticException exception) { return false; }
            }

            // Writes to one level's output must not change any pixel that another level still
            // reads, and no two outputs may share memory. Otherwise the result would depend on the
            // order the levels are processed.
            for (int left = 0; left < work.length; left++) {
                Work a = work[left];
                if (a == null) continue;
                for (int right = 0; right < work.length; right++) {
                    Work b = work[right];
                    if (b == null) continue;
                    if (overlap(a.output, b.source) || (right < left && overlap(a.output, b.output))) return false;
                }
            }

            if (successfulBatches == 0L) {
                LOGGER.info("Using audited render-thread sprite pixel batches; "
                    + "frame timing, alpha and uploads unchanged");
            }
            for (Work entry : work) {
                if (entry == null) continue;
                for (int y = 0; y < entry.height; y++) {
                    // The int row index is multiplied by a long stride, so the product is computed
                    // in long.
                    long from = entry.first + y * entry.sourceStride;
                    long to = entry.next + y * entry.sourceStride;
                    long destination = entry.output.pointer + y * entry.outputStride;
                    for (int x = 0; x < entry.width; x++) {
                        long offset = x * 4L;
                        int s = MemoryUtil.memGetInt(from + offset);
                        int e = MemoryUtil.memGetInt(to + offset);
                        // Keeps the first frame's top byte as is and blends the three lower bytes
                        // separately.
                        MemoryUtil.memPutInt(destination + offset, (s & 0xFF000000)
                            | mix(progress, s >> 16 & 255, e >> 16 & 255) << 16
                            | mix(progress, s >> 8 & 255, e >> 8 & 255) << 8
                            | mix(progress, s & 255, e & 255));
                    }
                }
            }
            // Counted only once every level has been written.
            successfulBatches++;
            return true;
        } finally {
            // Keeps the arguments strongly reachable until the method exits, so nothing reachable
            // only through them can be collected while their raw addresses are in use.
            Reference.reachabilityFence(contents);
            Reference.reachabilityFence(animatedTexture);
            Reference.reachabilityFence(mipImages);
            Reference.reachabilityFence(frameImages);
        }
    }

    /**
     * Weights the first value by progress and the second by the rest, then truncates: progress
     * 0.25 with 200 and 100 gives 50 + 75 = 125.
     */
    private static int mix(double progress, int from, int to) {
        return (int) ((progress * from) + ((1.0D - progress) * to));
    }
}
