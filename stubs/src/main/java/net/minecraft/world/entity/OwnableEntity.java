// Stand-in for Minecraft's OwnableEntity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public interface OwnableEntity {
    @Nullable UUID m_21805_(); // getOwnerUUID
    Level m_9236_(); // level
    @Nullable default LivingEntity m_269323_() { // getOwner
        UUID id = m_21805_();
        return id == null ? null : m_9236_().m_46003_(id);
    }
}
