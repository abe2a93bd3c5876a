// Stand-in for Minecraft's EntityRenderDispatcher: only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Holds the renderers registered through EntityRenderersEvent.RegisterRenderers (created on first use
 * with a Context over the layers registered through RegisterLayerDefinitions) and renders entities.
 */
public class EntityRenderDispatcher {
    /** Filled by EntityRenderersEvent.RegisterLayerDefinitions. */
    public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new LinkedHashMap<>();
    /** Filled by EntityRenderersEvent.RegisterRenderers. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private static final RenderType SHADOW = RenderType.of("entity_shadow", new ResourceLocation("textures/misc/shadow.png"));

    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private EntityModelSet modelSet;
    private EntityRendererProvider.Context context;
    private PlayerRenderer playerRenderer;
    private Quaternionf cameraOrientation = new Quaternionf();
    private double camX, camY, camZ;
    /** Name tags drawn this frame, in order (no text is drawn). */
    public final List<Component> nameTags = new ArrayList<>();

    /** Bakes the registered layer definitions into a fresh model set; renderers are made again on next use. */
    public void reload() {
        Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();
        LAYERS.forEach((loc, sup) -> roots.put(loc, sup.get()));
        modelSet = new EntityModelSet(roots);
        context = new EntityRendererProvider.Context(this, modelSet);
        renderers.clear();
        playerRenderer = new PlayerRenderer(context);
    }

    public EntityModelSet getModelSet() {
        if (modelSet == null) reload();
        return modelSet;
    }

    public ItemRenderer getItemRenderer() { return itemRenderer; }

    /** The player renderer for players, else the renderer for the entity's type, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T e) { // getRenderer
        if (context == null) reload();
        if (e instanceof Player) return (EntityRenderer<? super T>) playerRenderer;
        EntityType<?> type = e.m_6095_();
        EntityRendererProvider<?> provider = PROVIDERS.get(type);
        if (provider == null) return null;
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(type, t -> provider.create(context));
    }

    /** Starts a frame: camera position and orientation (set by the client before rendering entities). */
    public void prepare(double x, double y, double z, Quaternionf orientation) {
        nameTags.clear();
        camX = x;
        camY = y;
        camZ = z;
        cameraOrientation = orientation;
    }

    public Quaternionf m_253208_() { return cameraOrientation; } // cameraOrientation

    /** Renders the entity at camera-relative x,y,z: push, translate, the renderer's render, its shadow, pop. */
    public <E extends Entity> void render(E e, double x, double y, double z, float yaw, float pt,
                                         PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> r = m_114382_(e);
        if (r == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        r.m_7392_(e, yaw, pt, pose, buffers, light);
        if (r.f_114477_ > 0 && !e.m_20145_()) renderShadow(pose, buffers, e, r.f_114477_, x + camX, y + camY, z + camZ);
        pose.m_85849_();
    }

    /** The shadow: a quad on top of each solid block under the feet within the shadow radius. */
    private static void renderShadow(PoseStack pose, MultiBufferSource buffers, Entity e, float r,
                                     double wx, double wy, double wz) {
        VertexConsumer vc = buffers.m_6299_(SHADOW);
        Matrix4f m = pose.m_85850_().m_252922_();
        int by = (int) Math.floor(wy) - 1;
        float y = (float) (by + 1 - wy) + 0.015625F;
        for (int bx = (int) Math.floor(wx - r); bx <= (int) Math.floor(wx + r); bx++) {
            for (int bz = (int) Math.floor(wz - r); bz <= (int) Math.floor(wz + r); bz++) {
                if (e.m_9236_().m_8055_(new BlockPos(bx, by, bz)).m_60795_()) continue;
                float x0 = (float) (Math.max(bx, wx - r) - wx), x1 = (float) (Math.min(bx + 1, wx + r) - wx);
                float z0 = (float) (Math.max(bz, wz - r) - wz), z1 = (float) (Math.min(bz + 1, wz + r) - wz);
                float[][] corners = {{x0, z0}, {x0, z1}, {x1, z1}, {x1, z0}};
                for (float[] c : corners) {
                    vc.m_252986_(m, c[0], y, c[1]).m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                            .m_7421_(-c[0] / 2.0F / r + 0.5F, -c[1] / 2.0F / r + 0.5F).m_86008_(OverlayTexture.f_118083_)
                            .m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
                }
            }
        }
    }

    /** Renders the entity at its interpolated position relative to the camera, lit by the level's light there. */
    public void render(Entity e, float pt, PoseStack pose, MultiBufferSource buffers) {
        EntityRenderer<? super Entity> r = m_114382_(e);
        if (r == null || !r.m_5523_(e, null, camX, camY, camZ)) return;
        double x = Mth.m_14139_(pt, e.f_19790_, e.m_20185_()) - camX;
        double y = Mth.m_14139_(pt, e.f_19791_, e.m_20186_()) - camY;
        double z = Mth.m_14139_(pt, e.f_19792_, e.m_20189_()) - camZ;
        float yaw = Mth.m_14179_(pt, e.f_19859_, e.m_146908_());
        int light = LevelRenderer.m_109541_(e.m_9236_(), e.m_20183_());
        render(e, x, y, z, yaw, pt, pose, buffers, light);
    }
}
