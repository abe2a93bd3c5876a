// Stand-in for Minecraft's TamableAnimal: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal a player can tame: owner UUID and tame flag. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    @Nullable private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; } // isTame
    public void m_7105_(boolean t) { tame = t; } // setTame
    @Nullable @Override public UUID m_21805_() { return owner; } // getOwnerUUID
    public void m_21816_(@Nullable UUID id) { owner = id; } // setOwnerUUID
    @Override public boolean m_6573_(Player p) { return !m_21523_(); } // canBeLeashed
    @Override public boolean m_7307_(Entity e) { // isAlliedTo
        if (tame) { LivingEntity o = m_269323_(); if (e == o || o != null && o.m_7307_(e)) return true; }
        return super.m_7307_(e);
    }
    /**
     * Only the owner is saved here; vanilla also saves a Sitting flag.
     */
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (owner != null) tag.m_128362_("Owner", owner); }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) { owner = tag.m_128342_("Owner"); tame = true; }
    }
}
