package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.event.HandshakeStrike;
import com.melvazo.hamstermod.event.HimsArmy;
import com.melvazo.hamstermod.event.Scenes160;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/** Serverbound robot controls: slot actions, dig toggle, punch and scene prompts. */
public record RobotActionPacket(int kind, int slot) {

    /** Fire the selected slot attack; {@link #slot} carries the slot number. */
    public static final int USE = 0;
    /** The punch (its own key, not a slot). */
    public static final int PUNCH = 1;
    /** Toggle the dig mode. */
    public static final int DIG_TOGGLE = 2;
    /** Jump out of the ridden helicopter. */
    public static final int HELI_EXIT = 5;
    /** Scene: accept the laser offer. */
    public static final int LAZER_ACCEPT = 6;
    /** Scene: pick a laser ({@link #slot} carries the choice). */
    public static final int LAZER_PICK = 7;

    // Combat slot ids. A robot offers as many as its slotCount(); slots it hides are rejected.
    public static final int SLOT_GRAB = 0;
    public static final int SLOT_SHOULDER = 1;
    public static final int SLOT_LASER = 2;
    public static final int SLOT_PUNCH = 3;
    public static final int SLOT_EXIT = 4;
    public static final int SLOT_HEAD = 5;
    public static final int SLOT_CORE = 6;
    public static final int SLOT_SLASH = 7;
    public static final int SLOT_SHIELD = 8;
    public static final int SLOT_VISOR = 9;
    /** Number of standard slots (0..9). */
    public static final int SLOT_COUNT = 10;
    /** First slot past the standard ones. */
    public static final int SLOT_FINAL_BLAST = 10;
    /** Upper bound on slot ids. */
    public static final int MAX_SLOTS = 14;

    /** Slots 7-9 (slash, shield, visor) need an upgrade. */
    public static boolean needsUpgrade(int slot) { return slot >= 7 && slot <= 9; }

    public void encode(FriendlyByteBuf buf) {
        // writeByte keeps the low 8 bits and readByte sign-extends, so kind and slot must stay
        // within -128..127; a slot of 200 would arrive as -56.
        buf.writeByte(kind);
        buf.writeByte(slot);
    }

    public static RobotActionPacket decode(FriendlyByteBuf buf) {
        return new RobotActionPacket(buf.readByte(), buf.readByte());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The sender may be null; apply then logs "null" and returns false.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().setPacketHandled(true);
        apply(player, kind, slot);
    }

    /** Applies one action for {@code player}, who must be driving the robot (except for the
     *  helicopter exit). Returns whether the action was carried out. */
    public static boolean apply(Player player, int kind, int slot) {
        ModLog.event("[robot] action kind={} slot={} from {}",
                kind, slot, player == null ? "null" : player.m_7755_().getString());
        // Checked before the robot lookup because the player rides the helicopter, not a robot, so
        // the driver rules below do not apply.
        if (kind == HELI_EXIT) {
            return player != null && player.m_20202_() instanceof HamsterHelicopter h
                    && h.jumpOut(player);
        }
        if (player != null && player.m_20202_() instanceof HamsterRobot robot) {
            // Every action below needs a robot for which m_6084_() holds and a sender who is its
            // driver.
            if (robot.m_6084_() && robot.getDriver() == player) {
                // Laser scene prompts.
                if (kind == LAZER_PICK) return Scenes160.pickLazer(player, slot);
                // Scene prompts and kinds 3 and 4 come before the cinematic lock, the hidden-slot
                // check and the flight check, so none of those block them.
                if (kind == LAZER_ACCEPT) return Scenes160.acceptLazer(player);
                // Kind 3: the mini robot tries the scene laser, other robots the Handshake Strike.
                if (kind == 3 && robot instanceof MiniHamsterRobot mini)
                    return Scenes160.tryLazer(mini, player) == Scenes160.Result.STARTED;
                // The mini robot test must stay first, or kind 3 from a mini robot would start the
                // Handshake Strike instead.
                if (kind == 3)
                    return HandshakeStrike.tryStart(player) == HandshakeStrike.Result.STARTED;
                if (kind == 4)
                    return HimsArmy.tryStart(player) == HandshakeStrike.Result.STARTED;
                // From here on nothing runs while the Handshake Strike locks this robot.
                if (HandshakeStrike.locks(robot)) {
                    ModLog.event("[robot] rejected: Handshake Strike cinematic");
                    return false;
                }
                if (kind == USE && robot.slotHidden(slot)) {
                    ModLog.event(
                            "[robot] rejected: slot {} does not exist on this robot", slot);
                    return false;
                }
                // Dig toggling still works during a flight move because it comes before the flight
                // check. A hidden USE slot is refused even then.
                if (kind == DIG_TOGGLE) {
                    robot.toggleDigMode(player);
                    return true;
                }
                if (robot.flightPhase() != 0) {
                    // During a flight move only the slots the robot allows may cancel it.
                    if (kind == USE && robot.flightCancelSlot(slot))
                        return robot.useExtraSlot(player, slot);
                    ModLog.event("[robot] rejected: robot is busy with a flight move");
                    return false;
                }
                // The punch key is refused while a flight move runs, since only flight-cancel
                // slots get past that check.
                if (kind == PUNCH) {                // dedicated punch key
                    robot.punch(player);
                    return true;
                }
                // Negative slots and slots at or above slotCount() fall through to false. Named
                // slots always report true. Any other in-range slot, such as SLOT_FINAL_BLAST,
                // returns whatever useExtraSlot reports.
                if (kind == USE && slot >= 0 && slot < robot.slotCount()) {
                    switch (slot) {
                        case SLOT_GRAB -> robot.togglePickUp(player);
                        case SLOT_LASER -> robot.fireLaser(player);
                        case SLOT_SHOULDER -> robot.toggleShoulder(player);
                        case SLOT_HEAD -> robot.toggleHead(player);
                        case SLOT_CORE -> robot.fireCore(player);
                        case SLOT_SHIELD -> robot.shield(player);
                        case SLOT_SLASH -> robot.slash(player);
                        case SLOT_VISOR -> robot.fireVisor(player);
                        case SLOT_PUNCH -> robot.punch(player);
                        case SLOT_EXIT -> player.m_8127_();   // dismount
                        default -> { return robot.useExtraSlot(player, slot); }
                    }
                    return true;
                }
                return false;                       // unknown kind or slot out of range
            }
            ModLog.event("[robot] rejected: sender is not the driver");
            return false;
        }
        return false;
    }

    /** Fires {@code slot} as a {@link #USE} action. */
    public static boolean use(Player player, int slot) {
        // Goes through every apply check with kind USE.
        return apply(player, USE, slot);
    }
}
