/*
 * Uses reflection into Mixin's internal ClassInfo to check that every other mixin recorded for a
 * target class has a strictly higher priority than the audit mixin. Any reflective failure, an
 * inaccessible field, an unknown target or an unexpected field type makes the check return false.
 */
package com.chad.tensuraoptimizations.client;

import java.lang.reflect.Field;
import java.util.Set;

import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class SpriteAuditOrder {
    private SpriteAuditOrder() {
    }

    public static boolean last(String targetClass, IMixinInfo auditMixin) {
        try {
            Class<?> classInfo = Class.forName(
                    "org.spongepowered.asm.mixin.transformer.ClassInfo",
                    false,
                    SpriteAuditOrder.class.getClassLoader());
            Object target = classInfo.getMethod("forName", String.class).invoke(null, targetClass);
            Field field = classInfo.getDeclaredField("mixins");
            // If module access denies the private field, or the field is not a Set, the answer is
            // false rather than an error.
            if (!field.trySetAccessible() || target == null || !(field.get(target) instanceof Set<?> mixins)) {
                return false;
            }
            return prioritiesSafe(mixins, auditMixin);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Entries with the audit mixin's own class name are ignored, and an empty collection gives
     * true. Any element that is not an IMixinInfo gives false. Equal priority also fails: with the
     * audit at 1000, another mixin at 1000 fails while one at 1001 passes.
     */
    public static boolean prioritiesSafe(Iterable<?> mixins, IMixinInfo auditMixin) {
        for (Object value : mixins) {
            if (!(value instanceof IMixinInfo other)) {
                return false;
            }
            if (!other.getClassName().equals(auditMixin.getClassName())
                    && other.getPriority() <= auditMixin.getPriority()) {
                return false;
            }
        }
        return true;
    }
}
