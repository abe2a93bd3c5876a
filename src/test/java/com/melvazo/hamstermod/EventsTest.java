/*
 * Drives the mod's scripted events on a booted world and checks how they play out. Each test boots
 * with ScenesKit.boot into the shared run folder, then places robots, presses keys or runs
 * /hamsterrobot commands. It advances time with Boot.tick and checks recorded stage labels, entity
 * counts, chat lines and health values. Several tests hook a static tap (HandshakeStrike.tap,
 * HimsArmy.tap) that records "label@tick" strings, and set it back to null at the end. Static
 * config values and Cutscenes test flags persist across tests, so the sharing test resets its
 * Cutscenes flags in a finally block.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.melvazo.hamstermod.client.ArmyClient;
import com.melvazo.hamstermod.client.ClientFx152;
import com.melvazo.hamstermod.client.HandshakeClient;
import com.melvazo.hamstermod.client.HimsClientFx;
import com.melvazo.hamstermod.client.RevengeClient;
import com.melvazo.hamstermod.client.SpeakerCinematic;
import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterTank;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.ScientistHims;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.entity.TitanZombie;
import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.HandshakeStrike;
import com.melvazo.hamstermod.event.HimsArmy;
import com.melvazo.hamstermod.event.HimsMemoryEvent;
import com.melvazo.hamstermod.event.SpeakerRevenge;
import com.mojang.authlib.GameProfile;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** The event handlers and the big sequences: handshake, Hims army, Hims memory, base, revenge, rage, cutscene
 *  shields, rider rules and the Core Blast's harmless explosion. */
class EventsTest {
    /**
     * The field is static, so JUnit creates this folder once for the class and every boot and
     * restart here reuses the same run directory.
     */
    @TempDir
    static Path run;

    @AfterEach
    void stop() {
        // Ends whatever ScenesKit.boot started, so each test's boot begins from a stopped state
        // even when the previous test failed partway.
        ScenesKit.stop();
    }

    /**
     * Counts the entities of the given class that ScenesKit.all finds; used to check both spawns
     * and clean-up.
     */
    static int count(Class<? extends Entity> type) {
        return ScenesKit.all(type).size();
    }

    /** Dev drives a Hamster Robot with Dev's Speaker 3 blocks beside it. */
    static HamsterRobot pair() {
        ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 3, 0);
        HamsterRobot r = ScenesKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, 0, 0);
        Boot.player.m_6021_(r.m_20185_(), -60, r.m_20189_() - 1);
        // The board command must return 1, and the single tick after it lets boarding take effect
        // before the caller presses any key.
        assertEquals(1, Boot.command("/hamsterrobot board"));
        Boot.tick(1);
        return r;
    }

    @Test
    void handshakeStrikeFromTheHKeyThenCooldown() throws Exception {
        ScenesKit.boot(run, "");
        List<String> tap = new ArrayList<>();
        // Each stage label is appended here as "name@tick", with the tick counted from start; the
        // loop below polls this list instead of waiting a fixed time.
        HandshakeStrike.tap = tap::add;
        HamsterRobot r = pair();
        Zombie a = ScenesTest.zombie(1, 12), b = ScenesTest.zombie(-1, 14);
        ScenesKit.key(GLFW.GLFW_KEY_H);
        Boot.tick(20);
        assertTrue(HandshakeClient.active(), "HandshakeFxPacket reached the client");
        // Ticks in steps of 20, at most 60 times (1200 ticks), and stops as soon as "end@1025" is
        // recorded; a stalled sequence ends the loop and then fails the list comparison instead of
        // hanging.
        for (int i = 0; i < 60 && !tap.contains("end@1025"); i++) Boot.tick(20);
        // The full order and timing are fixed: for example slam at 275, mothership and cinematic2
        // together at 735, laser at 830, blast 50 ticks later at 880, and heal and end both at
        // 1025.
        assertEquals(List.of("start@0", "slam@275", "meet@485", "countdown@535", "mothership@735", "cinematic2@735",
                "laser@830", "blast@880", "heal@1025", "end@1025"), tap);
        assertFalse(a.m_6084_() || b.m_6084_());
        assertEquals(20f, Boot.player.m_21223_());
        assertEquals(r.m_21233_(), r.m_21223_());
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] The robots were repaired."));
        // A second H press 20 ticks after the end must be refused with the "ready in" action-bar
        // line, so the cooldown is longer than that gap.
        Boot.tick(20);
        ScenesKit.key(GLFW.GLFW_KEY_H);
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] Handshake Strike ready in"));
        // Clears the static hook so later tests do not append to this list.
        HandshakeStrike.tap = null;
    }

    @Test
    void himsArmyFromTheJKey() throws Exception {
        ScenesKit.boot(run, "");
        List<String> tap = new ArrayList<>();
        HimsArmy.tap = tap::add;
        pair();
        ScenesKit.key(GLFW.GLFW_KEY_J);
        Boot.tick(20);
        assertTrue(ArmyClient.active());
        // 20 + 281 = 301 ticks after the key, just past the fight stage at 300, so all three waves
        // are present: 5 helicopters, 10 warriors and 5 tanks.
        Boot.tick(281);
        assertEquals(List.of("start@0", "point@10", "helis@50", "ground@110", "fight@300"), tap);
        assertEquals(5, count(ArmyUnits.Heli.class));
        assertEquals(10, count(ArmyUnits.Warrior.class));
        assertEquals(5, count(ArmyUnits.Tank.class));
        // 301 + 790 = 1091 ticks, past the end stage at 1080; by then no army unit of any of the
        // three kinds is left.
        Boot.tick(790);
        assertEquals("end@1080", tap.get(tap.size() - 1));
        assertEquals(0, count(ArmyUnits.Heli.class) + count(ArmyUnits.Warrior.class) + count(ArmyUnits.Tank.class));
        HimsArmy.tap = null;
    }

    @Test
    void himsMemoryBringsCrewsTitanUpgradeAndKing() throws Exception {
        ScenesKit.boot(run, "");
        HamsterRobot r = ScenesKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, 0, 0);
        assertEquals(1, Boot.command("/hamsterrobot memory"));
        // The command has already started the event, so a direct tryStart on the same robot must
        // return false.
        assertFalse(HimsMemoryEvent.tryStart(r), "the robot's memory cooldown");
        Boot.tick(5);
        assertTrue(HimsClientFx.inCutscene(), "HimsFxPacket CUTSCENE reached the client");
        int helis = count(HamsterHelicopter.class);
        // Either 2 or 3 helicopters is accepted, so the crew spawn count is allowed to vary.
        assertTrue(helis >= 2 && helis <= 3, "helicopters: " + helis);
        // 5 + 115 = 120 ticks in, exactly one Titan and at least one tank must exist.
        Boot.tick(115);
        assertEquals(1, count(TitanZombie.class));
        assertTrue(count(HamsterTank.class) > 0);
        TitanZombie titan = ScenesKit.all(TitanZombie.class).get(0);
        // This very large hit, attributed to the player through ScenesKit.byDev, moves the event
        // on. After 220 more ticks the robot must be upgraded, one King must exist and isActive
        // must be false.
        titan.m_6469_(ScenesKit.byDev(), 100000f);
        Boot.tick(220);
        assertTrue(r.isUpgraded());
        assertEquals(1, count(KingZombie.class));
        assertFalse(HimsMemoryEvent.isActive());
    }

    @Test
    void baseAndRemoteOnlyOnFirstLogin() throws Exception {
        ScenesKit.boot(run, "");
        // said() holds the messages of this boot. The first boot in a fresh run must announce both
        // the remote and the base, and must create two scientists.
        String first = ScenesKit.said();
        assertTrue(first.contains("[Dev] You got a Hamster Robot Remote.") && first.contains("[Dev] A Hims base was built at"));
        assertEquals(2, count(ScientistHims.class));
        // A restart on the same run folder must not repeat either message; the failure message
        // prints what was said.
        ScenesKit.restart();
        String again = ScenesKit.said();
        assertFalse(again.contains("You got a Hamster Robot Remote") || again.contains("Hims base was built"), again);
        ScenesKit.stop();
        // A new boot with freeRemoteOnFirstLogin set to false in the config text; the remote
        // message must stay absent.
        ScenesKit.boot(run, "freeRemoteOnFirstLogin = false\n");
        assertFalse(ScenesKit.said().contains("You got a Hamster Robot Remote"));
    }

    @Test
    void speakerRevengeWindowRebuildsARevenantOrExpires() throws Exception {
        ScenesKit.boot(run, "");
        SpeakerHimsRobot sp = ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 0, 0);
        SpeakerHimsRobot other = ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 40, 40);
        sp.m_6074_(); // Dev's Speaker dies near him: its death act, then the rebuild window as the body goes
        Boot.tick(25);
        // Labels read "scene@tick:stage". Scene 12 starts with one viewer and opens the window at
        // tick 19, inside the 25 ticks waited.
        ScenesKit.tapped("12@0:start viewers=1", "12@19:window");
        assertTrue(sp.m_213877_() && RevengeClient.active(), "RevengePacket opened the HUD window");
        ScenesKit.key(GLFW.GLFW_KEY_1); // no enemy near: refused, the window stays open until it expires
        assertTrue(ScenesKit.said().contains("[Dev|actionbar] No target for the revenge."));
        // The window survives 25 ticks and a refused key press, but after 230 more ticks pending
        // returns null for the player's m_20148_.
        Boot.tick(230);
        assertNull(SpeakerRevenge.pending(Boot.player.m_20148_()), "the window expired");
        // Second round: a zombie near the other Speaker at 40,40, then that Speaker's death.
        Zombie z = ScenesTest.zombie(40.5, 60);
        Boot.player.m_6021_(40, -60, 36);
        other.m_6074_();
        Boot.tick(25);
        ScenesKit.key(GLFW.GLFW_KEY_1);
        // With an enemy nearby, the same key consumes the pending window at once.
        assertNull(SpeakerRevenge.pending(Boot.player.m_20148_()));
        ScenesTest.playOut();
        // playOut runs the revenge scene (11) to its end: teleport at 82, final at 288, end at
        // 328; the zombie's m_6084_ must then read false.
        ScenesKit.tapped("11@82:teleport", "11@288:final", "11@328:end");
        assertFalse(z.m_6084_());
    }

    @Test
    void ragingRobotHitsHarderExceptItsOwner() throws Exception {
        ScenesKit.boot(run, "");
        HamsterRobot r = ScenesKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, 0, 0);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        Zombie calm = ScenesTest.zombie(10, 10), hit = ScenesTest.zombie(12, 10);
        var src = ScenesKit.byDev();
        // The calm zombie takes the same 4 damage before rage starts, which gives the baseline.
        calm.m_6469_(src, 4f);
        assertEquals(1, Boot.command("/hamsterrobot rage"));
        hit.m_6469_(src, 4f); // Dev's hit from the raging robot's seat
        // Compares health lost: if calm lost d, hit must lose more than 1.4 × d (for example over
        // 5.6 when d is 4), so rage must add more than 40 percent.
        assertTrue(20f - hit.m_21223_() > 1.4f * (20f - calm.m_21223_()), calm.m_21223_() + " vs " + hit.m_21223_());
        // These three calls come before the owner check. The robot's own 2 damage must then cost
        // the player exactly 2, with no rage bonus against its owner.
        r.m_8127_();
        Boot.player.m_8127_();
        Boot.player.f_19802_ = 0;
        Boot.player.m_6469_(ScenesKit.level().m_269111_().m_269333_(r), 2f); // the robot's hit on its owner
        assertEquals(18f, Boot.player.m_21223_(), 0.01f);
    }

    @Test
    void watchingAndRidingShieldThePlayer() throws Exception {
        ScenesKit.boot(run, "");
        var dmg = ScenesKit.level().m_269111_();
        Zombie z = ScenesTest.zombie(10, 10);
        ScientistHims sci = ScenesKit.all(ScientistHims.class).get(0);
        ScenesKit.rightClick(sci); // the gift scene: Dev watches
        // While the gift scene plays, 5 damage from the zombie leaves the player at 20. After 230
        // ticks the scene is over and the same hit costs 5, leaving 15.
        Boot.player.m_6469_(dmg.m_269333_(z), 5f);
        assertEquals(20f, Boot.player.m_21223_());
        Boot.tick(230);
        Boot.player.m_6469_(dmg.m_269333_(z), 5f);
        assertEquals(15f, Boot.player.m_21223_());
        HamsterRobot r = ScenesKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, 0, 0);
        assertEquals(1, Boot.command("/hamsterrobot board"));
        z.m_6710_(Boot.player); // a mob going for a rider is sent at the robot
        assertEquals(r, z.m_5448_());
        // Zeroed before the next two hits, as in the rage test.
        Boot.player.f_19802_ = 0;
        Boot.player.m_6469_(dmg.source(DamageTypes.f_268612_), 4f); // suffocation in a wall: riders are spared
        assertEquals(15f, Boot.player.m_21223_());
        // Damage from m_269264_ is not spared: 4 more takes the player from 15 to 11.
        Boot.player.m_6469_(dmg.m_269264_(), 4f);
        assertEquals(11f, Boot.player.m_21223_());
    }

    @Test
    void nearbyPlayersShareScenesOnlyWhenSharingIsOn() throws Exception {
        ScenesKit.boot(run, "");
        // The fake player counts as a viewer only because the Cutscenes test flags include fake
        // players and add this one explicitly; the finally block resets both statics.
        var watcher = FakePlayerFactory.get(ScenesKit.level(), new GameProfile(java.util.UUID.randomUUID(), "Watcher"));
        Cutscenes.testIncludeFakePlayers = true;
        Cutscenes.testExtraPlayers.add(watcher);
        try {
            ScientistHims sci = ScenesKit.all(ScientistHims.class).get(0);
            // 20 blocks from the scientist with sharing still on, so the gift scene (id 1) starts
            // with 2 viewers.
            watcher.m_6021_(sci.m_20185_() + 20, -60, sci.m_20189_());
            ScenesKit.rightClick(sci);
            ScenesTest.playOut();
            // Sharing is turned off. The watcher stands 5 blocks from the Speaker and the player
            // is far off, so scene 7, started by the 10000 damage to the Mini Speaker, counts 0
            // viewers. Only start lines are compared, in the order they were tapped.
            ModServerConfig.CUTSCENE_SHARE.set(false);
            SpeakerHimsRobot sp = ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, -40, -40);
            MiniSpeakerHimsRobot ms = ScenesKit.place(ModItems.MINI_SPEAKER_HIMS_ITEM.get(), MiniSpeakerHimsRobot.class, -34, -40);
            watcher.m_6021_(sp.m_20185_(), -60, sp.m_20189_() + 5);
            Boot.player.m_6021_(60, -60, -40);
            ms.m_6469_(ScenesKit.byDev(), 10000f);
            assertEquals(List.of("1@0:start viewers=2", "7@0:start viewers=0"),
                    ScenesKit.TAP.stream().filter(t -> t.contains("start viewers")).toList());
        } finally {
            Cutscenes.testIncludeFakePlayers = false;
            Cutscenes.testExtraPlayers.clear();
        }
    }

    @Test
    void coreBlastExplosionHurtsNoEntity() throws Exception {
        ScenesKit.boot(run, "");
        // With block breaking enabled, a lowest-priority Detonate listener records how many
        // entities each explosion still affects after other handlers have run.
        ModServerConfig.SPEAKER_BLAST_BREAKS_BLOCKS.set(true);
        List<Integer> seen = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (ExplosionEvent.Detonate e) -> seen.add(e.getAffectedEntities().size()));
        ScenesKit.place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class, 0, 0);
        Zombie z = ScenesTest.zombie(0.5, 12);
        Boot.player.m_6021_(6, -60, 0);
        assertEquals(1, Boot.command("/hamsterrobot speakerblast"));
        // After 60 ticks the client shows the cinematic, the player is reported as in the robot
        // scene, and at least one blast effect is active.
        Boot.tick(60);
        // Dev watches the cinematic (SpeakerFxPacket), reports it (CutsceneViewPacket) and sees the blast (RobotFxPacket)
        assertTrue(SpeakerCinematic.active());
        assertTrue(Cutscenes.inRobotScene(Boot.player));
        assertTrue(ClientFx152.activeBlasts() > 0);
        // 60 + 540 = 600 ticks in total. There must be exactly one explosion, affecting 0
        // entities. The zombie still dies from the blast's own damage, and the player, placed 6
        // blocks away, stays at 20.
        Boot.tick(540);
        assertEquals(List.of(0), seen);
        assertFalse(z.m_6084_(), "the blast's own damage");
        assertEquals(20f, Boot.player.m_21223_());
    }
}
