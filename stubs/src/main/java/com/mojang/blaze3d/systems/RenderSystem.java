// Stand-in for Minecraft 1.21.1's RenderSystem (not served): which thread renders.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static volatile Thread renderThread;

    /** The host marks the calling thread as the render thread. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }
}
