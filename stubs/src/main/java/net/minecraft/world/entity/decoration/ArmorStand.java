// Stand-in for Minecraft's ArmorStand: only what the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** An armour stand: stands, does not push, breaks when hit. */
public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) { super(type, level); }
    @Override public boolean m_6094_() { return false; } // isPushable
    @Override protected void m_6138_() {} // pushEntities
    @Override public boolean m_6469_(DamageSource src, float amount) { // hurt
        if (m_9236_().f_46443_ || m_213877_() || m_6673_(src)) return false;
        m_6074_();
        return true;
    }
    @Override public void m_6074_() { m_142687_(RemovalReason.KILLED); } // kill
}
