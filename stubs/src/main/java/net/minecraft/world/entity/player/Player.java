// Stand-in for Minecraft's Player: only what the mod calls.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        m_20084_(profile.getId());
        gameProfile = profile;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
        f_20885_ = f_20883_ = yRot;
    }

    /**
     * Vanilla also adds luck, which this stub leaves out.
     */
    public static AttributeSupplier.Builder m_36340_() { // createAttributes
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1F).m_22266_(Attributes.f_22283_);
    }

    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities
    public ItemCooldowns m_36335_() { return cooldowns; } // getCooldowns
    public GameProfile m_36316_() { return gameProfile; } // getGameProfile
    public boolean m_7500_() { return abilities.f_35937_; } // isCreative
    /**
     * Fixed at false here; in vanilla this is abstract and each player subclass decides.
     */
    @Override public boolean m_5833_() { return false; } // isSpectator
    public boolean m_7578_() { return false; } // isLocalPlayer
    @Override public void m_6083_() { // rideTick: on the server, sneaking gets off
        if (!m_9236_().f_46443_ && m_6144_() && m_20159_()) { m_8127_(); m_20260_(false); return; }
        super.m_6083_();
    }
    public boolean m_36341_() { return m_6144_(); } // isSecondaryUseActive
    public void m_5661_(Component message, boolean actionBar) {} // displayClientMessage
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); } // getName
    @Override public SoundSource m_5720_() { return SoundSource.PLAYERS; } // getSoundSource
    @Override public float m_20192_() { return m_6144_() ? 1.27F : 1.62F; } // getEyeHeight
    @Override public double m_6049_() { return -0.35; } // getMyRidingOffset
    @Override public boolean m_6107_() { return super.m_6107_(); } // isImmobile
    @Override public Pose m_20089_() { return m_6144_() ? Pose.CROUCHING : Pose.STANDING; } // getPose

    @Override public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack s) { // setItemSlot
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, s);
            case OFFHAND -> inventory.f_35976_.set(0, s);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, s);
        }
    }

    /**
     * traceItem is ignored; vanilla records the player as thrower when it is true and adds a small
     * random spread to the throw, which this stub lacks.
     */
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean traceItem) { // drop
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32060_();
        float yr = m_146908_() * ((float) Math.PI / 180F), xr = m_146909_() * ((float) Math.PI / 180F);
        e.m_20334_(-Mth.m_14031_(yr) * Mth.m_14089_(xr) * 0.3, -Mth.m_14031_(xr) * 0.3 + 0.1, Mth.m_14089_(yr) * Mth.m_14089_(xr) * 0.3);
        m_9236_().m_7967_(e);
        return e;
    }

    /** attack: a left-click hit with the attack damage attribute. */
    public void m_5706_(Entity target) {
        // Plain damage and knockback only: no critical hits, sweeps, enchantment bonus or
        // attack-strength scaling as in vanilla.
        float dmg = (float) m_21133_(Attributes.f_22281_);
        if (target.m_6469_(m_269291_().m_269075_(this), dmg)) {
            if (target instanceof LivingEntity le) le.m_147240_(0.4, Mth.m_14031_(m_146908_() * ((float) Math.PI / 180F)), -Mth.m_14089_(m_146908_() * ((float) Math.PI / 180F)));
        }
    }

    @Override public boolean m_6469_(DamageSource src, float amount) { // hurt
        if (abilities.f_35934_ && !src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        return super.m_6469_(src, amount);
    }
    @Override public boolean m_213854_() { return !abilities.f_35934_ && super.m_213854_(); } // canBeSeenAsEnemy

    /** A player moves only where it is played: its own client (or, for the server's copy, the position the client sends). */
    @Override public boolean m_6109_() { return m_7578_(); } // isControlledByLocalInstance
    @Override public void m_8119_() { // tick
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
    @Override public void m_8107_() { // aiStep
        m_7910_((float) m_21133_(Attributes.f_22279_));
        super.m_8107_();
        if (!m_9236_().f_46443_ && m_6084_() && !m_5833_())
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_()))
                item.m_6123_(this);
    }
    @Override public void m_7023_(Vec3 input) { // travel: flying players keep their height
        if (abilities.f_35935_ && !m_20159_()) {
            double vy = m_20184_().f_82480_;
            super.m_7023_(input);
            m_20334_(m_20184_().f_82479_, vy * 0.6, m_20184_().f_82481_);
        } else super.m_7023_(input);
    }
    @Override public boolean m_142535_(float dist, float mul, DamageSource src) { return !abilities.f_35936_ && super.m_142535_(dist, mul, src); } // causeFallDamage
}
