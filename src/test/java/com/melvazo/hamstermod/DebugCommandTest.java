package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.melvazo.hamstermod.client.QteClient;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.event.King2Army;
import com.melvazo.hamstermod.event.King2Qte;
import com.melvazo.hamstermod.network.LaserBeamPacket;

import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.util.FakePlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** /hamsterrobot, typed by Dev: each subcommand does its job and says so; refusals say why. */
class DebugCommandTest {
    /**
     * Shared directory; each test boots through ScenesKit.boot with its own extra config lines,
     * and stop runs after each one.
     */
    @TempDir
    static Path run;

    @AfterEach
    void stop() {
        ScenesKit.stop();
    }

    private static HamsterRobot robot(double x, double z) {
        return ScenesKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, x, z);
    }

    @Test
    void refusedWithoutConfigOrPermission() throws Exception {
        // With the config off the command is not there at all, so the standard Brigadier reply
        // comes back.
        ScenesKit.boot(run, "enableDebugCommand = false\n");
        assertEquals(0, Boot.command("/hamsterrobot debug"));
        assertTrue(ScenesKit.said().contains("Unknown or incomplete command"));
        // Switched on at runtime with no restart; from then on permission decides: level 0 is
        // refused, level 4 accepted.
        ModServerConfig.ENABLE_DEBUG_COMMAND.set(true);
        Boot.player.setPermissionLevel(0);
        assertEquals(0, Boot.command("/hamsterrobot king"));
        Boot.player.setPermissionLevel(4);
        assertEquals(1, Boot.command("/hamsterrobot king"));
    }

    @Test
    void debugGrabsShouldersAndPutsDownThePig() throws Exception {
        ScenesKit.boot(run, "");
        assertEquals(1, Boot.command("/hamsterrobot debug"));
        // 165 ticks cover the whole scripted debug run; each step's line is checked separately.
        Boot.tick(165);
        String s = ScenesKit.said();
        for (String line : new String[] {"board: true", "held = Pig", "shoulder = Pig, held = none",
                "held = Pig, shoulder = none", "after put-down: held = none, pig riding = false"})
            assertTrue(s.contains("[Dev] [robot-debug] " + line), line + " in\n" + s);
        assertTrue(Boot.player.m_20202_() instanceof HamsterRobot);
        assertEquals(1, Boot.command("/hamsterrobot debug"));
        Boot.tick(20);
        ScenesKit.restart(); // Dev leaves: the steps still due are dropped
        // The 20 ticks already run plus these 160 exceed the 165 the sequence needs, so any step
        // left would have spoken.
        Boot.tick(160);
        assertFalse(ScenesKit.said().contains("held ="));
    }

    @Test
    void boardUpgradeRageAndUseSlots() throws Exception {
        ScenesKit.boot(run, "");
        // No robot yet: both are refused with "No robot nearby".
        assertEquals(0, Boot.command("/hamsterrobot board"));
        assertEquals(0, Boot.command("/hamsterrobot upgrade"));
        assertTrue(ScenesKit.said().contains("[Dev] No robot nearby."));
        HamsterRobot r = robot(10, 10);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        assertEquals(r, Boot.player.m_20202_());
        assertEquals(1, Boot.command("/hamsterrobot upgrade"));
        assertTrue(r.isUpgraded());
        assertEquals(1, Boot.command("/hamsterrobot rage"));
        assertTrue(r.isRaging());
        // 13 passes the argument bound (at most 14) but this robot has 12 slots, so the command
        // refuses it; 15 fails Brigadier's own integer check.
        assertEquals(0, Boot.command("/hamsterrobot use 13"));
        assertEquals(0, Boot.command("/hamsterrobot use 15"));
        assertEquals(1, Boot.command("/hamsterrobot use 3"));
        String s = ScenesKit.said();
        assertTrue(s.contains("slot 13 does not exist on this robot (1-12)"), s);
        assertTrue(s.contains("Integer must not be more than 14, found 15"), s);
        assertTrue(s.contains("[robot-debug] slot 3 used"), s);
    }

    @Test
    void pilotUseFiresAtTheNearestMonsterAndTheTestPilotLeavesOnTime() throws Exception {
        ScenesKit.boot(run, "");
        assertEquals(0, Boot.command("/hamsterrobot pilotuse 3"));
        assertTrue(ScenesKit.said().contains("no free robot nearby"));
        HamsterRobot r = robot(10, 10);
        Zombie z = ScenesTest.zombie(10.5, 20);
        z.m_21557_(true); // stands where the pilot aimed while the laser charges
        // Dev at 4,4 is close enough to the robot at 10,10 to count as nearby.
        Boot.player.m_6021_(4, -60, 4);
        float hp = z.m_21223_();
        assertEquals(1, Boot.command("/hamsterrobot pilotuse 3"));
        assertTrue(ScenesKit.said().contains("test pilot pressed slot 3 at Zombie: used"));
        assertTrue(r.getDriver() instanceof FakePlayer);
        // Up to 80 ticks for the arm laser to charge and land.
        for (int i = 0; i < 80 && z.m_21223_() >= hp; i++) Boot.tick(1);
        assertTrue(z.m_21223_() < hp, "zombie hit by the arm laser");
        // The beam must show up as vertices drawn with a LaserBeamPacket texture in the client's
        // buffers this frame.
        assertTrue(Boot.client.m_91269_().m_110104_().verticesByTexture().entrySet().stream().anyMatch(en -> en.getValue() > 0
                && java.util.Arrays.stream(LaserBeamPacket.TEXTURES).anyMatch(t -> en.getKey().m_135815_().contains(t))),
                "LaserBeamPacket: the client drew the beam this frame");
        Boot.tick(280);
        assertNull(r.getDriver());
        assertEquals(1, Boot.command("/hamsterrobot pilotuse 3"));
        // Stopping with a test pilot seated must still leave the robot without a driver.
        Boot.stop(); // the server stops with a test pilot seated
        assertNull(r.getDriver());
    }

    @Test
    void kingEndingIntroAndFinish() throws Exception {
        ScenesKit.boot(run, "");
        assertEquals(0, Boot.command("/hamsterrobot ending"));
        assertEquals(0, Boot.command("/hamsterrobot king2finish"));
        String s = ScenesKit.said();
        assertTrue(s.contains("[robot-debug] no king") && s.contains("no King Zombie 2.0 nearby"), s);
        assertEquals(1, Boot.command("/hamsterrobot king"));
        assertEquals(1, Boot.command("/hamsterrobot ending")); // the lethal hit reveals a clone: King Zombie 2.0 intro
        assertTrue(ScenesKit.said().contains("king ending: false"));
        // TAP entries read number@tick:text, as the checks below show; 330 ticks cover the awake
        // entry at 326.
        assertEquals(List.of("9@0:start viewers=1"), ScenesKit.TAP);
        Boot.tick(330);
        assertTrue(ScenesKit.TAP.contains("9@326:awake"), ScenesKit.TAP.toString());
        // Eight tagged mobs within 96 blocks: 6 warriors and 2 tanks.
        assertEquals(8, ScenesKit.level().m_45976_(net.minecraft.world.entity.Mob.class, Boot.player.m_20191_().m_82400_(96))
                .stream().filter(m -> m.m_19880_().contains(King2Army.TAG)).count(), "King2Army: 6 warriors, 2 tanks");
        KingZombie2 k2 = ScenesKit.level().m_45976_(KingZombie2.class, Boot.player.m_20191_().m_82400_(48)).get(0);
        assertEquals(1, Boot.command("/hamsterrobot king2finish"));
        // 490 ticks cover the end entry at 480.
        Boot.tick(490);
        assertFalse(k2.m_6084_());
        assertTrue(ScenesKit.TAP.contains("10@480:end"), ScenesKit.TAP.toString());
        assertEquals(1, Boot.command("/hamsterrobot king2intro"));
        assertTrue(ScenesKit.TAP.get(ScenesKit.TAP.size() - 1).startsWith("9@0:start"));
    }

    @Test
    void king2QteJudgesThePressAndTheTimeout() throws Exception {
        ScenesKit.boot(run, "");
        // Key 0 is forced so the test knows to press W; it goes back to -1 at the end.
        King2Qte.testForceKey = 0; // "W"
        assertEquals(1, Boot.command("/hamsterrobot king2qte"));
        Boot.tick(2);
        assertTrue(QteClient.active(), "QtePacket shows the prompt");
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_W);
        Boot.tick(2);
        assertTrue(ScenesKit.said().contains("[robot-debug] qte hit"));
        assertEquals(1, Boot.command("/hamsterrobot king2qte"));
        // With no key pressed, 25 ticks must be enough for the prompt to run out and judge a miss.
        Boot.tick(25);
        assertTrue(ScenesKit.said().contains("[robot-debug] qte miss"));
        King2Qte.testForceKey = -1;
    }

    @Test
    void coreFlameAndSpeakerBlastSeatTestPilots() throws Exception {
        ScenesKit.boot(run, "");
        assertEquals(0, Boot.command("/hamsterrobot coreflame"));
        assertEquals(0, Boot.command("/hamsterrobot speakerblast"));
        String s = ScenesKit.said();
        assertTrue(s.contains("no free Hamster Robot nearby") && s.contains("no active speaker robot"), s);
        HamsterRobot r = robot(10, 10);
        assertEquals(1, Boot.command("/hamsterrobot coreflame"));
        assertTrue(r.getDriver() instanceof FakePlayer);
        // 300 ticks are enough for the test pilot to leave.
        Boot.tick(300);
        assertNull(r.getDriver());
        SpeakerHimsRobot sp = ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 30, 30);
        assertEquals(1, Boot.command("/hamsterrobot speakerblast"));
        assertTrue(ScenesKit.said().contains("Final Core Blast charging (test pilot)"));
        assertNotNull(sp.getDriver());
    }

    @Test
    void musicAndTheRefusedMemoryAndHandshake() throws Exception {
        ScenesKit.boot(run, "");
        assertEquals(1, Boot.command("/hamsterrobot music"));
        // Refused until the chain is complete: no robot, then piloting with no partner, then a
        // speaker robot 3 blocks away lets the handshake start.
        assertEquals(0, Boot.command("/hamsterrobot memory"));
        assertEquals(0, Boot.command("/hamsterrobot handshake"));
        HamsterRobot r = robot(10, 10);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        assertEquals(0, Boot.command("/hamsterrobot handshake"));
        ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 13, 10);
        Boot.player.m_6021_(r.m_20185_(), -60, r.m_20189_() - 1);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        assertEquals(1, Boot.command("/hamsterrobot handshake"));
        String s = ScenesKit.said();
        assertTrue(s.contains("playing hamstermod:battle_music") && s.contains("[robot-debug] no robot")
                && s.contains("handshake NOT_PILOT") && s.contains("handshake NO_PARTNER") && s.contains("handshake STARTED"), s);
    }
}
