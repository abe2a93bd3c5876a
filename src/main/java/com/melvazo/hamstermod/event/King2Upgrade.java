package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.entity.KingZombie;
import com.melvazo.hamstermod.entity.KingZombie2;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The King Zombie -> King Zombie 2.0 upgrade. When a KingZombie would die, the
 * death is cancelled, the old king is tagged as a clone and King Zombie 2.0 is
 * spawned and handed to its intro cinematic.
 */
@Mod.EventBusSubscriber(modid = "hamstermod")
public final class King2Upgrade {

    // Arm band, as a height range in the king's local space (root at his feet).
    public static final double ARM_MIN = 3.2;
    /**
     * Bounds are inclusive; only the height counts, x and z are ignored.
     */
    public static final double ARM_MAX = 5.4;

    public static final String CLONE_TAG = "hamstermod_king2_clone";

    private King2Upgrade() {}

    /** Whether a local-space point lies in the arm band. */
    public static boolean isArmHit(final Vec3 local) {
        return local.f_82480_ >= ARM_MIN && local.f_82480_ <= ARM_MAX;
    }

    /**
     * Handles a lethal hit on King Zombie. Returns {@code true} when the death
     * should be cancelled: the king is already a clone, King Zombie 2.0 was
     * started, or it is queued behind a running cinematic. While a cinematic
     * runs, the king is frozen and the upgrade waits for the cinematic to end;
     * if it then fails, the king gets his AI back.
     */
    public static boolean defeat(final KingZombie king, @Nullable final DamageSource source) {
        // Client side or test-tagged: false, so the death goes on.
        if (king.m_9236_().f_46443_ || king.m_19880_().contains("hamstermod_test_no_king2")) {
            return false;
        }
        // A clone gets true here, so onDeath always cancels its death.
        if (king.m_19880_().contains(CLONE_TAG)) {
            return true;
        }
        // In peaceful this skips the queue; upgrade then returns null and the death goes on.
        if (king.m_9236_() instanceof final ServerLevel level && level.m_46791_() != Difficulty.PEACEFUL) {
            final Player killer = source != null && source.m_7639_() instanceof final Player p
                    ? p : level.m_45930_(king, 96);
            if (Scenes160.cinematicRunning(level)) {
                // Tagged at once, so further lethal hits while he waits are cancelled by the clone
                // check above.
                king.m_20049_(CLONE_TAG);
                // Frozen until the running cinematic is over.
                king.m_21557_(true);
                king.m_6710_(null);
                HamsterMod.LOGGER.info(
                        "[king2] King Zombie {} defeated by {}: King Zombie 2.0 will come when the running cinematic ends",
                        king.m_19879_(), killer == null ? "-" : killer.m_7755_().getString());
                return Scenes160.startWhenFree(level, "King Zombie 2.0 intro", 20 * 60, () -> {
                    // Untagged before upgrade so a failed upgrade leaves no tag; a successful one
                    // tags him again.
                    king.m_20137_(CLONE_TAG);
                    // If the upgrade fails, the king comes back to life untagged.
                    final boolean ok = king.m_6084_() && King2Upgrade.upgrade(king, killer) != null;
                    // Only a living king is unfrozen; one that died while waiting stays as he is.
                    if (!ok && king.m_6084_()) king.m_21557_(false);   // return to service
                    return ok;
                });
            }
        }
        // No running cinematic: the upgrade is attempted now.
        return onKingDefeated(king, source) != null;
    }

    /**
     * Starts King Zombie 2.0 for a defeated king, naming the killer (or the
     * nearest player within 96 blocks). Returns null when nothing was started.
     */
    @Nullable
    public static KingZombie2 onKingDefeated(final KingZombie kingZombie, @Nullable final DamageSource source) {
        // Repeats the guards of defeat, since this method is public.
        if (kingZombie.m_9236_().f_46443_) return null;
        if (kingZombie.m_19880_().contains("hamstermod_test_no_king2")) return null;
        // A king already tagged as a clone does not start it again.
        if (kingZombie.m_19880_().contains(CLONE_TAG)) return null;
        Player by = source != null && source.m_7639_() instanceof final Player p ? p : null;
        if (by == null && kingZombie.m_9236_() instanceof final ServerLevel level) {
            by = level.m_45930_(kingZombie, 96);          // no player attacker: take the nearest player
        }
        final KingZombie2 k = upgrade(kingZombie, by);
        HamsterMod.LOGGER.info("[king2] King Zombie {} defeated by {}: {}",
                kingZombie.m_19879_(), by == null ? "-" : by.m_7755_().getString(),
                k != null ? "it was the clone, King Zombie 2.0 is coming"
                        : "King Zombie 2.0 not possible now (peaceful / already in a cutscene)");
        return k;
    }

    /** King Zombie's death: cancelled when {@link #defeat} takes over,
     * otherwise the death goes on. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(final LivingDeathEvent e) {
        // Runs at HIGH priority; a king that is ending dies normally.
        if (!(e.getEntity() instanceof final KingZombie k) || k.m_9236_().f_46443_
                || k.isEnding()) return;
        // Health above zero lets the alive checks in upgrade and in the queued callback pass.
        k.m_21153_(1.0F);                              // keep him alive while the defeat is decided
        if (defeat(k, e.getSource())) e.setCanceled(true);
        else k.m_21153_(0.0F);                         // no upgrade: the death proceeds
    }

    /**
     * Replace a King Zombie with King Zombie 2.0: spawn 2.0 with the old king's
     * facing and custom name, asleep and parked above and behind him, tag the
     * old king as a frozen clone and start the King Zombie 2.0 cinematic.
     *
     * @param by the killing player; may be null
     */
    @Nullable
    public static KingZombie2 upgrade(final KingZombie king, @Nullable final Player by) {
        // A failed guard returns null before anything is spawned or tagged.
        if (!(king.m_9236_() instanceof final ServerLevel level) || !king.m_6084_() || king.isEnding()
                || Scenes160.locks(king) || Scenes160.cinematicRunning(king.m_9236_())
                || (by != null && by.m_5833_())) {
            return null;
        }
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            if (by != null) {
                by.m_5661_(Component.m_237115_("message.hamstermod.king2.peaceful"), true);
            }
            return null;
        }

        final KingZombie2 k2 = ModEntities.KING_ZOMBIE2.get().m_20615_(level);
        if (k2 == null) return null;
        final float yaw = king.m_146908_();
        // Placed at the old king first, so the spawn setup below runs at his spot; he moves to the
        // sky spot afterwards.
        k2.m_7678_(king.m_20185_(), king.m_20186_(), king.m_20189_(), yaw, 0.0F);
        k2.f_20883_ = yaw;
        k2.f_20885_ = yaw;
        k2.m_6518_(level, level.m_6436_(king.m_20183_()),
                MobSpawnType.CONVERSION, null, null);
        // Filled after the spawn setup, so health equals the max health that setup leaves.
        k2.m_21153_(k2.m_21233_());
        if (king.m_8077_()) {
            k2.m_6593_(king.m_7770_());
        }
        k2.sleep();
        final Vec3 base = king.m_20182_();
        // Park him 26 blocks behind and 26 above the old king.
        final Vec3 sky = base.m_82549_(Vec3.m_82498_(0.0F, yaw).m_82490_(-26.0)).m_82520_(0.0, 26.0, 0.0);
        k2.m_7678_(sky.f_82479_, sky.f_82480_, sky.f_82481_, yaw, 0.0F);
        level.m_7967_(k2);
        ModLog.event("[king2] King Zombie revealed as a clone; King Zombie 2.0 called by {}",
                by == null ? "-" : by.m_7755_().getString());

        // The old king becomes a frozen clone.
        king.m_20049_(CLONE_TAG);
        king.m_21557_(true);
        king.m_6710_(null);

        // The cinematic gets the old king's position and yaw, not the sky spot.
        Scenes160.startKing2(k2, by, king, base, yaw);
        return k2;
    }

}
