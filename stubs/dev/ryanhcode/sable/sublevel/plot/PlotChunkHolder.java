// Stand-in for Sable's holder of a plot chunk.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.chunk.LevelChunk;

public record PlotChunkHolder(LevelChunk getChunk) {
}
