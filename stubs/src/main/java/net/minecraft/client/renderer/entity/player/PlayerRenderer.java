// Stand-in for Minecraft's PlayerRenderer: only what the stand-in needs to draw players (and post their RenderLivingEvent).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** Draws a player as the default humanoid (head, hat, body, arms, legs) with the default skin. */
public class PlayerRenderer extends LivingEntityRenderer<Player, PlayerRenderer.Model> {
    private static final ResourceLocation SKIN = new ResourceLocation("textures/entity/player/wide/steve.png");

    /**
     * Minecraft's constructor takes a slim-arms flag, bakes the player layer from the context and
     * adds armour, held-item, cape and other layers. This stub builds its own mesh, without
     * jacket, sleeve or trouser overlays, and adds no layers.
     */
    public PlayerRenderer(EntityRendererProvider.Context ctx) { super(ctx, new Model(createLayer().m_171564_()), 0.5F); }

    static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, -8, -4, 8, 8, 8), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_().m_171514_(32, 0)
                .m_171488_(-4, -8, -4, 8, 8, 8, new CubeDeformation(0.5F)), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-4, 0, -2, 8, 12, 4), PartPose.f_171404_);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-3, -2, -2, 4, 12, 4),
                PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171481_(-1, -2, -2, 4, 12, 4),
                PartPose.m_171419_(5, 2, 0));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171481_(-2, 0, -2, 4, 12, 4),
                PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171481_(-2, 0, -2, 4, 12, 4),
                PartPose.m_171419_(1.9F, 12, 0));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ResourceLocation m_5478_(Player player) { return SKIN; }

    public static class Model extends HierarchicalModel<Player> {
        private final ModelPart root;

        Model(ModelPart root) { this.root = root; }

        @Override
        public ModelPart m_142109_() { return root; }

        /** Head follows the look; arms and legs swing with the walk. */
        @Override
        public void m_6973_(Player p, float limbSwing, float amount, float age, float headYaw, float headPitch) {
            root.m_171331_().forEach(ModelPart::m_233569_);
            for (String part : new String[]{"head", "hat"}) {
                root.m_171324_(part).m_171327_(headPitch * (float) (Math.PI / 180), headYaw * (float) (Math.PI / 180), 0);
            }
            float swing = (float) Math.cos(limbSwing * 0.6662F), back = (float) Math.cos(limbSwing * 0.6662F + Math.PI);
            root.m_171324_("right_arm").f_104203_ = back * amount;
            root.m_171324_("left_arm").f_104203_ = swing * amount;
            root.m_171324_("right_leg").f_104203_ = swing * 1.4F * amount;
            root.m_171324_("left_leg").f_104203_ = back * 1.4F * amount;
        }
    }
}
