// Stand-in for Sable's vanilla sub-level render dispatcher; the mod's mixin adds to renderBlockEntities.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

public class VanillaSubLevelRenderDispatcher implements SubLevelRenderDispatcher {
    public void renderBlockEntities(Iterable<ClientSubLevel> subLevels, BlockEntityRenderer blockEntityRenderer,
            double cameraX, double cameraY, double cameraZ, float partialTicks) {
    }
}
