// Stand-in for Minecraft's Pig: only what the mod calls.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A pig: wanders, panics when hurt, breeds on carrots. */
public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_29503_() { return m_21552_().m_22268_(Attributes.f_22276_, 10).m_22268_(Attributes.f_22279_, 0.25); } // createAttributes
    @Override protected void m_8099_() { // registerGoals
        // Vanilla pigs also get a float goal and tempt goals; without them these pigs neither swim
        // up nor follow a held carrot.
        f_21345_.m_25352_(1, new PanicGoal(this, 1.25));
        f_21345_.m_25352_(3, new BreedGoal(this, 1.0));
        f_21345_.m_25352_(5, new FollowParentGoal(this, 1.1));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }
    /**
     * Only carrots; vanilla also accepts potatoes and beetroots.
     */
    @Override public boolean m_6898_(ItemStack s) { return s.m_41720_().id().equals(new net.minecraft.resources.ResourceLocation("carrot")); } // isFood: carrot
    @Nullable @Override public Pig m_142606_(ServerLevel level, AgeableMob other) { return EntityType.f_20510_.m_20615_(level); } // getBreedOffspring
}
