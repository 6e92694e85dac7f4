// Stand-in for Sable's render data of a sub-level: the transformation from its space to the camera's.
package dev.ryanhcode.sable.sublevel.render;

import dev.ryanhcode.sable.companion.math.Pose3d;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public interface SubLevelRenderData {
    Pose3d pose();

    default Matrix4f getTransformation(double cameraX, double cameraY, double cameraZ, Matrix4f dest) {
        return dest.translation((float) (pose().position().x - cameraX), (float) (pose().position().y - cameraY),
                (float) (pose().position().z - cameraZ)).rotate(pose().orientation().get(new Quaternionf()));
    }
}
