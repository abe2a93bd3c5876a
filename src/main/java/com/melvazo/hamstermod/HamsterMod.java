/*
 * Bootstraps the mod: the constructor attaches the deferred registers, the three config specs and
 * the loading listeners to the mod event bus, and adds one server-start listener on the global
 * Forge bus. Registration must come first, because the attribute and spawn-placement listeners
 * call get() on ModEntities entries, which resolve only after that register has run. A server
 * config migration is attempted from three places (config load, config reload and server start).
 * Each path catches RuntimeException and logs it, so a failed upgrade never stops loading. On the
 * client only, the config screen is hooked in.
 */
package com.melvazo.hamstermod;

import com.melvazo.hamstermod.client.ModConfigScreen;
import com.melvazo.hamstermod.entity.Hamster;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterTank;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.entity.WarriorHims;
import com.melvazo.hamstermod.network.ModNetwork;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(HamsterMod.MOD_ID)
public class HamsterMod {
    public static final String MOD_ID = "hamstermod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public HamsterMod() {
        // The mod bus carries loading-time events such as registration, setup, config and
        // attributes; server start is a gameplay event on MinecraftForge.EVENT_BUS, which is why
        // serverStarted is added there instead.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ENTITIES.register(bus);
        ModItems.ITEMS.register(bus);
        ModSounds.SOUNDS.register(bus);
        ModCreativeTabs.TABS.register(bus);
        bus.addListener(this::commonSetup);
        // One spec per config type. The configLoaded and configReloaded listeners receive events
        // for all three and pick out the server spec themselves.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT,
                ModClientConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON,
                ModCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                ModServerConfig.SPEC);

        bus.addListener(this::attributes);
        bus.addListener(this::spawnPlacements);
        bus.addListener(this::creativeTabs);
        bus.addListener(this::configLoaded);
        bus.addListener(this::configReloaded);
        // Also migrate the server config once the server has started.
        MinecraftForge.EVENT_BUS.addListener(this::serverStarted);
        // The nested supplier keeps ModConfigScreen from being loaded at all on a dedicated
        // server, where client classes are absent.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> ModConfigScreen::register);
        LOGGER.info("Hamster Mod initialized");
    }

    private void commonSetup(FMLCommonSetupEvent e) {
        // enqueueWork defers network registration to the main thread after the parallel setup
        // phase, instead of running it on a setup worker thread.
        e.enqueueWork(ModNetwork::register);
    }

    // Config file loads and reloads may trigger a server config migration.
    private void configLoaded(ModConfigEvent.Loading e) {
        tryMigrate(e.getConfig());
    }

    private void configReloaded(ModConfigEvent.Reloading e) {
        tryMigrate(e.getConfig());
    }

    // Migrates the server config at server start.
    private void serverStarted(
            net.minecraftforge.event.server.ServerStartedEvent e) {
        try {
            // Only a true result from migrate is logged; a false result passes silently.
            if (ModServerConfig.migrate()) {
                LOGGER.info(
                        "[config] server config migrated to version {} at server start",
                        157);
            }
        } catch (RuntimeException ex) {
            // A failed config upgrade is logged, never rethrown.
            LOGGER.warn("[config] could not upgrade the server config: {}",
                    ex.toString());
        }
    }

    /**
     * Comparing identity against ModServerConfig.SPEC lets client and common config events fall
     * through. When no current server exists, the event is ignored and serverStarted handles the
     * migration. Unlike serverStarted, this path discards the boolean from migrate and names the
     * config file in the warning. Only RuntimeException is caught, so other throwables still reach
     * the event bus.
     */
    private void tryMigrate(ModConfig config) {
        // Only the server config, and only while a server is running.
        if (config.getSpec() == ModServerConfig.SPEC
                && ServerLifecycleHooks.getCurrentServer() != null) {
            try {
                ModServerConfig.migrate();
            } catch (RuntimeException ex) {
                LOGGER.warn("[config] could not upgrade {}: {}",
                        config.getFileName(), ex.toString());
            }
        }
    }

    /**
     * Each entity type listed here gets its attribute set during this event. Types that share a
     * factory share base stats. Editing WarriorHims.createWarriorAttributes changes the warrior,
     * scientist, base guard and army warrior at once, and the tank and helicopter factories
     * likewise drive their army versions.
     */
    private void attributes(EntityAttributeCreationEvent e) {
        e.put(ModEntities.HAMSTER.get(), Hamster.createAttributes().m_22265_());
        e.put(ModEntities.HAMSTER_ROBOT.get(),
                HamsterRobot.createAttributes().m_22265_());
        e.put(ModEntities.SPEAKER_HIMS_ROBOT.get(),
                SpeakerHimsRobot.createAttributes().m_22265_());
        e.put(ModEntities.HAMSTER_HELICOPTER.get(),
                HamsterHelicopter.createAttributes().m_22265_());
        e.put(ModEntities.HAMSTER_TANK.get(),
                HamsterTank.createAttributes().m_22265_());
        e.put(ModEntities.TITAN_ZOMBIE.get(),
                TitanZombie.createAttributes().m_22265_());
        e.put(ModEntities.WARRIOR_HIMS.get(),
                WarriorHims.createWarriorAttributes().m_22265_());
        e.put(ModEntities.KING_ZOMBIE.get(),
                KingZombie.createAttributes().m_22265_());
        e.put(ModEntities.KING_ZOMBIE2.get(),
                KingZombie2.createAttributes().m_22265_());
        // The scientist and the base guard use the Warrior attributes.
        e.put(ModEntities.SCIENTIST_HIMS.get(),
                WarriorHims.createWarriorAttributes().m_22265_());
        e.put(ModEntities.BASE_GUARD.get(),
                WarriorHims.createWarriorAttributes().m_22265_());
        // Both mini robots share the mini attributes.
        e.put(ModEntities.MINI_HAMSTER_ROBOT.get(),
                MiniHamsterRobot.createMiniAttributes().m_22265_());
        e.put(ModEntities.MINI_SPEAKER_HIMS_ROBOT.get(),
                MiniHamsterRobot.createMiniAttributes().m_22265_());
        // Army units reuse the stats of their regular counterparts.
        e.put(ModEntities.ARMY_WARRIOR.get(),
                WarriorHims.createWarriorAttributes().m_22265_());
        e.put(ModEntities.ARMY_TANK.get(),
                HamsterTank.createAttributes().m_22265_());
        e.put(ModEntities.ARMY_HELICOPTER.get(),
                HamsterHelicopter.createAttributes().m_22265_());
    }

    /**
     * REPLACE drops any placement already registered for the hamster type.
     * Hamster::checkHamsterSpawnRules alone then decides natural spawns, on ground, with the
     * surface height taken from a heightmap that skips leaves.
     */
    private void spawnPlacements(SpawnPlacementRegisterEvent e) {
        // Replace the default placement with the hamster's own spawn check.
        e.register(ModEntities.HAMSTER.get(), SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Hamster::checkHamsterSpawnRules,
                SpawnPlacementRegisterEvent.Operation.REPLACE);
    }

    /** Adds the spawn eggs to a vanilla creative tab. */
    private void creativeTabs(BuildCreativeModeTabContentsEvent e) {
        // Only the vanilla tab matching this one key gets the three eggs. The same eggs are also
        // listed in the mod's own tab in ModCreativeTabs, so they appear in both.
        if (e.getTabKey() == CreativeModeTabs.f_256731_) {
            e.accept(ModItems.HAMSTER_SPAWN_EGG);
            e.accept(ModItems.WARRIOR_HIMS_SPAWN_EGG);
            e.accept(ModItems.TITAN_ZOMBIE_SPAWN_EGG);
        }
    }
}
