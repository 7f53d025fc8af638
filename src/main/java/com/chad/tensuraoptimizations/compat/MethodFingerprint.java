/*
 * Reduces a method's bytecode to a SHA-256 hex digest, so other code can tell whether a method
 * still matches an audited build. of walks the instruction list once and writes each real
 * instruction's opcode and operands as a line of text. It turns label references into instruction
 * indexes through position, then appends the exception table and hashes the text. Labels, line
 * numbers and frames are skipped, so only executable code, not debug data, affects the digest.
 */
package com.chad.tensuraoptimizations.compat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MethodFingerprint {
    private MethodFingerprint() {}

    /**
     * Counts the real instructions before the wanted node, which turns a label into an index that
     * does not depend on label identity. For L0, ILOAD, IFEQ L1, ICONST_1, L1, IRETURN, the count
     * for L1 is 3, which is the index of IRETURN. A node that is not in the list yields the total
     * count of real instructions.
     */
    private static int position(MethodNode method, AbstractInsnNode wanted) {
        int position = 0;
        for (AbstractInsnNode current : method.instructions) {
            if (current == wanted) return position;
            if (current.getOpcode() >= 0) position++;
        }
        return position;
    }

    public static String of(MethodNode method) {
        // Name and descriptor lead the text, so two methods with identical bodies still get
        // different digests.
        StringBuilder code = new StringBuilder(method.name).append(method.desc).append('\n');
        for (AbstractInsnNode i : method.instructions) {
            if (i.getOpcode() < 0) continue;
            code.append(i.getOpcode()).append(':');
            // Each operand kind is written in a fixed form after the opcode and a colon; ALOAD 0
            // becomes 25:0, and instructions without operands, such as returns, leave just the
            // opcode.
            if (i instanceof MethodInsnNode m) code.append(m.owner).append('.').append(m.name).append(m.desc).append(m.itf);
            else if (i instanceof FieldInsnNode f) code.append(f.owner).append('.').append(f.name).append(f.desc);
            else if (i instanceof VarInsnNode v) code.append(v.var);
            else if (i instanceof IntInsnNode integer) code.append(integer.operand);
            else if (i instanceof TypeInsnNode t) code.append(t.desc);
            else if (i instanceof LdcInsnNode l) code.append(l.cst.getClass().getName()).append(':').append(l.cst);
            else if (i instanceof IincInsnNode inc) code.append(inc.var).append(':').append(inc.incr);
            else if (i instanceof JumpInsnNode jump) code.append(position(method, jump.label));
            else if (i instanceof InvokeDynamicInsnNode dynamic) {
                code.append(dynamic.name).append(dynamic.desc).append(dynamic.bsm);
                // Each bootstrap argument is prefixed with its class name, as ldc constants are,
                // so an Integer 1 and a Long 1 produce different text.
                for (Object arg : dynamic.bsmArgs) code.append('|').append(arg.getClass().getName()).append(':').append(arg);
            }
            else if (i instanceof TableSwitchInsnNode sw) {
                // Switch targets are written as instruction indexes, the default first and then
                // one per case label in list order.
                code.append(sw.min).append(':').append(sw.max).append(':').append(position(method, sw.dflt));
                for (LabelNode label : sw.labels) code.append(':').append(position(method, label));
            }
            else if (i instanceof LookupSwitchInsnNode sw) {
                code.append(sw.keys).append(':').append(position(method, sw.dflt));
                for (LabelNode label : sw.labels) code.append(':').append(position(method, label));
            }
            else if (i instanceof MultiANewArrayInsnNode array) code.append(array.desc).append(':').append(array.dims);
            code.append('\n');
        }
        // Try blocks are hashed in their listed order, so reordering them changes the fingerprint.
        for (TryCatchBlockNode block : method.tryCatchBlocks)
            code.append("try:").append(position(method, block.start)).append(':').append(position(method, block.end)).append(':')
                    .append(position(method, block.handler)).append(':').append(block.type).append('\n');
        try {
            // SHA-256 is required on every Java platform, so the AssertionError path is not
            // expected to run; the result is 64 lowercase hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(code.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new AssertionError(impossible);
        }
    }

    /**
     * Returns the method whose name and descriptor both match exactly, or null when the class has
     * none.
     */
    public static MethodNode find(ClassNode owner, String name, String desc) {
        for (MethodNode method : owner.methods) if (method.name.equals(name) && method.desc.equals(desc)) return method;
        return null;
    }
}
