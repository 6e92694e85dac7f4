// Stand-in for Minecraft's VoxelShape: one box.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    final double[] bounds;

    VoxelShape(double... bounds) {
        this.bounds = bounds;
    }
}
