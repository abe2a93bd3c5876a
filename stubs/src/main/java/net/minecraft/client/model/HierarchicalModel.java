// Stand-in for Minecraft's HierarchicalModel: only what the mod calls.
package net.minecraft.client.model;

import java.util.Optional;
import java.util.function.Function;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;

public abstract class HierarchicalModel<E extends Entity> extends EntityModel<E> {
    private static final Vector3f ANIMATION_VECTOR_CACHE = new Vector3f();

    public HierarchicalModel() { this(RenderType::m_110458_); }

    public HierarchicalModel(Function<ResourceLocation, RenderType> renderType) { super(renderType); }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        m_142109_().m_104306_(pose, vc, light, overlay, r, g, b, a);
    }

    public abstract ModelPart m_142109_(); // root

    /** The first part (below the root) carrying this name. */
    public Optional<ModelPart> m_233393_(String name) { // getAnyDescendantWithName
        // The name "root" finds nothing here unless some part has a child of that name; Minecraft
        // returns the root part for it.
        return m_142109_().m_171331_().filter(p -> p.hasChild(name)).findFirst().map(p -> p.m_171324_(name));
    }

    protected void m_233381_(AnimationState state, AnimationDefinition def, float ageInTicks) { // animate
        m_233385_(state, def, ageInTicks, 1.0F);
    }

    protected void m_233385_(AnimationState state, AnimationDefinition def, float ageInTicks, float speed) { // animate
        state.m_216974_(ageInTicks, speed);
        if (state.m_216984_()) {
            KeyframeAnimations.m_232319_(this, def, state.m_216981_(), 1.0F, ANIMATION_VECTOR_CACHE);
        }
    }

    protected void m_267799_(AnimationDefinition def, float walkPos, float walkSpeed, float maxSpeed, // animateWalk
                             float scaleFactor) {
        long ms = (long) (walkPos * 50.0F * maxSpeed);
        float scale = Math.min(walkSpeed * scaleFactor, 1.0F);
        KeyframeAnimations.m_232319_(this, def, ms, scale, ANIMATION_VECTOR_CACHE);
    }
}
