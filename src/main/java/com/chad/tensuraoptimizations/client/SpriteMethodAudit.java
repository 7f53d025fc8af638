/*
 * Describes the expected shape of four client texture classes: method names, descriptors and
 * expected fingerprint strings, plus instance field names, descriptors and finality. matches
 * checks a ClassNode against that description and accepts it only if every listed item agrees. Any
 * class that is not listed has no description and is rejected. Fingerprints are compared as
 * strings with what MethodFingerprint.of computes for the found method.
 */
package com.chad.tensuraoptimizations.client;

import com.chad.tensuraoptimizations.compat.MethodFingerprint;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

public final class SpriteMethodAudit {
    /**
     * Binary class names in dotted form, with $ for nested classes, compared against the converted
     * ClassNode name.
     */
    public static final String INTERPOLATION = "net.minecraft.client.renderer.texture.SpriteContents$InterpolationData";
    public static final String COORDINATES = "net.minecraft.client.renderer.texture.SpriteContents$AnimatedTexture";
    public static final String NATIVE_IMAGE = "com.mojang.blaze3d.platform.NativeImage";
    public static final String SPRITE = "net.minecraft.client.renderer.texture.SpriteContents";

    private SpriteMethodAudit() {
    }

    /**
     * The fingerprint is the exact string MethodFingerprint.of is expected to return for the named
     * method with that JVM descriptor.
     */
    public record Method(String name, String descriptor, String fingerprint) {
    }

    /**
     * The field descriptor the class must declare, and whether that field must be final.
     */
    public record Layout(String descriptor, boolean isFinal) {
    }

    /**
     * Returns the methods to fingerprint for a class; an unknown name gets an empty list, which
     * matches treats as a rejection.
     */
    public static List<Method> methods(String className) {
        if (INTERPOLATION.equals(className)) {
            return List.of(
                    new Method("uploadInterpolatedFrame", "(IILnet/minecraft/client/renderer/texture/SpriteContents$Ticker;)V", "f7c075de2e08a214ad7b55fa7b3ef66decb5fcee163656815513457a784dde03"),
                    new Method("getPixel", "(Lnet/minecraft/client/renderer/texture/SpriteContents$AnimatedTexture;IIII)I", "ea841d2dc42b3ed5abd2d2e46eb738273da456a30252f268d43fd5bbdb16b4d1"),
                    new Method("mix", "(DII)I", "c57fe6ff8f2c23a79f0ff1db10d8c4be2b19e2315baff32a0f25a055626f4d07")
            );
        }
        if (COORDINATES.equals(className)) {
            return List.of(
                    new Method("getFrameX", "(I)I", "1052da30fd1109ef6517cae20dc3d33f388786887d89788da84d3bf40683ed4b"),
                    new Method("getFrameY", "(I)I", "dc8dccbd4c3d878b324ed19d5660b46cd265ca481bb045ae9df51eee628d452e")
            );
        }
        if (NATIVE_IMAGE.equals(className)) {
            return List.of(
                    new Method("getPixelRGBA", "(II)I", "aa94404b7491fb271c8e35a48bd0b1d9791fb662e216b30d543b063fce6ac952"),
                    new Method("setPixelRGBA", "(III)V", "323f488f8cf09106193b720977baa23e34d47b27e7388e048e43c2c938c47ede"),
                    new Method("checkAllocated", "()V", "1116d7ffb53c9aae9dd7aa2a104927e5bd2a876142e6c327a4b0dd34c3f9e995"),
                    new Method("format", "()Lcom/mojang/blaze3d/platform/NativeImage$Format;", "da2f0c630d3b8627cfc612f1ad93d57751c203e9e80871fe663d105c04962285"),
                    new Method("getWidth", "()I", "98a92acd27c2cdaad4c309ee9c873512bd7911e354d5b44dcf16a45180d64612"),
                    new Method("getHeight", "()I", "80ba294f242fa954e4af573c15b7801b8bf529875674eec570468e1ae41fa5a9")
            );
        }
        if (SPRITE.equals(className)) {
            return List.of(
                    new Method("width", "()I", "0519f8b3aed6081ca113313e4fa420c438ef446e0ece259e81b309153a9e4630"),
                    new Method("height", "()I", "34b58fb161f2e0d3fe7f2ae6fe75f9985702cb925af8ee9ba190387a1a374f71")
            );
        }
        return List.of();
    }

    /**
     * Only the listed fields are checked, so extra fields in the class do not affect the result;
     * an unknown class gets an empty map.
     */
    public static Map<String, Layout> fields(String className) {
        if (INTERPOLATION.equals(className)) {
            // this$0 is the field javac gives an inner class for its enclosing instance, so this
            // entry also requires InterpolationData to be a non-static inner class of
            // SpriteContents.
            return Map.of(
                    "activeFrame", new Layout("[Lcom/mojang/blaze3d/platform/NativeImage;", true),
                    "this$0", new Layout("Lnet/minecraft/client/renderer/texture/SpriteContents;", true)
            );
        }
        if (COORDINATES.equals(className)) {
            return Map.of("frameRowSize", new Layout("I", true));
        }
        if (NATIVE_IMAGE.equals(className)) {
            return Map.of(
                    "pixels", new Layout("J", false),
                    "size", new Layout("J", true),
                    "width", new Layout("I", true),
                    "height", new Layout("I", true),
                    "format", new Layout("Lcom/mojang/blaze3d/platform/NativeImage$Format;", true)
            );
        }
        if (SPRITE.equals(className)) {
            return Map.of(
                    "width", new Layout("I", true),
                    "height", new Layout("I", true),
                    "byMipLevel", new Layout("[Lcom/mojang/blaze3d/platform/NativeImage;", false)
            );
        }
        return Map.of();
    }

    public static boolean matches(ClassNode node) {
        // ClassNode names use slashes; replacing them gives the dotted form used above, while the
        // $ of nested classes is kept.
        String className = node.name.replace('/', '.');
        List<Method> expected = methods(className);
        // The class's own final modifier must match exactly. InterpolationData and NativeImage
        // must be final and the other two must not be, so a final SpriteContents is rejected.
        boolean expectFinal = INTERPOLATION.equals(className) || NATIVE_IMAGE.equals(className);
        if (expected.isEmpty() || Modifier.isFinal(node.access) != expectFinal) {
            return false;
        }
        for (Method method : expected) {
            // Lookup is by both name and descriptor; a missing method or a fingerprint mismatch
            // rejects the class.
            MethodNode found = MethodFingerprint.find(node, method.name, method.descriptor);
            if (found == null || !method.fingerprint.equals(MethodFingerprint.of(found))) {
                return false;
            }
        }
        for (Map.Entry<String, Layout> entry : fields(className).entrySet()) {
            // The field is found by name only, so its descriptor is checked in the next step.
            FieldNode field = node.fields.stream()
                    .filter(candidate -> candidate.name.equals(entry.getKey()))
                    .findFirst()
                    .orElse(null);
            // Each listed field must exist, have the same descriptor, be an instance field, and
            // match the required finality; for example, NativeImage.pixels must be a non-final
            // long.
            if (field == null
                    || !entry.getValue().descriptor.equals(field.desc)
                    || Modifier.isStatic(field.access)
                    || Modifier.isFinal(field.access) != entry.getValue().isFinal) {
                return false;
            }
        }
        return true;
    }
}
