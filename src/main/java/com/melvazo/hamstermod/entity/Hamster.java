package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * A passive hamster with fur variants. It can be sent to honour a spot: it walks there and bows toward
 * a given point until its duty ends.
 */
public class Hamster extends Animal {

    /** What feeds hamsters: seeds. Kept as a standalone ingredient so the tempt goal can merge it with
     *  the common seed tag. */
    public static final Ingredient FOOD = Ingredient.m_43929_(
            Items.f_42404_, Items.f_42578_,
            Items.f_42577_, Items.f_42733_,
            Items.f_271133_);

    /** Naturally spawned hamsters only appear with a player within this radius. */
    public static final double SPAWN_PLAYER_RANGE = 48.0;

    /** Number of fur variants. */
    public static final int VARIANTS = 5;

    /**
     * Defaults are registered in m_8097_: variant 0 and not bowing.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.m_135353_(Hamster.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_BOWING =
            SynchedEntityData.m_135353_(Hamster.class, EntityDataSerializers.f_135035_);

    /** Relative odds per variant for a wild coat. */
    private static final int[] VARIANT_WEIGHTS = {40, 25, 12, 8, 15};

    // ---- honouring ----
    /** The spot the hamster walks to and bows at. */
    private @Nullable Vec3 honourSpot;
    /** What to bow toward. */
    private @Nullable Vec3 honourFace;
    /** Game time the duty ends; -1 = not honouring. */
    private long honourUntil = -1;
    /** Game time from when it stops pathing and moves directly to bow. */
    private long honourBowBy;
    /** Client lerp for the bow animation (0 = standing, 1 = fully bowed). */
    private float bowAnim;
    private float bowAnimO;

    public Hamster(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_BOWING, false);
    }

    public int getVariant() {
        // Clamped on read as well, so any synced value maps into 0..VARIANTS-1.
        return Mth.m_14045_(this.f_19804_.m_135370_(DATA_VARIANT), 0, VARIANTS - 1);
    }

    public void setVariant(int variant) {
        // For example, setVariant(9) stores 4 and setVariant(-2) stores 0. The same clamp covers
        // values loaded from the tag.
        this.f_19804_.m_135381_(DATA_VARIANT, Mth.m_14045_(variant, 0, VARIANTS - 1));
    }

    // ---- honouring ----

    /** Take a new duty: walk to {@code spot}, bow toward {@code face} once there; until {@code until}.
     *  From {@code bowBy} it moves straight at the spot instead of pathing. */
    public void honour(Vec3 spot, Vec3 face, long until, long bowBy) {
        // Honour state is server-only. Clients learn of it only through the bowing flag.
        if (this.m_9236_().f_46443_) return;
        this.honourSpot = spot;
        this.honourFace = face;
        this.honourUntil = until;
        this.honourBowBy = bowBy;
        // Cleared so a new duty starts by walking, even if the previous duty was bowing.
        this.f_19804_.m_135381_(DATA_BOWING, false);
        // Other goals lose movement and look control while honouring.
        this.f_21345_.m_25355_(Goal.Flag.MOVE);
        this.f_21345_.m_25355_(Goal.Flag.LOOK);
        this.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 1.4);
    }

    /** True while honouring (walking over or bowing). */
    public boolean isHonouring() { return honourUntil >= 0; }
    public boolean isBowing() { return this.f_19804_.m_135370_(DATA_BOWING); }
    /** The spot being honoured, or null when not honouring. */
    public @Nullable Vec3 honourSpot() { return honourSpot; }

    private void endHonour() {
        // -1 is what isHonouring() and m_8024_ test for.
        honourUntil = -1;
        honourSpot = null;
        honourFace = null;
        this.f_19804_.m_135381_(DATA_BOWING, false);
        this.f_21345_.m_25374_(Goal.Flag.MOVE);
        this.f_21345_.m_25374_(Goal.Flag.LOOK);
    }

    /** The honour walk: path to the spot, move straight at it once the path ends nearby or the bow time
     *  has come, then bow; end duty when the time runs out or it is riding or leashed. */
    private void tickHonour() {
        long now = this.m_9236_().m_46467_();
        Vec3 spot = honourSpot;
        Vec3 face = honourFace;
        // A missing spot or face also ends the duty.
        if (now >= honourUntil || spot == null || face == null || m_20159_() || m_21523_()) {
            this.m_21573_().m_26573_();
            endHonour();
            return;
        }
        double dx = spot.f_82479_ - m_20185_(), dz = spot.f_82481_ - m_20189_();
        // Within 0.8 blocks horizontally counts as arrived.
        boolean closed = dx * dx + dz * dz < 0.8 * 0.8;
        if (!isBowing() && !closed) {
            // Keep pathing until the path ends within two blocks or the bow time comes.
            boolean stuck = m_21573_().m_26571_() && dx * dx + dz * dz < 4.0;
            if (!stuck && now < honourBowBy) {
                // Re-paths every 10 ticks, or as soon as m_26571_() holds.
                if (this.f_19797_ % 10 == 0 || this.m_21573_().m_26571_())
                    this.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 1.4);
                return;
            }
            // This branch runs only when not closed, so dist is at least 0.8 and the division
            // below never sees zero.
            double dist = Math.sqrt(dx * dx + dz * dz);
            double step = Math.min(0.4, dist);
            // Step straight toward the spot, at most 0.4 blocks per tick.
            double x0 = m_20185_(), z0 = m_20189_();
            this.m_6478_(MoverType.SELF,
                    new Vec3(dx / dist * step, 0, dz / dist * step));
            // Motion is zeroed so nothing carries over from the manual step.
            this.m_20256_(Vec3.f_82478_);
            // Less than 0.02 of combined x and z movement counts as blocked.
            boolean blocked = Math.abs(m_20185_() - x0) + Math.abs(m_20189_() - z0) < 0.02;
            // Keep walking while still far, not blocked and within 60 ticks of the bow time;
            // otherwise bow from here.
            if (dist - step > 0.8 && !blocked && now < honourBowBy + 60) return;
        }
        // Reached while bowing or once arrived. Because the walking branch is skipped while
        // bowing, it keeps bowing until the duty ends.
        m_21573_().m_26573_();
        m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0);
        faceHonour(face);
        // Writes the flag only on change.
        if (!isBowing()) this.f_19804_.m_135381_(DATA_BOWING, true);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Runs after the regular goals for this tick.
        if (honourUntil >= 0) tickHonour();
    }

    private void faceHonour(Vec3 target) {
        // The angle is converted from radians to degrees and shifted by 90. A target straight
        // along +z gives 90 − 90 = 0.
        float yaw = (float) (Mth.m_14136_(target.f_82481_ - m_20189_(), target.f_82479_ - m_20185_()) * (180.0 / Math.PI)) - 90.0f;
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        m_146926_(0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Keep the body turned toward the honoured point while bowing (server side).
        if (!this.m_9236_().f_46443_ && isBowing() && honourFace != null && honourUntil >= 0) faceHonour(honourFace);
        if (this.m_9236_().f_46443_) {
            bowAnimO = bowAnim;
            // At 0.12 per tick, a full bow takes 9 ticks (0.96 after 8).
            bowAnim = isBowing() ? Math.min(1f, bowAnim + 0.12f) : Math.max(0f, bowAnim - 0.12f);
        }
    }

    /** 0..1 eased bow amount for the client animation at this partial tick. */
    public float bowAmount(float partialTick) {
        // Interpolates between the last two ticks' values.
        float a = Mth.m_14179_(partialTick, bowAnimO, bowAnim);
        // smoothstep: eases in/out instead of snapping
        return a * a * (3.0f - 2.0f * a);
    }

    /** A weighted draw for a wild coat. */
    public static int randomVariant(RandomSource random) {
        // The weights sum to 100, so they read as percentages: 40, 25, 12, 8 and 15.
        int total = 0;
        for (int w : VARIANT_WEIGHTS) total += w;
        // For example, a roll of 70 → 30 → 5 → −7 picks variant 2.
        int roll = random.m_188503_(total);
        for (int i = 0; i < VARIANT_WEIGHTS.length; i++) {
            roll -= VARIANT_WEIGHTS[i];
            if (roll < 0) return i;
        }
        return 0;
    }

    /** Every spawn except breeding draws a weighted coat; a bred hamster gets its coat in
     *  {@link #m_142606_}. */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData,
            @Nullable CompoundTag dataTag) {
        // Drawn before super so the coat is set by the time super runs.
        if (spawnType != MobSpawnType.BREEDING)
            this.setVariant(randomVariant(level.m_213780_()));
        return super.m_6518_(level, difficulty, spawnType, spawnGroupData, dataTag);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Variant", getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setVariant(tag.m_128451_("Variant"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 6.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    /**
     * Spawns on animal-spawnable ground with a raw light level above 8; natural spawns also need a
     * player within {@link #SPAWN_PLAYER_RANGE}.
     */
    public static boolean checkHamsterSpawnRules(EntityType<Hamster> type, LevelAccessor level, MobSpawnType reason,
            BlockPos pos, RandomSource random) {
        if (!level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_184228_)) return false;
        // A light level of 8 or below is refused, so 9 or more is needed.
        if (level.m_45524_(pos, 0) <= 8) return false;
        // Spawns other than natural skip the player check.
        return reason != MobSpawnType.NATURAL
                || level.m_45914_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, SPAWN_PLAYER_RANGE);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.6));
        this.f_21345_.m_25352_(2, new BreedGoal(this, 1.0));
        // This ingredient and the check in m_6898_ must accept the same items.
        this.f_21345_.m_25352_(3, new TemptGoal(this, 1.1,
                Ingredient.merge(List.of(
                        FOOD,
                        Ingredient.m_204132_(Tags.Items.SEEDS))), false));
        this.f_21345_.m_25352_(4, new FollowParentGoal(this, 1.1));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // no target selector: hamsters never attack
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return FOOD.test(stack) || stack.m_204117_(Tags.Items.SEEDS);
    }

    @Override
    public @Nullable AgeableMob m_142606_(ServerLevel level, AgeableMob other) {
        Hamster baby = ModEntities.HAMSTER.get().m_20615_(level);
        if (baby != null) {
            // Mostly a parent's colour; occasionally a random one (~10%).
            RandomSource rng = level.m_213780_();
            // There is a 1-in-10 random coat. Otherwise it takes either parent's coat at even odds
            // when the partner is a Hamster, giving 45% each, or this parent's coat when it is
            // not.
            int variant = rng.m_188503_(10) == 0
                    ? randomVariant(rng)
                    : (other instanceof Hamster p && rng.m_188499_()) ? p.getVariant() : this.getVariant();
            baby.setVariant(variant);
        }
        // Null when the baby could not be created.
        return baby;
    }

    @Override
    protected SoundEvent m_7515_() {
        return ModSounds.HAMSTER_AMBIENT.get();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12353_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12352_;
    }

    @Override
    public float m_6100_() {
        return super.m_6100_() * 1.4f;
    }

}
