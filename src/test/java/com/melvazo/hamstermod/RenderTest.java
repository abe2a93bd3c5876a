package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.melvazo.hamstermod.client.*;
import com.melvazo.hamstermod.entity.*;

import net.minecraft.client.CameraType;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/**
 * Each mod entity, placed near Dev as a player does, is drawn by the frame (Boot.tick -> client render) through the
 * renderer ClientEvents registered: 24 vertices per visible model cube, on the texture its renderer picks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RenderTest {
    /**
     * A static directory, so the one boot in boot() serves every test in the class.
     */
    @TempDir static Path run;

    @BeforeAll static void boot() throws Exception {
        // The server config is written into the world before Boot.start, so the debug command is
        // on from the first tick. The "/hamsterrobot" commands below depend on it.
        Path f = run.resolve("world/serverconfig/hamstermod-server.toml");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "[general]\nenableDebugCommand = true\n");
        Boot.start(run);
    }

    @AfterAll static void stop() { Boot.stop(); }

    /** Empties the world (the Hims base too) and stands Dev at the origin, on foot, in first person. */
    @BeforeEach void clear() {
        Boot.player.m_8127_();
        // The loop empties the world, so it walks a copy rather than the level's live entity list.
        // Players are kept, Dev included.
        List.copyOf(Boot.server.m_129783_().entities).forEach(e -> { if (!(e instanceof Player)) e.m_146870_(); });
        Boot.player.m_6021_(0, -60, 0);
        Boot.client.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // Two ticks, so the teleport and camera change reach the client before a test places
        // anything.
        Boot.tick(2);
    }

    /** Dev holds the item, looks down at the ground ahead (+z) and right-clicks: the entity placed (server side). */
    static <T extends Entity> T place(Item item, Class<T> type) {
        Boot.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Both the server player and the client player are turned, so the click is aimed from a
        // view both sides agree on. Yaw 0 faces +z; pitch 45 looks down at the ground ahead.
        for (Entity p : List.of(Boot.player, Boot.client.f_91074_)) { p.m_146922_(0); p.m_146926_(45); }
        // A tick between holding and clicking lets the client see the item and the facing before
        // the click.
        Boot.tick(1);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
        // The hand is emptied, so a later right-click (boarding) is not read as another placement.
        Boot.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Searches 8 blocks around Dev. get(0) throws when nothing was placed, which fails the
        // test there.
        return Boot.server.m_129783_().m_45976_(type, Boot.player.m_20191_().m_82400_(8)).get(0);
    }

    /** One more tick and its frame: that frame's vertex counts by texture. */
    static Map<ResourceLocation, Long> frame() {
        Boot.tick(1);
        return Boot.client.m_91269_().m_110104_().verticesByTexture();
    }

    /** The texture, checked to be a file on the classpath. */
    static ResourceLocation tex(String name) {
        ResourceLocation t = new ResourceLocation("hamstermod", "textures/entity/" + name + ".png");
        // A missing or misspelled texture fails here instead of quietly counting 0 vertices.
        assertNotNull(RenderTest.class.getResource("/assets/hamstermod/" + t.m_135815_()), t + " is a file");
        return t;
    }

    /** Vertices of the texture in the last frame (0 when none). */
    static long n(Map<ResourceLocation, Long> frame, String texture) { return frame.getOrDefault(tex(texture), 0L); }

    /** The client copy of e was drawn by the last frame through a renderer of the given class. */
    static void drawnBy(Entity e, Class<?> renderer) {
        // The renderer draws the client's copy of the entity, found by the server entity's id.
        Entity c = Boot.client.f_91073_.m_6815_(e.m_19879_());
        assertTrue(Boot.client.f_91060_.renderedEntities.contains(c), e + " drawn");
        assertInstanceOf(renderer, Boot.client.m_91290_().m_114382_(c));
    }

    /** Distance between the i-th and j-th vertex written with the (entity cutout) texture in the last frame. */
    static double gap(String texture, int i, int j) {
        // Only vertices of that texture's entity-cutout render type are listed. Layers drawn with
        // other render types are not in this list.
        List<double[]> p = Boot.client.m_91269_().m_110104_().positions(RenderType.m_110458_(tex(texture)));
        double[] a = p.get(i), b = p.get(j);
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    @Test void hamsterWearsItsVariantsFur() {
        Hamster h = place(ModItems.HAMSTER_SPAWN_EGG.get(), Hamster.class);
        h.setVariant(1);
        Map<ResourceLocation, Long> v = frame();
        drawnBy(h, HamsterRenderer.class);
        // 11 cubes x 24 vertices (6 faces of 4) = 264.
        assertEquals(11 * 24, n(v, "hamster_golden")); // body, head, 2 ears, 2 eyes, nose, 4 legs
        h.setVariant(4);
        v = frame();
        assertEquals(0, n(v, "hamster_golden"));
        assertEquals(11 * 24, n(v, "hamster_cinnamon"));
    }

    @Test void robotHidesItsDamagedArmAndRagesWithItsRageTexture() {
        HamsterRobot r = place(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class);
        Map<ResourceLocation, Long> v = frame();
        drawnBy(r, HamsterRobotRenderer.class);
        assertEquals(31 * 24, n(v, "hamster_robot"));      // the 31 cubes shown (jetpack and upgrade parts hidden)
        assertEquals(31 * 24, n(v, "hamster_robot_glow")); // and its glowing core layer
        r.setDamaged(true);
        assertEquals(31 * 24, n(frame(), "hamster_robot")); // the left arm and its hand tear off and fly (TornArmFx)
        // 80 ticks is 4 s at 20 ticks a second, for the torn arm and hand to fly off and vanish.
        Boot.tick(80);
        assertEquals(29 * 24, n(frame(), "hamster_robot")); // then they are gone
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT); // Dev boards it
        Boot.tick(40);
        assertSame(r, Boot.player.m_20202_());
        assertEquals(4 * 24, n(frame(), "hamster_robot")); // first person: the robot's own paw only
        // Third person again, so the whole robot is counted and not just its paw.
        Boot.client.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        assertEquals(0, n(frame(), "hamster_robot_rage"));
        Boot.command("/hamsterrobot rage");
        v = frame();
        assertEquals(29 * 24, n(v, "hamster_robot"));
        assertEquals(29 * 24, n(v, "hamster_robot_rage"));
    }

    @Test void warriorSwingsItsSwordAtAZombie() {
        ScientistHims s = place(ModItems.SCIENTIST_HIMS_SPAWN_EGG.get(), ScientistHims.class);
        assertEquals(18 * 24, n(frame(), "scientist_hims"));
        drawnBy(s, ScientistHimsRenderer.class);
        s.m_146870_();
        WarriorHims w = place(ModItems.WARRIOR_HIMS_SPAWN_EGG.get(), WarriorHims.class);
        assertEquals(18 * 24, n(frame(), "warrior_hims"));
        drawnBy(w, WarriorHimsRenderer.class);
        // vertices in part order: body (3 cubes), head (8), left paw, right paw (vertex 288), its sword (from 312)
        double rest = gap("warrior_hims", 288, 360);
        assertEquals(rest, gap("warrior_hims", 288, 360), 1e-4); // no target: the sword stays
        var z = EntityType.f_20501_.m_20615_(Boot.server.m_129783_());
        z.m_6034_(w.m_20185_(), -60, w.m_20189_() + 1.5);
        z.m_21557_(true);
        Boot.server.m_129783_().m_7967_(z);
        int swing = 0;
        // Up to 59 frames. Stops at the first frame whose paw-to-sword distance moved by more than
        // 0.02.
        for (int i = 1; i < 60 && swing == 0; i++) {
            frame();
            if (Math.abs(gap("warrior_hims", 288, 360) - rest) > 0.02) swing = i;
        }
        assertTrue(swing > 0, "the sword swings");
        // 8 ticks at 20 a second are 0.4 s.
        Boot.tick(8); // the 0.4 s swing is over
        frame();
        assertEquals(rest, gap("warrior_hims", 288, 360), 1e-4);
    }

    @Test void zombiesGlowRageAndThrowRocks() {
        TitanZombie t = place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), TitanZombie.class);
        Map<ResourceLocation, Long> v = frame();
        drawnBy(t, TitanZombieRenderer.class);
        assertEquals(10 * 24, n(v, "titan_zombie"));
        assertEquals(10 * 24, n(v, "titan_zombie_eyes"));
        t.m_21153_(t.m_21233_() * 0.2F); // below 30 %: rage
        // Two ticks for the rage state to reach the client before the eyes layer is checked.
        Boot.tick(2);
        v = frame();
        assertEquals(0, n(v, "titan_zombie_eyes"));
        assertEquals(10 * 24, n(v, "titan_zombie_eyes_rage"));
        Boot.player.m_6021_(0, -60, 20); // out of stomping reach: it throws a rock
        long rock = 0;
        // Waits up to 100 frames for the first frame with the rock in it.
        for (int i = 0; i < 100 && rock == 0; i++) rock = n(frame(), "titan_rock");
        // 5 cubes x 24 = 120 vertices.
        assertEquals(5 * 24, rock);
        t.m_146870_();
        Boot.player.m_6021_(30, -60, 0);
        KingZombie k = place(ModItems.KING_ZOMBIE_SPAWN_EGG.get(), KingZombie.class);
        v = frame();
        drawnBy(k, KingZombieRenderer.class);
        assertEquals(14 * 24, n(v, "king_zombie"));
        assertEquals(14 * 24, n(v, "king_zombie_glow"));
        k.m_146870_();
        KingZombie2 k2 = place(ModItems.KING_ZOMBIE2_SPAWN_EGG.get(), KingZombie2.class);
        v = frame();
        drawnBy(k2, KingZombie2Renderer.class);
        assertEquals(31 * 24, n(v, "king_zombie2"));
        assertEquals(31 * 24, n(v, "king_zombie2_glow"));
    }

    @Test void vehiclesAndTheHelicopterRotorTurningOnceBoarded() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        assertEquals(12 * 24, n(frame(), "hamster_tank"));
        drawnBy(tank, HamsterVehicleRenderers.Tank.class);
        tank.m_146870_();
        HamsterHelicopter h = place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        assertEquals(22 * 24, n(frame(), "hamster_helicopter"));
        drawnBy(h, HamsterVehicleRenderers.Helicopter.class);
        // vertex 0: the fuselage; from 48: the main rotor on its mast
        double parked = gap("hamster_helicopter", 0, 48);
        frame();
        assertEquals(parked, gap("hamster_helicopter", 0, 48), 1e-4); // parked: the rotor stands still
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT); // Dev boards it
        Boot.tick(2);
        assertSame(h, Boot.player.m_20202_());
        frame();
        double a = gap("hamster_helicopter", 0, 48);
        frame();
        assertNotEquals(a, gap("hamster_helicopter", 0, 48), 1e-3); // turning, a quarter turn a tick
    }

    @Test @Order(Integer.MAX_VALUE) // its scene outlives the test
    void mothershipStrikeFliesCraftAndTheTriMothershipFiring() {
        // The Titan is placed 20 blocks ahead of the origin. Dev then steps back to place the
        // robot.
        Boot.player.m_6021_(0, -60, 20);
        place(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get(), TitanZombie.class).m_21557_(true); // the target
        Boot.player.m_6021_(0, -60, 0);
        SpeakerHimsRobot r = place(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), SpeakerHimsRobot.class);
        Map<ResourceLocation, Long> v = frame();
        drawnBy(r, SpeakerHimsRobotRenderer.class);
        assertEquals(35 * 24, n(v, "speaker_hims_robot"));
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(40);
        // Before the strike no helicopter texture is drawn, so every vertex counted later belongs
        // to the strike's craft.
        assertEquals(0, n(frame(), "hamster_helicopter"));
        Boot.command("/hamsterrobot use 13"); // the mothership strike
        Boot.tick(30);
        List<StrikeCraft.HelicopterHims> helis = Boot.server.m_129783_().m_45976_(StrikeCraft.HelicopterHims.class,
                Boot.player.m_20191_().m_82400_(200));
        assertFalse(helis.isEmpty());
        v = frame();
        drawnBy(helis.get(0), StrikeCraftRenderer.class);
        // Each helicopter draws 16 cubes x 24 = 384 vertices.
        assertEquals(helis.size() * 16 * 24, n(v, "hamster_helicopter")); // ladders stowed
        Boot.tick(90);
        var ship = Boot.server.m_129783_().m_45976_(StrikeCraft.TriMothership.class, Boot.player.m_20191_().m_82400_(200));
        assertEquals(1, ship.size());
        v = frame();
        drawnBy(ship.get(0), TriMothershipRenderer.class);
        // hull, 3 guns of 2 cubes and 3 helicopter heads of 16 cubes
        assertEquals(helis.size() * 16 * 24 + (7 + 3 * 16) * 24, n(v, "hamster_helicopter"));
        long beam = 0; // then the ship's laser (RobotBeams): two crossed quads a beam
        for (int i = 0; i < 200 && beam == 0; i++) beam = n(frame(), "final_core_laser");
        // Each beam is 8 vertices, so any whole number of beams divides by 8.
        assertTrue(beam > 0 && beam % 8 == 0, beam + " beam vertices");
    }
}
