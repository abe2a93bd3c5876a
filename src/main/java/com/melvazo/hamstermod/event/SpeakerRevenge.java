package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingZombie2;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.RevengePacket;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mini-death → rebuilt → revenge flow. When the speaker dies within
 * {@link #OWNER_RANGE} blocks of its owner, the owner gets a window of
 * {@link #WINDOW} ticks in which the HUD offers a rebuild. Accepting rebuilds
 * a revenant speaker from the saved pre-death NBT at the death spot and sends
 * it at a target; otherwise the pending entry expires.
 */
@Mod.EventBusSubscriber(modid = "hamstermod")
public final class SpeakerRevenge {

    private SpeakerRevenge() {}

    public static final String REVENANT_TAG = "hamstermod_revenant";
    /**
     * 200 ticks is 10 seconds at the normal 20 ticks per second.
     */
    public static final int WINDOW = 200; // 10s

    /** Death prompt range. */
    public static final double OWNER_RANGE = 64.0;
    /** Range around the death spot in which a king is picked as target. */
    public static final double KING_RANGE = 48.0;
    /** Range around the death spot in which hostile mobs are picked as target. */
    public static final double HOSTILE_RANGE = 32.0;

    /**
     * Everything needed to rebuild the speaker later. The killer is kept as a UUID and looked up
     * again on use, so it may be gone or dead by then.
     */
    public record Pending(CompoundTag data, Vec3 pos, float yaw,
                          ResourceKey<Level> dim, long expires,
                          @Nullable UUID killer) {}

    /**
     * One entry per owner UUID. A second offer for the same owner overwrites the first.
     */
    static final Map<UUID, Pending> PENDING = new HashMap<>();

    /** The owner when online, in the same dim, alive and within {@link #OWNER_RANGE}. */
    @Nullable
    public static ServerPlayer ownerNear(SpeakerHimsRobot speaker) {
        UUID ownerUuid = speaker.getOwner();
        if (ownerUuid == null || !(speaker.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        // If the owner is not in the server's player list, the test players in Cutscenes are
        // searched instead.
        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(ownerUuid);
        if (p == null) {
            p = Cutscenes.testExtraPlayers.stream()
                    .filter(x -> ownerUuid.equals(x.m_20148_()))
                    .findFirst().orElse(null);
        }
        // Comparing the level reference requires the owner to be in the same dimension as the
        // speaker.
        if (p == null || p.m_9236_() != level || !p.m_6084_()) return null;
        return p.m_20270_(speaker) <= OWNER_RANGE ? p : null;
    }

    /**
     * Server: the speaker's health just hit zero — start the death act, but
     * only when the owner is close enough.
     */
    public static void onDeathStart(SpeakerHimsRobot speaker) {
        ServerPlayer owner = ownerNear(speaker);
        if (owner != null) {
            Scenes160.startMiniDeath(speaker, owner);
        }
    }

    /** Server: open the revenge window for the nearby owner. */
    public static void offer(SpeakerHimsRobot speaker) {
        ServerPlayer owner = ownerNear(speaker);
        if (owner == null) return;

        CompoundTag data = new CompoundTag();
        // Snapshot of the speaker's full entity state at the moment of the offer. activate()
        // rebuilds from this copy.
        speaker.m_20240_(data);

        // Prefers the last mob that hurt the speaker and falls back to the kill credit. Both may
        // be null.
        LivingEntity killerEntity = speaker.m_21188_();
        Entity killer = killerEntity != null ? killerEntity : speaker.m_21232_();
        // Absolute game time after which activate() refuses the entry.
        long expires = speaker.m_9236_().m_46467_() + WINDOW;
        PENDING.put(owner.m_20148_(), new Pending(data, speaker.m_20182_(),
                speaker.m_146908_(), speaker.m_9236_().m_46472_(), expires,
                killer == null ? null : killer.m_20148_()));

        ModNetwork.sendRevengePrompt(owner, new RevengePacket(WINDOW));

        Scenes160.miniDeathWindow(speaker, WINDOW);
    }

    @Nullable
    public static Pending pending(UUID owner) {
        return PENDING.get(owner);
    }

    /**
     * The target, near the death spot: the king first ({@link #KING_RANGE}),
     * then any hostile mob ({@link #HOSTILE_RANGE}), then the killer creature
     * if it is still around ({@link #KING_RANGE}).
     */
    @Nullable
    public static LivingEntity pickTarget(ServerLevel level, Vec3 at,
                                          @Nullable UUID killer,
                                          @Nullable ServerPlayer owner) {
        // The king search and the killer check share the 48-block radius.
        double hordeRange = KING_RANGE;
        // The inflated box is a cube, so the distance test trims it to a sphere. A box corner 48
        // blocks out on every axis is about 83 blocks away and is rejected. Kings that are
        // finishing are skipped.
        var kings = level.m_6443_(KingZombie2.class, new AABB(at, at).m_82400_(hordeRange),
                k -> k.m_6084_() && !k.finishing && k.m_20182_().m_82554_(at) <= hordeRange);
        LivingEntity king = kings.stream()
                .min(Comparator.comparingDouble(k -> k.m_20238_(at)))
                .orElse(null);
        if (king != null) return king;

        // Any hostile mob — our own robots and the tagged king army spared.
        var mobs = level.m_6443_(Mob.class, new AABB(at, at).m_82400_(HOSTILE_RANGE),
                m -> m.m_6084_()
                        && m instanceof Enemy
                        && !(m instanceof HamsterRobot)
                        && !m.m_19880_().contains(King2Army.TAG)
                        && m.m_20182_().m_82554_(at) <= HOSTILE_RANGE);
        LivingEntity hostile = mobs.stream()
                .min(Comparator.comparingDouble(m -> m.m_20238_(at)))
                .orElse(null);
        if (hostile != null) return hostile;

        // Last resort only. Robots, tamed animals and mobs allied with the owner are never
        // returned.
        if (killer != null && level.m_8791_(killer) instanceof Mob mob
                && mob.m_6084_() && !(mob instanceof HamsterRobot)
                && (owner == null || !mob.m_7307_(owner))
                && mob.m_20182_().m_82554_(at) <= hordeRange
                && !(mob instanceof TamableAnimal t && t.m_21824_())) {
            return mob;
        }
        return null;
    }

    /**
     * The owner accepted: rebuild a revenant at the death spot and send it at a target.
     * @return the summoned revenant, or null when nothing is pending, the window is over,
     *         no target is in range (with a chat line) or the entity can't be created
     */
    @Nullable
    public static SpeakerHimsRobot activate(ServerPlayer owner) {
        Pending pending = PENDING.get(owner.m_20148_());
        // The check is strictly greater-than, so the tick equal to expires still counts. The owner
        // must be in the dimension where the speaker died.
        if (pending == null || !(owner.m_9236_() instanceof ServerLevel level)
                || !level.m_46472_().equals(pending.dim()) || level.m_46467_() > pending.expires()) {
            return null;
        }

        LivingEntity target = pickTarget(level, pending.pos(), pending.killer(), owner);
        if (target == null) {
            // The entry stays in place here, so the owner can try again while the window lasts.
            owner.m_5661_(Component.m_237115_("message.hamstermod.revenge.no_target"), true);
            return null;
        }

        SpeakerHimsRobot speaker = (SpeakerHimsRobot)
                ModEntities.SPEAKER_HIMS_ROBOT.get().m_20615_(level);
        if (speaker == null) return null;

        // The entry is removed only once a target exists and the entity was created. Earlier
        // failures leave it to expire.
        PENDING.remove(owner.m_20148_());

        // Works on a copy so the stored tag stays untouched.
        CompoundTag data = pending.data().m_6426_();
        // Dropping UUID keeps load from reusing the dead speaker's identity. A random one is then
        // set explicitly.
        data.m_128473_("UUID");          // fresh identity
        data.m_128473_("Passengers");    // never resurrect with riders
        speaker.m_20258_(data);
        speaker.m_20084_(UUID.randomUUID());
        // The death and hurt timers and the health are reset whatever the saved tag held.
        speaker.f_20919_ = 0;            // clear the death-decay state
        speaker.f_20916_ = 0;
        speaker.m_21153_(speaker.m_21233_());
        speaker.m_20049_(REVENANT_TAG);
        // Placed after load so the saved position and rotation are overridden. Pitch is reset to
        // 0.
        speaker.m_7678_(pending.pos().f_82479_, pending.pos().f_82480_, pending.pos().f_82481_,
                pending.yaw(), 0.0F);
        // Stops any motion carried over from the saved tag.
        speaker.m_20256_(Vec3.f_82478_);

        // Set before the entity is added to the level.
        speaker.setRevStage(1);
        level.m_7967_(speaker);
        // A window of 0 tells the client to close the prompt.
        ModNetwork.sendRevengePrompt(owner, new RevengePacket(0)); // close the HUD
        Scenes160.endMiniDeath(pending.pos());
        Scenes160.startRevenge(speaker, target, owner);
        return speaker;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Runs once per tick at END, and does nothing while no offer is open.
        if (e.phase != TickEvent.Phase.END || PENDING.isEmpty()) return;
        long now = e.getServer().m_129783_().m_46467_();
        // Entries linger 20 ticks past expiry. activate() already rejects them, so this only
        // delays cleanup.
        PENDING.values().removeIf(p -> now > p.expires() + 20);
    }

    public static void resetForTests() {
        // Drops all open offers.
        PENDING.clear();
    }
}
