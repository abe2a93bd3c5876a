package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A slain victim can leave their head behind: an item display lying on the ground below where it
 * died.
 *
 * <p>The skulls are display entities; the {@link #LIFETIME} clock here makes sure a skull doesn't
 * stay forever. This tracker watches every skull it spawns and discards it once expired or removed;
 * skull-tagged displays it doesn't know of are reported by {@link #isStale}.
 */
public final class CoreSkulls {

    /** Scoreboard tag marking a skull display entity as the mod's. */
    public static final String TAG = "hamstermod_core_skull";

    /** How long a dropped skull lingers before the tracker discards it, in ticks. */
    public static final int LIFETIME = 100;

    /** Live skull displays with their expire-at game times. Entries whose entity was removed or
     *  expired are dropped in {@link #tick}. */
    private static final List<Live> LIVE = new ArrayList<>();

    /**
     * expireAt is an absolute game time in the skull's own level.
     */
    private record Live(Display.ItemDisplay entity, long expireAt) {}

    private CoreSkulls() {}

    /** The first solid surface straight below {@code at} (searching 96 blocks down), or {@code at} itself if none. */
    public static Vec3 groundBelow(ServerLevel level, Vec3 at, @Nullable Entity ignore) {
        // Starts half a block up so the ray can hit the surface the body rests on.
        Vec3 from = at.m_82520_(0.0, 0.5, 0.0);
        // Fluid.NONE lets the ray pass through liquids, and the given entity is excluded from the
        // trace.
        BlockHitResult hit = level.m_45547_(new ClipContext(from, from.m_82520_(0.0, -96.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ignore));
        // When nothing is hit within 96 blocks, the skull stays at the death point.
        return hit.m_6662_() == HitResult.Type.MISS ? at : hit.m_82450_();
    }

    /**
     * Spawn a head display for a slain {@code victim} on the ground below {@code diedAt}. Returns the
     * display, or {@code null} if it couldn't be spawned.
     */
    public static @Nullable Display.ItemDisplay spawn(ServerLevel level, LivingEntity victim, Vec3 diedAt) {
        ItemStack skullItem = HamsterRobot.skullFor(victim);
        // Laid on the ground below where the body fell.
        Vec3 ground = groundBelow(level, diedAt, victim);

        Display.ItemDisplay display = EntityType.f_268643_.m_20615_(level);
        // Returning here leaves nothing tracked or tagged.
        if (display == null) return null;

        CompoundTag tag = new CompoundTag();
        // Round trip: the display's current state is written, the item and transformation keys are
        // overwritten, and the result is loaded back. Fields the tag does not touch keep their
        // values.
        display.m_20240_(tag);
        tag.m_128365_("item", skullItem.m_41739_(new CompoundTag()));
        tag.m_128359_("item_display", "fixed");
        CompoundTag transform = new CompoundTag();
        // (0, 0, 0, 1) is the identity quaternion, so neither rotation turns the item. It is only
        // lifted 0.25 and kept at scale 1.
        transform.m_128365_("left_rotation",  floats(0f, 0f, 0f, 1f));
        transform.m_128365_("right_rotation", floats(0f, 0f, 0f, 1f));
        transform.m_128365_("translation",    floats(0f, 0.25f, 0f));
        transform.m_128365_("scale",          floats(1f, 1f, 1f));
        tag.m_128365_("transformation", transform);

        display.m_20258_(tag);
        // Turned 180deg from the victim's facing.
        display.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, victim.m_146908_() + 180f, 0f);

        // Tagged and tracked before it enters the level, so isStale never reports a skull this
        // tracker spawned.
        display.m_20049_(TAG);
        // For example, a skull spawned at game time 1000 expires at 1100.
        LIVE.add(new Live(display, level.m_46467_() + LIFETIME));
        level.m_7967_(display);
        ModLog.event("[core] skull {} on the ground at {} for {} ticks", skullItem.m_41720_(),
                display.m_20183_(), LIFETIME);
        return display;
    }

    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.m_128566_(v));
        return list;
    }

    /**
     * Discard every tracked skull in {@code level} whose lifetime has run out or that was removed.
     * Skulls in other levels are left for their own level's call.
     */
    public static void tick(ServerLevel level) {
        if (LIVE.isEmpty()) return;
        long now = level.m_46467_();
        // Removal goes through the iterator, which is what lets the list shrink during the walk.
        for (Iterator<Live> it = LIVE.iterator(); it.hasNext();) {
            Live live = it.next();
            // Game times differ between levels, so each entry is judged only against its own
            // level's clock.
            if (live.entity().m_9236_() != level) continue;
            if (live.entity().m_213877_() || now >= live.expireAt()) {
                // Also called for skulls already removed.
                live.entity().m_146870_();
                it.remove();
            }
        }
    }

    /**
     * {@code true} for a skull-tagged item display the tracker doesn't know of — one left over from a
     * previous session.
     */
    public static boolean isStale(Entity e) {
        // LIVE is held only in memory, so after a restart every skull-tagged display counts as
        // stale.
        if (!(e instanceof Display.ItemDisplay) || !e.m_19880_().contains(TAG)) return false;
        // Identity comparison in a linear scan over all levels' skulls.
        for (Live live : LIVE) if (live.entity() == e) return false;
        return true;
    }

    public static int liveCount() { return LIVE.size(); }
}
