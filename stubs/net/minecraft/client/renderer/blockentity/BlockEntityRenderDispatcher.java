// Stand-in for Minecraft's BlockEntityRenderDispatcher, with the camera setter that Sable's mixin gives it.
package net.minecraft.client.renderer.blockentity;

import dev.ryanhcode.sable.mixinterface.BlockEntityRenderDispatcherExtension;

import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher implements BlockEntityRenderDispatcherExtension {
    private Vec3 cameraPosition;

    @Override
    public void sable$setCameraPosition(Vec3 cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
