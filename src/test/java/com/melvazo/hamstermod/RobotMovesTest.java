/*
 * Drives a boarded Hamster Robot through the client's keys and clicks and checks that server
 * config options shape its moves: carrying players, dig mode's hardness limit, propellers in deep
 * water, rage damage, and breaking down and being repaired. RobotKit boots a new world for each
 * test, so config values set here do not reach the other tests.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvazo.hamstermod.entity.HamsterRobot;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** The robot's moves beyond the slots: carrying players, dig mode, propellers, rage, breaking down and repair. */
class RobotMovesTest extends RobotKit {
    @Test
    void grabbingPlayersFollowsCarryPlayers() {
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        // Alex stands 3 blocks ahead along the robot's facing and is added through the player
        // list, so the robot can grab a real player.
        ServerPlayer alex = new ServerPlayer(Boot.server, level, new GameProfile(UUID.nameUUIDFromBytes("Alex".getBytes()), "Alex"));
        Vec3 at = r.m_20182_().m_82549_(Vec3.m_82498_(0, r.m_146908_()).m_82490_(3));
        alex.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        Boot.server.m_6846_().placeNewPlayer(alex);
        look(alex.m_20191_().m_82399_());
        slot(1);
        assertSame(alex, r.getHeld());
        // Turning CARRY_PLAYERS off while Alex is held drops him within two ticks, and a new grab
        // then fails with a message.
        ModServerConfig.CARRY_PLAYERS.set(false);
        Boot.tick(2);
        assertNull(r.getHeld());
        assertFalse(alex.m_20159_());
        look(alex.m_20191_().m_82399_());
        said();
        slot(1);
        assertNull(r.getHeld());
        assertTrue(said().contains("Nothing to grab."));
    }

    @Test
    void digModeBreaksBlocksUpToDigModeMaxHardness() {
        // 3.0 lies between the stone's 1.5 and the iron block's 5 given in the asserts, so only
        // the stone may break.
        ModServerConfig.DIG_MAX_HARDNESS.set(3.0);
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        look(r.m_20182_().m_82520_(0, 3, 30)); // face +z
        Boot.tick(20);
        // A 5-wide, 4-high stone wall stands 3 blocks ahead, with iron at its bottom centre.
        BlockPos wall = r.m_20183_().m_7918_(0, 1, 3);
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = 0; dy < 4; dy++) level.m_46597_(wall.m_7918_(dx, dy, 0), Blocks.f_50069_.m_49966_());
        level.m_46597_(wall, Blocks.f_50075_.m_49966_());
        ModServerConfig.DIG_MODE_ENABLED.set(false);
        // With dig mode disabled in the config, F only prints a message; after it is enabled, F
        // turns dig mode on.
        key(GLFW.GLFW_KEY_F);
        assertTrue(said().contains("Dig mode is disabled."));
        ModServerConfig.DIG_MODE_ENABLED.set(true);
        key(GLFW.GLFW_KEY_F);
        assertTrue(r.isDigMode());
        assertTrue(said().contains("Dig mode on."));
        // Holding W for 20 ticks drives the robot into the wall.
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_W);
        Boot.tick(20);
        Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_W);
        assertTrue(level.m_8055_(wall.m_7918_(0, 1, 0)).m_60795_(), "stone (1.5) broken");
        assertTrue(level.m_8055_(wall.m_7918_(1, 2, 0)).m_60795_(), "stone (1.5) broken");
        assertTrue(level.m_8055_(wall).m_60713_(Blocks.f_50075_), "iron block (5) stays");
    }

    @Test
    void propellersFloatTheRobotInDeepWaterWhenEnabled() {
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        BlockPos c = r.m_20183_();
        // A 9 by 9 pool three blocks deep, from y -63 to -61, is laid around the robot.
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++)
                for (int y = -63; y <= -61; y++) level.m_46597_(new BlockPos(c.m_123341_() + dx, y, c.m_123343_() + dz), Blocks.f_49990_.m_49966_());
        Boot.tick(60);
        assertTrue(r.propellerMode());
        assertTrue(r.m_20186_() > -61.5, "afloat: " + r.m_20186_());
        // Holding sprint for 10 ticks dives the robot below the surface; after 40 more ticks it is
        // back up.
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_LEFT_CONTROL); // sprint dives
        Boot.tick(10);
        Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_LEFT_CONTROL);
        assertTrue(r.m_20186_() < -61.5, "dived: " + r.m_20186_());
        Boot.tick(40);
        assertTrue(r.m_20186_() > -61.5, "back up: " + r.m_20186_());
        // Turning swimming off stops the propellers, and within 60 ticks the robot sinks below
        // -62.5.
        ModServerConfig.ROBOT_SWIM_ENABLED.set(false);
        Boot.tick(60);
        assertFalse(r.propellerMode());
        assertTrue(r.m_20186_() < -62.5, "sunk: " + r.m_20186_());
    }

    @Test
    void rageMultipliesDamageForRageTicks() {
        ModServerConfig.RAGE_DAMAGE_MULT.set(2.0);
        ModServerConfig.RAGE_TICKS.set(40);
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        Mob z = zombieAhead(r);
        assertEquals(1, Boot.command("/hamsterrobot rage"));
        slot(4);
        assertEquals(4, z.m_21223_(), 0.01); // 20 - 2 x 8
        // Once the 40 rage ticks have passed, a hit on the zombie restored to 20 health takes the
        // plain 8: 20 - 8 = 12.
        Boot.tick(40);
        assertFalse(r.isRaging());
        z.m_21153_(20);
        slot(4);
        assertEquals(12, z.m_21223_(), 0.01);
    }

    @Test
    void brokenRobotIsOutOfActionUntilRepairedAndAnIronIngotHealsIt() {
        ModServerConfig.VEHICLE_REPAIR_AMOUNT.set(15.0);
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        // Breaking the robot throws Dev off, and while it is broken the remote finds no robot.
        r.breakForRepair(60);
        Boot.tick(2);
        assertNull(dev.m_20202_());
        said();
        remote();
        assertTrue(said().contains("No robot nearby."));
        // After 60 ticks the robot is repaired and upgraded.
        Boot.tick(60);
        assertFalse(r.isBroken());
        assertTrue(r.isUpgraded(), "the repair upgrades it (max health 200)");
        r.m_6469_(level.m_269111_().m_269264_(), 40);
        hold(Items.f_42416_, 2);
        look(r.m_20191_().m_82399_());
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // 175 = 200 - 40 + 15: one iron ingot adds VEHICLE_REPAIR_AMOUNT and leaves one of Dev's
        // two ingots.
        assertEquals(175, r.m_21223_(), 0.01);
        assertEquals(1, dev.m_21205_().m_41613_());
        remote();
        assertSame(dev, r.getDriver());
    }
}
