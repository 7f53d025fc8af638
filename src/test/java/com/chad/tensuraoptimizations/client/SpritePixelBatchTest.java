/*
 * Checks SpritePixelBatch.tryBlend on a two-frame animated sprite with three mip levels, along
 * with the guards around it. The blend writes only when all four SpriteAuditState audits are set,
 * the call is on the render thread, no destination frame is a source mip, and spriteInterpolation
 * is on. Each refused call must leave the zeroed frames untouched, and a passing call must write
 * every level as the per-channel blend of the two frames. The second test covers
 * SpriteAuditOrder's priority rule and SpriteMethodAudit's bytecode match.
 */
package com.chad.tensuraoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

class SpritePixelBatchTest {
    private static final int LEVELS = 3;
    private static final double PROGRESS = 0.25;
    private final SpriteContents contents = new SpriteContents();
    /**
     * AnimatedTexture is an inner class, so it is built against this SpriteContents instance.
     */
    private final Object animated = contents.new AnimatedTexture();
    /** Two 4x4 frames side by side, halved per mip level. */
    private final NativeImage[] mips = new NativeImage[LEVELS];

    SpritePixelBatchTest() {
        for (int level = 0; level < LEVELS; level++) {
            // Level 0 is 8x4 (two 4x4 frames), level 1 is 4x2 and level 2 is 2x1, so each frame is
            // 4x4, 2x2 and then 1x1.
            mips[level] = new NativeImage(8 >> level, 4 >> level, false);
            for (int y = 0; y < 4 >> level; y++) {
                for (int x = 0; x < 8 >> level; x++) {
                    // Each pixel gets its own index, level * 64 + y * 8 + x + 1, starting at 1 and
                    // multiplied by a fixed constant.
                    mips[level].setPixelRGBA(x, y, 0x9E3779B9 * (level * 64 + y * 8 + x + 1));
                }
            }
        }
    }

    private static NativeImage[] frames() {
        NativeImage[] frames = new NativeImage[LEVELS];
        for (int level = 0; level < LEVELS; level++) {
            frames[level] = new NativeImage(4 >> level, 4 >> level, true);
        }
        return frames;
    }

    private boolean blend(NativeImage[] frames) {
        // The expected values below read the blend's source from the left frame of each mip and
        // its target from the right one.
        return SpritePixelBatch.tryBlend(contents, animated, mips, frames, 4, 4, 2, 0, 1, PROGRESS);
    }

    private static boolean untouched(NativeImage[] frames) {
        for (int level = 0; level < LEVELS; level++) {
            for (int y = 0; y < 4 >> level; y++) {
                for (int x = 0; x < 4 >> level; x++) {
                    if (frames[level].getPixelRGBA(x, y) != 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static int channel(int from, int to, int shift) {
        // Weights the from channel by PROGRESS and the to channel by the rest, then truncates. For
        // example, from 200 and to 100 give 0.25 * 200 + 0.75 * 100 = 125, shifted back into
        // place.
        return (int) (PROGRESS * (from >> shift & 255) + (1.0 - PROGRESS) * (to >> shift & 255)) << shift;
    }

    @Test
    void blendWritesEveryMipLevelOnlyWhenItsGuardsPass() throws Exception {
        // Makes this thread the render thread, so the blend attempted from a pool thread below is
        // refused.
        RenderSystem.initRenderThread();
        SpriteAuditState.frameCoordinates(true);
        SpriteAuditState.interpolation(true);
        SpriteAuditState.spriteLayout(true);
        NativeImage[] frames = frames();
        // Three audits pass but nativeImage is still unset, so this call refuses.
        assertFalse(blend(frames));
        SpriteAuditState.nativeImage(true);
        assertFalse(CompletableFuture.supplyAsync(() -> blend(frames)).get());
        NativeImage[] overlapping = frames();
        // A destination that is the level-0 source image itself must be refused.
        overlapping[1] = mips[0];
        assertFalse(blend(overlapping));
        OptimizationConfig.spriteInterpolation = false;
        assertFalse(blend(frames));
        // None of the refused calls above wrote a pixel into frames.
        assertTrue(untouched(frames));

        OptimizationConfig.spriteInterpolation = true;
        assertTrue(blend(frames));
        for (int level = 0; level < LEVELS; level++) {
            for (int y = 0; y < 4 >> level; y++) {
                for (int x = 0; x < 4 >> level; x++) {
                    int from = mips[level].getPixelRGBA(x, y);
                    int to = mips[level].getPixelRGBA((4 >> level) + x, y);
                    // The top byte is copied from the from pixel; only the three lower bytes are
                    // blended.
                    int expected = from & 0xFF000000 | channel(from, to, 16) | channel(from, to, 8) | channel(from, to, 0);
                    assertEquals(expected, frames[level].getPixelRGBA(x, y), "level " + level + " at " + x + "," + y);
                }
            }
        }
    }

    private static IMixinInfo mixin(String name, int priority) {
        // The proxy returns name for getClassName and priority for every other method, which
        // covers getPriority.
        return (IMixinInfo) Proxy.newProxyInstance(IMixinInfo.class.getClassLoader(), new Class<?>[] {IMixinInfo.class},
                (proxy, method, args) -> method.getName().equals("getClassName") ? name : priority);
    }

    @Test
    void auditsRequireTheLastMixinAndTheAuditedBytecode() throws Exception {
        IMixinInfo audit = mixin("audit", 1);
        // The audit counts as safe only when every other mixin has a strictly higher priority.
        // 1000 passes; a tie at 1, a lower 0, or a list entry that is not an IMixinInfo fails.
        assertTrue(SpriteAuditOrder.prioritiesSafe(List.of(audit, mixin("later", 1000)), audit));
        assertFalse(SpriteAuditOrder.prioritiesSafe(List.of(audit, mixin("tied", 1)), audit));
        assertFalse(SpriteAuditOrder.prioritiesSafe(List.of(mixin("earlier", 0), audit), audit));
        assertFalse(SpriteAuditOrder.prioritiesSafe(List.of(audit, "not a mixin"), audit));

        ClassNode stand = new ClassNode();
        new ClassReader(NativeImage.class.getName()).accept(stand, 0);
        // The NativeImage class on the test classpath is read as bytecode and must not match the
        // audited method fingerprint.
        assertFalse(SpriteMethodAudit.matches(stand));
    }
}
