// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos relative(Direction direction) {
        Vec3i normal = direction.getNormal();
        return new BlockPos(getX() + normal.getX(), getY() + normal.getY(), getZ() + normal.getZ());
    }

    public BlockPos subtract(Vec3i other) {
        return new BlockPos(getX() - other.getX(), getY() - other.getY(), getZ() - other.getZ());
    }

    public BlockPos immutable() {
        return this;
    }

    public long asLong() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | (long) getY() & 0xFFFL;
    }
}
