// Stand-in for Sable's extension of the block entity render dispatcher.
package dev.ryanhcode.sable.mixinterface;

import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderDispatcherExtension {
    void sable$setCameraPosition(Vec3 cameraPosition);
}
