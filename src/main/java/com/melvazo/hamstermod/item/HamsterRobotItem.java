/*
 * Spawns a hamster robot of the supplied entity type on the block next to the clicked face. Only
 * the server places it: the robot is created, turned to face the user, checked for free space,
 * given the user as owner and added to the world. Only after that is one item taken from the
 * stack, and creative-mode players keep it.
 */
package com.melvazo.hamstermod.item;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.entity.HamsterRobot;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Places a hamster robot owned by the player who used it, by default
 * {@link ModEntities#HAMSTER_ROBOT}.
 */
public class HamsterRobotItem extends Item {

    /**
     * Read through get() on each use, not at construction.
     */
    private final Supplier<? extends EntityType<? extends HamsterRobot>> type;

    public HamsterRobotItem(Item.Properties props) {
        this(ModEntities.HAMSTER_ROBOT, props);
    }

    public HamsterRobotItem(Supplier<? extends EntityType<? extends HamsterRobot>> type,
                            Item.Properties props) {
        super(props);
        this.type = type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (!(ctx.m_43725_() instanceof ServerLevel level)) {
            // The client reports success without spawning anything, because the server does the
            // placement.
            return InteractionResult.SUCCESS;
        }
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        HamsterRobot robot = type.get().m_20615_(level);
        if (robot == null) {
            return InteractionResult.FAIL;
        }

        // Face the player who used it.
        Player player = ctx.m_43723_();
        // A player looking at yaw 30 gives a robot at yaw 210, facing back toward them. With no
        // player, the yaw is 0.
        float yaw = player != null ? player.m_146908_() + 180.0F : 0.0F;
        Vec3 at = Vec3.m_82539_(pos);
        robot.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        robot.f_20885_ = yaw;
        robot.f_20883_ = yaw;

        // When the space is blocked, the robot is never added to the world and the stack is left
        // unchanged.
        if (!level.m_45786_(robot)) {
            return InteractionResult.FAIL;
        }
        if (player != null) {
            robot.setOwner(player.m_20148_());
        }
        level.m_7967_(robot);
        level.m_142346_(player, GameEvent.f_157810_, pos);

        if (player == null || !player.m_150110_().f_35937_) {
            ctx.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
