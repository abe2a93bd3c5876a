/*
 * Owns the mod's Forge channel, registers message types on it with fixed ids and directions, and
 * offers static helpers that build effect packets and choose who receives them: one player, the
 * players tracking an entity, or everyone within a fixed radius of a point. Several helpers first
 * hand the packet to an optional tap field. The tap sees the packet even when the send is then
 * skipped for a FakePlayer or an unset f_8906_.
 */
package com.melvazo.hamstermod.network;

import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Both ends must report exactly this string, because the two PROTOCOL::equals checks reject a
     * peer whose channel version differs. Changing any packet's byte layout should go with a new
     * value.
     */
    public static final String PROTOCOL = "17";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("hamstermod", "main"), () -> PROTOCOL,
            PROTOCOL::equals, PROTOCOL::equals);

    private ModNetwork() {}

    /**
     * Must run before any send. Ids are given explicitly, so the order of these calls does not
     * matter, but each id must stay unique and must agree between client and server. The direction
     * limits which side may send each message, and consumerMainThread runs each handler on the
     * main game thread.
     */
    public static void register() {
        CHANNEL.messageBuilder(RobotActionPacket.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RobotActionPacket::encode).decoder(RobotActionPacket::decode)
                .consumerMainThread(RobotActionPacket::handle).add();
        CHANNEL.messageBuilder(LaserBeamPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(LaserBeamPacket::encode).decoder(LaserBeamPacket::decode)
                .consumerMainThread(LaserBeamPacket::handle).add();
        CHANNEL.messageBuilder(VehicleFirePacket.class, 3, NetworkDirection.PLAY_TO_SERVER)
                .encoder(VehicleFirePacket::encode).decoder(VehicleFirePacket::decode)
                .consumerMainThread(VehicleFirePacket::handle).add();
        CHANNEL.messageBuilder(HimsFxPacket.class, 2, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HimsFxPacket::encode).decoder(HimsFxPacket::decode)
                .consumerMainThread(HimsFxPacket::handle).add();
        CHANNEL.messageBuilder(SpeakerFxPacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SpeakerFxPacket::encode).decoder(SpeakerFxPacket::decode)
                .consumerMainThread(SpeakerFxPacket::handle).add();
        CHANNEL.messageBuilder(CutsceneViewPacket.class, 6, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CutsceneViewPacket::encode).decoder(CutsceneViewPacket::decode)
                .consumerMainThread(CutsceneViewPacket::handle).add();
        CHANNEL.messageBuilder(HandshakeFxPacket.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(HandshakeFxPacket::encode).decoder(HandshakeFxPacket::decode)
                .consumerMainThread(HandshakeFxPacket::handle).add();
        CHANNEL.messageBuilder(Scene160Packet.class, 8, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(Scene160Packet::encode).decoder(Scene160Packet::decode)
                .consumerMainThread(Scene160Packet::handle).add();
        CHANNEL.messageBuilder(Scene160Packet.Skip.class, 9, NetworkDirection.PLAY_TO_SERVER)
                .encoder(Scene160Packet.Skip::encode).decoder(Scene160Packet.Skip::decode)
                .consumerMainThread(Scene160Packet.Skip::handle).add();
        CHANNEL.messageBuilder(QtePacket.class, 10, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(QtePacket::encode).decoder(QtePacket::decode)
                .consumerMainThread(QtePacket::handle).add();
        CHANNEL.messageBuilder(QtePacket.Press.class, 11, NetworkDirection.PLAY_TO_SERVER)
                .encoder(QtePacket.Press::encode).decoder(QtePacket.Press::decode)
                .consumerMainThread(QtePacket.Press::handle).add();
        CHANNEL.messageBuilder(RevengePacket.class, 12, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RevengePacket::encode).decoder(RevengePacket::decode)
                .consumerMainThread(RevengePacket::handle).add();
        CHANNEL.messageBuilder(RevengePacket.Activate.class, 13, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RevengePacket.Activate::encode).decoder(RevengePacket.Activate::decode)
                .consumerMainThread(RevengePacket.Activate::handle).add();
        CHANNEL.messageBuilder(RobotFxPacket.class, 5, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RobotFxPacket::encode).decoder(RobotFxPacket::decode)
                .consumerMainThread(RobotFxPacket::handle).add();
    }

    /**
     * Reaches players tracking e, plus e itself if it is a player. The effect is keyed by e's
     * m_19879_ value, with position and radius left at zero.
     */
    public static void sendBlueFlame(Entity e, int ticks) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> e),
                new RobotFxPacket(0, e.m_19879_(), ticks, 0, 0, 0, 0));
    }

    /**
     * Same packet as the overload above, delivered to one player only.
     */
    public static void sendBlueFlame(ServerPlayer to, Entity e, int ticks) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> to),
                new RobotFxPacket(0, e.m_19879_(), ticks, 0, 0, 0, 0));
    }

    /**
     * Passes a lifeTicks of 0 to the four-argument form.
     */
    public static void sendBigBlast(ServerLevel level, Vec3 at, float radius) {
        sendBigBlast(level, at, radius, 0);
    }

    public static void sendBigBlast(ServerLevel level, Vec3 at, float radius, int lifeTicks) {
        // Reaches players within 192 blocks of at in this level's dimension; -1 fills the slot
        // that other sends fill with an m_19879_ value.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        at.f_82479_, at.f_82480_, at.f_82481_, 192, level.m_46472_())),
                new RobotFxPacket(1, -1, lifeTicks, at.f_82479_, at.f_82480_, at.f_82481_, radius));
    }

    public static void sendThrow(ServerLevel level, Entity robot, Entity mob) {
        // Only players tracking robot receive it; the packet carries both entities' m_19879_
        // values and mob's m_20185_, m_20186_ and m_20189_ values.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> robot),
                new RobotFxPacket(3, mob.m_19879_(), robot.m_19879_(),
                        mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0));
    }

    public static void sendSlam(ServerLevel level, Entity mob, Vec3 at, float radius) {
        // Radius is 128 blocks here and in sendRing, smaller than the 192 used by sendBigBlast.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        at.f_82479_, at.f_82480_, at.f_82481_, 128, level.m_46472_())),
                new RobotFxPacket(4, mob.m_19879_(), 0, at.f_82479_, at.f_82480_, at.f_82481_, radius));
    }

    public static void sendRing(ServerLevel level, Vec3 at, float radius, int style) {
        // style rides in the same integer slot that sendBigBlast uses for lifeTicks.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        at.f_82479_, at.f_82480_, at.f_82481_, 128, level.m_46472_())),
                new RobotFxPacket(2, -1, style, at.f_82479_, at.f_82480_, at.f_82481_, radius));
    }

    public static void sendSpeakerCinematic(ServerPlayer p, Entity robot, int ticks, net.minecraft.world.phys.Vec3 impact) {
        // Fake players are dropped before any packet is built.
        if (p instanceof FakePlayer) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SpeakerFxPacket(0, robot.m_19879_(), ticks, impact.f_82479_, impact.f_82480_, impact.f_82481_));
    }

    public static void sendSpeakerPrelude(ServerPlayer p, Entity robot, int ticks, net.minecraft.world.phys.Vec3 aim) {
        if (p instanceof FakePlayer) return;
        // Same guard and SpeakerFxPacket shape as the cinematic send, with leading code 2 and the
        // aim point in place of the impact point.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SpeakerFxPacket(2, robot.m_19879_(), ticks, aim.f_82479_, aim.f_82480_, aim.f_82481_));
    }

    /** Sahte oyuncular için de çağrılır; paket gönderilmeden önce tetiklenir. */
    public static java.util.function.BiConsumer<ServerPlayer,Integer> musicTap;

    public static void sendSpeakerMusic(ServerPlayer p, Entity robot) {
        if (musicTap != null) musicTap.accept(p, robot.m_19879_());
        if (p instanceof FakePlayer) return;
        // The music packet carries only the robot's m_19879_ value; ticks and position are zero.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new SpeakerFxPacket(1, robot.m_19879_(), 0, 0, 0, 0));
    }

    public interface BeamTap { void sent(Entity source, net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, int kind); }
    /**
     * Optional observer told of each sendBeam call; it is volatile, and sendBeam copies it to a
     * local before using it.
     */
    public static volatile BeamTap beamTap;

    /**
     * Tick length that sendBlastFlash gives each player's BLAST handshake effect.
     */
    public static final int BLAST_FLASH_TICKS = 30;

    public static void sendBanner(ServerPlayer p) {
        // Uses the three-argument HimsFxPacket, so ticks, strength and position are all zero.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HimsFxPacket(HimsFxPacket.BANNER, 0, 0));
    }

    public static void sendMusic(ServerPlayer p, boolean start, int fadeTicks) {
        // fadeTicks travels in the ticks field, and start picks between the two music codes.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new HimsFxPacket(start ? HimsFxPacket.MUSIC_START : HimsFxPacket.MUSIC_STOP, fadeTicks, 0));
    }

    public static void sendCutscene(ServerPlayer p, Entity heli, int ticks) {
        // The helicopter's m_19879_ value is carried in the x double; any int converts to a double
        // exactly, so nothing is lost.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new HimsFxPacket(HimsFxPacket.CUTSCENE, ticks, 0, heli.m_19879_(), 0, 0));
    }

    public static void sendCameraTarget(ServerPlayer p, Entity target, int shot) {
        // shot travels in the ticks field and the target's m_19879_ value in x, as in
        // sendCutscene.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new HimsFxPacket(HimsFxPacket.CAM_TARGET, shot, 0, target.m_19879_(), 0, 0));
    }

    public static void sendShockwave(Entity source, net.minecraft.world.phys.Vec3 at, float radius) {
        // Goes only to players tracking source, with a fixed 12-tick duration and radius in the
        // strength field.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> source),
                new HimsFxPacket(HimsFxPacket.SHOCKWAVE, 12, radius, at.f_82479_, at.f_82480_, at.f_82481_));
    }

    public static void sendShake(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 at, double range, float strength, int ticks) {
        // Walks every player in this level and sends to those whose m_20182_ is within range of at
        // by m_82554_. The test is inclusive, so with range 16 a player at exactly 16 still gets
        // the shake.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82554_(at) <= range) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HimsFxPacket(HimsFxPacket.SHAKE, ticks, strength));
            }
        }
    }

    public static void sendBeam(Entity source, net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, int kind) {
        // Reading the volatile field once keeps the null check and the call on the same observer,
        // even if another thread changes beamTap in between.
        BeamTap tap = beamTap;
        if (tap != null) tap.sent(source, from, to, kind);
        // Recipients are those within 160 blocks of from, not of to, in source's level; the tap
        // above has already fired even when no player is in range.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        from.f_82479_, from.f_82480_, from.f_82481_, 160, source.m_9236_().m_46472_())),
                new LaserBeamPacket(source.m_19879_(), from, to, kind));
    }

    public static void sendSlash(Entity robot) {
        // Centred on the robot with a 128-block radius, a fixed 6 ticks, and the robot's m_19879_
        // value in x.
        CHANNEL.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        robot.m_20185_(), robot.m_20186_(), robot.m_20189_(), 128, robot.m_9236_().m_46472_())),
                new HimsFxPacket(HimsFxPacket.SLASH, 6, 0, robot.m_19879_(), 0, 0));
    }

    public static void sendFlash(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 at, double range, int ticks) {
        // Uses the same inclusive per-player range test as sendShake; strength stays zero.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82554_(at) <= range) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new HimsFxPacket(HimsFxPacket.FLASH, ticks, 0));
            }
        }
    }

    /** Menzildeki her oyuncuya el sıkışma patlama flaşı gönderir. */
    public static void sendBlastFlash(ServerLevel level, Vec3 at, double range) {
        // Each in-range player goes through sendHandshake, so handshakeTap sees the flash and fake
        // players are dropped there; a and b are -1 and yaw is 0.
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82554_(at) <= range) {
                sendHandshake(p, new HandshakeFxPacket(HandshakeFxPacket.BLAST, -1, -1, BLAST_FLASH_TICKS,
                        at.f_82479_, at.f_82480_, at.f_82481_, 0));
            }
        }
    }

    public static void sendBossMusic(ServerPlayer p, boolean start, int fadeTicks) {
        // Mirrors sendMusic, using the boss music codes instead.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new HimsFxPacket(start ? HimsFxPacket.BOSS_MUSIC_START : HimsFxPacket.BOSS_MUSIC_STOP, fadeTicks, 0));
    }

    public static void sendHandshake(ServerPlayer p, HandshakeFxPacket pkt) {
        // The tap runs first, so it records packets meant for fake players too.
        if (handshakeTap != null) handshakeTap.accept(p, pkt);
        if (p instanceof FakePlayer) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    public static java.util.function.BiConsumer<ServerPlayer, HandshakeFxPacket> handshakeTap;

    public static void sendRevengePrompt(ServerPlayer p, RevengePacket pkt) {
        if (revengeTap != null) revengeTap.accept(p, pkt);
        // Players whose f_8906_ is null get nothing, although revengeTap has already seen the
        // packet; this check comes before the FakePlayer test.
        if (p.f_8906_ == null) return;
        if (p instanceof FakePlayer) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    public static void sendQte(ServerPlayer p, QtePacket pkt) {
        if (qteTap != null) qteTap.accept(p, pkt);
        // Same three steps in the same order as sendRevengePrompt, using qteTap.
        if (p.f_8906_ == null) return;
        if (p instanceof FakePlayer) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    public static void sendScene(ServerPlayer p, Scene160Packet pkt) {
        // Unlike sendQte and sendRevengePrompt, this has no f_8906_ check, only the FakePlayer
        // one.
        if (sceneTap != null) sceneTap.accept(p, pkt);
        if (p instanceof FakePlayer) return;
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    /**
     * Each of these observers sees its packet before the helper decides whether to send it.
     */
    public static java.util.function.BiConsumer<ServerPlayer, Scene160Packet> sceneTap;

    public static java.util.function.BiConsumer<ServerPlayer, QtePacket> qteTap;

    public static java.util.function.BiConsumer<ServerPlayer, RevengePacket> revengeTap;
}
