package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.melvazo.hamstermod.client.ClientFx152;
import com.melvazo.hamstermod.entity.ArmyUnits;
import com.melvazo.hamstermod.entity.BaseGuard;
import com.melvazo.hamstermod.entity.BlueFlames;
import com.melvazo.hamstermod.entity.CoreSkulls;
import com.melvazo.hamstermod.entity.Hamster;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.HamsterShot;
import com.melvazo.hamstermod.entity.ModEntityEvents;
import com.melvazo.hamstermod.entity.ScientistHims;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.melvazo.hamstermod.entity.WarriorHims;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** The creatures live from the start: spawned as Dev spawns them, ticked by the server, mirrored on the client. */
class CreaturesTest {
    /**
     * Static because one server is shared by every test here; each test works in its own x/z area
     * so their mobs don't meet.
     */
    @TempDir
    static Path run;
    static ServerLevel level;

    @BeforeAll
    static void boot() {
        Boot.start(run);
        level = Boot.server.m_129783_();
        // Needed by the coreflame and pilotuse commands used below.
        ModServerConfig.ENABLE_DEBUG_COMMAND.set(true);
    }

    @AfterAll
    static void stop() {
        Boot.stop();
    }

    /** Dev stands at x,z looking straight down and right-clicks the ground with the egg (or item); returns what it spawned. */
    static <T extends Entity> T egg(Item egg, Class<T> type, double x, double z, ServerLevel level) {
        // Y -60 is the ground height every test here uses; the skull test checks that a skull
        // lands there.
        Boot.player.m_6021_(x, -60, z);
        // The click is raised on the client, so the client's copy of Dev must look down too; the
        // server's copy gets the same pitch so both agree.
        for (Entity p : new Entity[]{Boot.player, Boot.client.f_91074_}) p.m_146926_(90);
        hold(egg);
        // Entities already within 64 blocks are remembered, and the new one is looked for within
        // 4; only the difference counts, and it must be exactly one.
        List<T> before = level.m_45976_(type, Boot.player.m_20191_().m_82400_(64));
        // One tick before the click lets the held item and rotation take effect; one tick after
        // lets the server handle the use.
        Boot.tick(1);
        Boot.client.mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        Boot.tick(1);
        List<T> after = new ArrayList<>(level.m_45976_(type, Boot.player.m_20191_().m_82400_(4)));
        after.removeAll(before);
        assertEquals(1, after.size(), "the egg spawned one " + type.getSimpleName());
        return after.get(0);
    }

    static <T extends Entity> T egg(Item egg, Class<T> type, double x, double z) {
        return egg(egg, type, x, z, level);
    }

    /** Dev turns to look at the entity's middle and clicks the mouse button. */
    static void click(Entity e, int button) {
        // Aims from Dev's eye to the box centre. Yaw is atan2(-dx, dz), so a target straight ahead
        // along +z gives 0 and d = (1, 0, 1) gives -45. Pitch is negative when the target is above
        // the eye.
        Vec3 d = e.m_20191_().m_82399_().m_82546_(Boot.player.m_146892_());
        for (Entity p : new Entity[]{Boot.player, Boot.client.f_91074_}) {
            p.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
            p.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        }
        Boot.tick(1);
        Boot.client.mouseHandler.click(button);
        Boot.tick(1);
    }

    static void hold(Item item) {
        Boot.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    static Zombie zombie(double x, double z) {
        Zombie zb = EntityType.f_20501_.m_20615_(Boot.server.m_129783_());
        zb.m_6034_(x, -60, z);
        zb.m_9236_().m_7967_(zb);
        return zb;
    }

    @Test
    void hamsterFromTheEggKeepsItsCoatOnTheClientAndInTheSave() {
        Hamster h = egg(ModItems.HAMSTER_SPAWN_EGG.get(), Hamster.class, 0.5, 0.5);
        // Two ticks give the variant time to reach the client; the save round trip then checks it
        // survives NBT.
        h.setVariant(3);
        Boot.tick(2);
        assertEquals(3, ((Hamster) Boot.client.f_91073_.m_6815_(h.m_19879_())).getVariant());
        Hamster copy = ModEntities.HAMSTER.get().m_20615_(level);
        copy.m_20258_(h.m_20240_(new CompoundTag()));
        assertEquals(3, copy.getVariant());
    }

    @Test
    void hamstersFollowSeedsBreedAndPanic() {
        Hamster a = egg(ModItems.HAMSTER_SPAWN_EGG.get(), Hamster.class, 20.5, 0.5);
        Hamster b = egg(ModItems.HAMSTER_SPAWN_EGG.get(), Hamster.class, 21.5, 0.5);
        // Dev stands about 7 blocks off with seeds; after 100 ticks both hamsters must be within
        // 4.
        Boot.player.m_6021_(28.5, -60, 0.5);
        hold(Items.f_42404_);
        Boot.tick(100);
        assertTrue(a.m_20270_(Boot.player) < 4 && b.m_20270_(Boot.player) < 4, "both followed the seeds");
        Boot.player.m_6021_(a.m_20185_() + 1.5, -60, a.m_20189_());
        hold(Items.f_42415_);
        click(a, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertFalse(a.m_27593_(), "a diamond is no food");
        for (Hamster h : List.of(a, b)) {
            Vec3 away = h.m_20182_().m_82546_((h == a ? b : a).m_20182_()).m_82541_().m_82490_(1.5); // nobody in between
            Boot.player.m_6021_(h.m_20185_() + away.f_82479_, -60, h.m_20189_() + away.f_82481_);
            hold(Items.f_42404_);
            click(h, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            assertTrue(h.m_27593_());
        }
        // 100 ticks to breed; exactly one baby within 8 blocks, with a variant in 0 to VARIANTS -
        // 1.
        Boot.tick(100);
        List<Hamster> babies = level.m_6443_(Hamster.class, a.m_20191_().m_82400_(8), Hamster::m_6162_);
        assertEquals(1, babies.size());
        assertTrue(babies.get(0).getVariant() >= 0 && babies.get(0).getVariant() < Hamster.VARIANTS);
        hold(Items.f_41852_);
        a.m_6021_(a.m_20185_(), -60, a.m_20189_() + 10); // away from the others
        Boot.player.m_6021_(a.m_20185_() + 1.5, -60, a.m_20189_());
        click(a, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Expecting 5.0 after one point of damage means the hamster started at 6.
        assertEquals(5.0f, a.m_21223_(), 0.01f, "Dev's fist: 1 damage");
        // Distance is summed tick by tick over 40 ticks (2 s); more than 5 blocks is an average
        // above 0.125 blocks per tick.
        double run = 0;
        for (int i = 0; i < 40; i++) {
            Vec3 at = a.m_20182_();
            Boot.tick(1);
            run += a.m_20182_().m_82554_(at);
        }
        assertTrue(run > 5, "it ran about in panic: " + run);
    }

    @Test
    void honouringHamsterWalksToItsSpotBowsAndStops() {
        Hamster h = egg(ModItems.HAMSTER_SPAWN_EGG.get(), Hamster.class, 0.5, 30.5);
        long now = level.m_46467_();
        Vec3 spot = new Vec3(4.5, -60, 30.5), face = new Vec3(4.5, -60, 40.5);
        // Each check comes just after one of the two times: bowing at +120 (after +100),
        // everything over at +210 (after +200).
        h.honour(spot, face, now + 200, now + 100);
        Boot.tick(120);
        assertTrue(h.isBowing() && ((Hamster) Boot.client.f_91073_.m_6815_(h.m_19879_())).isBowing());
        assertTrue(h.m_20182_().m_82554_(spot) < 0.9);
        // The face point lies 10 blocks along +z from the spot, so the wrapped yaw must be 0
        // within 5 degrees.
        assertEquals(0f, net.minecraft.util.Mth.m_14177_(h.m_146908_()), 5f, "faces +z, the honoured point");
        Boot.tick(90);
        assertFalse(h.isHonouring() || h.isBowing());
    }

    @Test
    void warriorHuntsZombiesWithItsAttackEventAndLeaves() {
        List<Byte> events = new ArrayList<>();
        // Every entity event byte is recorded. The hook is put back before any assertion, so a
        // failing check can't leave the recorder on the shared server.
        var hook = ServerLevel.entityEventToClient;
        ServerLevel.entityEventToClient = hook.andThen((e, b) -> events.add(b));
        Zombie z = zombie(45.5, 0.5);
        WarriorHims w = egg(ModItems.WARRIOR_HIMS_SPAWN_EGG.get(), WarriorHims.class, 40.5, 0.5);
        click(w, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(40f, w.m_21223_(), "players can't hurt it");
        Boot.player.m_6021_(40.5, -60, 30.5);
        boolean swung = false;
        // At most 200 ticks, ending early once the zombie dies; the swing is read from the
        // client's copy of the warrior.
        for (int i = 0; i < 200 && z.m_6084_(); i++) {
            Boot.tick(1);
            swung |= ((WarriorHims) Boot.client.f_91073_.m_6815_(w.m_19879_())).attackState.m_216984_();
        }
        ServerLevel.entityEventToClient = hook;
        assertFalse(z.m_6084_());
        assertTrue(swung && events.contains(ModEntityEvents.WARRIOR_ATTACK));
        // Mod event ids must clash neither with vanilla ids nor with each other; the set size
        // equals the map size only if all are distinct.
        for (byte id : ModEntityEvents.all().values())
            for (int v : ModEntityEvents.VANILLA_IDS) assertNotEquals(v, id);
        assertEquals(ModEntityEvents.all().size(), new java.util.HashSet<>(ModEntityEvents.all().values()).size());

        WarriorHims given = egg(ModItems.WARRIOR_HIMS_SPAWN_EGG.get(), WarriorHims.class, 40.5, 10.5);
        // The given warrior goes at +20 ticks. One wild minute is 1200 ticks, so after 25 ticks
        // only the given one is gone, and after 1200 more the wild one is too. The setting goes
        // back to 0 for the shared server.
        given.setDespawnAt(level.m_46467_() + 20);
        ModServerConfig.WILD_WARRIOR_DESPAWN_MINUTES.set(1);
        Boot.tick(25);
        assertTrue(given.m_213877_() && !w.m_213877_());
        Boot.tick(1200);
        assertTrue(w.m_213877_(), "wild: gone after a minute");
        ModServerConfig.WILD_WARRIOR_DESPAWN_MINUTES.set(0);
    }

    @Test
    void baseScientistsStayHomeAndGuardsHoldTheirPost() {
        // Relies on at least one scientist from the login base being within 300 blocks.
        ScientistHims s = level.m_45976_(ScientistHims.class, Boot.player.m_20191_().m_82400_(300)).get(0);
        BlockPos base = s.home(); // the base built when Dev logged in
        List<BaseGuard> guards = level.m_45976_(BaseGuard.class, new AABB(base).m_82400_(16));
        assertEquals(4, guards.size());
        Boot.player.m_6021_(base.m_123341_() + 0.5, base.m_123342_(), base.m_123343_() - 30.5); // near enough: no despawn
        // The scientist and guard 2 are taken 20 blocks out; after 200 ticks both must be within
        // 13 blocks (squared distance 169).
        s.m_6021_(base.m_123341_() + 20.5, base.m_123342_(), base.m_123343_() + 0.5);
        guards.get(2).m_6021_(base.m_123341_() - 20.5, base.m_123342_(), base.m_123343_() + 0.5);
        Zombie z = zombie(guards.get(1).m_20185_() + 0.3, guards.get(1).m_20189_()); // stands by a guard
        z.m_21557_(true);
        // 40 blocks out, beyond the guards' reach, so its 20 health must stay untouched.
        Zombie far = zombie(base.m_123341_() + 40.5, base.m_123343_());
        s.m_6710_(z);
        assertNull(s.m_5448_(), "a scientist never targets");
        guards.get(0).m_6710_(far);
        assertNull(guards.get(0).m_5448_(), "beyond the post's radius");
        Boot.tick(200);
        assertTrue(s.m_20183_().m_123331_(base) <= 13 * 13 && guards.get(2).m_20183_().m_123331_(base) <= 13 * 13, "walked back");
        assertTrue(z.m_21223_() < 20, "the guard attacked the zombie at its post");
        assertTrue(far.m_21223_() == 20);
    }

    @Test
    void scientistCrewStaysByTheBrokenRobotUnhurtAndLeavesWhenRepaired() {
        HamsterRobot r = egg(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, 0.5, -40.5);
        // The scientist starts 12 blocks away and must be within 6 after 60 ticks; by 120 ticks
        // the repair has finished and the crew is gone.
        r.breakForRepair(100);
        ScientistHims s = ModEntities.SCIENTIST_HIMS.get().m_20615_(level);
        s.m_6034_(12.5, -60, -40.5);
        s.setCrewOf(r.m_20148_());
        level.m_7967_(s);
        Boot.player.m_6021_(s.m_20185_() + 1.5, -60, s.m_20189_());
        hold(Items.f_41852_);
        click(s, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(40f, s.m_21223_(), "crew is invulnerable");
        Boot.tick(60);
        assertTrue(s.m_20270_(r) < 6 && !s.m_213877_(), "went to the robot " + s.m_20270_(r) + " " + s.m_20182_() + " " + r.m_20182_() + " " + r.isBroken());
        Boot.tick(60);
        assertTrue(s.m_213877_(), "repaired: gone");
    }

    @Test
    void armyShotsFlyStraightHitOnlyArmyTargetsAndVanish() {
        var tank = ModEntities.ARMY_TANK.get().m_20615_(level);
        tank.m_7678_(0.5, -60, 60.5, 0, 0); // yaw 0 faces +z
        level.m_7967_(tank);
        WarriorHims w = ModEntities.WARRIOR_HIMS.get().m_20615_(level);
        w.m_6034_(0.5, -60, 66.5);
        w.m_21557_(true);
        level.m_7967_(w);
        // Warrior 6 blocks ahead, zombie 12 blocks ahead, both in the tank's line of fire: rounds
        // must pass the warrior and hurt the zombie.
        Zombie z = zombie(0.5, 72.5);
        z.m_21557_(true);
        Boot.player.m_6021_(10.5, -60, 60.5);
        int shots = 0;
        for (int i = 0; i < 60; i++) {
            Boot.tick(1);
            // A round is counted again on every tick it is seen, so shots counts sightings, not
            // rounds fired.
            for (HamsterShot s : level.m_45976_(HamsterShot.class, tank.m_20191_().m_82400_(30))) {
                shots++;
                assertTrue(s.isArmyOnly());
            }
        }
        assertTrue(shots > 0 && z.m_21223_() < 20, "hit the zombie");
        assertEquals(40f, w.m_21223_(), "passed through the warrior");
        tank.m_146870_();
        // With the tank gone no new rounds appear; 62 ticks exceed the 3 s (60 ticks) a round may
        // last.
        Boot.tick(62);
        assertTrue(level.m_45976_(HamsterShot.class, tank.m_20191_().m_82400_(80)).isEmpty(), "rounds end on a hit or after 3 s");
    }

    @Test
    void armyHelicopterCirclesAboveATargetFiresAndClimbsAwayWhenItsTimeIsUp() {
        ArmyUnits.Heli h = ModEntities.ARMY_HELICOPTER.get().m_20615_(level);
        h.m_7678_(120.5, -45, 60.5, 0, 0);
        // Stationed for 200 ticks: at 150 it circles the zombie (horizontal distance under 9);
        // after 210 it climbs over 5 blocks in 30 ticks; by 300 it is gone.
        h.enlist(new Vec3(120.5, -45, 60.5), level.m_46467_() + 200); // as HimsArmy stations it
        level.m_7967_(h);
        Zombie z = zombie(130.5, 60.5);
        z.m_21557_(true);
        Boot.player.m_6021_(120.5, -60, 40.5);
        Boot.tick(150);
        assertTrue(Math.hypot(h.m_20185_() - z.m_20185_(), h.m_20189_() - z.m_20189_()) < 9, "circles over the target");
        assertTrue(h.clearance() >= ArmyUnits.Heli.MIN_CLEARANCE);
        assertFalse(z.m_6084_(), "shot it down");
        Boot.tick(60);
        double y = h.m_20186_();
        Boot.tick(30);
        assertTrue(h.m_20186_() > y + 5, "climbs away");
        Boot.tick(60);
        assertTrue(h.m_213877_());
    }

    @Test
    void coreFlameLightsBlueFlamesThatTickDownAndResyncOnTracking() {
        HamsterRobot r = egg(ModItems.HAMSTER_ROBOT_ITEM.get(), HamsterRobot.class, -60.5, 0.5);
        // The point 8 blocks ahead keeps the robot's height, so with ground at -60 the blocks fill
        // -60 to -58 and the ledge top is -57.
        Vec3 ahead = r.m_20182_().m_82549_(Vec3.m_82498_(0, r.m_146908_()).m_82490_(8)); // in the flame's cone
        BlockPos ledge = BlockPos.m_274446_(ahead);
        for (int y = 0; y < 3; y++) level.m_46597_(ledge.m_6630_(y), net.minecraft.world.level.block.Blocks.f_50652_.m_49966_());
        Zombie z = zombie(ahead.f_82479_, ahead.f_82481_);
        z.m_6034_(ahead.f_82479_, -57, ahead.f_82481_); // on a ledge at the core's height
        z.m_21557_(true);
        z.m_21530_();
        Boot.player.m_6021_(-60.5, -60, -30.5);
        // The total of all pulses must equal this setting: 5 over 10 pulses is 0.5 each.
        ModServerConfig.CORE_LASER_DAMAGE.set(5.0); // the zombie lives through all 10 pulses
        float[] pulses = {0};
        // Filtered to this zombie and this robot, so damage from elsewhere on the shared server is
        // not counted.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.living.LivingHurtEvent e) -> {
            if (e.getEntity() == z && e.getSource().m_7640_() == r) pulses[0] += e.getAmount();
        });
        assertEquals(1, Boot.command("/hamsterrobot coreflame"));
        // Dev is 100 blocks off while the fire starts, so the client misses it and must get it on
        // tracking.
        Boot.player.m_6021_(-60.5, -60, 100.5); // out of tracking range while it catches fire
        for (int i = 0; i < 60 && !BlueFlames.isBurning(z); i++) Boot.tick(1);
        assertTrue(BlueFlames.isBurning(z));
        // Back within range; two ticks for tracking to begin and the burning state to arrive.
        Boot.player.m_6021_(-60.5, -60, -20.5);
        Boot.tick(2);
        Entity cz = Boot.client.f_91073_.m_6815_(z.m_19879_());
        assertTrue(ClientFx152.isBlueBurning(cz), "re-synced when Dev started tracking it");
        float hp = z.m_21223_();
        for (int i = 0; i < 200 && BlueFlames.isBurning(z); i++) Boot.tick(1);
        assertFalse(BlueFlames.isBurning(z));
        assertTrue(z.m_21223_() < hp, "burnt");
        assertEquals(ModServerConfig.f(ModServerConfig.CORE_LASER_DAMAGE), pulses[0], 0.01, "all 10 pulses of the flame");
        Boot.tick(2);
        assertFalse(ClientFx152.isBlueBurning(cz));
    }

    @Test
    void coreSkullsExpireAndStaleOnesAreRefused() {
        Zombie z = zombie(-80.5, 0.5);
        // Asked for 3 blocks above the zombie, but the skull must land on the ground.
        Display.ItemDisplay skull = CoreSkulls.spawn(level, z, z.m_20182_().m_82520_(0, 3, 0));
        assertEquals(-60, skull.m_20186_(), 0.01, "laid on the ground");
        Display.ItemDisplay stale = EntityType.f_268643_.m_20615_(level);
        // The copy keeps the saved data but gets a new UUID, so adding it tests the stale-skull
        // refusal, not a duplicate id.
        stale.m_20258_(skull.m_20240_(new CompoundTag())); // a skull saved by an earlier session
        stale.m_20084_(java.util.UUID.randomUUID());
        assertFalse(level.m_7967_(stale));
        Boot.tick(CoreSkulls.LIFETIME + 1);
        assertTrue(skull.m_213877_());
    }

    @Test
    void strikeCraftGlideOnTheClientAndGoWhenNoSceneOwnsThem() {
        // No scene owns this craft, so it must be gone after a single tick.
        StrikeCraft stray = ModEntities.HELICOPTER_HIMS.get().m_20615_(level);
        stray.m_6034_(0.5, -40, 0.5);
        assertTrue(level.m_7967_(stray));
        Boot.tick(1);
        assertTrue(stray.m_213877_(), "no scene owns it");
        var speaker = egg(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get(), com.melvazo.hamstermod.entity.SpeakerHimsRobot.class, 0.5, 120.5);
        Vec3 ahead = speaker.m_20182_().m_82549_(Vec3.m_82498_(0, speaker.m_146908_()).m_82490_(12));
        zombie(ahead.f_82479_, ahead.f_82481_).m_21557_(true);
        Boot.player.m_6021_(0.5, -60, 110.5);
        assertEquals(1, Boot.command("/hamsterrobot pilotuse 13")); // the mothership call, by a test pilot
        StrikeCraft c = null;
        // Waits up to 60 ticks for a craft to appear within 120 blocks of the speaker.
        for (int i = 0; i < 60 && c == null; i++) {
            Boot.tick(1);
            c = level.m_45976_(StrikeCraft.class, speaker.m_20191_().m_82400_(120)).stream().findFirst().orElse(null);
        }
        // Over one tick the client must still be more than 0.05 away from the server yet closer to
        // where the server was.
        Boot.tick(3);
        Vec3 before = Boot.client.f_91073_.m_6815_(c.m_19879_()).m_20182_(), server = c.m_20182_();
        Boot.tick(1);
        Vec3 after = Boot.client.f_91073_.m_6815_(c.m_19879_()).m_20182_();
        assertTrue(after.m_82554_(c.m_20182_()) > 0.05, "the client glides behind the server");
        assertTrue(after.m_82554_(server) < before.m_82554_(server), "toward the server's position");
        for (int i = 0; i < 400 && !c.m_213877_(); i++) Boot.tick(1);
        assertTrue(c.m_213877_(), "gone with its scene");
    }
}
