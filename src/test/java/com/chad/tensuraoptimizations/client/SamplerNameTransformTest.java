package com.chad.tensuraoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensuraoptimizations.OptimizationConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.StringConcatFactory;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

class SamplerNameTransformTest {
    /** A method doing what javac emits for "Sampler" + index, once per site. */
    private static MethodNode concat(int sites) {
        MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "name", "(I)Ljava/lang/String;", null, null);
        Handle factory = new Handle(Opcodes.H_INVOKESTATIC, Type.getInternalName(StringConcatFactory.class), "makeConcatWithConstants",
                MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class,
                        String.class, Object[].class).toMethodDescriptorString(), false);
        method.instructions.add(new InsnNode(Opcodes.ACONST_NULL));
        for (int site = 0; site < sites; site++) {
            method.instructions.add(new InsnNode(Opcodes.POP));
            method.instructions.add(new VarInsnNode(Opcodes.ILOAD, 0));
            method.instructions.add(new InvokeDynamicInsnNode("makeConcatWithConstants", "(I)Ljava/lang/String;", factory, "Sampler\u0001"));
        }
        method.instructions.add(new InsnNode(Opcodes.ARETURN));
        return method;
    }

    @Test
    void rewrittenConcatTakesTheFixedNames() throws Exception {
        MethodNode method = concat(1);
        assertTrue(SamplerNameTransform.replace(method));
        ClassNode node = new ClassNode();
        node.visit(Opcodes.V21, Opcodes.ACC_PUBLIC, "test/Shader", null, "java/lang/Object", null);
        node.methods.add(method);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
        node.accept(writer);
        byte[] bytes = writer.toByteArray();
        Class<?> shader = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass("test.Shader", bytes, 0, bytes.length);
            }
        }.define();
        Method name = shader.getMethod("name", int.class);

        String first = (String) name.invoke(null, 11);
        assertEquals("Sampler11", first);
        assertSame(first, name.invoke(null, 11));
        assertSame(SamplerNames.name(0), name.invoke(null, 0));
        assertEquals("Sampler12", name.invoke(null, 12));
        assertEquals("Sampler-1", name.invoke(null, -1));
        OptimizationConfig.shaderSamplerNames = false;
        assertEquals("Sampler11", name.invoke(null, 11));
        assertNotSame(first, name.invoke(null, 11));
    }

    @Test
    void onlyExactlyOneConcatSiteIsRewritten() {
        for (int sites : new int[] {0, 2}) {
            MethodNode method = concat(sites);
            assertFalse(SamplerNameTransform.replace(method));
            int concats = 0;
            for (AbstractInsnNode instruction : method.instructions) {
                concats += instruction instanceof InvokeDynamicInsnNode ? 1 : 0;
            }
            assertEquals(sites, concats);
        }
    }
}
