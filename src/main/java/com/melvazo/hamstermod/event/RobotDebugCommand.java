/*
 * Registers the /hamsterrobot command tree of robot and boss test subcommands, then carries out
 * the delayed and per-tick work those subcommands leave behind. Subcommands that act at once
 * return 1 on success and 0 otherwise. The debug subcommand instead queues timed Step entries in
 * STEPS, which onServerTick runs once game time reaches them. The pilotuse and coreflame
 * subcommands seat FakePlayer pilots and record them in USE_PILOTS and FLAME_PILOTS, and two tick
 * handlers call m_8127_ on those pilots once their robot is idle. Logout drops the leaving
 * player's pending steps, and server stop empties all three collections after calling m_8127_ on
 * every recorded pilot.
 */
package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.network.RobotActionPacket;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Debug commands for testing the robot (permission level 2, gated by the server config).
 *
 * /hamsterrobot board - board the nearest boardable robot
 * /hamsterrobot debug - spawn robot + pig ahead, board, GRAB the pig,
 * SHOULDER it, SHOULDER again (take down),
 * GRAB again (put down)
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RobotDebugCommand {

    /**
     * Pending scripted actions for all players, kept in insertion order. debug adds to this list;
     * onServerTick removes entries once they are due, and onLogout removes those of a departing
     * player's UUID.
     */
    private static final List<Step> STEPS = new ArrayList<>();

    private RobotDebugCommand() {
    }

    /**
     * Both dispatcher registrations use the same "hamsterrobot" literal, and Brigadier merges the
     * children of same-named nodes, so every subcommand ends up under one command. Both use the
     * same requires predicate, so the permission check and the config flag gate the whole tree.
     * The config flag is read through ModServerConfig.b.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        // This group hands the source's m_81375_ player to a private helper, and that helper's int
        // becomes the command result.
        d.register(Commands.m_82127_("hamsterrobot")
                .requires(s -> s.m_6761_(2) && com.melvazo.hamstermod.ModServerConfig.b(com.melvazo.hamstermod.ModServerConfig.ENABLE_DEBUG_COMMAND))
                .then(Commands.m_82127_("board").executes(c -> board(c.getSource().m_81375_())))
                .then(Commands.m_82127_("debug").executes(c -> debug(c.getSource().m_81375_())))
                .then(Commands.m_82127_("upgrade").executes(c -> upgrade(c.getSource().m_81375_())))
                .then(Commands.m_82127_("memory").executes(c -> memory(c.getSource().m_81375_())))
                .then(Commands.m_82127_("king").executes(c -> king(c.getSource().m_81375_())))
                .then(Commands.m_82127_("music").executes(c -> music(c.getSource().m_81375_())))
                .then(Commands.m_82127_("ending").executes(c -> ending(c.getSource().m_81375_())))
        );
        d.register(Commands.m_82127_("hamsterrobot")
                .requires(s -> s.m_6761_(2) && com.melvazo.hamstermod.ModServerConfig.b(com.melvazo.hamstermod.ModServerConfig.ENABLE_DEBUG_COMMAND))
                .then(Commands.m_82127_("rage").executes(c -> {
                    // Only acts when the player's m_20202_ entity is a HamsterRobot; otherwise
                    // nothing happens, yet the command still returns 1.
                    Entity v = c.getSource().m_81375_().m_20202_();
                    if (v instanceof com.melvazo.hamstermod.entity.HamsterRobot r)
                        r.startRage(com.melvazo.hamstermod.ModServerConfig.rageTicks());
                    return 1;
                }))
                .then(Commands.m_82127_("king2qte").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // Returns 1 as soon as the QTE is started; whether it was hit or missed is
                    // reported later through the callback passed to King2Qte.start.
                    King2Qte.start(p, 0, 1, 0, ok -> say(p, "qte " + (ok ? "hit" : "miss")));
                    return 1;
                }))
                .then(Commands.m_82127_("king2intro").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // m_20615_ can return null, in which case nothing is spawned and the command
                    // returns 0.
                    KingZombie king = ModEntities.KING_ZOMBIE.get().m_20615_(p.m_284548_());
                    if (king == null) return 0;
                    // Target point is the player's position plus the Vec3.m_82498_(0, yaw) vector
                    // scaled by 9. Only its X and Z are kept, because Y is replaced by the
                    // heightmap value below.
                    Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(9));
                    // Snap to the ground surface.
                    double gy = p.m_284548_().m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            net.minecraft.util.Mth.m_14107_(at.f_82479_), net.minecraft.util.Mth.m_14107_(at.f_82481_));
                    // The king gets the player's yaw plus 180, so a player at yaw 30 produces a
                    // king at 210. The same value goes through m_7678_, m_5618_ and m_5616_ so
                    // that all three agree.
                    king.m_7678_(at.f_82479_, gy, at.f_82481_, p.m_146908_() + 180, 0);
                    king.m_5618_(p.m_146908_() + 180);
                    king.m_5616_(p.m_146908_() + 180);
                    p.m_284548_().m_7967_(king);
                    // Succeeds only when King2Upgrade.upgrade returns a non-null result for the
                    // freshly spawned king.
                    return King2Upgrade.upgrade(king, p) != null ? 1 : 0;
                }))
                .then(Commands.m_82127_("king2finish").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // Takes the first KingZombie2 the level returns in the player's box grown by
                    // 48, so if several are in range, the list order decides which one is picked.
                    java.util.List<com.melvazo.hamstermod.entity.KingZombie2> k =
                            p.m_284548_().m_45976_(com.melvazo.hamstermod.entity.KingZombie2.class, p.m_20191_().m_82400_(48));
                    if (k.isEmpty()) { say(p, "no King Zombie 2.0 nearby"); return 0; }
                    com.melvazo.hamstermod.entity.KingZombie2 kz = k.get(0);
                    // Unlike the empty case, these rejections send no chat message.
                    if (com.melvazo.hamstermod.event.Scenes160.locks(kz) || kz.finishing) return 0;
                    // The boss is woken, and m_21557_(false) and m_21153_(1f) are applied, before
                    // the finish starts. finishing is set to true first, so a repeated call is
                    // stopped by the guard above while it stays true.
                    if (!kz.isAwake()) kz.setAwake(true);
                    kz.m_21557_(false);
                    kz.m_21153_(1f);
                    kz.finishing = true;
                    // Any QTE running for this player is cancelled before the finish scene is
                    // started.
                    King2Qte.cancel(p, true);
                    return com.melvazo.hamstermod.event.Scenes160.startKing2Finish(kz, p) ? 1 : 0;
                }))
                .then(Commands.m_82127_("speakerblast")
                        .executes(c -> speakerBlast(c.getSource().m_81375_())))
                .then(Commands.m_82127_("coreflame")
                        .executes(c -> coreFlame(c.getSource().m_81375_())))
                .then(Commands.m_82127_("handshake").executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    // Every SpeakerHimsRobot within 16 of the tester is given the tester's UUID as
                    // owner before HandshakeStrike.tryStart checks its conditions.
                    p.m_284548_().m_45976_(com.melvazo.hamstermod.entity.SpeakerHimsRobot.class,
                            p.m_20191_().m_82400_(16)).forEach(sp -> sp.setOwner(p.m_20148_()));
                    var r = com.melvazo.hamstermod.event.HandshakeStrike.tryStart(p);
                    say(p, "handshake " + r);
                    // The outcome is always printed, but only STARTED counts as success.
                    return r == com.melvazo.hamstermod.event.HandshakeStrike.Result.STARTED ? 1 : 0;
                }))
                .then(Commands.m_82127_("pilotuse").then(Commands.m_82129_("slot",
                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, MAX_SLOTS))
                        .executes(c -> pilotUse(c.getSource().m_81375_(),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "slot") - 1))))
                .then(Commands.m_82127_("use").then(Commands.m_82129_("slot",
                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, MAX_SLOTS)).executes(c -> {
                            ServerPlayer p = c.getSource().m_81375_();
                            int slot = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "slot") - 1;
                            Entity v = p.m_20202_();
                            // The per-robot slot range is checked only when the player's m_20202_
                            // entity is a HamsterRobot. Otherwise the index goes straight to
                            // RobotActionPacket.apply with action 0.
                            if (v instanceof com.melvazo.hamstermod.entity.HamsterRobot rv && !slotExists(p, rv, slot)) return 0;
                            boolean ok = com.melvazo.hamstermod.network.RobotActionPacket.apply(p, 0, slot);
                            say(p, "slot " + (slot + 1) + (ok ? " used" : " rejected"));
                            return ok ? 1 : 0;
                        })))
        );
    }

    /**
     * Picks, among active SpeakerHimsRobots within 48, the one with the smallest m_20280_ to the
     * tester.
     */
    private static int speakerBlast(ServerPlayer p) {
        var r = p.m_284548_().m_6443_(SpeakerHimsRobot.class,
                        p.m_20191_().m_82400_(48), SpeakerHimsRobot::isActive)
                .stream().min(java.util.Comparator.comparingDouble(x -> x.m_20280_(p)))
                .orElse(null);
        // A robot that already has a driver is left alone, so the test never displaces a pilot.
        if (r == null || r.getDriver() != null) {
            say(p, r == null ? "no active speaker robot" : "speaker robot already has a driver");
            return 0;
        }
        // Adopt an unowned robot so the cinematic plays for the tester.
        if (r.getOwner() == null) {
            r.setOwner(p.m_20148_());
            say(p, "speaker robot is now owned by you (for the cinematic)");
        }
        // Seat a test pilot -- never the tester, they stay out to watch.
        net.minecraftforge.common.util.FakePlayer pilot =
                net.minecraftforge.common.util.FakePlayerFactory.get(p.m_284548_(),
                        new com.mojang.authlib.GameProfile(
                                java.util.UUID.fromString("5f1d0c2e-0000-4000-8000-00000000b1a5"),
                                "SpeakerTestPilot"));
        // The pilot takes the robot's coordinates and yaw, with 12 as the last m_7678_ argument.
        pilot.m_7678_(r.m_20185_(), r.m_20186_(), r.m_20189_(), r.m_146908_(), 12);
        pilot.m_5616_(r.m_146908_());
        // startCharge is only tried after seatDriver succeeds. On either failure m_8127_ is called
        // on the pilot. This pilot is not stored in any map, so no tick handler here releases it
        // later.
        if (!r.seatDriver(pilot) || !r.startCharge(pilot)) {
            pilot.m_8127_();
            say(p, "could not start the charge");
            return 0;
        }
        say(p, "Final Core Blast charging (test pilot)");
        return 1;
    }

    /** Test pilots seated by coreflame, dismounted once the flame has ended. */
    private static final java.util.Map<com.melvazo.hamstermod.entity.HamsterRobot,
            net.minecraftforge.common.util.FakePlayer> FLAME_PILOTS = new java.util.HashMap<>();

    /**
     * Candidates must fire a flame from the core, have no driver and pass m_6084_. The closest by
     * m_20280_ within 48 wins.
     */
    private static int coreFlame(ServerPlayer p) {
        var r = p.m_284548_().m_6443_(com.melvazo.hamstermod.entity.HamsterRobot.class,
                        p.m_20191_().m_82400_(48),
                        x -> x.coreFiresFlame() && x.getDriver() == null && x.m_6084_())
                .stream().min(java.util.Comparator.comparingDouble(x -> x.m_20280_(p))).orElse(null);
        if (r == null) {
            say(p, "no free Hamster Robot nearby");
            return 0;
        }
        // Seat a test pilot: the tester stays out so they can watch/approach.
        net.minecraftforge.common.util.FakePlayer fakePilot =
                net.minecraftforge.common.util.FakePlayerFactory.get(p.m_284548_(),
                        new com.mojang.authlib.GameProfile(
                                java.util.UUID.fromString("5f1d0c2e-0000-4000-8000-00000000f1a3"),
                                "FlameTestPilot"));
        fakePilot.m_7678_(r.m_20185_(), r.m_20186_(), r.m_20189_(), r.m_146908_(), 0);
        fakePilot.m_5616_(r.m_146908_());
        // If seating fails, nothing is recorded and no flame is fired.
        if (!r.seatDriver(fakePilot)) {
            say(p, "could not seat the test pilot");
            return 0;
        }
        // fireCore runs before the pilot is recorded. Putting it into FLAME_PILOTS afterwards lets
        // onFlamePilotsTick call m_8127_ on it once the flame has ended. Calling coreflame again
        // on the same robot replaces its map entry.
        r.fireCore(fakePilot);
        FLAME_PILOTS.put(r, fakePilot);
        say(p, "core flame (test pilot)");
        return 1;
    }

    /** Test pilots seated by pilotuse: {pilot, earliest game time to dismount}. */
    private static final Map<HamsterRobot, Object[]> USE_PILOTS = new HashMap<>();
    /**
     * Upper bound for the slot argument parser only; a given robot may have fewer slots, which
     * slotExists checks.
     */
    private static final int MAX_SLOTS = 14;

    /**
     * slot is zero-based and must be below r.slotCount(). With 6 slots and index 7, the tester
     * sees "slot 8 does not exist on this robot (1-6)".
     */
    private static boolean slotExists(ServerPlayer p, com.melvazo.hamstermod.entity.HamsterRobot r, int slot) {
        if (slot >= 0 && slot < r.slotCount()) return true;
        say(p, "slot " + (slot + 1) + " does not exist on this robot (1-" + r.slotCount() + ")");
        return false;
    }

    /** Seat a test pilot in the nearest free robot, aim at the nearest hostile, then use `slot`
     *  -- buttons can be tested without the tester driving. */
    private static int pilotUse(ServerPlayer p, int slot) {
        // Nearest robot within 48 that has no driver and passes m_6084_.
        var r = p.m_284548_().m_6443_(HamsterRobot.class, p.m_20191_().m_82400_(48),
                        x -> x.getDriver() == null && x.m_6084_())
                .stream().min(java.util.Comparator.comparingDouble(x -> x.m_20280_(p))).orElse(null);
        if (r == null) {
            say(p, "no free robot nearby");
            return 0;
        }
        // The slot is validated before any pilot is created, so a bad slot leaves nothing seated.
        if (!slotExists(p, r, slot)) return 0;
        // Target is the nearest Monster passing m_6084_ within 32 of the robot's box. It may be
        // null, in which case the pilot keeps the robot's facing.
        var target = p.m_284548_().m_6443_(net.minecraft.world.entity.monster.Monster.class,
                        r.m_20191_().m_82400_(32), net.minecraft.world.entity.LivingEntity::m_6084_)
                .stream().min(java.util.Comparator.comparingDouble(x -> x.m_20280_(r))).orElse(null);
        net.minecraftforge.common.util.FakePlayer pilot =
                net.minecraftforge.common.util.FakePlayerFactory.get(p.m_284548_(),
                        new com.mojang.authlib.GameProfile(
                                java.util.UUID.fromString("5f1d0c2e-0000-4000-8000-00000000b0a7"),
                                "UseTestPilot"));
        pilot.m_7678_(r.m_20185_(), r.m_20186_(), r.m_20189_(), r.m_146908_(), 0);
        pilot.m_5616_(r.m_146908_());
        if (!r.seatDriver(pilot)) {
            say(p, "could not seat the test pilot");
            return 0;
        }
        r.m_7332_(pilot); // seat the pilot now, so the aim starts from its eye in the seat
        if (target != null) {
            // Aim at the center of the bounding box, not the feet.
            net.minecraft.world.phys.Vec3 d = target.m_20191_().m_82399_().m_82546_(pilot.m_146892_());
            // Yaw is degrees(atan2(-dx, dz)), so a target purely along +X (dx 1, dz 0) gives -90.
            pilot.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
            pilot.m_5616_(pilot.m_146908_());
            // Pitch is the negated elevation angle: dy 1 over a horizontal distance of 1 gives
            // -45.
            pilot.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        }
        // Whether or not the use was accepted, the pilot is recorded with a release time 200 ticks
        // after the current game time.
        boolean ok = com.melvazo.hamstermod.network.RobotActionPacket.use(pilot, slot);
        USE_PILOTS.put(r, new Object[]{pilot, p.m_284548_().m_46467_() + 200L});
        say(p, "test pilot pressed slot " + (slot + 1) + " at "
                + (target == null ? "nothing" : target.m_7755_().getString())
                + ": " + (ok ? "used" : "rejected"));
        return ok ? 1 : 0;
    }

    /**
     * Releases pilotuse pilots. An entry is dropped without m_8127_ when the robot fails m_6084_
     * or someone else is driving. Until the recorded time, the pilot is kept. After that, it is
     * kept while the robot is busy or flightPhase is nonzero. Otherwise m_8127_ is called and the
     * entry is removed.
     */
    @SubscribeEvent
    public static void onUsePilotsTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        // Only the END phase is handled, so each entry is checked once per server tick.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || USE_PILOTS.isEmpty()) return;
        USE_PILOTS.entrySet().removeIf(en -> {
            HamsterRobot r = en.getKey();
            net.minecraftforge.common.util.FakePlayer pilot =
                    (net.minecraftforge.common.util.FakePlayer) en.getValue()[0];
            if (!r.m_6084_() || r.getDriver() != pilot) return true;
            if (r.m_9236_().m_46467_() < (long) en.getValue()[1]) return false;
            if (r.isBusy() || r.flightPhase() != 0) return false;
            pilot.m_8127_();
            return true;
        });
    }

    /**
     * Same release pattern as for pilotuse pilots, but with no minimum time: an entry waits only
     * on the flame and busy state.
     */
    @SubscribeEvent
    public static void onFlamePilotsTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || FLAME_PILOTS.isEmpty()) return;
        FLAME_PILOTS.entrySet().removeIf(en -> {
            HamsterRobot r = en.getKey();
            if (!r.m_6084_() || r.getDriver() != en.getValue()) return true;
            // Dismount only once the flame has fully ended.
            if (r.f_19797_ > 0 && !r.isFlaming() && r.flameTicksLeft() <= 0 && !r.isBusy()) {
                en.getValue().m_8127_();
                return true;
            }
            return false;
        });
    }

    /**
     * Returns 0 at once if the player's m_20202_ entity is already a HamsterRobot. Otherwise the
     * result of seatDriver on the robot from findBoardable is returned. If none is found, the
     * player gets a translatable message and 0.
     */
    private static int board(ServerPlayer p) {
        if (p.m_20202_() instanceof HamsterRobot) return 0;
        return HamsterRobot.findBoardable(p).map(r -> r.seatDriver(p) ? 1 : 0).orElseGet(() -> {
            p.m_213846_(Component.m_237115_("message.hamstermod.no_robot_nearby"));
            return 0;
        });
    }

    /**
     * Prefers the player's m_20202_ entity when it is a HamsterRobot. Otherwise it falls back to
     * the nearest HamsterRobot within 48 by m_20280_, or null.
     */
    private static HamsterRobot nearestRobot(ServerPlayer p) {
        return p.m_20202_() instanceof HamsterRobot v ? v
                : p.m_284548_().m_45976_(HamsterRobot.class, p.m_20191_().m_82400_(48))
                .stream().min(java.util.Comparator.comparingDouble(r -> r.m_20280_(p))).orElse(null);
    }

    private static int upgrade(ServerPlayer p) {
        HamsterRobot r = nearestRobot(p);
        if (r == null) { say(p, "no robot"); return 0; }
        r.startUpgrade();
        say(p, "robot upgraded");
        return 1;
    }

    /**
     * Returns 1 even when tryStart reports false; the tester reads the outcome from the printed
     * message.
     */
    private static int memory(ServerPlayer p) {
        HamsterRobot r = nearestRobot(p);
        if (r == null) { say(p, "no robot"); return 0; }
        r.lastMemoryTick = -1; // bypass the real-play interval for testing
        say(p, "memory started: " + HimsMemoryEvent.tryStart(r));
        return 1;
    }

    /**
     * Spawns 20 along the same direction vector as king2intro, but at the player's own Y instead
     * of a heightmap value.
     */
    private static int king(ServerPlayer p) {
        KingZombie k = ModEntities.KING_ZOMBIE.get().m_20615_(p.m_284548_());
        if (k == null) return 0;
        Vec3 at = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(20));
        k.m_7678_(at.f_82479_, p.m_20186_(), at.f_82481_, p.m_146908_() + 180, 0);
        p.m_284548_().m_7967_(k);
        say(p, "king spawned");
        return 1;
    }
    /**
     * Uses the first KingZombie within 96 in list order, not the nearest. The damage amount is its
     * current m_21223_ value plus 1, and the source is built from the player.
     */
    private static int ending(ServerPlayer p) {
        KingZombie k = p.m_284548_().m_45976_(KingZombie.class, p.m_20191_().m_82400_(96)).stream().findFirst().orElse(null);
        if (k == null) { say(p, "no king"); return 0; }
        k.m_6469_(p.m_269291_().m_269075_(p), k.m_21223_() + 1f);
        say(p, "king ending: " + k.isEnding());
        return 1;
    }

    /**
     * Three sounds start together at the player's position: battle music on RECORDS at volume 4,
     * and the two others on NEUTRAL at volume 2.
     */
    private static int music(ServerPlayer p) {
        // Play at the player's position.
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        ModSounds.play(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.BATTLE_MUSIC.get(),
                net.minecraft.sounds.SoundSource.RECORDS, 4.0f, 1.0f);
        ModSounds.play(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.HIMS_SHOUT.get(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 2.0f, 1.0f);
        ModSounds.play(level, p.m_20185_(), p.m_20186_(), p.m_20189_(), ModSounds.HAMSTER_AMBIENT.get(),
                net.minecraft.sounds.SoundSource.NEUTRAL, 2.0f, 1.0f);
        say(p, "playing hamstermod:battle_music (RECORDS), hims_shout, hims");
        return 1;
    }

    /**
     * Spawns a robot 4 ahead along the look yaw and a pig 4 beyond it, 8 from the player. Both
     * face the player's yaw, and m_21557_(true) is applied to the pig. It then schedules the grab
     * and shoulder sequence as Steps relative to the current game time.
     */
    private static int debug(ServerPlayer p) {
        net.minecraft.server.level.ServerLevel level = p.m_284548_();
        float yaw = p.m_146908_();
        Vec3 fwd = Vec3.m_82498_(0, yaw);
        HamsterRobot robot = ModEntities.HAMSTER_ROBOT.get().m_20615_(level);
        Pig pig = EntityType.f_20510_.m_20615_(level);
        // Both spawns must succeed before either is added to the level.
        if (robot == null || pig == null) return 0;
        Vec3 rp = p.m_20182_().m_82549_(fwd.m_82490_(4));
        robot.m_7678_(rp.f_82479_, rp.f_82480_, rp.f_82481_, yaw, 0);
        robot.f_20885_ = yaw;
        robot.f_20883_ = yaw;
        Vec3 pp = rp.m_82549_(fwd.m_82490_(4));
        pig.m_7678_(pp.f_82479_, pp.f_82480_, pp.f_82481_, yaw, 0);
        pig.m_21557_(true);
        level.m_7967_(robot);
        level.m_7967_(pig);

        // The offsets are absolute from this time. With t = 1000, boarding runs at 1005, GRAB at
        // 1010, and the last report at 1160. Actions sit at +5, +10, +45, +85 and +125, with each
        // report 30 to 35 ticks after its action. Slot 0 is used for GRAB and slot 1 for SHOULDER.
        long t = level.m_46467_();
        say(p, "spawned robot + pig, boarding");
        STEPS.add(new Step(p.m_20148_(), t + 5, () -> say(p, "board: " + robot.seatDriver(p))));
        STEPS.add(new Step(p.m_20148_(), t + 10, () -> say(p, "use GRAB (pick up) accepted: " + RobotActionPacket.use(p, 0))));
        STEPS.add(new Step(p.m_20148_(), t + 40, () -> say(p, "held = " + name(robot.getHeld()))));
        STEPS.add(new Step(p.m_20148_(), t + 45, () -> say(p, "use SHOULDER accepted: " + RobotActionPacket.use(p, 1))));
        STEPS.add(new Step(p.m_20148_(), t + 80, () -> say(p, "shoulder = " + name(robot.getShoulder())
                + ", held = " + name(robot.getHeld()))));
        STEPS.add(new Step(p.m_20148_(), t + 85, () -> say(p, "use SHOULDER (take down) accepted: " + RobotActionPacket.use(p, 1))));
        STEPS.add(new Step(p.m_20148_(), t + 120, () -> say(p, "held = " + name(robot.getHeld())
                + ", shoulder = " + name(robot.getShoulder())))); // held should now be the pig
        STEPS.add(new Step(p.m_20148_(), t + 125, () -> say(p, "use GRAB (put down) accepted: " + RobotActionPacket.use(p, 0))));
        STEPS.add(new Step(p.m_20148_(), t + 160, () -> say(p, "after put-down: held = " + name(robot.getHeld())
                + ", pig riding = " + pig.m_20159_())));
        return 1;
    }

    /**
     * Gives "none" for an empty hand or shoulder, otherwise the entity's display name.
     */
    private static String name(Entity e) {
        return e == null ? "none" : e.m_7755_().getString();
    }

    /**
     * Each message goes both to ModLog and to the player's chat, under the same "[robot-debug]"
     * prefix.
     */
    private static void say(ServerPlayer p, String msg) {
        com.melvazo.hamstermod.ModLog.event("[robot-debug] {}", msg);
        p.m_213846_(Component.m_237113_("[robot-debug] " + msg));
    }

    /**
     * Only queued steps are dropped here; pilots in USE_PILOTS and FLAME_PILOTS stay until their
     * tick handlers or server stop release them.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID id = e.getEntity().m_20148_();
        STEPS.removeIf(s -> s.player().equals(id));
    }

    /**
     * Pilots get m_8127_ before the maps are cleared, since clearing first would lose the
     * references needed for that call.
     */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) {
        STEPS.clear();
        USE_PILOTS.values().forEach(v -> ((net.minecraftforge.common.util.FakePlayer) v[0]).m_8127_());
        FLAME_PILOTS.values().forEach(net.minecraftforge.common.util.FakePlayer::m_8127_);
        USE_PILOTS.clear();
        FLAME_PILOTS.clear();
    }

    /**
     * Time comes from the server's m_129783_ level. Each due step is removed through the iterator
     * before it runs, so it fires exactly once.
     */
    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || STEPS.isEmpty()) return;
        long now = e.getServer().m_129783_().m_46467_();
        java.util.Iterator<Step> it = STEPS.iterator();
        while (it.hasNext()) {
            Step s = it.next();
            if (now >= s.at()) {
                it.remove();
                s.run().run();
            }
        }
    }

    /**
     * at is an absolute game time; player is the UUID onLogout uses to drop the step.
     */
    private record Step(UUID player, long at, Runnable run) {
    }
}
