// Stand-in for Sable's pose of a sub-level: a rotation about a point, then a position in the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
    public Vec3 transformPosition(Vec3 local) {
        Vector3d result = this.orientation.transform(new Vector3d(local.x, local.y, local.z).sub(this.rotationPoint));
        return new Vec3(result.x + this.position.x, result.y + this.position.y, result.z + this.position.z);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d result = this.orientation.transformInverse(new Vector3d(world.x, world.y, world.z).sub(this.position));
        return new Vec3(result.x + this.rotationPoint.x, result.y + this.rotationPoint.y, result.z + this.rotationPoint.z);
    }

    public Vec3 transformNormal(Vec3 normal) {
        Vector3d result = this.orientation.transform(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(result.x, result.y, result.z);
    }

    public Vec3 transformNormalInverse(Vec3 normal) {
        Vector3d result = this.orientation.transformInverse(new Vector3d(normal.x, normal.y, normal.z));
        return new Vec3(result.x, result.y, result.z);
    }
}
