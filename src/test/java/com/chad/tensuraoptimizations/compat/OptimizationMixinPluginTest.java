/*
 * Checks OptimizationMixinPlugin's decision for mixin and target pairs against a fixed loaded mod
 * list, and MethodFingerprint's summary of a method's instructions. refusal captures what the
 * plugin writes to System.err while it declines a mixin, so each case can assert the logged
 * reason. The refusals cover an unknown mixin, a known mixin on the wrong target, a missing or
 * mismatched mod version, target bytecode that differs from the audit and a target class that
 * cannot be loaded. The fingerprint must stay equal when line number and frame nodes are added,
 * and change with the interface flag, a jump target or try-catch order.
 */
package com.chad.tensuraoptimizations.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.VarInsnNode;

class OptimizationMixinPluginTest {
    private static final String MIXINS = "com.chad.tensuraoptimizations.mixin.";

    /** Asks the plugin as Mixin does and returns the reason it logged for refusing. */
    private static String refusal(String target, String mixin) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each printed line reach the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            assertFalse(new OptimizationMixinPlugin().shouldApplyMixin(target, MIXINS + mixin));
        } finally {
            // Restored in finally, so a failed assertion does not leave stderr redirected for
            // later tests.
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    void integrationsOffTheirAuditAreRefused() {
        // distanthorizons is listed at 3.3.2 and architectury is not listed at all, which drives
        // the two version refusals below.
        LoadingModList.of(List.of(new ModInfo("minecraft", "1.21.1"), new ModInfo("neoforge", "21.1.250"),
                new ModInfo("distanthorizons", "3.3.2")));
        String image = "com.mojang.blaze3d.platform.NativeImage";
        assertTrue(refusal(image, "client.MixinUnknown").contains("unrecognized integration"));
        // MixinNativeImageAudit is a known mixin, but paired with a different target it is refused
        // as unrecognized too.
        assertTrue(refusal("net.minecraft.client.renderer.texture.SpriteContents", "client.MixinNativeImageAudit")
                .contains("unrecognized integration"));
        assertTrue(refusal("dev.architectury.event.EventFactory", "MixinArchitecturyEventFactory")
                .contains("needs {architectury=13.0.11}"));
        // The listed 3.3.2 is not the version named in the message, so the mixin is declined even
        // though the mod is present.
        assertTrue(refusal("com.seibel.distanthorizons.core.generation.queues.AbstractLodRequestState",
                "lifecycle.MixinDistantProgressLifecycle").contains("needs {distanthorizons=3.3.3}"));
        // The right pairing still fails when the target's bytecode does not match the audited
        // fingerprint.
        assertTrue(refusal(image, "client.MixinNativeImageAudit").contains("target method bytecode differs"));
        assertTrue(refusal("net.minecraft.client.ClientRecipeBook", "client.MixinRecipeBookFrames")
                .contains("bytecode unavailable (java.lang.ClassNotFoundException"));
    }

    /**
     * Builds the static method run(int): load the argument, jump if zero, call a/B.c(), then
     * return 0, with two try-catch blocks sharing one handler. Each flag alters exactly one aspect
     * of it.
     */
    private static MethodNode method(boolean debugInfo, boolean itf, boolean laterJump, boolean swapTries) {
        MethodNode method = new MethodNode(Opcodes.ACC_STATIC, "run", "(I)I", null, null);
        LabelNode start = new LabelNode();
        LabelNode end = new LabelNode();
        LabelNode handler = new LabelNode();
        LabelNode other = new LabelNode();
        if (debugInfo) {
            LabelNode line = new LabelNode();
            method.instructions.add(line);
            method.instructions.add(new LineNumberNode(7, line));
        }
        method.instructions.add(start);
        method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0));
        // laterJump moves the jump from the handler label to the label before IRETURN, so the
        // fingerprint must encode where labels fall, not just the opcodes.
        method.instructions.add(new JumpInsnNode(Opcodes.IFEQ, laterJump ? other : handler));
        method.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "a/B", "c", "()V", itf));
        method.instructions.add(end);
        method.instructions.add(handler);
        if (debugInfo) {
            method.instructions.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
        }
        method.instructions.add(new InsnNode(Opcodes.ICONST_0));
        method.instructions.add(other);
        method.instructions.add(new InsnNode(Opcodes.IRETURN));
        TryCatchBlockNode first = new TryCatchBlockNode(start, end, handler, "java/lang/RuntimeException");
        TryCatchBlockNode second = new TryCatchBlockNode(start, end, handler, "java/lang/Error");
        // Exception table order decides which entry the JVM checks first, so swapping the two
        // entries must change the fingerprint.
        method.tryCatchBlocks.addAll(swapTries ? List.of(second, first) : List.of(first, second));
        return method;
    }

    @Test
    void fingerprintIgnoresDebugInfoButNotCode() {
        String audited = MethodFingerprint.of(method(false, false, false, false));
        // Adding line number and frame nodes must leave the fingerprint equal.
        assertEquals(audited, MethodFingerprint.of(method(true, false, false, false)));
        assertNotEquals(audited, MethodFingerprint.of(method(false, true, false, false)));
        assertNotEquals(audited, MethodFingerprint.of(method(false, false, true, false)));
        assertNotEquals(audited, MethodFingerprint.of(method(false, false, false, true)));
    }
}
