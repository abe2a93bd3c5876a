// Stand-in for Minecraft's AbstractHorse: only what the mod calls.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean tamed;
    @Nullable private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }
    public boolean m_30614_() { return tamed; } // isTamed
    @Nullable @Override public UUID m_21805_() { return owner; } // getOwnerUUID
    /**
     * Vanilla also saves temper, breeding, haystack-eating and saddle data; this stub writes only
     * Tame and Owner.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128379_("Tame", tamed); if (owner != null) tag.m_128362_("Owner", owner); }
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); tamed = tag.m_128471_("Tame"); owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; }
}
