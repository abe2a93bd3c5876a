package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.melvazo.hamstermod.client.ClientFx152;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.entity.HamsterRobot;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Boot;

/** Client effects driven by their packets and synched state: particles and quads reach the stand-in's level and buffers. */
class EffectsTest {
    @TempDir static Path run;

    @AfterEach void stop() {
        Boot.client.f_91066_.m_231929_().m_231514_(ParticleStatus.ALL);
        Boot.stop();
    }

    private static final ResourceLocation BLOCKS = new ResourceLocation("textures/atlas/blocks.png");

    /** The core flame (100 ticks) on a Titan Zombie ahead; returns the client's own blue flames over the 30 ticks after. */
    private static int coreFlameOnATitan(ParticleStatus setting) throws Exception {
        CinematicsKit.boot(run, "");
        Boot.client.f_91066_.m_231929_().m_231514_(setting);
        CinematicsKit.place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), 5);
        CinematicsKit.driveRobot();
        Boot.client.f_91074_.m_146926_(20);
        CinematicsKit.useSlot(GLFW.GLFW_KEY_7);
        Boot.tick(100);
        int before = flames();
        Boot.tick(30);
        return flames() - before;
    }

    private static int flames() {
        return Boot.client.particleEngine.count(ParticleTypes.f_123745_) + Boot.client.particleEngine.count(ParticleTypes.f_123746_);
    }

    @Test
    void coreFlameSetsItsTargetBurningBlueWithFlamesAndASoulFireWrapUntilItGoesOut() throws Exception {
        int own = coreFlameOnATitan(ParticleStatus.ALL);
        TitanZombie titan = (TitanZombie) Boot.client.f_91073_.m_6815_(CinematicsKit.near(TitanZombie.class).m_19879_());
        assertTrue(ClientFx152.isBlueBurning(titan));
        assertTrue(own > 35, "client flames " + own); // 1.6 a tick
        assertEquals(24, Boot.client.m_91269_().m_110104_().verticesByTexture().get(BLOCKS), "soul-fire quads up the titan");
        Boot.tick(40);
        assertFalse(ClientFx152.isBlueBurning(titan));
        assertNull(Boot.client.m_91269_().m_110104_().verticesByTexture().get(BLOCKS));
    }

    @Test
    void decreasedParticleSettingThinsTheClientFlames() throws Exception {
        int own = coreFlameOnATitan(ParticleStatus.DECREASED);
        assertTrue(own > 0 && own < 25, "client flames " + own); // 0.45 of them, less the third vanilla drops
    }

    @Test
    void coreSacrificeShowsPlumesRingsAndTheBlastWithTheJetLoopFollowingTheFlight() throws Exception {
        CinematicsKit.boot(run, "");
        CinematicsKit.place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), 5);
        HamsterRobot r = CinematicsKit.driveRobot();
        CinematicsKit.useSlot(GLFW.GLFW_KEY_EQUAL); // slot 12: Core Sacrifice, pressed twice to confirm
        Boot.tick(1);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Map<String, Long> most = new HashMap<>();
        boolean loopWhileFlying = true;
        for (int t = 0; t < 320; t++) {
            Boot.tick(1);
            Boot.client.m_91269_().m_110104_().verticesByTexture()
                    .forEach((k, v) -> most.merge(k.m_135815_().replaceAll(".*/", ""), v, Math::max));
            SoundManager.Played loop = CinematicsKit.sound("jetpack_loop");
            if (r.jetpackLit()) loopWhileFlying &= loop != null && Boot.client.m_91106_().m_120403_(loop.sound);
        }
        assertTrue(most.getOrDefault("jet_plume.png", 0L) > 0, "plumes " + most);
        assertTrue(most.getOrDefault("shock_ring.png", 0L) >= 192, "rings " + most);
        assertTrue(most.getOrDefault("blast_fireball.png", 0L) > 1000, "fireballs " + most);
        assertTrue(loopWhileFlying);
        assertTrue(CinematicsKit.sound("jetpack_loop").endTick > 0, "the jet loop stops after landing");
        assertTrue(Boot.client.particleEngine.count(ParticleTypes.f_123777_) > 0); // dust on the ground
    }
}
