// Stand-in for Minecraft's EntityRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_; // entityRenderDispatcher
    protected float f_114477_;                        // shadowRadius

    protected EntityRenderer(EntityRendererProvider.Context ctx) { this.f_114476_ = ctx.m_174022_(); }

    /** No frustum culling in the stand-in: every entity counts as in view. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) { return true; } // shouldRender

    /** Posts RenderNameTagEvent and draws the name tag where it is shown, as Forge does. */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { // render
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.m_5446_(), this, pose, buffers, light, partialTick);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DENY
                && (event.getResult() == Event.Result.ALLOW || m_6512_(entity))) {
            m_7649_(entity, event.getContent(), pose, buffers, light);
        }
    }

    protected boolean m_6512_(T entity) { return entity.m_8077_(); } // shouldShowName

    /** No text is drawn: the name tag is recorded by the dispatcher. */
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffers, int light) { // renderNameTag
        // Tags are recorded at any distance; the game skips tags of entities over 64 blocks away.
        f_114476_.nameTags.add(name);
    }

    public abstract ResourceLocation m_5478_(T entity); // getTextureLocation
}
