// Stand-in for Minecraft's MultiBufferSource: a buffer for each render type, which the host reads back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

        @Override
        public BufferBuilder getBuffer(RenderType renderType) {
            return this.builders.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        // Nothing draws here: the vertices stay for the host to read.
        public void endBatch(RenderType renderType) {
        }
    }
}
