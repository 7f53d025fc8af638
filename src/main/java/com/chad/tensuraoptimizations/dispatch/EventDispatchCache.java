package com.chad.tensuraoptimizations.dispatch;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exact-handle cache for reflective method invocation. The target object is the handle's first argument,
 * and RuntimeException/Error thrown by the method propagate unwrapped.
 */
public final class EventDispatchCache {
    private EventDispatchCache() {
    }

    /**
     * The lookup's class and modes are part of the key because the same method unreflected through
     * different lookups may get different access checks.
     */
    private record Key(Method method, Class<?> lookupClass, int lookupModes) {
    }

    private record Adapter(MethodHandle handle, boolean legacyInvocation) {
    }

    private static final MethodType CALL =
            MethodType.methodType(Object.class, Object.class, Object[].class);

    /**
     * One map per declaring class, held through ClassValue so the cache does not keep that class
     * reachable on its own.
     */
    private static final ClassValue<ConcurrentHashMap<Key, Adapter>> METHODS =
            new ClassValue<>() {
                @Override
                protected ConcurrentHashMap<Key, Adapter> computeValue(Class<?> type) {
                    return new ConcurrentHashMap<>();
                }
            };

    public static Object invoke(
            Object target,
            Method method,
            Object[] arguments,
            MethodHandles.Lookup lookup) throws Throwable {
        // A null argument array counts as zero arguments; any count mismatch skips the cache and
        // lets the uncached path raise the usual invocation error.
        int count = arguments == null ? 0 : arguments.length;
        if (count != method.getParameterCount()) {
            return invokeOriginal(target, method, arguments, lookup);
        }

        ConcurrentHashMap<Key, Adapter> methods = METHODS.get(method.getDeclaringClass());
        Key key = new Key(method, lookup.lookupClass(), lookup.lookupModes());
        Adapter adapter = methods.get(key);
        if (adapter == null) {
            // Double-checked creation under the per-class map lock, so each key is unreflected and
            // adapted at most once.
            synchronized (methods) {
                adapter = methods.get(key);
                if (adapter == null) {
                    // Fixed arity, as Method.invoke takes a varargs array argument as it is.
                    MethodHandle handle = lookup.unreflect(method).asFixedArity();
                    // Varargs and static methods are not spread to the exact (Object, Object[])
                    // shape; they go through invokeWithArguments instead.
                    boolean legacyInvocation = method.isVarArgs()
                            || Modifier.isStatic(method.getModifiers());
                    if (!legacyInvocation) {
                        // Spreads the Object[] into the declared parameters and adapts the whole
                        // call to Object(Object, Object[]), so invokeExact below matches CALL
                        // exactly.
                        handle = handle.asSpreader(Object[].class, method.getParameterCount())
                                .asType(CALL);
                    }
                    adapter = new Adapter(handle, legacyInvocation);
                    methods.put(key, adapter);
                }
            }
        }
        // invokeExact needs the static types (Object, Object[]) returning Object; these
        // declarations supply exactly that signature.
        return adapter.legacyInvocation()
                ? receiver(adapter.handle(), method, target).invokeWithArguments(arguments)
                : adapter.handle().invokeExact(target, arguments);
    }

    /** Uncached invocation, used when the argument count does not match the method. */
    public static Object invokeOriginal(
            Object target,
            Method method,
            Object[] arguments,
            MethodHandles.Lookup lookup) throws Throwable {
        return receiver(lookup.unreflect(method).asFixedArity(), method, target).invokeWithArguments(arguments);
    }

    /** As with Method.invoke, a static method takes no receiver, so the target is ignored. */
    private static MethodHandle receiver(MethodHandle handle, Method method, Object target) {
        return Modifier.isStatic(method.getModifiers()) ? handle : handle.bindTo(target);
    }
}
