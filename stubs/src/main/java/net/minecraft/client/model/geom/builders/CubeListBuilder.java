// Stand-in for Minecraft's CubeListBuilder: only what the mod calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<Box> cubes = new ArrayList<>();
    private int xTexOffs, yTexOffs;
    private boolean mirror;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); } // create

    public CubeListBuilder m_171514_(int u, int v) { xTexOffs = u; yTexOffs = v; return this; } // texOffs

    public CubeListBuilder m_171480_() { return m_171555_(true); } // mirror

    public CubeListBuilder m_171555_(boolean mirror) { this.mirror = mirror; return this; } // mirror(boolean)

    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) { // addBox
        return m_171488_(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation g) { // addBox
        cubes.add(new Box(xTexOffs, yTexOffs, x, y, z, w, h, d, g, mirror));
        return this;
    }

    List<ModelPart.Cube> bake(int texW, int texH) {
        List<ModelPart.Cube> out = new ArrayList<>();
        for (Box b : cubes) {
            out.add(new ModelPart.Cube(b.u, b.v, b.x, b.y, b.z, b.w, b.h, b.d,
                    b.g.growX, b.g.growY, b.g.growZ, b.mirror, texW, texH));
        }
        return out;
    }

    private record Box(int u, int v, float x, float y, float z, float w, float h, float d, CubeDeformation g,
                       boolean mirror) { }
}
