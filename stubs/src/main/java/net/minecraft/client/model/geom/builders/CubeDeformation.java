// Stand-in for Minecraft's CubeDeformation: only what the mod calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
    final float growX, growY, growZ;

    public CubeDeformation(float x, float y, float z) {
        this.growX = x;
        this.growY = y;
        this.growZ = z;
    }

    public CubeDeformation(float grow) { this(grow, grow, grow); }
}
