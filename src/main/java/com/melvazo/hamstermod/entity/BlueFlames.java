package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.network.ModNetwork;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A short-lived blue fire. This driver keeps server data only: {@link #ignite} records a countdown,
 * which is ticked on the server, expired, and synced to clients as remaining ticks; players that start
 * tracking a burning entity are re-synced.
 */
@Mod.EventBusSubscriber(modid = "hamstermod")
public final class BlueFlames {

    /** Entity → remaining burn ticks. Weak keys so a dead, untracked mob is collected on its own. */
    private static final Map<LivingEntity, Integer> BURNING = new WeakHashMap<>();

    private BlueFlames() {}

    /** Fireproof, fire-resistant, wet, in powder snow, or dead: nothing to burn. */
    private static boolean immune(LivingEntity e) {
        return e.m_5825_()
                || e.m_21023_(MobEffects.f_19607_)
                || e.m_20071_()
                || e.f_146808_
                || !e.m_6084_();
    }

    /** Light (or refresh) blue flames on a target for {@code ticks}. Never shortens a burn already longer. */
    public static void ignite(LivingEntity e, int ticks) {
        // All burn state lives on the server. Client calls and immune targets change nothing.
        if (e.m_9236_().f_46443_ || immune(e)) return;
        int cur = BURNING.getOrDefault(e, 0);
        // A refresh that is equal or shorter sends no packet.
        if (ticks > cur) {
            BURNING.put(e, ticks);
            ModNetwork.sendBlueFlame(e, ticks);
        }
    }

    public static boolean isBurning(LivingEntity e) { return BURNING.getOrDefault(e, 0) > 0; }

    public static int ticksLeft(LivingEntity e) { return BURNING.getOrDefault(e, 0); }

    /** Snuff a burn early and clear clients' visuals. */
    public static void extinguish(LivingEntity e) {
        // Only sends the clearing zero when an entry existed and m_213877_() is false.
        if (BURNING.remove(e) != null && !e.m_213877_())
            ModNetwork.sendBlueFlame(e, 0);
    }

    // ---- the fire itself ----

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent ev) {
        // This fires for every living entity every tick, so an empty map exits at once.
        if (BURNING.isEmpty()) return;
        LivingEntity e = ev.getEntity();
        if (e.m_9236_().f_46443_) return;
        Integer left = BURNING.get(e);
        if (left == null) return;

        if (immune(e)) {
            // Became immune → snuff it, with a hiss when doused by water or rain.
            if (e.m_6084_() && e.m_20071_() && e.m_9236_() instanceof ServerLevel sl)
                sl.m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(), SoundEvents.f_11914_,
                        e.m_5720_(), 0.7f, 1.6f);
            // Removes the entry and clears client visuals. The sound above plays only when
            // m_6084_() and m_20071_() both hold.
            extinguish(e);
            return;
        }

        // Burns on its own clock: one point of damage every second.
        int t = left - 1;
        // Damage lands whenever the decremented count is a multiple of 20, including 0. For
        // example, ignite(e, 50) hits at 40, 20 and 0, which is three hits, and the burn ends at
        // 0.
        if (t % 20 == 0) e.m_6469_(e.m_269291_().m_269549_(), 1f);
        if (t <= 0) extinguish(e);
        else BURNING.put(e, t);
    }

    /** A player starting to watch a burning mob must be told — vanilla's fire flags ride the mob's own
     *  entity data, ours lives here, so we re-sync the countdown at track time. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking ev) {
        if (ev.getTarget() instanceof LivingEntity le && ev.getEntity() instanceof ServerPlayer sp) {
            int left = BURNING.getOrDefault(le, 0);
            // Sends only to the player that started tracking.
            if (left > 0) ModNetwork.sendBlueFlame(sp, le, left);
        }
    }
}
