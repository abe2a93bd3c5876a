// Stand-in for Minecraft's Animal: only what the mod calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Breeds: fed its food while grown and rested, it is in love for 30 seconds; two in love make a baby. */
public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public boolean m_6898_(ItemStack stack) { return false; } // isFood
    public boolean m_5957_() { return inLove <= 0; } // canFallInLove
    /**
     * The player is ignored here; vanilla stores it as the love cause, credited when a baby is
     * born.
     */
    public void m_27595_(@Nullable Player p) { inLove = 600; m_9236_().m_7605_(this, (byte) 18); } // setInLove
    public boolean m_27593_() { return inLove > 0; } // isInLove
    public void m_27594_() { inLove = 0; } // resetLove
    public boolean m_7848_(Animal other) { return other != this && other.getClass() == getClass() && m_27593_() && other.m_27593_(); } // canMate

    @Override public InteractionResult m_6071_(Player p, InteractionHand hand) { // mobInteract
        ItemStack s = p.m_21120_(hand);
        if (m_6898_(s)) {
            int age = m_146764_();
            if (!m_9236_().f_46443_ && age == 0 && m_5957_()) { m_142075_(p, hand, s); m_27595_(p); return InteractionResult.SUCCESS; }
            if (m_6162_()) { m_142075_(p, hand, s); m_146758_(-age / 20 / 10, true); return InteractionResult.m_19078_(m_9236_().f_46443_); }
            if (m_9236_().f_46443_) return InteractionResult.CONSUME;
        }
        return super.m_6071_(p, hand);
    }
    protected void m_142075_(Player p, InteractionHand hand, ItemStack s) { if (!p.m_150110_().f_35937_) s.m_41774_(1); } // usePlayerItem

    /**
     * No baby-spawn event is posted and no player is credited here, and the experience orb drops
     * even with the mob-loot game rule off.
     */
    public void m_27563_(ServerLevel level, Animal partner) { // spawnChildFromBreeding
        AgeableMob child = m_142606_(level, partner);
        if (child == null) return;
        child.m_6863_(true);
        child.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0, 0);
        m_146762_(6000); partner.m_146762_(6000);
        m_27594_(); partner.m_27594_();
        level.m_7967_(child);
        level.m_7605_(this, (byte) 18);
        level.m_7967_(new ExperienceOrb(level, m_20185_(), m_20186_(), m_20189_(), f_19796_.m_188503_(7) + 1));
    }

    @Override protected void m_8024_() { if (m_146764_() != 0) inLove = 0; super.m_8024_(); } // customServerAiStep
    @Override public void m_8107_() { super.m_8107_(); if (m_146764_() != 0) inLove = 0; if (inLove > 0) inLove--; } // aiStep
    @Override public boolean m_6469_(DamageSource src, float amount) { if (m_6673_(src)) return false; inLove = 0; return super.m_6469_(src, amount); } // hurt
    @Override public boolean m_6785_(double d) { return false; } // removeWhenFarAway
    @Override public int m_213860_() { return 1 + f_19796_.m_188503_(3); } // getExperienceReward
    @Override public double m_6049_() { return 0.14; } // getMyRidingOffset
    /**
     * Event 18 sets the love counter here; vanilla only shows heart particles.
     */
    @Override public void m_7822_(byte id) { if (id == 18) inLove = Math.max(inLove, 1); else super.m_7822_(id); } // handleEntityEvent
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("InLove", inLove); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); inLove = tag.m_128451_("InLove"); }
}
