// Stand-in for Minecraft's Shapes.
package net.minecraft.world.phys.shapes;

/**
 * Builds boxes without Minecraft's check that no minimum exceeds its maximum.
 */
public final class Shapes {
    private Shapes() {
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new VoxelShape(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
