package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks robot cutscenes on the server: which players have a watching window
 * open, which robots have a running scene and who reported watching it.
 *
 * While a player's watching window is open, damage to them is cancelled; while
 * they watch or pilot a running robot scene, mob damage can be cancelled too
 * when the mob shield is enabled in the server config.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Cutscenes {
    private Cutscenes() {}

    // Per-player: the gametime the watching window ends at.
    private static final Map<UUID, Long> WATCHING = new HashMap<>();
    // Per-robot running scenes, keyed by robot entity id.
    private static final Map<Integer, Scene> SCENES = new HashMap<>();
    // Which robot each player has reported watching.
    private static final Map<UUID, Integer> WATCHERS = new HashMap<>();

    private static final class Scene {
        final ServerLevel level;
        final int robotId;
        long until;
        // The last pilot who extended this scene, if any.
        @Nullable UUID pilot;
        final long started;
        Scene(ServerLevel level, int robotId, long now) {
            this.level = level;
            this.robotId = robotId;
            started = now;
        }
    }

    /**
     * Whether any player in this level still has a cutscene started by
     * {@link #start} running.
     */
    public static boolean anyRunning(ServerLevel level) {
        // Only players currently in this level are checked, so entries left by players elsewhere
        // do not count.
        long now = level.m_46467_();
        for (ServerPlayer p : level.m_6907_()) {
            Long until = STARTED.get(p.m_20148_());
            if (until != null && until > now) return true;
        }
        return false;
    }

    // Deadlines of cutscenes sent by start. Kept apart from WATCHING, which
    // protect, unprotect and logout change; this one only start writes.
    private static final Map<UUID, Long> STARTED = new HashMap<>();

    /**
     * Send the cutscene to every player within {@code range} of {@code at} and
     * open their watching window. Returns how many were told to watch, 0 when
     * another cinematic is already running.
     */
    public static int start(ServerLevel level, Vec3 at, double range, Entity target,
                            int ticks, int shot) {
        int n = 0;
        // A second cinematic does not start on top of a running one.
        if (Scenes160.cinematicRunning(level)) {
            HamsterMod.LOGGER.info("[cinematic] cutscene for {} skipped: another cinematic is running",
                    target.m_7755_().getString());
            return 0;
        }
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20182_().m_82554_(at) > range) continue;
            ModNetwork.sendCutscene(p, target, ticks);
            // Re-frame on the named shot, if any.
            if (shot != 0) ModNetwork.sendCameraTarget(p, target, shot);
            // Both maps get the same deadline. Only WATCHING can later be extended by protect or
            // closed by unprotect or logout.
            WATCHING.put(p.m_20148_(), level.m_46467_() + ticks);
            STARTED.put(p.m_20148_(), level.m_46467_() + ticks);
            n++;
        }
        // One line per cinematic, not one per player.
        ModLog.event("[cutscene] started for {} player(s), {} ticks, shot {}", n, ticks, shot);
        return n;
    }

    /**
     * Keep a watching window open from now for {@code ticks}, without sending a
     * camera.
     */
    public static void protect(ServerPlayer p, int ticks) {
        long until = p.m_9236_().m_46467_() + ticks;
        // Only push the window out, never cut an existing one short.
        WATCHING.merge(p.m_20148_(), until, Math::max);
    }

    /** The gametime the player's watching window runs to, 0 if not watching. */
    public static long protectedUntil(ServerPlayer p) {
        return WATCHING.getOrDefault(p.m_20148_(), 0L);
    }

    /** Close the player's watching window now. */
    public static void unprotect(ServerPlayer p) {
        WATCHING.remove(p.m_20148_());
    }

    /** Send a named camera shot to every player in this level who is watching. */
    public static void shot(ServerLevel level, Entity target, int shot) {
        for (ServerPlayer p : level.m_6907_()) {
            if (isWatching(p)) ModNetwork.sendCameraTarget(p, target, shot);
        }
    }

    public static boolean isWatching(Player p) {
        Long until = WATCHING.get(p.m_20148_());
        if (until == null) return false;
        // Self-expiring: a stale entry must not protect a player forever.
        if (p.m_9236_().m_46467_() > until) {
            WATCHING.remove(p.m_20148_());
            return false;
        }
        return true;
    }

    /** Whether radius viewers are included; the pilot is always included. */
    public static boolean sharing() {
        return ModServerConfig.b(ModServerConfig.CUTSCENE_SHARE);
    }

    public static double viewerRange() {
        return ModServerConfig.get(ModServerConfig.CUTSCENE_VIEWER_RANGE);
    }

    // Lets tests count fake players as real viewers.
    public static boolean testIncludeFakePlayers = false;

    /** Extra viewer candidates for tests, used while testIncludeFakePlayers is set. */
    public static final List<ServerPlayer> testExtraPlayers = new ArrayList<>();

    private static boolean real(@Nullable Player p) {
        // A FakePlayer is also a ServerPlayer, so it must be excluded separately unless tests
        // allow it.
        return p instanceof ServerPlayer && (testIncludeFakePlayers || !(p instanceof FakePlayer));
    }

    /**
     * Everyone who should see this robot's scene: the pilot, the owner when
     * within {@code ownerRange} of the robot, and, when sharing is on, every
     * non-spectator player of this level within the viewer range.
     */
    public static Set<ServerPlayer> viewers(ServerLevel level, Entity robot,
                                            @Nullable Player pilot,
                                            @Nullable UUID owner, double ownerRange) {
        // Insertion order keeps the pilot first. A player who is pilot, owner and nearby viewer at
        // once appears only once.
        Set<ServerPlayer> out = new LinkedHashSet<>();
        if (real(pilot)) out.add((ServerPlayer) pilot);
        // The robot's owner, if online and close enough.
        if (owner != null && level.m_46003_(owner) instanceof ServerPlayer sp && real(sp)
                && sp.m_20280_(robot) <= ownerRange * ownerRange) out.add(sp);
        if (sharing()) {
            double r = viewerRange();
            List<ServerPlayer> candidates = new ArrayList<>(level.m_6907_());
            if (testIncludeFakePlayers) candidates.addAll(testExtraPlayers);
            for (ServerPlayer p : candidates) {
                // Test extras need not be in this level, so the level is checked. Spectators never
                // count as viewers.
                if (!real(p) || p.m_9236_() != level || p.m_5833_()) continue;
                if (p.m_20280_(robot) <= r * r) out.add(p);
            }
        }
        return out;
    }

    /**
     * Open a scene on this robot, or extend the one already running, for
     * {@code ticks} from now.
     */
    public static void scene(ServerLevel level, Entity robot,
                             @Nullable Player pilot, int ticks) {
        long now = level.m_46467_();
        Scene scene = SCENES.get(robot.m_19879_());
        // An entry under this id from another level is replaced, not extended, so its start time
        // and pilot begin fresh.
        if (scene == null || scene.level != level) {
            scene = new Scene(level, robot.m_19879_(), now);
            SCENES.put(robot.m_19879_(), scene);
            ModLog.event("[cutscene] scene started for robot {} (pilot {})",
                    robot.m_19879_(), pilot == null ? "-" : pilot.m_7755_().getString());
        }
        // Push the end out from now, never shorten it.
        scene.until = Math.max(scene.until, now + ticks);
        if (pilot != null) scene.pilot = pilot.m_20148_();
    }

    /** Whether the scene for this robot id is still running. */
    public static boolean sceneRunning(int robotId) {
        Scene scene = SCENES.get(robotId);
        return scene != null && scene.level.m_46467_() <= scene.until;
    }

    /**
     * A watcher's client reporting which robot it is watching.
     *
     * False clears the player's report. True is accepted only when
     * {@code robotId} has a running scene in the player's level and the robot
     * is within the viewer range plus 16 blocks.
     */
    public static boolean watch(ServerPlayer p, int robotId, boolean watching) {
        if (!watching) {
            Integer was = WATCHERS.remove(p.m_20148_());
            if (was != null) ModLog.event("[cutscene] {} stopped watching robot {}",
                    p.m_7755_().getString(), was);
            return false;
        }
        Entity robot = p.m_9236_().m_6815_(robotId);
        // A robot in a cinematic move may not have opened its scene yet.
        if (!SCENES.containsKey(robotId) && robot instanceof HamsterRobot hamsterRobot
                && hamsterRobot.inCinematicMove() && p.m_9236_() instanceof ServerLevel serverLevel) {
            // Opens a 10-tick scene with the driver as pilot, so the running-scene check below can
            // accept this report.
            scene(serverLevel, hamsterRobot, hamsterRobot.getDriver(), 10);
        }
        Scene scene = SCENES.get(robotId);
        double r = viewerRange() + 16.0;
        // The robot may be up to the viewer range plus 16 blocks away, compared squared. With a
        // range of 48, a report is accepted up to 64 blocks, so 4096 squared.
        if (!(scene != null && scene.level == p.m_9236_() && scene.level.m_46467_() <= scene.until
                && robot != null && !(robot.m_20280_(p) > r * r))) {
            ModLog.event("[cutscene] {} watch report for robot {} rejected (no running scene in range)",
                    p.m_7755_().getString(), robotId);
            return false;
        }
        WATCHERS.put(p.m_20148_(), robotId);
        ModLog.event("[cutscene] {} is watching robot {}", p.m_7755_().getString(), robotId);
        return true;
    }

    /**
     * Whether this player is watching or piloting a robot whose scene is
     * running.
     */
    public static boolean inRobotScene(Player p) {
        Integer id = WATCHERS.get(p.m_20148_());
        // A report whose scene has ended but not yet been cleaned up by the tick handler is
        // rejected by the time check in sceneRunning.
        if (id != null && sceneRunning(id)) return true;
        // The pilot of a running scene counts too.
        for (Scene scene : SCENES.values()) {
            if (p.m_20148_().equals(scene.pilot) && scene.level.m_46467_() <= scene.until) return true;
        }
        return false;
    }

    public static boolean isMobShielded(Player p) {
        return ModServerConfig.b(ModServerConfig.CUTSCENE_MOB_SHIELD) && inRobotScene(p);
    }

    /** Whether the damage comes from a mob or hostile, directly or through its projectile. */
    public static boolean isMobDamage(DamageSource source) {
        Entity attacker = source.m_7639_();
        Entity direct = source.m_7640_();
        // Both the attacker and the direct entity are checked, and for a projectile its owner too,
        // so arrows from mobs count.
        return attacker instanceof Mob || attacker instanceof Enemy
                || direct instanceof Mob || direct instanceof Enemy
                || direct instanceof Projectile p && (p.m_19749_() instanceof Mob || p.m_19749_() instanceof Enemy);
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Damage with this tag is never cancelled here, not even inside a watching window, because
        // the return comes before both checks below.
        if (e.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // Inside a watching window, all damage is cancelled and nothing is logged. The mob shield
        // only cancels mob damage and logs each block.
        if (isWatching(p)) {
            e.setCanceled(true);
        } else if (isMobDamage(e.getSource()) && isMobShielded(p)) {
            e.setCanceled(true);
            ModLog.event("[cutscene] blocked {} damage to {} from {} (watching a robot cinematic)",
                e.getAmount(), p.m_7755_().getString(),
                e.getSource().m_7639_() == null ? e.getSource().m_19385_() : e.getSource().m_7639_().m_7755_().getString());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || SCENES.isEmpty()) return;
        List<Integer> ended = new ArrayList<>();
        // Removal goes through the iterator so the map can shrink while it is walked. The ids are
        // kept so watchers can be dropped afterwards.
        Iterator<Scene> it = SCENES.values().iterator();
        while (it.hasNext()) {
            Scene scene = it.next();
            if (scene.level.m_46467_() > scene.until) {
                ended.add(scene.robotId);
                it.remove();
            }
        }
        // Drop the watchers of every ended scene.
        for (int id : ended) {
            // v is unboxed against the int id, so this compares values, not Integer references.
            WATCHERS.values().removeIf(v -> v == id);
            ModLog.event("[cutscene] scene ended for robot {}", id);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Scenes are left to expire in the tick handler. Only this player's window and report are
        // dropped.
        WATCHING.remove(e.getEntity().m_20148_());
        WATCHERS.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent e) { WATCHING.clear(); SCENES.clear(); WATCHERS.clear(); }

    /**
     * Watching windows are left as they are. Only scenes and reports are cleared.
     */
    public static void clearScenesForTests(@Nullable MinecraftServer server) { SCENES.clear(); WATCHERS.clear(); }
}
