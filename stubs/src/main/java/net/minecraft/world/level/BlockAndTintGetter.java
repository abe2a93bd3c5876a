// Stand-in for Minecraft's BlockAndTintGetter: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    float m_7717_(Direction d, boolean shade); // getShade
    LevelLightEngine m_5518_(); // getLightEngine
    int m_6171_(BlockPos pos, ColorResolver resolver); // getBlockTint

    default int m_45524_(BlockPos pos, int skyDarken) { // getRawBrightness (no block light in the stand-in)
        return Math.max(0, m_5518_().skyLight(pos) - skyDarken);
    }
}
