// Stand-in for Minecraft's Camera: where it stands and where it looks, as the host sets them.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public record Camera(Vec3 getPosition, Vector3f getLookVector) {
}
