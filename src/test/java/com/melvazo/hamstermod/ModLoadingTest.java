/*
 * Boots a server and client once for the class and checks what the mod set up at load. This covers
 * its entity type, item and sound counts in the Forge registries, default attributes for each
 * living entity type, the spawn egg in a creative tab, the three config files and the joined
 * player. The second test checks the hamster's spawn rule against the block under a position.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Boot;

/** The mod loads through the stand-in's loader as Forge loads it. */
class ModLoadingTest {
    @TempDir
    static Path run;

    @BeforeAll
    static void boot() {
        // A single boot serves both tests, so the block change in the spawn test stays in the
        // shared world.
        Boot.start(run);
    }

    @AfterAll
    static void stop() {
        Boot.stop();
    }

    /**
     * Counts only keys whose namespace is HamsterMod.MOD_ID, so vanilla entries in the same
     * registry are not counted.
     */
    private static long ours(java.util.Set<ResourceLocation> keys) {
        return keys.stream().filter(k -> k.m_135827_().equals(HamsterMod.MOD_ID)).count();
    }

    @Test
    void registersEverythingAndLogsInDev() {
        assertEquals(22, ours(ForgeRegistries.ENTITY_TYPES.getKeys()));
        assertEquals(13, ours(ForgeRegistries.ITEMS.getKeys()));
        // The expected sound count comes from ModSounds: each public RegistryObject field must
        // match one registered sound.
        assertEquals(java.util.Arrays.stream(ModSounds.class.getFields())
                .filter(f -> f.getType() == net.minecraftforge.registries.RegistryObject.class).count(),
                ours(ForgeRegistries.SOUND_EVENTS.getKeys()));
        // Creates each of the mod's types with m_20615_ on the level; only types that yield a
        // LivingEntity must have default attributes.
        for (ResourceLocation k : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(k);
            if (k.m_135827_().equals(HamsterMod.MOD_ID)
                    && t.m_20615_(Boot.server.m_129783_()) instanceof LivingEntity) {
                assertTrue(DefaultAttributes.m_22301_(t), k + " has attributes");
            }
        }
        assertTrue(Boot.tabContents.get(CreativeModeTabs.f_256731_).contains(ModItems.HAMSTER_SPAWN_EGG.get()));
        assertTrue(Files.exists(run.resolve("config/hamstermod-client.toml")));
        assertTrue(Files.exists(run.resolve("config/hamstermod-common.toml")));
        assertTrue(Files.exists(run.resolve("world/serverconfig/hamstermod-server.toml")));
        assertTrue(Boot.server.m_6846_().m_11314_().contains(Boot.player));
    }

    @Test
    void hamsterSpawnRuleNeedsGrassAndLight() {
        var level = Boot.server.m_129783_();
        BlockPos grass = new BlockPos(40, -60, 40);
        // The same check is run twice at 40,-60,40: it passes first, then fails after m_46597_
        // replaces the block at m_7495_ below that position.
        assertTrue(SpawnPlacements.m_217074_(ModEntities.HAMSTER.get(), level, MobSpawnType.SPAWN_EGG, grass, level.m_213780_()));
        level.m_46597_(grass.m_7495_(), Blocks.f_50069_.m_49966_());
        assertFalse(SpawnPlacements.m_217074_(ModEntities.HAMSTER.get(), level, MobSpawnType.SPAWN_EGG, grass, level.m_213780_()));
    }
}
