/*
 * Spawns a vehicle of the supplied entity type on the block next to the clicked face, pointing the
 * way the player looks. Only the server places it: after a free-space check, the vehicle gets its
 * owner, is added to the world and triggers an entity-placement game event. Then one item is used
 * up unless the player is in creative mode.
 */
package com.melvazo.hamstermod.item;

import com.melvazo.hamstermod.entity.HamsterVehicle;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/** Places a vehicle and hands it to the player who used it. Same idea
 *  as {@link HamsterRobotItem}, but for the vehicle entities. */
public class HamsterVehicleItem extends Item {

    /**
     * Any Mob type is accepted, but only HamsterVehicle instances receive an owner below.
     */
    private final Supplier<? extends EntityType<? extends Mob>> type;

    public HamsterVehicleItem(Supplier<? extends EntityType<? extends Mob>> type, Item.Properties props) {
        super(props);
        this.type = type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (!(ctx.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        Mob mob = type.get().m_20615_(level);
        if (mob == null) {
            return InteractionResult.FAIL;
        }

        Player player = ctx.m_43723_();
        // Unlike the robot item, no 180 degrees are added here, so a player at yaw 30 gets a
        // vehicle at yaw 30.
        float yaw = player != null ? player.m_146908_() : 0.0F;
        Vec3 at = Vec3.m_82539_(pos);
        mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        mob.f_20885_ = yaw;
        mob.f_20883_ = yaw;

        // When the space is blocked, the mob is never added to the world and the stack is left
        // unchanged.
        if (!level.m_45786_(mob)) {
            return InteractionResult.FAIL;
        }
        // The vehicle gets its owner right when it is placed.
        if (player != null && mob instanceof HamsterVehicle vehicle) {
            vehicle.setOwner(player);
        }
        level.m_7967_(mob);
        level.m_142346_(player, GameEvent.f_157810_, pos);

        if (player == null || !player.m_150110_().f_35937_) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
