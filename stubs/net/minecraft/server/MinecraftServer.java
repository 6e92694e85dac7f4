// Stand-in for Minecraft's server: it makes a level for each dimension it is asked for.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Makes a level for any key, where Minecraft gives null for an unknown dimension.
        return this.levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }
}
