// Stand-in for Minecraft 1.21.1's NativeImage (not served): RGBA pixels in native memory, with
// the private fields that the sprite fast path reads.
package com.mojang.blaze3d.platform;

import org.lwjgl.system.MemoryUtil;

public final class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final Format format = Format.RGBA;
    private final int width;
    private final int height;
    private final long size;
    private long pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.size = (long) width * height * 4L;
        // Unlike Minecraft's constructor, this one neither rejects a zero or negative size nor
        // throws when the allocation returns 0.
        this.pixels = useCalloc ? MemoryUtil.nmemCalloc(1L, size) : MemoryUtil.nmemAlloc(size);
    }

    private long address(int x, int y) {
        if (pixels == 0L || x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        }
        return pixels + ((long) x + (long) y * width) * 4L;
    }

    public int getPixelRGBA(int x, int y) {
        return MemoryUtil.memGetInt(address(x, y));
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        MemoryUtil.memPutInt(address(x, y), abgr);
    }

    @Override
    public void close() {
        if (pixels != 0L) {
            MemoryUtil.nmemFree(pixels);
        }
        pixels = 0L;
    }
}
