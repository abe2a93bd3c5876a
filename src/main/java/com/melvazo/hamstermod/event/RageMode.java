package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rage handling: a fallen Mini Speaker wakes a nearby big Speaker, and raging robots deal
 * multiplied damage to anyone but their owner.
 */
@Mod.EventBusSubscriber(modid = "hamstermod")
public final class RageMode {
    private RageMode() {}

    // Big robot kinds: neither minis nor Speakers.
    public static boolean isBigRobot(Entity e) {
        return e instanceof HamsterRobot h
               && !(h instanceof MiniHamsterRobot) && !(h instanceof SpeakerHimsRobot);
    }

    /**
     * The big Speaker that answers a fallen Mini Speaker.
     *
     * @return the nearest live, non-revenant, not-dying {@link SpeakerHimsRobot} within the
     *         configured radius, same owner preferred; null for anything but a Mini Speaker.
     */
    @Nullable
    public static HamsterRobot friendFor(HamsterRobot fallen) {
        if (!(fallen instanceof MiniSpeakerHimsRobot)) return null;
        double r = ModServerConfig.get(ModServerConfig.RAGE_RADIUS);
        UUID owner = fallen.getOwner();
        // The query box is a cube. The distance test trims it to radius r.
        List<HamsterRobot> near = fallen.m_9236_().m_6443_(HamsterRobot.class,
                fallen.m_20191_().m_82400_(r),
                h -> h != fallen && h.m_6084_()
                     && h instanceof SpeakerHimsRobot sp && !sp.isRevenant()
                     && sp.f_20919_ <= 0  // not in its death animation
                     && h.m_20270_(fallen) <= r);
        // Same owner ranks first, then nearest. With a null owner every candidate ranks 1, so only
        // distance counts.
        return near.stream().min(Comparator
                .comparingInt((HamsterRobot h) -> (owner != null && owner.equals(h.getOwner())) ? 0 : 1)
                .thenComparingDouble(h -> h.m_20280_(fallen))).orElse(null);
    }

    /** Mini Speakers already handled, so each one triggers only once. */
    private static final Set<UUID> HANDLED = Collections.newSetFromMap(new WeakHashMap<>());

    /** LOWEST so other handlers get to cancel the death first. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent e) {
        // A death cancelled by an earlier handler triggers nothing.
        if (e.isCanceled()) return;
        if (e.getEntity() instanceof MiniSpeakerHimsRobot ms) {
            onDestroyed(ms, e.getSource());
        }
    }

    public static void onDestroyed(HamsterRobot fallen) {
        // With no cause, the killer comes only from the fallen robot's own record.
        onDestroyed(fallen, null);
    }

    /** A mini that is not a Mini Speaker. */
    public static boolean isPlainMini(Entity e) {
        return e instanceof MiniHamsterRobot && !(e instanceof MiniSpeakerHimsRobot);
    }

    /** The nearest live same-owner big robot within the rage radius of a fallen plain mini. */
    public static List<HamsterRobot> friendsForMini(HamsterRobot fallen) {
        List<HamsterRobot> out = new ArrayList<>();
        UUID owner = fallen.getOwner();
        // An ownerless or non-plain mini gets an empty list.
        if (owner == null || !isPlainMini(fallen)) return out;
        double r = ModServerConfig.get(ModServerConfig.RAGE_RADIUS);
        for (boolean big : new boolean[]{true}) {
            fallen.m_9236_().m_6443_(HamsterRobot.class, fallen.m_20191_().m_82400_(r),
                    h -> h != fallen && h.m_6084_() && owner.equals(h.getOwner())
                         && (big ? isBigRobot(h) : h instanceof MiniSpeakerHimsRobot)
                         && h.m_20270_(fallen) <= r)
                    .stream().min(Comparator.comparingDouble(h -> h.m_20280_(fallen)))
                    .ifPresent(out::add);
        }
        return out;
    }

    /**
     * A fallen Mini Speaker wakes the nearest big Speaker: a revenge sequence against a target if
     * one is found, plain rage otherwise.
     */
    public static void onDestroyed(HamsterRobot fallen, @Nullable DamageSource cause) {
        // Runs on the server only.
        if (!(fallen.m_9236_() instanceof ServerLevel)) return;
        if (!(fallen instanceof MiniSpeakerHimsRobot)) return;
        // add() returns false on a repeat, so a second death event or direct call is ignored. The
        // mark is set before the config check, so a death with rage disabled still counts as
        // handled.
        if (!HANDLED.add(fallen.m_20148_())) return;
        if (!ModServerConfig.b(ModServerConfig.RAGE_ENABLED)) {
            HamsterMod.LOGGER.info("[rage] Mini Speaker died but rage is disabled in the server config (v160.rageEnabled)");
            return;
        }
        // Fall back to the last attacker when the damage source names no killer.
        Entity killer = (cause == null) ? null : cause.m_7639_();
        if (killer == null && fallen.m_21188_() != null) killer = fallen.m_21188_();
        HamsterRobot friend = friendFor(fallen);
        HamsterMod.LOGGER.info("[rage] Mini Speaker {} died (owner {}): big Speaker {}",
                fallen.m_19879_(), fallen.getOwner(),
                friend == null ? "none within " + ModServerConfig.get(ModServerConfig.RAGE_RADIUS) + " blocks"
                               : friend.m_19879_() + " (owner " + friend.getOwner() + ")");
        if (friend instanceof SpeakerHimsRobot sp) {
            LivingEntity target = SpeakerRevenge.pickTarget((ServerLevel) fallen.m_9236_(),
                    sp.m_20182_(), killer == null ? null : killer.m_20148_(), null);
            LivingEntity tgt = target;
            boolean seq = target != null && Scenes160.startWhenFree((ServerLevel) fallen.m_9236_(),
                    "Speaker revenge sequence", 1200,
                    () -> {
                        // The callback re-checks that both are alive before starting the sequence.
                        boolean ok = sp.m_6084_() && tgt.m_6084_()
                                && Scenes160.startRevenge(sp, tgt, null, true);
                        if (ok) sp.setRevStage(1);
                        return ok;
                    });
            // target is non-null whenever seq is true.
            HamsterMod.LOGGER.info("[rage] big Speaker {}: {}", sp.m_19879_(),
                    seq ? "revenge sequence on " + target.m_7755_().getString()
                        : "no enemy in range: plain rage");
            if (seq) {
                sp.setRevStage(1);
            } else {
                // No target: plain rage, vanishing afterwards.
                friend.armMiniRage(killer);
                sp.m_20049_(SpeakerHimsRobot.VANISH_AFTER_RAGE);
                Scenes160.startRage(friend, fallen.m_20182_());
            }
        }
    }

    /** The raging robot behind an attacker, either the robot itself or the one a player rides. */
    @Nullable
    static HamsterRobot ragingSource(@Nullable Entity e) {
        if (e instanceof HamsterRobot h && h.isRaging()) return h;
        // A player riding a raging robot counts as that robot.
        if (e instanceof Player p && p.m_20202_() instanceof HamsterRobot h && h.isRaging()) return h;
        return null;
    }

    /**
     * Damage from a raging robot to anything but a hamster robot or the robot's owner is
     * multiplied by RAGE_DAMAGE_MULT.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (e.getEntity().m_9236_().f_46443_) return;
        // Hamster robots never take the multiplier, even from another robot.
        if (e.getEntity() instanceof HamsterRobot) return;
        HamsterRobot h = ragingSource(e.getSource().m_7639_());
        // Falls back to the direct entity when the causing entity is not raging.
        if (h == null) h = ragingSource(e.getSource().m_7640_());
        // A raging robot without an owner applies no multiplier, and its owner takes normal
        // damage.
        if (h == null || h.getOwner() == null || h.getOwner().equals(e.getEntity().m_20148_())) return;
        e.setAmount(e.getAmount() * ModServerConfig.f(ModServerConfig.RAGE_DAMAGE_MULT));
    }
}
