/*
 * Plays the Hamster Robot end to end through the RobotKit helpers. Dev places it with its item,
 * boards it with the remote or a /hamsterrobot command, steers it with keys and fires its numbered
 * slots at a zombie whose health records each hit. Most tests first set ModServerConfig damages,
 * so each expected health is plain subtraction from a zombie's 20 points. Other tests cover the
 * upgrade command, the debug command's log, and saving and reloading through a tag. The mini and
 * Speaker variants run the same flow and reject slots they do not have.
 */
package com.melvazo.hamstermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.network.RobotActionPacket;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Boot;

/** The Hamster Robot as Dev plays it: placed with its item, boarded with the remote, driven with keys and clicks. */
class RobotTest extends RobotKit {
    @Test
    void itemPlacesRobotOwnedByDevFacingHimAndRemoteBoardsIt() {
        // Before any robot exists, the remote can only report that none is near.
        remote();
        assertTrue(said().contains("No robot nearby."));
        HamsterRobot r = place(ModItems.HAMSTER_ROBOT_ITEM.get(), 4);
        assertEquals(dev.m_20148_(), r.getOwner());
        // Dev's yaw is subtracted from the robot's, then 180 more, and the result is wrapped. It
        // must come to zero within 0.01, so the placed robot faces back toward Dev.
        assertEquals(0, net.minecraft.util.Mth.m_14177_(r.m_146908_() - dev.m_146908_() - 180), 0.01);
        assertEquals(1, dev.m_21205_().m_41613_());
        // This is the same player flag that VehicleTest's creativePlacingKeepsTheItem sets. With
        // it on, the next placement leaves 2 in Dev's hand where the first placement left 1.
        dev.m_150110_().f_35937_ = true;
        HamsterRobot r2 = place(ModItems.HAMSTER_ROBOT_ITEM.get(), -3);
        assertEquals(2, dev.m_21205_().m_41613_());
        assertEquals(dev.m_20148_(), r2.getOwner());
        remote(); // boards the nearer one
        assertSame(dev, r2.getDriver());
        assertSame(r2, dev.m_20202_());
    }

    @Test
    void drivenRobotGoesWhereSteeredAndItsSlotsHitByTheConfiguredAmounts() {
        // These fixed damages make the zombie's health predictable. A punch takes it from 20 to
        // 15, the arm laser from 15 to 8, and a second punch from 8 to 3.
        ModServerConfig.PUNCH_DAMAGE.set(5.0);
        ModServerConfig.ARM_LASER_DAMAGE.set(7.0);
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        Vec3 from = r.m_20182_();
        look(from.m_82520_(-20, 4, 0)); // steer west (-x)
        Boot.client.keyboardHandler.press(GLFW.GLFW_KEY_W);
        // W is held for 40 ticks, then the robot gets 5 ticks to settle before its position is
        // read.
        Boot.tick(40);
        Boot.client.keyboardHandler.release(GLFW.GLFW_KEY_W);
        Boot.tick(5);
        // The robot must end more than 3 blocks toward -x from where it started.
        assertTrue(r.m_20185_() < from.f_82479_ - 3, "walked west: " + r.m_20182_());
        // Yaw 90 is Minecraft's west-facing yaw, so the body has turned to match the steering.
        assertEquals(90, r.m_146908_(), 1);
        Mob z = zombieAhead(r);
        // Drains the captured output, so the cooldown message checked below can only come from
        // these slot presses.
        said();
        slot(4);
        assertEquals(15, z.m_21223_(), 0.01);
        // A second punch straight away is refused by its cooldown. Health stays at 15 and Dev is
        // told how long to wait.
        slot(4);
        assertEquals(15, z.m_21223_(), 0.01);
        assertTrue(said().contains("Ready in 1 s."));
        slot(3);
        // The arm laser does its damage only once its charge ticks have run out.
        Boot.tick(HamsterRobot.LASER_CHARGE_TICKS);
        assertEquals(8, z.m_21223_(), 0.01);
        Boot.tick(10);
        click(GLFW.GLFW_MOUSE_BUTTON_LEFT); // the punch key, now that its cooldown has run out
        assertEquals(3, z.m_21223_(), 0.01);
        slot(8);
        assertTrue(said().contains("This slot needs an upgrade."));
    }

    @Test
    void upgradeRaisesMaxHealthAwardsAdvancementAndUnlocksSlashShieldVisor() {
        // The upgrade raises max health to 250. The shield lets 0.25 of a hit through, so 20
        // damage costs 5 and leaves 250 - 5 = 245. Slash 4 takes the zombie from 20 to 16, and the
        // visor laser 3 takes it on to 13.
        ModServerConfig.UPGRADED_MAX_HEALTH.set(250.0);
        ModServerConfig.SLASH_DAMAGE.set(4.0);
        ModServerConfig.VISOR_LASER_DAMAGE.set(3.0);
        ModServerConfig.SHIELD_DAMAGE_FACTOR.set(0.25);
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        // Looks up the upgrade advancement under the mod's id, so its progress can be checked both
        // before and after the command.
        var adv = Boot.server.m_129889_().m_136041_(new net.minecraft.resources.ResourceLocation(HamsterMod.MOD_ID, ModAdvancements.ROBOT_UPGRADE));
        assertFalse(dev.m_8960_().m_135996_(adv).isDone());
        // The command returns 1 on success, and the upgrade also fills health up to the new
        // maximum.
        assertEquals(1, Boot.command("/hamsterrobot upgrade"));
        assertEquals(250, r.m_21233_());
        assertEquals(250, r.m_21223_());
        assertTrue(dev.m_8960_().m_135996_(adv).isDone());
        Mob z = zombieAhead(r);
        slot(8);
        assertEquals(16, z.m_21223_(), 0.01);
        Boot.tick(10); // past the zombie's hurt time
        slot(10);
        assertEquals(13, z.m_21223_(), 0.01);
        slot(9);
        // Slot 9 raises the shield, which stays up for the hit below.
        assertTrue(r.isShielding(0));
        r.m_6469_(level.m_269111_().m_269264_(), 20);
        assertEquals(245, r.m_21223_(), 0.01);
    }

    @Test
    void pilotUsePunchesTheZombieNearAndDisabledOrMissingSlotsAreRefused() {
        HamsterRobot r = place(ModItems.HAMSTER_ROBOT_ITEM.get(), 3);
        // The zombie is placed from the robot's position along its yaw, with a factor of 3.5, so
        // the test pilot's punch can reach it.
        Mob z = zombie(r.m_20182_().m_82549_(Vec3.m_82498_(0, r.m_146908_()).m_82490_(3.5)));
        // pilotuse has the built-in test pilot press slot 4 while Dev is not aboard. Its reply
        // names the target and the outcome.
        assertEquals(1, Boot.command("/hamsterrobot pilotuse 4"));
        assertTrue(said().contains("test pilot pressed slot 4 at Zombie: used"));
        assertEquals(20 - ModServerConfig.PUNCH_DAMAGE.get(), z.m_21223_(), 0.01);
        Boot.tick(200); // the test pilot steps out
        assertNull(r.getDriver());
        remote();
        ModServerConfig.JETPACK_GRAB_ENABLED.set(false);
        // With the grab move switched off, slot 11 returns 0 and tells Dev why. The robot's flight
        // phase also stays at 0, so nothing started.
        assertEquals(0, Boot.command("/hamsterrobot use 11"));
        assertTrue(said().contains("This slot is disabled."));
        assertEquals(0, r.flightPhase());
        // This robot's slots run from 1 to 12, so slot 13 is refused and the message quotes that
        // range.
        assertEquals(0, Boot.command("/hamsterrobot use 13"));
        assertTrue(said().contains("slot 13 does not exist on this robot (1-12)"));
    }

    @Test
    void debugCommandGrabsShouldersTakesDownAndPutsDownThePig() {
        // The debug command scripts a pig being picked up, shouldered, taken down and put down. It
        // logs each step as a robot-debug line sent to Dev, and waiting 165 ticks lets the whole
        // script play out before the log is read.
        assertEquals(1, Boot.command("/hamsterrobot debug"));
        Boot.tick(165);
        String log = said();
        for (String step : new String[]{"board: true", "use GRAB (pick up) accepted: true", "held = Pig",
                "use SHOULDER accepted: true", "shoulder = Pig, held = none", "use SHOULDER (take down) accepted: true",
                "held = Pig, shoulder = none", "use GRAB (put down) accepted: true", "after put-down: held = none, pig riding = false"}) {
            assertTrue(log.contains("[Dev] [robot-debug] " + step), step);
        }
    }

    @Test
    void savedRobotKeepsOwnerHealthUpgradeAndCooldowns() {
        HamsterRobot r = board(ModItems.HAMSTER_ROBOT_ITEM.get());
        Boot.command("/hamsterrobot upgrade");
        slot(9); // shield: its cooldown runs 30 s
        // Damage is taken while the shield is up, and the shield's remaining seconds are captured
        // before the robot is saved.
        r.m_6469_(level.m_269111_().m_269264_(), 50);
        int left = r.slotSecondsLeft(RobotActionPacket.SLOT_SHIELD, 0);
        // The robot is written to a tag and then removed. A fresh entity is built from that tag
        // and added to the level, standing in for a save and reload.
        var tag = r.m_20240_(new net.minecraft.nbt.CompoundTag());
        r.m_146870_();
        HamsterRobot back = ModEntities.HAMSTER_ROBOT.get().m_20615_(level);
        back.m_20258_(tag);
        level.m_7967_(back);
        Boot.tick(1);
        assertEquals(dev.m_20148_(), back.getOwner());
        assertTrue(back.isUpgraded());
        // 200 is the upgraded maximum while UPGRADED_MAX_HEALTH still holds its value at save time
        // in this test.
        assertEquals(200, back.m_21233_());
        assertEquals(r.m_21223_(), back.m_21223_());
        assertEquals(left, back.slotSecondsLeft(RobotActionPacket.SLOT_SHIELD, 0));
        ModServerConfig.UPGRADED_MAX_HEALTH.set(300.0); // raised on load, keeping its HP fraction
        HamsterRobot raised = ModEntities.HAMSTER_ROBOT.get().m_20615_(level);
        raised.m_20258_(tag);
        assertEquals(300, raised.m_21233_());
        // Loading the tag under a 300 maximum, when it was saved at 200, scales current health by
        // 300 / 200 = 1.5.
        assertEquals(r.m_21223_() * 1.5f, raised.m_21223_(), 0.01);
    }

    @Test
    void miniAndSpeakerRunTheSameWithTheirOwnSlots() {
        ModServerConfig.MINI_LASER_DAMAGE.set(6.0);
        ModServerConfig.CORE_LASER_DAMAGE.set(9.0);
        HamsterRobot mini = board(ModItems.MINI_HAMSTER_ROBOT_ITEM.get());
        // The mini robot starts with 70 max health.
        assertEquals(70, mini.m_21233_());
        Mob z = zombieAhead(mini);
        slot(3);
        Boot.tick(HamsterRobot.LASER_CHARGE_TICKS);
        // The mini laser deals 6, so the zombie drops from 20 to 14.
        assertEquals(14, z.m_21223_(), 0.01);
        assertEquals(0, Boot.command("/hamsterrobot use 7")); // no core on the mini
        assertTrue(said().contains("slot 7 rejected"));
        key(GLFW.GLFW_KEY_5); // exit
        // Right-clicking with the exit slot selected dismounts Dev.
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertNull(dev.m_20202_());
        // The first zombie and the mini are removed and 5 ticks pass, so zombieAhead and board
        // only find the Speaker and its own target.
        z.m_146870_();
        mini.m_146870_();
        Boot.tick(5);
        HamsterRobot sp = board(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get());
        Mob z2 = zombieAhead(sp);
        slot(7);
        Boot.tick(HamsterRobot.CORE_LASER_CHARGE);
        // The core laser deals 9, so the zombie drops from 20 to 11 once the core charge has run.
        assertEquals(11, z2.m_21223_(), 0.01);
        assertEquals(0, Boot.command("/hamsterrobot use 11")); // the retired Final Core Blast
        assertTrue(said().contains("slot 11 rejected"));
    }
}
