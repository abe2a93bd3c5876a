/*
 * Each test boots a fresh server through ScenesKit and sets off a scripted scene the way Dev
 * would, with a right-click, a robot slot key, the H key or a kill. It then compares the Scenes160
 * tap list, whose entries read "scene@tick:event", against the expected sequence. Vehicles are
 * placed and boarded through drive, targets are zombies spawned at ground height facing -z, and
 * playOut ticks until the newest tap entry is an end. Refusals are checked in the text printed for
 * Dev, which ScenesKit captures from standard output.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.melvazo.hamstermod.client.LazerSelectClient;
import com.melvazo.hamstermod.client.MeteorSetFx;
import com.melvazo.hamstermod.client.Scene160Client;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.ScientistHims;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.MeteorSet;
import com.melvazo.hamstermod.event.Scenes160;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** The 1.6 scenes, started as Dev starts them (a right-click, a robot slot key, the H key, a death): each plays its
 *  events (Scenes160.tap), hurts its target, and refuses with the reason told to Dev. */
class ScenesTest {
    /**
     * Shared by the whole class. ScenesKit.boot gives each test its own numbered run directory
     * beneath it, so worlds do not carry over between tests.
     */
    @TempDir
    static Path run;

    @BeforeEach
    void boot() throws Exception {
        // An empty [general] section still switches enableDebugCommand on, which the /hamsterrobot
        // board and king2intro commands below need.
        ScenesKit.boot(run, "");
    }

    @AfterEach
    void stop() {
        ScenesKit.stop();
    }

    static Zombie zombie(double x, double z) {
        Zombie zz = EntityType.f_20501_.m_20615_(ScenesKit.level());
        // Stands the zombie on the ground at y -60 with yaw 180, so it faces -z, back toward a
        // robot placed facing +z.
        zz.m_7678_(x, -60, z, 180, 0);
        ScenesKit.level().m_7967_(zz);
        return zz;
    }

    /** Ticks until the last scene event is its end (and the client camera has faded out). */
    static void playOut() {
        // Waits in steps of 20 ticks, up to 40 steps or 800 ticks, for an entry ending in ":end".
        // It then waits 20 more ticks for the client fade. The tap list must already hold an
        // entry, or reading its last element throws.
        for (int i = 0; i < 40 && !ScenesKit.TAP.get(ScenesKit.TAP.size() - 1).endsWith(":end"); i++) Boot.tick(20);
        Boot.tick(20);
    }

    /** Places the robot, boards it with /hamsterrobot board and lets the client see the ride. */
    static <T extends HamsterRobot> T drive(net.minecraft.world.item.Item item, Class<T> type, double x, double z) {
        // ScenesKit.place first dismounts Dev, so drive also works while Dev is riding an earlier
        // robot.
        T r = ScenesKit.place(item, type, x, z);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        Boot.tick(1);
        return r;
    }

    @Test
    void scientistGiftOnceAndSkippable() {
        ScientistHims sci = ScenesKit.level().m_45976_(ScientistHims.class, Boot.player.m_20191_().m_82400_(200)).get(0);
        ScenesKit.rightClick(sci);
        // The right-click alone starts scene 1 at tick 0, and Dev is its only viewer.
        assertEquals(List.of("1@0:start viewers=1"), ScenesKit.TAP);
        Boot.tick(20);
        assertTrue(Scene160Client.active(), "Scene160Packet reached the client");
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_SHIFT); // sneak skips the cinematic
        Boot.tick(2);
        Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_LEFT_SHIFT);
        // The second entry must be the skip, credited to Dev, so sneaking ends the cinematic
        // early.
        assertTrue(ScenesKit.TAP.get(1).endsWith(":skip Dev"), ScenesKit.TAP.toString());
        playOut();
        // Even after the skip, the tick-60 robot event is still recorded and the gift mini still
        // appears beside the scientist.
        assertTrue(ScenesKit.TAP.contains("1@60:robot"));
        MiniHamsterRobot gift = ScenesKit.level().m_45976_(MiniHamsterRobot.class, sci.m_20191_().m_82400_(8)).get(0);
        assertEquals(Boot.player.m_20148_(), gift.getOwner());
        assertTrue(ScenesKit.said().contains("[Dev] You received a mini robot!"));
        ScenesKit.rightClick(sci);
        // A second right-click is refused with an action-bar message instead of a second gift.
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] You already got a gift."));
    }

    @Test
    void miniBurnWithItsRefusalsAndClingFromTheSlotKeys() {
        ModServerConfig.MINI_BURN_DAMAGE.set(9.0);
        MiniHamsterRobot m = drive(ModItems.MINI_HAMSTER_ROBOT_ITEM.get(), MiniHamsterRobot.class, 0, 0);
        // With no zombie around, the burn slot is refused before any scene starts.
        ScenesKit.useSlot(11);
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] No target in range."));
        Zombie z = zombie(0.5, 3);
        // The total sits in a one-element array so the listener lambda can add to it.
        float[] burnt = {0};
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.living.LivingDamageEvent e) -> {
            // Only damage to this zombie of the CORE_SACRIFICE type counts, which separates the
            // burn from any other hit.
            if (e.getEntity() == z && e.getSource().m_276093_(ModDamageTypes.CORE_SACRIFICE)) burnt[0] += e.getAmount();
        });
        ScenesKit.useSlot(11);
        // While the scene runs, the mini is locked to it. playOut then lets the scene release it.
        assertTrue(Scenes160.locks(m));
        playOut();
        assertFalse(Scenes160.locks(m), "the scene frees its actors");
        assertEquals(List.of("2@0:start viewers=1", "2@0:dash", "2@30:grab", "2@40:burn", "2@130:release", "2@160:end"), ScenesKit.TAP);
        assertEquals(9, burnt[0], 0.01, "9 hits of 1, armour ignored");
        // A fresh target is spawned so the next press gets past the range check and reaches the
        // cooldown refusal.
        zombie(m.m_20185_(), m.m_20189_() + 3);
        assertEquals(m, Boot.player.m_20202_(), "the scene gives the mini back to its pilot");
        ScenesKit.useSlot(11);
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] Ready in"));
        ModServerConfig.MINI_BURN_ENABLED.set(false);
        ScenesKit.useSlot(11);
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] This move is disabled."));
        ScenesKit.TAP.clear();
        Boot.player.m_8127_();
        // A second mini at x 30 starts scene 3, and the zombie 15 blocks ahead is still caught by
        // its boom.
        drive(ModItems.MINI_HAMSTER_ROBOT_ITEM.get(), MiniHamsterRobot.class, 30, 0);
        Zombie far = zombie(30.5, 15);
        ScenesKit.useSlot(12);
        playOut();
        assertTrue(ScenesKit.TAP.contains("3@100:boom hits=1"), ScenesKit.TAP.toString());
        assertFalse(far.m_6084_());
    }

    @Test
    void miniSpeakerPinFromItsSlot() {
        drive(ModItems.MINI_SPEAKER_HIMS_ITEM.get(), MiniSpeakerHimsRobot.class, 0, 30);
        ScenesKit.useSlot(11);
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] No target to pin."));
        Zombie z = zombie(0.5, 38);
        ScenesKit.useSlot(11);
        playOut();
        // Scene 6 runs dash, grab, pin, charge, laser and release in this order, finishing at tick
        // 175.
        assertEquals(List.of("6@0:start viewers=1", "6@0:dash", "6@25:grab", "6@42:pin", "6@44:charge", "6@58:laser",
                "6@158:release", "6@175:end"), ScenesKit.TAP);
        assertFalse(z.m_6084_());
    }

    @Test
    void lazerAsksForAPartnerThenLetsTheDriverClickATarget() {
        MiniHamsterRobot m = drive(ModItems.MINI_HAMSTER_ROBOT_ITEM.get(), MiniHamsterRobot.class, 0, 0);
        ScenesKit.key(GLFW.GLFW_KEY_H);
        // Pressing H with no partner robot within 12 blocks is refused.
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] No partner robot within 12 blocks."));
        // The partner is placed 6 blocks away, inside the 12-block limit. Placing moves and
        // dismounts Dev, so the next lines walk Dev back to the mini and board it again.
        ScenesKit.place(ModItems.MINI_SPEAKER_HIMS_ITEM.get(), MiniSpeakerHimsRobot.class, 6, 0);
        Boot.player.m_6021_(m.m_20185_(), -60, m.m_20189_() - 1);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        Boot.tick(1);
        Zombie z = zombie(1.5, 14);
        ScenesKit.key(GLFW.GLFW_KEY_H);
        // H now opens target selection on both sides: the server records it under Dev's id and the
        // client shows it.
        assertTrue(Scenes160.LAZER_SELECT.containsKey(Boot.player.m_20148_()));
        assertTrue(LazerSelectClient.active());
        ScenesKit.aim(z);
        // A left-click while aiming at the zombie chooses it as the target and starts scene 8.
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        Boot.tick(1);
        playOut();
        // tapped only checks that these entries are present, so other entries in between do not
        // fail the test.
        ScenesKit.tapped("8@0:start viewers=1", "8@125:throw", "8@150:impact hits=1", "8@240:end");
        assertFalse(z.m_6084_());
    }

    @Test
    void mothershipStrikeFromTheSpeakerBackspaceSlot() {
        drive(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, -30, 0);
        Zombie z = zombie(-29.5, 20);
        ScenesKit.useSlot(13);
        playOut();
        ScenesKit.tapped("5@0:start viewers=1", "5@20:helis 4", "5@110:ship", "5@360:end");
        // Only the start of the fire entry is matched, and it must report damage 20.0 at tick 260.
        assertTrue(ScenesKit.TAP.stream().anyMatch(s -> s.startsWith("5@260:fire dmg=20.0")));
        assertFalse(z.m_6084_());
        // Once the strike ends, no StrikeCraft remains within 200 blocks of Dev.
        assertTrue(ScenesKit.level().m_45976_(StrikeCraft.class,
                Boot.player.m_20191_().m_82400_(200)).isEmpty(), "the strike craft left");
    }

    @Test
    void meteorSmashFromTheEqualsSlotBreaksTheRobotThenItsRepairUpgradesIt() {
        HamsterRobot r = drive(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, 40, 40);
        ScenesKit.useSlot(12);
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] No target in range."));
        Zombie z = zombie(40.5, 55);
        ScenesKit.useSlot(12);
        Boot.tick(1);
        // A second start while the meteor scene is running returns BUSY.
        assertEquals(Scenes160.Result.BUSY, Scenes160.startMeteor(r, Boot.player));
        Boot.tick(100); // the mountain set is raised high above the drop point (MeteorSet) and built on the client
        // The mountain set's y coordinate in the tick-90 entry must equal MeteorSet.originY for
        // -60 and 320.
        assertTrue(ScenesKit.TAP.stream().anyMatch(s -> s.startsWith("4@90:mountain set at (") && s.contains(", "
                + MeteorSet.originY(-60, 320) + ", ")), ScenesKit.TAP.toString());
        assertTrue(MeteorSetFx.active());
        // Positions are compared after removing duplicates. The client's block count plus the
        // blocks the robot carved must equal the set's distinct positions.
        assertEquals(MeteorSet.blocks().stream().map(b -> List.of(b[0], b[1], b[2])).distinct().count(),
                MeteorSetFx.blockCount()
                + MeteorSetFx.carved(), "every block of the set, less those the robot carved");
        playOut();
        // The energy falls from 75 to 25 across the smashes, then come the dive, the crew of 3 and
        // the end at tick 520.
        ScenesKit.tapped("4@174:smash1 energy=75", "4@254:smash3 energy=25", "4@370:dive",
                "4@460:crew 3", "4@520:end");
        assertFalse(z.m_6084_());
        // The smash leaves the robot both broken and damaged until the crew repairs it.
        assertTrue(r.isBroken() && r.isDamaged());
        // the crew's repair (meteorSmashRepairTicks) mends and upgrades it, Dev near gets the upgrade advancement
        Boot.player.m_6021_(r.m_20185_(), r.m_20186_(), r.m_20189_() - 3);
        // 1200 ticks, or 60 seconds, is long enough for the crew's repair to finish.
        Boot.tick(1200);
        assertFalse(r.isBroken() || r.isDamaged());
        assertTrue(r.isUpgraded());
        assertTrue(ScenesKit.said().contains("[Dev] Dev has made the advancement"));
        assertEquals(1, Boot.command("/hamsterrobot board"));
        Boot.tick(1);
        ScenesKit.useSlot(12); // the Meteor cooldown (meteorSmashCooldownTicks) runs from the repair
        // The cooldown counts from the repair, so the next meteor is refused with a wait starting
        // at 9.
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] Ready in 9"));
        assertFalse(Scenes160.locks(r));
    }

    @Test
    void fallenMiniSpeakerEnragesTheBigSpeaker() {
        SpeakerHimsRobot sp = ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, -40, -40);
        MiniSpeakerHimsRobot ms = ScenesKit.place(ModItems.MINI_SPEAKER_HIMS_ITEM.get(), MiniSpeakerHimsRobot.class, -34, -40);
        // At x 60 Dev is 94 blocks from the mini speaker at x -34, so scene 7 starts with 0
        // viewers.
        Boot.player.m_6021_(60, -60, -40); // beyond cutsceneViewerRange: Dev, the owner, does not watch
        // 10000 damage from Dev kills the mini speaker outright and triggers the big Speaker's
        // reaction.
        ms.m_6469_(ScenesKit.byDev(), 10000f);
        assertFalse(Cutscenes.isWatching(Boot.player));
        playOut();
        assertEquals(List.of("7@0:start viewers=0", "7@0:see", "7@44:face", "7@62:rage", "7@110:end"), ScenesKit.TAP);
        assertTrue(sp.isRaging());
        // With an enemy near (here King Zombie 2.0), the big Speaker takes revenge instead, once the king's intro is over.
        ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 40, -40);
        MiniSpeakerHimsRobot ms2 = ScenesKit.place(ModItems.MINI_SPEAKER_HIMS_ITEM.get(), MiniSpeakerHimsRobot.class, 46, -40);
        assertEquals(1, Boot.command("/hamsterrobot king2intro"));
        ScenesKit.TAP.clear();
        // This time the kill comes right after king2intro, with the king nearby as the enemy.
        ms2.m_6469_(ScenesKit.byDev(), 10000f);
        Boot.tick(300);
        // No entry for scene 11 appears during the first 300 ticks, while the king's intro is
        // still playing.
        assertTrue(ScenesKit.TAP.stream().noneMatch(t -> t.startsWith("11@")), ScenesKit.TAP.toString());
        Boot.tick(40);
        // Within 40 more ticks, scene 11 starts the revenge with Dev watching.
        assertTrue(ScenesKit.TAP.contains("11@0:start viewers=1"), ScenesKit.TAP.toString());
    }
}
