package com.chad.tensuraoptimizations.client;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class SamplerNameTransform {
    private SamplerNameTransform() {
    }

    public static boolean isSamplerConcat(InvokeDynamicInsnNode node) {
        return node.name.equals("makeConcatWithConstants")
                && node.desc.equals("(I)Ljava/lang/String;")
                && node.bsm.getOwner().equals("java/lang/invoke/StringConcatFactory")
                && node.bsm.getName().equals("makeConcatWithConstants")
                && node.bsmArgs.length == 1
                && "Sampler\u0001".equals(node.bsmArgs[0]);
    }

    public static boolean replace(MethodNode method) {
        InvokeDynamicInsnNode concat = null;
        for (AbstractInsnNode instruction : method.instructions) {
            if (instruction instanceof InvokeDynamicInsnNode indy && isSamplerConcat(indy)) {
                if (concat != null) {
                    return false;
                }
                concat = indy;
            }
        }
        if (concat == null) {
            return false;
        }
        method.instructions.set(concat, new MethodInsnNode(Opcodes.INVOKESTATIC,
                "com/chad/tensuraoptimizations/client/SamplerNames",
                "name",
                "(I)Ljava/lang/String;",
                false));
        return true;
    }
}
