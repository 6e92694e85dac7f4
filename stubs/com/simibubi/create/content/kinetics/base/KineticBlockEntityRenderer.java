// Stand-in for Create's KineticBlockEntityRenderer: the angle of a turning block entity.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class KineticBlockEntityRenderer {
    public static float getAngleForBe(KineticBlockEntity be, BlockPos pos, Direction.Axis axis) {
        float time = be.getLevel().getGameTime();
        // No per-position offset or partial ticks, unlike Create.
        return (time * be.getSpeed() * 3.0F / 10.0F % 360.0F) / 180.0F * (float) Math.PI;
    }
}
