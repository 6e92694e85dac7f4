// Stand-in for NeoForge's EntityRenderersEvent: RegisterRenderers keeps the providers it is given.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

/**
 * Renderer event stub whose RegisterRenderers takes only block entity renderers, not entity
 * renderers as in NeoForge, and keeps them in a map the host reads.
 */
public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type,
                BlockEntityRendererProvider<T> provider) {
            this.providers.put(type, provider);
        }

        // Host side: the provider registered for a type.
        public BlockEntityRendererProvider<?> getProvider(BlockEntityType<?> type) {
            return this.providers.get(type);
        }
    }
}
