// Stand-in for Minecraft's EntityRendererProvider: only what the mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context ctx);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet modelSet;

        public Context(EntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
            this.dispatcher = dispatcher;
            this.modelSet = modelSet;
        }

        public EntityRenderDispatcher m_174022_() { return dispatcher; } // getEntityRenderDispatcher

        public ModelPart m_174023_(ModelLayerLocation layer) { return modelSet.m_171103_(layer); } // bakeLayer
    }
}
