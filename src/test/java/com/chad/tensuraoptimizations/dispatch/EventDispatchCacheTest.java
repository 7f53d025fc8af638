/*
 * Checks that EventDispatchCache.invoke answers as Method.invoke does in three ways. It must
 * return the same results for an interface method on a lambda, a varargs static and a plain
 * static, on both a first and a repeated call. The target's own exception must come out unwrapped
 * rather than inside InvocationTargetException. For a wrong argument count, it must throw the same
 * exception class as invokeOriginal.
 */
package com.chad.tensuraoptimizations.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class EventDispatchCacheTest {
    public interface Listener {
        String handle(String event, int count);
    }

    /**
     * Varargs target: callers pass the String[] as one element of the argument array, as
     * Method.invoke expects.
     */
    public static String join(String prefix, String... parts) {
        return prefix + String.join(",", parts);
    }

    public static String twice(String value) {
        return value + value;
    }

    /**
     * This class's lookup, passed to the cache with every call.
     */
    private static final MethodHandles.Lookup LOOKUP = MethodHandles.lookup();

    @Test
    void cachedCallsAnswerAsMethodInvoke() throws Throwable {
        Listener listener = (event, count) -> event.repeat(count);
        Method handle = Listener.class.getMethod("handle", String.class, int.class);
        Method join = EventDispatchCacheTest.class.getMethod("join", String.class, String[].class);
        Method twice = EventDispatchCacheTest.class.getMethod("twice", String.class);
        Object[] handleArgs = {"ab", 3};
        Object[] joinArgs = {"p:", new String[] {"x", "y"}};
        // Each call runs twice, so both the first call for a Method and a repeat of it are
        // compared against Method.invoke.
        for (int call = 0; call < 2; call++) {
            assertEquals(handle.invoke(listener, handleArgs), EventDispatchCache.invoke(listener, handle, handleArgs, LOOKUP));
            assertEquals(join.invoke(null, joinArgs), EventDispatchCache.invoke(null, join, joinArgs, LOOKUP));
            assertEquals(twice.invoke(null, "q"), EventDispatchCache.invoke(null, twice, new Object[] {"q"}, LOOKUP));
        }
    }

    @Test
    void targetExceptionsComeOutUnwrapped() throws Throwable {
        IllegalStateException thrown = new IllegalStateException("listener failed");
        Listener listener = (event, count) -> {
            throw thrown;
        };
        Method handle = Listener.class.getMethod("handle", String.class, int.class);
        // assertSame proves the exact thrown instance escapes, not a wrapper around it.
        assertSame(thrown, assertThrows(IllegalStateException.class,
                () -> EventDispatchCache.invoke(listener, handle, new Object[] {"e", 1}, LOOKUP)));
    }

    @Test
    void wrongArgumentCountFailsAsTheUncachedCall() throws Throwable {
        Listener listener = (event, count) -> event;
        Method handle = Listener.class.getMethod("handle", String.class, int.class);
        Object[] tooFew = {"only"};
        Class<? extends Throwable> uncached = assertThrows(Throwable.class,
                () -> EventDispatchCache.invokeOriginal(listener, handle, tooFew, LOOKUP)).getClass();
        assertEquals(uncached, assertThrows(Throwable.class,
                () -> EventDispatchCache.invoke(listener, handle, tooFew, LOOKUP)).getClass());
    }
}
