package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Map;

import com.melvazo.hamstermod.client.ClientFx152;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.event.HandshakeStrike;
import net.minecraft.client.ParticleStatus;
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

    /**
     * Put the particle setting back to ALL before stopping. The options outlive the client, so a
     * test that thinned the particles would otherwise pass that setting on to the next test.
     */
    @AfterEach void stop() {
        Boot.client.f_91066_.m_231929_().m_231514_(ParticleStatus.ALL);
        Boot.stop();
    }

    private static final ResourceLocation BLOCKS = new ResourceLocation("textures/atlas/blocks.png");
    private static final ResourceLocation ROBOT = new ResourceLocation("hamstermod", "textures/entity/hamster_robot.png");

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

    /**
     * Both particle types count as flames.
     */
    private static int flames() {
        return Boot.client.particleEngine.count(ParticleTypes.f_123745_) + Boot.client.particleEngine.count(ParticleTypes.f_123746_);
    }

    @Test
    void coreFlameSetsItsTargetBurningBlueWithFlamesAndASoulFireWrapUntilItGoesOut() throws Exception {
        int own = coreFlameOnATitan(ParticleStatus.ALL);
        TitanZombie titan = (TitanZombie) Boot.client.f_91073_.m_6815_(CinematicsKit.near(TitanZombie.class).m_19879_());
        assertTrue(ClientFx152.isBlueBurning(titan));
        // At 1.6 a tick, 30 ticks give about 48, so 35 leaves room for particles that die inside
        // the window.
        assertTrue(own > 35, "client flames " + own); // 1.6 a tick
        // The check is an exact equality, so any other block-atlas draw in view would break it.
        assertEquals(24, Boot.client.m_91269_().m_110104_().verticesByTexture().get(BLOCKS), "soul-fire quads up the titan");
        Boot.tick(40);
        assertFalse(ClientFx152.isBlueBurning(titan));
        // Null rather than zero: once nothing is drawn with that texture, the map has no entry for
        // it.
        assertNull(Boot.client.m_91269_().m_110104_().verticesByTexture().get(BLOCKS));
    }

    @Test
    void decreasedParticleSettingThinsTheClientFlames() throws Exception {
        int own = coreFlameOnATitan(ParticleStatus.DECREASED);
        // About 48 × 0.45 ≈ 22 before vanilla's own thinning removes a third, so the count stays
        // well under 25 but above zero.
        assertTrue(own > 0 && own < 25, "client flames " + own); // 0.45 of them, less the third vanilla drops
    }

    @Test
    void meteorSmashOnTheEqualsKeyEndsInTheImpactBlastAndItsSound() throws Exception {
        CinematicsKit.boot(run, "");
        CinematicsKit.place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), 5);
        CinematicsKit.driveRobot();
        CinematicsKit.useSlot(GLFW.GLFW_KEY_EQUAL); // slot 12: Meteor Smash
        // withArm and without keep the robot's vertex count from the latest tick with and without
        // a torn arm. The 430 ticks cover the whole smash.
        long fireballs = 0, withArm = 0, without = 0;
        int tornArms = 0;
        for (int t = 0; t < 430; t++) {
            Boot.tick(1);
            // A running maximum, because the torn arm may already be gone by the last tick.
            tornArms = Math.max(tornArms, com.melvazo.hamstermod.client.TornArmFx.count());
            long robot = Boot.client.m_91269_().m_110104_().verticesByTexture().getOrDefault(ROBOT, 0L);
            if (com.melvazo.hamstermod.client.TornArmFx.count() == 1) withArm = robot; else without = robot;
            // Peak over the run of every texture ending in blast_fireball.png, summed together.
            fireballs = Math.max(fireballs, Boot.client.m_91269_().m_110104_().verticesByTexture().entrySet().stream()
                    .filter(e -> e.getKey().m_135815_().endsWith("blast_fireball.png")).mapToLong(Map.Entry::getValue).sum());
        }
        assertTrue(fireballs > 1000, "fireballs " + fireballs);
        assertEquals(1, tornArms, "the third smash tears the robot's arm off on the client");
        assertEquals(48, withArm - without, "the flying arm's two cubes drawn at AFTER_ENTITIES, the robot's left one gone");
        assertNotNull(CinematicsKit.sound("meteor_impact"));
    }

    @Test
    void handshakeLaserDrawsItsStripsAndOrbsFromTheFireTickForItsLaserTicks() throws Exception {
        CinematicsKit.boot(run, "");
        CinematicsKit.place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), 12);
        CinematicsKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), 1); // Dev's Speaker, 3 blocks from the robot
        CinematicsKit.driveRobot();
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_H);
        Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_H);
        // One entry per tick, so index t holds what was drawn after tick t + 1.
        java.util.List<Long> drawn = new java.util.ArrayList<>();
        for (int t = 0; t < 1000; t++) {
            Boot.tick(1);
            drawn.add(Boot.client.m_91269_().m_110104_().vertices(net.minecraft.client.renderer.RenderType.m_110502_()));
        }
        // the strike starts on the tick after the key; 3 strips and 3 two-quad orbs, in both windings
        assertEquals(HandshakeStrike.T_FIRE + 1, drawn.indexOf(72L));
        assertEquals(HandshakeStrike.LASER_TICKS - 1, drawn.stream().filter(v -> v > 0).count());
        // At 4 vertices a quad, in both windings: the orbs give 3 × 2 quads × 2 × 4 = 48. The
        // strips add 3 × 2 × 4 = 24, for 72.
        assertEquals(java.util.Set.of(0L, 48L, 72L), new java.util.HashSet<>(drawn), "the strips fade out before the orbs");
    }
}
