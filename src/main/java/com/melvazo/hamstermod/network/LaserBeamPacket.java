/*
 * Tells clients to draw a laser beam for a robot. The packet holds the robot's id, two endpoints
 * and a kind code. On the client, ArmLaserView.displayFrom turns these into the start point given
 * to RobotBeams.add, while the received end point and kind are passed through unchanged.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.ArmLaserView;
import com.melvazo.hamstermod.client.RobotBeams;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record LaserBeamPacket(int robotId, Vec3 from, Vec3 to, int kind) {
    public static final int ARM = 0, CORE = 1, VISOR = 2, UPGRADE = 3, HELI = 4, FINAL = 5,
            SPEAKER_CORE = 6, SPEAKER_ARM = 7, SPEAKER_VISOR = 8,
            MINI_SPEAKER_ARM = 9, MINI_SPEAKER_CORE = 10,
            KING2_GOGGLE = 11, KING2_CANNON = 12;

    /**
     * Thirteen names whose positions line up with the kind constants 0 to 12; HELI at index 4
     * reuses the ARM name, and FINAL and SPEAKER_CORE share one name.
     */
    public static final String[] TEXTURES = {
            "hamster_beam",
            "core_laser",
            "visor_laser",
            "upgrade_beam",
            "hamster_beam",
            "final_core_laser",
            "final_core_laser",
            "hamster_beam_red",
            "visor_laser_red",
            "hamster_beam_crimson",
            "core_laser_crimson",
            "king2_laser",
            "king2_cannon_laser"
    };

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(robotId);
        // Here and in decode, kind is placed between the id and the two points rather than in the
        // record's component order, and it travels as one signed byte.
        buf.writeByte(kind);
        buf.writeDouble(from.f_82479_);
        buf.writeDouble(from.f_82480_);
        buf.writeDouble(from.f_82481_);
        buf.writeDouble(to.f_82479_);
        buf.writeDouble(to.f_82480_);
        buf.writeDouble(to.f_82481_);
    }

    public static LaserBeamPacket decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        int kind = buf.readByte();
        Vec3 from = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 to = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        return new LaserBeamPacket(id, from, to, kind);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                RobotBeams.add(ArmLaserView.displayFrom(robotId, from, to, kind), to, kind));
    }
}
