/*
 * Patches uploadInterpolatedFrame in the audited class so that it tries SpritePixelBatch.tryBlend
 * before its own per-pixel loop. replace scans the method's real instructions for several markers:
 * the loop counter initialisation into local 11, the loop head label that follows it, and the exit
 * jump that compares against activeFrame.length. It confirms the loop's shape by counting the
 * getPixel, mix and upload calls. If any marker is missing or appears twice, it returns false and
 * leaves the method unchanged. Otherwise it inserts the call right after the counter store.
 */
package com.chad.tensuraoptimizations.client;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Inserts a guarded batch call ahead of the audited getPixel/mix loop in uploadInterpolatedFrame;
 * the original loop still runs whenever the batch declines.
 */
public final class SpritePixelTransform {
    private SpritePixelTransform() { }

    /**
     * Class names are turned into internal slash form so they compare equal to owners in bytecode.
     */
    private static final String INTERPOLATION = SpriteMethodAudit.INTERPOLATION.replace('.', '/');
    private static final String SPRITE = SpriteMethodAudit.SPRITE.replace('.', '/');
    private static final String ANIMATED = SpriteMethodAudit.COORDINATES.replace('.', '/');
    private static final String IMAGES = "[Lcom/mojang/blaze3d/platform/NativeImage;";

    /**
     * Skips labels, line numbers and frames, which report a negative opcode.
     */
    private static AbstractInsnNode nextCode(AbstractInsnNode insn) {
        do { insn = insn.getNext(); } while (insn != null && insn.getOpcode() < 0);
        return insn;
    }

    public static boolean replace(ClassNode classNode) {
        if (!SpriteMethodAudit.matches(classNode)) return false;
        // Throws if the class has no method of that name.
        MethodNode method = classNode.methods.stream()
            .filter(m -> m.name.equals("uploadInterpolatedFrame")).findFirst().orElseThrow();
        // Only real opcodes are kept, so i - 1 and i - 2 below are the true preceding instructions
        // whatever labels sit between them.
        List<AbstractInsnNode> instructions = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() >= 0) instructions.add(insn);
        }
        AbstractInsnNode start = null;
        VarInsnNode level = null;
        LabelNode fallback = null;
        LabelNode done = null;
        int getPixel = 0;
        int mix = 0;
        int upload = 0;
        for (int i = 0; i < instructions.size(); i++) {
            AbstractInsnNode insn = instructions.get(i);
            if (insn instanceof MethodInsnNode call) {
                if (call.owner.equals(INTERPOLATION) && call.name.equals("getPixel")) getPixel++;
                if (call.owner.equals(INTERPOLATION) && call.name.equals("mix")) mix++;
                if (call.owner.equals(SPRITE) && call.name.equals("upload")
                        && call.desc.equals("(IIII" + IMAGES + ")V")) upload++;
            }
            // The loop counter start is an ICONST_0 stored into local 11; a second match means the
            // shape is ambiguous, so the method is left alone.
            if (insn.getOpcode() == Opcodes.ICONST_0
                    && nextCode(insn) instanceof VarInsnNode store
                    && store.getOpcode() == Opcodes.ISTORE && store.var == 11) {
                if (start != null) return false;
                start = insn;
                level = store;
                // The loop head label directly follows the counter store, before any real instruction.
                for (AbstractInsnNode next = store.getNext(); next != null && next.getOpcode() < 0; next = next.getNext()) {
                    if (next instanceof LabelNode label) {
                        fallback = label;
                        break;
                    }
                }
            }
            // The loop exit is an IF_ICMPGE right after reading activeFrame and taking its length;
            // its target is where control goes once the loop is done.
            if (insn instanceof JumpInsnNode jump && insn.getOpcode() == Opcodes.IF_ICMPGE
                    && i >= 4 && instructions.get(i - 1).getOpcode() == Opcodes.ARRAYLENGTH
                    && instructions.get(i - 2) instanceof FieldInsnNode active
                    && active.owner.equals(INTERPOLATION) && active.name.equals("activeFrame")) {
                if (done != null) return false;
                done = jump.label;
            }
        }
        // Exactly two getPixel, three mix and one upload call must be present; any other count
        // means the loop differs and nothing is inserted.
        if (start == null || fallback == null || done == null
                || getPixel != 2 || mix != 3 || upload != 1) return false;

        InsnList call = new InsnList();
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, INTERPOLATION, "this$0", "L" + SPRITE + ";"));
        // A null enclosing sprite goes straight to the original loop, so none of the later field
        // reads can fail on null.
        call.add(new JumpInsnNode(Opcodes.IFNULL, fallback));
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        // Local 4 is passed as the animated texture. Locals 9 and 10 are the from and to frames,
        // and local 7 is the double progress, matching the order of tryBlend's parameters.
        call.add(new VarInsnNode(Opcodes.ALOAD, 4));
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, INTERPOLATION, "this$0", "L" + SPRITE + ";"));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, SPRITE, "byMipLevel", IMAGES));
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, INTERPOLATION, "activeFrame", IMAGES));
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, INTERPOLATION, "this$0", "L" + SPRITE + ";"));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, SPRITE, "width", "I"));
        call.add(new VarInsnNode(Opcodes.ALOAD, 0));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, INTERPOLATION, "this$0", "L" + SPRITE + ";"));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, SPRITE, "height", "I"));
        call.add(new VarInsnNode(Opcodes.ALOAD, 4));
        call.add(new FieldInsnNode(Opcodes.GETFIELD, ANIMATED, "frameRowSize", "I"));
        call.add(new VarInsnNode(Opcodes.ILOAD, 9));
        call.add(new VarInsnNode(Opcodes.ILOAD, 10));
        call.add(new VarInsnNode(Opcodes.DLOAD, 7));
        call.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "com/chad/tensuraoptimizations/client/SpritePixelBatch",
            "tryBlend", "(Ljava/lang/Object;Ljava/lang/Object;" + IMAGES + IMAGES + "IIIIID)Z", false));
        // If tryBlend returns false, control jumps to the loop head. The counter is already zero
        // there, because the call sits after its store, so the original loop runs in full.
        call.add(new JumpInsnNode(Opcodes.IFEQ, fallback));
        // On success the whole original loop is skipped, and execution continues at its exit.
        call.add(new JumpInsnNode(Opcodes.GOTO, done));
        method.instructions.insert(level, call);
        // The pushed arguments take eleven stack slots, with the double taking two, so twelve
        // covers the call.
        method.maxStack = Math.max(method.maxStack, 12);
        return true;
    }
}
