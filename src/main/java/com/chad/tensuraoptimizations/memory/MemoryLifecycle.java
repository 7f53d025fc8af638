/*
 * On each client level unload, when the memoryLifecycle option is on, drops references to that
 * level or its entities. These are held by GeckoLib caches, GeckoLib armor renderers and the
 * Iron's Spellbooks spell selection, all reached through reflection by field and class name.
 * Caches and renderers are held weakly in registries filled by trackGeckoCache and
 * trackArmorRenderer. Each library's cleanup runs only when its installed version equals one exact
 * string. Every step goes through attempt, so a failure only raises a counter.
 */
package com.chad.tensuraoptimizations.memory;

import com.chad.tensuraoptimizations.OptimizationConfig;
import com.chad.tensuraoptimizations.TensuraOptimizations;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Releases client-world references held by optional libraries.
 */
@EventBusSubscriber(modid = TensuraOptimizations.MOD_ID, value = Dist.CLIENT)
public final class MemoryLifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger("Tensura Optimizations Memory");
    /**
     * These registries are weak, so tracking a cache or renderer here never keeps it alive after
     * the library drops it.
     */
    private static final WeakIdentityRegistry<Object> GECKO_CACHES = new WeakIdentityRegistry<>();
    private static final WeakIdentityRegistry<Object> ARMOR_RENDERERS = new WeakIdentityRegistry<>();

    private static final AtomicLong UNLOADS = new AtomicLong();
    private static final AtomicLong GECKO_RELEASED = new AtomicLong();
    private static final AtomicLong ARMOR_RESET = new AtomicLong();
    private static final AtomicLong IRON_RELEASED = new AtomicLong();
    private static final AtomicLong FAILURES = new AtomicLong();

    private MemoryLifecycle() {
    }

    /** Registers a GeckoLib cache whose world references are released on client level unload. */
    public static void trackGeckoCache(Object cache) {
        GECKO_CACHES.add(cache);
    }

    /** Registers an armor renderer that is reset on client level unload. */
    public static void trackArmorRenderer(Object renderer) {
        ARMOR_RENDERERS.add(renderer);
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Any level that is not a ClientLevel is ignored; the pattern binds level for the
        // belongsTo checks below.
        if (!OptimizationConfig.memoryLifecycle
                || !(event.getLevel() instanceof ClientLevel level)) {
            return;
        }
        UNLOADS.incrementAndGet();

        // The match must be exact: an installed geckolib reporting 4.9.3, for example, makes this
        // false and skips both loops.
        if (version("geckolib", "4.9.2")) {
            for (Object cache : GECKO_CACHES.snapshot()) {
                attempt(() -> releaseGeckoData(cache, level));
            }
            for (Object renderer : ARMOR_RENDERERS.snapshot()) {
                attempt(() -> releaseArmor(renderer, level));
            }
        }
        if (version("irons_spellbooks", "1.21.1-3.16.3")) {
            attempt(() -> releaseIronSelection(level));
        }
    }

    private static boolean version(String modId, String exactVersion) {
        return ModList.get().getModContainerById(modId)
                .map(mod -> exactVersion.equals(mod.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    private static boolean belongsTo(Object value, ClientLevel level) {
        // A value belongs to the level if it is that level itself or an entity whose level() is
        // it; anything else is kept.
        return value == level || value instanceof Entity entity && entity.level() == level;
    }

    /** Finds a declared field on the class or one of its superclasses and makes it accessible. */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // The search starts at the runtime class, so a field redeclared in a subclass wins over
        // one of the same name higher up.
        for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(owner.getName() + "." + name);
    }

    private static boolean isManager(Object value) {
        if (value == null) {
            return false;
        }
        for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
            // Matching by name along the superclass chain accepts subclasses without this class
            // linking against GeckoLib.
            if (type.getName().equals("software.bernie.geckolib.animation.AnimatableManager")) {
                return true;
            }
        }
        return false;
    }

    private static void releaseGeckoData(Object cache, ClientLevel level)
            throws ReflectiveOperationException {
        // A null field or a non-Map value fails instanceof and leaves the cache untouched.
        if (!(field(cache.getClass(), "managers").get(cache) instanceof Map<?, ?> managers)) {
            return;
        }
        // One identity set serves the whole walk, so a manager reached twice or through a cycle is
        // processed once.
        Set<Object> examined = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object manager : managers.values()) {
            releaseManager(manager, level, examined);
        }
    }

    private static void releaseManager(Object manager, ClientLevel level, Set<Object> examined)
            throws ReflectiveOperationException {
        if (!isManager(manager) || !examined.add(manager)) {
            return;
        }
        // Entries whose value is the unloading level or one of its entities are removed, and their
        // number is added to the released counter.
        if (field(manager.getClass(), "extraData").get(manager) instanceof Map<?, ?> extraData) {
            GECKO_RELEASED.addAndGet(DetachedReferenceCleaner.removeValues(extraData, value ->
                    belongsTo(value, level)));
        }
        // The walk goes up only while classes are in the GeckoLib package, so a superclass outside
        // it, such as Object, ends the scan.
        for (Class<?> type = manager.getClass();
                type != null && type.getName().startsWith("software.bernie.geckolib.");
                type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields, non-Map fields and extraData, already handled above, are skipped.
                if (Modifier.isStatic(field.getModifiers())
                        || !Map.class.isAssignableFrom(field.getType())
                        || field.getName().equals("extraData")) {
                    continue;
                }
                field.setAccessible(true);
                if (field.get(manager) instanceof Map<?, ?> nestedManagers) {
                    for (Object nested : nestedManagers.values()) {
                        if (isManager(nested)) {
                            releaseManager(nested, level, examined);
                        }
                    }
                }
            }
        }
    }

    private static void releaseArmor(Object renderer, ClientLevel level)
            throws ReflectiveOperationException {
        // A renderer whose current entity is null or in another level is left alone.
        if (!belongsTo(field(renderer.getClass(), "currentEntity").get(renderer), level)) {
            return;
        }
        renderer.getClass().getMethod("doPostRenderCleanup").invoke(renderer);
        ARMOR_RESET.incrementAndGet();
    }

    private static void releaseIronSelection(ClientLevel level) throws ReflectiveOperationException {
        Class<?> holder = Class.forName("io.redspace.ironsspellbooks.player.ClientMagicData",
                false, MemoryLifecycle.class.getClassLoader());
        Field selectionField = field(holder, "spellSelectionManager");
        Object selection = selectionField.get(null);
        // Only that exact class is handled, not a subclass; a null selection means there is
        // nothing to release.
        if (selection == null
                || !selection.getClass().getName().equals(
                        "io.redspace.ironsspellbooks.api.magic.SpellSelectionManager")) {
            return;
        }
        if (!belongsTo(field(selection.getClass(), "player").get(selection), level)) {
            return;
        }
        // Clearing the static field drops the selection manager and, with it, this holder's path
        // to the player.
        selectionField.set(null, null);
        IRON_RELEASED.incrementAndGet();
    }

    /**
     * Catches reflective failures, runtime exceptions and linkage errors from a changed library;
     * other Errors still propagate.
     */
    private static void attempt(Cleanup cleanup) {
        try {
            cleanup.run();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            // A changed optional library must not prevent world cleanup.
            if (FAILURES.incrementAndGet() <= 3L) {
                // Only the first three failures are logged; the counter keeps counting after that.
                LOGGER.warn("Skipped unsupported optional client-cache cleanup: {}", error.toString());
            }
        }
    }

    public static Map<String, Long> statistics() {
        // The registry sizes come from snapshot, so they count live entries only and prune cleared
        // ones as a side effect.
        return Map.of(
                "clientUnloads", UNLOADS.get(),
                "geckoWorldReferencesReleased", GECKO_RELEASED.get(),
                "armorRenderersReset", ARMOR_RESET.get(),
                "ironSelectionsReleased", IRON_RELEASED.get(),
                "optionalCleanupFailures", FAILURES.get(),
                "trackedGeckoCaches", (long) GECKO_CACHES.snapshot().size(),
                "trackedArmorRenderers", (long) ARMOR_RENDERERS.snapshot().size());
    }

    @FunctionalInterface
    private interface Cleanup {
        void run() throws ReflectiveOperationException;
    }
}
