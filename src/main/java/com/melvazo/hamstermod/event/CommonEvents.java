package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.CoreSkulls;
import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side Forge event handlers: first-login remote handout, robot and helicopter mount
 * rules, and slow falling for passengers bailing out of a helicopter.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents {

    private CommonEvents() {}

    public static final String GOT_REMOTE = "hamstermod_got_remote";
    /** The bail-out slow falling ends at this game time at the latest. */
    public static final String BAIL_UNTIL = "hamstermod_bail_until";

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();

        // A player who logs back in riding a robot is re-adopted as its driver.
        if (player.m_20202_() instanceof HamsterRobot robot) {
            robot.adoptDriver(player);
        }

        CompoundTag persisted = player.getPersistentData()
                .m_128469_(Player.PERSISTED_NBT_TAG);
        if (ModServerConfig.b(ModServerConfig.FREE_REMOTE_ON_FIRST_LOGIN)
                && !persisted.m_128471_(GOT_REMOTE)) {
            // The flag is set before the item is handed out, so a full inventory still gives
            // exactly one remote.
            persisted.m_128379_(GOT_REMOTE, true);
            // The compound is put back so that one newly created by the lookup is actually stored
            // in the player's data.
            player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);

            ItemStack remote = new ItemStack(ModItems.HAMSTER_ROBOT_REMOTE.get());
            // If the inventory has no room, the remote is dropped at the player instead.
            if (!player.m_150109_().m_36054_(remote)) player.m_36176_(remote, false);
            player.m_213846_(Component.m_237115_("message.hamstermod.remote_given"));
        }
    }

    /**
     * Cancels attacks made by an entity that its robot is carrying in flight, and shields robot
     * riders from mob melee, cactus and projectile damage.
     */
    @SubscribeEvent
    public static void onAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        // An entity held by a robot that is flying can't hurt anything, including its carrier.
        if (event.getSource().m_7639_() instanceof LivingEntity source
                && source.m_20202_() instanceof HamsterRobot r
                && r.getHeld() == source
                && r.carryingInFlight()) {
            event.setCanceled(true);
            return;
        }
        if (event.getEntity().m_20202_() instanceof HamsterRobot) {
            DamageSource src = event.getSource();
            if (src.m_276093_(DamageTypes.f_268612_)
                    || src.m_276093_(DamageTypes.f_268613_)
                    || src.m_276093_(DamageTypes.f_268576_)
                    || src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268549_)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // The END phase runs once per server level per tick, after that level's entities have
        // updated.
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END
                && event.level instanceof net.minecraft.server.level.ServerLevel sl) {
            CoreSkulls.tick(sl);
        }
    }

    /** Stale core skull entities are kept from joining a server level. */
    @SubscribeEvent
    public static void onSkullJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (CoreSkulls.isStale(event.getEntity())) event.setCanceled(true);
    }

    /**
     * A player carried by a robot they don't drive is dismounted on logout and marked for a
     * safe landing.
     */
    @SubscribeEvent
    public static void onCarriedLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity().m_20202_() instanceof HamsterRobot r)) return;
        // A carried non-driver is dismounted first, then marked, so the landing protection covers
        // the fall that follows.
        if (r.getDriver() == event.getEntity()) return; // the driver stays mounted; re-adopted on login
        event.getEntity().m_8127_();
        HamsterRobot.markCarrySafe(event.getEntity());
    }

    /** Lets a robot redirect a mob's new target onto itself. */
    @SubscribeEvent
    public static void onMobTarget(net.minecraftforge.event.entity.living.LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.Mob m)) return;
        // Redirects happen server side only.
        if (m.m_9236_().f_46443_) return; // server side only
        HamsterRobot r = HamsterRobot.meleeRedirect(m, event.getNewTarget());
        if (r != null) {
            event.setNewTarget(r);
            // Remember which robot this mob was redirected to.
            m.getPersistentData().m_128405_("hamstermod_robot_target", r.m_19879_());
        }
    }

    /** A carried player is spared damage the robot deems harmless. */
    @SubscribeEvent
    public static void onCarriedPlayerHurt(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (p.m_9236_().f_46443_) return;
        if (HamsterRobot.carryHarmless(p, event.getSource())) {
            event.setCanceled(true);
            // A cancelled hit still leaves the built-up fall distance, which would hurt on the
            // next landing.
            p.m_183634_(); // also clear accumulated fall distance
        }
    }

    /** Tags item entities dropped by robot digging. */
    @SubscribeEvent
    public static void onDigDropJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_()) HamsterRobot.tagDigDrop(event.getEntity());
    }

    /** Blocks picking up dig drops where the robot forbids it. */
    @SubscribeEvent
    public static void onItemPickup(net.minecraftforge.event.entity.player.EntityItemPickupEvent event) {
        if (HamsterRobot.isDigDrop(event.getItem()) && HamsterRobot.blocksDigPickup(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Robot riders can breathe where they otherwise couldn't. */
    @SubscribeEvent
    public static void onBreathe(net.minecraftforge.event.entity.living.LivingBreatheEvent event) {
        if (!event.canBreathe()
                && HamsterRobot.giveRidersAir(event.getEntity())) {
            event.setCanBreathe(true);
            event.setCanRefillAir(true);
        }
    }

    /**
     * Dismount rules:
     *
     * <ul>
     *   <li>A sneaking driver can't leave a robot that is flying.</li>
     *   <li>A sneaking player can't leave a speaker robot that is charging for them.</li>
     *   <li>The helicopter rider stays aboard while sneaking or while the helicopter is off
     *       the ground and not near it, unless jumping out this tick; sneaking shows a hint
     *       at most every 40 ticks.</li>
     *   <li>Any other player leaving an airborne helicopter gets slow falling until landing
     *       ({@link #BAIL_UNTIL}, cleared by {@link #onPlayerTick}).</li>
     * </ul>
     */
    @SubscribeEvent
    public static void onDismount(net.minecraftforge.event.entity.EntityMountEvent event) {
        // Only a driver who is sneaking, alive and not a spectator is held while flightPhase is
        // not 0. Other riders leave normally.
        if (event.isDismounting()
                && event.getEntityBeingMounted() instanceof HamsterRobot r
                && r.m_6084_() && !r.m_9236_().f_46443_
                && r.flightPhase() != 0
                && event.getEntityMounting() instanceof ServerPlayer sp
                && sp.m_6084_() && !sp.m_5833_() && !sp.m_9232_() && sp.m_6144_()
                && r.getDriver() == sp) {
            event.setCanceled(true);
            return;
        }
        if (event.isDismounting()
                && event.getEntityBeingMounted() instanceof SpeakerHimsRobot s
                && s.m_6084_() && !s.m_9236_().f_46443_
                && event.getEntityMounting() instanceof ServerPlayer chargedPlayer
                && chargedPlayer.m_6084_() && !chargedPlayer.m_5833_() && !chargedPlayer.m_9232_()
                && chargedPlayer.m_6144_() && s.isChargingFor(chargedPlayer)) {
            event.setCanceled(true);
            return;
        }
        if (event.isDismounting()
                && event.getEntityBeingMounted() instanceof HamsterHelicopter h
                && h.m_6084_() && !h.isCrashing() && !h.m_9236_().f_46443_
                && event.getEntityMounting() instanceof Player p
                && p.m_6084_() && !p.m_5833_()
                && h.getRider() == p
                && (p.m_6144_() || (!h.m_20096_() && !h.isNearGround(2.5)))
                && h.jumpOutAt != h.m_9236_().m_46467_()) {
            long now = h.m_9236_().m_46467_();
            // lastBailAttempt is updated on every blocked attempt. The hint therefore only
            // reappears after 40 ticks with no attempts, not every 40 ticks while sneak is held.
            if (p.m_6144_() && now - h.lastBailAttempt > 40) {
                // Point a sneaking rider to the descend key.
                Component keyHint = Component.m_237117_("key.hamstermod.heli_descend");
                p.m_5661_(Component.m_237110_(
                                "message.hamstermod.heli_bail_hint", keyHint)
                        .m_130940_(ChatFormatting.GRAY), true);
            }
            h.lastBailAttempt = now;
            event.setCanceled(true);
        } else if (event.isDismounting()
                && event.getEntityBeingMounted() instanceof HamsterHelicopter h
                && !h.m_9236_().f_46443_
                && event.getEntityMounting() instanceof Player p
                && h.getRider() != p && !h.m_20096_() && !h.isNearGround(2.5)) {
            // A passenger leaving the airborne helicopter falls slowly until landing.
            int seconds = Math.max(1, ModServerConfig.i(ModServerConfig.EMERGENCY_SLOW_FALLING_SECONDS));
            p.m_7292_(new MobEffectInstance(MobEffects.f_19591_, seconds * 20, 0, false, true, true));
            p.f_19789_ = 0.0F; // start the fall fresh
            // The 20L keeps the sum in long arithmetic. The deadline lets onPlayerTick stop the
            // counter reset even if the player never lands.
            p.getPersistentData().m_128356_(BAIL_UNTIL, h.m_9236_().m_46467_() + seconds * 20L);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (!sp.getPersistentData().m_128441_(BAIL_UNTIL)) return;
        long until = sp.getPersistentData().m_128454_(BAIL_UNTIL);
        // Water, mounting and death all count as landed, so the mark is dropped in any of these
        // cases.
        boolean landed = sp.m_20096_() || sp.m_20069_() || sp.m_20159_() || !sp.m_6084_();
        if (landed || sp.m_9236_().m_46467_() > until) {
            sp.getPersistentData().m_128473_(BAIL_UNTIL);
            // On expiry the effect is left to run out on its own. It is only removed early after a
            // live landing.
            if (landed && sp.m_6084_()) sp.m_21195_(MobEffects.f_19591_);
            return;
        }
        // ServerGamePacketListenerImpl kicks players who stay airborne too long on servers with
        // allow-flight=false (its aboveGroundTickCount is private, hence the lookup).
        // Reset it so a bail-out doesn't turn into a kick.
        resetFloatingCounter(sp);
    }

    /**
     * Looked up once and cached for every later reset.
     */
    private static java.lang.reflect.Field aboveGroundTickCount;
    /**
     * Once set, this is never cleared, so after one failure every later call is a no-op and the
     * warning is not repeated.
     */
    private static boolean aboveGroundLookupFailed;

    /**
     * Zero {@code ServerGamePacketListenerImpl#aboveGroundTickCount} so an airborne player is
     * not floating-kicked. Returns whether the reset took effect. Degrades to a no-op —
     * logged once — if the field lookup fails.
     */
    public static boolean resetFloatingCounter(ServerPlayer sp) {
        // A player without a connection has no counter to reset.
        if (sp.f_8906_ == null || aboveGroundLookupFailed) return false;
        try {
            if (aboveGroundTickCount == null) {
                aboveGroundTickCount = net.minecraftforge.fml.util.ObfuscationReflectionHelper.findField(
                        net.minecraft.server.network.ServerGamePacketListenerImpl.class, "f_9737_");
            }
            aboveGroundTickCount.setInt(sp.f_8906_, 0);
            return true;
        } catch (RuntimeException | IllegalAccessException e) {
            aboveGroundLookupFailed = true;
            com.melvazo.hamstermod.HamsterMod.LOGGER.warn(
                    "Could not reset the floating-kick counter; bailed-out players may be kicked "
                            + "on servers with allow-flight=false", e);
            return false;
        }
    }
}
