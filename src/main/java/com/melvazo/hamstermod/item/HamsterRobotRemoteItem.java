/*
 * Lets a player board a nearby hamster robot by using the remote. The server finds one through
 * HamsterRobot.findBoardable and starts the mount, or shows an action-bar message when none
 * qualifies.
 */
package com.melvazo.hamstermod.item;

import com.melvazo.hamstermod.entity.HamsterRobot;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class HamsterRobotRemoteItem extends Item {

    public HamsterRobotRemoteItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A player already riding a hamster robot gets a pass, and no cooldown starts.
        if (player.m_20202_() instanceof HamsterRobot) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!level.f_46443_) {
            HamsterRobot.findBoardable(player).ifPresentOrElse(
                    robot -> robot.beginMount(player),
                    () -> player.m_5661_(Component.m_237115_("message.hamstermod.no_robot_nearby"), true)
            );
            // A short cooldown against repeated use.
            player.m_36335_().m_41524_(this, 20);
        }
        // This reports success on the client and consume on the server, matching the side split
        // above.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
