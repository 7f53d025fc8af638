/*
 * Checks MemoryLifecycle's cleanup on LevelEvent.Unload. start installs a mod list and registers
 * MemoryLifecycle's static handlers on a new bus. It then seeds a GeckoLib instance cache, a
 * nested animation manager, an armor renderer and the irons_spellbooks selection manager with
 * references to one client level. Unloading that level with the accepted mod versions must clear
 * only references tied to it and bump the counters. Other versions, a server Level or the flag off
 * must leave everything in place.
 */
package com.chad.tensuraoptimizations.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.chad.tensuraoptimizations.OptimizationConfig;

import io.redspace.ironsspellbooks.player.ClientMagicData;

import java.lang.ref.Reference;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

class MemoryLifecycleTest {
    /**
     * Two client levels: only level is unloaded, and otherLevel owns an entity that must survive.
     */
    private final ClientLevel level = new ClientLevel(-4, 24);
    private final ClientLevel otherLevel = new ClientLevel(-4, 24);
    private final SingletonAnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(null);
    private final AnimatableManager<?> manager = cache.getManagerForId(1L);
    private final AnimatableManager<?> nested = new AnimatableManager<>(null);
    private final GeoArmorRenderer armor = new GeoArmorRenderer();
    private final Entity otherEntity = new Entity(otherLevel);

    /**
     * The statistics are cumulative, so a snapshot is taken when each test instance is built and
     * counted subtracts it.
     */
    private final Map<String, Long> before = MemoryLifecycle.statistics();

    private long counted(String statistic) {
        return MemoryLifecycle.statistics().get(statistic) - before.get(statistic);
    }

    private IEventBus start(String geckolib, String irons) {
        OptimizationConfig.memoryLifecycle = true;
        // The mod versions given here decide whether the GeckoLib and irons_spellbooks cleanups
        // run.
        ModList.of(List.of(new ModContainer(new ModInfo("geckolib", geckolib)),
                new ModContainer(new ModInfo("irons_spellbooks", irons))));
        IEventBus bus = BusBuilder.builder().build();
        bus.register(MemoryLifecycle.class);
        manager.setData("entity", new Entity(level));
        manager.setData("level", level);
        manager.setData("other", otherEntity);
        nested.setData("nested", new Entity(level));
        // nested is stored as a controller of manager, so the cleanup has to reach data one
        // manager down.
        manager.getAnimationControllers().put("nested", nested);
        MemoryLifecycle.trackGeckoCache(cache);
        // The armor renderer holds an entity of level until it is reset.
        armor.prepForRender(new Entity(level));
        MemoryLifecycle.trackArmorRenderer(armor);
        ClientMagicData.updateSpellSelectionManager(new Player(level));
        return bus;
    }

    @Test
    void clientUnloadReleasesThatLevelsReferences() {
        IEventBus bus = start("4.9.2", "1.21.1-3.16.3");
        // A cache of another shape fails its own cleanup, and the others still run.
        Object changed = new Object();
        // A plain Object is not a cache of the expected shape. Its cleanup fails and is counted
        // once, while the other cleanups still run.
        MemoryLifecycle.trackGeckoCache(changed);
        bus.post(new LevelEvent.Unload(level));

        assertNull(manager.getData("entity"));
        assertNull(manager.getData("level"));
        assertNull(nested.getData("nested"));
        assertSame(otherEntity, manager.getData("other"));
        assertNull(armor.getCurrentEntity());
        assertNull(ClientMagicData.getSpellSelectionManager());
        assertEquals(1L, counted("clientUnloads"));
        // Three references are released: the entity, the level itself and the nested entity.
        // otherEntity is kept.
        assertEquals(3L, counted("geckoWorldReferencesReleased"));
        assertEquals(1L, counted("armorRenderersReset"));
        assertEquals(1L, counted("ironSelectionsReleased"));
        assertEquals(1L, counted("optionalCleanupFailures"));
        // Keeps changed strongly reachable until here, so it cannot be collected before the unload
        // is posted.
        Reference.reachabilityFence(changed);
    }

    @Test
    void otherVersionsServerLevelsAndTheFlagOffLeaveEverything() {
        // These versions differ from the accepted ones, so the unload is counted but nothing is
        // released.
        IEventBus bus = start("4.9.1", "1.21.1-3.16.2");
        bus.post(new LevelEvent.Unload(level));
        assertEquals(1L, counted("clientUnloads"));
        ModList.of(List.of(new ModContainer(new ModInfo("geckolib", "4.9.2")),
                new ModContainer(new ModInfo("irons_spellbooks", "1.21.1-3.16.3"))));
        // With the accepted versions restored, a plain Level unload is not a client unload and
        // changes nothing.
        bus.post(new LevelEvent.Unload(new Level(-4, 24)));
        OptimizationConfig.memoryLifecycle = false;
        // With the flag off, even the client level's unload is ignored, so clientUnloads stays at
        // one.
        bus.post(new LevelEvent.Unload(level));

        assertEquals(1L, counted("clientUnloads"));
        assertNotNull(manager.getData("entity"));
        assertNotNull(nested.getData("nested"));
        assertNotNull(armor.getCurrentEntity());
        assertNotNull(ClientMagicData.getSpellSelectionManager());
        assertEquals(0L, counted("geckoWorldReferencesReleased") + counted("armorRenderersReset"));
    }
}
