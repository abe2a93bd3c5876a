/*
 * Tests the tank and the helicopter by starting a server and client per test in a wiped world,
 * then acting as Dev through real key presses, mouse turns and clicks on Boot's client. The
 * helpers place a vehicle two blocks ahead of Dev, board it by looking level and right-clicking,
 * spawn still zombies without armour on the x 0.5 line as targets, and log in extra players named
 * Alex to check locking and seats. Most helpers finish with a tick, so the client copy, fetched by
 * entity id, has caught up before assertions read it.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterShot;
import com.melvazo.hamstermod.entity.HamsterTank;
import com.melvazo.hamstermod.entity.HamsterVehicle;
import com.melvazo.hamstermod.entity.WarriorHims;
import com.melvazo.hamstermod.event.CommonEvents;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** Vehicles from the start: placed by the item, boarded and driven by Dev's keys and clicks, firing, the heli's rules. */
class VehicleTest {
    /**
     * Shared across the class, so boot deletes the previous test's world inside it instead of
     * relying on a new directory.
     */
    @TempDir static Path run;
    ServerPlayer dev;
    Minecraft mc;

    @BeforeEach void boot() throws java.io.IOException {
        // Walks the world tree and deletes in reverse order, so files go before their folders. On
        // the first run the folder does not exist yet, Files.walk throws NoSuchFileException, and
        // that is ignored.
        try (var files = java.nio.file.Files.walk(run.resolve("world"))) { // a new world for each test
            files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(java.io.File::delete);
        } catch (java.nio.file.NoSuchFileException first) { }
        Boot.start(run);
        dev = Boot.player;
        mc = Boot.client;
        Boot.tick(1);
    }

    @AfterEach void stop() { Boot.stop(); }

    static ServerLevel level() { return Boot.server.m_129783_(); }

    /**
     * Filters the server level's entity list by class, so it finds only entities the server holds.
     */
    static <T> List<T> all(Class<T> c) { return level().entities.stream().filter(c::isInstance).map(c::cast).toList(); }

    /**
     * Turns the mouse by the difference from the current pitch, which reaches the absolute pitch
     * whatever Dev was looking at before.
     */
    void look(float pitch) { mc.mouseHandler.turn(0, pitch - mc.f_91074_.m_146909_()); Boot.tick(1); }

    void click(int button) { mc.mouseHandler.click(button); Boot.tick(1); }

    /** Dev holds the item, looks at the ground two blocks ahead and right-clicks: the vehicle it placed. */
    <T extends HamsterVehicle> T place(Item item, Class<T> c) {
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        look(45);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // Takes the first match. In the freshly wiped world this is the one vehicle just placed.
        return all(c).get(0);
    }

    /** Dev looks straight at the vehicle in front and right-clicks it. */
    void board() { look(0); click(GLFW.GLFW_MOUSE_BUTTON_RIGHT); }

    ServerPlayer alex() {
        ServerPlayer p = new ServerPlayer(Boot.server, level(), new GameProfile(UUID.randomUUID(), "Alex"));
        // Alex stands at z 6.5, a few blocks past a vehicle placed at z 2.5.
        p.m_6021_(0.5, -60, 6.5);
        Boot.server.m_6846_().placeNewPlayer(p);
        p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_); // puts the remote it got away: empty hand
        return p;
    }

    /** Dev places a helicopter and shares it (sneak + right-click, empty hand). */
    HamsterHelicopter sharedHeli() {
        HamsterHelicopter heli = place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        // Sneaking during the level right-click shares the helicopter instead of boarding it.
        mc.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        look(0);
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        mc.keyboardHandler.release(GLFW.GLFW_KEY_LEFT_SHIFT);
        return heli;
    }

    /** ... then boards it and climbs for a second. */
    HamsterHelicopter sharedHeliInTheAir() {
        HamsterHelicopter heli = sharedHeli();
        board();
        // Holds space for 20 ticks, so the helicopter has climbed before any check runs.
        hold(GLFW.GLFW_KEY_SPACE, 20);
        return heli;
    }

    /** A zombie without armor (a hit takes the shot's damage whole) standing still on the line ahead. */
    static Zombie zombieAt(double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level());
        // Placed on the x 0.5 line that a vehicle facing +z from the spawn shoots along.
        zombie.m_6034_(0.5, -60, z);
        zombie.m_21557_(true);
        // Armour is set to 0, so each shot's configured damage comes straight off the zombie's 20
        // health.
        zombie.m_21051_(Attributes.f_22284_).m_22100_(0);
        level().m_7967_(zombie);
        return zombie;
    }

    void hold(int key, int ticks) { mc.keyboardHandler.press(key); Boot.tick(ticks); mc.keyboardHandler.release(key); Boot.tick(1); }

    @Test void itemPlacesVehicleOwnedByDevAndIsUsedUp() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        // Dev looks down at 45 degrees, so the tank lands two blocks ahead at (0.5, -60, 2.5).
        assertEquals(new Vec3(0.5, -60, 2.5), tank.m_20182_());
        assertTrue(tank.isOwner(dev));
        // In survival the stack of one is used up, leaving Dev's hand empty.
        assertTrue(dev.m_21205_().m_41619_());
    }

    @Test void creativePlacingKeepsTheItem() {
        dev.m_150110_().f_35937_ = true;
        place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        assertEquals(ModItems.HAMSTER_HELICOPTER_ITEM.get(), dev.m_21205_().m_41720_());
    }

    @Test void ownerBoardsAnotherPlayerIsLockedOut() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        ServerPlayer alex = alex();
        // Alex's interaction is refused, and he is not riding anything afterwards.
        tank.m_6096_(alex, InteractionHand.MAIN_HAND);
        assertNull(alex.m_20202_());
        board();
        assertSame(tank, dev.m_20202_());
        // The client's idea of what Dev rides is the client copy of the same tank, looked up by
        // its entity id.
        assertSame(mc.f_91073_.m_6815_(tank.m_19879_()), mc.f_91074_.m_20202_());
    }

    @Test void ironIngotRepairsByTheConfiguredAmount() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        // Repair from 50 to 70 is a 20-point ingot repair, and it uses one of the two ingots.
        tank.m_21153_(50);
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42416_, 2));
        board();
        assertEquals(70, tank.m_21223_());
        assertEquals(1, dev.m_21205_().m_41613_());
        assertNull(dev.m_20202_()); // the click repaired, it did not board
        tank.m_21153_(tank.m_21233_());
        board();
        // At full health the ingot click goes to boarding instead, and the ingot count stays at 1.
        assertEquals(1, dev.m_21205_().m_41613_()); // full: no repair, Dev boards instead
        assertSame(tank, dev.m_20202_());
    }

    @Test void tankDrivesAndTurnsWithTheKeysAndMouse() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        board();
        hold(GLFW.GLFW_KEY_W, 20);
        // Starting at z 2.5, 20 ticks of W must carry the tank past z 8.
        assertTrue(tank.m_20189_() > 8, "drove forward: " + tank.m_20182_());
        // A 90-degree mouse turn must leave the tank at yaw 90 after 20 ticks.
        mc.mouseHandler.turn(90, 0);
        Boot.tick(20);
        assertEquals(90, tank.m_146908_(), 0.01);
    }

    @Test void helicopterRisesDescendsAndFlies() {
        HamsterHelicopter heli = place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        board();
        hold(GLFW.GLFW_KEY_SPACE, 20);
        double top = heli.m_20186_();
        // After 20 ticks of space, the helicopter must stand above y -54, more than 6 blocks over
        // the ground at -60.
        assertTrue(top > -54, "rose: " + heli.m_20182_());
        // Holding G for 5 ticks must bring it down by more than a block.
        hold(GLFW.GLFW_KEY_G, 5);
        assertTrue(heli.m_20186_() < top - 1, "descended: " + heli.m_20182_());
        hold(GLFW.GLFW_KEY_W, 20);
        assertTrue(heli.m_20189_() > 8 && heli.m_20186_() > -58, "flew: " + heli.m_20182_());
    }

    @Test void tankFiresAShotThatHitsAZombieAndTheCooldownRefusesASecond() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        board();
        Zombie z = zombieAt(14.5);
        // Pitching 13 degrees down aims the barrel at the zombie 12 blocks ahead of the tank.
        look(13);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Exactly one shot exists after the first click.
        assertEquals(1, all(HamsterShot.class).size());
        HamsterTank onClient = (HamsterTank) mc.f_91073_.m_6815_(tank.m_19879_());
        assertTrue(onClient.fireState.m_216984_() && onClient.flashTicks > 0, "fire animation on the client");
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT); // inside tankFireCooldownTicks
        // The 8 ticks give the shot time to reach the zombie. The single hit then shows that the
        // second click inside the cooldown fired nothing.
        Boot.tick(8);
        assertEquals(20 - ModServerConfig.f(ModServerConfig.TANK_SHOT_DAMAGE), z.m_21223_(), 0.01);
        assertTrue(all(HamsterShot.class).isEmpty());
        assertEquals(20, dev.m_21223_()); // the rider is never hit
        // Another 12 ticks clear the cooldown, so the next click fires a second shot, and that
        // shot kills the zombie.
        Boot.tick(12); // the cooldown is over: it fires again
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        Boot.tick(8);
        assertFalse(z.m_6084_());
    }

    @Test void helicopterGunHitsByHelicopterShotDamage() {
        place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        board();
        Zombie z = zombieAt(12.5);
        // A 5-degree pitch from the helicopter's height lines the gun up on the zombie at z 12.5.
        look(5);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        Boot.tick(8);
        assertEquals(20 - ModServerConfig.f(ModServerConfig.HELICOPTER_SHOT_DAMAGE), z.m_21223_(), 0.01);
    }

    @Test void passengersTakeTheSeatsUntilTheHelicopterIsFull() {
        HamsterHelicopter heli = sharedHeliInTheAir();
        assertTrue(heli.isShared());
        ServerPlayer a = alex(), b = alex(), c = alex();
        // Three players try to board the shared helicopter, which already has Dev aboard.
        for (ServerPlayer p : List.of(a, b, c)) heli.m_6096_(p, InteractionHand.MAIN_HAND);
        Boot.tick(1);
        // Only three places exist, Dev as pilot plus two passengers in order of arrival, so the
        // third player stays on foot.
        assertEquals(List.of(dev, a, b), heli.m_20197_());
        assertNull(c.m_20202_());
        // Passenger b sits at seatPos for seat 2 to within 0.1, which is computed from where the
        // helicopter was at the server tick.
        assertEquals(0, heli.seatPos(2, b).m_82554_(b.m_20182_()), 0.1); // where the heli was at the server's tick
    }

    @Test void ladderLowersOnTheClientAndAutopilotFliesToItsGoal() {
        HamsterHelicopter heli = place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        heli.setLadderDown(true);
        Boot.tick(1);
        HamsterHelicopter onClient = (HamsterHelicopter) mc.f_91073_.m_6815_(heli.m_19879_());
        // The ladder flag and its animation state both reach the client copy within one tick.
        assertTrue(onClient.isLadderDown() && onClient.ladderState.m_216984_());
        Vec3 goal = new Vec3(0.5, -50, 20.5);
        // Autopilot at 0.6 must reach the goal within 40 ticks and stop on it exactly, on both the
        // server and the client.
        heli.setAutopilot(goal, 0.6f);
        Boot.tick(40);
        assertEquals(0, heli.m_20182_().m_82554_(goal), 0.01);
        assertEquals(goal, onClient.m_20182_());
    }

    @Test void crashFallsBurstsEjectsTheCrewAndEnds() {
        HamsterHelicopter heli = place(ModItems.HAMSTER_HELICOPTER_ITEM.get(), HamsterHelicopter.class);
        WarriorHims crew = ModEntities.WARRIOR_HIMS.get().m_20615_(level());
        crew.m_6034_(0.5, -60, 2.5);
        crew.m_21557_(true);
        level().m_7967_(crew);
        // A WarriorHims with no AI is put aboard as crew before the helicopter climbs to y -45.
        crew.m_7998_(heli, true);
        heli.setAutopilot(new Vec3(0.5, -45, 2.5), 0.6f);
        Boot.tick(30);
        heli.crash(new Vec3(0.2, 0, 0));
        // Ticks one at a time, up to 80 ticks, until the falling helicopter touches the ground.
        for (int i = 0; i < 80 && !heli.m_20096_(); i++) Boot.tick(1);
        // It lands still marked as crashing, on the ground at -60, and pushed past x 1.5 by the
        // 0.2 sideways push.
        assertTrue(heli.isCrashing() && heli.m_20186_() == -60 && heli.m_20185_() > 1.5, "fell: " + heli.m_20182_());
        Boot.tick(1);
        // One tick after landing the crew member is off, and its AI is back on.
        assertNull(crew.m_20202_());
        assertFalse(crew.m_21525_()); // AI back on, running from the wreck
        // After 1080 more ticks, the crash has run its course and ended.
        Boot.tick(1080);
        assertTrue(heli.m_213877_());
    }

    @Test void airborneRiderStaysAboardAndSneakingShowsTheDescendHint() {
        HamsterHelicopter heli = sharedHeliInTheAir();
        // Holding sneak in the air does not dismount the pilot. Instead the action bar shows the
        // descend hint.
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, 3);
        assertSame(heli, dev.m_20202_());
        assertEquals("Press G to descend.", mc.f_91065_.overlayMessageString.getString());
    }

    @Test void passengerLeavingInTheAirFallsSlowlyUntilLanding() {
        HamsterHelicopter heli = sharedHeli();
        heli.m_6096_(alex(), InteractionHand.MAIN_HAND); // Alex takes the pilot's seat
        board();
        assertTrue(heli.isPassengerSeat(dev));
        // Alex has no client here, so the test moves the helicopter up to y -50 and marks it
        // airborne itself.
        heli.m_6027_(0.5, -50, 2.5); // where Alex (no client here) flies it
        heli.m_6853_(false); // and his client reports it airborne
        Boot.tick(1);
        // One tick of sneak in the air takes Dev off the passenger seat and starts the bail.
        hold(GLFW.GLFW_KEY_LEFT_SHIFT, 1);
        assertNull(dev.m_20202_());
        assertTrue(dev.m_21023_(MobEffects.f_19591_));
        // BAIL_UNTIL holds the game time at which the slow fall ends. It must be the configured
        // seconds times 20 ticks from now, within 2 ticks.
        assertEquals(ModServerConfig.i(ModServerConfig.EMERGENCY_SLOW_FALLING_SECONDS) * 20, // up to 60 s
                dev.getPersistentData().m_128454_(CommonEvents.BAIL_UNTIL) - level().m_46467_(), 2);
        int t = 0;
        // Counts ticks until Dev is on the ground, up to 600. Landing must take more than 40
        // ticks, so the fall was slowed.
        for (; t < 600 && !dev.m_20096_(); t++) Boot.tick(1);
        assertTrue(t > 40, "fell slowly: " + t + " ticks");
        Boot.tick(1);
        // Once Dev has landed, the effect and the BAIL_UNTIL entry are both cleared.
        assertFalse(dev.m_21023_(MobEffects.f_19591_)); // removed on landing
        assertFalse(dev.getPersistentData().m_128441_(CommonEvents.BAIL_UNTIL));
    }

    @Test void pilotDoubleTapsTheDescendKeyToJumpOut() {
        HamsterHelicopter heli = sharedHeliInTheAir();
        ModServerConfig.HELICOPTER_EMERGENCY_EXIT.set(false);
        // Two G presses in quick succession are the emergency exit, and with the setting off they
        // do nothing.
        mc.keyboardHandler.type(GLFW.GLFW_KEY_G);
        mc.keyboardHandler.type(GLFW.GLFW_KEY_G);
        Boot.tick(1);
        assertSame(heli, dev.m_20202_(), "no bailing out while helicopterEmergencyExit is off");
        ModServerConfig.HELICOPTER_EMERGENCY_EXIT.set(true);
        mc.keyboardHandler.type(GLFW.GLFW_KEY_G);
        mc.keyboardHandler.type(GLFW.GLFW_KEY_G);
        Boot.tick(1);
        assertNull(dev.m_20202_());
        assertTrue(dev.m_21023_(MobEffects.f_19591_));
        // After the bail, the helicopter is still in the level under the same entity id.
        assertSame(heli, level().m_6815_(heli.m_19879_()));
    }

    @Test void savedAndLoadedVehicleKeepsOwnerAndHealth() {
        HamsterTank tank = place(ModItems.HAMSTER_TANK_ITEM.get(), HamsterTank.class);
        tank.m_21153_(33);
        // The tag keeps the 33 health and the owner, which the new entity reads before it is added
        // to the level.
        CompoundTag tag = tank.m_20240_(new CompoundTag());
        tank.m_146870_();
        HamsterTank loaded = ModEntities.HAMSTER_TANK.get().m_20615_(level());
        loaded.m_20258_(tag);
        level().m_7967_(loaded);
        assertEquals(33, loaded.m_21223_());
        assertTrue(loaded.isOwner(dev));
        loaded.m_6096_(alex(), InteractionHand.MAIN_HAND); // still locked to Dev
        // Alex's interaction still fails after the reload, and nobody rides the tank.
        assertFalse(loaded.m_20160_());
    }
}
