// Stand-in for Minecraft's LivingEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_, f_20884_, f_20885_, f_20886_; // yBodyRot, yBodyRotO, yHeadRot, yHeadRotO
    public float f_20900_, f_20901_, f_20902_; // xxa, yya, zza
    public int f_20916_, f_20917_, f_20919_; // hurtTime, hurtDuration, deathTime
    public final WalkAnimationState f_267362_ = new WalkAnimationState(); // walkAnimation
    protected boolean f_20899_; // jumping
    protected boolean f_20890_; // dead
    public boolean f_20911_; // swinging
    public int f_20913_; // swingTime
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND; // swingingArm
    protected int f_20889_; // lastHurtByPlayerTime
    @Nullable protected Player f_20888_; // lastHurtByPlayer
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    protected float f_20898_; // lastHurt
    private float absorption, speed;
    private int noJumpDelay, lerpSteps, lerpHeadSteps;
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot, lerpXRot, lerpYHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
        this.f_20883_ = this.f_20885_ = f_19796_.m_188501_() * 360;
        this.m_274367_(0.6F);
    }

    public static AttributeSupplier.Builder m_21183_() { // createLivingAttributes
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(DATA_HEALTH, 1.0F); }

    // ---- attributes and health ----
    public AttributeMap m_21204_() { return attributes; } // getAttributes
    @Nullable public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); } // getAttribute
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); } // getAttributeValue
    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH); } // getHealth
    public void m_21153_(float h) { f_19804_.m_135381_(DATA_HEALTH, Mth.m_14036_(h, 0.0F, m_21233_())); } // setHealth
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); } // getMaxHealth
    /**
     * Unlike Forge, no heal event is posted here, so listeners cannot change or cancel healing.
     */
    public void m_5634_(float amount) { float h = m_21223_(); if (h > 0) m_21153_(h + amount); } // heal
    public boolean m_21224_() { return m_21223_() <= 0; } // isDeadOrDying
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0; } // isAlive
    public float m_6103_() { return absorption; } // getAbsorptionAmount
    public void m_7911_(float a) { absorption = Math.max(0, a); } // setAbsorptionAmount
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); } // getArmorValue
    public boolean m_6162_() { return false; } // isBaby
    public float m_6134_() { return m_6162_() ? 0.5F : 1.0F; } // getScale
    @Override public EntityDimensions m_6972_(Pose pose) { return super.m_6972_(pose).m_20388_(m_6134_()); } // getDimensions
    protected boolean m_6107_() { return m_21224_(); } // isImmobile
    public float m_6113_() { return speed; } // getSpeed
    public void m_7910_(float s) { speed = s; } // setSpeed
    public void m_6862_(boolean j) { f_20899_ = j; } // setJumping
    @Override public float m_6080_() { return f_20885_; } // getYHeadRot
    @Override public void m_5616_(float r) { f_20885_ = r; } // setYHeadRot
    @Override public void m_5618_(float r) { f_20883_ = r; } // setYBodyRot

    // ---- effects ----
    public boolean m_21023_(MobEffect e) { return effects.containsKey(e); } // hasEffect
    public boolean m_7292_(MobEffectInstance i) { return m_147207_(i, null); } // addEffect
    /**
     * The game also checks whether the effect can apply, posts Forge's effect events, and merges
     * into an existing instance while adding its attribute modifiers; this stub only replaces a
     * weaker or shorter entry, or refuses.
     */
    public boolean m_147207_(MobEffectInstance i, @Nullable Entity source) { // addEffect
        MobEffectInstance old = effects.get(i.m_19544_());
        if (old != null && old.m_19564_() > i.m_19564_()) return false;
        if (old != null && old.m_19564_() == i.m_19564_() && old.m_19557_() >= i.m_19557_()) return false;
        effects.put(i.m_19544_(), i);
        return true;
    }
    public boolean m_21195_(MobEffect e) { return effects.remove(e) != null; } // removeEffect
    public boolean m_21219_() { boolean any = !effects.isEmpty(); effects.clear(); return any; } // removeAllEffects
    public java.util.Collection<MobEffectInstance> m_21220_() { return effects.values(); } // getActiveEffects

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); } // getItemBySlot
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); } // setItemSlot
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); } // getItemInHand
    public void m_21008_(InteractionHand hand, ItemStack s) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, s); } // setItemInHand
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); } // swing
    /**
     * The send flag is ignored and no swing packet goes out, unlike the game, which tells watching
     * clients about the swing.
     */
    public void m_21011_(InteractionHand hand, boolean send) { // swing
        if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) { f_20913_ = -1; f_20911_ = true; f_20912_ = hand; }
    }

    // ---- combat bookkeeping ----
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; } // getLastHurtByMob
    public void m_6703_(@Nullable LivingEntity e) { lastHurtByMob = e; lastHurtByMobTime = f_19797_; } // setLastHurtByMob
    public int m_21213_() { return lastHurtByMobTime; } // getLastHurtByMobTimestamp
    public void m_6598_(@Nullable Player p) { f_20888_ = p; f_20889_ = f_19797_; } // setLastHurtByPlayer
    @Nullable public LivingEntity m_21232_() { return f_20888_ != null ? f_20888_ : lastHurtByMob; } // getKillCredit
    public float m_264297_() { return 0.0F; } // getHurtDir (players override)
    public boolean m_142066_() { return !m_5833_() && m_6084_(); } // canBeSeenByAnyone
    public boolean m_213854_() { return !m_20147_() && m_142066_(); } // canBeSeenAsEnemy
    public boolean m_6779_(LivingEntity target) { return target.m_142066_(); } // canAttack
    public boolean m_7327_(Entity target) { return false; } // doHurtTarget
    public boolean m_142582_(Entity e) { // hasLineOfSight
        if (e.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(e.m_20185_(), e.m_20188_(), e.m_20189_());
        if (to.m_82554_(from) > 128) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }
    /**
     * Forge's knockback event is not posted here, so listeners cannot change or cancel knockback.
     */
    public void m_147240_(double strength, double x, double z) { // knockback
        strength *= 1 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 v = m_20184_(), k = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2 - k.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - k.f_82481_);
    }

    // ---- the hurt pipeline ----
    @Override public boolean m_6469_(DamageSource src, float amount) { // hurt
        // Unlike the game, this has no shield blocking and no totem check before death, so a fatal
        // hit goes straight to die.
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, src, amount))) return false;
        if (m_6673_(src) || m_9236_().f_46443_ || m_21224_()) return false;
        if (src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
        f_267362_.m_267771_(1.5F);
        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= f_20898_) return false;
            m_6475_(src, amount - f_20898_);
            f_20898_ = amount;
            fresh = false;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(src, amount);
            f_20917_ = 10;
            f_20916_ = f_20917_;
        }
        Entity attacker = src.m_7639_();
        if (attacker instanceof LivingEntity le) m_6703_(le);
        if (attacker instanceof Player p) m_6598_(p);
        if (fresh) {
            m_9236_().m_7605_(this, (byte) 2);
            f_19864_ = true;
            if (attacker != null && src.m_7640_() != null) {
                double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
                if (dx * dx + dz * dz > 1.0E-4) m_147240_(0.4, dx, dz);
            }
        }
        if (m_21224_()) {
            SoundEvent s = m_5592_();
            if (s != null) m_5496_(s, m_6121_(), m_6100_());
            m_6667_(src);
        } else if (fresh) {
            SoundEvent s = m_7975_(src);
            if (s != null) m_5496_(s, m_6121_(), m_6100_());
        }
        return true;
    }

    /**
     * Only armor and toughness reduce damage here; the game also applies the resistance effect and
     * protection enchantments and wears the armor down.
     */
    protected void m_6475_(DamageSource src, float amount) { // actuallyHurt
        if (m_6673_(src)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, src, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        if (!src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) { // bypasses armor
            float armor = m_21230_(), tough = (float) m_21133_(Attributes.f_22285_);
            float f = 2.0F + tough / 4.0F;
            float reduced = Mth.m_14036_(armor - amount / f, armor * 0.2F, 20.0F);
            amount = amount * (1.0F - reduced / 25.0F);
        }
        float afterAbsorb = Math.max(amount - m_6103_(), 0);
        m_7911_(m_6103_() - (amount - afterAbsorb));
        LivingDamageEvent dmg = new LivingDamageEvent(this, src, afterAbsorb);
        if (MinecraftForge.EVENT_BUS.post(dmg)) return;
        if (dmg.getAmount() != 0) m_21153_(m_21223_() - dmg.getAmount());
    }

    public void m_6667_(DamageSource src) { // die
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, src))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        if (!m_9236_().f_46443_ && m_8077_())
            org.slf4j.LoggerFactory.getLogger(LivingEntity.class).info("Named entity {} died: {}", this, src.m_6157_(this).getString());
        if (!m_9236_().f_46443_) m_6668_(src);
        m_9236_().m_7605_(this, (byte) 3);
    }

    /**
     * The game also reads looting, checks the doMobLoot rule, collects drops for Forge's drops
     * event and lets an event change the experience; here looting is 0 and items and orbs spawn
     * directly.
     */
    protected void m_6668_(DamageSource src) { // dropAllDeathLoot
        boolean byPlayer = f_20888_ != null && f_19797_ - f_20889_ < 100;
        if (m_6125_()) { m_7625_(src, byPlayer); m_7472_(src, 0, byPlayer); }
        m_5907_();
        if (m_9236_() instanceof ServerLevel sl && m_6149_() && (byPlayer || m_6124_())) ExperienceOrb.m_147082_(sl, m_20182_(), m_213860_());
    }
    protected void m_7625_(DamageSource src, boolean byPlayer) { // dropFromLootTable
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        LootTable table = sl.m_7654_().m_278653_().m_278676_(m_5743_());
        LootParams params = new LootParams.Builder(sl).m_287286_(LootContextParams.f_81455_, this).m_287286_(LootContextParams.f_81460_, m_20182_())
                .m_287286_(LootContextParams.f_81457_, src).m_287235_(LootContextParamSets.f_81415_);
        for (ItemStack s : table.m_287195_(params)) m_19983_(s);
    }
    protected void m_7472_(DamageSource src, int looting, boolean byPlayer) {} // dropCustomDeathLoot
    protected void m_5907_() {} // dropEquipment
    public ResourceLocation m_5743_() { return m_6095_().m_20677_(); } // getLootTable
    public int m_213860_() { return 0; } // getExperienceReward
    protected boolean m_6125_() { return true; } // shouldDropLoot
    public boolean m_6149_() { return !m_6162_(); } // shouldDropExperience
    protected boolean m_6124_() { return false; } // isAlwaysExperienceDropper
    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); } // kill
    /**
     * Forge's fall event and the jump boost reduction are absent, and no fall sound plays.
     */
    @Override public boolean m_142535_(float dist, float mul, DamageSource src) { // causeFallDamage
        int d = (int) Math.ceil((dist - 3.0F) * mul);
        if (d <= 0) return false;
        m_6469_(src, d);
        return true;
    }

    @Nullable protected SoundEvent m_7975_(DamageSource src) { return SoundEvents.f_11915_; } // getHurtSound
    @Nullable protected SoundEvent m_5592_() { return SoundEvents.f_11910_; } // getDeathSound
    protected float m_6121_() { return 1.0F; } // getSoundVolume
    public float m_6100_() { // getVoicePitch
        float r = (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F;
        return m_6162_() ? r + 1.5F : r + 1.0F;
    }

    @Override public void m_7822_(byte id) { // handleEntityEvent
        switch (id) {
            case 2 -> { f_20917_ = 10; f_20916_ = 10; f_267362_.m_267771_(1.5F); }
            case 3 -> { m_21153_(0); m_6667_(m_269291_().m_269264_()); }
            case 60 -> {}
            default -> super.m_7822_(id);
        }
    }

    // ---- ticking ----
    @Override public void m_8119_() { // tick
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_20911_ && ++f_20913_ >= 6) { f_20913_ = 0; f_20911_ = false; }
        m_8107_();
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        float target = f_20883_;
        if (dx * dx + dz * dz > 0.0025F) target = (float) Mth.m_14136_(dz, dx) * (180F / (float) Math.PI) - 90F;
        if (f_20911_) target = m_146908_();
        m_5632_(target);
    }
    protected void m_5632_(float target) { // tickHeadTurn
        f_20883_ += Mth.m_14177_(target - f_20883_) * 0.3F;
        float d = Mth.m_14177_(m_146908_() - f_20883_);
        if (Math.abs(d) > 50) f_20883_ += d - Math.signum(d) * 50;
    }
    @Override public void m_6075_() { // baseTick
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        super.m_6075_();
        if (f_20916_ > 0) f_20916_--;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTime > 100)) lastHurtByMob = null;
        if (f_20888_ != null && f_19797_ - f_20889_ > 100) f_20888_ = null;
        // The event's result is never applied to an air supply, so entities here never run out of
        // air or drown, unlike in the game.
        if (m_6084_()) MinecraftForge.EVENT_BUS.post(new LivingBreatheEvent(this, !m_20069_(), 4, 1));
        // Expired effects are simply dropped, without the removal callback the game runs to take
        // their attribute modifiers off.
        if (!m_9236_().f_46443_) effects.values().removeIf(i -> !i.tick());
        if (m_21224_()) m_6153_();
    }
    @Override protected void m_6088_() { m_6469_(m_269291_().fellOutOfWorld(), 4.0F); } // onBelowWorld
    protected void m_6153_() { // tickDeath
        if (++f_20919_ >= 20 && !m_9236_().f_46443_ && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(RemovalReason.KILLED);
        }
    }
    @Override public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { // lerpTo
        lerpX = x; lerpY = y; lerpZ = z; lerpYRot = yRot; lerpXRot = xRot; lerpSteps = steps;
    }
    public void m_8107_() { // aiStep
        if (noJumpDelay > 0) noJumpDelay--;
        if (m_6109_()) lerpSteps = 0;
        if (lerpSteps > 0) {
            m_6034_(m_20185_() + (lerpX - m_20185_()) / lerpSteps, m_20186_() + (lerpY - m_20186_()) / lerpSteps, m_20189_() + (lerpZ - m_20189_()) / lerpSteps);
            m_146922_(m_146908_() + Mth.m_14177_(lerpYRot - m_146908_()) / lerpSteps);
            m_146926_(m_146909_() + (lerpXRot - m_146909_()) / lerpSteps);
            lerpSteps--;
        }
        if (lerpHeadSteps > 0) { f_20885_ += Mth.m_14177_(lerpYHeadRot - f_20885_) / lerpHeadSteps; lerpHeadSteps--; }
        Vec3 v = m_20184_();
        m_20334_(Math.abs(v.f_82479_) < 0.003 ? 0 : v.f_82479_, Math.abs(v.f_82480_) < 0.003 ? 0 : v.f_82480_, Math.abs(v.f_82481_) < 0.003 ? 0 : v.f_82481_);
        if (m_6107_()) { f_20899_ = false; f_20900_ = 0; f_20902_ = 0; }
        else if (m_21515_()) m_6140_();
        if (f_20899_ && m_20096_() && noJumpDelay == 0) { m_6135_(); noJumpDelay = 10; }
        else if (!f_20899_) noJumpDelay = 0;
        f_20900_ *= 0.98F; f_20902_ *= 0.98F;
        Vec3 input = new Vec3(f_20900_, f_20901_, f_20902_);
        if (m_6084_()) {
            if (m_6688_() instanceof Player p) travelRidden(p, input);
            else m_7023_(input);
        }
        if (!m_9236_().f_46443_) m_6138_();
    }
    protected void m_6140_() {} // serverAiStep
    private void travelRidden(Player p, Vec3 input) {
        Vec3 v = m_274312_(p, input);
        m_274498_(p, v);
        if (m_6109_()) { m_7910_(m_245547_(p)); m_7023_(v); }
        else { m_267651_(false); m_20256_(Vec3.f_82478_); }
    }
    protected void m_274498_(Player p, Vec3 input) {} // tickRidden
    protected Vec3 m_274312_(Player p, Vec3 input) { return input; } // getRiddenInput
    protected float m_245547_(Player p) { return m_6113_(); } // getRiddenSpeed
    protected float m_6118_() { return 0.42F; } // getJumpPower
    protected void m_6135_() { // jumpFromGround
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, m_6118_(), v.f_82481_);
        f_19812_ = true;
    }
    /**
     * Ground slipperiness is fixed at 0.6, where the game reads the friction of the block below,
     * and there is no water, lava, climbing, levitation or elytra handling.
     */
    public void m_7023_(Vec3 input) { // travel
        if (m_6109_()) {
            double g = m_20184_().f_82480_ <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
            float friction = m_20096_() ? 0.6F * 0.91F : 0.91F;
            m_19920_(m_20096_() ? m_6113_() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : m_6688_() instanceof Player ? m_6113_() * 0.1F : 0.02F, input);
            m_6478_(MoverType.SELF, m_20184_());
            Vec3 v = m_20184_();
            double vy = m_20068_() ? v.f_82480_ : v.f_82480_ - g;
            m_20334_(v.f_82479_ * friction, vy * 0.98, v.f_82481_ * friction);
        }
        m_267651_(false);
    }
    public void m_267651_(boolean flying) { // calculateEntityAnimation
        double dx = m_20185_() - f_19854_, dy = flying ? m_20186_() - f_19855_ : 0, dz = m_20189_() - f_19856_;
        float f = Math.min(1.0F, (float) Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0F);
        f_267362_.m_267566_(f, 0.4F);
    }
    protected void m_6138_() { // pushEntities
        List<Entity> near = m_9236_().m_6249_(this, m_20191_(), e -> e.m_6094_() && !e.m_20363_(this) && !m_20363_(e));
        for (Entity e : near) m_7324_(e);
    }
    protected void m_7324_(Entity e) { e.m_7334_(this); } // doPush
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_(); } // isPushable
    @Override public boolean m_6087_() { return !m_213877_(); } // isPickable

    @Override public void m_8127_() { // stopRiding
        Entity v = m_20202_();
        super.m_8127_();
        if (v != null && v != m_20202_() && !m_9236_().f_46443_) {
            Vec3 p = v.m_213877_() ? m_20182_() : v.m_7688_(this);
            m_6021_(p.f_82479_, p.f_82480_, p.f_82481_);
        }
    }

    // ---- save / load ----
    @Override public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        // Active effects are not saved, and attributes go into a compound keyed by name instead of
        // the game's list of entries that each carry a Name, so this data does not match the
        // game's format.
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128405_("HurtTime", f_20916_);
        tag.m_128405_("DeathTime", f_20919_);
        CompoundTag attrs = new CompoundTag();
        for (AttributeInstance i : attributes.all()) {
            CompoundTag a = new CompoundTag();
            a.m_128347_("Base", i.m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : i.permanentModifiers()) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("UUID", m.m_22209_()); t.m_128359_("Name", m.m_22214_());
                t.m_128347_("Amount", m.m_22218_()); t.m_128405_("Operation", m.m_22217_().ordinal());
                mods.add(t);
            }
            a.m_128365_("Modifiers", mods);
            attrs.m_128365_(i.m_22099_().m_22087_(), a);
        }
        tag.m_128365_("Attributes", attrs);
    }
    @Override public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        absorption = tag.m_128457_("AbsorptionAmount");
        CompoundTag attrs = tag.m_128469_("Attributes");
        for (AttributeInstance i : attributes.all()) {
            if (!attrs.m_128441_(i.m_22099_().m_22087_())) continue;
            CompoundTag a = attrs.m_128469_(i.m_22099_().m_22087_());
            i.m_22100_(a.m_128459_("Base"));
            for (Tag t : a.m_128437_("Modifiers", 10)) {
                CompoundTag m = (CompoundTag) t;
                i.m_22120_(m.m_128342_("UUID"));
                i.m_22125_(new AttributeModifier(m.m_128342_("UUID"), m.m_128461_("Name"), m.m_128459_("Amount"), AttributeModifier.Operation.values()[m.m_128451_("Operation")]));
            }
        }
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
    }
}
