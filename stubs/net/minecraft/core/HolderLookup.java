// Stand-in for Minecraft's HolderLookup: only the Provider type here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
