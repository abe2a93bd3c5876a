/*
 * Boots a client and a server for each test, starts the Jetpack Grab flight or a scene through
 * /hamsterrobot or a robot slot, ticks both sides, and reads the client camera each tick. The
 * jetpackGrab and alexJetpackGrab helpers set up the flight, with Dev or a second player as pilot.
 * The tests sample camera state once per tick into lists and then assert over those lists. Two
 * tests need a world with no robots left over from earlier tests, so they boot in their own
 * directory.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.melvazo.hamstermod.client.JetpackCinematic;
import com.melvazo.hamstermod.client.Scene160Client;
import com.melvazo.hamstermod.entity.HamsterRobot;
import net.minecraft.client.CameraType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Boot;

/** The client camera: the robot's third-person view and the cinematics, from their server-side triggers. */
class CinematicsTest {
    /**
     * Static, so JUnit makes one directory for the whole class. Each boot rewrites the server
     * config file, but the world in it stays from test to test.
     */
    @TempDir static Path run;

    /**
     * JUnit runs this after every test, whether it passed or failed, so the next test's boot
     * starts from a stopped run.
     */
    @AfterEach void stop() { Boot.stop(); }

    @Test
    void robotThirdPersonPullsBackWithTheRobotsHeightAndStopsShortOfABlock() throws Exception {
        CinematicsKit.boot(run, "");
        HamsterRobot r = CinematicsKit.driveRobot();
        Boot.client.f_91074_.m_146926_(0);
        Boot.client.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        Boot.tick(1);
        // The first reading is taken with no block in the way, so the camera sits at its full
        // pull-back.
        Vec3 cam = CinematicsKit.camera().m_90583_();
        assertEquals(r.m_20186_() + r.m_20206_() * 0.85, cam.f_82480_, 1e-3); // anchored high on the robot
        // Only z is compared, because the pilot looks along +z and the camera trails straight back
        // on -z. With the comment's 10.5, the height term r.m_20206_() * 1.5 makes up 9 of it.
        assertEquals(r.m_20206_() * 1.5 + 1.5, r.m_20189_() - cam.f_82481_, 1e-3); // 10.5 back, not vanilla's 4
        // Puts a block at the camera's height on the robot's x, 5 blocks behind it, between the
        // robot and the camera that sits 10.5 back.
        Boot.server.m_129783_().m_46597_(BlockPos.m_274561_(0.5, cam.f_82480_, r.m_20189_() - 5), Blocks.f_50069_.m_49966_());
        Boot.tick(1);
        double back = r.m_20189_() - CinematicsKit.camera().m_90583_().f_82481_;
        // With the robot at z -0.5, the block spans z -6 to -5, so its near face is 4.5 back.
        // Below 4.5 means the camera now stays on the robot's side of that face.
        assertTrue(back > 0.5 && back < 4.5, "in front of the block: " + back);
    }

    /** Runs the jetpack grab on a Titan Zombie; sneaks at {@code sneakAt}; returns the flight phases seen. */
    private static TreeSet<Integer> jetpackGrab(int sneakAt, List<Vec3> shots, List<Boolean> filming) {
        // The titan is placed from z 5, ahead along +z of the robot that driveRobot places next,
        // so the grab has a target in front of it.
        CinematicsKit.place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), 5);
        HamsterRobot r = CinematicsKit.driveRobot();
        CinematicsKit.useSlot(GLFW.GLFW_KEY_MINUS); // slot 11: Jetpack Grab
        // A sorted set of distinct phases, so the tests check which phases occurred however many
        // ticks each one lasted.
        TreeSet<Integer> phases = new TreeSet<>();
        // Starts at 0, so the first tick with a non-zero phase counts as a change and records a
        // shot.
        int last = 0;
        // One sample per tick: index t of filming is the state after tick t. The 260 ticks must
        // cover the whole flight and the hand-back of the view.
        for (int t = 0; t < 260; t++) {
            // t starts at 0, so a sneakAt of -1 never matches and means no sneak. Otherwise shift
            // is held for two ticks.
            if (t == sneakAt) Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_SHIFT);
            if (t == sneakAt + 2) Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_LEFT_SHIFT);
            Boot.tick(1);
            phases.add(r.flightPhase());
            filming.add(JetpackCinematic.active() && !CinematicsKit.onDev());
            // Records the camera position on each tick where the phase changed while the cinematic
            // runs, so there is one shot per phase transition.
            if (r.flightPhase() != last && JetpackCinematic.active()) shots.add(CinematicsKit.camera().m_90583_());
            last = r.flightPhase();
        }
        return phases;
    }

    @Test
    void jetpackGrabFilmsEachFlightPhaseThenGivesTheViewBack() throws Exception {
        CinematicsKit.boot(run, "");
        List<Vec3> shots = new ArrayList<>();
        List<Boolean> filming = new ArrayList<>();
        List<Float> slams = new ArrayList<>();
        // Records the amount of every damage event whose source has the jetpack slam type.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.living.LivingDamageEvent e) -> {
            if (e.getSource().m_276093_(ModDamageTypes.JETPACK_SLAM)) slams.add(e.getAmount());
        });
        TreeSet<Integer> phases = jetpackGrab(-1, shots, filming);
        assertTrue(phases.containsAll(List.of(1, 2, 3, 4, 5, 6)), "phases " + phases);
        // Exactly one slam, and its amount equals the raw configured damage. This is how the test
        // checks that armour was ignored.
        assertEquals(List.of(ModServerConfig.f(ModServerConfig.JETPACK_GRAB_SLAM_DAMAGE)), slams, "the full slam, armour ignored");
        // Every one of the first 150 ticks is filmed: the cinematic starts on the first tick after
        // useSlot and has no gap.
        assertTrue(filming.get(0) && filming.subList(0, 150).stream().allMatch(b -> b), "filmed from the start");
        // The distinct count equals the size only if no two phase changes left the camera at the
        // same position.
        assertTrue(shots.size() >= 5 && shots.stream().distinct().count() == shots.size(), "a shot per phase " + shots);
        assertTrue(shots.get(2).m_82554_(shots.get(3)) > 5, "cut to the burn shot in the air");
        assertFalse(filming.get(filming.size() - 1));
        assertTrue(CinematicsKit.onDev());
        // An exact Vec3 equality, so the camera must rest precisely at that position with no
        // offset left over.
        assertEquals(Boot.client.f_91074_.m_146892_(), CinematicsKit.camera().m_90583_());
    }

    @Test
    void sneakSkipsTheJetpackCinematicForTheRestOfTheFlight() throws Exception {
        CinematicsKit.boot(run, "");
        List<Boolean> filming = new ArrayList<>();
        TreeSet<Integer> phases = jetpackGrab(60, new ArrayList<>(), filming);
        // Tick 59 was filmed, so the sneak at tick 60 interrupts a cinematic that is running.
        assertTrue(filming.get(59), "phases " + phases + " " + filming);
        // Index 60 is left out, because the tick on which shift goes down may still be filmed.
        assertTrue(filming.subList(61, filming.size()).stream().noneMatch(b -> b), "skipped, later phases don't restart it");
        assertTrue(phases.containsAll(List.of(4, 5, 6)), "the move itself goes on " + phases);
    }

    @Test
    void switchedOffCinematicLeavesTheCameraOnThePilot() throws Exception {
        // Added under the config's [robot] section, since boot appends its lines after that
        // header.
        CinematicsKit.boot(run, "jetpackGrabCutscene = false\n");
        List<Boolean> filming = new ArrayList<>();
        TreeSet<Integer> phases = jetpackGrab(-1, new ArrayList<>(), filming);
        // Only phases 1 to 4 are required here, unlike the filmed run.
        assertTrue(phases.containsAll(List.of(1, 2, 3, 4)), "phases " + phases);
        assertTrue(filming.stream().noneMatch(b -> b));
    }

    @Test
    void king2IntroSceneCutsBetweenShotsThenReturnsToDev() throws Exception {
        CinematicsKit.boot(run, "");
        Boot.command("/hamsterrobot king2intro");
        // end stays -1 until the first tick on which the scene is no longer active, and that tick
        // ends the loop.
        int cuts = 0, end = -1;
        // Read before the first tick, so a jump on that very tick also counts as a cut.
        Vec3 prev = CinematicsKit.camera().m_90583_();
        for (int t = 0; t < 500 && end < 0; t++) {
            Boot.tick(1);
            Vec3 cam = CinematicsKit.camera().m_90583_();
            if (Scene160Client.active()) {
                assertFalse(CinematicsKit.onDev(), "tick " + t);
                // A move of more than 4 blocks between two ticks counts as a cut. Smaller moves
                // are camera motion within one shot.
                if (cam.m_82554_(prev) > 4) cuts++;
            } else end = t;
            prev = cam;
        }
        assertTrue(cuts >= 3, "cuts " + cuts);
        // Also fails when the scene never ends within 500 ticks, because end then stays -1.
        assertTrue(end > 200, "ended at " + end);
        assertTrue(CinematicsKit.onDev());
    }

    @Test
    void sneakSkipsTheKing2IntroAndTheServerDropsDevFromItsAudience() throws Exception {
        CinematicsKit.boot(run, "");
        List<String> tap = new ArrayList<>();
        // The server hands each scene event string to this hook. The test sets it back to null
        // once it is done.
        com.melvazo.hamstermod.event.Scenes160.tap = tap::add;
        Boot.command("/hamsterrobot king2intro");
        Boot.tick(60);
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        Boot.tick(2);
        Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_LEFT_SHIFT);
        // The server logs the skip with Dev's name at the end of the entry.
        assertTrue(tap.stream().anyMatch(e -> e.endsWith(":skip Dev")), "Scene160Packet.Skip reached the server " + tap);
        // For 100 ticks after the skip, the scene must stay off and the view must stay on Dev on
        // every tick.
        for (int t = 0; t < 100; t++) {
            Boot.tick(1);
            assertFalse(Scene160Client.active());
            assertTrue(CinematicsKit.onDev());
        }
        com.melvazo.hamstermod.event.Scenes160.tap = null;
    }

    @Test
    void himsMemoryCutsceneFilmsThenShowsTheBannerAndBossBarWithBattleMusic() throws Exception {
        CinematicsKit.boot(run, "");
        Boot.player.m_150110_().f_35934_ = true;
        CinematicsKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), -2);
        Boot.command("/hamsterrobot memory");
        Boot.tick(1);
        // One tick after the command, the cutscene already holds the view.
        assertTrue(com.melvazo.hamstermod.client.HimsClientFx.inCutscene() && !CinematicsKit.onDev());
        assertEquals("battle_music", com.melvazo.hamstermod.client.ClientMusic.ARBITER.current());
        // t counts the cutscene's ticks, capped at 300. The post-increment makes t 301 if the
        // cutscene never ends.
        int t = 0;
        while (com.melvazo.hamstermod.client.HimsClientFx.inCutscene() && t++ < 300) Boot.tick(1);
        Boot.tick(20);
        // t > 100 requires the cutscene to have lasted more than 100 ticks.
        assertTrue(t > 100 && CinematicsKit.onDev(), "back on Dev after " + t);
        assertTrue(Boot.client.f_91063_.lastGui.texts().containsAll(List.of("Titan Zombie", "A MEMORY")),
                "boss bar and banner " + Boot.client.f_91063_.lastGui.texts());
    }

    /** Alex, a second player, drives a robot with a Titan Zombie ahead and Dev {@code devX} blocks off; uses the Jetpack Grab. */
    private static HamsterRobot alexJetpackGrab(double devX) {
        // Dev places both the titan and the robot, then gets moved aside so that Alex can drive.
        CinematicsKit.place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), 5);
        CinematicsKit.place(ModItems.HAMSTER_ROBOT_ITEM.get(), -2);
        // The UUID comes from the name, so Alex has the same UUID on every call.
        var alex = new net.minecraft.server.level.ServerPlayer(Boot.server, Boot.server.m_129783_(),
                new com.mojang.authlib.GameProfile(java.util.UUID.nameUUIDFromBytes("Alex".getBytes()), "Alex"));
        // Alex starts where Dev stood to place the robot.
        alex.m_6021_(0.5, -60, -2);
        Boot.server.m_6846_().placeNewPlayer(alex);
        // Dev is still at the placing spot, and the world is fresh, so the first robot within 40
        // blocks is the one just placed.
        HamsterRobot r = CinematicsKit.near(HamsterRobot.class);
        assertTrue(r.seatDriver(alex));
        // The tests pass 10.5 or 80.5, which puts Dev 10 or 80 blocks along x from the robot's
        // line.
        Boot.player.m_6021_(devX, -60, -0.5);
        Boot.tick(2);
        alex.m_146922_(0); // Alex looks at the titan
        alex.m_146926_(10);
        // Alex has no client, so the action is applied straight on the server. Arguments 0, 10
        // select slot 11.
        assertTrue(com.melvazo.hamstermod.network.RobotActionPacket.apply(alex, 0, 10)); // slot 11: Jetpack Grab
        Boot.tick(1);
        return r;
    }

    @Test
    void devWatchesAlexsJetpackGrabFromWithinTheViewerRange(@TempDir Path own) throws Exception { // a fresh world: no robots left from the other tests
        CinematicsKit.boot(own, "");
        HamsterRobot r = alexJetpackGrab(10.5);
        // isViewing holds when Dev's client films a robot that Dev is not piloting.
        assertTrue(JetpackCinematic.isViewing() && !CinematicsKit.onDev(), "Dev's client films Alex's robot");
        assertTrue(com.melvazo.hamstermod.event.Cutscenes.inRobotScene(Boot.player), "the server took Dev's CutsceneViewPacket");
        // The source is built from a zombie that is created but never added to the level. mobHits
        // uses it as a mob attack.
        var zombie = Boot.server.m_129783_().m_269111_().m_269333_(net.minecraft.world.entity.EntityType.f_20501_.m_20615_(Boot.server.m_129783_()));
        int t = 0; // the flight's length follows the titan, which may come for Dev
        while (!CinematicsKit.onDev() && t++ < 600) {
            Boot.tick(1);
            // && binds tighter than ||. Dev must be unhurt only on ticks his client is still
            // viewing, but the pilot must be unhurt on every tick of the move.
            if (r.inCinematicMove()) // the pilot, and Dev while his client films it
                assertFalse(mobHits(r.getDriver(), zombie) || JetpackCinematic.isViewing() && mobHits(Boot.player, zombie), "shielded at tick " + t);
        }
        assertTrue(CinematicsKit.onDev(), "back on Dev once the flight is over");
        Boot.tick(3);
        // Three ticks after the view returns, the same source must hurt Dev again.
        assertTrue(mobHits(Boot.player, zombie), "mob damage applies again after the move");
    }

    private static boolean mobHits(net.minecraft.world.entity.player.Player p, net.minecraft.world.damagesource.DamageSource src) {
        // Zeroed on every call, so each sample starts from the same value of f_19802_. The result
        // is whatever m_6469_ returns.
        p.f_19802_ = 0;
        return p.m_6469_(src, 1f);
    }

    @Test
    void devBeyondTheRangeOrWithSharingOffKeepsHisOwnView(@TempDir Path own) throws Exception {
        CinematicsKit.boot(own, "");
        // 80 blocks off, Dev starts outside the viewer range.
        HamsterRobot r = alexJetpackGrab(80.5);
        TreeSet<Integer> phases = new TreeSet<>();
        for (int t = 0; t < 250; t++) {
            if (t == 20) { // before the burn phase, which starts the view for a newcomer in range
                // Sharing is switched off before Dev moves to the 10.5 spot, which was in range in
                // the test above.
                com.melvazo.hamstermod.ModServerConfig.CUTSCENE_SHARE.set(false);
                Boot.player.m_6021_(10.5, -60, -0.5);
            }
            Boot.tick(1);
            // Checked on every tick: the cinematic never starts and the view never leaves Dev.
            assertFalse(JetpackCinematic.active() || !CinematicsKit.onDev(), "tick " + t);
            phases.add(r.flightPhase());
        }
        // Phase 2 is not required here. The set only needs to show that the flight continued.
        assertTrue(phases.containsAll(List.of(1, 3, 4, 5)), "Alex's flight went on " + phases);
    }
}
