// Stand-in for Sable's plot of a sub-level: its loaded chunks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.List;

public record LevelPlot(List<PlotChunkHolder> getLoadedChunks) {
}
