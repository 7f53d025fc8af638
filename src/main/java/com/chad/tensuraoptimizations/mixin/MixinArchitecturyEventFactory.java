/*
 * Overwrites Architectury's private static EventFactory.invokeMethod so every event call goes
 * through EventDispatchCache. When the architecturyDispatch flag is set it uses invoke, and
 * otherwise it uses invokeOriginal. Both paths are handed the same lookup, which this mixin
 * creates.
 */
package com.chad.tensuraoptimizations.mixin;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.chad.tensuraoptimizations.dispatch.EventDispatchCache;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/**
 * Replaces Architectury's private event invocation method with a cached dispatch.
 */
@Pseudo
@Mixin(targets = "dev.architectury.event.EventFactory", remap = false)
public abstract class MixinArchitecturyEventFactory {
    /**
     * Mixin merges this field into EventFactory, so lookup() runs in that class's static
     * initializer and the lookup is created once for the target class.
     */
    @Unique
    private static final MethodHandles.Lookup tensuraOptimizations$lookup = MethodHandles.lookup();

    @Overwrite(remap = false)
    private static Object invokeMethod(Object event, Method target, Object[] arguments) throws Throwable {
        if (!OptimizationConfig.architecturyDispatch) {
            return EventDispatchCache.invokeOriginal(event, target, arguments, tensuraOptimizations$lookup);
        }
        return EventDispatchCache.invoke(event, target, arguments, tensuraOptimizations$lookup);
    }
}
