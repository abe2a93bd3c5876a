/*
 * Checks the mod's client music and looping sounds through the sound manager's Played records,
 * each holding the sound, its start and end ticks, and samples whose [0] is volume and [1] is
 * pitch. Tests boot with CinematicsKit.boot, spawn or ride entities and advance ticks. They then
 * compare volumes, pitches and positions, and ClientMusic.ARBITER.current(), the name of the mod
 * track playing. Boot.stop ends each test.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.melvazo.hamstermod.client.ClientMusic;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Boot;

/** Music (one track of ours at a time, fading out, vanilla silenced) and the looping rotor and flame sounds. */
class MusicTest {
    @TempDir static Path run;

    @AfterEach void stop() { Boot.stop(); }

    /**
     * Returns the volume of sample i; samples are stored in play order, so index size - 1 is the
     * latest.
     */
    private static float volume(SoundManager.Played p, int i) { return p.samples.get(i)[0]; }

    @Test
    void awakeKing2NearDevPlaysTheBossThemeOverVanillaThenFadesOutWhenDevLeaves() throws Exception {
        CinematicsKit.boot(run, "");
        Boot.player.m_150110_().f_35934_ = true;
        // A looping vanilla track on the MUSIC source, started before the King appears, must no
        // longer be playing once the boss theme takes over.
        SoundInstance vanilla = new SimpleSoundInstance(new ResourceLocation("music.game"), SoundSource.MUSIC, 1, 1,
                RandomSource.m_216327_(), true, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        Boot.client.m_91397_().startPlaying(vanilla);
        CinematicsKit.place(ModItems.KING_ZOMBIE2_SPAWN_EGG.get(), 0.5);
        Boot.tick(10);
        SoundManager.Played boss = CinematicsKit.sound("king_zombie2_boss");
        assertNotNull(boss);
        assertEquals("king_zombie2_boss", ClientMusic.ARBITER.current());
        assertFalse(Boot.client.m_91106_().m_120403_(vanilla), "vanilla music silenced");
        // The King stands near z 0.5, so z 150 puts the player about 150 blocks away, beyond the
        // 96-block range.
        Boot.player.m_6021_(0.5, -60, 150); // out of the 96-block range
        Boot.tick(100);
        assertTrue(boss.endTick > 0);
        int n = boss.samples.size();
        // Fade check: the volume 50 samples from the end is below 1, and the one 30 from the end
        // is lower still, so the track ramped down rather than stopping at full volume.
        assertTrue(volume(boss, n - 30) < volume(boss, n - 50) && volume(boss, n - 50) < 1, "faded, not cut");
        assertNull(ClientMusic.ARBITER.current());
    }

    @Test
    void king2BeyondRangePlaysNothingUntilDevComesBack() throws Exception {
        CinematicsKit.boot(run, "");
        Boot.player.m_150110_().f_35934_ = true;
        CinematicsKit.place(ModItems.KING_ZOMBIE2_SPAWN_EGG.get(), 0.5);
        // At 80 blocks nothing plays for 40 ticks; moving to 50 blocks starts the boss theme
        // within 20 ticks, so range is checked while the King is alive, not only at spawn.
        Boot.player.m_6021_(0.5, -60, 80);
        Boot.tick(40);
        assertNull(CinematicsKit.sound("king_zombie2"));
        Boot.player.m_6021_(0.5, -60, 50);
        Boot.tick(20);
        assertNotNull(CinematicsKit.sound("king_zombie2_boss"));
    }

    @Test
    void king2IntroScoreHandsOverToTheArmyThemeOneTrackAtATime() throws Exception {
        CinematicsKit.boot(run, "");
        Boot.player.m_150110_().f_35934_ = true;
        Boot.command("/hamsterrobot king2intro");
        Boot.tick(1);
        assertNotNull(CinematicsKit.sound("king_zombie2_cutscene"));
        // 320 ticks after the intro starts, the army theme must be the current track.
        Boot.tick(320);
        SoundManager.Played army = CinematicsKit.sound("hims_army_extended");
        assertNotNull(army, "a warrior near the awake king");
        assertEquals("hims_army_extended", ClientMusic.ARBITER.current());
        // Every other ticking sound on the mod's music source must have an end tick, and it must
        // end no later than 60 ticks after the army theme started.
        for (SoundManager.Played p : Boot.client.m_91106_().started)
            if (p.sound.m_8070_() == ModSounds.MUSIC_SOURCE && p != army && p.sound instanceof net.minecraft.client.resources.sounds.TickableSoundInstance)
                assertTrue(p.endTick >= 0 && p.endTick <= army.startTick + 60, p + " gave way to the army theme");
    }

    @Test
    void rotorFollowsTheFlyingHelicopterLouderWithSpeedAndWindsDownOnce() throws Exception {
        CinematicsKit.boot(run, "");
        CinematicsKit.place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), 0.5);
        Boot.tick(20);
        // Rotor sounds are found by "bee" in their sound id.
        assertTrue(Boot.client.m_91106_().playing().stream().noneMatch(s -> s.m_7904_().m_135815_().contains("bee")),
                "a parked, empty helicopter is silent");
        HamsterHelicopter h = CinematicsKit.near(HamsterHelicopter.class);
        Boot.client.f_91074_.m_146926_(20);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT); // board
        var keys = Boot.client.keyboardHandler;
        keys.press(GLFW.GLFW_KEY_SPACE);
        Boot.tick(30);
        SoundManager.Played rotor = CinematicsKit.sound("bee.loop");
        float climbing = volume(rotor, rotor.samples.size() - 1);
        keys.press(GLFW.GLFW_KEY_W);
        Boot.tick(30);
        // After 30 ticks of flight the rotor sits 2 blocks above the helicopter's position.
        assertEquals(new Vec3(h.m_20185_(), h.m_20186_() + 2, h.m_20189_()),
                new Vec3(rotor.sound.m_7772_(), rotor.sound.m_7780_(), rotor.sound.m_7778_()));
        assertTrue(volume(rotor, rotor.samples.size() - 1) > climbing, "louder at speed");
        keys.release(GLFW.GLFW_KEY_W);
        keys.release(GLFW.GLFW_KEY_SPACE);
        // G is held until isFlying turns false, for at most 200 ticks, and is then tapped twice to
        // jump out.
        keys.press(GLFW.GLFW_KEY_G);
        for (int t = 0; t < 200 && h.isFlying(); t++) Boot.tick(1);
        keys.release(GLFW.GLFW_KEY_G);
        keys.press(GLFW.GLFW_KEY_G); keys.release(GLFW.GLFW_KEY_G);
        keys.press(GLFW.GLFW_KEY_G); keys.release(GLFW.GLFW_KEY_G); // double tap: jump out
        Boot.tick(1);
        assertNull(Boot.player.m_20202_());
        int out = rotor.samples.size();
        Boot.tick(60);
        // Once the player is out, the rotor must end within 17 new samples with its pitch falling,
        // and the same Played record proves it was not started again.
        assertTrue(rotor.endTick > 0 && rotor.samples.size() - out <= 17, "wound down in 15 ticks");
        assertTrue(rotor.samples.get(rotor.samples.size() - 2)[1] < rotor.samples.get(out)[1], "pitch winds down");
        assertSame(rotor, CinematicsKit.sound("bee.loop"), "not restarted once parked");
    }

    @Test
    void coreFlameSoundStaysOnTheCoreWhileItFlamesThenFadesOut() throws Exception {
        CinematicsKit.boot(run, "");
        HamsterRobot r = CinematicsKit.driveRobot();
        CinematicsKit.useSlot(GLFW.GLFW_KEY_7);
        Boot.tick(50);
        SoundManager.Played loop = null;
        // Keeps the last looping core_flame record started.
        for (SoundManager.Played p : Boot.client.m_91106_().started)
            if (p.sound.m_7904_().m_135815_().equals("core_flame") && p.sound.isLooping()) loop = p;
        assertNotNull(loop, "the flame loop plays");
        // The client's copy of the robot, found by the server robot's id, gives the core position
        // that the sound must follow.
        HamsterRobot cr = (HamsterRobot) Boot.client.f_91073_.m_6815_(r.m_19879_());
        assertEquals(cr.corePos(), new Vec3(loop.sound.m_7772_(), loop.sound.m_7780_(), loop.sound.m_7778_()));
        // 2.2 is the flame loop's full volume, compared within 1e-4.
        assertEquals(2.2f, volume(loop, loop.samples.size() - 1), 1e-4);
        while (r.isFlaming()) Boot.tick(1);
        // 30 ticks after flaming stops, the loop must have ended, with volume falling below 2.2
        // across its last five samples.
        Boot.tick(30);
        int n = loop.samples.size();
        assertTrue(loop.endTick > 0 && volume(loop, n - 1) < volume(loop, n - 5) && volume(loop, n - 5) < 2.2f);
    }
}
